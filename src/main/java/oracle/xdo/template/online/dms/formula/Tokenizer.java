package oracle.xdo.template.online.dms.formula;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import oracle.xdo.template.online.dms.formula.Token.TYPE;
import oracle.xdo.template.online.dms.formula.impl.OperatorToken;

/** 
 * Converts a string expression into a linear list of tokens
 */
public class Tokenizer {

  // context holding the registered functions
  EvaluationContext mEvaluationContext = null;

  public Tokenizer(EvaluationContext ctx) {
      this.mEvaluationContext = ctx;
  }

  /** 
   * Return true if the char c is a 'part of number': either a digit or a decimal separator
   */
  private boolean isDigitOrDecimalSeparator(char c) {
    return (Character.isDigit(c) || c == '.');
  }
    
  /** 
   * Return true if the char c is a notation separator, i.e. 'e' or 'E'
   */
  private boolean isNotationSeparator(char c) {
    return (c == 'e' || c == 'E');
  }
    
  /** 
   * Check if a non-standard terminal operator is specified in the string and return the end index of the operator (closing parenthesis).
   * Non-standard operators must have the form: ' _[NDT](param1, param2,...paramN)';
   * return the same start index as the input if the terminal operator is not detected in the string from this position
   */
  int checkTerminalOperator(char[] exprChars, int startIndex) throws ParseException {
    // Recognises the form " _X(value)" with X being N, D or T, where the value is everything up to
    // the first ')'. For " _N(abc)" at 0 this returns 7, the index of ')'.
    boolean    bOK = false;
    int        endIndex = startIndex;
    
    // The length guard keeps startIndex+3 inside the array before those characters are read.
    if (startIndex < exprChars.length - 4 //
      && exprChars[startIndex] == ' ' //
      && exprChars[startIndex+1] == '_' //
      && exprChars[startIndex+3] == '(' //
      && (exprChars[startIndex+2] == 'N' || exprChars[startIndex+2] == 'D' || exprChars[startIndex+2] == 'T')) {
      endIndex = startIndex + 3;
      // Scanning stops at the last character, so a missing ')' raises a ParseException instead of
      // running past the end.
      while (endIndex < exprChars.length - 1) {
        if (exprChars[++endIndex] == ')') {
          bOK = true;
          break;
        }
      }

      if (!bOK) {
        throw new ParseException("Closing parenthesis is missing! ", startIndex);
      }
    } else {
      return endIndex;
    }
    return endIndex;
  }

  /** 
   * Search expression for IF statement at given location, return end index if statement was identified, return original start index otherwise
   */
  private int searchForIF(int startIndex, String expression) throws ParseException {
    int    endIndex = startIndex;

    // Only the spellings "if", "IF" and "If" match. The caller's bound of i < exprEnd - 3 keeps
    // this two-character substring in range.
    if ((expression.substring(startIndex, startIndex + 2).equals("if") || expression.substring(startIndex, startIndex + 2).equals("IF") || expression.substring(startIndex, startIndex + 2).equals("If"))
        && !Character.isLetterOrDigit(expression.charAt(startIndex + 2)) && expression.charAt(startIndex + 2) != '_') {
      endIndex = startIndex + 2;

      // Only spaces may sit between the keyword and '('. The index returned is that of '(', e.g.
      // "if (" at 0 gives 3.
      while((expression.charAt(endIndex)) != '(') {
        if(expression.charAt(endIndex) == ' ') {
          endIndex++;
          if(endIndex == expression.length())
            throw new ParseException("Parse failed for IF statement at: ", startIndex);
        } else {
          throw new ParseException("Parse failed for IF statement at: ", endIndex);
        }
      }
    } 
    return endIndex;
  }

  /** 
   * Create a concrete token instance based on the given token type
   */
  public Token createToken(TYPE type, String terminalValue) {
    Token    token = null;

    if (OperatorToken.isOperatorTokenType(type)) {
      
    }
    token =  new OperatorToken(type, terminalValue);
    
    return token;  
  }

  /** 
   * Create a concrete token instance based on the given token type
   */
  public Token createToken(TYPE type) {
    return new OperatorToken(type, null);
  }

  /** 
   * Take a string expression and generate a linear list of tokens
   * @throws ParseException
   */
  public List<Token> generateTokens(String expression) throws ParseException {
    List<Token> tokens = new ArrayList<Token>();
    char c;
    char[]  chars = expression.toCharArray();
    int openGroups = 0;
    Token lastToken = null;
    int exprEnd = expression.length();
    
    for (int i = 0; i < chars.length; i++) {
      int endTerminalIndex = checkTerminalOperator(chars, i);
      if (endTerminalIndex > i) {
        // The value starts after " _X(" (4 characters) and excludes the closing ')'. For " _D(x)"
        // at 0 this gives "x".
        String value = new String(chars, i + 4, endTerminalIndex - i - 4);
        switch (chars[i+2]) {

          case 'D':
            lastToken = new OperatorToken(TYPE._D, value);
            break;

          case 'N':
            lastToken = new OperatorToken(TYPE._N, value);
            break;

          case 'T':
            lastToken = new OperatorToken(TYPE._T, value);
            break;
        }
        // Resumes after the ')' once the loop increments, so the terminal's parenthesis is never
        // counted in openGroups.
        i = endTerminalIndex;
      } else {
        if (i < exprEnd - 3 && searchForIF(i, expression) > i) {
          int endIF = searchForIF(i, expression);
          lastToken = createToken(TYPE.IF);
          // Stops one short of '(' so the next pass tokenizes it as OPEN_GROUP and counts it as an
          // open group.
          i = (endIF - 1);
        } else if (i < exprEnd - 2 && Token.SYMBOL2RELATION.containsKey(expression.substring(i, i + 2))) {
            TYPE ty = Token.SYMBOL2RELATION.get(expression.substring(i, i + 2));
            lastToken = createToken(ty);
            // Skips the second character of the symbol just consumed.
            i++;
        } else if (i < exprEnd && Token.SYMBOL2RELATION.containsKey(expression.substring(i, i + 1))) {
            TYPE ty = Token.SYMBOL2RELATION.get(expression.substring(i, i + 1));
            lastToken = createToken(ty);
        } else {
          c = chars[i];
          TYPE tkType = OperatorToken.toType(String.valueOf(c));
          switch (c) {
          // ignore spaces
          case ' ':
            // Spaces add no token, because continue bypasses the add at the end of the loop.
            continue;
          case ',':
          case '+':
          case '-':
          case '*':
          case '/':
          case '^':
          case '&':
            lastToken = createToken(tkType);
            break;
          case '(':
            openGroups++;
            lastToken = createToken(TYPE.OPEN_GROUP);
            break;
          case ')':
            openGroups--;
            lastToken = createToken(TYPE.CLOSE_GROUP);
            break;
          default: 
            if (Character.isDigit(c)) {
              StringBuilder valueBuilder = new StringBuilder(1);
              valueBuilder.append(c);
              int numberLen = 1;
              boolean  lastCharNotationSeparator = false;
              // A sign is accepted only once an 'e' or 'E' has been seen, so "1.5e-3" is read as
              // one number while "1-3" stops at '-'.
              while (chars.length > (i + numberLen)) {
                if(isDigitOrDecimalSeparator(chars[i + numberLen])) {
                  valueBuilder.append(chars[i + numberLen]);
                } else if(isNotationSeparator(chars[i+numberLen])) {
                  valueBuilder.append(chars[i + numberLen]);
                  lastCharNotationSeparator = true;
                } else if(lastCharNotationSeparator && (chars[i+numberLen] == '-' || chars[i+numberLen] == '+')) {
                  valueBuilder.append(chars[i+numberLen]);
                } else 
                  break;
                numberLen++;
               }
              // skip to the end of number found
              i += numberLen - 1;
              lastToken = createToken(TYPE._N, valueBuilder.toString());
            } else if (Character.isLetter(c) || c == '_') {
              StringBuilder valBuilder = new StringBuilder();
              valBuilder.append(c);
              int offset = 1;
              while(chars.length > (i+offset) && (Character.isLetter(chars[i+offset]) || Character.isDigit(chars[i+offset]) || chars[i+offset] == '_')) {
                valBuilder.append(chars[i+offset++]);
              }
              // Names are upper-cased before lookup, so function names match regardless of case.
              String  name = valBuilder.toString().toUpperCase();
              if (mEvaluationContext.isFunctionName(name)) {
                TYPE tk = mEvaluationContext.getFunctionToken(name);
            lastToken = createToken(tk);
                  // Skips to the last character of the name, the same as for variables.
                  i += offset - 1;
              } else {
                // it is a variable name, typed by its data type: numbers _N, dates _D, others _T
                ExpressionContext.DATA_TYPE dt = mEvaluationContext.getVariableDataType(valBuilder.toString());
                lastToken = createToken(ExpressionContext.NUMBER_TYPES.contains(dt) ? TYPE._N : dt == ExpressionContext.DATA_TYPE.DATE ? TYPE._D : TYPE._T, valBuilder.toString());
                // skip to the end of variable 
                i += offset - 1;
              }
            }
          }
        }
      }
      
      tokens.add(lastToken);
    }
    
    // Only the net count of '(' and ')' is checked here, and the reported error offset is always
    // 0.
    if (openGroups != 0) {
      throw new ParseException("Unmatched parenthesis error! ", 0);
    }
    
    return tokens;
  }

  /**
   * Prints each token's symbol, and reports the position of any null entry instead of failing on
   * it.
   */
  void  printTokenList(List<Token>  tokens) {
    for (int  i = 0; i < tokens.size(); i++) {
      Token  tk = tokens.get(i);
      if (tk != null) {
        System.out.println(tk.getTokenSymbol());
      } else {
        System.out.println("Token is empty at : " + i + " !");
      }
    }
  }

}
