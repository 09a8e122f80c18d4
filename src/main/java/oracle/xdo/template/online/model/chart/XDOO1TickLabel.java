/*
 * Chart element built by ChartNodeFactory for the O1TICK_LABEL id; accept requires a visitor
 * implementing the nested Visitor, or the cast throws.
 */
package oracle.xdo.template.online.model.chart;

import oracle.xdo.template.online.model.shared.XDODocument;
import oracle.xdo.template.online.model.util.XDOVisitor;

public class XDOO1TickLabel extends XDOChart {


  public void accept(XDOVisitor v) {
    ((XDOO1TickLabel.Visitor)v).visit(this);
  }

  protected XDOO1TickLabel(XDODocument doc, String ns, String qname) {
    super(doc, ns, qname);
  }


  public interface Visitor {
    public void visit(XDOO1TickLabel xdl);
  }
}
