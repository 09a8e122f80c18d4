/*
 * Holds the cell currently being built in a row, which the cell-level handlers reach through the
 * group's current row.
 */
package oracle.xdo.template.excel.render;

public class RowData {
    private CellData mCurCell = null;
    public RowData() {
    }
    public void setCurrentCell(CellData cell) {
        mCurCell = cell;
    }
    public CellData getCurrentCell() {
        return mCurCell;
    }
}
