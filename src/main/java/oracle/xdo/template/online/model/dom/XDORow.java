/*
 * Element class created for the ROW type; the factory marks it type="analytic" when the tag was
 * "totalRow". accept dispatches through XDORow.Visitor, throwing ClassCastException otherwise.
 */
package oracle.xdo.template.online.model.dom;

import oracle.xdo.template.online.model.shared.XDODocument;
import oracle.xdo.template.online.model.shared.XDOElement;
import oracle.xdo.template.online.model.util.XDOVisitor;

/**
 * Implements the visitor pattern.
 */
public class XDORow extends XDOElement {

    public interface Visitor {
        public void visit(XDORow x);
    }

    public  void accept(XDOVisitor v) {
        ((Visitor) v).visit(this);
    }

    protected XDORow(XDODocument doc, String ns, String qname) {
          super(doc, ns, qname);
    }

}
