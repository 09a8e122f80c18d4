/*
 * Turns a report item's filter definitions and field-path/value pairs into XPath predicate text
 * and filtered paths for generated XSL. getFilterList finds the Filter children under the item's
 * Filters element. Each builder reads a filter's operator, its column or field path and its Value
 * children, and looks the path up in a field-type map. It quotes and trims text operands, wraps
 * numbers in number() and expands '|'-separated equal values into or-lists. Path helpers attach
 * the predicates to the context-path steps matching each field's parent path, and top-N filters
 * become a generateTopElements call template for charts.
 */
package oracle.xdo.template.online.model.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Logger;

import oracle.xdo.template.online.common.XDOLoggerManager;
import oracle.xdo.template.online.model.chart.XDOChart;
import oracle.xdo.template.online.model.shared.XDOElement;
import oracle.xdo.template.online.model.xsl.XslNodeFactory;
import oracle.xdo11g.parser.v2.XMLDocument;
import oracle.xdo11g.parser.v2.XMLElement;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Filters are represented in the Oracle XML template in the following way:
 * <ul>
 * <li>The filters of a report item are listed in the Filters (or filters)
 * element that is a child of the report item element</li>
 * <li>A Filter (or filter) element has the following attributes:
 * <ul>
 * <li>operator: distinguishable filter types from other</li>
 * <li>column or field: the field name as bound in the datasource</li>
 * </ul>
 * </li>
 * <li>One or multiple Value elements are present under the Filter element
 * <ul>
 * <li>For a numeric column the Value tag could be represented by a natural
 * number, or in consecutive two Value tags expressing the range filter</li>
 * <li>For a string column the Value tag would only have the text node
 * representing the value used in the filter expression</li>
 * </ul>
 * </li>
 * <li>Filter element can be used to represent filter having the operator
 * attribute value of top-N type, e.g. top_n, bottom_n
 * <ul>
 * <li>The Value node will be used to keep track of the top-N/bottom-N number,
 * i.e. 'N'</li>
 * </ul>
 * </li>
 * </ul>
 * Predefined filter operator types supported are:
 * <ul>
 * <li>equal</li>
 * <li>not_equal</li>
 * <li>between</li>
 * <li>top_n</li>
 * <li>bottom_n</li>
 * <li>greater</li>
 * <li>greater_or_equal</li>
 * <li>less</li>
 * <li>less_or_equal</li>
 * </ul>
 * <strong>Sketch of a filter template:</strong>
 *<code> &lt;Display groupByExp=&quot;...&quot;
 *   name=&quot;...&quot;
 *   rangeExp=&quot;...&quot;
 *   seriesExp=&quot;...&quot;&gt;
 * &lt;Filters&gt;
 *   &lt;Filter operator=&quot;top_n&quot;
 *     field=&quot;sum:Sale&quot;&gt;
 *     &lt;Value&gt;8&lt;/Value&gt;
 *   &lt;/Filter&gt;
 *   &lt;Filter operator=&quot;top_n&quot;
 *     field=&quot;DETAIL_SUM_TAG&quot;&gt;
 *     &lt;Value&gt;8&lt;/Value&gt;
 *   &lt;/Filter&gt;
 * &lt;/Filters&gt;
 *   ...
 * &lt;/Display&gt;
 * </code>
 *
 */
public class XDOFilterHelper
{
    /**
     * Shared by every static method. Filters with no Value, unsupported operators, null or empty
     * filter values and rejected positional filters are logged here as warnings rather than
     * thrown.
     */
    protected static Logger sLog = XDOLoggerManager.getLogger("oracle.xdo.template.online.model.util");


    /**
     * The constant representation of regular expression for splitting vertical bar separated
     * String (by negative lookbehind of an escaped vertical bar character.
     *
     * <p>Negative lookbehind is a regexp construct using (?&lt;! ... ) pattern</p>
     */
    public static final String sVertBarSeparator = "(?<!\\\\)\\|";
    /**<code>EMPTY_STR_ARR</code> as an empty String array
     */
    public static final String[] EMPTY_STR_ARR = {""};

    /**
     * Keeps everything up to and including the first "_n" of a string built by
     * getTopOrBottomNOperator. For example "top_nAMT_8" gives "top_n".
     */
    public static String getTopOrBottomNFilter(
        String topOrBottomNOperator)
    {
        // If the string holds no "_n", indexOf gives -1, so lastInd is 0 and only the first
        // character is returned. A null argument throws.
        int lastInd = topOrBottomNOperator.indexOf("_n") + 1;
        return topOrBottomNOperator.substring(0, lastInd+1);
    }

    /**
     * Convert operator definition to operator value.
     */
    private static Map<String, String> OPR_MAP = new HashMap<String, String>();

    /**
     * The less-than forms are stored as the XML entity "&lt;". The predicate builders write less
     * and less_or_equal with the operands swapped and '>' instead, so the entity form is only
     * produced by makePredicate.
     */
    static 
    {
        // Only these six names have an entry. between, top_n and bottom_n are absent, so getOpr
        // returns null for them, and callers use that null to skip a filter or log a warning.
        OPR_MAP.put("equal", "=");
        OPR_MAP.put("not_equal", "!=");
        OPR_MAP.put("less", "&lt;");
        OPR_MAP.put("less_or_equal", "&lt;=");
        OPR_MAP.put("greater", ">");
        OPR_MAP.put("greater_or_equal", ">=");
    }

    /**
     * supported operators.
     */
    private static java.util.Set<String> mSupportedOperators;
    static
    {
        // Read only by isValid. top_n and bottom_n are not in this set, so isValid reports them as
        // unsupported even though getTopOrBottomNOperator and createTupleModelForChartFilter
        // handle them.
        mSupportedOperators = new java.util.HashSet<String>();
        mSupportedOperators.add("equal");
        mSupportedOperators.add("not_equal");
        mSupportedOperators.add("less");
        mSupportedOperators.add("greater");
        mSupportedOperators.add("less_or_equal");
        mSupportedOperators.add("greater_or_equal");
        mSupportedOperators.add("between");
    }

    /**
     * 
     * @param operator
     * @return boolean
     */
    public static boolean isValid(String operator)
    {
        // The lookup is case-sensitive, so "Equal" is rejected. A null operator gives false
        // because HashSet accepts null lookups.
        return mSupportedOperators.contains(operator);
    }

    /**
     * Every member is static, so the class is never instantiated.
     */
    private XDOFilterHelper()
    {
        
    }

// Returns a string consisting of operator and corresponding uri for top_n and bottom_n filter.
// @param reportItem
// @return String
    public static String getTopOrBottomNOperator(XMLElement reportItem)
    {
        // Only the first filter whose operator is top_n or bottom_n, in any letter case, is looked
        // at. The break after it ends the scan even when that filter has no Value, so later top-N
        // filters are ignored and null is returned.
        NodeList filterList = getFilterList(reportItem);
        String oper = null;
        if (filterList != null && filterList.getLength() > 0)
        {
            int fLen = filterList.getLength();
            for (int j = 0; j < fLen; j++)
            {
                Element filter = (Element) filterList.item(j);
                String op = filter.getAttribute("operator");
                if ("top_n".equalsIgnoreCase(op) || "bottom_n".equalsIgnoreCase(op))
                {
                    // Capitalised "Value" children are tried first and lowercase ones only when
                    // none exist.
                    NodeList values = filter.getElementsByTagName("Value");
                    // getElementsByTagName searches all descendants, not just children, and the
                    // first match in document order supplies N.
                    if (values == null || values.getLength() < 1)
                    {
                        values = filter.getElementsByTagName("value");
                    }
                    if (values != null && values.getLength() > 0)
                    {
                        // Only the field attribute is read here. The other builders try column
                        // first and fall back to field, so a top-N filter that carries only column
                        // gives an empty field part.
                        String uri = filter.getAttribute("field");
                        String value = ((XMLElement)(values.item(0))).getText(); //NOPMD
                        // Packs the operator, field and N into one string, e.g. "top_n" + "AMT" +
                        // "_" + "8" = "top_nAMT_8". getTopOrBottomNFilter,
                        // getTopOrBottomNFilterUri and getTopOrBottomNFilterValue take it apart
                        // again by the first "_n" and the last '_'.
                        oper = op + uri + "_" + value;
                    }
                    break;
                }
    
            }
        }

        return oper;
    }

    /**
     * Returns the numeric value of TopOrBottomNOperator.
     * @param topOrBottomNOperator
     * @return String
     */
    public static String getTopOrBottomNFilterValue(String topOrBottomNOperator)
    {
        // For "top_nAMT_8" the last '_' is at index 8, so the substring from 9 gives "8". Because
        // the last '_' is used, a field name containing '_' still yields the right N, as long as N
        // itself has no '_'.
        int ind = topOrBottomNOperator.lastIndexOf("_") + 1;
        return topOrBottomNOperator.substring(ind);
    }

    /**
     * Returns the filter uri of TopOrBottomNOperator.
     * @param topOrBottomNOperator
     * @return String
     */
    public static String getTopOrBottomNFilterUri(String topOrBottomNOperator)
    {
        // Returns the text between the first "_n" and the last '_'. For example "top_nAMT_8" gives
        // "AMT".
        int lastInd = topOrBottomNOperator.lastIndexOf("_");
        // startInd is 5 for a "top_n" prefix and 8 for "bottom_n", since the prefix holds the
        // first "_n". Underscores inside the field name survive, because the end is the last '_',
        // which sits before N.
        int startInd = topOrBottomNOperator.indexOf("_n") + 2;
        return topOrBottomNOperator.substring(startInd, lastInd);
    }

    /**
     * Creates the tuple variables for the top-N/bottom-N filters of a chart.
     * @param helper
     * @param chart
     * @param factory
     * @param ctxVar
     * @param isRow
     * @return DocumentFragment
     */
    public static DocumentFragment createTupleModelForChartFilter(
        ChartHelper helper, Element chart, XslNodeFactory factory,
        Element ctxVar, boolean isRow)
    {
        // dim is the dimension count of the axis being built. It is used for the rank column (dim
        // + 1) and is passed on to makeCompositeTuple.
        int dim = isRow?helper.getRowDimension():helper.getColumnDimension();
        String varName = "tuples";
        // Only XDOChart elements get axis-specific names ("r-tuples" or "c-tuples"); any other
        // chart element uses "tuples". baseVarName adds "0", for example "r-tuples0". The same
        // name goes to makeCompositeTuple and into the contextSet parameter "$r-tuples0/tuple".
        if (chart instanceof XDOChart)
        {
            varName = isRow? "r-tuples":"c-tuples";
        }
        XMLDocument xslDoc = factory.getDocumentNode();
        XslTemplateFactory fac = new XslTemplateFactory(xslDoc);
        XDOModelStateManager modelMgr = factory.getModelStateManager();
        DocumentFragment docFrag = null;
        List<Element> varList = null;
        NodeList filterList = getFilterList(chart);
        Element fTemp = null;
        Element xslVar = null;
        String baseVarName = varName + "0";
        String currContext = "";
        if (filterList != null && filterList.getLength() > 0)
        {
            int fLen = filterList.getLength();
            Map<String, String> fldTypeMap = modelMgr.getFieldTypeMap();
            varList = fLen > 0 ? new java.util.ArrayList<Element>() : null;
            for (int j = 0; j < fLen; j++)
            {
                Element filter = (Element) filterList.item(j);
                NodeList vList = filter.getElementsByTagName("Value");
                // Capitalised Value elements win. Lowercase ones are read only when no capitalised
                // one exists, so mixed casing under one filter is never combined.
                if(vList==null || vList.getLength() < 1)
                {
                        vList = filter.getElementsByTagName("value");
                }
                if (vList == null || vList.getLength() < 1)
                {
                    sLog.warning("The number of Value's for the filter must at least one!");
                    continue;
                }
    
                String op = filter.getAttribute("operator");
                // column is preferred, with field as the fallback. The resulting path is also the
                // key for the field-type lookup, so it must match the keys the model state manager
                // holds.
                String uri = filter.getAttribute("column");
                if(uri==null || uri.length()==0)
                {
                    uri = filter.getAttribute("field");
                }
                String type = fldTypeMap.get(uri);
                if ("top_n".equalsIgnoreCase(op) || "bottom_n".equalsIgnoreCase(op))
                {
    
                    int row_dim = helper.getRowDimension();
                    int col_dim = helper.getColumnDimension();
    
                    // Decides which axis pass owns the ranking. If only one axis has dimensions,
                    // both passes build the call. With row 1 and column 1, only the column pass
                    // (isRow false) does.
                    if (!(helper instanceof ChartHelper) || ((row_dim == 0 && col_dim > 0))
                        || (row_dim > 0 && col_dim == 0) || (!isRow && row_dim > 0 && col_dim > 0))
                    {
                        // register a top-elements xsl template when needed
                        modelMgr.setNeedForTopElementsTemplate();
    
                        // Writes into the helper object, so state changes outside this method.
                        // When several top-N filters qualify, the last one processed sets the rank
                        // measure.
                        helper.mRankChartMeasure = uri;
                        // With dim 2, sortSelectIndex becomes "number(3)". The index depends only
                        // on the axis dimension count, not on which filter is being processed.
                        int rankMeasureIndex = dim + 1;
                        String val0 = ((XMLElement)(vList.item(0))).getText(); //NOPMD
                        if (val0 != null && val0.length() > 0)
                        {
                            fTemp = fac.createCallTemplate("generateTopElements");
                            // top_n passes 'descending' and bottom_n passes 'ascending'. The
                            // letter case of the operator does not matter here because
                            // equalsIgnoreCase is used.
                            String order = "top_n".equalsIgnoreCase(op)? "descending":"ascending";
    
                            currContext = "$" + baseVarName + "/tuple";
                            fTemp.appendChild(fac.createWithParam("contextSet",
                                currContext));
                            // N goes into number() unquoted, for example "8" becomes "number(8)".
                            // N must therefore be numeric text or the generated XPath will not
                            // evaluate to a count.
                            fTemp.appendChild(fac.createWithParam("topCnt", "number(" + val0 + ")"));
                            int index = rankMeasureIndex;
                            fTemp.appendChild(fac.createWithParam("sortSelectIndex",
                                "number(" + index + ")"));
                            fTemp.appendChild(fac.createWithParam("sortOrder", "'" + order + "'"));
                            // Fields missing from the type map are ranked as numbers. The type is
                            // written as a quoted XSL string literal, for example "'number'".
                            if(type==null)
                            {
                                type = "number";
                            }
                            fTemp.appendChild(fac.createWithParam("dataType", "'" + type + "'"));
                        }
    
                    }
                    
                    // fTemp is declared outside the loop. Once a call template is built, every
                    // later top-N filter wraps it in a new variable again, and only the last
                    // xslVar reaches the fragment.
                    if (fTemp != null)
                    {
                        xslVar = fac.createVariable(varName);
                        xslVar.appendChild(fTemp);
                    }
                }
    
            }
            // Null is returned when no top-N filter produced a call template. Otherwise the
            // fragment holds the tuple tree first, then the variable whose contextSet reads "$" +
            // baseVarName + "/tuple".
            if (xslVar != null)
            {
                Element tupleTree = helper.makeCompositeTuple(factory, dim,
                    ctxVar, baseVarName, isRow);
                docFrag = xslDoc.createDocumentFragment();
                docFrag.appendChild(tupleTree);
                docFrag.appendChild(xslVar);
            }
        }
        return docFrag;
    }

    // Converts the operator definition to the operator value using OPR_MAP.
    // @return the operator value, or null when not mapped
    public static String getOpr(String oprDef)
    {
        // Every mapped value is non-empty, so null comes back only for names absent from OPR_MAP:
        // between, top_n, bottom_n, any unknown name and null.
        String oprVal = OPR_MAP.get(oprDef);
        if (oprVal != null && oprVal.length() > 0)
        {
            return oprVal;
        }
        return null; 
    }

    /**
     * Returns the Filter list node set under the <code>Filters</code>node of given reportItem.
     * @param reportItem
     * @return NodeList
     */
    public static NodeList getFilterList(Element reportItem)
    {
        // The instanceof test also rejects null. Elements that are not XMLElement give null, so
        // their filters are silently ignored.
        if (reportItem != null && reportItem instanceof XMLElement)
        {
            XMLElement elem = (XMLElement)reportItem;
            NodeList li = elem.getChildrenByTagName("Filters");
            if(li==null || li.getLength()==0)
            {
                li = elem.getChildrenByTagName("filters");
            }
            if (li == null || li.getLength() == 0)
            {
                return null;
            }
            // Only the first Filters child is used. Filter children are direct children only, and
            // the lowercase "filter" name is tried just when no capitalised one exists.
            XMLElement fs = (XMLElement)li.item(0); //NOPMD
            NodeList filterList = fs.getChildrenByTagName("Filter");
            if(filterList==null || filterList.getLength()==0)
            {
                filterList = fs.getChildrenByTagName("filter");
            }
            return filterList;
        }

        return null;
    }

    /**
     * Returns the filter predication string for given ctxPath.
     * @param reportItem
     * @param ctxPath
     * @param fieldTypeMap
     * @return String
     */
    public static String getFilterPredicateString(XDOElement reportItem, String ctxPath,
        Map<String, String> fieldTypeMap)
    {
        // Starts from the values of Property elements with key "filter", joined with " and ". It
        // then appends one comparison per usable Filter. The result is not bracketed, and it is ""
        // when nothing applies.
        String filterString = "";


        NodeList pList = ((XMLElement)reportItem).getChildrenByTagName("Property");
        boolean isFirst = true;
        if (pList != null && pList.getLength() > 0)
        {
            int len = pList.getLength();

            for (int i = 0; i < len; i++)
            {
                Element property = (Element) pList.item(i);
                String k = property.getAttribute("key");
                String v = property.getAttribute("value");
                if ("filter".equals(k))
                {
                    // isFirst is shared by both loops, so the first Filter predicate is joined
                    // with " and " after any Property text rather than starting fresh.
                    filterString += isFirst ? v : " and " + v;
                    isFirst = false;
                }
            }
        }
        NodeList filterList = getFilterList(reportItem);

        if (filterList != null && filterList.getLength() > 0)
        {
            int fLen = filterList.getLength();
            for (int j = 0; j < fLen; j++)
            {
                Element filter = (Element) filterList.item(j);
                NodeList vList = filter.getElementsByTagName("Value");
                if(vList==null || vList.getLength() < 1)
                {
                        vList = filter.getElementsByTagName("value");
                }

                if (vList == null || vList.getLength() < 1)
                {
                    sLog.warning("The number of Value's for the filter must at least one!");
                    continue;
                }

                String op = filter.getAttribute("operator");
                String uri = filter.getAttribute("column");
                if(uri==null || uri.length()==0)
                {
                    uri = filter.getAttribute("field");
                }
                new java.util.ArrayList<String>();
                String cpath = null;
                // ctxPath must be non-empty, or charAt(0) throws. For a variable or
                // current-group() context the field is taken from its last step, and
                // substring(ind) keeps the slash: "/R/ROW/AMT" gives ".//AMT".
                if(ctxPath.charAt(0)=='$' ||"current-group()".equals(ctxPath))
                {
                    int ind = uri.lastIndexOf("/");
                    String leaf = "./" + uri.substring(ind);
                    cpath = leaf;
                }
                else
                {
                    // The two offsets returned by XDOUtil.pathDifferenceOffsets are concatenated,
                    // with the first character of the second one dropped, to give the field path
                    // relative to ctxPath.
                    String[] pathOffsets = XDOUtil.pathDifferenceOffsets(ctxPath, uri);
                    // assume the uris are in the same context;
                    cpath = pathOffsets[1] + pathOffsets[2].substring(1);
                }
                String ty = fieldTypeMap.get(uri);
                if(ty==null || ty.length()==0)
                {
                    ty = "text";
                }
                // val0 keeps the raw Value text for the '|' split further down. val1 is about to
                // be quoted or wrapped, and splitting it would break the quotes apart.
                String val1 = ((XMLElement)(vList.item(0))).getText(); //NOPMD
                String val0 = val1;
                // Only "text" and "number" change the operands. Any other type, such as a date
                // type, leaves the value raw and unquoted and the field untrimmed. A missing or
                // blank type has already become "text".
                if("text".equals(ty))
                {
                    val1 = getSingleQuoteEscapedString(val1);
                    cpath = getTrimmedFieldExpression(cpath);
                }
                if ("number".equals(ty))
                {
                    val1 = " number(" + val1 + ")";
                }
                String currPredict = null;
                // between needs at least two Values. With a single Value it falls through to
                // getOpr("between"), which is null, so the filter is dropped with a warning.
                if ("between".equals(op) && vList.getLength() >= 2)
                {

                    String val2 = ((XMLElement)(vList.item(1))).getText(); //NOPMD
                    if("text".equals(ty))
                    {
                        val2 = getSingleQuoteEscapedString(val2);
                    }
                    if ("number".equals(ty))
                    {
                        val2 = "number(" + val2 + ")";
                    }

                    currPredict = cpath + " >= " + val1 + " and " + cpath + " <= " + val2;
                }
                else
                {
                    String opStr = getOpr(op);

                    if (opStr == null)
                    {
                        opStr = "";
                        // Only "top_n" is exempt from the warning, so an unmapped bottom_n is
                        // logged. Either way, continue leaves the filter out of the string,
                        // because ranking is handled by the chart tuple code.
                        if (!"top_n".equals(op))
                        {
                            sLog.warning("Unsupported operator " + op
                                + " was encountered!");
                        }
                        continue;
                    }
                    // getDisjuctiveValues returns null only for null text, so equal almost always
                    // takes the in-predicate path. For a trimmed text field, "A|B" gives
                    // "(xdoxslt:trim(NAME)='A' or xdoxslt:trim(NAME)='B')".
                    String[] vals = getDisjuctiveValues(val0);
    
                    if ("equal".equals(op) && vals != null)
                    {
                        currPredict = getInPredicate(vals, cpath, ty);
                    }
                    else
                    {
                        // For a number field, less with 10 gives " number(10) > AMT". The operands
                        // are swapped so that no '<' character is written into the predicate
                        // string.
                        if("less".equals(op) || "less_or_equal".equals(op))
                        {
                            if("less".equals(op))
                            {
                                currPredict = val1 + " > " + cpath;
                            }
                            else
                            {
                                currPredict = val1 + " >= " + cpath;
                            }
                        }                            
                        else
                        {
                            // opStr sits right against val1, whose number form begins with a
                            // space. greater with 5 gives "AMT > number(5)", and not_equal on text
                            // "Bob" gives "xdoxslt:trim(NAME) !='Bob'".
                            currPredict = cpath + " " + opStr + val1;
                        }
                    }
                }
                filterString += isFirst ? currPredict : " and " + currPredict;
                isFirst = false;
            }
        }
        return filterString;
    }

    /**
     * Appends aggregate preication string for given xptah context and predicate.
     * @param reportItem
     * @param ctxPath
     * @param fieldTypeMap
     * @return String
     */
    public static String createFilterPredict(Element reportItem, String ctxPath,
        Map<String, String> fieldTypeMap)
    {
        // Works like getFilterPredicateString, with four differences. An empty or null ctxPath is
        // accepted, a plain field name is used for variable contexts, and trimming applies only to
        // equal. The whole result is wrapped in brackets.
        String filterString = "";

        NodeList pList = ((XMLElement)reportItem).getChildrenByTagName("Property");
        boolean isFirst = true;
        if (pList != null && pList.getLength() > 0)
        {
            int len = pList.getLength();

            for (int i = 0; i < len; i++)
            {
                Element property = (Element) pList.item(i);
                String k = property.getAttribute("key");
                String v = property.getAttribute("value");
                if ("filter".equals(k))
                {
                    filterString += isFirst ? v : " and " + v;
                    isFirst = false;
                }
            }
        }
        NodeList filterList = getFilterList(reportItem);

        if (filterList != null && filterList.getLength() > 0)
        {
            int fLen = filterList.getLength();
            for (int j = 0; j < fLen; j++)
            {
                Element filter = (Element) filterList.item(j);
                NodeList vList = filter.getElementsByTagName("Value");
                if(vList==null || vList.getLength() < 1)
                {
                        vList = filter.getElementsByTagName("value");
                }

                if (vList == null || vList.getLength() < 1)
                {
                    sLog.warning("The number of Value's for the filter must at least one!");
                    continue;
                }

                String op = filter.getAttribute("operator");
                String uri = filter.getAttribute("column");
                if(uri==null || uri.length()==0)
                {
                    uri = filter.getAttribute("field");
                }
        
                new java.util.ArrayList<String>();
                String cpath = null;
                if(ctxPath ==null || ctxPath.length() <=0 || ctxPath.charAt(0)=='$' ||"current-group()".equals(ctxPath))
                {
                    int ind = uri.lastIndexOf("/");
                    // The slash is dropped here, so "/R/ROW/AMT" gives "AMT", a child step of the
                    // current node.
                    String leaf = uri.substring(ind + 1);
                    cpath = leaf;
                }
                else
                {
                    String[] offsets = XDOUtil.pathDifferenceOffsets(ctxPath, uri);
                    cpath = offsets[1] + offsets[2].substring(1);
                }
                String ty = fieldTypeMap.get(uri);
                if(ty==null || ty.length()==0)
                {
                    ty = "text";
                }
                String val1 = ((XMLElement)(vList.item(0))).getText(); //NOPMD
                String val0 = val1;
                if("text".equals(ty))
                {
                    val1 = getSingleQuoteEscapedString(val1);
                }
                if ("number".equals(ty))
                {
                    val1 = " number(" + val1 + ")";
                }
                
    
                String currPredict = null;
                if ("between".equals(op) && vList.getLength() >= 2)
                {
    
                    String val2 = ((XMLElement)(vList.item(1))).getText(); //NOPMD
                    if("text".equals(ty))
                    {
                        val2 = getSingleQuoteEscapedString(val2);
                    }
                    if ("number".equals(ty))
                    {
                        val2 = "number(" + val2 + ")";
                    }

                    currPredict = cpath + " >= " + val1 + " and " + cpath + " <= " + val2;
                }
                else
                {
                    String opStr = getOpr(op);

                    if (opStr == null)
                    {
                        opStr = "";
                        if (!"top_n".equals(op))
                        {
                            sLog.warning("Unsupported operator " + op
                                + " was encountered!");
                        }
                        continue;
                    }
                    String[] vals = getDisjuctiveValues(val0);

                    if ("equal".equals(op) && vals != null)
                    {
                        // Only the equal branch trims the field. between, greater and the other
                        // comparisons here use the untrimmed field path.
                        cpath = getTrimmedFieldExpression(cpath);
                        currPredict = getInPredicate(vals, cpath, ty);
                    }
                    else
                    {
                        if("less".equals(op) || "less_or_equal".equals(op))
                        {
                            if("less".equals(op))
                            {
                                currPredict = val1 + " > " + cpath;
                            }
                            else
                            {
                                currPredict = val1 + " >= " + cpath;
                            }
                        }                            
                        else
                        {
                            currPredict = cpath + " " + opStr + val1;
                        }
                    }
                }
                filterString += isFirst ? currPredict : " and " + currPredict;
                isFirst = false;
            }
        }
        // Brackets are added only when a Filter list exists. A report item with only Property
        // filters returns its text without brackets, and an item with nothing returns "".
        if (filterList != null && filterString.length() > 0)
        {
            filterString = "[" + filterString + "]";
        }
        return filterString;
    }

    // If the numeric value vals[i] is blank, not part of the in list elements
    // i.e. x in list(a,b,) is interpreted as x in (a,b) or x is null
    // If the string value vals[i] is blank, it is still part of the in list
    // elements
    // i.e. x in ('a','b','') is interpreted as x in ('a','b','')
    // @param vals
    // @param lhs
    // @param type
    //@return String
    public static String getInPredicate(String[] vals, String lhs, String type)
    {
        // Each value is trimmed before use, so " a " matches 'a'. A null type takes the quoted
        // text branch. An empty array yields "()".
        String pred = "";
        for (int i = 0; i < vals.length; i++)
        {
            String val = vals[i].trim();
            if (val.length() == 0 && "number".equals(type))
            {
                // For a number field with vals {"5",""}, the first pass gives "AMT=number(5)" and
                // the blank one adds " or not(AMT/text())". The result is "(AMT=number(5) or
                // not(AMT/text()))".
                pred = i == 0 ? "not(" + lhs + "/text())" : pred + " or "
                    + "not(" + lhs + "/text())";
            }
            else
            {
                if ("number".equals(type))
                {
                    val = "number(" + val + ")";
                }
                else
                {
                    val = getSingleQuoteEscapedString(val);
                }
                pred = i == 0 ? lhs + "=" + val : pred + " or " + lhs + "="
                    + val;
            }
        }
        return "(" + pred + ")";
    }

    /**
     * Splits the value attribute text using vertical bar as separator.
     * @param val
     * @return String[]
     */
    public static String[] getDisjuctiveValues(String val)
    {
        // Null input gives null. Every other input gives an array of at least one element,
        // possibly the shared EMPTY_STR_ARR, which callers must not modify.
        String[] vals = getVerticalbarSeparatedValues(val);
        String[] disjVals = null;
        if (vals != null && vals.length > 0)
        {
            disjVals = vals;
        }
        return disjVals;
    }

    /**
     * Make filter predicate.
     * @param type
     * @param vList
     * @param op
     * @param bindingField
     * @return String 
     */
    public static String makeFilter(String type, NodeList vList, String op, String bindingField)
    {
        // Takes the Value nodes and the field expression directly, with no context-path handling.
        // For equal it returns the in-predicate before any trimming, so an equal field is compared
        // untrimmed here.
        String val1 = ((XMLElement)(vList.item(0))).getText(); //NOPMD
        String pred = "";
        String opStr = null;
        String[] vals = getDisjuctiveValues(val1);
        if ("equal".equals(op) && vals != null)
        {
            pred = getInPredicate(vals, bindingField, type);
            return pred;
        }
        if (type == null || "text".equals(type))
        {
            bindingField = getTrimmedFieldExpression(bindingField);
            val1 = getSingleQuoteEscapedString(val1);
        }
        if ("number".equals(type))
        {
            val1 = " number(" + val1 + ")";
        }

        if ("between".equals(op) && vList.getLength() >= 2)
        {
            String val2 = ((XMLElement)(vList.item(1))).getText(); //NOPMD
            if("text".equals(type))
            {
                val2 = getSingleQuoteEscapedString(val2);
            }
            if ("number".equals(type))
            {
                val2 = "number(" + val2 + ")";
            }

            pred  = bindingField + " >= " + val1 + " and " +bindingField + " <= " + val2;
        }
        else
        {
            // Unlike the Filter-list builders, an unmapped operator does not skip. opStr becomes
            // "", and the result is the field, a space and the value, for example "AMT  number(8)"
            // for top_n.
            opStr = getOpr(op);
            if (opStr == null)
            {
                opStr = "";
                if (!"top_n".equals(op))
                {
                    sLog.warning("Unsupported operator " + op
                        + " was encountered!");
                }
            }
            // The less forms are recognised by the entity strings that getOpr returns rather than
            // by the operator name, and both are rewritten with '>' and swapped operands.
            if(opStr.equals("&lt;") || opStr.equals("&lt;="))
            {
                if(opStr.equals("&lt;"))
                    pred = val1 + " > " + bindingField;
                else
                    pred = val1 + " >= " + bindingField;
            }
            else
            {
                pred = bindingField + " " + opStr + val1;
            }
        }
        return pred;
    }

    /**
     * attach filter.
     * @param pred
     * @param type
     * @param vList
     * @param op
     * @param uri
     * @return String
     */
    public static String attachFilter(String pred, String type, NodeList vList, String op, String uri)
    {
        // A path that does not start with '.' is reduced to its last step, so "/R/ROW/AMT" gives
        // "./AMT". An empty uri throws on charAt(0).
        String cpath = uri;
        if(uri.charAt(0)!='.')
        {
            int ind = uri.lastIndexOf("/");
            String leaf = uri.substring(ind + 1);
            cpath = "./" + leaf;
        }
        String currPredict = (pred == null) ? "" : pred + " and ";
        String val1 = ((XMLElement)(vList.item(0))).getText(); //NOPMD
        String opStr = null;
        String[] vals = getDisjuctiveValues(val1);

        // The field expression passed to getInPredicate is the relative path built above,
        // untrimmed, and values are quoted according to type inside getInPredicate.
        if ("equal".equals(op) && vals != null)
        {
            String pre = getInPredicate(vals, cpath, type);
            // For equal the in-predicate is joined to the passed pred the same way as below.
            return pred == null ? pre : pred + " and " + pre;
        }
        if("text".equals(type))
        {
            val1 = getSingleQuoteEscapedString(val1);
        }
        if ("number".equals(type))
        {
            val1 = " number(" + val1 + ")";
        }

        if ("between".equals(op) && vList.getLength() >= 2)
        {
            String val2 = ((XMLElement)(vList.item(1))).getText(); //NOPMD
            if("text".equals(type))
            {
                val2 = getSingleQuoteEscapedString(val2);
            }
            if ("number".equals(type))
            {
                val2 = "number(" + val2 + ")";
            }

            currPredict = cpath + " >= " + val1 + " and " + cpath + " <= " + val2;
        }
        else
        {
            opStr = getOpr(op);
            if (opStr == null)
            {
                opStr = "";
                if (!"top_n".equals(op))
                {
                    sLog.warning("Unsupported operator " + op + " was encountered!");
                }
            }
            if(opStr.equals("&lt;") || opStr.equals("&lt;="))
            {
                if(opStr.equals("&lt;"))
                    currPredict = val1 + " > " + cpath;
                else
                    currPredict = val1 + " >= " + cpath;
            }
            else
            {
                currPredict = cpath + " " + opStr + val1;
            }
        }

        return pred == null ? currPredict : pred + " and " + currPredict;
    }

    // Gets Vertical bar separated values as array of strings
    //
    // @param input
    // @return String[]
    //
    protected static String[] getVerticalbarSeparatedValues(String input)
    {

        // The contract is: null gives null, while "" and a lone "|" give EMPTY_STR_ARR, a single
        // empty string. Callers then build "(x='')" for text or "(not(x/text()))" for numbers.
        if (input == null)
        {
            sLog.warning("Filter value input is null!");
            return null;
        }

        if (0 == input.length())
        {
            sLog.warning("Filter value input is null!");
            return EMPTY_STR_ARR;
        }
        if (1 == input.length() && '|' == input.charAt(0))
        {
            sLog.warning("Filter value input '|'!");
            return EMPTY_STR_ARR;
        }

        // if the last character of Value is escaped vertical bar,
        // then it could be part of value.
        char lastChar = input.charAt(input.length() - 1);
        char lastButOne = lastChar;
        String val = input;
        // Input here has at least two characters, because the lone '|' returned earlier.
        // String.split drops trailing empty strings but keeps leading ones, so an unescaped
        // trailing bar is moved to the front. "5|" becomes "|5", which splits to {"", "5"} and
        // keeps the empty alternative.
        if ('|' == lastChar)
        {
            lastButOne = input.charAt(input.length() - 2);
            if ('|' == lastChar && lastButOne != '\\')
            { // single,unescaped vertical bar case
                val = String.valueOf('|').concat(
                    input.substring(0, input.length() - 1));

            }
        }
        // The escaped vertical bar acts as a text character.
        String[] vals = val.split(sVertBarSeparator);

        for (int i = 0; i < vals.length; i++)
        {
            // Splitting happens first and unescaping second, so an escaped bar such as in "a\|b"
            // stays inside one value and becomes "a|b" here.
            vals[i] = unescapeVerticalBar(vals[i]);
        }

        return vals;
    }

    // Unescapes escaped vertical bars, and escaped backslashes (part of vertical bars).
    // @param input
    // @return String
    protected static String unescapeVerticalBar(String input)
    {
        // Removes a backslash that comes before a bar or another backslash. The string shrinks
        // while i moves forward, so the kept character is not read again as an escape: "\\|"
        // becomes "\|".
        char backslash='\\';
        char escape='|';
        for (int i = 0; i < input.length() - 1; i++)
        {
            if (input.charAt(i) == backslash
                && (input.charAt(i + 1) == escape || input.charAt(i + 1) == backslash))
            {
                input = input.substring(0, i) + input.charAt(i + 1)
                    + input.substring(i + 2);
            }
        }
        return input;
    }

    /**
     * Derives predicate packaged in a hashmap with the data node to be selected
     * as the key for predicate packing.
     * @param reportItem
     * @param fldTypeMap
     * @return Map<String, String>
     */
    public static Map<String, String> derivePredicateMap(XMLElement reportItem,
        Map<String, String> fldTypeMap)
    {
        // The map is keyed by field path in sorted order. A second filter on the same field
        // replaces the first, and the values are bare comparisons without brackets.
        Map<String, String> inPredictPackingMap = new TreeMap<String, String>();

        NodeList filterList = getFilterList(reportItem);

        if (filterList != null && filterList.getLength() > 0)
        {
            int fLen = filterList.getLength();
            for (int j = 0; j < fLen; j++)
            {
                String currPredict = "";
                Element filter = (Element) filterList.item(j);
                NodeList vList = filter.getElementsByTagName("Value");
                if(vList==null || vList.getLength() < 1)
                {
                        vList = filter.getElementsByTagName("value");
                }
                if (vList == null || vList.getLength() < 1)
                {
                    sLog.warning("The number of Value's for the filter must at least one!");
                    continue;
                }
        
                String op = filter.getAttribute("operator");
                String uri = filter.getAttribute("column");
                if(uri==null || uri.length()==0)
                {
                    uri = filter.getAttribute("field");
                }
                // With ind > 0 the last step is used. A one-step path such as "/AMT" has ind 0 and
                // is kept whole, leading slash included.
                int ind = uri.lastIndexOf("/");
                String cpath = ind>0?uri.substring(ind+1):uri;
                String ty = fldTypeMap.get(uri);
                if(ty==null || ty.length()==0)
                {
                    ty = "text";
                }
                // Unlike createFilterPredict, text fields are trimmed here for every operator, not
                // just equal.
                if("text".equals(ty))
                {
                    cpath = getTrimmedFieldExpression(cpath);
                }
                String val1 = ((XMLElement)(vList.item(0))).getText(); //NOPMD
                String val0 = val1;
                if("text".equals(ty))
                {
                    val1 = getSingleQuoteEscapedString(val1);
                }
                if ("number".equals(ty))
                {
                    val1 = " number(" + val1 + ")";
                }
                if ("between".equals(op) && vList.getLength() >= 2)
                {
                    String val2 = ((XMLElement)(vList.item(1))).getText(); //NOPMD
                    if("text".equals(ty))
                    {
                        val2 = getSingleQuoteEscapedString(val2);
                    }
                    if ("number".equals(ty))
                    {
                        val2 = "number(" + val2 + ")";
                    }
    
                    currPredict = cpath + " >= " + val1 + " and " + cpath + " <= " + val2;
                }
                else
                {
                    String opStr = getOpr(op);
    
                    if (opStr == null)
                    {
                        opStr = "";
                        if (!"top_n".equals(op))
                        {
                            sLog.warning("Unsupported operator " + op
                                + " was encountered!");
                        }
                        continue;
                    }
                    String[] vals = getDisjuctiveValues(val0);
                    if ("equal".equals(op) && vals != null)
                    {
                        currPredict = getInPredicate(vals, cpath, ty);
                    }
                    else
                    {
                        if("less".equals(op) || "less_or_equal".equals(op))
                        {
                            if("less".equals(op))
                            {
                                currPredict = val1 + " > " + cpath;
                            }
                            else
                            {
                                currPredict = val1 + " >= " + cpath;
                            }
                        }                            
                        else
                        {
                            currPredict = cpath + " " + opStr + val1;
                        }
                    }
                }
                // Entries for unusable filters (no Value, or an unmapped operator) are never put,
                // so they are missing from the map rather than mapped to "".
                inPredictPackingMap.put(uri, currPredict);
            }
        }
        return inPredictPackingMap;
    }

    /**
     * Makes the predicate map keyed by field path for a given field key array.
     * @param fldKey
     * @param fldVal
     * @param fldTypeMap
     * @param ctxPath
     * @return Map<String, String>
     */
    public static Map<String, String> makePredicateMap(String[] fldKey,
        String[] fldVal, Map<String, String> fldTypeMap, String ctxPath)
    {
        // Keys and values are paired by index, and entries beyond the shorter array are ignored.
        // The result is keyed by full field path, so a repeated key keeps the predicate of its
        // last occurrence.
        Map<String, String> inPredictPackingMap = new TreeMap<String, String>();
        Map<String, String> fldMap = new TreeMap<String, String>();
        Map<String, String> bindMap = new TreeMap<String, String>();
        
        int minLength = fldKey.length;
        if(minLength > fldVal.length)
        {
            minLength = fldVal.length;
        }
        for (int i = 0; i < minLength; i++)
        {
            int idx = fldKey[i].lastIndexOf("/");
            String k = fldKey[i];
            String bind = fldKey[i].substring(idx + 1);
            fldMap.put(k, fldVal[i]);
            bindMap.put(k, bind);
        }
        for (int i = 0; i < minLength; i++)
        {
            // fvals is null only for a null value. Then the fallback branch below builds the
            // comparison from fldVal[i] directly. A number key "/R/ROW/DEPT" with "10|20" gives
            // "(DEPT=number(10) or DEPT=number(20))".
            String[] fvals = getDisjuctiveValues(fldVal[i]);
            String key = fldKey[i];
            String type = fldTypeMap!=null && fldTypeMap.get(key)!=null?fldTypeMap.get(key):"text";
            int idx = key.lastIndexOf("/");
            String k = key;
            String bind = key.substring(idx + 1);
            
            if (fvals != null)
            {
                if("text".equals(type))
                {
                    bind = getTrimmedFieldExpression(bind);
                }
                
                String pred = getInPredicate(fvals, bind, type);
                inPredictPackingMap.put(k, pred);
            }
            else
            {
                String pred = "";
                if(type !=null && type.equals("number"))
                {
                    pred = "number(" + bind + ") = number(" + fldVal[i] + ")";
                }
                else
                {
                    pred = "." + bind + " = '" + fldVal[i] + "'";
                }
                inPredictPackingMap.put(k, pred);
            }
        }
        return inPredictPackingMap;
    }


    /**
     * Derives the filtered binding select path corresponding to the bindingPath with
     * predicates imposed to qualify the key value pairs wherein a key is of a
     * common rooted path and key-value pair defines a predicate and their array
     * position correspond to each other elementwise.
     * @param bindingPath
     * @param fldKey
     * @param fldVal
     * @param fldTypeMap
     * @return String
     */
    public static String deriveFilteredBindingSelect(String bindingPath, String[] fldKey,
        String[] fldVal, Map<String, String> fldTypeMap)
    {
        // With no keys the binding path is returned unchanged. Otherwise the predicates keyed by
        // field path are placed on the path steps by getFilteredSelect.
        if(fldKey==null || fldVal==null || fldKey.length==0)
        {
            return bindingPath;
        }
        Map<String, String> inPredictPackingMap = makePredicateMap(fldKey,fldVal,fldTypeMap,bindingPath);
        
        return getFilteredSelect(bindingPath, inPredictPackingMap);
    }

    /**
     * Create predicate in aggregate form for the group generation based on the key
     * value pairs wherein a key is of a common rooted path and key-value pair
     * defines a predicate and their array position correspond to each other
     * elementwise.
     * @param fldKey
     * @param fldVal
     * @param fldTypeMap
     * @param ctxPath
     * @return String
     */
    public static String getAggregatePredict(String[] fldKey,
        String[] fldVal, Map<String, String> fldTypeMap, String ctxPath)
    {
        // The result is "" when no keys are given. If keys exist but fldVal is empty, minLength is
        // 0 and the result is "[]".
        String aggrPredict = "";
        if(fldKey==null || fldVal==null || fldKey.length==0)
        {
            return aggrPredict;
        }
        Map<String, String> inPredictPackingMap = makePredicateMap(fldKey,fldVal,fldTypeMap,ctxPath);
        if (inPredictPackingMap != null)
        {
            int mapSize = inPredictPackingMap.size();
            int cnt=1;
            for (Map.Entry<String,String> ent : inPredictPackingMap.entrySet())
            {
              String pred = ent.getValue();

              aggrPredict  += pred;
              if(cnt<mapSize)
              {
                  aggrPredict  += " and ";
              }
              cnt++;
            }

        }
        // Entries are joined in the TreeMap's sorted key order, for example "[(A='1') and
        // (B='2')]" for two text fields.
        aggrPredict  = "[" + aggrPredict  + "]";
        return aggrPredict;
    }

    /**
     * derive filtered selection path corresponding to the bindingPath with predicates
     * imposed to qualify the key value pairs.
     * @param bindingPath
     * @param inPredictPackingMap
     * @return String
     */
    public static String getFilteredSelect(String bindingPath, Map<String, String> inPredictPackingMap)
    {
        // p holds the plain step prefix used for matching, while r accumulates the steps plus
        // their bracketed predicates. If the sequence is R, G and the map holds "/R/DEPT", the
        // result is "/R[(DEPT='A')]/G".
        if(inPredictPackingMap == null || inPredictPackingMap.size()==0)
        {
            return bindingPath;
        }
        List<String> seq = XDOUtil.makeTagSequenceFromXPath(bindingPath);
        String p = "";
        String r = "";
        int stepSize = seq.size();
        int cnt = 0;
        for (String t : seq)
        {
            p = p + "/" + t;
            r = r + "/" + t;
            cnt++;
            
            String pred = null;
            for (Map.Entry<String,String> ent : inPredictPackingMap.entrySet())
            {
                String key = ent.getKey();
                int lastSlash = key.lastIndexOf("/");
                // Every key must contain a '/', or substring throws. The key's parent path is what
                // is compared with each step prefix.
                String subKey = key.substring(0, lastSlash);
                String currPred = ent.getValue();
                
                if(subKey.equals(p))
                {
                    if(currPred!=null)
                    {
                        if(pred==null)
                        {
                            pred = currPred;
                        }
                        else
                        {
                            pred = pred + " and "+ currPred;
                        }
                    }
                    continue;
                }
                // At the last step, predicates on deeper contexts are added as a relative path
                // with their outer parentheses removed. Each such match is joined to the predicate
                // gathered so far for that step.
                if(cnt==stepSize)
                {
                    // Checked only at the final step, so a predicate on a path below the binding
                    // path is written as a relative path inside the last step's brackets.
                    String[] offsets = XDOUtil.pathDifferenceOffsets(r,subKey);
                    if(offsets[1].length()==0 && offsets[2].length()>0)
                    {
                        // Only the first and last characters are dropped, so "(A or B)" becomes "A
                        // or B". The relative form is then "." plus the offset plus "/" plus the
                        // predicate.
                        if(currPred.startsWith("("))
                        {
                            currPred = currPred.substring(1, currPred.length()-1);
                        }
                        String deeper = "." + offsets[2] + "/" + currPred;
                        pred = (pred == null) ? deeper : "(" + pred + ") and (" + deeper + ")";
                    }
                }
            }//end of ent for
            if(pred!=null)
            {
                r = r + "[" + pred + "]";
            }
        }//end of seq for

        return r;
    }

    /**
     * derive filtered binding path corresponding to the bindingPath with biind
     * predicate imposed to qualify the key value pairs wherein a key is of a
     * common rooted path and key-value pair defines a predicate and their
     * array position correspond to each other elementwise.
     * @param bindingPath
     * @param fldKey
     * @param fldVal
     * @return String
     */
    public static String deriveFilteredBindingPath(String bindingPath, String[] fldKey,
        String[] fldVal)
    {
        // The maps are keyed by parent path, so two fields under the same parent keep only the
        // later one. fldVal must be at least as long as fldKey.
        List<String> seq = XDOUtil.makeTagSequenceFromXPath(bindingPath);
        Map<String, String> fldMap = new TreeMap<String, String>();
        Map<String, String> bindMap = new TreeMap<String, String>();
        for (int i = 0; i < fldKey.length; i++)
        {
            int idx = fldKey[i].lastIndexOf("/");
            String k = fldKey[i].substring(0, idx);
            String bind = fldKey[i].substring(idx + 1);
            fldMap.put(k, fldVal[i]);
            bindMap.put(k, bind);
        }
        String p = "";
        String r = "";
        for (String t : seq)
        {
            p = p + "/" + t;
            r = r + "/" + t;
            String fk = fldMap.get(p);
            String fv = bindMap.get(p);
            if (fk != null && fk.length() > 0)
            {
                // The value is inserted raw, with no quoting or number(). Steps R, ROW and key
                // "/R/ROW/DEPT" with "10" give "/R/ROW[DEPT = 10]".
                r = r + "[" + fv + " = " + fk + "]";
            }
        }

        return r;
    }

    /**
     * Append positional filter info to the context path lest the positional
     * information is lost while aggregation based descendant traversal is
     * deployed for sort generation. The field path used for filtering is used
     * as the key, and the assumption that is imposed here is that the field
     * path is of a const rooted path on the parent of current context path. 
     * @param contextFilterPath
     * @param positionalFilter
     * @return String
     */
    public static String appendPositionalFilter(String contextFilterPath, String positionalFilter)
    {
        // For "/R/ROW/G[3]", the last '[' splits it into the key "/R/ROW/G" and the predicate
        // "[3]". Only the last bracket group is moved.
        int lastIndex = positionalFilter.lastIndexOf("[");    
        String filterPathKey = positionalFilter.substring(0, lastIndex);
        String positionPredicate = positionalFilter.substring(lastIndex);
        // Both paths split into a leading "" and then step names. The loop starts at 1, and the
        // context path must have at least as many steps as the key, or indexing throws.
        String[] ctxSteps = contextFilterPath.split("/");
        String[] filterKeySteps = filterPathKey.split("/");
        int len = filterKeySteps.length;
        int stopIndex = 0;
        for(int j=1;j<len;j++)
        {
            int ind = ctxSteps[j].indexOf("[");
            String cstep = ind<0?ctxSteps[j]:ctxSteps[j].substring(0, ind);
            if(cstep.equals(filterKeySteps[j]))
            {
                if(j!=len-1)
                {
                    continue;
                }
            }
            stopIndex = j;
            break;
        }
        // A step-name mismatch before the last key step leaves stopIndex below len-1. The context
        // path is then returned unchanged with warnings. Context "/R[x]/ROW/G" with the earlier
        // key gives "/R[x]/ROW/G[3]".
        if(stopIndex<len-1)
        {
            sLog.warning("Context filter is: " + contextFilterPath);
            sLog.warning("Invalid positional filter: " + positionalFilter);
            sLog.warning("Returns with the current context path: " + contextFilterPath);
            return contextFilterPath;
        }
        ctxSteps[stopIndex] = ctxSteps[stopIndex] + positionPredicate;
        String updatedPath = "";
        // The rebuild starts at element 1, so the path is treated as absolute. The leading empty
        // element is skipped and every step is written back after a '/'.
        for(int k=1;k<ctxSteps.length;k++)
        {
            updatedPath = updatedPath + "/" + ctxSteps[k];
        }
        return updatedPath;
    }

    /**
     * Enclose field with <code>xdoxslt:trim(...)</code>.
     * @param field
     * @return String
     */
    public static String getTrimmedFieldExpression(String field)
    {
        // null and "" are returned as they are, so callers never get "xdoxslt:trim()".
        String r = field;
        if(field!=null && field.length()>0)
        {
            r = "xdoxslt:trim(" + field + ")"; 
        }
        return r;
    }
    /**
     * Encloses the value in single quotes, or in double quotes when it contains a single quote.
     * @param val
     * @return String
     */
    public static String getSingleQuoteEscapedString(String val)
    {
        // "O'Neil" becomes "\"O'Neil\"", because XPath string literals have no escape character. A
        // null value throws.
        int ind = val.indexOf("'");
        return ind<0
            ? "'" + val + "'" : "\"" + val + "\"";
    }

    /**
     * Makes new map from the filters defined within table/chart/pivot.
     * @param predMap
     * @param ctxPath
     * @return Map<String, String>
     */
    public static Map<String, String> makePropagatedFilters(Map<String, String> predMap, String ctxPath)
    {
        // Keeps only the entries whose parent path lies below ctxPath: the first offset is empty
        // and the second is not. getFilteredSelect uses the same test at its final step. The
        // result is an unordered HashMap.
        Map<String, String> propagated = new java.util.HashMap<String, String>();
        if(predMap!=null)
        {
            for (Map.Entry<String,String> ent : predMap.entrySet())
            {
                String k = ent.getKey();
                String k0 = k.substring(0, k.lastIndexOf("/"));
                String v = ent.getValue();
                String[] offsets = XDOUtil.pathDifferenceOffsets(ctxPath, k0);
                if (offsets[1].length() == 0 && offsets[2].length() > 0)
                {
                     propagated.put(k,v);
                }
            }
        }
        return propagated;
    }

    
    /**
     * Calculates the predcate built on the content of the predicateMap based on the matching relationship
     * between the instanceCtx, currCtxPath, and instance reference.
     * @param predicateMap
     * @param instanceCtx
     * @param currCtxPath
     * @param instanceRef
     * @return String
     */
    public static String getPredicateFilteredPath(Map<String, String> predicateMap,
        String instanceCtx, String currCtxPath, String instanceRef)
    {
        // The result starts from instanceRef when given, otherwise from instanceCtx. If
        // currCtxPath does not strictly extend instanceCtx, that start is returned with no
        // predicates.
        String result = instanceCtx;
        if(instanceRef!=null && instanceRef.length()>0)
        {
            result = instanceRef; 
        }

        int instanceLength = instanceCtx.length();
        int currCtxLength = currCtxPath.length();
        if(currCtxPath.length()<=instanceLength || !currCtxPath.startsWith(instanceCtx))
        {
            return result;
        }
        Map<String, String> pathPackings = new TreeMap<String, String>();
        // Builds one entry per step after instanceCtx, from the prefix path to the step text. For
        // "/R" and "/R/A/B" the loop records "/R/A" → "/A", and the final put adds "/R/A/B" →
        // "/B". Sorted key order is step order because each key is a prefix of the next.
        for (int j = instanceLength; j < currCtxLength - 1; j++)
        {
            if (currCtxPath.charAt(j) == '/')
            {
                String tailPath = currCtxPath.substring(j);
                
                int nextInd = tailPath.substring(1).indexOf("/");
                if(nextInd<0)
                {
                    break;
                }
                String pathSeg = tailPath.substring(0, nextInd + 1);
                pathPackings.put(currCtxPath.substring(0, j + nextInd + 1),pathSeg);
            }
        }
        
        // The last step is added outside the loop because the loop stops when no further '/'
        // follows.
        pathPackings.put(currCtxPath,currCtxPath.substring(currCtxPath.lastIndexOf("/")));
        for (Map.Entry<String,String> packingEntry : pathPackings.entrySet())
        {
            String entryKey = packingEntry.getKey(); //NOPMD
            String entryVal = packingEntry.getValue(); //NOPMD
            
            String f = "";
            if(predicateMap!=null)
            {
                for (Map.Entry<String,String> ent : predicateMap.entrySet())
                {
                    String k = ent.getKey();
                    String k0 = k.substring(0,k.lastIndexOf("/"));
                    String v = ent.getValue();
                    if(k0.equals(entryKey))
                    {
                        if(f.length()>1)
                        {
                            f = f + " and " + v;
                        }
                        else
                        {
                            f = f + v;
                        }
                    }
                }
            }

            // A predicate that already carries its own brackets is appended as it is, and a bare
            // one is wrapped. With the map entry "/R/A/X" → "[X=1]", the result is "/R/A[X=1]/B".
            if(f.length()>0)
            {
                if(f.startsWith("[") && f.endsWith("]"))
                {
                    entryVal += f;
                }
                else
                {
                    entryVal = entryVal + "[" + f +"]";
                }
            }
            result = result + entryVal;
        }
        return result;
    }


    /**
     * Calculate the filtered path as applying the filter predicates mandated in
     * the predicateMap.
     * @param predicateMap
     * @param contextPath
     * @return String
     */
    public static String getFilteredContextPath(Map<String, String> predicateMap, String contextPath)
    {
        // Unlike getFilteredSelect, keys are context paths, not field paths, and each value is
        // appended raw, so it must carry its own brackets. A Map key can equal p at most once per
        // step.
        if(predicateMap==null)
        {
            return  contextPath;
        }
        List<String> seq = XDOUtil.makeTagSequenceFromXPath(contextPath);
        String p = "";
        String r = "";
        int stepSize = seq.size();
        int cnt = 0;

        for (String t : seq)
        {
            p = p + "/" + t;
            r = r + "/" + t;
            cnt++;
            
            String pred = null;
            for (Map.Entry<String,String> ent : predicateMap.entrySet())
            {
                String subKey = ent.getKey();
                String currPred = ent.getValue();

                
                if(subKey.equals(p))
                {
                    if(currPred!=null)
                    {
                        if(pred==null)
                        {
                            pred = currPred;
                        }
                        else
                        {
                            pred = pred + " and "+ currPred;
                        }
                    }
                    continue;
                }
                // At the final step, each predicate on a deeper context overwrites pred, so only
                // the last deeper match in map order is kept.
                if(cnt==stepSize)
                {
                    String[] offsets = XDOUtil.pathDifferenceOffsets(r,subKey);
                    if(offsets[1].length()==0 && offsets[2].length()>0)
                    {
                        if(currPred.startsWith("("))
                        {
                            currPred = currPred.substring(1,currPred.length()-1);
                        }
                        pred = "." + offsets[2] + "/" + currPred;
                    }
                }
            }//end of ent for
            if(pred!=null)
            {
                r = r + pred;
            }
        }//end of seq for

        return r;
    }

    
    /**
     * Create the filtered relative field path from the common context path. The
     * filter predicates, if to be used for the element path construction, need
     * to be applicable to the field path as being specified with
     * <code>field xpath</code>. Specifying a context path will enable the
     * correct calculation of filters to be placed on nodes traveling along the
     * path leading to the field node in its turn.
     * @param predicateMap
     * @param fieldPath
     * @param removeUsedPredicate
     * @param parentContextPath
     * @param parentContextRef
     * @return String
     */
    public static String getFilteredPath(Map<String, String> predicateMap, String fieldPath,
        boolean removeUsedPredicate, String parentContextPath, String parentContextRef)
    {
        // "/R/ROW/AMT" is split into the context "/R/ROW", which gets filtered, and "/AMT", which
        // is added back unchanged.
        int lastIndex = fieldPath.lastIndexOf("/");
        String fieldContext = fieldPath.substring(0,lastIndex);
        String filteredPath = getFilteredContextualPath(predicateMap, fieldContext, 
            removeUsedPredicate, parentContextPath, parentContextRef);
        filteredPath = filteredPath + fieldPath.substring(lastIndex);
        return filteredPath;
    }

       

    /**
     * Creates the context path, relative to the parent context reference when given,
     * with the filter predicates of the predicateMap appended.
     * @param  predicateMap
     * @param  contextPath
     * @return String
     */
    public static String getFilteredContextualPath(Map<String, String> predicateMap, String contextPath,
         boolean removeUsedPredicate, String parentContextPath, String parentContextRef)
    {      
        // Rebasing happens only when both parent arguments are given. A path below the parent
        // becomes the reference plus the remainder. A path above it becomes the reference, "/" and
        // the first offset without its last character. Any other relation gives the bare
        // reference.
        String resultPath = contextPath;
            if(parentContextPath != null && parentContextRef != null)
            {
                String[] offsets0 = XDOUtil.pathDifferenceOffsets(parentContextPath, contextPath);
                if(offsets0[1].length()==0 && offsets0[2].length()>0)
                {
                    resultPath = parentContextRef + offsets0[2];
                }
                else
                {
                    if(offsets0[1].length()>0 && offsets0[2].length()==0)
                    {
                        resultPath = parentContextRef + "/" + offsets0[1].substring(0, offsets0[1].length() - 1);
                    }
                    else
                    {
                        resultPath = parentContextRef;
                    }
                }
            }
            // Every entry is appended to the result raw, so values must carry their own brackets.
            // What differs per entry is how the field name inside the predicate is rewritten.
            if(predicateMap!=null && predicateMap.size()>0)
            {
                List<String> deleteKeys = new java.util.ArrayList<String>();
                for (Map.Entry<String,String> ent : predicateMap.entrySet())
                {
                    String key = ent.getKey(); //NOPMD 
                    int ind = key.lastIndexOf("/");
                    String ctxKey = key.substring(0,ind);
                    String fldName = key.substring(ind+1);
                    String val = ent.getValue(); //NOPMD
                    String[] offsets = XDOUtil.pathDifferenceOffsets(contextPath,ctxKey);

                    // Entries whose context is not strictly below contextPath are appended after
                    // an optional field-name rewrite. Only these are collected for removal when
                    // removeUsedPredicate is set.
                    if(offsets[1].length()>0 || offsets[2].length()==0)
                    {
                        if(offsets[1].length()>0)
                        {
                            String replacement = offsets[1] + fldName;
                            // Only field references are rewritten; quoted literals and function
                            // names are left as they are.
                            val = replaceFieldName(val, fldName, replacement);
                        }
                        resultPath += val;
                        if(removeUsedPredicate)
                        {
                            deleteKeys.add(key);
                        }
                        continue;
                    }
                    // For a context below contextPath, the field reference becomes a relative
                    // path, the second offset without its first character followed by "/" and the
                    // field name, and the entry stays in the map.
                    String replacement = offsets[2].substring(1) + "/" + fldName;
                    val = replaceFieldName(val, fldName, replacement);

                    resultPath += val;
                }

                // Removal is deferred until after iteration, because removing while iterating
                // entrySet would throw ConcurrentModificationException. This changes the caller's
                // map.
                for(String k: deleteKeys)
                {
                    predicateMap.remove(k);
                }  
            }
        return resultPath;
    }

    /**
     * Replaces whole-name occurrences of fldName outside quoted literals, skipping function names.
     */
    static String replaceFieldName(String expr, String fldName, String replacement)
    {
        // "number(number)" with fldName "number" becomes "number(rep)". The first occurrence is
        // followed by '(' and is treated as a function, and the second is bounded by non-name
        // characters. Text inside quotes is never replaced, and an empty fldName replaces nothing.
        StringBuilder sb = new StringBuilder();
        char quote = 0;
        int n = fldName.length();
        int i = 0;
        while (i < expr.length())
        {
            char c = expr.charAt(i);
            // The match test comes before the quote tracking, so a quote character itself is never
            // part of a match. Boundaries use isNamePart, so "DEPT2" and "x.DEPT" are left alone.
            if (quote == 0 && n > 0 && expr.startsWith(fldName, i)
                && (i == 0 || !isNamePart(expr.charAt(i - 1)))
                && (i + n == expr.length()
                    || (!isNamePart(expr.charAt(i + n)) && expr.charAt(i + n) != '(')))
            {
                sb.append(replacement);
                i += n;
                continue;
            }
            // Quotes toggle on the matching closing character only, so a double quote inside 'a"b'
            // does not end the single-quoted literal.
            if (quote == 0 && (c == '\'' || c == '"'))
            {
                quote = c;
            }
            else if (quote != 0 && c == quote)
            {
                quote = 0;
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }

    private static boolean isNamePart(char c)
    {
        // '.', '-' and ':' count as name characters, as they can appear in XML names and prefixes,
        // so "ns:DEPT" is not treated as a match for DEPT.
        return Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' || c == ':';
    }

    private static Map<String, List<String>> makePredicateMap(String[] fldKey,
        String[] fldVal, Map<String, String> fldTypeMap)
    {
        // Values are grouped per field path. Each value in a group is then turned into its
        // predicate in place through ListIterator.set, and the groups are finally rekeyed by
        // parent path.
        if (fldKey == null)
        {
            return null;
        }
        Map<String, String> inPredictPackingMap = new TreeMap<String, String>();
        Map<String, List<String>> fldPathPredicatesMap = new TreeMap<String, List<String>>();
        Map<String, String> bindMap = new TreeMap<String, String>();
        
        int minLength = fldKey.length;
        if (minLength > fldVal.length)
        {
            minLength = fldVal.length;
        }
        for (int i = 0; i < minLength; i++)
        {
            int idx = fldKey[i].lastIndexOf("/");
            String k = fldKey[i]; 
            String v = fldVal[i];
            String bind = fldKey[i].substring(idx + 1);
            List<String> filterValues = fldPathPredicatesMap.get(k);
            if(filterValues==null)
            {
                filterValues = new java.util.ArrayList<String>();
                fldPathPredicatesMap.put(k, filterValues);
            }
            filterValues.add(v);
            
            bindMap.put(k, bind);
        }
        // A key that occurs twice in fldKey visits its shared list twice. By the second visit the
        // list already holds predicates rather than raw values.
        for (int i = 0; i < minLength; i++)
        {
            String key = fldKey[i];
            List<String> valList = fldPathPredicatesMap.get(key);
            ListIterator<String> iter = valList.listIterator();
            while(iter.hasNext())
            {
                String val = iter.next();
                String[] fvals = getDisjuctiveValues(val);
                String type = fldTypeMap!=null && fldTypeMap.get(key)!=null?fldTypeMap.get(key):"text";
                int idx = key.lastIndexOf("/");
                String k = key; 
                String bind = key.substring(idx + 1);
                String pred = "";
                if (fvals != null)
                {
                    if("text".equals(type))
                    {
                        bind = getTrimmedFieldExpression(bind);
                    }
                    
                    pred = getInPredicate(fvals, bind, type);
                }
                else
                {
                    if(type !=null && type.equals("number"))
                    {
                        pred = "number(" + bind + ") = number(" + fldVal[i] + ")";
                    }
                    else
                    {
                        pred = "." + bind + " = '" + fldVal[i] + "'";
                    }
                }  
                inPredictPackingMap.put(k, pred);
                iter.set(pred);
            }
        }
        // Rekeying by parent path means two fields under the same parent collide. The field whose
        // path sorts later replaces the earlier list.
        Map<String, List<String>> ctxPathPredicatesMap = new TreeMap<String, List<String>>(); 
        for (Map.Entry<String,List<String>> ent : fldPathPredicatesMap.entrySet())
        {
            String k = ent.getKey();
            ctxPathPredicatesMap.put(k.substring(0,k.lastIndexOf("/")), ent.getValue());

        }
        
        return ctxPathPredicatesMap;
    }

    /**
     * Make predicate.
     * @param fieldPath
     * @param value
     * @param opName
     * @param fldTypes
     * @return String
     */
    private static String makePredicate(String fieldPath, String value, String opName, Map<String, String> fldTypes)
    {
        // Same field and value handling as derivePredicateMap, for a single comparison. A number
        // field "/R/ROW/AMT" with greater and 5 gives "AMT > number(5)".
        int ind = fieldPath.lastIndexOf("/");
        String cpath = ind>0?fieldPath.substring(ind+1):fieldPath;
        String ty = fldTypes.get(fieldPath);
        if(ty==null || ty.length()==0)
        {
            ty = "text";
        }
        if("text".equals(ty))
        {
            cpath = getTrimmedFieldExpression(cpath);
        }
        if("text".equals(ty))
        {
            value = getSingleQuoteEscapedString(value);
        }
        if ("number".equals(ty))
        {
            value = " number(" + value + ")";
        }

        // A null operator is rejected only after the value has been formatted. The warning carries
        // no field name.
        if(opName==null)
        {
            sLog.warning("Unsupported operator was encountered!");
            return null;
        }
        
        String currPredict = "";
        String opStr = getOpr(opName);

        // opStr comes from OPR_MAP and holds the "&lt;" entity for less-than forms. Those forms
        // are written here with '>' and operands swapped.
        if (!"less".equals(opName) && !"less_or_equal".equals(opName))
        {
            // With less and 5 the else branch gives " number(5) > AMT", the same swapped form the
            // Filter-list builders write.
            currPredict = cpath + " " + opStr + value;
        }
        else
        {
            if("less".equals(opName))
            {
                currPredict = value + " > " + cpath;
            }
            else
            {
                currPredict = value + " >= " + cpath;
            }
        }
               
        return currPredict;
    }


    private static Map<String, List<String>> augmentPredicate(String fieldPath,
        String currPredict, Map<String, List<String>> predMap)
    {
        // The fieldPath must contain '/'. When predMap is null a new HashMap is created, so
        // callers must keep the returned map. Each predicate is stored wrapped in parentheses
        // under its parent path.
        String ctxPath = fieldPath.substring(0,fieldPath.lastIndexOf("/"));

        if(currPredict!=null && currPredict.length()>0)
        {
            List<String> matchedPredList = null;
            if(predMap==null)
            {
                predMap = new java.util.HashMap<String, List<String>>();
            }
            else
            {
                matchedPredList = predMap.get(ctxPath);
            }
            if(matchedPredList==null)
            {
                matchedPredList = new java.util.ArrayList<String>();
                predMap.put(ctxPath, matchedPredList);
            }
            matchedPredList.add("(" + currPredict + ")");
        }
        return predMap;            
    }

    private static Map<String, List<String>> augmentPredicateMap(String fieldPath,
        String value, String opName, Map<String, String> fldTypes, Map<String, List<String>> predMap)
    {
        // A null predicate from makePredicate leaves the map as it was, possibly still null.
        String currPredict = makePredicate(fieldPath, value, opName, fldTypes);
        predMap = augmentPredicate(fieldPath, currPredict, predMap);

        return predMap;    
    }

    public static Map<String, String> createPredicateMap(XMLElement reportItem, String[] filterPaths,
        String[] filterValues, Map<String, String> fldTypes)
    {
        Map<String, String> predMap = null;

        // The explicit pairs are added first as equal filters, then the report item's Filter
        // elements. Null is returned when neither yields any path.
        Map<Integer, List<String>> infoMap = getFilterInfoMap(reportItem,filterPaths,filterValues);

        if(infoMap!=null)
        {
            List<String> fKeys = infoMap.get(0);
            List<String> fVals = infoMap.get(1);
            List<String> ops = infoMap.get(2); 
            predMap = getPredicateMap(fKeys, fVals, ops, fldTypes);
        }

        return predMap;
    }

    
    private static Map<Integer, List<String>> getFilterInfoMap(XMLElement reportItem,
        String[] filterPaths, String[] filterValues)
    {
        // Keys 0, 1 and 2 hold parallel lists of paths, values and operators, aligned by index.
        // filterValues must be at least as long as filterPaths.
        Map<Integer, List<String>> infoMap = new TreeMap<Integer, List<String>>();
        List<String> paths = new java.util.ArrayList<String>();
        infoMap.put(0, paths);
        List<String> vals = new java.util.ArrayList<String>();
        infoMap.put(1, vals);
        List<String> ops = new java.util.ArrayList<String>();
        infoMap.put(2, ops);
        
        if(filterPaths!=null && filterValues!=null)
        {
            for(int i=0;i<filterPaths.length;i++)
            {
                paths.add(filterPaths[i]);
                vals.add(filterValues[i]);
                ops.add("equal");
            }
        }
        infoMap = updatePredicateInfoMap(reportItem, infoMap);  
        // paths is the same list object that updatePredicateInfoMap appends to, so this size check
        // counts the Filter paths too.
        return paths.size()==0 ? null : infoMap;
    }

    static Map<Integer, List<String>> createPredicateInfoMap(String[] filterPaths,
        String[] filterValues)
    {
        // Builds the same three-list structure without reading a report item. Callers can then
        // pass it to updatePredicateInfoMap and getPredicateMap.
        Map<Integer, List<String>> infoMap = new TreeMap<Integer, List<String>>();
        List<String> paths = new java.util.ArrayList<String>();
        infoMap.put(0, paths);
        List<String> vals = new java.util.ArrayList<String>();
        infoMap.put(1, vals);
        List<String> ops = new java.util.ArrayList<String>();
        infoMap.put(2, ops);
        
        if(filterPaths!=null && filterValues!=null)
        {
            for(int i=0;i<filterPaths.length;i++)
            {
                paths.add(filterPaths[i]);
                vals.add(filterValues[i]);
                ops.add("equal");
            }
        }
        return infoMap;
    }
    static Map<Integer, List<String>> updatePredicateInfoMap(XMLElement reportItem,
        Map<Integer, List<String>> predInfoMap)
    {
        // The value, path and operator are appended together for each accepted filter. Skipped
        // filters add nothing, so the three lists stay aligned.
        NodeList filterList = getFilterList(reportItem);
        if (filterList != null)
        {
            List<String> paths = predInfoMap.get(0);
            List<String> vals = predInfoMap.get(1);
            List<String> ops = predInfoMap.get(2);

            int fcnt = filterList.getLength();
            for (int j = 0; j < fcnt; j++)
            {
               Element filter = (Element) filterList.item(j);
               NodeList vList = filter.getElementsByTagName("Value");
               if(vList==null || vList.getLength()<1)
               {
                   vList = filter.getElementsByTagName("value");
               }
               if(vList==null || vList.getLength()<1)
               {
                   sLog.warning("The number of Value's for the filter must at least one!");
                   continue;
               }
               String op = filter.getAttribute("operator");
               String uri = filter.getAttribute("column");
               if(uri==null || uri.length()==0)
               {
                   uri = filter.getAttribute("field");
               }
               String val1 = ((XMLElement)(vList.item(0))).getText(); //NOPMD
               // between needs exactly two Values, and both must have text. They are packed as
               // "1|9" so that getPredicateMap can split them again with getDisjuctiveValues.
               if("between".equals(op))
               {
                   if(vList.getLength()!=2)
                   {
                       continue;
                   }
                   String val2 = ((XMLElement)(vList.item(1))).getText(); //NOPMD
                   if(val1==null || val2==null)
                   {
                       continue;
                   }
                   vals.add(val1 + "|" + val2);
               }
               else
               {
                   vals.add(val1);
               }
               paths.add(uri);
               
               ops.add(op);                               
            }
        }
        return predInfoMap;
    }

    protected static Map<String, String> getPredicateMap(Map<Integer, List<String>> predInfoMap, Map<String, String> dataTypes)
    {
            List<String> filterKeys = predInfoMap.get(0);
            List<String> filterVals = predInfoMap.get(1);
            List<String> ops = predInfoMap.get(2);
            return getPredicateMap(filterKeys, filterVals, ops, dataTypes);
    }

    public static Map<String, String> getPredicateMap(List<String> filterKeys, 
        List<String> filterVals, List<String> ops, Map<String, String> dataTypes)
    {
        Map<String, String> predicateMap = null;
        // dataTypes must not be null. A HashSet per field path drops duplicate predicates, so the
        // order of the " and " join within a field is unspecified. The result is keyed by field
        // path, with values like "[p1 and p2]", or null when nothing was built.
        if(filterKeys!=null && filterVals!=null && ops!=null)
        {
            Map<String, Set<String>> predicates =
            new TreeMap<String, Set<String>>();

            int len = filterKeys.size();
            for(int i=0;i<len;i++)
            {
                String k = filterKeys.get(i);
                String v = filterVals.get(i);
                String type = dataTypes.get(k);
                String op = ops.get(i);

                String fieldName = k.substring(k.lastIndexOf("/") + 1);
                // The set is created before the predicate is known. A field whose only filters are
                // unsupported therefore ends with an empty set and gets no entry at all.
                Set<String> k_set = predicates.get(k);
                if (k_set == null)
                {
                    k_set = new HashSet<String>();
                    predicates.put(k, k_set);
                }
                if (type==null || "text".equals(type))
                {
                    fieldName = getTrimmedFieldExpression(fieldName);
                }
                String predicate = null;
                // For equal on text "A|B", the result is "(xdoxslt:trim(DEPT)='A' or
                // xdoxslt:trim(DEPT)='B')". A null type takes the quoted branch in getInPredicate
                // too.
                if("between".equals(op) || "equal".equals(op))
                {
                    String[] vals = getDisjuctiveValues(v);
                    if(vals == null)
                    {
                        continue;
                    }
                    if("equal".equals(op) && vals != null)
                    {
                        predicate = getInPredicate(vals, fieldName, type);
                    }
                    else
                    {
                        // "1|9" on a number field gives "AMT >= number(1) and AMT <= number(9)".
                        // Any type other than number gets quoted literals and a trimmed field.
                        String v1 = vals[0];
                        String v2 = vals[1];
                        if(v1!=null && v2!=null)
                        {
                            if("number".equals(type))
                            {
                                v1 = "number(" + v1 + ")";
                                v2 = "number(" + v2 + ")";
                            }
                            else
                            {
                                v1 = getSingleQuoteEscapedString(v1);
                                v2 = getSingleQuoteEscapedString(v2);
                            }
                            predicate = fieldName + " >= " + v1 + " and " + fieldName + " <= " + v2;
                        }
                    }
                }
                else
                {
                    // A null type is quoted here as text. less and less_or_equal are written with
                    // the operands swapped and '>', so no '<' appears.
                    if ("number".equals(type))
                    {
                        v = "number(" + v + ")";
                    }
                    else
                    {
                        v = getSingleQuoteEscapedString(v);
                    }
                    if("less".equals(op))
                    {
                        predicate = v + " > " + fieldName;
                    }
                    else if("less_or_equal".equals(op))
                    {
                        predicate = v + " >= " + fieldName;
                    }
                    else if("greater".equals(op))
                    {
                        predicate = fieldName + " > " + v;
                    }
                    else if("greater_or_equal".equals(op))
                    {
                        predicate = fieldName + " >= " + v;
                    }
                    else if("not_equal".equals(op))
                    {
                        predicate = fieldName + " != " + v;
                    }
                    else
                    {
                        sLog.warning("Unsupported filter operator: " + op);
                    }                    
                }
                if(predicate !=null)
                {
                    k_set.add(predicate);
                }
            }
            // Fields whose sets stayed empty are left out. If none remain, the method returns null
            // rather than an empty map.
            if(predicates.size()>0)
            {
                Map<String, String> predicateMap0 = new TreeMap<String, String>();
                for (Map.Entry<String,Set<String>> ent : predicates.entrySet())
                {
                    String k = ent.getKey();
                    Set<String> liPreds = ent.getValue();
                    String aggrPredcate = "";
                    if(liPreds!=null)
                    {
                        for(String v: liPreds)
                        {
                            if(aggrPredcate.length()==0)
                            {
                                aggrPredcate += v;
                            }
                            else
                            {
                                aggrPredcate += " and " + v;
                            }
                        }
                    }
                    if(aggrPredcate.length()>0)
                    {
                        predicateMap0.put(k, "[" + aggrPredcate + "]");
                    }
                }
                if(predicateMap0.size()>0)
                {
                    predicateMap = predicateMap0;
                }
            }
        }
        return predicateMap;
    }


    public static Map<String, String> mergePredicateMap(Map<String, String> m1,
        Map<String, String> m2)
    {
        Map<String, String> resultMap = null;
        // When both maps exist, m1 itself is changed and returned. Values for a shared key are
        // concatenated, so "[A]" and "[B]" become "[A][B]", two XPath predicates applied in turn.
        if(m1!=null && m2!=null)
        {
            for (Map.Entry<String,String> ent : m2.entrySet())
            {
                String k2 = ent.getKey(); //NOPMD
                String v2 = ent.getValue(); //NOPMD
                String v1 = m1.get(k2);
                v1 = (v1 != null) ? v1 + v2 : v2;
                m1.put(k2, v1);
            }
            resultMap = m1;
        }
        else
        {
            resultMap = (m1!=null)?m1:m2;
        }
        return resultMap;
    }

    public static String getUpdatedContextPath(String currentContextPath,
        String[] filterPaths)
    {
        String updatedCtxPath = currentContextPath;
        if(filterPaths!=null)
        {
            // Each filter path must contain '/'. Every comparison uses the path updated so far, so
            // the order of filterPaths can change the result. XDOUtil.isMonotoneIncreasing decides
            // whether a filter's parent path replaces it.
            for (int i=0;i<filterPaths.length;i++)
            {
                String fctx = filterPaths[i].substring(0,filterPaths[i].lastIndexOf("/"));
                if(XDOUtil.isMonotoneIncreasing(updatedCtxPath,fctx))
                {
                    updatedCtxPath = fctx;
                }
            }
        }
        return updatedCtxPath;
    }

    
}
