package oracle.apps.xdo.dataengine;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Hashtable;

import oracle.apps.xdo.dataengine.datasource.http.HTTPParameter;

/**
 * A query of a data template: its statement as written, the statement to run (lexicals
 * substituted, binds in JDBC form), its bind variables, its connection and the elements
 * that take its columns.
 */
public class DataSource
{
    String _name;
    /**
     * Taken as an SQL query unless a type is set.
     */
    String _type = "sqlQuery";
    String _subType;
    String _sqlQuery;
    String _subsSQLQuery;
    Hashtable _params = new Hashtable();
    ArrayList _wsParams = new ArrayList();
    ArrayList _bindVariables = new ArrayList();
    ArrayList _columnElements = new ArrayList();
    ArrayList _summaryElements = new ArrayList();

    public String dataSourceRef;
    /**
     * When null, XMLPGEN runs the query on its own connection.
     */
    public Connection connection;
    /** lexical (&NAME) references, as BindAttributes whose name is the reference */
    public ArrayList _substitueVariables;
    /** true until the lexicals have been substituted once */
    public boolean first = true;
    /** true when a lexical depends on row values, so the statement is built again each time */
    public boolean multiParse = false;
    /**
     * When true, the next run reads the binds again from the statement to run, then clears it.
     */
    public boolean parsed = false;

    public DataSource(String name)
    {
        _name = name;
    }

    public String getName()
    {
        return _name;
    }

    public void setDataSourceType(String type)
    {
        _type = type;
    }

    public String getDataSourceType()
    {
        return _type;
    }

    public void setDataSourceSubType(String subType)
    {
        _subType = subType;
    }

    public void setSQLQuery(String query)
    {
        // The statement to run starts as the one written, until lexicals are substituted into it.
        _sqlQuery = query;
        _subsSQLQuery = query;
    }

    public String getSQLQuery()
    {
        return _sqlQuery;
    }

    public void setSubsSQLQuery(String query)
    {
        _subsSQLQuery = query;
    }

    public String getSubsSQLQuery()
    {
        return _subsSQLQuery;
    }

    public void setParameter(String name, String value)
    {
        // A null value is not stored, so getParameter gives null for it, as for an unknown name.
        if (value != null)
            _params.put(name, value);
    }

    public String getParameter(String name)
    {
        return (String) _params.get(name);
    }

    public void setWSParameter(HTTPParameter param)
    {
        _wsParams.add(param);
    }

    /** A bind found again (the statement is parsed once more) replaces the one at its place. */
    public void addBindVariable(BindAttribute bv)
    {
        // The list keeps the order of first finding; binds are set by their own index, so that
        // order does not matter.
        for (int i = 0; i < _bindVariables.size(); i++)
            if (((BindAttribute) _bindVariables.get(i)).index == bv.index)
            {
                _bindVariables.set(i, bv);
                return;
            }
        _bindVariables.add(bv);
    }

    public ArrayList getBindVariableList()
    {
        // The live list, not a copy.
        return _bindVariables;
    }

    public void addColumnElement(DataElement de)
    {
        _columnElements.add(de);
    }

    public void addSummaryElement(DataElement de)
    {
        _summaryElements.add(de);
    }
}
