/*
 * Tracks column widths and the row-span state of each column while the rows of a table are laid
 * out. Column properties are stored first through setColumnInfo, in order of column index. rowInit
 * must then run for each row: it fills in missing column widths, carries span state over from the
 * previous row into a fresh CellInfo array, and sums the fixed widths and proportional units.
 * getCellRectangle is then called once per cell, in order, while registerSpannedCell records
 * laid-out cells that span rows. The getSpanned methods report, per column, which spans continue
 * or end in the current row.
 */
package oracle.xdo.template.fo.elements.table;

import java.io.Serializable;
import java.util.Vector;

import oracle.xdo.common.util.XDOVector;
import oracle.xdo.template.fo.area.TableCell;
import oracle.xdo.template.fo.area.TableRow;
import oracle.xdo.template.fo.datatype.AreaRectangle;
import oracle.xdo.template.fo.datatype.AttrKey;
import oracle.xdo.template.fo.datatype.FOProperties;
import oracle.xdo.template.fo.util.Convert;

public class TableColumnInfoServer implements Serializable
{
  /**
   * Column properties indexed by zero-based column number; slots can be null when a column was
   * never set or has no width.
   */
  public Vector mTableColumn;
  /**
   * Column where the next getCellRectangle call starts looking; rowInit resets it to 0.
   */
  private int mCurCell; 
  /**
   * First column of the cell placed most recently, used by setAreaOverflowFlag.
   */
  private int mPrevCurCell; 
  /**
   * One entry per column for the current row; null until the first rowInit.
   */
  private transient CellInfo[] mCellInfo;
  /**
   * A single rectangle reused and returned by every getCellRectangle call, so its values change on
   * the next call.
   */
  private transient AreaRectangle mAreaRectangle;
  /**
   * Content width of the current row, the base for relative widths and for proportional shares.
   */
  private int mCurRowWidth;
  private int mDefinedColumnWidth; // sum of all defined column widths
  private int mProportionalFactor; // sum of all proportional units
  /**
   * Built lazily by getFlowRowSpan and never resized afterwards.
   */
  private int[][] mFlowRowSpan;
  
  public TableColumnInfoServer()
  {
    allInit();
    mTableColumn = new Vector();
    mAreaRectangle = new AreaRectangle(); 
  }
  
  public void allInit()
  {
    mCellInfo = null;
  }
  
  /**
   * Returns false when any column reached a span count of 2 in the previous row while still
   * flagged as overflowing.
   */
  public boolean rowInit(TableRow tr,XDOVector cells)
  {
    boolean finalResult = true;
    mCurRowWidth = tr.mCombinedRect.getContentWidth();
    // Runs before the CellInfo array is sized, because it can append columns to mTableColumn.
    fillColumnInfo(tr.mCombinedRect.getContentRect(),cells);

    // Save the previous row CellInfo before being wiped.
    CellInfo[] prevRowCellInfo = mCellInfo;
    
    int size = mTableColumn.size();
    mCellInfo = new CellInfo[size];
    
    // If on the second or subsequent row, copy the previous row info.
    if( prevRowCellInfo != null )
    {
      int i, prevSize = prevRowCellInfo.length;
      for( i = 0 ; i < size ; i++)
      {
        // Columns appended since the previous row start with empty span state.
        if( i < prevSize )
        {
          Object prevInfo = prevRowCellInfo[i];
          mCellInfo[i] = new CellInfo();
          // Each copy lowers the span count by one, so a cell spanning 3 rows shows 2 in the next
          // row, then 1 (its last row), then it is cleared.
          if( !mCellInfo[i].copyFromPrevInfo( prevRowCellInfo[i] ) )
            finalResult = false;
        }
        else
        {
          mCellInfo[i] = new CellInfo();
        }
      }
    }
    else
    { 
      for( int i = 0 ; i < size ; i++)
        mCellInfo[i] = new CellInfo();
    }
    
    // generate sum of all defined column widths and proportional units
    mDefinedColumnWidth = 0;
    mProportionalFactor = 0;
    size = mTableColumn.size();
    for( int i = 0; i < size; i++)
    {  
      FOProperties prop = (FOProperties)mTableColumn.elementAt(i);
      String widthStr = prop.getProperty(AttrKey.FO_COLUMN_WIDTH);
      int val = 0;
      // Relative widths are measured against the current row width; all other widths are converted
      // on their own.
      if( FOProperties.isRelativeNumber(widthStr) )
      {
	    val += Convert.convertLength(widthStr, mCurRowWidth);
      }
      else
      {
        val += Convert.convertLength(widthStr);
      }
      // A positive length counts as fixed; anything else is taken as proportional. For example,
      // widths 100pt, proportional-column-width(1) and proportional-column-width(3) add the 100pt
      // length to the fixed sum and give a factor of 4.
      if( val > 0 )
        mDefinedColumnWidth += val;
      else
        mProportionalFactor += getProportionalUnit(widthStr);
    }
    
    // A new row starts placing cells from the first column.
    mCurCell = 0; 
    mPrevCurCell = 0; 
    
    return finalResult;
  }
  
  /*
   * get proportional unit
   */
  private int getProportionalUnit(String widthStr)
  {
      String key = "proportional-column-width";
      int result = 0;
      if( widthStr == null )
          return result;
      
      widthStr = widthStr.trim();
      // Takes the text between "proportional-column-width(" and the next ")", so
      // "proportional-column-width(2)" yields "2". The result is 0 when the input is null, the
      // pattern is absent, or the text fails to convert.
      int st = widthStr.indexOf(key+"(");
      int ed = widthStr.indexOf(")", st+key.length()+1);  // start after "("
      if( (st != -1) && (ed != -1) )
      {
        String measure = widthStr.substring(st+key.length()+1, ed);
        try{
            result = Convert.convertLength(measure);
        }
        catch( NumberFormatException e ){
        }
      }
      
      return result;
  }//getProportionalUnit
  
  // generate proportional width according to the proportional factors
  private int getProportionalWidth(String widthStr)
  {
	int width = 0;
    int val = getProportionalUnit(widthStr);
    if( val > 0 )
    {
      // The space not used by fixed widths is shared by units. For example, 500 left over with
      // units 1 and 3 gives 125 and 375. If no space is left or no units are summed yet, the width
      // is 1 so the column still has a positive size.
      int availableWidth = mCurRowWidth - mDefinedColumnWidth;
      if( availableWidth > 0 && mProportionalFactor > 0 )
        width = (int)( (float)availableWidth * ((float)val / (float)mProportionalFactor) );
      else
        width = 1; // just give a small value
    }
	
	return width;
  }//getProportionalWidth
  
  
  /**
   * Reads the cell's column and row spans (default 1 each) and returns the shared rectangle with
   * height 0. It leaves mCurCell just past the cell.
   */
  public AreaRectangle getCellRectangle(FOTableCell tc)
  {
    int cellSpanNum = Convert.convertInt(tc.mProperties.getProperty(
                      AttrKey.FO_NUMBER_COLUMNS_SPANNED,"1"));
    int rowSpanNum = Convert.convertInt(tc.mProperties.getProperty(
                      AttrKey.FO_NUMBER_ROWS_SPANNED,"1"));
    
    // Zeroing the rectangle first means x only counts the columns skipped in this call, which is
    // the gap after the previous cell.
    mAreaRectangle.setLocation(0,0);
    mAreaRectangle.setSize(0,0);

    // Steps over columns still held by cells spanning down from earlier rows. For example, with
    // column 0 held and 100 wide, the cell gets x = 100 and starts at column 1.
    while( mCurCell < mCellInfo.length && mCellInfo[mCurCell].hasRowSpan() )
    {
      // x
      mAreaRectangle.x += getColumnLen(mCurCell);
      mCurCell++;
    }

    // width
    for( int i=0; i < cellSpanNum; i++ )
    {
      mAreaRectangle.width += getColumnLen(mCurCell+i);
      // A cell spanning rows records its count and its FO cell in every column it covers; rowInit
      // carries these into the following rows.
      if( rowSpanNum > 1 )
      {
        mCellInfo[mCurCell+i].setSpanCount(rowSpanNum);
      
        mCellInfo[mCurCell+i].setMFOTableCell(tc);
      }
   
    }
    
    mPrevCurCell = mCurCell;
       
    mCurCell += cellSpanNum;
    
    return mAreaRectangle;
  } // end of getCellRectangle()
  
  /**
   * Marks only the first column of the last cell placed; the flag reaches the next row through
   * copyFromPrevInfo.
   */
  public void setAreaOverflowFlag()
  {
    mCellInfo[mPrevCurCell].setOverflow(true);
  }
  
  /**
   * For each column, returns the laid-out cell whose span ends in this row (count exactly 1), or
   * null. A cell covering several columns appears once per column.
   */
  public TableCell[] getSpannedCells()
  {
    if( mCellInfo == null )
      return (new TableCell[0]);
      
    TableCell[] result = new TableCell[mCellInfo.length];
    int len = mCellInfo.length;
    for( int i=0; i<len; i++ )
    {
      if( mCellInfo[i] != null && mCellInfo[i].isRowSpanEnd() )
        result[i] = mCellInfo[i].mTableCell;
      else
        result[i] = null;
    }
    
    return result;
  }
  
  /* Returns FOTableCell */
  public FOTableCell[] getSpannedFOTableCells()
  {
    if( mCellInfo == null )
      return (new FOTableCell[0]);
      
    FOTableCell[] result = new FOTableCell[mCellInfo.length];
    int len = mCellInfo.length;
    int j;
    boolean noDuplication;
    for( int i=0; i < len; i++ )
    {
      if( mCellInfo[i].hasRowSpan() )
      {
        noDuplication = false;
        for( j=0; j < len; j++ )
        {
          if( result[j] == mCellInfo[i].mFOTableCell )
          {
            noDuplication = true;        
            break;
          }
        }

        if( !noDuplication )          
          result[i] = mCellInfo[i].mFOTableCell;
      }
      else
        result[i] = null;
        
    }    
    
    return result;
  }
  
  /* Returns int cell element index 
     e.g. <fo:table-cell> <columns spanned>, <fo:table-cell> column index -> arrays of 0, 1, 2, 3
  */
  public int[] getCell2ElementIndex(FOTableRow tr)
  {
    if( mCellInfo == null )
      return (new int[0]);
    
    int[] result = new int[mCellInfo.length];
    XDOVector children = tr.getChildren();
    int len = mCellInfo.length;
    int j = -1;
    int i,curColSpanNum=0,childIndex=0;
    FOTableCell curr = null, tcell;
    for( i=0; i < len; i++ )
    {
      // Columns inside the column span of the last ordinary cell reuse its index.
      if( i<curColSpanNum )
      {
        //is cell's colspanned, j is not changed (copy element index)
      }
      else
      {    
        if( !mCellInfo[i].hasRowSpan() )
        {
          int spanned = 1;
          // no rowspan cell
          if( childIndex < children.size() )
          {
            tcell = (FOTableCell) children.elementAt(childIndex++);
            spanned = Convert.convertInt(tcell.mProperties.getProperty(AttrKey.FO_NUMBER_COLUMNS_SPANNED, "1"));
          }
            
          curColSpanNum = i + spanned;
          j++;
          curr = null;
        }
        else
        {
          // rowspan cell
          if( curr != mCellInfo[i].mFOTableCell )
          {
            j++;      
            curr = mCellInfo[i].mFOTableCell; 
          }
        }
      }
      
      result[i] = j;      
      
    } // end for
    
    return result;
  }
  
  
  /* Returns int spanned numbers */
  public int[] getSpannedCounts()
  {
    if( mCellInfo == null )
      return (new int[0]);
      
    int[] result = new int[mCellInfo.length];
    int len = mCellInfo.length;
    for( int i=0; i < len; i++ )
    {
        result[i] = mCellInfo[i].mRowSpanCount;      
    }    
    
    return result;
  }
  
  /* Force output row span to one row */
  public void forceOutput()
  {
    if( mCellInfo == null )
      return;
      
    int size = mCellInfo.length;
    for( int i=0; i < size; i++ )
    {
      if( mCellInfo[i].hasRowSpan() )        
        mCellInfo[i].changeSpanCount(1);  
    }
  }
  
  /**
   * Start rectangles of the spans that end in this row, indexed like getSpannedCells.
   */
  public AreaRectangle[] getSpannedCellStart()
  {
    if( mCellInfo == null )
      return (new AreaRectangle[0]);
      
    AreaRectangle[] result = new AreaRectangle[mCellInfo.length];
    int len = mCellInfo.length;
    for( int i=0; i<len; i++ )
    {
      if( mCellInfo[i] != null && mCellInfo[i].isRowSpanEnd() )
        result[i] = mCellInfo[i].mStartRectangle;
      else
        result[i] = null;
    }
    
    return result;
  }  
  
  /**
   * Walks the row's laid-out cells in order while moving a column index. Columns held by another
   * cell's span are skipped by that cell's column-span width. counter normally equals idx on
   * entry, so the loop stops at the first free column.
   */
  public void registerSpannedCell(Vector tCells,AreaRectangle rowRect)
  {
    int cellInfoIdx = 0;
    int counter = 0; // count number of cells in the row
    int cellsLen = tCells.size();
    int len = mCellInfo.length;
    TableCell cell = null;
    for( int idx=0; idx < cellsLen; idx++ )
    {
      cell = (TableCell)tCells.elementAt(idx);
      // skip columns occupied by cells spanned from previous rows
      while( cellInfoIdx < len )
      {
        if( mCellInfo[cellInfoIdx].hasRowSpan() && (cell != mCellInfo[cellInfoIdx].mTableCell) )
            cellInfoIdx += mCellInfo[cellInfoIdx].mTableCell.mColumnsSpanned;
        else
        {
            if( counter == idx )
                break;

            counter++;              
            cellInfoIdx++;
        }
      } 
    
      // Setting mTableCell is what makes hasRowSpan true for these columns. All covered columns
      // share the same rowRect object, and resetStartY relies on that.
      if( cell.mRowsSpanned > 1 && cellInfoIdx < len )
      {
        // mark all columns covered by the current TableCell
        for( int i = 0; i < cell.mColumnsSpanned; i++ )
        {
          mCellInfo[cellInfoIdx+i].setMTableCell(cell);
          mCellInfo[cellInfoIdx+i].setMStartRectangle(rowRect);
        }
          
      }
      
      counter++;
      cellInfoIdx += cell.mColumnsSpanned;
    } 
    
  }
  
  public void resetStartY(int refY)
  {
    int i;
    
    if( mCellInfo != null )
    {
      for( i=0; i < mCellInfo.length; i++ )
      {
        AreaRectangle rect = mCellInfo[i].getMStartRectangle();
        boolean shifted = false;
        // A rectangle shared with an earlier column has already been shifted. For example, y 300
        // with refY 500 becomes -200 and is then clamped to 0.
        for( int j=0; j < i; j++ )
          shifted |= mCellInfo[j].getMStartRectangle() == rect;
        if( rect != null && !shifted)
        {  
          // The start is moved relative to refY once, however many columns share it, and never
          // goes above 0.
          rect.y -= refY;
          if( rect.y < 0 )
            rect.y = 0;
        }
      }
    }
  }  
  
  public int getColumnCount()
  {
    return mTableColumn.size();
  }
    
  /**
   * Returns 0 for an index past the last column. Otherwise it returns a relative width against the
   * row, a positive fixed length, or a share of the leftover space for a proportional width.
   */
  public int getColumnLen(int colIdx)
  {
    int width = 0;
    int size = mTableColumn.size();
    if( size <= colIdx )
      return width;    
    
    FOProperties prop = (FOProperties)mTableColumn.elementAt(colIdx);
    String widthStr = prop.getProperty(AttrKey.FO_COLUMN_WIDTH);      
      
    if( FOProperties.isRelativeNumber(widthStr) )
	  width = Convert.convertLength(widthStr, mCurRowWidth);
    else
    {
      int val = Convert.convertLength(widthStr);
      if( val > 0 )
        width = val;
      else
        width = getProportionalWidth(widthStr);
    }     
 
    return width;
  }
  
  public Vector getTableColumnInfo()
  {
    return mTableColumn;
  }
  
  /**
   * When a row needs more columns (counting column spans) than have widths, each width-less column
   * gets an equal share of what is left. For example, a 600pt row with one 200pt column and 3
   * cells leaves 400pt for 2 columns, giving "200pt" each.
   */
  private void fillColumnInfo(AreaRectangle rect, XDOVector cells) {
    String widthStr;  
    int validInfoNum=0;    
    
    // remove column-width null
    int size = mTableColumn.size();
    // First pass: a column entry that has no width is replaced by null, so it counts as unset.
    for(int i=0; i < size; i++)
    {
      if( mTableColumn.elementAt(i) != null )
      {
        FOProperties prop = (FOProperties)mTableColumn.elementAt(i);    
        widthStr = prop.getProperty(AttrKey.FO_COLUMN_WIDTH);
        if( widthStr == null )
          mTableColumn.setElementAt(null,i);  
        else
          validInfoNum++;
      }
    }  
        
    size = countCells(cells);
    int difference = size - validInfoNum;
    if( difference <= 0 )
      return;
    
    int width = rect.width;       
    for(int i=0; i < size; i++)
    {  
      // An index past the vector's end, or a null slot, throws here, and that column is skipped.
      try 
      {      
        FOProperties prop = (FOProperties)mTableColumn.elementAt(i);    

        //Calculate remain width
        widthStr = prop.getProperty(AttrKey.FO_COLUMN_WIDTH);
      }
      catch (Exception e) 
      {  
        continue; // if the cell does not define width property
      }    
      
      // skip columns without width
      if( widthStr != null )
      {
		  if( FOProperties.isRelativeNumber(widthStr) )
		    width -= Convert.convertLength(widthStr, rect.width);
		  else
		  {
		    int val = Convert.convertLength(widthStr);
            if( val > 0 )
	            width -= val;
	        else
	            width -= getProportionalWidth(widthStr);	
		  }
      } //end if     
    }

    // Integer division by 1000 before "pt" is appended turns the remaining width into whole
    // points.
    String avalageWidthStr = String.valueOf(width / (difference * 1000)) + "pt";
    for(int i=0; i < size; i++)
    {  
            
      FOProperties prop;
      try 
      {          
        prop = (FOProperties)mTableColumn.elementAt(i);
        //Calculate remain width        
        widthStr = prop.getProperty(AttrKey.FO_COLUMN_WIDTH);
        if( widthStr == null )
          prop.put(AttrKey.FO_COLUMN_WIDTH ,avalageWidthStr );  
      }
      catch (ArrayIndexOutOfBoundsException e) 
      {
        prop = new FOProperties();
        prop.put(AttrKey.FO_COLUMN_WIDTH,avalageWidthStr);   
        mTableColumn.addElement(prop);
      } 
      catch (NullPointerException e) 
      {
        prop = new FOProperties();
        prop.put(AttrKey.FO_COLUMN_WIDTH,avalageWidthStr);   
        mTableColumn.setElementAt(prop,i);
      }    
    }  
  } //end fillColumnInfo 
  
  /**
   * Sums the columns spanned by each cell, counting 1 where none is given.
   */
  private int countCells(XDOVector cellInfo) 
  {        
    int result = 0;
    int size = cellInfo.size();
    FOTableCell tCell;
    for(int i=0; i < size; i++)
    { 
        tCell = (FOTableCell)cellInfo.elementAt(i);      
        FOProperties prop = tCell.mProperties;
        int spanned = Convert.convertInt(prop.getProperty(AttrKey.FO_NUMBER_COLUMNS_SPANNED,"1"));     
        result += spanned;       
    }
    
    return result;
  }
  
  //Return index of the first empty column, or the size if none is empty
  private int getCellInfoNextIndex() 
  {
    FOProperties prop;
    int size = mTableColumn.size();
    for(int i=0; i < size; i++)
    {
        prop = (FOProperties)mTableColumn.elementAt(i); 
        if( prop == null )
            return i;
    }
    
    return size;
  }
  
  /*Insert TableColumnInfo*/
  public void setColumnInfo(FOProperties columnProp )
  {
    // if no column number is given, put it at the next free index
    String colNumStr = (String)columnProp.get(AttrKey.FO_COLUMN_NUMBER);
    String colRepeatStr = (String)columnProp.get(AttrKey.FO_NUMBER_COLUMNS_REPEATED);    
    int colId,colRepeat;
    if(colNumStr != null)
    {
      colId = Convert.convertInt(colNumStr)-1;// Change to zero base
      if(colId < 1){
         colId = 0;
      }
    } else {
      colId = getCellInfoNextIndex();
    }
    
    if(colRepeatStr != null)
    {
      colRepeat = Convert.convertInt(colRepeatStr);
      if(colRepeat < 1) colRepeat =1;
    } else {
      colRepeat = 1;
    }
    
    int size = mTableColumn.size();   
    for(int i=0; i < colRepeat; i++)
    {  
      if( colId >= size ) // if colId > size additional vector is needed 
      {
          for(int j = size; j <= colId; j++)
          {
            mTableColumn.addElement(null);
          }
        
      }
      mTableColumn.setElementAt(columnProp,colId);
      size = mTableColumn.size();
      colId++;
    }

  }//setColumnInfo
  
  /**
   * True when any column of the current row is held by a registered row span.
   */
  public boolean hasSpannedColumn()
  {
    if( mCellInfo == null )
      return false;
      
    int size = mCellInfo.length;
    for( int i=0; i < size; i++ )
    {
      if( mCellInfo[i].hasRowSpan() )        
        return true;  
    }
    
    return false;
  }
  
  /**
   * Created on first use with one {0, 1} pair per column, sized to the column count at that
   * moment.
   */
  public int[][] getFlowRowSpan() {
    if (mFlowRowSpan==null)
    {
      int size = mTableColumn.size();

      mFlowRowSpan = new int[size][2];
      for (int i = 0; i < size; i++) { 
        mFlowRowSpan[i][0] = 0; 
        mFlowRowSpan[i][1] = 1; 
      }
    }
    return mFlowRowSpan;
  }
  
  /**
   * Span state of one column for the current row. mRowSpanCount is the number of rows left,
   * including this one, and 1 means the span ends here.
   */
  private class CellInfo implements Serializable
  {
    int mRowSpanCount = 0;
    boolean mOverflow;
    TableCell mTableCell;
    AreaRectangle mStartRectangle;
    FOTableCell mFOTableCell;
            
    public CellInfo()
    {
      mOverflow = false;
      mTableCell = null;
      mFOTableCell = null;
      mStartRectangle = null;
    }
    
    private void decreaseSpanCount()
    {              
      if( mRowSpanCount > 0 )
        mRowSpanCount--;
    }
    
    public void setOverflow (boolean val)
    {
      mOverflow = val;
    }
    
    /**
     * Only counts above 1 change, so columns that are empty or already ending stay as they are.
     */
    public void changeSpanCount (int newCount)
    {
      if( mRowSpanCount > 1 )
        mRowSpanCount = newCount;
    } 
    
    public void setSpanCount (int newCount)
    {
      mRowSpanCount = newCount;
    }
    
    public boolean isRowSpanEnd()
    {
      if( mRowSpanCount == 1 )
        return true;
        
      return false;
    }
    
    /**
     * Depends only on a registered laid-out cell, not on the count.
     */
    public boolean hasRowSpan()
    {
      if( mTableCell == null )
        return false;
        
      return true;
    }
    
    public boolean copyFromPrevInfo(CellInfo prevInfo)
    {
      boolean result = true;
      // Copy to current row from previous row      
      mRowSpanCount = prevInfo.mRowSpanCount;
      
      //  When row span count is 2 there should be no overflow.  
      //  If there is, the kept part of the overflow never got output.  
      if( mRowSpanCount == 2 && prevInfo.mOverflow )
        result = false;

      // A count that drops to 0 clears everything; otherwise the cell, its start rectangle and the
      // overflow flag carry over unchanged.
      decreaseSpanCount();
      
      if( mRowSpanCount == 0 )
      {
        mOverflow = false;
        mTableCell = null;
        mFOTableCell = null;        
        mStartRectangle = null;           
      }
      else
      {
        mOverflow = prevInfo.mOverflow;
        mTableCell = prevInfo.mTableCell;
        mFOTableCell = prevInfo.mFOTableCell;
        mStartRectangle = prevInfo.mStartRectangle;
      }
      
      return result;
    }
    
    public FOTableCell getMFOTableCell() {
        return mFOTableCell;
    }

    public AreaRectangle getMStartRectangle() {
        return mStartRectangle;
    }

    public TableCell getMTableCell() {
        return mTableCell;
    }

    public void setMFOTableCell(FOTableCell cell) {
        mFOTableCell = cell;
    }

    public void setMStartRectangle(AreaRectangle rectangle) {
        mStartRectangle = rectangle;
    }

    public void setMTableCell(TableCell cell) {
        mTableCell = cell;
    }

  } // end of class CellInfo
  
  
} // end of class TableColumnInfoServer
