/*
 * Turns a formula string into a tree of Formula objects in three passes. setFunctionBrace first
 * wraps each builtin call, arguments included, in an extra pair of brackets. parseFormula then
 * cuts the text into a token list, handing each bracket group that follows another token to
 * processSubFormula, which splits it at top-level commas and puts FunctionCallType markers between
 * the arguments. parse(List) finally splits that list recursively at the loosest-binding token.
 * The ordered token-type list and the name-to-id function map with its reverse are static, built
 * once at class loading, and read by every instance.
 */
package oracle.xdo.common.formula;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Parser used to convert strings into functional objects
 **/
public class FormulaParser
{
  /**
   * Library that contains the function and operators prioritized definitions
   **/
  private static final ArrayList tokennames = initTokensLookup();

  /**
   * Order sets binding: parse tries these in list order, so comparisons split first and bind
   * loosest, then + and -, then * / ^, then operands. Reordering changes precedence.
   */
  private static ArrayList initTokensLookup()
  {
    ArrayList tokenLookup = new ArrayList();
    tokenLookup.add(new NumericOperationType("=="));
    tokenLookup.add(new NumericOperationType("<"));
    tokenLookup.add(new NumericOperationType(">"));
    tokenLookup.add(new NumericOperationType(">="));
    tokenLookup.add(new NumericOperationType("<="));

    tokenLookup.add(new NumericOperationType("+"));
    tokenLookup.add(new NumericOperationType("-"));

    tokenLookup.add(new NumericOperationType("*"));
    tokenLookup.add(new NumericOperationType("/"));
    tokenLookup.add(new NumericOperationType("^"));

    // Operand types come last, so a token is read as a constant, string, bracket group or
    // parameter only once no operator type earlier in the list has split the tokens.
    tokenLookup.add(new ConstantType());
    tokenLookup.add(new StringConstantType());
    tokenLookup.add(new SubFormulaContext("(", ")"));
    tokenLookup.add(new ParameterElementType(":"));
    return tokenLookup;
  }


  // normal use functions (user callable)::

  /**
   * Library holding the builtin functions returns and conversion, for fast access
   **/
  private static final HashMap mFunctionNames = initFunctionsLookup();

  private static HashMap initFunctionsLookup()
  {
    // Keys are matched case-sensitively, so "max" is not found and stays an ordinary identifier.
    HashMap funcsLookup = new HashMap(29);
    // Define functions identifiers :
    funcsLookup.put("IF", new Integer(FunctionConstant.FUNC_IF));
    funcsLookup.put("AVG", new Integer(FunctionConstant.FUNC_AVG));
    funcsLookup.put("MAX", new Integer(FunctionConstant.FUNC_MAX));
    funcsLookup.put("MIN", new Integer(FunctionConstant.FUNC_MIN));
    funcsLookup.put("CONCAT", new Integer(FunctionConstant.FUNC_CONCAT));
    funcsLookup.put("NVL", new Integer(FunctionConstant.FUNC_NVL));
    funcsLookup.put("AND", new Integer(FunctionConstant.FUNC_AND));
    funcsLookup.put("OR", new Integer(FunctionConstant.FUNC_OR));
    funcsLookup.put("FORMAT_NUMBER", new Integer(FunctionConstant.FUNC_FORMAT_NUMBER));
    funcsLookup.put("FORMAT_DATE", new Integer(FunctionConstant.FUNC_FORMAT_DATE));
    funcsLookup.put("ABS", new Integer(FunctionConstant.FUNC_ABS));
    funcsLookup.put("ROUND", new Integer(FunctionConstant.FUNC_ROUND));
    funcsLookup.put("CEILING", new Integer(FunctionConstant.FUNC_CEILING));
    funcsLookup.put("FLOOR", new Integer(FunctionConstant.FUNC_FLOOR));
    funcsLookup.put("NUMBER", new Integer(FunctionConstant.FUNC_NUMBER));

    return funcsLookup;
  }

  /**
   * Library holding the builtin functions names : using numeric identifier for fast access
   **/
  private static final HashMap mRevFunctionNames = initRevFunctionsLookup(mFunctionNames);
  /**
   * Inverts the name-to-id map; the ids are distinct, so each id maps back to one name, which
   * FunctionCallType uses to name the function in its error messages.
   */
  private static HashMap initRevFunctionsLookup(HashMap funcNames)
  {
    HashMap revFuncNames = new HashMap(29);
    for (Iterator iter = funcNames.keySet().iterator(); iter.hasNext();)
    {
      String fName = (String)iter.next();
      Integer fNum = (Integer)funcNames.get(fName);
      revFuncNames.put(fNum, fName);
    }
    return revFuncNames;
  }


  /**
   * Begins the parsing and resolution process of a string
   * @param fstring String to parse
   * @returns Parsed formula
   * @throws FunctionException throws a parsing exception if the string doesn't obey a correct formulas requirements
   **/
  public Formula parse(String fstring) throws FunctionException
  {
    // Bracing must run before tokenizing: "1+MAX(2,3)" becomes "1+(MAX(2,3))", so the whole call
    // stays one bracket token at the outer level and the outer operators split around it.
    fstring = setFunctionBrace(fstring);
    return parse(parseFormula(fstring));
  }

  /**
   * Parses a substring into a formula
   * @param string String to parse
   * @returns Parsed formula
   * @throws FunctionException throws a parsing exception if the string doesn't obey a correct formulas requirements
   **/
  public Formula parseSubFormula(String string) throws FunctionException
  {
    // Unlike parse(String), no function braces are added before tokenizing.
    return parse(parseFormula(string));
  }


  /**
   * Generic templates for the parser Tokens, allow fast generation of
   * numeric/boolean determination operators
   **/
  TokenType ntype = new GenericTemplateType("");
  /**
   * btype builds IF calls and ntype every other function name; both are handed an empty left side
   * and the first argument group as the right side.
   */
  TokenType btype = new BooleanTemplateType("");

  /**
   * Recursive method used to parse a list of strings into a formula object
   **/
  public Formula parse(List tokensList) throws FunctionException
  {
    // An empty side, such as the left of a leading function name or unary sign, becomes VoidValue,
    // which GenericTemplateType requires on its left.
    if (tokensList.size() == 0)
      return new VoidValue();
    // Token types are tried in list order and, for each, tokens are scanned right to left, so the
    // last matching operator becomes the root and chains associate left: "8 - 3 - 2" splits at the
    // second "-" into (8-3) and 2, giving 3.
    for (int i = 0; i < tokennames.size(); i++)
    {
      for (int x = tokensList.size() - 1; x >= 0; x--)
      {
        if (tokensList.get(x) instanceof String)
        {
          if (((TokenType)tokennames.get(i)).checkToken((String)tokensList.get(x)))
          {
            // Both sides are parsed before the token type's parse is called, so operand formulas
            // are built bottom-up.
            List leftTokens = tokensList.subList(0, x);
            List rightTokens = tokensList.subList(x + 1, tokensList.size());
            return ((TokenType)tokennames.get(i)).
              parse(this, (String)tokensList.get(x),
                    parse(leftTokens), parse(rightTokens));
          }
          // A function name matches whichever type i is being tried, so it is taken as soon as the
          // right-to-left scan reaches it; e.g. in [ABS, (x), call] the left side of the call
          // marker is [ABS, (x)], and ABS then splits into an empty left and (x).
          if (functionLookUp((String)tokensList.get(x)) != FunctionConstant.FUNC_ERROR)
          {
            List leftTokens = tokensList.subList(0, x);
            List rightTokens = tokensList.subList(x + 1, tokensList.size());
            if (functionLookUp((String)tokensList.get(x)) != FunctionConstant.FUNC_IF)
              return ntype.parse(this, (String)tokensList.get(x), parse(leftTokens), parse(rightTokens));
            else
              return btype.parse(this, (String)tokensList.get(x), parse(leftTokens), parse(rightTokens));
          }
        }
        // Call markers also match under every type. With three arguments the list is [MAX, (1),
        // call, (2), call, (3)], holding the same marker twice; the rightmost is taken, and the
        // inner one's parse runs first because its result is an argument of the outer call.
        if (tokensList.get(x) instanceof FunctionCallType)
        {
          List leftTokens = tokensList.subList(0, x);
          List rightTokens = tokensList.subList(x + 1, tokensList.size());
          return ((FunctionCallType)tokensList.get(x)).
            parse(this, tokensList.get(x),
                  parse(leftTokens), parse(rightTokens));
        }
      }
    }
    // Reached when no token in a non-empty list matches any type.
    throw new FunctionException("Block of code Unparsable: " + tokensList);
  }

  /**
   * Scans left to right, skipping whitespace and cutting one token per pass; quoted literals keep
   * their quotes, a bracket group is kept whole up to its matching ")", and identifiers, numbers
   * and dotted names are read as one run. The finished list goes through processFormula.
   */
  public List parseFormula(String string) throws FunctionException
  {
    List tokensList = new ArrayList();
    int startpos = 0;
    int index = 0;
    int length = string.length();
    char curChar = ' ';
    for (;;)
    {
      while ((startpos < length) && isWhiteChar(curChar = string.charAt(startpos)))
        startpos++;
      if (startpos == length)
        return processFormula(tokensList);
      index = startpos;
      // Both quote kinds run to the next quote of the same kind, with no escape handling; reaching
      // the end first throws.
      if (curChar == '\"')
      {
        do
        {
          if (++index == length)
            throw new FunctionException("Undefined literal");
        }
        while (string.charAt(index) != '\"');
        tokensList.add(string.substring(startpos, ++index));
        startpos = index;
      }
      else if (curChar == '\'')
      {
        do
        {
          if (++index == length)
            throw new FunctionException("Undefined literal");
        }
        while (string.charAt(index) != '\'');
        tokensList.add(string.substring(startpos, ++index));
        startpos = index;
      }
      else if (curChar == '(')
      {
        // depth counts this bracket, so only the ")" that brings it from 1 to 0 ends the group and
        // "(a*(b+c))" is one token.
        int depth = 1;
        for (;;)
        {
          if (++index == length)
            throw new FunctionException("Undefined subcontext, missing ')'");
          if (string.charAt(index) == '(')
            depth++;
          else if (string.charAt(index) == ')')
          {
            if (depth-- == 1)
            {
              index++;
              // A group after another token goes to processSubFormula with that token, which
              // splits it into arguments when the token is a builtin name; a group at the start is
              // kept as one string.
              if (tokensList.size() > 0)
                processSubFormula((String)tokensList.get(tokensList.size() - 1), string.substring(startpos, index),
                                  tokensList);
              else
                tokensList.add(string.substring(startpos, index));
              startpos = index;
              break;
            }
          }
        }
      }
      else if (string.charAt(index) == ':')
      {
        while ((++index != length) && Character.isJavaIdentifierPart(string.charAt(index)));
        // A ":" followed by identifier characters forms one parameter token such as ":id"; a lone
        // ":" is a token by itself.
        tokensList.add(string.substring(startpos, index));
        startpos = index;
      }
      else if (Character.isJavaIdentifierPart(curChar) || (string.charAt(index) == '.'))
      {
        // Digits count as identifier characters, so "12.5" and "a.b" each become one token.
        while ((++index != length) && (Character.isJavaIdentifierPart(string.charAt(index)) ||
                                       (string.charAt(index) == '.')));
        tokensList.add(string.substring(startpos, index));
        startpos = index;
      }
      else if (curChar == '<')
      {
        // Two-character comparisons are read first: "<=" and "<>" win over a lone "<".
        index++;
        startpos = index;
        if ((index < length) && (string.charAt(index) == '='))
        {
          index++;
          startpos = index;
          tokensList.add("<=");
        }
        else if ((index < length) && (string.charAt(index) == '>'))
        {
          index++;
          startpos = index;
          tokensList.add("<>");
        }
        else
          tokensList.add("<");
      }
      else if (curChar == '>')
      {
        index++;
        startpos = index;
        if ((index < length) && (string.charAt(index) == '='))
        {
          index++;
          startpos = index;
          tokensList.add(">=");
        }
        else
          tokensList.add(">");
      }
      else if (curChar == '!')
      {
        index++;
        startpos = index;
        if ((index < length) && (string.charAt(index) == '='))
        {
          index++;
          startpos = index;
          tokensList.add("!=");
        }
        else
          tokensList.add("!");
      }
      else if (curChar == '=')
      {
        index++;
        startpos = index;
        if ((index < length) && (string.charAt(index) == '='))
        {
          index++;
          startpos = index;
          tokensList.add("==");
        }
        else
          tokensList.add("=");
      }
      else if ((curChar == '+') || (curChar == '-'))
      {
        // An empty list counts as following "*", so a leading sign is unary.
        String previousItem = (tokensList.size() == 0 ? "*" : (String)tokensList.get(tokensList.size() - 1));
        // After an arithmetic operator the sign is joined to the run that follows: "2*-3" gives 2,
        // *, -3 while "2-3" gives 2, -, 3.
        if (isUnaryFunction(previousItem))
        {
          while ((++index != length) &&
                 (Character.isJavaIdentifierPart(string.charAt(index)) || (string.charAt(index) == '.')));
          tokensList.add(string.substring(startpos, index));
          startpos = index;
        }
        else
        {
          index++;
          startpos = index;
          tokensList.add(String.valueOf(curChar));
        }
      }
      else if (curChar == '*')
      {
        index++;
        startpos = index;
        tokensList.add(String.valueOf(curChar));
      }
      else if (curChar == '/')
      {
        index++;
        startpos = index;
        tokensList.add(String.valueOf(curChar));
      }
      else if (curChar == '^')
      {
        index++;
        startpos = index;
        tokensList.add(String.valueOf(curChar));
      }
      else
      {
        // Any other character, such as "," or ")", becomes a one-character token.
        index++;
        startpos = index;
        tokensList.add(String.valueOf(curChar));
      }
    }
  }

  /**
   * Hook that receives every finished token list; here it returns the list unchanged.
   */
  protected List processFormula(List tokensList) throws FunctionException
  {
    return tokensList;
  }

  /**
   * Splits a bracket group that follows token. If token is a builtin name, each top-level comma
   * closes one argument, added as "(arg)" and followed by a shared FunctionCallType whose count is
   * the number of commas seen, so "(2,3)" after MAX yields (2), call, (3). With no comma the whole
   * group is added, then one call with count 1. A non-function token keeps the group whole, and a
   * comma in it throws.
   */
  protected List processSubFormula(String token, String content,
                                   List tokensList) throws FunctionException
  {
    int depth = 1;
    int index = 0;
    int startpos = 0;
    FunctionCallType atype = null;
    int count = 0;
    int functionid = 0;

    // A missing or empty previous token leaves the group as one string.
    if ((token == null) || (token.length() == 0))
    {
      tokensList.add(content);
      return tokensList;
    }

    int length = content.length();
    for (;;)
    {
      if (index == length)
        throw new FunctionException("Undefined subcontext, missing ')'");
      index++;
      // depth 1 means the comma is not inside an inner bracket, so "(f(a,b),c)" splits only once.
      if ((content.charAt(index) == ',') && (depth == 1))
      {
        // startpos sits on the opening "(" or on the previous comma, so substring(startpos + 1,
        // index) is the argument text alone.
        tokensList.add('(' + content.substring(startpos + 1, index) + ')');
        if ((functionid = functionLookUp(token)) == FunctionConstant.FUNC_ERROR)
        {
          throw new FunctionException("Undefined function '" + token + "'");
        }
        count++;
        if (atype == null)
        {
          atype = new FunctionCallType(token, functionid, count);
        }
        else
        {
          // The same marker object follows every argument but the last, and its count rises to the
          // total number of commas, which FunctionCallType uses to tell which of its parse calls
          // is the outermost.
          atype.setCount(count);
        }
        tokensList.add(atype);
        startpos = index;
      }
      if (content.charAt(index) == '(')
        depth++;
      else if (content.charAt(index) == ')')
      {
        if (depth-- == 1)
        {
          if (atype == null)
          {
            tokensList.add("(" + content.substring(startpos + 1, index) + ")");
            startpos = index;
            if ((functionid = functionLookUp(token)) != FunctionConstant.FUNC_ERROR)
            {
              count++;
              atype = new FunctionCallType(token, functionid, count);
              tokensList.add(atype);
            }
          }

          // After a comma, the text from the last comma to ")" is the final argument; in the
          // no-comma case startpos was moved to index, so nothing is added twice.
          if (startpos < index)
          {
            tokensList.add('(' + content.substring(startpos + 1, index) + ')');
          }

          return tokensList;
        }

      }
    }
  }


  /**
   * Wraps every builtin function call, together with its arguments, in an extra pair of braces
   **/
  private String setFunctionBrace(String str) throws FunctionException
  {
    int index = 0;
    int length = str.length();
    char curChar = ' ';
    int startpos = 0;

    StringBuffer sb = new StringBuffer(length + 32);

    while (startpos != length)
    {
      index = startpos;
      // Identifier runs are cut as in parseFormula; any other character is copied unchanged.
      if (Character.isJavaIdentifierPart((curChar = str.charAt(startpos))) || (str.charAt(index) == '.'))
      {
        while ((++index != length) && (Character.isJavaIdentifierPart(str.charAt(index)) ||
                                       (str.charAt(index) == '.')));
        String token = str.substring(startpos, index);
        // For a builtin name the scan runs to the ")" that closes the call: depth starts at 1, the
        // call's own "(" raises it to 2, and the matching ")" brings it back to 1. A name with no
        // closing bracket reaches the end and throws.
        if (functionLookUp(token) != FunctionConstant.FUNC_ERROR)
        {
          int depth = 1;
          for (;;)
          {
            if (index == length)
              throw new FunctionException("Undefined subcontext,you are missing ')'");
            if (str.charAt(index) == '(')
              depth++;
            else if ((str.charAt(index) == ')') && (--depth == 1))
            {
              index++;
              // The argument text, brackets included, is braced recursively, so "MAX(ABS(x),1)"
              // becomes "(MAX((ABS(x)),1))".
              sb.append( ('(' + token + setFunctionBrace(str.substring(startpos + token.length(), index)) + ')') );
              startpos = index;
              break;
            }
            index++;
          }
        }
        else
        {
          sb.append(token);
          startpos = index;
        }
      }
      else
      {
        sb.append(curChar);
        startpos = ++index;
      }
    }
    return sb.toString();
  }

  /**
   * True when token is one of the five arithmetic operators, meaning a following + or - is a sign;
   * after anything else, comparisons included, the sign is its own token.
   */
  private static boolean isUnaryFunction(String token)
  {
    return (token.equals("/") || token.equals("*") || token.equals("^") ||
            token.equals("+") || token.equals("-"));
  }

  /**
   * Only space, newline, tab and carriage return are skipped.
   */
  private static boolean isWhiteChar(char curChar)
  {
    return ((curChar == ' ') || (curChar == '\n') || (curChar == '\t') || (curChar == '\r'));
  }

  /**
   * Returns FUNC_ERROR for any name not in the table, including other letter cases.
   */
  public static int functionLookUp(String name)
  {
    Integer i = (Integer)mFunctionNames.get(name);
    if (i != null)
      return i.intValue();
    return FunctionConstant.FUNC_ERROR;
  }

  /**
   * Returns null for an id with no name.
   */
  public static String revFunctionLookUp(int num)
  {
    String fname = (String)mRevFunctionNames.get(new Integer(num));
    return fname;
  }


}
