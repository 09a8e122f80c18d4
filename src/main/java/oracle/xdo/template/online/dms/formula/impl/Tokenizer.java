package oracle.xdo.template.online.dms.formula.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.Stack;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;

import oracle.xdo.template.online.dms.formula.EvaluationContext;
import oracle.xdo.template.online.dms.formula.ExpressionContext;
import oracle.xdo.template.online.dms.formula.FormulaException;
import oracle.xdo.template.online.dms.formula.Token;
import oracle.xdo.template.online.dms.formula.util.ExpressionParseException;
import oracle.xdo.template.online.dms.formula.util.InvalidVariableException;
import oracle.xdo.template.online.dms.formula.util.MessageUtil;
import oracle.xdo.template.online.dms.formula.util.ResourcesKeys;
import oracle.xdo.template.online.dms.formula.util.UnmatchedPairException;

/**
 * A class that makes tokens from the function expression and
 * checks each token's allowability. Also, checks each variable's
 * DATA_TYPE
 */
public class Tokenizer implements ResourcesKeys {
  /**
   * List of key words in formula expression
   */
  private static final Set<String> sKeyWords =
    new TreeSet<String>() {
      private static final long serialVersionUID = 6931543389142345764L;

      {
        add("BOTH");
        add("TRAILING");
        add("LEADING");
        add("FROM");
        add("WHEN");
        add("THEN");
        add("ELSE");
        add("END");
        add("FOR");
      }
  };
  /**
   * Map of equivalent Function names.
   */
  private static final Map<Token.TYPE, Token.TYPE> sFuncNameMap =
    new TreeMap<Token.TYPE, Token.TYPE>() {
      /**
       * Default version uid
       */
      private static final long serialVersionUID = 7818632580488997006L;

      {
        put(Token.TYPE.SUBSTRING, Token.TYPE.MID);
        put(Token.TYPE.TRUNC, Token.TYPE.ROUNDDOWN);
        put(Token.TYPE.TRUNCATE, Token.TYPE.ROUNDDOWN);
        put(Token.TYPE.INSERT, Token.TYPE.REPLACE);
        put(Token.TYPE.REPT, Token.TYPE.REPEAT);
        put(Token.TYPE.LOCATEN, Token.TYPE.LOCATE);
      }
    };
  /**
   * List of special operators which searchForSpecialOperator can check.
   */
  private static final List<Token.TYPE> sSpecialOperators =
      new ArrayList<Token.TYPE>() {
      private static final long serialVersionUID = -6175338544767423426L;

        {
          add(Token.TYPE.IN);
          add(Token.TYPE.NOT_IN);
        }
      };

  /**
   * Method to search for a special operator (IN or NOT_IN) starting
   * at the given index.
   * @param expression
   * @param fromIndex
   * @return the operator type found, or null
   */
  private Token.TYPE searchForSpecialOperator(String expression, int fromIndex) {
    Token.TYPE retType = null;
    String tail = expression.substring(fromIndex);

    for (Token.TYPE ty : sSpecialOperators) {

      String opName = ty.name();

      if (tail.length() <= opName.length())
      {
        continue;
      }
      char opEndChar = tail.charAt(opName.length());

      if (((opEndChar == ' ') || (opEndChar == '(')) &&
        opName.equalsIgnoreCase(tail.substring(0, opName.length()))) {

        retType = ty;
        break;

      } // if
    } // for

    return retType;

  }

  // The evaluation context containing variable data types, template and
  // values types
  EvaluationContext mEvaluationContext = null;

  // The original formula expression
  String mFormulaExpression = null;

  // This is the formula expression that has been pre-processed to get
  // rid of '&quot;' entities
  String mPreprocessedFormulaExpression = null;

  // The variable name and data type mapping
  private SortedMap<String, ExpressionContext.DATA_TYPE> mVariableTypes = null;
  private SortedSet<String> mUsedFields = new TreeSet<String>();

  // The template name and formula expression mapping
  private Map<String, String> mTemplateMap = null;

  // Expression text used in error messages
  private String mExpressionText = "";

  /**
   * Constructor
   *
   * @param ctx an object which contains parsed template
   * @throws FormulaException if any error occurs
   */
  public Tokenizer(EvaluationContext ctx) throws FormulaException {
    // Assign the evaluation context
    this.mEvaluationContext = ctx;

    this.mTemplateMap = ctx.getTemplateMap();
    this.mVariableTypes = ctx.getVariableDataTypeMap();
    this.mFormulaExpression = ((EvaluationContextImpl) ctx).getFormulaExpression();

    // Assign the processed formula expression
    this.mPreprocessedFormulaExpression = this.mFormulaExpression;
    // Replace '&quot;' entities with double quotes
    this.mPreprocessedFormulaExpression = this.mPreprocessedFormulaExpression.replaceAll("&quot;", "\"");

    for (Map.Entry<String, String> ent : this.mTemplateMap.entrySet()) {
      String key = ent.getKey();

      this.mPreprocessedFormulaExpression =
          replaceTemplate(key, this.mPreprocessedFormulaExpression);
    } // for

    // In the case where the variable is not exact match of DMS view variable
    // we need to cleanse this
    this.mPreprocessedFormulaExpression =
        identifyAllVariables(this.mPreprocessedFormulaExpression);

  }

  /**
   * Helper method to check whether a character is either a
   * numeric digit or a decimal separator.
   * @param c
   * @return True if Character is a Digit Or Decimal Separator. False otherwise.
   */
  private boolean isDigitOrDecimalSeparator(char c) {
    return Character.isDigit(c) ||
            (c == '.');

  }

  /**
   * Helper method to check whether a character is either
   * upper or lower case 'E' - which is used to denote scientific
   * notation.
   * @param c
   * @return
   */
  private boolean isNotationSeparator(char c) {
    return (c == 'e') || (c == 'E');

  }

  /**
   * Method to return all the fields used in this formula.
   * @return
   */
  public Set<String> getUsedFields() {

    return mUsedFields;

  }

  /**
   * Method to return the modified pre-processed formula expression
   *  - as in some instances - the expression has had to be modified.
   * @return
   */
  public String getPreprocessedFormulaExpression() {
    return mPreprocessedFormulaExpression;
  }

  /**
   * Searches for a terminal operator - which always looks like ' _N(', ' _D(',
   * ' _T(' or ' _B('.
   *
   * @param exprChars
   * @param startIndex Starting index to search from
   * @return the new Index value.
   */
  int checkTerminalOperator(char[] exprChars,
      int startIndex) throws FormulaException {
    boolean bOK = false;

    int endIndex = startIndex;

    // A terminal is ' _X(' with X one of N, D, T, B, and the check requires at least four more
    // characters after the start so that the lookahead stays inside the array.
    if ((startIndex < (exprChars.length - 4)) &&
        (exprChars[startIndex] == ' ') &&
        (exprChars[startIndex + 1] == '_') &&
        (exprChars[startIndex + 3] == '(') &&
        ((exprChars[startIndex + 2] == 'N') ||
         (exprChars[startIndex + 2] == 'D') ||
        (exprChars[startIndex + 2] == 'T') ||
        (exprChars[startIndex + 2] == 'B'))) {

      endIndex = startIndex + 3;

      // A text literal ends only at a ')' that directly follows a closing quote, so a ')' inside
      // the quoted text does not end the terminal.
      boolean textLiteral = isTextLiteral(exprChars, startIndex);

      // The index is raised before it is read, so a terminal that is never closed reaches
      // chars[length] and fails with an array index error rather than the unmatched-pair
      // exception.
      while (endIndex < (exprChars.length)) {
        endIndex++;

        int endIdx = endIndex;

        if (((exprChars[endIdx] == ')') && !textLiteral) ||
            ((exprChars[endIdx] == ')') &&
        (exprChars[endIndex - 1] == '"') && textLiteral)) {

          bOK = true;
          break;

        } // if
      } // while

      if (!bOK) {
        throw new UnmatchedPairException(MessageUtil.format("UNMATCHED_PAIR", "(", mExpressionText,
        ")"));

      } // if

      // The returned index points at the closing ')'. Any value greater than startIndex tells the
      // caller that a terminal was found.
      return endIndex;

    } else {
      // Not a special operator, so just return that position
      return (endIndex);

    } // if

  }

  /**
   * Create a token.
   *
   * @param type a token type.
   * @param terminalValue an value of a token
   * @return a token
   */
  public Token createToken(Token.TYPE type, String terminalValue) {
    Token token = null;

    if (OperatorToken.isOperatorTokenType(type)) {
      token = new OperatorToken(type, terminalValue);

    } else {
      token = new OperatorToken(type, terminalValue);

    } // if

    return token;
  }

  /**
   * Create a token.
   *
   * @param type a token type
   * @return a token
   */
  public Token createToken(Token.TYPE type) {
    return new OperatorToken(type, null);
  }

  /**
   * Returns true if a variable path step ('/' followed by a letter or '_')
   * starts at the given position.
   * @param chars
   * @param position
   * @return
   */
  private boolean isStepStart(char[] chars, int position) {
    char c1 = chars[position];
    char c2 = chars[position + 1];

    return (c1 == '/') && (Character.isLetter(c2) || (c2 == '_'));

  }

  private String identifyAllVariables(String expression)
    throws FormulaException {
    StringBuilder processed = new StringBuilder();

    String expression0 = removeTabsAndLinebreaks(expression);

    String remaining = expression0;
    int exprLen  = expression.length();

    // Quoted segments are copied unchanged. Everything else goes to processFirstPath, which
    // consumes up to the end of one variable path at a time.
    while (!remaining.isEmpty() &&
           remaining.length() <= exprLen) {
      // Quoted text is copied unchanged
      int idx = remaining.indexOf('\"');

      if (idx == 0) {
        // An opening quote with no closing quote is a parse error. The slice taken includes both
        // quotes.
        int idx2 = remaining.substring(1).indexOf('\"');

        if (idx2 < 0) {
          throw new ExpressionParseException(MessageUtil.format("PARSE_ERROR",
            remaining.substring(1), mExpressionText));

        }
        processed.append(remaining.substring(0, idx2 + 2));
        remaining = remaining.substring(idx2 + 2);

      } else {
        remaining = processFirstPath(processed, remaining);

      }

    }

    return processed.toString();

  }

  private boolean isVariableCandidate(String fromKey) {
    SortedMap<String, ExpressionContext.DATA_TYPE> tailMap = mVariableTypes.tailMap(fromKey);

    // This is a prefix test on the sorted variable names. It is true when any known variable
    // starts with fromKey, so the path may still grow.
    return (!tailMap.isEmpty() && tailMap.firstKey().startsWith(fromKey));

  }

  String processFirstPath(StringBuilder processed, String expression)
    throws FormulaException {
    String remaining;

    remaining = expression;

    char[] chars = expression.toCharArray();

    int searchEnd = expression.length() - 1;

    int idx = remaining.indexOf("\"");

    if (idx > 0) {
      searchEnd = idx;

    }

    int i = 0;

    // This looks for '/' followed by a letter or '_', stopping before the first quote. Nothing is
    // found when i reaches searchEnd.
    while ((i < searchEnd) && !isStepStart(chars, i)) {
      i++;

    }

    if (i != searchEnd) {
      processed.append(expression.substring(0, i));
      processed.append(' ');

      int lastPathEnd = 0;
      String lastPathKey = null;

      boolean bPathEnd = false;

      StringBuilder pathBuilder = new StringBuilder();
      // The path starts with the '/' and its first character. For each later character, a
      // separator character ends the path. '/' and '-' end it only when no variable name continues
      // with them.
      pathBuilder.append(expression.substring(i, i + 2));

      for (int k = i + 2; k <= searchEnd; k++) {

        char c = expression.charAt(k);

        switch (c) {

        case '(':
        case ')':
        case ',':
        case '+':
        case '*':
        case '^':
        case '=':
        case ' ':
        case '!':
        case '|':
        case '&':
        case '>':
        case '<':
          bPathEnd = true;

          break;

        case '/':

        case '-':

          String currKey = pathBuilder.toString();

          String fromKey = currKey + c;
          if (!isVariableCandidate(fromKey)) {
            bPathEnd = true;

         } else {
            // The longest complete variable seen so far is remembered, so that backing off to it
            // is possible when a longer candidate fails to match.
            if (mVariableTypes.get(currKey) != null) {
              lastPathEnd = k;
              lastPathKey = currKey;
            }
          }

          break;

        default:

          // The last character before searchEnd belongs to the path. The k++ makes substring(k)
          // start after it.
          if (k == searchEnd) {
            pathBuilder.append(c);
            bPathEnd = true;

            k++;

          } // if

          break;

        } // switch

        if (bPathEnd && !pathBuilder.toString().isEmpty()) {
              String key = pathBuilder.toString();

              if (mVariableTypes.containsKey(key)) {
                mUsedFields.add(pathBuilder.toString());
                processed.append(' ');
                processed.append(key);
                processed.append(' ');

                remaining = expression.substring(k);
                return remaining;

              } else {
                if (lastPathEnd > 0) {
                  mUsedFields.add(lastPathKey);
                  processed.append(' ');
                  processed.append(lastPathKey);
                  processed.append(' ');

                  remaining = expression.substring(lastPathEnd);
                  return remaining;
                } else {
                  // A path that is not a variable but whose text after '/' is a function name
                  // means '/' was division. Only the '/' is emitted, and the scan goes on after
                  // it.
                  boolean b =  mEvaluationContext.isFunctionName(key.substring(1));

                  if (b) {
                    processed.append(' ');
                    processed.append(expression.charAt(i));
                    processed.append(' ');

                    remaining = expression.substring(i + 1);
                    return remaining;

                  } else {
                    throw new InvalidVariableException(MessageUtil.format("INVALID_VAR", key,
                    mExpressionText));

                  }
                }

              } // if
            } // if

            pathBuilder.append(c);
      }

    } else {
      // With no path present, the whole string, or the part before the quote, is copied and the
      // rest is returned to the caller.
      if (i == expression.length() - 1) {
        processed.append(expression.substring(0, expression.length()));
        remaining = "";
      } else {
        processed.append(expression.substring(0, i));
        remaining = expression.substring(i);

      }
    }

    return remaining;

  }

  private boolean isTextLiteral(char[] exprChars, int startIndex) {

    boolean isTextLiteral = false;

    if (startIndex + 4 < exprChars.length &&
      exprChars[startIndex + 2] == 'T' &&
      exprChars[startIndex + 4] == '"') {

      isTextLiteral = true;
    }

    return isTextLiteral;

  }

  /**
   * Generate a token list from a formula expression.
   *
   * @param expression a formula expression
   * @return a token list
   * @throws FormulaException if expression is invalid
   */
  public List<Token> generateTokens(String expression)
    throws FormulaException {
    List<Token> tokens = new ArrayList<Token>();

    char[] chars = expression.toCharArray();

    int openGroups = 0;
    Token lastToken = null;

    int exprEnd = expression.length();

    boolean lastTRIM = false;
    String lastTRIM_Dir = "";

    int caseStartCnt = 0;
    int ifStartCnt = 0;

    Stack<Token> ifOrCaseStack = new Stack<Token>();

    // This is the main bit of code that does the parsing within the formula expression
    // It basically, makes it into a series of enumerated tokens, which it then uses
    // to make an expression tree.
    for (int i = 0; i < chars.length; i++) {
      // First check to see if there's a terminal operator
      int endTerminalIndex = checkTerminalOperator(chars, i);

      if (endTerminalIndex > i) {
        boolean textLiteral = isTextLiteral(chars, i);
        // The value runs from just after ' _X(' to just before ')', and for text literals the
        // surrounding quotes are also dropped. For ' _T("ab")' at index 0, ')' is at 9, so the
        // value starts at 5 with length 9-0-2-4 = 3, giving ab" with the closing quote kept.
        String value = new String(chars, (i + 4) + (textLiteral ? 1 : 0),
                                  (endTerminalIndex - i) - (textLiteral ? 2 : 0) - 4);

        switch (chars[i + 2]) {

        case 'N':
          if (lastToken instanceof OperatorToken) {
            OperatorToken lastOp = (OperatorToken) lastToken;
            // After '|' marks the previous numeric token as multivalued, the next numeric terminal
            // is added to that token instead of creating a new one, and nothing is appended to the
            // list.
            if (lastOp.isMultivalued() && (lastOp.getTokenType() == Token.TYPE._N)) {
              i = endTerminalIndex;
              lastOp.addValue(value);

              continue;

            }
          }
          lastToken = new OperatorToken(Token.TYPE._N, value);

          break;

        case 'B':
          lastToken = new OperatorToken(Token.TYPE._B, value);

          break;

        case 'T':
          lastToken = new OperatorToken(Token.TYPE._T, value);

          break;

        case 'D':
          lastToken = new OperatorToken(Token.TYPE._D, value);

          break;

        default:

          break;

        }

        i = endTerminalIndex;

      } else {

        Token.TYPE t = searchForSpecialOperator(expression, i);

        if (t != null) {
          lastToken = createToken(t);
          // The index is left on the character after the operator name, which is always a space or
          // '(' as searchForSpecialOperator requires, and the loop's own i++ then skips it.
          i += t.name().length();

        } else {

          // Two-character relation symbols are tried before one-character ones so that, for
          // example, '<=' is not split into '<' and '='. Neither form is matched in the last two
          // positions of the expression.
          if ((i < (exprEnd - 2)) &&
              Token.SYMBOL2RELATION.containsKey(expression.substring(i,
              i + 2))) {

            Token.TYPE ty =
              Token.SYMBOL2RELATION.get(expression.substring(i, i + 2));
            lastToken = createToken(ty);
            // Together with the loop's increment this skips both characters of the symbol.
            i++;

          } else {
            if ((i < (exprEnd - 2)) &&
                Token.SYMBOL2RELATION.containsKey(expression.substring(i,
                i + 1))) {

              Token.TYPE ty =
                Token.SYMBOL2RELATION.get(expression.substring(i, i + 1));
              lastToken = createToken(ty);

            } else {

              char c = chars[i];
              Token.TYPE tkType = OperatorToken.toType(String.valueOf(c));

              switch (c) {

              case '-':

              case '+':

              case '*':

              case '/':

              case '^':
              case ',':
              case '&':
                lastToken = createToken(tkType);

                break;

              case '(':
                openGroups++;
                // Inside TRIM( the first argument may be a quoted trim character or FROM. When
                // makeFirstDirectiveForTrim consumed it, the OPEN_GROUP it already added is kept
                // and no second one is produced.
                if (lastToken != null) {
                  if (lastToken.getTokenType() == Token.TYPE.TRIM) {
                    lastTRIM = true;

                    int tokenCnt = tokens.size();
                    int h =
                      makeFirstDirectiveForTrim(i + 1, chars, "B", tokens);
                    if (tokens.size() > tokenCnt) {
                      i = h;
                      continue;
                    }
                  }
                }
                lastToken = createToken(Token.TYPE.OPEN_GROUP);

                break;

              case ')':
                openGroups--;
                lastToken = createToken(Token.TYPE.CLOSE_GROUP);

                break;

              case ' ':

                // Do nothing
                continue;

                // Support the '|' operator for multi-valued items.
              case '|':
                ((OperatorToken) lastToken).setMultivalued();

                continue;

              default:

                if (Character.isDigit(c)) {
                  StringBuilder valueBuilder = new StringBuilder(1);
                  valueBuilder.append(c);

                  boolean lastCharNotationSeparator = false;
                  int numberLen = 1;

                  // This consumes digits, '.', at most one exponent marker, and a sign only
                  // directly after it. The number's text is stored in a _N token after the
                  // loop.
                  while ((chars.length) > (i + numberLen)) {

                    if (isDigitOrDecimalSeparator(chars[i + numberLen])) {
                      valueBuilder.append(chars[i + numberLen]);
                    } else if (isNotationSeparator(chars[i + numberLen])) {
                      // A second 'e' or 'E' in a row, as in "1ee5", is rejected as a parse error.
                      if (lastCharNotationSeparator) {
                        throw new ExpressionParseException(MessageUtil.format("PARSE_ERROR",
                        String.valueOf(chars[i + numberLen]), mExpressionText));
                      } else {
                        valueBuilder.append(chars[i + numberLen]);
                        lastCharNotationSeparator = true;

                      }
                    } else if (lastCharNotationSeparator) {
                      if ((chars[i + numberLen] == '-') ||
                          (chars[i + numberLen] == '+')) {
                        valueBuilder.append(chars[i + numberLen]);

                      } else {
                        break;

                      }
                    } else {
                      break;

                    }

                    numberLen++;

                  } // while

                  // The index ends on the last character of the number, and the loop's increment
                  // moves past it.
                  i += (numberLen - 1);
                  lastToken = new OperatorToken(Token.TYPE._N, valueBuilder.toString());

                } else if (Character.isLetter(c) || (c == '_')) {
                  StringBuilder nameBuilder = new StringBuilder();
                  nameBuilder.append(c);

                  int currIdx = i + 1;
                  for (; ((chars.length) > currIdx) &&
                         (Character.isLetter(chars[currIdx]) ||
                          Character.isDigit(chars[currIdx]) ||
                          (chars[currIdx] == '_')); currIdx++) {
                    nameBuilder.append(chars[currIdx]);

                  } // for

                  String originalName = nameBuilder.toString();
                  String name = originalName.toUpperCase();

                  // Inside TRIM(...): handle the BOTH/TRAILING/LEADING
                  // directive and the FROM keyword.
                  if (lastTRIM) {
                    // FROM ends the TRIM directive section. BOTH, TRAILING or LEADING is changed
                    // into a _T token whose text is the direction letter followed by the trim
                    // character.
                    if (name != null && name.equals("FROM")) {

                      lastTRIM = false;
                      lastTRIM_Dir = "";

                    } else if ("BOTH".equals(name) ||
                               "TRAILING".equals(name) ||
                               "LEADING".equals(name)) {
                      lastTRIM_Dir = "BOTH".equals(name) ?
                                     "B" :
                                     "TRAILING".equals(name) ? "T" : "L";

                      i = makeFirstDirectiveForTrim(currIdx, chars,
                                                    lastTRIM_Dir, tokens);

                      continue;

                    }
                  }

                  // Implementing NOT(...)
                  if ("NOT".equals(name)) {
                    // If NOT is not followed by '(' (after spaces), the next word is joined to it,
                    // so that "NOT IN" style names are looked up as one function name. This reads
                    // chars[h] without a bounds check when NOT ends the expression.
                    int h = i + 3;
                    while (h < chars.length) {
                      if (chars[h] != ' ') {
                        break;
                      }

                      h++;
                    }

                    if (chars[h] != '(') {
                      while (Character.isLetter(chars[h])) {
                        h++;

                      }
                      originalName = expression.substring(i, h);
                      name = originalName.toUpperCase();
                    }
                  }

                  if (mEvaluationContext.isFunctionName(name)) {

                    Token.TYPE tk = mEvaluationContext.getFunctionToken(name);
                    // Synonym functions are merged into one canonical token type, for example
                    // TRUNC and TRUNCATE into ROUNDDOWN.
                    Token.TYPE mapped = sFuncNameMap.get(tk);
                    if (mapped != null) {
                      tk = mapped;
                    }
                    // An IF without '(' is the IF ... THEN ... ELSE ... END form. An IF token and
                    // an OPEN_GROUP are emitted, and the IF is pushed so that the matching END can
                    // close it.
                    if (name.equals("IF") &&
                        !searchForOpenGroup(currIdx, chars)) {
                      ifStartCnt++;

                      Token currToken = createToken(Token.TYPE.IF);
                      ifOrCaseStack.add(currToken);
                      tokens.add(currToken);
                      tokens.add(createToken(Token.TYPE.OPEN_GROUP));

                      i = currIdx - 1;
                      continue;

                    }

                    lastToken = createToken(tk);
                    i = currIdx - 1;

                    // CASE is pushed onto the stack only in its keyword form. processCaseStatement
                    // then emits the opening group tokens.
                    if (tk == Token.TYPE.CASE) {
                      if (!searchForOpenGroup(i + 1, chars)) {
                        caseStartCnt++;
                        Token currToken = createToken(Token.TYPE.CASE);
                        ifOrCaseStack.add(currToken);

                      }
                      tokens.add(lastToken);
                      i = processCaseStatement(i, expression, tokens);

                      continue;

                    }
                  } else {
                    if (name.startsWith("/") || isKeyWord(name)) {
                      i = currIdx - 1;

                      // In the keyword form, END closes the group opened by IF or CASE and pops
                      // the stack, which is empty-stack unsafe when END has no opener. WHEN, THEN,
                      // ELSE, FOR and FROM become argument separators.
                      if (name.equals("END") || name.equals("FROM") ||
                          name.equals("WHEN") || name.equals("THEN") ||
                          name.equals("ELSE") || name.equals("FOR")) {
                        if (name.equals("END")) {
                          Token top = ifOrCaseStack.pop();
                          lastToken = createToken(Token.TYPE.CLOSE_GROUP);
                          if (top.getTokenType() == Token.TYPE.IF) {
                            if (ifStartCnt > 0) {
                              ifStartCnt--;

                            }
                          } else {
                            if (caseStartCnt > 0) {
                              caseStartCnt--;

                            }
                          }
                        } else {
                          lastToken = createToken(Token.TYPE.COMMA);

                        } // if
                        tokens.add(lastToken);

                        continue;

                      }

                      // The TRIM directives BOTH, TRAILING and LEADING, or names starting with
                      // '/', add no token when they reach this point.
                      continue;

                    } else {
                      throw new ExpressionParseException(MessageUtil.format("PARSE_ERROR",
                      originalName, mExpressionText));

                    }
                  }

                } else {
                  break;

                }
              }
            }
          }
        }
      }
      // Each loop pass that does not continue appends lastToken, so a character that sets no new
      // token adds the previous token again.
      tokens.add(lastToken);

    }

    if (openGroups != 0) {
      throw new UnmatchedPairException(MessageUtil.format("UNMATCHED_PAIR", "(", mExpressionText,
      ")"));

    }
    // An unmatched IF keyword form is not reported here, because only the CASE counter is checked.
    if (caseStartCnt != 0) {
      throw new UnmatchedPairException(MessageUtil.format("UNMATCHED_PAIR", "CASE",
      mExpressionText, "END"));

    }

    return tokens;
  }

  private int makeFirstDirectiveForTrim(int h, char[] chars,
                                        String lastTRIM_Dir,
                                        List<Token> tokens) throws FormulaException {

    // Skip any leading spaces...
    int i = h;
    Token tk = null;

    while (chars[h] == ' ') {
      h++;

    }
    // A quoted single character, such as 'x', is the trim character. An OPEN_GROUP is added only
    // if TRIM is still the last token, so it is never doubled.
    if ((chars[h] == '\'') && (chars[h + 2] == '\'')) {
      // Add in a Notional data item, as well as an extra open
      // group, as trailing is always associated with Trim(
      String val = lastTRIM_Dir + chars[h + 1];

      if (tokens.get(tokens.size() - 1).getTokenType() == Token.TYPE.TRIM) {
        tokens.add(new OperatorToken(Token.TYPE.OPEN_GROUP));
      }

      tk = new OperatorToken(Token.TYPE._T, val);
      i = h + 2;

    } else if ((chars[h] == 'f') || (chars[h] == 'F')) {
      // We're merely checking whether the next quantity is
      // 'from'
      String from = new String(chars, h, 4).toUpperCase();

      if (!from.equals("FROM")) {
        // Returning h-1 or less tells the caller that nothing was consumed, and tokenizing then
        // goes on normally from that point.
        return h - 1;

      }
      // This is so as to trim white space...
      String val = lastTRIM_Dir + ' ';

      if (tokens.get(tokens.size() - 1).getTokenType() == Token.TYPE.TRIM) {
        tokens.add(new OperatorToken(Token.TYPE.OPEN_GROUP));
      }

      tk = new OperatorToken(Token.TYPE._T, val);

      i = h - 1;

    } else if ((chars[h] == '_') || (chars[h] == 'b') || (chars[h] == 'B') ||
               (chars[h] == 'l') || (chars[h] == 'L') || (chars[h] == 't') ||
               (chars[h] == 'T') || Character.isLetter(chars[h])) {
      // Not necessarily an error at all, yet we can't really do anything
      // if this type of quantity IS the case - yet we can subsequently
      // parse it.
      return (h - 1);

    } else {
      throw new ExpressionParseException(MessageUtil.format("PARSE_ERROR",
      Token.TYPE.TRIM.name(), mExpressionText));

    }

    tokens.add(tk);

    return (i);

  }

  private boolean searchForOpenGroup(int h, char[] chars) {

    for (; h < chars.length; h++) {
      if (chars[h] != ' ') {
        break;

      }
    }

    // When only spaces remain, h equals chars.length and this throws an array index error.
    return chars[h] == '(';

  }

  private int processCaseStatement(int startIndex, String expression,
                                   List<Token> tokens) throws FormulaException {
    int endIndex = startIndex;
    int h = startIndex + 1;
    char[] chars = expression.toCharArray();

    while (h < (chars.length) && chars[h] == ' ') {
      h++;

    }

    if (h == (chars.length)) {
      throw new UnmatchedPairException(MessageUtil.format("UNMATCHED_PAIR", "CASE",
      mExpressionText, "END"));

    }

    if (chars[h] != '(') {
      // The keyword CASE WHEN form is treated like CASE(TRUE(), ...): an OPEN_GROUP and TRUE() are
      // emitted, and the index is returned just before WHEN so that WHEN becomes the first comma.
      endIndex = h - 1;

      if ((chars[h] == 'W') || (chars[h] == 'w')) {
        // Get next four characters - if they read when
        String substr = expression.substring(h, h + 4).toUpperCase();

        if (substr.equals("WHEN")) {
          // Then get the when..<stuff> value
          tokens.add(createToken(Token.TYPE.OPEN_GROUP));
          tokens.add(createToken(Token.TYPE.TRUE));
          tokens.add(createToken(Token.TYPE.OPEN_GROUP));
          tokens.add(createToken(Token.TYPE.CLOSE_GROUP));

        }

      } else {
        // CASE followed by an expression, as in CASE x WHEN ..., gets only an opening group.
        endIndex = h - 2;

        tokens.add(createToken(Token.TYPE.OPEN_GROUP));

      }
    }

    return endIndex;

  }

  /**
   * Check a currentWord is keyword.
   *
   * @param name a word to check
   * @return true if a word is keyword otherwise false.
   */
  private static boolean isKeyWord(String name) {
    return sKeyWords.contains(name);
  }

  /**
   * Print all tokens in list.
   * @param tokens a token list to print
   */
  void printTokenList(List<Token> tokens) {
    for (int i = 0; i < tokens.size(); i++) {
      Token tk = tokens.get(i);

      if (tk != null) {
        System.out.println(tk.getTokenSymbol());
      } else {
        System.out.println("Token is empty at : " + i + " !");
      }
    }
  }

  /**
 * Remove tabs and linebreaks from the formula.
 * @param input
 *
 * @return modified input without tabs and line breaks.
 */
private String removeTabsAndLinebreaks(String input){
    StringBuffer result = new StringBuffer();
    for (int i =0; i <input.length(); i++){
        if (input.charAt(i) == '\n' ||
            input.charAt(i) == '\r' ||
            input.charAt(i) == '\t'){

          result.append(' ');
        } else {

          result.append(input.charAt(i));
        }
    }

    return result.toString();
}


  private SortedMap<Integer, String> getParamValues(String templateName,
                                                    int start,
                                                    String expression) throws FormulaException {
    SortedMap<Integer, String> paramValues = new TreeMap<Integer, String>();
    int argStart = start + templateName.length();
    int end = expression.length();

    // This finds the template's '(' after its name. openCnt starts at 1 for that parenthesis.
    while (argStart < end - 1) {
      if (expression.charAt(argStart) == '(') {
        argStart++;

        break;
      }

      argStart++;

    }

    int openCnt = 1;
    int argEnd = argStart;

    while (argEnd < end) {
      if (expression.charAt(argEnd) == ',') {
        if (openCnt == 1) {
          String argExpr = expression.substring(argStart, argEnd).trim();
          // Arguments are keyed by the position of the ',' or ')' that ends them, so the sorted
          // map keeps them in order and its last key is the closing parenthesis.
          paramValues.put(argEnd, argExpr);

          argStart = argEnd + 1;
          argEnd = argStart;
          continue;
        }
      } else if (expression.charAt(argEnd) == '(') {
        openCnt++;

      } else if (expression.charAt(argEnd) == ')') {

        if (--openCnt == 0) {
          String argExpr = expression.substring(argStart, argEnd).trim();
          paramValues.put(argEnd, argExpr);

          break;

        } // if
      } // if

      argEnd++;

    }

    if (openCnt > 0) {

      throw new UnmatchedPairException(MessageUtil.format("UNMATCHED_PAIR", "(", mExpressionText,
      ")"));

    } // if

    return paramValues;

  }

  private String setParamValues(String templateName, int start,
                                String expression) throws FormulaException {

    String result = expression;

    String template = mTemplateMap.get(templateName);

    SortedMap<Integer, String> li = getParamValues(templateName, start, expression);

    if (li != null) {
      int index = 1;

      for (Map.Entry<Integer, String> ent : li.entrySet()) {
        String param = "param" + index;
        String paramVal = ent.getValue();

        // This replaces paramN by the Nth argument with regex replaceAll. The pattern does not
        // match inside a longer name such as "param10", and the argument is used as literal text.
        template = template.replaceAll(param + "(?![0-9])", Matcher.quoteReplacement(paramVal));

        index++;

      }

      Integer endArg = li.lastKey();
      // The whole call, from the template name through its closing ')', is replaced by the
      // expanded template padded with spaces.
      result = result.substring(0, start) + " " + template + " "
          + result.substring(endArg.intValue() + 1);

    }

    return result;

  }

  private String replaceTemplate(String templateName,
                                 String formula) throws FormulaException {

    String result = formula;
    int idx = result.indexOf(templateName);

    // The search starts again from the beginning after each expansion. A template whose body
    // contains its own name never ends.
    while (idx >= 0) {
      result = setParamValues(templateName, idx, result);

      idx = result.indexOf(templateName);
    }

    return result;

  }
}
