package oracle.xdo.common.lang;

public class ScriptUtil
{
  /**
   * True if s has a character of a script whose glyphs need shaping by a layout engine:
   * Indic (U+0900-0DFF), Thai, Lao, Tibetan (U+0E00-0FFF), Myanmar (U+1000-109F), Khmer
   * (U+1780-17FF).
   */
  public static boolean hasComplexBlock(String s)
  {
    // A null string has no characters, so it is treated as having no complex script.
    if (s == null)
      return false;
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      // The first range is one block from U+0900 to U+109F because Indic, Thai, Lao, Tibetan and
      // Myanmar are contiguous.
      if ((c >= 0x0900 && c <= 0x109F) || (c >= 0x1780 && c <= 0x17FF))
        return true;
    }
    return false;
  }
}
