/*
 * Turns an SVG linearGradient element into a list of PDF axial shadings, one for each pair of
 * neighbouring stops. The setters keep raw attribute strings, and setStop is called once per stop
 * element. getTranscodedObject needs the context to be set first and at least one stop to exist.
 * It works out a bounding box, moves the gradient vector into box fractions, and for reflect or
 * repeat keeps stepping that vector forward to emit more tiles. The list is also stored in the
 * context's sub-shadings under "/" plus the pattern name.
 */
package oracle.xdo.svg.obj;

import java.awt.geom.AffineTransform;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.xdo.common.log.Logger;
import oracle.xdo.svg.PDFGradientString;

import org.xml.sax.AttributeList;

/**
 * SVG linearGradient element, transcoded into PDF axial shadings.
 */
public class SVGLinearGradient extends SVGObject {
  private String _x1;
  /**
   * parseLengthValue("100%") gives 1 and a null string gives 0, so the default vector runs from
   * (0,0) to (1,0) across the box.
   */
  private String _x2 = "100%"; //default value
  private String _y1;
  private String _y2;
  private String _id;
  private String _gradientUnits = "objectBoundingBox";
  private String _spreadMethod = "pad";
  private String _gradientTransform = null;

  private String _xx = null;
  private String _xy = null;
  private String _xw = null;
  private String _xh = null;

  //the stops of this gradient, in the order they were added
  private Vector<Stop> _stops = new Vector<Stop>(4);

  public SVGLinearGradient() {
  }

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

  /**
   * the following 4 give an explicit bounding box (x, y, width, height).
   */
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
   * Attributes win over the style string, with fallbacks white, offset 0 and opacity 1; "50%" and
   * "0.5" both give an offset of 0.5. Stops keep call order and are not sorted.
   */
  public void setStop(AttributeList list) {
    //stop-color:rgb(255,255,0);stop-opacity:1

    Hashtable styles = parseStyle(list.getValue("style"));

    String color = list.getValue("stop-color");
    String offset = list.getValue("offset");
    String opacity = list.getValue("stop-opacity");

    if (color == null) {
      color = (String)styles.get("stop-color");
    }
    if (offset == null) {
      offset = (String)styles.get("offset");
    }
    if (opacity == null) {
      opacity = (String)styles.get("stop-opacity");
    }
    if (color == null) {
      color = "white";
    }
    if (offset == null) {
      offset = "0";
    }
    if (opacity == null) {
      opacity = "1";
    }

    Color c = new Color(color);
    double off = parseLengthValue(offset);
    double alpha = parseLengthValue(opacity);

    Stop s = new Stop(c, off, alpha);
    _stops.addElement(s);
  }

  public void parseText(String s) {
  }

  public String getTranscodedString() {
    return "";
  }

  protected void appendTranscodedString() {
  }

  protected void doAttributeListProcess() {
  }

  public Object getTranscodedObject() {
    Vector<PDFGradientString> result = new Vector<PDFGradientString>(3);
    String patName = _ctx.getPatternName(_id);

    final Hashtable shadingBounding = (Hashtable)_ctx.getContext(SVGContext.CONTEXT_SHADE_BOUNDINGS);
    SVGCoordinate[] bounding = null;
    if (shadingBounding != null) {
      bounding = (SVGCoordinate[])shadingBounding.get("/" + patName);
    }
    double w, h, xx, xy;
    if (_xw != null) {
      w = parseDouble(_xw); h = parseDouble(_xh);
      xx = parseDouble(_xx); xy = parseDouble(_xy);
    } else if (bounding != null) {
      // Replaces infinite corners with the page origin and the page size before they are used.
      normalizeBounding(bounding);
      xx = bounding[0].getX(); xy = bounding[0].getY(); //zero point
      // For example, corners (100,200) and (300,250) give xx=100, xy=200, w=200 and h=50.
      w = bounding[1].getX() - bounding[0].getX(); h = bounding[1].getY() - bounding[0].getY();
    } else { //no bounding box known, use the unit square
      xx = xy = 0; w = h = 1;
    }

    double x1 = parseLengthValue(_x1);
    double x2 = parseLengthValue(_x2);
    double y1 = parseLengthValue(_y1);
    double y2 = parseLengthValue(_y2);

    if (_gradientTransform != null) {
      // The delimiters split "rotate(30)" into "rotate" and "30", so each argument is read as its
      // own token. Transforms are applied to both endpoints in the order they appear.
      StringTokenizer st = new StringTokenizer(_gradientTransform, "(), ");
      while (st.hasMoreTokens()) {
        String token = st.nextToken();
        if (token.startsWith("rotate")) {//only the angle is applied
          String p = st.nextToken();
          // Rotation is about the origin: rotate(90) sends (1,0) to about (0,1).
          double rotRadian = Math.toRadians(Double.parseDouble(p));
          AffineTransform at = AffineTransform.getRotateInstance(rotRadian);
          double[] dstPts = new double[] {0, 0}, srcPts = new double[] {x1, y1};
          at.transform(srcPts, 0, dstPts, 0, 1);
          x1 = dstPts[0]; y1 = dstPts[1];

          dstPts[0] = 0; dstPts[1] = 0;
          srcPts[0] = x2; srcPts[1] = y2;
          at.transform(srcPts, 0, dstPts, 0, 1);
          x2 = dstPts[0]; y2 = dstPts[1];
        } else if (token.startsWith("matrix")) {
          String s = st.nextToken();
          double ma = Double.parseDouble(s);
          s = st.nextToken();
          double mb = Double.parseDouble(s);
          s = st.nextToken();
          double mc = Double.parseDouble(s);
          s = st.nextToken();
          double md = Double.parseDouble(s);
          s = st.nextToken();
          double mx = Double.parseDouble(s);
          s = st.nextToken();
          double my = Double.parseDouble(s);

          // The six numbers a b c d e f map (x,y) to (a*x + c*y + e, b*x + d*y + f).
          AffineTransform at = new AffineTransform(ma, mb, mc, md, mx, my);
          double[] dstPts = new double[] {0, 0}, srcPts = new double[] {x1, y1};
          at.transform(srcPts, 0, dstPts, 0, 1);
          x1 = dstPts[0]; y1 = dstPts[1];

          dstPts[0] = 0; dstPts[1] = 0;
          srcPts[0] = x2; srcPts[1] = y2;
          at.transform(srcPts, 0, dstPts, 0, 1);
          x2 = dstPts[0]; y2 = dstPts[1];
        } else {
          Logger.log("gradient transform not implemented: " +
                     token.toString(), 6);
        }
      }
    }

    if ("userSpaceOnUse".equals(_gradientUnits)) {
      x1 = (x1 - xx) / w;
      x2 = (x2 - xx) / w;
      y1 = (y1 - xy) / h;
      y2 = (y2 - xy) / h;
    }
    //pad reflect repeat
    boolean start_gradExt = true;
    boolean end_gradExt = true;

    // Tiled modes turn off end extension; only pad lets the first and last colours spread past the
    // vector.
    if ("reflect".equals(_spreadMethod)) {
      start_gradExt = false;
      end_gradExt = false;
    } else if ("repeat".equals(_spreadMethod)) {
      start_gradExt = false;
      end_gradExt = false;
    }

    //add two dummy stops at the frontend and the endline
    //if there's no stops at 0 or 1 offset.
    Stop s1 = _stops.elementAt(0);
    Stop s2 = _stops.elementAt(_stops.size() - 1);
    // With stops at 0.2 and 0.8, copies are added at 0 and 1, giving four stops and three
    // shadings. s2 was read before the first insert, so it is still the original last stop.
    // Inserting at size() appends.
    if (s1.getOffset() != 0) {
      _stops.insertElementAt(new Stop(s1.getColor(), 0, s1.getOpacity()), 0);
    }
    if (s2.getOffset() != 1) {
      _stops.insertElementAt(new Stop(s2.getColor(), 1, s2.getOpacity()),
                             _stops.size());
    }

    // The length of the first vector, which each later tile is shifted by.
    double cx = x2 - x1;
    double cy = y2 - y1; //add it to k times
    int i = 1;
    int j = 0;
    int l = _stops.size();
    int cnt = 0;
    // A zero-length vector skips the loop, and an empty list is registered.
    while (cx != 0 || cy != 0) { //as long as there's have a repeat shading
      for (j = 0; j < l - 1; j++) {
        s1 = _stops.elementAt(j);
        s2 = _stops.elementAt(j + 1);
        // Names run "/pat", "/pat_2", "/pat_3" across all tiles, because cnt is never reset.
        String id = "/" + patName + ((cnt > 0) ? "_" + (cnt + 1) : "");
        PDFGradientString gradPDF = new PDFGradientString(id, 2, false, false);
        // Only the segment touching offset 0 may extend backward, and only the one touching offset
        // 1 may extend forward.
        if (s1.getOffset() == 0) {
          gradPDF.setStartExtend(start_gradExt);
        }
        if (s2.getOffset() == 1) {
          gradPDF.setEndExtend(end_gradExt);
        }
        // With reflect, odd passes keep the stop order and even passes swap it, so colours
        // alternate direction from tile to tile; other methods keep the order.
        if (i % 2 == 1 || !"reflect".equals(_spreadMethod)) { //i odd as the positive dir
          //if in postive stop list, color same as gradient stop offset
          gradPDF.setPatternColors(s1.getColor(), s2.getColor());
          gradPDF.setGradientOpacity((float)s1.getOpacity(),
                                     (float)s2.getOpacity());
        } else {
          //if in negative stop list, color reverse as gradient stop offset
          gradPDF.setPatternColors(s2.getColor(), s1.getColor());
          gradPDF.setGradientOpacity((float)s2.getOpacity(),
                                     (float)s1.getOpacity());
        }

        double dx = x2 - x1;
        double dy = y2 - y1;
        // Point = box origin + box size × (start + delta × offset); for example, xx=100, w=200,
        // x1=0, dx=1 and offset 0.5 give 200.
        double x = xx + w * (x1 + dx * s1.getOffset());
        double y = xy + h * (y1 + dy * s1.getOffset());

        //adjust relative value.
        Coordinate coord1 = new Coordinate(x, y, _ratiox, _ratioy, 0.0d, 0.0d);
        x = xx + w * (x1 + dx * s2.getOffset());
        y = xy + h * (y1 + dy * s2.getOffset());
        Coordinate coord2 = new Coordinate(x, y, _ratiox, _ratioy, 0.0d, 0.0d);

        //apply conversion for pdf coordinate
        gradPDF.setCoordinates(convertX(coord1.getX()), convertX(coord2.getX()),
                               convertY(coord1.getY()), convertY(coord2.getY()));
        result.addElement(gradPDF);
        cnt++;
      }
      // Pad draws a single pass only.
      if (start_gradExt) { //pad extends the end colours, no tiling
        break;
      }
      // Each tile starts where the last one ended. For a vector from 0 to 0.25, tiles end at 0.25,
      // 0.5, 0.75 and 1.0, then 1.25 stops the loop.
      x1 = x2;
      x2 = x1 + cx;
      if (!(0.0d <= x2 && x2 <= 1.0d)) {
        break;
      }
      y1 = y2;
      y2 = y1 + cy;
      if (!(0.0d <= y2 && y2 <= 1.0d)) {
        break;
      }
      // i counts tiles; its parity picks the reflect colour order.
      i++;
    }
    //register the shadings under the pattern name
    final Hashtable subShadings = (Hashtable)_ctx.getContext(SVGContext.CONTEXT_SUB_SHADINGS);
    // The context must hold a sub-shadings table here.
    subShadings.put("/" + patName, result);
    return result;
  }

  /**
   * One gradient stop: a colour, an offset as a fraction, and an opacity.
   */
  static class Stop {
    private Color _stopColor;
    private double _offset;
    private double _opacity;

    public Stop(Color stopColor, double offset, double opacity) {
      _stopColor = stopColor;
      _offset = offset;
      _opacity = opacity;
    }

    public Color getColor() {
      return _stopColor;
    }

    public double getOffset() {
      return _offset;
    }

    public double getOpacity() {
      return _opacity;
    }

    /**
     * Renders the stop in an SVG-like form for logs.
     */
    public String toString() {
      StringBuffer sb = new StringBuffer(100);
      sb.append("<stop")
      .append(" stop-color='")
      .append(_stopColor)
      .append("' offset='")
      .append(_offset)
      .append("'")
      .append(" opacity='")
      .append(_opacity)
      .append("'>");
      return sb.toString();
    }
  }
}
