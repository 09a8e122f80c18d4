/*
 * Chart service: the constructor validates the chart template through the base class and keeps the
 * data-set service. Each createRenderer call builds an InteractiveChartRenderer over a chart view
 * that is created once from the component data and then reused.
 */
package oracle.xdo.template.online.dms.service.impl;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import oracle.xdo.template.online.dms.api.ComponentService;
import oracle.xdo.template.online.dms.api.IDataSetService;
import oracle.xdo.template.online.dms.api.IRenderer;
import oracle.xdo.template.online.dms.api.IViewContext;
import oracle.xdo.template.online.dms.api.internal.ChartTemplate;
import oracle.xdo.template.online.dms.api.internal.IChartView;
import oracle.xdo.template.online.dms.api.internal.IComponentData;
import oracle.xdo.template.online.dms.common.XDODmsException;
import oracle.xdo.template.online.dms.service.render.InteractiveChartRenderer;

public class ChartService extends AbstractService implements ComponentService {
    IChartView mChartView = null;
    Map<String, String> mFilterMap = new HashMap<String, String>();
    ChartTemplate mXPTChart = null;
    IDataSetService mDataService = null;

    public ChartService(ChartTemplate xptTemplate,
                        IComponentData iComponentData,
                        String contextPath, File dataFile,
                        IDataSetService dataService) throws XDODmsException {
        super(xptTemplate, iComponentData, contextPath, dataFile);
        mXPTChart = xptTemplate;
        mDataService = dataService;
    }


    @Override
    public COMPONENT_TYPE getComponentType() {
        return COMPONENT_TYPE.CHART;
    }

    /**
     * The first call creates the view and casts it to IChartView, and later calls reuse it. Each
     * call still returns a new renderer carrying the current data file and cache key, so
     * setCacheKey affects only renderers created afterwards.
     */
    public IRenderer createRenderer() throws XDODmsException {
        if (mChartView == null)
            mChartView = (IChartView)mIComponentData.createDataView();
        InteractiveChartRenderer rd =
            new InteractiveChartRenderer(mChartView, mXPTChart, mDataService);
        rd.setDataFile(mDataFile);
        rd.setCacheKey(mCacheKey);
        return rd;
    }

    /**
     * This two-argument overload builds no view context and returns null; the base-class overloads
     * that take LOV fields or a limit size create ViewContext objects.
     */
    public IViewContext createViewContext(Locale locale,
                                          String timeZoneID) throws XDODmsException {
        return null;
    }
}
