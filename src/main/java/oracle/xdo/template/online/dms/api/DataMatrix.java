/*
 * Presents a grid of row and column headers with several datum values per cell: counts of rows,
 * columns, datums and header levels, labels per row or column index, the indices updated, and the
 * list of values at a row and column pair, which can throw FormulaException.
 */
package oracle.xdo.template.online.dms.api;

import java.util.List;

import oracle.xdo.template.online.dms.formula.FormulaException;

public interface DataMatrix
{
    public int getRowCount();

    public int getColumnCount();

    public int getDatumCount();

    public int getRowLevelCount();

    public int getColumnLevelCount();

    public List<String> getDatumHeaders();

    public List<Integer> getUpdatedRowIndices();

    public List<Integer> getUpdatedColumnIndices();

    public String getRowLabels(final int rowIndex);

    public String getColumnLabels(final int colIndex);

    public List<Object> getData(final int rowIndex, final int colIndex) throws FormulaException;
}
