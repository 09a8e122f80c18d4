/*
 * Provides charts by combining a ChartTemplate, the component data and a data set service into
 * interactive chart renderers. The chart view is created from the component data on the first
 * createRenderer call and is then reused by every later renderer. Each renderer also receives the
 * data file and the cache key current at its creation.
 */
package oracle.xdo.template.mobile.dms.service.impl;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import oracle.xdo.template.mobile.dms.api.ComponentService;
import oracle.xdo.template.mobile.dms.api.IDataSetService;
import oracle.xdo.template.mobile.dms.api.IRenderer;
import oracle.xdo.template.mobile.dms.api.IViewContext;
import oracle.xdo.template.mobile.dms.api.internal.ChartTemplate;
import oracle.xdo.template.mobile.dms.api.internal.IChartView;
import oracle.xdo.template.mobile.dms.api.internal.IComponentData;
import oracle.xdo.template.mobile.dms.common.XDODmsException;
import oracle.xdo.template.mobile.dms.service.render.InteractiveChartRenderer;

public class ChartService extends AbstractService implements ComponentService
{

    IChartView mChartView = null;
    Map<String, String> mFilterMap = new HashMap<String, String>();
    
    ChartTemplate mXPTChart = null;
    
    IDataSetService mDataService = null;

    
    public ChartService(ChartTemplate xptTemplate, IComponentData iComponentData, String contextPath, File dataFile, IDataSetService dataService) throws XDODmsException
    {
        super(xptTemplate, iComponentData, contextPath, dataFile);
        mXPTChart = xptTemplate;
        mDataService = dataService;
        
    }
    
    public ComponentService.COMPONENT_TYPE getComponentType() 
    {
        return ComponentService.COMPONENT_TYPE.CHART;
    }

    public IRenderer createRenderer() throws XDODmsException
    {
        if (mChartView == null)
        {
            // The view is cached, so all renderers from this service share one view. The cast
            // requires the component data to produce a chart view, and any other type fails with
            // ClassCastException.
            mChartView = (IChartView)mIComponentData.createDataView();
        }

        
        InteractiveChartRenderer rd = new InteractiveChartRenderer(mChartView, mXPTChart, mDataService);
        

        rd.setDataFile(mDataFile);
        rd.setCacheKey(mCacheKey);

        return rd;
    }
    
    /**
     * This two-argument form always returns null. A usable context comes only from the inherited
     * overloads that take a LOV field list or a limit size.
     */
    public IViewContext createViewContext(Locale locale, String timeZoneID) throws XDODmsException
    {
        return null;
    }
}
