package oracle.xdo.template.online.dms.api.internal;

import java.util.List;
import java.util.Map;

import oracle.xdo.template.online.dms.common.IData;
import oracle.xdo.template.online.dms.common.internal.BindingInfo;
import oracle.xdo.template.online.dms.common.internal.DataAggregator;
import oracle.xdo.template.online.dms.common.internal.DataFormatter;

/**
 * This interface represents the template object for the Table component.
 * It joins several interfaces related to the base ComponentTemplate object and
 * determines methods and data structure components needed for
 * building the table report component.
 *
 */
public interface TableTemplate extends ComponentTemplate
{
    /**
     * Findout whether the table has child groupings.  The specifics
     * of how a table defines the grouping relies on whether the section has
     * a series of children whose baseclass is derived from TableSectionTemplate.
     */
    public boolean hasGroupings();
    /**
     * Returns the number of columns in the table model.
     */
    public int getColumnCount();
    /**
     * Table ColumnTemplate data propagation and construction methods.
     */
    public List<String> getAggregateFieldIDs();
    /**
     * Get the list of table column types.
     */
    public List<IData.TYPE> getColumnTypes();
    /**
     * Get a column type by the index.
     * If the index is wrong, the report will default to labelling the field as a String.
     */
    public IData.TYPE getColumnType(int columnIndex);
    /**
     * Get a column name for the column index.
     * If the index is wrong, a generic name column_##
     * is used as the column name.
     */
    public String getColumnName(int columnIndex);
    /**
     * Get the {@DataFormatter} implementation associated
     * with the column specifying the appropriate
     * formatter for the field given the field id.
     */
    public DataFormatter getDataFormatter(String binding);
    /**
     * Returns true if the table column at the index has a functor.
     */
    public boolean hasColumnFunctor(int index);
    /**
     * Gets a map of aggregator objects corresponding to the table columns in
     * the map generator.
     */
    @Override
    public Map<Integer, DataAggregator> getDataAggregatorMap();
    /**
     * Gets the number of group nodes associated with the table component.
     * The table component can have one or more groups where each
     * group has its own grouping algorithm.
     */
    public int getNumberOfGroups();
    /**
     * Computes the list of binding paths that the table has.
     */
    public List<String> getFieldBindings();
    /**
     * Returns a list of binding info object
     */
    public List<BindingInfo> getBindingInfoList();
    /**
     * Get the field template at the specified index within the table definition.  If the index is
     * invalid, null is returned.  This method exists due to design separation where table defines a model-view separation
     * (view being the UI, model being the field template container).
     */
    public FieldTemplate getFieldTemplate(int column);
    /**
     * Returns a list of FieldTemplate representing the table footer.
     * Checking the size or the length property of the field
     * informs the validity (whether 0 or null).
    */
    public List<FieldTemplate> getTotalRowCellFieldTamplates();
    /*
     * Checks whether the table has a subtotal row at the
     * provided row index.
     */
    public boolean hasSubtotalRowAt(int index);
    /**
     * Gets the field at the specified row column
     * position of a table.
     */
    public FieldTemplate getTotalRowField(int groupIndex, int columnIndex);

    /**
     * Sort direction that was asked for on the requested column; it is paired with
     * getRequestColumnIndex.
     */
    public String getRequestColumnSortDirection();
    /**
     * Column index to which the requested sort applies.
     */
    public int getRequestColumnIndex();
    /**
     * True when the request is for a column's list of values rather than the table rows.
     */
    public boolean forColumnLOVs();

    /**
     * Returns the corresponding data formatter for the table column.  Use
     * this method to indicate the appropriate formatter for the current column
     * given the index.
     *
     * @param columnIndex
     * @return
     */
    public DataFormatter getDataFormatter(int columnIndex);

    /**
     * Binding of the column at the given index.
     */
    public BindingInfo getBindingInfo(int columnIndex);
    
    /**
     * FO properties for each header cell, one map per column, in column order.
     */
    public List<Map<String, String>> getTableColumnHeaderFoProperties();

    /**
     * FO properties for each body column, one map per column, in column order.
     */
    public List<Map<String, String>> getTableColumnFoProperties();
    
    /**
     * Header label text for each column, in column order.
     */
    public List<String> getTableHeaderLabels();

    /**
     * Text summary of the table for screen readers.
     */
    public String getSummaryForAccessibility();
}
