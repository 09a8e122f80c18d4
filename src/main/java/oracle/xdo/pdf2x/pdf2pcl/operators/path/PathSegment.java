package oracle.xdo.pdf2x.pdf2pcl.operators.path;

/**
 * A piece of a path in device coordinates (points, y up), from its start to its end position.
 */
public abstract class PathSegment
{
  protected double[][] mPos;

  protected PathSegment(double[]... pos)
  {
    // The points are kept as given, not copied; at least one is needed.
    mPos = pos;
  }

  public double[] getStartPos()
  {
    return mPos[0];
  }

  public double[] getEndPos()
  {
    return mPos[mPos.length - 1];
  }
}
