/*
 * Type 2 function dictionary that interpolates between colors C0 and C1 with exponent N. arr is
 * also used by the shading class to print its number arrays.
 */
package oracle.xdo.generator.pdf;

/** An exponential interpolation function (type 2) between two colors. */
public class PDFExpInterpolationFunction extends PDFDict
{
  private float[] mDomain, mRange, mC0, mC1;
  private float   mN;

  public PDFExpInterpolationFunction(int objNo, int genNo, float[] domain, float[] range,
                                     float[] c0, float[] c1, float n)
  {
    super(objNo, genNo);
    mDomain = domain;
    mRange = range;
    mC0 = c0;
    mC1 = c1;
    mN = n;
  }

  /**
   * Prints the numbers space-separated in brackets, each formatted by f2s; a two-element array
   * gives [a b] and an empty array gives [].
   */
  static String arr(float[] a)
  {
    StringBuffer sb = new StringBuffer("[");
    for(int i = 0; i < a.length; i++) sb.append((i > 0 ? " " : "") + f2s(a[i]));
    return sb.append("]").toString();
  }

  String getEntries()
  {
    // Range is optional and written only when set.
    return "/FunctionType 2/Domain" + arr(mDomain) + (mRange != null ? "/Range" + arr(mRange) : "")
           + "/C0" + arr(mC0) + "/C1" + arr(mC1) + "/N " + f2s(mN);
  }
}
