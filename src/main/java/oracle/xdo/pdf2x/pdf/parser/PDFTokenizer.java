package oracle.xdo.pdf2x.pdf.parser;

import java.io.IOException;

import oracle.xdo.common.io.RandomAccessFileOrMemory;

/**
 * Splits PDF bytes into string tokens: delimiters, names, numbers, keywords, whole literal strings
 * and whole hex strings. It reads one byte past each token and steps back so the next call starts
 * on the right byte.
 */
public class PDFTokenizer
{
  public final static String RCS_ID =
    "$Header: xdo/src/oracle/xdo/pdf2x/pdf/parser/PDFTokenizer.java /main/6 2012/05/01 15:52:32 jdoe Exp $";

  /**
   * Byte values PDF treats as white space; any other byte can start or continue a token.
   */
  private int[] mWSChars = {0, 9, 10, 12, 13, 32}; /* 32 - space */
  /**
   * Bytes that end a plain token even without white space, so "/Type/Page" yields "/Type" and then
   * "/Page".
   */
  private int[] mDelims = {40, 41, 60, 62, 91, 93, 123, 125, 47, 37}; /* ( ) < > [ ] { } / % */
  private RandomAccessFileOrMemory mIn;
  private boolean mReturnWhiteSpaces = false;

  public PDFTokenizer(RandomAccessFileOrMemory in) throws IOException
  {
    mIn = in;
  }

  /*------------------------------------------------------------------------*/
  // setter
  /*------------------------------------------------------------------------*/
  public void setReturnWhiteSpaces(boolean b)
  {
    mReturnWhiteSpaces = b;
  }

  /*------------------------------------------------------------------------*/
  // private
  /*------------------------------------------------------------------------*/
  private boolean isDelimiters(int ch)
  {
    for (int i = 0; i < mDelims.length; i++)
    {
      if (ch == mDelims[i])
        return true;
    }

    return false;
  }

  private boolean isWhiteSpace(int ch)
  {
    for (int i = 0; i < mWSChars.length; i++)
    {
      if (ch == mWSChars[i]) return true;
    }

    return false;
  }

  /*------------------------------------------------------------------------*/
  // public
  /*------------------------------------------------------------------------*/
  /**
   * Skip white spaces. Call this method instead of nextToken() since nextToken()
   * may return null when there is white space at the end of stream.
   * Comment lines are not handled here.
   */
  public void skipWhiteSpaces() throws IOException
  {
    int ch;
    do
    {
      ch = mIn.read();
    }
    while (isWhiteSpace(ch));
    
    // The loop always reads one byte past the white space, so step back one to leave that byte
    // unread. At end of stream nothing extra was read, so there is nothing to step back over.
    if (ch == -1) return;
    long pos = mIn.getFilePointer();  // -1 for reading 1 more char (see above)
    mIn.seek(pos-1);
  }

  /**
   * @return null for end of stream
   */
  public String nextToken() throws IOException
  {
    StringBuffer buf = new StringBuffer();
    String token = null;
    
    int ch;
    // In this mode runs of white space and comments come back as tokens, so the input can be
    // rebuilt byte for byte.
    if (mReturnWhiteSpaces)
    {
      ch = mIn.read();
      if (isWhiteSpace(ch))
      {
        do
        {
          buf.append((char)ch);
          ch = mIn.read();
        }
        while (isWhiteSpace(ch));

        // At end of stream nothing extra was read, so there is nothing to step back over.
        if (ch != -1) seekR(-1);

        token = buf.toString();
        return token;
      }
      else if (ch == '%')
      {
        do
        {
          buf.append((char)ch);
          ch = mIn.read();
          if (ch == '\r' || ch == '\n')
          {
            // The line break stays unread so it comes back next as a white space token.
            seekR(-1);
            break;
          }
        }
        while (ch != -1);

        token = buf.toString();
        return token;
      }
      // otherwise, fall through
    }
    else
    {
      /* skip white spaces */
      do
      {
        ch = mIn.read();
      }
      while (isWhiteSpace(ch));
    }

    // End of stream, or only white space left before it.
    if (ch == -1) return null;

    /* ch is never white space here */
    switch (ch)
    {
      // Hex string; white space inside it is dropped
      case '<' :
      {
        // "<<" opens a dictionary; any other byte starts a hex string, which runs to ">" or end of
        // stream.
        ch = mIn.read();
        if (ch == '<')
        {
          token = "<<";
        } else {
          buf.append('<');
          // A hex string with no closing ">" still gets a closing ">" appended, so the token
          // always looks closed.
          while (ch != '>' && ch != -1)
          {
            if (!isWhiteSpace(ch))
            {
              buf.append((char)ch);
            }
           ch = mIn.read();
         }
         buf.append('>');
         token = buf.toString();
        }
        break;
      }
      case '>' :
        ch = mIn.read();
        if (ch == '>')
        {
          token = ">>";
        }
        else
        { 
          // A single ">" is unusual outside a hex string; the byte after it is given back.
          if (ch != -1) seekR(-1);
          token = ">";
        }
        break;
      case '(' :
      {
        /* String */
        buf.append('(');
        token = parseString(buf);
        break;
      }
      case '[' :
      case ']' :
        // square brackets are tokens of their own
        token = ""+(char)ch;
        break;
      case '{' :
      case '}' :
      {
        // treat curly braces like square brackets
        token = ""+(char)ch;
        break;
      }
      case '%' :
      {
        /* Comment */
        do
        {
          ch = mIn.read();
        }
        while (ch != '\r' && ch != '\n' && ch != -1);
        // The comment is dropped and the next token is returned in its place, so several comment
        // lines in a row recurse once per comment.
        token = nextToken();  // try next token
        break;
      }
      default :
      {
        /* Token */
        buf.append((char)ch);
        // A plain token runs until end of stream, a delimiter or white space; the byte that ended
        // it is given back.
        do
        {
          ch = mIn.read();
          if (ch == -1 || isDelimiters(ch) || isWhiteSpace(ch))
          { /* Token ends */
            if (ch != -1) {
              seekR(-1);
            }
            token = buf.toString();
            break;
          }
          else
          {
            buf.append((char)ch);
          }
        }
        while (ch != -1);
        break;
      }
    } // End of switch

    return token;
  }

  /**
   * Reads a literal string up to its matching ")". Nested parentheses are counted, so "(a(b)c)" is
   * one token. A byte after a backslash is kept without being counted. Escapes are left in the
   * text as read.
   */
  private String parseString(StringBuffer buf) throws IOException
  {
    boolean escape = false;
    int brcnt = 1;

    int ch;
    do
    {
      ch = mIn.read();
      if (ch == -1) break;

      if (escape)
      {
        buf.append((char)ch);
        escape = false;
      }
      else
      {
        buf.append((char)ch);
        if (ch == '\\')
        {
          escape = true;
        }
        else if (ch == '(')
        {
          brcnt++;
        }
        else if (ch == ')')
        {
          // At end of stream without a closing ")", the part read so far is returned.
          if (--brcnt <= 0) break;
        }
      }
    }
    while(ch != -1);

    return buf.toString();
  }

  private void seekR(int offset) throws IOException
  {
    long pos = mIn.getFilePointer();
    mIn.seek(pos+offset);
  }

  /**
   * @param skip  the number of tokens to skip before reading a token.
   *              e.g. If skip is zero, nextToken() is called only once,
   *              and if skip is 2, nextToken() is called 3 times.
   * @return null for end of stream
   */
  public String peekToken(int skip) throws IOException
  {
    // Returns the token at position skip without consuming it; the file pointer is put back
    // afterwards.
    String token = null;

    // set off
    long curPos = mIn.getFilePointer();
    for (int i = 0; i <= skip; i++)  // 0..skip
    {
      token = nextToken();
    }
    // back on
    mIn.seek(curPos);

    return token;
  }

  /**
   * @param numTokens  the number of tokens to skip.
   */
  public void skip(int numTokens) throws IOException
  {
    for (int i = 0; i < numTokens; i++)
    {
      nextToken();
    }
  }

  /**
   * An empty string counts as an integer. Signs and decimal points are rejected.
   */
  public static boolean isInteger(String token)
  {
    if (token == null) return false;
    
    for (int i = 0; i < token.length(); i++)
    {
      char c = token.charAt(i);
      if (c < '0' || c > '9')
      {
        return false;
      }
    }
    return true;
  }

  /**
   * Only the characters are checked, not their order, so "1-2.3." also passes. An empty string
   * passes too.
   */
  public static boolean isDouble(String token)
  {
    if (token == null) return false;
    
    for (int i = 0; i < token.length(); i++)
    {
      char c = token.charAt(i);
      if ((c < '0' || c > '9') && (c != '+') &&
          (c != '-') && (c != '.'))
      {
        return false;
      }
    }
    return true;
  }
}
