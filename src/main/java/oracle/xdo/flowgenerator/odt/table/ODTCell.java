/*
 * Handles the content of one table cell while the cell sits on top of the ODT object stack. The
 * constructor writes the cell's opening tag at once, and paragraphs are rendered straight into the
 * cell. A nested table is pushed above the cell so that later calls reach it. endCell writes the
 * closing tag plus any covered cells for the column span, then pops the cell and hands control
 * back to the row beneath it. Row and table calls only log a structure error at level 5, page,
 * header and footer calls do nothing, and rows clone cells to build row-span placeholders.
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

public class ODTCell implements FlowGenerator, Cloneable {

    private ODTObjectStack mStack;
    private CellAttribute mAtt;
    private final static int LC_NO_CONTENT = 0;
    private final static int LC_PARA = 1;
    private final static int LC_TABLE = 2;
    private final static int LC_LIST = 3;
    private int mLastContent = LC_NO_CONTENT;            /* Last content type (LC_PARA, LC_TABLE, LC_LIST) */
    private boolean mIsBlank = true;                /* True when the cell is blank */
    /**
     * Font in effect at the end of the last paragraph added, as reported by
     * Paragraph.getCurrentFont.
     */
    private Font mCurFont = null;

    //--------------------------------------------------
    // constructors
    //--------------------------------------------------
    public ODTCell(CellAttribute ca, ODTObjectStack s) {
        mAtt = ca;
        mStack = s;
        // The start tag is written here rather than when content arrives, so a cell must be
        // created at the point in the output where it belongs; ODTRow pushes it right after.
        s.getTableRender().renderCellStart(ca);
    }

    //--------------------------------------------------
    // Override methods from FlowGenerator interface
    //--------------------------------------------------
    public void addParagraph(Paragraph para) {
        // Output goes into the cell element that the constructor opened.
        mStack.getParagraphRender().render(para, null);
        mCurFont = para.getCurrentFont();
        mLastContent = LC_PARA;
        // Only a paragraph with content clears the blank flag, so a cell holding only blank
        // paragraphs stays blank.
        if (!para.isBlank()) {
            mIsBlank = false;
        }
    }

    public void addList(List list) {
        // Only the content-tracking fields change here; this method renders nothing for the list.
        mLastContent = LC_LIST;
        mIsBlank = false;
    }

    public void startTable(TableAttribute ta) {
        // Nested tables get a null PageStatus, so renderTableStart writes no master page name or
        // page break for them, and their endTable skips the clear call.
        ODTTable table = new ODTTable(ta, mStack, null);
        // Pushing the table makes it receive the following startRow and endTable calls; its
        // endTable pops it and returns control to this cell.
        mStack.push(table);
        mLastContent = LC_TABLE;
        mIsBlank = false;
    }

    public void endTable() {
        Logger.log("Table structure is not correct. start/end table does not match.", 5);
    }

    public void startRow() {
        Logger.log("Table structure is not correct. start/end cell does not match.", 5);
    }

    public void startRow(RowAttribute ra) {
        Logger.log("Table structure is not correct. start/end cell does not match.", 5);
    }

    public void endRow() {
        Logger.log("Table structure is not correct. start/end cell does not match.", 5);
    }

    public void startCell(CellAttribute ca) {
        Logger.log("Table structure is not correct. start/end cell does not match.", 5);
    }

    public void endCell() {
        // Every content type takes the same branch, so the last kind of content does not change
        // how the cell closes.
        switch (mLastContent) {
            case LC_NO_CONTENT:
            case LC_PARA:
            default:
                mStack.getTableRender().renderCellEnd(mAtt);
                // Popping returns control to the enclosing ODTRow, so the next startCell or endRow
                // reaches it.
                mStack.pop();
                return;
        }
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
    public CellAttribute getCellAttribute() {
        return mAtt;
    }

    public void setCellAttribute(CellAttribute ca) {
        mAtt = ca;
    }

    public int getRowSpan() {
        return mAtt.getRowSpan();
    }

    public void setRowSpan(int rs) {
        mAtt.setRowSpan(rs);
    }

    public int getColSpan() {
        return mAtt.getColSpan();
    }

    /**
     * Returns a new empty Vector on each call; structure problems are only logged.
     */
    public Vector getErrors() {
        return new Vector();
    }

    public Object clone() {
        try {
            // super.clone copies fields shallowly, so the clone shares the stack and font. The
            // attribute is cloned so that setRowSpan on a placeholder leaves the original cell's
            // span alone. The clone skips the constructor and so writes no start tag.
            ODTCell c = (ODTCell) super.clone();
            c.setCellAttribute((CellAttribute) mAtt.clone());
            return c;
        } catch (CloneNotSupportedException e) {
            // This should not happen since we are Cloneable
            throw new InternalError(e.getMessage());
        }
    }

}
