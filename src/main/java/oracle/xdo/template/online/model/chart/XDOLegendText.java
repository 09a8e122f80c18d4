/*
 * Chart element built by ChartNodeFactory for the LEGEND_TEXT id; accept requires a visitor
 * implementing the nested Visitor, or the cast throws.
 */
package oracle.xdo.template.online.model.chart;

import oracle.xdo.template.online.model.shared.XDODocument;
import oracle.xdo.template.online.model.util.XDOVisitor;

public class XDOLegendText extends XDOChart {


  public void accept(XDOVisitor v) {
    ((XDOLegendText.Visitor)v).visit(this);
  }

  protected XDOLegendText(XDODocument doc, String ns, String qname) {
    super(doc, ns, qname);
  }


  public interface Visitor {
    public void visit(XDOLegendText xdl);
  }
}
