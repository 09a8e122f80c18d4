package oracle.xdo.common.cci;

/**
 * Axis.
 *
 */
public interface Axis {
  
  /**
   * Axis type.
   *
   * TYPE_X1 The primary X axis. For the horizontal axes, to which category data is plotted.
   * TYPE_X2 The secondary X axis. Used only in XY graphs, to which numeric data values
   *         are plotted
   * TYPE_Y1 The primary Y axis. For the vertical axes, to which numeric data values are plotted
   * TYPE_Y2 The secondary Y axis. The secondary axis for the vertical scale of
   *         the graph in the simple arrangement.
   * TYPE_CAT Category axis
   * TYPE_VAL Value axis
   * TYPE_SERIES Series axis. This axis can appear only on 3D graphs.
   */

  public static final int  TYPE_X1 = 2;
  /**
   * The type codes overlap: TYPE_CAT equals TYPE_X1 (2) and TYPE_VAL equals TYPE_Y1 (4), so a
   * switch on getAxisType cannot hold separate cases for them.
   */
  public static final int  TYPE_X2 = 3;
  /**
   * Equal to TYPE_VAL, so a value of 4 cannot tell a primary Y axis from a value axis.
   */
  public static final int  TYPE_Y1 = 4;
  /**
   * TYPE_Y2 (5) has no category or value alias.
   */
  public static final int  TYPE_Y2 = 5;
  /**
   * Same value as TYPE_X1; both can't appear as separate case labels in one switch.
   */
  public static final int  TYPE_CAT = 2;
  /**
   * Same value as TYPE_Y1; both can't appear as separate case labels in one switch.
   */
  public static final int  TYPE_VAL = 4;
  /**
   * A value of its own (8), apart from the X and Y codes in the range 2 to 5.
   */
  public static final int  TYPE_SERIES = 8;

  /**
   * Set axis type.
   *  The data type set here will override any default
   *        automatic data type setting.
   * @param axisType The type of axis. (see the above)
   */
  public void  setAxisType( int axisType);
    
  /**
   * Get axis type.
   *
   * @return the type of axis. (see the above)
   */
  public int getAxisType();

  /**
  * Sets title for the axis.
  * If no title exists for this axis. null title with rotation of 0 will 
  * be used.
  *
  * @param title a title object
  */

  public void setTitle(Title title);
 
  /**
   * Returns title for the axis. 
   * @return title for the axis. If no title exists for this axis. NULL 
   * Title object with rotation of 0  will be returned.
   */
  public Title getTitle();

  /**
   * Sets all ticks
   * @param ticks An array of ticks. NULL or an empty array
   * to specifies no tick exist.
   */
          
  public void setTicks(Tick[] ticks);

  /**
   * Returns all ticks
   * @return all ticks. Return null for no tick.
   */
  public Tick[] getTicks();

    
  /**
   * Sets axis labels.
   * @param axisLabel  axis label. NULL for no axis label.
   */
          
  public void setAxisLabel(AxisLabelFormat axisLabel);

  /**
   * returns axis labels.
   * @return axis labels. Return null for no axis label available
   */
  public AxisLabelFormat getAxisLabel();
  
  /**
   * Sets min value of this axis.
   * @param minimumValue min value for the axis. null means that the whole
   * property will be removed as it indicates auto minimum.
   */

  public void setMinimumValue(Object minimumValue);

  /**
   * Returns min value for the axis.
   * @return min value for the axis. (null means auto minimum)
   */
  public Object getMinimumValue();

  /**
   * Sets max value for the axis.
   * @param maximumValue Max value for the axis. NULL means that the whole
   * property will be removed as it indicates auto maximum.
   */
  public void setMaximumValue(Object maximumValue);

  /**
   * Returns max value for the axis.
   * @return max value for the axis. (null means auto maximum)
   */
  public Object getMaximumValue();
  
  /**
   * Sets the major unit
   * @param majorUnitValue the value of the major units for the axis
   */
  public void setMajorUnitValue(double majorUnitValue);

  /**
   * Returns the major units
   * @return the major units
   */
  public Double getMajorUnitValue();

  /**
   * Sets the minor unit
   * @param minorUnitValue the value of the minor units for the axis
   */
  public void setMinorUnitValue(double minorUnitValue);

  /**
   * Returns the minor unit
   * @return the minor unit
   */

  public Double getMinorUnitValue();
  /**
   * the point where axis crosses
   * @param crossPointValue the point for other axis cross.
   * The type is indicated as the POINT type Object.
   */
  public void setCrossPointValue(Object crossPointValue);

  /**
   * get the point for the other axis crossing to
   * @return the point for the other axis crossing to;
   * The type is indicated as the POINT type Object. null
   * means no cross point assigned.
   */
  public Object getCrossPointValue();

  ////////// Flags below here, define only it true /////////

  /**
   * Sets whether the axis uses a logarithmic scale
   * @param logarithmicScale whether logarithmic for the axis.
   */
  public void setLogarithmicScale(boolean logarithmicScale);
    
  /**
   * got whether the axis uses a logarithmic scale 
   * @return whether logarithmic for the axis
   */
  public boolean getLogarithmicScale();
    
  /**
   * Sets  whether to reverse the order of the category or value axis
   * @param reverseOrder whether to reverse the order of the category or
   * value axis.
   */
  public void setReverseOrder(boolean reverseOrder);
    
  /**
   * got whether to reverse the order of the category or value axis
   * @return whether to reverse the order of the category or value axis
   */
  public boolean getReverseOrder();
    
  /**
   * Sets whether the axis crosses at the maximum value.
   * @param crossAtMaxValue Whether the axis crosses at the maximum value.
   */
  public void setCrossAtMaxValue(boolean crossAtMaxValue);
    
  /**
   * got whether the axis crosses at the maximum value.
   * @return Whether the axis crosses at the maximum value.
   */
  public boolean getCrossAtMaxValue();

  /**
   * Sets the axis line
   * @param line the axis line
   */
  public void setLine(Line line);

  /**
   * gets the axis line object
   * @return the axis line object
   */
  public Line getLine();
}
