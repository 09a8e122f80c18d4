// Stand-in for the outside XML parser API over Xerces/JAXP: an attribute node.
package oracle.xdo11g.parser.v2;

import org.apache.xerces.dom.AttrNSImpl;

public class XMLAttr extends AttrNSImpl implements XMLNode {
  XMLAttr(XMLDocument doc, String ns, String qname) {
    super(doc, ns == null || ns.isEmpty() ? null : ns, qname, qname.substring(qname.indexOf(':') + 1));
  }

  void bindNS(String ns, String local) {
    namespaceURI = ns == null || ns.isEmpty() ? null : ns;
    localName = local;
  }

  public void addText(String text) {
    setValue(getValue() + text);
  }
}
