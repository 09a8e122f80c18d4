/*
 * Evaluates text formula functions over argument expressions. The constructor checks the argument
 * count and types for the function's token type, and the evaluation helpers then read argument
 * values through getArgumentValue and compute results with String operations. The set-based trims
 * strip any run of characters drawn from a second text argument, with a single space as the
 * default. The public static overloads strip whitespace by regex or strip a single repeated
 * character. getResultType maps each function type to INTEGER, BOOLEAN or TEXT.
 */
package oracle.xdo.template.mobile.dms.formula.function;

import java.util.List;
import java.util.regex.Pattern;

import oracle.xdo.template.mobile.dms.formula.EvaluationContext;
import oracle.xdo.template.mobile.dms.formula.Expression;
import oracle.xdo.template.mobile.dms.formula.ExpressionContext;
import oracle.xdo.template.mobile.dms.formula.FormulaException;
import oracle.xdo.template.mobile.dms.formula.Function;
import oracle.xdo.template.mobile.dms.formula.Token;
import oracle.xdo.template.mobile.dms.formula.util.InvalidArgumentException;

public abstract class TextFunction extends BaseFunction {
    /**
     * Anchored patterns that match a run of whitespace at the start or end of the text; they back
     * the one-argument static ltrim and rtrim.
     */
    private static final Pattern sLTRIM = Pattern.compile("^\\s+");
    private static final Pattern sRTRIM = Pattern.compile("\\s+$");
  /**
   * Standard constructor for classes that extend BaseFunction
   *
   * @param type           Function type
   * @param subExpressions List of the arguments
   * @param ctx            Evaluation Context
   *
   * @throws InvalidArgumentException if arguments are invalid
   */
  protected TextFunction(Token.TYPE type, List<Expression> subExpressions, EvaluationContext ctx) throws InvalidArgumentException {
    super(type, subExpressions, ctx);

    // Arguments are checked once here, so a wrong count or type throws InvalidArgumentException
    // when the function is built, not when it is evaluated.
    validateArguments(subExpressions);
  }  
  
  //-------------------------------------------------------------------
  //  Constructor and helper methods
  //-------------------------------------------------------------------

  /**
   * Validates the number and datatype of arguments
   *
   * @param arguments the arguments to the function
   * @throws InvalidArgumentException if there is an incorrect number or datatype for the arguments
   */
  private void validateArguments(List<Expression> arguments) throws InvalidArgumentException {
    switch(mType) {
      case LENGTH:
      case UPPER:
      case LOWER:
      case CHAR_LENGTH:
        // function(String)
        validateArgumentCount(arguments, 1, 1);
        validateArgumentType(arguments, 0, ExpressionContext.DATA_TYPE.TEXT);
        break;

      // CONCAT takes two or more arguments with no upper bound, and every one must be text.
      case CONCAT:
        // String concat(String, String, ...)
        validateArgumentCount(arguments, 2, Integer.MAX_VALUE);
        for(int i = 0; i < arguments.size(); i++) {
          validateArgumentType(arguments, i, ExpressionContext.DATA_TYPE.TEXT);
        }
        break;

      case LEFT:
      case RIGHT:
        // String right(String, int)
        validateArgumentCount(arguments, 1, 2);
        validateArgumentType(arguments, 0, ExpressionContext.DATA_TYPE.TEXT);
        // The count may be one or two, so the length argument is checked only when present; with
        // one argument leftOrRight returns a single character.
        if (arguments.size() == 2) {
          validateArgumentType(arguments, 1, ExpressionContext.DATA_TYPE.NUMBER);
        }
        break;

      case CONTAINS:
      case NOT_CONTAIN:
      case BEGINS:
      case ENDS:
        // function(String, String)
        validateArgumentCount(arguments, 2, 2);
        validateArgumentType(arguments, 0, ExpressionContext.DATA_TYPE.TEXT);
        validateArgumentType(arguments, 1, ExpressionContext.DATA_TYPE.TEXT);
        break;

      case TRIM:
      case RTRIM:
      case LTRIM:
        // TRIM(String) or TRIM(String, String)
        validateArgumentCount(arguments, 1, 2);
        validateArgumentType(arguments, 0, ExpressionContext.DATA_TYPE.TEXT);
        if (arguments.size() == 2) {
            validateArgumentType(arguments, 1, ExpressionContext.DATA_TYPE.TEXT);
        }
        break;

      case REPEAT:
          // REPEAT(String, number)
          validateArgumentCount(arguments, 2, 2);
          validateArgumentType(arguments, 0, ExpressionContext.DATA_TYPE.TEXT);
          validateArgumentType(arguments, 1, ExpressionContext.DATA_TYPE.NUMBER);
          break;
      case SUBSTR:
              // SUBSTR(String, number, [number])
              validateArgumentCount(arguments, 2, 3);
              validateArgumentType(arguments, 0, ExpressionContext.DATA_TYPE.TEXT);
              validateArgumentType(arguments, 1, ExpressionContext.DATA_TYPE.NUMBER);
              if (arguments.size() == 3) {
                validateArgumentType(arguments, 2, ExpressionContext.DATA_TYPE.NUMBER);
              }
              break;
      case LOCATE:
              // LOCATE(String, String, [number])
              validateArgumentCount(arguments, 2, 3);
              validateArgumentType(arguments, 0, ExpressionContext.DATA_TYPE.TEXT);
              validateArgumentType(arguments, 1, ExpressionContext.DATA_TYPE.TEXT);
              if (arguments.size() == 3) {
                validateArgumentType(arguments, 2, ExpressionContext.DATA_TYPE.NUMBER);
              }
              break;

      case REPLACE:
          // REPLACE(String, String, String)
          // REPLACE(String, start, length, String)
          validateArgumentCount(arguments, 3, 4);
          validateArgumentType(arguments, 0, ExpressionContext.DATA_TYPE.TEXT);
          // The argument count picks the form: three means search text and replacement text, while
          // four means a numeric start and length followed by the replacement text.
          if (arguments.size() == 3) {
            validateArgumentType(arguments, 1, ExpressionContext.DATA_TYPE.TEXT);
            validateArgumentType(arguments, 2, ExpressionContext.DATA_TYPE.TEXT);
          } else {
            validateArgumentType(arguments, 1, ExpressionContext.DATA_TYPE.NUMBER);
            validateArgumentType(arguments, 2, ExpressionContext.DATA_TYPE.NUMBER);
            validateArgumentType(arguments, 3, ExpressionContext.DATA_TYPE.TEXT);
          }
          break;

      case SUBSTITUTE:
          // SUBSTITUTE(String, String, String, [number])
          validateArgumentCount(arguments, 3, 4);
          validateArgumentType(arguments, 0, ExpressionContext.DATA_TYPE.TEXT);
          validateArgumentType(arguments, 1, ExpressionContext.DATA_TYPE.TEXT);
          validateArgumentType(arguments, 2, ExpressionContext.DATA_TYPE.TEXT);
          if (arguments.size() == 4) {
            validateArgumentType(arguments, 3, ExpressionContext.DATA_TYPE.NUMBER);
          }
          break;

      // Types with no case here, such as POSITION and NOT_BLANK, are accepted with any number and
      // type of arguments.
      default:
          break;
    }
  }

  /**
   * Strips from the front of s every character that appears anywhere in x, in any order, and stops
   * at the first character outside the set. c holds the last matched character, so repeats of it
   * advance without a set search; a new set member only updates c, and the next pass consumes it.
   * For example, s "xyxxxyLast Word" with x "xy" stops at 'L' and returns "Last Word".
   */
  private static String ltrim(String s, String x) {
    int len = s.length();
    int st = 0;
    int p = 0;
    char[] val = s.toCharArray();
    // An empty set means strip spaces, which is what the callers pass when there is no second
    // argument; it also keeps xa[0] in range.
    x = x.isEmpty()? " ":x;
    char[] xa = x.toCharArray();
    char c = xa[p];

    while ((st < len)) {
      if (val[st] == c) {
        st++;
        continue;
      }
      
      if (searchChar(val[st], xa)) {
        c = val[st];
      } else {
        break;
      }  
    }

    // When nothing is stripped, the same String instance is returned, and an empty s comes back
    // unchanged.
    return (st > 0) ? s.substring(st) : s;
  }

  /**
   * Mirrors the set-based ltrim but scans back from the last character, so "Last Wordxxyxy" with x
   * "xy" gives "Last Word". If every character is in the set, st ends at -1 and the result is "".
   */
  private static String rtrim(String s, String x) {
      int len = s.length();
      int st = len - 1;
      int p = 0;
      char[] val = s.toCharArray();
      x = x.isEmpty()? " ":x;
      char[] xa = x.toCharArray();
      char c = xa[p];

      while ((st >= 0)) {
        if (val[st] == c) {
          st--;
          continue;
        }
        
        if (searchChar(val[st], xa)) {
          c = val[st];
        } else {
          break;
        }  
      }
      // st is the index of the last kept character, hence the +1.
      return (st < len - 1) ? s.substring(0, st+1) : s;
  }
  
  /**
   * Strips the right side first, then the left, so "xyyyxxyxyyLast Wordxxyxy" with "xy" becomes
   * "Last Word".
   */
  private static String trim(String s, String x) {
    String rt = rtrim(s, x);
    return ltrim(rt, x);
  }
  
  /**
   * The optional second argument is the strip set; without it, the empty string selects spaces. A
   * null second argument also becomes "" through getStrArg, so it strips spaces too.
   */
  public String rtrim() throws FormulaException {
    String arg2 = "";
    if (mArgExprs.size() > 1) {
     arg2 = getStrArg(1);
    }
    return rtrim(getStrArg(0), arg2);
  }

  public String ltrim() throws FormulaException {
    String arg2 = "";
    if (mArgExprs.size() > 1) {
      arg2 = getStrArg(1);
     }
    return ltrim(getStrArg(0), arg2);
  }

  public String trim() throws FormulaException {
    String arg2 = "";
    if (mArgExprs.size() > 1) {
      arg2 = getStrArg(1);
    }
    
    return trim(getStrArg(0), arg2);
  }
  
  /**
   * Reads argument idx as text: null becomes "", and any other non-String value throws, with the
   * position reported counting from 1.
   */
  private String getStrArg(int idx) throws FormulaException {
    Object val = getArgumentValue(idx);
    if (val == null) {
        val = "";
    } else if (! (val instanceof String)) {
        throw new FormulaException("Invalid Argument Type at " + (idx+1));
    }
    
    return (String)val;
  }
  
  /**
   * Linear membership test over the characters of the set.
   */
  private static boolean searchChar(char c, char[] xa) {
    for (int i = 0; i < xa.length; i++) {
      if (c == xa[i]) return true;
    }
    return false;
  }


  /**
   * Removes leading whitespace as matched by \s, which without flags covers space, tab, newline,
   * vertical tab, form feed and carriage return, but not other Unicode spaces.
   */
  public static String ltrim(String s) {
      return sLTRIM.matcher(s).replaceAll("");
  }
  
  public static String rtrim(String s) {
      return sRTRIM.matcher(s).replaceAll("");
  }

  /**
   * Strips every leading and trailing copy of the single character c. The st < len guard in the
   * second loop stops it from passing the front index, so "**a*" with '*' gives "a", and a string
   * made only of c gives "". The original instance comes back when nothing is stripped.
   */
  public static String trim(String s, char c) {
    int len = s.length();
    int st = 0;
    
    char[] val = s.toCharArray();

    while ((st < len) && (val[st] == c)) {
      st++;
    }

    while ((st < len) && (val[len - 1] == c)) {
      len--;
    }

    return ((st > 0) || (len < s.length())) ? s.substring(st, len) : s;
  }
  
  public static String ltrim(String s, char c) {
    int len = s.length();
    int st = 0;
    
    char[] val = s.toCharArray();

    while ((st < len) && (val[st] == c)) {
      st++;
    }

    return (st > 0) ? s.substring(st) : s;
     
  }

  /**
   * st stays 0, so only the end moves; "ab--" with '-' gives "ab".
   */
  public static String rtrim(String s, char c) {
      int len = s.length();
      int st = 0;
      
      char[] val = s.toCharArray();

      while ((st < len) && (val[len - 1] == c)) {
        --len;
      }

      return (len < s.length()) ? s.substring(st, len) : s;
  }
  

  /**
   * Convenience method
   *
   * @param beginsOrEnds eitherBeginWithOrEndWith method call
   * @param isForBegins an indication of whether beginsWith or endsWith should be called
   * @return boolean
   * @throws FormulaException if arguments are invalid
   */
  protected boolean subStringContainment(boolean beginsOrEnds, boolean isForBegins) throws FormulaException {
    // Both arguments must be non-null Strings; a null argument is an error here, unlike in the
    // trims, which treat it as empty.
    Object val1 = getArgumentValue(0);
    Object val2 = getArgumentValue(1);
    if ((val1 == null) || (!(val1 instanceof String)) || (val2 == null) || (!(val2 instanceof String))) {
      throw new InvalidArgumentException("Illegal arguments for function " + mName);
    }
    String txt = (String)val1;
    String subtxt = (String)val2;
    // With beginsOrEnds false, isForBegins is ignored and a contains test runs. An empty subtxt
    // matches under all three tests.
    if (beginsOrEnds) {
      if (isForBegins) {
        return txt.startsWith(subtxt);
      } else {
        return txt.endsWith(subtxt);
      }
    }
    return txt.contains(subtxt);
  }

  /**
   * Convenience method
   *
   * @param isLeft should be true if the function of left is being executed, false the functionality
   * associated with right is being executed
   * @return String
   * @throws FormulaException if arguments are invalid
   */
  protected String leftOrRight(boolean isLeft) throws FormulaException {
    Object val1 = getArgumentValue(0);
    // With a single String argument, LEFT returns the first character and RIGHT the last; an
    // empty text gives "".
    if ((mArgExprs.size() == 1) && (val1 instanceof String)) {
      String single = (String)val1;
      int n = Math.min(1, single.length());
      return isLeft ? single.substring(0, n) : single.substring(single.length() - n);
    }

    // On the two-argument path, the count must be a non-null Number.
    Object val2 = getArgumentValue(1);

    if ((val1 == null) || (!(val1 instanceof String)) || (val2 == null) || (!(val2 instanceof Number))) {
      throw new InvalidArgumentException("Illegal arguments for function " + mName);
    }
    // intValue truncates toward zero, so 2.9 takes two characters, and -0.5 becomes 0 and passes
    // the check.
    int len = ((Number)val2).intValue();
    if (len < 0) {
      throw new InvalidArgumentException("Number of characters must be nonnegative for function " + mName);
    }

    String text = (String)val1;
    int txtLen = text.length();
    // Counts past the end are clamped, so LEFT("hi", 5) gives "hi".
    len = len < txtLen ? len : text.length();
    if (isLeft) {
      return text.substring(0, len);
    }
    // RIGHT("hello", 3) takes substring(2, 5), which is "llo".
    return text.substring(txtLen - len, txtLen);
  }

  /**
   * Convenience method
   *
   * @param isForUpper true should be passed in if the function of upper is being executed, otherwise
   * false should be passed in to get the desired functionality
   *
   * @return String
   * @throws FormulaException if arguments are invalid
   */
  protected String upperOrLower(boolean isForUpper) throws FormulaException {
    Object val = getArgumentValue(0);
    if ((val == null) || (!(val instanceof String))) {
      throw new InvalidArgumentException("Illegal argument for function " + mName);
    }
    String text = (String)val;
    // Case mapping uses the JVM default locale, so the results for some letters depend on it.
    return isForUpper ? text.toUpperCase() : text.toLowerCase();
  }

  /**
   * Returns the 1-based position of the first argument inside the second, or 0 when it is not
   * found, since indexOf gives -1. A null in either text argument becomes "".
   */
  protected int locate() throws FormulaException {
    Object val = getArgumentValue(0);
    String valStr = "";
    if (val != null) {
       valStr = (String)val;
    }

    Object val1 = getArgumentValue(1);
    
    int result = 0;
    String s = "";
    if (val1 != null) {
        s = (String)val1;
    }
    // With two arguments, a null text to search leaves the result at 0, even when the text sought
    // is empty.
    if (mArgExprs.size() == 2) {
       if(val1 != null) {
          result =  ((String)s).indexOf(valStr) + 1;
       } 
    } else if (mArgExprs.size() == 3) {
        // Call indexOf(str, fromIndex)
       Object val2 = getArgumentValue(2);
       if(val2 == null) {
           throw new InvalidArgumentException("Start position can't be null. ");
       }
       // The start position is 1-based and is converted to a 0-based index; indexOf treats a
       // negative index as 0, and an index past the end finds nothing. For example, LOCATE("b",
       // "abcb", 3) gives start 2, indexOf 3 and result 4.
       Integer start = ((Number)val2).intValue() - 1;
       result =  ((String)s).indexOf(valStr, start) + 1;
    }

    // Any other argument count leaves the result at 0.
    return result;
  }

  /**
   * Returns the category of this Function
   *
   * @return TEXT
   */
  @Override
  public Function.CATEGORY getCategory() {
    return Function.CATEGORY.TEXT;
  }

  /**
   * Returns the data-type which this function will evaluate to
   *
   * @return data type
   */
  @Override
  public ExpressionContext.DATA_TYPE getResultType() {
    // Functions that return a count or position are INTEGER, tests are BOOLEAN, and every other
    // type, including REPEAT, SUBSTR, REPLACE and SUBSTITUTE, falls to TEXT.
    switch(mType) {
      case LENGTH:
      case CHAR_LENGTH:
      case LOCATE:
      case POSITION:
        return ExpressionContext.DATA_TYPE.INTEGER;
      case CONTAINS:
      case NOT_CONTAIN:
      case BEGINS:
      case ENDS:
      case NOT_BLANK:
          return ExpressionContext.DATA_TYPE.BOOLEAN;
      default:
        return ExpressionContext.DATA_TYPE.TEXT;
    }
  }
  
  
  /**
   * Console demonstration of split and the set-based trims; it prints results but asserts nothing.
   */
  public static void main(String[] args) {
    String f1 = "product.abc";
    String f2 = "product\\.abc";

    // split takes a regex, so "\\." splits on a literal dot; the second input holds a backslash
    // before its dot, so its first piece is "product\".
    String[] splits = f1.split("\\.");
    String[] splits2 = f2.split("\\.");
    System.out.println(splits[0]);
    System.out.println(splits2[0]);
    
    
    // test the l/r/trim() 
    String s = "xyxxxyLast Word";
    String x = "xy";
    System.out.println("LTRIM result: " + ltrim(s, x));

    String s2 = "Last Wordxxyxy";

    String result2 = rtrim(s2, x);
    System.out.println("RTRIM result: " + result2);

    String s3 = "xyyyxxyxyyLast Wordxxyxy";

    // A String second argument selects the set-based private trim rather than the char overload.
    String result3 = trim(s3, x);
    System.out.println("TRIM result: " + result3);
    
    s = "  Last Word";
    x = " ";
    System.out.println("LTRIM result2: " + ltrim(s, x));

    s2 = "Last Word  ";

    result2 = rtrim(s2, x);
    System.out.println("RTRIM result2: " + result2);

    s3 = " Last Word  ";

    result3 = trim(s3, x);
    System.out.println("TRIM result3: " + result3);
    
    // With the mixed set "<>=", all three characters are stripped in any order, leaving
    // "BROWNING".
    String s4 = "<=====>BROWNING<=====>";
    String result4 = trim(s4, "<>=");
    System.out.println("TRIM result4: " + result4);
  }
}
