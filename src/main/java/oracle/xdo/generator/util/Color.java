package oracle.xdo.generator.util;

/**
 * Color values of the writers.
 */
public class Color
{
  /** An RGB value as six hex digits, e.g. "FF0000" for red. */
  public static String toHexString(int rgb)
  {
    // The top byte is masked off, and 0x12 pads to "000012".
    String s = Integer.toHexString(rgb & 0xFFFFFF).toUpperCase();
    return "000000".substring(s.length()) + s;
  }
}
