package oracle.xdo.common.pdf.util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;

/**
 * Splits a stream of PDF documents written one after the other. A document ends at a %%EOF
 * that is followed (after blanks) by the next document's %PDF- header or by the end of the
 * stream, so the %%EOF of an incremental update inside a document doesn't split it.
 */
public class PDFDocTokenizer
{
  private static final byte[] EOF = { '%', '%', 'E', 'O', 'F' };
  private static final byte[] HEADER = { '%', 'P', 'D', 'F', '-' };

  private PushbackInputStream mIn;

  public PDFDocTokenizer(InputStream in)
  {
    // The pushback buffer must hold a full header, because up to that many peeked bytes are
    // returned to the stream.
    mIn = new PushbackInputStream(new BufferedInputStream(in), HEADER.length);
  }

  public boolean hasMorePDFDocs() throws IOException
  {
    int c;
    // Bytes up to and including space between documents are dropped. The first other byte is
    // pushed back so the next copy starts with it.
    while ((c = mIn.read()) >= 0 && c <= ' ')
      ;
    if (c < 0)
      return false;
    mIn.unread(c);
    return true;
  }

  /** Copies the next document to out. */
  public void writeNextPDFDoc(OutputStream out) throws IOException
  {
    int matched = 0;
    int c;
    while ((c = mIn.read()) >= 0)
    {
      out.write(c);
      // This counts the marker bytes matched so far. A mismatching '%' restarts the count at 1
      // rather than 0.
      matched = c == EOF[matched] ? matched + 1 : (c == EOF[0] ? 1 : 0);
      if (matched < EOF.length)
        continue;
      matched = 0;
      while ((c = mIn.read()) >= 0 && c <= ' ')
        out.write(c);
      if (c < 0)
        return;
      byte[] ahead = new byte[HEADER.length];
      ahead[0] = (byte)c;
      int n = 1;
      for (int r; n < ahead.length && (r = mIn.read()) >= 0; n++)
        ahead[n] = (byte)r;
      // The peeked bytes go back either way, so the next document keeps its header or this copy
      // continues through them.
      mIn.unread(ahead, 0, n);
      if (n == HEADER.length && java.util.Arrays.equals(ahead, HEADER))
        return;
    }
  }
}
