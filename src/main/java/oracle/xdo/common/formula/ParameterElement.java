package oracle.xdo.common.formula;

/**
 * This is a formula context value Element, to
 * enable a formula parameter value sample as:
 * ":ParameterId"
 */
public class ParameterElement 
  implements NumericFunction, StringFunction, BooleanFunction
{
  private String name;

  /**
   * The name is kept with its leading colon, matching the keys passed to setParameter.
   */
  public ParameterElement(String name)
  {
    this.name = name;
  }
  
  public double evaluate(FormulaContext context) 
  {
    return context.getParameterAsDouble(name);
  }
  
  public int evaluateBoolean(FormulaContext context) 
  {
    return context.getParameterAsBoolean(name);
  }
  
  public String evaluateString(FormulaContext context) 
  {
    return context.getParameterAsStr(name);
  }
  
  /**
   * A parameter claims all three types, so the kind of value read depends on the caller's context.
   */
  public boolean canReturnType(int rType)
  {
    // string, numeric or boolean
    return rType == FunctionConstant.FRET_STRING 
      || rType == FunctionConstant.FRET_NUMERIC 
      || rType == FunctionConstant.FRET_BOOLEAN;
  }
}
