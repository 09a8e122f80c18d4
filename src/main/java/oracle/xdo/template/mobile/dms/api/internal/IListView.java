/*
 * Declares a dataset view bound to one data field, reporting that field's ID and type, its
 * distinct item count and its values as a list of DataTuple objects.
 */
package oracle.xdo.template.mobile.dms.api.internal;

import java.util.List;

import oracle.xdo.template.mobile.dms.common.IData;
import oracle.xdo.template.mobile.dms.common.internal.DataTuple;
import oracle.xdo.template.mobile.dms.common.internal.IDataFieldView;

/**
 * Interface for generic dataset view.
 */
public interface IListView extends IDataSetView
{
    public IDataFieldView getDataFieldView();
    public String getFieldID();
    public IData.TYPE getFieldType();
    public int getDistinctItemCount();
    public List<DataTuple> getListOfValues();
}
