package oracle.xdo.common.xml;

import java.io.IOException;
import java.util.Properties;

import oracle.xdo.XDOException;
import oracle.xml.parser.v2.SAXParser;

import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The SAX parser set up from the settings: unless xdk-secure-io-mode is "false", external
 * entities are not read.
 */
public class XDOSAXParser
{
  private final SAXParser mParser = new SAXParser();

  public XDOSAXParser(Properties props)
  {
    boolean secure = props == null ||
      "true".equalsIgnoreCase(props.getProperty("xdk-secure-io-mode", "true"));
    mParser.setEntityResolver(new SecureEntityResolver(secure, props));
  }

  public void setPreserveWhitespace(boolean preserve)
  {
    mParser.setPreserveWhitespace(preserve);
  }

  public void setContentHandler(ContentHandler handler)
  {
    mParser.setContentHandler(handler);
  }

  public void setErrorHandler(ErrorHandler handler)
  {
    mParser.setErrorHandler(handler);
  }

  public void parse(InputSource in) throws SAXException, IOException, XDOException
  {
    mParser.parse(in);
  }
}
