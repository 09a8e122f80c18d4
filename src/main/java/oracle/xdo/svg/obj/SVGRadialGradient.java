/*
 * Holds a radial gradient's attributes and stop children and turns them into PDF shading strings.
 * Attributes arrive through the reflective setters and stop children through setStop.
 * getTranscodedObject resolves center, focus and radius against a bounding box and the context's x
 * and y ratios, then emits rings. It reads and rewrites a per-pattern shading cache in the
 * context, so a later call for the same pattern reuses the earlier ring count.
 */
package oracle.xdo.svg.obj;

import java.util.Hashtable;
import java.util.Vector;

import oracle.xdo.svg.PDFGradientString;

import org.xml.sax.AttributeList;

public class SVGRadialGradient extends SVGObject {
  private String _cx;
  private String _cy;
  private String _fx;
  private String _fy;
  private String _r;
  private String _id;
  private String _spreadMethod = "pad";
  private String _gradientTransform = null;
  private String _gradientUnits =  "objectBoundingBox";

  /**
   * Explicit bounding box set by the xdofo:x, xdofo:y, xdofo:w and xdofo:h attributes; when _xw is
   * set it takes precedence over the context's shade bounds.
   */
  private String _xx = null, _xy = null, _xw = null, _xh = null;

  /**
   * Stops in document order; only the first two colors are used when building rings.
   */
  private Vector _stops = new Vector(4);

  public void setCx(String cx) {
    _cx = cx;
  }

  public void setCy(String cy) {
    _cy = cy;
  }
  
  public void setFx(String fx) {
    _fx = fx;
  }
  
  public void setFy(String fy) {
    _fy = fy;
  }


  public void setR(String r) {
    _r = r;
  }
  
  public void setId(String id) {
    _id = id;
  }
  public void setSpreadmethod(String method) {
    _spreadMethod = method;
  }
 
  public void setGradienttransform(String transform) {
    _gradientTransform = transform;
  }
  
  public void setGradientunits(String units) {
    _gradientUnits = units;
  }


  public void setXdofo_x(String x) {
    _xx = x;
  }
 
  public void setXdofo_y(String y) {
    _xy = y;
  }
 
  public void setXdofo_w(String w) {
    _xw = w;
  }

  public void setXdofo_h(String h) {
    _xh = h;
  }

  /**
   * Direct attributes take precedence over the same names inside style; a missing color defaults
   * to white and a missing offset to 0.
   */
  public void setStop(AttributeList list) {
    Hashtable styles = parseStyle(list.getValue("style"));
    String color = list.getValue("stop-color");
    String offset = list.getValue("offset");
    if (color == null)
      color = (String)styles.get("stop-color");
    if (offset == null)
      offset = (String)styles.get("offset");
    if (color == null)
      color = "white";
    if (offset == null)
      offset = "0";
    _stops.addElement(new Stop(new Color(color), parseLengthValue(offset)));
  }

  public void parseText(String s) {
    //do nothing
  }
    
  public String getTranscodedString() {    
    return "";
  }
 
  protected void appendTranscodedString() {
    
  }

  protected void doAttributeListProcess() {
    
  }


  /**
   * Returns a Vector of PDFGradientString, one per ring. The context must already hold the
   * sub-shadings table. An earlier result cached under "/" plus the pattern name sets count, the
   * number of rings to emit; -1 means the cache sets no limit.
   */
  public Object getTranscodedObject() {
    int count = -1;
    String patName = _ctx.getPatternName(_id);
    Hashtable subShadings = (Hashtable)_ctx.getContext(SVGContext.CONTEXT_SUB_SHADINGS);    
    Vector cacheGradients = (Vector)subShadings.get("/" + patName);
   
    if (cacheGradients != null)
      count = cacheGradients.size();
    Vector gradients = new Vector(3);
    SVGCoordinate bounding[] = null;
    Hashtable shadingBounding = (Hashtable)_ctx.getContext(SVGContext.CONTEXT_SHADE_BOUNDINGS);
    if (shadingBounding != null)
      bounding = (SVGCoordinate[])shadingBounding.get("/" +  patName);
    
    double w, h, xx, xy,cx,cy,fx,fy,r;
    // Box precedence: explicit xdofo values, then the shade bounds stored for this pattern, then a
    // unit box at the origin.
    if (_xw != null) { // get bounding box directly
      w = parseDouble(_xw);
      h = parseDouble(_xh);
      xx = parseDouble(_xx);
      xy = parseDouble(_xy);
    } else if (bounding != null) {
      normalizeBounding(bounding);
      xx = bounding[0].getX();
      xy = bounding[0].getY();
      w = bounding[1].getX() - bounding[0].getX();
      h = bounding[1].getY() - bounding[0].getY();
    }else { //no bounding box info, use 1.0/1.0
      xx = xy = 0.0;
      w = h = 1.0;
    }
    
    
    // userSpaceOnUse reads cx, cy, fx and fy as absolute lengths; the center defaults to the box
    // middle and the focus to the center, and the radius is scaled by the geometric mean of the
    // two ratios.
    if ("userSpaceOnUse".equals(_gradientUnits)) {
      if (_cx == null) {
        cx = xx + w/2;
      } else   
        cx = parseLengthValue(_cx);
      if (_cy == null) {
        cy = xy + h/2;
      } else
        cy = parseLengthValue(_cy);
      if (_fx == null) {
        fx = cx;
      }else
        fx = parseLengthValue(_fx);
      if (_fy == null) {
        fy = cy;
      } else
        fy = parseLengthValue(_fy);
      double rv = parseLengthValue(_r);
      r = rv * Math.sqrt(_ratiox * _ratioy);
    } else { // objectBoundingBox
      // Bounding-box values are fractions of the box; the 0.5 defaults are written back into the
      // fields, so they persist on later calls. With w = h = 100, both ratios 1 and r = 0.5, the
      // radius is 0.5 * sqrt(100^2 + 100^2), about 70.7.
      if (_cx == null) _cx = "0.5";
      if (_cy == null) _cy = "0.5";
      cx = xx + w * parseLengthValue(_cx);
      cy = xy + h * parseLengthValue(_cy);
      fx = xx + w * parseLengthValue(_fx!=null?_fx:_cx);
      fy = xy + h * parseLengthValue(_fy!=null?_fy:_cy);
      // always uses a value calculated by square root of the square sum
      double rv = parseLengthValue(_r);
      r = Math.sqrt(w*w*_ratiox*_ratiox*rv*rv + h*h*_ratioy*_ratioy*rv*rv);
    }
   
    boolean start_gradExt = true, end_gradExt = true;
    // Only pad, the default, keeps both extend flags on; reflect and repeat both turn them off.
    if ("reflect".equals(_spreadMethod)) {
      start_gradExt = false;
      end_gradExt = false;
    } else if ("repeat".equals(_spreadMethod)) {
      start_gradExt = false;
      end_gradExt = false;
    }
      
    // Each pass draws a ring of width r. Odd passes go from stop 0 to stop 1 and even passes go
    // the other way; a lone stop supplies both colors. Names after the first get the suffix "_i".
    int i = 1;
    double r1 = 0.0, r2 = r, cr = r2 - r1;
    do {
      PDFGradientString gradient = new PDFGradientString("/" + patName + (i>1?"_" + i:""), 
                                         3, 
                                         start_gradExt, end_gradExt);
      gradient.setPatternColors(((Stop)_stops.elementAt(Math.min(i%2!=0?0:1, _stops.size()-1))).getColor(),
                                ((Stop)_stops.elementAt(Math.min(i%2!=0?1:0, _stops.size()-1))).getColor());
      Coordinate coord1 = new Coordinate(cx, cy, _ratiox, _ratioy, 0, 0);
      Coordinate coord2 = new Coordinate(fx, fy, _ratiox, _ratioy, 0, 0);
      gradient.setCoordinates(convertX(coord1.getX()), convertX(coord2.getX()),
                              convertY(coord1.getY()), convertY(coord2.getY()),
                              r1, r2);
      gradients.addElement(gradient);                           
      r1 = r2;
      r2 = r2 + cr;
      // Without a cache, the loop stops once the next outer radius passes 0.5. r = 0.2 emits rings
      // 0 to 0.2 and 0.2 to 0.4, and then r2 = 0.6 ends it, while r = 70.7 emits a single ring.
      // With a cached count it stops after count rings, and a near-zero radius stops after one.
      if ((r2>0.5 && count<0) || r2<0 || (count>0 && i>=count) ||
          Math.abs(cr)<=Double.MIN_VALUE)
        break;
      i++;
    } while (true);
    // Replaces the cache, so the next call for this pattern emits as many rings as this one did.
    subShadings.put("/" + patName, gradients);
    return gradients;
  }

  public String toString() {
    return String.valueOf(_stops);
  }

    

  /**
   * A parsed stop; toString renders it as a stop element, and the gradient's toString lists these.
   */
  static class Stop {
    private Color _stopColor;
    private double _offset;
    public Stop(Color stopColor, double offset) {
      _stopColor = stopColor;
      _offset = offset;
    }
    public Color getColor() {
      return _stopColor;
    }
    public String toString() {
      StringBuffer sb = new StringBuffer(100);
      sb.append("<stop stop-color='").append(_stopColor).append("' offset='").append(_offset).append("'>");
      return sb.toString();
    }
  }
  
}
