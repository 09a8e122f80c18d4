/*
 * Chart element that ChartNodeFactory builds for the IMAGE_SIZE type id; accept casts the visitor
 * to the nested Visitor and calls its visit.
 */
package oracle.xdo.template.online.model.chart;

import oracle.xdo.template.online.model.shared.XDODocument;
import oracle.xdo.template.online.model.util.XDOVisitor;

public class XDOImageSize extends XDOChart {


  public void accept(XDOVisitor v) {
    ((Visitor)v).visit(this);
  }

  public XDOImageSize(XDODocument doc, String ns, String qname) {
    super(doc, ns, qname);
  }

  public interface Visitor {
    public void visit(XDOImageSize xdl);
  }
}
