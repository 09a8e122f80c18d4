/*
 * Checked exception the parser throws for malformed formula text and invalid function arguments.
 */
package oracle.xdo.common.formula;

public class FunctionException extends Exception
{
  public FunctionException()
  {
    super();
  }
  public FunctionException(String message)
  {
    super(message);
  }
}
