/*
 * Chart element that ChartNodeFactory builds for the GRAPH type id; accept casts the visitor to
 * the nested Visitor and calls its visit.
 */
package oracle.xdo.template.online.model.chart;

import oracle.xdo.template.online.model.shared.XDODocument;
import oracle.xdo.template.online.model.util.XDOVisitor;

public class XDOGraph extends XDOChart {

  public void accept(XDOVisitor v) {
    ((XDOGraph.Visitor)v).visit(this);
  }

  public XDOGraph(XDODocument doc, String ns, String qname) {
    super(doc, ns, qname);
  }

  public interface Visitor {
    public void visit(XDOGraph xdl);
  }
}
