/*
 * Declares a writable view over dataset tables that extends ReadView. It adds copying, and adding
 * columns by name, with a copyColor flag or from a DataField formula. It also gives typed cell
 * access by row and column index, row comparison, equality and hashing, grouping of a ViewSubset
 * of rows optionally under predicates, and navigation to ancestor rows, child tables and child row
 * ranges.
 */
package oracle.xdo.template.online.dms.dataset;

import java.util.Date;
import java.util.List;

import oracle.xdo.template.online.dms.common.IData;
import oracle.xdo.template.online.dms.common.IPredicate;
import oracle.xdo.template.online.dms.formula.DataField;

public interface View extends ReadView {
  
  public View copy();
  
  public int addColumn(String name);  
  
	public int addColumn(String name, boolean copyColor);  
  
  public int addFormulaColumn(String name, DataField formula);
  
	public String getContextPath();

	public Table getContextTable();

	public DataSet getDataSet();

	public int getColumnCount();

	public int getRowCount();

	public String getXPath(int col);

	public String getColumnName(int col);

	public IData.TYPE getType(int col);

	public boolean isEmptyOrNull(int row, int col);

	public String getString(int row, int col);

  public int getIndex(int row, int col);
  
	public Date getDate(int row, int col);

	public double getDoubleValue(int row, int col);

	public int getIntValue(int row, int col);

	public long getLongValue(int row, int col);
  
	public Object getValue(int row, int col);

  public int getTableRow(int row);

	public boolean evaluate(int row, int col, IPredicate predicate);

	public int hashCode(int row, int col);

	/**
	 * TableImpl has the same signature and compares sort columns in order, reversing a column when
	 * its direction is -1.
	 */
	public int compare(int row1, int row2, int[] sortCols, int[] direction);

	public boolean equals(int row1, int row2, int col);

	public Grouping group(int col, ViewSubset rows);

	/**
	 * Same as the previous group, with a list of predicates passed as well.
	 */
	public Grouping group(int col, ViewSubset rows, List<IPredicate> predicates);

	public int getAncesterRow(int row, int level);

	public Table getChildTable(int col);

	/**
	 * TableImpl's matching method returns the first child row and its bound, or null for a bad
	 * column.
	 */
	public int[] getChildRows(int row, int col);

  public int[] calculatePath(String xpath);

  public Column getInternalColumn(String name);
  
  public Column getInternalColumn(int col);
 	public void printDiagnostics();
 }
