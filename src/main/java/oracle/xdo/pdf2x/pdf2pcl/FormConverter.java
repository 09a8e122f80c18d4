/*
 * Prints an annotation's appearance stream through the PCL content handler. convert picks the
 * stream and works out the appearance box after its /Matrix. It then fits that box to the
 * annotation rectangle with three concatCTM calls on the shared GfxState. Finally it runs the
 * stream through the OperatorHandler and restores the state.
 */
package oracle.xdo.pdf2x.pdf2pcl;

import java.io.IOException;
import java.util.Vector;

import oracle.xdo.common.io.TmpOutputStream;
import oracle.xdo.common.log.Logger;
import oracle.xdo.pdf2x.pdf.parser.ContentStreamParser;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFArray;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFDictionary;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFNumber;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFObject;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFStream;
import oracle.xdo.pdf2x.pdf2pcl.operators.GfxState;
import oracle.xdo.pdf2x.pdf2pcl.operators.OperatorHandler;

/**
 * Prints the normal appearance (/AP /N, or its /AS state) of a widget or free text annotation,
 * its /BBox fitted onto the annotation's /Rect.
 */
public class FormConverter
{
  private GfxState mGfxState;
  private OperatorHandler mOperatorHandler;

  public FormConverter(TmpOutputStream out, GfxState gfxState, OperatorHandler oh)
  {
    mGfxState = gfxState;
    mOperatorHandler = oh;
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
   * Maps the four corners of box b = [x0 y0 x1 y1] through matrix d and returns their bounds as
   * [minx miny maxx maxy]. Example: b [0 0 10 20] with d [0 1 -1 0 0 0], a quarter turn, gives
   * [-20 0 0 10].
   */
  private static double[] transformBox(double[] b, double[] d)
  {
    double[] t = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
    for (int i = 0; i < 4; i++)
    {
      double x = b[i < 2 ? 0 : 2], y = b[i % 2 == 0 ? 1 : 3];
      double tx = d[0] * x + d[2] * y + d[4], ty = d[1] * x + d[3] * y + d[5];
      t[0] = Math.min(t[0], tx); t[1] = Math.min(t[1], ty);
      t[2] = Math.max(t[2], tx); t[3] = Math.max(t[3], ty);
    }
    return t;
  }

  public void convert(PDFDictionary annot) throws IOException
  {
    PDFObject ap = annot.get("/AP", true);
    PDFObject n = ap == null ? null : ap.get("/N", true);
    // When /N is a dictionary of states, the state named by /AS picks the stream; without /AS
    // nothing is printed.
    if (n != null && !n.isStream())
    {
      PDFObject as = annot.get("/AS", true);
      n = as == null ? null : n.get(as.toString(), true);
    }
    if (n == null || !n.isStream())
    {
      Logger.log("No /AP stream", 5);
      return;
    }
    double[] r = numbers(annot.get("/Rect", true));
    double[] b = numbers(n.get("/BBox", true));
    PDFObject m = n.get("/Matrix", true);
    double[] d = m == null ? null : numbers(m);
    // From here on, b holds the transformed bounds already ordered min first.
    if (d != null) b = transformBox(b, d);
    // A zero width or height gives scale 1 instead of a division by zero, e.g. BBox [0 0 0 50] on
    // Rect [0 0 100 100] scales x by 1 and y by 2.
    double bw = Math.abs(b[2] - b[0]), bh = Math.abs(b[3] - b[1]);
    mGfxState.save();
    // The calls come in the same order as the Graphics2D steps of the image converter: rect corner
    // and scale first, then the shift of the box corner to the origin, then the form matrix.
    mGfxState.concatCTM(bw == 0 ? 1 : Math.abs(r[2] - r[0]) / bw, 0, 0,
                        bh == 0 ? 1 : Math.abs(r[3] - r[1]) / bh,
                        Math.min(r[0], r[2]), Math.min(r[1], r[3]));
    mGfxState.concatCTM(1, 0, 0, 1, -Math.min(b[0], b[2]), -Math.min(b[1], b[3]));
    if (d != null)
    {
      mGfxState.concatCTM(d[0], d[1], d[2], d[3], d[4], d[5]);
    }
    PDFObject resources = n.get("/Resources", true);
    // The handler's resources are replaced only when the appearance has its own.
    if (resources != null) mOperatorHandler.setResources(resources);
    ContentStreamParser csp = new ContentStreamParser((PDFStream)n);
    Vector inst;
    while ((inst = csp.getNextInstruction()) != null) mOperatorHandler.process(inst);
    mGfxState.restore();
  }
}
