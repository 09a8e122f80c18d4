/*
 * Returns the larger of two numeric formulas for FUNC_MAX and the smaller for any other type,
 * evaluating both sides every time.
 */
package oracle.xdo.common.formula;

public class MaxFunction implements NumericFunction
{
  private NumericFunction left;
  private NumericFunction right;
  private int type;


  public MaxFunction(NumericFunction left, NumericFunction right, int type)
  {
    this.left = left;
    this.right = right;
    this.type = type;
  }

  public double evaluate(FormulaContext context)
  {
    double valueLeft = left.evaluate(context);
    double valueRight = right.evaluate(context);
    if (type == FunctionConstant.FUNC_MAX)
    {
      // Ties and NaN comparisons take the right value: MAX(NaN,5) gives 5 but MAX(5,NaN) gives
      // NaN.
      return (valueLeft > valueRight ? valueLeft : valueRight);
    }
    else
    {
      return (valueLeft > valueRight ? valueRight : valueLeft);
    }
  }

  public boolean canReturnType(int rType)
  {
    return FunctionConstant.FRET_NUMERIC == rType;
  }
}
