/*
 * Joins the text of all parameters, in order, into one string. The constructor accepts any
 * parameter count and type; evaluateString converts each parameter by the first type it can
 * return, checked as string, then numeric, then boolean.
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
 * Function CONCAT
 * f(x1,x2,...) : x1 || x2 || ...
 * Each parameter is treated as string. Numbers are appended as double values (e.g. "1.0"),
 * booleans as "True", "False" or "null".
 */
public class FuncConcat extends MultiParamsFunction {
  private Formula[] mParam;
  private int mType;
  public FuncConcat(Formula left, Formula right, int type) throws FunctionException {

    mParam = getParams(left, right);
    mType = type;

  }

  @Override
  public String evaluateString(FormulaContext context) {
    String rtValue = null;

    StringBuffer sb = new StringBuffer();
    for (int i=0; i<mParam.length; ++i) {
      // A parameter able to return several types is taken as its first match, so string wins over
      // numeric; a null string is appended as "null".
      if (mParam[i].canReturnType(FunctionConstant.FRET_STRING))
        sb.append(((StringFunction)(mParam[i])).evaluateString(context));
      else if (mParam[i].canReturnType(FunctionConstant.FRET_NUMERIC))
        sb.append( ((NumericFunction)(mParam[i])).evaluate(context) );
      else if (mParam[i].canReturnType(FunctionConstant.FRET_BOOLEAN)) {
        // Boolean values other than true and false, such as unknown, are appended as "null".
        int bVal = ((BooleanFunction)(mParam[i])).evaluateBoolean(context);
        if (bVal==FunctionConstant.BOOL_FALSE) sb.append("False");
        else if(bVal==FunctionConstant.BOOL_TRUE) sb.append("True");
        else sb.append("null");
      }
      else sb.append("#void#");
    }
    // E.g. parameters "a", 1 and true give "a1.0True"; no parameters give an empty string.
    rtValue = sb.toString();
    return rtValue;
  }

  public boolean canReturnType(int rType) {
    return FunctionConstant.FRET_STRING == rType;
  }
}
