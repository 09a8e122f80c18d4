/*
 * Turns a PDF function into PostScript operators that map the value on the operand stack to the
 * function's outputs. printFunction reads /FunctionType and /Domain, then writes clamping and
 * interpolation code for type 2, nested ifelse branches for type 3 that call printFunction again
 * for each subfunction, or the calculator stream itself for type 4.
 */
package oracle.xdo.pdf2x.pdf2ps.operators;

import java.io.IOException;

import oracle.xdo.common.io.TmpOutputStream;
import oracle.xdo.common.log.Logger;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFArray;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFNumber;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFObject;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFStream;

/**
 * Writes a PDF function as the body of a PostScript procedure: it takes the input value from the
 * operand stack and leaves the outputs there. Exponential (2), stitching (3) and calculator (4)
 * functions are written; other types are logged and leave the input unchanged.
 */
public class FunctionHandler
{
  private TmpOutputStream mOut;

  public FunctionHandler(TmpOutputStream out)
  {
    mOut = out;
  }

  /**
   * Each element is read as a PDFNumber; a missing or non-array object yields def, so /Domain
   * falls back to [0 1] and /C0, /C1 to [0] and [1].
   */
  private static double[] numbers(PDFObject obj, double[] def) throws IOException
  {
    if (obj == null || !obj.isArray()) return def;
    PDFArray a = (PDFArray)obj;
    double[] d = new double[a.size()];
    for (int i = 0; i < d.length; i++)
      d[i] = ((PDFNumber)a.elemetAt(i, true)).getValue();
    return d;
  }

  public void printFunction(PDFObject func) throws IOException
  {
    int type = ((PDFNumber)func.get("/FunctionType", true)).getIntValue();
    double[] domain = numbers(func.get("/Domain", true), new double[] {0, 1});
    switch (type)
    {
      case 2:
      {
        double[] c0 = numbers(func.get("/C0", true), new double[] {0});
        double[] c1 = numbers(func.get("/C1", true), new double[] {1});
        double n = ((PDFNumber)func.get("/N", true)).getValue();
        mOut.println(domain[0] + " max " + domain[1] + " min " + n + " exp");
        // Each pass leaves one output under the input: with C0 [0], C1 [1], x^n becomes x x, then
        // mul and add give x y, and exch gives y x; the final pop drops the input.
        for (int i = 0; i < c0.length; i++)
          mOut.println("dup " + (c1[i] - c0[i]) + " mul " + c0[i] + " add exch");
        mOut.println("pop");
        break;
      }
      case 3:
      {
        PDFArray funcs = (PDFArray)func.get("/Functions", true);
        double[] bounds = numbers(func.get("/Bounds", true), new double[0]);
        double[] encode = numbers(func.get("/Encode", true), null);
        mOut.println(domain[0] + " max " + domain[1] + " min");
        for (int i = 0; i < funcs.size(); i++)
        {
          // Subfunction i covers lo to hi and maps its input linearly onto its Encode pair: with
          // Domain [0 1], Bounds [0.5] and Encode [0 1 0 1], the first gets k = 2, so 0.25 becomes
          // 0.5.
          double lo = i == 0 ? domain[0] : bounds[i - 1];
          double hi = i == bounds.length ? domain[1] : bounds[i];
          // Every subfunction but the last opens an ifelse whose else branch holds the rest; the
          // loop after this one closes them all.
          if (i < bounds.length) mOut.println("dup " + hi + " lt {");
          double e0 = encode[2 * i], e1 = encode[2 * i + 1];
          double k = hi == lo ? 0 : (e1 - e0) / (hi - lo);
          mOut.println(lo + " sub " + k + " mul " + e0 + " add");
          printFunction(funcs.elemetAt(i, true));
          if (i < bounds.length) mOut.println("} {");
        }
        for (int i = 0; i < bounds.length; i++) mOut.print("} ifelse ");
        mOut.println("");
        break;
      }
      case 4:
      {
        byte[] code = ((PDFStream)func).getDecodedData();
        mOut.write(code);
        mOut.println(" exec");
        break;
      }
      default:
        Logger.log("Function type not supported: " + type, 5);
    }
  }
}
