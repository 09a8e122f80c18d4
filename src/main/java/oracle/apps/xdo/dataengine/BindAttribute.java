package oracle.apps.xdo.dataengine;

/**
 * A bind variable found in a query, trigger, filter or expression: its name, its 1-based
 * position, the kind of statement it came from and, once known, its value.
 */
public class BindAttribute
{
    public String name;
    /**
     * The 1-based position of the JDBC marker; XMLPGEN binds by it, and DataSource replaces an
     * earlier bind at the same index.
     */
    public int index;
    /** SQL, PLSQL, FILTER, DE, XML or SUBQUERY; I or O for lexical call parameters */
    public String type;
    public Object source;
    public String value;
    /**
     * Integer.MAX_VALUE until a data type is set.
     */
    public int dataType = Integer.MAX_VALUE;
    public String dataFormat;

    public BindAttribute()
    {
    }

    public BindAttribute(String name, int index, String type, Object source)
    {
        this.name = name;
        this.index = index;
        this.type = type;
        this.source = source;
    }
}
