/*
 * Crosstab service: construction validates the crosstab template through the base class and keeps
 * the data-set service. createRenderer pairs a crosstab view, built from the component data on
 * first use and then reused, with that template and service in an InteractiveCrosstabRenderer.
 */
package oracle.xdo.template.online.dms.service.impl;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import oracle.xdo.template.online.dms.api.ComponentService;
import oracle.xdo.template.online.dms.api.IDataSetService;
import oracle.xdo.template.online.dms.api.IRenderer;
import oracle.xdo.template.online.dms.api.internal.CrosstabTemplate;
import oracle.xdo.template.online.dms.api.internal.IComponentData;
import oracle.xdo.template.online.dms.api.internal.ICrosstabView;
import oracle.xdo.template.online.dms.common.XDODmsException;
import oracle.xdo.template.online.dms.service.render.InteractiveCrosstabRenderer;

public class CrosstabService extends AbstractService implements ComponentService {
    ICrosstabView mCrosstabView = null;
    Map<String, String> mFilterMap = new HashMap<String, String>();
    int mColumnCount = 0;
    CrosstabTemplate mXPTCrosstab = null;
    IDataSetService mDataService = null;


    public CrosstabService(CrosstabTemplate xptCrosstab,
                           IComponentData iComponentData,
                           String contextPath, File dataFile,
                           IDataSetService dataService) throws XDODmsException {
        super(xptCrosstab, iComponentData, contextPath, dataFile);
        mXPTCrosstab = xptCrosstab;
        mDataService = dataService;
    }

    @Override
    public COMPONENT_TYPE getComponentType() {
        return COMPONENT_TYPE.CROSSTAB;
    }

    /**
     * The data view is cast to ICrosstabView, so the component data has to produce a crosstab
     * view. Each call still yields a fresh renderer stamped with the current data file and cache
     * key.
     */
    public IRenderer createRenderer() throws XDODmsException {
        if (mCrosstabView == null)
            mCrosstabView =
                    (ICrosstabView)mIComponentData.createDataView();
        InteractiveCrosstabRenderer rd =
            new InteractiveCrosstabRenderer(mCrosstabView, mXPTCrosstab,
                                            mDataService);
        rd.setDataFile(mDataFile);
        rd.setCacheKey(mCacheKey);
        return rd;
    }

}
