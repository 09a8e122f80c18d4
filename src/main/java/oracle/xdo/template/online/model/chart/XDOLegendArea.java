/*
 * Chart element built by ChartNodeFactory for the LEGEND_AREA id; accept requires a visitor
 * implementing the nested Visitor, or the cast throws.
 */
package oracle.xdo.template.online.model.chart;

import oracle.xdo.template.online.model.shared.XDODocument;
import oracle.xdo.template.online.model.util.XDOVisitor;

public class XDOLegendArea extends XDOChart {

  public void accept(XDOVisitor v) {
    ((XDOLegendArea.Visitor)v).visit(this);
  }

  protected XDOLegendArea(XDODocument doc, String ns, String qname) {
    super(doc, ns, qname);
  }


  public interface Visitor {
    public void visit(XDOLegendArea xdl);
  }
}
