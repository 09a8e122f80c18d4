/*
 * Chart element built by ChartNodeFactory for the SLICE_LABEL id; accept requires a visitor
 * implementing the nested Visitor, or the cast throws.
 */
package oracle.xdo.template.online.model.chart;

import oracle.xdo.template.online.model.shared.XDODocument;
import oracle.xdo.template.online.model.util.XDOVisitor;

public class XDOSliceLabel extends XDOChart {


  public void accept(XDOVisitor v) {
    ((XDOSliceLabel.Visitor)v).visit(this);
  }

  protected XDOSliceLabel(XDODocument doc, String ns, String qname) {
    super(doc, ns, qname);
  }


  public interface Visitor {
    public void visit(XDOSliceLabel xdl);
  }
}
