package oracle.xdo.template.fo.util;

/**
 * Converts FO property values: lengths to millipoints (1/1000 pt) and integers.
 */
public class Convert
{
  /** Font size in points used for "em" units. */
  private static final float EM = 12f;

  /**
   * Converts a length such as "12pt", "1in", "2.5cm", "10mm", "16px", "1pc", "1em" or a bare
   * number (points) to millipoints. Percentages count from 0. Unknown values give 0.
   */
  public static int convertLength(String val)
  {
    return convertLength(val, 0);
  }

  /**
   * Like {@link #convertLength(String)}, with a percentage taken of base (millipoints).
   */
  public static int convertLength(String val, int base)
  {
    if(val == null) return 0;
    String s = val.trim().toLowerCase();
    if(s.length() == 0) return 0;
    try
    {
      // A percentage is taken of base, so "50%" with base 20000 gives 10000.
      if(s.endsWith("%"))
        return (int)((double)base * Double.parseDouble(s.substring(0, s.length() - 1).trim()) / 100d);
      int i = s.length();
      while(i > 0 && Character.isLetter(s.charAt(i - 1))) i--;
      double num = Double.parseDouble(s.substring(0, i).trim());
      String unit = s.substring(i);
      double pt;
      // A bare number counts as points.
      if(unit.length() == 0 || unit.equals("pt")) pt = num;
      else if(unit.equals("in")) pt = num * 72d;
      else if(unit.equals("cm")) pt = num * 72d / 2.54d;
      else if(unit.equals("mm")) pt = num * 72d / 25.4d;
      else if(unit.equals("px")) pt = num * 0.75d;
      else if(unit.equals("pc")) pt = num * 12d;
      else if(unit.equals("em")) pt = num * EM;
      else return 0;
      // "1in" gives 72000, "10mm" gives 28346 and "16px" gives 12000.
      return (int)Math.round(pt * 1000d);
    }
    catch(NumberFormatException e)
    {
      // An empty or malformed number also gives 0.
      return 0;
    }
  }

  /**
   * Converts an integer value; a decimal value is truncated. Non-numbers give 0.
   */
  public static int convertInt(String val)
  {
    if(val == null) return 0;
    String s = val.trim();
    try
    {
      return Integer.parseInt(s);
    }
    catch(NumberFormatException e)
    {
      try
      {
        // "3.7" gives 3, "-2.5" gives -2 and "1e3" gives 1000; values beyond the int range clamp
        // to Integer.MIN_VALUE or MAX_VALUE.
        return (int)Double.parseDouble(s);
      }
      catch(NumberFormatException e2)
      {
        return 0;
      }
    }
  }
}
