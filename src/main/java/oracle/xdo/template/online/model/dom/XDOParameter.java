/*
 * Element type whose accept casts the visitor to XDOParameter.Visitor and calls visit; the
 * protected constructor means instances can only be made from this package or subclasses.
 */
package oracle.xdo.template.online.model.dom;

import oracle.xdo.template.online.model.shared.XDODocument;
import oracle.xdo.template.online.model.shared.XDOElement;
import oracle.xdo.template.online.model.util.XDOVisitor;

public class XDOParameter extends XDOElement {

    public interface Visitor {
        public void visit(XDOParameter x);
    }

    public  void accept(XDOVisitor v) {
        ((Visitor) v).visit(this);
    }


    protected XDOParameter(XDODocument doc, String ns, String qname) {
        super(doc, ns, qname);
    }


}
