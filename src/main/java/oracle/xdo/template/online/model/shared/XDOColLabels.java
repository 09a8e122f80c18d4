/*
 * Element subclass that routes a generic visitor to its nested Visitor interface, and prints any
 * XDOEngineException the visit throws instead of passing it on.
 */
package oracle.xdo.template.online.model.shared;

import oracle.xdo.template.online.common.XDOEngineException;
import oracle.xdo.template.online.model.util.XDOVisitor;

public class XDOColLabels extends XDOElement
{
  public interface Visitor
  {
    public void visit(XDOColLabels aNode) throws XDOEngineException;
  }


  @Override
  public void accept(XDOVisitor aVistor)
  {
    // A visitor that does not implement the nested interface fails here with ClassCastException.
    Visitor vistor = (Visitor) aVistor;
    try {
      vistor.visit(this);
    } catch (XDOEngineException e) {
      e.printStackTrace();
    }
  }


  public XDOColLabels(XDODocument aDoc, String aNS, String aQName)
  {
    super(aDoc, aNS, aQName);
  }
}
