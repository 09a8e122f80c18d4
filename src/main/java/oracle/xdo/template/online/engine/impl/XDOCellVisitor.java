/*
 * Wraps another node visitor as a decorator; visiting a cell adds nothing here and hands the node
 * to the superclass visit.
 */
package oracle.xdo.template.online.engine.impl;

import oracle.xdo.template.online.engine.util.XDOAbstractNodeVisitor;
import oracle.xdo.template.online.engine.util.XDODecorator;
import oracle.xdo.template.online.model.dom.XDOCell;

public class XDOCellVisitor extends XDODecorator {
  public XDOCellVisitor(XDOAbstractNodeVisitor visitor) {
    super(visitor);
  }

  @Override
  public void visit(XDOCell node) {
    super.visit(node);
  }

}
