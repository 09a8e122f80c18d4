// Stand-in for the outside XML parser API over Xerces/JAXP: a processing instruction node.
package oracle.xml.parser.v2;

import org.apache.xerces.dom.ProcessingInstructionImpl;

public class XMLPI extends ProcessingInstructionImpl implements XMLNode {
  XMLPI(XMLDocument doc, String target, String data) {
    super(doc, target, data);
  }
}
