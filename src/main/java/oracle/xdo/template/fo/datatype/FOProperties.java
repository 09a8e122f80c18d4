/*
 * Holds the formatting properties of one object as AttrKey-to-String entries, linked to a parent
 * set through mParent. The two-argument constructor resolves raw attributes against the parent:
 * "inherit" takes the parent's value, percentages and em values become absolute using the nearest
 * ancestor value or a default, and inheritable parent keys not set here are copied in. Values of
 * the form "((expr))unit" stay as text and are evaluated on read by getPropertyExpression through
 * the thread's ExpressionCalc.
 */
package oracle.xdo.template.fo.datatype;

import java.util.Enumeration;
import java.util.Hashtable;

import oracle.xdo.common.log.Logger;

public final class FOProperties extends AttrKeyHash
{
  /**
   * Compute the abosolute value of the all relative values...
   * Relational value is depends on the parents object 
   */

  public FOProperties mParent = null;

  public FOProperties()
  {
    super(1);
  }

  public void reParent(FOProperties newParent)
  {
    // A null or unchanged parent leaves the set untouched.
    if(newParent == null || newParent == mParent)
    {
      return;
    }

    FOProperties oldParent  = mParent;

    mParent = newParent;

    Enumeration keys = newParent.keys();
    while(keys.hasMoreElements())
    {
      AttrKey key = (AttrKey)keys.nextElement();

      if(FOPropInheritedList.isInherited(key) == true)
      {
        Object val = get(key);
        // Only values absent here or the very same object the old parent held are replaced, so
        // values set locally survive a reparent.
        if(val == null ||
           (oldParent != null && val == oldParent.get(key)))
        {
          put(key, newParent.get(key));
        }
      }
    }
  }

  public FOProperties(FOProperties parent, Hashtable prop)
  {
    super(prop == null ? 1 : 1 + prop.size()*2);

    // Without attributes the set stays empty and mParent stays null, so nothing is inherited.
    if(prop == null)
    {
      return;
    }

    mParent = parent;

    Enumeration keyList = prop.keys();
    while(keyList.hasMoreElements())
    {
      AttrKey key = (AttrKey)keyList.nextElement();
      String  val = (String)prop.get(key);

      if(val == null)
        val = (String)parent.get(key);

      if(val != null)
      {
        // With no parent the literal "inherit" is stored as is.
        if(isInheritValue(val) == true && parent != null)
        {
          // Obtains the parent value without default.
          val = (String)parent.get(key);
        }

        // Example: font-size "150%" under a parent chain holding "10pt" gives
        // getComputedValue("150%", "10pt") = "15.0pt"; with no parent the 12pt default gives
        // "18.0pt".
        if(isRelativeKey(key) == true && isRelativeNumber(val) == true)
        {
          Object cVal = parent == null ? getDefaultValue(key) : getCurrentValue(parent, key);
          val = getComputedValue(val, (String)cVal);
        }
        put(key, val);
      }
    }

    // put all the parent's keys to this object if it is inherited
    if(parent != null)
    {
      // put the same value as parent.
      Enumeration keys = parent.keys(); 
      // Runs after the own attributes are stored, so a value set on this object always wins over
      // the parent's.
      while(keys.hasMoreElements())
      {
        AttrKey key = (AttrKey)keys.nextElement();
        if(FOPropInheritedList.isInherited(key) == true)
        {
          if(get(key) == null)
            put(key, parent.get(key));
        }
      }
    }
  }

  public final String getProperty(AttrKey key, String def)
  {
    String ret = getProperty(key);
    if(ret == null)
    {
      return def;
    }

    return ret;
  }

  public final String getProperty(AttrKey key)
  {
    return (String)get(key);
  }

  public String getProperty(String key, String def)
  {
    String ret = getProperty(key);
    if(ret == null)
    {
      return def;
    }

    return ret;
  }

  public String getProperty(String key)
  {
    return getProperty(AttrKey.getAttrKey(key));
  }

  public String getPropertyExpression(AttrKey key)
  {
    String obj = (String) super.get(key);

    if(obj != null)
    {
      String s = obj;

      // Expression starts with double paren '(('.
      if(s.length() >= 5 && s.charAt(0) == '(' && s.charAt(1) == '(')
      {
        int stopIdx = s.lastIndexOf("))");
        if(stopIdx > 2)
        {
          // Retrieve and compute the expression. Need unit post-fix.
          ExpressionCalc ec = ExpressionCalc.getFromLocalThread();
          // Example: "((1+2))pt" has stopIdx 5, so "1+2" is calculated and "pt", the text after
          // the closing "))", is appended to the result.
          obj = ec.calculate(s.substring(2, stopIdx));
          // Append unit -- the rest of the string, if unit exists.
          if(obj != null)
          {
            // Reached only for a non-null result; a calculation returning null makes the method
            // return null with no unit.
            String unit = null;
            if(stopIdx < (s.length()-2))
            {
              unit = s.substring(stopIdx+2);
              obj += unit;
            }
          }
        } else
          Logger.log(this, "Failed to compute '" + s + "' for attr='" + 
                           key.mAttr + "'.", 2);
      }
    }

    return obj;
  }

  public String getPropertyExpression(AttrKey key, String def)
  {
    String ret = getPropertyExpression(key);
    if(ret == null)
    {
      return def;
    }

    return ret;
  }

  public boolean hasExpression(AttrKey key)
  {
    Object obj = super.get(key);
    if(obj instanceof String)
    {
      String s = (String)obj;

      // Expression starts with double paren '(('.
      if(s.length() >= 4 && s.charAt(0) == '(' && s.charAt(1) == '(')
      {
        // True when the value starts with "((" and contains "))" anywhere after the first
        // character; nothing is evaluated here.
        return s.lastIndexOf("))") > 0;
      }
    }
    return false;
  }

  public Object getCurrentValue(FOProperties parent, AttrKey key)
  {
    // Walks up the mParent chain from the given set, returning the first non-null value, or the
    // default once the root is passed.
    while(true)
    {
      if(parent.get(key) != null)
        return parent.get(key);

      parent = parent.mParent;
      if(parent == null)
        return getDefaultValue(key);
    }
  }

  public Object getDefaultValue(AttrKey key)
  {
    // Only font-size and margin have defaults; any other relative value with no ancestor value is
    // kept as written, since getComputedValue returns it unchanged for a null base.
    if(key == AttrKey.FO_FONT_SIZE)
      return "12pt";
    else if(key == AttrKey.FO_MARGIN)
      return "0pt";
    else
      return null;
  }

  public boolean isRelativeKey(AttrKey key)
  {
    // These keys keep percentages and em values as written; every other key has them resolved
    // against the parent.
    if(key == AttrKey.FO_LINE_HEIGHT ||
       key == AttrKey.FO_BACKGROUND_POSITION_HORIZONTAL ||
       key == AttrKey.FO_BACKGROUND_POSITION_VERTICAL ||
       key == AttrKey.FO_WIDTH ||
       key == AttrKey.FO_HEIGHT ||
       key == AttrKey.FO_ID ||
       key == AttrKey.FO_REF_ID) {
      return false;
    } else
      return true;
  }

  public static boolean isRelativeNumber(String val)
  {
    if(val == null) return false;

    if(val.endsWith("%") == true)
    {
      return true;
    }
    else if(val.endsWith("em") == true)
    {
      // Example: "2em" has numeric prefix "2" and counts as relative; a bare "em" has none and
      // does not.
      String value = getNumStr(val);
      if(value.equals("")) return false;
      return true;
    }

    return false;
  }

  public boolean isInheritValue(String val)
  {
    if(val.equalsIgnoreCase("inherit") == true)
      return true;
    else
      return false;
  }

  /**
   * Compute the absolute value for the relative number.
   */
  public String getComputedValue(String valStr, String baseStr)
  {
    if(baseStr == null) return valStr;

    String retStr;
    // The result takes the base's unit, and an em value is used as a plain multiplier: "2em"
    // against "10pt" gives "20.0pt".
    String unitStr = getUnitStr(baseStr);
    try
    {
      float base = Float.valueOf(getNumStr(baseStr)).floatValue();
      float val = Float.valueOf(getNumStr(valStr)).floatValue();

      if(valStr.endsWith("%") == true)
        val *= 0.01F;
      else if(unitStr.endsWith("em") == true)
        ;

      retStr = Float.toString(base*val);
    }
    catch(Exception e)
    {
      // An empty or malformed numeric prefix in either string yields "0" followed by the base's
      // unit.
      retStr = "0";
    }

    return retStr + unitStr;
  }

  public Object clone()
  {
    FOProperties prop = (FOProperties)super.clone();

    Enumeration keys = prop.keys();
    while(keys.hasMoreElements())
    {
      AttrKey key = (AttrKey)keys.nextElement();
      // The copy keeps only keys on the inherited list.
      if(FOPropInheritedList.isInherited(key) == false)
      {
        prop.remove(key);
      }
    }

    return prop;
  }

  public void inheritAll(FOProperties parent)
  {
    if(parent == null) return;
    // put all the parent's keys that are not set yet to this object
    Enumeration keys = parent.keys();
    AttrKey key;
    // put the same value as parent.
    while(keys.hasMoreElements())
    {
      key = (AttrKey)keys.nextElement();
      // Unlike the constructor, this copies every parent key, inherited or not, that is unset
      // here.
      if(get(key) == null)
      {
        put(key, parent.get(key));
      }
    }
  }

  /**
   * Example: for "-12.5pt" the scan stops at "p", so getUnitStr gives "pt" and getNumStr gives
   * "-12.5".
   */
  private String getUnitStr(String data)
  {
    int len = data.length();
    int i = 0;

    for(; i < len; i++)
    {
      char ch = data.charAt(i);

      if(ch == '-' || ch == '.' || Character.isDigit(ch))
        ;
      else
        break;
    }

    return data.substring(i, len);
  }

  private static String getNumStr(String data)
  {
    int len = data.length();
    int i = 0;

    for(; i < len; i++)
    {
      char ch = data.charAt(i);

      if(ch == '-' || ch == '.' || Character.isDigit(ch))
        ;
      else
        break;
    }

    return data.substring(0, i);
  }
}
