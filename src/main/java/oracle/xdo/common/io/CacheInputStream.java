package oracle.xdo.common.io;

import java.io.ByteArrayInputStream;

/**
 * Reads the content a Cache holds when the stream is made.
 */
public class CacheInputStream extends ByteArrayInputStream
{
  public CacheInputStream(Cache cache)
  {
    super(cache.mData, 0, cache.mLen);
  }
}
