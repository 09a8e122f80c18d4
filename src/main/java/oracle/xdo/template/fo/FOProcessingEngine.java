package oracle.xdo.template.fo;

import java.io.OutputStream;
import java.util.Properties;

import javax.xml.parsers.SAXParserFactory;

import oracle.xdo.XDOException;
import oracle.xdo.common.io.PDFZOutputStreams;
import oracle.xdo.common.log.Logger;
import oracle.xdo.generator.Generator;
import oracle.xdo.template.Cancellable;
import oracle.xdo.template.fo.datatype.ExpressionCalc;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributeListImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Runs an XSL-FO document through the FOHandler, which builds the FO tree, lays it out page by
 * page and paints the pages with the generator. The FO comes either as a document to parse or
 * as SAX events (the result of an XSLT transformation, see getContentHandler).
 */
public class FOProcessingEngine implements Cancellable
{
  public static final String FO_NAMESPACE = "http://www.w3.org/1999/XSL/Format";

  private Generator    mGenerator;
  private OutputStream mOut;
  private Properties   mProps;
  private String       mLocale;
  private FOHandler    mHandler;

  public FOProcessingEngine(Generator gen, OutputStream out, Properties props, String locale)
  {
    mGenerator = gen;
    mOut = out;
    // A null set becomes an empty one, so the later getProperty calls and generator setup never
    // see null.
    mProps = props == null ? new Properties() : props;
    mLocale = locale;
    // the calculator of property expressions, taken by the area tree from this thread
    new ExpressionCalc(locale, mProps.getProperty("fo-timezone"));
    mHandler = new FOHandler(this);
    // the layout measures from the top left corner of the page
    gen.setCoordinateSystem(0);
    mHandler.setGenerator(gen);
    mHandler.setOutput(out);
    mHandler.setProperties(mProps);
    mHandler.setLocale(locale);
  }

  /**
   * A new generator of the same kind for the next part of a split output (the handler switches
   * to it when the document is split into several files).
   */
  public Generator renewGenerator()
  {
    try
    {
      // The old generator is closed before the new one is opened on the same stream, so the parts
      // do not overlap.
      mGenerator.close();
      // A PDFZ stream starts a new document here, so the next part goes into its own entry.
      if(mOut instanceof PDFZOutputStreams)
        ((PDFZOutputStreams)mOut).createDoc();
      // The generator class needs a public no-argument constructor for this reflective copy.
      Generator gen = (Generator)mGenerator.getClass().newInstance();
      // The new generator gets the same setup as in the constructor: top-left coordinates, locale
      // and properties.
      gen.setCoordinateSystem(0);
      gen.setLocale(mLocale);
      gen.setProperties(mProps);
      gen.open(mOut);
      mGenerator = gen;
      return gen;
    }
    catch(Exception e)
    {
      // On any failure the error is logged and the current generator is returned and kept.
      Logger.log(this, e);
      return mGenerator;
    }
  }

  public Generator getGenerator()
  {
    return mGenerator;
  }

  /** SAX events of an FO document, to be given to the handler (ends with closing the output). */
  public ContentHandler getContentHandler()
  {
    return new DefaultHandler()
    {
      public void setDocumentLocator(Locator locator)
      {
        mHandler.setDocumentLocator(locator);
      }

      public void startDocument() throws SAXException
      {
        mHandler.startDocument();
      }

      public void endDocument() throws SAXException
      {
        mHandler.endDocument();
        // The generator in use at the end, which may be a renewed one, is closed after the
        // handler's end of document.
        mGenerator.close();
      }

      public void startElement(String uri, String local, String qName, Attributes atts)
        throws SAXException
      {
        // The handler takes a SAX1 attribute list. Attributes are copied by qualified name, and
        // their namespace URIs are not passed on.
        AttributeListImpl list = new AttributeListImpl();
        for(int i = 0; i < atts.getLength(); i++)
          list.addAttribute(atts.getQName(i), atts.getType(i), atts.getValue(i));
        mHandler.startElement(name(uri, local, qName), list);
      }

      public void endElement(String uri, String local, String qName) throws SAXException
      {
        mHandler.endElement(name(uri, local, qName));
      }

      public void characters(char[] ch, int start, int length) throws SAXException
      {
        mHandler.characters(ch, start, length);
      }

      public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException
      {
        mHandler.ignorableWhitespace(ch, start, length);
      }
    };
  }

  /** XSL-FO elements are named "fo:..." whatever prefix the document uses. */
  private static String name(String uri, String local, String qName)
  {
    // Example: uri of XSL-FO, local "block" and qName "xsl:block" give "fo:block". Elements of
    // other namespaces keep their qualified name.
    if(FO_NAMESPACE.equals(uri) && local != null && local.length() > 0)
      return "fo:" + local;
    return qName;
  }

  /** Parses an XSL-FO document and writes the output. */
  public void process(InputSource fo) throws XDOException
  {
    try
    {
      SAXParserFactory f = SAXParserFactory.newInstance();
      // Namespace awareness is needed so that uri and local name are filled in for name().
      f.setNamespaceAware(true);
      XMLReader reader = f.newSAXParser().getXMLReader();
      reader.setContentHandler(getContentHandler());
      reader.parse(fo);
    }
    catch(Exception e)
    {
      // Every failure, parser setup included, reaches the caller as an XDOException.
      throw new XDOException(e);
    }
    finally
    {
      // Cleanup runs whether the parse succeeded or failed.
      mHandler.cleanup();
    }
  }

  public void cancelProcess()
  {
    mHandler.cancelProcess();
  }

  public int getTotalPageNumber()
  {
    // This asks the current generator, which after a split is the latest one.
    return mGenerator.getTotalPageNumber();
  }
}
