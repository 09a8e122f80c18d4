/*
 * Returns its first parameter unless that evaluates to the null marker of the requested type, in
 * which case the optional second parameter is evaluated and returned. Null is NaN for numbers, a
 * null reference for strings and BOOL_UNKNOWN for booleans. The constructor allows one or two
 * parameters and requires two to share a return type.
 */
package oracle.xdo.common.formula.functions;

import oracle.xdo.common.formula.BooleanFunction;
import oracle.xdo.common.formula.Formula;
import oracle.xdo.common.formula.FormulaContext;
import oracle.xdo.common.formula.FunctionConstant;
import oracle.xdo.common.formula.FunctionException;
import oracle.xdo.common.formula.MultiParamsFunction;
import oracle.xdo.common.formula.NumericFunction;
import oracle.xdo.common.formula.StringFunction;

/**
 * Function NVL
 * f(p1,p2): return p1 if p1 is not NULL; return p2 otherwise;
 * f(p1): return p1.
 */
public class FuncNvl extends MultiParamsFunction {
  private Formula[] mParam;
  private int mType;
  public FuncNvl(Formula left, Formula right, int type) throws FunctionException {

    mParam = getParams(left, right);
    mType = type;

    if (mParam.length == 2) {
        if(! sameRetType(mParam[0],mParam[1])) {
            throw new FunctionException("Incompatible NVL param types");
        }
    }
    else if (mParam.length!=1) {
      throw new FunctionException("Invalid NVL argument number: " + mParam.length +
                                  ", (expected 1 or 2)");
    }
  }

  @Override
  public double evaluate(FormulaContext context) {
    double rtValue = Double.NaN;
    rtValue=((NumericFunction)mParam[0]).evaluate(context);
    // Only NaN triggers the second parameter; e.g. NVL(x, 0) gives 0 for a NaN x and x otherwise.
    // With one parameter NaN stays.
    if ( Double.isNaN(rtValue) && (mParam.length>1) )
        rtValue = ((NumericFunction)mParam[1]).evaluate(context);
    return rtValue;
  }

  @Override
  public String evaluateString(FormulaContext context) {
    String rtValue = null;
    rtValue=((StringFunction)mParam[0]).evaluateString(context);
    // An empty string is not null, so it is returned without trying the second parameter.
    if ( rtValue==null && (mParam.length>1) )
        rtValue = ((StringFunction)mParam[1]).evaluateString(context);
    return rtValue;
  }

  @Override
  public int evaluateBoolean(FormulaContext context) {
    int rtValue = FunctionConstant.BOOL_UNKNOWN;
    rtValue=((BooleanFunction)mParam[0]).evaluateBoolean(context);
    if ( rtValue==FunctionConstant.BOOL_UNKNOWN && (mParam.length>1) )
        rtValue = ((BooleanFunction)mParam[1]).evaluateBoolean(context);
    return rtValue;
  }

  public boolean canReturnType(int rType) {
      // With two parameters both must support rType, since either may be returned.
      if (mParam.length==2)
        return (mParam[0].canReturnType(rType) && mParam[1].canReturnType(rType));
      else
        return (mParam[0].canReturnType(rType));
  }
}
