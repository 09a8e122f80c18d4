package oracle.xdo.template.online.dms.data;

import java.util.ArrayList;
import java.util.List;

import oracle.xdo.template.online.dms.common.IDataView;
import oracle.xdo.template.online.dms.common.IDataViewAccessor;
import oracle.xdo.template.online.dms.dataset.View;

/**
 * Accessor to the data set in data view. The data set is the whole
 * data set in the view.
 */
public class DataViewAccessor extends ViewAccessor implements IDataViewAccessor
{
    /**
     * Covers the whole view, so positions map one to one onto row indices.
     */
    public DataViewAccessor(DataView ownerView) {
        super(ownerView);
    }
        
    public int getIndex(int position) {
        return position;
    }  
         
    /**
     * Indulcates whether this is a subset accessor or an accessor to a whole data
     * set of the data view
     *
     */
    public boolean isViewSubset() {
        return false;
    }
    
    /**
     * Retrieves the number of rows in the view
     * @return int number of rows in the view
     */
    public int size() {
        return this.mDataView.getView().getRowCount();
    }
    
    /**
     * Retrieves the data view associated with this accessor
     * @return IDataView the dataView 
     */
    public IDataView getDataView() {
        return this.mDataView;
    }
    
    /**
      * Retrieves the indices of all rows in the view
      * @return List list of row indices
      */
    public List<Integer> getViewIndices() {
        List<Integer> indices = new ArrayList();
        View v = this.mDataView.mView;
        for (int i = 0; i < v.getRowCount(); i++)
            indices.add(i);
        return indices;
    }
}
