// Stand-in for the outside XML parser API over Xerces/JAXP: an element node.
package oracle.xml.parser.v2;

import org.apache.xerces.dom.ElementNSImpl;
import org.w3c.dom.DOMException;
import org.w3c.dom.Node;

public class XMLElement extends ElementNSImpl implements XMLNode {
  /** Names are interned, as the parser's are: callers compare tag names with ==. */
  public XMLElement(XMLDocument doc, String ns, String qname) {
    super(doc, ns == null || ns.isEmpty() ? null : ns, qname.intern(), qname.substring(qname.indexOf(':') + 1));
  }

  void bindNS(String ns, String local) {
    namespaceURI = ns == null || ns.isEmpty() ? null : ns;
    localName = local;
  }

  public void addText(String text) {
    appendChild(getOwnerDocument().createTextNode(text));
  }

  public Node insertBefore(Node c, Node ref) throws DOMException {
    return super.insertBefore(XMLDocument.own(this, c), ref);
  }

  public org.w3c.dom.NodeList getElementsByTagName(String name) {
    return NodeSupport.fixed(super.getElementsByTagName(name));
  }

  /** The descendant elements with the local name in the namespace (the parser's argument order). */
  public org.w3c.dom.NodeList getElementsByTagName(String localName, String namespaceURI) {
    return NodeSupport.fixed(getElementsByTagNameNS(namespaceURI, localName));
  }
}
