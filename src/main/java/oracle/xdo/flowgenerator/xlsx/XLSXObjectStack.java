package oracle.xdo.flowgenerator.xlsx;

import java.util.Hashtable;
import java.util.Stack;

import oracle.xdo.flowgenerator.xlsx.table.XLSXTable;

public class XLSXObjectStack extends Stack
{
  private int mNestLevel;  
  private Object mParent = null;
  private Hashtable mNames = new Hashtable();
  
  public XLSXObjectStack()
  {
    super();
    mNestLevel = 0;
  }

  /**
   * After a push, mParent is the element directly below the new top. Pushing onto an empty stack
   * leaves mParent unchanged, which is null after the last pop.
   */
  public Object push(Object obj)
  {
    // parent object is set before pushing the object, so that it
    // is returned when calling getParent() by someone
    // inside the init() of this object.
    if (!super.empty())
      mParent = super.peek();
    Object o = super.push(obj);
    
    // Only tables count toward the nest level; cells and other objects do not.
    if (obj instanceof XLSXTable)
    {
      mNestLevel++;
    }
    return o;
  }


  /**
   * Unlike Stack.pop, an empty stack returns null instead of throwing EmptyStackException.
   */
  public Object pop()
  {
    Object o = null;
    if (!super.empty())
    {
      o = super.pop();
      if (o instanceof XLSXTable)
      {
        mNestLevel--;
      }
    }
    
    // After a pop, mParent is the element below the new top, or null when there is none.
    if (super.size() > 1)
      mParent = super.elementAt(super.size() - 2);
    else
      mParent = null;
    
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

  public String getName(String linkSrcOrDest)
  {
    // Returns null when no name is registered for the key.
    String name = (String) mNames.get(linkSrcOrDest);
    return name;
  }

  private CellRange mRenderedArea = null;

  /**
   * XLSXGenerator reads this area once the outermost table has been popped, to place the content
   * that follows.
   */
  public void setRenderedArea(CellRange range)
  {
    mRenderedArea = range;
  }

  public CellRange getRenderedArea()
  {
    return mRenderedArea;
  }


}
