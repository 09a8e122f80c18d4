/*
 * Adds crosstab layout to the grid template: measure labels for detail, subtotal and total cells,
 * subtotal placement for rows and columns, total and subtotal flags, display modes and label
 * texts, CSS classes, data formatters, and FO header widths. It also carries many attribute maps
 * of name-value pairs that style labels, headers, cells, rows and columns, with separate Fo
 * variants for FO output, plus accessibility summary and header text.
 */
package oracle.xdo.template.online.dms.api.internal;

import java.util.List;
import java.util.Map;

import oracle.xdo.template.online.dms.common.internal.CSSStyleClass;
import oracle.xdo.template.online.dms.common.internal.DataFormatter;

public interface CrosstabTemplate extends GridTemplate{

    List<String> getMeasureLabels();

    List<String> getSubtotalMeasureLabels();

    List<String> getTotalMeasureLabels();

    /**
     * A boolean array of indicators for integer measures, next to the measure label lists.
     */
    boolean[] getIntMeasureIndicators();

    /**
     * Subtotal placement is NONE, or BEFORE or AFTER, and each of those can be plain, indented or
     * outlined.
     */
    enum SUBTOTAL {
        NONE, BEFORE, BEFORE_INDENT, BEFORE_OUTLINE, AFTER, AFTER_INDENT, AFTER_OUTLINE
    }

    SUBTOTAL subtotalColumn();
    SUBTOTAL subtotalRow();


    boolean hasTotalRow();
    boolean hasSubtotalRow();

    boolean hasTotalColumn();
    boolean hasSubtotalColumn();

    /**
     * These take a row or column index, so whether a subtotal shows can vary from one index to
     * another.
     */
    boolean showSubtotalRow(int rowIndex);
    boolean showSubtotalColumn(int columnIndex);

    boolean hasSubtotalRowIndent();
    boolean hasSubtotalColumnIndent();

    String measureHeaderDisplay();

    String subtotalRowDisplay();

    String subtotalColumnDisplay();

    String totalRowDisplay();

    String totalColumnDisplay();

    /**
     * Total labels come as one text each, while subtotal labels also have indexed forms giving a
     * text for each index.
     */
    String getTotalRowLabelText();
    String getTotalColumnLabelText();

    String getSubtotalRowLabelText();
    String getSubtotalColumnLabelText();
    String getSubtotalRowLabelTextAt(int index);
    String getSubtotalColumnLabelTextAt(int index);

    String getCSSClass();
    String getDisplayUnit();

    List<CSSStyleClass> getCSSSyleClasses();

    /**
     * Formatters are kept in three lists: a general list and separate lists for rows and for
     * columns.
     */
    List<DataFormatter> getDataFormatters();
    List<DataFormatter> getRowDataFormatters();
    List<DataFormatter> getColumnDataFormatters();
    // empty list means default behavior, OK to return null
    List<String> getFoRowHeaderWidths();
    List<String> getFoMeasureHeaderWidths();

    //
    // Attributes
    //

    Map<String, String> getTotalColLabelAttrs();
    /**
     * Total and subtotal label attributes come as single maps and, for subtotals, also as lists
     * with one map per entry.
     */
    Map<String, String> getSubtotalColLabelAttrs();
    Map<String, String> getTotalRowLabelAttrs();
    Map<String, String> getSubtotalRowLabelAttrs();
    List<Map<String, String>> getSubtotalColLabelAttrsList();
    List<Map<String, String>> getSubtotalRowLabelAttrsList();

    /**
     * Header attributes are keyed by an Integer position, and each value is an
     * attribute-name-to-value map.
     */
    Map<Integer, Map<String, String>> getColumnHeaderAttrs();
    Map<Integer, Map<String, String>> getRowHeaderAttrs();

    Map<String, String> getDefaultCellAttrs();

    /**
     * Measure label attributes are looked up by measure index, with their own variants for total
     * and subtotal labels.
     */
    Map<String, String> getMeasureItemLabelAttrsAt(int index);

    Map<String, String> getTotalMeasureItemLabelAttrsAt(int index);
    Map<String, String> getSubtotalMeasureItemLabelAttrsAt(int index);

    /**
     * The Fo variants return the attributes used for FO output; the row and column variants below
     * style the measure's detail, total and subtotal rows and columns.
     */
    Map<String, String> getMeasureItemFoLabelAttrsAt(int index);
    Map<String, String> getTotalMeasureItemFoLabelAttrsAt(int index);
    Map<String, String> getSubtotalMeasureItemFoLabelAttrsAt(int index);

    Map<String, String> getMeasureItemFoRowAttrsAt(int index);
    Map<String, String> getMeasureItemFoTotalRowAttrsAt(int index);
    Map<String, String> getMeasureItemFoSubtotalRowAttrsAt(int index);
    Map<String, String> getMeasureItemFoTotalColumnAttrsAt(int index);
    Map<String, String> getMeasureItemFoSubtotalColumnAttrsAt(int index);

    Map<String, String> getFoTotalRowLabelAttrs();

    String getSummaryForAccessibility();
    String getAccRowHeaderForAccessibility();

    Map<String, String> getTableStyleAttributes();
}
