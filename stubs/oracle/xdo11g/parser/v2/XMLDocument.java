// Stand-in for the outside XML parser API over Xerces/JAXP: a Xerces document whose nodes are the stand-in node classes.
package oracle.xdo11g.parser.v2;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.TypeInfo;

/** Callers hand the document where an element is expected; as an element it is its root element. */
public class XMLDocument extends DocumentImpl implements XMLNode, Element {
  public static final String ACCESS_MODE = "oracle.xdo11g.parser.v2.XMLDocument.AccessMode";
  public static final String FORWARD_READ = "ForwardRead";

  /** Owner of the nodes made without a document; they are adopted when inserted into a tree. */
  static final XMLDocument ORPHAN = new XMLDocument();

  public XMLDocument() {
  }

  static Node own(Node parent, Node child) {
    Node d = parent.getNodeType() == DOCUMENT_NODE ? parent : parent.getOwnerDocument();
    if (child != null && child.getOwnerDocument() == ORPHAN && d != ORPHAN)
      ((XMLDocument) d).adoptNode(child);
    return child;
  }

  public Node insertBefore(Node c, Node ref) throws DOMException {
    return super.insertBefore(own(this, c), ref);
  }

  public Node cloneNode(boolean deep) {
    XMLDocument d = new XMLDocument();
    cloneNode(d, deep);
    d.setXmlEncoding(getXmlEncoding());
    return d;
  }

  /** Makes a node of the given type; every create method of this document goes through here. */
  public XMLNode createNodeFromType(short type, String ns, String qname) {
    switch (type) {
    case ELEMENT_NODE: return new XMLElement(this, ns, qname);
    case ATTRIBUTE_NODE: return new XMLAttr(this, ns, qname);
    case TEXT_NODE: return new XMLText(this, "");
    case CDATA_SECTION_NODE: return new XMLCDATA(this, "");
    case COMMENT_NODE: return new XMLComment(this);
    case DOCUMENT_FRAGMENT_NODE: return new XMLDocumentFragment(this);
    default: throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "node type " + type);
    }
  }

  private XMLNode make(short type, String ns, String qname, String value) {
    XMLNode n = createNodeFromType(type, ns, qname);
    if (value != null)
      n.setNodeValue(value);
    return n;
  }

  /** A DOM level 1 element: no local name, so it prints as named, in the namespaces of its place. */
  public XMLElement createElement(String name) {
    XMLElement e = (XMLElement) make(ELEMENT_NODE, null, name, null);
    e.bindNS(null, null);
    return e;
  }

  public XMLElement createElementNS(String ns, String qname) {
    return (XMLElement) make(ELEMENT_NODE, ns, qname, null);
  }

  public XMLElement createElementNS(String ns, String qname, String local) {
    return createElementNS(ns, qname);
  }

  public XMLAttr createAttribute(String name) {
    XMLAttr a = (XMLAttr) make(ATTRIBUTE_NODE, null, name, null);
    a.bindNS(null, null);
    return a;
  }

  public XMLAttr createAttributeNS(String ns, String qname) {
    return (XMLAttr) make(ATTRIBUTE_NODE, ns, qname, null);
  }

  public XMLAttr createAttributeNS(String ns, String qname, String local) {
    return createAttributeNS(ns, qname);
  }

  public XMLText createTextNode(String data) {
    return (XMLText) make(TEXT_NODE, null, null, data);
  }

  public XMLCDATA createCDATASection(String data) {
    return (XMLCDATA) make(CDATA_SECTION_NODE, null, null, data);
  }

  public XMLComment createComment(String data) {
    return (XMLComment) make(COMMENT_NODE, null, null, data);
  }

  public XMLDocumentFragment createDocumentFragment() {
    return (XMLDocumentFragment) make(DOCUMENT_FRAGMENT_NODE, null, null, null);
  }

  public XMLPI createProcessingInstruction(String target, String data) {
    return new XMLPI(this, target, data);
  }

  public XMLEntityReference createEntityReference(String name) {
    return new XMLEntityReference(this, name);
  }

  private Element root() { return getDocumentElement(); }
  public String getTagName() { return root().getTagName(); }
  public String getAttribute(String n) { return root().getAttribute(n); }
  public void setAttribute(String n, String v) { root().setAttribute(n, v); }
  public void removeAttribute(String n) { root().removeAttribute(n); }
  public Attr getAttributeNode(String n) { return root().getAttributeNode(n); }
  public Attr setAttributeNode(Attr a) { return root().setAttributeNode(a); }
  public Attr removeAttributeNode(Attr a) { return root().removeAttributeNode(a); }
  public String getAttributeNS(String ns, String n) { return root().getAttributeNS(ns, n); }
  public void setAttributeNS(String ns, String q, String v) { root().setAttributeNS(ns, q, v); }
  public void removeAttributeNS(String ns, String n) { root().removeAttributeNS(ns, n); }
  public Attr getAttributeNodeNS(String ns, String n) { return root().getAttributeNodeNS(ns, n); }
  public Attr setAttributeNodeNS(Attr a) { return root().setAttributeNodeNS(a); }
  public boolean hasAttribute(String n) { return root().hasAttribute(n); }
  public boolean hasAttributeNS(String ns, String n) { return root().hasAttributeNS(ns, n); }
  public TypeInfo getSchemaTypeInfo() { return root().getSchemaTypeInfo(); }
  public void setIdAttribute(String n, boolean id) { root().setIdAttribute(n, id); }
  public void setIdAttributeNS(String ns, String n, boolean id) { root().setIdAttributeNS(ns, n, id); }
  public void setIdAttributeNode(Attr a, boolean id) { root().setIdAttributeNode(a, id); }

  public org.w3c.dom.NodeList getElementsByTagName(String name) {
    return NodeSupport.fixed(super.getElementsByTagName(name));
  }

  /** The descendant elements with the local name in the namespace (the parser's argument order). */
  public org.w3c.dom.NodeList getElementsByTagName(String localName, String namespaceURI) {
    return NodeSupport.fixed(getElementsByTagNameNS(namespaceURI, localName));
  }
}
