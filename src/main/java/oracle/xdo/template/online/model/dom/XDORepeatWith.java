/*
 * Element class created for the REPEAT_WITH type; accept dispatches through XDORepeatWith.Visitor,
 * and getValidBinding reads its binding child.
 */
package oracle.xdo.template.online.model.dom;

import oracle.xdo.template.online.model.shared.XDODocument;
import oracle.xdo.template.online.model.shared.XDOElement;
import oracle.xdo.template.online.model.util.XDOVisitor;

import org.w3c.dom.NodeList;

public class XDORepeatWith extends XDOElement {

    public interface Visitor {
        public void visit(XDORepeatWith x);
    }

    public void accept(XDOVisitor v) {
        ((Visitor) v).visit(this);
    }

    protected XDORepeatWith(XDODocument doc, String ns, String qname) {
        super(doc, ns, qname);
    }

    /**
     * Takes the first child tagged "binding" and returns it only when its select attribute is
     * non-empty; an empty select such as "" gives null.
     */
    public XDOBinding getValidBinding() {
        NodeList subnodes = getChildrenByTagName("binding");
        XDOBinding elem = (XDOBinding)subnodes.item(0);
        String gb = elem.getAttribute("select");
        int len=gb.length();
        if(gb == null || len==0)
            return null;
        else
            return elem;
    }
}
