package oracle.xdo.template.online.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Map;

import oracle.xdo.XDOException;
import oracle.xdo.common.log.Logger;
import oracle.xdo.template.online.common.XDOEngineException;
import oracle.xdo.template.online.dms.api.ComponentService;
import oracle.xdo.template.online.dms.api.DataQueryRequest;
import oracle.xdo.template.online.dms.api.IDataServices;
import oracle.xdo.template.online.dms.api.IRenderer;
import oracle.xdo.template.online.dms.api.IViewContext;
import oracle.xdo.template.online.dms.common.XDODmsException;
import oracle.xdo.template.online.dms.service.render.Renderer;
import oracle.xdo.template.online.engine.api.XDOReportEngine;
import oracle.xdo.template.online.engine.impl.XDOReportProcessFactoryImpl;
import oracle.xdo.template.online.engine.util.XDOReportProcessFactory;
import oracle.xdo.template.online.model.api.XDOReportContext;
import oracle.xdo.template.online.model.api.XDOReportContext.IRType;
import oracle.xdo.template.online.model.util.LOVContext;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The util class for render compoenent, especailly for XSL engine
 */
public class ComponentRenderer {
    
    /**
     * DYNAMIC_IMAGE is rendered only by the new engine; the old engine path throws for it.
     */
    public static enum Type {
        TABLE, CROSSTAB, CHART, LIST, DATA_FIELD, TABLE_FILTER, 
        HTML_CROSSTAB, DYNAMIC_IMAGE
    }
    
    public static enum EngineType {
        /**
         * Render component with old interactive engine
         */
        XSLT, 
        /**
         * Render component with new interactive engine
         */
        ENGINE2
    }
    
    /**
     * Attribute name written on the result root when a cache key is set; renderTableFilterXml uses
     * the same literal with a fixed value of "1".
     */
    static final String ATTRIBUTE_CASHKEY = "cacheKey";
    private Type mType;
    private DataContainer mData;
    private InputStream mLayoutXml;
    private Map<String,String> mMap;
    private Locale mLocale;
    private String mTzID;
    /**
     * Must be non-null and index-aligned with mFilterValue; both arrays are read without null
     * checks.
     */
    private String[] mFilterPath;
    private String[] mFilterValue;
    private String mCacheKey;
    private String mSortingOrder;
    private String mFormatMask;
    private String mFormatStyle;
    private String mDataFieldPath;
    /**
     * Defaults to 0 when never set and is passed as the max size or LOV limit for most new-engine
     * components.
     */
    private int mMaxValue;
    private Map<String, XMLDocument> mLovMap;
    private InputStream mDisplayItemXml;
    private Map<String,XMLDocument> mGeneratedLovMap;
    /**
     * Used only by the new engine's TABLE_FILTER path.
     */
    private int _columnIndex = 0;
    private DataQueryRequest mDataQueryRequest;
    
    /**
     * The new engine is the default, and it is also used whenever the data is not an xdo11g
     * XMLDocument, whatever this is set to.
     */
    private EngineType mEngineType = EngineType.ENGINE2;
    
    /**
     * Construct a renderer with component type
     * @param pType component type
     */
    public ComponentRenderer(Type pType) {
        mType = pType;
    }
    
    /**
     * Set the data container used by renderer
     * @param pData data container
     */
    public void setDataContainer(DataContainer pData) {
        mData = pData;
    }
    
    /**
     * set the layout definition xml input stream
     * @param pLayoutXml an input stream which representing layout definition
     */
    public void setLayout(InputStream pLayoutXml) {
        mLayoutXml= pLayoutXml;
    }
    
    /**
     * Set data type map used in current template
     * @param pMap data type map:
     *         Key: field full paht
     *         Value: field data type
     */
    public void setDataTypeMap(Map<String,String> pMap) {
        mMap = pMap;
    }
    
    /**
     * Set which(old/new) engine to be used
     * @param pType engine type
     */
    public void setEngineType(EngineType pType) {
        mEngineType = pType;
    }
    
    /**
     * Set locale
     * @param pLocale locale
     */
    public void setLocale(Locale pLocale) {
        mLocale = pLocale;
    }
    
    /**
     * Set timezone id
     * @param pTzID timezone id definition
     */
    public void setTimeZoneId(String pTzID) {
        mTzID = pTzID;
    }
    
    /**
     * Define the filter path applied for generating report
     * @param pFilterPath parameter paths
     */
    public void setFilterPath(String[] pFilterPath) {
        mFilterPath = pFilterPath;
    }
    
    /**
     * Set the parameter values applied for filter
     * @param pFilterValue parameter values
     */
    public void setFilterValue(String[] pFilterValue) {
        mFilterValue = pFilterValue;
    }
    
    /**
     * Set the cache key used by Viewer
     * @param pKey cache key
     */
    public void setCacheKey(String pKey) {
        mCacheKey = pKey;
    }
    
    /**
     * Set the max size applied to the view context
     * @param pMaxValue max value
     */
    public void setMaxValue(int pMaxValue) {
        mMaxValue = pMaxValue;
    }
    
    /**
     * Set the ording sorting order
     * @param pSortingOrder sort order
     */
    public void setSortingOrder(String pSortingOrder) {
        mSortingOrder = pSortingOrder;
    }
    
    /**
     * Set format style of returned LOV list
     * @param pFormatStyle format style
     */
    public void setFormatStyle (String pFormatStyle) {
        mFormatStyle = pFormatStyle;
    }
    
    /**
     * Set format mask of returned LOV list. An empty format mask is 
     * treated as no format mask by the new engine.
     * @param pFormatMask format mask
     */
    public void setFormatMask (String pFormatMask) {
        mFormatMask = pFormatMask;
    }
    
    /**
     * Set field path which the LOV need to be retrived
     * @param pDataFieldPath field path
     */
    public void setDataFieldPath(String pDataFieldPath) {
        mDataFieldPath = pDataFieldPath;
    }
    
    /**
     * Set the LOV map
     * @param pLovMap LOV map
     */
    public void setLovMap(Map<String,XMLDocument> pLovMap) {
        mLovMap = pLovMap;
    }
    
    /**
     * Set the Display Items xml stream
     * @param pDisplayItemXml display item xml stream
     */
    public void setDisplayItemXml(InputStream pDisplayItemXml) {
        mDisplayItemXml = pDisplayItemXml;
    }
    
    /**
     * Set the column index used when rendering the table filter
     * @param columnIndex index of the column
     */
    public void setColumnIndex (int columnIndex) {
        _columnIndex = columnIndex;
    }

    public void setDataQueryRequest(DataQueryRequest dataQueryRequest) {
        this.mDataQueryRequest = dataQueryRequest;
    }

    /**
     * Get the lov map generated by last render
     * @return lov map
     */
    public Map<String, XMLDocument> getGeneratedLovMap() {
        return mGeneratedLovMap;
    }
    
    /**
     * A new factory is created per call, so each render gets a fresh context and engine.
     */
    XDOReportEngine createReportEngine(IRType irType) throws XDOEngineException {
        XDOReportProcessFactory mFactory = new XDOReportProcessFactoryImpl();
        XDOReportContext ctx = mFactory.createReportContext(irType);
        return mFactory.createReportEngine(ctx);
    }

    /**
     * Render the component with option of using old interactive engine
     * @param pOs ouput stream
     * @throws XDOException
     */
    public void render(OutputStream pOs) throws XDOException {
        // The data container must be set before rendering; a null mData throws a
        // NullPointerException, which is wrapped as XDOException.
        try {
        
            // Only an xdo11g XMLDocument or an IDataServices is accepted; anything else is
            // rejected before any engine work starts.
            if (mData.getData() == null) {
                throw new XDOException("Data is null.");
            } else if (!(mData.getData() instanceof oracle.xdo11g.parser.v2.XMLDocument) && !(mData.getData() instanceof IDataServices)) {
                throw new XDOException("Wrong data type. Either XMLDocument or IDataServices "
                        + "can be set as data.");
            }
            
            // the old engine only handles xml document data
            if (mData.getData() instanceof oracle.xdo11g.parser.v2.XMLDocument) {
                
                Logger.log("Starting the standard interactive engine : " + mType, 1);
                
                // The old engine path is taken for XML data whatever the engine setting; XSLT with
                // IDataServices falls through to the new engine.
                XDOReportEngine irEngine = null;
                LOVContext lovCtx = null;
                oracle.xdo11g.parser.v2.XMLDocument data = (oracle.xdo11g.parser.v2.XMLDocument)mData.getData();
                oracle.xdo11g.parser.v2.XMLDocument result = null;
                
                switch (mType) {
                
                case TABLE: 
                    irEngine = createReportEngine(IRType.TABLE);
                    irEngine.setTimeZoneID(mTzID);
                    
                    result = irEngine.createHypercubeModel (mLayoutXml, data, mMap, mLocale, mFilterPath, mFilterValue);
                    
                    // put the newly generated cache key in the doc.
                    if (mCacheKey != null) {
                        // Only TABLE and DATA_FIELD carry the cache key on the old engine.
                        result.getDocumentElement().setAttribute(ATTRIBUTE_CASHKEY, mCacheKey);
                    }
                    
                    result.print (pOs);
                    break;
                    
                case CROSSTAB:  
                    irEngine = createReportEngine(IRType.CROSSTAB);
                    irEngine.setTimeZoneID(mTzID);
                    
                    result = irEngine.createHypercubeModel (mLayoutXml, data, mMap, mLocale, mFilterPath, mFilterValue);
                    result.print (pOs);
                    break;
                
                case HTML_CROSSTAB:  
                    irEngine = createReportEngine(IRType.HTML_CROSSTAB);
                    irEngine.setTimeZoneID(mTzID);
                    
                    result = irEngine.createHypercubeModel (mLayoutXml, data, mMap, mLocale, mFilterPath, mFilterValue);
                    result.print (pOs);
                    break;
                    
                case CHART:
                    irEngine = createReportEngine(IRType.CHART);
                    irEngine.setTimeZoneID(mTzID);
                    
                    result = irEngine.createHypercubeModel (mLayoutXml, data, mMap, mLocale, mFilterPath, mFilterValue);
                    result.print (pOs);
                    break;
                 
                // Both LOV types are queried through a crosstab engine; they differ only in how
                // the result is written.
                case TABLE_FILTER:
                case LIST: 
                    irEngine = createReportEngine(IRType.CROSSTAB);
                    
                    // create a LOV context and initiate it with essential attributes
                    lovCtx = new LOVContext(data, mDataFieldPath, mMap);
                    // mMap must hold the field path; a missing entry gives a null type.
                    lovCtx.setType(mMap.get(mDataFieldPath));
                    lovCtx.setSortOrder(mSortingOrder);
                    
                    // put parameter filters
                    for (int i=0; i<mFilterPath.length; i++) {
                        lovCtx.putFilter (mFilterPath[i], "equal", mFilterValue[i]);
                    }
                    
                    // The formatter is applied only when both the style and the mask are present.
                    if (mFormatStyle != null && mFormatMask != null)
                        lovCtx.setValueFormatter (mFormatStyle, mFormatMask);
                    
                    irEngine.setTimeZoneID(mTzID);
                    result = irEngine.getLOVs(lovCtx, mLocale);
                    
                    if (mType.equals(Type.LIST)) {
                        // the query has been perfromed, ready to generate result in xml. 
                        result.print(pOs);
                    } else if (mType.equals(Type.TABLE_FILTER)) {
                        // the query has been perfromed, render the values as lov xml. 
                        renderTableFilterXml(result, pOs);
                        
                    }
                    
                    break;
                    
                case DATA_FIELD:
                    // No time zone is set for data fields on the old engine, unlike the other
                    // component types.
                    irEngine = createReportEngine(IRType.DATAFIELD);
                    result = irEngine.transformDataFields (mLayoutXml, data, mMap, mLocale, mFilterPath, mFilterValue);
                    
                    // put the newly generated cache key in the doc.
                    if (mCacheKey != null) {
                        result.getDocumentElement().setAttribute(ATTRIBUTE_CASHKEY, mCacheKey);
                    }
                    
                    result.print (pOs);
                    break;
                    
                default: 
                    throw new XDOException("Component type not defined :" + mType);
                }     
                
                Logger.log("Finishing the standard interactive engine : " + mType, 1);
                
                return;
            } else {
                
                Logger.log("Starting the new interactive engine : " + mType, 1);
                
                if (mEngineType.equals(EngineType.XSLT)) {
                    Logger.log("XSLT engine cannot handle binary data. Using the new engine instead.", 1);
                }
                
                // Safe by the type check above: reaching here means the data is IDataServices.
                IDataServices data = (IDataServices)mData.getData();
                ComponentService compService = null;
                IRenderer renderer = null;
                IViewContext viewContext = null;
                XMLDocument lov = null;
                try {
                    switch (mType) {
                    case TABLE: 
                        compService = data.acquireTableService(mLayoutXml);
                        
                        if (mCacheKey != null) {
                            compService.setCacheKey(mCacheKey);
                        }
                        
                        renderer = compService.createRenderer();
                        ((Renderer)renderer).setDataServices (data);
                        viewContext = compService.createViewContext (mLocale, mTzID, null);
                        
                        // fetch all rows
                        viewContext.setMaxSize(Integer.MAX_VALUE);
                        
                        // The filter is added only when both arrays are non-empty; a null array
                        // throws a NullPointerException here.
                        if (mFilterPath.length > 0 && mFilterValue.length > 0) {
                            viewContext.addEqualityFilter (mFilterPath, mFilterValue);
                        }
                        
                        // Read before rendering and kept for getGeneratedLovMap; types without
                        // this step leave the previous render's map in place.
                        mGeneratedLovMap = viewContext.getLOVsMap();
                        
                        renderer.render (pOs, viewContext);
                        break;
                        
                    case CROSSTAB:  
                        compService = data.acquireCrosstabService(mLayoutXml);
                        
                        if (mCacheKey != null) {
                            compService.setCacheKey(mCacheKey);
                        }
                        
                        renderer = compService.createRenderer();
                        ((Renderer)renderer).setDataServices (data);
                        viewContext = compService.createViewContext (mLocale, mTzID, null);
                        viewContext.setMaxSize(mMaxValue);
                        
                        if (mFilterPath.length > 0 && mFilterValue.length > 0) {
                            viewContext.addEqualityFilter (mFilterPath, mFilterValue);
                        }
                        
                        mGeneratedLovMap = viewContext.getLOVsMap();
                        
                        renderer.render (pOs, viewContext);
                        break;
                    
                    case HTML_CROSSTAB:  
                        // Renders directly from the data services, without a view context, so
                        // filters, locale and the cache key are not applied.
                        data.renderHtmlCrosstab(mLayoutXml, pOs);
                        break;
                    
                    case CHART:
                        // A query request, when set, selects the chart service overload that takes
                        // it.
                        if(mDataQueryRequest!=null) {
                            compService = data.acquireChartService (mLayoutXml, mDataQueryRequest);
                        }
                        else {
                            compService = data.acquireChartService (mLayoutXml);
                        }
                        
                        if (mCacheKey != null) {
                            compService.setCacheKey(mCacheKey);
                        }
                        
                        renderer = compService.createRenderer();
                        ((Renderer)renderer).setDataServices (data);
                        viewContext = compService.createViewContext (mLocale, mTzID, null);
                        viewContext.setMaxSize(mMaxValue);
                        
                        if (mFilterPath.length > 0 && mFilterValue.length > 0) {
                            viewContext.addEqualityFilter (mFilterPath, mFilterValue);
                        }
                        
                        mGeneratedLovMap = viewContext.getLOVsMap();
                        
                        renderer.render(pOs, viewContext);
                        break;
                     
                    case LIST:
                        compService = data.acquireListService(mLayoutXml);
                        
                        if (mCacheKey != null) {
                            compService.setCacheKey(mCacheKey);
                        }
                        
                        renderer = compService.createRenderer();
                        viewContext = compService.createViewContext (mLocale, mTzID, null);
                        viewContext.setMaxSize(mMaxValue);
                        
                        if (mFilterPath.length > 0 && mFilterValue.length > 0) {
                            viewContext.addEqualityFilter (mFilterPath, mFilterValue);
                        }
                        
                        // set the format mask as null if it is empty
                        if (mFormatMask != null && mFormatMask.length() == 0)
                            mFormatMask = null;
                        
                        lov = viewContext.getLOVs(mDataFieldPath, mFormatStyle, mFormatMask, mSortingOrder);
                        
                        lov.print(pOs);
                        break;
                        
                    case TABLE_FILTER:
                        // Column index and sort order are given to the service here rather than to
                        // the view context.
                        compService = data.acquireTableService(mLayoutXml, _columnIndex, mSortingOrder);
                        viewContext = compService.createViewContext (mLocale, mTzID, null);
                        // For a table filter, mMaxValue limits the LOV size instead of the row
                        // count.
                        viewContext.setLOVsLimitSize (mMaxValue);
                        
                        if (mFilterPath.length > 0 && mFilterValue.length > 0) {
                            viewContext.addEqualityFilter (mFilterPath, mFilterValue);
                        }
                        
                        compService.createRenderer().render(pOs, viewContext);
                        break;
                        
                    case DATA_FIELD:
                        compService = data.acquireDataFieldService(mLayoutXml);
                        
                        if (mCacheKey != null) {
                            compService.setCacheKey(mCacheKey);
                        }
                        
                        renderer = compService.createRenderer();
                        viewContext = compService.createViewContext (mLocale, mTzID, null);
                        
                        if (mFilterPath.length > 0 && mFilterValue.length > 0) {
                            viewContext.addEqualityFilter (mFilterPath, mFilterValue);
                        }
                        
                        renderer.render(pOs, viewContext);
                        break;
                        
                    case DYNAMIC_IMAGE:
                        compService = data.acquireDynamicImageService(mLayoutXml);
                        
                        if (mCacheKey != null) {
                            compService.setCacheKey(mCacheKey);
                        }
                        
                        renderer = compService.createRenderer();
                        viewContext = compService.createViewContext (mLocale, mTzID, null);
                        
                        if (mFilterPath.length > 0 && mFilterValue.length > 0) {
                            viewContext.addEqualityFilter (mFilterPath, mFilterValue);
                        }
                        renderer.render(pOs, viewContext);
                        break;
                        
                    default:
                        throw new XDOException("Component type not defined :" + mType);
                    } 
                } catch (XDODmsException e)  {
                    String errLog = "Error in new interactive engine : " + e.getMessage();
                    Logger.log(errLog, 5);
                    throw new XDOException(errLog, e);
                }
                
                Logger.log("Finishing the new interactive engine : " + mType, 1);
                return;
            }
        } catch (IOException e) {
            throw new XDOException(e);
        } catch (XDOEngineException e) {
            throw new XDOException("Old Engine Exception has been thrown! ", e);
        } catch (Exception e) {
            throw new XDOException(e);
        }
    }
    
    /**
     * render the "value" elements of the result(Document) as an lov xml document
     * with one "v" element per value.
     * 
     * @param pData data
     * @param pOs ouput stream
     */
    private void renderTableFilterXml(Document pData, OutputStream pOs) throws IOException {
        // Collects every "value" element anywhere in the result, whatever its depth.
        NodeList values = pData.getElementsByTagName ("value");
        oracle.xdo11g.parser.v2.XMLDocument lovdoc = new oracle.xdo11g.parser.v2.XMLDocument();
        Element lov = lovdoc.createElement("lov");
        // The size and flags are fixed: there are never more rows and the cache key is always "1",
        // because every value found is output.
        lov.setAttribute("has-more-rows", "false");
        lov.setAttribute("cacheKey", "1");
        lov.setAttribute("actualSize", values.getLength()+"");
        lovdoc.appendChild(lov);
        Element v = null;
        
        for (int i=0, l=values.getLength(); i<l; i++) {
            v = lovdoc.createElement("v");
            // Only text content is copied, so markup inside a value element is flattened.
            v.setTextContent(values.item(i).getTextContent());
            lov.appendChild(v);
        }
        
        lovdoc.print(pOs);
    }
}
