package oracle.xdo.common.util;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Context objects shared between the parts of one job (e.g. an XSL transformation and the
 * extension functions it calls), stored by owner and type. The owner is an object, or the
 * String ID that getUniqueID gave for it.
 */
public class ContextCache
{
  private static final Hashtable<String, Object> sContexts = new Hashtable<String, Object>();
  /**
   * Weak keys: an ID is dropped once its object is collected. Lookup uses equals(), so equal
   * owners share one ID.
   */
  private static final Map<Object, String> sIDs = new WeakHashMap<Object, String>();
  /**
   * IDs run "ctx1", "ctx2", and so on. A String owner equal to such an ID shares that object's
   * contexts.
   */
  private static long sNextID;

  /** A String ID for the object, the same each time; a String is its own ID. */
  public static String getUniqueID(Object obj)
  {
    if (obj instanceof String)
      return (String)obj;
    synchronized (sIDs)
    {
      String id = sIDs.get(obj);
      if (id == null)
        sIDs.put(obj, id = "ctx" + (++sNextID));
      return id;
    }
  }

  public static String makeKey(Object owner, int type)
  {
    // E.g. "ctx3#2". The '#' ends the ID, so the prefix "ctx1#" never matches keys of "ctx12".
    return getUniqueID(owner) + "#" + type;
  }

  public static Object getContext(String key)
  {
    return sContexts.get(key);
  }

  public static Object getContext(Object owner, int type)
  {
    return sContexts.get(makeKey(owner, type));
  }

  /** A null context removes the owner's context of the type. */
  public static void addContext(Object owner, int type, Object context)
  {
    // Hashtable cannot hold null values, so null is taken as a removal.
    if (context == null)
      sContexts.remove(makeKey(owner, type));
    else
      sContexts.put(makeKey(owner, type), context);
  }

  /** Adds an empty Hashtable as the owner's context of the type. */
  public static void addContext(Object owner, int type)
  {
    addContext(owner, type, new Hashtable());
  }

  public static void removeContext(Object owner, int type)
  {
    sContexts.remove(makeKey(owner, type));
  }

  /** Removes every context of the owner. */
  public static void removeAllContexts(Object owner)
  {
    String prefix = getUniqueID(owner) + "#";
    // Hashtable iterators are not synchronized. Holding the table's lock keeps its other methods
    // out during the scan.
    synchronized (sContexts)
    {
      for (Iterator<String> it = sContexts.keySet().iterator(); it.hasNext(); )
        if (it.next().startsWith(prefix))
          it.remove();
    }
  }
}
