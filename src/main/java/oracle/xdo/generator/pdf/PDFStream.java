/*
 * Collects stream content in a byte buffer and writes it as a complete indirect stream object. The
 * data is deflated when compression is on and then encrypted with the object's numbers when a
 * security handler is set. /Length is measured on these final bytes. Subclasses set extra
 * dictionary entries before calling this output.
 */
package oracle.xdo.generator.pdf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/**
 * A PDF stream object: content appended as text or bytes, written Flate-compressed when
 * compression is on and encrypted when the document is.
 */
public class PDFStream extends PDFObject
{
  protected ByteArrayOutputStream mData;
  private String mAdditionalEntries = "";

  public PDFStream(int objNo, int genNo, int size)
  {
    super(objNo, genNo);
    // A size of zero or less falls back to an initial capacity of 1024; the buffer grows as needed
    // in either case.
    mData = new ByteArrayOutputStream(size > 0 ? size : 1024);
  }

  public void append(String s)
  {
    // Text is encoded as ISO-8859-1, so characters outside that set become '?'.
    byte[] b = latin1(s);
    mData.write(b, 0, b.length);
  }

  public void appendL(String s)
  {
    append(s);
    mData.write('\n');
  }

  public void append(byte[] b)
  {
    mData.write(b, 0, b.length);
  }

  public void append(byte[] b, int off, int len)
  {
    mData.write(b, off, len);
  }

  public void appendL(byte[] b, int off, int len)
  {
    mData.write(b, off, len);
    mData.write('\n');
  }

  /** Extra dictionary entries written after /Length and /Filter. */
  public void setAdditionalEntries(String entries)
  {
    mAdditionalEntries = entries == null ? "" : entries;
  }

  public byte[] getStreamAsBytes()
  {
    return mData.toByteArray();
  }

  public long output(OutputStream out) throws IOException
  {
    byte[] data = mData.toByteArray();
    String filter = "";
    // Compression comes before encryption, because a reader decrypts first and then inflates.
    if(mDoCompress)
    {
      ByteArrayOutputStream bo = new ByteArrayOutputStream(data.length / 2 + 16);
      DeflaterOutputStream dos = new DeflaterOutputStream(bo, new Deflater(Deflater.BEST_COMPRESSION));
      dos.write(data);
      // close finishes the deflate stream; without it the compressed bytes would be incomplete.
      dos.close();
      data = bo.toByteArray();
      filter = "/Filter/FlateDecode";
    }
    if(mDoEncrypt && mSecurity != null)
      data = mSecurity.encrypt(data, mObjNo, mGenNo);
    printL(getIDString() + "obj");
    // /Length must be the byte count after compression and encryption, which is the exact data
    // written below.
    printL("<</Length " + data.length + filter + mAdditionalEntries + ">>");
    printL("stream");
    byte[] head = getBytes();
    out.write(head);
    out.write(data);
    // The EOL before endstream is not counted in /Length.
    print(EOL + "endstream" + EOL + "endobj" + EOL);
    byte[] tail = getBytes();
    out.write(tail);
    // The content is dropped once written, so a second output writes an empty stream, and
    // getStreamAsBytes must be called before output.
    mData = new ByteArrayOutputStream(16);
    return head.length + data.length + tail.length;
  }
}
