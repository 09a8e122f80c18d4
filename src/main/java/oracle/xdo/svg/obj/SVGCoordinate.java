/*
 * Plain x/y point; the actual getters add zero default offsets, and toString prints the two values
 * separated by a space.
 */
package oracle.xdo.svg.obj;

public class SVGCoordinate
{

  protected double _x;
  protected double _y;
  public static final double DEFAULT_X_OFFSET = 0;
  public static final double DEFAULT_Y_OFFSET = 0;
  public static final double RATIO = 0.05f;
  public SVGCoordinate()
  {
    this(0.0,0.0);
  }
  
  public SVGCoordinate(String x, String y)
  {
    // Strings go through Double.valueOf, so non-numeric text throws NumberFormatException, while
    // null gives 0.
    if ( x != null )
      _x = Double.valueOf(x).doubleValue();
    else
      _x = 0;
    if ( y != null )
      _y = Double.valueOf(y).doubleValue();
    else
      _y = 0;
  }
  
  public SVGCoordinate(double x, double y)
  {
    _x = x;
    _y = y;
  }
  
  /**
   * Copies the raw values through getX and getY, not the actual ones.
   */
  public SVGCoordinate( SVGCoordinate cord )
  {
    _x = cord.getX();
    _y = cord.getY();
  }
  
  public double getX()
  {
    return _x;
  }

  
  public double getY()
  {
    return _y;
  }

  
  public double getActualX()
  {
    return _x + DEFAULT_X_OFFSET;
  }
  
  public double getActualY()
  {
    return _y + DEFAULT_Y_OFFSET;
  }
  
  public String toString()
  {
    // For example, (1.5, 2) prints as "1.5 2.0".
    return new StringBuffer(20).append(getActualX()).append(' ').
                                append(getActualY()).toString();
  }
}
