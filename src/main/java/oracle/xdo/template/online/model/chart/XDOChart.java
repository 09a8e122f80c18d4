/*
 * Base for the chart element nodes in this package, adding a gauge flag to XDOElement; accept
 * dispatches to the nested Visitor. The flag starts false, and setGaugeType only ever sets it to
 * true.
 */
package oracle.xdo.template.online.model.chart;

import oracle.xdo.template.online.model.shared.XDODocument;
import oracle.xdo.template.online.model.shared.XDOElement;
import oracle.xdo.template.online.model.util.XDOVisitor;

public class XDOChart extends XDOElement {

  boolean mIsGaugeType = false;

  public void accept(XDOVisitor v) {
    ((Visitor)v).visit(this);
  }

  public XDOChart(XDODocument doc, String ns, String qname) {
    super(doc, ns, qname);
  }

  public void setGaugeType() {
    mIsGaugeType = true;
  }

  public boolean isGaugeType() {
    return mIsGaugeType;
  }


  public interface Visitor {
    public void visit(XDOChart xdl);
  }
}
