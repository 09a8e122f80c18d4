package oracle.xdo.delivery;

/**
 * Property creation must throw this exception if the value specified for a property
 * is not acceptable. The getMessage() method should indicate which value is in
 * error.
**/

public class InvalidPropertyValueException
       extends DeliveryException
{
  /** CVS repository version */
  public static final String RCS_ID = "$Header: xdo/src/oracle/xdo/delivery/InvalidPropertyValueException.java /main/5 2010/09/28 15:16:43 rsmith Exp $";
  
  /**
   * The message should name the rejected value, since getMessage() is expected to identify it.
   */
  public InvalidPropertyValueException(String s) {
    super(s);
  }
  
  public InvalidPropertyValueException(Throwable e) {
    super(e);
  }

  public InvalidPropertyValueException()
  {
    super();
  }

}
