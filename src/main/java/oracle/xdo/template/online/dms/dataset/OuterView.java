/*
 * Read view that appends the rows of a second view after the main view's own rows; the second view
 * is built on the parent of the main view's context path. Columns added through this class go to
 * both views, so the same xpath is added to each, and the reported row count is the sum of both
 * row counts. Only getString maps rows past the main view to the parent view. Metadata, the other
 * getters, comparison and hashing all read from the main view with the row index unchanged.
 */
package oracle.xdo.template.online.dms.dataset;

import java.util.Date;

import oracle.xdo.template.online.dms.common.IData;
import oracle.xdo.template.online.dms.common.internal.IExpressionFieldView;

public class OuterView implements ReadView {

    private View     mView     = null;
    private View []  mViews    = null;
    /**
     * Number of rows in the main view; row indexes at or above this value address the parent view.
     */
    int mRowNoMain = 0;
    int mRowNo     = 0;
    int mColNo     = 0;

    public OuterView(DataSet ds, String xpath) {
            mView         = new ViewImpl(ds, xpath);
            mRowNoMain    = mView.getRowCount();
            mColNo        = mView.getColumnCount();
            mViews    =  new View[1];
            mViews[0] = new ViewImpl(ds, XmlUtil.parent(mView.getContextPath()));
            // The row count covers both views, is fixed at construction and is not updated by
            // later changes to either view.
            mRowNo        = mRowNoMain + mViews[0].getRowCount();
    }

    /**
     * No copy is produced; callers receive null.
     */
    public View copy() {
            return null;
    }

    /**
     * Returns the main view's column index; the same column is also added to the parent view so
     * that getString can read it there.
     */
    public int addColumn(String xpath) {
        int i = mView.addColumn(xpath);
        mViews[0].addColumn(xpath);
        return i;
    }

    public int addColumn(String xpath, boolean materialize) {
        int i = mView.addColumn(xpath);
        mViews[0].addColumn(xpath);
        return i;
    }

    public int addFormulaColumn(String formulaName,
                                IExpressionFieldView mExprTable) {
        int i = mView.addFormulaColumn(formulaName, mExprTable);
        mViews[0].addFormulaColumn(formulaName, mExprTable);
        return i;
    }


  @Override
  public String getContextPath() {
      return mView.getContextPath();
  }

  @Override
  public Table getContextTable() {
      return mView.getContextTable();
  }

  @Override
  public String getColumnName(int col) {
      return mView.getColumnName(col);
  }

  @Override
  public String getXPath(int col) {
      return mView.getXPath(col);
  }

  @Override
  public int getColumnCount() {
      return mView.getColumnCount();
  }

  @Override
  public int getRowCount() {
      return mRowNo;
  }

  @Override
  public int getColumn(String xpath) {
      return mView.getColumn(xpath);
  }

  @Override
  public IData.TYPE getType(int col) {
      return mView.getType(col);
  }

  @Override
  public boolean isEmptyOrNull(int row, int col) {
      return mView.isEmptyOrNull(row, col);

  }

  /**
   * Rows below mRowNoMain go to the main view; other rows are shifted down, so with 10 main rows,
   * row 12 reads row 2 of the parent view.
   */
  @Override
  public String getString(int row, int col) {
      return (row<mRowNoMain ?
              mView.getString(row, col) : mViews[0].getString
              (row-mRowNoMain, col));
  }


  @Override
  public Date getDate(int row, int col) {
      return mView.getDate(row, col);
  }

  @Override
  public double getDoubleValue(int row, int col) {
      return mView.getDoubleValue(row, col);
  }

  @Override
  public int getIntValue(int row, int col) {
      return mView.getIntValue(row, col);
  }

  @Override
  public long getLongValue(int row, int col) {
      return mView.getLongValue(row, col);
  }

  @Override
  public Object getValue(int row, int col) {
      return mView.getValue(row, col);
  }

  @Override
  public int compare(int row, int row1, int[] cols, int[] mult) {
      return mView.compare(row, row1, cols, mult);
  }

  @Override
  public int hashCode(int row, int col) {
      return mView.hashCode(row, col);
  }

         @Override
    public void printDiagnostics() {
        mView.printDiagnostics();
}
}
