package oracle.xdo.common.cci;

/**
 * The data format of the series. This includes drawing formats of the series as well as the data categories
 *
 */
public interface DataFormat extends Component {
  
  /**
   * The data series index in the collective series object . For the default data format, this parameter makes no
   * sense.
   * @param index The data series index in the collective series object
   */
  public void setIndex(int index);

  /**
   * Returns The data series index in the collective series object
   * @return The data series index in the collective series object.
   * For the default data format, this parameter has no implications.
   */
  public int getIndex();

  /**
   * Transparency on the chart series.
   * @param transparency Transparency on the chart series.
   */
  public void setTransparency(float transparency);
    
  /**
   * Returns Transparency on the chart series
   * @return Transparency on the chart series
   */
  public float getTransparency();

  /**
   * The series marker.
   * @param seriesMarker The series marker.
   */
  public void setSeriesMarker(Marker seriesMarker);

  /**
   * Returns series marker
   * @return the series marker
   */
  public Marker getSeriesMarker();

  /**
   * Sets the line drawing properties, which includes color, weight, and style.
   * @param line the line drawing properties
   */
  public void setLine(Line line);

  /**
   * Returns the line drawing properties, which includes color, weight, and style.
   * @return the line drawing properties
   */
  public Line getLine();
  /**
   * Gap between the pie slices. (0.0 - 1.0)
   * @param pieDistance Gap between the pie slices. (0.0 - 1.0)
   */
  public void setPieDistance(float pieDistance);

  /**
   * Returns gap between the pie slices. (0.0 - 1.0)
   * @return gap between the pie slices. (0.0 - 1.0)
   */
  public float getPieDistance();

  /**
   * Returns Specifies the index of the data point for which the specified point format applies. 
   * @return the index of the data point for which the specified point format applies.
   * If set to 0 (default), the data series will be formatted. If set to -1, only the
   * DEFAULT data format.
   */
  public int getPointNo();

  /**
   * Return whether this format applies to any chart type or to chart type being specified. For example,
   * default for line series should only apply to default lines.
   * @return indicate whether it is for the entire series. (Applies to any chart type - TRUE)
   */
  public boolean isForEntireSeries();
}
