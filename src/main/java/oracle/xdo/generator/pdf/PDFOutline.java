/*
 * Builds the bookmark tree. Each item adds itself to its parent's kid list when constructed, so
 * sibling order is creation order, and output derives /Prev, /Next, /First, /Last and /Count from
 * those lists. The root, which has no parent, writes only /Type/Outlines and its kid links. Other
 * items also write a title, a parent link and either a destination or a URI action.
 */
package oracle.xdo.generator.pdf;

import java.util.Vector;

/** A bookmark (outline item); the item without a parent is the outline root. */
public class PDFOutline extends PDFObject
{
  private String      mTitle;
  private PDFLinkDest mDest;
  private String      mURI;
  private PDFOutline  mParent;
  private Vector      mKids = new Vector();
  private int         mShowContent = 1;
  private int         mFontStyle;
  private int         mColor;

  public PDFOutline(int objNo, int genNo, String title, PDFLinkDest dest, String uri, PDFOutline parent)
  {
    super(objNo, genNo);
    mTitle = title;
    mDest = dest;
    mURI = uri;
    mParent = parent;
    // This registration alone creates the sibling links; no shown method moves an item afterwards.
    if(parent != null) parent.mKids.addElement(this);
  }

  /** 2 shows the item closed (starting-state hide); 0 (undefined) and 1 open. */
  public void setShowContent(int show) { mShowContent = show; }

  /** 1 italic, 2 bold. */
  public void setFontStyle(int style) { mFontStyle = style; }

  /** 0xRRGGBB; -1 for the default (black) */
  public void setTitleColor(int color) { mColor = color; }

  /**
   * Counts the descendants visible when this item is open: every direct kid, plus the count of
   * each kid that is not closed (show 2). A root with kid A (open, 2 kids) and kid B (closed, 3
   * kids) gives 2 + 2 + 0 = 4.
   */
  private int count()
  {
    int n = mKids.size();
    for(int i = 0; i < mKids.size(); i++)
    {
      PDFOutline k = (PDFOutline)mKids.elementAt(i);
      if(k.mShowContent != 2) n += k.count();
    }
    return n;
  }

  public long output(java.io.OutputStream out) throws java.io.IOException
  {
    printL(getIDString() + "obj");
    print("<<");
    if(mParent == null)
      print("/Type/Outlines");
    else
    {
      print("/Title(");
      printT(mTitle);
      print(")/Parent " + mParent.getIDString() + "R");
      // Prev and Next come from this item's position among its parent's kids, so the first kid has
      // no /Prev and the last has no /Next.
      int idx = mParent.mKids.indexOf(this);
      if(idx > 0) print("/Prev " + ((PDFObject)mParent.mKids.elementAt(idx - 1)).getIDString() + "R");
      if(idx < mParent.mKids.size() - 1) print("/Next " + ((PDFObject)mParent.mKids.elementAt(idx + 1)).getIDString() + "R");
      // A destination takes precedence over a URI; a null or empty URI writes no action.
      if(mDest != null) print("/Dest " + mDest.getIDString() + "R");
      else if(mURI != null && mURI.length() > 0) { print("/A<</S/URI/URI("); printT(mURI); print(")>>"); }
      if(mFontStyle != 0) print("/F " + mFontStyle);
      // Only positive values are written, so black (0) and the default (-1) both omit /C. Each
      // channel is scaled to the range 0..1, e.g. 0xFF8000 gives [1 0.502 0].
      if(mColor > 0) print("/C[" + f2s(((mColor >> 16) & 255) / 255f) + " " + f2s(((mColor >> 8) & 255) / 255f) + " " + f2s((mColor & 255) / 255f) + "]");
    }
    if(!mKids.isEmpty())
    {
      print("/First " + ((PDFObject)mKids.firstElement()).getIDString() + "R/Last "
            + ((PDFObject)mKids.lastElement()).getIDString() + "R");
      // The root always gets a positive count; a closed item gets the negated count so that it
      // opens collapsed.
      print("/Count " + (mParent == null || mShowContent != 2 ? count() : -count()));
    }
    printL(">>");
    printL("endobj");
    byte[] b = getBytes();
    out.write(b);
    return b.length;
  }
}
