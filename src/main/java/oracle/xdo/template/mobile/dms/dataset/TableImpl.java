/*
 * Stores a table column by column: each TableColumn holds one column's values for all rows, and
 * this class tracks the column count, the row count and one row capacity shared by every column.
 * The build order matters. First call addColumn for each field, then commitSchema to allocate each
 * column and reset the row count. After that, call addRow before setting cells by row and column
 * index, and finish with commitData, which passes the final row count to each column. A parent row
 * links to its child rows through a column of int start indexes into a child table. getChildRows
 * and addDescendents read consecutive values there as half-open row ranges. write and read stream
 * the schema and the data behind a magic-number header.
 */
package oracle.xdo.template.mobile.dms.dataset;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.Date;
import java.util.Hashtable;

import oracle.xdo.common.log.Logger;
import oracle.xdo.template.mobile.dms.common.IData;

/*
 * Table - A core graph node in the data model.  
 * 
 * A table contains its column data.
 * 
 * A table contains parent and/or child tables and a context path
 *  
 */
public final class TableImpl implements Table, Serializable 
{
	/**
	 * Growth factor for row capacity: resize turns 10000 into 12000, then 14400.
	 */
	private final static double sScaleFactor  = 1.2;
	
	/**
	 * Row slots allocated in each column; all columns share this one value, so commitSchema and
	 * resize size them all alike.
	 */
	private int      mCapacity = 10000;
	private String   mContextPath ="";
	
	private TableImpl    mParent;
	/**
	 * Only the first mColumnNo entries are in use; the slots after them, up to mColCapacity, are
	 * spare.
	 */
	private TableColumn[] mColumns = null;
	private int              mColCapacity = 0;
	private int              mColumnNo = 0;
	private int              mRowNo = 0;
	/**
	 * Maps a column name to its index; a duplicate name in addColumn replaces the earlier mapping
	 * while both columns stay in the array.
	 */
	private Hashtable<String, Integer> mFieldIndex;

	public TableImpl(String xpath) 
	{
	  mColumnNo = 0;
	  mColCapacity = 32;
	  mColumns = new TableColumn[mColCapacity];
	  mFieldIndex = new Hashtable<String, Integer>();
      mParent = null;
      mContextPath = xpath;
	}

  public String getXPath()
  {
    return mContextPath;
  }

    public String getName()
    {
        String name = XmlUtil.element(mContextPath);
        return name;
    }
  
  /**
   * Rows of a table are numbered directly, so a row maps to itself.
   */
  public int getTableRow(int row)
  {
    return row;
  }
  
  	public String getContextPath()
	{
	 return mContextPath;
	}

   public Table getContextTable()
   {
     return this;
   }
  
	public void setParent(TableImpl t)
	{
     mParent = t;
	}
  
  public void setChildTable(int col,Table table)
  {
    // A column index at or past the column count is ignored.
    if (col < mColumnNo)
    {
      TableColumn c = mColumns[col];
      c.childTable = table;
    }
  }

	public TableImpl getParent()
	{
	  return mParent;
	}
  
  		
    /**
     * Copies only the column names and types under the same context path; the new table has no
     * rows and no parent, and it still needs commitSchema before rows are added.
     */
    public Table copySchema()
    {
      TableImpl tnew = new TableImpl(mContextPath);
      for (int i =0;i< mColumnNo;i++)
      {
        TableColumn c = mColumns[i];
        tnew.addColumn(c.name,c.dataType);
      }
      return tnew;
    }

	public int getColumnCount()
	{
	 return mColumnNo;
	}
  
	public int getRowCount()
	{
	 return mRowNo;
	}

	public int addColumn(String pName,IData.TYPE pType)
	{
      TableColumn c;
	  // STRING columns get the string implementation; every other type shares the default one.
	  if (pType == IData.TYPE.STRING)
	    c = new TableColumnString2();
	  else
        c = new TableColumnDefault2();
      c.name = pName;
      c.dataType = pType;
	  c.table = this;

	  // The column path extends the table path, e.g. "/a/b" with "x" gives "/a/b/x".
	  c.mXPath = mContextPath.concat("/").concat(pName);

 	  // A full array is doubled, e.g. from 32 to 64 slots, before the new column is stored.
 	  if (mColumnNo == mColCapacity)
	  {
  	    TableColumn[] newColumns = new TableColumn [mColCapacity*2];
        System.arraycopy(mColumns,0,newColumns,0,mColCapacity);
        mColumns = newColumns;
        mColCapacity = mColCapacity*2;
      } 
	  mColumns[mColumnNo] = c;
	  mFieldIndex.put(pName,mColumnNo);
	  mColumnNo++;
      // Returns the index the column was stored at.
      return mColumnNo -1;
	}
  
  public void commitData()
  {
	  for (int i=0; i< mColumnNo; i++)
	  {
        TableColumn c = mColumns[i];
        // Each column is handed the current row count.
        c.commitData(mRowNo);
      }
  }
  
  /**
   * Call this after all columns exist: it allocates mCapacity rows in each column, and a column
   * added later is not allocated here.
   */
  public void commitSchema()
  {
     for (int i=0; i< mColumnNo; i++)
     {
        TableColumn c = mColumns[i];
        c.intialize(mCapacity);
     }
     mRowNo = 0;
  }
  
  public String getColumnName(int col)
	{
    if (col >= 0 && col < mColumnNo)
    { 
      return mColumns[col].name;
    }
    // An out-of-range index returns a message string rather than null.
    return "TableCompact:getName Column Overflow";
	}
  
  public String getXPath(int col)
  {
    if (col >= 0 && col < mColumnNo)
    { 
      return mColumns[col].mXPath;
    }
    return "";
  }

  private void resize()
  {
     // The cast truncates, e.g. 10000 * 1.2 = 12000.
     int newCapacity = (int)(mCapacity*sScaleFactor);

     for (int i=0; i < mColumnNo; i++) //grow each list
     {
        TableColumn c = mColumns[i];
        // Each column gets both the old and the new size so it can carry its existing rows over.
        c.resize(mCapacity,newCapacity);
     }

     mCapacity = newCapacity;
  }

  public int addRow()
  {
	  // Growth starts when the row count reaches capacity minus one: at 9999 of 10000, capacity
	  // becomes 12000, then row 9999 is returned.
	  if (mRowNo == mCapacity -1)
	     resize();

      mRowNo++;
	  return mRowNo -1;
  }

  public void setString(int row,int col,String pValue)
  {
    // Like the other setters, this ignores a column index at or past the column count.
    if (col < this.mColumnNo)
    {
      TableColumn c = mColumns[col];
      c.setString(row,pValue);
    }
  }

  public void setDate(int row,int col,Date pValue)
   {
	  if (col < this.mColumnNo)
	  {
        TableColumn c = mColumns[col];
        c.setDate(row,pValue);
	  }
  }
  
  public void setDoubleValue(int row,int col,double value)
  {
	  if (col < this.mColumnNo)
	  {
        TableColumn c = mColumns[col];
        c.setDoubleValue(row,value);
	  }
  }
  
  public void setIntValue(int row,int col,int value)
  {
	  if (col < this.mColumnNo)
	  {
        TableColumn c = mColumns[col];
        c.setIntValue(row,value);
	  }
  }
  
  public void setLongValue(int row,int col,long value)
  {
	  if (col < this.mColumnNo)
	  {
        TableColumn c = mColumns[col];
        c.setLongValue(row,value);
	  }
  }
  
  public void setKeyIfNull(int row,int col,int value)
  {
      if (col < this.mColumnNo)
      {
        TableColumn c = mColumns[col];
        c.setKeyIfNull(row,value);
      }
  }
  
  /**
   * Returns -1 for an unknown name.
   */
  public int getColumn(String name)
  {
	  Integer i = mFieldIndex.get(name);
 	  return i != null ? i.intValue() : -1;
  }
  
  public void setString(int row,String colName,String value)
  {
	  Integer i = mFieldIndex.get(colName);
	  if (i != null)
	  {
  	   this.setString(row,i.intValue(),value);
	  }
  }
  
  public void setDoubleValue(int row,String colName,double value)
  {
    int i;
    // A linear scan finds the first column with this name, whereas the name index used by
    // setString finds the last one when names repeat.
    for (i=0; i< mColumnNo;i++)
    {
      TableColumn c= mColumns[i];
      if (c.name.compareTo(colName) == 0)
         break;
    }
    if (i < mColumnNo)
      setDoubleValue(row,i,value);
  }

	public IData.TYPE getType(int col)
	{
	  // The getters below log an out-of-range column and return a fallback: null, true (empty), 0,
	  // or DATE_NULL.
	  if (col < this.mColumnNo)
	  {
	    TableColumn c= mColumns[col];
	    return c.dataType;
	  }
	  Logger.log(this, "Error: column > column number in getType",4);
	  return null;
	}

     public boolean isEmptyOrNull(int row,int col)
     {
       if (col < this.mColumnNo)
       {
         TableColumn c= mColumns[col];
         return c.isEmptyOrNull(row);
       }
    	Logger.log(this, "Error: column > column number in isEmptyOrNull",4);
       return true;
     }

	public String getString(int row,int col)
	{
	  if (col < this.mColumnNo)
	  {
	    TableColumn c= mColumns[col];
	    return c.getString(row);
	  }
  	  Logger.log(this, "Error: column > column number in getString",4);
	  return null;
	}
  
  	public double getDoubleValue(int row,int col)
	{
	  if (col < this.mColumnNo)
	  {
	    TableColumn c= mColumns[col];
	    return c.getDoubleValue(row);
	  }
  	  Logger.log(this, "Error: column > column number in getDoubleValue",4);
	  return 0.000;
	}
	
	public long getLongValue(int row,int col)
	{
	  if (col < this.mColumnNo)
	  {
	    TableColumn c= mColumns[col];
	    return c.getLongValue(row);
	  }
  	  Logger.log(this, "Error: column > column number in getLongValue",4);
	  return 0L;
	}
  
  	public int getIntValue(int row,int col)
	{
	  if (col < this.mColumnNo)
	  {
  		TableColumn c= mColumns[col];
	    return c.getIntValue(row);
  	  }
  	  Logger.log(this, "Error: column > column number in getIntValue",4);
	  return 0;
	}
  
	public Date getDate(int row,int col)
	{
   	  if (col < this.mColumnNo)
  	  {
	    TableColumn c= mColumns[col];
	    return c.getDate(row);
  	  }
  	  Logger.log(this, "Error: column > column number in getDateValue",4);
	  return DATE_NULL;
	}
	
	public Object getValue(int row,int col)
	{
   	  if (col < this.mColumnNo)
  	  {
  	    TableColumn c= mColumns[col];
  	    return c.getValue(row);
  	  }
  	  Logger.log(this, "Error: column > column number in getDateValue",4);
  	  // getValue also falls back to DATE_NULL.
  	  return DATE_NULL;
	}
	
	public int hashCode(int row,int col)
	{
  	  if (col < this.mColumnNo)
  	  {
  		Column c= mColumns[col];
  	    // Delegates to the column's per-row hash, which keeps hashing consistent with the column's
  	    // own value storage.
  	    return c.hashCode(row);
  	  }
  	  Logger.log(this, "Error: column > column number in getLongValue",4);
  	  return 0;
	}

  /**
   * Returns the child row range as a start and an end taken from this row's value and the next
   * row's value; for the last row the end is the child table's row count. Returns null for a
   * column index that is too large.
   */
  public int[] getChildRows(int row,int col)
  { 
    int result[] = null;
    
    if (col < this.mColumnNo)
    {
      
      TableColumn c= mColumns[col];
      result = new int[2];
      result[0] = c.getIntValue(row);
      // Ranges are half-open: if this column holds 7 at row 3 and 12 at row 4, row 3's children
      // are child rows 7 to 11.
      if (row != mRowNo -1)
      {
        result[1] = c.getIntValue(row+1);
      }
      else
        result[1] = c.childTable.getRowCount();
    }
    else
      Logger.log(this, "Error: column > column number in getChildRows",4);
    return result;
  }
    /*
    * Return a ViewSubset contains the descendents at the provide path from the parents
    *
    */
    public ViewSubset getDescendants(ViewSubset parents, int[] path)
    {
        ViewSubset children = new ViewSubset();

        // Only a path whose first entry is 0 is walked; any other returns an empty subset. The
        // entries after the first are column indexes, one per level.
        if (path[0] == 0)
        {
            int n = parents.size();
            for (int i=0; i < n; i++)
            {
                int currentRow = parents.get(i);
                addDescendents(currentRow,children,path,1);
            }
        }

        return children;
    }
    


    /**
     * Add descendents of the input parentRow to the children list.
     * 
     * The level order of the enumeration is determined by the order of the 
     * parentRows  
     * 
     * @param parentRow
     * @param children
     * @param path
     * @param lvl
     */
    public void addDescendents(int parentRow, ViewSubset children,int[] path, int lvl)
    {
      // Each level follows column path[lvl] into the child table. When lvl reaches the path
      // length, the row itself is a match, so results come out depth-first in parent order. With
      // path {0, 2, 1}, a parent row's range in column 2 leads into the child table, and each
      // child row's range in column 1 adds grandchild rows.
      if (lvl < path.length)
      {
        int col          = path[lvl];
        int parentRows   = getRowCount();
        int from         = getIntValue(parentRow,col);
        // A start of -1 marks a row with no child rows.
        if (from !=-1)
        {
          Table child    = getChildTable(col);
          // The end is the next row's start, or the child's row count for the last row.
          int to           = parentRow +1 < parentRows ?  getIntValue(parentRow+1,col) : child.getRowCount();
          for (int i=from; i < to; i++)
          {
              child.addDescendents(i,children, path,lvl+1);
          }
        }
      } 
      else
         children.add(parentRow);
    }

  
  	public Table getChildTable(int col)
	{
	  if (col < this.mColumnNo)
	  {
	    TableColumn c= mColumns[col];
	    return c.childTable;
	  }
  	  Logger.log(this, "Error: column > column number in getChildRows",4);
	  return null;
	}

  
    public double getTotal(IData.FUNC_TYPE func,int col)
    {
      if (col < mColumnNo)
      {
        double total = 0.00;
        TableColumn c = mColumns[col];
        // Aggregates over rows 0 to mRowNo with the given function; an unknown column yields 0.
        return c.getTotal(0,mRowNo,func);
      }
      else return 0.00;
    }

  public int compare(int row1,int row2, int[] sortCols,int[] direction)
  {
     int result = 0;
     int len = sortCols.length;
     // Stops at the first sort column that tells the rows apart; later columns only break ties.
     // A direction of -1 reverses that column's order.
     for (int i=0; i < len && result == 0; i++)
     {
       int col  = sortCols[i];
       TableColumn c = mColumns[col];
       // The direction array must be at least as long as sortCols.
       result = c.compare(row1,row2) * direction[i];
     }
     return result;
  }

    public TableColumn getInternalTableColumn(String fieldname)
    {
        // The name must exist: getColumn's -1 for an unknown name goes straight into the array
        // access.
        int col = getColumn(fieldname);
        return mColumns[col];
    }
  
  public TableColumn getInternalTableColumn(int col)
  {
      return mColumns[col];
  }

    public void write(DataOutputStream f) throws IOException
    {
      // The layout is the magic number, the column count and the row count, then per column its
      // UTF name, its type ordinal and its mRowNo values; read expects exactly this order.
      int   magic = 12345671;
      f.writeInt(magic);
      f.writeInt(mColumnNo);
      f.writeInt(mRowNo); 

      for (int col=0; col < mColumnNo; col++)
      {
        TableColumn tc = mColumns[col];
        f.writeUTF(tc.name);
        f.writeInt(tc.dataType.ordinal());
        tc.write(f, mRowNo);
      }
    }

    public void read(DataInputStream f) throws IOException
    {
      int magic = f.readInt();
      if (magic != 12345671)
        throw new IOException("File Format corrupted in read table");
      int cols = f.readInt();  
      mRowNo     = f.readInt();

      for (int col=0; col < cols; col++)
      {
        String name = f.readUTF();
        // The type is restored by ordinal, so writer and reader need the same IData.TYPE constant
        // order.
        IData.TYPE dtype = IData.TYPE.values()[f.readInt()];
        // Columns are appended through addColumn, so reading into a table that already has columns
        // adds to them rather than replacing them.
        int newCol = addColumn(name,dtype);
        TableColumn tc = mColumns[newCol];
        tc.read(f, mRowNo);
      }
    }
    
    public long getMem()
    {
      // Starts from 256 for the table itself, then adds each column's estimate for the current
      // rows.
      long mem = 256;
      for (int col = 0; col < mColumnNo; col++)
      {
        mem += mColumns[col].getMemory(mRowNo);
      }
      return mem;
    }

    public void printDiagnostics()
    {
      printDiagnostics(System.out);
    }

   public void printDiagnostics(PrintStream out)
   {
     out.println("--- Table---");
     out.print(mContextPath);
     out.print(" Rows: ");
     out.println(mRowNo);
     // Adding 512 before dividing rounds to the nearest K, e.g. 1536 bytes gives 2K.
     out.println(" Memory Estimate: "+ (getMem()+512)/1024 + "K");
     for (int i=0; i < mColumnNo; i++)
     {
       // Column details use each column's no-argument printDiagnostics, not the given stream.
       mColumns[i].printDiagnostics();
     }
     out.println("--- End Table---");
   }
  
 }
