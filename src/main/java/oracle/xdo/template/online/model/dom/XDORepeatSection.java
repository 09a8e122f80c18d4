/*
 * Element class created for the REPEAT_SECTION type. It inherits getValidBinding from
 * XDORepeatWith, but accept dispatches only through XDORepeatSection.Visitor, not the parent's
 * interface.
 */
package oracle.xdo.template.online.model.dom;

import oracle.xdo.template.online.model.shared.XDODocument;
import oracle.xdo.template.online.model.util.XDOVisitor;

public class XDORepeatSection extends XDORepeatWith {

    public interface Visitor {
        public void visit(XDORepeatSection x);
    }

    public void accept(XDOVisitor v) {
        ((Visitor) v).visit(this);
    }

    protected XDORepeatSection(XDODocument doc, String ns, String qname) {
        super(doc, ns, qname);
    }

}
