// Stand-in for the outside XML parser API over Xerces/JAXP: a text node.
package oracle.xml.parser.v2;

import org.apache.xerces.dom.TextImpl;

public class XMLText extends TextImpl implements XMLNode {
  public XMLText(String text) {
    this(XMLDocument.ORPHAN, text);
  }

  XMLText(XMLDocument doc, String text) {
    super(doc, text);
  }
}
