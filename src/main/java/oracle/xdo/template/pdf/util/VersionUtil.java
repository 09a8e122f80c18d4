package oracle.xdo.template.pdf.util;

/**
 * Helpers for calls that differ between Java versions: StringBuffer editing, number parsing and
 * angle conversion.
 */
public class VersionUtil
{
  public static StringBuffer replace(StringBuffer buf, int start, int end, String str)
  {
    return buf.replace(start, end, str);
  }

  public static StringBuffer delete(StringBuffer buf, int start, int end)
  {
    return buf.delete(start, end);
  }

  public static float parseFloat(String s)
  {
    // Blanks at both ends are trimmed first, so " 1.5 " parses. A null string throws a
    // NullPointerException.
    return Float.parseFloat(s.trim());
  }

  public static double parseDouble(String s)
  {
    return Double.parseDouble(s.trim());
  }

  public static double toRadians(double degree)
  {
    return Math.toRadians(degree);
  }
}
