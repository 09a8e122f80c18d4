/*
 * Subclass of XDOCell that overrides accept so visitors reach their XDOHeaderCell overload rather
 * than the cell one.
 */
package oracle.xdo.template.online.model.dom;

import oracle.xdo.template.online.model.shared.XDODocument;
import oracle.xdo.template.online.model.util.XDOVisitor;

public class XDOHeaderCell extends XDOCell
{
    public interface Visitor {
        public void visit(XDOHeaderCell element);
    }    

    /**
     * A visitor implementing only XDOCell.Visitor fails this cast with ClassCastException.
     */
    public void accept(XDOVisitor visitor) {
        ((Visitor)visitor).visit(this);
    }

    protected XDOHeaderCell(XDODocument doc, String ns, String qname) {
        super(doc, ns, qname);
    }

} // End of class
