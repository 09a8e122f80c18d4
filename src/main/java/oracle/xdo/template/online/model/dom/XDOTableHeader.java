/*
 * Element class created for the TABLE_HEADER type; accept casts the visitor to
 * XDOTableHeader.Visitor and calls visit, throwing ClassCastException for any visitor without it.
 */
package oracle.xdo.template.online.model.dom;

import oracle.xdo.template.online.model.shared.XDODocument;
import oracle.xdo.template.online.model.shared.XDOElement;
import oracle.xdo.template.online.model.util.XDOVisitor;

public class XDOTableHeader extends XDOElement {

    public interface Visitor {
        public void visit(XDOTableHeader x);
    }

    public  void accept(XDOVisitor v) {
        ((Visitor) v).visit(this);
    }

    protected XDOTableHeader(XDODocument doc, String ns, String qname) {
        super(doc, ns, qname);
    }

}
