/*
 * Tracks a stack of ElementModel items; getCurrentItem returns the most recent push, or null when
 * the stack is empty.
 */
package oracle.apps.xdo.common.xml.flatten;

import oracle.apps.xdo.common.util.XDOVector;

class ItemStack {
    XDOVector stack;
    
    public ItemStack() {
        stack = new XDOVector();
    }
    
    public void push( ElementModel item ) {
        stack.addElement( item );
    }
    
    public void pop( ElementModel item ) {
        final int size = stack.size();
        
        // Searches from the top, matching by identity, and drops the match plus everything pushed
        // after it; an item not found leaves the stack unchanged.
        for (int i = size - 1; i >= 0; i--) {
            final Object elementAt = stack.elementAt(i);
            if( elementAt == item ) {
                // Remove all objects from stack after matched item
                for (int j = size - 1; j >= i; j--) {
                    stack.removeElementAt(j);
                }
                break;
            } // end of if
        } // end of for 
    }
    
    public ElementModel getCurrentItem() {
        if (stack.size() > 0) {
            return (ElementModel) stack.lastElement();
        }
        return null;
    }
}
