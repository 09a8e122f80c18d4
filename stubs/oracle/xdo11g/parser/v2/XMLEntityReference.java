// Stand-in for the outside XML parser API over Xerces/JAXP: an entity reference node.
package oracle.xdo11g.parser.v2;

import org.apache.xerces.dom.EntityReferenceImpl;

public class XMLEntityReference extends EntityReferenceImpl implements XMLNode {
  XMLEntityReference(XMLDocument doc, String name) {
    super(doc, name);
  }
}
