package oracle.xdo.template.online.dms.api.internal;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

import oracle.xdo.template.online.dms.api.IViewContext;
import oracle.xdo.template.online.dms.common.BusinessContext;
import oracle.xdo.template.online.dms.common.IData;
import oracle.xdo.template.online.dms.common.IDataView;
import oracle.xdo.template.online.dms.common.IPredicate;
import oracle.xdo.template.online.dms.common.IViewAccessor;
import oracle.xdo.template.online.dms.common.XDODmsException;
import oracle.xdo.template.online.dms.common.internal.DMSFilter;
import oracle.xdo.template.online.dms.common.internal.IDataFieldView;
import oracle.xdo.template.online.dms.common.internal.IFieldView;
import oracle.xdo.template.online.dms.common.internal.UrlProperty;
import oracle.xdo.template.online.dms.dataset.DataSetImpl;
import oracle.xdo.template.online.dms.formula.DataField;
import oracle.xdo.template.online.dms.formula.ExpressionField;

/**
 * The component data interface is composed of data as well as
 * the view atop the data.  Use this interface extension of {@IData}
 * to provide an abstraction of the data, its view and the methods
 * used to manage them.
 *
 */
public interface IComponentData extends IData
{
    /**
     * Returns the context root path for the localized report resources
     * especially the messages.xml file.
     */
    public String getContextPath();
    /**
     * Returns a DataField object associated with the identifier as provided.
     */
    public IDataFieldView getDataFieldView(String fieldId) throws XDODmsException;
    /**
     * Returns a hashmap of the data view field id and field objects.
     */
    public Map<String, IDataFieldView> getDataFieldViewMap();
    /**
     * Keyed by field id like the data field view map; holds the formula-derived fields.
     */
    public Map<String, ExpressionField> getExpressionFieldMap();
    /**
     * Returns the number of records in the data set.
     * This is more of a convenience method as it forwards this
     * method to the IDataSL object that contains the information.
     */
    public int getRecordCount();
    /**
     * Returns the DMS closure local context upon which the
     * contents{@IData} are based.
     */
    public BusinessContext getBusinessContext();
    /**
     * Returns true if a {@Template} object is associated with this component.
     */
    public boolean hasTemplate();
    /**
     * Queries the DMS Closure for the template object, if not already done,
     * and returns the corresponding {@Template} object.
     */
    public Template getTemplate();
    /**
     * Instantiate the {@IDataSetView} implementation class employed to provide the view to
     * the data contained in this component.
     * The postcondition guarantees the return value is not null but otherwise;
     * the zero-record condition is already fulfilled.
     *
     */
    public IDataView createDataView() throws XDODmsException;
    /**
     * Instantiate an implementation of the {@IDataSetview} interface
     * for the given template type.
     * Similar to to the createDataSetView method without any info parameters.
     *
     */
    public IDataView createDataView(Template.TYPE type) throws XDODmsException;
    /**
     * Provides the {@IData} object which manages the data of the component.
     */
    public IDataSet getDataSet();
    /**
     * Returns the concrete data set class, for callers that need more than the IDataSet interface.
     */
    public DataSetImpl getDataSetImpl();
    /**
     * Method gets the list of templates that represent the fields in the DataSetView
     */
    public List<IFieldView> getTemplateFieldViews();
    /**
     * Get the string value of the cell from the data set at [row][col]
     */
    public String getString(int row, int col);
    /**
     * Get the double value of the cell from the data set at [row][col]
     */
    public double getDoubleValue(int row, int col);
    /**
     * Get the integer value of the cell from the data set at [row][col]
     */
    public int getIntValue(int row, int col);
    /**
     * Method gets the list of indices that match the current user filter
     * criteria
     */
    public List<Integer> filterData(IViewContext vc);

    /**
     * Narrows an existing list of record indices with the given filter, rather than filtering the
     * whole data set.
     */
    public List<Integer> filterData(List<Integer> unsortedIndices, DMSFilter filter);
    /**
     * Method gets the list of indices that match the current user filter
     * criteria
     */
    public List<Integer> filterData(IViewAccessor vc);
    /**
     * Method gets the DataField mirror objects needed in the process of sorting
     * records in the data set
     */
    public DataField[] getSortFieldViews();
    /**
     * Method adds DataField objects needed in in the process of sorting
     * records in the data set
     */
    public void addSortFieldView(Integer index, DataField sortFieldView);
    /**
     * Method sorts a subset of the indices passed in
     */
    public List<IndexedRecord> sortRecordSubset(List<Integer> subsetIndices);

    /**
     * Return the field template object associated with the field name.
     */

    public IFieldView getTemplateFieldView(String fieldId);
    /**
     * Method for performing a 3-way comparison between rows in the table model.
     * This is used for sorting the table model data
     */
    public int compare(int row1, int row2, int[] sortColumnSequence, int[] sortColumnBias);

    /**
     * Sort column order used by compare(); IndexedRecord passes it in on every comparison.
     */
    public int[] getSortColumnSequence();

    /**
     * Sort bias per column, paired by position with getSortColumnSequence() as the last argument
     * of compare().
     */
    public int[] getSortDirection();

    /**
     * Registers the field view from the given field template in the data field view map.
     */
    public void populateDataFieldViewMap(FieldTemplate fieldview);

    public void setPredicateView(IPredicate predicate);

    public void setUrlDataBindingView(UrlProperty urlDataBindingView);

    /**
     * Reverses the natural order of summary views by swapping the operands of compareTo.
     */
    static class ReverseComparator implements Comparator<IDataSummaryView>
    {
        @Override
        public int compare (IDataSummaryView pr1, IDataSummaryView pr2)
        {
            // Swapping pr1 and pr2 flips the sign, so a sort with this comparator gives descending
            // order.
            return pr2.compareTo(pr1);
        }
    }
}
