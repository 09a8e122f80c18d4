/*
 * Chart element built by ChartNodeFactory for the LOCAL_GRID_DATA id; accept requires a visitor
 * implementing the nested Visitor, or the cast throws.
 */
package oracle.xdo.template.online.model.chart;

import oracle.xdo.template.online.model.shared.XDODocument;
import oracle.xdo.template.online.model.util.XDOVisitor;

public class XDOLocalGridData extends XDOChart {

  public void accept(XDOVisitor v) {
    ((XDOLocalGridData.Visitor)v).visit(this);
  }
  
  public XDOLocalGridData(XDODocument doc, String ns, String qname) {
    super(doc, ns, qname);
  }

  public interface Visitor {
    public void visit(XDOLocalGridData xdl);
  }
}
