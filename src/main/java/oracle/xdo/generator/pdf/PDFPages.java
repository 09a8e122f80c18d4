/*
 * Renders a page-tree node whose kids, pages or nested nodes, are listed in insertion order, with
 * /Count giving the total number of leaf pages.
 */
package oracle.xdo.generator.pdf;

import java.util.Vector;

/** A node of the page tree. */
public class PDFPages extends PDFDict
{
  private Vector   mKids = new Vector();
  private PDFPages mParent;

  public PDFPages(int objNo, int genNo)
  {
    super(objNo, genNo);
  }

  public void setParent(PDFPages parent) { mParent = parent; }

  public void addPage(PDFPage page) { mKids.addElement(page); }

  public void addPage(PDFPages pages) { mKids.addElement(pages); }

  /**
   * Counts leaf pages recursively: a node that holds two pages and a child node with three pages
   * gives 5.
   */
  int getCount()
  {
    int n = 0;
    for(int i = 0; i < mKids.size(); i++)
    {
      Object k = mKids.elementAt(i);
      n += (k instanceof PDFPages) ? ((PDFPages)k).getCount() : 1;
    }
    return n;
  }

  String getEntries()
  {
    StringBuffer sb = new StringBuffer("/Type/Pages/Kids[");
    for(int i = 0; i < mKids.size(); i++)
      sb.append(ref((PDFObject)mKids.elementAt(i)));
    sb.append("]/Count " + getCount());
    // /Parent is omitted for the root node, which has no parent set.
    if(mParent != null) sb.append("/Parent " + ref(mParent));
    return sb.toString();
  }
}
