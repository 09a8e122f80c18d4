/*
 * XslNodeFactory builds this XslNode subclass for the VARIABLE type; it only forwards its
 * constructor arguments.
 */
package oracle.xdo.template.online.model.xsl;

import oracle.xdo.template.online.model.shared.XDODocument;

/**
 * XSLFO element Variable reference class.
 * 
 */
public class XslVariable 
  extends XslNode {
  protected XslVariable(XDODocument doc,
                        String namespaceURI, String qualifiedName) {
    super(doc, namespaceURI, qualifiedName);
  }
}
