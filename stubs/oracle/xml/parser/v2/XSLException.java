// Stand-in for the outside XML parser API over Xerces/JAXP: an XSLT or XPath failure.
package oracle.xml.parser.v2;

public class XSLException extends XMLException {
  public XSLException(String msg) {
    super(msg);
  }
}
