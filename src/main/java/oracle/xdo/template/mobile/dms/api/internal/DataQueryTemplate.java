/*
 * Declares the inputs of a data query: field IDs, per-position data aggregators and lists of
 * expression handlers, a filter expression, business context, locale, time zone, context path, the
 * set of data fields in use and the set of all expressions, plus a flag read through
 * datumForAggregation. IDataStore.populateFieldView takes one of these.
 */
package oracle.xdo.template.mobile.dms.api.internal;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import oracle.xdo.template.mobile.dms.common.BusinessContext;
import oracle.xdo.template.mobile.dms.common.internal.DataAggregator;
import oracle.xdo.template.mobile.dms.formula.ExpressionHandler;

public interface DataQueryTemplate
{
  public List<String> getFieldIDs();

  public DataAggregator getDataAggregatorAt(int i);

  public Map<Integer, DataAggregator> getDataAggregatorMap();

  public List<ExpressionHandler> getExpressionsAt(int i);

  public ExpressionHandler getFilterExpression();

  public BusinessContext getBusinessContext();

  public Locale getLocale();

  public TimeZone getTimeZone();

  public Set<String> getUsedDataFields();

  public String getContextPath();

  Set<ExpressionHandler> getAllExpressions();

  public boolean datumForAggregation();
}
