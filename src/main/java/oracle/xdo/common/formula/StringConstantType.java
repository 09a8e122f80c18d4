package oracle.xdo.common.formula;

/**
 * Recognises SYSDATE in any letter case, and single- or double-quoted text literals, turning each
 * into a StringConstant node.
 */
public class StringConstantType implements TokenType 
{
  public StringConstantType() 
  {
  }
  
  public boolean checkToken(String keyword) 
  {
    return "SYSDATE".equalsIgnoreCase(keyword) 
      || (keyword.startsWith("\"") && keyword.endsWith("\""))
      || (keyword.startsWith("'") && keyword.endsWith("'"));
  }
    
  public Formula parse(FormulaParser parser,String token, Formula left, Formula right) 
    throws FunctionException 
  {
    if("SYSDATE".equalsIgnoreCase(token))
    {
      return new StringConstant("$SYSDATE$");
    }
    // Drops the first and last characters, which are the quotes: 'ABC' becomes ABC.
    return new StringConstant(token.substring(1,token.length()-1));
  }
}
