package oracle.xdo.svg.obj;

/**
 * The SVG coordinate class, the coordinate has a x, y absolute value, also
 * has a ratio, which is used to do scaling. ratio is used when we do 
 * auto-scaling.
 */
public class Coordinate extends SVGCoordinate
{
  /** the ratio of x, y scaling */
  protected double _ratiox, _ratioy;
  /**
   * The offsets are kept so that getOriginalX and getOriginalY can undo the scaling later.
   */
  protected double _offsetX, _offsetY;                             
  
  /** Constructor **/
  public Coordinate(String x, String y)
  {
    // The default scale is 0.05 on both axes.
    this(x,y,0.05f);
  }
  
  /** Constructor **/
  public Coordinate(String x, String y, double ratio)
  {
    this(x,y,ratio, ratio);
  }

  /** Constructor **/
  public Coordinate(String x, String y, double ratiox, double ratioy)
  {  
    this(x,y,ratiox, ratioy,0,0);
  }

  /** Constructor **/ 
  public Coordinate(String x, String y, double ratiox, double ratioy, double offsetX, double offsetY)
  {
    // The ratios must be set before setX and setY, because those methods scale by them.
    _ratiox = ratiox; 
    _ratioy = ratioy;

    setX(x, offsetX);
    setY(y, offsetY);    
  }

  /** Constructor **/ 
  public Coordinate(double x, double y, double ratiox, double ratioy, double offsetX, double offsetY)
  {
    _ratiox = ratiox; 
    _ratioy = ratioy;

    setX(x, offsetX);
    setY(y, offsetY);    
  }

  /** Constructor **/
  public Coordinate(SVGCoordinate cord, double ratiox, double ratioy, double offsetX, double offsetY)
  {
    _ratiox = ratiox; 
    _ratioy = ratioy;
    setX(cord.getX(), offsetX);
    setY(cord.getY(), offsetY);    
  }

  /** Copy Constructor **/
  public Coordinate(Coordinate cord)
  {
    // The copied _x and _y already include the source offset, but _offsetX and _offsetY stay at 0,
    // so getOriginalX on the copy subtracts no offset.
    super();
    _x = cord.getX();
    _y = cord.getY();
    _ratiox = cord.getRatioX();
    _ratioy = cord.getRatioY();
  }
  
  /** update the ratio x */
  public void setRatioX(double ratiox) 
  { 
    _ratiox = ratiox; 
  }
  
  /** update the ratio y */
  public void setRatioY(double ratioy) 
  { 
    _ratioy = ratioy; 
  }
  
  /** get x ratio */
  public double getRatioX() 
  { 
    return _ratiox; 
  }
  
  /** get y ratio */
  public double getRatioY() 
  { 
    return _ratioy; 
  }
  
  /** set string x and keep old offset */
  public void setX(String x) 
  { 
    setX(x, _offsetX);
  }
  
  /** set string y and keep old offset */
  public void setY(String y) 
  { 
    setY(y, _offsetY);
  }

  /** set string x and change offset too */
  public void setX(String x, double offsetX) 
  { 
    setX(parseDouble(x), offsetX);
  }
  
  /** set string y and change offset too */
  public void setY(String y, double offsetY) 
  { 
    setY(parseDouble(y), offsetY);
  }

  /** set double x and change offset too */
  public void setX(double x, double offsetX) 
  { 
    _offsetX = offsetX;
    // The stored value is scaled and then shifted: x=100, ratio 0.05, offset 10 gives 15.
    _x = x * _ratiox + offsetX; 
  }
  
  /** set double y and change offset too */
  public void setY(double y, double offsetY) 
  { 
    _offsetY = offsetY;
    _y = y * _ratioy + offsetY; 
  }
  
  /** offset x position, use ratio to offset in real value */
  public void offsetX(String x)
  { 
    offsetX(parseDouble(x)); 
  }
  
  /** offset y position, use ratio to offset in real value */
  public void offsetY(String y)
  { 
    offsetY(parseDouble(y)); 
  }

  /** offset x position, use ratio to offset in real value */
  public void offsetX(double x)
  { 
    // The input is scaled before being added. With ratio 0.05, offsetX(20) moves the point by 1.
    offsetRealX(x * _ratiox); 
  }
  
  /** offset y position, use ratio to offset in real value */
  public void offsetY(double y)
  { 
    offsetRealY(y * _ratioy); 
  }

  /** offset x position */
  public void offsetRealX(double x)
  {
    // The shift is added to _x without changing _offsetX, so getOriginalX now includes it.
    _x += x;
  }

  /** offset y position */
  public void offsetRealY(double y)
  {
    _y += y;
  }
  
  /** get the original, unscaled x value */
  public double getOriginalX()
  {
    // This reverses setX: (15-10)/0.05 = 100. A ratio of zero yields infinity or NaN.
    return (_x - _offsetX) / _ratiox;     
  }
  
  /** get the original, unscaled y value */
  public double getOriginalY()
  {
    return (_y - _offsetY) / _ratioy;     
  }
  
  /** report the real offset X */
  public double getOffX()
  {
    // Unlike getOriginalX, the offset is not removed here, so it is divided by the ratio along
    // with the point.
    return _x / _ratiox;
  }
  
  /** report the real offset Y */
  public double getOffY()
  {
    return _y / _ratioy;
  }

  /** return the string representation of the current position */
  public String toString()
  {
    StringBuffer sb = new StringBuffer(20);
    sb.append(getActualX()).append(' ').append(getActualY());
    
    return sb.toString();
  }
  
  protected static final double parseDouble(String s)
  {
    // Length parsing, including any units, is left to SVGObject.parseLengthValue.
    return SVGObject.parseLengthValue(s);
  }
}
