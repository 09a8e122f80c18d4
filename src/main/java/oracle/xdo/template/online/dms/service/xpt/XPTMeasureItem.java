package oracle.xdo.template.online.dms.service.xpt;

import java.util.Map;

import oracle.xdo.template.online.dms.common.BusinessContext;
import oracle.xml.parser.v2.XMLElement;

/**
 * A measure of a cross-tab ("MeasureItem"): an aggregate field with the text and style of its
 * measure, subtotal and total labels ("MeasureLabel", "SubtotalMeasureLabel",
 * "TotalMeasureLabel" children; text or "label" attribute). A measure without a "MeasureLabel"
 * takes its own "label" attribute, else its binding's label, else its field's name.
 */
public class XPTMeasureItem
    extends XPTAggregateField
{
    public XPTMeasureItem(XMLElement measureElement, BusinessContext businessContext)
    {
        // The business context must not be null; the measure takes its context path.
        super(measureElement, businessContext, businessContext.getContextPath());
    }

    public String getMeasureLabelText()
    {
        // A "MeasureLabel" child wins even when its text is empty; the "label" attribute counts
        // only when non-empty.
        String t = XPTMeasureHeader.labelText(mXptElement, "MeasureLabel");
        String label = getAttribute("label");
        return t != null ? t : (label != null && !label.isEmpty()) ? label :
               hasFieldLabel() ? getFieldLabel() : getFieldName();
    }

    public String getSubtotalMeasureLabelText()
    {
        // No fallback: null when the child is missing.
        return XPTMeasureHeader.labelText(mXptElement, "SubtotalMeasureLabel");
    }

    public String getTotalMeasureLabelText()
    {
        return XPTMeasureHeader.labelText(mXptElement, "TotalMeasureLabel");
    }

    public Map<String, String> getMeasureLabelAttributes()
    {
        return XPTMeasureHeader.labelAttributes(mXptElement, "MeasureLabel");
    }

    public Map<String, String> getSubtotalMeasureLabelAttributes()
    {
        return XPTMeasureHeader.labelAttributes(mXptElement, "SubtotalMeasureLabel");
    }

    public Map<String, String> getTotalMeasureLabelAttributes()
    {
        return XPTMeasureHeader.labelAttributes(mXptElement, "TotalMeasureLabel");
    }
}
