package oracle.xdo.template;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.util.Properties;

import oracle.xdo.XDOException;
import oracle.xdo.XDOIOException;
import oracle.xdo.common.log.LogOutputStream;
import oracle.xdo.common.log.Logger;
import oracle.xdo.template.eftin.RTF2EFTINParser;
import oracle.xdo.template.eftin.RTF2SchemaParser;
import oracle.xdo.template.rtf.StubFormatException;

/**
 * The processor intended to merge TXT & XSL to output XML file
 *
 */
public final class EFTINProcessor {

    private String             mSessionTimestamp;
    /**
     * Set by the setters when opening a file fails; process() throws it when no data input is
     * set, otherwise a failed setter shows up only as a null stream at process time.
     */
    private XDOException       mPreviousException;
    private Properties         mRuntimeProperties;
    private PropertyManager _propertyManager;
    /**
     * Holds an InputStream for every setData overload; setData(Reader) stores the text it reads
     * as ISO-8859-1 bytes.
     */
    private Object             mTXTInput;
    /**
     * Opened for writing in process() when a template is set, then replaced by a read stream on
     * the same path once the schema has been written.
     */
    private Object             mSchemaInput;
    private Object             mXSLInput;
    /**
     * Starts as the output stream for the intermediate XML and is replaced in process() by a read
     * stream on mIntXMLFile.
     */
    private Object             mIntXMLOutput;
    private Object             mTemplate;

    /**
     * Paths are kept beside the streams because process() reopens each generated file for reading
     * by path.
     */
    private String mSchemaFile;
    private String mXSLFile;
    private String mIntXMLFile;
    private String mTemplateFile;

    private Object             mXMLOutput;

    private RTF2EFTINParser  _parser;
    private RTF2SchemaParser  _generator;
    private static final String      XDO_PREFIX                = "xdo_";
    private static final String      DATA_POSTFIX              = "_eft_data";
    /**
     * Same value as DATA_POSTFIX, so template and data log files with the same timestamp would get
     * the same name.
     */
    private static final String      TEMPLATE_POSTFIX          = "_eft_data";
    private static final String      TEMPLATE_EXT              = ".xsl";


    /**
     * constructor
     */
    public EFTINProcessor() {
        super();
       initParams();
       _propertyManager = new PropertyManager();
       Logger.log( this, "FOProcessor has been initialized without default config.",
       1 );
    }


    /**
     * Resets per-run state; the schema, XSL and intermediate output fields are left as they were.
     */
    private void initParams() {
        Logger.init();
        Logger.log( this, "EFTProcessor constructor is called.", 1 );
        mRuntimeProperties = null;
        mSessionTimestamp = null;
        mTXTInput = null;
        mSchemaInput = null;
        mTemplate = null;
        mIntXMLFile = null;
        mTemplateFile = null;
        mXMLOutput = null;
        mPreviousException = null;
    }





    /** Sets the RTF template file.
     *
     *  @param mFile Path for the template file
     */
    public void setTemplate(String mFile) {
        if (mFile != null) {

            Logger.log( this, "EFTProcessor.setTemplate(String) is called with '" + mFile +
                        "'.", 1 );
            mTemplateFile = mFile;
            try {
                mTemplate = getTemplate(mFile);
            }catch (IOException e) {
                mPreviousException = new XDOIOException(e);
                Logger.log( this,
                "IOException is occurred in EFTProcessor.setTemplate(String) with '" +
                mFile + "'.", 4 );
            } catch (Exception e) {
                mPreviousException = new XDOException(e);
                Logger.log( this,
                "Exception is occurred in EFTProcessor.setTemplate(String) with '" +
                mFile + "'.", 4 );
            }
        } else {
            // A null path clears the template through the stream overload, so process() skips the
            // schema and XSL build.
            setTemplate( (InputStream)null );
        }
    }


    public void setTemplate(InputStream stream) {
        Logger.log( this, "EFTProcessor.setTemplate(InputStream)is called.",
        1 );

        mTemplate = stream;
    }


    public void setTemplate(Reader reader) {
        Logger.log( this, "EFTProcessor.setTemplate(Reader)is called.",
        1 );

        try {
            mTemplate = getXMLInput( reader );
        } catch (IOException e) {
            mPreviousException = new XDOIOException(e);
        }
    }

    /**
     * Only String, InputStream and Reader are accepted; any other type gives null. A String is
     * opened as a file.
     */
    private Object  getTemplate( Object template ) throws IOException
    {
        if( template instanceof String )
        {
          template = getInputStream( (String) template );
        }

        if( template instanceof InputStream )
        {
          return( (InputStream) template );
        }
        else if( template instanceof Reader )
        {
          return( (Reader) template );
        }

        return( null );
    }

    public void setData(String txtFile) {
      Logger.log( this, "EFTProcessor.setData(String) is called with '" + txtFile + "'.",
      1 );
        try {
             // getXMLInput gives an InputStream for every input, so this cast holds.
             mTXTInput = (InputStream)getXMLInput( txtFile );
        } catch (IOException e) {
                mPreviousException = new XDOIOException(e);
                Logger.log( this,
                "IOException is occurred in EFTProcessor.setData(String) with '" +
                        txtFile + "'.", 4 );
        } catch (Exception e) {
                mPreviousException = new XDOException(e);
                Logger.log( this,
                "Exception is occurred in EFTProcessor.setData(String) with '" +
                        txtFile + "'.", 4 );
        }
    }

    public void setData(InputStream stream) {
        Logger.log( this, "EFTProcessor.setData(InputStream) is called.",
        1 );

        try {
            mTXTInput = getXMLInput( stream );
        } catch (IOException e) {
                mPreviousException = new XDOIOException(e);
                Logger.log( this, "IOException is occurred in EFTProcessor.setData(InputStream)",
                4 );
        }
    }



    public void setData(Reader reader) {
        try {
            mTXTInput = getXMLInput( reader );
        } catch (IOException e) {
            mPreviousException = new XDOIOException(e);
            Logger.log( this, "IOException is occurred in EFTProcessor.setData(Reader)",
            4 );
        }

        Logger.log( this, "EFTProcessor.setData(Reader) is called.",
        1 );
    }

    /**
     * Records the schema path; the file is opened for writing in process() only when a template
     * is set.
     */
    public void setSchema(String schemaFile){
        Logger.log( this, "EFTProcessor.setData(String) is called with '" + schemaFile + "'.",
        1 );
        mSchemaFile = schemaFile;

    }

    public void setXSL(String xslFile){
        Logger.log( this, "EFTProcessor.setData(String) is called with '" + xslFile + "'.",
        1 );
        mXSLFile = xslFile;

    }


    public void setIntXML(String xmlFile){
        Logger.log( this, "EFTProcessor.setData(String) is called with '" + xmlFile + "'.",
        1 );
        mIntXMLFile = xmlFile;
        try {
            mIntXMLOutput = getOutputStream(xmlFile);
        } catch (IOException e) {
            mPreviousException = new XDOIOException(e);
            Logger.log( this,
            "IOException is occurred in EFTProcessor.setData(String) with '" +
                          xmlFile + "'.", 4 );
        } catch (Exception e) {
            mPreviousException = new XDOException(e);
            Logger.log( this,
            "Exception is occurred in EFTProcessor.setData(String) with '" +
            xmlFile + "'.", 4 );
        }

    }




  /**
   * Perform the XSL formatting process and writes the result to the output stream mXMLOutput.
   * The stream mXMLOutput must be set using setOutput before calling this method.
   */
  public void process() throws XDOException {
    try {
      Logger.init();
      Logger.getTimeStampStr();
      _parser = new RTF2EFTINParser();
      if (mTXTInput == null && mPreviousException != null) {
        throw mPreviousException;
      }

       // Schema and XSL are built only when a template is set; otherwise the files already at
       // mSchemaFile and mXSLFile are used as they stand.
       if(!(mTemplate==null)){
        mSchemaInput = getOutputStream(mSchemaFile);
        mXSLInput = getOutputStream(mXSLFile);
        byte[] templateBytes = (mTemplateFile == null) ? readAll((InputStream)mTemplate) : null;
        if (templateBytes != null) {
            mTemplate = new ByteArrayInputStream(templateBytes);
        }
        _parser.buildXSDFile((InputStream)mTemplate, (OutputStream)mSchemaInput);
        // The template stream is used up by the schema pass, so it is reopened from mTemplateFile
        // for the XSL pass, or from a buffered copy when the template was set as a stream.
        mTemplate = (templateBytes != null) ? new ByteArrayInputStream(templateBytes) : getInputStream(mTemplateFile);
        _parser.buildXSLFile((InputStream)mTemplate, (OutputStream)mXSLInput);
         try {


            // Closing flushes the buffered writers so the schema and XSL files are complete before
            // they are read back below. Close errors are ignored.
            if (mSchemaInput != null){
                ((OutputStream)mSchemaInput).close();
            }


            if(mTemplate != null) {
                  ((InputStream)mTemplate).close();
            }

            if(mXSLInput != null) {
                  ((OutputStream)mXSLInput).close();
            }


        } catch(Exception e) {
        }

      }

      // reopen the generated schema for reading
      mSchemaInput = getInputStream(mSchemaFile);

      if((!(mTXTInput==null)) && (!(mSchemaInput==null))){
          try{

            // First pass parses the text data against the schema into the intermediate XML.
            _parser.buildInitialXMLInstance((InputStream)mSchemaInput, (InputStream)mTXTInput, (OutputStream)mIntXMLOutput);

            // Must close before reading back, otherwise buffered bytes would be missing from the
            // intermediate file.
            if((!(mIntXMLOutput==null))){
                ((OutputStream)mIntXMLOutput).close();
            }

            mIntXMLOutput = getInputStream(mIntXMLFile);
            mXSLInput = getInputStream(mXSLFile);


            // Second pass applies the XSL to the intermediate XML. mXMLOutput is flushed, not
            // closed, here.
            _parser.buildFinalXMLInstance((InputStream)mIntXMLOutput, (InputStream)mXSLInput, (OutputStream)mXMLOutput);
            if((!(mXMLOutput==null))){
                ((OutputStream)mXMLOutput).flush();
            }


          }catch(IOException ioe){
            throw new XDOException( ioe.getMessage() );
          }
      }


    } catch (StubFormatException e) {
      throw new XDOException(e);
    } catch( XDOException e )
    {
      throw e;
    }
    catch(IOException e) {
      // Only the message is kept; the cause and stack trace are lost.
      throw new XDOException( e.getMessage() );
    }
    finally {
      try {
        // Input streams are closed even on failure, and the fields are cleared in the inner
        // finally so a second process() call needs new setData and setTemplate calls.
        if(mTXTInput != null){
              ((InputStream)mTXTInput).close();
        }

        if(mTemplate != null) {
              ((InputStream)mTemplate).close();
        }

        if(mSchemaInput != null) {
              ((Closeable)mSchemaInput).close();
        }

        if(mXSLInput != null) {
              ((Closeable)mXSLInput).close();
        }

        if(mIntXMLOutput instanceof InputStream) {
              ((InputStream)mIntXMLOutput).close();
        }

        _parser = null;


      } catch(Exception e) {
      } finally {
        mTXTInput = null;
        mTemplate = null;
      }
    }
  }

  private Object getXMLInput(Object xml) throws IOException {
        if( xml instanceof String )
        {
          xml = getInputStream( (String) xml );
        }

        if( xml instanceof InputStream )
        {
          // The data is logged under DATA_POSTFIX with the .xsl extension, for example
          // xdo_<timestamp>_eft_data.xsl. In debug mode logFile reads the stream up, so its
          // result is read instead.
          return logFile( (InputStream) xml, DATA_POSTFIX, TEMPLATE_EXT );
        }
        else if( xml instanceof Reader )
        {
          // The text and RTF parsers take each byte for one char, so the chars are handed on as
          // ISO-8859-1 bytes.
          Reader reader = logFile( (Reader) xml, DATA_POSTFIX, TEMPLATE_EXT );
          StringBuilder text = new StringBuilder();
          for (int c; (c = reader.read()) != -1; ) text.append((char)c);
          ((Reader) xml).close();
          return new ByteArrayInputStream(text.toString().getBytes("ISO-8859-1"));
        }

        return( null );
    }

    /**
     * Sets the output as a file
     * @param path Output file
     * @exception java.io.IOException
     */
    public void setOutput(String path) throws IOException {
        Logger.log( this, "EFTProcessor.setData(String) is called with '" + path + "'.",
        1 );

        try {
            mXMLOutput = getOutputStream(path);
        } catch (IOException e) {
            mPreviousException = new XDOIOException(e);
            Logger.log( this,
            "IOException is occurred in EFTProcessor.setData(String) with '" +
            path + "'.", 4 );
        } catch (Exception e) {
            mPreviousException = new XDOException(e);
            Logger.log( this,
            "Exception is occurred in EFTProcessor.setData(String) with '" +
            path + "'.", 4 );
        }
    }

    /**
     * Sets the output as an outputstream
     * @param os OutputStream
     */
    public void setOutput(OutputStream os)  {
        // Wrapped in a buffer that process() flushes but does not close; the caller must close the
        // passed stream after process().
        mXMLOutput = new BufferedOutputStream(os);
    }

    /**
     * Log a file.
     *
     * @param ins InputStream
     * @param base String
     * @param ext String
     * @return InputStream
     */
    private InputStream logFile(InputStream ins, String base, String ext) {
        // Time stamp for all the log files in this session.
        if (mSessionTimestamp == null) {
            Logger.init();
            mSessionTimestamp = Logger.getTimeStampStr();
        }

        String fname = getLogFileName( mSessionTimestamp, base, ext );

        if (Logger.isDebugMode())
            Logger.log( this, "   Log file '" + fname + "' is created.",
            1 );
        return Logger.logFile(ins, fname);
    }

    private Reader logFile( Reader reader, String base, String ext )
    {
      if( mSessionTimestamp == null )
      {
        Logger.init();
        mSessionTimestamp = Logger.getTimeStampStr();
      }

      String fname = getLogFileName( mSessionTimestamp, base, ext );

      if(Logger.isDebugMode())
        Logger.log( this, "   Log file '" + fname + "' is created.",
        1 );
      return Logger.logFile( reader, getLogFileName( mSessionTimestamp, base, ext) );
    }

    // Opens a buffered stream on the given file.
  private InputStream getInputStream(String filePath) throws IOException
  {
    InputStream ins;

    // A 131000-byte buffer, reused for every file this class reads.
    ins=new BufferedInputStream(new FileInputStream(filePath),131000);

    return(ins);
  }

  private OutputStream getOutputStream(String filePath) throws IOException
  {
    return new BufferedOutputStream(new FileOutputStream(filePath),131000);
  }

  private byte[] readAll(InputStream in) throws IOException
  {
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    byte[] chunk = new byte[8192];
    int n;
    while ((n = in.read(chunk)) != -1) {
      buf.write(chunk, 0, n);
    }
    in.close();
    return buf.toByteArray();
  }


    /**
     * Wraps the stream so written bytes are also logged. If the log file cannot be created, the
     * plain stream is returned and output still goes through.
     */
    private OutputStream logOutputStream(OutputStream out, String base, String ext) {
        OutputStream result;

        // Time stamp for all the log files in this session.
        if (mSessionTimestamp == null) {
            Logger.init();
            mSessionTimestamp = Logger.getTimeStampStr();
        }

        try
        {
          String fname = getLogFileName( mSessionTimestamp, base, ext );

          if (Logger.isDebugMode())
            Logger.log( this, "   Log file '" + fname + "' is created.",
            1 );
          result = new LogOutputStream(out, getLogFileName( mSessionTimestamp, base, ext ));

        }
        catch (IOException e)
        {
          Logger.log(this, e, 4);
          result = out;
        }

        return (result);
    }

  /**
   * Create a log file name from the given string.
   * @param time Time stamp string
   * @param base Base part of the file name
   * @param ext extension part of the file name
   * @return Log file name
   */
  private String getLogFileName(String time, String base, String ext) {
    // Concatenates without separators: "xdo_" + time + "_eft_data" + ".xsl".
    return( XDO_PREFIX + time + base + ext );
  }
  /**
   * Startup program when this class is invoked from command line.
   *
   * @param args String[]
   */
  public static void main(String[] args) {
        EFTINProcessor processor=null;
        Properties prop=new Properties();
        String  txtInput= null;
        String  xslInput=null;
        String  xsdOutput = null;
        String  template=null;
        String locale=null;
        String intXML = null;
        String output=null;

        boolean debug=false;
        long    startTime =0;
        // Each flag reads the next argument with ++i, so a flag given as the last argument throws
        // ArrayIndexOutOfBoundsException.
        for(int i=0;i<args.length;i++) {
            if(args[i].equals("-xml")) {
                output=args[++i];
                    continue;
            }
            if(args[i].equals("-intxml")) {
                intXML=args[++i];
                    continue;
            }
            if(args[i].equals("-rtf")) {
                template=args[++i];
                    continue;
            }
            if(args[i].equals("-xsd")) {
                xsdOutput=args[++i];
                    continue;
            }


            if(args[i].equals("-xsl")) {
                xslInput=args[++i];
                    continue;
            }

             if(args[i].equals("-txt")) {
                txtInput=args[++i];
                    continue;
            }


            if(args[i].equals("-d")) {
                debug=true;
                continue;
            }
            if(args[i].equals("-h")) {
                // -h exits at once without printing usage().
                System.exit(0);
            }
            if(args[i].equals("-property")) {
                // -property takes a key and a value, so i advances by two extra places.
                prop.put(args[i+1], args[i+2]);

                i+=2;
                continue;
            }
            if(args[i].equals("-version")) {
                Logger.log("Oracle BI Publisher 11.1.1.9.0",5);
                System.exit(0);
                continue;
            }
            if(args[i].equals("-shortversion")) {
                Logger.log("11.1.1.9.0",5);
                System.exit(0);
                continue;
            }
        }

        processor=new EFTINProcessor();
        if(debug) {
            startTime = System.currentTimeMillis();
            Logger.setLevel(1);
            Logger.log("Oracle BI Publisher 11.1.1.9.0",2);
        }


        //Run the main method
        if(txtInput!=null){
            processor.setData(txtInput);
            processor.setTemplate(template);
            processor.setSchema(xsdOutput);
            processor.setXSL(xslInput);
            processor.setIntXML(intXML);
        }


            try{
                // Nothing is processed unless -xml is given, and the program then ends without
                // exiting explicitly.
                if(output!=null){
                processor.setOutput(output);


                if(debug){
                    Logger.setLevel(1);
                }
                try{
                        processor.process();
                }catch(Throwable e){
                Logger.log(e);
                }
                if(debug){
                    long end = System.currentTimeMillis();
                    Logger.log((end-startTime)+" msec",1);
                }
                System.exit(0);
            }
            }catch(IOException e){
            }



  }

  /**
   * Names the intermediate XML flag as -xmlInt, but main parses -intxml.
   */
  protected static final void usage(){
        Logger.log("Usage: java oracle.xdo.template.EFTINProcessor "+
        "[-d] "+
        " -txt TXTInput -xsl XSLIntermediate  -xmlInt XMLIntermediate"+
        " -xsd XSDIntermediate -xml xmlOutput -rtf templateFile"
        ,5);
        Logger.log("       -version show XDO version string",5);
        Logger.log("       -shortversion show XDO short version string",5);
        Logger.log("       -d  Debug Output",5);
    }

}
