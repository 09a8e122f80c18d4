/*
 * Two synchronized methods share a map from string to index and a list from index to string, kept
 * in step so that idx2Str(str2Idx(s)) returns s.
 */
package oracle.xdo.common.lang;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Numbers distinct strings 0, 1, 2, ... in the order they are first given.
 */
public class StringIntern
{
  private final HashMap<String, Integer> mIdx = new HashMap<String, Integer>();
  private final ArrayList<String> mStrs = new ArrayList<String>();

  public synchronized int str2Idx(String s)
  {
    Integer idx = mIdx.get(s);
    if (idx == null)
    {
      // The new index is the list size before the add, so the indexes run without gaps from 0.
      mIdx.put(s, idx = mStrs.size());
      mStrs.add(s);
    }
    return idx;
  }

  public synchronized String idx2Str(int idx)
  {
    return mStrs.get(idx);
  }
}
