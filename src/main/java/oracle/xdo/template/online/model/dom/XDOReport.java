/*
 * Element class created for the REPORT type, whose creation in XDONodeFactory triggers model
 * preprocessing; accept dispatches through XDOReport.Visitor, so other visitors throw
 * ClassCastException.
 */
package oracle.xdo.template.online.model.dom;

import oracle.xdo.template.online.model.shared.XDODocument;
import oracle.xdo.template.online.model.shared.XDOElement;
import oracle.xdo.template.online.model.util.XDOVisitor;

public class XDOReport extends XDOElement {

    public interface Visitor {
        public void visit(XDOReport x);
    }

    public  void accept(XDOVisitor v) {
        ((Visitor) v).visit(this);
    }

    protected XDOReport(XDODocument doc, String ns, String nm) {
        super(doc, ns, nm);
    }


}
