/*
 * Keeps the current SVG graphics state as a table of property names mapped to their raw attribute
 * strings, plus the coordinate of the last move. The constructor fills in defaults, and each named
 * setter writes one fixed key through setStatus. Callers read values back with getStatus or the
 * whole table. clone lets a nested state diverge from its parent without changing the parent's
 * table.
 */
package oracle.xdo.svg.obj;

import java.util.Hashtable;

import oracle.xdo.common.log.Logger;

/**
 * SVGGraphStatus property.
 *
 */
public class SVGGraphStatus
  extends
    SVGProperty
  implements
    Cloneable
{
  /**
   * Values are stored unparsed, and getStatus returns null for any key that was never set, such as
   * "fill-rule" or "opacity" on a fresh instance.
   */
  protected Hashtable _status = new Hashtable(20);

  /** Value to save the last SVG Move's coordinate value.
   */
  SVGCoordinate _lastMove = null;

  /**
   * A freshly built status always holds these seven keys: no stroke or fill, zero width, an empty
   * dash array, "show" visibility, butt caps and miter joins.
   */
  public SVGGraphStatus(){
    setStatus("stroke", "none");
    setStatus("fill", "none");
    setStatus("stroke-width", "0");
    setStatus("stroke-dasharray", "");
    setStatus("visibility", "show");
    setStatus("stroke-linecap", "butt");
    setStatus("stroke-linejoin", "miter");
  }

  protected void doAttributeListProcess(){
  }

  public void setStroke( String x ){
    setStatus("stroke", x);
  }

  public void setFill( String x ){
    setStatus("fill", x);
  }

  public void setFillRule( String x ){
    setStatus("fill-rule", x);
  }

  public void setStrokeWidth( String x  ){
    setStatus("stroke-width", x);
  }

  public void setStrokeDasharray( String x  ){
    setStatus("stroke-dasharray", x);
  }

  /**
   * Sets the visibility.
   *
   * @param x the visibility value
   **/
  public void setVisibility( String x ){
    setStatus("visibility", x);
  }

  public void setOpacity( String x ){
    setStatus("opacity", x);
  }

  public void setFillOpacity( String x ){
    setStatus("fill-opacity", x);
  }

  public void setStrokeOpacity( String x ){
    setStatus("stroke-opacity", x);
  }

  public void setStrokeLinecap( String x ){
    setStatus("stroke-linecap", x);
  }

  public void setStrokeLinejoin( String x ){
    setStatus("stroke-linejoin", x);
  }

  public void setFontSize( String fs ){
    setStatus("font-size", fs);
  }

  public void setFontWeight( String fw ){
    setStatus("font-weight", fw);
  }

  public void setFontStyle( String fs ){
    setStatus("font-style", fs);
  }

  public void setFontDecoration( String fd ){
    setStatus("font-decoration", fd);
  }

  public void setFontFamily( String ff ){
    setStatus("font-family", ff);
  }

   public void setTextDecoration( String fd ){
    setStatus("text-decoration", fd);
    }

  public Hashtable getStatusHash(){
    return _status;
  }

  public void setStatus( String name, String value ){
    _status.put( name, value );
  }

  public String getStatus(String name){
    return (String )_status.get( name );
  }

  public void setLastMove( SVGCoordinate cord ){
    _lastMove = cord;
  }

  public SVGCoordinate getLastMove(){
    return _lastMove;
  }

  /**
   * The copied table lets setStatus on the clone leave the original untouched, but _lastMove still
   * points to the same coordinate object in both. If cloning throws, the error is logged and null
   * is returned.
   */
  public final synchronized Object clone(){
    try{
      // deep clone.
      SVGGraphStatus newgs = (SVGGraphStatus)super.clone();
      newgs._status = (Hashtable)_status.clone();
      return newgs;
    }catch( CloneNotSupportedException e ){
      Logger.log( e, 5 );
    }

    return null;
  }

  /**
   * Two statuses with equal entries print the same hash prefix.
   */
  public String toString(){
    return ""+_status.hashCode() + ':' + _status.toString();
  }
}
