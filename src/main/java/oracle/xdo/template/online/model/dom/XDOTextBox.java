/*
 * Element class created for the TEXT_BOX type; accept casts the visitor to XDOTextBox.Visitor and
 * calls visit, so the visitor must implement that interface.
 */
package oracle.xdo.template.online.model.dom;

import oracle.xdo.template.online.model.shared.XDODocument;
import oracle.xdo.template.online.model.shared.XDOElement;
import oracle.xdo.template.online.model.util.XDOVisitor;

public class XDOTextBox extends XDOElement {

    public interface Visitor {
        public void visit(XDOTextBox x);
    }

    public  void accept(XDOVisitor v) {
        ((Visitor) v).visit(this);
    }

    protected XDOTextBox(XDODocument doc, String ns, String qname) {
        super(doc, ns, qname);
    }


}
