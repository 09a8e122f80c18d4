/*
 * Tracks column widths and cells that span several rows while a table is laid out one row at a
 * time. Column properties are gathered into mTableColumn by setColumnInfo. rowInit is then called
 * at the start of each row: it fills in missing widths, rebuilds one CellInfo per column by
 * carrying row-span counts over from the previous row, and totals the fixed widths and
 * proportional factors. Next, getCellRectangle is called for each cell in order. It moves a column
 * cursor past columns that spanning cells still hold, and it returns one shared rectangle that it
 * reuses. registerSpannedCell attaches the area cells of multi-row cells to their columns, and the
 * getSpanned methods report which columns finish a span on this row.
 */
package oracle.apps.xdo.template.fo.elements.table;

import java.io.Serializable;
import java.util.Vector;

import oracle.apps.fnd.common.VersionInfo;
import oracle.apps.xdo.template.fo.area.TableCell;
import oracle.apps.xdo.template.fo.area.TableRow;
import oracle.apps.xdo.template.fo.datatype.AreaRectangle;
import oracle.apps.xdo.template.fo.datatype.AttrKey;
import oracle.apps.xdo.template.fo.datatype.FOProperties;
import oracle.apps.xdo.template.fo.util.Convert;

public class TableColumnInfoServer implements Serializable
{
  public static final String RCS_ID = "$Header$";
  /**
   * Evaluated during class initialization, so the header string is recorded with VersionInfo as
   * soon as the class is loaded.
   */
  public static final boolean RCS_ID_RECORDED = VersionInfo.recordClassVersion(RCS_ID, "oracle.apps.xdo.template.fo.elements.table");

  /**
   * Holds one FOProperties per zero-based column index. Entries can be null when setColumnInfo
   * leaves gaps or when fillColumnInfo clears an entry that has no width. getTableColumnInfo
   * returns this same vector.
   */
  public Vector mTableColumn;
  /**
   * Column cursor for the current row; getCellRectangle advances it and rowInit resets it to 0.
   */
  private int mCurCell;
  /**
   * First column of the cell that getCellRectangle placed last; setAreaOverflowFlag marks that
   * column.
   */
  private int mPrevCurCell;

  /**
   * CellInfo container class.
   */
  private class CellInfo implements Serializable
  {
    boolean mOverflow;    // area generation is overflown or not
    int mRowSpanCount = 0;    // remaining row count of the spanned cell
    /**
     * Area cell of a multi-row cell, set by registerSpannedCell; hasRowSpan tests only whether
     * this is non-null, not the count.
     */
    TableCell mTableCell;
    AreaRectangle mStartRectangle;
    /**
     * Set by getCellRectangle only for cells with more than one row, before any area cell is
     * registered.
     */
    FOTableCell mFOTableCell;

    public CellInfo()
    {
      mOverflow = false;
      mTableCell = null;
      mFOTableCell = null;
      mStartRectangle = null;
    }

    /**
     * Guarded so the count never drops below zero.
     */
    private void decreaseSpanCount()
    {
      if (this.mRowSpanCount > 0)
        this.mRowSpanCount--;
    }

    public void setOverflow(boolean overflow)
    {
      this.mOverflow = overflow;
    }

    // change the spanned count only while more than one row remains
    public void changeSpanCount(int spanCount)
    {
      if (this.mRowSpanCount > 1)
      {
        this.mRowSpanCount = spanCount;
      }
    }

    // spanCount is the number of rows this cell spans
    public void setSpanCount(int spanCount)
    {
      this.mRowSpanCount = spanCount;
    }

    /**
     * True only when exactly one row remains, which makes this row the last one of the span;
     * getSpannedCells and getSpannedCellStart select columns by this test.
     */
    public boolean isRowSpanEnd()
    {
      if (this.mRowSpanCount == 1)
      {
        return true;
      }
      else
      {
        return false;
      }
    }

    public boolean hasRowSpan()
    {
      if(this.mTableCell == null)
      {
        return false;
      }
      else
      {
        return true;
      }
    }

    /**
     * Builds this column's state for a new row from the previous one. Previous count 3 becomes 2
     * and keeps every reference. Previous count 1 becomes 0 and clears all fields, which frees the
     * column. Previous count 0 stays 0 and is cleared. Returns false only when the previous count
     * was 2 and the cell had overflowed.
     */
    public boolean copyFromPrevInfo(CellInfo prevInfo)
    {
      boolean state = true;

      this.mRowSpanCount = prevInfo.mRowSpanCount;
      if ((mRowSpanCount == 2) && (prevInfo.mOverflow == true))
        state = false;

      decreaseSpanCount();
      if (mRowSpanCount == 0)
      {
        this.mOverflow = false;
        this.mTableCell = null;
        this.mFOTableCell = null;
        this.mStartRectangle = null;
      }
      else
      {
        this.mOverflow = prevInfo.mOverflow;
        this.mTableCell = prevInfo.mTableCell;
        this.mFOTableCell = prevInfo.mFOTableCell;
        this.mStartRectangle = prevInfo.mStartRectangle;
      }
      return state;
    }

    public FOTableCell getMFOTableCell()
    {
      return this.mFOTableCell;
    }

    public AreaRectangle getMStartRectangle()
    {
      return this.mStartRectangle;
    }

    public TableCell getMTableCell()
    {
      return this.mTableCell;
    }

    public void setMFOTableCell(FOTableCell pMFOTableCell)
    {
      this.mFOTableCell = pMFOTableCell;
    }

    public void setMStartRectangle(AreaRectangle pMStartRectangle)
    {
      this.mStartRectangle = pMStartRectangle;
    }

    public void setMTableCell(TableCell pMTableCell)
    {
      this.mTableCell = pMTableCell;
    }
  }

  /**
   * One entry per column for the current row; null before the first rowInit and after allInit.
   */
  private transient CellInfo[] mCellInfo;  // table column info

  /**
   * Reused by every getCellRectangle call, so each call overwrites the values of the rectangle
   * returned by the call before it.
   */
  private transient AreaRectangle          mAreaRectangle;  // column rectangle

  private int mCurRowWidth; // current row width
  private int mDefinedColumnWidth; // total defined-width
  private int mProportionalFactor; // total proportional-factor (xx in proportional-width(xx))

  /**
   * Table Column information server's default constructor.
   */
  public TableColumnInfoServer()
  {
    allInit();
    mTableColumn = new Vector();

    this.mAreaRectangle = new AreaRectangle();
  }

  /**
   * Table column info into be initialized.
   * all the object's field are initialized to null.
   */
  public void allInit()
  {
    // With no previous cell info, the next rowInit carries no spans over and starts each column
    // empty.
    this.mCellInfo = null;
  }

  /**
   * Initializes the column info for a new row, carrying over
   * the row span information of the previous row.
   */
  public boolean rowInit(TableRow parent,
                         Vector children)
  {
    boolean state = true;
    // The content width is the base for relative widths and for proportional shares in this row.
    mCurRowWidth = parent.mCombinedRect.getContentWidth();

    // Runs before the CellInfo array is sized because it can append column entries for cells that
    // have no declared column.
    this.fillColumnInfo(parent.mCombinedRect.getContentRect(), children);

    // copy the previous Cells' information to adjust the header cell
    CellInfo[] prevCellInfo = this.mCellInfo;
    
    // create info for each column
    int newColumnCellInfoLen = this.mTableColumn.size();
    // Sized to the column count after fillColumnInfo. Previous entries beyond this length are
    // dropped, and extra columns start empty.
    this.mCellInfo = new CellInfo[newColumnCellInfoLen];

    // copy the previous Cells' information to adjust the header cell
    if (prevCellInfo != null)
    {
      int prevInfoLen = prevCellInfo.length;
      int curInfoLen = newColumnCellInfoLen;

      for (int i = 0; i < curInfoLen; i++)
      {
        CellInfo ci;
        if (i < prevInfoLen)
        {
          ci = prevCellInfo[i];
          this.mCellInfo[i] = new CellInfo();
          // previous id[i] is null. copy from previous if exists.
          if (!this.mCellInfo[i].copyFromPrevInfo(prevCellInfo[i]))
            state = false;
        }
        else
        {
          // init only when the index is over the previous size.
          this.mCellInfo[i] = new CellInfo();
        }
      }
    }
    else
    {
      int curInfoLen = newColumnCellInfoLen;
      for (int i = 0; i < curInfoLen; i++)
      {
        this.mCellInfo[i] = new CellInfo();
      }
      
    }

    //Calculate the total defined-width size.
    mDefinedColumnWidth = 0;
    mProportionalFactor = 0;

    int i, count;
    // Sorts each width into a fixed part or a proportional part. For example, widths that resolve
    // to 100 and 100 plus proportional-column-width(3) and (1) give 200 defined and a factor of 4,
    // which getProportionalWidth splits among those columns.
    for (i = 0, count=mTableColumn.size(); i < count; i++)
    {
      String width = ((FOProperties)mTableColumn.elementAt(i)).getProperty(AttrKey.FO_COLUMN_WIDTH);

      int len = 0;
      if (FOProperties.isRelativeNumber(width))
      {
        len += Convert.convertLength(width, mCurRowWidth);
      }
      else
      {
        len += Convert.convertLength(width);
      }

      if (len > 0)
        mDefinedColumnWidth += len;
      else
        mProportionalFactor += getProportionalUnit(width);
    }

    // Resets both cursors so getCellRectangle starts again from the first column of the new row.
    this.mCurCell = 0;
    this.mPrevCurCell = 0;
    return state;
  }

  /**
   * Takes the text between "proportional-column-width(" and the next ")", for example 3, and
   * passes it to convertLength. It returns 0 for null, for a string without the keyword or closing
   * parenthesis, and when convertLength throws NumberFormatException.
   */
  private int getProportionalUnit(String widthStr)
  {
    String keyWord = "proportional-column-width";
    
    int proportionalUnit = 0;

    if (widthStr == null)
    {
      return proportionalUnit;
    }

    widthStr = widthStr.trim();


    int keyWordIndex = widthStr.indexOf(keyWord + "(");
    // The search for ")" starts just after the opening parenthesis, so an earlier ")" in the
    // string is never matched.
    int keyWordLast  = widthStr.indexOf(")", keyWordIndex + keyWord.length() + 1);

    if (keyWordIndex != -1 &&
        keyWordLast != -1)
    {
      String pUnitStr = widthStr.substring(keyWordIndex + keyWord.length() + 1, keyWordLast);

      try
      {
        proportionalUnit = Convert.convertLength(pUnitStr);
      }
      catch (NumberFormatException nfe)
      {}
    }

    return proportionalUnit;
  }

  /**
   * Returns 0 when the width has no proportional unit, so such a column adds nothing.
   */
  private int getProportionalWidth(String widthStr)
  {
    int proportionalWidth = 0;

    int prop = getProportionalUnit(widthStr);

    if (prop > 0)
    {
      // The width left after defined columns is split by share. For example, with 400 left and a
      // factor of 4, a unit of 3 gets (int)(0.75*400) = 300. If nothing is left or no factor is
      // summed yet, each proportional column gets width 1 so it stays valid.
      int maxWidth = this.mCurRowWidth - this.mDefinedColumnWidth;
      if (maxWidth > 0 && this.mProportionalFactor > 0)
      {
        float ratio = ((float)prop/(float)this.mProportionalFactor);
        proportionalWidth = (int)(ratio * (float)maxWidth);
      }
      else
      {
        proportionalWidth = 1; // valid width
      }
    }

    return proportionalWidth;
  }


  /**
   * Places the next cell of the current row. The x value is measured from the start of the row's
   * content. For example, with columns 100, 150 and 200 wide and column 0 held by a span from
   * above, a cell that spans 2 columns gets x=100 and width=350, and the cursor moves to 3.
   */
  public AreaRectangle getCellRectangle(FOTableCell pFOTableCell)
  {
    int colSpan = Convert.convertInt(pFOTableCell.mProperties.getProperty(AttrKey.FO_NUMBER_COLUMNS_SPANNED, "1"));
    int rowSpan = Convert.convertInt(pFOTableCell.mProperties.getProperty(AttrKey.FO_NUMBER_ROWS_SPANNED, "1"));

    // Clears the shared rectangle left over from the previous call.
    mAreaRectangle.setLocation(0, 0);
    mAreaRectangle.setSize(0, 0);

    // Skips columns that hold a spanning area cell and adds their widths to x.
    while (this.mCurCell < this.mCellInfo.length)
    {
      if (!this.mCellInfo[this.mCurCell].hasRowSpan())
      {
        break;
      }

      mAreaRectangle.x += getColumnLen(this.mCurCell);
      this.mCurCell++;
    }

    for (int i=0; i < colSpan; i++)
    {
      mAreaRectangle.width += getColumnLen(this.mCurCell + i);
      // Only the row count and the FO cell are recorded here; registerSpannedCell attaches the
      // area cell later.
      if (rowSpan > 1)
      {
        this.mCellInfo[this.mCurCell + i].setSpanCount(rowSpan);
        this.mCellInfo[this.mCurCell + i].setMFOTableCell(pFOTableCell);
      }
    }

    this.mPrevCurCell = this.mCurCell;
    this.mCurCell += colSpan;

    return mAreaRectangle;
  }

  /**
   * Marks only the first column of the last placed cell; copyFromPrevInfo reads this flag on the
   * next row.
   */
  public void setAreaOverflowFlag()
  {
    this.mCellInfo[this.mPrevCurCell].setOverflow(true);
  }

  /**
   * Returns one slot per column: the area cell where the span ends on this row, null elsewhere. A
   * cell that spans several columns appears in each of its columns.
   */
  public TableCell[] getSpannedCells()
  {
    if (this.mCellInfo == null)
    {
      return new TableCell[0];
    }
    
    TableCell[] targetCellList = new TableCell[this.mCellInfo.length];
    int colNum = this.mCellInfo.length;

    for (int i = 0; i < colNum; i++)
    {
      if ((this.mCellInfo[i] != null) &&
          (this.mCellInfo[i].isRowSpanEnd() == true))
      {
        targetCellList[i] = this.mCellInfo[i].mTableCell;
      }
      else
      {
        // do not output this column
        targetCellList[i] = null;
      }
    }
    return targetCellList;
  }
  
  /**
   * Returns each spanning FO cell once, at its leftmost column. For example, a cell that spans
   * columns 1 and 2 fills slot 1 and leaves slot 2 null.
   */
  public FOTableCell[] getSpannedFOTableCells()
  {
    if (this.mCellInfo == null)
    {
      return new FOTableCell[0];
    }
    
    FOTableCell[] targetCellList = new FOTableCell[this.mCellInfo.length];
    int colNum = this.mCellInfo.length;

    for (int i = 0; i < colNum; i++)
    {
      if (this.mCellInfo[i].hasRowSpan() == true)
      {
        boolean nullFlag = false;
        // this flag is used to avoid duplicated registration of
        // a spanned table cell
        for (int k = 0; k < colNum; k++)
        {
          if(targetCellList[k] == this.mCellInfo[i].mFOTableCell)
          {
            nullFlag = true;
            break;
          }
        }
        if (nullFlag == false)
        {
          targetCellList[i] = this.mCellInfo[i].mFOTableCell;
        }
      }
      else
      {
        targetCellList[i] = null;
      }
    }
    return targetCellList;
  }

  /**
   * Maps each column to the index of the element that covers it. Spanning cells and the row's own
   * children are counted in column order. For example, with 4 columns, column 0 held by span A,
   * and children B (2 columns) and C, the result is [0,1,1,2].
   */
  public int[] getCell2ElementIndex(FOTableRow pFOTableRow)
  {
    if (this.mCellInfo == null)
    {
      return new int[0];
    }

    int[] cell2ElementIndex = new int[this.mCellInfo.length];
    int curTableCellIndex = 0;
    int colNum = this.mCellInfo.length;
    int curElementIndex = -1;
    int plusIndex = 0;
    FOTableCell prevFoTableCell = null;
    Vector tableCellV = pFOTableRow.getChildren();

    for(int i = 0; i < colNum; i++)
    {
      // columns covered by the previous cell's column span keep its element index
      if(i >= curTableCellIndex)
      {
        if(this.mCellInfo[i].hasRowSpan() == false)
        {
          //getting number of columns spanned by a table cell
          int colSpan = 1;
          // When the children run out, a free column counts as a one-column element of its own.
          if(plusIndex < tableCellV.size())
          {
            FOTableCell tmpCell = (FOTableCell)tableCellV.elementAt(plusIndex);
            colSpan = Convert.convertInt(tmpCell.mProperties.getProperty(AttrKey.FO_NUMBER_COLUMNS_SPANNED, "1"));

            plusIndex++;
          }
          curTableCellIndex = i + colSpan;
          curElementIndex++;
          prevFoTableCell = null;
        }
        else
        {
          // Adjacent columns held by the same FO cell share one index; a different spanning cell
          // starts a new one.
          if(this.mCellInfo[i].mFOTableCell != prevFoTableCell)
          {
            curElementIndex++;
            prevFoTableCell = this.mCellInfo[i].mFOTableCell;
          }
        }
      }
      cell2ElementIndex[i] = curElementIndex;
    }// for

    return cell2ElementIndex;
  }

  /**
   * Returns the raw remaining span count of each column, 0 for free columns.
   */
  public int[] getSpannedCounts()
  {
    if (this.mCellInfo == null)
    {
      return new int[0];
    }
    
    int[] targetSpannedCounts = new int[this.mCellInfo.length];
    int colNum = this.mCellInfo.length;

    for (int i = 0; i < colNum; i++)
    {
      targetSpannedCounts[i] = this.mCellInfo[i].mRowSpanCount;
    }

    return targetSpannedCounts;
  }

  /**
   * Cuts every registered span that has more than one row left down to 1, so getSpannedCells
   * reports it on this row. Columns with a count of 0 or 1 are left as they are.
   */
  public void forceOutput()
  {
    if (this.mCellInfo == null)
    {
      return;
    }

    int colNum = this.mCellInfo.length;

    for (int i = 0; i < colNum; i++)
    {
      if (this.mCellInfo[i].hasRowSpan())
        this.mCellInfo[i].changeSpanCount(1);
    }
    // end for
  }

  /**
   * Returns the same selection as getSpannedCells, but gives the start rectangle recorded for each
   * span.
   */
  public AreaRectangle[] getSpannedCellStart()
  {
    if (this.mCellInfo == null)
    {
      return new AreaRectangle[0];
    }
    
    AreaRectangle[] targetCellStartList = new AreaRectangle[this.mCellInfo.length];
    int colNum = this.mCellInfo.length;

    for (int i = 0; i < colNum; i++)
    {
      if ((this.mCellInfo[i] != null) &&
          (this.mCellInfo[i].isRowSpanEnd() == true))
      {
        targetCellStartList[i] = this.mCellInfo[i].mStartRectangle;
      }
      else
      {
        // do not output this column
        targetCellStartList[i] = null;
      }
    }
    return targetCellStartList;
  }

  /**
   * Walks this row's area cells alongside the columns. It skips columns already held by a
   * different spanning cell. For each cell that spans more than one row, it stores the cell and
   * pAR in every column it covers.
   */
  public void registerSpannedCell(Vector curTableCells, AreaRectangle pAR)
  {
    int targetCellIndex = 0;
    int tableCellIndex = 0;
    int cellIndex = 0; // count for only cell information
    int curTableCellNum = curTableCells.size();
    int tableCellNum = this.mCellInfo.length;

    for(tableCellIndex = 0; tableCellIndex < curTableCellNum; tableCellIndex++)
    {
        TableCell tmpCell = (TableCell)curTableCells.elementAt(tableCellIndex);
        // check current row contains the corresponding cell or not for
        // this column in the previous row of two row area..
        while(targetCellIndex < tableCellNum)
        {
          // check cell information is for this Cell or not
          if((this.mCellInfo[targetCellIndex].hasRowSpan()) &&
             (tmpCell != this.mCellInfo[targetCellIndex].getMTableCell()))
          {
            // Skips the whole width of the holding cell, so a multi-column span is passed over in
            // one step.
            targetCellIndex += (this.mCellInfo[targetCellIndex].getMTableCell()).mColumnsSpanned;
            continue;
          }
          if(tableCellIndex == cellIndex)
              break;
          cellIndex++;
          targetCellIndex++;
        }
        if(tmpCell.mRowsSpanned > 1)
        {
          // Only the starting column is bounds-checked before the cell's column span is written.
          if(targetCellIndex < this.mCellInfo.length)
          {
            for (int k=0; k < tmpCell.mColumnsSpanned; k++)
            {
              this.mCellInfo[targetCellIndex + k].setMTableCell(tmpCell);
              this.mCellInfo[targetCellIndex + k].setMStartRectangle(pAR);
            }
          }
        }
        cellIndex++;
        targetCellIndex+= tmpCell.mColumnsSpanned;
    }
    return;
  }

  /**
   * Moves each start rectangle up by shiftQ and stops at 0; for example, y=30 with shiftQ 50 gives
   * 0. Several columns share one rectangle object (registerSpannedCell stores the same pAR), so
   * the inner loop shifts each object only once.
   */
  public void resetStartY(int shiftQ)
  {
    if (this.mCellInfo == null)
    {
      return;
    }

    int colNum = this.mCellInfo.length;

    for (int i = 0; i < colNum; i++)
    {
      AreaRectangle tmpAR = this.mCellInfo[i].getMStartRectangle();
      boolean shifted = false;
      for (int j = 0; j < i; j++)
      {
        if (this.mCellInfo[j].getMStartRectangle() == tmpAR)
          shifted = true;
      }
      if(tmpAR != null && !shifted)
      {
        tmpAR.y = tmpAR.y - shiftQ;
        if(tmpAR.y < 0)
          tmpAR.y = 0;
      }
    }
  }

  /*
   * get number of columns
   */
  public int getColumnCount()
  {
    return mTableColumn.size();
  }

  /*
   * get width of column specified by the index
   */
  public int getColumnLen(int index)
  {
    int tmpLen = 0;

    if (mTableColumn.size() <= index)
    {
      return tmpLen;
    }

    String lenAttr =(String)((FOProperties)mTableColumn.elementAt(index)).getProperty(AttrKey.FO_COLUMN_WIDTH);

    if (FOProperties.isRelativeNumber(lenAttr))
    {
      tmpLen += Convert.convertLength(lenAttr, mCurRowWidth);
    }
    else
    {
      tmpLen += Convert.convertLength(lenAttr);

      if (tmpLen <= 0)
      {
        tmpLen = getProportionalWidth(lenAttr);
      }
    }

    return tmpLen;
  }

  /**
  * Returns the table column information.
  * @return table column information.Vector. Vector. FOProperties.
  */
  public Vector getTableColumnInfo()
  {
    // Returns the live vector itself, so changes made by a caller affect later width lookups.
    return mTableColumn;
  }

  // ヘッダ領域でsetn_column()されてない場合には
  // 残りの幅に対し均等な割合で幅を決定する.
  private void fillColumnInfo(AreaRectangle rectangle, Vector pCurTableCells)
  {
    int defined_cnt = 0;
    int cell_info_cnt, cell_num;

    for (cell_info_cnt = 0,
         cell_num=mTableColumn.size();
         cell_info_cnt < cell_num;
         cell_info_cnt++)
    {
      // An entry without a width is replaced by null so the loops below treat it as undefined;
      // defined_cnt counts only entries that have a width.
      if (mTableColumn.elementAt(cell_info_cnt) == null)
        continue;
      if (((FOProperties)mTableColumn.elementAt(cell_info_cnt)).getProperty(AttrKey.FO_COLUMN_WIDTH) == null)
      {
        mTableColumn.setElementAt(null, cell_info_cnt);
      }
      else
        defined_cnt++;
    }

    //
    // 未定義cell数を得る
    //

    int len = countCells(pCurTableCells);
    // Undefined columns are the columns spanned by this row's cells minus the columns that already
    // have a width.
    int cell_info_num = len - defined_cnt;

    if (cell_info_num <= 0) // there're no undefined_cells
      return;

    int width_rest = rectangle.width;
    cell_info_num *= 1000; // 整数除算のために

    for (int	i = 0; i < len; i++)
    {
      String data = null;

      try
      {
        FOProperties tmp = null;
        tmp = (FOProperties)mTableColumn.elementAt(i);
        data = (String) tmp.getProperty(AttrKey.FO_COLUMN_WIDTH);
      }
      catch (Exception ex)
      {
        // Null entries and indexes past the end of the vector throw here and are skipped, because
        // they have no width to subtract.
        continue; // usually array index out of range
      }

      if (data != null)
      {
        if (FOProperties.isRelativeNumber(data))
          width_rest -= Convert.convertLength(data, rectangle.width);
        else
        {
          int tmpLen = Convert.convertLength(data);

          if (tmpLen > 0)
          {
            width_rest -= tmpLen;
          }
          else
          {
            // The defined and proportional totals used here are still those of the previous
            // rowInit, because rowInit recomputes them after this method returns.
            width_rest -= getProportionalWidth(data);
          }
        }
      }
    }

    // For example, width_rest 300000 with two undefined columns gives cell_info_num 2000 and the
    // width "150pt".
    String data = String.valueOf(width_rest / cell_info_num) + "pt";

    for (int  i= 0; i < len; i++)
    {
      try
      {
        FOProperties tmp = null;
        tmp = (FOProperties)mTableColumn.elementAt(i);
        if (tmp.getProperty(AttrKey.FO_COLUMN_WIDTH) != null)
          continue;

        tmp.put(AttrKey.FO_COLUMN_WIDTH, data);
      }
      catch (java.lang.ArrayIndexOutOfBoundsException e)
      {
        FOProperties tmp = new FOProperties();
        tmp.put(AttrKey.FO_COLUMN_WIDTH, data);
        mTableColumn.addElement(tmp);
      }
      catch (java.lang.NullPointerException e)
      {
        FOProperties tmp = new FOProperties();
        tmp.put(AttrKey.FO_COLUMN_WIDTH, data);
        mTableColumn.setElementAt(tmp, i);
      }
    }

    return;
  }

  /**
   * Sums number-columns-spanned over the row's FO cells; a cell without that property counts as 1.
   */
  private int countCells(Vector pCurTableCells)
  {
    int	count = 0;
    
    for (int	i = 0, len = pCurTableCells.size(); i < len; i++)
    {
      FOTableCell elm = (FOTableCell)pCurTableCells.elementAt(i);
      count += Convert.convertInt(elm.mProperties.getProperty(AttrKey.FO_NUMBER_COLUMNS_SPANNED, "1"));
    }

    return count;
  }


  /**
   * get array index of column info empty.
   * @return index
   */
  private int getCellInfoNextIndex()
  {
    for (int i=0, size=mTableColumn.size(); i < size; i++)
    {
      if ((FOProperties)mTableColumn.elementAt(i) == null)
      {
        return i;
      }
    }
    return mTableColumn.size();
  }

  /**
   * A column-number of 1 or less maps to index 0; without it, the first free slot is used. The
   * same prop object is stored in repeat_num consecutive slots, and earlier entries are
   * overwritten. For example, column-number 3 with number-columns-repeated 2 on an empty vector
   * gives [null, null, prop, prop].
   */
  public void setColumnInfo(FOProperties prop)
  {
    String spec_num = (String)prop.get(AttrKey.FO_COLUMN_NUMBER);
    String repeat = (String)prop.get(AttrKey.FO_NUMBER_COLUMNS_REPEATED);
    int cell_num;

    if (spec_num != null)
    {
      cell_num = Convert.convertInt(spec_num) - 1; // because column-number starts at 1.

      if (cell_num < 1)
        cell_num = 0;
    }
    else
    { // getting last of cell_info_num
      cell_num = getCellInfoNextIndex();
    }

    int repeat_num;

    if (repeat != null) {
      repeat_num = Convert.convertInt(repeat);

      if (repeat_num < 1)
        repeat_num = 1;
    } else {
      repeat_num = 1;
    }

    // expand column info entry size
    for (int i=0, size=mTableColumn.size(); i < repeat_num; size=mTableColumn.size(), cell_num++, i++)
    {
      // The vector is padded with nulls up to cell_num so setElementAt has a slot to write.
      if (cell_num >= size)
      {
        for (int k=size; k <= cell_num; k++)
          mTableColumn.addElement(null);
      }

      mTableColumn.setElementAt(prop, cell_num);
    }

    return;
  }

  /**
   * Get the flag whether RowSpan is required or not
   * @return boolean true:RowSpanがかかっているカラムが存在する
   *                 false:RowSpanがかかっているカラムが存在しない
   */
  public boolean hasSpannedColumn()
  {
    if (this.mCellInfo == null)
    {
      return false;
    }

    int colNum = this.mCellInfo.length;

    for (int i = 0; i < colNum; i++)
    {
      if (this.mCellInfo[i].hasRowSpan())
      {
        return true;
      }
    }
    return false;
  }
}
