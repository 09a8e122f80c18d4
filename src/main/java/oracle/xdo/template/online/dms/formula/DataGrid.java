package oracle.xdo.template.online.dms.formula;

import java.util.List;

import oracle.xdo.template.online.dms.api.DataMatrix;

/**
 *  Expose the tabular data for formula computation. 
 */
public interface DataGrid extends DataMatrix 
{

     /**
      * A node in a group traversal at one level; next() and hasNext() walk the sibling groups, and
      * parentGroup() leads to the enclosing level.
      */
     public static interface Group
     {
          public List<Object> getData();

          public List<Object> getLabels();
          
          /**
           * Indices of the detail rows belonging to this group, expressed as row positions in the
           * full 2D grid.
           */
          public List<Integer> getDetailedRowIndices();

          public int getLevel();

          public Group next();

          public Group parentGroup();

          public boolean hasNext();
     }
     
     /**
      * Handle on one datum cell at a row and column index; measures are read and written by
      * measure index.
      */
     public static interface Accessor
     {
          public int getRowIndex();

          public int getColumnIndex();

          public List<Object> getData()
               throws FormulaException;

          public boolean isNullData();

          public Number getMeasure(int measureIndex)
               throws FormulaException;

          public void setMeasure(int measureIndex, Number value)
               throws FormulaException;
          
          public DataGrid getDataGrid();
     }
          
     /**
      * One projected table row; rows are Comparable so the row list can be ordered.
      */
     public static interface Row extends Comparable<Row>
     {
          public List<Object> getData();

          public List<Object> getLabels();

          public List<Object> getCells();

          public void setMeasureAt(int measureIndex, Number value);

          public Accessor getAccessor();
     }

     /**
      * Get the value for the specified table axis. 
      * @param edgeIndex 0&rarr;ROW; 1&rarr;COLUMN
      * @param level the group level index
      * @param position the position within the level
      * @return value 
      */
     public Object getValue(int edgeIndex, int level, int position)
          throws FormulaException;


     /**
      * Writes a value at the same edge, level and position addressing that getValue reads.
      */
     public void setValue(int edgeIndex, int level, int position, Object value)
          throws FormulaException;

     
     /**
      * Get the row edge labels that defines groups.
      */
     public List<Object> getRowLabelValues(int groupLevelIndex);

     /**
      * Get the column edge labels that defines groups.
      */
     public List<Object> getColumnLabelValues(int groupLevelIndex);
     

     /**
      * Get the row indices (within a complete 2D grid) for the detailed data
      * for the specified group index. 
      */ 
     public List<Integer> getDetailedRowIndices(int groupIndex);
     
     /**
      * Get all the row indices (within a complete 2D grid) for the detailed data
      * for all the group index. 
      */ 
     public List<Integer> getGroupRowIndices();

     /**
      * Get all the column indices (within a complete 2D grid) for the detailed data
      * for all the group index. 
      */ 
     public List<Integer> getGroupColumnIndices();
     
     
     /**
      * Row indices touched by formula updates; the setter below replaces the whole list rather
      * than merging into it.
      */
     public List<Integer> getUpdatedRowIndices();

     public List<Integer> getUpdatedColumnIndices();

     
     public void setUpdatedRowIndices(List<Integer> updatedRowIndices);

     public void setUpdatedColumnIndices(List<Integer> updatedColumnIndices);
     
     
     /**
      * Initialize the group traversal starting point. 
      * @param level the group level
      * @return the <tt>Group</tt>. <tt>null</tt> is returned if it reaches the
      * last group at the specified depth.
      */
     public Group getStartGroupAtLevel(int level);


     /**
      * Get row headers. An empty row header is <tt>null</tt>.
      */
     public List<String> getRowHeaders();
     
     
     /**
      * Get column headers. An empty column header is <tt>null</tt>.
      */
     public List<String> getColumnHeaders();


     /**
      * @return All datum accessors for the data grid. 
      */
     public List<Accessor> getDatumAccessors();

     /**
      * @return The projected tabular data. Each row represents one data member
      *         from a datum. 
      */
     public List<Row> getTableRows();


     /**
      * Returns true if a data sort sequence is used. 
      */
     public boolean hasDataSort();

     
     /**
      * Get data sort sequence (0-based). A data sort sequence 
      * is generated from having single cell value on the table's edges. 
      * @return <tt>null</tt> if no sort sequence is generated.
      */
     public int[] getSortSequence();

     /**
      * Direction per entry of the sort sequence, so it is read index by index alongside
      * getSortSequence().
      */
     public int[] getSortDirection();

     public void setSortSequence(int[] sortSequence);

     public void setSortDirection(int[] sortDirection);
}
