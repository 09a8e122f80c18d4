/*
 * XslNodeFactory builds this XslNode subclass for the VALUE_OF type; it only forwards its
 * constructor arguments.
 */
package oracle.xdo.template.online.model.xsl;

import oracle.xdo.template.online.model.shared.XDODocument;

/**
 * XSLFO element ValueOf reference class.
 * 
 */
public class XslValueOf 
  extends XslNode {
  protected XslValueOf(XDODocument doc,
                       String namespaceURI, String qualifiedName) {
    super(doc, namespaceURI, qualifiedName);
  }
}
