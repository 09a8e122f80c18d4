/*
 * Marks the start or end of the named pattern with STATUS_BEGIN or STATUS_END. It also carries the
 * pattern size (1 by 1 by default), optional mask colors and an optional transform string.
 */
package oracle.xdo.svg;

public class PDFPatternString extends PDFCommandString
{
  private double _width = 1.0;
  private double _height = 1.0;
  /**
   * Holds whatever the constructor passed in; toString reports any status other than STATUS_BEGIN,
   * including 0, as "End".
   */
  private int    _status = 0;  
  private String _name;
  private int[]  _maskColors = null;
  private String _transform = null;
  
  public static final int STATUS_BEGIN = 1;
  public static final int STATUS_END = 2;
  

  public PDFPatternString(int status, String name)
  {
    super(TYPE_PATTERN_COMMAND);
    _status = status;
    _name = name;
  }
  
  public void setPatternSize(double width, double height)
  {
    _width = width;
    _height = height;
  }

  public void setMaskColors(int[] colors)
  {
    _maskColors = colors;
  }
  
  public int[] getMaskColors()
  {
    return _maskColors;
  }

  public void setTransform(String tm)
  {
    _transform = tm;
  }

  public double getWidth()
  {
    return _width;
  }

  
  public double getHeight()
  {
    return _height;
  }

  public String getName()
  {
    return _name;
  }

  public int getStatus()
  {
    return _status;
  }

  public String getTransform()
  {
    return _transform;
  }

  public String toString()
  {
    StringBuffer sb = new StringBuffer(256);
    sb.append("Pattern ").append(getStatus()==STATUS_BEGIN?"Begin":"End");
    return sb.toString();
  }
}
