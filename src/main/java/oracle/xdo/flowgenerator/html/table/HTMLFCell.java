package oracle.xdo.flowgenerator.html.table;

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
import oracle.xdo.common.io.TmpWriter;
import oracle.xdo.flowgenerator.html.HTMLFDiv;
import oracle.xdo.flowgenerator.html.HTMLObjectStack;

/**
 * A Cell.
 *
 */
public class HTMLFCell implements FlowGenerator, Cloneable
{
  public static final String RCS_ID = 
    "$Header$";

  private HTMLObjectStack mStack;

  private TmpWriter mTmpOut;
  private CellAttribute mAtt;
  private TableAttribute tAtt;

  /**
   * RS_CONT cells are clones that HTMLFRow adds as placeholders beneath a row-spanning cell, so
   * column positions stay aligned.
   */
  public static final int RS_NORMAL = 0;  // no rowspan
  public static final int RS_FIRST = 1;   // the first cell that has rowspan
  public static final int RS_CONT = 2;    // the dummy cell for a cell that has rowspan
  private int mRowSpanStatus;

  /**
   * Create a Cell. A Cell is not used as a stand-alone flow generator.
   * It must be used inside Table/Row group.
   *
   * @param  ta  Attributes for the table
   * @param  ca  Attributes for the cell
   * @param  width The width of the cell
   * @param  tableWidth The width of the table
   * @param  id  The Unique ID of this cell
   * @param  ids The IDs of column and row headers for this cell
   * @param  out A file writer
   * @param  s  the stack for this instance of the flow generator hierarchy
   */
  public HTMLFCell(TableAttribute ta,
                   CellAttribute ca,
                   float width, 
                   float tableWidth,
                   String id,
                   String ids,
                   TmpWriter out,
                   HTMLObjectStack s)
  {
    mAtt = ca;
    tAtt = ta;
    mTmpOut = out;
    mStack = s;
    // The rowspan status comes from the attribute at construction. Only a rowspan greater than 1
    // marks the cell as the first of a span.
    if (ca.getRowSpan() > 1)
    {
      mRowSpanStatus = RS_FIRST;
    }
    else
    {
      mRowSpanStatus = RS_NORMAL;
    }
    // The cell's opening markup is written as soon as the cell is constructed, so content added
    // later falls inside it.
    mStack.getTableRender().renderCellStart(ta, ca, width, tableWidth, id, ids);
  }


  /**
   * Do nothing.
   */
  public void open(String filepath)
    throws IOException
  {

  }


  /**
   * Do nothing.
   */
  public void open(OutputStream out)
  {

  }


  /**
   * Do nothing.
   */
  public void close()
  {

  }

  /**
   * Add a paragraph to the cell.
   */
  public void addParagraph(Paragraph para)
  {
    mStack.getParagraphRender().render(para);
  }


  /**
   * Add a list to the cell.
   */
  public void addList(List list)
  {
    mStack.getListRender().render(list);
  }


  /**
   * Do nothing.
   */
  public Font getFont(String family, 
                      int style, 
                      float size, 
                      int color)
  {
    return null;
  }


  /**
   * Do nothing.
   */
  public Font getFont(String family, 
                      int style, 
                      float size, 
                      int color, 
                      int bgcolor)
  {
    return null;
  }


  /**
   * Do nothing.
   */
  public void newPage(PageInfo info)
  {

  }


  /**
   * Do nothing.
   */
  public void newPage()
  {

  }


  /**
   * Do nothing.
   */
  public void setLocale(String locale)
  {

  }


  /**
   * Do nothing.
   */
  public void setProperties(java.util.Properties props)
  {

  }


  /**
   * Do nothing.
   */
  public void setDocumentTitle(String title)
  {

  }


  /**
   * Do nothing.
   */
  public void setInitialPageNumber(int pageNum)
  {

  }


  /**
   * Do nothing.
   */
  public void setDefaultTabWidth(float defaultTabWidth)
  {

  }


  /**
   * Do nothing.
   */
  public void setListStyles(ListStyleManager listStyleManager)
  {

  }


  /**
   * Do nothing.
   */
  public ListStyleManager getListStyles()
  {
    return null;
  }


  /**
   * Start a table
   */
  public void startTable(TableAttribute ta)
  {
    // A nested table is pushed onto the shared stack and receives events until it ends itself.
    HTMLFTable table = new HTMLFTable(ta, mTmpOut, mStack);
    mStack.push(table);
  }


  /**
   * End a table. This only logs an error because a table should be
   * ended inside a row.
   */
  public void endTable()
  {
    Logger.log("Table structure is not correct. start/end table does not match.", 5);
  }


  /**
   * Start a row. This only logs an error, because a row should have
   * attributes.
   */
  public void startRow()
  {
    Logger.log("Table structure is not correct. start/end cell does not match.", 5);
  }


  /**
   * Start a row. This only logs an error, because a row should not start
   * inside a cell.
   */  
  public void startRow(RowAttribute ra)
  {
    Logger.log("Table structure is not correct. start/end cell does not match.", 5);
  }


  /**
   * End a row. This only logs an error, because a row should not end
   * inside a cell.
   */
  public void endRow()
  {
    Logger.log("Table structure is not correct. start/end cell does not match.", 5);
  }


  /**
   * Start a cell. This only logs an error, because a cell should not start
   * inside another cell.
   */
  public void startCell(CellAttribute ca)
  {
    Logger.log("Table structure is not correct. start/end cell does not match.", 5);
  }


  /**
   * End a cell.
   */
  public void endCell()
  {
    // The end markup must be written before the pop, while this cell is still the current
    // generator.
    mStack.getTableRender().renderCellEnd(tAtt, mAtt);
    mStack.pop();
  }

  /**
   * Do nothing.
   */
  public void startHeader()
  {
  }

  /**
   * Do nothing.
   */
  public void startHeader(int type)
  {
  }


  /**
   * Do nothing.
   */
  public void endHeader()
  {
  }


  /**
   * Do nothing.
   */
  public void clearHeader()
  {

  }


  /**
   * Do nothing.
   */
  public void startFooter()
  {
  }


  /**
   * Do nothing.
   */
  public void startFooter(int type)
  {
  }


  /**
   * Do nothing.
   */
  public void endFooter()
  {
  }


  /**
   * Do nothing.
   */
  public void clearFooter()
  {

  }


  /**
   * Start a DIV
   */
  public void startHtmlDiv(String id, Properties attributes)
  {
    HTMLFDiv div = new HTMLFDiv(id, attributes, mTmpOut, mStack);
    mStack.push(div);
  }


  /**
   * End a DIV
   */
  public void endHtmlDiv()
  {
    ((FlowGenerator)mStack.peek()).endHtmlDiv();
  }


// non-FlowGenerator methods

  public CellAttribute getCellAttribute()
  {
    return mAtt;
  }

  public void setCellAttribute(CellAttribute ca)
  {
    mAtt = ca;
  }

  public void setRowSpanStatus(int stat)
  {
    mRowSpanStatus = stat;
  }

  public int getRowSpanStatus()
  {
    return mRowSpanStatus;
  }

  public int getRowSpan()
  {
    return mAtt.getRowSpan();
  }

  public void setRowSpan(int rs)
  {
    mAtt.setRowSpan(rs);
  }

  public int getColSpan()
  {
    return mAtt.getColSpan();
  }

  public boolean hasBorder()
  {
     // A cell counts as bordered unless all four border types are 0.
     if (
          mAtt.getStartBorderType() == 0
       && mAtt.getEndBorderType() == 0
       && mAtt.getTopBorderType() == 0
       && mAtt.getBottomBorderType() == 0
        ) {
      return false;
    }
    return true;
  }

  public Vector getErrors()
  {
    return new Vector();
  }

  /**
   * This is a shallow clone with a deep copy of the cell attribute, so changing the clone's
   * rowspan does not alter the original. The stack and writer stay shared.
   */
  public Object clone()
  {
    HTMLFCell c;
    try
    {
      c = (HTMLFCell)super.clone();
      c.setCellAttribute((CellAttribute)mAtt.clone());
      return c;
    }
    catch (CloneNotSupportedException e)
    {
      throw new InternalError(e.getMessage());
    }
  }
}
