/*
 * Turns a chart model's key/value Property elements into a Graph or Gaugeset property tree, and
 * builds XSLT fragments that group data rows into tuples and labels for that chart. setChart must
 * run before processChartProperties, which reads mChart and mChartGraphType and passes each
 * "chart..." key to a per-letter handler. Each handler sets attributes on one lazily created child
 * element per Chart.Type, cached in mElemMap under mGraph. Values captured during that pass are
 * read later by the label, cell and tuple builders: separator variables, decimal digits, gauge
 * labels and unused predicates. Those builders nest for-each-group loops whose var_k variables
 * feed the tuple members.
 */
package oracle.xdo.template.online.model.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.xdo.template.online.model.api.Chart;
import oracle.xdo.template.online.model.chart.XDOChart;
import oracle.xdo.template.online.model.chart.XDOGaugeset;
import oracle.xdo.template.online.model.chart.XDOGraph;
import oracle.xdo.template.online.model.chart.XDOGraphFont;
import oracle.xdo.template.online.model.chart.XDOLocalGridData;
import oracle.xdo.template.online.model.dom.XDOProperty;
import oracle.xdo.template.online.model.shared.XDODocument;
import oracle.xdo.template.online.model.shared.XDOElement;
import oracle.xdo.template.online.model.xsl.XslNodeFactory;
import oracle.xdo11g.parser.v2.XMLDocument;
import oracle.xdo11g.parser.v2.XMLElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Uses members it does not declare, such as mFactory, mXslNodeFactory, mMeasureInfo, mColDimInfo,
 * mRowDimInfo, mDimPaths, mDimVars, getRowDimension, getColumnDimension and sLog, from NodeHelper
 * or above; getHelperType returns 100 for this helper.
 */
public class ChartHelper extends NodeHelper {
    // Set of Glyph names
    private HashSet<String> mSeriesMarkerShapes = new HashSet<String>();
    // Set of pen styles
    private HashSet<String> mSeriesLineStyles = new HashSet<String>();
    // Mapping table for marker text placements
    private HashMap<String, String> mMarkerTextPlaceMap =
        new HashMap<String, String>();
    /**
     * Set only by setChart for PIE, RING and PIE_MULTI, defaulting to "true"; processPAttribute
     * flips it to "false" after its first data-label key so the slice label and ring total label
     * are built once.
     */
    String mChartSliceLabelVisible = null;
    /**
     * Slice label element whose first child, a GraphFont kept first by getGraphFont, is cloned
     * into mChartRingTotalLabel at the end of processChartProperties.
     */
    Element mChartSliceLabel = null;
    Element mChartRingTotalLabel = null;
    /**
     * Maps gauge property keys to Gaugeset attribute names; a key absent here falls through to the
     * "gauge" prefix handling in applyGaugeProperties, and the rowLabel and colLabel targets are
     * stored in fields instead of attributes.
     */
    static class GaugesetAttrMap extends HashMap<String, String> {
        public GaugesetAttrMap() {
            super();
            put("gaugeType", "gaugeType");
            put("gaugeMaxValue", "maxValue");
            put("gaugeMinValue", "minValue");
            put("gaugeRowLabel", "rowLabel");
            put("gaugeColLabel", "colLabel");
            put("gaugeAnimationOnDisplay", "animationOnDisplay");
        }
    }
    /**
     * One shared instance for all helpers, only read after construction.
     */
    static GaugesetAttrMap mGaugesetAttrMap = new GaugesetAttrMap();
 
    // predicates for series values filter
    Map<String, String> mPropagatedFilters = null;

    // map collecting <Series> nodes to extend series attributes 
    Map<String, XDOElement> mSeriesItemMap = new HashMap<String, XDOElement>();

    /**
     * Root element, either Graph or Gaugeset; getPropertyElement and getGraphChildElement append
     * to it, so it must be set by processChartProperties or setGraph before any handler runs.
     */
    XDOElement mGraph = null;
    XDOChart mChart = null;
    /**
     * Copied from the chartGType property by setChart, defaulting to "GAUGE" when that property is
     * absent; the pie and ring checks in the handlers compare against it.
     */
    String mChartGraphType ="";
    /**
     * Set from a pie label text key only when the graph type is PIE, RING or PIE_MULTI.
     */
    String mPieLabelText = null;
    String mGaugeRowLabel = null;
    String mGaugeColLabel = null;
    Element mGraphNodeParent = null;
    /**
     * Alternative text taken from the "alt" key on both the graph and gauge paths, even when its
     * value is empty.
     */
    String mAltText = null;
    // predicate string for filtering empty tag
    String mFilterEmptyElement = "[.!='']";

    // map of graph property child elements
    Map<Chart.Type, Element> mElemMap = new HashMap<Chart.Type, Element>();

    // map of block properties
    Map<String, String> mBlkPrpMap = new HashMap<String, String> ();
    
    /**
     * Sizes after chartSizeConversion with the length scalor; the same strings are written to the
     * ImageSize element.
     */
    String mChartWidth, mChartHeight;
    /**
     * Switched to the gauge value when processChartProperties builds a Gaugeset.
     */
    String mSvgType = "xdoxslt:chart_svg";
    
    // chart run-time properties for legend label text generation 
    Map<String, Integer> mLabelLegendMap = new HashMap<String, Integer>();
    /**
     * Seven slots matching the indexes in mLabelLegendMap; setIfLabelProperty writes slots 0 to 4,
     * while for indexes 5 and 6 it builds the Y_SEP and X_SEP variable elements instead.
     */
    String[] mLabelProperties = {"", "", "", "", "", "", ""};
    /**
     * XSL variable named X_SEP whose select is the quoted separator; createLabel uses its name for
     * row labels, and mYSeparator is used the same way for column labels.
     */
    Element mXSeparator = null;
    Element mYSeparator = null;
    XDOModelStateManager mMgr;
    // for calculation of top N
    String mTopElementsDir = "";
    /**
     * Base context path for group-by expressions and for the dimension end-path search.
     */
    String mChartModelContextPath = "";
    
    //predicate selected: "field=value" remove from filter "[...]"
    Map<String, String> mUnusedPredicateMap = null;
    /**
     * Cached deepest row and column context paths; an empty string means not yet computed.
     */
    private String mRowDimEndCtxPath = "";
    private String mColDimEndCtxPath = "";
    
    List<String> mColPaths = new ArrayList<String>();
    List<String> mRowPaths = new ArrayList<String>();
    /**
     * Field paths of the column dimensions in dimension order; getTransformedValue indexes them by
     * dimension position, so the list must cover every dimension index it is asked for.
     */
    public void setColBindings(List<String> colBindings){
      mColBindings = colBindings;
    }
    public void setRowBindings(List<String> rowBindings){
      mRowBindings = rowBindings;
    }
    
    /**
     * Field path to type name; must be set whenever row or column bindings are non-empty, because
     * getTransformedValue looks a type up as soon as bindings exist.
     */
    public void setFieldTypes(Map<String, String> fieldTypes){
      mFieldTypes = fieldTypes;
    }
    
    Map<String, String> mFieldTypes = null;
    List<String> mColBindings = null;
    List<String> mRowBindings = null;
    
    /**
     * Wraps the XPath in a substring of its first ten characters when the k-th binding's field
     * type is "date", so a select "X" becomes "substring(X, 1,10)"; null or empty bindings and
     * non-date fields return the value unchanged.
     */
    private String getTransformedValue(int k, String value, boolean isRow){
      List<String> bindings = isRow? mRowBindings : mColBindings; 
      if (bindings!=null && bindings.size()>0){
        String fieldPath = bindings.get(k);
        if ("date".equals(mFieldTypes.get(fieldPath))){
          value = "substring(" + value + ", 1,10)";
        }
      }
      return value;
    }
    
    /**
     * Remembers chartDecimalDigit so a slice label created after that key can reuse the digit.
     */
    private Map<String, String> mChartAttributeMap =  new HashMap<String, String>();
    /**
     * ViewFormat elements created before a decimal digit was known; the chartDecimalDigit branch
     * later sets the digit on each, so the result does not depend on key order.
     */
    private List<Element> mViewFormattedElements = new ArrayList<Element>();
    
    // <Graph> property data
    public String getChartType(){
      return mChartGraphType;
    }
    
    // Pie chart label
    public String getPieLabelText(){
      return mPieLabelText;
    }
    
    void addRowPath(String path){
      mRowPaths.add(path);
    }
    
    void addColPath(String path){
      mColPaths.add(path);
    }
    
    // gauge chart label properties
    public String getGaugeRowLabel() {
        return mGaugeRowLabel;
    }

    public String getGaugeColLabel() {
        return mGaugeColLabel;
    }

    public String getChartModelContextPath(){
      return mChartModelContextPath;
    }
    
    public void setChartModelContextPath(String ctxPath){
      mChartModelContextPath = ctxPath;
    }

    public String getAltText() {
        return mAltText;
    }

    // chart label properties
    public Element getXSeparator(){
      return mXSeparator;
    }
    
    public Element getYSeparator(){
      return mYSeparator;
    }
    
    public void setXSeparator(Element separator){
      mXSeparator = separator;
    }

    public void setYSeparator(Element separator){
      mYSeparator = separator;
    }

    public Element getGraphNodeParent() {
      return mGraphNodeParent;
    }

    public void setGraphNodeParent(Element graphParent) {
      mGraphNodeParent = graphParent;
    }

    /**
     * Must run before processChartProperties, which reads the cast chart and the graph type set
     * here; for pie-like types the data-label visibility default of "true" arms the one-time slice
     * label setup in processPAttribute.
     */
    public void setChart(XDOElement chart) {
      this.mChart = (XDOChart)chart;
      mChartGraphType = getPropertyValue(mChart, "chartGType");
      if (mChartGraphType == null)
        mChartGraphType = "GAUGE";
      if (mChartGraphType.equals("PIE") || mChartGraphType.equals("RING") || 
          mChartGraphType.equals("PIE_MULTI")) {
        mChartSliceLabelVisible = getPropertyValue(mChart, "chartPlotAreaDataLabelVisible");
        if (mChartSliceLabelVisible == null)
          mChartSliceLabelVisible = "true";        
      }
    }    
    public String getTopElementsDirection() {
      return this.mTopElementsDir;
    }

    public void setTopElementsDirection(String direction) {
      this.mTopElementsDir = direction;
    }

    /**
     * These accessors read the inherited measure list; an index outside it makes List.get throw
     * IndexOutOfBoundsException.
     */
    public int getNumMeasures(){
      return mMeasureInfo.size();
    }

    public String getFunctionAt(int index){
      return mMeasureInfo.get(index).getFuncName();
    }

    public String getMeasureFieldAt(int index){
      return mMeasureInfo.get(index).getLeafField();
    }

    public List<MeasureInfo> getMeasureInfoList(){
      return mMeasureInfo;
    }

   public List getColumnDimensionInfoList(){
      return mColDimInfo;
    }

  public List getRowDimensionInfoList(){
      return mRowDimInfo;
  }

    /**
     * Short type names to graph type constants; names not listed pass through getGraphType
     * unchanged.
     */
    static class GraphTypeMap extends HashMap<String, String> {
		public GraphTypeMap() {
			super();
			put("vbar", "BAR_VERT_CLUST");
			put("hbar", "BAR_HORIZ_STACK");
			put("line", "LINE_VERT_ABS");
			put("area", "AREA_VERT_ABS");
			put("3d", "THREED_BAR");
			put("pie", "PIE");
		}
	}

	static GraphTypeMap mGraphTypeMap = new GraphTypeMap();

    /**
     * Looks the value up and falls back to the input, so "vbar" gives "BAR_VERT_CLUST" and
     * "BUBBLE" stays "BUBBLE"; a null input returns null.
     */
    public String getGraphType(String val) {
		String v = mGraphTypeMap.get(val);
		return ((v == null) ? val : v);
	}

  /**
   * Fills the lookup tables used during property processing: marker text placements accept lower-
   * and upper-case keys, the marker shapes and line styles act as allow-lists in
   * processSAttribute, and the legend map gives slot indexes 0 to 6.
   */
  public ChartHelper(IResultNodeFactory factory) {
    super(factory, "1", "1");
    mMarkerTextPlaceMap.put("center", "MTP_CENTER");
    mMarkerTextPlaceMap.put("CENTER", "MTP_CENTER");
    mMarkerTextPlaceMap.put("outside", "MTP_OUTSIDE_MAX");
    mMarkerTextPlaceMap.put("OUTSIDE", "MTP_OUTSIDE_MAX");
    mMarkerTextPlaceMap.put("max_edge", "MTP_MAXEDGE");
    mMarkerTextPlaceMap.put("MAX_EDGE", "MTP_MAXEDGE");
    mMarkerTextPlaceMap.put("inside_min", "MTP_INSIDE_MIN");
    mMarkerTextPlaceMap.put("INDISDE_MIN", "MTP_INSIDE_MIN");
    mMarkerTextPlaceMap.put("inside_max", "MTP_INSIDE_MAX");
    mMarkerTextPlaceMap.put("INDISDE_MAX", "MTP_INSIDE_MAX");
    mSeriesMarkerShapes.add("MS_NONE");
    mSeriesMarkerShapes.add("MS_SQUARE");
    mSeriesMarkerShapes.add("MS_CIRCLE");
    mSeriesMarkerShapes.add("MS_DIAMOND");
    mSeriesMarkerShapes.add("MS_PLUS");
    mSeriesMarkerShapes.add("MS_TRIANGLE_DOWN");
    mSeriesMarkerShapes.add("MS_TRIANGLE_UP");
    
    mSeriesLineStyles.add("LS_SOLID");
    mSeriesLineStyles.add("LS_DASH");
    mSeriesLineStyles.add("LS_DOTTED");
    mSeriesLineStyles.add("LS_DASH_DOT");
    
    mLabelLegendMap.put("chartLegendLabel1", new Integer(0));
    mLabelLegendMap.put("chartLegendLabel2", new Integer(1));
    mLabelLegendMap.put("chartLegendLabel3", new Integer(2));
    mLabelLegendMap.put("chartLegendLabel4", new Integer(3));
    mLabelLegendMap.put("chartLegendLabel5", new Integer(4));
    mLabelLegendMap.put("chartLegendLabelSeparator",  new Integer(5));
    mLabelLegendMap.put("chartX1Separator", new Integer(6));
  }
  
  /**
   * Returns false only for keys missing from mLabelLegendMap, so the caller goes on to its letter
   * switch; a mapped key returns true even with an empty value, which consumes it without storing
   * anything.
   */
  private boolean setIfLabelProperty(XslNodeFactory xslFac, String key, String val)
  {
    Object obj = mLabelLegendMap.get(key);
    if (obj == null)   return false;
    // do further analysis
    int index = ((Integer)obj).intValue();
    boolean bRet = (index > -1 && index < 7);
    if (bRet && val != null && val.length() > 0) {
      if (index < 5) {
        mLabelProperties[index] = val;
      }
      else {  // legend label separator
        // Wraps the separator as an XPath string literal, so "-" becomes "'-'", and binds it to a
        // Y_SEP or X_SEP variable element that the label builders refer to by name.
        String v = "'" + val + "'";
        if (key.equals("chartX1Separator")) {
          String xsep = "X_SEP";
          mXSeparator = xslFac.createVariableWithNameAndSelect(xsep, v);
        }
        else if (key.equals("chartLegendLabelSeparator")) {
          String ysep = "Y_SEP";
          mYSeparator = xslFac.createVariableWithNameAndSelect(ysep, v);
        }
      }
    }
    return bRet;
  }
  
  /**
   * Valid indexes are 0 to 6; anything else logs a warning and returns an empty string rather than
   * throwing.
   */
  public String getLabelPropertyValueAt(int index){
    if (index < 0 || index > 6) {
      sLog.warning("Wrong index for label properties!");
      return "";
    }
    return mLabelProperties[index];
  }

  /**
   * Slot 6 matches chartX1Separator and slot 5 matches chartLegendLabelSeparator in the
   * constructor's map.
   */
  public String getXDimensionSeparator(){
    return getLabelPropertyValueAt(6);
  }
  
  public String getYDimensionSeparator(){
    return getLabelPropertyValueAt(5);
  }
  /**
   * Leaves the lookup tables empty, so with this constructor setIfLabelProperty returns false for
   * every key, marker text places map to null and the series shape and line style checks reject
   * every value.
   */
  public ChartHelper(IResultNodeFactory factory, String initRowCnt, String initColCnt) {
    super(factory, initRowCnt, initColCnt);
  }

  /**
   * Replaces any earlier filters with ones derived from the predicate map and context path by
   * XDOFilterHelper.
   */
  public void makePropagatedFilters(Map<String, String> predMap, String ctxPath) {
    this.mPropagatedFilters = XDOFilterHelper.makePropagatedFilters(predMap, ctxPath);
  }

  public void printPropagatedFilters() {
    System.out.println(mPropagatedFilters);
  }
  public String getBlockProperty(String key) {
    return mBlkPrpMap.get(key);
  }
  
  /**
   * Graph keys that do not start with "chart" (other than filter), and unrecognised gauge keys,
   * collect here; a repeated key keeps its last value.
   */
  public void putBlockProperty(String key, String val) {
    mBlkPrpMap.put(key, val);
  }
  
  /**
   * Copies every collected block property onto the given element as an attribute.
   */
  public void setBlockProperties(XDOElement chartBlock) {
    Iterator it = mBlkPrpMap.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry ent = (Map.Entry)it.next();
      chartBlock.setAttribute((String)ent.getKey(), (String)ent.getValue());
    }
  }

  public void setGraph(XDOElement graph) {
    mGraph = graph;
  }
  
  public int getHelperType() {
    return 100;
  }
  
  public String getChartWidth() {
    return mChartWidth;
  }

  public String getChartHeight() {
    return mChartHeight;
  }
  
  /**
   * Series children are cached by "Series" plus id, so several keys for the same series index
   * share one element; appending an element already in the tree moves it to the end of the parent,
   * and other types always get a new element.
   */
  private XMLElement makeChildElement(XMLElement parent, Chart.Type type,
                               String id) {
    String typeKey = type.getTypeName();
    XDOElement child = null;
    if ("Series".equals(typeKey)) {
      String elemId = typeKey + id;
      // make Series if not exist with id
      XDOElement elem = mSeriesItemMap.get(elemId);
      if (elem != null)  {  // exist one
          child = mSeriesItemMap.get(elemId);
      }
      else {
        child = mFactory.createElement(type.getTypeName());
        mSeriesItemMap.put(elemId, child);
      }
    }
    else {
      child = mFactory.createElement(type.getTypeName());
    }
    parent.appendChild(child);
    child.setAttribute("id", id);
    return (XMLElement)child;
  }

  /**
   * Creates at most one child per Chart.Type under mGraph and returns it on later calls;
   * getGraphChildElement shares mElemMap, so whichever method runs first for a type decides
   * whether it is a factory element or a plain DOM element.
   */
  public XMLElement getPropertyElement(Chart.Type type) {
    Element obj = mElemMap.get(type);
    if (obj == null)  {
      obj = mFactory.createElement(type.getTypeName());
      mGraph.appendChild((XDOElement)obj);
      mElemMap.put(type, obj);
    }
    return (XMLElement)obj;
  }

  public Element getGraphChildElement(Chart.Type type) {
    Element obj = mElemMap.get(type);
    if (obj == null)  {
      obj = mFactory.getDocumentNode().createElement(type.getTypeName());
      mGraph.appendChild(obj);
      mElemMap.put(type, obj);
    }
    return obj;
  }

  /**
   * Finds or creates the GraphFont child of the type's element; a new one goes before the first
   * child when that child is an Element, keeping GraphFont first, which the ring total label
   * cloning depends on.
   */
  public XDOElement getGraphFont(Chart.Type type) {
    XMLElement parent = getPropertyElement(type);
    XDOElement graphFont =  null;
    NodeList nodes = parent.getChildrenByTagName("GraphFont");
    if (nodes == null || nodes.getLength() == 0) { 
      graphFont = mFactory.createElement("GraphFont");
      Node n = parent.getFirstChild();
      if ( n instanceof Element) {
        parent.insertBefore(graphFont, n);
      } else {
        parent.appendChild(graphFont);
      }
    } else {
      graphFont = (XDOElement)nodes.item(0);
    }
    return graphFont;
  }
  
  public XDOElement getGraph() {
    return mGraph;
  }
  
  /**
   * Maps a style name to a resource path; "default" gives an empty string, which processGAttribute
   * treats as no style, and any unlisted name is put into the same styles directory with an ".xml"
   * suffix. The style must be non-null.
   */
  public static String getChartStyle(String style) {
    if (style.equals("default"))
        style = "";
    else if (style.equals("april"))
        style = "/oracle/dss/graph/styles/april.xml";
    else if (style.equals("autumn"))
        style = "/oracle/dss/graph/styles/autumn_simple.xml";
    else if (style.equals("bw"))
        style = "/oracle/dss/graph/styles/blackwhite.xml";
    else if (style.equals("comet"))
        style = "/oracle/dss/graph/styles/comet.xml";
    else if (style.equals("confetti"))
        style = "/oracle/dss/graph/styles/confetti.xml";
    else if (style.equals("earth"))
        style = "/oracle/dss/graph/styles/earth.xml";
    else if (style.equals("executive"))
        style = "/oracle/dss/graph/styles/executive.xml";
    else if (style.equals("financial"))
        style = "/oracle/dss/graph/styles/financial.xml";
    else if (style.equals("glass"))
        style = "/oracle/dss/graph/styles/glass.xml";
    else if (style.equals("nautical"))
        style = "/oracle/dss/graph/styles/nautical.xml";
    else if (style.equals("projection"))
        style = "/oracle/dss/graph/styles/projection.xml";
    else if (style.equals("regatta"))
        style = "/oracle/dss/graph/styles/regatta_simple.xml";
    else if (style.equals("southwest"))
        style = "/oracle/dss/graph/styles/southwest.xml";
    else 
        style = "/oracle/dss/graph/styles/" + style + ".xml";        
    return style;
  }
  
  /**
   * Sets automatic scaling and tick step flags before the properties are read; processAxisMaxMin
   * and processAxisTickStep later set the matching flags to "false" when explicit values arrive.
   */
  private void init() {
    // set values in XDO
    XMLElement y1Axis = getPropertyElement(Chart.Y1AXIS);
    XMLElement y2Axis = getPropertyElement(Chart.Y1AXIS);
    y1Axis.setAttribute("axisMinAutoScaled", "true");
    y1Axis.setAttribute("axisMaxAutoScaled", "true");
    y1Axis.setAttribute("majorTickStepAutomatic", "true");
    y2Axis.setAttribute("axisMinAutoScaled", "true");
    y2Axis.setAttribute("axisMaxAutoScaled", "true");
    y2Axis.setAttribute("majorTickStepAutomatic", "true");
  }
  
  public String getSvgType() {
    return mSvgType;
  } 

  /**
   * Reads the Property children of mChart rather than the list given to processChartProperties,
   * and always appends an ImageSize element. The "alt" key is recorded even when empty; every
   * other empty value is skipped. Mapped keys become Gaugeset attributes, except the row and
   * column labels, which are kept in fields.
   */
  private void applyGaugeProperties(IResultNodeFactory factory, Element gauge){
    NodeList children = mChart.getChildrenByTagName("Property");
    int len = children.getLength();
    XDOElement imageSize = factory.createElement("ImageSize");
    mGraph.appendChild(imageSize);
    if (children == null || len == 0)  {
      sLog.warning("This gauge has no properties.");
    }
    Map<String, Element> thresholds = new HashMap<String, Element>();
    Element childIndicator = null;
    Element childIndicatorBar = null;
    for (int i=0; i<len; i++) {
      XDOProperty prop = (XDOProperty)children.item(i);
      String k = prop.getAttribute("key");
      String v = prop.getAttribute("value");
      if ("alt".equals(k))
        mAltText = v;
      else if (v == null || v.length() == 0)
        continue;
      else {
        // A null result means the key is not a mapped Gaugeset attribute and is handled by its
        // prefix below.
        String attrKey = mGaugesetAttrMap.get(k);
        if ("rowLabel".equals(attrKey)) {
          mGaugeRowLabel = v;
        } else if ("colLabel".equals(attrKey)) {
          mGaugeColLabel = v;
        } else if (attrKey != null && attrKey.length() > 0) {
          if (attrKey.endsWith("Value")) {
            if (attrKey.equals("maxValue") && (v == null || v.length() ==0))
              v = "10000000";
            if (attrKey.equals("minValue") && (v == null || v.length() ==0))
              v = "0";
          }
          mGraph.setAttribute(attrKey, v);
        } else if (k != null && k.startsWith("gauge")) {
          // Drops the five-character "gauge" prefix, so "gaugeThreshold2FillColor" leaves
          // "Threshold2FillColor" for the tests below.
          String k0 = k.substring(5);
          if (k0.equals("Width") ) {      
            v = chartSizeConversion(v, getLengthScalor());
            mChartWidth = v;
            imageSize.setAttribute("width", v);
          } else if (k0.equals("Height") ) {
            v = chartSizeConversion(v, getLengthScalor());            
            mChartHeight = v;
            imageSize.setAttribute("height", v);
          } else if (k0.length() > 9 &&  k0.startsWith("Indicator")){
            XMLDocument doc = (XMLDocument) factory.getDocumentNode();
            String indicatorAttr = k0.substring(9);
            indicatorAttr = indicatorAttr.substring(0, 1).toLowerCase() + 
                                  indicatorAttr.substring(1);
            if ("type".equals(indicatorAttr) || 
                  "fillColor".equals(indicatorAttr)){
              // The first indicator key creates both elements together, each with a colour-fill
              // SFX child, so later keys only set attributes on them.
              if (childIndicator == null || childIndicatorBar== null) {
                childIndicator = doc.createElement("Indicator");
                gauge.appendChild(childIndicator);
                Element sfx = doc.createElement("SFX");
                sfx.setAttribute("fillType", "FT_COLOR");
                childIndicator.appendChild(sfx);
                
                childIndicatorBar = doc.createElement("IndicatorBar");
                gauge.appendChild(childIndicatorBar);
                Element  sfx2 = doc.createElement("SFX");
                sfx2.setAttribute("fillType", "FT_COLOR");
                childIndicatorBar.appendChild(sfx2);
                childIndicatorBar.setAttribute(indicatorAttr, v);
                }
              childIndicator.setAttribute(indicatorAttr, v);
              childIndicatorBar.setAttribute(indicatorAttr, v);
            }
          } else if(k0.startsWith("Background")) {
            // Each background key appends a new Background element with the value as its fill
            // colour.
            XMLDocument doc = (XMLDocument) factory.getDocumentNode();
            Element bg = doc.createElement("Background");
            gauge.appendChild(bg);
            bg.setAttribute("fillColor", v);
          } else if (k0.startsWith("Threshold")) {
            // Keys for the same threshold number share one Threshold element through the
            // thresholds map; a key ending in FillColor sets its colour, and any other threshold
            // key sets its maximum value.
            XMLDocument doc = (XMLDocument) factory.getDocumentNode();
            Element childThreshold = makeThresholdElement(thresholds, doc,
                                                          gauge, k0);
            if (k0.endsWith("FillColor"))
              childThreshold.setAttribute("fillColor", v);
            else
              childThreshold.setAttribute("thresholdMaxValue", v);
          }
        }
        else
          putBlockProperty(k, v);
      } 
    }
  }

  /**
   * Reads the single character after "Threshold" as a 1-based threshold number, so
   * "Threshold2FillColor" uses key "2" and index attribute "1"; only one digit is read, and a
   * non-digit makes Integer.parseInt throw NumberFormatException.
   */
  private Element makeThresholdElement(Map<String, Element> thresholds, XMLDocument doc, 
                                    Element gauge, String k0) {
    String index = k0.substring(9, 10);
    Element childThreshold = thresholds.get(index);
    if (childThreshold == null) {
      childThreshold = doc.createElement("Threshold");
      gauge.appendChild(childThreshold);
      childThreshold.setAttribute("index", 
                                  String.valueOf(Integer.parseInt(index) - 1));
      thresholds.put(index, childThreshold);
    }
    return childThreshold;
  }
  
  /**
   * Builds a Gaugeset when the chart is a gauge type, otherwise a Graph, and stores this helper as
   * its user object. The per-key loop runs only for a Graph; gauge properties are applied from
   * mChart by applyGaugeProperties. Requires setChart to have been called.
   */
  public XDOElement processChartProperties(IResultNodeFactory factory,
                                           IResultNodeFactory xslFactory, 
                                           NodeList properties)  {
    if (mChart.isGaugeType() || (mChartGraphType != null && mChartGraphType.startsWith("GAUGE"))) {
      mGraph = factory.createElement("Gaugeset");
      mSvgType = "xdoxslt:gauge_svg";
      XMLDocument doc = (XMLDocument)factory.getDocumentNode();
      Element gauge = doc.createElement("Gauge");
      Element legendArea = doc.createElement("LegendArea");
      legendArea.setAttribute("visible", "true");
      gauge.appendChild(legendArea);
      mGraph.appendChild(gauge);
      applyGaugeProperties(factory,gauge);
    }
    else 
      mGraph = factory.createElement("Graph");
      
    XslNodeFactory xslFac = (XslNodeFactory)xslFactory;
    mGraph.setUserObject(this);
    int sz = properties.getLength();
    if (mGraph instanceof XDOGraph) {
      init();      
      XDOElement imageSize = factory.createElement("ImageSize");
      mGraph.appendChild(imageSize);
      for (int i=0; i<sz; i++) {
        String key = ((XDOElement)properties.item(i)).getAttribute("key");
        String val = ((XDOElement)properties.item(i)).getAttribute("value");
        // The "alt" key is taken first; keys shorter than six characters are logged, and keys not
        // starting with "chart" become the node filter or block properties.
        if ("alt".equals(key))
          mAltText = val;
        else if (key.length() < 6) { // just an assertion
          sLog.finer("Unsupported graph property: " + key);
        }
        else if (!key.substring(0, 5).equals("chart")) {
          // "filter" is handed to setNodeFilter; every other key without the "chart" prefix is
          // stored as a block property.
          if (key.equals("filter"))
            setNodeFilter(val);
          else
            putBlockProperty(key, val);
        }
        else if (!setIfLabelProperty(xslFac, key, val)) {
          // Dispatches on the character after "chart", so "chartY1Max" goes to 'Y' and
          // "chartPlotAreaX1GridColor" to 'P'.
          switch (key.charAt(5)) {
          case 'A': {
              if ("chartAnimationOnDisplay".equals(key))
                mGraph.setAttribute("animationOnDisplay", val);
            }
            break;
          case 'B':
            processBAttribute(key, val);
            break;
          case 'D':
            // Adds a Y1ViewFormat under the marker text element, records the digit for slice
            // labels created later, and sets it on every ViewFormat created earlier without one.
            if ("chartDecimalDigit".equals(key)) {
                XMLElement parent = getPropertyElement(Chart.MARKER_TEXT);
                XMLDocument doc = (XMLDocument)parent.getOwnerDocument();
                Element y1ViewFormat = doc.createElement("Y1ViewFormat");
                parent.appendChild(y1ViewFormat);
                attachViewFormatInDecimalDigit(y1ViewFormat, val);
                mChartAttributeMap.put("chartDecimalDigit", val);
                for (Element vf: mViewFormattedElements) {
                  vf.setAttribute("decimalDigit", val);
                }
            }
            else if  ("chartDisplayMarker".equals(key) &&
                  !"false".equals(val)){
                  // Any chartDisplayMarker value other than "false" turns markers on; "false"
                  // leaves the attribute unset.
                  mGraph.setAttribute("markerDisplayed", "true");
              }
            break;
          case 'G': // for all properties starting with "chartG"
            processGAttribute(key, val);
            break;
          // Any key whose sixth character is 'H' is taken as the height, and under 'W' as the
          // width, both converted with the length scalor.
          case 'H':
            mChartHeight = chartSizeConversion(val, getLengthScalor());
            imageSize.setAttribute("height", mChartHeight);
            break;
          case 'L':  // for all properties starting with "chartL"
            processLAttribute(key, val);
            break;
          case 'P':
            processPAttribute(key, val);
            break;
          case 'S':
            processSAttribute(key, val);
            break;
          case 'T':
            // Drops the ten-character "chartTitle" prefix, so "chartTitleText" passes "Text" to
            // processTitle.
            processTitle(Chart.TITLE, key.substring(10), val);
            break;
          case 'W':
            mChartWidth = chartSizeConversion(val, getLengthScalor());
            imageSize.setAttribute("width", mChartWidth);
            break;
          case 'X':
            processXAttribute(key, val);
            break;
          case 'Y':
            processYAttribute(key, val);
            break;
          default:
            sLog.warning("For all others: " + key);
          }
        }
      }
      // Set only when a pie data-label key created both labels; the slice label's first child is
      // its GraphFont, which is deep-copied into the ring total label.
      if (mChartRingTotalLabel != null && mChartSliceLabel != null) {
        Element graphFont = (Element)mChartSliceLabel.getFirstChild();
        if (graphFont != null && graphFont instanceof XDOGraphFont) {
          mChartRingTotalLabel.appendChild(graphFont.cloneNode(true));
        }
      }
    }
    return mGraph;
  }
  
  /**
   * Marks the ViewFormat as using a decimal digit; with a null or empty digit the element is
   * registered so a later chartDecimalDigit key can fill it in.
   */
  private void attachViewFormatInDecimalDigit(Element parent,
                                              String decimalDigit){
    Document doc = parent.getOwnerDocument();
    Element viewFormat = doc.createElement("ViewFormat");
    viewFormat.setAttribute("decimalDigitUsed", "true");
    parent.appendChild(viewFormat);
    if (decimalDigit == null || decimalDigit.length() <= 0){
      mViewFormattedElements.add(viewFormat);
    } else{
      viewFormat.setAttribute("decimalDigit", decimalDigit);        
    }
}
  
  /**
   * The single digit at position 11, after the eleven characters "chartSeries", is a 1-based
   * series number turned to a 0-based id, so "chartSeries3..." targets series "2"; only one digit
   * is read, and a non-digit throws NumberFormatException.
   */
  private void processSAttribute(String key, String val){
    if (key.length() < 17){
      sLog.info("Unsupported property key: " + key);
      return;
    }
    XMLElement seriesItems = getPropertyElement(Chart.SERIES_ITEMS);
    String i1 = key.substring(11, 12);
    int i0 = Integer.parseInt(i1, 10);
    i0 -= 1;
    i1 = Integer.toString(i0);
    // A lowercase 'c' suffix sets the colour and a lowercase 'p' sets the pie slice explode;
    // uppercase 'C' sets markerType and uppercase 'A' sets the axis assignment.
    if (key.charAt(12) == 'c') {   // for "chartS[i1][color]"
        makeChildElement(seriesItems, Chart.SERIES, i1).setAttribute("color", val);
    }
    else if (key.charAt(12) == 'p') {
        makeChildElement(seriesItems, Chart.SERIES, i1).setAttribute("pieSliceExplode", val);
    }
    else {
        String seriesSuffix = key.substring(12);
        if (key.charAt(12) == 'C') {
            makeChildElement(seriesItems, Chart.SERIES, i1).setAttribute("markerType", val);
        }
        else if (key.charAt(12) == 'A') {  // for "chartS[i1]AssignTo"
            if (val != null && (val.equals("Y1") || val.equals("Y2"))) {
                // "Y2" gives "true" and "Y1" gives "false"; any other value leaves the series
                // unassigned.
                String valStr = val.equals("Y2") ? "true" : "false";
                makeChildElement(seriesItems, Chart.SERIES, i1).setAttribute("assignedToY2", valStr);
            }
        }
        else if (seriesSuffix.equalsIgnoreCase("markerShape")) {
              // for "chartS[i1][M|m]arkerShape"
            if (mSeriesMarkerShapes.contains(val))
            {
                // Only shape names in the constructor's allow-list are written; other values are
                // silently ignored, and line styles below are filtered the same way.
                String valStr = val;
                makeChildElement(seriesItems, Chart.SERIES, i1).setAttribute("markerShape", valStr);
            }
        } else if (seriesSuffix.equalsIgnoreCase("lineStyle")) {
              if (mSeriesLineStyles.contains(val)) {
                  String valStr2 = val;
                  makeChildElement(seriesItems, Chart.SERIES, i1).setAttribute("lineStyle", valStr2);
              }
          }
          if (seriesSuffix.equalsIgnoreCase("lineWidth"))
            {
              if(val != null && val.length() > 0) {
                  makeChildElement(seriesItems, Chart.SERIES, i1).setAttribute("lineWidth", val);
              }
          }
          else
              sLog.info("Unsupported property key: " + key);
                                             
    }
  }

  /**
   * Dispatches on the character after "chartG". Several cases read fixed positions, so a key that
   * is too short throws StringIndexOutOfBoundsException.
   */
  private void processGAttribute(String key, String val){
      sLog.finer("Global attributes under Graph: " + key);
      
      switch (key.charAt(6)) {
       case 'A': {
                   if (key.charAt(8) == 't') {
                       mGraph.setAttribute("graphicAntialiasing", val);
                   }
                   else 
                       sLog.info("Unsupported property: " + key);
               }
               break;
      case 'D': {
                   // Uses the key text after "chartG" with its first letter lowercased as the
                   // attribute name, so a tail "Depth" would become "depth".
                   String init1 = key.substring(6,7).toLowerCase();
                   mGraph.setAttribute(init1 + key.substring(7), val);
               }
               break;
      case 'E':
          {
              // Only the exact value "true" enables the automatic gradient; anything else sets
              // none, and a null value would throw NullPointerException.
              String effect =  val.equals("true")?"SE_AUTO_GRADIENT":"SE_NONE";
              mGraph.setAttribute("seriesEffect", effect);
          }
      break;
      case 'P': {// chartGraphicsPlace
                   String init2 = key.substring(6,7).toLowerCase();
                   mGraph.setAttribute(init2 + key.substring(7), val);
               }
               break;
          case 'S':  {//chartGStyle
                   // An empty path, which is what "default" maps to, leaves stylePath unset.
                   String path = getChartStyle(val);
                   if (path != null && path.length() > 0)
                       mGraph.setAttribute("stylePath", path);
               }
               break;                           
          case 'T': { 
                  // Position 8 separates chartGTextAntialiasing ('x') from chartGType ('p'); any
                  // other T-key is logged.
                  if (key.charAt(8) == 'x') {   //chartGTextAntialiasing
                      mGraph.setAttribute("textAntialiasing", val);
                  }
                  else if (!key.substring(5).equals("GType")) {   //chartGType
                      sLog.info("Unsupported property: " + key);
                  }
                  else {
                	  // For a Gaugeset with a mapped name longer than six characters, the first
                	  // six characters are dropped, so "GAUGE_X" would set gaugeType "X";
                	  // otherwise the mapped or passed-through name becomes graphType.
                	  String v = getGraphType(val);
                	  if ((mGraph instanceof XDOGaugeset) && (v != null) && (v.length() > 6)) {
                          mGraph.setAttribute("gaugeType", v.substring(6));
                      } else {
                	        mGraph.setAttribute("graphType", v);
                      }
                  }
               }
            break;
       default:
            break;
       }
  }

  /**
   * The first character of the tail picks the attribute: a tail "Rotate" with value "90" sets
   * textRotate to "TR_HORIZ_ROTATE_90", and "Height" sets "height". The tail must be non-empty or
   * charAt throws.
   */
  private void processTitle(Chart.Type context, String keyTail, String val) {
      switch (keyTail.charAt(0)) {
      case 'F': //Font
          processFont(context, keyTail, val);    
          break;
      case 'H': //Height
          getPropertyElement(context).setAttribute("h" + keyTail.substring(1), val);
          break;
      case 'R': //Rotate
          getPropertyElement(context).setAttribute("text" + keyTail.substring(0), "TR_HORIZ_ROTATE_" + val);
          break;
      case 'T':
          getPropertyElement(context).setAttribute("text", val);
          break;
      case 'V':
          getPropertyElement(context).setAttribute("v" + keyTail.substring(1), val);
          break;
        default: {  // Error condition
              sLog.warning("In processTitle: not supported: " + keyTail);
          }
      }      
  }

  /**
   * Dispatches on the character after "chartX1"; keys shorter than eight characters are rejected
   * before any charAt call.
   */
  private void processXAttribute(String key, String val) {
      if (key.length() < 8) {
          sLog.severe("Chart property key length is less than 8!");
          return;
      }
      String gType;
      switch (key.charAt(7)) {
      case 'F':
          {
            // Uses the graphType attribute when an earlier chartGType key has already set it, and
            // otherwise falls back to the chart's own property, so the result does not depend on
            // key order.
            String gType0 = mGraph.getAttribute("graphType");
            if (gType0 == null || gType0.length() == 0){
              gType0 = getPropertyValue(mChart, "chartGType");
            }
            if( "PIE".equals(gType0) || "RING".equals(gType0) || 
                "PIE_MULTI".equals(gType0)) {
                String fontProp = key.substring(7);
                Element child = getGraphChildElement(Chart.PIE_LABEL);
                if (fontProp.startsWith("Font"))
                  processFont(Chart.PIE_LABEL, fontProp, val);
                else if (fontProp.startsWith("Visible")){
                  child.setAttribute("visible", val);
                } else {
                  if (fontProp.startsWith("Text")) {
                      mPieLabelText = val;
                  }
                }               
            } // {Pie|Ring}
            // A "true" value is passed on for any font key, such as a bold flag; other non-empty
            // values reach the tick label only for the five listed X1 font keys.
            if ("true".equals(val))
              processFont(Chart.O1TICK_LABEL, key.substring(7), val);
            else if (val != null && val.length() > 0) {
              if ("chartX1FontSize".equals(key) ||
                  "chartX1FontColor".equals(key) ||
                  "chartX1FontBold".equals(key) ||
                  "chartX1FontItalic".equals(key) ||
                  "chartX1FontUnderline".equals(key))
                processFont(Chart.O1TICK_LABEL, key.substring(7), val);
            }
          
          }
          break;
      case 'L':  {  // for all properties beginning with "chartX1L" (axis line)
            // Only makes sure the O1 axis element exists; no attribute is written for these keys.
            Chart.Type type = Chart.O1AXIS;
            getPropertyElement(type);        
        }
        break;
      case 'M': 
          break;
      case 'R':
          // Only the value "true" turns on a fixed 45-degree rotation; it also sets
          // automaticRotation so the fixed angle is kept.
          if ("chartX1Rotate45Degree".equals(key) && "true".equals(val)) {
            XMLElement o1TickLabel = getPropertyElement(Chart.O1TICK_LABEL);
            o1TickLabel.setAttribute("textRotation", "45");
            o1TickLabel.setAttribute("automaticRotation", "AR_NO_ROTATE");
          }
          break;
        case 'T':
          // XTitle
          gType = mGraph.getAttribute("graphType");
          // Resolves the graph type as in the 'F' case; BUBBLE and SCATTER titles go to X1TITLE
          // and all others to O1TITLE, with the twelve-character "chartX1Title" prefix removed.
          if (gType == null || gType.length() == 0) {
            gType = getPropertyValue(mChart, "chartGType");
          }
          Chart.Type ct1 = ("BUBBLE".equals(gType) || "SCATTER".equals(gType)) 
                               ? Chart.X1TITLE : Chart.O1TITLE;
          processTitle(ct1, key.substring(12), val);
          break;
        default: {
              sLog.finer("for all others in processXAttribute not supported: "
                         + key);
          }
      }      
  }

    private void applyAreaTransparentProperty(Element property, 
                                               String fillFlag,
                                               String borderFlag){
        property.setAttribute("fillTransparent", fillFlag);
        property.setAttribute("borderTransparent", borderFlag);
    }
    
    /**
     * Dispatches on position 11, just after the eleven characters "chartLegend"; the 'B' case
     * reads position 12 to tell the border ('o') from the background ('a').
     */
    private void processLAttribute(String key, String val){
        String keyStr = null;
        Chart.Type context = Chart.LEGEND_AREA;
        switch (key.charAt(11)) {
        case 'B': {// for properties starting with "chartLBo"
                if (key.charAt(12) == 'o') { //chartLBorderColor
                    getPropertyElement(Chart.LEGEND_AREA).setAttribute("borderColor", val);
                }     
                if (key.charAt(12) == 'a')//chartLBackground
                    getPropertyElement(Chart.LEGEND_AREA).setAttribute("fillColor", val);
            }
            break;
         case 'F' : {  // chartL[graphFont]
                  context = Chart.LEGEND_TEXT; 
                  keyStr = key.substring(11);
                  processFont(context, keyStr, val);
                }
             break;
        case  'H': //chartLHAlign
                getPropertyElement(Chart.LEGEND_TEXT).setAttribute("horizontalAlignment", val);
            break;
        case 'L': //chartLLocation
              // Prefixes the value, so "BOTTOM" becomes "LAP_BOTTOM".
              getPropertyElement(Chart.LEGEND_AREA).setAttribute("position", "LAP_" + val);
            break;
        case 'V':
            // Besides visibility, marks the legend fill and border as not transparent.
            XMLElement legend_area = getPropertyElement(Chart.LEGEND_AREA);
            applyAreaTransparentProperty(legend_area, "false", "false");    
            legend_area.setAttribute("visible", val);
            break;
        default:
            sLog.finer("for all others in processXAttribute not supported: " + key);
        }
    }
    
    private void processBAttribute(String key, String val){
        // Any key under 'B' sets the background fill colour; each call appends one more
        // colour-fill SFX child.
        XMLElement bg = getPropertyElement(Chart.BACKGROUND);
        bg.setAttribute("fillColor", val);
        Element sfx = bg.getOwnerDocument().createElement("SFX");
        sfx.setAttribute("fillType", "FT_COLOR");
        bg.appendChild(sfx);
    }
    
    private void processPAttribute(String key, String val){
        String tag = key.substring(5);
        // PieLabel keys ending in "Visible" are handled here and return; other PieLabel keys fall
        // through to the position-13 switch.
        if (tag.startsWith("PieLabel")) {
            Chart.Type ty = Chart.mMap.get("PieLabel");
            Element child = getGraphChildElement(ty);
            if (tag.endsWith("Visible")) {
                child.setAttribute("visible", val);
                return;                
            }
        }
        // Position 13 is just after the thirteen characters "chartPlotArea", so
        // "chartPlotAreaBackgroundColor" selects 'B'.
        switch (key.charAt(13)) {
        case 'B': {// for key = "chartPlotArea[Border|Background]Color"
                XMLElement plotArea = getPropertyElement(Chart.PLOT_AREA);
                XMLDocument doc = (XMLDocument)plotArea.getOwnerDocument();
                Element sfx = doc.createElement("SFX");
                sfx.setAttribute("fillType", "FT_COLOR");
                plotArea.appendChild(sfx);
                applyAreaTransparentProperty(plotArea, "false", "false");
                // Position 14 'a' means Background and sets the fill colour; any other letter,
                // such as the 'o' in Border, sets the border colour.
                String attr = ((key.charAt(14) == 'a') ? "fillColor" : "borderColor");
                plotArea.setAttribute(attr, val);
            }
            break;
        case 'D': {  // for keyStr = "chartPlotAreaDataLabel[Font][Visible]"
            // Pie-like charts put data-label settings on the slice label; all other types use the
            // marker text element.
            Chart.Type tagType = (!"PIE".equals(mChartGraphType) &&
                !"RING".equals(mChartGraphType) && !"PIE_MULTI".equals(mChartGraphType)) ? Chart.MARKER_TEXT : Chart.SLICE_LABEL;
            XMLElement parent = getPropertyElement(tagType);
            // Position 22 follows the twenty-two characters "chartPlotAreaDataLabel": 'F' is a
            // font key, 'V' is visibility, and anything else is a placement mapped through
            // mMarkerTextPlaceMap; an unknown placement maps to null and is not written.
            if (key.charAt(22) == 'F')
              processFont(tagType, key.substring(22), val);
            else {
              String attr = "visible";
              if (key.charAt(22) != 'V') {
                attr = "markerTextPlace";
                val = mMarkerTextPlaceMap.get(val);
              }
              if(val != null) parent.setAttribute(attr, val);
            }
            // On the first data-label key of a pie-like chart whose labels are visible, this
            // forces the slice label visible, attaches a ViewFormat with the known decimal digit,
            // and creates and appends the RingTotalLabel. Setting the flag to "false" keeps it
            // from running again.
            if ("true".equals(mChartSliceLabelVisible)) {
              if ("PIE".equals(mChartGraphType) || 
                "RING".equals(mChartGraphType) || 
                "PIE_MULTI".equals(mChartGraphType)) {
                XMLElement sliceLabel = getPropertyElement(tagType);
                sliceLabel.setAttribute("visible", "true");
                String decimalDigit = mChartAttributeMap.get("chartDecimalDigit");
                attachViewFormatInDecimalDigit(sliceLabel, decimalDigit);
              
                mChartSliceLabelVisible = "false";
                Document ownerDoc = mXslNodeFactory.getDocumentNode();
                mChartRingTotalLabel = ownerDoc.createElement("RingTotalLabel");
                mChartSliceLabel = sliceLabel;
                mGraph.appendChild(mChartRingTotalLabel);
              }
            }
          }
          break;
        case 'X' :
          {
            // X and Y grid keys share setMajorTickAttribute, which reads position 19, the letter
            // after a grid prefix such as "chartPlotAreaX1Grid".
            XMLElement X1MajorTick = getPropertyElement(Chart.X1MAJOR_TICK);
            setMajorTickAttribute(X1MajorTick, key, val);
          }
          break;
        case 'Y':
          processPlotAreaYAttribute(key, val);
            break;
        default: {  // Issue error report
            sLog.warning("In processPAttribute, Not supported property key: " + key);
       }
      }
    }
    
    private void setMajorTickAttribute(XMLElement tick, String key, String val){
      String attr = "";
      // "chartPlotAreaY1GridColor" has 'C' at position 19 and sets lineColor; 'L' sets lineWidth
      // and 'V' sets visibility.
      switch (key.charAt(19)) {
      case 'C':  // (...Grid)Color
        attr = "lineColor";
        break;
      case 'L': // Line
        attr = "lineWidth";
        break;
      case 'V': // visible
        attr = "visible";        
        break;
      default:
        sLog.warning("In setMajorTickAttribute: not supported for " + key);
      }
      tick.setAttribute(attr, val);      
    }
    
    private void processFont(Chart.Type ctx, String keyTail, String val) {
        XDOElement parent = getGraphFont(ctx);
        // The tail always starts with "Font": exactly "Font" sets the font name, a 'C' next sets
        // fontColor, and any other tail is lowercased after "Font", so "FontBold" sets "bold".
        if (keyTail.length() == 4) {
            parent.setAttribute("name", val);
        } else if (keyTail.charAt(4) == 'C') {
            parent.setAttribute("fontColor", val);
        } else {
            // A size without a "px" or "pt" suffix is scaled by about four thirds with rounding:
            // "12" gives (96 + 3) / 6 = 16 and "10" gives 83 / 6 = 13 in integer division. A
            // non-numeric value throws NumberFormatException.
            if ("FontSize".equals(keyTail) && !(val.endsWith("px") || val.endsWith("pt")))
              val = String.valueOf((Integer.valueOf(val.trim()).intValue()*8 + 3)/6); //pt
            String subStr0 = keyTail.substring(4);
            String subStr1 = subStr0.toLowerCase();
            parent.setAttribute(subStr1, val);
        }
    }
    
    private void processYAttribute(String key, String val){
        XDOElement ft = null;
        switch (key.charAt(7)) {
        case 'F':// for keyStr: chartY[1|2]Font[eta]
          // Position 6 holds the axis digit, so "chartY2Font..." uses the Y2 tick label; any digit
          // other than '1' is treated as axis 2.
          Chart.Type tickLabel = (key.charAt(6) == '1' ? Chart.Y1TICK_LABEL
                                                  : Chart.Y2TICK_LABEL);
                processFont(tickLabel, key.substring(7), val);
            break;
        case 'L':  // property starting with "chartY[1|2]L"
                processAxisLine(key, val);
            break;
        case 'M':  // Min, Max
                processAxisMaxMin(key, val);
            break;
        case 'T':
            // Position 11 'S' matches "chartY1TickStep"; other T-keys are titles with the
            // twelve-character "chartY1Title" prefix removed.
            if (key.charAt(11) == 'S')  // chartY[1|2]TickStep
                processAxisTickStep(key, val);
            else {
              Chart.Type ty = key.charAt(6) == '1' ? Chart.Y1TITLE : Chart.Y2TITLE;
              processTitle(ty, key.substring(12), val);
            }
            break;
        default:
            sLog.warning("In processYAttribute, not supported: " + key);
        }    
    }
    
    /**
     * "chartY1TickStep" has length 15 and sets "majorTickStep"; any non-empty value also turns off
     * the automatic step that init enabled.
     */
    private void processAxisTickStep(String key, String val) {
      Chart.Type ty = key.charAt(6) == '1' ? Chart.Y1AXIS : Chart.Y2AXIS;
      XMLElement ym = getPropertyElement(ty);
      if (val != null && val.length() > 0) {
        if (key.length() == 15)
          ym.setAttribute("major" + key.substring(7), val);
        ym.setAttribute("majorTickStepAutomatic", "false");
      }
    }
    
    /**
     * A 15-character key such as "chartY1MaxValue" sets "axisMaxValue", and positions 7 to 10 give
     * "axisMaxAutoScaled" = "false", overriding init; empty values change nothing.
     */
    private void processAxisMaxMin(String key, String val){
      Chart.Type ty = key.charAt(6) == '1' ? Chart.Y1AXIS : Chart.Y2AXIS;
      XMLElement ym = getPropertyElement(ty);
      if (val != null && val.length() > 0) {
          if (key.length() == 15)
            ym.setAttribute("axis" + key.substring(7), val);
          ym.setAttribute("axis"+  key.substring(7, 10) + "AutoScaled", "false");
      }
    }
    
    private void processAxisLine(String key, String val){
      Chart.Type ty = (key.charAt(6) == '1' ? Chart.Y1AXIS : Chart.Y2AXIS);
      XMLElement ym = getPropertyElement(ty);
      // Adds an "l" to the tail after position 8, so "chartY1LineColor" sets "lineColor".
      ym.setAttribute("l" + key.substring(8), val);
    }
    
    private void processPlotAreaYAttribute(String key, String val) {
      // Position 14 is the axis digit after "chartPlotAreaY"; only 1 and 2 are accepted.
      if (key.charAt(14) != '1' && key.charAt(14) != '2')
        sLog.warning("Not supported graph property: " + key);
      else{
        Chart.Type tp = (key.charAt(14) == '1') ? Chart.Y1MAJOR_TICK : 
                                 Chart.Y2MAJOR_TICK;
        XMLElement yMajorTick = getPropertyElement(tp);
        setMajorTickAttribute(yMajorTick, key, val);          
      }
    }

  /**
   * Returns the first non-empty repeatWith select of the RowLabels element, else of the ColLabels
   * element, else the parent of the first binding's select under DataValues; returns null when
   * none is found.
   */
  public String getMaximalCommonPath(XDOLocalGridData node) {
    NodeList nr = node.getChildrenByTagName("RowLabels");
    String path = null;
    if (nr != null && nr.getLength() > 0) {
      path = getSelectPath((XDOElement)nr.item(0));
      if (path != null && path.length() > 0)
        return path;
    }
    if (path == null || path.length() == 0) {
      NodeList nc = node.getChildrenByTagName("ColLabels");
      path = getSelectPath((XDOElement)nc.item(0));
      if (path != null && path.length() > 0)
        return path;
    }
    if (path == null || path.length() == 0) {
      NodeList nd = node.getChildrenByTagName("DataValues");
      XDOElement dataVals = (XDOElement)nd.item(0);
      // Requires RowData, repeatWith and binding children directly under DataValues, and takes the
      // select of the first binding.
      NodeList nd1 = dataVals.getChildrenByTagName("RowData");
      if (nd1 != null && nd1.getLength() > 0) {
        nd1 = dataVals.getChildrenByTagName("repeatWith");
        if (nd1 != null && nd1.getLength() > 0) {
          nd1 = dataVals.getChildrenByTagName("binding");
          if (nd1 != null && nd1.getLength() > 0) {
            XDOElement bind = (XDOElement)(nd1.item(0));
            path = bind.getAttribute("select");
            if (path != null && path.length() > 0)
              return parentPath(path);
          }
        }
      }
    }
    return null;
  }

  public Element makeColumnLabel(IResultNodeFactory xslNodeFactory) {
    XDODocument doc = mFactory.getDocumentNode();
    Element label =  doc.createElement("Label");
    // check the gauge label
    if (mGaugeColLabel != null) {
      ((XMLElement)label).setTextContent(mGaugeColLabel);
      return label;
    }
    // Without a gauge column label, emits one value-of per column dimension with a separator
    // between them, so three dimensions give value, separator, value, separator, value; the
    // separator is the Y separator variable when set, else "$_SEP".
    int dim = mColDimInfo.size();        
    String _SEP = "$_SEP";
    if (this.mYSeparator != null)
      _SEP = "$" + mYSeparator.getAttribute("name");
    for (int k=0; k<dim; k++) {
      Element v = xslNodeFactory.createElement("value-of");
      String select = "current()/" + Chart.TUPLE_MEMBER[k];
      select = getTransformedValue(k, select, false);
      v.setAttribute("select", select);
      label.appendChild(v);
      if (k < dim -1) {
        Element sep = xslNodeFactory.createElement("value-of");
        sep.setAttribute("select", _SEP);
        label.appendChild(sep);
      }
    }
    return label;
  }
  
  public Element makeRowLabel(IResultNodeFactory xslNodeFactory, int dim){
    XDODocument doc = mFactory.getDocumentNode();
    Element label =  doc.createElement("Label");
    String _SEP = "$X_SEP";
    // Unlike makeColumnLabel, the selects carry no "current()/" prefix and the separator is always
    // "$X_SEP"; a dim of 0 yields an empty Label.
    for (int k=0; k<dim; k++) {
      Element v = xslNodeFactory.createElement("value-of");
      String select = Chart.TUPLE_MEMBER[k];
      select = getTransformedValue(k, select, true);
      v.setAttribute("select", select);
      label.appendChild(v);
      if (k <  dim -1) {
          Element sep = xslNodeFactory.createElement("value-of");
          sep.setAttribute("select", _SEP);
          label.appendChild(sep);
      }
    }
    return label;
  }
  
  public Element createLabel(IResultNodeFactory xslNodeFactory, int dim, boolean isRow) {
    XDODocument doc = mFactory.getDocumentNode();
    Element label =  doc.createElement("Label");
    // The separator is the X variable for rows and the Y variable for columns, falling back to
    // "$_SEP" when the matching one is unset.
    String _SEP = "$_SEP";
    if (isRow && mXSeparator != null)
      _SEP = "$" + mXSeparator.getAttribute("name");
    if (!isRow && mYSeparator != null)
      _SEP = "$" + mYSeparator.getAttribute("name");
    for (int k=0; k<dim; k++) {
      Element v = xslNodeFactory.createElement("value-of");
      // Rows read mDimPaths and columns read mDimVars, each taking the first item with "[1]".
      String varName = isRow ? mDimPaths[k] : mDimVars[k];
      v.setAttribute("select", varName + "[1]");
      label.appendChild(v);
      if (k <  (dim -  1)) {
        Element sep = xslNodeFactory.createElement("value-of");
        sep.setAttribute("select", _SEP);
        label.appendChild(sep);
      }
    }
    return label;
  }
  
  public Element createMeasureCell(IResultNodeFactory xslNodeFactory,
                                   String func, String measureField, int dim){ 
    String pred = "";
    // Joins each column dimension's group-by with its dimension path, so two dimensions give
    // "g0=p0 and g1=p1".
    for (int k=0; k< dim; k++) {
       DimensionInfo dimInfo = mColDimInfo.get(k);
       String grb = dimInfo.getGroupBy();
       pred += (grb + "=" + this.mDimPaths[k]);
       if (k < dim - 1)
           pred += " and ";
    }
      
    XDODocument doc = mFactory.getDocumentNode();
    Element cell =   doc.createElement("Cell");

    Element v = xslNodeFactory.createElement("value-of");
    // With no row dimension the aggregate runs over the $ctxSet variable, otherwise over the
    // current group, so func "sum" and measure "AMT" give "sum($ctxSet[g0=p0]/AMT)".
    String setStr = (this.getRowDimension() == 0 ? "($ctxSet[" : "(current-group()[");
    String sel = func + setStr +  
                 pred + "]/" + measureField + ")";
    v.setAttribute("select", sel);
    
    cell.appendChild(v);     
    return cell; 
  }
  
  public void attachTupleTree(IResultNodeFactory factory, Element parent, 
                              XDOElement ctx, String varName, boolean isRow){
    Element tupleTree =  factory.createElement("variable");
    tupleTree.setAttribute("name", varName);
    // Wraps the whole for-each-group nest, starting at dimension 0 from the context variable, in a
    // variable named varName appended to parent.
    getColumnDimension();
    getRowDimension();
    Element fg = makeForEachGroup(0, factory, ctx, null, isRow, true);
    tupleTree.appendChild(fg);
    parent.appendChild(tupleTree);
  }
  
  public String getSelectPath(XDOElement node) {
    NodeList nl = node.getChildrenByTagName("repeatWith");
    String path = null;
    if (nl != null && nl.getLength() > 0) {
      XDOElement rep = (XDOElement)nl.item(0);
      path = rep.getAttribute("select");
    }
    return path;
  }
  /**
   * Builds a value-of for the given measure over "$argv", hands it to the four-argument
   * makeTuplesForEach overload, and appends the cell inside the loop that overload returns.
   */
  public Element makeTuplesForEach(XslNodeFactory factory, int measureIndex) {
    XDODocument doc = factory.getDocumentNode();
    Element cell =   doc.createElement("Cell");

    Element velem = mXslNodeFactory.createElement("value-of");
    String func = getMeasureValueOfSelect("$argv", measureIndex, false);
    velem.setAttribute("select", func);

    Element forEach = makeTuplesForEach(factory, cell, velem, measureIndex);
    forEach.appendChild(cell);
    return forEach;
  }
  
  /**
   * Recursive: level index groups by the index-th row or column dimension and nests the next level
   * inside, with the tuple at the innermost level. The top level selects the context variable and
   * inner levels select current-group(). Each level binds var_index to its group key, which
   * createTuple reads as $var_k[1]. Two dimensions give for-each-group(g0){var_0,
   * for-each-group(g1){var_1, tuple}}.
   */
  private Element makeForEachGroup(int index, IResultNodeFactory xslNodeFactory,
                                   XDOElement ctx, Element tuple, boolean isRow, boolean isTopLoop){
      List dimInfoList = isRow? mRowDimInfo: mColDimInfo;
      DimensionInfo dimInfo = (DimensionInfo)dimInfoList.get(index);
      Element forEachGroup =  xslNodeFactory.createElement("for-each-group");
      String fieldPath = dimInfo.getFieldPath();
      //change select path
      String sel = isTopLoop ? "$" + ctx.getAttribute("name") : "current-group()";
      forEachGroup.setAttribute("select", sel);
      // The group-by expression is the field path made relative to the chart context path by
      // XDOUtil.getGroupBy; the same expression drives the optional sort and the var_index value.
      String groupBy = XDOUtil.getGroupBy(mChartModelContextPath, fieldPath);
      forEachGroup.setAttribute("group-by", groupBy);
      // Sorting uses the dimension's field type as the data-type and its sort order, and is added
      // before the variable so it applies to the grouping.
      if (dimInfo.needSort() ) {
          Element sort = xslNodeFactory.createElement("sort");
          sort.setAttribute("select", groupBy);
          String data_type = dimInfo.getFieldType();
          String sortOrder = dimInfo.getSortOrder();
          sort.setAttribute("data-type", data_type);
          sort.setAttribute("order", sortOrder);
          forEachGroup.appendChild(sort);  
      } 
      Element var = xslNodeFactory.createElement("variable");
      String varValueName = "var_" + index;
      var.setAttribute("name", varValueName);
      var.setAttribute("select", groupBy);
      forEachGroup.appendChild(var);
      int dim = isRow ? getRowDimension() : getColumnDimension();
      String varValuePredicate = null;
      // A predicate is looked up only when unused predicates exist; at the innermost row level it
      // becomes an if test around the tuple.
      if (mUnusedPredicateMap != null && mUnusedPredicateMap.size() >0) {
        varValuePredicate = getVarValuePredicate(groupBy, fieldPath, varValueName);
      }
      if (index < dim - 1) {
          Element innerFg = makeForEachGroup(index + 1,xslNodeFactory, ctx, 
                                             tuple, isRow, false);
          forEachGroup.appendChild(innerFg);
      }
      else  if (varValuePredicate != null && isRow) {      
        // Only row groupings are filtered this way; column groupings at the innermost level append
        // the tuple directly.
        Element ifElement = xslNodeFactory.createElement("if");
        forEachGroup.appendChild(ifElement);
        ifElement.setAttribute("test", varValuePredicate);
        ifElement.appendChild(tuple);        
      }
      else {
        forEachGroup.appendChild(tuple);
      }
      return forEachGroup;
  }
  
  private String getVarValuePredicate(String groupBy, String fieldPath, String varValueName) {
    String predicate = null;
    if (mUnusedPredicateMap != null && mUnusedPredicateMap.size() > 0 && 
        groupBy != null && groupBy.contains("/")) {
      // Takes the first entry whose key equals the field path; this runs only when the group-by
      // contains a slash.
      for(Iterator it = mUnusedPredicateMap.entrySet().iterator(); it.hasNext();){
        Map.Entry<String, String> ent = (Map.Entry<String, String>)it.next();
        if (ent.getKey().equals(fieldPath)) {
          predicate = ent.getValue();
          break;
        }
      }
    }
    if (predicate != null) {
      int ind = fieldPath.lastIndexOf("/") + 1;
      String fldName = fieldPath.substring(ind);
      // Only field references are rewritten, not quoted literals or function names, e.g.
      // fieldPath "/R/G/REGION" with "[REGION='East']" becomes "[$var_0='East']".
      predicate = XDOFilterHelper.replaceFieldName(predicate, fldName, "$" + varValueName);
      // Strips the outer brackets so the predicate can be used as a test expression; returns null
      // when no entry matched.
      predicate = predicate.substring(1, predicate.length() - 1);
    }    
    return predicate;
  }
  
  private String getDimensionEndCtxPath(boolean isRow) {
    String endCtxPath = isRow ? mRowDimEndCtxPath : mColDimEndCtxPath;
    int dimCnt = isRow? getRowDimension() : getColumnDimension();
    // Computed once per side and cached; with no dimensions it returns the cached empty string.
    if (endCtxPath.length() == 0 && dimCnt > 0) {
      endCtxPath = this.getChartModelContextPath();
      for (int i = 0; i < dimCnt; i++) {
        String currCtx = isRow ? getRowDimensionSelect(i) : getColumnDimensionSelect(i);
        String[] result = XDOUtil.pathDifferenceOffsets(endCtxPath, currCtx);
        // Starting from the chart context path, the candidate is replaced by a dimension's select
        // whenever XDOUtil.pathDifferenceOffsets reports an empty second part and a non-empty
        // third part.
        if (result[1].length() == 0 && result[2].length()  > 0)
          endCtxPath = currCtx;
      }
      if (isRow)
        mRowDimEndCtxPath = endCtxPath;
      else
        mColDimEndCtxPath = endCtxPath;
    }
    return endCtxPath;
  }
  
  public Element makeCompositeTuple(IResultNodeFactory xslNodeFactory, int dim, 
                                    Element ctx, String varName, boolean isRow){
    XDODocument doc = xslNodeFactory.getDocumentNode();
    int cdim = getColumnDimension();
    int rdim = getRowDimension();
    String groupCtxPath = getChartModelContextPath();
    // Row tuple variables, named with the "r-tuples" prefix, use the row end path, and "c-tuples"
    // ones use the column end path.
    if (rdim > 0 && varName.startsWith("r-tuples"))          
      groupCtxPath = getDimensionEndCtxPath(true);
    if (cdim > 0 && varName.startsWith("c-tuples"))
      groupCtxPath = getDimensionEndCtxPath(false);
    Element tuple = createTuple(xslNodeFactory, dim, mChartModelContextPath);
    // When a row tuple is built and both kinds of dimension exist, one more member at position
    // rdim holds a nested grouping over the column dimensions, so each row tuple carries its
    // column sub-tuples.
    if (isRow && cdim >= 1 && rdim >= 1) {
      Element secondMemeber =  doc.createElement(Chart.TUPLE_MEMBER[rdim]);
      tuple.appendChild(secondMemeber);
      String colEndCtxPath = getDimensionEndCtxPath(false);
      // Moves the group context down to the column end path under the same offset rule used in
      // getDimensionEndCtxPath.
      String[] offsets = XDOUtil.pathDifferenceOffsets(groupCtxPath, colEndCtxPath);
      if (offsets[1].length() == 0 && offsets[2].length() > 0)
        groupCtxPath = colEndCtxPath;
      
      // inner loop
      Element innerTuple = createTuple(xslNodeFactory, cdim, mChartModelContextPath);
      Element forEachGroup = makeForEachGroup(0, xslNodeFactory, (XDOElement)ctx,
                                              innerTuple, false, false);
      secondMemeber.appendChild(forEachGroup);
    }
    Element tupleTree =  xslNodeFactory.createElement("variable");
    tupleTree.setAttribute("name", varName);
    // The outer grouping starts from the context variable, and the tuple ends up inside its
    // innermost level.
    Element fg = makeForEachGroup(0, xslNodeFactory, (XDOElement)ctx,
                                  tuple, isRow, true);
    tupleTree.appendChild(fg);
    return tupleTree;
  }
  
  /**
   * Fills members 0 to dim-1 from $var_0[1] and on, which makeForEachGroup binds, then adds one
   * member per measure in mMeasureInfo order.
   */
  public Element createTuple(IResultNodeFactory xslNodeFactory, int dim, String groupCtxPath) {
    int nMeasures = mMeasureInfo.size();
    XDODocument doc = xslNodeFactory.getDocumentNode();
    Element tuple =  doc.createElement("tuple");
    for (int k=0; k<dim; k++) {
      Element v  = doc.createElement(Chart.TUPLE_MEMBER[k]);
      Element val = xslNodeFactory.createElement("value-of");
      val.setAttribute("select", "$var_" + k + "[1]");
      v.appendChild(val);
      tuple.appendChild(v);
    }
    
    // evaluate measures
    for (int j=0; j<nMeasures; j++) {
      MeasureInfo measure = mMeasureInfo.get(j);  
      XMLElement formulaNode = measure.getFormulaNode();
      String fld = measure.getLeafField();
      Element v  = doc.createElement(Chart.MEASURE_MEMBER[j]);
      Element val = xslNodeFactory.createElement("value-of");
      String func = measure.getFormula();
      // Sum aggregates skip empty values, so field "AMT" becomes "AMT[.!='']".
      if ("sum".equals(func))
        fld +=  this.mFilterEmptyElement; 
      String parentPath = "current-group()";
      // Without a formula the aggregate runs over the current group; when XDOUtil.pathMinus of the
      // field's context minus the group path gives a non-empty diff such as "L", the select
      // becomes "sum(current-group()/L//AMT[.!=''])".
      if (formulaNode == null) {
        String fldPath = measure.getFieldPath();
        String fldCtxPath = fldPath.substring(0, fldPath.lastIndexOf("/"));
        String diff = XDOUtil.pathMinus(fldCtxPath, groupCtxPath);
        if (diff == null || diff.length() <=0) {
          diff = XDOUtil.pathMinus(groupCtxPath, fldCtxPath);
        } else {
          parentPath = "current-group()/" + diff + "/";
        }
        val.setAttribute("select", func + "(" + parentPath + "/" + fld + ")");
      } else {
        // With a formula, exprVar holds the evaluated expression tree, or a plain aggregate
        // wrapped in an expression element when evaluation returns null.
        Element var = doc.createElement("xsl:variable");
        var.setAttribute("name", "exprVar");
        Element expr0 = XDOFormulaHelper.evaluateFilteredFormulaExpression(doc, formulaNode,
                                            groupCtxPath, parentPath, mUnusedPredicateMap, true);
        if (expr0 == null) {
          expr0 = doc.createElement(XDOFormulaHelper.EXPR);
          Element val0 = xslNodeFactory.createElement("value-of");
          val0.setAttribute("select", func + "(" + parentPath + "/" + fld + ")");
          expr0.appendChild(val0);
        }
        var.appendChild(expr0);
        v.appendChild(var);
        // The val variable is filled by calling the evalExpr template on $exprVar/expr, and the
        // member's value-of outputs $val.
        Element varVal = doc.createElement("xsl:variable");
        varVal.setAttribute("name", "val");
        v.appendChild(varVal);
        Element callTemplate = doc.createElement("xsl:call-template");
        callTemplate.setAttribute("name", "evalExpr");
        varVal.appendChild(callTemplate);
        Element withParam = doc.createElement("xsl:with-param");
        withParam.setAttribute("name", "exprNode");
        withParam.setAttribute("select", "$exprVar/expr");
        callTemplate.appendChild(withParam);
        val.setAttribute("select", "$val");
      }
      v.appendChild(val);
      tuple.appendChild(v);
    }
    return tuple;      
  }

  /**
   * Field path to bracketed predicate; a non-empty map makes innermost row groupings test the
   * predicate and is also passed to formula evaluation in createTuple.
   */
  public void setUnusedPredicateMap(Map<String, String> unusedPredicateMap){
    mUnusedPredicateMap = unusedPredicateMap;
  }
  
  public Map<String, String> getUnusedPredicateMap(){
    return mUnusedPredicateMap;
  }
 }
