package oracle.xdo.flowgenerator.html.table;

import java.io.OutputStream;
import java.util.Properties;
import java.util.Vector;

import oracle.xdo.common.io.TmpWriter;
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
import oracle.xdo.flowgenerator.html.HTMLObjectStack;

/**
 * A table on the generator stack: it writes the table tags and makes a row generator for each
 * row. Paragraphs and lists must be inside a cell.
 */
public class HTMLFTable implements FlowGenerator
{
  private TableAttribute mAtt;
  private TmpWriter mTmpOut;
  private HTMLObjectStack mStack;
  private HTMLFRow mPrevRow;

  /** The header ids of an accessible table, null otherwise. */
  public TableIDGenerator mTableIDManager;

  public HTMLFTable(TableAttribute ta, TmpWriter out, HTMLObjectStack s)
  {
    mAtt = ta;
    mTmpOut = out;
    mStack = s;
    // The constructor writes the table start at once, so the render must be ready before the table
    // is made.
    if (s.getTableRender().isAccessible())
      mTableIDManager = new TableIDGenerator();
    s.getTableRender().renderTableStart(ta);
  }

  public TableAttribute getTableAttribute()
  {
    return mAtt;
  }

  /**
   * Returns the row last kept by preservePreviousRow; null until one is kept.
   */
  public HTMLFRow getPreviousRow()
  {
    return mPrevRow;
  }

  public void preservePreviousRow(HTMLFRow row)
  {
    mPrevRow = row;
  }

  /**
   * Columns past the declared widths get 0.
   */
  public float getColumnWidth(int i)
  {
    Vector w = mAtt.getColumnWidths();
    return i < w.size() ? ((Float)w.elementAt(i)).floatValue() : 0;
  }

  public void startRow()
  {
    startRow(null);
  }

  /**
   * The new row goes on top of the stack and receives the cells until it is popped.
   */
  public void startRow(RowAttribute ra)
  {
    mStack.push(new HTMLFRow(ra, this, mTmpOut, mStack));
  }

  /**
   * Writes the end tag before popping, so this table must be on top of the stack.
   */
  public void endTable()
  {
    mStack.getTableRender().renderTableEnd();
    mStack.pop();
  }

  private void misplaced(String what)
  {
    Logger.log("Table structure is not correct: " + what + " outside a cell.", 5);
  }

  /**
   * Content placed directly in a table, outside a cell, is logged and dropped.
   */
  public void addParagraph(Paragraph para) { misplaced("paragraph"); }
  public void addList(List list) { misplaced("list"); }
  public void startTable(TableAttribute ta) { misplaced("table"); }
  public void endRow() { misplaced("end of row"); }
  public void startCell(CellAttribute ca) { misplaced("cell"); }
  public void endCell() { misplaced("end of cell"); }
  public void startHtmlDiv(String id, Properties attributes) { misplaced("div"); }
  public void endHtmlDiv() { misplaced("end of div"); }

  /**
   * Document-level calls mean nothing to a table and are ignored.
   */
  public void open(String filepath) {}
  public void open(OutputStream out) {}
  public void close() {}
  public Font getFont(String family, int style, float size, int color) { return null; }
  public Font getFont(String family, int style, float size, int color, int bgcolor) { return null; }
  public void newPage(PageInfo info) {}
  public void newPage() {}
  public void setLocale(String locale) {}
  public void setProperties(Properties props) {}
  public void setDocumentTitle(String title) {}
  public void setInitialPageNumber(int pageNum) {}
  public void setDefaultTabWidth(float width) {}
  public void setListStyles(ListStyleManager listStyles) {}
  public ListStyleManager getListStyles() { return null; }
  public void startHeader() {}
  public void startHeader(int headerType) {}
  public void endHeader() {}
  public void clearHeader() {}
  public void startFooter() {}
  public void startFooter(int footerType) {}
  public void endFooter() {}
  public void clearFooter() {}

  /**
   * Returns a new empty vector on each call; problems are only logged.
   */
  public Vector getErrors()
  {
    return new Vector();
  }
}
