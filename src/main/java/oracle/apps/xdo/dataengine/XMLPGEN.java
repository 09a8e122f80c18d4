/*
 * Turns a data template and parameter values into one XML document, written as UTF-8 to the output
 * stream. processXML drives it in a fixed order: the parser reads the template, takes the
 * parameters and builds the parameter block and lexical expressions, then the header, the
 * parameters, the before triggers, the group tree, the after triggers and the footer are written.
 * writeGroup recurses down the groups, handing each written instance's rows to its child groups,
 * and query turns a data source's result into rows. The element objects and the parser's object
 * table carry the current row's values between setValues, child queries and summaries.
 */
package oracle.apps.xdo.dataengine;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import oracle.xdo.XDOException;
import oracle.xdo.common.log.Logger;

/**
 * The XML generator of the data engine: it parses a data template, runs its queries on the
 * connection with the parameters bound, and writes one element for the template, its
 * parameters, and the groups of the data structure with their elements and summaries.
 * Data triggers and group filters are package code and run only on a database that has it.
 */
public class XMLPGEN
{
    /**
     * Default connection for queries and triggers; a data source with a connection of its own uses
     * that one for its query instead.
     */
    Connection mConn;
    InputStream mTemplate;
    Hashtable mParams;
    OutputStream mOut;
    /**
     * Both are created anew on each processXML call, and tag reads mProps, so tag works only once
     * processXML has set them.
     */
    DataTemplateParser mParser;
    DataModelProps mProps;

    public XMLPGEN(Connection conn)
    {
        mConn = conn;
    }

    public void setDataTemplate(InputStream template)
    {
        mTemplate = template;
    }

    /** Values of the template's parameters, by parameter name. */
    public void setParameters(Hashtable params)
    {
        mParams = params;
    }

    public void setOutput(OutputStream out)
    {
        mOut = out;
    }

    public void processXML() throws XDOException
    {
        mParser = new DataTemplateParser(mTemplate, this);
        mProps = new DataModelProps();
        mParser.setProperties(mProps);
        mParser.setConnection(mConn);
        mParser.templateParser();
        mParser.setParameters(mParams);
        mParser.constructParameterPLSQLBlock();
        mParser.getFlexExpression();
        try
        {
            // The writer's encoding matches the declaration written next; the writer is flushed at
            // the end but not closed, so the stream stays the caller's.
            Writer w = new OutputStreamWriter(mOut, "UTF-8");
            w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            w.write(mParser.getHeader());
            Iterator itr = mParser.getParameterList();
            while (itr.hasNext())
            {
                Parameter p = (Parameter) itr.next();
                // Only an include_in_output of "false", in any case, leaves a parameter out; null
                // or any other value keeps it, and a null value gives an empty element.
                if (!"false".equalsIgnoreCase(p._include_in_output))
                    w.write(tag(p.getName(), p.getValue() == null ? null : p.getValue().toString()));
            }
            // This pass also runs the type 5 triggers, so the parameter block runs before any
            // group query.
            runTriggers(0);
            DataGroup root = mParser.getRootGroup();
            // A template without a root group still gets its header, parameters and footer.
            if (root != null)
                writeGroup(w, root, null);
            runTriggers(1);
            w.write(mParser.getFooter());
            w.flush();
        }
        catch (IOException e)
        {
            // Part of the document may already be written to the stream when either exception is
            // thrown.
            throw new XDOException(e);
        }
        catch (SQLException e)
        {
            throw new XDOException(e);
        }
    }

    /**
     * Same case rule as DataGroup.initDataGroupProps: "lower" lowercases, "as_are" keeps the name,
     * any other value uppercases, so p_id with the default gives <P_ID>value</P_ID>.
     */
    private String tag(String name, String value)
    {
        if (mProps.mXMLTagCase.equalsIgnoreCase("lower"))
            name = name.toLowerCase();
        else if (!mProps.mXMLTagCase.equalsIgnoreCase("as_are"))
            name = name.toUpperCase();
        return "<" + name + ">" + DEUtil.escapeText(value) + "</" + name + ">";
    }

    /** Runs the data triggers of the type: 0 before the queries, 1 after, 5 the parameter block. */
    private void runTriggers(int type)
    {
        Iterator itr = mParser.getDataTriggersList();
        while (itr.hasNext())
        {
            DataTrigger t = (DataTrigger) itr.next();
            // A trigger counts as failed unless executePLSQLFunction returns exactly "1"; a
            // failure is only logged and the remaining triggers and output go on.
            if (t.getType() == type || (type == 0 && t.getType() == 5))
                if (!"1".equals(mParser.executePLSQLFunction(t.getTriggerCode(), mConn,
                                                             t.getBindVariableList())))
                    Logger.log("Data trigger " + t.getName() + " failed", 5);
        }
    }

    /**
     * Writes the group once for each distinct set of values of its elements. A group whose
     * query is its parent's takes the parent's rows; any other runs its query, with the values
     * of the current parent row bound.
     */
    private void writeGroup(Writer w, DataGroup g, ArrayList rows) throws IOException, SQLException
    {
        DataSource ds = g.getDataSource();
        DataGroup parent = g.getParent();
        boolean root = parent == null;
        // A group runs its query when it is reached without rows (the root) or its data source
        // differs from its parent's; a child sharing the parent's data source reuses the rows of
        // the parent's current instance.
        if (ds != null && (rows == null || parent.getDataSource() != ds))
            rows = query(ds);
        // A root without a data source gets no rows, so it is still written once below.
        if (root && rows == null)
            rows = new ArrayList();

        ArrayList instances = new ArrayList();
        if (root || ds == null)
            instances.add(rows);
        else
        {
            // Rows are split by element values only when a child group shares this data source;
            // otherwise every row is an instance of its own. With element col1 and rows
            // (A,1),(A,2),(B,3), a shared child gives instances [(A,1),(A,2)] and [(B,3)]; without
            // one, three instances.
            boolean breaks = false;
            for (Iterator c = g.getGroupList(); c.hasNext(); )
                breaks |= ((DataGroup) c.next()).getDataSource() == ds;
            ArrayList current = null;
            HashMap previous = null;
            for (int i = 0; i < rows.size(); i++)
            {
                HashMap row = (HashMap) rows.get(i);
                // Only neighbouring rows are compared, so rows with equal values form one instance
                // only if the query returns them next to each other.
                if (current == null || !breaks || !sameValues(g, previous, row))
                    instances.add(current = new ArrayList());
                current.add(row);
                previous = row;
            }
        }

        for (int i = 0; i < instances.size(); i++)
        {
            ArrayList inst = (ArrayList) instances.get(i);
            // The filter check also loads the instance's first row into the elements, which is why
            // the elements show that row's values; the root is never filtered nor loaded here, and
            // only its instance can be empty.
            if (!root && !filter(g, (HashMap) inst.get(0)))
                continue;
            // Summary counters restart for each instance, before the child groups add to them.
            resetSummaries(g);
            if (!root)
                w.write(g.getStartTag());
            for (Iterator c = g.getColumnElementList(); c.hasNext(); )
            {
                DataElement de = (DataElement) c.next();
                String value = de.getOldValue();
                if (value == null)
                    value = de.valueIfNull;
                // XML-type values go out unescaped; an element with neither a value nor
                // valueIfNull is written empty only when the group includes null elements.
                if (value != null)
                    w.write(de.getStartNameTag() + (de._isXmlType ? value : DEUtil.escapeText(value)) +
                            de.getEndNameTag());
                else if (g.includeNullElement)
                    w.write(de.getEndAndCloseNameTag());
            }
            // Children get only this instance's rows, and a child with its own data source queries
            // while this instance's values sit in the elements.
            for (Iterator c = g.getGroupList(); c.hasNext(); )
                writeGroup(w, (DataGroup) c.next(), inst);
            // Summaries are written after the child groups, so they reflect what those groups
            // gathered.
            for (Iterator c = g.getSummaryElementList(); c.hasNext(); )
            {
                DataElement de = (DataElement) c.next();
                w.write(mParser.getReportElement(de));
                if (de.summaryCount > 0 && "SUMMARY".equals(de.getType()))
                    de.updateSummaryGroupColumn();
            }
            if (!root)
                w.write(g.getEndTag());
        }
    }

    /** The group filter, a boolean expression of package code, decides whether the row is kept. */
    private boolean filter(DataGroup g, HashMap row)
    {
        // Values are loaded even when the group has no filter.
        setValues(g, row);
        // Without a filter every instance is kept; with one, only a result of exactly "1" keeps
        // it.
        return !g.isGroupFilter ||
            "1".equals(mParser.executePLSQLFunction(g.getGroupFilter(), mConn, g._filterParameters));
    }

    /**
     * Puts the row's values into the group's elements and adds them to the summaries; a column
     * that no element takes is kept as a DataColumn, so that binds can still name it.
     */
    private void setValues(DataGroup g, HashMap row)
    {
        Hashtable attributes = mParser.getObjectTable();
        for (Iterator k = row.keySet().iterator(); k.hasNext(); )
        {
            String col = (String) k.next();
            Object o = attributes.get(col);
            // Columns unknown to the object table become DataColumns; entries of other kinds, such
            // as parameters, are not overwritten.
            if (o == null)
                attributes.put(col, o = new DataColumn());
            if (o instanceof DataColumn)
                ((DataColumn) o).oldvalue = (String) ((Object[]) row.get(col))[0];
        }
        for (Iterator c = g.getColumnElementList(); c.hasNext(); )
        {
            DataElement de = (DataElement) c.next();
            // Upper-cased to match the row keys, which query upper-cases.
            String col = de.getColumnSource().toUpperCase();
            Object[] v = (Object[]) row.get(col);
            if (v == null)
            {
                // A column missing from the row falls back to a parameter of that name, else to
                // null.
                Object p = mParser.getObjectTable().get(col);
                if (p instanceof Parameter && ((Parameter) p).getValue() != null)
                    de.setNewValue(((Parameter) p).getValue().toString());
                else
                    de.setNewValue(null);
            }
            else
            {
                // The row's type applies only when the element has no type set.
                if (!de.isTypeSet())
                    de.dataType = ((Integer) v[1]).intValue();
                de.setNewValue((String) v[0]);
            }
            de.updateOldValue();
            de.updateGroupColumn();
        }
    }

    /**
     * Compares the text values of the group's elements; a missing column counts as null and two
     * nulls are equal, so a group without elements keeps all rows together.
     */
    private boolean sameValues(DataGroup g, HashMap a, HashMap b)
    {
        for (Iterator c = g.getColumnElementList(); c.hasNext(); )
        {
            String col = ((DataElement) c.next()).getColumnSource().toUpperCase();
            Object[] x = (Object[]) a.get(col), y = (Object[]) b.get(col);
            Object vx = x == null ? null : x[0], vy = y == null ? null : y[0];
            if (vx == null ? vy != null : !vx.equals(vy))
                return false;
        }
        return true;
    }

    private void resetSummaries(DataGroup g)
    {
        for (Iterator c = g.getSummaryElementList(); c.hasNext(); )
        {
            DataElement de = (DataElement) c.next();
            de.numericValue = 0;
            de.rowCount = 0;
            de.first = false;
            if (!"FORMAT".equals(de.getType()))
                de._oldValue = null;
        }
    }

    /**
     * Runs the query with its binds set from the parameters and the current element values.
     * Each row maps the upper-case column label to its text value and data type (2 number,
     * 3 character, 4 date); dates take the canonical form.
     */
    private ArrayList query(DataSource ds) throws SQLException
    {
        // Lexicals are substituted before every run; when that sets parsed, binds are extracted
        // again from the new statement and replace those at the same index.
        mParser.replaceSubstituteVariables(ds);
        if (ds.parsed)
        {
            ds.parsed = false;
            mParser.extractBindVariables(ds, null);
        }
        Connection conn = ds.connection != null ? ds.connection : mConn;
        ArrayList rows = new ArrayList();
        PreparedStatement stmt = conn.prepareStatement(ds.getSubsSQLQuery());
        try
        {
            for (Iterator b = ds.getBindVariableList().iterator(); b.hasNext(); )
            {
                BindAttribute bv = (BindAttribute) b.next();
                Object value = mParser.getBindValue(bv);
                // A null bind is set with Types.OTHER; any other value goes through setObject,
                // leaving the SQL type to the driver.
                if (value == null)
                    stmt.setNull(bv.index, Types.OTHER);
                else
                    stmt.setObject(bv.index, value);
            }
            ResultSet rs = stmt.executeQuery();
            ResultSetMetaData md = rs.getMetaData();
            SimpleDateFormat df = new SimpleDateFormat(Definition.ConDateTimeFormat);
            while (rs.next())
            {
                HashMap row = new HashMap();
                for (int i = 1; i <= md.getColumnCount(); i++)
                {
                    Object v = rs.getObject(i);
                    int type = 3;
                    if (v instanceof java.util.Date)
                    {
                        v = df.format((java.util.Date) v);
                        type = 4;
                    }
                    else if (v instanceof BigDecimal)
                    {
                        // A BigDecimal of 1E+3 becomes "1000"; other numbers use toString and
                        // anything else is type 3.
                        v = ((BigDecimal) v).toPlainString();
                        type = 2;
                    }
                    else if (v instanceof Number)
                        type = 2;
                    // Two columns with the same label keep only the later one's value.
                    row.put(md.getColumnLabel(i).toUpperCase(),
                            new Object[] {v == null ? null : v.toString(), new Integer(type)});
                }
                rows.add(row);
            }
            rs.close();
        }
        finally
        {
            stmt.close();
        }
        return rows;
    }
}
