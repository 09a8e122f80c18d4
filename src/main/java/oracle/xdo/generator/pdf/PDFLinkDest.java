/*
 * Destination object that writes an explicit /XYZ target once setDest has given its page and
 * point. The catalog lists it under its name when the named flag is set.
 */
package oracle.xdo.generator.pdf;

/** A link destination: an array [page /XYZ x y null], optionally listed as a named destination. */
public class PDFLinkDest extends PDFObject
{
  private String  mName;
  private boolean mNamed;
  private PDFPage mPage;
  private float   mX, mY;

  public PDFLinkDest(int objNo, int genNo, String name, boolean named)
  {
    super(objNo, genNo);
    mName = name;
    mNamed = named;
  }

  public void setUsePDFNameDest(boolean named) { mNamed = named; }

  boolean isNamed() { return mNamed; }

  String getName() { return mName; }

  public void setDest(PDFPage page, float x, float y)
  {
    mPage = page;
    mX = x;
    mY = y;
  }

  public long output(java.io.OutputStream out) throws java.io.IOException
  {
    printL(getIDString() + "obj");
    // Before setDest is called, the object is written as null, so references to it still point to
    // a written object.
    if(mPage == null) printL("null");
    else printL("[" + mPage.getIDString() + "R/XYZ " + f2s(mX) + " " + f2s(mY) + " null]");
    printL("endobj");
    byte[] b = getBytes();
    out.write(b);
    return b.length;
  }
}
