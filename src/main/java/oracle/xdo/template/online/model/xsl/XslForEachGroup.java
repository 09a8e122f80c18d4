/*
 * XslNodeFactory builds this XslNode subclass for the FOR_EACH_GROUP type; it only forwards its
 * constructor arguments.
 */
package oracle.xdo.template.online.model.xsl;

import oracle.xdo.template.online.model.shared.XDODocument;

/**
 * XSLFO element ForEachGroup reference class.
 * 
 */
public class XslForEachGroup 
  extends XslNode {
  protected XslForEachGroup(XDODocument doc,
                            String namespaceURI, String qualifiedName) {
    super(doc, namespaceURI, qualifiedName);
  }
}
