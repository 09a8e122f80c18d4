package oracle.xdo.common.formula;

import oracle.xdo.template.rtf.XSLTFunctions;

/**
 * Holds literal text for a formula.
 */
public class StringConstant implements StringFunction 
{
  private String str;
  
  public StringConstant(String str) 
  {
    this.str = str;
  }
  
  public String evaluateString(FormulaContext context) 
  {
    // The marker stands for the current date, produced at each evaluation rather than at parse
    // time, so results change between runs.
    if("$SYSDATE$".equals(str))
    {
      return XSLTFunctions.sysdate_as_xsdformat();
    }
    return str;
  }
  
  public boolean canReturnType(int rType)
  {
    return FunctionConstant.FRET_STRING == rType;
  }
}
