package oracle.xdo.common.cci;

/**
 * Chart legend.
 *
 */
public interface Legend extends Area {
  
  /**
   * The set of LegendItem objects for a given series. 
   *	If null or size==0, all are visible.
   * @return the set of LegendItem objects for a given series.
   */
  public LegendItem[] getLegendItems();

  /**
   * If true the legend width/height settings in super class should be ignored.
   * @return true the legend width/height settings in super class should be ignored.
   */
  public boolean getIgnoreWidthHeight();

}
