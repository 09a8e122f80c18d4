/*
 * Chart element that ChartNodeFactory builds for the SERIES id; accept casts the visitor to the
 * nested Visitor and calls its visit.
 */
package oracle.xdo.template.online.model.chart;

import oracle.xdo.template.online.model.shared.XDODocument;
import oracle.xdo.template.online.model.util.XDOVisitor;

public class XDOSeries extends XDOChart {


  public void accept(XDOVisitor v) {
    ((XDOSeries.Visitor)v).visit(this);
  }

  protected XDOSeries(XDODocument doc, String ns, String qname) {
    super(doc, ns, qname);
  }


  public interface Visitor {
    public void visit(XDOSeries xdl);
  }
}
