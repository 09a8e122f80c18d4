/*
 * Chart element that ChartNodeFactory builds for the O1AXIS id; accept casts the visitor to the
 * nested Visitor and calls its visit.
 */
package oracle.xdo.template.online.model.chart;

import oracle.xdo.template.online.model.shared.XDODocument;
import oracle.xdo.template.online.model.util.XDOVisitor;

public class XDOO1Axis extends XDOChart {


  public void accept(XDOVisitor v) {
    ((XDOO1Axis.Visitor)v).visit(this);
  }

  protected XDOO1Axis(XDODocument doc, String ns, String qname) {
    super(doc, ns, qname);
  }


  public interface Visitor {
    public void visit(XDOO1Axis xdl);
  }
}
