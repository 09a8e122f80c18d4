/*
 * Wraps a catalog dictionary and flattens its page tree into a list of leaf page objects the first
 * time a page is requested. getPage and getNumberOfPages each call initPages lazily. readPages
 * walks /Kids depth first: a child whose /Type is /Pages is descended into, and any other child is
 * appended as a page. A visited set keeps a looping tree from recursing forever.
 */
package oracle.xdo.pdf2x.pdf.parser.objects;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import oracle.xdo.common.log.Logger;

public class PDFCatalog extends PDFDictionary 
{
  public final static String RCS_ID =
    "$Header: /vob/tmp/xdo/src/oracle/xdo/pdf2x/pdf/parser/objects/PDFCatalog.java,v 1.4 2007/08/08 21:46:02 asmith Exp $";

  /**
   * Stays null until the first page query. It becomes an empty list, not null, when /Pages is
   * missing, so later calls return 0 pages.
   */
  private Vector mPages = null;

  public PDFCatalog(PDFDictionary obj)
  {
    super(obj.mPDFFile);

    // Shares the source dictionary's Hashtable rather than copying it, so entry changes made
    // through either object are seen by both.
    mDict   = obj.mDict;
    mObjNo  = obj.mObjNo;
    mGenNo  = obj.mGenNo;

  }

  /*------------------------------------------------------------------------*/
  // public
  /*------------------------------------------------------------------------*/
  public PDFObject getPage(int pageNumber)
    throws IOException
  {
    if (mPages == null)
      initPages();

    // pageNumber is 0-based; an out-of-range value throws ArrayIndexOutOfBoundsException from
    // Vector.
    return (PDFObject)mPages.elementAt(pageNumber);
  }

  public int getNumberOfPages()
   throws IOException
  {
    if (mPages == null)
      initPages();

    return mPages.size();
  }

  /*------------------------------------------------------------------------*/
  // private
  /*------------------------------------------------------------------------*/
  private void initPages()
    throws IOException
  {
    mPages = new Vector();
    PDFObject pages = get("/Pages", true);
    if (pages == null)
    {
      Logger.log("Catalog is broken: /Pages not found", 5);
      return;
    }

    readPages(pages);
  }

  private void readPages(PDFObject pages)
    throws IOException
  {
    readPages(pages, new HashSet<Object>());
  }

  private void readPages(PDFObject pages, Set<Object> visited)
    throws IOException
  {
    // Indirect nodes are keyed by "objNo genNo", e.g. "3 0", and direct nodes by the object
    // itself. A node reached a second time is skipped, so a subtree referenced twice contributes
    // its pages once.
    Object id = (pages.getObjectNo() != -1)
      ? (Object)(pages.getObjectNo()+" "+pages.getGenerationNo())
      : (Object)pages;
    if (!visited.add(id))
    {
      Logger.log("Invalid /Pages object("+pages.getObjectNo()+" "+
               pages.getGenerationNo()+" obj): page tree loops back.", 5);
      return;
    }

    PDFArray kids = (PDFArray)pages.get("/Kids", true);
    if (kids == null || !kids.isArray())
    {
      Logger.log("Invalid /Pages object("+pages.getObjectNo()+" "+
               pages.getGenerationNo()+" obj): Kids not found.", 5);
      return;
    }

    for (int i = 0; i < kids.size(); i++)
    {
      PDFObject child = kids.elemetAt(i, true);
      // A null child, or one without /Type, takes the else branch and is appended as a page.
      PDFName type = (child == null) ? null : (PDFName)child.get("/Type", true);
      if (type != null && type.toString().equals("/Pages"))
      {
        readPages(child, visited);
      }
      else
      {
        mPages.addElement(child);
      }
    }
  }
}
