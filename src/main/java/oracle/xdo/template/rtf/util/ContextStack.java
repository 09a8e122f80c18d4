/*
 * Keeps a stack of context nodes, each wrapped in a ContextStackItem with a type and the source
 * line number read when the item was pushed. pushItem builds the item, taking the line number from
 * the "parser" entry of the runtime-object table that ContextPool holds for the node's owner
 * document. push accepts only ContextStackItem objects. The peek and pop helpers for node and type
 * return null or -1 on an empty stack instead of throwing.
 */
package oracle.xdo.template.rtf.util;

import java.util.Hashtable;
import java.util.Stack;

import oracle.xdo.template.rtf.RTFContextProvider;

import org.w3c.dom.Node;

/**
 * ContextStack handles all contexts, when and where fo:block begins and ends in
 * conversion, parsing and post-processing procedures.
 */

public class ContextStack extends Stack
{

    /**
     * Holds one stack entry; the constructor does not set the reference node, so it stays null
     * until setRefNode is called.
     */
    public static class ContextStackItem
    {

        private int mType;

        private Node mCtx;

        private Node mRefCtx;

        private String mLineNumber;

        public ContextStackItem(Node ctx, int type, String lineNumber)
        {
            mType = type;
            mCtx = ctx;
            mLineNumber = lineNumber;
        }

        public void setType(int type)
        {
            mType = type;
        }

        public void setNode(Node ctx)
        {
            mCtx = ctx;
        }

        public void setRefNode(Node ctx)
        {
            mRefCtx = ctx;
        }

        public void setLineNumber(String ln)
        {
            mLineNumber = ln;
        }

        public int getType()
        {
            return mType;
        }

        public Node getNode()
        {
            return mCtx;
        }

        public Node getRefNode()
        {
            return mRefCtx;
        }

        public String getLineNumber()
        {
            return mLineNumber;
        }

        /**
         * Calls getNodeName on the stored node, so it expects an item built with a non-null node.
         */
        public String toString()
        {
            StringBuffer sb = new StringBuffer(30);

            sb.append("{type: ").append(mType).append(
                    " node: " + mCtx.getNodeName()).append("-").append(mCtx)
                .append("}");

            return sb.toString();
        }
    }

    /**
     * Protected and not final, so a subclass can change the type used by the one-argument
     * pushItem; it starts as ContextPool.TYPE_CONTEXT_SWITCH.
     */
    protected static int DEFAULT_CONTEXT_TYPE = ContextPool.TYPE_CONTEXT_SWITCH;

    public void pushItem(Node ctx)
    {
        pushItem(ctx, DEFAULT_CONTEXT_TYPE);
    }

    /**
     * A null node is stored with the line number "unknown". Otherwise the node's owner document
     * must already have a runtime-object table in ContextPool that holds a "parser" provider.
     */
    public void pushItem(Node ctx, int type)
    {
        String lineNumber = "unknown";

        if (ctx != null)
        {
            Hashtable rtObjs = (Hashtable)(ContextPool.getContext(ctx.getOwnerDocument(),
                                                                  ContextPool.TYPE_RUNTIME_OBJECT));

            RTFContextProvider provider = (RTFContextProvider)(rtObjs.get("parser"));
            lineNumber = provider.getLineNumber();
        }

        super.push(new ContextStackItem(ctx, type, lineNumber));
    }

    /**
     * Anything other than a ContextStackItem, null included, is dropped and null is returned, so
     * every element pushed this way is an item the typed accessors can cast.
     */
    public Object push(Object o)
    {
        if (o instanceof ContextStackItem)
            return super.push(o);
        else
            return null;
    }

    /**
     * Returns null both for an empty stack and for a top item that was pushed with a null node.
     */
    public Node peekNode()
    {
        if (size() > 0)
            return peekItem().getNode();
        else
            return null;
    }

    public int peekType()
    {
        if (size() > 0)
            return peekItem().getType();
        else
            return -1;
    }

    /**
     * Unlike peekNode and peekType, this throws Stack's EmptyStackException when the stack is
     * empty; popItem does the same.
     */
    public ContextStackItem peekItem()
    {
        return (ContextStackItem)super.peek();
    }

    public ContextStackItem popItem()
    {
        return (ContextStackItem)super.pop();
    }

    public int popType()
    {
        if (size() > 0)
            return popItem().getType();
        else
            return -1;
    }

    public Node popNode()
    {
        if (size() > 0)
            return popItem().getNode();
        else
            return null;
    }

    /**
     * Index 0 is the bottom of the stack, as in Vector; an out-of-range index throws rather than
     * returning null.
     */
    public Node nodeAt(int i)
    {
        ContextStackItem item = (ContextStackItem)elementAt(i);
        if (item != null)
            return item.getNode();
        else
            return null;
    }

    public int TypeAt(int i)
    {
        ContextStackItem item = (ContextStackItem)elementAt(i);
        if (item != null)
            return item.getType();
        else
            return -1;
    }

}
