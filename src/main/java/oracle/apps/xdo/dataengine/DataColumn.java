package oracle.apps.xdo.dataengine;

/**
 * A query column that is not an element of the output; it holds the value of the current row.
 */
public class DataColumn
{
    /**
     * The column's text in the current row; XMLPGEN.setValues sets it for each row.
     */
    public String oldvalue;
}
