package oracle.xdo.common.cci;

/**
 * Chart area interface.
 *
 */
public interface ChartArea extends Area {
  
  /**
   * Plot area for chart area.
   * @param plotArea Plot area for chart area.
   */
  void setPlotArea(PlotArea plotArea);

  /**
   * Plot area for chart area.
   * @return Plot area for chart area.
   */
  PlotArea getPlotArea();

  /**
   * Floor area. This is for 3D chart
   * @param floorArea Floor area. 
   */
  void setFloorArea(Area floorArea);

  /**
   * Floor area. This is for 3D chart
   * @return Floor area. 
   */
  Area getFloorArea();

  /**
   * Set a chart legend for the chart.
   * @param legend A chart legend object. null to specifies no legend.
   */
  void setLegend(Legend legend);

  /**
   * Returns a chart legend for the chart.
   * @return A chart legend object. Return null for no legend available.
   */
  Legend getLegend();

  /**
   * Sets the array of series associated with this chart.
   * @param series  The array of series associated with this chart.
   */
  void setSeriesSets(Series[] series);


  /**
   * Returns the series set based on data type.
   * @return The series array
   */
  Series[] getSeriesSets();
  
  /**
   * set a default data format
   * @param defaultDataFormat the default data format
   */
  void setDefaultDataFormat(DataFormat defaultDataFormat);

  /**
   * get the default data format, which contains all the
   * default data series properties
   * @return, the default data format
   */
  DataFormat getDefaultDataFormat();
}
