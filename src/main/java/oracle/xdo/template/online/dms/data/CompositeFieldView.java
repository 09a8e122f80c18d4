/*
 * Presents all fields of a component's business context on one flat view, with no summary tree.
 * Its only computed state is the filtered record index list produced by populateView. The
 * constructor caches the template, the business context and its field IDs. Every other method
 * passes through to the component data or the template. getFilteredIndices returns null until
 * populateView has run.
 */
package oracle.xdo.template.online.dms.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Logger;

import oracle.xdo.template.online.dms.api.IViewContext;
import oracle.xdo.template.online.dms.api.internal.ComponentTemplate;
import oracle.xdo.template.online.dms.api.internal.IComponentData;
import oracle.xdo.template.online.dms.api.internal.ICompositeFieldView;
import oracle.xdo.template.online.dms.api.internal.IDataSummaryView;
import oracle.xdo.template.online.dms.common.BusinessContext;
import oracle.xdo.template.online.dms.common.DMSLoggerManager;
import oracle.xdo.template.online.dms.common.IDataView;
import oracle.xdo.template.online.dms.common.XDODmsException;
import oracle.xdo.template.online.dms.common.internal.IDataFieldView;
import oracle.xdo.template.online.dms.common.internal.IFieldView;

/**
 * IDataView for a component that combines the fields of its data set on a single view.
 * 
 */
public class CompositeFieldView extends DataView implements ICompositeFieldView {
    /**
     * One logger shared by all instances, used for failed field view lookups.
     */
    protected static Logger sLog = DMSLoggerManager.getLogger("oracle.xdo.template.online.dms.data");
    
	ComponentTemplate mTemplate = null;
    IComponentData mIComponentData = null;
    List<String> mDataSetFieldIDs = null;
    BusinessContext mBusinessContext = null;
	
	/**
	 * Created as an empty list sized to the data set's field count, and only when that count is
	 * above zero; otherwise it stays null.
	 */
	List<IFieldView> mFieldViews = null;
	List<Integer> mFilteredIndices = null;

    // Map of field ID lists indexed by level in the data set layout hierarchy
    Map<Integer, List<String>> mRepeatableFieldMap = new TreeMap<Integer, List<String>>();
    
	

    protected CompositeFieldView(IComponentData componentData) {
    	super((ComponentData)componentData);
    	mIComponentData = componentData;
    	mTemplate = (ComponentTemplate)componentData.getTemplate();
    	mBusinessContext = componentData.getBusinessContext();
    	mDataSetFieldIDs = mBusinessContext.getFieldIDs();
    	if(mDataSetFieldIDs.size() > 0) {
        	mFieldViews = new ArrayList<IFieldView>(mDataSetFieldIDs.size());
    	}
    }
    
    @Override
	public List<IFieldView> getFieldViews() {
    	return mFieldViews;
    }
    
    @Override
	public void populateView(IViewContext vctx) throws XDODmsException {
    	// A current view accessor takes precedence over the view context when filtering the
    	// records.
    	mFilteredIndices = (mCurrentViewAccessor != null)? ((ComponentData) mIComponentData).filterData(mCurrentViewAccessor) : 
    		((ComponentData) mIComponentData).filterData(vctx);
    }
    
	/**
	 * Deliberately does nothing, so the filtered indices come only from populateView.
	 */
	public void setInitialViewIndices(List<Integer> indices) {
    	return;
    }
    
	public boolean isRepeaterView() {
    	return false;
    }

    public boolean isDocumentView() {
    	return false;
    }
    
    @Override
	public BusinessContext getBusinessContext() {
    	// Reads the business context from the template rather than from mBusinessContext, which
    	// the constructor took from the component data.
    	return mTemplate.getBusinessContext();
    }
    
    @Override
	public String getContextPath() {
    	return mIComponentData.getContextPath();
    }
    
    @Override
	public Map<String, IDataFieldView> getDataFieldViewMap() {
    	return mIComponentData.getDataFieldViewMap();
    }
    
    @Override
	public int getRecordCount() {
    	return mIComponentData.getRecordCount();
    }
    
    @Override
	public ComponentTemplate getTemplate() {
    	return mTemplate;
    }
    
    @Override
	public IDataSummaryView getDataSummaryView() {
    	// A composite field view has no summary tree, so this always returns null.
    	return null;
    }
    
    @Override
	public List<Integer> getFilteredIndices() {
    	return mFilteredIndices;
    }
    
    // Get Template DataField View
    @Override
	public IDataFieldView getDataFieldView(String fieldID) { 
		// A failed lookup is logged as a warning and yields null instead of an exception, so
		// callers must check for null.
		IDataFieldView idvf = null;
		try {
			idvf = mIComponentData.getDataFieldView(fieldID);
		} catch (XDODmsException e) {
			String err = "getDataFieldView for " + fieldID + " failed!";
			sLog.warning(err);
		}
		return idvf;
	}
    
    // Get Template Field View
    @Override
	public IFieldView getFieldView(String fieldID) { 
		// Assumes the component data is a ComponentData, as the constructor also does.
		return ((ComponentData) mIComponentData).getTemplateFieldView(fieldID);
    }

    @Override
	public IComponentData getComponentData(){
    	return mIComponentData;
    }
    
    @Override
	public IDataView.TYPE getViewType() {
    	return IDataView.TYPE.COMPOSITE_FIELD;
    }
}
