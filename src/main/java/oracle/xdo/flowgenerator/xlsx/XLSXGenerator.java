package oracle.xdo.flowgenerator.xlsx;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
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
import oracle.xdo.flowgenerator.xlsx.table.XLSXTable;

/**
 * Implements {@link FlowGenerator} interface for Excel 2007.
 * Generates [{@code .xlsx}] file.
 */
public class XLSXGenerator implements FlowGenerator
{
  private XLSXWriter mXLSXWriter = null;
  private ParagraphRender mParaRender = null;
  private int mSheetNo;
  private int mCurCol;
  private int mCurRow;
  private XLSXObjectStack mStack = null;

  /** Header and footer content is not written into the sheet. */
  private boolean mInHeaderFooter;

  /** Whether the content is to be left out; content outside any page starts the first sheet. */
  private boolean skip() {
    if (mInHeaderFooter)
      return true;
    if (mSheetNo == 0)
      newPage(null);
    return false;
  }

  /**
   * Each list item is written as paragraphs: its label and first body paragraph in one, then the
   * other body paragraphs and nested lists.
   */
  public void addList(List list) {
    if (skip())
      return;
    java.util.Vector items = list.getListItems();
    for (int i = 0; i < items.size(); i++) {
      oracle.xdo.flowgenerator.ListItem item = (oracle.xdo.flowgenerator.ListItem)items.elementAt(i);
      java.util.Vector bodies = item.getListBody();
      for (int j = 0; j < bodies.size(); j++) {
        Object body = bodies.elementAt(j);
        if (body instanceof List) {
          addList((List)body);
          continue;
        }
        Paragraph para = (Paragraph)body;
        if (j == 0 && item.getListLabel() != null) {
          Paragraph p = para.cloneMe();
          p.getContents().addAll(item.getListLabel().getContents());
          p.getContents().addElement(new oracle.xdo.flowgenerator.chunks.Text(" ", para.getCurrentFont(), null));
          p.getContents().addAll(para.getContents());
          para = p;
        }
        addParagraph(para);
      }
    }
  }

  public void addParagraph(Paragraph para) 
  {
    if (skip())
      return;
    // An empty stack means no table is open. The paragraph then starts at column 0 of the next
    // free row.
    if (mStack.empty()) {
      // No emements in the stack
      // It means that we are not in cell.
      // Then render with ParagraphRender
      CellRange rendered = mParaRender.render(para, 0, mCurRow);
      // The next paragraph starts on the row after this paragraph's range.
      mCurRow = rendered.mEndRow + 1;
    } else {
      // Delegate to topmost cell
      ((FlowGenerator)mStack.peek()).addParagraph(para);
    }
  }

  public void clearFooter() {
    // TODO: implement this method
    // Do nothing at first.
  }

  public void clearHeader() {
    // TODO: implement this method
    // Do nothing at first.
  }

  public void endFooter() {
    mInHeaderFooter = false;
  }

  public void endHeader() {
    mInHeaderFooter = false;
  }

  public void endHtmlDiv() {
    // TODO: implement this method
  }

  public Font getFont(String family, int style, float size, int color) {
    // Passes -1 as the background color.
    return getFont(family, style, size, color, -1);
  }

  public Font getFont(String family, int style, float size, 
                      int color, int bgcolor) {
    // Use Calibri if "fallback" given by default.
    if(family.equalsIgnoreCase("fallback"))
      family = "Calibri";
    return new Font(family, style, size, color, bgcolor);
  }

  public ListStyleManager getListStyles() {
    return null;
  }

  /**
   * Starts new sheet.
   */
  public void newPage(PageInfo info) {
    // Only a warning: the new sheet is still started and the stack is left as it is.
    if (!mStack.empty())
      Logger.log("newPage() is called in the middle of " +
                     "table or list.", 5);
    try {
      mCurCol = 0;
      mCurRow = 0;
      // mSheetNo starts at 0 in initDocument, so sheets are named Sheet1, Sheet2 and so on.
      mSheetNo++;
      mXLSXWriter.newSheet(mNextSheetName != null ? mNextSheetName : "Sheet" + mSheetNo);
      mNextSheetName = null;
    }
    catch(IOException e) {
      Logger.log(e);
    }
  }

  public void newPage() {
    newPage(null);
  }

  private String mNextSheetName;

  /** The name of the sheet that the next page starts (instead of SheetN). */
  public void setNextSheetName(String name) {
    mNextSheetName = name;
  }
  
  /**
   * A failure to create the writer is only logged, and initDocument still runs.
   */
  public void open(OutputStream out) {
    try {
      mXLSXWriter = new XLSXWriter(out, new Properties());
    }
    catch(IOException e) {
      Logger.log(e);
    }
    initDocument();
  }

  /**
   * Unlike the stream overload, a failure to create the writer propagates to the caller here.
   */
  public void open(String filepath) throws IOException {
    OutputStream out = new BufferedOutputStream(new FileOutputStream(filepath));
    mXLSXWriter = new XLSXWriter(out, new Properties());
    initDocument();
  }

  /**
   * Both open overloads run this. The renderer is bound to the writer created just before.
   */
  private void initDocument() {
    mSheetNo = 0;
    mParaRender = new ParagraphRender(mXLSXWriter);
    mStack = new XLSXObjectStack();
  }
  
  public void close() {
    // Check if table/list we started is properly closed
    if (!mStack.empty())
      Logger.log("close() is called in the middle of table or list.", 5);
    try {
      mXLSXWriter.close();
    }
    catch(IOException e) {
      Logger.log(e);
    }
  }

  public void setDefaultTabWidth(float defaultTabWidth) {
  }

  public void setDocumentTitle(String title) {
    // TODO: implement this method
  }

  public void setInitialPageNumber(int pageNum) {
    // TODO: implement this method
  }

  public void setListStyles(ListStyleManager listStyleManager) {
    // TODO: implement this method
  }

  public void setLocale(String locale) {
    // TODO: implement this method
  }

  public void setProperties(Properties props) {
    // TODO: implement this method
  }

  public void startFooter() {
    startFooter(0);
  }

  public void startFooter(int footerType) {
    mInHeaderFooter = true;
  }

  public void startHeader() {
    startHeader(0);
  }

  public void startHeader(int headerType) {
    mInHeaderFooter = true;
  }

  public void startHtmlDiv(String id, Properties attributes) {
    // TODO: implement this method
  }

  public void startTable(TableAttribute ta) {
    if (skip())
      return;
    // Only the outermost table is created here. Nested tables go to whatever object is on top of
    // the stack.
    if (mStack.empty()) {
      // Definitely new table comes.
      XLSXTable table = new XLSXTable(ta, mXLSXWriter,
                                      mStack, mCurCol, mCurRow);
      mStack.push(table);
    } else {
      // Delegate to current table or cell
      ((FlowGenerator)mStack.peek()).startTable(ta);
    }
  }

  public void endTable() {
    if (skip())
      return;
    if (mStack.empty())
      Logger.log("Table structure is not correct. " +
                     "startTable()/endTable() does not match.", 5);
    else {
      ((FlowGenerator)mStack.peek()).endTable();
      // An empty stack after delegating means the outermost table has ended, so its extent is read
      // from the stack's rendered area.
      if (mStack.empty()) {
        // The table is over.
        // Update current position
        CellRange rendered = mStack.getRenderedArea();
        // Content after the table continues at column 0 of the row below it.
        mCurCol = 0;
        mCurRow = rendered.mEndRow + 1;
      }
    }
  }

  public void startRow() {
    startRow(null);
  }
  
  public void startRow(RowAttribute ra) {
    if (skip())
      return;
    // Row and cell calls made outside a table are logged and otherwise ignored.
    if (mStack.empty()) {
      Logger.log("Table structure is not correct. "
                     + "startRow() called without startTable().", 5);
    } else {
      ((FlowGenerator)mStack.peek()).startRow(ra);
    }
  }

  public void endRow() {
    if (skip())
      return;
    if (mStack.empty()) {
      Logger.log("Table structure is not correct. "
                     + "endRow() called without startTable().", 5);
    } else {
      ((FlowGenerator)mStack.peek()).endRow();
    }
  }

  public void startCell(CellAttribute ca) {
    if (skip())
      return;
    if (mStack.empty())
      Logger.log("Table structure is not correct. " +
                     "startCell() called without startTable().", 5);
    else
      ((FlowGenerator)mStack.peek()).startCell(ca);
  }

  public void endCell() {
    if (skip())
      return;
    if (mStack.empty()) 
      Logger.log("Table structure is not correct. "
                     + "endCell() called without startTable().", 5);
    else
      ((FlowGenerator)mStack.peek()).endCell();
  }

  public Vector getErrors() {
    // Always returns a new empty vector.
    return new Vector();
  }
}
