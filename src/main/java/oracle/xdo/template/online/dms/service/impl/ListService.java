/*
 * List service: it validates the list template through the base class and records the template's
 * field ID. It serves two views built lazily from the component data: a data field view for that
 * ID, and a list view that createRenderer wraps in a ListRenderer.
 */
package oracle.xdo.template.online.dms.service.impl;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import oracle.xdo.template.online.dms.api.ComponentService;
import oracle.xdo.template.online.dms.api.IRenderer;
import oracle.xdo.template.online.dms.api.internal.IComponentData;
import oracle.xdo.template.online.dms.api.internal.IListView;
import oracle.xdo.template.online.dms.api.internal.ListTemplate;
import oracle.xdo.template.online.dms.common.XDODmsException;
import oracle.xdo.template.online.dms.common.internal.IDataFieldView;
import oracle.xdo.template.online.dms.service.render.ListRenderer;

public class ListService extends AbstractService implements ComponentService {
    IDataFieldView mIDataFieldView = null;
    String mFieldID = null;
    IListView mListView = null;
    Map<String, String> mFilterMap = new HashMap<String, String>();
    int mColumnCount = 0;
    ListTemplate mXPTList = null;


    public ListService(ListTemplate xptList,
                       IComponentData iComponentData,
                       String contextPath, File dataFile) throws XDODmsException {
        super(xptList, iComponentData, contextPath, dataFile);
        mXPTList = xptList;
        mFieldID = xptList.getFieldID();
    }

    /**
     * Looks up the data field view under the field ID taken from the template at construction and
     * caches it. A null lookup result is not cached, so the map is consulted again on the next
     * call.
     */
    public IDataFieldView getDataFieldView(String fieldPath){
        if(mIDataFieldView==null){
            mIDataFieldView = mIComponentData.getDataFieldViewMap().get(mFieldID);
        }
        return mIDataFieldView;
    }

    /**
     * Each call returns a new ListRenderer over the shared list view, stamped with the data file
     * and the current cache key.
     */
    public IRenderer createRenderer() throws XDODmsException {
        if (mListView == null)
            mListView = (IListView)mIComponentData.createDataView();
        ListRenderer rd = new ListRenderer(mListView, mXPTList);
        rd.setDataFile(mDataFile);
        rd.setCacheKey(mCacheKey);
        return rd;
    }

    public COMPONENT_TYPE getComponentType() {
        return COMPONENT_TYPE.LIST;
    }
}
