/*
 * Registers the formula language's built-in functions by token type and category, works out each
 * one's result data type, and builds the anonymous subclasses that evaluate math, analytic,
 * aggregate, text, date, logical and information functions. The constructor settles locale and
 * time zone, builds one Gregorian calendar from them and then runs initialize, which fills the
 * template map, the name, type and category maps, the per-category name sets and both result-type
 * maps; the lookup methods only read these maps afterwards. Each factory method switches on the
 * token type and returns null for a type it has no case for. Every date function is built with the
 * library's single calendar, and their evaluate bodies set and read that calendar, so evaluations
 * through one library share its state. Static helpers expose operator symbols, precedence,
 * running-aggregate types and the null-marker test.
 */
package oracle.xdo.template.online.dms.formula.function;

import java.math.BigDecimal;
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

import oracle.xdo.common.util.FormatUtil;
import oracle.xdo.template.online.dms.formula.EvaluationContext;
import oracle.xdo.template.online.dms.formula.Expression;
import oracle.xdo.template.online.dms.formula.ExpressionContext;
import oracle.xdo.template.online.dms.formula.ExpressionContext.DATA_TYPE;
import oracle.xdo.template.online.dms.formula.FormulaException;
import oracle.xdo.template.online.dms.formula.Function;
import oracle.xdo.template.online.dms.formula.Function.CATEGORY;
import oracle.xdo.template.online.dms.formula.Token;
import oracle.xdo.template.online.dms.formula.Token.OPERATOR;
import oracle.xdo.template.online.dms.formula.Token.TYPE;
import oracle.xdo.template.online.dms.formula.util.EvaluationException;
import oracle.xdo.template.online.dms.formula.util.InvalidArgumentException;
import oracle.xdo.template.online.dms.formula.util.MessageUtil;

public class FunctionLibrary {
  /**
   * Token types the library treats as analytic; filled in initialize and consulted by isAnalytic,
   * which the result-type pass in initialize also uses.
   */
  private Set<TYPE> mAnalyticFunctions = new TreeSet<TYPE>();

  /**
   * Upper-case enum names of every registered function, kept sorted; isFunctionName tests
   * membership, so "sum" is not found while "SUM" is.
   */
  private Set<String> mFunctionNames = new TreeSet<String>();
  /**
   * Keys are the upper-case enum names; the HashMap's iteration order only decides the order in
   * which initialize visits entries, and the maps it fills are sorted regardless.
   */
  private Map<String, CATEGORY> mFuncName2Category = new HashMap<String, CATEGORY>(); // function name -> function category
  /**
   * registerFunction stores the lower-cased enum name here, and initialize later overwrites some
   * entries with words such as "summation", or with "AND" and "OR" in upper case.
   */
  private Map<TYPE, String> mTypeToFunctorName = new TreeMap<TYPE, String>(); // function token type -> function name
  /**
   * Case-sensitive TreeMap; it holds the lower-cased function names plus operator words, and later
   * puts in initialize can repoint an existing key, as "and" and "not" are.
   */
  private Map<String, TYPE> mFunctorNameToType = new TreeMap<String, TYPE>(); // function name -> function token type

  /**
   * Keyed by upper-case function name; filled for each registered function by the result-type pass
   * in initialize.
   */
  private Map<String, DATA_TYPE> mFunctionNameToResultType = new TreeMap<String, DATA_TYPE>(); // function name -> result data type
  /**
   * Built at the end of initialize as a copy of the function result types plus operator words; the
   * constructor runs initialize, so it is set before any lookup.
   */
  private Map<String, DATA_TYPE> mFunctorNameToResultType = null; // functor name -> result data type

  /**
   * Fallbacks used when the constructor receives a null locale or time zone.
   */
  private Locale mLocale = Locale.getDefault();
  private TimeZone mTimeZone = TimeZone.getDefault();

  /**
   * Built in the constructor from the settled locale and time zone and handed to every date
   * function the factory creates.
   */
  private Calendar mCalendar = null;
  /**
   * Formulas for the statistical functions, written with param1, param2 and param3 placeholders;
   * getTemplateMap returns this map itself.
   */
  private Map<String, String> mTemplateMap = new TreeMap<String, String>();  // template name -> template formula expression

  /**
   * Ordered by category name, not declaration order; each set is sorted, and the template-backed
   * statistical names are taken out again in initialize.
   */
  private Map<CATEGORY, Set<String>> mGroupedFunctionNames; // category-> grouped function names

  /**
   * Function types that may be written without an argument list; static, so shared by every
   * library instance.
   */
  static final Set<TYPE> sNoArgFunc = new HashSet<TYPE>();
  static {
    sNoArgFunc.add(TYPE.TRUE);
    sNoArgFunc.add(TYPE.FALSE);
    sNoArgFunc.add(TYPE.CURRENT_DATETIME);
    sNoArgFunc.add(TYPE.CURRENT_DATE);
  }
  /**
   * Text that T returns for any value isNullValue treats as null; static and not final, so one
   * assignment changes it for all instances.
   */
  static String NULL_DISPLAY = "";

  /**
   * Treats Java null and type-specific markers as null: NaN or Double.MIN_VALUE for Double,
   * MIN_VALUE for Long and Integer, and a Date whose time equals DATE_NULL's. Other types, Strings
   * included, are never null here, which is why ISBLANK checks for empty text separately. For
   * example isNullValue(0.0) is false and isNullValue(Long.MIN_VALUE) is true.
   */
  public static boolean isNullValue(Object value) {
    if (value == null) {
      return true;
    } else if (value instanceof Double) {
      Double dbl = (Double)value;
      // Double.MIN_VALUE is the smallest positive double, about 4.9e-324, not the most negative
      // one, so -Double.MAX_VALUE is an ordinary value.
      return dbl.isNaN() || dbl.doubleValue() == Double.MIN_VALUE;
    } else if (value instanceof Long) {
      return ((Long)value).longValue() == Long.MIN_VALUE;
    } else if (value instanceof Integer) {
      return ((Integer)value).intValue() == Integer.MIN_VALUE;
    } else if (value instanceof Date) {
      return ((Date)value).getTime() == ExpressionContext.DATE_NULL.getTime();
    } else {
      return false;
    }

  }
  /**
   * A null locale or time zone keeps the field defaults; the calendar is created only after both
   * are settled, so its zone and week rules match what getLocale and getTimeZone report.
   */
  public FunctionLibrary(Locale loc, TimeZone tz) {
    if (loc != null) {
      mLocale = loc;
    }
    if (tz != null) {
      mTimeZone = tz;
    }
    mCalendar =
        new GregorianCalendar(mTimeZone, mLocale);
    // initialize fills every lookup map; until it runs, isFunctionName, the category lookups and
    // the result-type lookups would find nothing.
    initialize();
  }

  public static boolean isNoArgumentFunction(TYPE functionTokenType) {
    return sNoArgFunc.contains(functionTokenType);
  }

  /**
   * Looks the symbol up as a token type and then as a precedence; a symbol missing from
   * SYMBOL2TYPE gets precedence 0.
   */
  public static int operatorSymbolToPrecedence(String operatorSymbol) {
    TYPE type = Token.SYMBOL2TYPE.get(operatorSymbol);
    return (type != null) ? Token.OP2PRECEDENCE.get(type) : 0;
  }

  public boolean isAnalytic(TYPE type) {
    return mAnalyticFunctions.contains(type);
  }

  /**
   * Returns the live map, so changes a caller makes are seen by this library.
   */
  public Map<String, String> getTemplateMap() {
    return mTemplateMap;
  }

  /**
   * Returns the calendar the date functions mutate; its time reflects whichever date evaluation
   * ran last.
   */
  public Calendar getCalendar() {
    return mCalendar;
  }

  public Locale getLocale() {
    return mLocale;
  }

  public TimeZone getTimeZone() {
    return mTimeZone;
  }

  /**
   * Factory method for creating math functions
   */
  public MathFunction
  createMathFunction(final TYPE funcType, final List<Expression> subExpressions,
                     final EvaluationContext ctx) throws InvalidArgumentException {

    // Simple functions override evaluate(double...) and read their operands from args in order,
    // while the three rounding functions override evaluate() and pass a BigDecimal rounding mode
    // to round. Types with no case, such as TRUNCATE and TRUNC, which initialize registers as
    // MATH, get null.
    MathFunction ret;
    switch (funcType) {
    case POWER: {
      ret = new MathFunction(funcType, subExpressions, ctx) {
        public double evaluate(double... args) {
          // args[0] is the base and args[1] the exponent, so POWER(2, 10) gives 1024.0.
          return Math.pow(args[0], args[1]);
        }
      };
      break;
    }
    case ROUND: {
      ret = new MathFunction(funcType, subExpressions, ctx) {
        public
        Object evaluate() throws FormulaException {
          // HALF_UP rounds ties away from zero at whatever digit round works to: 2.5 becomes 3 and
          // -2.5 becomes -3.
          return round(BigDecimal.ROUND_HALF_UP);
        }
      };
      break;
    }
    case ROUNDUP: {
      ret = new MathFunction(funcType, subExpressions, ctx) {
        public
        Object evaluate() throws FormulaException {
          // ROUND_UP moves away from zero at the working digit: 2.1 becomes 3 and -2.1 becomes -3.
          return round(BigDecimal.ROUND_UP);
        }
      };
      break;
    }
    case ROUNDDOWN: {
      ret = new MathFunction(funcType, subExpressions, ctx) {
        public
        Object evaluate() throws FormulaException {
          // ROUND_DOWN moves toward zero at the working digit: 2.9 becomes 2 and -2.9 becomes -2.
          return round(BigDecimal.ROUND_DOWN);
        }
      };
      break;
    }
    case LOG: {
      ret =
          new MathFunction(funcType, subExpressions, ctx) {

        @Override
        public double evaluate(double... args) {
          // Natural logarithm: LOG(1) is 0.0, LOG(0) is -Infinity and a negative argument gives
          // NaN, following Math.log.
          return Math.log(args[0]);
        }
      };
      break;
    }
    case LOG10: {
      ret =
          new MathFunction(funcType, subExpressions, ctx) {

        @Override
        public double evaluate(double... args) {
          // Base-10 logarithm: LOG10(1000) is 3.0.
          return Math.log10(args[0]);
        }
      };
      break;
    }
    case SQRT:
      ret =
          new MathFunction(funcType, subExpressions, ctx) {

        @Override
        public double evaluate(double... args) {
          // Math.sqrt gives NaN for a negative argument instead of throwing.
          return Math.sqrt(args[0]);
        }
      };
      break;
    case FLOOR:
      ret =
          new MathFunction(funcType, subExpressions, ctx) {

        @Override
        public double evaluate(double... args) {
          // Rounds toward negative infinity, so FLOOR(-2.5) is -3.0 while FLOOR(2.5) is 2.0.
          return Math.floor(args[0]);
        }
      };
      break;

    case MOD:
      ret =
          new MathFunction(funcType, subExpressions, ctx) {

        @Override
        public double evaluate(double... args) {
          // Floored modulo: the result takes the divisor's sign. For MOD(-7, 3), x = floor(-2.33)
          // = -3, giving -7 - 3*(-3) = 2. For MOD(7, 3), x = 2 and the result is 1. MOD(-6, 3) gives
          // 0.
          long x = (long)Math.floor(args[0] / args[1]);
          // With a zero divisor the quotient is infinite and the cast gives Long.MAX_VALUE, but 0
          // times that is 0.0, so MOD(5, 0) returns 5.0.
          return args[0] - args[1] * x;
        }
      };
      break;

    case ABS:
      ret =
          new MathFunction(funcType, subExpressions, ctx) {

        @Override
        public double evaluate(double... args) {
          // ABS(-3.5) gives 3.5.
          return Math.abs(args[0]);
        }
      };
      break;

    case CEILING:
      ret =
          new MathFunction(funcType, subExpressions, ctx) {

        @Override
        public double evaluate(double... args) {
          // Rounds toward positive infinity, so CEILING(-2.5) is -2.0 and CEILING(2.1) is 3.0.
          return Math.ceil(args[0]);
        }
      };
      break;

    case EXP:
      ret =
          new MathFunction(funcType, subExpressions, ctx) {

        @Override
        public double evaluate(double... args) {
          // EXP(0) gives 1.0 and EXP(1) gives e.
          return Math.exp(args[0]);
        }
      };
      break;


    default:
      // Types outside this switch yield null, which the caller receives as is.
      ret = null;
    }
    return ret;
  }


  /**
   * Factory method for creating analytic functions
   */
  public AnalyticFunction
  createAnalyticFunction(final TYPE funcType, final List<Expression> subExpressions,
                         final EvaluationContext ctx) throws InvalidArgumentException {


    // TOPN and BOTTOMN share evaluateTOPN and differ only in its flag, true for the top values and
    // false for the bottom, and both return mBaseDataGrid instead of a scalar. RANK and
    // PERCENT_RANK return their computed value when no base grid is attached and the grid
    // otherwise.
    AnalyticFunction ret;
    switch (funcType) {
    case TOPN: {
      ret = new AnalyticFunction(funcType, subExpressions, ctx) {
        public
        Object evaluate() throws FormulaException {
          evaluateTOPN(true);
          return mBaseDataGrid;
        }
      };
      break;
    }
    case BOTTOMN: {
      ret = new AnalyticFunction(funcType, subExpressions, ctx) {
        public
        Object evaluate() throws FormulaException {
          evaluateTOPN(false);
          return mBaseDataGrid;
        }
      };
      break;
    }
    case RANK: {
      ret = new AnalyticFunction(funcType, subExpressions, ctx) {
        public Object evaluate() throws FormulaException {
          Object value =  evaluateRANK();
          // Without a grid the rank itself is the result; with one, the grid is returned and this
          // value is dropped here.
          if (mBaseDataGrid == null) {
            return value;
          }
          return mBaseDataGrid;
        }
      };
      break;
    }
    case PERCENT_RANK: {
      ret = new AnalyticFunction(funcType, subExpressions, ctx) {
        public Object evaluate() throws FormulaException {
          Object value =  evaluatePERCENT_RANK();
          if (mBaseDataGrid == null) {
            return value;
          }
          return mBaseDataGrid;
        }
      };
      break;
    }

    default:
      ret = null;
    }
    return ret;
  }


  /**
   * Factory method for aggregation functions
   */
  public AggregateFunction
  createAggregateFunction(final TYPE funcType, final List<Expression> subExpressions,
                          final EvaluationContext ctx) throws InvalidArgumentException {
    // The running forms RSUM, RCOUNT, RMAX and RMIN and the moving forms MSUM and MAVG share the
    // class of their plain counterpart; isRunningAggregate is what tells them apart. Each class
    // resets its accumulators in initialize and folds one row value in per increment call.
    AggregateFunction ret;
    switch (funcType) {
    case RSUM:
    case MSUM:
    case SUM: {
      ret = new AggregateFunction(funcType, subExpressions, ctx) {
        @Override
        void initialize() {
          // The sum accumulates in mDoubleValue from 0.0, and bIgnoreNull marks null rows to be
          // skipped.
          mDoubleValue = 0.0;
          bInitDone = true;
          mCount = 0;
          bIgnoreNull = true;
        }

        @Override
        protected boolean preIncrement(Object value) {
          // Null values and the null markers (NaN and the MIN_VALUE sentinels) are skipped.
          if (!Double.isNaN(mDoubleValue) && !isNullValue(value)) {
            mCount ++;
            return true;
          }
          return false;
        }

        public void increment(Object value) {
          if (preIncrement(value)) {
            // A value that passes preIncrement is cast to Number, so a non-null String row fails
            // here with ClassCastException.
            mDoubleValue += ((Number)value).doubleValue();
          }
        }

        @Override
        public boolean isIntergral() {
          Expression argv = mArgExprs.get(0);
          return argv.isIntegral();
        }
      };
      break;
    }
    case RCOUNT:
    case COUNT: {
      ret = new AggregateFunction(funcType, subExpressions, ctx) {
        @Override
        void initialize() {
          mDoubleValue = 0.0;
          bInitDone = true;
          bIgnoreNull = true;
          mCount = 0;
        }

        public void increment(Object value) {
          // Only values accepted by preIncrement count, so nulls are skipped and mDoubleValue grows
          // by 1 for each counted value. mCount depends on what the base preIncrement does.
          if (preIncrement(value)) {
            // The count grows by 1.0 per accepted value, so COUNT over {5, null, 7} reaches 2.0 in
            // mDoubleValue.
            mDoubleValue += 1.0;
          }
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
        public DATA_TYPE getResultType() {
          // COUNT and RCOUNT report INTEGER however their argument is typed.
          return DATA_TYPE.INTEGER;
        }
      };
      break;
    }
    case COUNTD: {
      ret = new AggregateFunction(funcType, subExpressions, ctx) {
        // Distinct values are kept in a HashSet and compared by equals, so Integer 1 and Double
        // 1.0 count as two values while "a" and "a" count as one.
        Set mLOVs = new HashSet(); // list of values

        @Override
        void initialize() {
          mDoubleValue = 0.0;
          bInitDone = true;
          bIgnoreNull = true;
          mCount = 0;
          mLOVs.clear();
        }

        @Override
        protected boolean preIncrement(Object value) {
          // Null is skipped when nulls are ignored, so COUNTD over {null, "a", "a"}
          // gives 1.
          if (bIgnoreNull && value == null) {
            return false;
          }
          // mCount counts every accepted value, duplicates included, so {"a", "a", "b"} gives
          // getCount 3 but getValue 2; only Java null is skipped, so NaN markers enter the set.
          mLOVs.add(value);
          mCount ++;
          return true;
        }

        public void increment(Object value) {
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

        public Number getValue() {
          // The distinct count is the size of the set, not mCount or mDoubleValue.
          return mLOVs.size();
        }

        @Override
        public DATA_TYPE getResultType() {
          return DATA_TYPE.INTEGER;
        }
      };
      break;
    }
    case RMAX:
    case MAX: {
      ret = new AggregateFunction(funcType, subExpressions, ctx) {
        @Override
        protected void initialize() {
          mCount = 0;
          // MAX starts at negative infinity so the first accepted value replaces it; with no
          // accepted values getValue returns Double.NEGATIVE_INFINITY.
          mValue = Double.NEGATIVE_INFINITY;
          bIgnoreNull = true;
          bInitDone = true;
        }

        @Override
        public void increment(Object value) {
          // The base preIncrement decides whether the row is taken; the comparison is done on
          // doubles, so Integer, Long and Double rows can be mixed.
          if (super.preIncrement(value)) {
            double dblVal = ((Number)value).doubleValue();
            if (mValue.doubleValue() < dblVal) {
              // The boxed result is a Double even for Integer input: MAX(3, 7, 5) goes from
              // -Infinity to 3.0 to 7.0, leaves 5 aside and returns 7.0.
              mValue = dblVal;
            }
            mCount ++;
          }
        }

        @Override
        public boolean isIntergral() {
          Expression argv = mArgExprs.get(0);
          return argv.isIntegral();
        }

        public Number getValue() {
          return mValue;
        }

      };
      break;
    }
    case RMIN:
    case MIN: {
      ret = new AggregateFunction(funcType, subExpressions, ctx) {
        @Override
        protected void initialize() {
          mCount = 0;
          // MIN mirrors MAX from positive infinity: MIN(3, 7, 1) gives 1.0, and with no accepted
          // values getValue returns Double.POSITIVE_INFINITY.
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
            mCount ++;
          }
        }

        @Override
        public boolean isIntergral() {
          Expression argv = mArgExprs.get(0);
          return argv.isIntegral();
        }

        public Number getValue() {
          return mValue;
        }

      };
      break;
    }
    case MAVG:
    case AVG: {
      ret = new AggregateFunction(funcType, subExpressions, ctx) {
        protected void initialize() {
          // Runs the base _initialize reset and then sets bIgnoreNull, so null rows are excluded
          // from both the sum and the divisor.
          _initialize();
          bIgnoreNull = true;
        }

        public void increment(Object value) {
          if (preIncrement(value)) {
            // Only the sum is added here; the divisor mCount used by getValue is not incremented
            // by this class, so it relies on preIncrement to count accepted values.
            mDoubleValue += ((Number)value).doubleValue();
          }
        }

        public boolean isIntergral() {
          // A mean of integers can be fractional, AVG(1, 2) being 1.5, so AVG is never treated as
          // integral.
          return false;
        }

        public Number getValue() {
          // AVG(2, 4, 9) gives 15 / 3 = 5.0; with no accepted values the result is NaN instead of
          // dividing by zero.
          return (mCount == 0) ?  Double.NaN : (mDoubleValue / (double)mCount);
        }

      };
      break;
    }
    case FIRST: {
      ret = new AggregateFunction(funcType, subExpressions, ctx) {
        @Override
        public Object evaluate() throws FormulaException {
          // FIRST and LAST replace evaluate entirely and pass true or false to getFirstOrLast, so
          // no increment or accumulator state is involved.
          return getFirstOrLast(true); // first row
        }
      };
      break;
    }
    case LAST: {
      ret = new AggregateFunction(funcType, subExpressions, ctx) {
        @Override
        public Object evaluate() throws FormulaException {
          return getFirstOrLast(false); // last row
        }
      };
      break;
    }
    default:
      ret = null;
    }
    return ret;
  }


  /**
   * Factory method for creating text functions
   */
  public TextFunction createTextFunction(final TYPE funcType, final List<Expression> subExpressions, 
                                         final EvaluationContext ctx) throws InvalidArgumentException {
    // Each case returns an anonymous TextFunction whose evaluate reads its arguments with
    // getArgumentValue, most of them handing the work to an inherited helper. POSITION and LOCATE
    // build identical classes, and registered text names with no case here, such as INSERT,
    // SUBSTRING and REPT, get null.
    TextFunction ret;
    switch (funcType) {
    case POSITION: {
      ret = new TextFunction(funcType, subExpressions, ctx) {
        @Override
        public Object evaluate() throws FormulaException {
          return locate();
        }
      };
      break;
    }
    case LOCATE: {
      ret = new TextFunction(funcType, subExpressions, ctx) {
        public Object evaluate() throws FormulaException {
          return locate();
        }
      };
      break;
    }
    case LENGTH: {
      ret = new TextFunction(funcType, subExpressions, ctx) {
        @Override
        public Object evaluate() throws FormulaException {
          Object val = getArgumentValue(0);
          // Anything that is not a String, numbers included, gives 0, so LENGTH(123) and
          // LENGTH("") both return 0.
          if (val == null || !(val instanceof String)) {
            return 0;
          }
          return ((String)val).length();
        }
      };
      break;
    }
    case CHAR_LENGTH: {
      ret = new TextFunction(funcType, subExpressions, ctx) {
        @Override
        public Object evaluate() throws FormulaException {
          Object val = getArgumentValue(0);
          if (val == null || !(val instanceof String)) {
            return 0;
          }
          // Trims before counting, so CHAR_LENGTH("  ab ") is 2 where LENGTH gives 5.
          return ((String)val).trim().length();
        }
      };
      break;
    }
    case REPEAT: {
      ret = new TextFunction(funcType, subExpressions, ctx) {
        @Override
        public Object evaluate() throws FormulaException {
          Object val = getArgumentValue(0);
          Object val1 = getArgumentValue(1);
          String str = null;
          // The count must be an Integer exactly; a Long or Double count, a count of 0 or less, or
          // non-text input all give "". REPEAT("ab", 3) starts the buffer with "ab" and appends
          // twice, giving "ababab".
          if (val != null && (val instanceof String) && val1 != null &&
              val1 instanceof Integer) {
            int cnt = ((Integer)val1);
            if (cnt > 0) {
              str = (String)val;
              StringBuilder buffer = new StringBuilder((String)val);
              for (int i = 1; i < cnt; ++i) {
                buffer.append(str);
              }
              return buffer.toString();
            }
          }
          return "";
        }
      };
      break;
    }
    case CONCAT: {
      ret = new TextFunction(funcType, subExpressions, ctx) {
        @Override
        public Object evaluate() throws FormulaException {
          // Null arguments are skipped and others joined by toString, so CONCAT("a", 1, null)
          // gives "a1"; any exception raised while reading the arguments is swallowed and the
          // result is "".
          try {
            String val = "";
            for (int i = 0; i < mArgExprs.size(); i++) {
              Object val0 = getArgumentValue(i);
              if (val0 != null) {
                val = val + val0.toString();
              }
            }
            return val;
          } catch (Exception ex) {
            return "";
          }
        }
      };
      break;
    }
    case LEFT:
      ret = new TextFunction(funcType, subExpressions, ctx) {
        @Override
        public Object evaluate() throws FormulaException {
          // LEFT and RIGHT share leftOrRight, with true selecting the left end and false the right
          // end.
          return leftOrRight(true);
        }
      };
      break;
    case RIGHT:
      ret = new TextFunction(funcType, subExpressions, ctx) {
        public Object evaluate() throws FormulaException {
          return leftOrRight(false);
        }
      };
      break;
    case MID:
      ret = new TextFunction(funcType, subExpressions, ctx) {
        public Object evaluate() throws FormulaException {
          Object txtObj = getArgumentValue(0);
          Object startObj = getArgumentValue(1);
          // The length argument is read only when exactly three arguments are given; with two, the
          // text runs to its end.
          Object lenObj = (mArgExprs.size() == 3) ? getArgumentValue(2) : null;
          if (txtObj == null || !(txtObj instanceof String) ||
              startObj == null || !(startObj instanceof Number)) {
            throw new InvalidArgumentException("Illegal arguments for function " +
                                               mName);
          }
          String txt = (String)txtObj;
          int startIdx = ((Number)startObj).intValue();
          // Start is 1-based; a start past the text length gives "" without reading the length.
          if (startIdx > txt.length()) {
            return "";
          } else {
            int len = Integer.MAX_VALUE;
            if (lenObj != null && lenObj instanceof Number) {
              len = ((Number)lenObj).intValue();
            }
            // A start equal to or beyond the length is pinned to the length, so MID("abc", 3)
            // gives "c".
            startIdx = (startIdx >= txt.length()) ? (txt.length()) : startIdx;
            if (lenObj == null) {
              return txt.substring(startIdx - 1); // MID("This is a message", 6)
            }
            // The length is cut so the slice stops at the end of the text: MID("abc", 2, 10) gives
            // len 3 - 2 + 1 = 2 and substring(1, 3) = "bc". MID("This is a message", 6, 2) keeps
            // len 2 and returns "is".
            len = (startIdx + len <= txt.length()) ? len : txt.length() -
                startIdx + 1;
            return txt.substring(startIdx - 1, startIdx + len - 1);
          }
        }
      };
      break;
    case SUBSTR: {
      ret = new TextFunction(funcType, subExpressions, ctx) {
        public Object evaluate() throws FormulaException {
          Object txtObj = getArgumentValue(0);
          Object startObj = getArgumentValue(1);
          Object lenObj = (mArgExprs.size() == 3) ? getArgumentValue(2) : null;
          if (txtObj == null || !(txtObj instanceof String) ||
              startObj == null || !(startObj instanceof Number)) {
            throw new InvalidArgumentException("Illegal arguments for function " +
                                               mName);
          }
          String txt = (String)txtObj;
          int startIdx = ((Number)startObj).intValue();
          if (startIdx > txt.length()) {
            return "";
          } else {
            int len = Integer.MAX_VALUE;
            if (lenObj != null && lenObj instanceof Number) {
              len = ((Number)lenObj).intValue();
            }
            // Unlike MID, SUBSTR rejects a negative length with InvalidArgumentException.
            if (len < 0) {
              throw new InvalidArgumentException("Length parameter can not be negative for " +
                                                 mName);
            } else {

              // A start of 0 acts as 1, and a negative start counts back from the end:
              // SUBSTR("message", -3) gives 7 - 3 + 1 = 5 and returns substring(4) = "age".
              if (startIdx == 0) {
                startIdx = 1;
              } else if (startIdx < 0) {
                startIdx = txt.length() + startIdx + 1;
              } else {
                startIdx = (startIdx >= txt.length()) ? (txt.length()) : startIdx;
              }
              if (lenObj == null) {
                return txt.substring(startIdx - 1); // SUBSTR("This is a message", 6)
              }
              // Same end clamp as MID: SUBSTR("message", 2, 3) keeps len 3 and returns
              // substring(1, 4) = "ess".
              len = (startIdx + len <= txt.length()) ? len : txt.length() - startIdx + 1;
              return txt.substring(startIdx - 1, startIdx + len - 1);
            }
          }
        }
      };
      break;
    }
    case UPPER: {
      ret = new TextFunction(funcType, subExpressions, ctx) {
        public Object evaluate() throws FormulaException {
          // UPPER and LOWER share upperOrLower, with true selecting upper case.
          return upperOrLower(true);
        }
      };
      break;
    }
    case LOWER: {
      ret = new TextFunction(funcType, subExpressions, ctx) {
        public Object evaluate() throws FormulaException {
          return upperOrLower(false);
        }
      };
      break;
    }
    case CONTAINS: {
      ret = new TextFunction(funcType, subExpressions, ctx) {
        public Object evaluate() throws FormulaException {
          // The two flags choose the match kind for subStringContainment: CONTAINS passes (false,
          // true), BEGINS (true, true) and ENDS (true, false), while NOT_CONTAIN negates the
          // CONTAINS call.
          return subStringContainment(false, true);
        }
      };
      break;
    }
    case NOT_CONTAIN: {
      ret = new TextFunction(funcType, subExpressions, ctx) {
        public Object evaluate() throws FormulaException {
          return !subStringContainment(false, true);
        }
      };
      break;
    }
    case BEGINS: {
      ret = new TextFunction(funcType, subExpressions, ctx) {
        public Object evaluate() throws FormulaException {
          return subStringContainment(true, true);
        }
      };
      break;
    }
    case ENDS: {
      ret = new TextFunction(funcType, subExpressions, ctx) {
        public Object evaluate() throws FormulaException {
          return subStringContainment(true, false);
        }
      };
      break;
    }
    case RTRIM: {
      ret = new TextFunction(funcType, subExpressions, ctx) {
        @Override
        public Object evaluate() throws FormulaException {
          return rtrim();
        }
      };
      break;
    }
    case LTRIM: {
      ret = new TextFunction(funcType, subExpressions, ctx) {
        @Override
        public Object evaluate() throws FormulaException {
          return ltrim();
        }
      };
      break;
    }
    case TRIM: {
      ret = new TextFunction(funcType, subExpressions, ctx) {
        @Override
        public Object evaluate() throws FormulaException {
          // RTRIM, LTRIM and TRIM each delegate to the inherited helper of the same name.
          return trim();
        }
      };
      break;
    }
    case REPLACE: {
      ret = new TextFunction(funcType, subExpressions, ctx) {
        public Object evaluate() throws FormulaException {
          // [1] replace chars REPLACE("Here are some pencils", "pencils", "pens")
          // [2] replace chars by position
          final int argCnt = mArgExprs.size(); // 3 or 4
          String result = "";
          try {
            if (argCnt == 4) { // REPLACE("Here are some pencils", 15, 7, "pens")
              final String txt = (String)getArgumentValue(0);
              final int start = ((Number)getArgumentValue(1)).intValue();
              final int repLen = ((Number)getArgumentValue(2)).intValue();
              // A start or replacement length of zero or less gives "" instead of the original
              // text.
              if (start <= 0 || repLen <= 0) {
                result = "";
              } else {
                final String repTxt = (String)getArgumentValue(3);
                final int len = txt.length();

                // A start past the end appends the new text, so REPLACE("abc", 5, 1, "X") gives
                // "abcX".
                if (start > len) {
                  result = txt + repTxt;
                } else if (start + repLen > len) {
                  result = txt.substring(0, start - 1) + repTxt;
                } else {
                  // Inside the text the span is cut out and the new text put in its place:
                  // REPLACE("abcdef", 2, 3, "X") gives "a" + "X" + "ef" = "aXef".
                  result = txt.substring(0, start - 1) + repTxt + txt.substring(start - 1 + repLen);
                }

              }
            } else { // REPLACE("Here are some pencils", "pencils", "pens")
              final String txt0 = (String)getArgumentValue(0);
              final String oldChar = (String)getArgumentValue(1);
              final String newChar = (String)getArgumentValue(2);
              // String.replace substitutes every literal occurrence, so REPLACE("aXbXc", "X", "-")
              // gives "a-b-c".
              result = txt0.replace(oldChar, newChar);
            }
          } catch (Exception e) {
            // Any failure here, such as a wrong argument type or a null text, becomes an
            // EvaluationException built from the EVAL_ERROR message with the function name and
            // expression text.
            throw new EvaluationException(MessageUtil.format("EVAL_ERROR", getName(), mExpressionText));
          }
          return result;
        }
      };
      break;
    }
    case SUBSTITUTE: {
      ret = new TextFunction(funcType, subExpressions, ctx) {
        public Object evaluate() throws FormulaException {
          try { // SUBSTITUTE("abcabcabc", "b", "-", 3)
            String val0 = (String)getArgumentValue(0);

            if (val0 == null || val0.isEmpty()) {
              // Null or empty text comes back unchanged without reading the other arguments.
              return val0;
            }else {
              final String val1 = (String)getArgumentValue(1);
              final String val2 = (String)getArgumentValue(2);
              if (mArgExprs.size() == 3) {
                // The search text and the new text are taken literally in both forms, so ".", "$"
                // or "\" need no escaping.
                return val0.replace(val1, val2);
              } else {
                // With a fourth argument only the nth match is replaced; an occurrence of 1 or
                // less replaces the first, and one beyond the number of matches leaves the text
                // unchanged.
                final int occurrence = ((Number)getArgumentValue(3)).intValue();
                int cnt = 1;
                String tail = val0;
                int i;
                int idx = tail.indexOf(val1);
                while (idx >= 0 && cnt < occurrence) {
                  // idx is kept as an index into the whole text: the tail always starts one
                  // character after the previous match, and i + idx + 1 maps the tail position
                  // back. For SUBSTITUTE("abcabcabc", "b", "-", 3), idx moves 1, 4, 7, giving
                  // "abcabca-c".
                  tail = val0.substring(idx + 1);
                  i = tail.indexOf(val1);
                  idx = (i < 0) ? i : i + idx + 1;
                  cnt ++;
                  // When the previous match sits on the last character the tail is empty, and the
                  // text is returned unchanged.
                  if (tail.isEmpty()) {
                    return val0;
                  }
                }
                if (idx >= 0) {
                  val0 = val0.substring(0, idx) + val2 + val0.substring(idx + val1.length());
                }
              }
            }
            return val0;
          } catch (Exception ex) {
            // Cast failures and nulls in the search, replacement or occurrence arguments all end
            // up as an EvaluationException with the EVAL_ERROR message.
            throw new EvaluationException(MessageUtil.format("EVAL_ERROR", mName, mExpressionText));
          }
        }
      };
      break;
    }
    default:
      ret = null;
    }
    return ret;
  }


  /**
   * Factory method for creating date functions
   */
  public DateFunction createDateFunction(final TYPE funcType, final List<Expression> subExpressions, 
                                         final EvaluationContext ctx) throws InvalidArgumentException {
    // Every case builds a DateFunction with the library's calendar. Constructors and CURRENT_* set
    // the calendar and return its time, field getters go through getCalendarDateFieldValue, the
    // ADD functions pass a Calendar field to calendarAdd, and DAYS compares two dates.
    DateFunction ret;
    switch (funcType) {
    case DATE: {
      ret = new DateFunction(funcType, mCalendar, subExpressions, ctx) {
        @Override
        public Object evaluate() throws FormulaException {
          final int argCnt = mArgExprs.size();
          // The first three arguments are read before the argument count is examined.
          Object v1 = getArgumentValue(0);
          Object v2 = getArgumentValue(1);
          Object v3 = getArgumentValue(2);

          try {
            // Clearing first makes unset fields take their zero defaults, so DATE(2015, 12, 26) is
            // midnight in the calendar's time zone. As constructed the calendar is lenient, so
            // out-of-range parts roll over: DATE(2015, 13, 1) gives January 1, 2016.
            mCalendar.clear();
            if (argCnt == 3) {
              if (( v1 instanceof Number) && (v2 instanceof Number) && (v3 instanceof Number)) {
                // Calendar months are 0-based, so the user's month is reduced by 1. The calendar
                // is cleared first, so fields not set are 0. If any argument is not a number, an
                // evaluation error is thrown.
                mCalendar.set(((Number)v1).intValue(), ((Number)v2).intValue() - 1, ((Number)v3).intValue());
              } else {
                throw new EvaluationException(MessageUtil.format("EVAL_ERROR", mName, mExpressionText));
              }
            } else {
              // Five arguments add hour and minute, so DATE(2015, 12, 26, 18, 30) gives 18:30 that
              // day.
              if (argCnt == 5) {
                Object v4 = getArgumentValue(3);
                Object v5 = getArgumentValue(4);
                if (( v1 instanceof Number) && (v2 instanceof Number)
                    && (v3 instanceof Number) && (v4 instanceof Number) && (v5 instanceof Number)) {
                  mCalendar.set(((Number)v1).intValue(), ((Number)v2).intValue() - 1, ((Number)v3).intValue(),
                                ((Number)v4).intValue(), ((Number)v5).intValue());
                } else {
                  throw new EvaluationException(MessageUtil.format("EVAL_ERROR", mName, mExpressionText));
                }
              } else {
                if (argCnt == 4) { // DATE(2015,12,26,18)
                  Object v4 = getArgumentValue(3);
                  if (( v1 instanceof Number) && (v2 instanceof Number)
                      && (v3 instanceof Number) && (v4 instanceof Number)) {
                    // Four arguments set the hour and fix the minute at 0.
                    mCalendar.set(((Number)v1).intValue(), ((Number)v2).intValue() - 1, ((Number)v3).intValue(),
                                  ((Number)v4).intValue(), 0);
                  } else {
                    throw new EvaluationException(MessageUtil.format("EVAL_ERROR", mName, mExpressionText));
                  }
                } else {
                  // Any other argument count is an evaluation error.
                  throw new EvaluationException(MessageUtil.format("EVAL_ERROR", mName, mExpressionText));
                }
              }
            }
          } catch (Exception ex) {
            // Every failure in the block, including the EvaluationExceptions thrown inside it, is
            // rethrown as a new EvaluationException with the same message.
            throw new EvaluationException(MessageUtil.format("EVAL_ERROR", mName, mExpressionText));
          }
          return mCalendar.getTime();
        }
      };
      break;
    }
    case DATEVALUE: { // DATEVALUE("2015-12-26T08:30:00-08:00")
      ret = new DateFunction(funcType, mCalendar, subExpressions, ctx) {
        @Override
        public Object evaluate() throws FormulaException {
          Object v = getArgumentValue(0);
          if (v instanceof String) {

            // The text is parsed as an XML Schema dateTime, so an offset such as -08:00 decides
            // the instant; malformed text raises IllegalArgumentException, which is wrapped with
            // its cause, and non-text input is an error too.
            String lexicalXSDDateTime = (String)v;
            try {
              Calendar cal = DatatypeConverter.parseDateTime(lexicalXSDDateTime);
              return cal.getTime();
            } catch (IllegalArgumentException ex) {
              throw new EvaluationException(MessageUtil.format("EVAL_ERROR", mName, mExpressionText), ex);
            }
          } else {
            throw new EvaluationException(MessageUtil.format("EVAL_ERROR", mName, mExpressionText));
          }
        }
      };
      break;
    }

    case CURRENT_DATETIME: {
      ret = new DateFunction(funcType, mCalendar, subExpressions, ctx) {
        @Override
        public Object evaluate() throws FormulaException {
          // Moves the shared calendar to the current instant and returns it with its time of day
          // intact.
          mCalendar.setTime(new Date());
          return mCalendar.getTime();
        }
      };
      break;
    }
    case CURRENT_DATE: {
      ret = new DateFunction(funcType, mCalendar, subExpressions, ctx) {
        @Override
        public Object evaluate() throws FormulaException {
          mCalendar.setTime(new Date());
          // Hours, minutes, seconds and milliseconds are cleared to give the start of today.
          mCalendar.set(Calendar.HOUR_OF_DAY, 0);
          mCalendar.set(Calendar.MINUTE, 0);
          mCalendar.set(Calendar.SECOND, 0);
          mCalendar.set(Calendar.MILLISECOND, 0);
          return mCalendar.getTime();
        }
      };
      break;
    }
    case HOUR: {
      ret = new DateFunction(funcType, mCalendar, subExpressions, ctx) {
        @Override
        public Object evaluate() throws FormulaException {
          // HOUR_OF_DAY runs 0 to 23, so 6 PM gives 18.
          return getCalendarDateFieldValue(Calendar.HOUR_OF_DAY);
        }
      };
      break;
    }
    case MINUTE: {
      ret = new DateFunction(funcType, mCalendar, subExpressions, ctx) {
        @Override
        public Object evaluate() throws FormulaException {
          return getCalendarDateFieldValue(Calendar.MINUTE);
        }
      };
      break;
    }
    case DAYOFMONTH: {
      ret = new DateFunction(funcType, mCalendar, subExpressions, ctx) {
        @Override
        public Object evaluate() throws FormulaException {
          return getCalendarDateFieldValue(Calendar.DAY_OF_MONTH);
        }
      };
      break;
    }
    case DAYOFWEEK: {
      ret = new DateFunction(funcType, mCalendar, subExpressions, ctx) {
        @Override
        public Object evaluate() throws FormulaException {
          // Calendar numbers the weekdays from Sunday as 1 to Saturday as 7.
          return getCalendarDateFieldValue(Calendar.DAY_OF_WEEK);
        }
      };
      break;
    }
    case DAYOFYEAR: {
      ret = new DateFunction(funcType, mCalendar, subExpressions, ctx) {
        @Override
        public Object evaluate() throws FormulaException {
          return getCalendarDateFieldValue(Calendar.DAY_OF_YEAR);
        }
      };
      break;
    }
    case DAYNAME: {
      ret = new DateFunction(funcType, mCalendar, subExpressions, ctx) {
        @Override
        public Object evaluate() throws FormulaException {
          // DAY_OF_WEEK is 1-based, so the index into sDayNames runs from 1 for Sunday to 7 for
          // Saturday.
          return sDayNames[getCalendarDateFieldValue(Calendar.DAY_OF_WEEK)];
        }
      };
      break;
    }
    case DAYNAME_SHORT: {
      ret = new DateFunction(funcType, mCalendar, subExpressions, ctx) {
        @Override
        public Object evaluate() throws FormulaException {
          return sShortDayNames[getCalendarDateFieldValue(Calendar.DAY_OF_WEEK)];
        }
      };
      break;
    }
    case MONTHNAME: {
      ret = new DateFunction(funcType, mCalendar, subExpressions, ctx) {
        @Override
        public Object evaluate() throws FormulaException {
          // MONTH is 0-based, so January indexes slot 0 of sMonthNames.
          return sMonthNames[getCalendarDateFieldValue(Calendar.MONTH)];
        }
      };
      break;
    }
    case MONTHNAME_SHORT: {
      ret = new DateFunction(funcType, mCalendar, subExpressions, ctx) {
        @Override
        public Object evaluate() throws FormulaException {
          return sShortMonthNames[getCalendarDateFieldValue(Calendar.MONTH)];
        }
      };
      break;
    }
    case WEEK_OF_YEAR: {
      ret = new DateFunction(funcType, mCalendar, subExpressions, ctx) {
        @Override
        public Object evaluate() throws FormulaException {
          // Week numbering follows the calendar's locale rules for the first day of the week and
          // the minimal days in the first week.
          return getCalendarDateFieldValue(Calendar.WEEK_OF_YEAR);
        }
      };
      break;
    }
    case MONTH: {
      ret = new DateFunction(funcType, mCalendar, subExpressions, ctx) {
        @Override
        public Object evaluate() throws FormulaException {
          // Adds 1 to the 0-based MONTH field, so a March date gives 3.
          return getCalendarDateFieldValue(Calendar.MONTH) + 1;
        }
      };
      break;
    }
    case YEAR: {
      ret = new DateFunction(funcType, mCalendar, subExpressions, ctx) {
        @Override
        public Object evaluate() throws FormulaException {
          return getCalendarDateFieldValue(Calendar.YEAR);
        }
      };
      break;
    }
    case DATEADD: {
      ret = new DateFunction(funcType, mCalendar, subExpressions, ctx) {
        @Override
        public Object evaluate() throws FormulaException {
          // The field passed to calendarAdd picks the unit: days here, and years, months, weeks,
          // hours and minutes in the cases below.
          return calendarAdd(Calendar.DAY_OF_MONTH);
        }
      };
      break;
    }
    case YEARADD: {
      ret = new DateFunction(funcType, mCalendar, subExpressions, ctx) {
        @Override
        public Object evaluate() throws FormulaException {
          return calendarAdd(Calendar.YEAR);
        }
      };
      break;
    }
    case MONTHADD: {
      ret = new DateFunction(funcType, mCalendar, subExpressions, ctx) {
        @Override
        public Object evaluate() throws FormulaException {
          return calendarAdd(Calendar.MONTH);
        }
      };
      break;
    }
    case WEEKADD: {
      ret = new DateFunction(funcType, mCalendar, subExpressions, ctx) {
        @Override
        public Object evaluate() throws FormulaException {
          return calendarAdd(Calendar.WEEK_OF_YEAR);
        }
      };
      break;
    }
    case HOURADD: {
      ret = new DateFunction(funcType, mCalendar, subExpressions, ctx) {
        @Override
        public Object evaluate() throws FormulaException {
          return calendarAdd(Calendar.HOUR_OF_DAY);
        }
      };
      break;
    }
    case MINUTEADD: {
      ret = new DateFunction(funcType, mCalendar, subExpressions, ctx) {
        @Override
        public Object evaluate() throws FormulaException {
          return calendarAdd(Calendar.MINUTE);
        }
      };
      break;
    }
    case DAYS: {
      ret = new DateFunction(funcType, mCalendar, subExpressions, ctx) {
        @Override
        public DATA_TYPE getResultType() {
          // The day difference is typed INTEGER, overriding whatever DateFunction.returnType
          // reports for DAYS.
          return DATA_TYPE.INTEGER;
        }

        @Override
        public Object evaluate() throws FormulaException {
          Object d1 = getArgumentValue(0);
          Object d2 = getArgumentValue(1);
          // Both arguments must be Dates; anything else, null included, raises
          // InvalidArgumentException.
          if (!(d1 instanceof Date) || !(d2 instanceof Date)) {
            throw new InvalidArgumentException("Illegal arguments for function " +
                                               mName);
          }
          // DAYS(DATE(2013, 1, 1), DATE(2016, 9, 9))
          mCalendar.setTime((Date)d1);
          // The clone keeps the calendar's zone and locale settings for the second date, while the
          // library calendar stays on d1.
          Calendar cal = (Calendar)mCalendar.clone();
          cal.setTime((Date)d2);
          // Dates on the same calendar day return 0 before any millisecond arithmetic.
          if (mCalendar.get(Calendar.YEAR) == cal.get(Calendar.YEAR) &&
              mCalendar.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR)) {
            return 0;
          }
          // The gap is taken in local wall-clock time, so a 23- or 25-hour day across a
          // daylight-saving change still counts as one day.
          long ld1 = mCalendar.getTime().getTime() +
            mCalendar.get(Calendar.ZONE_OFFSET) + mCalendar.get(Calendar.DST_OFFSET);
          long ld2 = cal.getTime().getTime() +
            cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);

          // whole local days (milliseconds per day), so times hours apart across midnight count as 1
          final int diff = (int)(Math.floorDiv(ld1, 86400000L) - Math.floorDiv(ld2, 86400000L));
          // The result is d1 minus d2, so DAYS(DATE(2013, 1, 1), DATE(2016, 9, 9)) gives -(1095 +
          // 252) = -1347; floorDiv keeps dates before 1970 on the correct day, as a local time of
          // -1 ms falls on day -1 and not day 0.
          return diff;
        }
      };
      break;
    }
    default:
      ret = null;
    }
    return ret;
  }


  /**
   * Factory method for creating logical functions
   */
  public LogicalFunction
  createLogicalFunction(final TYPE funcType, final List<Expression> subExpressions,
                        final EvaluationContext ctx) throws InvalidArgumentException {
    // Every case returns an anonymous LogicalFunction whose evaluate reads arguments through
    // getArgumentValue, and most read only as many as they need. Types with no case, such as IN
    // and NOT_IN, which initialize registers as LOGICAL, get null.
    LogicalFunction ret;
    switch (funcType) {
    case TRUE: { // TRUE or TRUE()
      ret = new LogicalFunction(funcType, subExpressions, ctx) {
        @Override
        public Object evaluate() throws FormulaException {
          return Boolean.TRUE;
        }
      };
      break;
    }
    case FALSE: { // FALSE or FALSE()
      ret = new LogicalFunction(funcType, subExpressions, ctx) {
        public Object evaluate() throws FormulaException {
          return Boolean.FALSE;
        }
      };
      break;
    }
    case AND:
      ret =
          new LogicalFunction(funcType, subExpressions, ctx) {
        @Override
        public Object evaluate() throws FormulaException {
          // Non-Boolean arguments are passed over, so AND() and AND(TRUE, 5) give TRUE; the loop
          // stops at the first FALSE, and arguments after it are never evaluated.
          for (int i = 0; i < mArgExprs.size(); i++) {
            Object v = getArgumentValue(i);
            if (v instanceof Boolean) {
              if (!(Boolean)v) {
                return Boolean.FALSE;
              }
            }
          }
          return Boolean.TRUE;
        }
      };
      break;
    case OR:
      ret =
          new LogicalFunction(funcType, subExpressions, ctx) {
        public Object evaluate() throws FormulaException {
          // Only a Boolean TRUE counts, so OR(1) gives FALSE; the first TRUE ends the loop and
          // later arguments are not evaluated.
          for (int i = 0; i < mArgExprs.size(); i++) {
            Object v = getArgumentValue(i);
            if (v instanceof Boolean) {
              if ((Boolean)v) {
                return Boolean.TRUE;
              }
            }
          }
          return Boolean.FALSE;
        }
      };
      break;
    case NOT:
      ret =
          new LogicalFunction(funcType, subExpressions, ctx) {
        @Override
        public Object evaluate() throws FormulaException {
          // A non-Boolean argument, null included, gives FALSE instead of an error.
          Object v = getArgumentValue(0);
          if (v instanceof Boolean) {
            return !((Boolean)v).booleanValue();
          }
          return Boolean.FALSE;
        }
      };
      break;
    case CASE:
      ret =
          new LogicalFunction(funcType, subExpressions, ctx) {
        public Object evaluate() throws FormulaException {
          // CASE(expr, value1, return1, [ value2, return2, value3, return3, ..., ] returnn)
          Object exprValue = getArgumentValue(0);
          // Odd positions hold match values and the next position the result, and the last
          // argument is the default, which the loop never reaches. CASE(x, 1, "a", 2, "b", "z")
          // compares x with 1 and then 2 using compatibleValues and otherwise returns "z".
          int numArgs = mArgExprs.size();

          for (int i = 1; i < numArgs - 1; i ++) {
            if (i % 2 != 0) {
              Object aValue = getArgumentValue(i);

              if (compatibleValues(exprValue, aValue)) {
                return getArgumentValue(i + 1);
              }
            }
          }
          return getArgumentValue(numArgs - 1);
        }
      };
      break;
    case IF:
      ret =
          new LogicalFunction(funcType, subExpressions, ctx) {
        @Override
        public Object evaluate() throws FormulaException {
          Object logicalValue = getArgumentValue(0);
          // The condition must be a Boolean or InvalidArgumentException is raised; only the chosen
          // branch is evaluated.
          if (!(logicalValue instanceof Boolean)) {
            throw new InvalidArgumentException("Illegal arguments for function " +
                                               mName);
          }
          return ((Boolean)logicalValue).booleanValue() ?
              getArgumentValue(1) : getArgumentValue(2);
        }
      };
      break;
    case IFBLANK:
      ret =
          new LogicalFunction(funcType, subExpressions, ctx) {
        public Object evaluate() throws FormulaException {
          Object v = getArgumentValue(0);
          // Only Java null and empty text count as blank here, so a NaN marker is returned as is,
          // whereas ISBLANK would call it blank.
          if (v == null || (v instanceof String && ((String)v).isEmpty())) {
            return getArgumentValue(1);
          }
          return v;
        }
      };
      break;
    default:
      ret = null;
    }
    return ret;
  }


  /**
   * Factory method for creating information functions
   */
  public InformationFunction
  createInformationFunction(final TYPE funcType, final List<Expression> subExpressions,
                            final EvaluationContext ctx) throws InvalidArgumentException {
    InformationFunction ret;
    switch (funcType) {
    case ISBLANK:
      ret =
          new InformationFunction(funcType, subExpressions, ctx) {
        @Override
        public Object evaluate() throws FormulaException {
          // Text is blank only when empty, so "  " is not blank; other values go through
          // isNullValue, which makes null, NaN and the MIN_VALUE markers blank.
          Object v = getArgumentValue(0);
          if (v instanceof String) {
            return ((String)v).isEmpty();
          } else {
            return isNullValue(v);
          }
        }
      };
      break;
    case NOT_BLANK:
      ret =
          new InformationFunction(funcType, subExpressions, ctx) {
        public Object evaluate() throws FormulaException {
          Object v = getArgumentValue(0);
          if (v instanceof String) {
            return !((String)v).isEmpty();
          } else {
            return !isNullValue(v);
          }
        }
      };
      break;
    case ISTEXT:
      ret =
          new InformationFunction(funcType, subExpressions, ctx) {
        @Override
        public Object evaluate() throws FormulaException {
          Object v = getArgumentValue(0);
          return v instanceof String;
        }
      };
      break;
    case ISNUMBER:
      ret =
          new InformationFunction(funcType, subExpressions, ctx) {
        public Object evaluate() throws FormulaException {
          Object v = getArgumentValue(0);
          // Any Number counts, NaN markers included; null gives false.
          return (v instanceof Number);
        }
      };
      break;
    case ISLOGICAL:
      ret =
          new InformationFunction(funcType, subExpressions, ctx) {
        public Object evaluate() throws FormulaException {
          Object v = getArgumentValue(0);
          return v instanceof Boolean;
        }
      };
      break;
    case ISDATE:
      ret =
          new InformationFunction(funcType, subExpressions, ctx) {
        @Override
        public Object evaluate() throws FormulaException {
          Object v = getArgumentValue(0);
          return v instanceof Date;
        }
      };
      break;
    case N:
      ret =
          new InformationFunction(funcType, subExpressions, ctx) {
        @Override
        public Object evaluate() throws FormulaException {
          Object v = getArgumentValue(0);
          // Numbers pass through, Dates become epoch milliseconds as a Long, and text is parsed
          // with Double.valueOf, so N("12.5") gives 12.5 and non-numeric text throws
          // NumberFormatException. Booleans become 1 or 0, and anything else, null included, is
          // returned unchanged.
          if (v != null) {
            if (v instanceof Number) {
              return v;
            } else if (v instanceof Date) {
              return ((Date)v).getTime();
            } else if (v instanceof String) {
              return Double.valueOf((String)v);
            } else if (v instanceof Boolean) {
              return (((Boolean)v).booleanValue()) ? (1) : (0);
            }
          }
          return v;
        }
      };
      break;
    case T:
      ret =
          new InformationFunction(funcType, subExpressions, ctx) {
        @Override
        public Object evaluate() throws FormulaException {
          Object v = getArgumentValue(0);
          // Values isNullValue treats as null, Java null included, give NULL_DISPLAY; Dates are
          // formatted with FormatUtil.dateToXSDString and other values through toString, so T(5)
          // gives "5" and T(TRUE) gives "true".
          if (isNullValue(v)) {
            return NULL_DISPLAY;
          } else if (v instanceof Double) {
            // The double prints as its shortest decimal form in plain notation, so 0.1 gives
            // "0.1" and 3.0 gives "3", without E-notation.
            v = BigDecimal.valueOf(((Double)v).doubleValue()).stripTrailingZeros().toPlainString();
          } else if (v instanceof Date) {
            return FormatUtil.dateToXSDString((Date)v);
          }
          return v.toString();
        }
      };
      break;
    default:
      ret = null;
    }
    return ret;
  }


  /**
   * Stores the upper-case enum name in the name set and category map and the lower-cased name in
   * both type maps, so TYPE.DAYNAME_SHORT gives "DAYNAME_SHORT" and "dayname_short".
   */
  private void registerFunction(TYPE type, CATEGORY cat) {
    String funcName = type.name();
    mFunctionNames.add(funcName);
    mFuncName2Category.put(funcName, cat);
    mTypeToFunctorName.put(type, funcName.toLowerCase());
    mFunctorNameToType.put(funcName.toLowerCase(), type);
    if (cat == CATEGORY.STATISTICAL || cat == CATEGORY.MATH) {
    }
  }


  /**
   * The order of steps matters: registration and the analytic set must be filled before the
   * result-type pass, which looks up types by lower-cased name and calls isAnalytic, and the
   * functor result map is copied from the function result map only once that pass is done.
   */
  private void initialize() {

    // STDEVP divides the squared deviations by the count and STDEVS by the count minus 1, both as
    // formulas over the other built-ins.
    mTemplateMap.put("STDEVP", "SQRT(SUM((param1 - AVG(param1))^2)/COUNT(param1))");
    mTemplateMap.put("STDEVS", "SQRT(SUM((param1 - AVG(param1))^2)/(COUNT(param1) - 1))");
    mTemplateMap.put("SUMIF", "SUM(IF(param1, param2, param3))");
    mTemplateMap.put("COUNTIF", "COUNT(IF(param1, param2, param3))");


    // TRUNCATE and TRUNC are registered here but have no case in createMathFunction.
    registerFunction(TYPE.ABS, CATEGORY.MATH);
    registerFunction(TYPE.CEILING, CATEGORY.MATH);
    registerFunction(TYPE.FLOOR, CATEGORY.MATH);
    registerFunction(TYPE.ROUND, CATEGORY.MATH);
    registerFunction(TYPE.ROUNDUP, CATEGORY.MATH);
    registerFunction(TYPE.ROUNDDOWN, CATEGORY.MATH);
    registerFunction(TYPE.TRUNCATE, CATEGORY.MATH);
    registerFunction(TYPE.TRUNC, CATEGORY.MATH);
    registerFunction(TYPE.LOG, CATEGORY.MATH);
    registerFunction(TYPE.LOG10, CATEGORY.MATH);
    registerFunction(TYPE.MOD, CATEGORY.MATH);
    registerFunction(TYPE.SQRT, CATEGORY.MATH);
    registerFunction(TYPE.EXP, CATEGORY.MATH);
    registerFunction(TYPE.POWER, CATEGORY.MATH);

    registerFunction(TYPE.SUM, CATEGORY.AGGREGATION);
    registerFunction(TYPE.COUNT, CATEGORY.AGGREGATION);
    registerFunction(TYPE.COUNTD, CATEGORY.AGGREGATION);
    registerFunction(TYPE.MAX, CATEGORY.AGGREGATION);
    registerFunction(TYPE.MIN, CATEGORY.AGGREGATION);
    registerFunction(TYPE.AVG, CATEGORY.AGGREGATION);
    registerFunction(TYPE.FIRST, CATEGORY.AGGREGATION);
    registerFunction(TYPE.LAST, CATEGORY.AGGREGATION);

    registerFunction(TYPE.TOPN, CATEGORY.ANALYTIC);
    registerFunction(TYPE.BOTTOMN, CATEGORY.ANALYTIC);
    registerFunction(TYPE.RSUM, CATEGORY.ANALYTIC);
    registerFunction(TYPE.RCOUNT, CATEGORY.ANALYTIC);
    registerFunction(TYPE.RMAX, CATEGORY.ANALYTIC);
    registerFunction(TYPE.RMIN, CATEGORY.ANALYTIC);
    registerFunction(TYPE.MSUM, CATEGORY.ANALYTIC);
    registerFunction(TYPE.MAVG, CATEGORY.ANALYTIC);
    registerFunction(TYPE.RANK, CATEGORY.ANALYTIC);
    registerFunction(TYPE.PERCENT_RANK, CATEGORY.ANALYTIC);
    // This set repeats the ANALYTIC registrations above; isAnalytic reads only this set, so a new
    // analytic function has to be added in both places.
    mAnalyticFunctions.add(TYPE.TOPN);
    mAnalyticFunctions.add(TYPE.BOTTOMN);
    mAnalyticFunctions.add(TYPE.RSUM);
    mAnalyticFunctions.add(TYPE.RCOUNT);
    mAnalyticFunctions.add(TYPE.RMAX);
    mAnalyticFunctions.add(TYPE.RMIN);
    mAnalyticFunctions.add(TYPE.MSUM);
    mAnalyticFunctions.add(TYPE.MAVG);
    mAnalyticFunctions.add(TYPE.RANK);
    mAnalyticFunctions.add(TYPE.PERCENT_RANK);

    registerFunction(TYPE.STDEVP, CATEGORY.STATISTICAL);
    registerFunction(TYPE.STDEVS, CATEGORY.STATISTICAL);
    registerFunction(TYPE.SUMIF, CATEGORY.STATISTICAL);
    registerFunction(TYPE.COUNTIF, CATEGORY.STATISTICAL);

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
    registerFunction(TYPE.SUBSTITUTE, CATEGORY.TEXT); // SUBSTITUTE("abcabcabc", "b", "-", 3)


    registerFunction(TYPE.BEGINS, CATEGORY.TEXT);
    registerFunction(TYPE.ENDS, CATEGORY.TEXT);
    registerFunction(TYPE.SUBSTR, CATEGORY.TEXT);
    registerFunction(TYPE.SUBSTRING, CATEGORY.TEXT);
    registerFunction(TYPE.REPEAT, CATEGORY.TEXT); // REPEAT("NA", 2) returns "NANA"
    registerFunction(TYPE.REPT, CATEGORY.TEXT);

    registerFunction(TYPE.DATE, CATEGORY.DATE);
    registerFunction(TYPE.DATEVALUE, CATEGORY.DATE);

    registerFunction(TYPE.CURRENT_DATETIME, CATEGORY.DATE);
    registerFunction(TYPE.CURRENT_DATE, CATEGORY.DATE);

    registerFunction(TYPE.HOUR, CATEGORY.DATE);
    registerFunction(TYPE.MINUTE, CATEGORY.DATE);
    registerFunction(TYPE.DAYOFWEEK, CATEGORY.DATE);
    registerFunction(TYPE.DAYOFMONTH, CATEGORY.DATE);
    registerFunction(TYPE.DAYOFYEAR, CATEGORY.DATE);
    registerFunction(TYPE.WEEK_OF_YEAR, CATEGORY.DATE);
    registerFunction(TYPE.MONTH, CATEGORY.DATE);
    registerFunction(TYPE.YEAR, CATEGORY.DATE);

    registerFunction(TYPE.DATEADD, CATEGORY.DATE);
    registerFunction(TYPE.YEARADD, CATEGORY.DATE);
    registerFunction(TYPE.MONTHADD, CATEGORY.DATE);
    registerFunction(TYPE.WEEKADD, CATEGORY.DATE);
    registerFunction(TYPE.HOURADD, CATEGORY.DATE);
    registerFunction(TYPE.MINUTEADD, CATEGORY.DATE);

    registerFunction(TYPE.DAYS, CATEGORY.DATE);
    registerFunction(TYPE.DAYNAME, CATEGORY.DATE);
    registerFunction(TYPE.MONTHNAME, CATEGORY.DATE);
    registerFunction(TYPE.DAYNAME_SHORT, CATEGORY.DATE);
    registerFunction(TYPE.MONTHNAME_SHORT, CATEGORY.DATE);

    registerFunction(TYPE.AND, CATEGORY.LOGICAL);
    registerFunction(TYPE.OR, CATEGORY.LOGICAL);
    registerFunction(TYPE.NOT, CATEGORY.LOGICAL);
    registerFunction(TYPE.IF, CATEGORY.LOGICAL);
    registerFunction(TYPE.CASE, CATEGORY.LOGICAL);
    registerFunction(TYPE.TRUE, CATEGORY.LOGICAL);
    registerFunction(TYPE.FALSE, CATEGORY.LOGICAL);
    registerFunction(TYPE.IFBLANK, CATEGORY.LOGICAL); // IFBLANK(expr, default)
    registerFunction(TYPE.IN, CATEGORY.LOGICAL);
    registerFunction(TYPE.NOT_IN, CATEGORY.LOGICAL);

    registerFunction(TYPE.ISBLANK, CATEGORY.INFORMATION);
    registerFunction(TYPE.NOT_BLANK, CATEGORY.INFORMATION);
    registerFunction(TYPE.ISNUMBER, CATEGORY.INFORMATION);
    registerFunction(TYPE.ISTEXT, CATEGORY.INFORMATION);
    registerFunction(TYPE.ISLOGICAL, CATEGORY.INFORMATION);
    registerFunction(TYPE.ISDATE, CATEGORY.INFORMATION);
    registerFunction(TYPE.N, CATEGORY.INFORMATION);
    registerFunction(TYPE.T, CATEGORY.INFORMATION);

    // These puts replace the lower-case names registerFunction stored, so SUM maps to "summation",
    // while the reverse map keeps "sum" as well and both words resolve to TYPE.SUM.
    mTypeToFunctorName.put(TYPE.SUM, "summation");
    mTypeToFunctorName.put(TYPE.AVG, "average");
    mTypeToFunctorName.put(TYPE.COUNTD, "count-distinct");
    mTypeToFunctorName.put(TYPE.MIN, "minimum");
    mTypeToFunctorName.put(TYPE.MAX, "maximum");
    mFunctorNameToType.put("summation", TYPE.SUM);
    mFunctorNameToType.put("average", TYPE.AVG);
    mFunctorNameToType.put("count-distinct", TYPE.COUNTD);
    mFunctorNameToType.put("minimum", TYPE.MIN);
    mFunctorNameToType.put("maximum", TYPE.MAX);

    // _NOT_ takes over "not", which registerFunction had pointed at TYPE.NOT, so the lower-case
    // word now resolves to the operator token, while TYPE.NOT still maps to "not".
    mTypeToFunctorName.put(TYPE._NOT_, "not");
    mFunctorNameToType.put("not", TYPE._NOT_);

    // Arithmetic operator tokens get functor words only; they are never registered, so
    // isFunctionName is false for them.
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

    mTypeToFunctorName.put(TYPE._CONCAT_, "concatenation");
    mFunctorNameToType.put("concatenation", TYPE._CONCAT_);


    // Lower-case "and" and "or" name the operator tokens, while the AND and OR functions are
    // renamed to upper case, replacing the lower-case names registerFunction gave them.
    mTypeToFunctorName.put(TYPE._AND_, "and");
    mTypeToFunctorName.put(TYPE._OR_, "or");
    mTypeToFunctorName.put(TYPE.AND, "AND");
    mTypeToFunctorName.put(TYPE.OR, "OR");

    mTypeToFunctorName.put(TYPE.LT, "less_than");
    mTypeToFunctorName.put(TYPE.LE, "less_than_equal");
    mTypeToFunctorName.put(TYPE.GT, "greater_than");
    mTypeToFunctorName.put(TYPE.GE, "greater_than_equal");
    mTypeToFunctorName.put(TYPE.NE, "not_equal");
    mTypeToFunctorName.put(TYPE.EQ, "equal");

    mFunctorNameToType.put("AND", TYPE.AND);
    mFunctorNameToType.put("OR", TYPE.OR);
    // These overwrite the entries registerFunction made for TYPE.AND and TYPE.OR, so "and" and
    // "or" now resolve to the operator tokens and only "AND" and "OR" reach the functions.
    mFunctorNameToType.put("and", TYPE._AND_);
    mFunctorNameToType.put("or", TYPE._OR_);
    mFunctorNameToType.put("less_than", TYPE.LT);
    mFunctorNameToType.put("less_than_equal", TYPE.LE);
    mFunctorNameToType.put("greater_than", TYPE.GT);
    mFunctorNameToType.put("greater_than_equal", TYPE.GE);
    mFunctorNameToType.put("not_equal", TYPE.NE);
    mFunctorNameToType.put("equal", TYPE.EQ);

    // Ordering by the enum name lists categories alphabetically, AGGREGATION, ANALYTIC, DATE and
    // so on, regardless of declaration order.
    mGroupedFunctionNames = new TreeMap<CATEGORY, Set<String>>(new Comparator<CATEGORY>() {
        @Override
        public int compare(CATEGORY o1, CATEGORY o2) {
          return o1.name().compareTo(o2.name());
        }
      });
    for (Map.Entry<String, CATEGORY> ent : mFuncName2Category.entrySet()) {
      String funcName = ent.getKey();
      // For AND, OR and NOT the lower-cased name resolves to the operator tokens because of the
      // overwrites above; those still fall into the BOOLEAN default of the LOGICAL switch.
      TYPE funcType = mFunctorNameToType.get(funcName.toLowerCase());
      CATEGORY cat = ent.getValue();
      addGroupedFunctionName(cat, funcName);
      DATA_TYPE dtype;
      switch (cat) {
      case STATISTICAL:
      case MATH:
      case AGGREGATION:
      case ANALYTIC:
        TYPE ty = mFunctorNameToType.get(funcName.toLowerCase());
        // Every branch records NUMBER; they differ only in that the four template-backed names are
        // dropped from the grouped list while keeping their result type. STATISTICAL has no other
        // functions, so its grouped set ends up empty.
        if (isAnalytic(ty)) {
          dtype = DATA_TYPE.NUMBER;
          mFunctionNameToResultType.put(funcName, dtype);
        } else if (funcName.equals("SUMIF") || funcName.equals("COUNTIF") ||
                   funcName.equals("STDEVP") || funcName.equals("STDEVS")) { // not need to list these template functions
          removeGroupedFunctionName(cat, funcName);
          mFunctionNameToResultType.put(funcName, DATA_TYPE.NUMBER);
        } else {
          mFunctionNameToResultType.put(funcName, DATA_TYPE.NUMBER);
        }
        break;
      case DATE:
        // Date result types come from DateFunction.returnType per token type, since they mix
        // dates, numbers and text.
        dtype = DateFunction.returnType(funcType);
        mFunctionNameToResultType.put(funcName, dtype);
        break;
      case TEXT: {
          // Length and position functions are INTEGER, the containment tests BOOLEAN, and all
          // other text functions, such as REPLACE, SUBSTR and INSERT, TEXT.
          switch (funcType) {
          case LENGTH:
          case CHAR_LENGTH:
          case POSITION:
          case LOCATE:
            dtype = DATA_TYPE.INTEGER;
            mFunctionNameToResultType.put(funcName, dtype);
            break;
          case CONTAINS:
          case NOT_CONTAIN:
          case BEGINS:
          case ENDS:
            dtype = DATA_TYPE.BOOLEAN;
            mFunctionNameToResultType.put(funcName, dtype);
            break;
          default:
            dtype = DATA_TYPE.TEXT;
            mFunctionNameToResultType.put(funcName, dtype);
          }
        }
        break;
      case LOGICAL:
        switch (funcType) {
        // CASE, IF and IFBLANK return one of their own arguments, so their type is GENERIC; every
        // other logical function, TRUE, FALSE, IN and NOT_IN included, is BOOLEAN.
        case CASE:
        case IF:
          mFunctionNameToResultType.put(funcName, DATA_TYPE.GENERIC);
          break;
        case IFBLANK:
          mFunctionNameToResultType.put(funcName, DATA_TYPE.GENERIC);
          break;
        default:
          mFunctionNameToResultType.put(funcName, DATA_TYPE.BOOLEAN);
        }
        break;
      case INFORMATION:
        switch (funcType) {
        // N yields a number and T text; the IS* tests and NOT_BLANK are BOOLEAN.
        case N:
          mFunctionNameToResultType.put(funcName, DATA_TYPE.NUMBER);
          break;
        case T:
          mFunctionNameToResultType.put(funcName, DATA_TYPE.TEXT);
          break;
        default:
          mFunctionNameToResultType.put(funcName, DATA_TYPE.BOOLEAN);
          break;
        }
        break;
      default:
        break;
      }
    }

    // functor
    mFunctorNameToResultType = new TreeMap<String, DATA_TYPE>();
    // Keys copied from the function map are upper-case function names, while the operator entries
    // added below use lower-case functor words.
    mFunctorNameToResultType.putAll(mFunctionNameToResultType);
    mFunctorNameToResultType.put("concatenation", DATA_TYPE.TEXT);
    mFunctorNameToResultType.put("addition", DATA_TYPE.NUMBER);
    mFunctorNameToResultType.put("subtraction", DATA_TYPE.NUMBER);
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
    // "in" and "not_in" match the lower-cased names registerFunction gave IN and NOT_IN.
    mFunctorNameToResultType.put("in", DATA_TYPE.BOOLEAN);
    mFunctorNameToResultType.put("not_in", DATA_TYPE.BOOLEAN);
  }


  /**
   * Creates the sorted set for a category on first use, so a category appears only once one of its
   * names has been added.
   */
  private void addGroupedFunctionName(CATEGORY cat, String funcName) {
    Set<String> li = mGroupedFunctionNames.get(cat);
    if (li == null) {
      li = new TreeSet<String>();
      mGroupedFunctionNames.put(cat, li);
    }
    li.add(funcName);
  }

  /**
   * Removes the name from the category's set; when the category has no set, nothing stored
   * changes.
   */
  private void removeGroupedFunctionName(CATEGORY cat, String funcName) {
    Set<String> li = mGroupedFunctionNames.get(cat);
    if (li == null) {
      li = new TreeSet<String>();
    }
    li.remove(funcName);
  }

  /**
   * Keyed by upper-case function name and case-sensitive; an unknown name gives null.
   */
  public DATA_TYPE getFunctionResultType(String funcName) {
    return mFunctionNameToResultType.get(funcName);
  }

  /**
   * Keys mix upper-case function names with lower-case operator words such as "addition"; an
   * unknown name gives null.
   */
  public DATA_TYPE getFunctorResultType(String functorName) {
    return mFunctorNameToResultType.get(functorName);
  }

  /**
   * Returns the live map, so changes a caller makes are seen by later lookups.
   */
  public Map<String, DATA_TYPE> getFunctionResultTypeMap() {
    return mFunctionNameToResultType;
  }

  public Map<String, DATA_TYPE> getFunctorResultTypeMap() {
    return mFunctorNameToResultType;
  }

  /**
   * True only for names in the AGGREGATION category: "SUM" is, "RSUM" is ANALYTIC and "sum" is
   * unknown.
   */
  public boolean isAggregation(String funcName) {
    CATEGORY cat = getFunctionCategory(funcName);
    return cat == CATEGORY.AGGREGATION;
  }

  /**
   * Case-sensitive test against the upper-case enum names.
   */
  public boolean isFunctionName(String funcName) {
    return mFunctionNames.contains(funcName);
  }

  public CATEGORY getFunctionCategory(String funcName) {
    return mFuncName2Category.get(funcName);
  }

  /**
   * Several words can reach one type, so "sum" and "summation" both give TYPE.SUM, and "and" gives
   * the operator token _AND_.
   */
  public TYPE functorToTokenType(String functorName) {
    return mFunctorNameToType.get(functorName);
  }

  /**
   * Returns the last name stored for the type, for instance "summation" for SUM and "AND" for the
   * AND function.
   */
  public String tokenTypeToFunctorName(TYPE tokenType) {
    return mTypeToFunctorName.get(tokenType);
  }

  public Map<CATEGORY, Set<String>> getGroupedFunctionNames() {
    return mGroupedFunctionNames;
  }

  /**
   * Builds a new list each call, in category-name order and alphabetical within each category,
   * leaving out the template-backed statistical names.
   */
  public List<String> getAvailableFunctionNames() {
    List<String> funcList = new ArrayList<String>();
    for (Map.Entry<CATEGORY, Set<String>> ent : mGroupedFunctionNames.entrySet()) {
      funcList.addAll(ent.getValue());
    }
    return funcList;
  }

  /**
   * Gathers the symbols of every operator kind in the map's iteration order; the LinkedHashSet
   * keeps the first appearance of a symbol listed under more than one kind.
   */
  public static List<String> getOperatorSymbols() {
    List<String> opSymbols = new ArrayList<String>();
    for (Map.Entry<OPERATOR, List<String>> ent : Token.OPERATERS_MAP.entrySet()) {
      opSymbols.addAll(ent.getValue());
    }
    List<String> uniqueList = new ArrayList<String>(new LinkedHashSet<String>(opSymbols));
    return uniqueList;
  }

  public static List<String> getOperatorSymbols(OPERATOR operatorType) {
    // Returns the map's list itself, or null for an operator kind with no entry.
    return Token.OPERATERS_MAP.get(operatorType);
  }


  public static String getDescription(String symbol) {
    return Token.OPERATERS_DESCR.get(symbol);
  }

  /**
   * Goes from symbol to token type to functor word, so a symbol whose type is PLUS gives
   * "addition".
   */
  public String getOperatorName(String operatorSymbol) {
    TYPE tt = Token.SYMBOL2TYPE.get(operatorSymbol);
    return mTypeToFunctorName.get(tt);
  }

  public DATA_TYPE operatorSymbolToResultType(String operatorSymbol) {
    String opName = getOperatorName(operatorSymbol);
    // Lower-casing is needed because the AND and OR functions carry upper-case functor names while
    // the result map holds "and" and "or".
    return mFunctorNameToResultType.get(opName.toLowerCase());
  }

  public static boolean isRunningAggregate(TYPE funcType) {
    // Running forms and the moving forms MAVG and MSUM qualify; SUM, AVG, RANK and the other
    // aggregates do not.
    return funcType == TYPE.RSUM || funcType == TYPE.RCOUNT || funcType == TYPE.RMAX || funcType == TYPE.RMIN || funcType == TYPE.MAVG ||
      funcType == TYPE.MSUM;
  }
}
