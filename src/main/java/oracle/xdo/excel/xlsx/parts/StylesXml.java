/*
 * Builds the spreadsheet styles part by interning fonts, fills, borders, custom number formats and
 * cell formats as ready-made XML fragments. Each list is paired with a map from a key to the
 * fragment's position, so equal entries are stored once. getXFIndex is the entry point for each
 * CellStyle: it turns the style into font, fill and border fragments, finds or appends each
 * through index, then builds the xf fragment that points at those positions. The constructor runs
 * getXFIndex on a default CellStyle first, so that style holds xf 0, font 0, fill 0 and border 0,
 * and then puts the gray125 fill at position 1. outputTo writes every list as it stands when it
 * runs, so styles must be registered before it.
 */
package oracle.xdo.excel.xlsx.parts;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import oracle.xdo.excel.xlsx.CellStyle;
import oracle.xdo.excel.xlsx.Color;
import oracle.xdo.generator.util.ZIPWriter;

/**
 * xl/styles.xml: the fonts, fills, borders, number formats and cell formats (xf) of the cells.
 * Each distinct CellStyle becomes one xf; xf 0 is the default style.
 */
public class StylesXml extends Part
{
  /**
   * Indexed by the border style number; position 0 is "none", and side writes an empty element for
   * 0, negatives or any number from 14 up.
   */
  private static final String[] BORDER = { "none", "thin", "medium", "dashed", "dotted", "thick",
    "double", "hair", "mediumDashed", "dashDot", "mediumDashDot", "dashDotDot", "mediumDashDotDot",
    "slantDashDot" };
  /**
   * Indexed by the CellStyle horizontal alignment; values outside 0 to 6 fall back to "general"
   * through range, as vertical values outside 0 to 3 fall back to "top".
   */
  private static final String[] H_ALIGN = { "general", "left", "center", "right", "fill", "justify",
    "centerContinuous" };
  private static final String[] V_ALIGN = { "top", "center", "bottom", "justify" };

  /**
   * Each list holds XML fragments in output order, and its companion map on the next line maps a
   * CellStyle key to that fragment's position, which is the id an xf refers to.
   */
  private ArrayList mFonts = new ArrayList(), mFills = new ArrayList(), mBorders = new ArrayList();
  private HashMap mFontIdx = new HashMap(), mFillIdx = new HashMap(), mBorderIdx = new HashMap();
  private ArrayList mNumFmts = new ArrayList();
  /**
   * Maps a custom format string to its numFmtId; ids start at 164 and follow the order of
   * mNumFmts, which outputTo relies on when it writes id 164 + i.
   */
  private HashMap mNumFmtIdx = new HashMap();
  private ArrayList mXfs = new ArrayList();
  /**
   * Maps a registered style to its xf position; a style found here is returned at once without
   * building any fragments.
   */
  private HashMap mXfIdx = new HashMap();

  public StylesXml()
  {
    mPartName = "/xl/styles.xml";
    mContentType = "application/vnd.openxmlformats-officedocument.spreadsheetml.styles+xml";
    CellStyle def = new CellStyle();
    // Registering the default style first makes it xf 0, so its font, fill and border also take
    // position 0 and a null style maps to it.
    getXFIndex(def);
    // the second fill must be gray125
    mFills.add("<fill><patternFill patternType=\"gray125\"/></fill>");
    // Registering the key lets index find this fill like any other; it lands at position 1 only
    // because the default style added exactly one fill before it.
    mFillIdx.put("gray125", new Integer(1));
  }

  /** The xf index of a style, added on first use. */
  public int getXFIndex(CellStyle s)
  {
    // A null style gets the default xf 0 without adding anything.
    if (s == null) return 0;
    Integer i = (Integer)mXfIdx.get(s);
    if (i != null) return i.intValue();
    int font = index(mFonts, mFontIdx, s.fontKey(), font(s));
    int fill = index(mFills, mFillIdx, s.fillKey(), fill(s));
    int border = index(mBorders, mBorderIdx, s.borderKey(), border(s));
    int numFmt = s.getNumberFormatId();
    // A format string overrides the built-in id: the first new string gets 164, the next 165, and
    // a string already seen reuses its id.
    if (s.getNumberFormatString() != null) {
      Integer n = (Integer)mNumFmtIdx.get(s.getNumberFormatString());
      if (n == null) {
        n = new Integer(164 + mNumFmts.size());
        mNumFmts.add(s.getNumberFormatString());
        mNumFmtIdx.put(s.getNumberFormatString(), n);
      }
      numFmt = n.intValue();
    }
    StringBuffer xf = new StringBuffer();
    xf.append("<xf numFmtId=\"").append(numFmt).append("\" fontId=\"").append(font)
      .append("\" fillId=\"").append(fill).append("\" borderId=\"").append(border)
      .append("\" xfId=\"0\" applyNumberFormat=\"1\" applyFont=\"1\" applyFill=\"1\" applyBorder=\"1\" applyAlignment=\"1\"");
    // Protection is written only when it differs from a locked, visible cell, so the common case
    // gets neither applyProtection nor a protection element; the same test guards the protection
    // element below.
    if (!s.getLocked() || s.getHidden()) xf.append(" applyProtection=\"1\"");
    // Alignment values go through range, e.g. a horizontal value of 9 picks position 0 and writes
    // "general".
    xf.append("><alignment horizontal=\"").append(H_ALIGN[range(s.getHorizontalAlignment(), H_ALIGN)])
      .append("\" vertical=\"").append(V_ALIGN[range(s.getVerticalAlignment(), V_ALIGN)]).append('"');
    if (s.getWrapText()) xf.append(" wrapText=\"1\"");
    if (s.getTextRotation() != 0) xf.append(" textRotation=\"").append(s.getTextRotation()).append('"');
    if (s.getIndent() != 0) xf.append(" indent=\"").append(s.getIndent()).append('"');
    if (s.getShrinkToFit()) xf.append(" shrinkToFit=\"1\"");
    // Any direction other than DIR_CONTEXT is written as its raw number in readingOrder.
    if (s.getTextDirection() != CellStyle.DIR_CONTEXT) xf.append(" readingOrder=\"").append(s.getTextDirection()).append('"');
    xf.append("/>");
    if (!s.getLocked() || s.getHidden())
      xf.append("<protection locked=\"").append(s.getLocked() ? 1 : 0).append("\" hidden=\"")
        .append(s.getHidden() ? 1 : 0).append("\"/>");
    xf.append("</xf>");
    // The new xf's index is the list size before adding, so indexes run 0, 1, 2 in registration
    // order.
    i = new Integer(mXfs.size());
    mXfs.add(xf.toString());
    mXfIdx.put(new CellStyle(s), i);
    return i.intValue();
  }

  private static int range(int v, String[] a)
  {
    // Returns v when it is a valid position in a, else 0; for example 5 in V_ALIGN gives 0, which
    // is "top".
    return v >= 0 && v < a.length ? v : 0;
  }

  /**
   * Interns one fragment: a key seen before returns its stored position and the new xml is
   * dropped, otherwise the xml is appended and its position recorded. The caller builds the xml
   * even when it ends up unused.
   */
  private static int index(ArrayList list, HashMap idx, String key, String xml)
  {
    Integer i = (Integer)idx.get(key);
    if (i == null) {
      i = new Integer(list.size());
      list.add(xml);
      idx.put(key, i);
    }
    return i.intValue();
  }

  /** A colour element, or "" for an automatic colour. */
  static String color(String name, Color c)
  {
    switch (c.getType()) {
      // The leading FF is prefixed to the colour's hex string as the alpha byte of an ARGB value.
      case Color.TYPE_RGB: return "<" + name + " rgb=\"FF" + c.toHexString() + "\"/>";
      case Color.TYPE_INDEXED: return "<" + name + " indexed=\"" + c.getIndex() + "\"/>";
      case Color.TYPE_THEME:
        // The tint attribute appears only when it is non-zero.
        return "<" + name + " theme=\"" + c.getTheme() + "\"" + (c.getTint() != 0 ? " tint=\"" + c.getTint() + "\"" : "") + "/>";
      // Any other type returns "", so the colour element is simply left out of the enclosing
      // markup.
      default: return "";
    }
  }

  private static String font(CellStyle s)
  {
    int st = s.getFontStyle();
    StringBuffer sb = new StringBuffer("<font>");
    if ((st & CellStyle.FONT_BOLD) != 0) sb.append("<b/>");
    if ((st & CellStyle.FONT_ITALIC) != 0) sb.append("<i/>");
    if ((st & CellStyle.FONT_STRIKE) != 0) sb.append("<strike/>");
    if ((st & CellStyle.FONT_UNDERLINE) != 0) sb.append("<u/>");
    if ((st & CellStyle.FONT_DOUBLE_UNDERLINE) != 0) sb.append("<u val=\"double\"/>");
    if ((st & CellStyle.FONT_SINGLE_ACCOUNTING) != 0) sb.append("<u val=\"singleAccounting\"/>");
    if ((st & CellStyle.FONT_DOUBLE_ACCOUNTING) != 0) sb.append("<u val=\"doubleAccounting\"/>");
    float size = s.getFontSize();
    // Whole sizes print without a fraction: 11.0 becomes "11" while 10.5 stays "10.5".
    sb.append("<sz val=\"").append(size == (int)size ? String.valueOf((int)size) : String.valueOf(size)).append("\"/>");
    sb.append(color("color", s.getFontColorCT()));
    sb.append("<name val=\"").append(esc(s.getFontFamily())).append("\"/></font>");
    return sb.toString();
  }

  private static String fill(CellStyle s)
  {
    // Any pattern other than none is written as a solid fill carrying the foreground and
    // background colours.
    if (s.getFillPattern() == CellStyle.FILL_NO_PATTERN)
      return "<fill><patternFill patternType=\"none\"/></fill>";
    return "<fill><patternFill patternType=\"solid\">" + color("fgColor", s.getForegroundFillColorCT())
           + color("bgColor", s.getBackgroundFillColorCT()) + "</patternFill></fill>";
  }

  private static String side(String name, int style, Color c)
  {
    // A style of 0, a negative one or one past the table gives an empty side element such as
    // <left/>, with no colour.
    if (style <= 0 || style >= BORDER.length) return "<" + name + "/>";
    return "<" + name + " style=\"" + BORDER[style] + "\">" + color("color", c) + "</" + name + ">";
  }

  private static String border(CellStyle s)
  {
    StringBuffer sb = new StringBuffer("<border");
    if (s.getDiagonalUp()) sb.append(" diagonalUp=\"1\"");
    if (s.getDiagonalDown()) sb.append(" diagonalDown=\"1\"");
    sb.append('>');
    sb.append(side("left", s.getLeftBorderStyle(), s.getLeftBorderColorCT()));
    sb.append(side("right", s.getRightBorderStyle(), s.getRightBorderColorCT()));
    sb.append(side("top", s.getTopBorderStyle(), s.getTopBorderColorCT()));
    sb.append(side("bottom", s.getBottomBorderStyle(), s.getBottomBorderColorCT()));
    sb.append(side("diagonal", s.getDiagonalBorderStyle(), s.getDiagonalBorderColorCT()));
    return sb.append("</border>").toString();
  }

  private static void list(ZIPWriter out, String name, ArrayList items) throws IOException
  {
    // The count attribute is the list size, so it matches the fragments written after it.
    out.print("<" + name + " count=\"" + items.size() + "\">");
    for (int i = 0; i < items.size(); i++) out.print((String)items.get(i));
    out.print("</" + name + ">");
  }

  public void outputTo(ZIPWriter out) throws IOException
  {
    begin(out);
    out.print("<styleSheet xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\">");
    // The numFmts element is left out when no custom format was registered.
    if (mNumFmts.size() > 0) {
      out.print("<numFmts count=\"" + mNumFmts.size() + "\">");
      for (int i = 0; i < mNumFmts.size(); i++)
        out.print("<numFmt numFmtId=\"" + (164 + i) + "\" formatCode=\"" + esc((String)mNumFmts.get(i)) + "\"/>");
      out.print("</numFmts>");
    }
    list(out, "fonts", mFonts);
    list(out, "fills", mFills);
    list(out, "borders", mBorders);
    // One master cell style format; every xf built by getXFIndex refers to it through xfId="0".
    out.print("<cellStyleXfs count=\"1\"><xf numFmtId=\"0\" fontId=\"0\" fillId=\"0\" borderId=\"0\"/></cellStyleXfs>");
    list(out, "cellXfs", mXfs);
    out.print("<cellStyles count=\"1\"><cellStyle name=\"Normal\" xfId=\"0\" builtinId=\"0\"/></cellStyles>");
    out.print("</styleSheet>");
    out.closeEntry();
  }
}
