/*
 * Merges data into a PDF form template and writes the filled PDF, one instance per request.
 * Callers set the template, data (path, stream, reader, string or name-value table), output,
 * layered config, locale, aliases and optional meta info, then call process() once. process()
 * collects config, turns field-embedded properties into settings, and then runs either the
 * in-memory merge, process(OutputStream), or processDocumentRepeat, which hands the data to a
 * document-repeat engine. The in-memory merge and the field query methods share a lazily built
 * PDFParser and FormInfoCollector. After filling fields, the in-memory merge applies show-page
 * instructions, links, flattening, page numbers, font subsetting and security before writing.
 */
package oracle.xdo.template;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

import oracle.xdo.common.config.ConfigLocation;
import oracle.xdo.common.config.ConfigReader;
import oracle.xdo.common.lang.LocaleUtil;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.pdf.util.PDFUtil;
import oracle.xdo.common.tmp.TmpFile;
import oracle.xdo.template.pdf.FormInfoCollector;
import oracle.xdo.template.pdf.MergerEngine;
import oracle.xdo.template.pdf.PDFParser;
import oracle.xdo.template.pdf.PDFWriter;
import oracle.xdo.template.pdf.RepeatEngine;
import oracle.xdo.template.pdf.RepeatObject;
import oracle.xdo.template.pdf.convert.PDFConverter;
import oracle.xdo.template.pdf.duplicate.PageDuplicate;
import oracle.xdo.template.pdf.exception.FatalException;
import oracle.xdo.template.pdf.font.FontController;
import oracle.xdo.template.pdf.object.Page;
import oracle.xdo.template.pdf.oxfdf.FieldSeparator;
import oracle.xdo.template.pdf.oxfdf.OXFDFParser;
import oracle.xdo.template.pdf.scalable.DocumentRepeatEngine;
import oracle.xdo.template.pdf.scalable.DocumentRepeatEngine2;
import oracle.xdo.template.pdf.scalable.DocumentRepeatIF;
import oracle.xdo.template.pdf.scalable.PDFObjectStorage;
import oracle.xdo.template.pdf.scalable.PDFObjectUtil;
import oracle.xdo.template.pdf.scalable.PDFReader;
import oracle.xdo.template.pdf.util.ContentsUtil;
import oracle.xdo.template.pdf.util.FPUtil;
import oracle.xdo.template.pdf.util.FormUtil;
import oracle.xdo.template.pdf.util.XDOTable;
import oracle.xdo.template.pdf.xml.FPXMLParser;

/**
 * <pre>
 * Oracle XDO Form Merger
 *
 * Important Note: This class must be created per XML merging request.
 *         DO NOT reuse the instance once you call the process() method.
 * </pre>
 **/
public class FormProcessor implements Cancellable
{

    public static final String RCS_ID = "$Header: xdo/src/oracle/xdo/template/FormProcessor.java /main/24 2016/02/26 16:49:14 devuser Exp $";

    /**
     * Built lazily by initPDFParser and then reused by every field query, setLOV and
     * process(OutputStream); it stays null until a template is configured and first needed.
     */
    private PDFParser mPDFParser = null;

    /**
     * getDataFromXML and processRepeatableFields use the first non-null source in the order path,
     * stream, reader, string; processDocumentRepeat checks stream, reader, then path.
     */
    private String mDataXMLPath = null;
    private String xmlContents = null;
    /**
     * Field name to raw value; when set, simple merging in process(OutputStream) uses it instead
     * of any XML source, after getWholeTable wraps each value.
     */
    private Hashtable xfdfTable = null;

    private java.io.InputStream mDataXMLStream = null;

    private FormInfoCollector formCollector = null;

    private FontController mFontCtr = null;

    private int mNextPageNumber = 0;

    private java.io.Reader mDataReader = null;
    private java.util.Properties mProperties = null;

    private ArgumentStorage mArgStorage = null;
    private ConfigStorage mConfigStorage = null;

    /**
     * Lets getDataFromXML return an empty data table instead of failing when the caller supplied
     * no data and only set lists of values.
     */
    private boolean mSetLovWasCalled = false;

    /**
     * Codes returned by getFieldType; setLOV accepts only the combo box and list box codes.
     */
    public static final int FIELDTYPE_TEXT = 100;
    public static final int FIELDTYPE_CHECKBOX = 101;
    public static final int FIELDTYPE_RADIOBUTTON = 102;
    public static final int FIELDTYPE_SIGNATURE = 105;
    public static final int FIELDTYPE_COMBOBOX = 106;
    public static final int FIELDTYPE_LISTBOX = 104;
    public static final int FIELDTYPE_BUTTON = 103;

    /**
     * Returned by getFieldType when no template is set or a non-fatal error occurs.
     */
    public static final int FIELDTYPE_UNKNOWN = -1;

    /**
     * PDF output format value
     *
     * @see #setOutputFormat(byte)
     **/
    public static final byte FORMAT_PDF = 1;

    /**
     * PDFZ output format value
     *
     * @see #setOutputFormat(byte)
     **/
    public static final byte FORMAT_PDFZ = 38;

    /**
     * Choosing FORMAT_PDFZ sends process() down the document-repeat path whatever the config says.
     */
    private byte mOutputFormat = FORMAT_PDF;

    /**
     * Element name to a Hashtable holding "FieldValue"; set after merging and read by
     * checkShowPageValue, so it must be filled before show-page instructions are evaluated.
     */
    private Hashtable mDataTable = null;

    /**
     * default constructor
     * create a new instance of the template processor.
     **/
    public FormProcessor()
    {
        Logger.init();
        mArgStorage = new ArgumentStorage();
        mConfigStorage = new ConfigStorage();
        mFontCtr = new FontController();

        // Index 0 is the default core config location; a null or empty result leaves
        // systemConfigPath unset, so collectConfig falls back to the stream constructor's input or
        // to no system config.
        String systemDefaultCoreConfigFile = ConfigLocation.getPath (0);
        if (systemDefaultCoreConfigFile != null && !"".equals(systemDefaultCoreConfigFile)) {
            mConfigStorage.systemConfigPath = systemDefaultCoreConfigFile;
        }
    }

    public FormProcessor (InputStream systemConfigInputStream)
    {
        // Runs the default setup first; collectConfig prefers systemConfigPath, so this stream is
        // read only when no default config path was found.
        this ();
        mConfigStorage.systemConfigInputStream = systemConfigInputStream;
    }

    public Hashtable getFieldInfo()
            throws FatalException
    {
        // Returns null when no template has been set; a FatalException from parsing propagates,
        // while other exceptions are logged and also give null.
        try {
            if (!initFormCollector())
                return null;
            return formCollector.getFieldInfo();
        } catch (FatalException fe) {
            throw fe;
        } catch (Exception exc) {
            Logger.log(exc);
        }
        return null;
    }

    public Enumeration getFieldNames()
    {
        // Unlike getFieldInfo, every exception here, FatalException included, is logged and turned
        // into a null result.
        try {
            if (!initFormCollector())
                return null;
            return formCollector.getFieldNames();
        } catch (Exception exc) {
            Logger.log("Field Names can't be obtained because of either no template setting or incorrect template setting", 5);
            Logger.log(exc);
        }
        return null;
    }

    /**
     * Gets the names of the fields contained in the template PDF document.
     * @param includeReservedNames a boolean indicating whether XDO reserved names should be included in the results.
     * The reserved name is the name of form element which starts with @ or #. These are used for adding some XDO features. 
     * @return enumeration contained field names
     */  
     public Enumeration getFieldNames(boolean includeReservedNames) {
         // Same lazy init and error handling as getFieldNames(); only the reserved-name filter
         // differs.
         try {
             if (!initFormCollector()) {
                 return null;
             }
             Enumeration enu = formCollector.getFieldNames(includeReservedNames);
             return enu;
         } catch (Exception exc) {
             Logger.log(
                 "Field Names can't be obtained because of either no template setting or incorrect template setting",
                 5);
             Logger.log(exc);
         }
         return null;
     }

     public int getFieldType(String fieldName)
             throws FatalException
     {
         int intTypeField;
         try
         {
             // No template gives FIELDTYPE_UNKNOWN rather than an exception; a FatalException
             // still propagates.
             if(!initFormCollector())
                 return FIELDTYPE_UNKNOWN;
             intTypeField = formCollector.getFieldType(fieldName);
             return intTypeField;
         }
         catch(FatalException fe)
         {
             throw fe;
         }
         catch(Exception exc)
         {
             Logger.log(exc);
         }
         return FIELDTYPE_UNKNOWN;

     }

    public String getFieldValue(String fieldName)
            throws FatalException
    {
        try {
            if (!initFormCollector())
                return null;
            // Values that are not Strings yield null here; getFieldValues returns the raw object
            // for those.
            Object fieldValue = formCollector.getFieldValue(fieldName);
            if (fieldValue instanceof String)
                return (String)fieldValue;
            return null;
        } catch (FatalException fe) {
            throw fe;
        } catch (Exception exc) {
            Logger.log(exc);
        }
        return null;
    }

    /**
     * gets the values set in the form
     *
     * @param fieldName name of field to get values
     **/
    public Object getFieldValues(String fieldName)
            throws FatalException
    {
        try {
            if (!initFormCollector())
                return null;
            // Returns whatever object the collector holds for the field, so callers must check its
            // type.
            return formCollector.getFieldValue(fieldName);
        } catch (FatalException fe) {
            throw fe;
        } catch (Exception exc) {
            Logger.log(exc);
        }
        return null;
    }

    public int getPageNumber()
            throws Exception
    {
        int result = 0;
        try {
            // Counts the page keys reachable from the catalog root; with no template, or when no
            // page keys are found, the result is 0.
            if (initPDFParser()) {
                java.util.Vector pageKeys = FormUtil.getPageKeys(mPDFParser.getRootKey(), mPDFParser.getObjectStorage());
                if (pageKeys != null) {
                    result = pageKeys.size();
                    pageKeys = null;
                }
            }
            return result;
        } catch (Exception exc) {
            throw exc;
        }
    }

    /**
     * Sets field name aliases.
     * This needs to be called before calling the process method.
     **/
    public void setAliases(java.util.Hashtable aliasTable)
    {
        // A null argument installs an empty table, which still counts as set: getAliasTable and
        // clonePagesWithModify then use it in place of the template's own aliases.
        if (aliasTable == null)
            mArgStorage.aliasTable = new java.util.Hashtable();
        else {
            mArgStorage.aliasTable = aliasTable;

            // @pagenum@ alias might be renamed
            mPageNumberAliasName = (String)aliasTable.get("@pagenum@");
        }
    }

    private String mPageNumberAliasName = null;

    private String getPageNumberFieldName()
    {
        if (mPageNumberAliasName != null)
            return mPageNumberAliasName;

        return "@pagenum@"; // Default page number field name
    }

    /**
     * Sets configuration information which will be applied in combination with the configuration
     * specified in the system-level configuration.
     * This configuration overrides the system configurations.
     * It is configured before process() method is called.
     * @param docLevelInputStream an InputStream object
     */
    public void setConfig (InputStream docLevelInputStream)
    {
        // Entries are kept in call order, and collectConfig lets later entries override earlier
        // ones, so the last setConfig call wins for a shared key.
        if (docLevelInputStream != null) {
            mConfigStorage.docConfigStorage.addElement(docLevelInputStream);
        }
        else {
            Logger.log("The setConfig(InputStream) method's argument is null", 1);
        }
    }

    /**
     * Sets configuration information which will be applied in combination with the configuration
     * specified in the system-level configuration.
     * This configuration overrides the system configurations.
     * It is configured before process() method is called.
     * @param docLevelConfigPath a String object
     */
    public void setConfig(String docLevelConfigPath) 
        throws java.io.FileNotFoundException
    {
        if (docLevelConfigPath != null) {
            // The file's existence is checked now, so a bad path fails here with
            // FileNotFoundException; its contents are read only when process() collects config.
            File configFile = new File (docLevelConfigPath);
            if (configFile.exists())
                mConfigStorage.docConfigStorage.addElement (docLevelConfigPath);
            else
                throw new java.io.FileNotFoundException(docLevelConfigPath + " file is not existed.");
        } else {
            Logger.log ("The setConfig(String) method's argument is null", 1);
        }
    }

    /**
     * Sets configuration information which will be applied in combination with the configuration
     * specified in the system-level configuration.
     * This configuration overrides the system configurations.
     * It is configured before process() method is called.
     * @param properties a java.util.Properties object
     */
    public void setConfig(java.util.Properties properties)
    {
        // A null Properties is ignored without the log entry the other overloads write.
        if (properties != null) {
            mConfigStorage.docConfigStorage.addElement (properties);
        }
    }

    /**
     * set the XML data input path
     *
     * @param path XML data input path
     **/
    public void setData(String path)
    {
        // Stored as a full path, and getDataFromXML and processRepeatableFields try it before any
        // other data source.
        mDataXMLPath = FormUtil.getFullPath(path);
    }

    /**
     * set the XML data input stream
     * @param inputStream XML data input stream
     **/
    public void setData(java.io.InputStream inputStream)
    {
        // Buffered with FPUtil.bufSize; the stream is consumed by whichever merge path process()
        // takes.
        mDataXMLStream = new java.io.BufferedInputStream(inputStream, FPUtil.bufSize);
    }

    /**
     * set the XML data input reader
     * @param xmlDataReader XML data input reader
     **/
    public void setData(java.io.Reader xmlDataReader)
    {
        mDataReader = xmlDataReader;
    }

    /**
     * set the XML data input name-value pair
     * @param nameValuePair XML data name-value pairs
     **/
    public void setData(Hashtable nameValuePair)
    {
        // Only the simple merging path reads this table; the repeatable and document-repeat paths
        // ignore it.
        xfdfTable = nameValuePair;
    }

    /**
     * set the XML data string
     * @param contents XML data strings
     **/
    public void setDataString(String contents)
    {
        xmlContents = contents;
    }

    /**
     * set the locale to use in XML merging. format : xx_yyy_zz
     * @param locale a string like "ko_KR_EUC"
     **/
    public void setLocale(String locale)
    {
        // The validated string is used when ConfigReader reads config files and is given to the
        // font controller, so it must be set before process().
        mConfigStorage.locale = LocaleUtil.validate(locale);
    }

     /**
     * set the locale to use in XML merging.
     * @param locale a locale object
     **/
    public void setLocale(java.util.Locale locale)
    {
        mConfigStorage.locale = LocaleUtil.getLocaleString(locale);
    }

    /**
     * Set the path of the meta file
     * @param path a file path like "/tmp/metafile.xml"
     **/
    public void setMetaInfo(String path)
    {
        // Setting meta info switches simple merging from plain field filling to
        // clonePagesWithModify.
        mArgStorage.xtmFilePath = path;
    }

    /**
     * Set the meta file InputStream
     * @param xtmInputStream a InputStream object
     **/
    public void setMetaInfo(java.io.InputStream xtmInputStream)
    {
        mArgStorage.xtmInputStream = xtmInputStream;
    }

    /**
     * Set the path of the output file
     * @param path a file path like "/tmp/output.pdf"
     **/
    public void setOutput(String path)
    {
        mArgStorage.outputPDFPath = FormUtil.getFullPath(path);
    }

    /**
     * Set the generated pdf file OutputStream
     * @param os a OutputStream object
     **/
    public void setOutput(OutputStream os)
    {
        mArgStorage.outputPDFStream = os;
    }

    /**
     * Set the output format
     * @param formatID a byte value. PDF : 1(default), PDFZ : 38
     * @return true if call success
     * @see #FORMAT_PDF
     * @see #FORMAT_PDFZ
     **/
    public boolean setOutputFormat(byte formatID)
    {
        // Any other value is rejected with a log entry; the earlier format stays in effect and
        // false is returned.
        if (formatID != FORMAT_PDF && formatID != FORMAT_PDFZ) {
            if (Logger.isEnabled(1))
                Logger.log("There is no such output format : " + formatID, 1);
            return false;
        }

        mOutputFormat = formatID;

        return true;
    }

    /**
     * Set the PDF template path
     * @param path a file path like "/tmp/template.pdf"
     **/
    public void setTemplate(String path)
    {
        mArgStorage.templatePDFPath = path;
    }

    /**
     * Set the PDF template InputStream
     * @param inputStream the PDF template InputStream
     **/
    public void setTemplate(java.io.InputStream inputStream)
    {
        mArgStorage.templatePDFInStream = inputStream;
    }

    /**
     * Used to export the PDF form as flat
     * @param flatOutput a boolean indicating wether or not the output document should be flat
     **/
    public void makeOutputFlat(boolean flatOutput)
    {
        // The flag is stored, but flattening is decided by the remove-pdf-fields property added
        // below; a later setConfig carrying the same key overrides this call.
        mArgStorage.makeOutputFlat = flatOutput;
        
        // Store this configuration object into the document level configuration entries
        java.util.Properties prop = new java.util.Properties();
        prop.put("remove-pdf-fields", flatOutput ? "true" : "false");
        mConfigStorage.docConfigStorage.addElement(prop);
    }

    private boolean isPropertyExisted(String propertyName)
    {
        if ((mArgStorage.configProp != null) && (mArgStorage.configProp.getProperty(propertyName) != null))
            return true;

        return false;
    }

    private boolean makeOutputFlat()
    {
        // Only a remove-pdf-fields value equal to "true", ignoring case, turns flattening on; a
        // missing config means no flattening.
        if ((mArgStorage.configProp != null) && "true".equalsIgnoreCase(mArgStorage.configProp.getProperty("remove-pdf-fields")))
            return true;

        return false;
    }

    /**
     * Sets a List of Values for a dropdown / list field
     * @param fieldName the name of the field
     * @param values a hashtable of values, key = internal value , value = display value
     */
    public void setLOV(String fieldName, java.util.Hashtable values)
            throws Exception
    {
        // Keys and values must be Strings. Hashtable enumeration order is unspecified, so the list
        // order need not match insertion order; use the Vector overload for a fixed order.
        Enumeration keys = values.keys();
        int size = values.size();
        Vector labels = new Vector(size);
        Vector internalValues = new Vector(size);
        while (keys.hasMoreElements()) {
            String internalValue = (String)keys.nextElement();
            String label = (String)values.get(internalValue);
            labels.addElement(label);
            internalValues.addElement(internalValue);
        }

        setLOV(fieldName, internalValues, labels, null); // by default the selected item passed is null
    }

    /**
     * Sets a List of Values for a dropdown / list field
     * @param fieldName the name of the field
     * @param internalValues a Vector of values to be set for the field
     * @param labels a Vector of labels to be set for the field
     */
    public void setLOV(String fieldName, Vector internalValues, Vector labels)
            throws Exception
    {
        setLOV(fieldName, internalValues, labels, null); // by default the selected item passed is null
    }

    /**
     * Sets a List of Values for a dropdown / list field
     * @param fieldName the name of the field
     * @param internalValues a Vector of values to be set for the field
     * @param labels a Vector of labels to be set for the field
     * @param selectedValue the selected value, either java.lang.String or java.util.Vector
     */
    public void setLOV(String fieldName, Vector internalValues, Vector labels, Object selectedValue)
        throws Exception
    {
        // Without a template this returns quietly and leaves the flag unset.
        if (!initFormCollector())
            return;

        // Set before validation, so even a call that then throws lets getDataFromXML accept a
        // missing data source.
        mSetLovWasCalled = true;

        // Check whether field name found in the template pdf.
        int fieldType = formCollector.getFieldType(fieldName);
        // Existence is tested through the object ID; the type fetched above is only checked after
        // this succeeds.
        if (formCollector.getObjectID(fieldName) == null)
            throw new FatalException("Field Name: '" + fieldName + "' not found in template!");

        // Check whether the field in the template is a combo box or list box
        if (fieldType != FIELDTYPE_COMBOBOX && fieldType != FIELDTYPE_LISTBOX)
            throw new FatalException("Trying to set LOV on non combo box or list box field type for field: '" + fieldName + "'!");

        // Shallow copies of the vectors are handed to the engine, so the caller's own vectors are
        // not touched by anything the engine does to its lists.
        Vector valuesClone = (Vector)internalValues.clone();
        Vector labelsClone = (Vector)labels.clone();

        // This engine works on the shared mPDFParser, so the list and appearance changes end up in
        // the object storage that process() later writes.
        MergerEngine pdfEngine = new MergerEngine(mPDFParser, mFontCtr, getTimeZone());
        pdfEngine.setLOV(fieldName, valuesClone, labelsClone);
        Vector selected = new Vector(1);
        pdfEngine.changeAP(fieldName, fieldType, valuesClone, labelsClone, selected);

        // fill the selected entries if any
        if (selectedValue != null) {
            Hashtable selectedFieldInfo = new Hashtable(1);
            Hashtable fieldInfo = formCollector.getFieldInfo();
            Hashtable fieldValue = (Hashtable)fieldInfo.get(fieldName);
            if (fieldValue != null)
                fieldValue.put("FieldValue", selectedValue);
            selectedFieldInfo.put(fieldName,  fieldValue);
            pdfEngine.modify(selectedFieldInfo);
        }
    }

    private boolean initPDFParser()
        throws FatalException
    {
        // The config is only collected by process(), so before that tmpDir is null and the
        // temp-file helpers get no directory.
        String tmpDir = null;
        if (mArgStorage.configProp != null) {
            tmpDir = mArgStorage.configProp.getProperty("system-temp-dir");
        }
        // init PDF Parser
        if (mPDFParser == null) {
            // A path template is resolved by correctTemplatePath, which throws FatalException if
            // the file cannot be found.
            if (mArgStorage.templatePDFPath != null) { // File based template
                correctTemplatePath(); // make sure if the template path is valid or not
            }
            else if (mArgStorage.templatePDFInStream != null) { // InputStream based template
                // A stream template is copied to a temp file, and the path is recorded so later
                // calls and processDocumentRepeat read the file rather than the consumed stream.
                try {
                    File tempPDFFile = TmpFile.createTmpFile("temp", ".pdf", tmpDir);
                    String pdfTemplatePath = tempPDFFile.getCanonicalPath();
                    PDFObjectUtil.copyFile(mArgStorage.templatePDFInStream, pdfTemplatePath);
                    mArgStorage.templatePDFPath = pdfTemplatePath;
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                    Logger.log("Please check your temporary directory, " + tmpDir + ".", 5);
                }
            }
            else {
                if (Logger.isEnabled(1))
                    Logger.log("Please call setTemplate() before calling getFieldInfo()", 1);
                return false;
            }
            // Built once; later calls keep the existing parser even if the template setters are
            // called again.
            mPDFParser = new PDFParser(mArgStorage.templatePDFPath, tmpDir);
        }

        return true;
    }

    private boolean initFormCollector()
            throws FatalException
    {
        // Returns false only when no template path or stream has been given.
        if (!initPDFParser())
            return false;

        // init Form Collector.
        if (formCollector == null)
            formCollector = mPDFParser.getFormCollector();

        return true;
    }

    protected String getArgFile()
    {
        return mDataXMLPath;
    }

    protected String getTemplatePath()
    {
        return mArgStorage.templatePDFPath;
    }

    protected Hashtable getWholeTable()
    {
        // Wraps each raw value so it matches the XML parser's shape, e.g. {"NAME"="Bob"} becomes
        // {"NAME"={"FieldValue"="Bob"}}; returns null when no table was set.
        Hashtable wholeTable = null;

        if (xfdfTable != null) {
            wholeTable = new Hashtable();

            Enumeration fieldNames = xfdfTable.keys();
            while (fieldNames.hasMoreElements()) {
                String fieldName = (String)fieldNames.nextElement();
                Hashtable eachTable = new Hashtable();
                eachTable.put("FieldValue", xfdfTable.get(fieldName));

                wholeTable.put(fieldName, eachTable);
            }
        }

        return wholeTable;
    }

    protected Hashtable getDataFromXML()
            throws Exception
    {
        Hashtable dataTable = null;
        FPXMLParser repXMLParser = null;

        try {
            repXMLParser = new FPXMLParser();
            // mPDFParser must already exist because its debug timestamp is copied;
            // process(OutputStream) guarantees this by calling initPDFParser first.
            repXMLParser.setDebugTimestamp(mPDFParser.getDebugTimestamp());


            if (mDataXMLPath != null) {
                repXMLParser.parseXML(mDataXMLPath);
            }
            else if (mDataXMLStream != null) {
                repXMLParser.parseXML(mDataXMLStream);
            }
            else if (mDataReader != null) {
                repXMLParser.parseXML(mDataReader);
            }
            else if (xmlContents != null) {
                repXMLParser.parseXMLContents(xmlContents);
            }
            else if (mSetLovWasCalled) {
                // When setLOV was the only input, an empty table lets process() continue and write
                // the list changes without any data.
                dataTable = new Hashtable(1); // dummy data table for setLOV only case
            }
            else {
                throw new FatalException("The data is not specified anywhere.");
            }

            // The parser's result is used only when no data table was built here.
            if (dataTable == null)
                dataTable = repXMLParser.getSimpleMergingData();
        } catch (Exception exc) {
            throw exc;
        }

        repXMLParser = null;

        return dataTable;
    }

    private void correctTemplatePath()
            throws FatalException
    {
        // A path that already exists is kept unchanged; the later lookups run only when it does
        // not.
        try {
            File inputFile = new File(mArgStorage.templatePDFPath);

            if (inputFile.exists())
                return;
        } catch (Exception exc) { }

        // Keeps only the last path segment, e.g. "/forms/a/invoice.pdf" becomes "invoice.pdf";
        // this rewrite stays in place even if both lookups below fail.
        java.util.StringTokenizer token = new java.util.StringTokenizer(mArgStorage.templatePDFPath, System.getProperty("file.separator"));
        while (token.hasMoreTokens()) {
            mArgStorage.templatePDFPath = token.nextToken();
        }

        try {
            // The file name is tried under the OA_HTML system property directory first, then under
            // user.dir.
            String oa_html = System.getProperty("OA_HTML");
            if (oa_html != null) {
                File inputFile = new File(oa_html + System.getProperty("file.separator") + mArgStorage.templatePDFPath);
                if (inputFile.exists()) {
                    mArgStorage.templatePDFPath = oa_html + System.getProperty("file.separator") + mArgStorage.templatePDFPath;
                    return;
                }
            }
        } catch (Exception exc) { }

        try {
            String curr_dir = System.getProperty("user.dir");
            if (curr_dir != null) {
                File inputFile = new File(curr_dir + System.getProperty("file.separator") + mArgStorage.templatePDFPath);
                if (inputFile.exists()) {
                    mArgStorage.templatePDFPath = curr_dir + System.getProperty("file.separator") + mArgStorage.templatePDFPath;
                    return;
                }
            }
        } catch (Exception exc) { }

        throw new FatalException("The template cannot be found anywhere.");
    }

    private RepeatObject[] separateData(RepeatObject[] repeatObjects, XDOTable repData)
    {
        if (repeatObjects == null)
            return null;

        int length = repeatObjects.length;

        // Each repeat object takes its share of the data and returns the rest for the next; the
        // loop stops early when nothing is left, leaving later objects without data.
        for (int i = 0; i < length && repData != null; i++) {
            repData = repeatObjects[i].setProperRepeatableFieldData(repData);
        }

        return repeatObjects;
    }

    // create new temporary sub directory and return a full path of that directory
    private String getTempDir()
        throws Throwable
    {
        // A missing config is replaced by an empty one, so later reads of configProp on the
        // document-repeat path find no entries instead of failing.
        String systemTempDir = null;
        String workingTempDir = null;

        if (mArgStorage.configProp == null) {
            mArgStorage.configProp = new Properties();
        }
        // A missing or nonexistent system-temp-dir falls back to java.io.tmpdir; a fresh
        // subdirectory is created inside it, and processDocumentRepeat deletes it after delivering
        // the output.
        systemTempDir = mArgStorage.configProp.getProperty("system-temp-dir");

        if (systemTempDir == null || !(new File(systemTempDir).exists())) {
            systemTempDir = System.getProperty("java.io.tmpdir");
            Logger.log("java.io.tmpdir's value is used for temporary directory", 1);
        }

        try {
            workingTempDir = FPUtil.createTempSubDir(systemTempDir);
        } catch (Throwable t) {
            throw t;
        }

        return workingTempDir;
    }

    private void resolveLinkIds(Hashtable dataTable)
            throws Exception
    {
        // Rewrites each field's link source and destination to the resolved id, or removes the key
        // when it cannot be resolved, so the link loop in process(OutputStream) only sees usable
        // ids.
        Enumeration elements = formCollector.getFieldInfo().elements();
        while (elements.hasMoreElements()) {
            Hashtable fieldInfo = (Hashtable)elements.nextElement();
            String shortDesc = (String)fieldInfo.get("FieldLinkSource");
            String linkId = null;
            if (shortDesc != null) {
                linkId = getLinkTargetId(dataTable, shortDesc);
                if (linkId == null)
                    fieldInfo.remove("FieldLinkSource");
                else if (!shortDesc.equals(linkId))
                    fieldInfo.put("FieldLinkSource", linkId);
            }
            shortDesc = (String)fieldInfo.get("FieldLinkDest");
            if (shortDesc != null) {
                linkId = getLinkTargetId(dataTable, shortDesc);
                if (linkId == null)
                    fieldInfo.remove("FieldLinkDest");
                else if (!shortDesc.equals(linkId))
                    fieldInfo.put("FieldLinkDest", linkId);
            }
        }
    }

    private String getLinkTargetId(Hashtable dataTable, String fieldNameOrValue)
    {
        String value = null;
        // A value wrapped in braces refers to a data element; anything else is used literally.
        if (fieldNameOrValue != null
            && fieldNameOrValue.trim().startsWith("{")
            && fieldNameOrValue.trim().endsWith("}")) {
            String elementName =
            fieldNameOrValue.substring(1, fieldNameOrValue.length() - 1);
            // E.g. "{ORDER_ID}" with data ORDER_ID = "A 12" gives "A 12", and a missing element
            // gives null, which makes resolveLinkIds drop the link.
            Hashtable tmpTable = (Hashtable)dataTable.get(elementName);
            if (tmpTable != null)
                value = (String)tmpTable.get("FieldValue");
        }
        else {
            value = fieldNameOrValue;
        }
        // Whitespace is replaced because the id becomes a PDF name: "Section 1" becomes
        // "Section_1".
        if (value != null)
            value = value.replaceAll("\\s", "_");
        return value;
    }

    private void setLinkSource(Hashtable fieldInfo)
            throws Exception
    {
        // Adds a new Link annotation at the field's rectangle that jumps to the named destination
        // /linkId, and hooks it into the field's page.
        String linkId = (String)fieldInfo.get("FieldLinkSource");
        if (linkId != null) {
            Hashtable objectStorage = mPDFParser.getObjectStorage();
            Integer pnfKey = (Integer)fieldInfo.get("FieldKey");   // dictionary key of the Link field
            String fieldObject = (String)objectStorage.get(pnfKey);
            int rectIdx = fieldObject.indexOf("/Rect");
            String rectStr = null;
            if (rectIdx != -1) {
                rectStr = FormUtil.getArray(rectIdx + 5, fieldObject);
            }
            Vector objectNumbers = mPDFParser.getObjectNumbers();
            // The new object number is one more than the last entry of getObjectNumbers, e.g. last
            // 57 gives 58.
            Integer newKey = new Integer(((Integer)(objectNumbers.elementAt(objectNumbers.size() - 1))).intValue() + 1);
            StringBuffer linkObjBuf = new StringBuffer();
            linkObjBuf.append(newKey.toString() + " 0 obj\r");
            linkObjBuf.append("<<\r");
            linkObjBuf.append("/Type /Annot\r");
            linkObjBuf.append("/Subtype /Link\r");
            linkObjBuf.append("/Rect ");
            linkObjBuf.append(rectStr + "\r");
            linkObjBuf.append("/Dest ");
            linkObjBuf.append("/" + linkId + "\r");
            linkObjBuf.append("/Border [ 0 0 0 ]\r");
            linkObjBuf.append(">>endobj\r");
            FormUtil.addNewObject(linkObjBuf.toString(), mPDFParser.getPDFObjectDictionary());
            // The field's /P entry gives the key of the page that holds the widget.
            int pageIdx = fieldObject.indexOf("/P ");
            Integer pageKey = new Integer(FormUtil.getInteger(pageIdx + 2, fieldObject));
            String pageObject = (String)objectStorage.get(pageKey);
            Page pdfPage = (Page)Page.createInstance(pageObject, objectStorage);
            String annotsValue = pdfPage.getAnnots();
            Integer annotsKey = null;
            String annotsObject = null;
            // /Annots held as an indirect reference is updated in its own object; an inline array
            // is updated in the page object itself.
            if (annotsValue.indexOf("[") == -1) {
                StringTokenizer annotsToken = new StringTokenizer(annotsValue);
                annotsKey = new Integer(annotsToken.nextToken());
                annotsObject = (String)objectStorage.get(annotsKey);
                annotsObject = FormUtil.addRefToArray(annotsObject, newKey + " 0 R");
                objectStorage.put(annotsKey, annotsObject);
            } else {
                annotsValue = FormUtil.addRefToArray(annotsValue, newKey + " 0 R");
                pdfPage.setAnnots(annotsValue);
                objectStorage.put(pageKey, pdfPage.toString());
            }
        }
    }

    private void setLinkDestination(Hashtable fieldInfo)
            throws Exception
    {
        // Adds a named destination for this field to the catalog's /Dests dictionary, which is
        // what setLinkSource's /Dest names point at.
        String linkId = (String)fieldInfo.get("FieldLinkDest"); // the link name to be added
        if (linkId != null) {
            Hashtable objectStorage = mPDFParser.getObjectStorage();
            Integer pnfKey = (Integer)fieldInfo.get("FieldKey");   // dictionary key of the Link field
            String fieldObject = (String)objectStorage.get(pnfKey);
            int rectIdx = fieldObject.indexOf("/Rect");
            String[] rect = null;
            if (rectIdx != -1) {
                String rectStr = FormUtil.getArray(rectIdx + 5, fieldObject); // field rectangle in PDF coordinate system
                // Keeps only the numbers between the brackets, e.g. "[72 600 200 620]" splits into
                // four strings.
                rectStr = rectStr.substring(rectStr.indexOf("[") + 1, rectStr.indexOf("]"));
                rectStr = rectStr.trim();
                rect = rectStr.split(" ");
            }
            int pageIdx = fieldObject.indexOf("/P ");
            Integer pageKey = new Integer(FormUtil.getInteger(pageIdx + 2, fieldObject));
            Integer catalogKey = mPDFParser.getRootKey();
            String catalogObject = (String)objectStorage.get(catalogKey);
            int destsIdx = catalogObject.indexOf("/Dests");
            Integer destsKey = null;
            String destsObject = null;
            // With no /Dests in the catalog, an empty dictionary object is created with the next
            // free object number and referenced right after the catalog's opening "<<".
            if (destsIdx == -1) {   // "/Dests" dictionary not existing
                Vector objectNumbers = mPDFParser.getObjectNumbers();
                destsKey = new Integer(((Integer)(objectNumbers.elementAt(objectNumbers.size() - 1))).intValue() + 1);
                StringBuffer destsBuf = new StringBuffer();
                destsBuf.append(destsKey.toString() + " 0 obj\r");
                destsBuf.append("<<\r");
                destsBuf.append(">>endobj\r");
                destsObject = destsBuf.toString();
                FormUtil.addNewObject(destsBuf.toString(), mPDFParser.getPDFObjectDictionary());
                StringBuffer catalogBuf = new StringBuffer();
                catalogBuf.append(catalogObject.substring(0, catalogObject.indexOf("<<") + 2));
                catalogBuf.append("/Dests " + destsKey + " 0 R");
                catalogBuf.append(catalogObject.substring(catalogObject.indexOf("<<") + 2));
                objectStorage.put(catalogKey, catalogBuf.toString());
            } else {
                String dic = FormUtil.getDictionary(destsIdx + 6, catalogObject);
                // An inline /Dests dictionary is copied into a new object, and the catalog's
                // inline copy is replaced by a reference to that object.
                if (dic.startsWith("<<")) {
                    Vector objectNumbers = mPDFParser.getObjectNumbers();
                    destsKey = new Integer(((Integer)(objectNumbers.elementAt(objectNumbers.size() - 1))).intValue() + 1);
                    StringBuffer destsBuf = new StringBuffer();
                    destsBuf.append(destsKey.toString() + " 0 obj\r");
                    destsBuf.append(dic);
                    destsBuf.append("endobj\r");
                    destsObject = destsBuf.toString();
                    FormUtil.addNewObject(destsBuf.toString(), mPDFParser.getPDFObjectDictionary());
                    int dicIdx = catalogObject.indexOf(dic, destsIdx + 6);
                    objectStorage.put(catalogKey, catalogObject.substring(0, dicIdx) + destsKey + " 0 R" + catalogObject.substring(dicIdx + dic.length()));
                } else {
                    // Otherwise /Dests is a reference; its object number is read from the start of
                    // the value.
                    destsKey = new Integer(FormUtil.getInteger(0, dic));
                    destsObject = (String)objectStorage.get(destsKey);
                }
            }
            StringBuffer destsBuf = new StringBuffer();
            // The entry is inserted right after the dictionary's opening "<<", so existing
            // destinations are kept.
            destsBuf.append(destsObject.substring(0, destsObject.indexOf("<<") + 2));
            destsBuf.append("/" + linkId + " ");
            destsBuf.append("[");
            destsBuf.append(pageKey + " 0 R ");
            // With a rectangle the view goes to its first and fourth numbers with zoom unchanged,
            // e.g. "[72 600 200 620]" gives "/XYZ 72 620 null"; without one the whole page is
            // fitted.
            if (rect != null)
                destsBuf.append("/XYZ " + rect[0] + " " + rect[3] + " null");
            else
                destsBuf.append("/Fit");
            destsBuf.append("]\r");
            destsBuf.append(destsObject.substring(destsObject.indexOf("<<") + 2));
            objectStorage.put(destsKey, destsBuf.toString());
        }
    }

    // Drop Field from Page & Acro form
    // Remove the widget objects from the dictionary
    private void dropFieldFromTemplate(Hashtable fieldInfo) 
        throws Exception
    {
        // Used by process() for fields that only carry a config property, so the carrier field is
        // absent from the output.
        Hashtable objectStorage = mPDFParser.getObjectStorage();
        Integer pnfKey = (Integer)fieldInfo.get("FieldKey");   // dictionary key of the field
        String fieldObject = (String)objectStorage.get(pnfKey);
        
        // drop the field completely from template
        int pageIdx = fieldObject.indexOf("/P ");
        Integer pageKey = new Integer(FormUtil.getInteger(pageIdx + 2, fieldObject));
        PDFUtil.cleanObject(pnfKey, mPDFParser.getPDFObjectDictionary());

        // Remove the widget object from /Annots on the page
        boolean isAllRemoved = FormUtil.removeFieldReference(pnfKey, pageKey, "/Annots", mPDFParser);
        if (isAllRemoved)
            FormUtil.dropDictionaryEntry(pageKey, "/Annots", objectStorage);

        //Also remove the widget object from /Fields on the acro form
        Integer acroFormKey = FormUtil.getAcroFormKey(mPDFParser.getRootKey(), mPDFParser.getPDFObjectDictionary());
        if (acroFormKey != null) {
            isAllRemoved = FormUtil.removeFieldReference(pnfKey, acroFormKey, "/Fields", mPDFParser);
            if (isAllRemoved) {
                PDFUtil.cleanObject(acroFormKey, mPDFParser.getPDFObjectDictionary());
                FormUtil.dropDictionaryEntry(mPDFParser.getRootKey(), "/AcroForm", objectStorage);
            }
        }
    }

    private void dropFieldsAndPagesForPrintInstruction(Hashtable fieldInfo) 
        throws Exception
    {
        // Only fields with a show-page instruction are handled; the field is always removed, and
        // its pages are kept or removed depending on the condition.
        String shortDesc = (String)fieldInfo.get("FieldShowPage"); // /*<?Field#:C?>*/
        if (shortDesc == null)
            return;

        Hashtable objectStorage = mPDFParser.getObjectStorage();
        Integer pnfKey = (Integer)fieldInfo.get("FieldKey");   // dictionary key of the applicable Show Page field
        HashSet pageKeySet = new HashSet();
        String fieldObject = (String)objectStorage.get(pnfKey);
        int annotIdx = fieldObject.indexOf("/Annot");
        int widgetIdx = fieldObject.indexOf("/Widget");
        // A widget annotation has both /Annot and /Widget; otherwise the field is treated as a
        // container whose /Kids are the widgets.
        boolean isAnnotObj = (annotIdx != -1 && widgetIdx != -1);

        if (!isAnnotObj) {  // Container Field
            int kidsIdx = fieldObject.indexOf("/Kids");
            java.util.Vector kidsVector =
            FormUtil.parseArrayWithRef(FormUtil.getArray(kidsIdx + 5, fieldObject));
            // Each kid's page is recorded and the kid is removed; the HashSet keeps each page once
            // even when several kids share it.
            for (int i = 0; i < kidsVector.size(); i++) {
                Integer fieldKey = (Integer)kidsVector.elementAt(i);
                fieldObject = (String)objectStorage.get(fieldKey);
                int pageIdx = fieldObject.indexOf("/P ");
                Integer pageKey = new Integer(FormUtil.getInteger(pageIdx + 2, fieldObject));
                pageKeySet.add(pageKey);

                // Drop Field from Page & Acro form
                // Remove the widget objects from the dictionary
                PDFUtil.cleanObject(fieldKey, mPDFParser.getPDFObjectDictionary());
                FormUtil.removeFieldReference(fieldKey, pageKey, "/Annots", mPDFParser);
            }
        } else {
            int pageIdx = fieldObject.indexOf("/P ");
            pageKeySet.add(new Integer(FormUtil.getInteger(pageIdx + 2, fieldObject)));
        }

        // drop the field completely from template
        PDFUtil.cleanObject(pnfKey, mPDFParser.getPDFObjectDictionary());

        //Also remove the field object from /Fields on the acro form
        Integer acroFormKey = FormUtil.getAcroFormKey(mPDFParser.getRootKey(), mPDFParser.getPDFObjectDictionary());
        if (acroFormKey != null) {
            boolean isAllRemoved = FormUtil.removeFieldReference(pnfKey, acroFormKey, "/Fields", mPDFParser);
            if (isAllRemoved) {
                PDFUtil.cleanObject(acroFormKey, mPDFParser.getPDFObjectDictionary());
                FormUtil.dropDictionaryEntry(mPDFParser.getRootKey(), "/AcroForm", objectStorage);
            }
        }

        // Start to check the value of tooltip in the field
        Integer[] pageKeys = (Integer[])pageKeySet.toArray(new Integer[pageKeySet.size()]);
        // A false condition removes every page that held the field; a true one keeps the pages and
        // only removes the field reference from their /Annots.
        if (!checkShowPageValue(shortDesc)) {   // the show page condition does not hold
            // Remove the pages holding the field
            for (int i = 0; i < pageKeys.length; i++) {
                PDFUtil.removePage(pageKeys[i], mPDFParser.getPDFObjectDictionary());
            }
        } else {   // the show page condition holds
            // Remove the field reference from /Annots on the pages
            for (int i = 0; i < pageKeys.length; i++) {
                boolean isAllRemoved =
                FormUtil.removeFieldReference(pnfKey, pageKeys[i], "/Annots", mPDFParser);
                if (isAllRemoved)
                    FormUtil.dropDictionaryEntry(pageKeys[i], "/Annots", objectStorage);
            }
        }
    }

    private boolean checkShowPageValue(String shortDesc)
    {
        try {
            // Takes the text between the first ':' and the last "?>", e.g.
            // "<?Field1:ORDER_TYPE='RUSH'?>" gives "ORDER_TYPE='RUSH'".
            String exp = shortDesc.substring(shortDesc.indexOf(":")+1).trim();
            exp = exp.substring(0, exp.lastIndexOf("?>")).trim();
            // Without '=' the test is whether the element exists in mDataTable.
            if (exp.indexOf("=") == -1) {
                Hashtable tmpTable = (Hashtable)mDataTable.get(exp);
                return tmpTable != null;
            }
            else {
                String elementName = exp.substring(0, exp.indexOf("=")).trim();
                String value = exp.substring(exp.indexOf("=") + 1).trim();
                // Strips one character from each end, so "'RUSH'" becomes "RUSH"; the compare
                // ignores case, so data value "rush" matches.
                value = value.substring(1, value.length() - 1);  // remove quotations
                Hashtable tmpTable = (Hashtable)mDataTable.get(elementName);
                return tmpTable != null && ((String)tmpTable.get("FieldValue")).equalsIgnoreCase(value);
            }
        } catch (Exception e) {
            // Any parse or lookup failure, including a null mDataTable, counts as false, which
            // removes the pages.
            Logger.log(e, 1);
            Logger.log("Cannot parse the tooltip, " + shortDesc + ".", 1);
            return false;
        }
    }
    
    protected boolean processDocumentRepeat() throws Throwable
    {
        String workingTempDir = null;
        String pdfTemplatePath = null;
        InputStream templateInputStream = null;

        try {
            // Everything this path writes goes into a fresh working subdirectory, which is deleted
            // once the output has been delivered.
            workingTempDir = getTempDir();
            File tempPDFFile = TmpFile.createTmpFile("temp", ".pdf", workingTempDir);
            pdfTemplatePath = tempPDFFile.getCanonicalPath();

            // A stream template has already been turned into a path by initFormCollector in
            // process(), so a null here means no template was set.
            if (mArgStorage.templatePDFPath == null) {
                throw new FatalException("The template is not specified anywhere.");
            }

            // The template is copied so the engine works on its own file in the working directory.
            templateInputStream = new java.io.FileInputStream(mArgStorage.templatePDFPath);

            PDFObjectUtil.copyFile(templateInputStream, pdfTemplatePath);

            templateInputStream.close();
            templateInputStream = null;

            PDFReader pdfReader4DocumentRepeat = new PDFReader(pdfTemplatePath);
            PDFObjectStorage pdfObjectStorage = pdfReader4DocumentRepeat.parsePDF();

            if (mArgStorage.configProp != null) {
                 String hideBIPVersionNumber = mArgStorage.configProp.getProperty("hide-bip-version-number");
                if (hideBIPVersionNumber != null && "true".equals(hideBIPVersionNumber)) {
                    pdfObjectStorage.setProducer("Oracle BI Publisher"); 
                }
            }
            
            // configProp is non-null here because getTempDir creates an empty one when needed.
            String is4DocumentRepeatFullPath = 
                mArgStorage.configProp.getProperty("document-repeat-fullpath-elementname");
            boolean is4DocumentRepeatFullPathValue = false;
            // Any value for the full-path key, even empty, selects DocumentRepeatEngine2 over
            // DocumentRepeatEngine.
            if (is4DocumentRepeatFullPath != null) {
                is4DocumentRepeatFullPathValue = true;
            }
            
            String securityValue = mArgStorage.configProp.getProperty("pdf-security");
            // With pdf-security enabled, the storage is optimized into a new temp file, and that
            // file becomes the path later treated as the PDF result.
            if ("true".equalsIgnoreCase(securityValue)) {
                pdfTemplatePath = PDFObjectUtil.getTempFile(workingTempDir);
                pdfObjectStorage.optimize(pdfTemplatePath);
            }

            pdfObjectStorage.setFontController(mFontCtr);
            pdfObjectStorage.setTimeZone(getTimeZone());

            DocumentRepeatIF drEngine = null;

            // Only stream, reader and path data are supported here; string data and name-value
            // tables end in FatalException.
            if (mDataXMLStream != null) {
                if (is4DocumentRepeatFullPathValue) {
                    drEngine = new DocumentRepeatEngine2(mDataXMLStream);
                } else {
                    drEngine = new DocumentRepeatEngine(mDataXMLStream);
                }
            } else if (mDataReader != null) {
                if (is4DocumentRepeatFullPathValue) {
                    drEngine = new DocumentRepeatEngine2(mDataReader);                    
                } else {
                    drEngine = new DocumentRepeatEngine(mDataReader);
                }
            } else if (mDataXMLPath != null) {
                java.net.URL url = FormUtil.createURL(mDataXMLPath);
                if (is4DocumentRepeatFullPathValue) {
                    drEngine = new DocumentRepeatEngine2(url);                    
                } else {
                    drEngine = new DocumentRepeatEngine(url);
                }
            }
            else {
                throw new FatalException("Data is not specified properly");
            }

            // Stored before processing so cancelProcess can reach the running engine.
            mDocumentRepeatEngine = drEngine;
            drEngine.setTmpDir(workingTempDir);
            drEngine.setPDFObjectStorage(pdfObjectStorage);

            java.util.Properties properties = mArgStorage.configProp;
            java.util.Enumeration propNames = properties.keys();
            // Every collected config entry is passed on, not just the repeat keys.
            while (propNames.hasMoreElements()) {
                String propName = (String)propNames.nextElement();
                drEngine.setConfig(propName, properties.getProperty(propName));
            }

            drEngine.setAliases(mArgStorage.aliasTable);

            drEngine.process();

            // Clean up of the memory structure
            pdfObjectStorage.cleanup();

            // For PDF the result is read from pdfTemplatePath; for PDFZ the engine reports its own
            // output file.
            String generatedFilePath = pdfTemplatePath;

            if (mOutputFormat == FORMAT_PDFZ) {
                generatedFilePath = drEngine.getOutputFilePath();
            }

            if (mArgStorage.outputPDFPath != null) {
                File outputFile = new File(mArgStorage.outputPDFPath);

                // An existing output file is deleted so the rename can take its place; if renaming
                // fails the content is copied instead.
                if (outputFile.exists())
                    outputFile.delete();

                boolean isRenamed = new File(generatedFilePath).renameTo(outputFile);

                if (isRenamed) {
                    Logger.log("File is generated successfully", 1);
                }
                else { // In case of renaming is not successful, copy the content of file instead
                    try {
                        PDFObjectUtil.copyFile(generatedFilePath, outputFile.getCanonicalPath());
                        isRenamed = true;
                    } catch (IOException ioe) {
                        Logger.log(ioe);
                        isRenamed = false;
                    }

                    if (Logger.isEnabled(1) && !isRenamed) {
                        StringBuffer logBuffer = new StringBuffer();
                        logBuffer.append("The src file [").append(generatedFilePath);
                        logBuffer.append("] can't be copied to a destination file [");
                        logBuffer.append(outputFile).append(']');
                        Logger.log(logBuffer.toString(), 1);
                        logBuffer = null;
                    }
                }
            } else if (mArgStorage.outputPDFStream != null) {
                // Stream output is only used when no output path is set.
                PDFObjectUtil.copyFile(generatedFilePath, mArgStorage.outputPDFStream);
            }

            PDFObjectUtil.deleteDir(workingTempDir);
        } catch (Throwable t) {
            throw t;
        } finally {
            if (templateInputStream != null)
                try { templateInputStream.close(); } catch (Exception e) {}
        }

        return true;
    }

    protected boolean process(OutputStream ostream)
            throws Exception
    {
        try {
            if (!initPDFParser())
                throw new FatalException("The template is not specified anywhere.");

            // Refreshed from the parser in case the collector was built before this call.
            formCollector = mPDFParser.getFormCollector();

            FPUtil.mapFontFromConfig(mArgStorage.configProp, mFontCtr, mPDFParser);

            //Clear the @pagenum@ field
            Hashtable pageNumberTable = (Hashtable)formCollector.getFieldInfo().remove("@pagenum@");
            if (pageNumberTable != null) {
                Integer pnfKey = (Integer)pageNumberTable.get("FieldKey");   // dictionary key of the @pagenum@ field
                FormUtil.removeWidgetFromPage(pnfKey, mPDFParser);
            }

            //Clear the @pagetotal@ field
            Hashtable pageTotalTable = (Hashtable)formCollector.getFieldInfo().remove("@pagetotal@");
            if (pageTotalTable != null) {
                Integer ptfKey = (Integer)pageTotalTable.get("FieldKey");   // dictionary key of the @pagetotal@ field
                FormUtil.removeWidgetFromPage(ptfKey, mPDFParser);
            }

            //modify producer
            String producer = "Oracle BI Publisher 12.2.1.4.0"; // default
            if (mArgStorage.configProp != null) {
                String hideBIPVersionNumber = mArgStorage.configProp.getProperty("hide-bip-version-number");
                if (hideBIPVersionNumber != null && "true".equalsIgnoreCase(hideBIPVersionNumber)) {
                    producer = "Oracle BI Publisher";
                }
            }
            FormUtil.modifyDocSummary(mPDFParser.getInfoKey(), mPDFParser.getObjectStorage(), producer);

            MergerEngine pdfEngine = new MergerEngine(mPDFParser, mFontCtr, getTimeZone());

            // all-fields-readonly-asis keeps each field's own read-only state; all-field-readonly
            // set to "false" turns forced read-only off.
            if (mArgStorage.configProp != null) {
                String allFieldReadOnlyAsis = mArgStorage.configProp.getProperty("all-fields-readonly-asis");
                if (allFieldReadOnlyAsis != null && "true".equalsIgnoreCase(allFieldReadOnlyAsis)) {
                    pdfEngine.leaveFieldReadonlyAsis();
                }

                String allFieldReadOnly = mArgStorage.configProp.getProperty("all-field-readonly");
                if (allFieldReadOnly != null && "false".equalsIgnoreCase(allFieldReadOnly)) {
                    pdfEngine.setReadOnly(false);
                }
            }

            // Templates with repeatable field info are composed by RepeatEngine; the meta-info
            // byte array is discarded because that path never uses it.
            if (formCollector.getRepeatableInfo() != null) { // Subtemplate Repetition
                mConfigStorage.xtmDataArray = null;

                processRepeatableFields(mPDFParser, pdfEngine, formCollector);
            }
            else { // Simple Merging
                Hashtable newValueTable = null;

                // A name-value table takes precedence over every XML data source.
                if (xfdfTable != null)
                    newValueTable = getWholeTable();
                else
                    newValueTable = getDataFromXML();

                // No data table means nothing is written and false is returned.
                if (newValueTable == null)
                    return false;

                // Link ids must be resolved against this data before the link loop below uses
                // them.
                resolveLinkIds(newValueTable);

                // Check whether CONTENT pdf template (Meta Info) is set or not
                if (mArgStorage.xtmFilePath == null && mArgStorage.xtmInputStream == null &&
                        mConfigStorage.xtmDataArray == null) {
                    // The data value named by getPageNumberFieldName is copied into the page
                    // number field's info and used when page numbers are added.
                    if (pageNumberTable != null) {
                        Hashtable pageNumberValue = (Hashtable)newValueTable.get(getPageNumberFieldName());
                        if (pageNumberValue != null) {
                            pageNumberTable.put("FieldValue", pageNumberValue.get("FieldValue"));
                        }
                    }

                    fillOut(pdfEngine, newValueTable);
                }
                else {
                    if (mArgStorage.xtmFilePath != null && !(new File(mArgStorage.xtmFilePath)).exists())
                        throw new FatalException("The meta file is not existed under " + mArgStorage.xtmFilePath);

                    clonePagesWithModify(mPDFParser, pdfEngine, newValueTable);
                }

                // Kept so checkShowPageValue can evaluate show-page conditions in the loop below.
                mDataTable = newValueTable;
            }

            // Runs after merging so conditions and links see the final data; page drops happen
            // before flattening and page numbering.
            Enumeration elements = formCollector.getFieldInfo().elements();
            while (elements.hasMoreElements()) {
                Hashtable fieldInfo = (Hashtable)elements.nextElement();
                String shortDesc = (String)fieldInfo.get("FieldShowPage"); // /*<?Field#:C?>*/
                if (shortDesc != null) {
                    dropFieldsAndPagesForPrintInstruction(fieldInfo);
                }
                shortDesc = (String)fieldInfo.get("FieldLinkSource");
                if (shortDesc != null) {
                    setLinkSource(fieldInfo);
                }
                shortDesc = (String)fieldInfo.get("FieldLinkDest");
                if (shortDesc != null) {
                    setLinkDestination(fieldInfo);
                }
            }

            // Check whether FLAT option exists in Config or not
            if (makeOutputFlat()) {
                PDFConverter pdfConverter = new PDFConverter(mPDFParser);
                pdfConverter.convertToFlat();
            }

            //Check whether doing the end on even page
            if (mArgStorage.configProp != null) {
                String endOnEven = mArgStorage.configProp.getProperty("end-on-even");
                if (endOnEven != null && endOnEven.equalsIgnoreCase("true")) {
                    // An odd page count gets one blank page, e.g. 5 pages become 6; this runs
                    // before page numbering.
                    if (PDFUtil.getPageCount(mPDFParser) % 2 == 1) {
                        PDFUtil.addOneBlankPage(mPDFParser);
                    }
                }
            }

            //clean the XML Text Read
            xmlContents = null;

            // Add the page numbers
            if (pageNumberTable != null) {
                Integer fieldKey = (Integer)pageNumberTable.get("FieldKey");   // dictionary key of the @pagenum@ field
                Integer pageKey4Number = FormUtil.getPageKey(fieldKey, mPDFParser.getObjectStorage());
                pageNumberTable.put("PageKey", pageKey4Number);
                ContentsUtil pageNumberCtr = mPDFParser.getContentsUtil();
                if (pageTotalTable == null) {  // @pagetotal@ not set
                    mNextPageNumber = pageNumberCtr.addPageNumbers(pageNumberTable);
                } else {
                    mNextPageNumber = pageNumberCtr.addPageNumbers(pageNumberTable, pageTotalTable);
                }
            }

            // Font subsetting runs after all text has been written so the subset covers every used
            // glyph.
            FPUtil.embedSubsetTTF(mPDFParser.getPDFObjectDictionary(), mFontCtr);

            // Check whether Encription config flag is set or not
            java.util.Properties securityProps = FPUtil.getSecurityProps(mArgStorage.configProp);
            if (securityProps != null && securityProps.size() != 0) {
                ContentsUtil contentsUtil = mPDFParser.getContentsUtil();
                contentsUtil.setSecurity(securityProps);
            }

            PDFWriter pdfWriter = new PDFWriter(mPDFParser);
            pdfWriter.generate(ostream);
            pdfWriter = null;

            // Clean up of the memory structure
            mPDFParser.clean();
        } catch (Exception exc) {
            throw exc;
        }

        return true;
    }

    /**
     * Processes the PDF generation
     *
     * @see #setTemplate(String)
     * @see #setTemplate(java.io.InputStream)
     * @see #setData(String)
     * @see #setData(java.io.Reader)
     * @see #setData(java.io.InputStream)
     * @see #setData(java.util.Hashtable)
     * @see #setLocale(java.util.Locale)
     * @see #setMetaInfo(String)
     * @see #setMetaInfo(java.io.InputStream)
     * @see #setOutput(String)
     * @see #setOutput(java.io.OutputStream)
     **/
    public boolean process () throws ProcessCancelledException
    {
        boolean result = false;
        FileOutputStream fos = null;
        try {
            Logger.log("jre version ---> " + System.getProperty("java.version"), 1);

            Runtime runtime = Runtime.getRuntime();

            // Merges system and document-level configs; the result may be null when none were
            // given.
            mArgStorage.configProp = mConfigStorage.collectConfig();

            // Keys containing "password" are logged as asterisks.
            if (Logger.isEnabled(1) && mArgStorage.configProp != null) {
                String key = null;
                Enumeration keys = mArgStorage.configProp.keys();
                while (keys.hasMoreElements()) {
                    key = (String)keys.nextElement();
                    String value = mArgStorage.configProp.getProperty(key);
                    // Do not write passwords to the log
                    if (key.toLowerCase().indexOf("password") != -1)
                        value = "********";
                    Logger.log("Key ---> " + key + " , value ---> " + value, 1);
                }
            }

            // Fields carrying "name;value" in FieldProperty become config entries, e.g.
            // "pdf-security;true" sets pdf-security=true unless config already has that key; the
            // carrier field is then dropped.
            initFormCollector();
            Enumeration elements = formCollector.getFieldInfo().elements();
            while (elements.hasMoreElements()) {
                Hashtable fieldInfo = (Hashtable)elements.nextElement();
                String propAndValue = (String)fieldInfo.get("FieldProperty");
                if (propAndValue != null) {
                    int semicolonIdx = propAndValue.indexOf(";");
                    // A FieldProperty without ';' is ignored and the field stays in the template.
                    if (semicolonIdx > -1) {
                        String propertyName = propAndValue.substring(0, semicolonIdx).trim();
                        if (mArgStorage.configProp == null) {
                            mArgStorage.configProp = new java.util.Properties();
                        }
                        if (mArgStorage.configProp.getProperty(propertyName) == null) {
                            mArgStorage.configProp.setProperty(propertyName, propAndValue.substring(semicolonIdx + 1).trim());
                        }
                        dropFieldFromTemplate(fieldInfo);
                    }
                }
            }

            // The font controller gets the locale before any merge path runs.
            if (mConfigStorage.locale != null) {
                mFontCtr.setLocale(mConfigStorage.locale);
            }

            if (Logger.isEnabled(1)) {
                if (mOutputFormat == FORMAT_PDF)
                    Logger.log("Output Format : PDF", 1);
                else if (mOutputFormat == FORMAT_PDFZ)
                    Logger.log("Output Format : PDFZ", 1);
                else
                    Logger.log("Output Format : Invalid", 1);
            }

            // The in-memory merge runs only for PDF output when neither document-repeat key is
            // configured; everything else goes through processDocumentRepeat.
            if (mOutputFormat != FORMAT_PDFZ &&
                    (mArgStorage.configProp == null ||
                    mArgStorage.configProp.get("document-repeat-elementname") == null &&
                    mArgStorage.configProp.get("document-repeat-fullpath-elementname") == null)) {
                if (mArgStorage.outputPDFStream != null) {
                    result = process(mArgStorage.outputPDFStream);
                } else {
                    // For file output the stream is closed here, then both storages are dropped,
                    // so this instance cannot be processed again.
                    fos = new FileOutputStream(mArgStorage.outputPDFPath);
                    result = process(fos);
                    fos.close();
                    fos = null;
                    mArgStorage = null;
                    mConfigStorage = null;
                }
            } else {
                result = processDocumentRepeat();
            }

            mFontCtr.cleanup();

            Logger.log("Consumed Memory Size ---> " + ((runtime.totalMemory() - runtime.freeMemory()) / 1024) + "K bytes", 1);
        } catch(ProcessCancelledException pce) {
            throw pce;
        } catch (Throwable exc) {
            Logger.log(exc);
        } finally { // To prevent resource leak
            // Closes the file stream if an exception skipped the normal close.
            if (fos != null)
                try { fos.close(); } catch (Exception e) {}
        }

        return result;
    }

    private XDOTable getAliasTable(FormInfoCollector formCollector)
        throws Exception
    {
        // The template's own alias info is used unless setAliases was called, which replaces it
        // entirely.
        XDOTable aliasTable = formCollector.getAliasInfo();

        if (mArgStorage.aliasTable != null) { // The alias for fields could be set by setAliases() method
            aliasTable = new XDOTable();

            Enumeration fieldNames = mArgStorage.aliasTable.keys();
            while (fieldNames.hasMoreElements()) {
                Object fieldName = fieldNames.nextElement();
                aliasTable.addFieldInfo(fieldName, mArgStorage.aliasTable.get(fieldName));
            }
        }

        return aliasTable;
    }

    private boolean processRepeatableFields(PDFParser pdfParser, MergerEngine mergeEngine,
                                            FormInfoCollector formCollector)
            throws Exception
    {
        XDOTable repeatableInfo;

        repeatableInfo = formCollector.getRepeatableInfo();

        if (repeatableInfo != null) {
            XDOTable aliasTable = getAliasTable(formCollector);
            // The parser is given field, repeatable, alias and moveable info so it can split the
            // data into repeatable and non-repeatable parts.
            FPXMLParser repXMLParser = new FPXMLParser(formCollector.getFieldInfo(), repeatableInfo.getValues(), aliasTable,
                    formCollector.getMoveableFieldInfo());

            repXMLParser.setDebugTimestamp(mPDFParser.getDebugTimestamp());

            if (mDataXMLPath != null) {
                repXMLParser.parseXML(mDataXMLPath);
            }
            else if (mDataXMLStream != null) {
                repXMLParser.parseXML(mDataXMLStream);
            }
            else if (mDataReader != null) {
                repXMLParser.parseXML(mDataReader);
            }
            else if (xmlContents != null) {
                repXMLParser.parseXMLContents(xmlContents);
            }
            else {
                throw new FatalException("The data is not specified anywhere.");
            }

            return processRepeatableFields(pdfParser, mergeEngine, formCollector, repXMLParser);
        }
        return false;
    }

    /**
     * Merges the data already parsed by the given FPXMLParser into the repeatable fields.
     **/
    private boolean processRepeatableFields(PDFParser pdfParser, MergerEngine mergeEngine,
                                            FormInfoCollector formCollector, FPXMLParser repXMLParser)
            throws Exception
    {
        XDOTable repeatableInfo = formCollector.getRepeatableInfo();
        RepeatEngine repeatEngine = null;

        if (repeatableInfo != null) {
            // The repeatable widgets are removed from the template pages first; RepeatEngine
            // composes them later with data.
            FormUtil.removeRepeatableWidgetsFromPage(pdfParser);

            XDOTable nonRepeatTable = repXMLParser.getNonRepeatableData();
            Hashtable fieldInfo = formCollector.getFieldInfo();

            // Non-repeatable values go straight into the collector's field info, and only fields
            // present in the template are filled.
            if (nonRepeatTable.size() != 0) {
                Vector nonRepeatFieldNames = nonRepeatTable.getKeys();

                for (int i = 0; i < nonRepeatFieldNames.size(); i++) {
                    String fieldName = (String)nonRepeatFieldNames.elementAt(i);
                    Hashtable fieldValue = (Hashtable)fieldInfo.get(fieldName);
                    if (fieldValue != null)
                        fieldValue.put("FieldValue", nonRepeatTable.getValue(fieldName));
                }
            }

            // Link ids are resolved against the flat data view before the merge writes field
            // values.
            resolveLinkIds(repXMLParser.getSimpleMergingData());
            mergeEngine.modify(fieldInfo);
            // The merge engine is only used for the non-repeatable fields; the repeatable ones are
            // composed by RepeatEngine.
            mergeEngine = null;

            RepeatObject[] repeatObjects = formCollector.getRepeatObjects();

            // Each repeat object gets its slice of the repeatable data before its pages are
            // composed.
            repeatObjects = separateData(repeatObjects, repXMLParser.getRepeatableData());

            for (int x = 0; x < repeatObjects.length; x++) {
                repeatEngine =
                new RepeatEngine(pdfParser, repeatObjects[x], null, null, mFontCtr, getTimeZone());
                repeatEngine.composePages();
            }

            // Kept so show-page conditions in process(OutputStream) see this data.
            mDataTable = repXMLParser.getSimpleMergingData();

            repXMLParser = null;
            return true;
        }

        return false;
    }

    private Hashtable fillOut(MergerEngine mergeEngine, Hashtable valueTable)
    {
        // Data names are mapped to template field names before merging; without aliases the data
        // keys must match field names.
        if (mArgStorage.aliasTable != null) {
            // replace attributes of valueTable with corresponding names from aliasTable
            valueTable = FPUtil.applyAliases(valueTable, mArgStorage.aliasTable);
        }

        mergeEngine.modify(valueTable);

        // The result is always null; the merge happens through the engine.
        return null;
    }

    private void clonePagesWithModify(PDFParser pdfParser, MergerEngine pdfEngine, Hashtable xfdfInfo)
            throws Exception
    {
        long startTime = System.currentTimeMillis();

        // The collector is fetched again from the parser so the timing below covers its
        // initialization.
        FormInfoCollector formCollector = pdfParser.getFormCollector();
        Hashtable fieldInfo = formCollector.getFieldInfo();

        long stopTime = System.currentTimeMillis();
        if (Logger.isEnabled(1))
            Logger.log("Elapsed time to initialize FormInfoCollector ---> " + (stopTime - startTime) / 1000F + " secs", 1);

        // Appearance streams are added to the widgets before the field info is copied, so the copy
        // sees them.
        FormUtil.addAPToWidget(fieldInfo, pdfParser);

        // A shallow copy: the per-field Hashtables are shared with the collector's map.
        Hashtable formsInfoFromTemplate = (Hashtable)fieldInfo.clone();
        Hashtable objectStorage = pdfParser.getObjectStorage();
        OXFDFParser oxfdfParser = null;

        // Meta info is taken from a path, then a stream, then the stored byte array; with none the
        // method returns without filling any field.
        if (mArgStorage.xtmFilePath != null) { // File based xfdf
            oxfdfParser = new OXFDFParser(FormUtil.getFullPath(mArgStorage.xtmFilePath), formsInfoFromTemplate);
        } else if (mArgStorage.xtmInputStream != null) { // InputStream based xfdf
            oxfdfParser = new OXFDFParser(formsInfoFromTemplate, mArgStorage.xtmInputStream);
        } else if (mConfigStorage.xtmDataArray != null) { // byte array based xfdf
            ByteArrayInputStream bis = new ByteArrayInputStream(mConfigStorage.xtmDataArray);
            oxfdfParser = new OXFDFParser(formsInfoFromTemplate, bis);
            bis.close();
            // The byte array is released after one use.
            mConfigStorage.xtmDataArray = null;
            }
        else
            return;

        Hashtable aliasTable = oxfdfParser.getAliasTable();

        // Check whether setAlias() method was called
        if (mArgStorage.aliasTable != null)
            aliasTable = mArgStorage.aliasTable; // from setAliases() method

        FormUtil.nameMapping(xfdfInfo, aliasTable);
        aliasTable = null;


        // The separator decides which fields overflow; dupInfo maps each such field's key to the
        // Integer passed to cloneNewPage for that field's page.
        FieldSeparator fieldSeparator = new FieldSeparator(formsInfoFromTemplate, xfdfInfo, oxfdfParser.getOverflowFieldNames(), objectStorage, mFontCtr);
        PageDuplicate pageClone = new PageDuplicate(pdfParser, mFontCtr);
        Hashtable dupInfo = fieldSeparator.getDupInfo();
        boolean needReinitializeFC = false;
        Enumeration enu = dupInfo.keys();

        // Duplicate Pages for over flow fields, and separate fields info.(over flow fields)
        // And field Names from data xml go through aliasTable to get fieldname of Template and
        // then it would be easy to get AP obj key from template.
        while (enu.hasMoreElements()) {
            Integer fieldKey = (Integer)enu.nextElement();

            if (Logger.isEnabled(1))
                Logger.log("Field Key which is being duplicated -> " + fieldKey.toString(), 1);
            Integer pageKey = FormUtil.getPageKey(fieldKey, objectStorage);
            pageClone.cloneNewPage(pageKey, (Integer)dupInfo.get(fieldKey));
            needReinitializeFC = true;
        }
        // Cloned pages change the page tree, so the collector is given the updated object
        // dictionary and rebuilds its field info.
        if (needReinitializeFC) {
            formCollector.setPDFInfo(pdfParser.getPDFObjectDictionary(), pdfParser.getRootKey());
            formCollector.getFieldInfo();
        }

        // Fills the fields with the meta file's default and per-field attributes.
        pdfEngine.modify(formsInfoFromTemplate, oxfdfParser.getDefaultFieldAttributes(), oxfdfParser.getEachFieldAttributes());
    }

    private TimeZone getTimeZone()
    {
        try {
            // A null config or missing key throws and yields the JVM default zone; an unrecognized
            // ID gives GMT through TimeZone.getTimeZone.
            String timezoneStr = (String)mArgStorage.configProp.get("pdf-timezone");
            return TimeZone.getTimeZone(timezoneStr);
        }
        catch (Throwable t) {
            return TimeZone.getDefault();
        }
    }

    public static void main(String[] args)
    {
        // "-version" on its own only logs the version.
        if (args.length == 1 && "-version".equals(args[0])) {
            if (Logger.isEnabled(1))
                Logger.log("Oracle BI Publisher 12.2.1.4.0", 1);
            return ;
        }

        // Arguments are template, data and output, with meta info optional as a fourth; with five
        // or more the meta info is ignored because only a length of exactly four is checked.
        if (args.length < 3) {
            Logger.log("usage : java oracle.xdo.template.FormProcessor original_pdffile inputtext_file new_pdffile metafile_path", 5);
            return ;
        }

        FormProcessor formMerger = new FormProcessor();
        String origin_pdf = args[0];
        String input_file = args[1];
        String new_pdf = args[2];
        String oxfdf_file = null;

        if (args.length == 4)
            oxfdf_file = args[3];

        long startTime = System.currentTimeMillis();

        formMerger.setTemplate(origin_pdf);
        formMerger.setData(input_file);
        formMerger.setOutput(new_pdf);

        if (oxfdf_file != null)
            formMerger.setMetaInfo(oxfdf_file);

        try {
            formMerger.process();
        } catch (Exception exc) {
            Logger.log(exc);
        }

        long stopTime = System.currentTimeMillis();

        if (Logger.isEnabled(1))
            Logger.log("The total processing time : " + (stopTime - startTime) / 1000F + " secs", 1);
    }

    // Class holding the configurations
    class ConfigStorage
    {
        /**
         * Sources are read only when collectConfig runs, so setters can be called in any order
         * before process().
         */
        public String systemConfigPath = null;
        public InputStream systemConfigInputStream = null;
        public java.util.Vector docConfigStorage = null;
        public String locale = null;

        public java.util.Properties systemProperties = null;
        public java.util.Properties docProperties = null;
        public java.util.Properties finalProperties = null;
        public byte[] xtmDataArray = null;

        public ConfigStorage()
        {
            docConfigStorage = new java.util.Vector(2);
            docProperties = new java.util.Properties();
        }

        // Final Merging decision : document level configs(setConfig) > system config
        protected Properties collectConfig()
        {
            // A system config path takes precedence over a system config stream.
            if (systemConfigPath != null) { // Register default config file
                systemProperties = getProperties(systemConfigPath);
            } else if (this.systemConfigInputStream != null) { // Register default config inputstream
                systemProperties = getProperties(systemConfigInputStream);
            }

            int docPropSize = docConfigStorage.size();
            Properties docLevelProp = null;
            //update document level props with new configured.
            for (int i=0; i < docPropSize; i++)
            {
                Object docConfig = docConfigStorage.elementAt(i);
                if(docLevelProp == null)
                    docLevelProp = getProperties(docConfig);
                else {
                    Properties currentDocProp = getProperties(docConfig);
                    docLevelProp = updateAtoB(currentDocProp, docLevelProp);
                }
            }

            //merge docLevelProp with systemProp.
            finalProperties = systemProperties;
            finalProperties =  updateAtoB(docLevelProp, finalProperties);
            return finalProperties;
        }
        
        private Properties updateAtoB(Properties newProp, Properties baseProp)
        {
            // An empty or null base returns the new object as is, and an empty or null new object
            // returns the base, so the result can be null.
            if (baseProp == null || baseProp.size() == 0) {
                return newProp;
            } else if (newProp == null || newProp.size() == 0) {
                return baseProp;
            } else {
                java.util.Enumeration keys = newProp.propertyNames();
                while (keys.hasMoreElements()) {
                    String key = (String)keys.nextElement();
                    // Entries are written into baseProp itself, so a Properties object passed to
                    // setConfig can gain entries from later configs.
                    baseProp.put(key , (String)newProp.get(key));
                }
            }
            return baseProp;
        }

        private java.util.Properties getProperties(Object configInfo)
        {
            byte[] tempDataArray = null;
            java.util.Properties properties = null;

            try {
                // A String is read as a config file path and any other non-Properties object as an
                // InputStream; both go through ConfigReader with the current locale.
                if (configInfo instanceof String) {
                    tempDataArray = FPUtil.getBytes((String)configInfo);
                } else {
                    // Properties objects are returned as given, not copied.
                    if(configInfo instanceof Properties)
                        return (Properties) configInfo;
                    tempDataArray = FPUtil.getBytes((InputStream)configInfo);
                }
                ByteArrayInputStream bis = new ByteArrayInputStream(tempDataArray);
                properties = ConfigReader.read(bis, locale);
                bis.close();
                tempDataArray = null;
            } catch (Exception exc) {
                // A read failure is logged and gives null, which updateAtoB treats as an empty
                // config.
                Logger.log(exc);
            }

            return properties;
        }

        public void updateProperties(java.util.Properties newProp)
        {
            if (newProp == null)
                return ;

            java.util.Enumeration keys = newProp.propertyNames();
            while (keys.hasMoreElements()) {
                Object key = keys.nextElement();
                docProperties.put(key, newProp.get(key));
            }
        }
    }

    class ArgumentStorage
    {
        public String xtmFilePath = null;
        public java.io.InputStream xtmInputStream = null;
        public String templatePDFPath = null;
        public java.io.InputStream templatePDFInStream = null;
        public String outputPDFPath = null;
        public OutputStream outputPDFStream = null;
        public boolean keepTemplateGroupOrder = false;
        public java.util.Hashtable aliasTable = null;
        /**
         * Filled by process() from collectConfig, possibly extended with field properties; null
         * until then.
         */
        public Properties configProp = null;
        public boolean makeOutputFlat = false;
    }

	/**
	 * Set only on the document-repeat path, once processDocumentRepeat has created the engine.
	 */
	private DocumentRepeatIF mDocumentRepeatEngine;

	/**
	 * Only the document-repeat engine is signalled; before it exists, or on the in-memory path,
	 * the call only writes a log entry.
	 */
	@Override
	public void cancelProcess() {
		if (mDocumentRepeatEngine != null)
			mDocumentRepeatEngine.cancelProcess();
		Logger.log(this, "cancelProcess() is called.", 1);
	}

}
