/*
 * Collects the flow-generator calls as nodes of a disk-backed tree: tables, rows, cells, lists,
 * items, paragraphs and page-break nodes. mParents is the path to the node being filled, and
 * nothing is written until close. close lays the tree out in two passes: layout gives each node
 * its row, row count, x and width and records x boundaries in mColumns, then assignColumns turns
 * those ranges into grid columns. Each node then renders itself through render1 and render2 into
 * the XLSXWriter, with page-break nodes starting new sheets. Header and footer content is dropped.
 */
package oracle.xdo.flowgenerator.spreadsheet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import oracle.xdo.common.io.tree.LeafData;
import oracle.xdo.common.io.tree.LeafDataFactoryImpl;
import oracle.xdo.common.io.tree.LeafNode;
import oracle.xdo.common.io.tree.NavigableTree;
import oracle.xdo.common.log.Logger;
import oracle.xdo.excel.xlsx.CellStyle;
import oracle.xdo.excel.xlsx.XLSXWriter;
import oracle.xdo.flowgenerator.CellAttribute;
import oracle.xdo.flowgenerator.FlowGenerator;
import oracle.xdo.flowgenerator.Font;
import oracle.xdo.flowgenerator.List;
import oracle.xdo.flowgenerator.ListItem;
import oracle.xdo.flowgenerator.ListStyleManager;
import oracle.xdo.flowgenerator.PageInfo;
import oracle.xdo.flowgenerator.Paragraph;
import oracle.xdo.flowgenerator.RowAttribute;
import oracle.xdo.flowgenerator.TableAttribute;
import oracle.xdo.flowgenerator.chunks.Text;

/**
 * The Excel flow writer. The flowing content is kept as a tree of cells (in a temporary file,
 * so that large documents fit) while it comes in; at the end the tree is laid out on a grid,
 * whose columns are the x positions where paragraphs and table cells start and end and whose
 * rows follow the content, and written as a workbook (XLSX) with one sheet for each page.
 */
public class SpreadsheetGenerator implements FlowGenerator
{
  private OutputStream mOutput;
  private boolean mCloseOutput;
  private XLSXWriter mWriter;
  private File mTreeFile;
  private NavigableTree mTree;
  /** The open tables, rows and cells (nodes) that new content goes into. */
  private java.util.Stack mParents = new java.util.Stack();
  /**
   * While true, every content call returns at once, so header and footer text never reaches a
   * sheet.
   */
  private boolean mInHeaderFooter;
  /**
   * Set by the first paragraph, list or table; a page break before that adds no sheet.
   */
  private boolean mHasContent;
  private PageInfo mPageInfo;
  private ColumnPos mColumns = new ColumnPos();
  private Properties mProps = new Properties();
  private ListStyleManager mListStyles;
  private Vector mErrors = new Vector();

  /**
   * The sheet row where layout row 0 of the current page falls, set by renderNewSheet.
   */
  private int mFirstRow;
  private String mNextSheetName;
  /**
   * Counts the sheets started, for the default names Sheet1, Sheet2 and so on.
   */
  private int mSheetNo;
  /**
   * The tallest paragraph seen by layout, until resetMaxParagraphHeight sets it back to 0.
   */
  private float mMaxParagraphHeight;
  private OverlapBorders mOverlapBorders = new OverlapBorders();
  private CheckCells mCheckCells = new CheckCells();
  private ParagraphRender mParaRender;

  public void open(String filename) throws IOException
  {
    open(new FileOutputStream(filename));
    // Set after open(OutputStream), which resets it to false.
    mCloseOutput = true;
  }

  public void open(OutputStream os)
  {
    mOutput = os;
    mCloseOutput = false;
    try
    {
      // The writer gets the Properties object held now; a later setProperties only replaces the
      // field, which isAvoidMerged reads.
      mWriter = new XLSXWriter(os, mProps);
      mParaRender = new ParagraphRender(mWriter);
      mTreeFile = File.createTempFile("xdoss", ".tree");
      // If this fails the error is recorded, and close returns at once when no tree was created.
      mTree = new NavigableTree(new LeafDataFactoryImpl(), NavigableTree.CACHE_GLOBAL, 9999);
      mTree.open(mTreeFile);
    }
    catch (IOException e)
    {
      Logger.log(e);
      mErrors.addElement(e.getMessage());
    }
  }

  /** The page (or header/footer) frame that the content being added is laid out in. */
  public void setPageInfo(PageInfo pageInfo)
  {
    mPageInfo = pageInfo;
  }

  // ---- building the tree -------------------------------------------------------------------

  private LeafNode add(LeafData data)
  {
    try
    {
      // Content added with nothing open gets a null parent, which makes it top-level.
      return mTree.createNode(mParents.empty() ? null : (LeafNode)mParents.peek(), data);
    }
    catch (Exception e)
    {
      Logger.log(e);
      mErrors.addElement(e.getMessage());
      // The error is recorded and the caller gets null.
      return null;
    }
  }

  public void newPage(PageInfo pi)
  {
    // Open tables or lists are abandoned: the stack is emptied, so later content goes to the top
    // level.
    if (!mParents.empty())
      Logger.log("newPage() is called in the middle of table or list.", 5);
    mParents.clear();
    if (pi != null)
      mPageInfo = pi;
    // A break node is added only after content, so a newPage before any content does not leave an
    // empty first sheet.
    if (mHasContent)
      add(new SSNewPage(null, SSNewPage.CODE_NEWSHEET));
  }

  public void newPage()
  {
    newPage(null);
  }

  /** The name of the sheet that the next page starts. */
  public void setNextSheetName(String name)
  {
    // Before the tree exists, or while rendering, the name waits for the next startSheet;
    // otherwise a node keeps it at this point in the flow. Inside a header or footer it is
    // dropped.
    if (mTree == null || mRendering)
      mNextSheetName = name;
    else if (!mInHeaderFooter)
      add(new SSNewPage(name, SSNewPage.CODE_SHEETNAME));
  }

  public void addParagraph(Paragraph p)
  {
    if (mInHeaderFooter)
      return;
    mHasContent = true;
    add(new SSParagraph(p));
  }

  public void addList(List list)
  {
    if (mInHeaderFooter)
      return;
    mHasContent = true;
    // The list and then each item are pushed, so body paragraphs and nested lists land under the
    // item; both are popped when done.
    LeafNode listNode = add(new SSList(list));
    mParents.push(listNode);
    Vector items = list.getListItems();
    for (int i = 0; i < items.size(); i++)
    {
      ListItem item = (ListItem)items.elementAt(i);
      mParents.push(add(new SSListItem(item)));
      Vector bodies = item.getListBody();
      for (int j = 0; j < bodies.size(); j++)
      {
        Object body = bodies.elementAt(j);
        if (body instanceof List)
        {
          addList((List)body);
          continue;
        }
        Paragraph para = (Paragraph)body;
        if (j == 0 && item.getListLabel() != null)
        {
          Paragraph p = para.cloneMe();
          p.getContents().addAll(item.getListLabel().getContents());
          // The first body paragraph's clone gets the label, a space, and then the paragraph's own
          // contents.
          p.getContents().addElement(new Text(" ", para.getCurrentFont(), null));
          p.getContents().addAll(para.getContents());
          para = p;
        }
        add(new SSParagraph(para));
      }
      mParents.pop();
    }
    mParents.pop();
  }

  public void startTable(TableAttribute ta)
  {
    if (mInHeaderFooter)
      return;
    mHasContent = true;
    mParents.push(add(new SSTable(ta)));
  }

  public void startRow()
  {
    startRow(null);
  }

  public void startRow(RowAttribute ra)
  {
    if (mInHeaderFooter)
      return;
    SSRow row = new SSRow(ra);
    // Only a positive row height is set on the row.
    if (ra != null && ra.getRowHeight() > 0)
      row.setHeight(ra.getRowHeight());
    mParents.push(add(row));
  }

  public void startCell(CellAttribute ca)
  {
    if (mInHeaderFooter)
      return;
    SSCell cell = new SSCell(ca);
    // A row span below 1 counts as 1.
    cell.setRowSpan(Math.max(1, ca.getRowSpan()));
    mParents.push(add(cell));
  }

  private void end(Class kind)
  {
    if (mInHeaderFooter)
      return;
    // Example: endRow while a cell is still open finds the cell on top, so it is logged and
    // nothing is popped.
    if (mParents.empty() || !kind.isInstance(((LeafNode)mParents.peek()).getData()))
    {
      Logger.log("Table structure is not correct: the end of a " + kind.getSimpleName()
                 + " does not match its start.", 5);
      return;
    }
    mParents.pop();
  }

  public void endTable() { end(SSTable.class); }
  public void endRow() { end(SSRow.class); }
  public void endCell() { end(SSCell.class); }

  public void startHeader() { startHeader(HEADER_TYPE_NORMAL); }
  public void startHeader(int headerType) { mInHeaderFooter = true; }
  public void endHeader() { mInHeaderFooter = false; }
  public void clearHeader() { }
  public void startFooter() { startFooter(FOOTER_TYPE_NORMAL); }
  public void startFooter(int footerType) { mInHeaderFooter = true; }
  public void endFooter() { mInHeaderFooter = false; }
  public void clearFooter() { }

  // ---- layout --------------------------------------------------------------------------------

  private CellInfo info(LeafNode node)
  {
    return (CellInfo)node.getData();
  }

  /** Places the node at the row and x position; returns the number of rows it takes. */
  private int layout(LeafNode node, int row, float x, float width)
  {
    CellInfo ci = info(node);
    ci.setRow(row);
    // A page-break node records its row but takes no rows.
    if (ci instanceof SSNewPage)
      return 0;
    if (ci instanceof SSTable)
    {
      TableAttribute ta = ((SSTable)ci).getAttribute();
      // A negative start margin counts as 0.
      ci.setX(x + Math.max(0, ta.getStartMargin()));
      ci.setWidth(ta.getTableWidth());
      int r = row;
      Hashtable spans = new Hashtable();
      // Rows follow one another down the sheet; spans carries the columns still covered by cells
      // from rows above.
      for (LeafNode rowNode = mTree.getFirstChild(node); rowNode != null; rowNode = mTree.getNext(rowNode))
        r += layoutRow(rowNode, (SSTable)ci, r, spans);
      ci.setRowCount(r - row);
      ci.setColCount(mark(ci));
      return r - row;
    }
    ci.setX(x);
    ci.setWidth(width);
    int rows;
    if (ci instanceof SSParagraph)
    {
      ci.setRowCount(1);
      // The row count starts at 1 and is read back after calcHeight, so any count that call sets
      // is used.
      float h = ((SSParagraph)ci).calcHeight(this);
      mMaxParagraphHeight = Math.max(mMaxParagraphHeight, h);
      rows = ci.getRowCount();
    }
    else
    {
      int r = row;
      // Children of lists, items and cells stack downwards at the same x and width.
      for (LeafNode child = mTree.getFirstChild(node); child != null; child = mTree.getNext(child))
        r += layout(child, r, x, width);
      // An empty cell still takes one row; an empty list or item takes none.
      rows = Math.max(r - row, ci instanceof SSCell ? 1 : 0);
      ci.setRowCount(rows);
    }
    mark(ci);
    return rows;
  }

  /** Lays the cells of a row out side by side after the columns still spanned from above. */
  private int layoutRow(LeafNode rowNode, SSTable table, int row, Hashtable spans)
  {
    CellInfo ri = info(rowNode);
    ri.setRow(row);
    ri.setX(table.getX());
    ri.setWidth(table.getWidth());
    Vector widths = table.getAttribute().getColumnWidths();
    int rows = 1;
    int col = 0;
    Vector cells = new Vector();
    for (LeafNode cellNode = mTree.getFirstChild(rowNode); cellNode != null; cellNode = mTree.getNext(cellNode))
    {
      SSCell cell = (SSCell)info(cellNode);
      // A column whose entry is still above 0 is covered from above and is skipped.
      while (spans.get(new Integer(col)) != null && ((Integer)spans.get(new Integer(col))).intValue() > 0)
        col++;
      int colSpan = Math.max(1, cell.getAttribute().getColSpan());
      // Cells beyond the table's last column width are dropped, and a span is cut off at the last
      // column.
      if (col >= widths.size())
        break;
      int last = Math.min(col + colSpan, widths.size());
      // The cell's x and width come from the table's column positions, from col up to last.
      float cx = table.getCellX(col);
      float cw = table.getCellX(last) - cx;
      for (int c = col; c < last; c++)
        spans.put(new Integer(c), new Integer(cell.getRowSpan()));
      col = last;
      int cellRows = layout(cellNode, row, cx, cw);
      // Only cells without a row span set how many rows the row takes; a spanning cell does not
      // stretch this row.
      if (cell.getRowSpan() <= 1)
        rows = Math.max(rows, cellRows);
      cells.addElement(cellNode);
    }
    // what spans down from a row above takes one row less
    java.util.Enumeration keys = spans.keys();
    // Example: a cell spanning 2 rows in column 0 stores 2, which becomes 1 here; the next row
    // skips column 0 and brings it to 0, which frees it for the third row.
    while (keys.hasMoreElements())
    {
      Object k = keys.nextElement();
      spans.put(k, new Integer(((Integer)spans.get(k)).intValue() - 1));
    }
    ri.setRowCount(rows);
    for (int i = 0; i < cells.size(); i++)
      info((LeafNode)cells.elementAt(i)).transferFromParent(ri);
    mark(ri);
    return rows;
  }

  /** Adds the x range of the area to the column boundaries. */
  private int mark(CellInfo ci)
  {
    // Only areas with a known x and a positive width add boundaries.
    if (!Float.isNaN(ci.getX()) && !Float.isNaN(ci.getWidth()) && ci.getWidth() > 0)
      mColumns.addColumn(ci.getX(), ci.getWidth());
    return 0;
  }

  /** Gives each area its first column and column count on the grid. */
  private void assignColumns(LeafNode node)
  {
    for (LeafNode child = mTree.getFirstChild(node); child != null; child = mTree.getNext(child))
    {
      CellInfo ci = info(child);
      if (!Float.isNaN(ci.getX()) && !Float.isNaN(ci.getWidth()) && ci.getWidth() > 0)
      {
        // Maps the x range to the first grid column and the number of columns it covers.
        ColumnPos.ColInfo c = mColumns.calcColInfo(ci.getX(), ci.getWidth());
        ci.setCol(c.getCol());
        ci.setColCount(c.getColCount());
        if (ci instanceof SSCell || ci instanceof SSParagraph)
          ci.setColSpan(c.getColCount());
      }
      // Children are done first, and then a paragraph takes over what its parent provides before
      // updateInfo.
      assignColumns(child);
      if (ci instanceof SSParagraph)
        ci.transferFromParent(info(node) instanceof CellInfo ? info(node) : null);
      ci.updateInfo();
    }
  }

  // ---- writing -----------------------------------------------------------------------------

  private boolean mRendering;

  private void setColumnWidths()
  {
    // Example: boundaries 0, 100 and 250 give column 0 a width of 100 and column 1 a width of 150.
    Number[] x = mColumns.getNumbers();
    for (int i = 0; i + 1 < x.length; i++)
      mWriter.setColumnWidth(i, x[i + 1].floatValue() - x[i].floatValue());
  }

  private void startSheet(String name) throws IOException
  {
    mSheetNo++;
    // The name is the one given, else a pending setNextSheetName name, else "Sheet" plus the sheet
    // number.
    mWriter.newSheet(name != null ? name : mNextSheetName != null ? mNextSheetName : "Sheet" + mSheetNo);
    mNextSheetName = null;
    // Every sheet gets the same column widths, because one grid is laid out over all pages.
    setColumnWidths();
  }

  /** Starts the sheet of the next page; the rows after the page break start at its top. */
  public void renderNewSheet(LeafNode node, String sheetName, int firstRow, boolean lastPageMode)
  {
    try
    {
      startSheet(sheetName);
      mFirstRow = firstRow;
    }
    catch (IOException e)
    {
      // Only logged, not listed in getErrors.
      Logger.log(e);
    }
  }

  private void render(LeafNode node, SSCell cell, LeafData parent)
  {
    LeafData data = node.getData();
    SSRenderable r = data instanceof SSRenderable ? (SSRenderable)data : null;
    // When render1 returns true the node has written itself: its children and render2 are skipped.
    if (r != null && r.render1(this, cell, parent, mWriter))
      return;
    // Children get the nearest enclosing cell: this node if it is a cell, else the cell passed in.
    SSCell inner = data instanceof SSCell ? (SSCell)data : cell;
    for (LeafNode child = mTree.getFirstChild(node); child != null; child = mTree.getNext(child))
      render(child, inner, data);
    // render2 runs after all the children have been rendered.
    if (r != null)
      r.render2(this, cell, parent, mWriter);
  }

  public void close()
  {
    // Without a tree nothing is written, and the output is neither closed nor flushed.
    if (mTree == null)
      return;
    if (!mParents.empty())
      Logger.log("close() is called in the middle of table or list.", 5);
    try
    {
      // Example: a page 612 wide with margins of 36 gives 540, the same as the default used
      // without page info.
      float width = mPageInfo == null ? 540
        : mPageInfo.getPageWidth() - mPageInfo.getStartMargin() - mPageInfo.getEndMargin();
      LeafNode root = mTree.getRoot();
      int row = 0;
      for (LeafNode child = mTree.getFirstChild(root); child != null; child = mTree.getNext(child))
        row += layout(child, row, 0, width);
      mColumns.getNumbers();
      assignColumns(root);
      // From here on setNextSheetName stores the name for startSheet instead of adding a node.
      mRendering = true;
      // The first sheet is started before rendering; later ones come from page-break nodes.
      startSheet(null);
      for (LeafNode child = mTree.getFirstChild(root); child != null; child = mTree.getNext(child))
        render(child, null, null);
      mWriter.close();
      // Only a stream opened by open(String) is closed here.
      if (mCloseOutput)
        mOutput.close();
    }
    catch (Exception e)
    {
      Logger.log(e);
      mErrors.addElement(e.getMessage());
    }
    finally
    {
      // The temporary tree file is closed and deleted even when writing failed.
      mTree.close();
      mTreeFile.delete();
    }
  }

  // ---- services for the cells ------------------------------------------------------------------

  /** The sheet row that layout row 0 is on (layout rows of later pages are moved up). */
  public int getFirstRow()
  {
    return mFirstRow;
  }

  public float getDefaultRowHeight()
  {
    return mWriter.getDefaultRowHeight();
  }

  /** Whether a tall paragraph makes its row taller instead of taking more merged rows. */
  public boolean isAvoidMerged()
  {
    // The property is read on every call, so it follows the current properties.
    return "true".equalsIgnoreCase(mProps.getProperty("xlsx-avoid-merged-cells"));
  }

  public boolean isDebugMode()
  {
    return Logger.isDebugMode();
  }

  public CheckCells getCheckCell()
  {
    return mCheckCells;
  }

  public OverlapBorders getOverlapBorders()
  {
    return mOverlapBorders;
  }

  public float getMaxParagraphHeight()
  {
    return mMaxParagraphHeight;
  }

  public void resetMaxParagraphHeight()
  {
    mMaxParagraphHeight = 0;
  }

  public ParagraphRender getParagraphRender()
  {
    return mParaRender;
  }

  /** The style with the borders and background of the enclosing cells, or null if unchanged. */
  public CellStyle mergedCellStyle(int col, int row, int endCol, int endRow, CellStyle style)
  {
    return mOverlapBorders.updateCellStyle(col, row, endCol, endRow, style);
  }

  public void filterSetCellStyle(int col, int row, CellStyle style)
  {
    filterSetCellStyle(col, row, col, row, style);
  }

  /** Sets the style on the cells of the range, with what the enclosing cells add to it. */
  public void filterSetCellStyle(int col, int row, int endCol, int endRow, CellStyle style)
  {
    // A negative column or row leaves the styles unchanged.
    if (col < 0 || row < 0)
      return;
    for (int r = row; r <= endRow; r++)
      for (int c = col; c <= endCol; c++)
      {
        // Each cell of the range is merged with the enclosing borders on its own; a null result
        // means the given style is used as it is.
        CellStyle s = mOverlapBorders.updateCellStyle(c, r, c, r, style);
        mWriter.setCellStyle(c, r, s != null ? s : style);
      }
  }

  /** The style of a cell: its background, alignment, wrapping and (if asked) its borders. */
  public static CellStyle getCellStyle(CellAttribute attr, boolean withBorders)
  {
    CellStyle s = new CellStyle();
    // Without attributes the default style is returned.
    if (attr == null)
      return s;
    if (withBorders)
    {
      s.setTopBorderStyle(convertBorderType(attr.getTopBorderType(), attr.getTopBorderWidth()));
      s.setTopBorderColor(attr.getTopBorderColor());
      s.setBottomBorderStyle(convertBorderType(attr.getBottomBorderType(), attr.getBottomBorderWidth()));
      s.setBottomBorderColor(attr.getBottomBorderColor());
      s.setLeftBorderStyle(convertBorderType(attr.getStartBorderType(), attr.getStartBorderWidth()));
      s.setLeftBorderColor(attr.getStartBorderColor());
      s.setRightBorderStyle(convertBorderType(attr.getEndBorderType(), attr.getEndBorderWidth()));
      s.setRightBorderColor(attr.getEndBorderColor());
    }
    if (attr.hasBackGroundColorSet())
    {
      s.setFillPattern(CellStyle.FILL_SOLID);
      s.setForegroundFillColor(attr.getBackGroundColor());
    }
    // Vertical alignment 1 is center and 2 is bottom; any other value is top.
    s.setVerticalAlignment(attr.getVerticalAlignment() == 1 ? CellStyle.V_ALIGN_CENTER
                           : attr.getVerticalAlignment() == 2 ? CellStyle.V_ALIGN_BOTTOM : CellStyle.V_ALIGN_TOP);
    s.setWrapText(attr.getWrapOption());
    return s;
  }

  /** A border type of the flow generators (with its width in points) as an Excel border style. */
  public static int convertBorderType(int type, float width)
  {
    // A width of zero or less gives no border, whatever the type. Example: type 3 with width 1
    // gives 3, with width 2 gives 8; type 9 with width 3 gives 5.
    if (width <= 0)
      return 0;
    switch (type)
    {
      case 2: return 4;                             // dotted
      case 3: case 4: return width >= 1.5f ? 8 : 3; // (medium) dashed
      case 5: return width >= 1.5f ? 10 : 9;        // (medium) dash dot
      case 6: return width >= 1.5f ? 12 : 11;       // (medium) dash dot dot
      case 8: case 13: return 6;                    // double
      case 7: case 9: case 10: case 11: case 12:
        return width >= 2.5f ? 5 : width >= 1.5f ? 2 : 1;   // thick, medium, thin
      default: return 0;                            // none, hidden
    }
  }

  // ---- the rest of the flow generator ------------------------------------------------------

  public Font getFont(String name, int style, float size, int fgcolor)
  {
    return new Font(name, style, size, fgcolor);
  }

  public Font getFont(String name, int style, float size, int fgcolor, int bgcolor)
  {
    return new Font(name, style, size, fgcolor, bgcolor);
  }

  public void setProperties(Properties props)
  {
    // Null keeps the current properties.
    if (props != null)
      mProps = props;
  }

  /**
   * These settings have no effect on the workbook.
   */
  public void setLocale(String locale) { }
  public void setDocumentTitle(String title) { }
  public void setInitialPageNumber(int pageNum) { }
  public void setDefaultTabWidth(float width) { }
  public void setListStyles(ListStyleManager listStyles) { mListStyles = listStyles; }
  public ListStyleManager getListStyles() { return mListStyles; }
  public void startHtmlDiv(String id, Properties attributes) { }
  public void endHtmlDiv() { }

  public Vector getErrors()
  {
    return mErrors;
  }
}
