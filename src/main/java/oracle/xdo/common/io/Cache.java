package oracle.xdo.common.io;

import java.util.Arrays;

/**
 * A named in-memory byte store, written by a CacheOutputStream and read, any number of times,
 * by CacheInputStreams.
 */
public class Cache
{
  private static int sCount;

  private final String mName;
  byte[] mData = new byte[256];
  int mLen;

  public Cache()
  {
    // The class lock keeps names unique across threads: cache1, cache2 and so on.
    synchronized (Cache.class)
    {
      mName = "cache" + (++sCount);
    }
  }

  public String getName()
  {
    return mName;
  }

  /**
   * Synchronized with the reset in CacheOutputStream.
   */
  synchronized void append(byte[] b, int off, int len)
  {
    if (mLen + len > mData.length)
      mData = Arrays.copyOf(mData, Math.max(mLen + len, mData.length * 2));
    System.arraycopy(b, off, mData, mLen, len);
    mLen += len;
  }
}
