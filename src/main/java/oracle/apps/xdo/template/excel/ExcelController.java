/*
 * Fills an Excel template with XML data in three steps once template, data, output and optional
 * settings are set: a Workbook over the template feeds BookManager, which writes a stylesheet from
 * its names; the parsed XML data is transformed with that stylesheet into workbook data; a second
 * Workbook over the same template bytes and that data go to BookDataParser with the output.
 * process closes the template and data streams it reads, and the settings go to both workbooks and
 * BookManager.
 */
package oracle.apps.xdo.template.excel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import oracle.xdo.XDOException;
import oracle.xdo.common.log.Logger;
import oracle.xdo.excel.user.Workbook;
import oracle.xdo.template.excel.object.BookManager;
import oracle.xdo.template.excel.render.BookDataParser;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XSLProcessor;

/**
 * Fills an Excel template with XML data: the template's XDO_ names give the stylesheet that
 * turns the data into workbook data, and that data is written into a copy of the template.
 */
public class ExcelController
{
  private Properties mConfig = new Properties();
  private InputStream mTemplate;
  private InputStream mData;
  /**
   * Either an OutputStream or a file name, passed as it is to BookDataParser.
   */
  private Object mOutput;

  public void setConfig(String key, String value)
  {
    mConfig.setProperty(key, value);
  }

  public void setConfig(Properties p)
  {
    mConfig.putAll(p);
  }

  public void setConfig(InputStream istream) throws IOException
  {
    // Loaded keys are added to those already set; a loaded key replaces an earlier value.
    mConfig.load(istream);
  }

  public void setConfig(String filePath) throws IOException
  {
    InputStream in = new FileInputStream(filePath);
    try
    {
      setConfig(in);
    }
    finally
    {
      in.close();
    }
  }

  public void setTemplate(String filePath) throws IOException
  {
    mTemplate = new FileInputStream(filePath);
  }

  public void setTemplate(InputStream template)
  {
    mTemplate = template;
  }

  public void setData(String filePath) throws Exception
  {
    mData = new FileInputStream(filePath);
  }

  public void setData(InputStream in) throws Exception
  {
    mData = in;
  }

  public void setOutput(OutputStream out)
  {
    mOutput = out;
  }

  public void setOutput(String name)
  {
    mOutput = name;
  }

  public void process() throws IOException, XDOException, Exception
  {
    // All three are checked before any stream is read.
    if (mTemplate == null || mData == null || mOutput == null)
      throw new XDOException("Excel template, XML data and output must all be set");
    // The template is buffered because it is read twice, once for each Workbook.
    ByteArrayOutputStream template = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    for (int n; (n = mTemplate.read(buf)) > 0; )
      template.write(buf, 0, n);
    mTemplate.close();

    // the template's names give the stylesheet
    Workbook wb = new Workbook(new ByteArrayInputStream(template.toByteArray()), mConfig);
    ByteArrayOutputStream xsl = new ByteArrayOutputStream();
    try
    {
      BookManager bm = new BookManager(wb, wb.getNames());
      bm.process(false, mConfig);
      bm.generateXSLT(xsl);
    }
    finally
    {
      // The first workbook is closed even when stylesheet generation fails.
      wb.close();
    }
    Logger.log(this, xsl.toString("UTF-8"), 1);

    // the stylesheet turns the data into workbook data
    DOMParser parser = new DOMParser();
    parser.parse(mData);
    mData.close();
    XSLProcessor proc = new XSLProcessor();
    ByteArrayOutputStream bookData = new ByteArrayOutputStream();
    proc.processXSL(proc.newXSLStylesheet(new ByteArrayInputStream(xsl.toByteArray())),
                    parser.getDocument(), bookData);
    Logger.log(this, bookData.toString("UTF-8"), 1);

    // the workbook data goes into a copy of the template
    Workbook tmpl = new Workbook(new ByteArrayInputStream(template.toByteArray()), mConfig);
    new BookDataParser(tmpl, null, false, null, mOutput).parserXMLDocument(
        new ByteArrayInputStream(bookData.toByteArray()));
  }
}
