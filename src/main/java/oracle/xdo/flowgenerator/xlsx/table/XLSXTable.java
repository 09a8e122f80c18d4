/*
 * Tracks where a table sits on the sheet while rows are pushed above it on the XLSXObjectStack. It
 * holds a start position and a current column and row cursor; these are public so XLSXCell can
 * read them and advance the column as cells end. startRow pushes an XLSXRow bound to this table.
 * endTable pops the table, widens sheet columns from the table's column widths and reports the
 * covered cell range to the stack. Cell, paragraph, list and nested table calls at this level only
 * log a level 5 message.
 */
package oracle.xdo.flowgenerator.xlsx.table;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;
import java.util.Vector;

import oracle.xdo.common.log.Logger;
import oracle.xdo.excel.xlsx.XLSXWriter;
import oracle.xdo.flowgenerator.CellAttribute;
import oracle.xdo.flowgenerator.FlowGenerator;
import oracle.xdo.flowgenerator.Font;
import oracle.xdo.flowgenerator.List;
import oracle.xdo.flowgenerator.ListStyleManager;
import oracle.xdo.flowgenerator.PageInfo;
import oracle.xdo.flowgenerator.Paragraph;
import oracle.xdo.flowgenerator.RowAttribute;
import oracle.xdo.flowgenerator.TableAttribute;
import oracle.xdo.flowgenerator.xlsx.CellRange;
import oracle.xdo.flowgenerator.xlsx.XLSXObjectStack;

public class XLSXTable implements FlowGenerator
{
    /**
     * Supplies the column widths applied in endTable.
     */
    private TableAttribute mAtt;
    private XLSXWriter mOut;
    private XLSXObjectStack mStack;
    private XLSXRow mPreviousRow = null;
    /**
     * Fixed top-left corner of the table, used for width placement and the rendered range.
     */
    public int mStartCol;
    public int mStartRow;
    /**
     * Cursor starting at the top-left corner; each ending cell adds its column span to mCurCol.
     */
    public int mCurCol;
    public int mCurRow;

    public XLSXTable(TableAttribute ta, XLSXWriter out, XLSXObjectStack s,
                     int col, int row)
    {
        mAtt = ta;
        mOut = out;
        mStack = s;
        mStartCol = col;
        mStartRow = row;
        mCurCol = mStartCol;
        mCurRow = mStartRow;
    }

    /**
     * Only logs; unlike XLSXCell, no XLSXNestedTable is pushed here.
     */
    public void startTable(TableAttribute tableAttribute)
    {
        // cannot add a table to a table
        Logger.log("Table structure is not correct." +
                " Cannot add a list to a table.", 5);
    }

    public void endTable()
    {
        // stack manupilation
        mStack.pop();
        // save the widths of columns to XLSXWriter
        Vector widths = mAtt.getColumnWidths();
        // Widths are placed from the start column and only ever widened. For a table at column 2
        // with widths 10 and 30: column 3 is set to 30 if it was 20, but column 2 is left alone if
        // it was already 15. A column shared with an earlier table therefore keeps the larger
        // width.
        for (int i = 0; i < widths.size(); i++)
        {
            int colNo = i + mStartCol;
            // Each element must be a Float, or the cast fails.
            float width = ((Float)widths.elementAt(i)).floatValue();
            float curWidth = mOut.getColumnWidth(colNo);
            if (width > curWidth)
            {
                mOut.setColumnWidth(colNo, width);
            }
        }
        // set rendered area
        CellRange range =
            new CellRange(mStartCol, mStartRow, mCurCol, mCurRow - 1);
        // The range spans mStartCol to mCurCol and mStartRow to mCurRow - 1; a table started at
        // row 2 with mCurRow at 5 covers rows 2 to 4.
        mStack.setRenderedArea(range);
    }

    public void startRow()
    {
        // A row without attributes is started with a null RowAttribute.
        startRow(null);
    }

    public void startRow(RowAttribute rowAttribute)
    {
        // The new row is given this table and becomes the stack top, so cell calls go to it rather
        // than here.
        XLSXRow row = new XLSXRow(rowAttribute, this, mOut, mStack);
        mStack.push(row);
    }

    public void endRow()
    {
        Logger.log("Table structure is not correct." +
                " start/end table does not match.",
                   5);
    }

    public void startCell(CellAttribute cellAttribute)
    {
        Logger.log("Table structure is not correct." +
                " Cannot start a cell in a table.", 5);
    }

    public void endCell()
    {
        Logger.log("Table structure is not correct." +
                " start/end table does not match.",
                   5);
    }

    /**
     * Keeps the row, so that it can be retrieved by getPreviousRow().
     */
    public void preservePreviousRow(XLSXRow p)
    {
        mPreviousRow = p;
    }

    /**
     * Gets previous row which is set by preservePreviousRow().
     * May return null.
     */
    public XLSXRow getPreviousRow()
    {
        return mPreviousRow;
    }


    public void addList(List list)
    {
        Logger.log("Table structure is not correct." +
                " Cannot add a list to a table.", 5);
    }

    public void addParagraph(Paragraph p)
    {
        Logger.log("Table structure is not correct." +
                " Cannot add a paragraph to a table.", 5);
    }

    public void setProperties(Properties p)
    {
    }

    public void startHtmlDiv(String id, Properties prop)
    {
    }

    public void endHtmlDiv()
    {
    }

    public void startHeader()
    {
    }

    public void startHeader(int headerType)
    {
    }

    public void endHeader()
    {
    }

    public void clearHeader()
    {
    }

    public void startFooter()
    {
    }

    public void startFooter(int footerType)
    {
    }

    public void endFooter()
    {
    }

    public void clearFooter()
    {
    }

    public void setInitialPageNumber(int pageNum)
    {
    }


    public void newPage(PageInfo pi)
    {
    }

    public void newPage()
    {
    }

    public ListStyleManager getListStyles()
    {
        return null;
    }

    public void setListStyles(ListStyleManager lsm)
    {
    }

    public Font getFont(String family, int style, float size, int color)
    {
        return null;
    }

    // gets font with a background color.
    public Font getFont(String family, int style, float size, int color,
                        int bgcolor)
    {
        // will always return null
        return null;
    }

    public Vector getErrors()
    {
        // A new empty Vector on each call.
        return new Vector();
    }

    public void open(OutputStream outputStream)
    {
    }

    public void close()
    {
    }

    public void setDocumentTitle(String title)
    {
    }

    public void setLocale(String localeName)
    {
    }

    public void setDefaultTabWidth(float tabWidth)
    {
    }

    public void open(String filepath) throws IOException
    {
    }
}
