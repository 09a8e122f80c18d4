package oracle.xdo.common.formula;

/**
 * Raises the left operand's value to the power of the right's with Math.pow, evaluating left
 * first; for example, 2 ^ 3 gives 8.0.
 */
public class PowerFunction implements NumericFunction
{
  private NumericFunction left;
  private NumericFunction right;

  public PowerFunction(NumericFunction left, NumericFunction right) {
    this.left = left;
    this.right = right;
  }

  public double evaluate(FormulaContext context) {
    return Math.pow(left.evaluate(context),right.evaluate(context));
  }
  
  public boolean canReturnType(int rType)
  {
    return FunctionConstant.FRET_NUMERIC == rType;
  }
}
