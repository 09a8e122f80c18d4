/*
 * Turns the loaded XSL and XML into the output file. loadXSL keeps the stylesheet as raw bytes and
 * loadXML parses the data into a DOM, and both must be called before generate. setContextParam and
 * setSequenceNumber collect values that generate applies. generate first writes the sequence start
 * values into the XSL text, then compiles it, sets the parameters and transforms the data into the
 * stream. process does the same for callers that expect IOException.
 */
package oracle.xdo.template.eft;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.xdo.XDOException;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XSLProcessor;
import oracle.xml.parser.v2.XSLStylesheet;

/**
 * Writes the text file of an eText template: applies the XSL that RTF2EFTParser made to the XML
 * data. The XSL's output is the file (its method is text, in the OUTPUT CHARACTER SET).
 */
public class EFTGenerator
{
  /**
   * Kept unparsed so generate can rewrite the sequence start values in the text before compiling.
   */
  private byte[] mXSL;
  private XMLDocument mXML;
  private Properties mParams = new Properties();
  /**
   * Sequence name to its start value as text; the value must parse as a double.
   */
  private Hashtable mSequences = new Hashtable();

  public void loadXSL(String file) throws IOException
  {
    InputStream in = new FileInputStream(file);
    try
    {
      loadXSL(in);
    }
    finally
    {
      in.close();
    }
  }

  public void loadXSL(InputStream in) throws IOException
  {
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    byte[] b = new byte[8192];
    // Reads until end of stream and closes nothing; the file overload closes its own stream.
    for (int n; (n = in.read(b)) > 0; )
      buf.write(b, 0, n);
    mXSL = buf.toByteArray();
  }

  public void loadXML(String file) throws IOException
  {
    InputStream in = new FileInputStream(file);
    try
    {
      loadXML(in);
    }
    finally
    {
      in.close();
    }
  }

  public void loadXML(InputStream in) throws IOException
  {
    try
    {
      DOMParser p = new DOMParser();
      p.parse(in);
      mXML = p.getDocument();
    }
    catch (org.xml.sax.SAXException e)
    {
      throw new IOException(e.getMessage());
    }
  }

  public void loadXML(Reader in) throws IOException
  {
    try
    {
      DOMParser p = new DOMParser();
      p.parse(in);
      mXML = p.getDocument();
    }
    catch (org.xml.sax.SAXException e)
    {
      throw new IOException(e.getMessage());
    }
  }

  /** A parameter of the XSL (a string). */
  public void setContextParam(String key, String value)
  {
    mParams.setProperty(key, value);
  }

  /** The value a periodic sequence starts this run with, carried on from the last run. */
  public void setSequenceNumber(String name, String value)
  {
    mSequences.put(name, value);
  }

  public void generate(OutputStream out) throws XDOException
  {
    try
    {
      // The stylesheet bytes are read as UTF-8 and written back the same way below.
      String xsl = new String(mXSL, "UTF-8");
      for (Enumeration e = mSequences.keys(); e.hasMoreElements(); )
      {
        String name = (String)e.nextElement();
        // Rewrites each set_variable($_XDOCTX, 'SEQ1', number(...)) for the sequence so it starts
        // at the carried value: "41" becomes number(41.0); a non-numeric value throws and ends up
        // as an XDOException.
        Matcher m = Pattern.compile("(set_variable\\(\\$_XDOCTX, '" + Pattern.quote(name) + "', number\\()[^)]*\\)")
          .matcher(xsl);
        xsl = m.replaceAll("$1" + Matcher.quoteReplacement(String.valueOf(Double.parseDouble((String)mSequences.get(name)))) + ")");
      }
      XSLProcessor proc = new XSLProcessor();
      XSLStylesheet ss = proc.newXSLStylesheet(new ByteArrayInputStream(xsl.getBytes("UTF-8")));
      for (Enumeration e = mParams.keys(); e.hasMoreElements(); )
      {
        String key = (String)e.nextElement();
        String value = mParams.getProperty(key);
        // Each value is passed as a quoted XPath string, so names outside the pattern and values
        // holding an apostrophe are skipped without notice.
        if (key.matches("[A-Za-z_][\\w.-]*") && value.indexOf('\'') < 0)
          ss.setParam(key, "'" + value + "'");
      }
      proc.processXSL(ss, mXML, out);
      out.flush();
    }
    catch (Exception e)
    {
      throw new XDOException(e);
    }
  }

  /**
   * Only the message of the XDOException is carried into the IOException.
   */
  public void process(OutputStream out) throws IOException
  {
    try
    {
      generate(out);
    }
    catch (XDOException e)
    {
      throw new IOException(e.getMessage());
    }
  }
}
