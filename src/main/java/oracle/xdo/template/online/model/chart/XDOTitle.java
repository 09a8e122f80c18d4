package oracle.xdo.template.online.model.chart;

import oracle.xdo.template.online.model.shared.XDODocument;
import oracle.xdo.template.online.model.util.XDOVisitor;

/**
 * Chart element made for sequence id 344; accept needs a visitor implementing XDOTitle.Visitor.
 */
public class XDOTitle extends XDOChart {


  /**
   * The visitor is cast; one that does not implement XDOTitle.Visitor throws ClassCastException.
   */
  public void accept(XDOVisitor v) {
    ((XDOTitle.Visitor)v).visit(this);
  }

  protected XDOTitle(XDODocument doc, String ns, String qname) {
    super(doc, ns, qname);
  }


  public interface Visitor {
    public void visit(XDOTitle xdl);
  }
}
