package oracle.xdo.flowgenerator.rtf;

import java.util.Stack;

import oracle.xdo.flowgenerator.rtf.table.RTFFTable;
import oracle.xdo.flowgenerator.rtf.table.TableRender;

//The stack for keeping each render state, to handle correct rendering paragraph/table/list
public class RTFObjectStack extends Stack
{
  public static final String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/flowgenerator/rtf/RTFObjectStack.java,v 1.4 2007/08/08 21:46:02 devuser1 Exp $";

  //Render objects
  private ParagraphRender mParaRender;
  private TableRender mTableRender;
  private ListRender mListRender;
  //This is the nest level in table structure, 1 when there is no nesting tables.
  private int mNestLevel;
  //This is the parent of the current object
  private Object mParent = null;

  public RTFObjectStack(ParagraphRender pr, TableRender tr, ListRender lr)
  {
    mParaRender = pr;
    mTableRender = tr;
    mListRender = lr;
    mNestLevel = 0;
  }

    /**
     * Return the paragraph render for this stack.
     */
  public ParagraphRender getParagraphRender()
  {
    return mParaRender;
  }

    /**
     * Return the table render for this stack.
     */
  public TableRender getTableRender()
  {
    return mTableRender;
  }
  
    /**
     * Return the list render for this stack.
     */
  public ListRender getListRender()
  {
    return mListRender;
  }
  
    /**
     * Pushes an object onto the top of this stack.
     */
  public Object push(Object obj)
  {
    // The parent is the entry that was on top before this push, not the object being pushed.
    if(!super.empty())
      mParent = super.peek();
    Object o = super.push(obj);
    if(obj instanceof RTFFTable)
      mNestLevel++;
    return o;
  }
  
    /**
     * Removes the object at the top of this stack and returns that object as the value of this function.
     */
  public Object pop()
  {
    Object o = null;

    // Popping an empty stack returns null instead of throwing EmptyStackException as Stack does.
    if(!super.empty())
    {
      o = super.pop();
      if(o instanceof RTFFTable)
        mNestLevel--;
    }

    // After a pop the parent is the entry below the new top, as after a push.
    if(super.size() > 1)
      mParent = super.elementAt(super.size() - 2);
    else
      mParent = null;
    return o;
  }

    /**
     * Returns the nest level of the most top stack entry.
     */
  public int getNestLevel()
  {
    return mNestLevel;
  }

  //Get the parent of the current object
  public Object getParent()
  {
    return mParent;
  }
}
