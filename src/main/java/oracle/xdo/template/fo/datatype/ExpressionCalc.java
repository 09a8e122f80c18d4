/*
 * Parses formula expressions into FPParsedFormula objects, caches them by expression text, and
 * evaluates them against one FPContext built from a locale and time zone. Construction also
 * registers the instance in a thread-local slot that getFromLocalThread reads back, so an
 * ExpressionCalc must be constructed on a thread before code there asks for it. Parse errors are
 * logged at level 4.
 */
package oracle.xdo.template.fo.datatype;

import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPContextFactory;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPParsedFormula;
import oracle.xdo.common.formula2.FPParser;
import oracle.xdo.common.formula2.FPParserFactory;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.util.LimitedCache;

public class ExpressionCalc
{
  /**
   * Holds parsed formulas keyed by the expression string, created with a limit of 50.
   */
  private LimitedCache mCache = new LimitedCache(50);
  private FPContext    mContext;
  private FPParser     mFParser;
  private static final ThreadLocal tExpCalc = new ThreadLocal();

  public ExpressionCalc(String locale, String timezone)
  {
    mContext  = FPContextFactory.createDefaultContext(locale, timezone);
    mFParser  = FPParserFactory.createFormulaParser();
    mFParser.setShareVariablesAmongFormula(true);
    // A later construction on the same thread replaces this registration.
    tExpCalc.set(this);
  }

  public FPContext getContext()
  {
    return mContext;
  }

  public FPParser getParser()
  {
    return mFParser;
  }

  public static ExpressionCalc getFromLocalThread()
  {
    // Null when no ExpressionCalc has been constructed on the calling thread.
    return (ExpressionCalc)tExpCalc.get();
  }

  public FPParsedFormula getParsedFormula(String expr)
  {
    FPParsedFormula pf = (FPParsedFormula)mCache.get(expr);
    if(pf == null)
    {
      pf = mFParser.parse(expr);
      // A null parse result is not cached, so a failing expression is parsed and logged again on
      // every call.
      if(pf != null)
        mCache.add(expr, pf);
      // Parsing failed, print the error message to the log.
      String[] tErrs = mFParser.getParseErrors();
      if(tErrs.length > 0)
      {
        Logger.log(this, "Parsing error for '" + expr + "':", 4);
        for(int i = 0; i < tErrs.length; i ++)
          Logger.log(this, "   " + tErrs[i], 4);
      }
    }
    return pf;
  }

  public String calculate(String expr)
  {
    FPParsedFormula pf = (FPParsedFormula)mCache.get(expr);
    if(pf == null)
    {
      pf = mFParser.parse(expr);
      if(pf != null)
        mCache.add(expr, pf);

      // Parsing failed, print the error message to the log.
      String[] tErrs = mFParser.getParseErrors();
      if(tErrs.length > 0)
      {
        Logger.log(this, "Parsing error for '" + expr + "':", 4);
        for(int i = 0; i < tErrs.length; i ++)
          Logger.log(this, "   " + tErrs[i], 4);
      }
    }

    if(pf != null) 
    {
      FPData fpd = pf.computeValue(mContext);
      return fpd.toString();
    }

    return null;
  }


}
