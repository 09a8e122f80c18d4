/*
 * Unchecked exception signalling that a certificate's validity period has ended; the no-argument
 * form supplies a fixed message.
 */
package oracle.xdo.common.pdf.signature;

import oracle.xdo.XDORuntimeException;

public class CertificateExpiredException extends XDORuntimeException {
    public CertificateExpiredException() {
        super("The certificate is expired.");
    }

    public CertificateExpiredException(Throwable t) {
        super(t);
    }

    public CertificateExpiredException(String msg) {
        super(msg);
    }
}
