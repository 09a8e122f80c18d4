package oracle.xdo.template.online.common;

/**
 * Programmatic errors in the engine will be surfaced to the developers in the
 * form of this XDOEngineException. Errors caused by invalid user inputs are reported
 * in exceptions extending XDOModelException rather than XDOEngineException.
 */

public class XDOEngineException extends XDOBaseException {

    /**
     * Meant for programming errors inside the engine; invalid user input is reported through
     * XDOModelException instead.
     */
    public XDOEngineException() {
        super();
    }

    public XDOEngineException(String message) {
        super(message);
    }

    public XDOEngineException(Throwable cause) {
        super(cause);
    }

    public XDOEngineException(String message, Throwable cause) {
        super(message, cause);
    }
}
