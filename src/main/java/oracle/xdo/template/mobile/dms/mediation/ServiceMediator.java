/*
 * Turns chart and report requests plus their data into query responses, chart bytes, formula
 * handlers, data set contexts and reporting services. For a data file, the first bytes are checked
 * against an 11-byte header to choose BINARY or XML loading. The loaded data set is cut into a
 * view at the request's context path, wrapped in a DataStore and handed to a ComponentPresenter,
 * which backs the returned DataQueryResponseImpl. Report templates arrive as zip streams whose
 * non-directory entries are buffered into an in-memory map of Cache objects, and layout.xml and
 * businessView.xml are read from that map before a ReportingService is built. One lazily created
 * instance holds the formula-mode flag and the server URL map that later context and service calls
 * read.
 */
package oracle.xdo.template.mobile.dms.mediation;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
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
import oracle.xdo.template.mobile.dms.api.DataQueryRequest;
import oracle.xdo.template.mobile.dms.api.DataQueryResponse;
import oracle.xdo.template.mobile.dms.api.IDataServices;
import oracle.xdo.template.mobile.dms.api.IDataSetContext;
import oracle.xdo.template.mobile.dms.api.IDataStore;
import oracle.xdo.template.mobile.dms.api.IReportingService;
import oracle.xdo.template.mobile.dms.common.BusinessContext;
import oracle.xdo.template.mobile.dms.common.DMSLoggerManager;
import oracle.xdo.template.mobile.dms.common.DataQueryException;
import oracle.xdo.template.mobile.dms.common.IData;
import oracle.xdo.template.mobile.dms.common.TreeNode;
import oracle.xdo.template.mobile.dms.common.XDODmsException;
import oracle.xdo.template.mobile.dms.data.DataSetContext;
import oracle.xdo.template.mobile.dms.dataquery.ChartGenerator;
import oracle.xdo.template.mobile.dms.dataquery.ComponentModel;
import oracle.xdo.template.mobile.dms.dataquery.ComponentPresenter;
import oracle.xdo.template.mobile.dms.dataquery.DataQueryResponseImpl;
import oracle.xdo.template.mobile.dms.dataset.BusinessView;
import oracle.xdo.template.mobile.dms.dataset.DataSet;
import oracle.xdo.template.mobile.dms.dataset.DataSetImpl;
import oracle.xdo.template.mobile.dms.dataset.View;
import oracle.xdo.template.mobile.dms.formula.ExpressionHandler;
import oracle.xdo.template.mobile.dms.formula.FormulaException;
import oracle.xdo.template.mobile.dms.util.DMSDataUtil;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLParseException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class ServiceMediator implements IData{
    protected static Logger sLog = DMSLoggerManager.getLogger("oracle.xdo.template.mobile.dms.service.impl");
    /**
     * Holds the single instance created by instance(), so every caller shares its formula flag and
     * its registered server URLs.
     */
    private static ServiceMediator sProvider = null;

    /**
     * Signature compared against the first bytes of a data stream; its length of 11 fixes how many
     * bytes isBinaryData marks, reads and compares.
     */
    private final static byte[] BINARY_DATA_HEADER = new byte[] { 88, 68, 79, 49, 49, 71, 70, 84, 66, 48, 49 };

    /**
     * Checks the InputStream to see if it is binary data.
     *
     * @param is the inputStream to check for binary data
     * @return returns true if the InputStream is for binary data, else false
     */
    public static boolean isBinaryData(InputStream is) {
        // Without mark support the peeked bytes could not be pushed back, so such streams are
        // reported as not binary; a bare FileInputStream, for example, returns false here, which
        // is why the File overload wraps it in a BufferedInputStream.
        if (!is.markSupported()) {
            return false;
        }

      	try {
        	byte[] b = new byte[11];

        	// The mark limit equals the number of bytes read, so reset() returns the stream to
        	// where it started and the caller can still parse the data from its beginning.
        	is.mark(b.length);
        	is.read(b);
        	is.reset();

        	// Only an exact match of all 11 bytes counts as binary; callers treat every other
        	// result as XML.
        	return Arrays.equals(b, BINARY_DATA_HEADER);
       	} catch (IOException e) {
       	    // A read failure is logged and reported as not binary, so callers fall back to XML
       	    // loading.
       	    oracle.xdo.common.log.Logger.log("Failed to check whether the data is binary or not.", 1);
       	}
       	return false;
    }

    /**
     * Checks the File to see if it is binary data.
     *
     * @param dataFile the file to check for binary data
     * @return returns true if the File is for binary data, else false
     */
    public static boolean isBinaryData(File dataFile) {
    	InputStream is = null;
        // Any failure while opening or reading the file, such as a missing path, is logged and
        // answered with false, so the caller treats the file as XML; the finally block closes the
        // stream whenever it was opened.
        try {
            is = new BufferedInputStream(new FileInputStream(dataFile));
            return isBinaryData(is);
        } catch (Exception e) {
            oracle.xdo.common.log.Logger.log("Failed to check whether the data is binary or not.", 1);
        } finally {
            if (is != null) {
                try {
                    is.close();
                    is = null;
                } catch (Exception e) {}
            }
        }
        return false;
    }

    /**
     * Maps each output FORMAT to the byte code handed to every ReportingService. The entries are
     * put by the instance initializer below, which runs when the private constructor is used, so
     * the map is filled once instance() has created the shared object.
     */
    private static Map<FORMAT, Byte> sOutputFormatMap = new HashMap<FORMAT, Byte>();
    {
        sOutputFormatMap.put(FORMAT.PDF, (byte)1);
        sOutputFormatMap.put(FORMAT.PDFZ, (byte)38);
        sOutputFormatMap.put(FORMAT.RTF, (byte)2);
        sOutputFormatMap.put(FORMAT.HTML, (byte)3);
        sOutputFormatMap.put(FORMAT.MHTML, (byte)35);
        sOutputFormatMap.put(FORMAT.XLSX, (byte)36);
        sOutputFormatMap.put(FORMAT.EXCEL, (byte)4);
        sOutputFormatMap.put(FORMAT.EXCEL_MHTML, (byte)5);
        sOutputFormatMap.put(FORMAT.PPTX, (byte)26);
        sOutputFormatMap.put(FORMAT.PDFX, (byte)15);
        sOutputFormatMap.put(FORMAT.PDFA, (byte)11);
        sOutputFormatMap.put(FORMAT.PDFUA, (byte)13);
        sOutputFormatMap.put(FORMAT.DOCX, (byte)21);

        sOutputFormatMap.put(FORMAT.PPTMHT, (byte)25);
        sOutputFormatMap.put(FORMAT.PagedHTML, (byte)37);
    }
    
    /**
     * Server URLs registered through registerServerURL; the TreeMap keeps one value per key, so
     * registering a key again replaces its URL, and each new reporting service gets these entries
     * copied in.
     */
    private Map<String, String> mServerURLMap = new TreeMap<String, String>();
    /**
     * Read by the data set context and data services factories; only a true value is pushed into a
     * BusinessContext, and a false value leaves the context's own setting unchanged.
     */
    private boolean bUseNewFormula = true; // default to new formula

    private ServiceMediator(boolean useNewFormula) {
    	bUseNewFormula = useNewFormula;
    }

    /**
     * Lazily creates the shared object in the old formula mode; a caller wanting the new mode
     * calls setUseNewFormula afterwards, which changes the mode for every later user of the same
     * instance.
     */
    public static ServiceMediator instance() {
        if (sProvider == null) {
            sProvider = new ServiceMediator(false); // default to use old formula
        }
        return sProvider;
    }

    public DataQueryResponse generateDataQueryResponse(DataQueryRequest dataRequest, IDataServices dataServices)
                                                                                    throws DataQueryException {
        ComponentModel model = new ComponentModel(dataRequest);
        IDataStore dataStore = dataServices.createDataStore(model.getContextPath());
        ComponentPresenter presenter = new ComponentPresenter(model, dataStore);
        ((DataStore)dataStore).populateFieldView(model, presenter);
        DataQueryResponse response = new DataQueryResponseImpl(presenter);
        // Debug output goes to standard out: first the presenter's JSON, then one comma-separated
        // line per selection row.
        if (presenter.isDebugMode()) {
            presenter.printJsonData();
            
            System.out.println(presenter.toJson());
            
            DataQueryResponseImpl.SelectionImpl sel = (DataQueryResponseImpl.SelectionImpl)response.getSelection();
            for (int i=0; i<sel.getRowCount(); i++) {
            	for (int j=0; j<sel.getColumnCount(); j++) {
            		System.out.print(sel.getData(i, j) + ", ");
            	}
                System.out.println(" ");
            }
        }
        return response;
    }

    public DataQueryResponse generateDataQueryResponse(DataQueryRequest dataRequest, File dataInput)
                                                                                    throws DataQueryException {
    	// Each stage is timed with wall-clock checkpoints and logged at level 1, so model
    	// creation, format detection, data loading and response creation can be told apart when a
    	// request is slow.
    	long checkpoint0 = System.currentTimeMillis();
        ComponentModel model = new ComponentModel(dataRequest);

    	long checkpoint1 = System.currentTimeMillis();
    	oracle.xdo.common.log.Logger.log("[ServiceMediator] generateDataQueryResponse(File): creating component model: " + (checkpoint1-checkpoint0) + "ms", 1);

        // Input Data Format 
        IDataSetContext.INPUT_FORMAT inputFormat = 
                isBinaryData(dataInput) ? IDataSetContext.INPUT_FORMAT.BINARY : IDataSetContext.INPUT_FORMAT.XML;

    	long checkpoint2 = System.currentTimeMillis();
    	oracle.xdo.common.log.Logger.log("[ServiceMediator] generateDataQueryResponse(File): peeking file format: " + (checkpoint2-checkpoint1) + "ms", 1);
        // Loads the file, builds the view, store and presenter, and evaluates analytic functions,
        // all before any response object exists.
        ComponentPresenter presenter = loadModelData(model, dataInput, inputFormat);
    	long checkpoint3 = System.currentTimeMillis();
    	oracle.xdo.common.log.Logger.log("[ServiceMediator] generateDataQueryResponse(File): loading model data: " + (checkpoint3-checkpoint2) + "ms", 1);

        DataQueryResponse response = new DataQueryResponseImpl(presenter);
    	long checkpoint4 = System.currentTimeMillis();
    	oracle.xdo.common.log.Logger.log("[ServiceMediator] generateDataQueryResponse(File): creating data query response: " + (checkpoint4-checkpoint3) + "ms", 1);
        
        // The request property debug must be exactly the string true; it is applied after the
        // response is built, so it only switches on the printing below.
        if ("true".equals(dataRequest.getProperty("debug")))
        {
        	presenter.setDebugMode(true);
        }
        if (presenter.isDebugMode()) {
            presenter.printJsonData();
            
            DataQueryResponseImpl.SelectionImpl sel = (DataQueryResponseImpl.SelectionImpl)response.getSelection();
            TreeNode<DataQueryResponse.Selection.Field> rowRoot = sel.getRows();
            List<TreeNode<DataQueryResponse.Selection.Field>> children = rowRoot.getChildren();
            List<TreeNode<DataQueryResponse.Selection.Field>> colChildren = sel.getColumns().getChildren();

            // With no row children the selection has a single implicit row, so each column is
            // printed with the value found at the row root and that column.
            if (children.size() == 0)
        	{
            for (int i=0; i<colChildren.size(); i++) {
                TreeNode<DataQueryResponse.Selection.Field> child =  colChildren.get(i);
                String label =  child.getData().getLabel();
                System.out.println("Col " + i + ", label: " 
                    + child.getData().getLabel()
                    + ", data: "
                    + sel.getData(rowRoot.getData(), child.getData()));               
            }
        	}

            for (int i=0; i<sel.getRowCount(); i++) {
                // Row labels are printed only when row children exist; the row index then fetches
                // the child, so the row count must not exceed the number of children.
                if (children.size() > 0)
                {
                TreeNode<DataQueryResponse.Selection.Field> child =  children.get(i);
                String label =  child.getData().getLabel();
                System.out.println("Row " + i + ", label: " + child.getData().getLabel());
                }
                
            	for (int j=0; j<sel.getColumnCount(); j++) {
            		List<Object> data = sel.getData(i, j);
            		System.out.print(j + ": [");
            		for (int k = 0; k < data.size(); k++) {
            			// Integer entries are printed together with the whole cell list; every
            			// other entry is cast to Number, so a non-numeric entry throws
            			// ClassCastException here.
            			if (data.get(k) instanceof Integer) {
            				System.out.print(data.get(k) + ", data: " + sel.getData(i, j));
            			} else {
	            			double dbl = ((Number)data.get(k)).doubleValue();
	            			// Large values are shown in millions with two decimals, smaller ones
	            			// rounded to two decimals. For example, 123456789 becomes 12345.6789,
	            			// rounds to 12346 and prints as 123.46, while 3.14159 becomes 314.159,
	            			// rounds to 314 and prints as 3.14.
	            			if (dbl > 10000000) {
	            				dbl = dbl / 10000;
	            				dbl = Math.round(dbl);
	            				dbl = dbl / 100;
	            			} else {
	            				dbl = dbl * 100;
	            				dbl = Math.round(dbl);
	            				dbl = dbl / 100;
	            			}
	            			System.out.print(dbl + ", ");
            			}
            		}
               		System.out.print("]\n");
            	}
                System.out.println(" ");
            }
        }
        return response;
    }

    public DataQueryResponse generateDataQueryResponse(DataQueryRequest dataRequest, DataSet dataSetInput)
                                                                                        throws DataQueryException {
        // Both inputs are checked up front, so a missing argument surfaces as a DataQueryException
        // instead of failing deeper in model or view creation.
        if (dataRequest == null) {
            throw new DataQueryException("Input of dataRequest is null!");
        }

        if (dataSetInput == null) {
            throw new DataQueryException("Input of dataSetInput is null!");
        }
        ComponentModel model = new ComponentModel(dataRequest);
        // The caller's already loaded data set is reused; only a view at the request's context
        // path and a DataStore over it are created.
        View view = dataSetInput.createView(model.getContextPath());
        DataStore dataStore = new DataStore(view, model.getBusinessContext());
        ComponentPresenter presenter = new ComponentPresenter(model, dataStore);
        DataQueryResponse response = new DataQueryResponseImpl(presenter);
        if (presenter.isDebugMode()) {
            // In debug mode the response's JSON form goes to the logger at info level instead of
            // standard out.
            sLog.info(((DataQueryResponseImpl)response).serializeJson());
        }
        return response;

    }

    @Deprecated
    public byte[] generateChart(DataQueryResponse dataQueryResponse,
                                                                String xptDocument,
                                                                String mimeType, Document businessView,
                                                                Locale locale,
                                                                TimeZone timeZone) throws DataQueryException
                                                                {
        ChartGenerator chartGenerator = new ChartGenerator();
        return chartGenerator.generate(dataQueryResponse, xptDocument, mimeType, businessView, locale, timeZone);
    }

    /**
     * Takes the chart settings from the request instead of from separate template, MIME type,
     * locale and time zone arguments; a new ChartGenerator is created for each call.
     */
    public byte[] generateChart(DataQueryRequest dataQueryResquest, DataQueryResponse dataQueryResponse)
    throws DataQueryException {
        ChartGenerator chartGenerator = new ChartGenerator();
        return chartGenerator.generate(dataQueryResponse, dataQueryResquest);
    }

    /**
     * Builds the presenter for a data file. The request's business context is read into a
     * BusinessView, and the file is loaded into a DataSetImpl according to its format. A view is
     * then cut at the context path, and a DataStore and a ComponentPresenter are layered on top of
     * it.
     */
    private ComponentPresenter loadModelData(ComponentModel requestTemplate, File dataInput,
            IDataSetContext.INPUT_FORMAT inputFormat) throws DataQueryException {

    	long checkpoint0 = System.currentTimeMillis();
        BusinessContext businessContext = requestTemplate.getBusinessContext();
        DataSetImpl dataSet = null;
        BusinessView businessView = new BusinessView();
        businessView.readBusinessContext(businessContext);

    	long checkpoint1 = System.currentTimeMillis();
    	oracle.xdo.common.log.Logger.log("[ServiceMediator] loadModelData: reading business view context: " + (checkpoint1-checkpoint0) + "ms", 1);
        
        // Select data set load method by the input format
        if (inputFormat == IDataSetContext.INPUT_FORMAT.BINARY) {
            dataSet = new DataSetImpl();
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
            // Reached for any other INPUT_FORMAT value, so a new format needs its own branch above
            // to be loadable.
            String errMsg = "Unsupported input format!";
            throw new DataQueryException(errMsg);
        }

    	long checkpoint2 = System.currentTimeMillis();
    	oracle.xdo.common.log.Logger.log("[ServiceMediator] loadModelData: loading data set: " + (checkpoint2-checkpoint1) + "ms, format: "+ inputFormat, 1);

    	View view = dataSet.createView(requestTemplate.getContextPath());
    	
    	long checkpoint3 = System.currentTimeMillis();
    	oracle.xdo.common.log.Logger.log("[ServiceMediator] loadModelData: create view: " + (checkpoint3-checkpoint2) + "ms", 1);

        DataStore dataStore = new DataStore(view, requestTemplate.getBusinessContext());

    	long checkpoint4 = System.currentTimeMillis();
    	oracle.xdo.common.log.Logger.log("[ServiceMediator] loadModelData: creating data source: " + (checkpoint4-checkpoint3) + "ms", 1);

        ComponentPresenter presenter = new ComponentPresenter(requestTemplate, dataStore);
    	long checkpoint5 = System.currentTimeMillis();
    	oracle.xdo.common.log.Logger.log("[ServiceMediator] loadModelData: creating component presenter: " + (checkpoint5-checkpoint4) + "ms", 1);

        // Analytic functions are evaluated here, once, so this happens before
        // generateDataQueryResponse builds the response around the presenter.
        presenter.evaluateAnalyticFunctions();
        return presenter;
    }
    
    /**
     * Returns this so the call can be chained after instance(); the flag affects only contexts and
     * data services created after the call.
     */
    public ServiceMediator setUseNewFormula(boolean useNewFormula) {
       bUseNewFormula = useNewFormula;
       return this;
    }

	@Deprecated
    public ExpressionHandler createFormulaExpression(String formula, InputStream businessViewXml, Locale loc, TimeZone tz) throws FormulaException
    {
    	BusinessView bs = new BusinessView();
    	// A read failure is printed and ignored, so the field types come from whatever the
    	// BusinessView holds after the failed read.
    	try 
		{
			bs.read(businessViewXml);
        } 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		Map<String, String> fieldTypes = bs.getFieldTypes();
		return createFormulaExpression(formula, fieldTypes, loc, tz);
    }

    @Deprecated
	public ExpressionHandler createFormulaExpression(String formula, Map<String, String> fieldTypes, Locale loc, TimeZone tz)
	throws FormulaException
	{
		
		return DMSDataUtil.createExpressionHandler(formula, fieldTypes, loc, tz);	
    }

    /**
     * Passes the business view as a parsed DOM instead of a field type map; the next overload adds
     * parameter data types and values to what DMSDataUtil receives.
     */
    public ExpressionHandler createFormulaExpression(String formula, Document businessView, Locale loc, TimeZone tz)
    		throws FormulaException
    {
		return DMSDataUtil.createExpressionHandler(formula, businessView, loc, tz);	
    }

    public ExpressionHandler createFormulaExpression(String formula, Document businessView, Map<String, String> paramDataTypes, Map<String, Object> paramValues, Locale loc, TimeZone tz)
			throws FormulaException
	{
		return DMSDataUtil.createExpressionHandler(formula, businessView, paramDataTypes, paramValues, loc, tz);	
	}

    public ExpressionHandler createFormulaExpression(InputStream formulaXmlIs, Map<String, String> fieldTypes, Locale loc, TimeZone tz)
    throws FormulaException
    {
        // Parses the formula XML and passes its root element on; every failure is printed and
        // rethrown as a FormulaException whose message names the kind of error.
        DOMParser domParser = new DOMParser();
        XMLDocument formulaDOM = null;
        try 
        {
            domParser.parse(formulaXmlIs);
            formulaDOM = (XMLDocument)domParser.getDocument();
            XMLElement root = (XMLElement)formulaDOM.getDocumentElement();                                
            return DMSDataUtil.createExpressionHandler(root, fieldTypes, loc, tz);
        } 
        catch (XMLParseException e) 
        {
            e.printStackTrace();
            throw new FormulaException("Parse exception!", e);
        } 
        catch (SAXException e) 
        {
            e.printStackTrace();
            throw new FormulaException("SAX exception!", e);
        } 
        catch (IOException e) 
        {
            e.printStackTrace();
            throw new FormulaException("IO exception!", e);
        } 
    	catch (Exception e) 
    	{
    		// This broad catch comes last so that the specific catches above keep their own
    		// messages; it also catches a FormulaException raised by createExpressionHandler and
    		// wraps it again.
    		e.printStackTrace();
    		throw new FormulaException("Expression handler exception!", e);
    	}
   }
 
    public IDataSetContext createDataSetContext(File input, IDataSetContext.INPUT_FORMAT inputFormat, 
    		Map<String, String> fieldTypes, Locale locale, String timeZoneID){
        // The caller's format is used as given, without checking the file's leading bytes.
        IDataSetContext dsCtx = new DataSetContext(input, inputFormat, fieldTypes, locale, timeZoneID);
        
        // Only a true flag is pushed into the context's business context; with false the context
        // keeps its own default.
        if (bUseNewFormula)
        {
          dsCtx.getBusinessContext().setUseNewFormula(true);
        }        
        
        return dsCtx;
    }

    /**
     * Entries are copied into a business context only when a reporting service is created, so a
     * URL registered later reaches only services created after it.
     */
    public void registerServerURL(String urlKey, String urlValue)
    {
        mServerURLMap.put(urlKey, urlValue);
    }

    public IDataSetContext createDataSetContext(File input, Map<String, String> fieldTypes, Locale locale, String timeZoneID) {
        // The format is detected from the file's leading bytes, so a file that cannot be read is
        // treated as XML.
        IDataSetContext dsCtx = new DataSetContext(input, isBinaryData(input) ? IDataSetContext.INPUT_FORMAT.BINARY : IDataSetContext.INPUT_FORMAT.XML, 
                fieldTypes, locale, timeZoneID);

        if (bUseNewFormula)
        {
        	dsCtx.getBusinessContext().setUseNewFormula(true);
        }        
        
       	return dsCtx;
    }

    /**
     * The same BusinessContext object taken from the context is given to the new data set, so the
     * formula flag set here applies to both the context and the data set.
     */
    public IDataServices createDataServices(IDataSetContext dataSetContext) {
        BusinessContext businessContext = dataSetContext.getBusinessContext();
        if (bUseNewFormula)
        {
            businessContext.setUseNewFormula(bUseNewFormula);
        }        
        return new DataServices(new oracle.xdo.template.mobile.dms.data.DataSet(businessContext),
                dataSetContext);
    }
    
    public IReportingService createReportingService(InputStream reportXptTemplate, File inputDataFile, Locale locale, String timeZoneID, Properties properties) throws XDODmsException {
    	// Detects the data file's format first, then continues with the overload that takes an
    	// explicit format.
    	return createReportingService(reportXptTemplate, inputDataFile, isBinaryData(inputDataFile) ? IDataSetContext.INPUT_FORMAT.BINARY : IDataSetContext.INPUT_FORMAT.XML
    			, locale, timeZoneID, properties);
    }

    public IReportingService createReportingService(InputStream reportXptTemplate,  // Input Stream of Template Report XPT
            File inputDataFile, IDataSetContext.INPUT_FORMAT inputFormat, Locale locale, String timeZoneID, Properties properties) throws XDODmsException {

    	Map<String, Cache> resourceMap = null;

    	try
    	{
    		// If the template cannot be unzipped, the error is logged and passed on to the caller,
    		// as when the reporting service cannot be constructed.
    		resourceMap = processInputStream(reportXptTemplate);
    		// A missing Properties object is replaced by an empty one, so the ReportingService
    		// always receives a non-null Properties.
    		if (properties == null)
    			properties = new Properties();
    	}
    	catch (XDODmsException e1)
    	{
    		e1.printStackTrace();
    		throw e1;
    	}
        BusinessView bs = new BusinessView();
        Map<String, String> dataTypes = null;

        // Entry names must match exactly, so both files have to sit at the archive root; a missing
        // entry yields null after a logged warning.
        InputStream rptUnzipped = getResource("layout.xml", resourceMap);
        InputStream bvInut = getResource("businessView.xml", resourceMap);

        // Business view read errors are printed and ignored, leaving the field types of whatever
        // was read, and the service is still built.
        try {
            bs.read(bvInut);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XMLStreamException e) {
            e.printStackTrace();
        }
        dataTypes = bs.getFieldTypes();

        // The whole resource map of unzipped template entries is passed on along with the layout
        // stream.
        IReportingService irs = createReportingService(rptUnzipped,
                            inputDataFile, inputFormat,
                            dataTypes,
                            locale, timeZoneID,
                            properties, resourceMap);
        
        return irs;
    }
    
    public IReportingService createReportingService(InputStream reportXptTemplate,  // Input Stream of Template Report XPT
                                                    File inputDataFile, IDataSetContext.INPUT_FORMAT inputFormat,
                                                    Map<String, String> fieldTypes,                  // the field name and data type.
                                                    Locale locale, String timeZoneID, Properties properties, Map<String, Cache> resourceMap ) throws XDODmsException {
    	        
        // Builds the data set context with the given format and field types; the formula flag is
        // applied inside createDataSetContext.
        IDataSetContext dsCtx = createDataSetContext(inputDataFile, inputFormat, fieldTypes, locale, timeZoneID);
        BusinessContext businessContext = dsCtx.getBusinessContext();
        
        // register the current server URL given in the properties, stripping surrounding quotes
        if (properties != null)
        {
            // Only a String value is used; a property of any other type is ignored and no current
            // server URL is registered.
            Object srv_url_val = properties.get("xslt.CURRENT_SERVER_URL") ;
            if ( ( srv_url_val != null ) && ( srv_url_val instanceof String ) )  {
                String srv_url = (String) srv_url_val;
                // A value starting with a single quote loses its first and last characters, so
                // 'abc' becomes abc.
                if (srv_url.startsWith("'")) {
                    srv_url = srv_url.substring(1, srv_url.length()-1);
                }
                businessContext.registerServerURL("$CURRENT_SERVER_URL", srv_url);
            }        
        }
        // The instance's registered URLs are copied after the current server URL, so a
        // $CURRENT_SERVER_URL entry in this instance's map replaces the one taken from the
        // properties.
        Map<String, String> srvURLs = businessContext.getRegisteredServerURLs();
        srvURLs.putAll(mServerURLMap);
        
        try {
            // The output format table and the resource map are handed to the service, together
            // with a new data set bound to the same business context as the data set context.
            return new ReportingService(reportXptTemplate, new oracle.xdo.template.mobile.dms.data.DataSet(businessContext), 
                    dsCtx, sOutputFormatMap, properties, resourceMap);
        } catch (XDODmsException e) {
            e.printStackTrace();
            // A failed ReportingService construction is logged and passed on to the caller.
            throw e;
        }
    }
    
    /**
     * Buffers every non-directory entry of the template zip into a Cache keyed by its full entry
     * name; when two entries share a name, the one read last is kept. A read error on any entry
     * aborts with an XDODmsException, and each entry stream is closed whether or not copying
     * succeeded.
     */
    private static Map<String, Cache> processInputStream(InputStream xptZipInputStream) throws XDODmsException
    {
        ZipFile xptZipFile = DMSDataUtil.makeInputZipFile(xptZipInputStream);
        Iterator<ZipEntry> zipEntries = xptZipFile.entries();
        Map<String, Cache> resourceMap = new HashMap<String, Cache>();

        while (zipEntries.hasNext()) 
        {
            ZipEntry zipEntry = zipEntries.next();
            
            if (zipEntry.isDirectory()) 
            {
                // directories are skipped
                continue;
            }
    
            InputStream is = null;
            try 
            {
                is = xptZipFile.getInputStream(zipEntry);
                setResource(zipEntry.getName(), is, resourceMap);
            } 
            catch (IOException ioex) 
            {
                throw new XDODmsException("Error reading XPT zip file.", ioex);
            }
            finally 
            {
                try 
                {
                    if (is != null) 
                    {
                        is.close();
                        is = null;
                    }
                } 
                catch (IOException ioex) 
                {
                }
            }
        }

        return resourceMap;
    }
    
    /**
     * Returns a new CacheInputStream over the cached bytes on each call; callers receive null for
     * a missing entry and must handle it.
     */
    private static InputStream getResource(String resourceName, Map<String, Cache> resourceMap) {
    	if (resourceMap.containsKey(resourceName) == false) {
    		sLog.warning("mResourceMap doesn't contain " + resourceName);
    		return null;
    	} else {
    		Cache resourceCache = resourceMap.get(resourceName);
    		return new CacheInputStream(resourceCache);
    	}
    }				
    
    /**
     * Copies the stream in 2048-byte chunks into a fresh Cache. The map is updated only after the
     * copy finishes, so a failed read adds no partial entry, and the output stream is closed
     * either way.
     */
    private static void setResource(String resourceName, InputStream is, Map<String, Cache> resourceMap) throws IOException {
    	Cache resourceCache = new Cache();
    	CacheOutputStream cos = null;
    	try {
    		cos = new CacheOutputStream(resourceCache);
    		int bytes = 0;
    		byte[] buffer = new byte[2048];
    		while ((bytes = is.read(buffer, 0, buffer.length)) != -1) {
    			cos.write(buffer, 0, bytes);
    		}		
    	} finally {
    		if (cos != null) {
    			cos.close();
    		}
    	}
    	resourceMap.put(resourceName, resourceCache);
    }
        
}
