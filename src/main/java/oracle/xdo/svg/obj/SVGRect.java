/*
 * Represents an SVG rectangle and writes it as PDF path operators. addCords records its corner
 * points. appendTranscodedString emits either a plain rectangle or, when rx or ry is set, a
 * rounded outline of four lines and four Bezier corner curves. Both cases finish with
 * addStrokeFill.
 */
package oracle.xdo.svg.obj;

import oracle.xdo.common.log.Logger;

public class SVGRect extends SVGDrawObject {
  protected String _x = null, _y = null;
  protected String _width = null, _height = null;
  protected String _rx = null, _ry = null;
  
  public void setX(String x) { _x = x;    }
  public void setY(String y) { _y = y;    }
  public void setRx(String rx) { _rx = rx;    }
  public void setRy(String ry) { _ry = ry;    }
  public void setWidth(String width) { _width = width;    }
  public void setHeight(String height) { _height = height;    }
  /**
   * The w and h attributes are aliases for width and height.
   */
  public void setW(String width) { setWidth(width);    }
  public void setH(String height) { setHeight(height);}

  /**
   * Adds the four corners as (x,y), (x,y+h), (x+w,y) and (x+w,y+h), in that order, using the raw
   * attribute values.
   */
  protected void addCords() {
    double ox = parseDouble(_x);
    double oy = parseDouble(_y);
    double ow = parseDouble(_width);
    double oh = parseDouble(_height);

    _cords.addElement(new SVGCoordinate(ox, oy));
    _cords.addElement(new SVGCoordinate(ox, oy+oh));
    _cords.addElement(new SVGCoordinate(ox+ow, oy));
    _cords.addElement(new SVGCoordinate(ox+ow, oy+oh));
  }
  
  protected void appendTranscodedString() {

    if (Logger.isDebugMode()) {
      Logger.log("SVGRect: x=" + _x + ", y=" + _y + ", " + 
                 "rx=" + _rx + ", ry=" + _ry + ", " + 
                 "w=" + _width + ", h=" + _height, 1);
    }

    // Runs before the path is built, so anything it writes precedes the path commands in _cmd.
    super.appendTranscodedString();

    double w = parseDoubleRX(_width);
    double h = parseDoubleRY(_height);

    if (_rx == null && _ry == null) {
      // 'x' and 'y' specify the upper left. PDF uses the lower left.
      Coordinate cord = new Coordinate(_x, _y, _ratiox, _ratioy, 0, h);
      // Emits "x y w h re", the PDF rectangle operator.
      _cmd.append(getCordString(cord)).append(' ').append(getDimString(w,h)).append(" re");
    } else {
      // 'rx' and 'ry' are radial for the corners
      double rx = parseDouble(_rx);
      double ry;
      // When only rx is given the corners are circular, with ry equal to rx.
      if (_ry == null)
        ry = rx;
      else
        ry = parseDouble(_ry);
      // The constant for approximating an arc of a circle by a cubic
      // Bezier curve is 0.55228475
      // graphic corner:
      // [ 11U | 12R ]  [ 21L | 22U ]
      // [ 42D | 41L ]  [ 32R | 31D ] 
      
      double x = parseDouble(_x);
      double y = parseDouble(_y);
      // The last two arguments of each point pair it with one corner of the w by h box, following
      // the grid above.
      Coordinate cord11 = new Coordinate(x + rx, y, _ratiox, _ratioy, 0, h);
      Coordinate cord12 = new Coordinate(x, y - ry, _ratiox, _ratioy, 0, h);
      Coordinate cord21 = new Coordinate(x, y + ry, _ratiox, _ratioy, 0, 0);
      Coordinate cord22 = new Coordinate(x + rx, y, _ratiox, _ratioy, 0, 0);
      Coordinate cord31 = new Coordinate(x - rx, y, _ratiox, _ratioy, w, 0);
      Coordinate cord32 = new Coordinate(x, y + ry, _ratiox, _ratioy, w, 0);
      Coordinate cord41 = new Coordinate(x, y - ry, _ratiox, _ratioy, w, h);
      Coordinate cord42 = new Coordinate(x - rx, y, _ratiox, _ratioy, w, h);
      
      // Each control point sits k times the radius from its arc end; rx = 10 gives rbx of about
      // 5.52, so b11 lies at x + 4.48.
      double rbx = rx * 0.55228475;
      double rby = ry * 0.55228475;
      Coordinate b11 = new Coordinate(x + rx -rbx, y, _ratiox, _ratioy, 0, h);
      Coordinate b12 = new Coordinate(x, y - ry + rby, _ratiox, _ratioy, 0, h);
      Coordinate b21 = new Coordinate(x, y + ry -rby, _ratiox, _ratioy, 0, 0);
      Coordinate b22 = new Coordinate(x + rx - rbx, y, _ratiox, _ratioy, 0, 0);
      Coordinate b31 = new Coordinate(x - rx + rbx, y, _ratiox, _ratioy, w, 0);
      Coordinate b32 = new Coordinate(x, y + ry - rby, _ratiox, _ratioy, w, 0);
      Coordinate b41 = new Coordinate(x, y - ry + rby, _ratiox, _ratioy, w, h);
      Coordinate b42 = new Coordinate(x - rx + rbx, y, _ratiox, _ratioy, w, h);
      
      // The path starts at cord42 and its fourth curve ends there, so the outline closes without a
      // close operator; m, l and c are PDF moveto, lineto and curveto.
      _cmd.append(getCordString(cord42)).append(' ').append(" m ");
      _cmd.append(getCordString(cord11)).append(' ').append(" l ");
      _cmd.append(getCordString(b11)).append(' ').append(getCordString(b12)).append(' ')
        .append(getCordString(cord12)).append(" c ");
      _cmd.append(getCordString(cord21)).append(' ').append(" l ");
      _cmd.append(getCordString(b21)).append(' ').append(getCordString(b22)).append(' ')
        .append(getCordString(cord22)).append(" c ");
      _cmd.append(getCordString(cord31)).append(' ').append(" l ");
      _cmd.append(getCordString(b31)).append(' ').append(getCordString(b32)).append(' ')
        .append(getCordString(cord32)).append(" c ");
      _cmd.append(getCordString(cord41)).append(' ').append(" l ");
      _cmd.append(getCordString(b41)).append(' ').append(getCordString(b42)).append(' ')
        .append(getCordString(cord42)).append(" c ");

    }
    addStrokeFill();
  }
}
