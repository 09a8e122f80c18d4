/*
 * Element class created for the P type; accept casts the visitor to XDOPara.Visitor and calls
 * visit, throwing ClassCastException for a visitor without that interface.
 */
package oracle.xdo.template.online.model.dom;

import oracle.xdo.template.online.model.shared.XDODocument;
import oracle.xdo.template.online.model.shared.XDOElement;
import oracle.xdo.template.online.model.util.XDOVisitor;

public class XDOPara extends XDOElement {

    public interface Visitor {
        public void visit(XDOPara x);
    }

    public  void accept(XDOVisitor v) {
        ((Visitor) v).visit(this);
    }

    protected XDOPara(XDODocument doc, String ns, String qname) {
        super(doc, ns, qname);
    }

}
