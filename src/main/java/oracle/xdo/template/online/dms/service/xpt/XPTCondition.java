package oracle.xdo.template.online.dms.service.xpt;

import java.util.Date;

import oracle.xml.parser.v2.XMLElement;

/**
 * One condition of a conditional format ("condition" element): the field it tests ("field"),
 * the test ("operator": = != &gt; &lt; &gt;= &lt;= contains, or equal, not-equal, greater-than,
 * less-than, greater-than-equal, less-than-equal), the value ("value"), the style to apply
 * ("style" and the other CSS attributes) and an optional content that replaces the value
 * ("content", of "contentType", text by default).
 */
public class XPTCondition
    extends XPTItem
{
    /** The CSS class of a cell whose value a condition's content replaced. */
    public static final String CONTENT_CLASS_KEY = "xdo-cond-content";

    public XPTCondition(XMLElement conditionElement)
    {
        super(conditionElement);
    }

    public String getField()
    {
        return getAttribute("field");
    }

    public boolean hasContent()
    {
        String c = getAttribute("content");
        // An empty content counts as no content.
        return c != null && !c.isEmpty();
    }

    public String getContentValue()
    {
        return getAttribute("content");
    }

    public String getContentType()
    {
        String t = getAttribute("contentType");
        return (t == null || t.isEmpty()) ? "text" : t;
    }

    /** True when the value passes this condition's test. */
    public boolean isSatisfied(Object value)
    {
        // A null value, or a missing operator or comparison value, never satisfies the condition.
        String op = getAttribute("operator");
        String ref = getAttribute("value");
        if (value == null || op == null || ref == null)
        {
            return false;
        }
        if ("contains".equals(op))
        {
            // The test is case-sensitive and uses the value's string form, even for numbers.
            return value.toString().contains(ref);
        }
        int c;
        if (value instanceof Number)
        {
            try
            {
                // Numbers compare numerically, so 10 is greater than "9". A comparison value that
                // is not a number falls back to comparing text.
                c = Double.compare(((Number)value).doubleValue(), Double.parseDouble(ref.trim()));
            }
            catch (NumberFormatException e)
            {
                c = value.toString().compareTo(ref);
            }
        }
        else if (value instanceof Date)
        {
            // Dates compare as xsd:dateTime text in the default time zone. Ordering only works
            // when the comparison value uses the same text form.
            c = javax.xml.bind.DatatypeConverter.printDateTime(toCalendar((Date)value)).compareTo(ref);
        }
        else
        {
            String s = value.toString();
            try
            {
                // Text that parses as a number on both sides compares numerically: "10" is greater
                // than "9.5".
                c = Double.compare(Double.parseDouble(s.trim()), Double.parseDouble(ref.trim()));
            }
            catch (NumberFormatException e)
            {
                c = s.compareTo(ref);
            }
        }
        switch (op)
        {
        case "=":
        case "equal":
            return c == 0;
        case "!=":
        case "<>":
        case "not-equal":
            // "<>" is accepted as well. Any unknown operator never matches.
            return c != 0;
        case ">":
        case "greater-than":
            return c > 0;
        case "<":
        case "less-than":
            return c < 0;
        case ">=":
        case "greater-than-equal":
            return c >= 0;
        case "<=":
        case "less-than-equal":
            return c <= 0;
        default:
            return false;
        }
    }

    private static java.util.Calendar toCalendar(Date d)
    {
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.setTime(d);
        return cal;
    }
}
