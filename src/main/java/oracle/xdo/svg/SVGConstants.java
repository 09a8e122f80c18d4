/*
 * Declares, as constants, the string names of SVG presentation attributes, SVG element names and
 * two attributes carrying an xdofo: prefix, so any class that implements or refers to this
 * interface shares one spelling of each name. Fields of an interface are implicitly public, static
 * and final, so the explicit modifiers on each line change nothing.
 */
package oracle.xdo.svg;

/**
 * Constants used in the XDO renderer
 */
public interface SVGConstants {
  /**
   * Attribute names are stored exactly as spelled here, so a case-sensitive string comparison
   * against a parsed name matches only this spelling.
   */
  public static final String TEXTDECORATION   = "text-decoration";

  /**
   * The stroke and fill group below are style property names; the constant holds only the name,
   * not any default value.
   */
  public static final String STROKE          = "stroke";
  public static final String FILL            = "fill";
  public static final String FILLRULE        = "fill-rule";
  public static final String STROKEWIDTH     = "stroke-width";
  public static final String STROKEDASHARRAY = "stroke-dasharray";
  public static final String VISIBILITY = "visibility";
  public static final String TRANSFORM  = "transform";
  public static final String OPACITY = "opacity";
  public static final String FILLOPACITY     = "fill-opacity";
  /**
   * Despite the constant's name, the value is the element name "script" alone, with no language
   * qualifier.
   */
  public static final String JAVA_SCRIPT = "script";
  public static final String STROKEOPACITY = "stroke-opacity";
  public static final String STROKELINECAP = "stroke-linecap";
  public static final String STROKELINEJOIN = "stroke-linejoin";
  public static final String FONTWEIGHT     = "font-weight";
  public static final String FONTSIZE = "font-size";
  public static final String FONTFAMILY     = "font-family";
  public static final String FONTSTYLE      = "font-style";
  public static final String FONTDECORATION = "font-decoration";
  /**
   * Constants with the SVG_ prefix hold element tag names rather than style properties.
   */
  public static final String SVG_PATTERN    = "pattern";
  public static final String SVG_STYLE = "style";
  public static final String SVG_USE = "use";
  public static final String SVG_DEFS = "defs";
  public static final String SVG_LINEARGRADIENT = "lineargradient";
  public static final String SVG_RADIALGRADIENT = "radialgradient";
  /**
   * This value keeps its mixed case, unlike the gradient names above, and an exact comparison
   * needs the same case.
   */
  public static final String SVG_CLIPPATH       = "clipPath";
  public static final String SVG_A              = "a";
  public static final String SVG_FONT           = "font";
  public static final String SVG_PATH           = "path";
  public static final String SVG_SYMBOL         = "symbol";
  /**
   * The namespace prefix is part of the string, so a match on the qualified name works only when
   * the document uses the literal prefix xdofo.
   */
  public static final String XDOFO_ATTR_DISPOSITION = "xdofo:disposition";
  public static final String XDOFO_ATTR_ZORDER      = "xdofo:z-order";
}
