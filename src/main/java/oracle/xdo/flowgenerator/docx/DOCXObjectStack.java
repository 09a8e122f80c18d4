package oracle.xdo.flowgenerator.docx;

import java.util.Stack;

import oracle.xdo.flowgenerator.docx.table.TableRender;

/**
 * The open tables, rows and cells of the part being written, with the renderers for it.
 */
public class DOCXObjectStack extends Stack
{
  private ParagraphRender mParaRender;
  private TableRender mTableRender;
  private ListRender mListRender;

  public DOCXObjectStack(ParagraphRender pr, TableRender tr, ListRender lr)
  {
    mParaRender = pr;
    mTableRender = tr;
    mListRender = lr;
  }

  public ParagraphRender getParagraphRender()
  {
    return mParaRender;
  }

  public TableRender getTableRender()
  {
    return mTableRender;
  }

  public ListRender getListRender()
  {
    return mListRender;
  }
}
