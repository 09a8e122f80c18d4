package oracle.apps.xdo.template;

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

import oracle.apps.fnd.common.VersionInfo;
import oracle.apps.xdo.XDOException;
import oracle.apps.xdo.XDOIOException;
import oracle.apps.xdo.common.log.LogOutputStream;
import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.template.eftin.RTF2EFTINParser;
import oracle.apps.xdo.template.eftin.RTF2SchemaParser;
import oracle.apps.xdo.template.rtf.StubFormatException;

/**
 * This class reads EDI XML data, RTF Template and returns the XML data.
 *
 * This class reads the RTF Template and convert it to XML Schema, XSL.
 * Then, it reads the raw data stream and create an intermediate XML file.
 * For later XMLP use, it creates the XML data to XSL transformed.
 */
public final class EFTINProcessor {
    /**
     * Registered with VersionInfo at class load through RCS_ID_RECORDED.
     */
    public static final String RCS_ID =
        "$Header$";
    public static final boolean RCS_ID_RECORDED =
        VersionInfo.recordClassVersion(RCS_ID, "oracle.apps.xdo.template");

    private String mSessionTimestamp;
    private XDOException mPreviousException;
    private Properties mRuntimeProperties;
    private PropertyManager _propertyManager;
    /* General Input Objects */
    private Object mTXTInput;
    private Object mSchemaInput;
    private Object mXSLInput;
    private Object mIntXMLOutput;
    private Object mTemplate;

    /* General Output Objects */
    private String mSchemaFile;
    private String mXSLFile;
    private String mIntXMLFile;
    private String mTemplateFile;
    private Object mXMLOutput;

    private RTF2EFTINParser _parser;
    private RTF2SchemaParser _generator;

    /* Constants */
    private static final String XDO_PREFIX = "xdo_";
    private static final String DATA_POSTFIX = "_eft_data";
    private static final String TEMPLATE_POSTFIX = "_eft_data";
    private static final String TEMPLATE_EXT = ".xsl";

    /**
     * Creates an EFTINProcessor object.
     **/
    public EFTINProcessor() {
        // initParams resets the input, template and output fields to null, so every run starts
        // from a fresh instance state.
        initParams();
        _propertyManager = new PropertyManager();
        Logger.log(this, "FOProcessor has been initialized without default config.", 1);
    }

    /**
     * Initializing the variables
     **/
    private void initParams() {
        Logger.init();
        Logger.log(this, "EFTProcessor constructor is called.", 1);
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

    /**
     * RTF Template Setter
     *
     * This function accepts an RTF template file.
     * @param filename file name of the template
     */
    public void setTemplate(String filename) {
        if (filename != null) {
            Logger.log(this, "EFTProcessor.setTemplate(String) is called with '" + filename + "'.", 1);
            mTemplateFile = filename;
            try {
                mTemplate = getTemplate(filename);
            } catch (IOException ioe) {
                // Setters do not throw. A failure is kept in mPreviousException and logged at
                // level 4, and the affected field keeps its previous value.
                mPreviousException = new XDOIOException(ioe);
                Logger.log(this, "IOException is occurred in EFTProcessor.setTemplate(String) with '" + filename + "'.",
                           4);
            } catch (Exception e) {
                mPreviousException = new XDOException(e);
                Logger.log(this, "Exception is occurred in EFTProcessor.setTemplate(String) with '" + filename + "'.", 4);
            }
        } else { // Intentional set null to  clear the template 
            setTemplate((InputStream)null);
        }
    }

    /**
     * Template RTF Setter
     *
     * This function accepts a java.io.InputStream to RTF template data.
     * @param inputStream InputStream for template data
     */
    public void setTemplate(InputStream inputStream) {
        Logger.log(this, "EFTProcessor.setTemplate(InputStream)" + "is called.", 1);
        mTemplate = inputStream;
    }

    /**
     * Template RTF Setter
     *
     * This function accepts a java.io.Reader to RTF template data.
     * @param reader Reader for template data
     */
    public void setTemplate(Reader reader) {
        Logger.log(this, "EFTProcessor.setTemplate(Reader)" + "is called.", 1);
        try {
            mTemplate = getXMLInput(reader);
        } catch (IOException ioe) {
            mPreviousException = new XDOIOException(ioe);
        }
    }

    /**
     * Returns null for any type other than String, InputStream or Reader.
     */
    private Object getTemplate(Object obj) throws IOException {
        if (obj instanceof String) {
            return getInputStream((String)obj);
        } else if (obj instanceof InputStream) {
            return (InputStream)obj;
        } else if (obj instanceof Reader) {
            return (Reader)obj;
        }
        return null;
    }

    /**
     * XML Data Setter
     *
     * This function accepts a TXT file.
     * @param filename file name of the xml data
     */
    public void setData(String filename) {
        Logger.log(this, "EFTProcessor.setData(String) is called with '" + filename + "'.", 1);
        try {
            // A String argument always yields an InputStream from getXMLInput, so this cast holds
            // for file names.
            mTXTInput = (InputStream)getXMLInput(filename);
        } catch (IOException ioe) {
            mPreviousException = new XDOIOException(ioe);
            Logger.log(this, "IOException is occurred in EFTProcessor.setData(String) with '" + filename + "'.", 4);
        } catch (Exception e) {
            mPreviousException = new XDOException(e);
            Logger.log(this, "Exception is occurred in EFTProcessor.setData(String) with '" + filename + "'.", 4);
        }
    }

    /**
     * XML Data Setter
     *
     * This function accepts a java.io.InputStream to XML data.
     * @param inputStream InputStream for XML data
     */
    public void setData(InputStream inputStream) {
        Logger.log(this, "EFTProcessor.setData(InputStream)" + " is called.", 1);
        try {
            mTXTInput = getXMLInput(inputStream);
        } catch (IOException ioe) {
            mPreviousException = new XDOIOException(ioe);
            Logger.log(this, "IOException is occurred in " + "EFTProcessor.setData(InputStream)",
                       4);
        }
    }

    /**
     * XML Data Setter
     *
     * This function accepts a java.io.Reader for XML data.
     * @param reader for XML data
     */
    public void setData(Reader reader) {
        try {
            mTXTInput = getXMLInput(reader);
        } catch (IOException ioe) {
            mPreviousException = new XDOIOException(ioe);
            Logger.log(this, "IOException is occurred in " + "EFTProcessor.setData(Reader)", 4);
        }
        Logger.log(this, "EFTProcessor.setData(Reader)" + " is called.", 1);
    }

    /**
     * XSD Schema Setter
     *
     * This function accepts a XML Schema output file.
     * @param filename the file name to store the generated schema file.
     */
    public void setSchema(String filename) {
        Logger.log(this, "EFTProcessor.setData(String) is called with '" + filename + "'.", 1);
        // Only the path is kept; process() opens it for writing when a template is set.
        mSchemaFile = filename;
    }

    /**
     * XSL Setter
     *
     * This function accepts a XSL output file.
     * @param filename the file name to store the generated XSL
     */
    public void setXSL(String filename) {
        Logger.log(this, "EFTProcessor.setData(String) is called with '" + filename + "'.", 1);
        mXSLFile = filename;
    }

    /**
     * Intermediate XML Setter
     *
     * This function accepts the file name for Intermediate XML file.
     * @param filename the file name to store the generated intermediate XMLfile.
     */
    public void setIntXML(String filename) {
        Logger.log(this, "EFTProcessor.setData(String) is called with '" + filename + "'.", 1);
        mIntXMLFile = filename;
        try {
            mIntXMLOutput = getOutputStream(filename);
        } catch (IOException ioe) {
            mPreviousException = new XDOIOException(ioe);
            Logger.log(this, "IOException is occurred in EFTProcessor.setData(String) with '" + filename + "'.", 4);
        } catch (Exception e) {
            mPreviousException = new XDOException(e);
            Logger.log(this, "Exception is occurred in EFTProcessor.setData(String) with '" + filename + "'.", 4);
        }
    }

    /**
     * Generates the schema and XSL from the template, then converts the
     * data into the intermediate and final XML output.
     */
    public void process() throws XDOException {
        try {
            Logger.init();
            Logger.getTimeStampStr();
            _parser = new RTF2EFTINParser();
            if (mTXTInput == null && mPreviousException != null) {
                throw mPreviousException;
            }
            if(mTemplate != null) {
                // The parser reads the template stream to its end while building the schema, so
                // the template is reopened from mTemplateFile before the XSL pass, or from a
                // buffered copy when the template was given as a stream.
                mSchemaInput = getOutputStream(mSchemaFile);
                mXSLInput = getOutputStream(mXSLFile);
                byte[] templateBytes = (mTemplateFile == null) ? readAll((InputStream)mTemplate) : null;
                if (templateBytes != null) {
                    mTemplate = new ByteArrayInputStream(templateBytes);
                }
                _parser.buildXSDFile((InputStream)mTemplate, (OutputStream)mSchemaInput);
                mTemplate = (templateBytes != null) ? new ByteArrayInputStream(templateBytes) : getInputStream(mTemplateFile);
                _parser.buildXSLFile((InputStream)mTemplate, (OutputStream)mXSLInput);
                // Closing the buffered schema and XSL outputs flushes their 1 MiB buffers to disk.
                // This has to happen before the schema file is read back below, or the reader
                // could see a partly written file.
                try {
                    if( mSchemaInput != null ) {
                        ((OutputStream)mSchemaInput).close();
                    }
                    if( mTemplate != null ) {
                        ((InputStream)mTemplate).close();
                    }
                    if( mXSLInput != null ) { 
                            ((OutputStream)mXSLInput).close();
                    }
                }
                catch (Exception e) {}

            }
            // The schema is read back from the file written above, so mSchemaFile must name a
            // readable file even when no template was set. Otherwise the open throws an
            // IOException, which process() rethrows as an XDOException.
            mSchemaInput = getInputStream(mSchemaFile);
            // Data conversion runs only when both the data and the schema are available; otherwise
            // process() returns without writing any output.
            if ((mTXTInput != null) && (mSchemaInput != null)) {
                try {                 
                    _parser.buildInitialXMLInstance((InputStream)mSchemaInput, (InputStream)mTXTInput, (OutputStream)mIntXMLOutput);
                    // The intermediate XML must be flushed and closed before it is reopened as
                    // input to the final pass.
                    if( mIntXMLOutput != null ) {
                        ((OutputStream)mIntXMLOutput).close();
                    }
                    // These fields switch roles here. The intermediate file and the XSL file,
                    // written earlier in this call, are reopened as inputs for the final
                    // transformation.
                    mIntXMLOutput = getInputStream(mIntXMLFile);
                    mXSLInput = getInputStream(mXSLFile);                
                    _parser.buildFinalXMLInstance((InputStream)mIntXMLOutput, (InputStream)mXSLInput, (OutputStream)mXMLOutput);
                    if( mXMLOutput != null ) {
                        ((OutputStream)mXMLOutput).flush();
                    }
                }
                catch (IOException ioe) {               
                    throw new XDOException(ioe.getMessage());
                }
            }
        } catch (StubFormatException sfe) {
            throw new XDOException(sfe);
        } catch (XDOException fe) {
            throw fe;
        } catch (IOException ioe) {
            throw new XDOException(ioe.getMessage());
        } finally {
            // The data and template streams are closed on every exit path. Errors during closing
            // are ignored so they cannot hide the original exception.
            try {
                if (mTXTInput != null)
                    ((InputStream)mTXTInput).close();
                if (mTemplate != null)
                    ((InputStream)mTemplate).close();
                if (mSchemaInput != null)
                    ((Closeable)mSchemaInput).close();
                if (mXSLInput != null)
                    ((Closeable)mXSLInput).close();
                if (mIntXMLOutput instanceof InputStream)
                    ((InputStream)mIntXMLOutput).close();
                _parser = null;
            } catch (Exception e) {
            }
        }
    }

    private Object getXMLInput(Object obj) throws IOException {
        if (obj instanceof String) {
            obj = getInputStream((String)obj);
        }
        if (obj instanceof InputStream) {
            // The stream given to logFile is returned unchanged; the value logFile returns is not
            // used here.
            logFile((InputStream)obj, DATA_POSTFIX, TEMPLATE_EXT);
            return (InputStream)obj;
        } else if (obj instanceof Reader) {
            logFile((Reader)obj, DATA_POSTFIX, TEMPLATE_EXT);
            // The text and RTF parsers take each byte for one char, so the chars are handed on as
            // ISO-8859-1 bytes.
            StringBuilder text = new StringBuilder();
            for (int c; (c = ((Reader)obj).read()) != -1; ) text.append((char)c);
            ((Reader)obj).close();
            return new ByteArrayInputStream(text.toString().getBytes("ISO-8859-1"));
        }
        return null;
    }

    /**
     * XML Output Setter
     *
     * This function accepts a XML output file.
     * @param outputFile the file name to store the generated XML
     */
    public void setOutput(String outputFile) throws IOException {
        Logger.log(this, "EFTProcessor.setData(String) is called with '" +
                   outputFile + "'.", 1);

        try {
            mXMLOutput = getOutputStream(outputFile);
        } catch (IOException ioe) {
            mPreviousException = new XDOIOException(ioe);
            Logger.log(this, "IOException is occurred in EFTProcessor.setData(String) with '" + outputFile + "'.", 4);
        } catch (Exception e) {
            mPreviousException = new XDOException(e);
            Logger.log(this, "Exception is occurred in EFTProcessor.setData(String) with '" + outputFile + "'.", 4);
        }
    }

    /**
     * XML Output Setter
     *
     * This function accepts a java.io.OutputStream for XML output.
     * @param outputStream for XML output
     */
    public void setOutput( OutputStream outputStream ) {
        // A caller-supplied stream is wrapped with a 4 KiB buffer. It is never closed in
        // process(), so the caller must flush or close it to get all the output.
        mXMLOutput = new BufferedOutputStream( outputStream, 4096 ); 
    }
    
    private InputStream logFile(InputStream in, String infix, String postfix) {
        // The timestamp is fixed on first use, so every log file from this instance shares one
        // session prefix.
        if (mSessionTimestamp == null) {
            Logger.init();
            mSessionTimestamp = Logger.getTimeStampStr();
        }
        // The name is built as "xdo_" + timestamp + infix + postfix. For example, timestamp T with
        // "_eft_data" and ".xsl" gives "xdo_T_eft_data.xsl".
        String filename = getLogFileName(mSessionTimestamp, infix, postfix);
        // The log message is written only in debug mode; the log file name is computed either way.
        if (Logger.isDebugMode()) {
            Logger.log(this, "   Log file '" + filename + "' is created.", 1);
        }
        return Logger.logFile(in, filename);
    }

    private Reader logFile(Reader in, String infix, String postfix) {
        if (mSessionTimestamp == null) {
            Logger.init();
            mSessionTimestamp = Logger.getTimeStampStr();
        }
        String filename = getLogFileName(mSessionTimestamp, infix, postfix);
        if (Logger.isDebugMode()) {
            Logger.log(this, "   Log file '" + filename + "' is created.", 1);
        }
        // The file name is recomputed from the same timestamp, so it matches the name already
        // logged.
        return Logger.logFile(in,
                              getLogFileName(mSessionTimestamp, infix, postfix));
    }

    private InputStream getInputStream(String filename) throws IOException {
        // All file streams use a 1 MiB (1048576-byte) buffer, so output becomes visible on disk
        // only after a flush or close.
        return new BufferedInputStream(new FileInputStream(filename), 1048576);
    }
    
    private OutputStream getOutputStream(String filename) throws IOException {
        return new BufferedOutputStream(new FileOutputStream(filename), 1048576);
    }    

    private byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buf.write(chunk, 0, n);
        }
        in.close();
        return buf.toByteArray();
    }

    private OutputStream logOutputStream( OutputStream out, String infix, String postfix ) {
        if ( mSessionTimestamp == null ) {
            Logger.init();
            mSessionTimestamp = Logger.getTimeStampStr();
        }
        try {
            String filename = getLogFileName(mSessionTimestamp, infix, postfix );
            if ( Logger.isDebugMode() ) {
                Logger.log(this, "   Log file '" +
                    filename + "' is created.", 1);
            }
            // Writes pass through to out and are also copied to the log file.
            return new LogOutputStream(out, getLogFileName(mSessionTimestamp, infix, postfix));
        } catch ( IOException ioe ) {
            Logger.log(this, ioe, 4);
            return out;
        }
    }

    /**
     * The prefix argument holds the session timestamp; the "xdo_" constant is placed before it.
     */
    private String getLogFileName(String prefix, String infix, String postfix) {
        return XDO_PREFIX + prefix + infix + postfix;
    }

    /**
     * Main function to use XML data processor
     * @param args contains arguments
     */
    public static void main(String[] args) {
        OutputStream out = null;
        Properties config = new Properties();

        String txtFile = null;
        String xslFile = null;
        String xsdFile = null;
        String rtfFile = null;
        String intXMLFile = null;
        String xmlBIPFile = null;
        EFTINProcessor processor = null;
        boolean dbg = false;

        long time = 0;

        // Simple command line parser.
        for (int idx = 0; idx < args.length; idx++) {
            if (args[idx].equals("-xml")) {
                xmlBIPFile = args[++idx];
            } else if (args[idx].equals("-intxml")) {
                intXMLFile = args[++idx];
            } else if (args[idx].equals("-rtf")) {
                rtfFile = args[++idx];
            } else if (args[idx].equals("-xsd")) {
                xsdFile = args[++idx];
            } else if (args[idx].equals("-xsl")) {
                xslFile = args[++idx];                
            } else if (args[idx].equals("-txt")) {
                txtFile = args[++idx];            
            } else if (args[idx].equals("-d")) {
                dbg = true;
            } else if (args[idx].equals("-h")) {
                System.exit( 0 );
            } else if (args[idx].equals("-property")) {
                // -property takes a key and a value, so two extra arguments are consumed.
                config.put(args[idx + 1], args[idx + 2]);                
                idx += 2;
            } else if (args[idx].equals("-version")) {
                Logger.log( "Oracle BI Publisher 10.1.3.4.2", 5 );
                System.exit( 0 );
            } else if (args[idx].equals("-shortversion")) {
                Logger.log( "10.1.3.4.2", 5 );
                System.exit( 0 );
            }
        }

        processor = new EFTINProcessor();        

        long stime = 0;
        
        // Debug mode lowers the log level to 1 and starts the timer used for the elapsed time
        // printed after processing.
        if (dbg) {
            stime = System.currentTimeMillis();
            Logger.setLevel(1);
            Logger.log( "Oracle BI Publisher 10.1.3.4.2", 2 );
        }
        // Inputs are configured only when -txt is given. Without it, process() still runs if -xml
        // is set, but it has no data to convert.
        if (txtFile != null) {
            processor.setData(txtFile);
            processor.setTemplate(rtfFile);
            processor.setSchema(xsdFile);
            processor.setXSL(xslFile);
            processor.setIntXML(intXMLFile);
            
        }

        try {
            // Nothing is processed unless -xml names an output file.
            if (xmlBIPFile != null) {
                processor.setOutput(xmlBIPFile);

                // Enabling the debug mode
                if (dbg) {
                    Logger.setLevel(1);
                }

                try {
                    processor.process();
                }
                catch ( Throwable e ) {
                    Logger.log( e );
                }

                // Show the execution time
                if (dbg) {
                    // Elapsed time covers all configuration and processing done after the debug
                    // flag was read.
                    long etime = System.currentTimeMillis();
                    Logger.log((etime - stime) + " msec", 1);
                }

                System.exit( 0 );
            }
        } catch (IOException ioe) {
        }
    }

    /**
     * Prints the Main function usage
     */
    protected static final void usage() {
        Logger.log( "Usage: java oracle.apps.xdo.template." +
                                 "EFTINProcessor [-d]  -txt TXTInput -xsl XSLIntermediate  -xmlInt XMLIntermediate -xsd XSDIntermediate -xml xmlOutput -rtf templateFile", 5 );
        Logger.log( "       -version show XDO version string", 5 );
        Logger.log( "       -shortversion show XDO short version string", 5 );
        Logger.log( "       -d  Debug Output", 5 );
        
    }
}
