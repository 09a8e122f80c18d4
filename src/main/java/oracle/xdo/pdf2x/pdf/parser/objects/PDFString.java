package oracle.xdo.pdf2x.pdf.parser.objects;

import java.io.UnsupportedEncodingException;

/**
 * String object kept as its token text, "(...)" for a literal or "<...>" for a hex string, so it
 * is written back as read. getBinaryString gives the bytes it stands for.
 */
public class PDFString extends PDFObject
{
  /**
   * Token text as read, delimiters included, e.g. "(abc)" or "<616263>".
   */
  private String mStr;

  public PDFString(String str)
  {
    mType = PDFObject.TYPE_STRING;
    mStr = str;
  }

  /**
   * The bytes of the string: escapes of a literal string resolved, or the digits of a hex string
   * read in pairs (a missing last digit counts as 0).
   */
  public byte[] getBinaryString()
  {
    // Hex digits that are not hex read as 0, so "<4G>" gives one byte 0x40; "<4 1>" gives 0x41
    // because the white space is dropped first.
    if (mStr.startsWith("<"))
    {
      String hex = mStr.substring(1, mStr.endsWith(">") ? mStr.length() - 1 : mStr.length())
          .replaceAll("[ \\t\\r\\n\\f\\x00]", "");
      // An odd digit count rounds up: 3 digits give 2 bytes, with the last byte's low half 0.
      byte[] b = new byte[(hex.length() + 1) / 2];
      for (int i = 0; i < hex.length(); i++)
      {
        int d = Character.digit(hex.charAt(i), 16);
        if (d < 0) d = 0;
        b[i / 2] |= (i % 2 == 0) ? d << 4 : d;
      }
      return b;
    }
    String body = mStr;
    if (body.startsWith("(")) body = body.substring(1);
    if (body.endsWith(")")) body = body.substring(0, body.length() - 1);
    try
    {
      // ISO-8859-1 turns each char 0 to 255 into one byte of the same value.
      return oracle.xdo.common.pdf.PDFString.unescape(body).getBytes("ISO-8859-1");
    }
    catch (UnsupportedEncodingException e)
    {
      return body.getBytes();
    }
  }

  public String toString()
  {
    return mStr;
  }

  public PDFObject clone()
  {
    PDFString clone = new PDFString(mStr);
    clone.mGenNo = this.mGenNo;
    clone.mObjNo = this.mObjNo;
    clone.mPDFFile = this.mPDFFile;
    return clone;
  }
}
