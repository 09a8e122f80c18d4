// Stand-in for the outside XML parser API over Xerces/JAXP: a comment node.
package oracle.xml.parser.v2;

import org.apache.xerces.dom.CommentImpl;

public class XMLComment extends CommentImpl implements XMLNode {
  public XMLComment(String text) {
    super(XMLDocument.ORPHAN, text);
  }

  public XMLComment(XMLDocument doc) {
    super(doc, "");
  }
}
