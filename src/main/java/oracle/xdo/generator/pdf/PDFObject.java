package oracle.xdo.generator.pdf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import oracle.xdo.common.pdf.PDFString;
import oracle.xdo.common.security.PDFStandardSecurity;

/**
 * An indirect PDF object. Subclasses print their body into the object's buffer with print,
 * printL and printS and write it with output(). The generator writes an object once it is
 * marked writable, or at the end of the document.
 */
public abstract class PDFObject
{
  public static final String EOL = "\n";

  protected int     mObjNo;
  protected int     mGenNo;
  protected boolean mWritable;
  protected boolean mDoCompress;
  protected boolean mDoEncrypt;
  protected PDFStandardSecurity mSecurity;

  private ByteArrayOutputStream mBuf = new ByteArrayOutputStream(256);

  protected PDFObject()
  {
  }

  protected PDFObject(int objNo, int genNo)
  {
    mObjNo = objNo;
    mGenNo = genNo;
  }

  public int getObjNo()
  {
    return mObjNo;
  }

  public int getGenNo()
  {
    return mGenNo;
  }

  /** "objNo genNo " - followed by "obj" or "R" where it is used. */
  public String getIDString()
  {
    // The trailing space lets callers append "obj" or "R" directly, e.g. "12 0 R".
    return mObjNo + " " + mGenNo + " ";
  }

  public void setWritable(boolean writable)
  {
    mWritable = writable;
  }

  public boolean isWritable()
  {
    return mWritable;
  }

  public void doCompress(boolean compress)
  {
    mDoCompress = compress;
  }

  public void setSecurity(PDFStandardSecurity security)
  {
    mSecurity = security;
    // Encryption is keyed by this object's number and generation, so both must be final before any
    // string is printed.
    mDoEncrypt = security != null;
  }

  protected void print(String s)
  {
    // Characters outside Latin-1 cannot be encoded and are replaced, so text with such characters
    // must go through printT.
    byte[] b = latin1(s);
    mBuf.write(b, 0, b.length);
  }

  protected void printL(String s)
  {
    print(s);
    print(EOL);
  }

  /** Prints a string with the characters special in PDF strings escaped (without the
   *  parentheses and without encryption). */
  protected void printS(String s)
  {
    // No encryption here, so this is only for strings that must stay plain.
    printB(PDFString.escape(latin1(s == null ? "" : s)));
  }

  /** Prints a text string (PDFDocEncoding or UTF-16), escaped and encrypted when the document
   *  is (without the parentheses). */
  protected void printT(String s)
  {
    printB(PDFString.escape(encrypt(PDFString.convertToPDFText(s == null ? "" : s))));
  }

  /** Prints raw bytes. */
  protected void printB(byte[] b)
  {
    mBuf.write(b, 0, b.length);
  }

  /** Encrypts string or stream bytes of this object when the document is encrypted. */
  protected byte[] encrypt(byte[] b)
  {
    return (mDoEncrypt && mSecurity != null) ? mSecurity.encrypt(b, mObjNo, mGenNo) : b;
  }

  /** Returns the printed bytes and empties the buffer. */
  protected byte[] getBytes()
  {
    byte[] b = mBuf.toByteArray();
    // Resetting lets the next output start from an empty buffer.
    mBuf.reset();
    return b;
  }

  /** Writes "n g obj &lt;&lt; body &gt;&gt; endobj" and returns the bytes written. */
  protected long outputDict(OutputStream out, String body) throws IOException
  {
    printL(getIDString() + "obj");
    printL("<<" + body + ">>");
    printL("endobj");
    byte[] b = getBytes();
    out.write(b);
    return b.length;
  }

  public abstract long output(OutputStream out) throws IOException;

  /** A number for the content of a PDF: at most 3 decimals, no exponent. */
  public static String f2s(float f)
  {
    // Whole numbers print without a decimal point, e.g. 2.0 gives "2".
    if(f == (int)f) return Integer.toString((int)f);
    // Rounded to 3 decimals, trailing zeros and the dot stripped. Example: 1.23456 gives "1.235",
    // 0.5 gives "0.5".
    String s = new java.math.BigDecimal(Math.round(f * 1000d) / 1000d).setScale(3, java.math.BigDecimal.ROUND_HALF_UP).toPlainString();
    while(s.endsWith("0")) s = s.substring(0, s.length() - 1);
    if(s.endsWith(".")) s = s.substring(0, s.length() - 1);
    return s;
  }

  static byte[] latin1(String s)
  {
    try
    {
      return s.getBytes("ISO-8859-1");
    }
    catch(java.io.UnsupportedEncodingException e)
    {
      return s.getBytes();
    }
  }
}
