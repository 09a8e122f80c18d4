/*
 * Checked XDOException subtype for SAX parsing failures; each constructor defers to its matching
 * parent constructor.
 */
package oracle.xdo;

/**
 * XDO custom exceptions
 * For SAX parser
 * 
 */
public class XDOSAXException extends XDOException
{
  public XDOSAXException()
  {
    super();
  }
  
  public XDOSAXException(String msg)
  {
    super(msg);
  }
  
  public XDOSAXException(String msg, Throwable cause)
  {
    super(msg, cause);
  }
  
  public XDOSAXException(Throwable cause)
  {
    super(cause);
  }
}
