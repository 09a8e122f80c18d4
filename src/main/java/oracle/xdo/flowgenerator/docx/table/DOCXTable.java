/*
 * Writes a table's outer DOCX markup and hands row handling to DOCXRow objects on the shared
 * object stack. The constructor writes an optional space-before paragraph and then the table
 * start. startRow pushes a DOCXRow, which reads the last finished row through getPreviousRow to
 * continue row-spanned cells and stores itself through preservePreviousRow when it ends. endTable
 * writes the table end and pops the table. Paragraphs, lists, nested tables and cells started
 * directly in a table are rejected with a log message.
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
import oracle.xdo.flowgenerator.docx.ParagraphRender;

/**
 * Represents a DOCX table.
 */
public class DOCXTable implements FlowGenerator {
  
  // The table's attribute
  private TableAttribute mAtt;
  
  private TmpOutputStream mTmpOut;
  private DOCXObjectStack mStack;

  // The last finished row of this table
  private DOCXRow mPreviousRow = null;
  
  public DOCXTable(TableAttribute ta, TmpOutputStream tmpOut, DOCXObjectStack stack) {
    mAtt = ta;
    mTmpOut = tmpOut;
    mStack = stack;
    
    float spaceBefore = ta.getSpaceBefore();
    // Only a positive space before produces a margin paragraph; zero or a negative value writes
    // nothing.
    if (spaceBefore > 0) {
      ParagraphRender paraRen = mStack.getParagraphRender();
      paraRen.renderMarginParagraph(spaceBefore);
    }
    
    // Called after the margin paragraph, so that paragraph lands in the stream before the table
    // start.
    stack.getTableRender().renderTableStart(ta);
  }
  
  public void addParagraph(Paragraph para) {
    Logger.log("Table structure is not correct. Cannot add a paragraph to a table.", 5);
  }

  public void addList(List list) {
    Logger.log("Table structure is not correct. Cannot add a list to a table.", 5);
  }

  public void startTable(TableAttribute ta) {
    Logger.log("Table structure is not correct. Cannot start a table in a table.", 5);
  }
  
  public void endTable() {
    mStack.getTableRender().renderTableEnd(mAtt);
    // Popping returns control to the enclosing generator, for example a DOCXCell that set its
    // last-content state when this table started.
    mStack.pop();
  }

  public void startRow() {
    // The null row attribute is passed on to DOCXRow, which later hands it to renderRowStart.
    startRow(null);
  }

  public void startRow(RowAttribute ra) {
    // The row constructor records the current stream position. The row start markup is inserted at
    // that position only when the row's endRow runs, after its cells are written.
    mStack.push(new DOCXRow(ra, this, mTmpOut, mStack));
  }

  public void endRow() {
    Logger.log("Table structure is not correct. start/end table does not match.", 5);
  }

  public void startCell(CellAttribute ca) {
    Logger.log("Table structure is not correct. Cannot start a cell in a table.", 5);
  }

  public void endCell() {
    Logger.log("Table structure is not correct. start/end table does not match.", 5);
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
  
  public TableAttribute getTableAttribute() {
    return mAtt;
  }
  
  /**
   * Called from DOCXRow.endRow. Until the first row ends, mPreviousRow is null, so the first row
   * inserts no row-span continuation cells.
   */
  public void preservePreviousRow(DOCXRow row) {
    mPreviousRow = row;
  }
  
  public DOCXRow getPreviousRow() {
    return mPreviousRow;
  }
  
  public Vector getErrors() {
    return new java.util.Vector();
  }

}
