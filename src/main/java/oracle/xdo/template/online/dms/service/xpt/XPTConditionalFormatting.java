package oracle.xdo.template.online.dms.service.xpt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.xdo.template.online.dms.common.BusinessContext;
import oracle.xdo.template.online.dms.common.internal.BindingInfo;
import oracle.xdo.template.online.dms.formula.DataField;
import oracle.xdo.template.online.dms.util.DMSXmlUtil;
import oracle.xml.parser.v2.XMLElement;

/**
 * The conditional formats of a layout item ("conditionalFormatting" with "condition"
 * children): the first condition that a value, or a row's field value, satisfies gives its
 * style.
 */
public class XPTConditionalFormatting
{
    private final List<XPTCondition> mConditions = new ArrayList<XPTCondition>();

    public XPTConditionalFormatting(XMLElement conditionalFormattingElement, BusinessContext businessContext)
    {
        // Conditions keep document order, and that order decides which condition wins.
        for (XMLElement c : DMSXmlUtil.getChildrenByTagName("condition", conditionalFormattingElement))
        {
            mConditions.add(new XPTCondition(c));
        }
    }

    /** The fields the conditions test. */
    public List<String> getUsedFields()
    {
        // Fields without a name are skipped, and duplicates are dropped; the first-seen order is
        // kept.
        List<String> fields = new ArrayList<String>();
        for (XPTCondition c : mConditions)
        {
            if (c.getField() != null && !c.getField().isEmpty() && !fields.contains(c.getField()))
            {
                fields.add(c.getField());
            }
        }
        return fields;
    }

    public List<BindingInfo> getBindingInfoList()
    {
        List<BindingInfo> list = new ArrayList<BindingInfo>();
        for (String f : getUsedFields())
        {
            list.add(new BindingInfo(f));
        }
        return list;
    }

    /** The first condition the value satisfies, or null. */
    public XPTCondition getSatisfiedCondition(Object value)
    {
        for (XPTCondition c : mConditions)
        {
            if (c.isSatisfied(value))
            {
                return c;
            }
        }
        return null;
    }

    /** The first condition that its field's value in the row satisfies, or null. */
    public XPTCondition getSatisfiedCondition(int row, Map<String, ? extends DataField> fields)
    {
        for (XPTCondition c : mConditions)
        {
            // A condition without a field, a field missing from the map, or an empty or null row
            // value never matches here.
            DataField f = (fields == null || c.getField() == null) ? null : fields.get(c.getField());
            if (f != null && !f.isEmptyOrNull(row) && c.isSatisfied(f.getValue(row)))
            {
                return c;
            }
        }
        return null;
    }

    /** The style properties of the condition (a new map), or null for no condition. */
    public Map<String, String> getConditionalStyling(XPTCondition condition)
    {
        // The copy lets callers change the styles without changing the condition. Its order
        // follows the condition's attribute map.
        return condition == null ? null : new LinkedHashMap<String, String>(condition.getCSSAttributes());
    }

    public Map<String, String> getConditionalStyling(Object value)
    {
        return getConditionalStyling(getSatisfiedCondition(value));
    }

    public Map<String, String> getConditionalStyling(int row, Map<String, ? extends DataField> fields)
    {
        return getConditionalStyling(getSatisfiedCondition(row, fields));
    }

    /** The properties as a style attribute ("name:value;..."), or null when there are none. */
    public String getStyleValue(Map<String, String> properties)
    {
        if (properties == null || properties.isEmpty())
        {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : properties.entrySet())
        {
            // For example, {color=red, font-weight=bold} gives "color:red;font-weight:bold;", with
            // a trailing semicolon.
            sb.append(e.getKey()).append(':').append(e.getValue()).append(';');
        }
        return sb.toString();
    }

    public String getStyleValue(XPTCondition condition)
    {
        return getStyleValue(getConditionalStyling(condition));
    }

    public String getConditionalStyleValue(int row, Map<String, ? extends DataField> fields)
    {
        return getStyleValue(getSatisfiedCondition(row, fields));
    }
}
