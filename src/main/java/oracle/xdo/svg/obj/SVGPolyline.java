/*
 * Draws an SVG polyline, whose points may also come through setVerts, as an open PDF path. It
 * emits a moveto for the first x,y pair and a lineto for each later pair, with no closing
 * operator, then stroke or fill.
 */
package oracle.xdo.svg.obj;

import java.util.StringTokenizer;

public class SVGPolyline extends SVGDrawObject
{
  protected String _points;

  public SVGPolyline()
  {
    super();
  }

  public void setPoints(String points)
  {
    _points = points;
  }

  public void setVerts(String verts)
  {
    _points = verts;
  }

  protected void appendTranscodedString()
  {
    // check _points here.
    StringTokenizer st=new StringTokenizer(_points, ", ");
    int l=st.countTokens();
    super.appendTranscodedString();
    // An odd token count or fewer than four tokens skips the path, but not the superclass output.
    if(l>=4 && (l%2)==0)
    {
      String x=st.nextToken().trim();
      String y=st.nextToken().trim();
      Coordinate cord=new Coordinate(x, y, _ratiox, _ratioy);
      _cmd.append(getCordString(cord)).append(" m ");
      for(int i=2;i<l;i+=2)
      {
        x=st.nextToken().trim();
        y=st.nextToken().trim();
        cord = new Coordinate(x, y, _ratiox, _ratioy);
        _cmd.append(getCordString(cord)).append(" l ");
      }
      addStrokeFill();
    }
  }
}
