/*
 * Comment node built on the parser's XMLComment that also meets XDONodeInterface, holding a node
 * level and a caller-supplied user object while ignoring visitors.
 */
package oracle.xdo.template.online.model.dom;

import oracle.xdo.template.online.model.shared.XDODocument;
import oracle.xdo.template.online.model.util.XDONodeInterface;
import oracle.xdo.template.online.model.util.XDOVisitor;
import oracle.xdo11g.parser.v2.XMLComment;

public class XDOComment extends XMLComment implements XDONodeInterface {
    /**
     * Package-visible and never assigned in this class, so getNodeLevel returns 0 unless package
     * code sets it.
     */
    int mLevel = 0;
    Object mObj;

    public int getNodeLevel() {        
        return mLevel;
    }
    
    public Object getUserObject() {
        return mObj;
    }
    
    public void setUserObject(Object obj) {
        mObj = obj;
    }
    
    /**
     * Empty, so a visitor walking the tree passes over comments without needing a visit method for
     * them.
     */
    public void accept(XDOVisitor visitor) {
        // NO USE
    }
    
    protected XDOComment(XDODocument doc) {
        super(doc);
    }

} // End of class
