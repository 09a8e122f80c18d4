/*
 * Turns a chart or gauge element of a layout template into the property maps, axis formats and
 * field bindings that callers read back through the getters. Construction first parses the Graph
 * element's LocalGridData into row-label, column-label and measure bindings, then sorts the
 * element's flat attribute map into graph-node attributes, per-element font and generic attribute
 * maps, series settings, axis settings and number formats. Several passes remove the keys they
 * consume from the shared attribute map, so the final catch-all loop only sees what is left, and
 * keys it cannot place are logged as warnings. Once both steps are done, the constructor derives
 * default measure labels, the combined field list and context path, and one running-total
 * accumulator per measure.
 */
package oracle.xdo.template.online.dms.service.xpt;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Logger;

import oracle.xdo.template.online.dms.api.DataQueryRequest;
import oracle.xdo.template.online.dms.api.internal.ChartTemplate;
import oracle.xdo.template.online.dms.api.internal.ReportTemplate;
import oracle.xdo.template.online.dms.api.internal.Template;
import oracle.xdo.template.online.dms.common.BusinessContext;
import oracle.xdo.template.online.dms.common.DMSLoggerManager;
import oracle.xdo.template.online.dms.common.IData;
import oracle.xdo.template.online.dms.common.internal.BindingInfo;
import oracle.xdo.template.online.dms.formula.ExpressionContext;
import oracle.xdo.template.online.dms.formula.ExpressionHandler;
import oracle.xdo.template.online.dms.util.DMSDataUtil;
import oracle.xdo.template.online.dms.util.DMSXmlUtil;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Chart or gauge template built on the grid template: the grid supplies the attribute map, field
 * counters and summary handling, and this class maps everything onto graph-specific structures.
 */
public class XPTChart extends XPTGrid implements ChartTemplate {
  /**
   * Set only in processChartProperties: true when a column label is a DATE and the chartTimeAxis
   * attribute is not "false".
   */
  boolean bHasTimeAxis = false;
    protected static Logger sLog =
        DMSLoggerManager.getLogger("oracle.xdo.template.online.dms.service.xpt");
  /**
   * Graph type names of the line family, plus the vertical combination type.
   */
  static Set<String> sTypesForLineGraph = new TreeSet<String>();
  private String mChartNullAsZero = "true";
  static {
    sTypesForLineGraph.add("LINE_HORIZ_ABS");
    sTypesForLineGraph.add("LINE_HORIZ_ABS_2Y");
    sTypesForLineGraph.add("LINE_HORIZ_ABS_SPLIT2Y");
    sTypesForLineGraph.add("LINE_HORIZ_PERCENT");
    sTypesForLineGraph.add("LINE_HORIZ_STACK");
    sTypesForLineGraph.add("LINE_HORIZ_STACK_2Y");
    sTypesForLineGraph.add("LINE_HORIZ_STACK_SPLIT2Y");

    sTypesForLineGraph.add("LINE_VERT_ABS");
    sTypesForLineGraph.add("LINE_VERT_ABS_2Y");
    sTypesForLineGraph.add("LINE_VERT_ABS_SPLIT2Y");
    sTypesForLineGraph.add("LINE_VERT_PERCENT");
    sTypesForLineGraph.add("LINE_VERT_STACK");
    sTypesForLineGraph.add("LINE_VERT_STACK_2Y");
    sTypesForLineGraph.add("LINE_VERT_STACK_SPLIT2Y");

    sTypesForLineGraph.add("LINE_SELECT_POINT");

    sTypesForLineGraph.add("COMBINATION_VERT_ABS");
  }
  /**
   * Maps the chartPlotAreaDataLabelPosition value to the marker text placement constant, e.g.
   * "CENTER" becomes "MTP_CENTER"; a value not in this map yields null.
   */
  static Map<String, String> sDataLabelPositionMap;
  static {
    sDataLabelPositionMap = new TreeMap<String, String>();
    sDataLabelPositionMap.put("CENTER", "MTP_CENTER");
    sDataLabelPositionMap.put("OUTSIDE", "MTP_OUTSIDE_MAX");
    sDataLabelPositionMap.put("MAX_EDGE", "MTP_ON_MAXEDGE");
    sDataLabelPositionMap.put("INSIDE_MIN", "MTP_INSIDE_MIN");
    sDataLabelPositionMap.put("INSIDE_MAX", "MTP_INSIDE_MAX");

  }
	/**
	 * Attribute keys removed from the attribute map and turned into Y1/Y2 number formats before
	 * the main property loop runs, so that loop never sees them.
	 */
	static Set<String> sY1OrY2ViewFormatPropertyKeys;
	static {
		// note: Y1AxisLabeles' format can be inherited from its' data label by default
		sY1OrY2ViewFormatPropertyKeys = new TreeSet<String>();
		sY1OrY2ViewFormatPropertyKeys.add("chartPlotAreaDataDecimals");
		sY1OrY2ViewFormatPropertyKeys.add("chartY1DataDecimals");
		sY1OrY2ViewFormatPropertyKeys.add("chartY1AxisDecimals");
		sY1OrY2ViewFormatPropertyKeys.add("chartY1AxisVisible");
		sY1OrY2ViewFormatPropertyKeys.add("chartY2DataDecimals");
		sY1OrY2ViewFormatPropertyKeys.add("chartY2AxisDecimals");
    sY1OrY2ViewFormatPropertyKeys.add("chartY2AxisVisible");
    sY1OrY2ViewFormatPropertyKeys.add("chartY1Format");
		sY1OrY2ViewFormatPropertyKeys.add("chartY2Format");
		sY1OrY2ViewFormatPropertyKeys.add("chartY1CurrencySymbol");
		sY1OrY2ViewFormatPropertyKeys.add("chartY2CurrencySymbol");
	}

  /**
   * Number formats for the axis tick labels; processY1OrY2ViewFormatPropertyKeys copies the
   * data-label formats over them, so a data-label entry wins over an axis entry with the same key.
   */
  Map<String, String> mY1AxisViewFormatAttributes = new TreeMap<String, String>();

  Map<String, String> mY2AxisViewFormatAttributes = new TreeMap<String, String>();

  /**
   * Number formats for the data values on each Y axis, filled from the decimals, format and
   * currency keys.
   */
  Map<String, String> mY1ViewFormatAttributes = new TreeMap<String, String>();
  Map<String, String> mY2ViewFormatAttributes = new TreeMap<String, String>();

  boolean bY1AxisLogScaling;
  boolean bY2AxisLogScaling;

  String mDefaultLogarithmicBase = "10";

  boolean bX1AxisVisible = true;
  boolean bY1AxisVisible = true;
  boolean bY2AxisVisible = true;

  /**
   * Default separator for both the X1 labels and the legend labels, also used when a separator
   * attribute is given but empty.
   */
  static String sDimensionSeparator;

  static {
    sDimensionSeparator = "-";
  }

  String mSliceLabelFormat = null;
  /**
   * Font attribute names accepted after a "Font" prefix is stripped from a property key; any other
   * name is logged and dropped.
   */
  static Set<String> sGraphFontAttributes ;
  static {
    sGraphFontAttributes = new TreeSet<String>();
    sGraphFontAttributes.add("name");
    sGraphFontAttributes.add("style");
    sGraphFontAttributes.add("size");
    sGraphFontAttributes.add("fontColor");
    sGraphFontAttributes.add("graphProportionalFontSize");
    sGraphFontAttributes.add("bold");
    sGraphFontAttributes.add("italic");
    sGraphFontAttributes.add("underline");

  }
  private static Set<String> sViewFormatAttributeKeys;
	static {
		sViewFormatAttributeKeys = new TreeSet<String>();
		sViewFormatAttributeKeys.add("ISOC");
		sViewFormatAttributeKeys.add("numberType");
		sViewFormatAttributeKeys.add("numberTypeUsed");
		sViewFormatAttributeKeys.add("decimalDigit");
		sViewFormatAttributeKeys.add("decimalDigitUsed");
		sViewFormatAttributeKeys.add("currencySymbol");
		sViewFormatAttributeKeys.add("currencySymbolUsed");
		sViewFormatAttributeKeys.add("oracleDateFormat");
		sViewFormatAttributeKeys.add("oracleDateFormatUsed");
		sViewFormatAttributeKeys.add("javaDateFormat");
		sViewFormatAttributeKeys.add("javaDateFormatUsed");
	}
  public static final float CHART_DPI_RATIO = 1.3333334F;
  String mGraphType = null;
  private Map<String, String> mViewFormatAttributes =
    new TreeMap<String, String>();
  private HashSet<String> mSeriesMarkerShapes = new HashSet<String>();
  private HashSet<String> mSeriesLineStyles = new HashSet<String>();

  private Set<String> mGaugeChildPropertyHints = new TreeSet<String>();

  /**
   * Map fields below that start as null are created during construction by the property pass that
   * owns them.
   */
  Map<String, String> mChartObjectAttributes = null;

  Map<String, String> mX1TitleProperties = null;

  /**
   * Keyed by the series prefix such as "chartSeries2"; each value holds the zero-based "id" plus
   * the series attributes.
   */
  Map<String, Map<String, String>> mSeriesElementAttributesMap = null;
  /**
   * Element name (e.g. "Title", "PlotArea", "LegendArea", "Y1Axis") to that element's plain
   * attributes, created on demand.
   */
  Map<String, Map<String,String>> mGenericAttributesMap =
    new TreeMap<String, Map<String, String>>();

  Map<String, String> mGraphNodeAttributes = null;
  /**
   * Legend labels keyed by zero-based measure index: chartLegendLabel1 is stored under 0.
   */
  Map<Integer, String> mChartLegendLabels = new TreeMap<Integer, String>();
  Map<String, Map<String, String>> mGaugeChildProperties =
    new TreeMap<String, Map<String, String>>();
  Map<String, String> mGraphChildProperties = null;

  String mGaugeName = null;
  String mGaugeMeasureTitle = null;
  String mGaugeTitle = null;
  String mFoImageWidth = null;
  String mFoImageHeight = null;
  String mImageWidth = null;
  String mImageHeight = null;

  List<XPTRepeatableField> mXPTRowLabels = null;
  List<XPTRepeatableField> mXPTColumnLabels = null;
  List<XPTAggregateField> mXPTMeasureBindings = null;
  String mMeasureNames = null;
  List<String> mMeasureFieldLabels = null;

  /**
   * Element name (e.g. "Y1Title", "O1TickLabel", "MarkerText") to its font and text attributes.
   */
  Map<String, Map<String, String>> mGraphFontProperties =
    new TreeMap<String, Map<String, String>>();

  XMLElement mXptGraphNode = null;
  boolean bIsGauge = false;
  /**
   * One entry per measure binding in the same order: 0.0 when the measure has a running total, NaN
   * otherwise.
   */
  List<Double> mCumulator = new ArrayList<Double>();

  private String mChartX1Separator = sDimensionSeparator;
  private String mChartLegendLabelSeparator = sDimensionSeparator;
  private Map<String, String> mY1AxisAttributes = new TreeMap<String, String>();
  private Map<String, String> mY2AxisAttributes = new TreeMap<String, String>();
  /**
   * Chart attribute key to the axis attribute it sets, e.g. chartY1MaxValue to axisMaxValue; the
   * visible keys map to an empty string, which has no companion flag.
   */
  private Map<String, String> mY1AxisOrY2AxisProperties =
    new TreeMap<String, String>();
  /**
   * Axis attribute to its companion flag: setting axisMaxValue writes axisMaxAutoScaled="false",
   * and scaledLogarithmic maps to logarithmicBase.
   */
  private Map<String, String> mAxisAttributeMapping =
    new TreeMap<String, String>();


	/**
	 * Time-axis formats; they start under chart-prefixed keys and are renamed to "timeAxis..."
	 * keys only when a date column exists.
	 */
	Map<String, String> mTimeAxisFormatProperties = null;
	/**
	 * Data type of each column label in binding order; falls back to the expression's type when
	 * the business context knows no type for the field.
	 */
	private List<IData.TYPE> mColLabelsType = new ArrayList<IData.TYPE>();
	private List<IData.TYPE> mRowLabelsType = new ArrayList<IData.TYPE>();
	private boolean bIsPieOrRing = false;
  public boolean isPieOrRing() {
    return bIsPieOrRing;
  }

  /**
   * Taken from the "alt" attribute in __init; stays empty when the attribute is absent.
   */
  private String mAltText = "";
  

  /**
   * All four constructors delegate to the matching grid constructor and then run __init; the ones
   * with a DataQueryRequest leave mDataRequest set, which __init checks.
   */
  public XPTChart(XMLElement xptChartElement,
                  BusinessContext businessContext, boolean isGauge) {
    super(xptChartElement, businessContext);
    __init(isGauge);
  }

  public XPTChart(XMLElement xptChartElement,
                  BusinessContext businessContext,
                  DataQueryRequest dataRequest, boolean isGauge) {
    super(xptChartElement, businessContext, dataRequest);
    __init(isGauge);
  }

  public XPTChart(XMLElement xptChartElement,
                  ReportTemplate reportTemplate, boolean isGauge) {
    super(xptChartElement, reportTemplate);
    __init(isGauge);
  }
  
  public XPTChart(XMLElement xptChartElement,
          BusinessContext businessContext, boolean isGauge, DataQueryRequest dataResquest) {
    super(xptChartElement, businessContext, dataResquest);
    __init(isGauge);
  }

  /**
   * Order matters: the pie/ring flag must be known before properties are processed, bindings must
   * be parsed before labels are derived, and legend labels and title fonts must exist before the
   * measure labels are built.
   */
  private void __init(boolean isGauge) {
    // Removed so the property loop does not log it as unsupported.
    String altText = getAttributes().remove("alt");
    if (altText != null) {
      mAltText = altText;
    }

    // chartGType is read, not removed, so populateGraphNodeAttibutes later also stores it as
    // graphType.
    mGraphType = getGraphType();
	if (mGraphType != null) {
      bIsPieOrRing = mGraphType.equals("PIE") || 
          mGraphType.equals("RING") || mGraphType.equals("PIE_MULTI");
    }
	bY1AxisLogScaling = false;
    bY2AxisLogScaling = false;
    
    Map<String, String> chartAttrs = getAttributes();
    // Pulled out of the map before the property loop so it is kept as-is and not warned about.
    mSliceLabelFormat = chartAttrs.remove("chartPieSliceFormat");
	
	// Defaults for the five time-axis formats; processTimeAxisFormat replaces them with the given
	// values when the chart has a date column.
	mTimeAxisFormatProperties = new TreeMap<String, String> ();
	mTimeAxisFormatProperties.put("chartTimeAxisTimeFormat", "AUTOMATIC");
	mTimeAxisFormatProperties.put("chartTimeAxisDayFormat", "AUTOMATIC");
	mTimeAxisFormatProperties.put("chartTimeAxisMonthFormat", "AUTOMATIC");
	mTimeAxisFormatProperties.put("chartTimeAxisQuarterFormat", "AUTOMATIC");
	mTimeAxisFormatProperties.put("chartTimeAxisYearFormat", "AUTOMATIC");
    
    
    // The gauge hint names drive populateGaugeChildProperties; only keys in this set are treated
    // as gauge child properties.
    mTemplateType = isGauge ? Template.TYPE.GAUGE : Template.TYPE.CHART;
    mGaugeChildPropertyHints.add("gaugeBackgroundFillColor");
    mGaugeChildPropertyHints.add("gaugeIndicatorType");
    mGaugeChildPropertyHints.add("gaugeIndicatorFillColor");
      mGaugeChildPropertyHints.add("gaugeLegendAreaVisible");
    mGaugeChildPropertyHints.add("gaugeThreshold1FillColor");
    mGaugeChildPropertyHints.add("gaugeThreshold1MaxValue");
    mGaugeChildPropertyHints.add("gaugeThreshold2FillColor");
    mGaugeChildPropertyHints.add("gaugeThreshold2MaxValue");
    mGaugeChildPropertyHints.add("gaugeThreshold3FillColor");
    
    // Allowed values for a series markerShape and lineStyle; other values are ignored without a
    // warning.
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
	// Max, min and tick step settings per Y axis start auto-scaled; an explicit value flips the
	// matching flag to "false".
	mY1AxisOrY2AxisProperties.put("chartY1MaxValue", "axisMaxValue");
	mY1AxisOrY2AxisProperties.put("chartY1MinValue", "axisMinValue");
	mY1AxisOrY2AxisProperties.put("chartY2MaxValue", "axisMaxValue");
	mY1AxisOrY2AxisProperties.put("chartY2MinValue", "axisMinValue");
	mY1AxisOrY2AxisProperties.put("chartY1TickStep", "majorTickStep");
	mY1AxisOrY2AxisProperties.put("chartY2TickStep", "majorTickStep");
	mY1AxisAttributes.put("axisMaxAutoScaled", "true");
	mY1AxisAttributes.put("axisMinAutoScaled", "true");
	mY2AxisAttributes.put("axisMaxAutoScaled", "true");
	mY2AxisAttributes.put("axisMinAutoScaled", "true");
	mY1AxisAttributes.put("majorTickStepAutomatic", "true");
	mY2AxisAttributes.put("majorTickStepAutomatic", "true");
	mAxisAttributeMapping.put("axisMaxValue", "axisMaxAutoScaled");
	mAxisAttributeMapping.put("axisMinValue", "axisMinAutoScaled");
	mAxisAttributeMapping.put("majorTickStep", "majorTickStepAutomatic");
	mY1AxisOrY2AxisProperties.put("chartY1AxisLogScaling", "scaledLogarithmic");
	mY1AxisOrY2AxisProperties.put("chartY2AxisLogScaling", "scaledLogarithmic");
	// default value
	mY1AxisAttributes.put("scaledLogarithmic", "false");
	mY2AxisAttributes.put("scaledLogarithmic", "false");
	mAxisAttributeMapping.put("scaledLogarithmic","logarithmicBase");
    mY1AxisOrY2AxisProperties.put("chartY1AxisVisible","");
    mY1AxisOrY2AxisProperties.put("chartY2AxisVisible","");

    // Must be set before init and the property passes, because getRootTagName and the gauge branch
    // depend on it.
    bIsGauge = isGauge;
    boolean debugPrint = false;
    // Both branches end up in init, which parses the row, column and measure bindings.
    if (mDataRequest == null) {

      init(debugPrint);
      
    } else {
      initWithDataRequest(debugPrint);
    }
    
    
    // Charts and gauges each create mGraphNodeAttributes in their own pass, which the label logic
    // below reads.
    if (!isGauge) {
      processChartProperties();
    } else {
      processGaugeProperties();
    }
    // for default labeling purpose
    String graphType = mGraphNodeAttributes.get("graphType");
    // A bar chart with an O1 title, no column labels and at least one row label needs no
    // per-measure labels; for example BAR_VERT_CLUST with O1 title "Sales", zero columns and two
    // rows leaves every measure label empty.
    boolean needMeasureFieldLabel = true;
    String o1Title = "";
    // For BAR_ types the O1Title font map was always stored by processChartProperties, so attrs is
    // not null here.
    if (graphType != null && graphType.startsWith("BAR_")) {
      Map<String,String> attrs = mGraphFontProperties.get("O1Title");
      o1Title = attrs.get("Text");
      if (o1Title != null && o1Title.length() > 0) {
        // bar
        if (mNumColumns == 0 && mNumRows > 0) {
          needMeasureFieldLabel = false;
        }
        
      }
    }
    // Builds one label per measure in binding order: the legend label at the same zero-based index
    // if set, else the binding's field label, else the element name derived from the field ID.
    // With measures A and B and only chartLegendLabel1="Revenue", the result is ["Revenue", label
    // of B].
    if (mMeasureFieldIDs != null && mMeasureFieldIDs.size() > 0) {
      mMeasureFieldLabels = new ArrayList<String>();
      for (int i = 0; i < mMeasureFieldIDs.size(); i++) {
        String label = "";
        if (needMeasureFieldLabel) {
          if (mChartLegendLabels != null) {
            label = mChartLegendLabels.get(i);
            if (label == null || label.isEmpty()) {
              XPTAggregateField aggField =
                mXPTMeasureBindings.get(i);
              label =
                  aggField.hasFieldLabel() ? aggField.getFieldLabel() :DMSXmlUtil.element(mMeasureFieldIDs.get(i));
            }
            }
          } else {
            if(needMeasureFieldLabel && mChartLegendLabels.size() > 0)
              label = mChartLegendLabels.get(i);
            else if (graphType != null && needMeasureFieldLabel && graphType.startsWith("BAR_") && o1Title != null) {
              label = o1Title;               
            }
        }
        mMeasureFieldLabels.add(label);
      }
    }
    // Registers the parsed row, column and measure bindings with the grid so binding lookups see
    // them.
    updateBindingInfoMap(mXPTRowLabels, mXPTColumnLabels, mXPTMeasureBindings);
    if (mFieldIDs == null) {
      mFieldIDs = new ArrayList<String>();
    }
    // When the grid gave no field IDs, they are assembled from row fields, column fields, used
    // data fields and measure IDs that are absolute paths starting with "/".
    if (mFieldIDs.size() == 0) {
      if (mRowFieldIDs != null) {
        mFieldIDs.addAll(mRowFieldIDs);
      }
      if (mColumnFieldIDs != null) {
        mFieldIDs.addAll(mColumnFieldIDs);
      }
      if (mMeasureFieldIDs != null) {
        if (mUsedDataFields != null) {
          for (String fld : mUsedDataFields) {
            mFieldIDs.add(fld);
          }
        }
        for (String fld : mMeasureFieldIDs) {
          if (fld.startsWith("/")) {
            mFieldIDs.add(fld);
          }
        }
      }
    }
    // The longest common context path is only computed when at least one field was collected;
    // otherwise mContextPath is left as the grid set it.
    if (mFieldIDs != null && mFieldIDs.size() > 0) {
      mContextPath = DMSDataUtil.findLongestContextPath(mFieldIDs);
    }

    // Sizes mCumulator to match mXPTMeasureBindings so index i refers to the same measure in both
    // lists.
    if (mXPTMeasureBindings != null) {
      for (int i = 0; i < mXPTMeasureBindings.size(); i++) {
        XPTFormulaBinding bnd =
          (mXPTMeasureBindings.get(i)).getFormulaBinding();
        Double v = bnd.hasRunningTotal() ? 0d : Double.NaN;
        mCumulator.add(v);

      }
    }

    }

  /**
   * Decides whether the Y2Axis entry is worth emitting: true if log scaling is on or any value is
   * "false" (an explicit min/max/step or a hidden axis). The default Y2 map (three "true" flags
   * and scaledLogarithmic "false") returns false.
   */
  boolean hasY1AxisOrY2AxisAttributes(Map<String, String> axisAttributes) {
    for(Map.Entry<String,String>ent:axisAttributes.entrySet()){
      String key=ent.getKey();
      String value=ent.getValue();
      if(key.equals("scaledLogarithmic")){
        if("true".equals(value)){
          return true;
        }
      }else if(key.equals("visible")&&"false".equals(value)){
        return true;
      } else if ("false".equals(value)) {
        return true;
      }
      
    }
    return false;
  }
  /**
   * Returns the live list, so callers that update running totals change the chart's own state.
   */
  public List<Double> getCumulator() {
    return mCumulator;
  }

  @Override
  public Map<String, Map<String, String>> getGraphFontProperties() {
    return mGraphFontProperties;
  }

  public List<XPTAggregateField> getMeasureBindings() {
    return mXPTMeasureBindings;
  }

  /**
   * Maps gauge-level keys onto the Gaugeset node attributes, dropping the gauge prefix for max,
   * min and animation; returns false for any other key.
   */
  private boolean populateGaugesetNodeAttibutes(String key, String value) {
    boolean bSuccess = true;
    if (key.equals("gaugeType")) {
      mGraphNodeAttributes.put(key, value);
    } else if (key.equals("gaugeMaxValue")) {
      mGraphNodeAttributes.put("maxValue", value);
    } else if (key.equals("gaugeMinValue")) {
      mGraphNodeAttributes.put("minValue", value);
    } else if (key.equals("gaugeAnimationOnDisplay")) {
      mGraphNodeAttributes.put("animationOnDisplay", value);
    } else {
      bSuccess = false;
    }
    return bSuccess;
  }

  /**
   * Returns true only for keys in mGaugeChildPropertyHints and files them by child element:
   * Indicator keys go to both Indicator and IndicatorBar, thresholds to Threshold0..2, and
   * background or legend visibility to their own maps.
   */
  private boolean populateGaugeChildProperties(String key, String value) {
    boolean bSuccess = mGaugeChildPropertyHints.contains(key);
    if (bSuccess) {
      // Strips the five-character "gauge" prefix, e.g. "gaugeIndicatorType" becomes
      // "IndicatorType".
      String subkey = key.substring(5);
      if (subkey.startsWith("Indicator")) {
        Map<String, String> indicatorMappedValue =
          mGaugeChildProperties.get("Indicator");
        Map<String, String> indicatorBarMappedValue =
          mGaugeChildProperties.get("IndicatorBar");
        if (indicatorMappedValue == null) {
          indicatorMappedValue = new TreeMap<String, String>();
          indicatorBarMappedValue = new TreeMap<String, String>();
          mGaugeChildProperties.put("Indicator", indicatorMappedValue);
          mGaugeChildProperties.put("IndicatorBar", indicatorBarMappedValue);
        }
        String attrKey = null;
        if (subkey.equals("IndicatorType")) {
          attrKey = "type";
        } else if (subkey.equals("IndicatorFillColor")) {
          attrKey = "fillColor";
        }
        if (attrKey != null)
          indicatorMappedValue.put(attrKey, value);
        // Indicator and IndicatorBar maps are created together on first use, so both receive every
        // indicator value.
        indicatorBarMappedValue.put(attrKey, value);
      } else if (subkey.startsWith("Threshold")) {
        String mapKey = "Threshold";

        // The digit after "Threshold" is one-based in the key and zero-based in the element:
        // "gaugeThreshold2MaxValue" lands in Threshold1 as thresholdMaxValue.
        int idx = mapKey.length();
        if (subkey.substring(idx, idx + 1).equals("1")) {
          mapKey += "0";
        } else if (subkey.substring(idx, idx + 1).equals("2")) {
          mapKey += "1";
        } else if (subkey.substring(idx, idx + 1).equals("3")) {
          mapKey += "2";
        }

        Map<String, String> mappedValue = mGaugeChildProperties.get(mapKey);
        if (mappedValue == null) {
          mappedValue = new TreeMap<String, String>();
          mGaugeChildProperties.put(mapKey, mappedValue);
        }

        String attrKey = null;
        if (subkey.endsWith("FillColor")) {
          attrKey = "fillColor";
        } else if (subkey.endsWith("MaxValue")) {
          attrKey = "thresholdMaxValue";
        }
        mappedValue.put(attrKey, value);
      } else if (subkey.equals("BackgroundFillColor")) {
        // A new map replaces any earlier Background entry, so only the last background colour
        // remains.
        Map<String, String> mappedValue = new TreeMap<String, String>();
        mGaugeChildProperties.put("Background", mappedValue);
        mappedValue.put("fillColor", value);
      } else if (subkey.equals("LegendAreaVisible")) {
        Map<String, String> mappedValue = new TreeMap<String, String>();
        mGaugeChildProperties.put("LegendArea", mappedValue);
        mappedValue.put("visible", value);
      
      }
    }
    return bSuccess;
  }

  /**
   * Only values ending in "px" are rewritten; others such as "5in" come back unchanged. The last
   * two characters are dropped before parsing and the number is rounded, e.g. "150.6px" without
   * conversion becomes "151".
   */
  private String getConvertedLength(String v, boolean applyConversion) {
    String converted = v;
    // With applyConversion set, DMSDataUtil.convertMeasure runs first, and its result also has its
    // last two characters cut before parsing.
    if (v != null && v.endsWith("px")) {
      if (applyConversion)
        converted = DMSDataUtil.convertMeasure(v);
      double dv = Double.valueOf(converted.substring(0, converted.length() - 2));
      long lv = Math.round(dv);
      converted = String.valueOf(lv);
    }

    return converted;
  }
  /**
   * Each attribute is tried as a gauge child property, then as a Gaugeset attribute, then as size,
   * name or title; what is left is warned about unless it is a supported CSS key.
   */
  private void processGaugeProperties() {

    Map<String, String> attrs = getAttributes();
    mGraphNodeAttributes = new TreeMap<String, String>();

    for (Map.Entry<String, String> ent : attrs.entrySet()) {
      String key = ent.getKey();
      String value = ent.getValue();

      // Short-circuit evaluation means a key accepted as a child property is never offered to the
      // Gaugeset mapping.
      if (!(populateGaugeChildProperties(key, value) ||
            populateGaugesetNodeAttibutes(key, value))) {

        if (key.equals("gaugeWidth")) {
          // The FO size goes through convertMeasure while the plain image size only has px
          // rounded, so the two can differ.
          mFoImageWidth = getConvertedLength(value, true);
          mImageWidth = getConvertedLength(value, false);
        } else if (key.equals("gaugeHeight")) {
          mFoImageHeight = getConvertedLength(value, true);
          mImageHeight = getConvertedLength(value, false);
        } else if (key.equals("name")) {
          mGaugeName = value;
        } else if (key.equals("gaugeRowLabel")) {
          mGaugeMeasureTitle = value;
        } else if (key.equals("gaugeColLabel")) {
          mGaugeTitle = value;
        } else if (!(IData.SUPPORTED_CSS_KEYS.contains(key) || "name".equals(key))) {
          sLog.warning("Unsupported Gauge property: " + key);
        }
      }
    }
    // With no name attribute, the gauge name comes from the first measure field ID, which must
    // exist here: "/DATA/ROW/AMOUNT" gives "AMOUNT", while an ID whose only slash is at position 0
    // is kept whole.
    if (mGaugeName == null) {
      String measureFieldID = mMeasureFieldIDs.get(0);
      if (measureFieldID != null) {
        this.mGaugeName = measureFieldID;
        int idx = measureFieldID.lastIndexOf("/");
        if (idx > 0) {
          this.mGaugeName = measureFieldID.substring(idx + 1);
        }
      }
    }

  }

  /**
   * Has the same effect as init; it exists so the constructor can branch on mDataRequest.
   */
  void initWithDataRequest(boolean debugPrint) {
    init(debugPrint);
  }

  /**
   * Reads Graph/LocalGridData: RowLabels and ColLabels give the dimension bindings and the first
   * DataValues/RowData gives the measure bindings; each binding is registered as a field template
   * and its used fields are recorded.
   */
  @Override
  void init(boolean debugPrint) {

    mXptGraphNode =
        DMSXmlUtil.getFirstChildByTagName("Graph", mXptElement);
    XMLElement localGridData =
      DMSXmlUtil.getFirstChildByTagName("LocalGridData",
                                                    mXptGraphNode);

    XMLElement rowLabels =
      DMSXmlUtil.getFirstChildByTagName("RowLabels",
                                                    localGridData);
    String ctxPath = mBusinessContext.getContextPath();
    // FIND ROW
    List<XMLElement> elemList =
      DMSXmlUtil.getGrandChildrenByTagNames("repeatWith", "binding", rowLabels);
    // The row-label lists are only created when at least one binding exists, so mXPTRowLabels
    // stays null for a chart without row labels.
    if (elemList != null && elemList.size() > 0) {
      mXPTRowLabels = new ArrayList<XPTRepeatableField>(elemList.size());
      mRowFieldIDs = new ArrayList<String>(elemList.size());
      for (XMLElement elem : elemList) {
        XPTRepeatableField rfld =
          new XPTRepeatableField(elem, mBusinessContext,
                                                     ctxPath);
        addFieldTemplate(rfld);
        String fldID = rfld.getFieldID();
	  
		// Row types come only from the business context and may be null for computed fields.
		IData.TYPE type = mBusinessContext.getFieldType(fldID);
		mRowLabelsType.add(type);
        mRowFieldIDs.add(fldID);
        mXPTRowLabels.add(rfld);
        mNumRows++;
        ExpressionHandler eh = rfld.getExpressionHandler();
        // A non-terminal expression is marked multivalued instead of being recorded as a single
        // used field.
        if (eh != null && !eh.isTerminalExpression()) {
          eh.setMultivalued(true);
        } else {
          addUsedField(fldID);
        }
      }
    }

    // FIND COLUMN
    XMLElement colLabels =
      DMSXmlUtil.getFirstChildByTagName("ColLabels",
                                                    localGridData);
    List<XMLElement> elemList2 =
      DMSXmlUtil.getGrandChildrenByTagNames("repeatWith", "binding", colLabels);
    // Unlike rows, the column lists are created whenever the lookup returns a list, so an empty
    // ColLabels leaves empty lists rather than null.
    if (elemList2 != null) {
      mXPTColumnLabels = new ArrayList<XPTRepeatableField>(elemList2.size());
      mColumnFieldIDs = new ArrayList<String>(elemList2.size());

      for (XMLElement elem : elemList2) {
        XPTRepeatableField cfld =
          new XPTRepeatableField(elem, mBusinessContext,
                                                     ctxPath);
        String fldID = cfld.getFieldID();
        mColumnFieldIDs.add(fldID);
        ExpressionHandler eh = cfld.getExpressionHandler();
		// When the context has no type for a computed column, the expression's data type is
		// converted instead; processTimeAxisFormat relies on these types to detect DATE columns.
		IData.TYPE type = mBusinessContext.getFieldType(fldID);
		if(eh!=null && type==null)
		{
			ExpressionContext.DATA_TYPE ty = eh.getExpression().getDataType();
			type = DMSDataUtil.convertType(ty);
		}
		mColLabelsType.add(type);
        mXPTColumnLabels.add(cfld);
        addFieldTemplate(cfld);
        mNumColumns++;

        if (eh != null && !eh.isTerminalExpression()) {
          eh.setMultivalued(true);
        } else {
          addUsedField(fldID);
        }
      }
    }

    // FILL VALUES
    List<XMLElement> rowDataList =
      DMSXmlUtil.getGrandChildrenByTagNames("DataValues", "RowData",
                                            localGridData);
    if (rowDataList != null && rowDataList.size() > 0) {
      // Only the first RowData element is read; its bindings are the measures.
      XMLElement rowData = rowDataList.get(0);
      List<XMLElement> bindings =
        DMSXmlUtil.getGrandChildrenByTagNames("repeatWith", "binding", rowData);
      if (bindings != null && bindings.size() > 0) {
        mXPTMeasureBindings =
            new ArrayList<XPTAggregateField>(bindings.size());
        mMeasureFieldIDs = new ArrayList<String>(bindings.size());
        for (XMLElement elem : bindings) {
          // Must run before XPTAggregateField is built so the new field sees a formula even when
          // the template gave none.
          takeDefaultAggregationIfNonSpecified(elem);
          XPTAggregateField aggrfld =
              new XPTAggregateField(elem, mBusinessContext,
                                                       ctxPath);
          mXPTMeasureBindings.add(aggrfld);
          addFieldTemplate(aggrfld);
          String fldID = aggrfld.getFieldID();
          mMeasureFieldIDs.add(fldID);
          mNumMeasures++;
          addUsedFieldSet(aggrfld.getUsedDataFields());
        }

      }
      // handle summary or total values
      int fldCnt = getRowFieldCount() + this.getColumnFieldCount();
      // Summary expressions are collected once for each level from 1 to the number of row plus
      // column fields, then once more with the total count.
      for (int j = 0; j < fldCnt; j++) {
        populateSummaryExpressionValuesAtLevel(j + 1, rowData);
      }
      populateSummaryExpressionValues(fldCnt, rowData);
    }
    // Move usedDataFields to singular member data field.
    updateUsedFieldSet();
  }
  
  /**
   * Adds, when the binding has no formula child, a formula with runningTotal="false" wrapping a
   * summation function whose only parameter is a field holding the binding's select expression,
   * making sum the default aggregation.
   */
  private void takeDefaultAggregationIfNonSpecified(XMLElement elem) {
    NodeList fli = elem.getChildrenByTagName("formula");
    if (fli == null || fli.getLength() == 0) {
      // Wrap with sum()
      Document owner = mXptElement.getOwnerDocument();
      Element formula = owner.createElement("formula");
      formula.setAttribute("runningTotal", "false");
      elem.appendChild(formula);
      Element sumFunc = owner.createElement("function");
      formula.appendChild(sumFunc);
      sumFunc.setAttribute("name", "summation");
      Element param = owner.createElement("parameter");
      sumFunc.appendChild(param);
      Element fld = owner.createElement("field");
      param.appendChild(fld);
      String bindSel = elem.getAttribute("select");
      fld.setTextContent(bindSel);
    }
  }
  
  /**
   * Handles keys that become attributes of the Graph node and returns true for them. "chartG" keys
   * lose the prefix and get a lower-case first letter, e.g. "chartGMarkerSize" becomes
   * "markerSize", with Type, Antialiasing and Effect renamed specially.
   */
  private boolean populateGraphNodeAttibutes(String key, String value) {
    boolean success = false;
    if (key.startsWith("chartG") && key.length() > 6) {
      String k = key.substring(6);
      if (k.equals("Antialiasing")) {
        k = "graphicAntialiasing";
      } else if (k.equals("Type")) {
        k = "graphType";
      } else if (k.equals("Effect")) {
        // "chartGEffect"="true" becomes seriesEffect "SE_AUTO_GRADIENT"; any other value becomes
        // "SE_NONE".
        value = "true".equals(value) ? "SE_AUTO_GRADIENT" : "SE_NONE";
        k = "seriesEffect";
      } else {
        k = k.substring(0, 1).toLowerCase() + k.substring(1);
      }
      mGraphNodeAttributes.put(k, value);
      success = true;
    } else if (key.equals("chartAnimationOnDisplay")) {
      mGraphNodeAttributes.put("animationOnDisplay", value);
      success = true;
    } else if (key.equals("chartDisplayMarker")) {
      // Only a value other than "false" sets markerDisplayed; "false" leaves the attribute absent.
      if(!"false".equals(value))
        mGraphNodeAttributes.put("markerDisplayed", "true");
      success = true;      
    } else if (key.equals("chartDecimalDigit")) {
		// An empty decimal digit count is consumed without changing the shared view format.
		if(value!=null && value.length()>0) {
			mViewFormatAttributes.put("decimalDigitUsed", "true");
			mViewFormatAttributes.put("decimalDigit", value);
		}
		success = true;      
    } else if (key.equals("chartVisualEffects")) {
      // An empty value is stored as "NONE"; other values pass through unchanged.
      if ("".equals(value)) {
        mGraphNodeAttributes.put("visualEffects", "NONE");
      } else {
      mGraphNodeAttributes.put("visualEffects", value);
      }
    	success = true;      
    }
    return success;
	
  }

  /**
   * Returns the generic attribute map for an element, creating and storing an empty one on first
   * use so later writes go straight into mGenericAttributesMap.
   */
  private Map<String, String> getGenericAttributesMap(String mapKey) {
    Map<String, String> genericAttrs = mGenericAttributesMap.get(mapKey);
    if (genericAttrs == null) {
      genericAttrs = new TreeMap<String, String>();
      mGenericAttributesMap.put(mapKey, genericAttrs);
    }
    return genericAttrs;
  }
	
  /**
   * Same create-on-demand lookup as above, but for the font property maps.
   */
  private Map<String, String> getGraphFontPropertiesMap (String mapKey) {
	  Map<String, String> valMap = mGraphFontProperties.get(mapKey);
	  if(valMap == null) {
		valMap = new TreeMap<String, String>();
		mGraphFontProperties.put(mapKey, valMap);
	  }
	return valMap;
  }
	
  /**
   * Sorts title, legend, pie label, axis, tick label and plot area keys into generic attributes or
   * font maps. mapKey and subKey are set along the way, and the closing block writes font,
   * visibility and title text values into valMap. Returns false for keys it does not own and, on
   * purpose, for legend-area keys, so the caller still sees those as unhandled.
   */
  private boolean populateIndependentGraphFontProperties (String key, String value) {
	boolean success = true;
    Map<String, String> valMap = null;
    String mapKey = null;
	String subKey = null;
	// Axis line keys, e.g. "chartY1LineWidth": characters 5 to 7 give "Y1", the rest becomes
	// "lineWidth", stored on the Y1Axis generic map.
	if ((key.endsWith("LineWidth") || key.endsWith("LineColor")) &&
	     (key.startsWith("chartY1") || key.startsWith("chartY2"))) {
		String prefix = key.substring(5, 7);
		String suffix = key.substring(7, 8).toLowerCase() + key.substring(8);
		String properKey = prefix + "Axis";
		Map<String, String> attr0 = getGenericAttributesMap(properKey);
		//prefer AxisAutoScale
		attr0.put("axisMinAutoScaled", "true");
		attr0.put("axisMaxAutoScaled", "true");

		attr0.put("majorTickStepAutomatic", "true");
		attr0.put(suffix, value);
	} else if (key.equals("chartBackgroundColor")) {
		Map<String, String> genAttrs = new TreeMap<String, String>();
		genAttrs.put("fillColor", value);
		mGenericAttributesMap.put("Background", genAttrs);
	} else if (key.startsWith("chartTitle") && key.length() > 10) {
		mapKey = "Title";
		Map<String, String> attr = getGenericAttributesMap(mapKey);
		if (key.endsWith("Text")) {
			attr.put("text", value);
		} else if(key.endsWith("Visible")) {
			attr.put("visible", value);
		} else if (key.endsWith("Alignment")) {
			if(key.endsWith("HorizontalAlignment")) {
				attr.put("horizontalAlignment", value);
			} else {
				attr.put("verticalAlignment", value);			
			}
		} else if (key.endsWith("TextRotation")) {
			attr.put("textRotation", value);
		} else {
			subKey = key.substring(10);
			valMap = getGraphFontPropertiesMap(mapKey);
		}
	} else if (key.startsWith("chartPieLabel") && key.length() > 10) {
		mapKey = "PieLabel";
		Map<String, String> attr = getGenericAttributesMap(mapKey);
		if (key.endsWith("Text")) {
			attr.put("text", value);
		} else if(key.endsWith("Visible")) {
			attr.put("visible", value);
		} else if ("true".equals(value)) {
			// Any other pie label key with the value "true" sets fontSizeAbsolute.
			attr.put("fontSizeAbsolute", value);
		}
    } else if (key.startsWith("chartLegend") && key.length() > 11) {
		// Legend keys feed the LegendText font map, e.g. "chartLegendFontColor" becomes fontColor;
		// area keys instead go to LegendArea, which starts with transparent fill and border.
		mapKey = "LegendText";
		subKey = key.substring(11);
		valMap = getGraphFontPropertiesMap(mapKey);
		Map<String, String> genAttrs = getGenericAttributesMap(mapKey);		
		if ("Visible".equals(subKey) || "BackGroundColor".equals(subKey) ||
		    "BorderColor".equals(subKey) || "Location".equals(subKey) ||
            "HorizontalAlignment".equals(subKey)) {
			success = false;		
			Map<String,String> mapped=mGenericAttributesMap.get("LegendArea");
			if(mapped==null){
				mapped = new TreeMap<String,String>();
				mGenericAttributesMap.put("LegendArea", mapped);
				mapped.put("fillTransparent", "true");
				mapped.put("borderTransparent", "true");
			}
			if ("BackGroundColor".equals(subKey)) {
				mapped.put("fillColor", value);
            } else if ("BorderColor".equals(subKey)) {
				mapped.put("borderColor", value);
            } else if ("Location".equals(subKey)) {
				// The location is prefixed to form the position constant, e.g. "BOTTOM" becomes
				// "LAP_BOTTOM".
				mapped.put("position", "LAP_" + value);
            } else if ("Visible".equals(subKey)) {
				mapped.put("visible", value);
            } else if("HorizontalAlignment".equals(subKey)) {
                genAttrs.put("horizontalAlignment", value);
            }
		}
	} else if (key.startsWith("chartY1Title") && key.length() > 12) {
		// Y1 and Y2 title keys keep the part after the 12-character prefix, e.g.
		// "chartY2TitleFontSize" gives subKey "FontSize".
		mapKey = "Y1Title";
		valMap = getGraphFontPropertiesMap(mapKey);
		subKey = key.substring(12);
    } else if (key.startsWith("chartY2Title") && key.length() > 12) {
		mapKey = "Y2Title";
		valMap = getGraphFontPropertiesMap(mapKey);
		subKey = key.substring(12);
	} else if (key.startsWith("chartY1Font")) {
		// Cutting seven characters keeps the "Font" part, so "chartY1FontColor" ends up as
		// fontColor on Y1TickLabel.
		mapKey = "Y1TickLabel";
		subKey = key.substring(7);
		valMap = getGraphFontPropertiesMap(mapKey);
	} else if (key.startsWith("chartY2Font")) {
		mapKey = "Y2TickLabel";
		subKey = key.substring(7);
		valMap = getGraphFontPropertiesMap(mapKey);
    } else if (key.startsWith("chartX1Font") || key.startsWith("chartX1Rotate")) {
		// X1 keys target O1TickLabel; font keys keep their "Font" part, while rotate keys keep
		// only what follows "chartX1Rotate".
		mapKey = "O1TickLabel";
        if (key.startsWith("chartX1Font")) {
            subKey = key.substring(7);
        } else {
            subKey = key.substring(13);
        }
		valMap = getGraphFontPropertiesMap(mapKey);
	} else if (key.startsWith("chartPlotArea") && key.length() > 14) {
		// The subKey drops the 13-character "chartPlotArea" prefix, e.g. "DataLabelVisible" or
		// "Y1GridVisible".
		subKey = key.substring(13);
		// Setting either colour makes both fill and border of the plot area non-transparent.
		if (subKey.endsWith("BackgroundColor") || subKey.endsWith("BorderColor")) {
			Map<String, String> genericAttrs = getGenericAttributesMap("PlotArea");
			genericAttrs.put("fillTransparent", "false");
			genericAttrs.put("borderTransparent", "false");
			if (subKey.endsWith("BackgroundColor")) {
				genericAttrs.put("fillColor", value);
			} else {
				genericAttrs.put("borderColor", value);
			}
        } else if (subKey.startsWith("DataLabel") && !key.endsWith("Position")) {
			// Data label keys other than the position key drive MarkerText; the position key is
			// read here through getAttribute when visibility is switched on.
			mapKey = "MarkerText";
			Map<String, String> genericAttrsForMarkerText = getGenericAttributesMap(mapKey);
			if (key.endsWith("Visible") && !"false".equals(value)) {
				String position = getAttribute("chartPlotAreaDataLabelPosition");
				// A missing or one-character position defaults to "MTP_OUTSIDE_MAX"; otherwise the
				// value is looked up in sDataLabelPositionMap.
				String posVal = position != null && position.length() > 1 ? sDataLabelPositionMap.get(position) : "MTP_OUTSIDE_MAX";
				genericAttrsForMarkerText.put("markerTextPlace", posVal);
				genericAttrsForMarkerText.put("visible", value);
              if (bIsPieOrRing) {
                String sliceLabel = "SliceLabel";
                Map<String, String> genericAttrs1 =
                  getGenericAttributesMap(sliceLabel);
                genericAttrs1.put("visible", value);
                subKey = key.substring(10);
                mGraphFontProperties.put(sliceLabel, new TreeMap<String, String>());

              }
            }
            // The 22-character "chartPlotAreaDataLabel" prefix is removed, so
            // "chartPlotAreaDataLabelFontSize" gives "FontSize".
            subKey = key.substring(22);
			valMap = getGraphFontPropertiesMap(mapKey);
		} else if (subKey.startsWith("X") || subKey.startsWith("Y")) {
			// The first two characters name the axis: "Y1GridColor" targets the Y1MajorTick
			// element.
			mapKey = subKey.substring(0, 2) + "MajorTick";
			Map<String, String> genericAttrs = getGenericAttributesMap(mapKey);
			if (key.endsWith("GridVisible")) {
				genericAttrs.put("visible", value);
			} else if (key.endsWith("GridColor")) {
				genericAttrs.put("lineColor", value);
			} else if (key.endsWith("GridLineWidth")) {
				genericAttrs.put("lineWidth", value);
			}
			valMap = getGraphFontPropertiesMap(mapKey);
		}
	} else {
		// Keys outside every branch are reported as not handled.
		success = false;
	}
	// Only font keys, visibility keys and Y1/Y2 title text are written into valMap; other subkeys
	// are consumed without a font entry.
	if (success) {
		if (mapKey != null && subKey != null) {
			boolean bAddValueMap = false;
			// "Font" alone becomes "name"; otherwise the remainder gets a lower-case first letter,
			// with "color" renamed to "fontColor", e.g. "FontBold" gives "bold".
			if (subKey.startsWith("Font")) {
				subKey = subKey.substring(4);
				bAddValueMap = true;
				if (subKey.isEmpty()) {
					subKey = "name";
				} else {
					subKey = subKey.substring(0,1).toLowerCase() + subKey.substring(1);
					if ("color".equals(subKey)) {
						subKey = "fontColor";
					}
					// Names outside sGraphFontAttributes are logged and the write is skipped,
					// because valMap.put is only reached with bAddValueMap set.
					if (!sGraphFontAttributes.contains(subKey)) {
						sLog.warning("Unsupported GraphFont Property: " + subKey);
						subKey = null;
					}
				}
			} else {
				// Any subkey ending in "Visible" is stored under the single key "visible".
				if (subKey. endsWith("Visible")) {
					subKey = "visible";
					bAddValueMap = true;
				}
				if (subKey.endsWith("Text") && (mapKey.equals("Y1Title") || mapKey.equals("Y2Title"))) {
					subKey = "Text";
					bAddValueMap = true;
				}
			}
			if (bAddValueMap && valMap != null) {
				valMap.put(subKey, value);
			}
		}
	}
	return success;
  }

	/**
	 * Scales a font size by 4/3 and rounds, e.g. "9" gives "12" and "10" gives "13"; an unparsable
	 * value is logged and returned unchanged.
	 */
	private String convertFontSize(String value) {
		String val = value;
		try {
			float v = Float.parseFloat(value) * 4.0F / 3.0F;
			val = String.valueOf(Math.round(v));
		} catch (Exception e) {
			sLog.warning("Font Size conversion failed! Input: " + value);
		}
		return val;
	}
	
	/**
	 * Removes the Y1/Y2 format keys from the attribute map and fills the four view format maps.
	 * The key set is a TreeSet, so "chartPlotAreaDataDecimals" is handled before the
	 * chartY1/chartY2 keys, and the more specific decimals overwrite it.
	 */
	private void processY1OrY2ViewFormatPropertyKeys () {
		Map<String, String> attrMap = getAttributes();
		for (String key: sY1OrY2ViewFormatPropertyKeys) {
			// The removal happens even when the key is absent, which returns null and is skipped
			// below.
			String value = attrMap.remove(key);
			if (key.endsWith("Y1AxisVisible") && "false".equals(value)) {
				bY1AxisVisible = false;
			} else if (key.endsWith("Y2AxisVisible") && "false".equals(value)) {				
				bY2AxisVisible = false;
			}
			if (value != null) {
				// The "chart" prefix is dropped, so character 1 of k is the axis digit:
				// "Y1DataDecimals" gives '1', while "PlotAreaDataDecimals" gives 'l'.
				String k = key.substring(5);
				if (key.endsWith("Decimals")) {
					// Axis decimals go only to the axis format map of that axis.
					if (k.contains("Axis")) {
						Map<String, String> formatAttrs =
							k.charAt(1) == '1' ? mY1AxisViewFormatAttributes : mY2AxisViewFormatAttributes;
						formatAttrs.put("decimalDigitUsed", "true");
						formatAttrs.put("decimalDigit", value);
					} else {
						// Plot area decimals, which have no axis digit, apply to both Y1 and Y2
						// data formats.
						if (k.charAt(1) == '1' || k.charAt(1) == '2') {
							Map<String, String> formatAttrs =
								k.charAt(1) == '1' ? mY1ViewFormatAttributes : mY2ViewFormatAttributes;
							formatAttrs.put("decimalDigitUsed", "true");
							formatAttrs.put("decimalDigit", value);
						} else {
							mY1ViewFormatAttributes.put("decimalDigitUsed", "true");
							mY1ViewFormatAttributes.put("decimalDigit", value);
							mY2ViewFormatAttributes.put("decimalDigitUsed", "true");
							mY2ViewFormatAttributes.put("decimalDigit", value);
						}
					}
				} else {
					// Format and currency keys always name an axis, so the digit check selects Y1
					// or Y2; the visible keys reach here too but set nothing.
					Map<String, String> formatAttrs =
						k.charAt(1) == '1' ? mY1ViewFormatAttributes: mY2ViewFormatAttributes;
					if (key.endsWith("Format")) {
						formatAttrs.put("numberTypeUsed", "true");
						formatAttrs.put("numberType", value);
						formatAttrs.put("thousandSeparator", "THOU_SEP_BY_LOCALE");
						formatAttrs.put("decimalSeparator", "DEC_SEP_BY_LOCALE");
					} else if (key.endsWith("CurrencySymbol")) {
						formatAttrs.put("currencySymbol", value);
                    }
                }
			}
		}
        // The currency symbol is kept only when the number type is currency, so it is settled
        // before the formats are copied to the axes.
        synchCurrencyProperties(mY1ViewFormatAttributes);
        synchCurrencyProperties(mY2ViewFormatAttributes);

		// The copy runs last so data-label formats become the axis defaults and override axis
		// values with the same key.
		mY1AxisViewFormatAttributes.putAll(mY1ViewFormatAttributes);
		mY2AxisViewFormatAttributes.putAll(mY2ViewFormatAttributes);
	}
	
    /**
     * With a non-empty symbol and number type "NUMTYPE_CURRENCY", both "Used" flags are set; with
     * any other number type the symbol is dropped, e.g. symbol "$" with "NUMTYPE_GENERAL" is
     * removed.
     */
    private void synchCurrencyProperties(Map<String, String> viewFormatMap) {
        String currencySymbol = viewFormatMap.get("currencySymbol");
        if (currencySymbol != null && currencySymbol.length() > 0) {
            String numType = viewFormatMap.get("numberType");
            if (numType != null && numType.equals("NUMTYPE_CURRENCY")) {
                viewFormatMap.put("numberTypeUsed", "true");
                viewFormatMap.put("currencySymbolUsed", "true");
            } else {
                // reset currencySymbol
                viewFormatMap.remove("currencySymbol");
            }                
        }
    }
	
	/**
	 * Turns the Y axis range, tick step and log settings into axis attributes, removing each key
	 * from the attribute map.
	 */
	private void processY1AxisOrY2AxisProperties () {
		Map<String, String> attrMap0 = getAttributes();
		for (Map.Entry<String, String> ent: mY1AxisOrY2AxisProperties.entrySet()) {
			String key = ent.getKey();
			String value = attrMap0.remove(key);
			if (value != null && value.length() > 0) {
				// replace key
				String mappedKey = mY1AxisOrY2AxisProperties.get(key);
				String attrKey = mAxisAttributeMapping.get(mappedKey);
				// The axis is chosen by whether the chart key contains "Y1"; any other key goes to
				// Y2.
				Map<String, String> attrMap = key.contains("Y1") ? mY1AxisAttributes : mY2AxisAttributes;
				if (key.endsWith("Visible") && "false".equals(value)) {
					attrMap.put("visible", "false");
					continue;
				} else if ("logarithmicBase".equals(attrKey)) {
					// A log scaling value of "true" enables log scaling with base
					// mDefaultLogarithmicBase; any other value keeps the default
					// scaledLogarithmic="false".
					if ("true".equals(value)) {
						attrMap.put("logarithmicBase", mDefaultLogarithmicBase);
						attrMap.put("scaledLogarithmic", "true");
					}
					continue;
				} else if (attrKey != null) {
					attrMap.put(attrKey, "false");
					attrMap.put(mappedKey, value);
				} 
				
			}
		}
  }
  
  /**
   * Returns true when any column label is typed DATE, and only then moves the time-axis format
   * keys out of the attribute map.
   */
  private boolean processTimeAxisFormat() {
	boolean hasTimeAxisFormat = false;
	if (mColLabelsType != null) {
		for(IData.TYPE ty:	mColLabelsType) {
			if (ty == IData.TYPE.DATE) {
				hasTimeAxisFormat = true;
                break;
			}
		}		
  }
  if (hasTimeAxisFormat) {
    Map<String, String> attrs = getAttributes();
    // A copy of the key set is iterated because entries of mTimeAxisFormatProperties are removed
    // and added inside the loop.
    Set<String> keys =
      new TreeSet<String>(mTimeAxisFormatProperties.keySet());
    for (String key : keys) {
      String val = attrs.remove(key);
      if (val == null) {
        val = "AUTOMATIC";
      }
      mTimeAxisFormatProperties.remove(key);
        if (val != null) {
          // The key is renamed by dropping "chartT" and prefixing "t": "chartTimeAxisDayFormat"
          // becomes "timeAxisDayFormat", with "AUTOMATIC" when the attribute is missing.
          String attrKey = "t" + key.substring(6);
        mTimeAxisFormatProperties.put(attrKey, val);
        }
      }
    }
    return hasTimeAxisFormat;
  }
  
  /**
   * Runs the dedicated passes first, as each removes its keys from the shared attribute map, then
   * routes every remaining key in one loop: separators, legend labels, style, Graph node
   * attributes, sizes, X1 title, font and generic properties, series items, and finally a warning.
   * Afterwards it assembles the axis entries and the X1/O1 title maps.
   */
  private void processChartProperties() {

    Map<String, String> attrs = getAttributes();
    mGraphNodeAttributes = new TreeMap<String, String>();
    mGraphChildProperties = new TreeMap<String, String>();

	// Only the literal "false" hides the X1 axis; absent or empty means visible.
	String vis = attrs.remove("chartX1AxisVisible");
    bX1AxisVisible = vis == null || vis.isEmpty() ? true : !vis.equals("false");
	processY1OrY2ViewFormatPropertyKeys();
	processY1AxisOrY2AxisProperties ();
	// A date column alone enables the time axis; an explicit chartTimeAxis="false" then turns it
	// off.
	bHasTimeAxis = processTimeAxisFormat();
	if (bHasTimeAxis) {
		String isTimeAxis = attrs.remove("chartTimeAxis");
		bHasTimeAxis = isTimeAxis != null ? !isTimeAxis.equals("false") :  true;
	}
    for (Map.Entry<String, String> ent : attrs.entrySet()) {
      String key = ent.getKey();
      String value = ent.getValue();
        // Keys ending in "Separator" that start with "chartX1" set the X1 separator; every other
        // one sets the legend label separator, and an empty value falls back to "-".
        if(key.endsWith("Separator")) {
          if(value==null || value.isEmpty()) {
            value = sDimensionSeparator;
          }
          if (key.startsWith("chartX1")) {
            mChartX1Separator = value;
          } else {
            mChartLegendLabelSeparator = value;
          }
          continue;
       } else if (key.startsWith("chartLegendLabel") && key.length() == 17) {
          // Only keys of exactly 17 characters, "chartLegendLabel" plus one digit, are read:
          // "chartLegendLabel3" is stored under index 2; the key then goes on through the steps
          // below.
          String idx = key.substring(key.length() - 1, key.length());
          if (idx != null) {
            Integer index = Integer.valueOf(idx);
            if (value != null && value.length() > 0) {
              mChartLegendLabels.put(index.intValue() - 1, value);
            }
          }
		}
		// All font sizes are scaled before routing, so every font map receives the converted
		// value.
		if (key.endsWith("FontSize")) {
			value = convertFontSize(value);
		}
        // Checked before populateGraphNodeAttibutes, which would otherwise store this key as a
        // plain "style" attribute.
        if (key.equals("chartGStyle")) {
            String stylePathValue = getChartStyle(value);
            mGraphNodeAttributes.put("stylePath", stylePathValue);
        } else if(!populateGraphNodeAttibutes(key, value)) {
        // Width and height produce both an FO size and an image size, as for gauges.
        if (key.equals("chartWidth")) {
          mFoImageWidth = getConvertedLength(value, true);
          mImageWidth = getConvertedLength(value, false);
        } else if (key.equals("chartHeight")) {
          mFoImageHeight = getConvertedLength(value, true);
          mImageHeight = getConvertedLength(value, false);
        } else if (key.startsWith("chartX1Title") && key.length() >= 16) {
          if (mX1TitleProperties == null) {
            mX1TitleProperties = new TreeMap<String, String>();
          }
          // X1 title keys need at least 16 characters; the text is stored under "Text" and the key
          // goes no further.
          if (key.endsWith("Text")) {
            mX1TitleProperties.put("Text", value);
            continue;
          }

          String subKey = key.substring("chartX1Title".length());
          // "chartX1TitleFont" becomes "name" and "chartX1TitleFontSize" becomes "size", but
          // "FontColor" keeps its prefix and becomes "fontColor".
          if (subKey.startsWith("Font") && !(subKey.endsWith("Color"))) {
            subKey = subKey.substring(4);
            if (subKey.isEmpty()) {
              subKey += "name";
            }
          }
          subKey =
              subKey.substring(0, 1).toLowerCase() + subKey.substring(1);
          // An empty font colour is skipped so the renderer default applies.
          if (subKey.equals("fontColor") && value.length() <= 0) {
            continue;
          }

          mX1TitleProperties.put(subKey, value);
        } else if (!(populateIndependentGraphFontProperties (key, value)) &&
			!(key.startsWith("chartTimeAxis") && key.endsWith("Format"))) {
          // Series keys are handed over whole; handleChartSeriesItems reads the index and
          // attribute from them.
          if (key.startsWith("chartSeries")) {
            handleChartSeriesItems(key, value);
            continue; // from the loop
          } else if (key.startsWith("chartLegend") ||
                     key.startsWith("chartPlotArea") ||
                     IData.SUPPORTED_CSS_KEYS.contains(key) || "name".equals(key)) {
          } else if ("chartNullAsZero".equals(key)) {
            // Stored as given; chartNullAsZero() interprets it.
            mChartNullAsZero = value;
          } else {

            // Reached for keys no earlier step consumed; legend, plot area, CSS and name keys were
            // already skipped silently in the branch above.
            sLog.warning("Currently unsupported property: " + key + ": " +
                         value);
          }
        }
      }
    }

	// The Y1 axis entry is always published and replaces any Y1Axis map created earlier under the
	// same key.
	mGenericAttributesMap.put("Y1Axis", mY1AxisAttributes);
	// Missing Y1 axis format entries default to general numbers with locale thousand and decimal
	// separators.
	if (mY1AxisViewFormatAttributes.get("numberTypeUsed") == null) {
		mY1AxisViewFormatAttributes.put("numberTypeUsed", "true");
	}
	if (mY1AxisViewFormatAttributes.get("numberType") == null) {
		mY1AxisViewFormatAttributes.put("numberType", "NUMTYPE_GENERAL");
	}
    if (mY1AxisViewFormatAttributes.get("thousandSeparator") == null) {
        mY1AxisViewFormatAttributes.put("thousandSeparator", "THOU_SEP_BY_LOCALE");
    }
    if (mY1AxisViewFormatAttributes.get("decimalSeparator") == null) {
        mY1AxisViewFormatAttributes.put("decimalSeparator", "DEC_SEP_BY_LOCALE");
    }
	// Y2Axis is published only when it differs from the defaults or when a Y2 number format
	// exists, so a chart with no Y2 settings has no Y2Axis entry.
	if (hasY1AxisOrY2AxisAttributes(mY2AxisAttributes)) {
	mGenericAttributesMap.put("Y2Axis", mY2AxisAttributes);
	}
  if (!mY2AxisViewFormatAttributes.isEmpty()) {
    mGenericAttributesMap.put("Y2Axis", mY2AxisAttributes);
  }

               
   
    String graphType = getGraphType();
    if (mX1TitleProperties == null) {
      mX1TitleProperties = new TreeMap<String, String>();
    }
    if ("BAR_HORIZ_CLUST".equals(graphType)) {
      // When no chartX1Title key was present, mX1TitleProperties starts out empty. For
      // BAR_HORIZ_CLUST with no X1 title text, the first legend label is used as the title.
      String txt = mX1TitleProperties.get("Text");
      if ((txt == null || txt.trim().isEmpty()) &&
          mChartLegendLabels != null) {
        String label1 = mChartLegendLabels.get(0);
        if (label1 != null) {
          mX1TitleProperties.put("Text", label1);
        }
      }
    }
	// Bubble and scatter types, including their 2Y forms, put the X1 title under "X1Title"; every
	// other type uses "O1Title".
	String x1OrO1TitleTag = "BUBBLE".equals(graphType) || 
		   "SCATTER".equals(graphType) || 
		   "BUBBLE_2Y".equals(graphType) || 
		   "SCATTER_2Y".equals(graphType) ? "X1Title" : "O1Title";
	mGraphFontProperties.put(x1OrO1TitleTag, mX1TitleProperties);
    Map<String, String> Y2TitleProperties = mGraphFontProperties.get("Y2Title");
    Map<String, String> O1TitleProperties = mGraphFontProperties.get("O1Title");
    Map<String, String> genAttrs =
      getGenericPropertyAttributes(x1OrO1TitleTag);
    // A horizontal alignment given on the X1 title is moved from the font map to the title's
    // generic attributes.
    String val = mX1TitleProperties.remove("horizontalAlignment");
    if (val != null && !val.isEmpty()) {
      genAttrs.put("horizontalAlignment", val);
    }
    // When a Y2 title exists and the O1 title has no text, the Y2 title text is copied into the O1
    // title.
    if (Y2TitleProperties != null) {
      if (O1TitleProperties == null) {
		if (x1OrO1TitleTag.equals("O1Title")) {
			O1TitleProperties = new TreeMap<String, String>(Y2TitleProperties);
			mGraphFontProperties.put("O1Title", O1TitleProperties);
		}
      } else {
        String txtKey="Text";
        String txtVal=Y2TitleProperties.get(txtKey);
        String o1Text=O1TitleProperties.get("Text");
        if(txtVal!=null && (o1Text==null || o1Text.length()==0)) {
          O1TitleProperties.put(txtKey, txtVal);
       }
      }
    }
    }
  /**
   * Null or empty means true; any other value is true only when it equals "true".
   */
  public boolean chartNullAsZero() {
    return mChartNullAsZero != null && !mChartNullAsZero.isEmpty() ?
           mChartNullAsZero.equals("true") : true;
  }
  /**
   * Handles keys shaped "chartSeries<digit><Attribute>". The index is the single character at
   * position 11 and is stored zero-based as "id": "chartSeries2Color" goes to entry "chartSeries2"
   * with id "1" and colour set. Attribute names are matched case-insensitively.
   */
  private void handleChartSeriesItems(String key, String value) {
    if (mSeriesElementAttributesMap == null) {
      // Every series properties in chartSeries<idx><Tag> maps
      // into a Tag element which is a child of SeriesElements node.
      // chartSeries<idx> map into an attribute of the <tag> element
      mSeriesElementAttributesMap = new TreeMap<String, Map<String, String>>();
    }
    String seriesElemKey = key.substring(0, 11 +1);
    String seriesElemId = key.substring(11, 11 + 1);
    // A non-digit at position 11 makes parseInt throw NumberFormatException.
    int sId = Integer.parseInt(seriesElemId);
    seriesElemId = String.valueOf(sId - 1);
    Map<String, String> sAttrs = mSeriesElementAttributesMap.get(seriesElemKey);
    String seriesAttrKey = key.substring(11 + 1);
    if (sAttrs == null) {
      sAttrs = new TreeMap<String, String>();
      mSeriesElementAttributesMap.put(seriesElemKey, sAttrs);
      sAttrs.put("id", seriesElemId);
    }
    // Any attribute starting with "A" is the axis assignment: the value "Y2" gives
    // assignedToY2="true", anything else "false".
    if (seriesAttrKey.startsWith("A")) {
      String trueOrFalse = "Y2".equals(value) ? "true" : "false";
      sAttrs.put("assignedToY2", trueOrFalse);
    } else if (seriesAttrKey.equalsIgnoreCase("color")) {
      sAttrs.put("color", value);
    } else if (seriesAttrKey.equalsIgnoreCase("CombinationChartType")) {
      sAttrs.put("markerType", value);
    } else if (seriesAttrKey.equalsIgnoreCase("markerShape")) {
      // MS_SQUARE, MS_CIRCLE, MS_DIAMOND , MS_PLUS, MS_TRIANGLE_DOWN , MS_TRIANGLE_UP, MS_NONE
      if (this.mSeriesMarkerShapes.contains(value)) {
        sAttrs.put("markerShape", value);
        }
    } else if (seriesAttrKey.equalsIgnoreCase("lineStyle")) {
      // LS_SOLID, LS_DASH, LS_DOTTED, LS_DASH_DOT
      if (this.mSeriesLineStyles.contains(value)) {
      sAttrs.put("lineStyle", value);
      }
    } else if (seriesAttrKey.equalsIgnoreCase("lineWidth")) {
		if(value!=null && value.length()>0) {
        sAttrs.put("lineWidth", value);
        }
	} else if (seriesAttrKey.equalsIgnoreCase("pieSliceExplode")) {
		if(value!=null && value.length()>0) {
        sAttrs.put("pieSliceExplode", value);
        }
    } else {
      sLog.warning("Currently unsupported Chart SeriesItems attribute: " +
                   key + ": " + value);
    }
  }

  /**
   * Reads the attribute live, so it returns the raw type even after processing.
   */
  @Override
  public String getGraphType() {
    return getAttribute("chartGType");
  }

  @Override
  public String getImageHeight() {
    return mImageHeight;
  }

  @Override
  public String getImageWidth() {
    return mImageWidth;
  }
  @Override
  public String getFoImageHeight() {
    return mFoImageHeight;
  }

  @Override
  public String getFoImageWidth() {
    return mFoImageWidth;
  }

  @Override
  public String getChartX1Separator() {
    return mChartX1Separator;
  }

  @Override
  public String getChartLegendLabelSeparator() {
    return mChartLegendLabelSeparator;
  }

  @Override
  public Map<String, String> getGraphNodeAttributes() {
    return mGraphNodeAttributes;
  }

  @Override
  public boolean hasSubtotalColumn() {
    return false;
  }

  @Override
  public boolean hasTotalColumn() {
    return false;
  }

  @Override
  public Map<String, String> getGraphChildElementProperties() {
    return mGraphChildProperties;
  }

  @Override
  public String getTemplateID() {
    return mID;
  }

  /**
   * Gauges use a "Gaugeset" root and charts a "Graph" root, matching the bIsGauge flag set at
   * construction.
   */
  @Override
  public String getRootTagName() {
    return this.bIsGauge ? "Gaugeset" : "Graph";
  }

  @Override
  public Map<String, Map<String, String>> getGaugeProperties() {
    return mGaugeChildProperties;
  }

  @Override
  public String getGaugeName() {
    return mGaugeName;
  }

  /**
   * Computed lazily on first call: the first measure label, or an empty string when there are no
   * labels; the result is cached in the field.
   */
  @Override
  public String getGaugeMeasureTitle() {
    if (mGaugeMeasureTitle == null) {
      mGaugeMeasureTitle =
          mMeasureFieldLabels != null && mMeasureFieldLabels.size() > 0 ?
          mMeasureFieldLabels.get(0) : "";
    }
    return mGaugeMeasureTitle;
  }

  /**
   * An empty gauge title is reported as null, so callers only see null or a non-empty title.
   */
  @Override
  public String getGaugeTitle() {
    return mGaugeTitle != null && mGaugeTitle.isEmpty() ? null : mGaugeTitle;
  }

  @Override
  public boolean isGauge() {
    return this.bIsGauge;
  }

  @Override
  public List<String> getMeasureFieldLabels() {
    return mMeasureFieldLabels;
  }

  public List<XPTRepeatableField> getColLablesBindingList() {
    return mXPTColumnLabels;
  }

  public List<XPTRepeatableField> getRowLablesBindingList() {
    return mXPTRowLabels;
  }
  /**
   * Collects the BindingInfo of each field's formula binding in list order; the list must not be
   * null.
   */
  private List<BindingInfo> getBindingInfoList(List<XPTRepeatableField> flds) {
    List<BindingInfo> bindingInfoList =
      new ArrayList<BindingInfo>(flds.size());
    for (XPTRepeatableField fld : flds) {
      XPTFormulaBinding fb = fld.getFormulaBinding();
      bindingInfoList.add(fb.getBindingInfo());
    }
    return bindingInfoList;
  }
  /**
   * Null when the chart has no column-label list; an empty list when ColLabels had no bindings.
   */
  @Override
  public List<BindingInfo> getColLabelsBindingInfoList() {
    List<BindingInfo> bindingInfoList = null;
    if (mXPTColumnLabels != null) {
      bindingInfoList = getBindingInfoList(mXPTColumnLabels);
      
    } 
      
    return bindingInfoList;
  }
  
  @Override
  public List<BindingInfo> getRowLabelsBindingInfoList() {
    List<BindingInfo> bindingInfoList = null;
    if (mXPTRowLabels != null) {
      bindingInfoList = getBindingInfoList(mXPTRowLabels);
    }
    return bindingInfoList;
  }


  @Override
  public Map<String, Map<String, String>> getSeriesElementAttributesMap() {
    return mSeriesElementAttributesMap;
  }
  
  /**
   * False when the chart has no filter; otherwise the filter decides.
   */
  @Override
  public boolean hasTopOrBottomFilter() {
    if (mDMSFilter == null)
      return false;
    return mDMSFilter.hasTopOrBottomOperator();
  }

   @Override
   public Map<String, Map<String, String>> getGenericAttributesMap () {
	 return mGenericAttributesMap;
   }
	
   /**
    * Creates and stores an empty map for an unknown key, so the returned map is always live and
    * never null.
    */
   @Override
   public Map<String, String>  getGenericPropertyAttributes (String propertyKey) {
	   Map<String, String> genAttrs = mGenericAttributesMap.get(propertyKey);
	   if (genAttrs == null) {
		 genAttrs = new TreeMap<String, String>();
		 mGenericAttributesMap.put(propertyKey, genAttrs);
	   }
	   return genAttrs;
  }
	
	
  public Map<String, String> getViewFormatAttributes() {
    return this.mViewFormatAttributes;
  }
    /**
     * Maps a style name to a style resource path: "default" gives an empty path, a few names map
     * to differently named files (e.g. "autumn" to autumn_simple.xml), and any other name becomes
     * "/oracle/dss/graph/styles/<name>.xml". The name must not be null.
     */
    public static String getChartStyle(String style) {
        if (style.equals("default")) {
            style = "";
        } else if (style.equals("april")) {
            style = "/oracle/dss/graph/styles/april.xml";
        } else if (style.equals("autumn")) {
            style = "/oracle/dss/graph/styles/autumn_simple.xml";
        } else if (style.equals("bw")) {
            style = "/oracle/dss/graph/styles/blackwhite.xml";
        } else if (style.equals("comet")) {
            style = "/oracle/dss/graph/styles/comet.xml";
        } else if (style.equals("confetti")) {
            style = "/oracle/dss/graph/styles/confetti.xml";
        } else if (style.equals("earth")) {
            style = "/oracle/dss/graph/styles/earth.xml";
        } else if (style.equals("executive")) {
            style = "/oracle/dss/graph/styles/executive.xml";
        } else if (style.equals("financial")) {
            style = "/oracle/dss/graph/styles/financial.xml";
        } else if (style.equals("glass")) {
            style = "/oracle/dss/graph/styles/glass.xml";
        } else if (style.equals("nautical")) {
            style = "/oracle/dss/graph/styles/nautical.xml";
        } else if (style.equals("projection")) {
            style = "/oracle/dss/graph/styles/projection.xml";
        } else if (style.equals("regatta")) {
            style = "/oracle/dss/graph/styles/regatta_simple.xml";
        } else if (style.equals("southwest")) {
            style = "/oracle/dss/graph/styles/southwest.xml";
        } else {
            style = "/oracle/dss/graph/styles/" + style + ".xml";    
        }
        return style;
    }	
	
	/**
	 * An index at or past the end of the type list yields null instead of throwing.
	 */
	@Override
	public IData.TYPE getColLabelsTypeAt(int index) {
		if (index < mColLabelsType.size()) {
			return mColLabelsType.get(index);
		} else {
			return null;
		}
	}
	
	@Override
	public IData.TYPE getRowLabelsTypeAt(int index) {
		if (index < mRowLabelsType.size()) {
			return mRowLabelsType.get(index);
		} else {
			return null;
		}
	}
	
    /**
     * Holds "timeAxis..." keys when a date column exists, otherwise the chart-prefixed defaults
     * set in __init.
     */
    @Override
    public Map<String, String> getTimeAxisFormatProperties() {
      return mTimeAxisFormatProperties;
  }
	
	@Override
	public boolean hasTimeAxis() {
		return bHasTimeAxis;
	}
	
	@Override
	public boolean isY1AxisLogScaling() {
		return bY1AxisLogScaling;
	}
	
	@Override
	public boolean isY2AxisLogScaling() {
		return bY2AxisLogScaling;
	}
	
	@Override
	public Map<String, String> getY1ViewFormatAttributes() {
		return mY1ViewFormatAttributes;
	}
	
	@Override
	public Map<String, String> getY2ViewFormatAttributes() {
		return mY2ViewFormatAttributes;
	}
    @Override
    public Map<String, String> getY1AxisViewFormatAttributes() {
        return mY1AxisViewFormatAttributes;
    }
	
	@Override
	public Map<String, String> getY2AxisViewFormatAttributes() {
		return mY2AxisViewFormatAttributes;
	}

	/**
	 * The three hide flags are the negation of the visibility fields, which only an explicit
	 * "false" attribute clears.
	 */
	@Override
	public boolean hideX1Axis() {
		return !bX1AxisVisible;
	}
	
	@Override
	public boolean hideY1Axis() {
		return !bY1AxisVisible;
	}
	
	@Override
	public boolean hideY2Axis() {
		return !bY2AxisVisible;
	}
	
	@Override
	public String getSliceLabelFormat() {
	  return mSliceLabelFormat;
	}

  @Override
  public String getAltText() {
    return mAltText;
  }

}
