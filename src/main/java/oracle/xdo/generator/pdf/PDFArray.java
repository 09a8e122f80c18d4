/*
 * Array object whose items are set by position, so slots can be left empty and filled later.
 * output writes each slot in index order and writes null for any slot never set.
 */
package oracle.xdo.generator.pdf;

import java.util.Vector;

/** An array object, filled by index (a page's marked-content parents for the parent tree). */
public class PDFArray extends PDFObject
{
  private Vector mItems = new Vector();

  public PDFArray(int objNo, int genNo)
  {
    super(objNo, genNo);
  }

  public void addElement(int index, String item)
  {
    // Grows the vector so the index is valid, and new slots stay null; for example, adding at
    // index 3 to an empty array gives size 4.
    if(mItems.size() <= index) mItems.setSize(index + 1);
    mItems.setElementAt(item, index);
  }

  public int size() { return mItems.size(); }

  public long output(java.io.OutputStream out) throws java.io.IOException
  {
    printL(getIDString() + "obj");
    print("[");
    for(int i = 0; i < mItems.size(); i++)
      print(mItems.elementAt(i) == null ? "null " : mItems.elementAt(i) + " ");
    printL("]");
    printL("endobj");
    byte[] b = getBytes();
    out.write(b);
    return b.length;
  }
}
