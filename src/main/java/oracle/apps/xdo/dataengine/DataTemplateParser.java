/*
 * Turns a dataTemplate XML document into the model the data engine runs on: data sources, nested
 * data groups, data elements and summaries, parameters, lexical (flex) definitions and PL/SQL data
 * triggers. It later resolves bind and substitution variables against that model. A constructor or
 * setDataTemplate parses the XML, and templateParser walks the root's children, handing each
 * section to its own parser and ending with linkSummaryColumns. The stages share two tables keyed
 * by upper-cased names: _attributes for value lookup and _objects for data sources and elements.
 * setProperties must come before templateParser, and the PL/SQL lookups here all run on the
 * default connection.
 */
package oracle.apps.xdo.dataengine;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Vector;

import oracle.apps.fnd.common.VersionInfo;
import oracle.xdo.XDOException;
import oracle.xdo.common.log.Logger;
import oracle.apps.xdo.dataengine.datasource.http.HTTPParameter;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class contains a XML parser to parse the data template that defines
 * logical data model. The data template file is parsed into the set of java
 * classes and later used by XDO Data Engine.
 */

public class DataTemplateParser
{
    public static final String RCS_ID =
                               "$Header: DataTemplateParser.java 115.3 2005/06/11 00:32:23 devuser noship $";
    public static final boolean RCS_ID_RECORDED =
                                                    VersionInfo.recordClassVersion(RCS_ID, "oracle.apps.xdo.dataengine");
    /**
     * The parsed template, kept so getDocument can return it.
     */
    private XMLDocument doc = null;
    Element el = null;
    /**
     * Data sources of the last dataQuery parsed; when that query has links it holds only the
     * merged Q_WITH source, and getParentDataSource returns element 0.
     */
    ArrayList _dataSources = new ArrayList();
    /**
     * Groups in the order groupParser meets them: the root "report" group first, then each group
     * before its nested groups.
     */
    ArrayList _groups = new ArrayList();
    /**
     * Summary and format elements, plus EXPR elements and PL/SQL elements outside the root group;
     * linkSummaryColumns ties each one to the element it summarizes.
     */
    ArrayList _summaryColumns = new ArrayList();
    /**
     * Query links of the last dataQuery; sortDataLink reorders them before constructSingleQuery
     * builds the join.
     */
    ArrayList _links = new ArrayList();
    ArrayList _parameters = new ArrayList();
    /**
     * FlexField definitions from the lexicals section, searched by name ignoring case.
     */
    ArrayList _lexicals = new ArrayList();
    /**
     * Every bind attribute extracted so far, in extraction order; each constructor and
     * setDataTemplate starts it empty.
     */
    ArrayList _bindAttributes = new ArrayList();
    /**
     * Data triggers in template order; templateParser resets it, and constructParameterPLSQLBlock
     * may append the globalVariables trigger.
     */
    ArrayList _plsql = new ArrayList();
    /**
     * Maps upper-cased data source names, element names and element column sources to their
     * objects; group source lookup, summary linking and group-qualified lookups read it.
     */
    Hashtable _objects = new Hashtable();
    /**
     * Maps upper-cased names to what a bind or substitute variable may refer to: Parameter,
     * DataElement, FlexField or BindAttribute objects. A later put under the same name replaces
     * the earlier object, so an element named like a parameter takes the parameter's place here.
     */
    Hashtable _attributes = new Hashtable();
    /**
     * Flex fields whose expression executeFlexCall has set, keyed by trimmed upper-cased name.
     */
    Hashtable _lexVariables = new Hashtable();
    Hashtable _parameterValue = null;
    Connection conn;
    Hashtable _connections;
    /**
     * Upper-cased defaultPackage attribute; it prefixes unqualified names in getRemoteValue and
     * marks element sources that are PL/SQL calls.
     */
    String _defaultPackage = null;
    String _defaultDataSourceRef = null;
    String _header = "";
    String _footer = null;
    Element retElem = null;
    /**
     * Anonymous PL/SQL block, built by constructParameterPLSQLBlock, that copies parameters into
     * default-package variables.
     */
    String _parameterPLSQLBlock;
    String _printParameters;
    /**
     * Set once linked queries are merged into Q_WITH; groupParser then binds every group to that
     * single source.
     */
    boolean _withQuery = false;
    Format format = new Format();
    String processType = "DATA-STRUCTURE";
    DataModelProps mDataModelProps;
    Vector _mergedDataSet = new Vector(5);
    /**
     * Parameter names left out of the parameter PL/SQL block.
     */
    Vector nonSqlParameters = new Vector(10);

    Hashtable _properties = new Hashtable();
    XMLPGEN _xmlpgen;
    boolean _includeNullElement = true;

    public DataTemplateParser()
    {
    }


    protected void setXMLPGEN(XMLPGEN xmlpgen)
    {
        _xmlpgen = xmlpgen;
    }

    /**
     * Parses the given string with DOMParser.parse(String) and keeps the /dataTemplate root. A
     * parse error is only logged, which leaves retElem null, so a later templateParser call fails
     * inside its own try block and surfaces as XDOException.
     */
    public void setDataTemplate(String template)
    {
        DOMParser parser = new DOMParser();
        // CDATA sections stay CDATA nodes rather than being merged into the surrounding text, so
        // query bodies written in CDATA keep that form.
        parser.retainCDATASection(true);

        try
        {
            parser.parse(template);
            doc = parser.getDocument();
            parser.reset();
            // XPath lookup of a root element named dataTemplate; a document with any other root
            // leaves retElem null.
            retElem = (Element) doc.selectSingleNode("/dataTemplate");
            _bindAttributes = new ArrayList();

        }
        catch (Exception e)
        {
            Logger.log(e);
        }
    }

    /**
     * Same parse as setDataTemplate, also storing the XMLPGEN passed in.
     */
    public DataTemplateParser(String template, XMLPGEN xmlpgen)
    {
        _xmlpgen = xmlpgen;
        DOMParser parser = new DOMParser();
        parser.retainCDATASection(true);

        try
        {
            parser.parse(template);
            doc = parser.getDocument();
            parser.reset();
            retElem = (Element) doc.selectSingleNode("/dataTemplate");
            _bindAttributes = new ArrayList();

        }
        catch (Exception e)
        {
            Logger.log(e);
        }
    }

    /**
     * Parses the stream and writes the whole document to the debug log before locating the root;
     * errors are logged and leave the parser without a root element.
     */
    public DataTemplateParser(InputStream stream, XMLPGEN xmlpgen)
    {
        try
        {
            _xmlpgen = xmlpgen;
            DOMParser parser = new DOMParser();
            parser.retainCDATASection(true);

            parser.parse(stream);
            doc = parser.getDocument();
            writeToDebugLog("Data Template ......");
            writeToDebugLog(doc.toString());
            retElem = (Element) doc.selectSingleNode("/dataTemplate");
            _bindAttributes = new ArrayList();
        }
        catch (Exception e)
        {
            Logger.log(e);
        }
    }

    /**
     * Reader counterpart of the stream constructor, with the same logging and error handling.
     */
    public DataTemplateParser(Reader reader, XMLPGEN xmlpgen)
    {
        try
        {
            _xmlpgen = xmlpgen;
            DOMParser parser = new DOMParser();
            parser.retainCDATASection(true);

            parser.parse(reader);

            doc = parser.getDocument();
            writeToDebugLog("Data Template ......");
            writeToDebugLog(doc.toString());
            retElem = (Element) doc.selectSingleNode("/dataTemplate");
            _bindAttributes = new ArrayList();
        }
        catch (Exception e)
        {
            Logger.log(e);
        }
    }

    /**
     * Works in two modes. When the template declared no parameters, each table entry becomes a new
     * Parameter holding the raw value and is registered in _attributes by upper-cased name, in the
     * table's unspecified enumeration order. Otherwise only declared parameters whose exact name
     * is a key receive the value; unknown keys are ignored and no type conversion is done. An
     * empty or null table changes nothing in either mode.
     */
    public void setParameters(Hashtable paramtable)
    {
        if (_parameters == null || _parameters.isEmpty())
        {
            if(paramtable ==null ||paramtable.isEmpty()) return ;
            _parameters = new ArrayList();
            Enumeration keys = paramtable.keys();
            Object key = null, value = null;

            while (keys.hasMoreElements())
            {
                key = keys.nextElement();
                value = paramtable.get(key);
                Parameter param = new Parameter();
                param.setName((String) key);
                param.setValue(value);
                _parameters.add(param);
                // Registering the upper-cased name lets a bind such as :p_dept find this value
                // regardless of case.
                _attributes.put(param.getName().toUpperCase(), param);
            }

            return;
        }


        if (paramtable == null || paramtable.isEmpty() )
            return;

        Iterator param_iterator = getParameterList();

        while (param_iterator.hasNext())
        {
            Parameter param = (Parameter) param_iterator.next();
            // Matching uses the declared name as written, so a key that differs only in case is
            // ignored, unlike the list overload, which ignores case.
            if (paramtable != null && paramtable.containsKey(param.getName()))
            {
                if(paramtable.get(param.getName()) ==null) continue;
                param.setValue(paramtable.get(param.getName()));

                Logger.log("***Paramter :" + param.getName() +
                                      " Value :" + paramtable.get(param.getName()), 1);
            }
        }


    }


    /**
     * Copies values from the given Parameter objects onto declared parameters whose names match
     * ignoring case, the first match winning. Values for undeclared names are dropped, and nothing
     * happens if either list is empty.
     */
    public void setParameters(ArrayList paramList)
    {
        if (paramList == null || paramList.isEmpty() )
            return;

        if (_parameters == null || _parameters.isEmpty() )
            return;

        Iterator param_iterator = paramList.iterator();
        while (param_iterator.hasNext())
        {
            Parameter param = (Parameter) param_iterator.next();
            if (_parameters != null && !_parameters.isEmpty())
            {
                Iterator parameter_iterator = getParameterList();
                while (parameter_iterator.hasNext())
                {
                    Parameter parameter = (Parameter) parameter_iterator.next();
                    // For example, an incoming P_DEPT updates a declared p_dept.
                    if (parameter.getName().equalsIgnoreCase(param.getName()))
                    {
                        parameter.setValue(param.getValue());
                        break;
                    }
                }
            }
        }
    }

    /**
     * Walks the children of the dataTemplate root in document order and dispatches each section.
     * Order matters because group parsing looks up the data sources that dataQuery registered, and
     * a trigger's type depends on whether a dataStructure came before it. Exceptions of any kind
     * are logged and rethrown as XDOException.
     */
    public void templateParser() throws XDOException
    {
        // Triggers from an earlier run are discarded, so parsing again does not duplicate them.
        _plsql = new ArrayList();

        try
        {
            int len = GetNodeNumChildren((XMLNode) retElem);
            NodeList dtemp_nodelist = retElem.getChildNodes();
            // Stays 1 until the first dataStructure. With children dataTrigger A, dataQuery,
            // dataStructure, dataTrigger B, A gets type 0 (before query) and B gets type 1 (after
            // query).
            int isBeforeQuery = 1;

            // Add SQL Connection here...
            _defaultPackage = retElem.getAttribute("defaultPackage").toUpperCase();
            // The default package is stored upper-cased so that later prefix checks can compare it
            // against upper-cased sources; dataSourceRef names the connection used by sources
            // without their own reference.
            _defaultDataSourceRef = retElem.getAttribute("dataSourceRef");

            // A connection already given through setConnection wins; otherwise it is looked up in
            // the connection table, which yields null if setConnections was not called or lacks
            // the reference.
            if (conn == null)
                conn = getConnection(_defaultDataSourceRef);

            // The data template name is used as the root element of the xml output
            _header = "<" + retElem.getAttribute("name") + ">";
            // A template name of EMPLOYEES gives "<EMPLOYEES>" and "</EMPLOYEES>" around the
            // output document.
            _footer = "</" + retElem.getAttribute("name") + ">";

            for (int k = 0; k < len; k++)
            {
                // Whitespace text nodes between sections are children too; GetNodeText returns
                // their text, which matches no section name, so they fall through.
                XMLNode node = (XMLNode) dtemp_nodelist.item(k);
                String nodeName = GetNodeText(node);

                if (nodeName.equalsIgnoreCase("parameters"))
                    parameterParser((Element) node);
                else if (nodeName.equalsIgnoreCase("properties"))
                    propertiesParser((Element) node);
                else if (nodeName.equalsIgnoreCase("lexicals"))
                    parseLexicals((Element) node);
                else if (nodeName.equalsIgnoreCase("dataQuery"))
                    dataQueryParser((Element) node);
                else if (nodeName.equalsIgnoreCase("dataTrigger"))
                {
                    DataTrigger dataTrigger =
                        new DataTrigger(((Element) node).getAttribute("name"));

                    // 0: before query, 1: after query
                    if (isBeforeQuery != 0)
                        dataTrigger.setType(0);
                    else
                        dataTrigger.setType(1);
                    // The source expression is wrapped in a block that sets :XDO_OUT_PARAMETER to
                    // 1 when it evaluates true. Its bind variables, that out parameter included,
                    // are collected onto the trigger.
                    dataTrigger.setTriggerCode(constructGroupFilterCode(((Element) node).getAttribute("source")));
                    extractBindVariables(dataTrigger, null);
                    _plsql.add(dataTrigger);
                }
                else if (nodeName.equalsIgnoreCase("dataStructure"))
                {
                    dataStructureParser((Element) node);
                    // Triggers after this point run after the query.
                    isBeforeQuery = 0;
                }
            }
            // Runs once all groups exist, so a summary can point at an element in any group,
            // including one declared later in the document.
            linkSummaryColumns();
        }
        catch (Exception e)
        {
            Logger.log(e);
            // XDOExceptions, such as a group with an unknown source, keep their message; anything
            // else is wrapped using its toString.
            if (e instanceof XDOException)
                throw (XDOException) e;
            throw new XDOException(e.toString());
        }
    }

    /**
     * Counts every child node of an element, text and comment nodes included, so callers loop over
     * this count and filter with GetNodeText; non-element nodes and childless elements give 0.
     */
    public static int GetNodeNumChildren(XMLNode n)
    {
        int len = 0;

        if (n.getNodeType() == Node.ELEMENT_NODE)
        {
            Element element = (Element) n;

            if (n.hasChildNodes())
            {
                NodeList children = element.getChildNodes();
                len = children.getLength();
            }
        }
        return len;
    }

    /**
     * Builds the data sources and links of one dataQuery section. Both lists are replaced, so with
     * several dataQuery sections only the last one's sources stay listed, though every source name
     * stays registered in _objects. After the loop, any links collapse all sources into one WITH
     * query.
     */
    private void dataQueryParser(Element node) throws Exception
    {
        writeToDebugLog("Inside dataQueryParser...");

        _dataSources = new ArrayList();
        _links = new ArrayList();
        Element queryNode = null;
        DataSource dataQuery = null;
        int len = GetNodeNumChildren((XMLNode) node);
        NodeList dataQuery_nodelist = node.getChildNodes();

        for (int j = 0; j < len; j++)
        {
            XMLNode child_node = (XMLNode) dataQuery_nodelist.item(j);
            String child_name = GetNodeText(child_node);

            // SQL statements and stored procedures share the DataSource class; only the subtype
            // marks a procedure.
            if ((child_name.equalsIgnoreCase("sqlStatement")) ||
                (child_name.equalsIgnoreCase("storedProcedure")))
            {
                dataQuery =
                        new DataSource(((Element) child_node).getAttribute("name"));
                dataQuery.dataSourceRef =
                        ((Element) child_node).getAttribute("dataSourceRef");
                
               // A source naming its own dataSourceRef takes that connection from the table, which
               // is null if the reference is absent; otherwise it shares the template's default
               // connection.
               if (dataQuery.dataSourceRef != null &&
                    dataQuery.dataSourceRef.length() > 0)
               {
                   dataQuery.connection = getConnection(dataQuery.dataSourceRef);
               }
                else
               {                  
                   dataQuery.connection = conn;
               }

                if (child_name.equalsIgnoreCase("storedProcedure"))
                    dataQuery.setDataSourceSubType("storedProcedure");

                // The element's text, CDATA included, becomes the query body.
                dataQuery.setSQLQuery(child_node.getText());
                _dataSources.add(dataQuery);

            }
            else if (child_name.equalsIgnoreCase("link"))
            {
                // Link attributes are copied verbatim; condition is placed between the two columns
                // as written, for example "=".
                QueryLink link = new QueryLink();
                queryNode = (XMLElement) child_node;
                link.parentQuery = queryNode.getAttribute("parentQuery");
                link.parentColumn = queryNode.getAttribute("parentColumn");
                link.childQuery = queryNode.getAttribute("childQuery");
                link.childColumn = queryNode.getAttribute("childColumn");
                link.condition = queryNode.getAttribute("condition");
                _links.add(link);
            }
            else if(child_name.equalsIgnoreCase("webService"))
            {
                Element wsNode = (Element)child_node;
                DataSource ws = new DataSource(wsNode.getAttribute("name"));
                ws.setDataSourceType("webService");

                // parse the attributes..
                // Parse WSDL URL...
                
                String operation = wsNode.getAttribute("operation");
                if(operation ==null)
                    throw new XDOException("Error : Missing or invalid Webservice Operation..."); 
                    
                ws.setParameter("operation",operation);
               
                XMLElement dsUrl = (XMLElement)((XMLElement)child_node).selectSingleNode("./wsdl");
                if(dsUrl ==null)
                    throw new XDOException("Error : Missing or invalid WSDL URL...."); 

                // The WSDL URL is the value of the wsdl element's first child node.
                ws.setParameter("wsdl",dsUrl.getChildNodes().item(0).getNodeValue());

                // parse parameters
                dsUrl = (XMLElement)((XMLElement)child_node).selectSingleNode("./parameters");
                // An optional parameters element becomes HTTP parameters on the source.
                if(dsUrl !=null)
                    parseWSDLParameters(ws,dsUrl);
              
                               
                _dataSources.add(ws);                
        
            }
            else if(child_name.equalsIgnoreCase("xml"))
            {
                Element xmlNode = (Element)child_node;
                DataSource xml = new DataSource(xmlNode.getAttribute("name"));
                // Besides expressionPath, the url element's trimmed text and its realm, username,
                // password and method attributes are stored as source parameters, with method
                // stored under the key "http".
                xml.setDataSourceType("xml");

                //parse expressionPath
                xml.setParameter("expressionPath",xmlNode.getAttribute("expressionPath"));

                // parse DataUrl...
                XMLElement dsUrl = (XMLElement)((XMLElement)child_node).selectSingleNode("./url");
                if(dsUrl ==null)
                    throw new XDOException("Error : Missing or invalid HTTP/FILE Url..."); 

                xml.setParameter("url",dsUrl.getChildNodes().item(0).getNodeValue().trim());

                // parse Realm here
                String realm= dsUrl.getAttribute("realm");
                String username = dsUrl.getAttribute("username");
                String password = dsUrl.getAttribute("password");
                String method = dsUrl.getAttribute("method");

                xml.setParameter("realm",realm);
                xml.setParameter("username",username);
                xml.setParameter("password",password);
                xml.setParameter("http",method);

                // parse parameters
                dsUrl = (XMLElement)((XMLElement)child_node).selectSingleNode("./parameters");
                if(dsUrl !=null)
                    parseWSDLParameters(xml,dsUrl);
              


                _dataSources.add(xml);
            }
        }

        // Linked queries are merged: sortDataLink orders the links, constructSingleQuery combines
        // all sources into one WITH statement named Q_WITH on the default connection, and that
        // single source replaces the list. _withQuery then makes every group read from it.
        if (!_links.isEmpty())
        {
            sortDataLink();
            String queryString = constructSingleQuery();
            _withQuery = true;
            dataQuery = new DataSource("Q_WITH");
            dataQuery.setSQLQuery(queryString);
            dataQuery.connection = conn;
            _dataSources = new ArrayList();
            _dataSources.add(dataQuery);
        }

        // Registering each source by upper-cased name lets group source attributes match
        // regardless of case.
        Iterator itr = _dataSources.iterator();
        while (itr.hasNext())
        {
            dataQuery = (DataSource) itr.next();
            _objects.put(dataQuery.getName().toUpperCase(), dataQuery);
        }
    }

    /**
     * Builds one statement in which each source becomes a named subquery in a WITH clause, the
     * select list takes all columns of each, and the links become left joins. For Q1 "select *
     * from a", Q2 "select * from b" and a link Q1.ID = Q2.ID, the result is "with \nQ1 as (select
     * * from a ),\nQ2 as (select * from b )\n select Q1.* , Q2.* \nfrom Q1 left join Q2\n\ton
     * Q1.ID=Q2.ID\n". It relies on _links being sorted so that the first link names the root
     * query.
     */
    private String constructSingleQuery()
    {
        writeToDebugLog("Inside constructSingleQuery...");
        // Starts with room for 100K characters so that large templates avoid repeated buffer
        // growth.
        StringBuffer queryBuffer = new StringBuffer(100 * 1024);
        queryBuffer.append("with \n");

        Iterator itr = _dataSources.iterator();
        String queryList = "";
        boolean isFirst = false;
        QueryLink qLink = null;
        // Names of the queries already placed in the from clause, used as a set.
        Hashtable _temp = new Hashtable();

        while (itr.hasNext())
        {
            if (!isFirst)
                isFirst = true;
            else
            {
                queryBuffer.append(",\n");
                queryList += ", ";
            }

            DataSource ds = (DataSource) itr.next();
            queryBuffer.append(ds.getName() + " as (" + ds.getSQLQuery().trim() + " )");

            queryList += ds.getName() + ".* ";
        }

        queryBuffer.append("\n select " + queryList + "\n");
        itr = _links.iterator();
        isFirst = false;

        while (itr.hasNext())
        {
            qLink = (QueryLink) itr.next();

            // The first link opens the from clause with its parent and child and marks both as
            // joined.
            if (!isFirst)
            {
                qLink.linkStatement =
                        "from " + qLink.parentQuery + " left join " + qLink.childQuery +
                        "\n\t" + "on " + qLink.parentQuery + "." + qLink.parentColumn +
                        qLink.condition + qLink.childQuery + "." + qLink.childColumn +
                        "\n";
                _temp.put(qLink.parentQuery, "");
                _temp.put(qLink.childQuery, "");
                qLink.include = true;
                isFirst = true;
            }


            // Later links are placed by which ends are already joined. If both are, the link adds
            // an "and" condition to the join already written. If only the parent is, the child is
            // left-joined; if only the child is, the parent is left-joined. If neither is, the
            // parent is left-joined and both are marked.
            if (!qLink.include)
            {
                if (_temp.containsKey(qLink.parentQuery) &&
                    _temp.containsKey(qLink.childQuery))
                    qLink.linkStatement =
                            "\t and " + qLink.parentQuery + "." + qLink.parentColumn +
                            qLink.condition + qLink.childQuery + "." + qLink.childColumn +
                            "\n";
                else if (_temp.containsKey(qLink.parentQuery) &&
                         !_temp.containsKey(qLink.childQuery))
                {
                    qLink.linkStatement =
                            "left join " + qLink.childQuery + " " + "on " + qLink.parentQuery +
                            "." + qLink.parentColumn + qLink.condition +
                            qLink.childQuery + "." + qLink.childColumn + "\n";
                    _temp.put(qLink.childQuery, "");
                }
                else if (!_temp.containsKey(qLink.parentQuery) &&
                         _temp.containsKey(qLink.childQuery))
                {
                    qLink.linkStatement =
                            "left join " + qLink.parentQuery + " " + "on " + qLink.parentQuery +
                            "." + qLink.parentColumn + qLink.condition +
                            qLink.childQuery + "." + qLink.childColumn + "\n";
                    _temp.put(qLink.parentQuery, "");
                }
                else
                {
                    qLink.linkStatement =
                            "left join " + qLink.parentQuery + " " + "on " + qLink.parentQuery +
                            "." + qLink.parentColumn + qLink.condition +
                            qLink.childQuery + "." + qLink.childColumn + "\n";
                    _temp.put(qLink.parentQuery, "");
                    _temp.put(qLink.childQuery, "");
                }

                qLink.include = true;
            }

            // Other links between the same parent and child that are not yet placed are folded
            // into this link's statement as "and" conditions. A two-column link thus becomes one
            // join with two conditions, and the folded link contributes no statement of its own.
            Iterator _tempItr = _links.iterator();

            while (_tempItr.hasNext())
            {
                QueryLink t = (QueryLink) _tempItr.next();

                if (t.parentQuery.equalsIgnoreCase(qLink.parentQuery) &&
                    t.childQuery.equalsIgnoreCase(qLink.childQuery))
                    if (!t.include)
                    {
                        qLink.linkStatement +=
                                "and " + t.parentQuery + "." + t.parentColumn +
                                t.condition + t.childQuery + "." + t.childColumn + "\n";
                        t.include = true;
                    }
            }
        }

        // Statements are emitted in sorted link order; links folded into another have none.
        itr = _links.iterator();
        String link = "";

        while (itr.hasNext())
        {
            QueryLink l = (QueryLink) itr.next();

            if (l.linkStatement != null)
                link += l.linkStatement;
        }

        queryBuffer.append(link);

        return queryBuffer.toString();
    }


    /**
     * Reads each parameter element into a Parameter, taking the mapped data type, the
     * include-in-output flag, the default from the defaultValue attribute, and the current value
     * from the element's first child node or, when that is empty, from the default. Both values
     * are converted by getParameterObject, and empty strings become null.
     */
    private void parameterParser(Element node)
    {
        Logger.log("Inside parameterParser...", 1);
        // Replaces the list, so parameters added earlier by setParameters leave the list, though
        // their _attributes entries remain.
        _parameters = new ArrayList();

        int length = GetNodeNumChildren((XMLNode) node);
        NodeList nodeList = node.getChildNodes();
        Element param_el = null;
        String param_value = null;
        String param_default_value = null;
        // Reset so that a later constructParameterPLSQLBlock starts from an empty block.
        _parameterPLSQLBlock = "";
        _printParameters = "";
        Parameter parameter = null;

        for (int i = 0; i < length; i++)
        {
            XMLNode n = (XMLNode) nodeList.item(i);
            param_value = null;
            param_el = null;
            param_default_value = null;
            String paramName = GetNodeText(n);

            if (paramName.equalsIgnoreCase("parameter"))
            {
                param_el = (Element) n;
                parameter = new Parameter();
                parameter.setName(param_el.getAttribute("name"));
                parameter.setDataType(getMappingType((param_el.getAttribute("dataType"))));
                param_default_value = param_el.getAttribute("defaultValue");
                // The flag is only overwritten by a non-blank attribute value.
                String includeInOutput = param_el.getAttribute(XDOProperties.INCLUDE_IN_OUTPUT);

                if (includeInOutput != null &&
                    includeInOutput.trim().length() > 0)
                    parameter._include_in_output = includeInOutput;

                if (param_el.hasChildNodes())
                    param_value =
                            param_el.getChildNodes().item(0).getNodeValue();

                if (param_value == null || param_value.equals(""))
                    param_value = param_default_value;

                Logger.log("Parameter:" + parameter.getName() + "  Default value: " +
                                  param_value, 1);

                param_el.getAttribute("formatMask");

                if (param_default_value == null ||
                    param_default_value.length() == 0)
                    parameter.setDefaultValue(null);
                else
                    parameter.setDefaultValue(getParameterObject(parameter.getDataType(),
                                                                 param_default_value));

                if (param_value == null || param_value.length() == 0)
                    parameter.setValue(null);
                else
                    parameter.setValue(getParameterObject(parameter.getDataType(),
                                                          param_value));

                _parameters.add(parameter);
                // Upper-cased registration lets both :p_dept and &P_DEPT resolve to this
                // parameter.
                _attributes.put(parameter.getName().toUpperCase(), parameter);
            }
        }

    }

    /**
     * Clears groups and summaries, then parses the dataStructure element itself as the nameless
     * root group "report", under which its group children nest.
     */
    void dataStructureParser(Element node) throws XDOException
    {
        writeToDebugLog("Inside dataStructureParser...");
        _groups = new ArrayList();
        _summaryColumns = new ArrayList();
        groupParser((XMLNode) node, null);
    }

    /**
     * Builds one DataGroup from a group element, links it to its parent and then walks its
     * children. Nested groups recurse, and each element child becomes a column, summary, format,
     * PL/SQL or expression element registered in the lookup tables. mDataModelProps supplies tag
     * case, scalability, break-group, null-element and PL/SQL settings.
     */
    private void groupParser(XMLNode node, DataGroup parentGroup)
                      throws XDOException
    {
        XMLNode child_node = null;
        String child_name = null;

        Element groupNode = (Element) node;
        String name = groupNode.getAttribute("name");
        DataGroup group = null;

        // A named group is bound to its source; the element without a name is the dataStructure
        // root, which gets no data source.
        if (name != null && name.length() > 0)
        {
            group = new DataGroup(groupNode.getAttribute("name"));
            group.setXMLTag(mDataModelProps.mXMLTagCase);
            group.setScalableGroup(mDataModelProps.mScalable);
            group.initDataGroupProps();
           if(!mDataModelProps.mIncludeNullElem)
                group.includeNullElement =false;
                

            // With merged queries every group reads the single Q_WITH source, and the source
            // attribute is not consulted.
            if (_withQuery)
                group.setDataSource((DataSource) _dataSources.get(0));
            else
            {
                // The source name is matched against registered data sources ignoring case; an
                // unknown name aborts parsing with XDOException.
                String source = groupNode.getAttribute("source");
                if (((DataSource) _objects.get(source.toUpperCase())) == null)
                    throw new XDOException("Group " + group.getName() + " has incorrect  Query Source : " +
                                           source);
                group.setDataSource((DataSource) _objects.get(groupNode.getAttribute("source").toUpperCase()));
            }
        }
        else //Root Group
        {
            group = new DataGroup("report");
            group.setXMLTag(mDataModelProps.mXMLTagCase);
            group.setScalableGroup(mDataModelProps.mScalable);
            group.initDataGroupProps();
            group.setDataSource(null);
        }

        // Each group is added before its children are parsed, so _groups is in pre-order with the
        // root first.
        group.setParent(parentGroup);
        _groups.add(group);

        writeToDebugLog("Group ..." + group.getName());

        //group filter code ...
        String groupFilterstr = groupNode.getAttribute("groupFilter");

        // A non-empty groupFilter is wrapped like a data trigger, and its bind variables become
        // filter parameters of the group.
        if ((groupFilterstr != null) && (!groupFilterstr.equals("")))
        {
            group.setGroupFilter(constructGroupFilterCode(groupFilterstr));
            extractBindVariables(group, null);
            group.isGroupFilter = true;
        }

        if (parentGroup != null)
        {
            parentGroup.addGroup(group);

            // With break groups enabled, a parent whose data source name differs from the child's
            // is marked a break group; the root has no source and so is never marked.
            if (mDataModelProps.mBreakGroups &&
                    parentGroup.getDataSource() != null)
                if (!parentGroup.getDataSource().getName().equalsIgnoreCase(group.getDataSource().getName()))
                {
                    parentGroup.setBreakGroup();
                }
        }


        int len = GetNodeNumChildren(node);
        NodeList child_nodelist = node.getChildNodes();

        for (int i = 0; i < len; i++)
        {
            child_node = null;

            String columnFunction = null;
            //lets get node one by one
            child_node = (XMLNode) child_nodelist.item(i);
            child_name = GetNodeText(child_node);

            // The count is raised before recursing, so it equals the number of nested group
            // elements once the loop ends.
            if (child_name.equalsIgnoreCase("group"))
            {
                group.childGroupCount++;
                groupParser(child_node, group);
            }
            else if (child_name.equalsIgnoreCase("element"))
            {
                DataElement dataelement;
                Element element_el = (Element) child_node;
                // Function names are matched by their upper-cased prefix, so sum, Sum and SUM all
                // select the SUM branch.
                columnFunction = element_el.getAttribute("function");
                String dataType =element_el.getAttribute("dataType");

                dataelement =
                        new DataElement(element_el.getAttribute("name"));

                if ((columnFunction != null) && (!columnFunction.equals("")))
                    columnFunction = columnFunction.toUpperCase();

                dataelement.setXMLTag(mDataModelProps.mXMLTagCase);
                dataelement.initDataElementProps();


                String value = element_el.getAttribute("valueIfNull");

                    if(value!=null )
                            dataelement.valueIfNull =value;
                            
                // Only the exact value xdo:xml marks the element as XML-typed.
                if(dataType!=null &&  dataType.equals("xdo:xml"))
                    dataelement._isXmlType =true; 
                    
              
                value = element_el.getAttribute("reset");
               
                if( value!=null)
                    dataelement.reset = value;

            // Known function prefixes are SUM, AVG, MIN, MAX, COU, a name ending in _FORMAT, FIRST
            // and LAST, tested in that order; a function matching none leaves the element built
            // but attached to nothing. Each match registers the element with the group, the
            // group's data source if any, _summaryColumns, _attributes and _objects.
            if ((columnFunction != null) && (!columnFunction.equals("")))
            {
                if (columnFunction.startsWith("SUM"))
                {
                    dataelement.setDataGroup(group);
                    // SUM elements are forced to data type 2, the code getMappingType gives
                    // NUMBER.
                    dataelement.dataType = 2 ;
                    dataelement.setColumnSource(element_el.getAttribute("value"));
                    dataelement.setType("SUMMARY");
                    dataelement.setAggFunType("SUM");
                    group.addSummaryElement(dataelement);

                    if (group.getDataSource() != null)
                        group.getDataSource().addSummaryElement(dataelement);

                    group.summaryElementCount++;
                    _summaryColumns.add(dataelement);
                    _attributes.put(dataelement.getName().toUpperCase(),
                                    dataelement);
                    _objects.put(dataelement.getName().toUpperCase(),
                                 dataelement);
                }
                else if (columnFunction.startsWith("AVG"))
                {
                    dataelement.setDataGroup(group);
                    dataelement.setColumnSource(element_el.getAttribute("value"));
                    dataelement.setType("SUMMARY");
                    dataelement.setAggFunType("AVG");
                    group.addSummaryElement(dataelement);

                    if (group.getDataSource() != null)
                        group.getDataSource().addSummaryElement(dataelement);

                    group.summaryElementCount++;
                    _summaryColumns.add(dataelement);
                    _attributes.put(dataelement.getName().toUpperCase(),
                                    dataelement);
                    _objects.put(dataelement.getName().toUpperCase(),
                                 dataelement);
                }
                else if (columnFunction.startsWith("MIN"))
                {
                    dataelement.setDataGroup(group);
                    dataelement.setColumnSource(element_el.getAttribute("value"));
                    dataelement.setType("SUMMARY");
                    dataelement.setAggFunType("MIN");
                    group.addSummaryElement(dataelement);

                    if (group.getDataSource() != null)
                        group.getDataSource().addSummaryElement(dataelement);

                    group.summaryElementCount++;
                    _summaryColumns.add(dataelement);
                    _attributes.put(dataelement.getName().toUpperCase(),
                                    dataelement);
                    _objects.put(dataelement.getName().toUpperCase(),
                                 dataelement);
                }
                else if (columnFunction.startsWith("MAX"))
                {
                    dataelement.setDataGroup(group);
                    dataelement.setColumnSource(element_el.getAttribute("value"));
                    dataelement.setType("SUMMARY");
                    dataelement.setAggFunType("MAX");
                    group.addSummaryElement(dataelement);
                    group.summaryElementCount++;

                    if (group.getDataSource() != null)
                        group.getDataSource().addSummaryElement(dataelement);

                    _summaryColumns.add(dataelement);
                    _attributes.put(dataelement.getName().toUpperCase(),
                                    dataelement);
                    _objects.put(dataelement.getName().toUpperCase(),
                                 dataelement);
                }
                else if (columnFunction.startsWith("COU"))
                {
                    dataelement.setDataGroup(group);
                    dataelement.setColumnSource(element_el.getAttribute("value"));
                    dataelement.setType("SUMMARY");
                    dataelement.setAggFunType("COUNT");
                    group.addSummaryElement(dataelement);

                    if (group.getDataSource() != null)
                        group.getDataSource().addSummaryElement(dataelement);

                    _summaryColumns.add(dataelement);
                    group.summaryElementCount++;
                    _attributes.put(dataelement.getName().toUpperCase(),
                                    dataelement);
                    _objects.put(dataelement.getName().toUpperCase(),
                                 dataelement);
                }
                else if (columnFunction.endsWith("_FORMAT"))
                {
                    dataelement.setDataGroup(group);
                    dataelement.setColumnSource(element_el.getAttribute("value"));
                    dataelement.setType("FORMAT");

                    if (columnFunction.startsWith("CURRENCY"))
                    {
                        dataelement.setAggFunType("CURRENCY");
                        dataelement.dataType = 1001 ;
                        dataelement.setCurrencyCode(element_el.getAttribute("currencyCode"));
                        dataelement.setOldValue("0.00");
                        dataelement.setNewValue("0.00");
                    }
                    else if (columnFunction.startsWith("DATE"))
                    {
                        dataelement.setAggFunType("DATE");
                        dataelement.dataType = 1002 ;
                        dataelement.setOldValue("");
                        dataelement.setNewValue("");
                    }

                    group.addSummaryElement(dataelement);
                    
                    if (group.getDataSource() != null)
                        group.getDataSource().addSummaryElement(dataelement);

                    group.summaryElementCount++;
                    _summaryColumns.add(dataelement);
                    _attributes.put(dataelement.getName().toUpperCase(),
                                    dataelement);
                    _objects.put(dataelement.getName().toUpperCase(),
                                 dataelement);
                }
                else if (columnFunction.startsWith("FIRST"))
                {
                    dataelement.setDataGroup(group);
                    dataelement.setColumnSource(element_el.getAttribute("value"));
                    dataelement.setType("SUMMARY");
                    dataelement.setAggFunType("FIRST");
                    group.addSummaryElement(dataelement);
                    if (group.getDataSource() != null)
                        group.getDataSource().addSummaryElement(dataelement);

                    group.summaryElementCount++;
                    _summaryColumns.add(dataelement);
                    _attributes.put(dataelement.getName().toUpperCase(),
                                    dataelement);
                    _objects.put(dataelement.getName().toUpperCase(),
                                 dataelement);
                }
                else if (columnFunction.startsWith("LAST"))
                {
                    dataelement.setDataGroup(group);
                    dataelement.setColumnSource(element_el.getAttribute("value"));
                    dataelement.setType("SUMMARY");
                    dataelement.setAggFunType("LAST");
                    group.addSummaryElement(dataelement);

                    if (group.getDataSource() != null)
                        group.getDataSource().addSummaryElement(dataelement);

                    group.summaryElementCount++;
                    _summaryColumns.add(dataelement);
                    _attributes.put(dataelement.getName().toUpperCase(),
                                    dataelement);
                    _objects.put(dataelement.getName().toUpperCase(),
                                 dataelement);
                }
            }
            else
            {
                // Without a function the element is a plain column, unless its source is qualified
                // by the default package (PL/SQL) or starts with EXPR. (an expression).
                boolean isSummaryExpresion = false;
                boolean isPLSQL = false;

                dataelement.setDataGroup(group);
                dataelement.setColumnSource(element_el.getAttribute("value"));

                if (dataelement.getColumnSource().indexOf(".") > 0)
                {
                    // A dot after position 0 marks a qualified source. With default package
                    // EMP_PKG, the value emp_pkg.get_total(:P_DEPT) matches because both sides are
                    // compared upper-cased. With no default package the prefix is "." alone, which
                    // a source whose first dot lies past position 0 cannot start with, so nothing
                    // counts as PL/SQL.
                    if (dataelement.getColumnSource().toUpperCase().startsWith(_defaultPackage +
                                                                               "."))
                    {
                        // In a non-root group with PL/SQL disabled by property, the call is
                        // dropped and the element continues as a column with an empty source.
                        if(!group.getName().equals("report") && ! mDataModelProps.mEnablePLSQL){
                            
                            dataelement.setColumnSource("");
                        }
                        else
                        {
                            // The call is wrapped by constructPLSQLFunctionCall into a block that
                            // returns :XDO_OUT_PARAMETER. Root-group PL/SQL elements stay column
                            // elements and are run by getReportElement through their plSQL type.
                            dataelement.elementType =
                                    "plSQL";
                            dataelement.setColumnSource(constructPLSQLFunctionCall(dataelement.getColumnSource()));
                            extractBindVariables(dataelement, null);
                            if (!group.getName().equals("report"))
                                isPLSQL = true;
                        }
                    }
                    else if (dataelement.getColumnSource().toUpperCase().startsWith("EXPR."))
                    {
                        isSummaryExpresion = true;
                        dataelement.elementType =
                                "EXPR";
                        dataelement.setColumnSource(element_el.getAttribute("value"));
                        extractBindVariables(dataelement, null);
                    }
                }

                if (isSummaryExpresion || isPLSQL)
                {
                    if (isPLSQL)
                    {
                        dataelement.setDataGroup(group);
                        dataelement.setType("SUMMARY");
                        dataelement.setAggFunType("PLSQL");

                        // A dataType other than number marks the PL/SQL result as non-numeric.
                        if(! dataType.equalsIgnoreCase("number"))
                            dataelement.isNumeric =false;

                        group.addSummaryElement(dataelement);
                        if (group.getDataSource() != null)
                            group.getDataSource().addSummaryElement(dataelement);

                        group.summaryElementCount++;
                        group.summaryExpressionCount++;

                        _summaryColumns.add(dataelement);
                        _attributes.put(dataelement.getName().toUpperCase(),
                                        dataelement);
                        _objects.put(dataelement.getName().toUpperCase(),
                                     dataelement);
                    }
                    else
                    {
                        dataelement.setDataGroup(group);
                        dataelement.setColumnSource(element_el.getAttribute("value"));
                        dataelement.setType("SUMMARY");
                        dataelement.setAggFunType("EXPR");
                            
                        group.addSummaryElement(dataelement);
                        if (group.getDataSource() != null)
                        group.getDataSource().addSummaryElement(dataelement);
                        group.summaryElementCount++;
                        group.summaryExpressionCount++;
                        _summaryColumns.add(dataelement);
                        _attributes.put(dataelement.getName().toUpperCase(),
                                        dataelement);
                        _objects.put(dataelement.getName().toUpperCase(),
                                     dataelement);
                    }
                }
                else
                {
                    // Column elements are registered by name and, unless the source names a
                    // parameter, also by source, so a bind or summary can refer to either the
                    // element name or its query column. Skipping parameter sources keeps the
                    // Parameter entry in _attributes from being overwritten.
                    group.addColumnElement(dataelement);

                    if (group.getDataSource() != null)
                        group.getDataSource().addColumnElement(dataelement);

                    _attributes.put(dataelement.getName().toUpperCase(),
                                    dataelement);

                    if (!isParameter(dataelement.getColumnSource()))
                    {
                        _attributes.put(dataelement.getColumnSource().toUpperCase(),
                                        dataelement);
                        _objects.put(dataelement.getColumnSource().toUpperCase(),
                                     dataelement);
                    }
                    _objects.put(dataelement.getName().toUpperCase(),
                                 dataelement);
                }
            }
            }
        }


    }

    // Returns the tag name of an element node, or the value of a text/CDATA node
    private static String GetNodeText(XMLNode nodeIn)
    {
        String strName="";
        if(nodeIn != null)
        {
            // Comment, processing-instruction and other node types leave the empty string, which
            // matches no tag the callers test.
            switch(nodeIn.getNodeType())
            {
            case Node.TEXT_NODE:
            case Node.CDATA_SECTION_NODE:
                strName = nodeIn.getNodeValue();
                break;
            case Node.ELEMENT_NODE:
                strName = ((Element)nodeIn).getTagName();
                break;
            }
        }

        return strName;
    }


    /***************************************************************
     *
     *                   Public APIs...
     *
     **************************************************************/

    public Iterator getDataSourceList()
    {
        return _dataSources.iterator();
    }

    public Iterator getGroupList()
    {
        return _groups.iterator();
    }

    public Iterator getSummaryElementList()
    {
        return _summaryColumns.iterator();
    }

    public Iterator getParameterList()
    {
        // The iterator walks the live list, so setParameters updates declared parameters in place
        // through it.
        return _parameters.iterator();
    }

    public ArrayList getParameters()
    {
        return _parameters;
    }


    public DataGroup getSartGroup()
    {
        // Gives the same result as getRootGroup: the first group, or null before any group exists.
        if (!_groups.isEmpty())
            return (DataGroup) _groups.get(0);
        else
            return null;
    }

    /**
     * Empty until templateParser runs.
     */
    public String getHeader()
    {
        return _header;
    }

    public String getFooter()
    {
        return _footer;
    }

    protected void extractBindVariables(Object obj, Object parentSource)
    {

        int len = 0, bindIndex = 1;
        String str = "";
        String start_delimitor = "";
        String identifier = ":";
        String charStr = "";
        String subStr = "";
        String variable = null;
        BindAttribute bv = null;

        if (obj instanceof DataSource && ((DataSource)obj).getDataSourceType().equals("sqlQuery"))
        {
            extractSQLBindVariables(obj, parentSource);
            return;
        }
        else if (obj instanceof DataSource && ((DataSource)obj).getDataSourceType().equals("xml"))
        {
            // For xml sources the expressionPath is scanned, and variables start with $ rather
            // than a colon.
            str = ((DataSource)obj).getParameter("expressionPath");
            start_delimitor = "XML";
            identifier = "$";
        }
        else if (obj instanceof DataElement)
        {
            str = ((DataElement) obj).getColumnSource().trim();
            start_delimitor = "DE";
        }
        else if (obj instanceof DataTrigger)
        {
            str = ((DataTrigger) obj).getTriggerCode().trim();
            start_delimitor = "PLSQL";
        }
        else if (obj instanceof DataGroup)
        {
            str = ((DataGroup) obj).getGroupFilter();
            start_delimitor = "FILTER";
        }

        // Subquery handling...
        else if (obj instanceof String)
        {
            // For a subquery string the binds go to parentSource, which must then be a DataSource.
            str = (String) obj;
            start_delimitor = "SUBQUERY";
        }

        // Nothing is scanned when the identifier is absent or occurs only at position 0.
        if (str == null || str.lastIndexOf(identifier) <= 0)
            return;


        String variableStartChar = "";
        boolean isQuote = false;
        boolean isComments = false;

        for (int i = 0; i < str.length(); i++)
        {
            // charStr is the current character and subStr the next; at the last character both are
            // the same.
            charStr = str.substring(i, i + 1);
            subStr = (str.length() < (i + 2)) ? charStr  : str.substring(i + 1, i + 2);
            variableStartChar = charStr + subStr;

            // Each single quote toggles quoted mode, so a name inside a string literal is not
            // taken as a bind.
            if (charStr.equals("'"))
                isQuote = (isQuote) ? false : true;

            if (variableStartChar.equals("/*") && !isComments)
                isComments = true;


            if (variableStartChar.equals("*/") && isComments)
                isComments = false;

            // Parsing bind parameters...
            if (!isQuote && !isComments && charStr.equals(identifier) && !subStr.equals("'") &&
                !subStr.equals("~") && !subStr.equals("-") && !subStr.equals("[") &&
                !subStr.equals("]") && !subStr.equals("\\") && !subStr.equals(";") &&
                !subStr.equals("\"") && !subStr.equals("@") && !subStr.equals("#") &&
                !subStr.equals("$") && !subStr.equals("*") && !subStr.equals("(") &&
                !subStr.equals(")") && !subStr.equals("<") && !subStr.equals(">") &&
                !subStr.equals("?") && !subStr.equals("-") && !subStr.equals("+") &&
                !subStr.equals(":") && !subStr.equals("=") && !subStr.equals(","))
            {
                // A match is the identifier outside quotes and comments, followed by a name
                // character. The excluded followers rule out forms such as := and ::, so "l_flag
                // := x" yields no bind. len counts the identifier plus the name characters seen so
                // far.
                len = 1;

                // Grows the name until the character after position j is a delimiter or j reaches
                // the last index. For "x :P_ID y" the identifier is at 2 and the space at 7 stops
                // the loop with len 4, giving ":P_ID" and the name P_ID; for "x :AB" the end of
                // the text gives ":AB".
                for (int j = i + 1; j < str.length(); j++)
                {
                    subStr = (str.length() < (j + 2)) ? str.substring(j,
                                                                      j + 1) : str.substring(j + 1,
                                                                                             j +
                                                                                             2);
                    if (subStr.equals(" ") || subStr.equals(",") ||
                        subStr.equals(")") || subStr.equals("( ") ||
                        subStr.equals("<") || subStr.equals(">") ||
                        subStr.equals("=") || subStr.equals("!") ||
                        subStr.equals(";") || subStr.equals("+") ||
                        subStr.equals("-") || subStr.equals("*") ||
                        subStr.equals("]") || subStr.equals("//") ||
                        subStr.equals("|") || subStr.equals("\n") ||
                        subStr.equals("\t") || j == str.length() - 1)
                    {
                        variable = str.substring(i, (i + len + 1));
                        bv = new BindAttribute();
                        // The stored name drops the leading identifier character.
                        bv.name = variable.substring(1, variable.length());

                        //Set the datatype here...
                        setDataType(bv);

                        // Indices count per call, so they match the positional order of the binds
                        // in this text.
                        bv.index = bindIndex++;
                        bv.type = start_delimitor;
                        bv.source = obj;

                        if (start_delimitor.equals("SQL") || start_delimitor.equals("XML"))
                            ((DataSource) obj).addBindVariable(bv);
                        else if (start_delimitor.equals("PLSQL"))
                            ((DataTrigger) obj).addBindVariable(bv);
                        else if (start_delimitor.equals("DE"))
                            ((DataElement) obj).addBindVariable(bv);
                        else if (start_delimitor.equals("FILTER"))
                            ((DataGroup) obj).addGroupFilterParameter(bv);
                        //Handling for Subquery type, parentSource is the parent DataSource
                        else if (start_delimitor.equals("SUBQUERY"))
                            ((DataSource) parentSource).addBindVariable(bv);

                        // The outer loop resumes at the next character; the name's own characters
                        // are not the identifier, so they start no new match.
                        _bindAttributes.add(bv);
                        break;
                    }

                    len++;
                }
            }
        }

        // Only data sources get a rewritten query; other owners keep their text.
        if(!(obj instanceof DataSource)) return ;
            
        // Oracle JDBC connections keep the named bind variables
        if( ((DataSource)obj).connection !=null &&
            ((DataSource)obj).connection.getClass().toString().indexOf("oracle.jdbc.driver") >0  ) 
           return ;

        // For connections whose class name lacks oracle.jdbc.driver, the scanned text goes through
        // DEUtil.getJavaBinding and becomes the substituted query; for xml sources that text is
        // the expressionPath.
        String ds_query = DEUtil.getJavaBinding(str);
        ((DataSource)obj).setSubsSQLQuery(ds_query);
    }


    /**
     * This method is crated for supporting Constant Elements in Report..
     * It parse Custom Query and looks for pattern '&Name' and replaces
     * with value that is set outside earlier to executing query...
     *
     */
    private void updateSubstituteVariables(DataSource ds)
    {
        // Re-reads the current value behind each recorded &variable and rebuilds the substituted
        // query from the original SQL only if some value changed, so unchanged values cost no
        // string work.
        String targetQuery = ds.getSQLQuery();
        String value;
        boolean rebindQuery = false;

        Iterator itr = ds._substitueVariables.iterator();
        while (itr.hasNext())
        {
            BindAttribute bv = (BindAttribute) itr.next();

            value = getObjectVlaue(bv.source);

            // Suppose &DEPT was "10": a new value of "10" is skipped, "20" is stored and forces a
            // rebuild, and a value that turns null is also stored, so replace writes the word null
            // in its place.
            if (value == null && bv.value == null)
                continue;
            else if (value != null && value.equals(bv.value))
                continue;

            bv.value = value;
            rebindQuery = true;
        }

        if (rebindQuery)
        {
            Iterator bindItr = ds._substitueVariables.iterator();

            while (bindItr.hasNext())
            {
                BindAttribute bv = (BindAttribute) bindItr.next();
                // Replacement starts from the original query each time, so earlier substitutions
                // never compound.
                targetQuery = replace(targetQuery, bv.name, bv.value);
            }
            ds.setSubsSQLQuery(targetQuery);
            ds.parsed = true;
        }

    }

    /**
     * This method is crated for supporting Constant Elements in Report..
     * It parse Custom Query and looks for pattern '&Name' and replaces
     * with value that is set outside earlier to executing query...
     *
     */
    public void replaceSubstituteVariables(DataSource ds)
    {
        // After the first call only the values are refreshed; the scan for &variables happens once
        // per data source.
        if (!ds.first)  //DataSource is parsed
        {
            updateSubstituteVariables(ds);
            return;
        }

        // multiParse is recomputed by this scan and becomes true when any substitute source can
        // change between rows.
        ds.multiParse = false;
        ds.first = false;
        ds._substitueVariables = new ArrayList();
        String targetQuery = ds.getSQLQuery();
        // Replacements are made in a trimmed copy, while scanning uses the original text.
        String queryString = targetQuery.trim();
        boolean isQuote = false;
        int len = 0;

        for (int i = 0; i < targetQuery.length(); i++)
        {
            String charStr = targetQuery.substring(i, i + 1);
            String subStr = (targetQuery.length() < (i + 2)) ? charStr  : targetQuery.substring(i + 1, i + 2);

            if (charStr.equals("'"))
                isQuote = (isQuote) ? false : true;

            // Parsing Substitute variables...
            if (!isQuote && charStr.equals("&") && !subStr.equals("'") &&
                !subStr.equals("~") && !subStr.equals("-") && !subStr.equals("[") &&
                !subStr.equals("]") && !subStr.equals("\\") && !subStr.equals(";") &&
                !subStr.equals("\"") && !subStr.equals(".") && !subStr.equals("@") &&
                !subStr.equals("#") && !subStr.equals("$") && !subStr.equals("*") &&
                !subStr.equals("(") && !subStr.equals(")") && !subStr.equals("<") &&
                !subStr.equals(">") && !subStr.equals("?") && !subStr.equals("-") &&
                !subStr.equals("+") && !subStr.equals(":") && !subStr.equals("|") &&
                !subStr.equals(","))
            {
                len = 1;

                for (int j = i + 1; j < targetQuery.length(); j++)
                {
                    subStr = (targetQuery.length() < (j + 2)) ? targetQuery.substring(j,
                                                                                      j +
                                                                                      1) : targetQuery.substring(j +
                                                                                                                 1,
                                                                                                                 j +
                                                                                                                 2);

                    // The name ends before a space, comma, '.', ')', comparison or arithmetic
                    // sign, tab, newline or '|'; in "from &TAB.COL", for example, the name is
                    // &TAB.
                    if (subStr.equals(" ") || subStr.equals(",") ||
                        subStr.equals(".") || subStr.equals(")") ||
                        subStr.equals("( ") || subStr.equals("<") ||
                        subStr.equals(">") || subStr.equals("=") ||
                        subStr.equals("!") || subStr.equals(";") ||
                        subStr.equals("+") || subStr.equals("-") ||
                        subStr.equals("*") || subStr.equals("//") ||
                        subStr.equals("\t") || subStr.equals("\n") ||
                        subStr.equals("|") || j == targetQuery.length() - 1)
                    {
                        String sourceQuery = targetQuery.substring(i,
                                                                   (i + len +
                                                                    1));
                        BindAttribute bv = new BindAttribute();
                        // The stored name keeps the &, so replace finds the token as written.
                        bv.name = sourceQuery;

                        //Set the datatype here...
                        setDataType(bv);

                        // Looks up the name without its & and keeps the source object rather than
                        // its value, so later calls can re-evaluate it.
                        bv.source = getSubstituteObject(sourceQuery.substring(1,
                                                                              sourceQuery.length()));

                        // Elements, columns and multi-parse lexicals can change per row, so the
                        // query must be substituted again for each use.
                        if (bv.source instanceof DataElement ||
                            bv.source instanceof DataColumn ||
                            ((bv.source instanceof FlexField) &&
                             ((FlexField) bv.source).multiParse))
                            ds.multiParse = true;

                        Logger.log(bv.name, 1);
                        bv.value = getObjectVlaue(bv.source);
                        ds._substitueVariables.add(bv);
                        // Replaces each occurrence of the token in the working copy, following
                        // replace's delimiter rule.
                        queryString =
                                replace(queryString, sourceQuery, bv.value);

                        break;
                    }
                    else
                        len = len + 1;
                }
            }
        }

        // The substituted text is stored before extraction because extractSQLBindVariables reads
        // the query through getSubsSQLQuery.
        ds.setSubsSQLQuery(queryString);
        // extract the bind variables of the substituted query
        extractBindVariables(ds, null);

    }

    /**
     * Resolves a bind name to its current value. A group-qualified name such as G_EMP.SAL goes to
     * getGroupBindVariable. A name in _attributes gives a parameter's value, a column's old value,
     * an element's value through getDataElementValue, or a BindAttribute's value, and other kinds
     * give null. An unknown name is read from the default package by getRemoteValue, with failures
     * logged and null returned.
     */
    public Object getBindValue(BindAttribute bv)
    {
        Object value = null;

        if (bv.name.indexOf(".") > 0)
            value = getGroupBindVariable(bv.name);
        else if (_attributes.containsKey(bv.name.toUpperCase()))
        {
            value = _attributes.get(bv.name.toUpperCase());

            if (value instanceof Parameter)
                value = ((Parameter) value).getValue();
            else if (value instanceof DataColumn)
                value = ((DataColumn) value).oldvalue;
            else if (value instanceof DataElement)
            {
                return getDataElementValue((DataElement) value);
            }
            else if (value instanceof BindAttribute)
                value = ((BindAttribute) value).value;
            else
                value = null;
        }
        else
        {
            try
            {
                value = getRemoteValue(bv.name);

            }
            catch (Exception e)
            {
                Logger.log(e);
            }
        }

        return value;
    }

    /**
     * Follows the same resolution as the BindAttribute overload, for callers that have only the
     * text of a column source.
     */
    public Object getBindValue(String stmt)
    {
        Object value = null;

        if (stmt.indexOf(".") > 0)
            value = getGroupBindVariable(stmt);
        else if (_attributes.containsKey(stmt.toUpperCase()))
        {
            value = _attributes.get(stmt.toUpperCase());

            if (value instanceof Parameter)
                value = ((Parameter) value).getValue();
            else if (value instanceof DataElement)
            {
                return getDataElementValue((DataElement) value);
            }
            else if (value instanceof DataColumn)
                value = ((DataColumn) value).oldvalue;
            else if (value instanceof BindAttribute)
                value = ((BindAttribute) value).value;
            else
                value = null;
        }
        else
        {
            try
            {
                value = getRemoteValue(stmt);

            }
            catch (Exception e)
            {
                Logger.log(e);
            }
        }
        return value;
    }

    /**
     * PL/SQL elements are executed on the default connection with their own bind list on every
     * call; other elements return their stored old value.
     */
    String getDataElementValue(DataElement de)
    {
        Object s = null;

        if ((de.elementType != null) &&
            (de.elementType.equals("plSQL")))
            s = executePLSQLFunction(de.getColumnSource(), conn,
                                     de.getBindVariableList());
        else
            s = de.getOldValue();

        return (String) s;
    }

    /**
     * Resolves a &name to text, trying in turn group-qualified names through getGroupBindVariable,
     * a lexical of that name ignoring case (re-executed first when multi-parse), and then
     * _attributes entries. Other kinds found in _attributes are read from the default package, and
     * unknown names give null.
     */
    public String getSubstituteVariables(String str)
    {
        String value = null;

        if (str.indexOf(".") > 0)
            return getGroupBindVariable(str);
        else
        {
            Iterator itr = _lexicals.iterator();

            while (itr.hasNext())
            {
                FlexField flex = (FlexField) itr.next();

                if (flex.name.equalsIgnoreCase(str))
                {
                    if (flex.multiParse)
                        executeFlexCall(flex);
                    value = flex.flexExpression;
                    break;
                }
            }

            if (value != null)
                return value;
            else if (_attributes.containsKey(str.toUpperCase()))
            {
                Object obj = _attributes.get(str.toUpperCase());
                // Parameters give their value's string form; a lexical only reaches this point
                // when its expression is null, and then falls through to getRemoteValue.
                if (obj instanceof Parameter)
                    return ((Parameter) obj).getValue().toString();
                else if (obj instanceof DataElement)
                    return ((DataElement) obj).getOldValue();
                else if (obj instanceof DataColumn)
                    return ((DataColumn) obj).oldvalue;
			else 
				return getRemoteValue(str);		
            }
            else
                return null;
        }

    }

    /**
     * Works like getSubstituteVariables but returns the source object, so the value can be read
     * again later. The lookup order is group-qualified name, lexical by name, _attributes, a
     * package value read once from the database, and finally the valueIfNull constant of a
     * registered element.
     */
    public Object getSubstituteObject(String str)
    {
        FlexField flex = null;
        if (str.indexOf(".") > 0)
            return getGroupBindObject(str);
        else
        {
            Object obj = null ;

            Iterator itr = _lexicals.iterator();
            while (itr.hasNext())
            {
                FlexField flext = (FlexField) itr.next();
                if (flext.name.equalsIgnoreCase(str))
                {
                    flex = flext;
                    break;
                }
            }

            if (flex != null)
                return flex;

            else if (_attributes.containsKey(str.toUpperCase()))
            obj = _attributes.get(str.toUpperCase());
            else
            {
            	// A value found in the default package is returned as a fixed string, so it is not
            	// read again on later calls.
            	String value = getRemoteValue(str);
            	if (value != null)
            		return (Object)(value);
            }

            // For a name found only in _objects, an element's valueIfNull serves as a constant;
            // otherwise null is returned.
            if(obj ==null)
            {
                //trying to get value for unique element.
                if(_objects.containsKey(str.toUpperCase()))
                {
                    Object _obj = _objects.get(str.toUpperCase());
                    if(_obj instanceof DataElement)
                    {
                        String value = ((DataElement)_obj).valueIfNull ;
                        if(value!=null)
                            return (Object)value;

                    }

                }

            }

            return obj;
        }
    }

    /**
     * Resolves GROUP.COL text. If COL is a registered object, only a DataElement belonging to a
     * group named GROUP yields its old value, and any other match yields null. If COL is unknown
     * and GROUP is the default package, the value comes from the database, falling back to the
     * element's valueIfNull; any other group gives null.
     */
    String getGroupBindVariable(String stmt)
    {
        int pos = stmt.indexOf(".");
        String grp_name = stmt.substring(0, pos);
        String col_name = stmt.substring(pos + 1);
        Object obj;

        if (_objects.containsKey(col_name.toUpperCase()))
        {
            obj = _objects.get(col_name.toUpperCase());

            if (obj instanceof DataElement)
            {
                DataElement de = (DataElement) obj;
                String de_grp_name = de.getDataGroup().getName();

                if (de_grp_name.equalsIgnoreCase(grp_name))
                    return ((DataElement) obj).getOldValue();
                else
                    return null;
            }
            else
                return null;
        }
        else
        {
            // With default package EMP_PKG, "emp_pkg.p_title" runs "l_value := EMP_PKG.p_title"
            // through getRemoteValue.
            if (grp_name.equalsIgnoreCase(_defaultPackage))
            {

                //  try to execute here...
                String strVal = null;
                obj = null;

                if (_objects.containsKey(stmt.toUpperCase()))
                    obj = _objects.get(stmt.toUpperCase());

                if (obj != null && obj instanceof DataElement)
                {
                    DataElement de = (DataElement) obj;

                    // An element registered under the full text, when that text contains a colon,
                    // is executed as a PL/SQL call with the element's binds.
                    if (stmt.indexOf(":") > 0)
                        strVal =
                                executePLSQLFunction(stmt, conn, de.getBindVariableList());

                    else
                        strVal = getRemoteValue(col_name);
                }
                else
                    strVal = getRemoteValue(col_name);

                if (strVal != null)
                    return strVal;

                // For Static element

                if (obj == null)
                if (_objects.containsKey(col_name.toUpperCase()))
                    obj = _objects.get(col_name.toUpperCase());

                // for static values....
                if (obj instanceof DataElement &&  
                        ((DataElement)obj).valueIfNull!=null) 
                        return ((DataElement)obj).valueIfNull;

            }
            else
                return null;
        }

   
        return null;


    }


    /**
     * Object form of getGroupBindVariable: a matching element is returned itself so its value can
     * be re-read per row, while default-package values are fetched at once as strings.
     */
    private Object getGroupBindObject(String stmt)
    {
        int pos = stmt.indexOf(".");
        String grp_name = stmt.substring(0, pos);
        String col_name = stmt.substring(pos + 1);
        Object obj;
        if (_objects.containsKey(col_name.toUpperCase()))
        {
            obj = _objects.get(col_name.toUpperCase());

            if (obj instanceof DataElement)
            {
                DataElement de = (DataElement) obj;
                String de_grp_name = de.getDataGroup().getName();

                if (de_grp_name.equalsIgnoreCase(grp_name))
                    return obj;
                else
                    return null;
            }
            else
                return null;
        }
        else
        {
            if (grp_name.equalsIgnoreCase(_defaultPackage))
                return getRemoteValue(col_name);
            else
                return null;
        }
    }


    /**
     * Converts a substitute source to the text spliced into the query. Parameters give their
     * value's string form unless DEUtil.isSQLInjection flags it, in which case the value is logged
     * and null is returned. Lexicals give their expression, re-executed first when multi-parse.
     * Elements run their PL/SQL, resolve a qualified source through getGroupBindVariable, or give
     * their old value; columns give their old value, and strings are returned as they are.
     */
    private String getObjectVlaue(Object obj)
    {
        if (obj instanceof Parameter)
        {
            Object paramValue = ((Parameter) obj).getValue();
            if (paramValue == null)
                return null;
            String value = paramValue.toString();

             if (!DEUtil.isSQLInjection(value))
                return value;
            else
                Logger.log("Invalid parameter value: " + value, 5);
        }
        else if (obj instanceof FlexField)
        {

            FlexField flexObj = ((FlexField) obj);
            if (flexObj.multiParse)
                executeFlexCall(flexObj);
            return flexObj.flexExpression;
        }
        else if (obj instanceof DataElement)
        {
            DataElement de = (DataElement) obj;

            if ((de.elementType != null) &&
                (de.elementType.equals("plSQL")))
                return executePLSQLFunction(de.getColumnSource(), conn,
                                            de.getBindVariableList());

            else
            {
                if (de.getColumnSource().indexOf(".") > 0)
                    return getGroupBindVariable(de.getColumnSource());
                else
                    return ((DataElement) obj).getOldValue();
            }
        }
        else if (obj instanceof DataColumn)
            return ((DataColumn) obj).oldvalue;
        else if (obj instanceof String) //subquery type
            return (String) obj;

        return null;
    }

    public DataGroup getRootGroup()
    {
        // After parsing, index 0 is the root "report" group; the result is null before any
        // dataStructure has been parsed.
        if (_groups == null)
            return null;
        else if (_groups.size() > 0)
            return (DataGroup) _groups.get(0);
        else
            return null;
    }

    public DataSource getParentDataSource()
    {
        // Throws IndexOutOfBoundsException when no data source was parsed; after a merge this is
        // Q_WITH.
        return (DataSource) _dataSources.get(0);
    }

    /**
     * Reads a package variable or function result by running an anonymous block that returns it as
     * a string through out parameter 1. Qualified names are used as given, while bare names get
     * the default package prefix; P_TITLE with package EMP_PKG, for example, runs "l_value :=
     * EMP_PKG.P_TITLE;". A SQLException, such as one for an unknown name, is logged and null is
     * returned.
     */
    public String getRemoteValue(String variable)
    {
        StringBuffer exec_script = null;

        if (variable.indexOf(".") > 0)
            exec_script =
                    new StringBuffer(" Declare l_value varchar2(32000);\nBegin l_value := " +
                                     variable + ";\n" + ":1 := l_value; end;");
        else
            exec_script =
                    new StringBuffer(" Declare l_value varchar2(32000);\nBegin l_value := " +
                                     _defaultPackage + "." + variable + ";\n" +
                                     ":1 := l_value; end;");

        CallableStatement stmt = null;

        try
        {
            stmt = conn.prepareCall(exec_script.toString());
            stmt.registerOutParameter(1, Types.VARCHAR);
            stmt.execute();
            String rs = stmt.getString(1);
            stmt.close();
            return rs;

        }
        catch (SQLException e)
        {
            Logger.log("Variable '" + variable + "' is missing....",
                              5);
            Logger.log(e);
            return null;
        }
    }

    public Hashtable getObjectTable()
    {
        return _attributes;
    }

    /**
     * Connects each summary to the element it summarizes. A qualified source GROUP.COL must name
     * an element of that group, while a bare source may name any element registered under that
     * column or element name. The element and its group count their summaries, the first summary
     * in document order becomes the element's groupColumn, and every summary is added through
     * addGroupElement. SUM and AVG of SAL, for example, leave SAL with summaryCount 2 and the SUM
     * element as groupColumn.
     */
    void linkSummaryColumns()
    {
        Iterator itr = _summaryColumns.iterator();
        DataElement group_column, de;

        while (itr.hasNext())
        {
            group_column = (DataElement) itr.next();

            String colName = group_column.getColumnSource();

            int dot_index = colName.indexOf(".");

            if (dot_index > 0)
            {
                String group_name = colName.substring(0, dot_index);
                String col_name = colName.substring(dot_index + 1);

                if (_objects.containsKey(col_name.toUpperCase()))
                {
                    Object obj = _objects.get(col_name.toUpperCase());
                    if (obj instanceof DataElement)
                    {
                        de = (DataElement) obj;

                        String de_group_name =
                                de.getDataGroup().getName();
                        if (de_group_name.equalsIgnoreCase(group_name))
                        {
                            de.summaryCount++;
                            de.getDataGroup().summaryCount++;
                            if (de.summaryCount == 1)
                                de.groupColumn = group_column;

                            de.addGroupElement(group_column);
                        }
                    }
                }
            }
            else if (_objects.containsKey(colName.toUpperCase()))
            {
                Object obj = _objects.get(colName.toUpperCase());

                if (obj instanceof DataElement)
                {
                    de = (DataElement) obj;
                    de.summaryCount++;
                    de.getDataGroup().summaryCount++;
                    if (de.summaryCount == 1)
                        de.groupColumn = group_column;

                    de.addGroupElement(group_column);
                }
            }
        }
    }

    public Hashtable getAttributeList()
    {
        return _attributes;
    }

    /**
     * Null when no default package is set, since the block only assigns package variables.
     */
    public String getParameterPLSQLBlock()
    {
        if (_defaultPackage != null && _defaultPackage.length() > 0)
            return _parameterPLSQLBlock;
        else
            return null;
    }

    public Iterator getDataTriggersList()
    {
        return _plsql.iterator();
    }

    /**
     * Sources with their own dataSourceRef keep their connection, and all others take this one, as
     * do the PL/SQL lookups in this class.
     */
    public void setConnection(Connection conn)
    {
        this.conn = conn;

        if (_dataSources != null && _dataSources.size() > 0)
        {
            Iterator itr = _dataSources.iterator();
            while (itr.hasNext())
            {
                DataSource ds = (DataSource) itr.next();

                if (ds.dataSourceRef == null ||
                    ds.dataSourceRef.length() == 0)
                    ds.connection = this.conn;
            }
        }
    }


    /**
     * Replaces each occurrence of substr that is followed by ",", ";", ")",
     * "|", "'" or nothing; other occurrences are kept.
     * @param source
     * @param substr
     * @param repString
     */
    private String replace(String source, String substr, String repString)
    {
        // A null replacement is written as the word null.
        if ((source == null) || (substr == null))
            return source;
        else if (repString == null)
            repString = "null";

        // Builds the result from the text between matches, appending for each match either the
        // replacement or the original token.
        int start = 0; //End index of previous string.
        int sIndex = 0; //starting index of substring

        sIndex = source.indexOf(substr, start);

        if (sIndex == -1)
            return source;

        StringBuffer bDest = new StringBuffer();
        String subString = "";

        while (sIndex != -1)
        {
            // The single character after the match is trimmed, so a following space, tab or
            // newline becomes the empty delimiter and the token is replaced. In "from &TAB where
            // x", &TAB is replaced, but in "&TAB.COL" the '.' keeps it.
            if (source.length() > (sIndex + substr.length()))
            {
                subString =
                        source.substring((sIndex + substr.length()), ((sIndex + substr.length()) +
                                                                      1));
                subString = subString.trim();
            }
            else
                subString = "";

            //Replace the substitute variable only if delimited by ","
            //or ";" or ")" or "|" or "'" or nothing
            if (subString.equals(",") || subString.equals(";") ||
                subString.equals(")") || (subString.length() == 0) ||
                subString.equals("|") || subString.equals("'"))
                bDest.append((source.substring(start, sIndex))).append(repString);
            else
                bDest.append((source.substring(start, sIndex))).append(substr);

            // Scanning resumes after the token, so a replacement that contains the token is not
            // scanned again.
            start = sIndex +
                    substr.length(); //update start to the last index of string.
            sIndex = source.indexOf(substr, start);
            if (sIndex == -1)
            {
                bDest.append(source.substring(start));
                return bDest.toString();
            }
        }
        return null;
    }

    /**
     * Wraps a boolean expression in a block whose out parameter is set to 1 only when the
     * expression is true and stays unassigned otherwise. For "P_DEPT = 10" the block is "Declare
     * \nl_flag Boolean; \nBEGIN \nl_flag := P_DEPT = 10 ;\nif (l_flag) then \n:XDO_OUT_PARAMETER
     * := 1; \n end if; \n end; \n". Data trigger sources are wrapped the same way.
     */
    String constructGroupFilterCode(String strFilter)
    {

        StringBuffer groupFilterCode = new StringBuffer(300);

        groupFilterCode.append("Declare \n");
        groupFilterCode.append("l_flag Boolean; \n");

        groupFilterCode.append("BEGIN \n");

        groupFilterCode.append("l_flag := ");
        groupFilterCode.append(strFilter);
        groupFilterCode.append(" ;\n");

        groupFilterCode.append("if (l_flag) then \n");
        // The colon makes XDO_OUT_PARAMETER a bind variable, so bind extraction records it
        // alongside the expression's own binds.
        groupFilterCode.append(":");
        groupFilterCode.append("XDO_OUT_PARAMETER");
        groupFilterCode.append(" := 1; \n");
        groupFilterCode.append(" end if; \n");

        groupFilterCode.append(" end; \n");

        return groupFilterCode.toString();
    }

    /**
     * Wraps a call or expression so its result comes back through :XDO_OUT_PARAMETER. For
     * EMP_PKG.F(:X), bind extraction finds :X at index 1 and :XDO_OUT_PARAMETER at index 2, and
     * executePLSQLFunction registers the latter as the out parameter.
     */
    private String constructPLSQLFunctionCall(String s)
    {
        StringBuffer sbBuffer = new StringBuffer(150);

        sbBuffer.append(" Declare l_value varchar2(32000);");
        sbBuffer.append("\nBegin");
        sbBuffer.append((" l_value := ") + s);

        sbBuffer.append(";\n");
        sbBuffer.append(":" + "XDO_OUT_PARAMETER");

        sbBuffer.append(" := l_value; end;");


        return sbBuffer.toString();
    }

    void writeToDebugLog(String message)
    {
        Logger.log(message, 1);
    }

    /**
     * Builds a FlexField for each named child of lexicals through LexicalParser and registers it
     * in _lexicals and in _attributes by upper-cased name; definitions for which the parser
     * returns null are logged and skipped.
     */
    void parseLexicals(Element node)
    {

        int length = GetNodeNumChildren((XMLElement) node);
        NodeList lexicalsList = node.getChildNodes();

        // Fewer than two child nodes, such as an empty element or one holding only whitespace,
        // leaves nothing to read.
        if (length < 2)
            return;

        FlexField structure = null;
        LexicalParser parser = new LexicalParser();

        for (int i = 0; i < length; i++)
        {
            XMLNode n = (XMLNode) lexicalsList.item(i);
            String nodeName = GetNodeText(n);

            // Whitespace text nodes have blank text and are skipped.
            if (nodeName.trim().length() > 0)
            {
                structure = parser.getFlexField((Element) n);

                if (structure == null)
                {
                    Logger.log("Warning : Lexical Definition '" +
                                      nodeName + "' returns null expression...",
                                      1);
                    continue;
                }

                _lexicals.add(structure);
                _attributes.put(structure.name.toUpperCase(), structure);

                writeToDebugLog("Lexical Definition'" + nodeName + "' : " +
                                structure.plSqlCall);
            }
        }

    }


    /**
     * Executes every lexical up front except those marked multi-parse, which run each time their
     * value is needed.
     */
    public void getFlexExpression()
    {
        FlexField flex = null;
        BindAttribute bv = null;
        Object obj;

        if (_lexicals.isEmpty())
            return;

        //checking if lexical field has parameter associated
        //if so no need to execute, it would be done when report generated
        Iterator itr = _lexicals.iterator();

        while (itr.hasNext())
        {
            flex = (FlexField) itr.next();
            Iterator litr = flex.parameters.iterator();
            while (litr.hasNext())
            {
                bv = (BindAttribute) litr.next();
                obj = _attributes.get(bv.name.toUpperCase());
                // A lexical with a parameter that names a DataElement depends on row values, so it
                // is marked multi-parse.
                if (obj instanceof DataElement ||
                    obj instanceof DataElement)
                    flex.multiParse = true;
            }

            // Only lexicals with a non-empty call are executed.
            if ((flex.plSqlCall != null) &&
                (flex.plSqlCall.length() > 0) && (!flex.multiParse))
                executeFlexCall(flex);
        }


    }

    public void executeFlexCall(FlexField flex)
    {
        Logger.log(flex.plSqlCall, 1);
        CallableStatement stmt = null;
        try
        {
             stmt = conn.prepareCall(flex.plSqlCall);
            Iterator itr = flex.parameters.iterator();
            BindAttribute bv = null;

            while (itr.hasNext())
            {
                bv = (BindAttribute) itr.next();
                if (bv.type.equals("I"))
                {
                    Object value = getBindValue(bv);
                    Logger.log(bv.name + "->" + value, 1);
                    if (value == null)
                        stmt.setString(bv.index, null);
                    else
                        stmt.setObject(bv.index, value);

                }
                else if (bv.type.equals("O"))
                {
                    stmt.registerOutParameter(bv.index, bv.dataType);
                    Logger.log(bv.name + "->" + "out parameter",
                                      1);
                }
            }

            System.currentTimeMillis();
            stmt.execute();

            itr = flex.parameters.iterator();
            while (itr.hasNext())
            {
                bv = (BindAttribute) itr.next();

                // Outputs of kff_segment_metadata lexicals are not read.
                if (bv.type.equals("O") && !(flex.type.equalsIgnoreCase("kff_segment_metadata")))
                {
                    bv.value = stmt.getString(bv.index);

                    // For kff_where lexicals, the bindString output lists bind values, which are
                    // registered as attributes. Any other output becomes the expression, with a
                    // later output replacing an earlier one.
                    if (((flex.type.equalsIgnoreCase("kff_where")) &&
                         (bv.name.equals("bindString"))))
                    {
                        parseFlexWhereBindngVariables(bv.value);

                        Logger.log(flex.name + "-->" + bv.value,
                                          1);
                    }
                    else
                    {
                        flex.flexExpression = bv.value;

                        if (bv.value == null || bv.value.length() == 0)
                            Logger.log("!!Warning: FlexAPI returns null for '" +
                                              bv.name +
                                              "' lexical definition...",
                                              1);

                        Logger.log(flex.name + "-->" + flex.flexExpression,
                                          1);

                        // Registers the lexical as resolved even when its expression is empty.
                        _lexVariables.put(flex.name.toUpperCase().trim(),
                                          flex);
                    }
                }
            }

            stmt.close();
        }
        catch (SQLException e)
        {
            Logger.log(e);
        }
    }

    /**
     * Registers each entry as a BindAttribute in _attributes, so a later bind of the same name
     * resolves to its value. "P1=10%NUMBER;P2=abc%VARCHAR2;" adds P1 with value "10" and type 11,
     * and P2 with "abc" and type 1. Text after the last ';' is ignored.
     */
    private void parseFlexWhereBindngVariables(String value)
    {
        StringBuffer sb_bvName = new StringBuffer("");
        String charStr = "";
        BindAttribute bv = null;

        if(value ==null||value.trim().length()==0) return ;

        // value is a list of "name=value%DATATYPE;" entries
        for (int i = 0; i < value.length(); i++)
        {
            charStr = value.substring(i, i + 1);

            if (charStr.equals(";"))
            {
                int idx = 0;
                // The first '=' ends the name and the first '%' ends the value, so a name cannot
                // contain '=' and a value cannot contain '%'.
                int c_count = sb_bvName.indexOf("=");
                String var_name = sb_bvName.substring(idx, c_count);

                idx = c_count + 1;
                c_count = sb_bvName.indexOf("%");

                String var_value = sb_bvName.substring(idx, c_count);

                idx = c_count + 1;

                String var_datatype =
                        sb_bvName.substring(idx, sb_bvName.length());

                bv = new BindAttribute();
                bv.name = var_name;
                bv.value = var_value;

                // Unknown type names fall back to 1, the same code as VARCHAR2.
                if (var_datatype.equals("VARCHAR2"))
                    bv.dataType = 1;
                else if (var_datatype.equals("NUMBER"))
                    bv.dataType = 11;
                else if (var_datatype.equals("DATE"))
                    bv.dataType = 93;
                else
                    bv.dataType = 1;

                _attributes.put(bv.name.toUpperCase(), bv);

                sb_bvName = new StringBuffer("");

            }
            else
                sb_bvName.append(charStr);
        }

    }

    /**
     * Produces one element's XML fragment for output. PL/SQL elements are executed and then update
     * their group column, summaries format their accumulated values, and currency-format elements
     * format their numeric value with the currency code; any other element resolves its source
     * through getBindValue. The value is escaped by DEUtil.escapeText, so a name Total in upper
     * case gives "<TOTAL>value</TOTAL>".
     */
    public String getReportElement(DataElement element)
    {
        String value = "";

        if ((element.elementType != null) &&
            (element.elementType.equals("plSQL")))
        {
            value = executePLSQLFunction(element.getColumnSource(), conn,
                                         element.getBindVariableList());

            element.updateGroupColumn();
        }

        else if (element.getType() != null && element.getType().length() != 0)
        {
            if (element.getType().equals("SUMMARY"))
            {
                // AVG divides the running total by the row count, COUNT reports the count, and
                // FIRST and LAST report the stored value. MIN and MAX format a number only for
                // numeric elements whose type is not 4 (DATE in getMappingType), otherwise
                // reporting the stored value. SUM, PLSQL and EXPR format the running total.
                if (element.getAggFunType().equals("AVG"))
                    value =
                            String.valueOf(Format.formatCanonicalNumber(element.numericValue / element.rowCount));
                else if (element.getAggFunType().equals("COUNT"))
                    value = String.valueOf(element.rowCount);
                else if (element.getAggFunType().equals("FIRST") ||
                         element.getAggFunType().equals("LAST"))
                    value = String.valueOf(element._oldValue);
                else if ((element.getAggFunType().equals("MIN")) ||
                         (element.getAggFunType().equals("MAX")))
                {
                    if ((element.dataType != 4) &&
                        (element.isNumeric))                                                                                               
                    value =
                            String.valueOf(Format.formatCanonicalNumber(element.numericValue));                            
                    else value = String.valueOf(element._oldValue);                                                               
                }
                else
                    value =
                            String.valueOf(Format.formatCanonicalNumber(element.numericValue));
            }
            else if (element.getType().equals("FORMAT"))
                value =
                        Format.formatCurrency(element.currencyCode, element.numericValue);
        }
        else
        {
            // Column elements read their current value through the same lookup used for bind
            // variables.
            value = (String) getBindValue(element.getColumnSource());
            element.updateGroupColumn();
        }

        //preparing tags here...
        String name = element.getName();

        // Tag case is read from the properties on each call; values other than upper and lower
        // leave the name as declared.
        if (mDataModelProps.mXMLTagCase.equalsIgnoreCase("upper"))
        name = name.toUpperCase();
        else if (mDataModelProps.mXMLTagCase.equalsIgnoreCase("lower"))
        name = name.toLowerCase();

        return "<" + name + ">" + DEUtil.escapeText(value) + "</" + name + ">";
    }

    /**
     * Adds a node for each currency-format summary of the group, valued by looking up its source
     * column; other summaries are skipped, and any exception ends the loop and is logged.
     */
    public void addDisplayElementNodeList(DataGroup g, StringList nodeList)
    {
        String value;
        Iterator itr = g.getSummaryElementList();
        DataElement de = null;

        try
        {
            while (itr.hasNext())
            {
                de = (DataElement) itr.next();
                if (de.getType().equals("FORMAT"))
                {
                    if (de.getAggFunType().equals("CURRENCY"))
                    {
                        value = (String) getBindValue(de.getColumnSource());
                        nodeList.add(de.getStartNameTag(), value,
                                     de.getEndNameTag());
                    }
                }
            }
        }
        catch (Exception e)
        {
            Logger.log(e);
        }
    }

    /**
     * Converts a parameter string by data type: DATE text is parsed with one of three formats,
     * NUMBER text becomes a BigDecimal or an Integer, and anything else stays a string. Blank text
     * gives null, and a value that fails to parse is logged and gives null.
     */
    private Object getParameterObject(String dataType, String value)
    {
        Object obj = null;
        try
        {
            if (value == null || "".equals(value.trim()))
                return null;

            // The format is chosen by content: a T after the first character selects the combined
            // date-time format, otherwise a colon after the first character selects the date-time
            // format, and otherwise the plain date format is used.
            if (dataType.equalsIgnoreCase("DATE"))

                if (value.indexOf("T") > 0)
                    obj =
                            format.getDateObject(Definition.ConDateTimeFormat,
                                                 value);
                else if (value.indexOf(":") > 0)
                    obj =
                            format.getDateObject(Definition.DateTimeFormat,
                                                 value);
                else
                    obj =
                            format.getDateObject(Definition.ConDateFormat,
                                                 value);

            else if (dataType.equalsIgnoreCase("NUMBER"))
            {
                // "12.5" becomes a BigDecimal and "12" an Integer; a value beyond int range, or
                // one with a leading dot such as ".5", fails as an Integer and yields null.
                if (value.indexOf(".") > 0)
                    obj = new BigDecimal(value);
                else
                    obj = new Integer(value);
            }
            else
                obj = value;
        }
        catch (Exception e)
        {
            Logger.log(e);
        }
        return obj;

    }


    /**
     * Builds a PL/SQL block that assigns the parameters to the variables
     * of the default package and registers it as a data trigger.
     **/

    public void constructParameterPLSQLBlock()
    {
        // For package EMP_PKG and parameters P1 and P2, the block is "BEGIN\nEMP_PKG.P1 := :P1
        // ;\nEMP_PKG.P2 := :P2 ;\n\n :XDO_OUT_PARAMETER := 1; \nEND;\n".
        Iterator param_iterator = _parameters.iterator();
        Parameter parameter = null;

        _parameterPLSQLBlock = "";

        while (param_iterator.hasNext())
        {
            parameter = (Parameter) param_iterator.next();

            // Without a default package, or when every parameter is excluded, the block ends up
            // null and no trigger is added.
            if (_defaultPackage != null && _defaultPackage.length() > 0)
            {
               // Names listed in nonSqlParameters are left out of the block.
               if(nonSqlParameters.indexOf(parameter.getName()) > -1) continue ;

                _parameterPLSQLBlock +=
                        _defaultPackage + "." + parameter.getName().trim() + " := " +
                        ":" + parameter.getName().trim() + " ;\n";
            }
        }

        if (_parameterPLSQLBlock.trim().length() > 0)
        {
            // Must run after templateParser, which resets _plsql and would discard the trigger
            // added here.
            _parameterPLSQLBlock = "BEGIN\n" + _parameterPLSQLBlock +
                                   "\n :" + "XDO_OUT_PARAMETER" +
                                   " := 1; \n" + "END;\n";

            DataTrigger dataTrigger = new DataTrigger("globalVariables");

            // Type 5 sets this trigger apart from the before-query (0) and after-query (1)
            // triggers; bind extraction then records each :name and the out parameter.
            dataTrigger.setType(5);
            dataTrigger.setTriggerCode(_parameterPLSQLBlock);
            extractBindVariables(dataTrigger, null);
            _plsql.add(dataTrigger);
        }
        else
            _parameterPLSQLBlock = null;
    }


    protected XMLDocument getDocument()
    {
        return this.doc;
    }

    /**
     * Reorders the links so that the root link comes first, followed by the links getChildLinks
     * collects; constructSingleQuery opens the from clause with that first link.
     */
    private void sortDataLink()
    {
        ArrayList sortedLinks = new ArrayList();
        ArrayList childLinks = null;
        // The sort flag marks links already placed, so none is collected twice.
        QueryLink rootLink = getParentLink();

        rootLink.sort = true;
        sortedLinks.add(rootLink);

        // 0: links sharing the root's parent query
        childLinks = getChildLinks(rootLink, 0);

        sortedLinks.addAll(childLinks);

        _links = sortedLinks;
    }

    /**
     * Returns the first link whose parent query is not the child of any link, which is the top of
     * the join tree; with Q1→Q2 and Q2→Q3 it returns Q1→Q2. If every parent is also some link's
     * child, the last link examined is returned.
     */
    private QueryLink getParentLink()
    {
        Iterator itr1 = _links.iterator();
        Iterator itr2;
        QueryLink rLink = null, cLink = null;
        boolean rootFound = true;

        while (itr1.hasNext())
        {
            rLink = (QueryLink) itr1.next();

            itr2 = _links.iterator();
            while (itr2.hasNext())
            {
                cLink = (QueryLink) itr2.next();

                if (rLink.parentQuery.equalsIgnoreCase(cLink.childQuery))
                    rootFound = false;
            }

            if (rootFound)
                return rLink;

            rootFound = true;
        }


        return rLink;
    }

    /**
     * In mode 0 it collects unplaced links that share parentLink's parent query; in the other
     * mode, those whose parent is parentLink's child query. Each found link is marked placed, and
     * the descendants of each, collected recursively in mode 1, are appended after all the direct
     * matches.
     */
    private ArrayList getChildLinks(QueryLink parentLink, int dataLink)
    {
        ArrayList child = new ArrayList();

        Iterator itr = _links.iterator();
        QueryLink cLink = null;

        while (itr.hasNext())
        {
            cLink = (QueryLink) itr.next();

            if (dataLink == 0)
            {
                if ((cLink != parentLink) &&
                    cLink.parentQuery.equalsIgnoreCase(parentLink.parentQuery) &&
                    !cLink.sort)
                {
                    cLink.sort = true;
                    child.add(cLink);
                }
            }
            else
            {
                if ((cLink != parentLink) &&
                    cLink.parentQuery.equalsIgnoreCase(parentLink.childQuery) &&
                    !cLink.sort)
                {
                    cLink.sort = true;
                    child.add(cLink);
                }
            }
        }


        itr = child.iterator();
        ArrayList temp = new ArrayList();
        while (itr.hasNext())
            temp.addAll(getChildLinks((QueryLink) itr.next(), 1));

        child.addAll(temp);

        return child;

    }

    void extractSQLBindVariables(Object obj, Object parentSource)
    {
        String str = "";
        String start_delimitor = "";


        if (obj instanceof DataSource)
        {
            // Scans getSubsSQLQuery, which replaceSubstituteVariables sets before it calls here.
            str = ((DataSource) obj).getSubsSQLQuery().trim();
            start_delimitor = "SQL";
        }
        else if (obj instanceof DataTrigger)
        {
            str = ((DataTrigger) obj).getTriggerCode().trim();
            start_delimitor = "PLSQL";
        }
        else if (obj instanceof DataGroup)
        {
            str = ((DataGroup) obj).getGroupFilter();
            start_delimitor = "FILTER";
        }

        // Subquery handling...             
        else if (obj instanceof String)
        {
            str = (String) obj;
            start_delimitor = "SUBQUERY";
        }


        // Text with no colon after position 0 is left as it is and, for a data source, not
        // rewritten.
        if (str.lastIndexOf(":") <= 0)
            return;

        // A neutral starting character, so the first step has a predecessor that matches no quote
        // or comment pattern.
        char previousChar = '.';
        char currentChar = previousChar;
        StringBuffer buf = new StringBuffer(200);
        StringBuffer bvBuf = null;
        BindAttribute bv;
        try
        {
            boolean isBind = false;
            boolean isQuote = false;
            boolean isComments = false;
            char quote = 0;
            int len = str.length();
            int counter = 0;

            for (int index = 0; index < len; index++)
            {
                previousChar = currentChar;
                currentChar = str.charAt(index);

                // buf runs one character behind, appending the previous character at each step and
                // the last character at the end of the loop; the colon itself is never copied but
                // written back together with its name.
                if (index != 0)
                    buf.append(previousChar);

                if (isQuote)
                {
                    if (currentChar == quote)
                        isQuote = false;
                }
                else if (isComments)
                {
                    if (previousChar == '*' && currentChar == '/')
                        isComments = false;
                }
                else if (isBind) // inside a -- comment
                {
                    if (currentChar == '\n')
                        isBind = false;
                }
                else if (currentChar == '"' || currentChar == '\'')
                {
                    // Either quote character opens a string that only the same character closes.
                    isQuote = true;
                    quote = currentChar;
                }
                else if (previousChar == '/' && currentChar == '*')
                {
                    isComments = true;
                }

                else if (previousChar == '-' && currentChar == '-')
                {
                    isBind = true;
                }
                else if (currentChar == ':')
                {
                        // Each colon found outside quotes and comments takes the next index.
                        counter++;
                        bvBuf = new StringBuffer(30);
                        // Reads the name from the character after the colon until a space, tab,
                        // newline, '|', ')', ',', '+', '-' or '=', or the end. The delimiter is
                        // left for the outer loop, which copies it on its next step; "where id =
                        // :P_ID)" yields P_ID and keeps the ")".
                        index += 1;

                        while (true)
                        {
                            if (index >= len)
                                break;

                            previousChar = currentChar;
                            currentChar = str.charAt(index);

                            if (currentChar == '\n' ||
                                (currentChar == '|') || currentChar == ' ' ||
                                currentChar == ')' || currentChar == ',' ||
                                currentChar == '+' || currentChar == '-' ||
                                currentChar == '=' || currentChar == '\t')
                                break;


                            bvBuf.append(currentChar);
                            index++;
                        }

                        // For a parameter holding an array such as {10,20,30}, the name is
                        // replaced by three generated binds separated by commas and the counter
                        // advances by two, so later binds keep consecutive indices.
                        if (isMultiValueParameter(bvBuf.toString()))
                        {
                            counter =
                                    extractMultiValueParameter(bvBuf.toString(), counter,
                                                               start_delimitor,
                                                               obj, buf);
                        }
                        else
                        {
                            buf.append(":").append(bvBuf.toString());

                            bv = new BindAttribute(bvBuf.toString(), counter,
                                                   start_delimitor, obj);

                            //Set the datatype here...
                            setDataType(bv);

                            if (start_delimitor.equals("SQL"))
                                ((DataSource) obj).addBindVariable(bv);
                            else if (start_delimitor.equals("PLSQL"))
                                ((DataTrigger) obj).addBindVariable(bv);
                            else if (start_delimitor.equals("FILTER"))
                                ((DataGroup) obj).addGroupFilterParameter(bv);
                            else if (start_delimitor.equals("SUBQUERY"))
                                ((DataSource) parentSource).addBindVariable(bv);

                            _bindAttributes.add(bv);
                        }
                }

                // Appends the final character when the loop is on the last index, since the
                // one-behind copy would otherwise drop it.
                if ((index + 1) == len)
                    buf.append(currentChar);

            }

            // Only data sources store the rewritten text; for triggers and filters, the extracted
            // binds are all that is kept.
            if (!(obj instanceof DataSource))
                return;

            ((DataSource) obj).setSubsSQLQuery(buf.toString());

            if ((((DataSource)obj).connection == null) ||
                (((DataSource)obj).connection.getClass().toString().indexOf("oracle.jdbc.driver") <= 0))
            {

                String query_string = DEUtil.getJavaBinding(buf.toString());
                ((DataSource) obj).setSubsSQLQuery(query_string);
            }
        }
        catch (Exception e)
        {
            Logger.log(e);
        }
    }


    /**
     * Stores the table mapping references to connections and gives each parsed source with a
     * known, non-empty dataSourceRef its connection. Calling it before templateParser also lets
     * parsing look up the default and per-source connections. A null table is ignored.
     */
    protected void setConnections(Hashtable connections)
    {
        if (connections == null)
            return;

        _connections = connections;

        if (_dataSources != null && _dataSources.size() > 0)
        {
            Iterator itr = _dataSources.iterator();
            while (itr.hasNext())
            {
                DataSource ds = (DataSource) itr.next();

                if (ds.dataSourceRef != null &&
                    _connections.containsKey(ds.dataSourceRef) &&
                    ds.dataSourceRef.length() > 0)
                    ds.connection = (Connection) _connections.get(ds.dataSourceRef);
            }
        }
    }

    /**
     * Returns null when there is no table or the reference is not in it.
     */
    Connection getConnection(String dsRef)
    {
        if (_connections != null && _connections.size() > 0 &&
            _connections.containsKey(dsRef))
            return (Connection) _connections.get(dsRef);

        return null;
    }

    /**
     * Passes each property element with a non-empty name and value to mDataModelProps, ignoring
     * the rest; setProperties must have been called first.
     */
    void propertiesParser(Element node)
    {

        Logger.log("Inside properties Parser...", 1);
        int len = GetNodeNumChildren((XMLNode) node);
        NodeList propertiesList = node.getChildNodes();
        Element child_node = null;
        String name, value;

        for (int i = 0; i < len; i++)
        {
            XMLNode n = (XMLNode) propertiesList.item(i);
            child_node = null;

            if (GetNodeText(n).equalsIgnoreCase("property"))
            {
                child_node = (Element) n;
                name = child_node.getAttribute("name");
                value = child_node.getAttribute("value");

                if (name != null && name.length() > 0 && value != null &&
                    value.length() > 0)
                    setProperty(name, value);
            }
        }


    }

    /**
     * True only when the name maps to a Parameter in _attributes, ignoring case.
     */
    private boolean isParameter(String colName)
    {
        if (_attributes.containsKey(colName.toUpperCase()))
        {
            if (_attributes.get(colName.toUpperCase()) instanceof Parameter)
            return true ;
            else return false;
        }
        else
        return false ;
    }

    private void setProperty(String name, String value)
    {
        mDataModelProps.setProperty(name, value);
    }

    /**
     * Turns each parameter child into an HTTPParameter whose source and starting value are both
     * the trimmed value attribute; both web service and xml sources use it.
     */
    private void parseWSDLParameters(DataSource ds,XMLElement wsNode)
    {
        int childCount = GetNodeNumChildren(wsNode);
        NodeList dataQuery_nodelist = wsNode.getChildNodes();
               
        for ( int j = 0; j < childCount; j++ )
        {
            XMLNode child_node = (XMLNode)dataQuery_nodelist.item(j);
            String child_name = GetNodeText(child_node);

           if (child_name.equalsIgnoreCase("parameter"))
            {        
                Element param = (Element)child_node;
                HTTPParameter param_value = new HTTPParameter();
                param_value.name = param.getAttribute("name");
                param_value.source = param.getAttribute("value").trim();
                param_value.value = param_value.source;
                ds.setWSParameter(param_value);
           }
       }

    
    }


    /**
     * Runs a PL/SQL block on the given connection and returns the string in its XDO_OUT_PARAMETER.
     * That bind is registered as a VARCHAR out parameter at its index, and every other bind in the
     * list is set from getBindValue, with null values bound as SQL NULL strings. On a
     * SQLException, which is logged, or on any other Throwable, null is returned.
     */
    String executePLSQLFunction(String plSqlCall, Connection conn,
                                        ArrayList bindList)
    {
        Iterator litr = null;
        BindAttribute bv;
        CallableStatement stmt = null;
        int returnIndex = 0;
        String res = null;

        try
        {
            stmt = conn.prepareCall(plSqlCall);

            if (bindList != null)
            {
                litr = bindList.iterator();
                while (litr.hasNext())
                {
                    bv = (BindAttribute) litr.next();

                    if (bv.name.equals("XDO_OUT_PARAMETER"))
                    {
                        returnIndex = bv.index;
                        stmt.registerOutParameter(returnIndex, Types.VARCHAR);
                    }
                    else
                    {
                        Object obj = getBindValue(bv);
                        if (obj == null)
                            stmt.setString(bv.index, null);
                        else
                            stmt.setObject(bv.index, obj);
                        Logger.log(bv.name + ":" + (bv.index) + ":" +
                                          obj + " :", 1);
                    }
                }
            }

            stmt.execute();

            res = stmt.getString(returnIndex);
            stmt.close();
            Logger.log(res, 1);
            return res;
        }
        catch (SQLException e)
        {
            Logger.log(e);
        }
        catch (Throwable e)
        {
        }

        return res;
    }


    /**
     * Lists the default data source reference first and then each source's non-empty reference,
     * duplicates included, giving every connection name the template refers to.
     */
    public Vector getDataSourceRef()
    {
        Vector dataSourceRefList = new Vector();

        if (_defaultDataSourceRef != null)
            dataSourceRefList.addElement(_defaultDataSourceRef);

        if (_dataSources != null)
        {
            Iterator itr = _dataSources.iterator();
            while (itr.hasNext())
            {
                DataSource ds = (DataSource) itr.next();
                if (ds.dataSourceRef == null || ds.dataSourceRef.length() <= 0)
                    continue;
                dataSourceRefList.addElement(ds.dataSourceRef);
            }
        }

        return (dataSourceRefList);
    }

	/**
	 * Gives a bind the data type of the element with the same name, together with the combined
	 * date-time format; binds naming anything else keep their type.
	 */
	protected void setDataType(BindAttribute bv)
	{		
		Object obj;
		String name = bv.name;
		if(_attributes.containsKey(name.toUpperCase()))		
		{
			obj = _attributes.get(name.toUpperCase());
			
			if (obj instanceof DataElement)
			{
				bv.dataType = ((DataElement) obj).dataType;
				bv.dataFormat = Definition.ConDateTimeFormat;
			}        
		}
	}
	
	/**
	 * groupParser reads tag case, scalability, null-element, break-group and PL/SQL settings from
	 * this object, and propertiesParser writes template properties into it.
	 */
	public void setProperties(DataModelProps props){
		mDataModelProps = props;
	}

    /**
     * Maps a declared type name, ignoring case, to the codes used elsewhere: CHARACTER 3, NUMBER 2
     * (also given to SUM elements) and DATE 4 (checked by getReportElement for MIN and MAX). Any
     * other name gives Integer.MAX_VALUE.
     */
    private static int getMappingType(String dataType)
    {
        if (dataType.equalsIgnoreCase("CHARACTER"))
            return 3;

        else if (dataType.equalsIgnoreCase("NUMBER"))
            return 2;

        else if (dataType.equalsIgnoreCase("DATE"))
            return 4;

        return Integer.MAX_VALUE;
    }
    /**
     * Expands one multi-value parameter into separate binds. Each array value becomes a new
     * Parameter under a generated name, registered in _parameters and _attributes, and ":name" is
     * written into buf, comma-separated. Indices run upward from bindIndex and the last one is
     * returned; bindIndex 2 with three values gives 2, 3 and 4 and returns 4.
     */
    private int extractMultiValueParameter(String stmt, int bindIndex,
                                           String start_delimitor,
                                           Object obj, StringBuffer buf)
    {
        Object[] values = (Object[]) getBindValue(stmt);
        BindAttribute bv;
        Parameter parameter = null;
        String[] names = createBindNames(stmt.toString(), values.length, _attributes);

        for (int i = 0; i < values.length; i++)
        {
            parameter = new Parameter();
            parameter.setName(names[i]);
            parameter.setValue(values[i]);
            _parameters.add(parameter);

            _attributes.put(names[i].toUpperCase(), parameter);

            bv = new BindAttribute(names[i], bindIndex, start_delimitor, obj);

            //Set the datatype here...
            setDataType(bv);

            buf.append(":").append(names[i]);

            if (i != names.length - 1)
            {
                buf.append(",");
                bindIndex = bindIndex + 1;
            }

            // Only SQL data sources get the generated binds attached; for other owners they appear
            // only in _bindAttributes.
            if (start_delimitor.equals("SQL"))
                ((DataSource) obj).addBindVariable(bv);

            _bindAttributes.add(bv);
        }
        return bindIndex;
    }

    /**
     * Names are the prefix plus consecutive numbers from a random base below 10000, and a name
     * already taken gets the loop index appended until it is free. Prefix P_DEPT, size 3 and base
     * 417 give P_DEPT417, P_DEPT418 and P_DEPT419; if P_DEPT418 were taken it would become
     * P_DEPT4181.
     */
    private String[] createBindNames(String prefix, int size,
                                     Hashtable attributes)
    {
        String name;
        int rand = (int) (Math.random() * 10000);
        String[] names = new String[size];
        for (int i = 0; i < size; i++)
        {
            name = prefix + (rand + i);
            while (attributes.containsKey(name))
                name = name + i;

            names[i] = name;

        }
        return names;
    }

    /**
     * A bind is multi-valued when it names a Parameter whose value is an Object array, as
     * setParameters may store.
     */
    private boolean isMultiValueParameter(String stmt)
    {
        if (_attributes.containsKey(stmt.toUpperCase()))
        {
            Object obj = _attributes.get(stmt.toUpperCase());

            if (obj instanceof Parameter)
            {
                Parameter parameter = (Parameter) obj;

                if (parameter.getValue() instanceof Object[])
                    return true;
            }
        }

        return false;
    }
}
