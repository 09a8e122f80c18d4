package oracle.xdo.flowgenerator.html;

import java.util.Vector;

import oracle.xdo.common.io.TmpWriter;
import oracle.xdo.flowgenerator.List;
import oracle.xdo.flowgenerator.ListItem;
import oracle.xdo.flowgenerator.Paragraph;
import oracle.xdo.flowgenerator.html.table.TableRender;

/**
 * Writes a list as a two-column layout table: the label of each item in the first column and
 * its body (paragraphs and nested lists) in the second.
 */
public class ListRender extends Render
{
  /**
   * Shares this render's output; setOutput keeps both pointing at the same writer.
   */
  private ParagraphRender mParaRender;

  public ListRender(TmpWriter out, TableRender tableRender, HTMLGenProps props, CSS css,
                    String locale)
  {
    mOut = out;
    mProps = props;
    mCSS = css;
    if (locale != null)
      mLocale = locale;
    mParaRender = new ParagraphRender(out, props, css, mLocale);
  }

  /**
   * Both writers must change together, or labels and bodies would go to the old output while the
   * table tags go to the new one.
   */
  public void setOutput(TmpWriter out)
  {
    super.setOutput(out);
    mParaRender.setOutput(out);
  }

  /**
   * A nested list becomes a table inside the body cell of its item. A list with no items still
   * writes an empty table.
   */
  public void render(List list)
  {
    StringBuffer style = new StringBuffer("border-collapse:collapse;");
    if (list.getSpaceBefore() > 0)
      style.append("margin-top:" + f2s(list.getSpaceBefore()) + "pt;");
    if (list.getSpaceAfter() > 0)
      style.append("margin-bottom:" + f2s(list.getSpaceAfter()) + "pt;");
    // In a bidi locale the start side is the right one.
    if (list.getStartMargin() > 0)
      style.append((isBidiLocale() ? "margin-right:" : "margin-left:") + f2s(list.getStartMargin()) + "pt;");
    println("<table cellpadding=\"0\" cellspacing=\"0\"" + styleString(style) + ">");
    Vector items = list.getListItems();
    for (int i = 0; i < items.size(); i++)
    {
      ListItem item = (ListItem)items.elementAt(i);
      StringBuffer labelStyle = new StringBuffer("vertical-align:top;");
      // Without a positive label offset the label column gets no set width.
      if (item.getLabelOffset() > 0)
        labelStyle.append("width:" + f2s(item.getLabelOffset()) + "pt;");
      println("<tr><td" + styleString(labelStyle) + ">");
      if (item.getListLabel() != null)
        mParaRender.render(item.getListLabel());
      println("</td><td style=\"vertical-align:top\">");
      Vector bodies = item.getListBody();
      for (int j = 0; j < bodies.size(); j++)
      {
        Object body = bodies.elementAt(j);
        // Any body that is not a List must be a Paragraph, or the cast fails.
        if (body instanceof List)
          render((List)body);
        else
          mParaRender.render((Paragraph)body);
      }
      println("</td></tr>");
    }
    println("</table>");
  }
}
