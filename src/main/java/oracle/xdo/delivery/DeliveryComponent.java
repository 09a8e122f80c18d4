package oracle.xdo.delivery;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Property table of a delivery request. Keys have the form "NAME:Type"; Integer and Boolean
 * values may be held as Integer/Boolean or as Strings.
 */
public abstract class DeliveryComponent implements PropertyHandler
{
  /**
   * Keys are Strings, since dumpProperties casts them; Hashtable holds no null keys or values.
   */
  protected Hashtable mProps = new Hashtable();

  /** Properties that must be set, as "NAME:Type". */
  public abstract String[] getMandatoryProperties();

  /** Properties that may be set, as "NAME:Type"; may be null. */
  public abstract String[] getOptionalProperties();

  public void addProperties(Hashtable parameters)
  {
    addProperties(parameters, true);
  }

  public void addProperties(Hashtable parameters, boolean overwriteExisting)
  {
    // Null parameters add nothing.
    if (parameters == null)
      return;
    Enumeration e = parameters.keys();
    while (e.hasMoreElements())
    {
      Object key = e.nextElement();
      // Without overwrite, existing values are kept over the new ones.
      if (overwriteExisting || !mProps.containsKey(key))
        mProps.put(key, parameters.get(key));
    }
  }

  /** A null value removes the property. */
  public void addProperty(String key, Object value)
  {
    // A Hashtable cannot hold null, so null removes the property instead.
    if (value == null)
      mProps.remove(key);
    else
      mProps.put(key, value);
  }

  public Object getProperty(String key)
  {
    return mProps.get(key);
  }

  public Hashtable getProperties()
  {
    return mProps;
  }

  public int getIntegerProperty(String key)
  {
    return DeliveryUtil.intValue(mProps.get(key));
  }

  public int getIntegerProperty(String key, int defaultValue)
  {
    // Only an absent key gives the default; a present value always goes to getIntegerProperty.
    return mProps.get(key) == null ? defaultValue : getIntegerProperty(key);
  }

  public boolean getBooleanProperty(String key)
  {
    return getBooleanProperty(key, false);
  }

  public boolean getBooleanProperty(String key, boolean defaultValue)
  {
    Object o = mProps.get(key);
    // Only an absent key gives the default.
    return o == null ? defaultValue : DeliveryUtil.booleanValue(o);
  }

  public String getStringProperty(String key)
  {
    Object o = mProps.get(key);
    return o == null ? null : o.toString();
  }

  public void removeProperty(String key)
  {
    mProps.remove(key);
  }

  public boolean isIntegerProperty(String key)
  {
    Object o = mProps.get(key);
    if (o instanceof Integer)
      return true;
    // Any other value must be a String holding an int; a null, another class or unparsable text
    // gives false.
    try
    {
      Integer.parseInt((String) o);
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
  }

  /** The properties as text, passwords masked. */
  public String dumpProperties()
  {
    StringBuffer buf = new StringBuffer("{");
    Enumeration e = mProps.keys();
    while (e.hasMoreElements())
    {
      String key = (String) e.nextElement();
      buf.append(key).append('=');
      // Any key that contains PASSWORD anywhere is masked.
      buf.append(key.indexOf("PASSWORD") != -1 ? "*****" : String.valueOf(mProps.get(key)));
      if (e.hasMoreElements())
        buf.append(", ");
    }
    return buf.append('}').toString();
  }
}
