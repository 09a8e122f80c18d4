/*
 * Unchecked exception for unusable signature information; unlike its siblings, its no-argument
 * constructor sets no message.
 */
package oracle.xdo.common.pdf.signature;

import oracle.xdo.XDORuntimeException;

public class InvalidSignatureInfoException extends XDORuntimeException {
    public InvalidSignatureInfoException() {
    }

    public InvalidSignatureInfoException(Throwable t) {
        super(t);
    }

    public InvalidSignatureInfoException(String msg) {
        super(msg);
    }
}
