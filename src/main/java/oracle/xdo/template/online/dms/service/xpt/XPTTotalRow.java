package oracle.xdo.template.online.dms.service.xpt;

import java.util.ArrayList;
import java.util.List;

import oracle.xdo.template.online.dms.api.internal.FieldTemplate;
import oracle.xdo.template.online.dms.common.BusinessContext;
import oracle.xdo.template.online.dms.util.DMSXmlUtil;
import oracle.xml.parser.v2.XMLElement;

/**
 * A total row of a table or cross-tab ("totalRow" with one "Cell" a column): a cell that holds
 * a binding or formula is an aggregate field, an empty cell stays empty (null).
 */
public class XPTTotalRow
    extends XPTItem
{
    private final List<FieldTemplate> mFieldTemplates = new ArrayList<FieldTemplate>();
    private final List<XPTAggregateField> mAggregateFields = new ArrayList<XPTAggregateField>();

    public XPTTotalRow(XMLElement totalRowElement, BusinessContext businessContext, String contextPath)
    {
        super(totalRowElement);
        mItemBusinessContext = businessContext;
        for (XMLElement cell : DMSXmlUtil.getChildrenByTagName("Cell", totalRowElement))
        {
            if (DMSXmlUtil.getFirstElementByTagName("binding", cell) != null ||
                DMSXmlUtil.getFirstElementByTagName("formula", cell) != null)
            {
                XMLElement b = (XMLElement)DMSXmlUtil.getFirstElementByTagName("binding", cell);
                XPTAggregateField f = new XPTAggregateField(b != null ? b : cell, businessContext, contextPath);
                mAggregateFields.add(f);
                mFieldTemplates.add(f);
            }
            else
            {
                mFieldTemplates.add(null);
            }
        }
    }

    /** The field of each cell, null for an empty cell. */
    public List<FieldTemplate> geFieldTemplates()
    {
        return mFieldTemplates;
    }

    public List<XPTAggregateField> getAggregateFields()
    {
        return mAggregateFields;
    }
}
