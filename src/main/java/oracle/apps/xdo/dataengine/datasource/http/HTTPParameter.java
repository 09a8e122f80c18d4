package oracle.apps.xdo.dataengine.datasource.http;

/**
 * A parameter of an HTTP or web service data source: its name, its source expression and
 * its value.
 */
public class HTTPParameter
{
    public String name;
    /**
     * The expression the value comes from; value holds the result.
     */
    public String source;
    public String value;
}
