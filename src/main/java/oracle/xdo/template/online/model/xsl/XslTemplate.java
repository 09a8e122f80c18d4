/*
 * XslNodeFactory builds this XslNode subclass for the TEMPLATE type; it only forwards its
 * constructor arguments.
 */
package oracle.xdo.template.online.model.xsl;

import oracle.xdo.template.online.model.shared.XDODocument;

/**
 * XSLFO element Template reference class.
 * 
 */
public class XslTemplate 
  extends XslNode {
  protected XslTemplate(XDODocument doc,
                        String namespaceURI, String qualifiedName) {
    super(doc, namespaceURI, qualifiedName);
  }
}
