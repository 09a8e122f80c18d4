package oracle.xdo.template.online.dms.formula.function;

import java.util.List;
import java.util.regex.Pattern;

import oracle.xdo.template.online.dms.formula.EvaluationContext;
import oracle.xdo.template.online.dms.formula.Expression;
import oracle.xdo.template.online.dms.formula.ExpressionContext;
import oracle.xdo.template.online.dms.formula.FormulaException;
import oracle.xdo.template.online.dms.formula.Function;
import oracle.xdo.template.online.dms.formula.Token;
import oracle.xdo.template.online.dms.formula.util.InvalidArgumentException;

/**
 * class containing builtin text functions
 */
public abstract class TextFunction extends BaseFunction
{
    //trim pattern
    private static final Pattern sLTRIM              = Pattern.compile("^\\s+");
    private static final Pattern sRTRIM              = Pattern.compile("\\s+$");
    
    /**
     * Constructor for text function; validates the arguments.
     */
    protected TextFunction(Token.TYPE type, List<Expression> subExpressions, EvaluationContext ctx)
        throws InvalidArgumentException
    {
        super(type, subExpressions, ctx);
        // The argument checks depend on mType, so they run only after the superclass constructor
        // has set it up.
        validateArguments(subExpressions);
    }

    /**
     * Common routine to validate function arguments.
     *
     * @throws InvalidArgumentException
     */
    private void validateArguments(List<Expression> arguments)
        throws InvalidArgumentException
    {
        // Types without a case here get no argument checks from this method. REPLACE with 3
        // arguments takes text, text, text; with 4 it takes text, number, number, text.
        switch (mType)
        {
        case LENGTH:
        case UPPER:
        case LOWER:
        case CHAR_LENGTH:
            validateArgumentCount(arguments, 1, 1);
            validateArgumentType(arguments, 0, ExpressionContext.DATA_TYPE.TEXT);
            break;
        case CONCAT:
            // CONCAT needs at least two arguments, and every one of them must be text.
            validateArgumentCount(arguments, 2, Integer.MAX_VALUE);
            for (int i = 0; i < arguments.size(); i++)
            {
                validateArgumentType(arguments, i, ExpressionContext.DATA_TYPE.TEXT);
            }
            break;
        case LEFT:
        case RIGHT:
            validateArgumentCount(arguments, 1, 2);
            validateArgumentType(arguments, 0, ExpressionContext.DATA_TYPE.TEXT);
            if (arguments.size() == 2)
            {
                //the optional second argument must be number
                validateArgumentType(arguments, 1, ExpressionContext.DATA_TYPE.NUMBER);
            }
            break;
        case CONTAINS:
        case NOT_CONTAIN:
        case BEGINS:
        case ENDS:
            validateArgumentCount(arguments, 2, 2);
            validateArgumentType(arguments, 0, ExpressionContext.DATA_TYPE.TEXT);
            validateArgumentType(arguments, 1, ExpressionContext.DATA_TYPE.TEXT);
            break;
        case TRIM:
        case RTRIM:
        case LTRIM:
            validateArgumentCount(arguments, 1, 2);
            validateArgumentType(arguments, 0, ExpressionContext.DATA_TYPE.TEXT);
            if (arguments.size() == 2) {
                validateArgumentType(arguments, 1, ExpressionContext.DATA_TYPE.TEXT);
            }
            break;
        case REPEAT:
            validateArgumentCount(arguments, 2, 2);
            validateArgumentType(arguments, 0, ExpressionContext.DATA_TYPE.TEXT);
            validateArgumentType(arguments, 1, ExpressionContext.DATA_TYPE.NUMBER);
            break;
        case SUBSTR:
            validateArgumentCount(arguments, 2, 3);
            validateArgumentType(arguments, 0, ExpressionContext.DATA_TYPE.TEXT);
            validateArgumentType(arguments, 1, ExpressionContext.DATA_TYPE.NUMBER);
            
            if(arguments.size() == 3)
            {
                validateArgumentType(arguments, 2, ExpressionContext.DATA_TYPE.NUMBER);
            }
            break;
        case LOCATE:
            validateArgumentCount(arguments, 2, 3);
            validateArgumentType(arguments, 0, ExpressionContext.DATA_TYPE.TEXT);
            validateArgumentType(arguments, 1, ExpressionContext.DATA_TYPE.TEXT);
            
            if(arguments.size() == 3)
            {
                validateArgumentType(arguments, 2, ExpressionContext.DATA_TYPE.NUMBER);
            }
          break;
        case REPLACE:
            validateArgumentCount(arguments, 3, 4);
            validateArgumentType(arguments, 0, ExpressionContext.DATA_TYPE.TEXT);
 
           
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
            validateArgumentCount(arguments, 3, 4);
            validateArgumentType(arguments, 0, ExpressionContext.DATA_TYPE.TEXT);
            validateArgumentType(arguments, 1, ExpressionContext.DATA_TYPE.TEXT);
            validateArgumentType(arguments, 2, ExpressionContext.DATA_TYPE.TEXT);
            if(arguments.size() == 4)
            {
              validateArgumentType(arguments, 3, ExpressionContext.DATA_TYPE.NUMBER);
            }
        }
    }
    
 /**
   * Remove any occurrence of characters in x, (char to trim -- defaults to
   * space ' ') on matching characters of left end of s. If x is a zero length
   * String, a space is used for x.
   * 
   * @param s
   *          String to remove the characters from, at the left end.
   * @param x
   *          String of the characters to remove.
   * @return String with the x characters removed on the left end.
   * 
   **/
  private static String ltrim(String s, String x) {
    int len = s.length();
    int st = 0;
    int p = 0;
    char[] val = s.toCharArray();

    // An empty set means a space. This also keeps xa[p] from indexing an empty array.
    x = (x.isEmpty()) ? " " : x;
    char[] xa = x.toCharArray();
    char c = xa[p];

    // Find first character that is not one of the trim characters; runs of
    // different matching characters are all skipped
    while ((st < len)) {
      // The current trim character c is tried first; on a miss the whole set xa is searched and c
      // switches to the new match. Either way, any run of set characters is skipped. Example:
      // "xyxxxyLast Word" with "xy" gives "Last Word".
      if ((val[st] == c)) {
        st++;
      } else {
        if (!searchChar(val[st], xa)) {
          break;
        } else {
          // switch to the newly matched trim character
          c = val[st];
        }

      }
    }
    // st is the count of leading characters removed. If nothing was removed, the same String is
    // returned.
    return (st > 0) ? s.substring(st) : s;
  }
  
  /**
   * Remove any occurrence of characters in x, (char to trim -- defaults to
   * space ' ') on matching characters of right end of s. If x is a zero length
   * String, a space is used for x.
   * 
   * @param s
   *          String to remove the characters from, at the right end.
   * @param x
   *          String of the characters to remove -- defaults to space if x is
   *          empty.
   * @return String with the x characters removed on the right end.
   * 
   **/
  private static String rtrim (String s, String x) {
    int len = s.length();
    int st = len - 1;
    int p = 0;
    char[] val = s.toCharArray();

    x = (x.isEmpty()) ? " " : x;
    char[] xa = x.toCharArray();
    char c = xa[p];
    // Find last character that is not one of the trim characters
    while ((st >= 0)) {
      if ((val[st] == c)) {
        st--;
      } else {
        if (!searchChar(val[st], xa)) {
          break;
        } else {
          c = val[st];
        }

      }
    }
    // st is the index of the last kept character, so st + 1 is the end bound. If every character
    // is trimmed, st ends at -1 and the result is "".
    return (st < len - 1) ? s.substring(0, st + 1) : s;
  }

  /**
   * Remove any occurrence of characters in x, (char to trim -- defaults to
   * space ' ') on matching characters of both left and right ends of s. If x
   * is a zero length String, a space is used for x.
   * 
   * @param s
   *          String to remove the characters from, at both ends.
   * @param x
   *          String of the characters to remove -- defaults to space if x is
   *          empty.
   * @return String with the x characters removed on both left and right ends.
   * 
   **/

  private static String trim(String s, String x) {
    // The right end is trimmed first and the left end second. The result is the same either way,
    // because each side only removes characters from the set.
    String rt = rtrim(s, x);
    return ltrim (rt, x);
  }
  
  public String rtrim() throws FormulaException {
    // String to trim on (arg 0)
    String trimChars = "";
    // The trim-character argument is optional. Without it, the empty string makes the helpers trim
    // spaces.
    if (mArgExprs.size() > 1) {
        // optional characters to trim (arg 1)
        trimChars = getStrArg(1);
    }
    return rtrim(getStrArg(0), trimChars);
    
  }

  public String ltrim() throws FormulaException {
    // String to trim on (arg 0)
    String trimChars = "";
    if (mArgExprs.size() > 1) {
        // optional characters to trim (arg 1)
        trimChars = getStrArg(1);
    }
    return ltrim(getStrArg(0), trimChars);

  }
  
  public String trim() throws FormulaException {
    // String to trim on (arg 0)
    String trimChars = "";
    if (mArgExprs.size() > 1) {
        // optional characters to trim (arg 1)
        trimChars = getStrArg(1);
    }
    return trim(getStrArg(0), trimChars);

  }

  /**
   * A null argument value becomes "". Any other non-String value is rejected, and the error
   * message uses a 1-based argument position.
   */
  private String getStrArg(int idx) throws FormulaException
  {
    Object val = getArgumentValue(idx);
    if (val == null)
    {
        val = "" ;
    }
    else if (!(val instanceof String))
    {
        throw new FormulaException("Invalid Argument Type at " + (idx + 1));
    }
    return (String) val;
  }
  
  /**
   * helper to search for a single character in a character array
   *
   * @param c - character to find
   * @param xa - character array
   * @return boolean (true if found)
   */  
  private static boolean searchChar(char c, char[] xa)
  {
         boolean result = false;
      // This is a linear scan, so cost grows with the size of the trim set for each character that
      // is not the current trim character.
      for (int i = 0; i < xa.length; i++)
      {
        if (c == xa[i]) {
              result = true;
              break;
        }
      }
      return result;
  }
  
  /**
   * This strips all leading whitespace matched by \s. That is unlike ltrim(s, x), which removes
   * only characters from the given set.
   */
  public static String ltrim(String s)
  {
    return sLTRIM.matcher(s).replaceAll("");
  }

  /**
   * The $ anchor also matches before a final line terminator. Such a trailing newline is itself
   * \s, so it is consumed as part of the match.
   */
  public static String rtrim(String s)
  {
    return sRTRIM.matcher(s).replaceAll("");
  }
  
  

  public static String trim(String s, char c)
  {
    int len = s.length();
    int st = 0;
    char[] val = s.toCharArray();
    while ((st < len) && (val[st] == c)) {
      st++;
    }
    while ((st < len) && (val[len-1] == c)) {
      len--;
    }
    // Unchanged input is returned as-is; otherwise the slice [st, len). Example: "--ab-" with '-'
    // gives st=2, len=4, result "ab". If every character matches, st reaches len and the second
    // loop never runs, so the result is "".
    return ((st <= 0) && (len >= s.length())) ? s : s.substring(st, len);
  }
  
  public static String ltrim(String s, char c) {
    int len = s.length();
    int st = 0;
    char[] val = s.toCharArray();
    while ((st < len) && (val[st] == c)) {
        st++;
    }
    return (st>0) ? s.substring(st) : s;
    
  }    
  
  public static String rtrim(String s, char c) {
    int len = s.length();
    int st = 0;
    char[] val = s.toCharArray();
    // Only len shrinks here; st stays 0. When all characters match, len reaches 0 and the result
    // is "".
    while ((st < len) && (val[len-1] == c)) {
        len--;
    }
    return (len<s.length()) ? s.substring(st,len) : s;
    
  }    

  /** testing only */
  public static void main(String[] args)
  {

      String f1= "product.abc";
      String f2= "product\\.abc";

          
    // split takes a regex, so the dot must be escaped. In f2 the escaped dot means the literal
    // backslash is kept in the first piece.
    String[] splits  = f1.split("\\.");
    String[] splits2  = f2.split("\\.");
    System.out.println(splits[0]);
    System.out.println(splits2[0]);
    
   
      // ltrim test
      String s = "xyxxxyLast Word";
      String x = "xy"; 
      System.out.println("LTRIM result: " + ltrim(s, x));
      
      //rtrim test
      String s2 = "Last Wordxxyxy"; 
      String result2 = rtrim(s2, x);
      System.out.println("RTRIM result: " + result2);
      
      //trim test
      String s3 = "xyyyxxyxyyLast Wordxxyxy"; 
      String result3 = trim(s3, x);
      System.out.println("TRIM result: " + result3);


      // ltrim test2
      s = "  Last Word";
      x = " "; 
      System.out.println("LTRIM result2: " + ltrim(s, x));
      
      //rtrim test2
      s2 = "Last Word  "; 
        result2 = rtrim(s2, x);
      System.out.println("RTRIM result2: " + result2);
      
      //trim test2
      s3 = " Last Word  "; 
        result3 = trim(s3, x);
      System.out.println("TRIM result3: " + result3);
      
      String s4 = "<=====>BROWNING<=====>"; 
        String result4 = trim(s4, "<>=");
        System.out.println("TRIM result4: " + result4);
    
      
  }

    protected boolean subStringContainment(boolean beginsOrEnds, boolean isForBegins) throws FormulaException
    {
        Object val1 = getArgumentValue(0);
        Object val2 = getArgumentValue(1);
        
        // Both arguments must be non-null Strings. Otherwise InvalidArgumentException is thrown
        // rather than returning false.
        if (val1 != null && val1 instanceof String && val2 != null && val2 instanceof String)
        {
            String txt = (String) val1;
            String subtxt = (String) val2;
            if (beginsOrEnds)
            {
                if (isForBegins)
                {
                    return txt.startsWith(subtxt);
                }
                else
                {
                    return txt.endsWith(subtxt);
                }
            }
            // CONTAINS is reached when beginsOrEnds is false. An empty subtxt always counts as
            // contained.
            return txt.contains(subtxt);
        }
        throw new InvalidArgumentException("Illegal arguments for function " + mName);
    }

    protected String leftOrRight(boolean isLeft) throws FormulaException
    {
        Object val1 = getArgumentValue(0);
        // With one argument, LEFT/RIGHT return one character, or "" for empty text. A null single
        // argument falls through to the two-argument path and reads argument 1.
        if(mArgExprs.size() == 1 && val1 instanceof String){
            // without a count, a single character is taken
            String text = (String) val1;
            if (text.isEmpty())
            {
                return text;
            }
            return isLeft ? text.substring(0, 1) : text.substring(text.length() - 1);
        }
        Object val2 = getArgumentValue(1);
        if (val1 != null && val1 instanceof String && val2 != null && val2 instanceof Number)
        {
            // A fractional count is truncated by intValue(). A count larger than the text is
            // clamped to the text length below.
            int len = ((Number) val2).intValue();
            if (len < 0)
            {
                throw new InvalidArgumentException("Number of characters must be nonnegative for function " + mName);
            }
            
            String text = (String) val1;
            int txtLen = text.length();
            len = len < txtLen ? len : text.length();
            if (isLeft)
            {
                return text.substring(0, len);
            }
            // This takes the last len characters. Example: text "hello" with count 2 gives
            // substring(3, 5) = "lo".
            return text.substring(txtLen - len, txtLen);
        }
        throw new InvalidArgumentException("Illegal arguments for function " + mName);
    }

    protected String upperOrLower(boolean isForUpper) throws FormulaException
    {
        Object val = getArgumentValue(0);
        if (val != null && val instanceof String)
        {
            String text = (String) val;
            return isForUpper ? text.toUpperCase() : text.toLowerCase();
        }
        throw new InvalidArgumentException("Illegal argument for function " + mName);
    }
    
    /**
     * Returns the 1-based position of arg 0 inside arg 1, or 0 when it is not found. Example:
     * locate("b", "abc") = 2. A null string argument is treated as "".
     */
    protected int locate() throws FormulaException{
        Object val = getArgumentValue(0);
        String val0 = "";
        if(val != null)
        {
            val0 = (String) val;
        }
        val = getArgumentValue(1);
        int result = 0;
        String val1 = "";
        if(val != null)
        {
            val1 = (String) val;
        }
        
        if (this.mArgExprs.size() == 2)
        {
            if (val != null)
            {
                // indexOf returns -1 when nothing is found, so adding 1 gives 0 for "not found"
                // and 1-based positions otherwise.
                result = val1.indexOf(val0) + 1;
            }
        }
        else if (this.mArgExprs.size() == 3) 
        {
            Object val2 = getArgumentValue(2);
            if (val2 == null)
            {
                throw new InvalidArgumentException("Start position can't be null. ");
            }
            // The start position is 1-based in the formula and is converted to the 0-based offset
            // that indexOf expects. Any Number is accepted; a fraction is truncated.
            Integer startPos = ((Number)val2).intValue() - 1;
        
            if(val != null){
                // indexOf with a start offset treats a negative start as 0 and a start past the
                // end as no match. The +1 then gives 1-based results again.
                result = val1.indexOf(val0, startPos) + 1;
            }
            else
            {
                throw new InvalidArgumentException("Start position can't be null. ");
            }
        }
        
        return result;
    }
    
    /**
     * get the function category
     * 
     * @return CATEGORY.TEXT
     */
    @Override
    public Function.CATEGORY getCategory()
    {
        return Function.CATEGORY.TEXT;
    }
    
    
    /**
     * get result type
     * 
     * @return result type.
     */ 
    @Override
    public ExpressionContext.DATA_TYPE getResultType()
    {
        // LOCATE and POSITION report INTEGER, and the containment tests plus NOT_BLANK report
        // BOOLEAN. Every other type, including types not validated above, reports TEXT.
        switch (mType)
        {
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
  
} // end TextFunction
