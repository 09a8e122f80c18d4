/*
 * Writes a fixed theme part with a colour scheme, a font scheme and a format scheme that do not
 * vary with the workbook. The twelve colours come from COLORS in array order, and the fonts and
 * format lists are literal markup.
 */
package oracle.xdo.excel.xlsx.parts;

import java.io.IOException;

import oracle.xdo.generator.util.ZIPWriter;

/**
 * xl/theme/theme1.xml: the default office colours and fonts that theme colours refer to.
 */
public class Theme1Xml extends Part
{
  /**
   * Each pair is an element name and its RGB value. The array order is the order the elements are
   * written inside clrScheme, which the DrawingML schema fixes, so the entries must keep this
   * order.
   */
  private static final String[][] COLORS = { { "dk1", "000000" }, { "lt1", "FFFFFF" }, { "dk2", "1F497D" },
    { "lt2", "EEECE1" }, { "accent1", "4F81BD" }, { "accent2", "C0504D" }, { "accent3", "9BBB59" },
    { "accent4", "8064A2" }, { "accent5", "4BACC6" }, { "accent6", "F79646" }, { "hlink", "0000FF" },
    { "folHlink", "800080" } };

  public Theme1Xml()
  {
    mPartName = "/xl/theme/theme1.xml";
    mContentType = "application/vnd.openxmlformats-officedocument.theme+xml";
  }

  public void outputTo(ZIPWriter out) throws IOException
  {
    begin(out);
    out.print("<a:theme xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\" name=\"Office Theme\">"
              + "<a:themeElements><a:clrScheme name=\"Office\">");
    for (int i = 0; i < COLORS.length; i++)
      out.print("<a:" + COLORS[i][0] + "><a:srgbClr val=\"" + COLORS[i][1] + "\"/></a:" + COLORS[i][0] + ">");
    out.print("</a:clrScheme><a:fontScheme name=\"Office\">"
              + "<a:majorFont><a:latin typeface=\"Cambria\"/><a:ea typeface=\"\"/><a:cs typeface=\"\"/></a:majorFont>"
              + "<a:minorFont><a:latin typeface=\"Calibri\"/><a:ea typeface=\"\"/><a:cs typeface=\"\"/></a:minorFont>"
              + "</a:fontScheme><a:fmtScheme name=\"Office\"><a:fillStyleLst>");
    // The fill, line, effect and background fill lists are each written with three identical
    // entries. The schema asks for at least three per list, and each entry uses the placeholder
    // colour phClr.
    String fill = "<a:solidFill><a:schemeClr val=\"phClr\"/></a:solidFill>";
    out.print(fill + fill + fill + "</a:fillStyleLst><a:lnStyleLst>");
    String ln = "<a:ln w=\"9525\"><a:solidFill><a:schemeClr val=\"phClr\"/></a:solidFill></a:ln>";
    out.print(ln + ln + ln + "</a:lnStyleLst><a:effectStyleLst>");
    String eff = "<a:effectStyle><a:effectLst/></a:effectStyle>";
    out.print(eff + eff + eff + "</a:effectStyleLst><a:bgFillStyleLst>" + fill + fill + fill
              + "</a:bgFillStyleLst></a:fmtScheme></a:themeElements></a:theme>");
    out.closeEntry();
  }
}
