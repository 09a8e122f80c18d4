package oracle.xdo.template;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import oracle.apps.fnd.common.VersionInfo;
import oracle.xdo.XDOException;
import oracle.xdo.XDOIOException;
import oracle.xdo.common.log.LogOutputStream;
import oracle.xdo.common.log.Logger;
import oracle.xdo.template.eft.EFTGenerator;
import oracle.xdo.template.eft.RTF2EFTParser;
import oracle.xdo.template.rtf.StubFormatException;
import oracle.xml.parser.v2.XMLDocument;

/**
 * The main class of XDO EFT processor.
 *
 * This class structure suits for the following 3 APIs.
 * 
 *   1. RTF Template to XSL transformation
 *   2. XML Data to XPath evaluation in XSL file
 *   3. XSL formatted XML to EFT format conversion
 *
 * How to use:
 *
 *  ByteArrayInputStream templateStream  = new ByteArrayInputStream()
 *  EFTProcessor proc = new EFTProcessor(templateStream)
 *  ByteArrayInputStream dataXML = new ByteArrayInputStream(data)
 *  proc.setData(dataXML);
 *  proc.setOutput(out);
 *  proc.process();
 * 
 */
public final class EFTProcessor
{
  public final static String RCS_ID = "$Header$";
  public final static boolean RCS_ID_RECORDED =
          VersionInfo.recordClassVersion(RCS_ID, "oracle.apps.xdo.template");

  private Object        mXmlInput  = null;
  private Object        mXslInput  = null;
  private Object        mTemplate  = null;
  private String        mXSLFile   = null;                     // filename of XSL Intermediate element
  

  private String        mSeqName   = null;                     // sequence number name to be set
  private int           mSeqValue;                             // set value for this sequence number
  private OutputStream  _OutStream = null;
  private OutputStream  mOutStream = null;
  private boolean       mDebugMode = false;
  private boolean       mIsXslFileGenerated = false;           // True: XSL is given directly,
                                                               // False (Default): XSL is parsed from RTF template
  private InputStream   mXslInputStream      = null;

  private XMLDocument   mXSLDocument  = null;  //response to getXSL(only for template processing)

  private String        mSessionTimestamp = null;
  private XDOException  mPreviousException = null;
  private Vector        mPeriodicSequenceNames = null;

  private RTF2EFTParser     _parser       = null;
  private EFTGenerator      _generator    = null;
  private PropertyManager   _propertyManager = null;
  private Properties        mRuntimeProperties;

  private static final String XDO_PREFIX     = "xdo_";          // Prefix string of XDO temporary files
  private static final String DATA_POSTFIX   = "_eft_data";     // Postfix string of XML data temporary files
  private static final String TEMPLATE_POSTFIX= "_eft_template";// Postfix string of RTF template temporary files
  private static final String XSL_POSTFIX    = "_eft_xsl";      // Postfix string of XSL Intermediate temporary
                                                                // files
  private static final String ETEXT_POSTFIX   = "_eft_out";     // Postfix string of EFT Text temporary files
  private static final String TEMPLATE_EXT   = ".rtf";          // Extension of RTF template temporary files
  private static final String DATA_EXT       = ".xml";          // Extension of XML data temporary files
  private static final String XSL_EXT        = ".xsl";          // Extension of XSL Intermediate temporary files
  private static final String ETEXT_EXT       = ".txt";          // Extension of EFT Text temporary files

  /**
   * Default constructor
   */
  public EFTProcessor()
  {
    this((InputStream) null);
  }

  /**
   * Constructor of EFTProcessor
   *
   * @param  template    filename of the RTF template
   */
  public EFTProcessor(String template) throws IOException
  {
    // The file is opened before delegating, so a missing or unreadable template throws IOException
    // from this constructor.
    this((template!= null?new FileInputStream(template):(InputStream) null));
  }

  /**
   * Constructor of EFTProcessor
   *
   * @param  template    RTF template file
   */
  public EFTProcessor(InputStream template) 
  {
    // Initialize the instance parameters
    initParams();

    _propertyManager = new PropertyManager(); // Create the PropertyManager

    if(template != null)
    {
      // The template is wrapped in a 4 KB buffer; a null template leaves mTemplate null, and
      // process then takes the XSL from setXSL.
      mTemplate = new BufferedInputStream(template, 1024*4);
    } else {
      Logger.log(this,"FOProcessor has been initialized without default config.", 1);
    }
  }

  /**
   * initialize parameters of this oracle.apps.xdo.template.EFTProcessor
   */
  private void initParams()
  {
    // The reset gives each new instance the same empty state, whichever constructor was used.
    Logger.init();
    Logger.log( this, "EFTProcessor constructor is called.", 1);

    mRuntimeProperties = null;
    mSessionTimestamp = null;
    mXmlInput = null;
    mXslInput = null;
    mTemplate = null;
    mOutStream = null;
    _OutStream = null;
    mPreviousException = null;
    mDebugMode = false;
  }

  /**
   * Sets RTF template
   *
   * @param  filename  the filename of RTF template
   */
  public void setTemplate(String filename)
  {
		// Errors are not thrown here. They are recorded in mPreviousException and logged, and the
		// previous template stays set.
		if (filename != null)
    {
      Logger.log(this, "EFTProcessor.setTemplate(String) is called with '"+filename+"'.", 1);
		  try
      {
        InputStream istream = getInputStream(filename);
        if (istream != null)
        {
          setTemplate(istream);
        }
		  }
      catch(IOException ioe)
      {
        mPreviousException = new XDOIOException(ioe);
        Logger.log(this, "IOException is occurred in EFTProcessor.setTemplate(String) with '"+filename+"'.",
                   4);
		  }
      catch(Exception e)
      {
        mPreviousException = new XDOException(e);
        Logger.log(this, "Exception is occurred in EFTProcessor.setTemplate(String) with '"+filename+"'.",
                   4);
      }
		}
    else
    {
			// A null filename clears the template, so process will not parse an RTF.
			setTemplate((InputStream) null);
		}
	}

  /**
   * Set RTF template file
   *
   * @param  istream    The inputstream of RTF template file
   */
  public void setTemplate(InputStream istream)
  {
    Logger.log(this, "EFTProcessor.setTemplate(InputStream)is called.", 1);
    // process casts this field to InputStream.
    this.mTemplate = istream;
  }

  /**
   * Set RTF template file
   *
   * @param  reader    The reader of RTF template file
   */
  public void setTemplate(Reader reader)
  {
    Logger.log(this, "EFTProcessor.setTemplate(Reader)is called.", 1);
    this.mTemplate = reader;
  }

  /**
   * Set XML data
   *
   * @param  filename    The filename of XML data
   */
  public void setData(String filename)
  {
    Logger.log(this, "EFTProcessor.setData(String) is called with '"+filename+"'.", 1);

    try
    {
      // A String argument always goes down the InputStream branch of getXMLInput, so this cast
      // holds.
      mXmlInput = (InputStream) getXMLInput(filename);
    }
    catch(IOException ioe)
    {
      mPreviousException = new XDOIOException(ioe);
      Logger.log(this, "IOException is occurred in EFTProcessor.setData(String) with '"+filename+"'.",
                 4);
    }
    catch(Exception e)
    {
      mPreviousException = new XDOException(e);
      Logger.log(this, "Exception is occurred in EFTProcessor.setData(String) with '"+filename+"'.",
					       4);
    }
  }

  /**
   * Set XML data
   *
   * @param  istream    The inputstream of XML data
   */
  public void setData(InputStream istream)
  {
    Logger.log(this, "EFTProcessor.setData(InputStream) is called.", 1);

    // Failures are recorded in mPreviousException rather than thrown.
    try
    {
      mXmlInput = getXMLInput(istream);
    }
    catch(IOException ioe)
    {
      mPreviousException = new XDOIOException(ioe);
      Logger.log(this, "IOException is occurred in EFTProcessor.setData(InputStream)",
                 4);
    }
  }

  /**
   * Set XML data
   *
   * @param  reader    The reader of XML data
   */
  public void setData(Reader reader)
  {
    try
    {
      mXmlInput = getXMLInput(reader);
    }
    catch(IOException ioe)
    {
      mPreviousException = new XDOIOException(ioe);
      Logger.log(this, "IOException is occurred in EFTProcessor.setData(Reader)",
                 4);
    }

    Logger.log(this, "EFTProcessor.setData(Reader) is called.", 1);
  }

  /**
   * Set XSL data
   *
   * @param  filename    The filename of XSL data
   */
  public void setXSL(String filename)
  {
    Logger.log(this, "EFTProcessor.setXSL(String) is called with '"+filename+"'.", 1);
		// Only the name is stored here; it is opened or written during process.
		mXSLFile = filename;
  }

  /**
   * Set XSL data
   *
   * @param  istream    The inputstream of XSL data
   */
  public void setXSL(InputStream istream) throws Exception
  {
    Logger.log(this, "EFTProcessor.setXSL(InputStream) is called.", 1);
    try
    {
      if(istream != null)                                        // Template is XSL file
      {
        // The stream is passed through the log wrapper now. The flag is recomputed in process from
        // whether a template is set.
        mIsXslFileGenerated = true;
        mXslInputStream = getXSLInput(istream);
      }
      else
      {
        mIsXslFileGenerated = false;
      }
    }
    catch(Exception e)
    {
      Logger.log(this, "EFTProcessor.setXSL(InputStream) is called.", 5);
    }
  }

  /**
   * Validate and set the sequence number
   *
   * @param  sequenceNumName    Name of Sequence number
   * @param  sequenceNumValue   Set value for this sequence number
   * @exception  NumberFormatException
   */
  private void setSequence(String sequenceNumName, String sequenceNumValue)
    throws NumberFormatException
  {
    try
    {
      mSeqName = sequenceNumName;
      // A value that is not a decimal int throws NumberFormatException. mSeqName has already been
      // set by then.
      mSeqValue = Integer.parseInt(sequenceNumValue);
    }
    catch(NumberFormatException nfe)
    {
      throw nfe;
    }
  }

  /**
   * Return InputStream or Reader of the XML input.
   *
   * @param  xmlInput   InputStream, Reader, or filename of XML file
   * @return InputStream(or Reader) of the XML file
   * @exception IOException
   */
  private Object getXMLInput(Object xmlInput) throws IOException
  {
    // A String is taken as a filename and opened, so a missing file throws IOException.
    if( xmlInput instanceof String )  // xmlInput is a filename
    {
      xmlInput = getInputStream((String) xmlInput);
    }

    if( xmlInput instanceof InputStream )
    {
      return logFile((InputStream) xmlInput, DATA_POSTFIX,
					     DATA_EXT);
    }
    else if( xmlInput instanceof Reader )
    {
      return logFile((Reader) xmlInput, DATA_POSTFIX,
				    DATA_EXT);
    }
    else {
      // Any other type, including null, gives null, and process then skips generation.
      return null;
    }
  }

  /**
   * Return InputStream of the XSL input.
   *
   * @param  xslInput   InputStream or filename of XSL file
   * @return InputStream of the XSL file
   * @exception IOException
   */
  private InputStream getXSLInput(Object xslInput) throws IOException
  {
    Logger.log(this, "getXSLInput is called", 1);
    InputStream inputStream = null;
    if( xslInput instanceof String )  // xslInput is a filename
    {
      xslInput = getInputStream((String) xslInput);
    }

    if( xslInput instanceof InputStream )
    {
      inputStream = logFile((InputStream) xslInput, XSL_POSTFIX,
			     XSL_EXT);
    }

    return inputStream;
  }

  /**
   * Return XSL
   *
   * @return Return XSL
   * @exception Exception
   */
  public XMLDocument getXSL() throws Exception
  {
    Logger.log(this, "getXSL is called ", 1);

		return mXSLDocument;

  }

  /**
   * Get the inputStream of the file, which has received filename.
   *
   * @param  filename  get the stream of this file
   * @return the inputStream of this file
   * @exception IOException
   */
  private static final InputStream getInputStream(String filename)
   throws IOException
  {
	    // Files are read through a 1 MB buffer.
	    InputStream is =  new BufferedInputStream(new 
        FileInputStream(filename), 1048576);
      return is;
  }

  /**
   * Get the OutputStream of the file, which has received filename.
   *
   * @param   filename  get the stream of this file
   * @return  the outputStream of this file
   * @throws  IOException    Problem to open the file
   */
  private static final OutputStream getOutputStream(String filename)
   throws IOException {
      // Files are written through a 1 MB buffer.
      OutputStream os = new BufferedOutputStream(new
	FileOutputStream(filename), 1048576);
      return os;
  }

  /**
   * Sets the output file of the result from the filter.
   *
   * @param  filename  This file is used as the output.
   * @exception IOException File is not available, or file could not be created.
   */
  public void setOutput(String filename) throws IOException
  {
    // The file stream is unbuffered. process closes it.
    this.mOutStream = new FileOutputStream(filename);
  }

  /**
   * Sets the outputs stream of the result from the filter.
   *
   * @param  os  Stream is used as the output.
   */
  public void setOutput(OutputStream os)
  {
    // The caller's stream is wrapped in a 4 KB buffer, and process closes it, which closes the
    // caller's stream too.
    this.mOutStream = new BufferedOutputStream(os, 1024*4);
  }

  /**
   * Executes the filter, based on previously set parameters.
   * After executing Process(), mOutStream is closed.
   *
   * @exception XDOException
   */
  public void process() throws XDOException
  {
   try
   {
     Logger.init();
     Logger.getTimeStampStr();
     if(mPreviousException != null)
     {
       XDOException pe = mPreviousException;
       mPreviousException = null;
       throw pe;
     }
     if(mDebugMode)                    // ToLogger: Debug mode of XSL, FO and XML parser
     {
        _parser = new RTF2EFTParser(mDebugMode);
     }
     else
     {
        _parser = new RTF2EFTParser();
     }


      mRuntimeProperties = this._propertyManager.getRuntimeProperties();
      _parser.setProperties(mRuntimeProperties);

      // The presence of a template alone decides where the XSL comes from. This overrides any
      // mIsXslFileGenerated value set earlier by setXSL(InputStream).
      if(mTemplate!=null)
      {
        if(mTemplate instanceof Reader)
        {
          // The RTF parser takes each byte for one char, so the chars are handed on as ISO-8859-1 bytes.
          StringBuilder rtf = new StringBuilder();
          for (int c; (c = ((Reader) mTemplate).read()) != -1; ) rtf.append((char) c);
          ((Reader) mTemplate).close();
          mTemplate = new ByteArrayInputStream(rtf.toString().getBytes("ISO-8859-1"));
        }
        _parser.generateXSL((InputStream)mTemplate);
        mIsXslFileGenerated = false;
      }
      else
      {
        mIsXslFileGenerated = true;
      }

      // Without XML data only the template is parsed, and the XSL it produces is written to the
      // output stream instead of EFT text.
      if(mXmlInput != null)
      {
        // Configure and load XSL and XML data for generator
        _generator = new EFTGenerator();
        if(mSeqName != null)
        {
          _generator.setSequenceNumber(mSeqName, String.valueOf(mSeqValue));
        }

        // Set XSL
        // This XSL has 2 sources.
        //   1. parsed from RTF template, if mIsXslFileGenerated == false
        //   2. XSL file directly, if mIsXslFileGenerated == true
        // This source should be set in mXslInputStream

        if(!mIsXslFileGenerated)                                 // XSL file should be parsed from RTF template
        {
          // Generate XSL file from parsed RTF template (temporary file)
          // If mXSLFile value is null, set default filename using session timestamp value
          if(mXSLFile!=null)
          {
            // A name given through setXSL(String) is used here as the target file for the
            // generated XSL, not as an input.
            mXslInput = getOutputStream(mXSLFile);
          }
          else
          {
					  // Obtain the Timestamp of this session
					  if(mSessionTimestamp == null)
            {
					    Logger.init();
					    mSessionTimestamp = Logger.getTimeStampStr();
					  }

            // Set temporary XSL file to mXslInputStream
            mXSLFile = getLogFileName(mSessionTimestamp, XSL_POSTFIX, XSL_EXT);
            // No name was given, so the XSL goes to a session-named file in the working directory.
            // mXSLFile keeps that name afterwards.
            mXslInput = new FileOutputStream(mXSLFile);
          }
          // Generate XSL file
          _parser.writeFO((OutputStream)mXslInput);
          ((OutputStream)mXslInput).flush();
          ((OutputStream)mXslInput).close();
          // The stream is already closed, so it is cleared here to stop the finally block from
          // closing it a second time.
          mXslInput = null;

          // The file just written is reopened and becomes the generator's XSL input.
          mXslInputStream = getInputStream(mXSLFile);
        }
        else
        {
          // With no template, the XSL comes from the named file if one is set. Otherwise any
          // stream given to setXSL(InputStream) is used as it stands.
          if(mXSLFile != null)
          {
            // XSL file exists
            mXslInputStream = getInputStream(mXSLFile);
          }
        }

        //load XSL and XML for generator
        _generator.loadXSL(mXslInputStream);
        if(mXmlInput instanceof Reader)
        {
          _generator.loadXML((Reader)mXmlInput);
        }
        else
        {
          _generator.loadXML((InputStream)mXmlInput);
        }

        // Every runtime property is passed to the generator as a context parameter, in the
        // Properties enumeration order.
        Enumeration keys =  mRuntimeProperties.keys();

        while (keys.hasMoreElements()){

          String key = keys.nextElement().toString();
          Logger.log(this, "call EFTGenerator.setContextParam, key="+key+" value="+mRuntimeProperties.get(key).toString(), 1);
          _generator.setContextParam(key, mRuntimeProperties.get(key).toString());
        }

        // Generate EFT Text file
        _OutStream = logOutputStream(mOutStream, ETEXT_POSTFIX,
					   ETEXT_EXT);
	_generator.generate(_OutStream);

        // Streams closed here are cleared so that the finally block skips them.
        if(mXmlInput != null)
        {
        	((Closeable) mXmlInput).close();
        	mXmlInput = null;
        }
        if(this.mOutStream != null)
        {
          mOutStream.close();
          this.mOutStream = null;
        }
      }
        else                                                         // only template parsing process
        {
          _OutStream = logOutputStream(mOutStream, XSL_POSTFIX,
                                   XSL_EXT);
          _parser.writeFO(_OutStream);
        }

        // This is reached only when processing ends without an exception. Until then
        // getPeriodicSequenceNames returns null or the previous run's value.
        mPeriodicSequenceNames = _parser.getPeriodicSequenceNames();

    } catch (StubFormatException e){
      // ignored; only the resources are released below

    } catch (XDOException e) {
            throw e;

        } catch (IOException ioe) {
          throw new XDOException(ioe);

        } catch (Exception e) {
          throw new XDOException(e);

        } finally
        {

          // Each stream is closed on its own and any failure is swallowed, so one bad close never
          // stops the others. The fields are then cleared so the instance holds no open streams;
          // mTemplate is closed but keeps its reference.
          try
          {
             if(mXslInput != null)
             {
               try
               {
                 ((OutputStream) mXslInput).close();
               } catch (Exception e){}
             }
             if(mXmlInput != null)
             {
               try
               {
                 ((Closeable) mXmlInput).close();
               } catch (Exception e){}
             }
             if(mOutStream != null)
             {
               try
               {
                 this.mOutStream.close();
               } catch (Exception e){}
             }
             if(_OutStream != null)
             {
               try
               {
                 (_OutStream).close();
               } catch (Exception e){}
             }
             if(mTemplate != null)
             {
               try
               {
                 ((InputStream) mTemplate).close();
               } catch (Exception e){}
             }
             if(mXslInputStream != null)
             {
               try
               {
                 mXslInputStream.close();
               } catch (Exception e){}
             }

             mXslInput = null;
             mXmlInput = null;
             this.mOutStream = null;
             this.mXslInputStream = null;
             this._OutStream = null;
             this._parser = null;
             this._generator = null;

           }catch (Exception e)
           {
           }
        }
  }

  /**
   * Sets the property object of the request.<br>
   * If several properties are given and they have the same key, only one is set.
   * @param  properties  Contains the property object of the request.
   */
  public void setConfig(Properties properties)
  {
    _propertyManager.setConfig(properties);
  }

  /**
   * Creates an property object of the request from the input stream.<br>
   * If several properties are given and they have the same key, only one is
   * set.
   * @param  istream  Input stream for creating property object
   */
  public void setConfig(InputStream istream)
  {
    _propertyManager.setConfig(istream);
  }

  /**
   * Sets the property object of the request from the file.<br>
   * If several properties are given and they have the same key, only one is
   * set.
   * @param  configFile  This file must be in Java properties file format.
   */
  public void setConfig(String configFile)
  {
    _propertyManager.setConfig(configFile);
  }

  public Vector getPeriodicSequenceNames()
  {
    return mPeriodicSequenceNames;
  }

  //
  // Following methods export Intermediate files
  //

  /**
   * Returns InputStream of a generated log file
   *
   * @param   is   The InputStream of log file
   * @param   kind The kind of temporary file (postfix of generated Log file name)
   * @param   ext  The extension of generated Log file
   * @return  the generated log file
   */
  private InputStream logFile(InputStream is, String kind, String ext)
  {
    // The timestamp is created once and then reused, so all log files of one session share it.
    if(mSessionTimestamp == null)
    {
      Logger.init();
      mSessionTimestamp = Logger.getTimeStampStr();
    }
    String filename = getLogFileName(mSessionTimestamp, kind, ext);
    if(Logger.isDebugMode())
    {
      Logger.log ( this, "   Log file (InputStream) '"
                   + filename + "' is created.", 1);
    }
    // The returned stream replaces the caller's stream, so reads must go through it for the copy
    // to be written.
    return Logger.logFile(is, filename);
  }

  /**
   * Returns Reader of a generated log file
   *
   * @param   reader   The Reader of log file
   * @param   kind The kind of temporary file (postfix of generated Log file name)
   * @param   ext  The extension of generated Log file
   * @return  the generated log file
   */
  private Reader logFile(Reader reader, String kind, String ext)
  {
    if(mSessionTimestamp == null)
    {
      Logger.init();
      mSessionTimestamp = Logger.getTimeStampStr();
    }
    String filename = getLogFileName(mSessionTimestamp, kind, ext);
    if(Logger.isDebugMode())
    {
      Logger.log ( this, "   Log file (Reader) '"
                   + filename + "' is created.", 1);
    }
    return Logger.logFile(reader, filename);
  }

  /**
   * Returns OutputStream of a generated log file
   *
   * @param   os   The OutputStream of log file
   * @param   kind The kind of temporary file (postfix of generated Log file name)
   * @param   ext  The extension of generated Log file
   * @return  OutputStream of the generated log file
   */
  private OutputStream logOutputStream(OutputStream os, String kind, String ext)
  {
    if(mSessionTimestamp == null)
    {
      Logger.init();
      mSessionTimestamp = Logger.getTimeStampStr();
    }

    OutputStream los;

    try {
      String filename = getLogFileName(mSessionTimestamp, kind, ext);
      if(Logger.isDebugMode())
      {
        Logger.log( this, "   Log file '" + filename +
                   "' is created.", 1);
      }
      los = new LogOutputStream(os, filename);
    } catch (IOException ioe) {
      Logger.log(this, ioe, 4);
      // If the log stream cannot be created, output still goes to the original stream.
      los = os;
    }
    return los;
  }

  private static int sLogFileNameIndexNum = 0;
  /**
   * Returns a log file name from timestamp, middlename, and extension
   *
   * @param timestamp  The string of timestamp
   * @param kind The kind of temporary file
   * @param ext  The extension of generated Log file
   */
  private static final synchronized String getLogFileName(String timestamp, String kind, String ext)
  {
    // The counter is static and the method is synchronized, so every instance shares one sequence.
    // It wraps to 1 before reaching Integer.MAX_VALUE, so the increment never overflows.
    sLogFileNameIndexNum++;
    if(sLogFileNameIndexNum >= Integer.MAX_VALUE)
    {
      sLogFileNameIndexNum = 1;
    }
    // The double sum is cast to int, then reduced modulo Integer.MAX_VALUE, so the suffix always
    // stays in 0..MAX_VALUE-1. For example, a random part of 100 plus an index of 5 gives 105,
    // written as "69".
    int uniqueInt = (int)(Math.random()*Integer.MAX_VALUE
                                 + sLogFileNameIndexNum)%Integer.MAX_VALUE;
    String uniqueIntString = Integer.toHexString(uniqueInt);
    // Names have the shape "xdo_" + timestamp + kind + "_" + hex + ext, for example
    // xdo_<ts>_eft_xsl_69.xsl. The random part keeps names from two calls in the same session
    // apart.
    return XDO_PREFIX + timestamp + kind + "_" + uniqueIntString + ext;
  }

  //
  // Following methods are for the parameters setting
  //

  /**
   * Sets the debug mode.
   *
   * @param  debugmode  True: debug mode of the RTF parser is on
   *                    False(Default): debug mode is off
   */
  private void setDebugMode(boolean debugmode)
  {
    this.mDebugMode = debugmode;
  }

  /**
   * Main method for standalone version
   *
   * @param    args  command line arguments
   */
  public static void main(String[] args)
  {

      InputStream xmlInput = null;
      Properties properties = new java.util.Properties();
      String xmlFilename = null;
      String xslFilename = null;
      String rtfFilename = null;
      InputStream xslInput = null;
      String sequenceNumName = null;
      String sequenceNumValue = null;
      String textFilename = null;
      boolean debog = false;
      long startTime = 0;

      for (int i =0; i < args.length; ++i)
      {
          if (args[i].equals("-seq"))
          {
              ++i;
              // The argument after -seq is split at the first '='. An argument with no '=' makes
              // substring throw, because indexOf returns -1.
              sequenceNumName = args[i].substring(0, args[i].indexOf("="));
              sequenceNumValue = args[i].substring
                  (args[i].indexOf("=")+1, args[i].length());

          }
          else if (args[i].equals("-xml"))
          {

              xmlFilename = args[++i];
          }
          else if (args[i].equals("-rtf"))
          {
              rtfFilename = args[++i];
          }
          else if (args[i].equals("-xsl"))
          {
              xslFilename = args[++i];
          }
          else if (args[i].equals("-txt"))
          {
              textFilename = args[++i];
          }
          else if (args[i].equals("-d"))
          {
              debog = true;
          }
          else if (args[i].equals("-h"))
          {
              usage();
              System.exit(0);
          }
          else if (args[i].equals("-property"))
          {
              // -property consumes the next two arguments as key and value.
              properties.put(args[i+1], args[i+2]);
              ++i; ++i;
          }
          else if (args[i].equals("-version"))
          {
              Logger.log("Oracle BI Publisher 10.1.3.4.2", 5);
              System.exit(0);
          }
          else if (args[i].equals("-shortversion"))
          {
              Logger.log("10.1.3.4.2", 5);
              System.exit(0);
          }

      }

      EFTProcessor myEFTProcessor = new EFTProcessor();
      if (debog)
      {
        startTime = System.currentTimeMillis();

        // set the debug mode for logging
        Logger.setLevel(1);
        Logger.log("Oracle BI Publisher 10.1.3.4.2", 2);
        myEFTProcessor.setDebugMode(debog);
      }

      // Template, XSL and data are applied only when -xml is given.
      if (xmlFilename != null)
      {
          myEFTProcessor.setData(xmlFilename);
          myEFTProcessor.setTemplate(rtfFilename);
          // A missing -xsl passes null, which leaves mXSLFile null.
          myEFTProcessor.setXSL(xslFilename);
      }

      if(sequenceNumName != null)
      {
        myEFTProcessor.setSequence(sequenceNumName, sequenceNumValue);
      }


      try
      {
        // process runs only when -txt is given. Its failures are logged, and the exit status is 0
        // either way.
        if ( textFilename != null)
        {
            myEFTProcessor.setOutput(textFilename);
            if (debog)
                Logger.setLevel(1);
            try
            {
              myEFTProcessor.process();
             } catch (Throwable e) {
              Logger.log(e);
             }

            if (debog)
            {
               long endTime = System.currentTimeMillis();
               long processTime = endTime - startTime;
               Logger.log(processTime + " msec", 1);
            }
            System.exit(0);

        }
      }
      catch (IOException ioex)
      {
      }

  }

  protected static final void usage()
  {
      Logger.log("Usage: java oracle.xdo.template.EFTProcessor " +
                 "[-d] " +
                 " [[-seq <<seqname>=<seqvalue>>] ...] " +
                 "-xml XMLInput -xsl XSLIntermediate -txt TextOutput -rtf templateFile",
                 5);
      Logger.log("       -version show XDO version string", 5);
      Logger.log("       -shortversion show XDO short version string", 5);
      Logger.log("       -d  Debug Output", 5);
  }
}
