/*
 * Element class created for the U type; accept casts the visitor to XDOUnderline.Visitor and calls
 * visit, throwing ClassCastException for any visitor lacking that interface.
 */
package oracle.xdo.template.online.model.dom;

import oracle.xdo.template.online.model.shared.XDODocument;
import oracle.xdo.template.online.model.shared.XDOElement;
import oracle.xdo.template.online.model.util.XDOVisitor;

public class XDOUnderline extends XDOElement {

    public interface Visitor {
        public void visit(XDOUnderline x);
    }

    public  void accept(XDOVisitor v) {
        ((Visitor) v).visit(this);
    }

    protected XDOUnderline(XDODocument doc, String ns, String qname) {
        super(doc, ns, qname);
    }

}
