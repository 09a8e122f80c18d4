/*
 * Element node that dispatches visitors to its own overload and serves as the base for the column
 * and header cell subclasses.
 */
package oracle.xdo.template.online.model.dom;

import oracle.xdo.template.online.model.shared.XDODocument;
import oracle.xdo.template.online.model.shared.XDOElement;
import oracle.xdo.template.online.model.util.XDOVisitor;

public class XDOCell extends XDOElement
{
    public interface Visitor {
        public void visit(XDOCell element);
    }    

    /**
     * Subclasses override this, so XDOCell.Visitor receives only plain cells, never column or
     * header cells.
     */
    public void accept(XDOVisitor visitor) {
        ((Visitor)visitor).visit(this);
    }

    protected XDOCell(XDODocument doc, String ns, String qname) {
        super(doc, ns, qname);
    }

} // End of class
