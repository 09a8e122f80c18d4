/*
 * Base for accessors that enumerate rows of a DataView, where subclasses supply size, getIndex and
 * whether the current view is a subset. createAccessorList walks positions 0 to size() - 1. It
 * wraps each row that passes all predicates in a DataViewSubsetAccessor bound to the owning
 * DataView. For a subset, each position is first mapped through the ViewSubset to a row of its
 * underlying View, and the predicates are evaluated against that View.
 */
package oracle.xdo.template.online.dms.data;

import java.util.ArrayList;
import java.util.List;

import oracle.xdo.template.online.dms.common.IDataView;
import oracle.xdo.template.online.dms.common.IDataViewSubsetAccessor;
import oracle.xdo.template.online.dms.common.IPredicate;
import oracle.xdo.template.online.dms.common.IViewAccessor;
import oracle.xdo.template.online.dms.dataset.ReadView;
import oracle.xdo.template.online.dms.dataset.View;
import oracle.xdo.template.online.dms.dataset.ViewSubset;

/**
 *  Base class for creation of view accessors that provide a subset of 
 *  an IDataView.
 */
public abstract class ViewAccessor implements IViewAccessor
{
  DataView mDataView = null ;
  
  public ViewAccessor (DataView dataview)
  {
    mDataView = dataview ;
  }
  
/* (non-Javadoc)
 * @see oracle.xdo.template.online.dms.common.IViewAccessor#size()
 */
  public abstract int size();

/* (non-Javadoc)
 * @see oracle.xdo.template.online.dms.common.IViewAccessor#isViewSubset()
 */
  public abstract boolean isViewSubset();
  
/* (non-Javadoc)
 * @see oracle.xdo.template.online.dms.common.IViewAccessor#getIndex(int)
 */
  public abstract int getIndex(int index);
  
  public ReadView getCurrentView()
  {
    return mDataView.getView() ;
  }
/* (non-Javadoc)
 * @see oracle.xdo.template.online.dms.common.IViewAccessor#getOwnerView()
 */
  public IDataView getOwnerView()
  {
    return mDataView ;
  }
  
/* (non-Javadoc)
 * @see oracle.xdo.template.online.dms.common.IViewAccessor#createAccessorList(java.util.List)
 */
  public List<IDataViewSubsetAccessor> createAccessorList(List<IPredicate> predicates)
  {    
    List <IDataViewSubsetAccessor> li = new ArrayList <IDataViewSubsetAccessor>();
    if (isViewSubset())
    {      
       for ( int pos = 0 ; pos < size() ; pos ++)
       {
         // This cast holds only when isViewSubset() being true means DataView.getView returns a
         // ViewSubset.
         ViewSubset vs = (ViewSubset)getCurrentView();
         View v = (View)vs.getView();
         // The position is mapped to an underlying row: a subset holding rows 4 and 7 gives idx 7
         // at position 1, and that row index is what the accessor stores.
         int idx = vs.get( pos);
         
         if (isValid( idx ,predicates , v )) 
         {
           IDataViewSubsetAccessor bv = new DataViewSubsetAccessor (mDataView, vs, idx);
           li.add(bv);
         }
       }
    }
    else
    {
       // Without a subset, the position itself is the row index passed to the predicates and to
       // the accessor.
       View v = mDataView.getView();  
       for ( int pos = 0 ; pos < size() ; pos ++)
       {
         if (isValid( pos ,predicates , v ))
         {            
           IDataViewSubsetAccessor bv = new DataViewSubsetAccessor (mDataView, pos );
           li.add(bv);
         }
       }
    }
    
    return li;
  }
  
  // A row is valid when it satisfies every predicate
  private boolean isValid (int row, List <IPredicate>predicates, View v)
  {
    // A null predicate list, an empty one or a null view counts as valid; evaluation stops at the
    // first predicate that fails.
    boolean ok = true ;
    if(predicates!= null && v!= null)
    {
      for ( IPredicate pred: predicates)
      {
        int col = pred.getViewFieldIndex();  
         ok = v.evaluate(row, col, pred);
        if(!ok) break;
      }
    }
    return ok ;
  }
  
}
