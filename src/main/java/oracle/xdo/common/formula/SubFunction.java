package oracle.xdo.common.formula;

/**
 * Subtracts the right operand's value from the left's, evaluating left first; for example, 5 - 2
 * gives 3.0, and the result type is numeric only.
 */
public class SubFunction implements NumericFunction {
  private NumericFunction left;
  private NumericFunction right;
  
  public SubFunction(NumericFunction left, NumericFunction right) {
    this.left = left;
    this.right = right;
  }
  
  public double evaluate(FormulaContext context) {
    return left.evaluate(context)-right.evaluate(context);
  }

  public boolean canReturnType(int rType)
  {
    return FunctionConstant.FRET_NUMERIC == rType;
  }
}
