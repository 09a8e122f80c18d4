// Stand-in for the outside XML parser API over Xerces/JAXP: the node interface with XPath and printing.
package oracle.xdo11g.parser.v2;

import java.io.OutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;
import javax.xml.xpath.XPathFactoryConfigurationException;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public interface XMLNode extends Node {

  /** The text of the child text nodes. */
  default String getText() {
    StringBuilder sb = new StringBuilder();
    for (Node n = getFirstChild(); n != null; n = n.getNextSibling())
      if (n.getNodeType() == TEXT_NODE || n.getNodeType() == CDATA_SECTION_NODE)
        sb.append(n.getNodeValue());
    return sb.toString();
  }

  default XMLDocument getDocument() {
    return (XMLDocument) (getNodeType() == DOCUMENT_NODE ? this : getOwnerDocument());
  }

  default NodeList getChildrenByTagName(String name) {
    return NodeSupport.children(this, name, null, false);
  }

  default NodeList getChildrenByTagName(String local, String ns) {
    return NodeSupport.children(this, local, ns, true);
  }

  default NodeList selectNodes(String xpath) throws XSLException {
    return selectNodes(xpath, null);
  }

  default NodeList selectNodes(String xpath, NSResolver ns) throws XSLException {
    return (NodeList) NodeSupport.eval(this, xpath, ns, XPathConstants.NODESET);
  }

  default Node selectSingleNode(String xpath) throws XSLException {
    return selectSingleNode(xpath, null);
  }

  default Node selectSingleNode(String xpath, NSResolver ns) throws XSLException {
    return (Node) NodeSupport.eval(this, xpath, ns, XPathConstants.NODE);
  }

  default void print(OutputStream out) throws java.io.IOException {
    print(out, null);
  }

  default void print(OutputStream out, String enc) throws java.io.IOException {
    NodeSupport.print(this, new StreamResult(out), enc);
  }

  default void print(Writer out) throws java.io.IOException {
    NodeSupport.print(this, new StreamResult(out), null);
    out.flush();
  }
}

final class NodeSupport {
  static final String JDK_XSLT = "com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl";

  static TransformerFactory factory() {
    return TransformerFactory.newInstance(JDK_XSLT, null);
  }

  static XPath xpath() throws XPathFactoryConfigurationException {
    return XPathFactory.newInstance(XPathFactory.DEFAULT_OBJECT_MODEL_URI,
        "com.sun.org.apache.xpath.internal.jaxp.XPathFactoryImpl", null).newXPath();
  }

  static NodeList children(Node parent, String name, String ns, boolean byNS) {
    List<Node> l = new ArrayList<Node>();
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
      if (n.getNodeType() == Node.ELEMENT_NODE && (byNS
          ? name.equals(n.getLocalName() != null ? n.getLocalName() : n.getNodeName()) && String.valueOf(ns).equals(String.valueOf(n.getNamespaceURI()))
          : name.equals(n.getNodeName())))
        l.add(n);
    return list(l);
  }

  static NodeList list(final List<Node> l) {
    return new NodeList() {
      public Node item(int i) { return i < l.size() ? l.get(i) : null; }
      public int getLength() { return l.size(); }
    };
  }

  /** The parser's lists of descendants hold the nodes as found: they do not change as the document is edited. */
  static NodeList fixed(NodeList live) {
    List<Node> l = new ArrayList<Node>();
    for (int i = 0; i < live.getLength(); i++)
      l.add(live.item(i));
    return list(l);
  }

  static Object eval(final Node node, String expr, final NSResolver ns, QName type) throws XSLException {
    try {
      XPath xp = xpath();
      xp.setNamespaceContext(new NamespaceContext() {
        public String getNamespaceURI(String p) {
          String u = ns != null ? ns.resolveNamespacePrefix(p) : node.lookupNamespaceURI(p);
          return u == null ? "" : u;
        }
        public String getPrefix(String u) { return null; }
        public Iterator getPrefixes(String u) { return null; }
      });
      return xp.evaluate(expr, node, type);
    } catch (Exception e) {
      throw new XSLException(e.getMessage());
    }
  }

  static void print(Node n, Result r, String enc) throws java.io.IOException {
    try {
      Transformer t = factory().newTransformer();
      Document d = n.getNodeType() == Node.DOCUMENT_NODE ? (Document) n : n.getOwnerDocument();
      if (enc == null && d != null)
        enc = d.getXmlEncoding();
      Node top = n == d ? d.getDocumentElement() : n;
      if (top != null && top.getAttributes() != null && r instanceof StreamResult)
        for (int i = 0; i < top.getAttributes().getLength(); i++)
          if (top.getAttributes().item(i).getNodeName().matches("xmlns:xml.+")) {
            // the JDK writer drops the declaration of a prefix that starts with "xml"; Xerces' keeps it
            org.w3c.dom.ls.LSOutput o = new org.apache.xerces.dom.DOMOutputImpl();
            o.setByteStream(((StreamResult) r).getOutputStream());
            o.setCharacterStream(((StreamResult) r).getWriter());
            o.setEncoding(enc == null ? "UTF-8" : enc);
            new org.apache.xml.serialize.DOMSerializerImpl().write(n, o);
            return;
          }
      t.setOutputProperty(OutputKeys.METHOD, "xml");
      t.setOutputProperty(OutputKeys.ENCODING, enc == null ? "UTF-8" : enc);
      if (n != d)
        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      else {
        t.setOutputProperty(OutputKeys.VERSION, d.getXmlVersion());
        if (d.getXmlStandalone())
          t.setOutputProperty(OutputKeys.STANDALONE, "yes");
        DocumentType dt = d.getDoctype();
        if (dt != null && dt.getSystemId() != null) {
          t.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, dt.getSystemId());
          if (dt.getPublicId() != null)
            t.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, dt.getPublicId());
        }
      }
      t.transform(new DOMSource(n), r);
    } catch (Exception e) {
      throw new java.io.IOException(e.getMessage(), e);
    }
  }
}
