/*
 * Subclass of XDOCell that overrides accept so visitors reach their XDOColumnCell overload instead
 * of the cell one.
 */
package oracle.xdo.template.online.model.dom;

import oracle.xdo.template.online.model.shared.XDODocument;
import oracle.xdo.template.online.model.util.XDOVisitor;

public class XDOColumnCell extends XDOCell
{
    public interface Visitor {
        public void visit(XDOColumnCell element);
    }    

    /**
     * A visitor implementing only XDOCell.Visitor fails this cast with ClassCastException.
     */
    public void accept(XDOVisitor visitor) {
        ((Visitor)visitor).visit(this);
    }

    protected XDOColumnCell(XDODocument doc, String ns, String qname) {
        super(doc, ns, qname);
    }

} // End of class
