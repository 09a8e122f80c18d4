/*
 * Formats a date string by passing it, with an optional mask and time zone, to the context's
 * formatDate. The constructor accepts one to three parameters, all string-returning, so
 * evaluateString can cast them without checks.
 */
package oracle.xdo.common.formula.functions;

import oracle.xdo.common.formula.DefaultContext;
import oracle.xdo.common.formula.Formula;
import oracle.xdo.common.formula.FormulaContext;
import oracle.xdo.common.formula.FunctionConstant;
import oracle.xdo.common.formula.FunctionException;
import oracle.xdo.common.formula.MultiParamsFunction;
import oracle.xdo.common.formula.StringFunction;
import oracle.xdo.common.log.Logger;

/**
 * Function FORMAT_DATE
 * f(x1,x2,...) : formatDate(x1,x2,x3) in DefaultContext
 * where: Each parameter is string type.
 */
public class FuncFormatDate extends MultiParamsFunction {
  private Formula[] mParam;
  private int mType;
  public FuncFormatDate(Formula left, Formula right, int type) throws FunctionException {

    mParam = getParams(left, right);
    mType = type;

    // Checked before the type loop so that evaluateString may always read mParam[0].
    if (mParam.length < 1 || mParam.length > 3) {
      throw new FunctionException("Invalid FORMAT_DATE arguments " + mParam.length +
                                  ", expected 1 to 3.");
    }

    //Make sure each parameter return string type.
    for (int i=0; i<mParam.length; ++i)
        if (!mParam[i].canReturnType(FunctionConstant.FRET_STRING))
         throw new FunctionException("Invalid FORMAT_DATE " + (i+1) +
                                " argument type, expected to be string.");

  }

 @Override
 public String evaluateString(FormulaContext context) {
    String rtValue = null;
    String dt = ((StringFunction)(mParam[0])).evaluateString(context);
    String mask = null, tz = null;
    // Parameters that were not given stay null and are passed on as null.
    if ( mParam.length >= 2 )
        mask = ((StringFunction)(mParam[1])).evaluateString(context);
    if ( mParam.length >= 3 )
        tz = ((StringFunction)(mParam[2])).evaluateString(context);

    try {
        // The cast requires a DefaultContext; any other context throws ClassCastException here,
        // which is caught along with formatting errors.
        rtValue = ((DefaultContext)context).formatDate(dt, mask, tz);
    }
    catch (Exception e) { Logger.log(e, 5); }

    // Null when formatting failed, after the exception has been logged.
    return rtValue;
  }

  public boolean canReturnType(int rType) {
    return FunctionConstant.FRET_STRING == rType;
  }
}
