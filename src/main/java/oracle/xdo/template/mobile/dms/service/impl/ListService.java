/*
 * Serves a list component built from a ListTemplate. The template's field ID is kept and used to
 * fetch a data field view from the component data's view map, which is then cached. createRenderer
 * creates one list view from the component data on first use and wraps it with the template in a
 * new ListRenderer on every call. Each renderer also gets the data file and the cache key current
 * at that moment.
 */
package oracle.xdo.template.mobile.dms.service.impl;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import oracle.xdo.template.mobile.dms.api.ComponentService;
import oracle.xdo.template.mobile.dms.api.IRenderer;
import oracle.xdo.template.mobile.dms.api.internal.IComponentData;
import oracle.xdo.template.mobile.dms.api.internal.IListView;
import oracle.xdo.template.mobile.dms.api.internal.ListTemplate;
import oracle.xdo.template.mobile.dms.common.XDODmsException;
import oracle.xdo.template.mobile.dms.common.internal.IDataFieldView;
import oracle.xdo.template.mobile.dms.service.render.ListRenderer;

public class ListService extends AbstractService implements ComponentService
{

    IDataFieldView mIDataFieldView = null;
    String mFieldID = null;
    
    IListView mListView = null;
    Map<String, String> mFilterMap = new HashMap<String, String>();
    
    int mColumnCount = 0;
    
    ListTemplate mXPTList = null;
    
    
    public ListService(ListTemplate xptList, IComponentData iComponentData, String contextPath, File dataFile) throws XDODmsException
    {
        super(xptList, iComponentData, contextPath, dataFile);
        mXPTList = xptList;
        // The field ID is captured once here and serves as the only lookup key in
        // getDataFieldView.
        mFieldID = xptList.getFieldID();
        
    }
   
    public IDataFieldView getDataFieldView(String fieldPath)
    {
        // The fieldPath argument plays no part in the lookup, which always uses mFieldID. A null
        // result is not cached, so a later call looks it up again, while a found view is returned
        // on every later call.
        if (mIDataFieldView==null)
        {
           mIDataFieldView = (IDataFieldView)mIComponentData.getDataFieldViewMap().get(mFieldID);
        }
        return mIDataFieldView;
    }
    
    public IRenderer createRenderer() throws XDODmsException
    {
        if (mListView == null)
        {
            // The list view is created once and shared by all renderers; the cast requires the
            // component data to yield a list view.
            mListView = (IListView)mIComponentData.createDataView();
        }
            
        ListRenderer rd = new ListRenderer(mListView, mXPTList);
        
        rd.setDataFile(mDataFile);
        rd.setCacheKey(mCacheKey);
        
        return rd;
    }

    
    public ComponentService.COMPONENT_TYPE getComponentType() 
    {
        return ComponentService.COMPONENT_TYPE.LIST;
    }


}
