// Stand-in for the outside XML parser API over Xerces/JAXP: a parse error.
package oracle.xdo11g.parser.v2;

import org.xml.sax.SAXParseException;

public class XMLParseException extends SAXParseException {
  XMLParseException(SAXParseException e) {
    super(e.getMessage(), e.getPublicId(), e.getSystemId(), e.getLineNumber(), e.getColumnNumber(), e);
  }
}
