/*
 * XslNodeFactory builds this XslNode subclass for both the IF and OUTPUT types; it only forwards
 * constructor arguments.
 */
package oracle.xdo.template.online.model.xsl;

import oracle.xdo.template.online.model.shared.XDODocument;

/**
 * XSLFO element If reference class.
 * 
 */
public class XslIf 
  extends XslNode {
  protected XslIf(XDODocument doc,
                  String namespaceURI, String qualifiedName) {
    super(doc, namespaceURI, qualifiedName);
  }
}
