/*
 * Draws a PDF XObject into the PCL stream. printXObject branches on /Subtype. A form gets a saved
 * graphics state with its /Matrix concatenated onto the CTM; its resources and each parsed
 * instruction go to the OperatorHandler, and then the state is restored. An image is decoded into
 * packed RGB ints and written as a PCL raster block over the page area that the CTM gives the unit
 * square. Any other subtype is ignored.
 */
package oracle.xdo.pdf2x.pdf2pcl.operators;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.imageio.ImageIO;

import oracle.xdo.common.io.TmpOutputStream;
import oracle.xdo.common.log.Logger;
import oracle.xdo.pdf2x.pdf.parser.ContentStreamParser;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFArray;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFBoolean;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFName;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFNumber;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFObject;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFStream;
import oracle.xdo.pdf2x.pdf2image.operators.ColorSpaceHandler;
import oracle.xdo.pdf2x.pdf2pcl.PDF2PCLUtils;

/**
 * Prints image XObjects as PCL raster graphics (24-bit RGB with colour, else 1 bit with black
 * for dark pixels) scaled onto the image's place on the page, and runs form XObjects through the
 * operator handler.
 */
public class XObjectHandler
{
  private TmpOutputStream mOut;
  private GfxState mGfxState;

  public XObjectHandler(TmpOutputStream out, GfxState gfxState)
  {
    mOut = out;
    mGfxState = gfxState;
  }

  public void printXObject(PDFObject obj, OperatorHandler oh) throws IOException
  {
    PDFObject subType = obj.get("/Subtype", true);
    if (subType == null)
    {
      // An XObject without /Subtype is only logged; nothing is drawn.
      Logger.log("Unknown XObject type", 5);
      return;
    }
    if (subType.toString().equals("/Form"))
    {
      // Saving before the /Matrix concatenation lets the restore below undo it, so the form's
      // matrix does not outlive the form.
      mGfxState.save();
      PDFObject m = obj.get("/Matrix", true);
      if (m != null)
      {
        double[] d = new double[6];
        // The six entries are taken in the order a b c d e f of the PDF matrix.
        for (int i = 0; i < 6; i++) d[i] = ((PDFNumber)((PDFArray)m).elemetAt(i, true)).getValue();
        mGfxState.concatCTM(d[0], d[1], d[2], d[3], d[4], d[5]);
      }
      PDFObject resources = obj.get("/Resources", true);
      // A form without /Resources keeps the resources already in force.
      if (resources != null) oh.setResources(resources);
      ContentStreamParser csp = new ContentStreamParser((PDFStream)obj);
      Vector inst;
      while ((inst = csp.getNextInstruction()) != null) oh.process(inst);
      mGfxState.restore();
    }
    else if (subType.toString().equals("/Image"))
      printImage((PDFStream)obj, oh.getColorSupport());
  }

  /**
   * Pixels arrive as 0xRRGGBB ints, row by row, w per row.
   */
  private void printImage(PDFStream s, boolean color) throws IOException
  {
    int[] rgb;
    int w, h;
    byte[] data = s.getDecodedData();
    if (data == null) return;
    PDFObject filter = s.get("/Filter", true);
    PDFBoolean mask = (PDFBoolean)s.get("/ImageMask", true);
    if (filter != null && filter.toString().indexOf("/DCTDecode") >= 0)
    {
      // For /DCTDecode the data is read as a JPEG by ImageIO, which also supplies width and
      // height; a null result drops the image.
      BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
      if (img == null) return;
      w = img.getWidth();
      h = img.getHeight();
      rgb = img.getRGB(0, 0, w, h, null, 0, w);
    }
    else
    {
      w = ((PDFNumber)s.get("/Width", true)).getIntValue();
      h = ((PDFNumber)s.get("/Height", true)).getIntValue();
      // An image mask is read as 1-bit gray, so its samples come out black or white before the
      // paint test below.
      if (mask != null && mask.getValue())
        rgb = ColorSpaceHandler.toRGB(data, w, h, 1, new PDFName("/DeviceGray"));
      else
      {
        PDFObject bpc = s.get("/BitsPerComponent", true);
        // Without /BitsPerComponent, 8 bits per component is assumed.
        rgb = ColorSpaceHandler.toRGB(data, w, h, bpc == null ? 8 : ((PDFNumber)bpc).getIntValue(),
                                      s.get("/ColorSpace", true));
      }
    }
    // the unit square on the page (no rotation); PCL wants its upper left corner and its size
    double[] p00 = mGfxState.toDevice(0, 0), p10 = mGfxState.toDevice(1, 0),
             p01 = mGfxState.toDevice(0, 1);
    // PCL measures from the top, so y is page height minus the top edge. With CTM [200 0 0 100 50
    // 600] and height 792, p00=(50,600), p10=(250,600), p01=(50,700), giving at=(500,920) and
    // size=(2000,1000) decipoints.
    int[] at = PDF2PCLUtils.toDecipoints(Math.min(p00[0], p10[0]),
                                         mGfxState.getPageHeight() - Math.max(p00[1], p01[1]));
    int[] size = PDF2PCLUtils.toDecipoints(Math.abs(p10[0] - p00[0]), Math.abs(p01[1] - p00[1]));
    esc("&a" + at[1] + "v" + at[0] + "H");
    // Source size in pixels; the next command gives the destination size in decipoints, so the
    // printer scales the raster onto it.
    esc("*r" + w + "s" + h + "T");
    esc("*t" + size[0] + "h" + size[1] + "V");
    esc("*r3A");
    // Colour rows take 3 bytes per pixel; mono rows take 1 bit, rounded up, e.g. w=10 gives 2
    // bytes.
    int rowBytes = color ? w * 3 : (w + 7) / 8;
    byte[] row = new byte[rowBytes];
    for (int y = 0; y < h; y++)
    {
      // Clearing each row keeps bits from the previous row from carrying over; a clear mono bit
      // prints white.
      java.util.Arrays.fill(row, (byte)0);
      for (int x = 0; x < w; x++)
      {
        int p = rgb[y * w + x];
        int r = p >> 16 & 0xff, g = p >> 8 & 0xff, b = p & 0xff;
        // A mask pixel decoded dark counts as painted.
        boolean paintedMask = mask != null && mask.getValue() && r < 128;
        // Mono pixels are set when luma is below 128: weights 299, 587 and 114 sum to 1000, so the
        // threshold is 128000. Pure red gives 76245 and prints black.
        if (color)
        {
          // In colour, a mask pixel becomes the fill colour when painted and white otherwise.
          if (mask != null && mask.getValue())
          {
            java.awt.Color c = paintedMask ? mGfxState.getNonStrokeColor() : java.awt.Color.WHITE;
            r = c.getRed(); g = c.getGreen(); b = c.getBlue();
          }
          row[x * 3] = (byte)r;
          row[x * 3 + 1] = (byte)g;
          row[x * 3 + 2] = (byte)b;
        }
        else if (mask != null && mask.getValue() ? paintedMask : (r * 299 + g * 587 + b * 114) < 128000)
          row[x / 8] |= 0x80 >> (x % 8);
      }
      // Each row is a transfer command with its byte count, followed by exactly that many bytes.
      esc("*b" + rowBytes + "W");
      mOut.write(row);
    }
    // Ends the raster block opened above.
    esc("*rC");
  }

  /**
   * Every PCL command starts with the ESC byte 27.
   */
  private void esc(String cmd) throws IOException
  {
    mOut.write(27);
    mOut.print(cmd);
  }
}
