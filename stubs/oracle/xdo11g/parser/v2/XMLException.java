// Stand-in for the outside XML parser API over Xerces/JAXP: the base parser exception.
package oracle.xdo11g.parser.v2;

public class XMLException extends Exception {
  public XMLException(String msg) {
    super(msg);
  }
}
