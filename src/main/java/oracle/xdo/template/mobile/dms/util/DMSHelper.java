package oracle.xdo.template.mobile.dms.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.logging.Logger;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import oracle.xdo.template.mobile.dms.api.DataQueryRequest;
import oracle.xdo.template.mobile.dms.api.DataQueryResponse;
import oracle.xdo.template.mobile.dms.common.BusinessContext;
import oracle.xdo.template.mobile.dms.common.DMSLoggerManager;
import oracle.xdo.template.mobile.dms.common.DataQueryException;
import oracle.xdo.template.mobile.dms.common.TreeNode;
import oracle.xdo.template.mobile.dms.common.XDODmsException;
import oracle.xdo.template.mobile.dms.common.internal.DataTuple;
import oracle.xdo.template.mobile.dms.formula.ExpressionHandler;
import oracle.xdo.template.mobile.dms.formula.FormulaException;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Helper class provides all helper methods related to data model generation. 
 *
 */ 
public class DMSHelper {

	protected static Logger sLog = DMSLoggerManager
			.getLogger("oracle.xdo.template.mobile.dms.util");
	
	// Built-in function names; any other function name counts as a new function
	static Set<String> sOldFunctions = new TreeSet<String>();
	static {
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
	}

	public static abstract class Summary {
		public Summary() {
		}

		public abstract Summary getParent();

		public abstract java.util.List<java.lang.Object> getAggregateValues();

		public abstract int getLevel();

		public abstract java.util.List<java.lang.Object> findIntersectionValues(
				DataTuple[] tuples, int from,
				int to);

		public abstract DataTuple getViewTupleID();

		public abstract DataTuple[] getViewIDPath();

	}

	public static class DataRequest implements DataQueryRequest {

		private Map<String, Object> properties = new HashMap<String, Object>();
		private Locale mLocale = null;

		private TimeZone mTimeZone = null;
		private Integer mDataLimit = null;
		private String mReportPath = null;
		private Map<String, List<String>> mReportParameters = new HashMap<String, List<String>>();
		private ComponentSelector mSelector = new ComponentSelector();
		Set<String> mBindingNames = new TreeSet<String>();
		private BusinessContext mBusinessContext = null;
		// initialize the sortMap with possible user supplied strings to the map
		// entries XPT defines
		static Map<String, Selector.SortOrder> sSortMap = new HashMap<String, Selector.SortOrder>();
		static {
			sSortMap.put("ascending", Selector.SortOrder.ASCENDING);
			sSortMap.put("ascending_nulls_first",
					Selector.SortOrder.ASCENDING_NULLS_FIRST);
			sSortMap.put("descending", Selector.SortOrder.DESCENDING);
			sSortMap.put("descending_nulls_first",
					Selector.SortOrder.DESCENDING_NULLS_FIRST);
		}

		public DataRequest(BusinessContext businessContext) {
			mBusinessContext = businessContext;
			mLocale = businessContext.getLocale();
			mTimeZone = businessContext.getTimeZone();
		}

		public DataRequest(BusinessContext businessContext, String xptTextString) {
			mBusinessContext = businessContext;
			mLocale = businessContext.getLocale();
			mTimeZone = businessContext.getTimeZone();
			this.setProperty("xpt", xptTextString);
		}

		public BusinessContext getBusinessContext() {
			return this.mBusinessContext;
		}

		public static Selector.SortOrder getSortOrder(String orderDescr) {
			// Only the names in the sort map get through, in any letter case; any other input or
			// null returns null, and the caller then leaves the sort order unset.
			if ((orderDescr == null)
					|| !sSortMap.containsKey(orderDescr.toLowerCase())) {
				return null;
			}
			// The map lookup below yields the sort order for the name accepted by the guard above.
			Selector.SortOrder order = Selector.SortOrder.ASCENDING;

			if ((orderDescr != null) && (!orderDescr.isEmpty())) {
				order = sSortMap.get(orderDescr.toLowerCase());
				if (order == null) {
					order = Selector.SortOrder.ASCENDING;
				}
			}
			return order;
		}

		public String[] getPropertyNames() {
			return properties.keySet().toArray(new String[0]);
		}

		public boolean containsProperty(String name) {
			return properties.containsKey(name);
		}

		public Object getProperty(String name) {
			return properties.get(name);
		}

		public void setProperty(String name, Object value) {
			properties.put(name, value);
		}

		public void removeProperty(String name) {
			properties.remove(name);
		}

		public Locale getLocale() {
			return mLocale;
		}

		public void setLocale(Locale locale) {
			mLocale = locale;
		}

		public TimeZone getTimeZone() {
			return mTimeZone;
		}

		public void setTimeZone(TimeZone timeZone) {
			mTimeZone = timeZone;
		}

		public void setReport(String reportPath,
				Map<String, List<String>> reportParameters) {
			mReportPath = reportPath;
			if (reportParameters != null) {
				for (String name : reportParameters.keySet()) {
					List<String> values = reportParameters.get(name);
					addReportParameter(name, values);
				}
			}
		}

		public Set<String> getReportParameterNames() {
			return mReportParameters.keySet();
		}

		public List<String> getReportParameterValues(String reportParameterName) {
			return mReportParameters.get(reportParameterName);
		}

		public String getReportPath() {
			return mReportPath;
		}

		void setReportPath(String reportPath) {
			mReportPath = reportPath;
		}

		void addReportParameter(String name, List<String> values) {
			mReportParameters.put(name, values);
		}

		public DataQueryResponse execute() throws DataQueryException {

			return null;
		}

		@Override
		public Selector getSelector() {
			return mSelector;
		}
		
		public void setFilterElement(XMLElement filterElement) {
			mSelector.setFilterElement(filterElement);
		}

		public class ComponentSelector implements Selector {
			private String mFilter = null;
			private XMLElement mFilterElement = null;

			private List<GroupSelect> mRows = new ArrayList<GroupSelect>();
			private List<GroupSelect> mColumns = new ArrayList<GroupSelect>();
			private List<FieldSelect> mData = new ArrayList<FieldSelect>();

			ComponentSelector() {
			}

			@Override
			public void setFilter(String filter) {
				this.mFilter = filter;
			}

			public XMLElement getFilterElement() {
				return mFilterElement;
			}

			public void setFilterElement(XMLElement elem) {
				mFilterElement = elem;
			}

			@Override
			public String getFilter() {
				return this.mFilter;
			}

			@Override
			public Long getSampleSize() {
				return null;
			}

			@Override
			public void setSampleSize(Long sampleSize) {

			}

			@Override
			public Long getDataLimit() {
				return null;
			}

			@Override
			public void setDataLimit(Long dataLimit) {

			}

			@Override
			public List<GroupSelect> getRows() {
				return Collections.unmodifiableList(mRows);
			}

			@Override
			public GroupSelect addRow(String select, String filter,
					SortOrder sortOrder) {
				GroupSelectImpl row = new GroupSelectImpl(select);
				if (filter != null)
					row.setFilter(filter);

				if (sortOrder != null) {
					row.setSortOrder(sortOrder);
				}
				mRows.add(row);

				return row;
			}

			public GroupSelect addRow(XMLElement selectElement,
					XMLElement filterElement, SortOrder sortOrder) {
				GroupSelectImpl row = new GroupSelectImpl(selectElement, filterElement);

				if (sortOrder != null) {
					row.setSortOrder(sortOrder);
				}
				mRows.add(row);

				return row;
			}

			@Override
			public List<GroupSelect> getColumns() {
				return Collections.unmodifiableList(mColumns);
			}

			@Override
			public GroupSelect addColumn(String select, String filter,
					SortOrder sortOrder) {
				GroupSelectImpl column = new GroupSelectImpl(select);
				if (filter != null)
					column.setFilter(filter);

				if (sortOrder != null) {
					column.setSortOrder(sortOrder);
				}
				mColumns.add(column);

				return column;
			}

			public GroupSelect addColumn(XMLElement selectElement,
					XMLElement filterElement, SortOrder sortOrder) {
				GroupSelectImpl column = new GroupSelectImpl(selectElement, filterElement);

				if (sortOrder != null) {
					column.setSortOrder(sortOrder);
				}
				mColumns.add(column);

				return column;
			}

			@Override
			public List<FieldSelect> getData() {
				return Collections.unmodifiableList(mData);
			}

			@Override
			public FieldSelect addDatum(String select, SortOrder sortOrder,
					Integer sortPriority) {
				FieldSelectImpl datum = new FieldSelectImpl(select);
				if (sortOrder != null) {
					datum.setSortOrder(sortOrder);
					// In the string variant a priority is kept only together with a sort order;
					// the XMLElement variant below stores each of them independently.
					if (sortPriority != null) {
						datum.setSortPriority(sortPriority);
					}
				}

				mData.add(datum);
				return datum;
			}

			public FieldSelect addDatum(XMLElement selectElement,
					SortOrder sortOrder, Integer sortPriority) {
				FieldSelectImpl datum = new FieldSelectImpl(selectElement);
				if (sortOrder != null) {
					datum.setSortOrder(sortOrder);
				}
				if (sortPriority != null) {
					datum.setSortPriority(sortPriority);
				}
				mData.add(datum);

				return datum;
			}

			public class GroupSelectImpl implements GroupSelect {
				private XMLElement mSelectElement = null;
				private XMLElement mGroupFilterElement = null;
				private String mSelect = null;
				private String mFilter = null;
				private SortOrder mSortOrder = null;

				GroupSelectImpl(String select) {
					mSelect = select;
				}
				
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

			/**
			 * Field selection built either from a select string or from a
			 * formula element.
			 */
			public class FieldSelectImpl implements FieldSelect {
				private XMLElement mSelectElement = null;
				private String mSelect;

				private SortOrder mSortOrder;

				private Integer mSortPriority;

				FieldSelectImpl(String select) {
					mSelect = select;
				}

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

		@Override
		public Set<String> getBindingNames() {
			return mBindingNames;
		}

		@Override
		public Object getBinding(String name) {
			return null;
		}

		@Override
		public void addBinding(String name, Object value) {

		}

	}
	
	/**
	 * Check if formula element is used by a filter of a component element 
	 * @param component - a Chart, Gauge or Crosstab element
	 * @return true if and only if a filter element of the component contains a formula element as child
	 */
	public static boolean containsFormulaFilter(Element component) {
		boolean ret = false;
		NodeList nodes = component.getElementsByTagName("filter");

		if (nodes != null ) {
			int fcnt = nodes.getLength();
			
			for (int i = 0; i < fcnt; i++) {
				NodeList li = ((XMLElement) nodes.item(i)).getChildrenByTagName("formula");
				if ((li != null) && (li.getLength() > 0)) {
					ret = true;
					break;
				}
			}
		}
		return ret;
	}
	
	
	/**
	 * Check if component element has user defined functions
	 * @param component - a Chart, Gauge or Crosstab element
	 * @return true if and only if the component element contains a user defined function
	 */
	public static boolean containsNewFunction(Element component) {
		boolean ret = false;
		NodeList nodes = component.getElementsByTagName("function");

		if (nodes != null ) {
			int fcnt = nodes.getLength();
			
			for (int i = 0; i < fcnt; i++) {
				String func = ((Element) nodes.item(i)).getAttribute("name");
				if ((func != null) && !func.isEmpty() && !sOldFunctions.contains(func)) {
					ret = true;
					break;
				}
			}
		}
		return ret;
	}
	
	
	/**
	 * Utility function to add all the row or column groups of the component to the selector  
	 * @param sel Selector object to stow away groups
	 * @param xptComponent XPT Chart or Crosstab component element 
	 * @param isRow if true then processing row groups otherwise column groups
	 */
	private static void processGroups(DataRequest.ComponentSelector sel, Element xptComponent, boolean isRow) 
									throws XPathExpressionException, XDODmsException {
		String componentName = xptComponent.getTagName();
	    // Crosstab groups are read from formula elements in the header, while Chart and Gauge
	    // groups are read from binding elements under the grid labels; any other tag name takes
	    // the Graph paths.
	    String rowGroups = componentName.equals("Crosstab") ? "CrosstabRow/RowHeader//formula" : "Graph/LocalGridData/RowLabels//binding";
	    String columnGroups = componentName.equals("Crosstab") ? "CrosstabColumn/ColumnHeader//formula" : "Graph/LocalGridData/ColLabels//binding";
	    
	    String groupings = isRow ? rowGroups : columnGroups;
		XPath xpath = XPathFactory.newInstance().newXPath();
		// A missing group section gives an empty node set here, so the log line below always runs
		// and reports zero.
		NodeList groups = (NodeList)xpath.evaluate(groupings, xptComponent, XPathConstants.NODESET);
		sLog.info("Component: " + xptComponent.getTagName() + ", Number of groups in " + (isRow ? "row section is " : "column section is ") + groups.getLength());
		if ((groups != null) && (groups.getLength() > 0)) {
			for (int i = 0; i < groups.getLength(); i++) {
				XMLElement group = (XMLElement) groups.item(i);
				XMLElement formulaNode = null;
				// Easy case of having formula
				if (group.getTagName().equals("formula")) {
					formulaNode = group;
				}
				else {
					Element child = DMSXmlUtil.getFirstChildByTagName("formula", group);
					if (child != null) {
						formulaNode = (XMLElement) child;
					}
					else { // we have a field. We will convert it into a formula and set the field
							// as child of the formula
						org.w3c.dom.Document doc = group.getOwnerDocument();
						formulaNode = (XMLElement) doc.createElement("formula");
						Element field = (XMLElement) doc.createElement("field");
						formulaNode.appendChild(field);
						String select = group.getAttribute("select");
						field.setTextContent(select);
					}
					// The sort order sits on the binding element, so it is copied onto the formula
					// before it is read on the next line; this also overwrites any sortOrder the
					// formula already carried.
					formulaNode.setAttribute("sortOrder", group.getAttribute("sortOrder"));
				}
				String sortDescr = formulaNode.getAttribute("sortOrder");
				if (isRow) {
					sel.addRow(formulaNode, null, DataRequest.getSortOrder(sortDescr));
				}
				else {
					sel.addColumn(formulaNode, null, DataRequest.getSortOrder(sortDescr));
				}
			}
		}
	}
	
	/**
	 * Utility function which converts all the measures of a given component into datum nodes
	 * @param sel Selector partially constructed with row and column groups
	 * @param xptComponent XPT component to extract information from
	 * @throws XPathExpressionException
	 * @throws XDODmsException
	 */
	private static void processMeasureFields(DataRequest.ComponentSelector sel, Element xptComponent) 						throws XPathExpressionException, XDODmsException {
		String componentName = xptComponent.getTagName();
		boolean isCrosstab = componentName.equals("Crosstab");
	    String formulaNodesPath = isCrosstab ? "CrosstabMeasure/MeasureItem/formula" : "Graph/LocalGridData/DataValues//binding/formula";
	    XPath xpath = XPathFactory.newInstance().newXPath();
		NodeList formulaNodes =  (NodeList)xpath.evaluate(formulaNodesPath, xptComponent, XPathConstants.NODESET);
		if ((formulaNodes != null) && (formulaNodes.getLength() > 0)) {
			sLog.info("Component: " + xptComponent.getTagName() + ", Number of measures is " + formulaNodes.getLength());
			for (int i = 0; i < formulaNodes.getLength(); i++) {
				XMLElement formulaNode = (XMLElement) formulaNodes.item(i);
				DataQueryRequest.Selector.SortOrder order = null;
				Integer priority = null;
				// Crosstab measures carry no sort attribute, so their order and priority stay
				// null. For charts, only an exact "ascending" or "descending" on the parent
				// binding sets an order, and the priority is then fixed at 1.
				if (!isCrosstab) { // the node parent is the binding element, which may carry a sort order
					Element binding = (Element) formulaNode.getParentNode();
					String sort = binding.getAttribute("sortOrder");
					if ((sort != null) && (sort.equals("ascending") || sort.equals("descending"))) {
						order = sort.equals("ascending") ? DataQueryRequest.Selector.SortOrder.ASCENDING : DataQueryRequest.Selector.SortOrder.DESCENDING;
						priority = 1;
					}
				}
				sel.addDatum(formulaNode, order, priority);
			}
		}
		else {
			sLog.warning("Formula element is missing for measure fields.");
		}
	}
	
	/**
	 * Method creates component data model from the given Chart, Gauge or Crosstab XPT component
	 * @param xptComponent not null XPT component to build data model from.
	 * @param businessContext not null business context holding view document.
	 * @return Data Query Request object representing data model
	 * @throws XDODmsException
	 */
	public static DataQueryRequest createComponentRequest(Element xptComponent, BusinessContext businessContext) throws XDODmsException {
		DataQueryRequest dqr = null;
		String component = xptComponent.getTagName();
		
		// Only Chart, Gauge and Crosstab are accepted; Gauge takes the same Graph paths as Chart
		// in the group and measure helpers.
		if (!component.equals("Chart") && !component.equals("Gauge") && !component.equals("Crosstab")) {
			throw new XDODmsException("Supported component name should be either 'Chart' or 'Gauge' or 'Crosstab, but we got " + component);
		}
		dqr = new DataRequest(businessContext);
		DataRequest.ComponentSelector sel = (DataRequest.ComponentSelector)dqr.getSelector();
		
		try {
			// Order matters here: all row groups are added first, then column groups, then
			// measures, and the selector keeps them in insertion order.
			processGroups(sel, xptComponent, true);
			processGroups(sel, xptComponent, false);
			processMeasureFields(sel, xptComponent);
			// If there's still toplevel filter, then convert it into component filter. 
			String componentFilterPath = "filters/filter/formula";
			XPath xpath = XPathFactory.newInstance().newXPath();
			NodeList formulaNodes = (NodeList)xpath.evaluate(componentFilterPath, xptComponent, XPathConstants.NODESET);
			if ((formulaNodes != null) && (formulaNodes.getLength() > 0)) {
				XMLElement filter = (XMLElement)formulaNodes.item(0);
				sel.setFilterElement(filter);
			}
			return dqr;
		} catch (XPathExpressionException e) {
			e.printStackTrace();
			// The original XPath exception is not passed on as the cause; only its printed stack
			// trace remains.
			throw new XDODmsException("Processing of groups failed.");
		}
	}
	
	public static DataQueryRequest createComponentRequest(BusinessContext bc, List<String[]> rowSelect, List<String[]> colSelect, List<String[]> datumSelect, String compoentFilter) {
		DataRequest dqr = new DataRequest(bc);
		DataRequest.ComponentSelector sel = (DataRequest.ComponentSelector)dqr.getSelector();
		// Each row or column entry is {select, filter, sortOrder}, and each datum entry is
		// {select, sortOrder, sortPriority}, as built by getSelectInfo; a shorter array throws
		// ArrayIndexOutOfBoundsException.
		if (rowSelect != null && rowSelect.size() > 0) {
			for (int i = 0; i < rowSelect.size(); i++ ) {
				DataQueryRequest.Selector.SortOrder order = DataRequest.getSortOrder(rowSelect.get(i)[2]);
				sel.addRow(rowSelect.get(i)[0], rowSelect.get(i)[1], order);
			}
		}
		if (colSelect != null && colSelect.size() > 0) {
			for (int i = 0; i < colSelect.size(); i++ ) {
				DataQueryRequest.Selector.SortOrder order = DataRequest.getSortOrder(colSelect.get(i)[2]);
				sel.addColumn(colSelect.get(i)[0], colSelect.get(i)[1], order);
			}
		}
		if (datumSelect != null && datumSelect.size() > 0) {
			for (int i = 0; i < datumSelect.size(); i++ ) {
				DataQueryRequest.Selector.SortOrder order = DataRequest.getSortOrder(datumSelect.get(i)[1]);
				Object str = datumSelect.get(i)[2];
				// An empty or missing priority string stays 0. A non-numeric string makes
				// Integer.parseInt throw NumberFormatException, for example "high". Note that the
				// priority is dropped by addDatum(String, ...) unless a sort order is also
				// present.
				Integer priority = 0; // 0 is the default
				if (str != null && str instanceof String && !((String)str).isEmpty()) {
					priority = Integer.parseInt(datumSelect.get(i)[2]);
				}
				sel.addDatum(datumSelect.get(i)[0], order, priority);
			}
		}
		
		if (compoentFilter != null && !compoentFilter.isEmpty()) {
			sel.setFilter(compoentFilter);
		}
		return dqr;
	}
	
	
    public static ExpressionHandler createExpressionHandler(XMLElement binding, BusinessContext bc) throws FormulaException {
    	ExpressionHandler eh = null;
    	NodeList ls = binding.getChildrenByTagName("formula");
    	if (ls != null && ls.getLength() > 0) {
    		// A formula child takes precedence over the binding's select attribute; only the first
    		// formula child is used.
    		eh = bc.createExpressionHandler((XMLElement)ls.item(0));
    	}
    	else {
    		eh = bc.createExpressionHandler(binding.getAttribute("select")); // we have a field
    	}
    	return eh;
    }

    
    private static java.util.List<String[]> getSelectInfo(NodeList nodes) {
		int sz = nodes.getLength();
		// The method returns null, not an empty list, when there are no nodes, so callers must
		// null-check before iterating.
		List<String[]> selectInfo = sz > 0 ? new ArrayList<String[]>() : null;
		for (int i = 0; i < sz; i++) {
			XMLElement elem = (XMLElement) nodes.item(i);
			String select = elem.getAttribute("select");
			
			// Elements without a select attribute are skipped, so the returned list can be shorter
			// than the node list, and can even be empty but not null.
			if (select != null && !select.isEmpty()) {
				List<String> sel = new ArrayList<String>();
				sel.add(select);
				// The element kind decides the array layout. A datum gives {select, sortOrder,
				// sortPriority}, and any other element gives {select, filter, sortOrder}. Callers
				// index the arrays by these fixed positions.
				if ("datum".equals(elem.getTagName())) {
					sel.add(elem.getAttribute("sortOrder"));
					sel.add(elem.getAttribute("sortPriority")); 
				}
				else {
					String filter = elem.getAttribute("filter");
					filter = (filter != null) ? filter : "";
					sel.add(filter);
					String sortOrder = elem.getAttribute("sortOrder");
					sortOrder = (sortOrder != null) ? sortOrder : "";
					sel.add(sortOrder);
				}
				String[] selArr = sel.toArray(new String[0]);
				selectInfo.add(selArr);
			}
		}
		return selectInfo;
	}
	
	/**
	 * Create a properties map from components in xpt doc so that we can populate data query request with them.
	 * 
	 * @param xpt XPT document holding the selector and property elements
	 * @return a map where key is the name, value is array of string. we copy the string values of the nodes into array
	 * 
	 */
    public static Map<String, java.util.List<String[]>> getDataQueryFieldInformation(Document xpt) {
		Map<String, java.util.List<String[]>> infoMap = new HashMap<String, java.util.List<String[]>>();
		XPath xpath = XPathFactory.newInstance().newXPath();
		String rowGroups = "//selector/rows/row";
		String columnGroups = "//selector/columns/column";
		String datum = "//selector/data/datum";
		String componentFilter = "//selector/filter";
		String propertyTag = "//property";
		NodeList rowNodes, colNodes;
		try {
			rowNodes = (NodeList) xpath.evaluate(rowGroups, xpt, XPathConstants.NODESET);
			infoMap.put("rowSelects",  getSelectInfo(rowNodes));

			colNodes = (NodeList) xpath.evaluate(columnGroups, xpt, XPathConstants.NODESET);
			infoMap.put("columnSelects", getSelectInfo(colNodes));

			NodeList datumNodes = (NodeList) xpath.evaluate(datum, xpt, XPathConstants.NODESET);
			infoMap.put("datumSelects", getSelectInfo(datumNodes));

			NodeList filters = (NodeList) xpath.evaluate(componentFilter, xpt, XPathConstants.NODESET);
			// Both blocks write the same "filterSelects" key, so a filter attribute on the first
			// selector element replaces a text filter from selector/filter. When a selector exists
			// but has no filter attribute, or an empty one, the text filter is kept.
			if ((filters != null) && (filters.getLength() > 0)) {
				Element f = (Element) filters.item(0);
				String fv = f.getTextContent();
				String[] selArr = {fv};
				List<String[]> fa = new ArrayList<String[]>();
				fa.add(selArr);
				infoMap.put("filterSelects", fa);
			}

			filters = (NodeList) xpath.evaluate("//selector", xpt, XPathConstants.NODESET);
			if ((filters != null) && (filters.getLength() > 0)
					&& !((Element) filters.item(0)).getAttribute("filter").isEmpty()) {
				String filter = ((Element) filters.item(0)).getAttribute("filter");
				String[] selArr = {filter};
				List<String[]> fa = new ArrayList<String[]>();
				fa.add(selArr);
				infoMap.put("filterSelects", fa);
			}

			// Each property becomes its own entry keyed by the text of its name child. A property
			// with the same name as an internal key, such as "rowSelects" or "xpt", replaces that
			// entry. A later duplicate overwrites an earlier one, and a property without a name or
			// value child throws NullPointerException.
			NodeList properties = (NodeList) xpath.evaluate(propertyTag, xpt, XPathConstants.NODESET);
			for (int j = 0; j < properties.getLength(); j++) {
				XMLElement prop = (XMLElement) properties.item(j);
				String name = ((Element)prop.getChildrenByTagName("name").item(0)).getTextContent();
				String value = ((Element) prop.getChildrenByTagName("value").item(0)).getTextContent();
				String vj[] = { value };
				List<String[]> vals = new ArrayList<String[]>();
				vals.add(vj);
				infoMap.put(name, vals);
			}
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
		return infoMap;
	}

    private static String readFile(String fileUrl) {
    	try {
    		// The \Z delimiter makes next() return the whole file in one token. An empty file
    		// throws NoSuchElementException, which is not caught here, and a missing file returns
    		// null.
    		String fileContent = new Scanner(new File(fileUrl)).useDelimiter("\\Z").next();
    		return fileContent;
    	} catch (FileNotFoundException e) {
    		e.printStackTrace();
    	}
    	return null;
    }
    
    private static DataQueryRequest initDataQuery(DataQueryRequest dqr, XMLDocument bvDoc, XMLDocument xptDoc) {
    	dqr.setProperty("businessview", bvDoc);
		Map<String, java.util.List<String[]>> allSelects = getDataQueryFieldInformation(xptDoc);

		List<String[]> rowSelects = allSelects.get("rowSelects");
		List<String[]> columnSelects = allSelects.get("columnSelects");
		List<String[]> datumSelects = allSelects.get("datumSelects");
		
		// an "xpt" property in the document overrides the xpt text of the request
		List<String[]> xptStrArr = allSelects.get("xpt");
		if (xptStrArr != null) {
			String xptStr = allSelects.get("xpt").get(0)[0];
			if (xptStr != null) {
				dqr.setProperty("xpt", xptStr);
			}
		}
		DataRequest.ComponentSelector sel = (DataRequest.ComponentSelector)dqr.getSelector();
		if (rowSelects != null && rowSelects.size() > 0) {
			for (int i = 0; i < rowSelects.size(); i++ ) {
				DataQueryRequest.Selector.SortOrder order = DataRequest.getSortOrder(rowSelects.get(i)[2]);
				sel.addRow(rowSelects.get(i)[0], rowSelects.get(i)[1], order);
			}
		}
		if (columnSelects != null && columnSelects.size() > 0) {
			for (int i = 0; i < columnSelects.size(); i++ ) {
				DataQueryRequest.Selector.SortOrder order = DataRequest.getSortOrder(columnSelects.get(i)[2]);
				sel.addColumn(columnSelects.get(i)[0], columnSelects.get(i)[1], order);
			}
		}
		if (datumSelects != null && datumSelects.size() > 0) {
			for (int i = 0; i < datumSelects.size(); i++ ) {
				DataQueryRequest.Selector.SortOrder order = DataRequest.getSortOrder(datumSelects.get(i)[1]);
				Object str = datumSelects.get(i)[2];
				Integer priority = 0; // 0 is the default
				if (str != null && str instanceof String && !((String)str).isEmpty()) {
					priority = Integer.parseInt(datumSelects.get(i)[2]);
				}
				sel.addDatum(datumSelects.get(i)[0], order, priority);
			}
		}

		List<String[]> filterSelects = allSelects.get("filterSelects");
		if (filterSelects != null && filterSelects.size() > 0) {
			// we have only at most one filter.
			String compoentFilter = filterSelects.get(0)[0];
			if (compoentFilter != null && !compoentFilter.isEmpty()) {
				sel.setFilter(compoentFilter);
			}
		}
		
		return dqr;
    }
    

    /**
     * Creates a DataQueryRequest with file path names which represents an XPT file and a businessView file
     * @param layoutXptFileUrl not null XPT document holding component that must be analyzed.
     * @param businessViewFileUrl not null business-view document holding  views. 
     * @param loc not null locale to be used for translations and property translations
     * @param tz not null timezone 
     * @return new Data Query Request representing data model for XPT component and business view document
     */
    public static DataQueryRequest createDataQueryRequest(String layoutXptFileUrl, String businessViewFileUrl, Locale loc, TimeZone tz) {
    	XMLDocument bvDoc = DMSXmlUtil.parse(businessViewFileUrl);
    	// The layout file is read twice: once here as raw text for the "xpt" property, and once
    	// below as a parsed document for the selections.
    	BusinessContext bc = new BusinessContext(bvDoc, loc, tz);
    	String xptTextString = readFile(layoutXptFileUrl);
    	DataRequest dqr = new DataRequest(bc, xptTextString);
    	XMLDocument xptDoc = DMSXmlUtil.parse(layoutXptFileUrl);
    	return initDataQuery(dqr, bvDoc, xptDoc);
    }
    
    /**
     * Creates a DataQueryRequest which represents an XPT document and a businessView document
     * @param bvDoc not null view document holding views.
     * @param xptDoc not null XPT document holding component that must be analyzed.
     * @param loc not null locale to be used for translations and property translations
     * @param tz not null timezone 
     * @return new Data Query Request representing data model for XPT component and business view document
     */
    public static DataQueryRequest createDataQueryRequest(Document bvDoc, Document xptDoc, Locale loc, String tz) {
    	BusinessContext bc = new BusinessContext(bvDoc, loc, tz); 
    	DataRequest dqr = new DataRequest(bc); 
    	return initDataQuery(dqr, (XMLDocument) bvDoc, (XMLDocument) xptDoc);
    }
    
    /**
     * This walks down to the leaves only; each leaf adds one output row made of its label followed
     * by the string form of each value found at that leaf and field f. Interior nodes produce no
     * rows.
     */
    private static void gatherData(DataQueryResponse.Selection sel, TreeNode<DataQueryResponse.Selection.Field> node, DataQueryResponse.Selection.Field f,  List<List<Object>> output) {
    	List<TreeNode<DataQueryResponse.Selection.Field>> children = node.getChildren();
    	if (children != null && children.size() > 0) {
    		for (TreeNode<DataQueryResponse.Selection.Field> child : children) {
    			gatherData(sel, child, f, output);
    		}
    	}
    	else {
    		
    		String label = node.getData().getLabel();
    		List<Object> vals = new ArrayList<Object>();
    		vals.add(label);
    		
    		List<Object> sdata = null;
			try {
				// On DataQueryException the stack trace is printed and the exception is rethrown
				// as an unchecked exception. A null element in the returned list
				// also throws NullPointerException on toString.
				sdata = sel.getData(node.getData(), f);
				
			} catch (DataQueryException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
    		
    		List<String> strs = new ArrayList<String>();
    		for (Object v: sdata) {
    			strs.add(v.toString());
    		}
    		
    		vals.addAll(strs);
    		output.add(vals);
    	}
    }
    
    
    /**
     * Rows take precedence: when the row tree has children, each row leaf is paired with the
     * column root field; only when there are no row children are the column leaves paired with the
     * row root field. It returns null when neither tree has children.
     */
    public static List<List<Object>> getResponseData(DataQueryResponse response) throws DataQueryException {
    	DataQueryResponse.Selection selection = response.getSelection();
    	TreeNode<DataQueryResponse.Selection.Field> rowRoot = selection.getRows();
    	TreeNode<DataQueryResponse.Selection.Field> colRoot = selection.getColumns();    	
    	DataQueryResponse.Selection.Field colField = colRoot.getData();
    	List<List<Object>> output1 = new ArrayList<List<Object>>();
    	if (rowRoot.getChildren().size() > 0) {
    		gatherData(selection, rowRoot, colField, output1);
    		return output1;
    	}
    	
    	List<List<Object>> output2 = new ArrayList<List<Object>>();
    	DataQueryResponse.Selection.Field rowField = rowRoot.getData();
    	if (colRoot.getChildren().size() > 0) {
    		gatherData(selection, colRoot, rowField, output2);
    		return output2;
    	}
    	
    	return null;
    }
}
