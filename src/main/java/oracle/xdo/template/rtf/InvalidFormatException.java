package oracle.xdo.template.rtf;

import java.io.IOException;

/**
 * <p>InvalidFormatException</p>
 *
 */
public class InvalidFormatException extends IOException
{

  /**
   * constructor
   * @param message    specified message
   */
  public InvalidFormatException(String message)
  {
    super(message);
  }

}
