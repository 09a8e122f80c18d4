package oracle.xdo.template.rtf.group;

import java.util.Vector;

import oracle.xdo.template.rtf.RTFProperty;

/**
 * One entry of the colour table (\redN\greenN\blueN). The static helpers also turn the colour
 * values of drawing objects (0x00BBGGRR) into "#rrggbb" strings.
 */
public class RTFColor extends RTFProperty
{
  protected int mRed = 0;
  protected int mGreen = 0;
  protected int mBlue = 0;

  public void setRed(int v) { mRed = v; }
  public void setGreen(int v) { mGreen = v; }
  public void setBlue(int v) { mBlue = v; }

  /** the colour as 0xRRGGBB */
  public int intValue()
  {
    // Each component is masked to 0..255, e.g. red 255, green 128, blue 0 gives 0xFF8000.
    return ((mRed & 0xff) << 16) | ((mGreen & 0xff) << 8) | (mBlue & 0xff);
  }

  public String toHexString()
  {
    return getHexColorString(intValue());
  }

  public String toString()
  {
    return "\\red" + mRed + "\\green" + mGreen + "\\blue" + mBlue + ";";
  }

  /** 0xRRGGBB to "#rrggbb" */
  public static String getHexColorString(int rgb)
  {
    String s = Integer.toHexString(rgb & 0xffffff);
    // Pads to six digits, e.g. 0xFF gives "ff" and then "#0000ff".
    return "#000000".substring(0, 7 - s.length()) + s;
  }

  /** a drawing colour 0x00BBGGRR to "#rrggbb" */
  public static String getMSHexColorString(int bgr)
  {
    // Swaps the first and third bytes, e.g. 0x00336699 gives "#996633". The high byte is dropped.
    return getHexColorString(((bgr & 0xff) << 16) | (bgr & 0xff00) | ((bgr >> 16) & 0xff));
  }

  /**
   * A drawing colour whose high byte is set refers to another colour of the shape (the fill
   * colour given as base); it is then taken from the base.
   */
  public static String getMSHexColorString(int bgr, int base)
  {
    // A negative base means there is none, and the low three bytes of bgr are used.
    if ((bgr & 0xff000000) != 0 && base >= 0)
    {
      return getMSHexColorString(base);
    }
    return getMSHexColorString(bgr);
  }

  /** a drawing colour with each component scaled by ratio (lighter above 1, darker below) */
  public static String getMSHexAdjustColorString(int bgr, float ratio)
  {
    // The input is BGR and the output "#rrggbb". Components are capped at 255, e.g. red 128 times
    // 1.5 gives 192, and times 2.5 gives 255.
    int r = Math.min(255, Math.round((bgr & 0xff) * ratio));
    int g = Math.min(255, Math.round(((bgr >> 8) & 0xff) * ratio));
    int b = Math.min(255, Math.round(((bgr >> 16) & 0xff) * ratio));
    return getHexColorString((r << 16) | (g << 8) | b);
  }

  /**
   * The colour with table index idx (1 based, 0 is the automatic colour) as "#rrggbb", or the
   * default 0xRRGGBB when the index is out of the table.
   */
  public static String convertColor(Vector colors, int idx, int def)
  {
    // A null table, index 0 (the automatic colour) or an index past the end all give def.
    if (colors != null && idx > 0 && idx <= colors.size())
    {
      return ((RTFColor) colors.elementAt(idx - 1)).toHexString();
    }
    return getHexColorString(def);
  }
}
