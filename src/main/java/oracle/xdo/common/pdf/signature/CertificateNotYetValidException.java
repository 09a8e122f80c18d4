/*
 * Unchecked exception signalling that a certificate's validity period has not started yet; the
 * no-argument form supplies a fixed message.
 */
package oracle.xdo.common.pdf.signature;

import oracle.xdo.XDORuntimeException;

public class CertificateNotYetValidException extends XDORuntimeException {
    public CertificateNotYetValidException() {
        super("The certificate is not yet valid.");
    }

    public CertificateNotYetValidException(Throwable t) {
        super(t);
    }

    public CertificateNotYetValidException(String msg) {
        super(msg);
    }
}
