// Stand-in for the outside XML parser API over Xerces/JAXP: the Xerces SAX parser with the extra setters and attribute list.
package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import org.apache.xerces.xni.Augmentations;
import org.apache.xerces.xni.XMLString;
import org.xml.sax.AttributeList;
import org.xml.sax.Attributes;
import org.xml.sax.DocumentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class SAXParser extends org.apache.xerces.parsers.SAXParser {
  private boolean preserve = true;
  private boolean replace;

  public static String getReleaseVersion() {
    return XMLParser.getReleaseVersion();
  }

  public void parse(URL url) throws SAXException, IOException {
    parse(new InputSource(url.toString()));
  }

  public void parse(InputSource in) throws SAXException, IOException {
    super.parse(replace ? XMLParser.replaceIllegalChars(in) : in);
  }

  public void parse(InputStream in) throws SAXException, IOException {
    parse(new InputSource(in));
  }

  public void parse(Reader in) throws SAXException, IOException {
    parse(new InputSource(in));
  }

  /** Without it, whitespace-only text goes to ignorableWhitespace instead of characters. */
  public void setPreserveWhitespace(boolean b) {
    preserve = b;
  }

  public void characters(XMLString s, Augmentations a) {
    if (preserve || s.toString().trim().length() > 0)
      super.characters(s, a);
    else
      ignorableWhitespace(s, a);
  }

  private void feature(String name, boolean b) {
    try {
      setFeature(name, b);
    } catch (SAXException e) {
      throw new IllegalStateException(e);
    }
  }

  public void setValidationMode(boolean b) {
    feature("http://xml.org/sax/features/validation", b);
  }

  public void setSchemaValidationMode(boolean b) {
    setValidationMode(b);
    feature("http://apache.org/xml/features/validation/schema", b);
  }

  /** A given doctype stands for the external DTD, which is then not loaded. */
  public void setDoctype(DTD dtd) {
    feature("http://apache.org/xml/features/nonvalidating/load-external-dtd", dtd == null);
  }

  /** The handler gets each element's attributes as an {@link AttrList}. */
  public void setDocumentHandler(final DocumentHandler h) {
    super.setDocumentHandler(h == null ? null : new DocumentHandler() {
      public void setDocumentLocator(Locator l) { h.setDocumentLocator(l); }
      public void startDocument() throws SAXException { h.startDocument(); }
      public void endDocument() throws SAXException { h.endDocument(); }
      public void startElement(String name, AttributeList a) throws SAXException { h.startElement(name, new AttrList((Attributes) a)); }
      public void endElement(String name) throws SAXException { h.endElement(name); }
      public void characters(char[] c, int off, int len) throws SAXException { h.characters(c, off, len); }
      public void ignorableWhitespace(char[] c, int off, int len) throws SAXException { h.ignorableWhitespace(c, off, len); }
      public void processingInstruction(String target, String data) throws SAXException { h.processingInstruction(target, data); }
    });
  }

  /** An element's attributes, also by qualified name and namespace. */
  public static class AttrList extends AttributesImpl implements AttributeList {
    AttrList(Attributes a) {
      super(a);
    }

    public String getName(int i) { return getQName(i); }
    public String getQualifiedName(int i) { return getQName(i); }
    public String getNamespace(int i) { return getURI(i); }
  }

  /**
   * Every attribute is ignored in this stub, whereas the library's parser applies the named
   * setting.
   */
  public void setAttribute(String name, Object value) {
  }

  public void setXMLProperty(String name, Object value) {
    // Only the illegal-character property takes effect here; any other property name is dropped
    // without error.
    if (name.equals(XMLParser.REPLACE_ILLEGAL_CHARS))
      replace = Boolean.TRUE.equals(value);
  }
}
