package oracle.xdo.common.formula.functions;

import oracle.xdo.common.formula.BooleanFunction;
import oracle.xdo.common.formula.Formula;
import oracle.xdo.common.formula.FormulaContext;
import oracle.xdo.common.formula.FunctionConstant;
import oracle.xdo.common.formula.FunctionException;
import oracle.xdo.common.formula.MultiParamsFunction;

/**
 * Function AND
 * f(x1,x2,...) : x1 AND x2 AND ...
 * where: Each parameter is evaluated as Boolean.
 */
public class FuncAnd extends MultiParamsFunction {
  private Formula[] mParam;
  private int mType;
  public FuncAnd(Formula left, Formula right, int type) throws FunctionException {

    mParam = getParams(left, right);
    mType = type;

    // At least two operands are needed, so a single-argument AND fails here when the formula is
    // built.
    if (mParam.length < 2) {
      throw new FunctionException("Invalid AND argument number " + mParam.length +
                                  ", expected >= 2.");
    }
    
    //Make sure each parameter return boolean type.
    for (int i=0; i<mParam.length; ++i)
        if (!mParam[i].canReturnType(FunctionConstant.FRET_BOOLEAN))
         throw new FunctionException("Invalid AND argument " + (i+1) +
                                " type, expected to be boolean.");
      
  }

  //Consider it is short-circuited: if one parameter is false, return false without
  //evalute other parameters.
  @Override
  public int evaluateBoolean(FormulaContext context) {
    // Only a result of exactly 1 counts as true. An unknown value (any other code, such as 2)
    // makes the whole AND false.
    int rtValue = FunctionConstant.BOOL_TRUE;
    for (int i=0; i<mParam.length; ++i) {
      // The loop stops at the first operand that is not 1, so later operands are never evaluated.
      if (((BooleanFunction )(mParam[i])).evaluateBoolean(context) != FunctionConstant.BOOL_TRUE) { rtValue = FunctionConstant.BOOL_FALSE; break; }
    }
    return rtValue;
  }

  public boolean canReturnType(int rType) {
    return FunctionConstant.FRET_BOOLEAN == rType;
  }
}
