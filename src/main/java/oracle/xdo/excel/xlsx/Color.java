package oracle.xdo.excel.xlsx;

/**
 * A colour as a spreadsheet stores it: automatic, an RGB value, an indexed palette entry, or a
 * theme colour with a tint.
 */
public class Color
{
  public static final int TYPE_AUTO = 0;
  public static final int TYPE_RGB = 1;
  public static final int TYPE_INDEXED = 2;
  public static final int TYPE_THEME = 3;

  /** Colours of the default office theme, in theme index order (lt1, dk1, lt2, dk2, accents, links). */
  private static final int[] THEME = { 0xFFFFFF, 0x000000, 0xEEECE1, 0x1F497D, 0x4F81BD, 0xC0504D,
    0x9BBB59, 0x8064A2, 0x4BACC6, 0xF79646, 0x0000FF, 0x800080 };

  /** Indexes 0 to 7 of the legacy palette, followed by the default 8 to 63. */
  private static final int[] INDEXED = { 0x000000, 0xFFFFFF, 0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00,
    0xFF00FF, 0x00FFFF, 0x000000, 0xFFFFFF, 0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00, 0xFF00FF,
    0x00FFFF, 0x800000, 0x008000, 0x000080, 0x808000, 0x800080, 0x008080, 0xC0C0C0, 0x808080,
    0x9999FF, 0x993366, 0xFFFFCC, 0xCCFFFF, 0x660066, 0xFF8080, 0x0066CC, 0xCCCCFF, 0x000080,
    0xFF00FF, 0xFFFF00, 0x00FFFF, 0x800080, 0x800000, 0x008080, 0x0000FF, 0x00CCFF, 0xCCFFFF,
    0xCCFFCC, 0xFFFF99, 0x99CCFF, 0xFF99CC, 0xCC99FF, 0xFFCC99, 0x3366FF, 0x33CCCC, 0x99CC00,
    0xFFCC00, 0xFF9900, 0xFF6600, 0x666699, 0x969696, 0x003366, 0x339966, 0x003300, 0x333300,
    0x993300, 0x993366, 0x333399, 0x333333 };

  private int mType = TYPE_AUTO;
  private int mValue = 0;
  private float mTint = 0f;

  /** An automatic colour. */
  public Color()
  {
  }

  /** An RGB colour (0xRRGGBB); a negative value gives an automatic colour. */
  public Color(int rgb)
  {
    if (rgb >= 0) setRGB(rgb);
  }

  public Color(Color c)
  {
    mType = c.mType;
    mValue = c.mValue;
    mTint = c.mTint;
  }

  public void setRGB(int rgb)
  {
    mType = TYPE_RGB;
    mValue = rgb & 0xFFFFFF;
  }

  public void setIndex(int index)
  {
    mType = TYPE_INDEXED;
    mValue = index;
  }

  public void setTheme(int theme, float tint)
  {
    mType = TYPE_THEME;
    mValue = theme;
    mTint = tint;
  }

  public int getType() { return mType; }
  public int getIndex() { return mValue; }
  public int getTheme() { return mValue; }
  public float getTint() { return mTint; }

  public boolean isAuto()
  {
    return mType == TYPE_AUTO;
  }

  /** The colour as 0xRRGGBB, or -1 for an automatic colour. */
  public int getRGB()
  {
    switch (mType) {
      case TYPE_RGB:
        return mValue;
      case TYPE_INDEXED:
        return mValue >= 0 && mValue < INDEXED.length ? INDEXED[mValue] : (mValue == 65 ? 0xFFFFFF : 0);
      case TYPE_THEME:
        int c = mValue >= 0 && mValue < THEME.length ? THEME[mValue] : 0;
        return tint(c, mTint);
      default:
        return -1;
    }
  }

  // a negative tint darkens, a positive one lightens each component
  private static int tint(int rgb, float tint)
  {
    if (tint == 0f) return rgb;
    int out = 0;
    for (int shift = 16; shift >= 0; shift -= 8) {
      int v = (rgb >> shift) & 0xFF;
      v = tint < 0 ? Math.round(v * (1 + tint)) : Math.round(v + (255 - v) * tint);
      out |= (Math.max(0, Math.min(255, v)) << shift);
    }
    return out;
  }

  /** The colour as six hex digits ("FF0000"), or null for an automatic colour. */
  public String toHexString()
  {
    int rgb = getRGB();
    return rgb < 0 ? null : oracle.xdo.generator.util.Color.toHexString(rgb);
  }

  public boolean equals(Object o)
  {
    if (!(o instanceof Color)) return false;
    Color c = (Color)o;
    return c.mType == mType && c.mValue == mValue && c.mTint == mTint;
  }

  public int hashCode()
  {
    return mType * 31 + mValue;
  }
}
