/*
 * Builds a link annotation whose /Dest refers to a destination object, and passes the dictionary
 * body to the inherited outputAnnot to write.
 */
package oracle.xdo.generator.pdf;

/** A link annotation that jumps to a destination in the document. */
public class PDFLinkSrc extends PDFAnnot
{
  private float[]     mRect;
  private PDFLinkDest mDest;

  public PDFLinkSrc(int objNo, int genNo, float x, float y, float width, float height, PDFLinkDest dest)
  {
    super(objNo, genNo);
    // Turns origin plus size into the corner pair that /Rect needs: x=10, y=20, width=100,
    // height=15 gives [10 20 110 35].
    mRect = new float[] { x, y, x + width, y + height };
    mDest = dest;
  }

  public long output(java.io.OutputStream out) throws java.io.IOException
  {
    return outputAnnot(out, "/Type/Annot/Subtype/Link/Border[0 0 0]/Rect[" + f2s(mRect[0]) + " "
                       + f2s(mRect[1]) + " " + f2s(mRect[2]) + " " + f2s(mRect[3]) + "]/Dest "
                       + mDest.getIDString() + "R");
  }
}
