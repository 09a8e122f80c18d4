/*
 * Chart element that ChartNodeFactory builds for the BACKGROUND type id; accept casts the visitor
 * to the nested Visitor, so any other visitor throws ClassCastException.
 */
package oracle.xdo.template.online.model.chart;

import oracle.xdo.template.online.model.shared.XDODocument;
import oracle.xdo.template.online.model.util.XDOVisitor;

public class XDOBackground extends XDOChart {

  public void accept(XDOVisitor v) {
    ((XDOBackground.Visitor)v).visit(this);
  }

  protected XDOBackground(XDODocument doc, String ns, String qname) {
    super(doc, ns, qname);
  }


  public interface Visitor {
    public void visit(XDOBackground xdl);
  }
}
