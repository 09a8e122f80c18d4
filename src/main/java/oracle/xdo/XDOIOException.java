/*
 * Checked XDOException subtype for I/O failures; each constructor passes straight to its matching
 * parent constructor.
 */
package oracle.xdo;

/**
 * XDO custom exceptions
 * For IO operation
 * 
 */
public class XDOIOException extends XDOException
{
  public XDOIOException()
  {
    super();
  }
  
  public XDOIOException(String msg)
  {
    super(msg);
  }
  
  public XDOIOException(String msg, Throwable cause)
  {
    super(msg, cause);
  }
  
  public XDOIOException(Throwable cause)
  {
    super(cause);
  }
}
