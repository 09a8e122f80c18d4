package oracle.xdo.delivery;

/**
 * The setRequestProperty method of DeliveryRequestImpl throws this exception if a null
 * value is specified for a required property.
**/

public class MissingRequiredPropertyException
        extends DeliveryException
{
  /** CVS repository version */
  public static final String RCS_ID = "$Header: xdo/src/oracle/xdo/delivery/MissingRequiredPropertyException.java /main/5 2010/09/28 15:16:43 rsmith Exp $";
  
  /**
   * Used when a required property is given a null value; the message should name that property.
   */
  public MissingRequiredPropertyException(String s)
  {
    super(s);
  }

  public MissingRequiredPropertyException(Throwable e)
  {
    super(e);
  }
  
  public MissingRequiredPropertyException()
  {
    super();
  }
}
