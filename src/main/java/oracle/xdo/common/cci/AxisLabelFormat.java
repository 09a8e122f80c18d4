package oracle.xdo.common.cci;

/**
 * Axis label format.
 *
 */
public interface AxisLabelFormat extends LabelFormat {
  
  /**
   * No place for axis label
   * @return No place for axis label
   */
  public static final int PLACE_NONE = 0;
  /**
   * Next to axis
   * @return Next to axis
   */
  public static final int PLACE_NEXT_TO_AXIS = 1;
  /**
   * Place high
   * @return Place high
   */
  public static final int PLACE_HIGH = 2;
  /**
   * Place low
   * @return Place low
   */
  public static final int PLACE_LOW = 3;

  /**
   * Set the place of axis label.
   *
   * @param place  the place of axis label,
   *               0 for no place for axis label,
   *               1 for next to axis,
   *               2 for place high,
   *               3 for place low.
   */
  public void setPlace(int place);

  /**
   * Returns the place of the axis label.
   * 0 for no place for axis label,
   * 1 for next to axis,
   * 2 for place high,
   * 3 for place low.
   * @return the place of the axis label.
   */
  public int getPlace();

  /**
  * The units to display numeric axis labels for a chart. 
  * Units are an Axis object property, and they do not apply to 
  * category axes.
  *
  * @param unit the units to display numeric axis labels for a chart
  */
  public void setUnit(long unit);
 
  /**
   * Returns the units to display numeric axis labels.
   * @return the units to display numeric axis labels.
   */
  public long getUnit();

  /**
  * Whether the units this chart’s axis displays a text label for the units.
  *
  * @param showUnit the unite text
  */
  public void setShowUnit(boolean showUnit);

  /**
   * Returns if this the units this chart’s axis displays a text label for the units
   * @return if this the units this chart’s axis displays a text label for the units
   */
  public boolean getShowUnit();
}
