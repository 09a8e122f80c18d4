/*
 * Writes the structure tree root: its top-level elements in the order added and, when a parent
 * tree is attached, a reference to that tree along with the next free key.
 */
package oracle.xdo.generator.pdf;

import java.util.Vector;

/** The root of the structure tree of a tagged document. */
public class PDFStructTreeRoot extends PDFDict
{
  private Vector        mKids = new Vector();
  private PDFNumberTree mParentTree;
  private int           mNextKey;

  public PDFStructTreeRoot(int objNo, int genNo)
  {
    super(objNo, genNo);
  }

  public void addElement(PDFStructElem elem) { mKids.addElement(elem); }

  public void setParentTree(PDFNumberTree tree) { mParentTree = tree; }

  /**
   * Stays 0 unless set, and is written only when a parent tree is attached.
   */
  public void setParentTreeNextKey(int key) { mNextKey = key; }

  String getEntries()
  {
    StringBuffer sb = new StringBuffer("/Type/StructTreeRoot/K[");
    for(int i = 0; i < mKids.size(); i++) sb.append(ref((PDFObject)mKids.elementAt(i)));
    sb.append("]");
    // Without a parent tree, both /ParentTree and /ParentTreeNextKey are omitted.
    if(mParentTree != null) sb.append("/ParentTree " + ref(mParentTree) + "/ParentTreeNextKey " + mNextKey);
    return sb.toString();
  }
}
