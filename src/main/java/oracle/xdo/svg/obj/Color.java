/*
 * Parses an SVG color value into three red, green and blue components scaled to 0.0 to 1.0,
 * accepting a hex form, an rgb(...) form or a named color from a built-in table. The constructor
 * trims the text, drops one trailing semicolon and dispatches to one of three parse methods. Both
 * the hex and the rgb parsers fall back to the table entry "none", whose components are all -1 and
 * mark an invisible color. Results are read back as a packed integer, as a space-separated string
 * for PDF output or as separate doubles.
 */
package oracle.xdo.svg.obj;

import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * SVG Color abstraction
 */
public class Color {
  /**
   * RGB color values, each has a value of 0.0 to 1.0
   */
  protected double _r;
  /**
   * Like _r, these hold the component as a fraction, or -1 when the color is "none".
   */
  protected double _g;
  protected double _b;

  /**
   * Static color table
   */ 
  public static final float COLOR_UNIT_VALUE = 1.0f/255.0f;
  /**
   * Entry i holds i times 1/255, so index 0 gives 0.0, index 128 about 0.502 and index 255 about
   * 1.0; both the table builder and the hex parser read scaled components from here.
   */
  public static final float[] COLOR_LOOKUP = new float[256];
  /**
   * Maps a lowercase color name to a double[3] of scaled components; the map is filled once in the
   * static block and only read afterwards.
   */
  public static final Hashtable STATIC_COLORS;

  static {
    // This loop must run before the puts below, because getFloatColorValue reads COLOR_LOOKUP and
    // would otherwise see only zeros.
    for(int i=0; i<256; i++) {
      COLOR_LOOKUP[i] = COLOR_UNIT_VALUE * i;
    }
    
    // The initial capacity of 10 is only a starting size; the Hashtable grows as the entries below
    // are added.
    STATIC_COLORS = new Hashtable(10);
    // Each entry converts 0 to 255 integers through the lookup table, e.g. red {255,0,0} becomes
    // about {1.0, 0.0, 0.0}.
    STATIC_COLORS.put("aliceblue", Color.getFloatColorValue(new int[]{240,248,255}));
    STATIC_COLORS.put("antiquewhite", Color.getFloatColorValue(new int[]{250,235,215}));
    STATIC_COLORS.put("aqua", Color.getFloatColorValue(new int[]{0,255,255}));
    STATIC_COLORS.put("aquamarine", Color.getFloatColorValue(new int[]{127,255,212}));
    STATIC_COLORS.put("azure", Color.getFloatColorValue(new int[]{240,255,255}));
    STATIC_COLORS.put("beige", Color.getFloatColorValue(new int[]{245,245,220}));
    STATIC_COLORS.put("bisque", Color.getFloatColorValue(new int[]{255,228,196}));
    STATIC_COLORS.put("black", Color.getFloatColorValue(new int[]{0,0,0}));
    STATIC_COLORS.put("blanchedalmond", Color.getFloatColorValue(new int[]{255,235,205}));
    STATIC_COLORS.put("blue", Color.getFloatColorValue(new int[]{0,0,255}));
    STATIC_COLORS.put("blueviolet", Color.getFloatColorValue(new int[]{138,46,226}));
    STATIC_COLORS.put("brown", Color.getFloatColorValue(new int[]{165,42,42}));
    STATIC_COLORS.put("burlywood", Color.getFloatColorValue(new int[]{222,184,135}));
    STATIC_COLORS.put("cadetblue", Color.getFloatColorValue(new int[]{95,158,160}));
    STATIC_COLORS.put("chartreuse", Color.getFloatColorValue(new int[]{127,255,0}));
    STATIC_COLORS.put("chocolate", Color.getFloatColorValue(new int[]{210,105,30}));
    STATIC_COLORS.put("coral", Color.getFloatColorValue(new int[]{255,127,80}));
    STATIC_COLORS.put("cornflowerblue", Color.getFloatColorValue(new int[]{100,149,237}));
    STATIC_COLORS.put("cornsilk", Color.getFloatColorValue(new int[]{255,248,220}));
    STATIC_COLORS.put("crimson", Color.getFloatColorValue(new int[]{220,20,60}));
    // Several names share values, e.g. cyan and aqua here, or the gray and grey spellings, so
    // lookups by either alias return equal components.
    STATIC_COLORS.put("cyan", Color.getFloatColorValue(new int[]{0,255,255}));
    STATIC_COLORS.put("darkblue", Color.getFloatColorValue(new int[]{0,0,139}));
    STATIC_COLORS.put("darkcyan", Color.getFloatColorValue(new int[]{0,139,139}));
    STATIC_COLORS.put("darkgoldenrod", Color.getFloatColorValue(new int[]{184,134,11}));
    STATIC_COLORS.put("darkgray", Color.getFloatColorValue(new int[]{169,169,169}));
    STATIC_COLORS.put("darkgreen", Color.getFloatColorValue(new int[]{0,100,0}));
    STATIC_COLORS.put("darkgrey", Color.getFloatColorValue(new int[]{169,169,169}));
    STATIC_COLORS.put("darkkhaki", Color.getFloatColorValue(new int[]{189,183,107}));
    STATIC_COLORS.put("darkmagenta", Color.getFloatColorValue(new int[]{139,0,139}));
    STATIC_COLORS.put("darkolivegreen", Color.getFloatColorValue(new int[]{85,107,47}));
    STATIC_COLORS.put("darkorange", Color.getFloatColorValue(new int[]{255,140,0}));
    STATIC_COLORS.put("darkorchid", Color.getFloatColorValue(new int[]{153,50,204}));
    STATIC_COLORS.put("darkred", Color.getFloatColorValue(new int[]{139,0,0}));
    STATIC_COLORS.put("darksalmon", Color.getFloatColorValue(new int[]{233,150,122}));
    STATIC_COLORS.put("darkseagreen", Color.getFloatColorValue(new int[]{143,188,143}));
    STATIC_COLORS.put("darkslateblue", Color.getFloatColorValue(new int[]{72,61,139}));
    STATIC_COLORS.put("darkslategray", Color.getFloatColorValue(new int[]{47,79,79}));
    STATIC_COLORS.put("darkslategrey", Color.getFloatColorValue(new int[]{47,79,79}));
    STATIC_COLORS.put("darkturquoise", Color.getFloatColorValue(new int[]{0,206,209}));
    STATIC_COLORS.put("darkviolet", Color.getFloatColorValue(new int[]{148,0,211}));
    STATIC_COLORS.put("deeppink", Color.getFloatColorValue(new int[]{255,20,147}));
    STATIC_COLORS.put("deepskyblue", Color.getFloatColorValue(new int[]{0,191,255}));
    STATIC_COLORS.put("dimgray", Color.getFloatColorValue(new int[]{105,105,105}));
    STATIC_COLORS.put("dimgrey", Color.getFloatColorValue(new int[]{105,105,105}));
    STATIC_COLORS.put("dodgerblue", Color.getFloatColorValue(new int[]{30,144,255}));
    STATIC_COLORS.put("firebrick", Color.getFloatColorValue(new int[]{178,34,34}));
    STATIC_COLORS.put("floralwhite", Color.getFloatColorValue(new int[]{255,250,240}));
    STATIC_COLORS.put("forestgreen", Color.getFloatColorValue(new int[]{34,139,34}));
    STATIC_COLORS.put("fuchsia", Color.getFloatColorValue(new int[]{255,0,255}));
    STATIC_COLORS.put("gainsboro", Color.getFloatColorValue(new int[]{220,220,220}));
    STATIC_COLORS.put("ghostwhite", Color.getFloatColorValue(new int[]{248,248,255}));
    STATIC_COLORS.put("gold", Color.getFloatColorValue(new int[]{255,215,0}));
    STATIC_COLORS.put("goldenrod", Color.getFloatColorValue(new int[]{218,165,32}));
    STATIC_COLORS.put("gray", Color.getFloatColorValue(new int[]{128,128,128}));
    STATIC_COLORS.put("grey", Color.getFloatColorValue(new int[]{128,128,128}));
    STATIC_COLORS.put("green", Color.getFloatColorValue(new int[]{0,128,0}));
    STATIC_COLORS.put("greenyellow", Color.getFloatColorValue(new int[]{173,255,47}));
    STATIC_COLORS.put("honeydew", Color.getFloatColorValue(new int[]{240,255,240}));
    STATIC_COLORS.put("hotpink", Color.getFloatColorValue(new int[]{255,105,180}));
    STATIC_COLORS.put("indianred", Color.getFloatColorValue(new int[]{205,92,92}));
    STATIC_COLORS.put("indigo", Color.getFloatColorValue(new int[]{75,0,130}));
    STATIC_COLORS.put("ivory", Color.getFloatColorValue(new int[]{255,255,240}));
    STATIC_COLORS.put("khaki", Color.getFloatColorValue(new int[]{240,230,140}));
    STATIC_COLORS.put("lavender", Color.getFloatColorValue(new int[]{230,230,250}));
    STATIC_COLORS.put("lavenderblush", Color.getFloatColorValue(new int[]{255,240,245}));
    STATIC_COLORS.put("lawngreen", Color.getFloatColorValue(new int[]{124,252,0}));
    STATIC_COLORS.put("lemonchiffon", Color.getFloatColorValue(new int[]{255,250,205}));
    STATIC_COLORS.put("lightblue", Color.getFloatColorValue(new int[]{173,216,230}));
    STATIC_COLORS.put("lightcoral", Color.getFloatColorValue(new int[]{240,128,128}));
    STATIC_COLORS.put("lightcyan", Color.getFloatColorValue(new int[]{224,255,255}));
    STATIC_COLORS.put("lightgoldenrodyellow", Color.getFloatColorValue(new int[]{250,250,210}));
    STATIC_COLORS.put("lightgray", Color.getFloatColorValue(new int[]{211,211,211}));
    STATIC_COLORS.put("lightgreen", Color.getFloatColorValue(new int[]{144,238,144}));
    STATIC_COLORS.put("lightgrey", Color.getFloatColorValue(new int[]{211,211,211}));
    STATIC_COLORS.put("lightpink", Color.getFloatColorValue(new int[]{255,182,193}));
    STATIC_COLORS.put("lightsalmon", Color.getFloatColorValue(new int[]{255,160,122}));
    STATIC_COLORS.put("lightseagreen", Color.getFloatColorValue(new int[]{32,178,170}));
    STATIC_COLORS.put("lightskyblue", Color.getFloatColorValue(new int[]{135,206,250}));
    STATIC_COLORS.put("lightslategray", Color.getFloatColorValue(new int[]{119,136,153}));
    STATIC_COLORS.put("lightslategrey", Color.getFloatColorValue(new int[]{119,136,153}));
    STATIC_COLORS.put("lightsteelblue", Color.getFloatColorValue(new int[]{176,196,222}));
    STATIC_COLORS.put("lightyellow", Color.getFloatColorValue(new int[]{255,255,224}));
    STATIC_COLORS.put("lime", Color.getFloatColorValue(new int[]{0,255,0}));
    STATIC_COLORS.put("limegreen", Color.getFloatColorValue(new int[]{50,205,50}));
    STATIC_COLORS.put("linen", Color.getFloatColorValue(new int[]{250,240,230}));
    STATIC_COLORS.put("magenta", Color.getFloatColorValue(new int[]{255,0,255}));
    STATIC_COLORS.put("maroon", Color.getFloatColorValue(new int[]{128,0,0}));
    STATIC_COLORS.put("mediumaquamarine", Color.getFloatColorValue(new int[]{102,205,170}));
    STATIC_COLORS.put("mediumblue", Color.getFloatColorValue(new int[]{0,0,205}));
    STATIC_COLORS.put("mediumorchid", Color.getFloatColorValue(new int[]{186,85,211}));
    STATIC_COLORS.put("mediumpurple", Color.getFloatColorValue(new int[]{147,112,219}));
    STATIC_COLORS.put("mediumseagreen", Color.getFloatColorValue(new int[]{60,179,113}));
    STATIC_COLORS.put("mediumslateblue", Color.getFloatColorValue(new int[]{123,104,238}));
    STATIC_COLORS.put("mediumspringgreen", Color.getFloatColorValue(new int[]{0,250,154}));
    STATIC_COLORS.put("mediumturquoise", Color.getFloatColorValue(new int[]{72,209,204}));
    STATIC_COLORS.put("mediumvioletred", Color.getFloatColorValue(new int[]{199,21,133}));
    STATIC_COLORS.put("midnightblue", Color.getFloatColorValue(new int[]{25,25,112}));
    STATIC_COLORS.put("mintcream", Color.getFloatColorValue(new int[]{245,255,250}));
    STATIC_COLORS.put("mistyrose", Color.getFloatColorValue(new int[]{255,228,225}));
    STATIC_COLORS.put("moccasin", Color.getFloatColorValue(new int[]{255,228,181}));
    STATIC_COLORS.put("navajowhite", Color.getFloatColorValue(new int[]{255,222,173}));
    STATIC_COLORS.put("navy", Color.getFloatColorValue(new int[]{0,0,128}));
    STATIC_COLORS.put("oldlace", Color.getFloatColorValue(new int[]{253,245,230}));
    STATIC_COLORS.put("olive", Color.getFloatColorValue(new int[]{128,128,0}));
    STATIC_COLORS.put("olivedrab", Color.getFloatColorValue(new int[]{107,142,45}));
    STATIC_COLORS.put("orange", Color.getFloatColorValue(new int[]{255,165,0}));
    STATIC_COLORS.put("orangered", Color.getFloatColorValue(new int[]{255,69,0}));
    STATIC_COLORS.put("orchid", Color.getFloatColorValue(new int[]{218,112,214}));
    STATIC_COLORS.put("palegoldenrod", Color.getFloatColorValue(new int[]{238,232,170}));
    STATIC_COLORS.put("palegreen", Color.getFloatColorValue(new int[]{152,251,152}));
    STATIC_COLORS.put("paleturquoise", Color.getFloatColorValue(new int[]{175,238,238}));
    STATIC_COLORS.put("palevioletred", Color.getFloatColorValue(new int[]{219,112,147}));
    STATIC_COLORS.put("papayawhip", Color.getFloatColorValue(new int[]{255,239,213}));
    STATIC_COLORS.put("peachpuff", Color.getFloatColorValue(new int[]{255,218,185}));
    STATIC_COLORS.put("peru", Color.getFloatColorValue(new int[]{205,133,63}));
    STATIC_COLORS.put("pink", Color.getFloatColorValue(new int[]{255,192,203}));
    STATIC_COLORS.put("plum", Color.getFloatColorValue(new int[]{221,150,221}));
    STATIC_COLORS.put("powderblue", Color.getFloatColorValue(new int[]{176,224,230}));
    STATIC_COLORS.put("purple", Color.getFloatColorValue(new int[]{128,0,128}));
    STATIC_COLORS.put("red", Color.getFloatColorValue(new int[]{255,0,0}));
    STATIC_COLORS.put("rosybrown", Color.getFloatColorValue(new int[]{188,143,143}));
    STATIC_COLORS.put("royalblue", Color.getFloatColorValue(new int[]{65,105,225}));
    STATIC_COLORS.put("saddlebrown", Color.getFloatColorValue(new int[]{139,69,19}));
    STATIC_COLORS.put("salmon", Color.getFloatColorValue(new int[]{250,128,114}));
    STATIC_COLORS.put("sandybrown", Color.getFloatColorValue(new int[]{244,164,96}));
    STATIC_COLORS.put("seagreen", Color.getFloatColorValue(new int[]{46,139,87}));
    STATIC_COLORS.put("seashell", Color.getFloatColorValue(new int[]{255,245,238}));
    STATIC_COLORS.put("sienna", Color.getFloatColorValue(new int[]{150,82,45}));
    STATIC_COLORS.put("silver", Color.getFloatColorValue(new int[]{192,192,192}));
    STATIC_COLORS.put("skyblue", Color.getFloatColorValue(new int[]{135,206,235}));
    STATIC_COLORS.put("slateblue", Color.getFloatColorValue(new int[]{106,90,205}));
    STATIC_COLORS.put("slategray", Color.getFloatColorValue(new int[]{112,128,144}));
    STATIC_COLORS.put("slategrey", Color.getFloatColorValue(new int[]{112,128,144}));
    STATIC_COLORS.put("snow", Color.getFloatColorValue(new int[]{255,250,250}));
    STATIC_COLORS.put("tan", Color.getFloatColorValue(new int[]{210,180,140}));
    STATIC_COLORS.put("teal", Color.getFloatColorValue(new int[]{0,128,128}));
    STATIC_COLORS.put("thistle", Color.getFloatColorValue(new int[]{216,191,216}));
    STATIC_COLORS.put("tomato", Color.getFloatColorValue(new int[]{255,99,71}));
    STATIC_COLORS.put("turquoise", Color.getFloatColorValue(new int[]{64,224,208}));
    STATIC_COLORS.put("violet", Color.getFloatColorValue(new int[]{238,130,238}));
    STATIC_COLORS.put("wheat", Color.getFloatColorValue(new int[]{245,222,179}));
    STATIC_COLORS.put("white", Color.getFloatColorValue(new int[]{255,255,255}));
    STATIC_COLORS.put("whitesmoke", Color.getFloatColorValue(new int[]{245,245,245}));
    STATIC_COLORS.put("yellow", Color.getFloatColorValue(new int[]{255,255,0}));
    STATIC_COLORS.put("yellowgreen", Color.getFloatColorValue(new int[]{154,205,50}));

    // "none" means nothing, invisible. so a -1 indicates that.
    STATIC_COLORS.put("none", new double[]{-1.0, -1.0, -1.0});
  }
    
  /**
   * Reads only the first three elements, each used as an index into COLOR_LOOKUP, so any value
   * outside 0 to 255 or an array shorter than three throws ArrayIndexOutOfBoundsException; the
   * float entries widen to double.
   */
  public static final double [] getFloatColorValue(int[] values) {
    double[] result = new double[3];
    result[0] = COLOR_LOOKUP[values[0]];
    result[1] = COLOR_LOOKUP[values[1]];
    result[2] = COLOR_LOOKUP[values[2]];
    return result;
  }
  
  /**
   * Return the integer value of the current color
   */
  public int intValue() {
    // Scales each component back by 255 and truncates, then packs red, green and blue into bits
    // 16, 8 and 0; e.g. 1.0, 0.5, 0.0 gives 255, 127, 0 and so 0xFF7F00. The -1 components of
    // "none" give negative terms here.
    return (((int)(_r * 255.0)) << 16) +
           (((int)(_g * 255.0)) << 8)  +
            ((int)(_b * 255.0));
  }
  
  /**
   * Construct color object by a color value string in svg
   * @param c color value in svg such as: #f0f0f0
   */
  public Color(String c) {
    // A null argument throws NullPointerException here; surrounding whitespace is removed before
    // any prefix test.
    c = c.trim();
    
    // Only one trailing semicolon is removed, e.g. "#fff;" becomes "#fff" and "red;;" becomes
    // "red;".
    if ( c.endsWith(";") ){
      c = c.substring(0, c.length()-1);
    }
    
    // The "#" test comes first and the "rgb" test is case-sensitive, so "RGB(1,2,3)" reaches the
    // table lookup, which finds no such name and yields black.
    if ( c.startsWith("#") == true ) {
      // hex color string such as #FFFFFF
      parseHexColorString(c);
    } else if ( c.startsWith("rgb") == true ) {
      // rgb format... such as rgb(255,0,255)
      parseRGBColorString(c);
    } else {
      // it is not rgb, not hex, look for static color table
      parseStaticColorString(c);
    }
  }
  
  /**
   * Parse a RGB color
   */
  public void parseRGBColorString(String c) {
    // format is rgb(nn,nn,nn)
    int start = c.indexOf("(");
    // Without "(" start is -1, so a string that contains only ")" still passes the check below and
    // fails later on parsing; if neither parenthesis is present, both indexes are -1 and the color
    // becomes "none".
    int end = c.indexOf(")");
    if ( end > start ) {
      try {
        String rgb = c.substring(start+1, end);
        // Commas and spaces are both delimiters, so "rgb(255, 0, 255)" and "rgb(255,0,255)" both
        // give three tokens.
        StringTokenizer st = new StringTokenizer(rgb, ", ");
        
        // Each token must be a plain integer: "50%" makes parseInt throw, and fewer than three
        // tokens makes nextToken throw; no range check is made, so 300 gives about 1.18.
        _r = (double)Integer.parseInt(st.nextToken())/255.0;
        _g = (double)Integer.parseInt(st.nextToken())/255.0;
        _b = (double)Integer.parseInt(st.nextToken())/255.0;
        // Returning here skips the "none" fallback, which only runs when parsing failed or the
        // parentheses were missing.
        return;
      } catch (Exception e) {
        // After the trace the method falls through to "none", overwriting any component already
        // assigned before the failure.
        e.printStackTrace();
      }
    }
    parseStaticColorString("none");
  }
  
  public void parseHexColorString(String c) {
    // Capping the end index at 7 keeps "#" plus at most six digits, so "#ff000080" is read as
    // "ff0000" and the extra digits are ignored.
    int llen = c.length();
    if ( llen > 7 ) {
      llen = 7;
    }
    
    try {
      // A short form such as "#fff" is expanded to "#ffffff" before parsing.
      String hex = c.substring(1, llen);
      // The three-digit form doubles each digit, e.g. "#f80" becomes "ff8800", which is red 255,
      // green 136 and blue 0.
      if ( hex.length() == 3 ) {
        hex = new StringBuffer(6).append(hex.charAt(0)).append(hex.charAt(0))
                                 .append(hex.charAt(1)).append(hex.charAt(1))
                                 .append(hex.charAt(2)).append(hex.charAt(2)).toString();
      }
      // Other lengths are parsed as they are, e.g. "#12" gives 0x12, so red and green are 0 and
      // blue is 18/255; non-hex characters throw NumberFormatException.
      int val = Integer.parseInt(hex, 16);

      //  hex color values are specified in region[0,255]
      _r = COLOR_LOOKUP[(val >> 16) & 0xFF];
      // Shifting and masking with 0xFF isolates each byte, so every index into COLOR_LOOKUP lies
      // between 0 and 255.
      _g = COLOR_LOOKUP[(val >> 8) & 0xFF];
      _b = COLOR_LOOKUP[(val & 0xFF)];
    } catch (Exception e) {
      // Any failure, including a bare "#" whose empty digit string cannot be parsed, leaves the
      // color as "none" with all components -1.
      parseStaticColorString("none");
    }
  }
  
  public void parseStaticColorString(String c) {
    // Lowercasing lets "Red" or "RED" match the table keys, which are all lowercase.
    String v = c.toLowerCase();
    // Components are copied out of the shared table array, so later changes to this object do not
    // alter the table; an unknown name becomes black (all 0), which differs from "none" (all -1).
    if ( STATIC_COLORS.containsKey(v) ) {
      double[] colors = (double[])STATIC_COLORS.get(v);
      _r = colors[0];
      _g = colors[1];
      _b = colors[2];
    } else {
      // Property error
      _b = _g = _r = 0;
    }
  }
  
  /**
   * Return PDF color string
   */
  public String toString() {
    // Only _r is tested: a negative red marks "none", which prints as black; otherwise doubles
    // print as Java formats them, e.g. "1.0 0.0 0.0".
    if ( _r >= 0 ) {
      StringBuffer sb = new StringBuffer(50);
      return sb.append(_r).append(' ').append(_g).append(' ').append(_b).toString();
    } else {
      // none
      return "0 0 0";
    }
  }
  
  /**
   * The getters return the stored component unchanged, including -1 for "none".
   */
  public double getR() {
    return _r;
  }
  
  public double getG() {
    return _g;
  }
  
  public double getB() {
    return _b;
  }
  
  /**
   * A new array is built on each call, so callers may modify it without affecting this color.
   */
  public double[] getColorAsArray() {
    return new double[] {_r, _g, _b};
  }
}
