/*
 * Base for date functions, which all read and write one Calendar passed in at construction, so
 * each helper sets its time before reading a field or adding. The constructor caches the locale's
 * day and month names from DateFormatSymbols and fixes the result type through returnType. A wrong
 * runtime argument type raises an evaluation error here instead of giving null.
 */
package oracle.xdo.template.online.dms.formula.function;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import oracle.xdo.template.online.dms.formula.EvaluationContext;
import oracle.xdo.template.online.dms.formula.Expression;
import oracle.xdo.template.online.dms.formula.ExpressionContext;
import oracle.xdo.template.online.dms.formula.FormulaException;
import oracle.xdo.template.online.dms.formula.Token;
import oracle.xdo.template.online.dms.formula.util.EvaluationException;
import oracle.xdo.template.online.dms.formula.util.InvalidArgumentException;
import oracle.xdo.template.online.dms.formula.util.MessageUtil;

/**
 * Date functions, over the calendar of the function library (its locale and time zone).
 */
public abstract class DateFunction
    extends BaseFunction
{
    protected Calendar mCalendar;
    /** Day and month names of the calendar's locale, indexed by the Calendar field value. */
    protected String[] sDayNames;
    protected String[] sShortDayNames;
    protected String[] sMonthNames;
    protected String[] sShortMonthNames;

    protected DateFunction(Token.TYPE type, Calendar calendar, List<Expression> subExpressions,
                           EvaluationContext ctx)
        throws InvalidArgumentException
    {
        super(type, subExpressions, ctx);
        mCalendar = calendar;
        // Without a context the JVM's default locale supplies the names.
        DateFormatSymbols symbols =
            DateFormatSymbols.getInstance(ctx != null ? ctx.getLocale() : java.util.Locale.getDefault());
        sDayNames = symbols.getWeekdays();
        sShortDayNames = symbols.getShortWeekdays();
        sMonthNames = symbols.getMonths();
        // Month arrays hold thirteen entries, indexed from Calendar.JANUARY as 0.
        sShortMonthNames = symbols.getShortMonths();
        mResultType = returnType(type);
    }

    /** The data type of a date function's value. */
    public static ExpressionContext.DATA_TYPE returnType(Token.TYPE type)
    {
        // With no type the result is a date, as in the default branch.
        if (type == null)
        {
            return ExpressionContext.DATA_TYPE.DATE;
        }
        switch (type)
        {
        // Field extractions and DAYS yield whole numbers.
        case HOUR:
        case MINUTE:
        case DAYOFWEEK:
        case DAYOFMONTH:
        case DAYOFYEAR:
        case WEEK_OF_YEAR:
        case MONTH:
        case YEAR:
        case DAYS:
            return ExpressionContext.DATA_TYPE.INTEGER;
        case DAYNAME:
        case MONTHNAME:
        case DAYNAME_SHORT:
        case MONTHNAME_SHORT:
            return ExpressionContext.DATA_TYPE.TEXT;
        default:
            return ExpressionContext.DATA_TYPE.DATE;
        }
    }

    private Date getDateArgument(int idx) throws FormulaException
    {
        Object v = getArgumentValue(idx);
        // A null or non-date value is an evaluation error naming the function and expression, not
        // a null result.
        if (!(v instanceof Date))
        {
            throw new EvaluationException(MessageUtil.format("EVAL_ERROR", mName, mExpressionText));
        }
        return (Date)v;
    }

    /** A calendar field of the first argument. */
    protected int getCalendarDateFieldValue(int field) throws FormulaException
    {
        // The time must be set first because the calendar is shared and still holds the date of
        // the last call.
        mCalendar.setTime(getDateArgument(0));
        return mCalendar.get(field);
    }

    /** The first argument plus the second argument's count of the calendar field. */
    protected Date calendarAdd(int field) throws FormulaException
    {
        Date d = getDateArgument(0);
        Object n = getArgumentValue(1);
        // A missing second argument reads as null and so fails here too.
        if (!(n instanceof Number))
        {
            throw new EvaluationException(MessageUtil.format("EVAL_ERROR", mName, mExpressionText));
        }
        mCalendar.setTime(d);
        // The count is truncated to int, so adding 1.9 months adds 1.
        mCalendar.add(field, ((Number)n).intValue());
        return mCalendar.getTime();
    }

    public CATEGORY getCategory()
    {
        return CATEGORY.DATE;
    }
}
