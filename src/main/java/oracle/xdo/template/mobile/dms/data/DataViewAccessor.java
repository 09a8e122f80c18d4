/*
 * Gives access to every row of a DataView in natural order, with no grouping or filtering applied.
 */
package oracle.xdo.template.mobile.dms.data;

import java.util.ArrayList;
import java.util.List;

import oracle.xdo.template.mobile.dms.common.IDataView;
import oracle.xdo.template.mobile.dms.common.IDataViewAccessor;
import oracle.xdo.template.mobile.dms.dataset.View;

public class DataViewAccessor extends ViewAccessor implements IDataViewAccessor {

  public DataViewAccessor(DataView ownerView) {
    super(ownerView);
  }
  
  /**
   * Row positions map to themselves, because this accessor spans the whole view.
   */
  public int getIndex(int position) {
      return position;
  }
  
  public boolean isViewSubset() {
      return false;  
  }

  public int size() {
    return mDataView.getView().getRowCount();
  }

  public IDataView getDataView() {
      return mDataView;  
  }
  
  /**
   * Builds 0..rowCount-1. For example, a three-row view yields [0, 1, 2].
   */
  public List<Integer> getViewIndices() {
      List<Integer> indices = new ArrayList<Integer>();
      View v = ((DataView)mDataView).mView;
      for(int i = 0; i < v.getRowCount(); i++) {
          indices.add(i);
      }
      return indices;
    } 
  
}
