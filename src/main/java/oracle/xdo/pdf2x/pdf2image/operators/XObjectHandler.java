/*
 * Draws what the Do operator names. An image is decoded to a BufferedImage and drawn into the unit
 * square of the current user space. A form is run by the given OperatorHandler under its /Matrix
 * and /BBox clip, bracketed by GfxState save and restore. Stencil masks take the GfxState fill
 * colour at the moment they are drawn, so this handler must share the page's GfxState.
 */
package oracle.xdo.pdf2x.pdf2image.operators;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.imageio.ImageIO;

import oracle.xdo.common.log.Logger;
import oracle.xdo.pdf2x.pdf.parser.ContentStreamParser;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFArray;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFBoolean;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFNumber;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFObject;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFStream;

/**
 * Draws image and form XObjects (the Do operator) into the page.
 */
public class XObjectHandler
{
  private Graphics2D mG2D;
  private GfxState mGfxState;

  public XObjectHandler(Graphics2D g2d, GfxState gfxState)
  {
    mG2D = g2d;
    mGfxState = gfxState;
  }

  /**
   * Reads an array of numbers as doubles; obj must be a PDFArray holding only numbers, or the
   * casts throw.
   */
  private static double[] numbers(PDFObject obj) throws IOException
  {
    PDFArray a = (PDFArray)obj;
    double[] d = new double[a.size()];
    for (int i = 0; i < d.length; i++) d[i] = ((PDFNumber)a.elemetAt(i, true)).getValue();
    return d;
  }

  /**
   * @param oh the handler that runs a form's content; it shares this page's Graphics2D
   */
  public void printXObject(PDFObject obj, OperatorHandler oh) throws IOException
  {
    PDFObject subType = obj.get("/Subtype", true);
    // Without /Subtype nothing is drawn.
    if (subType == null)
    {
      Logger.log("Unknown XObject type", 5);
      return;
    }
    if (subType.toString().equals("/Image"))
    {
      // readImage returns null when the stream has no data, and then nothing is drawn.
      BufferedImage img = readImage((PDFStream)obj);
      if (img == null) return;
      // the image fills the unit square, its first row at the top
      mG2D.drawImage(img, new AffineTransform(1.0 / img.getWidth(), 0, 0,
                                              -1.0 / img.getHeight(), 0, 1), null);
    }
    else if (subType.toString().equals("/Form"))
    {
      // The form's matrix and clip stay in force only until the restore after its content.
      mGfxState.save(mG2D);
      PDFObject m = obj.get("/Matrix", true);
      if (m != null)
      {
        double[] d = numbers(m);
        mG2D.transform(new AffineTransform(d[0], d[1], d[2], d[3], d[4], d[5]));
      }
      PDFObject bbox = obj.get("/BBox", true);
      if (bbox != null)
      {
        double[] b = numbers(bbox);
        // This clip comes after the matrix, so the /BBox is taken in form space.
        mG2D.clip(new Rectangle2D.Double(Math.min(b[0], b[2]), Math.min(b[1], b[3]),
                                         Math.abs(b[2] - b[0]), Math.abs(b[3] - b[1])));
      }
      PDFObject resources = obj.get("/Resources", true);
      // The handler's resources are replaced only when the form has its own.
      if (resources != null) oh.setResources(resources);
      ContentStreamParser csp = new ContentStreamParser((PDFStream)obj);
      Vector inst;
      while ((inst = csp.getNextInstruction()) != null) oh.process(inst);
      mGfxState.restore(mG2D);
    }
    else
      Logger.log("Unknown XObject type: " + subType, 5);
  }

  private BufferedImage readImage(PDFStream s) throws IOException
  {
    byte[] data = s.getDecodedData();
    if (data == null) return null;
    // With a /DCTDecode filter, the stream bytes go to ImageIO as an encoded image. Because the
    // match is on the filter's text, a filter array that contains /DCTDecode counts too.
    PDFObject filter = s.get("/Filter", true);
    if (filter != null && filter.toString().indexOf("/DCTDecode") >= 0)
      return ImageIO.read(new ByteArrayInputStream(data));
    int w = ((PDFNumber)s.get("/Width", true)).getIntValue();
    int h = ((PDFNumber)s.get("/Height", true)).getIntValue();
    PDFBoolean mask = (PDFBoolean)s.get("/ImageMask", true);
    BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
    if (mask != null && mask.getValue())
    {
      // stencil: samples of 0 are painted with the fill colour (1 with /Decode [1 0])
      PDFObject decode = s.get("/Decode", true);
      // /Decode is matched by its text: an array beginning "[ 1" swaps which bit value paints.
      int paint = (decode != null && decode.toString().startsWith("[ 1")) ? 1 : 0;
      int rgb = mGfxState.getNonStrokeColor().getRGB();
      // Mask rows are padded to whole bytes and bits run from the high bit, e.g. byte 0x80 paints
      // x 0 and leaves x 1 when paint is 1.
      int rowBytes = (w + 7) / 8;
      for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++)
        {
          int i = y * rowBytes + x / 8;
          // Bits past the end of the data count as not painted. Unpainted pixels keep the ARGB
          // image's initial transparent black.
          int bit = i < data.length ? (data[i] >> (7 - x % 8)) & 1 : 1 - paint;
          if (bit == paint) img.setRGB(x, y, rgb);
        }
      return img;
    }
    PDFObject bpcObj = s.get("/BitsPerComponent", true);
    // /BitsPerComponent defaults to 8 when absent.
    int bpc = bpcObj == null ? 8 : ((PDFNumber)bpcObj).getIntValue();
    img.setRGB(0, 0, w, h, ColorSpaceHandler.toRGB(data, w, h, bpc, s.get("/ColorSpace", true)),
               0, w);
    return img;
  }
}
