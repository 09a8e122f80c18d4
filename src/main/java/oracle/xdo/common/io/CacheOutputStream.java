package oracle.xdo.common.io;

import java.io.OutputStream;

/**
 * Writes a Cache anew: the old content is dropped when the stream is made.
 */
public class CacheOutputStream extends OutputStream
{
  private final Cache mCache;

  public CacheOutputStream(Cache cache)
  {
    mCache = cache;
    // Resetting the length keeps the capacity; old bytes are overwritten.
    synchronized (cache)
    {
      cache.mLen = 0;
    }
  }

  public void write(int b)
  {
    // One-byte writes each allocate an array.
    write(new byte[] {(byte)b}, 0, 1);
  }

  public void write(byte[] b, int off, int len)
  {
    mCache.append(b, off, len);
  }
}
