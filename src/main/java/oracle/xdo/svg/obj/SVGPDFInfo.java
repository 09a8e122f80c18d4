/*
 * Holds the page geometry and output settings that SVG objects read through the context.
 * SVGObject.setContext reads the page height, the Y-translation flag and the X/Y origin for
 * convertX and convertY. normalizeBounding uses the page size to replace infinite bounding
 * corners. Only the width and height of the paintable rectangle can change after construction.
 */
package oracle.xdo.svg.obj;

import java.awt.color.ColorSpace;
import java.util.Properties;

import oracle.xdo.common.lang.LocaleUtil;
import oracle.xdo.generator.Generator;

public class SVGPDFInfo {
  public static final double DEFAULT_PAGE_WIDTH = 612;
  public static final double DEFAULT_PAGE_HEIGHT = 792;
  public static final String SVG_PDF_INFO_COUNT = "_INFO_COUNT";

  protected double _pageWidth;
  protected double _pageHeight;
  // paintable rectangle
  protected double _xCoordinate;
  protected double _yCoordinate;
  protected double _width;
  protected double _height;
  /**
   * When true, convertY flips Y against the page height.
   */
  protected boolean _translateY;
  // generator interface
  protected Generator _generator;
  protected String _locale;
  protected Properties _props;
  protected ColorSpace _cs;

  public SVGPDFInfo(Generator gen) {
    // Page is 8.5×11 inches at 72 points per inch; the rectangle starts 10% in (612×0.1=61.2,
    // 792×0.1=79.2) and covers 80% (489.6, 633.6). There is no colour space and the properties
    // start empty.
    this(gen, DEFAULT_PAGE_WIDTH, DEFAULT_PAGE_HEIGHT, 61.2, 79.2, 489.6, 633.6, true,
         LocaleUtil.getDefaultLocaleString(), null, new Properties());
  }

  public SVGPDFInfo(Generator gen, double pw, double ph, double x, double y, double w,double h, boolean ty,
                    String locale, ColorSpace cs, Properties props) {
    _generator = gen;
    _pageWidth = pw;
    _pageHeight = ph;
    _xCoordinate = x;
    _yCoordinate = y;
    _width = w;
    _height = h;
    _translateY = ty;
    _locale = locale;
    _cs = cs;
    _props = props;
  }

  public double getPageWidth() {
    return _pageWidth;
  }

  public double getPageHeight() {
    return _pageHeight;
  }
  
  public double getX() {
    return _xCoordinate;
  }

  public double getY() {
    return _yCoordinate;
  }

  public double getWidth() {
    return _width;
  }

  public double getHeight() {
    return _height;
  }

  public void setWidth(double width) {
    _width = width;
  }
  
  public void setHeight(double height) {
    _height = height;
  }
  
  public boolean isTranslateY() {
    return _translateY;
  }
  
  public Generator getGenerator() {
    return _generator;
  }

  public String getLocale() {
    return _locale;
  }

  public ColorSpace getColorSpace() {
    return _cs;
  }

  public Properties getProperties() {
    return _props;
  }
}
