package oracle.xdo.common.formula;

/**
 * This is a formula context value Element, to
 * enable a formula parameter value sample as:
 * ":ParameterId"
 */
public class ParameterElementType implements TokenType 
{
  private String token;

  public ParameterElementType(String token) 
  {
    this.token = token;
  }

  public boolean checkToken(String keyword) 
  {
    // Matches by prefix, so any keyword starting with the marker, such as ":Test", counts as a
    // parameter.
    return keyword.startsWith(token);
  }

  public Formula parse(FormulaParser parser,String token, Formula leftArgs, Formula rightArgs) 
    throws FunctionException 
  {
     // The whole token, prefix included, becomes the parameter name.
     return new ParameterElement(token);
  }

  public int getTokenType() 
  {
    return 0;
  }
}
