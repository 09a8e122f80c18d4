/*
 * Axial shading dictionary that blends colors along the line given by Coords. The color at each
 * point is taken from the referenced function over Domain.
 */
package oracle.xdo.generator.pdf;

/** An axial (linear gradient) shading. */
public class PDFAxialShading extends PDFDict
{
  protected PDFObject mFunction;
  protected float[]   mDomain, mCoords;
  protected boolean[] mExtend;
  protected String    mColorSpace = "/DeviceRGB";

  public PDFAxialShading(int objNo, int genNo, PDFObject function, float[] domain, float[] coords,
                         boolean[] extend)
  {
    super(objNo, genNo);
    mFunction = function;
    mDomain = domain;
    mCoords = coords;
    mExtend = extend;
  }

  public void setColorSpace(String cs) { mColorSpace = cs; }

  /**
   * Type 2 is the axial shading type in the written dictionary.
   */
  int getShadingType() { return 2; }

  String getEntries()
  {
    // Extend needs at least two flags, and each prints as true or false, which is also PDF boolean
    // syntax.
    return "/ShadingType " + getShadingType() + "/ColorSpace" + mColorSpace + "/Coords"
           + PDFExpInterpolationFunction.arr(mCoords) + "/Domain" + PDFExpInterpolationFunction.arr(mDomain)
           + "/Function " + ref(mFunction) + "/Extend[" + mExtend[0] + " " + mExtend[1] + "]";
  }
}
