package oracle.xdo.flowgenerator.html.table;

import oracle.xdo.common.io.TmpWriter;
import oracle.xdo.flowgenerator.CellAttribute;
import oracle.xdo.flowgenerator.RowAttribute;
import oracle.xdo.flowgenerator.TableAttribute;
import oracle.xdo.flowgenerator.html.CSS;
import oracle.xdo.flowgenerator.html.HTMLGenProps;
import oracle.xdo.flowgenerator.html.ParagraphRender;
import oracle.xdo.flowgenerator.html.Render;

/**
 * Writes the table, row and cell tags with their styles (widths, borders, background colors,
 * paddings, alignment and spans).
 */
public class TableRender extends Render
{
  private ParagraphRender mParaRender;

  public TableRender(TmpWriter out, ParagraphRender paraRender, HTMLGenProps props, CSS css,
                     String locale)
  {
    mOut = out;
    mParaRender = paraRender;
    mProps = props;
    mCSS = css;
    if (locale != null)
      mLocale = locale;
  }

  public void renderTableStart(TableAttribute ta)
  {
    StringBuffer style = new StringBuffer("border-collapse:collapse;");
    float width = ta.getTableWidth();
    if (width > 0)
      style.append("width:" + f2s(width) + "pt;");
    if (ta.getSpaceBefore() > 0)
      style.append("margin-top:" + f2s(ta.getSpaceBefore()) + "pt;");
    if (ta.getSpaceAfter() > 0)
      style.append("margin-bottom:" + f2s(ta.getSpaceAfter()) + "pt;");
    if (ta.getStartMargin() > 0)
      style.append((isBidiLocale() ? "margin-right:" : "margin-left:") + f2s(ta.getStartMargin()) + "pt;");
    String summary = ta.getSummary() == null ? "" : " summary=\"" + escape(ta.getSummary(), false) + "\"";
    println("<table cellpadding=\"0\" cellspacing=\"0\"" + summary + styleString(style) + ">");
    java.util.Vector widths = ta.getColumnWidths();
    for (int i = 0; i < widths.size(); i++)
      println("<col width=\"" + Math.round(((Float)widths.elementAt(i)).floatValue() * 4 / 3) + "\"/>");
  }

  public void renderTableEnd()
  {
    println("</table>");
  }

  public void renderRowStart(RowAttribute ra)
  {
    StringBuffer style = new StringBuffer();
    // A null row attribute gives a plain tr.
    if (ra != null && ra.getRowHeight() > 0)
      style.append("height:" + f2s(ra.getRowHeight()) + "pt;");
    println("<tr" + styleString(style) + ">");
  }

  public void renderRowEnd()
  {
    println("</tr>");
  }

  private void side(StringBuffer style, String name, int type, float width, int color)
  {
    // Border types 0 and 1, and zero widths, draw nothing.
    if (width > 0 && type > 1)
      style.append("border-" + name + ":" + f2s(width) + "pt " + getBorderString(type) + " "
                   + colorString(color) + ";");
  }

  public void renderCellStart(TableAttribute ta, CellAttribute ca, float width, float tableWidth,
                              String id, String ids)
  {
    StringBuffer style = new StringBuffer();
    if (width > 0)
    {
      // A 150pt cell in a 600pt table gives 25%. Without a table width, points are used.
      if (mProps.mColumnWidthInPercent && tableWidth > 0)
        style.append("width:" + f2s(width * 100 / tableWidth) + "%;");
      else
        style.append("width:" + f2s(width) + "pt;");
    }
    // In a bidi locale start and end become right and left, for borders and paddings alike.
    String left = isBidiLocale() ? "right" : "left";
    String right = isBidiLocale() ? "left" : "right";
    side(style, "top", ca.getTopBorderType(), ca.getTopBorderWidth(), ca.getTopBorderColor());
    side(style, "bottom", ca.getBottomBorderType(), ca.getBottomBorderWidth(), ca.getBottomBorderColor());
    side(style, left, ca.getStartBorderType(), ca.getStartBorderWidth(), ca.getStartBorderColor());
    side(style, right, ca.getEndBorderType(), ca.getEndBorderWidth(), ca.getEndBorderColor());
    // This checks the flag, not the color, so a color value of 0 can be set.
    if (ca.hasBackGroundColorSet())
      style.append("background-color:" + colorString(ca.getBackGroundColor()) + ";");
    if (ca.getTopPadding() > 0)
      style.append("padding-top:" + f2s(ca.getTopPadding()) + "pt;");
    if (ca.getBottomPadding() > 0)
      style.append("padding-bottom:" + f2s(ca.getBottomPadding()) + "pt;");
    if (ca.getStartPadding() > 0)
      style.append("padding-" + left + ":" + f2s(ca.getStartPadding()) + "pt;");
    if (ca.getEndPadding() > 0)
      style.append("padding-" + right + ":" + f2s(ca.getEndPadding()) + "pt;");
    // 1 is middle, 2 is bottom, and anything else is top.
    style.append(ca.getVerticalAlignment() == 1 ? "vertical-align:middle;"
                 : ca.getVerticalAlignment() == 2 ? "vertical-align:bottom;" : "vertical-align:top;");
    if (!ca.getWrapOption())
      style.append("white-space:nowrap;");
    // Header types become th only in an accessible table. renderCellEnd repeats this rule so that
    // the end tag matches.
    String tag = (ca.getType() == 0 || ca.getType() == 1) && isAccessible() ? "th" : "td";
    StringBuffer attrs = new StringBuffer("<" + tag);
    if (id != null)
      attrs.append(" id=\"" + id + "\"");
    if (ids != null)
      attrs.append(" headers=\"" + ids + "\"");
    // Spans of 1 or less add no attribute.
    if (ca.getColSpan() > 1)
      attrs.append(" colspan=\"" + ca.getColSpan() + "\"");
    if (ca.getRowSpan() > 1)
      attrs.append(" rowspan=\"" + ca.getRowSpan() + "\"");
    println(attrs + styleString(style) + ">");
  }

  public void renderCellEnd(TableAttribute ta, CellAttribute ca)
  {
    // Must match the start tag chosen in renderCellStart.
    println(((ca.getType() == 0 || ca.getType() == 1) && isAccessible()) ? "</th>" : "</td>");
  }
}
