/*
 * Tracks one table row while it is on top of the ODT object stack, recording its cells by column
 * position so the next row can see which positions are still covered by row spans. The table
 * creates each row, which takes the previous row from it, opens or closes the header-rows group as
 * needed and writes its start tag. Each startCell, and finally endRow, first fills positions still
 * spanned from the previous row with placeholder cells and covered-cell tags. endRow then closes
 * the row, pops it and hands it to the table as the new previous row.
 */
package oracle.xdo.flowgenerator.odt.table;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;
import java.util.Vector;

import oracle.xdo.common.log.Logger;
import oracle.xdo.flowgenerator.CellAttribute;
import oracle.xdo.flowgenerator.FlowGenerator;
import oracle.xdo.flowgenerator.Font;
import oracle.xdo.flowgenerator.List;
import oracle.xdo.flowgenerator.ListStyleManager;
import oracle.xdo.flowgenerator.PageInfo;
import oracle.xdo.flowgenerator.Paragraph;
import oracle.xdo.flowgenerator.RowAttribute;
import oracle.xdo.flowgenerator.TableAttribute;
import oracle.xdo.flowgenerator.odt.ODTObjectStack;

public class ODTRow implements FlowGenerator {

    private ODTObjectStack mStack;
    private ODTTable mTable;
    /**
     * Row that ended just before this one in the same table, or null for the first row; read by
     * insertRowSpanCells and cleared in endRow.
     */
    private ODTRow mPrevRow;
    Vector mCells = new Vector();   /* List of ODTCell objects.                 */
    /**
     * Advanced only by addCell, by each cell's column span, placeholders included.
     */
    private int mNextPos = 0;                        /* Position of the next cell.               */
    private TableAttribute mTableAtt;
    private RowAttribute mRowAtt;

    //--------------------------------------------------
    // constructors
    //--------------------------------------------------
    public ODTRow(RowAttribute ra, ODTTable table, ODTObjectStack s) {
        this.mRowAtt = ra;
        this.mTable = table;
        this.mTableAtt = table.getTableAttribute();
        mStack = s;
        mNextPos = 0;
        mPrevRow = table.getPreviousRow();

        // A null attribute counts as a non-header row.
        boolean isHeader = ra != null && ra.getIsHeader();
        // Consecutive header rows share one header-rows element. It opens at the first header row
        // and closes when a non-header row follows, before that row's start tag, so the row lands
        // outside the group. A table that ends while still in header rows is closed by
        // renderTableEnd.
        if (isHeader && !table.mIsInHeaderRow) {
            s.getTableRender().renderStartRowHeader();
            table.mIsInHeaderRow = true;
        } else if (!isHeader && table.mIsInHeaderRow) {
            s.getTableRender().renderEndRowHeader();
            table.mIsInHeaderRow = false;
        }
        s.getTableRender().renderRowStart(ra);
    }

    //--------------------------------------------------
    // public methods
    //--------------------------------------------------
    public TableAttribute getTableAttribute() {
        return mTableAtt;
    }

    public RowAttribute getRowAttribute() {
        return mRowAtt;
    }

    //--------------------------------------------------
    // Override methods from FlowGenerator interface
    //--------------------------------------------------
    public void addParagraph(Paragraph para) {
        Logger.log("Table structure is not correct. Cannot add a paragraph to a row.", 5);
    }

    public void addList(List list) {
        Logger.log("Table structure is not correct. Cannot add a list to a row.", 5);
    }

    public void startTable(TableAttribute ta) {
        Logger.log("Table structure is not correct. Cannot start a table in a row.", 5);
    }

    public void endTable() {
        Logger.log("Table structure is not correct. start/end row does not match.", 5);
    }

    public void startRow() {
        Logger.log("Table structure is not correct. start/end row does not match.", 5);
    }

    public void startRow(RowAttribute ra) {
        Logger.log("Table structure is not correct. start/end row does not match.", 5);
    }

    public void endRow() {
        TableRender tableRen = mStack.getTableRender();
        // Placeholders for positions after the last real cell must be written before the row end
        // tag; for example, a previous-row cell at position 2 with row span 2 gives a covered cell
        // here when this row has only reached position 2.
        insertRowSpanCells();
        tableRen.renderRowEnd();
        mStack.pop();
        // The table keeps this row for the next row's span lookups and updates its column maximum
        // from it.
        mTable.preservePreviousRow(this);
        // Dropping the link means a stored row never holds its predecessor, so only one earlier
        // row is kept at a time.
        this.mPrevRow = null;
    }

    public void startCell(CellAttribute ca) {
        // Placeholders come first so that the new cell starts after any positions spanned from
        // above; without this the cell would be written into a covered column.
        insertRowSpanCells();
        ODTCell c = new ODTCell(ca, mStack);
        // addCell runs before the push, so mNextPos already counts this cell's columns for the
        // next lookup.
        addCell(c);
        mStack.push(c);
    }

    public void endCell() {
        Logger.log("Table structure is not correct. start/end row does not match.", 5);
    }

    public void open(String filepath) throws IOException { }

    public void open(OutputStream out) {}

    public void close() {}

    public void newPage(PageInfo info) {}

    public void newPage() {}

    public void setLocale(String locale) {}

    @Override
    public void setProperties(Properties props) {}

    public void setDocumentTitle(String title) {}

    public void setInitialPageNumber(int pageNum) {}

    public void setDefaultTabWidth(float defaultTabWidth) {}

    public void setListStyles(ListStyleManager listStyleManager) {}

    public ListStyleManager getListStyles() {
        return null;
    }

    public Font getFont(String family, int style, float size, int color) {
        return null;
    }

    public Font getFont(String family, int style, float size, int color, int bgcolor) {
        return null;
    }

    public void startHeader() {}

    public void startHeader(int type) {}

    public void endHeader() {}

    public void clearHeader() {}

    public void startFooter() {}

    public void startFooter(int type) {}

    public void endFooter() {}

    public void clearFooter() {}

    @Override
    public void startHtmlDiv(String id, Properties attributes) {}

    @Override
    public void endHtmlDiv() {}

    //--------------------------------------------------
    // implementations of additional methods
    //--------------------------------------------------
    public void addCell(ODTCell cell) {
        // For example, adding cells with column spans 1 and 2 moves mNextPos from 0 to 3.
        mCells.addElement(cell);
        mNextPos += cell.getColSpan();
    }

    public Vector getCells() {
        return mCells;
    }

    public int getNextPos() {
        return mNextPos;
    }

    public ODTCell getCellByPosition(int pos) {
        // Walks the cells adding up column spans: with spans 2 and 1, positions 0 and 1 give the
        // first cell, 2 gives the second, and 3 or more return null.
        int curPos = 0;
        for (int i = 0; i < mCells.size(); i++) {
            ODTCell c = (ODTCell) mCells.elementAt(i);
            int colSpan = c.getColSpan();
            if (pos >= curPos && pos < curPos+colSpan) {
                return c;
            }
            curPos += colSpan;
        }
        return null;
    }

    /**
     * Total column positions the row occupies, placeholders included; the table takes its column
     * count from the largest of these.
     */
    public int getNumPositions() {
        int count = 0;
        ODTCell c;
        for (int i = 0; i < mCells.size(); i++) {
            c = (ODTCell) mCells.elementAt(i);
            int colSpan = c.getColSpan();
            count += colSpan;
        }
        return count;
    }

    // Emit covered cells for positions still spanned by cells of the previous row
    private void insertRowSpanCells() {
        // The first row of a table has nothing spanned from above.
        if (mPrevRow == null) {
            return;
        }
        for (int i = mNextPos; i < mPrevRow.getNextPos(); i++) {
            // The lookup uses mNextPos, which addCell advances by the placeholder's column span,
            // so a wide spanning cell is passed in one step.
            ODTCell c = mPrevRow.getCellByPosition(mNextPos);
            // The first position not covered from above ends the run, because a real cell goes
            // there.
            if ((c == null) || (c.getRowSpan() <= 1)) {
                break;
            }
            // Example: a previous-row cell with column span 2 and row span 3 gives a placeholder
            // with row span 2. The next row turns that into one with row span 1, after which the
            // position is free.
            ODTCell dummy = (ODTCell) c.clone();
            dummy.setRowSpan(c.getRowSpan()-1);
            addCell(dummy);
            // One covered cell is written for each column the placeholder spans.
            for (int j = 0; j < c.getColSpan(); j++) {
                mStack.getTableRender().renderCoveredCell();
            }
        }
    }

    /**
     * Returns a new empty Vector; errors are only logged.
     */
    public Vector getErrors() {
        return new Vector();
    }

}
