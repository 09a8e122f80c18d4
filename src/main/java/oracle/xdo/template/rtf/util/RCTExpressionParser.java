package oracle.xdo.template.rtf.util;

/**
 * Splits a cross-tab field list such as "REGION o=a t=t, YEAR" into tokens: words separated by
 * blanks, with commas ending a field; quotes and brackets keep their content in one token.
 */
public class RCTExpressionParser
{
  protected String mSrc;
  protected int mPos = 0;

  public RCTExpressionParser(String src)
  {
    // With null source text, the first getNextToken returns null.
    mSrc = src == null ? "" : src;
  }

  public String getNextToken()
  {
    // Commas and blanks between tokens are skipped, so empty fields give no token.
    while (mPos < mSrc.length() && (mSrc.charAt(mPos) == ',' || Character.isWhitespace(mSrc.charAt(mPos))))
    {
      mPos++;
    }
    if (mPos >= mSrc.length())
    {
      return null;
    }
    int start = mPos;
    int depth = 0;
    char quote = 0;
    for (; mPos < mSrc.length(); mPos++)
    {
      char c = mSrc.charAt(mPos);
      // Inside quotes, brackets and separators don't count. An unclosed quote runs to the end of
      // the text.
      if (quote != 0)
      {
        if (c == quote) quote = 0;
      }
      else if (c == '\'' || c == '"') quote = c;
      else if (c == '(' || c == '[') depth++;
      else if (c == ')' || c == ']') depth--;
      else if (depth <= 0 && (c == ',' || Character.isWhitespace(c))) break;
    }
    return mSrc.substring(start, mPos);
  }

  /** true when the token just read ends its field (a comma follows) */
  public boolean isNextTokenComma()
  {
    // This only looks ahead; mPos is not moved.
    int p = mPos;
    while (p < mSrc.length() && Character.isWhitespace(mSrc.charAt(p)))
    {
      p++;
    }
    return p < mSrc.length() && mSrc.charAt(p) == ',';
  }

  /** removes surrounding quotes or brackets */
  public static String removeQuoteParenthesis(String s)
  {
    s = s.trim();
    // Nested pairs are removed one by one: "('A')" gives A. Square brackets are kept.
    while (s.length() >= 2 && ((s.charAt(0) == '\'' && s.endsWith("'")) || (s.charAt(0) == '"' && s.endsWith("\""))
                               || (s.charAt(0) == '(' && s.endsWith(")"))))
    {
      s = s.substring(1, s.length() - 1).trim();
    }
    return s;
  }
}
