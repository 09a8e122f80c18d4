/*
 * Adds chart settings to the grid template: image height and width for normal and FO output, the
 * root tag and graph type, graph node, child-element, font, series and generic attribute maps, and
 * formats and log scaling for both Y axes. It also covers time-axis formats, flags to hide axes,
 * label separators, slice label format, alt text, row and column label binding info and types, and
 * a DataQueryRequest. Gauge charts add a title, name, measure title and gauge properties next to
 * isGauge.
 */
package oracle.xdo.template.online.dms.api.internal;

import java.util.List;
import java.util.Map;

import oracle.xdo.template.online.dms.api.DataQueryRequest;
import oracle.xdo.template.online.dms.common.IData;
import oracle.xdo.template.online.dms.common.internal.BindingInfo;

public interface ChartTemplate extends GridTemplate {

    String getImageHeight();

    String getImageWidth();

    String getFoImageHeight();

    String getFoImageWidth();

    String getRootTagName();

    List<String> getMeasureFieldLabels();

    Map<String, String> getGraphNodeAttributes();

    Map<String, String> getGraphChildElementProperties();

    /**
     * Two-level map: each outer key names a font target, and the inner map holds that target's
     * properties as string pairs.
     */
    Map<String, Map<String, String>> getGraphFontProperties();

    /* Map:
       - It should contain elements as keys and their properties should be the values of the map.
       - Its existence is important as it denotes the chart type as a Gauge.
       - Datafields can override properties defined in charts.
    */
    Map<String, Map<String, String>> getGaugeProperties();

    String getGaugeTitle();

    String getGaugeName();

    String getGaugeMeasureTitle();

    String getGraphType();

    boolean isGauge();

    List<BindingInfo> getRowLabelsBindingInfoList();

    List<BindingInfo> getColLabelsBindingInfoList();

    /**
     * Series and generic attributes share the nested name-to-attribute-map shape.
     */
    Map<String, Map<String, String>> getSeriesElementAttributesMap();

    Map<String, Map<String, String>> getGenericAttributesMap();

    /**
     * Returns the attribute map for one named element.
     */
    Map<String, String> getGenericPropertyAttributes(String elementName);

    /**
     * A flag for whether the chart carries a top or bottom filter.
     */
    boolean hasTopOrBottomFilter();

    String getChartX1Separator();

    String getChartLegendLabelSeparator();

    /**
     * Takes a position in the column label list and returns the IData.TYPE of the label there; the
     * row variant below does the same for row labels.
     */
    IData.TYPE getColLabelsTypeAt(int index);

    IData.TYPE getRowLabelsTypeAt(int index);

    Map<String, String> getY1AxisViewFormatAttributes();

    Map<String, String> getY2AxisViewFormatAttributes();

    /**
     * Each Y axis has its own log-scaling flag and two view-format attribute maps, one for the
     * axis and one for the values.
     */
    boolean isY1AxisLogScaling();

    Map<String, String> getY1ViewFormatAttributes();

    boolean isY2AxisLogScaling();

    Map<String, String> getY2ViewFormatAttributes();

    boolean hasTimeAxis();

    Map<String, String> getTimeAxisFormatProperties();

    boolean hideX1Axis();

    boolean hideY1Axis();

    boolean hideY2Axis();

    String getSliceLabelFormat();

    String getAltText();

    DataQueryRequest getDataQueryRequest();
}
