package oracle.apps.xdo.dataengine;

import java.util.ArrayList;

/**
 * A lexical definition: the call that returns its SQL expression, the call's parameters and
 * the expression it returned.
 */
public class FlexField
{
    public String name;
    public String type;
    public String plSqlCall;
    /**
     * The SQL text that takes the place of the lexical in the statement.
     */
    public String flexExpression;
    /** true when the expression depends on row values and is fetched again for each use */
    public boolean multiParse = false;
    public ArrayList parameters = new ArrayList();
}
