/*
 * Builds the objects the data model service hands out: data query responses, data set contexts,
 * data services, formula expression handlers and reporting services. One shared instance, made on
 * first use, holds a table of output format byte codes, a map of registered server URLs and a flag
 * for the new formula mode, and the flag and URLs are passed on to each context it creates. Data
 * files are classed as binary or XML by checking their first bytes against a fixed header. A
 * classed file is then loaded into a data set, viewed at the request's context path, wrapped in a
 * DataStore and a ComponentPresenter, and returned as a DataQueryResponseImpl. A reporting service
 * is built by unpacking an XPT zip into in-memory caches keyed by entry name, taking the layout
 * and business view entries from them, and passing the field types, context and resources to
 * ReportingService.
 */
package oracle.xdo.template.online.dms.mediation;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;

import javax.xml.stream.XMLStreamException;

import oracle.xdo.common.io.Cache;
import oracle.xdo.common.io.CacheInputStream;
import oracle.xdo.common.io.CacheOutputStream;
import oracle.xdo.common.io.ZipFile;
import oracle.xdo.template.online.dms.api.DataQueryRequest;
import oracle.xdo.template.online.dms.api.DataQueryResponse;
import oracle.xdo.template.online.dms.api.IDataServices;
import oracle.xdo.template.online.dms.api.IDataSetContext;
import oracle.xdo.template.online.dms.api.IDataStore;
import oracle.xdo.template.online.dms.api.IReportingService;
import oracle.xdo.template.online.dms.common.BusinessContext;
import oracle.xdo.template.online.dms.common.DMSLoggerManager;
import oracle.xdo.template.online.dms.common.DataQueryException;
import oracle.xdo.template.online.dms.common.IData;
import oracle.xdo.template.online.dms.common.XDODmsException;
import oracle.xdo.template.online.dms.data.DataSetContext;
import oracle.xdo.template.online.dms.dataquery.ComponentModel;
import oracle.xdo.template.online.dms.dataquery.ComponentPresenter;
import oracle.xdo.template.online.dms.dataquery.DataQueryResponseImpl;
import oracle.xdo.template.online.dms.dataset.BusinessView;
import oracle.xdo.template.online.dms.dataset.DataSet;
import oracle.xdo.template.online.dms.dataset.DataSetImpl;
import oracle.xdo.template.online.dms.dataset.View;
import oracle.xdo.template.online.dms.formula.ExpressionHandler;
import oracle.xdo.template.online.dms.formula.FormulaException;
import oracle.xdo.template.online.dms.util.DMSDataUtil;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLParseException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Responsible for creating the objects necessary for DMS (Data Model Service):
 * 1> <em>DataQueryResponse</em> for UI or JSON presentation of Data Model Combination.
 * 2> <em>IDataServices</em> interface which provides data facilities to call back functions.
 * 3> <em>IDataSetContext</em> which holds the data populating facilities
 *    <em>(DataSet, BusinessContext, ...etc)</em>.
 * 4> <em>IReportingService</em> built from an XPT template and a data file.
 */
public class ServiceMediator implements IData
{
  /**
   * Shared logger, used for the missing-resource warning and the debug JSON dump.
   */
  protected static Logger sLog = DMSLoggerManager.getLogger("oracle.xdo.template.online.dms.service.impl");
  
  /**
   * The one shared instance, created by the first call to instance().
   */
  private static ServiceMediator sProvider = null;
  
  
  /**
   * Compared byte for byte with the start of a data stream; its length sets how many bytes are
   * peeked.
   */
  private static final byte[] BINARY_DATA_HEADER = {0x58, 0x44, 0x4F, 0x31, 0x31, 0x47, 0x46, 0x54, 0x42, 0x30, 0x31};
  

  /**
   * Check whether the InputStream is binary data or not. 
   * <p>
   * @param is InputStream
   * @return true if the stream starts with the binary data header
   */
  public static boolean isBinaryData(InputStream is ) {
    // Peeking needs mark and reset, because otherwise the bytes read would be lost to the later
    // reader; a stream that cannot be marked is reported as not binary.
    if (!is.markSupported()) {
      return false;
    }
    
    try {
      byte[] b = new byte[BINARY_DATA_HEADER.length];
      // The mark limit equals the header length, so reset returns to the start after reading that
      // many bytes and the caller's stream position is unchanged.
      is.mark(b.length);
      is.read(b);
      is.reset();
      // A stream shorter than the header leaves zeros in the unread tail of b, which differ from
      // the header's nonzero bytes, so it compares unequal.
      return Arrays.equals(b, BINARY_DATA_HEADER);
    } catch (IOException e) {
      // A read failure counts as not binary, so callers fall back to the XML format.
      oracle.xdo.common.log.Logger.log("Failed to check whether the data is binary or not.", 1);
      return false;
    }
  }
  
  /**
   * Check whether the file contains binary data or not. 
   * <p>
   * @param dataFile data file
   * @return true if the file starts with the binary data header
   */
  public static boolean isBinaryData(File dataFile) {
    // BufferedInputStream supports mark, which lets the stream overload peek; a missing or
    // unreadable file throws here and yields false, so callers choose XML.
    InputStream is = null;
    try {
      is = new BufferedInputStream(new FileInputStream(dataFile));
      return isBinaryData(is);
    } catch (Exception e) {
      oracle.xdo.common.log.Logger.log("Failed to check whether the data is binary or not.", 1);
      return false;
    } finally {
      // Closing in finally releases the file handle on every path; a close error is ignored
      // because the result is already decided.
      if (is != null) {
        try {
          is.close();
          is = null;
        }  catch (Exception e) {
          //Ignored.
        }
      }
    }
  }  
  
  // global format mapping
  private static Map<FORMAT, Byte> sOutputFormatMap = new HashMap<FORMAT, Byte>();
  
  /**
   * Server URLs registered on this mediator; createReportingService copies them into each new
   * business context's registered URLs.
   */
  private  Map<String, String> mServerURLMap = new TreeMap<String, String>();
  
  /**
   * Indicates whether using the new formula to process.
   */
  private boolean bUseNewFormula = false;
            
  /**
   * Fills the static format map with the byte codes that ReportingService receives; only
   * instance() calls this constructor, with false, so the new formula mode has to be turned on
   * through setUseNewFormula.
   */
  private ServiceMediator(boolean useNewFormula) {
    sOutputFormatMap.put(FORMAT.PDF, (byte) 1);
    sOutputFormatMap.put(FORMAT.PDFZ, (byte) 38);
    sOutputFormatMap.put(FORMAT.RTF, (byte) 2);
    sOutputFormatMap.put(FORMAT.HTML, (byte) 3);
    sOutputFormatMap.put(FORMAT.MHTML, (byte) 35);
    sOutputFormatMap.put(FORMAT.XLSX, (byte) 36);
    sOutputFormatMap.put(FORMAT.EXCEL, (byte) 4);
    sOutputFormatMap.put(FORMAT.EXCEL_MHTML, (byte) 5);
    sOutputFormatMap.put(FORMAT.PPTX, (byte) 26);
    sOutputFormatMap.put(FORMAT.PDFX, (byte) 15);
    sOutputFormatMap.put(FORMAT.PDFA, (byte) 11);
    sOutputFormatMap.put(FORMAT.PDFUA, (byte) 13);
    sOutputFormatMap.put(FORMAT.DOCX, (byte) 21);
    sOutputFormatMap.put(FORMAT.PPTMHT, (byte) 25);
    sOutputFormatMap.put(FORMAT.PagedHTML, (byte) 37);
    
    bUseNewFormula = useNewFormula;
  }
  
  /**
   * Lazy creation: the first call builds the mediator and every later call returns the same
   * object, so settings such as the formula flag and registered URLs are shared by all callers.
   */
  public static ServiceMediator instance() {
    if(sProvider == null) {
      sProvider = new ServiceMediator(false);
    }
    return sProvider;
  }
  
  
  /**
   * Create a data query response using the given data services.
   * 
   * <p>
   * @param dataRequest
   * @param dataServices
   * @throws DataQueryException
   */
  public DataQueryResponse generateDataQueryResponse(DataQueryRequest dataRequest, IDataServices dataServices)throws DataQueryException {
    // The model derived from the request supplies the context path and business context that the
    // later steps use.
    ComponentModel model = new ComponentModel(dataRequest);

    // The caller's services create the store for the model's context path; the cast on the next
    // line needs it to be this package's DataStore, or a ClassCastException follows.
    IDataStore dataStore = dataServices.createDataStore(model.getContextPath());
    // The presenter has to exist before populateFieldView, which receives both the model and the
    // presenter.
    ComponentPresenter presenter = new ComponentPresenter(model, dataStore);
    ((DataStore)dataStore).populateFieldView(model, presenter);
    DataQueryResponse response = new DataQueryResponseImpl(presenter);
    // In debug mode the JSON goes to standard output, then each selection row is printed with its
    // values separated by commas, one row per line.
    if(presenter.isDebugMode()) {
      presenter.printJsonData();
      System.out.println(presenter.toJson());
      
      DataQueryResponseImpl.SelectionImpl sel = (DataQueryResponseImpl.SelectionImpl)response.getSelection();
      for(int i=0; i<sel.getRowCount(); i++) {
        for(int j=0; j<sel.getColumnCount(); j++) {
          System.out.print(sel.getData(i, j)+", ");
        }
        System.out.println(" ");
      }
    }
    return response;
  }
  
  
  /**
   * Create a data query response with file input.
   * 
   * <p>
   * @param dataRequest
   * @param dataInput
   * @throws DataQueryException
   */
  public DataQueryResponse generateDataQueryResponse(DataQueryRequest dataRequest, File dataInput)
      throws DataQueryException {
    // Each phase's elapsed milliseconds is logged at level 1 as the difference between successive
    // checkpoints.
    long checkpoint0 = System.currentTimeMillis();
    ComponentModel model = new ComponentModel(dataRequest);

    long checkpoint1 = System.currentTimeMillis();
    oracle.xdo.common.log.Logger.log("[ServiceMediator] generateDataQueryResponse(File): creating component model: "
        + (checkpoint1 - checkpoint0) + "ms", 1);

    IDataSetContext.INPUT_FORMAT inputFormat;
    // The format comes from peeking the header: binary when the file starts with it, XML
    // otherwise, including when the file cannot be read.
    if (isBinaryData(dataInput)) {
      inputFormat = IDataSetContext.INPUT_FORMAT.BINARY;
    } else {
      inputFormat = IDataSetContext.INPUT_FORMAT.XML;
    }
    long checkpoint2 = System.currentTimeMillis();
    oracle.xdo.common.log.Logger.log("[ServiceMediator] generateDataQueryResponse(File): peeking file format: "
        + (checkpoint2 - checkpoint1) + "ms", 1);

    // Loads the file and builds the presenter in one step; a load failure comes back as
    // DataQueryException.
    ComponentPresenter presenter = loadModelData(model, dataInput, inputFormat);
    long checkpoint3 = System.currentTimeMillis();
    oracle.xdo.common.log.Logger.log("[ServiceMediator] generateDataQueryResponse(File): loading model data: "
        + (checkpoint3 - checkpoint2) + "ms", 1);

    // The response wraps the presenter, and its selection is read from the presenter in debug mode
    // below.
    DataQueryResponse response = new DataQueryResponseImpl(presenter);
    long checkpoint4 = System.currentTimeMillis();
    oracle.xdo.common.log.Logger.log("[ServiceMediator] generateDataQueryResponse(File): creating data query response: "
        + (checkpoint4 - checkpoint3) + "ms", 1);

    if (presenter.isDebugMode()) {
      System.out.println(presenter.toJson());

      DataQueryResponseImpl.SelectionImpl sel = (DataQueryResponseImpl.SelectionImpl)response.getSelection();
      for(int i=0; i<sel.getRowCount(); i++) {
        for(int j=0; j<sel.getColumnCount(); j++) {
          System.out.print(sel.getData(i, j)+", ");
        }
        System.out.println(" ");
      }
    }

    return response;
  }
  
  
  /**
   * Create a data query response with data set input.
   * <p>
   * @param dataRequest
   * @param dataSetInput
   * @throws DataQueryException
   */
  public DataQueryResponse generateDataQueryResponse(DataQueryRequest dataRequest, DataSet dataSetInput)throws DataQueryException {
    // Null inputs are rejected before any model is built.
    if(dataRequest == null) {
      throw new DataQueryException("Input of dataRequest is null!");
    }
    if(dataSetInput == null) {
      throw new DataQueryException("Input of dataSetInput is null!");
    }

    ComponentModel model = new ComponentModel(dataRequest);
    
    View view;
    // Unlike the file overload, nothing is loaded here: the view is taken from the data set the
    // caller supplies.
    view = dataSetInput.createView(model.getContextPath());

    // The store pairs the view with the model's business context.
    DataStore ds = new DataStore(view, model.getBusinessContext());
    ComponentPresenter presenter = new ComponentPresenter(model, ds);
    DataQueryResponse response = new DataQueryResponseImpl(presenter);
    if(presenter.isDebugMode()) {
      // In this overload the debug output goes to the logger at info level instead of standard
      // output.
      sLog.info(((DataQueryResponseImpl)response).serializeJson());      
    }
    return response;
  }
  
  
  /**
   * Builds a business view from the request's business context, loads the file into a data set by
   * format, creates a view at the context path, and wraps it in a DataStore and a presenter,
   * logging the time each step takes.
   */
  private ComponentPresenter loadModelData(ComponentModel requestTemplate, File dataInput, IDataSetContext.INPUT_FORMAT inputFormat)
      throws DataQueryException {
    long checkpoint0 = System.currentTimeMillis();

    BusinessContext businessContext = requestTemplate.getBusinessContext();
    DataSetImpl dataSet = null;
    BusinessView businessView = new BusinessView();
    // Read before the format branch, although only the XML branch passes it to the data set.
    businessView.readBusinessContext(businessContext);

    long checkpoint1 = System.currentTimeMillis();
    oracle.xdo.common.log.Logger.log("[ServiceMediator] loadModelData: reading business view context: "
        + (checkpoint1 - checkpoint0) + "ms", 1);

    // Binary data sets are built without the business view; the XML branch gives it to the
    // DataSetImpl constructor.
    if (inputFormat == IDataSetContext.INPUT_FORMAT.BINARY) {
      dataSet = new DataSetImpl(); // The businessView is not required in the binary format
      try {
        dataSet.load(dataInput, inputFormat);
      } catch (XDODmsException e) {
        String errMsg = "DataSet load failed for binary data.";
        throw new DataQueryException(errMsg, e);
      }
    } else if (inputFormat == IDataSetContext.INPUT_FORMAT.XML) {
      dataSet = new DataSetImpl(businessView);
      try {
        dataSet.load(dataInput, inputFormat);
      } catch (XDODmsException e) {
        String errMsg = "DataSet load failed for XML data.";
        throw new DataQueryException(errMsg, e);        
      }
    } else {
      // Any other format, including null, is rejected before a data set is loaded.
      String errMsg = "Unsupported input format!";
      throw new DataQueryException(errMsg);
    }

    long checkpoint2 = System.currentTimeMillis();
    oracle.xdo.common.log.Logger.log("[ServiceMediator] loadModelData: loading data set: "
        + (checkpoint2 - checkpoint1) + "ms, format: " + inputFormat, 1);

    
    View view = dataSet.createView(requestTemplate.getContextPath());
    long checkpoint3 = System.currentTimeMillis();
    oracle.xdo.common.log.Logger.log("[ServiceMediator] loadModelData: create view: "
        + (checkpoint3 - checkpoint2) + "ms", 1);

    DataStore dataStore = new DataStore(view, requestTemplate.getBusinessContext());
    long checkpoint4 = System.currentTimeMillis();
    oracle.xdo.common.log.Logger.log("[ServiceMediator] loadModelData: creating data source: "
        + (checkpoint4 - checkpoint3) + "ms", 1);

    ComponentPresenter presenter = new ComponentPresenter(requestTemplate, dataStore);
    long checkpoint5 = System.currentTimeMillis();
    oracle.xdo.common.log.Logger.log("[ServiceMediator] loadModelData: creating component presenter: "
        + (checkpoint5 - checkpoint4) + "ms", 1);

    return presenter;
  }
  
  
  /**
   * Fluent setter that returns this; it affects only contexts and data services created
   * afterwards.
   */
  public ServiceMediator setUseNewFormula(boolean useNewFormula) {
    bUseNewFormula = useNewFormula;
    return this;
  }
  
  /**
   * Create an expression handler to perform formula or total calculation.
   * 
   * @deprecated  
   */
  @Deprecated
  public ExpressionHandler createFormulaExpression(String formula,
                                             InputStream businessViewXml,
                                             Locale loc,
                                             TimeZone tz) throws FormulaException{
    // A parse failure is only printed, and the field types are then taken from the business view
    // as it stands.
    BusinessView bs = new BusinessView();
    try {
      bs.read(businessViewXml);      
    } catch(Exception e) {
      e.printStackTrace();
    }
    Map<String, String> fieldTypes = bs.getFieldTypes();
    
    return createFormulaExpression(formula, fieldTypes, loc, tz);
  }

  @Deprecated
  public ExpressionHandler createFormulaExpression(String formula,
                                             Map<String, String> fieldTypes,
                                             Locale loc,
                                             TimeZone tz) throws FormulaException{
    // Passes the field type map through to DMSDataUtil unchanged.
    return DMSDataUtil.createExpressionHandler(formula, fieldTypes, loc, tz); 
  }
  
  public ExpressionHandler createFormulaExpression(String formula,
                                             Document businessView,
                                             Locale loc,
                                             TimeZone tz) throws FormulaException{
    // Same as the map overload, except that the business view is given as a DOM document.
    return DMSDataUtil.createExpressionHandler(formula, businessView, loc, tz); 
  }
  
  /**
   * Parses the formula XML and builds the handler from its root element; each failure is printed
   * and rethrown as FormulaException with a message naming its kind.
   */
  public ExpressionHandler createFormulaExpression(InputStream formulaXmlIs,
                                                   Map<String, String> fieldTypes,
                                                   Locale loc,
                                                   TimeZone tz)  throws FormulaException {
      DOMParser domParser = new DOMParser();
      XMLDocument formulaDOM = null;
    
      try {
        domParser.parse(formulaXmlIs);
        formulaDOM = domParser.getDocument();        
        XMLElement root = (XMLElement)formulaDOM.getDocumentElement();
        return DMSDataUtil.createExpressionHandler(root, fieldTypes, loc, tz);
      } catch (XMLParseException e) {
        e.printStackTrace();
        throw new FormulaException("Parse exception!", e);
      } catch (SAXException e) {
        e.printStackTrace();
        throw new FormulaException("SAX exception!", e);
      } catch (IOException e) {
        e.printStackTrace();
        throw new FormulaException("IO exception!", e);        
      } catch (Exception e) {
        // Last in order, so it takes anything the earlier catches did not, including failures from
        // createExpressionHandler.
        e.printStackTrace();
        throw new FormulaException("Expression handler exception!", e);        
      }
  }
  
  /**
   * The caller fixes the format; the new formula flag is only ever set to true here, otherwise the
   * context keeps its own default.
   */
  public IDataSetContext createDataSetContext(File input, IDataSetContext.INPUT_FORMAT inputFormat, Map<String, String> fieldTypes, Locale locale, String timeZoneID) {
    IDataSetContext dsCtx = new DataSetContext(input, inputFormat, fieldTypes, locale, timeZoneID);
    if(bUseNewFormula) {
      dsCtx.getBusinessContext().setUseNewFormula(true);
    }
    return dsCtx;
  }
    
  /**
   * A repeated key replaces the earlier value; the entries are copied into business contexts only
   * when a reporting service is created later.
   */
  public void registerServerURL(String urlKey, String urlValue) {
    mServerURLMap.put(urlKey, urlValue);
  }
  
  public IDataSetContext createDataSetContext(File input, Map<String, String> fieldTypes, Locale locale, String timeZoneID) {
    // The format is chosen by peeking the file's header, as in the file-based query response.
    IDataSetContext dsCtx = new DataSetContext(input, (isBinaryData(input) ? 
          IDataSetContext.INPUT_FORMAT.BINARY: IDataSetContext.INPUT_FORMAT.XML), fieldTypes, locale, timeZoneID);
    if(bUseNewFormula) {
      dsCtx.getBusinessContext().setUseNewFormula(true);
    }
    return dsCtx;
  }
  
  /**
   * Construct Function Request Service interface with the given data set context
   * 
   * <p>
   * @param dataSetContext data set context, which holds the business context of the data 
   * @return
   */
  public IDataServices createDataServices(IDataSetContext dataSetContext) {
    BusinessContext businessContext = dataSetContext.getBusinessContext();
    // The flag is pushed into the context's business context, so the data set built next sees it.
    if(bUseNewFormula) {
      businessContext.setUseNewFormula(bUseNewFormula);
    }
    
    // The new data-package DataSet and the DataServices share this same business context.
    return new DataServices(new oracle.xdo.template.online.dms.data.DataSet(businessContext), dataSetContext);
  }
  
  
  
  /**
   * Construct Reporting Life Cycle Service with File  inputDataFile
   * 
   * <p>
   * @param reportXptTemplate
   * @param inputDataFile
   * @param locale
   * @param timeZoneID
   * @param properties
   * @return
   */
  public IReportingService createReportingService(InputStream reportXptTemplate, File inputDataFile, Locale locale, String timeZoneID, Properties properties) throws XDODmsException {
    // Peeks the file to pick binary or XML, then uses the overload that takes an explicit format.
    return createReportingService(reportXptTemplate, inputDataFile, isBinaryData(inputDataFile) ? 
          IDataSetContext.INPUT_FORMAT.BINARY : IDataSetContext.INPUT_FORMAT.XML, locale, timeZoneID, properties);
  }
    
    
  public IReportingService createReportingService(InputStream reportXptTemplate, File inputDataFile, IDataSetContext.INPUT_FORMAT inputFormat,
      Locale locale, String timeZoneID, Properties properties) throws XDODmsException {
    
    Map<String, Cache> resourceMap = null;
    try {
      // A broken template zip is printed and passed on to the caller, as when the reporting
      // service cannot be constructed.
      resourceMap = processInputStream(reportXptTemplate);
      // An empty Properties replaces null, so the later overload and ReportingService get a
      // non-null object.
      if (properties == null) {
        properties = new Properties();
      }
    } catch (XDODmsException e1) {
      e1.printStackTrace();
      throw e1;
    }

    BusinessView bs = new BusinessView();
    Map<String, String> dataTypes = null;

    // layout.xml becomes the template stream and businessView.xml supplies field types; a missing
    // entry yields null after a logged warning.
    InputStream rptUnzipped = getResource("layout.xml", resourceMap);
    InputStream bvInut = getResource("businessView.xml", resourceMap);

    try {
      // Read errors are printed but not thrown, and the field types are then taken from the
      // business view as it stands.
      bs.read(bvInut);
    } catch (IOException e) {
      e.printStackTrace();
    } catch (XMLStreamException e) {
      e.printStackTrace();
    }

    dataTypes = bs.getFieldTypes();
    
    // The whole resource map is passed along too, so the reporting service can reach the other zip
    // entries.
    IReportingService irs = createReportingService(rptUnzipped, inputDataFile, inputFormat, dataTypes, locale, timeZoneID,
        properties, resourceMap);

    return irs;
  }
  
  public IReportingService createReportingService(InputStream reportXptTemplate,
                                                  File inputDataFile,
                                                  IDataSetContext.INPUT_FORMAT inputFormat,
                                                  Map<String, String> fieldTypes,
                                                  Locale locale,
                                                  String timeZoneID,
                                                  Properties properties,
                                                  Map<String, Cache> resourceMap) throws XDODmsException {
    // The context is built with the explicit format, so the input file is not peeked again.
    IDataSetContext dsCtx = createDataSetContext(inputDataFile, inputFormat, fieldTypes, locale, timeZoneID);
    BusinessContext businessContext = dsCtx.getBusinessContext();
    //set server URL if available in properties
    if(properties != null) {
      // Only a String value is used, and any other type is ignored.
      Object srv_url_val = properties.get("xslt.CURRENT_SERVER_URL");
      if(srv_url_val != null && srv_url_val instanceof String) {
        String srv_url = (String)srv_url_val;
        //remove '' from URL 
        if(srv_url.startsWith("'")) {
          srv_url = srv_url.substring(1, srv_url.length()-1);
        }
        // The URL is registered under the key $CURRENT_SERVER_URL.
        businessContext.registerServerURL("$CURRENT_SERVER_URL", srv_url);        
      }
    }
    Map<String, String> srvURLs = businessContext.getRegisteredServerURLs();
    // putAll runs after the property registration, so a mediator entry with the same key replaces
    // the property value in this map.
    srvURLs.putAll(mServerURLMap);
    
    
    try {
      // The service gets the layout stream, a new data set over the business context, the context,
      // the shared format codes, the properties and the unpacked resources.
      return new ReportingService(reportXptTemplate, new oracle.xdo.template.online.dms.data.DataSet(businessContext), dsCtx, sOutputFormatMap, properties, resourceMap);
    } catch (XDODmsException e) {
      e.printStackTrace();
      // A construction failure is printed and passed on to the caller.
      throw e;
    }

  }

  /**
   * Utility method to read the contents of the zip file.
   * <p>
   * @throws XDODmsException
   */
  private static Map<String, Cache> processInputStream(InputStream xptZipInputStream) throws XDODmsException {
    // The XPT stream is turned into a zip; each non-directory entry is copied into a Cache keyed
    // by its full entry name, and a later entry with the same name replaces an earlier one.
    ZipFile xptZipFile = DMSDataUtil.makeInputZipFile(xptZipInputStream);
    Iterator<ZipEntry> zipEntries = xptZipFile.entries();
    Map<String, Cache> resourceMap = new HashMap<String, Cache>();
    ZipEntry zipEntry;
    while (zipEntries.hasNext()) {
      zipEntry = zipEntries.next();
      // Directory entries carry no content, so none of them is stored.
      if (zipEntry.isDirectory()) {
        continue;
      }
      InputStream is = null;
      try {
        is = xptZipFile.getInputStream(zipEntry);
        setResource(zipEntry.getName(), is, resourceMap);
      } catch (IOException ioex) {
        // A read failure on any entry aborts the whole unpack, and the entries read so far are
        // discarded with the map.
        throw new XDODmsException("Error reading XPT zip file.", ioex);
      } finally {
        try {
          // The entry stream is closed on every path, and a close error is ignored.
          if (is != null)
            is.close();
        } catch (IOException ioex) {
        }
      }
    }
    return resourceMap;
  }
  /**
   * Note: For long term persistence, make sure that the stream is closed after successful usage.
   */
  private static InputStream getResource(String resourceName, Map<String, Cache> resourceMap) {
    // A missing entry logs a warning and returns null, and callers receive that null as their
    // stream.
    if (!resourceMap.containsKey(resourceName)) {
      sLog.warning("mResourceMap doesn't contain " + resourceName);
      return null;
    }
    Cache resourceCache = resourceMap.get(resourceName);
    // Each call wraps the cache in a new stream, so every reader starts at the beginning of the
    // entry.
    return new CacheInputStream(resourceCache);
  }
  /**
   * Copies the stream into a new Cache in 2048-byte chunks and stores it only after the copy
   * finishes.
   */
  private static void setResource(String resourceName, InputStream is, Map<String, Cache> resourceMap) throws IOException {
    Cache resourceCache = new Cache();
    CacheOutputStream cos = null;
    try {
      cos = new CacheOutputStream(resourceCache);
      int bytes = 0;
      byte[] buffer = new byte[2048];
      while ((bytes = is.read(buffer, 0, buffer.length)) != -1)
      {
        // Only the count just read is written, since the last read of a stream often fills part of
        // the buffer.
        cos.write(buffer, 0, bytes);
      }

    } finally {
      if (cos != null) {
        // The output stream is closed before the cache is stored in the map.
        cos.close();
      }
    }
    // The cache is stored only after a complete copy; an IOException skips this line and leaves no
    // entry for the name.
    resourceMap.put(resourceName, resourceCache);
  }
}
