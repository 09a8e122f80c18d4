/*
 * Flattens the path data of a textPath into points and segment lengths, then lays characters along
 * them. setD must run before createTextStrings: it fills mPoints through parsePoints and add, then
 * mLengths from neighbouring points, which createTextStrings walks to find the segment under each
 * character.
 */
package oracle.xdo.svg.obj;

import java.util.Vector;

import oracle.xdo.common.font.Font;
import oracle.xdo.svg.PDFTextString;

/**
 * The path of a textPath element: its outline as a polyline (curves are sampled), along which
 * the characters of a text are placed one by one, each turned in the direction of its segment.
 */
public class SVGTextPath extends SVGPath
{
  /**
   * Points as {x, y} arrays in path order; mLengths has one entry fewer, entry i being the
   * distance from point i to i+1, e.g. (0,0) to (3,4) gives 5.
   */
  private final Vector mPoints = new Vector();
  private float[] mLengths = new float[0];

  public void setD(String d)
  {
    super.setD(d);
    mPoints.removeAllElements();
    parsePoints(d);
    mLengths = new float[Math.max(0, mPoints.size() - 1)];
    for (int i = 0; i + 1 < mPoints.size(); i++)
    {
      double[] p = (double[]) mPoints.elementAt(i), q = (double[]) mPoints.elementAt(i + 1);
      mLengths[i] = (float) Math.hypot(q[0] - p[0], q[1] - p[1]);
    }
  }

  public void appendTranscodedString()
  {
    super.appendTranscodedString();
  }

  /** the lengths of the segments of the path */
  public float[] getLengths()
  {
    return mLengths;
  }

  private void parsePoints(String d)
  {
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("[MmLlHhVvCcSsQqTtZzAa]|-?[0-9]*\\.?[0-9]+(?:[eE][-+]?[0-9]+)?").matcher(d);
    Vector tok = new Vector();
    while (m.find())
    {
      tok.addElement(m.group());
    }
    double x = 0, y = 0, x0 = 0, y0 = 0;
    char cmd = 'M';
    int i = 0;
    while (i < tok.size())
    {
      String t = (String) tok.elementAt(i);
      if (Character.isLetter(t.charAt(0)))
      {
        cmd = t.charAt(0);
        i++;
        // Closepath returns to the point saved by the last moveto and adds it.
        if (cmd == 'Z' || cmd == 'z')
        {
          x = x0;
          y = y0;
          add(x, y);
        }
        continue;
      }
      boolean rel = Character.isLowerCase(cmd);
      int n;
      // Numbers with no new letter repeat the last command; n is the operand count of one step,
      // and a short trailing group ends parsing.
      switch (Character.toUpperCase(cmd))
      {
        case 'H': n = 1; break;
        case 'V': n = 1; break;
        case 'C': n = 6; break;
        case 'S': case 'Q': n = 4; break;
        case 'A': n = 7; break;
        default: n = 2;
      }
      if (i + n > tok.size())
      {
        break;
      }
      double[] v = new double[n];
      for (int k = 0; k < n; k++)
      {
        v[k] = Double.parseDouble((String) tok.elementAt(i + k));
      }
      i += n;
      // The end point is the last two operands, or the single one for H and V, so arcs and S and T
      // curves become straight lines.
      double nx = v[n - 2 < 0 ? 0 : n - 2], ny = n > 1 ? v[n - 1] : 0;
      switch (Character.toUpperCase(cmd))
      {
        case 'H': nx = rel ? x + v[0] : v[0]; ny = y; break;
        case 'V': ny = rel ? y + v[0] : v[0]; nx = x; break;
        default:
          if (rel) { nx += x; ny += y; }
      }
      if (Character.toUpperCase(cmd) == 'C' || Character.toUpperCase(cmd) == 'Q')
      {
        double cx = rel ? x + v[0] : v[0], cy = rel ? y + v[1] : v[1];
        // Seven points of the quadratic from the current point through the first control point to
        // the end, at t = 1/8 to 7/8; with the end point added after, each C or Q becomes eight
        // segments.
        for (int s = 1; s < 8; s++)
        {
          double t2 = s / 8.0;
          add((1 - t2) * (1 - t2) * x + 2 * t2 * (1 - t2) * cx + t2 * t2 * nx,
              (1 - t2) * (1 - t2) * y + 2 * t2 * (1 - t2) * cy + t2 * t2 * ny);
        }
      }
      x = nx;
      y = ny;
      if (Character.toUpperCase(cmd) == 'M')
      {
        x0 = x;
        y0 = y;
        // Later pairs are line-tos; a moveto after the first adds no point, so its next point
        // joins the previous last point.
        cmd = rel ? 'l' : 'L';
        if (!mPoints.isEmpty())
        {
          continue;
        }
      }
      add(x, y);
    }
  }

  private void add(double x, double y)
  {
    mPoints.addElement(new double[] { x, y });
  }

  /**
   * A PDFTextString a character, placed at its distance along the path (starting at offset)
   * and turned in the direction of the segment there; characters past the end are dropped.
   */
  public Vector createTextStrings(char[] chars, float[] widths, boolean bidi, double offset, Font font, String color)
  {
    Vector res = new Vector(chars.length);
    double pos = offset;
    for (int c = 0; c < chars.length; c++)
    {
      int i = bidi ? chars.length - 1 - c : c;
      // The segment holding the midpoint is chosen, but the position is interpolated from pos:
      // with segments [10, 10], widths 4 and offset 0, the fourth character (pos 12, mid 14) lands
      // 0.2 along the second segment.
      double mid = pos + widths[i] / 2;
      double run = 0;
      for (int s = 0; s < mLengths.length; s++)
      {
        if (mid <= run + mLengths[s] || s == mLengths.length - 1)
        {
          // Only on the last segment can the midpoint lie past the end; that character and all
          // after it are dropped.
          if (mid > run + mLengths[s])
          {
            return res;
          }
          double[] p = (double[]) mPoints.elementAt(s), q = (double[]) mPoints.elementAt(s + 1);
          double angle = Math.atan2(q[1] - p[1], q[0] - p[0]);
          double f = mLengths[s] == 0 ? 0 : (pos - run) / mLengths[s];
          double x = p[0] + (q[0] - p[0]) * f, y = p[1] + (q[1] - p[1]) * f;
          res.addElement(new PDFTextString(String.valueOf(chars[i]), x * _ratiox, y * _ratioy, font, color, -angle));
          break;
        }
        run += mLengths[s];
      }
      pos += widths[i];
    }
    return res;
  }
}
