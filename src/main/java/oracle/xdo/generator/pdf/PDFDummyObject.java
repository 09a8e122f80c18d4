package oracle.xdo.generator.pdf;

/** A reserved object number written as an empty form XObject (a placeholder filled later). */
public class PDFDummyObject extends PDFObject
{
  public PDFDummyObject(int objNo, int genNo)
  {
    super(objNo, genNo);
  }

  public long output(java.io.OutputStream out) throws java.io.IOException
  {
    printL(getIDString() + "obj");
    // An empty zero-size form, so the reserved number resolves to a valid object even if nothing
    // is written in its place.
    printL("<</Type/XObject/Subtype/Form/BBox[0 0 0 0]/Length 0>>");
    printL("stream");
    printL("endstream");
    printL("endobj");
    byte[] b = getBytes();
    out.write(b);
    return b.length;
  }
}
