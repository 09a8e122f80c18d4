package oracle.xdo.common.cci;

/**
 * Axis tick.
 *
 */
public interface Tick {
  
  /**
   * Major tick
   * @return Major tick
   */
  static final int TYPE_MAJOR = 1;
  /**
   * Minor tick
   * @return Minor tick
   */
  static final int TYPE_MINOR = 2;
  
  /**
   * No tick
   * @return No tick
   */
  static final int PLACE_NONE = 0;
  /**
   * Tick placed outside of the plot area.
   * @return Tick placed outside of the plot area.
   */
  static final int PLACE_OUTSIDE = 1;
  /**
   * Tick placed inside of the plot area.
   * @return Tick placed inside of the plot area.
   */
  static final int PLACE_INSIDE = 2;
  /**
   * Tick placed cross into the plot area.
   * @return Tick placed cross into the plot area.
   */
  static final int PLACE_CROSS = 3;

  /**
   * Sets tick type, can be TYPE_MAJOR or TYPE_MINOR.
   * @param tickType tick type, can be TYPE_MAJOR or TYPE_MINOR
   */
  public void setTickType(int tickType);

  /**
   * Returns tick type
   * @return tick type
   */
  public int getTickType();

}
