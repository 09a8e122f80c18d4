/*
 * Acts as a SAX handler that walks an XML request set and turns it into generated documents. Tags
 * whose names start with "xapi" drive the control state: document, template, data, delivery
 * channels and PDF post-processing. Any other tags inside an inline data section are written out
 * again to a temporary data file. At the end of each data tag, a temporary output is produced by
 * the PDF form, RTF-to-XSL-FO or XSL-FO processor and recorded under the request's target name. At
 * the end of each request, those outputs are renamed or merged into final files and queued for
 * email, print and fax delivery. Configuration passed to setConfig is read once when process()
 * starts, and process() removes the temporary directory in its finally block.
 */
package oracle.apps.xdo.batch;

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

import oracle.apps.xdo.XDOException;
import oracle.apps.xdo.batch.object.Auth;
import oracle.apps.xdo.batch.object.Delivery;
import oracle.apps.xdo.batch.object.Fax;
import oracle.apps.xdo.batch.object.Message;
import oracle.apps.xdo.batch.object.Print;
import oracle.apps.xdo.batch.object.Webdav;
import oracle.apps.xdo.common.XDOVersionInfo;
import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.common.pdf.util.PDFDocMerger;
import oracle.apps.xdo.common.util.ReplaceStr;
import oracle.apps.xdo.template.FOProcessor;
import oracle.apps.xdo.template.FormProcessor;
import oracle.apps.xdo.template.RTFProcessor;
import oracle.apps.xdo.template.pdf.util.FPUtil;
import oracle.apps.xdo.template.pdf.util.FormUtil;
import oracle.apps.xdo.template.pdf.util.VersionUtil;
import oracle.apps.xdo.template.pdf.util.XDOTable;
import oracle.xml.parser.v2.SAXParser;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.SAXException;

/**
 * ReportsBatchProcessor parses an XML request set and, for each request, generates documents
 * from the given templates (PDF forms, RTF or XSL-FO) and XML data, optionally merges the
 * resulting PDF files and delivers the output by email, print or fax.
 */
public class ReportsBatchProcessor extends HandlerBase
  implements BatchConstants {
    /**
     * Initialising RCS_ID_RECORDED below registers this identifier through XDOVersionInfo when the
     * class is loaded.
     */
    public static final String RCS_ID = "$Header:$";
    public static final boolean RCS_ID_RECORDED =
    XDOVersionInfo.recordClassVersion(RCS_ID, "oracle.apps.xdo.batch");

    //=========================== Class variables ===========================
    private Hashtable mURLToTempFile = null;
    /**
     * Set up once in the constructor with this object as the document handler, so every parse
     * callback lands in the methods of this class.
     */
    private SAXParser mSAXParser = null;
    /**
     * Non-null only while inline data is being re-serialized. It is closed and set to null after
     * any IOException, so the recompose methods then ignore the rest of that data section.
     */
    private XMLDataSerializer mEachDataWriter = null;
    /**
     * Holds an InputStream, Reader or String given to a constructor; process() picks the parse
     * call by testing the runtime type.
     */
    private Object mXMLInput = null;
    private final String mTempFileExt = ".xdo";
    private final String mTempFilePrefix = "tempFile.";
    private final String mXMLHeader = "<?xml version='1.0' encoding='UTF-8'?>";
    /**
     * Static counter shared by every temp-name helper and by getActualValue4URL. Each call
     * post-increments it, so names such as 1.xdo and 2.pdf never repeat within the loaded class,
     * even across instances.
     */
    private static int mTempFileNumber = 1;
    /**
     * Directory given by the caller; mTempDir below is a subdirectory created under it, and every
     * temporary file of a run is placed in that subdirectory.
     */
    private String mTempRootDir = null;
    private String mTempDir = null;
    /**
     * Final target file name of the current request, taken from the filesystem tag's output
     * attribute or generated by getTempFile. Reset at the request end tag.
     */
    private String mOutputFile = null;
    /**
     * Local path of the data for the current data tag, either a fetched copy of a location or a
     * serialized inline file. Set to null when generation for that data tag completes.
     */
    private String mDataFile = null;
    private Hashtable mTemplateLoc_NameTable = null;
    /**
     * Page-number settings keyed by x-pos, y-pos, initial-value and initial-page-index, read by
     * mergeDocs(String, Vector).
     */
    private Hashtable mPNTable = null;
    /**
     * Watermark settings keyed by "title" (from a text tag) and "where" (from a background tag).
     */
    private Hashtable mTextBGTable = null;
    /**
     * One Message per message tag, each cloned from mEmail and then given its own recipients.
     */
    private Vector mMessageList = null;
    /**
     * Base message that carries server, port, from and reply-to; message tags clone it rather than
     * changing it.
     */
    private Message mEmail = null;
    /**
     * Print requests of the current request, or of the default section while it is open.
     */
    private Vector mPrintList = null;
    /**
     * Fax server settings from the current fax tag; each number tag clones it into mFaxList.
     */
    private Fax mFax = null;
    private Vector mFaxList = null;
    private Webdav mWebdav = null;
    private Auth mAuth = null;
    /**
     * Delivery lists gathered inside a default tag; deliverRequestOutput uses them when a request
     * declares no email, print or fax targets.
     */
    private Default mDefault = null;
    /**
     * Pairs of final output name and temporary output file for the current request. mergeDocs
     * groups these pairs by name, so several data sections written to the same name end up in one
     * file.
     */
    private XDOTable mTempOutputNames = null;
    /**
     * Properties collected by setConfig. checkProps extracts user variables from them and sets PDF
     * security defaults before they are given to the PDF merger.
     */
    private Properties mConfigProps = null;
    /**
     * Copy of mConfigProps without the PDF security keys, passed to FOProcessor; null when that
     * copy is empty.
     */
    private Properties mProcessorConfig = null;
    /**
     * User variables keyed by lower-cased name, used by ReplaceStr.replaceVars for output, data
     * and template locations.
     */
    private Properties mUserVars = null;
    /**
     * Temporary data files of the current request, deleted by cleanTempData when the request ends.
     */
    private Vector mTempFileList = null;
    /**
     * Final output file names gathered across all requests and returned by process().
     */
    private Vector mOutList = null;
    /**
     * Set when a data tag has no external location. The next non-xapi start tag then opens a
     * serializer for the inline data.
     */
    private boolean mCreateDataSerializer = false;
    private FormProcessor mPDFFormProcessor = null;
    private RTFProcessor mRTFProcessor = null;
    private FOProcessor mFOProcessor = null;
    private Runtime mRuntime = null;
    /**
     * Template of the current template tag; cleared at its end tag.
     */
    private Template mTemplate = null;
    private Document mDocument = null;
    /**
     * True when the request's output name was generated rather than given. The request end tag
     * then drops the last entry of mOutList.
     */
    private boolean mNeedOutputDeleted = false;

    //========================= Temporal variables =========================
    private StringBuffer mMessageBody = null;
    /**
     * Collects the text of a templatebody tag; characters() fills it only while mMessageBody is
     * null.
     */
    private StringBuffer mTemplateBody = null;
    /**
     * Collects the text of a fax number tag; it receives characters only when neither the message
     * nor the template buffer is open.
     */
    private StringBuffer mFaxNumberBuffer = null;

    private BatchUtil mBatchUtil = null;

    /**
     * Builds a fresh Auth from the username and password attributes and leaves empty values unset.
     * The end tag of the enclosing fax, email or print copies it onto that channel's requests
     * through setAuth and then discards it.
     */
    private void composeAuth(AttributeList attrs) {
        try {
            this.mAuth = new Auth();

            String tmp = null;
            tmp = attrs.getValue("username");

            if (tmp != null && !"".equals(tmp)) {
                this.mAuth.setUsername(tmp);
            }

            tmp = attrs.getValue("password");

            if (tmp != null && !"".equals(tmp)) {
                this.mAuth.setPassword(tmp);
            }
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * Creates the base message from the email tag's attributes. Message tags clone this object, so
     * the email tag must be opened before its message tags for them to be recorded. Any exception
     * is logged and leaves whatever was built so far.
     */
    private void composeEmail(AttributeList attrs) {
        try {
            this.mEmail = new Message();

            String tmp = null;
            tmp = attrs.getValue("server");

            if (tmp != null || !"".equals(tmp)) {
                this.mEmail.setServer(tmp);
            }

            tmp = attrs.getValue("port");

            if (tmp != null) {
                this.mEmail.setPort(tmp);
            }

            tmp = attrs.getValue("from");

            if (tmp != null) {
                this.mEmail.setFrom(tmp);
            }

            tmp = attrs.getValue("reply-to");

            if (tmp != null) {
                this.mEmail.setReplyTo(tmp);
            }

        } catch (Exception e) {
            Logger.log(this, e);
        }
    }

    /**
     * Appends one Print per print tag, creating the list on first use. A copy-no that is not an
     * integer is logged and not applied, and the print request is still added.
     */
    private void composePrint(AttributeList attrs) {
        if (this.mPrintList == null) {
            this.mPrintList = new Vector(1);
        }

        Print print = new Print();

        String tmp = null;
        tmp = attrs.getValue("printer");

        if (tmp != null && !"".equals(tmp)) {
            print.setPrinter(tmp);
        }

        tmp = attrs.getValue("copy-no");

        if (tmp != null && !"".equals(tmp)) {
            try {
                print.setCopyNo(Integer.parseInt(tmp));
            } catch (NumberFormatException nfe) {
                Logger.log(this, nfe);
            }
        }

        tmp = attrs.getValue("paper-size");

        if (tmp != null) {
            print.setPaperSize(tmp);
        }

        tmp = attrs.getValue("layout");

        if (tmp != null) {
            print.setLayout(tmp);
        }

        tmp = attrs.getValue("proxy");

        if (tmp != null) {
            print.setProxy(tmp);
        }

        tmp = attrs.getValue("sides");

        if (tmp != null) {
            print.setSides(tmp);
        }

        this.mPrintList.addElement(print);
        Logger.log("One print request is added", 1);
    }

    /**
     * Clones the base email message and sets to, cc, bcc, attachment and subject from the message
     * tag. Without a preceding email tag it returns and no message is recorded.
     */
    private void composeMessageList(AttributeList attrs) {
        try {
            if (this.mEmail == null) {
                return;
            }

            Message message = (Message)this.mEmail.clone();
            String tmp = null;
            tmp = attrs.getValue("to");

            if (tmp != null && !"".equals(tmp)) {
                message.setTo(tmp);
            }

            tmp = attrs.getValue("cc");

            if (tmp != null && !"".equals(tmp)) {
                message.setCc(tmp);
            }

            tmp = attrs.getValue("bcc");

            if (tmp != null && !"".equals(tmp)) {
                message.setBcc(tmp);
            }

            tmp = attrs.getValue("attachment");

            if (tmp != null && !"".equals(tmp)) {
                // Any attachment value other than "true" (case ignored) turns attachment off; when
                // the attribute is absent the value cloned from the base message stays.
                if ("true".equalsIgnoreCase(tmp)) {
                    message.setAttachment(true);
                } else {
                    message.setAttachment(false);
                }
            }

            tmp = attrs.getValue("subject");

            if (tmp != null && !"".equals(tmp)) {
                message.setSubject(tmp);
            }

            if (this.mMessageList == null) {
                this.mMessageList = new Vector(1);
            }

            this.mMessageList.addElement(message);
        } catch (Exception e) {
            Logger.log(this, e);
        }
    }

    /**
     * After generating a file, deliver it to target systems 
     */
    private Vector deliverRequestOutput(Vector outList) {
        // Turns the request's temporary outputs into final files, queues every configured delivery
        // with the first final file, submits the queue, and appends all final names to outList.
        // outList is created with capacity 10 when needed. With no temporary outputs, outList is
        // returned unchanged.
        Vector outputs = null;

        if (this.mTempOutputNames == null || this.mTempOutputNames.size() == 0) {
            return outList;
        }

        // mergeDocs removes entries from the table as it processes them, and the field is cleared
        // so the consumed table is not used again.
        outputs = this.mergeDocs(this.mTempOutputNames);
        this.mTempOutputNames = null;

        try {
            // fall back to the delivery lists of the default tag
            if (this.mMessageList == null && this.mPrintList == null &&
                this.mFaxList == null && this.mDefault != null) {
                // The default lists are used only when the request declared none of the three
                // channels. The same Vector objects are used, so default Print and Fax entries
                // receive the document of each request that falls back to them.
                mMessageList = this.mDefault.messageList;
                mPrintList = this.mDefault.printList;
                mFaxList = this.mDefault.faxList;
            }

            DeliveryHelper delivery = null;

            // One DeliveryHelper rooted at the temporary directory collects the requests of every
            // channel and is created the first time any channel needs it.
            if (this.mMessageList != null) {
                if (delivery == null) {
                    delivery = new DeliveryHelper(this.mTempDir);
                }

                int len = this.mMessageList.size();

                for (int i = 0; i < len; i++) {
                    Message original = (Message)this.mMessageList.elementAt(i);
                    // Each queued message is a clone, so the entry in the list keeps no attachment
                    // and can be queued again.
                    Message message = (Message)original.clone();
                    message.setBcc(original.getBcc());

                    if (message.getAttachment()) {
                        try {
                            // Only the first final file is attached. If outputs is null or empty,
                            // the exception is logged here and the message is still queued without
                            // an attachment.
                            String filename =
                                (String)outputs.elementAt(0);
                            message.addAttachment(filename,
                                                  this.mDocument.output_type);
                        } catch (Exception ex) {
                            Logger.log(this, ex);
                        }
                    }

                    delivery.addRequest(message);
                }
            }

            if (this.mPrintList != null) {
                if (delivery == null) {
                    delivery = new DeliveryHelper(this.mTempDir);
                }

                int len = this.mPrintList.size();

                for (int i = 0; i < len; i++) {
                    Print print = (Print)this.mPrintList.elementAt(i);

                    // Print and fax entries are updated in place, not cloned. An exception from a
                    // null or empty outputs list is caught by the outer handler, which stops the
                    // rest of the delivery steps.
                    print.setDocument((String)outputs.elementAt(0),
                                      this.mDocument.output_type);
                    delivery.addRequest(print);
                }
            }

            if (this.mFaxList != null) {
                if (delivery == null) {
                    delivery = new DeliveryHelper(this.mTempDir);
                }

                int len = this.mFaxList.size();

                for (int i = 0; i < len; i++) {
                    Fax fax = (Fax)this.mFaxList.elementAt(i);

                    fax.setDocument((String)outputs.elementAt(0),
                                    this.mDocument.output_type);
                    delivery.addRequest(fax);
                }
            }

            if (this.mWebdav != null && delivery == null) {
                delivery = new DeliveryHelper(this.mTempDir);
            }

            if (delivery != null) {
                // Submits every queued request in one call; a failure in any step of this block is
                // logged and does not stop the output names being added below.
                delivery.submitRequests();
            }
        } catch (Exception ex) {
            Logger.log(this, ex);
        }

        // Final names are appended whether or not delivery succeeded.
        if (outputs != null && outputs.size() != 0) {
            if (outList == null) {
                outList = new Vector(10, 1);
            }

            int len = outputs.size();

            for (int i = 0; i < len; i++) {
                outList.addElement(outputs.elementAt(i));
            }
        }

        return outList;
    }

    /**
     * Returns a bare name such as "tempFile.4.xdo" with no directory, using the shared counter.
     */
    private String getTempFileName() {
        StringBuffer tempFileName = new StringBuffer();
        tempFileName.append(this.mTempFilePrefix);
        tempFileName.append(mTempFileNumber++);
        tempFileName.append(this.mTempFileExt);
        return tempFileName.toString();
    }

    /**
     * Returns a full path in the temp directory. For example, with the counter at 7 the result is
     * mTempDir, the platform separator and "7.xdo".
     */
    private String getTempFile() {
        StringBuffer tempFile = new StringBuffer();
        tempFile.append(this.mTempDir);
        tempFile.append(System.getProperty("file.separator"));
        tempFile.append(mTempFileNumber++);
        tempFile.append(this.mTempFileExt);
        return tempFile.toString();
    }

    /**
     * Picks the extension from the template and output types. A pdf template always gives "pdf",
     * an "excel" output gives "xls", and any other output type is used as written: an rtf template
     * with html output and counter 3 gives "3.html".
     */
    private String getTempFile(String templateType, String outType) {
        StringBuffer tempFile = new StringBuffer();
        tempFile.append(this.mTempDir);
        tempFile.append(System.getProperty("file.separator"));
        tempFile.append(mTempFileNumber++);
        tempFile.append('.');

        if ("pdf".equalsIgnoreCase(templateType)) {
            tempFile.append("pdf");
        } else if ("excel".equalsIgnoreCase(outType)) {
            tempFile.append("xls");
        } else {
            tempFile.append(outType);
        }

        return tempFile.toString();
    }

    /**
     * XMLTable<fileName, tree> fileTrees 
     * fileTree(fileName, vector of tree)
     */
    private Vector mergeDocs(XDOTable treeTable) {
        // For non-PDF output only the first table entry is renamed to its final name. For PDF
        // output, entries are grouped by final name and each group is either renamed or merged.
        // Returns the final names, or null when a non-PDF table is empty or its rename fails.
        Vector outputs = new Vector(1, 1);

        // Reads mDocument, so a document tag must have been seen before the request ends.
        if (!"pdf".equalsIgnoreCase(this.mDocument.output_type)) {
            if (treeTable != null && treeTable.size() > 0) {
                String filename = (String)treeTable.getKey(0);

                if (this.replaceFile((String)treeTable.getValue(0), filename)) {
                    outputs.addElement(filename);

                    return outputs;
                } else {
                    return null;
                }
            } else {
                return null;
            }
        }

        // Each pass removes one final name together with all of its temporary files, so the loop
        // ends when the table is empty.
        while (treeTable.size() > 0) {
            String filename = (String)treeTable.getKey(0);
            Vector tempFileNames = new Vector();
            tempFileNames.addElement(treeTable.getValue(0));
            treeTable.removeCurrentData(0);

            int j = 0;

            // j advances only when no entry was removed, because a removal shifts later entries
            // down. With keys [A, B, A], the first A is taken, leaving [B, A]; B at j=0 stays, the
            // A at j=1 is removed, and the next pass handles B alone.
            while (j < treeTable.size()) {
                if (filename.equals((String)treeTable.getKey(j))) {
                    tempFileNames.addElement(treeTable.getValue(j));
                    treeTable.removeCurrentData(j);
                } else {
                    j++;
                }
            }

            // if there is no PDF post-processing and only one PDF,
            // simply rename it
            if (((this.mPNTable == null || this.mPNTable.size() <= 0) &&
                 (this.mTextBGTable == null || this.mTextBGTable.size() <= 0) &&
                 tempFileNames.size() <= 1) && this.mConfigProps == null) {
                if (this.replaceFile((String)tempFileNames.elementAt(0),
                                     filename)) {
                    outputs.addElement(filename);
                }
            }

            // implementation of merging PDF files
            else if (this.mergeDocs(filename, tempFileNames)) {
                outputs.addElement(filename);
            } else {
                Logger.log("Some problem is occured when merging temporary documents.",
                           5);
            }
        }

        return outputs;
    }

    /**
     * Deletes an existing target first. If that fails, an error is logged and the rename is still
     * tried. The result of File.renameTo is returned, and any exception yields false.
     */
    private boolean replaceFile(String tempName, String filename) {
        try {
            if ((new File(filename)).exists() && !(new File(filename)).delete()) {
                StringBuffer errMsg = new StringBuffer();
                errMsg.append(filename);
                errMsg.append(" can't be written because the existing file can't be overwritten.");
                errMsg.append("Please set proper permission for the temp directory");
                Logger.log(errMsg.toString(), 5);
                errMsg = null;
            }

            return (new File(tempName)).renameTo(new File(filename));
        } catch (Exception ex) {
            Logger.log(ex);
            return false;
        }
    }

    /**
     * Merge given temporary PDF files into an output file.
     */
    private boolean mergeDocs(String filename, Vector tempFiles) {
        // No input files means nothing to merge, reported as false.
        if (tempFiles == null || tempFiles.size() == 0) {
            return false;
        }

        try {
            File outputFile = null;
            // Page index from the background tag's where attribute; 0 means not given, and
            // setWatermarkTo is then not called.
            int watermarkTo = 0;
            int size = tempFiles.size();

            File[] inputFiles = new File[size];

            for (int i = 0; i < size; i++) {
                inputFiles[i] = new File((String)tempFiles.elementAt(i));
            }

            outputFile = new File(filename);

            PDFDocMerger docMerger = null;
            docMerger = new PDFDocMerger(inputFiles, outputFile);

            //setting Text background and background
            if (this.mTextBGTable != null && this.mTextBGTable.size() > 0) {
                try {
                    // The title may be null here when only a background tag filled the table.
                    docMerger.setTextDefaultWatermark((String)this.mTextBGTable.get("title"));

                    String where = (String)this.mTextBGTable.get("where");

                    if (where != null) {
                        try {
                            // A where value that is not an integer is ignored and watermarkTo
                            // stays 0.
                            watermarkTo = Integer.parseInt(where);
                        } catch (NumberFormatException nfe) {
                            // do nothing 
                        }
                    }
                } catch (Exception e) {
                    Logger.log("Background:::Text is incorrectly specified.",
                               4);
                    Logger.log(e);
                }
            }

            if (this.mPNTable != null && this.mPNTable.size() > 0) {
                try {
                    // A missing initial-value makes Integer.parseInt throw. The remaining
                    // page-number setup is then logged and skipped, although coordinates set
                    // before the failure stay applied.
                    String x_pos_str = (String)this.mPNTable.get("x-pos");
                    String y_pos_str = (String)this.mPNTable.get("y-pos");
                    docMerger.setPageNumberCoordinates(VersionUtil.parseFloat(x_pos_str),
                                                       VersionUtil.parseFloat(y_pos_str));

                    int initial_page_number =
                        Integer.parseInt((String)this.mPNTable.get("initial-value"));

                    String iniPageIndex_str =
                        (String)this.mPNTable.get("initial-page-index");

                    // When initial-page-index is absent, only the starting number is passed.
                    if (iniPageIndex_str != null) {
                        docMerger.setPageNumberValue(initial_page_number,
                                                     Integer.parseInt(iniPageIndex_str));
                    } else {
                        docMerger.setPageNumberValue(initial_page_number);
                    }
                } catch (Exception e1) {
                    Logger.log("Page Number is incorrectly specified.",
                               4);
                    Logger.log(e1);
                }
            }

            if (watermarkTo > 0) {
                docMerger.setWatermarkTo(watermarkTo);
            }

            // The full configuration, including the security keys added by checkProps, goes to the
            // merger.
            if (this.mConfigProps != null) {
                docMerger.setConfig(this.mConfigProps);
            }

            // The run's temporary directory is given to the merger as its system-temp-dir setting.
            docMerger.setConfig("system-temp-dir", this.mTempDir);
            docMerger.mergePDFDocs();

            // Input files are deleted only after mergePDFDocs returns. A file that cannot be
            // deleted is logged at level 5 and does not change the result.
            for (int i = 0; i < size; i++) {
                String tempFileName = (String)tempFiles.elementAt(i);
                File tempFile = new File(tempFileName);

                if (tempFile.delete()) {
                    if (Logger.isEnabled(1)) {
                        StringBuffer msg = new StringBuffer(tempFileName);
                        msg.append(" is deleted...");
                        Logger.log(msg.toString(), 1);
                    }
                } else {
                    StringBuffer errMsg = new StringBuffer(tempFileName);
                    errMsg.append(" can't be deleted somehow. Please delete it manually...");
                    Logger.log(errMsg.toString(), 5);
                }
            }

            return true;
        } catch (Exception ne) {
            return false;
        }
    }

    //-------------------------------------------------------------------------
    // Methods related to an XMLSerializer --> especially for the data tag
    //-------------------------------------------------------------------------
    private void recomposeEndTag(String name) {
        // Each recompose method does nothing when no serializer is open. On IOException it closes
        // and drops the serializer, so the rest of that inline data is discarded.
        if (this.mEachDataWriter == null) {
            return;
        }

        try {
            this.mEachDataWriter.serializeEndElement(name);
        } catch (IOException e) {
            this.mEachDataWriter.close();
            this.mEachDataWriter = null;
            Logger.log("XML Data couldn't be recomposed because of IOException",
                       5);
            Logger.log(this, e);
        }
    }

    private void recomposeStartTag(String name, AttributeList attrs) {
        if (this.mEachDataWriter == null) {
            return;
        }

        try {
            this.mEachDataWriter.serializeStartElement(name, attrs);
        } catch (IOException e) {
            this.mEachDataWriter.close();
            this.mEachDataWriter = null;
            Logger.log("XML Data couldn't be recomposed because of IOException",
                       5);
            Logger.log(this, e);
        }
    }

    private void recomposeCData(char[] ch, int start, int length) {
        if (this.mEachDataWriter == null) {
            return;
        }

        try {
            // Text passes through BatchUtil.substituteChars before being written.
            this.mEachDataWriter.serializeCData(this.mBatchUtil.substituteChars(ch,
                                                                                start,
                                                                                length));
        } catch (IOException e) {
            this.mEachDataWriter.close();
            this.mEachDataWriter = null;
            Logger.log("XML Data couldn't be recomposed because of IOException",
                       5);
            Logger.log(this, e);
        }
    }

    /**
     * This method replace a user-variable with its real value.
     */
    private String correctUserVars(String param) {
        return ReplaceStr.replaceVars(param, this.mUserVars);
    }

    /**
     * This method is designed to do the following
     *   1. To get user variables
     *   2. To sort out processor related property keys
     *   3. To set the PDF security properties
     */
    private void checkProps() {
        // Runs once at the start of process(), so only properties set before that call affect user
        // variables, security defaults and processor settings.
        if (this.mConfigProps == null) {
            return;
        }

        Enumeration keys = this.mConfigProps.keys();

        while (keys.hasMoreElements()) {
            String key = (String)keys.nextElement();

            // Keys have the form "user-variable" plus one separator character plus a name, and the
            // name is stored lower-cased. For example, "user-variable.OUT_DIR" defines "out_dir".
            if (key.startsWith("user-variable")) {
                try {
                    if (this.mUserVars == null) {
                        this.mUserVars = new Properties();
                    }

                    String userVar =
                        key.substring("user-variable".length() + 1).toLowerCase();
                    String value = (String)this.mConfigProps.getProperty(key);
                    this.mUserVars.put(userVar.toLowerCase(), value);

                    // XDO_QA_CURR_DIR is captured as a user variable but removed from the
                    // configuration, so it does not reach the merger or the processors.
                    if (userVar.equalsIgnoreCase("XDO_QA_CURR_DIR")) {
                        this.mConfigProps.remove(key);
                    }
                } catch (NullPointerException e) {
                    Logger.log(e);
                }
            }
        }

        // The clone is taken after user variables are read and before the security defaults below
        // are added. The FO processor therefore gets none of the security keys.
        this.mProcessorConfig = (Properties)this.mConfigProps.clone();
        deleteSecurity(this.mProcessorConfig);

        if (this.mProcessorConfig.size() == 0) {
            this.mProcessorConfig = null;
        }

        // A permissions password switches pdf-security on in mConfigProps, which only the merger
        // reads.
        if (this.mConfigProps.getProperty("pdf-permissions-password") != null) {
            this.mConfigProps.put("pdf-security", "true");
        }

        String encryptMode = this.mConfigProps.getProperty("pdf-encryption-level");

        // An absent or "0" level becomes "0" with document changes disallowed; any other value is
        // normalized to "1". For example, "2" becomes "1".
        if (encryptMode == null || "0".equals(encryptMode)) {
            this.mConfigProps.put("pdf-encryption-level", "0");
            this.mConfigProps.put("pdf-no-changing-the-document", "true");
        } else {
            this.mConfigProps.put("pdf-encryption-level", "1");
        }
    }

    /**
     * Removes the thirteen PDF security keys from the given properties and does nothing for null.
     */
    private void deleteSecurity(Properties props) {
        if (props == null) {
            return;
        }

        props.remove("pdf-security");
        props.remove("pdf-open-password");
        props.remove("pdf-permissions-password");
        props.remove("pdf-permissions");
        props.remove("pdf-encryption-level");
        props.remove("pdf-no-printing");
        props.remove("pdf-no-changing-the-document");
        props.remove("pdf-no-cceda");
        props.remove("pdf-no-accff");
        props.remove("pdf-enable-accessibility");
        props.remove("pdf-enable-copying");
        props.remove("pdf-changes-allowed");
        props.remove("pdf-printing-allowed");
    }

    /**
     * Returns a local file for a location. A string already seen returns its cached copy, a valid
     * URL is downloaded to a new numbered .xdo file in the temp directory, and a string that is
     * not a URL is returned unchanged as a local path. A fetch that fails with IOException is
     * logged and yields null.
     */
    private String getActualValue4URL(String url) throws IOException, Exception {
        try {
            String localTempFile = null;
            localTempFile = (String)this.mURLToTempFile.get(url);

            if (localTempFile != null) {
                return localTempFile;
            }

            StringBuffer path = new StringBuffer();
            path.append(this.mTempDir);
            path.append(System.getProperty("file.separator"));
            path.append(mTempFileNumber++);
            path.append('.');
            path.append("xdo");
            localTempFile = path.toString();

            InputStream is = null;

            // A string that the URL constructor rejects ends in the MalformedURLException handler
            // below, which hands back the input unchanged.
            URL realURL = new URL(url);
            is = realURL.openStream();
            FPUtil.saveStreamToFile(is, localTempFile);
            is.close();

            //-- maintain a Hashtable to keep the mapping between URL Object and its local file name
            this.mURLToTempFile.put(url, localTempFile);

            return localTempFile;
        } catch (MalformedURLException e) {
            return url;
        } catch (IOException e) {
            Logger.log("The URL ( " + url + " ) is invalid.", 4);
            return null;
        }
    }

    private void logEvent(String event) {
        // Uses "startElement()" as the method label when none is given.
        logEvent(event, "startElement()");
    }

    private void logEvent(String event, String method) {
        // The message is built only when level-1 logging is on.
        if (!Logger.isEnabled(1)) {
            return;
        }

        StringBuffer sbMsg = new StringBuffer();
        sbMsg.append("========================> ");
        sbMsg.append(method);
        sbMsg.append(" ::: ");
        sbMsg.append(event);
        sbMsg.append(" is entered");
        sbMsg.append(" <========================");
        Logger.log(this, sbMsg.toString(), 1);
    }

    /**
     * Copies the current credentials onto every entry of the list. Because the list holds every
     * entry gathered so far in the request, a later channel tag with its own authentication also
     * overwrites earlier entries. Entries must be Delivery objects.
     */
    private void setAuth(Vector delVec) {
        if (this.mAuth == null || delVec == null) {
            return;
        }

        int size = delVec.size();

        for (int i = 0; i < size; i++) {
            Delivery del = (Delivery)delVec.elementAt(i);

            del.setUsername(this.mAuth.getUsername());
            del.setPassword(this.mAuth.getPassword());
        }
    }

    /**
     * Sets up the parser with a dummy DTD and this handler, keeps the input, and creates a fresh
     * temporary subdirectory under outputPath. If that directory cannot be created, construction
     * fails with FileNotFoundException.
     */
    private ReportsBatchProcessor(Object io, String outputPath) throws FileNotFoundException {
        this.mSAXParser = new SAXParser();

        this.mSAXParser.setDoctype(FPUtil.getDummyDTD());

        this.mSAXParser.setDocumentHandler(this);

        // print out the xml Parser version
        Logger.log("Oracle XML Parser version ::: " +
                   SAXParser.getReleaseVersion(), 1);

        this.mXMLInput = io;
        this.mTempRootDir = outputPath;

        //create a temporary directory under the given directory
        try {
            this.mTempDir = FPUtil.createTempSubDir(this.mTempRootDir);
        } catch (Exception e) {
            Logger.log(this, e);
            throw new FileNotFoundException("Please make sure if the temporary directory information is correct");
        }

        this.mRuntime = Runtime.getRuntime();
        this.mURLToTempFile = new Hashtable();

        this.mBatchUtil = new BatchUtil();
    }

    /**
     * Create a new instance using an InputStream and the output directory
     */
    public ReportsBatchProcessor(InputStream ins, String outputPath) throws FileNotFoundException {
        // The input is kept as an Object, and process() tests its type to choose the parse call.
        this((Object)ins, outputPath);
    }

    /**
     * Create a new instance using a String - one of URL and file name and the output directory
     */
    public ReportsBatchProcessor(String path, String outputPath) throws FileNotFoundException {
        // The string is turned into a URL by FormUtil.createURL when process() runs, not here.
        this((Object)path, outputPath);
    }

    /**
     * Create a new instance using a Reader and the output directory
     */
    public ReportsBatchProcessor(Reader reader, String outputPath) throws FileNotFoundException {
        this((Object)reader, outputPath);
    }

    /**
     * Parses the XML input and processes each request tag in it.
     * 
     * @return a list of output file name
     */
    public Vector process() {
        // Reads configuration, parses the whole request set, and removes the temp directory. All
        // generation and delivery happen inside the parse callbacks. Parse failures are logged and
        // not thrown, and the outputs gathered before the failure are returned.
        try {
            // Must run before parsing so that user variables are available when location
            // attributes are substituted.
            this.checkProps();

            if (this.mXMLInput instanceof InputStream) {
                mSAXParser.parse((InputStream)mXMLInput);
            } else if (this.mXMLInput instanceof Reader) {
                mSAXParser.parse((Reader)mXMLInput);
            } else if (this.mXMLInput instanceof String) {
                URL inputURL = FormUtil.createURL((String)mXMLInput);
                mSAXParser.parse(inputURL);
            } else if (this.mXMLInput instanceof URL) {
                mSAXParser.parse((URL)mXMLInput);
            }
        } catch (IOException e) {
            Logger.log("The input XML can't be processed and parsed.",
                       5);
            Logger.log(this, e);
        } catch (SAXException e) {
            Logger.log(this, e);
        } catch (Throwable e) {
            // any other failure ends the processing; the outputs so far are returned
            Logger.log(this, e.toString(), 5);
        } finally {
            // Deletes every file and directory under the temp directory. Output files named by
            // getTempFile live there, so they are removed as well.
            this.deleteTempFilesAndDirs();
        }

        // Null when no request produced a final file.
        return mOutList;
    }

    /**
     * Set all properties for the FormProcessor, RTFProcessor, FOProcessor and PostProcessor
     * @param props
     * @throws IllegalArgumentException if the key or value is null.
     */
    public void setConfig(Properties props) throws IllegalArgumentException {
        // A null or empty set is ignored; otherwise each entry is added through setConfig(String,
        // String).
        if (props == null || props.size() == 0) {
            return;
        }

        Enumeration keys = props.keys();

        while (keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            setConfig(key, props.getProperty(key));
        }
    }

    /**
     * Sets each property for the FormProcessor, RTFProcessor, FOProcessor and PostProcessor 
     * depending on the provided property name.
     * @param key
     * @param value
     * @throws IllegalArgumentException if the key or value is null.
     */
    public void setConfig(String key,
                          String value) throws IllegalArgumentException {
        // Rejects null names and values. A repeated key replaces the earlier value, and settings
        // only take effect if made before process().
        if (key == null || value == null) {
            throw new IllegalArgumentException("The property name and value must not be null");
        }

        if (this.mConfigProps == null) {
            this.mConfigProps = new Properties();
        }

        this.mConfigProps.put(key, value);
    }

    @Override
    public void characters(char[] ch, int start,
                           int length) throws SAXException {
        // Text always goes to the serializer (a no-op when none is open) and also to at most one
        // buffer, checked in the order message, template body, fax number.
        this.recomposeCData(ch, start, length);

        // for message and template bodies
        if (this.mMessageBody != null) {
            this.mMessageBody.append(ch, start, length);
        } else if (this.mTemplateBody != null) {
            this.mTemplateBody.append(ch, start, length);
        }

        // for faxNumber <number> body
        else if (this.mFaxNumberBuffer != null) {
            this.mFaxNumberBuffer.append(ch, start, length);
        }
    }

    @Override
    public void startElement(String name,
                             AttributeList attrs) throws SAXException {
        // Tags are recognized by the prefix "xapi" and a suffix, so any separator between them
        // works. Check order matters only where suffixes overlap; for example, "requestset" does
        // not end with "request".
        this.logEvent(name);

        if (name == null || "".equals(name)) {
            return;
        }

        if (name.startsWith("xapi")) {
            if (name.endsWith("data")) {
                String dataFileStr = attrs.getValue("location");

                // A missing, empty or "inline" location marks the data as inline; the serializer
                // is opened at the next non-xapi start tag.
                if (dataFileStr != null && !"inline".equalsIgnoreCase(dataFileStr) &&
                    !"".equals(dataFileStr)) {
                    try {
                        this.mDataFile = this.getActualValue4URL(dataFileStr);
                        // Any exception, including a null result from a failed fetch, is logged
                        // and leaves mDataFile null.
                        this.mDataFile = ReplaceStr.replaceVars(this.mDataFile,
                                                                this.mUserVars);
                    } catch (Exception e) {
                        Logger.log(this, e);
                        this.mDataFile = null;
                    }
                } else {
                    this.mCreateDataSerializer = true;
                }
            } else if (name.endsWith("template")) {
                this.mTemplate = new Template();
                // The template takes the document's config-location; without a document tag it
                // stays null.
                if (this.mDocument != null) {
                    this.mTemplate.config_location = this.mDocument.config_location;
                }
                this.mTemplate.location = attrs.getValue("location");
                // User variables are replaced before the location is fetched, so a variable may
                // form part of a URL.
                this.mTemplate.location =
                        ReplaceStr.replaceVars(this.mTemplate.location,
                                               this.mUserVars);

                if (this.mTemplate.location != null) {
                    try {
                        this.mTemplate.location =
                                getActualValue4URL(this.mTemplate.location);
                    } catch (Exception e) {
                        Logger.log(this, e);
                        Logger.log("The template " + this.mTemplate.location +
                                   " can't be fetched.", 5);
                    }
                }

                this.mTemplate.locale = attrs.getValue("locale");
                this.mTemplate.type = attrs.getValue("type");

                // A template without a type is treated as a PDF form.
                if (this.mTemplate.type == null) {
                    this.mTemplate.type = "pdf";
                }

                // Without a filesystem output, a temporary name is generated and flagged for
                // removal from the results. For example, an rtf template with html output and the
                // counter at 5 gives mTempDir, a separator and "5.html". This reads mDocument, so
                // a document tag must come first.
                if (this.mOutputFile == null) {
                    this.mOutputFile =
                            getTempFile(this.mTemplate.type, this.mDocument.output_type);
                    this.mNeedOutputDeleted = true;
                }
            } else if (name.endsWith("text")) {
                // A text tag without a title discards the whole watermark table, including any
                // where value.
                String title = attrs.getValue("title");

                if (title != null) {
                    if (this.mTextBGTable == null) {
                        this.mTextBGTable = new Hashtable(1);
                    }

                    this.mTextBGTable.put("title", title);
                } else {
                    this.mTextBGTable = null;
                }
            } else if (name.endsWith("background")) {
                String where = attrs.getValue("where");

                // A background tag replaces the table with one holding only where, so any earlier
                // text title is lost; placing background before text keeps both.
                if (where != null) {
                    this.mTextBGTable = new Hashtable(2);
                    this.mTextBGTable.put("where", where);
                }
            } else if (name.endsWith("pagenumber")) {
                // Each pagenumber tag starts a new table, and missing attributes are simply absent
                // from it.
                this.mPNTable = new Hashtable(4);

                String x_pos_str = attrs.getValue("x-pos");

                if (x_pos_str != null) {
                    this.mPNTable.put("x-pos", x_pos_str);
                }

                String y_pos_str = attrs.getValue("y-pos");

                if (y_pos_str != null) {
                    this.mPNTable.put("y-pos", y_pos_str);
                }

                String initial_value_str =
                    attrs.getValue("initial-value");

                if (initial_value_str != null) {
                    this.mPNTable.put("initial-value", initial_value_str);
                }

                String initial_page_index = attrs.getValue("initial-page-index");

                if (initial_page_index != null) {
                    this.mPNTable.put("initial-page-index", initial_page_index);
                }
            } else if (name.endsWith("image")) {
            } else if (name.endsWith("request")) {
                // A request tag resets the list of temporary data files and the output table; both
                // must exist before data sections are processed.
                this.mTempFileList = new Vector(2);
                this.mTempOutputNames = new XDOTable(1,1);
            } else if (name.endsWith("document")) {
                this.mDocument = new Document();
                this.mDocument.config_location = attrs.getValue("config-location");
                this.mDocument.output_type = attrs.getValue("output-type");

                // Output defaults to pdf when the document tag gives no type.
                if (this.mDocument.output_type == null) {
                    this.mDocument.output_type = "pdf";
                }
            } else if (name.endsWith("filesystem")) {
                this.mOutputFile = attrs.getValue("output");
                this.mOutputFile = ReplaceStr.replaceVars(this.mOutputFile,
                                                          this.mUserVars);
            } else if (name.endsWith("delivery")) {
            } else if (name.endsWith("print")) {
                this.composePrint(attrs);
            } else if (name.endsWith("email")) {
                this.composeEmail(attrs);
            } else if (name.endsWith("message")) {
                // The body buffer is opened even when there is no base email. Its text is then
                // collected but not attached, because the end tag requires a message list.
                this.mMessageBody = new StringBuffer();
                this.composeMessageList(attrs);
            } else if (name.endsWith("fax")) {
                String faxStr = attrs.getValue("server");

                // A fax tag without a server is ignored, and its number tags are then skipped
                // because mFax stays null.
                if (faxStr == null || "".equals(faxStr)) {
                    return;
                }

                this.mFax = new Fax();
                this.mFax.setServer(faxStr);

                faxStr = attrs.getValue("proxy");

                if (faxStr != null && !"".equals(faxStr)) {
                    this.mFax.setProxy(faxStr);
                }
            } else if (name.endsWith("number")) {
                if (this.mFax == null) {
                    return;
                }

                // The buffer is opened only under a fax that has a server.
                this.mFaxNumberBuffer = new StringBuffer();
            } else if (name.endsWith("authentication")) {
                this.composeAuth(attrs);
            } else if (name.endsWith("config")) {
            } else if (name.endsWith("default")) {
                // the following are for default tag
                this.mDefault = new Default();
            } else if (name.endsWith("templatebody")) {
                // Text of the embedded template is collected until the templatebody end tag saves
                // it.
                this.mTemplateBody = new StringBuffer();
            }
            else if (name.endsWith("requestset")) {}

            // Every xapi tag returns here, so none of them is ever written into a data file.
            return;
        }

        //-------------------------------------------------------------------------
        // Re-compose inline XML data (non-xapi tags) into a temporary data file
        //-------------------------------------------------------------------------
        if (this.mCreateDataSerializer) {
            // The first non-xapi tag after an inline data tag opens a new .xdo file and a
            // serializer for it. The file is listed for deletion at the request end, which assumes
            // a request tag was seen. If opening fails, the flag stays set and the next start tag
            // tries again.
            try {
                this.mDataFile = getTempFile();

                //-- XMLSerializer is created to cut XAPI tag out
                this.mEachDataWriter = new XMLDataSerializer(mDataFile);

                this.mTempFileList.addElement(this.mDataFile);
            } catch (FileNotFoundException ex) {
                Logger.log("Temporary file can't be created. Thus, this data can't be processed.",
                           5);

                return;
            } catch (IOException e) {
                Logger.log("Temporary file can't be created. Thus, this data can't be processed.",
                           5);

                return;
            }

            this.mCreateDataSerializer = false;
        }

        // Writes the tag to the open serializer, or does nothing when none is open.
        this.recomposeStartTag(name, attrs);
    }

    @Override
    public void endElement(String name) throws SAXException {
        this.logEvent(name, "endElement()");

        if (name == null || "".equals(name)) {
            return;
        }

        // Non-xapi end tags belong to inline data and go to the serializer.
        if (!name.startsWith("xapi")) {
            this.recomposeEndTag(name);
        } else if (name.endsWith("data")) {
            // A new numbered .xdo path in the temp directory receives this data section's
            // generated output.
            String outputName = this.getTempFile();

            // The flag is still set only if the inline data held no element. The template file
            // itself is then copied as the temporary output.
            if (this.mCreateDataSerializer) {
                // copy a file to the other place
                FPUtil.copyFile(new File(this.mTemplate.location),
                                new File(outputName));
                this.mTempOutputNames.put(this.mOutputFile, outputName);
                this.mCreateDataSerializer = false;
            } else {
                // The serializer is closed so the data file is complete before a processor reads
                // it.
                if (this.mEachDataWriter != null) {
                    mEachDataWriter.close();
                }

                this.mEachDataWriter = null;

                String templateType = this.mTemplate.type;
                String templateLoc = this.mTemplate.location;

                // the first step - temporary output generation
                //
                if ("pdf".equalsIgnoreCase(templateType)) {
                    // A PDF form template always produces PDF, whatever output type the document
                    // asked for.
                    this.mDocument.output_type = "pdf";

                    // for PDF
                    this.mPDFFormProcessor = new FormProcessor();

                    this.mPDFFormProcessor.setTemplate(templateLoc);
                    this.mPDFFormProcessor.setData(this.mDataFile);
                    this.mPDFFormProcessor.setOutput(outputName);
                    this.mPDFFormProcessor.setLocale(this.mTemplate.locale);

                    if (this.mTemplate.config_location != null) {
                        try {
                            this.mPDFFormProcessor.setConfig(this.mTemplate.config_location);
                        } catch (FileNotFoundException fnfe) {
                            Logger.log(this, fnfe);
                        }
                    }

                    // The output is recorded only when FormProcessor.process() reports success.
                    if (this.mPDFFormProcessor.process()) {
                        this.mTempOutputNames.put(this.mOutputFile, outputName);
                    }

                    this.mPDFFormProcessor = null;
                } else {
                    // An RTF template is first converted into a temporary XSL file, which is then
                    // treated as an xslfo template. If that conversion fails, the method returns
                    // and this data section adds no output.
                    if ("rtf".equalsIgnoreCase(templateType)) {
                        // generate an RTF file into XSL first
                        String xslFilename = getTempFile();

                        try {
                            this.mRTFProcessor = new RTFProcessor(templateLoc);
                            this.mRTFProcessor.setOutput(xslFilename);
                            this.mRTFProcessor.process();
                        } catch (IOException ioe) {
                            return;
                        } catch (XDOException xdoe) {
                            return;
                        }

                        templateType = "xslfo";
                        templateLoc = xslFilename;
                        this.mRTFProcessor = null;
                    }

                    if ("xslfo".equalsIgnoreCase(templateType)) {
                        this.mFOProcessor = new FOProcessor();

                        // Local config
                        if (this.mTemplate.config_location != null) {
                            // The template's own configuration is applied first, then the global
                            // processor configuration.
                            this.mFOProcessor.setConfig(this.mTemplate.config_location);
                        }

                        // Global config
                        if (this.mProcessorConfig != null) {
                            this.mFOProcessor.setConfig(this.mProcessorConfig);
                        }

                        if (this.mTemplate.locale != null &&
                            !"".equals(this.mTemplate.locale)) {
                            this.mFOProcessor.setLocale(this.mTemplate.locale);
                        }

                        this.mFOProcessor.setTemplate(templateLoc);
                        this.mFOProcessor.setData(this.mDataFile);
                        this.mFOProcessor.setOutput(outputName);
                        // Output format codes come from getOutputFormat; unknown types map to PDF.
                        this.mFOProcessor.setOutputFormat(this.getOutputFormat(this.mDocument.output_type));

                        try {
                            this.mFOProcessor.generate();
                        } catch (XDOException xdoe) {
                            Logger.log(this, xdoe);

                            return;
                        } catch (Exception e) {
                            Logger.log(this, e);

                            return;
                        }

                        // The output is recorded only if the file exists after generation;
                        // otherwise a level-1 message notes the partial failure.
                        if ((new File(outputName)).exists()) {
                            if (this.mTempOutputNames == null) {
                                this.mTempOutputNames = new XDOTable();
                            }

                            this.mTempOutputNames.put(this.mOutputFile, outputName);
                        } else if (Logger.isEnabled(1)) {
                            StringBuffer sb = new StringBuffer();
                            sb.append("Part of ");
                            sb.append(this.mOutputFile);
                            sb.append(" generation failed");
                            Logger.log(sb.toString(), 1);
                        }

                        // delete the intermediate XSL-FO file generated from an RTF template
                        if (!templateType.equalsIgnoreCase(this.mTemplate.type)) {
                            new File(templateLoc).delete();
                        }

                        this.mFOProcessor = null;
                    }
                }
            }

            // reset for next data
            this.mDataFile = null;
        } else if (name.endsWith("template")) {
            // Once the template has ended, a later templatebody is saved into mDefault instead.
            this.mTemplate = null;
        } else if (name.endsWith("templatebody")) {
            // The embedded template is saved to a new temp file, which becomes the current
            // template's location, or the default template location when no template is open.
            if (this.mTemplateBody != null) {
                String localTemplate = getTempFile();

                if (this.mBatchUtil.saveTemplate(this.mTemplateBody, localTemplate)) {
                    if (this.mTemplate != null) {
                        this.mTemplate.location = localTemplate;
                    } else if (this.mDefault != null) {
                        this.mDefault.templateLocation = localTemplate;
                    }
                } else {
                    Logger.log("Embedded template couldn't be saved.",
                               5);
                }

                this.mTemplateBody = null;
            }
        } else if (name.endsWith("message")) {
            // The body goes to the last message in the list, which is the one created by this
            // message's start tag whenever a base email existed.
            if (this.mMessageBody.length() > 0 && this.mMessageList != null) {
                Message mesg = (Message)this.mMessageList.lastElement();
                mesg.setMessageBody(this.mMessageBody.toString());
            }

            this.mMessageBody = null;
        } else if (name.endsWith("delivery")) {
        } else if (name.endsWith("number")) {
            if (this.mFaxNumberBuffer != null) {
                // Each number yields a separate clone of the fax settings, holding the whole text
                // collected for that number.
                Fax fax = (Fax)this.mFax.clone();
                fax.setNumber(this.mFaxNumberBuffer.toString());

                if (this.mFaxList == null) {
                    this.mFaxList = new Vector(1);
                }

                this.mFaxList.addElement(fax);
            }

            this.mFaxNumberBuffer = null;
        } else if (name.endsWith("fax")) {
            // Ending a channel tag applies its authentication and clears it, so credentials do not
            // carry into the next channel.
            this.setAuth(this.mFaxList);
            this.mAuth = null;

            this.mFax = null;
        } else if (name.endsWith("email")) {
            this.setAuth(this.mMessageList);
            this.mAuth = null;
        } else if (name.endsWith("print")) {
            this.setAuth(this.mPrintList);
            this.mAuth = null;
        } else if (name.endsWith("webdav")) {
            this.mAuth = null;
        } else if (name.endsWith("request")) {
            // The request's outputs are finalized and delivered before any request state is reset.
            this.mOutList = this.deliverRequestOutput(this.mOutList);

            // When the output name was generated, only the newest entry is removed. For example,
            // [a.pdf] becomes [a.pdf, 4.pdf] after delivery and is trimmed back to [a.pdf]; the
            // generated file is still deleted with the temp directory.
            if (this.mNeedOutputDeleted && this.mOutList != null &&
                this.mOutList.size() > 0) {
                int size = this.mOutList.size();
                this.mOutList.removeElementAt(size - 1);
            }

            // reset the variables
            this.mTempOutputNames = null;
            this.mPNTable = null;
            this.mTextBGTable = null;
            this.mNeedOutputDeleted = false;
            this.mMessageList = null;
            this.mEmail = null;
            this.mFax = null;
            this.mFaxList = null;
            this.mPrintList = null;
            this.mWebdav = null;
            this.mOutputFile = null;
            // Deletes the request's temporary data files; fetched files and generated outputs stay
            // until the temp directory is removed.
            this.cleanTempData();
        } else if (name.endsWith("default")) {
            // set everything to the default item
            if (this.mMessageList != null) {
                // Lists and the output name gathered inside the default section move into mDefault
                // and are cleared, so they are not treated as part of a request.
                this.mDefault.messageList = this.mMessageList;
                this.mMessageList = null;
            }

            if (this.mPrintList != null) {
                this.mDefault.printList = this.mPrintList;
                this.mPrintList = null;
            }

            if (this.mFaxList != null) {
                this.mDefault.faxList = this.mFaxList;
                this.mFaxList = null;
            }

            if (this.mOutputFile != null) {
                this.mDefault.outputName = this.mOutputFile;
                this.mOutputFile = null;
            }
        }
        else if (name.endsWith("requestset")) {}
    }

    /**
     * Maps pdf to 1, rtf to 2, html to 3 and excel to 4, case ignored; any other value, including
     * null, maps to 1.
     */
    private byte getOutputFormat(String outputType) {
        if ("pdf".equalsIgnoreCase(outputType)){
            return 1;
        } else if ("rtf".equalsIgnoreCase(outputType)){
            return 2;
        } else if ("html".equalsIgnoreCase(outputType)){
            return 3;
        } else if ("excel".equalsIgnoreCase(outputType)){
            return 4;
        } else {
            return 1;
        }
    }

    /**
     * Deletes each listed file and ignores failures. A non-empty list is left in place, and the
     * next request tag replaces it.
     */
    private void cleanTempData() {
        if (this.mTempFileList == null) {
            return;
        }

        int size = this.mTempFileList.size();

        if (this.mTempFileList.size() == 0) {
            this.mTempFileList = null;

            return;
        }

        String filename = null;

        for (int i = 0; i < size; i++) {
            filename = (String)this.mTempFileList.elementAt(i);
            new File(filename).delete();
        }
    }

    @Override
    public void startDocument() throws SAXException {
        // Only logs the event.
        this.logEvent("startDocument");
    }

    @Override
    public void endDocument() throws SAXException {
        this.logEvent("endDocument");
    }

    private void deleteTempFilesAndDirs() {
        // Nothing is done when the temp directory was never set or has already gone.
        if (this.mTempDir == null)
            return;
        
        
        if (!(new File(this.mTempDir)).exists()) {
            return;
        }

        // FileSearch collects everything under the temp directory, and deleteAll removes it.
        FileSearch fileSearch = new FileSearch(new String[] { this.mTempDir });
        fileSearch.search();
        fileSearch.deleteAll();
        fileSearch = null;
    }
    

    //=============================================================================
    //=============================================================================
    //=============================================================================
    public static void main(String[] args) {
        // Runs one batch from fixed input and output paths with level-1 logging, then logs each
        // final file name or notes that none was produced.
        try {
            // for debug
            Logger.setLevel(1);

            String outPutDir = "d:/jdev903/jdev/mywork/pasta/main_xdo/log/5.0/";
            
            String inputFileName = "d:/jdev903/jdev/mywork/pasta/pdf_examples/batch/5.0/xapi_sample_22.xml";
            ReportsBatchProcessor rbProcessor =
                new ReportsBatchProcessor(inputFileName, outPutDir);
            Vector outputs = rbProcessor.process();

            if (outputs == null || outputs.size() == 0) {
                Logger.log("no out is generated...", 1);
            } else {
                int len = outputs.size();

                for (int i = 0; i < len; i++) {
                    Logger.log((String)outputs.elementAt(i) +
                               " is generated...", 1);
                }
            }
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    //=============================================================================
    // auxiliary classes defined here
    //=============================================================================
    class Default {
        /**
         * Filled at the end of a default tag, or from a templatebody saved while no template is
         * open.
         */
        public String outputName = null;
        public Vector faxList = null;
        public Vector messageList = null;
        public Vector printList = null;
        public String templateLocation = null;
        public Vector webdavList = null;
    }

    class Template {
        /**
         * Describes the template of the current template tag; location becomes a local path once
         * fetched or saved.
         */
        public String config_location = null;
        public String locale = null;
        public String location = null;
        public String type = null;
    }

    class Document {
        /**
         * Set from the document tag; output_type defaults to pdf and may be forced to pdf by a PDF
         * form template.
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
}
