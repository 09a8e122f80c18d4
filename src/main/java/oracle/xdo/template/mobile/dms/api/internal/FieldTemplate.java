/*
 * Describes one field of a template: its ID and name, binding info, value expression and data
 * formatter, a URL property with a hasUrlProperty check, flags for functor and literal fields and
 * for a repeating ancestor, and its expression handler plus one handler per condition.
 */
package oracle.xdo.template.mobile.dms.api.internal;

import java.util.List;

import oracle.xdo.template.mobile.dms.common.internal.BindingInfo;
import oracle.xdo.template.mobile.dms.common.internal.DataFormatter;
import oracle.xdo.template.mobile.dms.common.internal.IValueExpression;
import oracle.xdo.template.mobile.dms.common.internal.UrlProperty;
import oracle.xdo.template.mobile.dms.formula.ExpressionHandler;

public interface FieldTemplate extends Template
{
    public String getFieldID();

    public String getFieldName();

    public boolean hasUrlProperty();

    public UrlProperty getUrlProperty();

    public BindingInfo getBindingInfo();

    public IValueExpression getValueExpression();

    public DataFormatter getDataFormatter();

    public boolean isFunctor();

    public boolean isLiteral();

    public boolean hasRepeatingAncester();

    public ExpressionHandler getExpressionHandler();

    public List<ExpressionHandler> getConditionExpressionHandlers();
}
