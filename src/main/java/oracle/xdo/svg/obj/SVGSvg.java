/*
 * Reads the root svg element's size, viewBox and alt. From these it derives the x and y ratios
 * that map SVG units onto the PDF area held in the context, and stores them there for later
 * elements.
 */
package oracle.xdo.svg.obj;

import java.util.StringTokenizer;

import oracle.xdo.common.log.Logger;

public class SVGSvg extends SVGObject {
  protected String _width;
  protected String _height;
  protected String _viewBox;
  protected String _alt;
  
  public void setWidth(String w) {
    _width = w;
  }
  public void setHeight(String h) {
    _height = h;
  }
  public void setViewbox(String vb) {
    _viewBox = vb;
  }
  
  public void setXdofo_alt(String s){
    _alt = s;
  }

  public void setXml_space(String s){ 
    // Only preserve or default, in any case, is stored; any other value leaves the context
    // unchanged.
    if ("preserve".equalsIgnoreCase(s.trim())) {
        _ctx.setContext(SVGContext.CONTEXT_XMLSPACE, s);
        Logger.log("svg xml space is set to 'preserve'", 1);
    }else if("default".equalsIgnoreCase(s.trim())) {
        _ctx.setContext(SVGContext.CONTEXT_XMLSPACE, s);
        Logger.log("svg xml space is set to 'default'", 1);
    }
  }

  protected  void doAttributeListProcess(){
    // A missing width or height copies the other; when both are missing each becomes 1000.
    if (_width == null) {
      if (_height != null)
        _width = _height;
      else 
        _width = _height = "1000";
    } else if (_height == null)
      _height = _width;
    // parseLength to get width and height
    SVGPDFInfo info  = (SVGPDFInfo) _ctx.getContext(SVGContext.CONTEXT_PDF_INFO);  
    double dw = info.getWidth();
    double dh = info.getHeight();
    
    double w = parseLengthValue(dw, _width);
    double h = parseLengthValue(dh, _height);
    double rx, ry;
    // For the background case the ratio stays 1 and the PDF area is resized to the SVG size
    // instead.
    if("background".equals(_alt)){
        //if alt="background" ratio is 1.0
        rx=ry=1.0;
        info.setWidth(w);
        info.setHeight(h);
    }else if (_viewBox==null) {
      // Without a viewBox the ratio is PDF size over SVG size: a 500-wide area and width 1000 give
      // 0.5.
      rx = dw/w;
      ry = dh/h;
    }else{
      StringTokenizer st = new StringTokenizer(_viewBox, " \t\n\r\f,");
      // the viewBox origin is read but not used
      parseDouble(st.nextToken());
      parseDouble(st.nextToken());
      // Only the viewBox width and height set the scale: a 500-wide area and "0 0 1000 800" give
      // rx = 0.5.
      double x2 = parseDouble(st.nextToken());
      double y2 = parseDouble(st.nextToken());
      rx = dw/x2;
      ry = dh/y2;
    }
    
    _ctx.setContextDouble(SVGContext.CONTEXT_RATIO_X, rx);
    _ctx.setContextDouble(SVGContext.CONTEXT_RATIO_Y, ry);
    
     
  }
  
  public String getTranscodedString() {
    return "";
  }
  public void appendTranscodedString() {
  }
    
  public void parseText(String t) {
  }
}
