package oracle.xdo.common.util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;

/**
 * A map that enumerates its keys and values in the order they were first put.
 */
public class HashTable<K, V>
{
  private final LinkedHashMap<K, V> mMap = new LinkedHashMap<K, V>();

  public V get(Object key)
  {
    return mMap.get(key);
  }

  public V put(K key, V value)
  {
    // Putting an existing key replaces its value but keeps its first position, and returns the
    // previous value or null.
    return mMap.put(key, value);
  }

  public int size()
  {
    return mMap.size();
  }

  public Enumeration<K> keys()
  {
    // Enumerations walk the live map; adding a key while enumerating makes the next step throw
    // ConcurrentModificationException.
    return Collections.enumeration(mMap.keySet());
  }

  public Enumeration<V> values()
  {
    return Collections.enumeration(mMap.values());
  }
}
