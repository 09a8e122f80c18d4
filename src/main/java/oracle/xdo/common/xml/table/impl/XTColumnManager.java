package oracle.xdo.common.xml.table.impl;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;

import oracle.xdo.common.formula2.FPParsedFormula;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.xml.table.XTConstants;
import oracle.xdo.common.xml.table.util.DataIO;

/**
 * This class manages a list of columns that define the structure of the
 * underneath table data.  It is implemented as a linked list and a pointer
 * to a parent column manager could be provided.  If a parent manager is
 * provided, the column lookup is done in this manager first and then in the
 * parent manager, and the lookup could be extended to any level ancestor
 * column manager.  Derived views can thus store only the modified or added
 * column information.
 * The peer to this class is the <CODE>XTColumnInfo.java</CODE>, which holds the 
 * information about a column.
 */
public class XTColumnManager
{
  private HashMap<String, XTColumnInfo> mColumns;
  private int               mAutoColNameIdx = 0;
  private XTColumnManager  mParent;
  private XT2DTable<?>       mTable;

  /**
   * Constructor
   * @param tbl    Underneath 2d table reference
   * @param parent Parent view CInfo manager.  If not null, the lookup is done
   *               with this manager first and then on parent manager.
   */
  public XTColumnManager(XT2DTable<?> tbl, XTColumnManager parent) {
    mColumns = new HashMap<String, XTColumnInfo>(32);
    mParent = parent;
    mTable  = tbl;
  }
  
  public XTColumnManager(XT2DTable<?> tbl) {
    mColumns = new HashMap<String, XTColumnInfo>(32);
    mTable = tbl;
  }
  
  
  private String getUniqueColName() {
    String cname = null;
            
    // Generated names take the form "_<n>" with a counter that only grows, so a name is never
    // handed out twice by this manager; names already used here or in any ancestor are skipped.
    cname = "_" + String.valueOf(++mAutoColNameIdx);
    // skip generated names that are already in use
    while( igetColumn(cname) != null )
      cname = "_" + String.valueOf(++mAutoColNameIdx);
    return cname;
  }
    
  protected void write( RandomAccessFile raf ) throws IOException {
    XTColumnInfo cols[] = getAllColumnInfo();

    // The count is written as a short, so the layout holds at most 32767 columns; read() uses
    // readShort, so both sides must agree.
    raf.writeShort(cols.length);
        
    for( int i=0; i<cols.length; i++ ) {
      DataIO.writeStr(raf, cols[i].getName() );
      DataIO.writeDTYPE(raf, cols[i].getType() );
    }
  }

  protected void read( RandomAccessFile raf ) throws IOException {
    // Columns are recreated in stored order, so each gets an index equal to its position, matching
    // the order write() emitted them.
    int cnt = raf.readShort();
    StringBuilder sb = new StringBuilder(128);
    for( int i=0; i<cnt; i++ ) {
      String colName = DataIO.readStr(raf, sb);
      XTConstants.DTYPE dtype = DataIO.readDTYPE(raf);
      // Formulas are not persisted; restored columns carry only name and type.
      createColumnInfo(colName, null, dtype);
    }
  }
    
  public XTColumnInfo[] getAllColumnInfo( ) {
    XTColumnInfo[] result = null;
    ArrayList<XTColumnInfo> cols = new ArrayList<XTColumnInfo>(50);
    
    igetAllColumnInfo(cols);
    
    // convert it to an XTColumnInfo array                
    result = cols.toArray(new XTColumnInfo[cols.size()]);

    return result;
  }
    
  private void igetAllColumnInfo( ArrayList<XTColumnInfo> cols ) {

    if( mParent != null )
      mParent.igetAllColumnInfo(cols);

    // Indexes in this manager are relative to the end of the parent's list, so local columns come
    // after all ancestor columns. For example, with 3 parent columns a local index of 1 lands at
    // slot 4.
    int startIdx = cols.size();
    
    for( XTColumnInfo cInfo : mColumns.values() ) {
      
      int curIdx = cInfo.getIndex() + startIdx;

      // Map iteration order is arbitrary, so slots may be filled out of order; gaps are padded
      // with null and filled later by set().
      if( cols.size() == curIdx )
        cols.add(cInfo);
      else if ( cols.size() < curIdx ){
        while( cols.size() < curIdx )
          cols.add(null);

        cols.add(cInfo);
      }
      else
        cols.set(curIdx, cInfo);
    }

  }
  
  /**
   * Create a new column info object.
   * @param colName  Name of the column
   * @param formula  null or formula of the column that calculates the value.
   * @param type     DTYPE of the column
   * @return small column object used to identify the column.
   */
  public XTColumnInfo createColumnInfo(String colName, FPParsedFormula formula, XTConstants.DTYPE type) {
    XTColumnInfo cinfo = null;

    if( colName == null )
      colName = getUniqueColName();
            
    cinfo = igetColumn(colName);
            
    if( cinfo == null )
    {
      // The new index is the current local count, so indexes stay dense from 0 only while nothing
      // is removed from this manager.
      cinfo = new XTColumnInfo(mTable, colName, colName, formula, type, mColumns.size());
      mColumns.put(colName, cinfo);
    }
    else
    {
      // A duplicate name, including one found in a parent, yields null instead of the existing
      // column.
      Logger.log(this, "Error trying to create a column with duplicate name '" + colName + "'.", 4);
      cinfo = null;
    }
    
    return cinfo;
  }

  private XTColumnInfo igetColumn(String colName){
    
    if( colName == null )
      return null;
    
    XTColumnInfo cinfo = null;
    cinfo = mColumns.get(colName);

    // ok, if not found in this object, check the parent
    if( cinfo == null && mParent != null )
      cinfo = mParent.igetColumn(colName);
    
    return cinfo;
  }

  /**
   * Attempts to get a column info given its column name.  If not found
   * it will create one with a type of <code>STRING</code>.
   * @param colName Column name
   * @return created or found column info
   * @see #createColumnInfo(java.lang.String, oracle.xdo.common.formula2.FPParsedFormula, oracle.xdo.common.xml.table.XTConstants.DTYPE) 
   */
  public XTColumnInfo getOrCreateColumnInfo( String colName )
  {
    // This manager is checked first and then the parent managers.
    XTColumnInfo cinfo = igetColumn(colName);

    if( cinfo == null )
      cinfo = createColumnInfo(colName, null, XTConstants.DTYPE.STRING);

    return cinfo;
  }
    
    
  /**
   * Retrieves the column info object by its name, looking in this manager
   * first and then in the parent managers.
   */
  public XTColumnInfo getColumnInfo(String colName)
  {
    XTColumnInfo cinfo = igetColumn(colName);
            
    return cinfo;
  }


  protected int size() {
    return mColumns.size();
  }
    
  /**
   * For debugging purpose.
   */
  public String toString()
  {
    StringBuilder sb = new StringBuilder();

    sb.append("XTColumnManager: size=").append(mColumns.size());
    for(XTColumnInfo cinfo : mColumns.values() )
      sb.append(cinfo.toString()).append('\n');
    return sb.toString();
  }


  /**
   * Keeps only the selected columns and their order.  Unwanted columns will 
   * be removed.  Be careful calling this since the <code>XTColumnInfo</code>
   * object will be affected.
   * @param selectedCols column names
   * @return a mapping of the column index for the returned data
   */
  protected int[] filterColumns(String[] selectedCols) 
  {
    // Sized by local columns only, and indexed by each column's old local index; a selected column
    // with an index past this length would overflow the array.
    int[] colsMapping = new int[mColumns.size()];
    XTColumnInfo[] allCols = getAllColumnInfo();
    HashMap<String, XTColumnInfo> selColMap = new HashMap<String, XTColumnInfo>(selectedCols.length*2);
    int idx = 0;
    
    // init all to -1
    for( int col=0; col<colsMapping.length; col++ )
    { 
      colsMapping[col] = -1;
    }

    for( int col=0; col<selectedCols.length; col++ )
    { 
      // Names not present locally, including parent-only names, are ignored; duplicates in
      // selectedCols overwrite the earlier mapping slot and take a new index.
      XTColumnInfo cInfo = mColumns.get(selectedCols[col]);
      
      if( cInfo != null )
      {
        selColMap.put(selectedCols[col], cInfo);
        // Maps old index to new position; unselected old indexes keep -1.
        colsMapping[cInfo.getIndex()] = idx;
        cInfo.setIndex(idx);
        ++idx;
      }
    }

    // remove all those that are not selected.
    // we already have the col reference in allCols
    for( int col=0; col<allCols.length; col++ )
    {
      // allCols also includes parent columns; removing their names from the local map has no
      // effect.
      String cname = allCols[col].getName();
      
      if( selColMap.get(cname) == null )
      { 
        // wasn't selected
        mColumns.remove(cname);
      }
    }


    return colsMapping;
  }
}
