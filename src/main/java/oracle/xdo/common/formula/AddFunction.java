package oracle.xdo.common.formula;

/**
 * The add function.
 * This class combines two sub-functions by the <it>add</it>
 */
public class AddFunction implements NumericFunction {

  private  NumericFunction left;
  private  NumericFunction right;

  public AddFunction( NumericFunction left, NumericFunction right) {
    this.left = left;
    this.right = right;
  }

  /**
   * Adds the two sub-results as doubles, so a NaN from either side gives NaN.
   */
  public double evaluate(FormulaContext context) {
    return left.evaluate(context) + right.evaluate(context);
  }

  /**
   * Type 3 is the numeric result type that every numeric function in this package reports.
   */
  public boolean canReturnType(int rType) {
    return FunctionConstant.FRET_NUMERIC == rType;
  }

}
