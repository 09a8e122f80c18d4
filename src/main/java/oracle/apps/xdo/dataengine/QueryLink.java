package oracle.apps.xdo.dataengine;

/**
 * A link between two queries of a data template: parentQuery.parentColumn condition
 * childQuery.childColumn, and the join text built from it.
 */
public class QueryLink
{
    public String parentQuery;
    public String parentColumn;
    public String childQuery;
    public String childColumn;
    public String condition;
    public String linkStatement;
    /**
     * Both flags stay off unless set.
     */
    public boolean include = false;
    public boolean sort = false;
}
