package oracle.xdo.template.online.dms.api.internal;

import java.util.List;

/**
 * This abstract implementation of the IDataSetView is aimed towards the
 * specific needs of the table model.  This is programmed as an interface
 * as many table views can be created at a time during the lifetime of a data set
 * view and as such many derivative implementations that offer distinct
 * features are viable.
 *
 */
public interface ITableView extends IDataSetView {
    /**
     * Get the string value of the table cell.
     *
     * @param rowIndex
     * @param columnIndex
     */
    public String getString(int rowIndex, int columnIndex);
    /**
     * Get the table cell's value as a double.
     *
     * @param rowIndex
     * @param columnIndex
     */
    public double getDoubleValue(int rowIndex, int columnIndex);
    /**
     * Get the table cell's value as an integer
     *
     * @param rowIndex
     * @param columnIndex
     */
    public int getIntValue(int rowIndex, int columnIndex);
    /**
     * Get the table cell's value as an object
     *
     * @param rowIndex
     * @param columnIndex
     */
    public Object getValue(int rowIndex,
            int columnIndex);
    /**
     * Get the list of filtered row indices after the data view is transformed.
     */
    public List<Integer> getFilteredRowIndices();
}
