/*
 * Extends Template with what a data component is built from: field IDs and field templates,
 * binding info keyed by name, per-position data aggregators and expressions, a filter expression
 * handler, the sets of bindings used by filters and by conditional formats, URL properties, and a
 * flag for whether the component is composite.
 */
package oracle.xdo.template.mobile.dms.api.internal;

import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.xdo.template.mobile.dms.common.internal.BindingInfo;
import oracle.xdo.template.mobile.dms.common.internal.DataAggregator;
import oracle.xdo.template.mobile.dms.common.internal.IValueExpression;
import oracle.xdo.template.mobile.dms.common.internal.UrlProperty;
import oracle.xdo.template.mobile.dms.formula.Expression;
import oracle.xdo.template.mobile.dms.formula.ExpressionHandler;

public interface ComponentTemplate extends Template
{
    public Map<String, BindingInfo> getBindingInfoMap();

    public List<String> getFieldIDs();

    public List<FieldTemplate> getFieldTemplates();

    /**
     * The aggregator and expression getters take an int position, and getDataAggregatorMap keys
     * the aggregators by Integer position.
     */
    public DataAggregator getDataAggregatorAt(int i);

    public Map<Integer, DataAggregator> getDataAggregatorMap();

    public List<IValueExpression> getValueExpressionAt(int i);

    public List<Expression> getExpressionsAt(int i);

    public ExpressionHandler getFilterExpressionHandler();

    public Set<String> getFilterBindings();

    public Set<String> getConditionalFormatBindings();

    /**** Gets a collection of URL properties defined on a component template.
     *
     * @return a collection of URL properties.
     */
    public List<UrlProperty> getUrlProperties();

    public boolean isComposite();
}
