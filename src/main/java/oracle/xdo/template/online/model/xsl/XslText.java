/*
 * Typed element subclass of XslNode that adds no behaviour; its protected constructor forwards its
 * arguments unchanged.
 */
package oracle.xdo.template.online.model.xsl;

import oracle.xdo.template.online.model.shared.XDODocument;

/**
 * XSLFO element Text reference class.
 * 
 */
public class XslText 
  extends XslNode {
  protected XslText(XDODocument doc,
                      String namespaceURI, String qualifiedName) {
    super(doc, namespaceURI, qualifiedName); 
  }
}
