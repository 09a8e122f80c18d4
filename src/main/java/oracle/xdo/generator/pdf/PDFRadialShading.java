/*
 * Reuses the axial shading's construction and output and changes only the shading type to 3, so
 * the coords describe two circles instead of a line.
 */
package oracle.xdo.generator.pdf;

/** A radial gradient shading. */
public class PDFRadialShading extends PDFAxialShading
{
  public PDFRadialShading(int objNo, int genNo, PDFObject function, float[] domain, float[] coords,
                          boolean[] extend)
  {
    super(objNo, genNo, function, domain, coords, extend);
  }

  int getShadingType() { return 3; }
}
