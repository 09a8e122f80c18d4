/*
 * Element class created for the SPAN type; accept casts the visitor to XDOSpan.Visitor and calls
 * visit, so the visitor must implement that interface.
 */
package oracle.xdo.template.online.model.dom;

import oracle.xdo.template.online.model.shared.XDODocument;
import oracle.xdo.template.online.model.shared.XDOElement;
import oracle.xdo.template.online.model.util.XDOVisitor;

public class XDOSpan extends XDOElement {

    public interface Visitor {
        public void visit(XDOSpan x);
    }

    public  void accept(XDOVisitor v) {
        ((Visitor) v).visit(this);
    }

    protected XDOSpan(XDODocument doc, String ns, String qname) {
        super(doc, ns, qname);
    }

}
