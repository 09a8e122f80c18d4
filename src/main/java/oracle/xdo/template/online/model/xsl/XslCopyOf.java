/*
 * Typed element subclass of XslNode that adds no behaviour; its protected constructor forwards
 * document, namespace and qualified name unchanged.
 */
package oracle.xdo.template.online.model.xsl;

import oracle.xdo.template.online.model.shared.XDODocument;

/**
 * XSLFO element CopyOf reference class.
 * 
 */
public class XslCopyOf 
  extends XslNode {
  protected XslCopyOf(XDODocument doc,
                      String namespaceURI, String qualifiedName) {
    super(doc, namespaceURI, qualifiedName);
  }
}
