package oracle.apps.xdo.xbrl;

import oracle.xdo.XDOException;

/**
 * Thrown when an XML mapping file holds an invalid mapping definition.
 */
public class XMLMappingException extends XDOException
{
  public XMLMappingException()
  {
    super();
  }

  /**
   * Keeps the underlying failure as the cause.
   */
  public XMLMappingException(Throwable cause)
  {
    super(cause);
  }
}
