package oracle.xdo.common.cci;

/**
 * Chart legend item.
 *
 */
public interface LegendItem {
  
  /** The series associated with this legend item 
   * @return The series associated with this legend item
   */
  public Series getAssociatedSeries();

  /**
   * Sets the series associated with this legend item 
   * @param series the series associated with this legend item
   */
  public void setAssociatedSeries(Series series);

  /**
   * Returns the title for the legend item
   * @return the title for the legend item
   */
  public Title getTitle();

  /**
   * Sets the title for the legend item
   * @param title A title object
   */
  public void setTitle(Title title);
}
