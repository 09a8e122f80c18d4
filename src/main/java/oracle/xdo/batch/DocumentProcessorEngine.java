/*
 * Turns an XML request-set into generated documents and hands them to email, print and fax
 * delivery, acting as the SAX handler for its own parser. Elements whose names start with "xapi"
 * are commands, matched by name suffix; all other elements are payload, written to a temp data
 * file or passed to an index control file. When a data element closes, a PDF form, eText, RTF or
 * XSL-FO template is rendered into a numbered temp file, which is recorded in mTempOutputNames
 * under its final output name. When a request closes, those temp files are merged or renamed,
 * delivered and listed in the result, and the request's state is cleared. process() chooses the
 * temp directory, applies the config, parses, and in every case deletes the temp directory
 * afterwards.
 */
package oracle.xdo.batch;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import oracle.xdo.XDOException;
import oracle.xdo.batch.object.Auth;
import oracle.xdo.batch.object.Delivery;
import oracle.xdo.batch.object.Fax;
import oracle.xdo.batch.object.Message;
import oracle.xdo.batch.object.Print;
import oracle.xdo.batch.object.Webdav;
import oracle.xdo.common.XDOVersionInfo;
import oracle.xdo.common.config.ConfigLocation;
import oracle.xdo.common.config.ConfigReader;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.net.XDOStreamHandlerFactory;
import oracle.xdo.common.pdf.util.PDFDocMerger;
import oracle.xdo.common.security.https.HttpsURL;
import oracle.xdo.common.util.ReplaceStr;
import oracle.xdo.template.EFTProcessor;
import oracle.xdo.template.FOProcessor;
import oracle.xdo.template.FormProcessor;
import oracle.xdo.template.RTFProcessor;
import oracle.xdo.template.eft.EFTGenerator;
import oracle.xdo.template.pdf.util.FPUtil;
import oracle.xdo.template.pdf.util.FormUtil;
import oracle.xdo.template.pdf.util.VersionUtil;
import oracle.xdo.template.pdf.util.XDOTable;
import oracle.xml.parser.v2.SAXParser;

import org.xml.sax.AttributeList;

/**
 * Document Processor processes an XML request set: it generates the documents described there
 * and delivers them by email, print or fax.
 */
public class DocumentProcessorEngine extends org.xml.sax.HandlerBase implements BatchConstants
{
  /**
   * Version header string, registered once when the class loads through the initializer of the
   * next constant.
   */
  public static final String RCS_ID =
    "$Header:$";

  public static final boolean RCS_ID_RECORDED =
    XDOVersionInfo.recordClassVersion(RCS_ID,"oracle.xdo.batch");

  /**
   * Maps a template or data location string to the local temp copy made by getActualValue4URL, so
   * each location is fetched only once per engine. The map is never cleared, so entries live
   * across requests; the files themselves sit in mTempDir.
   */
  private Hashtable mURLToTempFile = null;
  private SAXParser mSAXParser = null;
  /**
   * Serializer that writes the payload elements of the current inline data block into mDataFile.
   * It is null when no inline block is being captured, and it is set back to null after an
   * IOException so that later events skip writing.
   */
  private XMLDataSerializer mEachDataWriter = null;

  /**
   * The request-set source given to the constructor; process() picks the parse call from its
   * runtime type.
   */
  private Object mXMLInput = null;

  private final String mTempFileExt   = ".xdo";
  private final String mTempFilePrefix = "tempFile.";
  private final String mXMLHeader     = "<?xml version='1.0' encoding='UTF-8'?>";

  /**
   * Counter that numbers every temp file name. It is static, so numbering continues across engines
   * in the same JVM and names never repeat within one run.
   */
  private static int mTempFileNumber = 1;

  /**
   * Directory passed to the constructor. setTempDir uses it if it exists and then sets it to null.
   */
  private String mUserTempDir = null;
  /**
   * Root chosen by setTempDir, either the user directory or the configured system-temp-dir.
   */
  private String mTempRootDir = null;
  /**
   * Subdirectory created under the root for this run. All temp files go here, and the whole tree
   * is removed when process() finishes.
   */
  private String mTempDir     = null;

  // All these output files may be temporary
  private String mOutputFile    = null;

  /**
   * XML data for the current data element: either an inline temp file or the resolved location
   * attribute. It is reset to null when each data element closes.
   */
  private String mDataFile      = null;

  private Hashtable mTemplateLoc_NameTable = null;
  /**
   * Page-number settings from a pagenumber element, kept as strings under x-pos, y-pos,
   * initial-value and initial-page-index; mergeDocs reads them.
   */
  private Hashtable mPNTable = null;
  /**
   * Background text settings: "where" comes from a background element and "title" from a text
   * element. A background element replaces the whole table, so background must come before text
   * for both values to survive; a text element without a title drops the table.
   */
  private Hashtable mTextBGTable = null;

  /**
   * One Message per message element, each cloned from mEmail and carrying its own recipients.
   */
  private Vector    mMessageList = null;
  /**
   * Prototype Message that holds the server settings of the current email element.
   */
  private Message   mEmail       = null;

  /**
   * One Print per print element in the current request.
   */
  private Vector    mPrintList   = null;

  /**
   * Prototype Fax for the current fax element; each number element adds a clone of it to mFaxList.
   */
  private Fax       mFax         = null;
  private Vector    mFaxList    = null;

  private Webdav    mWebdav      = null;

  /**
   * Credentials from the most recent authentication element. The closing fax, email or print
   * element copies them onto its deliveries and then clears them.
   */
  private Auth      mAuth       = null;

  /**
   * Deliveries and output name collected inside a default element. A request that declares no
   * email, print or fax of its own uses these delivery lists.
   */
  private Default   mDefault    = null;

  private URL2Path  mURL2Path   = null;

  /**
   * Pairs of final output name and temp file for the current request. One name may occur several
   * times, and mergeDocs groups those entries into one output.
   */
  private XDOTable    mTempOutputNames = null;

  /**
   * Properties from the default config file plus anything passed to setConfig. After checkProps it
   * holds only String values, with the PDF security keys normalized; the merge step reads it.
   */
  private Properties  mConfigProps     = null;
  /**
   * Copy of mConfigProps without the PDF security keys and without non-String values, and with
   * pdf-security set to false. It is given to the PDF form processor so that per-document output
   * is not encrypted.
   */
  private Properties  mProcessorConfig = null;
  /**
   * Copy taken before non-String values were removed, so it keeps those values while still lacking
   * the security keys. It is given to the RTF and FO processors.
   */
  private Properties  mRTFProcessorConfig = null;
  /**
   * Values of user-variable.* config keys, stored under lower-cased names and substituted into
   * locations by ReplaceStr.replaceVars.
   */
  private Properties  mUserVars = null;

  /**
   * Inline data files created for the current request; cleanTempData deletes them when the request
   * closes.
   */
  private Vector    mTempFileList = null;
  /**
   * Result list returned by process(). Each request appends either its output names or one null.
   */
  private Vector    mOutList      = null;

  /**
   * Set when an inline data element starts. The next payload element opens the serializer and
   * clears it; if it is still set when data closes, the template is copied as the output.
   */
  private boolean   mCreateDataSerializer = false;

  /**
   * Processors exist only while a data element is being closed, and each is set back to null after
   * use.
   */
  private FormProcessor mPDFFormProcessor = null;
  private RTFProcessor  mRTFProcessor  = null;
  private FOProcessor   mFOProcessor   = null;

  // Just maintains the local single instance
  private Runtime mRuntime = null;

  /**
   * Current template. Closing the template sets it to null while closing data reads it, so a data
   * element must close inside its template.
   */
  private Template mTemplate = null;
  private Document mDocument = null;

  /**
   * True when the output name was generated inside the temp directory. The finally block of
   * process() deletes such files, so the result reports null instead of their paths.
   */
  private boolean mNeedOutputDeleted = false;

  /**
   * Text buffers that are non-null only inside message, templatebody and fax number elements;
   * characters() appends to the first one that is non-null.
   */
  private StringBuffer mMessageBody    = null;
  private StringBuffer mTemplateBody   = null;
  private StringBuffer mFaxNumberBuffer = null;

  private BatchUtil mBatchUtil = null;

  /**
   * Locale from the LocaleStr config key, used when a template gives no locale.
   */
  private String  mDefaultLocale = null;

  /**
   * Version attribute of requestset. An embedded index control file is handled only when this is
   * 2.0 or higher.
   */
  private float   mVersion = 1.0f;

  /**
   * While either flag is set, payload events go to mControlFile at level 1 (index file) or level 2
   * (custom contents) instead of the data serializer.
   */
  private boolean mUnderControlFile = false;
  private boolean mUnderCustomContents = false;
  private ControlFile mControlFile   = null;

  /**
   * Page total of the current document, summed over its data elements; it is passed to the control
   * file and reset when the document closes.
   */
  private int mNumberOfPages4DocumentLevel = 0;

  //
  // Init Block
  //
  static
  {
    // register the additional URL protocols
    XDOStreamHandlerFactory.registerNewProtocols();
  }

  /**
   * Builds a fresh Auth for each authentication element. Missing or empty attributes stay unset,
   * and any exception is only logged.
   */
  private void composeAuth( AttributeList _attrList )
  {
    try
    {
      mAuth = new Auth();

      String tempStr = _attrList.getValue("username");
      if( tempStr != null && !"".equals(tempStr))
        mAuth.setUsername(tempStr);
      tempStr = _attrList.getValue("password");
      if( tempStr != null && !"".equals(tempStr))
        mAuth.setPassword(tempStr);
    }
    catch(Exception e)
    {
      Logger.log(e);
    }
  }

  /**
   * Builds the prototype message from the email attributes. Port, from and reply-to are copied
   * even when empty; message elements clone this prototype.
   */
  private void composeEmail( AttributeList _attrList )
  {
    try
    {
      mEmail = new Message();
      String tempStr = _attrList.getValue("server");
      if( tempStr != null || !"".equals(tempStr))
        mEmail.setServer(tempStr);
      tempStr = _attrList.getValue("port");
      if(tempStr != null)
       mEmail.setPort(tempStr);
      tempStr = _attrList.getValue("server-alias");
      if( tempStr != null && !"".equals(tempStr) )
        mEmail.setServerAlias(tempStr);
      tempStr = _attrList.getValue("from");
      if(tempStr != null)
        mEmail.setFrom(tempStr);
      tempStr = _attrList.getValue("reply-to");
      if(tempStr != null)
        mEmail.setReplyTo(tempStr);

    }
    catch(Exception e)
    {
      Logger.log(this, e);
    }
  }

  /**
   * Adds one Print per print element. Printer and server-alias are set directly and every other
   * attribute becomes an IPP property; for example printer="p1" copies="2" gives printer p1 and
   * the property copies=2.
   */
  private void composePrint( AttributeList _attrList )
  {
    Properties propList = new Properties();
    if(mPrintList == null)
      mPrintList = new Vector(1);

    Print print = new Print();
    for(int i = 0; i < _attrList.getLength(); i++ )
    {
      String name         = _attrList.getName(i);
      String value        = _attrList.getValue(i);
      if(name.equals("printer"))
      {
        if( value != null && !"".equals(value) )
          print.setPrinter(value);
      }
      else if(name.equals("server-alias") )
      {
        if( value != null && !"".equals(value) )
          print.setServerAlias(value);
      }
      else
        propList.put(name, value);
    }
    print.setIPPProperties(propList);
    mPrintList.addElement(print);
    Logger.log("One print request is added", 1);
  }

  /**
   * Clones mEmail so that each message shares the server settings and adds its own recipients and
   * subject. Without a preceding email element the message is dropped silently.
   */
  private void composeMessageList( AttributeList _attrList)
  {
    try
    {
      if(mEmail == null) return;
      Message message = (Message) mEmail.clone();

      String tempStr = _attrList.getValue("to");
      if( tempStr != null && !"".equals(tempStr) )
        message.setTo(tempStr);
      tempStr = _attrList.getValue("cc");
      if( tempStr != null && !"".equals(tempStr))
        message.setCc(tempStr);
      tempStr = _attrList.getValue("bcc");
      if( tempStr != null && !"".equals(tempStr))
        message.setBcc(tempStr);

      tempStr = _attrList.getValue("attachment");
      if( tempStr != null && !"".equals(tempStr) )
      {
        // Only a case-insensitive "true" enables the attachment and any other non-empty value
        // disables it; an empty or missing value keeps the prototype's setting.
        if( "true".equalsIgnoreCase(tempStr))
          message.setAttachment(true);
        else
          message.setAttachment(false);
      }

      tempStr = _attrList.getValue("subject");
      if( tempStr != null && !"".equals(tempStr) )
        message.setSubject(tempStr);

      if(mMessageList == null)
        mMessageList = new Vector(1);
      mMessageList.addElement(message);
    }
    catch(Exception e)
    {
      Logger.log(this, e);
    }
  }

  /**
   * Finishes one request: merges its temp outputs, queues every delivery on one DeliveryHelper,
   * and appends the resulting names to _outList, which is created when null and returned.
   */
  private Vector deliverRequestOutput( Vector _outList )
  {
    Vector retArray = _outList;
    if( retArray == null )
      retArray = new Vector(10, 1);

    // A request that produced nothing still adds one null entry, so every request leaves a trace
    // in the result.
    if( mTempOutputNames == null || mTempOutputNames.size() == 0 )
    {
      retArray.addElement(null);
      return retArray;
    }

    // mergeDocs removes entries from the table while it works, so the field is dropped after use.
    Vector mergedDocs = mergeDocs(mTempOutputNames);
    mTempOutputNames = null;
    //
    try
    {
      // Defaults apply only when the request declared none of the three delivery kinds; one own
      // delivery of any kind suppresses all defaults.
      if(mMessageList == null && mPrintList == null && mFaxList == null && mDefault != null )
      {
        mMessageList = mDefault.messageList;
        mPrintList   = mDefault.printList;
        mFaxList    = mDefault.faxList;
      }

      DeliveryHelper deliveryHelper = null;
      //
      // Message List
      //
      if( mMessageList != null )
      {
        // The helper is created lazily on the temp directory and shared by all channels, so
        // submitRequests below sends everything in one batch.
        if( deliveryHelper == null)
          deliveryHelper = new DeliveryHelper(mTempDir);

        for( int i = 0, n = mMessageList.size(); i < n; i++ )
        {
          Message message = (Message) mMessageList.elementAt(i);
          if(message.getAttachment())
          {
            try
            {
              // Only the first merged output is attached, printed or faxed, even when several
              // output names were produced.
              message.addAttachment((String)mergedDocs.elementAt(0), mDocument.output_type);
              // HTML output refers to image files, so the message receives the URI-to-directory
              // mapping recorded during HTML generation.
              if("html".equalsIgnoreCase(mDocument.output_type))
                message.setURIMapping(mURL2Path.current_html_image_uri, mURL2Path.current_html_image_dir);
            }
            catch(Exception e)
            {
              Logger.log(this, e);
            }
          }
          deliveryHelper.addRequest(message);
        }
      }
      //
      // Print List
      //
      if( mPrintList != null )
      {
        if( deliveryHelper == null)
          deliveryHelper = new DeliveryHelper(mTempDir);

        for( int i = 0, n = mPrintList.size(); i < n; i++ )
        {
          Print print = (Print) mPrintList.elementAt(i);
          print.setDocument((String) mergedDocs.elementAt(0), mDocument.output_type);
          deliveryHelper.addRequest(print);
        }
      }
      //
      // Fax List
      //
      if( mFaxList != null )
      {
        if( deliveryHelper == null)
          deliveryHelper = new DeliveryHelper(mTempDir);

        for( int i = 0, n = mFaxList.size(); i < n; i++ )
        {
          Fax fax = (Fax) mFaxList.elementAt(i);
          fax.setDocument((String) mergedDocs.elementAt(0), mDocument.output_type);
          deliveryHelper.addRequest(fax);
        }
      }
      //
      // WebDAV
      //
      if(mWebdav != null)
      {
        if( deliveryHelper == null)
          deliveryHelper = new DeliveryHelper(mTempDir);

      }

      if( deliveryHelper != null )
        deliveryHelper.submitRequests();
    }
    catch(Exception e)
    {
      Logger.log(this, e);
    }
    //
    // Document Unit Post Processing
    //
    if( mergedDocs == null || mergedDocs.size() == 0)
    {
      // do nothing
    }
    else if( mNeedOutputDeleted == false )
    {
      for( int i = 0, n = mergedDocs.size(); i < n; i++)
      {
        retArray.addElement(mergedDocs.elementAt(i));
      }
    }
    else {
      retArray.addElement(null);
    }

    return retArray;
  }

  /**
   * An unique temp file name is returned.
   */
  private synchronized String getTempFile()
  {
    // Builds mTempDir, the separator, the next counter value and ".xdo"; a counter of 7 gives
    // <tempdir>/7.xdo.
    StringBuffer buf = new StringBuffer();
    buf.append(mTempDir);
    buf.append(System.getProperty("file.separator"));
    buf.append(mTempFileNumber++);
    buf.append(mTempFileExt);

    return buf.toString();
  }

  private synchronized String getTempFile(String _templateType, String _outputType)
  {
    // Chooses the extension: a PDF template always yields pdf, output excel yields xls, and
    // anything else uses the output type. An rtf template with html output at counter 8 gives
    // 8.html, while a pdf template with html output gives 8.pdf.
    StringBuffer buf = new StringBuffer();
    buf.append(mTempDir);
    buf.append(System.getProperty("file.separator"));
    buf.append(mTempFileNumber++);
    buf.append('.');
    if("pdf".equalsIgnoreCase(_templateType))
    {
      buf.append("pdf");
    }
    else if("excel".equalsIgnoreCase(_outputType))
    {
        buf.append("xls");
    }
    else
    {
      buf.append(_outputType);
    }

    return buf.toString();
  }

  /*
   * The names of the final output files are returned.
   *
   * CAUTION: the entries of _tempNames are removed while they are processed.
   *
   */
  private Vector mergeDocs(XDOTable _tempNames)
  {
    // Collects the final names. For PDF output, each entry is removed from _tempNames once it is
    // used.
    Vector outOfNameFile = new Vector(1, 1);


    //
    // Other output than PDF Output has no option of merging multiple documents
    //
    if( !"pdf".equalsIgnoreCase(mDocument.output_type) )
    {
      // something wrong in this situation
      if( _tempNames != null && _tempNames.size() > 0 )
      {
        String finalOutName = _tempNames.getKey(0);
        if( replaceFile(_tempNames.getValue(0), finalOutName) )
          outOfNameFile.addElement(finalOutName);
        else return null;
      }
      else return null;
    }
    else {
      // Repeatedly takes the first remaining key and pulls every entry with the same key; entries
      // (a,1), (b,2), (a,3) give group a=[1,3] and then group b=[2].
      while( _tempNames.size() > 0 )
      {
        // collect all temporary documents for the same output name
        String currenFOutName = _tempNames.getKey(0);
        Vector collectedDocs = new Vector();
        collectedDocs.addElement(_tempNames.getValue(0));
        _tempNames.removeCurrentData(0);
        int i = 0;
        // The index advances only when nothing was removed, because a removal shifts the next
        // entry into position i.
        while( i < _tempNames.size())
        {
          if( currenFOutName.equals(_tempNames.getKey(i)) )
          {
            collectedDocs.addElement(_tempNames.getValue(i));
            _tempNames.removeCurrentData(i);
          }
          else i++;
        }
        //
        // We have to further merge these PDF Documents
        //
        if( (mPNTable == null) || ( mPNTable != null && mPNTable.size() <= 0 ) ) // no page number
        {
          if( ( mTextBGTable == null ) || ( mTextBGTable != null && mTextBGTable.size() <= 0 )) // no background
          {
            //
            // If at that level, there are more than 1 document, we have to start merge manually, otherwise, we replace only the name...
            if( collectedDocs.size() > 1 || mConfigProps != null )
            {
              if(mergeDocs(currenFOutName, collectedDocs))
                outOfNameFile.addElement(currenFOutName);
              else
                Logger.log("Some problem is occured when merging temporary documents.", 5);
            }
            else
            {
              if( replaceFile((String) collectedDocs.elementAt(0), currenFOutName) )
                outOfNameFile.addElement(currenFOutName);
            }
          }
          else if(mergeDocs(currenFOutName, collectedDocs))
            outOfNameFile.addElement(currenFOutName);
          else
            Logger.log("Some problem is occured when merging temporary documents.", 5);
        }
        else if(mergeDocs(currenFOutName, collectedDocs))
          outOfNameFile.addElement(currenFOutName);
        else
          Logger.log("Some problem is occured when merging temporary documents.", 5);
      }
    }

    return outOfNameFile;
  }

  /**
   * Moves the temporary document to the output name, copying it if it can't be renamed.
   */
  private boolean replaceFile( String _tempDocName, String _outputDocName)
  {
    try
    {
      if(new File(_outputDocName).exists() && !new File(_outputDocName).delete() )
      {
        StringBuffer buf = new StringBuffer();
        buf.append(_outputDocName);
        buf.append(" can't be written because the existing file can't be overwritten.");
        buf.append("Please set proper permission for the temp directory");
        Logger.log(buf.toString(), 5);
      }

      File tempFromFile = new File(_tempDocName);
      File tempToFile   = new File(_outputDocName);
      if(tempFromFile.renameTo(tempToFile) == false)
      {
        Logger.log("File is not renamed, thus, the output is copied manually.", 1);
        byte[] buffer = new byte[10240];
        int amt = 0;

        FileInputStream fis = new FileInputStream(_tempDocName);
        FileOutputStream fos = new FileOutputStream(_outputDocName);
        while ((amt = fis.read(buffer)) != -1)
        {
          fos.write(buffer,0,amt);
        }
        fos.close();
        fis.close();

        // delete old
        new File(_tempDocName).delete();
      }
    }
    catch(Exception e)
    {
      Logger.log(e);
      return false;
    }

    return true;
  }

  /**
   * Merges the collected PDF documents into the output, applying background text and page numbers.
   */
  private boolean mergeDocs(String _initOut, Vector _collectedDocs)
  {
    if(_collectedDocs == null || _collectedDocs.size() == 0)
      return false;

    try
    {
      // Page selector for the watermark taken from the "where" setting. It stays 0 when that value
      // is missing or not numeric, and then setWatermarkTo is not called.
      int d = 0;
      //
      // Merge Documents first
      //
      int numOfPdfDocs = _collectedDocs.size();
      File[] pdfDocs = new File[numOfPdfDocs];
      for( int i = 0; i < numOfPdfDocs; i++)
        pdfDocs[i] = new File((String)_collectedDocs.elementAt(i));

      File targetPdfDoc = new File(_initOut);
      File tempPdfFile = null;
      PDFDocMerger pdfDocMerger = new PDFDocMerger(pdfDocs, targetPdfDoc);
      //
      // If there exist background option, we have to place it.
      //
      if(mTextBGTable != null && mTextBGTable.size() > 0 )
      {
        try
        {
          pdfDocMerger.setTextDefaultWatermark( ( String) mTextBGTable.get("title"));
          String wh = (String) mTextBGTable.get("where");
          if(wh != null)
          {
            try{
              d = Integer.parseInt(wh);
            }catch(NumberFormatException nfe){ }
          }
        }
        catch(Exception e)
        {
          Logger.log("Background:::Text is incorrectly specified.", 4);
          Logger.log(e);
        }
      }
      //
      // If there exist page offset option, we have to place it.
      //
      if(mPNTable != null && mPNTable.size() > 0 )
      {
        // If a value is missing or unparsable, the error is logged and the remaining page-number
        // steps are skipped; settings applied before the failure stay, and merging still proceeds.
        try
        {
          String x, y = null;
          x = (String) mPNTable.get("x-pos");
          y = (String) mPNTable.get("y-pos");
          pdfDocMerger.setPageNumberCoordinates( VersionUtil.parseFloat(x), VersionUtil.parseFloat(y) );
          int i = Integer.parseInt((String) mPNTable.get("initial-value"));
          String pgIndex = (String)  mPNTable.get("initial-page-index");
          if(pgIndex != null)
            pdfDocMerger.setPageNumberValue( i, Integer.parseInt(pgIndex));
          else
            pdfDocMerger.setPageNumberValue( i );
        }
        catch(Exception e)
        {
          Logger.log("Page Number is incorrectly specified.", 4);
          Logger.log(e);
        }
      }
      //
      // Apply the remaining settings
      //
      if( d > 0 )
        pdfDocMerger.setWatermarkTo(d);
      // The full config is applied first, so the two explicit settings after it override any
      // config values, which makes the merger use this run's temp subdirectory.
      if( mConfigProps != null )
        pdfDocMerger.setConfig(mConfigProps);
      pdfDocMerger.setConfig("system-temp-dir", mTempDir);
      pdfDocMerger.setConfig("pdf-document-no-field", "true");

      pdfDocMerger.mergePDFDocs();
      targetPdfDoc = null;

      // Delete all documents
      for( int i = 0; i < numOfPdfDocs; i++)
      {
        String curFile = (String) _collectedDocs.elementAt(i);
        if( new File(curFile).delete())
        {
          if(Logger.isEnabled(1))
          {
            StringBuffer buf = new StringBuffer(curFile);
            buf.append(" is deleted...");
            Logger.log(buf.toString(), 1);
            curFile = null;
          }
        }
        else
        {
          StringBuffer buf = new StringBuffer(curFile);
          buf.append(" can't be deleted somehow. Please delete it manually...");
          Logger.log(buf.toString(), 5);
          curFile = null;
        }
      }

      return true;
    }
    catch(Exception e){}

    return false;
  }

  /**
   * Re-compose XML Serializer ends tag
   */
  private void recomposeEndTag(String _name)
  {
    // After an IOException the writer is closed and set to null, so the rest of this data block is
    // skipped and its data file stays incomplete.
    if( mEachDataWriter != null )
    {
      try
      {
        mEachDataWriter.serializeEndElement(_name);
      }
      catch( java.io.IOException ioe )
      {
        mEachDataWriter.close();
        mEachDataWriter = null;
        Logger.log("XML Data couldn't be recomposed because of IOException", 5);
        Logger.log(this, ioe);
      }
    }
  }

  /**
   * Re-compose XML Serializer starts tag
   */
  private void recomposeStartTag(String _name, AttributeList _attrs)
  {
    if( mEachDataWriter != null )
    {
      try
      {
        mEachDataWriter.serializeStartElement(_name, _attrs);
      }
      catch( java.io.IOException ioe )
      {
        mEachDataWriter.close();
        mEachDataWriter = null;
        Logger.log("XML Data couldn't be recomposed because of IOException", 5);
        Logger.log(this, ioe);
      }
    }
  }

  /**
   * Re-compose XML Serializer character data tag
   */
  private void recomposeCData(char[] _ch, int _start, int _length)
  {
    if( mEachDataWriter != null )
    {
      try
      {
        // Characters pass through BatchUtil.substituteChars before being written, the same
        // treatment characters() gives control file text.
        mEachDataWriter.serializeCData( mBatchUtil.substituteChars(_ch, _start, _length));
      }
      catch( java.io.IOException ioe )
      {
        mEachDataWriter.close();
        mEachDataWriter = null;
        Logger.log("XML Data couldn't be recomposed because of IOException", 5);
        Logger.log(this, ioe);
      }
    }
  }

  private String correctUserVars(String _inStr)
  {
    return ReplaceStr.replaceVars(_inStr, mUserVars);
  }

  /**
   * Reads user variables, html image settings and locale from the configuration
   * and prepares the processor configurations and the pdf security settings.
   */
  private void checkProps()
  {
    if( mConfigProps == null )
      return;

    for(Enumeration en = mConfigProps.keys(); en.hasMoreElements() ;)
    {
      String key = (String)en.nextElement();
      Logger.log("Documentrocessor ::: Property Key ---> " + key, 1);

      if( key.startsWith( "user-variable" ))
      {
        try {
          if(mUserVars == null)
            mUserVars = new Properties();
          // The variable name is whatever follows "user-variable" and one separator character,
          // lower-cased; "user-variable.OUT_DIR" is stored as "out_dir".
          String remainder = key.substring("user-variable".length() + 1).toLowerCase();
          String value     = mConfigProps.getProperty(key);
          mUserVars.put( remainder.toLowerCase(), value);
          if( remainder.equalsIgnoreCase("XDO_QA_CURR_DIR") )
            mConfigProps.remove(key);
        }catch(java.lang.NullPointerException npe)
        {
          Logger.log(npe);
        }
      }
      else if("html-image-dir".equalsIgnoreCase(key))
      {
        mURL2Path.default_html_image_dir = mConfigProps.getProperty(key);
      }
      else if("html-image-base-uri".equalsIgnoreCase(key))
      {
        mURL2Path.default_html_image_uri = mConfigProps.getProperty(key);
      }
      else if("LocaleStr".equalsIgnoreCase(key))
      {
        mDefaultLocale = mConfigProps.getProperty(key);
      }
    }

    // rearrange the security settings
    mProcessorConfig = (Properties) mConfigProps.clone();
    deleteSecurity(mProcessorConfig);
    mProcessorConfig.put( "pdf-security", "false");

    // The clone is taken before non-String values are removed, so the RTF and FO config keeps them
    // while the other two sets lose them.
    mRTFProcessorConfig = (Properties)mProcessorConfig.clone();
    deleteObjectValue(mProcessorConfig);
    deleteObjectValue(mConfigProps);

    // Unless security is explicitly "false", a permissions password turns it on. When it is on,
    // the encryption level becomes "0", together with no-changing-the-document, if missing or "0",
    // and "1" for any other value; "2", for example, becomes "1".
    if("false".equalsIgnoreCase(mConfigProps.getProperty("pdf-security")))
    {
      // proceed
    }
    else {
      // a permissions password turns security on
      String permissionsPass = mConfigProps.getProperty("pdf-permissions-password");
      if( !(permissionsPass == null) ) {
        mConfigProps.put( "pdf-security", "true");
      }
      if("true".equalsIgnoreCase(mConfigProps.getProperty("pdf-security")))
      {
        String encryptValue = mConfigProps.getProperty("pdf-encryption-level");

        if( encryptValue == null || "0".equals(encryptValue))
        {
          mConfigProps.put("pdf-encryption-level", "0");
          mConfigProps.put("pdf-no-changing-the-document", "true");
        }
        else
        {
          mConfigProps.put("pdf-encryption-level", "1");
        }
      }
    }
  }

  /**
   * Removes all properties whose value is not a String.
   */
  private void deleteObjectValue(Properties _props)
  {
    if( _props == null )
      return;

    for(Enumeration en = _props.keys(); en.hasMoreElements() ;)
    {
      Object key = en.nextElement();
      Object value = _props.get(key);
      if( !(value instanceof java.lang.String) )
      {
        _props.remove(key);
      }
    }
  }

  /**
   * Removes all pdf security properties.
   */
  private void deleteSecurity(Properties _props)
  {
    if( _props == null )
      return;

    _props.remove( "pdf-security" );
    _props.remove( "pdf-open-password" );
    _props.remove( "pdf-permissions-password" );
    _props.remove( "pdf-permissions" );
    _props.remove( "pdf-encryption-level" );
    _props.remove( "pdf-no-printing" );
    _props.remove( "pdf-no-changing-the-document" );
    _props.remove( "pdf-no-cceda" );
    _props.remove( "pdf-no-accff" );
    _props.remove( "pdf-enable-accessibility" );
    _props.remove( "pdf-enable-copying" );
    _props.remove( "pdf-changes-allowed" );
    _props.remove( "pdf-printing-allowed" );
  }

  /**
   * This method checks the protocol and then convert the URL to the TempLoc
   */
  private String getActualValue4URL(String _URLName) throws java.io.IOException, Exception
  {
    try
    {
      if(_URLName == null)
        return _URLName;

      // 1st Cache check
      String retFileName = (String) mURLToTempFile.get(_URLName);
      if( retFileName != null )
        return retFileName;

      StringBuffer buf = new StringBuffer();
      buf.append(mTempDir);
      buf.append(System.getProperty("file.separator"));
      buf.append(mTempFileNumber++);
      buf.append(mTempFileExt);
      retFileName = buf.toString();

      URL templateURL = null;
      if( _URLName.startsWith("https") )
      {
        byte[] inputStream = HttpsURL.getContent(_URLName);
        FPUtil.saveStreamToFile(inputStream, retFileName);
        inputStream = null;
      }
      else
      {
        templateURL = new URL(_URLName);
        InputStream inputStream = templateURL.openStream();
        FPUtil.saveStreamToFile(inputStream, retFileName);
        inputStream.close();
      }
      // Only successful fetches are cached, so a failed location is attempted again the next time
      // it appears.
      mURLToTempFile.put(_URLName, retFileName);
      return retFileName;

    } catch(java.net.MalformedURLException mue)
    {
      // it may be file name or embedded data
      return _URLName;
    }
    catch( java.io.IOException ioe )
    {
      // An unreadable URL is logged and null is returned, leaving the caller without a template or
      // data file.
      Logger.log("The URL ( " + _URLName + " ) is invalid.", 4);
    }
    return null;
  }

  /**
   * The single-argument form labels the event with "startElement()", whichever handler calls it;
   * nothing is built unless level-1 logging is enabled.
   */
  private void logEvent(String _event)
  {
    logEvent(_event, "startElement()");
  }

  private void logEvent(String _event, String _calledMethod)
  {
    if(Logger.isEnabled(1))
    {
      StringBuffer buf = new StringBuffer();
      buf.append("========================> ");
      buf.append(_calledMethod);
      buf.append(" ::: ");
      buf.append(_event);
      buf.append(" is entered");
      buf.append(" <========================");
      Logger.log(this, buf.toString(), 1);
    }
  }

  /**
   * Copies the current credentials onto every delivery in the list, including deliveries added
   * earlier in the same request by another element of that kind.
   */
  private void setAuth(Vector _list)
  {
    if(mAuth == null || _list == null) return;

    for( int i = 0, n = _list.size(); i < n; i++ )
    {
      Delivery delivery = (Delivery) _list.elementAt(i);
      delivery.setUsername( mAuth.getUsername() );
      delivery.setPassword( mAuth.getPassword() );
    }
  }

  /**
   * Temporary Directory will be set
   */
  private void setTempDir() throws IOException
  {
    // First search user specified temp dir
    if(mUserTempDir != null  && new File(mUserTempDir).exists() )
    {
      // set mTemprootDir
      mTempRootDir = mUserTempDir;
      mUserTempDir = null;
    }
    else
    {
      // Then search system default temp dir
      if( mConfigProps == null )
      {
        StringBuffer buf = new StringBuffer();
        buf.append("Please specify the tmpDir value to constructor ");
        buf.append("or setup the default configuration");
        buf.append(" with system temp directory information correctly");
        throw new java.io.FileNotFoundException(buf.toString());
      }
      String systemTempDir = mConfigProps.getProperty("system-temp-dir");

      if(systemTempDir != null && new File(systemTempDir).exists())
        mTempRootDir = systemTempDir;
      else if(systemTempDir != null && !new File(systemTempDir).exists())
      {
        StringBuffer buf = new StringBuffer();
        buf.append("Following temporary directory value ");
        buf.append("in the xdo.cfg <");
        buf.append(systemTempDir);
        buf.append("> is incorrect. Please specify a proper directory.");
        throw new java.io.FileNotFoundException(buf.toString());
      }
      else
      {
        StringBuffer buf = new StringBuffer();
        buf.append("Temporary Directory information");
        buf.append(" could not be obtained anywhere.");
        throw new java.io.FileNotFoundException(buf.toString());
      }
    }

    try {
      mTempDir = FPUtil.createTempSubDir( mTempRootDir );
    }
    catch(Exception e) // temp dir cannot be created
    {
      Logger.log(this, e);
      throw new java.io.FileNotFoundException("Please make sure if the temporary directory information is correct");
    }
  }


  /**
   * Only prepares the parser, with this object as its handler and a dummy DTD, and loads the
   * default config; nothing is read until process().
   */
  private DocumentProcessorEngine(Object _inXMLInput,  String _tmpDir)
  {
    mUserTempDir = _tmpDir;
    // Parser
    mSAXParser = new SAXParser();
    // use a dummy DTD
    mSAXParser.setDoctype(FPUtil.getDummyDTD());
    mSAXParser.setDocumentHandler(this);
    Logger.log("Oracle XML Parser version ::: " + mSAXParser.getReleaseVersion(), 1 );

    mXMLInput  = _inXMLInput;

    // Just maintains the local single instance
    mRuntime = Runtime.getRuntime();

    mURLToTempFile = new Hashtable();

    mBatchUtil = new BatchUtil();

    mURL2Path = new URL2Path();

    // Load the default xdo.cfg
    mConfigProps = getDefaultProperties();
  }

  /**
   * Returns null when the config file location is unknown or reading fails; setConfig then starts
   * an empty Properties.
   */
  private Properties getDefaultProperties()
  {
    Properties retProps = null;

    try{
      String path = ConfigLocation.getPath(0);
      if(path == null)
        Logger.log(this, "The xdo.cfg can't be found.", 1);
      else
        retProps = ConfigReader.read(path, null);
    }
    catch(Throwable th){ Logger.log(this, th); }

    return retProps;
  }

  public DocumentProcessorEngine(InputStream _inXMLInput,  String _tmpDir)
  {
    this( (Object) _inXMLInput, _tmpDir );
  }

  public DocumentProcessorEngine(String _URLName,  String _tmpDir)
  {
    this( (Object) _URLName, _tmpDir );
  }

  public DocumentProcessorEngine(Reader _inXMLInput,  String _tmpDir) throws IOException
  {
    this( (Object) _inXMLInput, _tmpDir );
  }

  /**
   * Parses the input once, driving all the handlers below, and returns the accumulated result
   * list, which is null if no request element closed.
   */
  public Vector process() throws java.io.IOException, Exception
  {
    try
    {
      // The temp directory comes first because setTempDir reads system-temp-dir from the raw
      // config before checkProps rewrites it.
      setTempDir();
      checkProps();

      if( mXMLInput instanceof InputStream )
      {
        mSAXParser.parse((InputStream) mXMLInput);
      }
      else if( mXMLInput instanceof Reader )
      {
        mSAXParser.parse((Reader) mXMLInput);
      }
      else if( mXMLInput instanceof String )
      {
        // in this case, xml source may be file or url
        URL sourceUrl = FormUtil.createURL((String) mXMLInput);
        mSAXParser.parse(sourceUrl);
      }
      else if( mXMLInput instanceof URL )
      {
        mSAXParser.parse((URL) mXMLInput);
      }
    }
    catch(java.io.IOException ioe)
    {
      throw ioe;
    }
    catch(org.xml.sax.SAXException se)
    {
      throw se;
    }
    catch(Exception e)
    {
      throw e;
    }
    finally {
      // Runs on success and on failure, removing every temp file, including temp-named outputs and
      // downloaded templates.
      deleteTempFilesAndDirs();
    }

    return mOutList;
  }

  /**
   * Copies each entry through setConfig(String, Object); a null or empty argument is ignored. It
   * must be called before process(), which reads the config once at its start.
   */
  public void setConfig(Properties _prop) throws IllegalArgumentException
  {
  	if(_prop == null || _prop.size() == 0)
      return;
    String key;

    for(Enumeration en = _prop.keys(); en.hasMoreElements() ;)
    {
      key = (String)en.nextElement();
      setConfig(key, _prop.get(key));
    }
  }

  /**
   * A later value replaces an earlier one under the same key, including values loaded from the
   * default config file.
   */
  public void setConfig(String _propName, Object _propValue) throws IllegalArgumentException
  {
    if( _propName == null || _propValue == null )
      throw new IllegalArgumentException("The property name and value must not be null");

    if( mConfigProps == null )
      mConfigProps = new Properties();

    mConfigProps.put( _propName, _propValue);
  }

  public void characters(char[] _ch, int _start, int _length)
    throws org.xml.sax.SAXException
  {
    // Control file text is routed by level and not serialized. The text is still appended to the
    // active buffer below, because SAX may deliver one text node in several chunks.
    if(mUnderControlFile)
    {
      String data = mBatchUtil.substituteChars(_ch, _start, _length); // this is how we process before we write
      mControlFile.addCData( data, 1 );
    }
    else if(mUnderCustomContents)
    {
      String data = mBatchUtil.substituteChars(_ch, _start, _length); // this is how we process before we write
      mControlFile.addCData( data, 2 );
    }
    else
      recomposeCData( _ch, _start, _length );

    if( mMessageBody != null )
    {
      mMessageBody.append(_ch, _start, _length);
    }
    else if(mTemplateBody != null)
    {
      mTemplateBody.append(_ch, _start, _length);
    }
    else if( mFaxNumberBuffer != null )
    {
      mFaxNumberBuffer.append(_ch, _start, _length);
    }
  }

  /**
   * Elements without the "xapi" prefix are payload, and command elements are chosen by name
   * suffix, so any prefix ending such as a namespace works as long as the name starts with "xapi".
   */
  public void startElement(String _name, AttributeList _attrList)
    throws org.xml.sax.SAXException
  {
    if( _name == null || "".equals(_name))
      return;
    // Have to review the following is acceptable or not!
    else if( ! _name.startsWith("xapi") )
    {
      if(mUnderControlFile)
        mControlFile.addStartElement(_name, _attrList, 1);
      else if(mUnderCustomContents)
        mControlFile.addStartElement(_name, _attrList, 2);
      else {
        // The serializer opens on the first payload element after an inline data start, so the
        // embedded root element begins the temp file. If opening fails, this element is dropped
        // and the flag stays set.
        if( mCreateDataSerializer )
        {
          try
          {
            mDataFile = getTempFile();
            mEachDataWriter = new XMLDataSerializer(mDataFile);
            // mTempFileList is created by the request element, so inline data has to appear inside
            // a request.
            mTempFileList.addElement(mDataFile);
          }
          catch(FileNotFoundException fnfe)
          {
            Logger.log("Temporary file can't be created. Thus, this data can't be processed.", 5);
            return;
          }
          catch(java.io.IOException ioe)
          {
            Logger.log("Temporary file can't be created. Thus, this data can't be processed.", 5);
            return;
          }
          mCreateDataSerializer = false;
        }
        recomposeStartTag(_name, _attrList);
      }
    }
    else if( _name.endsWith("data") )
    {
      String locationAtr = _attrList.getValue("location");
      //
      if( locationAtr == null || "inline".equalsIgnoreCase(locationAtr) || "".equals(locationAtr) )
      {
        // Have to write the content successfully into a temporary file
        mCreateDataSerializer = true;
      }
      else
      {
        try
        {
          // Here the location is fetched before variables are substituted into the result, the
          // opposite order from the template location.
          mDataFile = ReplaceStr.replaceVars(getActualValue4URL(locationAtr), mUserVars);
        }
        catch(Exception e)  // the data file could not be found
        {
          Logger.log(this, e);
          mDataFile = null;
        }
      }
    }
    else if( _name.endsWith("template") )
    {
      // Try to create file and save the URL Stream there
      mTemplate = new Template();
      // The template inherits the document's config location, so the document element must open
      // before its templates.
      if( mDocument != null )
        mTemplate.config_location = mDocument.config_location;

      // Variables are substituted first, and the result is then fetched into a local temp copy
      // when it is a URL.
      mTemplate.location = ReplaceStr.replaceVars(_attrList.getValue("location"),mUserVars);
      if( mTemplate.location != null )
      {
        try
        {
          mTemplate.location = getActualValue4URL(mTemplate.location);
        }
          catch(Exception e)  // the Template file could not be found
        {
          Logger.log(this, e);
          Logger.log("The template " + mTemplate.location + " can't be fetched.", 5);
        }
      }
      mTemplate.locale = _attrList.getValue("locale");
      if( mTemplate.locale == null || "".equals(mTemplate.locale))
      {
        if(mDefaultLocale != null && !"".equals(mDefaultLocale))
          mTemplate.locale = mDefaultLocale;
      }
      mTemplate.type = _attrList.getValue("type");
      if(mTemplate.type == null)
        mTemplate.type = "pdf";

      // In case of control file, more than 1 document could be generated...
      if(mOutputFile == null)
      {
        mOutputFile = getTempFile(mTemplate.type, mDocument.output_type);
        mNeedOutputDeleted = true;
      }
    }
    else if( _name.endsWith("text") )
    {
      String titleStr = _attrList.getValue("title");
      if( titleStr != null)
      {
        if( mTextBGTable == null )
        {
          mTextBGTable = new Hashtable(1);
        }
        mTextBGTable.put("title", titleStr);
      }
      else
      {
        mTextBGTable = null;
      }
    }
    else if( _name.endsWith("background") )
    {
      // Creates a new table, which discards any title set by an earlier text element.
      String whereStr = _attrList.getValue("where");
      if( whereStr != null)
      {
        mTextBGTable = new Hashtable(2);
        mTextBGTable.put("where", whereStr);
      }
    }
    else if( _name.endsWith("pagenumber") )
    {
      // Attributes that are absent are simply left out, and mergeDocs treats a missing value as a
      // page-number error.
      mPNTable = new Hashtable(4);
      String tempStr = _attrList.getValue("x-pos");
      if( tempStr != null )
        mPNTable.put("x-pos", tempStr);
      tempStr = _attrList.getValue("y-pos");
      if( tempStr != null )
        mPNTable.put("y-pos", tempStr);
      tempStr = _attrList.getValue("initial-value");
      if( tempStr != null )
        mPNTable.put("initial-value", tempStr);
      tempStr = _attrList.getValue("initial-page-index");
      if( tempStr != null )
        mPNTable.put("initial-page-index", tempStr);

    }
    else if( _name.endsWith("image") )
    {
      // not processed
    }
    else if( _name.endsWith("request") )
    {
      // Each request starts with its own temp-file list and output table.
      mTempFileList = new Vector(2);
      mTempOutputNames = new XDOTable(1, 1);
    }
    else if( _name.endsWith("document") )
    {
      mDocument = new Document();
      mDocument.config_location = _attrList.getValue("config-location");
      mDocument.output_type    = _attrList.getValue("output-type");
      if(mDocument.output_type == null)
        mDocument.output_type = "pdf";
    }
    else if( _name.endsWith("filesystem") )
    {
      // The path is resolved against the working directory, so the result list and delivery get an
      // absolute path.
      mOutputFile = ReplaceStr.replaceVars(_attrList.getValue("output"),mUserVars);

      // Use absolute path
      String absPath = new File(mOutputFile).getAbsolutePath();
      if( absPath != null )
        mOutputFile = absPath;
    }
    else if( _name.endsWith("delivery") )
    {
    }
    else if( _name.endsWith("print") )
    {
      composePrint( _attrList);
    }
    else if( _name.endsWith("email") )
    {
      composeEmail( _attrList);
    }
    else if( _name.endsWith("message") )
    {
      // The body buffer is created before the message is composed; endElement uses it to fill in
      // the newest message.
      mMessageBody = new StringBuffer();
      composeMessageList(_attrList);
    }
    else if( _name.endsWith("fax") )
    {
      String tempStr = _attrList.getValue("server");
      mFax = new Fax();
      if( tempStr != null && !"".equals(tempStr))
        mFax.setServer(tempStr);
      tempStr = _attrList.getValue("server-alias");
      if(tempStr != null && !"".equals(tempStr))
        mFax.setServerAlias(tempStr);
      tempStr = _attrList.getValue("proxy");
      if(tempStr != null && !"".equals(tempStr))
        mFax.setProxy(tempStr);

    }
    else if( _name.endsWith("number") )
    {
      // A number outside a fax element leaves no buffer, so its text is ignored.
      if( mFax == null) return;
      mFaxNumberBuffer = new StringBuffer();
    }
    else if( _name.endsWith("authentication") )
    {
      composeAuth(_attrList);
    }
    else if( _name.endsWith("config") )
    {
      // nothing to do
    }
    else if( _name.endsWith("customcontents") )
    {
      // Custom contents count only inside an open control file; otherwise their payload goes to
      // the data serializer.
      if(mControlFile != null)
        mUnderCustomContents = true;
    }
    else if( _name.endsWith("indexfile") )
    {
      // Embedded ControlFile only with version 2.0 or later
      if( mVersion >= 2.0f )
      {
        try{
          String outFile = _attrList.getValue("output");
          mControlFile = new ControlFile(outFile);

          mUnderControlFile = true;
        }catch(Throwable th)
        {
          Logger.log( th );
          mUnderControlFile = false;
        }
      }
    }
    else if( _name.endsWith("default") )
    {
      mDefault = new Default();
    }
    else if( _name.endsWith("templatebody") )
    {
      mTemplateBody = new StringBuffer();
    }
    else if( _name.endsWith("requestset") )
    {
      // A missing or unparsable version counts as 1.0, which disables index files.
      String vstr = _attrList.getValue("version");
      if( vstr == null )
        mVersion = 1.0f;
      else {
        try{
          mVersion = VersionUtil.parseFloat(vstr);
        }
        catch(Throwable th)
        {
          mVersion = 1.0f;
        }
      }
    }
  }

  public void endElement(String _name) throws org.xml.sax.SAXException
  {
    if( _name == null || "".equals(_name))
      ;
    // Have to review the following is acceptable or not!
    else if( ! _name.startsWith("xapi") )
    {
      if(mUnderControlFile)
        mControlFile.addEndElement(_name, 1);
      else if(mUnderCustomContents)
        mControlFile.addEndElement(_name, 2);
      else
        recomposeEndTag(_name);
    }
    else if( _name.endsWith("data") ) // Start PDF processing
    {
      // A fresh temp name for this data element's output; it is recorded only when generation
      // succeeds.
      String tempName = getTempFile();

      // Inline data with no payload element uses the template itself as the output; the copy is
      // counted toward the document's pages only for a PDF template under a control file.
      if(mCreateDataSerializer) // We copy the template name into temp out name
      {
        FPUtil.copyFile(new File(mTemplate.location), new File(tempName));
        mTempOutputNames.put(mOutputFile, tempName);
        mCreateDataSerializer = false;

        try
        {
          if(mControlFile != null && "pdf".equalsIgnoreCase(mTemplate.type))
          {
            // count the pages of the copied document
            FormProcessor pdfProcessor = new FormProcessor();
            pdfProcessor.setTemplate(tempName);
            int pages = pdfProcessor.getPageNumber();
            mNumberOfPages4DocumentLevel = mNumberOfPages4DocumentLevel + pages;
            pdfProcessor = null;
          }
        }
        catch(Throwable th)
        {
          Logger.log(mOutputFile + " attachment's page number can't be obtained.", 1);
        }
      }
      else // We have to call processor
      {
        // The data file is closed before any processor reads it, so all serialized content has
        // been written out.
        if(mEachDataWriter != null)
          mEachDataWriter.close();
        mEachDataWriter = null;

        String templateType = mTemplate.type;
        String templateLoc  = mTemplate.location;

        if( "pdf".equalsIgnoreCase(templateType) )
        {
          // Make sure that the output type is also PDF
          mDocument.output_type = "pdf";
          // try FormProcessor
          mPDFFormProcessor = new FormProcessor();
          mPDFFormProcessor.setTemplate(templateLoc);
          mPDFFormProcessor.setData(mDataFile);
          mPDFFormProcessor.setOutput(tempName);
          mPDFFormProcessor.setLocale(mTemplate.locale);
          mPDFFormProcessor.makeOutputFlat(true);

          // The template's config file is applied first and mProcessorConfig after it.
          if(mTemplate.config_location != null)
          {
            try
            {
              mPDFFormProcessor.setConfig(mTemplate.config_location);
            }
            catch(FileNotFoundException fnfe)
            {
              Logger.log(this, fnfe);
            }
          }
          if( mProcessorConfig != null )
            mPDFFormProcessor.setConfig(mProcessorConfig);

          // Only a successful run records the output, but the page count is still attempted.
          if( mPDFFormProcessor.process() == true)
            mTempOutputNames.put(mOutputFile, tempName);

          try{
            int pages = mPDFFormProcessor.getPageNumber();
            mNumberOfPages4DocumentLevel = mNumberOfPages4DocumentLevel + pages;
          }catch( Throwable th )
          {
            Logger.log("PageNumber can't be obtained", 1);
          }

          mPDFFormProcessor = null;
        }
        else if( "etext".equalsIgnoreCase(templateType) )
        {
          // eText output is plain text. It is produced in two steps: the template is turned into
          // XSL, which is then applied to the data, and the intermediate XSL file is removed.
          mDocument.output_type = "text";
          try
          {
            String intermediateXSL = getTempFile();
            rtf2xsl( templateLoc, intermediateXSL );
            xsl2text( intermediateXSL, mDataFile, tempName );
            mTempOutputNames.put(mOutputFile, tempName);
            //
            new File(intermediateXSL).delete();
          }
          catch(java.io.IOException ioe)
          {
            Logger.log( this, ioe );
            return;
          }
          catch( XDOException xdoe )
          {
            Logger.log( this, xdoe );
            return;
          }
        }
        else
        {
          // An RTF template is first turned into an XSL-FO file, and then templateType is switched
          // so that the FO branch below renders it.
          if( "rtf".equalsIgnoreCase(templateType))
          {
            String intermediateOutPut = getTempFile();
            try{
              mRTFProcessor = new RTFProcessor(templateLoc);
              mRTFProcessor.setOutput(intermediateOutPut);
              if(mRTFProcessorConfig != null)
                mRTFProcessor.setConfig(mRTFProcessorConfig);
              mRTFProcessor.process();
           }
            catch(java.io.IOException ioe)      {
              Logger.log( this, ioe );
              return;
            }
            catch( XDOException xdoe )
            {
              Logger.log( this, xdoe );
              return;
            }
            templateType = "xslfo";
            templateLoc = intermediateOutPut;
            mRTFProcessor = null;
          }
          if( "xslfo".equalsIgnoreCase(templateType) )
          {
            mFOProcessor = new FOProcessor();
            if(mTemplate.config_location != null)
              mFOProcessor.setConfig(mTemplate.config_location);
            if(mRTFProcessorConfig != null)
              mFOProcessor.setConfig(mRTFProcessorConfig);
            if(mTemplate.locale != null && !"".equals(mTemplate.locale))
              mFOProcessor.setLocale(mTemplate.locale);
            mFOProcessor.setTemplate(templateLoc);
            mFOProcessor.setData    (mDataFile);
            mFOProcessor.setOutput  (tempName);
            mFOProcessor.setOutputFormat( getOutputFormat(mDocument.output_type) );

            // if the output format is html
            if( "html".equalsIgnoreCase(mDocument.output_type))
            {
              // if the html image default directory and default uri is set
              if( mURL2Path.default_html_image_uri != null )
              {
                // set as current directory and uri
                mURL2Path.current_html_image_dir = mURL2Path.default_html_image_dir;
                mURL2Path.current_html_image_uri = mURL2Path.default_html_image_uri;
              }
              else
              {
                String outputDir = mBatchUtil.getOutputDir(mOutputFile);
                // then we set to null, so that image area will be reset
                mURL2Path.current_html_image_dir = null;
                mURL2Path.current_html_image_uri = null;
                // images go to the output directory
                Properties htmlProps = new Properties();
                htmlProps.put("html-image-dir", outputDir);
                mFOProcessor.setConfig(htmlProps);
              }
            }

            try
            {
              mFOProcessor.generate();
              int pages = mFOProcessor.getTotalPageNumber();
              mNumberOfPages4DocumentLevel = mNumberOfPages4DocumentLevel + pages;
            }
            catch( XDOException xdoe )
            {
              Logger.log( this, xdoe );
              return;
            }
            catch(Exception e)
            {
              Logger.log( this, e );
              return;
            }

            // A run that raised no exception but wrote no file is logged at level 1 and leaves
            // this output unrecorded.
            if(new File(tempName).exists())
            {
              if(mTempOutputNames == null)
                mTempOutputNames = new XDOTable();
              mTempOutputNames.put(mOutputFile, tempName);
            }
            else
            {
              if(Logger.isEnabled(1))
              {
                StringBuffer buf = new StringBuffer();
                buf.append("Part of ");
                buf.append(mOutputFile);
                buf.append(" generation failed");
                Logger.log(buf.toString(), 1);
              }
            }
            // A changed type means templateLoc is the intermediate FO file from the RTF step, so
            // it is deleted.
            if(!templateType.equalsIgnoreCase(mTemplate.type))
              new File(templateLoc).delete();

            mFOProcessor = null;
          }
        }
      }

      mDataFile = null;
    }
    else if( _name.endsWith("template") )
    {
      mTemplate = null;
    }
    else if( _name.endsWith("templatebody") )
    {
      // Saves the embedded template to a temp file and points the current template, or otherwise
      // the default, at it; this element must close before the data that uses it.
      if(mTemplateBody != null)
      {
        String tempName = getTempFile();
        boolean successful = mBatchUtil.saveTemplate(mTemplateBody, tempName);
        if( successful )
        {
          if(mTemplate != null)
            mTemplate.location = tempName;
          else if(mDefault != null)
            mDefault.templateLocation = tempName;
        }
        else {
          Logger.log("Embedded template couldn't be saved.", 5); }
        mTemplateBody = null;
        tempName = null;
      }
    }
    else if( _name.endsWith("message") )
    {
      // The text belongs to the message added by this element's start, which is the last one in
      // the list.
      if( mMessageBody.length() > 0 )
      {
        if(mMessageList != null )
          ((Message) mMessageList.lastElement()).setMessageBody(mMessageBody.toString());
      }
      mMessageBody = null;
    }
    else if( _name.endsWith("delivery") )
    {
      // Do nothing
    }
    else if( _name.endsWith("number") )
    {
      // Each number element adds one clone of the fax prototype, so a fax element with three
      // numbers yields three faxes.
      if( mFaxNumberBuffer != null )
      {
        Fax fax = (Fax)mFax.clone();
        fax.setNumber(mFaxNumberBuffer.toString());
        if(mFaxList == null)
          mFaxList = new Vector(1);
        mFaxList.addElement(fax);
      }
      mFaxNumberBuffer = null;
    }
    else if( _name.endsWith("fax") )
    {
      // The credentials apply to every fax in the request list and are then cleared; the prototype
      // is cleared too.
      setAuth(mFaxList);
      mAuth = null;
      mFax = null;
    }
    else if( _name.endsWith("email") )
    {
      setAuth(mMessageList);
      mAuth = null;
    }
    else if( _name.endsWith("print") )
    {
      setAuth(mPrintList);
      mAuth = null;
    }
    else if( _name.endsWith("webdav") )
    {
      mAuth = null;
    }
    else if( _name.endsWith("image") )
    {
      // not processed
    }
    else if( _name.endsWith("request") ) // write down the control file and then deliver the output
    {
      // Writes the index file before delivery and then resets all per-request state; mDefault is
      // kept, so it also serves later requests.
      if(mControlFile != null)
      {
        mControlFile.writeGlobalContent();
        mControlFile.clean();
        mControlFile = null;
      }

      mOutList = deliverRequestOutput(mOutList);

      mTempOutputNames = null;
      mPNTable = null;
      mTextBGTable  = null;
      mNeedOutputDeleted = false;
      mMessageList = null;
      mEmail = null;
      mFax = null;
      mFaxList = null;
      mPrintList = null;
      mWebdav = null;
      mOutputFile = null;

      mURL2Path.current_html_image_uri = null;
      mURL2Path.current_html_image_dir = null;

      // Deletes only the inline data files; downloaded templates stay in the temp directory until
      // process() ends.
      cleanTempData();
    }
    else if( _name.endsWith("filesystem") )
    {
    }
    else if( _name.endsWith("config") )
    {
    }
    else if( _name.endsWith("default") )
    {
      // Delivery lists and the output name collected inside a default element move into mDefault
      // and are cleared, so they don't count as the enclosing request's own.
      if( mMessageList != null )
      {
        mDefault.messageList = mMessageList;
        mMessageList = null;
      }
      if( mPrintList != null )
      {
        mDefault.printList = mPrintList;
        mPrintList = null;
      }
      if( mFaxList != null )
      {
        mDefault.faxList = mFaxList;
        mFaxList = null;
      }
      if(mOutputFile != null)
      {
        mDefault.outputName = mOutputFile;
        mOutputFile = null;
      }
    }
    else if( _name.endsWith("document") )
    {
      // Hands the summed page count of this document to the control file, writes its custom
      // content, and restarts the count for the next document.
      if(mControlFile != null)
      {
        // total number of pages of the document
        mControlFile.addNumberOfPagesPerDocument
          (-1, mNumberOfPages4DocumentLevel);
        mControlFile.writeCustomContent();
        mNumberOfPages4DocumentLevel = 0;
      }
    }
    else if( _name.endsWith("indexfile") )
    {
      mUnderControlFile = false;
    }
    else if( _name.endsWith("customcontents") )
    {
      mUnderCustomContents = false;
    }
    else if( _name.endsWith("requestset") )
    {
    }
  }

  /**
   * The EFT processor converts the template into an XSL stylesheet at _outputLocation.
   */
  private void rtf2xsl( String _templateLocation, String _outputLocation )
    throws java.io.IOException, XDOException
  {
    EFTProcessor eftProcessor = new EFTProcessor( _templateLocation );
    eftProcessor.setOutput( _outputLocation );
    eftProcessor.process();
  }

  /**
   * Applies the XSL from rtf2xsl to the XML data and writes the text result to _outputLocation.
   */
  private void xsl2text( String _xslLocation, String _xmlLocation, String _outputLocation )
    throws java.io.IOException
  {
    // Init transformer
    EFTGenerator gen = new EFTGenerator();
    gen.loadXSL(_xslLocation);
    gen.loadXML(_xmlLocation);

    // Init streams
    java.io.FileOutputStream fout = new java.io.FileOutputStream(_outputLocation);
    // Do the transformation
    gen.process(fout);

    fout.close();
  }

  /**
   * Maps an output type to the format code given to FOProcessor: pdf 1, rtf 2, html 3, excel 4.
   * Any other type, and null, gives 1.
   */
  private byte getOutputFormat(String _outputType)
  {
    if( "pdf".equalsIgnoreCase(_outputType) )
    {
      return 1;
    }
    else if( "rtf".equalsIgnoreCase(_outputType) )
    {
      return 2;
    }
    else if( "html".equalsIgnoreCase(_outputType) )
    {
      return 3;
    }
    else if( "excel".equalsIgnoreCase(_outputType) )
    {
      return 4;
    }
    else
      return 1;
  }


  /**
   * Delete all temporary files that is garbage to the processing
   */
  protected void cleanTempData()
  {
    // Deletes each listed file and ignores failed deletes; the list is then set to null so the
    // next request starts fresh.
    if( mTempFileList == null )
      return;

    int totalTempFiles = mTempFileList.size();
    if(mTempFileList.size() == 0)
    {
      mTempFileList = null;
      return;
    }
    for( int i = 0; i < totalTempFiles; i++)
    {
      String currentTempFile = (String) mTempFileList.elementAt(i);
      File delFile = new File(currentTempFile);
      delFile.delete();
    }
    mTempFileList = null;
  }

  /**
   * Receive notification of the beginning of a parse.
   *
   * @exception org.xml.sax.SAXException Any SAX exception, possibly
   *            wrapping another exception.
   */
  public void startDocument() throws org.xml.sax.SAXException
  {
    // Only logs; the document state is set up by the request-level elements.
    logEvent("startDocument");
  }

  /**
   * Receive notification of the end of a parse.
   *
   * @exception org.xml.sax.SAXException Any SAX exception, possibly
   *            wrapping another exception.
   */
  public void endDocument() throws org.xml.sax.SAXException
  {
    logEvent("endDocument");
  }

  /**
   * All temporary files will be deleted
   */
  protected void deleteTempFilesAndDirs()
  {
    // This may be null if the process is not complete properly.
    if(mTempDir == null )
      return;

    File tempDir = new File(mTempDir);
    if( ! tempDir.exists() )
      return;

    String[] deleteFiles = new String[1];
    deleteFiles[0] = mTempDir;

    // FileSearch collects the files under the temp subdirectory and deleteAll removes them.
    FileSearch fileSearch = new FileSearch(deleteFiles);
    fileSearch.search();
    fileSearch.deleteAll();
  }

  /**
   * URL to Path information for html images
   */
  class URL2Path
  {
    /**
     * Defaults come from the html-image-base-uri and html-image-dir config keys.
     */
    public String default_html_image_uri = null;
    public String default_html_image_dir = null;

    /**
     * Current values are set during HTML generation, passed to email attachments, and cleared at
     * the end of each request.
     */
    public String current_html_image_uri = null;
    public String current_html_image_dir = null;
  }

  /**
   * Page number information
   */
  class PageNumber
  {
    public String initial_page_index = null;
    public String initial_value = null;
    public String	x_pos    = null;
    public String	y_pos    = null;
  }

  /**
   * Default delivery information
   */
  class Default
  {
    /**
     * Output name from a filesystem element inside default.
     */
    public String outputName = null;
    /**
     * Delivery lists moved here when the default element closes.
     */
    public Vector faxList = null;
    public Vector messageList = null;
    public Vector printList = null;
    /**
     * Set when an embedded template body closes with no current template.
     */
    public String templateLocation = null;
    public Vector webdavList = null;
  }

  /**
   * Document information
   */
  class Document
  {
    /**
     * Config file applied to each template in the document and to the FO processor.
     */
    public String config_location = null;
    /**
     * Output type, "pdf" when absent; PDF and eText templates overwrite it with pdf and text.
     */
    public String output_type = null;
  }



  /**
   * Template information
   */
  class Template
  {
    public String config_location = null;
    /**
     * Locale from the template, or mDefaultLocale when absent or empty.
     */
    public String locale = null;
    /**
     * Local path after substitution and fetching, or the temp file of an embedded template body.
     */
    public String location = null;
    /**
     * Template kind, "pdf" when absent; endElement also handles etext, rtf and xslfo.
     */
    public String type = null;
  }

}
