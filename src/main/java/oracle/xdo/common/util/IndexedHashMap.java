package oracle.xdo.common.util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Numbers distinct (equal) objects 0, 1, 2, ... in the order they are first given.
 */
public class IndexedHashMap<V>
{
  private final HashMap<V, Integer> mIdx;
  private final ArrayList<V> mObjs;

  public IndexedHashMap(int capacity)
  {
    mIdx = new HashMap<V, Integer>(capacity);
    mObjs = new ArrayList<V>(capacity);
  }

  public synchronized int obj2Idx(V obj)
  {
    Integer idx = mIdx.get(obj);
    if (idx == null)
    {
      mIdx.put(obj, idx = mObjs.size());
      mObjs.add(obj);
    }
    return idx;
  }

  public synchronized V idx2Obj(int idx)
  {
    return mObjs.get(idx);
  }
}
