/*
 * Element built by XDONodeFactory for any unaliased tag equal to "object" ignoring case; accept
 * casts the visitor to XDOObject.Visitor, so other visitors throw ClassCastException.
 */
package oracle.xdo.template.online.model.dom;

import oracle.xdo.template.online.model.shared.XDODocument;
import oracle.xdo.template.online.model.shared.XDOElement;
import oracle.xdo.template.online.model.util.XDOVisitor;

public class XDOObject extends XDOElement {

    public interface Visitor {
        public void visit(XDOObject x);
    }

    public  void accept(XDOVisitor v) {
        ((Visitor) v).visit(this);
    }

    protected XDOObject(XDODocument doc, String ns, String qname) {
        super(doc, ns, qname);
    }


}
