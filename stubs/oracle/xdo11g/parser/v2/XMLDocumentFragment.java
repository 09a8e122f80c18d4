// Stand-in for the outside XML parser API over Xerces/JAXP: a document fragment node.
package oracle.xdo11g.parser.v2;

import org.apache.xerces.dom.DeepNodeListImpl;
import org.apache.xerces.dom.DocumentFragmentImpl;
import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLDocumentFragment extends DocumentFragmentImpl implements XMLNode {
  XMLDocumentFragment(XMLDocument doc) {
    super(doc);
  }

  public Node insertBefore(Node c, Node ref) throws DOMException {
    return super.insertBefore(XMLDocument.own(this, c), ref);
  }

  public NodeList getElementsByTagName(String name) {
    return NodeSupport.fixed(new DeepNodeListImpl(this, name));
  }
}
