package oracle.xdo.template.rtf;

import java.lang.reflect.Method;
import java.util.Hashtable;

import oracle.xdo.common.log.Logger;
import oracle.xdo.template.rtf.util.ContextPool;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;

/**
 * Base of the RTF objects. A control word "\name" is applied by calling the setter "setName()",
 * "\nameN" by "setName(int)"; a keyword the object has no setter for is not handled. While an
 * extension object (mExt) is open, keywords and text go to it. mLevel counts the groups opened
 * inside this object.
 */
public abstract class RTFProperty implements Cloneable
{
  /**
   * Cache of reflected setters, keyed by class name, "#" for the int setter or "." for the
   * no-argument one, then the keyword.
   */
  private static final Hashtable METHODS = new Hashtable(200);
  /**
   * Marks a failed lookup, since a Hashtable cannot hold null, so a missing setter is not looked
   * up again.
   */
  private static final Object NONE = new Object();

  /** context pool slot holding the runtime objects of a document */
  private static final int RUNTIME_SLOT = ContextPool.TYPE_RUNTIME_OBJECT;

  protected RTFProperty mExt = null;
  protected int mLevel = 0;

  public boolean parseKeyword(String keyword)
  {
    // While an extension object is open, this object's own setters never see keywords; it receives
    // everything, including nested groups.
    if (mExt != null)
    {
      return mExt.parseKeyword(keyword);
    }
    return invoke(this, keyword, null) || parseDefaultKeyword(keyword);
  }

  public boolean parseKeyword(String keyword, int parameter)
  {
    if (mExt != null)
    {
      return mExt.parseKeyword(keyword, parameter);
    }
    return invoke(this, keyword, new Integer(parameter)) || parseDefaultKeyword(keyword, parameter);
  }

  /** a keyword the object has no setter for; not handled unless a subclass knows it */
  protected boolean parseDefaultKeyword(String keyword)
  {
    return false;
  }

  protected boolean parseDefaultKeyword(String keyword, int parameter)
  {
    return false;
  }

  public boolean parseText(String text)
  {
    if (mExt != null)
    {
      return mExt.parseText(text);
    }
    return false;
  }

  public void begingroup()
  {
    mLevel++;
  }

  public void endgroup()
  {
    mLevel--;
  }

  /**
   * Calls the setter of the keyword on the object; a keyword with a parameter falls back to the
   * setter without one when the parameter is not 0.
   */
  protected static boolean invoke(Object target, String keyword, Integer param)
  {
    Method m = findSetter(target.getClass(), keyword, param != null);
    Object[] args = null;
    // Fallback: "\bN" with N not 0 calls setB() when there is no setB(int); "\b0" never falls
    // back. The args stay null, so the setter is called without arguments.
    if (m == null && param != null && param.intValue() != 0)
    {
      m = findSetter(target.getClass(), keyword, false);
    }
    else if (m != null && param != null)
    {
      args = new Object[] { param };
    }
    if (m == null)
    {
      return false;
    }
    try
    {
      m.invoke(target, args);
      return true;
    }
    catch (Exception e)
    {
      // A setter that throws counts as not handled, so parseDefaultKeyword is tried next.
      Logger.log(e, 5);
      return false;
    }
  }

  private static Method findSetter(Class c, String keyword, boolean withParam)
  {
    // Empty keywords or ones starting with a non-identifier character, such as "*", never reach
    // reflection.
    if (keyword.length() == 0 || !Character.isJavaIdentifierStart(keyword.charAt(0)))
    {
      return null;
    }
    String key = c.getName() + (withParam ? "#" : ".") + keyword;
    Object o = METHODS.get(key);
    if (o == null)
    {
      // "fs" becomes "setFs".
      String name = "set" + Character.toUpperCase(keyword.charAt(0)) + keyword.substring(1);
      try
      {
        // getMethod finds only public methods, inherited ones included.
        o = withParam ? c.getMethod(name, new Class[] { int.class }) : c.getMethod(name, new Class[0]);
      }
      catch (Exception e)
      {
        o = NONE;
      }
      METHODS.put(key, o);
    }
    return o == NONE ? null : (Method) o;
  }

  /* ------------------------------------------------------------------
   * Runtime objects of a document (the parser, the current line, ...)
   * ------------------------------------------------------------------ */

  public static Object getRuntimeObj(Object key, String name)
  {
    Hashtable ht = (Hashtable) ContextPool.getContext(key, RUNTIME_SLOT);
    return ht == null ? null : ht.get(name);
  }

  public static void setRuntimeObj(Object key, String name, Object value)
  {
    Hashtable ht = (Hashtable) ContextPool.getContext(key, RUNTIME_SLOT);
    if (ht == null)
    {
      // The table is created on first use; a null value removes the entry because Hashtable
      // rejects null values.
      ht = new Hashtable(10);
      ContextPool.addContext(key, RUNTIME_SLOT, ht);
    }
    if (value == null)
    {
      ht.remove(name);
    }
    else
    {
      ht.put(name, value);
    }
  }

  /**
   * Resolves a path "object.property.property" against the runtime objects: the first name is the
   * runtime object, each following one a getter; null when any step fails.
   */
  public static String getRuntimeObjValue(Object key, String path)
  {
    // "parser.lineNumber" gives the "parser" object, then getLineNumber(); an empty segment throws
    // and yields null.
    String[] names = path.split("\\.");
    Object o = getRuntimeObj(key, names[0]);
    try
    {
      for (int i = 1; i < names.length && o != null; i++)
      {
        String n = names[i];
        o = o.getClass().getMethod("get" + Character.toUpperCase(n.charAt(0)) + n.substring(1), new Class[0]).invoke(o, (Object[]) null);
      }
    }
    catch (Exception e)
    {
      return null;
    }
    return o == null ? null : String.valueOf(o);
  }

  /* ------------------------------------------------------------------
   * Units
   * ------------------------------------------------------------------ */

  public static String twipToPointString(float twip)
  {
    // 240 twips gives "12.0pt".
    return (twip / 20f) + "pt";
  }

  public static String twipToPointString(int twip)
  {
    return twipToPointString((float) twip);
  }

  /** "12.0pt" (or a plain number of points) to twips */
  public static float pointStringToTwip(String s)
  {
    // "12" and "12pt" give the same result.
    return FOContext.parsePointValue(s.endsWith("pt") ? s : s + "pt") * 20f;
  }

  /* ------------------------------------------------------------------
   * Output of a document or element on the standard output
   * ------------------------------------------------------------------ */

  public static void output(Element e)
  {
    forceOutput(e);
  }

  public static void forceOutput(Element e)
  {
    try
    {
      XMLDocument doc = new XMLDocument();
      // The element belongs to another document, so it is deep-copied in first.
      doc.appendChild(doc.importNode(e, true));
      forceOutput(doc);
    }
    catch (Exception ex)
    {
      Logger.log(ex, 5);
    }
  }

  public static void forceOutput(XMLDocument doc)
  {
    try
    {
      doc.print(System.out);
      System.out.println();
    }
    catch (Exception ex)
    {
      Logger.log(ex, 5);
    }
  }
}
