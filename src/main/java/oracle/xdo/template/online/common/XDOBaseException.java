package oracle.xdo.template.online.common;

/**
 * Base exception class that all the other engine exceptions are derived from. Utilizing
 * the base exception is useful for simplifying error handling when only the engine
 * exception is important.
 */

public class XDOBaseException extends Exception {

    public XDOBaseException() {
        super();
    }

    public XDOBaseException(String message) {
        super(message);
    }

    public XDOBaseException(Throwable cause) {
        super(cause);
    }

    public XDOBaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
