/*
 * A FlowGenerator for an open HTML div that sits on an HTMLObjectStack and shares that stack's
 * TmpWriter. Paragraphs and lists are passed to the renders held by the stack. startTable,
 * startRow and startHtmlDiv push new table, row or div objects, and endHtmlDiv writes the closing
 * tag and pops the stack. When attributes are given, the opening tag is deferred: the constructor
 * records a writer mark, and endHtmlDiv inserts the tag there. Cell, header, footer and table-end
 * calls only log a structure error, and the document-level methods do nothing.
 */
package oracle.xdo.flowgenerator.html;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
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
import oracle.xdo.common.io.TmpWriter;
import oracle.xdo.flowgenerator.html.table.HTMLFRow;
import oracle.xdo.flowgenerator.html.table.HTMLFTable;

/**
 * Html <div> element.
 * 
 */
public class HTMLFDiv implements FlowGenerator
{
    public final static String RCS_ID = "$Header: xdo/src/oracle/xdo/flowgenerator/html/HTMLFDiv.java /main/6 2009/10/15 15:41:24 asmith Exp $";

    private String mId;

    /**
     * Keys starting with "*" are not written as attributes. Only "*pre-text" and "*post-text" are
     * read, as text around the div's content.
     */
    private Properties mAttributes; // <div> attributes

    private TmpWriter mTmpOut;

    private HTMLObjectStack mStack;

    // mark to the point where start div is written
    // for <div> inside HTMLFTable
    private int mMark = -1;

    public HTMLFDiv(String id, Properties attr, TmpWriter out,
            HTMLObjectStack s)
    {
        mId = id;
        mAttributes = attr;
        mTmpOut = out;
        mStack = s;

        // Without attributes the tag is printed now. Otherwise only the current writer position is
        // marked.
        if (attr == null)
        {
            // output now
            printStartDiv();
        } else
        {
            // mark the point where to insert start div
            mMark = mTmpOut.mark();
        }
    }

    private void printStartDiv()
    {
        String attrName;
        String attrValue;
        String preText = null;

        // The id comes first, then each attribute with a non-null value in the order the
        // Properties enumerate them.
        mTmpOut.print("<div ");
        if (mId != null)
        {
            mTmpOut.print("id=\"" + mId + "\" ");
        }
        if (mAttributes != null)
        {
            Enumeration enm = mAttributes.propertyNames();
            while (enm.hasMoreElements())
            {
                attrName = (String) enm.nextElement();
                if (attrName.startsWith("*"))
                {
                    continue; // not output (pre/post-text)
                }
                attrValue = mAttributes.getProperty(attrName);
                if (attrValue != null)
                {
                    mTmpOut.print(attrName);
                    mTmpOut.print("=\"");
                    mTmpOut.print(attrValue);
                    mTmpOut.print("\" ");
                }
            }
            // Pre-text is printed right after the opening tag, inside the div.
            preText = mAttributes.getProperty("*pre-text");
        }
        mTmpOut.println(">");
        if (preText != null)
        {
            mTmpOut.print(preText);
        }
    }

    /**
     * The open and close methods write nothing. All output goes through the TmpWriter given at
     * construction.
     */
    public void open(String filepath) throws IOException
    {
    }

    public void open(OutputStream out)
    {
    }

    public void close()
    {
    }

    public void addParagraph(Paragraph para)
    {
        mStack.getParagraphRender().render(para);
    }

    public void addList(List list)
    {
        mStack.getListRender().render(list);
    }

    public Font getFont(String family, int style, float size, int color)
    {
        // Fonts are not provided here, so both getFont methods return null.
        return null;
    }

    public Font getFont(String family, int style, float size, int color,
            int bgcolor)
    {
        return null;
    }

    public void newPage(PageInfo info)
    {
    }

    public void newPage()
    {
    }

    public void setLocale(String locale)
    {
    }

    public void setProperties(Properties props)
    {
    }

    public void setDocumentTitle(String title)
    {
    }

    public void setInitialPageNumber(int pageNum)
    {
    }

    public void setDefaultTabWidth(float defaultTabWidth)
    {
    }

    public void setListStyles(ListStyleManager listStyleManager)
    {
    }

    public ListStyleManager getListStyles()
    {
        return null;
    }

    public void startTable(TableAttribute table)
    {
        // The new table shares this div's writer and stack and is pushed onto the stack.
        HTMLFTable tag = new HTMLFTable(table, mTmpOut, mStack);
        mStack.push(tag);
    }

    public void endTable()
    {
        // all the closing tags are assumed to be handled in methods like
        // "endHtmlDiv"
        Logger.log("Div structure is not correct. start/end div does not match.",
                5);
    }

    public void startRow()
    {
        startRow(null);
    }
    
    public void startRow(RowAttribute row)
    {
        // The stack's parent is cast to HTMLFTable, which throws ClassCastException if the parent
        // is anything else. startRow() passes a null row.
        HTMLFRow r = new HTMLFRow(row, (HTMLFTable) mStack.getParent(), mTmpOut,
                mStack);
        mStack.push(r);
    }

    public void endRow()
    {
        Logger.log("Div structure is not correct. start/end div does not match.",
                5);
    }

    /**
     * The cell, header and footer calls only log the structure error at level 5 and write nothing.
     */
    public void startCell(CellAttribute cell)
    {
        Logger.log("Div structure is not correct. start/end div does not match.",
                5);
    }

    public void endCell()
    {
        Logger.log("Div structure is not correct. start/end div does not match.",
                5);
    }

    public void startHeader()
    {
        Logger.log("Div structure is not correct. start/end div does not match.",
                5);
    }

    public void startHeader(int headerType)
    {
        Logger.log("Div structure is not correct. start/end div does not match.",
                5);
    }

    public void endHeader()
    {
        Logger.log("Div structure is not correct. start/end div does not match.",
                5);
    }

    public void clearHeader()
    {
        Logger.log("Div structure is not correct. start/end div does not match.",
                5);
    }

    public void startFooter()
    {
        Logger.log("Div structure is not correct. start/end div does not match.",
                5);
    }

    public void startFooter(int footerType)
    {
        Logger.log("Div structure is not correct. start/end div does not match.",
                5);
    }

    public void endFooter()
    {
        Logger.log("Div structure is not correct. start/end div does not match.",
                5);
    }

    public void clearFooter()
    {
        Logger.log("Div structure is not correct. start/end div does not match.",
                5);
    }


    public void startHtmlDiv(String id, Properties attributes)
    {
        // A nested div uses the same writer and stack, and is closed by its own endHtmlDiv.
        HTMLFDiv tag = new HTMLFDiv(id, attributes, mTmpOut, mStack);
        mStack.push(tag);
    }

    public void endHtmlDiv()
    {
        String postText = null;

        // The deferred opening tag is inserted at the marked position, so it comes before all
        // content written since construction.
        if (mMark >= 0)
        {
            // insert <div> tag
            mTmpOut.startInsert(mMark);
            printStartDiv();
            mTmpOut.endInsert();
        }

        // Post-text is printed before the closing tag, still inside the div.
        if (mAttributes != null)
        {
            postText = mAttributes.getProperty("*post-text");
        }
        if (postText != null)
        {
            mTmpOut.print(postText);
        }
        mTmpOut.println("</div>");
        // The stack is popped only after the closing tag has been written.
        mStack.pop();
    }

    public Vector getErrors()
    {
        // Returns a new, empty Vector on every call.
        return new Vector();
    }

}
