/*
 * XslNodeFactory builds this XslNode subclass for the PARAM type; it only forwards constructor
 * arguments.
 */
package oracle.xdo.template.online.model.xsl;

import oracle.xdo.template.online.model.shared.XDODocument;

/**
 * XSLFO element Parameter reference class.
 * 
 */
public class XslParam 
  extends XslNode {
  protected XslParam(XDODocument doc,
                     String namespaceURI, String qualifiedName) {
    super(doc, namespaceURI, qualifiedName);
  }
}
