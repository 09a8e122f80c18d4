/*
 * Chart element built by ChartNodeFactory for the MARKER_TEXT id; its protected constructor leaves
 * creation to this package and to subclasses.
 */
package oracle.xdo.template.online.model.chart;

import oracle.xdo.template.online.model.shared.XDODocument;
import oracle.xdo.template.online.model.util.XDOVisitor;

public class XDOMarkerText extends XDOChart {


  public void accept(XDOVisitor v) {
    ((XDOMarkerText.Visitor)v).visit(this);
  }

  protected XDOMarkerText(XDODocument doc, String ns, String qname) {
    super(doc, ns, qname);
  }


  public interface Visitor {
    public void visit(XDOMarkerText xdl);
  }
}
