package oracle.xdo.common.xml;

import java.net.URL;
import java.util.ArrayList;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Merges the stylesheets that a stylesheet imports or includes (sub templates) into it: each
 * top level xsl:import or xsl:include is replaced by the top level elements of the stylesheet
 * it names, resolved against the base URL, with their own imports merged first.
 */
public class ManualImport
{
  private static final String XSL_NS = "http://www.w3.org/1999/XSL/Transform";

  private final Properties mProps;
  private final URL mBaseURL;

  public ManualImport(Properties props, URL baseURL)
  {
    mProps = props;
    mBaseURL = baseURL;
  }

  /**
   * @return the number of stylesheets merged
   */
  public int doImport(Document doc) throws Exception
  {
    return doImport(doc, doc.getDocumentElement(), mBaseURL);
  }

  private int doImport(Document target, Element sheet, URL base) throws Exception
  {
    ArrayList<Element> imports = new ArrayList<Element>();
    for (Node n = sheet.getFirstChild(); n != null; n = n.getNextSibling())
    {
      if (n.getNodeType() == Node.ELEMENT_NODE && XSL_NS.equals(n.getNamespaceURI()) &&
          ("import".equals(n.getLocalName()) || "include".equals(n.getLocalName())))
        imports.add((Element)n);
    }
    int count = 0;
    for (Element imp : imports)
    {
      URL url = base != null ? new URL(base, imp.getAttribute("href")) : new URL(imp.getAttribute("href"));
      Element sub = parse(url).getDocumentElement();
      count += 1 + doImport(sub.getOwnerDocument(), sub, url);
      for (Node n = sub.getFirstChild(); n != null; n = n.getNextSibling())
        sheet.insertBefore(target.importNode(n, true), imp);
      sheet.removeChild(imp);
    }
    return count;
  }

  private Document parse(URL url) throws Exception
  {
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    dbf.setNamespaceAware(true);
    DocumentBuilder db = dbf.newDocumentBuilder();
    boolean secure = mProps == null ||
      "true".equalsIgnoreCase(mProps.getProperty("xdk-secure-io-mode", "true"));
    db.setEntityResolver(new SecureEntityResolver(secure, mProps));
    return db.parse(url.toString());
  }
}
