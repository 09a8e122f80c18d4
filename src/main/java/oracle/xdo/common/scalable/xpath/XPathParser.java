/*
 * Parses XPath 1.0 text in two passes: tokenize turns the whole reader content into a Token list
 * that always ends in an EOF token, then one recursive-descent method per precedence level, from
 * or down to primary, walks that list through the shared index mIdx. Each recognized construct
 * goes to the Compiler, and whatever object it builds is passed up. A Compiler must be set before
 * Expression is called, and since mToks and mIdx are instance fields, one parser handles one
 * expression at a time. Words such as or, div, node and child are tokenized as NCNAME and
 * recognized by their position.
 */
package oracle.xdo.common.scalable.xpath;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;

import oracle.xdo.common.scalable.xpath.comp.CompObj;

/**
 * XPath 1.0 parser: a recursive-descent parser that hands each construct to a Compiler.
 * Token kinds double as operator, axis and node type codes for the Compiler: 9 '+', 10 '-',
 * 11 '*', 12-17 comparisons, 31 or, 32 and, 33 mod, 34 div, 35-38 node types, 43-55 axes,
 * 29 '.', 30 '..', 7 '//' (descendant-or-self step); a step with no axis gets -1.
 */
public class XPathParser
{
  /**
   * Each kind is an index into tokenImage, so a constant must match the position of its image;
   * kinds without a constant, such as 13-16 or 44-54, are reached through the ranges that
   * tokenize, comparison and keyword scan.
   */
  public static final int EOF = 0, SLASH = 6, SLASHSLASH = 7, UNION = 8, PLUS = 9, MINUS = 10,
    STAR = 11, EQ = 12, GTE = 17, DOLLAR = 18, LITERAL = 19, NUMBER = 20, NCNAME = 21, LPAR = 22,
    RPAR = 23, LBRACK = 24, RBRACK = 25, AT = 26, COMMA = 27, COLCOL = 28, DOT = 29, DOTDOT = 30,
    OR = 31, AND = 32, MOD = 33, DIV = 34, NODE = 35, PI = 38, COLON = 39, LAST = 40, COUNT = 42,
    SELF = 43, ATTRIBUTE = 47, DESC_OR_SELF = 55;

  /**
   * Entries 1-5 are never produced, because tokenize skips whitespace and its operator scan starts
   * at SLASH.
   */
  private static final String[] tokenImage = {
    "<EOF>", " ", "\\t", "\\n", "\\r", "\\f", "/", "//", "|", "+", "-", "*", "=", "!=", "<", "<=",
    ">", ">=", "$", "<LITERAL>", "<NUMBER>", "<NCNAME>", "(", ")", "[", "]", "@", ",", "::", ".",
    "..", "or", "and", "mod", "div", "node", "text", "comment", "processing-instruction", ":",
    "last", "position", "count", "self", "child", "parent", "ancestor", "attribute", "namespace",
    "preceding", "following", "descendant", "ancestor-or-self", "following-sibling",
    "preceding-sibling", "descendant-or-self"
  };

  private Reader mReader;
  private Compiler mCompiler;
  private ArrayList<Token> mToks;
  private int mIdx;

  public XPathParser(Reader reader)
  {
    mReader = reader;
  }

  public void ReInit(Reader reader)
  {
    mReader = reader;
  }

  public void setCompiler(Compiler compiler)
  {
    mCompiler = compiler;
  }

  /** The text of a token kind; "" for a kind out of range (such as the -1 of a plain step). */
  public static String getTokenImage(int kind)
  {
    return kind >= 0 && kind < tokenImage.length ? tokenImage[kind] : "";
  }

  /** Parses the whole text of the reader and returns what the Compiler built for it. */
  public Object Expression() throws ParseException
  {
    StringBuilder sb = new StringBuilder();
    try
    {
      char[] buf = new char[1024];
      // The whole text is read first because tokenize works on one complete string.
      for (int n; (n = mReader.read(buf)) > 0; )
        sb.append(buf, 0, n);
    }
    catch (IOException e)
    {
      // An IOException is reported as a ParseException with the same message.
      throw new ParseException(e.getMessage());
    }
    tokenize(sb.toString());
    mIdx = 0;
    Object result = expr();
    // Leftover tokens mean trailing text: for "a b", expr stops at "b" and the error reads
    // Encountered "b" at column 3.
    if (kind(0) != EOF)
      throw error("an operator or the end");
    return result;
  }

  private Token tok(int ahead)
  {
    // Lookahead past the end is clamped to the final EOF token, so checks such as kind(3) near the
    // end see EOF instead of failing.
    return mToks.get(Math.min(mIdx + ahead, mToks.size() - 1));
  }

  private int kind(int ahead)
  {
    return tok(ahead).kind;
  }

  private boolean isName(String s)
  {
    return kind(0) == NCNAME && tok(0).image.equals(s);
  }

  private Token next()
  {
    // Unlike tok, this consumes the token and does not clamp the index.
    return mToks.get(mIdx++);
  }

  private void expect(int kind) throws ParseException
  {
    if (kind(0) != kind)
      throw error("\"" + tokenImage[kind] + "\"");
    mIdx++;
  }

  private ParseException error(String expected)
  {
    return new ParseException("Encountered \"" + tok(0).image + "\" at column " + tok(0).beginColumn
                              + ". Was expecting " + expected + ".");
  }

  /** The index of s among the token images from..to, or -1. */
  private static int keyword(String s, int from, int to)
  {
    // Both bounds are inclusive; for example "child" in SELF..DESC_OR_SELF gives 44.
    for (int k = from; k <= to; k++)
      if (tokenImage[k].equals(s))
        return k;
    return -1;
  }

  /** Function arguments as CompObj[] when they all are, as the engine's callbacks cast them. */
  private static Object[] array(ArrayList<Object> list)
  {
    for (Object o : list)
      if (!(o instanceof CompObj))
        return list.toArray();
    return list.toArray(new CompObj[list.size()]);
  }

  /** "or" and "and" nest left to right, two operands a node, as the engine evaluates two. */
  private Object expr() throws ParseException
  {
    // Operators chain to the left: "a or b or c" gives or([or([a, b]), c]).
    Object left = and();
    while (isName("or"))
    {
      mIdx++;
      left = mCompiler.or(new Object[]{left, and()});
    }
    return left;
  }

  private Object and() throws ParseException
  {
    // EQ..EQ+1 covers "=" and "!=".
    Object left = comparison(EQ, EQ + 1);
    while (isName("and"))
    {
      mIdx++;
      left = mCompiler.and(new Object[]{left, comparison(EQ, EQ + 1)});
    }
    return left;
  }

  /** Equality (= !=) when from is EQ, relational (&lt; &lt;= &gt; &gt;=) below it. */
  private Object comparison(int from, int to) throws ParseException
  {
    // The equality level takes its operands from the relational level (14..17), which takes them
    // from additive; "a < b = c" compares the result of a < b with c.
    Object left = from == EQ ? comparison(EQ + 2, GTE) : additive();
    while (kind(0) >= from && kind(0) <= to)
    {
      Token t = next();
      // The right operand is parsed one level down, so operators of the same level associate to
      // the left.
      left = mCompiler.binaryOper(t, left, from == EQ ? comparison(EQ + 2, GTE) : additive());
    }
    return left;
  }

  private Object additive() throws ParseException
  {
    Object left = multiplicative();
    while (kind(0) == PLUS || kind(0) == MINUS)
    {
      Token t = next();
      left = mCompiler.binaryOper(t, left, multiplicative());
    }
    return left;
  }

  private Object multiplicative() throws ParseException
  {
    Object left = unary();
    // A "*" reached here follows an operand, so it is multiplication; a "*" name test is consumed
    // in nodeTest instead.
    while (kind(0) == STAR || isName("div") || isName("mod"))
    {
      Token t = next();
      if (t.kind == NCNAME)
        t = new Token(t.image.equals("div") ? DIV : MOD, t.image, t.beginColumn);
      left = mCompiler.binaryOper(t, left, unary());
    }
    return left;
  }

  private Object unary() throws ParseException
  {
    if (kind(0) == MINUS)
    {
      mIdx++;
      // Minus nests, so "--1" gives minus(minus(1)).
      return mCompiler.minus(unary());
    }
    ArrayList<Object> list = new ArrayList<Object>();
    list.add(path());
    while (kind(0) == UNION)
    {
      mIdx++;
      list.add(path());
    }
    // A union is built only when at least one "|" was seen; a single path comes back unwrapped.
    return list.size() == 1 ? list.get(0) : mCompiler.union(list.toArray());
  }

  /** A function call starts with a name (or prefix:name) and "(", but a node type test does not. */
  private boolean isFunctionCall()
  {
    if (kind(0) != NCNAME)
      return false;
    // "p:f(" is a call, and ":" is only tokenized as COLON when it is not part of "::".
    if (kind(1) == COLON && kind(2) == NCNAME && kind(3) == LPAR)
      return true;
    // node(, text(, comment( and processing-instruction( are node tests, so "text()" becomes a
    // step while "count(x)" is a call.
    return kind(1) == LPAR && keyword(tok(0).image, NODE, PI) < 0;
  }

  private Object path() throws ParseException
  {
    int k = kind(0);
    // These tokens start a filter expression; anything else starts a location path.
    if (k == DOLLAR || k == LPAR || k == LITERAL || k == NUMBER || isFunctionCall())
    {
      Object primary = primary();
      Object[] preds = predicates();
      ArrayList<Object> steps = new ArrayList<Object>();
      if (kind(0) == SLASH || kind(0) == SLASHSLASH)
      {
        // A "//" after the filter adds a descendant-or-self step of kind 7 before the relative
        // path, while "/" adds none.
        if (next().kind == SLASHSLASH)
          steps.add(mCompiler.step(SLASHSLASH, null, null));
        relative(steps);
      }
      // predicates returns null when there are none, so a bare primary is returned without an
      // expression path around it.
      if (preds == null && steps.isEmpty())
        return primary;
      return mCompiler.expressionPath(primary, preds, steps.toArray());
    }
    ArrayList<Object> steps = new ArrayList<Object>();
    boolean abs = false;
    if (k == SLASH)
    {
      mIdx++;
      abs = true;
      int n = kind(0);
      // A lone "/" is the root path with no steps; steps follow only when the next token can start
      // one.
      if (n == DOT || n == DOTDOT || n == AT || n == STAR || n == NCNAME)
        relative(steps);
    }
    else
    {
      if (k == SLASHSLASH)
      {
        mIdx++;
        abs = true;
        // A leading "//" makes an absolute path whose first step is descendant-or-self.
        steps.add(mCompiler.step(SLASHSLASH, null, null));
      }
      relative(steps);
    }
    return mCompiler.locationPath(abs, steps.toArray());
  }

  private void relative(ArrayList<Object> steps) throws ParseException
  {
    steps.add(step());
    while (kind(0) == SLASH || kind(0) == SLASHSLASH)
    {
      if (next().kind == SLASHSLASH)
        steps.add(mCompiler.step(SLASHSLASH, null, null));
      steps.add(step());
    }
  }

  private Object step() throws ParseException
  {
    // "." and ".." become steps of kind 29 or 30 with no node test and no predicates.
    if (kind(0) == DOT || kind(0) == DOTDOT)
      return mCompiler.step(next().kind, null, null);
    int axis = -1;
    if (kind(0) == AT)
    {
      mIdx++;
      axis = ATTRIBUTE;
    }
    else if (kind(0) == NCNAME && kind(1) == COLCOL)
    {
      // Only the thirteen axis names 43..55 are accepted before "::"; "foo::a" is an error.
      axis = keyword(tok(0).image, SELF, DESC_OR_SELF);
      if (axis < 0)
        throw error("an axis name");
      mIdx += 2;
    }
    Object node = nodeTest();
    return mCompiler.step(axis, node, predicates());
  }

  private Object nodeTest() throws ParseException
  {
    if (kind(0) == STAR)
    {
      mIdx++;
      return mCompiler.nodeNameTest(mCompiler.qname(null, "*"));
    }
    if (kind(0) != NCNAME)
      throw error("a name or node test");
    int type = keyword(tok(0).image, NODE, PI);
    // A node type word counts as a type test only before "(", so a plain "text" is an element
    // name.
    if (type >= 0 && kind(1) == LPAR)
    {
      mIdx += 2;
      // processing-instruction('x') passes its literal; the empty form falls through to
      // nodeTypeTest(38).
      if (type == PI && kind(0) == LITERAL)
      {
        String lit = next().image;
        expect(RPAR);
        return mCompiler.processingInstructionTest(lit);
      }
      expect(RPAR);
      return mCompiler.nodeTypeTest(type);
    }
    String prefix = null;
    String name = next().image;
    // After "p:" a name or "*" must follow, giving qname("p", name).
    if (kind(0) == COLON)
    {
      mIdx++;
      prefix = name;
      if (kind(0) != STAR && kind(0) != NCNAME)
        throw error("a name");
      name = next().image;
    }
    return mCompiler.nodeNameTest(mCompiler.qname(prefix, name));
  }

  /** The predicates of a step; null when there are none. */
  private Object[] predicates() throws ParseException
  {
    ArrayList<Object> list = new ArrayList<Object>();
    while (kind(0) == LBRACK)
    {
      mIdx++;
      // The object from intoPredicate is handed back to outofPredicate after the "]", so every
      // predicate is bracketed by this pair.
      Object state = mCompiler.intoPredicate();
      list.add(expr());
      expect(RBRACK);
      mCompiler.outofPredicate(state);
    }
    return list.isEmpty() ? null : list.toArray();
  }

  private Object primary() throws ParseException
  {
    Token t = next();
    switch (t.kind)
    {
      case DOLLAR:
      {
        if (kind(0) != NCNAME)
          throw error("a variable name");
        String prefix = null, name = next().image;
        // "$p:n" is prefixed only when a name follows the colon; otherwise the colon is left for
        // the caller, which then fails on it.
        if (kind(0) == COLON && kind(1) == NCNAME)
        {
          mIdx++;
          prefix = name;
          name = next().image;
        }
        return mCompiler.variableReference(mCompiler.qname(prefix, name));
      }
      case LPAR:
      {
        Object e = expr();
        expect(RPAR);
        return mCompiler.braket(e);
      }
      case LITERAL:
        return mCompiler.literal(t.image);
      case NUMBER:
        return mCompiler.number(t.image);
      default:
      {
        // Only reached when isFunctionCall held, so t is the function name.
        String name = t.image;
        boolean prefixed = kind(0) == COLON;
        if (prefixed)
        {
          mIdx++;
          name = name + ":" + next().image;
        }
        expect(LPAR);
        ArrayList<Object> args = new ArrayList<Object>();
        if (kind(0) != RPAR)
        {
          args.add(expr());
          while (kind(0) == COMMA)
          {
            mIdx++;
            args.add(expr());
          }
        }
        expect(RPAR);
        // Unprefixed last, position and count go by code (40-42), while other names, and any
        // prefixed name, go by text: "count(x)" gives function(42, ...), "sum(x)" gives
        // function("sum", ...).
        int code = prefixed ? -1 : keyword(name, LAST, COUNT);
        return code >= 0 ? mCompiler.function(code, array(args)) : mCompiler.function(name, array(args));
      }
    }
  }

  private void tokenize(String s) throws ParseException
  {
    mToks = new ArrayList<Token>();
    int n = s.length();
    int i = 0;
    while (true)
    {
      while (i < n && Character.isWhitespace(s.charAt(i)))
        i++;
      if (i >= n)
        break;
      int start = i;
      char c = s.charAt(i);
      char c1 = i + 1 < n ? s.charAt(i + 1) : 0;
      int kind;
      String image = null;
      // A number starts with a digit or with "." before a digit, so ".5", "3.14" and "1." are
      // numbers, but "." alone is not.
      if (Character.isDigit(c) || (c == '.' && Character.isDigit(c1)))
      {
        while (i < n && Character.isDigit(s.charAt(i)))
          i++;
        if (i < n && s.charAt(i) == '.')
          for (i++; i < n && Character.isDigit(s.charAt(i)); )
            i++;
        kind = NUMBER;
      }
      else if (c == '"' || c == '\'')
      {
        // A literal ends at the next matching quote with no escape form, and its image keeps only
        // the text between the quotes.
        int end = s.indexOf(c, i + 1);
        if (end < 0)
          throw new ParseException("Unterminated literal at column " + (start + 1) + ".");
        image = s.substring(i + 1, end);
        i = end + 1;
        kind = LITERAL;
      }
      else if (Character.isLetter(c) || c == '_')
      {
        // Names also take digits, ".", "-" and "_", so "a-b" is one NCNAME, and "a - b" with
        // blanks is needed for subtraction.
        while (i < n && (Character.isLetterOrDigit(c = s.charAt(i)) || c == '.' || c == '-' || c == '_'))
          i++;
        kind = NCNAME;
      }
      else
      {
        kind = -1;
        // Longest match among the operator images, skipping the three pattern entries and the
        // words: "//" wins over "/", "::" over ":", "<=" over "<" and ".." over ".".
        for (int k = SLASH; k <= COLON; k++)
        {
          String img = tokenImage[k];
          if (k != LITERAL && k != NUMBER && k != NCNAME && !Character.isLetter(img.charAt(0))
              && s.startsWith(img, i) && (kind < 0 || img.length() > tokenImage[kind].length()))
            kind = k;
        }
        if (kind < 0)
          throw new ParseException("Unexpected character '" + c + "' at column " + (start + 1) + ".");
        i += tokenImage[kind].length();
      }
      // Columns are 1-based: the token at index start reports start + 1.
      mToks.add(new Token(kind, image != null ? image : s.substring(start, i), start + 1));
    }
    // The EOF token sits one column past the last character, which is where end-of-text errors
    // point.
    mToks.add(new Token(EOF, "<EOF>", n + 1));
  }
}
