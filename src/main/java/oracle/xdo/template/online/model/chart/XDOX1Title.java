package oracle.xdo.template.online.model.chart;

import oracle.xdo.template.online.model.shared.XDODocument;
import oracle.xdo.template.online.model.util.XDOVisitor;

/**
 * Chart element made for sequence id 344; accept needs a visitor implementing XDOX1Title.Visitor.
 */
public class XDOX1Title extends XDOChart {


  /**
   * The visitor is cast; one that does not implement XDOX1Title.Visitor throws ClassCastException.
   */
  public void accept(XDOVisitor v) {
    ((XDOX1Title.Visitor)v).visit(this);
  }

  protected XDOX1Title(XDODocument doc, String ns, String qname) {
    super(doc, ns, qname);
  }


  public interface Visitor {
    public void visit(XDOX1Title xdl);
  }
}
