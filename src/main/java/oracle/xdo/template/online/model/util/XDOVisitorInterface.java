/*
 * Contract for a node visitor with a settable indent width.
 */
package oracle.xdo.template.online.model.util;

public interface XDOVisitorInterface {
  public void visit(XDONodeInterface node);
  public void setIndent(int indent);
  public int getIndent();
}
