/*
 * Picks one of two branch parameters by a boolean condition, in whichever type the caller asks
 * for. The constructor demands exactly three parameters, a boolean-capable condition and two
 * branches of the same return type; canReturnType then reports only types both branches can give,
 * so the caller chooses evaluate, evaluateString or evaluateBoolean accordingly. Only the chosen
 * branch is evaluated.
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
 * Function IF
 * f(p1,p2,p3): return p2 if p1 is true; return p3 otherwise.
 */
public class FuncIf extends MultiParamsFunction {
  private Formula[] mParam;
  private int mType;
  public FuncIf(Formula left, Formula right, int type) throws FunctionException {

    mParam = getParams(left, right);
    mType = type;

    // Length is checked first so the indexes 0 to 2 used here and in every evaluate method exist.
    if (mParam.length == 3) {
      if (!mParam[0].canReturnType(FunctionConstant.FRET_BOOLEAN))
        throw new FunctionException("Invalid IF argument 1 type, expected to be boolean.");
        if(! sameRetType(mParam[1],mParam[2]))
            throw new FunctionException("Incompatible IF argument 2 type and argument 3 type.");
    }
    else {
      throw new FunctionException("Invalid IF argument number: " + mParam.length +
                                  ", (expected 3)");
    }
  }

  @Override
  public double evaluate(FormulaContext context) {
    double rtValue = Double.NaN;
    int tf=((BooleanFunction)mParam[0]).evaluateBoolean(context);
    // False and unknown both select the third parameter; only true selects the second.
    if ( tf==FunctionConstant.BOOL_TRUE )
        rtValue = ((NumericFunction)mParam[1]).evaluate(context);
    else
        rtValue = ((NumericFunction)mParam[2]).evaluate(context);
    return rtValue;
  }

  @Override
  public String evaluateString(FormulaContext context) {
    String rtValue = null;
    int tf=((BooleanFunction)mParam[0]).evaluateBoolean(context);
    if ( tf==FunctionConstant.BOOL_TRUE )
        rtValue = ((StringFunction)mParam[1]).evaluateString(context);
    else
        rtValue = ((StringFunction)mParam[2]).evaluateString(context);
    return rtValue;
  }

  @Override
  public int evaluateBoolean(FormulaContext context) {
    int rtValue = FunctionConstant.BOOL_UNKNOWN;
    int tf=((BooleanFunction)mParam[0]).evaluateBoolean(context);
    // The BOOL_UNKNOWN start value is always replaced by one branch's result.
    if ( tf==FunctionConstant.BOOL_TRUE )
        rtValue = ((BooleanFunction)mParam[1]).evaluateBoolean(context);
    else
        rtValue = ((BooleanFunction)mParam[2]).evaluateBoolean(context);
    return rtValue;
  }

  public boolean canReturnType(int rType) {
    // Both branches must support rType, since either may be the one returned.
    return (mParam[1].canReturnType(rType) && mParam[2].canReturnType(rType));
  }
}
