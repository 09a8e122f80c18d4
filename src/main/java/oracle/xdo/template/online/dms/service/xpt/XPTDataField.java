/*
 * Reads one data-field element into a formula binding plus optional presentation parts: a
 * formatter chosen from a mask, a link property and conditional formatting. The binding decides
 * the field ID, which in turn picks the formatter type and feeds the used-field set, so most
 * getters delegate to it. Parts that the element does not define stay null, and callers check them
 * through the has-methods or null returns.
 */
package oracle.xdo.template.online.dms.service.xpt;

import java.util.Set;
import java.util.TreeSet;

import oracle.xdo.template.online.dms.api.internal.FieldTemplate;
import oracle.xdo.template.online.dms.api.internal.Template;
import oracle.xdo.template.online.dms.common.BusinessContext;
import oracle.xdo.template.online.dms.common.IData;
import oracle.xdo.template.online.dms.common.XDODmsException;
import oracle.xdo.template.online.dms.common.internal.BindingInfo;
import oracle.xdo.template.online.dms.common.internal.DMSDateFormatter;
import oracle.xdo.template.online.dms.common.internal.DMSFilter;
import oracle.xdo.template.online.dms.common.internal.DMSNumberFormatter;
import oracle.xdo.template.online.dms.common.internal.DataFormatter;
import oracle.xdo.template.online.dms.common.internal.IValueExpression;
import oracle.xdo.template.online.dms.common.internal.UrlProperty;
import oracle.xdo.template.online.dms.formula.ExpressionHandler;
import oracle.xdo.template.online.dms.util.DMSXmlUtil;
import oracle.xml.parser.v2.XMLElement;

/**
 * A data field of a layout: a binding (select path or formula) with its format mask ("format"
 * attribute, "formatStyle"), link ("url" attribute) and conditional formats.
 */
public class XPTDataField
    extends XPTItem
    implements FieldTemplate
{
    protected XPTFormulaBinding mFormulaBinding;
    protected DataFormatter mDataFormatter = null;
    protected UrlProperty mUrlProperty = null;
    protected XPTConditionalFormatting mConditionalFormatting = null;

    public XPTDataField(XMLElement xptElement, BusinessContext businessContext, String contextPath)
    {
        super(xptElement);
        mItemBusinessContext = businessContext;
        // A null context path is stored as empty, so later string use of it needs no null check.
        mContextPath = contextPath == null ? "" : contextPath;
        mTemplateType = Template.TYPE.DATA_FIELD;
        mFormulaBinding = new XPTFormulaBinding(xptElement, businessContext, getAttribute("label"));
        String mask = getAttribute("format");
        // "format" takes precedence; "formatMask" is read only when "format" is absent or empty.
        if (mask == null || mask.isEmpty())
        {
            mask = getAttribute("formatMask");
        }
        if (mask != null && !mask.isEmpty())
        {
            // The type declared by the business context for the field ID is used first, and the
            // binding's own type second. Only DATE gives a date formatter; every other type,
            // including an unknown one, gets a number formatter.
            IData.TYPE t = businessContext.getFieldType(getFieldID());
            if (t == null)
            {
                t = mFormulaBinding.getType();
            }
            String style = getAttribute("formatStyle");
            mDataFormatter = (t == IData.TYPE.DATE) ?
                new DMSDateFormatter(mask, style, businessContext.getLocale(), businessContext.getTimeZone()) :
                new DMSNumberFormatter(mask, style, businessContext.getLocale());
        }
        String url = getAttribute("url");
        if (url != null && !url.isEmpty())
        {
            try
            {
                mUrlProperty = new UrlProperty(url, mContextPath, businessContext);
            }
            catch (XDODmsException e)
            {
                // A URL that fails to parse is dropped without a message, so the field renders
                // without a link instead of failing the whole layout.
                mUrlProperty = null;
            }
        }
        XMLElement cf = DMSXmlUtil.getFirstChildByTagName("conditionalFormatting", xptElement);
        if (cf != null)
        {
            mConditionalFormatting = new XPTConditionalFormatting(cf, businessContext);
        }
    }

    public XPTFormulaBinding getFormulaBinding()
    {
        return mFormulaBinding;
    }

    /** The bound field's path, or the formula's name for a computed field. */
    public String getFieldID()
    {
        String sel = mFormulaBinding.getBindingSelect();
        if (sel == null && mFormulaBinding.getBindingInfo() != null)
        {
            sel = mFormulaBinding.getBindingInfo().getBindingSelect();
        }
        ExpressionHandler eh = mFormulaBinding.getExpressionHandler();
        // A select path serves as the ID only for a plain binding, meaning one with no expression
        // handler or a terminal one. A computed field, or one without a select, is identified by
        // its formula name, which may be null.
        if (sel != null && !sel.isEmpty() && (eh == null || eh.isTerminalExpression()))
        {
            return sel;
        }
        return mFormulaBinding.getFormulaName();
    }

    public String getFieldName()
    {
        String id = getFieldID();
        // Takes the text after the last slash: "/DATA/ROW/AMOUNT" gives "AMOUNT". An ID without a
        // slash is returned whole, because lastIndexOf gives -1 and substring then starts at 0.
        return id == null ? null : id.substring(id.lastIndexOf('/') + 1);
    }

    public boolean hasFieldLabel()
    {
        return mFormulaBinding.hasBindingFieldLabel();
    }

    public String getFieldLabel()
    {
        return mFormulaBinding.getBindingFieldLabel();
    }

    public boolean hasUrlProperty()
    {
        return mUrlProperty != null;
    }

    public UrlProperty getUrlProperty()
    {
        return mUrlProperty;
    }

    /** The link of the row at the index, or null without one. */
    public String resolveUrlBindingReferenceIfAny(int index)
    {
        return mUrlProperty == null ? null : mUrlProperty.getUrlReferenceAt(index);
    }

    public BindingInfo getBindingInfo()
    {
        return mFormulaBinding.getBindingInfo();
    }

    public IValueExpression getValueExpression()
    {
        return mFormulaBinding.getValueExpression();
    }

    public boolean isLiteral()
    {
        return mFormulaBinding.isLiteral();
    }

    public boolean isFunctor()
    {
        return mFormulaBinding.isFunctor();
    }

    public ExpressionHandler getExpressionHandler()
    {
        return mFormulaBinding.getExpressionHandler();
    }

    public DataFormatter getDataFormatter()
    {
        return mDataFormatter;
    }

    public XPTConditionalFormatting getConditionalFormatting()
    {
        return mConditionalFormatting;
    }

    public boolean hasRepeatingAncester()
    {
        return getAncestorRepeater() != null;
    }

    public DMSFilter getFilter()
    {
        return null;
    }

    public Set<String> getUsedDataFields()
    {
        // A TreeSet sorts and removes duplicates, so a field named in both the binding and a
        // condition appears only once.
        Set<String> used = new TreeSet<String>();
        if (mFormulaBinding.getUsedDataFields() != null)
        {
            used.addAll(mFormulaBinding.getUsedDataFields());
        }
        String id = getFieldID();
        // Only an ID that starts with "/", an absolute path, counts as used; a formula name does
        // not.
        if (id != null && id.startsWith("/"))
        {
            used.add(id);
        }
        if (mConditionalFormatting != null)
        {
            used.addAll(mConditionalFormatting.getUsedFields());
        }
        return used;
    }
}
