package oracle.xdo.pdf2x.pdf2pcl.operators.path;

/** A cubic Bezier curve: start, two control points, end. */
public class CubicBezierCurve extends PathSegment
{
  public CubicBezierCurve(double[] start, double[] c1, double[] c2, double[] end)
  {
    super(start, c1, c2, end);
  }

  /** The four points, start first. */
  public double[][] getCtlPos()
  {
    // Returns the array held by the segment, so a change to it changes the curve.
    return mPos;
  }
}
