/*
 * Declares a writable view over table data that extends ReadView. Callers can add plain,
 * transient-flagged or formula columns and read typed cell values by view row and column. The view
 * maps its rows back to table rows and can test cells against predicates. It also groups rows,
 * compares rows across sort columns, and navigates parent-child links through child tables, child
 * row ranges and ancestor rows. calculatePath turns an xpath into an int path, and
 * getInternalColumn exposes the underlying column objects.
 */
package oracle.xdo.template.mobile.dms.dataset;

import java.util.Date;
import java.util.List;

import oracle.xdo.template.mobile.dms.common.IData;
import oracle.xdo.template.mobile.dms.common.IPredicate;
import oracle.xdo.template.mobile.dms.formula.DataField;

public interface View extends ReadView
{

 	public View copy();

	public int addColumn(String name);
	  
	public int addColumn(String name, boolean transient_flag);
		 
	public int addFormulaColumn(String path,DataField field);
 		
	public String getContextPath();
	
	public Table getContextTable();

	public DataSet getDataSet();

	public int getColumnCount();
	
	public int getRowCount();

	public String getXPath(int col);
	
	public String getColumnName(int col);

	public IData.TYPE getType(int col); 
  
	public boolean isEmptyOrNull(int row,int col);
  
	public String getString(int row,int col);
	
	public int getIndex(int row, int col);
  	
	public Date getDate(int row,int col);
	
	public double getDoubleValue(int row,int col);
  
	public int getIntValue(int row,int col);

	public long getLongValue(int row,int col);
  
	public Object getValue(int row,int col);
		
	public int getTableRow(int row);
  
	public boolean evaluate(int row,int col,IPredicate expr);

	public int hashCode(int row,int col);
	
	public int compare(int row1,int row2, int[] sortCols, int[] direction);

	public boolean equals(int row1,int row2,int col);
	
  	public Grouping group(int col, ViewSubset subset);
  
  	public Grouping group(int col, ViewSubset subset, List<IPredicate> ORKeyValues);
  
    /*
  	 * return row position in current table, associated with row in a child table
  	 */
  	public int getAncesterRow(int row,int level);

	public Table getChildTable(int col);
	
	/**
	 * The child row range is returned as a two-element start and end pair.
	 */
	public int[] getChildRows(int row,int col);
	
	public int[] calculatePath(String xpath);

	public Column getInternalColumn(String fieldname);
  
	public Column getInternalColumn(int col);

	public void printDiagnostics();
}
