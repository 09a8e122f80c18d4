/*
 * Declares a query request that carries a property bag, a locale and time zone, a report path with
 * named multi-valued parameters, named bindings and a Selector, and that yields a
 * DataQueryResponse from execute. A caller fills these parts through the setters and the
 * Selector's add methods, then calls execute, which can throw DataQueryException. The Selector
 * gives the query its shape: row and column groups, data fields with a sort order and priority, a
 * filter, a sample size and a data limit.
 */
package oracle.xdo.template.mobile.dms.api;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import oracle.xdo.template.mobile.dms.common.DataQueryException;

public interface DataQueryRequest
{
    public String[] getPropertyNames();

    public boolean containsProperty(final String name);

    public Object getProperty(final String name);

    public void setProperty(final String name, final Object value);

    public void removeProperty(final String name);

    public Locale getLocale();

    public void setLocale(final Locale locale);

    public TimeZone getTimeZone();

    public void setTimeZone(final TimeZone timeZone);

    public String getReportPath();

    public Set<String> getReportParameterNames();

    /**
     * Returns every value given for one parameter name, as a list.
     */
    public List<String> getReportParameterValues(final String name);

    /**
     * Report path and parameters are set together in one call, and each parameter name maps to a
     * list, so one name can carry several values.
     */
    public void setReport(final String reportPath, final Map<String, List<String>> reportParameters);

    public Set<String> getBindingNames();

    public Object getBinding(final String name);

    public void addBinding(final String name, final Object value);

    public Selector getSelector();

    public DataQueryResponse execute() throws DataQueryException;

    /**
     * Row and column groups each carry a filter and a sort order, while data fields carry a sort
     * order plus an Integer sort priority and no filter.
     */
    public interface Selector
    {
       /**
        * Two of the four orders also say that nulls come first; the plain ascending and descending
        * orders state no null placement.
        */
       public enum SortOrder {
          ASCENDING, ASCENDING_NULLS_FIRST, DESCENDING, DESCENDING_NULLS_FIRST};

       public interface FieldSelect
       {
          public String getSelect();
          public SortOrder getSortOrder();
          public Integer getSortPriority();
       }

       public interface GroupSelect
       {
          public String getSelect();
          public String getFilter();
          public SortOrder getSortOrder();
       }

       /**
        * Sample size and data limit are boxed Long values, so they can hold null as well as a
        * number.
        */
       public Long getSampleSize();

       public void setSampleSize(final Long sampleSize);

       public Long getDataLimit();

       public void setDataLimit(final Long dataLimit);

       public String getFilter();

       public void setFilter(final String filter);

       public List<GroupSelect> getColumns();

       public  GroupSelect addColumn(final String select, final String filter, final SortOrder sortOrder);

       public List<GroupSelect> getRows();

       public GroupSelect addRow(final String select, final String filter, final SortOrder sortOrder);

       public List<FieldSelect> getData();

       public FieldSelect addDatum(final String select, final SortOrder sortOrder, final Integer sortPriorty);

    }
}
