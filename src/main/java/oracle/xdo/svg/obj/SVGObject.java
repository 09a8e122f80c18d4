package oracle.xdo.svg.obj;

import java.util.Hashtable;

import oracle.xdo.svg.PDFDrawingString;

/**
 * Abstract Class of SVG Object Object Tree Node
 */
public abstract class SVGObject extends SVGProperty {
  public static final String EOL = "\r\n";

  // Last Move To Coordinate
  protected Coordinate _lastMoveCord = new Coordinate("0", "0");

  protected StringBuffer _cmd = new StringBuffer(1024);

  // Context
  protected SVGContext _ctx;

  // X Coordinate Zoom Ratio
  protected double _ratiox = 0.05000000074505806d;

  // Y Coordinate Zoom Ratio
  protected double _ratioy = 0.05000000074505806d;

  // Graph Status
  protected SVGGraphStatus _status;
  // Should Translate Y Coordinate
  protected boolean _translateY;
  protected double _pdfHeight;
  // Offset X/Y 
  protected double _offsetX = 0.0d;
  protected double _offsetY = 0.0d;
  
  /** 
   * Set SVGContext of this Object instance and take over from it
   * the zoom ratios, the graph status, the page info (Y translation,
   * page height, X/Y offset) and the last move coordinate.
   * @param ctx The SVGContext for transcoding
   */
  public void setContext(SVGContext ctx) {
    _ctx = ctx;
    _ratiox = ctx.getContextDouble(SVGContext.CONTEXT_RATIO_X);
    _ratioy = ctx.getContextDouble(SVGContext.CONTEXT_RATIO_Y);
    _status = (SVGGraphStatus)ctx.getContext(SVGContext.CONTEXT_GRAPH_STATUS);
    SVGPDFInfo info = (SVGPDFInfo)ctx.getContext(SVGContext.CONTEXT_PDF_INFO);
    _translateY = info.isTranslateY();
    _pdfHeight = info.getPageHeight();
    _offsetX = info.getX();
    _offsetY = info.getY();
    // Refreshed from the graph status, which was itself just read from the context.
    _lastMoveCord = (Coordinate)getLastMove();
  }


  public void setGraphStatus(SVGGraphStatus gstatus) {
    _status = gstatus;
  }


  public void setStatus(String name, String value) {
    _status.setStatus(name, value);
  }

  public void setLastMove(SVGCoordinate cord) {
    _status.setLastMove(cord);
  }

  public String getStatus(String name) {
    return _status.getStatus(name);
  }

  public SVGCoordinate getLastMove() {
    return _status.getLastMove();
  }

  /**
   * Infinite bounds mean the box has no extent on that side; the first corner becomes the origin
   * and the second becomes the page size. Only X is checked for each corner.
   */
  protected void normalizeBounding(SVGCoordinate[] bounding) {
    final SVGPDFInfo info = (SVGPDFInfo)_ctx.getContext(SVGContext.CONTEXT_PDF_INFO);
    if (bounding[0].getX() == Double.NEGATIVE_INFINITY) {
      bounding[0] = new SVGCoordinate(0, 0);
    }
    if (bounding[1].getX() == Double.POSITIVE_INFINITY) {
      bounding[1] = new SVGCoordinate(info.getPageWidth(), info.getPageHeight());
    }
  }

  /**
   * Style goes directly to the base class; other names are tried on the graph status first and
   * fall back to the base class only if it declines them.
   */
  public boolean invokeSetting(String name, String value) {
    if ("style".equals(name)) { //style
      return super.invokeSetting(name, value);
    }
    if (!_status.invokeSetting(name, value)) {
      return super.invokeSetting(name, value);
    }
    return true;
  }

  protected void addEOL() {
    _cmd.append(EOL);
  }

  protected void addSpace() {
    _cmd.append(' ');
  }

  public String getCurrentCommandString() {
    return _cmd.toString();
  }

  /**
   * get double from String
   *
   * @param s String
   * @return double
   */
  protected final static double parseDouble(String s) {
    return parseDouble(s, 0);
  }

  /**
   * get double from String with default value
   * if given String s is null or empty
   *
   * @param s String
   * @param def <code>double</code> value if given s is null or empty
   * @return double
   */
  protected final static double parseDouble(String s, double def) {
    if (s == null) {
      return def;
    }
    if (s.length() == 0) {
      return def;
    }
    // With no '.' the value goes to Long.parseLong, so "1e3" or "5" with trailing spaces throws
    // NumberFormatException, while "1.5" goes to Double.
    boolean isInt = true;
    for (int i = 0; i < s.length(); i++) {
      if (s.charAt(i) == '.') {
        isInt = false;
        break;
      }
    }
    return (isInt) ? Long.parseLong(s) : Double.valueOf(s).doubleValue();
  }

  /**
   * get relative x double
   *
   * @param s
   * @return <code>double</code>
   */
  protected final double parseDoubleRX(String s) {
    return parseLengthValue(s) * _ratiox;
  }

  /**
   * get relative y double
   *
   * @param s
   * @return <code>double</code>
   */
  protected final double parseDoubleRY(String s) {
    return parseLengthValue(s) * _ratioy;
  }

  /**
   * get the length
   *
   * @param s
   * @return double
   */
  protected final static double parseLengthValue(String s) {
    return parseLengthValue(1, s);
  }
  
  /**
   * sv is the reference length for percentages: parseLengthValue(200, "25%") gives 50. pt and px
   * count 1:1, in is 72 and cm about 28.35, all in points.
   */
  protected final static double parseLengthValue(double sv, String s) {
    double rate = 1;
    String values;
    if (s == null) {
      return 0;
    }
    s = s.trim();
    if (s.endsWith(";")) {
      s = s.substring(0, s.length() - 1);
    }
    if (s.endsWith("pt") || s.endsWith("px")) {
      values = s.substring(0, s.length() - 2).trim();
    } else if (s.endsWith("in")) {
      rate = 72;
      values = s.substring(0, s.length() - 2).trim();
    } else if (s.endsWith("mm")) {
      rate = 2.8346457481384277d;
      values = s.substring(0, s.length() - 2).trim();
    } else if (s.endsWith("cm")) {
      rate = 28.34645652770996d;
      values = s.substring(0, s.length() - 2).trim();
    } else if (s.endsWith("%")) {
	  // Percentages return at once, so a unit before % is not handled and "50%" gives 0.5 with the
	  // default sv of 1.
	  double rate1 = parseDouble(s.substring(0, s.length() - 1).trim());
	  return (sv*rate1/100);
    } else {
      values = s.trim();
    }
    return parseDouble(values) * rate;
  }

  public abstract void parseText(String s);

  public Object getTranscodedObject() {
    return new PDFDrawingString(getTranscodedString());
  }

  public void setClass(String cls) {
    Hashtable styles = (Hashtable)_ctx.getContext(SVGContext.CONTEXT_STYLES);
    if (styles != null) {
      // Only an exact ".name" key matches, so a class list like "a b" finds nothing.
      String key = "." + cls; //class styles are keyed with a leading dot
      if (styles.containsKey(key)) {
        setStyle((String)styles.get(key));
      }
    }
  }

  public abstract String getTranscodedString();

  protected abstract void appendTranscodedString();
  
  /**
  * y coordinate conversion
  */
  final protected double convertY(double y) {
    // Flips Y for a bottom-left origin. Example: height 792, offset 79.2, y 10 gives 702.8.
    if (_translateY) {
      return _pdfHeight - (y + _offsetY);
    }else{
      return y + _offsetY;
    }
  }

  /**
  * x coordinate conversion
  */
  final protected double convertX(double x) {
    return x + _offsetX;
  }

  /**
  * y coordinate conversion
  */
  final protected double convertY(String y) {
    return convertY(parseDoubleRY(y));
  }

  /**
  * x coordinate conversion
  */
  final protected double convertX(String x) {
    return convertX(parseDoubleRX(x));
  }

}
