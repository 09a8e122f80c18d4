/*
 * Holds the shared state and behaviour for field views. Each view binds one field ID to a column
 * index in a View and reads per-row strings and null flags through that index. A subclass is
 * created either from ComponentData, taking its view and business context, or from an explicit
 * view and context. setFieldIndex must be called before any column-specific read, because the
 * index defaults to 0.
 */
package oracle.xdo.template.online.dms.data;

import java.util.List;

import oracle.xdo.template.online.dms.api.internal.FieldTemplate;
import oracle.xdo.template.online.dms.api.internal.IComponentData;
import oracle.xdo.template.online.dms.api.internal.IDataSet;
import oracle.xdo.template.online.dms.common.BusinessContext;
import oracle.xdo.template.online.dms.common.IData;
import oracle.xdo.template.online.dms.common.internal.DataTuple;
import oracle.xdo.template.online.dms.common.internal.IFieldView;
import oracle.xdo.template.online.dms.dataset.Column;
import oracle.xdo.template.online.dms.dataset.View;

/**
 * Abstract FieldView implementation.
 */
public abstract class FieldView implements IFieldView {
    
    BusinessContext mBusinessContext = null;
    
    View mView = null;
    ComponentData mComponentData = null;
  
    /**
     * Defaults to column 0 until setFieldIndex is called.
     */
    int mFieldIndex = 0;
  
    Column mBindingColumn = null;
    String mFieldID = null;
    FieldTemplate mFieldTemplate = null;
  
    int mSortDirection = 1;  //1-> ascending, -1 -> descending
  
    IDataSet mOwner = null;
    
    /**
     * -1 means not yet counted. The count is cached by getNumberOfNulls.
     */
    int mNumOfNulls = -1;
    
    protected FieldView(IComponentData componentData, String fieldID) {
      mComponentData = (ComponentData)componentData;
      mView = mComponentData.mComponentView;
      mFieldID = fieldID;
      mBusinessContext = mComponentData.getBusinessContext();
    }
    
    protected FieldView(View view, String fieldID, BusinessContext bc) {
        mView = view;
        mFieldID = fieldID;  
        mBusinessContext = bc;  
    }
    
   
    public boolean isEmptyOrNull(int rowIndex){
       return mView.isEmptyOrNull(rowIndex, mFieldIndex);
    }
    
    abstract public List<DataTuple> getListOfValues(List<Integer> indices, IData.SORT_ORDER sortOrder);
  
    public int getNumberOfNulls() {
        // Counted once, over rows 0..size()-1. Later calls return the cached value even if the
        // index changes.
        if(mNumOfNulls < 0) {
            int sz = size();
            mNumOfNulls = 0;
            for(int i = 0; i < sz; i++) {
              if(mView.isEmptyOrNull(i, mFieldIndex)){
                mNumOfNulls++;
              }
            }
        }
        
        return mNumOfNulls;
    }
    
    public void setFieldIndex(int fieldIndex) {
      mFieldIndex = fieldIndex;
      // Also caches the internal Column for this index, so the two stay in step.
      mBindingColumn = mView.getInternalColumn(fieldIndex);
    }

    public int getFieldIndex() {
      return mFieldIndex;
    }

    public String getString(int rowIndex) {
      return mView.getString(rowIndex, mFieldIndex);
    }

    public Object getValue(int rowIndex) {
      Object retVal = null;
        
      // Without a view this returns null. Otherwise it returns the raw string, not a typed value.
      if(mView != null)
          retVal = mView.getString(rowIndex, mFieldIndex);
      return retVal;
    }

    public String getFieldID() {
      return mFieldID;
    }
  
    public void setDescendingOrder() {
        mSortDirection = -1;  
    }
  
    public int getSortDirection() {
      return mSortDirection;  
    }
  
    public long getLongValue(int index) {
      // Long.MIN_VALUE serves as a "no value" result in this base class.
      return Long.MIN_VALUE;  
    }
  
    /**
     * Empty or null values sort first, and two nulls are equal. For example, null vs "x" gives -1.
     * When both values are present, Integer.MAX_VALUE is returned, so callers must detect that
     * value and compare the actual values themselves.
     */
    protected int compareRecordsWithNulls(int firstIndex, int secondIndex) {
       if(firstIndex == secondIndex)
          return 0;
      
      boolean bLHS = mView.isEmptyOrNull(firstIndex, mFieldIndex);
      boolean bRHS = mView.isEmptyOrNull(secondIndex, mFieldIndex);
      
      if(bLHS) {
          if(bRHS)
            return 0;
          
          return -1;
      } 
      
      if(bRHS)
        return +1;    
      
      return Integer.MAX_VALUE; //let consumer handle this case
    }
}
