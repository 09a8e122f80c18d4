package oracle.xdo.excel.chart;

import oracle.xdo.common.cci.Marker;

/**
 * A Marker object describes the marker to be displayed for a data point
 * on a line-based graph. If a Series does not include a Marker, then the same
 * marker style applies to all unmarked data points until the next marker
 * occurs in the series.
 */
public class XLMarker implements Marker {

  /**
   * The int defaults leave the marker at 0 and both colors at 0, which is black as an RGB value;
   * mAutoColor alone starts as true.
   */
  private int     mMarker;
  private int     mBackColor, mForeColor;
  private boolean mAutoColor = true;

  /**
   * Constructor.  Sets the marker type MARK_NONE, autoColor to true
   * and the fore and back color to black (0,0,0).
   */
  public XLMarker() {
  }

  /**
   * Sets the marker style.
   *
   * @param marker Marker style such as MARK_NONE, MARK_CIRCLE, etc.
   * The default value is MARK_NONE.
   */
  public void setMarker(int marker) { mMarker = marker; }

  /**
   * Returns the marker style.
   *
   * @return int Marker style such as MARK_NONE, MARK_CIRCLE, etc.
   */
  public int getMarker() { return mMarker; }

  /**
   * Sets the marker background color.
   *
   * @param backgroundColor Marker's background color as
   * an RGB value.  Default is black.
   */
  public void setBackgroundColor(int backgroundColor) { mBackColor = backgroundColor; }

  /**
   * Returns the marker background color.
   *
   * @return int Marker's background color as
   * an RGB value.  Default is black.
   */
  public int getBackgroundColor() { return mBackColor; }

  /**
   * Sets the marker foreground color.
   *
   * @param foregroundColor Marker's foreground color as
   * an RGB value.  Default is black.
   */
  public void setForegroundColor(int foregroundColor) { mForeColor = foregroundColor; }

  /**
   * Returns the marker foreground color.
   *
   * @return int Marker's foreground color as
   * an RGB value.  Default is black.
   */
  public int getForegroundColor() { return mForeColor; }

  /**
   * Sets the flag indicating if colors are chosen by the style.
   *
   * @param autoColor True if the marker colors should be determined
   * by the marker style. The default is true.
   */
  public void setAutoColor(boolean autoColor) { mAutoColor = autoColor; }

  /**
   * Returns the flag indicating if colors are chosen by the style.
   *
   * @return boolean True if the marker colors should be determined
   * by the marker style.
   */
  public boolean getAutoColor() { return mAutoColor; }
}
