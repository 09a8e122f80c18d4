/*
 * Holds the state shared by layout elements. On construction, every attribute of the XML element
 * is copied into the item's attributes, and _initialize then splits the "style" attribute into
 * further attributes. The item tracks its parent, its children and its owning report. The business
 * context, locale and time zone come from the item's own context first, then from the owner's,
 * then from platform defaults. Formatting properties are derived from the CSS attributes and
 * cached on first request.
 */
package oracle.xdo.template.online.dms.service.xpt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import oracle.xdo.template.online.dms.api.internal.RepeatSectionTemplate;
import oracle.xdo.template.online.dms.api.internal.ReportTemplate;
import oracle.xdo.template.online.dms.api.internal.Template;
import oracle.xdo.template.online.dms.common.BusinessContext;
import oracle.xdo.template.online.dms.common.internal.BaseItem;
import oracle.xdo.template.online.dms.util.DMSXmlUtil;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;

/**
 * An element of an interactive (XPT) layout: its attributes, with the properties of its
 * "style" attribute among them, its place in the template tree and the report that owns it.
 */
public abstract class XPTItem
    extends BaseItem
{
    protected XMLElement mXptElement = null;
    protected String mID = null;
    protected String mContextPath = "";
    protected Template.TYPE mTemplateType = Template.TYPE.UNDEFINED;
    protected ReportTemplate mOwner = null;
    protected Template mParent = null;
    protected List<Template> mChildTemplates = new ArrayList<Template>();
    protected BusinessContext mItemBusinessContext = null;
    private Map<String, String> mFoProperties = null;

    public XPTItem(XMLElement xptElement)
    {
        mXptElement = xptElement;
        // A null element leaves the item with no attributes and no ID, and _initialize is not
        // called.
        if (xptElement != null)
        {
            NamedNodeMap attrs = xptElement.getAttributes();
            for (int i = 0; i < attrs.getLength(); i++)
            {
                Attr a = (Attr)attrs.item(i);
                // Copying happens before "id" is read and before _initialize runs, so style
                // properties are laid over the raw attributes and replace any attribute of the
                // same name.
                setAttribute(a.getName(), a.getValue());
            }
            mID = xptElement.getAttribute("id");
            // A subclass that overrides _initialize has it run here, before its own constructor
            // body and field initializers, so its fields are not yet set at that point.
            _initialize();
        }
    }

    public XPTItem(XMLElement xptElement, ReportTemplate owner)
    {
        this(xptElement);
        // The owner is set only after the one-argument constructor returns, so _initialize cannot
        // see it.
        mOwner = owner;
    }

    /** Takes the properties of the "style" attribute ("name: value; ...") as attributes. */
    protected void _initialize()
    {
        String style = getAttribute("style");
        if (style != null)
        {
            // "color: red; font-size:10pt" gives color=red and font-size=10pt. A part without a
            // colon, or one that starts with a colon, is skipped because i must be above 0. A
            // value keeps any further colons it contains.
            for (String prop : style.split(";"))
            {
                int i = prop.indexOf(':');
                if (i > 0)
                {
                    setAttribute(prop.substring(0, i).trim(), prop.substring(i + 1).trim());
                }
            }
        }
    }

    public BusinessContext getBusinessContext()
    {
        return mItemBusinessContext != null ? mItemBusinessContext :
               mOwner != null ? mOwner.getBusinessContext() : null;
    }

    /**
     * The aggregates of a level of a component: a table's "totalRow" (one "Cell" a column), a
     * cross-tab's measures ("CrosstabMeasure"/"MeasureItem") or a chart's measure bindings
     * ("repeatWith"/"binding"), in the container element; null when it has none.
     */
    protected XPTTotalRow createTotalRowIfAny(XMLElement componentElement, XMLElement containerElement,
                                              BusinessContext businessContext)
    {
        if (containerElement == null)
        {
            return null;
        }
        // Cells come from the "totalRow" element's "Cell" children, else from the measure items,
        // else from the chart bindings. The fallback to bindings also runs when a totalRow exists
        // but has no cells.
        XMLElement tr = DMSXmlUtil.getFirstChildByTagName("totalRow", containerElement);
        List<XMLElement> cells = (tr != null) ? DMSXmlUtil.getChildrenByTagName("Cell", tr) :
            DMSXmlUtil.getGrandChildrenByTagNames("CrosstabMeasure", "MeasureItem", containerElement);
        if (cells == null || cells.isEmpty())
        {
            cells = DMSXmlUtil.getGrandChildrenByTagNames("repeatWith", "binding", containerElement);
        }
        // The total row is anchored at the totalRow element when one exists, and otherwise at the
        // container.
        return (cells == null || cells.isEmpty()) ? null :
               new XPTTotalRow(tr != null ? tr : containerElement, cells, businessContext, mContextPath);
    }

    public String getXptTagName()
    {
        return mXptElement != null ? mXptElement.getTagName() : null;
    }

    public String getContextPath()
    {
        return mContextPath;
    }

    public void setContextPath(String contextPath)
    {
        mContextPath = contextPath;
    }

    public String getTemplateID()
    {
        return mID;
    }

    public Template.TYPE getTemplateType()
    {
        return mTemplateType;
    }

    public String getTemplateName()
    {
        return getXptTagName();
    }

    public boolean isComponent()
    {
        return false;
    }

    public List<Template> getChildTemplates()
    {
        return mChildTemplates;
    }

    public boolean hasChildren()
    {
        return !mChildTemplates.isEmpty();
    }

    public Template getParent()
    {
        return mParent;
    }

    public void setParent(Template parent)
    {
        mParent = parent;
    }

    public ReportTemplate getOwner()
    {
        return mOwner;
    }

    public Locale getLocale()
    {
        BusinessContext bc = getBusinessContext();
        return bc != null && bc.getLocale() != null ? bc.getLocale() : Locale.getDefault();
    }

    public TimeZone getTimeZone()
    {
        BusinessContext bc = getBusinessContext();
        return bc != null && bc.getTimeZone() != null ? bc.getTimeZone() : TimeZone.getDefault();
    }

    /** The nearest repeating section above this item, or null. */
    public RepeatSectionTemplate getAncestorRepeater()
    {
        // The search starts at the parent, so an item that is itself a repeat section is not
        // returned.
        for (Template t = mParent; t != null; t = t.getParent())
        {
            if (t instanceof RepeatSectionTemplate)
            {
                return (RepeatSectionTemplate)t;
            }
        }
        return null;
    }

    /** The formatting properties of this item (its CSS attributes) over those of its parent. */
    public Map<String, String> toFoProperties(Map<String, String> parentFoProperties)
    {
        Map<String, String> props = new LinkedHashMap<String, String>();
        if (parentFoProperties != null)
        {
            props.putAll(parentFoProperties);
        }
        // The item's own CSS attributes are put last, so they replace any parent value of the same
        // name.
        props.putAll(getCSSAttributes());
        return props;
    }

    public Map<String, String> getFoProperties()
    {
        if (mFoProperties == null)
        {
            // The map is built once, without parent properties, and attribute changes made after
            // the first call are not reflected in it.
            mFoProperties = toFoProperties(null);
        }
        return mFoProperties;
    }
}
