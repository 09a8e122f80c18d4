package oracle.xdo.template.fo;

import java.util.Hashtable;

/**
 * Keeps the page on which each FO id was placed, as the page number string in the page
 * sequence's number format ("1", "01", "i", "I", "a", "A"), for page-number-citation.
 */
public class IDManager
{
  private Hashtable mIds = new Hashtable();

  public void registerId(String id, int pageNum, String format)
  {
    if(id != null)
      mIds.put(id, formatPageNumber(pageNum, format));
  }

  public void unregisterId(String id)
  {
    if(id != null)
      mIds.remove(id);
  }

  /** Returns the formatted page number of the id, or null if it is not placed yet. */
  public String getPageNum(String id)
  {
    // An unregistered or null id gives null.
    return id == null ? null : (String)mIds.get(id);
  }

  public void clear()
  {
    mIds.clear();
  }

  public static String formatPageNumber(int num, String format)
  {
    // Zero, negative numbers and a missing format all give plain decimal digits.
    if(format == null || format.length() == 0 || num <= 0)
      return String.valueOf(num);
    // Only the last character picks the style. The format length sets the zero padding, so "001"
    // with 7 gives "007".
    char c = format.charAt(format.length() - 1);
    switch(c)
    {
      case 'i': return roman(num).toLowerCase();
      case 'I': return roman(num);
      case 'a': return alpha(num, 'a');
      case 'A': return alpha(num, 'A');
      default:
        String s = String.valueOf(num);
        while(s.length() < format.length()) s = "0" + s;
        return s;
    }
  }

  private static String roman(int n)
  {
    int[] v = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};
    String[] r = {"M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I"};
    StringBuffer sb = new StringBuffer();
    for(int i = 0; i < v.length; i++)
      while(n >= v[i]) { sb.append(r[i]); n -= v[i]; }
    return sb.toString();
  }

  private static String alpha(int n, char base)
  {
    StringBuffer sb = new StringBuffer();
    while(n > 0)
    {
      // Counting without a zero digit: 1 gives a, 26 gives z, 27 gives aa, 28 gives ab.
      n--;
      sb.insert(0, (char)(base + n % 26));
      n /= 26;
    }
    return sb.toString();
  }
}
