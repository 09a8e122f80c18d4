package oracle.xdo.generator.pdf;

/** A form XObject: a content stream drawn with "name Do". */
public class PDFFormXObject extends PDFStream
{
  private String       mName;
  private float        mWidth, mHeight;
  private String       mMatrix;
  private PDFResources mResources;

  /**
   * @param matrix extra transformation ("a b c d e f"), empty for none
   * @param resources the resources of the form, may be set later
   */
  public PDFFormXObject(int objNo, int genNo, String name, float width, float height,
                        String matrix, PDFResources resources)
  {
    super(objNo, genNo, 0);
    mName = name;
    mWidth = width;
    mHeight = height;
    mMatrix = matrix;
    mResources = resources;
  }

  public void setResources(PDFResources resources) { mResources = resources; }

  public String getName() { return mName; }

  public long output(java.io.OutputStream out) throws java.io.IOException
  {
    // The BBox always starts at the form origin. A null or empty matrix omits /Matrix.
    setAdditionalEntries("/Type/XObject/Subtype/Form/BBox[0 0 " + f2s(mWidth) + " " + f2s(mHeight) + "]"
                         + (mMatrix != null && mMatrix.length() > 0 ? "/Matrix[" + mMatrix + "]" : "")
                         + (mResources != null ? "/Resources " + mResources.getIDString() + "R" : ""));
    return super.output(out);
  }
}
