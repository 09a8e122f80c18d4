/*
 * Reads label styles from a cross-tab's measure header. Each getter looks up one named child and
 * returns the CSS attributes of an XPTTableColumnHeader built on it. The two static helpers are
 * also used by XPTMeasureItem for the same child tags on a measure element.
 */
package oracle.xdo.template.online.dms.service.xpt;

import java.util.HashMap;
import java.util.Map;

import oracle.xdo.template.online.dms.util.DMSXmlUtil;
import oracle.xml.parser.v2.XMLElement;

/**
 * The measure header of a cross-tab: the styles of its measure, subtotal and total labels
 * ("MeasureLabel", "SubtotalMeasureLabel", "TotalMeasureLabel" children).
 */
public class XPTMeasureHeader
    extends XPTItem
{
    public XPTMeasureHeader(XMLElement headerElement)
    {
        super(headerElement);
    }

    /**
     * A null parent or a missing child gives a new empty map, never null, so callers can iterate
     * without checking.
     */
    static Map<String, String> labelAttributes(XMLElement parent, String tag)
    {
        XMLElement e = parent == null ? null : DMSXmlUtil.getFirstChildByTagName(tag, parent);
        if (e == null)
        {
            return new HashMap<String, String>();
        }
        return new XPTTableColumnHeader(e).getCSSAttributes();
    }

    /**
     * Returns null when the child is missing; XPTMeasureItem's getMeasureLabelText relies on that
     * null to fall back to the "label" attribute.
     */
    static String labelText(XMLElement parent, String tag)
    {
        XMLElement e = parent == null ? null : DMSXmlUtil.getFirstChildByTagName(tag, parent);
        return e == null ? null : new XPTTableColumnHeader(e).getLabel();
    }

    public Map<String, String> getMeasureLabelAttributes()
    {
        return labelAttributes(mXptElement, "MeasureLabel");
    }

    public Map<String, String> getSubtotalMeasureLabelAttributes()
    {
        return labelAttributes(mXptElement, "SubtotalMeasureLabel");
    }

    public Map<String, String> getTotalMeasureLabelAttributes()
    {
        return labelAttributes(mXptElement, "TotalMeasureLabel");
    }
}
