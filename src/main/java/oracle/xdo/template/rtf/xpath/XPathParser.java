/*
 * Reads the whole reader into a string, builds the token list on first use, and then has parse()
 * walk that list to fill mGrammar. ReInit resets every field, so one parser can be reused for
 * another input. getNextToken and parse share the cached tokens but not a position: getNextToken
 * advances mNext and skips whitespace, while parse starts again at the first token on each call.
 * An unterminated literal, an unexpected character or unbalanced brackets throw ParseException.
 */
package oracle.xdo.template.rtf.xpath;

import java.io.IOException;
import java.io.Reader;
import java.util.Vector;

/**
 * Parser of the XPath of a template command, e.g. "ROW[AMOUNT&gt;0]" or
 * "AMOUNT;'999G990D00';name='value'". parse() builds the grammar: the tokens of the expression
 * (whitespace included, so their text joins back to the input) with XPathControlTokens around its
 * parts: a relative location path between LOC_START and LOC_END; after a top-level ";"
 * (SEPARATOR) each further argument as LOC (one token holding the path), STR (a literal),
 * ATTR (name and literal value of name=value) or EXP (any other expression).
 */
public class XPathParser implements XPathParserConstants
{
  private String mInput = "";
  /**
   * Null until tokens() runs, which then fills it once for the current input.
   */
  private Vector mTokens;
  /**
   * Used only by getNextToken.
   */
  private int mNext = 0;
  private Vector mGrammar = new Vector(20);

  public XPathParser(Reader reader)
  {
    ReInit(reader);
  }

  public void ReInit(Reader reader)
  {
    StringBuffer sb = new StringBuffer();
    char[] buf = new char[256];
    int n;
    try
    {
      // Reads until read returns -1 at the end of the input.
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
    mTokens = null;
    mNext = 0;
    mGrammar = new Vector(20);
  }

  public Vector getGrammar()
  {
    return mGrammar;
  }

  /** the next token, skipping whitespace; kind EOF at the end */
  public Token getNextToken() throws ParseException
  {
    tokens();
    while (mNext < mTokens.size() && ((Token) mTokens.elementAt(mNext)).kind == WSPACE)
    {
      mNext++;
    }
    // Once past the end, every call returns a new EOF token with empty text.
    return mNext < mTokens.size() ? (Token) mTokens.elementAt(mNext++) : Token.newToken(EOF, "");
  }

  /* ------------------------------------------------------------------
   * Tokens
   * ------------------------------------------------------------------ */

  private void tokens() throws ParseException
  {
    if (mTokens != null)
    {
      return;
    }
    mTokens = new Vector(20);
    String s = mInput;
    int i = 0;
    while (i < s.length())
    {
      char c = s.charAt(i);
      // n is 0 at the last character, so lookahead tests such as n == '/' fail there.
      char n = i + 1 < s.length() ? s.charAt(i + 1) : 0;
      int start = i;
      int kind;
      if (Character.isWhitespace(c))
      {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        add(WSPACE, s.substring(start, i));
        continue;
      }
      if (c == '\'' || c == '"')
      {
        // A literal ends at the next quote of the same kind, so "a'b" is one token.
        int end = s.indexOf(c, i + 1);
        if (end < 0)
        {
          throw new ParseException("Unterminated literal: " + s.substring(i));
        }
        i = end + 1;
        add(LITERAL, s.substring(start, i));
        continue;
      }
      // ".5" is a number, but a lone "." falls through to DOT; digits and dots are taken greedily,
      // so "1.2.3" is one NUMBER token.
      if (Character.isDigit(c) || (c == '.' && Character.isDigit(n)))
      {
        while (i < s.length() && (Character.isDigit(s.charAt(i)) || s.charAt(i) == '.')) i++;
        add(NUMBER, s.substring(start, i));
        continue;
      }
      // Names may contain '.' and '-', so "A-B" is one QNAME, not a subtraction.
      if (Character.isLetter(c) || c == '_')
      {
        while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || "_.-".indexOf(s.charAt(i)) >= 0)) i++;
        if (i + 1 < s.length() && s.charAt(i) == ':' && s.charAt(i + 1) == '*')
        {
          i += 2;
          add(NAME_COLON_STAR, s.substring(start, i));
          continue;
        }
        // Takes prefix:local as one name but leaves "a::b" alone, so the "::" test below still
        // finds the axis.
        if (i + 1 < s.length() && s.charAt(i) == ':' && s.charAt(i + 1) != ':' && (Character.isLetter(s.charAt(i + 1)) || s.charAt(i + 1) == '_'))
        {
          i++;
          while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || "_.-".indexOf(s.charAt(i)) >= 0)) i++;
        }
        String name = s.substring(start, i);
        int j = i;
        while (j < s.length() && Character.isWhitespace(s.charAt(j))) j++;
        // Whitespace is allowed before "::" and "(", and an axis token's text includes it, e.g.
        // "child ::".
        if (s.startsWith("::", j))
        {
          i = j + 2;
          add(AXIS_NAME, s.substring(start, i));
        }
        else if (j < s.length() && s.charAt(j) == '(')
        {
          // The token holds only the name; the whitespace and "(" after it become their own tokens
          // on later passes.
          add("node".equals(name) ? NODE : "text".equals(name) ? TEXT : "comment".equals(name) ? COMMENT
              : "processing-instruction".equals(name) ? PI : name.indexOf(':') > 0 ? EXT_FUNCTION_NAME : FUNCTION_NAME, name);
        }
        else if (isOperatorPosition() && ("and".equals(name) || "or".equals(name) || "div".equals(name) || "mod".equals(name)))
        {
          // A word counts as an operator only after an operand, so in "A and B" it is an operator,
          // while in "and/B" it is the name of a step.
          add("and".equals(name) ? AND + 1 : "or".equals(name) ? OR + 1 : "div".equals(name) ? DIV + 1 : MOD + 1, name);
        }
        else
        {
          add(QNAME, name);
        }
        continue;
      }
      switch (c)
      {
        case '$':
        {
          i++;
          while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || "_.-:".indexOf(s.charAt(i)) >= 0)) i++;
          add(DOLLAR_QNAME, s.substring(start, i));
          continue;
        }
        case '/': kind = n == '/' ? SLASH_SLASH : SLASH; break;
        case '.': kind = n == '.' ? DOT_DOT : DOT; break;
        // '!' gets NOTEQUALS, and the step below takes two characters with it.
        case '!': kind = NOTEQUALS; break;
        case '<': kind = n == '=' ? LTE : LT; break;
        case '>': kind = n == '=' ? GTE : GT; break;
        case '=': kind = EQUALS; break;
        case '+': kind = PLUS; break;
        case '-': kind = MINUS; break;
        case '|': kind = VBAR; break;
        case '@': kind = AT; break;
        case '(': kind = LBR; break;
        case ')': kind = RBR; break;
        case '[': kind = LSQBR; break;
        case ']': kind = RSQBR; break;
        // "*" after an operand multiplies, as in "A * 2"; elsewhere it is a name test, as in
        // "*[1]".
        case '*': kind = isOperatorPosition() ? MULTIPLY + 1 : STAR; break;
        // parse treats kind 49, the kind given to ';', as the argument separator at depth 0.
        case ';': kind = 49; break;
        case ',': kind = 50; break;
        default:
          throw new ParseException("Unexpected character '" + c + "' in " + s);
      }
      i += (kind == SLASH_SLASH || kind == DOT_DOT || kind == NOTEQUALS || kind == LTE || kind == GTE) ? 2 : 1;
      add(kind, s.substring(start, i));
    }
  }

  private void add(int kind, String image)
  {
    mTokens.addElement(Token.newToken(kind, image));
  }

  /** true when the last token ends an operand, so a following word or "*" is an operator */
  private boolean isOperatorPosition()
  {
    // Scans back over whitespace to the last real token; with no such token it returns false.
    for (int k = mTokens.size() - 1; k >= 0; k--)
    {
      int kind = ((Token) mTokens.elementAt(k)).kind;
      if (kind == WSPACE)
      {
        continue;
      }
      return kind == QNAME || kind == LITERAL || kind == NUMBER || kind == RBR || kind == RSQBR
          || kind == DOT || kind == DOT_DOT || kind == DOLLAR_QNAME || kind == STAR || kind == NAME_COLON_STAR;
    }
    return false;
  }

  /* ------------------------------------------------------------------
   * Grammar
   * ------------------------------------------------------------------ */

  public void parse() throws ParseException
  {
    tokens();
    // The grammar is rebuilt on each call, while the tokens stay cached.
    mGrammar = new Vector(mTokens.size() + 10);
    int depth = 0;
    int i = 0;
    int size = mTokens.size();
    // the expression up to the first top-level ";"
    for (; i < size; i++)
    {
      Token t = (Token) mTokens.elementAt(i);
      // Round and square brackets share one counter, and a closing bracket with nothing open
      // throws at once.
      if (t.kind == LBR || t.kind == LSQBR) depth++;
      if (t.kind == RBR || t.kind == RSQBR) depth--;
      if (depth < 0)
      {
        throw new ParseException("Unbalanced brackets: " + mInput);
      }
      // A ';' inside brackets, such as in a predicate, stays part of the expression.
      if (t.kind == 49 && depth == 0)
      {
        break;
      }
      if (t.kind == QNAME || t.kind == STAR || t.kind == NAME_COLON_STAR)
      {
        // locationPath returns the index after the path, and the minus 1 offsets the loop's i++;
        // only paths that start with a name get LOC_START and LOC_END.
        i = locationPath(i, size, true) - 1;
        continue;
      }
      if (t.kind == AT || t.kind == SLASH || t.kind == SLASH_SLASH || t.kind == DOT || t.kind == DOT_DOT || t.kind == AXIS_NAME)
      {
        i = locationPath(i, size, false) - 1;
        continue;
      }
      mGrammar.addElement(t);
    }
    if (depth != 0)
    {
      throw new ParseException("Unbalanced brackets: " + mInput);
    }
    // Without a top-level ';' the grammar ends with no SEPARATOR.
    if (i >= size)
    {
      return;
    }
    mGrammar.addElement(new XPathControlToken(XPathControlToken.ID_SEPARATOR));
    // the arguments, separated by ";"
    int start = i + 1;
    // j runs up to size so that t is null once, which flushes the last argument; depth counts only
    // round brackets here and starts at 0.
    for (int j = start; j <= size; j++)
    {
      Token t = j < size ? (Token) mTokens.elementAt(j) : null;
      if (t != null && t.kind == LBR) depth++;
      if (t != null && t.kind == RBR) depth--;
      if (t == null || (t.kind == 49 && depth == 0))
      {
        // An empty argument, as in "A;;B", adds nothing because argument returns on an empty
        // range.
        argument(start, j);
        start = j + 1;
      }
    }
  }

  /** a relative location path from index i; returns the index after it */
  private int locationPath(int i, int size, boolean marked)
  {
    if (marked)
    {
      mGrammar.addElement(new XPathControlToken(XPathControlToken.ID_LOC_START));
    }
    int depth = 0;
    for (; i < size; i++)
    {
      Token t = (Token) mTokens.elementAt(i);
      if (depth == 0)
      {
        boolean pathToken = t.kind == QNAME || t.kind == STAR || t.kind == NAME_COLON_STAR || t.kind == SLASH
            || t.kind == SLASH_SLASH || t.kind == AT || t.kind == DOT || t.kind == DOT_DOT || t.kind == AXIS_NAME
            || t.kind == NODE || t.kind == TEXT || t.kind == LSQBR;
        // At depth 0 a round bracket continues the path only right after a token whose kind lies
        // in the range NODE to TEXT, as in node(); whitespace or any other token ends the path.
        if (!pathToken && !((t.kind == LBR || t.kind == RBR) && i > 0 && ((Token) mTokens.elementAt(i - 1)).kind >= NODE && ((Token) mTokens.elementAt(i - 1)).kind <= TEXT))
        {
          break;
        }
      }
      if (t.kind == LSQBR) depth++;
      // Inside [...] every token is copied, so a predicate such as [AMOUNT > 0] stays in the path.
      if (t.kind == RSQBR) depth--;
      mGrammar.addElement(t);
    }
    if (marked)
    {
      mGrammar.addElement(new XPathControlToken(XPathControlToken.ID_LOC_END));
    }
    // Returns the first token not taken, or size.
    return i;
  }

  private static boolean isPathToken(int kind)
  {
    return kind == QNAME || kind == SLASH || kind == SLASH_SLASH || kind == AT || kind == DOT
        || kind == DOT_DOT || kind == STAR || kind == AXIS_NAME || kind == NAME_COLON_STAR;
  }

  private void argument(int from, int to)
  {
    while (from < to && ((Token) mTokens.elementAt(from)).kind == WSPACE) from++;
    while (to > from && ((Token) mTokens.elementAt(to - 1)).kind == WSPACE) to--;
    if (from >= to)
    {
      return;
    }
    Token first = (Token) mTokens.elementAt(from);
    // A single literal, such as '999G990D00', becomes a STR argument.
    if (to - from == 1 && first.kind == LITERAL)
    {
      mGrammar.addElement(new XPathControlToken(XPathControlToken.ID_STR_START));
      mGrammar.addElement(first);
      mGrammar.addElement(new XPathControlToken(XPathControlToken.ID_STR_END));
      return;
    }
    // Only name, =, literal with nothing between them becomes an ATTR holding the name and the
    // literal; "name = 'v'" has five tokens and becomes an EXP.
    if (to - from == 3 && first.kind == QNAME && ((Token) mTokens.elementAt(from + 1)).kind == EQUALS
        && ((Token) mTokens.elementAt(from + 2)).kind == LITERAL)
    {
      mGrammar.addElement(new XPathControlToken(XPathControlToken.ID_ATTR_START));
      mGrammar.addElement(first);
      mGrammar.addElement(mTokens.elementAt(from + 2));
      mGrammar.addElement(new XPathControlToken(XPathControlToken.ID_ATTR_END));
      return;
    }
    // any other argument is an expression; each location path in it is one LOC token
    mGrammar.addElement(new XPathControlToken(XPathControlToken.ID_EXP_START));
    for (int k = from; k < to; )
    {
      Token t = (Token) mTokens.elementAt(k);
      if (isPathToken(t.kind))
      {
        // The path tokens are joined by their text into one QNAME token, e.g. "ROW/AMOUNT[. > 0]",
        // including the whitespace inside brackets.
        StringBuffer sb = new StringBuffer();
        int depth = 0;
        for (; k < to; k++)
        {
          Token u = (Token) mTokens.elementAt(k);
          // At depth 0 the path stops at the first token that is neither a path token nor '[', and
          // whitespace counts as such a stop.
          if (depth == 0 && !isPathToken(u.kind) && u.kind != LSQBR)
          {
            break;
          }
          if (u.kind == LSQBR) depth++;
          if (u.kind == RSQBR) depth--;
          sb.append(u.image);
        }
        mGrammar.addElement(new XPathControlToken(XPathControlToken.ID_LOC_START));
        mGrammar.addElement(Token.newToken(QNAME, sb.toString()));
        mGrammar.addElement(new XPathControlToken(XPathControlToken.ID_LOC_END));
      }
      else
      {
        mGrammar.addElement(t);
        k++;
      }
    }
    mGrammar.addElement(new XPathControlToken(XPathControlToken.ID_EXP_END));
  }
}
