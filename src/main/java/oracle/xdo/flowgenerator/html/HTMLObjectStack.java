/*
 * A stack of open HTML containers, such as tables and divs, that also hands the shared paragraph,
 * table and list renderers and a table ID generator to whatever is nested. push and pop keep a
 * count of the HTMLFTable entries and track the parent, which is the entry just below the top.
 */
package oracle.xdo.flowgenerator.html;

import java.util.Stack;

import oracle.xdo.flowgenerator.html.table.HTMLFTable;
import oracle.xdo.flowgenerator.html.table.TableIDGenerator;
import oracle.xdo.flowgenerator.html.table.TableRender;

public class HTMLObjectStack extends Stack
{

  private ParagraphRender mParaRender;
  private TableRender mTableRender;
  private ListRender mListRender;
  
  /**
   * Counts only HTMLFTable entries, so a div between tables does not change it; for example,
   * pushing a table, a div and a table gives 2.
   */
  private int mNestLevel;
  private Object mParent = null;

  public TableIDGenerator mIDGen = new TableIDGenerator();
  
  public HTMLObjectStack(ParagraphRender pr, TableRender tr, ListRender lr)
  {
    mParaRender = pr;
    mTableRender = tr;
    mListRender = lr;
    
    mNestLevel = 0;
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
  
  public Object push(Object obj)
  {
    Object o;

    if (!super.empty())
    {
      mParent = super.peek();
    }

    o = super.push(obj);

    if (obj instanceof HTMLFTable)
    {
      mNestLevel++;
    }
    return o;
  }

  public Object pop()
  {
    // Popping an empty stack returns null instead of throwing, as Stack.pop would.
    Object o = null;
    
    if (!super.empty())
    {
      o = super.pop();

      if (o instanceof HTMLFTable)
      {
        mNestLevel--;
      }
    }

    if (super.size() > 1)
    {
      mParent = super.elementAt(super.size() - 2);
    }
    else
    {
      mParent = null;
    }
    return o;
  }

  public int getNestLevel()
  {
    return mNestLevel;
  }

  public Object getParent()
  {
    return mParent;
  }
}
