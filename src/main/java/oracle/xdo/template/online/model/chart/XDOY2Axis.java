package oracle.xdo.template.online.model.chart;

import oracle.xdo.template.online.model.shared.XDODocument;
import oracle.xdo.template.online.model.util.XDOVisitor;

/**
 * Chart element made for sequence id 344; accept needs a visitor implementing XDOY2Axis.Visitor.
 */
public class XDOY2Axis extends XDOChart {


  /**
   * The visitor is cast; one that does not implement XDOY2Axis.Visitor throws ClassCastException.
   */
  public void accept(XDOVisitor v) {
    ((XDOY2Axis.Visitor)v).visit(this);
  }

  protected XDOY2Axis(XDODocument doc, String ns, String qname) {
    super(doc, ns, qname);
  }


  public interface Visitor {
    public void visit(XDOY2Axis xdl);
  }
}
