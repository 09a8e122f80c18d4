/*
 * Provides crosstabs: the base constructor validates the CrosstabTemplate's used fields, and the
 * data set service is kept for rendering. createRenderer creates one crosstab view from the
 * component data on first use and caches it. Each call then wraps that view, the template and the
 * data set service in a new interactive crosstab renderer, passing on the data file and the cache
 * key.
 */
package oracle.xdo.template.mobile.dms.service.impl;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import oracle.xdo.template.mobile.dms.api.ComponentService;
import oracle.xdo.template.mobile.dms.api.IDataSetService;
import oracle.xdo.template.mobile.dms.api.IRenderer;
import oracle.xdo.template.mobile.dms.api.internal.CrosstabTemplate;
import oracle.xdo.template.mobile.dms.api.internal.IComponentData;
import oracle.xdo.template.mobile.dms.api.internal.ICrosstabView;
import oracle.xdo.template.mobile.dms.common.XDODmsException;
import oracle.xdo.template.mobile.dms.service.render.InteractiveCrosstabRenderer;

public class CrosstabService extends AbstractService implements ComponentService
{

    ICrosstabView mCrosstabView = null;
    Map<String, String> mFilterMap = new HashMap<String, String>();
    
    int mColumnCount = 0;
    
    CrosstabTemplate mXPTCrosstab = null;
    
    IDataSetService mDataService = null;

    public CrosstabService(CrosstabTemplate xptCrosstab, IComponentData iComponentData, String contextPath, File dataFile, IDataSetService dataService) throws XDODmsException
    {
        super(xptCrosstab, iComponentData, contextPath, dataFile);
        mXPTCrosstab = xptCrosstab;
        mDataService = dataService; 
    }
    
    public ComponentService.COMPONENT_TYPE getComponentType() 
    {
        return ComponentService.COMPONENT_TYPE.CROSSTAB;
    }

    public IRenderer createRenderer() throws XDODmsException
    {
        if (mCrosstabView == null)
        {
            // The view is created once and shared by all renderers. The cast requires the
            // component data to yield a crosstab view.
            mCrosstabView = (ICrosstabView) mIComponentData.createDataView();
        }

        InteractiveCrosstabRenderer rd = new InteractiveCrosstabRenderer(mCrosstabView, mXPTCrosstab, mDataService);

        rd.setDataFile(mDataFile);
        // mCacheKey is read at renderer creation, so a later setCacheKey does not reach renderers
        // created earlier.
        rd.setCacheKey(mCacheKey);

        return rd;
    }

 
}
