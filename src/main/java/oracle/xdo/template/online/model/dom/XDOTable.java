/*
 * Element class created for the TABLE type; accept casts the visitor to XDOTable.Visitor and calls
 * visit, so the visitor must implement that interface.
 */
package oracle.xdo.template.online.model.dom;

import oracle.xdo.template.online.model.shared.XDODocument;
import oracle.xdo.template.online.model.shared.XDOElement;
import oracle.xdo.template.online.model.util.XDOVisitor;

public class XDOTable extends XDOElement {

    public interface Visitor {
        public void visit(XDOTable x);
    }

    public  void accept(XDOVisitor v) {
        ((Visitor) v).visit(this);
    }

    protected XDOTable(XDODocument doc, String ns, String qname) {
        super(doc, ns, qname);
    }

}
