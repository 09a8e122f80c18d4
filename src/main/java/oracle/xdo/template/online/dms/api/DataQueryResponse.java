/*
 * Presents a query result as row and column header trees of labelled fields and a grid of cells. A
 * cell's values can be fetched either by a row and column Field or by integer row and column
 * positions, and the two counts give the size of the grid.
 */
package oracle.xdo.template.online.dms.api;

import java.util.List;

import oracle.xdo.template.online.dms.common.DataQueryException;
import oracle.xdo.template.online.dms.common.TreeNode;

public interface DataQueryResponse {

    Selection getSelection();

    interface Selection{

        interface Field {
            String getLabel();
        }

        TreeNode<Field> getRows();

        TreeNode<Field> getColumns();

        /**
         * Each cell yields a list of values, and either lookup may throw DataQueryException.
         */
        List<Object> getData(Field row, Field column)
            throws DataQueryException;

        List<Object> getData(int row, int column)
            throws DataQueryException;

        int getRowCount();
        int getColumnCount();
    }
}
