package oracle.xdo.template.fo.datatype;

import java.util.Hashtable;

/**
 * The attributes of one FO element as read from the document: AttrKey to String value.
 */
public class SimpleProperties extends Hashtable
{
  public SimpleProperties()
  {
    super();
  }

  public SimpleProperties(int size)
  {
    super(size);
  }

  public String getProperty(AttrKey key)
  {
    return (String)get(key);
  }

  public String getProperty(AttrKey key, String def)
  {
    Object val = get(key);
    // A value that is not a String fails the cast.
    return val == null ? def : (String)val;
  }

  public void addProperties(Hashtable props)
  {
    // putAll replaces the values of keys already present with those of props.
    if(props != null)
      putAll(props);
  }
}
