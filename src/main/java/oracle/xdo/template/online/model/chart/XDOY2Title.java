package oracle.xdo.template.online.model.chart;

import oracle.xdo.template.online.model.shared.XDODocument;
import oracle.xdo.template.online.model.util.XDOVisitor;

/**
 * Chart element made for sequence id 344; accept needs a visitor implementing XDOY2Title.Visitor.
 */
public class XDOY2Title extends XDOChart {


  /**
   * The visitor must implement XDOY2Title.Visitor; any other visitor fails the cast with a
   * ClassCastException.
   */
  public void accept(XDOVisitor v) {
    ((XDOY2Title.Visitor)v).visit(this);
  }

  protected XDOY2Title(XDODocument doc, String ns, String qname) {
    super(doc, ns, qname);
  }


  public interface Visitor {
    public void visit(XDOY2Title xdl);
  }
}
