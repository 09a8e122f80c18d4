package oracle.xdo.template.online.dms.service.xpt;

import oracle.xdo.template.online.dms.common.BusinessContext;
import oracle.xml.parser.v2.XMLElement;

/**
 * A column header of a cross-tab: a repeating field.
 */
public class XPTColumnHeader
    extends XPTRepeatableField
{
    public XPTColumnHeader(XMLElement xptElement, BusinessContext businessContext, String contextPath)
    {
        // Adds nothing to XPTRepeatableField; the type marks the field as a column header.
        super(xptElement, businessContext, contextPath);
    }
}
