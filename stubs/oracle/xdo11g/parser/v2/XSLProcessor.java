// Stand-in for the outside XML parser API over Xerces/JAXP: runs XSLT 1.0 stylesheets on the JDK's processor, those of 2.0 (or all, when 2.0 is asked for) on Saxon.
package oracle.xdo11g.parser.v2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import javax.xml.transform.ErrorListener;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class XSLProcessor {
  public enum XSLTVersion { XSLT10, XSLT20 }

  public static final XSLTVersion XSLT10 = XSLTVersion.XSLT10;
  public static final XSLTVersion XSLT20 = XSLTVersion.XSLT20;

  private XSLTVersion version = XSLT10;
  private URL base;
  private EntityResolver resolver;
  private PrintStream err = System.err;
  private boolean warnings;
  private boolean secure;
  private final Map<String, String> params = new HashMap<String, String>();

  public void setXSLTVersion(XSLTVersion v) { version = v; }
  public void setBaseURL(URL url) { base = url; }
  public void setEntityResolver(EntityResolver r) { resolver = r; }
  public void setErrorStream(OutputStream out) { err = new PrintStream(out, true); }
  public void showWarnings(boolean b) { warnings = b; }

  /** A parameter for every stylesheet run here; the value is an XPath expression. */
  public void setParam(String ns, String name, String value) {
    // The namespace argument is dropped in this stub, so a parameter is keyed by its local name
    // alone and a second call with the same name in another namespace overwrites the first; the
    // parser API's own processor takes the namespace into account for qualified parameter names.
    params.put(name, value);
  }

  public void setAttribute(String name, Object value) {
    if (name.equals(XMLConstants.FEATURE_SECURE_PROCESSING))
      secure = Boolean.TRUE.equals(value);
  }

  /** The processor for the stylesheet of this root: Saxon for version 2.0 and up, with its Java extension functions. */
  TransformerFactory factory(org.w3c.dom.Element root) throws XSLException {
    TransformerFactory f = null;
    if (version == XSLT20 || root.getAttribute("version").compareTo("2") >= 0)
      f = JavaFunctions.factory(root);
    try {
      if (f == null) {
        f = NodeSupport.factory();
        if (secure) {
          // the processing limits only: callers check the Java calls and the resources themselves
          f.setFeature(javax.xml.XMLConstants.FEATURE_SECURE_PROCESSING, true);
          f.setFeature("jdk.xml.enableExtensionFunctions", true);
          f.setAttribute(javax.xml.XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "all");
          f.setAttribute(javax.xml.XMLConstants.ACCESS_EXTERNAL_DTD, "all");
        }
      }
    } catch (Exception e) {
      throw new XSLException(e.getMessage());
    }
    f.setErrorListener(listener);
    f.setURIResolver(uris);
    return f;
  }

  private final ErrorListener listener = new ErrorListener() {
    public void warning(TransformerException e) {
      if (warnings)
        err.println(e.getMessageAndLocation());
    }
    public void error(TransformerException e) {
      err.println(e.getMessageAndLocation());
    }
    public void fatalError(TransformerException e) throws TransformerException {
      throw e;
    }
  };

  private final URIResolver uris = new URIResolver() {
    public Source resolve(String href, String from) throws TransformerException {
      if (resolver == null)
        return null;
      try {
        String uri = from == null ? href : new URL(new URL(from), href).toString();
        InputSource in = resolver.resolveEntity(null, uri);
        return in == null ? null : new SAXSource(in);
      } catch (Exception e) {
        throw new TransformerException(e);
      }
    }
  };

  public XSLStylesheet newXSLStylesheet(XMLDocument xsl) throws XSLException {
    return newXSLStylesheet(XSLStylesheet.text(xsl));
  }

  public XSLStylesheet newXSLStylesheet(InputStream in) throws XSLException {
    return newXSLStylesheet(new InputSource(in));
  }

  public XSLStylesheet newXSLStylesheet(Reader in) throws XSLException {
    return newXSLStylesheet(new InputSource(in));
  }

  public XSLStylesheet newXSLStylesheet(URL url) throws XSLException {
    return newXSLStylesheet(new InputSource(url.toString()));
  }

  private XSLStylesheet newXSLStylesheet(InputSource in) throws XSLException {
    return new XSLStylesheet(this, in, base, resolver);
  }

  public void processXSL(XSLStylesheet xsl, XMLDocument xml, OutputStream out) throws XSLException, IOException {
    transform(xsl, xml, new StreamResult(out));
  }

  public XMLDocumentFragment processXSL(XSLStylesheet xsl, XMLDocument xml) throws XSLException {
    XMLDocumentFragment f = new XMLDocument().createDocumentFragment();
    transform(xsl, xml, new DOMResult(f));
    return f;
  }

  private void transform(XSLStylesheet xsl, XMLDocument xml, Result out) throws XSLException {
    try {
      Transformer t = xsl.templates.newTransformer();
      t.setErrorListener(listener);
      t.setURIResolver(uris);
      Map<String, String> all = new HashMap<String, String>(params);
      all.putAll(xsl.params);
      for (Map.Entry<String, String> p : all.entrySet())
        t.setParameter(p.getKey(), NodeSupport.xpath().evaluate(p.getValue(), new XMLDocument()));
      String id = xml.getDocumentURI();
      t.transform(new DOMSource(xml, id != null ? id : base == null ? null : base.toString()), out);
    } catch (Exception e) {
      throw new XSLException(e.getMessage());
    }
  }
}
