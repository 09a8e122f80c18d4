/*
 * Stores one table of a nested dataset column by column, keeping a column array, a name-to-index
 * map, a row count and a row capacity shared by all columns. Callers add columns, call
 * commitSchema to initialize every column at the current capacity and reset the row count, then
 * add rows with addRow and set cells by row and column index; commitData then hands the final row
 * count to each column. An integer column linked to a child table holds each parent row's first
 * child row, which getChildRows and addDescendents use to walk down nested tables. write and read
 * stream schema and cells in one fixed order.
 */
package oracle.xdo.template.online.dms.dataset;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.Date;
import java.util.Hashtable;

import oracle.xdo.common.log.Logger;
import oracle.xdo.template.online.dms.common.IData;

public final class TableImpl implements Table, Serializable {
  /**
   * Growth factor for row capacity; resize multiplies by it and truncates, so 10000 becomes 12000.
   */
  private final static double sScaleFactor = 1.2;

  /**
   * Row capacity shared by all columns; every column is initialized and resized to this value.
   */
  private int mCapacity;
  private String mContextPath;
  private TableImpl mParent;
  /**
   * Holds mColCapacity slots, of which the first mColumnNo are in use.
   */
  private TableColumn[] mColumns;
  private int mColCapacity;
  private int mColumnNo;
  private int mRowNo;
  /**
   * Maps a column name to its index; a repeated name keeps only the index of the latest column
   * added.
   */
  private Hashtable<String, Integer> mFieldIndex;

  /**
   * Starts with room for 10000 rows and 32 column slots; columns are not initialized until
   * commitSchema.
   */
  public TableImpl(String xpath) {
    mCapacity = 10000;
    mContextPath = "";
    mColumns = null;;
    mColCapacity = 0;
    mColumnNo = 0;
    mRowNo = 0;
    mColumnNo = 0;
    mColCapacity = 32;
    mColumns = new TableColumn[mColCapacity];
    mFieldIndex = new Hashtable<>();
    mParent = null;
    mContextPath = xpath;
  }

  /* (non-Javadoc)
   * @see oracle.xdo.template.online.dms.dataset.Table#getXPath()
   */
  public String getXPath() {
    return mContextPath;
  }
  
  public String getName() {
    String name = XmlUtil.element(mContextPath);
    return name;
  }
  
  /**
   * Table rows are addressed directly, so the row number passes through unchanged.
   */
  public int getTableRow(int v) {
    return v;
  }


  /* (non-Javadoc)
   * @see oracle.xdo.template.online.dms.dataset.Table#getContextPath()
   */
  public String getContextPath() {
    return mContextPath;
  }



  public Table getContextTable() {
    return this;
  }

  public void setParent(TableImpl t) {
    mParent = t;
  }

  /**
   * Column indexes at or past the column count are ignored.
   */
  public void setChildTable(int col, Table table) {
    if (col < mColumnNo) {
      TableColumn c = mColumns[col];    
      c.childTable = table;
    }      
  }  

  public TableImpl getParent() {
    return mParent;
  }
  
  /* (non-Javadoc)
   * @see oracle.xdo.template.online.dms.dataset.Table#copySchema()
   */
  public Table copySchema() {
    // The copy has the same context path, column names, types and order, but no rows, parent or
    // child tables, and commitSchema has not been called on it.
    TableImpl tnew = new TableImpl(mContextPath);
    for (int i =0; i < mColumnNo; i++) {
      TableColumn c = mColumns[i];
      tnew.addColumn(c.name, c.dataType);
    }
    return tnew;
  }
  
  /* (non-Javadoc)
   * @see oracle.xdo.template.online.dms.dataset.Table#getColumnCount()
   */
  public int getColumnCount() {
    return mColumnNo;
  }

  /* (non-Javadoc)
   * @see oracle.xdo.template.online.dms.dataset.Table#getRowCount()
   */
  public int getRowCount() {
    return mRowNo;
  }

  /* (non-Javadoc)
   * @see oracle.xdo.template.online.dms.dataset.Table#addColumn(java.lang.String, oracle.xdo.template.online.dms.common.IData.TYPE)
   */
  public int addColumn(String pName, IData.TYPE pType) {
    TableColumn c;
    // String columns get their own column class; every other type shares one.
    if (pType == IData.TYPE.STRING)
      c = new TableColumnString2();
    else
      c = new TableColumnDefault2();
    c.name = pName;
    c.dataType = pType;
    c.table = this;
    // A column's XPath is the context path, a slash and the column name, so /A/B with NAME gives
    // /A/B/NAME.
    c.mXPath = mContextPath.concat("/").concat(pName);
    // When all slots are in use the array doubles, so adding the 33rd column grows it from 32 to
    // 64 slots.
    if (mColumnNo == mColCapacity) {
      TableColumn[] newColumns = new TableColumn[mColCapacity * 2];
      System.arraycopy(mColumns, 0, newColumns, 0, mColCapacity);
      mColumns = newColumns;
      mColCapacity*=2;
    }
    mColumns[mColumnNo] = c;
    // A duplicate name still adds a new column, but the map then points only to the newer one.
    mFieldIndex.put(pName, mColumnNo);
    mColumnNo++;
    return mColumnNo-1;
  }

  public void commitData() {
    for (int i =0; i < mColumnNo; i++) {
      TableColumn c = mColumns[i];
      c.commitData(mRowNo);
    }
  }


  /**
   * Columns added after this call are not initialized by it, and any rows already counted are
   * discarded.
   */
  public void commitSchema() {
    for (int i =0; i < mColumnNo; i++) {
      TableColumn c = mColumns[i];
      c.intialize(mCapacity);    
    }
    mRowNo = 0;    
  }
  /* (non-Javadoc)
   * @see oracle.xdo.template.online.dms.dataset.Table#getColumnName(int)
   */
  public String getColumnName(int col) {
    // Out-of-range indexes return a fixed message text instead of null.
    if (col >= 0 && col < mColumnNo)
      return mColumns[col].name;
    else
      return "TableCompact:getName Column Overflow";
  }

  /* (non-Javadoc)
   * @see oracle.xdo.template.online.dms.dataset.Table#getXPath(int)
   */
  public String getXPath(int col) {
    if (col >= 0 && col < mColumnNo)
      return mColumns[col].mXPath;
    else
      return "";
  }
 
  private void resize() {
    // The cast truncates, so 12000 becomes 14400; each column receives both the old and the new
    // capacity.
    int newCapacity = (int)(mCapacity*sScaleFactor);
    for (int i =0; i < mColumnNo; i++) {
      TableColumn c = mColumns[i];
      c.resize(mCapacity,newCapacity);          
    }
    mCapacity = newCapacity;
  }

  /* (non-Javadoc)
   * @see oracle.xdo.template.online.dms.dataset.Table#addRow()
   */
  public int addRow() {
    // Capacity grows one row early: with 10000 slots the resize happens once 9999 rows exist,
    // before the next index is handed out.
    if (mRowNo == mCapacity-1)
      resize();
    mRowNo++;
    // Returns the new row's index, so the first call after commitSchema returns 0.
    return mRowNo -1;
  }


  /* (non-Javadoc)
   * @see oracle.xdo.template.online.dms.dataset.Table#setString(int, int, java.lang.String)
   */
  public void setString(int row, int col, String pValue) {
    // Only the upper column bound is checked; a column index that is too large drops the value
    // silently, and the row goes to the column unchecked.
    if (col < mColumnNo) {
      TableColumn c = mColumns[col];
      c.setString(row, pValue);    
    } 
  }


  /* (non-Javadoc)
   * @see oracle.xdo.template.online.dms.dataset.Table#setDate(int, int, java.util.Date)
   */
  public void setDate(int row, int col, Date pValue) {
    if (col < mColumnNo) {
      TableColumn c = mColumns[col];
      c.setDate(row, pValue);    
    }     
  }

  public void setDoubleValue(int row, int col, double value) {
    if (col < mColumnNo) {
      TableColumn c = mColumns[col];
      c.setDoubleValue(row, value);
    }
  }    

  /* (non-Javadoc)
   * @see oracle.xdo.template.online.dms.dataset.Table#setIntValue(int, int, int)
   */
  public void setIntValue(int row, int col, int value) {
    if (col < mColumnNo) {
      TableColumn c = mColumns[col];
      c.setIntValue(row, value);
    }
  }    
  
  /* (non-Javadoc)
   * @see oracle.xdo.template.online.dms.dataset.Table#setLongValue(int, int, long)
   */
  public void setLongValue(int row, int col, long value) {
    if (col < mColumnNo) {
      TableColumn c = mColumns[col];
      c.setLongValue(row, value);
    }
  }    


  /* (non-Javadoc)
   * @see oracle.xdo.template.online.dms.dataset.Table#setKeyIfNull(int, int, int)
   */
  public void setKeyIfNull(int row, int col, int value) {
    if (col < mColumnNo) {
      TableColumn c = mColumns[col];
      c.setKeyIfNull(row, value);
    }
  }    


  
  /* (non-Javadoc)
   * @see oracle.xdo.template.online.dms.dataset.Table#getColumn(java.lang.String)
   */
  public int getColumn(String name) {
    // Unknown names give -1.
    Integer i = mFieldIndex.get(name);
    return (i != null) ?
        i.intValue() : -1;
  }


  /**
   * Unknown column names are ignored.
   */
  public void setString(int row, String colName, String value) {
    Integer i = mFieldIndex.get(colName);
    if (i != null) {
      setString(row, i.intValue(), value);
    }
  }


  public void setDoubleValue(int row, String colName, double value)
  {
    // Finds the column by a linear name scan instead of the map, so with duplicate names this
    // picks the first column while getColumn gives the last.
    int i;
    for (i = 0; i < mColumnNo; i++) {
      TableColumn c = mColumns[i];
      if (c.name.compareTo(colName) == 0)
        break;
    }
    if (i < mColumnNo) {
      setDoubleValue(row, i, value);
    }
  }


  /* (non-Javadoc)
   * @see oracle.xdo.template.online.dms.dataset.Table#getType(int)
   */
  public IData.TYPE getType(int col) {
    // Out-of-range columns are logged at level 4 and answered with a neutral value: null here,
    // true, 0 or DATE_NULL in the readers below.
    if (col < mColumnNo) {
      TableColumn c = mColumns[col];
      return c.dataType;
    } else {
      Logger.log(this,"Error: column > column number in getType",4);
      return null;
    }
  }


  public boolean isEmptyOrNull(int row, int col) {
    if (col < mColumnNo) {
      TableColumn c = mColumns[col];
      return c.isEmptyOrNull(row);
    } else {
      Logger.log(this,"Error: column > column number in isEmptyOrNull",4);
      return true;
    }
  }
  

  /* (non-Javadoc)
   * @see oracle.xdo.template.online.dms.dataset.Table#getString(int, int)
   */
  public String getString(int row, int col) {
    if (col < mColumnNo) {
      TableColumn c = mColumns[col];
      return c.getString(row);
    } else {
      Logger.log(this,"Error: column > column number in getString",4);
      return null;
    }
  }


  /* (non-Javadoc)
   * @see oracle.xdo.template.online.dms.dataset.Table#getDoubleValue(int, int)
   */
  public double getDoubleValue(int row, int col) {
    if (col < mColumnNo) {
      TableColumn c = mColumns[col];
      return c.getDoubleValue(row);
    } else {
      Logger.log(this,"Error: column > column number in getDoubleValue",4);
      return 0;
    }
  }


  public long getLongValue(int row, int col) {
    if (col < mColumnNo) {
      TableColumn c = mColumns[col];
      return c.getLongValue(row);
    } else {
      Logger.log(this,"Error: column > column number in getLongValue",4);
      return 0l;
    }
  }
  
  /* (non-Javadoc)
   * @see oracle.xdo.template.online.dms.dataset.Table#getIntValue(int, int)
   */
  public int getIntValue(int row, int col) {
    if (col < mColumnNo) {
      TableColumn c = mColumns[col];
      return c.getIntValue(row);
    } else {
      Logger.log(this,"Error: column > column number in getIntValue",4);
      return 0;
    }
  }
  

  public Date getDate(int row, int col) {
    if (col < mColumnNo) {
      TableColumn c = mColumns[col];
      return c.getDate(row);
    } else {
      Logger.log(this,"Error: column > column number in getDateValue",4);
      return DATE_NULL;
    }
  }

  public Object getValue(int row, int col) {
    if (col < mColumnNo) {
      TableColumn c = mColumns[col];
      return c.getValue(row);
    } else {
      Logger.log(this,"Error: column > column number in getDateValue",4);
      // This also returns DATE_NULL for an out-of-range column, whatever that column's type.
      return DATE_NULL;
    }
  }
  
  public int hashCode(int row, int col) {
    if (col < mColumnNo) {
      Column c = mColumns[col];
      return c.hashCode(row);
    } else {
      Logger.log(this,"Error: column > column number in getLongValue",4);
      return 0;
    }
  }
  
  /**
   * For a parent row, returns [first child row, bound], where the bound is the next parent row's
   * first child. For the last row the bound is the row count of the child table. Returns null for
   * a bad column.
   */
  public int[] getChildRows(int row, int col) {
    int[] result = null;
    if (col < mColumnNo) {
      TableColumn c = mColumns[col];
      result = new int[2];
      // Example: if the column holds 7 for this row and 10 for the next, the result is [7, 10],
      // covering child rows 7 to 9.
      result[0] = c.getIntValue(row);
      if (row != mRowNo -1)
        result[1] = c.getIntValue(row + 1);
      else
        result[1] = c.childTable.getRowCount();
    } else
      Logger.log(this,"Error: column > column number in getChildRows",4);
    return result;
  }  
  
  public ViewSubset getDescendants(ViewSubset parents, int[] path) {
    ViewSubset children = new ViewSubset();
    // Only a path whose first entry is 0 is followed; any other path gives an empty result, and
    // each parent row starts at path level 1.
    if (path[0] == 0) {
      int n = parents.size();
      for (int i =0; i < n; i++) {
        int currentRow = parents.get(i);
        addDescendents(currentRow, children, path, 1);
      }
    }
    return children;
  }

  /**
   * Recurses one table per path level: path[lvl] is the linking column in this table, and each
   * child row from this row's start value up to the next row's start is visited at lvl + 1. The
   * last row's bound is the child table's row count. Once lvl reaches the path length, the row
   * itself is added. Example: path {0, 2}, parent row 5 holding 8 in column 2 and row 6 holding 11
   * adds child rows 8, 9 and 10.
   */
  public void addDescendents(int parentRow, ViewSubset children, int[] path, int lvl) {
    if (lvl < path.length) {
      int col = path[lvl];
      int parentRows = this.getRowCount();
      int from = this.getIntValue(parentRow, col);
      // -1 marks a row with no children, so nothing under it is added.
      if (from != -1) {
        Table child = getChildTable(col);
        int to = (parentRow+1 < parentRows) ? this.getIntValue(parentRow + 1, col) 
                              : child.getRowCount();                            
        for (int i = from; i < to; i++) {
          child.addDescendents(i, children, path, lvl+1);
        }
      }
    } else
      children.add(parentRow);
  }
  

  public Table getChildTable(int col) {
    if (col < mColumnNo) {
      TableColumn c = mColumns[col];
      return c.childTable;
    } else 
      Logger.log(this,"Error: column > column number in getChildRows",4);
    return null;
  }

  public double getTotal(IData.FUNC_TYPE func, int col) {
    if (col < mColumnNo) {
      double total = 0;
      TableColumn c = mColumns[col];
      // Aggregates rows 0 up to the row count with the requested function.
      return c.getTotal(0,mRowNo,func);
    }
    return 0;
  }

  /**
   * Sort columns are compared in order until one differs; a direction of -1 reverses that column's
   * order.
   */
  public int compare(int row1, int row2, int[] sortCols, int[] direction)
  {
    int result=0;
    int len = sortCols.length;
    // direction must have at least as many entries as sortCols, since it is indexed in step with
    // it.
    for (int i = 0; i < len && result == 0; i++)
    {
      int col = sortCols[i];
      TableColumn c = mColumns[col];
      result = c.compare(row1, row2) * direction[i];
    }
    return result;
  }

  public TableColumn getInternalTableColumn(String fieldname) {
    // An unknown name gives -1, which makes the array access below throw
    // ArrayIndexOutOfBoundsException.
    int col = getColumn(fieldname);
    return mColumns[col];    
  }

  public TableColumn getInternalTableColumn(int col) {
    return mColumns[col];    
  }
  
  @Override
  public void write(DataOutputStream f) throws IOException {
    // Layout: the marker int, the column count, the row count, then for each column its name, its
    // type ordinal and its cells for the current rows; read expects exactly this order.
    f.writeInt(12345671);
    f.writeInt(mColumnNo);
    f.writeInt(mRowNo);        
    for (int col = 0; col < mColumnNo; col++) {
      TableColumn tc = mColumns[col];
      f.writeUTF(tc.name);
      // Types are stored by enum ordinal, so reading depends on IData.TYPE keeping the same
      // constant order.
      f.writeInt(tc.dataType.ordinal());
      tc.write(f, mRowNo);
    } 
  }

  @Override
  public void read(DataInputStream f) throws IOException {
    int magic = f.readInt();
    if (magic != 12345671) {      
      throw new IOException("File Format corrupted in read table");
    }
    int cols = f.readInt();
    // Columns read are appended through addColumn after any already present, commitSchema is not
    // called, and each column reads its own cells for the stored row count.
    mRowNo = f.readInt();
    for (int col = 0; col < cols; col++) {
      String name = f.readUTF();
      IData.TYPE dtype = IData.TYPE.values()[f.readInt()];
      int newCol = addColumn(name, dtype);
      TableColumn tc = mColumns[newCol];
      tc.read(f, mRowNo);
    }
    
  }

  @Override
  public long getMem() {
    // The estimate starts from a fixed 256 for the table itself and adds each column's figure for
    // the current rows.
    long mem = 256;
    for (int col = 0; col < mColumnNo; col++) {
      mem += mColumns[col].getMemory(mRowNo);
    }      
    return mem;  
  }

  @Override
  public void printDiagnostics() {
    printDiagnostics(System.out);
  }
  
  public void printDiagnostics(PrintStream out) {
    out.println("--- Table---");
    out.print(mContextPath);
    out.print(" Rows: ");
    out.println(mRowNo);
    // Adding 512 before dividing rounds to the nearest kilobyte, so 1536 bytes prints 2K.
    out.println(" Memory Estimate: "+((this.getMem()+512)/1024)+"K");
    for (int i =0 ; i < mColumnNo; i++) {
      // Column lines come from each column's no-argument printDiagnostics, not through out.
      mColumns[i].printDiagnostics();
    }
    out.println("--- End Table---");
  }

}
