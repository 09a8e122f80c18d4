package oracle.xdo.pdf2x.pdf.parser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

import oracle.xdo.common.io.ByteArray;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFArray;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFKeyword;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFObject;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFStream;

/**
 * Reads a page content stream one instruction at a time. An instruction is a Vector of the
 * operands in order followed by the operator, a PDFKeyword. The binary data of an inline image
 * (between ID and EI) is skipped: ID comes back with the image dictionary entries as operands,
 * then EI alone.
 */
public class ContentStreamParser
{
  private ByteArray mIn;
  private PDFParser mParser;

  public ContentStreamParser(byte[] data) throws IOException
  {
    // A null body parses as an empty stream, so the first call returns null.
    mIn = new ByteArray(data == null ? new byte[0] : data);
    mParser = new PDFParser(mIn, null);
  }

  public ContentStreamParser(PDFStream stream) throws IOException
  {
    this(stream.getDecodedData());
  }

  /**
   * The streams of a /Contents array, read as one stream.
   */
  public ContentStreamParser(PDFArray streams) throws IOException
  {
    this(concat(streams));
  }

  private static byte[] concat(PDFArray streams) throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (int i = 0; i < streams.size(); i++)
    {
      PDFObject s = streams.elemetAt(i, true);
      // Entries that are not streams are skipped.
      if (!s.isStream()) continue;
      byte[] data = ((PDFStream)s).getDecodedData();
      if (data != null) out.write(data);
      // A newline after each stream stops a token at its end from joining the first token of the
      // next.
      out.write('\n');
    }
    return out.toByteArray();
  }

  /**
   * @return the next instruction, or null at the end of the stream
   */
  public Vector getNextInstruction() throws IOException
  {
    Vector inst = new Vector();
    PDFObject obj;
    while ((obj = mParser.nextObject()) != null)
    {
      inst.addElement(obj);
      if (obj instanceof PDFKeyword)
      {
        if (obj.toString().equals("ID")) skipImageData();
        return inst;
      }
    }
    return null;
  }

  /** Skips the inline image bytes up to (not including) EI that stands between white spaces. */
  private void skipImageData() throws IOException
  {
    long start = mIn.getFilePointer() + 1;
    long len = mIn.length();
    // Each p is tried as the E of EI, with the bytes around EI checked for white space; the end of
    // the data also counts after EI.
    for (long p = start; p + 1 < len; p++)
    {
      mIn.seek(p - 1);
      int prev = mIn.read(), e = mIn.read(), i = mIn.read(), next = mIn.read();
      if (e == 'E' && i == 'I' && isWhite(prev) && (next == -1 || isWhite(next)))
      {
        // EI is left as the next token, so the following call returns it alone.
        mIn.seek(p);
        return;
      }
    }
    // Without EI, the rest of the stream is skipped.
    mIn.seek(len);
  }

  private static boolean isWhite(int c)
  {
    // PDF white space: space, LF, CR, tab, NUL and form feed (12).
    return c == ' ' || c == '\n' || c == '\r' || c == '\t' || c == 0 || c == 12;
  }
}
