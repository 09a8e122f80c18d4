/*
 * Extends the grid template with crosstab layout: where row and column subtotals go, whether
 * totals and subtotals show, their label text and display strings, measure labels, per-measure
 * flags as a boolean array, CSS classes, data formatters for cells, rows and columns, FO header
 * widths, and many attribute maps for labels, headers, cells and FO rows. Most attribute getters
 * return string-to-string maps, either one shared map or one picked by an int index.
 */
package oracle.xdo.template.mobile.dms.api.internal;

import java.util.List;
import java.util.Map;

import oracle.xdo.template.mobile.dms.common.internal.CSSStyleClass;
import oracle.xdo.template.mobile.dms.common.internal.DataFormatter;

public interface CrosstabTemplate extends GridTemplate
{
  /**
   * Seven placements: NONE, and BEFORE or AFTER, each in plain, INDENT and OUTLINE form;
   * subtotalColumn and subtotalRow each return one of them.
   */
  public static enum SUBTOTAL { NONE, BEFORE, BEFORE_INDENT, BEFORE_OUTLINE, AFTER, AFTER_INDENT,
                                AFTER_OUTLINE };

  public SUBTOTAL subtotalColumn();

  public SUBTOTAL subtotalRow();

  public boolean hasTotalRow();

  public boolean hasSubtotalRow();

  /**
   * Both column flags are declared again from GridTemplate with the same signatures.
   */
  @Override
  public boolean hasTotalColumn();

  @Override
  public boolean hasSubtotalColumn();

  /**
   * Unlike hasSubtotalRow and hasSubtotalColumn, these take an int row or column index.
   */
  public boolean showSubtotalRow(int row);

  public boolean showSubtotalColumn(int col);

  public boolean hasSubtotalRowIndent();

  public boolean hasSubtotalColumnIndent();

  public String measureHeaderDisplay();

  public String subtotalRowDisplay();

  public String subtotalColumnDisplay();

  public String totalRowDisplay();

  public String totalColumnDisplay();

  public List<String> getMeasureLabels();

  public List<String> getSubtotalMeasureLabels();

  public List<String> getTotalMeasureLabels();

  public boolean[] getIntMeasureIndicators();

  public String getTotalRowLabelText();

  public String getTotalColumnLabelText();

  public String getSubtotalRowLabelText();

  public String getSubtotalColumnLabelText();

  /**
   * Indexed label text sits beside the single getSubtotalRowLabelText, and subtotal label
   * attributes likewise come as one map and as a list of maps.
   */
  public String getSubtotalRowLabelTextAt(int row);

  public String getSubtotalColumnLabelTextAt(int col);

  public List<CSSStyleClass> getCSSSyleClasses();

  public String getCSSClass();

  public List<DataFormatter> getDataFormatters();

  public List<DataFormatter> getRowDataFormatters();

  public List<DataFormatter> getColumnDataFormatters();

  public List<String> getFoRowHeaderWidths();

  public List<String> getFoMeasureHeaderWidths();

  public Map<String, String> getTotalColLabelAttrs();

  public Map<String, String> getSubtotalColLabelAttrs();

  public Map<String, String> getTotalRowLabelAttrs();

  public Map<String, String> getSubtotalRowLabelAttrs();

  public List<Map<String, String>> getSubtotalColLabelAttrsList();

  public List<Map<String, String>> getSubtotalRowLabelAttrsList();

  /**
   * Header attributes are keyed by Integer position, each value a string-to-string map.
   */
  public Map<Integer, Map<String, String>> getColumnHeaderAttrs();

  public Map<Integer, Map<String, String>> getRowHeaderAttrs();

  public Map<String, String> getDefaultCellAttrs();

  /**
   * Each measure attribute getter takes an int c, and the label forms come in plain, total and
   * subtotal variants, each also in a Fo version.
   */
  public Map<String, String> getMeasureItemLabelAttrsAt(int c);

  public Map<String, String> getTotalMeasureItemLabelAttrsAt(int c);

  public Map<String, String> getSubtotalMeasureItemLabelAttrsAt(int c);

  public Map<String, String> getMeasureItemFoLabelAttrsAt(int c);

  public Map<String, String> getTotalMeasureItemFoLabelAttrsAt(int c);

  public Map<String, String> getSubtotalMeasureItemFoLabelAttrsAt(int c);

  public Map<String, String> getMeasureItemFoRowAttrsAt(int c);

  public Map<String, String> getMeasureItemFoTotalRowAttrsAt(int c);

  public Map<String, String> getMeasureItemFoSubtotalRowAttrsAt(int c);

  public Map<String, String> getMeasureItemFoTotalColumnAttrsAt(int c);

  public Map<String, String> getMeasureItemFoSubtotalColumnAttrsAt(int c);

  public Map<String, String> getFoTotalRowLabelAttrs();

  public String getSummaryForAccessibility();

  public String getAccRowHeaderForAccessibility();

  /**
   * Table style attributes come as one string-to-string map.
   */
  public Map<String, String> getTableStyleAttributes();
  
  public String getDisplayUnit();

}
