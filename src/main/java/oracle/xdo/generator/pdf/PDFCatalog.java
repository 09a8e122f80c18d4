/*
 * Catalog dictionary that links the page tree, outline, structure tree and other document-level
 * objects by reference. The setters store objects, and getEntries builds the dictionary text when
 * it is written. Named link destinations are collected without duplicates, sorted by name and
 * written inline as a /Dests name tree, unless a separate name dictionary has been set.
 */
package oracle.xdo.generator.pdf;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/** The document catalog: pages, outlines, named destinations and viewer settings. */
public class PDFCatalog extends PDFDict
{
  private PDFPages          mPages;
  private PDFOutline        mOutline;
  /**
   * Link destinations in the order added; only those flagged as named end up in /Names.
   */
  private Vector            mDests = new Vector();
  private PDFMarkInfo       mMarkInfo;
  private PDFStructTreeRoot mStructTreeRoot;
  private PDFMetadata       mMetadata;
  private String            mLang;
  private String            mPageMode;
  private boolean           mDisplayDocTitle;
  private PDFObject         mCollection;
  private String            mExtensions;
  private PDFObject         mNames;

  public PDFCatalog(int objNo, int genNo)
  {
    super(objNo, genNo);
  }

  public void addPages(PDFPages pages) { mPages = pages; }

  public void addOutline(PDFOutline outline) { mOutline = outline; }

  public void addLinkDest(PDFLinkDest dest)
  {
    // A destination already in the list is not added again.
    if(!mDests.contains(dest)) mDests.addElement(dest);
  }

  public void setMarkInfo(PDFMarkInfo info) { mMarkInfo = info; }

  public void setStructTreeRoot(PDFStructTreeRoot root) { mStructTreeRoot = root; }

  public PDFMetadata getMetadata() { return mMetadata; }

  public void setLang(String lang) { mLang = lang; }

  public void setViewerPreferences(PDFProperties props)
  {
    mDisplayDocTitle = props.mDisplayDocTitle;
  }

  public void setPageMode(String mode) { mPageMode = mode; }

  /** The collection dictionary of a PDF portfolio. */
  public void setCollection(PDFObject collection) { mCollection = collection; }

  /** The developer extensions dictionary ("/ADBE&lt;&lt;...&gt;&gt;"). */
  public void setExtensions(String extensions) { mExtensions = extensions; }

  /** A name dictionary object; it replaces the named destinations written here. */
  public void setNames(PDFObject names) { mNames = names; }

  String getEntries()
  {
    StringBuffer sb = new StringBuffer("/Type/Catalog/Pages " + ref(mPages));
    if(mOutline != null) sb.append("/Outlines " + ref(mOutline));
    // An outline with no explicit mode opens the outline pane, and an explicit mode always wins;
    // with neither, no /PageMode is written.
    if(mOutline != null && mPageMode == null) sb.append("/PageMode/UseOutlines");
    else if(mPageMode != null) sb.append("/PageMode/" + mPageMode);
    if(mDisplayDocTitle) sb.append("/ViewerPreferences<</DisplayDocTitle true>>");
    if(mMarkInfo != null) sb.append("/MarkInfo " + ref(mMarkInfo));
    if(mStructTreeRoot != null) sb.append("/StructTreeRoot " + ref(mStructTreeRoot));
    // A Java locale form such as en_US becomes the PDF language tag en-US.
    if(mLang != null) sb.append("/Lang(" + mLang.replace('_', '-') + ")");
    int named = 0;
    StringBuffer names = new StringBuffer();
    Vector sorted = new Vector();
    for(int i = 0; i < mDests.size(); i++)
    {
      PDFLinkDest d = (PDFLinkDest)mDests.elementAt(i);
      if(d.isNamed()) sorted.addElement(d);
    }
    // Name trees need keys in ascending order, so named destinations are sorted by name with
    // String.compareTo, which orders by UTF-16 code unit, before they are written.
    Collections.sort(sorted, new Comparator()
    {
      public int compare(Object a, Object b)
      {
        return ((PDFLinkDest)a).getName().compareTo(((PDFLinkDest)b).getName());
      }
    });
    for(int i = 0; i < sorted.size(); i++)
    {
      PDFLinkDest d = (PDFLinkDest)sorted.elementAt(i);
      names.append("(" + oracle.xdo.common.pdf.PDFString.escape(d.getName()) + ")" + ref(d));
      named++;
    }
    // A set name dictionary takes precedence, and the collected named destinations are then not
    // written here.
    if(mNames != null) sb.append("/Names " + ref(mNames));
    else if(named > 0) sb.append("/Names<</Dests<</Names[" + names + "]>>>>");
    if(mCollection != null) sb.append("/Collection " + ref(mCollection));
    if(mExtensions != null) sb.append("/Extensions<<" + mExtensions + ">>");
    return sb.toString();
  }
}
