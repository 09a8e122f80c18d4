/*
 * Produces a multi-line text dump of an object graph by reflection. The public dumpToString walks
 * every non-static field declared on the object's class and on each superclass, writing name=value
 * pairs onto one line per object. Values whose class is in the oracle.xdo.excel.chart package,
 * along with the elements of object arrays and Vectors, are dumped recursively as further lines
 * with a longer prefix. A Hashtable of visited objects is shared across the recursion, so each
 * object is expanded once and cycles stop.
 */
package oracle.xdo.excel.chart;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Helper class to dump an Java object, reflects all field 
 * and their values
 */
public class DumpObject
{

  private static String NEW_LINE_STR 
    = System.getProperty("line.separator");
  /**
   * Looked up once by reflection and stays null when the lookup fails; fields are then read
   * without first being made accessible, and a failing fld.get is only printed.
   */
  private static Method sFieldSetAccessible =
    getMethod(Field.class, "setAccessible", new Class[]{boolean.class});

  /**
   * Returns two spaces per level, so level 3 gives six spaces; zero or a negative level gives an
   * empty string.
   */
  static String getSpaces(int level)
  {
    String s = "";
    for (int i=0; i<level; i++)
    {
      s += "  ";
    }

    return s;
  }

  /**
   * Returns null instead of throwing when the method cannot be found, after printing the stack
   * trace.
   */
  private static Method getMethod(Class theClass, String methodName, 
      Class[] params)
  {
    Method rc = null;

    try
    {
      rc = theClass.getMethod(methodName, params);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      rc = null;
    }
    
    return rc;
  }

  public static String dumpToString(Object obj)
  {
    // Each entry is one object's StringBuffer; the helper keeps appending fields to a buffer after
    // adding it, so the buffers are turned into text only here, once the whole walk is done.
    Vector lines = new Vector();
    Hashtable arr = new Hashtable();
    dumpToString(lines, obj, arr, "");

    int n = lines.size();
    StringBuffer sb = new StringBuffer();
    for (int i=0; i<n; i++)
    {
      sb.append((StringBuffer)lines.elementAt(i));
      sb.append(NEW_LINE_STR);
    }

    return sb.toString();
  }

  private static String dumpToString(Vector lines, Object obj, 
    Hashtable dumpedObjs, String prefix)
  {
    Class c = obj.getClass();
    StringBuffer sb = new StringBuffer();
    Object val = null;
    int mod = 0;
    boolean notFirstFld = false;

    sb.append(prefix);
    sb.append(DumpObject.getShortToString(obj));
    sb.append(": ");

    // Objects are matched through the Hashtable by equals and hashCode, so a revisited object, or
    // one equal to it, is marked as already reported instead of being expanded again.
    if (dumpedObjs.containsKey(obj))
    {
      sb.append("already reported");
      return sb.toString();
    }
    else
    {
      dumpedObjs.put(obj, obj);
    }

    // Added before the fields are walked, so this object's line comes before the lines of any
    // nested objects dumped while its fields are read.
    lines.addElement(sb);

    // Climbs the hierarchy until getSuperclass returns null above Object, so inherited fields
    // follow the subclass's own fields on the same line.
    while (c != null)
    {
      Field[] flds = c.getDeclaredFields();
      int n = flds.length;

      for (int i=0; i<n; i++)
      {
        Field fld = flds[i];
        mod = fld.getModifiers();
        if (Modifier.isStatic(mod))
        {
          continue;
        }

        if (notFirstFld)
        {
          sb.append(", ");
        }
        notFirstFld = true;

        if (sFieldSetAccessible != null)
        {
          try
          {
            sFieldSetAccessible.invoke(fld, Boolean.TRUE);
          }
          catch (Exception ex)
          {
            ex.printStackTrace();
          }
        }
        sb.append(fld.getName());
        sb.append("=");

        try
        {
          val = fld.get(obj);
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
        }

        if (val == null)
        {
          sb.append("null");
        }
        else
        {
          Class valClass = val.getClass();
          if (valClass.isArray())
          {
            String s = "Array@"+Long.toHexString(obj.hashCode());
            try
            {
              // The cast fails for arrays of primitives, which fall through to the catch and are
              // printed with their toString instead of element by element.
              Object[] arrVal = (Object[])val;
              int vecN = arrVal.length;
              for (int vecI=0; vecI<vecN; vecI++)
              {
                dumpToString(lines, arrVal[vecI], dumpedObjs, 
                  "  "+prefix+s+": ");
              }

              sb.append(s);
            }
            catch (Exception ex)
            {
              s = val.toString();
              sb.append(s);
            }
          }
          else if (val instanceof Vector)
          {
            String s = "Vector@"+Long.toHexString(obj.hashCode());
            sb.append(s);

            Vector vec = (Vector)val;
            int vecN = vec.size();
            for (int vecI=0; vecI<vecN; vecI++)
            {
              // Null Vector elements are skipped rather than dumped.
              if (vec.elementAt(vecI) == null)
              {
                continue;
              }
              dumpToString(lines, vec.elementAt(vecI), dumpedObjs, 
                "  "+prefix+s+": ");
            }
          }
          else if (val.getClass().getName().startsWith("oracle.xdo.excel.chart"))
          {
            sb.append(getShortToString(val));
            dumpToString(lines, val, dumpedObjs, prefix+"  ");
          }
          else if (val.getClass().getName().startsWith("java.lang"))
          {
            sb.append(val.toString());
          }
          else
          {
            sb.append(getShortToString(val));
          }
        }
      }

      c = c.getSuperclass();
    }
    
    return sb.toString();
  }

  static String getShortClassName(Object obj)
  {
    String clsName = "CLASS_NULL";
    if (obj != null)
    {
      if (obj instanceof Class)
      {
        clsName = ((Class)obj).getName();
      }
      else
      {
        clsName = obj.getClass().getName();
      }

      // For "oracle.xdo.excel.chart.XLArea" this keeps "XLArea"; a name without a dot is left as
      // is.
      int n = clsName.lastIndexOf(".");
      if (n>0)
      {
        clsName = clsName.substring(n+1);
      }
    }

    return clsName;
  }

  static String getShortToString(Object obj)
  {
    String clsName = "null";
    if (obj != null)
    {
      String s = obj.toString();
      int n = s.lastIndexOf(".");
      // Strips the package from a default toString, so "java.lang.Object@1a2b" becomes
      // "Object@1a2b"; when the text has no '@', indexOf gives -1 and the string is kept
      // unchanged.
      if (n>0 && n<s.indexOf('@'))
      {
        s = s.substring(n+1);
      }
      clsName = s;
    }

    return clsName;
  }
}
