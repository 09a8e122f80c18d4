package oracle.xdo.common.formula;

/**
 * Contract every token kind fulfils: recognise a token, then build its formula node.
 */
public interface TokenType 
{
  public boolean checkToken(String token);
  
  public Formula parse(FormulaParser parser,String token, Formula leftArgs, Formula rightArgs) 
    throws FunctionException;
}
