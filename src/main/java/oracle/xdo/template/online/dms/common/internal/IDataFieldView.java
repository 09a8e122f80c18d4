/*
 * Extends the field view with access to a data field's rows: its data type, a date by row index,
 * the set of distinct values over all rows or given rows, and contains, starts-with and ends-with
 * tests on one row.
 */
package oracle.xdo.template.online.dms.common.internal;

import java.util.Date;
import java.util.List;
import java.util.Set;

import oracle.xdo.template.online.dms.common.IData;

/**
 * A data field's column in a view of the data set.
 */
public interface IDataFieldView
    extends IFieldView
{
    public IData.TYPE getType();

    public Date getDate(int index);

    public Set<String> getListOfValues();

    public Set<String> getListOfValues(List<Integer> indices);

    public boolean contains(int row, char[] findMC, char[] findLC);

    public boolean startsWith(int row, char[] findMC, char[] findLC);

    public boolean endsWith(int row, char[] findMC, char[] findLC);
}
