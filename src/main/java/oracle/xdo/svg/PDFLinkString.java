/*
 * Records a rectangle given by two corner points together with the link string attached to it; the
 * constructor stores the values through the setters, and toString returns the link.
 */
package oracle.xdo.svg;

public class PDFLinkString extends PDFCommandString
{
  protected double _x1;
  protected double _y1;
  protected double _x2;
  protected double _y2;

  protected String _link;

  public PDFLinkString(double x1, double y1, double x2, double y2, String link)
  {
    super(TYPE_LINK_COMMAND);
    setX1(x1);
    setY1(y1);
    setX2(x2);
    setY2(y2);    
    setLink(link);
  }

  public void setLink(String link)
  {
    _link = link;
  }

  public void setX1(double x)
  {
    _x1 = x;
  }

  public void setY1(double y)
  {
    _y1 = y;
  }

  public void setX2(double x)
  {
    _x2 = x;
  }

  public void setY2(double y)
  {
    _y2 = y;
  }  

  public double getX1()
  {
    return _x1;
  }

  public double getY1()
  {
    return _y1;
  }

  public double getX2()
  {
    return _x2;
  }

  public double getY2()
  {
    return _y2;
  }  

  /**
   * This is a plain difference, so it is negative when x2 lies left of x1; for example, x1 = 10
   * and x2 = 4 give -6. getHeight works the same way on the y values.
   */
  public double getWidth()
  {
    return  _x2 - _x1;
  }
  
  public double getHeight()
  {
    return _y2 - _y1;
  }

  public String getLink()
  {
    return _link;
  }

  public String toString()
  {
    return _link;
  }
}
