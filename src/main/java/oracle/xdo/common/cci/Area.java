package oracle.xdo.common.cci;

/**
 * An area, such as the chart area, plot area, legend area, or series data area.
 *
 */
public interface Area extends Component {
  
  /**
   * Sets the title of the area.
   * @param title A title object. NULL to specify no title.
   */
  public void  setTitle(Title title);    

  /**
   * Returns the title of the area.
   * @return the title of the area.
   */
  public Title getTitle();
    
  /**
   * Sets the border of the chart.
   * @param border  The border object. NULL to clear border.
   */
          
  public void setBorder(Border border);
    
  /** Returns the chart border.
   * @return The chart border. Return null for no border available
   */
  public Border getBorder();

  /** Right angle corner
   * @return right angle corner
   */
  public static final int CORNER_TYPE_RIGHT_ANGLE = 0;
  /** Round corner
   * @return round corner
   */
  public static final int CORNER_TYPE_ROUND = 1;

  /**
   * The area corner type.
   *
   * IF unspecified, right angle corner
   * Possible return values: @see CORNER_TYPE_RIGHT_ANGLE; @see CORNER_TYPE_ROUND
   */
  public void setCornerType(int cornerType);
  /**
   * Returns CORNER_TYPE_RIGHT_ANGLE or CORNER_TYPE_ROUND; right angle is the documented default
   * when nothing was set.
   */
  public int getCornerType();
  
  /**
   * Shadow color or NULL for no shadow
   * @return The shadow color or NULL for no shadow
   */
  public void setShadowColor(Color shadowColor);
  /**
   * Null here means the area draws no shadow.
   */
  public Color getShadowColor();
}
