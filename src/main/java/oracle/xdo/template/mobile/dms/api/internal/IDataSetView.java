/*
 * Declares a filtered or ordered view of data that links back to its IComponentData and template,
 * exposes field views and a summary view, and is filled by populateView, which can fail with
 * XDODmsException.
 */
package oracle.xdo.template.mobile.dms.api.internal;

import java.util.Map;

import oracle.xdo.template.mobile.dms.api.IViewContext;
import oracle.xdo.template.mobile.dms.common.BusinessContext;
import oracle.xdo.template.mobile.dms.common.IDataView;
import oracle.xdo.template.mobile.dms.common.XDODmsException;
import oracle.xdo.template.mobile.dms.common.internal.IDataFieldView;

/**
 * Interface for DataSetView class which provide access to filtered/ordered data.
 */
public interface IDataSetView extends IDataView
{
    public BusinessContext getBusinessContext();
    public IComponentData getComponentData();
    public Map<String,IDataFieldView> getDataFieldViewMap();
    public IDataFieldView getDataFieldView(String pathID);
    public Template getTemplate();
    /**
     * IDataSummaryView.getDataSetView points back to this view.
     */
    public IDataSummaryView getDataSummaryView();
    public void populateView(IViewContext viewContext) throws XDODmsException;

    public int getRecordCount(); 
}
