/*
 * Matches a token wrapped in the given start and end delimiters and hands the text between them
 * back to the parser as a nested formula; with "(" and ")", "(1+2)" is parsed as "1+2".
 */
package oracle.xdo.common.formula;

public class SubFormulaContext implements TokenType {
  private String start;
  private String end;
  
  public SubFormulaContext(String start, String end) 
  {
    this.start = start;
    this.end = end;
  }

  
  public boolean checkToken(String keyword) 
  {
    return keyword.startsWith(start) && keyword.endsWith(end);
  } 

  public Formula parse(FormulaParser parser, String token, 
             Formula leftArgs, Formula rightArgs) 
    throws FunctionException 
  {
    return parser.parseSubFormula(
      token.substring(start.length(),
        token.length()-end.length()));
  }  
}
