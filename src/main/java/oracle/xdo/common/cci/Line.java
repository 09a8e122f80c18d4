package oracle.xdo.common.cci;

/**
 * Line interface.
 *
 */
public interface Line {
  
  /**
   * No line.
   * @return No line.
   */
  static final int LINESTYLE_NONE = 0;
  /**
   * Solid line.
   * @return Solid line.
   */
  static final int LINESTYLE_SOLID = 1;
  /**
   * Dash line.
   * @return Dash line.
   */
  static final int LINESTYLE_DASH = 2;
  /**
   * Dot line.
   * @return Dot line.
   */
  static final int LINESTYLE_DOT = 3;
  /**
   * Dash-dot line.
   * @return Dash-dot line.
   */
  static final int LINESTYLE_DASHDOT = 5;
  /**
   * Dash-2 dot line.
   * @return Dash-2 dot line.
   */
  static final int LINESTYLE_DASHDOTDHOT = 6;

  /**
   * Set line style.
   * @param lineStyle line style
   */
  public void setLineStyle(int lineStyle);

  /**
   * Returns line style.
   * @return line style
   */
  public int getLineStyle();

  /**
   * Set line weight.
   * @param lineWeight line weight
   */
  public void setLineWeight(float lineWeight);
    
  /**
   * Returns line weight.
   * @return line weight
   */
  public float getLineWeight();

  /**
   * Set line color.
   * @param color line color
   */
  public void setColor(Color color);
    
  /**
   * Returns line color.
   * @return line color
   */
  public Color getColor();
}
