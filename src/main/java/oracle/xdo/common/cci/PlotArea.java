package oracle.xdo.common.cci;

/**
 * Plot area interface.
 *
 */
public interface PlotArea extends Area {
  
  /**
   *The set of Gridline objects for the plot area.
   * @param gridlines An array of Gridline objects. NULL for no grid line.
   */
  public void setGridlines(Gridline[] gridlines);


  /**
   * The set of Gridline objects for the plot area.
   * @return An array of Gridline objects. NULL for no grid line.
   */
  public Gridline[] getGridlines();

  /**
   * The set of Axis objects for the plot area.
   * @param axis An array of Axis objects.
   */
  public void setAxisSets(Axis[] axis);

  /**
   * Returns The set of Axis objects for the plot area.
   *
   * @return An array of Axis objects.
   */
  public Axis[] getAxisSets();

  /**
   * The graph information associated with this plot area.
   * @param graphInfo Graph information associated with plot area
   */
  void setGraphInfo(GraphInfo graphInfo);

  /**
   * The graph information associated with this plot area.
   * @return Graph information associated with plot area
   */
  GraphInfo  getGraphInfo();
}
