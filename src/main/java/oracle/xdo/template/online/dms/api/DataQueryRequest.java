/*
 * Describes one data query: its locale, time zone, data limit, report path and named report
 * parameters, plus a Selector naming row groups, column groups and data fields with their filters
 * and sort orders. The business view document is the one value the request lets callers replace,
 * through setBusinessView.
 */
package oracle.xdo.template.online.dms.api;

import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import org.w3c.dom.Document;

public interface DataQueryRequest {

    Locale getLocale();

    TimeZone getTimeZone();

    /**
     * Declared as a boxed Integer, so the limit can be null, which an int could not be.
     */
    Integer getDataLimit();

    Selector getSelector();

    String getReportPath();

    Set<String> getReportParameterNames();

    /**
     * A parameter name can map to several values, so the values come back as a list.
     */
    List<String> getReportParameterValues(String name);

    Document getBusinessView();

    void setBusinessView(Document document);

    interface Selector{
        String getFilter();
        List<GroupSelect> getColumns();
        List<GroupSelect> getRows();
        List<FieldSelect> getData();
        /**
         * Ascending and descending each come in a plain form and a nulls-first form.
         */
        enum SortOrder {
            ASCENDING,
            ASCENDING_NULLS_FIRST,
            DESCENDING,
            DESCENDING_NULLS_FIRST
        }
        interface GroupSelect {
            String getSelect();
            String getFilter();
            SortOrder getSortOrder();
        }
        interface FieldSelect {
            String getSelect();
            SortOrder getSortOrder();
            /**
             * Field selects carry a sort priority as well as a sort order; group selects carry a
             * filter instead.
             */
            Integer getSortPriority();
        }
    }
}
