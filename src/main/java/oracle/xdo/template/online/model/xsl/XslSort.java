/*
 * XslNodeFactory builds this XslNode subclass for the SORT type; it only forwards constructor
 * arguments.
 */
package oracle.xdo.template.online.model.xsl;

import oracle.xdo.template.online.model.shared.XDODocument;

/**
 * XSLFO element Sort reference class.
 * 
 */
public class XslSort 
  extends XslNode {
  protected XslSort(XDODocument doc,
                    String namespaceURI, String qualifiedName) {
    super(doc, namespaceURI, qualifiedName);
  }
}
