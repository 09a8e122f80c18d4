/*
 * Keeps a position, a logical length and a backing array that may be longer; reads stop at the
 * length, and writes past it grow the length and, when needed, the array.
 */
package oracle.xdo.common.io;

import java.util.Arrays;

/**
 * A byte array read and written like a file; writing past the end grows it.
 */
public class ByteArray implements RandomAccessFileOrMemory
{
  private byte[] mData;
  private int mLen;
  private int mPos;

  public ByteArray(byte[] data)
  {
    // The given array is used directly, so writes show in it until growth replaces it.
    mData = data;
    mLen = data.length;
  }

  public int read()
  {
    return mPos < mLen ? mData[mPos++] & 0xFF : -1;
  }

  public int read(byte[] b)
  {
    return read(b, 0, b.length);
  }

  public int read(byte[] b, int off, int len)
  {
    if (len == 0)
      return 0;
    int n = Math.min(len, mLen - mPos);
    if (n <= 0)
      return -1;
    System.arraycopy(mData, mPos, b, off, n);
    mPos += n;
    return n;
  }

  public int skipBytes(int n)
  {
    int k = Math.max(0, Math.min(n, mLen - mPos));
    mPos += k;
    return k;
  }

  public void write(int b)
  {
    ensure(mPos + 1);
    mData[mPos++] = (byte)b;
  }

  public void write(byte[] b)
  {
    write(b, 0, b.length);
  }

  public void write(byte[] b, int off, int len)
  {
    ensure(mPos + len);
    System.arraycopy(b, off, mData, mPos, len);
    mPos += len;
  }

  private void ensure(int size)
  {
    // Capacity at least doubles: writing one byte at 10 into a full 10-byte array makes it 20
    // long.
    if (size > mData.length)
      mData = Arrays.copyOf(mData, Math.max(size, mData.length * 2));
    mLen = Math.max(mLen, size);
  }

  public long getFilePointer()
  {
    return mPos;
  }

  public void seek(long pos)
  {
    mPos = (int)pos;
  }

  public long length()
  {
    return mLen;
  }

  public void setLength(long newLength)
  {
    int n = (int)newLength;
    // Shrinking only lowers the length; growing within capacity zeroes the bytes between the old
    // and new length.
    if (n > mData.length)
      mData = Arrays.copyOf(mData, n);
    else if (n > mLen)
      Arrays.fill(mData, mLen, n, (byte)0);
    mLen = n;
  }

  public void close()
  {
  }
}
