/*
 * Drives a batch of document-generation requests described by an XML document, reacting to SAX 1
 * events as they arrive instead of building a tree. Elements whose names start with "xapi" carry
 * instructions such as request, document, template, data, delivery options and defaults, and
 * startElement/endElement keep the current request's state in shared fields. Any other element is
 * treated as inline report data and re-serialized into a temporary file. When a data element ends,
 * the template is run through a PDF form, RTF-to-FO or FO processor into a numbered temp file.
 * When a request ends, those temp files are merged or renamed into the output file and handed to
 * DeliveryHelper for email, print and fax. Call setConfig before process(), because checkProps
 * reads the configuration once before parsing, and process() removes the per-processor temp
 * directory when parsing ends.
 */
package oracle.xdo.batch;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.MalformedURLException;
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
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.pdf.util.PDFDocMerger;
import oracle.xdo.common.util.ReplaceStr;
import oracle.xdo.template.FOProcessor;
import oracle.xdo.template.FormProcessor;
import oracle.xdo.template.RTFProcessor;
import oracle.xdo.template.pdf.util.FPUtil;
import oracle.xdo.template.pdf.util.FormUtil;
import oracle.xdo.template.pdf.util.VersionUtil;
import oracle.xdo.template.pdf.util.XDOTable;
import oracle.xml.parser.v2.SAXParser;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.SAXException;

/**
 * This class processes the Reports Batch XML document. It parses the document with a SAX 1 parser,
 * generates the requested documents, merges the outputs if needed and delivers them.
 */
public class ReportsBatchProcessor extends HandlerBase implements BatchConstants {
  //------------------------------------------------------------------------------------------
  // FIELDS
  //------------------------------------------------------------------------------------------

  // Temporary naming and Mapping data
  private Hashtable mURLToTempFile = null;    // Maps URL Name to the temporary file names
  /**
   * The constructor registers this object as the document handler, so all batch work happens
   * inside the parse() call made by process().
   */
  private SAXParser mSAXParser = null;        // Batch file parser
  /**
   * Non-null only while the inline data of one data element is being copied. The recompose methods
   * close it and set it to null after an IOException, and the rest of that data block is then not
   * written.
   */
  private XMLDataSerializer mEachDataWriter = null;  // Individual XML Data Writer
  /**
   * The public constructors accept an InputStream, a Reader or a String. process() turns a String
   * into a URL with FormUtil.createURL before parsing.
   */
  private Object mXMLInput = null;            // Batch XML Input Document, can be either InputStream, Reader, File Name, URL
  private final String mTempFileExt = ".xdo";     // Temporary File Extension (fixed)
  private final String mTempFilePrefix = "tempFile.";
  private final String mXMLHeader = "<?xml version='1.0' encoding='UTF-8'?>"; // XML Header
  /**
   * Static, so the counter is shared by every instance in the JVM and keeps rising across requests
   * and runs. The temp-name builders post-increment it, so the first name uses 1.
   */
  private static int mTempFileNumber = 1;     // Number for Temporary File
  private String mTempRootDir = null;         // Temporary Root Directory
  /**
   * Created under mTempRootDir by FPUtil.createTempSubDir in the constructor. It is deleted with
   * its contents by deleteTempFilesAndDirs when process() finishes.
   */
  private String mTempDir = null;             // Temporary Directory for this Request
  /**
   * Set by a filesystem element. When a template starts without one, it is set to an invented temp
   * name and mNeedOutputDeleted is raised. It is the key under which this request's temp outputs
   * are grouped for merging.
   */
  private String mOutputFile = null;          // The final output file name
  /**
   * Holds either the temp file that the inline data is serialized into, or the fetched and
   * variable-substituted location of external data. It is cleared after the data element has been
   * processed.
   */
  private String mDataFile = null;            // Data file name

  // Temporary File characteristics supporting merging background text, watermark/background image,
  // and page numbers to the outputs
  private Hashtable mTemplateLoc_NameTable = null;
  /**
   * Holds the keys x-pos, y-pos, initial-value and initial-page-index, filled from a pagenumber
   * element and read by mergeDocs. It is reset to null at the end of each request.
   */
  private Hashtable mPNTable = null;            // Table mapping to the page number coordinates and values
  /**
   * Holds "title" from a text element and "where" from a background element. A background element
   * replaces the whole table, so a title set by an earlier text element is lost. A text element
   * without a title clears the table.
   */
  private Hashtable mTextBGTable = null;        // Background text title and its position

  // Delivery options
  private Vector mMessageList = null;         // Message List for the Message options
  /**
   * Acts as a template for per-recipient messages: composeMessageList clones it for each message
   * element, so a message element that comes before any email element adds nothing.
   */
  private Message mEmail = null;                // The generic email option
  private Vector mPrintList = null;           // Print List
  /**
   * Works the same way as mEmail for faxes: each number element inside a fax clones this object
   * and only sets the number.
   */
  private Fax mFax = null;                    // The generic fax option
  private Vector mFaxList = null;             // Fax List
  private Webdav mWebdav = null;              // Webdav option
  /**
   * Holds the username and password from an authentication element. They are copied into every
   * entry of the matching list when the enclosing fax, email or print element ends, and the field
   * is then cleared.
   */
  private Auth mAuth = null;                  // Auth option

  // Default
  private Default mDefault = null;            // Default element values

  // Outputs characteristics
  private XDOTable mTempOutputNames = null;   // Temporary Output Name (output file as the key, temp file as the value)

  // Configuration data
  private Properties mConfigProps = null;     // The Configuration Properties
  /**
   * A copy of mConfigProps without the PDF security keys, made in checkProps and given to the FO
   * processor. It is null when nothing is left after those keys are removed.
   */
  private Properties mProcessorConfig = null; // For XDO Processor
  /**
   * Keys are the part after the "user-variable" prefix and its separator, lower-cased. The values
   * replace variables in template, data and output locations.
   */
  private Properties mUserVars = null;        // The User Global Variables

  // For temp data
  private Vector mTempFileList = null;        // Temp File List to be deleted later
  /**
   * Accumulates the final output file names across every request in the document. process()
   * returns it, and it stays null if no request produced output.
   */
  private Vector mOutList = null;             // Output List

  // States
  private boolean mCreateDataSerializer = false; // Creates a data serializer for inline Data even for Form Template
  private FormProcessor mPDFFormProcessor = null;// PDF Form Processor
  private RTFProcessor mRTFProcessor = null;  // RTF Processor
  private FOProcessor mFOProcessor = null;    // FO Processor
  private Runtime mRuntime = null;            // Runtime singleton
  private Template mTemplate = null;          // The generic template
  private Document mDocument = null;          // The generic document
  /**
   * Raised when mOutputFile was invented by getTempFile. At the end of the request, the last entry
   * of mOutList is removed so that this internal name is not reported as an output.
   */
  private boolean mNeedOutputDeleted = false; // The output is a temporary file to be dropped from the output list

  // Special temporary data container
  private StringBuffer mMessageBody = null;   // Message Body
  /**
   * Non-null only between the start and end of a templatebody element. characters() appends to it,
   * and endElement saves it as a temp template file.
   */
  private StringBuffer mTemplateBody = null;  // Template Body
  /**
   * Non-null only inside a number element nested in a fax. Its text becomes the number of one
   * cloned Fax.
   */
  private StringBuffer mFaxNumberBuffer = null;// Store the fax number to construct an individual Fax option
  /**
   * Supplies the character substitution applied to re-serialized data and the saving of embedded
   * template bodies.
   */
  private BatchUtil mBatchUtil = null;

  //------------------------------------------------------------------------------------------
  // METHOD DEFINITIONS
  //------------------------------------------------------------------------------------------

  /**
   * Composes the generic Auth option
   */
  private void composeAuth(AttributeList attrList) {
    // An empty or missing attribute leaves that Auth field unset. Any exception is logged, and
    // whatever was already set on the new mAuth is kept.
    try {
      mAuth = new Auth();
      String username = attrList.getValue("username");
      if(username != null && !"".equals(username))
        mAuth.setUsername(username);
      String password = attrList.getValue("password");
      if(password != null && !"".equals(password))
        mAuth.setPassword(password);
    } catch(Exception exc) {
      Logger.log(exc);
    }
  }

  /**
   * Composes the generic email option
   */
  private void composeEmail(AttributeList attrList) {
    try {
      // Replaces any earlier generic email settings. Message elements that follow clone this
      // object, so it must come before them.
      mEmail = new Message();
      String mailserver = attrList.getValue("server");
      if(mailserver != null || !"".equals(mailserver)) {
        mEmail.setServer(mailserver);
      }
      String port = attrList.getValue("port");
      if(port != null)
        mEmail.setPort(port);
      String from = attrList.getValue("from");
      if(from != null)
        mEmail.setFrom(from);
      String replyTo = attrList.getValue("reply-to");
      if(replyTo != null)
        mEmail.setReplyTo(replyTo);

    } catch(Exception exc) {
      Logger.log(this,exc);
    }
  }

  /**
   * Composes a print option and adds it to the print list.
   */
  private void composePrint(AttributeList attrList) {
    // The list is created on first use and keeps print options in document order. Credentials are
    // added later, when the print element ends, through setAuth.
    if(mPrintList == null) {
      mPrintList = new Vector(1);
    }
    Print eachPrint = new Print();
    String printerDest = attrList.getValue("printer");
    if(printerDest != null && !"".equals(printerDest))
      eachPrint.setPrinter(printerDest);
    String copyNo = attrList.getValue("copy-no");
    // A non-numeric copy-no is logged and the copy count is left at the Print object's default.
    // Parsing of the other attributes continues.
    if(copyNo != null && !"".equals(copyNo)) {
      try {
        eachPrint.setCopyNo(Integer.parseInt(copyNo));
      } catch(NumberFormatException nfe) {
        Logger.log(this,nfe);
      }
    }
    String paperSize = attrList.getValue("paper-size");
    if(paperSize != null)
      eachPrint.setPaperSize(paperSize);
    String layout = attrList.getValue("layout");
    if(layout != null)
      eachPrint.setLayout(layout);
    String proxy = attrList.getValue("proxy");
    if(proxy != null)
      eachPrint.setProxy(proxy);
    String sides = attrList.getValue("sides");
    if(sides != null)
      eachPrint.setSides(sides);

    // Every print element adds exactly one entry, even when it carries no attributes.
    mPrintList.addElement(eachPrint);

    Logger.log("One print request is added",1);
  }

  private void composeMessageList(AttributeList attrList) {
    // The clone shares the server, port, from and reply-to of the generic email, but gets its own
    // recipients, subject and attachment flag. Without an earlier email element, the method
    // returns and the list is unchanged.
    try {
      if(mEmail == null)
        return;
      Message message = (Message)mEmail.clone();
      String to = attrList.getValue("to");
      if(to != null && !"".equals(to))
        message.setTo(to);
      String cc = attrList.getValue("cc");
      if(cc != null && !"".equals(cc))
        message.setCc(cc);
      String bcc = attrList.getValue("bcc");
      if(bcc != null && !"".equals(bcc))
        message.setBcc(bcc);
      String attachment = attrList.getValue("attachment");
      if(attachment != null && !"".equals(attachment)) {
        // Any value other than "true" (any case) turns attachments off. A missing or empty
        // attribute leaves the setting copied from the clone.
        if("true".equalsIgnoreCase(attachment))
          message.setAttachment(true);
        else
          message.setAttachment(false);
      }
      String subject = attrList.getValue("subject");
      if(subject != null && !"".equals(subject))
        message.setSubject(subject);

      if(mMessageList == null)
        mMessageList = new Vector(1);
      // The message body is attached later, when the message element ends, to the last element of
      // this list, which is the one added here.
      mMessageList.addElement(message);

    } catch(Exception exc) {
      Logger.log(this,exc);
    }
  }

  /**
   * Deliver the generated output to the destination specified in the request block
   * @param totalOutputList - the output list collected so far
   *
   */
  private Vector deliverRequestOutput(Vector totalOutputList) {
    // The helper is created lazily, so no DeliveryHelper is built for a request without delivery
    // options or Webdav.
    DeliveryHelper deliveryHelper = null;

    // Merges if multiple outputs to be delivered (PDF only)
    if(mTempOutputNames == null || mTempOutputNames.size() == 0)
      return totalOutputList;
    // mergeDocs empties the table as it consumes pairs, and the field is nulled so that the same
    // outputs cannot be delivered twice.
    Vector outList = mergeDocs(mTempOutputNames);
    mTempOutputNames = null;

    try {
      // Even though the delivery options are nested inside of the request block,
      // they are promoted to the Request level.
      // If no delivery options for the request unit, then set the Default values.
      if(mMessageList == null && mPrintList == null && mFaxList == null && mDefault != null ) {
        // Defaults apply only when the request itself named no message, print or fax. Default
        // messages are cloned, and bcc is copied explicitly onto each clone, so the attachments
        // added below stay out of the stored defaults. The print and fax default lists are
        // assigned by reference, so setDocument below changes the shared objects for each request.
        if(mDefault.messageList != null) {
          mMessageList = new Vector(mDefault.messageList.size());
          for(int i=0;i<mDefault.messageList.size();i++) {
            Message defaultMessage = (Message)mDefault.messageList.elementAt(i);
            Message messageCopy = (Message)defaultMessage.clone();
            messageCopy.setBcc(defaultMessage.getBcc());
            mMessageList.addElement(messageCopy);
          }
        }
        mPrintList = mDefault.printList;
        mFaxList = mDefault.faxList;
      }

      if(mMessageList != null) {
        if(deliveryHelper == null)
          deliveryHelper = new DeliveryHelper(mTempDir);
        int messageSize = mMessageList.size();
        for(int i=0;i<messageSize;i++) {
          Message eachMessage = (Message)mMessageList.elementAt(i);
          // Only the first entry of outList is attached, printed or faxed, even when several
          // differently named outputs were produced. An attachment failure is logged and the
          // message is still queued.
          if(eachMessage.getAttachment()) {
            try {
              eachMessage.addAttachment((String)outList.elementAt(0),mDocument.output_type);
            }  catch(Exception exc) {
              Logger.log(this,exc);
            }
          }
          deliveryHelper.addRequest(eachMessage);
        }
      }
      if(mPrintList != null) {
        if(deliveryHelper == null)
          deliveryHelper = new DeliveryHelper(mTempDir);
        int printSize = mPrintList.size();
        for(int i=0;i<printSize;i++) {
          Print eachPrint = (Print)mPrintList.elementAt(i);
          eachPrint.setDocument((String)outList.elementAt(0),mDocument.output_type);
          deliveryHelper.addRequest(eachPrint);
        }
      }
      if(mFaxList != null) {
        if(deliveryHelper == null)
          deliveryHelper = new DeliveryHelper(mTempDir);
        int faxSize = mFaxList.size();
        for(int i=0;i<faxSize;i++) {
          Fax eachFax = (Fax)mFaxList.elementAt(i);
          eachFax.setDocument((String)outList.elementAt(0),mDocument.output_type);
          deliveryHelper.addRequest(eachFax);
        }
      }

      // A Webdav option on its own still creates a helper, so submitRequests is called for it.
      if(mWebdav != null && deliveryHelper == null) {
        deliveryHelper = new DeliveryHelper(mTempDir);
      }

      if(deliveryHelper != null) {
        // All queued message, print and fax requests are sent in one call. Any exception in this
        // block is logged, and the outputs are still added to the returned list below.
        deliveryHelper.submitRequests();
      }

    } catch(Exception exc) {
      Logger.log(this, exc);
    }

    // Composes the Output List
    if(outList != null && outList.size() != 0) {
      // The list is created only when there is something to add, so a run without outputs returns
      // null to the caller of process().
      if(totalOutputList == null) {
        totalOutputList = new Vector(10,1);
      }
      int outListSize = outList.size();
      for(int i=0;i<outListSize;i++)
        totalOutputList.addElement(outList.elementAt(i));
    }

    return totalOutputList;
  }

  /**
   * Builds a bare name with prefix, counter and extension, for example "tempFile.7.xdo" when the
   * counter is 7, and advances the shared counter.
   */
  private String getTempFileName() {
    StringBuffer tempBuf = new StringBuffer();
    tempBuf.append(mTempFilePrefix);
    tempBuf.append(mTempFileNumber++);
    tempBuf.append(mTempFileExt);

    return tempBuf.toString();
  }

  /**
   * Builds a full path inside this request's temp directory, for example "<tempDir>/7.xdo". Each
   * call consumes one counter value, so successive calls return distinct names.
   */
  private String getTempFile() {
    StringBuffer tempBuf = new StringBuffer();
    tempBuf.append(mTempDir);
    tempBuf.append(System.getProperty("file.separator"));
    tempBuf.append(mTempFileNumber++);
    tempBuf.append(mTempFileExt);

    return tempBuf.toString();
  }

  /**
   * Picks the extension from the types: a "pdf" template gives ".pdf" whatever the output type.
   * Otherwise the output type is used, with "excel" mapped to "xls". For example, an rtf template
   * with html output and counter 8 gives "<tempDir>/8.html".
   */
  private String getTempFile(String tempType, String outputType) {
    StringBuffer tempBuf = new StringBuffer();
    tempBuf.append(mTempDir);
    tempBuf.append(System.getProperty("file.separator"));
    tempBuf.append(mTempFileNumber++);
    tempBuf.append('.');

    if("pdf".equalsIgnoreCase(tempType)) {
      tempBuf.append("pdf");
    } else {
      if("excel".equalsIgnoreCase(outputType)) {
        tempBuf.append("xls");
      } else {
        tempBuf.append(outputType);
      }
    }

    return tempBuf.toString();
  }

  /**
   * Merges the set of outputs.
   */
  private Vector mergeDocs(XDOTable tempOutputPairs) {
    // Returns the final output names created from the pairs. It returns null when a non-PDF rename
    // fails or the table is empty.
    Vector outList = new Vector(1,1);
    Vector tempOutputNames;

    //------------------------------
    // Merge or Rename Document
    //------------------------------
    if(!"pdf".equalsIgnoreCase(mDocument.output_type)) {
      // For non-PDF output only the first pair is used, and its temp file is renamed to the output
      // name. Any other pairs are left in the table.
      if(tempOutputPairs != null && tempOutputPairs.size() > 0) {
        String destFile = tempOutputPairs.getKey(0);
        String tempFile = tempOutputPairs.getValue(0);
        if(replaceFile(tempFile,destFile)) {
          outList.addElement(destFile);
          return outList;
        } else
          return null;
      } else
        return null;
      }

    // Even though the data requests are merged, multiple file names can be specified.
    String outputName,currOutputName;
    // Each pass takes the first key, pulls every pair with that key out of the table and produces
    // one output. The inner loop advances i only when nothing was removed, because a removal
    // shifts later entries down. For example, pairs (a,t1),(b,t2),(a,t3) give a merge of t1 and t3
    // into a, then a second pass for t2 into b.
    while(tempOutputPairs.size() > 0) {
      outputName = tempOutputPairs.getKey(0);
      tempOutputNames = new Vector();
      tempOutputNames.addElement(tempOutputPairs.getValue(0));
      tempOutputPairs.removeCurrentData(0);

      for(int i = 0;i < tempOutputPairs.size();) {
        currOutputName = tempOutputPairs.getKey(i);
        if(outputName.equals(currOutputName)) {
          tempOutputNames.addElement(tempOutputPairs.getValue(i));
          tempOutputPairs.removeCurrentData(i);
        } else {
          i++;
        }
      } // End of Sub-For Loop

      // Merging is used when page numbers or text are set, when there is more than one part, or
      // when any configuration exists. Otherwise the single part is simply renamed, which keeps
      // plain outputs cheap.
      if(((mPNTable  != null && mPNTable.size() > 0) ||
          (mTextBGTable != null && mTextBGTable.size() > 0) ||
          tempOutputNames.size() > 1 || mConfigProps != null)) {
        // If it is specified, merges or adds the text and Page numbers
        if(mergeDocs(outputName, tempOutputNames)) {
          outList.addElement(outputName);
        } else {
          // A failed merge is logged, and the name is left out of the returned list, so nothing is
          // delivered for it.
          Logger.log("Some problem is occured when merging temporary documents.",5);
        }

      } else {
        // renames this document name to the designated output file
        if(replaceFile((String)tempOutputNames.elementAt(0),outputName)) {
          outList.addElement(outputName);
        }
      }
    }

    return outList;
  }

  /**
   * If there exists the same file, overwrite it by deleting it first
   */
  private boolean replaceFile(String originalFile,String destFile) {
    // Deleting an existing destination first lets the rename take its place. A failed delete is
    // only logged, and the result of the rename decides the return value.
    try {
      // Deletes if destFile exists. Otherwise, it cannot be written afterwards.
      if(new File(destFile).exists()) {
        if(!new File(destFile).delete()) {
          StringBuffer logBuf = new StringBuffer();
          logBuf.append(destFile);
          logBuf.append(" can't be written because the existing file can't be overwritten.");
          logBuf.append("Please set proper permission for the temp directory");
          Logger.log(logBuf.toString(),5);
          logBuf = null;
        }
      }

      // File.renameTo reports failure with false rather than an exception, and that value is
      // passed straight back to the caller.
      return new File(originalFile).renameTo(new File(destFile));
    } catch(Exception fnfe) {
      Logger.log(fnfe);
      return false;
    }
  }

  /**
   * Merges multiple PDF Files.
   */
  private boolean mergeDocs(String outputName, Vector tempOutputNames) {
    // Returns false on empty input or on any exception from the merger. In those cases the parts
    // stay in the temp directory until deleteTempFilesAndDirs removes them.
    if(tempOutputNames == null || tempOutputNames.size() == 0)
      return false;
    try {
      // Zero means the watermark placement is not changed. A positive "where" value from a
      // background element is applied after the text and page number settings.
      int bgWhere = 0;
      int numOfTempFiles = tempOutputNames.size();
      File[] inFiles = new File[numOfTempFiles];
      for(int i = 0; i < numOfTempFiles;i++) {
        inFiles[i] = new File((String)tempOutputNames.elementAt(i));
      }
      File outFile = new File(outputName);

      // Merges Documents
      PDFDocMerger pdfMerger = null;
      pdfMerger = new PDFDocMerger(inFiles,outFile);

      // Watermark
      if(mTextBGTable != null && mTextBGTable.size() > 0) {
        try {
          String title = (String)mTextBGTable.get("title");
          pdfMerger.setTextDefaultWatermark(title);

          String where = (String)mTextBGTable.get("where");
          if(where != null) {
            try {
              // A non-numeric "where" is ignored, and the value stays 0.
              bgWhere = Integer.parseInt(where);
            } catch(NumberFormatException nfe) {}
          }

        } catch(Exception exc) {
          Logger.log("Background:::Text is incorrectly specified.",4);
          Logger.log(exc);
        }
      }

      // Page Numbers
      if(mPNTable != null && mPNTable.size() > 0) {
        try {
          String xPos = (String)mPNTable.get("x-pos");
          String yPos = (String)mPNTable.get("y-pos");
          // A missing or non-numeric coordinate or initial-value ends up in the catch below. It is
          // logged at level 4, and the merge continues.
          pdfMerger.setPageNumberCoordinates(VersionUtil.parseFloat(xPos),VersionUtil.parseFloat(yPos));

          // initial-value is required whenever page numbers are requested. initial-page-index is
          // optional and picks the two-argument form.
          int initialValue = Integer.parseInt((String)mPNTable.get("initial-value"));
          String initPageIdx = (String)mPNTable.get("initial-page-index");
          if(initPageIdx != null) {
            pdfMerger.setPageNumberValue(initialValue,Integer.parseInt(initPageIdx));
          } else {
            pdfMerger.setPageNumberValue(initialValue);
          }
        } catch(Exception exc) {
          Logger.log("Page Number is incorrectly specified.",4);
          Logger.log(exc);
        }
      }

      if(bgWhere > 0) {
        pdfMerger.setWatermarkTo(bgWhere);
      }

      // The full configuration, including the PDF security keys adjusted by checkProps, goes to
      // the merger, unlike mProcessorConfig.
      if(mConfigProps!=null)
        pdfMerger.setConfig(mConfigProps);
      pdfMerger.setConfig("system-temp-dir",mTempDir);
      pdfMerger.mergePDFDocs();
      pdfMerger = null;

      // Deletes Temporary Files
      String tempFile;
      StringBuffer msgBuffer;
      // Parts are deleted only after mergePDFDocs succeeds. A part that cannot be deleted is
      // logged at level 5 and left for the final directory cleanup.
      for(int i = 0; i < numOfTempFiles;i++) {
        tempFile = (String)tempOutputNames.elementAt(i);
        if(new File(tempFile).delete()) {
          if(Logger.isEnabled(1)) {
            msgBuffer = new StringBuffer(tempFile);
            msgBuffer.append(" is deleted...");
            Logger.log(msgBuffer.toString(),1);
            msgBuffer = null;
          }
        } else {
          msgBuffer = new StringBuffer(tempFile);
          msgBuffer.append(" can't be deleted somehow. Please delete it manually...");
          Logger.log(msgBuffer.toString(),5);
          msgBuffer = null;
        }
      }
      return true;

    } catch(Exception exc) {
      return false;
    }
  }

  /**
   * Serialize the EndElement of the SAX Event
   */
  private void recomposeEndTag(String elementName) {
    // On failure the writer is closed and dropped, so the rest of the current data block is not
    // serialized. A new writer is opened only for the next inline data element.
    if(mEachDataWriter != null) {
      try {
        mEachDataWriter.serializeEndElement(elementName);
      } catch(IOException ioe) {
        mEachDataWriter.close();
        mEachDataWriter = null;
        Logger.log("XML Data couldn't be recomposed because of IOException",5);
        Logger.log(this, ioe);
      }
    }
  }

  /**
   * Serialize the Start Tag of the SAX Event
   */
  private void recomposeStartTag(String elementName, AttributeList attrList) {
    if(mEachDataWriter != null) {
      try {
        mEachDataWriter.serializeStartElement(elementName,attrList);
      } catch(IOException ioe) {
        mEachDataWriter.close();
        mEachDataWriter = null;
        Logger.log("XML Data couldn't be recomposed because of IOException",5);
        Logger.log(this, ioe);
      }
    }
  }

  /**
   * Serializes the character data of the SAX Event
   */
  private void recomposeCData(char[] cdata,int offset,int length) {
    if(mEachDataWriter != null) {
      try {
        // Character data passes through BatchUtil.substituteChars before it is written, so the
        // temp data file gets the substituted text rather than the raw chars.
        mEachDataWriter.serializeCData(mBatchUtil.substituteChars(cdata,offset,length));
      } catch(IOException ioe) {
        mEachDataWriter.close();
        mEachDataWriter = null;
        Logger.log("XML Data couldn't be recomposed because of IOException",5);
        Logger.log(this, ioe);
      }
    }
  }

  /**
   * Corrects the location by replacing the user variables with their values.
   */
  private String correctUserVars(String location) {
    // Replaces variables in the location with values from mUserVars.
    return ReplaceStr.replaceVars(location,mUserVars);
  }

  /**
   * If the "user-variable" properties were set, then store the user vars into memory (mUserVars)
   * Copies mConfigProps without the security-related properties into mProcessorConfig for the
   * processors.
   * If there exists the properties taking care of PDF Password and Permissions, we change the property
   * to satisfy our current PDF Encryption level.
   */
  private void checkProps() {
    // Runs once, at the start of process(), before any element is handled. Properties set later
    // are not seen by the user-variable or encryption logic.
    if(mConfigProps == null)
      return;
    String key;
    String userVar;
    String userVarValue;
    for(Enumeration keys = mConfigProps.keys();keys.hasMoreElements(); ) {
      key = (String)keys.nextElement();
      // For example, the key "user-variable.REPORT_DIR" becomes the variable "report_dir". The
      // substring skips the prefix plus one separator character.
      if(key.startsWith("user-variable")) {
        try {
          if(mUserVars==null)
            mUserVars=new Properties();
          userVar = key.substring("user-variable".length()+1).toLowerCase();
          userVarValue = mConfigProps.getProperty(key);
          mUserVars.put(userVar.toLowerCase(),userVarValue);
          // This variable is kept in mUserVars but removed from the configuration, so it does not
          // reach the merger or the processors.
          if(userVar.equalsIgnoreCase("XDO_QA_CURR_DIR"))
            mConfigProps.remove(key);
        } catch(NullPointerException npe) {
          Logger.log(npe);
        }
      }
    }

    // Copy the properties without the security-related ones
    mProcessorConfig = (Properties)mConfigProps.clone();
    // The processors get the configuration without security keys, while mConfigProps keeps them,
    // adjusted below, for PDFDocMerger.
    deleteSecurity(mProcessorConfig);
    if(mProcessorConfig.size() == 0) // Nothing left after removing the security-related props
      mProcessorConfig = null;

    // And set the permission properties based on the current PDF Encryption restrictions
    String ownerPW = mConfigProps.getProperty("pdf-permissions-password");
    // Any owner password turns on pdf-security, even if that key was not set.
    if(ownerPW != null) {
      mConfigProps.put("pdf-security","true");
    }
    String encLevel = mConfigProps.getProperty("pdf-encryption-level");
    // Any level other than "0" is stored as "1". For example, "2" becomes "1". A missing or "0"
    // level sets level 0 and also sets pdf-no-changing-the-document to true.
    if(encLevel != null && !"0".equals(encLevel)) {
      mConfigProps.put("pdf-encryption-level","1");
    } else {
      mConfigProps.put("pdf-encryption-level","0");
      mConfigProps.put("pdf-no-changing-the-document","true");
    }
  }

  /**
   * Deletes the security-related properties
   */
  private void deleteSecurity(Properties config) {
    // Keys that are not present are skipped silently by Properties.remove.
    if(config == null)
      return;

    config.remove("pdf-security");
    config.remove("pdf-open-password");
    config.remove("pdf-permissions-password");
    config.remove("pdf-permissions");

    config.remove("pdf-encryption-level");
    config.remove("pdf-no-printing");
    config.remove("pdf-no-changing-the-document");
    config.remove("pdf-no-cceda");
    config.remove("pdf-no-accff");
    config.remove("pdf-enable-accessibility");
    config.remove("pdf-enable-copying");
    config.remove("pdf-changes-allowed");
    config.remove("pdf-printing-allowed");
  }

  /**
   * The document specific configuration location or the template/data location on the web will be fetched
   * and saved into the temporary file location.
   */
  private String getActualValue4URL(String attrValue) throws IOException,Exception {
    // Results are cached per location string, so a template or data location used again in the
    // same run is fetched only once.
    try {
      String tempFile4URL = (String)mURLToTempFile.get(attrValue);
      if(tempFile4URL != null)
        return tempFile4URL;
      StringBuffer tempBuf = new StringBuffer();
      tempBuf.append(mTempDir);
      tempBuf.append(System.getProperty("file.separator"));
      tempBuf.append(mTempFileNumber++);
      tempBuf.append(mTempFileExt);
      tempFile4URL = tempBuf.toString();
      tempBuf = null;

      // A plain file path is not a valid URL, so the MalformedURLException handler returns it
      // unchanged. It still consumes a counter value first.
      URL url = new URL(attrValue);
      InputStream inStream = url.openStream();
      FPUtil.saveStreamToFile(inStream,tempFile4URL);
      // The stream is closed only after a successful save, and the temp path is cached only then.
      inStream.close();

      mURLToTempFile.put(attrValue,tempFile4URL);
      return tempFile4URL;
    } catch(MalformedURLException exc) {
      return attrValue;
    } catch(IOException exc) {
      // An unreachable URL is logged at level 4 and yields null, so callers get no location for
      // that template or data.
      Logger.log("The URL ( "+ attrValue + " ) is invalid.",4);
      return null;
    }
  }

  /**
   * Logs the startElement and endElement events
   */
  private void logEvent(String elementName) {
    logEvent(elementName,"startElement()");
  }
  private void logEvent(String elementName, String where) {
    // The message is built only when level-1 logging is enabled, so nothing is spent on it
    // otherwise.
    if(Logger.isEnabled(1)) {
      StringBuffer logBuffer = new StringBuffer();
      logBuffer.append("========================> ");
      logBuffer.append(where);
      logBuffer.append(" ::: ");
      logBuffer.append(elementName);
      logBuffer.append(" is entered");
      logBuffer.append(" <========================");
      Logger.log(this, logBuffer.toString(),1);
    }
  }

  /**
   * If there exist the top-level auth options, they should be assigned to all the delivery options
   * in the list
   */
  private void setAuth(Vector list) {
    // Sets the same credentials on every entry in the list, including entries added by earlier
    // elements of the same request.
    if(mAuth == null || list == null)
      return;
    Delivery delivery;
    int listSize = list.size();
    for(int i=0;i<listSize;i++) {
      delivery = (Delivery)list.elementAt(i);
      delivery.setUsername(mAuth.getUsername());
      delivery.setPassword(mAuth.getPassword());
    }
  }

  //------------------------------------------------------------------------------------------
  // CONSTRUCTOR
  //------------------------------------------------------------------------------------------

  private ReportsBatchProcessor(Object xmlInput, String tmpDir) throws FileNotFoundException {
    // The parser reports its events to this object, so startElement, endElement and characters are
    // driven from within parse().
    mSAXParser = new SAXParser();
    mSAXParser.setDoctype(FPUtil.getDummyDTD());
    mSAXParser.setDocumentHandler(this);
    Logger.log("Oracle XML Parser version ::: " + SAXParser.getReleaseVersion(), 1);

    mXMLInput = xmlInput;
    mTempRootDir = tmpDir;
    // Creates a Temporary Directory for this processor
    try {
      // A temp directory that cannot be created is logged and turned into a FileNotFoundException,
      // so no processor exists without its temp directory.
      mTempDir = FPUtil.createTempSubDir(mTempRootDir);
    } catch(Exception exc) {
      Logger.log(this, exc);
      throw new FileNotFoundException("Please make sure if the temporary directory information is correct");
    }
    mRuntime = Runtime.getRuntime();
    // The URL cache must exist before parsing, because getActualValue4URL reads it without a null
    // check.
    mURLToTempFile = new Hashtable();
    mBatchUtil = new BatchUtil();
  }

  public ReportsBatchProcessor(InputStream xmlInputStream, String tmpDir) throws FileNotFoundException {
    this((Object)xmlInputStream,tmpDir);
  }

  public ReportsBatchProcessor(String xmlInput, String tmpDir) throws FileNotFoundException {
    this((Object)xmlInput,tmpDir);
  }

  public ReportsBatchProcessor(Reader xmlInput, String tmpDir) throws FileNotFoundException {
    this((Object)xmlInput,tmpDir);
  }

  //------------------------------------------------------------------------------------------
  // Processing Method - Batch the Parsing and Processing Request to the FormProcessor
  //------------------------------------------------------------------------------------------

  public Vector process() {
    try {
      // Settles user variables and the PDF security settings before the first element arrives.
      checkProps();
      if (mXMLInput instanceof InputStream)
      {
        mSAXParser.parse((InputStream)mXMLInput);
      }
      else if (mXMLInput instanceof Reader)
      {
        mSAXParser.parse((Reader)mXMLInput);
      }
      else if (mXMLInput instanceof String)
      {
        // A String input is treated as a location and converted to a URL before parsing.
        URL xmlURL = FormUtil.createURL((String)mXMLInput);
        mSAXParser.parse(xmlURL);
      }
      else if (mXMLInput instanceof URL)
      {
        mSAXParser.parse((URL)mXMLInput);
      }
    }
    catch(IOException ioe)
    {
      // Parse errors are logged and not rethrown. The caller gets the outputs of the requests
      // completed before the error.
      Logger.log("The input XML can't be processed and parsed.",5);
      Logger.log(this, ioe);
    }
    catch(SAXException saxexc)
    {
      Logger.log(this, saxexc);
    }
    catch(Throwable e)
    {
      // Any other failure ends the processing with the outputs generated so far
      Logger.log(this, e);
    }
    finally
    {
      // The per-processor temp directory is removed whether parsing succeeded or not. Outputs
      // renamed or merged to other locations remain.
      deleteTempFilesAndDirs();
    }

    // Holds the names from every request that produced output, or null if none did.
    return mOutList;
  }

  //------------------------------------------------------------------------------------------
  // Configuration Method
  //------------------------------------------------------------------------------------------

  public void setConfig(Properties configProp) throws IllegalArgumentException {
    // Each entry goes through the two-argument form, so a key that is already set takes the new
    // value.
    if(configProp == null || configProp.size() == 0)
      return;
    String key;
    for(Enumeration keys = configProp.keys();keys.hasMoreElements(); ) {
      key = (String)keys.nextElement();
      setConfig(key,configProp.getProperty(key));
    }
  }

  public void setConfig(String propName, String propValue) throws IllegalArgumentException {
    // A null name or value is rejected with IllegalArgumentException, because Properties cannot
    // hold nulls.
    if(propName == null || propValue == null)
      throw new IllegalArgumentException("The property name and value must not be null");
    if(mConfigProps == null)
      mConfigProps = new Properties();
    mConfigProps.put(propName,propValue);
  }

  //------------------------------------------------------------------------------------------
  // Exposed DefaultHandler methods
  //------------------------------------------------------------------------------------------

  public void characters(char[] cdata, int start, int length) throws SAXException {
    // Character data is written first whenever a data writer is open. Then at most one buffer
    // receives the same text, checked in the order message body, template body, fax number.
    recomposeCData(cdata,start,length);

    if(mMessageBody != null) {
      mMessageBody.append(cdata,start,length);
    } else if(mTemplateBody != null) {
      mTemplateBody.append(cdata,start,length);
    } else if(mFaxNumberBuffer != null) {
      mFaxNumberBuffer.append(cdata,start,length);
    }
  }

  public void startElement(String elementName, AttributeList attrList) throws SAXException {
    logEvent(elementName);

    // Names are matched by prefix and suffix, so "xapi" with any namespace separator is handled.
    // For example, "xapi:template" is matched by endsWith("template").
    if(elementName == null || "".equals(elementName))
      return;

    // Non-xapi elements belong to the inline report data and are re-serialized unchanged into the
    // temp data file.
    if(!elementName.startsWith("xapi")) {
      // The writer is opened lazily at the first data element after an inline data start tag, so
      // the temp file begins with the data's own root element.
      if(mCreateDataSerializer) {
        try {
          mDataFile = getTempFile();
          mEachDataWriter = new XMLDataSerializer(mDataFile);
          // The data file is registered for deletion at the end of the request. mTempFileList is
          // created when the request element starts.
          mTempFileList.addElement(mDataFile);
        } catch(FileNotFoundException fnfe) {
          Logger.log("Temporary file can't be created. Thus, this data can't be processed.",5);
          return;
        } catch(IOException ioe) {
          Logger.log("Temporary file can't be created. Thus, this data can't be processed.",5);
          return;
        }
        // The flag is cleared once the writer exists. endElement reads it still set to mean that
        // no inline data arrived.
        mCreateDataSerializer = false;
      }
      recomposeStartTag(elementName,attrList);
    } else {
      if(elementName.endsWith("data")) {
        String dataLoc = attrList.getValue("location");
        // No location, an empty location or "inline" means that the following child elements are
        // the data. Any other value is fetched or used as a path.
        if(dataLoc == null || "inline".equalsIgnoreCase(dataLoc) ||
                "".equals(dataLoc)) { // For inline Data
          mCreateDataSerializer = true;
        } else {
          try {
            // Unlike the template location, this location is fetched first, and variables are
            // substituted in the resulting path afterwards.
            mDataFile = ReplaceStr.replaceVars(getActualValue4URL(dataLoc),mUserVars);
          } catch(Exception exc) {
            Logger.log(this, exc);
            mDataFile = null;
          }
        }
      } else if(elementName.endsWith("template")) {
        mTemplate = new Template();
        // The template inherits the document's config location, so a document element must come
        // before the template for this to apply.
        if(mDocument != null)
          mTemplate.config_location = mDocument.config_location;
        mTemplate.location = ReplaceStr.replaceVars(attrList.getValue("location"),mUserVars);
        if(mTemplate.location != null) {
          try {
            mTemplate.location = getActualValue4URL(mTemplate.location);
          } catch(Exception exc) {
            Logger.log(this, exc);
            Logger.log("The template " + mTemplate.location + " can't be fetched.", 5);
          }
        }
        mTemplate.locale = attrList.getValue("locale");
        mTemplate.type = attrList.getValue("type");
        // A template without a type is treated as a PDF form template.
        if(mTemplate.type == null)
          mTemplate.type = "pdf";

        // Without a filesystem output, the output goes to a temp name such as "<tempDir>/5.pdf",
        // and the name is later removed from the returned list. This reads mDocument, so a
        // document element must precede the template.
        if(mOutputFile==null) {
          mOutputFile = getTempFile(mTemplate.type,mDocument.output_type);
          mNeedOutputDeleted = true;
        }
      } else if(elementName.endsWith("text")) {
        String bgTitle = attrList.getValue("title");
        if(bgTitle != null) {
          if(mTextBGTable == null)
            mTextBGTable = new Hashtable(1);
          // Only the title is stored here. A background element that follows replaces the table
          // and drops it.
          mTextBGTable.put("title",bgTitle);
        } else
          mTextBGTable = null;
      } else if(elementName.endsWith("background")) {
        String bgWhere = attrList.getValue("where");
        if(bgWhere != null) {
          mTextBGTable = new Hashtable(2);
          mTextBGTable.put("where", bgWhere);
        }
      } else if(elementName.endsWith("pagenumber")) {
        // Each pagenumber element starts a fresh table. Attributes it lacks are simply absent, and
        // mergeDocs then logs the resulting failure.
        mPNTable = new Hashtable(4);
        String xPos = attrList.getValue("x-pos");
        if(xPos != null)
          mPNTable.put("x-pos",xPos);
        String yPos = attrList.getValue("y-pos");
        if(yPos != null)
          mPNTable.put("y-pos",yPos);
        String initValue = attrList.getValue("initial-value");
        if(initValue != null)
          mPNTable.put("initial-value", initValue);
        String initPageIdx = attrList.getValue("initial-page-index");
        if(initPageIdx != null)
          mPNTable.put("initial-page-index",initPageIdx);
      } else if(elementName.endsWith("image")) {
        // Image elements are not handled
      } else if(elementName.endsWith("request")) {
        // Each request block starts with its own temporary files and outputs
        mTempFileList = new Vector(2);    // Temp file list to be deleted later
        // Each request starts with an empty temp-output table, which deliverRequestOutput consumes
        // when the request ends.
        mTempOutputNames = new XDOTable(1,1);
      } else if(elementName.endsWith("document")) {
        // Document indicates either PDF, RTF, etc
        mDocument = new Document();
        // The config location is copied into each template that starts after this element.
        mDocument.config_location = attrList.getValue("config-location");
        mDocument.output_type = attrList.getValue("output-type");
        if(mDocument.output_type == null) { // DEFAULT is PDF
          // A document without an output type produces PDF.
          mDocument.output_type = "pdf";
        }
      } else if(elementName.endsWith("filesystem")) {
        /**
         * Save the entire output (merged) into the location specified in the "output" attribute
         */
        mOutputFile = ReplaceStr.replaceVars(attrList.getValue("output"),mUserVars);
      } else if(elementName.endsWith("delivery")) {
      } else if(elementName.endsWith("print")) {
        // Sets the Printer Option
        composePrint(attrList);
      } else if(elementName.endsWith("email")) {
        // The email element only sets shared server settings. Recipients come from the message
        // elements that follow.
        composeEmail(attrList);
      } else if(elementName.endsWith("message")) {
        // The body buffer is started before the message is composed, so characters go to it even
        // when composeMessageList adds nothing.
        mMessageBody = new StringBuffer();// Text Data could be encoded as the CDATA
        composeMessageList(attrList);
      } else if(elementName.endsWith("fax")) {
        String ippServer = attrList.getValue("server");
        // A fax element without a server is ignored, and mFax stays null, so its number elements
        // are skipped too.
        if(ippServer == null || "".equals(ippServer))
          return;
        // Replaces any earlier fax settings. Only the server and proxy are shared by the numbers
        // that follow.
        mFax = new Fax();
        mFax.setServer(ippServer);
        String proxy = attrList.getValue("proxy");
        if(proxy != null && !"".equals(proxy))
          mFax.setProxy(proxy);
      } else if(elementName.endsWith("number")) {
        // A fax number is only collected inside a fax element
        if(mFax == null)
          return;
        // Starts collecting the digits. Number elements outside a fax returned above and collect
        // nothing.
        mFaxNumberBuffer = new StringBuffer();
      } else if(elementName.endsWith("authentication")) {
        // Credentials apply to the enclosing fax, email or print element and are copied when that
        // element ends.
        composeAuth(attrList);
      } else if(elementName.endsWith("config")) {
      } else if(elementName.endsWith("default")) {
        // A new default element replaces any earlier defaults completely.
        mDefault = new Default();
      } else if(elementName.endsWith("templatebody")) {
        // Embedded template text is collected here. When the element ends, it is saved and used as
        // the current template or the default template.
        mTemplateBody = new StringBuffer();// XML Templates could be encoded as the CDATA

      } else if(elementName.endsWith("requestset")) {
      }
    }
  }

  public void endElement(String elementName) throws SAXException {
    logEvent(elementName,"endElement()");

    if(elementName == null || "".equals(elementName))
      return;

    // Gets the End Element
    if(!elementName.startsWith("xapi")) {
      // Closes the matching tag in the serialized data file, if a writer is open.
      recomposeEndTag(elementName);
    } else {
      // Two levels of handling
      if(elementName.endsWith("data")) {
        // Consumes a counter value for every data element, even when no output is written to it.
        String tempOutFile = this.getTempFile();
        // A flag that is still set means no non-xapi element arrived, so the template file is
        // copied as the output unchanged.
        if(mCreateDataSerializer) {
          // No data was serialized; the template itself is used as the output
          FPUtil.copyFile(new File(mTemplate.location),new File(tempOutFile));
          mTempOutputNames.put(mOutputFile,tempOutFile);
          mCreateDataSerializer = false;
        }else {
          // Closing the writer completes the serialized data file before a processor reads it as
          // mDataFile.
          if(mEachDataWriter != null) {
            mEachDataWriter.close();
          }
          mEachDataWriter = null;
          String templateType = mTemplate.type;
          String templateLoc = mTemplate.location;
          if("pdf".equalsIgnoreCase(templateType)) {
            // A PDF form template forces PDF output, so mergeDocs takes the PDF merge path for
            // this request.
            mDocument.output_type = "pdf";
            mPDFFormProcessor = new FormProcessor();
            mPDFFormProcessor.setTemplate(templateLoc);
            mPDFFormProcessor.setData(mDataFile);
            mPDFFormProcessor.setOutput(tempOutFile);
            mPDFFormProcessor.setLocale(mTemplate.locale);
            if(mTemplate.config_location != null) {
              try {
                mPDFFormProcessor.setConfig(mTemplate.config_location);
              } catch(FileNotFoundException fnfe) {
                Logger.log(this, fnfe);
              }
            }

            // Tries to generate
            if(mPDFFormProcessor.process()) {
              mTempOutputNames.put(mOutputFile,tempOutFile);
            }

            mPDFFormProcessor = null;
          } else {
            if("rtf".equalsIgnoreCase(templateType)) {
              // Converts RTF to XSL FO and finally to other document types
              String xslFile = getTempFile();
              try {
                // The RTF template is converted into a temporary XSL-FO file, which the FO step
                // below then uses as its template. A conversion failure ends this data element
                // with no output.
                mRTFProcessor = new RTFProcessor(templateLoc);
                mRTFProcessor.setOutput(xslFile);
                mRTFProcessor.process();
              } catch(IOException ioexc) {
                return;
              } catch(XDOException xdoexc) {
                return;
              }
              templateLoc = xslFile;
              templateType = "xslfo";
              mRTFProcessor = null;
            }

            if("xslfo".equalsIgnoreCase(templateType)) {
              mFOProcessor = new FOProcessor();
              if(mTemplate.config_location != null)
                mFOProcessor.setConfig(mTemplate.config_location);
              // The processor gets the template's config file first and then the configuration
              // without security keys.
              if(mProcessorConfig != null)
                mFOProcessor.setConfig(mProcessorConfig);
              if(mTemplate.locale != null && !"".equals(mTemplate.locale))
                mFOProcessor.setLocale(mTemplate.locale);
              mFOProcessor.setTemplate(templateLoc);
              mFOProcessor.setData(mDataFile);    // Gets the input data
              mFOProcessor.setOutput(tempOutFile);
              // The output type is mapped to the FO processor's numeric format code by
              // getOutputFormat.
              mFOProcessor.setOutputFormat(getOutputFormat(mDocument.output_type));

              try {
                mFOProcessor.generate();
              } catch(XDOException xdoexc) {
                Logger.log(this,xdoexc);
                return;
              } catch(Exception exc) {
                Logger.log(this,exc);
                return;
              }

              // Memoizes the output temp file names to merge when sending this through email (attachment) later
              if(new File(tempOutFile).exists()) {
                if(mTempOutputNames == null)
                  mTempOutputNames = new XDOTable();
                mTempOutputNames.put(mOutputFile,tempOutFile);
              } else {
                if(Logger.isEnabled(1)) {
                  StringBuffer logBuf = new StringBuffer();
                  logBuf.append("Part of ");
                  logBuf.append(mOutputFile);
                  logBuf.append(" generation failed");
                  Logger.log(logBuf.toString(),1);
                }
              }
              // Delete the temp RTF to XSL-FO only if the original input template is RTF type
              if(!templateType.equalsIgnoreCase(mTemplate.type))  // If templateType == XSL-FO but the input template type is RTF, then
                new File(templateLoc).delete();     // It means the input template type is RTF
              // After an RTF template, the generated XSL-FO file was deleted just above, since it
              // differs from the declared template type.
              mFOProcessor = null;
            }
          }
        }
        // Clears the data location so the next data element starts without it.
        mDataFile = null;

      } else if(elementName.endsWith("template")) {
        // Ends the template scope, so a later templatebody goes to the defaults unless another
        // template starts.
        mTemplate = null;

      } else if(elementName.endsWith("templatebody")) {
        if(mTemplateBody != null) {
          String tempTemplateFileName = getTempFile();
          // The embedded template becomes the location of the current template. Outside a template
          // it becomes the default template location, if a default element is open.
          if(mBatchUtil.saveTemplate(mTemplateBody,tempTemplateFileName)) {
            if(mTemplate != null) {
              mTemplate.location = tempTemplateFileName;
            } else {
              if(mDefault != null) {
                mDefault.templateLocation = tempTemplateFileName;
              }
            }
          } else {
            Logger.log("Embedded template couldn't be saved.",5);
          }
          mTemplateBody = null;
        }
      } else if(elementName.endsWith("message")) {
        // The body is attached to the most recently added message. This is the message composed at
        // the matching start tag if one was added.
        if(mMessageBody.length() > 0 && mMessageList != null) {
          ((Message)mMessageList.lastElement()).setMessageBody(mMessageBody.toString());
        }
        mMessageBody = null;
      } else if(elementName.endsWith("delivery")) {
      } else if(elementName.endsWith("number")) {
        if(mFaxNumberBuffer != null) {
          // Each number becomes its own Fax, sharing server and proxy. For example, two number
          // elements give two Fax entries.
          Fax fax = (Fax)mFax.clone();
          fax.setNumber(mFaxNumberBuffer.toString());
          if(mFaxList == null)
            mFaxList = new Vector(1);
          mFaxList.addElement(fax);
        }
        mFaxNumberBuffer = null;
      } else if(elementName.endsWith("fax")) {
        // Credentials go to all faxes collected so far. Clearing mFax stops later number elements
        // from being collected.
        setAuth(mFaxList);
        mAuth = null;
        mFax = null;
      } else if(elementName.endsWith("email")) {
        setAuth(mMessageList);
        mAuth = null;
      } else if(elementName.endsWith("print")) {
        setAuth(mPrintList);
        mAuth = null;
      } else if(elementName.endsWith("webdav")) {
        // Clears the credentials so they are not applied to a later delivery list.
        mAuth = null;
      } else if(elementName.endsWith("request")) {
        // Delivers this request's output and resets the request state
        mOutList = deliverRequestOutput(mOutList);
        // Drops the invented temp output name, which is the last one just appended, from the names
        // returned to the caller.
        if(mNeedOutputDeleted && mOutList != null && mOutList.size() > 0) {
          int size = mOutList.size();
          mOutList.removeElementAt(size-1);
        }
        // Per-request state is reset so that the next request starts without outputs, decoration
        // or delivery options. mDefault and mDocument are kept.
        mTempOutputNames = null;
        mPNTable = null;
        mTextBGTable = null;
        mNeedOutputDeleted = false;

        mMessageList = null;
        mEmail = null;
        mFax = null;
        mFaxList = null;
        mPrintList = null;
        mWebdav = null;

        mOutputFile = null;
        // Deletes the serialized data files registered during this request.
        cleanTempData();
      } else if(elementName.endsWith("default")) {// Gets the default delivery options and file names

        // Lists built inside the default element move into mDefault and are cleared, so they do
        // not act as the delivery options of the first request. mDefault was created when the
        // element started.
        if(mMessageList != null) {
          mDefault.messageList = mMessageList;
          mMessageList = null;
        }
        if(mPrintList != null) {
          mDefault.printList=mPrintList;
          mPrintList = null;
        }
        if(mFaxList != null) {
          mDefault.faxList = mFaxList;
          mFaxList = null;
        }
        if(mOutputFile != null) {
          mDefault.outputName = mOutputFile;
          mOutputFile = null;
        }

      } else if(elementName.endsWith("requestset")) {

      }
    }
  }

  /**
   * Maps output types to the FO processor's format codes, ignoring case. For example, "HTML" gives
   * 3. An unknown type falls back to 1, the same as pdf.
   */
  private byte getOutputFormat(String type) {
    if("pdf".equalsIgnoreCase(type))
      return 1;
    else if("rtf".equalsIgnoreCase(type))
      return 2;
    else if("html".equalsIgnoreCase(type))
      return 3;
    else if("excel".equalsIgnoreCase(type))
      return 4;
    return 1;
  }

  private void cleanTempData() {
    // An empty list is dropped. A non-empty list is kept after its files are deleted, and the next
    // request element replaces it.
    if(mTempFileList == null)
      return;
    int size = mTempFileList.size();
    if(mTempFileList.size() == 0) {
      mTempFileList = null;
      return;
    }
    String tempDataFile;
    for(int i=0;i<size;i++) {
      tempDataFile = (String)mTempFileList.elementAt(i);
      new File(tempDataFile).delete();
    }
  }

  public void startDocument() throws SAXException {
    logEvent("startDocument");
  }

  public void endDocument() throws SAXException {
    logEvent("endDocument");
  }

  //------------------------------------------------------------------------------------------
  // Housekeeping
  //------------------------------------------------------------------------------------------

  /**
   * Deletes temporary files and directories
   */
  private void deleteTempFilesAndDirs () {
    // Does nothing when the directory was never created or has already been removed.
    if(mTempDir == null)
      return;
    if(!new File(mTempDir).exists())
      return;
    String tempSubRootDir[] = new String[1];
    tempSubRootDir[0] = mTempDir;
    // FileSearch is rooted at this processor's temp directory, and deleteAll removes what search()
    // collected there.
    FileSearch fileSearch = new FileSearch(tempSubRootDir);
    fileSearch.search();
    fileSearch.deleteAll();
  }

  //------------------------------------------------------------------------------------------
  // Inner Classes
  //------------------------------------------------------------------------------------------

  /**
   * Template
   */
  class Template {
    /**
     * Filled when a template element starts and cleared when it ends. The data element reads it to
     * choose and configure a processor.
     */
    public String config_location = null;
    public String locale = null;
    public String location = null;
    public String type = null;
  }

  /**
   * Document
   */
  class Document {
    /**
     * Created at each document element. output_type selects the FO format, the temp output
     * extension and the merge path.
     */
    public String config_location = null;
    public String output_type = null;
  }

  class PageNumber {
    public String initial_page_index = null;
    public String initial_value = null;
    public String x_pos = null;
    public String y_pos = null;
  }

  /** The Default Attributes */
  class Default {
    /**
     * outputName comes from a filesystem element inside the default element, and templateLocation
     * comes from a templatebody outside any template.
     */
    public String outputName = null;
    public Vector faxList = null;
    public Vector messageList = null;
    public Vector printList = null;
    public String templateLocation = null;
    public Vector webdavList = null;
  }

  //------------------------------------------------------------------------------------------
  // main method
  //------------------------------------------------------------------------------------------

  public static void main(String[] args) {
    // Sets logging to level 1, processes one sample batch file and logs each output name that is
    // returned.
    try {

      Logger.setLevel(1);
      String tmpdir = "d:/jdev903/jdev/mywork/pasta/main_xdo/log/5.0/";
      String workdir = "d:/jdev903/jdev/mywork/pasta/pdf_examples/batch/5.0/";
      String xmlInput = workdir + "xapi_sample_22.xml";
      ReportsBatchProcessor batchProcessor = new ReportsBatchProcessor(xmlInput,tmpdir);
      Vector outList = batchProcessor.process();

      // A null or empty list means no request produced an output.
      if(outList==null || outList.size()==0) {
        Logger.log("no out is generated...",1);
        return;
      }
      int size = outList.size();
      for(int i=0;i<size;i++) {
        Logger.log((String)outList.elementAt(i) + " is generated...",1);
      }


    } catch(Exception exc) {
      Logger.log(exc);
    }
  }
}
