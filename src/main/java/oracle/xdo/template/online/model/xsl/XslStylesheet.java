/*
 * XslNodeFactory builds this XslNode subclass for the STYLESHEET type; it only forwards its
 * constructor arguments.
 */
package oracle.xdo.template.online.model.xsl;

import oracle.xdo.template.online.model.shared.XDODocument;

/**
 * XSLFO element StyleSheet reference class.
 * 
 */
public class XslStylesheet 
  extends XslNode {
  protected XslStylesheet(XDODocument doc,
                          String namespaceURI, String qualifiedName) {
    super(doc, namespaceURI, qualifiedName);
  }
}
