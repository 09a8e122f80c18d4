package oracle.xdo.template.online.model.chart;

import oracle.xdo.template.online.model.shared.XDODocument;
import oracle.xdo.template.online.model.util.XDOVisitor;

/**
 * Chart element made for sequence id 344; accept needs a visitor implementing XDOY1MajorTick.Visitor.
 */
public class XDOY1MajorTick extends XDOChart {


  /**
   * The visitor is cast; one that does not implement XDOY1MajorTick.Visitor throws
   * ClassCastException.
   */
  public void accept(XDOVisitor v) {
    ((XDOY1MajorTick.Visitor)v).visit(this);
  }

  protected XDOY1MajorTick(XDODocument doc, String ns, String qname) {
    super(doc, ns, qname);
  }


  public interface Visitor {
    public void visit(XDOY1MajorTick xdl);
  }
}
