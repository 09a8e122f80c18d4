package oracle.xdo.generator.pdf.portfolio;

import java.io.IOException;
import java.io.OutputStream;

import oracle.xdo.generator.pdf.PDFObject;

/**
 * An abstract class defining behaviour for objects 
 * of Portolio PDF.
 */
public abstract class PDFPortfolioObject extends PDFObject
{
  /**
   * Writes this object to the stream and returns a long; what that count means is up to
   * PDFObject's contract.
   */
  public abstract long output(OutputStream stream) throws IOException;

  /* ----------------------------------------------------------- */
  /** Prints the given string in the Unicode encoding.
   * 
   * @param str string to be converted to unicode
   *            (in PDF[DocEncoding(Latin-1)]).
   */
  protected void printU(String str)
  {
    print(encodeUnicode(str));
  }

  /* ----------------------------------------------------------- */
  /** Encodes a string in the Unicode encoding.
   * The given string is encoded by UTF-16BE after prepending 
   * the byte-order-mark of UTF-16BE to the head of the string.
   * 
   * @param src string to be converted to unicode 
   *            (in PDF[DocEncoding(Latin-1)]).
   * @return the encoded string. 
   */
  public static String encodeUnicode(String src)
  {
    String encoded = null;
    if(src != null) {
      try {
        encoded = new String(new byte[] 
          { (byte)0xFE, // Byte-Order-Mark: Big endian
            (byte)0xFF 
          }, "iso8859-1") + // encode to PDF[DocEncoding(Latin-1)]
          new String(src.getBytes("utf-16be"), "iso8859-1");
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }

    return encoded;
  }
}
