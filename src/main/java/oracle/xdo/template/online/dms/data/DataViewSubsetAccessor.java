/*
 * Gives access to one group of rows, a ViewSubset, inside a DataView. The DataTuple ID holds the
 * group key and is used for ordering. An mPosition of -1 means the accessor covers the whole
 * subset. Any other value pins the accessor to that single row index. createDescendantAccessor
 * carries the same ID over to a deeper subset, reached through a path of indices.
 */
package oracle.xdo.template.online.dms.data;

import java.util.ArrayList;
import java.util.List;

import oracle.xdo.template.online.dms.common.IDataViewSubsetAccessor;
import oracle.xdo.template.online.dms.common.internal.DataTuple;
import oracle.xdo.template.online.dms.dataset.ReadView;
import oracle.xdo.template.online.dms.dataset.ViewSubset;

public class DataViewSubsetAccessor extends ViewAccessor implements IDataViewSubsetAccessor {
    
  DataTuple mAccessorID = null;
  ViewSubset mViewSubset = null;
  /**
   * -1 marks "no single position". Constructors that take no position keep this value.
   */
  int mPosition = -1;
  
  public DataViewSubsetAccessor(DataTuple accessorID, DataView ownerView, ViewSubset view) {
    super(ownerView);
    mAccessorID = accessorID;
    mViewSubset = view;
  }
      
  public DataViewSubsetAccessor(DataView ownerView, ViewSubset view) {
    super(ownerView);
    mViewSubset = view;
  }
    
  public DataViewSubsetAccessor(DataView ownerView, ViewSubset view, int position) {
    super(ownerView);
    mViewSubset = view;
    mPosition = position;
  }
    
  public DataViewSubsetAccessor(DataView ownerView, int position) {
    super(ownerView);
    mPosition = position;
  }

  @Override
  public IDataViewSubsetAccessor createDescendantAccessor(int[] descendantPaths){   
    // The descendant keeps the group key of this accessor, so it sorts together with its ancestor.
    ViewSubset descendantView = mViewSubset.getDescendants(descendantPaths);
    return new DataViewSubsetAccessor(mAccessorID, mDataView, descendantView);  
  }

  public DataTuple getAccessorID() {
      return mAccessorID;
  }
  
  public ReadView getCurrentView() {
      return mViewSubset;  
  }
      
  public int compareTo(IDataViewSubsetAccessor other) {
    // Accessors without an ID compare as equal to everything, so their relative order is left as
    // it is.
    if (mAccessorID == null)
      return 0;
    
    return mAccessorID.compareTo(other.getAccessorID());
  }
  
  public List<Integer> getViewIndices() {
      List<Integer> indices = new ArrayList<Integer>();
      
      // Subset case: the local positions 0..n-1 are translated to underlying row indices. For
      // example, a subset of rows 4 and 9 yields [4, 9]. In the positional case the result is just
      // [mPosition].
      if(mPosition < 0) {
          for(int i = 0; i < mViewSubset.getRowCount(); i++) {
            indices.add(mViewSubset.get(i));
          }
      }
      else {
          indices.add(mPosition);  
      }
      
      return indices;
  }
  
  /**
   * Converts a position inside the subset into the row index of the underlying view.
   */
  public int getIndex(int position) {
      return mViewSubset.get(position);
  }
  
  public boolean isViewSubset() {
      return true;  
  }
  
  public int size() {
      return mViewSubset.size();
  }

    public IDataViewSubsetAccessor getDescendantAccessor(int[] descendantPaths) {
        return null;
    }
}
