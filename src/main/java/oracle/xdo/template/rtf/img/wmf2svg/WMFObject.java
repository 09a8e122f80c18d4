package oracle.xdo.template.rtf.img.wmf2svg;

/**
 * A graphics object of a metafile: pen (magic 1), brush (2), font (3), bitmap (4), clip
 * region (5) or palette (6). A color of -2 marks a pen or brush that draws nothing.
 */
public class WMFObject
{
  protected int mMagic;
  protected int mColor = 0;
  protected int mWidth = 0;
  protected int mStyle = 0;
  protected WMFFont mFont = null;
  protected String mPattern = null;
  /**
   * Set only for a clip region.
   */
  protected float mX, mY, mW, mH;

  /** a clip region */
  public WMFObject(float x, float y, float w, float h, int magic)
  {
    mX = x;
    mY = y;
    mW = w;
    mH = h;
    mMagic = magic;
  }

  /** a pen: color, width and pen style */
  public WMFObject(int color, int width, int style, int magic)
  {
    mColor = color;
    mWidth = width;
    mStyle = style;
    mMagic = magic;
  }

  /** the default pen: color, width */
  public WMFObject(int color, int width, int magic)
  {
    // Style 0 gives an empty dasharray, which is a solid line.
    this(color, width, 0, magic);
  }

  /** a brush, palette or bitmap of one color */
  public WMFObject(int color, int magic)
  {
    mColor = color;
    mMagic = magic;
  }

  /** a font; the other arguments are not used */
  public WMFObject(WMFFont font, int escapement, int orientation)
  {
    mFont = font;
    mMagic = 3;
  }

  /** a brush filled with the pattern of the id */
  public WMFObject(String pattern)
  {
    mPattern = pattern;
    mMagic = 2;
  }

  public int getMagic() { return mMagic; }
  public int getColor() { return mColor; }
  public int getWidth() { return mWidth; }
  public WMFFont getFont() { return mFont; }
  public boolean isPattern() { return mPattern != null; }
  public String getPattern() { return mPattern; }

  /** the stroke-dasharray of the pen style (1 dash, 2 dot, 3 dash-dot, 4 dash-dot-dot) */
  public String getStyleString()
  {
    // Only the low four bits choose the dash pattern; higher style bits are ignored.
    switch (mStyle & 0x0f)
    {
      case 1: return "6 2";
      case 2: return "1 2";
      case 3: return "6 2 1 2";
      case 4: return "6 2 1 2 1 2";
      // Style 0, style 5 and any unlisted value give no dash pattern.
      default: return "";
    }
  }
}
