package oracle.xdo.pdf2x.pdf2pcl;

/**
 * Unit helpers for PCL output.
 */
public class PDF2PCLUtils
{
  /** Points to decipoints (1/720 inch), rounded. */
  public static int[] toDecipoints(double x, double y)
  {
    return new int[] {(int)Math.round(x * 10), (int)Math.round(y * 10)};
  }

  /**
   * Takes pos[0] as x and pos[1] as y; any further entries are ignored.
   */
  public static int[] toDecipoints(double[] pos)
  {
    return toDecipoints(pos[0], pos[1]);
  }
}
