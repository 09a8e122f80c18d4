/*
 * Chart element built by ChartNodeFactory for the SERIES_ITEMS id; accept requires a visitor
 * implementing the nested Visitor, or the cast throws.
 */
package oracle.xdo.template.online.model.chart;

import oracle.xdo.template.online.model.shared.XDODocument;
import oracle.xdo.template.online.model.util.XDOVisitor;

public class XDOSeriesItems extends XDOChart {


  public void accept(XDOVisitor v) {
    ((XDOSeriesItems.Visitor)v).visit(this);
  }

  protected XDOSeriesItems(XDODocument doc, String ns, String qname) {
    super(doc, ns, qname);
  }


  public interface Visitor {
    public void visit(XDOSeriesItems xdl);
  }
}
