// Stand-in for the outside XML parser API over Xerces/JAXP: builds a tree of the stand-in nodes from SAX events, through a NodeFactory.
package oracle.xml.parser.v2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;

public class DOMParser extends XMLParser {
  public static final String EXPAND_ENTITYREF = "oracle.xml.parser.XMLParser.ExpandEntityRef";
  public static final String PARTIAL_DOM = "oracle.xml.parser.XMLParser.PartialDOM";
  public static final String PAGE_MANAGER = "oracle.xml.parser.XMLParser.PageManager";

  private NodeFactory factory = new NodeFactory();
  private boolean cdata = true;
  private XMLDocument doc;

  public void setNodeFactory(NodeFactory f) { factory = f; }
  public void retainCDATASection(boolean b) { cdata = b; }
  public XMLDocument getDocument() { return doc; }
  public DTD getDoctype() { return doc == null ? null : (DTD) doc.getDoctype(); }
  public void reset() { doc = null; }

  /** Reads a DTD (an internal subset, with or without an XML declaration) for the root name. */
  public void parseDTD(Reader r, String root) throws XMLParseException, SAXException, IOException {
    StringBuilder sb = new StringBuilder();
    BufferedReader br = new BufferedReader(r);
    for (String l; (l = br.readLine()) != null;)
      sb.append(l).append('\n');
    String subset = sb.toString().replaceFirst("^\\s*<\\?xml[^>]*\\?>", "");
    parse(new InputSource(new StringReader("<!DOCTYPE " + root + " [" + subset + "]><" + root + "/>")));
    getDoctype().setInternalSubset(subset);
  }

  public void parse(InputSource in) throws XMLParseException, SAXException, IOException {
    org.apache.xerces.parsers.SAXParser p = new org.apache.xerces.parsers.SAXParser();
    configure(p);
    p.setFeature("http://xml.org/sax/features/namespace-prefixes", true);
    doc = factory.createDocument();
    factory.doc = doc;
    Builder b = new Builder();
    p.setContentHandler(b);
    p.setProperty("http://xml.org/sax/properties/lexical-handler", b);
    p.setErrorHandler(handler != null ? handler : b);
    try {
      p.parse(source(in));
      doc.setDocumentURI(in.getSystemId());
    } catch (XMLParseException e) {
      throw e;
    } catch (SAXParseException e) {
      throw new XMLParseException(e);
    }
  }

  private class Builder extends DefaultHandler implements LexicalHandler {
    private Node cur = doc;
    private final StringBuilder text = new StringBuilder();
    private boolean inDTD;

    private void flush() {
      if (text.length() > 0 && (preserve || text.toString().trim().length() > 0))
        cur.appendChild(factory.createTextNode(text.toString()));
      text.setLength(0);
    }

    public void startElement(String uri, String local, String qname, Attributes atts) {
      flush();
      XMLElement e = factory.createElement(qname);
      e.bindNS(uri, local);
      for (int i = 0; i < atts.getLength(); i++) {
        String q = atts.getQName(i), ns = atts.getURI(i), v = atts.getValue(i);
        int c = q.indexOf(':');
        if (q.equals("xmlns") || q.startsWith("xmlns:"))
          ns = "http://www.w3.org/2000/xmlns/";
        XMLAttr a = c > 0 ? factory.createAttributeNS(q.substring(c + 1), q.substring(0, c), ns, v)
                          : factory.createAttribute(q, v);
        a.bindNS(ns, q.substring(c + 1));
        e.setAttributeNodeNS(a);
      }
      cur.appendChild(e);
      cur = e;
    }

    public void endElement(String uri, String local, String qname) {
      flush();
      cur = cur.getParentNode();
    }

    public void characters(char[] ch, int start, int len) {
      text.append(ch, start, len);
    }

    public void ignorableWhitespace(char[] ch, int start, int len) {
      if (preserve)
        text.append(ch, start, len);
    }

    public void processingInstruction(String target, String data) {
      flush();
      cur.appendChild(doc.createProcessingInstruction(target, data));
    }

    public void endDocument() {
      flush();
    }

    public void startDTD(String name, String publicId, String systemId) {
      doc.appendChild(new DTD(doc, name, publicId, systemId));
      inDTD = true;
    }

    public void endDTD() { inDTD = false; }
    public void startEntity(String name) {}
    public void endEntity(String name) {}

    public void startCDATA() {
      flush();
    }

    public void endCDATA() {
      if (cdata) {
        cur.appendChild(factory.createCDATASection(text.toString()));
        text.setLength(0);
      }
    }

    public void comment(char[] ch, int start, int len) {
      if (!inDTD) {
        flush();
        cur.appendChild(doc.createComment(new String(ch, start, len)));
      }
    }

    public void warning(SAXParseException e) {
      if (warnings)
        err.println("Warning: " + e.getMessage());
    }

    public void error(SAXParseException e) {
      err.println("Error: " + e.getMessage());
    }
  }
}
