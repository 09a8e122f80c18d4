/*
 * Converts an SVG link area into a PDF link. The setters only store the raw x, y, width, height
 * and href strings; getTranscodedObject parses them, maps both rectangle corners through
 * Coordinate with the inherited ratios and offsets, and returns a PDFLinkString.
 */
package oracle.xdo.svg.obj;

import oracle.xdo.svg.PDFLinkString;

public class SVGA extends SVGDrawObject
{
  /**
   * character string 
   */
  protected String _x = null;
  protected String _y = null;
  protected String _w = null;
  protected String _h = null;
  /**
   * Defaults to empty, so a link with no href still passes a non-null target string.
   */
  protected String    _href = "";

  public void setXdofo_x(String x)
  {
    _x = x;
  }

  public void setXdofo_y( String y) 
  {
    _y = y;
  }
  
  public void setXdofo_w(String width)
  {
    _w = width;
  }

  public void setXdofo_h(String height)
  {
    _h = height;
  }
  
  public void setXlink_href( String text)
  {
    _href = text;  
  }
  
  public Object getTranscodedObject() 
  {
    double h = 0;
    double w = 0;
    double y = 0;
    double x = 0;
    
    if ( _x != null)
      x = parseLengthValue(_x);
    if ( _y != null)
      y = parseLengthValue(_y);
    if ( _w != null)
      w = parseLengthValue(_w);
    if ( _h != null)
      h = parseLengthValue(_h);
    
    // A missing width or height counts as 0, so no link is made and null is returned.
    if ( w == 0 || h == 0)
      return null;
    else{
      Coordinate cord1 = new Coordinate(x, y,_ratiox,_ratioy,
                                        _offsetX, _offsetY);
      // This is the opposite corner: x=10 and w=20 give an x of 30 before scaling.
      Coordinate cord2 = new Coordinate(x+w,y+h,_ratiox,_ratioy,
                                        _offsetX, _offsetY);

      return new PDFLinkString(cord1.getActualX(), cord1.getActualY(),
                               cord2.getActualX(), cord2.getActualY(),
                               _href);

    }
    
  }
 
  protected void appendTranscodedString()
  {
    
  }
  
  
  
  
}
