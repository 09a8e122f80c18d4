/*
 * Common base of the typed xsl element classes. It makes each one both an XDOElement and an Xsl,
 * and forwards the document, namespace and qualified name to XDOElement.
 */
package oracle.xdo.template.online.model.xsl;

import oracle.xdo.template.online.model.api.Xsl;
import oracle.xdo.template.online.model.shared.XDODocument;
import oracle.xdo.template.online.model.shared.XDOElement;

/**
 * XSLFO base-node reference class.
 * 
 */
public class XslNode 
  extends XDOElement
  implements Xsl {
  protected XslNode(XDODocument doc,
                    String namespaceURI, String qualifiedName) {
    super(doc, namespaceURI, qualifiedName);
  }
}
