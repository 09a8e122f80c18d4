/*
 * Element class created for the PAGE type; accept hands this node to the visitor cast to
 * XDOPage.Visitor, which a visitor lacking that interface fails with ClassCastException.
 */
package oracle.xdo.template.online.model.dom;

import oracle.xdo.template.online.model.shared.XDODocument;
import oracle.xdo.template.online.model.shared.XDOElement;
import oracle.xdo.template.online.model.util.XDOVisitor;

public class XDOPage extends XDOElement {

    public interface Visitor {
        public void visit(XDOPage x);
    }

    public  void accept(XDOVisitor v) {
        ((Visitor) v).visit(this);
    }

    protected XDOPage(XDODocument doc, String ns, String qname) {
        super(doc, ns, qname);
    }
}
