package oracle.xdo.template.online.dms.service.xpt;

import oracle.xdo.template.online.dms.common.BusinessContext;
import oracle.xml.parser.v2.XMLElement;

/**
 * A data field of a layout that repeats: a row or column label bound to a field or formula.
 */
public class XPTRepeatableField
    extends XPTDataField
{
    /**
     * Adds nothing to XPTDataField; only the type differs.
     */
    public XPTRepeatableField(XMLElement xptElement, BusinessContext businessContext, String contextPath)
    {
        super(xptElement, businessContext, contextPath);
    }
}
