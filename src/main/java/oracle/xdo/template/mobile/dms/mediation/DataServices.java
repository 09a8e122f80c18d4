/*
 * Turns component template streams into services bound to one data set. Each acquire method parses
 * the XPT template, finds the component's root element, and wraps it in the matching XPT model
 * built with the shared business context. It then pairs that model with the data set through
 * ComponentData and returns a component-specific service. acquireComponentDataService dispatches
 * on the component type and logs how long the build took. Chart acquisition can switch the shared
 * business context into new-formula mode, which then holds for later components built on that same
 * context.
 */
package oracle.xdo.template.mobile.dms.mediation;

import java.io.InputStream;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Logger;

import oracle.xdo.template.mobile.dms.api.ComponentService;
import oracle.xdo.template.mobile.dms.api.DataQueryRequest;
import oracle.xdo.template.mobile.dms.api.IDataServices;
import oracle.xdo.template.mobile.dms.api.IDataSetContext;
import oracle.xdo.template.mobile.dms.api.IViewContext;
import oracle.xdo.template.mobile.dms.api.internal.IComponentData;
import oracle.xdo.template.mobile.dms.api.internal.IDataSet;
import oracle.xdo.template.mobile.dms.common.BusinessContext;
import oracle.xdo.template.mobile.dms.common.DMSLoggerManager;
import oracle.xdo.template.mobile.dms.common.IData;
import oracle.xdo.template.mobile.dms.common.XDODmsException;
import oracle.xdo.template.mobile.dms.common.internal.DMSFilter;
import oracle.xdo.template.mobile.dms.data.ComponentData;
import oracle.xdo.template.mobile.dms.service.impl.ChartService;
import oracle.xdo.template.mobile.dms.service.impl.CrosstabService;
import oracle.xdo.template.mobile.dms.service.impl.DataFieldService;
import oracle.xdo.template.mobile.dms.service.impl.ListService;
import oracle.xdo.template.mobile.dms.service.impl.TableService;
import oracle.xdo.template.mobile.dms.service.impl.ViewContext;
import oracle.xdo.template.mobile.dms.service.xpt.XPTChart;
import oracle.xdo.template.mobile.dms.service.xpt.XPTCompositeField;
import oracle.xdo.template.mobile.dms.service.xpt.XPTCrosstab;
import oracle.xdo.template.mobile.dms.service.xpt.XPTList;
import oracle.xdo.template.mobile.dms.service.xpt.XPTTable;
import oracle.xdo.template.mobile.dms.util.DMSHelper;
import oracle.xdo.template.mobile.dms.util.DMSXmlUtil;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DataServices extends DataSetService implements IDataServices {

    /**
     * Sorted set of function names, filled once in the static initializer when the class loads.
     */
    static Set<String> sOldFunctions = new TreeSet<String>();
    protected static Logger sLog;
    
    /**
     * Both fields start null; the constructor creates mLOVsMap only when a data set is present.
     */
    DMSFilter mDMSFilter = null;
    Map<String,Set<String> > mLOVsMap = null;
      
    static {
        // Populate sOldFunctions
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
        
        // The logger is assigned here in the same static block, so it is ready before any instance
        // method logs.
        sLog = DMSLoggerManager.getLogger("oracle.xdo.template.mobile.dms.service.mediation");
    }
 
    public DataServices(IDataSet dataSet, IDataSetContext dataSetContext) {
        super(dataSet, dataSetContext);
        // mIDataSet is set by the superclass constructor, so this check must follow the super
        // call.
        if (mIDataSet != null) {
            mLOVsMap = new TreeMap<String,Set<String> >();
        }
    }
    
    @Override
    public ComponentService acquireComponentDataService(InputStream inputStreamForTemplate, IData.COMPONENT componentType)
            throws XDODmsException {
        // Stays null, and the type name stays empty, when the switch reaches the default case, so
        // callers can receive null.
        ComponentService cs = null;
        String compServiceType = "";
        long serviceStart = System.currentTimeMillis();
        switch (componentType) {
        // TABLE goes through the one-argument overload, which requests column index -1 and no sort
        // direction.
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
        default:
            sLog.severe("Undefined template name: " + componentType);
        break;
        }
        // Elapsed milliseconds are divided by 1000.0 to log seconds, for example 1500 ms becomes
        // 1.5 seconds.
        long serviceEnd = System.currentTimeMillis();
        String metaServiceTime = "Component Metadata Service Time for " +
        compServiceType + " is " + (serviceEnd - serviceStart)/1000.0+ " seconds.";
        sLog.info(metaServiceTime);
        return cs;
    }
    

    @Override
    public ComponentService acquireDynamicImageService(InputStream inputStreamForXptDynamicImage)
            throws XDODmsException {
        // Every acquire path refreshes mInputFile from the data set context before building, so
        // the service always receives the current input file.
        mInputFile = mDataSetContext.getInputFile();
        XMLDocument xptDataFieldDoc = DMSXmlUtil.parse(inputStreamForXptDynamicImage);
        // A DynamicImage element is preferred; ExternalImage is searched only when none is found.
        // One of the two must exist, because its parent is read next.
        XMLElement firstDataFieldElement = (XMLElement) DMSXmlUtil.getFirstElementByTagName("DynamicImage",xptDataFieldDoc);
        if ( firstDataFieldElement == null) { // for <ExternalImage> Tag
            firstDataFieldElement = (XMLElement) DMSXmlUtil.getFirstElementByTagName("ExternalImage",xptDataFieldDoc);
        }
        // The composite field is built from the image element's parent, not the image element
        // itself, and uses an empty context path.
        XMLElement compositeFieldElement = 
            (XMLElement) firstDataFieldElement.getParentNode();
        String contextPath = "";
        XPTCompositeField cf = new XPTCompositeField(compositeFieldElement, mBusinessContext, contextPath);
        IComponentData compData = new ComponentData(mIDataSet, cf);
        ComponentService cs = new DataFieldService(cf, compData, contextPath, mInputFile);
        return cs;
    }

    @Override
    public ComponentService acquireChartService(InputStream inputStreamForChartLayout)
        throws XDODmsException {
        // The overload without a data request passes null, which selects the template-driven
        // formula mode below.
        return acquireChartService(inputStreamForChartLayout, null);
    }

    @Override
    public ComponentService acquireChartService(InputStream inputStreamForChartLayout, DataQueryRequest dataRequest)
        throws XDODmsException {

        mInputFile = mDataSetContext.getInputFile();
        //define input stream for a chart template file
        XMLDocument xptForChart = DMSXmlUtil.parse(inputStreamForChartLayout);
        Element elem = DMSXmlUtil.getFirstChildByTagName("Chart", xptForChart);
        XPTChart xptChart = null;
        boolean bIsGauge = false;
        // A Gauge element is accepted only when no Chart element exists; finding one marks the
        // chart as a gauge.
        if ( elem == null) { // For the <Gauge> Tag support
            elem = DMSXmlUtil.getFirstChildByTagName("Gauge", xptForChart);
            if ( elem != null){
               bIsGauge = true;
            }
        } 
        if (elem != null) {
            // Without a request, new-formula mode is turned on only if the element uses a new
            // function. Nothing in this class sets the flag back to false, so it stays on for the
            // shared business context.
            if ( dataRequest == null) {
                boolean hasNewFunction = DMSHelper.containsNewFunction(elem);
                if (hasNewFunction) {
                    mBusinessContext.setUseNewFormula(true);
                }
            
                xptChart = new XPTChart((XMLElement) elem, mBusinessContext, bIsGauge);
            } else {
                // Use V2 formula when sending new data request
                mBusinessContext.setUseNewFormula(true);
                // Use another constructor with a adr request.
                xptChart = new XPTChart((XMLElement) elem, mBusinessContext, bIsGauge, dataRequest);
            }
            // The service uses the context path worked out by the chart model, and it also
            // receives this object.
            String contextPath = xptChart.getContextPath();
            IComponentData compData = new ComponentData(mIDataSet, xptChart);
            ChartService cs = new ChartService(xptChart, compData, contextPath, mInputFile, this);
            return cs;
        } else {
            throw new XDODmsException("XPT Document contains no chart element.");
        }
    }

    @Override
    public ComponentService acquireCrosstabService(InputStream inputStreamForXptCrosstab)
            throws XDODmsException {
        // This default context path is replaced by the crosstab model's path once the element is
        // found.
        String contextPath = mDataSetContext.getContextPath();
        mInputFile = mDataSetContext.getInputFile();
        //define input stream for a crosstab template file
        XMLDocument xptForCrosstab = DMSXmlUtil.parse(inputStreamForXptCrosstab);
        Element elem = DMSXmlUtil.getFirstChildByTagName("Crosstab", xptForCrosstab);
        XPTCrosstab xptCrosstab = null;
        if (elem != null) {
            // The counts cover all matching descendants of the crosstab element. Only a total of
            // zero is rejected, so a template with two measures and no headers (0 + 0 + 2) still
            // passes.
            NodeList rowList = ((XMLElement) elem).getElementsByTagName("RowHeader");
            NodeList colList   = ((XMLElement) elem).getElementsByTagName("ColumnHeader");
            NodeList meaList = ((XMLElement) elem).getElementsByTagName("MeasureItem");
            int rcnt = rowList.getLength();
            int ccnt = colList.getLength();
            int mcnt = meaList.getLength();
            String metaInfo = "This crosstab template has " + rcnt + " row headers, " + ccnt + " column headers, and " + mcnt +" measures.";
            if (rcnt + ccnt + mcnt == 0) {
                sLog.severe(metaInfo);
                throw new XDODmsException(metaInfo);
            }
            sLog.info(metaInfo);
            xptCrosstab = new XPTCrosstab((XMLElement) elem, mBusinessContext);
            contextPath = xptCrosstab.getContextPath(); 

            IComponentData compData = new ComponentData(mIDataSet, xptCrosstab);
            ComponentService ts = new CrosstabService(xptCrosstab, compData, contextPath, mInputFile, this);
            return ts;
        } else {
            throw new XDODmsException("XPT Document contains no crosstab element.");
        }
    }

    @Override
    public ComponentService acquireListService(InputStream inputStreamForXptList)
            throws XDODmsException {
        mInputFile = mDataSetContext.getInputFile();
        XMLDocument xptForList = DMSXmlUtil.parse(inputStreamForXptList);
        // Only the first Selector child is used; any further selectors in the document are
        // ignored.
        XMLElement elem = DMSXmlUtil.getFirstChildByTagName("Selector", xptForList);
        XPTList xptList = null;
        if (elem != null) {
            XMLElement binding = DMSXmlUtil.getFirstChildByTagName("binding", elem);
            // The context path is the parent of the binding's select path. A missing binding child
            // leaves it null, which is rejected below.
            String contextPath = (binding == null) ? null : DMSXmlUtil.parent(binding.getAttribute("select"));
            String metaInfo = "This selector template has binding path: "+ contextPath;
            if (contextPath == null || contextPath.length() == 0) {
                metaInfo = "This selector template has empty binding path!";
                sLog.severe(metaInfo);
                throw new XDODmsException(metaInfo);
            }
            sLog.info(metaInfo);
            xptList = new XPTList(elem, mBusinessContext, contextPath);
            // The model's own context path replaces the one derived from the binding before the
            // service is built.
            contextPath = xptList.getContextPath(); 
            IComponentData compData = new ComponentData(mIDataSet, xptList);
            ComponentService cs = new ListService(xptList, compData, contextPath, mInputFile);
            return cs;
        } else {
            throw new XDODmsException("XPT Document contains no Selector element.");
        }
    }

    @Override
    public ComponentService acquireDataFieldService(InputStream inputStreamForXptDataField)
            throws XDODmsException {
        mInputFile = mDataSetContext.getInputFile();
        XMLDocument xptDataFieldDoc = DMSXmlUtil.parse(inputStreamForXptDataField);
        // The first DataField element must exist, because its parent is read on the next line to
        // build the composite field.
        XMLElement firstDataFieldElement = (XMLElement) DMSXmlUtil.getFirstElementByTagName("DataField",xptDataFieldDoc);
        XMLElement compositeFieldElement = 
            (XMLElement) firstDataFieldElement.getParentNode();
        // Data fields use an empty context path instead of reading one from the data set context.
        String contextPath = "";
        XPTCompositeField cf = new XPTCompositeField(compositeFieldElement, mBusinessContext, contextPath);
        IComponentData compData = new ComponentData(mIDataSet, cf);
        ComponentService cs = new DataFieldService(cf, compData, contextPath, mInputFile);
        return cs;
    }

    @Override
    public ComponentService acquireTableService(InputStream inputStreamForXptTable, int columnIndex)
            throws XDODmsException {
        // Passing a null sort direction keeps the caller's column index but applies no explicit
        // direction.
        return acquireTableService(inputStreamForXptTable, columnIndex, null);
    }

    @Override
    public ComponentService acquireTableService(InputStream inputStreamForXptTable, int columnIndex,
                                                String sortDirection)
            throws XDODmsException {
         mInputFile = mDataSetContext.getInputFile();
         //define input stream for a table template file
        XMLDocument xptForTable = DMSXmlUtil.parse(inputStreamForXptTable);
        Element elem = DMSXmlUtil.getFirstChildByTagName("DataTable", xptForTable);
        XPTTable xptTable = null;
        int columnCount = 1;
        if (elem != null) {
            //Check if the template has something
            NodeList colList = ((XMLElement) elem).getChildrenByTagName("DataTableColumn");
            columnCount = colList.getLength();
            if (columnCount == 0) {
                String errLog = "This table template has no columns!";
                sLog.severe(errLog);
                throw new XDODmsException(errLog);
            }
            if ( columnIndex < 0) {
                // The column index and sort direction go to XPTTable unchanged; the one-argument
                // overload supplies -1 here.
                xptTable = new XPTTable((XMLElement) elem, mBusinessContext, columnIndex, sortDirection);
            } else { 
                xptTable = new XPTTable((XMLElement) elem, mBusinessContext, columnIndex, sortDirection);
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

    @Override
    public ComponentService acquireTableService(InputStream inputStreamForXptTable)
            throws XDODmsException {

        // Uses index -1 and a null direction, which is also the path acquireComponentDataService
        // takes for TABLE.
        return acquireTableService(inputStreamForXptTable, -1, null);
    }
    
  
    @Override
    public IViewContext createViewContext(Locale locale, String timeZoneID)
            throws XDODmsException {
       
        // A null locale or time zone falls back to the business context's value, so a caller can
        // override either one alone.
        Locale loc = locale;
        if (loc == null) {
            loc = mBusinessContext.getLocale();
        }
                
        String tzID = timeZoneID;
        if (tzID == null) {
            tzID = mBusinessContext.getTimeZoneID();
        }
        
        // The view context is built from the data set and the business context itself, not from
        // any template.
        IComponentData compData = new ComponentData(mIDataSet, mBusinessContext);
        ViewContext vc = new ViewContext(compData, mBusinessContext, loc, tzID);
        return vc;
    }
    
    @Override
    public void setBusinessContext(BusinessContext businessContext) {
        // The new context is set both here and on the data set context, so services built later
        // from either source use the same business context.
        mBusinessContext = businessContext;
        mDataSetContext.setBusinessContext(businessContext);
    }
}
