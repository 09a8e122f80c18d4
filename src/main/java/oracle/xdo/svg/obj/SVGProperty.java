/*
 * Maps SVG attribute names, inline style declarations and child elements onto public setter
 * methods found by reflection. Each concrete class's public one-argument setters are scanned on
 * its first lookup into a table shared by all its instances. In that table, setters taking a
 * String are keyed by attribute name and setters taking an AttributeList by element name plus
 * "/e". parseAttributeList passes each attribute through invokeSetting and then calls the subclass
 * hook doAttributeListProcess, so the hook runs after every attribute has been applied. Table
 * loading and lookups are synchronized on the class.
 */
package oracle.xdo.svg.obj;

import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import oracle.xdo.common.log.Logger;
import oracle.xdo.svg.SVGConstants;

import org.xml.sax.AttributeList;

public abstract class SVGProperty implements Cloneable, SVGConstants {
  /**
   * Keyed by the concrete Class of the object; each value is that class's key-to-Method table
   * built by loadMethods.
   */
  private static final Hashtable _methodCache =
    new Hashtable(100);
  protected static final String ELEMENT_METHOD_SURFIX = "/e";

  protected static final synchronized void loadMethods(Class cls, Hashtable ht){
    Method m[] = cls.getMethods();
    Class strclazz = "".getClass();
    Class alist = null; 
    try {
      alist = Class.forName("org.xml.sax.AttributeList");
      
    }catch(Exception e) {
      Logger.log( (new StringBuilder()).append("Failed to Load class org.xml.sax.AttributeList.").append(e.getMessage()).toString(), 5);
    }
   
    // Only public methods, inherited ones included, are seen because getMethods is used; setters
    // with any other parameter type or count are ignored.
    for(int i = 0; i< m.length; i++){
      Method set = m[i];
      String name  = set.getName();
      if (name.startsWith("set")) {
        Class c[] = set.getParameterTypes();
        if (c.length==1) {
          if(c[0]==strclazz)
            ht.put(parseKey(name), set);
          else if(c[0]==alist)
            ht.put((new StringBuilder()).append(parseKey(name)).append("/e").toString(), set);
        }
      }
    }
  }

  /**
   * Turns a setter name into its key: "set" is dropped, the next char is lowercased by adding 32,
   * and each later capital becomes '-' plus its lowercase, so setStopColor gives stop-color and
   * setXdofo_x gives xdofo_x.
   */
  protected static final String parseKey(String name){
    StringBuffer sb = new StringBuffer(name.length()+5);
    sb.append((char)(name.charAt(3)+32));
    for(int i = 4; i< name.length(); i++){
      char c = name.charAt(i);
      if (c>='A'&&c<='Z')
        sb.append('-').append((char)(c+32));
      else
        sb.append(c);
    }
    return sb.toString();
  }

  /**
   * Builds the class's table on first use, so a new public setter is found with no registration;
   * returns null when no setter matches the key.
   */
  protected static final synchronized Method findMethod(Object o, String k){
    Class c = o.getClass();
    Hashtable mc = (Hashtable)_methodCache.get(c);
    if (mc==null){
      mc = new Hashtable(50);
      _methodCache.put(c, mc);
      loadMethods(c, mc);
    }
    return (Method)mc.get(k);
  }
  /**
   * Main entry to set properties of this class. It will be called while
   * element attributes are parsed.
   */
  public void parseAttributeList(AttributeList list){
    int l = list.getLength();
    for(int i = 0; i< l; i++) {
      invokeSetting(list.getName(i), list.getValue(i));
    }
    doAttributeListProcess();
  }

  /**
   * Attribute names are lowercased with ':' turned into '_', so xdofo:x finds setXdofo_x and
   * spreadMethod finds setSpreadmethod; element keys get the same "/e" suffix that loadMethods
   * gives AttributeList setters.
   */
  private static final String nameToKey(String name, boolean isElement){
    StringBuffer sb = new StringBuffer(name.length()+10);
    sb.append(name.toLowerCase().replace(':', '_'));
    if (isElement)
    {
      sb.append("/e");
    }
    return sb.toString();
  }

  protected abstract void doAttributeListProcess();

  /**
   * setting for sub-elements. eg. stop in linearGradient
   */
  public void parseElement(String ename, AttributeList list){
    // A stop child gives key stop/e and reaches setStop(AttributeList); an element name with no
    // setter is skipped without logging.
    Method m = findMethod(this, nameToKey(ename, true));
    if (m!=null){
      Object param[] = {list};
      try{
        m.invoke(this, param);
      } catch (Exception e){
        Logger.log( (new StringBuilder()).append("Unsupported element: ").append(ename).toString(), 5);
      }
    }
  }

  private static final String stripQuote(String v){
    if ((v.startsWith("'")&&v.endsWith("'"))||
        (v.startsWith("\"")&&v.endsWith("\"")))
      return v.substring(1, v.length()-1);
    return v;
  }
  /**
   * Set property for this class.
   */
  public boolean invokeSetting(String name, String value){
    Method m = findMethod(this, nameToKey(name, false));
    if (m!=null){
      Object param[] = {value};
      try{
        m.invoke(this, param);
      } catch (Exception e){
        Logger.log( (new StringBuilder()).append("Unsupported attribute: ").append(name).toString(), 5);
      }
      // True means a setter exists, even when the call threw and was only logged; false means no
      // setter matched.
      return true;
    }
    return false;
  }

  /**
   * Each declaration is applied as if it were an attribute; a name repeated in the string keeps
   * only its last value, since each put replaces the earlier one.
   */
  public void setStyle(String style){
    Hashtable ht = parseStyle(style);
    Enumeration keys = ht.keys();
    while (keys.hasMoreElements()){
      String key = (String)keys.nextElement();
      invokeSetting(key, (String)ht.get(key));
    }
  }

  /**
   * Declarations are split on ';' and kept only when ':' comes after the first char; names and
   * values are trimmed and one matching quote pair is stripped, so "fill: 'red'; stroke:blue"
   * gives fill=red and stroke=blue.
   */
  protected static final Hashtable parseStyle(String style) {
    if (style == null)
     return new Hashtable(0);
    StringTokenizer st = new StringTokenizer(style, ";");
    Hashtable ht = new Hashtable(st.countTokens());
    for (; st.hasMoreTokens();)
    {
      String s = st.nextToken().trim();
      if (s.length() > 0)
      {
        int i = s.indexOf(":");
        if (i > 0) {
          ht.put(s.substring(0, i).trim(), stripQuote(s.substring(i + 1, s.length()).trim()));
        }
      }
    }

    return ht;
  }

  /**
   * Object.clone makes a shallow copy, so fields holding objects still refer to the same instances
   * as the original.
   */
  protected synchronized Object clone()
  throws CloneNotSupportedException
  {
    SVGProperty p;
    try
    {
      p = (SVGProperty)super.clone();
    }
    catch(CloneNotSupportedException e)
    {
      throw e;
    }
    return p;
  }

}
