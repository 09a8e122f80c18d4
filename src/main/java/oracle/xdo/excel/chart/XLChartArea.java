/*
 * Holds the pieces of a chart's area as references that callers set and read: plot area, floor
 * area, legend, default data format and an ordered list of series. Setters store what they
 * receive, getFloorArea creates an empty XLArea on first request, and the series list is grown one
 * at a time by addSeries or replaced as a whole by setSeriesSets.
 */
package oracle.xdo.excel.chart;

import java.util.Vector;

import oracle.xdo.common.cci.Area;
import oracle.xdo.common.cci.ChartArea;
import oracle.xdo.common.cci.DataFormat;
import oracle.xdo.common.cci.Legend;
import oracle.xdo.common.cci.PlotArea;
import oracle.xdo.common.cci.Series;

/**
 * @see ChartArea
 */
public class XLChartArea extends XLArea implements ChartArea {
  
  private PlotArea mPlotArea;
  private Area mFloorArea;
  private Legend mLegend;
  /**
   * Raw Vector; getSeriesSets casts every element to Series, so anything stored here must
   * implement Series.
   */
  private Vector mSeriesSet;
  private XLDataFormat mDefaultDataFormat;
  
  public XLChartArea(){
    mSeriesSet = new Vector();
    mDefaultDataFormat = null;
  }
  
  public void setPlotArea(PlotArea plotarea){
    mPlotArea = plotarea;
  }  
  public PlotArea getPlotArea(){
    return mPlotArea;
  }
  
  public void setFloorArea(Area floorArea){
    mFloorArea = floorArea;
  }  
  public Area getFloorArea(){
    if( mFloorArea == null ){
      mFloorArea = new XLArea();
    }
    return mFloorArea;
  }
  
  public void setLegend(Legend legend){
    mLegend = legend;
  }
  public Legend getLegend(){
    return mLegend;
  }
  
  protected void addSeries(XLSeries ss){
    mSeriesSet.addElement( ss );
  }
    
  public void setSeriesSets(Series[] seriesSets) {
    // Cleared before copying, so the list ends up matching the passed array; a null array throws
    // only after the old series are gone.
    mSeriesSet.removeAllElements();
    for( int i=0; i<seriesSets.length; i++ ){
      mSeriesSet.addElement( seriesSets[i] );
    }
  }  
  public Series[] getSeriesSets(){
    int n = mSeriesSet.size();
    Series[] ss = new Series[n];
    for( int i=0; i<n; i++ ){
      ss[i] = (Series)(mSeriesSet.elementAt(i));
    }    
    return ss;
  }
  
   public void setDefaultDataFormat(DataFormat dformat) {
    // Any DataFormat that is not an XLDataFormat throws ClassCastException here; null is stored as
    // is.
    mDefaultDataFormat = (XLDataFormat)dformat;
  }  
  public DataFormat getDefaultDataFormat() {
    return mDefaultDataFormat;
  }
  
}
