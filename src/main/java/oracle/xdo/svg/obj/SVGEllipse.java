package oracle.xdo.svg.obj;

/**
 * SVGEllipse object
 *
 */
public class SVGEllipse extends SVGDrawObject {
  protected String _cx, _cy;
  protected String _rx, _ry;
  protected String _major, _minor;

  public void setCx( String cx ){
    _cx = cx;
  }

  public void setCy( String cy ){
    _cy = cy;
  }

  public void setRx( String rx ){
    _rx = rx;
  }

  public void setRy( String ry ){
    _ry = ry;
  }

  protected void addCords(){
    double cx, cy, rx, ry;
    
    rx = parseDouble( _rx );
    ry = parseDouble( _ry );
    if( _cx != null ){
      cx = parseDouble( _cx );
      cy = parseDouble( _cy );
    }else{
      // Without an explicit centre the ellipse is centred on the last move coordinate, so
      // _lastMoveCord must already be set when this runs.
      cx = _lastMoveCord.getOriginalX();
      cy = _lastMoveCord.getOriginalY();
    }
    // add a rectangle to the coordinates, so the size of the Container
    // may appropriate.
    _cords.addElement( new SVGCoordinate(cx-rx, cy-ry) );
    // Four corners of the bounding box (2*rx by 2*ry) are recorded so the container can size
    // itself around the ellipse.
    _cords.addElement( new SVGCoordinate(cx-rx, cy+ry) );
    _cords.addElement( new SVGCoordinate(cx+rx, cy-ry) );
    _cords.addElement( new SVGCoordinate(cx+rx, cy+ry) );
  }
  
  /**
   * Calls the draw operation with Ellipse specific data.
   */
  protected void appendTranscodedString(){
    // make sure all upstream data are ready.
    super.appendTranscodedString();

    // Use the lastmove coordinate if cx and cy is not explicitly given.
    if( _cx == null ){
      // Centre falls back to the last move point when cx is absent; cy is read only when cx is
      // given.
      _lastMoveCord = (Coordinate )getLastMove();
    }else{
      _lastMoveCord =
        new Coordinate( _cx, _cy, _ratiox, _ratioy );
    }

    drawEllipse( _lastMoveCord, 
                 parseDoubleRX(_rx), 
                 parseDoubleRY(_ry) );
  }

  /**
   * Bezier factor 4*(sqrt(2)-1)/3: a control point at r*f1 from each axis point makes a cubic
   * approximate a quarter ellipse, e.g. rx=100 gives offset about 55.23.
   */
  private static final double f1 = 0.5522847771644592;

  /** Draws an ellipse with the specified parameters. 
   *  which just uses four Bezier curves. 
   */
  public void drawEllipse( Coordinate c, double rx, double ry ){
    double x, y;          // 中心点
    double x1;            // control point offset X
    double y1;            // control point offset Y
      
    x = c.getActualX();
    y = c.getActualY();

    // move to x + rx, y
    _cmd.append( convertX(x + rx) ).append(' ').append( convertY(y) ).append( " m" );
    // Control point offsets; with rx=10, ry=20 they are about 5.52 and 11.05.
    x1 = rx * f1;
    y1 = ry * f1;

    // Four quarter curves in turn: right to top, top to left, left to bottom, bottom back to the
    // starting right point.
    drawCurvePath((x + rx), (y + y1), (x + x1), (y + ry), x,         (y + ry));
    drawCurvePath((x - x1), (y + ry), (x - rx), (y + y1), (x - rx),  y);
    drawCurvePath((x - rx), (y - y1), (x - x1), (y - ry), x,         (y - ry));
    drawCurvePath((x + x1), (y - ry), (x + rx), (y - y1), (x + rx),  y);
      
    // Closes the subpath before stroke and fill are applied.
    _cmd.append( " h" ); 

    this.addStrokeFill();
  }

  protected void drawCurvePath( double x1, double y1, 
                                double x2, double y2,
                                double x3, double y3 
      ){
    // draw a curve path.
    _cmd.append( ' ').append( getCordString( convertX(x1), convertY(y1) ) ).append(' ')
      .append( getCordString( convertX(x2), convertY(y2) ) ).append(' ')
      .append( getCordString( convertX(x3), convertY(y3) ) ).append( " c" );
  }
}
