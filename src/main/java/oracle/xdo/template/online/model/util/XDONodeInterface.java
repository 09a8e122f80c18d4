package oracle.xdo.template.online.model.util;

/**
 * A node of a layout tree that visitors walk, with its nesting level and a user object.
 */
public interface XDONodeInterface
{
    /**
     * Hands this node to the visitor; what is done with it is up to the visitor.
     */
    public void accept(XDOVisitor visitor);

    public int getNodeLevel();

    public Object getUserObject();

    public void setUserObject(Object obj);
}
