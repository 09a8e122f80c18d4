package oracle.xdo.flowgenerator.docx.table;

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
import oracle.xdo.flowgenerator.docx.DOCXObjectStack;

/**
 * Represents a Row of a DOCX table.
 */
public class DOCXRow implements FlowGenerator { 

  /**
   * The shared stream, in which this row's start markup is inserted later at mMark.
   */
  private TmpOutputStream mTmpOut;
  private DOCXObjectStack mStack;
  private DOCXTable mTable;
  /**
   * This is set only while the row is open and is cleared in endRow, so that a finished row does
   * not keep the row before it alive.
   */
  private DOCXRow mPrevRow;
  /**
   * The stream position where the row starts; the start markup is written here in endRow, once it
   * is known whether any cell has vertical text.
   */
  private int mMark;

  /**
   * Cells in column order, including the continuation dummies inserted for row spans.
   */
  Vector mCells = new Vector();

  // The next position for a cell, taking current colSpan into account.
  private int mNextPos = 0;
  
  // The table's attribute
  private TableAttribute mTableAtt;
  // This row's attribute
  private RowAttribute mRowAtt;
  
  // Whether there are cells with vertical text
  private boolean mHasVerticaltext = false;
  
  public DOCXRow(RowAttribute ra, DOCXTable table, 
                 TmpOutputStream tmpOut, 
                 DOCXObjectStack stack) {
    mRowAtt = ra;
    mTable = table;
    
    // Keep the table attribute.
    mTableAtt = table.getTableAttribute();

    mTmpOut = tmpOut;
    mStack = stack;
    mNextPos = 0;
    
    // Previous row for row-spanned cells, and reset vertical text marker
    mPrevRow = table.getPreviousRow();
    mHasVerticaltext = false;

    // The row start is inserted here when the row ends
    mMark = tmpOut.mark();
  }

  // Get the cell width by a starting position, and a span.
  private int getCellWidth(int pos, int colSpan) {
    // The width of a spanned cell is the sum of its grid columns, in twips.
    int cellW = 0;
    for (int i = 0; i < colSpan; i++) {
      cellW += gridW(pos + i);
    }
    
    if (cellW == 0) {
      Logger.log("Column width is 0.", 5);
      // A zero total falls back to 2000 twips.
      cellW = 2000;
    }
    
    // Minimum cell width
    if (cellW < 13) {
      Logger.log("Column width is too small.", 1);
      // Widths below 13 twips are raised to 13.
      cellW = 13;
    }

    return cellW;
  }
  
  /**
   * Returns the width of a grid column in twips. Columns past the defined widths reuse the last
   * width, for example widths {72, 36} give 720 twips for column 5. With no widths at all, the
   * default is 1440 twips.
   */
  private int gridW(int pos) {
    Vector colWidths = mTableAtt.getColumnWidths();
    Float w;
    if (pos < colWidths.size()) {
      w = (Float)colWidths.elementAt(pos);
    } else {
      Logger.log("Less column widths for a table.", 1);
      if (colWidths.size() == 0) {
        return twips(72f); // Invalid colWidths. Return the default 1 inch.
      }
      w = (Float)colWidths.elementAt(colWidths.size() - 1);
    }
    
    return twips(w);
  }

  private int twips(float points) {
    // 1 point is 20 twips, so 72 points becomes 1440 twips.
    return Math.round(points * 20f);
  }

  public TableAttribute getTableAttribute() {
    return mTableAtt;
  }
  
  public RowAttribute getRowAttribute() {
    return mRowAtt;
  }
  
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
  
  
  /**
   * The row start is written last because mHasVerticaltext is known only after all cells have
   * started.
   */
  public void endRow() {
    TableRender tableRen = mStack.getTableRender();
    
    mTmpOut.startInsert(mMark);
    tableRen.renderRowStart(mRowAtt, mHasVerticaltext);
    mTmpOut.endInsert();
    
    // First check whether there is rowSpan cells from previous rows
    insertRowSpanCells();
    
    // Mark the end of this row
    tableRen.renderRowEnd();

    mStack.pop();
    // The table keeps this row so that the next row can continue its spans.
    mTable.preservePreviousRow(this);
    mPrevRow = null;
  }
  
  public void startCell(CellAttribute ca) {
    // Spanned columns before this cell must be emitted first so that this cell lands at the right
    // grid position.
    insertRowSpanCells();

    // Check whether the cell has vertical text
    if (ca.getTextOrientation() != 0) {
      mHasVerticaltext = true;
    }
    
    // A cell spanning several rows starts the span.
    int rowSpanStatus = DOCXCell.RS_NORMAL;
    int rowSpan = ca.getRowSpan();

    if (rowSpan > 1) {
      rowSpanStatus = DOCXCell.RS_FIRST;
    }

    // The cell's width is calculated here.
    int tcW = getCellWidth(mNextPos, ca.getColSpan());
    
    DOCXCell c = new DOCXCell(ca, tcW, rowSpanStatus, mTmpOut, mStack);
    addCell(c);
    mStack.push(c);
  }

  public void endCell() {
    Logger.log("Table structure is not correct. start/end row does not match.", 5);
  }

  public void open(String filepath) throws IOException {
  }
  
  public void open(OutputStream out) {
  }

  public void close() {
  }

  public void newPage(PageInfo info) {
  }

  public void newPage() {
  }

  public void setLocale(String locale) {
  }
  
  public void setProperties(java.util.Properties props) {
  }

  public void setDocumentTitle(String title) {
  }
  
  public void setInitialPageNumber(int pageNum) {
  }

  /**
   * The default tab width in points.
   * @param defaultTabWidth default tab width(point)
   */
  public void setDefaultTabWidth(float defaultTabWidth) {
  }

  public void setListStyles(ListStyleManager listStyleManager) {
  }
  
  public ListStyleManager getListStyles() {
    return null;
  }
  
  public Font getFont(String family, int style, float size, int color) {
    return null;
  }
  
  public Font getFont(String family, int style, float size, int color, int bgcolor) {
    return null;
  }

  public void startHeader() {
  }

  public void startHeader(int type) {
  }
  
  public void endHeader() {
  }
  
  public void clearHeader() {
  }

  public void startFooter() {
  }

  public void startFooter(int type) {
  }

  public void endFooter() {
  }
  
  public void clearFooter() {
  }

  public void startHtmlDiv(String id, Properties attributes) {
  }

  public void endHtmlDiv() {
  }

  private void addCell(DOCXCell cell) {
    mCells.addElement(cell);
    mNextPos += cell.getColSpan();
  }

  private Vector getCells() {
    return mCells;
  }

  public int getNextPos() {
    return mNextPos;
  }

  /**
   * Get a cell by it's position.
   * If nothing is found (due to smaller number of defined columns), null is returned.
   * @param pos The position.
   */
  public DOCXCell getCellByPosition(int pos) {
    int curPos = 0;
    
    for (int i = 0; i < mCells.size(); i++) {
      DOCXCell c = (DOCXCell)mCells.elementAt(i);
      int colSpan = c.getColSpan();
      if (pos >= curPos && pos < curPos + colSpan) {
        return c;
      }
      curPos += colSpan;
    }
    return null;
  }

  // If some cell from previous row has rowSpan attribute > 1 then
  // put one cell in current row.
  private void insertRowSpanCells() {
    if (mPrevRow == null) {
      return;
    }
    
    // This stops at the first position the row above does not cover with a span, so a normal cell
    // there ends the run of dummies.
    for (int i = mNextPos; i < mPrevRow.getNextPos(); i++) {
      // mNextPos is used rather than i, because addCell advances mNextPos by the dummy's span.
      DOCXCell c = mPrevRow.getCellByPosition(mNextPos);
      
      if (c != null && c.getRowSpan() > 1) {
        DOCXCell dummy = (DOCXCell)c.clone();
        
        // Cut one rowSpan
        dummy.setRowSpan(c.getRowSpan() - 1);
        // And set status to "RS_CONT"
        dummy.setRowSpanStatus(DOCXCell.RS_CONT);
        
        addCell(dummy);
        
        // Calculate width and render
        int tcW = getCellWidth(mNextPos - c.getColSpan(), c.getColSpan());
        mStack.getTableRender().renderCellStart(dummy.getCellAttribute(), 
                                                tcW, 
                                                DOCXCell.RS_CONT);

        // A continuation cell still needs a paragraph in order to be a valid cell.
        mTmpOut.println("<w:p />");
        
        mStack.getTableRender().renderCellEnd();
      } else {
        break;
      }
    }

  }
  
  public Vector getErrors() {
    return new java.util.Vector();
  }

}
