/*
 * Compares two numeric formulas, inclusively when type is COMPARE_HAS_EQUAL and strictly
 * otherwise, and returns a BOOL_* code.
 */
package oracle.xdo.common.formula;

public class GreaterEqualFunction implements BooleanFunction
{
  private NumericFunction left;
  private NumericFunction right;
  private int type;

  public GreaterEqualFunction(NumericFunction left, NumericFunction right, int type)
  {
    this.type = type;
    this.left = left;
    this.right = right;
  }

  public int evaluateBoolean(FormulaContext context)
  {
    try
    {
      // For example 3 and 3 give BOOL_TRUE with COMPARE_HAS_EQUAL and BOOL_FALSE with any other
      // type; a NaN operand makes either test false.
      if (type == FunctionConstant.COMPARE_HAS_EQUAL)
        return left.evaluate(context) >= right.evaluate(context) ?
          FunctionConstant.BOOL_TRUE : FunctionConstant.BOOL_FALSE;
      else
        return left.evaluate(context) > right.evaluate(context) ?
          FunctionConstant.BOOL_TRUE : FunctionConstant.BOOL_FALSE;
    }
    catch (NumberFormatException e)
    {
      // A NumberFormatException from either operand yields BOOL_UNKNOWN instead of propagating.
      return FunctionConstant.BOOL_UNKNOWN;
    }
  }

  public boolean canReturnType(int rType)
  {
    return FunctionConstant.FRET_BOOLEAN == rType;
  }
}
