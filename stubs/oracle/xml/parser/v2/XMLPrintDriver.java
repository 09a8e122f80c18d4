// Stand-in for the outside XML parser API over Xerces/JAXP: prints nodes as XML text; subclasses change how each kind of node prints.
package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.PrintWriter;
import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class XMLPrintDriver {
  protected PrintWriter out;

  public XMLPrintDriver(PrintWriter out) {
    this.out = out;
  }

  private static String esc(String s, boolean attr) {
    s = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    return attr ? s.replace("\"", "&quot;") : s;
  }

  public void printElement(XMLElement e) throws IOException {
    out.print("<" + e.getTagName());
    NamedNodeMap atts = e.getAttributes();
    for (int i = 0; i < atts.getLength(); i++) {
      Attr a = (Attr) atts.item(i);
      out.print(" " + a.getName() + "=\"" + esc(a.getValue(), true) + "\"");
    }
    if (!e.hasChildNodes()) {
      out.print("/>");
      return;
    }
    out.print(">");
    printChildNodes(e);
    out.print("</" + e.getTagName() + ">");
  }

  public void printChildNodes(XMLNode n) throws IOException {
    for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
      switch (c.getNodeType()) {
      case Node.ELEMENT_NODE: printElement((XMLElement) c); break;
      case Node.TEXT_NODE: printTextNode((XMLText) c); break;
      case Node.CDATA_SECTION_NODE: printCDATASection((XMLCDATA) c); break;
      case Node.COMMENT_NODE: printComment((XMLComment) c); break;
      case Node.PROCESSING_INSTRUCTION_NODE: printProcessingInstruction((XMLPI) c); break;
      case Node.ENTITY_REFERENCE_NODE: printEntityReference((XMLEntityReference) c); break;
      }
    }
  }

  public void printTextNode(XMLText t) throws IOException {
    out.print(esc(t.getData(), false));
  }

  public void printCDATASection(XMLCDATA c) throws IOException {
    out.print("<![CDATA[" + c.getData() + "]]>");
  }

  public void printComment(XMLComment c) throws IOException {
    out.print("<!--" + c.getData() + "-->");
  }

  public void printProcessingInstruction(XMLPI pi) throws IOException {
    out.print("<?" + pi.getTarget() + " " + pi.getData() + "?>");
  }

  public void printEntityReference(XMLEntityReference r) throws IOException {
    out.print("&" + r.getNodeName() + ";");
  }

  public void close() {
    out.close();
  }
}
