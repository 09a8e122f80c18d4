/*
 * Turns strings into a flag byte followed by character data. The flag is 0 with one ISO-8859-1
 * byte per char when every char is at most 0xFF, otherwise 1 with two little-endian bytes per
 * char. The instance encode fits a string into a buffer and keeps the cut-off tail for
 * hasMoreString and nextString.
 */
package oracle.xdo.excel.biff;

import java.io.IOException;

import oracle.xdo.common.io.LE;

public class BIFFStringEncoder
{
    public static final String RCS_ID = 
      "$Header: /vob/tmp/xdo/src/oracle/xdo/excel/biff/BIFFStringEncoder.java,v 1.4 2007/08/08 21:45:58 devuser Exp $";

  private boolean            mHasMoreString = false;
  private String             mNextString;

  public BIFFStringEncoder()
  {
  }

  public byte[] encode(String str, int bufSize) throws IOException
  {
    byte[] b = encode(str, 0, str.length());

    if ( b.length <= bufSize )
    {
      mHasMoreString = false;
      return b;
    }

    // Drops one char at a time from the end until the bytes fit; "abcdef" with bufSize 4 fits as
    // the flag plus "abc", leaving "def". If not even one char fits, null is returned.
    for (int end = str.length() - 1; end > 0; end--)
    {
      b = encode(str, 0, end);
      if ( b.length <= bufSize )
      {
        // Only meaningful while hasMoreString is true; it is not cleared otherwise.
        mNextString = str.substring(end);
        mHasMoreString = true;
        return b;
      }
    }

    mHasMoreString = false;
    return null;
  }

  public static byte[] encode(String s) throws IOException
  {
    return encode(s, 0, s.length());
  }

  private static byte[] encode(String s, int start, int end) throws IOException
  {
    String str = s.substring(start, end);

    boolean canCompress = canCompress(str);
    byte[] b;

    if ( canCompress )
    {
      b = str.getBytes("ISO8859_1");
    }
    else
    {
      b = StringToUTF16LE(str);
    }

    byte[] data = new byte[b.length + 1];

    if ( canCompress )
    {
      data[0] = 0;
    }
    else
    {
      data[0] = 1;
    }
    System.arraycopy(b, 0, data, 1, b.length);

    return data;
  }

  public boolean hasMoreString()
  {
    return mHasMoreString;
  }

  public String nextString()
  {
    return mNextString;
  }

  public static boolean canCompress(String str)
  {
    int len = str.length();
    int ch;
    for (int i = 0; i < len; i++)
    {
      ch = str.charAt(i);
      if ( ch > 0xff )
        return false;
    }
    return true;
  }

  public static byte[] StringToUTF16LE(String str)
  {
    int len = str.length();
    byte[] data = new byte[len * 2];
    int ch;
    for (int i = 0; i < len; i++)
    {
      ch = str.charAt(i);
      LE.writeUInt16(ch, data, i * 2);
    }
    return data;
  }
}
