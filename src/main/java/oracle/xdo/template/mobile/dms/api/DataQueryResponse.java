/*
 * Exposes a query result as a property bag plus a Selection, whose row and column headers are
 * trees of labelled Field nodes and whose values are fetched for any pair of row and column
 * Fields.
 */
package oracle.xdo.template.mobile.dms.api;

import java.util.List;

import oracle.xdo.template.mobile.dms.common.DataQueryException;
import oracle.xdo.template.mobile.dms.common.TreeNode;

public interface DataQueryResponse
{
    public String[] getPropertyNames();

    public boolean containsProperty(final String name);

    public Object getProperty(final String name);

    public void setProperty(final String name, final Object value);

    public void removeProperty(final String name);

    public Selection getSelection();

    public interface Selection
    {
       public interface Field
       {
          public String getLabel();
       }

       public TreeNode<Field> getRows();

       public TreeNode<Field> getColumns();

       /**
        * Takes one row Field and one column Field and returns the values at their intersection as
        * a list; it can throw DataQueryException.
        */
       public List<Object> getData(final Field row, final Field column) throws DataQueryException;
    }
}
