/*
 * Multiplies two numeric formulas, evaluating left before right, and reports only a numeric result
 * type.
 */
package oracle.xdo.common.formula;

public class MultiFunction implements NumericFunction
{
  private NumericFunction left;
  private NumericFunction right;

  public MultiFunction(NumericFunction left, NumericFunction right)
  {
    this.left = left;
    this.right = right;
  }

  public double evaluate(FormulaContext context)
  {
    return left.evaluate(context) * right.evaluate(context);
  }

  public boolean canReturnType(int rType)
  {
    return FunctionConstant.FRET_NUMERIC == rType;
  }
}
