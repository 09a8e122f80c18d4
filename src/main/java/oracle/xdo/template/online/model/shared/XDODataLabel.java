/*
 * Element subclass whose accept casts the generic visitor to the nested Visitor interface and
 * calls its visit with this node.
 */
package oracle.xdo.template.online.model.shared;

import oracle.xdo.template.online.model.util.XDOVisitor;

public class XDODataLabel extends XDOElement
{
  public interface Visitor
  {
    public void visit(XDODataLabel aNode);
  }


  @Override
  public void accept(XDOVisitor aVistor)
  {
    Visitor vistor = (Visitor) aVistor;
    vistor.visit(this);
  }


  public XDODataLabel(XDODocument aDoc, String aNS, String aQName)
  {
    super(aDoc, aNS, aQName);
  }
}
