/*
 * Signals missing AS2 parameters. getMessage returns only the text given to the String
 * constructor, and null after the other two constructors.
 */
package oracle.xdo.delivery.as2;

public class InsufficientParametersException extends AS2Exception
{
  private String exceptionMessage;

  public InsufficientParametersException(String msg)
  {
    super(msg);
    exceptionMessage = msg;
  }

  public InsufficientParametersException()
  {
    super();
    
  }

  public InsufficientParametersException(Exception e)
  {
    super(e);
  }

  @Override
  public String getMessage()
  {
    return exceptionMessage;
  }

}
