// Stand-in for the outside XML parser API over Xerces/JAXP: the settings shared by the parsers, and the input handling.
package oracle.xml.parser.v2;

import java.io.File;
import java.io.FilterInputStream;
import java.io.FilterReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PushbackInputStream;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public abstract class XMLParser {
  /** Property: replace the control characters that XML forbids with spaces. */
  static final String REPLACE_ILLEGAL_CHARS = "oracle.xml.parser.replaceIllegalChars";

  boolean preserve = true;
  boolean validate;
  boolean warnings;
  URL base;
  EntityResolver resolver;
  ErrorHandler handler;
  PrintStream err = System.err;
  DTD doctype;
  final Map<String, Object> props = new HashMap<String, Object>();

  /**
   * Gives the Xerces version string in this stub, not the parser library's own release string.
   */
  public static String getReleaseVersion() {
    return org.apache.xerces.impl.Version.getVersion();
  }

  public void setPreserveWhitespace(boolean b) { preserve = b; }
  public void setValidationMode(boolean b) { validate = b; }
  public void showWarnings(boolean b) { warnings = b; }
  public void setBaseURL(URL url) { base = url; }
  public void setEntityResolver(EntityResolver r) { resolver = r; }
  public void setErrorHandler(ErrorHandler h) { handler = h; }
  public void setErrorStream(OutputStream out) { err = new PrintStream(out, true); }
  public void setDoctype(DTD dtd) { doctype = dtd; }
  public void setAttribute(String name, Object value) { props.put(name, value); }
  public void setXMLProperty(String name, Object value) { props.put(name, value); }

  public abstract void parse(InputSource in) throws XMLParseException, SAXException, IOException;

  public void parse(URL url) throws XMLParseException, SAXException, IOException {
    parse(new InputSource(url.toString()));
  }

  public void parse(String systemId) throws XMLParseException, SAXException, IOException {
    parse(toURL(systemId));
  }

  /** A URL, or else a file name. */
  static URL toURL(String s) throws MalformedURLException {
    try {
      return new URL(s);
    } catch (MalformedURLException e) {
      return new File(s).toURI().toURL();
    }
  }

  public void parse(InputStream in) throws XMLParseException, SAXException, IOException {
    parse(new InputSource(in));
  }

  public void parse(Reader in) throws XMLParseException, SAXException, IOException {
    parse(new InputSource(in));
  }

  /** Sets the base URL and filters the input as the properties ask. */
  InputSource source(InputSource in) throws IOException {
    if (in.getSystemId() == null && base != null)
      in.setSystemId(base.toString());
    return Boolean.TRUE.equals(props.get(REPLACE_ILLEGAL_CHARS)) ? replaceIllegalChars(in) : in;
  }

  /** Replaces the control characters that XML forbids with spaces. */
  static InputSource replaceIllegalChars(InputSource in) throws IOException {
    if (in.getCharacterStream() != null)
      in.setCharacterStream(new FilterReader(in.getCharacterStream()) {
        public int read() throws IOException { return clean(super.read()); }
        public int read(char[] b, int off, int len) throws IOException {
          int n = super.read(b, off, len);
          for (int i = off; i < off + n; i++)
            b[i] = (char) clean(b[i]);
          return n;
        }
      });
    else if (in.getByteStream() != null) {
      PushbackInputStream p = new PushbackInputStream(in.getByteStream(), 2);
      byte[] b = new byte[2];
      int n = Math.max(p.read(b), 0);
      p.unread(b, 0, n);
      // UTF-16 and UTF-32 input has zero bytes or a two-byte mark at the start; it stays as is
      boolean wide = n == 2 && (b[0] == 0 || b[1] == 0 || (b[0] & 0xfe) == 0xfe && (b[1] & 0xfe) == 0xfe);
      in.setByteStream(wide ? p : new FilterInputStream(p) {
        public int read() throws IOException { return clean(super.read()); }
        public int read(byte[] b, int off, int len) throws IOException {
          int n = super.read(b, off, len);
          for (int i = off; i < off + n; i++)
            b[i] = (byte) clean(b[i]);
          return n;
        }
      });
    }
    return in;
  }

  static int clean(int c) {
    return c >= 0 && c < 0x20 && c != 9 && c != 10 && c != 13 ? ' ' : c;
  }

  /** Sets up a Xerces SAX parser with these settings. */
  void configure(org.apache.xerces.parsers.SAXParser p) throws SAXException {
    p.setFeature("http://xml.org/sax/features/validation", validate);
    if (doctype != null)
      p.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    if (resolver != null)
      p.setEntityResolver(resolver);
  }
}
