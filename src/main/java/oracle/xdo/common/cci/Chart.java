package oracle.xdo.common.cci;

/**
 * Chart interface.
 *
 */
public interface Chart extends ChartArea {
  
  /**
   * Zoom magnification.  Currently this is not used.
   * @return Zoom magnification.  Currently this is not used.
   */
  float getZoomMagnification();

  /**
   * Zoom magnification.  Currently this is not used.
   * @param zoomMagnification Zoom magnification.  Currently this is not used.
   */
  void setZoomMagnification(float zoomMagnification);

  /**
   * The number of X-axis.
   * @return The number of X-axis.
   */
  int getNumberOfXAxis();

  /** 
   * The number of X-axis.
   * @param numberOfXAxis  the number of X-axis
   */
  void setNumberOfXAxis(int numberOfXAxis);

  /**
   * The sheet number.
   * @return The sheet number.
   */
  int getSheetNo();

  /**
   * The sheet number.
   * @param sheetNo The sheet number.
   */
  void setSheetNo(int sheetNo);

  /**
   * Specify Excel built-in graph attributes:
   * Which of the default colors of the sheet is used at the position.
   * COLOR_NONE can signal the option not available.
   * @param index
   * @return Which of the default colors of the sheet is used at the position.
   */
  public Color getDefaultColor(int index);
}
