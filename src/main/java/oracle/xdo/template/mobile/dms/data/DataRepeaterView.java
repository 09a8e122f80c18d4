/*
 * Presents a repeating section of a component as a data view. The constructor casts the
 * component's template to RepeatSectionTemplate and caches the data set and binding select string.
 * Binding info, filter and grouping are read from the template on each call. The view reports
 * itself as a REPEATER and not as a document view.
 */
package oracle.xdo.template.mobile.dms.data;

import oracle.xdo.template.mobile.dms.api.internal.ComponentTemplate;
import oracle.xdo.template.mobile.dms.api.internal.IComponentData;
import oracle.xdo.template.mobile.dms.api.internal.IDataRepeaterView;
import oracle.xdo.template.mobile.dms.api.internal.RepeatSectionTemplate;
import oracle.xdo.template.mobile.dms.common.IDataView;
import oracle.xdo.template.mobile.dms.common.internal.BindingInfo;
import oracle.xdo.template.mobile.dms.common.internal.DMSFilter;
import oracle.xdo.template.mobile.dms.dataset.DataSetImpl;

public class DataRepeaterView extends DataView implements IDataRepeaterView {

	RepeatSectionTemplate mRepeaterTemplate = null;
    String mBindingSelect = "";
    DataSetImpl mDataSetImpl = null;

	public DataRepeaterView( ComponentData componentData) {
		super( componentData);
		// Throws ClassCastException if the component's template is not a repeat section.
		mRepeaterTemplate = (RepeatSectionTemplate) mComponentData.getTemplate();
		mDataSetImpl = mComponentData.getDataSetImpl();
		// Captured once here: getBindingSelect returns this copy, while getBindingInfo asks the
		// template on each call.
		mBindingSelect = mRepeaterTemplate.getBindingInfo().getBindingSelect();
	}
    
	public IComponentData getComponentData() {
		return mComponentData;
	}

	public boolean isRepeaterView() {
		return true;
	}
    
	public BindingInfo getBindingInfo() {
		return mRepeaterTemplate.getBindingInfo();
	}

	public String getBindingSelect() {
		return mBindingSelect;
	}

	public DMSFilter getFilter() {
		return mRepeaterTemplate.getFilter();
	}

	public boolean isGrouping() {
		return mRepeaterTemplate.isGrouping();
	}
	
	public String getContextPath() {
	    // mContextPath is inherited from DataView.
	    return mContextPath;
    }

	public ComponentTemplate getTemplate() {
		return mRepeaterTemplate;
	}
	
	public boolean isDocumentView() {
		return false;
	}

	public IDataView.TYPE getViewType() {
		return IDataView.TYPE.REPEATER;
	}
	
}
