/*
 * Renders an annotation's appearance stream onto a page's Graphics2D. convert picks the appearance
 * stream and builds a transform that maps the appearance's box onto the annotation rectangle. It
 * then clips to the box and runs the stream's instructions through the OperatorHandler it was
 * given. GfxState save and restore bracket the drawing, so the page's transform, clip and stroke
 * come back afterwards. The Graphics2D, GfxState and handler passed in must be the ones the page
 * itself uses.
 */
package oracle.xdo.pdf2x.pdf2image;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.Vector;

import oracle.xdo.common.log.Logger;
import oracle.xdo.pdf2x.pdf.parser.ContentStreamParser;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFArray;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFDictionary;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFNumber;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFObject;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFStream;
import oracle.xdo.pdf2x.pdf2image.operators.GfxState;
import oracle.xdo.pdf2x.pdf2image.operators.OperatorHandler;

/**
 * Draws the normal appearance (/AP /N, or its /AS state) of a widget or free text annotation,
 * with the appearance's /BBox, after its /Matrix, fitted onto the annotation's /Rect.
 */
public class FormConverter
{
  private Graphics2D mG2D;
  private GfxState mGfxState;
  private OperatorHandler mOperatorHandler;

  public FormConverter(Graphics2D g2d, GfxState gfxState, OperatorHandler oh)
  {
    mG2D = g2d;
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

  public void convert(PDFDictionary annot) throws IOException
  {
    PDFObject ap = annot.get("/AP", true);
    PDFObject n = ap == null ? null : ap.get("/N", true);
    // When /N is a dictionary of states rather than a stream, the state named by /AS picks the
    // stream, e.g. /AS /Off picks the /Off entry; without /AS nothing is drawn.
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
    PDFObject mObj = n.get("/Matrix", true);
    AffineTransform m = new AffineTransform();
    if (mObj != null)
    {
      double[] d = numbers(mObj);
      m = new AffineTransform(d[0], d[1], d[2], d[3], d[4], d[5]);
    }
    // The bounds of the /BBox after /Matrix, which is the area the appearance covers before it is
    // fitted to /Rect.
    Rectangle2D box = m.createTransformedShape(
      new Rectangle2D.Double(Math.min(b[0], b[2]), Math.min(b[1], b[3]),
                             Math.abs(b[2] - b[0]), Math.abs(b[3] - b[1]))).getBounds2D();
    mGfxState.save(mG2D);
    // Points pass through these steps last to first: the matrix, a shift of the box origin to 0, a
    // scale to the rect size, a move to the rect corner. Example: BBox [0 0 100 50], no matrix and
    // Rect [10 20 210 120] scale by 2, so box corner (100,50) lands at (210,120).
    mG2D.translate(Math.min(r[0], r[2]), Math.min(r[1], r[3]));
    mG2D.scale(Math.abs(r[2] - r[0]) / box.getWidth(), Math.abs(r[3] - r[1]) / box.getHeight());
    mG2D.translate(-box.getX(), -box.getY());
    mG2D.transform(m);
    // The clip comes after the matrix, so the untransformed /BBox is given in form space.
    mG2D.clip(new Rectangle2D.Double(Math.min(b[0], b[2]), Math.min(b[1], b[3]),
                                     Math.abs(b[2] - b[0]), Math.abs(b[3] - b[1])));
    PDFObject resources = n.get("/Resources", true);
    // The handler's resources are replaced only when the appearance has its own.
    if (resources != null) mOperatorHandler.setResources(resources);
    ContentStreamParser csp = new ContentStreamParser((PDFStream)n);
    Vector inst;
    while ((inst = csp.getNextInstruction()) != null) mOperatorHandler.process(inst);
    mGfxState.restore(mG2D);
  }
}
