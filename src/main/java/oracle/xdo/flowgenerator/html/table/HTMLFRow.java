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
import oracle.xdo.flowgenerator.html.HTMLObjectStack;

/**
 * A Row. It accepts cells.
 *
 */
public class HTMLFRow implements FlowGenerator
{
  private HTMLObjectStack mStack;
  private TmpWriter mTmpOut;
  private HTMLFTable mTable;
  private HTMLFRow mPrevRow;
  private TableAttribute mTableAtt;
  private RowAttribute mRowAtt;
  private Vector mCells = new Vector();
  private int mNextPos = 0;     // next position for a cell
  private boolean mHasBorder = false;
  private TableRender mTableRender;

  /**
   * Create a Row. A Row is not used as a stand-alone flow generator.
   * It must be used inside Table.
   *
   * @param ra row attribute
   * @param table parent table
   * @param out the tmp file writer
   * @param s the stack for this instance of the flow generator hierarchy
   */
  public HTMLFRow(RowAttribute ra, HTMLFTable table, TmpWriter out, HTMLObjectStack s)
  {
    mTable = table;
    mTableAtt = table.getTableAttribute();
    mNextPos = 0;
    // The previous row is captured at construction and used to carry rowspan cells into this row.
    mPrevRow = table.getPreviousRow();
    mTmpOut = out;
    mStack = s;
    mRowAtt = ra;
    mTableRender = mStack.getTableRender();
    mTableRender.renderRowStart(ra);
  }


  /**
   * Open a tmp file for a row. This row does nothing by itself.
   *
   * @param filepath tmp file for a row
   *
   */
  public void open(String filepath)
    throws IOException
  {

  }


  /**
   * Open a tmp file for a row. This row does nothing by itself.
   *
   * @param out tmp file for a row
   *
   */
  public void open(OutputStream out)
  {

  }


  /**
   * Close the current row. This row does nothing by itself.
   */
  public void close()
  {

  }

  /**
   * Add a paragraph. This only logs an error.
   *
   * @param para A paragraph object
   */
  public void addParagraph(Paragraph para)
  {
    Logger.log("Table structure is not correct. Cannot add a paragraph to a row.", 5);
  }


  /**
   * Add a list. This only logs an error.
   *
   * @param list A list object
   */
  public void addList(List list)
  {
    Logger.log("Table structure is not correct. Cannot add a list to a row.", 5);
  }


  /**
   * Do nothing.
   */
  public Font getFont(java.lang.String family,
                      int style,
                      float size,
                      int color)
  {
    return null;
  }


  /**
   * Do nothing.
   */
  public Font getFont(java.lang.String family,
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
  public void setDocumentTitle(java.lang.String title)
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


  public ListStyleManager
  getListStyles()
  {
    return null;
  }


  /**
   * Start a table. This only logs an error, because a table should not be
   * a child of a row.
   */
  public void startTable(TableAttribute ta)
  {
    Logger.log("Table structure is not correct. Cannot start a table in a row.", 5);  }


  /**
   * End a table. This only logs an error, because a table should not be
   * a child of a row.
   */
  public void endTable()
  {
    Logger.log("Table structure is not correct. start/end row does not match.", 5);  }


  /**
   * Start a row. This only logs an error, because it needs row attributes.
   */
  public void startRow()
  {
    Logger.log("Table structure is not correct. start/end row does not match.", 5);  }


  /**
   * Start a row. This only logs an error, because a row should not start
   * inside another row.
   */
  public void startRow(RowAttribute ra)
  {
    Logger.log("Table structure is not correct. start/end row does not match.", 5);  }


  /**
   * End a row. All the row span cells of this cells will be inserted,
   * and the parent table will be informed.
   */
  public void endRow()
  {
    // Placeholders for spans that reach past the last real cell are added before the row end
    // markup is written.
    insertRowSpanCells();
    mTableRender.renderRowEnd();
    mStack.pop();
    // After the pop, this row becomes the table's previous row for the next row. mPrevRow is
    // cleared so this row holds no reference back to earlier rows.
    mTable.preservePreviousRow(this);
    mPrevRow = null;
  }


  /**
   * Start a cell. This will create a cell generator, and push it
   * to the stack.
   */
  public void startCell(CellAttribute ca)
  {
    float width = 0;
    String ids = null;
    String id = null;

    if (mTable.mTableIDManager != null)
      mTable.mTableIDManager.addCell(ca);

    // Continuing rowspan cells at the current position must be placed first, so mNextPos points
    // past them before this cell's widths are summed.
    insertRowSpanCells();

    // The width is the sum of the column widths this cell covers, starting at its position. For
    // example, a colspan of 2 at position 1 adds columns 1 and 2.
    for (int i = 0; i < ca.getColSpan(); i++)
    {
      width += mTable.getColumnWidth(mNextPos + i);
    }
    // Cell types 0 and 1 take a fresh id. Any other type gets the header ids instead.
    if (ca.getType() == 0)
    { 
      if (mTable.mTableIDManager != null)
        id = mTable.mTableIDManager.getID();
    }
    else if (ca.getType() == 1)
    {
      if (mTable.mTableIDManager != null)
       id = mTable.mTableIDManager.getID();
    }
    else
    {
      if (mTable.mTableIDManager != null)
        ids = mTable.mTableIDManager.getHeaderIDs();
    }

    float tableWidth = mTable.getTableAttribute().getTableWidth();
    HTMLFCell c = new HTMLFCell(mTable.getTableAttribute(),
                                ca,
                                width,
                                tableWidth,
                                id,
                                ids,
                                mTmpOut,
                                mStack);
    // The cell is added to this row before it is pushed, so mNextPos advances even while the cell
    // is still open.
    addCell(c);
    mStack.push(c);
  }


  /**
   * End a cell. This only logs an error, because a cell should end inside
   * the cell itself.
   */
  public void endCell()
  {
    Logger.log("Table structure is not correct. start/end row does not match.", 5);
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
   * Start a DIV. This only logs an error, because a DIV should not start
   * in a row.
   */
  public void startHtmlDiv(String id, java.util.Properties attributes)
  {
    Logger.log("DIV structure is not correct. start/end div does not match.", 5);  
  }


  /**
   * Stop a DIV. This only logs an error, because a DIV should not end
   * in a row.
   */
  public void endHtmlDiv()
  {
    Logger.log("DIV structure is not correct. start/end div does not match.", 5);
  }

// non-FlowGenerator methods

  /**
   * Add a cell to Row. Adjust the position for next cell by adding
   * colspan.
   */
  public void addCell(HTMLFCell cell)
  {
    if (cell.hasBorder())
      mHasBorder = true;
    mCells.addElement(cell);
    // Position advances by colspan, so mNextPos is the first column not yet covered in this row.
    mNextPos += cell.getColSpan();
  }


  public Vector getCells()
  {
    return mCells;
  }


  public boolean hasBorder()
  {
    return mHasBorder;
  }

  public int getNextPos()
  {
    return mNextPos;
  }


  public HTMLFCell getCellByPosition(int pos)
  {
    HTMLFCell c;
    int colSpan;
    int curPos = 0;
    for (int i = 0; i < mCells.size(); i++)
    {
      c = (HTMLFCell)mCells.elementAt(i);
      colSpan = c.getColSpan();
      // Each cell covers the range [curPos, curPos + colspan). A position past the last cell
      // returns null.
      if (pos >= curPos && pos < curPos + colSpan)
      {
        return c;
      }
      else
      {
        curPos += colSpan;
      }
    }
    return null;
  }


  private void renderBlankCell(HTMLFCell dummy)
  {
  }


  /**
   * Insert dummy cells for the row span cells of the previous row that
   * continue at the current position.
   */
  private void insertRowSpanCells()
  {
    if (mPrevRow == null) return;
    HTMLFCell c;
    HTMLFCell dummy;

    // Walks the previous row from the current position. It stops at the first column that is not
    // spanned, or has no cell. Each dummy advances mNextPos by its colspan, so the lookup moves
    // with it.
    for (int i = mNextPos; i < mPrevRow.getNextPos(); i++)
    {
      c = mPrevRow.getCellByPosition(mNextPos);
      if (c == null) break;
      if (c.getRowSpan() > 1)
      {
        dummy = (HTMLFCell)c.clone();
        // The remaining span is one less than in the row above. When it reaches 1, the next row
        // adds no further placeholder.
        dummy.setRowSpan(c.getRowSpan() - 1);
        dummy.setRowSpanStatus(HTMLFCell.RS_CONT);
        addCell(dummy);
        renderBlankCell(dummy);
      }
      else
      {
        break;
      }
    }
  }


  public TableAttribute getTableAttribute()
  {
    return mTable.getTableAttribute();
  }

  public Vector getErrors()
  {
    return new Vector();
  }

}
