package oracle.xdo.common.cci;

/**
 * Marker interface.
 *
 */
public interface Marker {
  
  /**
   * Auto magics.
   * @return Auto magics.
   */
  static final int MARKER_AUTOMAICS = -1;
  /**
   * No marker.
   * @return No marker.
   */
  static final int MARKER_NONE = 0;
  /**
   * Square.
   * @return Square.
   */
  static final int MARKER_SQUARE = 1;
  /**
   * Diamond.
   * @return Diamond.
   */
  static final int MARKER_DIAMOND = 2;
  /**
   * Triangle up.
   * @return Triangle up.
   */
  static final int MARKER_TRIANGLE_UP = 3;
  /**
   * X
   * @return X
   */
  static final int MARKER_X = 4;
  /**
   * Star
   * @return Star
   */
  static final int MARKER_STAR = 5;
  /**
   * Dow Jones
   * @return Dow Jones
   */
  static final int MARKER_DOW_JONES = 6;
  /**
   * SD (standard)
   * @return SD (standard)
   */
  static final int MARKER_STDEV = 7;
  /**
   * Circle
   * @return Circle
   */
  static final int MARKER_CIRCLE = 8;
  /**
   * Plus
   * @return Plus
   */
  static final int MARKER_PLUS = 9;
  /**
   * Triangle down.
   * @return Triangle down.
   */
  static final int MARKER_TRIANGLE_DOWN = 10;
  /**
   * Large square.
   * @return Large square.
   */
  static final int MARKER_LARGESQUARE = 11;


  /**
   * Set marker
   * @param marker marker
   */
  public void setMarker(int marker);

  /**
   * Returns marker
   * @return marker
   */
  public int getMarker();

  /**
   * Set marker background color
   * @param backgroundColor marker background color
   */
  public void setBackgroundColor(int backgroundColor);
    
  /**
   * Returns marker backgroud color
   * @return marker backgroud color
   */
  public int getBackgroundColor();

  /**
   * Set marker foreground color
   * @param foregroundColor marker foreground color
   */
  public void setForegroundColor(int foregroundColor);
    
  /**
   * Returns marker foregroud color
   * @return foregroud color
   */
  public int getForegroundColor();

  /**
   * Set TRUE to automatically inherit the color of this marker from
   * the corresponding data series that this marker is a point in
   *
   * @param autoColor TRUE to automatically inherit the color of this marker from
   * the corresponding data series that this marker is a point in
   */
  public void setAutoColor(boolean autoColor);

  /**
   * Gets whether automatically inherit the color of this marker from
   * the corresponding data series that this marker is a point in
   *
   * @return TRUE means that automatically inherit color
   */
  public boolean getAutoColor();

}
