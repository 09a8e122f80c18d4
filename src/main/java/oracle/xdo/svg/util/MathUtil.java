package oracle.xdo.svg.util;

import java.util.Vector;

import oracle.xdo.svg.obj.SVGCoordinate;

/**
 * Geometry helpers for drawing: elliptical arcs as cubic Bezier curves, and angles on ellipses.
 */
public class MathUtil
{
  /**
   * The SVG arc from (sx, sy) to (dx, dy) with radii rx, ry, x-axis rotation rt (degrees) and the
   * large-arc and sweep flags, as cubic Bezier segments. out gets Boolean.FALSE (points in
   * drawing order) and then three SVGCoordinates (two control points and the end) a segment.
   */
  public static void computeArc(Vector out, double sx, double sy, double rx, double ry, double rt,
                                boolean large, boolean sweep, double dx, double dy)
  {
    // The marker always comes first, even for the straight case.
    out.addElement(Boolean.FALSE);
    rx = Math.abs(rx);
    ry = Math.abs(ry);
    // A zero radius or equal end points give one segment that is a straight line, with its control
    // points at the start and the end.
    if (rx == 0 || ry == 0 || (sx == dx && sy == dy))
    {
      out.addElement(new SVGCoordinate(sx, sy));
      out.addElement(new SVGCoordinate(dx, dy));
      out.addElement(new SVGCoordinate(dx, dy));
      return;
    }
    double phi = Math.toRadians(rt);
    double cos = Math.cos(phi), sin = Math.sin(phi);
    // This is half the chord, turned by -rt into the ellipse's own axes.
    double x1 = cos * (sx - dx) / 2 + sin * (sy - dy) / 2;
    double y1 = -sin * (sx - dx) / 2 + cos * (sy - dy) / 2;
    double l = (x1 * x1) / (rx * rx) + (y1 * y1) / (ry * ry);
    // Radii too small to span the chord are scaled up until the ellipse just reaches both points.
    // For example rx = ry = 1 with points 4 apart gives l = 4 and radii 2.
    if (l > 1)
    {
      rx *= Math.sqrt(l);
      ry *= Math.sqrt(l);
    }
    double num = rx * rx * ry * ry - rx * rx * y1 * y1 - ry * ry * x1 * x1;
    double den = rx * rx * y1 * y1 + ry * ry * x1 * x1;
    // max(0, ...) keeps rounding from taking the root of a negative. The sign picks which of the
    // two centres the flags ask for.
    double k = Math.sqrt(Math.max(0, num / den)) * (large == sweep ? -1 : 1);
    double cx1 = k * rx * y1 / ry, cy1 = -k * ry * x1 / rx;
    double cx = cos * cx1 - sin * cy1 + (sx + dx) / 2;
    double cy = sin * cx1 + cos * cy1 + (sy + dy) / 2;
    double t1 = Math.atan2((y1 - cy1) / ry, (x1 - cx1) / rx);
    double t2 = Math.atan2((-y1 - cy1) / ry, (-x1 - cx1) / rx);
    double dt = t2 - t1;
    // dt is moved by a full turn so that its sign matches the sweep direction.
    if (sweep && dt < 0) dt += 2 * Math.PI;
    if (!sweep && dt > 0) dt -= 2 * Math.PI;
    // Each segment spans at most 90 degrees, so a half turn gives 2 segments. a is the control
    // handle length for a unit-circle arc of that size.
    int n = (int) Math.ceil(Math.abs(dt) / (Math.PI / 2));
    double step = dt / n;
    double a = 4.0 / 3 * Math.tan(step / 4);
    for (int i = 0; i < n; i++)
    {
      double e1 = t1 + i * step, e2 = e1 + step;
      double c1x = Math.cos(e1) - a * Math.sin(e1), c1y = Math.sin(e1) + a * Math.cos(e1);
      double c2x = Math.cos(e2) + a * Math.sin(e2), c2y = Math.sin(e2) - a * Math.cos(e2);
      out.addElement(point(cx, cy, rx, ry, cos, sin, c1x, c1y));
      out.addElement(point(cx, cy, rx, ry, cos, sin, c2x, c2y));
      // The last segment ends exactly on (dx, dy), so rounding does not move the end point.
      out.addElement(i == n - 1 ? new SVGCoordinate(dx, dy) : point(cx, cy, rx, ry, cos, sin, Math.cos(e2), Math.sin(e2)));
    }
  }

  private static SVGCoordinate point(double cx, double cy, double rx, double ry, double cos, double sin, double ux, double uy)
  {
    return new SVGCoordinate(cx + rx * ux * cos - ry * uy * sin, cy + rx * ux * sin + ry * uy * cos);
  }

  /**
   * The parameter angle (degrees) of the point of an ellipse with radii a and b that lies in the
   * direction of the given angle from its centre.
   */
  public static double fixAngle(float a, float b, double angle)
  {
    // For a degenerate ellipse the angle is returned unchanged.
    if (a == 0 || b == 0)
    {
      return angle;
    }
    double r = Math.toRadians(angle);
    // For a = 2, b = 1 and 45 degrees, this gives about 63.4 degrees.
    return Math.toDegrees(Math.atan2(a * Math.sin(r), b * Math.cos(r)));
  }
}
