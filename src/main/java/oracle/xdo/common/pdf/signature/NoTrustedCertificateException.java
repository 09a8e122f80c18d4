/*
 * Unchecked exception thrown when no trusted certificate is available, as when none of the
 * supplied certificate files load.
 */
package oracle.xdo.common.pdf.signature;

import oracle.xdo.XDORuntimeException;

public class NoTrustedCertificateException extends XDORuntimeException {
    public NoTrustedCertificateException() {
        super("There is no trusted certificates.");
    }

    public NoTrustedCertificateException(Throwable t) {
        super(t);
    }

    public NoTrustedCertificateException(String msg) {
        super(msg);
    }
}
