/*
 * Template-side input to a data query: field IDs, a filter expression, per-index expression lists
 * and aggregators, the business context, locale and time zone, the context path, the data fields
 * in use, all expressions as a set, and the datumForAggregation flag.
 */
package oracle.xdo.template.online.dms.api.internal;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import oracle.xdo.template.online.dms.common.BusinessContext;
import oracle.xdo.template.online.dms.common.internal.DataAggregator;
import oracle.xdo.template.online.dms.formula.ExpressionHandler;

public interface DataQueryTemplate {

    List<String> getFieldIDs();

    ExpressionHandler getFilterExpression();

    /**
     * Unlike ComponentTemplate, expressions here come back as ExpressionHandler lists.
     */
    List<ExpressionHandler> getExpressionsAt(int index);

    DataAggregator getDataAggregatorAt(int index);

    Map<Integer, DataAggregator> getDataAggregatorMap();

    BusinessContext getBusinessContext();

    Locale getLocale();

    TimeZone getTimeZone();

    Set<String> getUsedDataFields();

    String getContextPath();

    Set<ExpressionHandler> getAllExpressions();

    boolean datumForAggregation();
}
