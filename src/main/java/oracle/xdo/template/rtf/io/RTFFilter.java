package oracle.xdo.template.rtf.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.Stack;

import oracle.xdo.common.log.Logger;

/**
 * The RTF lexer. Bytes written to it are split into groups, control words (with or without a
 * numeric parameter), text and binary data, and handed to the callbacks of the subclass.
 * Text is passed as one char per byte (hex escapes included) so the receiver can decode it with
 * the charset of the current font; text made from unicode control words (\\uN) is passed decoded,
 * prefixed by the marker char 0x1b. mLevel is the group depth: raised before begingroup() and
 * lowered after endgroup().
 */
public abstract class RTFFilter
{
  private static final int S_TEXT = 0, S_SLASH = 1, S_WORD = 2, S_PARAM = 3, S_HEX = 4, S_BIN = 5;

  protected int mLevel = 0;

  private int mState = S_TEXT;
  private final StringBuffer mText = new StringBuffer(256);
  private final StringBuffer mUnicode = new StringBuffer(16);
  private final StringBuffer mWord = new StringBuffer(32);
  private final StringBuffer mParam = new StringBuffer(12);
  private int mHex = 0;
  private int mHexDigits = 0;
  private byte[] mBin = null;
  private int mBinPos = 0;
  private int mUc = 1;
  private int mSkip = 0;
  private final Stack mUcStack = new Stack();
  private int mLine = 1;
  private int mCol = 0;

  public abstract boolean handleKeyword(String keyword) throws IOException;
  public abstract boolean handleKeyword(String keyword, int parameter) throws IOException;
  public abstract void handleText(String text) throws IOException;
  public abstract void handleBinaryBlob(byte[] data);
  public abstract void begingroup() throws IOException;
  public abstract void endgroup() throws IOException;

  public int getCurrentLine() { return mLine; }
  public int getCurrentCol()  { return mCol; }

  protected void warning(String msg)
  {
    Logger.log("RTF " + mLine + "." + mCol + ": " + msg, 1);
  }

  public void readFromStream(InputStream in) throws IOException
  {
    byte[] buf = new byte[8192];
    int n;
    // Reading stops at the first read of zero or fewer bytes. The final flush hands over the
    // trailing text.
    while ((n = in.read(buf)) > 0)
    {
      write(buf, 0, n);
    }
    flushText();
  }

  public void readFromReader(Reader in) throws IOException
  {
    char[] cbuf = new char[8192];
    byte[] buf = new byte[8192];
    int n;
    while ((n = in.read(cbuf)) > 0)
    {
      for (int i = 0; i < n; i++)
      {
        // Only the low 8 bits of each char are kept, so characters above 0xFF are truncated.
        buf[i] = (byte) cbuf[i];
      }
      write(buf, 0, n);
    }
    flushText();
  }

  public void write(byte[] buffer, int start, int len) throws IOException
  {
    for (int i = start; i < start + len; i++)
    {
      int c = buffer[i] & 0xff;
      if (mState == S_BIN)
      {
        // Binary bytes skip line counting and parsing, so a brace or backslash inside them has no
        // effect.
        mBin[mBinPos++] = (byte) c;
        if (mBinPos == mBin.length)
        {
          mState = S_TEXT;
          handleBinaryBlob(mBin);
          mBin = null;
        }
        continue;
      }
      if (c == '\n')
      {
        mLine++;
        mCol = 0;
      }
      else
      {
        mCol++;
      }
      feed(c);
    }
  }

  private void feed(int c) throws IOException
  {
    switch (mState)
    {
      case S_SLASH:
        // After a backslash, a letter starts a control word, an apostrophe starts a hex escape,
        // and anything else is a control symbol.
        if (isLetter(c))
        {
          mWord.setLength(0);
          mWord.append((char) c);
          mState = S_WORD;
        }
        else if (c == '\'')
        {
          mHex = 0;
          mHexDigits = 0;
          mState = S_HEX;
        }
        else
        {
          mState = S_TEXT;
          controlSymbol(c);
        }
        return;
      case S_WORD:
        if (isLetter(c))
        {
          mWord.append((char) c);
          return;
        }
        // A digit or a leading minus starts the parameter, as in \fs24 or \li-360.
        if (c == '-' || (c >= '0' && c <= '9'))
        {
          mParam.setLength(0);
          mParam.append((char) c);
          mState = S_PARAM;
          return;
        }
        mState = S_TEXT;
        keyword(mWord.toString(), null);
        // A single space that ends a word is its delimiter and is dropped. Any other character is
        // fed again as new input.
        if (c != ' ')
        {
          feed(c);
        }
        return;
      case S_PARAM:
        if (c >= '0' && c <= '9')
        {
          mParam.append((char) c);
          return;
        }
        mState = S_TEXT;
        keyword(mWord.toString(), mParam.toString());
        // keyword may have switched the state to S_BIN. In that case a non-space terminator is
        // already the first binary byte, so in "\bin3 abc" the bytes are abc.
        if (c != ' ' && mState == S_TEXT)
        {
          feed(c);
        }
        else if (c != ' ' && mState == S_BIN)
        {
          mBin[mBinPos++] = (byte) c;
          if (mBinPos == mBin.length)
          {
            mState = S_TEXT;
            handleBinaryBlob(mBin);
            mBin = null;
          }
        }
        return;
      case S_HEX:
        // Two hex digits make one character, so \'e9 gives 0xE9. A non-hex character ends the
        // escape, drops the partial value and is fed again.
        int d = Character.digit((char) c, 16);
        if (d < 0)
        {
          mState = S_TEXT;
          feed(c);
          return;
        }
        mHex = mHex * 16 + d;
        if (++mHexDigits == 2)
        {
          mState = S_TEXT;
          text((char) mHex);
        }
        return;
      default:
        if (c == '\\')
        {
          mState = S_SLASH;
        }
        else if (c == '{')
        {
          flushText();
          mSkip = 0;
          mUcStack.push(new Integer(mUc));
          mLevel++;
          begingroup();
        }
        else if (c == '}')
        {
          flushText();
          mSkip = 0;
          endgroup();
          mLevel--;
          // An unmatched '}' leaves mUc unchanged.
          if (!mUcStack.isEmpty())
          {
            mUc = ((Integer) mUcStack.pop()).intValue();
          }
        }
        else if (c != '\r' && c != '\n')
        {
          // Raw line breaks are ignored. A backslash followed by a line break becomes \par
          // instead.
          text((char) c);
        }
    }
  }

  private void controlSymbol(int c) throws IOException
  {
    switch (c)
    {
      case '\\': case '{': case '}':
        text((char) c);
        break;
      case '~':
        text((char) 0xa0);
        break;
      case '_':
        text('-');
        break;
      case '\r': case '\n':
        keyword("par", null);
        break;
      // An optional hyphen is dropped.
      case '-':
        break;
      default:
        // \* and the other control symbols are passed on as keywords
        keyword(String.valueOf((char) c), null);
    }
  }

  private void text(char c) throws IOException
  {
    // Each \'hh escape counts as a single fallback character here.
    if (mSkip > 0)
    {
      mSkip--;
      return;
    }
    // Switching from unicode text to byte text flushes, so the two kinds always reach handleText
    // separately.
    if (mUnicode.length() > 0)
    {
      flushText();
    }
    mText.append(c);
  }

  private void keyword(String word, String param) throws IOException
  {
    if ("u".equals(word) && param != null)
    {
      int v = Integer.parseInt(param);
      if (v < 0)
      {
        v += 65536;
      }
      if (mText.length() > 0)
      {
        flushText();
      }
      mUnicode.append((char) v);
      mSkip = mUc;
      return;
    }
    // Any other control word cancels whatever fallback skip is left.
    mSkip = 0;
    flushText();
    if (param == null)
    {
      handleKeyword(word);
      return;
    }
    int p;
    try
    {
      p = Integer.parseInt(param);
    }
    catch (NumberFormatException e)
    {
      // A parameter too large for an int is clamped, so \fs99999999999 gives Integer.MAX_VALUE.
      p = param.startsWith("-") ? Integer.MIN_VALUE : Integer.MAX_VALUE;
    }
    if ("uc".equals(word))
    {
      mUc = p;
    }
    // \binN with N > 0 is not passed on; it switches to raw mode for N bytes. \bin0 reaches
    // handleKeyword.
    if ("bin".equals(word) && p > 0)
    {
      mBin = new byte[p];
      mBinPos = 0;
      mState = S_BIN;
      return;
    }
    handleKeyword(word, p);
  }

  private void flushText() throws IOException
  {
    if (mText.length() > 0)
    {
      String s = mText.toString();
      mText.setLength(0);
      handleText(s);
    }
    if (mUnicode.length() > 0)
    {
      // The 0x1b prefix lets the receiver tell decoded unicode text apart from byte text.
      String s = "\u001b" + mUnicode.toString();
      mUnicode.setLength(0);
      handleText(s);
    }
  }

  private static boolean isLetter(int c)
  {
    // Only ASCII letters form control words.
    return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
  }
}
