package oracle.xdo.template.online.dms.service.xpt;

import oracle.xdo.template.online.dms.common.BusinessContext;
import oracle.xml.parser.v2.XMLElement;

/**
 * A data field of a layout that aggregates: a measure, a summary over the rows of its group.
 */
public class XPTAggregateField
    extends XPTDataField
{
    public XPTAggregateField(XMLElement xptElement, BusinessContext businessContext, String contextPath)
    {
        // Adds nothing to XPTDataField. The type marks a functor field, which is how
        // XPTCompositeField builds it.
        super(xptElement, businessContext, contextPath);
    }
}
