package oracle.xdo.template.rtf;

import java.io.IOException;

/**
 * Thrown when the input is a stub file (it starts with the "stub" keyword) instead of RTF.
 */
public class StubFormatException extends IOException
{
  public StubFormatException(String message)
  {
    // As an IOException, it reaches callers through their existing read error handling.
    super(message);
  }
}
