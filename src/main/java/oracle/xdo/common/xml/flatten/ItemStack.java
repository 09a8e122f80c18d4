/*
 * A stack of ElementModel items kept in an XDOVector, with the top at the end. pop finds the given
 * item by identity, searching from the top down, and removes it together with everything above it;
 * an item not on the stack leaves the stack unchanged.
 */
package oracle.xdo.common.xml.flatten;

import oracle.xdo.common.util.XDOVector;

class ItemStack
{
  XDOVector stack = new XDOVector();

  public ItemStack()
  {
  }

  public void push(ElementModel item)
  {
    stack.addElement(item);
  }

  public void pop(ElementModel item)
  {
    int n = stack.size();

    // Search item in stack
    for (int i = n - 1; i >= 0; i--)
    {
      if (stack.elementAt(i) == item)
      {
        // Remove item and all elements after them
        for (int j = n - 1; j >= i; j--)
        {
          stack.removeElementAt( j);
        }
        break;
      }
    }
  }

  /**
   * Returns the top item, or null when the stack is empty.
   */
  public ElementModel getCurrentItem()
  {
    ElementModel item = null;
    int          n = stack.size();

    if (n > 0)
    {
      item = (ElementModel)stack.lastElement();
    }
    return item;
  }

}
