/*
 * Represents the data view for a whole document rather than a single component. It keeps the
 * component data it was built from and a registry that maps each template to the data view created
 * for it, so views can be stored and looked up per template.
 */
package oracle.xdo.template.online.dms.data;

import java.util.HashMap;
import java.util.Map;

import oracle.xdo.template.online.dms.api.internal.ComponentTemplate;
import oracle.xdo.template.online.dms.api.internal.IComponentData;
import oracle.xdo.template.online.dms.api.internal.IDataDocumentView;
import oracle.xdo.template.online.dms.api.internal.ReportTemplate;
import oracle.xdo.template.online.dms.api.internal.Template;
import oracle.xdo.template.online.dms.common.IDataView;
import oracle.xdo.template.online.dms.common.IViewAccessor;
import oracle.xdo.template.online.dms.dataset.DataSetImpl;
import oracle.xdo.template.online.dms.dataset.View;

public class DataDocumentView extends DataView implements IDataDocumentView
{  
  IComponentData               mComponentData      = null;
  ReportTemplate                mReportTemplate    = null;
  String                       mContextPath        = "";
  String                       mBindingSelect      = "";
  DataSetImpl                   mDataSetImpl        = null;
  View                         mView               = null;
  /**
   * Keyed by template through HashMap, so lookups follow Template's equals and hashCode; putting a
   * template again replaces its view and returns the previous one.
   */
  Map<Template, IDataView>   mTemplateDataView = null;

  public DataDocumentView(ComponentData componentData)
  {
    super(componentData);
    mComponentData = componentData;
    mTemplateDataView = new HashMap<>();
  }

  public IComponentData getComponentData()
  {
    return mComponentData;
  }

  @Override
  public String getContextPath()
  {
    // The path is read from the component data, not from mContextPath.
    return mComponentData.getContextPath();
  }
  
  @Override
  public ComponentTemplate getTemplate()
  {
    // A document view has no component template of its own.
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
  
  public IViewAccessor createDataViewAccessor( )
  {
    // Each call returns a new accessor bound to this view.
    return new DataViewAccessor(this);
  }
  
  @Override
  public IDataView putTemplateDataView(Template t, IDataView dv)
  {
    return mTemplateDataView.put(t, dv);
  }
  
  @Override
  public IDataView getTemplateDataView(Template t)
  {
    return mTemplateDataView.get(t);
  }
  
}
