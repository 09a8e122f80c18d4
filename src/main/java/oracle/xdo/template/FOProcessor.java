package oracle.xdo.template;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.util.Properties;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import oracle.xdo.XDOException;
import oracle.xdo.common.config.ConfigReader;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.xml.XSLTWrapper;
import oracle.xdo.generator.Generator;
import oracle.xdo.generator.awt.AWTGenerator;
import oracle.xdo.generator.pdf.PDFGenerator;
import oracle.xdo.generator.pptmht.PPTMHTGenerator;
import oracle.xdo.template.fo.FOProcessingEngine;

import org.xml.sax.InputSource;

/**
 * Makes a document from XML data and an XSL stylesheet that produces XSL-FO (or from an XSL-FO
 * document alone, when no data is set): the stylesheet is applied to the data, and the FO
 * result is laid out and written in the output format.
 * <pre>
 *   FOProcessor p = new FOProcessor();
 *   p.setData("data.xml");
 *   p.setTemplate("report.xsl");
 *   p.setOutput("report.pdf");
 *   p.setOutputFormat(FOProcessor.FORMAT_PDF);
 *   p.generate();
 * </pre>
 */
public class FOProcessor implements Cancellable
{
  /**
   * Each format's value is also its index into FLOW_GENERATORS, so new flowing formats must keep
   * the two in step.
   */
  public static final byte FORMAT_PDF = 1;
  public static final byte FORMAT_RTF = 2;
  public static final byte FORMAT_HTML = 3;
  public static final byte FORMAT_EXCEL = 4;
  /** Pages shown in a preview window (AWT). */
  public static final byte FORMAT_AWT = 5;
  /** PowerPoint presentation as a MIME HTML (mht) file. */
  public static final byte FORMAT_PPTMHT = 6;
  /** Word document (docx). */
  public static final byte FORMAT_DOCX = 7;
  /** HTML in pages, with the page offsets and bookmarks recorded beside the output file. */
  public static final byte FORMAT_PAGED_HTML = 8;
  /** OpenDocument text (odt). */
  public static final byte FORMAT_ODT = 9;
  /** The result of the stylesheet itself (XML), without layout. */
  public static final byte FORMAT_XSLT = 19;

  /** The flowing formats are written by the generators of the flow generator package. */
  private static final String[] FLOW_GENERATORS = {
    null, null, "oracle.xdo.generator.pseudo.FlowRTFGenerator",
    "oracle.xdo.generator.pseudo.FlowHTMLGenerator",
    "oracle.xdo.generator.pseudo.FlowXLSXGenerator", null, null,
    "oracle.xdo.generator.pseudo.FlowDOCXGenerator",
    "oracle.xdo.generator.pseudo.FlowPagedHTMLGenerator",
    "oracle.xdo.generator.pseudo.FlowODTGenerator" };

  /**
   * Each of these holds a file name (String), an InputStream or a Reader, as only the setters
   * assign them.
   */
  private Object       mData;
  private Object       mTemplate;
  private Object       mOutput;
  private byte         mFormat = FORMAT_PDF;
  private Properties   mConfig = new Properties();
  private String       mLocale;
  /**
   * Volatile because cancelProcess() may run on another thread while generate() is working.
   */
  private volatile FOProcessingEngine mEngine;
  private volatile boolean mCancelled;
  private int          mTotalPages;

  public void setData(String file) { mData = file; }
  public void setData(InputStream in) { mData = in; }
  public void setData(Reader in) { mData = in; }

  public void setTemplate(String file) { mTemplate = file; }
  public void setTemplate(InputStream in) { mTemplate = in; }
  public void setTemplate(Reader in) { mTemplate = in; }

  public void setOutput(String file) { mOutput = file; }
  public void setOutput(OutputStream out) { mOutput = out; }

  public void setOutputFormat(byte format) { mFormat = format; }

  public void setLocale(String locale) { mLocale = locale; }

  /** Reads the settings from a configuration file (the properties for the locale). */
  public void setConfig(String configFile)
  {
    try
    {
      mConfig = ConfigReader.read(configFile, mLocale);
    }
    catch(IOException e)
    {
      Logger.log(e, 5);
    }
  }

  public void setConfig(Properties config)
  {
    mConfig = config == null ? new Properties() : config;
  }

  /** The number of pages of the last document generated. */
  public int getTotalPageNumber()
  {
    return mTotalPages;
  }

  /**
   * Stops a running generate() at its next element; generate() then throws an XDOException.
   */
  public void cancelProcess()
  {
    mCancelled = true;
    // Read once into a local so that generate() clearing mEngine between the check and the call
    // cannot cause a NullPointerException.
    FOProcessingEngine engine = mEngine;
    if(engine != null)
      engine.cancelProcess();
  }

  private static Source source(Object o)
  {
    if(o instanceof InputStream) return new StreamSource((InputStream)o);
    if(o instanceof Reader) return new StreamSource((Reader)o);
    return new StreamSource(new File((String)o));
  }

  private static InputSource inputSource(Object o)
  {
    if(o instanceof InputStream) return new InputSource((InputStream)o);
    if(o instanceof Reader) return new InputSource((Reader)o);
    // A file is given by its URI as the system id, so the parser opens it itself.
    return new InputSource(new File((String)o).toURI().toString());
  }

  /** A generator for the output format. */
  protected Generator createGenerator() throws XDOException
  {
    switch(mFormat)
    {
      case FORMAT_PDF:    return new PDFGenerator();
      case FORMAT_AWT:    return new AWTGenerator();
      case FORMAT_PPTMHT: return new PPTMHTGenerator();
    }
    // Formats past the end of the table, such as FORMAT_XSLT, and the null entries have no flow
    // generator.
    String name = mFormat < FLOW_GENERATORS.length ? FLOW_GENERATORS[mFormat] : null;
    if(name == null)
      throw new XDOException("Unsupported output format: " + mFormat);
    try
    {
      // Loaded by name, so a flow generator's classes are needed only when its format is used; any
      // failure, including a class that is not a Generator, becomes an XDOException.
      return (Generator)Class.forName(name).newInstance();
    }
    catch(Exception e)
    {
      throw new XDOException("The generator for output format " + mFormat + " is not available", e);
    }
  }

  public void generate() throws XDOException
  {
    // With only data set, the data is processed as the FO document, or copied for FORMAT_XSLT.
    if(mTemplate == null && mData == null)
      throw new XDOException("No template set");
    if(mOutput == null)
      throw new XDOException("No output set");
    OutputStream out = null;
    // Only a stream opened here is closed; a caller's stream is flushed and left open.
    boolean closeOut = false;
    try
    {
      if(mOutput instanceof OutputStream)
        out = (OutputStream)mOutput;
      else
      {
        out = new BufferedOutputStream(new FileOutputStream((String)mOutput));
        closeOut = true;
      }
      long start = System.currentTimeMillis();
      if(mFormat == FORMAT_XSLT)
      {
        transform(out);
      }
      else
      {
        // paginated HTML records the pages and bookmarks in files beside the output file
        if(mFormat == FORMAT_PAGED_HTML && mOutput instanceof String
           && mConfig.getProperty("paginated-html-filepath") == null)
          mConfig.setProperty("paginated-html-filepath", (String)mOutput);
        Generator gen = createGenerator();
        mEngine = new FOProcessingEngine(gen, out, mConfig, mLocale);
        // A cancel that came before mEngine was set never reached the engine, so it is passed on
        // now.
        if(mCancelled)
          mEngine.cancelProcess();
        if(mTemplate != null && mData != null)
        {
          // The whole FO result is held in memory before layout starts.
          ByteArrayOutputStream fo = new ByteArrayOutputStream();
          transform(fo);
          mEngine.process(new InputSource(new ByteArrayInputStream(fo.toByteArray())));
        }
        else
          mEngine.process(inputSource(mTemplate != null ? mTemplate : mData));
        // Set only for laid-out formats; FORMAT_XSLT leaves the previous count.
        mTotalPages = gen.getTotalPageNumber();
      }
      Logger.log(this, "Document generated in " + (System.currentTimeMillis() - start) + " ms", 1);
    }
    catch(XDOException e)
    {
      throw cancelled(e);
    }
    catch(Exception e)
    {
      throw cancelled(new XDOException(e));
    }
    finally
    {
      // Cleared so that a later cancelProcess() does not reach a finished engine.
      mEngine = null;
      try
      {
        if(out != null)
        {
          // Flushed even after a failure; errors here are only logged, so they never replace the
          // exception being thrown.
          out.flush();
          if(closeOut) out.close();
        }
      }
      catch(IOException e)
      {
        Logger.log(this, e);
      }
    }
  }

  private XDOException cancelled(XDOException e)
  {
    // A failure after a cancel is reported as the cancel, with the failure as its cause.
    return mCancelled ? new XDOException("Processing cancelled", e) : e;
  }

  /**
   * Applies the template to the data through the XSLT service, which runs the templates'
   * extension functions (or copies the data when there is no template).
   */
  private void transform(OutputStream out) throws Exception
  {
    if(mTemplate == null)
    {
      // With no template the data is copied unchanged by an identity transform.
      TransformerFactory.newInstance().newTransformer().transform(source(mData), new StreamResult(out));
      return;
    }
    Properties props = new Properties();
    // A copy, so the locale parameter never goes into mConfig.
    props.putAll(mConfig);
    if(mLocale != null)
      props.setProperty("xslt._XDOLOCALE", "'" + mLocale + "'");
    XSLTWrapper xslt = new XSLTWrapper(props);
    Object xml = stream(mData), xsl = null;
    try
    {
      xsl = stream(mTemplate);
      if(xml instanceof Reader && xsl instanceof Reader)
        xslt.transform((Reader)xml, (Reader)xsl, out);
      else if(xml instanceof Reader)
        xslt.transform((Reader)xml, (InputStream)xsl, out);
      else if(xsl instanceof Reader)
        xslt.transform((InputStream)xml, (Reader)xsl, out);
      else
        xslt.transform((InputStream)xml, (InputStream)xsl, out);
    }
    finally
    {
      try
      {
        // Only streams opened from file names are closed; the nested finally closes the template
        // even if closing the data fails.
        if(mData instanceof String && xml != null) ((InputStream)xml).close();
      }
      finally
      {
        if(mTemplate instanceof String && xsl != null) ((InputStream)xsl).close();
      }
    }
  }

  private static Object stream(Object o) throws IOException
  {
    return o instanceof String ? new FileInputStream((String)o) : o;
  }
}
