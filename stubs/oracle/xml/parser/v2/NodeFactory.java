// Stand-in for the outside XML parser API over Xerces/JAXP: makes the nodes of the tree that DOMParser builds; override to make other node classes.
package oracle.xml.parser.v2;

public class NodeFactory {
  /** The document being built, set by the parser after createDocument. */
  XMLDocument doc;

  public XMLDocument createDocument() {
    return new XMLDocument();
  }

  public XMLElement createElement(String name) {
    return doc.createElement(name);
  }

  public XMLAttr createAttribute(String name, String value) {
    XMLAttr a = doc.createAttribute(name);
    a.setValue(value);
    return a;
  }

  public XMLAttr createAttributeNS(String local, String prefix, String ns, String value) {
    XMLAttr a = doc.createAttributeNS(ns, prefix == null ? local : prefix + ":" + local);
    a.setValue(value);
    return a;
  }

  public XMLText createTextNode(String text) {
    return doc.createTextNode(text);
  }

  public XMLCDATA createCDATASection(String text) {
    return doc.createCDATASection(text);
  }
}
