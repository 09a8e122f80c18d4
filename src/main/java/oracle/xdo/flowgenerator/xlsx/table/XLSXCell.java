/*
 * Collects the paragraphs of one table cell while the cell sits on top of the XLSXObjectStack,
 * then writes them to the sheet when the cell ends. Calls arrive through the FlowGenerator
 * interface: addParagraph queues paragraphs, and startTable pushes an XLSXNestedTable so that
 * nested table content is swallowed. Row, cell or table-end calls only log a level 5 structure
 * message. endCell builds a CellStyle from the cell attribute and hands the queued paragraphs to
 * ParagraphRender at the owning XLSXTable's current column and row. It then moves that table's
 * column pointer past the cell and pops the cell off the stack. The remaining interface methods do
 * nothing or return null or an empty Vector.
 */
package oracle.xdo.flowgenerator.xlsx.table;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;
import java.util.Vector;

import oracle.xdo.common.log.Logger;
import oracle.xdo.excel.xlsx.CellStyle;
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
import oracle.xdo.flowgenerator.xlsx.ParagraphRender;
import oracle.xdo.flowgenerator.xlsx.XLSXObjectStack;

public class XLSXCell implements FlowGenerator
{
    /**
     * Source of spans, borders and background; it may be replaced through setCellAttribute before
     * endCell reads it.
     */
    private CellAttribute mAtt;
    private XLSXWriter mOut;
    private XLSXObjectStack mStack;
    /**
     * Owning table; its public mCurCol and mCurRow give where this cell is written, and endCell
     * advances mCurCol.
     */
    private XLSXTable mTable;
    /**
     * Paragraphs in arrival order, all written together by endCell; stays empty if none are added.
     */
    private Vector mParas;

    public XLSXCell(XLSXTable table, CellAttribute ca, XLSXWriter out,
                    XLSXObjectStack s)
    {
        mTable = table;
        mAtt = ca;
        mOut = out;
        mStack = s;
        mParas = new Vector();
    }

    public void startTable(TableAttribute ta)
    {
        // The nested table becomes the stack top, so the following rows, cells and paragraphs go
        // to it and are dropped until its endTable pops it, leaving this cell on top again.
        mStack.push(new XLSXNestedTable(mStack));
    }

    public void endTable()
    {
        // Only logs; the cell stays on the stack, so a stray end table does not unwind it.
        Logger.log("Table structure is not correct." +
                " start/end table does not match.",
                   5);

    }

    public void startRow()
    {
        Logger.log("Table structure is not correct." +
                " start/end cell does not match.",
                   5);
    }

    public void startRow(RowAttribute ra)
    {
        Logger.log("Table structure is not correct." +
                " start/end cell does not match.",
                   5);
    }

    public void endRow()
    {
        Logger.log("Table structure is not correct." +
                " start/end cell does not match.",
                   5);
    }

    public void startCell(CellAttribute ca)
    {
        Logger.log("Table structure is not correct." +
                " start/end cell does not match.",
                   5);
    }

    public void endCell()
    {
        // Spans are read before rendering; rowSpan only goes to the renderer and does not move the
        // table's row pointer here.
        int colSpan = mAtt.getColSpan();
        int rowSpan = mAtt.getRowSpan();
        CellStyle style = getCellStyle();
        // render paragraph
        ParagraphRender paragraphRender = new ParagraphRender(mOut);
        // Renders at the table's current position before the column pointer moves. Afterwards
        // mCurCol is advanced by colSpan: a cell at column 3 spanning 2 leaves the next cell at
        // column 5. The cell is then popped, so the object beneath it is on top again.
        paragraphRender.renderInCell(mParas, mTable.mCurCol, mTable.mCurRow,
                                     style, colSpan, rowSpan);
        // update current column pointer
        mTable.mCurCol += colSpan;
        // pop from the stack
        mStack.pop();
    }

    private CellStyle getCellStyle()
    {
        // A fresh style is built on each call; the start and end border sides are mapped onto left
        // and right.
        CellStyle style = new CellStyle();
        // border
        style.setTopBorderStyle(convertBorderType(mAtt.getTopBorderType()));
        style.setTopBorderColor(mAtt.getTopBorderColor());
        style.setBottomBorderStyle(convertBorderType((mAtt.getBottomBorderType())));
        style.setBottomBorderColor(mAtt.getBottomBorderColor());
        style.setLeftBorderStyle(convertBorderType(mAtt.getStartBorderType()));
        style.setLeftBorderColor(mAtt.getStartBorderColor());
        style.setRightBorderStyle(convertBorderType(mAtt.getEndBorderType()));
        style.setRightBorderColor(mAtt.getEndBorderColor());
        // background
        int bgColor = mAtt.getBackGroundColor();
        // White (0x00ffffff) and no colour (-1) get no fill. Any other colour gets fill pattern 1
        // with that colour.
        if (bgColor != 0x00ffffff && bgColor >= 0)
        {
            // Example: a background of 0x00ff0000 passes the check and becomes pattern 1 with that
            // colour as foreground; any negative value, not only -1, is skipped.
            style.setFillPattern(1);
            style.setForegroundFillColor(mAtt.getBackGroundColor());
        }
        return style;
    }

    // maps a flow generator border type to an XLSX border style
    private int convertBorderType(int flowType)
    {
        int xlsxType;
        // Several flow types share an XLSX value: 3 and 4 both give 3, and 9 through 12 give the
        // same 1 as 7. Types 0, 1 and any unlisted value give 0.
        switch (flowType)
        {
        case 0:
        case 1:
            xlsxType = 0;
            break;
        case 2:
            xlsxType = 4;
            break;
        case 3:
        case 4:
            xlsxType = 3;
            break;
        case 5:
            xlsxType = 9;
            break;
        case 6:
            xlsxType = 11;
            break;
        case 7:
            xlsxType = 1;
            break;
        case 8:
            xlsxType = 6;
            break;
        case 9:
        case 10:
        case 11:
        case 12:
            xlsxType = 1;
            break;
        case 13:
            xlsxType = 6;
            break;
        default:
            xlsxType = 0;
        }
        return xlsxType;
    }

    public void addList(List list)
    {
        // The list is dropped; only the log entry remains.
        Logger.log("List in a cell is not supported yet", 5);
    }

    public void addParagraph(Paragraph p)
    {
        mParas.addElement(p);
    }


    public CellAttribute getCellAttribute()
    {
        return mAtt;
    }

    public void setCellAttribute(CellAttribute cellAttribute)
    {
        mAtt = cellAttribute;
    }

    public int getRowSpan()
    {
        return mAtt.getRowSpan();
    }

    public void setRowSpan(int rowSpan)
    {
        // Writes through to the CellAttribute held by this cell, so endCell sees the new span.
        mAtt.setRowSpan(rowSpan);
    }

    public int getColSpan()
    {
        return mAtt.getColSpan();
    }

    public void setColSpan(int colSpan)
    {
        mAtt.setColSpan(colSpan);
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
        // No list styles or fonts are kept at cell level; callers get null.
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
        // A new empty Vector on each call; no errors are collected here.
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
