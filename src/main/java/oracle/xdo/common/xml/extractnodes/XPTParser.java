/*
 * Collects the data paths that an XML layout document refers to and returns them as a string array
 * without duplicates. parse builds a DOM into mLayout, then runs a fixed sequence of scans, one
 * per kind of component. Each scan finds its elements by tag name anywhere in the document and
 * takes paths from binding select attributes, Field text, url link properties, filters, formulas,
 * conditions and stoplight conditions. Every scan adds to the shared mXpaths list only after a
 * contains check, so a path found by several components is kept once, at the point where it was
 * first found. mLayout must be built before any scan runs, and parse clears it again when it
 * finishes.
 */
package oracle.xdo.common.xml.extractnodes;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Stack;

import oracle.xdo.XDOException;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Parser class for XPT.
 */
class XPTParser
{
  /**
   * DOM of the layout currently being parsed. constructDom sets it and parse's finally block
   * resets it to null, so the scan methods can only run between those two points.
   */
  private XMLDocument mLayout;
  /**
   * Shared accumulator for every scan. Each add is preceded by contains, so entries stay unique
   * and keep their order of first discovery; contains is a linear search, so each insertion costs
   * time proportional to the list size.
   */
  private List<String> mXpaths = new ArrayList<String>();

  // elements
  private static final String ELEM_FORMULA = "formula";
  private static final String ELEM_CONDITIONAL_FORMATTING = "conditionalFormatting";
  private static final String ELEM_CONDITION = "condition";
  private static final String ELEM_VALUE = "value";
  private static final String ELEM_FUNCTION = "function";
  private static final String ELEM_FILTERS = "filters";
  private static final String ELEM_FILTER = "filter";
  private static final String ELEM_DATA_TABLE = "DataTable";
  private static final String ELEM_CHART = "Chart";
  private static final String ELEM_GAUGE = "Gauge";
  private static final String ELEM_CROSSTAB = "Crosstab";
  private static final String ELEM_ROW_HEADER = "RowHeader";
  private static final String ELEM_COLUMN_HEADER = "ColumnHeader";
  private static final String ELEM_DATA_FIELD = "DataField";
  private static final String ELEM_GEO_MAP = "GeoMap";
  private static final String ELEM_REPEATING_SECTION = "repeatSection";
  private static final String ELEM_REPEAT_GRID = "RepeatGrid";
  private static final String ELEM_MULTI_LEVEL_LIST = "MultiLevelList";
  private static final String ELEM_SELECTOR = "Selector";
  private static final String ELEM_SIDEBAR = "Sidebar";
  private static final String ELEM_STACKED_TABLE_FIELD = "StackedTableField";
  private static final String ELEM_BINDING = "binding";
  private static final String ELEM_FIELD = "Field";
  private static final String ELEM_FIELD_LC = "field";
  private static final String ELEM_ROW_LABELS = "RowLabels";
  private static final String ELEM_COL_LABELS = "ColLabels";
  private static final String ELEM_ROW_DATA = "RowData";
  private static final String ELEM_DATA_TABLE_FIELD = "DataTableField";
  private static final String ELEM_DATA_TABLE_COLUMN = "DataTableColumn";
  private static final String ELEM_TOTAL_ROW = "totalRow";
  private static final String ELEM_METRIC_FIELD = "MetricField";
  private static final String ELEM_LABEL_FIELD = "LabelField";
  private static final String ELEM_STOPLIGHT_CONDITION = "StopLightCondition";
  private static final String ELEM_METRIC_FIELD_PATH = "MetricFieldPath";
  private static final String ELEM_TARGET_FIELD_PATH = "TargetFieldPath";

  /**
   * Layout-wide containers. They are scanned last, so any of their formula or filter paths already
   * found inside a component add nothing new.
   */
  private static final String ELEM_GLOBAL_FILTERS = "globalFilters";
  private static final String ELEM_GLOBAL_FORMULAS = "Formulas";

  private static final String ELEM_COLLAPSIBLE_LIST      = "CollapsibleList";
  private static final String ELEM_COLLAPSIBLE_LABEL     = "CollapsibleLabel";
  private static final String ELEM_COLLAPSIBLE_FILTER    = "CollapsibleFilter";

  private static final String ELEM_PLUGIN_COMPONENT      = "PluginComponent";
  private static final String ELEM_PLUGIN_FIELD          = "PluginField";
  private static final String ELEM_MEASURE_FIELD         = "MeasureField";

  private static final String ELEM_MOBILE_KPI              = "MobileKpi";

  // attributes
  private static final String ATTR_SELECT = "select";
  private static final String ATTR_FIELD = "field";
  private static final String ATTR_TYPE = "type";
  private static final String ATTR_NAME = "name";
  private static final String ATTR_ID = "id";
  private static final String ATTR_DATA_PATH = "toberemoved";
  private static final String ATTR_OPERATOR = "operator";
  private static final String ATTR_KEY = "key";
  private static final String ATTR_VALUE = "value";
  private static final String ATTR_VALUE_SUMMATION = "summation";
  private static final String ATTR_VALUE_COUNT = "count";
  private static final String ATTR_VALUE_COUNT_DISTINCT = "count-distinct";
  private static final String ATTR_VALUE_AVERAGE = "average";
  private static final String ATTR_VALUE_MINIMUM = "minimum";
  private static final String ATTR_VALUE_MAXIMUM = "maximum";
  private static final String ATTR_VALUE_EQUAL = "equal";
  private static final String ATTR_VALUE_LITERAL = "literal";
  /**
   * Value of a property's key attribute that marks the property as a link; parseLinks then takes a
   * path from between the braces in its value attribute.
   */
  private static final String ATTR_VALUE_URL = "url";

  /**
   * Prefix for the group name built by parseRepeatingSection, e.g. an outermost repeatSection with
   * id "7" gives "R7".
   */
  private static final String REPEATING_PREFIX = "R";

  /**
   * Parses XPT.
   * 
   * @param pLayout : XPT input stream.
   * @return Array of data paths found in XPT.
   * @throws XDOException if some error occur in parsing.
   */
  String[] parse(final InputStream pLayout) throws XDOException
  {
    try
    {
      // Must come first, because every scan below reads mLayout.
      constructDom(pLayout);
      
      // The scans run in this order, and that order fixes the order of the returned array, since
      // each path stays where it was first found.
      parseChart();
      parseGauge();
      parseTable();
      parseCrosstab();
      parseSelector();
      parseDataField();
      parseGeoMap();
      parseTile();
      parseNavigationList();
      parseSidebar();
      parseExplorationTemplate();
      parsePlugin();
      parseAccordion();
      parseGlobalFormula();
      parseGlobalFilter();
      // An empty select attribute, or a Field with no text, yields "", and a root binding yields
      // "/". Both are dropped here; List.remove removes only the first match, which is enough
      // because entries are unique.
      mXpaths.remove("/");
      mXpaths.remove("");

      //translate to string
      final String[] sarr = new String[mXpaths.size()];
      // An array of exactly the list's size is filled in place and returned by toArray.
      return mXpaths.toArray(sarr);
    }
    finally
    {
      // Releases the DOM whether parsing succeeded or threw, so the tree is not kept alive by this
      // instance.
      mLayout = null;
    }
  }

  /**
   * Constructs DOM tree from input stream.
   * @param pXpt : XPT input stream.
   * @throws XDOException if unexpected exception occurred.
   */
  private void constructDom(final InputStream pXpt) throws XDOException
  {
    try
    {
      // Wraps the raw stream; the parser itself detects the character encoding from the XML
      // declaration or byte order mark.
      final InputSource is = new InputSource(pXpt);
      final DOMParser parser = new DOMParser();
      // Every external entity or DTD the layout refers to resolves to empty content, so nothing
      // outside the input stream is read during parsing.
      parser.setEntityResolver(new EntityResolver()
      {
        public InputSource resolveEntity(String publicId, String systemId)
        {
          return new InputSource(new StringReader(""));
        }
      });
      parser.parse(is);
      mLayout = parser.getDocument();
      final Element root = mLayout.getDocumentElement();
    }
    catch (Exception e)
    {
      // Any parser or I/O failure is rethrown as XDOException with the original exception kept as
      // its cause.
      throw new XDOException("Error occurred during XPT parsing. Given XPT file may be invalid.", e);
    }
  }

  /**
   * Parses Selector element in the XPT.
   * @throws XDOException
   */
  private void parseSelector() throws XDOException
  {
    // Tag lookup covers the whole document, so Selector elements at any depth are visited, in
    // document order.
    final NodeList selectors = mLayout.getElementsByTagName(ELEM_SELECTOR);
    
    for (int i = 0; i < selectors.getLength(); i++)
    {
      // Repeating Group
      final String dataPathGroup = parseRepeatingSection((Element)selectors.item(i));

      // Selector element
      final Properties sels = new Properties();
      // Takes bindings at any depth under the selector. getAttribute returns "" for a missing
      // select attribute, so such bindings add "", which parse removes at the end.
      final NodeList bindings = ((Element)selectors.item(i)).getElementsByTagName(ELEM_BINDING);
      for (int j = 0; j < bindings.getLength(); j++)
      {
        final Element binding = (Element)bindings.item(j);
        final String path = binding.getAttribute(ATTR_SELECT);
        if (path != null && !mXpaths.contains(path))
          mXpaths.add(path);
      }
    }
  }

  /**
   * Parses DataField element in the XPT.
   * @throws XDOException
   */
  private void parseDataField() throws XDOException
  {
    // Processes DataField elements anywhere in the layout. Field text gives the paths, and link
    // properties, formulas, conditional formatting and filters add further ones.
    final NodeList dataFields = mLayout.getElementsByTagName(ELEM_DATA_FIELD);
    for (int i = 0; i < dataFields.getLength(); i++)
    {
      // Called so that the select paths of any enclosing repeatSection bindings are added before
      // this element's own paths.
      final String dataPathGroup = parseRepeatingSection((Element)dataFields.item(i));

      // Takes Field descendants at any depth. getTextContent joins all descendant text, so
      // surrounding whitespace inside a Field becomes part of the path.
      final NodeList fields = ((Element)dataFields.item(i)).getElementsByTagName(ELEM_FIELD);
      for (int j = 0; j < fields.getLength(); j++)
      {
        final Element field = (Element)fields.item(j);
        final String path = field.getTextContent();
        if (path != null && !mXpaths.contains(path))
          mXpaths.add(path);
      }

      // Only direct children are checked for url link properties; nested properties are not
      // searched.
      parseLinks(dataFields.item(i).getChildNodes());

      // Formulas, conditional formatting and filters at any depth under the DataField add their
      // field paths.
      parseFormula(((Element)dataFields.item(i)).getElementsByTagName(ELEM_FORMULA));
      parseConditionalFormatting(((Element)dataFields.item(i))
        .getElementsByTagName(ELEM_CONDITIONAL_FORMATTING));
      parseFilters(((Element)dataFields.item(i)).getElementsByTagName(ELEM_FILTERS));
    }
  }

  /**
   * Parses chart layout.
   * @throws XDOException
   */
  private void parseChart() throws XDOException
  {
    // charts
    parseGraph(mLayout.getElementsByTagName(ELEM_CHART));
  }

  /**
   * Parses gauge layout.
   * @throws XDOException
   */
  private void parseGauge() throws XDOException
  {
    // Gauges share the Chart logic: the repeatSection bindings that enclose them, then their own
    // bindings, formulas, conditional formatting and filters.
    parseGraph(mLayout.getElementsByTagName(ELEM_GAUGE));
  }

  /**
   * Parses graph elements like Chart and Gauge.
   * @throws XDOException
   */
  private void parseGraph(final NodeList pNodes) throws XDOException
  {
    // Handles each Chart or Gauge in the list passed in. Every binding at any depth under it
    // contributes its non-empty select attribute.
    NodeList elems = null;
    Element elem = null;
    for (int i = 0; i < pNodes.getLength(); i++)
    {
      // Adds the select paths of enclosing repeatSection bindings first, outermost section first.
      final String dataPathGroup = parseRepeatingSection((Element)pNodes.item(i));

      elems = ((Element)pNodes.item(i)).getElementsByTagName(ELEM_BINDING);
      for (int j = 0; j < elems.getLength(); j++)
      {
        elem = (Element)elems.item(j);
        final String elemName = elem.getParentNode().getParentNode().getNodeName();
        // A missing select attribute reads as "", which the length check below filters out.
        final String path = elem.getAttribute(ATTR_SELECT);

        // empty select attributes are skipped
        if (path != null && path.length() > 0 && path != null && !mXpaths.contains(path))
          mXpaths.add(path);
      }

      // Formula, conditional formatting and filter elements nested anywhere in the graph are
      // scanned the same way as for other components.
      parseFormula(((Element)pNodes.item(i)).getElementsByTagName(ELEM_FORMULA));
      parseConditionalFormatting(((Element)pNodes.item(i))
        .getElementsByTagName(ELEM_CONDITIONAL_FORMATTING));
      parseFilters(((Element)pNodes.item(i)).getElementsByTagName(ELEM_FILTERS));
    }
  }
  /**
   * Parses table.
   * @throws XDOException
   */
  private void parseTable() throws XDOException
  {
    // Processes each DataTable. Paths come from DataTableField text, bindings, link properties on
    // columns, and nested formulas, conditional formatting and filters.
    final NodeList tables = mLayout.getElementsByTagName(ELEM_DATA_TABLE);
    NodeList fields = null;
    Element field = null;
    Element table = null;
    for (int i = 0; i < tables.getLength(); i++)
    {
      table = (Element)tables.item(i);

      // Enclosing repeatSection bindings are added ahead of the table's own paths.
      final String dataPathGroup = parseRepeatingSection(table);

      // DataTableField element, paths of one character are skipped
      fields = table.getElementsByTagName(ELEM_DATA_TABLE_FIELD);
      for (int j = 0; j < fields.getLength(); j++)
      {
        field = (Element)fields.item(j);

        final String path = field.getTextContent();
        // The length check also drops empty text, so a DataTableField with no content adds
        // nothing.
        if (path != null && path.length() > 1 && path != null && !mXpaths.contains(path))
          mXpaths.add(path);
      }

      // binding element
      fields = table.getElementsByTagName(ELEM_BINDING);
      // Bindings at any depth in the table, including those of nested components, add their select
      // attribute; an empty one adds "", which parse removes later.
      for (int j = 0; j < fields.getLength(); j++)
      {
        field = (Element)fields.item(j);
        final String path = field.getAttribute(ATTR_SELECT);
        if (path != null && !mXpaths.contains(path))
          mXpaths.add(path);
      }

      // For each DataTableColumn, link properties are read only from its direct children.
      fields = table.getElementsByTagName(ELEM_DATA_TABLE_COLUMN);
      for (int j = 0; j < fields.getLength(); j++)
      {
        parseLinks(fields.item(j).getChildNodes());
      }

      NodeList nl = null;
      int l = 0;
      // Calls the single-node overloads directly. Each overload checks the node's name itself, so
      // the result matches the NodeList overloads used elsewhere.
      nl = table.getElementsByTagName(ELEM_FORMULA);
      l = nl.getLength();
      for (int j = 0; j < l; j++)
        parseFormula(nl.item(j));

      nl = table.getElementsByTagName(ELEM_CONDITIONAL_FORMATTING);
      l = nl.getLength();
      for (int j = 0; j < l; j++)
        parseConditionalFormatting(nl.item(j));

      nl = table.getElementsByTagName(ELEM_FILTERS);
      l = nl.getLength();
      for (int j = 0; j < l; j++)
        parseFilters(nl.item(j));
    }
  }

  /**
   * Parses repeating section from the node.
   * @param targetElem : Target element to parse repeating section.
   * @return Group name for the data source path.
   * @throws XDOException if unexpected exception occurred.
   */
  private String parseRepeatingSection(final Element targetElem) throws XDOException
  {
    // parent repeat sections
    Element parent = targetElem;
    // Collects the enclosing repeatSection elements from the innermost outward, so the stack ends
    // with the outermost one on top.
    final Stack<Element> repeatings = new Stack<Element>();
    // The walk stops at the Document node, whose type is not Element, so every ancestor element is
    // checked.
    while (parent.getParentNode() instanceof Element)
    {
      parent = (Element)parent.getParentNode();
      final String name = parent.getNodeName();
      if (name.equals(ELEM_REPEATING_SECTION))
      {
        repeatings.push(parent);
      }
    }
    // Null means the element is not inside any repeatSection, and no paths are added.
    if (repeatings.empty())
      return null;

    // Make path group name
    String dataPathGroup = REPEATING_PREFIX + repeatings.peek().getAttribute(ATTR_ID);

    // binding element in the parent repeat sections.
    String path = null;
    Element repeating = null;
    // Popping goes from the outermost section inward, e.g. a Chart in section id 2 inside section
    // id 1 adds section 1's binding path before section 2's, and the group name is "R1".
    while (!repeatings.empty())
    {
      repeating = (Element)repeatings.pop();
      final NodeList bs = repeating.getChildNodes();
      boolean hit = false;
      // Only direct child binding elements count, and only the first one per section, because of
      // the break below.
      for (int i = 0, l = bs.getLength(); i < l; i++)
        if (ELEM_BINDING.equals(bs.item(i).getNodeName()))
        {
          final Element binding = (Element)bs.item(i);
          path = binding.getAttribute(ATTR_SELECT);
          if (path != null && !mXpaths.contains(path))
            mXpaths.add(path);
          break;
        }
    }

    return dataPathGroup;
  }

  /**
   * Collects data paths enclosed in braces in url link properties.
   * @param props : Properties to be inspected.
   * @throws XDOException if unexpected exception occurred.
   */
  private void parseLinks(final NodeList props) throws XDOException
  {
    Element f = null;
    for (int i = 0; i < props.getLength(); i++)
    {
      if (props.item(i) instanceof Element)
      {
        f = (Element)props.item(i);
        // getAttribute gives "" when key is absent, so only elements whose key is exactly "url"
        // are read.
        if (ATTR_VALUE_URL.equals(f.getAttribute(ATTR_KEY)))
        {
          final String val = f.getAttribute(ATTR_VALUE);
          final int sidx = val.indexOf("{");
          final int eidx = val.lastIndexOf("}");
          // A value lacking either brace contributes nothing.
          if (sidx != -1 && eidx != -1)
          {
            final String path = val.substring(sidx + 1, eidx);
            if (path != null && !mXpaths.contains(path))
              mXpaths.add(path);
          }
        }
      }
    }
  }

  /**
   * Parses filters.
   * @param filtersList : Array of filters.
   * @throws XDOException if unexpected exception occurred.
   */
  private void parseFilters(final NodeList filtersList) throws XDOException
  {
    for (int i = 0; i < filtersList.getLength(); i++)
    {
      parseFilters(filtersList.item(i));
    }
  }
  
  /**
   * Parses filters.
   * @param filters : Target filters to be parsed.
   * @throws XDOException if unexpected exception occurred.
   */
  private void parseFilters(final Node filters) throws XDOException
  {
    NodeList filterList = null;
    NodeList nl = null;
    Element filter = null;
    Element elem = null;

    // Non-element nodes are ignored, so text or comment nodes in a list are harmless.
    if (!(filters instanceof Element))
      return;

    // The name check lets callers pass any node; only a filters element is expanded.
    if (!ELEM_FILTERS.equals(filters.getNodeName()))
      return;

    // The filter elements may sit at any depth under filters, and the lookup returns only filter
    // elements, so each of them passes parseFilter's check.
    filterList = ((Element)filters).getElementsByTagName(ELEM_FILTER);
    parseFilter(filterList);
  }
  
  /**
   * Parses filters.
   * @param filterlist : List of filters to be parsed.
   * @throws XDOException if unexpected exception occurred.
   */
  private void parseFilter(final NodeList filterlist) throws XDOException
  {
    Element f = null;
    for (int i = 0; i < filterlist.getLength(); i++)
    {
      // The first node that is not a filter element ends the whole scan rather than being skipped,
      // so later entries in the same list are not read.
      if (!(filterlist.item(i) instanceof Element) ||
        !ELEM_FILTER.equals(filterlist.item(i).getNodeName()))
        return;

      f = (Element)filterlist.item(i);
      // Filters with no field attribute, or an empty one, add nothing.
      if (f.getAttribute(ATTR_FIELD) != null && f.getAttribute(ATTR_FIELD).length() > 0)
      {
        final String path = f.getAttribute(ATTR_FIELD);
        if (path != null && !mXpaths.contains(path))
          mXpaths.add(path);
      }
    }
  }

  /**
   * Parses stoplight conditions.
   * @param conditions : All conditions in the document.
   * @throws XDOException if unexpected exception occurred.
   */
  private void parseStoplightCondition(final NodeList conditions) throws XDOException
  {
    for (int i = 0; i < conditions.getLength(); i++)
    {
      parseStoplightCondition(conditions.item(i));
    }
  }
  
  /**
   * Parses stoplight condition.
   * @param condition : Target stoplight condition to be parsed
   * @throws XDOException if unexpected exception occurred.
   */
  private void parseStoplightCondition(final Node condition) throws XDOException
  {
    NodeList nl = null;
    Element elem = null;

    // Only StopLightCondition elements are handled; other nodes are ignored.
    if (!(condition instanceof Element) ||
      !ELEM_STOPLIGHT_CONDITION.equals(condition.getNodeName()))
      return;

    // Only direct children are read, so MetricFieldPath and TargetFieldPath must sit immediately
    // under the condition.
    nl = ((Node)condition).getChildNodes();
    for (int i = 0, ilen = nl.getLength(); i < ilen; i++)
    {
      if (nl.item(i) instanceof Element)
      {
        elem = (Element)nl.item(i);
        // Both the measured path and the target path are collected, each from the element's full
        // text content.
        if (ELEM_METRIC_FIELD_PATH.equals(elem.getNodeName()) ||
          ELEM_TARGET_FIELD_PATH.equals(elem.getNodeName()))
        {
          final String path = elem.getTextContent();
          if (path != null && !mXpaths.contains(path))
            mXpaths.add(path);
        }
      }
    }
  }

  /**
   * Parses conditional formatting.
   * @param conditionalFormattings : All conditional formatting in the document.
   * @throws XDOException if unexpected exception occurred.
   */
  private void parseConditionalFormatting(final NodeList conditionalFormattings)
    throws XDOException
  {
    for (int i = 0; i < conditionalFormattings.getLength(); i++)
    {
      parseConditionalFormatting(conditionalFormattings.item(i));
    }
  }
  
  /**
   * Parses conditional formatting.
   * @param format : Target conditional formatting to be parsed.
   * @throws XDOException if unexpected exception occurred.
   */
  private void parseConditionalFormatting(final Node format) throws XDOException
  {
    NodeList conds = null;
    NodeList values = null;
    Element cond = null;
    Element value = null;

    if (!(format instanceof Element))
      return;

    if (!ELEM_CONDITIONAL_FORMATTING.equals(format.getNodeName()))
      return;

    // Condition elements are taken at any depth under this conditionalFormatting.
    conds = ((Element)format).getElementsByTagName(ELEM_CONDITION);
    for (int j = 0, jlen = conds.getLength(); j < jlen; j++)
    {
      cond = (Element)conds.item(j);
      // quick check
      if (cond.getAttribute(ATTR_FIELD) != null)
      {
        // The condition's own field attribute is the path being tested. It is added before any
        // field paths from its value operands.
        String path = cond.getAttribute(ATTR_FIELD);
        if (path != null && !mXpaths.contains(path))
          mXpaths.add(path);

        // Only value elements whose type attribute equals "field" hold a path in their text;
        // values of any other type are treated as non-path operands and skipped.
        values = cond.getElementsByTagName(ELEM_VALUE);
        for (int k = 0, klen = values.getLength(); k < klen; k++)
        {
          value = (Element)values.item(k);
          if (ATTR_FIELD.equals(value.getAttribute(ATTR_TYPE)))
          {
            path = value.getTextContent();
            if (path != null && !mXpaths.contains(path))
              mXpaths.add(path);
          }
        }
      }
    }
  }

  /**
   * Parses formulas.
   * @param formulas : All formulas in the document.
   */
  private void parseFormula(final NodeList formulas)
  {
    for (int i = 0; i < formulas.getLength(); i++)
    {
      parseFormula(formulas.item(i));
    }
  }
  
  /**
   * Parses formula.
   * @param formula : Target formula to be parsed.
   */
  private void parseFormula(final Node formula)
  {
    NodeList fields = null;
    NodeList funcs = null;
    Element field = null;
    Element func = null;

    // Anything other than a formula element is ignored, so callers can pass unfiltered nodes.
    if (!(formula instanceof Element) || !ELEM_FORMULA.equals(formula.getNodeName()))
      return;

    // Formula operands use lowercase field, unlike the Field elements read elsewhere; XML names
    // are case-sensitive, so the two are never confused.
    fields = ((Element)formula).getElementsByTagName(ELEM_FIELD_LC);
    for (int i = 0, ilen = fields.getLength(); i < ilen; i++)
    {
      field = (Element)fields.item(i);
      if (field.getTextContent() != null)
      {
        String path = field.getTextContent();
        if (path != null && !mXpaths.contains(path))
          mXpaths.add(path);
      }
    }
  }

  /**
   * Parses Tile layout (RepeatGrid element).
   * @throws XDOException if unexpected exception occurred.
   */
  private void parseTile() throws XDOException
  {
    // Processes RepeatGrid tiles. Enclosing repeatSection elements are not consulted, and bindings
    // are read from direct children only.
    final NodeList grids = mLayout.getElementsByTagName(ELEM_REPEAT_GRID);

    Element grid = null;
    NodeList nl = null;
    Element elem = null;
    for (int i = 0; i < grids.getLength(); i++)
    {
      grid = (Element)grids.item(i);

      // check bindings
      nl = grid.getChildNodes();
      // Bindings nested deeper inside the grid are not read by this loop; only direct children
      // count.
      for (int j = 0; j < nl.getLength(); j++)
      {
        if (nl.item(j) instanceof Element)
        {
          elem = (Element)nl.item(j);
          if (ELEM_BINDING.equals(elem.getNodeName()))
          {
            final String path = elem.getAttribute(ATTR_SELECT);
            if (path != null && !mXpaths.contains(path))
              mXpaths.add(path);
          }
        }
      }

      // stoplight condition
      parseStoplightCondition(grid.getElementsByTagName(ELEM_STOPLIGHT_CONDITION));

      // Formulas, conditional formatting and filters at any depth within the grid still
      // contribute.
      parseFormula(grid.getElementsByTagName(ELEM_FORMULA));

      parseConditionalFormatting(grid.getElementsByTagName(ELEM_CONDITIONAL_FORMATTING));

      parseFilters(grid.getElementsByTagName(ELEM_FILTERS));
    }
  }

  /**
   * Parses Navigation List platform template.
   * @throws XDOException if unexpected exception occurred.
   */
  private void parseNavigationList() throws XDOException
  {
    // Processes MultiLevelList elements. Paths come from their direct MetricField and LabelField
    // children and from stoplight conditions, formulas, conditional formatting and filters nested
    // inside those children.
    final NodeList accordions = mLayout.getElementsByTagName(ELEM_MULTI_LEVEL_LIST);

    NodeList fields = null;
    NodeList nl = null;
    Element accordion = null;
    Element field = null;
    Element elem = null;
    for (int i = 0; i < accordions.getLength(); i++)
    {
      accordion = (Element)accordions.item(i);

      // check bindings
      fields = accordion.getChildNodes();
      // Only direct children named MetricField or LabelField are examined; other children are
      // ignored.
      for (int j = 0, jlen = fields.getLength(); j < jlen; j++)
      {
        if (fields.item(j) instanceof Element &&
          (ELEM_METRIC_FIELD.equals(fields.item(j).getNodeName()) ||
          ELEM_LABEL_FIELD.equals(fields.item(j).getNodeName())))
        {
          field = (Element)fields.item(j);
          nl = field.getChildNodes();
          // only the first Field child is taken
          for (int k = 0, klen = nl.getLength(); k < klen; k++)
          {
            // Only a Field that is a direct child of the metric or label field counts; a Field
            // nested deeper is skipped.
            if (nl.item(k) instanceof Element &&
              ELEM_FIELD.equals(nl.item(k).getNodeName()))
            {
              elem = (Element)nl.item(k);
              final String path = elem.getTextContent();
              if (path != null && !mXpaths.contains(path))
                mXpaths.add(path);
              break;
            }
          }
          // stoplight condition
          parseStoplightCondition(field.getElementsByTagName(ELEM_STOPLIGHT_CONDITION));

          // Scans are limited to this metric or label field, so elements elsewhere in the list are
          // not picked up here.
          parseFormula(field.getElementsByTagName(ELEM_FORMULA));

          parseConditionalFormatting(field.getElementsByTagName(ELEM_CONDITIONAL_FORMATTING));

          parseFilters(field.getElementsByTagName(ELEM_FILTERS));
        }
      }
    }
  }

  /**
   * Parses Sidebar layout (Sidebar element).
   * @throws XDOException if unexpected exception occurred.
   */
  private void parseSidebar() throws XDOException
  {
    // Processes Sidebar elements through their StackedTableField descendants at any depth.
    final NodeList sidebars = mLayout.getElementsByTagName(ELEM_SIDEBAR);

    NodeList sfields = null;
    NodeList nl = null;
    Element sidebar = null;
    Element sfield = null;
    Element elem = null;
    for (int i = 0; i < sidebars.getLength(); i++)
    {
      sidebar = (Element)sidebars.item(i);

      // check bindings
      sfields = sidebar.getElementsByTagName(ELEM_STACKED_TABLE_FIELD);
      for (int j = 0; j < sfields.getLength(); j++)
      {
        sfield = (Element)sfields.item(j);
        nl = sfield.getChildNodes();
        // Unlike the lists above, every direct Field child is collected, not just the first.
        for (int k = 0; k < nl.getLength(); k++)
        {
          if (nl.item(k) instanceof Element)
          {
            elem = (Element)nl.item(k);
            if (ELEM_FIELD.equals(elem.getNodeName()))
            {
              // sfields item : StackedTableField
              final String path = elem.getTextContent();
              if (path != null && !mXpaths.contains(path))
                mXpaths.add(path);
            }
          }
        }

        // Formulas, conditional formatting and filters inside each stacked field add their paths.
        parseFormula(sfield.getElementsByTagName(ELEM_FORMULA));

        parseConditionalFormatting(sfield.getElementsByTagName(ELEM_CONDITIONAL_FORMATTING));

        parseFilters(sfield.getElementsByTagName(ELEM_FILTERS));
      }
    }
  }

  /**
   * Parses Crosstab layout (Crosstab element).
   * @throws XDOException if unexpected exception occurred.
   */
  private void parseCrosstab() throws XDOException
  {
    // Processes Crosstab elements. All bindings and all Field descendants at any depth are
    // collected, which covers Field elements in row headers, column headers and data areas alike.
    final NodeList crosstabs = mLayout.getElementsByTagName(ELEM_CROSSTAB);

    NodeList nl = null;
    Element elem = null;
    for (int i = 0; i < crosstabs.getLength(); i++)
    {
      // Enclosing repeatSection bindings are added first.
      final String dataPathGroup = parseRepeatingSection((Element)crosstabs.item(i));

      nl = ((Element)crosstabs.item(i)).getElementsByTagName(ELEM_BINDING);
      for (int j = 0; j < nl.getLength(); j++)
      {
        elem = (Element)nl.item(j);
        final String elemName = elem.getParentNode().getParentNode().getNodeName();
        final String path = elem.getAttribute(ATTR_SELECT);
        if (path != null && !mXpaths.contains(path))
          mXpaths.add(path);
      }

      // Field text at any depth, whatever the Field's parent, becomes a path.
      nl = ((Element)crosstabs.item(i)).getElementsByTagName(ELEM_FIELD);
      for (int j = 0; j < nl.getLength(); j++)
      {
        // crosstabs item : Crosstab
        elem = (Element)nl.item(j);
        final String path = elem.getTextContent();
        if (path != null && !mXpaths.contains(path))
          mXpaths.add(path);
      }

      // Formulas, conditional formatting and filters at any depth in the crosstab add their paths
      // as well.
      parseFormula(((Element)crosstabs.item(i)).getElementsByTagName(ELEM_FORMULA));

      parseConditionalFormatting(((Element)crosstabs.item(i))
        .getElementsByTagName(ELEM_CONDITIONAL_FORMATTING));

      parseFilters(((Element)crosstabs.item(i)).getElementsByTagName(ELEM_FILTERS));
    }
  }

  /**
   * Parses GeoMap layout (GeoMap element).
   * @throws XDOException if unexpected exception occurred.
   */
  private void parseGeoMap() throws XDOException
  {
    // Processes GeoMap elements. The map's own elements add no paths here; paths come only from
    // enclosing repeatSection bindings and from nested formulas, conditional formatting and
    // filters.
    final NodeList geomaps = mLayout.getElementsByTagName(ELEM_GEO_MAP);

    NodeList nl = null;
    Element elem = null;
    for (int i = 0; i < geomaps.getLength(); i++)
    {
      final String dataPathGroup = parseRepeatingSection((Element)geomaps.item(i));

      parseFormula(((Element)geomaps.item(i)).getElementsByTagName(ELEM_FORMULA));

      parseConditionalFormatting(((Element)geomaps.item(i))
        .getElementsByTagName(ELEM_CONDITIONAL_FORMATTING));

      parseFilters(((Element)geomaps.item(i)).getElementsByTagName(ELEM_FILTERS));
    }
  }

  /**
   * Parses exploration template (CollapsibleList element).
   * @throws XDOException if unexpected exception occurred.
   */
  private void parseExplorationTemplate() throws XDOException
  {
    // Processes CollapsibleList elements. Labels give the first direct Field child each, and
    // collapsible filters give filter and formula paths.
    final NodeList exps = mLayout.getElementsByTagName(ELEM_COLLAPSIBLE_LIST);

    NodeList labels = null;
    NodeList filters = null;
    NodeList nl = null;
    Element exp = null;
    Element label = null;
    Element elem = null;
    for (int i = 0; i < exps.getLength(); i++)
    {
      exp = (Element)exps.item(i);

      // check bindings
      labels = exp.getElementsByTagName(ELEM_COLLAPSIBLE_LABEL);
      for (int j = 0, jlen = labels.getLength(); j < jlen; j++)
      {
        label = (Element)labels.item(j);
        nl = label.getChildNodes();
        for (int k = 0, klen = nl.getLength(); k < klen; k++)
        {
          // Only the first direct Field child of each label is taken; the break ends the search.
          if (nl.item(k) instanceof Element &&
            ELEM_FIELD.equals(nl.item(k).getNodeName()))
          {
            elem = (Element)nl.item(k);
            final String path = elem.getTextContent();
            if (path != null && !mXpaths.contains(path))
              mXpaths.add(path);
            break;
          }
        }
      }
      
      // Filter elements are read here without a filters wrapper, so parseFilter is called directly
      // rather than through parseFilters.
      filters = exp.getElementsByTagName(ELEM_COLLAPSIBLE_FILTER);
      for (int j = 0, jlen = filters.getLength(); j < jlen; j++)
      {
        parseFilter(((Element)filters.item(j)).getElementsByTagName(ELEM_FILTER));
        parseFormula(((Element)filters.item(j)).getElementsByTagName(ELEM_FORMULA));
      }
    }
  }

  /**
   * Parses accordion mobile kpi platform template.
   * @throws XDOException if unexpected exception occurred.
   */
  private void parseAccordion() throws XDOException
  {
    // Processes MobileKpi elements in the same way as MultiLevelList. Only the first direct Field
    // child and the formulas of each direct MetricField or LabelField count; stoplight conditions,
    // conditional formatting and filters are not scanned here.
    final NodeList accordions = mLayout.getElementsByTagName(ELEM_MOBILE_KPI);

    NodeList fields = null;
    NodeList nl = null;
    Element accordion = null;
    Element field = null;
    Element elem = null;
    for (int i = 0; i < accordions.getLength(); i++)
    {
      accordion = (Element)accordions.item(i);

      // check bindings
      fields = accordion.getChildNodes();
      for (int j = 0, jlen = fields.getLength(); j < jlen; j++)
      {
        if (fields.item(j) instanceof Element &&
          (ELEM_METRIC_FIELD.equals(fields.item(j).getNodeName()) ||
          ELEM_LABEL_FIELD.equals(fields.item(j).getNodeName())))
        {
          field = (Element)fields.item(j);
          nl = field.getChildNodes();
          for (int k = 0, klen = nl.getLength(); k < klen; k++)
          {
            if (nl.item(k) instanceof Element &&
              ELEM_FIELD.equals(nl.item(k).getNodeName()))
            {
              elem = (Element)nl.item(k);
              final String path = elem.getTextContent();
              if (path != null && !mXpaths.contains(path))
                mXpaths.add(path);
              break;
            }
          }
          // Only formulas nested in this metric or label field are scanned.
          parseFormula(field.getElementsByTagName(ELEM_FORMULA));           
        }
      }
    }
  }
  
  /**
   * Parses Plugin Template.
   * @throws XDOException if unexpected exception occurred.
   */
  private void parsePlugin() throws XDOException
  {
    // Processes PluginComponent elements. For each PluginField and MeasureField at any depth, the
    // first direct Field child's text and any nested formula fields are collected.
    final NodeList plugins = mLayout.getElementsByTagName(ELEM_PLUGIN_COMPONENT);

    NodeList pfields = null;
    NodeList mfields = null;
    NodeList nl = null;
    Element plugin = null;
    Element pfield = null;
    Element mfield = null;
    Element elem = null;
    for (int i = 0; i < plugins.getLength(); i++)
    {
      plugin = (Element)plugins.item(i);

      // parse pfield
      pfields = plugin.getElementsByTagName(ELEM_PLUGIN_FIELD);
      // Plugin fields are all handled before measure fields, which fixes their relative order in
      // the result.
      for (int j = 0, jlen = pfields.getLength(); j < jlen; j++)
      {
        pfield = (Element)pfields.item(j);
        nl = pfield.getChildNodes();
        for (int k = 0, klen = nl.getLength(); k < klen; k++)
        {
          if (nl.item(k) instanceof Element &&
            ELEM_FIELD.equals(nl.item(k).getNodeName()))
          {
            elem = (Element)nl.item(k);
            final String path = elem.getTextContent();
            if (path != null && !mXpaths.contains(path))
              mXpaths.add(path);
            break;
          }
        }
        parseFormula(pfield.getElementsByTagName(ELEM_FORMULA));
      }
      
      // parse mfield
      mfields = plugin.getElementsByTagName(ELEM_MEASURE_FIELD);
      // Measure fields follow the same rule: the first direct Field child, then the nested
      // formulas.
      for (int j = 0, jlen = mfields.getLength(); j < jlen; j++)
      {
        mfield = (Element)mfields.item(j);
        nl = mfield.getChildNodes();
        for (int k = 0, klen = nl.getLength(); k < klen; k++)
        {
          if (nl.item(k) instanceof Element &&
            ELEM_FIELD.equals(nl.item(k).getNodeName()))
          {
            elem = (Element)nl.item(k);
            final String path = elem.getTextContent();
            if (path != null && !mXpaths.contains(path))
              mXpaths.add(path);
            break;
          }
        }
        parseFormula(mfield.getElementsByTagName(ELEM_FORMULA));
      }      
    }
  }

  /**
   * Parses Global Formulas
   * @throws XDOException if unexpected exception occurred.
   */
  private void parseGlobalFormula() throws XDOException
  {
    // Formulas containers may appear anywhere, and formula elements at any depth inside them are
    // read.
    final NodeList children = mLayout.getElementsByTagName(ELEM_GLOBAL_FORMULAS);
    for (int i = 0, len = children.getLength(); i < len; i++)
    {
      parseFormula(((Element)children.item(i)).getElementsByTagName(ELEM_FORMULA));
    }
  }

  /**
   * Parses Global Filters.
   * @throws XDOException if unexpected exception occurred.
   */
  private void parseGlobalFilter() throws XDOException
  {
    // globalFilters containers give paths from their filter elements at any depth and from any
    // formulas inside them.
    final NodeList children = mLayout.getElementsByTagName(ELEM_GLOBAL_FILTERS);
    Element child = null;
    for (int i = 0, len = children.getLength(); i < len; i++)
    {
      child = (Element)children.item(i);
      // parseFilter is called directly because these filter elements are not wrapped in a filters
      // element.
      parseFilter(child.getElementsByTagName(ELEM_FILTER));
      parseFormula(child.getElementsByTagName(ELEM_FORMULA));
    }
  }
}
