/*
 * Stores the values of one table column, first in a SmallArray and then, once the column grows
 * past the small limit, in a disk-backed ScalableArray obtained through the owning SDTable's
 * context and cache size. Every add, set and get call branches on whether mDataSmall is still
 * non-null, so exactly one of the two arrays is active at a time. The switch is one-way:
 * convertSmall2Large copies the small contents into a new large array, and mDataSmall is then
 * dropped. Adds switch when the size reaches 1024, sets switch on an index of 1024 or more, and
 * sort always switches. saveModelToBin and loadModelFromBin persist only the column name and type,
 * not the values.
 */
package oracle.xdo.common.scalable.dom;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.util.Date;

import oracle.xdo.common.scalable.InternStrScalable;
import oracle.xdo.common.scalable.ScalableArray;
import oracle.xdo.common.scalable.ScalableArray.DataType;
import oracle.xdo.common.scalable.ScalableContext;
import oracle.xdo.common.scalable.SmallArray;
import oracle.xdo.common.xml.table.util.DataIO;

public class SDColumn implements SDElement
{
    private String mColName;
    /**
     * Stays -1 only if a caller passes -1; both constructors overwrite it.
     */
    private int mColumnUniqueID = -1;
    
    /**
     * Active storage while non-null; once the large array takes over it is set to null and never
     * recreated for this object.
     */
    private SmallArray mDataSmall;
    private ScalableArray mDataLarge;
    private DataType mType;    
    
    private SDTable mTableOwner;
    private String mFullPath;
    private SDElement mNext;

    /**
     * Starts every new column in small mode with the given type, so no large array exists until
     * the first switch.
     */
    public SDColumn(SDTable owner, String colName, DataType type, int uniqID) {
        mTableOwner = owner;
        mColName = colName;
        mType = type;        
        mDataSmall = new SmallArray(mType);
        mColumnUniqueID = uniqID;
    }
    
    /**
     * Leaves the name, type and both arrays null. loadModelFromBin must be called before any value
     * access, since size and the getters would otherwise dereference a null array.
     */
    protected SDColumn(SDTable owner, int uniqID) {
        mTableOwner = owner;
        mColumnUniqueID = uniqID;
    }


    public int getUniqueID() {
        return mColumnUniqueID;
    }

    /**
     * Remove internal temporary files.
     */
    public void close() {
        // Only the large array is released; a column still in small mode keeps its data and stays
        // usable.
        if(mDataLarge != null) {
            mDataLarge.close();
            mDataLarge = null;
            mDataSmall = null;
        }
    }

    public String getName() {
        return mColName;
    }
    
    public String getFullPath() {        
        // The path is built once from the owner's path and cached, so later changes to the owner's
        // path are not reflected here.
        if(mFullPath == null) {
            mFullPath = mTableOwner.getFullPath() + "/" + mColName;            
        }
        return mFullPath;
    }
    
    public DataType getType() {
        return mType;
    }

    public SDElement getParent() {
        return mTableOwner;
    }


    /**
     * Sorting is only available on ScalableArray, so a small column is converted first and stays
     * large afterwards. The index array and the constant are passed unchanged to sortByBTree, and
     * its result is returned as is.
     */
    public ScalableArray sort(ScalableArray theIndex) {
        ScalableArray result = null;
        if(mDataSmall != null) {
            mDataLarge = convertSmall2Large(mDataSmall);
            mDataSmall = null;
        }
        result = mDataLarge.sortByBTree(theIndex, 0x8000);
        
        return result;        
    }
    
    /**
     * Copies each non-null slot to the same index in a new large array, so positions are preserved
     * and null slots are simply left unset. Strings are moved as the int values the small array
     * holds for them, not re-read as text. Dates travel as longs, like longs themselves. A type
     * not named in the switch yields an empty large array.
     */
    protected ScalableArray convertSmall2Large(SmallArray smallArr) {
        ScalableArray largeArr = new ScalableArray(getContext(), mType, getCacheSize());
        int i;
        switch(mType) {
        case DT_BOOL:
            for(i=0; i<smallArr.size(); i++) {
                if(!smallArr.isNull(i)) {
                    largeArr.setValueAsBoolean(i, smallArr.getValueAsBoolean(i));
                }
            }
        break;
        case DT_INT:
        case DT_STRING:
            for(i=0; i<smallArr.size(); i++) {
                if(!smallArr.isNull(i)) {
                    largeArr.setValueAsInt(i, smallArr.getValueAsInt(i));
                }
            }
        break;
        case DT_DOUBLE:
            for(i=0; i<smallArr.size(); i++) {
                if(!smallArr.isNull(i)) {
                    largeArr.setValueAsDouble(i, smallArr.getValueAsDouble(i));
                }
            }
        break;
        case DT_DATE:
        case DT_LONG:
            for(i=0; i<smallArr.size(); i++) {
                if(!smallArr.isNull(i)) {
                    largeArr.setValueAsLong(i, smallArr.getValueAsLong(i));
                }
            }
        break;
        case DT_BIGDECIMAL:
            for(i=0; i<smallArr.size(); i++) {
                if(!smallArr.isNull(i)) {
                    largeArr.setValueAsBigDecimal(i, smallArr.getValueAsBigDecimal(i));
                }
            }
        break;    
        }
        return largeArr;
    }

    /**
     * The context, the intern table and the cache size all come from the owning table, so a column
     * cannot create storage without its owner.
     */
    private ScalableContext getContext() {
        return mTableOwner.getContext();
    }

    private InternStrScalable getInternStr() {
        return mTableOwner.getContext().getInternStrScalable();
    }
    
    private int getCacheSize() {
        return mTableOwner.getCacheSize();
    }

    public SDElement getNext() {
        return mNext;
    }

    public void setNext(SDElement next) {
        mNext = next;
    }
    
    public SDTable getTable() {
        return mTableOwner;
    }

    /**
     * Appends at the current size. For example, with 1023 values stored, this add makes the size
     * 1024, which triggers the conversion, and every later add goes straight to the large array.
     * Strings go through the owner's intern table while in small mode.
     */
    public void addValueAsString(String val) {
        if(mDataSmall != null) {
            mDataSmall.setValueAsString(getInternStr(), mDataSmall.size(), val);
            if(mDataSmall.size() >= 1024) {
                mDataLarge = convertSmall2Large(mDataSmall);
                mDataSmall = null;
            }
        }
        else {
            mDataLarge.addValueAsString(val);
        }
    }

    public void addValueAsBoolean(boolean val) {
        if(mDataSmall != null) {
            mDataSmall.setValueAsBoolean(mDataSmall.size(), val);
            if(mDataSmall.size() >= 1024) {
                mDataLarge = convertSmall2Large(mDataSmall);
                mDataSmall = null;
            }
        }
        else {
            mDataLarge.addValueAsBoolean(val);
        }
    }

    public void addValueAsInt(int val) {
        if(mDataSmall != null) {
            mDataSmall.setValueAsInt(mDataSmall.size(), val);
            if(mDataSmall.size() >= 1024) {
                mDataLarge = convertSmall2Large(mDataSmall);
                mDataSmall = null;
            }
        }
        else {
            mDataLarge.addValueAsInt(val);
        }
    }

    public void addValueAsLong(long val) {
        if(mDataSmall != null) {
            mDataSmall.setValueAsLong(mDataSmall.size(), val);
            if(mDataSmall.size() >= 1024) {
                mDataLarge = convertSmall2Large(mDataSmall);
                mDataSmall = null;
            }
        }
        else {
            mDataLarge.addValueAsLong(val);
        }
    }

    public void addValueAsDate(Date val) {
        if(mDataSmall != null) {
            mDataSmall.setValueAsDate(mDataSmall.size(), val);
            if(mDataSmall.size() >= 1024) {
                mDataLarge = convertSmall2Large(mDataSmall);
                mDataSmall = null;
            }
        }
        else {
            mDataLarge.addValueAsDate(val);
        }
    }

    public void addValueAsDouble(double val) {
        if(mDataSmall != null) {
            mDataSmall.setValueAsDouble(mDataSmall.size(), val);
            if(mDataSmall.size() >= 1024) {
                mDataLarge = convertSmall2Large(mDataSmall);
                mDataSmall = null;
            }
        }
        else {
            mDataLarge.addValueAsDouble(val);
        }
    }

    public void addValueAsBigDecimal(BigDecimal val) {
        if(mDataSmall != null) {
            mDataSmall.setValueAsBigDecimal(mDataSmall.size(), val);
            if(mDataSmall.size() >= 1024) {
                mDataLarge = convertSmall2Large(mDataSmall);
                mDataSmall = null;
            }
        }
        else {
            mDataLarge.addValueAsBigDecimal(val);
        }
    }
    
    /**
     * The position, not the size, decides the switch. An index below 1024 writes into the small
     * array, while an index of 1024 or more converts the column first and then writes into the
     * large array at that index.
     */
    public void setValueAsString(int idx, String val) {
        if(mDataSmall != null) {
            if(idx >= 1024) {
                 mDataLarge = convertSmall2Large(mDataSmall);
                 mDataSmall = null;
                 mDataLarge.setValueAsString(idx, val);
            }
            else {
                // The small array needs the intern table to turn the text into its stored form.
                mDataSmall.setValueAsString(getInternStr(), idx, val);
            }
        }
        else {
            mDataLarge.setValueAsString(idx, val);
        }
    }

    public void setValueAsBoolean(int idx, boolean val) {
        if(mDataSmall != null) {
            if(idx >= 1024) {
                 mDataLarge = convertSmall2Large(mDataSmall);
                 mDataSmall = null;
                 mDataLarge.setValueAsBoolean(idx, val);
            }
            else {
                mDataSmall.setValueAsBoolean(idx, val);
            }
        }
        else {
            mDataLarge.setValueAsBoolean(idx, val);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("SDColumn");
        sb.append(":name=").append(getName());
        sb.append(":full_path=").append(getFullPath());
        sb.append(":parent=").append(getParent().getName());
        // At most one of these branches appends a size, depending on which array is active.
        if(mDataSmall != null)
            sb.append(":size=").append(mDataSmall.size());
        if(mDataLarge != null)
            sb.append(":size=").append(mDataLarge.size());
        return sb.toString();
    }
    
    public void setValueAsInt(int idx, int val) {
        if(mDataSmall != null) {
            if(idx >= 1024) {
                mDataLarge = convertSmall2Large(mDataSmall);
                mDataSmall = null;
                mDataLarge.setValueAsInt(idx, val);
            }
            else {
                mDataSmall.setValueAsInt(idx, val);
            }
        }
        else {
            mDataLarge.setValueAsInt(idx, val);
        }
    }

    public void setValueAsLong(int idx, long val) {
        if(mDataSmall != null) {
            if(idx >= 1024) {
                mDataLarge = convertSmall2Large(mDataSmall);
                mDataSmall = null;
                mDataLarge.setValueAsLong(idx, val);
            }
            else {
                mDataSmall.setValueAsLong(idx, val);
            }
        }
        else {
            mDataLarge.setValueAsLong(idx, val);
        }
    }

    public void setValueAsDate(int idx, Date val) {
        if(mDataSmall != null) {
            if(idx >= 1024) {
                mDataLarge = convertSmall2Large(mDataSmall);
                mDataSmall = null;
                mDataLarge.setValueAsDate(idx, val);
            }
            else {
                mDataSmall.setValueAsDate(idx, val);
            }
        }
        else {
            mDataLarge.setValueAsDate(idx, val);
        }
    }

    public void setValueAsDouble(int idx, double val) {
        if(mDataSmall != null) {
            if(idx >= 1024) {
                mDataLarge = convertSmall2Large(mDataSmall);
                mDataSmall = null;
                mDataLarge.setValueAsDouble(idx, val);
            }
            else {
                mDataSmall.setValueAsDouble(idx, val);
            }
        }
        else {
            mDataLarge.setValueAsDouble(idx, val);
        }
    }

    public void setValueAsBigDecimal(int idx, BigDecimal val) {
        if(mDataSmall != null) {
            if(idx >= 1024) {
                mDataLarge = convertSmall2Large(mDataSmall);
                mDataSmall = null;
                mDataLarge.setValueAsBigDecimal(idx, val);
            }
            else {
                mDataSmall.setValueAsBigDecimal(idx, val);
            }
        }
        else {
            mDataLarge.setValueAsBigDecimal(idx, val);
        }
    }
    
    /**
     * Reads from whichever array is active; the small array resolves strings through the shared
     * intern table.
     */
    public String getValueAsString(int idx) { 
        if(mDataSmall != null) {
            return mDataSmall.getValueAsString(getInternStr(), idx);
        }
        else {
            return mDataLarge.getValueAsString(idx);
        }
    }
    public boolean getValueAsBoolean(int idx) { 
        if(mDataSmall != null) {
            return mDataSmall.getValueAsBoolean(idx);
        }
        else {
            return mDataLarge.getValueAsBoolean(idx);
        }    
    }
    public int getValueAsInt(int idx) { 
        if(mDataSmall != null) {
            return mDataSmall.getValueAsInt(idx);
        }
        else {
            return mDataLarge.getValueAsInt(idx);
        }
    }
    public long getValueAsLong(int idx) { 
        if(mDataSmall != null) {
            return mDataSmall.getValueAsLong(idx);
        }
        else {
            return mDataLarge.getValueAsLong(idx);
        }
    }
    public double getValueAsDouble(int idx) { 
        if(mDataSmall != null) {
            return mDataSmall.getValueAsDouble(idx);
        }
        else {
            return mDataLarge.getValueAsDouble(idx);
        }   
    }
    public Date getValueAsDate(int idx) { 
        if(mDataSmall != null) {
            return mDataSmall.getValueAsDate(idx);
        }
        else {
            return mDataLarge.getValueAsDate(idx);
        }   
    }
    public BigDecimal getValueAsBigDecimal(int idx) { 
        if(mDataSmall != null) {
            return mDataSmall.getValueAsBigDecimal(idx);
        }
        else {
            return mDataLarge.getValueAsBigDecimal(idx);
        }
    }

    /**
     * Boxes the value according to the column type. A date is read back as its long value and
     * wrapped in a new Date, and a type not named in the switch returns null.
     */
    public Object getValueAsObject(int idx) { 
        Object result=null;
        switch(mType) {
        case DT_BOOL:
            result = getValueAsBoolean(idx);
        break;
        case DT_INT:
            result = new Integer(getValueAsInt(idx));
        break;
        case DT_STRING:
            result = getValueAsString(idx);
        break;
        case DT_DOUBLE:
            result = new Double(getValueAsDouble(idx));
        break;
        case DT_DATE:
            result = new Date(getValueAsLong(idx));
        break;
        case DT_LONG:
            result = new Long(getValueAsLong(idx));
        break;
        case DT_BIGDECIMAL:
            result = getValueAsBigDecimal(idx);
        break;    
        }

        return result;
    }

    /**
     * Reports the element count of the active array. A column built with the protected constructor
     * and not yet loaded has neither array and fails here.
     */
    public int size() {
        if(mDataSmall != null) 
            return mDataSmall.size();
        else 
            return mDataLarge.size();
    }

    /**
     * A safe way to get record count from this known data type.
     */     
    public int recCount() {
        if(mDataSmall != null) 
            return mDataSmall.recCount();
        else 
            return mDataLarge.recCount();        
    }
    
    /**
     * Appends the value at idx to the end of dst only when dst has the same type as this column.
     * Dates are added as longs, matching how they are stored. On a type mismatch a null is
     * appended instead, so dst still grows by one entry.
     */
    public void getAndAddValueTo(ScalableArray dst, int idx) {
        DataType dstType = dst.getType();
        if(dstType == mType) {
            switch(dstType) {
            case DT_BOOL:
                dst.addValueAsBoolean(getValueAsBoolean(idx));
            break;
            case DT_INT:
                dst.addValueAsInt(getValueAsInt(idx));
            break;
            case DT_STRING:
                dst.addValueAsString(getValueAsString(idx));
            break;
            case DT_DOUBLE:
                dst.addValueAsDouble(getValueAsDouble(idx));
            break;
            case DT_DATE:
                dst.addValueAsLong(getValueAsLong(idx));
            break;
            case DT_LONG:
                dst.addValueAsLong(getValueAsLong(idx));
            break;
            case DT_BIGDECIMAL:
                dst.addValueAsBigDecimal(getValueAsBigDecimal(idx));
            break;
            }
        }
        else {
            dst.addNullValue();
        }
    }
    
    /**
     * Writes the name and then the type ordinal as a short. loadModelFromBin reads them back in
     * the same order.
     */
    protected void saveModelToBin(RandomAccessFile raf)
        throws IOException 
    {
        DataIO.writeStr(raf, mColName);
        raf.writeShort(mType.ordinal());
    }
    
    protected void loadModelFromBin(RandomAccessFile raf, StringBuilder sb, int recNo)
        throws IOException 
    {
        mColName = DataIO.readStr(raf, sb);
        int ordinal = raf.readShort();
        // A negative ordinal falls back to the string type.
        if(ordinal >= 0)
            mType = DataType.values()[ordinal];
        else 
            mType = DataType.DT_STRING;
        
        // The expected record count picks the storage up front with the same 1024 threshold used
        // by the add and set methods. For example, recNo 5000 creates a ScalableArray directly,
        // while recNo 10 starts in small mode.
        if(recNo < 1024) {
            mDataSmall = new SmallArray(mType);            
        }
        else {
            mDataLarge = new ScalableArray(getContext(), mType, getCacheSize());
        }
    }    
}
