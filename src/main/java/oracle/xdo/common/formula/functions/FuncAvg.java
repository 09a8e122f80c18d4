/*
 * Averages any number of numeric parameters: the constructor rejects any that cannot return
 * numeric, and evaluate sums them all and divides by their count.
 */
package oracle.xdo.common.formula.functions;

import oracle.xdo.common.formula.Formula;
import oracle.xdo.common.formula.FormulaContext;
import oracle.xdo.common.formula.FunctionConstant;
import oracle.xdo.common.formula.FunctionException;
import oracle.xdo.common.formula.MultiParamsFunction;
import oracle.xdo.common.formula.NumericFunction;

/**
 * Function AVG
 * f(x1,x2,...) : (x1+x2+...)/n
 * where: Each parameter is evaluated as numeric.
 */
public class FuncAvg extends MultiParamsFunction {
  private Formula[] mParam;
  private int mType;
  public FuncAvg(Formula left, Formula right, int type) throws FunctionException {

    mParam = getParams(left, right);
    mType = type;

    // Checked at construction so that evaluate can cast each parameter to NumericFunction without
    // further tests.
    for (int i=0; i<mParam.length; ++i) {
      if (!mParam[i].canReturnType(FunctionConstant.FRET_NUMERIC))
        throw new FunctionException("Invalid AVG " + i +" argument type " +
                                  "cannot return numeric.");
    }
  }

 @Override
 public double evaluate(FormulaContext context) {
    double rtValue = Double.NaN;
    double sum = 0;
    
    for (int i=0; i<mParam.length; ++i) {
        // A single NaN parameter makes the sum, and so the average, NaN.
        sum += ((NumericFunction)(mParam[i])).evaluate(context);
    }
    // Guards against division by zero: with no parameters the sum, 0, is returned; e.g. 2, 4 and 9
    // give 15/3 = 5.
    if ( mParam.length > 0 )
        rtValue = sum/mParam.length;
    else
        rtValue = sum;
    return rtValue;
  }

  public boolean canReturnType(int rType) {
    return FunctionConstant.FRET_NUMERIC == rType;
  }
}
