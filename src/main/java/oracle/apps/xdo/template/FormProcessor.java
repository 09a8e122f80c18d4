/*
 * Fills the fields of a PDF form template with data and writes the finished PDF. Callers supply a
 * template, a data source (XML path, stream, reader or string, or a table of field values), an
 * output target, an optional meta file, aliases and any number of config sources, then call
 * process(). process() merges the layered config and either passes the whole job to a
 * document-repeat engine or runs process(OutputStream), which merges data through MergerEngine and
 * then applies show-page, link, flattening, page-number, font and security steps before writing.
 * The field-query methods and setLOV share the same lazily created PDFParser and FormInfoCollector
 * that process(OutputStream) reuses, so setTemplate must come before any of them.
 */
package oracle.apps.xdo.template;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

import oracle.apps.fnd.common.VersionInfo;
import oracle.apps.xdo.common.config.ConfigLocation;
import oracle.apps.xdo.common.config.ConfigReader;
import oracle.apps.xdo.common.lang.LocaleUtil;
import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.common.pdf.util.PDFUtil;
import oracle.apps.xdo.template.pdf.FormInfoCollector;
import oracle.apps.xdo.template.pdf.MergerEngine;
import oracle.apps.xdo.template.pdf.PDFParser;
import oracle.apps.xdo.template.pdf.PDFWriter;
import oracle.apps.xdo.template.pdf.RepeatEngine;
import oracle.apps.xdo.template.pdf.RepeatObject;
import oracle.apps.xdo.template.pdf.convert.PDFConverter;
import oracle.apps.xdo.template.pdf.duplicate.PageDuplicate;
import oracle.apps.xdo.template.pdf.exception.FatalException;
import oracle.apps.xdo.template.pdf.font.FontController;
import oracle.apps.xdo.template.pdf.object.Page;
import oracle.apps.xdo.template.pdf.oxfdf.FieldSeparator;
import oracle.apps.xdo.template.pdf.oxfdf.OXFDFParser;
import oracle.apps.xdo.template.pdf.scalable.DocumentRepeatEngine;
import oracle.apps.xdo.template.pdf.scalable.DocumentRepeatEngine2;
import oracle.apps.xdo.template.pdf.scalable.DocumentRepeatIF;
import oracle.apps.xdo.template.pdf.scalable.PDFObjectStorage;
import oracle.apps.xdo.template.pdf.scalable.PDFObjectUtil;
import oracle.apps.xdo.template.pdf.scalable.PDFReader;
import oracle.apps.xdo.template.pdf.util.ContentsUtil;
import oracle.apps.xdo.template.pdf.util.FPUtil;
import oracle.apps.xdo.template.pdf.util.FormUtil;
import oracle.apps.xdo.template.pdf.util.XDOTable;
import oracle.apps.xdo.template.pdf.xfdf.FIFParser;
import oracle.apps.xdo.template.pdf.xml.FPXMLParser;

/**
*
* FormProcessor is a class that can fill out PDF forms by automatically reading data file.
*
* <pre>
* sample code:
* FormProcessor fp = new FormProcessor();
* fp.setTemplate(""inputpdf.pdf"");     // set PDF template
* fp.setData(""inputdata.xml"");        // set external data
* fp.setOutput(""output.pdf"");         // set PDF file to be generated
* boolean result = fp.process();        // execute
* </pre>
* @version $Header$
*/
public class FormProcessor {
  public static final String RCS_ID = "$Header$";
  /**
   * Evaluated once during class initialization, so the header string is registered under the
   * package name as soon as the class loads; the flag only keeps whatever recordClassVersion
   * returns.
   */
  public static final boolean RCS_ID_RECORDED =
    VersionInfo.recordClassVersion(RCS_ID, "oracle.apps.xdo.template");
  
  /** template PDF */
  private PDFParser mPDFParser = null;
  /** external data */
  private String mDataXMLPath = null;
  /**
   * Raw XML text from setDataString; it is the last XML source tried by getDataFromXML and
   * processRepeatableFields, and process(OutputStream) sets it back to null after merging.
   */
  private String xmlContents = null;

  /** external data for XFDF Parser */
  private FIFParser fifParser = null;
  /**
   * Flat map of field name to value from setData(Hashtable); while it is non-null, the
   * non-repeatable path of process(OutputStream) builds its data from it through getWholeTable
   * instead of parsing XML.
   */
  private Hashtable xfdfTable = null;

  /** external data as InputStream */
  private InputStream mDataXMLStream = null;
  
  /**
   * Created lazily from mPDFParser by initFormCollector, and reassigned from the same parser at
   * the start of process(OutputStream).
   */
  private FormInfoCollector formCollector = null;
  
  /** font controller */
  private FontController mFontCtr = null;

  /**
   * Receives the value returned by ContentsUtil.addPageNumbers when the template has a page-number
   * field.
   */
  private int mNextPageNumber = 0;

  /**
   * Reader data source from setData(Reader); it is tried after the path and the stream in every
   * data-reading method.
   */
  private Reader mDataReader = null;

  private Properties mProperties = null;

  /**
   * Holds the caller's settings for one run. configProp is filled only when process() calls
   * collectConfig, so any method that reads it before that, such as initPDFParser during a field
   * query, sees null.
   */
  class ArgumentStorage {
    public String xtmFilePath = null;
    public InputStream xtmInputStream = null;
    public String templatePDFPath = null;
    public InputStream templatePDFInStream = null;
    public String outputPDFPath = null;
    public OutputStream outputPDFStream = null;
    public boolean keepTemplateGroupOrder = false;
    public Hashtable aliasTable = null;
    public Properties configProp = null;
    public boolean makeOutputFlat = false;

    public ArgumentStorage() {}
  }
  /**
   * Layers configuration: system settings come from the path found by ConfigLocation or the
   * constructor's stream, then document settings from setConfig and makeOutputFlat are applied
   * over them, with later document sources overriding earlier ones.
   */
  class ConfigStorage {
    /** system configuration file object */
    public String systemConfigPath = null;
    public InputStream systemConfigInputStream = null;
    /**
     * Mixed list of Strings (file paths), InputStreams and Properties, kept in call order;
     * getProperties dispatches on the type of each entry.
     */
    public Vector docConfigStorage = null;
    /**
     * Locale string from setLocale; it is passed to ConfigReader.read for every config source, so
     * setLocale must be called before process() to affect config parsing.
     */
    public String locale = null;

    public Properties systemProperties = null;
    public Properties docProperties = null;
    public Properties finalProperties = null;
    /**
     * Meta information held as bytes; the repeatable-field path clears it, and
     * clonePagesWithModify consumes it once and then sets it to null.
     */
    public byte[] xtmDataArray = null;

    /**
     * Capacity 2 is only an initial size; the Vector grows with each setConfig or makeOutputFlat
     * call.
     */
    public ConfigStorage() {
      docConfigStorage = new Vector(2);
      docProperties = new Properties();
    }

    /** all properties */
    protected Properties collectConfig() {
      // A system config path takes precedence over a system config stream; when neither is set,
      // systemProperties stays null.
      if(systemConfigPath != null)
        systemProperties = getProperties(systemConfigPath);
      else if(mConfigStorage.systemConfigInputStream != null)
        systemProperties = getProperties(systemConfigInputStream);
      int capacity = docConfigStorage.size();
      Properties priorProperty = null;
      // Folds the document sources in order so later ones win. Example: sources A then B both set
      // key k; priorProperty starts as A, then updateAtoB(B, A) copies B's keys into A, leaving k
      // with B's value. When the first entry is a Properties object it is returned as is, so later
      // entries are written into that same object.
      for(int i=0; i<capacity; i++) {
        Object obj = docConfigStorage.elementAt(i);
        if(priorProperty == null)
          priorProperty = getProperties(obj);
        else { 
          // second step or more
          priorProperty = updateAtoB(getProperties(obj), priorProperty);
        }
      }
      // The document layer is then copied over the system layer. With no system config the result
      // is the document layer alone, and with neither it is null, which is why process() checks
      // configProp for null.
      finalProperties = systemProperties;
      finalProperties = updateAtoB(priorProperty, finalProperties);
      return finalProperties;
    }

    /**
     * update a's elements to b
     * overlapped keys are choised from a
     */
    private Properties updateAtoB(Properties a, Properties b) {
      // Returns a when b is null or empty and b when a is null or empty, so the result is null
      // only when neither side has content. Otherwise b is changed in place and returned.
      if(b == null || b.size() == 0)
        return a;
      if(a == null || a.size() == 0)
        return b;
      Enumeration keylist = a.propertyNames();
      while(keylist.hasMoreElements()) {
        String key = (String)keylist.nextElement();
        String value = (String)a.get(key);
        b.put(key, value);
      }
      return b;
    }

    /**
     * get properties instance from an argument
     *
     * @param  configObj configuration file path or input stream or properties
     * @return Properties instance
     */
    private Properties getProperties(Object configObj) {
      InputStream tmpStream = null;
      Properties prop = null;
      try {
        byte[] bytes = null;
        if(configObj instanceof String) {
          bytes = FPUtil.getBytes((String)configObj);
        } else if(configObj instanceof Properties) {
          return (Properties)configObj;
        } else {
          bytes = FPUtil.getBytes((InputStream)configObj);
        }
        tmpStream = new ByteArrayInputStream(bytes);
        prop = ConfigReader.read(tmpStream, locale);
        tmpStream.close();
        tmpStream = null;
      } catch(Exception e) {
        Logger.log(e);
      }
      return prop;
    }
    /**
     * A null argument is ignored; otherwise each key found through propertyNames is copied into
     * docProperties, replacing any earlier value for that key.
     */
    public void updateProperties(Properties prop) {
      if(prop == null)
        return;
      Enumeration keylist = prop.propertyNames();
      while(keylist.hasMoreElements()) {
        Object key = keylist.nextElement();
        docProperties.put(key, prop.get(key));
      }
    }
  }
  
  /** argument storage */
  private ArgumentStorage mArgStorage = null;
  private ConfigStorage mConfigStorage = null;
  
  /** hashtable for data */
  private Hashtable mDataTable = null;

  /**
   * Set by setLOV; it lets getDataFromXML continue with an empty data table instead of throwing
   * when no data source was given.
   */
  private boolean mSetLovWasCalled = false;
  
  /** field types */
  public static final int FIELDTYPE_TEXT =      100;
  public static final int FIELDTYPE_CHECKBOX =      101;
  public static final int FIELDTYPE_RADIOBUTTON =       102;
  public static final int FIELDTYPE_SIGNATURE =       105;
  public static final int FIELDTYPE_COMBOBOX =      106;
  public static final int FIELDTYPE_LISTBOX =       104;
  public static final int FIELDTYPE_BUTTON =      103;
  public static final int FIELDTYPE_UNKNOWN =     -1;

  private String mPageNumberAliasName = null;
  
  /**
   * This constructor gets an instance of ConfigStorage.
   */
  public FormProcessor() {
    // Logger is initialized first so that the steps below and every later method can log. An empty
    // path from ConfigLocation counts as no system config.
    Logger.init();
    mArgStorage = new ArgumentStorage();
    mConfigStorage = new ConfigStorage();
    mFontCtr = new FontController();
    String path = ConfigLocation.getPath(0);
    if(path != null && !"".equals(path)) {
        mConfigStorage.systemConfigPath = path;
    }
  }

  /**
   * A system config path found by the default constructor still takes precedence over this stream,
   * because collectConfig checks the path first.
   */
  public FormProcessor(InputStream systemConfigInputStream) {
    this();
    mConfigStorage.systemConfigInputStream = systemConfigInputStream;
  }

  /**
   * This method returns field items in a Hashtable object.
   * 
   * @return field items of template PDF
   */
  public Hashtable getFieldInfo() throws FatalException {
    // FatalException from template loading is rethrown; any other failure is logged and turned
    // into null, which is also returned when no template is set.
    try {
      if (!initFormCollector()) return null;
      Hashtable hash = formCollector.getFieldInfo();
      return hash;
    }
    catch (FatalException fe) { throw fe; }
    catch (Exception e) {
      Logger.log(e);
      return null;
    }
  }
  
  /**
   * This method returns field names in Enumeration.
   * 
   * @return field names of template PDF
   */
  public Enumeration getFieldNames() {

    // Unlike getFieldInfo, any exception here, including one from parser setup, is logged and the
    // method returns null.
    Enumeration fieldNameEt = null;

    try {
      if (!initFormCollector()) return null;
      fieldNameEt = formCollector.getFieldNames();
    }
    catch (Exception e) {
      Logger.log("Field Names can't be obtained because of either no template setting or incorrect template setting", 5);
      Logger.log(e);
    }

    return fieldNameEt;
  }

  /**
   * Same as getFieldNames() except that the tooltip flag is passed through to the collector.
   */
  public Enumeration getFieldNames(boolean _bNeedTooltip) {
   
    Enumeration fieldNameEt = null;

    try {
      if (!initFormCollector()) return null;
      fieldNameEt = formCollector.getFieldNames(_bNeedTooltip);
    }
    catch (Exception e) {
      Logger.log("Field Names can't be obtained because of either no template setting or incorrect template setting", 5);
      Logger.log(e);
    }

    return fieldNameEt;
  }
  
  /**
   * This method returns a field type for the argument's field name.
   * If the field type is not in the list, it will return UNKNOWN type.
   * 
   * @return field type
   */
  public int getFieldType(String _strFieldName) throws FatalException {
    try {
      if (!initFormCollector()) return FIELDTYPE_UNKNOWN;
      return formCollector.getFieldType(_strFieldName);
    }
    catch (FatalException fe) { throw fe; }
    catch (Exception e) {
      Logger.log(e);
      return FIELDTYPE_UNKNOWN;
    }
  }
  
  /**
   * This method returns a field value for the argument's field name.
   * 
   * @return field value
   */
  public String getFieldValue(String _strFieldName) throws FatalException {
    // Only String values are returned; any other value type, such as a multi-value object, gives
    // null, and getFieldValues returns the raw object instead.
    try {
      if (!initFormCollector()) return null;
      Object fieldValue = formCollector.getFieldValue(_strFieldName);
      if (!(fieldValue instanceof String)) return null;
      return (String)fieldValue;
    }
    catch (FatalException fe) { throw fe; }
    catch (Exception e) {
      Logger.log(e);
      return null;
    }
  }

  /**
   * This method returns a field value for the argument's field name.
   * 
   * @return field values
   */
  public Object getFieldValues(String _strFieldName) throws FatalException {
    try {
      if (!initFormCollector()) return null;
      return formCollector.getFieldValue(_strFieldName);
    }
    catch (FatalException fe) { throw fe; }
    catch (Exception e) {
      Logger.log(e);
      return null;
    }
  }

  /**
   * This method returns the number of the pages loading in the FormProcessor.
   * 
   * @return the number of the pages on template file
   */
  public int getPageNumber() throws Exception {
    // Counts the page keys reachable from the catalog root. It returns 0 when no template is set,
    // and parser errors propagate to the caller.
    int pageNumber = 0;
    Vector sPage = null;
    try {
      if (initPDFParser() == false) {
        return pageNumber;
      }
      sPage = FormUtil.getPageKeys(mPDFParser.getRootKey(),mPDFParser.getObjectStorage());
      if (sPage != null) {
        pageNumber = sPage.size();
        sPage = null;
      }
    }
    catch (Exception e) {
      throw e;
    }
    return pageNumber;    
  }

  /**
   * This method sets field name aliases.
   * 
   * @param aliasTable alias names on a template
   */
  public void setAliases(Hashtable aliasTable) {
    // A null table installs an empty table rather than clearing aliases, and leaves any
    // page-number alias from an earlier call in place. A non-null table's "@pagenum@" entry names
    // the data field that supplies the page-number value.
    if (aliasTable == null) {
      mArgStorage.aliasTable = new Hashtable();
    } else {
      mArgStorage.aliasTable = aliasTable;
      mPageNumberAliasName = (String)aliasTable.get("@pagenum@");
    }
  }

  private String getPageNumberFieldName() {
    if (mPageNumberAliasName != null)
      return mPageNumberAliasName;
    return "@pagenum@";
  }

  /**
   * This method sets a config file name which can use shared among some config information.
   * 
   * @param configIn InputStream of the config file
   */
  public void setConfig(InputStream configIn) {
    // The stream is only queued here and is read when process() collects config; among document
    // sources, the one added last wins.
    if(configIn != null)
      mConfigStorage.docConfigStorage.addElement(configIn);
    else
      Logger.log("The setConfig(InputStream) method's argument is null", 1);
  }

  /**
   * Existence is checked now, but the file is read only when process() runs collectConfig.
   */
  public void setConfig(String configPath) throws FileNotFoundException {
    if(configPath != null) {
      File f = new File(configPath);
      if(!f.exists()) throw new FileNotFoundException(configPath+" file is not existed.");
      mConfigStorage.docConfigStorage.addElement(configPath);
    }
    else
      Logger.log("The setConfig(String) method's argument is null", 1);
  }

  /**
   * A null argument is ignored without logging, unlike the other two setConfig overloads.
   */
  public void setConfig(Properties config) {
    if(config!=null) {
      mConfigStorage.docConfigStorage.addElement(config);
    }
  }
    
  /**
   * This method sets a XML file as an external data.
   * 
   * @param dataXML path of XML file
   */
  public void setData(String dataXML) {
    // Data sources are tried in a fixed order: this path, then the stream, then the reader, then
    // the string from setDataString. Setting more than one source does not combine them.
    mDataXMLPath = FormUtil.getFullPath(dataXML);
  }
  
  /**
   * This method sets a XML file as an external data.
   * 
   * @param dataXMLIn InputStream of data XML
   */
  public void setData(InputStream dataXMLIn) {
    // The caller's stream is wrapped in a buffer sized by FPUtil.bufSize; it is read when
    // process() runs.
    mDataXMLStream = new BufferedInputStream(dataXMLIn, FPUtil.bufSize);
  }


  /**
   * This method set external data from <code>Reader</code>.
   */
  public void setData(Reader dataReader) {
    mDataReader = dataReader;
  }

  /**
   * This method sets a XFDF file as an external data.
   * 
   * @param xfdf Hashtable of XFDF data
   */
  public void setData(Hashtable xfdf) {
    // The table is used only on the non-repeatable path of process(OutputStream); the repeatable
    // and document-repeat paths read XML sources only.
    xfdfTable = xfdf;
  }

  /**
   * This method sets a string data as an external data.
   * 
   * @param dataXML XML data
   */
  public void setDataString(String dataXML) {
    xmlContents = dataXML;
  }
  
  /**
   * This method sets a locale for FormProcessor.
   * 
   * @param localeStr Locale text
   */
  public void setLocale(String localeStr)
  {
    // The validated locale string is used for config parsing and is passed to the FontController
    // when process() starts.
    mConfigStorage.locale = LocaleUtil.validate(localeStr);
  }

  public void setLocale(Locale locale) {
    mConfigStorage.locale = LocaleUtil.getLocaleString(locale);
  }

  /**
   * This method sets a xtm or oxfdf file as meta file.
   * 
   * @param xtmFilePath path of xtm file
   */
  public void setMetaInfo(String xtmFilePath) {
    // When a meta file is set, process(OutputStream) checks that it exists and fills the form by
    // cloning pages through clonePagesWithModify instead of a plain fill.
    mArgStorage.xtmFilePath = xtmFilePath;
  }
  
  /**
   * This method sets a xtm InputStream as meta InputStream.
   * 
   * @param xtmInputStream InputStream of xtm
   */
  public void setMetaInfo(InputStream xtmInputStream) {
    mArgStorage.xtmInputStream = xtmInputStream;
  }
  
  /**
   * This method sets an PDF file name to be generated.
   * 
   * @param outputPDFPath path of PDF file name
   */
  public void setOutput(String outputPDFPath) {
    // In process(), an output stream from setOutput(OutputStream) takes precedence over this path.
    mArgStorage.outputPDFPath = FormUtil.getFullPath(outputPDFPath);
  }
  
  /**
   * This method sets an OutputStream to be generated.
   * 
   * @param outputPDFStream  OutputStream
   */
  public void setOutput(OutputStream outputPDFStream) {
    mArgStorage.outputPDFStream = outputPDFStream;
  }
  

  /**
   * This method sets a PDF file name as a template.
   * 
   * @param templatePDFPath This is template PDF file name to be filled in.
   */
  public void setTemplate(String templatePDFPath) {
    mArgStorage.templatePDFPath = templatePDFPath;
  }
  
  /**
   * This method sets an InputStream as a template.
   * 
   * @param templatePDFInStream InputStream for template
   */
  public void setTemplate(InputStream templatePDFInStream) {
    mArgStorage.templatePDFInStream = templatePDFInStream;
  }

  /**
   * Besides setting the flag, this appends a config source with "remove-pdf-fields". That source
   * overrides earlier setConfig sources and is overridden by later ones, and makeOutputFlat()
   * decides flattening from the merged property, not from the flag.
   */
  public void makeOutputFlat(boolean flag) {
    mArgStorage.makeOutputFlat = flag;
    Properties prop = new Properties();
    prop.put("remove-pdf-fields", (flag ? "true" : "false"));
    mConfigStorage.docConfigStorage.addElement(prop);
  }
  
  /**
   * If property existed, return true, if not existed, return false
   */
  private boolean isPropertyExisted(String target) {
    // Returns false before process() has collected config, because configProp is still null then.
    if (mArgStorage.configProp == null) return false;
    if (mArgStorage.configProp.getProperty(target) == null) return false;
    return true;
  }

  /**
   * Flattening is on only when "remove-pdf-fields" equals "true", ignoring case; a missing key or
   * missing config means off.
   */
  private boolean makeOutputFlat() {
    if (mArgStorage.configProp == null) return false;
    String yesno = mArgStorage.configProp.getProperty("remove-pdf-fields");
    if ("true".equalsIgnoreCase(yesno))
       return true;
    return false;
  }

  /**
   * This method sets a List of Value to combo box or list box.
   * 
   * @param fieldName field name of combo box or list box
   * @param args List of Values
   */
  public void setLOV(String fieldName, Hashtable args)
      throws Exception
  {
    // Keys become display values and values become export values, in Hashtable enumeration order
    // rather than insertion order. Example: {"Yes" -> "Y"} gives display "Yes" and export "Y".
    Enumeration e = args.keys();
    int size = args.size();
    Vector v2 = new Vector(size);
    Vector v1 = new Vector(size);;
    while (e.hasMoreElements()) {
      String name = (String)e.nextElement();
      v2.addElement((String)args.get(name));
      v1.addElement(name);
    }
    setLOV(fieldName, v1, v2, null);
  }

  /**
   * This method sets a List of Value to combo box or list box.
   * 
   * @param fieldName field name of combo box or list box
   * @param displayValue Display name
   * @param exportValue Export Value
   */
  public void setLOV(String fieldName, Vector displayValue, Vector exportValue)
      throws Exception
  {
    setLOV(fieldName,displayValue, exportValue, null);
  }

  /**
   * This method sets a List of Value to combo box or list box.
   * 
   * @param fieldName field name of combo box or list box
   * @param displayValue Display name
   * @param exportValue Export Value
   * @param fieldValue Field value to be displayed
   */
  public void setLOV(String fieldName, Vector displayValue, Vector exportValue, Object fieldValue)
      throws Exception
  {
    // Requires a template; without one this returns silently. Existence is checked before type, so
    // an unknown name always reports "not found" rather than a type error.
    if (!initFormCollector()) return;
    mSetLovWasCalled = true;
    int fieldType = formCollector.getFieldType(fieldName);
    if(formCollector.getObjectID(fieldName) == null) {
      throw new FatalException("Field Name: '"+fieldName+"' not found in template!");
    }
    if((fieldType != FIELDTYPE_COMBOBOX) && (fieldType != FIELDTYPE_LISTBOX)) {
      throw new FatalException("Trying to set LOV on non combo box or list box field type for field: '"+fieldName+"'!");
    }
    // Vector.clone gives shallow copies, so the engine's edits to the lists do not change the
    // caller's Vectors.
    Vector b1 = (Vector)displayValue.clone();
    Vector b2 = (Vector)exportValue.clone();
    
    // initialize MergerEngine
    MergerEngine mg = new MergerEngine(mPDFParser, mFontCtr, getTimeZone());
    mg.setLOV(fieldName, b1, b2);

    // start with no selected values; the displayed value can be set using fieldValue
    Vector fvalues = new Vector(1);
    // An empty selection vector means no list item starts selected; a selection is applied only
    // through fieldValue below.
    mg.changeAP(fieldName, fieldType, b1, b2, fvalues);
    if (fieldValue != null) {
      // The value is stored as FieldValue in the collector's own entry for the field, and that
      // entry is passed to modify() in a one-entry table.
      Hashtable hsh = new Hashtable(1);
      Hashtable ffInfo = (Hashtable)formCollector.getFieldInfo().get(fieldName);
      if (ffInfo != null) {
        ffInfo.put("FieldValue",fieldValue);
      }
      hsh.put(fieldName,ffInfo);
      mg.modify(hsh);
    }
  }

  /**
   * This method initializes PDF parser and creates a new instance
   */
  private boolean initPDFParser() throws FatalException {
    // The temp directory comes from "system-temp-dir" only after process() has collected config;
    // earlier calls pass null.
    String tempDirPath = null;
    if(mArgStorage.configProp != null)
      tempDirPath = mArgStorage.configProp.getProperty("system-temp-dir");

    // The parser is created once and then reused by every caller. A template path takes precedence
    // over a stream, and the path is resolved by correctTemplatePath first.
    if(mPDFParser == null) {
      if (mArgStorage.templatePDFPath != null) {
        correctTemplatePath();
        mPDFParser = new PDFParser(mArgStorage.templatePDFPath, tempDirPath);
      } else if (mArgStorage.templatePDFInStream != null) {
        mPDFParser = new PDFParser(mArgStorage.templatePDFInStream, tempDirPath);
      } else {
        if (Logger.isEnabled(1))
          Logger.log("Please call setTemplate() before calling getFieldInfo()", 1);
        return false;
      }
    }

    return true;
  }

  /**
   * This method initializes FormInfoCollector and creates a new instance
   */
  private boolean initFormCollector() throws FatalException {
    // The collector is taken from the parser once and then cached; false means no template was
    // set.
    if (initPDFParser() == false) return false;
    
    if (formCollector == null) {
      formCollector = mPDFParser.getFormCollector();
    } 
    return true;
  }
  
  /**
   * This method returns the data file path.
   */
  protected String getArgFile() {
    return mDataXMLPath;
  }

  /**
   * This method returns the template file name.
   */
  protected String getTemplatePath() {
    return mArgStorage.templatePDFPath;
  }

  /**
   * This method returns all data in the specfied data file as Hashtable object.
   * 
   * @return Hashtable returns all data in a Hashtable object
   */
  protected Hashtable getWholeTable() {
        // Turns the flat field-to-value map into the nested shape used elsewhere. Example: {"NAME"
        // -> "Ann"} becomes {"NAME" -> {"FieldValue" -> "Ann"}}. Returns null when no such map was
        // set.
        Hashtable result = null;
        if (xfdfTable != null) {
          result = new Hashtable();
          Enumeration fieldName = xfdfTable.keys();
          while (fieldName.hasMoreElements()) {
            String key = (String)fieldName.nextElement();
            Hashtable currHash = new Hashtable();
            currHash.put("FieldValue",xfdfTable.get(key));
            result.put(key,currHash);
          }
        }
    return result;
  }

  /**
   * This method returns all data in the specfied XML file as Hashtable object.
   * 
   * @return Hashtable returns all data in a Hashtable object
   */
  protected Hashtable getDataFromXML()
      throws Exception
  {
    // Reads mPDFParser's debug timestamp, so the template must already be parsed. After the fixed
    // source order, a run that only used setLOV gets an empty table, and otherwise the lack of any
    // data is a FatalException.
    Hashtable dataTable = null;
    FPXMLParser xmlParser = null;
    try {
      xmlParser = new FPXMLParser();
      xmlParser.setDebugTimestamp(mPDFParser.getDebugTimestamp());

      if (this.mDataXMLPath != null)
        xmlParser.parseXML(this.mDataXMLPath);
      else if(this.mDataXMLStream != null)
        xmlParser.parseXML(mDataXMLStream);
      else if(mDataReader != null)
        xmlParser.parseXML(mDataReader);
      else if (xmlContents != null) {
        xmlParser.parseXMLContents(xmlContents);
      }
      else if (mSetLovWasCalled) {
          dataTable = new Hashtable(1);
      }
      else {
        throw new FatalException("The data is not specified anywhere.");
      }

      if (dataTable == null)
          dataTable = xmlParser.getSimpleMergingData();

    }
    catch(Exception exc) {
      throw exc;
    }

    xmlParser = null;
    
    return dataTable;
  }


  /**
   * An existing path is kept unchanged. Otherwise only the last name segment is kept and looked up
   * under the OA_HTML system property, then under user.dir. Example: a missing "/a/b/form.pdf"
   * becomes "form.pdf", and the first existing directory-plus-name wins. If neither exists, a
   * FatalException is thrown.
   */
  private void correctTemplatePath() throws FatalException {
    try {
      File template = new File(mArgStorage.templatePDFPath);
      if (template.exists()) return;
    }
    catch (Exception exc) {}
    
    // The tokenizer splits only on the platform separator, so the loop leaves the text after the
    // last separator in the field.
    StringTokenizer st = new StringTokenizer(mArgStorage.templatePDFPath, System.getProperty("file.separator"));
    while (st.hasMoreTokens()) {
      mArgStorage.templatePDFPath = st.nextToken();
    }

    // check if OA_HTML exists
    try {
      String fileRoot = System.getProperty("OA_HTML");
      if (fileRoot != null) {
        File template = new File(fileRoot + System.getProperty("file.separator") + mArgStorage.templatePDFPath);
        if (template.exists()) {
          mArgStorage.templatePDFPath = fileRoot + System.getProperty("file.separator") + mArgStorage.templatePDFPath;
          return;
        }
      }
    } catch (Exception exc) {}

    // check if current working directory exists
    try {
      String fileRoot = System.getProperty("user.dir");
      if (fileRoot != null) {
        File template = new File(fileRoot + System.getProperty("file.separator") + mArgStorage.templatePDFPath);
        if (template.exists()) {
          mArgStorage.templatePDFPath = fileRoot + System.getProperty("file.separator") + mArgStorage.templatePDFPath;
          return;
        }
      }
    } catch (Exception exc) {}

    // if passed up to here, it means there is no template exist.
    throw new FatalException("The template cannot be found anywhere.");
  }

  /**
   * Each repeat object takes its share of the rows and returns what is left for the next one; the
   * loop stops early once nothing is left. The same array is returned.
   */
  private RepeatObject[] 
      separateData(RepeatObject[] roArr, XDOTable table)
  {
    if(roArr == null)
      return null;
    int length = roArr.length;
    for(int i=0; i<length; i++) {
      if(table==null)
        break;
      table = roArr[i].setProperRepeatableFieldData(table);
    }
    return roArr;
  }

  /**
   * Falls back to java.io.tmpdir when "system-temp-dir" is unset or names a missing directory,
   * then creates a fresh subdirectory that processDocumentRepeat deletes after a successful run.
   */
  private String getTempDir() throws Throwable {
    String tempRootDir = null;
    String tDir = null;
    if(mArgStorage != null)
      tempRootDir = mArgStorage.configProp.getProperty("system-temp-dir");
    if(tempRootDir == null
        || !(new File(tempRootDir)).exists()) {
      tempRootDir = System.getProperty("java.io.tmpdir");
      Logger.log("java.io.tmpdir's value is used for temporary directory", 1);
    }
    try {
      tDir = FPUtil.createTempSubDir(tempRootDir);
    } catch(Throwable t) {
      throw t;
    }
    return tDir;
  }

  /**
   * Rewrites each field's link source and destination in the collector's field info. A name that
   * cannot be resolved is removed, so the loop in process(OutputStream) skips that link, and a
   * resolved name that differs replaces the original.
   */
  private void resolveLinkIds(Hashtable mergeData)
      throws Exception 
  {
    Hashtable fieldInfo = formCollector.getFieldInfo();
    Enumeration e = fieldInfo.elements();
    while(e.hasMoreElements()) {
      Hashtable currItem = (Hashtable)e.nextElement();
      String linkSource = (String)currItem.get("FieldLinkSource");
      if(linkSource != null)
      {
        // find field name
        String targetId = getLinkTargetId(mergeData, linkSource);
        if(targetId==null)
          currItem.remove("FieldLinkSource");
        else if(!linkSource.equals(targetId))
          currItem.put("FieldLinkSource", targetId);
      }
      
      String linkDest = (String)currItem.get("FieldLinkDest");
      if(linkDest != null)
      {
        // find field name
        String targetId = getLinkTargetId(mergeData, linkDest);
        if(targetId==null)
          currItem.remove("FieldLinkDest");
        else if(!linkDest.equals(targetId))
          currItem.put("FieldLinkDest", targetId);
      }

    }
  }

  /**
   * A value in braces is a data reference and any other value is used literally. Whitespace
   * becomes underscores because the result is used as a PDF name. Example: "{CUST}" with CUST's
   * FieldValue "Acme Corp" gives "Acme_Corp", and a missing CUST gives null.
   */
  private String getLinkTargetId(Hashtable mergeData, String val) {
    String retObj = null;
    if(val != null
      && val.trim().startsWith("{")
      && val.trim().endsWith("}")) {
      Object obj = mergeData.get(
          val.substring(1, val.length() - 1));
      if(obj!=null)
        retObj = (String)((Hashtable)obj).get("FieldValue");
    } else
      retObj = val;
    if(retObj!=null)
      retObj = retObj.replaceAll("\\s", "_");
    return retObj;
  }

  /**
   * Adds a link annotation that covers the field's /Rect and jumps to the named destination, then
   * registers it on the field's page.
   */
  private void setLinkSource(Hashtable fieldInfo) throws Exception {
    String linkSource = (String)fieldInfo.get("FieldLinkSource");
        
    if(linkSource == null) return;

    Hashtable objectStorage = mPDFParser.getObjectStorage();
    String fieldObj = (String)objectStorage.get((Integer)fieldInfo.get("FieldKey"));
    int rectPoint = fieldObj.indexOf("/Rect");
    String rect = null;
    if(rectPoint != -1) {
      rect = FormUtil.getArray(rectPoint + 5, fieldObj);
    }
    Vector objectNumbers = mPDFParser.getObjectNumbers();
    // The new object number is one more than the last entry of the parser's object-number list.
    // Example: last entry 57 gives object 58.
    Integer objectNum = new Integer(((Integer)objectNumbers.elementAt(objectNumbers.size()-1)).intValue() + 1);
    StringBuffer newObj = new StringBuffer();
    newObj.append(objectNum.toString() + " 0 obj" + "\r");
    newObj.append("<<" + "\r");
    newObj.append("/Type /Annot" + "\r");
    newObj.append("/Subtype /Link" + "\r");
    newObj.append("/Rect " );
    newObj.append(rect + "\r");
    newObj.append("/Dest " );
    newObj.append("/" + linkSource + "\r");
    newObj.append("/Border [ 0 0 0 ]" + "\r");
    newObj.append(">>endobj" + "\r");
    FormUtil.addNewObject(newObj.toString(), mPDFParser.getPDFObjectDictionary());

    //add the link annotation key to the corresponding /Annots entry for the Page
    int pagePoint = fieldObj.indexOf("/P ");
    Integer pageKey = new Integer(FormUtil.getInteger(pagePoint + 2,fieldObj));
    Page page = (Page)Page.createInstance((String)objectStorage.get(pageKey), objectStorage);
    String annots = page.getAnnots();
    // /Annots is either an indirect reference, in which case the referenced array object is
    // updated, or an inline array, in which case the page object itself is rewritten.
    if(annots.indexOf("[") == -1) {
      StringTokenizer st = new StringTokenizer(annots);
      Integer annotsNum = new Integer(st.nextToken());
      String targetKeys = (String)objectStorage.get(annotsNum);
      targetKeys = FormUtil.addRefToArray(targetKeys, objectNum + " 0 R");
      objectStorage.put(annotsNum, targetKeys);
    } else {
      page.setAnnots(FormUtil.addRefToArray(annots,objectNum + " 0 R"));
      objectStorage.put(pageKey, page.toString());
    }
  }

  /**
   * Registers a named destination in the catalog /Dests dictionary. If /Dests is missing an empty
   * object is created, and if it is inline it is copied to a new object that the catalog then
   * refers to. The destination points at the top-left of the field's rect (/XYZ left top), or /Fit when there is no rect.
   */
  private void setLinkDestination(Hashtable fieldInfo) throws Exception{
    String linkDest = (String)fieldInfo.get("FieldLinkDest");
    if(linkDest == null) return;

    Hashtable objectStorage = mPDFParser.getObjectStorage();
    String fieldObj = (String)objectStorage.get((Integer)fieldInfo.get("FieldKey"));
    int rectPoint = fieldObj.indexOf("/Rect");
    String[] rectCoor = null;

    if(rectPoint != -1) {
      String rect = FormUtil.getArray(rectPoint + 5, fieldObj);
      // The rect text is split on single spaces into x1 y1 x2 y2; index 0 is the left edge and
      // index 3 the top. Example: "[72 700 200 720]" gives /XYZ 72 720 null.
      rectCoor = rect.substring(rect.indexOf("[") + 1,rect.indexOf("]")).split(" ");
    }

    int pagePoint = fieldObj.indexOf("/P ");
    Integer pageKey = new Integer(FormUtil.getInteger(pagePoint + 2,fieldObj));
    Integer rootKey = mPDFParser.getRootKey();
    String rootObj = (String)objectStorage.get(rootKey);
    int destsPoint = rootObj.indexOf("/Dests");
    String destsObj = null;
    Integer destsKey = null;

    if(destsPoint == -1) {
      Vector objectNumbers = mPDFParser.getObjectNumbers();
      destsKey = new Integer(((Integer)objectNumbers.elementAt(objectNumbers.size()-1)).intValue() + 1);
      StringBuffer newDests = new StringBuffer();
      newDests.append(destsKey.toString() + " 0 obj" + "\r");
      newDests.append("<<" + "\r");
      newDests.append(">>endobj" + "\r");
      destsObj = newDests.toString();
      FormUtil.addNewObject(newDests.toString(), mPDFParser.getPDFObjectDictionary());
      StringBuffer newroot = new StringBuffer();
      // The /Dests reference is inserted right after the catalog's opening "<<".
      newroot.append(rootObj.substring(0,rootObj.indexOf("<<")+2));
      newroot.append("/Dests " + destsKey + " 0 R");
      newroot.append(rootObj.substring(rootObj.indexOf("<<")+2));

      objectStorage.put(rootKey, newroot.toString());
    } else {
      String dests = FormUtil.getDictionary(destsPoint + 6, rootObj);
      if(dests.startsWith("<<")) {
        Vector objectNumbers = mPDFParser.getObjectNumbers();
        destsKey = new Integer(((Integer)objectNumbers.elementAt(objectNumbers.size()-1)).intValue() + 1);
        StringBuffer newDests = new StringBuffer();
        newDests.append(destsKey.toString() + " 0 obj" + "\r");
        newDests.append(dests);
        newDests.append("endobj" + "\r");
        destsObj = newDests.toString();
        FormUtil.addNewObject(newDests.toString(), mPDFParser.getPDFObjectDictionary());
        // The search starts after "/Dests", so only that inline dictionary text is replaced by the
        // new object reference.
        int destsIdx = rootObj.indexOf(dests, destsPoint + 6);
        objectStorage.put(rootKey, rootObj.substring(0, destsIdx) + destsKey + " 0 R" + rootObj.substring(destsIdx + dests.length()));
      } else {
        // /Dests already refers to an object, so its number is read and that object is edited
        // directly.
        destsKey = new Integer(FormUtil.getInteger(0,dests));
        destsObj = (String)objectStorage.get(destsKey);
      }
    }
    // Each destination is inserted right after "<<", so entries appear newest first. Example:
    // "/Total [12 0 R /XYZ 72 720 null]".
    StringBuffer newDests = new StringBuffer();
    newDests.append(destsObj.substring(0,destsObj.indexOf("<<")+2));
    newDests.append("/" + linkDest + " ");
    newDests.append("[");
    newDests.append(pageKey + " 0 R ");
    if(rectCoor != null)
      newDests.append("/XYZ " + rectCoor[0] + " " + rectCoor[3] + " null");
    else
      newDests.append("/Fit");
    newDests.append("]" + "\r");
    newDests.append(destsObj.substring(destsObj.indexOf("<<")+2));
    objectStorage.put(destsKey,newDests.toString());

  }

  /**
   * Removes a field that carries a show-page instruction, and then either its pages or just its
   * page references, depending on checkShowPageValue.
   */
  private void dropFieldsAndPagesForPrintInstruction(Hashtable fieldInfo) 
  	throws Exception {

    String showPage = (String)fieldInfo.get("FieldShowPage");
    if(showPage == null) return;
    Hashtable objectStorage = mPDFParser.getObjectStorage();
    String fieldObj = null;
    Integer fieldKey = (Integer)fieldInfo.get("FieldKey");
    Vector targetPage = new Vector();
    
    fieldObj = (String)objectStorage.get(fieldKey);
    int annotPoint = fieldObj.indexOf("/Annot");
    int widgetPoint = fieldObj.indexOf("/Widget");
    
    // A field merged with its widget (both /Annot and /Widget present) lies on one page; otherwise
    // each /Kids widget is deleted, unlinked from its page's /Annots, and its page is recorded.
    if(annotPoint != -1 && widgetPoint != -1) {
      int pagePoint = fieldObj.indexOf("/P ");
      Integer pageKey = new Integer(FormUtil.getInteger(pagePoint + 2,fieldObj));
      targetPage.add(pageKey);
    } else {
      String kids = FormUtil.getArray(fieldObj.indexOf("/Kids") + 5,fieldObj);
      Vector kidsKey = FormUtil.parseArrayWithRef(kids);
      String tmpFieldObj = null;
      for(int i = 0; i < kidsKey.size(); i++) {
        Integer kidKey = (Integer)kidsKey.elementAt(i);
        tmpFieldObj = (String)objectStorage.get(kidKey);
        int pagePoint = tmpFieldObj.indexOf("/P ");
        Integer pageKey = new Integer(FormUtil.getInteger(pagePoint + 2,tmpFieldObj));
        targetPage.add(pageKey);
        PDFUtil.cleanObject(kidKey, mPDFParser.getPDFObjectDictionary());
        //remove kidKey from the corresponding Annots array for Page
        FormUtil.removeFieldReference(kidKey, pageKey,"/Annots", mPDFParser);
      }
    }
    
    //delete the field object from object storage
    PDFUtil.cleanObject(fieldKey, mPDFParser.getPDFObjectDictionary());
    
    Integer acroForm = FormUtil.getAcroFormKey(mPDFParser.getRootKey(), mPDFParser.getPDFObjectDictionary());
    // When removeFieldReference reports true for the /Fields array, the AcroForm object and the
    // catalog's /AcroForm entry are removed as well.
    if(acroForm != null) {
      //remove target field object key from the PDF Acroform Object's Fields array
      if(FormUtil.removeFieldReference(fieldKey, acroForm,"/Fields", mPDFParser)) {
        //delete acroform object and the corresponding root dictionary entry - /AcroForm
        PDFUtil.cleanObject(acroForm, mPDFParser.getPDFObjectDictionary());
        FormUtil.dropDictionaryEntry(mPDFParser.getRootKey(),"/AcroForm",objectStorage);
      }
    }
    
    Integer[] collectedTargetPage = (Integer[])targetPage.toArray(new Integer[targetPage.size()]);
      
    // A false condition deletes every recorded page; a true one keeps the pages and only drops the
    // field reference, removing /Annots when removeFieldReference reports true.
    if(checkShowPageValue(showPage) == false) {
      //delete the target page object from object storage
      for(int i = 0; i < collectedTargetPage.length; i++)
        PDFUtil.removePage(collectedTargetPage[i], mPDFParser.getPDFObjectDictionary());
    } else {
      //delete field object key from the /Annots array for the target page
      for(int i = 0; i < collectedTargetPage.length; i++) {
        //remove target field object key from the corresponding Annots array
        if(FormUtil.removeFieldReference(fieldKey, collectedTargetPage[i],"/Annots", mPDFParser)) {
          //delete /Annots array from the page object
          FormUtil.dropDictionaryEntry(collectedTargetPage[i],"/Annots",objectStorage);
        }
      }
    }
  }
    
  /**
   * Takes the text after the first ":" up to the last "?>". Example: "x: STATUS='OPEN'?>" gives
   * STATUS, and stripping the first and last characters of 'OPEN' gives OPEN, compared ignoring
   * case with STATUS's FieldValue. Without "=", the result is true when the name exists in
   * mDataTable. Any parse failure, including a null mDataTable, is logged and gives false, so the
   * pages are removed.
   */
  private boolean checkShowPageValue(String showPageValue) {
    try {
        String tmpShowPageValue = showPageValue.substring(showPageValue.indexOf(":") + 1).trim();
        tmpShowPageValue = tmpShowPageValue.substring(0,tmpShowPageValue.lastIndexOf("?>")).trim();
        
        if(tmpShowPageValue.indexOf("=") == -1) {
          //pure field value
          return (mDataTable.get(tmpShowPageValue) != null);
        } else {
          //other operator
          String fieldName = tmpShowPageValue.substring(0,tmpShowPageValue.indexOf("=")).trim();
          String compareValue = tmpShowPageValue.substring(tmpShowPageValue.indexOf("=") + 1).trim();
          compareValue = compareValue.substring(1,compareValue.length() - 1);
          Hashtable targetFieldInfo = (Hashtable)mDataTable.get(fieldName);
          if(targetFieldInfo != null) {
            String value = (String)targetFieldInfo.get("FieldValue");
            if(value.equalsIgnoreCase(compareValue)) return true;
            else return false;
          } else return false;
        }
    }
    catch(Exception e) {
        Logger.log(e,1);
        Logger.log("Cannot parse the tooltip, "+showPageValue+".",1);
        return false;
    }
  }
  
  /**
   * Copies the template to a temp file, parses it with PDFReader and lets a document-repeat engine
   * write the result back into that file. The result is then moved to the output path or copied to
   * the output stream. Only stream, reader or path data are accepted here, in that order.
   */
  protected boolean processDocumentRepeat()
      throws Throwable
  {
    String mTempDir = null;
    DocumentRepeatIF mDocRep = null;
    try {
      mTempDir = this.getTempDir();
      String mTempFile1 = PDFObjectUtil.getTempFile(mTempDir);
      InputStream templatePDFInStream = null;
      if(this.mArgStorage.templatePDFInStream != null)
        templatePDFInStream = this.mArgStorage.templatePDFInStream;
      else if(this.mArgStorage.templatePDFPath != null)
        templatePDFInStream = new FileInputStream(this.mArgStorage.templatePDFPath);
      else
        throw new FatalException("The template is not specified anywhere.");
      PDFObjectUtil.copyFile(templatePDFInStream, mTempFile1);
      templatePDFInStream.close();
      PDFReader reader = new PDFReader(mTempFile1);
      PDFObjectStorage pdfObjStrg = reader.parsePDF();
      // The full-path element key selects DocumentRepeatEngine2; otherwise DocumentRepeatEngine is
      // used.
      boolean isDocRepFullPath = (mArgStorage.configProp.getProperty("document-repeat-fullpath-elementname") != null);
      // security check
      if("true".equalsIgnoreCase(mArgStorage.configProp.getProperty("pdf-security"))) {
        // With "pdf-security" set to true, the storage is optimized into a second temp file, and
        // that file becomes the one delivered as output.
        mTempFile1 = PDFObjectUtil.getTempFile(mTempDir);
        pdfObjStrg.optimize(mTempFile1);
      }
      pdfObjStrg.setFontController(mFontCtr);
      pdfObjStrg.setTimeZone(getTimeZone());
      String pdfObjStrgTmpPathStr = null;
      if(this.mDataXMLStream != null) {
        if(isDocRepFullPath)
          mDocRep = new DocumentRepeatEngine2(this.mDataXMLStream);
        else
          mDocRep = new DocumentRepeatEngine(this.mDataXMLStream);
        mDocRep.setPDFObjectStorage(pdfObjStrg);
      }
      else if(this.mDataReader != null) {
        if(isDocRepFullPath)
          mDocRep = new DocumentRepeatEngine2(this.mDataReader);
        else
          mDocRep = new DocumentRepeatEngine(this.mDataReader);
        mDocRep.setPDFObjectStorage(pdfObjStrg);
      }
      else if(this.mDataXMLPath != null) {
        URL dataXMLURL = FormUtil.createURL(this.mDataXMLPath);
        if(isDocRepFullPath)
          mDocRep = new DocumentRepeatEngine2(dataXMLURL);
        else
          mDocRep = new DocumentRepeatEngine(dataXMLURL);
        mDocRep.setPDFObjectStorage(pdfObjStrg);
      }
      else
        throw new FatalException("Data is not specified properly");
      Properties pdfConfigProp = this.mArgStorage.configProp;
      // Every merged config key is forwarded to the engine, not just the keys named here.
      for(Enumeration keys = pdfConfigProp.keys();
          keys.hasMoreElements();) {
        String key = (String)keys.nextElement();
        String value = pdfConfigProp.getProperty(key);
        mDocRep.setConfig(key, value);
      }
      mDocRep.setAliases(this.mArgStorage.aliasTable);
      mDocRep.process();
      pdfObjStrg.cleanup();
      if(this.mArgStorage.outputPDFPath != null) {
        File outputPDFFile = new File(this.mArgStorage.outputPDFPath);
        boolean bRes = false;
        // An existing output file is deleted first so renameTo can succeed; if the rename still
        // fails, the temp file is copied instead, and a failed copy is only logged.
        if(outputPDFFile.exists())
          outputPDFFile.delete();
        if(new File(mTempFile1).renameTo(outputPDFFile)) {
          bRes = true;
          Logger.log("File is generated successfully", 1);
        }
        else {
          try {
            PDFObjectUtil.copyFile(mTempFile1, outputPDFFile.getCanonicalPath());
            bRes = true;
          } catch(IOException e) {
            Logger.log(e);
          }
          if(Logger.isEnabled(1) && !bRes) {
            StringBuffer sBuffer = new StringBuffer();
            sBuffer.append("The src file [").append(mTempFile1).append("] ");
            sBuffer.append("can't be copied to a ");
            sBuffer.append("destination file [");
            sBuffer.append(outputPDFFile).append(']');
            Logger.log(sBuffer.toString(), 1);
            sBuffer = null;
          }
        }
      }
      else if(this.mArgStorage.outputPDFStream != null)
        PDFObjectUtil.copyFile(mTempFile1, this.mArgStorage.outputPDFStream);
      PDFObjectUtil.deleteDir(mTempDir);
    }
    catch(Throwable t) {
      throw t;
    }
    return true;
  }
  
  /**
   * This method returns how to generate PDF file and returns result. 
   * 
   * @param  outStream OutputStream for generated PDF
   * @return true if there is no error, false if there is
   */
  protected boolean process(OutputStream outStream)
      throws Exception
  {
    // The order matters: fonts are mapped before merging, page-number fields are taken out before
    // data is merged, link and show-page steps run after the data is in place, and fonts are
    // embedded after every step that adds text.
    try {
      if (initPDFParser() == false)
        throw new FatalException("The template is not specified anywhere.");
      formCollector = mPDFParser.getFormCollector();

      /**
       * Create a font list for embedding in this PDF
       */
      FPUtil.mapFontFromConfig(mArgStorage.configProp, this.mFontCtr, this.mPDFParser);

      /** 
       * Extract out the field for page number, if any
       */
      Hashtable pageNumInfo = (Hashtable)formCollector.getFieldInfo().remove("@pagenum@");
      if (pageNumInfo != null) {
        FormUtil.removeWidgetFromPage((Integer)pageNumInfo.get("FieldKey"), mPDFParser);
      }
      /** 
       * Extract out the field for page total, if any
       */
      Hashtable pageTotalInfo = (Hashtable)formCollector.getFieldInfo().remove("@pagetotal@");
      if (pageTotalInfo != null) {
        FormUtil.removeWidgetFromPage((Integer)pageTotalInfo.get("FieldKey"), mPDFParser);
      }

      /**
       * Modify DocInfo
       */
      FormUtil.modifyDocSummary(mPDFParser.getInfoKey(),mPDFParser.getObjectStorage(), "Oracle BI Publisher 10.1.3.4.2");

      /** 
       * Create a MergerEngine instance
       */
      MergerEngine mg = new MergerEngine(mPDFParser, mFontCtr, getTimeZone());

      // "all-fields-readonly-asis" keeps each field's read-only state, and "all-field-readonly"
      // set to false turns read-only off.
      if (mArgStorage.configProp != null) {
        String leaveField = mArgStorage.configProp.getProperty("all-fields-readonly-asis");
        if (leaveField != null && "true".equalsIgnoreCase(leaveField)) {
          mg.leaveFieldReadonlyAsis();
        }
        String unsetField = mArgStorage.configProp.getProperty("all-field-readonly");
        if (unsetField != null && "false".equalsIgnoreCase(unsetField))
          mg.setReadOnly(false);
      }
      
      // Templates with repeatable rows use the repeat engine and ignore xfdfTable and meta
      // information.
      if(formCollector.getRepeatableInfo() != null) {
        mConfigStorage.xtmDataArray = null;
        processRepeatableFields(mPDFParser, mg, formCollector);
      } else {
        Hashtable dataTable = null;
        if(xfdfTable != null)
          dataTable = getWholeTable();
        else 
          dataTable = getDataFromXML(); // Read the XML data file
        // A null data table ends the run with false before anything is written.
        if(dataTable == null)
          return false;
        resolveLinkIds(dataTable);
        // Without meta information the data is filled in directly, and the page-number value comes
        // from the data under the alias name. With meta information the pages are cloned and
        // modified instead.
        if (mArgStorage.xtmFilePath == null && mArgStorage.xtmInputStream == null
            && mConfigStorage.xtmDataArray == null) {
          if(pageNumInfo != null) {
            Hashtable pageNumData = (Hashtable)dataTable.get(getPageNumberFieldName());
            if(pageNumData != null)
              pageNumInfo.put("FieldValue",pageNumData.get("FieldValue"));
          }
          fillOut(mg, dataTable);
        } // end of if
        else {
          if(mArgStorage.xtmFilePath != null
              && !(new File(mArgStorage.xtmFilePath)).exists())
            throw new FatalException("The meta file is not existed under " + mArgStorage.xtmFilePath);
          clonePagesWithModify(mPDFParser, mg, dataTable); 
        }
        // Kept for checkShowPageValue, which runs in the loop below.
        mDataTable = dataTable; //this is used for checking showPage value for field drop.
      }

      // Runs after merging so that show-page conditions see the merged data and link names are
      // already resolved by resolveLinkIds.
      Enumeration fieldInfos = formCollector.getFieldInfo().elements();
      
      while(fieldInfos.hasMoreElements()) {
        Hashtable fieldInfo = (Hashtable)fieldInfos.nextElement();
        if((String)fieldInfo.get("FieldShowPage") != null)
          dropFieldsAndPagesForPrintInstruction(fieldInfo);

        if((String)fieldInfo.get("FieldLinkSource") != null)
          setLinkSource(fieldInfo);
        
        if((String)fieldInfo.get("FieldLinkDest") != null)
          setLinkDestination(fieldInfo);
      }

      if (makeOutputFlat()) {
        PDFConverter cnv = new PDFConverter(mPDFParser);
        cnv.convertToFlat();
      }

      // Clearing the string means a later run cannot reuse setDataString data without setting it
      // again.
      xmlContents = null;
      
      // add page number if required
      if(pageNumInfo != null) {
        // The page key is derived from the field's object, and addPageNumbers returns the next
        // page number, with the total field used when the template has one.
        pageNumInfo.put("PageKey", FormUtil.getPageKey((Integer)pageNumInfo.get("FieldKey"), mPDFParser.getObjectStorage()));
        ContentsUtil cu = mPDFParser.getContentsUtil();
        if(pageTotalInfo == null) {
          mNextPageNumber = cu.addPageNumbers(pageNumInfo);
        }
        else {
          mNextPageNumber = cu.addPageNumbers(pageNumInfo, pageTotalInfo);
        }
      }
        
      /**
       * Insert the font file
       */
      FPUtil.embedSubsetTTF(mPDFParser.getPDFObjectDictionary(), mFontCtr);
      
      // Security is applied only when the config yields a non-empty set of security properties.
      Properties properties = FPUtil.getSecurityProps(mArgStorage.configProp);

      if(properties != null && properties.size()!=0)
        mPDFParser.getContentsUtil().setSecurity(properties);      
      // The stream is not closed here; process() closes the file stream it creates, and a
      // caller-supplied stream is left open for the caller.
      new PDFWriter(mPDFParser).generate(outStream);
      outStream = null;
      mPDFParser.clean();
      return true;
    } catch(Exception e) {
      throw e;
    }
  }
  
  /**
   * This method returns how to generate PDF file and returns result.
   * 
   * @return true if there is no error, false if there is
   */
  public boolean process()
  {
    boolean result = false;
    try {
      Logger.log("jre version ---> "+System.getProperty("java.version"),1);
      Runtime run = Runtime.getRuntime();
      // Config is collected here, so every method that reads configProp sees settings only from
      // this point on.
      mArgStorage.configProp = mConfigStorage.collectConfig();
      if(Logger.isEnabled(1) && mArgStorage.configProp != null) {
        Enumeration allConfigKeys = mArgStorage.configProp.keys();
        while(allConfigKeys.hasMoreElements()) {
          String key = (String)allConfigKeys.nextElement();
          Logger.log("Key ---> "+key+" , value ---> "+mArgStorage.configProp.getProperty(key), 1);
        }
      }
      
      if(mConfigStorage.locale != null) {
        this.mFontCtr.setLocale(mConfigStorage.locale);
      }
      // Either document-repeat key sends the whole job to processDocumentRepeat; the element-name
      // key is checked first, but the engine choice inside depends only on the full-path key.
      if(mArgStorage.configProp != null
          && mArgStorage.configProp.get("document-repeat-elementname") != null) {  
        result = processDocumentRepeat();
      }
      else if(mArgStorage.configProp != null
          && mArgStorage.configProp.get("document-repeat-fullpath-elementname") != null) {
        result = processDocumentRepeat();
      } // end of else if
      else if(mArgStorage.outputPDFStream != null)
        result = process(mArgStorage.outputPDFStream);
      else {
        // When no document-repeat key is set and no output stream was given, the output path must
        // be set; this branch drops both storages, so this instance cannot run process() a second
        // time.
        FileOutputStream outStream = new FileOutputStream(mArgStorage.outputPDFPath);
        result = process(outStream);
        outStream.close();
        outStream = null;
        mArgStorage = null;
        mConfigStorage = null;
      }

      // Runs on every path that did not throw; any Throwable is logged and the method returns the
      // current result, false unless processing finished.
      mFontCtr.cleanup();
      
      // The figure is the heap in use at this moment, not a difference from an earlier reading.
      // Example: 64 MB total with 40 MB free logs 24576K.
      long after = run.totalMemory() - run.freeMemory();
      Logger.log("Consumed Memory Size ---> "+(after/1024)+"K bytes", 1);

    } catch(Throwable t) {
      Logger.log(t);
    }

    return result;
  }
  
  /**
   * Caller aliases completely replace the template's alias info rather than being merged with it.
   */
  private XDOTable getAliasTable(FormInfoCollector formCollector)
      throws Exception
  {
    XDOTable aliasTable = formCollector.getAliasInfo();
    if(this.mArgStorage.aliasTable != null) {
      aliasTable = new XDOTable();
      Enumeration keys = this.mArgStorage.aliasTable.keys();
      while(keys.hasMoreElements()) {
        Object fieldId = keys.nextElement();
        aliasTable.addFieldInfo(fieldId, this.mArgStorage.aliasTable.get(fieldId));
      }
    }
    return aliasTable;
  }
  
  /**
   * Builds an FPXMLParser that knows the field info, the repeatable rows, the aliases and the
   * movable fields, then parses data in the usual source order. Unlike getDataFromXML, there is no
   * xfdfTable or setLOV fallback, and missing data throws.
   */
  private boolean processRepeatableFields(PDFParser pdfPrs,
      MergerEngine mg, FormInfoCollector formCollector)
      throws Exception
  {
    XDOTable eachRow = formCollector.getRepeatableInfo();
    if(eachRow != null) {
      XDOTable aliasTable = getAliasTable(formCollector);
      FPXMLParser xmlPrs = new FPXMLParser(formCollector.getFieldInfo(),
          eachRow.getValues(),
          aliasTable,
          formCollector.getMoveableFieldInfo());
      xmlPrs.setDebugTimestamp(mPDFParser.getDebugTimestamp());
      if(mDataXMLPath != null)
        xmlPrs.parseXML(mDataXMLPath);
      else if(this.mDataXMLStream != null)
        xmlPrs.parseXML(this.mDataXMLStream);
      else if(this.mDataReader != null)
        xmlPrs.parseXML(this.mDataReader);
      else if(this.xmlContents != null) {
        xmlPrs.parseXMLContents(xmlContents);
      }
      else {
        throw new FatalException("The data is not specified anywhere.");
      }
      return processRepeatableFields(pdfPrs, mg, formCollector, xmlPrs);
    }
    else
      return false;
  }
  
  /**
   * Removes the repeatable widgets from the pages and copies non-repeatable values into the
   * collector's field info, skipping names the template lacks. It then resolves links, fills the
   * fields, splits the row data across the repeat objects and composes pages for each object in
   * order.
   */
  private boolean processRepeatableFields(PDFParser pdfPrs,
      MergerEngine mg, FormInfoCollector formCollector, FPXMLParser xmlPrs)
      throws Exception
  {
    XDOTable eachRow = formCollector.getRepeatableInfo();
    RepeatEngine re = null;
    if(eachRow != null) {
      FormUtil.removeRepeatableWidgetsFromPage(pdfPrs);
      XDOTable tmpHash = xmlPrs.getNonRepeatableData();
      Hashtable fieldTable = formCollector.getFieldInfo();
      if (tmpHash.size() != 0) {
        Vector keys = tmpHash.getKeys();
        for(int i=0; i < keys.size(); i++){
          String key = (String)keys.elementAt(i);
          Hashtable tempHash = (Hashtable) fieldTable.get(key);
          if (tempHash != null)
            tempHash.put("FieldValue",tmpHash.getValue(key));
        }
      }
      resolveLinkIds(xmlPrs.getSimpleMergingData());
      mg.modify(fieldTable);
      RepeatObject[] repeatObjects =
          separateData(formCollector.getRepeatObjects(),
          xmlPrs.getRepeatableData());
      for(int i=0; i<repeatObjects.length; i++) {
        re = new RepeatEngine(pdfPrs, repeatObjects[i], null, null, mFontCtr, getTimeZone());
        re.composePages();
      }
      re = null;
      mDataTable = xmlPrs.getSimpleMergingData(); //used for checking showPage values later in the process.
      xmlPrs = null;
      return true;
    } 
    return false;
  }
  
  /**
   * Applies caller aliases to the data before filling; the method always returns null.
   */
  private Hashtable fillOut(MergerEngine mg, Hashtable dataTable) {
    if (mArgStorage.aliasTable != null)
      dataTable = FPUtil.applyAliases(dataTable, mArgStorage.aliasTable);
    mg.modify(dataTable);
    return null;
  }

  /**
   * Fills the form using a meta file: fields listed as overflow get their pages cloned once for
   * each extra value, and the fields are then modified with the meta file's default and per-field
   * attributes.
   */
  private void clonePagesWithModify(PDFParser pdfPrs,
      MergerEngine mg, Hashtable dataTable)
      throws Exception
  {
    OXFDFParser xtmPrs = null;
    long beginTime = System.currentTimeMillis();
    FormInfoCollector formCollector = pdfPrs.getFormCollector();
    Hashtable fieldInfo = formCollector.getFieldInfo();
    long afterBegin = System.currentTimeMillis();
    if(Logger.isEnabled(1)) {
      float timeSpend = (float) (afterBegin - beginTime)/(float)1000;
      Logger.log("Elapsed time to initialize FormInfoCollector ---> " +
        timeSpend + " secs", 1);
    }
    
    FormUtil.addAPToWidget(fieldInfo, pdfPrs);
    // Hashtable.clone is shallow, so the parsers below get their own key set but share each
    // field's inner table with fieldInfo.
    Hashtable fieldInfo2 = (Hashtable) fieldInfo.clone();
    Hashtable objectStorage = pdfPrs.getObjectStorage();
    
    Hashtable aliasTable = null;
    // Meta sources are tried as path, then stream, then stored bytes; with none of them the method
    // returns without modifying any field.
    if(mArgStorage.xtmFilePath != null) {
      xtmPrs = new OXFDFParser(FormUtil.getFullPath(mArgStorage.xtmFilePath), fieldInfo2);
    } else if(mArgStorage.xtmInputStream != null) {
      xtmPrs = new OXFDFParser(fieldInfo2, mArgStorage.xtmInputStream);
    } else if(mConfigStorage.xtmDataArray != null) {
      ByteArrayInputStream bais = new ByteArrayInputStream(mConfigStorage.xtmDataArray);
      xtmPrs = new OXFDFParser(fieldInfo2, bais);
      bais.close();
      bais = null;
      mConfigStorage.xtmDataArray = null;
    } else {
      return;
    }
    aliasTable = xtmPrs.getAliasTable();
    
    // Caller aliases take precedence over the meta file's alias table.
    if (mArgStorage.aliasTable != null)
      aliasTable = mArgStorage.aliasTable;
    
    /**
     * Apply Name Mapping
     */
    FormUtil.nameMapping(dataTable,aliasTable);
    
    /**
     * Separate Overflow Field which has more than one value
     */
    FieldSeparator fieldSeparator = new FieldSeparator(fieldInfo2, dataTable, xtmPrs.getOverflowFieldNames(), objectStorage, mFontCtr);
    PageDuplicate pageDuplication = new PageDuplicate(pdfPrs, mFontCtr);
    Hashtable dupInfo = fieldSeparator.getDupInfo();
    boolean needRefresh = false;
    // dupInfo maps a field's object key to a count, and each entry clones the page that holds that
    // field.
    for(Enumeration keys = dupInfo.keys(); keys.hasMoreElements();) {
      Integer fieldKey = (Integer)keys.nextElement();
      if(Logger.isEnabled(1))
        Logger.log("Field Key which is being duplicated -> " + fieldKey.toString(), 1);
      pageDuplication.cloneNewPage(FormUtil.getPageKey(fieldKey, objectStorage), (Integer)dupInfo.get(fieldKey));
      needRefresh = true;
    }
    
    if(needRefresh) {
      // After cloning, the collector re-reads the object dictionary so its field info reflects the
      // new pages.
      formCollector.setPDFInfo(pdfPrs.getPDFObjectDictionary(), pdfPrs.getRootKey());
      fieldInfo = formCollector.getFieldInfo();
    }
    
    mg.modify(fieldInfo2, xtmPrs.getDefaultFieldAttributes(), xtmPrs.getEachFieldAttributes());
  }
  
  /**
   * A missing "pdf-timezone" key or missing config ends in an exception that falls back to the JVM
   * default; an unrecognized ID gives GMT, as TimeZone.getTimeZone does for any unknown ID.
   */
  private TimeZone getTimeZone() {
    try {
      return TimeZone.getTimeZone((String) mArgStorage.configProp.get("pdf-timezone"));
    } catch (Throwable e) {
      return TimeZone.getDefault();
    }    
  }
  
  /**
   * Main method
   */
  public static void main(String[] args) {
    // "-version" on its own logs the version string; otherwise at least three arguments are
    // needed: template, data file and output file, plus an optional meta file.
    if (args.length == 1 && "-version".equals(args[0])) {
      if (Logger.isEnabled(1)) {
        Logger.log("Oracle BI Publisher 10.1.3.4.2", 1);
      }
      return;
    }
    if (args.length < 3) {
        Logger.log("usage : java oracle.apps.xdo.template.FormProcessor original_pdffile inputtext_file "
                + "new_pdffile metafile_path", 5);
        return;
    }
  
    FormProcessor processor = new FormProcessor();

    String originalpdf = args[0];
    String texttdf = args[1];
    String newpdf = args[2];
    String metafile = null;
    if(args.length==4)
        metafile = args[3];

    long beginTime = System.currentTimeMillis();
    processor.setTemplate(originalpdf);
    processor.setData( texttdf );
    processor.setOutput(newpdf);
    if(metafile != null)
        processor.setMetaInfo( metafile );
    try {
        processor.process();
    } catch(Exception e) {
      Logger.log(e);
    }
    long afterBegin = System.currentTimeMillis() - beginTime;
    float timeSpend = (float)afterBegin /(float)1000;
    if(Logger.isEnabled(1))
      Logger.log("The total processing time : " + timeSpend + " secs", 1);
  }
  
}
