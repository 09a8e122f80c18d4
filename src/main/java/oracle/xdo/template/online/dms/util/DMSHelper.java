/*
 * Turns a Chart, Gauge or Crosstab component element into a data query request, and answers two
 * yes/no questions about such an element. createComponentRequest checks the tag and builds a
 * DataRequest from the business context. It then fills that request's ComponentSelector in a fixed
 * order: row groups, then column groups, then measures, each found by an XPath path that depends
 * on whether the tag is Crosstab. Groups may be absent, but at least one measure formula is
 * required. The group step may copy a binding's sortOrder onto an existing formula element in the
 * source document before handing it to the selector.
 */
package oracle.xdo.template.online.dms.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.logging.Logger;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import oracle.xdo.template.online.dms.api.DataQueryRequest;
import oracle.xdo.template.online.dms.common.BusinessContext;
import oracle.xdo.template.online.dms.common.DMSLoggerManager;
import oracle.xdo.template.online.dms.common.XDODmsException;
import oracle.xdo.template.online.dms.common.internal.DataTuple;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DMSHelper {

    // Logging facility.
    protected static Logger sLog = DMSLoggerManager.getLogger("oracle.xdo.template.online.dms.util");

    // Set of "old-style" functions.
    static Set<String> sOldFunctions = new TreeSet<String>();

    static {
        // Function names treated as old-style by containsNewFunction; membership is an exact,
        // case-sensitive string match, so "Summation" or "median" is not in the set.
        sOldFunctions.add("summation");
        sOldFunctions.add("average");
        sOldFunctions.add("count");
        sOldFunctions.add("count-distinct");
        sOldFunctions.add("minimum");
        sOldFunctions.add("maximum");
        sOldFunctions.add("division");
        sOldFunctions.add("multiplication");
        sOldFunctions.add("addition");
        sOldFunctions.add("subtraction");
    };

    // Summary node of a query result, linked to its parent summary.
    public abstract static class Summary {
        public abstract Summary getParent();

        public abstract List<Object> getAggregateValues();

        public abstract int getLevel();

        public abstract List<Object> findIntersectionValues(DataTuple[] idPath, int rowIndex, int columnIndex);

        public abstract DataTuple getViewTupleID();

        public abstract DataTuple[] getViewIDPath();
    }

    /**
     * Class used to request UI Components from a report data model and
     * business view.
     */
    public static class DataRequest implements DataQueryRequest {
        // Report-level data request parameters.
        private Locale mLocale = null;
        private TimeZone mTimeZone = null;
        private String mReportPath = null;

        /**
         * Created once per request and never replaced; it is an inner instance bound to this
         * DataRequest, and createComponentRequest fills it through the add methods after casting
         * getSelector back to ComponentSelector.
         */
        private ComponentSelector mSelector = new ComponentSelector();
        private Document mBusinessView = null;
        private BusinessContext mBusinessContext = null;

        /**
         * Locale and time zone are copied from the context at construction, so a null context
         * fails here with a NullPointerException, and a locale or zone the context returns later
         * is not seen unless the package-private setters are called.
         */
        public DataRequest(BusinessContext businessContext) {
             mBusinessContext = businessContext;
            mLocale = businessContext.getLocale();
            mTimeZone = businessContext.getTimeZone();
        }
        
        public BusinessContext getBusinessContext() {
        	return mBusinessContext;
        }

        // Maps sort order descriptions to sort orders.
        static Map<String, DataQueryRequest.Selector.SortOrder> sSortMap = new HashMap<String, DataQueryRequest.Selector.SortOrder>();
        static {
            // Keys are lower-case, which is why getSortOrder lower-cases its input before the
            // lookup.
            sSortMap.put("ascending", DataQueryRequest.Selector.SortOrder.ASCENDING);
            sSortMap.put("ascending_nulls_first", DataQueryRequest.Selector.SortOrder.ASCENDING_NULLS_FIRST);
            sSortMap.put("descending", DataQueryRequest.Selector.SortOrder.DESCENDING);
            sSortMap.put("descending_nulls_first", DataQueryRequest.Selector.SortOrder.DESCENDING_NULLS_FIRST);
        }

        /**
         * Maps a description to a sort order, falling back to ASCENDING for null, empty or unknown
         * text; for example "Descending_Nulls_First" lower-cases to a key and yields
         * DESCENDING_NULLS_FIRST, while "desc" finds no key and yields ASCENDING.
         */
        public static DataQueryRequest.Selector.SortOrder getSortOrder(String orderDescr) {
            DataQueryRequest.Selector.SortOrder order = DataQueryRequest.Selector.SortOrder.ASCENDING;
            if (orderDescr == null || orderDescr.isEmpty())
                return order;
            order = sSortMap.get(orderDescr.toLowerCase());
            if (order == null)
                order = DataQueryRequest.Selector.SortOrder.ASCENDING;
            return order;
        }

        @Override
        public Document getBusinessView() {
            return mBusinessView;
        }

        @Override
        public void setBusinessView(Document businessView) {
            mBusinessView = businessView;
        }

        @Override
        public java.util.Locale getLocale() {
            return mLocale;
        }

        void setLocale(java.util.Locale locale) {
            mLocale = locale;
        }

        @Override
        public java.util.TimeZone getTimeZone() {
            return mTimeZone;
        }

        void setTimeZone(java.util.TimeZone timeZone) {
            mTimeZone = timeZone;
        }

        @Override
        public String getReportPath() {
            return mReportPath;
        }

        void setReportPath(String reportPath) {
            mReportPath = reportPath;
        }

        @Override
        public Selector getSelector() {
            return mSelector;
        }

        /**
         * Delegates to the selector, so the filter element is held by the ComponentSelector rather
         * than by this request.
         */
        public void setFilterElement(XMLElement filterElement) {
            mSelector.setFilterElement(filterElement);
        }

        // Selector object for components
        public class ComponentSelector implements Selector {
            /**
             * The filter can be held both as an XPath string and as an element; the two are set
             * independently and neither is derived from the other.
             */
            private String mFilter = null; // XPath representation
            private XMLElement mFilterElement = null;
            private List<GroupSelect> mRows = new ArrayList<Selector.GroupSelect>();
            private List<GroupSelect> mColumns = new ArrayList<Selector.GroupSelect>();
            private List<FieldSelect> mData = new ArrayList<Selector.FieldSelect>();

            ComponentSelector() {}

            public void setfilter(String filter) {
                mFilter = filter;
            }

            public XMLElement getFilterElement() {
                return mFilterElement;
            }

            public void setFilterElement(XMLElement elem) {
                mFilterElement = elem;
            }

            @Override
            public String getFilter() {
                return mFilter;
            }

            // implementation of the Selector interface.
            @Override
            public List<GroupSelect> getRows() {
                // Returns a read-only view, so callers cannot add selections through it but do see
                // rows added later through addRow; the same holds for getColumns and getData.
                return Collections.unmodifiableList(mRows);
            }

            // Add a row selection with xpath string
            public GroupSelect addRow(String select, String filter, SortOrder sortOrder) {
                // String form: the select text is stored as given, and the filter and sort order
                // are set only when non-null, so a null argument leaves the getter returning null
                // rather than a default order.
                GroupSelectImpl row = new GroupSelectImpl(select);
                if (filter != null)
                    row.setFilter(filter);
                if (sortOrder != null)
                    row.setSortOrder(sortOrder);
                mRows.add(row);
                return row;
            }

            // Add a row selection with xml element
            public GroupSelect addRow(XMLElement selectElement, XMLElement filterElement, SortOrder sortOrder) {
                // Element form: getSelect on the result returns null, so code reading these
                // selections must use getSelectElement and getFilterElement; processGroups always
                // adds its groups this way with a null filter.
                GroupSelectImpl row = new GroupSelectImpl(selectElement, filterElement);
                if (sortOrder != null)
                    row.setSortOrder(sortOrder);
                mRows.add(row);
                return row;
            }

            // implementation of the Selector interface.
            @Override
            public List<GroupSelect> getColumns() {
                return Collections.unmodifiableList(mColumns);
            }

            // Add a column selection with String
            public GroupSelect addColumn(String select, String filter, SortOrder sortOrder) {
                GroupSelectImpl column = new GroupSelectImpl(select);
                if (filter != null)
                    column.setFilter(filter);
                if (sortOrder != null)
                    column.setSortOrder(sortOrder);
                mColumns.add(column);
                return column;
            }

            // Add a column selection with XML element
            public GroupSelect addColumn(XMLElement selectElement, XMLElement filterElement, SortOrder sortOrder) {
                // Same element form as addRow but stored in the column list; the order of calls
                // gives the order of columns in getColumns.
                GroupSelectImpl column = new GroupSelectImpl(selectElement, filterElement);
                if (sortOrder != null)
                    column.setSortOrder(sortOrder);
                mColumns.add(column);
                return column;
            }

            @Override
            public List<FieldSelect> getData() {
                return Collections.unmodifiableList(mData);
            }

            // Add a data selection with xpath string
            public FieldSelect addDatum(String select, SortOrder sortOrder, Integer sortPriority) {
                // A sort priority is kept only when given; processMeasureFields passes priority 1
                // together with an order for chart bindings sorted ascending or descending, and
                // null for both otherwise.
                FieldSelectImpl datum = new FieldSelectImpl(select);
                if (sortOrder != null)
                    datum.setSortOrder(sortOrder);
                if (sortPriority != null)
                    datum.setSortPriority(sortPriority);
                mData.add(datum);
                return datum;
            }

            // Add a data selection with XML element
            public FieldSelect addDatum(XMLElement selectElement, SortOrder sortOrder, Integer sortPriority) {
                FieldSelectImpl datum = new FieldSelectImpl(selectElement);
                if (sortOrder != null)
                    datum.setSortOrder(sortOrder);
                if (sortPriority != null)
                    datum.setSortPriority(sortPriority);
                mData.add(datum);
                return datum;
            }

            // Internal row/column selection representation supporting both single and compound selection.
            public class GroupSelectImpl implements GroupSelect {
                /**
                 * Each constructor fills either the string fields or the element fields; the other
                 * pair stays null unless a setter changes it.
                 */
                private XMLElement mSelectElement = null;
                private XMLElement mGroupFilterElement = null;
                private String mSelect = null;
                private String mFilter = null; // XPath representation
                private SortOrder mSortOrder = null;

                // constructor with an XPath string
                GroupSelectImpl(String select) {
                    mSelect = select;
                }

                // constructor with an xml element
                GroupSelectImpl(XMLElement selectElement, XMLElement filterElement) {
                    mSelectElement = selectElement;
                    mGroupFilterElement = filterElement;
                }

                @Override
                public String getSelect() {
                    return mSelect;
                }

                public XMLElement getSelectElement() {
                    return mSelectElement;
                }

                @Override
                public String getFilter() {
                    return mFilter;
                }

                void setFilter(String filter) {
                    mFilter = filter;
                }

                public void setFilterElement(XMLElement filterElement) {
                    mGroupFilterElement = filterElement;
                }

                public XMLElement getFilterElement() {
                    return mGroupFilterElement;
                }

                @Override
                public SortOrder getSortOrder() {
                    return mSortOrder;
                }

                void setSortOrder(SortOrder sortOrder) {
                    mSortOrder = sortOrder;
                }
            }

            // Internal data selection representation
            public class FieldSelectImpl implements FieldSelect {
                private XMLElement mSelectElement = null;
                private String mSelect;
                private SortOrder mSortOrder;
                private Integer mSortPriority;

                // constructor with an XPath string
                FieldSelectImpl(String select) {
                    mSelect = select;
                }

                // constructor with an xml element
                FieldSelectImpl(XMLElement selectElement) {
                    mSelectElement = selectElement;
                }

                @Override
                public String getSelect() {
                    return mSelect;
                }

                public XMLElement getSelectElement() {
                    return mSelectElement;
                }

                @Override
                public SortOrder getSortOrder() {
                    return mSortOrder;
                }

                void setSortOrder(SortOrder sortOrder) {
                    mSortOrder = sortOrder;
                }

                @Override
                public Integer getSortPriority() {
                    return mSortPriority;
                }

                void setSortPriority(Integer sortPriority) {
                    mSortPriority = sortPriority;
                }
            }
        }

        //-----------------------------------------------------------------------------
        // Various parameters
        //------------------------------------------------------------------------------

        @Override
        public Integer getDataLimit() {
            // No data limit and no report parameters are supplied by this request: these three
            // getters return null rather than empty values.
            return null;
        }

        @Override
        public Set<String> getReportParameterNames() {
            return null;
        }

        @Override
        public List<String> getReportParameterValues(String reportParameterName) {
            return null;
        }
    } // DataRequest class

    /**
     * Check if the component contains a filter element with a formula
     * @param component
     * @return true if such a filter exists
     */
    public static boolean containsFormulaFilter(Element component) {
        // check if the component has "filter" element
        NodeList nodes = component.getElementsByTagName("filter");
        // getElementsByTagName searches all descendants, so filters nested at any depth count;
        // each filter node is cast to the imported XMLElement class, so a DOM built by another
        // parser would raise a ClassCastException.
        if (nodes != null) {
            int fcnt = nodes.getLength();
            for (int i = 0; i < fcnt; i++) {
                // Returns true at the first filter that has a formula child, without looking at
                // the rest.
                NodeList li = ((XMLElement)nodes.item(i)).getChildrenByTagName("formula");
                // when there is no formula, it returns empty nodelist, not null.
                if (li != null && li.getLength() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Check if the component uses a function that is not an old-style function
     * @param component
     * @return true if such a function exists
     */
    public static boolean containsNewFunction(Element component) {
        // check if the component has "function" element
        NodeList nodes = component.getElementsByTagName("function");
        if (nodes != null) {
            int fcnt = nodes.getLength();
            for (int i = 0; i < fcnt; i++) {
                // Function elements anywhere below the component are checked; a missing name
                // attribute yields an empty string and is skipped, and the first name outside
                // sOldFunctions returns true, e.g. "median" gives true while "count-distinct" does
                // not.
                String func = ((Element)nodes.item(i)).getAttribute("name");
                if (func != null && !func.isEmpty()) {
                    if (!sOldFunctions.contains(func))
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Adds the row groups (isRow true) or the column groups of one component to the selector. For
     * a Crosstab it takes the formula elements under the row or column header; for Chart and Gauge
     * it takes bindings under the Graph grid labels and turns each into a formula element, which
     * is what the selector receives.
     */
    private static void processGroups(DataRequest.ComponentSelector sel, Element xptComponent,
                                      boolean isRow) throws XPathExpressionException, XDODmsException {

        String componentName = xptComponent.getTagName();

        // Paths are evaluated relative to the component element, and // lets the formula or
        // binding sit at any depth below the header or labels element.
        String rowGroups =
            componentName.equals("Crosstab") ? "CrosstabRow/RowHeader//formula" :
            "Graph/LocalGridData/RowLabels//binding";
        String columnGroups =
            componentName.equals("Crosstab") ? "CrosstabColumn/ColumnHeader//formula" :
            "Graph/LocalGridData/ColumnLabels//binding";
        String groupings = isRow ?  rowGroups : columnGroups;

        XPath xpath = XPathFactory.newInstance().newXPath();
        // A fresh XPath object is made on each call; an invalid expression raises
        // XPathExpressionException, which createComponentRequest turns into XDODmsException.
        NodeList groups = (NodeList)xpath.evaluate(groupings, xptComponent, XPathConstants.NODESET);

        sLog.info("Component: " + xptComponent.getTagName() +
                  ", Number of groups in "  + (isRow ? "row" : "column") + " section " + "is "  +
                  groups.getLength());

        // No matching group is not an error: the loop is skipped and the selector simply gets no
        // rows or columns for this section.
        if (groups != null && groups.getLength() > 0) { // formula element is optional
            for (int i = 0; i < groups.getLength(); i++) {
                XMLElement group = (XMLElement) groups.item(i);

                XMLElement formulaNode = null;

                if (group.getTagName().equals("formula")) {

                    formulaNode = group;

                } else { // binding with missing "formula" elements

                    // A binding's own formula child is reused when present, and that existing
                    // element then gets the binding's sortOrder copied onto it, changing the
                    // source document.
                    Element child =
                        DMSXmlUtil.getFirstChildByTagName("formula", group);
                    if (child != null) { // "formula" child exists
                        formulaNode = (XMLElement) child;
                    } else { // create a formula element
                        // Otherwise a new formula element with one field child holding the
                        // binding's select attribute is made from the owner document; it is not
                        // appended anywhere, so only the selector refers to it.
                        Document doc = group.getOwnerDocument();
                        formulaNode = (XMLElement) doc.createElement("formula");
                        Element field = (XMLElement) doc.createElement("field");
                        formulaNode.appendChild(field);                        
                        String select = group.getAttribute("select");
                        field.setTextContent(select);
                    }
                    // getAttribute returns an empty string when the binding has no sortOrder, so
                    // the formula gets an empty sortOrder and getSortOrder below maps that to
                    // ASCENDING.
                    formulaNode.setAttribute("sortOrder",
                                             group.getAttribute("sortOrder"));
                }

                // For a Crosstab formula the sortOrder comes from the formula element itself; any
                // text getSortOrder does not recognise also becomes ASCENDING.
                String sortDescr = formulaNode.getAttribute("sortOrder");
                if (isRow)
                    sel.addRow(formulaNode, null, DataRequest.getSortOrder(sortDescr));
                else
                    sel.addColumn(formulaNode, null, DataRequest.getSortOrder(sortDescr));
            }
        }
    }

    /**
     * Adds one data selection per measure formula. A Crosstab takes the formulas of its measure
     * items; a Chart or Gauge takes formula children of bindings under the grid data values.
     * Finding none throws, so every request this builds has at least one measure.
     */
    private static void processMeasureFields(DataRequest.ComponentSelector sel,
                                             Element xptComponent) throws XPathExpressionException,
                                                                         XDODmsException {

        String componentName = xptComponent.getTagName();

        boolean isCrosstab = componentName.equals("Crosstab");
        
        String formulaNodesPath = isCrosstab ? "CrosstabMeasure/MeasureItem/formula" : "Graph/LocalGridData/DataValues//binding/formula";

        XPath xpath = XPathFactory.newInstance().newXPath();
        NodeList formulaNodes =
        (NodeList)xpath.evaluate(formulaNodesPath, xptComponent, XPathConstants.NODESET);

        if (formulaNodes != null && formulaNodes.getLength() > 0) {        
            sLog.info("Component: " + xptComponent.getTagName() + 
                      ", Number of measures is "  + formulaNodes.getLength());
            for (int i = 0; i < formulaNodes.getLength(); i++) {
                XMLElement formulaNode = (XMLElement) formulaNodes.item(i);
                // we need to honor chart binding sort order.
                DataQueryRequest.Selector.SortOrder order = null;
                Integer priority = null;
                // Only chart-style bindings carry a sort here, and only the exact lower-case
                // values ascending and descending are honoured; for example
                // "descending_nulls_first" or "Ascending" leaves both order and priority null,
                // unlike getSortOrder, which would accept them.
                if (!isCrosstab) {
                    // get the sortOrder attribute
                    Element binding = (Element)(formulaNode.getParentNode());
                    String sort = binding.getAttribute("sortOrder");
                    if (sort != null &&
                        (sort.equals("ascending") || sort.equals("descending"))) {
                        order =
                            sort.equals("ascending") ? DataQueryRequest.Selector.SortOrder.ASCENDING :
                            DataQueryRequest.Selector.SortOrder.DESCENDING;
                        priority = 1;
                    }
                }
               sel.addDatum(formulaNode, order, priority);
            }
        } else {
            // Groups may be absent but measures may not; this message also covers a component
            // whose measures are not laid out under the expected path.
            throw new XDODmsException("Formula element is missing.");
        }
    }

    /**
     * Create a data request based on the component xml element
     * @param xptComponent
     * @param businessContext
     * @return the data request for the component
     */
    public static DataQueryRequest createComponentRequest(Element xptComponent, BusinessContext businessContext)
    throws XDODmsException {

        DataQueryRequest dqr = null;

        // set selections
        String component = xptComponent.getTagName();
        
        // Only these three tag names are accepted, matched case-sensitively; anything else fails
        // before any request is built.
        if (! (component.equals("Chart") || 
             component.equals("Gauge") ||
             component.equals("Crosstab"))) {
          throw new XDODmsException("Supported component name " +
                      "should be either 'Chart' or 'Gauge' or 'Crosstab, but we got " + component);
        }

        dqr = new DataRequest(businessContext);

        // The cast holds because DataRequest always creates a ComponentSelector; call order
        // decides the resulting lists: rows first, then columns, then measures.
        DataRequest.ComponentSelector sel = (DataRequest.ComponentSelector) dqr.getSelector();
        try {
            // go through the rows first
            processGroups(sel, xptComponent, true);
            // now columns
            processGroups(sel, xptComponent, false);
            // now the measures
            processMeasureFields(sel, xptComponent);
        } catch (XPathExpressionException e) {
            // An XPath failure is printed and rethrown with a generic message; an XDODmsException
            // from processMeasureFields passes through unchanged.
            e.printStackTrace();
            throw new XDODmsException("Processing of groups failed.");
        }

        return dqr;
    }

}
