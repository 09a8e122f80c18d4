/*
 * Turns a formula value into a date-time result for the 'date' function, optionally guided by a
 * pattern and a locale. validate checks only the argument count (1 to 3) and that the caller can
 * accept FPDT_TIME; argument types are not checked there. evaluate computes each argument once and
 * resolves the locale. It then either leaves conversion to FPData.getValueAsDate or parses the
 * string form with a java.text DateFormat. Parse failures are logged and give FPData.NULL_TIME.
 */
package oracle.xdo.common.formula2.functions;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPErrorMsgToken;
import oracle.xdo.common.formula2.FPFunction;
import oracle.xdo.common.formula2.FPParameter;
import oracle.xdo.common.lang.LocaleUtil;
import oracle.xdo.common.log.Logger;

/**
 * date x => parse(x) to date
 * date x, String mask => parse(x, mask) to date
 * date x, String mask, String locale => parse(x, mask, locale) assume x is
 * date/String
 */
public class FuncDate implements FPFunction
{
  public FuncDate()
  {
  }

  public String getName()
  {
    return "date";
  }

  public int getAllValidReturnTypes(FPParameter[] args)
  {
    return FPData.FPDT_TIME;
  }

  public boolean validate(FPParameter[] args, int expectedReturnType,
                          Vector errors)
  {
    String cname = getName();
    if(args.length <1 || args.length > 3)
    {
      errors.add(FPErrorMsgToken.ERR_FML_PARAMS.getMessage(
        cname, String.valueOf(args.length), "1 - 3"));
      return false;
    }
    if((expectedReturnType & FPData.FPDT_TIME) == 0)
    {
      errors.add(FPErrorMsgToken.ERR_FML_RETTYPE.getMessage(
        cname, FPData.convertTypeToString(expectedReturnType), "date"));
      return false;
    }
    return true;
  }

  public FPData evaluate(FPContext context, FPParameter[] args)
  {
    // NULL_TIME is the answer for a null first argument and for a failed parse; it is replaced
    // only once a Date is obtained.
    FPData result = FPData.NULL_TIME;
    FPData rdata1 = args[0].computeValue(context);
    if(rdata1.isNull())
      return result;

    String pattern = null;
    Locale locale = null;
    // A null second or third argument is treated the same as an omitted one, so pattern or locale
    // stays null and the defaults below apply.
    if(args.length > 1)
    {
      FPData rdata2 = args[1].computeValue(context);
      if(!rdata2.isNull())
        pattern = rdata2.getValueAsString();
    }
    if(args.length > 2)
    {
      FPData rdata3 = args[2].computeValue(context);
      if(!rdata3.isNull())
        locale = LocaleUtil.getLocale(rdata3.getValueAsString());
    }

    // The context locale is the fallback both when no locale argument is given and when
    // LocaleUtil.getLocale yields null for the supplied text.
    if(locale == null)
    {
      locale = context.getLocale();
    }

    // Without a pattern, conversion is left to FPData with the resolved locale; a null Date leaves
    // the NULL_TIME result.
    if(pattern == null)
    {
      Date dt = rdata1.getValueAsDate(locale);
      if(dt != null)
        result = FPData.create(dt);
    }
    else
    {
      String sval = rdata1.getValueAsString();
      // The four style keywords are matched case-insensitively, so "long" and "Long" both select
      // DateFormat.LONG. Any other text is used unchanged as a SimpleDateFormat pattern, because
      // pattern letters are case-sensitive.
      String upperPattern = pattern.toUpperCase();
      DateFormat df = null;
      Date dt = null;

      if("LONG".equals(upperPattern))
      {
        df = DateFormat.getDateInstance(DateFormat.LONG, locale);
      }
      else if("FULL".equals(upperPattern))
      {
        df = DateFormat.getDateInstance(DateFormat.FULL, locale);
      }
      else if("MEDIUM".equals(upperPattern))
      {
        df = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
      }
      else if("SHORT".equals(upperPattern))
      {
        df = DateFormat.getDateInstance(DateFormat.SHORT, locale);
      }
      else {
        df = new SimpleDateFormat(pattern, locale);
      }

      // Parsing with a ParsePosition returns null on failure instead of throwing, and it stops at
      // the first character it cannot use. Trailing text is therefore ignored: with pattern
      // yyyy-MM-dd the string "2021-03-04 extra" still parses.
      ParsePosition pp = new ParsePosition(0);
      try
      {
        dt = df.parse(sval, pp);
        // A parse that returns null or consumes nothing is retried once after setLenient(true),
        // using the same ParsePosition.
        if(dt == null || pp.getIndex() == 0)
        {
          df.setLenient(true);
          dt = df.parse(sval, pp);
        }
        if(dt == null)
        {
          Logger.log(this, getName()+
                     ": Failed to parse '"+sval+"' to a date.",
                     4);
        }
        else
        {
          result = FPData.create(dt);
        }
      }
      catch (Exception ex)
      {
        Logger.log(this, getName()+
                   ": Failed to parse '"+sval+"' to a date.",
                   4);
      }
    }
    return result;
  }
}
