/*
 * Acts as the data view for the whole document rather than for one component. It reports the
 * DOCUMENT type, has no component template, and takes its context path from the component data. It
 * also keeps a map from each template to a data view, so views stored with putTemplateDataView can
 * be found again with getTemplateDataView.
 */
package oracle.xdo.template.mobile.dms.data;

import java.util.HashMap;
import java.util.Map;

import oracle.xdo.template.mobile.dms.api.internal.ComponentTemplate;
import oracle.xdo.template.mobile.dms.api.internal.IComponentData;
import oracle.xdo.template.mobile.dms.api.internal.IDataDocumentView;
import oracle.xdo.template.mobile.dms.api.internal.ReportTemplate;
import oracle.xdo.template.mobile.dms.api.internal.Template;
import oracle.xdo.template.mobile.dms.common.IDataView;
import oracle.xdo.template.mobile.dms.common.IViewAccessor;
import oracle.xdo.template.mobile.dms.dataset.DataSetImpl;
import oracle.xdo.template.mobile.dms.dataset.View;

public class DataDocumentView extends DataView implements IDataDocumentView
{  
  IComponentData mComponentData = null;
  ReportTemplate mReportTemplate = null;  
  String mContextPath = "";
  String mBindingSelect = "";
  DataSetImpl mDataSetImpl = null;
  View mView = null;

  /**
   * Keyed by template through HashMap lookup, so Template's equals and hashCode decide which entry
   * matches, and each template holds at most one view.
   */
  Map<Template, IDataView> mTemplateDataView = null;

  public DataDocumentView(ComponentData componentData)
  {
    super(componentData);
    mComponentData = componentData;    
    mTemplateDataView = new HashMap<Template, IDataView>();
  }
   
  public IComponentData getComponentData()
  {
    return mComponentData;
  }
  
  @Override
  public String getContextPath()
  {
    return mComponentData.getContextPath();
  }

  @Override
  public ComponentTemplate getTemplate()
  {
    return null;
  }

  @Override
  public View getView()
  {
    return mView;
  }


  public boolean isDocumentView()
  {
    return true;
  }

  
  public boolean isRepeaterView()
  {
    return false;
  }

  
  @Override
  public IDataView.TYPE getViewType()
  {
    return IDataView.TYPE.DOCUMENT;
  }
  

  public IViewAccessor createDataViewAccessor()
  {
    return new DataViewAccessor(this);
  }


  @Override
  public IDataView putTemplateDataView(Template t, IDataView dv)
  {
    // Replaces any view already stored for the template and returns the previous one, or null when
    // there was none.
    return mTemplateDataView.put(t, dv);
  }


  @Override
  public IDataView getTemplateDataView(Template t)
  {
    return mTemplateDataView.get(t);
  }

  
}
