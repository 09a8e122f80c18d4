package oracle.xdo.common.io;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A RandomAccessFile that reads and writes through one buffer. Unwritten bytes reach the file on
 * flush, on a seek-and-access outside the buffer, and on close. The final native methods
 * writeBytes(String) and writeChars(String) of RandomAccessFile bypass the buffer and must not
 * be used on it.
 */
public class BufferedRandomAccessFile extends RandomAccessFile implements RandomAccessFileOrMemory
{
  private final byte[] mBuf;
  private long mBufStart;  // file position of mBuf[0]
  private int mBufLen;     // valid bytes in mBuf
  private boolean mDirty;  // mBuf[0..mBufLen) not yet written
  /**
   * Logical position. The underlying file pointer can differ, so every underlying access seeks
   * first.
   */
  private long mPos;

  public BufferedRandomAccessFile(File file, String mode, int bufSize) throws IOException
  {
    super(file, mode);
    // The buffer holds at least 16 bytes.
    mBuf = new byte[Math.max(bufSize, 16)];
  }

  public BufferedRandomAccessFile(String name, String mode, int bufSize) throws IOException
  {
    this(new File(name), mode, bufSize);
  }

  public void flush() throws IOException
  {
    if (mDirty)
    {
      // Dirty bytes go back where they were read or written, whatever the file pointer is.
      super.seek(mBufStart);
      super.write(mBuf, 0, mBufLen);
      mDirty = false;
    }
  }

  /** Flushes and loads the buffer from mPos; false at end of file. */
  private boolean fill() throws IOException
  {
    flush();
    super.seek(mPos);
    int n = super.read(mBuf, 0, mBuf.length);
    mBufStart = mPos;
    // At end of file read gives -1, which leaves the buffer empty.
    mBufLen = Math.max(n, 0);
    return n > 0;
  }

  private boolean inBuffer()
  {
    return mPos >= mBufStart && mPos < mBufStart + mBufLen;
  }

  public int read() throws IOException
  {
    if (!inBuffer() && !fill())
      return -1;
    return mBuf[(int)(mPos++ - mBufStart)] & 0xFF;
  }

  public int read(byte[] b) throws IOException
  {
    return read(b, 0, b.length);
  }

  public int read(byte[] b, int off, int len) throws IOException
  {
    if (len == 0)
      return 0;
    if (!inBuffer())
    {
      // Reads of a buffer's size or more bypass it. Pending writes are flushed first so they are
      // read back, and the buffer is dropped.
      if (len >= mBuf.length)
      {
        flush();
        mBufLen = 0;
        super.seek(mPos);
        int n = super.read(b, off, len);
        if (n > 0)
          mPos += n;
        return n;
      }
      if (!fill())
        return -1;
    }
    int n = Math.min(len, (int)(mBufStart + mBufLen - mPos));
    System.arraycopy(mBuf, (int)(mPos - mBufStart), b, off, n);
    mPos += n;
    // go on past the buffer's end, so a read is only short at the end of the file
    int more = n < len ? read(b, off + n, len - n) : 0;
    return more > 0 ? n + more : n;
  }

  public void write(int b) throws IOException
  {
    // A write not inside or just after the buffer, or with the buffer full, flushes it and starts
    // a new buffer at mPos.
    if (mPos < mBufStart || mPos > mBufStart + mBufLen || mPos >= mBufStart + mBuf.length)
    {
      flush();
      mBufStart = mPos;
      mBufLen = 0;
    }
    int i = (int)(mPos++ - mBufStart);
    mBuf[i] = (byte)b;
    // Bytes read into the buffer become dirty too and are written back unchanged.
    mBufLen = Math.max(mBufLen, i + 1);
    mDirty = true;
  }

  public void write(byte[] b) throws IOException
  {
    write(b, 0, b.length);
  }

  public void write(byte[] b, int off, int len) throws IOException
  {
    // Large writes bypass the buffer, which is flushed first and then dropped so it cannot hide
    // the new bytes.
    if (len >= mBuf.length)
    {
      flush();
      mBufLen = 0;
      super.seek(mPos);
      super.write(b, off, len);
      mPos += len;
      return;
    }
    for (int i = 0; i < len; i++)
      write(b[off + i]);
  }

  /**
   * Only mPos moves; the file is touched at the next read or write.
   */
  public void seek(long pos) throws IOException
  {
    if (pos < 0)
      throw new IOException("Negative seek offset");
    mPos = pos;
  }

  public long getFilePointer()
  {
    return mPos;
  }

  public long length() throws IOException
  {
    // Buffered bytes past the end of the file count in the length.
    return Math.max(super.length(), mBufStart + mBufLen);
  }

  public void setLength(long newLength) throws IOException
  {
    // Dropping the buffer keeps stale bytes past the new length from being written back.
    flush();
    mBufLen = 0;
    super.setLength(newLength);
  }

  public void close() throws IOException
  {
    flush();
    super.close();
  }
}
