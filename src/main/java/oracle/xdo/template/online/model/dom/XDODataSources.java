/*
 * Element node that only forwards document, namespace and qualified name to XDOElement and keeps
 * the inherited accept.
 */
package oracle.xdo.template.online.model.dom;

import oracle.xdo.template.online.model.shared.XDODocument;
import oracle.xdo.template.online.model.shared.XDOElement;

public class XDODataSources extends XDOElement {
    protected XDODataSources(XDODocument doc, String ns, String qname) {
        super(doc, ns, qname);
    }
}
