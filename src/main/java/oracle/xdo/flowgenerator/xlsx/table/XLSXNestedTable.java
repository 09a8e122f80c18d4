/*
 * Stands in on the XLSXObjectStack for a table opened inside a cell or inside another such table,
 * and discards everything written into it. Only table nesting is tracked: startTable pushes
 * another instance and endTable pops the current one. Each start/end pair therefore unwinds back
 * to the object beneath it. Every other call is ignored or returns null or an empty Vector.
 */
package oracle.xdo.flowgenerator.xlsx.table;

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
import oracle.xdo.flowgenerator.xlsx.XLSXObjectStack;

/**
 * Handles nested table. Nested table is not supported by XLSX generator,
 * so its contents are ignored.
 */
public class XLSXNestedTable implements FlowGenerator
{

    private XLSXObjectStack mStack;
    private XLSXRow mPreviousRow = null;

    public XLSXNestedTable(XLSXObjectStack stack)
    {
        // Logs once per instance, so each nesting level adds its own warning.
        Logger.log("Nested table is not supported. Some contents will be lost.",
                   5);
        mStack = stack;
    }

    public void startTable(TableAttribute tableAttribute)
    {
        // Pushing a new level keeps the inner table's endTable from popping this one too early.
        mStack.push(new XLSXNestedTable(mStack));
    }

    public void endTable()
    {
        // Pops this instance; rows and cells were never pushed, so they need no unwinding.
        mStack.pop();
    }

    public void startRow()
    {
    }

    public void startRow(RowAttribute rowAttribute)
    {
    }

    public void endRow()
    {
    }

    public void startCell(CellAttribute cellAttribute)
    {
    }

    public void endCell()
    {
    }

    public void addList(List list)
    {
    }

    /**
     * Paragraphs inside the nested table are dropped, which is where content is lost.
     */
    public void addParagraph(Paragraph para)
    {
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


    public void newPage(PageInfo pageInfo)
    {
    }

    public void newPage()
    {
    }

    public ListStyleManager getListStyles()
    {
        return null;
    }

    public void setListStyles(ListStyleManager listStyleManager)
    {
    }

    public Font getFont(String family, int style, float size, int color)
    {
        return null;
    }

    public Font getFont(String family, int style, float size, int color, int bgcolor)
    {
        return null;
    }

    public Vector getErrors()
    {
        // A new empty Vector on each call; no errors are recorded.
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

    public void setLocale(String locale)
    {
    }

    public void setDefaultTabWidth(float defaultTabWidth)
    {
    }

    public void open(String filepath) throws IOException
    {
    }
}
