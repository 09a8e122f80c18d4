/*
 * Marks a builtin call inside a token list and, when parse(List) reaches it, combines the formulas
 * built for the arguments on either side. MAX and MIN are folded pairwise at once into nested
 * MaxFunction objects. Other functions share one instance across all their argument separators:
 * each call before the count is reached chains the arguments in a LeftRightParams, and the call
 * whose running count reaches the separator count builds the function object, which gets that
 * chain as its left side.
 */
package oracle.xdo.common.formula;

import oracle.xdo.common.formula.functions.AbsoluteFunction;
import oracle.xdo.common.formula.functions.CeilingFunction;
import oracle.xdo.common.formula.functions.FloorFunction;
import oracle.xdo.common.formula.functions.FuncAnd;
import oracle.xdo.common.formula.functions.FuncAvg;
import oracle.xdo.common.formula.functions.FuncConcat;
import oracle.xdo.common.formula.functions.FuncFormatDate;
import oracle.xdo.common.formula.functions.FuncFormatNumber;
import oracle.xdo.common.formula.functions.FuncIf;
import oracle.xdo.common.formula.functions.FuncNvl;
import oracle.xdo.common.formula.functions.FuncOr;
import oracle.xdo.common.formula.functions.NumberFunction;
import oracle.xdo.common.formula.functions.RoundFunction;

public class FunctionCallType implements TokenType
{
  private String mToken;
  private int mType;
  private int mCount;
  /**
   * Counts parse calls over the object's lifetime and is never reset, so an instance serves one
   * parse of one token list.
   */
  private int mParseCnt = 0;

  /**
   * Leaves mCount at 0, so the first parse call already builds the function.
   */
  public FunctionCallType(String token, int type)
  {
    mType = type;
    mToken = token;
  }

  public FunctionCallType(String token, int type, int count)
  {
    mType = type;
    mToken = token;
    mCount = count;
  }

  public boolean checkToken(String keyword)
  {
    return keyword.equals(mToken);
  }

  public Formula parse(FormulaParser parser, Object token, Formula left, Formula right)
    throws FunctionException
  {
    try
    {
      if (mType == FunctionConstant.FUNC_ERROR)
        return null;

      else if (mType == FunctionConstant.FUNC_MAX || mType == FunctionConstant.FUNC_MIN)
      {
        // MAX and MIN ignore the count, so (MAX(1,2,3)) becomes max(max(1,2),3).
        return new MaxFunction((NumericFunction)left, (NumericFunction)right, mType);
      }


      mParseCnt++;
      if (mParseCnt >= mCount)
      {
        switch (mType)
        {
          case FunctionConstant.FUNC_IF : return new FuncIf(left, right, mType);
          case FunctionConstant.FUNC_AVG : return new FuncAvg(left, right, mType);
          case FunctionConstant.FUNC_CONCAT : return new FuncConcat(left, right, mType);
          case FunctionConstant.FUNC_NVL : return new FuncNvl(left, right, mType);
          case FunctionConstant.FUNC_AND : return new FuncAnd(left, right, mType);
          case FunctionConstant.FUNC_OR : return new FuncOr(left, right, mType);
          case FunctionConstant.FUNC_FORMAT_NUMBER : return new FuncFormatNumber(left, right, mType);
          case FunctionConstant.FUNC_FORMAT_DATE : return new FuncFormatDate(left, right, mType);
          // Single-argument functions use only left; right is the VoidValue of the empty side.
          case FunctionConstant.FUNC_ABS : return new AbsoluteFunction((NumericFunction)left);
          case FunctionConstant.FUNC_CEILING : return new CeilingFunction((NumericFunction)left);
          case FunctionConstant.FUNC_ROUND : return new RoundFunction((NumericFunction)left);
          case FunctionConstant.FUNC_FLOOR : return new FloorFunction((NumericFunction)left);
          case FunctionConstant.FUNC_NUMBER : return new NumberFunction((NumericFunction)left);
        }
        return null;
      }
      else
        return new LeftRightParams(left, right, mType);

    } catch (ClassCastException e)
    {
      // A wrong argument kind shows up as a failed cast and is reported with the function's name
      // from the reverse table.
      throw new FunctionException(e.getMessage() + "\nInvalid operator arguments for function '" +
                                  FormulaParser.revFunctionLookUp(mType) + "'.");
    }
  }
  /**
   * TokenType overload; parse(List) passes the marker itself as an Object, so the Object overload
   * above is the one called.
   */
  public Formula parse(FormulaParser parser, String token, Formula left, Formula right)
    throws FunctionException
  {
    return null;
  }

  void setCount(int count)
  {
    mCount = count;
  }
}
