/*
 * A circle is an ellipse whose one radius sets both rx and ry.
 */
package oracle.xdo.svg.obj;

public class SVGCircle extends SVGEllipse
{
  public void setR (String r )
  {
    setRx( r );
    setRy( r );
  }
}
