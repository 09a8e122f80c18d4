/*
 * Unchecked exception signalling a revoked certificate; it can wrap a cause, carry a custom
 * message or use a default one.
 */
package oracle.xdo.common.pdf.signature;

import oracle.xdo.XDORuntimeException;

public class CertificateRevokedException extends XDORuntimeException {
    public CertificateRevokedException() {
        super("The certificate is revoked.");
    }

    public CertificateRevokedException(Throwable t) {
        super(t);
    }

    public CertificateRevokedException(String msg) {
        super(msg);
    }
}
