/*
 * Element class created for the TABLE_BODY type; accept casts the visitor to XDOTableBody.Visitor
 * and calls visit, throwing ClassCastException for any visitor without it.
 */
package oracle.xdo.template.online.model.dom;

import oracle.xdo.template.online.model.shared.XDODocument;
import oracle.xdo.template.online.model.shared.XDOElement;
import oracle.xdo.template.online.model.util.XDOVisitor;

public class XDOTableBody extends XDOElement {

    public interface Visitor {
        public void visit(XDOTableBody x);
    }

    public  void accept(XDOVisitor v) {
        ((Visitor) v).visit(this);
    }

    protected XDOTableBody(XDODocument doc, String ns, String qname) {
        super(doc, ns, qname);
    }

}
