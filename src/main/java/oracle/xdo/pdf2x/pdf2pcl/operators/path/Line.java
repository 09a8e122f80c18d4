/*
 * A path segment holding only its start and end point.
 */
package oracle.xdo.pdf2x.pdf2pcl.operators.path;

/** A straight line. */
public class Line extends PathSegment
{
  public Line(double[] start, double[] end)
  {
    super(start, end);
  }
}
