package oracle.xdo.common.cci;

/**
 * Series interface.
 *
 */
public interface Series extends DataFormat {
  
  /**
   * 2D Series.
   * @return 2D Series.
   */
  static final int PRESENT_2D = 0;
  /**
   * 3D Series.
   * @return 3D Series.
   */
  static final int PRESENT_3D = 1;
  /**
   * Unknown.
   * @return Unknown.
   */
  static final int TYPE_UNKNOWN = 0;
  // All bar graphs.
  /**
   * Column.
   * @return Column.
   */
  static final int TYPE_COLUMN = 1;
  /**
   * Bar.
   * @return Bar.
   */
  static final int TYPE_BAR = 2;
  // All line graphs.
  /**
   * Line.
   * @return Line.
   */
  static final int TYPE_LINE = 3;
  /**
   * Pie.
   * @return Pie.
   */
  static final int TYPE_PIE = 4;
  // All donut graphs.
  /**
   * Doughnut.
   * @return Doughnut.
   */
  static final int TYPE_DOUGHNUT = 5;
  /**
   * Area.
   * @return Area.
   */
  static final int TYPE_AREA = 6;
  /**
   * Scatter.
   * @return Scatter.
   */
  static final int TYPE_SCATTER = 7;
  /**
   * Radar.
   * @return Radar.
   */
  static final int TYPE_RADAR = 8;
  /**
   * Surface.
   * @return Surface.
   */
  static final int TYPE_SURFACE = 9;
  /**
   * Tick.
   * @return Tick.
   */
  static final int TYPE_TICK = 10;

  //graph variant subtypes
  static final int SUBTYPE_NORMAL = 0;
  /**
   * These subtype codes repeat the GraphInfo SUBTYPE_ values one for one, 0 to 9; changing either
   * list without the other breaks code that passes a subtype from one to the other.
   */
  static final int SUBTYPE_STACKED = 1;
  /**
   * Flat stacking, with no perspective, as in GraphInfo.
   */
  static final int SUBTYPE_STACKEDFLAT = 2;
  /**
   * Clustered, as in GraphInfo.
   */
  static final int SUBTYPE_CLUSTERED = 3;
  /**
   * Codes 4 to 7 apply to pie and doughnut series only.
   */
  static final int SUBTYPE_PIE_OF_PIE = 4;
  /**
   * Exploded pie, as in GraphInfo.
   */
  static final int SUBTYPE_EXPLODED_PIE = 5;
  /**
   * Bar of pie, as in GraphInfo.
   */
  static final int SUBTYPE_BAR_OF_PIE = 6;
  /**
   * Exploded doughnut, as in GraphInfo.
   */
  static final int SUBTYPE_EXPLODED_DOUGHNUT = 7;
  /**
   * Codes 8 and 9 apply to scatter series only.
   */
  static final int SUBTYPE_SCATTER_CONNECT_LINE = 8;
  /**
   * The highest subtype code; GraphInfo stops at the same value.
   */
  static final int SUBTYPE_SCATTER_CONNECT_CURVE = 9;


  // Value types.
  /**
   * Unknown
   * @return Unknown
   */
  static final int VALUETYPE_UNKNOWN = 1;
  /**
   * Long
   * @return Long
   */
  static final int VALUETYPE_LONG = 2;
  /**
   * String
   * @return String
   */
  static final int VALUETYPE_STRING = 4;
  /**
   * Boolean
   * @return Boolean
   */
  static final int VALUETYPE_BOOLEAN = 8;
  /**
   * Double
   * @return Double
   */
  static final int VALUETYPE_DOUBLE = 16;
  /**
   * DateTime
   * @return DateTime
   */
  static final int VALUETYPE_DATETIME = 32;
  

  /**
   * The value type (one of the VALUETYPE_ constants) of this
   *    series. Uniform across all data points of this series instance.
   * @return The value type of this series.
   */
  public int getSeriesValueType();

  /**
   * The category type of this
   *    series. It is used to interpret the contents of the Object[] returned by
   *    getSeriesCategories(). Uniform across all data points of this series instance. All point category
   *    should have the same value type, otherwise, they are part of the data.
   * @return The category type of this series.
   */
  public int getSeriesCategoryType();

  /**
   * The bubble type of this series.
   * Represents the size of the bubbles.
   * @return the type of bubble. Possible 0 (unknown), 1 (area), and 2 (width).
   */
  public int getSeriesBubbleType();

  /**
   * Returns whether this series can have error bars
   * @return Boolean value indicating that error bars can or cannot be used with this series.
   */
  public boolean isErrorBarOK();

  /**
   * Sets the error bar for the chart series.If the error bar is NULL, no error bar will be drawn
   * on this series.
   * @param errorBar the error bar
   */
  public void setErrorBar(ErrorBar errorBar);

  /**
   * Returns the error bar for the chart series
   * @return the error bar for the chart series
   */
  public ErrorBar getErrorBar();

  /**
   * Can transparency can be specified on this series.
   *
   * @return indicate whether transparency can be specified on this series.
   */
  public boolean isTransparencyOK();

  /**
   * Use for flat charts (line/bar). If true, it appears that Excel's chart will use the entire series as
   * its default data point color. Otherwise (default is false), the first color in the predefined color palette
   * is used for the data point.
   * @param useDifferentColors, use different colors for data points in the series. Only applicable for 2D no line graphs.
   */
  public void setUseDifferentColors(boolean useDifferentColors);

  /**
   * Returns a value indicating whether a different color is used for each data point in a series. 
   * Only applicable for 2D no line graphs.
   * @return value indicating whether a different color is used for each data point in a series.
   */
  public boolean getUseDifferentColors();

   /**
   * True if the series name appears on the chart (these are the labels in the chart legend).
   *
   * @param showSeriesName True if the series name appears on the chart
   */
  public void setShowSeriesName(boolean showSeriesName) ;

  /**
   * Gets True if the series name appears on the chart (these are the labels in the chart legend).
   *
   * @return indicate if the series name appears on the chart
   */
  public boolean getShowSeriesName();

 /**
   * Has category name keys. Only valid for column/bar charts
   * For column/bar charts of Excel, the first value is category
   *        name, and it is shown along with its category value, and value+name
   *        will be hidden if show value is true.
   *
   * @param showCategoryName
   */
  public void setShowCategoryName(boolean showCategoryName);

  /**
   * Has category name keys. Only valid for column/bar charts
   *       For column/bar charts of Excel, the first value is category
   *        name, and it is shown along with its category value, and value+name
   *        will be hidden if show value is true.
   *
   * @return Whether the series has category name keys.
   */
  public boolean getShowCategoryName();


  /**
   * True if series data is shown with each marker in the series. Exported data might
   * not be the same as the value data. Some formats such as Excel support an option
   * to show the percentage instead of the actual value so this option may or may not
   * be effective. Exported data may contain formatting (such as '$') for the numeric
   * value.
   *
   * @param showSeriesValue True if series data is shown with each marker in the series.
   */
  public void setShowSeriesValue(boolean showSeriesValue);

  /**
   * True if series data is shown with each marker in the series.
   *
   * @return indicate if series data is shownn.
   */
  public boolean getShowSeriesValue();
  

  /**
   * True if the series legend key appears on the chart.
   *
   * @param showSeriesLegendKey series legend key appears on the chart
   */
  public void setShowSeriesLegendKey(boolean showSeriesLegendKey);

  /**
   * True if the series legend key appears on the chart.
   *
   * @return indicate if the series legend key appears on the chart
   */
  public boolean getShowSeriesLegendKey();

  /**
   * Get the actual series numeric values.
   *
   * @return The array of numeric values
   */
  public Object[] getSeriesValues();

  /**
   * Get the series category values.
   *
   * @return The array of categories
   */
  public Object[] getSeriesCategories();

  /**
   * Get the series bubble values.
   *
   * @return The array of bubble values
   */
  public Object[] getSeriesBubble();
  

  /**
  * Sets the name of the series. If the name is not present the system default name will apply.
  *
  * @param text the series name
  */
  public void setText(String text);

  /**
   * Returns the name of the series.
   *
   * @return The name of the series
   */
  public String getText();

  /**
  * Returns the series data format associate with the point index.
  *
  * @param pointIndex the point index 
  * @return the series data format associate with the point index
  */
  public DataFormat getDataFormat(int pointIndex);

  /**
   * sets the graph information for this series
   * @param graphInfo the graph information for this series
   */
  public void setGraphInfo(GraphInfo graphInfo);

  /**
   * gets the graph information for this series
   * @return the graph information for this series. If no series graphInfo exists, returns NULL
   */
  public GraphInfo getGraphInfo();
}
