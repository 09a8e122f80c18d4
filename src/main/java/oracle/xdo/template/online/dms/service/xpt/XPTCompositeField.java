/*
 * Reads each "DataField" child of the element into a field template whose parent is this
 * composite. It records each field's ID and used fields, then sorts the field into one of two
 * lists: formula fields (functors or non-terminal expressions) and plain data fields. Both lists
 * keep document order and are returned to callers as they are.
 */
package oracle.xdo.template.online.dms.service.xpt;

import java.util.ArrayList;
import java.util.List;

import oracle.xdo.template.online.dms.api.internal.CompositeFieldTemplate;
import oracle.xdo.template.online.dms.api.internal.FieldTemplate;
import oracle.xdo.template.online.dms.api.internal.Template;
import oracle.xdo.template.online.dms.common.BusinessContext;
import oracle.xdo.template.online.dms.formula.ExpressionHandler;
import oracle.xdo.template.online.dms.util.DMSXmlUtil;
import oracle.xml.parser.v2.XMLElement;

/**
 * The element that holds data fields ("DataField" children): a field binding shows the
 * field's value (a repeatable field), a function over fields its aggregate (an aggregate
 * field, among the formula fields).
 */
public class XPTCompositeField
    extends XPTComponent
    implements CompositeFieldTemplate
{
    private final List<FieldTemplate> mDataFields = new ArrayList<FieldTemplate>();
    private final List<FieldTemplate> mFormulaFields = new ArrayList<FieldTemplate>();

    public XPTCompositeField(XMLElement element, BusinessContext businessContext, String contextPath)
    {
        super(element, businessContext, contextPath);
        mTemplateType = Template.TYPE.COMPOSITE_FIELD;
        mFieldIDs = new ArrayList<String>();
        for (XMLElement df : DMSXmlUtil.getChildrenByTagName("DataField", element))
        {
            // Each child is first parsed as a repeatable field only so that isFunctor can be
            // asked. A functor is then parsed again as an aggregate field, so in that case the
            // element is read twice.
            XPTDataField f = new XPTRepeatableField(df, mBusinessContext, contextPath);
            if (f.isFunctor())
            {
                f = new XPTAggregateField(df, mBusinessContext, contextPath);
            }
            f.setParent(this);
            addFieldTemplate(f);
            mFieldIDs.add(f.getFieldID());
            addUsedFieldSet(f.getUsedDataFields());
            ExpressionHandler eh = f.getExpressionHandler();
            // A non-functor whose expression handler is not terminal, such as a computed formula
            // over other fields, still counts as a formula field. A field with no handler counts
            // as plain data.
            if (f.isFunctor() || (eh != null && !eh.isTerminalExpression()))
            {
                mFormulaFields.add(f);
            }
            else
            {
                mDataFields.add(f);
            }
        }
    }

    public List<FieldTemplate> getDataFields()
    {
        return mDataFields;
    }

    public List<FieldTemplate> getFormulaFields()
    {
        return mFormulaFields;
    }

    public boolean isComposite()
    {
        return true;
    }
}
