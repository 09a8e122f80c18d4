/*
 * Keeps a tiling pattern's cell as stream content. On output it sets the bounding box and both
 * steps to the cell size, so cells tile edge to edge, and then lets PDFStream compress, encrypt
 * and write the object.
 */
package oracle.xdo.generator.pdf;

/** A tiling pattern; its cell is drawn into a separate content stream. */
public class PDFPattern extends PDFStream
{
  private String       mName;
  private float        mWidth, mHeight;
  private PDFResources mResources;
  private String       mMatrix;

  public PDFPattern(int objNo, int genNo, String name, float width, float height,
                    PDFResources resources, String matrix)
  {
    super(objNo, genNo, 0);
    mName = name;
    mWidth = width;
    mHeight = height;
    mResources = resources;
    mMatrix = matrix;
  }

  public String getName() { return mName; }

  public float getWidth() { return mWidth; }

  public float getHeight() { return mHeight; }

  public void setData(byte[] data)
  {
    // The buffer is emptied first, so setData replaces any earlier cell content instead of adding
    // to it.
    mData.reset();
    append(data, 0, data.length);
  }

  public long output(java.io.OutputStream out) throws java.io.IOException
  {
    // The matrix text is placed between brackets exactly as given, and null or empty omits
    // /Matrix. mResources must not be null, because its ID is read here.
    setAdditionalEntries("/Type/Pattern/PatternType 1/PaintType 1/TilingType 1/BBox[0 0 "
                         + f2s(mWidth) + " " + f2s(mHeight) + "]/XStep " + f2s(mWidth) + "/YStep "
                         + f2s(mHeight) + "/Resources " + mResources.getIDString() + "R"
                         + (mMatrix != null && mMatrix.length() > 0 ? "/Matrix[" + mMatrix + "]" : ""));
    return super.output(out);
  }
}
