/*
 * Draws an SVG polygon as a closed PDF path. Points are read as x,y pairs and shifted by the
 * optional _x/_y offsets. They are emitted as one moveto and a lineto for each later pair, then
 * closed with 'h' and stroked or filled.
 */
package oracle.xdo.svg.obj;

import java.util.StringTokenizer;

public class SVGPolygon extends SVGDrawObject
{
  protected String _points;
  protected String _id;
  protected double _x=0.0, _y=0.0;

  public SVGPolygon()
  {
    super();
  }

  public void setPoints(String points)
  {
    _points = points;
  }

  public void setX(String x)
  {
    _x=Double.parseDouble(x);
  }

  public void setY(String y)
  {
    _y=Double.parseDouble(y);
  }

  /**
   * Pairs tokens into _cords without adding the _x/_y offsets; an odd trailing token is dropped.
   */
  protected void addCords()
  {
    StringTokenizer st=new StringTokenizer(_points, ", ");
    while(st.hasMoreTokens())
    {
      String x=st.nextToken().trim();
      if(st.hasMoreTokens())
      {
        String y=st.nextToken().trim();
        _cords.addElement(new SVGCoordinate(x, y));
      }
    }
  }

  protected void appendTranscodedString()
  {
    // check _points here.
    StringTokenizer st=new StringTokenizer(_points, ", ");
    int l=st.countTokens();
    // The superclass output is appended even when the point list is rejected below; stroke and
    // fill are added only for a valid list.
    super.appendTranscodedString();
    // Needs at least two points and an even token count; '0,0 10,0 10,10' gives six tokens, one m
    // and two l operators.
    if(l>=4 && (l%2)==0)
    {
      String x=st.nextToken().trim();
      String y=st.nextToken().trim();
      double xCoord = Double.parseDouble(x)+_x;
      double yCoord = Double.parseDouble(y)+_y;
      Coordinate cord = new Coordinate(xCoord, yCoord, _ratiox, _ratioy,0,0);
      _cmd.append(getCordString(cord)).append(" m ");
      for(int i=2;i<l;i+=2)
      {
        x=st.nextToken().trim();
        y=st.nextToken().trim();
        xCoord = Double.parseDouble(x)+_x;
        yCoord = Double.parseDouble(y)+_y;
        cord = new Coordinate(xCoord, yCoord, _ratiox, _ratioy,0,0);
        _cmd.append(getCordString(cord)).append(" l ");
      }
      _cmd.append(" h");
      addStrokeFill();
    }
  }
}
