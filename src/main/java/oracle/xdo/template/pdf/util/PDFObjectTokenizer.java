package oracle.xdo.template.pdf.util;

/**
 * Finds where a PDF value ends in object text. Each get...EndIdx(start, end, text) takes the
 * index of the value's first character (or of blanks before it) and returns the index just
 * past the value (end if the value runs to it). The text is a String, a StringBuffer or
 * ISO-8859-1 bytes.
 */
public class PDFObjectTokenizer
{
  public static final int TYPE_UNKNOWN = -1;
  public static final int TYPE_STRING = 0;
  public static final int TYPE_REFERENCE = 1;
  public static final int TYPE_NUMBER = 2;
  public static final int TYPE_ARRAY = 3;
  public static final int TYPE_DICTIONARY = 4;
  public static final int TYPE_NAME = 5;
  public static final int TYPE_HEXASTRING = 6;
  public static final int TYPE_BOOLEAN = 7;

  /**
   * Views the bytes as characters without copying them. Each byte is read unsigned, so the byte
   * 0xE9 becomes the char U+00E9, which is the ISO-8859-1 mapping.
   */
  private static CharSequence chars(final byte[] b)
  {
    return new CharSequence()
    {
      public int length() { return b.length; }
      public char charAt(int i) { return (char)(b[i] & 0xff); }
      public CharSequence subSequence(int s, int e)
      {
        // The String constructor with a high byte of 0 maps every byte to the char of the same
        // value, so it agrees with charAt.
        return new String(b, 0, s, e - s);
      }
    };
  }

  private static boolean isWhite(char ch)
  {
    // Every control character counts as blank, not just the usual PDF blanks. A 0x01 byte, for
    // example, ends a name.
    return ch <= 0x20;
  }

  private static boolean isDelimiter(char ch)
  {
    // '/' is a delimiter, so "/A/B" is two names and the first one ends at index 2.
    return isWhite(ch) || "/[]()<>{}%".indexOf(ch) >= 0;
  }

  /**
   * Whether ch ends a dictionary key, i.e. a value (or the blank before it) starts there.
   */
  public static boolean isValueStarted(char ch)
  {
    return isWhite(ch) || "/[(<".indexOf(ch) >= 0;
  }

  public static int getNameEndIdx(int start, int end, CharSequence s)
  {
    // The +1 steps over the first non-blank character, which must be the slash. "/Type /Page"
    // scanned from 0 ends at 5.
    int i = skipWhite(start, end, s) + 1;
    while (i < end && !isDelimiter(s.charAt(i)))
      i++;
    return i;
  }

  public static int getNameEndIdx(int start, int end, byte[] b)
  {
    return getNameEndIdx(start, end, chars(b));
  }

  public static int getBooleanEndIdx(int start, int end, CharSequence s)
  {
    // The keyword ends at the next delimiter, so "true]" gives 4.
    int i = skipWhite(start, end, s);
    while (i < end && !isDelimiter(s.charAt(i)))
      i++;
    return i;
  }

  public static int getBooleanEndIdx(int start, int end, byte[] b)
  {
    return getBooleanEndIdx(start, end, chars(b));
  }

  /**
   * A number, or a reference "n g R" when the number is followed by a generation and R.
   */
  public static int getRefOrNumberEndIdx(int start, int end, CharSequence s)
  {
    // "12 0 R" gives 6. "12 0 obj" and "[1 2 3]" scanned from after the bracket stop after the
    // first number.
    int i = numberEnd(skipWhite(start, end, s), end, s);
    int j = skipWhite(i, end, s);
    // j == i means no blank follows the number, as in "12/Name", so it cannot be a reference.
    if (j == i || j >= end || !Character.isDigit(s.charAt(j)))
      return i;
    int k = numberEnd(j, end, s);
    int r = skipWhite(k, end, s);
    // The R must be followed by a delimiter or the end, so "1 0 Rx" reads as the number 1 alone.
    if (r > k && r < end && s.charAt(r) == 'R' && (r + 1 == end || isDelimiter(s.charAt(r + 1))))
      return r + 1;
    return i;
  }

  public static int getRefOrNumberEndIdx(int start, int end, byte[] b)
  {
    return getRefOrNumberEndIdx(start, end, chars(b));
  }

  private static int numberEnd(int i, int end, CharSequence s)
  {
    // One leading sign is taken, then any run of digits and dots. "-.5" is consumed whole, and
    // "1.2.3" is taken as one number.
    if (i < end && (s.charAt(i) == '-' || s.charAt(i) == '+'))
      i++;
    while (i < end && (Character.isDigit(s.charAt(i)) || s.charAt(i) == '.'))
      i++;
    return i;
  }

  private static int skipWhite(int i, int end, CharSequence s)
  {
    while (i < end && isWhite(s.charAt(i)))
      i++;
    return i;
  }

  /** A literal string: balanced parentheses, backslash escapes. */
  public static int getStringEndIdx(int start, int end, CharSequence s)
  {
    // start must be at or before the '(' with no ')' in between. A ')' first would push depth
    // below zero, and the scan would run on.
    int depth = 0;
    for (int i = start; i < end; i++)
    {
      char ch = s.charAt(i);
      // A backslash skips the next character, so "(a\)b)" ends at 6. "(a(b)c)" ends at 7, and
      // unbalanced text runs to end.
      if (ch == '\\')
        i++;
      else if (ch == '(')
        depth++;
      else if (ch == ')' && --depth == 0)
        return i + 1;
    }
    return end;
  }

  public static int getStringEndIdx(int start, int end, byte[] b)
  {
    return getStringEndIdx(start, end, chars(b));
  }

  public static int getHexaStringEndIdx(int start, int end, CharSequence s)
  {
    // The +1 steps over the '<', and the first '>' closes the string, so "<4142>" gives 6.
    for (int i = skipWhite(start, end, s) + 1; i < end; i++)
      if (s.charAt(i) == '>')
        return i + 1;
    return end;
  }

  public static int getHexaStringEndIdx(int start, int end, byte[] b)
  {
    return getHexaStringEndIdx(start, end, chars(b));
  }

  public static int getArrayEndIdx(int start, int end, CharSequence s)
  {
    return getNestedEndIdx(start, end, s);
  }

  public static int getArrayEndIdx(int start, int end, byte[] b)
  {
    return getNestedEndIdx(start, end, chars(b));
  }

  public static int getDictionaryEndIdx(int start, int end, CharSequence s)
  {
    return getNestedEndIdx(start, end, s);
  }

  public static int getDictionaryEndIdx(int start, int end, byte[] b)
  {
    return getNestedEndIdx(start, end, chars(b));
  }

  /**
   * The end of an array or dictionary, with arrays, dictionaries and strings nested in it.
   */
  private static int getNestedEndIdx(int start, int end, CharSequence s)
  {
    // "[1 <</A 2>>]" gives 12. "[(a]) 1]" gives 8, because the ']' inside the string is skipped.
    int depth = 0;
    for (int i = start; i < end; i++)
    {
      char ch = s.charAt(i);
      if (ch == '(')
        i = getStringEndIdx(i, end, s) - 1;
      else if (ch == '[')
        depth++;
      else if (ch == '<' && i + 1 < end && s.charAt(i + 1) == '<')
      {
        depth++;
        i++;
      }
      else if (ch == '<')
        i = getHexaStringEndIdx(i, end, s) - 1;
      else if (ch == ']' || (ch == '>' && i + 1 < end && s.charAt(i + 1) == '>'))
      {
        if (ch == '>')
          i++;
        // A closer found at depth 0 drops depth to -1, and scanning goes on to the next closer or
        // to end.
        if (--depth == 0)
          return i + 1;
      }
    }
    return end;
  }

  /**
   * The type (TYPE_...) of the value that starts at the first non-blank character of value.
   */
  public static int getValueTypeVer2(String value)
  {
    // Null, empty or all-blank input gives TYPE_UNKNOWN.
    if (value == null)
      return TYPE_UNKNOWN;
    int length = value.length();
    int i = skipWhite(0, length, value);
    if (i >= length)
      return TYPE_UNKNOWN;
    char ch = value.charAt(i);
    switch (ch)
    {
    case '(': return TYPE_STRING;
    case '[': return TYPE_ARRAY;
    case '/': return TYPE_NAME;
    case '<':
      return i + 1 < length && value.charAt(i + 1) == '<' ? TYPE_DICTIONARY : TYPE_HEXASTRING;
    // Only the first letter is checked, so any word starting with t or f counts as boolean. "null"
    // starts with n and gives TYPE_UNKNOWN.
    case 't': case 'f':
      return TYPE_BOOLEAN;
    default:
      if (ch == '-' || ch == '+' || ch == '.' || Character.isDigit(ch))
      {
        int e = getRefOrNumberEndIdx(i, length, value);
        // The first character is part of the number, so e is at least i + 1 and e - 1 is a valid
        // index. "5 0 R" is a reference, "5" a number.
        return value.charAt(e - 1) == 'R' ? TYPE_REFERENCE : TYPE_NUMBER;
      }
      return TYPE_UNKNOWN;
    }
  }

  /**
   * The type of the value at index i, in the older numbering where a hexadecimal string is 4
   * (read as text like a literal string, 0) and a dictionary is 6.
   */
  public static int getValueType(String value, int i)
  {
    // value must be non-null and i at most its length. Only the codes 4 and 6 are swapped; every
    // other code passes through unchanged.
    int t = getValueTypeVer2(value.substring(i));
    return t == TYPE_HEXASTRING ? TYPE_DICTIONARY : (t == TYPE_DICTIONARY ? TYPE_HEXASTRING : t);
  }
}
