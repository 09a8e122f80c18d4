/*
 * Unchecked exception wrapping a message and/or cause; unlike XDOException it has no key or
 * argument list.
 */
package oracle.xdo;

/**
 * XDO runtime exceptions
 * 
 */
public class XDORuntimeException extends RuntimeException
{
  public XDORuntimeException() {
    super();
  }

  public XDORuntimeException(String msg) {
    super(msg);
  }

  public XDORuntimeException(String msg, Throwable cause) {
    super(msg, cause);
  }

  public XDORuntimeException(Throwable cause) {
    super(cause);
  }
}
