/*
 * Parses the bytes of one indirect object and writes them back out. After the PDFDictionary
 * constructor runs, parseBody reads what follows "obj": either a value that is not a dictionary,
 * or the raw stream after the dictionary. appendStream and deflate change mStream and set /Length
 * to match it. toString and both encrypt methods rebuild the same layout: header, body, optional
 * stream, "endobj". The encrypt methods also encrypt literal strings and the stream with
 * PDFStandardSecurity.
 */
package oracle.xdo.template.pdf.scalable;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Hashtable;

import oracle.xdo.common.log.Logger;
import oracle.xdo.common.pdf.PDFString;
import oracle.xdo.common.pdf.filter.DeflateFilter;
import oracle.xdo.common.pdf.filter.InflateFilter;
import oracle.xdo.common.security.PDFStandardSecurity;
import oracle.xdo.template.pdf.object.v6.PDFDictionary;
import oracle.xdo.template.pdf.util.PDFObjectTokenizer;

/**
 * An indirect object of a PDF: its dictionary (see PDFDictionary), or the value of an object that
 * is no dictionary, and its stream. toString() gives the whole object text
 * "n g obj ... endobj".
 */
public class PDFObject extends PDFDictionary implements Cloneable
{
  public static final int TYPE_DICTIONARY = 0;
  public static final int TYPE_NON_DICTIONARY = 1;

  private static final String EOL = "\r\n";

  private String mNonDictionary;
  private byte[] mStream;

  public PDFObject(String pdfObject) throws InstantiationException
  {
    super(pdfObject);
    parseBody(toBytes(pdfObject));
  }

  public PDFObject(byte[] pdfObject) throws InstantiationException
  {
    super(pdfObject);
    parseBody(pdfObject);
  }

  /**
   * ISO-8859-1 maps every byte 0–255 to the char of the same value, so binary stream bytes survive
   * the round trip through String in toString and toText.
   */
  private static byte[] toBytes(String s)
  {
    try
    {
      return s.getBytes("iso-8859-1");
    }
    catch (java.io.UnsupportedEncodingException e)
    {
      throw new IllegalStateException(e.toString());
    }
  }

  private static String toText(byte[] b, int off, int len)
  {
    try
    {
      return new String(b, off, len, "iso-8859-1");
    }
    catch (java.io.UnsupportedEncodingException e)
    {
      throw new IllegalStateException(e.toString());
    }
  }

  /** Reads the value of a non-dictionary object, or the stream after the dictionary. */
  private void parseBody(byte[] b) throws InstantiationException
  {
    String text = toText(b, 0, b.length);
    // start is just past the first "obj", or 0 when there is none. end is the last "endobj", or
    // the whole length when it is missing or lies before start.
    int start = text.indexOf("obj");
    start = start < 0 ? 0 : start + 3;
    int end = text.lastIndexOf("endobj");
    if (end < start)
      end = b.length;
    int i = start;
    // Skips every byte up to and including a space, so line ends and other control bytes count as
    // blanks.
    while (i < end && b[i] <= ' ')
      i++;
    // When no dictionary was parsed and the body does not open with "<<", the trimmed rest is the
    // value; for example "5 0 obj 42 endobj" gives "42".
    if (mDictionary == null && !text.startsWith("<<", i))
    {
      mNonDictionary = text.substring(i, end).trim();
      return;
    }
    // Gives a body that starts with "<<" a table when none was set, so getObjectType reports
    // TYPE_DICTIONARY.
    if (mDictionary == null)
      mDictionary = new Hashtable();
    int dictEnd = PDFObjectTokenizer.getDictionaryEndIdx(i, end, b);
    int s = dictEnd;
    while (s < end && b[s] <= ' ')
      s++;
    if (!text.startsWith("stream", s))
      return;
    // Steps past the keyword and its line end; CRLF, LF or a lone CR is consumed.
    s += 6;
    if (s < end && b[s] == '\r')
      s++;
    if (s < end && b[s] == '\n')
      s++;
    int e = text.lastIndexOf("endstream", end);
    if (e < s)
      throw new InstantiationException("No endstream in the object");
    String length = (String)getAttributeValue("/Length");
    // /Length is used only when it is a plain number, not an "n g R" reference, and does not run
    // past endstream. For example, data at 100 with /Length 50 and endstream at 152 ends at 150.
    // Otherwise one CRLF, LF or CR before endstream is dropped.
    if (length != null && PDFObjectTokenizer.getValueTypeVer2(length) == PDFObjectTokenizer.TYPE_NUMBER
        && s + Integer.parseInt(length.trim()) <= e)
      e = s + Integer.parseInt(length.trim());
    else
    {
      if (e > s && b[e - 1] == '\n')
        e--;
      if (e > s && b[e - 1] == '\r')
        e--;
    }
    // The bytes are kept as read, still encoded by any /Filter.
    mStream = new byte[e - s];
    System.arraycopy(b, s, mStream, 0, mStream.length);
  }

  public int getObjectType()
  {
    return mDictionary != null ? TYPE_DICTIONARY : TYPE_NON_DICTIONARY;
  }

  /** The value of an object that is no dictionary (a number, an array...). */
  public String getNonDictionary() { return mNonDictionary; }

  /**
   * Dropping the dictionary makes getObjectType, toString and encrypt use the value instead.
   */
  public void setNonDictionary(String value)
  {
    mNonDictionary = value;
    mDictionary = null;
  }

  /** The stream data as it is in the file (still encoded), or null. */
  public byte[] getStream() { return mStream; }

  /**
   * Appends content to the stream (the stream is decoded first when it is Flate encoded).
   */
  public void appendStream(String content)
  {
    byte[] add = toBytes(content);
    byte[] old = mStream;
    // A Flate stream is inflated first, and its filter entries are removed because the stored
    // bytes are now plain.
    if (old != null && "/FlateDecode".equals(trimmed("/Filter")))
    {
      old = InflateFilter.inflate(old);
      removeAttribute("/Filter");
      removeAttribute("/DecodeParms");
    }
    if (old == null)
      old = new byte[0];
    mStream = new byte[old.length + add.length];
    System.arraycopy(old, 0, mStream, 0, old.length);
    System.arraycopy(add, 0, mStream, old.length, add.length);
    set("/Length", Integer.toString(mStream.length));
  }

  /** Compresses a stream that has no filter with FlateDecode. */
  public void deflate()
  {
    // A stream with any /Filter is left as it is, so deflate never encodes data twice.
    if (mStream == null || getAttributeValue("/Filter") != null)
      return;
    mStream = DeflateFilter.deflate(mStream);
    set("/Filter", "/FlateDecode");
    set("/Length", Integer.toString(mStream.length));
  }

  private String trimmed(String key)
  {
    Object v = getAttributeValue(key);
    return v == null ? null : v.toString().trim();
  }

  private String header()
  {
    return getObjectNumber() + " " + getRevisionNumber() + " obj" + EOL;
  }

  public String toString()
  {
    StringBuffer sb = new StringBuffer(header());
    sb.append(mDictionary != null ? getDictionaryBody() : mNonDictionary);
    if (mStream != null)
      sb.append(EOL).append("stream").append(EOL).append(toText(mStream, 0, mStream.length))
        .append(EOL).append("endstream");
    return sb.append(EOL).append("endobj").append(EOL).toString();
  }

  public Object clone()
  {
    try
    {
      // super.clone copies fields shallowly. The dictionary and the stream array are replaced so
      // edits to the copy do not reach this object.
      PDFObject o = (PDFObject)super.clone();
      o.setDictionary(getClonedDictionary());
      if (mStream != null)
        o.mStream = mStream.clone();
      return o;
    }
    catch (CloneNotSupportedException e)
    {
      throw new IllegalStateException(e.toString());
    }
  }

  /**
   * Writes the whole object with its strings and stream encrypted.
   * @return the number of bytes written
   */
  public int encrypt(PDFStandardSecurity security, OutputStream out)
  {
    try
    {
      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      buf.write(toBytes(header()));
      byte[] stream = null;
      if (mStream != null)
      {
        // the stream of a cross-reference stream is not encrypted
        stream = "/XRef".equals(trimmed("/Type")) ? mStream
          : security.encrypt(mStream, getObjectNumber(), getRevisionNumber());
        set("/Length", Integer.toString(stream.length));
      }
      if (mDictionary != null)
        super.encrypt(security, buf);
      else
        buf.write(toBytes(encryptStrings(mNonDictionary, security)));
      if (stream != null)
      {
        buf.write(toBytes(EOL + "stream" + EOL));
        buf.write(stream);
        buf.write(toBytes(EOL + "endstream"));
      }
      buf.write(toBytes(EOL + "endobj" + EOL));
      // Everything is assembled in memory first. An exception before this line writes nothing to
      // out and returns 0.
      buf.writeTo(out);
      return buf.size();
    }
    catch (Exception e)
    {
      Logger.log(e);
      return 0;
    }
  }

  public int encrypt(PDFStandardSecurity security, RandomAccessFile raf)
  {
    // Uses the OutputStream version and writes its bytes in one call; a failed write returns 0.
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    int n = encrypt(security, buf);
    try
    {
      raf.write(buf.toByteArray());
    }
    catch (Exception e)
    {
      Logger.log(e);
      return 0;
    }
    return n;
  }

  /** A value with its literal strings encrypted. */
  private String encryptStrings(String value, PDFStandardSecurity security)
  {
    // Copies every character except literal strings. For each "(", getStringEndIdx finds the
    // matching ")" across nesting and escapes. The inside is unescaped, encrypted with this
    // object's numbers, and escaped again. For example "(a\)b)" encrypts the bytes "a)b". Setting
    // i = e - 1 lets the loop's i++ resume just after ")".
    StringBuffer sb = new StringBuffer();
    int len = value.length();
    for (int i = 0; i < len; i++)
    {
      char ch = value.charAt(i);
      if (ch != '(')
      {
        sb.append(ch);
        continue;
      }
      int e = PDFObjectTokenizer.getStringEndIdx(i, len, value);
      byte[] data = toBytes(PDFString.unescape(value.substring(i + 1, e - 1)));
      byte[] enc = PDFString.escape(security.encrypt(data, getObjectNumber(), getRevisionNumber()));
      sb.append('(').append(toText(enc, 0, enc.length)).append(')');
      i = e - 1;
    }
    return sb.toString();
  }
}
