package oracle.xdo.common.io;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

/**
 * Reads the content a Cache holds when the stream is made.
 */
public class CacheInputStream extends ByteArrayInputStream
{
  public CacheInputStream(Cache cache)
  {
    // A copy, so later writes to the cache do not show in this stream.
    super(Arrays.copyOf(cache.mData, cache.mLen));
  }
}
