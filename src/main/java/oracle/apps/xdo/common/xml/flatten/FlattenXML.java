package oracle.apps.xdo.common.xml.flatten;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.Properties;

import oracle.apps.xdo.XDOException;
import oracle.apps.xdo.common.io.FileUtil;
import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.common.util.LimitedCache;
import oracle.apps.xdo.common.util.XDOVector;
import oracle.xml.parser.v2.SAXParser;
import oracle.xml.parser.v2.XMLParseException;

import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * description: To flatten XML data to CSV/XML
 * This is the main entry for this purpose
 */
@SuppressWarnings("unchecked")
public class FlattenXML {

  /**
   * Property key for the CSV delimiter. Only a value of exactly one character is used.
   */
  public static final String DELIMITER_CHAR = "XML2CSV_DELIMITER_CHAR";

  public static final String FLAT_ELEMENT = "flat_element";

  private File mXmlFile;

  private InputStream mXmlInStream;

  private File mOutFile; // output file
  private OutputStream mOutStream; // output stream

  private File mLogFile;

  private XDOVector mToBeCleaned = new XDOVector();

  private DataModelBuilder mDataModelBuilder;

  private Properties mProps;

  /** output encoding for CSV/XML type */
  private String mOutEncoding = "UTF-8";

  /** flat_root_elment in properties */
  private String mFlatRootElement;

  /**
   * csv-delimiter should be one character
   */
  private char mDelimiter = ',';

  /**
   * flag indicates if output remain white spaces.
   */
  private boolean mTrimSpaces = false;

  // Output will be presented as XML format in default
  private int mOutType = OUT_TYPE_XML;

  // XML format
  public static final int OUT_TYPE_XML = 0;

  /**
   * CSV format
   */
  public static final int OUT_TYPE_CSV = 1;

  /**
   * Constructor
   */
  public FlattenXML() {
    mDataModelBuilder = new DataModelBuilder();
  }

  /**
   * Set output type whether CSV or XML
   *
   * @param outType
   */
  public void setOutputType(final int outType) {
    mOutType = outType;
  }

  /**
   * Set input data to be flattened. The encoding will be retrieved from XML file itself.
   *
   * @param xmlDataFile - XML file to be flattened
   */
  public void setData(final File xmlDataFile) throws XDOException {
    // Input comes either from a file or from a stream, never both. Setting one after the other
    // throws.
    if (mXmlInStream != null) {
      throw new XDOException("Trying to call twice, setData(InputStream) has already been called.");
    }
    mXmlFile = xmlDataFile;
  }

  /**
   * Use in case input data source is retrieve from InputStream. The encoding will be retrieved from
   * XML file itself.
   *
   * @param xmlDataInStream - InputStream retrieve XML to be flattened
   */
  public void setData(final InputStream xmlDataInStream) throws XDOException {
    if (mXmlFile != null) {
      throw new XDOException("Trying to call twice, setData('" + mXmlFile.toString()
                             + "') has already been called.");

    }
    mXmlInStream = xmlDataInStream;
  }

  /**
   * set file where CSV, XML data will be sent to.
   *
   * @param outFile - flattened data file
   */
  public void setOutput(final File outFile) throws XDOException {
    // Output goes either to a file or to a stream, never both.
    if (mOutStream != null) {
      throw new XDOException("Trying to call twice, setOutput(OutputStream) has already been called.");
    }
    mOutFile = outFile;
  }

  /**
   * Use in case output is written to OutputStream instead of file.
   *
   * @param outStream - OutputStream where CSV, XML will be sent to.
   */
  public void setOutput(final OutputStream outStream) throws XDOException {
    if (mOutFile != null) {
      throw new XDOException("Trying to call twice, setOutput('" + mOutFile.toString()
                             + "') has already been called.");

    }
    mOutStream = outStream;
  }

  /**
   * Set property information to The library
   *
   * @param props - Properties that'll be used to modify running operation
   */
  public void setConfig(final Properties props) {
    mProps = props;
  }

  /**
   * set the output character set encoding for CSV or XML output files. If it's not set, UTF-8
   * is used.
   *
   * @param charsetEncoding - output encoding for CSV or XML output files.
   */
  public void setOutputEncoding(final String charsetEncoding) {
    // An unsupported or null encoding is only logged, and the previous encoding stays in use,
    // which is UTF-8 by default.
    if ((charsetEncoding == null) || !Charset.isSupported(charsetEncoding)) {
      Logger.log(this, // source
                 "Output Encoding '" + charsetEncoding + " is not supported", // string
                 5);
    } else {
      mOutEncoding = charsetEncoding;
    }
  }

  /**
   * Set value of the root element in flat root element.
   *
   * @param flatRootElement - element name be set to flat root element.
   */
  public void setFlatRootElement(final String flatRootElement) {
    mFlatRootElement = flatRootElement;
  }

  /**
   * Set optional log file, where logs will be written to.
   *
   * @param logFile - file output for logging output.
   */
  private void setLogFile(final File logFile) {
    mLogFile = logFile; // this is for DocLoader
  }

  /**
   * Main processing that flatten data as CSV/XML
   *
   * @throws XDOException
   */
  public void process() throws XDOException {
    
    File xmlFile = mXmlFile;
    try {
      /*
        See setData(...)
       */
      if ((mXmlFile == null) && (mXmlInStream == null)) {
        throw new XDOException("The setData(...) has not been called.");
      }

      /*
        See setOutput()
      */
      if ((mOutFile == null) && (mOutStream == null)) {
        throw new XDOException("The setOutput(...) has not been called.");
      }

      /*
        This is temporary directory where temporary files may be created.
        Property name: system-temp-dir
       */
      String tempDirPath = null;

      // use property system-temp-dir if it's available
      if (mProps != null) {
        tempDirPath = mProps.getProperty("system-temp-dir"); //$NON-NLS-1$
      }

      // use system tmp dir if it's not specified
      if (tempDirPath == null) {
        tempDirPath = System.getProperty("java.io.tmpdir");
        Logger.log(this, // source
                   "System tmp directory '" + tempDirPath + "' is used.", // string
                   2);
      }

      File tempDir = new File(tempDirPath);
      try {
        if (!tempDir.exists()) {
          tempDir.mkdirs();
        }
      } catch (Exception e) {
        throw new XDOException(e);
      }

      /*
        Optional specification
       */
      checkOtherProperties();

      /*
        Saving XML source from InputStream as temp file, if it's needed
       */
      if ((xmlFile == null) && (mXmlInStream != null)) {
        xmlFile = File.createTempFile( "XDOFlattenXML", ".xml", tempDir);
        mToBeCleaned.addElement(xmlFile);
        mToBeCleaned.addElement(mXmlInStream);
        
        /* 
            Write input stream to file for quick random access in SAX process 
        */
        FileUtil.writeLargeFile(mXmlInStream, xmlFile);
      }

      // The parser gets a URL so that relative references in the document resolve against the temp
      // or input file.
      String sUrl = xmlFile.toURI().toURL().toExternalForm();

      /*
         Get DataModel for XML source
       */
      parse(new InputSource(sUrl), null);

      if (!getStatus()) {
        throw new XDOException("Failed to parse XML data file '" + sUrl + "'.");
      }

      /*
         Get DataModel to flatten XML to CSV/XML
       */
      final DataModel dataModel = getDataModel();

      /*
         Prepare output stream
       */
      OutputStream out = null;
      if (mOutFile != null) {
        out = new FileOutputStream(mOutFile);
      } else {
        out = mOutStream;
      }
      // The output is closed at cleanup even when the caller passed the stream in.
      mToBeCleaned.addElement(out);

      /*
       * Main processing flatten data
       */
      final DocLoader dl = new DocLoader(dataModel, mFlatRootElement, mTrimSpaces);
      dl.setOutputEncoding(mOutEncoding);
      dl.setDelimiter(mDelimiter);
      dl.setOutputType(mOutType);
      dl.process( xmlFile,
                  out,
                  tempDir,
                  mLogFile);
      
    } catch (XDOException e) {
      throw e; // rethrow pre-defined exception
    } catch (Exception exception) {
      throw new XDOException(exception);
    } finally { // This is called even after exception has been thrown
      // Cleanup runs on success and on failure, so temp files and streams do not build up.
      cleanResources();
    }
  }

  private void checkOtherProperties() {
    if (null == mProps) {
      return; //  do nothing
    }
    String propName = DELIMITER_CHAR; //$NON-NLS-1$
    String sDelimiter = mProps.getProperty(propName);
    if ((sDelimiter != null) && (sDelimiter.length() == 1)) {
      mDelimiter = sDelimiter.charAt(0);
    }

    /* Treat flat_element */
    String sFlatElement = mProps.getProperty(FLAT_ELEMENT);
    if (sFlatElement != null) {
      // trim and set null if it's empty
      sFlatElement = sFlatElement.trim();
      // A blank flat_element clears any root element set before through setFlatRootElement.
      mFlatRootElement = (sFlatElement.length() == 0) ? null : sFlatElement;
    }

    /* Trim Whitespaces */
    String trimSpacesStr = mProps.getProperty("flattenxml-trim-whitespaces", "true");
    mTrimSpaces = "true".equalsIgnoreCase(trimSpacesStr);
    mDataModelBuilder.setTrimSpaces(mTrimSpaces);
  }

  /**
   * Instantiate an XML parser to parse the given document. This is internal method.
   *
   * @param f The file of the document to be parsed.
   * @param errHandler an error handler
   */
  private void parse(File f, ErrorHandler errHandler) {
    // The builder status is false while parsing. A parse that throws leaves it false, which
    // getStatus() then reports as a failure.
    boolean savedStatus = mDataModelBuilder.mStatus;
    InputStream is = null;
    try {
      mDataModelBuilder.mStatus = false; // while processing, the status is false
      is = new FileInputStream(f);
      parse(new InputSource(is), errHandler);
      mDataModelBuilder.mStatus = savedStatus;
    } catch (Exception exception) {
      exception.printStackTrace();
    } finally {
      try {
        if (is != null) {
          is.close();
        }
      } catch (IOException e) {
        // nothing to do
      }
    }
  }

  /**
   * Instantiate an XML parser to parse the given document. This is internal method.
   *
   * @param inSrc An InputSource to be parsed.
   * @param errHandler an error handler
   */
  private void parse(InputSource inSrc, ErrorHandler errHandler) {
    boolean status = mDataModelBuilder.mStatus;
    long time1 = System.currentTimeMillis();
    SAXParser parser = new SAXParser();
    parser.setPreserveWhitespace(false);
    parser.setContentHandler(mDataModelBuilder);
    // external DTDs and entities resolve to empty content
    parser.setEntityResolver(new EntityResolver() {
      public InputSource resolveEntity(String publicId, String systemId) {
        return new InputSource(new StringReader(""));
      }
    });

    /*
     * If user didn't provide his/her own error handler, this class's handler take charge of it. So
     * errors or fatal errors will be reported in SaxErrorHandler error-handler.
     */
    SaxErrorHandler docErrorHandler = null;
    if (errHandler == null) {
      // user want to use this class's default error handler
      docErrorHandler = new SaxErrorHandler();
      errHandler = docErrorHandler;
    }
    parser.setErrorHandler(errHandler);

    try {
      mDataModelBuilder.mStatus = false; // while parsing the status is false
      parser.parse(inSrc);
      mDataModelBuilder.mStatus = status;
    } catch (XMLParseException parsingExcept) {
      parsingExcept.printStackTrace();
    } catch (SAXException parsingExcept) {
      parsingExcept.printStackTrace();
    } catch (IOException ioe) {
      ioe.printStackTrace();
    }

    // Errors only count when the handler is the built-in one. With a caller's handler, only
    // exceptions from parse() clear the status.
    if (docErrorHandler != null) {
      final int errCount = docErrorHandler.getErrorCount() + docErrorHandler.getFatalCount();
      if (errCount > 0) {
        mDataModelBuilder.mStatus = false;
      }
    }
    final long time2 = System.currentTimeMillis();
    Logger.log( this, // source 
                String.format("Parsing-1 XML to construct model. Time: %f secs", (float)((time2 - time1) / 1000.0)), // string
                2);
  }

  /**
   * Check the status if the parsing had been completed. This document should be parsed, otherwise,
   * the status will be false.
   */
  private boolean getStatus() {
    return mDataModelBuilder.mStatus;
  }

  /**
   * Get data model of this Document Parser. Use the parse() method before this call, otherwise,
   * you will get the null value.
   */
  private DataModel getDataModel() {
    return mDataModelBuilder.mDataModel;
  }

  /**
   * This method is to get resources releases. After the document parsing, let the resources such as
   * input stream along with its reader once opened, etc. free. Otherwise, you will feel the naggy
   * error message such as "Too many opened files."
   */
  private void cleanResources() {
    int count = mToBeCleaned.size();
    int i;
    for (i = 0; i < count; i++) {
      Object obj = mToBeCleaned.elementAt(i);
      if (obj instanceof InputStream) {
        try {
          ((InputStream)obj).close();
        } catch (IOException ignoreIt) {
          // "IO" error will be ignored because this is for releasing
        }
      } else if (obj instanceof Reader) {
        try {
          ((Reader)obj).close();
        } catch (IOException ignoreIt) {
          // "IO" error will be ignored because this is for releasing
        }
      } else if (obj instanceof OutputStream) {
        try {
          ((OutputStream)obj).close();
        } catch (IOException ignoreIt) {
          // "IO" error will be ignored because this is for releasing
        }
      } else if (!(obj instanceof File)) {
        Logger.log(this, // source
                   "Object class '" + obj.getClass().toString() + "' is not supported by cleanResources()", // string
                   5);
      }
    }

    /* Delete the files only after they close */
    for (i = 0; i < count; i++) {
      Object obj = mToBeCleaned.elementAt(i);
      if (obj instanceof File) {
        ((File)obj).delete();
      }
    }
    mToBeCleaned.removeAllElements();
  }

  /**
   * The main method. This method uses received command arguments as the XML document's name to
   * parse.
   *
   * Command arguments are:
   *
   *   [-xml|-csv]  file1.xml filee.xml ...
   *
   *      -xml    to xml
   *      -csv    to csv
   *      default is -xml
   *
   */
  public static void main(final String[] args) {
    if (args.length < 1) {
      System.err.println("Usage: [-xml | -csv] "
                         + "<input XML file1> <input XML file2> ...");
      System.err.println("       append filename with ::<element-name> to change flat root element");
      return;
    }

    Properties props = new Properties();
    props.setProperty("system-temp-dir", System.getProperty("java.io.tmpdir"));

    int outType = OUT_TYPE_XML;

    Logger.setLevel(1);
    
    for (int j = 0; j < args.length; j++) {
      final String arg = args[j];
      if (arg.equalsIgnoreCase("-xml")) {
        outType = OUT_TYPE_XML;
        continue;
      } 
      if (arg.equalsIgnoreCase("-csv")) {
        outType = OUT_TYPE_CSV;
        continue;
      }
      
      String flatElement = null;
      String inFileName = args[j];
      
      int querySign = -1;
      // Text after "::" in an argument names the flat root element, and the part before it is the
      // file name.
      if ((querySign = inFileName.indexOf("::")) >= 0) {
        flatElement = inFileName.substring(querySign + "::".length());
        inFileName = inFileName.substring(0, querySign);
      }
      
      String infoName = Utils.getBasename(inFileName, false) + "_info.txt";
      
      String outName = Utils.getBasename(inFileName, false)
                       + ((outType == OUT_TYPE_CSV) ? "_out.csv" : "_out.xml");
      
      String logName = Utils.getBasename(inFileName, false) + ".log";
      
      File inFile = new File(inFileName);
      File outFile = new File(outName);
      File logFile = new File(logName);

      
      DataModel dataModel = null;
      
      FlattenXML docParser = new FlattenXML();
      try {
        /* prepare module call */
        docParser.setConfig(props);
        docParser.setFlatRootElement(flatElement);

        /* set data to flatten */
        docParser.setData(inFile);

        /* set output */
        docParser.setOutput(outFile);
        
        /* set log file */
        docParser.setLogFile(logFile);
        
        /* set output type */
        docParser.setOutputType(outType);
        
        /* process */
        docParser.process();

        /* dump details about data model */
        dataModel = docParser.getDataModel();

        PrintStream ps = new PrintStream(infoName);
        // Debugging messages
        dataModel.printXPath(ps);
        ps.close();
      } catch (Exception exception) {
        Logger.log(docParser, exception);
        Logger.log(
            "DocumentParser: Failed to parse document '" + inFileName + "'.",
            4);
        // The first failing file ends the whole run, so later files are not processed.
        return;
      }
    }
    System.out.println( LimitedCache.getStatistics() );
  }
}
