/*
 * Unchecked exception signalling that a certificate could not be checked against its chain;
 * constructors take a default message, a custom one or a cause.
 */
package oracle.xdo.common.pdf.signature;

import oracle.xdo.XDORuntimeException;

public class NotVerifiedAgainstChainException extends XDORuntimeException {
    public NotVerifiedAgainstChainException() {
        super("The Certificate can't be verified against the certificate chain.");
    }

    public NotVerifiedAgainstChainException(Throwable t) {
        super(t);
    }

    public NotVerifiedAgainstChainException(String msg) {
        super(msg);
    }
}
