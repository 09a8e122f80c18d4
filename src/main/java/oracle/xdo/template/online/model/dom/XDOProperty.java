/*
 * Element class created for the PROPERTY type; accept casts the visitor to XDOProperty.Visitor and
 * calls visit, so a visitor must implement that interface to avoid ClassCastException.
 */
package oracle.xdo.template.online.model.dom;

import oracle.xdo.template.online.model.shared.XDODocument;
import oracle.xdo.template.online.model.shared.XDOElement;
import oracle.xdo.template.online.model.util.XDOVisitor;

public class XDOProperty extends XDOElement {

    public interface Visitor {
        public void visit(XDOProperty x);
    }

    public  void accept(XDOVisitor v) {
        ((Visitor) v).visit(this);
    }

    protected XDOProperty(XDODocument doc, String ns, String qname) {
        super(doc, ns, qname);
    }


}
