/*
 * Unchecked exception signalling that a certificate chain could not be validated up to a trusted
 * root; the no-argument form uses a fixed message.
 */
package oracle.xdo.common.pdf.signature;

import oracle.xdo.XDORuntimeException;

public class NotVerifiedAgainstTrustedRoot extends XDORuntimeException {
    public NotVerifiedAgainstTrustedRoot() {
        super("The Certificate Chain cannot be verified against the certificate chain or trusted roots.");
    }

    public NotVerifiedAgainstTrustedRoot(Throwable t) {
        super(t);
    }

    public NotVerifiedAgainstTrustedRoot(String msg) {
        super(msg);
    }
}
