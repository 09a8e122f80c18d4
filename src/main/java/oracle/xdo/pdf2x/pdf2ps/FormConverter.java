/*
 * Draws one annotation's normal appearance into the PostScript output that the page conversion is
 * also writing. convert reads the annotation's /Rect and picks the /N appearance stream, either
 * directly or through the /AS state name. It then writes a q…Q block containing a cm that fits the
 * stream's mapped /BBox onto the /Rect, the stream's own /Matrix, and a clip to the BBox. The
 * appearance's operators are then fed one by one to the OperatorHandler that the caller shares
 * with page content. The stream's /Resources are handed to that handler before any operator runs.
 */
package oracle.xdo.pdf2x.pdf2ps;

import java.io.IOException;
import java.util.Vector;

import oracle.xdo.common.io.TmpOutputStream;
import oracle.xdo.common.log.Logger;
import oracle.xdo.pdf2x.pdf.parser.ContentStreamParser;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFArray;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFDictionary;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFName;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFNumber;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFObject;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFStream;
import oracle.xdo.pdf2x.pdf2ps.operators.OperatorHandler;

/**
 * Convert Annotation, Form into Postscript object.
 *
 */
public class FormConverter
{
  public static final String RCS_ID = "$Header: xdo/src/oracle/xdo/pdf2x/pdf2ps/FormConverter.java /main/5 2008/08/01 17:10:31 devuser Exp $";

  private TmpOutputStream mTmpOut = null;
  private OperatorHandler mOperatorHandler;

  public FormConverter(TmpOutputStream out, OperatorHandler handler)
  {
    mTmpOut = out;
    mOperatorHandler = handler;
  }

  
  public void convert(PDFDictionary annot) throws IOException
  {
    Logger.log("PDFForm:"+annot.getObjectNo()+" "+annot.getGenerationNo()+" obj", 1);
    PDFArray rect = (PDFArray)(annot.get("/Rect", true));

    double x1 = ((PDFNumber)(rect.elemetAt(0, true))).getValue();
    double y1 = ((PDFNumber)(rect.elemetAt(1, true))).getValue();
    double x2 = ((PDFNumber)(rect.elemetAt(2, true))).getValue();
    double y2 = ((PDFNumber)(rect.elemetAt(3, true))).getValue();

    // The lower-left corner is taken with min, so a /Rect written with its corners in either order
    // gives the same origin.
    double x = Math.min(x1, x2);
    double y = Math.min(y1, y2);

    PDFDictionary AP = (PDFDictionary)(annot.get("/AP", true));

    // An annotation without an appearance dictionary writes nothing at all, not even the q/Q pair.
    if(AP == null) return;

    PDFObject N = AP.get("/N", true);

    if(N == null) {
      Logger.log("Wrong AP dict. /N is not found.", 5);
      return;
    }
    PDFStream s;
    // /N is either the appearance stream itself or a dictionary of streams keyed by appearance
    // state, which /AS then selects.
    if(N.isStream())s = (PDFStream)N;
    else {
      PDFName AS = (PDFName)(annot.get("/AS", true));
      
      if(AS == null) {
        Logger.log("Wrong AP dict. /AS is not found.", 5);
        return;
      }
      
      s = (PDFStream)((PDFDictionary)N).get(AS.toString(), true);
      
      if(s == null){
        Logger.log("No /AP stream", 5);
        return;
      }
    }

    // q is written only after a stream has been found, so every return above leaves the output
    // untouched; it is matched by the Q at the end.
    mTmpOut.println("q");

    PDFArray bbox = (PDFArray)(s.get("/BBox", true));
    
    double dx1 = ((PDFNumber)(bbox.elemetAt(0, true))).getValue();
    double dy1 = ((PDFNumber)(bbox.elemetAt(1, true))).getValue();
    double dx2 = ((PDFNumber)(bbox.elemetAt(2, true))).getValue();
    double dy2 = ((PDFNumber)(bbox.elemetAt(3, true))).getValue();

    double tx1 = dx1;
    double tx2 = dx2;
    double ty1 = dy1;
    double ty2 = dy2;

    PDFArray matrix = (PDFArray)(s.get("/Matrix", true));
    if(matrix != null) {
      double a = ((PDFNumber)(matrix.elemetAt(0, true))).getValue();
      double b = ((PDFNumber)(matrix.elemetAt(1, true))).getValue();
      double c = ((PDFNumber)(matrix.elemetAt(2, true))).getValue();
      double d = ((PDFNumber)(matrix.elemetAt(3, true))).getValue();
      double e = ((PDFNumber)(matrix.elemetAt(4, true))).getValue();
      double f = ((PDFNumber)(matrix.elemetAt(5, true))).getValue();
      
      // Only the two BBox corners are mapped through [a b c d e f] as x' = a·x + c·y + e and y' =
      // b·x + d·y + f.
      tx1 = dx1 * a + dy1 * c + e;
      ty1 = dx1 * b + dy1 * d + f;

      tx2 = dx2 * a + dy2 * c + e;
      ty2 = dx2 * b + dy2 * d + f;
    }

    double tx = Math.min(tx1, tx2);
    double ty = Math.min(ty1, ty2);

    // Scales the mapped BBox to the /Rect size and moves its lower-left corner onto the /Rect
    // origin. For example, Rect [100 200 300 250] with BBox [0 0 100 25] and no matrix gives sx =
    // 200/100 = 2, sy = 50/25 = 2 and offsets 100 − 0·2, 200 − 0·2, which prints "[2.0 0 0 2.0
    // 100.0 200.0] cm".
    mTmpOut.println("["+Math.abs(x1-x2)/Math.abs(tx1-tx2)+" 0 0 "+
      Math.abs(y1-y2)/Math.abs(ty1-ty2)+" "+
      (x-tx*Math.abs(x1-x2)/Math.abs(tx1-tx2))+" "+(y-ty*Math.abs(y1-y2)/Math.abs(ty1-ty2))+"] cm");

    // The form matrix comes after the fit transform, so content coordinates pass through /Matrix
    // first and are then scaled into the /Rect.
    if(matrix != null) mTmpOut.println(matrix + " cm");
    // The clip follows both cm operators, so it is given in the stream's own unmapped BBox
    // coordinates.
    mTmpOut.println(dx1+" "+dy1+" "+Math.abs(dx1-dx2)+" "+Math.abs(dy1-dy2)+" re W");
    mTmpOut.println("initStates");

    PDFObject resources = s.get("/Resources", true);

    if (resources != null) mOperatorHandler.setResources(resources);

    ContentStreamParser csp = new ContentStreamParser(s);
    Vector inst;
    while((inst = csp.getNextInstruction())!=null) {
      mOperatorHandler.process(inst);
    }
    mTmpOut.println("Q");
  }
}
