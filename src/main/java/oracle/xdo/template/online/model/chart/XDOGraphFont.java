/*
 * Chart element that ChartNodeFactory builds for the GRAPH_FONT id; the protected constructor
 * leaves creation to this package and subclasses.
 */
package oracle.xdo.template.online.model.chart;

import oracle.xdo.template.online.model.shared.XDODocument;
import oracle.xdo.template.online.model.util.XDOVisitor;

public class XDOGraphFont extends XDOChart {

  public void accept(XDOVisitor v) {
    ((XDOGraphFont.Visitor)v).visit(this);
  }

  protected XDOGraphFont(XDODocument doc, String ns, String qname) {
    super(doc, ns, qname);
  }


  public interface Visitor {
    public void visit(XDOGraphFont xdl);
  }
}
