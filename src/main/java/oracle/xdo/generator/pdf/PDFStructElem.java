/*
 * Holds one node of the tagged-document structure tree and writes it as a StructElem dictionary.
 * The parent may be another element or the tree root; it is stored as Object and cast to PDFObject
 * only when written. Kids keep the order in which they were added. PDFObject kids are written as
 * references and all other kids, such as marked-content ids, through their toString.
 */
package oracle.xdo.generator.pdf;

import java.util.Vector;

import oracle.xdo.common.pdf.PDFStdStructureType;

/** A structure element of a tagged document; its kids are elements, marked-content ids,
 *  marked-content references or object references. */
public class PDFStructElem extends PDFObject
{
  private PDFStdStructureType mType;
  private Object  mParent;
  private PDFPage mPage;
  private Vector  mKids = new Vector();
  private String  mTitle, mAlt, mActualText, mAttributes;

  public PDFStructElem(int objNo, int genNo, PDFStdStructureType type)
  {
    super(objNo, genNo);
    mType = type;
  }

  public PDFStdStructureType getType() { return mType; }

  public void setPage(PDFPage page) { mPage = page; }

  public void setParent(PDFStructElem parent) { mParent = parent; }

  public void setParent(PDFStructTreeRoot parent) { mParent = parent; }

  public Object getParent() { return mParent; }

  public void addElement(Object elem) { mKids.addElement(elem); }

  public void addElement(int mcid) { mKids.addElement(new Integer(mcid)); }

  public int getNumberOfElements() { return mKids.size(); }

  public void setTitle(String title) { mTitle = title; }

  public void setAlt(String alt) { mAlt = alt; }

  public void setActualText(String text) { mActualText = text; }

  public void setAttributes(String attrs) { mAttributes = attrs; }

  public long output(java.io.OutputStream out) throws java.io.IOException
  {
    printL(getIDString() + "obj");
    print("<</Type/StructElem/S/" + mType.getName());
    // /P is left out while no parent has been set.
    if(mParent != null) print("/P " + ((PDFObject)mParent).getIDString() + "R");
    if(mPage != null) print("/Pg " + mPage.getIDString() + "R");
    // The title, alternate and actual text go through printT, so they are escaped and encrypted
    // like the other strings of this object.
    if(mTitle != null) { print("/T("); printT(mTitle); print(")"); }
    if(mAlt != null) { print("/Alt("); printT(mAlt); print(")"); }
    if(mActualText != null) { print("/ActualText("); printT(mActualText); print(")"); }
    // The attribute text is appended directly after /A, so it must already be a valid PDF object
    // or reference.
    if(mAttributes != null) print("/A" + mAttributes);
    // /K is written even when the element has no kids.
    print("/K[");
    for(int i = 0; i < mKids.size(); i++)
    {
      Object k = mKids.elementAt(i);
      // A kid that is not a PDFObject is written through its toString, so it must already be valid
      // PDF syntax, as an Integer mcid is.
      if(k instanceof PDFObject) print(((PDFObject)k).getIDString() + "R ");
      else print(k + " ");
    }
    printL("]>>");
    printL("endobj");
    byte[] b = getBytes();
    out.write(b);
    return b.length;
  }
}
