/*
 * Acts as a SAX handler that reads a bursting control XML and builds requests, documents, layout
 * templates and delivery channels from elements matched by name suffix. It then bursts the data
 * XML into per-burst temporary files by parsing it again with the same handler while dataParser is
 * set. Each piece becomes a BurstingDocument whose ${name} placeholders are filled from data
 * values. That document is either laid out and delivered on the calling thread or queued for
 * worker threads. Callers set the control input or delivery control file, the data and the
 * configuration before process(), which prepares temp files and configuration, runs the parse and
 * returns statuses or output file names.
 */
package oracle.xdo.batch;

import java.util.Hashtable;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.xdo.XDOException;
import oracle.xdo.batch.bursting.BurstingDocument;
import oracle.xdo.batch.bursting.BurstingStatusListener;
import oracle.xdo.batch.bursting.DeliveryChannel;
import oracle.xdo.batch.bursting.DeliveryXMLParser;
import oracle.xdo.batch.bursting.DocumentDelivery;
import oracle.xdo.batch.bursting.DocumentDeliveryThread;
import oracle.xdo.batch.bursting.DocumentQueue;
import oracle.xdo.batch.bursting.DocumentStatus;
import oracle.xdo.batch.bursting.FileHandler;
import oracle.xdo.batch.bursting.LayoutTemplate;
import oracle.xdo.batch.bursting.ProcessCoreDocument;
import oracle.xdo.batch.bursting.ProcessDocument;
import oracle.xdo.batch.bursting.ProcessDocumentThread;
import oracle.xdo.batch.bursting.ProcessEnterpriseDocument;
import oracle.xdo.batch.object.Auth;
import oracle.xdo.batch.object.Delivery;
import oracle.xdo.batch.object.Fax;
import oracle.xdo.batch.object.Ftp;
import oracle.xdo.batch.object.Message;
import oracle.xdo.batch.object.Print;
import oracle.xdo.batch.object.Webdav;
import oracle.xdo.common.XDOVersionInfo;
import oracle.xdo.common.config.ConfigLocation;
import oracle.xdo.common.config.ConfigReader;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.net.XDOStreamHandlerFactory;
import oracle.xdo.common.security.https.HttpsURL;
import oracle.xdo.common.util.ReplaceStr;
import oracle.xdo.delivery.DeliveryManager;
import oracle.xdo.template.EFTProcessor;
import oracle.xdo.template.eft.EFTGenerator;
import oracle.xdo.template.pdf.util.FPUtil;
import oracle.xdo.template.pdf.util.FormUtil;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.SAXParser;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Node;
import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.SAXException;

/**
 * The bursting parser class
 ***/
public class BurstingProcessorEngine extends HandlerBase
    implements BatchConstants
{
    public static final String RCS_ID = "$Header:$";
    /**
     * Registers RCS_ID with XDOVersionInfo during class initialization; the flag only holds the
     * call's result.
     */
    public static final boolean RCS_ID_RECORDED =
        XDOVersionInfo.recordClassVersion(RCS_ID, "oracle.xdo.batch");
    /**
     * Request type markers compared with equals. "0" is set by createEnterpriseReportRequest and
     * makes process() burst the data directly. "1" is the default, where the control XML is parsed
     * first, and it also tags BurstingDocuments built from that XML.
     */
    private static final String DELIVERY_CONTROL_FILE_TYPE = "0";
    private static final String BURSTING_CONFIGRATION_FILE ="1";
    /**
     * Maps each fetched URL string to the temp file holding its content, so getActualValue4URL
     * downloads a given URL at most once per engine.
     */
    private Hashtable mURLToTempFile  = null;
    private SAXParser mSAXParser = null;
    /**
     * Serializer for the inline data of the current data element. It is null when no inline data
     * is open or after a write failed, and each recompose method checks for null before writing.
     */
    private XMLDataSerializer mEachDataWriter = null;
    /**
     * Control XML source as passed to setXMLAPI; burstingConfigParser picks the parse call by its
     * runtime type, and an unmatched type parses nothing.
     */
    private Object mXMLInput = null;
    private String mUserTempDir = null;
    private String mTempDir = null;

    /**
     * Channel lists and group prototypes of the current request; they are reset when the request
     * element ends.
     */
    private Vector mMessageList = null;
    private Message mEmail = null;

    private Vector mPrintList = null;
    private Fax mFax = null;
    private Vector mFaxList = null;
    private Webdav mWebdav = null;
    private Auth mAuth = null;
    private Default mDefault = null;
    private URL2Path mURL2Path = null;
     /**
      * mConfigProps holds caller settings merged with defaults in checkProps; mProcessorConfig is
      * its copy without PDF security keys.
      */
     private Properties mConfigProps = null;
     private Properties mProcessorConfig = null;
     /**
      * User variables taken from user-variable settings, keyed in lower case.
      */
     private Properties mUserVars = null;
     private Vector mOutList = new Vector(1);
     /**
      * Set when an inline data element starts; the next non-xapi start tag consumes it by opening
      * a new serializer on a temp file.
      */
     private boolean mCreateDataSerializer = false;
     private Runtime mRuntime =  null;
     /**
      * Most recent template and document elements; nested control elements write into them.
      */
     private Template mTemplate  =  null;
     private Document mDocument = null;
     private boolean mNeedOutputDeleted = false;
     /**
      * Text capture buffers. characters() fills the first non-null one in the order message,
      * template body, fax number, and each is nulled when its element ends.
      */
     private StringBuffer mMessageBody = null;
     private StringBuffer mTemplateBody = null;
     private StringBuffer mFaxNumberBuffer = null;
     private BatchUtil mBatchUtil = null;
     private String mDefaultLocale = null;
     /**
      * Per-request table of placeholder names to current values. getVariable registers unknown
      * ${name} names with "", data parsing or DOM lookups fill them, getValue reads them, and
      * inilizeVariables resets them after each burst.
      */
     private Hashtable mVariableList = null;
     private Request mRequest = null;
     /**
      * Delivery channels of the current delivery element, keyed by their id attribute or, without
      * an id, by the channel object itself (or by the path for filesystem entries). Values are
      * Message, Print, Fax, Ftp, Webdav or a String path.
      */
     private Hashtable mDeliverList = null;
     private String mFaxId  = null;
     /**
      * Data XML as passed to setData; a String doubles as the data file path when a request has no
      * select path.
      */
     private Object mGloablDataObject = null;
     private SAXParser mBurstingParser = null;
     /**
      * Slash-joined path of the data elements currently open, e.g. "/ROWSET/ROW" inside a ROW
      * under ROWSET; it grows in globalDataStartElement and is cut in removeEndPath.
      */
     private String xPath = "";
     private boolean mGlobalDataStream = false;
     /**
      * Writer on the current burst file mTempDataFile; text reaches it only through writeToFile,
      * when a break or the end of the data flushes tempBuffer.
      */
     private BufferedWriter mTempDataStream;
     private String mTempDataFile = null;
     private Object mXMLAPI = null;
     private Object mXMLData = null;
     /**
      * Routes the shared SAX callbacks: true while burstingRequest parses the data XML, false
      * while the control XML is parsed.
      */
     private boolean dataParser = false;
     private String mElementName = "";
     private BurstingListener burstingListener = null;
     private BurstingStatusListener burstingStatusListener = null;
     /**
      * reqSequence counts requests from 1 and is passed to listeners; docSequence restarts at 0
      * for each request, so its documents get indexes 1, 2, and so on.
      */
     private int reqSequence = 0;
     private int docSequence = 0;
     private int outputFileSequence = 0;
     /**
      * Creation time of the engine, stamped on every worker thread.
      */
     private long timeStamp = System.currentTimeMillis();
     /**
      * Names of open data elements other than the select-path node itself. Each name is pushed at
      * its start and popped when the matching end arrives, and getClosingTags() closes them in
      * reverse.
      */
     private Vector headerList = new Vector();
     /**
      * leafElement marks that the element being closed held direct text; burstingElement marks
      * that a break is pending.
      */
     private boolean leafElement = false;
    private boolean burstingElement = false;
    private String currentElementValue = null;
    /**
     * Holds the last select-path leaf value. The literal initial string marks that no value has
     * been seen yet, so the first value is stored without causing a break.
     */
    private String burstingElementValue = "burstingElementValue";
    /**
     * tempBuffer collects serialized data since the last break; newBuffer carries the text that
     * starts the next burst file.
     */
    private StringBuffer tempBuffer;
    private String newBuffer;
    private String lastGroupNode = "";
    /**
     * Empty until the first close of the select-path node, then "Element" when that node held text
     * and "Group" otherwise.
     */
    private String burstingLevel = "";
    /**
     * Opening markup kept from the previous group break; its part before the group tag prefixes
     * the next group file.
     */
    private String header = "";
    private String parentNode = "";
    /**
     * Segments of the select path, e.g. [ROWSET, ROW] for "/ROWSET/ROW". It is filled once by
     * parseXPath and used to find and close enclosing tags at breaks.
     */
    private Vector nodeList = new Vector();
    /**
     * Every BurstingDocument, in the order added by addDocument2Queue. It is also handed to
     * processors and deliveries as their status queue, and is what process() returns for
     * control-file runs and for EBS or BIP sources.
     */
    private Vector deliveryStatus = new Vector();
    private ProcessDocument processDocument;
    private DocumentDelivery documentDelivery;
    private DocumentQueue documentQueue;
    private DocumentQueue deliveryQueue;
    /**
     * Worker threads started by startProcessThreads and joined by process().
     */
    private Vector burstingThreads = new Vector();
    /**
     * Worker count, default 2, replaced by setNoOfThreads or by the bursting-thread-count setting.
     */
    private int threadCount = 2;
    private FileHandler fileHandler;
    private String mDeliveryConfigFile = null;
    private String mXdoCoreConfigFile = null;
    /**
     * Makes createProcessDocumentInstance choose ProcessEnterpriseDocument over
     * ProcessCoreDocument when it equals the delivery control type.
     */
    private String requestType = BURSTING_CONFIGRATION_FILE;
    private Hashtable eDeliveryChannels = null;
    private Hashtable eTemplates;
    private boolean multithreading = false;
    private String mOutputFile = null;
    /**
     * Configuration keys read by checkMultithreading.
     */
    private String BURSTING_MULTITHREADING_ON = "bursting-multithreading-on";
    private String BURSTING_THREAD_COUNT = "bursting-thread-count";
    /**
     * Keys accepted on a rerun. processRecovery is set only by setRecoveryKeys with a non-null
     * vector, and then createBurstingDocument queues only documents that pass validateRecoveryKey.
     */
    private Hashtable recoveryKeys = null;
    private boolean processRecovery = false;
    /**
     * Cache a resolved template location against its local file, and against its PDF field alias
     * properties, so each template is fetched once per engine.
     */
    private Hashtable templateFiles = new Hashtable();
    private Hashtable templateAlias = new Hashtable();
    static String fileSeparator=System.getProperty("file.separator");
    /**
     * Read from the delivery control parser and cleared by getFileDeliveryName when it removes the
     * last delivery entry.
     */
    private boolean deliveryFlag = true;
    private Hashtable templateLocales=null;
    /**
     * Element name and text of the previous character chunk, so addCharacter can join text split
     * over several callbacks for one element.
     */
    private String lastElement = "";
    private String lastElementValue = "";

    public static final String BURSTING_SOURCE_GENERAL = "GENERAL";
    public static final String BURSTING_SOURCE_BIP = "BIP";
    public static final String BURSTING_SOURCE_EBS = "EBS";
    /**
     * Configuration key naming the calling application; its value is compared with the three
     * source constants.
     */
    public static final String BURSTING_SOURCE = "burstng-source";
    public String sourceApplication = BURSTING_SOURCE_GENERAL;
   /**
    * Set by deleteTempOutputFile, and forced to false by checkCallingApplication for EBS and BIP
    * sources.
    */
   private boolean tempFileDeleteFlag = true;

   /**
    * Path of the most recently opened data element; text that arrives while xPath still equals it
    * belongs directly to that element.
    */
   private String startPath = null;

    static {
        // Runs once per class load, so URLs created later in this class can use the protocols the
        // factory registers.
        XDOStreamHandlerFactory.registerNewProtocols();
    }
    /**
     *  The auth info
     **/
    private void composeAuth(AttributeList atts) {
        // Each credential passes through getVariable and is set only when non-empty. setAuth
        // applies the Auth to the channel lists when the enclosing fax, email or print element
        // ends, then clears it, so the authentication element must come before that end tag.
        try {
            mAuth = new Auth();

            String username = getVariable(atts.getValue("username"));

            if ((username != null) && (!"".equals(username))) {
                mAuth.setUsername(username);
            }

            String password = getVariable(atts.getValue("password"));

            if ((password != null) && !("".equals(password))) {
                mAuth.setPassword(password);
            }
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     *  An email request
     **/
    private void composeEmail(AttributeList atts) {
        // Builds the server-level Message that composeMessageList clones for each message element,
        // so email settings must come before their messages. port, from and reply-to are set
        // whenever present, even if empty, and each value passes through getVariable.
        try {
            mEmail = new Message();

            String server = getVariable(atts.getValue("server"));

            if ((server != null) || !("".equals(server))) {
                mEmail.setServer(server);
            }

            String port = getVariable(atts.getValue("port"));

            if (port != null) {
                mEmail.setPort(port);
            }

            String serverAlias =
                getVariable(atts.getValue("server-alias"));

            if ((serverAlias != null) && (!"".equals(serverAlias))) {
                mEmail.setServerAlias(serverAlias);
            }

            String from = getVariable(atts.getValue("from"));

            if (from != null) {
                mEmail.setFrom(from);
            }

            String replyTo = getVariable(atts.getValue("reply-to"));

            if (replyTo != null) {
                mEmail.setReplyTo(replyTo);
            }
        } catch (Exception e) {
            Logger.log(this, e);
        }
    }

    /**
     *  A print request
     **/
    private void composePrint(AttributeList atts) {
        // Walks every attribute. printer and server-alias set fields when non-empty, id keys the
        // delivery table, and any other attribute becomes an IPP property after getVariable. The
        // id value itself is not substituted, and without an id the Print object keys itself.
        Properties printSetting = new Properties();

        if (mPrintList == null) {
            mPrintList = new Vector(1);
        }

        Print print = new Print();

        for (int i = 0; i < atts.getLength(); i++) {
            String attrName = atts.getName(i);
            String attrValue = atts.getValue(i);

            if (attrName.equals("printer")) {
                if ((attrValue != null) && (!"".equals(attrValue))) {
                    print.setPrinter(getVariable(attrValue));
                }
            } else if (attrName.equals("server-alias")) {
                if ((attrValue != null) && (!"".equals(attrValue))) {
                    print.setServerAlias(getVariable(attrValue));
                }
            } else if(attrName.equals("id")) {
                if((attrValue != null) && (attrValue.length() > 0)) {
                    mDeliverList.put(attrValue,print);
                }else {
                    mDeliverList.put(print, print);
                }
            } else

            {
                // Unrecognized names pass through unchanged as IPP keys, e.g. copies="2" gives the
                // property copies=2.
                printSetting.put(attrName, getVariable(attrValue));
            }
        }

        print.setIPPProperties(printSetting);
        mPrintList.addElement(print);
        if (atts.getValue("id") == null) {
            mDeliverList.put(print, print);
        }

        Logger.log("One print request is added",1);
    }

    /**
     *  the message
     **/
    private void composeMessageList(AttributeList atts) {
        // Returns without adding anything when no email element has run in this request. Each
        // message starts as a clone of mEmail and overrides recipients and content only for
        // non-empty attributes.
        try {
            if (mEmail == null) {
                return;
            }

            Message tempMessage = (Message) mEmail.clone();

            String to = getVariable(atts.getValue("to"));

            if ((to != null) && (!"".equals(to))) {
                tempMessage.setTo(to);
            }

            String cc = getVariable(atts.getValue("cc"));

            if ((cc != null) && (!"".equals(cc))) {
                tempMessage.setCc(cc);
            }

            String bcc = getVariable(atts.getValue("bcc"));

            if ((bcc != null) && (!"".equals(bcc))) {
                tempMessage.setBcc(bcc);
            }

            String includeAttachment =
                getVariable(atts.getValue("attachment"));

            if ((includeAttachment != null) && (!"".equals(includeAttachment))) {
                // Boolean.valueOf is true only for "true" in any case, so attachment="yes" turns
                // attachment off.
                if (true == Boolean.valueOf(includeAttachment).booleanValue()) {
                    tempMessage.setAttachment(true);
                } else {
                    tempMessage.setAttachment(false);
                }
            }

            String subject = getVariable(atts.getValue("subject"));

            if ((subject != null) && (!"".equals(subject))) {
                tempMessage.setSubject(subject);
            }

            String inline = getVariable(atts.getValue("inline"));

            if ((inline != null) && (!"".equals(inline))) {
                tempMessage.setInline(inline);
            }

            String contentType =
                getVariable(atts.getValue("content-type"));

            if ((contentType != null) && (!"".equals(contentType))) {
                tempMessage.setContentType(contentType);
            }

            String characterEncoding =
                getVariable(atts.getValue("character-encoding"));

            if ((characterEncoding != null) &&
                (!"".equals(characterEncoding))) {
                tempMessage.setEncoding(characterEncoding);
            }

            if (mMessageList == null) {
                mMessageList = new Vector(1);
            }

            mMessageList.addElement(tempMessage);
            // Registered under the raw id, or under itself when no id is given, so a message
            // without an id is used only when the document names no delivery ids.
            String id = atts.getValue("id");
            if((id != null) && (id.length() > 0)){
                mDeliverList.put(id,tempMessage);
            }else {
                mDeliverList.put(tempMessage, tempMessage);
            }
        } catch (Exception e) {
             Logger.log(this, e);
        }
    }

    /**
     * Empty or null ids accept every channel; otherwise only String keys equal to one id pass, so
     * channels keyed by their own object are refused. Example: ids [e1, f1] accept key "f1" and
     * refuse a Fax key.
     */
    private boolean validDeliveryChannel(Vector deliveryIds,Object id) {
        if(deliveryIds != null && deliveryIds.size() > 0) {
            if(id instanceof String) {
                Enumeration en = deliveryIds.elements();
                while(en.hasMoreElements()) {
                    if(((String)en.nextElement()).equals(id)) return true;
                }
            }else return false;
        } else return true;
        return false;
    }

    /**
     * Collects, for one document, a resolved copy of each channel its delivery ids allow, keyed as
     * in mDeliverList. Null copies are dropped, and without any deliveries the table is empty.
     */
    private Hashtable getDeliveryChannels(Document document) {
        Hashtable table = new Hashtable(2);
        Enumeration e = null;
        Object channel = null;
        Object deliveryGuid = null;
        if(mDeliverList != null && mDeliverList.size() != 0) {
            e = mDeliverList.keys();
            while(e.hasMoreElements()) {
                deliveryGuid = e.nextElement();
                if(validDeliveryChannel(document.deliveryIds, deliveryGuid)) {
                    channel = updateAttributeValue( mDeliverList.get(deliveryGuid));
                    if(channel != null ) table.put(deliveryGuid, channel);

                }
            }
            return table;
        }
        return table;
    }

    /**
     * On an IOException the serializer is closed and dropped, so the rest of that inline data is
     * skipped while its file stays in the template's data list; the three recompose methods share
     * this rule.
     */
    private void recomposeEndTag(String name) {
        if (mEachDataWriter != null) {
            try {
                mEachDataWriter.serializeEndElement(name);
            } catch (IOException ioe) {
                mEachDataWriter.close();
                mEachDataWriter = null;
                Logger.log("XML Data couldn't be recomposed because of IOException",5);
                Logger.log(this,ioe);
            }
        }
    }

    private void recomposeStartTag(String name, AttributeList atts) {
        if (mEachDataWriter != null) {
            try {
                mEachDataWriter.serializeStartElement(name, atts);
            } catch (IOException ioe) {
                mEachDataWriter.close();
                mEachDataWriter = null;
                Logger.log("XML Data couldn't be recomposed because of IOException",5);
                Logger.log(this,ioe);
            }
        }
    }

    /**
     * Characters go through BatchUtil.substituteChars before they are written.
     */
    private void recomposeCData(char[] ch, int start, int length) {
        if (mEachDataWriter != null) {
            try {
                String newValue =
                    mBatchUtil.substituteChars(ch, start, length);
                mEachDataWriter.serializeCData(newValue);
            } catch (IOException ioe) {
                mEachDataWriter.close();
                mEachDataWriter = null;
Logger.log("XML Data couldn't be recomposed because of IOException",5);
                Logger.log(this,ioe);
            }
        }
    }
    private String correctUserVars(String str) {
        return  ReplaceStr.replaceVars(str,mUserVars);
    }
     /**
      * Merges defaults from the core config file for keys the caller did not set, then copies
      * user-variable entries into mUserVars and picks up the HTML image and locale keys. It
      * snapshots the result without PDF security into mProcessorConfig, then normalizes the PDF
      * security entries.
      */
     private void checkProps() {
        /*
          * If mConfigProps doesn't exist, we create a new Properties
          */

        if (mConfigProps == null) {
            mConfigProps = new Properties();
        }


         UpdateConfigProperties(mConfigProps,getDefaultSystemConfig());

        // Log for properties ...

        Enumeration enum1 = mConfigProps.keys();
        String key = "";
        String value = "",name = "";

        while (enum1.hasMoreElements()) {
            key = (String) enum1.nextElement();
            value = mConfigProps.getProperty(key);
            Logger.log("BurstingProcessor:Property Key=>" + key + " : value=>" +
                        value,1);

            if (key.startsWith("user-variable")) {
                try {
                    /////////////////////////////////
                    //Set to user variables
                    /////////////////////////////////
                    if(mUserVars == null) mUserVars = new Properties();

                    // Skips the prefix plus one separator character and lower-cases the rest, e.g.
                    // "user-variable:Region" gives "region"; getVariable looks names up in lower
                    // case to match.
                    name = key.substring("user-variable".length()+1);
                    mUserVars.put(name.toLowerCase(),value);

                    if(name.equalsIgnoreCase("XDO_QA_CURR_DIR"))  {
                        // This variable stays in mUserVars but is removed from the configuration
                        // passed on.
                        mConfigProps.remove(key);
                    }
                } catch (NullPointerException npe) {
                    Logger.log(npe);
                }
            }

            else if("html-image-dir".equalsIgnoreCase(key)) {
                mURL2Path.default_html_image_dir = mConfigProps.getProperty(key);
            } else if("html-image-base-uri".equalsIgnoreCase(key)) {
                mURL2Path.default_html_image_uri = mConfigProps.getProperty(key);
            } else if("LocaleStr".equalsIgnoreCase(key)) {
                mDefaultLocale = mConfigProps.getProperty(key);
            }
        }

        ////////////////////////////////
        //Save engine properties without security
        ////////////////////////////////
        mProcessorConfig = (Properties)mConfigProps.clone();
        // The snapshot is taken before pdf-security and the encryption defaults below are added,
        // and it is stripped of every security key; an empty result becomes null.
        this.deleteSecurity(mProcessorConfig);
        if(mProcessorConfig.size() == 0) mProcessorConfig = null;


        /**
          * A permissions password turns "pdf-security" on
          */
        if (mConfigProps
            .getProperty("pdf-permissions-password") !=
                null) {
            // A permissions password alone switches PDF security on.
            mConfigProps.put("pdf-security", "true");
        }

        /**
          * Without an encryption level, "pdf-no-changing-the-document" is set
          */
        String encryptionLevel =
            mConfigProps.getProperty("pdf-encryption-level");

        // Any level other than "0" collapses to "1"; a missing or "0" level stays "0" and also
        // blocks document changes. Example: "2" becomes "1", and an absent level becomes "0" plus
        // pdf-no-changing-the-document=true.
        if ((encryptionLevel != null) && !("0".equals(encryptionLevel))) {
            mConfigProps.put("pdf-encryption-level",
                              "1");
        }

        else {
            mConfigProps.put("pdf-encryption-level",
                              "0");
            mConfigProps.put("pdf-no-changing-the-document",
                              "true");
        }
     }

    /**
     * Delete security info from the given properties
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
     * Convert URL into File path, so we have to get the data from the URL and
     * save it to a temporary file. In this method, this parser registers
     * the pairs of the original URL and the acutual data temp file.
     */
    private String getActualValue4URL(String strURL)
        throws IOException,Exception {
        // Returns the cached temp file for a URL seen before. Otherwise it downloads to a new temp
        // file from FileHandler and caches the pair only after the save succeeds. Null input
        // returns null, and an unreachable URL logs and returns null without caching.
        try {
            if (strURL == null) {
                return strURL;
            }

            String tempFileName = (String)mURLToTempFile.get(strURL);
             if(tempFileName != null) return tempFileName;

            tempFileName = fileHandler.getTempFile();

            // https content is read fully into bytes through HttpsURL; other schemes stream
            // through URL.openStream.
            if(strURL.startsWith("https")) {
                byte[] in = HttpsURL.getContent(strURL);
                FPUtil.saveStreamToFile(in,tempFileName);
            }
            else {
                // A plain path such as a local file name makes this constructor throw
                // MalformedURLException, which is caught first and returns the text unchanged. The
                // order of the catches matters because that exception is itself an IOException.
                URL originalURL = new URL(strURL);
                InputStream is = originalURL.openStream();
                originalURL = null;

                FPUtil.saveStreamToFile(is,tempFileName);
                is.close();
            }
            mURLToTempFile.put(strURL,tempFileName);

            return tempFileName;
        } catch (java.net.MalformedURLException me) {
            //NOTE that strURL might point to file in this case.
            //In other words, an Exception doesn't thrown and we have to use the strURL
            return strURL;

        } catch(java.io.IOException ie) {
            Logger.log("The URL ( " + strURL + " ) is invalid.",4);
            return null;
        }
    }

    private void logEvent(String eventStr) {
        logEvent(eventStr,"startElement()");
    }

    /**
     * Builds the banner only when level 1 logging is on, so no string is built otherwise; the
     * one-argument form labels every event startElement().
     */
    private void logEvent(String eventStr,String eventName) {
        if (Logger.isEnabled(1) == false) {
            return;
        }

        StringBuffer buf = new StringBuffer();
        buf.append("========================> ");
        buf.append(eventName);
        buf.append(" ::: ");
        buf.append(eventStr);
        buf.append(" is entered");
        buf.append(" <========================");

        Logger.log(this, buf.toString(), 1);
    }

    /**
     * Copies the current credentials onto every Delivery in the list, which holds all entries of
     * that kind collected in the request so far, not only those of the group just closed. Does
     * nothing without an Auth or a list.
     */
    private void setAuth(Vector list) {
        if((mAuth == null) || (list == null)) {
            return ;
        }

        int size = list.size();

        for(int i=0; i<size; i++) {
            Delivery delivery = (Delivery)list.elementAt(i);
            delivery.setUsername(mAuth.getUsername());
            delivery.setPassword(mAuth.getPassword());
        }
    }
      /**
       * Create the temporary file handler for this process
       */
    private void setTempDir(String parentDir) throws IOException {
        // Each process() call makes a new FileHandler under the given directory; getTempFile and
        // deleteAllTempFiles go through it, so those calls need process() first.
        fileHandler = new FileHandler(parentDir);
    }

    /**
     * Registers this object as the control parser's handler with FPUtil's dummy DTD, and creates
     * the URL cache and the BatchUtil and URL2Path holders that later callbacks assume are
     * non-null.
     */
    public BurstingProcessorEngine() {
        mSAXParser = new SAXParser();
        mSAXParser.setDoctype(FPUtil.getDummyDTD());
        mSAXParser.setDocumentHandler(this);
        Logger.log("Oracle XML Parser version ::: " +
                   mSAXParser.getReleaseVersion(),1);
        mRuntime = Runtime.getRuntime();

        mURLToTempFile = new Hashtable();
        mBatchUtil = new BatchUtil();
        mURL2Path = new URL2Path();

    }

    /**
     * Only the last setXMLAPI call counts; the input is read when process() parses it.
     */
    public void setXMLAPI(InputStream xmlAPI) {
        mXMLInput = (Object) xmlAPI;
    }

    public void setXMLAPI(String xmlAPI) {
        mXMLInput = (Object) xmlAPI;
    }

    public void setXMLAPI(Reader reader) {
        mXMLInput = (Object) reader;
    }

    /**
     * Only the last setData call counts. The data is parsed in process(), and a String is taken as
     * a location that FormUtil.createURL turns into a URL.
     */
    public void setData(InputStream data) {
        mGloablDataObject = (Object) data;
    }

    public void setData(String data) {
        mGloablDataObject = (Object) data;
    }

    public void setData(Reader data) {
        mGloablDataObject = (Object) data;
    }

    public void setTempDirectory(String tmpDirStr) {
        mUserTempDir = tmpDirStr;
    }

    /**
     * Order matters here: the temp handler must exist before any temp file is made, and the
     * configuration must be merged before the threading and source checks read it. A delivery
     * control request bursts the data directly; otherwise the control XML is parsed, and each
     * request end tag runs its own bursting.
     */
    public Vector process() throws IOException,Exception {
        try {
            raiseBeforeProcessEvent();
            Logger.log(mUserTempDir,1);
            setTempDir(mUserTempDir);
            checkProps();
            checkMultithreading();
            checkCallingApplication();

            if((mRequest != null) && (mRequest.eRequestType.equals(DELIVERY_CONTROL_FILE_TYPE))){
                burstingRequest();
            } else {
                burstingConfigParser();
            }

            // Waits for every worker so the returned statuses are complete.
            if(multithreading) {
                Enumeration enur = burstingThreads.elements();
                while(enur.hasMoreElements()) {
                    ((Thread)enur.nextElement()).join();
                }
            }
            // Control-file runs and EBS or BIP sources get the BurstingDocument list; other runs
            // get the output file names.
            if((mRequest != null) && mRequest.eRequestType.equals(DELIVERY_CONTROL_FILE_TYPE))
                return deliveryStatus;
            if(sourceApplication.equals(BURSTING_SOURCE_EBS) || sourceApplication.equals(BURSTING_SOURCE_BIP))
                return deliveryStatus;
            return getOutputDocuments();
        }  catch (Exception e) {
           throw e;
        } finally {
            raiseAfterProcessEvent();
            if(multithreading) {
                Enumeration e = burstingThreads.elements();
                while(e.hasMoreElements()) {
                    e.nextElement();
                }
            }
        }
    }
    /**
     * A String input is turned into a URL by FormUtil.createURL before parsing; every exception
     * propagates to process().
     */
    private void  burstingConfigParser() throws IOException,Exception {
        Logger.log("Inside burstingConfigParser",1);
        try {
            if (mXMLInput instanceof InputStream) {
                mSAXParser.parse((InputStream)mXMLInput);
            } else if (mXMLInput  instanceof  Reader) {
                mSAXParser.parse((Reader) mXMLInput);
            } else if (mXMLInput  instanceof String) {
                /**
                * Change String into URL
                */
                URL parentURL = null;
                parentURL =  FormUtil.createURL((String)mXMLInput);
                mSAXParser.parse(parentURL);

            }else if(mXMLInput instanceof URL) {
                mSAXParser.parse((URL)mXMLInput);
            }

        } catch (IOException e) {
            throw e;
        } catch (SAXException e) {
            throw e;
        } catch (Exception e) {
            throw e;
        } finally {
        }


    }
  /**
   * Setting the configuraton
   */
    public void setConfig(Properties config)
        throws IllegalArgumentException {
        // Null or empty input is ignored. Each entry goes through setConfig(name, value), so later
        // values replace earlier ones, and caller entries win over the defaults merged in
        // checkProps.
        if ((config == null) || (config.size() == 0)) {
            return;
        }

        Enumeration enum1 = config.keys();
        String key = "";

        while (enum1.hasMoreElements()) {
            key = (String) enum1.nextElement();

            setConfig(key, config.getProperty(key));
        }
    }

    public void setConfig(String name, String value)
        throws IllegalArgumentException {
        // Both name and value must be non-null, since a Properties table rejects null entries.
        if ((name == null) || (value == null)) {
            throw new IllegalArgumentException("The property name and value must not be null");
        }

        if (mConfigProps == null) {
            mConfigProps = new Properties();
        }

        mConfigProps.put(name, value);
    }

    // Character

    public void characters(char[] ch, int start, int length)
        throws SAXException {
        // In data mode the text goes to globalcharacters; otherwise it is echoed into any open
        // inline data file and captured into the first open buffer.
        if (dataParser) {
            globalcharacters(ch,start,length);
        } else {

        recomposeCData(ch, start, length);

        // The message body is re-resolved after every chunk, so a ${name} split across two chunks
        // is replaced once both have arrived.
        if (mMessageBody != null) {
            mMessageBody.append(ch, start, length);
            String body = getVariable(mMessageBody.toString());
            mMessageBody.setLength(0);
            mMessageBody.append(body);
        } else if (mTemplateBody != null) {
            mTemplateBody.append(ch, start, length);
        } else if (mFaxNumberBuffer != null) {
            // The resolved fax number is also copied into mMessageBody, which is created here when
            // absent.
            mFaxNumberBuffer.append(ch, start, length);
            String number = getVariable(mFaxNumberBuffer.toString());

            if (mMessageBody == null) {
                mMessageBody = new StringBuffer();
            }

            mMessageBody.setLength(0);
            mMessageBody.append(number);
        }
        }
    }

    // Start element and End element

    /**
     * Start element process
     */
    public void startElement(String name, AttributeList atts)
        throws SAXException {

        // Elements with empty names are ignored; the rest go to the data handler or the control
        // handler according to dataParser.
        if ((name == null) || "".equals(name)) {
            return;
        }
        if(dataParser) globalDataStartElement(name,atts);
        else {burstingStartElement(name, atts);
        }
    }


    /**
     * End element process
     */
    public void endElement(String name)
        throws SAXException {
        if ((name == null) || "".equals(name)) {
            return;
        }

        if(dataParser) globalDataEndElement(name);
        else {
            burstingEndElement(name);
        }
    }


    /**
     * Converts the source template into an XSL file at target through EFTProcessor.
     */
    private void rtf2xsl(String source, String target)
        throws IOException,XDOException {
        EFTProcessor procitem = new EFTProcessor(source);
        procitem.setOutput(target);
        procitem.process();
    }

    /**
     * Loads the XSL and the XML into an EFTGenerator and writes its result to the output file.
     */
    private void xsl2text(String xsl, String xml, String output)
        throws IOException {
        EFTGenerator eftgen = new EFTGenerator();
        eftgen.loadXSL(xsl);
        eftgen.loadXML(xml);

        FileOutputStream fos = new FileOutputStream(output);
        eftgen.process(fos);
        fos.close();
    }

    private void xsl2text(String xsl, InputStream xml, String output)
        throws IOException {
        EFTGenerator eftgen = new EFTGenerator();
        eftgen.loadXSL(xsl);
        eftgen.loadXML(xml);

        FileOutputStream fos = new FileOutputStream(output);
        eftgen.process(fos);
        fos.close();
    }

    /**
     * Get output Format naming in ProcessorEngine
     */
    private byte getOutputFormat(String format) {
        // Case-insensitive mapping: pdf gives 1, rtf 2, html 3 and excel 4; anything else,
        // including null, falls back to 1.
        if ("pdf".equalsIgnoreCase(format)) {
            return 1;
        } else if ("rtf".equalsIgnoreCase(format)) {
            return 2;
        } else if ("html".equalsIgnoreCase(format)) {
            return 3;
        }else if("excel".equalsIgnoreCase(format)) {
             return 4;
        } else {
            return 1; // by default
        }
    }

  /**
   * DocumentHandler's method
   */
  public void startDocument() throws SAXException {
    // Both parsers share this handler; only the data parse derives parentNode from the select
    // path.
    logEvent("startDocument");
     if(dataParser) getParentNode(mRequest.selectPath);

  }
    public void endDocument() throws SAXException {
    // At the end of the data parse, element-level or never-broken data still in tempBuffer is
    // written with closing tags for the open headers and becomes the final document; group-level
    // bursting skips this. The document queue is then marked ended and the data stream closed.
    logEvent("endDocument");
    if(dataParser && !burstingLevel.equals("Group")) {
        closeLastGroup();
        mRequest.eDeliveryId = mRequest.eCurrentDeliveryId;
        if(mRequest.eRequestType.equals(DELIVERY_CONTROL_FILE_TYPE))
            createBurstingDocument();
        else
            burstDocument(mRequest);
    }
    documentQueue.setEndOfQueue();
    closeDataStream();
  }

    /**
     * Delegates to deletTemporaryOutputFiles, which needs the FileHandler created by process().
     */
    public void deleteTempFilesAndDirs() {
        deletTemporaryOutputFiles();
    }

    /**
     * BURSTING HANDLERS
     *
     */

    public void burstingStartElement(String name,AttributeList atts) throws SAXException {
        // Control elements are told apart by suffix, so a namespace prefix does not matter but
        // branch order does: a name is taken by the first suffix that matches. Any name not
        // starting with xapi is inline data and is copied into the current data file.
        if ((name.startsWith("xapi")) == false) {
            // The first inline element after a data start opens a new temp file and registers it
            // on the current template, which must exist.
            if (mCreateDataSerializer) {
                try {
                    String dataFileName = fileHandler.getTempFile();
                    mEachDataWriter = new XMLDataSerializer(dataFileName);
                    mTemplate.dataFileList.addElement(dataFileName);
                    dataFileName = null;
                } catch (java.io.FileNotFoundException fne) {
Logger.log("Temporary file can't be created. Thus, this data can't be processed.",5);
                    return;
                } catch (java.io.IOException ioe) {
Logger.log("Temporary file can't be created. Thus, this data can't be processed.",5);
                    return;
                }

                mCreateDataSerializer = false;
            } // if (mCreateDataSerializer)

            recomposeStartTag(name, atts);
            return;
        } else if (name.endsWith("data")) {
            String strLocation = atts.getValue("location");

            if ((strLocation == null) ||
                "inline".equalsIgnoreCase(strLocation) ||
                "".equals(strLocation)) {
                mCreateDataSerializer = true;
            } else {
                try {
/////////////////////////
// Add user variable handling
//
          strLocation =  ReplaceStr.replaceVars(getActualValue4URL(strLocation),mUserVars);
/////////////////////////

                    mTemplate.dataFileList.addElement(strLocation);
                } catch (Exception  e) {
                    Logger.log(this,e);
                } finally {
                    strLocation = null;
                }
            }
        } else if (name.endsWith("template")) {
            // Template defaults: the locale falls back to the LocaleStr setting and the type to
            // pdf. A filter marks both the request and the document for filter evaluation. The
            // element must sit inside a document inside a request, since mDocument and mRequest
            // are used directly.
            mTemplate = new Template();
            mTemplate.location = getVariable(atts.getValue("location"));
            mTemplate.translation = getVariable(atts.getValue("translation"));
            mTemplate.name = getVariable(atts.getValue("name"));
            String templatedFieldAlias = getVariable(atts.getValue("template-filed-alias"));
            Logger.log("ATTR_TEMPLATE_FIELD_ALIAS:"+templatedFieldAlias);
            if(templatedFieldAlias != null && templatedFieldAlias.equalsIgnoreCase("true"))
                    mTemplate.templateFiledAlias = true;

            mTemplate.locale = getVariable(atts.getValue("locale"));
            if(((mTemplate.locale == null) || "".equals(mTemplate.locale)) && 
               (mDefaultLocale != null) && !("".equals(mDefaultLocale))) {
                mTemplate.locale = mDefaultLocale;
            }
            mTemplate.type = getVariable(atts.getValue("type"));
            if(mTemplate.type == null) mTemplate.type = "pdf";
            mTemplate.filter = atts.getValue("filter");
            if(mTemplate.filter != null && mTemplate.filter.length() > 0) {mRequest.filter = true;mDocument.filter = true;}

            // needOutputDeleted is set when the document got no output name, either from its
            // attribute or from a filesystem delivery.
            if (mDocument.outputFile == null) {
                mDocument.needOutputDeleted = true;
            }

            mDocument.templateList.addElement(mTemplate);

        } else if (name.endsWith("text")) {
          // A text element without a title clears the table; background always starts a new table,
          // which drops a stored title.
          String title = atts.getValue("title");
          if(title != null) {
            if(mDocument.textBGTable == null) mDocument.textBGTable = new Hashtable(1);
            mDocument.textBGTable.put("title",title);
          } else mDocument.textBGTable = null;
        } else if (name.endsWith("background")) {
          String where = atts.getValue("where");
          if(where != null) {
            mDocument.textBGTable = new Hashtable(2);
            mDocument.textBGTable.put("where",where);
          }
        } else if (name.endsWith("pagenumber")) {
            // The page number table is created whether or not any attribute exists.
            mDocument.pNTable = new Hashtable(4);
          // Each attribute is copied raw, without variable substitution, and an absent attribute
          // leaves no entry.
          String xpos = atts.getValue("x-pos");
          if(xpos != null) {
            mDocument.pNTable.put("x-pos",xpos);
          }
          String ypos = atts.getValue("y-pos");
          if(ypos != null) {
            mDocument.pNTable.put("y-pos",ypos);
          }
          String iv = atts.getValue("initial-value");
          if(iv != null) {
            mDocument.pNTable.put("initial-value",iv);
          }
          String ipi = atts.getValue("initial-page-index");
          if(ipi != null) {
            mDocument.pNTable.put("initial-page-index",ipi);
          }
        } else if (name.endsWith("image")) {
        } else if(name.endsWith("requestset")) {
            // A listener class named here is loaded and registered before any request runs.
            String listener = atts.getValue("listener");
            if(listener != null && listener.length() > 0) {
                initiateListener(listener);

            }
        } else if (name.endsWith("request")) {
            // Each request gets a fresh variable table and restarts document numbering; its select
            // attribute is the data path to burst on.
            mRequest = new Request();
            reqSequence++;
            docSequence = 0;
            mVariableList = new Hashtable();
            mRequest.selectPath = atts.getValue("select");
        } else if (name.endsWith("document")) {
            // Attributes other than delivery pass through getVariable; the delivery list stays raw
            // and is split on commas.
            mDocument = new Document();
            mDocument.documentIndex = ++docSequence;
            mDocument.config_location = getVariable(atts.getValue("config-location"));
            mDocument.output_type = getVariable(atts.getValue("output-type"));
            String delivery = atts.getValue("delivery");
            mDocument.key = getVariable(atts.getValue("key"));
            mDocument.deliveryIds = getDeliveryIds(delivery);
            mDocument.outputFile = getVariable(atts.getValue("output"));

            // Without an output attribute, a filesystem delivery path is taken and removed from
            // the delivery table, so only this document uses it; the path may still be null.
            if((mDocument.outputFile == null) || (mDocument.outputFile.length() == 0))
                mDocument.outputFile = getFileDeliveryName();

            if(mDocument.output_type == null) mDocument.output_type = "pdf";
            mRequest.documentList.addElement(mDocument);
        } else if(name.endsWith("filesystem")) {
            // Filesystem entries are Strings, which is how getFileDeliveryName and
            // updateAttributeValue tell them apart.
            String filesys = getVariable(atts.getValue("output"));
            String id = atts.getValue("id");
             if((id != null) && (id.length() > 0)) mDeliverList.put(id, filesys);
             else mDeliverList.put(filesys, filesys);
        } else if (name.endsWith("delivery")) {
            // Each delivery element starts a new table, so channels from an earlier one are
            // dropped, and the delivery element must come before the documents that use it.
            mDeliverList = new Hashtable();
        } else if (name.endsWith("ftp")) {
            // FTP and WebDAV entries are kept only when they carry a non-empty id; secure-ftp
            // turns on for "true" in any case.
            String server = getVariable(atts.getValue("server"));
            String Id = atts.getValue("id");
            String userName = getVariable(atts.getValue("user"));
            String password = getVariable(atts.getValue("password"));
            String remoteFolder = getVariable(atts.getValue("remote-directory"));
            String remoteFileName = getVariable(atts.getValue("remote-file"));
            String secureftp = getVariable(atts.getValue("secure-ftp"));

            Ftp ftp = new Ftp();
            ftp.setUserName(userName);
            ftp.setPassword(password);
            ftp.setServer(server);
            ftp.setRemoteDirectory(remoteFolder);
            ftp.setRemoteFileName(remoteFileName);
            if("TRUE".equalsIgnoreCase(secureftp)) ftp.setSecureFtp();
            String port = getVariable(atts.getValue("port"));

            if((port != null) && (port.length() > 0))
                 ftp.setPort(port);

            if((Id != null) && (Id.length() > 0)) mDeliverList.put(Id,ftp);

        }
         else if (name.endsWith("webdav")) {
            String server = getVariable(atts.getValue("server"));
            String Id = atts.getValue("id");
            String userName = getVariable(atts.getValue("user"));
            String password = getVariable(atts.getValue("password"));
            String remoteFolder = getVariable(atts.getValue("remote-directory"));
            String remoteFileName = getVariable(atts.getValue("remote-file"));
            String port = getVariable(atts.getValue("port"));

            Webdav webdav = new Webdav();
            webdav.setUserName(userName);
            webdav.setPassword(password);
            webdav.setServer(server);
            webdav.setRemoteDirectory(remoteFolder);
            webdav.setRemoteFileName(remoteFileName);
            if((port != null)&& (port.length() > 0))
                webdav.setPort(port);
            if ((Id != null) && (Id.length() > 0)) mDeliverList.put(Id, webdav);
        }

         else if (name.endsWith("print")) {
            composePrint(atts);
        }else if (name.endsWith("email")) {
            composeEmail(atts);
        }else if (name.endsWith("message")) {
            // The body buffer is opened before the message is composed, and its text is attached
            // at the end tag.
            mMessageBody = new StringBuffer();
            composeMessageList(atts);

        }else if (name.endsWith("fax")) {
            // Holds the server settings that each number element clones; setAuth fills in
            // credentials later.
            String server = getVariable(atts.getValue("server"));
            mFax = new Fax();
            if ((server != null) && (!"".equals(server)))
                mFax.setServer(server);

            String serverAlias = getVariable(atts.getValue("server-alias"));
            if ((serverAlias != null) && (!"".equals(serverAlias)))
                mFax.setServerAlias(serverAlias);

            String proxyAlias = getVariable(atts.getValue("proxy"));
            if ((proxyAlias != null) && (!"".equals(proxyAlias)))
                mFax.setProxy(proxyAlias);

        } else if (name.endsWith("number")) {
            // A number element outside a fax element is ignored.
            if(mFax == null) return;
            mFaxNumberBuffer = new StringBuffer();
            mFaxId = atts.getValue("id");
        } else if (name.endsWith("authentication")) {
            composeAuth(atts);
        } else if (name.endsWith("config")) {
        } else if (name.endsWith("default")) {
            mDefault = new Default();
        } else if (name.endsWith("templatebody")) {
            // Collects an embedded template, which is saved to a temp file at its end tag.
            mTemplateBody = new StringBuffer();
        } else if (name.endsWith("requestset")) {

      } else {
    }

       
    }
    
    
    /**
     * Splits on commas without trimming and keeps empty pieces: "e1,f1" gives [e1, f1] and "e1,
     * f1" gives [e1, " f1"]. Null or empty gives an empty vector, which lets every channel
     * through.
     */
    private Vector getDeliveryIds(String deliveryStr) {
        Vector ids = new Vector(1);
        if(deliveryStr == null || "".equals(deliveryStr)) return ids;
        String data = null;
        StringBuffer temp = new StringBuffer();
        for(int i=0;i<deliveryStr.length();i++) {
            data = deliveryStr.substring(i,i+1);
            if(",".equals(data) ) {
                ids.addElement(temp.toString());
                temp = new StringBuffer();
            }else temp.append(data);
        }
        ids.addElement(temp.toString());
        return ids;
    }

    /**
     * Mirrors burstingStartElement by suffix. Non-xapi names close inline data, group ends apply
     * credentials, and a request end runs the bursting for that request and clears per-request
     * channel state.
     */
    public void burstingEndElement(String name)
        throws SAXException {
         if ((name.startsWith("xapi")) == false) {
                recomposeEndTag(name);
        } else    if (name.endsWith("data")) {
            if (mEachDataWriter != null) {
                mEachDataWriter.close();
            }

            mEachDataWriter = null;
        } else    if (name.endsWith("template")) {
            mTemplate = null;
        } else    if (name.endsWith("templatebody")) {
            if (mTemplateBody != null) {
                // The embedded template becomes the location of the open template, or of the
                // default when no template is open; a failed save leaves both unchanged.
                String filename = fileHandler.getTempFile();

                if (mBatchUtil.saveTemplate(mTemplateBody, filename)) {
                    if (mTemplate != null) {
                        mTemplate.location = filename;
                    } else if (mDefault != null) {
                        mDefault.templateLocation = filename;
                    }
                } else {
                    Logger.log("Embedded template couldn't be saved.",5);
                }

                mTemplateBody = null;
                filename = null;
            }
        } else    if (name.endsWith("message")) {
            // A non-empty body is set on the last message in the list.
            if ((mMessageBody.length() > 0) && (mMessageList != null)) {
                ((Message) mMessageList.lastElement()).setMessageBody(mMessageBody.
                        toString());
            }

            mMessageBody = null;
        } else    if (name.endsWith("delivery")) {
        } else
        if (name.endsWith("number")) {

            // Each number clones the fax settings, so one fax element with several numbers yields
            // one delivery per number, keyed by its id or by itself.
            if (mFaxNumberBuffer != null) {
                Fax tempFax = (Fax) mFax.clone();
                tempFax.setNumber(mFaxNumberBuffer.toString());

                if (mFaxList == null) {
                    mFaxList = new Vector(1);
                }
                mFaxList.addElement(tempFax);
                 if((mFaxId != null) && (mFaxId.length() > 0)) {
                    mDeliverList.put(mFaxId,tempFax);
                 } else {
                     mDeliverList.put(tempFax, tempFax);
                 }
                 mFaxId = null;
            }

            mFaxNumberBuffer = null;

        } else if (name.endsWith("fax")) {
            // Credentials apply to every fax collected in the request, and are then cleared along
            // with the fax settings.
            setAuth(mFaxList);
            mAuth = null;
            mFax = null;

        } else if (name.endsWith("email")) {
            setAuth(mMessageList);
            mAuth = null;
        } else if (name.endsWith("print")) {
            setAuth(mPrintList);
            mAuth = null;
        } else if (name.endsWith("webdav")) {
            mAuth = null;
        } else if (name.endsWith("request")) {
            // With a select path and data, the data is parsed and split. Otherwise the whole data
            // input, when it is a String, serves as the single data file for all documents. Errors
            // are logged, so later requests still run.
            raiseBeforeProcessRequestEvent(reqSequence);
              try {
                if((mRequest.selectPath != null) && (mRequest.selectPath.length() > 0) &&
                            (mGloablDataObject != null)) burstingRequest();
                        else {
                            startProcessing();
                            mRequest.tmpDataFile = (mGloablDataObject instanceof String) ? (String)mGloablDataObject : null;
                            burstDocument(mRequest);
                            // Marks the document queue ended once this request's documents are
                            // queued.
                            if(multithreading) documentQueue.setEndOfQueue();
                        }
              } catch (Exception e) {
                    Logger.log(e);
              }
                // Per-request state is reset even after a failure, so the next request starts with
                // data mode off and no channels.
                dataParser = false;
                mNeedOutputDeleted = false;
                mMessageList = null;
                mEmail = null;

                mFax = null;
                mFaxList = null;
                mPrintList = null;
                mWebdav = null;
                mURL2Path.current_html_image_uri = null;
                mURL2Path.current_html_image_dir = null;
                xPath = "";
            raiseAfterProcessRequestEvent(reqSequence);
        } else if (name.endsWith("default")) {
            // Channels collected inside a default element move into it and are cleared here, so
            // the next request does not reuse them.
            if (mMessageList != null) {
                mDefault.messageList = mMessageList;

                mMessageList = null;
            }

            if (mPrintList != null) {
                mDefault.printList = mPrintList;

                mPrintList = null;
            }

             if(mFaxList != null) {
                mDefault.faxList = mFaxList;
                mFaxList = null;
             }
        } else if (name.endsWith("requestset")) {


        }
    }

    /**
     * Tracks the path, records header elements and serializes every element with its attributes
     * into tempBuffer. A path equal to the select path, compared ignoring case, fills nodeList on
     * the first match. Variables named like the element are reset to "" until its text arrives.
     */
    private void globalDataStartElement(String name,AttributeList atts) throws SAXException {
        //set globalDataStream = true if the xpath is equal to select path
        //write to a stream if global Data Stream is true
        mElementName = name;
        lastElement = "";
        xPath = xPath + "/" + name;
        startPath = xPath;
        leafElement = false;
        if(xPath.equalsIgnoreCase(mRequest.selectPath)) {
            if(nodeList.size() == 0) {
                parseXPath();
            }
            mGlobalDataStream = true;
        }else {
            headerList.addElement(name);
        }

        mGlobalDataStream = true;
        if(mGlobalDataStream) {
            addStartOfElement(name);
            addAttribute(atts);
        }
        updateVariables(mElementName, "");
    }
    
    
    /**
     * Decides leaf status. An element already marked by text stays a leaf. A name found in the
     * select path is a leaf only when the path ends with it and bursting is element-level. A name
     * outside the select path is a child and counts as a leaf.
     */
    private void globalDataEndElement(String name) throws SAXException {

        addEndOfElement(name);
        if(leafElement != true) {
            if(mRequest.selectPath.indexOf(name) > -1)  {
                    if(mRequest.selectPath.endsWith(name) && burstingLevel.equals("Element"))
                            leafElement = true;
                    else leafElement = false;
            }else {
                leafElement = true;
            }
        }

        // Closing the select-path node picks the level. Element level breaks when the value
        // changes, so values 10, 10, 20 break once, at 20; group level breaks at every close.
        if(xPath.equalsIgnoreCase(mRequest.selectPath)) {
           if(leafElement) {
                burstingLevel = "Element";
                if(burstingElementValue.equals("burstingElementValue")) {
                    burstingElementValue = currentElementValue;
                    burstingElement = false;
                } else if(burstingElementValue == null && currentElementValue == null) {
                    burstingElement = false;
                }else if(burstingElementValue != null && currentElementValue != null) {
                    if(burstingElementValue.equals(currentElementValue)) burstingElement = false;
                    else burstingElement = true;
                } else {
                    burstingElement = true;
                }
            } else {

                burstingElement = true;
                burstingLevel = "Group";
            }

            if(burstingElement) {
                burstingElementValue = currentElementValue;
            }
        }
        removeEndPath(name);
        // The break runs only on a non-leaf close, so an element-level change is applied at the
        // next enclosing end tag. The burst file must be written and closed, and its document
        // created, before initDataStream swaps tmpDataFile for the next file.
        if(burstingElement && !leafElement) {
            if(burstingLevel.equalsIgnoreCase("Group")) {
                applyGroupBreak(name);
                mRequest.eDeliveryId = mRequest.eCurrentDeliveryId;
            }else {

                applyElementBreak(name);

            }
            closeDataStream();
            if(mRequest.eRequestType.equals(DELIVERY_CONTROL_FILE_TYPE))
                    createBurstingDocument(); else burstDocument(mRequest);
            initDataStream();            
            inilizeVariables();
            if(burstingLevel.equalsIgnoreCase("Element")) {
                writeToStream(newBuffer);
                newBuffer = "";
            }
            burstingElement = false;
        }
        leafElement  = false;

    }
    

    /**
     * Cuts the last "/name" from xPath, e.g. "/ROWSET/ROW" becomes "/ROWSET". A match at index 0
     * is kept, so the root stays in the path. headerList is popped only when its last entry is
     * this name.
     */
    private void removeEndPath(String name) {
        int index = xPath.lastIndexOf("/"+name);
        if(index > 0) xPath = xPath.substring(0,index);

        if(name.equals(headerList.lastElement()))
            headerList.removeElement(headerList.lastElement());

    }

    /**
     * Text that arrives while xPath still equals startPath belongs directly to the element just
     * opened, which marks that element a leaf.
     */
    private void globalcharacters(char[] ch,int start, int length) throws SAXException {
        
        if(startPath.equals(xPath)) leafElement = true;
        
        if(mGlobalDataStream) {
            currentElementValue = new String(ch,start,length);
            addCharacter(currentElementValue);
            // At the delivery node, eCurrentDeliveryId takes the new value and eDeliveryId keeps
            // the previous one, except that the first value fills both. Example: A then B leaves
            // eDeliveryId A and the current id B.
            if(xPath.equalsIgnoreCase(mRequest.eDeliveryNode)) {

                if(mRequest.eDeliveryId == null)
                    mRequest.eDeliveryId = currentElementValue;
                else {
                    mRequest.eDeliveryId = mRequest.eCurrentDeliveryId;
                }
                mRequest.eCurrentDeliveryId = currentElementValue;
            }
        } 
    }
    
    /**
     * A DOM parse of the data file runs only when filters exist, or when there is no select path
     * but there are placeholders and a data file; that parse fills variables and filter flags.
     * Every document of the current request then gets the data file and is built and queued.
     */
    private void burstDocument(Request request) {
        XMLDocument xmlDoc = null;
        if(request.filter ||  ((request.selectPath == null || request.selectPath.length()==0)
           && mVariableList.size() > 0
           && request.tmpDataFile != null && request.tmpDataFile.length() > 0)) {
               try {
                  DOMParser parser = new DOMParser();
                  parser.parse(FormUtil.createURL(request.tmpDataFile));
                  xmlDoc =parser.getDocument();
                  parser.reset();
                  parser = null;
                  updateVariables(xmlDoc);
               } catch (Exception e) { Logger.log(e);}
        }

        Document tempDocument = null;
        Enumeration e = mRequest.documentList.elements();
        while(e.hasMoreElements()) {
            tempDocument = (Document)e.nextElement();
            tempDocument.tempDataFile = request.tmpDataFile;
            if(tempDocument.filter && xmlDoc != null) validateFilter(tempDocument,xmlDoc);
        }
        xmlDoc = null;
        e = mRequest.documentList.elements();
        while(e.hasMoreElements()) {
            tempDocument = (Document)e.nextElement();
            createBurstingDocument(tempDocument);
            tempDocument = null;
        }
    }
    
    /**
     * Without a request-level data file, each template uses its own first data file for filters
     * and variables, and a template with no data file is dropped. Only templates whose filter held
     * are added. Placeholders in names, types, locales, the key and the output are resolved from
     * mVariableList.
     */
    private void createBurstingDocument(Document templateDocument) {
        BurstingDocument document = new BurstingDocument();
        document.setKey(getValue(templateDocument.key));
        document.setDocumentIndex(templateDocument.documentIndex);
        document.setDocumentSource(BURSTING_CONFIGRATION_FILE);
        Enumeration e = templateDocument.templateList.elements();
        Template template = null;
        while(e.hasMoreElements()) {
            template = (Template)e.nextElement();
            if((templateDocument.tempDataFile == null) ||
                   (templateDocument.tempDataFile.length() == 0)) {
                if(template.dataFileList.size() > 0) validateFilter(template);
                else template.filterFlag = false;
            }
            if(template.filterFlag) {
                LayoutTemplate layoutTemplate = new LayoutTemplate();
                if(template.name != null) layoutTemplate.name = getValue(template.name);
                layoutTemplate.location = validateTemplateLocation(template.location); 

                if((template.translation != null) && (template.translation.length() > 0))
                  layoutTemplate.translation = validateTemplateLocation(template.translation);
                layoutTemplate.type = getValue(template.type);
                //////////////////////////////////////////////////////////////////
                //Extract the field mapping from PDF templates
                ////////////////////////////////////////////////////////////////
                if(template.type.equalsIgnoreCase("pdf") &&  template.templateFiledAlias)
                       layoutTemplate.setFieldAlias(getTemplateFieldAlias(template.location));
              
                // The layout name ends up as the resolved location, replacing the name set above.
                layoutTemplate.name = layoutTemplate.location; 
                layoutTemplate.dataFileList = template.dataFileList;
                layoutTemplate.locale = getValue(template.locale);
                layoutTemplate.config_location = template.config_location;
                document.setLayoutTemplate(layoutTemplate);
            }
            template = null;
        }
        document.outputType = getValue(templateDocument.output_type);
        document.setXMLDataFile(templateDocument.tempDataFile);
        document.setVariableList(mVariableList);
        document.outputFile = getValue(templateDocument.outputFile);
        document.setPNTable(templateDocument.pNTable);
        document.setTextBGTable(templateDocument.textBGTable);
        document.setCoreDeliveryChannels(getDeliveryChannels(templateDocument));
        // A document with no template is neither recorded nor processed; in recovery runs it also
        // needs a matching recovery key.
        if(document.getLayoutTemplates().size()  > 0)  {
            if(!processRecovery || validateRecoveryKey(document))
                addDocument2Queue(document);
        }
    }
    
    /**
     * Runs a second SAX parser with this same handler, and dataParser routes its callbacks to the
     * data methods. The first burst file is opened and processing started before parsing, because
     * breaks during the parse create documents at once.
     */
    private void  burstingRequest() throws IOException,Exception {
        try {
        initDataStream();
        mBurstingParser = new SAXParser();
        mBurstingParser.setDoctype(FPUtil.getDummyDTD());
        mBurstingParser.setDocumentHandler(this);

        dataParser = true;

        getFileDeliveryName();
        startProcessing();
            if (mGloablDataObject instanceof InputStream) {
                mBurstingParser.parse((InputStream)mGloablDataObject);
            } else if (mGloablDataObject  instanceof  Reader) {
                mBurstingParser.parse((Reader) mGloablDataObject);
            } else if (mGloablDataObject  instanceof String) {
                /**
                * Change String into URL
                */
                URL parentURL = null;
                parentURL =  FormUtil.createURL((String)mGloablDataObject);
                mBurstingParser.parse(parentURL);
            }else if(mGloablDataObject instanceof URL) {
                mBurstingParser.parse((URL)mGloablDataObject);
            }

            dataParser = false;
        } catch (org.xml.sax.SAXException e) {
            throw e;
        } catch (Exception e) {
            throw e;
        } finally {

        }

    }
    
    /**
     * Starts an empty buffer and a new temp file, recorded as the request's tmpDataFile so the
     * next document reads it. The writer is UTF-8 with a 1,024,000-character buffer, and a failure
     * is only logged.
     */
    private void initDataStream(){
        tempBuffer = new StringBuffer();
        mTempDataFile = fileHandler.getTempFile();
        mRequest.tmpDataFile = mTempDataFile;
        try {
            mTempDataStream = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(mTempDataFile),"UTF-8"),1024000);
        }catch(Exception e) {
             Logger.log(e);
        }
    }
    
    /**
     * Splits tempBuffer at the end of the previous sibling of name: start is the last "</name>"
     * before the last "<name>". The text up to the nearest following close of a select-path
     * ancestor, or up to that "</name>", is written, followed by closing tags for the ancestors.
     * Tags are searched in the bare "<name>" form.
     */
    private void applyElementBreak(String name) {
        
       String tempStr = tempBuffer.toString(); 
       int start = -1;
       int end = -1;

       // Example with nodeList [ROWSET, ROW] and name ROW: intPos is 1, and no "</ROWSET>" follows
       // mid-data, so end is the ">" of the previous "</ROW>". The file gets that text plus
       // "</ROWSET>", and newBuffer starts with the text before the first "<ROW>", followed by the
       // tail.
       int intPos = nodeList.indexOf(name);
       start = tempStr.lastIndexOf("<"+name+">");
       start = tempStr.substring(0,start).lastIndexOf("</"+name+">");
       for(int i=0;i<intPos;i++) {
          end = tempStr.indexOf("</"+(String)nodeList.elementAt(i)+">",start);
          if(end > 0) {
              end = tempStr.indexOf(">",end);
              intPos = i;
              break;
          }
       }
       if(end < 0) {
           end = tempStr.indexOf(">",start);
       }
       writeToFile(tempStr.substring(0,end+1));
       writeToFile(getClosingTags(intPos));
       if(intPos > 0) {
           newBuffer = tempStr.substring(0,tempStr.indexOf("<"+(String)nodeList.elementAt(intPos)+">"));
       } else {
           newBuffer = "";
       }
       newBuffer +=  tempStr.substring(end+1);
    }
    
    /**
     * Writes the whole group just closed to the burst file. In the first burst the opening of the
     * outermost select-path ancestor is found and writing starts there. Later buffers no longer
     * hold that opening, so writing starts at the last "<name>" with the saved header part before
     * that tag prepended. Closing tags for the ancestors follow.
     */
    private void applyGroupBreak(String name) {
       String tempStr = tempBuffer.toString();
       int start = -1;
       int end = -1;

       int intPos = nodeList.indexOf(name);       
       start = tempStr.lastIndexOf("<"+name+">");
       end = -1;
       // Example with nodeList [ROWSET, ROW] and name ROW: the first break writes from "<ROWSET>"
       // through the first row, then "</ROWSET>". The next break writes the header part before
       // "<ROW>", that is the ROWSET opening, then the second row and "</ROWSET>".
       String strNode = "<"+name+">";
       for(int i=0;i<intPos;i++) {          
          strNode =  "<"+(String)nodeList.elementAt(i)+">";
          end = tempStr.indexOf(strNode,0);
          if(end >= 0) {
              intPos = i;
              break;
          }
       }
       if(end < 0) {
          end=start;
          strNode =  "<"+name+">";
       }
       
       newBuffer = "";
       if(header.length() > 0) {
        int temp = header.indexOf(strNode);
        if(temp > 0) newBuffer = header.substring(0,temp);
       }
       newBuffer  += tempStr.substring(end);
       writeToFile(newBuffer);
       writeToFile(getClosingTags(nodeList.indexOf(name)));
       // header keeps the start of newBuffer, cut name.length()+3 characters after the index of
       // "<name>"; only its part before "<name>" is reused.
       header = newBuffer.substring(0,newBuffer.indexOf("<"+name+">")+name.length()+3);
       newBuffer = "";
    }
    
    /**
     * Writes the buffer as it is, closes all open header elements and starts an empty buffer.
     */
    private void applyGroupBreak(){
        writeToFile(tempBuffer.toString());
        writeToFile(getClosingTags());
        tempBuffer = new StringBuffer();
    }
    
    /**
     * Flush and close failures are ignored; the field keeps the closed writer until initDataStream
     * replaces it.
     */
    private void closeDataStream(){
        try {
            if(mTempDataStream != null) {
                mTempDataStream.flush();
                mTempDataStream.close();
            }
        }catch(Exception e) {
        }
    }

    /**
     * Writes what remains in tempBuffer, closes every open header element, then closes the file;
     * failures are logged.
     */
    private void closeLastGroup(){
        try {
            writeToFile(tempBuffer.toString());
            writeToFile(getClosingTags());
            mTempDataStream.flush();
            mTempDataStream.close();
        }catch(Exception e) {
            Logger.log(e);
        }
    }

    ////////////////////////////////////////////////////
    // File handling
    ///////////////////////////////////////////////////
    
    private void addStartOfElement(String name) {
        writeToStream("<"+name);
    }
    
    /**
     * Values are escaped and names written as given. The start tag is closed with ">" after the
     * last attribute, so an element without attributes appears as the bare "<name>" that the break
     * methods search for.
     */
    private void addAttribute(AttributeList atts)  {

        for (int i = 0; i < atts.getLength(); i++) {
            String attrName = atts.getName(i);
            String attrType = atts.getType(i);
            String attrValue = atts.getValue(i);
            writeToStream(" "+attrName+"=\""+escapeText(attrValue)+"\"");
        }
        writeToStream(">");
    }
    
    private void addEndOfElement(String name) {
        // Each end tag is followed by a newline.
        writeToStream("</"+name+">" + "\n");
    }
    

    private void addCharacter(String value) {
       writeToStream(escapeText(value));

        // Character data split over several calls is joined for the same element
        if(lastElement.equals(mElementName)) value = lastElementValue + value; else if((value != null)  && (value.trim().length() > 0)) {};
        // The trimmed text is stored in a registered variable named like the element, e.g. chunks
        // "AT" and "&T" for one element store "AT&T".
        updateVariables(mElementName,value.trim());
        lastElement = mElementName;
        lastElementValue = value;
    }
    
    /**
     * Replaces the five XML special characters with entities. Text without any of them is returned
     * unchanged without tokenizing, and null becomes "". Example: a<b & "c" gives a&lt;b &amp;
     * &quot;c&quot;.
     */
    public static String escapeText(String s)  {
        if (s == null)
            return "";

        // No special characters -- no point in slow processing
        if (s.indexOf("<") == -1 && s.indexOf(">") == -1 &&
            s.indexOf("&") == -1 && s.indexOf("\"") == -1 &&
            s.indexOf("\'") == -1)
            return s;
        
        StringBuffer output = new StringBuffer();


        // With returnDelims true, each special character comes back as its own one-character
        // token, so the switch needs only the first character.
        StringTokenizer tokenizer = new StringTokenizer(s, "<>&\"\'", true);
        String tok;
        while (tokenizer.hasMoreTokens()) {
            tok = tokenizer.nextToken();
            switch (tok.charAt(0)) {
                case '<': output.append("&lt;"); break;
                case '>': output.append("&gt;"); break;
                case '&': output.append("&amp;"); break;
                case '"': output.append("&quot;"); break;
                case '\'': output.append("&apos;"); break;
                default:  output.append(tok); break;
            }
        }
        return output.toString();
    }

    /**
     * Same mapping as escapeText, but always tokenizes.
     */
    public static String escapeText2(String s)  {
        if (s == null)
            return "";

        StringBuffer output = new StringBuffer();
        StringTokenizer tokenizer = new StringTokenizer(s, "<>&\"\'", true);
        String tok;
        while (tokenizer.hasMoreTokens()) {
            tok = tokenizer.nextToken();
            switch (tok.charAt(0)) {
                case '<': output.append("&lt;"); break;
                case '>': output.append("&gt;"); break;
                case '&': output.append("&amp;"); break;
                case '"': output.append("&quot;"); break;
                case '\'': output.append("&apos;"); break;
                default:  output.append(tok); break;
            }
        }
        return output.toString();
    }


    /**
     * Finds each ${name}. Names known as user variables, looked up in lower case, are replaced in
     * the text. Other names are recorded in mVariableList with "" for later filling from data, and
     * are left in place. Example: "${Dept}_out" with user variable dept=Sales gives "Sales_out".
     */
    private String getVariable(String text) {
        String name = text;
        if(text != null && text.indexOf("${") >= 0) {
            Properties variableList = null;
            StringBuffer temp = new StringBuffer();
            String tempString = "";
            boolean openVar = false;
            for(int i=0;i<text.length();i++) {
                String str = text.substring(i,i+1);

                if("$".equals(tempString) && "{".equals(str)) {
                    openVar = true;
                }
                else if("}".equals(str) && openVar) {
                    openVar = false;
                    if(mUserVars != null && mUserVars.containsKey(temp.toString().toLowerCase())) {
                        String replaceStr = mUserVars.getProperty(temp.toString().toLowerCase());
                        name = replace(name,("${" +temp.toString()+"}"),replaceStr);
                    }else mVariableList.put(temp.toString(),"");
                    temp = new StringBuffer();
                } else if(openVar && !"$".equals(str))temp.append(str);
                tempString = str;
            }
        }
        return name;
    }
    
    /**
     * Only names already registered are updated, and by element name rather than path, so the last
     * matching element wins.
     */
    private void updateVariables(String name,String value) {
        if(mVariableList != null && !(mVariableList.isEmpty())) {
            if(mVariableList.containsKey(name)) {
                mVariableList.put(name,value);
            }
        }
    }
    
    /**
     * Fills each registered name from the first element matching ".//name" anywhere in the
     * document, taking its first child's value or "" when it has none; names with no match keep
     * their value.
     */
    private void updateVariables(XMLDocument document) {
        Node node =  null;
        String name = null;
        String value = null;
        try {
            Enumeration e = mVariableList.keys();
            while(e.hasMoreElements()) {
                name = (String)e.nextElement();
                node = document.selectSingleNode(".//"+name);
                if(node != null) {
                    value = null;

                    if((node.getChildNodes() != null) &&
                        (node.getChildNodes().item(0) != null))
                        value = node.getChildNodes().item(0).getNodeValue();
                    mVariableList.put(name,(value == null) ? "" : value);
                }

            }
        }catch (Exception e) {
            Logger.log(e);
        }
    }
    
    /**
     * Replaces every ${name} with its current mVariableList value and drops each "$" outside a
     * placeholder; a name missing from the table appends "null". Text without "${", including
     * null, is returned unchanged. Example: "${DEPT}.pdf" with DEPT=20 gives "20.pdf".
     */
    private String getValue(String text) {

        StringBuffer buffer = new StringBuffer();
        String name = text;
        if(text != null && text.indexOf("${") >= 0 ) {

            String tempString = "";
            boolean openVar = false;
            StringBuffer temp = new StringBuffer();
            for(int i=0;i<text.length();i++) {
                String str = text.substring(i,i+1);
                if("$".equals(tempString) && "{".equals(str)) {
                    openVar = true;
                }
                else if("}".equals(str) && openVar) {
                    openVar = false;
                    buffer.append((String)mVariableList.get(temp.toString()));
                    temp = new StringBuffer();
                } else {
                    if(openVar) temp.append(str);
                    if((openVar == false) && !"$".equals(str)) buffer.append(str);
                }
                tempString = str;
            }
        } else return text;

        return buffer.toString();
    }

    /**
     * Returns a per-document copy of a channel with placeholders resolved from the current values,
     * leaving the shared definitions in mDeliverList unchanged for later bursts. Print credentials
     * are copied unresolved, and Strings are resolved only when they contain "$". Unknown types
     * and any failure return the input.
     */
    private Object updateAttributeValue(Object attributeValue){

        try {
            if(attributeValue instanceof Message) {
                Message tempValue = (Message)attributeValue;
                Message value  = (Message)tempValue.clone();
                value.setMessageBody(getValue(tempValue.getMessageBody()));
                value.setCc(getValue(tempValue.getCc()));
                value.setBcc(getValue(tempValue.getBcc()));
                value.setTo(getValue(tempValue.getTo()));
                value.setReplyTo(getValue(tempValue.getReplyTo()));
                value.setFrom(getValue(tempValue.getFrom()));
                value.setServer(getValue(tempValue.getServer()));
                value.setPort(getValue(tempValue.getPort()));
                value.setServerAlias(getValue(tempValue.getServerAlias()));
                value.setSubject(getValue(tempValue.getSubject()));
                value.setMessageBody(getValue(tempValue.getMessageBody()));
                value.setAttachment(tempValue.getAttachment());
                value.setContentType(getValue(tempValue.getContentType()));
                value.setInline(getValue(tempValue.getInline()));
                value.setEncoding(getValue(tempValue.getEncoding()));
                return value;
            } else if(attributeValue instanceof Print) {
                Print tempValue = (Print)attributeValue;
                Print value = new Print();
                value.setUsername(tempValue.getUsername());
                value.setPassword(tempValue.getPassword());
                value.setPrinter(getValue(tempValue.getPrinter()));
                value.setServerAlias(getValue(tempValue.getServerAlias()));
                Properties tempProps = (Properties)tempValue.getIPPProperties().clone();
                Enumeration e = tempProps.keys();
                String key = null;
                while(e.hasMoreElements()) {
                    key = (String)e.nextElement();
                    tempProps.put(key,getValue(tempProps.getProperty(key)));
                }
                value.setIPPProperties(tempProps);
                return value;
            } else if(attributeValue instanceof Fax) {
                Fax tempValue = (Fax)attributeValue;
                Fax value = (Fax)tempValue.clone();
                value.setServer(getValue(tempValue.getServer()));
                value.setServerAlias(getValue(tempValue.getServerAlias()));
                value.setProxy(getValue(tempValue.getProxy()));
                value.setNumber(getValue(tempValue.getNumber()));
                return value;
            } else if(attributeValue instanceof String) {

                if(attributeValue.toString().indexOf("$") >= 0)
                    attributeValue =   getValue(attributeValue.toString());
                return attributeValue;
            }else if(attributeValue instanceof Webdav) {
                Webdav tempValue = (Webdav)attributeValue;
                Webdav value = new Webdav();
                value.setUserName(getValue(tempValue.getUserName()));
                value.setPassword(getValue(tempValue.getPassword()));
                value.setServer(getValue(tempValue.getServer()));
                value.setRemoteDirectory(getValue(tempValue.getRemoteDirectory()));
                value.setRemoteFileName(getValue(tempValue.getRemoteFileName()));
                value.setPort(getValue(tempValue.getPort()));
                return value;
            } else if(attributeValue instanceof Ftp) {
                Ftp tempValue = (Ftp)attributeValue;
                Ftp value = new Ftp();
                value.setUserName(getValue(tempValue.getUserName()));
                value.setPassword(getValue(tempValue.getPassword()));
                value.setServer(getValue(tempValue.getServer()));
                value.setRemoteDirectory(getValue(tempValue.getRemoteDirectory()));
                value.setRemoteFileName(getValue(tempValue.getRemoteFileName()));
                value.setPort(getValue(tempValue.getPort()));
                if(tempValue.isSecureFtp()) value.setSecureFtp();
                return value;
            } else return attributeValue;
        }catch (Exception e) {
            Logger.log(e);
            return attributeValue;
        }
    }
    
    
    /**
     * A template's filterFlag becomes true when its filter XPath selects a node in the data and
     * false otherwise; templates without a filter keep their flag.
     */
    private void validateFilter(Document document, XMLDocument xmlDoc) {
        try {
            Enumeration e = document.templateList.elements();
            Template template = null;
            while(e.hasMoreElements()) {
                template = (Template)e.nextElement();
                if(template.filter != null && template.filter.length() > 0 && xmlDoc != null) {
                    if(xmlDoc.selectSingleNode(template.filter) == null) template.filterFlag = false;
                    else template.filterFlag = true;
                    if(xmlDoc.selectSingleNode(template.filter) != null) template.filterFlag = true;
                }
                Logger.log("Filter: "+template.filter+" Status : " +template.filterFlag,1);
            }
        }catch (Exception e) {
            Logger.log(e);
        }
    }
    
    /**
     * Parses the template's first data file to evaluate its filter and fill variables, reusing one
     * parse for both when a filter exists. Callers ensure the data list is not empty; errors are
     * logged and leave the flag unchanged.
     */
    private void validateFilter(Template template) {
        XMLDocument xmlDoc = null;
        try {
            if(template.filter != null && template.filter.length() > 0 && template.dataFileList.size() > 0) {

                    DOMParser parser = new DOMParser();
                    parser.parse(FormUtil.createURL((String)template.dataFileList.elementAt(0)));
                    xmlDoc =parser.getDocument();
                    parser.reset();
                    parser = null;
                    if(xmlDoc.selectSingleNode(template.filter) == null) template.filterFlag = false;
                    else template.filterFlag = true;
            }

            if(mVariableList != null && mVariableList.size() > 0) {
                if(xmlDoc != null) {
                    updateVariables(xmlDoc);
                    xmlDoc = null;
                }
                else {
                    DOMParser parser = new DOMParser();
                    parser.parse(FormUtil.createURL((String)template.dataFileList.elementAt(0)));
                    XMLDocument doc =parser.getDocument();
                    parser.reset();
                    parser = null;
                    updateVariables(doc);
                    doc = null;
                }
                
            }
        }catch (Exception e) {
            Logger.log(e);
        }
    }


    //////////////////////////////////////////////////////////////////
    // Write out as a file
    //////////////////////////////////////////////////////////////////
    
    private void writeToStream(String str){
        // Appends to the in-memory burst buffer; nothing reaches disk until writeToFile.
        tempBuffer.append(str);
    }
    /**
     * Write failures are logged, and the text is lost.
     */
    private void writeToFile(String str) {
        try{
            mTempDataStream.write(str);
        } catch(Exception e) { Logger.log(e); }
    }
    //////////////////////////////////////////////////////////////////
    // Replace 
    /////////////////////////////////////////////////////////////////
    
    private String replace(String str, String pattern, String replace) {
        // Replaces every non-overlapping occurrence, scanning left to right; a null replacement
        // inserts the text "null". Example: replace("${a}-${a}", "${a}", "x") gives "x-x".
        if(str == null || pattern == null) return str;
        if(replace == null) replace = "null";
        int s = 0;
        int e = 0;
        
        if((e = str.indexOf(pattern,s)) == -1) return str;
        StringBuffer result = new StringBuffer();

        while ((e = str.indexOf(pattern,s)) != -1) {
            result.append(str.substring(s,e)).append(replace);
            s = e + pattern.length();
        }
        result.append(str.substring(s)); // Add the tail.
        return result.toString();
    }

    /**
     * One listener of each kind is kept; a later registration replaces the earlier one.
     */
    public void registerListener(BurstingListener listener) {
        burstingListener = listener;
    }

    public void registerListener(BurstingStatusListener listener) {
        burstingStatusListener = listener;
    }

    /**
     * Loads the class through this class's loader without initializing it, and requires it to
     * implement one of the two listener interfaces and to have a public no-argument constructor.
     * An instance implementing both is registered only as a BurstingListener. Any failure is
     * logged and leaves the listeners unchanged.
     */
    private void initiateListener(String listener) {
        if(listener == null || listener.length() == 0) return;
        try {
            Class listenerClass = Class.forName(listener, false,
                    BurstingProcessorEngine.class.getClassLoader());
            if(!BurstingListener.class.isAssignableFrom(listenerClass) &&
               !BurstingStatusListener.class.isAssignableFrom(listenerClass)) {
                Logger.log("Error while registering the bursting listener..."+listener,4);
                return;
            }
            Object obj = listenerClass.newInstance();
            if(obj instanceof BurstingListener) registerListener((BurstingListener)obj);
            else if(obj instanceof BurstingStatusListener) registerListener((BurstingStatusListener)obj);
        } catch (Exception e) {
            Logger.log("Error while registering the bursting listener..."+listener,4);
            Logger.log(e);
        }
    }

    static Vector listeners = new Vector();
    public void removeListener(BurstingListener listener) {
        listeners.removeElement(listener);
    }

    public void removeListener(BurstingStatusListener listener) {
        listeners.removeElement(listener);
    }

    /**
     * Each raise method skips the call when no listener of its kind is registered.
     */
    private void raiseBeforeProcessEvent() {
        if(burstingListener != null) burstingListener.beforeProcess();
    }

    private void raiseAfterProcessEvent() {
        if(burstingListener != null) burstingListener.afterProcess();
    }

    private void raiseBeforeProcessRequestEvent(int requestNumber) {
        if(burstingListener != null) burstingListener.beforeProcessRequest(requestNumber);
    }

    private void raiseAfterProcessRequestEvent(int requestNumber) {
        if(burstingListener != null) burstingListener.afterProcessRequest(requestNumber);
    }

    private void raiseBeforeProcessDocumentEvent(int requestNumber,int docNumber) {
        if(burstingListener != null) burstingListener.beforeProcessDocument(requestNumber,docNumber);
    }

    private void raiseBeforeProcessDocumentEvent(BurstingDocument document) {
        if(burstingStatusListener != null) burstingStatusListener.beforeProcessDocument(document);
    }

    private void raiseAfterProcessDocumentEvent(int requestNumber,int docNumber,Vector outputs) {
        if(burstingListener != null) burstingListener.afterProcessDocument(requestNumber,docNumber,outputs);
    }

    private void raiseAfterProcessDocumentEvent(BurstingDocument document) {
        if(burstingStatusListener != null) burstingStatusListener.afterProcessDocument(document);
    }

    /**
     * Case-insensitive: pdf, rtf, html and text map to themselves and excel to xls; anything else
     * gives an empty string.
     */
    private String getFileExtension(String format) {
        if(format.equalsIgnoreCase("pdf")) return "pdf";
        else if(format.equalsIgnoreCase("rtf")) return "rtf";
        else {
            if(format.equalsIgnoreCase("excel")) return "xls";
            else {
                if(format.equalsIgnoreCase("html")) return "html";
                else {
                    if(format.equalsIgnoreCase("text")) return "text";
                }
            }
        }
        return "";
    }
    
    /**
     * Closes the nodeList entries below fromIndex, innermost first, e.g. [A, B, C] with fromIndex
     * 2 gives "</B></A>".
     */
    private String getClosingTags(int fromIndex) {
        StringBuffer buffer = new StringBuffer();
        for(int i=fromIndex-1;i>=0;i--) {
            buffer.append("</"+(String)nodeList.elementAt(i)+">");
        }
        return buffer.toString();
    }

    /**
     * Closes every open header element, innermost first.
     */
    private String getClosingTags() {
        StringBuffer buffer = new StringBuffer();
        for(int i=headerList.size()-1;i>=0;i--) {
            buffer.append("</"+(String)headerList.elementAt(i)+">");
        }
        return buffer.toString();
    }


    /**
     * Emits openings in the same descending order, e.g. [A, B, C] with fromIndex 2 gives "<B><A>".
     */
    private String getOpeningTags(int fromIndex) {
        StringBuffer buffer = new StringBuffer();
        for(int i=fromIndex-1;i>=0;i--) {
            buffer.append("<"+(String)nodeList.elementAt(i)+">");
        }
        return buffer.toString();
    }
    
    /**
     * Opens the header elements outermost first.
     */
    private String getOpeningTags() {
        StringBuffer buffer = new StringBuffer();
        for(int i=0;i<headerList.size();i++) {
            buffer.append("<"+(String)headerList.elementAt(i)+">");
        }
        return buffer.toString();
    }

    /**
     * Strips the last two segments of the path, e.g. "/A/B/C" gives "/A"; a single-segment path
     * such as "/A" leaves parentNode unchanged.
     */
    private void getParentNode(String xPath) {
        int index = xPath.lastIndexOf("/");
        if(index == 0) return;
        parentNode = xPath.substring(0,index);
        String temp = parentNode.substring(0,index - 1);
        index = temp.lastIndexOf("/");
        parentNode = parentNode.substring(0,index);
    }
    
    /**
     * Splits the current xPath, which equals the select path when this is called, on "/" and skips
     * empty pieces: "/ROWSET/ROW" gives [ROWSET, ROW]. Names keep the case they have in the data.
     */
    private  void parseXPath() {
        String path = "";
        StringBuffer buffer = new StringBuffer();
        for(int i=0;i<xPath.length();i++) {
            path = xPath.substring(i,i+1);
              if(path.equals("/")) {
                  if(buffer.length() > 0) {
                      nodeList.addElement(buffer.toString());
                      buffer = new StringBuffer();
                  }
              } else {
                    buffer.append(path);
              }
          }
          if(buffer.length() > 0) {
              nodeList.addElement(buffer.toString()); }
    }

    /**
     * Must run before setBurstingNode and setDeliveryNode, which write into the request it
     * creates.
     */
    public void setDeliveryControlFile(String xmlFile) throws Exception {
       createEnterpriseReportRequest(xmlFile);
    }

    public void setDeliveryControlFile(InputStream in) throws Exception {
        createEnterpriseReportRequest(in);

    }
    /**
     * Starts a delivery-control request. process() then skips the control XML and bursts the data
     * directly, and createProcessDocumentInstance builds enterprise processors fed with the parsed
     * channels.
     */
    private void createEnterpriseReportRequest(Object xmlFile) throws Exception {
        mRequest = new Request();
        mRequest.eRequestType = DELIVERY_CONTROL_FILE_TYPE;
        requestType =  DELIVERY_CONTROL_FILE_TYPE;
        reqSequence++;
        docSequence = 0;
        mVariableList = new Hashtable();
        DeliveryXMLParser parser = new DeliveryXMLParser(xmlFile);
        eDeliveryChannels = parser.getDeliveryChannels();

        deliveryFlag = parser.getDeliveryFlag();
        templateLocales = parser.getTemplateLocales();
    }
    
    /**
     * Layouts handed to enterprise processors, read only when processors are created.
     */
    public void setReportLayouts(Hashtable templates) {
        eTemplates = templates;
   }
    
    /**
     * Needs a request from setDeliveryControlFile; otherwise mRequest is null.
     */
    public void setBurstingNode(String xpath) {
        mRequest.selectPath = xpath;
    }
    
    public void setDeliveryNode(String xpath) {
        mRequest.eDeliveryNode = xpath;
    }
    
    public void setDeliveryConfigFile(String configFile) {
        mDeliveryConfigFile = configFile;
    }

    public void setXDOConfigFile(String xdoConfigFile) {
        mXdoCoreConfigFile = xdoConfigFile;

    }

    /**
     * Needs the FileHandler created by process().
     */
    public void deletTemporaryOutputFiles() {

          fileHandler.deleteAllTempFiles();

    }

    /**
     * Each call creates a new DocumentQueue and hands it to the processor, so workers started
     * afterwards share the latest queue. The configuration and file handler are passed on when
     * present.
     */
    private ProcessDocument createProcessDocumentInstance() {
        ProcessDocument processDocument;
        if(requestType.equals(DELIVERY_CONTROL_FILE_TYPE)) {
            processDocument = new ProcessEnterpriseDocument();
            ((ProcessEnterpriseDocument)processDocument).setReportLayouts(eTemplates);
            ((ProcessEnterpriseDocument)processDocument).setDeliveryChannels(eDeliveryChannels);
            ((ProcessEnterpriseDocument)processDocument).setFileHandler(fileHandler);
        } else {
            processDocument = new ProcessCoreDocument();
        }
        documentQueue = new DocumentQueue();
        processDocument.setDocumentQueue(documentQueue);

        processDocument.setXDOConfigFile(mXdoCoreConfigFile);
        processDocument.setDeliveryStatusQueue(deliveryStatus);
        if(mConfigProps != null) {
            processDocument.setConfig(mConfigProps);
        }
        if(fileHandler !=null) {
            processDocument.setFileHandler(fileHandler);
        }
        return processDocument;

    }

    private void startThreads() throws Exception  {
        startProcessThreads();
    }
    /** Starts the threads, or without multithreading sets up this thread's processor and delivery. */
    private void startProcessing() throws Exception {
        if(multithreading)  startThreads();
        else {
            // Without multithreading, one processor and one delivery serve every document;
            // addDocument2Queue calls them in line.
            processDocument =  createProcessDocumentInstance();
            documentDelivery = new DocumentDelivery(fileHandler,mDeliveryConfigFile);
            documentDelivery.addListener(burstingListener);
            documentDelivery.addListener(burstingStatusListener);
        }
    }
    /**
     * Starts threadCount workers on the shared documentQueue. The first uses the original
     * processor with id A, and the others use clones with ids B1, B2 and so on. Each worker gets
     * its own DocumentDelivery sharing deliveryStatus, and a count of 0 or less starts none.
     */
    private void startProcessThreads() throws Exception {
        processDocument =  createProcessDocumentInstance();
        deliveryQueue = new DocumentQueue();
        processDocument.processID("A");
        for(int i=0;i<threadCount;i++) {
            ProcessDocumentThread thread;
            if(i == 0) {
                documentDelivery = new DocumentDelivery(fileHandler,mDeliveryConfigFile);
                documentDelivery.setDeliveryStatusQueue(deliveryStatus);
                documentDelivery.addListener(burstingListener);
                documentDelivery.addListener(burstingStatusListener);
                thread = new ProcessDocumentThread(processDocument,documentQueue,documentDelivery);
                thread.start = timeStamp;
                thread.id = "A";
            }else {
                ProcessDocument newProcessDocument;
                if(processDocument instanceof ProcessEnterpriseDocument)
                    newProcessDocument = (ProcessEnterpriseDocument)((ProcessEnterpriseDocument)processDocument).clone();
                else newProcessDocument = (ProcessCoreDocument)((ProcessCoreDocument)processDocument).clone();
                documentDelivery = new DocumentDelivery(fileHandler,mDeliveryConfigFile);
                documentDelivery.setDeliveryStatusQueue(deliveryStatus);
                documentDelivery.addListener(burstingListener);
                documentDelivery.addListener(burstingStatusListener);
                thread = new ProcessDocumentThread(newProcessDocument,documentQueue,documentDelivery);
                thread.start = timeStamp;                  
                thread.id = "B"+Integer.toString(i);
            }               
            thread.start();
            burstingThreads.addElement(thread);
        }
    }
    
    /**
     * thread.sleep is the static Thread.sleep, so the calling thread pauses 100 ms after starting
     * each delivery worker.
     */
    private void startDeliveryThreads() throws Exception {
        for(int i=0; i<threadCount; i++)  {
            documentDelivery = new DocumentDelivery(fileHandler,mDeliveryConfigFile);
            documentDelivery.setDeliveryStatusQueue(deliveryStatus);
            documentDelivery.addListener(burstingListener);
            documentDelivery.addListener(burstingStatusListener);
            DocumentDeliveryThread  thread = new DocumentDeliveryThread(documentDelivery,deliveryQueue);
            thread.start();
            thread.sleep(100);
            burstingThreads.addElement(thread);
        }
        
    }

    /**
     * Document for a delivery-control burst. It is keyed by the current delivery id, reads the
     * burst file just written, and takes its output type from the last document element when one
     * exists.
     */
    private void createBurstingDocument(){

        BurstingDocument document = new BurstingDocument();
        document.setXMLDataFile(mRequest.tmpDataFile);
        document.setKey(mRequest.eDeliveryId);
        if((mDocument != null) && (mDocument.output_type != null))
            document.outputType = getValue(mDocument.output_type);
        document.setVariableList(mVariableList);
        addDocument2Queue(document);
    }

    /**
     * Records the document first, so failed ones still appear in deliveryStatus. With workers the
     * document is only queued; otherwise it is laid out on this thread between the before and
     * after events, and delivered unless its status is "fail".
     */
    private void addDocument2Queue(BurstingDocument document) { 
        deliveryStatus.addElement(document);       
        if(multithreading)
            documentQueue.add(document);
        else {
             processDocument.setBurstingDocument(document);
            raiseBeforeProcessDocumentEvent(document);
            raiseBeforeProcessDocumentEvent(reqSequence,document.getDocumentIndex());
            if(processDocument  instanceof ProcessEnterpriseDocument) {  
                
                ((ProcessEnterpriseDocument)processDocument).processLayout();
                
            }else {
               
                ((ProcessCoreDocument)processDocument).processLayout();
               
            }
            raiseAfterProcessDocumentEvent(reqSequence,document.getDocumentIndex(),document.getOutputs());
            raiseAfterProcessDocumentEvent(document);
            if(document.getStatus().equals("fail")) return;
            documentDelivery.setBurstingDocument(document);
            
            // Documents from the bursting configuration are delivered only when they have
            // channels; delivery-control documents are delivered unless their channel is FILE or
            // missing.
            if(document.getDocumentSource().equals(BURSTING_CONFIGRATION_FILE)){
                
                if((document.getCoreDeliveryChannels() != null)&&(document.getCoreDeliveryChannels().size() > 0))
                     documentDelivery.submitCoreDeliveryRequests();
                
            } else { 
                
                if((document.deliveryChannel != null) && (!document.deliveryChannel.channelType.equalsIgnoreCase("FILE")))
      
                        documentDelivery.submitEnterpriseDeliveryRequest();

        }
    }
    }
    /**
     * checkMultithreading can later switch this on from configuration, but never off.
     */
    public void setMultithreading(boolean multithreading) {
        this.multithreading = multithreading;
    }
    
    /**
     * A valid bursting-thread-count setting overrides this value.
     */
    public void setNoOfThreads(int threads) {
        threadCount =  threads;
    }

    /**
     * Returns the first String (filesystem) entry met in the table's enumeration, whose order is
     * not defined when several exist, and removes that entry. deliveryFlag turns false when this
     * empties the table. Returns null when there is no table or no such entry.
     */
    private String getFileDeliveryName() {
        Object outputName = null;
        Object value = null;
        Enumeration enu = null;
        
        if((mDeliverList == null) || (mDeliverList.size()  == 0)) return null;
        
        enu = mDeliverList.keys();        
        while(enu.hasMoreElements()) {
            outputName = enu.nextElement();
            value = mDeliverList.get(outputName);
            if(value instanceof String) {
                mDeliverList.remove(outputName);
                if(mDeliverList.size() == 0) deliveryFlag = false;
               return (String)value;
                                
            }
        }
        return null;       
    }

    /**
     * EBS and BIP sources keep temporary outputs and make process() return deliveryStatus; other
     * values only change sourceApplication.
     */
    private void checkCallingApplication() {
        if(mConfigProps == null) return;
        if(mConfigProps.containsKey(BURSTING_SOURCE)) {
            sourceApplication =   mConfigProps.getProperty(BURSTING_SOURCE);
            if(sourceApplication.equals(BURSTING_SOURCE_EBS) || sourceApplication.equals(BURSTING_SOURCE_BIP))
                tempFileDeleteFlag = false;
        }
     }

   /**
    * Only the value "true", in any case, turns threading on; an unparsable thread count is logged
    * and the previous count is kept.
    */
   private void checkMultithreading() {
    if(mConfigProps == null) return;
     if(mConfigProps.containsKey(BURSTING_MULTITHREADING_ON)) {
                 String strVal = mConfigProps.getProperty(BURSTING_MULTITHREADING_ON);
                 if(strVal != null && strVal.equalsIgnoreCase("true")) {
                    multithreading = true;
                    strVal = mConfigProps.getProperty(BURSTING_THREAD_COUNT);
                    if(strVal != null && strVal.length() > 0) {
                        try {
                            threadCount = Integer.parseInt(strVal);
                        }catch(Exception e) {
                            Logger.log("Invlid value for 'bursting-thread-count' property",4);
                            Logger.log(e);
                        }
                    }
                 }
     } 
     
   }

    /**
     * Recovery keys of every document whose status is "fail", for passing to setRecoveryKeys on a
     * rerun.
     */
    public Vector getRecoveryKeys() {
        Vector v  = new Vector();
        Enumeration enr = deliveryStatus.elements();
        BurstingDocument document;
        while(enr.hasMoreElements()) {
            document = (BurstingDocument)enr.nextElement();
            if(document.status.equals("fail"))
                v.addElement(document.getRecoverKey());
        }
        return v;
    }
    
   /**
    * Null leaves recovery off; otherwise each key goes in as a table key.
    */
   public void setRecoveryKeys(Vector v) {
        if(v != null) {
            processRecovery = true;
            recoveryKeys = new Hashtable(50);
            Enumeration enr = v.elements();
            while(enr.hasMoreElements()) recoveryKeys.put(enr.nextElement(),"");
        }
   }

   /**
    * Configuration-file documents pass if their key is listed, and each channel stays only if
    * "key#channel" is listed, e.g. key INV1 with channel email1 needs "INV1#email1"; unlisted
    * channels are removed. Other documents keep only channels whose own recovery key is listed.
    * Returns true when anything matched.
    */
   public boolean validateRecoveryKey(BurstingDocument document) {
        boolean flag = false;
        if(document.getDocumentSource().equals(BURSTING_CONFIGRATION_FILE)) {
            StringBuffer temp = null;
            DeliveryChannel channel = null;
            Object key = null;
            if(recoveryKeys.containsKey(document.key)) flag = true;
            Enumeration enr = document.getCoreDeliveryChannels().keys();
            while(enr.hasMoreElements()) {
                key = enr.nextElement();
                temp = new StringBuffer();
                temp.append(document.key);
                temp.append("#");
                temp.append(key);
                if(!recoveryKeys.containsKey(temp.toString()))  document.getCoreDeliveryChannels().remove(key);
                else flag = true;
            }
        } else { 
            // Iterates over a clone, so removing channels from the original does not disturb the
            // loop.
            Enumeration enr = ((Vector)document.getDeliveryChannels().clone()).elements();
            DeliveryChannel channel = null;
            String  key = "";
            while(enr.hasMoreElements()) {
                channel = (DeliveryChannel)enr.nextElement();
                key = channel.getRecoveryKey();
                if(!recoveryKeys.containsKey(key))  document.getDeliveryChannels().removeElement(channel);
                else flag = true;
            }
        }
        return flag;
    }
    /**
     * Resolves placeholders, then fetches each distinct location once and reuses the local path.
     * Null or empty returns as it is, and a failed fetch returns null without caching.
     */
    private String validateTemplateLocation(String templateLocation) {
        String location =  getValue(templateLocation);
        Logger.log("Template Location:"+location,1);
        if((location == null)|| (location.length() ==0)) return location;
        else {
            //Check it is already done or not
            if(templateFiles.containsKey(location))
                    return (String)templateFiles.get(location);
            else {
                try {
                    String value = getActualValue4URL(location);
                    templateFiles.put(location,value);
                    return value;
                }catch (Exception e) {
                    Logger.log(this,e);
                    Logger.log("The template " + location + " can't be fetched.",5);
                    return null;
                }
            }
            
        }
    }
   /**
    *
    * Retreive the template field alias
    *
    */
    private Properties getTemplateFieldAlias(String templateLocation){
        Properties fieldAlias = new Properties();
        String location =  getValue(templateLocation);
        Logger.log("Template Location:"+location,1);
        if((location == null)|| (location.length() ==0)) return fieldAlias;
        else {
            //Check it is already done or not
            if(templateAlias.containsKey(location))
                    return (Properties)templateAlias.get(location);
            else {
            URL oXSLParserURL = null;
            String strAliasURL = "";
            if(templateLocation.toLowerCase().startsWith("xdo")){
                int idx = templateLocation.lastIndexOf("?");
                if(idx<=0){
                    strAliasURL=templateLocation+"/?getPDFMapping=true";
                }
                else{
                    strAliasURL = templateLocation.substring(0,idx+1)+"getPDFMapping=true";
                }
            }
            try {
                fieldAlias = getAlias((new URL(strAliasURL)).openStream());
                templateAlias.put(location,fieldAlias);
              }
            catch(java.net.MalformedURLException mfue) {
            }
            catch(java.io.IOException ie) {
            Logger.log("The URL ( " + strAliasURL + " ) is invalid.",4);

            }
        }
     }
     return fieldAlias;
    }

 
    /**
     * Appends each status entry's output file, read as DocumentStatus, to mOutList and returns
     * that same vector.
     */
    private Vector getOutputDocuments() {

        DocumentStatus status  = null;
        if(!deliveryStatus.isEmpty()){
            Enumeration enr = deliveryStatus.elements();
            while(enr.hasMoreElements()) {
                status = (DocumentStatus)enr.nextElement();
                mOutList.addElement(status.outputFile);
            }
        }
        return mOutList;
    }
    
     /**
      * With a delivery config file set, DeliveryManager reloads it; without one,
      * mXdoCoreConfigFile is filled from ConfigLocation.
      */
     private void checkDeliveryConfigFile() {
            
        if((mDeliveryConfigFile == null) || (mDeliveryConfigFile.length() == 0)) {
            mXdoCoreConfigFile = ConfigLocation.getPath(1);
        }

        if((mDeliveryConfigFile != null) && (mDeliveryConfigFile.length() > 0))  {
            DeliveryManager.reloadConfig(mDeliveryConfigFile);
        }
    }

        /**
         * Falls back to the default core config path when none was set; read failures are logged
         * and return null, which UpdateConfigProperties skips.
         */
        Properties getDefaultSystemConfig() {
        Properties retValue = null;
        try {
            // Use the default configuration location
            if((mXdoCoreConfigFile == null) || (mXdoCoreConfigFile.length() == 0)) {
                mXdoCoreConfigFile = ConfigLocation.getPath(0);
            }
            if ((mXdoCoreConfigFile != null) && !"".equals(mXdoCoreConfigFile)) {
                retValue = ConfigReader.read(mXdoCoreConfigFile,null);
            }
        }catch (Exception npe) {
            Logger.log(npe);
        } finally {
            return retValue;
        }
    }
   /**
    * Copies only keys missing from dest, so caller settings win, e.g. dest a=1 and source a=2, b=3
    * give a=1, b=3.
    */
   private void UpdateConfigProperties (Properties dest,Properties source) {
        if(source == null) return;
        Enumeration enm = source.keys();
        Object key = null;
        while(enm.hasMoreElements()) {
            key = enm.nextElement();
            if(!dest.containsKey(key))
                dest.put(key,source.getProperty((String)key));
        }
   }

    /**
     * checkCallingApplication, run later in process(), forces this to false for EBS and BIP
     * sources.
     */
    public void deleteTempOutputFile(boolean deleteFlag) {
        tempFileDeleteFlag = deleteFlag;
    }

    /**
     * templateLocales comes from setDeliveryControlFile, which must run first.
     */
    public Vector getTemplateLocales(){
        Vector temp = new Vector();
      if(templateLocales.size() > 0){
          Enumeration enr = templateLocales.keys();
          while(enr.hasMoreElements()) temp.add(enr.nextElement());
      }
      return temp;
    }
    /**
    *
    * Alias parser
    *
    **/
    private static Properties  getAlias(InputStream input) {

    InputStreamReader reader = null;
    int data = 0;
    String value = "";
    String alias = "";

    String name = "";
    Properties properties = new Properties();
    try{

    reader = new InputStreamReader(input);
    data = reader.read();
    Logger.log("get Alias",1);
    while(data != -1) {
          char ch = (char)data;
          if(data == ';') {
                  name = value.substring(0,value.indexOf("="));
                  alias = value.substring(value.indexOf("=")+1);
                  properties.put(name,alias);
                  Logger.log("Name:"+name+" value:"+alias,1);
                  value = "";
          }else  value += ch;
          data = reader.read();
   }
   reader.close();
   }catch (Exception e) {e.printStackTrace();}
   return properties;
   }

    /**
     * After each burst every variable returns to its user-variable value, looked up by the name as
     * stored, or to "", so values from the previous burst do not carry over.
     */
    private void inilizeVariables() {

        String name = null;
        String value = null;
        Object temp = null;
        try {
            Enumeration e = mVariableList.keys();
            while(e.hasMoreElements()) {
                name = (String)e.nextElement();
                if(mUserVars != null && mUserVars.containsKey(name))
                        value = mUserVars.getProperty(name);
                else value = "";
                mVariableList.put(name,value);
            }
        }catch (Exception e) {
            Logger.log(e);
        }
    }
     /**
      * Per-request state: the select path, the documents, the filter flag and the current burst
      * file, plus, for delivery-control runs, the delivery node path with the previous and current
      * delivery ids.
      */
     public class Request  {  
        public String selectPath = null;
        public Vector documentList = new Vector(1);
        public boolean filter = false;
        public String tmpDataFile = null;
        public String eDeliveryNode = null;
        public String eDeliveryId = null;
        public String eCurrentDeliveryId = null;
        public String eRequestType = BURSTING_CONFIGRATION_FILE;
    }

    /**
     * One document definition from the control XML. pNTable and textBGTable start empty and are
     * replaced by pagenumber, text and background elements, and tempDataFile is set during
     * bursting.
     */
    public class Document {
         public String config_location = null;
         public String output_type = null;
         public Vector templateList = new Vector(1);
 		 public Hashtable templateLoc_NameTable = new Hashtable();
         public Hashtable pNTable = new Hashtable();
         public Hashtable textBGTable = new Hashtable();
         public Vector deliveryIds = new Vector(1);
         public Auth auth = null;
         public Vector tempFileList = new Vector(1);
         public String outputFile = null;
         public Vector documentOutputs = new Vector(1);
         public boolean needOutputDeleted = false;
         public String tempDataFile = null;
         public boolean filter = false;
         public int documentIndex;
         public String key = null;
   }

   public class Template {
         public String config_location = null;
         public String locale = null;
         public String location = null;
         public String type = null;
         public String filter = null;
         public Vector dataFileList = new Vector(1);
         /**
          * Starts true, so a template without a filter is always used.
          */
         public boolean filterFlag = true;
         public String translation = null;
         public String name = null;
         public boolean templateFiledAlias=false;

   }

   public class PageNumber {
         public String initial_page_index = null;
         public String initial_value = null;
         public String x_pos = null;
         public String y_pos = null;
   }

   /**
    * Receives the channel lists collected inside a default element.
    */
   public class Default {
         public String outputName = null;
         public Vector faxList = null;
         public Vector messageList = null;
         public Vector printList = null;
         public String templateLocation = null;
         public Vector webdavList = null;
   }

   /**
    * The default HTML image settings come from configuration; the current ones are cleared after
    * each request.
    */
   public class URL2Path {
         public String default_html_image_uri = null;
         public String default_html_image_dir = null;
         public String current_html_image_uri = null;
         public String current_html_image_dir = null;
   }


}
