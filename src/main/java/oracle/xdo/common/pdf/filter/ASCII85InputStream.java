/*
 * Decodes ASCII85 text from the wrapped stream into bytes on demand. read refills a block buffer
 * through decodeBlock, which takes up to five characters via nextChar and yields up to four bytes.
 * A block shorter than four marks the end of data. Array reads and skip are built on single-byte
 * read, while mark and reset act on the wrapped encoded stream.
 */
package oracle.xdo.common.pdf.filter;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ASCII85InputStream extends FilterInputStream {
  private int[] mBlock = null;
  private int mIdx = 0;
  private boolean mEOF = false;

  public ASCII85InputStream(InputStream in) {
    super(in);
  }

  /**
   * CR and LF are skipped; end of data is reported as soon as the wrapped stream's available() is
   * zero.
   */
  private int nextChar() throws IOException {
    while (super.available() > 0) {
      char c = (char) super.read();
      if (c == '\r' || c == '\n')
        continue;
      else
        return c;
    }
    // EOF reached
    return -1;
  }

  private int[] decodeBlock() throws IOException {
    int[] buf = new int[5];
    int i;
    for (i = 0; i < 5; i++) {
      int c = nextChar();
      if (c == -1) // EOF
        break;
      buf[i] = c;
      if (c == '~') { // end of ASCII85 data
        if (nextChar() == '>')
          break;
      } else if (c >= '!' && c <= 'u')
        buf[i] -= '!';
      else if (c == 'z' && i == 0) { // abbreviation
        buf[i] = 0;
        i = 4;
      }
    }
    for (int k = i; k < 5; k++)
      buf[k] = 'u' - '!';

    // Three characters then end give i = 3, two slots padded with 84 and two bytes out; a leading
    // 'z' sets i to 4, the loop increment makes it 5, and four zero bytes follow.
    if (i > 0) { // n characters yield n - 1 bytes
      i--;
    }
    int value = ((buf[0] * 85 * 85 * 85 * 85) + (buf[1] * 85 * 85 * 85)
        + (buf[2] * 85 * 85) + (buf[3] * 85) + buf[4]);

    int[] blockBuf = new int[i];
    for (int j = 0; j < i; j++) {
      // j = 0 takes bits 24 to 31, so bytes come out most significant first.
      int shift = 8 * (3 - j);
      blockBuf[j] = (value >> shift) & 0xFF;
    }
    return blockBuf;
  }

  public int read() throws IOException {
    if (mBlock == null || mIdx >= mBlock.length) {
      if (mEOF)
        return -1;
      mBlock = decodeBlock();
      if (mBlock.length == 0)
        return -1;
      // A short block is the last one, so once it is drained read returns -1 without reading
      // further.
      if (mBlock.length != 4)
        mEOF = true;
      mIdx = 0;
    }
    return mBlock[mIdx++];
  }

  public int read(byte[] b) throws IOException {
    return read(b, 0, b.length);
  }

  public int read(byte[] b, int off, int len) throws IOException {
    if (b == null || b.length == 0 || len == 0)
      return 0;

    int val = 0;
    int i = 0;

    while ((val = this.read()) != -1) {
      b[off + i++] = (byte) val;
      if (i >= len)
        break;
      if (off + i >= b.length)
        break;
    }

    return i > 0 ? i : -1;
  }

  public long skip(long n) throws IOException {
    long skipped = 0;
    while (skipped < n && this.read() != -1)
      skipped++;
    return skipped;
  }

  public int available() throws IOException {
    if (mEOF)
      return 0;
    return mBlock != null ? mBlock.length - mIdx - 1 : 1;
  }

  public void close() throws IOException {
    super.close();
  }

  public synchronized void mark(int readlimit) {
    super.mark(readlimit);
  }

  public synchronized void reset() throws IOException {
    super.reset();
  }

  public boolean markSupported() {
    return super.markSupported();
  }
}
