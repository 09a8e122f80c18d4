/*
 * Base for page annotations: a subclass passes its subtype-specific dictionary entries to
 * outputAnnot, which adds the shared /F, /StructParent and /Contents entries, writes the object to
 * the stream and returns the number of bytes written.
 */
package oracle.xdo.generator.pdf;

/** An annotation on a page. */
public abstract class PDFAnnot extends PDFObject
{
  protected int    mStructParent = -1;
  protected int    mFlag;
  protected String mContents;

  protected PDFAnnot()
  {
  }

  protected PDFAnnot(int objNo, int genNo)
  {
    super(objNo, genNo);
  }

  public void setStructParent(int key) { mStructParent = key; }

  /** The annotation flags (/F). */
  public void setFlag(int flag) { mFlag = flag; }

  public void setContents(String contents) { mContents = contents; }

  /** Writes the annotation with the given subtype-specific entries. */
  protected long outputAnnot(java.io.OutputStream out, String entries) throws java.io.IOException
  {
    printL(getIDString() + "obj");
    print("<<" + entries);
    if(mFlag != 0) print("/F " + mFlag);
    // -1 means unset, so a key of 0 is still written.
    if(mStructParent != -1) print("/StructParent " + mStructParent);
    if(mContents != null) { print("/Contents("); printT(mContents); print(")"); }
    printL(">>");
    printL("endobj");
    byte[] b = getBytes();
    out.write(b);
    return b.length;
  }
}
