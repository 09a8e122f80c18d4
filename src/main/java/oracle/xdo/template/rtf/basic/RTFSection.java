package oracle.xdo.template.rtf.basic;

import oracle.xdo.template.rtf.group.RTFParaSectLevelGroup;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Element;

/**
 * The settings of a section (\sectd ...): its own page size and margins (\pgwsxn, \marglsxn, ...),
 * header and footer distances, a title page (\titlepg), the first page number (\pgnstartsN with
 * \pgnrestart), columns (\colsN, \colsxN) and the paper trays (\binfsxnN, \binsxnN).
 */
public class RTFSection extends RTFMargin implements Cloneable
{
  protected boolean mTitlepg = false;
  protected int mPgnstarts = 1;
  protected boolean mPgnrestart = false;
  protected int mCols = 1;
  /**
   * The default column gap is 720 twips, half an inch.
   */
  protected int mColsx = 720;
  /**
   * A value of -1 means no tray was given, and putBinAttribute then writes nothing.
   */
  protected int mBinfsxn = -1;
  protected int mBinsxn = -1;
  protected RTFParaSectLevelGroup mParaSectLevelGroup = new RTFParaSectLevelGroup();

  public void setPgwsxn(int v) { mPaperw = v; }
  public void setPghsxn(int v) { mPaperh = v; }
  public void setMarglsxn(int v) { mMargl = v; }
  public void setMargrsxn(int v) { mMargr = v; }
  public void setMargtsxn(int v) { mMargt = v; }
  public void setMargbsxn(int v) { mMargb = v; }
  public void setGuttersxn(int v) { mGutter = v; }
  public void setLndscpsxn() { mLandscape = true; }
  public void setTitlepg() { mTitlepg = true; }
  public void setPgnstarts(int v) { mPgnstarts = v; }
  public void setPgnrestart() { mPgnrestart = true; }
  public void setPgncont() { mPgnrestart = false; }
  public void setCols(int v) { mCols = v; }
  public void setColsx(int v) { mColsx = v; }
  public void setBinfsxn(int v) { mBinfsxn = v; }
  public void setBinsxn(int v) { mBinsxn = v; }

  public boolean getTitlepg() { return mTitlepg; }

  /** the first page number, or -1 when the numbering continues */
  public int getPgnstarts() { return mPgnrestart ? mPgnstarts : -1; }

  public RTFParaSectLevelGroup getParaSectLevelGroup() { return mParaSectLevelGroup; }

  /** back to the defaults of a new section, keeping the page size and margins */
  public void reset()
  {
    mTitlepg = false;
    mPgnstarts = 1;
    mPgnrestart = false;
    mCols = 1;
    mColsx = 720;
    mBinfsxn = -1;
    mBinsxn = -1;
  }

  public void setColumns(XMLElement body)
  {
    // A count of 0 or 1 writes no column attributes, so the body keeps a single column.
    if (mCols > 1)
    {
      body.setAttribute("column-count", String.valueOf(mCols));
      body.setAttribute("column-gap", twipToPointString(mColsx));
    }
  }

  /** the paper tray of the first and of the other pages */
  public void putBinAttribute(Element pm)
  {
    if (mBinfsxn >= 0)
    {
      pm.setAttribute("xdofo:first-page-bin", String.valueOf(mBinfsxn));
    }
    if (mBinsxn >= 0)
    {
      pm.setAttribute("xdofo:bin", String.valueOf(mBinsxn));
    }
  }

  public Object clone()
  {
    try
    {
      // super.clone copies the fields. The group is replaced by a new empty one so the copy and
      // the original never share it.
      RTFSection s = (RTFSection) super.clone();
      s.mParaSectLevelGroup = new RTFParaSectLevelGroup();
      return s;
    }
    catch (CloneNotSupportedException e)
    {
      // Callers receive null here and must check for it.
      return null;
    }
  }
}
