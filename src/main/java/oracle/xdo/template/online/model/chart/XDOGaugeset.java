/*
 * Chart element that ChartNodeFactory builds directly for the name Gaugeset, outside its type-id
 * switch; accept needs a visitor implementing the nested Visitor.
 */
package oracle.xdo.template.online.model.chart;

import oracle.xdo.template.online.model.shared.XDODocument;
import oracle.xdo.template.online.model.util.XDOVisitor;

public class XDOGaugeset extends XDOChart {

  public void accept(XDOVisitor v) {
    ((XDOGaugeset.Visitor)v).visit(this);
  }

  public XDOGaugeset(XDODocument doc, String ns, String qname) {
    super(doc, ns, qname);
  }

  public interface Visitor {
    public void visit(XDOGaugeset xdl);
  }
}
