package oracle.xdo.flowgenerator.odt;

import java.util.Stack;

import oracle.xdo.flowgenerator.odt.table.TableRender;

/**
 * The open tables, rows and cells, with the renderers they write with.
 */
public class ODTObjectStack extends Stack
{
  private ParagraphRender mParaRender;
  private TableRender mTableRender;

  /**
   * Starts empty. The two renderers are held as given and returned unchanged; nothing here creates
   * or replaces them.
   */
  public ODTObjectStack(ParagraphRender pr, TableRender tr)
  {
    mParaRender = pr;
    mTableRender = tr;
  }

  public ParagraphRender getParagraphRender()
  {
    return mParaRender;
  }

  public TableRender getTableRender()
  {
    return mTableRender;
  }
}
