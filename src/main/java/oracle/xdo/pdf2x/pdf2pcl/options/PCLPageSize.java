package oracle.xdo.pdf2x.pdf2pcl.options;

/**
 * A PCL page size in points. A named size is one of the media PCL can select; a size given in
 * points takes the name of the named size it fits best, with the scale that fits it there.
 */
public class PCLPageSize
{
  public static final int PAGE_ORIENTATION_PORTRAIT = 1;
  public static final int PAGE_ORIENTATION_LANDSCAPE = 2;
  public static final int PAGE_ORIENTATION_REVERSE_PORTRAIT = 5;
  public static final int PAGE_ORIENTATION_REVERSE_LANDSCAPE = 6;

  private static final String[] NAMES = {"letter", "legal", "a4", "a3", "executive", "ledger",
    "monarch", "com-10", "international-dl", "international-c5", "international-b5"};
  /**
   * SIZES[i] is the portrait width and height of NAMES[i]; the two arrays must stay in step.
   */
  private static final double[][] SIZES = {{612, 792}, {612, 1008}, {595, 842}, {842, 1191},
    {522, 756}, {792, 1224}, {279, 540}, {297, 684}, {312, 624}, {459, 649}, {499, 709}};

  private String mName;
  private double mWidth, mHeight;
  private double mPageScale = 1;
  private int mOrientation = PAGE_ORIENTATION_PORTRAIT;
  private int mRotate = 0;

  public PCLPageSize(String name)
  {
    for (int i = 0; i < NAMES.length; i++)
      if (NAMES[i].equals(name))
      {
        mName = name;
        mWidth = SIZES[i][0];
        mHeight = SIZES[i][1];
        return;
      }
    // A name not in NAMES is rejected.
    throw new IllegalArgumentException(name);
  }

  /**
   * The named size that holds the page with the least shrinking (the page may be given in either
   * orientation).
   */
  public PCLPageSize(double width, double height)
  {
    // The short side is matched against the short side, so a landscape page still finds portrait
    // paper.
    double w = Math.min(width, height), h = Math.max(width, height);
    double best = -1;
    for (int i = 0; i < NAMES.length; i++)
    {
      double s = getScale(SIZES[i][0], SIZES[i][1], w, h);
      // exact fit first, then the largest scale, then the smallest paper
      double score = s >= 1 ? 2 - SIZES[i][0] * SIZES[i][1] / 1e7 : s;
      if (score > best)
      {
        best = score;
        mName = NAMES[i];
        mWidth = SIZES[i][0];
        mHeight = SIZES[i][1];
        mPageScale = Math.min(1, s);
      }
    }
  }

  /** The scale (at most 1) at which a w x h page fits on a pw x ph sheet. */
  public static double getScale(double pw, double ph, double w, double h)
  {
    return Math.min(1, Math.min(pw / w, ph / h));
  }

  public static double[] scale(double w, double h, double scale)
  {
    return new double[] {w * scale, h * scale};
  }

  public void setOrientation(int orientation)
  {
    mOrientation = orientation;
  }

  public boolean isLandscape()
  {
    // Tests bit 2: LANDSCAPE (2) and REVERSE_LANDSCAPE (6) are landscape; PORTRAIT (1) and
    // REVERSE_PORTRAIT (5) are not.
    return (mOrientation & PAGE_ORIENTATION_LANDSCAPE) != 0;
  }

  public double getWidth()
  {
    return isLandscape() ? mHeight : mWidth;
  }

  public double getHeight()
  {
    return isLandscape() ? mWidth : mHeight;
  }

  public String getName()
  {
    return mName;
  }

  public double getPageScale()
  {
    return mPageScale;
  }

  public void setRotate(int rotate)
  {
    mRotate = rotate;
  }

  /** Same named size, orientation and rotation. */
  public boolean equals(Object o)
  {
    if (!(o instanceof PCLPageSize)) return false;
    PCLPageSize p = (PCLPageSize)o;
    return String.valueOf(mName).equals(String.valueOf(p.mName)) && mOrientation == p.mOrientation
           && mRotate == p.mRotate && mWidth == p.mWidth && mHeight == p.mHeight;
  }

  public int hashCode()
  {
    return String.valueOf(mName).hashCode() + mOrientation + mRotate;
  }
}
