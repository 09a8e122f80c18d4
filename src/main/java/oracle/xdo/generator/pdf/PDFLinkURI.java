/*
 * Writes a link annotation that opens a URI. It prints its own dictionary instead of delegating,
 * because the URI is a text string that printT escapes and, when the document is encrypted,
 * encrypts with this object's numbers.
 */
package oracle.xdo.generator.pdf;

/** A link annotation that opens a URI. */
public class PDFLinkURI extends PDFAnnot
{
  private float[] mRect;
  private String  mURI;

  public PDFLinkURI(int objNo, int genNo, float x, float y, float width, float height, String uri)
  {
    super(objNo, genNo);
    mRect = new float[] { x, y, x + width, y + height };
    mURI = uri;
  }

  public long output(java.io.OutputStream out) throws java.io.IOException
  {
    printL(getIDString() + "obj");
    print("<</Type/Annot/Subtype/Link/Border[0 0 0]/Rect[" + f2s(mRect[0]) + " " + f2s(mRect[1])
          + " " + f2s(mRect[2]) + " " + f2s(mRect[3]) + "]/A<</S/URI/URI(");
    printT(mURI);
    print(")>>");
    // /F and /StructParent are written only when set; -1 marks no structure parent.
    if(mFlag != 0) print("/F " + mFlag);
    if(mStructParent != -1) print("/StructParent " + mStructParent);
    printL(">>");
    printL("endobj");
    // getBytes empties the buffer, so a second call starts with an empty body.
    byte[] b = getBytes();
    out.write(b);
    return b.length;
  }
}
