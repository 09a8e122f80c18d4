/*
 * Describes one column of a formula's data set, read by row number: typed getters and an
 * empty-or-null test per row, a comparison of two rows' values, a settable field index and a sort
 * direction that can be switched to descending.
 */
package oracle.xdo.template.online.dms.formula;

public interface DataField
{
     public abstract String getFieldID();
     
     public abstract int size();

     public abstract boolean isEmptyOrNull(int rowNo);

     public abstract void setDescendingOrder();

     public abstract int getSortDirection();         
     
     public boolean isExpression(); 

     public abstract Object getValue(int rowNo);

     public abstract String getString(int rowNo);

     public abstract double getDoubleValue(int rowNo);

     public abstract int getIntValue(int rowNo);
     
     public abstract long getLongValue(int rowNo);

     public abstract int getFieldIndex();

     public abstract void setFieldIndex(int idx);

     public abstract int compareRecords(int ridx, int ridx2);
}
