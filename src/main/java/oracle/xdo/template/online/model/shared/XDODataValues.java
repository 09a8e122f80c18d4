/*
 * Element subclass that dispatches a visitor through its nested Visitor interface. An
 * XDOEngineException from the visit is logged as a warning on a shared class logger instead of
 * being thrown.
 */
package oracle.xdo.template.online.model.shared;

import java.util.logging.Logger;

import oracle.xdo.template.online.common.XDOEngineException;
import oracle.xdo.template.online.common.XDOLoggerManager;
import oracle.xdo.template.online.model.util.XDOVisitor;

public class XDODataValues extends XDOElement
{
  public interface Visitor
  {
    public void visit(XDODataValues aNode) throws XDOEngineException;
  }

  protected static Logger sLog = XDOLoggerManager.getLogger("oracle.xdo.template.online.model");

  @Override
  public void accept(XDOVisitor aVistor)
  {
    Visitor vistor = (Visitor) aVistor;
    try {
      vistor.visit(this);
    } catch (XDOEngineException e) {
      // Only the message is logged, so the stack trace is lost.
      sLog.warning(e.getMessage());
    }
  }


  public XDODataValues(XDODocument aDoc, String aNS, String aQName)
  {
    super(aDoc, aNS, aQName);
  }
}
