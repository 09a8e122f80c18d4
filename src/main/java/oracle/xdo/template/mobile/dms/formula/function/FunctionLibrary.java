/*
 * Builds the formula engine's catalog of built-in functions and creates the object that evaluates
 * each one. The constructor fixes a locale, a time zone and one GregorianCalendar, then initialize
 * registers each function name with its category, lower-case functor name and result type, adds
 * operator functor names, and stores text templates for STDEVP, STDEVS, SUMIF and COUNTIF. Callers
 * look up names, categories and result types through the getters, and ask one of the
 * create...Function factories for a category-specific subclass whose evaluate or increment
 * override implements a single function. Each factory returns null for a type it does not handle.
 * The date functions and dateToDateString all share mCalendar, so every date evaluation moves that
 * one calendar's time.
 */
package oracle.xdo.template.mobile.dms.formula.function;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.xml.bind.DatatypeConverter;

import oracle.xdo.template.mobile.dms.formula.EvaluationContext;
import oracle.xdo.template.mobile.dms.formula.Expression;
import oracle.xdo.template.mobile.dms.formula.ExpressionContext;
import oracle.xdo.template.mobile.dms.formula.ExpressionContext.DATA_TYPE;
import oracle.xdo.template.mobile.dms.formula.FormulaException;
import oracle.xdo.template.mobile.dms.formula.Function;
import oracle.xdo.template.mobile.dms.formula.Function.CATEGORY;
import oracle.xdo.template.mobile.dms.formula.Token;
import oracle.xdo.template.mobile.dms.formula.Token.OPERATOR;
import oracle.xdo.template.mobile.dms.formula.Token.TYPE;
import oracle.xdo.template.mobile.dms.formula.impl.EvaluationContextImpl;
import oracle.xdo.template.mobile.dms.formula.util.EvaluationException;
import oracle.xdo.template.mobile.dms.formula.util.InvalidArgumentException;
import oracle.xdo.template.mobile.dms.formula.util.MessageUtil;

/**
 * This class represents the function library and it initializes
 * function names, categories, functor names and result types.
 *
 */
public class FunctionLibrary {

    /**
     * Types whose functions are analytic, filled by initialize with the same thirteen types
     * registered under CATEGORY.ANALYTIC and queried by isAnalytic.
     */
    private Set<TYPE> mAnalyticFunctions = new TreeSet<TYPE>();
    /**
     * Upper-case function names (the enum constant names) added by registerFunction; the set is
     * case-sensitive, so "SUM" is found but "sum" is not.
     */
    private Set<String> mFunctionNames = new TreeSet();
    /**
     * Category for each upper-case function name; initialize walks this map to build the
     * result-type map and the grouped name lists.
     */
    private Map<String, Function.CATEGORY> mFuncName2Category = new HashMap<String, Function.CATEGORY>();
    /**
     * Token type to functor name: registerFunction stores the lower-cased enum name, and
     * initialize later overwrites some entries, e.g. SUM becomes "summation".
     */
    private Map<TYPE, String> mTypeToFunctorName = new TreeMap<TYPE, String>();
    /**
     * Reverse lookup from functor name to token type; a lower-cased enum name stays as a key
     * beside any override, so both "sum" and "summation" resolve to SUM.
     */
    private Map<String, TYPE> mFunctorNameToType = new TreeMap<String, TYPE>();
    /**
     * Result type for each upper-case function name, filled by the category switch at the end of
     * initialize.
     */
    private Map<String, DATA_TYPE> mFunctionNameToResultType =
        new TreeMap<String, DATA_TYPE>();
    /**
     * Result types keyed by the upper-case function names copied from the map above plus
     * lower-case operator functor names; it stays null until initialize finishes.
     */
    private Map<String, DATA_TYPE> mFunctorNameToResultType = null;
    /**
     * JVM defaults, replaced by the constructor when it receives non-null values.
     */
    private Locale mLocale = Locale.getDefault();
    private TimeZone mTimeZone = TimeZone.getDefault();
    /**
     * One calendar shared by every DateFunction these factories create and by dateToDateString;
     * each of them sets its time, so the calendar holds whatever date was handled last.
     */
    private Calendar mCalendar = null;
    /**
     * Formula text for functions written in terms of other functions, using the names param1 to
     * param3 inside the text.
     */
    private Map<String, String> mTemplateMap = new TreeMap<String, String>();
    /**
     * Category to sorted set of function names; the TreeMap built in initialize orders categories
     * by their name string, and the template-based functions are removed from it.
     */
    private Map<CATEGORY, Set<String>> mGroupedFunctionNames;
    /**
     * Types that take no argument; isNoArgumentFunction checks membership here.
     */
    final static Set<TYPE> sNoArgFunc = new HashSet();
    static {
        sNoArgFunc.add(TYPE.TRUE);
        sNoArgFunc.add(TYPE.FALSE);
        sNoArgFunc.add(TYPE.CURRENT_DATETIME);
        sNoArgFunc.add(TYPE.CURRENT_DATE);
        sNoArgFunc.add(TYPE.ROWID);
    }
    /**
     * Text that T returns for any value isNullValue treats as null.
     */
    static String NULL_DISPLAY;
    static {
        NULL_DISPLAY = "";
    }

    /**
     * Common method to decide whether a value is considered as NULL
     */
    public static boolean isNullValue(Object value) {
        // A null reference counts as null.
        if (value == null)
            return true;
        // Numbers use sentinel values in place of null: NaN or Double.MIN_VALUE (the smallest
        // positive double, not the most negative) for Double, and the minimum value for Long and
        // Integer. A Date is null when its time equals ExpressionContext.DATE_NULL; any other
        // type, String and BigDecimal included, is never null here, so an empty string is not
        // null.
        if (value instanceof Double) {
            Double dbl = ((Double)value);
            return dbl.isNaN() || dbl.doubleValue() == Double.MIN_VALUE;
        } else if (value instanceof Long)
            return ((Long)value).longValue() == Long.MIN_VALUE;
        else if (value instanceof Integer)
            return ((Integer)value).intValue() == Integer.MIN_VALUE;
        else if (value instanceof Date)
            return ((Date)value).getTime() == ExpressionContext.DATE_NULL.getTime();
        return false;
    }

    // Expects a date object
    public String dateToDateString(Date v) {
        // A null date gives an empty string instead of an exception.
        String dtStr = "";
        if (v != null) {
            // Moves the shared calendar to v so the fields below are read in this library's time
            // zone and locale.
            mCalendar.setTime(v);
            String yr = String.valueOf(mCalendar.get(Calendar.YEAR));
            // Calendar.MONTH is zero-based, so 1 is added; month index 2 becomes "3" and is then
            // padded to "03".
            String mon = String.valueOf(mCalendar.get(Calendar.MONTH) + 1);
            String day = String.valueOf(mCalendar.get(Calendar.DAY_OF_MONTH));
            // Month and day are left-padded to two digits, but the year is not padded, so year 987
            // prints as "987".
            dtStr =
                    yr + '-' + (mon.length() < 2 ? '0' + mon : mon) + '-' + (day.length() <
                                                                              2 ?
                                                                              '0' +
                                                                              day :
                                                                              day);
            // HOUR_OF_DAY gives 0 to 23; with the same padding 9:05:03 becomes "T09:05:03".
            // Milliseconds are dropped, giving the shape year-MM-ddTHH:mm:ss.
            String hr = String.valueOf(mCalendar.get(Calendar.HOUR_OF_DAY));
            String m = String.valueOf(mCalendar.get(Calendar.MINUTE));
            String s = String.valueOf(mCalendar.get(Calendar.SECOND));
            dtStr +=
                    'T' + (hr.length() < 2 ? '0' + hr : hr) + ':' + (m.length() < 2 ?
                                                                     '0' + m :
                                                                     m) + ":" +
                    (s.length() < 2 ? '0' + s : s);
        }

        return dtStr;
    }


    /**
     * Constructor
     * @param loc Locale for the calendar used in date operations
     * @param tz TimeZone for date operation
     */
    public FunctionLibrary(Locale loc, TimeZone tz) {
        // Null arguments keep the JVM defaults set in the field initializers.
        if (null != loc)
            mLocale = loc;
        if (null != tz)
            mTimeZone = tz;
        // The calendar must exist before any date function is created, since each one is handed
        // this same instance.
        mCalendar = new GregorianCalendar(mTimeZone, mLocale);
        initialize();
    }

    /**
     * Test whether a function takes no argument.
     * @param functionTokenType function token type.
     * @return True if sNoArgFunc contains the function type;
     * false otherwise.
     */
    public static boolean isNoArgumentFunction(TYPE functionTokenType) {
        // True for TRUE, FALSE, CURRENT_DATETIME, CURRENT_DATE and ROWID only.
        return sNoArgFunc.contains(functionTokenType);
    }
    
    /**
     * Convert an operator symbol to a precedence value
     */
    public static int operatorSymbolToPrecedence(String operatorSymbol) {
        // A symbol with no token type gives precedence 0 without consulting the precedence table.
        TYPE type = Token.SYMBOL2TYPE.get(operatorSymbol);
        return type != null ? Token.OP2PRECEDENCE.get(type) : 0;
    }

    /**
     * Tell if a function associated with a given type is ANALYTIC
     */
    public boolean isAnalytic(TYPE type) {
        // Membership in the set filled by initialize; RANK, NTILE and the running and moving
        // aggregates are all included.
        return mAnalyticFunctions.contains(type);
    }

    /**
     * Get SQL template
     */
    public Map<String, String> getTemplateMap() {
        // Returns the live map, so a caller's changes are seen by this library.
        return mTemplateMap;
    }

    /**
     * Get calendar
     */
    public Calendar getCalendar() {
        // This is the calendar the date functions share; changing its zone or fields changes how
        // they compute.
        return mCalendar;
    }

    /**
     * Get locale
     */
    public Locale getLocale() {
        return mLocale;
    }

    /**
     * Get timezone
     */
    public TimeZone getTimeZone() {
        return mTimeZone;
    }

    /**
     * Create math function instances
     */
    public MathFunction createMathFunction(TYPE funcType,
                                      List<Expression> subExpressions,
                                      EvaluationContext ctx) throws InvalidArgumentException {
        // Each case returns an anonymous MathFunction overriding one evaluate method: the
        // double-varargs form for plain arithmetic, or the no-argument form for the three rounding
        // cases, which delegate to the inherited round with a BigDecimal rounding mode.
        switch (funcType) {
        case POWER:
            return new MathFunction(funcType, subExpressions, ctx) {

                @Override
                public double evaluate(double... args) {
                    // The first argument is the base and the second the exponent, so (2, 10) gives
                    // 1024.0.
                    return Math.pow(args[0], args[1]);
                }
            };
        case ROUND:
            return new MathFunction(funcType, subExpressions, ctx) {
                @Override
                public Object evaluate() throws FormulaException {
                    // HALF_UP rounds ties away from zero: 2.5 becomes 3 and -2.5 becomes -3.
                    return round(BigDecimal.ROUND_HALF_UP);
                }
            };
        case ROUNDUP:
            return new MathFunction(funcType, subExpressions, ctx) {
                @Override
                public Object evaluate() throws FormulaException {
                    // In BigDecimal's ROUND_UP mode any discarded nonzero digit moves the value
                    // away from zero: 2.1 to an integer becomes 3 and -2.1 becomes -3.
                    return round(BigDecimal.ROUND_UP);
                }
            };
        case ROUNDDOWN:
            return new MathFunction(funcType, subExpressions, ctx) {
                @Override
                public Object evaluate() throws FormulaException {
                    // ROUND_DOWN truncates toward zero: 2.9 becomes 2 and -2.9 becomes -2.
                    return round(BigDecimal.ROUND_DOWN);
                }
            };
        case LOG:
            return new MathFunction(funcType, subExpressions, ctx) {
                @Override
                public double evaluate(double... args) {
                    // Natural logarithm; Math.log gives NaN for a negative input and negative
                    // infinity for 0.
                    return Math.log(args[0]);
                }
            };
        case LOG10:
            return new MathFunction(funcType, subExpressions, ctx) {
                @Override
                public double evaluate(double... args) {
                    // Base-10 logarithm, so 1000 gives 3.0; negative and zero inputs behave as in
                    // LOG.
                    return Math.log10(args[0]);
                }
            };
        case SQRT:
            return new MathFunction(funcType, subExpressions, ctx) {
                @Override
                public double evaluate(double... args) {
                    // A negative input gives NaN, which isNullValue then treats as null.
                    return Math.sqrt(args[0]);
                }
            };
        case FLOOR:
            return new MathFunction(funcType, subExpressions, ctx) {
                @Override
                public double evaluate(double... args) {
                    // Rounds toward negative infinity, so -2.5 gives -3.0.
                    return Math.floor(args[0]);
                }
            };
        case MOD:
            return new MathFunction(funcType, subExpressions, ctx) {
                @Override
                public double evaluate(double... args) {
                    // x is the quotient rounded down, which makes the result take the divisor's
                    // sign. For example, MOD(7,3): x=2, result 1. MOD(-7,3): x=-3, so
                    // -7 - 3*(-3) = 2.
                    long x = (long)Math.floor(args[0] / args[1]);
                    // With divisor 0 the quotient is infinite or NaN, which the long cast turns
                    // into Long.MAX_VALUE, Long.MIN_VALUE or 0; multiplied by 0 these all give 0,
                    // so MOD(x, 0) returns x, e.g. MOD(7, 0) is 7.
                    return args[0] - args[1] * x;
                }
            };
        case ABS:
            return new MathFunction(funcType, subExpressions, ctx) {
                @Override
                public double evaluate(double... args) {
                    // Math.abs keeps the double type, so ABS(-3) gives 3.0.
                    return Math.abs(args[0]);
                }
            };
        case CEILING:
            return new MathFunction(funcType, subExpressions, ctx) {
                @Override
                public double evaluate(double... args) {
                    // Rounds toward positive infinity, so -2.5 gives -2.0 and 2.1 gives 3.0.
                    return Math.ceil(args[0]);
                }
            };
        case EXP:
            return new MathFunction(funcType, subExpressions, ctx) {
                @Override
                public double evaluate(double... args) {
                    // e raised to the argument, so EXP(0) is 1.0 and EXP(1) is about 2.718.
                    return Math.exp(args[0]);
                }
            };
        default:
            // Any type not listed above yields null, so callers must check the result.
            return null;
        }

    }
    /**
     * Create an analytic function instance
     */
    public AnalyticFunction createAnalyticFunction(TYPE funcType,
                                                   List<Expression> subExpressions,
                                                   EvaluationContext ctx) throws InvalidArgumentException {
        // Each anonymous AnalyticFunction overrides evaluate and getResultType; unlisted types
        // yield null.
        switch (funcType) {
        case TOPN:
            return new AnalyticFunction(funcType, subExpressions, ctx) {
                @Override
                public Object evaluate() throws FormulaException {
                    // The inherited evaluateTOPN is called with true for the top rows and false
                    // for the bottom rows, and the data grid in mBaseDataGrid is returned instead
                    // of a single value.
                    evaluateTOPN(true);
                    return mBaseDataGrid;
                }

                @Override
                public DATA_TYPE getResultType() {
                    // The declared type is BOOLEAN even though evaluate hands back the grid.
                    return DATA_TYPE.BOOLEAN;
                }
            };
        case BOTTOMN:
            return new AnalyticFunction(funcType, subExpressions, ctx) {
                @Override
                public Object evaluate() throws FormulaException {
                    evaluateTOPN(false);
                    return mBaseDataGrid;
                }

                @Override
                public DATA_TYPE getResultType() {
                    return DATA_TYPE.BOOLEAN;
                }
            };
        case RANK:
            return new AnalyticFunction(funcType, subExpressions, ctx) {
                @Override
                public Object evaluate() throws FormulaException {
                    // The computed rank is returned directly only when there is no base data grid;
                    // otherwise the grid itself is the result.
                    Object value = this.evaluateRANK();
                    if (mBaseDataGrid == null) {
                        return value;
                    }
                    return mBaseDataGrid;
                }

                @Override
                public DATA_TYPE getResultType() {
                    // Ranks are declared as integers.
                    return DATA_TYPE.INTEGER;
                }
            };
        case PERCENT_RANK:
            return new AnalyticFunction(funcType, subExpressions, ctx) {
                @Override
                public Object evaluate() throws FormulaException {
                    // Same grid-or-value rule as RANK, with a DOUBLE result type.
                    Object value = this.evaluatePERCENT_RANK();
                    if (mBaseDataGrid == null) {
                        return value;
                    }
                    return mBaseDataGrid;
                }

                @Override
                public DATA_TYPE getResultType() {
                    return DATA_TYPE.DOUBLE;
                }
            };
        case BUCKET:
        // BUCKET and WIDTH_BUCKET fall through to one shared implementation.
        case WIDTH_BUCKET:
            return new AnalyticFunction(funcType, subExpressions, ctx) {
                @Override
                public Object evaluate() throws FormulaException {
                    Object value = this.evaluateBUCKET();
                    if (mBaseDataGrid == null) {
                        return value;
                    }
                    return mBaseDataGrid;
                }

                @Override
                public DATA_TYPE getResultType() {
                    // The result type follows the data type of the first argument expression.
                    return mArgExprs.get(0).getDataType();
                }
            };
        case NTILE:
            return new AnalyticFunction(funcType, subExpressions, ctx) {
                @Override
                public Object evaluate() throws FormulaException {
                    // Unlike RANK and BUCKET, NTILE returns its computed value even when a data
                    // grid exists.
                    Object value = this.evaluateNTILE();
                    return value;
                }

                @Override
                public DATA_TYPE getResultType() {
                    return DATA_TYPE.NUMBER;
                }
            };
        default:
            return null;
        }

    }

    /**
     * @param funcType
     * @param subExpressions
     * @param ctx evaluation context interface used for function evaluation
     * @return AggregateFunction object to reside in the parse tree
     * @throws InvalidArgumentException
     */
    public AggregateFunction createAggregateFunction(TYPE funcType,
                                                     List<Expression> subExpressions,
                                                     EvaluationContext ctx) throws InvalidArgumentException {
        // Each anonymous AggregateFunction resets its accumulators in initialize and folds one row
        // per increment call; getValue, where overridden, turns those accumulators into the
        // result. Running (R...) and moving (M...) types share the code of their plain form.
        switch (funcType) {
        case RSUM:
        case MSUM:
        case SUM:
            return new AggregateFunction(funcType, subExpressions, ctx) {
                @Override
                void initialize() {
                    // Accumulators start at zero, and bIgnoreNull is set so null rows are passed
                    // over.
                    mDoubleValue = 0d;
                    bInitDone = true;
                    mCount = 0;
                    bIgnoreNull = true;
                }

                @Override
                protected boolean preIncrement(Object value) {
                    // A row is skipped once the total has become NaN, and any value isNullValue
                    // treats as null is skipped, so rows 2, null, 5 give a total of 7 with mCount
                    // 2.
                    if (!Double.isNaN(mDoubleValue) && !FunctionLibrary.isNullValue(value)) {
                        mCount++;
                        return true;
                    }
                    return false;
                }

                @Override
                public void increment(Object value) {
                    if (preIncrement(value)) {
                        // Accepted values must be Numbers; each is widened to double before being
                        // added.
                        mDoubleValue += ((Number)value).doubleValue();
                    }
                }

                @Override
                public boolean isIntergral() {
                    // SUM is integral only when its argument expression is integral.
                    Expression argv =
                        mArgExprs.get(0);
                    return argv.isIntegral();
                }

            };
        case RCOUNT:
        case COUNT:
            return new AggregateFunction(funcType, subExpressions, ctx) {
                @Override
                void initialize() {
                    // The count lives in mDoubleValue and starts at zero for each new group.
                    mDoubleValue = 0d;
                    bInitDone = true;
                    bIgnoreNull = true;
                    mCount = 0;
                }

                @Override
                public void increment(Object value) {
                    // Every row accepted by preIncrement adds one to the result, so nulls are
                    // skipped.
                    if (preIncrement(value)) {
                        // Each accepted row adds exactly 1, so three accepted rows give 3 whatever
                        // their values.
                        mDoubleValue += 1;
                    }
                }

                @Override
                public int getCount() {
                    // mCount is maintained by the inherited preIncrement, since this class does
                    // not override it.
                    return mCount;
                }

                @Override
                public boolean isIntergral() {
                    // COUNT is integral and declared INTEGER whatever its argument type is.
                    return true;
                }

                @Override
                public DATA_TYPE getResultType() {
                    return DATA_TYPE.INTEGER;
                }
            };
        case COUNTD: //Count Distinct
            return new AggregateFunction(funcType, subExpressions, ctx) {
                // The distinct values are kept in a HashSet, so equality follows equals/hashCode,
                // and Integer 1 and Double 1.0 count separately. A null value is skipped.
                Set<Object> mLOVs = new HashSet<Object>();

                @Override
                void initialize() {
                    mDoubleValue = 0d;
                    bInitDone = true;
                    bIgnoreNull = true;
                    mCount = 0;
                    // Clearing the set lets the same instance start a new group with no values
                    // left over.
                    mLOVs.clear();
                }

                @Override
                protected boolean preIncrement(Object value) {
                    // Unlike SUM, sentinel nulls such as NaN or Long.MIN_VALUE are kept as values;
                    // only a null reference is rejected.
                    if (bIgnoreNull && value == null) {
                        return false;
                    }
                    mLOVs.add(value);
                    // mCount counts each accepted row, duplicates included, so rows "a", "b", "a"
                    // give mCount 3 while getValue returns 2.
                    mCount++;
                    return true;
                }

                @Override
                public void increment(Object value) {
                    // The row is recorded by preIncrement alone; mDoubleValue is not touched.
                    preIncrement(value);
                }

                @Override
                public int getCount() {
                    return mCount;
                }

                @Override
                public boolean isIntergral() {
                    return true;
                }

                @Override
                public Number getValue() {
                    // The result is the number of distinct values, not mDoubleValue.
                    return mLOVs.size();
                }

                @Override
                public DATA_TYPE getResultType() {
                    return DATA_TYPE.INTEGER;
                }
            };
        case RMAX:
        case MAX:
            return new AggregateFunction(funcType, subExpressions, ctx) {
                protected void initialize() {
                    mCount = 0;
                    // Starting at negative infinity lets the first accepted value always replace
                    // it.
                    mValue = Double.NEGATIVE_INFINITY;
                    bIgnoreNull = true;
                    bInitDone = true;
                }

                @Override
                public void increment(Object value) {
                    if (super.preIncrement(value)) {
                        // The value is compared as a double, so the result is a Double even for
                        // integer input.
                        double dblVal = ((Number)value).doubleValue();
                        if (mValue.doubleValue() < dblVal) {
                            mValue = dblVal;
                        }
                        // mCount records whether any row was accepted, which getValue uses to tell
                        // an empty group from a real maximum.
                        mCount++;
                    }
                }

                @Override
                public boolean isIntergral() {
                    Expression argv =
                        mArgExprs.get(0);
                    return argv.isIntegral();
                }

                @Override
                public Number getValue() {
                    // An empty group returns null rather than negative infinity.
                    if (mCount == 0)
                        mValue = null;
                    return mValue;
                }
            };
        case RMIN:
        case MIN:
            return new AggregateFunction(funcType, subExpressions, ctx) {
                protected void initialize() {
                    mCount = 0;
                    // MIN mirrors MAX with positive infinity as the start and > as the test, so
                    // rows 4, -1, 7 give -1.0.
                    mValue = Double.POSITIVE_INFINITY;
                    bIgnoreNull = true;
                    bInitDone = true;
                }

                @Override
                public void increment(Object value) {
                    if (super.preIncrement(value)) {
                        double dblVal = ((Number)value).doubleValue();
                        if (mValue.doubleValue() > dblVal) {
                            mValue = dblVal;
                        }
                        mCount++;
                    }
                }

                @Override
                public boolean isIntergral() {
                    Expression argv =
                        mArgExprs.get(0);
                    return argv.isIntegral();
                }

                @Override
                public Number getValue() {
                    // An empty group returns null rather than positive infinity.
                    if (mCount == 0)
                        mValue = null;
                    return mValue;
                }
            };
        case MAVG:
        case AVG:
            return new AggregateFunction(funcType, subExpressions, ctx) {
                @Override
                protected void initialize() {
                    // The inherited _initialize resets the accumulators, and bIgnoreNull is then
                    // switched on.
                    _initialize();
                    bIgnoreNull = true;
                }

                @Override
                public void increment(Object value) {
                    if (preIncrement(value)) {
                        // The total grows by each accepted value; the count is kept by the
                        // inherited preIncrement.
                        mDoubleValue += ((Number)value).doubleValue();
                    }
                }

                @Override
                public boolean isIntergral() {
                    // AVG is never integral, since the division can leave a fraction.
                    return false;
                }

                @Override
                public Number getValue() {
                    // The mean is total over count, so a total of 9 over 3 rows gives 3.0; an
                    // empty group gives NaN, which isNullValue treats as null.
                    return (mCount == 0) ? Double.NaN : mDoubleValue / mCount;
                }
            };
        case FIRST:
            return new AggregateFunction(funcType, subExpressions, ctx) {
                @Override
                public Object evaluate() throws FormulaException {
                    // FIRST and LAST both delegate to the inherited getFirstOrLast, with true
                    // choosing the first value.
                    return getFirstOrLast(true);
                }
            };
        case LAST:
            return new AggregateFunction(funcType, subExpressions, ctx) {
                @Override
                public Object evaluate() throws FormulaException {
                    return getFirstOrLast(false);
                }
            };
        default:
            return null;
        } //switch
    }

    /**
     * Create a text function instance
     */
    public TextFunction createTextFunction(TYPE funcType, List<Expression> subExpressions,
                                      EvaluationContext ctx) throws InvalidArgumentException {
        // Each case returns an anonymous TextFunction whose evaluate reads its arguments by index
        // through getArgumentValue; unlisted types yield null.
        switch (funcType) {
        case POSITION:
          // POSITION and LOCATE behave identically, both delegating to locate.
          return new TextFunction(funcType, subExpressions, ctx) {
            @Override
            public Object evaluate() throws FormulaException {
                return locate();
            }
        };
        case LOCATE:
            return new TextFunction(funcType, subExpressions, ctx) {
                @Override
                public Object evaluate() throws FormulaException {
                    return locate();
                }
            };
        case LENGTH:
            return new TextFunction(funcType, subExpressions, ctx) {
                @Override
                public Object evaluate() throws FormulaException {
                    Object val = getArgumentValue(0);
                    // A non-string value, number or null alike, gives length 0 rather than an
                    // error.
                    if (val != null && val instanceof String) {
                        return ((String)val).length();
                    }
                    return 0;
                }
            };
        case CHAR_LENGTH: // Leading and trailing blanks are discarded before string length is computed
            return new TextFunction(funcType, subExpressions, ctx) {
                @Override
                public Object evaluate() throws FormulaException {
                    Object val = getArgumentValue(0);
                    if (val != null && val instanceof String) {
                        // For example "  ab " gives 2; trim removes every character up to U+0020,
                        // so tabs and line breaks go as well.
                        return ((String)val).trim().length();
                    }
                    return 0;
                }
            };
        case REPEAT:
            return new TextFunction(funcType, subExpressions, ctx) {
                @Override
                public Object evaluate() throws FormulaException {
                    Object val = getArgumentValue(0);
                    Object val1 = getArgumentValue(1);
                    if (val != null && val instanceof String && val1 !=
                        null && val1 instanceof Integer) {
                        // The count must be an Integer, so a Long or Double count returns "", as
                        // does a count of 0 or less. REPEAT("ab", 3) starts the builder with "ab"
                        // and appends twice, giving "ababab".
                        int cnt = (Integer)val1;
                        if (cnt > 0) {
                            String str = (String)val;
                            StringBuilder buffer =
                                new StringBuilder((String)val);
                            for (int i = 1; i < cnt; i++) {
                                buffer.append(str);
                            }
                            return buffer.toString();
                        }
                    }
                    return "";
                }
            };
        case CONCAT:
            return new TextFunction(funcType, subExpressions, ctx) {
                @Override
                public Object evaluate() throws FormulaException {
                    try {
                        // Arguments are joined by toString in order and null arguments are
                        // skipped, so CONCAT("a", null, 1) gives "a1"; any exception while
                        // evaluating yields "" instead of an error.
                        String val = "";
                        for (int i = 0; i < mArgExprs.size(); i++) {
                            Object val0 = getArgumentValue(i);
                            if (val0 != null) {
                                val += val0.toString();
                            }
                        }
                        return val;
                    } catch (Exception ex) {
                        return "";
                    }
                }
            };
        case LEFT:
            return new TextFunction(funcType, subExpressions, ctx) {
                @Override
                public Object evaluate() throws FormulaException {
                    return leftOrRight(true);
                }
            };
        case RIGHT:
            return new TextFunction(funcType, subExpressions, ctx) {
                @Override
                public Object evaluate() throws FormulaException {
                    return leftOrRight(false);
                }
            };
        case MID: // 1st index is 1
            return new TextFunction(funcType, subExpressions, ctx) {
                @Override
                public Object evaluate() throws FormulaException {
                    Object txtObj = getArgumentValue(0);
                    Object startObj = getArgumentValue(1);
                    Object lenObj =
                        mArgExprs.size() == 3 ? getArgumentValue(2) : null;

                    if (txtObj != null && txtObj instanceof String &&
                        startObj != null && startObj instanceof Number) {
                        String txt = (String)txtObj;
                        int startIdx = ((Number)startObj).intValue();
                        // valid values of index are 0 < index <= length(text)
                        if (startIdx > txt.length()) {
                            return "";
                        }
                        // Without a numeric length the maximum int is held here, meaning the rest
                        // of the text.
                        int len = Integer.MAX_VALUE;
                        if (lenObj != null && lenObj instanceof Number) {
                            len = ((Number)lenObj).intValue();
                        }
                        // Invariant at this point startIdx <= txt.length()
                        startIdx =
                                (startIdx >= txt.length()) ? (startIdx = txt.length()) :
                                startIdx;
                        // With no third argument the text from the 1-based start to the end is
                        // returned, e.g. MID("hello", 2) gives "ello".
                        if (lenObj == null)
                            return txt.substring(startIdx -
                                                 1);
                        // The length is clipped to stay inside the text: MID("hello", 4, 5) has 4
                        // + 5 > 5, so len becomes 5 - 4 + 1 = 2 and the result is "lo", while
                        // MID("hello", 2, 3) keeps 3 and gives "ell".
                        len =
                                (startIdx + len <= txt.length()) ? len : txt.length() -
                                startIdx + 1;
                        return txt.substring(startIdx - 1,
                                             startIdx + len - 1); // start and end index are relative to index 1
                    } else {
                        // A non-string text or non-numeric start raises InvalidArgumentException
                        // naming the function.
                        throw new InvalidArgumentException("Illegal arguments for function " +
                                                           mName);
                    }
                }
            };
        case SUBSTR: // The 1st index is 1
            return new TextFunction(funcType, subExpressions, ctx) {
                @Override
                public Object evaluate() throws FormulaException {
                    Object txtObj = getArgumentValue(0);
                    Object startObj = getArgumentValue(1);
                    Object lenObj =
                            mArgExprs.size() == 3 ? getArgumentValue(2) : null;

                    if (txtObj != null && txtObj instanceof String &&
                        startObj != null && startObj instanceof Number) {
                        String txt = (String)txtObj;
                        int startIdx = ((Number)startObj).intValue();
                        // valid values of index are |index| <= length(text)
                        if (startIdx > txt.length()) {
                            // As in MID, a start past the end returns an empty string.
                            return "";
                        }
                        int len = Integer.MAX_VALUE; // In case, length is absent, read till the end of the string
                        if (lenObj != null && lenObj instanceof Number) {
                            len = ((Number)lenObj).intValue();
                        }
                        // A negative length is rejected before any slicing.
                        if (len < 0) {
                            throw new InvalidArgumentException("Length parameter can not be negative for " +
                                                               mName);
                        }
                        // Start 0 is read as 1, and a negative start counts back from the end: for
                        // "hello", -2 becomes 5 - 2 + 1 = 4, so SUBSTR("hello", -2) gives "lo".
                        if (startIdx == 0) {
                            startIdx = 1;
                        } else if (startIdx < 0) {
                            startIdx = txt.length() + startIdx + 1;
                        }
                        // Invariant at this point startIdx <= txt.length()
                        else {
                            startIdx =
                                    (startIdx >= txt.length()) ? (startIdx = txt.length()) :
                                    startIdx;
                        }
                        if (lenObj == null)
                            return txt.substring(startIdx -
                                                 1);
                        // The same clipping as MID applies, so SUBSTR("hello", 2, 10) uses len 4
                        // and gives "ello".
                        len =
                                (startIdx + len <= txt.length()) ? len : txt.length() -
                                startIdx + 1;
                        return txt.substring(startIdx - 1,
                                             startIdx + len -
                                             1); // start and end index are relative to index 1
                    } else {
                        throw new InvalidArgumentException("Illegal arguments for function " +
                                                           mName);
                    }
                }
            };
        case UPPER:
            return new TextFunction(funcType, subExpressions, ctx) {

                @Override
                public Object evaluate() throws FormulaException {
                    // UPPER and LOWER share upperOrLower, with true choosing upper case.
                    return upperOrLower(true);
                }
            };
        case LOWER:
            return new TextFunction(funcType, subExpressions, ctx) {

                @Override
                public Object evaluate() throws FormulaException {
                    return upperOrLower(false);
                }
            };
        case CONTAINS:
            return new TextFunction(funcType, subExpressions, ctx) {

                @Override
                public Object evaluate() throws FormulaException {
                    // The flag pairs tell the cases apart: CONTAINS passes (false, true), BEGINS
                    // (true, true) and ENDS (true, false).
                    return subStringContainment(false, true);
                }
            };
        case NOT_CONTAIN:
            return new TextFunction(funcType, subExpressions, ctx) {

                @Override
                public Object evaluate() throws FormulaException {
                    // NOT_CONTAIN is the Boolean negation of the CONTAINS call.
                    return !subStringContainment(false, true);
                }
            };
        case BEGINS:
            return new TextFunction(funcType, subExpressions, ctx) {

                @Override
                public Object evaluate() throws FormulaException {
                    return subStringContainment(true, true);
                }
            };
        case ENDS:
            return new TextFunction(funcType, subExpressions, ctx) {

                @Override
                public Object evaluate() throws FormulaException {
                    return subStringContainment(true, false);
                }
            };
        case RTRIM:
            return new TextFunction(funcType, subExpressions, ctx) {

                @Override
                public Object evaluate() throws FormulaException {
                    // RTRIM, LTRIM and TRIM each delegate to the inherited method of the same
                    // name.
                    return rtrim();
                }
            };
        case LTRIM:
            return new TextFunction(funcType, subExpressions, ctx) {

                @Override
                public Object evaluate() throws FormulaException {
                    return ltrim();
                }
            };
        case TRIM:
            return new TextFunction(funcType, subExpressions, ctx) {

                @Override
                public Object evaluate() throws FormulaException {
                    return trim();
                }
            };
        case REPLACE:
            return new TextFunction(funcType, subExpressions, ctx) {
                @Override
                public Object evaluate() throws FormulaException {
                    // Exactly four arguments select the positional form; any other count goes to
                    // the search-and-replace form below.
                    int argCnt = this.mArgExprs.size();
                    String result = "";
                    try {
                        if (argCnt == 4) {
                            /*
                 * The syntax is REPLACE(old_text, startPosition, length,
                 * new_text) e.g. REPLACE("abcdefg", 3, 2, "sdf") returns
                 * "absdfefg"
                 * 
                 * The substring starts at 1
                 */
                            String txt = (String)getArgumentValue(0); // old_text
                            int start =
                                    ((Number)getArgumentValue(1)).intValue(); // startPosition
                            int repLen =
                                    ((Number)getArgumentValue(2)).intValue(); // length
                            // A start or length of 0 or less skips the replacement and returns the
                            // initial empty result, not the original text.
                            if (start > 0 && repLen > 0) {
                                String repTxt =
                                        (String)getArgumentValue(3); // new_text
                                int len = txt.length();
                                // A start past the end appends the new text: REPLACE("abc", 5, 1,
                                // "X") gives "abcX".
                                if (start > len) {
                                    result = txt + repTxt;
                                } else if (start + repLen > len) {
                                    result =
                                            txt.substring(0, start - 1) + repTxt;
                                } else {
                                    result =
                                            txt.substring(0, start - 1) + repTxt +
                                            txt.substring(start - 1 +
                                                          repLen); // substring start at index 1
                                }
                            }
                        }
                        else {
                            /*
                               * REPLACE(text, old, new) replaces every occurrence of old with new,
                               * e.g. REPLACE("abcdefga", "a", "sdf") returns "sdfbcdefgsdf"
                                 */
                            String txt0 = (String)getArgumentValue(0);
                            String oldChar = (String)getArgumentValue(1);
                            String newChar = (String)getArgumentValue(2);
                            // String.replace matches literally and replaces every occurrence.
                            result = txt0.replace(oldChar, newChar);
                        }
                        return result;
                    } catch (Exception ex) {
                        // Any failure, such as a null or non-string argument, is reported as an
                        // EvaluationException naming the function and its expression text; the
                        // original exception is not attached.
                        throw new EvaluationException(MessageUtil.format("EVAL_ERROR",
                                                                         this.getName(),
                                                                         mExpressionText));
                    }
                }
            };
        case SUBSTITUTE:
            return new TextFunction(funcType, subExpressions, ctx) {

                @Override
                public Object evaluate() throws FormulaException {
                    try {
                        String val0 = (String)getArgumentValue(0);
                        // A null or empty text is returned unchanged, and the other arguments are
                        // then never read.
                        if (val0 != null && !val0.isEmpty()) {
                            String val1 = (String)getArgumentValue(1);
                            String val2 = (String)getArgumentValue(2);
                            if (mArgExprs.size() == 3) {
                                // The search text and the new text are taken literally, so
                                // characters such as '.', '$' or '\' need no escaping.
                                return val0.replace(val1, val2);
                            }
                            // With a fourth argument only that occurrence is replaced. For
                            // SUBSTITUTE("a-b-c", "-", "+", 2) the first match is at 1; since cnt
                            // 1 < 2, tail becomes "b-c", whose "-" at 1 gives idx 1 + 1 + 1 = 3
                            // and cnt 2, and the "-" at 3 is replaced, giving "a-b+c".
                            int occurrence =
                                    ((Number)getArgumentValue(3)).intValue();
                            int cnt = 1;
                            String tail = val0;
                            int i;
                            int idx = tail.indexOf(val1);
                            // The search restarts one character after the previous match, so
                            // overlapping matches count: in "aaa" the pattern "aa" is found at 0
                            // and then at 1.
                            while (idx >= 0 && cnt < occurrence) {
                                tail = val0.substring(idx + 1);
                                i = tail.indexOf(val1);
                                idx = i < 0 ? i : i + idx + 1;
                                cnt++;
                                // When the previous match sat on the last character the tail is
                                // empty and the text comes back unchanged.
                                if (tail.isEmpty())
                                    return val0;
                            }
                            // No match, or an occurrence number above the match count, leaves idx
                            // at -1 and the text unchanged; an occurrence of 1 or less replaces
                            // the first match.
                            if (idx >= 0) {
                                val0 =
                                        val0.substring(0, idx) + val2 + val0.substring(idx + val1.length());
                            }
                            return val0;
                        } else
                            return val0;
                    } catch (Exception ex) {
                        throw new EvaluationException(MessageUtil.format("EVAL_ERROR",
                                                                         mName,
                                                                         mExpressionText));
                    }
                }
            };
        default:
            return null;
        }
    }

    public DateFunction createDateFunction(TYPE funcType, List<Expression> subExpressions,
                                      EvaluationContext ctx) throws InvalidArgumentException {
        // Each DateFunction is given the shared mCalendar, so every evaluate call moves that one
        // calendar, and results are Dates or int fields read from it.
        switch (funcType) {
            /*
             * Creates a date value from year, month and day, optionally
             * followed by hour and minute.
             */
        case DATE:
            return new DateFunction(funcType, mCalendar, subExpressions, ctx) {
                @Override
                public Object evaluate() throws FormulaException {
                    // All of the first three arguments are read before the argument count is
                    // checked.
                    int argCnt = mArgExprs.size();
                    Object v1 = getArgumentValue(0);
                    Object v2 = getArgumentValue(1);
                    Object v3 = getArgumentValue(2);
                    try {
                        // Clearing zeroes every field, so fields not set below, such as seconds
                        // and milliseconds, are not left over from an earlier use of the shared
                        // calendar.
                        mCalendar.clear();
                        if (argCnt == 3) {
                            if (v1 instanceof Number && v2 instanceof Number &&
                                v3 instanceof Number) {
                                // The month argument is 1-based while Calendar months are 0-based,
                                // so 12 becomes month index 11.
                                mCalendar.set(((Number)v1).intValue(),
                                              ((Number)v2).intValue() - 1,
                                              ((Number)v3).intValue());
                            } else {
                                throw new EvaluationException(MessageUtil.format("EVAL_ERROR",
                                                                                 mName,
                                                                                 mExpressionText));
                            }
                        } else if (argCnt == 5) {
                            Object v4 = getArgumentValue(3);
                            Object v5 = getArgumentValue(4);
                            if (v1 instanceof Number && v2 instanceof Number &&
                                v3 instanceof Number && v4 instanceof Number &&
                                v5 instanceof Number) {
                                // Five arguments add the hour of day and the minute.
                                mCalendar.set(((Number)v1).intValue(),
                                              ((Number)v2).intValue() - 1,
                                              ((Number)v3).intValue(),
                                              ((Number)v4).intValue(),
                                              ((Number)v5).intValue());
                            } else {
                                throw new EvaluationException(MessageUtil.format("EVAL_ERROR",
                                                                                 mName,
                                                                                 mExpressionText));
                            }
                        } else if (argCnt == 4) {
                            Object v4 = getArgumentValue(3);
                            if (v1 instanceof Number && v2 instanceof Number &&
                                v3 instanceof Number && v4 instanceof Number) {
                                // Four arguments set the hour and force the minute to 0.
                                mCalendar.set(((Number)v1).intValue(),
                                              ((Number)v2).intValue() - 1,
                                              ((Number)v3).intValue(),
                                              ((Number)v4).intValue(), 0);
                            } else {
                                throw new EvaluationException(MessageUtil.format("EVAL_ERROR",
                                                                                 mName,
                                                                                 mExpressionText));
                            }
                        } else {
                            throw new EvaluationException(MessageUtil.format("EVAL_ERROR",
                                                                             mName,
                                                                             mExpressionText));
                        }
                    } catch (Exception ex) {
                        // The EvaluationExceptions thrown above are also caught here and replaced
                        // by a new one with the same message.
                        throw new EvaluationException(MessageUtil.format("EVAL_ERROR",
                                                                         mName,
                                                                         mExpressionText));
                    }
                    // getTime builds the instant from the set fields in this library's time zone.
                    return mCalendar.getTime();
                }
            };
            /*
             * DATEVALUE(date_string) Returns the date represented by date_string
             * DATEVALUE(date_string, format) Returns the date represented by date_string using format
             */
        case DATEVALUE:
            return new DateFunction(funcType, mCalendar, subExpressions, ctx) {
                @Override
                public Object evaluate() throws FormulaException {
                    Object v = getArgumentValue(0);
                    // A Date argument is returned as it is.
                    if (v instanceof Date) {
                        return v;
                    } else if (v instanceof String) {
                        String dateString = (String)v;
                        try {
                            // The string is first read as an XML Schema dateTime of the form
                            // year-MM-ddTHH:mm:ss; DatatypeConverter throws
                            // IllegalArgumentException for text it cannot read.
                            Calendar cal =
                                DatatypeConverter.parseDateTime(dateString);
                            return cal.getTime();
                        } catch (IllegalArgumentException ex) {
                            if (mType == TYPE.DATEVALUE &&
                                mArgExprs.size() > 1) {
                                // On that failure a second argument supplies a SimpleDateFormat
                                // pattern; this formatter uses the JVM default locale and time
                                // zone, not this library's.
                                Expression arg2 = (Expression)mArgExprs.get(1);
                                arg2.evaluate();
                                SimpleDateFormat sf =
                                    new SimpleDateFormat((String)arg2.getValue());
                                try {
                                    return sf.parse(dateString);
                                } catch (ParseException e) {
                                    // A pattern mismatch is printed and falls through to the
                                    // exception below, which carries the first parse failure as
                                    // its cause.
                                    e.printStackTrace();
                                }
                            }
                            throw new EvaluationException(MessageUtil.format("EVAL_ERROR",
                                                                             mName,
                                                                             mExpressionText),
                                                          ex);
                        }
                    }
                    // Anything neither Date nor String, null included, raises EvaluationException.
                    throw new EvaluationException(MessageUtil.format("EVAL_ERROR",
                                                                     mName,
                                                                     mExpressionText));
                }
            };
        case CURRENT_DATETIME: // TimeStamp data type
            return new DateFunction(funcType, mCalendar, subExpressions, ctx) {
                public Object evaluate() throws FormulaException {
                    // The current instant passes through the shared calendar, leaving that
                    // calendar set to now.
                    mCalendar.setTime(new Date());
                    return mCalendar.getTime();
                }
            };
        case CURRENT_DATE: // Time part has to be zeroed
            return new DateFunction(funcType, mCalendar, subExpressions, ctx) {
                public Object evaluate() throws FormulaException {
                    mCalendar.setTime(new Date());
                    // Hours, minutes, seconds and milliseconds are cleared to give the start of
                    // today in this library's time zone.
                    mCalendar.set(Calendar.HOUR_OF_DAY, 0);
                    mCalendar.set(Calendar.MINUTE, 0);
                    mCalendar.set(Calendar.SECOND, 0);
                    mCalendar.set(Calendar.MILLISECOND, 0);
                    return mCalendar.getTime();
                }
            };
        case HOUR:
            return new DateFunction(funcType, mCalendar, subExpressions, ctx) {
                public Object evaluate() throws FormulaException {
                    // HOUR reads HOUR_OF_DAY, so results run from 0 to 23.
                    return getCalendarDateFieldValue
                                                            (Calendar.HOUR_OF_DAY);
                }
            };
        case MINUTE:
            return new DateFunction(funcType, mCalendar, subExpressions, ctx) {
                public Object evaluate() throws FormulaException {
                    return getCalendarDateFieldValue
                                                            (Calendar.MINUTE);
                }
            };
        case DAYOFMONTH:
            return new DateFunction(funcType, mCalendar, subExpressions, ctx) {
                public Object evaluate() throws FormulaException {
                    return getCalendarDateFieldValue
                                                            (Calendar.DAY_OF_MONTH);
                }
            };
        case DAYOFWEEK:
            return new DateFunction(funcType, mCalendar, subExpressions, ctx) {
                public Object evaluate() throws FormulaException {
                    return getCalendarDateFieldValue
                                                            (Calendar.DAY_OF_WEEK);
                }
            };
        case DAYOFYEAR:
            return new DateFunction(funcType, mCalendar, subExpressions, ctx) {
                public Object evaluate() throws FormulaException {
                    return getCalendarDateFieldValue
                                                            (Calendar.DAY_OF_YEAR);
                }
            };
        case DAYNAME:
            return new DateFunction(funcType, mCalendar, subExpressions, ctx) {
                public Object evaluate() throws FormulaException {
                    // The context must be an EvaluationContextImpl or the cast fails; the
                    // calendar's day-of-week number is handed to getDayName.
                    return ((EvaluationContextImpl)this.mEvalContext).getDayName
                                                           (getCalendarDateFieldValue(Calendar.DAY_OF_WEEK));
                }
            };

        case DAYNAME_SHORT:
            return new DateFunction(funcType, mCalendar, subExpressions, ctx) {
                public Object evaluate() throws FormulaException {
                    // Same as DAYNAME, but the short day name is looked up.
                    return ((EvaluationContextImpl)this.mEvalContext).getShortDayName
                                                           (getCalendarDateFieldValue(Calendar.DAY_OF_WEEK));
                }
            };

        case MONTHNAME:
            return new DateFunction(funcType, mCalendar, subExpressions, ctx) {
                public Object evaluate() throws FormulaException {
                    // The zero-based month index is passed as it is, unlike MONTH below, which
                    // adds 1.
                    return ((EvaluationContextImpl)this.mEvalContext).getMonth
                                                        (getCalendarDateFieldValue(Calendar.MONTH));
                }
            };
        case MONTHNAME_SHORT:
            return new DateFunction(funcType, mCalendar, subExpressions, ctx) {
                public Object evaluate() throws FormulaException {
                    return ((EvaluationContextImpl)this.mEvalContext).getShortMonth
                                                        (getCalendarDateFieldValue(Calendar.MONTH));
                }
            };
        case WEEK_OF_YEAR:
            return new DateFunction(funcType, mCalendar, subExpressions, ctx) {
                public Object evaluate() throws FormulaException {

                    // Week numbering follows the calendar's locale rules for first day of week and
                    // minimal days in the first week.
                    return getCalendarDateFieldValue
                                                            (Calendar.WEEK_OF_YEAR);
                }
            };
        case MONTH:
            return new DateFunction(funcType, mCalendar, subExpressions, ctx) {
                public Object evaluate() throws FormulaException {

                    // Calendar.MONTH is zero-based, so 1 is added and January returns 1.
                    return getCalendarDateFieldValue(Calendar.MONTH) + 1;
                }
            };
        case YEAR:
            return new DateFunction(funcType, mCalendar, subExpressions, ctx) {
                public Object evaluate() throws FormulaException {

                    return getCalendarDateFieldValue(Calendar.YEAR);
                }
            };
        case DATEADD:
            return new DateFunction(funcType, mCalendar, subExpressions, ctx) {
                public Object evaluate() throws FormulaException {
                    // The ...ADD functions delegate to the inherited calendarAdd with the Calendar
                    // field to move; WEEKADD uses WEEK_OF_YEAR and HOURADD uses HOUR_OF_DAY.
                    return calendarAdd(Calendar.DAY_OF_MONTH);
                }
            };
        case YEARADD:
            return new DateFunction(funcType, mCalendar, subExpressions, ctx) {
                public Object evaluate() throws FormulaException {
                    return calendarAdd(Calendar.YEAR);
                }
            };
        case MONTHADD:
            return new DateFunction(funcType, mCalendar, subExpressions, ctx) {
                public Object evaluate() throws FormulaException {
                    return calendarAdd(Calendar.MONTH);
                }
            };
        case WEEKADD:
            return new DateFunction(funcType, mCalendar, subExpressions, ctx) {
                public Object evaluate() throws FormulaException {
                    return calendarAdd(Calendar.WEEK_OF_YEAR);
                }
            };
        case HOURADD:
            return new DateFunction(funcType, mCalendar, subExpressions, ctx) {
                public Object evaluate() throws FormulaException {
                    return calendarAdd(Calendar.HOUR_OF_DAY);
                }
            };

        case MINUTEADD:
            return new DateFunction(funcType, mCalendar, subExpressions, ctx) {
                public Object evaluate() throws FormulaException {
                    return calendarAdd(Calendar.MINUTE);
                }
            };
        case DAYS:
            return new DateFunction(funcType, mCalendar, subExpressions, ctx) {
                @Override
                public DATA_TYPE getResultType() {
                    return DATA_TYPE.INTEGER;
                }

                @Override
                public Object evaluate() throws FormulaException {
                    Object d1 = getArgumentValue(0);
                    Object d2 = getArgumentValue(1);
                    // Both arguments must be Dates, otherwise InvalidArgumentException is thrown.
                    if (d1 instanceof Date && d2 instanceof Date) {
                        mCalendar.setTime((Date)d1);
                        // The clone keeps the library calendar's zone and locale, so both dates
                        // are read by the same rules.
                        Calendar cal = (Calendar)mCalendar.clone();
                        cal.setTime((Date)d2);

                        // Two instants on the same local calendar day give 0 at once, whatever
                        // their hours.
                        if (mCalendar.get(Calendar.YEAR) ==
                            cal.get(Calendar.YEAR) &&
                            mCalendar.get(Calendar.DAY_OF_YEAR) ==
                            cal.get(Calendar.DAY_OF_YEAR)) {
                            return 0; // No difference
                        } else {
                            // Adding the zone and daylight offsets turns each UTC instant into
                            // local wall-clock milliseconds, so the division below counts local
                            // midnights rather than UTC ones; floorDiv also keeps instants before
                            // 1970 on the right day, since -1 ms floors to day -1 instead of 0.
                            long ld1 = mCalendar.getTime().getTime() +
                                mCalendar.get(Calendar.ZONE_OFFSET) + mCalendar.get(Calendar.DST_OFFSET);
                            long ld2 = cal.getTime().getTime() +
                                cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
                            // Otherwise the gap is counted in whole local calendar days. The result
                            // is positive when the first date is later; for example, 23:00 to 01:00
                            // the next day gives 1.
                            int diff =
                                (int)(Math.floorDiv(ld1, 86400000L) - Math.floorDiv(ld2, 86400000L)); // milliseconds per day
                            return diff;
                        }
                    } else {
                        throw new InvalidArgumentException("Illegal arguments for function " +
                                                           mName);
                    }
                }

            };

        default:
            return null;
        } //switch
    }

    /**
     * Create a logical function instance
     */
    public LogicalFunction createLogicalFunction(TYPE funcType, List<Expression> subExpressions, EvaluationContext ctx) throws InvalidArgumentException {
        // Each case returns an anonymous LogicalFunction; unlisted types, including IN and NOT_IN,
        // yield null.
        switch (funcType) {
        case TRUE:
            return new LogicalFunction(funcType, subExpressions, ctx) {
                @Override
                public Object evaluate() throws FormulaException {
                    return Boolean.TRUE;
                }
            };
        case FALSE:
            return new LogicalFunction(funcType, subExpressions, ctx) {
                @Override
                public Object evaluate() throws FormulaException {
                    return Boolean.FALSE;
                }
            };
        case AND:
            return new LogicalFunction(funcType, subExpressions, ctx) {
                @Override
                public Object evaluate() throws FormulaException {
                    int sz = this.mArgExprs.size();
                    for (int i = 0; i < sz; i++) {
                        Expression expr = mArgExprs.get(i);
                        // TOPN and BOTTOMN arguments are skipped
                        if (expr.getTokenType() != TYPE.TOPN &&
                            expr.getTokenType() != TYPE.BOTTOMN) {
                            Object v = getArgumentValue(i);
                            // Only a Boolean false stops the loop; non-Boolean values, null
                            // included, are passed over, so AND with no false argument, or with no
                            // arguments at all, gives TRUE.
                            if (v instanceof Boolean && !(Boolean)v) {
                                return Boolean.FALSE;
                            }
                        }
                    }
                    return Boolean.TRUE;
                }
            };
        case OR:
            return new LogicalFunction(funcType, subExpressions, ctx) {
                @Override
                public Object evaluate() throws FormulaException {
                    for (int i = 0; i < mArgExprs.size(); i++) {
                        Object v = getArgumentValue(i);
                        // The first Boolean true ends the loop; non-Boolean values are ignored,
                        // and with no true the result is FALSE.
                        if (v instanceof Boolean && (Boolean)v) {
                            return Boolean.TRUE;
                        }
                    }
                    return Boolean.FALSE;
                }
            };
        case NOT:
            return new LogicalFunction(funcType, subExpressions, ctx) {
                @Override
                public Object evaluate() throws FormulaException {
                    Object v = getArgumentValue(0);
                    // A Boolean is inverted; any other value, null included, gives FALSE.
                    if (v instanceof Boolean) {
                        return !(Boolean)v;
                    }
                    return Boolean.FALSE;
                }
            };
        case CASE:
            return new LogicalFunction(funcType, subExpressions, ctx) {
                @Override
                public Object evaluate() throws FormulaException {
                    // Arguments run value, WHEN, THEN, ..., ELSE. CASE(x, 1, "a", 2, "b", "z") has
                    // 6 arguments, so the loop tests indexes 1 and 3; x = 2 returns index 4, "b",
                    // and no match returns the last argument, "z".
                    Object exprValue = getArgumentValue(0);
                    int numArgs = this.mArgExprs.size();

                    // look for a matching WHEN/THEN combo
                    for (int i = 1; i < (numArgs - 1); i++) {
                        // WHEN values are at odd indexes, each followed by its THEN value
                        if (i % 2 != 0 &&
                            compatibleValues(exprValue, getArgumentValue(i))) {
                            return getArgumentValue(i + 1); // result of function is the THEN's value
                        }
                    }

                    // use ELSE's value
                    return getArgumentValue(numArgs - 1);
                }
            };
        case IF:
            return new LogicalFunction(funcType, subExpressions, ctx) {
                @Override
                public Object evaluate() throws FormulaException {
                    Object logicalValue = getArgumentValue(0);
                    // A condition that is not Boolean, null included, raises
                    // InvalidArgumentException.
                    if (!(logicalValue instanceof Boolean)) {
                        throw new InvalidArgumentException("Illegal arguments for function " +
                                                           mName);
                    }
                    if ((Boolean)logicalValue) {
                        // Only the chosen branch's value is requested.
                        return getArgumentValue(1);
                    } else {
                        return getArgumentValue(2);
                    }
                }
            };
        case IFBLANK:
            return new LogicalFunction(funcType, subExpressions, ctx) {
                @Override
                public Object evaluate() throws FormulaException {
                    Object v = getArgumentValue(0);
                    // Only null or an empty string counts as blank here; sentinel values such as
                    // NaN are returned unchanged.
                    if (v == null ||
                        (v instanceof String && ((String)v).isEmpty())) {
                        return getArgumentValue(1);
                    }
                    return v;
                }
            };
        default:
            return null;
        } // switch
    }

    /**
     * Create an information function instance
     */
    public InformationFunction createInformationFunction(TYPE funcType, List<Expression> subExpressions,
                                                    EvaluationContext ctx)
                            throws InvalidArgumentException {
        // Each case returns an anonymous InformationFunction; unlisted types yield null.
        switch (funcType) {
        case ISBLANK:
      return new InformationFunction(funcType, subExpressions, ctx) {
        @Override
        public Object evaluate() throws FormulaException {
            Object v = getArgumentValue(0);
            // For strings only "" is blank, so "  " is not; other values go to isNullValue, so
            // null, NaN, the minimum Long or Integer and DATE_NULL are blank.
            if ( v instanceof String)
                return ((String)v).isEmpty();
            return FunctionLibrary.isNullValue(v);
        }
      };
        case NOT_BLANK:
      return new InformationFunction(funcType, subExpressions, ctx) {
        @Override
        public Object evaluate() throws FormulaException {
            Object v = getArgumentValue(0);
            // The exact negation of ISBLANK.
            if ( v instanceof String)
                return  !((String)v).isEmpty();
            return !FunctionLibrary.isNullValue(v);
        }
      };
        case ISTEXT:
            return new InformationFunction(funcType, subExpressions, ctx) {
                @Override
                public Object evaluate() throws FormulaException {
                    Object v = getArgumentValue(0);
                    // Only String values count as text; a null gives false.
                    return v instanceof String;
                }
            };
        case ISNUMBER:
            return new InformationFunction(funcType, subExpressions, ctx) {
                @Override
                public Object evaluate() throws FormulaException {
                    Object v = getArgumentValue(0);
                    return v instanceof Number;
                }
            };
        case ISLOGICAL:
            return new InformationFunction(funcType, subExpressions, ctx) {
                @Override
                public Object evaluate() throws FormulaException {
                    Object v = getArgumentValue(0);
                    return v instanceof Boolean;
                }
            };
        case ISDATE:
            return new InformationFunction(funcType, subExpressions, ctx) {
                @Override
                public Object evaluate() throws FormulaException {
                    Object v = getArgumentValue(0);
                    return v instanceof Date;
                }
            };
        case N:
            return new InformationFunction(funcType, subExpressions, ctx) {
                @Override
                public Object evaluate() throws FormulaException {
                    // Numbers pass through, a Date becomes its epoch milliseconds as a Long, a
                    // String is parsed by Double.valueOf ("12.5" gives 12.5, non-numeric text
                    // throws NumberFormatException) and a Boolean becomes 1 or 0; any other value,
                    // null included, is returned unchanged.
                    Object v = getArgumentValue(0);
                    if (v != null) {
                        if (v instanceof Number) {
                            return v;
                        } else if (v instanceof java.util.Date) {
                            return ((Date)v).getTime();
                        } else if (v instanceof String) {
                            return Double.valueOf((String)v);
                        } else if (v instanceof Boolean) {
                            return ((Boolean)v).booleanValue() ? 1 : 0;
                        }
                    }
                    return v;
                }
            };
        case ROWID:
            return new InformationFunction(funcType, subExpressions, ctx) {
                @Override
                public Object evaluate() throws FormulaException {
                    // ROWID yields 0 here.
                    return 0;
                }
            };
        case T:
            return new InformationFunction(funcType, subExpressions, ctx) {
                @Override
                public Object evaluate() throws FormulaException {
                    Object v = getArgumentValue(0);
                    // Sentinel values are caught first, so NaN never reaches the BigDecimal
                    // conversion below.
                    if (FunctionLibrary.isNullValue(v))
                        return FunctionLibrary.NULL_DISPLAY;
                    if (v instanceof Double) {
                        // Doubles print with no exponent and no trailing zeros: 2.50 gives "2.5",
                        // 5.0 gives "5" and 1.0E10 gives "10000000000".
                        v = BigDecimal.valueOf((Double)v).stripTrailingZeros().toPlainString();
                    } else if (v instanceof Date) {
                        // Dates go through the enclosing library's dateToDateString, which moves
                        // the shared calendar.
                        return FunctionLibrary.this.dateToDateString((Date)v);
                    }
                    // Every other value uses toString, so Integer 7 gives "7".
                    return v.toString();
                }
            };
        default:
            return null;
        } //switch
    }
    /** 
     * Registers functions which can be categorized
     * @param type functions to register
     * @param cat expected category
     */
    private void registerFunction(TYPE type, CATEGORY cat) {
        // The function name is the enum constant name and the functor name is it lower-cased, so
        // CHAR_LENGTH becomes "char_length".
        final String funcName = type.name();
        mFunctionNames.add(
                          funcName);
        mFuncName2Category.put(funcName, cat);
        mTypeToFunctorName.put(type, funcName.toLowerCase());
        mFunctorNameToType.put(funcName.toLowerCase(), type);
        switch (cat) {
        case STATISTICAL:
            break;
        case MATH:
            break;
        case AGGREGATION:
            break;
        case ANALYTIC:
            break;
        case DATE:
            break;
        case TEXT:
            break;
        case LOGICAL:
            break;
        }
    }

    /**
     * Initialize function library for settings
     */
    private void initialize() {

        // STDEVP divides the summed squared deviations by COUNT and STDEVS by COUNT minus 1.
        mTemplateMap.put("STDEVP",
                         "SQRT(SUM((param1 - AVG(param1))^2)/COUNT(param1))");
        mTemplateMap.put("STDEVS",
                         "SQRT(SUM((param1 - AVG(param1))^2)/(COUNT(param1) - 1))");
        // SUMIF and COUNTIF wrap a three-part IF inside SUM or COUNT.
        mTemplateMap.put("SUMIF", "SUM(IF(param1, param2, param3))");
        mTemplateMap.put("COUNTIF", "COUNT(IF(param1, param2, param3))");

        //-----------------------------------------------------------  MATH functions
        registerFunction(TYPE.ABS, CATEGORY.MATH);
        registerFunction(TYPE.CEILING, CATEGORY.MATH);
        registerFunction(TYPE.FLOOR, CATEGORY.MATH);
        registerFunction(TYPE.ROUND, CATEGORY.MATH);
        registerFunction(TYPE.ROUNDUP, CATEGORY.MATH);
        registerFunction(TYPE.ROUNDDOWN,
                         CATEGORY.MATH);
        // TRUNCATE and TRUNC are registered as MATH, so the loop below gives them NUMBER results.
        registerFunction(TYPE.TRUNCATE, CATEGORY.MATH);
        registerFunction(TYPE.TRUNC, CATEGORY.MATH);
        registerFunction(TYPE.LOG, CATEGORY.MATH);
        registerFunction(TYPE.LOG10, CATEGORY.MATH);
        registerFunction(TYPE.MOD, CATEGORY.MATH);
        registerFunction(TYPE.SQRT, CATEGORY.MATH);
        registerFunction(TYPE.EXP, CATEGORY.MATH);
        registerFunction(TYPE.POWER, CATEGORY.MATH);

        //----------------------------------------------------------- AGGREGATION functions
        registerFunction(TYPE.SUM, CATEGORY.AGGREGATION);
        registerFunction(TYPE.COUNT, CATEGORY.AGGREGATION);
        registerFunction(TYPE.COUNTD, CATEGORY.AGGREGATION);
        registerFunction(TYPE.MAX, CATEGORY.AGGREGATION);
        registerFunction(TYPE.MIN, CATEGORY.AGGREGATION);
        registerFunction(TYPE.AVG, CATEGORY.AGGREGATION);
        registerFunction(TYPE.FIRST, CATEGORY.AGGREGATION);
        registerFunction(TYPE.LAST, CATEGORY.AGGREGATION);

        //----------------------------------------------------------- ANALYTIC functions

        registerFunction(TYPE.TOPN, CATEGORY.ANALYTIC);
        registerFunction(TYPE.BOTTOMN, CATEGORY.ANALYTIC);
        registerFunction(TYPE.RSUM, CATEGORY.ANALYTIC); // Running
        registerFunction(TYPE.RCOUNT, CATEGORY.ANALYTIC); // Running
        registerFunction(TYPE.RMAX, CATEGORY.ANALYTIC); // Running
        registerFunction(TYPE.RMIN, CATEGORY.ANALYTIC); // Running
        registerFunction(TYPE.MSUM, CATEGORY.ANALYTIC); // Moving
        registerFunction(TYPE.MAVG, CATEGORY.ANALYTIC); // Moving
        registerFunction(TYPE.RANK, CATEGORY.ANALYTIC); // RANK
        registerFunction(TYPE.PERCENT_RANK,
                         CATEGORY.ANALYTIC);
        registerFunction(TYPE.WIDTH_BUCKET, CATEGORY.ANALYTIC);
        registerFunction(TYPE.BUCKET, CATEGORY.ANALYTIC);

        registerFunction(TYPE.NTILE, CATEGORY.ANALYTIC);


        // This list repeats the types registered under ANALYTIC above; adding an analytic function
        // needs an entry in both places.
        mAnalyticFunctions.add(TYPE.TOPN);
        mAnalyticFunctions.add(TYPE.BOTTOMN);
        mAnalyticFunctions.add(TYPE.RSUM); // Running
        mAnalyticFunctions.add(TYPE.RCOUNT); // Running
        mAnalyticFunctions.add(TYPE.RMAX); // Running
        mAnalyticFunctions.add(TYPE.RMIN); // Running
        mAnalyticFunctions.add(TYPE.MSUM); // Moving
        mAnalyticFunctions.add(TYPE.MAVG); // Moving
        mAnalyticFunctions.add(TYPE.RANK); // RANK
        mAnalyticFunctions.add(TYPE.PERCENT_RANK);
        mAnalyticFunctions.add(TYPE.WIDTH_BUCKET);
        mAnalyticFunctions.add(TYPE.BUCKET);
        mAnalyticFunctions.add(TYPE.NTILE); // NTILE

        //----------------------------------------------------------- STATISTICAL functions
        registerFunction(TYPE.STDEVP, CATEGORY.STATISTICAL);
        registerFunction(TYPE.STDEVS, CATEGORY.STATISTICAL);
        registerFunction(TYPE.SUMIF, CATEGORY.STATISTICAL);
        registerFunction(TYPE.COUNTIF, CATEGORY.STATISTICAL);

        //----------------------------------------------------------- TEXT functions
        registerFunction(TYPE.LENGTH, CATEGORY.TEXT);
        registerFunction(TYPE.CONCAT, CATEGORY.TEXT);
        registerFunction(TYPE.LEFT, CATEGORY.TEXT);
        registerFunction(TYPE.RIGHT, CATEGORY.TEXT);
        registerFunction(TYPE.MID, CATEGORY.TEXT);

        registerFunction(TYPE.UPPER, CATEGORY.TEXT);
        registerFunction(TYPE.LOWER, CATEGORY.TEXT);
        registerFunction(TYPE.CONTAINS, CATEGORY.TEXT);
        registerFunction(TYPE.NOT_CONTAIN, CATEGORY.TEXT);
        registerFunction(TYPE.REPLACE, CATEGORY.TEXT);
        registerFunction(TYPE.INSERT, CATEGORY.TEXT);
        registerFunction(TYPE.POSITION, CATEGORY.TEXT);
        registerFunction(TYPE.LOCATE, CATEGORY.TEXT);
        registerFunction(TYPE.CHAR_LENGTH, CATEGORY.TEXT);
        registerFunction(TYPE.TRIM, CATEGORY.TEXT);
        registerFunction(TYPE.LTRIM, CATEGORY.TEXT);
        registerFunction(TYPE.RTRIM, CATEGORY.TEXT);
        registerFunction(TYPE.SUBSTITUTE, CATEGORY.TEXT);
        registerFunction(TYPE.BEGINS, CATEGORY.TEXT);
        registerFunction(TYPE.ENDS, CATEGORY.TEXT);
        registerFunction(TYPE.SUBSTR, CATEGORY.TEXT);
        registerFunction(TYPE.SUBSTRING, CATEGORY.TEXT);
        registerFunction(TYPE.REPEAT, CATEGORY.TEXT);
        registerFunction(TYPE.REPT, CATEGORY.TEXT);

        //----------------------------------------------------------- DATE functions
        registerFunction(TYPE.DATE, CATEGORY.DATE);
        registerFunction(TYPE.DATEVALUE, CATEGORY.DATE);

        registerFunction(TYPE.CURRENT_DATETIME, CATEGORY.DATE);
        registerFunction(TYPE.CURRENT_DATE, CATEGORY.DATE);
        registerFunction(TYPE.HOUR, CATEGORY.DATE);
        registerFunction(TYPE.MINUTE, CATEGORY.DATE);
        registerFunction(TYPE.DAYOFWEEK, CATEGORY.DATE); // Returns the day of the week in date as an integer (1–7, Sunday through Saturday)
        registerFunction(TYPE.DAYOFMONTH, CATEGORY.DATE); // Returns the day of the month in date as an integer (1–31)
        registerFunction(TYPE.DAYOFYEAR, CATEGORY.DATE); // Returns the day of the year in date as an integer (1–366)
        registerFunction(TYPE.WEEK_OF_YEAR,
                         CATEGORY.DATE); // Returns the week of the year in date as an integer (1–53)
        registerFunction(TYPE.MONTH, CATEGORY.DATE); // Returns the month part of date
        registerFunction(TYPE.YEAR, CATEGORY.DATE); // Returns the year part of date as an integer
        registerFunction(TYPE.DATEADD,
                         CATEGORY.DATE); // Adds a number of days
        registerFunction(TYPE.YEARADD,
                         CATEGORY.DATE); // Adds a number of years
        registerFunction(TYPE.MONTHADD,
                         CATEGORY.DATE); // Adds a number of months
        registerFunction(TYPE.WEEKADD,
                         CATEGORY.DATE); // Adds a number of weeks
        registerFunction(TYPE.HOURADD,
                         CATEGORY.DATE); // Adds a number of hours
        registerFunction(TYPE.MINUTEADD,
                         CATEGORY.DATE); // Adds a number of minutes

        registerFunction(TYPE.DAYS,
                         CATEGORY.DATE); // Returns the difference between two dates in days
        registerFunction(TYPE.DAYNAME,
                         CATEGORY.DATE); // Returns the name of the day of the week
      registerFunction(TYPE.DAYNAME_SHORT, CATEGORY.DATE);
        registerFunction(TYPE.MONTHNAME,
                         CATEGORY.DATE); // Returns the name of the month
      registerFunction(TYPE.MONTHNAME_SHORT, CATEGORY.DATE);


        //----------------------------------------------------------- LOGICAL functions
        registerFunction(TYPE.AND, CATEGORY.LOGICAL);
        registerFunction(TYPE.OR, CATEGORY.LOGICAL);
        registerFunction(TYPE.NOT, CATEGORY.LOGICAL);
        registerFunction(TYPE.IF, CATEGORY.LOGICAL);
        registerFunction(TYPE.CASE, CATEGORY.LOGICAL);
        registerFunction(TYPE.TRUE, CATEGORY.LOGICAL);
        registerFunction(TYPE.FALSE, CATEGORY.LOGICAL);

        registerFunction(TYPE.IFBLANK, CATEGORY.LOGICAL);
        registerFunction(TYPE.IN,
                         CATEGORY.LOGICAL);
        registerFunction(TYPE.NOT_IN, CATEGORY.LOGICAL);

        //----------------------------------------------------------- INFORMATION functions
        registerFunction(TYPE.ISBLANK, CATEGORY.INFORMATION);
        registerFunction(TYPE.NOT_BLANK, CATEGORY.INFORMATION);
        registerFunction(TYPE.ISNUMBER, CATEGORY.INFORMATION);
        registerFunction(TYPE.ISTEXT, CATEGORY.INFORMATION);
        registerFunction(TYPE.ISLOGICAL, CATEGORY.INFORMATION);
        registerFunction(TYPE.ISDATE, CATEGORY.INFORMATION);
        registerFunction(TYPE.N, CATEGORY.INFORMATION); // N(value)
        registerFunction(TYPE.T, CATEGORY.INFORMATION);
        registerFunction(TYPE.ROWID, CATEGORY.INFORMATION);

        //---------------------------------------- Formula for type-to-name mapping and from name2type mapping ------------------------------------

        mTypeToFunctorName.put(TYPE.SUM, "summation");
        // These names replace the lower-cased enum names in the type-to-name map, while the
        // reverse map keeps both keys, so "sum" and "summation" each lead to SUM but SUM is
        // printed as "summation".
        mTypeToFunctorName.put(TYPE.AVG, "average");
        mTypeToFunctorName.put(TYPE.COUNTD, "count-distinct");
        mTypeToFunctorName.put(TYPE.MIN, "minimum");
        mTypeToFunctorName.put(TYPE.MAX, "maximum");
        mFunctorNameToType.put("summation", TYPE.SUM);
        mFunctorNameToType.put("average", TYPE.AVG);
        mFunctorNameToType.put("count-distinct", TYPE.COUNTD);
        mFunctorNameToType.put("minimum", TYPE.MIN);
        mFunctorNameToType.put("maximum", TYPE.MAX);

        // registerFunction mapped "not" to NOT; this overwrites it with the operator type _NOT_,
        // while NOT itself still prints as "not".
        mTypeToFunctorName.put(TYPE._NOT_, "not");
        mFunctorNameToType.put("not", TYPE._NOT_);

        mTypeToFunctorName.put(TYPE.DIV, "division");
        mTypeToFunctorName.put(TYPE.MULT, "multiplication");
        mTypeToFunctorName.put(TYPE.PLUS, "addition");
        mTypeToFunctorName.put(TYPE.MINUS, "subtraction");
        mTypeToFunctorName.put(TYPE.EXPONENT, "exponentiation");
        mFunctorNameToType.put("division", TYPE.DIV);
        mFunctorNameToType.put("multiplication", TYPE.MULT);
        mFunctorNameToType.put("addition", TYPE.PLUS);
        mFunctorNameToType.put("subtraction", TYPE.MINUS);
        mFunctorNameToType.put("exponentiation", TYPE.EXPONENT);

        // CONCAT has two opcodes
        mTypeToFunctorName.put(TYPE._CONCAT_, "concatenation");
        mFunctorNameToType.put("concatenation", TYPE._CONCAT_);

        // The functions AND and OR are named "AND" and "OR", and the lower-case names move to the
        // operators _AND_ and _OR_, replacing the entries registerFunction made.
        mTypeToFunctorName.put(TYPE._AND_, "and");
        mTypeToFunctorName.put(TYPE._OR_, "or");
        mTypeToFunctorName.put(TYPE.AND, "AND");
        mTypeToFunctorName.put(TYPE.OR, "OR");

        mTypeToFunctorName.put(TYPE.LT,
                               "less_than");
        mTypeToFunctorName.put(TYPE.LE, "less_than_equal");
        mTypeToFunctorName.put(TYPE.GT, "greater_than");
        mTypeToFunctorName.put(TYPE.GE, "greater_than_equal");
        mTypeToFunctorName.put(TYPE.NE, "not_equal");
        mTypeToFunctorName.put(TYPE.EQ, "equal");

        mFunctorNameToType.put("AND", TYPE.AND);
        mFunctorNameToType.put("OR", TYPE.OR);

        mFunctorNameToType.put("and", TYPE._AND_);
        mFunctorNameToType.put("or", TYPE._OR_);
        mFunctorNameToType.put("less_than", TYPE.LT);
        mFunctorNameToType.put("less_than_equal", TYPE.LE);
        mFunctorNameToType.put("greater_than", TYPE.GT);
        mFunctorNameToType.put("greater_than_equal", TYPE.GE);
        mFunctorNameToType.put("not_equal", TYPE.NE);
        mFunctorNameToType.put("equal", TYPE.EQ);


        // Categories are sorted by name string, not by enum declaration order.
        mGroupedFunctionNames =
                new TreeMap<CATEGORY, Set<String>>(new Comparator<CATEGORY>() {
            public int compare(CATEGORY o1, CATEGORY o2) {
                return o1.name().compareTo(o2.name());
            }
        });
        TYPE funcType;
        CATEGORY cat;
        TYPE ty;
        DATA_TYPE dtype;
        for (Map.Entry<String, CATEGORY> ent : mFuncName2Category.entrySet()) {
            final String funcName = ent.getKey();
            // For NOT, AND and OR the lower-case key now returns the operator types _NOT_, _AND_
            // and _OR_, which reach the BOOLEAN default below just as the functions would.
            funcType = mFunctorNameToType.get(funcName.toLowerCase());
            cat = ent.getValue();
            addGroupedFunctionName(cat, funcName); // grouped list
            switch (cat) {
            case STATISTICAL:
            case AGGREGATION:
            case ANALYTIC:
                ty = mFunctorNameToType.get(funcName.toLowerCase());
                // Template based functions are hidden from the grouped list
                if (!isAnalytic(ty) &&
                    (funcName.equals("SUMIF") ||funcName.equals("COUNTIF") || funcName.equals("STDEVP") || 
                    funcName.equals("STDEVS"))) {
                    removeGroupedFunctionName(cat, funcName); // grouped list
                }
            // The cases above have no break, so STATISTICAL, AGGREGATION and ANALYTIC names fall
            // through here and get NUMBER, as MATH does, whatever the function object's own
            // getResultType says (COUNT reports INTEGER there).
            case MATH:
                mFunctionNameToResultType.put(funcName, DATA_TYPE.NUMBER);
                break;
            case DATE:
                // Each date function's result type comes from DateFunction.returnType.
                dtype = DateFunction.returnType(funcType);
                mFunctionNameToResultType.put(funcName, dtype);
                break;
            case TEXT:
                switch (funcType) {
                case POSITION:
                case LOCATE:
                case LENGTH:
                case CHAR_LENGTH:
                    // Position and length functions return integers.
                    mFunctionNameToResultType.put(funcName,
                                                  DATA_TYPE.INTEGER);
                    break;
                // return value is a Boolean
                case CONTAINS:
                case NOT_CONTAIN:
                case BEGINS:
                case ENDS:
                    mFunctionNameToResultType.put(funcName,
                                                  DATA_TYPE.BOOLEAN);
                    break;
                default:
                    // Every other text function, REPEAT and SUBSTR included, is typed TEXT.
                    mFunctionNameToResultType.put(funcName,
                                                  DATA_TYPE.TEXT);
                    break;
                }
                break;
            case LOGICAL:
                switch (funcType) {
                case CASE:
                case IF:
                    // CASE, IF and IFBLANK hand back one of their arguments, so their type is
                    // GENERIC; every other logical function, IN and NOT_IN included, is BOOLEAN.
                    mFunctionNameToResultType.put(funcName,
                                                  DATA_TYPE.GENERIC);
                    break;
                case IFBLANK:
                    mFunctionNameToResultType.put(funcName,
                                                  DATA_TYPE.GENERIC);
                    break;
                default:
                    mFunctionNameToResultType.put(funcName,
                                                  DATA_TYPE.BOOLEAN);
                }
                break;
            case INFORMATION:
                switch (funcType) {
                case N:
                    mFunctionNameToResultType.put(funcName,
                                                  DATA_TYPE.NUMBER);
                    break;
                case ROWID:
                    mFunctionNameToResultType.put(funcName,
                                                  DATA_TYPE.INTEGER);
                    break;
                case T:
                    mFunctionNameToResultType.put(funcName,
                                                  DATA_TYPE.TEXT);
                    break;
                default:
                    // ISBLANK, NOT_BLANK and the IS... tests are BOOLEAN.
                    mFunctionNameToResultType.put(funcName,
                                                  DATA_TYPE.BOOLEAN);
                }
                break;
            }
        } //for
        // Built after the loop, so it holds every function result type plus the operator entries
        // added below.
        mFunctorNameToResultType = new TreeMap<String, DATA_TYPE>();
        mFunctorNameToResultType.putAll(mFunctionNameToResultType);
        mFunctorNameToResultType.put("concatenation", DATA_TYPE.TEXT);
        mFunctorNameToResultType.put("addition",
                                     DATA_TYPE.NUMBER);
        mFunctorNameToResultType.put("subtraction",
                                     DATA_TYPE.NUMBER);
        mFunctorNameToResultType.put("multiplication", DATA_TYPE.NUMBER);
        mFunctorNameToResultType.put("division", DATA_TYPE.NUMBER);
        mFunctorNameToResultType.put("exponentiation", DATA_TYPE.NUMBER);

        mFunctorNameToResultType.put("equal", DATA_TYPE.BOOLEAN);
        mFunctorNameToResultType.put("greater_than", DATA_TYPE.BOOLEAN);
        mFunctorNameToResultType.put("less_than", DATA_TYPE.BOOLEAN);
        mFunctorNameToResultType.put("greater_than_equal", DATA_TYPE.BOOLEAN);
        mFunctorNameToResultType.put("less_than_equal", DATA_TYPE.BOOLEAN);
        mFunctorNameToResultType.put("not_equal", DATA_TYPE.BOOLEAN);
        mFunctorNameToResultType.put("and", DATA_TYPE.BOOLEAN);
        mFunctorNameToResultType.put("or", DATA_TYPE.BOOLEAN);
        // "in" and "not_in" are lower-case keys beside the upper-case "IN" and "NOT_IN" copied
        // from the function map.
        mFunctorNameToResultType.put("in",
                                     DATA_TYPE.BOOLEAN);
        mFunctorNameToResultType.put("not_in",
                                     DATA_TYPE.BOOLEAN);

    }

    private void addGroupedFunctionName(CATEGORY cat, String funcName) {
        // A category's set is created on first use; a TreeSet keeps its names sorted.
        Set<String> li = mGroupedFunctionNames.get(cat);
        if (li == null) {
            li = new TreeSet();
            mGroupedFunctionNames.put(cat, li);
        }
        li.add(funcName);
    }

    private void removeGroupedFunctionName(CATEGORY cat, String funcName) {
        Set<String> li = mGroupedFunctionNames.get(cat);
        // When the category has no set yet the fresh set is never stored, so the call changes
        // nothing.
        if (li == null) {
            li = new TreeSet();
        }
        li.remove(funcName);
    }

    public DATA_TYPE getFunctionResultType(String funcName) {
        // Keys are upper-case function names, so "sum" or an unknown name gives null.
        return mFunctionNameToResultType.get(funcName);
    }

    public DATA_TYPE getFunctorResultType(String functorName) {
        // Accepts upper-case function names or lower-case operator functor names, e.g. "SUM" or
        // "addition".
        return mFunctorNameToResultType.get(functorName);
    }

    /**
     * Get function result type map
     */
    public Map<String, DATA_TYPE> getFunctionResultTypeMap() {
        // Returns the live map, not a copy.
        return mFunctionNameToResultType;
    }

    /**
     * Get functor result type map
     */
    public Map<String, DATA_TYPE> getFunctorResultTypeMap() {
        return mFunctorNameToResultType;
    }

    /**
     * Tell if a function is an aggregation
     */
    public boolean isAggregation(String funcName) {
        CATEGORY cat = getFunctionCategory(funcName);
        // Unknown names have a null category and give false; running and moving types such as RSUM
        // are ANALYTIC, so they give false too.
        return cat == CATEGORY.AGGREGATION;
    }

    /**
     * Tell if a name is a registered function name
     */
    public boolean isFunctionName(String funcName) {
        return mFunctionNames.contains(funcName);
    }

    public CATEGORY getFunctionCategory(String funcName) {
        return mFuncName2Category.get(funcName);
    }

    public TYPE functorToTokenType(String functorName) {
        // For example "summation" gives SUM, "and" gives _AND_ and "AND" gives AND.
        return mFunctorNameToType.get(functorName);
    }

    public String tokenTypeToFunctorName(TYPE tokenType) {
        // For example SUM gives "summation" and AND gives "AND".
        return mTypeToFunctorName.get(tokenType);
    }

    /**
     * Get grouped function names
     */
    public Map<CATEGORY, Set<String>> getGroupedFunctionNames() {
        return mGroupedFunctionNames;
    }

    /**
     * Get available function names
     */
    public List<String> getAvailableFunctionNames() {
        // Names come out category by category in category-name order and sorted within each
        // category; the template functions are absent.
        List<String> funcList = new ArrayList<String>();
        for (Map.Entry<CATEGORY, Set<String>> ent :
             mGroupedFunctionNames.entrySet())
            funcList.addAll(ent.getValue());
        return funcList;
    }

    /** 
     * Get all operator symbols without duplication
     */
    public static List<String> getOperatorSymbols() {
        List<String> opSymbols = new ArrayList<String>();
        for (Map.Entry<OPERATOR, List<String>> ent :
             Token.OPERATERS_MAP.entrySet()) {
            opSymbols.addAll(ent.getValue());
        }
        // The LinkedHashSet drops duplicates while keeping first-seen order, so a symbol listed
        // under several operator kinds appears once.
        List<String> uniqueList = new ArrayList<String>(new LinkedHashSet<String>(opSymbols));
        return uniqueList;
    }

    /** 
     * Get operator symbols by type
     */
    public static List<String> getOperatorSymbols(OPERATOR operatorType) {
        return Token.OPERATERS_MAP.get(operatorType);
    }

    /**
     * Get operator description
     */
    public static String getDescription(String symbol) {
        return Token.OPERATERS_DESCR.get(symbol);
    }

    public String getOperatorName(String operatorSymbol) {
        // The symbol must be known to Token.SYMBOL2TYPE: a null type makes this TreeMap lookup
        // throw NullPointerException.
        TYPE tt = Token.SYMBOL2TYPE.get(operatorSymbol);
        return mTypeToFunctorName.get(tt);
    }

    public DATA_TYPE operatorSymbolToResultType(String operatorSymbol) {
        String opName = getOperatorName(operatorSymbol);
        // The name is lower-cased so operator "AND" matches the "and" entry; a symbol whose type
        // is PLUS gives "addition" and NUMBER.
        return mFunctorNameToResultType.get(opName.toLowerCase());
    }

    public static boolean isRunningAggregate(TYPE funcType) {
        // Covers the running R... types and the moving MAVG and MSUM; other analytic types such as
        // RANK give false.
        return funcType == TYPE.RSUM || funcType == TYPE.RCOUNT ||
               funcType == TYPE.RMAX || funcType == TYPE.RMIN ||
               funcType == TYPE.MAVG || funcType == TYPE.MSUM ;
    }
}
