package oracle.xdo.common.formula;

/**
 * Special type of value holder, used when no value can be extracted.
 **/
public class NullValue implements NumericFunction, StringFunction, BooleanFunction
{
  public double evaluate(FormulaContext context)
  {
    return Double.NaN;
  }

  public String evaluateString(FormulaContext context)
  {
    return null;
  }

  public int evaluateBoolean(FormulaContext context)
  {
    return FunctionConstant.BOOL_UNKNOWN;
  }

  public boolean canReturnType(int rType)
  {
    return true; // null value will always be recallable whatever the return type
  }
}
