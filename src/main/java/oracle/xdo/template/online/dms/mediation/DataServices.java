package oracle.xdo.template.online.dms.mediation;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Logger;

import oracle.xdo.template.online.dms.api.ComponentService;
import oracle.xdo.template.online.dms.api.DataQueryRequest;
import oracle.xdo.template.online.dms.api.IDataServices;
import oracle.xdo.template.online.dms.api.IDataSetContext;
import oracle.xdo.template.online.dms.api.IViewContext;
import oracle.xdo.template.online.dms.api.internal.IComponentData;
import oracle.xdo.template.online.dms.api.internal.IDataSet;
import oracle.xdo.template.online.dms.common.DMSLoggerManager;
import oracle.xdo.template.online.dms.common.IData;
import oracle.xdo.template.online.dms.common.XDODmsException;
import oracle.xdo.template.online.dms.common.internal.DMSFilter;
import oracle.xdo.template.online.dms.data.ComponentData;
import oracle.xdo.template.online.dms.service.impl.ChartService;
import oracle.xdo.template.online.dms.service.impl.CrosstabService;
import oracle.xdo.template.online.dms.service.impl.DataFieldService;
import oracle.xdo.template.online.dms.service.impl.ListService;
import oracle.xdo.template.online.dms.service.impl.TableService;
import oracle.xdo.template.online.dms.service.impl.ViewContext;
import oracle.xdo.template.online.dms.service.xpt.XPTChart;
import oracle.xdo.template.online.dms.service.xpt.XPTCompositeField;
import oracle.xdo.template.online.dms.service.xpt.XPTCrosstab;
import oracle.xdo.template.online.dms.service.xpt.XPTList;
import oracle.xdo.template.online.dms.service.xpt.XPTTable;
import oracle.xdo.template.online.dms.util.DMSHelper;
import oracle.xdo.template.online.dms.util.DMSXmlUtil;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Mediates between XPT layout templates and the loaded data set: each acquire method parses one
 * template stream, finds its root element and wraps it in a ComponentService bound to this
 * service's data set and business context.
 */
public class DataServices extends DataSetService implements IDataServices {
    protected static Logger sLog = null;
    /**
     * Names of the aggregate and arithmetic functions in the older formula set, kept sorted in a
     * TreeSet.
     */
    static Set<String> sOldFunctions = new TreeSet<String>();
    
    /**
     * mLOVsMap and mCompCancelStatusMap are only created when a data set is present, so the
     * cancel-status methods need a non-null data set.
     */
    DMSFilter     mDMSFilter = null;
    Map<String, Set<String>>   mLOVsMap = null;
    Map<String, Boolean> mCompCancelStatusMap = null;
    
    static {
        sOldFunctions.add("summation");
        sOldFunctions.add("average");
        sOldFunctions.add("count");
        sOldFunctions.add("count-distinct");
        sOldFunctions.add("minimum");
        sOldFunctions.add("maximum");
        sOldFunctions.add("division");
        sOldFunctions.add("multiplication");
        sOldFunctions.add("addition");
        sOldFunctions.add("subtraction");          
    }
    
    static {
        sLog = DMSLoggerManager.getLogger("oracle.xdo.template.online.dms.service.mediation");        
    }    

    
    /**
     * The maps are created only when the superclass has a data set; without one,
     * setComponentCancelStatus and getComponentCancelStatus fail with a NullPointerException.
     */
    public DataServices(IDataSet dataSet, IDataSetContext dataSetContext) {
        super(dataSet, dataSetContext);
        if (mIDataSet != null) {
            mLOVsMap = new TreeMap<String, Set<String>>();
            mCompCancelStatusMap = new HashMap<String, Boolean>();
        }
    }
    
    @Override
    public ComponentService acquireComponentDataService(InputStream inputStreamForTemplate, IData.COMPONENT componentType) throws XDODmsException {
        ComponentService cs = null;
        String compServiceType = "";
        
        long serviceStart = System.currentTimeMillis();
        
        switch (componentType) {
        
        case TABLE:
            cs = acquireTableService(inputStreamForTemplate);
            compServiceType = IData.COMPONENT.TABLE.name();
            
            break;
   
        case CROSSTAB:
            cs = acquireCrosstabService(inputStreamForTemplate);
            compServiceType = IData.COMPONENT.CROSSTAB.name();
            break;
        
        case CHART:
            cs = acquireChartService(inputStreamForTemplate);
            compServiceType = IData.COMPONENT.CHART.name();
            
            break;
        
        case LIST:
            cs = acquireListService(inputStreamForTemplate);
            compServiceType = IData.COMPONENT.LIST.name();
            
            break;

        case DATA_FIELD:
            cs = acquireDataFieldService(inputStreamForTemplate);
            compServiceType = IData.COMPONENT.DATA_FIELD.name();
            
            break;

        case DYNAMIC_IMAGE:
            cs = acquireDynamicImageService(inputStreamForTemplate);
            compServiceType = IData.COMPONENT.DYNAMIC_IMAGE.name();
            
            break;

        // An unmatched type is only logged, so the method returns null and the timing line shows
        // an empty type name.
        default:
            sLog.severe("Undefined template name: " + componentType);
              
        }
        
        long serviceEnd = System.currentTimeMillis();
        // The millisecond difference is cast to double before dividing, so 1500 ms is logged as
        // 1.5 rather than 1.
        String metaServiceTime = "Component Metadata Service Time for " + compServiceType + " is " + (double)(serviceEnd - serviceStart)/1000 + " seconds.";
        sLog.info(metaServiceTime);
    
        return cs;
    }  
    
    /**
     * Creates and returns a ComponentService (implementation of IComponentService specifically) from the dynamicimage template input stream.
     * Throws XDODmsException if exception occurs
     * @param inputStreamForXptDynamicImage
     * @return the dynamic image component service
     * @throws XDODmsException
     */
    @Override
    public ComponentService acquireDynamicImageService(InputStream inputStreamForXptDynamicImage) throws XDODmsException {
        
        // Refreshed on every call so the new service sees the context's current input file, not
        // one cached at construction.
        mInputFile = mDataSetContext.getInputFile();
       
        XMLDocument xptDataFieldDoc = DMSXmlUtil.parse(inputStreamForXptDynamicImage);
        
        XMLElement firstDataFieldElement = (XMLElement) DMSXmlUtil.getFirstElementByTagName("DynamicImage", xptDataFieldDoc);
        
        // fall back to an external image
        if (firstDataFieldElement == null) 
            firstDataFieldElement = (XMLElement) DMSXmlUtil.getFirstElementByTagName("ExternalImage", xptDataFieldDoc);
     
        // The service is built on the parent of the image element, treated as the composite field.
        // If neither DynamicImage nor ExternalImage exists, the parent lookup throws a
        // NullPointerException, not an XDODmsException.
        XMLElement compositeFieldElement = (XMLElement) firstDataFieldElement.getParentNode();
        // An empty context path means the composite field is bound from the data set root.
        String contextPath = "";
        XPTCompositeField cf = new XPTCompositeField(compositeFieldElement, mBusinessContext, contextPath);
        IComponentData compData = new ComponentData(mIDataSet, cf);
        ComponentService cs = new DataFieldService(cf, compData, contextPath, mInputFile);
        
        return cs;
    }    

    /**
     * Creates and returns a ComponentService (implementation of IComponentService specifically) from the chart template input stream.
     * Throws XDODmsException if exception occurs
     * @param inputStreamForChartLayout
     * @return the chart component service
     * @throws XDODmsException
     */        
    @Override
    public ComponentService acquireChartService(InputStream inputStreamForChartLayout) throws XDODmsException {
        return acquireChartService(inputStreamForChartLayout, null);
    }
    
    /**
     * Creates and returns a ComponentService (implementation of IComponentService specifically) from the chart template input stream.
     * Throws XDODmsException if exception occurs
     * @param inputStreamForChartLayout
     * @param dataRequest
     * @return the chart component service
     * @throws XDODmsException
     */        
    @Override
    public ComponentService acquireChartService(InputStream inputStreamForChartLayout, DataQueryRequest dataRequest) throws XDODmsException {

    
        mInputFile = mDataSetContext.getInputFile();       
        XMLDocument xptForChart = DMSXmlUtil.parse(inputStreamForChartLayout);     
        // Chart is tried first; Gauge is only looked up when no Chart child exists, and bIsGauge
        // records which root was found.
        Element elem = DMSXmlUtil.getFirstChildByTagName("Chart", xptForChart);  
        XPTChart xptChart = null;
        
        boolean bIsGauge = false;
        
        //  if not found, check for gauge
        if (elem == null) {
            elem = DMSXmlUtil.getFirstChildByTagName("Gauge", xptForChart); 
            if (elem != null)
                bIsGauge = true;
        }
        
        if (elem != null) {
            // Without a request, the new formula mode is turned on only when the chart uses new
            // functions. With an explicit request it is always turned on. The flag is set on the
            // shared business context and is never reset here, so later components see it too.
            if (dataRequest == null) {                
                boolean hasNewFunction = DMSHelper.containsNewFunction(elem);
                if ( hasNewFunction ) {
                   mBusinessContext.setUseNewFormula(true);
                }   
                xptChart = new XPTChart((XMLElement)elem, mBusinessContext, bIsGauge);
            } else {
                mBusinessContext.setUseNewFormula(true);
                xptChart = new XPTChart((XMLElement)elem, mBusinessContext, bIsGauge, dataRequest);
            }
            
            String contextPath = xptChart.getContextPath();
            IComponentData compData = new ComponentData(mIDataSet, xptChart);          
            return new ChartService(xptChart, compData, contextPath, mInputFile, this);
        } else {
            throw new XDODmsException("XPT Document contains no chart element.");
        }      
    }
   
    @Override
    public ComponentService acquireCrosstabService(InputStream inputStreamForXptCrosstab) throws XDODmsException {
        // This default context path is replaced by the crosstab's own path once the template is
        // parsed.
        String contextPath = mDataSetContext.getContextPath();       
        mInputFile = mDataSetContext.getInputFile();       
        XMLDocument xptForCrosstab = DMSXmlUtil.parse(inputStreamForXptCrosstab);     
        Element elem = DMSXmlUtil.getFirstChildByTagName("Crosstab", xptForCrosstab);
        XPTCrosstab xptCrosstab = null;
          
        if (elem != null) {
            // These lookups search all descendants, not just direct children, so nested headers
            // and measures are counted too.
            NodeList rowList = ((XMLElement) elem).getElementsByTagName("RowHeader");
            NodeList colList = ((XMLElement) elem).getElementsByTagName("ColumnHeader");
            NodeList meaList = ((XMLElement) elem).getElementsByTagName("MeasureItem");        
            int rcnt = rowList.getLength();
            int ccnt = colList.getLength();
            int mcnt = meaList.getLength();
            
            String metaInfo = "This crosstab template has " + rcnt + " row headers, " + ccnt + " column headers, and " + mcnt + " measures.";
    
            // A crosstab with no row headers, column headers or measures at all is rejected. Any
            // one of the three is enough to go on.
            if ((rcnt + ccnt + mcnt) == 0) {
                sLog.severe(metaInfo);  
                throw new XDODmsException(metaInfo);
            } else {
                sLog.info(metaInfo);                    
            }
               
            xptCrosstab = new XPTCrosstab((XMLElement)elem, mBusinessContext);
            contextPath = xptCrosstab.getContextPath();
            
            IComponentData compData = new ComponentData(mIDataSet, xptCrosstab);          
            return new CrosstabService(xptCrosstab, compData, contextPath, mInputFile, this);
        } else {
            throw new XDODmsException("XPT Document contains no crosstab element.");           
        }
    }
        
    /**
     * Creates and returns a ComponentService (implementation of IComponentService specifically) from the list template input stream.
     * Throws XDODmsException if exception occurs
     * @param inputStreamForXptList
     * @return the list component service
     * @throws XDODmsException
     */
    @Override
    public ComponentService acquireListService(InputStream inputStreamForXptList) throws XDODmsException {
        mInputFile = mDataSetContext.getInputFile();       
        XMLDocument xptForList = DMSXmlUtil.parse(inputStreamForXptList);     
        XMLElement elem = DMSXmlUtil.getFirstChildByTagName("Selector", xptForList); 
        // binding is read before elem is checked; a missing Selector or binding element leaves the
        // binding path null, so one of the exceptions below is thrown.
        XMLElement binding = (elem == null) ? null : DMSXmlUtil.getFirstChildByTagName("binding", elem);
        // The list is bound to the parent of the binding's select path. A select with no parent
        // step yields an empty path, which is rejected below.
        String contextPath = (binding == null) ? null : DMSXmlUtil.parent(binding.getAttribute("select"));
        XPTList xptList = null;
         
        if (elem != null) {
            String metaInfo = "This selector template has binding path: " + contextPath;             
            if ((contextPath == null) || (contextPath.length() == 0)) {
                metaInfo = "This selector template has empty binding path!";
                sLog.severe(metaInfo);  
                throw new XDODmsException(metaInfo);
            } 

            sLog.info(metaInfo);
            xptList = new XPTList(elem, mBusinessContext, contextPath);
            contextPath = xptList.getContextPath();          
            IComponentData compData = new ComponentData(mIDataSet, xptList);          
            return new ListService(xptList, compData, contextPath, mInputFile);
        } else {
            throw new XDODmsException("XPT Document contains no Selector element.");           
        }    
    }  
    
    
    /**
     * Creates and returns a ComponentService (implementation of IComponentService specifically) from the data field template input stream.
     * Throws XDODmsException if exception occurs
     * @param inputStreamForXptDataField
     * @return the data field component service
     * @throws XDODmsException
     */
    @Override
    public ComponentService acquireDataFieldService(InputStream inputStreamForXptDataField) throws XDODmsException {
        mInputFile = mDataSetContext.getInputFile();

        XMLDocument xptDataFieldDoc = DMSXmlUtil.parse(inputStreamForXptDataField);
        // Only the first DataField is used, and the service is built on its parent element. A
        // template without any DataField throws a NullPointerException on the next line.
        XMLElement firstDataFieldElement = (XMLElement) DMSXmlUtil.getFirstElementByTagName("DataField", xptDataFieldDoc);
        XMLElement compositeFieldElement = (XMLElement) firstDataFieldElement.getParentNode();
        String contextPath = "";

        XPTCompositeField cf = new XPTCompositeField(compositeFieldElement, mBusinessContext, contextPath);
        IComponentData compData = new ComponentData(mIDataSet, cf);
        return new DataFieldService(cf, compData, contextPath, mInputFile);
    }

    /**
     * Creates and returns a ComponentService (implementation of IComponentService specifically) from the table template input stream.
     * The column index indicates which column data is to be assigned the group.
     * Throws XDODmsException if exception occurs
     * @param inputStreamForXptTable
     * @param columnIndex
     * @return the table component service
     * @throws XDODmsException
     */
    @Override
    public ComponentService acquireTableService(InputStream inputStreamForXptTable, int columnIndex) throws XDODmsException {
        // A null sort direction is passed on when the caller gives none.
        return acquireTableService(inputStreamForXptTable, columnIndex, null);
    }

    /**
     * Creates and returns a ComponentService (implementation of IComponentService specifically) from the table template input stream.
     * The column index indicates which column data is to be assigned the group.
     * Allows for a sort direction to be defined from this template.
     * Throws XDODmsException if exception occurs
     * @param inputStreamForXptTable
     * @param columnIndex
     * @param sortDirection
     * @return the table component service
     * @throws XDODmsException
     */
    @Override
    public ComponentService acquireTableService(InputStream inputStreamForXptTable, int columnIndex, String sortDirection) throws XDODmsException {
        mInputFile = mDataSetContext.getInputFile();
        
        XMLDocument xptForTable = DMSXmlUtil.parse(inputStreamForXptTable);
        Element elem = DMSXmlUtil.getFirstChildByTagName("DataTable", xptForTable);
        XPTTable xptTable = null;
        int columnCount = 1;

        if (elem != null) {
            // Only direct DataTableColumn children are counted, unlike the descendant search used
            // for crosstabs.
            NodeList colList = ((XMLElement)elem).getChildrenByTagName("DataTableColumn");
            columnCount = colList.getLength();          

            if (columnCount == 0) {                
                String errLog = "This table template has no columns!";
                sLog.severe(errLog);                      
                throw new XDODmsException(errLog);
            }

            // Both branches build the table the same way; a negative columnIndex is passed through
            // unchanged to XPTTable.
            if (columnIndex < 0) {
                xptTable = new XPTTable((XMLElement)elem, mBusinessContext, columnIndex, sortDirection);
            } else {            
                xptTable = new XPTTable((XMLElement)elem, mBusinessContext, columnIndex, sortDirection);
            }

            String contextPath = xptTable.getContextPath();
            IComponentData compData = new ComponentData(mIDataSet, xptTable);          
            ComponentService ts = new TableService(xptTable, compData, contextPath, mInputFile);

            return ts;         

        } else {
            String errLog = "Table template document contains no table element!";
            throw new XDODmsException(errLog);           
        }      
    }
    
    /**
     * Creates and returns a ComponentService (implementation of IComponentService specifically) from the table template input stream.
     * Centain column data in the returned data structure will be assigned the group.
     * Throws XDODmsException if exception occurs
     * @param inputStreamForXptTable
     * @return the table component service
     * @throws XDODmsException
     */   
    @Override
    public ComponentService acquireTableService(InputStream inputStreamForXptTable) throws XDODmsException {
        // -1 is the column index used when the caller names no grouping column.
        return acquireTableService(inputStreamForXptTable, -1, null);
    }
      
    /**
     * create view context
     */
    @Override
    public IViewContext createViewContext(Locale locale, String timeZoneID) throws XDODmsException {
        // Null arguments fall back to the business context's locale and time zone.
        Locale loc = locale;
        if (loc == null) {
            loc = mBusinessContext.getLocale();
        }
        
        String tzID = timeZoneID;
        if (tzID == null) {
            tzID = mBusinessContext.getTimeZoneID();
        }    
        
        IComponentData compData = new ComponentData(mIDataSet, mBusinessContext);
        return new ViewContext(compData, mBusinessContext, loc, tzID);
    }    
    
    @Override
    public void setComponentCancelStatus(String mID, boolean cancelStatus) {
        mCompCancelStatusMap.put(mID, Boolean.valueOf(cancelStatus));
    }
    
    @Override
    public boolean getComponentCancelStatus(String mID) {
        Boolean status = mCompCancelStatusMap.get(mID);
        // An id that was never set reads as not cancelled.
        return (status == null)? false: status.booleanValue();
    }
    
}
