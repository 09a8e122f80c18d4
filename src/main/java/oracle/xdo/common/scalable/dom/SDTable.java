/*
 * Holds one node of a tree of column-based tables, where each record of a child table is linked to
 * the parent record that was open when the child record was created. A child keeps a ".." int
 * column mapping each of its records to its parent record. The parent owns a second int column,
 * named after the child, mapping each parent record to the child's first record; getRecordNo fills
 * both as records open. Records are opened lazily by getRecordNo and ended by closeRecord, so
 * callers add data and then close the record at each level. Saving writes a model (names, child
 * SLIDs, columns) and a pre-order stream of SLID-tagged records, which loadDataFromBin replays
 * through the same open/close protocol.
 */
package oracle.xdo.common.scalable.dom;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;

import oracle.xdo.common.scalable.ScalableArray;
import oracle.xdo.common.scalable.ScalableContext;
import oracle.xdo.common.xml.table.util.DataIO;

/**
 * SDTable: represents a table.
 */
public class SDTable implements SDElement
{
    /**
     * Sentinel read in place of a table SLID that ends the record stream in loadDataFromBin; being
     * negative, it cannot collide with an index into the tables array.
     */
    public static final short END_TABLE_ID = -1234;    
    /**
     * Index of this table in the array loadDataFromBin receives; getAllChildTables assigns it in
     * pre-order, and it is written as a 16-bit short.
     */
    private int mTableSLID = -1;
    private int mTableUniqueID = -1;

    private SDDocument mDoc;
    private ArrayList<SDColumn> mColumns = new ArrayList<SDColumn>(4);
    /**
     * Child-owned int column: the value at child record r is the parent record number r belongs
     * to. Null for a root table.
     */
    private SDColumn mParentIdxCol;
    /**
     * Int column created in the parent and named after this table: the value at parent record p is
     * this table's first record under p. Only this field holds it; it is not in the parent's
     * mColumns.
     */
    private SDColumn mParentChildStartIdxCol;
    private SDTable mParent;
    private ArrayList<SDTable> mChildren = new ArrayList<SDTable>(2);
    private String mName;
    private String mFullPath;
    private SDElement mNext;
    /**
     * Last record number handed out; -1 means the table is empty, so size() returns 0.
     */
    private int mCurrRecNo = -1;
    /**
     * Starts true so the first getRecordNo call opens record 0.
     */
    private boolean mCurrRecIsClose = true;
    
    protected SDTable(SDDocument doc, SDTable parent, String name, int tblID)
    {
        mDoc = doc;
        mParent = parent;
        mName = name;
        mTableUniqueID = tblID;

        // Root tables get neither index column; getStartRecNo and isRecordStillBelong treat the
        // null columns as covering the whole table with no parent.
        if( mParent != null )
        {
            mParentChildStartIdxCol = mParent.addChildTable(this, true);
            mParentIdxCol = new SDColumn(this,
                                       "..",
                                       ScalableArray.DataType.DT_INT,
                                       mDoc.createUniqueID());
        }
    }
    
    /**
     * Releases the two index columns, all own columns and, recursively, every child table, then
     * empties both lists.
     */
    public void close()
    {
        if(mParentIdxCol != null)
        {
            mParentIdxCol.close();
            mParentIdxCol = null;
        }
        if(mParentChildStartIdxCol != null)
        {
            mParentChildStartIdxCol.close();
            mParentChildStartIdxCol = null;
        }
        for(SDColumn col : mColumns)
        {
            col.close();            
        }
        mColumns.clear();
        for(SDTable childTbl : mChildren)
        {
            childTbl.close();
        }
        mChildren.clear();
    }
    
    /**
     * Builds an unlinked table whose SLID equals its unique ID; loadModelFromBin later sets the
     * name, children and parent links, and updateAndlinkTable creates the index columns.
     */
    protected SDTable(SDDocument doc, int id)
    {
        mDoc = doc;
        mTableUniqueID = id;
        mTableSLID = id;
    }
    
    public void closeRecord()
    {
        mCurrRecIsClose = true;
    }

    
    /**
     * Returns the open record, opening the next one first when the previous one was closed.
     * Opening a child record asks the parent for its record number, which also opens a parent
     * record if none is open, so a parent record always exists before its children. Trace: parent
     * record 0 is open and child records 0 and 1 are created; the first writes start[0]=0, the
     * second finds the column already past index 0. After the parent closes, child record 2 opens
     * parent record 1 and writes start[1]=2, leaving ".." as 0,0,1.
     */
    public int getRecordNo()
    {
        if( mCurrRecIsClose )
        {
            mCurrRecNo++;
            mCurrRecIsClose = false;
            if( mParent != null )
            {
                int pidx = mParent.getRecordNo();
                // Only the first child record under a given parent record writes the start index;
                // later ones find the column already grown past pidx.
                if( mParentChildStartIdxCol.size() <= pidx )
                    mParentChildStartIdxCol.setValueAsInt(pidx, mCurrRecNo);
                mParentIdxCol.setValueAsInt(mCurrRecNo, pidx);
            }
        }
        return mCurrRecNo;
    }

    public int getParentPosition(int position)
    {
        return mParentIdxCol.getValueAsInt(position);
    }
    
    public int getChildStartPosition(int position)
    {
        return mParentChildStartIdxCol.getValueAsInt(position);
    }
    
    public SDDocument getDocument()
    {
        return mDoc;
    }

    public String getName()
    {
        return mName;
    }

    /**
     * Computed once and cached; for example, root "Root" gives "/Root" and its child "Cust" gives
     * "/Root/Cust".
     */
    public String getFullPath()
    {
        if( mFullPath == null )
        {
            if( mParent != null )
                mFullPath = mParent.getFullPath() + "/" +
                            mName;
            else
                mFullPath = "/" + mName;
        }
        return mFullPath;
    }    

    /**
     * SLID - 16 bit integer
     */
    protected int getTableSLID()
    {
        return mTableSLID;
    }

    protected void setTableSLID(int id)
    {
        mTableSLID = id;
    }
    
    public int getUniqueID()
    {
        return mTableUniqueID;
    }
    
    /**
     * Appends descendants depth-first in pre-order and gives each one an SLID equal to its
     * position in the list, so list positions and SLIDs agree. For example, if the list already
     * holds one entry, Cust gets 1, its child Inv gets 2 and Inv's child Trx gets 3.
     */
    protected void getAllChildTables(ArrayList<SDTable> tables)
    {
        SDTable child;
        for(Iterator<SDTable> children = mChildren.iterator(); children.hasNext();)
        {
            child = children.next();
            child.setTableSLID(tables.size());
            tables.add(child);
            child.getAllChildTables(tables);
        }
    }
    
    protected ArrayList<SDTable> getChildren()
    {
        return mChildren;
    }

    protected ArrayList<SDColumn> getColumns()
    {
        return mColumns;
    }

    /**
     * Writes the structure: the name, the child count and child SLIDs as shorts, the last record
     * number (not the count) and each column's model. Child SLIDs must be assigned before this
     * runs, because they are read through getTableSLID.
     */
    protected void saveModelToBin(RandomAccessFile raf) throws IOException
    {
        DataIO.writeStr(raf, mName);
        
        raf.writeShort((short)mChildren.size());
        for(SDTable child : mChildren)
            raf.writeShort((short)child.getTableSLID());
        
        raf.writeInt(mCurrRecNo); // last record number
        raf.writeShort((short)mColumns.size());
        for(SDColumn column : mColumns)
            column.saveModelToBin(raf);
    }

    /**
     * Root tables have no start column and start at 0; a negative stored start index is rejected.
     */
    protected int getStartRecNo(int parentRecNo)
    {
        int result = 0;
        
        if( mParentChildStartIdxCol != null )
            result = mParentChildStartIdxCol.getValueAsInt(parentRecNo);
        
        if( result < 0 )
            throw new RuntimeException("SDTable.getStartRecNo parentRecNo=" + 
                                       parentRecNo);
        return result;
    }
    
    /**
     * A root table owns every record; otherwise the record's ".." value must equal parentRecNo.
     */
    protected boolean isRecordStillBelong(int recNo, int parentRecNo)
    {
        return (mParentIdxCol == null ||
                mParentIdxCol.getValueAsInt(recNo) == parentRecNo);
    }
    
    /**
     * Writes this table's records that belong to parentRecNo, from startRecNo for as long as they
     * stay with that parent. Each record is tagged with its short SLID and followed at once by the
     * records of all child tables under it, which gives a pre-order stream. This works because a
     * parent's child records are contiguous: record numbers only grow, and each child record links
     * to the parent's current record.
     */
    protected void saveDataToBin(RandomAccessFile raf, int startRecNo,
                                 int parentRecNo)
                                 throws IOException
    {
        int val;
        long lval;
        boolean bval;
        double dval;
        BigDecimal decval;
        SDColumn column;
        SDTable childTable;

        int tblSize = this.size();
        
        int childStartRecNo;
        // For a root table, isRecordStillBelong is always true, so the loop covers every record
        // from startRecNo onward.
        for(int recNo = startRecNo; 
            recNo < tblSize && isRecordStillBelong(recNo, parentRecNo);
            recNo++)
        {
            raf.writeShort(mTableSLID);
            for(Iterator<SDColumn> itcols = mColumns.iterator(); itcols.hasNext();)
            {
                column = itcols.next();
                // Each type has a fixed width: bool 1 byte, int and string 4, long and date 8, and
                // double and BigDecimal 8 as a double. loadDataFromBin must read the same widths
                // in the same column order.
                switch(column.getType())
                {
                    case DT_BOOL:
                        bval = column.getValueAsBoolean(recNo);
                        raf.writeByte(bval?1:0);
                        break;
                        
                    case DT_DATE:
                    case DT_LONG:
                        lval = column.getValueAsLong(recNo);
                        raf.writeLong(lval);
                        break;
                        
                    case DT_BIGDECIMAL:
                        decval = column.getValueAsBigDecimal(recNo);
                        // The BigDecimal is written through doubleValue(); on loading, the double
                        // is passed to setValueAsDouble.
                        raf.writeDouble(decval.doubleValue());
                        break;
                    case DT_INT:
                    case DT_STRING:
                        val = column.getValueAsInt(recNo);
                        raf.writeInt(val);
                        break;
                        
                    case DT_DOUBLE:
                        dval = column.getValueAsDouble(recNo);
                        raf.writeDouble(dval);
                        break;
                }                    
            }
            
            for(Iterator<SDTable> ittables = mChildren.iterator();
                ittables.hasNext();)
            {
                childTable = ittables.next();
                // The parent-owned start column gives the child's first record under parent record
                // recNo; a negative value aborts with a RuntimeException.
                childStartRecNo = 
                  childTable.mParentChildStartIdxCol.getValueAsInt(recNo);
                if( childStartRecNo < 0 )
                    throw
                        new RuntimeException("saveDataToBin parentRecNo=" + recNo);
                childTable.saveDataToBin(raf,
                                         childStartRecNo,
                                         recNo);
            }            
        }
    }
    
    /**
     * Rebuilds records from the stream saveDataToBin produced, with tables indexed by SLID. A
     * stack holds the path from the root to the last-read table. A record for a different table
     * pops entries until its parent is on top, closing each popped table's record so that table's
     * next record is new, and then pushes the table. Trace with stack [Root, Cust, Inv, Trx] and
     * Inv's SLID next: Trx and Inv are closed and popped, Cust matches Inv's parent, and Inv is
     * pushed and closed, so getRecordNo opens a new Inv record linked to Cust's open record.
     */
    protected static void loadDataFromBin(RandomAccessFile raf, SDTable[] tables)
        throws IOException
    {
        int recNo;
        // readShort sign-extends, so END_TABLE_ID is read back as -1234.
        int tableID = raf.readShort();
        SDTable table, topItem;
        SDColumn column;
        int val;
        long lval;
        boolean bval;
        double dval;
        ArrayList<SDTable> stack = new ArrayList<SDTable>(256);
        
        while( tableID != END_TABLE_ID )
        {
            table = tables[tableID];
            if( stack.size() <= 0 || stack.get(stack.size() - 1) != table )
            {
                int i = -1;
                for(i = stack.size() - 1; i >= 0; i--)
                {
                    topItem = stack.get(i);
                    if( topItem == table.mParent )
                        break;
                    topItem.closeRecord();    
                    stack.remove(i);
                }
                    
                // An empty path is accepted only for a root table; a non-root table whose parent
                // is not on the stack means the stream does not follow the table tree.
                if( i < 0 && table.mParent != null )
                {
                    throw
                        new IOException("Invalid table hirachical stucture");
                }
                stack.add(table);
                table.closeRecord();
            }
            else
                table.closeRecord(); // start a new record
            
            // getRecordNo also fills the parent index columns, so those links are rebuilt from the
            // order of the stream rather than read from the file.
            recNo = table.getRecordNo();
            for(Iterator<SDColumn> itcol = table.mColumns.iterator(); itcol.hasNext();)
            {
                column = itcol.next();
                switch( column.getType() )
                {
                    case DT_BOOL:
                        bval = (raf.readByte() != 0 ? true : false);
                        column.setValueAsBoolean(recNo, bval);
                        break;
                        
                    case DT_INT:
                    case DT_STRING:
                        val = raf.readInt();
                        column.setValueAsInt(recNo, val);
                        break;
                    case DT_BIGDECIMAL:
                        dval = raf.readDouble();
                        column.setValueAsDouble(recNo, dval);
                        break;                        
                    case DT_DATE:
                    case DT_LONG:
                        lval = raf.readLong();
                        column.setValueAsLong(recNo, lval);
                        break;
                        
                    case DT_DOUBLE:
                        dval = raf.readDouble();
                        column.setValueAsDouble(recNo, dval);
                        break;                        
                }
            }
            tableID = raf.readShort();
        }
    }
    
    /**
     * Reads what saveModelToBin wrote and links each listed child to this table by setting its
     * mParent; the assertion expects each child to be claimed by one parent. Every table must
     * already exist in the array, because children are looked up by SLID.
     */
    protected void loadModelFromBin(RandomAccessFile raf, StringBuilder sb, 
                                    SDTable[] tables)
        throws IOException
    {
        mName = DataIO.readStr(raf, sb);
        int childCount = raf.readShort();
        int tblIdx;
        for(int idx = 0; idx < childCount; idx++)
        {
            tblIdx = raf.readShort();
            mChildren.add(tables[tblIdx]);            
            assert tables[tblIdx].mParent == null;
            tables[tblIdx].mParent = this;            
        }
        mDoc.registerElement(this);

        // This is the last record number saved from mCurrRecNo; it is passed to each column
        // loader, while mCurrRecNo itself is rebuilt by loadDataFromBin.
        int recCount = raf.readInt();
        int columnCount = raf.readShort();
        SDColumn column;
        for(int colIdx = 0; colIdx < columnCount; colIdx++)
        {
            column = new SDColumn(this, mDoc.createUniqueID());
            column.loadModelFromBin(raf, sb, recCount);
            mColumns.add(column);
            mDoc.registerElement(column);
        }        
    }
    
    /**
     * Creates the index columns for a linked child after loading; addToChildren is false because
     * loadModelFromBin already put the child in the parent's list. Tables without a parent are
     * left unchanged.
     */
    protected void updateAndlinkTable()
    {
        if( mParent != null )
        {
            mParentChildStartIdxCol = mParent.addChildTable(this, false);
            mParentIdxCol = new SDColumn(this,
                                       "..",
                                       ScalableArray.DataType.DT_INT,
                                       mDoc.createUniqueID());            
        }
    }
    
    /**
     * Checks the direct children by name first and then, if recursive, searches each child's
     * subtree in order, returning the first match or null.
     */
    private SDTable findChildTable(String tblName, boolean recursive)
    {
        SDTable child;
        
        for(Iterator<SDTable> children = mChildren.iterator(); children.hasNext(); )
        {
            child = children.next();
            if( child.mName.equals(tblName) )
                return child;
        }

        if(recursive)
        {
             SDTable result = null;
             for(Iterator<SDTable> children = mChildren.iterator(); children.hasNext(); )
             {
                 child = children.next();
                 result = child.findChildTable(tblName, recursive);
                 if( result != null )
                     return result;
             }
        }
        return null;
    }

    public SDElement getNext()
    {
        return mNext;
    }

    public void setNext(SDElement next)
    {
        this.mNext = next;
    }
    
    /**
     * The new column is owned by this parent but held only by the child as its start-index column;
     * it is neither added to mColumns nor registered with the document.
     */
    private SDColumn addChildTable(SDTable child, boolean addToChildren)
    {
        SDColumn column = new SDColumn(this,
                                       child.getName(),
                                       ScalableArray.DataType.DT_INT,
                                       mDoc.createUniqueID());
        if(addToChildren)
            mChildren.add(child);
        return column;
    }


    /**
     * Returns a column of this table with the same name if the document finds one, ignoring the
     * requested type, instead of creating a duplicate. New columns are appended, so creation order
     * sets the order used by addColumnData and the binary format.
     */
    public SDColumn createColumn(String colName, ScalableArray.DataType type)
    {
        SDColumn column;
        SDColumn [] cols = mDoc.findColumns(colName, this);
        if( cols != null)
        {
            for(SDColumn col : cols)
            {
                if(col.getParent() == this)
                    return col;
            }
        }

        column = new SDColumn(this, colName, type, mDoc.createUniqueID());
        mColumns.add(column);
        mDoc.registerElement(column);
        
        return column;
    }


    protected SDColumn getParentColumn()
    {
        return mParentIdxCol;
    }

    public SDElement getParent()
    {
        return mParent;
    }

    protected ScalableContext getContext()
    {
        return mDoc.getContext();
    }

    public SDColumn getColumn(int idx)
    {
        return mColumns.get(idx);
    }

    public SDColumn getColumn(String colName)
    {
        for(Iterator<SDColumn> cols = mColumns.iterator(); cols.hasNext();)
        {
            SDColumn col = cols.next();
            if( col.getName().equals(colName) )
                return col;
        }
        return null;
    }
    
    /**
     * Append a record to this table. The parent table will
     * also be updated if necessary.
     */
    public void addColumnData(String[] data, int sz)
    {
        // Only the first sz entries count, so a larger reused buffer can be passed; a length-10
        // buffer with sz 5 for a five-column table gives size 5, and any mismatch throws.
        int size = Math.min(sz, data.length);
        if( size != mColumns.size() )
            throw 
                new RuntimeException("The array size of the data is " + 
                                     size + " (" + 
                                     mColumns.size() + 
                                     " is expected)");
     
        // Calling this again before closeRecord overwrites the same record rather than appending a
        // new one.
        int recNo = this.getRecordNo();
        for(int i = 0; i < size; i++)
        {
            mColumns.get(i).setValueAsString(recNo, data[i]);
        }
    }

    /**
     * Returns the start-index column of the direct child with that name, or null.
     */
    private SDColumn getChildColumn(String tblName)
    {
        for(Iterator<SDTable> itTable = mChildren.iterator(); itTable.hasNext();)
        {
            SDTable table = itTable.next();
            if(table.getName().equals(tblName) )
                return table.mParentChildStartIdxCol;
        }
        return null;
    }

    protected int getCacheSize()
    {
        return mDoc.getCacheSize();
    }
    
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("SDTable");
        sb.append(":name=").append(this.mName);
        sb.append(":full_path=").append(this.getFullPath());
        if( getParent() != null )
            sb.append(":parent=").append(getParent().getName());
        sb.append(":mCurrRecNo=").append(this.mCurrRecNo);
        sb.append(":mCurrSizeIsClose=").append(this.mCurrRecIsClose);
        sb.append(":mColumns.size=").append(mColumns.size());
        
        return sb.toString();
    }

    public int getColumnCount()
    {
        return mColumns.size();
    }
    
    /**
     * Includes the open record; an empty table returns 0.
     */
    public int size()
    {
        return mCurrRecNo + 1;
    }    
}
