/*
 * Presents the distinct values of a single field as a list component. The template's orientation
 * sets either one column field or one row field, and the summary depths mirror those counts.
 * populateView filters rows, using the current accessor if one is set and the view context
 * otherwise. It then resolves the template's field view and stores that field's sorted distinct
 * values and data type. Getters such as getListOfValues and getDistinctItemCount read these stored
 * values, so they need populateView to have run first.
 */
package oracle.xdo.template.online.dms.data;

import java.util.List;

import oracle.xdo.template.online.dms.api.IViewContext;
import oracle.xdo.template.online.dms.api.internal.IComponentData;
import oracle.xdo.template.online.dms.api.internal.IListView;
import oracle.xdo.template.online.dms.api.internal.ListTemplate;
import oracle.xdo.template.online.dms.common.IData;
import oracle.xdo.template.online.dms.common.IDataView;
import oracle.xdo.template.online.dms.common.XDODmsException;
import oracle.xdo.template.online.dms.common.internal.BindingInfo;
import oracle.xdo.template.online.dms.common.internal.DataTuple;
import oracle.xdo.template.online.dms.common.internal.IDataFieldView;

/**
 * List View implementation.
 */
public class ListView extends DataSetView implements IListView {

    int mNumColumnFields = 0;
    int mNumRowFields = 0;

    ListTemplate mListTemplate = null;
    ListTemplate.ORIENTATION mOrientation = null;
    IDataFieldView mDataFieldView = null;
    IData.TYPE mType =  IData.TYPE.STRING;
    List<DataTuple> mListOfValues = null;

    protected ListView(IComponentData componentData, ListTemplate template) {
        super((ComponentData)componentData);
        // A null template keeps the mTemplate already set by the superclass constructor, and that
        // template must be a ListTemplate.
        if(template != null)
            mTemplate = template;

        mListTemplate = (ListTemplate)mTemplate;
        mOrientation  = mListTemplate.getOrientation();

        // Only HORIZONTAL and VERTICAL set a count, so any other orientation leaves both counts at
        // 0.
        if(mOrientation == ListTemplate.ORIENTATION.HORIZONTAL)
            mNumColumnFields = 1;

        if(mOrientation == ListTemplate.ORIENTATION.VERTICAL)
            mNumRowFields = 1;

    }

    protected ListView(IComponentData componentData) {
        super((ComponentData)componentData);

        mListTemplate = (ListTemplate)mTemplate;
        mOrientation  = mListTemplate.getOrientation();

        if(mOrientation == ListTemplate.ORIENTATION.HORIZONTAL)
            mNumColumnFields = 1;

        if(mOrientation == ListTemplate.ORIENTATION.VERTICAL)
            mNumRowFields = 1;

    }

    @Override
    public void populateView(IViewContext vctx) {
        List<Integer> indices = null;
        
        // An accessor set earlier through setCurrentViewAccessor takes priority, which limits the
        // list to that group's rows.
        if(mCurrentViewAccessor != null)
          indices = mComponentData.filterData(mCurrentViewAccessor);
        else  
          indices = mComponentData.filterData(vctx);  

        String fldID = mListTemplate.getFieldID();
        
        try {
            mDataFieldView = mComponentData.getDataFieldView(fldID);
        } catch (XDODmsException e) {
            // The failure is only logged, and mDataFieldView then keeps its previous value.
            sLog.severe("Populate List View failed!");
        }

        BindingInfo bndInfo = mListTemplate.getBindingInfo();
        // The cast requires the resolved field view to be a DataFieldView. Deduplication and
        // ordering follow the binding's sort order.
        mListOfValues = ((DataFieldView)mDataFieldView)
                                         .getListOfValues(indices, bndInfo.getSortOrder());
        mType = mDataFieldView.getType();
    }

    public String getFieldID() {
      return mListTemplate.getFieldID();
    }


    public List<DataTuple> getListOfValues() {
      return mListOfValues;
    }

    public int getColumnFieldCount() {
        return mNumColumnFields;
    }

    int getMeasureCellStart(int level){
      return 0;
    }

    public List<String> getRepeatableFieldIDsAtLevel(int level) {
      return null;
    }

    public int getRowFieldCount(){
        return mNumRowFields;
    }

    public int getDistinctItemCount(){
      // Counts the distinct values, not the rows, and needs populateView to have run first.
      return mListOfValues.size();
    }

    int getSubviewDepth(){
      return 0;
    }

    List<String> getSubviewFieldSequence() {
        return null;
    }

    public int getColumnSummaryDepth(){
        return mNumColumnFields;
    }
    public int getRowSummaryDepth(){
        return mNumRowFields;
    }


    public IDataFieldView getDataFieldView() {
        return mDataFieldView;
    }

    public IData.TYPE getFieldType() {
        return mType;
    }
    
    public IDataView.TYPE getViewType() {
       return IDataView.TYPE.LIST;  
    }
  
}
