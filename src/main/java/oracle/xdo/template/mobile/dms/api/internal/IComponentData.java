/*
 * Declares the data model behind a template component: cell values by row and column, field and
 * expression views, filtering that yields lists of record indices, and sorting. Sorting runs
 * through sortRecordSubset. Its IndexedRecord results compare themselves by calling back into
 * compare with this object's getSortColumnSequence and getSortDirection arrays, so those must be
 * in place before such records are sorted.
 */
package oracle.xdo.template.mobile.dms.api.internal;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

import oracle.xdo.template.mobile.dms.api.IViewContext;
import oracle.xdo.template.mobile.dms.common.BusinessContext;
import oracle.xdo.template.mobile.dms.common.IData;
import oracle.xdo.template.mobile.dms.common.IDataView;
import oracle.xdo.template.mobile.dms.common.IPredicate;
import oracle.xdo.template.mobile.dms.common.IViewAccessor;
import oracle.xdo.template.mobile.dms.common.XDODmsException;
import oracle.xdo.template.mobile.dms.common.internal.DMSFilter;
import oracle.xdo.template.mobile.dms.common.internal.IDataFieldView;
import oracle.xdo.template.mobile.dms.common.internal.IFieldView;
import oracle.xdo.template.mobile.dms.common.internal.UrlProperty;
import oracle.xdo.template.mobile.dms.dataset.DataSetImpl;
import oracle.xdo.template.mobile.dms.formula.DataField;
import oracle.xdo.template.mobile.dms.formula.ExpressionField;

public interface IComponentData extends IData
{
    /**
     * Reverses the natural order of summary views by returning o2.compareTo(o1). If o1 would sort
     * before o2, the result is positive and o2 comes first, so a sort with it is descending. As an
     * interface member the class is implicitly public and static.
     */
    static class ReverseComparator implements Comparator<IDataSummaryView>
    {
        public ReverseComparator()
        {
            super();
        }

        @Override
        public int compare(IDataSummaryView o1, IDataSummaryView o2)
        {
            return o2.compareTo(o1);
        }
    }    
    
    public String getContextPath();
    public IDataFieldView getDataFieldView(String fieldName) throws XDODmsException;
    public Map<String,IDataFieldView> getDataFieldViewMap();
    public Map<String, ExpressionField> getExpressionFieldMap();
    public int getRecordCount();
    public BusinessContext getBusinessContext();
    public boolean hasTemplate();
    public Template getTemplate();
    public IDataView createDataView() throws XDODmsException;
    public IDataView createDataView(Template.TYPE viewTemplateType) throws XDODmsException;
    public IDataSet getDataSet();
    public DataSetImpl getDataSetImpl();
    public List<IFieldView> getTemplateFieldViews();
    public String getString(int row, int column);
    public double getDoubleValue(int row, int column);
    public int getIntValue(int row, int column);
    /**
     * Each filterData overload returns record indices rather than records; the second one takes an
     * existing index list together with a DMSFilter.
     */
    public List<Integer> filterData(IViewContext context);
    public List<Integer> filterData(List<Integer> rowlist, DMSFilter filter);
    public List<Integer> filterData(IViewAccessor viewAccessor);
    public DataField[] getSortFieldViews();
    public void addSortFieldView(Integer sequence, DataField fieldView);
    public List<IndexedRecord> sortRecordSubset(List<Integer> recordIndices);
    public IFieldView getTemplateFieldView(String fieldView);
    /**
     * IndexedRecord.compareTo calls this with its own and the other record's indices, passing
     * getSortColumnSequence and getSortDirection as the last two arguments.
     */
    public int compare(int recordIndex1, int recordIndex2, int[] selectedColumnIndices, int[] sortDirection);
    public int[] getSortColumnSequence();
    public int[] getSortDirection();
    
    public void populateDataFieldViewMap(FieldTemplate ftl);

    /**
    * Sets a predicate view for filtering operation.
    *
    * @param predicateView - The predicate view.
    */

    public void setPredicateView(IPredicate predicateView);

    /**
    * Sets a URL data binding view.
    *
    * @param urlDataBindingView - the URL data binding view
    */
    public void setUrlDataBindingView (UrlProperty urlDataBindingView);

    
}
