package oracle.xdo.common.util;

import java.util.IdentityHashMap;

/**
 * Gives each object an ID, the same for the same object: "1", "2", ...
 */
public class UniqueID
{
  private final IdentityHashMap<Object, String> mIDs = new IdentityHashMap<Object, String>();

  public synchronized String getID(Object obj)
  {
    String id = mIDs.get(obj);
    if (id == null)
      mIDs.put(obj, id = String.valueOf(mIDs.size() + 1));
    return id;
  }
}
