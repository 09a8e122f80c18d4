/*
 * Chart element that ChartNodeFactory builds for the PLOT_AREA id; its protected constructor
 * leaves creation to this package and subclasses.
 */
package oracle.xdo.template.online.model.chart;

import oracle.xdo.template.online.model.shared.XDODocument;
import oracle.xdo.template.online.model.util.XDOVisitor;

public class XDOPlotArea extends XDOChart {


  public void accept(XDOVisitor v) {
    ((XDOPlotArea.Visitor)v).visit(this);
  }

  protected XDOPlotArea(XDODocument doc, String ns, String qname) {
    super(doc, ns, qname);
  }


  public interface Visitor {
    public void visit(XDOPlotArea xdl);
  }
}
