/*
 * Renders a composite field template through DataFieldRenderer, which takes the composite field
 * view and the template but no data set service. The view is obtained from the component data once
 * and reused by every renderer created afterwards. Each renderer receives the data file and the
 * cache key current when it is made.
 */
package oracle.xdo.template.mobile.dms.service.impl;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import oracle.xdo.template.mobile.dms.api.ComponentService;
import oracle.xdo.template.mobile.dms.api.IRenderer;
import oracle.xdo.template.mobile.dms.api.internal.CompositeFieldTemplate;
import oracle.xdo.template.mobile.dms.api.internal.IComponentData;
import oracle.xdo.template.mobile.dms.api.internal.ICompositeFieldView;
import oracle.xdo.template.mobile.dms.common.XDODmsException;
import oracle.xdo.template.mobile.dms.service.render.DataFieldRenderer;

public class DataFieldService  extends AbstractService {

    ICompositeFieldView mCompositeFieldView = null;
    Map<String, String> mFilterMap = new HashMap<String, String>();
    
    int mColumnCount = 0;
    
    CompositeFieldTemplate mXptCompositeField = null;
    
    public DataFieldService(CompositeFieldTemplate xptCompositeField, IComponentData iComponentData, String contextPath, File dataFile) throws XDODmsException
    {
        // The base constructor has already validated the template's used data fields before the
        // template is stored here.
        super(xptCompositeField, iComponentData, contextPath, dataFile);
        
        mXptCompositeField = xptCompositeField; 
        
    }
   
    
    public IRenderer createRenderer() throws XDODmsException
    {
        if (mCompositeFieldView == null)
        {
            // The cast requires the component data to produce a composite field view; any other
            // view type fails with ClassCastException.
            mCompositeFieldView = (ICompositeFieldView) mIComponentData.createDataView();
        }

        DataFieldRenderer drd = new DataFieldRenderer(mCompositeFieldView, mXptCompositeField);
        
        drd.setDataFile(mDataFile);
        drd.setCacheKey(mCacheKey);
        
        return drd;
    }

    
    public ComponentService.COMPONENT_TYPE getComponentType() 
    {
        return ComponentService.COMPONENT_TYPE.DATAFIELD;
    }


}
