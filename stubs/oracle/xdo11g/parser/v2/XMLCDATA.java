// Stand-in for the outside XML parser API over Xerces/JAXP: a CDATA section node.
package oracle.xdo11g.parser.v2;

import org.apache.xerces.dom.CDATASectionImpl;

public class XMLCDATA extends CDATASectionImpl implements XMLNode {
  XMLCDATA(XMLDocument doc, String text) {
    super(doc, text);
  }
}
