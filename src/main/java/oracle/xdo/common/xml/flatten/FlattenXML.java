/*
 * Converts an XML document into flat XML or CSV output in two stages. First, a SAX parse feeds a
 * DataModelBuilder, which builds a DataModel of the document. Then a DocLoader is given that
 * model, the XML file and the output stream, and it writes the flattened rows. Callers set one
 * input form and one output form, optionally add config properties, an encoding and a flat root
 * element, and then call process(). Streams and temporary files from a run go into one shared list
 * that is released in the finally block. cancelProcess() may come from another thread; it sets a
 * volatile flag and forwards the cancel to a running DocLoader.
 */
package oracle.xdo.common.xml.flatten;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.Properties;

import oracle.xdo.XDOException;
import oracle.xdo.XDORuntimeException;
import oracle.xdo.common.io.FileUtil;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.util.LimitedCache;
import oracle.xdo.common.util.XDOVector;
import oracle.xdo.common.xml.XDOSAXParser;
import oracle.xdo.template.Cancellable;
import oracle.xdo.template.ProcessCancelledException;

import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Implements Cancellable so that another thread can stop a run through cancelProcess().
 */
public class FlattenXML implements Cancellable
{
  /** Delimiter character, only single character is processed. */
  public static final String DELIMITER_CHAR = "XML2CSV_DELIMITER_CHAR";

  /**
   * Property key whose trimmed value replaces any setFlatRootElement value when process() runs; a
   * blank value clears it to null.
   */
  public static final String FLAT_ELEMENT   = "flat_element";

  public static final int OUT_TYPE_XML      = 0;
  public static final int OUT_TYPE_CSV      = 1;
  /**
   * 102400 rows; used when the flattenxml-max-rows property is absent or empty.
   */
  public static final int DEFAULT_MAX_ROWS  = 100 * 1024;

  private DataModelBuilder mDataModelBuilder;
  private File             mXmlFile;
  private InputStream      mXmlInStream;

  private File             mOutFile;
  private File             mLogFile;
  private OutputStream     mOutStream;
  private int              mOutType = OUT_TYPE_XML;
  private String           mOutEncoding = "UTF-8";
  /**
   * Objects to release after process(); cleanResources closes the streams first and then deletes
   * the files.
   */
  private XDOVector        mToBeCleaned = new XDOVector();

  private Properties       mProps;
  private String           mFlatRootElement;
  private char             mDelimiter    = ',';
  private boolean          mTrimSpaces   = false;
  private int              mMaxRows      = DEFAULT_MAX_ROWS;

  /**
   * Written by cancelProcess, possibly from another thread, and read during process and parse,
   * hence volatile.
   */
  private volatile boolean     mIsCancelled = false;
  /**
   * Non-null only while DocLoader.process runs, so that cancelProcess can forward the cancel to
   * it.
   */
  private DocLoader            mDocLoader    = null;
  /**
   * Reset at the start of each process() call; checkAndThrowCancelledException reports the elapsed
   * seconds from it.
   */
  private long                 mProcessStartTime = System.currentTimeMillis();

  public FlattenXML()
  {
    // One builder per instance, reused by every process() call; checkOtherProperties refreshes its
    // trim setting on each run.
    mDataModelBuilder = new DataModelBuilder(this);
  }

  public void setOutputType(int type)
  {
    mOutType = type;
  }
  public void setData(File xmlFile)
                          throws XDOException
  {
    // Input may be a file or a stream but not both; each setter refuses once the other form is
    // set, while calling the same setter again just replaces the value.
    if (mXmlInStream != null)
    {
      throw new XDOException(
          "Trying to call twice, setData(InputStream) has already been called.");
    }
    mXmlFile = xmlFile;
  }

  public void setData(InputStream inSource)
                                  throws XDOException
  {
    if (mXmlFile != null)
    {
      throw new XDOException("Trying to call twice, setData('" +
                             mXmlFile.toString() +
                             "') has already been called.");
    }
    mXmlInStream = inSource;
  }

  public void setOutput(File outFile)
                         throws XDOException
  {
    // The same one-or-the-other rule as setData applies to the output target.
    if (mOutStream != null)
    {
      throw new XDOException(
          "Trying to call twice, setOutput(OutputStream) has already been called.");
    }
    mOutFile = outFile;
  }

  public void setOutput(OutputStream outStream)
                                 throws XDOException
  {
    if (mOutFile != null)
    {
      throw new XDOException("Trying to call twice, setOutput('" +
                             mOutFile.toString() +
                             "') has already been called.");
    }
    // A stream given here is registered by process() and closed when the run ends.
    mOutStream = outStream;
  }

  /** set config data. */
  public void setConfig(Properties props)
  {
    mProps = props;
  }

  /**
   *  Set encoding to output.
   *  Will check if the encoding is supported.
   *
   *  @param outEncoding Output document encoding
   */
  public void setOutputEncoding(String outEncoding)
  {
    // Null, or an encoding the JVM lacks, keeps the previous value (UTF-8 by default) and only
    // logs at level 5.
    if ((outEncoding != null) && Charset.isSupported(outEncoding))
    {
      mOutEncoding = outEncoding;
    }
    else
    {
      Logger.log(this,
                 "Output Encoding '" + outEncoding + " is not supported",
                 5);
    }
  }

  /**
   *  Set flat root element manually.
   * */
  public void setFlatRootElement(String fren)
  {
    // A non-null flat_element property in the config replaces this value when process() runs.
    mFlatRootElement = fren;
  }

  private void setLogFile(File logFile)
  {
    // Set only from main; the value, null otherwise, is passed to DocLoader.process.
    mLogFile = logFile;
  }

  public void process()
               throws XDOException
  {
    mProcessStartTime = System.currentTimeMillis();

    try
    {
      File  xmlFile = mXmlFile;

      // Both checks run before any file work, so a missing setter fails without creating the temp
      // directory or files.
      if ((mXmlFile == null) && (mXmlInStream == null))
      {
        throw new XDOException("The setData(...) has not been called.");
      }

      if ((mOutFile == null) && (mOutStream == null))
      {
        throw new XDOException("The setOutput(...) has not been called.");
      }

      String tmpDirName = null;

      // The system-temp-dir property takes precedence; otherwise java.io.tmpdir is used and logged
      // at level 2.
      if (mProps != null)
      {
        tmpDirName = mProps.getProperty("system-temp-dir");
      }

      if (tmpDirName == null)
      {
        tmpDirName = System.getProperty("java.io.tmpdir");
        Logger.log(this, "System tmp directory '" + tmpDirName + "' is used.",
                   2);
      }

      File tmpDir = new File(tmpDirName);

      try
      {
        // Make tmpDir - work directory for all activities related
        // current call and data converting
        if (!tmpDir.exists())
        {
          tmpDir.mkdirs();
        }
      }
      catch (Exception ioe)
      {
        throw new XDOException(ioe);
      }

      // Must run before the DocLoader is set up, because it sets the delimiter, flat root element,
      // trim flag and row limit used below.
      checkOtherProperties();

      // If XML data given as InputStream
      // we have to write it to XML file
      if ((xmlFile == null) && (mXmlInStream != null))
      {
        xmlFile = File.createTempFile("XDOFlattenXML", ".xml", tmpDir);
        mToBeCleaned.addElement(xmlFile);
        mToBeCleaned.addElement(mXmlInStream);
        FileUtil.writeLargeFile(mXmlInStream, xmlFile);
      }

      // The parser reads the file by URL, for example file:/tmp/XDOFlattenXML123.xml.
      String xmlUrlName = xmlFile.toURI().toURL().toExternalForm();
      InputSource xmlInputSOurce = new InputSource(xmlUrlName);

      // Parse problems are logged, not thrown; success is judged only through getStatus() below.
      parse(xmlInputSOurce, null);

      if (!getStatus())
      {
        throw new XDOException("Failed to parse XML data file '" + xmlUrlName +
                               "'.");
      }

      DataModel dm = getDataModel();
      OutputStream flattenOut = null;
      // Last cancel check before the output is opened, so a cancel during parsing stops the run
      // before any output file is created.
      checkAndThrowCancelledException();

      if (mOutFile != null)
      {
        flattenOut = new FileOutputStream(mOutFile);
      }
      else
      {
        flattenOut = mOutStream;
      }
      // Registered whether it was opened here or supplied by the caller, so a caller's stream is
      // closed as well.
      mToBeCleaned.addElement(flattenOut);

      // When the property is absent the value is true; any other string is passed to DocLoader as
      // given.
      String csvBom = (mProps != null) ? mProps.getProperty("csv-output-bom") : null;
      // Default behaviour is to write BOM, unless someone says different
      if (csvBom == null)
      {
        csvBom = "true"; // write Byte Order Marker
      }

      // A new DocLoader for each run; storing it in mDocLoader lets cancelProcess reach it while
      // process(...) is working.
      mDocLoader = new DocLoader(dm, mFlatRootElement, mTrimSpaces);
      mDocLoader.setOutputEncoding(mOutEncoding);
      mDocLoader.setDelimiter(mDelimiter);
      mDocLoader.setCsvOutputEncodingBom(csvBom);
      mDocLoader.setOutputType(mOutType);
      mDocLoader.setMaxRows(mMaxRows);
      mDocLoader.process(xmlFile, flattenOut, tmpDir, mLogFile);
      // Cleared here and again in finally, so a later cancelProcess call does not reach a finished
      // loader.
      mDocLoader = null;
    }
    catch (XDORuntimeException xdore)
    {
      // This runtime exception type passes through unchanged, whether or not the run was
      // cancelled.
      throw xdore;
    }
    catch (XDOException xdoExp)
    {
      // After a cancel, checked failures are swallowed and process() returns normally.
      if (mIsCancelled == false)
      {
        throw xdoExp;
      }
    }
    catch (Exception otherExps)
    {
      if (mIsCancelled == false)
      {
        throw new XDOException(otherExps);
      }
    }
    finally
    {
      mDocLoader = null;
      // Runs on every exit path, including success.
      cleanResources();
    }
  }

  // Check for flat_element:XXX
  private void checkOtherProperties()
  {
    // Without properties, the delimiter, flat root element, trim flag and row limit keep their
    // current values.
    if (mProps == null)
    {
      return;
    }

    String delimiterValue = mProps.getProperty(DELIMITER_CHAR);

    if ((delimiterValue != null) && (delimiterValue.length() == 1))
    {
      mDelimiter = delimiterValue.charAt(0);
    }

    String flatElement = mProps.getProperty(FLAT_ELEMENT);

    if (flatElement != null)
    {
      flatElement = flatElement.trim();
      // Example: "  ROW " becomes ROW; "   " becomes null, dropping any element set through
      // setFlatRootElement.
      mFlatRootElement = flatElement.length() == 0 ? null : flatElement;
    }

    // Absent means false; only a case-insensitive "true" enables trimming, for both the builder
    // and DocLoader.
    String trimSpaces = mProps.getProperty("flattenxml-trim-whitespaces", "false");
    mTrimSpaces = "true".equalsIgnoreCase(trimSpaces);
    mDataModelBuilder.setTrimSpaces(mTrimSpaces);

    String maxRowsStr = mProps.getProperty("flattenxml-max-rows");

    // Examples: "500" gives 500. "0", "-3" or a non-number such as "abc" leaves val at or below 0
    // and gives -1, meaning no limit. An absent or empty value restores 102400.
    if ((maxRowsStr != null) && (maxRowsStr.length() > 0))
    {
      int val = 0;

      try
      {
        val = Integer.parseInt(maxRowsStr);
      }
      catch (Exception e)
      {
      }

      if (val <= 0)
      {
        mMaxRows = -1; // unlimited
      }
      else
      {
        mMaxRows = val;
      }
    }
    else
    {
      mMaxRows = DEFAULT_MAX_ROWS;
    }
  }

  /**
   * Opens the file as a stream, delegates to the InputSource overload and closes the stream in
   * finally; exceptions are logged, not thrown.
   */
  private void parse(File inFile, ErrorHandler errHan)
  {
    // Status is forced to false so that an exception leaves it false; a normal return restores the
    // value seen on entry.
    boolean oldStatus = mDataModelBuilder.mStatus;
    InputStream bis = null;

    try
    {
      mDataModelBuilder.mStatus = false;
      bis = new FileInputStream(inFile);
      parse(new InputSource(bis), errHan);
      mDataModelBuilder.mStatus = oldStatus;
    }
    catch (Exception ex)
    {
      Logger.log(this, ex);
    }
    finally
    {
      try
      {
        if (bis != null)
        {
          bis.close();
        }
      }
      catch (IOException ex)
      {
      }
    }
  }

  private void parse(InputSource inSource, ErrorHandler errHan)
  {
    // Same status rule as the file overload: false while parsing, restored to this value only if
    // parse() returns without an exception.
    boolean oldStatus = mDataModelBuilder.mStatus;
    long time1 = System.currentTimeMillis();

    // A new parser for each call, with empty properties and whitespace preservation turned off;
    // every SAX content event goes to the builder.
    XDOSAXParser parser = new XDOSAXParser(new Properties());
    parser.setPreserveWhitespace(false);
    parser.setContentHandler(mDataModelBuilder);

    SaxErrorHandler ourErrHandler = null;

    if (errHan == null)
    {
      // Without a caller handler, a SaxErrorHandler logs and counts warnings and errors.
      errHan = (ourErrHandler = new SaxErrorHandler());
    }

    parser.setErrorHandler(errHan);

    try
    {
      mDataModelBuilder.mStatus = false;
      parser.parse(inSource);
      mDataModelBuilder.mStatus = oldStatus;
    }
    catch (SAXParseException ex)
    {
      // Each of these exceptions is logged unless the run was cancelled, and none is rethrown.
      if (mIsCancelled == false)
      {
        Logger.log(this, ex);
      }
    }
    catch (SAXException ex)
    {
      if (mIsCancelled == false)
      {
        Logger.log(this, ex);
      }
    }
    catch (IOException ex)
    {
      if (mIsCancelled == false)
      {
        Logger.log(this, ex);
      }
    }
    catch (XDOException ex)
    {
      if (mIsCancelled == false)
      {
        Logger.log(this, ex);
      }
    }

    long time2 = System.currentTimeMillis();
    // Example: 1500 ms is logged as 1.500000 secs at level 2.
    Logger.log(this,
               String.format("Parsing-1 XML to construct model. Time: %f secs",
                             (float)((time2 - time1) / 1000.0)), 2);
  }


  private boolean getStatus()
  {
    // False after a parse that threw; otherwise the value the builder held before parsing.
    return mDataModelBuilder.mStatus;
  }

  private DataModel getDataModel()
  {
    // The model the builder filled in; main also reads it after process() to print XPaths.
    return mDataModelBuilder.mDataModel;
  }

  private void cleanResources()
  {
    // Two passes, so every stream is closed before any file is deleted and no open handle remains
    // on a temp file when it is deleted.
    int size = mToBeCleaned.size();

    for (int i = 0; i < size; i++)
    {
      Object toBeClose = mToBeCleaned.elementAt(i);

      if (toBeClose instanceof InputStream)
      {
        try
        {
          ((InputStream)toBeClose).close();
        }
        catch (IOException ex)
        {
        }
      }
      else if (toBeClose instanceof Reader)
      {
        try
        {
          ((Reader)toBeClose).close();
        }
        catch (IOException ex)
        {
        }
      }
      else if (toBeClose instanceof OutputStream)
      {
        try
        {
          ((OutputStream)toBeClose).close();
        }
        catch (IOException ex)
        {
        }
      }
      else if (toBeClose instanceof File)
      {
      }
      else
      {
        // Any other type is only logged at level 5 and left as it is.
        Logger.log(this, "Object class '" + toBeClose.getClass().toString() +
                         "' is not supported by cleanResources()",
                   5);
      }
    }

    for (int i = 0; i < size; i++)
    {
      Object toBeClose = mToBeCleaned.elementAt(i);
      if (toBeClose instanceof File)
      {
        ((File)toBeClose).delete();
      }
    }

    // Emptied so that a later process() call starts with an empty list.
    mToBeCleaned.removeAllElements();
  }

  @Override
  public void cancelProcess()
  {
    Logger.log(this,
               "Method cancelProcess() starts cancelling " + this.getClass()
                                                                  .getSimpleName(),
               3);
    mIsCancelled = true;

    // Local copy, because process() may set the field to null between the check and the call.
    DocLoader docLoader = mDocLoader; // only reference

    if (docLoader != null)
    {
      docLoader.cancelProcess();
    }
  }

  protected void checkAndThrowCancelledException()
  {
    if (mIsCancelled == true)
    {
      // Example: a cancel seen 4.9 s after process() began reports 4 seconds, because the cast
      // truncates.
      int timeTaken = (int)((System.currentTimeMillis() - mProcessStartTime) /
                            1000);
      Logger.log(this.getClass().getSimpleName() + " was cancelled after " +
                 timeTaken + " seconds", 3);
      throw new ProcessCancelledException(this, timeTaken);
    }
  }

  // This class only for testing cancel functionality
  public static class ProcessCancel extends Thread
  {
    private FlattenXML mFxml;
    private long       mDelay1;
    private long       mDelay2;
    private long       mDelay = 0;

    public ProcessCancel(FlattenXML fxml, long delay1, long delay2)
    {
      mFxml = fxml;
      mDelay1 = delay1;
      mDelay2 = delay2;
      // The delay is drawn once; for example, 1000 and 3000 give a value from 1000 up to 2999 ms,
      // because Math.random() is below 1 and the cast truncates.
      mDelay = mDelay1 + (long)((mDelay2 - mDelay1) * Math.random());
    }

    @Override
    public void run()
    {
      try
      {
        System.out.println("ProcessCancel: Delay is set to " + mDelay);
        // Sleeps, then cancels the given instance from this thread, which runs the cross-thread
        // path of cancelProcess.
        sleep(mDelay);
        Logger.log(this, "ProcessCancel: calling FlattenXML.cancelProcess()",
                   4);
        mFxml.cancelProcess();
      }
      catch (Exception e)
      {
        Logger.log(e);
      }
    }

    public long getDelay()
    {
      return mDelay;
    }
  }

  // Test main
  public static void main(String args[])
  {

    if (args.length < 1)
    {
      System.err.println(
          "Usage: [-xml | -csv] [-max:maxrow] <input XML file1> <input XML file2> ...");
      System.err.println(
          "       append filename with ::<element-name> to change flat root element");
      return;
    }

    Properties props = new Properties();
    // Shared by every file in the loop, so a -max: option stays in effect for the files after it.
    props.setProperty("system-temp-dir", System.getProperty("java.io.tmpdir"));

    int outType = OUT_TYPE_XML;
    Logger.setLevel(1);

    // Options apply to the files that follow them; for example, -csv a.xml -xml b.xml gives
    // a_out.csv and b_out.xml.
    for (int i = 0; i < args.length; i++)
    {
      long time1 = System.currentTimeMillis();
      String command = args[i];

      if (command.equalsIgnoreCase("-xml"))
      {
        outType = OUT_TYPE_XML;
        continue;
      }
      else if (command.equalsIgnoreCase("-csv"))
      {
        outType = OUT_TYPE_CSV;
        continue;
      }
      else if (command.startsWith("-max:"))
      {
        String maxRows = command.substring(5);
        props.setProperty("flattenxml-max-rows", maxRows);
        continue;
      }

      String flatRootElement = null;
      String inFileName = args[i];
      int    elmNameIdx = 0;

      // Example: data.xml::ROW reads data.xml with ROW as the flat root element.
      if ((elmNameIdx = inFileName.indexOf("::")) >= 0)
      {
        flatRootElement = inFileName.substring(elmNameIdx + 2);
        inFileName = inFileName.substring(0, elmNameIdx);
      }

      // Outputs are written next to the input: data.xml yields data_info.txt, data_out.csv or
      // data_out.xml, and data.log.
      String infoFileName = Utils.getBasename(inFileName, false) + "_info.txt";
      String outFileName = Utils.getBasename(inFileName, false) +
                           ((outType == OUT_TYPE_CSV) ? "_out.csv" : "_out.xml");
      String logFileName = Utils.getBasename(inFileName, false) + ".log";

      File   inFile = new File(inFileName);
      File   outFile = new File(outFileName);
      File   logFile = new File(logFileName);

      // A new instance for each file, so only the shared properties carry over between files.
      FlattenXML docParser = new FlattenXML();

      try
      {
        docParser.setConfig(props);
        docParser.setFlatRootElement(flatRootElement);
        docParser.setData(inFile);
        docParser.setOutput(outFile);
        docParser.setLogFile(logFile);
        docParser.setOutputType(outType);

        docParser.process();

        DataModel dm = docParser.getDataModel();

        PrintStream infOut = new PrintStream(infoFileName);
        dm.printXPath(infOut);
        infOut.close();
        infOut = null;
      }
      catch (Exception e)
      {
        Logger.log(docParser, e);
        Logger.log("DocumentParser: Failed to parse document '" + inFileName +
                   "'.", 4);
        // The first failure ends the run; the remaining files are not processed.
        return;
      }
      long time2 = System.currentTimeMillis();
      System.out.format("FlattenXML: complete '%s' in %d sec.\n",
                        outFile.getAbsolutePath(),
                        (int)((time2 - time1) / 1000.0));
    }    // for (int i=0; i < args.length; i++)

    System.out.println(LimitedCache.getStatistics());
  }
}
