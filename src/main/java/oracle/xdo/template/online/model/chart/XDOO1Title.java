/*
 * Chart element that ChartNodeFactory builds for the O1TITLE id; accept casts the visitor to the
 * nested Visitor and calls its visit.
 */
package oracle.xdo.template.online.model.chart;

import oracle.xdo.template.online.model.shared.XDODocument;
import oracle.xdo.template.online.model.util.XDOVisitor;

public class XDOO1Title extends XDOChart {


  public void accept(XDOVisitor v) {
    ((XDOO1Title.Visitor)v).visit(this);
  }

  protected XDOO1Title(XDODocument doc, String ns, String qname) {
    super(doc, ns, qname);
  }


  public interface Visitor {
    public void visit(XDOO1Title xdl);
  }
}
