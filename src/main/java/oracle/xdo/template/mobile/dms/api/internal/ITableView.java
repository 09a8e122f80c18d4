package oracle.xdo.template.mobile.dms.api.internal;

import java.util.List;

/**
 * Consumer interface for the table view -- the ordered/filtered view of a data model table.
 * The data model table is a 2D tabular representation of the user input data.
 */
public interface ITableView extends IDataSetView
{
    /**
     * Cell accessors take row and column indices into the table; typed getters convert the stored
     * value.
     */
    public String getString(int rowIndex, int columnIndex);
    public double getDoubleValue(int rowIndex, int columnIndex);
    public int getIntValue(int rowIndex, int columnIndex);
    public Object getValue(int rowIndex, int columnIndex);
    /**
     * Row indices that survive the view's filter, in view order.
     */
    List<Integer> getFilteredRowIndices();
}
