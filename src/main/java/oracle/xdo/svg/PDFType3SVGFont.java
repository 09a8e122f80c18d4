/*
 * Collects the data for a Type 3 font built from SVG glyphs. This covers the name, the drawing
 * command strings for each glyph with their unicodes and widths, a missing-glyph command and
 * width, ascent, descent, a default horizontal advance and a font matrix. The constructor stores
 * the name and works out a bold and italic style from how it ends. The setters store the arrays
 * they are given in place of the old ones.
 */
package oracle.xdo.svg;

public class PDFType3SVGFont extends PDFCommandString {
  
  private String   _fontName;
  private double[] _widths;
  private String[] _glyphCommands;
  private String _missingGlyphCommand;
  private double _missingGlyphWidth;
  private char[]   _unicodes;
  private double _ascent;
  private double _descent;
  private double _horizAdvX;
  private int    _style;
  /**
   * The default matrix scales glyph space by 0.001, so a width of 500 glyph units is half a text
   * space unit.
   */
  private double[] _fontMatrix = {0.001, 0.0, 0.0, 0.001, 0.0, 0.0};
  
  public void setFontName(String name) {
    _fontName = name;
  }

  public void setWidths(double[] widths) {
    _widths = widths;
  }

  public void setAscent(double ascent) {
    _ascent = ascent;
  }

  public void setDescent(double descent) {
    _descent = descent;
  }

  public void setHorizAdvX (double advx) {
    _horizAdvX = advx;
  }

  public void setUnicodes(char[] codes) {
    _unicodes = codes;
  }

  public void setGlyphCommands (String[] commands) {
    _glyphCommands = commands;
  }
  
  public void setFontMatrix(double[] matrix) {
    _fontMatrix = matrix;
  }

  public void setMissingGlyphCommand(String command) {
    _missingGlyphCommand = command;
  }

  public void setMissingGlyphWidth(double width) {
    _missingGlyphWidth = width;
  }

  public String[] getGlyphCommands() {
    return _glyphCommands;
  }

  public String getFontName() {
    return _fontName;
  }

  public double getAscent() {
    return _ascent;
  }

  public double getDescent() {
    return _descent;
  }

  public double getHorizAdvX() {
    return _horizAdvX;
  }

  public double[] getWidths() {
    return _widths;
  }

  public char[] getUnicodes() {
    return _unicodes;
  }
  
  public int getStyle() {
    return _style;
  }

  public double[] getFontMatrix() {
    return _fontMatrix;
  }

  public String getMissingGlyphCommand() { 
    return _missingGlyphCommand; 
  }

  public double getMissingGlyphWidth() { 
    return _missingGlyphWidth; 
  }

  /**
   * The name must be non-null, because parseStyle lower-cases it straight away.
   */
  public PDFType3SVGFont(String name) {
    super(TYPE_FONT_TYPE_3_COMMAND);
    _fontName = name;
    parseStyle();
  }
  
  // style bits: 1 = bold, 2 = italic
  private final void parseStyle() {
    // Matches the end of the lower-cased name, testing " bold italic" before " italic" and "
    // bold". "Serif Bold Italic" gives 3, "Serif Italic" gives 2 and "Serif" gives 0. A name
    // ending in " italic bold" matches only " bold" and gets 1.
    String lname = _fontName.toLowerCase();
    int style = 0;
    int sub = 0;
    String bis = " bold italic";
    String bs = " bold";
    String is = " italic";
    if (lname.endsWith(bis)) {
      style |= 1;
      style |= 2;
      sub = bis.length();
    }
    else if (lname.endsWith(is)) {
      style |= 2;
      sub = is.length();
    }
    else if (lname.endsWith(bs)) {
      style |= 1;
      sub = bs.length();
    }
    _style = style;
  }
  
  public final String toString() {
    StringBuffer sb = new StringBuffer(100);
    sb.append("type3 font: ").append(_fontName);
    return sb.toString();
  }
}
