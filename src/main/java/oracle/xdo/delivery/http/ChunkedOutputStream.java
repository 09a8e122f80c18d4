package oracle.xdo.delivery.http;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a request body with the chunked transfer coding. closeChunk() writes the last
 * chunk; the underlying stream stays open for the response.
 */
public class ChunkedOutputStream extends OutputStream
{
  private final OutputStream mOut;
  /**
   * Each chunk holds at most 8192 bytes, whose size line is "2000".
   */
  private final byte[] mBuf = new byte[8192];
  private int mCount = 0;

  public ChunkedOutputStream(OutputStream out)
  {
    mOut = out;
  }

  public void write(int b) throws IOException
  {
    if (mCount == mBuf.length)
      writeChunk();
    mBuf[mCount++] = (byte) b;
  }

  public void write(byte[] b, int off, int len) throws IOException
  {
    while (len > 0)
    {
      if (mCount == mBuf.length)
        writeChunk();
      int n = Math.min(len, mBuf.length - mCount);
      System.arraycopy(b, off, mBuf, mCount, n);
      mCount += n;
      off += n;
      len -= n;
    }
  }

  public void flush() throws IOException
  {
    // Sends the buffered bytes as a chunk at once, so chunk sizes follow the caller's flushes.
    writeChunk();
    mOut.flush();
  }

  /** Writes what is buffered and the last (empty) chunk. */
  public void closeChunk() throws IOException
  {
    writeChunk();
    // A zero-size chunk with no trailers ends the body.
    mOut.write("0\r\n\r\n".getBytes("ISO-8859-1"));
    mOut.flush();
  }

  public void close() throws IOException
  {
    // Closes the underlying stream without writing the last chunk; closeChunk writes it.
    mOut.close();
  }

  private void writeChunk() throws IOException
  {
    // An empty chunk would read as the end of the body, so nothing is written.
    if (mCount == 0)
      return;
    // The size line is in hex; for example, 300 bytes gives "12c\r\n".
    mOut.write((Integer.toHexString(mCount) + "\r\n").getBytes("ISO-8859-1"));
    mOut.write(mBuf, 0, mCount);
    mOut.write("\r\n".getBytes("ISO-8859-1"));
    mCount = 0;
  }
}
