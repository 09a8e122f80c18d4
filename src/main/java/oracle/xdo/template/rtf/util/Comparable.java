package oracle.xdo.template.rtf.util;

/**
 * Unlike java.lang.Comparable, this takes both operands, so it acts as an external comparator.
 */
public interface Comparable
{
  /**
   * Compares two object.
   * @param o1 first object to be compared
   * @param o2 second object to be compared.
   * @return the comparison result
   */
  public int compare(Object o1, Object o2);
}
