/*
 * Template for one field: its ID and name, binding info, value expression, data formatter,
 * optional URL property and expression handler. Flags mark whether the field is a literal or a
 * functor and whether it has a repeating ancestor.
 */
package oracle.xdo.template.online.dms.api.internal;

import oracle.xdo.template.online.dms.common.internal.BindingInfo;
import oracle.xdo.template.online.dms.common.internal.DataFormatter;
import oracle.xdo.template.online.dms.common.internal.IValueExpression;
import oracle.xdo.template.online.dms.common.internal.UrlProperty;
import oracle.xdo.template.online.dms.formula.ExpressionHandler;

public interface FieldTemplate extends Template {

    String getFieldID();
    String getFieldName();

    /**
     * Pairs with getUrlProperty, which holds the URL property this flag reports.
     */
    boolean hasUrlProperty();

    UrlProperty getUrlProperty();
    BindingInfo getBindingInfo();
    IValueExpression getValueExpression();

    boolean isLiteral();
    boolean isFunctor();
    ExpressionHandler getExpressionHandler();
    
    DataFormatter getDataFormatter();

    boolean hasRepeatingAncester();
    
}
