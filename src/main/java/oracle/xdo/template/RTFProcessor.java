/*
 * Collects a template stream, an output stream, configuration properties, a locale and an XLIFF
 * flag. process hands all of them to an RTF2XSLParser, which reads the template and writes the
 * stylesheet as UTF-8. The setters can be called in any order before process, except that
 * setConfig reads its source using the locale set at that moment. process always closes the input
 * stream, but closes the output only when this object opened it from a file name.
 */
package oracle.xdo.template;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Properties;

import oracle.xdo.XDOException;
import oracle.xdo.common.config.ConfigReader;
import oracle.xdo.common.log.Logger;
import oracle.xdo.template.rtf.RTF2XSLParser;

/**
 * Turns an RTF template into an XSL-FO stylesheet:
 * <pre>
 *   RTFProcessor p = new RTFProcessor("template.rtf");
 *   p.setOutput("template.xsl");
 *   p.process();
 * </pre>
 * The configuration (a configuration file or Properties) gives the RTF settings, e.g.
 * rtf-extract-attribute-sets or xslt1.0-compatibility.
 */
public class RTFProcessor
{
  protected InputStream mIn;
  protected OutputStream mOut;
  /**
   * True only after setOutput(String), so process closes just the file stream this object opened
   * and leaves a caller's stream open.
   */
  protected boolean mCloseOut = false;
  protected Properties mConfig = new Properties();
  protected String mLocale = null;
  protected boolean mExtractXLIFF = false;

  public RTFProcessor(String rtfFile) throws IOException
  {
    this(new FileInputStream(rtfFile));
  }

  public RTFProcessor(InputStream rtf)
  {
    mIn = rtf;
  }

  public void setOutput(OutputStream out)
  {
    mOut = out;
    mCloseOut = false;
  }

  public void setOutput(String file) throws IOException
  {
    mOut = new FileOutputStream(file);
    mCloseOut = true;
  }

  /** reads the properties of a configuration file */
  public void setConfig(String configFile)
  {
    try
    {
      // Values are merged into mConfig, so a later call overrides earlier keys. The locale passed
      // is whatever setLocale set before this call. On a read failure the error is logged and the
      // settings stay as they were.
      mConfig.putAll(ConfigReader.read(configFile, mLocale));
    }
    catch (IOException e)
    {
      Logger.log(e, 5);
    }
  }

  public void setConfig(InputStream config)
  {
    try
    {
      mConfig.putAll(ConfigReader.read(config, mLocale));
    }
    catch (IOException e)
    {
      Logger.log(e, 5);
    }
  }

  public void setConfig(Properties config)
  {
    mConfig.putAll(config);
  }

  /** the locale of the template, e.g. "en-US" */
  public void setLocale(String locale)
  {
    mLocale = locale;
  }

  public void setLocale(Locale locale)
  {
    // For example, Locale.US gives "en_US", which is stored as "en-US"; a null locale clears the
    // setting.
    mLocale = locale == null ? null : locale.toString().replace('_', '-');
  }

  public void setExtractXLIFF(boolean extract)
  {
    mExtractXLIFF = extract;
  }

  /** converts the template and writes the stylesheet (UTF-8) to the output */
  public void process() throws XDOException
  {
    // This check comes before the try, so when it fails neither stream is closed.
    if (mIn == null || mOut == null)
    {
      throw new XDOException("RTFProcessor: no template or no output");
    }
    try
    {
      RTF2XSLParser parser = new RTF2XSLParser();
      parser.setProperties(mConfig);
      if (mLocale != null)
      {
        parser.setLocale(mLocale);
      }
      parser.setExtractXLIFF(mExtractXLIFF);
      parser.generateXSL(mIn);
      parser.writeFO(mOut, "UTF-8");
      mOut.flush();
    }
    catch (XDOException e)
    {
      throw e;
    }
    catch (IOException e)
    {
      throw new XDOException(e);
    }
    finally
    {
      // Runs after success or failure; a close error is only logged, so it cannot replace an
      // exception already thrown.
      try
      {
        mIn.close();
        if (mCloseOut)
        {
          mOut.close();
        }
      }
      catch (IOException e)
      {
        Logger.log(e, 5);
      }
    }
  }
}
