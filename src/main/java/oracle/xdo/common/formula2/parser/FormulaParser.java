/*
 * Turns formula text into a tree of AST nodes and wraps it in a RootParameter with the text and
 * the variables recorded while parsing. next() tokenizes by advancing mPos over mText and leaves
 * one token of lookahead in mTok; each grammar method consumes tokens and builds two-child
 * FuncNodes. The fields hold a single parse's state, so calls to parse must not overlap.
 */
package oracle.xdo.common.formula2.parser;

import oracle.xdo.common.formula2.FPParsedFormula;
import oracle.xdo.common.formula2.impl.BaseParser;
import oracle.xdo.common.formula2.impl.RootParameter;
import oracle.xdo.common.formula2.impl.Utils;

/**
 * The formula parser: a recursive-descent parser that builds the AST node tree.
 * <pre>
 * start    := expr EOF
 * expr     := and ("||" and)*
 * and      := equal ("&amp;&amp;" equal)*
 * equal    := relation (("==" | "!=") relation)*
 * relation := sum (("&lt;" | "&lt;=" | "&gt;" | "&gt;=") sum)*
 * sum      := product (("+" | "-") product)*
 * product  := unary (("*" | "/" | "%") unary)*
 * unary    := "-" unary | "!" unary | primary
 * primary  := NUMBER | STRING | true | false | null | NAME "(" [list] ")" | NAME
 *           | "{" [list] "}" | "(" expr ")"
 * list     := expr ("," expr)*
 * </pre>
 * Operators become FuncNode nodes named by their token image; unary minus is "@U-MINUS".
 * A NUMBER may end in a Java suffix (L, d, f); a STRING is quoted with " or ', and \ escapes
 * the next character. A NAME holds letters, digits, '_', '.', '$', or is ${...}.
 */
public class FormulaParser extends BaseParser implements FormulaParserTreeConstants
{
  /**
   * Kinds double as indexes into tokenImage; PLUS..COMMA is the range next() scans for operators,
   * and LT..GE and STAR..PERCENT are the ranges relation() and product() test.
   */
  public static final int EOF = 0, NUMBER = 1, STRING = 2, NAME = 3, PLUS = 4, MINUS = 5,
    STAR = 6, SLASH = 7, PERCENT = 8, EQ = 9, NE = 10, LT = 11, LE = 12, GT = 13, GE = 14,
    AND = 15, OR = 16, NOT = 17, LPAREN = 18, RPAREN = 19, LBRACE = 20, RBRACE = 21, COMMA = 22;

  private static final String[] tokenImage = {
    "<EOF>", "<NUMBER>", "<STRING>", "<NAME>", "+", "-", "*", "/", "%", "==", "!=", "<", "<=",
    ">", ">=", "&&", "||", "!", "(", ")", "{", "}", ","
  };

  private String mText;
  private int mPos;
  private Token mTok;

  public static String getTokenImage(int kind)
  {
    return tokenImage[kind];
  }

  public FPParsedFormula parse(String formula)
  {
    clearReportError();
    clearParsedVariable();
    // A null formula parses as empty text, which gives EOF at once and fails in primary with "Was
    // expecting a value".
    mText = formula == null ? "" : formula;
    mPos = 0;
    try
    {
      // Primes the lookahead: every grammar method expects mTok to hold its first unconsumed
      // token.
      next();
      ASTStart start = new ASTStart(this, JJTSTART);
      start.jjtAddChild(expr(), 0);
      // Without this check, trailing text such as '1 2' would be dropped after the first
      // expression.
      if (mTok.kind != EOF)
        throw error("an operator or the end");
      RootParameter root = new RootParameter(start);
      root.setFormula(formula);
      root.setVariables(getParsedVariables());
      return root;
    }
    catch (ParseException e)
    {
      reportError(e.getMessage());
      return null;
    }
  }

  private ParseException error(String expected)
  {
    return new ParseException("Encountered \"" + mTok.image + "\" at column " + mTok.beginColumn
                              + ". Was expecting " + expected + ".");
  }

  private SimpleNode binary(int kind, SimpleNode left, SimpleNode right)
  {
    ASTFuncNode n = new ASTFuncNode(this, JJTFUNCNODE);
    n.jjtAddChild(left, 0);
    n.jjtAddChild(right, 1);
    n.setFunction(kind);
    return n;
  }

  private SimpleNode expr() throws ParseException
  {
    SimpleNode n = and();
    while (mTok.kind == OR)
    {
      next();
      n = binary(OR, n, and());
    }
    return n;
  }

  private SimpleNode and() throws ParseException
  {
    SimpleNode n = equal();
    while (mTok.kind == AND)
    {
      next();
      n = binary(AND, n, equal());
    }
    return n;
  }

  private SimpleNode equal() throws ParseException
  {
    SimpleNode n = relation();
    while (mTok.kind == EQ || mTok.kind == NE)
    {
      int k = mTok.kind;
      next();
      n = binary(k, n, relation());
    }
    return n;
  }

  private SimpleNode relation() throws ParseException
  {
    SimpleNode n = sum();
    // Like every binary loop here it is left-associative, so 1 < 2 < 3 compares the boolean from 1
    // < 2 with 3.
    while (mTok.kind >= LT && mTok.kind <= GE)
    {
      int k = mTok.kind;
      next();
      n = binary(k, n, sum());
    }
    return n;
  }

  private SimpleNode sum() throws ParseException
  {
    // Example: 2 + 3 * 4 gives +(2, *(3, 4)) because each side of '+' is read by product().
    SimpleNode n = product();
    while (mTok.kind == PLUS || mTok.kind == MINUS)
    {
      int k = mTok.kind;
      next();
      n = binary(k, n, product());
    }
    return n;
  }

  private SimpleNode product() throws ParseException
  {
    SimpleNode n = unary();
    while (mTok.kind >= STAR && mTok.kind <= PERCENT)
    {
      int k = mTok.kind;
      next();
      n = binary(k, n, unary());
    }
    return n;
  }

  private SimpleNode unary() throws ParseException
  {
    // Unary operators recurse, so --x gives two nested nodes, and they bind tighter than any
    // binary operator, so -2 * 3 is (-2) * 3.
    if (mTok.kind == MINUS || mTok.kind == NOT)
    {
      int k = mTok.kind;
      next();
      ASTFuncNode n = new ASTFuncNode(this, JJTFUNCNODE);
      n.jjtAddChild(unary(), 0);
      // Unary minus gets its own name so it is looked up apart from binary '-'.
      if (k == MINUS)
        n.setFunctionName(k, "@U-MINUS");
      else
        n.setFunction(k);
      return n;
    }
    return primary();
  }

  private SimpleNode primary() throws ParseException
  {
    Token t = mTok;
    switch (t.kind)
    {
      case NUMBER:
      {
        next();
        ASTConstant c = new ASTConstant(this, JJTCONSTANT);
        try
        {
          // The tokenizer accepts any run of digits and dots, such as '1.2.3', so a failed
          // conversion here is turned into a ParseException with the column.
          c.setValue(Utils.toNumber(t.image));
        }
        catch (NumberFormatException e)
        {
          throw new ParseException("Bad number \"" + t.image + "\" at column " + t.beginColumn + ".");
        }
        return c;
      }
      case STRING:
      {
        next();
        ASTConstant c = new ASTConstant(this, JJTCONSTANT);
        c.setValue(t.image);
        return c;
      }
      case NAME:
      {
        next();
        if (mTok.kind == LPAREN)
        {
          next();
          ASTFuncNode f = new ASTFuncNode(this, JJTFUNCNODE);
          list(f, RPAREN);
          f.setFunctionName(NAME, t.image);
          return f;
        }
        // Keywords match case-insensitively and only when not followed by '(', so TRUE is a
        // constant but true() is a call.
        String s = t.image.toLowerCase();
        if (s.equals("true") || s.equals("false"))
        {
          ASTConstant c = new ASTConstant(this, JJTCONSTANT);
          c.setValue(Boolean.valueOf(s));
          return c;
        }
        if (s.equals("null"))
        {
          ASTConstant c = new ASTConstant(this, JJTCONSTANT);
          // The cast picks the String overload of setValue, so null becomes a null string
          // constant.
          c.setValue((String)null);
          return c;
        }
        ASTVarName v = new ASTVarName(this, JJTVARNAME);
        v.setName(t.image);
        return v;
      }
      case LBRACE:
      {
        next();
        ASTArray a = new ASTArray(this, JJTARRAY);
        list(a, RBRACE);
        return a;
      }
      case LPAREN:
      {
        next();
        // Parentheses only group and make no node, so (a) returns a's node itself.
        SimpleNode n = expr();
        expect(RPAREN);
        return n;
      }
      default:
        throw error("a value");
    }
  }

  /** Reads [expr ("," expr)*] and the closing token, adding each expr to parent. */
  private void list(SimpleNode parent, int close) throws ParseException
  {
    int i = 0;
    // A closing token right away gives an empty list, so f() and {} have no children; a trailing
    // comma as in f(a,) fails in primary.
    if (mTok.kind != close)
    {
      parent.jjtAddChild(expr(), i++);
      while (mTok.kind == COMMA)
      {
        next();
        parent.jjtAddChild(expr(), i++);
      }
    }
    expect(close);
  }

  private void expect(int kind) throws ParseException
  {
    if (mTok.kind != kind)
      throw error("\"" + tokenImage[kind] + "\"");
    next();
  }

  /** Reads the next token into mTok. */
  private void next() throws ParseException
  {
    String s = mText;
    int n = s.length();
    while (mPos < n && Character.isWhitespace(s.charAt(mPos)))
      mPos++;
    int start = mPos;
    if (mPos >= n)
    {
      mTok = new Token(EOF, "<EOF>", start + 1);
      return;
    }
    char c = s.charAt(mPos);
    int kind;
    // A number starts with a digit or with '.' before a digit, so '.5' is a number while a lone
    // '.' reaches the operator scan and fails.
    if (Character.isDigit(c) || (c == '.' && mPos + 1 < n && Character.isDigit(s.charAt(mPos + 1))))
    {
      // Digits and dots are taken greedily with no limit on dots; an optional exponent and one
      // suffix letter may follow, as in '1.5e-3' or '10L'.
      while (mPos < n && (Character.isDigit(s.charAt(mPos)) || s.charAt(mPos) == '.'))
        mPos++;
      if (mPos < n && (s.charAt(mPos) == 'e' || s.charAt(mPos) == 'E'))
      {
        mPos++;
        if (mPos < n && (s.charAt(mPos) == '+' || s.charAt(mPos) == '-'))
          mPos++;
        while (mPos < n && Character.isDigit(s.charAt(mPos)))
          mPos++;
      }
      if (mPos < n && "lLdDfF".indexOf(s.charAt(mPos)) >= 0)
        mPos++;
      kind = NUMBER;
    }
    else if (c == '"' || c == '\'')
    {
      StringBuilder sb = new StringBuilder();
      mPos++;
      while (mPos < n && s.charAt(mPos) != c)
      {
        // A backslash keeps the next character as is, so 'it\'s' reads as it's, with no codes such
        // as \n; the image is the unquoted text, while other tokens keep their source text.
        if (s.charAt(mPos) == '\\' && mPos + 1 < n)
          mPos++;
        sb.append(s.charAt(mPos++));
      }
      // The column reported is that of the opening quote.
      if (mPos >= n)
        throw new ParseException("Unterminated string at column " + (start + 1) + ".");
      mPos++;
      mTok = new Token(STRING, sb.toString(), start + 1);
      return;
    }
    else if (c == '$' && mPos + 1 < n && s.charAt(mPos + 1) == '{')
    {
      // The whole ${...}, braces included, becomes the NAME image; it ends at the first '}', so
      // braces can't nest.
      int end = s.indexOf('}', mPos);
      if (end < 0)
        throw new ParseException("Unterminated ${ at column " + (start + 1) + ".");
      mPos = end + 1;
      kind = NAME;
    }
    else if (Character.isLetter(c) || c == '_' || c == '$')
    {
      // Dots and '$' after the first character keep a.b and x$1 as single NAME tokens.
      while (mPos < n && (Character.isLetterOrDigit(c = s.charAt(mPos)) || c == '_' || c == '.' || c == '$'))
        mPos++;
      kind = NAME;
    }
    else
    {
      kind = -1;
      for (int k = PLUS; k <= COMMA; k++)
      {
        String img = tokenImage[k];
        // The longest image wins, so '<=' is one token rather than '<' then '='; a lone '='
        // matches nothing and is an error.
        if (s.startsWith(img, mPos) && (kind < 0 || img.length() > tokenImage[kind].length()))
          kind = k;
      }
      if (kind < 0)
        throw new ParseException("Unexpected character '" + c + "' at column " + (start + 1) + ".");
      mPos += tokenImage[kind].length();
    }
    mTok = new Token(kind, s.substring(start, mPos), start + 1);
  }
}
