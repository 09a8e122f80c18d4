/*
 * Places the cells of one table row on the sheet while the row is on top of the generator stack.
 * The row shares its cursor fields with its table. The constructor rewinds mCurCol to mStartCol,
 * and startCell moves mCurCol past columns that are already taken before it pushes a cell
 * generator. endRow then sets the row height, advances mCurRow and hands the row back to the
 * table. Row spans move down by copying: each new row takes the previous row's counts minus one.
 */
package oracle.xdo.flowgenerator.xlsx.table;

import java.io.OutputStream;
import java.util.Hashtable;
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
import oracle.xdo.flowgenerator.xlsx.XLSXObjectStack;

/**
 * A table row on the generator stack: it starts at the table's first column of the current
 * sheet row, places each cell after the columns that cells of rows above still span, and at
 * its end moves the table to the next sheet row.
 */
public class XLSXRow implements FlowGenerator
{
  private RowAttribute mAtt;
  private XLSXTable mTable;
  private XLSXWriter mOut;
  private XLSXObjectStack mStack;
  /** Column number to the number of rows below this one that a cell still covers. */
  private Hashtable mSpans = new Hashtable();

  /**
   * Reads the row that the table stored through the previous endRow. Counts of zero or below are
   * dropped. For example, a rowspan-3 cell stores 2 in its own row, arrives here as 1, reaches the
   * third row as 0 and is gone by the fourth row.
   */
  public XLSXRow(RowAttribute ra, XLSXTable table, XLSXWriter out, XLSXObjectStack s)
  {
    mAtt = ra;
    mTable = table;
    mOut = out;
    mStack = s;
    mTable.mCurCol = mTable.mStartCol;
    XLSXRow prev = table.getPreviousRow();
    if (prev != null)
    {
      java.util.Enumeration cols = prev.mSpans.keys();
      while (cols.hasMoreElements())
      {
        Object col = cols.nextElement();
        int left = ((Integer)prev.mSpans.get(col)).intValue();
        if (left > 0)
          mSpans.put(col, new Integer(left - 1));
      }
    }
  }

  private boolean spanned(int col)
  {
    Integer left = (Integer)mSpans.get(new Integer(col));
    // A value of 0 still counts as taken: it marks a column used by an earlier cell of this same
    // row, or the last row that a span reaches. Only a missing key or -1 leaves the column free.
    return left != null && left.intValue() >= 0;
  }

  public void startCell(CellAttribute ca)
  {
    // Skips columns held by spans from above and by cells already started in this row. For
    // example, with mCurCol at 1, column 1 taken by this row's first cell and column 2 by a span
    // from above, the loop stops at 3.
    while (spanned(mTable.mCurCol))
      mTable.mCurCol++;
    // Marks every covered column with the row span minus one. A 2-column, 1-row cell at column 3
    // stores 0 for columns 3 and 4, and a column span of 0 or less marks nothing.
    for (int i = 0; i < ca.getColSpan(); i++)
      mSpans.put(new Integer(mTable.mCurCol + i), new Integer(ca.getRowSpan() - 1));
    mStack.push(new XLSXCell(mTable, ca, mOut, mStack));
  }

  public void endRow()
  {
    // Only raises the sheet row's height: a null attribute, a height of 0 or less, or a taller
    // height already set leaves the row as it is. This must run before mCurRow is advanced so that
    // it hits this row.
    if (mAtt != null && mAtt.getRowHeight() > 0
        && mOut.getRowHeight(mTable.mCurRow) < mAtt.getRowHeight())
      mOut.setRowHeight(mTable.mCurRow, mAtt.getRowHeight());
    // the cells still spanning down are not counted again in the next row
    java.util.Enumeration cols = mSpans.keys();
    while (cols.hasMoreElements())
    {
      Object col = cols.nextElement();
      if (((Integer)mSpans.get(col)).intValue() == 0)
        mSpans.put(col, new Integer(-1));
    }
    // The order matters. The cursors are reset for the next row, the row leaves the stack so its
    // parent takes the next call, and only then is the row kept as the table's previous row for
    // the next constructor to read.
    mTable.mCurRow++;
    mTable.mCurCol = mTable.mStartCol;
    mStack.pop();
    mTable.preservePreviousRow(this);
  }

  private void misplaced(String what)
  {
    // A misplaced call is logged at level 5 and otherwise ignored, so the row and table state stay
    // unchanged.
    Logger.log("Table structure is not correct: " + what + " in a row.", 5);
  }

  public void addParagraph(Paragraph p) { misplaced("paragraph"); }
  public void addList(List list) { misplaced("list"); }
  public void startTable(TableAttribute ta) { misplaced("table"); }
  public void endTable() { misplaced("end of table"); }
  public void startRow() { misplaced("row"); }
  public void startRow(RowAttribute ra) { misplaced("row"); }
  public void endCell() { misplaced("end of cell"); }

  /**
   * Document-level calls do nothing inside a row; the getters below return null or a fresh empty
   * Vector.
   */
  public void setProperties(Properties p) {}
  public void startHtmlDiv(String id, Properties prop) {}
  public void endHtmlDiv() {}
  public void startHeader() {}
  public void startHeader(int headerType) {}
  public void endHeader() {}
  public void clearHeader() {}
  public void startFooter() {}
  public void startFooter(int footerType) {}
  public void endFooter() {}
  public void clearFooter() {}
  public void setInitialPageNumber(int pageNum) {}
  public void newPage(PageInfo pi) {}
  public void newPage() {}
  public ListStyleManager getListStyles() { return null; }
  public void setListStyles(ListStyleManager lsm) {}
  public Font getFont(String family, int style, float size, int color) { return null; }
  public Font getFont(String family, int style, float size, int color, int bgcolor) { return null; }
  public Vector getErrors() { return new Vector(); }
  public void open(OutputStream out) {}
  public void open(String filepath) {}
  public void close() {}
  public void setDocumentTitle(String title) {}
  public void setLocale(String localeName) {}
  public void setDefaultTabWidth(float tabWidth) {}
}
