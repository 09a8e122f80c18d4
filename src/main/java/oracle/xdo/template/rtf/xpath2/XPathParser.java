/*
 * Turns the text of an XPath expression into the objects that the Compiler callbacks build. It
 * works by recursive descent, with one method per precedence level, from or down to a single step.
 * The constructors read the whole input into a string, and tokens are scanned from it lazily. peek
 * caches the scanned tokens in mTokens, and getNextToken moves mIndex through that cache.
 * Operators of one level are either handed to the compiler together (or, and, union) or folded to
 * the left (comparisons and arithmetic). ReInit resets the input, the position and the cache, so
 * one parser and compiler can parse several expressions in turn.
 */
package oracle.xdo.template.rtf.xpath2;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * XPath expression parser. getNextToken() splits the input into tokens; Expression() parses an
 * XPath 1.0 expression (plus the XSLT functions current() and current-group()) and builds its
 * result through the Compiler callbacks: a location path is given as its steps, with the
 * separators "/" and "//" as Tokens between them; "." and ".." are steps of kind 28 and 29;
 * core functions are called by their token kind, other functions by name.
 */
public class XPathParser
{
  /** token images by kind; a quoted image is fixed text */
  public static final String[] tokenImage = {
    "<EOF>", "\" \"", "\"\\t\"", "\"\\n\"", "\"\\r\"", "\"\\f\"",
    "\"/\"", "\"//\"", "\"|\"", "\"+\"", "\"-\"", "\"=\"", "\"!=\"", "\"<\"", "\"<=\"", "\">\"", "\">=\"",
    "\"$\"", "<Literal>", "<Digit>", "<Decimal>", "<Number>",
    "<RESERVED22>", "<RESERVED23>", "<RESERVED24>", "<RESERVED25>", "<RESERVED26>", "<RESERVED27>",
    "\".\"", "\"..\"", "\"or\"", "\"and\"", "\"mod\"", "\"div\"",
    "\"node\"", "\"text\"", "\"comment\"", "\"processing-instruction\"", "\"current-group\"", "\"current\"",
    "<FunctionName>", "<RESERVED41>",
    "\"self::\"", "\"child::\"", "\"parent::\"", "\"ancestor::\"", "\"attribute::\"", "\"namespace::\"",
    "\"preceding::\"", "\"following::\"", "\"descendant::\"", "\"ancestor-or-self::\"",
    "\"following-sibling::\"", "\"preceding-sibling::\"", "\"descendant-or-self::\"",
    "\"last\"", "\"position\"", "\"count\"", "\"local-name\"", "\"id\"", "\"key\"", "\"namespace-uri\"",
    "\"name\"", "\"string\"", "\"concat\"", "\"starts-with\"", "\"contains\"", "\"substring-before\"",
    "\"substring-after\"", "\"substring\"", "\"string-length\"", "\"normalize-space\"", "\"translate\"",
    "\"boolean\"", "\"not\"", "\"true\"", "\"false\"", "\"null\"", "\"lang\"", "\"number\"", "\"sum\"",
    "\"floor\"", "\"ceiling\"", "\"round\"", "\"format-number\"",
    "<NCName>", "\"(\"", "\")\"", "\"[\"", "\"]\"", "\"@\"", "\",\"", "\":\"", "\"*\"", "\"::\""
  };

  /**
   * Each constant is the index of its image in tokenImage, so AXIS_FIRST..AXIS_LAST (42..54) and
   * FUNCTION_FIRST..FUNCTION_LAST (55..84) are ranges tested with >= and <=. For example, "count"
   * is kind 57.
   */
  static final int EOF = 0, SLASH = 6, SLASHSLASH = 7, UNION = 8, PLUS = 9, MINUS = 10, EQ = 11,
    NEQ = 12, LT = 13, LTE = 14, GT = 15, GTE = 16, VARIABLE = 17, LITERAL = 18, NUMBER = 21,
    DOT = 28, DOTDOT = 29, OR = 30, AND = 31, MOD = 32, DIV = 33, NODE = 34, TEXT = 35,
    COMMENT = 36, PI = 37, CURRENT_GROUP = 38, CURRENT = 39, AXIS_FIRST = 42, AXIS_ATTRIBUTE = 46,
    AXIS_LAST = 54, FUNCTION_FIRST = 55, FUNCTION_LAST = 84, NCNAME = 85, LPAREN = 86,
    RPAREN = 87, LBRACKET = 88, RBRACKET = 89, AT = 90, COMMA = 91, COLON = 92, STAR = 93,
    DOUBLE_COLON = 94;

  /**
   * Receives every build callback. The grammar methods call it without a null check, so
   * setCompiler has to come before Expression.
   */
  protected Compiler compiler;
  /**
   * mInput holds the whole input and mPos is the scanner's offset into it. mIndex is the cache
   * position of the next token that getNextToken returns, and entries past it are lookahead from
   * peek.
   */
  private String mInput = "";
  private int mPos = 0;
  private final List mTokens = new ArrayList();
  private int mIndex = 0;

  public XPathParser(Reader reader)
  {
    ReInit(reader);
  }

  public XPathParser(InputStream in)
  {
    try
    {
      // Decodes the input as UTF-8. If the charset name were rejected, the parser would fall back
      // to empty input instead of throwing.
      ReInit(new InputStreamReader(in, "UTF-8"));
    }
    catch (IOException e)
    {
      ReInit(new java.io.StringReader(""));
    }
  }

  public void setCompiler(Compiler c)
  {
    compiler = c;
  }

  public void ReInit(Reader reader)
  {
    // Reads in 512-char blocks until read returns -1, and an IOException keeps the text read so
    // far. Clearing mTokens and mIndex stops cached lookahead from the previous input being
    // returned.
    StringBuffer sb = new StringBuffer();
    char[] buf = new char[512];
    int n;
    try
    {
      while ((n = reader.read(buf)) > 0)
      {
        sb.append(buf, 0, n);
      }
    }
    catch (IOException e)
    {
      // what was read is parsed
    }
    mInput = sb.toString();
    mPos = 0;
    mTokens.clear();
    mIndex = 0;
  }

  /** the kind of a token image as written in tokenImage (e.g. "\"(\""), or -1 */
  public static int findTokenType(String image)
  {
    // A linear search over all 95 images. The argument must carry the quotes, so callers wrap a
    // name as "\"" + name + "\"", and "\"count\"" gives 57.
    for (int i = 0; i < tokenImage.length; i++)
    {
      if (tokenImage[i].equals(image))
      {
        return i;
      }
    }
    return -1;
  }

  /** the text of a kind without quotes, e.g. "count" or "child::" */
  public static String getTokenImage(int kind)
  {
    // Out-of-range kinds, including the -1 of an unknown character, give "". Names in angle
    // brackets such as "<NCName>" come back unchanged.
    if (kind < 0 || kind >= tokenImage.length)
    {
      return "";
    }
    String s = tokenImage[kind];
    return s.startsWith("\"") ? s.substring(1, s.length() - 1) : s;
  }

  /* ------------------------------------------------------------------
   * Tokens
   * ------------------------------------------------------------------ */

  /** the next token of the input; kind 0 at the end */
  public Token getNextToken()
  {
    // At the end of the input, scan keeps producing kind-0 tokens, so calling this again after EOF
    // just yields EOF again.
    Token t = peek(0);
    mIndex++;
    return t;
  }

  private Token peek(int ahead)
  {
    // Scans until the cache reaches mIndex + ahead. isFunctionCall looks up to three tokens ahead
    // this way.
    while (mTokens.size() <= mIndex + ahead)
    {
      mTokens.add(scan());
    }
    return (Token) mTokens.get(mIndex + ahead);
  }

  private Token scan()
  {
    while (mPos < mInput.length() && Character.isWhitespace(mInput.charAt(mPos)))
    {
      mPos++;
    }
    // start is taken after skipped whitespace, and start + 1 becomes beginColumn, so columns count
    // from 1.
    int start = mPos;
    if (mPos >= mInput.length())
    {
      return make(EOF, "", start);
    }
    char c = mInput.charAt(mPos);
    // One character of lookahead for two-character operators. It is 0 past the end, which matches
    // none of '/', '=', ':', '.' or a digit.
    char n = mPos + 1 < mInput.length() ? mInput.charAt(mPos + 1) : 0;
    switch (c)
    {
      case '/': mPos += n == '/' ? 2 : 1; return make(n == '/' ? SLASHSLASH : SLASH, start);
      case '|': mPos++; return make(UNION, start);
      case '+': mPos++; return make(PLUS, start);
      case '-': mPos++; return make(MINUS, start);
      case '=': mPos++; return make(EQ, start);
      // A '!' not followed by '=' falls through to the end and becomes a token of kind -1 holding
      // "!".
      case '!': if (n == '=') { mPos += 2; return make(NEQ, start); } break;
      case '<': mPos += n == '=' ? 2 : 1; return make(n == '=' ? LTE : LT, start);
      case '>': mPos += n == '=' ? 2 : 1; return make(n == '=' ? GTE : GT, start);
      case '$': mPos++; return make(VARIABLE, start);
      case '(': mPos++; return make(LPAREN, start);
      case ')': mPos++; return make(RPAREN, start);
      case '[': mPos++; return make(LBRACKET, start);
      case ']': mPos++; return make(RBRACKET, start);
      case '@': mPos++; return make(AT, start);
      case ',': mPos++; return make(COMMA, start);
      case '*': mPos++; return make(STAR, start);
      case ':': mPos += n == ':' ? 2 : 1; return make(n == ':' ? DOUBLE_COLON : COLON, start);
      case '"': case '\'':
      {
        // A literal runs to the next quote of the same kind, with no escapes. Its image keeps both
        // quotes, so 'a"b' is one token. With no closing quote, the quote character becomes a kind
        // -1 token.
        int end = mInput.indexOf(c, mPos + 1);
        if (end < 0)
        {
          break;
        }
        mPos = end + 1;
        return make(LITERAL, mInput.substring(start, mPos), start);
      }
      case '.':
        // ".." is matched before "." is, and a dot followed by a digit is left to the number
        // branch, so ".5" is one NUMBER.
        if (n == '.')
        {
          mPos += 2;
          return make(DOTDOT, start);
        }
        if (!Character.isDigit(n))
        {
          mPos++;
          return make(DOT, start);
        }
        break;
      default:
    }
    if (Character.isDigit(c) || c == '.')
    {
      // Digits and dots are taken without counting the dots, so "1.2.3" is a single NUMBER image,
      // and converting it is left to compiler.number.
      while (mPos < mInput.length() && (Character.isDigit(mInput.charAt(mPos)) || mInput.charAt(mPos) == '.'))
      {
        mPos++;
      }
      return make(NUMBER, mInput.substring(start, mPos), start);
    }
    if (Character.isLetter(c) || c == '_')
    {
      while (mPos < mInput.length())
      {
        char d = mInput.charAt(mPos);
        // A '-' belongs to the name only when another character follows it and that character is
        // not '-'. So "a-b" is one name, "a--b" stops at "a", and "a-" at the end of input gives
        // "a" and then MINUS.
        if (Character.isLetterOrDigit(d) || d == '_' || d == '.' || (d == '-' && mPos + 1 < mInput.length() && mInput.charAt(mPos + 1) != '-'))
        {
          mPos++;
        }
        else
        {
          break;
        }
      }
      String name = mInput.substring(start, mPos);
      // an axis name, or a name followed by "(" that is a node type or core function
      if (mInput.startsWith("::", skip(mPos)))
      {
        // Whitespace may stand before "::". Only the 13 axis names become axis tokens, with the
        // "::" consumed. Any other name stays NCNAME, and its "::" is scanned later as
        // DOUBLE_COLON.
        int axis = findTokenType("\"" + name + "::\"");
        if (axis >= AXIS_FIRST && axis <= AXIS_LAST)
        {
          mPos = skip(mPos) + 2;
          return make(axis, name + "::", start);
        }
      }
      // Words such as or, div and text get no kind of their own here. They stay NCNAME, and the
      // grammar decides by their position.
      return make(NCNAME, name, start);
    }
    // Any other character, such as '#', becomes a one-character token of kind -1.
    mPos++;
    return make(-1, String.valueOf(c), start);
  }

  private int skip(int p)
  {
    while (p < mInput.length() && Character.isWhitespace(mInput.charAt(p)))
    {
      p++;
    }
    return p;
  }

  private Token make(int kind, int start)
  {
    return make(kind, getTokenImage(kind), start);
  }

  private static Token make(int kind, String image, int start)
  {
    Token t = Token.newToken(kind, image);
    t.beginColumn = start + 1;
    return t;
  }

  /**
   * The token is consumed even when it does not match. The message quotes the expected image, for
   * example Expected ")".
   */
  private Token expect(int kind) throws ParseException
  {
    Token t = getNextToken();
    if (t.kind != kind)
    {
      throw new ParseException(t, "Expected " + tokenImage[kind]);
    }
    return t;
  }

  private boolean at(int kind)
  {
    return peek(0).kind == kind;
  }

  /** a name token that is the operator word (and, or, div, mod) */
  private boolean atWord(String word)
  {
    Token t = peek(0);
    return t.kind == NCNAME && word.equals(t.image);
  }

  /* ------------------------------------------------------------------
   * Grammar
   * ------------------------------------------------------------------ */

  /** parses the whole input as one expression */
  public Object Expression() throws ParseException
  {
    // Empty input fails in nodeTest with "Expected a node test at column 1", because EOF starts
    // neither a primary nor a step.
    Object o = orExpr();
    // Tokens left over after a full expression, such as the ")" in "a)", raise an error instead of
    // being ignored.
    if (!at(EOF))
    {
      throw new ParseException(peek(0), "Unexpected token");
    }
    return o;
  }

  private Object orExpr() throws ParseException
  {
    List args = new ArrayList();
    args.add(andExpr());
    while (atWord("or"))
    {
      getNextToken();
      args.add(andExpr());
    }
    // All operands are gathered first, so "a or b or c" reaches compiler.or once with three items.
    // A single operand is returned without any compiler call. andExpr works the same way.
    return args.size() == 1 ? args.get(0) : compiler.or(args.toArray());
  }

  private Object andExpr() throws ParseException
  {
    List args = new ArrayList();
    args.add(equalityExpr());
    while (atWord("and"))
    {
      getNextToken();
      args.add(equalityExpr());
    }
    return args.size() == 1 ? args.get(0) : compiler.and(args.toArray());
  }

  private Object equalityExpr() throws ParseException
  {
    Object left = relationalExpr();
    while (at(EQ) || at(NEQ))
    {
      Token op = getNextToken();
      // Folds to the left: "a = b != c" becomes binaryOper(!=, binaryOper(=, a, b), c). The
      // relational, additive and multiplicative levels follow the same pattern.
      left = compiler.binaryOper(op, left, relationalExpr());
    }
    return left;
  }

  private Object relationalExpr() throws ParseException
  {
    Object left = additiveExpr();
    while (at(LT) || at(LTE) || at(GT) || at(GTE))
    {
      Token op = getNextToken();
      left = compiler.binaryOper(op, left, additiveExpr());
    }
    return left;
  }

  private Object additiveExpr() throws ParseException
  {
    Object left = multiplicativeExpr();
    while (at(PLUS) || at(MINUS))
    {
      Token op = getNextToken();
      left = compiler.binaryOper(op, left, multiplicativeExpr());
    }
    return left;
  }

  private Object multiplicativeExpr() throws ParseException
  {
    Object left = unaryExpr();
    while (at(STAR) || atWord("div") || atWord("mod"))
    {
      Token op = getNextToken();
      if (op.kind == NCNAME)
      {
        // div and mod arrive as NCNAME tokens, so a Token of kind DIV or MOD is made in their
        // place. Its beginColumn stays 0.
        op = Token.newToken("div".equals(op.image) ? DIV : MOD, op.image);
      }
      left = compiler.binaryOper(op, left, unaryExpr());
    }
    return left;
  }

  private Object unaryExpr() throws ParseException
  {
    // Recurses, so "--x" gives minus(minus(x)). It sits above unionExpr, so "-a|b" negates the
    // whole union.
    if (at(MINUS))
    {
      getNextToken();
      return compiler.minus(unaryExpr());
    }
    return unionExpr();
  }

  private Object unionExpr() throws ParseException
  {
    List args = new ArrayList();
    args.add(pathExpr());
    while (at(UNION))
    {
      getNextToken();
      args.add(pathExpr());
    }
    return args.size() == 1 ? args.get(0) : compiler.union(args.toArray());
  }

  /**
   * Looks ahead without consuming: it checks for a name, or prefix:name, directly followed by "(".
   * Unprefixed node-type names (kinds 34..39, including current and current-group) are excluded,
   * so "text()" and "current()" are parsed as node tests.
   */
  private boolean isFunctionCall()
  {
    Token t = peek(0);
    if (t.kind != NCNAME)
    {
      return false;
    }
    int k = 1;
    if (peek(1).kind == COLON && peek(2).kind == NCNAME)
    {
      k = 3;
    }
    if (peek(k).kind != LPAREN)
    {
      return false;
    }
    if (k == 1)
    {
      int type = findTokenType("\"" + t.image + "\"");
      return !(type >= NODE && type <= CURRENT);
    }
    return true;
  }

  private Object pathExpr() throws ParseException
  {
    Token t = peek(0);
    // A filter expression starts with $, (, a literal, a number or a function call. Anything else,
    // including "/", ".", "@" and plain names, is parsed as a location path.
    boolean primary = t.kind == VARIABLE || t.kind == LPAREN || t.kind == LITERAL || t.kind == NUMBER || isFunctionCall();
    if (!primary)
    {
      return locationPath();
    }
    Object expr = primaryExpr();
    List preds = predicates();
    List steps = new ArrayList();
    while (at(SLASH) || at(SLASHSLASH))
    {
      // Steps after a filter alternate with their separator Tokens, so "$x[1]//a/b" gives steps
      // [//, a, /, b].
      steps.add(getNextToken());
      steps.add(step());
    }
    // With no predicates and no steps, the primary is returned alone, so "(a)" yields just
    // braket(a).
    if (preds.isEmpty() && steps.isEmpty())
    {
      return expr;
    }
    return compiler.expressionPath(expr, preds.toArray(), steps.toArray());
  }

  private Object primaryExpr() throws ParseException
  {
    Token t = getNextToken();
    switch (t.kind)
    {
      case VARIABLE:
        return compiler.variableReference(qname());
      case LPAREN:
      {
        Object e = orExpr();
        expect(RPAREN);
        return compiler.braket(e);
      }
      case LITERAL:
        return compiler.literal(t.image);
      case NUMBER:
        return compiler.number(t.image);
      default:
    }
    // function call
    String prefix = null;
    // Reached only when isFunctionCall held, so t is a name followed by "(" or by ":" name "(".
    String name = t.image;
    if (at(COLON))
    {
      getNextToken();
      prefix = name;
      name = expect(NCNAME).image;
    }
    expect(LPAREN);
    List args = new ArrayList();
    if (!at(RPAREN))
    {
      args.add(orExpr());
      while (at(COMMA))
      {
        getNextToken();
        args.add(orExpr());
      }
    }
    expect(RPAREN);
    // Only unprefixed names in 55..84 are called by kind, so count(a) gives function(57, [a]).
    // Prefixed or other names, such as f:count, go by qname.
    int code = prefix == null ? findTokenType("\"" + name + "\"") : -1;
    if (code >= FUNCTION_FIRST && code <= FUNCTION_LAST)
    {
      return compiler.function(code, args.toArray());
    }
    return compiler.function(compiler.qname(prefix, name), args.toArray());
  }

  private Object qname() throws ParseException
  {
    String name = expect(NCNAME).image;
    // A colon not followed by a name stays in the stream, so "$a:" gives qname(null, "a") and
    // leaves ":" for the caller.
    if (at(COLON) && peek(1).kind == NCNAME)
    {
      getNextToken();
      return compiler.qname(name, getNextToken().image);
    }
    return compiler.qname(null, name);
  }

  private List predicates() throws ParseException
  {
    List preds = new ArrayList();
    while (at(LBRACKET))
    {
      getNextToken();
      // Each predicate is parsed between intoPredicate and outofPredicate, and outofPredicate gets
      // the value that intoPredicate returned. Repeated predicates, as in a[1][2], are listed in
      // source order.
      Object status = compiler.intoPredicate();
      preds.add(orExpr());
      compiler.outofPredicate(status);
      expect(RBRACKET);
    }
    return preds;
  }

  private Object locationPath() throws ParseException
  {
    List steps = new ArrayList();
    boolean absolute = false;
    // A leading separator makes the path absolute and is kept as the first element of steps.
    if (at(SLASH) || at(SLASHSLASH))
    {
      absolute = true;
      Token t = getNextToken();
      steps.add(t);
      // A lone "/" not followed by a step, as in "/" or "/ | a", is a root path holding only that
      // separator. "//" always needs a step after it.
      if (t.kind == SLASH && !startsStep())
      {
        return compiler.locationPath(true, steps.toArray());
      }
    }
    steps.add(step());
    while (at(SLASH) || at(SLASHSLASH))
    {
      steps.add(getNextToken());
      steps.add(step());
    }
    // steps alternates step objects and separator Tokens: "a/b" gives [a, /, b], and "//a" gives
    // [//, a].
    return compiler.locationPath(absolute, steps.toArray());
  }

  private boolean startsStep()
  {
    int k = peek(0).kind;
    return k == NCNAME || k == STAR || k == AT || k == DOT || k == DOTDOT || (k >= AXIS_FIRST && k <= AXIS_LAST);
  }

  private Object step() throws ParseException
  {
    // "." and ".." are steps of their own kind, with no test and no predicates, so in "..[1]" the
    // "[" ends up as an unexpected token.
    if (at(DOT) || at(DOTDOT))
    {
      return compiler.step(getNextToken().kind, null, null);
    }
    // -1 means no axis was written. "@x" and "attribute::x" both give AXIS_ATTRIBUTE (46).
    int axis = -1;
    if (at(AT))
    {
      getNextToken();
      axis = AXIS_ATTRIBUTE;
    }
    else if (peek(0).kind >= AXIS_FIRST && peek(0).kind <= AXIS_LAST)
    {
      axis = getNextToken().kind;
    }
    Object test = nodeTest();
    return compiler.step(axis, test, predicates().toArray());
  }

  private Object nodeTest() throws ParseException
  {
    Token t = getNextToken();
    if (t.kind == STAR)
    {
      return compiler.nodeNameTest(compiler.qname(null, "*"));
    }
    if (t.kind != NCNAME)
    {
      throw new ParseException(t, "Expected a node test");
    }
    if (at(LPAREN))
    {
      // Only node-type names followed by "(" become type tests, and "text" without "(" is a plain
      // name test. current() and current-group() arrive here as nodeTypeTest(39) and
      // nodeTypeTest(38).
      int type = findTokenType("\"" + t.image + "\"");
      if (type >= NODE && type <= CURRENT)
      {
        getNextToken();
        String target = null;
        // Only processing-instruction takes an optional literal target, and the target's image
        // keeps its quotes. Any other argument fails at expect(RPAREN).
        if (type == PI && at(LITERAL))
        {
          target = getNextToken().image;
        }
        expect(RPAREN);
        return type == PI ? compiler.processingInstructionTest(target) : compiler.nodeTypeTest(type);
      }
    }
    // prefix:local and prefix:* become a qname with that prefix, and the local part may be "*".
    if (at(COLON))
    {
      getNextToken();
      Token local = getNextToken();
      if (local.kind != NCNAME && local.kind != STAR)
      {
        throw new ParseException(local, "Expected a local name");
      }
      return compiler.nodeNameTest(compiler.qname(t.image, local.image));
    }
    return compiler.nodeNameTest(compiler.qname(null, t.image));
  }
}
