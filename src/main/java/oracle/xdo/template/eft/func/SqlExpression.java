/*
 * Reads the whole expression text up front, then parses it by recursive descent with one token of
 * lookahead held in mToken. next() scans the token at mPos, and each grammar method consumes its
 * operands before appending its own component to the grammar vector, which yields postfix order.
 * Callers build or ReInit the parser with a Reader, call parse, then read getGrammerStack. ReInit
 * makes a new vector, so a stack taken earlier keeps the old result. Scanning errors are
 * TokenMgrError; grammar errors are ParseException.
 */
package oracle.xdo.template.eft.func;

import java.io.IOException;
import java.io.Reader;
import java.util.Vector;

/**
 * Parser of the SQL-like expressions of eText templates. It leaves the expression on its grammar
 * stack in postfix order: operands (literals, columns) first, then the function, calculation or
 * logic component that uses them.
 * <pre>
 * expr    := and (OR and)*
 * and     := not (AND not)*
 * not     := NOT not | compare
 * compare := sum [(= | &lt;&gt; | != | &lt; | &lt;= | &gt; | &gt;= | LIKE) sum | IS [NOT] NULL]
 * sum     := product ((+ | - | '||') product)*
 * product := unary ((* | DIV) unary)*
 * unary   := (- | +) unary | primary
 * primary := number | 'string' | NULL | ( expr ) | name ( [expr (, expr)*] ) | name
 * </pre>
 * A name may hold an XPath step such as "Invoice/Amount" or "Line[1]", so "/" is not an
 * operator; division is written DIV.
 */
public class SqlExpression implements SqlExpressionConstants
{
  private String mText;
  private int mPos;
  private Token mToken;
  private Vector mGrammer = new Vector(20);

  public SqlExpression(Reader in)
  {
    ReInit(in);
  }

  public void ReInit(Reader in)
  {
    StringBuffer sb = new StringBuffer();
    char[] buf = new char[256];
    int n;
    try
    {
      // Reading stops once read returns 0 or -1; an IOException is rethrown as the unchecked
      // TokenMgrError.
      while ((n = in.read(buf)) > 0)
        sb.append(buf, 0, n);
    }
    catch (IOException e)
    {
      throw new TokenMgrError(e.getMessage());
    }
    mText = sb.toString();
    mPos = 0;
    mToken = null;
    mGrammer = new Vector(20);
  }

  public Vector getGrammerStack()
  {
    return mGrammer;
  }

  public void parse() throws ParseException
  {
    // Loads the first lookahead token. Any token other than EOF left after expr is an error, so "a
    // b" fails at b.
    next();
    expr();
    if (mToken.kind != EOF)
      throw new ParseException("Unexpected '" + mToken.image + "' at " + mToken.beginColumn);
  }

  // ---- tokens

  private static boolean isNameChar(char c)
  {
    // Path characters count as name characters, so Invoice/@id stays one IDENTIFIER; this is why
    // division must be written DIV.
    return Character.isLetterOrDigit(c) || c == '_' || c == '.' || c == '/' || c == '@'
      || c == ':' || c == '$' || c == '#' || c == '&';
  }

  private void next()
  {
    while (mPos < mText.length() && Character.isWhitespace(mText.charAt(mPos)))
      mPos++;
    int start = mPos;
    if (mPos >= mText.length())
    {
      mToken = new Token(EOF, "<EOF>", start);
      return;
    }
    char c = mText.charAt(mPos);
    // A leading dot starts a number only when a digit follows, and only the first dot joins, so
    // "1.2.3" scans as 1.2 and then .3.
    if (Character.isDigit(c) || (c == '.' && mPos + 1 < mText.length() && Character.isDigit(mText.charAt(mPos + 1))))
    {
      boolean dot = false;
      while (mPos < mText.length() && (Character.isDigit(mText.charAt(mPos)) || (!dot && mText.charAt(mPos) == '.')))
      {
        dot |= mText.charAt(mPos) == '.';
        mPos++;
      }
      mToken = new Token(dot ? DECIMAL_LITERAL : INTEGER_LITERAL, mText.substring(start, mPos), start);
    }
    else if (c == '\'')
    {
      // Two quotes in a row are an escaped quote and do not end the literal; the image keeps the
      // outer quotes, so 'it''s' stays as written.
      mPos++;
      while (true)
      {
        if (mPos >= mText.length())
          throw new TokenMgrError("Unterminated string at " + start);
        if (mText.charAt(mPos) == '\'')
        {
          if (mPos + 1 < mText.length() && mText.charAt(mPos + 1) == '\'')
            mPos += 2;
          else
            break;
        }
        else
          mPos++;
      }
      mPos++;
      mToken = new Token(STRING_LITERAL, mText.substring(start, mPos), start);
    }
    else if (isNameChar(c))
    {
      while (mPos < mText.length())
      {
        char d = mText.charAt(mPos);
        // A bracketed predicate is taken whole, with nesting counted, so spaces and operators
        // inside Line[@n = 1] stay in the name; an unclosed bracket runs to the end of the text.
        if (d == '[')
        {
          int depth = 0;
          do
          {
            if (mText.charAt(mPos) == '[') depth++;
            else if (mText.charAt(mPos) == ']') depth--;
            mPos++;
          }
          while (depth > 0 && mPos < mText.length());
        }
        else if (isNameChar(d))
          mPos++;
        else
          break;
      }
      String name = mText.substring(start, mPos);
      // NULL in any case gets its own kind, while AND, OR, NOT, LIKE, IS and DIV stay IDENTIFIERs
      // that the grammar methods recognize with isWord.
      mToken = new Token("NULL".equalsIgnoreCase(name) ? NULL : IDENTIFIER, name, start);
    }
    else
    {
      // Two-character operators are tried first, so "<=" is not split into "<" and "=".
      String two = mPos + 1 < mText.length() ? mText.substring(mPos, mPos + 2) : "";
      if (two.equals("||") || two.equals("<>") || two.equals("!=") || two.equals("<=") || two.equals(">="))
        mPos += 2;
      else if ("+-*=<>(),".indexOf(c) >= 0)
        mPos++;
      else
        throw new TokenMgrError("Unexpected character '" + c + "' at " + start);
      mToken = new Token(OPERATOR, mText.substring(start, mPos), start);
    }
  }

  private boolean isOp(String op)
  {
    return mToken.kind == OPERATOR && mToken.image.equals(op);
  }

  private boolean isWord(String word)
  {
    return mToken.kind == IDENTIFIER && mToken.image.equalsIgnoreCase(word);
  }

  private void expect(String op) throws ParseException
  {
    if (!isOp(op))
      throw new ParseException("'" + op + "' expected at " + mToken.beginColumn + " but found '" + mToken.image + "'");
    next();
  }

  // ---- grammar

  private void expr() throws ParseException
  {
    and();
    while (isWord("OR"))
    {
      next();
      and();
      mGrammer.addElement(new SqlExpLogic("OR"));
    }
  }

  private void and() throws ParseException
  {
    not();
    while (isWord("AND"))
    {
      next();
      not();
      mGrammer.addElement(new SqlExpLogic("AND"));
    }
  }

  private void not() throws ParseException
  {
    if (isWord("NOT"))
    {
      next();
      not();
      mGrammer.addElement(new SqlExpLogic("NOT"));
    }
    else
      compare();
  }

  private void compare() throws ParseException
  {
    sum();
    // Only one comparison is taken per level: "a = b = c" leaves the second "=" unconsumed, and
    // parse then fails.
    if (mToken.kind == OPERATOR && "= <> != < <= > >=".indexOf(mToken.image) >= 0 && !isOp("(") && !isOp(")"))
    {
      String op = mToken.image;
      next();
      sum();
      mGrammer.addElement(new SqlExpLogic(op));
    }
    else if (isWord("LIKE"))
    {
      next();
      sum();
      mGrammer.addElement(new SqlExpLogic("LIKE"));
    }
    else if (isWord("IS"))
    {
      next();
      boolean not = isWord("NOT");
      if (not) next();
      // IS must be followed by NULL, optionally with NOT between them; neither form takes a right
      // operand.
      if (mToken.kind != NULL)
        throw new ParseException("NULL expected at " + mToken.beginColumn);
      next();
      mGrammer.addElement(new SqlExpLogic(not ? "IS NOT NULL" : "IS NULL"));
    }
  }

  private void sum() throws ParseException
  {
    product();
    while (isOp("+") || isOp("-") || isOp("||"))
    {
      String op = mToken.image;
      next();
      product();
      mGrammer.addElement(new SqlExpCalculation(op));
    }
  }

  private void product() throws ParseException
  {
    unary();
    while (isOp("*") || isWord("DIV"))
    {
      // The loop groups left to right: "a * b DIV c" pushes a, b, *, c, DIV.
      String op = isOp("*") ? "*" : " DIV ";
      next();
      unary();
      mGrammer.addElement(new SqlExpCalculation(op));
    }
  }

  private void unary() throws ParseException
  {
    if (isOp("-"))
    {
      next();
      unary();
      // The minus is pushed after its operand with the true flag, so "-a" gives a and then the
      // unary minus; a unary plus adds nothing, so "+x" gives just x.
      mGrammer.addElement(new SqlExpCalculation("-", true));
    }
    else if (isOp("+"))
    {
      next();
      unary();
    }
    else
      primary();
  }

  private void primary() throws ParseException
  {
    Token t = mToken;
    switch (t.kind)
    {
      case INTEGER_LITERAL:
      case DECIMAL_LITERAL:
      case STRING_LITERAL:
        mGrammer.addElement(new SqlExpComponent(t));
        next();
        return;
      case NULL:
        // NULL is pushed as the string literal ''.
        mGrammer.addElement(new SqlExpComponent(new Token(STRING_LITERAL, "''", t.beginColumn)));
        next();
        return;
      case IDENTIFIER:
        // The token after the name decides: a following "(" makes a function call, otherwise the
        // name is a column. SUBSTR(a, 1, 3) pushes a, 1, 3 and then the function with count 3; f()
        // has count 0.
        next();
        if (isOp("("))
        {
          next();
          int count = 0;
          if (!isOp(")"))
          {
            expr();
            count++;
            while (isOp(","))
            {
              next();
              expr();
              count++;
            }
          }
          expect(")");
          mGrammer.addElement(new SqlExpFunction(t.image, count));
        }
        else
          mGrammer.addElement(new SqlExpColumn(t.image));
        return;
      default:
        // A parenthesized expression adds no component of its own; its grouping shows only in the
        // order of the postfix stack.
        if (isOp("("))
        {
          next();
          expr();
          expect(")");
          return;
        }
        throw new ParseException("Unexpected '" + t.image + "' at " + t.beginColumn);
    }
  }
}
