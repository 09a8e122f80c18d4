package oracle.xdo.common.util;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cache of at most a given number of entries. When full, adding drops the least recently used
 * entry; the release handler is told of each dropped value, and of every value on clear().
 */
public class LimitedCache
{
  private static long sHits, sMisses, sReleases;

  private final int mLimit;
  private LimitedCacheReleaseHandler mHandler;
  private final LinkedHashMap<Object, Object> mMap;

  public LimitedCache(int limit)
  {
    mLimit = Math.max(limit, 1);
    mMap = new LinkedHashMap<Object, Object>(16, 0.75f, true);
  }

  public void setReleaseHandler(LimitedCacheReleaseHandler handler)
  {
    mHandler = handler;
  }

  public synchronized Object get(Object key)
  {
    Object v = mMap.get(key);
    synchronized (LimitedCache.class)
    {
      if (v == null)
        sMisses++;
      else
        sHits++;
    }
    return v;
  }

  public synchronized void add(Object key, Object value)
  {
    Object old = mMap.put(key, value);
    if (old != null && old != value)
      release(old);
    if (mMap.size() > mLimit)
    {
      Iterator<Map.Entry<Object, Object>> it = mMap.entrySet().iterator();
      Object eldest = it.next().getValue();
      it.remove();
      release(eldest);
    }
  }

  /** Releases every value and empties the cache. */
  public synchronized void clear()
  {
    for (Object v : mMap.values())
      release(v);
    mMap.clear();
  }

  public synchronized Object[] getAllCacheValues()
  {
    return mMap.values().toArray();
  }

  private void release(Object value)
  {
    synchronized (LimitedCache.class)
    {
      sReleases++;
    }
    if (mHandler != null)
      mHandler.releaseCacheItem(value);
  }

  /** Hits, misses and releases of all caches so far. */
  public static synchronized String getStatistics()
  {
    return "LimitedCache: hits=" + sHits + " misses=" + sMisses + " releases=" + sReleases;
  }
}
