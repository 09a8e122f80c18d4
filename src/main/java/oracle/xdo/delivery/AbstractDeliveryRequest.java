package oracle.xdo.delivery;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.concurrent.TimeUnit;

import oracle.xdo.common.tmp.TmpFile;
import oracle.xdo.delivery.filter.AutoFilter;
import oracle.xdo.delivery.filter.AutoFilterEnabledHandler;
import oracle.xdo.delivery.filter.Filter;

/**
 * This is the abstract class for DeliveryRequest.
 */
public abstract class AbstractDeliveryRequest extends DeliveryComponent implements DeliveryRequest
{
  // Response object for this request.
  private DeliveryResponse mRes = new AbstractDeliveryResponse();

  // Request type
  private String mType;

  // Request ID
  private int mReqId;

  // Input document (File)
  private File mDocFile_org;

  // Input document (InputStream)
  private InputStream mDocIn_org;

  // Server name
  private String mServerName = null;

  // Document output stream
  private ByteArrayOutputStream mDocOut;

  // Request handler
  private DeliveryRequestHandler mHandler = null;

  // Buffered temporary file for input document
  private File mTmpFile;

  // Output stream for the temporary file
  private OutputStream mTmpFileOut;

  // Temporary output buffer
  private ByteArrayOutputStream mTmpBuf;

  // Flag indicating if the request has already been submitted.
  private boolean mIsSubmitted = false;

  // Flag for document buffering mode.
  private boolean mBufferingMode = true;

  // Flag indicating if the request has been closed.
  private boolean mIsRequestClosed = false;

  // Thread for asynchronous request handling.
  Thread mThread = null;

  // Input document (File)
  private File mDocFile = null;

  // Input document (InputStream)
  private InputStream mDoc = null;

  // Delivery configuration
  private DeliveryConfig mConfig = null;

  /**
   * This constructor sets the following request properties:<br>
   *<p>
   *<table border="0">
   *  <tr><td>Property name</td><td>Default value</td></tr>
   *  <tr><td>ASYNC_TIMEOUT:Integer</td><td>86400000</td></tr>
   *  <tr><td>ASYNC_CHECK_INTERVAL:Integer</td><td>60000</td></tr>
   *  <tr><td>TEMP_FILE_PREFIX:String</td><td>dlvr</td></tr>
   *  <tr><td>TEMP_FILE_SUFFIX:String</td><td>.tmp</td></tr>
   *  <tr><td>RETRY:Integer</td><td>0</td></tr>
   *  <tr><td>RETRY_INTERVAL:Integer</td><td>60000</td></tr>
   *</table>
   *</p>
   */
  public AbstractDeliveryRequest()
  {
    // Default values
    addProperty("ASYNC_TIMEOUT:Integer","86400000");
    // These defaults are strings because they are stored under typed keys. For example, 86400000
    // ms is 24 hours and 60000 ms is 1 minute, and RETRY 0 means one attempt.
    addProperty("ASYNC_CHECK_INTERVAL:Integer","60000");
    addProperty("TEMP_FILE_PREFIX:String","dlvr");
    addProperty("TEMP_FILE_SUFFIX:String",".tmp");
    addProperty("RETRY:Integer","0");
    addProperty("RETRY_INTERVAL:Integer","60000");
  }

  /**
   * Set the delivery configuration to use
   * @param config A opjject instance of DeliveryConfig
   */
  protected void setDeliveryConfig(DeliveryConfig config)
  {
    // When this is set, server lookups use this configuration instead of DeliveryConfigReader.
    mConfig = config;
  }

  /**
   * Get the status of this request.
   * @return status code
   */
  public int getStatus()
  { return mRes.getStatus(); }

  /**
   * Set the status of this request.
   * @param pStatus Status
   */
  public void setStatus(int pStatus)
  { ((AbstractDeliveryResponse)mRes).setStatus(pStatus); }

  /**
   * Get the status message
   * @return String Status message
   */
  public String getStatusMessage()
  { return mRes.getStatusMessage(); }

  /**
   * Set the status message
   * @param pStatusMessage Status message
   */
  public void setStatusMessage(String pStatusMessage)
  { ((AbstractDeliveryResponse)mRes).setStatusMessage(pStatusMessage); }

  /**
   * Get the type of this request
   * @return Request type
   */
  public String getType()
  { return mType; }

  /**
   * Set the type for this request
   * @param pType Request type
   */
  protected void setType(String pType)
  { mType = pType; }

  /**
   * Get the ID of this request
   * @return the ID of this request
   */
  public int getRequestId()
  { return mReqId; }

  /**
   * Set the ID to this request
   * @param pRequestId  the ID of this request
   */
  public void setRequestId(int pRequestId)
  { mReqId = pRequestId; }

  /**
   * Get the response of this request
   * @return DeliveryResponse
   */
  public DeliveryResponse getResponse()
  { return mRes; }

  /**
   * Set a string document
   * @param pDocument String document to send
   * @param pEncoding Encoding of the string to use when converted to a stream
   * @exception DeliveryException 
   */
  public void setDocument(String pDocument, String pEncoding) 
    throws DeliveryException
  {
    // The whole string is encoded up front with the given charset and handed on as an in-memory
    // stream. An unknown charset name surfaces as a DeliveryException wrapping the
    // UnsupportedEncodingException.
    try
    {
      byte[] b = pDocument.getBytes(pEncoding);
      this.setDocument(new ByteArrayInputStream(b));
    }
    catch(UnsupportedEncodingException e)
    {
      throw new DeliveryException(e);
    }
  }

  /**
   * Set an input stream as document.
   * @param pDocument   InputStream
   * @exception DeliveryException
   */
  public void setDocument(InputStream pDocument) 
    throws DeliveryException
  {
    if(pDocument == null)
      throw new DeliveryException("Given InputStream is null.");

    try
    {
      // A stream with nothing available is still accepted and only logged, because available() can
      // report 0 for streams that will deliver data later.
      if(pDocument.available() == 0)
        DeliveryUtil.log(this,"setDocument Method: 0 byte available in the given InputStream ",1, getProperties());
    }
    catch(java.io.IOException e)
    { throw new DeliveryException("IOException occurred while trying pDocument.available()."); }

    // The stream is kept as given and is not read here. It takes priority over a file set through
    // setDocument(String); see getDocument().
    mDoc = pDocument;
  }

  /**
   * Get the document as an InputStream.
   * <em>This method always returns null. Use {@link #getDocument}.</em>
   * @return InputStream
   * @see #getDocument
   */
  public InputStream getDocumentInputStream()
  { return null; }

  /**
   * Set a file as a document.
   * @param pFilename   File name
   * @exception DeliveryException
   */
  public void setDocument(String pFilename) 
    throws DeliveryException
  {
    // This only checks that the file exists and is readable when the request is built. The file is
    // opened later, in submit() or backupDocument().
    mDocFile = new File(pFilename);

    if(!mDocFile.exists())
      throw new DeliveryException("File does not exist : "+pFilename);

    if(!mDocFile.canRead())
      throw new DeliveryException("File is not readable : "+pFilename);
  }

  /**
   * Get the document as a File.
   * <em>This method always returns null. Use {@link #getDocument}.</em>
   * @return File
   * @see #getDocument
   */
  public File getDocumentFile()
  { return null; }

  /**
   * Get the document. This method returns either an java.io.InputStream or a java.io.File
   * @return Object
   */
  protected Object getDocument()
  {
    // When both are set, the InputStream wins, the same order that submit() and backupDocument()
    // use.
    if(mDoc != null)
      return mDoc;
    else
      return mDocFile;
  }

  /**
   * Get the request handler for this request.
   * @return DeliveryRequestHandler.
   */
  public DeliveryRequestHandler getRequestHandler()
  { return mHandler; }

  /**
   * Set the request handler for this request.
   * @param pHandler  DeliveryRequestHandler
   */
  protected void setRequestHandler(DeliveryRequestHandler pHandler)
  { mHandler = pHandler; }

  /**
   * Get the output stream for the document.
   * @return OutputStream
   * @exception DeliveryException
   */
  public OutputStream getDocumentOutputStream()
    throws DeliveryException
  {
    // Each call replaces the buffer, so only bytes written to the last returned stream are sent.
    // submit() turns this buffer into the document and overrides any document set earlier.
    mDocOut = new ByteArrayOutputStream();
    return mDocOut;
  }

  /**
   * Submit this request asynchronously.
   * @param pListener Listener notified when the request has finished
   * @exception DeliveryException
   */
  public void submit(DeliveryResponseListener pListener) 
    throws DeliveryException
  {
    DeliveryUtil.log(this, "submit(DeliveryResponseListener): Called", 1, getProperties());

    // This request checker thread for this request -- RequestChecker
    DeliveryUtil.log(this, "submit(DeliveryResponseListener): Starting status checking thread.", 1, getProperties());
    // Returns right after starting the thread. RequestChecker calls submit(), polls status, calls
    // back the listener and finally closes this request.
    RequestChecker checker = new RequestChecker((DeliveryRequest)this, pListener);
    mThread = new Thread(checker);
    mThread.start();
  }

  /**
   * Buffers the document to temporary file
   * @exception DeliveryException
   */
  private void backupDocument()
    throws DeliveryException
  {
    DeliveryUtil.log(this, "backupDocument(): Starting document buffering.", 1, getProperties());

    // Create a temporary file and backup the input document to it.
    OutputStream out = null;
    InputStream in = null;

    try
    {
      // TEMP_DIR:String is passed as the directory. submit() calls this method only after checking
      // that this directory exists.
      mTmpFile = TmpFile.createTmpFile(getStringProperty("TEMP_FILE_PREFIX:String"), 
                            getStringProperty("TEMP_FILE_SUFFIX:String"), 
                            getStringProperty("TEMP_DIR:String"));
    }
    catch(Exception e)
    { throw new DeliveryException("Error occurred while creating to the temporary file : "+e.getMessage()); }

    try
    {
      // Stream open for the temporary file
      out = new BufferedOutputStream(new FileOutputStream(mTmpFile));
      DeliveryUtil.log(this, "backupDocument(): Creating temporary file for buffering : "+mTmpFile.getAbsolutePath(), 1, getProperties());

      // The document is copied byte for byte into the temporary file, so a later filter and a
      // resubmit both work from the file instead of the original source.
      try
      {
        // Stream open for input document.
        if(mDoc != null)
          in = mDoc;
        else if(mDocFile != null)
          in = new BufferedInputStream(new FileInputStream(mDocFile));
        else
          throw new DeliveryException("Document has not been set. ");

        int len = DeliveryUtil.readWrite(in, out);
        out.flush();
        DeliveryUtil.log(this, "backupDocument(): "+len+" bytes have been written to the temporary file.", 1, getProperties());
      }
      finally
      {
        if(out!=null) try{out.close();}catch(IOException ioe){}
        // Only a stream this method opened on mDocFile is closed. A caller-supplied mDoc stays
        // open here.
        if((mDocFile!=null) && (in!=null)) try{in.close();}catch(IOException ioe){}
      }

      // Filtering runs on the buffered copy and may replace mTmpFile with the filter's output.
      filterDocument();

      DeliveryUtil.log(this, "backupDocument(): Finished document buffering.", 1, getProperties());
    }
    catch(IOException e)
    { throw new DeliveryException("Error occurred while writing to the temporary file : "+mTmpFile.getAbsolutePath() + " : "+e.getMessage()); }
    finally
    {
      try { out.flush(); out.close(); out = null;} catch(Exception e){} finally{ out = null; }
      try { if(mDocFile!=null) in.close(); } catch(Exception e){} finally{ in = null; }
    }
  }

 /**
  * Inner class for InputStream monitering.
  */
  private class InputStreamThread extends Thread
  {
    // InputStream to be monitered
    private InputStream mIn;

    // Log level to use when logging its contents
    private int mLogLevel = 1;

    // To save the stream to a buffer, set this object.
    private StringBuffer mBuf = null;

    // A flag set in the close method to shutdown itself.
    private boolean mStop = false;

    /**
     * Constructor
     * @param in InputStream
     */
    private InputStreamThread(InputStream in) { mIn = in; }

    /**
     * Constructor
     * @param in InputStream
     * @param buf StringBuffer to write the stream text to.
     */
    private InputStreamThread(InputStream in,StringBuffer buf){ mIn = in; mBuf = buf;}

    /**
     * Constructor
     */
    private InputStreamThread(InputStream in, int logLevel) { mIn = in; mLogLevel = logLevel; }

    /**
     * Constructor
     */
    private InputStreamThread(InputStream in, int logLevel, StringBuffer buf) { mIn = in; mLogLevel = logLevel; mBuf = buf; }

    /**
     * Shutsdown itself.
     */
    private void close() { mStop = true; }

    /**
     * Thread operation
     */
    public void run()
    {
      // This thread drains one pipe of the child process so the process cannot block on a full
      // stdout or stderr buffer. Each line is logged and, if a buffer is given, collected.
      BufferedReader reader = new BufferedReader(new InputStreamReader(mIn));
      String line = null;
      
      try
      {
        while((line = reader.readLine()) != null)
        {
          // close() only sets this flag, so the loop ends at the next line read or at end of
          // stream, never in the middle of a blocked read.
          if(mStop)
            break;

          if(mBuf != null)
            mBuf.append(line + "\n");

          DeliveryUtil.log(this, line, mLogLevel, getProperties());
        }
      }
      catch(java.io.IOException ioe)
      { DeliveryUtil.log(this, ioe, 5, getProperties()); }
      finally
      {
        if(reader!=null)
          try{reader.close();}catch(java.io.IOException innerioe){}
      }
    }
  }

  /**
   * Do filtering for this document if it is specified.
   * @exception DeliveryException
   */
  private void filterDocument()
    throws DeliveryException
  {
    DeliveryUtil.log(this, "filterDocument(): Starting document preprocessing.", 1, getProperties());

    // Exit if no document is given.
    if(mTmpFile == null)
    {
      DeliveryUtil.log(this, "filterDocument(): No buffered document file found, exiting.", 1, getProperties());
      return;
    }

    // Get external commands to run for the filtering.
    String command = getStringProperty("FILTER:String");

    // Without one, a configured filter from the content type to a format the handler supports.
    Hashtable auto = null;
    if(((command == null) || (command.length()==0)) && (mHandler instanceof AutoFilterEnabledHandler)
       && (getProperty("CONTENT_TYPE:String") != null))
      auto = AutoFilter.lookupFilter(getStringProperty("CONTENT_TYPE:String"),
                                     ((AutoFilterEnabledHandler)mHandler).getSupportedOutputFormats(this));
    if(auto != null)
      command = (String)auto.get(AutoFilter.FILTER);

    // Exit if no native command is given.
    if((command == null) || (command.length()==0))
    {
      DeliveryUtil.log(this, "filterDocument(): No native command found for preprocessing, exiting.", 1, getProperties());
      return;
    }

    // If it is a Java class
    String infile = "{infile}";
    String outfile = "{outfile}";

    // A FILTER value that contains both {infile} and {outfile} is run as a native command.
    // Anything else is taken as a Java class name implementing Filter.
    if(!((command.indexOf(infile)!=-1) && (command.indexOf(outfile)!=-1)))
    {
      // When IGNORE_FILTER_ERRRO:Boolean is true, a failing Java filter is swallowed and the
      // unfiltered temporary file is sent.
      try { runJavaFilter(command); if(auto != null) addProperty("CONTENT_TYPE:String", (String)auto.get(AutoFilter.OUTPUT)); }
      catch(DeliveryException e) { if(!getBooleanProperty("IGNORE_FILTER_ERRRO:Boolean")) throw e; }
      return;
    }

    // Otherwise, try to run it as a native command
    // This is assumed as a native command.
    File processed = null;
    // This stays -1 when the process does not finish within the timeout, because exitValue() is
    // only read after completion.
    int exitValue = -1;

    Runtime rt = null;
    Process proc = null;

    StringBuffer buf = new StringBuffer();

    try
    {
      //--------------------------------------------------------------------------------
      // Prepare for the output file using which will be created by the native command.
      //--------------------------------------------------------------------------------
      processed = TmpFile.createTmpFile(getStringProperty("TEMP_FILE_PREFIX:String"), 
                                       getStringProperty("TEMP_FILE_SUFFIX:String"), 
                                       getStringProperty("TEMP_DIR:String"));

      // Make sure it does not exist before the command runs.
      // This file will be created by the native command.
      processed.delete();

      //--------------------------------------------------------------------------------
      // Command replacement
      //--------------------------------------------------------------------------------
      command = command.substring(0,command.indexOf(infile)) +
                mTmpFile.getAbsolutePath() + 
                command.substring(command.indexOf(infile)+infile.length());

      // Only the first occurrence of each placeholder is replaced. For example, "conv {infile}
      // {outfile}" becomes "conv <tmp path> <processed path>".
      command = command.substring(0,command.indexOf(outfile)) +
                processed.getAbsolutePath() + 
                command.substring(command.indexOf(outfile)+outfile.length());

      DeliveryUtil.log(this, "filterDocument(): Running the native command : "+command, 1, getProperties());

      //--------------------------------------------------------------------------------
      // Run the filter.
      //--------------------------------------------------------------------------------
      rt=Runtime.getRuntime();
      // Runtime.exec(String) splits the command on whitespace without quoting rules, so temporary
      // paths containing spaces would be split into separate arguments.
      proc = rt.exec(command);

      // Capture stream for stdout and stderr
      InputStreamThread th_out = new InputStreamThread(proc.getInputStream());
      // Stdout is only logged. Stderr is logged at level 5 and collected into buf so it can be
      // reported when the exit value is non-zero.
      InputStreamThread th_err = new InputStreamThread(proc.getErrorStream(), 5, buf);

      th_out.start();
      th_err.start();

      // Waiting for the process to end
      int timeout = getIntegerProperty("FILTER_TIMEOUT:Integer", 600000);
      // FILTER_TIMEOUT:Integer defaults to 600000 ms, which is 10 minutes. After a timeout the
      // process is not killed here; the result simply counts as a failure.
      boolean completed = proc.waitFor(timeout, TimeUnit.MILLISECONDS);

      // exitValue() would throw IllegalThreadStateException on a running process, which is why it
      // is only read here after completion.
      if(completed)
        exitValue = proc.exitValue();

      // Close the stream monitering threads.
      th_out.close();
      th_err.close();

      DeliveryUtil.log(this, "filterDocument(): Done running native command. (exit value : "+exitValue+")", 1, getProperties());

      // Filtered file must exist, and its size must be >0 and exitValue must be 0
      if(processed.exists() && processed.canRead() && (processed.length() > 0) && completed && (exitValue == 0))
      {
        // Success requires all of these: the process completed, it exited with 0, and it produced
        // a readable, non-empty output file.
        DeliveryUtil.log(this, "filterDocument(): File has been successfully generated by the native command : "+processed.getAbsolutePath(), 1, getProperties());

        // Discard mTmpFile and use the output file instead
        try { mTmpFile.delete(); } catch(Exception e){} finally{ mTmpFile = null; }
        // From here on, submit() reads the filtered output instead of the original buffered copy.
        mTmpFile = processed;
        // A configured filter's document goes out as its output type.
        if(auto != null)
          addProperty("CONTENT_TYPE:String", (String)auto.get(AutoFilter.OUTPUT));
      }
      else
      {
        try { processed.delete(); } catch(Exception e){}
        String msg = "filterDocument(): File has not been generated correctly by the native command : "+processed.getAbsolutePath();
        if(!completed)
          msg+= ", Filter command has not been completed in "+timeout+" milliseconds.";
        else if(exitValue != 0 )
          msg+= ", Exit Value = "+exitValue+", Error= "+buf.toString();
        // On failure the original mTmpFile is kept, so when errors are ignored the unfiltered
        // document is sent.
        DeliveryUtil.log(this,msg,1,getProperties());
        processed = null;

        if(!getBooleanProperty("IGNORE_FILTER_ERRRO:Boolean"))
          throw new DeliveryException(msg);
      }

      DeliveryUtil.log(this, "filterDocument(): Exiting.", 1, getProperties());
      proc = null;
      rt = null;
    }
    catch(Exception e)
    {
      // This also catches the DeliveryException thrown just above. With
      // IGNORE_FILTER_ERRRO:Boolean false it is wrapped again and rethrown.
      DeliveryUtil.log(this,e,4,getProperties());
      if(!getBooleanProperty("IGNORE_FILTER_ERRRO:Boolean"))
        throw new DeliveryException(e);
    }
    finally
    {
      proc = null;
      rt = null;
    }
  }

  /**
   * Run a Java filter
   */
  private void runJavaFilter(String filterString)
    throws DeliveryException
  {
    File processed = null;
    Filter filter = null;
    Class filterClass = null;

    // filterString must be a fully qualified class name on this class loader's path, and the class
    // needs a public no-argument constructor for newInstance().
    try { filterClass = Class.forName(filterString); }
    catch(ClassNotFoundException cnfe)
    {
      String msg = "filterDocument(): specified filter is not a valid Java class : "+filterString;
      DeliveryUtil.log(this, msg, 1, getProperties());
      throw new DeliveryException(msg);
    }

    try
    {
      Object obj = filterClass.newInstance();
      if(!(obj instanceof Filter))
      {
        String msg = "runJavaFilter(): " + filterString + " is not a valid filter." +
                     " Filter should implement oracle.xdo.delivery.filter.Filter interface";
        DeliveryUtil.log(this, msg, 1, getProperties());
        throw new DeliveryException(msg);
      }

      filter = (Filter)obj;
      String inFormat;

      // When no content type is set, it is recorded as application/octet-stream on the request
      // itself, so later handling sees that value too.
      if(getProperty("CONTENT_TYPE:String") != null)
        inFormat = getStringProperty("CONTENT_TYPE:String");
      else
      {
        inFormat = "application/octet-stream";
        addProperty("CONTENT_TYPE:String",inFormat);
        DeliveryUtil.log(this, "runJavaFilter: Input content type is not specified.  Using \"application/octet-stream\".", 1, getProperties());
      }

      // A filter that rejects the input format aborts filtering with an exception. Whether that
      // exception is ignored is decided by the caller, filterDocument().
      if(!filter.isInputFormatSupported(inFormat))
      {
        String msg = "runJavaFilter(): Filter " + filterString + " does not support input document format "+inFormat+". Document is not filtered.";
        DeliveryUtil.log(this, msg, 1, getProperties());
        throw new DeliveryException(msg);
      }

      //--------------------------------------------------------------------------------
      // Prepare for the output file which will be created by the filter.
      //--------------------------------------------------------------------------------
      processed = TmpFile.createTmpFile(getStringProperty("TEMP_FILE_PREFIX:String"), 
                                       getStringProperty("TEMP_FILE_SUFFIX:String"), 
                                       getStringProperty("TEMP_DIR:String"));

      // Make sure it does not exist before the filter runs.
      // This file will be created by the filter.
      processed.delete();

      // --------------------------------------------------------------------
      // Set parameters to the filter.
      // Remove parameters, so it will not be used for the job submission.
      // --------------------------------------------------------------------
      // COPIES:Integer
      if(getProperty("COPIES:Integer") != null)
      {
        // Each print setting handed to the filter is then removed from the request, so the
        // delivery handler does not apply it a second time to the already filtered output.
        filter.setCopies(getIntegerProperty("COPIES:Integer"));
        removeProperty("COPIES:Integer");
      }

      // SIDES:String
      if(getProperty("SIDES:String") != null)
      {
        filter.setSides(getStringProperty("SIDES:String"));
        removeProperty("SIDES:String");
      }

      // PAGE_RANGES:String
      if(getProperty("PAGE_RANGES:String") != null)
      {
        filter.setPageRanges(getStringProperty("PAGE_RANGES:String"));
        removeProperty("PAGE_RANGES:String");
      }

      // ORIENTATIONS:String
      if(getProperty("ORIENTATIONS:String") != null)
      {
        // The orientation value is converted by DeliveryUtil.getPrinterOrientation instead of
        // being passed through as the raw string.
        filter.setOrientations(DeliveryUtil.getPrinterOrientation(this, "ORIENTATIONS:String"));
        removeProperty("ORIENTATIONS:String");
      }

      // MEDIA:String
      if(getProperty("MEDIA:String") != null)
      {
        filter.setMedia(getStringProperty("MEDIA:String"));
        removeProperty("MEDIA:String");
      }

      // -----------------------------------------------------------
      // Run the filter.
      // -----------------------------------------------------------
      filter.generate(mTmpFile.getAbsolutePath(), processed.getAbsolutePath());

      // Filtered file must exist and its size must be >0
      if(processed.exists() && processed.canRead() && processed.length() > 0)
        DeliveryUtil.log(this, "filterDocument(): File has been successfully generated by filter : "+filterString, 1, getProperties());
      else
      {
        // Output that is missing or empty counts as a failure even when generate() returned
        // normally.
        try { processed.delete(); processed = null; } catch(Exception e){ processed = null; } finally{  processed = null; }
        String msg = "filterDocument(): File has not been generated correctly using filter : " + filterString;
        DeliveryUtil.log(this,msg,1,getProperties());
        throw new DeliveryException(msg);
      }

      // -----------------------------------------------------------
      // Discard mTmpFile and use the output file instead
      // -----------------------------------------------------------
      try{ mTmpFile.delete(); } catch(Exception ex){} finally{ mTmpFile = null; }
      // The original buffered file is deleted first, so only one temporary file per request is
      // left for close() to remove.
      mTmpFile = processed;
    }
    catch(Exception e)
    {
      // Every failure, including the DeliveryExceptions thrown above, is wrapped in a new
      // DeliveryException here.
      String msg = "filterDocument(): Exception in running fitler, error = " + e.getMessage();
      DeliveryUtil.log(this,msg,4,getProperties());
      DeliveryUtil.log(this,e,4,getProperties());
      throw new DeliveryException(e);
    }
  }

  /**
   * Submit this request.
   * @return DeliveryResponse
   * @exception DeliveryException
   */
  public DeliveryResponse submit()
    throws DeliveryException
  {
    DeliveryUtil.log(this, "submit(): Called", 1, getProperties());

    // Use the document written to the document output stream, if any.
    if(mDocOut != null)
    {
      try
      {
        // The bytes written to the output stream become the document on every submit, replacing
        // any mDoc or mDocFile set earlier.
        mDocOut.flush();
        mDocOut.close();
        setDocument(new ByteArrayInputStream(mDocOut.toByteArray()));
      }
      catch(IOException e)
      { throw new DeliveryException("Document output stream has some problem."); }
    }

    // After an attempt, mDoc and mDocFile have been cleared in the finally block below. A second
    // submit is therefore only allowed through the buffered mTmpFile, and the check further down
    // rejects it when there is no buffer.
    if(!mIsSubmitted && (mTmpFile == null) && (mDoc == null) && (mDocFile == null))
      throw new DeliveryException("Document file or input stream is not set.");

    // close() sets this flag, so a request cannot be submitted again after its temporary file has
    // been deleted.
    if(mIsRequestClosed)
      throw new DeliveryException("Request has already been closed.");

    InputStream in = null;
    ((AbstractDeliveryResponse)mRes).setStatus(14);

    try
    {
      // Server defaults are merged in before validation, so required properties can come from the
      // configured server rather than only from the request.
      setDefaultServerProperties();
      validateProperties();

      // Buffer the document to a temporary file if required.
      if(mTmpFile == null)
      {
        // Buffering happens only when BUFFERING_MODE:Boolean is true and TEMP_DIR:String names an
        // existing path. Otherwise the document is streamed directly and can be sent only once.
        if(getBooleanProperty("BUFFERING_MODE:Boolean"))
        {
          DeliveryUtil.log(this, "submit(): BUFFERING_MODE is ON.", 1, getProperties());

          if((getProperty("TEMP_DIR:String") != null) && new File(getStringProperty("TEMP_DIR:String")).exists())
          {
            DeliveryUtil.log(this, "submit(): TEMP_DIR found, start document buffering : "+getStringProperty("TEMP_DIR:String"), 1, getProperties());
            backupDocument();
          }
          else
            DeliveryUtil.log(this, "submit(): TEMP_DIR not found. Turn off the BUFFERING_MODE.", 1, getProperties());
        }
        else
          DeliveryUtil.log(this, "submit(): BUFFERING_MODE is OFF.", 1, getProperties());
      }
      else
        DeliveryUtil.log(this, "submit(): Document is already buffered to the temporary file. Will use it.", 1, getProperties());

      // Open the document to send.
      if(mTmpFile == null)
      {
        // Without a buffered copy the source was consumed, or cleared, by the previous submit, so
        // it cannot be sent again.
        if(mIsSubmitted)
          throw new DeliveryException("You can submit the request only once per request if the BUFFERING_MODE is OFF.");

        if(mDoc != null)
        {
          DeliveryUtil.log(this, "submit(): Start reading given document InputStream.", 1, getProperties());
          // CONTENT_LENGTH:Integer here is available(), which can be smaller than the full stream
          // length for streams that are not held in memory.
          addProperty("CONTENT_LENGTH:Integer", mDoc.available()+"");
          in = mDoc;
        }
        else if(mDocFile != null)
        {
          DeliveryUtil.log(this, "submit(): Start reading the document file. : "+mDocFile.getAbsolutePath(), 1, getProperties());
          addProperty("CONTENT_LENGTH:Integer", mDocFile.length()+"");
          in = new BufferedInputStream(new FileInputStream(mDocFile));
        }
      }
      else
      {
        DeliveryUtil.log(this, "submit(): Start reading the buffered document file. : "+mTmpFile.getAbsolutePath(), 1, getProperties());
        addProperty("CONTENT_LENGTH:Integer", mTmpFile.length()+"");
        in = new BufferedInputStream(new FileInputStream(mTmpFile));
      }

      DeliveryUtil.log(this, "submit(): Calling DeliveryRequestHandler.submitRequest()", 1, getProperties());
      // The handler reads the document from the CONTENT:InputStream property. The property is
      // removed afterwards so the stream is not left in the property table.
      addProperty("CONTENT:InputStream", in);
      mHandler.submitRequest(this);
      removeProperty("CONTENT:InputStream");
      DeliveryUtil.log(this, "submit(): Finished calling DeliveryRequestHandler.submitRequest() ", 1, getProperties());

      // Set only after the handler returns normally. updateStatus() does nothing before that
      // point.
      mIsSubmitted = true;
      DeliveryUtil.log(this, "submit(): Process done successfully. Exiting submit()", 1, getProperties());
    }
    catch(FileNotFoundException e)
    {
      // Any failure marks the status as 11, after the status was set to 14 at the start of this
      // method.
      setStatus(11);
      throw new DeliveryException(e);
    }
    catch(IOException e)
    {
      setStatus(11);
      throw new DeliveryException(e);
    }
    catch(DeliveryException e)
    {
      setStatus(11);
      throw e;
    }
    finally
    {
      // A caller-supplied stream is left open unless it has been buffered.
      try { if((mTmpFile != null) || (mDoc == null)) in.close(); } catch(Exception e){} finally{ in = null; }
      // Both sources are cleared after every attempt, successful or not. Only mTmpFile survives
      // for a resubmit.
      mDoc = null;
      mDocFile = null;
    }

    return mRes;
  }

  /**
   * Requestchecker thread class
   * This class does:
   *   - Calls submit
   *   - Checks the status
   *   - Sends back the result to the caller
   */
  class RequestChecker implements Runnable
  {
    // This request will be an asynchronous request if it does not finish within 
    // mTimeout milliseconds.(default 1 day)
    int mTimeout = 86400000;

    // Request checking interval in milliseconds. (default is 30 sec)
    int mCheckInterval = 30000;

    // Request retry count (default is 0)
    int mRetry = 0;

    // Retry interval in msec (default is 30 sec)
    int mRetryInterval = 30000;

    // Thread start time
    long mStartTime = 0;

    // DeliveryRequest
    AbstractDeliveryRequest mReq = null;

    // Listener
    DeliveryResponseListener mListener = null;

    /**
     * Constructor
     */
    RequestChecker(DeliveryRequest pReq, DeliveryResponseListener pListener)
    {
      // The request is cast to AbstractDeliveryRequest because run() relies on updateStatus() and
      // close() from this class.
      mReq = (AbstractDeliveryRequest)pReq;

      // Asynchronous request timeout.
      if(mReq.getProperty("ASYNC_TIMEOUT:Integer") != null)
        mTimeout = mReq.getIntegerProperty("ASYNC_TIMEOUT:Integer");

      // Status Checking interval
      if(mReq.getProperty("ASYNC_CHECK_INTERVAL:Integer") != null)
        mCheckInterval = mReq.getIntegerProperty("ASYNC_CHECK_INTERVAL:Integer");

      // Retry
      if(mReq.getProperty("RETRY:Integer") != null)
        mRetry = mReq.getIntegerProperty("RETRY:Integer");

      // Retry interval
      if(mReq.getProperty("RETRY_INTERVAL:Integer") != null)
        mRetryInterval = mReq.getIntegerProperty("RETRY_INTERVAL:Integer");

      // The timeout is measured from construction and covers all retries together, not each
      // attempt. With the defaults from the request constructor it is 86400000 ms, which is 24
      // hours.
      mStartTime = System.currentTimeMillis();

      // Listener
      mListener = pListener;

      DeliveryUtil.log(this, "Constructor called. [Check interval : "+mCheckInterval+" ms]"+
                     "[Timeout : "+mTimeout+" ms]"+"[Retry : "+mRetry+"]"+
                     "[Retry interval : "+mRetryInterval+"]",
                     1,
                     mReq.getProperties());
    }

    public void run()
    {
      DeliveryUtil.log(this, "run(): Called. Start the request checking thread for request id #"+mReq.getRequestId(),1, mReq.getProperties());

      int status = 0;
      DeliveryResponse response = null;

      try
      {
        // Loop for the sleep interval value
        // ----------------------------------------------------------------------------
        for(int i=0; i<mRetry+1; i++)
        {
          DeliveryUtil.log(this, "run(): Begin retry loop : " + i,1, mReq.getProperties());

          try
          {
            // ---------------------------------------------------------------------------
            // Call submit
            // ---------------------------------------------------------------------------
            DeliveryUtil.log(this, "run(): Calling submit() ",1, mReq.getProperties());
            response = mReq.submit();
            status = mReq.getStatus();
            // Status 14 is the value submit() sets when it starts. Any other status ends this
            // attempt's submission phase; a failed attempt goes on to the retry below.
            if(status != 14)
            {
              DeliveryUtil.log(this, "run(): Got request status. (Status id : " + status + ")",1, mReq.getProperties());
              if((status == 0) || (status == 1) || (i == mRetry))
                break;
            }
            else
            {
              DeliveryUtil.log(this, "run(): Got SERVER_IN_PROCESS request status, continue checking...",1, mReq.getProperties());
            }
          }
          catch(DeliveryException e)
          {
            // A failed submit does not skip the polling loop below, which still sleeps once and
            // checks the status before a retry.
            mReq.setStatus(19);
            mReq.setStatusMessage(e.getMessage());
          }

          // ---------------------------------------------------------------------------
          // Keep checking for the status until SERVER_IN_PROCESS status changes
          // ---------------------------------------------------------------------------
          while(true)
          {
            try { DeliveryUtil.log(this, "run(): Calling Thread.sleep() before checking status : " + mCheckInterval,1, mReq.getProperties());
                  Thread.sleep(mCheckInterval); }
            catch(java.lang.InterruptedException e)
            {
              DeliveryUtil.log(this,"run(): Exception raised while calling Thread.sleep()",1, mReq.getProperties());
              mReq.setStatus(19);
              mReq.setStatusMessage(e.getMessage());
              break;
            }

            DeliveryUtil.log(this, "run(): Checking request status. (" + (System.currentTimeMillis()-mStartTime) + " millisec passed since thread started.",1, mReq.getProperties());
            // updateStatus() asks the handler only after a successful submit. Otherwise the status
            // set above stays as it is.
            mReq.updateStatus();
            status = mReq.getStatus();
            if(status != 14)
            {
              DeliveryUtil.log(this, "run(): Got request status. (Status id : " + status + ")",1, mReq.getProperties());
              break;
            }
            else
            {
              DeliveryUtil.log(this, "run(): Got SERVER_IN_PROCESS request status, continue checking...",1, mReq.getProperties());
            }

            // Exit the loop if the total check time reached the timeout value.
            if(System.currentTimeMillis()-mStartTime > mTimeout)
            {
              DeliveryUtil.log(this,"run(): Request status checking timeout, exiting the thread.",1, mReq.getProperties());
              mReq.setStatus(18);
              mReq.setStatusMessage("Async request status checking timeout : "+mTimeout+" millisec");
              break;
            }
          } // End of while loop

          // Exit the retry loop if the request status is 0 or 1.
          if((mReq.getStatus() == 0) ||
             (mReq.getStatus() == 1)
            )
          {
            break;
          }
          else
          {
            // Check the retry limit and finish unconditionally if the limit reached.
            if(i == mRetry)
              break;

            // Wait before retrying.
            try { DeliveryUtil.log(this, "run(): Calling Thread.sleep() before retrying : "+mRetryInterval,1, mReq.getProperties());
                  Thread.sleep(mRetryInterval); }
            catch(java.lang.InterruptedException e)
            {
              DeliveryUtil.log(this,"run(): Exception raised while calling Thread.sleep()",1, mReq.getProperties());
              mReq.setStatus(19);
              mReq.setStatusMessage(e.getMessage());
              break;
            }
          }
        } // End of the for loop for resubmits
      }
      catch(Exception e)
      {
        DeliveryUtil.log(this,"run(): Unexpected exception raised.",1, mReq.getProperties());
        mReq.setStatus(19);
        mReq.setStatusMessage(e.getMessage());
      }
      finally
      {
        // ---------------------------------------------------------------------------
        // Send a result to the calling program using request's response listener.
        // ---------------------------------------------------------------------------
        DeliveryUtil.log(this,"run(): Calling callback - DeliveryResponseListener.responseReceived()",1, mReq.getProperties());
        // The listener is called exactly once, whatever the outcome. The request is closed only
        // afterwards, so the listener can still read its response.
        mListener.responseReceived(mReq.getResponse());

        // ---------------------------------------------------------------------------
        // Close the request by deleting the temporary file and all.
        // ---------------------------------------------------------------------------
        mReq.close();
      }

      return;
    }
  }

  /**
   * Validate the properties before the request is submitted.
   */
  public void validateProperties()
    throws MissingRequiredPropertyException, 
           InvalidPropertyValueException,
           UndefinedPropertyException
  {
    // Property keys have the form NAME:Type, for example "TEMP_DIR:String", which gives the name
    // TEMP_DIR and the type String. mProps is looked up with the full key.
    int i = 0;
    String name = null;
    String type = null;
    String s = null;

    // -----------------------------------
    // Check required properties.
    // -----------------------------------
    String[] props = getMandatoryProperties();

    if(props != null)
    {
      // Mandatory entries without a colon, or with an empty name or type, are skipped silently
      // instead of being treated as errors.
      for(i=0; i<props.length; i++)
      {
        // Pass some other properties.
        if(!(props[i].indexOf(':')!=-1))
          continue;

        name = props[i].substring(0, props[i].indexOf(':'));
        type = props[i].substring(props[i].indexOf(':')+1);

        // Skip wrong formatted property definition.
        if( (name==null) ||
            (name.length() <= 0) ||
            (type==null) ||
            (type.length() <= 0) )
        {
          continue;
        }

        // Missing property check.
        if(mProps.get(props[i])==null)
          throw new MissingRequiredPropertyException("Required property missing. Property name :["+name+"]");

        // -----------------------------------
        // Type check
        // -----------------------------------
        validatePropertyValue(mProps.get(props[i]), mProps.get(props[i]).getClass().getName(), name, type);
      }
    }

    // -----------------------------------
    // Check optional properties if they are set.
    // -----------------------------------
    props = getOptionalProperties();

    if(props != null)
    {
      // Optional properties are type-checked only when present. An absent optional property is
      // never an error.
      for(i=0; i<props.length; i++)
      {
        // Pass some other properties.
        if(!(props[i].indexOf(':')!=-1))
          continue;

        name = props[i].substring(0, props[i].indexOf(':'));
        type = props[i].substring(props[i].indexOf(':')+1);

        // Skip wrong formatted property definition.
        if( (name==null) ||
            (name.length() <= 0) ||
            (type==null) ||
            (type.length() <= 0) )
        {
          continue;
        }

        // Skip if the property is not set.
        if(mProps.get(props[i])==null)
          continue;

        // -----------------------------------
        // Type check
        // -----------------------------------
        validatePropertyValue(mProps.get(props[i]), mProps.get(props[i]).getClass().getName(), name, type);
      }
    }
  }

  /**
   * Validates the property's contents.  <b><em>This method throws an execption if it finds some problems with it.</em></b>
   * @param pObject       Property value
   * @param pClassName    Class name of the property value
   * @param pPropName     Name of the property
   * @param pPropType     Type of the property defined in factory class
   * @throws InvalidPropertyValueException
   * @throws MissingRequiredPropertyException
   */
  private static void validatePropertyValue(Object pObject, String pClassName, String pPropName, String pPropType)
    throws MissingRequiredPropertyException,
           InvalidPropertyValueException 
  {
    // A value whose class name ends with the declared type passes as is; for example,
    // java.lang.String matches String. Integer and Boolean properties may instead be stored as
    // strings that parse.
    if(!pClassName.endsWith(pPropType))
    {
      // ---------------------------------------------------------------------------
      // Check its string conversion if it is Integer
      // ---------------------------------------------------------------------------
      if(pPropType.endsWith("Integer"))
      {
        // Type in the property table must be String for Integer property.
        if(!pClassName.endsWith("String"))
          throw new InvalidPropertyValueException("Invalid property value for Integer. "+
                                                  "Property name :["+pPropName+"], "+
                                                  "Property value type :["+pClassName+"]");

        // The string value must be Integer parsable.
        try{Integer.parseInt((String)pObject);}catch(NumberFormatException e)
        {
          // For example, "60000" is accepted for an Integer property, while "60s" is rejected.
          throw new InvalidPropertyValueException("Invalid String property value for Integer. "+
                                                  "Property name :["+pPropName+"], "+
                                                  "Property value :["+(String)pObject+"]");
        }
      }
      // ---------------------------------------------------------------------------
      // Check for Boolean
      // ---------------------------------------------------------------------------
      else if(pPropType.endsWith("Boolean"))
      {
        // Type in the property table must be String for Boolean property.
        if(!pClassName.endsWith("String"))
          throw new InvalidPropertyValueException("Invalid property value for Boolean. "+
                                                  "Property name :["+pPropName+"], "+
                                                  "Property value type :["+pClassName+"]");
        // The string value must be "true" or "false"
        if(!(  ((String)pObject).equalsIgnoreCase("true") ||
               ((String)pObject).equalsIgnoreCase("false") ))
        {
          // Only "true" or "false", in any letter case, is accepted, so "yes" and "1" are
          // rejected.
          throw new InvalidPropertyValueException("Invalid String property value for Boolean. "+
                                                  "Property name :["+pPropName+"], "+
                                                  "Property value :["+(String)pObject+"]");
        }
      }
      else
      {
        throw new InvalidPropertyValueException("Invalid property value. "+
                                                "Property name :["+pPropName+"], "+
                                                "Property value type :["+pClassName+"]");
      }
    }
  }

  /**
   * Set the name of the server.  <b>If no server name is specified, default server is used.</b>
   * @param pServerName Name of the server
   */
  public void setServer(String pServerName)
  { mServerName = pServerName; }

  /**
   * Get the name of the server for this request.
   * @return Server name
   */
  public String getServer()
  { return mServerName; }

  /**
   * Cancel this request.
   */
  public void cancel()
  {
    try
    {
      // Cancellation works only when the handler implements DeliveryRequestCanceller. Otherwise it
      // does nothing, and errors are logged, not thrown.
      if(mHandler instanceof DeliveryRequestCanceller)
        ((DeliveryRequestCanceller)mHandler).cancelRequest(this);
    }
    catch(Exception e)
    { DeliveryUtil.log(this,e,5, getProperties()); }
  }

  /**
   * Close this request
   */
  public void close()
  {
    // Each step is tried on its own, so a failure in one does not prevent the rest. The finally
    // block always marks the request closed.
    try { if(mTmpFile!=null) mTmpFile.delete(); } catch(Exception e){} finally { }
    try { if(mThread!=null) mThread.stop(); } catch(Throwable e){} finally{ }
    try { if(mThread!=null) mThread.destroy(); } catch(Throwable e){} finally{ mThread = null; mTmpFile = null; mIsRequestClosed = true; }
  }

  /**
   * <p>
   * Following rules apply to handle default server properties.
   * <ul>
   *  <li>If you specified server name, it looks for those server properties.</li>
   *  <li>If no server name is given, program looks for<br>
   *      "<b>Default server name</b>" or<br>
   *      "<b>No default server name</b>"<br>
   *      according to this request's type info from the property file.</li>
   * <ul>
   * </p>
   */
  private void setDefaultServerProperties()
  {
    // SERVER_NAME:String is used only when setServer() has not already been called with a name.
    if((mServerName == null) && (getProperty("SERVER_NAME:String") != null))
      mServerName = getStringProperty("SERVER_NAME:String");

    if(mServerName != null)
    {
      // Server or default properties are looked up by name and request type. A lookup that finds
      // nothing only affects what is logged below.
      addProperties(getServerProperties(mServerName, mType), false);

      if(getServerProperties(mServerName,mType)!=null)
        DeliveryUtil.log(this, "setDefaultServerProperties(): Default properties of server '"+mServerName+"' are loaded. "+maskPassword(getServerProperties(mServerName, mType)).toString(), 1, getProperties());
      else
        DeliveryUtil.log(this, "setDefaultServerProperties(): No properties for the server '"+mServerName+"' were found. ", 1, getProperties());
    }
    else
    {
      addProperties(getDefaultServerProperties(mType), false);

      if(getDefaultServerProperties(mType)!=null)
        DeliveryUtil.log(this, "setDefaultServerProperties(): default server properties are loaded for this request type ("+mType+") : "+maskPassword(getDefaultServerProperties(mType)).toString(), 1, getProperties());
      else
        DeliveryUtil.log(this, "setDefaultServerProperties(): No default server found for this request type: "+mType, 1, getProperties());
    }

    // The log shows server properties with masked passwords, but dumpProperties() prints the
    // request's own property table.
    DeliveryUtil.log(this, "setDefaultServerProperties(): properties defined in this request. "+dumpProperties(), 1, getProperties());
  }

  /**
   * Returns a copy of the given properties with password values masked.
   */
  private static Hashtable maskPassword(Hashtable props)
  {
    Hashtable t = new Hashtable();
    String name = null;
    // Any String value whose key contains PASSWORD is replaced with asterisks. Values that are not
    // strings are copied unchanged, and the input table itself is not modified.
    Enumeration e = props.keys();
    while(e.hasMoreElements())
    {
       name = (String)e.nextElement();

       if(props.get(name) instanceof String)
       {
         String val = (String)props.get(name);
         if(name.indexOf("PASSWORD") != -1)
           val = "*****";
         
         t.put(name, val);
       }
       else
         t.put(name, props.get(name));
    }

    return t;
  }

  /**
   * Update the status of a submitted request through the request handler.
   */
  public void updateStatus()
  {
    // Before a successful submit there is nothing on the handler side to query, so the call does
    // nothing.
    if(mIsSubmitted)
    {
      try { mHandler.updateRequestStatus(this); }
      catch(DeliveryException e)
      { DeliveryUtil.log(this,"getStatus(): Caught exception during updating status : "+e.toString(), 4, getProperties()); } 
    }
  }

  // -----------------------------
  // Protected methods
  // -----------------------------
  /**
   * Returns server properties defined in DeliveryConfig.
   * @param pServerName Server name to look for.
   * @return Hashtable properties of the server, return null if not found.
   */
  protected Hashtable getServerProperties(String pServerName)
  {
    // An explicitly set DeliveryConfig takes precedence. Otherwise the static DeliveryConfigReader
    // is used.
    return mConfig!=null ? 
           mConfig.getServerProperties(pServerName) :
           DeliveryConfigReader.getServerProperties(pServerName);
  }

  /**
   * Returns server properties defined in DeliveryConfig for this request type.
   * @param pServerName Server name to look for.
   * @param pServerType Server type to look for.
   * @return Hashtable properties of the server, return null if not found.
   */
  protected Hashtable getServerProperties(String pServerName, String pServerType)
  {
    return mConfig!=null ?
           mConfig.getServerProperties(pServerName, pServerType) :
           DeliveryConfigReader.getServerProperties(pServerName, pServerType);
  }

  /**
   * Returns default server properties defined in DeliveryConfig by given request type.
   * @return Hashtable properties of the server, return null if not found.
   */
  protected Hashtable getDefaultServerProperties(String pRequestType)
  {
    return mConfig!=null ?
           mConfig.getDefaultServerProperties(pRequestType) :
           DeliveryConfigReader.getDefaultServerProperties(pRequestType);
  }

}
