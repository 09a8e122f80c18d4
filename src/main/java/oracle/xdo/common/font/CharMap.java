package oracle.xdo.common.font;

/**
 * Maps character codes to the codes that are drawn instead (see DefaultCharMap).
 */
public abstract class CharMap
{
  public abstract int map(int c);

  /**
   * Maps every character of the string.
   */
  public String map(String s)
  {
    if (s == null)
      return null;
    char[] chars = s.toCharArray();
    for (int i = 0; i < chars.length; i++)
      chars[i] = (char)map(chars[i]);
    return new String(chars);
  }
}
