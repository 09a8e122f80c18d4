/*
 * Joins two ViewImpl views over the same DataSet into one read view. Rows of the view at the given
 * xpath come first, followed by rows of a view built on the parent of that view's context path.
 * Row counts are fixed at construction. Columns are added to both views, and the main view's index
 * is returned. Only getString switches views by row number; the other accessors, types, names,
 * comparisons and hashes read the main view. copy returns null.
 */
package oracle.xdo.template.mobile.dms.dataset;

import java.util.Date;

import oracle.xdo.template.mobile.dms.common.internal.IExpressionFieldView;

public class OuterView implements ReadView
{
    private View mView = null;
    private View[] mViews = null;

    int mRowNoMain = 0;

    /**
     * Combined row count returned by getRowCount.
     */
    int mRowNo = 0;
    int mColNo = 0;

    public OuterView(DataSet ds, String xpath)
    {
        mView = new ViewImpl(ds, xpath);

        // The row count is captured once; getColumnCount reads the main view, so it counts
        // columns added later.
        mRowNoMain = mView.getRowCount();
        mColNo = mView.getColumnCount();
        mViews = new View[1];
        // The second view is built on the parent path of the main view's context.
        mViews[0] = new ViewImpl(ds, XmlUtil.parent(mView.getContextPath()));
        // For example, 10 main rows and 3 parent rows give 13 rows.
        mRowNo = mRowNoMain + mViews[0].getRowCount();
    }

    public View copy()
    {
        return null;
    }

    public int addColumn(String xpath)
    {
        int i = mView.addColumn(xpath);
        // Adding the same column to the second view lets getString use one column number for both
        // views.
        mViews[0].addColumn(xpath);

        return i;
    }

    public int addColumn(String xpath, boolean materialize)
    {
        int i = mView.addColumn(xpath);
        mViews[0].addColumn(xpath);

        return i;
    }

    public int addFormulaColumn(String formulaName,
                                IExpressionFieldView exprColumn)
    {
        int i = mView.addFormulaColumn(formulaName, exprColumn);
        mViews[0].addFormulaColumn(formulaName, exprColumn);

        return i;
    }

    public String getContextPath()
    {
        return mView.getContextPath();
    }

    public Table getContextTable()
    {
        return mView.getContextTable();
    }

    public String getColumnName(int col)
    {
        return mView.getColumnName(col);
    }

    public String getXPath(int col)
    {
        return mView.getXPath(col);
    }

    public int getColumnCount()
    {
        return mView.getColumnCount();
    }

    public int getRowCount()
    {
        return mRowNo;
    }

    public int getColumn(String name)
    {
        return mView.getColumn(name);
    }

    public TYPE getType(int col)
    {
        return mView.getType(col);
    }

    public boolean isEmptyOrNull(int row, int col)
    {
        return mView.isEmptyOrNull(row, col);
    }

    public String getString(int row, int col)
    {
        // Rows below mRowNoMain come from the main view, and later rows are shifted into the
        // parent view: with 10 main rows, row 12 reads row 2 of the parent view.
        if (row < mRowNoMain)
        {
            return mView.getString(row, col);
        }
        else
        {
            return mViews[0].getString(row - mRowNoMain, col);
        }
    }

    public Date getDate(int row, int col)
    {
        return mView.getDate(row, col);
    }

    public double getDoubleValue(int row, int col)
    {
        return mView.getDoubleValue(row, col);
    }

    public int getIntValue(int row, int col)
    {
        return mView.getIntValue(row, col);
    }

    public long getLongValue(int row, int col)
    {
        return mView.getLongValue(row, col);
    }

    public Object getValue(int row, int col)
    {
        return mView.getValue(row, col);
    }

    public int compare(int row1, int row2, int[] sortCols, int[] direction)
    {
        return mView.compare(row1, row2, sortCols, direction);
    }

    public int hashCode(int row, int col)
    {
        return mView.hashCode(row, col);
    }

    public void printDiagnostics()
    {
        mView.printDiagnostics();
    }

}
