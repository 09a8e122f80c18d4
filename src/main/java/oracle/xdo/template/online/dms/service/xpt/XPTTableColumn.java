package oracle.xdo.template.online.dms.service.xpt;

import oracle.xdo.template.online.dms.common.BusinessContext;
import oracle.xdo.template.online.dms.common.internal.IValueExpression;
import oracle.xdo.template.online.dms.util.DMSXmlUtil;
import oracle.xml.parser.v2.XMLElement;

/**
 * A column of a table ("DataTableColumn"): its field ("DataTableField" or a binding), its
 * header ("DataTableHeader", else one labelled with the field's name), grouping ("grouping" or "group-by"
 * attribute) and the attribute set its cells use.
 */
public class XPTTableColumn
    extends XPTDataField
{
    private final XPTTableColumnHeader mColumnHeader;
    private String mAttributeSetName = null;

    public XPTTableColumn(XMLElement columnElement, BusinessContext businessContext, String contextPath)
    {
        super(columnElement, businessContext, contextPath);
        // Without a "DataTableHeader" child a new one is created but not appended, so the layout
        // document is left unchanged.
        XMLElement hdr = DMSXmlUtil.getFirstChildByTagName("DataTableHeader", columnElement);
        if (hdr == null)
        {
            hdr = (XMLElement)columnElement.getOwnerDocument().createElement("DataTableHeader");
            hdr.setAttribute("label", getFieldName());
        }
        mColumnHeader = new XPTTableColumnHeader(hdr);
    }

    public XPTTableColumnHeader getColumnHeader()
    {
        return mColumnHeader;
    }

    public String getLabel()
    {
        return mColumnHeader.getLabel();
    }

    /**
     * "grouping" must be exactly "true"; any non-empty "group-by" value other than "false" also
     * groups, while an empty one does not.
     */
    public boolean hasGrouping()
    {
        String g = getAttribute("grouping");
        String gb = getAttribute("group-by");
        return "true".equals(g) || (gb != null && !gb.isEmpty() && !"false".equals(gb));
    }

    public boolean hasMultilineSupport()
    {
        return "true".equals(getAttribute("multiline"));
    }

    /** True when the column shows a position (such as a row number) rather than a value. */
    public boolean isPositional()
    {
        IValueExpression ve = getValueExpression();
        return ve != null && ve.isPositional();
    }

    public String getAttributeSetName()
    {
        return mAttributeSetName;
    }

    /**
     * Null until set from outside; the constructor never sets it.
     */
    public void setAttributeSetName(String name)
    {
        mAttributeSetName = name;
    }
}
