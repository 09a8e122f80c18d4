/*
 * Extends the grid template with what a chart needs: image sizes for screen and FO output, graph
 * type and attribute maps, gauge settings, row and column label bindings and their types, axis
 * formats and log scaling for Y1 and Y2, a time axis, axis hiding flags, label separators, alt
 * text and a DataQueryRequest. Sizes are returned as strings, not numbers, and the attribute
 * getters return maps of string names to string values, some nested one level under an outer key.
 */
package oracle.xdo.template.mobile.dms.api.internal;

import java.util.List;
import java.util.Map;

import oracle.xdo.template.mobile.dms.api.DataQueryRequest;
import oracle.xdo.template.mobile.dms.common.IData;
import oracle.xdo.template.mobile.dms.common.internal.BindingInfo;

public interface ChartTemplate extends GridTemplate
{
  public String getImageHeight();

  public String getImageWidth();

  public String getFoImageHeight();

  public String getFoImageWidth();

  public String getRootTagName();

  public List<String> getMeasureFieldLabels();

  public Map<String, String> getGraphNodeAttributes();

  public Map<String, String> getGraphChildElementProperties();

  public Map<String, Map<String, String>> getGraphFontProperties();

  public Map<String, Map<String, String>> getGaugeProperties();

  public String getGaugeName();

  public String getGaugeMeasureTitle();

  public String getGaugeTitle();

  public String getGraphType();

  public boolean isGauge();

  public List<BindingInfo> getRowLabelsBindingInfoList();

  public List<BindingInfo> getColLabelsBindingInfoList();

  public Map<String, Map<String, String>> getSeriesElementAttributesMap();

  public Map<String, Map<String, String>> getGenericAttributesMap();

  public Map<String, String> getGenericPropertyAttributes(String name);

  public boolean hasTopOrBottomFilter();

  public String getChartX1Separator();

  public String getChartLegendLabelSeparator();

  /**
   * The label type is looked up by int position among column labels here, and among row labels in
   * the method below.
   */
  public IData.TYPE getColLabelsTypeAt(int col);

  public IData.TYPE getRowLabelsTypeAt(int row);

  public Map<String, String> getY1AxisViewFormatAttributes();

  public Map<String, String> getY2AxisViewFormatAttributes();

  public boolean isY1AxisLogScaling();

  public Map<String, String> getY1ViewFormatAttributes();

  public boolean isY2AxisLogScaling();

  public Map<String, String> getY2ViewFormatAttributes();

  public boolean hasTimeAxis();

  public Map<String, String> getTimeAxisFormatProperties();

  public boolean hideX1Axis();

  public boolean hideY1Axis();

  public boolean hideY2Axis();

  public String getSliceLabelFormat();

  public String getAltText();

  /**
   * Lets a chart be fed by a DataQueryRequest, matching the IDataServices chart factory that also
   * accepts one.
   */
  public DataQueryRequest getDataQueryRequest();
}
