package oracle.xdo.template.rtf.util;

import java.util.Collections;
import java.util.Vector;

/**
 * Sorts vectors in place: of java.lang.Comparable items, or with a Comparable of this package.
 */
public class ObjectSorter
{
  public static void sort(Vector v)
  {
    // The items must be mutually comparable, or the sort throws ClassCastException.
    Collections.sort(v);
  }

  /**
   * Here c is this package's Comparable, with compare(a, b); it is wrapped in a
   * java.util.Comparator.
   */
  public static void sort(Vector v, final Comparable c)
  {
    Collections.sort(v, new java.util.Comparator()
    {
      public int compare(Object a, Object b)
      {
        return c.compare(a, b);
      }
    });
  }

  public static int compareString(String a, String b)
  {
    return a.compareTo(b);
  }
}
