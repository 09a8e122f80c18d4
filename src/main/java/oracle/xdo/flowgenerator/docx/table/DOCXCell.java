/*
 * Writes one table cell as DOCX markup into a temporary output stream that it shares with its row
 * and with any nested table, while the cell is the top of the object stack. The constructor writes
 * the cell start through the stack's table renderer. Paragraphs and lists go through the stack's
 * paragraph and list renderers, and a nested table is pushed above the cell. endCell closes the
 * markup and pops the cell, so content calls must come between construction and endCell. Row and
 * cell structure calls only log an error.
 */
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
 * Represents a Cell of a DOCX table.
 */
public class DOCXCell implements FlowGenerator, Cloneable {

  private TmpOutputStream mTmpOut;
  private DOCXObjectStack mStack;
  private CellAttribute mAtt;
  /**
   * RS_FIRST marks a cell whose row span begins in this row, and RS_CONT marks a copy that
   * continues that span in a later row.
   */
  public static final int RS_NORMAL = 0;
  public static final int RS_FIRST = 1;
  public static final int RS_CONT = 2;
  /**
   * Stays 0 (RS_NORMAL) until setRowSpanStatus is called, because the constructor passes its
   * status straight to the renderer without storing it.
   */
  private int mRowSpanStatus;
  
  // Content of this cell
  private static final int LC_NO_CONTENT = 0;
  private static final int LC_PARA = 1;
  private static final int LC_TABLE = 2;
  private static final int LC_LIST = 3;
  /**
   * Read by endCell to decide whether a trailing empty paragraph must be written.
   */
  private int mLastContent = LC_NO_CONTENT;
  
  // If this cell is not blank
  private boolean mIsBlank = true;
  
  // The current paragraph's font
  private Font mCurFont = null;

  // The cell width
  private int mTcW = 0;
  
  public DOCXCell(CellAttribute ca, int tcW, 
                  int rowSpanStatus,
                  TmpOutputStream tmpOut, 
                  DOCXObjectStack stack) {
    mAtt = ca;
    mTcW = tcW;
    mTmpOut = tmpOut;
    mStack = stack;
    
    // The start markup is written at once, so everything rendered afterwards falls inside this
    // cell until endCell.
    stack.getTableRender().renderCellStart(ca, tcW, rowSpanStatus);
  }

  public void addParagraph(Paragraph para) {
    mStack.getParagraphRender().render(para);
    mCurFont = para.getCurrentFont();
    
    mLastContent = LC_PARA;
    // Blank paragraphs leave the cell marked blank; only a non-blank paragraph, a list or a table
    // clears it.
    if (!para.isBlank()) {
      mIsBlank = false;
    }
  }
  
  public void addList(List list) {
    mStack.getListRender().render(list);
    
    mLastContent = LC_LIST;
    mIsBlank = false;
  }

  public void startTable(TableAttribute ta) {
    // The nested table's constructor writes its own start markup. Its endTable pops it again,
    // which returns the stack to this cell.
    DOCXTable table = new DOCXTable(ta, mTmpOut, mStack);
    mStack.push(table);

    // A space after the table is rendered as a paragraph, so the cell
    // then already ends with a paragraph.
    // If not, an empty element "<w:p />" is added when the cell ends.
    if (ta.getSpaceAfter() > 0) {
      mLastContent = LC_PARA;
    } else {
      mLastContent = LC_TABLE;
    }
    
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

  /**
   * For example, a cell whose only content is a nested table with spaceAfter 0 has mLastContent
   * LC_TABLE, so "<w:p />" is written after the table and before the cell end.
   */
  public void endCell() {
    // The cell must end with a paragraph; add an empty one
    // when there is no content or the last content is a table.
    switch (mLastContent) {
    case LC_NO_CONTENT:
    case LC_TABLE:
      mTmpOut.print("<w:p />");
      break;
    }

    mStack.getTableRender().renderCellEnd();
    // Popping returns control to the DOCXRow that pushed this cell.
    mStack.pop();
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
  
  public CellAttribute getCellAttribute() {
    return mAtt;
  }

  public void setCellAttribute(CellAttribute ca) {
    mAtt = ca;
  }
  
  public void setRowSpanStatus(int stat) {
    mRowSpanStatus = stat;
  }
  
  public int getRowSpanStatus() {
    return mRowSpanStatus;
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
  
  public Vector getErrors() {
    return new java.util.Vector();
  }
  
  public Object clone() {
    try {
      // super.clone is shallow, so the copy shares the stream and the stack with this cell. Only
      // the attribute is replaced, so setRowSpan on the copy leaves the original's span unchanged.
      DOCXCell c = (DOCXCell)super.clone();
      
      c.setCellAttribute((CellAttribute)mAtt.clone());
      
      return c;
    } catch (CloneNotSupportedException e) {
      throw new InternalError(e.getMessage());
    }
  }

}
