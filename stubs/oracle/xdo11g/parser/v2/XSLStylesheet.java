// Stand-in for the outside XML parser API over Xerces/JAXP: a compiled stylesheet with its parameters.
package oracle.xdo11g.parser.v2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.xml.transform.Templates;
import javax.xml.transform.dom.DOMSource;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class XSLStylesheet {
  private static final String JAVA_NS = "http://www.oracle.com/XSL/Transform/java/";
  private static final String EXSLT = "http://exslt.org/common";

  final Templates templates;
  /** Parameter values are XPath expressions, e.g. 'text' for a string. */
  final Map<String, String> params = new LinkedHashMap<String, String>();

  public XSLStylesheet(XMLDocument xsl, URL base) throws XSLException {
    this(new XSLProcessor(), text(xsl), base, null);
  }

  XSLStylesheet(XSLProcessor proc, InputSource in, URL base, EntityResolver resolver) throws XSLException {
    DOMParser p = new DOMParser();
    p.setBaseURL(base);
    p.setEntityResolver(resolver);
    try {
      p.parse(in);
      XMLDocument xsl = p.getDocument();
      nodeSetToExslt(xsl.getDocumentElement());
      templates = proc.factory(xsl.getDocumentElement()).newTemplates(new DOMSource(xsl, xsl.getDocumentURI()));
    } catch (Exception e) {
      throw new XSLException(e.getMessage());
    }
  }

  /** The stylesheet as text: parsed again, nodes made without namespaces get those of their place. */
  static InputSource text(XMLDocument xsl) throws XSLException {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    try {
      xsl.print(b);
    } catch (IOException e) {
      throw new XSLException(e.getMessage());
    }
    InputSource in = new InputSource(new ByteArrayInputStream(b.toByteArray()));
    in.setSystemId(xsl.getDocumentURI());
    return in;
  }

  public void setParam(String name, String value) {
    params.put(name, value);
  }

  /** The node-set function of the processor's own namespace is the EXSLT one. */
  private static void nodeSetToExslt(Element root) {
    boolean found = false;
    NodeList all = root.getElementsByTagName("*");
    for (int i = -1; i < all.getLength(); i++) {
      Element e = i < 0 ? root : (Element) all.item(i);
      for (int j = 0; j < e.getAttributes().getLength(); j++) {
        org.w3c.dom.Node a = e.getAttributes().item(j);
        String v = a.getNodeValue(), v0 = v;
        for (int k = v.indexOf(":node-set("); k > 0; k = v.indexOf(":node-set(", k + 1)) {
          int s = k;
          while (s > 0 && (Character.isLetterOrDigit(v.charAt(s - 1)) || "_-.".indexOf(v.charAt(s - 1)) >= 0))
            s--;
          if (JAVA_NS.equals(e.lookupNamespaceURI(v.substring(s, k)))) {
            v = v.substring(0, s) + "exsl" + v.substring(k);
            k = s + 4;
            found = true;
          }
        }
        if (v != v0)
          a.setNodeValue(v);
      }
    }
    if (found) {
      root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:exsl", EXSLT);
      root.setAttribute("exclude-result-prefixes", (root.getAttribute("exclude-result-prefixes") + " exsl").trim());
    }
  }
}
