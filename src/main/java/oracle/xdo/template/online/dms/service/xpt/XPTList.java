/*
 * Wraps a "Selector" layout element as a list component bound to exactly one data field. The
 * constructor builds that field from the "binding" child, or from the selector itself when there
 * is none. It registers the field as the component's only field template and field ID, and adds
 * the field's used data fields to the component's set. Identity, binding and formatting getters
 * delegate to the field, while orientation and container size are read from the selector's own
 * attributes.
 */
package oracle.xdo.template.online.dms.service.xpt;

import oracle.xdo.template.online.dms.api.internal.ListTemplate;
import oracle.xdo.template.online.dms.api.internal.Template;
import oracle.xdo.template.online.dms.common.BusinessContext;
import oracle.xdo.template.online.dms.common.IData;
import oracle.xdo.template.online.dms.common.internal.BindingInfo;
import oracle.xdo.template.online.dms.common.internal.DataFormatter;
import oracle.xdo.template.online.dms.util.DMSXmlUtil;
import oracle.xml.parser.v2.XMLElement;

/**
 * A list of a field's values ("Selector" with a "binding"): its orientation ("orientation",
 * vertical unless "horizontal"), sort order (the binding's "sortOrder") and container size
 * ("height", "width", "margin").
 */
public class XPTList
    extends XPTComponent
    implements ListTemplate
{
    /**
     * Set once in the constructor and parented to this list; the delegating getters all read
     * through it.
     */
    private final XPTDataField mField;

    public XPTList(XMLElement selectorElement, BusinessContext businessContext, String contextPath)
    {
        super(selectorElement, businessContext, contextPath);
        mTemplateType = Template.TYPE.LIST;
        XMLElement binding = DMSXmlUtil.getFirstChildByTagName("binding", selectorElement);
        // Without a "binding" child, the selector element itself is parsed as the field.
        mField = new XPTDataField(binding != null ? binding : selectorElement, mBusinessContext, contextPath);
        mField.setParent(this);
        addFieldTemplate(mField);
        // Copied into an ArrayList, so the one-ID list stays modifiable, unlike the bare
        // singleton.
        mFieldIDs = new java.util.ArrayList<String>(java.util.Collections.singletonList(mField.getFieldID()));
        addUsedFieldSet(mField.getUsedDataFields());
    }

    public ORIENTATION getOrientation()
    {
        // Matched case-insensitively; any other value, or none, gives VERTICAL.
        return "horizontal".equalsIgnoreCase(getAttribute("orientation")) ? ORIENTATION.HORIZONTAL :
               ORIENTATION.VERTICAL;
    }

    public IData.TYPE getItemType()
    {
        IData.TYPE t = mBusinessContext.getFieldType(getFieldID());
        // When the business context knows no type for the field, items are treated as strings.
        return t != null ? t : IData.TYPE.STRING;
    }

    public String getFieldID()
    {
        return mField.getFieldID();
    }

    public String getFieldName()
    {
        return mField.getFieldName();
    }

    public String getSortOrder()
    {
        BindingInfo b = getBindingInfo();
        // Gives the sort-order constant's name in lower case, or null when there is no binding
        // info or no sort order.
        return (b == null || b.getSortOrder() == null) ? null : b.getSortOrder().name().toLowerCase();
    }

    public String getContainerHeight()
    {
        return getAttribute("height");
    }

    public String getContainerWidth()
    {
        return getAttribute("width");
    }

    public String getContainerMargin()
    {
        return getAttribute("margin");
    }

    public BindingInfo getBindingInfo()
    {
        return mField.getBindingInfo();
    }

    public DataFormatter getDataFormatter()
    {
        return mField.getDataFormatter();
    }
}
