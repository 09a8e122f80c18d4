/*
 * XslNodeFactory builds this XslNode subclass for the FOR_EACH type, and it adds a visitor
 * callback type.
 */
package oracle.xdo.template.online.model.xsl;

import oracle.xdo.template.online.model.shared.XDODocument;

/**
 * XSLFO element ForEach reference class.
 * 
 */
public class XslForEach 
  extends XslNode {
  protected XslForEach(XDODocument doc,
                       String namespaceURI, String qualifiedName) {
    super(doc, namespaceURI, qualifiedName);
  }
  /**
   * Callback that takes one XslForEach node; the interface has no other methods.
   */
  public static interface Visitor {
    void visit(XslForEach node);
  }
}
