/*
 * Presents a component's repeating section as a data view of type REPEATER. The constructor
 * requires the component's template to be a RepeatSectionTemplate, and caches it together with the
 * component's data set and binding select string. Binding info, filter and grouping flag are read
 * from that template on each call. The view reports itself as a repeater and never as a document
 * view.
 */
package oracle.xdo.template.online.dms.data;

import oracle.xdo.template.online.dms.api.internal.ComponentTemplate;
import oracle.xdo.template.online.dms.api.internal.IComponentData;
import oracle.xdo.template.online.dms.api.internal.IDataRepeaterView;
import oracle.xdo.template.online.dms.api.internal.RepeatSectionTemplate;
import oracle.xdo.template.online.dms.common.IDataView;
import oracle.xdo.template.online.dms.common.internal.BindingInfo;
import oracle.xdo.template.online.dms.common.internal.DMSFilter;
import oracle.xdo.template.online.dms.dataset.DataSetImpl;

public class DataRepeaterView extends DataView implements IDataRepeaterView
{
  RepeatSectionTemplate mRepeaterTemplate = null;

  String mBindingSelect = "";

  DataSetImpl mDataSetImpl = null;

  public DataRepeaterView(ComponentData componentData)
  {
    super(componentData);
    // The cast throws ClassCastException for any other kind of template.
    mRepeaterTemplate = (RepeatSectionTemplate)mComponentData.getTemplate();
    mDataSetImpl = mComponentData.getDataSetImpl();
    // Read once here, whereas getBindingInfo asks the template again on every call.
    mBindingSelect = mRepeaterTemplate.getBindingInfo().getBindingSelect();
  }

  public IComponentData getComponentData()
  {
    return mComponentData;
  }

  public boolean isRepeaterView()
  {
    return true;
  }

  public BindingInfo getBindingInfo()
  {
    return mRepeaterTemplate.getBindingInfo();
  }

  public String getBindingSelect()
  {
    return mBindingSelect;
  }

  public DMSFilter getFilter()
  {
    return mRepeaterTemplate.getFilter();
  }

  public boolean isGrouping()
  {
    return mRepeaterTemplate.isGrouping();
  }

  public String getContextPath()
  {
    return mContextPath;
  }

  public ComponentTemplate getTemplate()
  {
    return mRepeaterTemplate;
  }

  public boolean isDocumentView()
  {
    return false;
  }

  public IDataView.TYPE getViewType()
  {
    return IDataView.TYPE.REPEATER;
  }

}
