package oracle.xdo.pdf2x.pdf2pcl.operators;

import java.awt.Color;
import java.awt.color.ColorSpace;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.util.Stack;
import java.util.Vector;

import oracle.xdo.pdf2x.pdf.parser.objects.PDFNumber;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFObject;
import oracle.xdo.pdf2x.pdf2pcl.operators.path.CubicBezierCurve;
import oracle.xdo.pdf2x.pdf2pcl.operators.path.Line;

/**
 * The PDF graphics state for PCL output. Path points are stored already mapped by the CTM into
 * device space (points, origin at the lower left of the page, y up); text positions are given from
 * the upper left (y down), as PCL cursor positioning wants them.
 */
public class GfxState implements Cloneable
{
  /**
   * mTm is the text matrix and mTlm the text line matrix; initTextState resets both.
   */
  private AffineTransform mCTM = new AffineTransform();
  private AffineTransform mTm = new AffineTransform();
  private AffineTransform mTlm = new AffineTransform();
  private Color mStrokeColor = Color.BLACK, mNonStrokeColor = Color.BLACK;
  private ColorSpace mStrokeColorSpace = ColorSpace.getInstance(ColorSpace.CS_GRAY);
  private ColorSpace mNonStrokeColorSpace = mStrokeColorSpace;
  private double mStrokeAlpha = 1, mNonStrokeAlpha = 1;
  private double mLineWidth = 1, mMiterLimit = 10;
  private int mLineCap = 0, mLineJoin = 0;
  private double[] mDashArray = new double[0];
  private int mDashPhase = 0;
  private double mCharSpace = 0, mWordSpace = 0, mHorizontalScaling = 100, mLeading = 0,
    mRise = 0;
  private int mRender = 0;
  private PDFObject mFont;
  private double mFontSize = 0;
  /**
   * null means that no clip has been set.
   */
  private Vector mClip = null;
  private double mPageWidth, mPageHeight;

  private Vector mPath = null;
  private Vector mSubpath = null;
  private double[] mCur, mStart;  // current point and subpath start, in user space
  private Stack mStack = new Stack();

  public void save()
  {
    try
    {
      GfxState s = (GfxState)clone();
      // clone() is shallow, so the matrices are copied. Without this, a later concatCTM or
      // translate would also change the saved state.
      s.mCTM = new AffineTransform(mCTM);
      s.mTm = new AffineTransform(mTm);
      s.mTlm = new AffineTransform(mTlm);
      // The saved copy holds no stack of its own; restore keeps the live one.
      s.mStack = null;
      mStack.push(s);
    }
    catch (CloneNotSupportedException e)
    {
      throw new IllegalStateException(e);
    }
  }

  /** Back to the state of the matching save; the path is not part of the saved state. */
  public void restore()
  {
    // An unmatched restore is ignored.
    if (mStack.isEmpty()) return;
    GfxState s = (GfxState)mStack.pop();
    // The path, the current point and the stack are set aside and put back after the copy, since
    // the path is not part of the saved state.
    Stack stack = mStack;
    Vector path = mPath, subpath = mSubpath;
    double[] cur = mCur, start = mStart;
    // Every instance field is copied back by reflection, so a new field is restored too. A field
    // that must survive restore has to be set aside like the path.
    for (java.lang.reflect.Field f : GfxState.class.getDeclaredFields())
    {
      if (java.lang.reflect.Modifier.isStatic(f.getModifiers())) continue;
      try { f.set(this, f.get(s)); } catch (IllegalAccessException e) { throw new IllegalStateException(e); }
    }
    mStack = stack;
    mPath = path;
    mSubpath = subpath;
    mCur = cur;
    mStart = start;
  }

  public void concatCTM(double a, double b, double c, double d, double e, double f)
  {
    // The new matrix acts before the current CTM: a point goes through [a b c d e f] first.
    mCTM.concatenate(new AffineTransform(a, b, c, d, e, f));
  }

  /** (x, y) mapped by the linear part of the CTM. */
  public double[] transform(double x, double y)
  {
    double[] p = {x, y};
    // Without translation: for distances, not positions.
    mCTM.deltaTransform(p, 0, p, 0, 1);
    return p;
  }

  /** Each value scaled by the CTM's scale along its axis. */
  public double[] scale(double x, double y)
  {
    // E.g. a CTM rotated by 90 degrees with scale 2 still gives a factor of 2 on each axis.
    return new double[] {x * Math.hypot(mCTM.getScaleX(), mCTM.getShearY()),
                         y * Math.hypot(mCTM.getShearX(), mCTM.getScaleY())};
  }

  public void setPageSize(double w, double h) { mPageWidth = w; mPageHeight = h; }
  public double getPageWidth() { return mPageWidth; }
  public double getPageHeight() { return mPageHeight; }

  // ---- path -------------------------------------------------------------
  double[] toDevice(double x, double y)
  {
    return dev(x, y);
  }

  private double[] dev(double x, double y)
  {
    double[] p = {x, y};
    mCTM.transform(p, 0, p, 0, 1);
    return p;
  }

  public void m(double x, double y)
  {
    if (mPath == null) mPath = new Vector();
    mSubpath = new Vector();
    mPath.addElement(mSubpath);
    mCur = new double[] {x, y};
    // mStart and mCur share one array. This holds because the path operators always replace mCur
    // rather than write into it.
    mStart = mCur;
  }

  private Vector subpath()
  {
    // A segment without a current point starts a subpath at the origin.
    if (mSubpath == null) m(0, 0);
    return mSubpath;
  }

  public void l(double x, double y)
  {
    // subpath() runs before the arguments, so mCur is set by then. Points are mapped by the CTM
    // now, so a later cm does not move this segment.
    subpath().addElement(new Line(dev(mCur[0], mCur[1]), dev(x, y)));
    mCur = new double[] {x, y};
  }

  public void c(double x1, double y1, double x2, double y2, double x3, double y3)
  {
    subpath().addElement(new CubicBezierCurve(dev(mCur[0], mCur[1]), dev(x1, y1), dev(x2, y2),
                                              dev(x3, y3)));
    mCur = new double[] {x3, y3};
  }

  public void v(double x2, double y2, double x3, double y3)
  {
    // v uses the current point as the first control point.
    if (mCur == null) m(0, 0);
    c(mCur[0], mCur[1], x2, y2, x3, y3);
  }

  public void y(double x1, double y1, double x3, double y3)
  {
    // y uses the end point as the second control point.
    c(x1, y1, x3, y3, x3, y3);
  }

  /** Closes the subpath with a line back to its start. */
  public void h()
  {
    if (mSubpath == null || mCur == null) return;
    // A closing line is added only when the current point differs from the start, so no
    // zero-length segment is made.
    if (mCur[0] != mStart[0] || mCur[1] != mStart[1]) l(mStart[0], mStart[1]);
    mCur = mStart;
  }

  public void re(double x, double y, double w, double h)
  {
    // Three explicit sides; h adds the fourth back to (x, y).
    m(x, y);
    l(x + w, y);
    l(x + w, y + h);
    l(x, y + h);
    h();
  }

  public void clearPath()
  {
    mPath = null;
    mSubpath = null;
    mCur = null;
  }

  /** The subpaths (Vectors of PathSegment), or null when there is no path. */
  public Vector getCurrentPath() { return mPath; }
  public Vector getClippingPath() { return mClip; }
  public void setClip(Vector path) { mClip = path; }

  // ---- colour and lines ----------------------------------------------------
  public Color getStrokeColor() { return mStrokeColor; }
  public void setStrokeColor(Color c) { mStrokeColor = c; }
  public Color getNonStrokeColor() { return mNonStrokeColor; }
  public void setNonStrokeColor(Color c) { mNonStrokeColor = c; }
  public ColorSpace getStrokeColorSpace() { return mStrokeColorSpace; }
  public void setStrokeColorSpace(ColorSpace cs) { mStrokeColorSpace = cs; }
  public ColorSpace getNonStrokeColorSpace() { return mNonStrokeColorSpace; }
  public void setNonStrokeColorSpace(ColorSpace cs) { mNonStrokeColorSpace = cs; }
  public double getStrokeAlpha() { return mStrokeAlpha; }
  public double getNonStrokeAlpha() { return mNonStrokeAlpha; }
  public double getLineWidth() { return mLineWidth; }
  public void setLineWidth(double w) { mLineWidth = w; }
  public int getLineCap() { return mLineCap; }
  public void setLineCap(int c) { mLineCap = c; }
  public int getLineJoin() { return mLineJoin; }
  public void setLineJoin(int j) { mLineJoin = j; }
  public double getMiterLimit() { return mMiterLimit; }
  public void setMiterLimit(double m) { mMiterLimit = m; }
  public double[] getDashArray() { return mDashArray; }
  public void setDashArray(double[] d) { mDashArray = d; }
  public int getDashPhase() { return mDashPhase; }
  public void setDashPhase(int p) { mDashPhase = p; }

  /** Takes the line and alpha entries of an ExtGState dictionary. */
  public void setDict(PDFObject dict) throws IOException
  {
    PDFObject o;
    // Entries missing from the dictionary keep their current values.
    if ((o = dict.get("/LW", true)) != null) mLineWidth = ((PDFNumber)o).getValue();
    if ((o = dict.get("/LC", true)) != null) mLineCap = ((PDFNumber)o).getIntValue();
    if ((o = dict.get("/LJ", true)) != null) mLineJoin = ((PDFNumber)o).getIntValue();
    if ((o = dict.get("/ML", true)) != null) mMiterLimit = ((PDFNumber)o).getValue();
    if ((o = dict.get("/CA", true)) != null) mStrokeAlpha = ((PDFNumber)o).getValue();
    if ((o = dict.get("/ca", true)) != null) mNonStrokeAlpha = ((PDFNumber)o).getValue();
  }

  // ---- text ------------------------------------------------------------------
  public void initTextState()
  {
    mTm = new AffineTransform();
    mTlm = new AffineTransform();
  }

  public void setTextMatrix(double a, double b, double c, double d, double e, double f)
  {
    mTm = new AffineTransform(a, b, c, d, e, f);
  }

  public void setTextLineMatrix(double a, double b, double c, double d, double e, double f)
  {
    mTlm = new AffineTransform(a, b, c, d, e, f);
  }

  public double[] getTextLineMatrix()
  {
    double[] m = new double[6];
    mTlm.getMatrix(m);
    return m;
  }

  public void translateTextLineMatrix(double tx, double ty)
  {
    mTlm.translate(tx, ty);
  }

  /** Moves the text position by (tx, ty) in text space. */
  public void setTextOffset(double tx, double ty)
  {
    // translate multiplies on the right, so (tx, ty) goes through the current Tm.
    mTm.translate(tx, ty);
  }

  /** Text space to device space: text matrix, then CTM. */
  private AffineTransform trm()
  {
    // A text-space point goes through Tm first, then through the CTM.
    AffineTransform t = new AffineTransform(mCTM);
    t.concatenate(mTm);
    return t;
  }

  /** The text position in device points from the upper left of the page. */
  public double[] getTextPos()
  {
    AffineTransform t = trm();
    // y is flipped against the page height, e.g. height 792 and device y 700 give 92.
    return new double[] {t.getTranslateX(), mPageHeight - t.getTranslateY()};
  }

  /** (x, y) of text space as a device distance. */
  public double[] scaleText(double x, double y)
  {
    double[] p = {x, y};
    trm().deltaTransform(p, 0, p, 0, 1);
    return p;
  }

  /** The baseline direction in device space, as HP-GL/2 DI run and rise. */
  public double[] getTextRise()
  {
    double[] p = scaleText(1, 0);
    double len = Math.hypot(p[0], p[1]);
    return new double[] {p[0] / len, p[1] / len};
  }

  /** The baseline angle in degrees, counterclockwise, 0 to 359. */
  public int getTextRotation()
  {
    double[] p = scaleText(1, 0);
    int deg = (int)Math.round(Math.toDegrees(Math.atan2(p[1], p[0])));
    // Turns negative angles positive, e.g. -90 becomes 270.
    return (deg + 360) % 360;
  }

  /** The shear of the text's vertical against its baseline; 0 for upright text. */
  public double[] getTextSlant()
  {
    AffineTransform t = trm();
    double det = t.getScaleX() * t.getScaleY() - t.getShearX() * t.getShearY();
    // A zero determinant (flattened text) gives no slant.
    double shear = det == 0 ? 0
      : (t.getScaleX() * t.getShearX() + t.getShearY() * t.getScaleY()) / det;
    return new double[] {shear, 0};
  }

  /** The font size in device points. */
  public double getTransformedFontSize()
  {
    // Measured along text-space y, e.g. size 10 under a Tm scaled by 2 gives 20.
    double[] p = scaleText(0, mFontSize);
    return Math.hypot(p[0], p[1]);
  }

  public void setFont(PDFObject font, double size) { mFont = font; mFontSize = size; }
  public PDFObject getFont() { return mFont; }
  public double getFontSize() { return mFontSize; }
  public double getCharSpace() { return mCharSpace; }
  public void setCharSpace(double v) { mCharSpace = v; }
  public double getWordSpace() { return mWordSpace; }
  public void setWordSpace(double v) { mWordSpace = v; }
  public double getHorizontalScaling() { return mHorizontalScaling; }
  public void setHorizontalScaling(double v) { mHorizontalScaling = v; }
  public double getLeading() { return mLeading; }
  public void setLeading(double v) { mLeading = v; }
  public double getRise() { return mRise; }
  public void setRise(double v) { mRise = v; }
  public int getRender() { return mRender; }
  public void setRender(int v) { mRender = v; }
}
