package oracle.xdo.common.util;

/**
 * Told of each value that leaves a LimitedCache, so it can be written back.
 */
public interface LimitedCacheReleaseHandler
{
  public void releaseCacheItem(Object obj);
}
