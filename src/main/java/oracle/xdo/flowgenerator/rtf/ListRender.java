package oracle.xdo.flowgenerator.rtf;

import java.util.Vector;

import oracle.xdo.common.io.TmpOutputStream;
import oracle.xdo.flowgenerator.List;
import oracle.xdo.flowgenerator.ListItem;
import oracle.xdo.flowgenerator.Paragraph;

/**
 * Writes a list: each body paragraph of an item is a list paragraph (\lsN\ilvlN) of the item's
 * list style; the first one carries the item's label as its list text.
 */
public class ListRender extends Render
{
  private ParagraphRender mParaRender;

  public ListRender(ParagraphRender paraRender, TmpOutputStream out, String locale)
  {
    mParaRender = paraRender;
    mOut = out;
    if (locale != null)
      mLocale = locale;
  }

  public void render(List list, int nestLevel)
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
          // nestLevel is the table depth used for \intbl and \itap, not list depth, so a nested
          // list keeps it.
          render((List)body, nestLevel);
          continue;
        }
        Paragraph para = (Paragraph)body;
        print("\\pard\\plain");
        // \itap is written only from depth 2; depth 1 relies on \intbl alone.
        if (nestLevel > 0)
          print("\\intbl" + (nestLevel > 1 ? "\\itap" + nestLevel : ""));
        // The left indent adds the list, item and paragraph margins. For example, 36 + 18 + 0
        // gives 54 before twips().
        float start = list.getStartMargin() + item.getLeftIndent() + para.getStartMargin();
        if (item.getListStyle() >= 0)
          print("\\ls" + item.getListStyle() + "\\ilvl" + item.getListLevel());
        if (start != 0)
          print("\\lin" + twips(start));
        // Only an item's first paragraph hangs back by the label offset, which leaves room for the
        // label. Later paragraphs line up with the text.
        if (j == 0 && item.getLabelOffset() != 0)
          print("\\fi-" + twips(item.getLabelOffset()));
        // The space ends the last control word, so the text that follows is not read as part of
        // it.
        print(" ");
        // the label goes into the list text of the first paragraph
        if (j == 0 && item.getListLabel() != null)
          mParaRender.renderInList(item.getListLabel(), true);
        mParaRender.renderInList(para, false);
        // At the top level the paragraph end goes through printPar with the paragraph's font.
        // Inside a table a bare \par is written.
        if (nestLevel == 0)
          mParaRender.printPar(para.getCurrentFont());
        else
          println("\\par");
      }
    }
  }

  public void setOutput(TmpOutputStream out)
  {
    mOut = out;
  }
}
