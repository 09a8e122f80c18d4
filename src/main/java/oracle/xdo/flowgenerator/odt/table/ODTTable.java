/*
 * Tracks a table while it is on top of the ODT object stack and writes its definition only at the
 * end, once the widest row is known. The constructor marks the current output position, and each
 * startRow pushes a new row. As each row ends it reports back through preservePreviousRow, which
 * keeps that row for span lookups and updates the largest position count. endTable inserts the
 * table start and column definitions at the mark, writes the closing tag and pops the table, while
 * content and cell calls only log a structure error.
 */
package oracle.xdo.flowgenerator.odt.table;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;
import java.util.Vector;

import oracle.xdo.common.io.TmpOutputStream;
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
import oracle.xdo.flowgenerator.odt.PageStatus;

public class ODTTable implements FlowGenerator {

    private TableAttribute mAtt;
    private ODTObjectStack mStack;
    /**
     * Page settings for the table start; null for tables nested in cells.
     */
    private PageStatus mPageStatus;
    private ODTRow mPreviousRow = null;     /* Previous row */
    private int mMaxCols = 0;               /* Max number of columns */
    /**
     * Output position marked when the table began; endTable inserts the table definition there.
     */
    private int mTableDefPos = 0;
    /**
     * True while header rows are open; ODTRow sets and clears it, and endTable uses it to close
     * the group.
     */
    public boolean mIsInHeaderRow = false;

    //--------------------------------------------------
    // constructors
    //--------------------------------------------------
    public ODTTable(TableAttribute ta, ODTObjectStack s, PageStatus pageStatus) {
        mAtt = ta;
        mStack = s;
        mPageStatus = pageStatus;

        TmpOutputStream out = mStack.getTableRender().getOutput();
        // The column count is not known yet, so only a mark is taken, and row output follows
        // directly after it.
        mTableDefPos = out.mark();
    }

    //--------------------------------------------------
    // Override methods from FlowGenerator interface
    //--------------------------------------------------
    public void addParagraph(Paragraph para) {
        Logger.log("Table structure is not correct. Cannot add a paragraph to a table.", 5);
    }

    public void addList(List list) {
        Logger.log("Table structure is not correct. Cannot add a list to a table.", 5);
    }

    public void startTable(TableAttribute ta) {
        Logger.log("Table structure is not correct. Cannot start a table in a table.", 5);
    }

    public void endTable() {
        TmpOutputStream out = mStack.getTableRender().getOutput();

        // Generate table definition (where the number of columns is known) at the position marked at the start.
        out.startInsert(mTableDefPos);
        mStack.getTableRender().renderTableStart(mAtt, mPageStatus, mMaxCols);
        out.endInsert();

        // Passing the flag closes a header-rows group left open when the last row was a header
        // row.
        mStack.getTableRender().renderTableEnd(mIsInHeaderRow);
        if (mPageStatus != null) {
            // Called only after renderTableStart has read the master page name and the break flag.
            mPageStatus.clear();
        }
        // Returns control to the cell or other generator below this table.
        mStack.pop();
    }

    public void startRow() {
        // A null attribute makes the row a plain, non-header row.
        startRow(null);
    }

    public void startRow(RowAttribute ra) {
        // The row takes the previous row from this table in its constructor, so the order of rows
        // here drives span handling.
        mStack.push(new ODTRow(ra, this, mStack));
    }

    public void endRow() {
        Logger.log("Table structure is not correct. start/end table does not match.", 5);
    }

    public void startCell(CellAttribute ca) {
        Logger.log("Table structure is not correct. Cannot start a cell in a table.", 5);
    }

    public void endCell() {
        Logger.log("Table structure is not correct. start/end table does not match.", 5);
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
    public TableAttribute getTableAttribute() {
        return mAtt;
    }

    public void preservePreviousRow(ODTRow row) {
        // Calculate the number of columns
        int cols = row.getNumPositions();
        mMaxCols = Math.max(mMaxCols, cols);

        // Store the row column-span info.
        mPreviousRow = row;
    }

    public ODTRow getPreviousRow() {
        return mPreviousRow;
    }

    public Vector getErrors() {
        return new Vector();
    }

}
