package oracle.xdo.svg.obj;

/**
 * SVGLine object
 *
 */
public class SVGLine extends SVGDrawObject {
  protected String _x1, _x2;
  protected String _y1, _y2;
  
  public void setX1(String x1) {
    _x1 = x1;
  }

  public void setX2(String x2) {
    _x2 = x2;
  }

  public void setY1(String y1) {
    _y1 = y1;
  }

  public void setY2(String y2) {
    _y2 = y2;
  }

  /**
   * Calls the draw operation with Line specific data.
   */
  protected void appendTranscodedString() {
    // Coordinates are built before the parent step runs and use the ratios as they are at that
    // moment.
    Coordinate cord1 = new Coordinate(_x1, _y1, _ratiox, _ratioy);
    Coordinate cord2 = new Coordinate(_x2, _y2, _ratiox, _ratioy);

    // make sure all upstream data are ready.
    super.appendTranscodedString();

    // Moves to the first point, lines to the second and strokes, with no fill.
    _cmd.append( getCordString(cord1) )
        .append(" m ")
        .append( getCordString(cord2) )
        .append(" l S")
        .append( "\r\n" );
  }

}
