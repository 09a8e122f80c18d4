package oracle.xdo.template.online.dms.service.xpt;

import java.util.ArrayList;
import java.util.List;

import oracle.xdo.template.online.dms.api.internal.FieldTemplate;
import oracle.xdo.template.online.dms.common.BusinessContext;
import oracle.xdo.template.online.dms.util.DMSXmlUtil;
import oracle.xml.parser.v2.XMLElement;

/**
 * The aggregates of a level of a component, one a cell: a cell that holds a binding or formula
 * is an aggregate field, an empty cell stays empty (null).
 */
public class XPTTotalRow
    extends XPTItem
{
    private final List<FieldTemplate> mFieldTemplates = new ArrayList<FieldTemplate>();
    private final List<XPTAggregateField> mAggregateFields = new ArrayList<XPTAggregateField>();

    public XPTTotalRow(XMLElement element, List<XMLElement> cells, BusinessContext businessContext,
                       String contextPath)
    {
        super(element);
        mItemBusinessContext = businessContext;
        // One entry per cell, in order, so an index here matches a column index. The aggregate
        // list skips empty cells, so its indices do not.
        for (XMLElement cell : cells)
        {
            // A cell may be a "binding" element itself or contain one. A cell with only a formula
            // is passed as the field element itself.
            XMLElement b = "binding".equals(cell.getTagName()) ? cell :
                (XMLElement)DMSXmlUtil.getFirstElementByTagName("binding", cell);
            if (b != null || DMSXmlUtil.getFirstElementByTagName("formula", cell) != null)
            {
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
