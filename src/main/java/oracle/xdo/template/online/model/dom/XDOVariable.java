/*
 * Element type whose accept returns without touching the visitor, so its Visitor interface is
 * never invoked here and no cast can fail when a traversal reaches it.
 */
package oracle.xdo.template.online.model.dom;

import oracle.xdo.template.online.model.shared.XDODocument;
import oracle.xdo.template.online.model.shared.XDOElement;
import oracle.xdo.template.online.model.util.XDOVisitor;

public class XDOVariable extends XDOElement {

      public interface Visitor {
          public void visit(XDOVariable x);
      }

      public  void accept(XDOVisitor v) {
          // variables are not visited
      }

    protected XDOVariable(XDODocument doc, String ns, String qname) {
        super(doc, ns, qname);
    }

}
