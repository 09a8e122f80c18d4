package oracle.xdo.template.rtf.basic;

import oracle.xdo.template.rtf.RTFProperty;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;

/**
 * The page setup of the document (\paperw, \paperh, \margl, \margr, \margt, \margb, \gutter),
 * written to the simple-page-master and its regions. Lengths are in twips.
 */
public class RTFMargin extends RTFProperty
{
  /**
   * Defaults are US Letter in twips (1440 per inch): 12240 x 15840 is 8.5 x 11 inches, with
   * 1.25-inch side margins and 1-inch top and bottom margins.
   */
  protected int mPaperw = 12240;
  protected int mPaperh = 15840;
  protected int mMargl = 1800;
  protected int mMargr = 1800;
  protected int mMargt = 1440;
  protected int mMargb = 1440;
  protected int mGutter = 0;
  protected int mHeadery = 720;
  protected int mFootery = 720;
  protected boolean mLandscape = false;
  protected boolean mHasHeader = false;
  protected boolean mHasFooter = false;

  public void setPaperw(int v) { mPaperw = v; }
  public void setPaperh(int v) { mPaperh = v; }
  public void setMargl(int v) { mMargl = v; }
  public void setMargr(int v) { mMargr = v; }
  public void setMargt(int v) { mMargt = v; }
  public void setMargb(int v) { mMargb = v; }
  public void setGutter(int v) { mGutter = v; }
  public void setHeadery(int v) { mHeadery = v; }
  public void setFootery(int v) { mFootery = v; }
  public void setLandscape() { mLandscape = true; }

  public int getPaperw() { return mPaperw; }
  public int getPaperh() { return mPaperh; }
  public int getMargl() { return mMargl; }
  public int getMargr() { return mMargr; }
  public int getMargt() { return mMargt; }
  public int getMargb() { return mMargb; }
  public int getHeadery() { return mHeadery; }
  public int getFootery() { return mFootery; }

  /** the width between the left and right margins */
  public int getBodyWidth()
  {
    // The gutter is subtracted because it is added to the left margin. With the defaults, 12240 -
    // 1800 - 1800 - 0 = 8640 twips (6 inches). The result is not clamped, so margins wider than
    // the paper give a negative width.
    return mPaperw - mMargl - mMargr - mGutter;
  }

  /**
   * The flags are read by adjustHeaderAndFooter, so this must be called before it.
   */
  public void hasHeaderFooter(boolean header, boolean footer)
  {
    mHasHeader = header;
    mHasFooter = footer;
  }

  /** page size and margins of the page master */
  public void getTransformedFO(XMLDocument doc, Element pm, Element background, Element backgroundfp)
  {
    pm.setAttribute("page-width", twipToPointString(mPaperw));
    pm.setAttribute("page-height", twipToPointString(mPaperh));
    // The gutter widens the left margin, which matches getBodyWidth.
    pm.setAttribute("margin-left", twipToPointString(mMargl + mGutter));
    pm.setAttribute("margin-right", twipToPointString(mMargr));
  }

  /**
   * The header sits at \headery from the top edge and the body starts at \margt; the footer
   * likewise at the bottom. Without a header the body margin is the whole top margin.
   */
  public void adjustHeaderAndFooter(XMLDocument doc, Element body, Element header, Element footer, Element pm)
  {
    // The header distance is capped at \margt so the body's top margin (mMargt - top) is never
    // negative. With headery 720 and margt 1440, the page margin is 720 and the body margin and
    // header extent are also 720. A headery of 2000 gives 1440 and 0.
    int top = mHasHeader ? Math.min(mHeadery, mMargt) : mMargt;
    int bottom = mHasFooter ? Math.min(mFootery, mMargb) : mMargb;
    pm.setAttribute("margin-top", twipToPointString(top));
    pm.setAttribute("margin-bottom", twipToPointString(bottom));
    body.setAttribute("margin-top", twipToPointString(mMargt - top));
    body.setAttribute("margin-bottom", twipToPointString(mMargb - bottom));
    if (header != null)
    {
      // The header's extent is the same band as the body's top margin, from \headery down to
      // \margt.
      header.setAttribute("extent", twipToPointString(Math.max(mMargt - top, 0)));
    }
    if (footer != null)
    {
      footer.setAttribute("extent", twipToPointString(Math.max(mMargb - bottom, 0)));
    }
  }

  /** copies the page settings of another margin set */
  public void copyMarginSettings(RTFMargin m)
  {
    // Only the paper size, margins and gutter are copied. The header and footer distances,
    // landscape and the header/footer flags keep their own values.
    mPaperw = m.mPaperw;
    mPaperh = m.mPaperh;
    mMargl = m.mMargl;
    mMargr = m.mMargr;
    mMargt = m.mMargt;
    mMargb = m.mMargb;
    mGutter = m.mGutter;
  }
}
