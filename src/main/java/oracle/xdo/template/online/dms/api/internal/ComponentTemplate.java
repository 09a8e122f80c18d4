/*
 * Component-level template, extended by the grid, chart, crosstab and composite templates. It maps
 * binding IDs to binding info and lists field IDs and field templates. Per field index it supplies
 * an aggregator, value expressions and formula expressions. It also names the bindings used by
 * filters and by conditional formats, lists URL properties, and says whether the component is
 * composite.
 */
package oracle.xdo.template.online.dms.api.internal;

import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.xdo.template.online.dms.common.internal.BindingInfo;
import oracle.xdo.template.online.dms.common.internal.DataAggregator;
import oracle.xdo.template.online.dms.common.internal.IValueExpression;
import oracle.xdo.template.online.dms.common.internal.UrlProperty;
import oracle.xdo.template.online.dms.formula.Expression;
import oracle.xdo.template.online.dms.formula.ExpressionHandler;

public interface ComponentTemplate extends Template {
    Map<String, BindingInfo> getBindingInfoMap();

    List<String> getFieldIDs();

    List<FieldTemplate> getFieldTemplates();

    /**
     * The At(int) accessors take an index; getDataAggregatorMap holds aggregators keyed by an
     * Integer index.
     */
    DataAggregator getDataAggregatorAt(int index);

    List<IValueExpression> getValueExpressionAt(int index);

    ExpressionHandler getFilterExpressionHandler();

    List<Expression> getExpressionsAt(int index);

    /**
     * Filter and conditional-format bindings come back as sets, so each binding appears once.
     */
    Set<String> getFilterBindings();

    Set<String> getConditionalFormatBindings();

    List<UrlProperty> getUrlProperties();

    Map<Integer, DataAggregator> getDataAggregatorMap();

    boolean isComposite();
}
