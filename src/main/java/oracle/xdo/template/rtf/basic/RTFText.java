package oracle.xdo.template.rtf.basic;

import java.util.Hashtable;

/**
 * A run of text with its font, style (Font.PLAIN/BOLD/ITALIC bits) and size in points, as used
 * to measure text. The static helpers decode RTF text, which the lexer passes as one char per
 * byte, with the code page of the document or of the font's charset.
 */
public class RTFText
{
  /** "windows-N" code page names (from \ansicpgN) that Java knows under another name */
  public static final Hashtable WINDOWS_CHARSET_MAP = new Hashtable(20);

  /**
   * These "windows-N" names are looked up under another Java name, e.g. "windows-932" is used as
   * "MS932".
   */
  static
  {
    WINDOWS_CHARSET_MAP.put("windows-437", "Cp437");
    WINDOWS_CHARSET_MAP.put("windows-850", "Cp850");
    WINDOWS_CHARSET_MAP.put("windows-852", "Cp852");
    WINDOWS_CHARSET_MAP.put("windows-866", "Cp866");
    WINDOWS_CHARSET_MAP.put("windows-874", "MS874");
    WINDOWS_CHARSET_MAP.put("windows-932", "MS932");
    WINDOWS_CHARSET_MAP.put("windows-936", "GBK");
    WINDOWS_CHARSET_MAP.put("windows-949", "MS949");
    WINDOWS_CHARSET_MAP.put("windows-950", "MS950");
    WINDOWS_CHARSET_MAP.put("windows-10000", "MacRoman");
  }

  protected String mText;
  protected String mFont;
  protected float mSize;
  protected int mFormat;

  public RTFText(String text, String font, float size, int format)
  {
    mText = text;
    mFont = font;
    mSize = size;
    mFormat = format;
  }

  public String getText() { return mText; }
  public String getFont() { return mFont; }
  public float getSize() { return mSize; }
  public int getFormat() { return mFormat; }

  /** the Java charset of an RTF \fcharsetN, or null for the document code page */
  public static String getCharsetEncoding(int charset)
  {
    // These are \fcharset numbers. Unlisted ones, including 0, return null so the document code
    // page is used.
    switch (charset)
    {
      case 128: return "MS932";
      case 129: return "MS949";
      case 130: return "x-Johab";
      case 134: return "GBK";
      case 136: return "MS950";
      case 161: return "windows-1253";
      case 162: return "windows-1254";
      case 163: return "windows-1258";
      case 177: return "windows-1255";
      case 178: return "windows-1256";
      case 186: return "windows-1257";
      case 204: return "windows-1251";
      case 222: return "MS874";
      case 238: return "windows-1250";
      case 2:   return "ISO-8859-1";
      default:  return null;
    }
  }

  /** decodes byte chars with the encoding */
  public static String convertString(String s, String encoding)
  {
    if (s == null || encoding == null)
    {
      return s;
    }
    byte[] b = new byte[s.length()];
    for (int i = 0; i < b.length; i++)
    {
      char c = s.charAt(i);
      // A char above 0xff cannot be a single byte, so the string is returned undecoded.
      if (c > 0xff)
      {
        return s;
      }
      // The cast keeps the low 8 bits, e.g. char 0x93 becomes byte -109.
      b[i] = (byte) c;
    }
    try
    {
      // Multibyte encodings can join two byte chars into one char, so the result may be shorter
      // than s.
      return new String(b, encoding);
    }
    catch (Exception e)
    {
      // An unknown encoding name or a decoding error leaves the text as it came.
      return s;
    }
  }

  /** decodes byte chars with the charset of the font, or the document encoding */
  public static String convertString(String s, int lang, String encoding, int charset)
  {
    String enc = getCharsetEncoding(charset);
    // The font's charset wins over the document encoding.
    return convertString(s, enc != null ? enc : encoding);
  }

  public String toString()
  {
    return mText;
  }
}
