/*
 * Composite data field service: the base constructor validates the composite field template.
 * createRenderer wraps a composite field view, made once from the component data and then reused,
 * in a DataFieldRenderer together with that template.
 */
package oracle.xdo.template.online.dms.service.impl;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import oracle.xdo.template.online.dms.api.ComponentService;
import oracle.xdo.template.online.dms.api.IRenderer;
import oracle.xdo.template.online.dms.api.internal.CompositeFieldTemplate;
import oracle.xdo.template.online.dms.api.internal.IComponentData;
import oracle.xdo.template.online.dms.api.internal.ICompositeFieldView;
import oracle.xdo.template.online.dms.common.XDODmsException;
import oracle.xdo.template.online.dms.service.render.DataFieldRenderer;

public class DataFieldService extends AbstractService {
    ICompositeFieldView mCompositeFieldView = null;
    Map<String, String> mFilterMap = new HashMap<String, String>();
    int mColumnCount = 0;
    CompositeFieldTemplate mXptCompositeField = null;

    public DataFieldService(CompositeFieldTemplate xptCompositeField,
                            IComponentData iComponentData,
                            String contextPath, File dataFile) throws XDODmsException {
        super(xptCompositeField, iComponentData, contextPath, dataFile);
        mXptCompositeField = xptCompositeField;
    }

    /**
     * Unlike the chart and crosstab services, no data-set service is passed on. The renderer
     * receives only the view and the template, plus the data file and the cache key current at
     * call time.
     */
    public IRenderer createRenderer() throws XDODmsException {
        if (mCompositeFieldView == null)
            mCompositeFieldView =
                    (ICompositeFieldView)mIComponentData.createDataView();
        DataFieldRenderer drd =
            new DataFieldRenderer(mCompositeFieldView, mXptCompositeField);
        drd.setDataFile(mDataFile);
        drd.setCacheKey(mCacheKey);
        return drd;
    }

    public COMPONENT_TYPE getComponentType() {
        return COMPONENT_TYPE.DATAFIELD;
    }

}
