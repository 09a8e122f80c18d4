package oracle.xdo.generator.pptmht;

/**
 * Colors of the presentation as 0xRRGGBB values.
 */
public class Color
{
  public static final int BLACK = 0;

  /** From components from 0 to 1. */
  public static int getColor(float r, float g, float b)
  {
    // Each component is rounded and then clipped. 0.5 becomes 128, and 1.2 becomes 306, which is
    // clipped to 255.
    return getColor(Math.round(r * 255f), Math.round(g * 255f), Math.round(b * 255f));
  }

  /** From components from 0 to 255. */
  public static int getColor(int r, int g, int b)
  {
    return (clip(r) << 16) | (clip(g) << 8) | clip(b);
  }

  private static int clip(int c)
  {
    return c < 0 ? 0 : c > 255 ? 255 : c;
  }

  /** "#rrggbb" */
  public static String toString(int color)
  {
    // The mask drops any bits above 24, and the loop pads to six digits: 0xFF becomes "#0000ff".
    String s = Integer.toHexString(color & 0xffffff);
    while(s.length() < 6) s = "0" + s;
    return "#" + s;
  }
}
