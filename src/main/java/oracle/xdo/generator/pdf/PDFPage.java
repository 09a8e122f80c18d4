/*
 * Holds a page's size, resources, content streams and annotations, and renders them as the page
 * dictionary in getEntries for the PDFDict base. Content streams and annotations keep the order in
 * which they were added. The trim box, structure parents and tab order appear only when set. The
 * parent tree and the placeholder flag are stored for callers and do not change the dictionary.
 */
package oracle.xdo.generator.pdf;

import java.util.Vector;

/** A page: size, resources, content streams and annotations. */
public class PDFPage extends PDFDict
{
  private PDFPages     mParent;
  private PDFResources mResources;
  private float        mWidth, mHeight;
  /**
   * -1 marks no trim box until setTrimSize is called.
   */
  private float        mTrimWidth = -1, mTrimHeight = -1;
  private Vector       mContents = new Vector();
  private Vector       mAnnots = new Vector();
  /**
   * -1 writes no /StructParents; any key of 0 or above is written.
   */
  private int          mStructParent = -1;
  private PDFArray     mParentTree;
  private int          mTabs = 0;
  private boolean      mPlaceHolder;

  public PDFPage(int objNo, int genNo, PDFPages parent, PDFResources resources)
  {
    super(objNo, genNo);
    mParent = parent;
    mResources = resources;
  }

  public void setPageSize(float width, float height) { mWidth = width; mHeight = height; }

  public void setTrimSize(float width, float height) { mTrimWidth = width; mTrimHeight = height; }

  public float getWidth() { return mWidth; }

  public float getHeight() { return mHeight; }

  public void addContents(PDFStream stream) { mContents.addElement(stream); }

  public void addAnnot(PDFAnnot annot) { mAnnots.addElement(annot); }

  public void setStructParent(int key) { mStructParent = key; }

  public void setParentTree(PDFArray tree) { mParentTree = tree; }

  public PDFArray getParentTree() { return mParentTree; }

  /** 2 orders the tab keys by the structure tree. */
  public void setTabs(int tabs) { mTabs = tabs; }

  /** A page holding a form placeholder is written only at the end of the document. */
  public void setPlaceHolder(boolean placeHolder) { mPlaceHolder = placeHolder; }

  public boolean hasPlaceHolder() { return mPlaceHolder; }

  String getEntries()
  {
    StringBuffer sb = new StringBuffer("/Type/Page/Parent " + ref(mParent));
    // The media box always starts at the origin, so the width and height form its upper corner; an
    // unset size gives [0 0 0 0].
    sb.append("/MediaBox[0 0 " + f2s(mWidth) + " " + f2s(mHeight) + "]");
    // Only the width is tested, since setTrimSize always sets both values together.
    if(mTrimWidth >= 0) sb.append("/TrimBox[0 0 " + f2s(mTrimWidth) + " " + f2s(mTrimHeight) + "]");
    sb.append("/Resources " + ref(mResources));
    sb.append("/Contents[");
    // /Contents is always written as an array, even with one stream or none.
    for(int i = 0; i < mContents.size(); i++) sb.append(ref((PDFObject)mContents.elementAt(i)));
    sb.append("]");
    // /Annots is left out entirely when the page has no annotations.
    if(!mAnnots.isEmpty())
    {
      sb.append("/Annots[");
      for(int i = 0; i < mAnnots.size(); i++) sb.append(ref((PDFObject)mAnnots.elementAt(i)));
      sb.append("]");
    }
    if(mStructParent >= 0) sb.append("/StructParents " + mStructParent);
    // Any tabs value other than 2 writes no /Tabs.
    if(mTabs == 2) sb.append("/Tabs/S");
    return sb.toString();
  }
}
