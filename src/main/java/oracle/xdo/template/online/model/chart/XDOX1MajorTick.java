package oracle.xdo.template.online.model.chart;

import oracle.xdo.template.online.model.shared.XDODocument;
import oracle.xdo.template.online.model.util.XDOVisitor;

/**
 * Chart element made for sequence id 344; accept needs a visitor implementing XDOX1MajorTick.Visitor.
 */
public class XDOX1MajorTick extends XDOChart {


  /**
   * The visitor is cast; one that does not implement XDOX1MajorTick.Visitor throws
   * ClassCastException.
   */
  public void accept(XDOVisitor v) {
    ((XDOX1MajorTick.Visitor)v).visit(this);
  }

  protected XDOX1MajorTick(XDODocument doc, String ns, String qname) {
    super(doc, ns, qname);
  }


  public interface Visitor {
    public void visit(XDOX1MajorTick xdl);
  }
}
