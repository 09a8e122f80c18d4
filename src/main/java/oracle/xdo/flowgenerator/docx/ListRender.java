package oracle.xdo.flowgenerator.docx;

import java.util.Vector;

import oracle.xdo.flowgenerator.List;
import oracle.xdo.flowgenerator.ListItem;
import oracle.xdo.flowgenerator.Paragraph;
import oracle.xdo.flowgenerator.chunks.Tab;

/**
 * Writes a list: the label of each item, a tab and the first paragraph of its body make one
 * paragraph, indented by the label offset; the other body paragraphs and nested lists follow.
 */
public class ListRender extends Render
{
  private ParagraphRender mParaRender;

  public ListRender(ParagraphRender paraRender)
  {
    mParaRender = paraRender;
  }

  public void render(List list)
  {
    Vector items = list.getListItems();
    for (int i = 0; i < items.size(); i++)
    {
      ListItem item = (ListItem)items.elementAt(i);
      Vector bodies = item.getListBody();
      for (int j = 0; j < bodies.size(); j++)
      {
        Object body = bodies.elementAt(j);
        if (body instanceof List)
        {
          render((List)body);
          continue;
        }
        Paragraph para = (Paragraph)body;
        Paragraph p = para.cloneMe();
        p.setStartMargin(list.getStartMargin() + item.getLeftIndent() + para.getStartMargin()
                         + item.getLabelOffset());
        if (j == 0 && item.getListLabel() != null)
        {
          p.setFirstLineIndent(-item.getLabelOffset());
          p.getContents().addAll(item.getListLabel().getContents());
          p.getContents().addElement(new Tab(para.getCurrentFont()));
        }
        p.getContents().addAll(para.getContents());
        mParaRender.render(p);
      }
    }
  }
}
