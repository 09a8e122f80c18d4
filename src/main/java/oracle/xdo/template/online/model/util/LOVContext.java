package oracle.xdo.template.online.model.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.xdo11g.parser.v2.XMLDocument;

/**
 * The list-of-values request of a component: the data, the field whose distinct values are
 * listed, the field types of the data, and filters that name a field, an operator ("equal",
 * "not-equal", "greater-than", "less-than", "greater-than-equal", "less-than-equal") and a value.
 */
public class LOVContext extends oracle.xdo.template.online.model.api.LOVContext
{
    private final Map<String, String> mFieldTypes;
    private final List<String[]> mOpFilters = new ArrayList<String[]>();

    public LOVContext(XMLDocument dataSource, String dataField, Map<String, String> fieldTypes)
    {
        super(dataSource, dataField);
        mFieldTypes = fieldTypes;
    }

    public void putFilter(String filterPath, String operator, String filterValue)
    {
        // The base class also stores the filter, without its operator; this list keeps the
        // operator for building the context path.
        putFilter(filterPath, filterValue);
        mOpFilters.add(new String[] { filterPath, operator, filterValue });
    }

    /**
     * The path of the rows that hold the data field ("/R/G" for "/R/G/F"), with a predicate per
     * filter on a field of those rows; numbers compare as numbers, other values as strings.
     */
    public String getFilteredContextPath()
    {
        String field = getDataField();
        // A field without '/' gives an empty context path.
        String ctx = field.substring(0, Math.max(field.lastIndexOf('/'), 0));
        StringBuilder pred = new StringBuilder();
        for (String[] f : mOpFilters)
        {
            String path = f[0];
            // Filters under the context are made relative, for example "/R/G/F2" gives "F2"; other
            // filters stay absolute.
            String rel = path.startsWith(ctx + "/") ? path.substring(ctx.length() + 1) : path;
            String type = mFieldTypes == null ? null : mFieldTypes.get(path);
            boolean num = type != null && "number".equals(XDOUtil.getMappedDataType(type));
            // A value that contains an apostrophe is quoted with double quotes.
            String q = f[2].indexOf('\'') < 0 ? "'" : "\"";
            String val = num ? f[2] : q + f[2] + q;
            if (pred.length() > 0)
                pred.append(" and ");
            pred.append(num ? "number(" + rel + ")" : rel).append(operator(f[1])).append(val);
        }
        // Example: "/R/G[number(AMT) > 5 and NAME = 'x']". With no filters, the bare path is
        // returned.
        return pred.length() == 0 ? ctx : ctx + "[" + pred + "]";
    }

    private static String operator(String op)
    {
        if ("not-equal".equals(op)) return " != ";
        if ("greater-than".equals(op)) return " > ";
        if ("less-than".equals(op)) return " < ";
        if ("greater-than-equal".equals(op)) return " >= ";
        if ("less-than-equal".equals(op)) return " <= ";
        // An unknown or null operator means equal.
        return " = ";
    }
}
