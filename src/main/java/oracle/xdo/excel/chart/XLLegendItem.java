package oracle.xdo.excel.chart;

import oracle.xdo.common.cci.LegendItem;
import oracle.xdo.common.cci.Series;
import oracle.xdo.common.cci.Title;

/**
 * A LegendItem object identifies the series or data points that correspond
 * to a Legend objects LegendItems. A Legend objects LegendItems are
 * listed in the same order that the Series or data points appear in the
 * similar parent object.
 */
public class XLLegendItem implements LegendItem {

  /**
   * Either field may be null until it is set; nothing here checks for null.
   */
  private Series  mSeries;
  private Title mTitle;

  public XLLegendItem() {
  }

  /**
   * Sets the Series associated with this object.
   *
   * @param series Series associated with this legend item.
   */
  public void setAssociatedSeries(Series series) { mSeries = series; }

  /**
   * Returns the Series associated with this object.
   *
   * @return Series  Series associated with this legend item.
   */
  public Series getAssociatedSeries() { return mSeries; }


  /**
   * Sets the plot area title associated with this object.
   *
   * @param title Title
   */
  public void setTitle(Title title) { mTitle = title; }

  /**
   * Returns the title associated with this legend item. Can be null.
   *
   * @return Title Title description for the legend item.
   */
  public Title getTitle() { return mTitle; }
}
