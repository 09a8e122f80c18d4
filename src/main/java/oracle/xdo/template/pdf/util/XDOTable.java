package oracle.xdo.template.pdf.util;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Ordered table of key/value pairs in which a key may come more than once (a repeated field, the
 * fields of one group): put() and addFieldInfo() both append a pair; get() gives the first.
 */
public class XDOTable
{
  /**
   * The two vectors pair by index. Every method that changes them changes both at the same
   * position, so they keep the same length.
   */
  private Vector mKeys;
  private Vector mValues;

  public XDOTable()
  {
    this(10, 10);
  }

  public XDOTable(int initialCapacity, int capacityIncrement)
  {
    mKeys = new Vector(initialCapacity, capacityIncrement);
    mValues = new Vector(initialCapacity, capacityIncrement);
  }

  /** Pairs the two vectors by position (they are used, not copied). */
  public XDOTable(Vector keys, Vector values)
  {
    // keys and values must have the same length, because get finds the index in keys and reads
    // that index from values.
    mKeys = keys;
    mValues = values;
  }

  public void put(Object key, Object value)
  {
    // Never replaces a pair. put("a", 1) then put("a", 2) keeps both pairs, and get("a") gives 1.
    addFieldInfo(key, value);
  }

  public void addFieldInfo(Object key, Object value)
  {
    mKeys.addElement(key);
    mValues.addElement(value);
  }

  public void set(int index, Object key, Object value)
  {
    // Overwrites both entries at index; the index must already exist.
    mKeys.setElementAt(key, index);
    mValues.setElementAt(value, index);
  }

  /** Inserts a pair at the index, moving the later pairs up. */
  public void insert(int index, Object key, Object value)
  {
    mKeys.insertElementAt(key, index);
    mValues.insertElementAt(value, index);
  }

  /** Value of the first pair with this key, or null. */
  public Object get(Object key)
  {
    // Keys are matched with equals, and the first match wins.
    int i = mKeys.indexOf(key);
    return i < 0 ? null : mValues.elementAt(i);
  }

  public Object getObject(Object key) { return get(key); }

  public Object getObject(int index) { return mValues.elementAt(index); }

  /** The value of a key, which must be a String. */
  public String getValue(Object key) { return (String)get(key); }

  /** The value at an index, which must be a String. */
  public String getValue(int index) { return (String)mValues.elementAt(index); }

  /** The key at an index, which must be a String. */
  public String getKey(int index) { return (String)mKeys.elementAt(index); }

  public Vector getKeys() { return mKeys; }

  public Vector getValues() { return mValues; }

  public Enumeration keys() { return mKeys.elements(); }

  public boolean containsKey(Object key) { return mKeys.contains(key); }

  public int size() { return mKeys.size(); }

  /**
   * The later pairs shift down by one.
   */
  public void removeCurrentData(int index)
  {
    mKeys.removeElementAt(index);
    mValues.removeElementAt(index);
  }
}
