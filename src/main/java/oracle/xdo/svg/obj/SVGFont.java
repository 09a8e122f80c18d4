package oracle.xdo.svg.obj;

import java.util.Vector;

import oracle.xdo.svg.PDFType3SVGFont;

import org.xml.sax.AttributeList;

/**
 * SVGFont object.
 * 
 *
 */
public class SVGFont extends SVGObject {
  private double _horizOriginX = 0.0;
  private double _horizOriginY = 0.0;
  private double _horizAdvX = 0.0; 
  private double _vertOriginX =0.0;
  private double _vertOriginY =0.0;
  private double _vertAdvY = 0.0;
  private String _fontFamily = "anonymous";
  private double _unitsPerEm = 1024;
  private String _panose1;
  private double _ascent = 0.0;
  private double _decent = 0.0;
  
  private Vector _glyphs = new Vector(1000);
  private Glyph _currentGlyph = null;
  private Glyph _missingGlyph = null;
  
  public void setHorizOriginX(String x)
  {
    _horizOriginX = parseDouble(x);
  }
  
  public void setHorizOriginY(String y)
  {
    _horizOriginY = parseDouble(y);
  }
  
  public void setHorizAdvX(String x)
  {
    _horizAdvX = parseDouble(x);
  }
  
  public void setVertOriginX(String x)
  {
    _vertOriginX = parseDouble(x);
  }
  
  public void setVertOriginY(String y)
  {
    _vertOriginY = parseDouble(y);
  }
  
  public void setVertAdvY(String y)
  {
    _vertAdvY = parseDouble(y);
  }
  
  public Vector getGlyphs()
  {
    return _glyphs;
  }
  
  public void setFontFace(AttributeList atts){
    _fontFamily = atts.getValue("font-family");
    _unitsPerEm = parseDouble(atts.getValue("units-per-em"));
    _panose1 = atts.getValue("panose-1");
    _ascent = parseDouble(atts.getValue("ascent"));
    _decent = parseDouble(atts.getValue("descent"));
  }
  
  public void setMissingGlyph(AttributeList atts) {
    _missingGlyph = new Glyph(atts, _horizAdvX, _vertOriginX, _vertOriginY, _vertAdvY);
    _currentGlyph = _missingGlyph;
  }
  
  public void setGlyph(AttributeList atts) {
    _currentGlyph = new Glyph(atts, _horizAdvX, _vertOriginX, _vertOriginY, _vertAdvY);
    _glyphs.addElement(_currentGlyph);
  }
  
  public void setPath(AttributeList atts) {
    if( _currentGlyph != null) _currentGlyph.setPath(atts);
  }
  
  public void parseText( String txt ){

  }

   /**
   * return ""
   * @return ""
   */
  public String getTranscodedString() {
    return "";
  }

  /**
   * Do nothing.
   */
  protected void appendTranscodedString() {}
  
  protected void doAttributeListProcess(){
  }
  
  public Object getTranscodedObject() {
    PDFType3SVGFont font = new PDFType3SVGFont(_fontFamily);
    int size = _glyphs.size();
    String[] commands = new String[size];
    char[] unicodes = new char[size]; 
    double[] widths = new double[size];
    for (int i=0; i<commands.length; i++){
      Glyph glyph =(Glyph)_glyphs.elementAt(i);
      commands[i] = glyph.getTranscodedString();
      unicodes [i]= glyph.getUnicode();
      widths[i]= glyph.getHorizAdvX();
    }
    font.setUnicodes(unicodes);
    font.setAscent(_ascent);
    font.setDescent(_decent);
    font.setWidths(widths);
    font.setHorizAdvX(_horizAdvX);
    font.setGlyphCommands(commands);
    font.setFontMatrix(new double[]{1.0/_unitsPerEm,0,0,1.0/_unitsPerEm,0,0});
    if (_missingGlyph !=null){
      font.setMissingGlyphCommand(_missingGlyph.getTranscodedString());
      font.setMissingGlyphWidth(_missingGlyph.getHorizAdvX());
    }
    return font;
  }
  
  static class Glyph extends SVGPath {
    protected Vector _paths = new Vector(3);
    protected char _unicode;
    protected String _glyphName;
    protected String _orientation;
    protected String _arabicForm;
    protected String _lang;
    protected double _horizAdvXg;
    protected double _vertOriginXg; 
    protected double _vertOriginYg;
    protected double _vertAdvYg;

    public Glyph(AttributeList atts, double hadvx, double vorgx, double vorgy, double vadvy) {
      //set default ratio
      _ratioy = 1;
      _ratiox = 1;
      String str = atts.getValue("unicode");
      if (str != null) {
        _unicode = str.charAt(0);
      } else {
        _unicode = '\u0000'; // missing default char
      }
      _horizAdvXg = parseDouble(atts.getValue("horiz-adv-x"), hadvx);
      _vertOriginXg = parseDouble(atts.getValue("vert-origin-x"), vorgx);
      _vertOriginYg = parseDouble(atts.getValue("vert-origin-y"), vorgy);
      _vertAdvYg = parseDouble(atts.getValue("vert-adv-y"), vadvy);
      setD(atts.getValue("d"));
      _glyphName = atts.getValue("glyph-name");
      _orientation = atts.getValue("orientation");
      _arabicForm = atts.getValue("arabic-form");
      _lang = atts.getValue("lang");
    }
    public double getHorizAdvX() {
      return _horizAdvXg;
    }
    public void setPath(AttributeList atts) {
      setD(atts.getValue("d"));
    }
    public char getUnicode() {
      return _unicode;
    }

    @Override
    public String getTranscodedString() {
      setD(_d);
      if (_d != null) {
        appendTranscodedString(false);
        return getCurrentCommandString();
      }
      return "";
    }
    @Override
    public String toString() {
      return getTranscodedString();
    }
 }
}
