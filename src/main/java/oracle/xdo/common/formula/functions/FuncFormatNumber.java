/*
 * Formats a number with a mask and optional locale through the context's formatNumber. The
 * constructor requires two to four parameters, the first numeric and the rest string-returning;
 * evaluateString converts the double to BigDecimal before formatting, returning null if either
 * step throws.
 */
package oracle.xdo.common.formula.functions;

import java.math.BigDecimal;

import oracle.xdo.common.formula.DefaultContext;
import oracle.xdo.common.formula.Formula;
import oracle.xdo.common.formula.FormulaContext;
import oracle.xdo.common.formula.FunctionConstant;
import oracle.xdo.common.formula.FunctionException;
import oracle.xdo.common.formula.MultiParamsFunction;
import oracle.xdo.common.formula.NumericFunction;
import oracle.xdo.common.formula.StringFunction;
import oracle.xdo.common.log.Logger;

/**
 * Function FORMAT_NUMBER
 * f(x1,x2,...) : formatNumber(x1,x2,x3) in DefaultContext
 * where:
 *   x1: NumericFunction
 *   x2: string
 *   x3: string
 */
public class FuncFormatNumber extends MultiParamsFunction {
  private Formula[] mParam;
  private int mType;
  public FuncFormatNumber(Formula left, Formula right, int type) throws FunctionException {

    mParam = getParams(left, right);
    mType = type;

    if (mParam.length < 2 || mParam.length > 4) {
      throw new FunctionException("Invalid FORMAT_NUMBER arguments " + mParam.length +
                                  ", expected 2 to 4.");
    }

    //Make sure the 1st parameter return numeric type.
    if (!mParam[0].canReturnType(FunctionConstant.FRET_NUMERIC))
        throw new FunctionException("Invalid FORMAT_NUMBER 1st" +
                                " argument type, expected to be numeric.");

    // Starts at 1 because the first parameter was checked as numeric above.
    for (int i=1; i<mParam.length; ++i)
        if (!mParam[i].canReturnType(FunctionConstant.FRET_STRING))
        throw new FunctionException("Invalid FORMAT_NUMBER " + (i) +
                                " argument type, expected to be string.");

  }

 @Override
 public String evaluateString(FormulaContext context) {
    String rtValue = null;
    double num = ((NumericFunction)(mParam[0])).evaluate(context);
    String mask = null, locale = null;
    // The mask is always read, since the constructor guarantees at least two parameters.
    if ( mParam.length >= 2 )
        mask = ((StringFunction)(mParam[1])).evaluateString(context);
    if ( mParam.length >= 3 )
        locale = ((StringFunction)(mParam[2])).evaluateString(context);
    BigDecimal bd;
    try {
        // new BigDecimal(double) throws NumberFormatException for NaN or infinite values, so such
        // input is logged and null returned; it keeps the exact binary value, so 0.1 becomes
        // 0.1000000000000000055511151231257827021181583404541015625.
        bd = new BigDecimal(num);
    }
    catch (Exception e) { Logger.log(e, 5); return rtValue;}

    try {
        // The cast requires a DefaultContext; with another context the ClassCastException is
        // caught, logged and null returned.
        rtValue = ((DefaultContext)context).formatNumber(bd, mask, locale);
    }
    catch (Exception e) { Logger.log(e, 5); }

    return rtValue;
  }

  public boolean canReturnType(int rType) {
    return FunctionConstant.FRET_STRING == rType;
  }
}
