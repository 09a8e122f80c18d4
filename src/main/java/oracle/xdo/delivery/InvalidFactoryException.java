package oracle.xdo.delivery;

/**
 * This exception is thrown by the DeliveryFactories to indicate that the
 * DeliveryFactory is no longer a valid instance, and should be discarded.  
 * DeliveryFactories can only throw this exception in their getRequest(Properties)
 * method. 
 * 
 * DeliveryFactory instances should only be marked as invalid if an internal 
 * resource monitored by the DeliveryFactory becomes stale, or inaccessible.  
 * Application errors in acquiring a request instance from an operational 
 * factory should be reported by throwing an appropriate DeliveryException.
**/

public class InvalidFactoryException
     extends DeliveryException
{
  /** CVS repository version */
  public static final String RCS_ID = "$Header: xdo/src/oracle/xdo/delivery/InvalidFactoryException.java /main/5 2010/09/28 15:16:43 rsmith Exp $";
  
  /**
   * All three constructors only delegate to DeliveryException. Callers use this type to signal
   * that the factory must be discarded, not that one request failed.
   */
  public InvalidFactoryException()
  {
    super();
  }

  public InvalidFactoryException(String s) {
    super(s);
  }
  
  public InvalidFactoryException(Throwable e) {
    super(e);
  }
}
