/*
 * Writes a luminosity soft mask. Its group is a form XObject the size of the given width and
 * height, painted by one gray axial shading that runs from opacity[0] to opacity[1] along the
 * coords.
 */
package oracle.xdo.generator.pdf;

/** A luminosity soft mask: a gray axial gradient from one opacity to another over the page. */
public class PDFSoftMask extends PDFObject
{
  private float   mWidth, mHeight;
  private float[] mCoords, mOpacity;

  public PDFSoftMask(int objNo, int genNo, float width, float height, float[] coords, float[] opacity)
  {
    super(objNo, genNo);
    mWidth = width;
    mHeight = height;
    mCoords = coords;
    mOpacity = opacity;
  }

  public long output(java.io.OutputStream out) throws java.io.IOException
  {
    // Extend on both ends carries the end opacities past the coords, so the whole box is covered;
    // opacity needs at least two entries.
    String sh = "<</ShadingType 2/ColorSpace/DeviceGray/Coords" + PDFExpInterpolationFunction.arr(mCoords)
                + "/Function<</FunctionType 2/Domain[0 1]/C0[" + f2s(mOpacity[0]) + "]/C1[" + f2s(mOpacity[1])
                + "]/N 1>>/Extend[true true]>>";
    // /Length is taken from the string length, which equals the byte count here because the ASCII
    // content is written without compression or encryption.
    String content = "/Sh0 sh";
    printL(getIDString() + "obj");
    printL("<</Type/Mask/S/Luminosity/G<</Type/XObject/Subtype/Form/BBox[0 0 " + f2s(mWidth) + " "
           + f2s(mHeight) + "]/Group<</S/Transparency/CS/DeviceGray>>/Resources<</Shading<</Sh0 " + sh
           + ">>>>/Length " + content.length() + ">>");
    printL("stream");
    printL(content);
    printL("endstream>>");
    printL("endobj");
    byte[] b = getBytes();
    out.write(b);
    return b.length;
  }
}
