/*
 * Element class created for the PAGE_BREAK type; accept casts the visitor to XDOPageBreak.Visitor
 * and calls visit, so the visitor must implement that interface or ClassCastException follows.
 */
package oracle.xdo.template.online.model.dom;

import oracle.xdo.template.online.model.shared.XDODocument;
import oracle.xdo.template.online.model.shared.XDOElement;
import oracle.xdo.template.online.model.util.XDOVisitor;

public class XDOPageBreak extends XDOElement {

    public interface Visitor {
        public void visit(XDOPageBreak x);
    }

    public  void accept(XDOVisitor v) {
        ((Visitor) v).visit(this);
    }

    protected XDOPageBreak(XDODocument doc, String ns, String qname) {
        super(doc, ns, qname);
    }


}
