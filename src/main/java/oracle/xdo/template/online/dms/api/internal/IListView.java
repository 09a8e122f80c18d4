package oracle.xdo.template.online.dms.api.internal;

import java.util.List;

import oracle.xdo.template.online.dms.common.IData;
import oracle.xdo.template.online.dms.common.internal.DataTuple;
import oracle.xdo.template.online.dms.common.internal.IDataFieldView;

/**
 * A list view adds more information and methods to the data set view.
 *
 */
public interface IListView extends IDataSetView
{
    /**
     * Returns the single field view that this list displays.
     */
    public IDataFieldView getDataFieldView();
    /**
     * Returns the identifier of the list view's internal DataFieldView
     * object.
     */
    public String getFieldID();
    /**
     * Returns the type of this view (based on the type of the field
     * it represents
     */
    public IData.TYPE getFieldType();
    /**
     * Returns the list of DataSL values.
     */
    public List<DataTuple> getListOfValues();

   /**
    * Returns the distinct list of item count.
    */
    public int getDistinctItemCount();
}
