// Stand-in for the outside XML parser API over Xerces/JAXP: a document type node; one made without a document joins the first document it is inserted into.
package oracle.xml.parser.v2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.xerces.dom.DocumentTypeImpl;

public class DTD extends DocumentTypeImpl implements XMLNode {
  public DTD() {
    super(null, "");
  }

  DTD(XMLDocument doc, String name, String publicId, String systemId) {
    super(doc, name, publicId, systemId);
  }

  /** The text after DOCTYPE: the root name, then maybe PUBLIC "id" "uri" or SYSTEM "uri". */
  public void setRootTag(String tag) {
    Matcher m = Pattern.compile("\\s*(\\S+)(?:\\s+(?:PUBLIC\\s+[\"']([^\"']*)[\"']\\s*|SYSTEM\\s*)[\"']([^\"']*)[\"'])?.*", Pattern.DOTALL).matcher(tag);
    m.matches();
    name = m.group(1);
    publicID = m.group(2);
    systemID = m.group(3);
  }
}
