/*
 * Renders a PDF XObject into the PostScript output according to its `/Subtype`. Images go to a new
 * `ImageHandler` that uses the `OperatorHandler`'s data-source type. Forms are replayed by passing
 * each instruction of their content stream back through the same `OperatorHandler`. Form output is
 * wrapped in `q`/`Q`, applies `/Matrix` with `cm`, emits `initStates` and clips to `/BBox` before
 * the content runs. Subtypes other than `/Image` and `/Form` write nothing.
 */
package oracle.xdo.pdf2x.pdf2ps.operators;

import java.io.IOException;
import java.util.Vector;

import oracle.xdo.common.io.TmpOutputStream;
import oracle.xdo.common.log.Logger;
import oracle.xdo.pdf2x.pdf.parser.ContentStreamParser;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFArray;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFName;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFObject;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFStream;

public class XObjectHandler
{
  public static final String RCS_ID
    = "$Header: xdo/src/oracle/xdo/pdf2x/pdf2ps/operators/XObjectHandler.java /main/5 2008/08/01 17:10:31 devuser2 Exp $";

  private TmpOutputStream mTmpOut;

  public XObjectHandler(TmpOutputStream out)
  {
    mTmpOut = out;
  }

  public void printXObject(PDFObject obj, OperatorHandler oh)
    throws IOException
  {
    PDFName subType = (PDFName)obj.get("/Subtype", true);
    if (subType == null)
    {
      Logger.log("Unknown XObject type", 5);
      return;
    }

    if (subType.toString().equals("/Image"))
    {
      ImageHandler ih = new ImageHandler(mTmpOut, oh.getImageDataSourceType());
      ih.printImage((PDFStream)obj);
    }
    else if (subType.toString().equals("/Form"))
    {
      PDFObject resources = obj.get("/Resources", true);
      if (resources != null)
      {
        // The form's own resources are installed before parsing, so names used inside the form
        // resolve against them. They remain set on the handler after the form ends.
        oh.setResources(resources);
      }

      mTmpOut.println("% Form XObject --- start ---");
      mTmpOut.println("q");
      PDFArray m = (PDFArray)obj.get("/Matrix", true);
      if (m != null)
      {
        mTmpOut.println(
          "["
            + m.elemetAt(0, true)   + " "
          + m.elemetAt(1, true)   + " "
          + m.elemetAt(2, true)   + " "
          + m.elemetAt(3, true)   + " "
          + m.elemetAt(4, true)   + " "
          + m.elemetAt(5, true)   + "] cm");
      }

      mTmpOut.println("initStates");

      PDFArray bbox = (PDFArray)obj.get("/BBox", true);
      // Turns the `/BBox` corners into a rectangle origin plus width and height, computed by
      // PostScript `sub`, then clips to it. For example, `[10 20 210 120]` emits `10 20 210 10 sub
      // 120 20 sub re W`, which is a 200 by 100 box.
      mTmpOut.println(
        bbox.elemetAt(0, true) + " "
        + bbox.elemetAt(1, true) + " "
        + bbox.elemetAt(2, true) + " " + bbox.elemetAt(0, true) + " sub "
        + bbox.elemetAt(3, true) + " " + bbox.elemetAt(1, true) + " sub re W");

      ContentStreamParser csp = new ContentStreamParser((PDFStream)obj);
      Vector inst = null;
      // The parser returns null when the stream is exhausted. Each instruction goes through the
      // same handler as page content, so nested forms recurse through `printXObject`.
      while ((inst=csp.getNextInstruction())!=null)
      {
        oh.process(inst);
      }
      mTmpOut.println("Q");
      mTmpOut.println("% Form XObject --- end ---");
    }
  }

}
