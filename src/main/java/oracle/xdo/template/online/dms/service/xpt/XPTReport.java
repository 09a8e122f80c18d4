/*
 * Builds a report template tree from a "Report" element. The constructor finds "Page" and builds
 * up to four Section objects: report header and footer from the report element, page header and
 * footer from the page. It then turns each child of the page's "Body" into a component through
 * createTemplate and parents it to the report. Sections build their own children through the same
 * factory, so both depend on the business context set at the start of construction. Used-field,
 * height and margin queries combine the sections and the page attributes, with defaults when parts
 * are absent.
 */
package oracle.xdo.template.online.dms.service.xpt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Logger;

import oracle.xdo.common.io.Cache;
import oracle.xdo.template.online.dms.api.internal.ComponentTemplate;
import oracle.xdo.template.online.dms.api.internal.PageFooterTemplate;
import oracle.xdo.template.online.dms.api.internal.PageHeaderTemplate;
import oracle.xdo.template.online.dms.api.internal.ReportFooterTemplate;
import oracle.xdo.template.online.dms.api.internal.ReportHeaderTemplate;
import oracle.xdo.template.online.dms.api.internal.ReportTemplate;
import oracle.xdo.template.online.dms.api.internal.Template;
import oracle.xdo.template.online.dms.common.BusinessContext;
import oracle.xdo.template.online.dms.common.DMSLoggerManager;
import oracle.xdo.template.online.dms.common.internal.DMSFilter;
import oracle.xdo.template.online.dms.util.DMSDataUtil;
import oracle.xdo.template.online.dms.util.DMSXmlUtil;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Node;

/**
 * A report layout: "Report" with "ReportHeader", "ReportFooter" and "Page" ("page-width",
 * "page-height", "margin...", "unit" attributes) holding "Header", "Body" and "Footer". Header
 * and footer sections take their height from a "height" attribute and show on the first or
 * last page when "firstPage"/"lastPage" is "true". The body's components are tables
 * ("DataTable"), cross-tabs, charts, gauges, lists ("Selector") and data fields ("DataField").
 */
public class XPTReport
    extends XPTItem
    implements ReportTemplate
{
    /**
     * Used only to log, at fine level, layout elements that have no matching template.
     */
    private static final Logger sLog = DMSLoggerManager.getLogger("oracle.xdo.template.online.dms.service.xpt");

    /** A report or page header or footer: its components. */
    public static class Section
        extends XPTItem
        implements ReportHeaderTemplate, ReportFooterTemplate, PageHeaderTemplate, PageFooterTemplate
    {
        /**
         * Children come from the owner's factory, so child elements with unknown tags are silently
         * dropped.
         */
        Section(XMLElement element, XPTReport owner, Template.TYPE type)
        {
            super(element, owner);
            mTemplateType = type;
            mItemBusinessContext = owner.getBusinessContext();
            for (Template t : owner.createChildTemplates(element))
            {
                t.setParent(this);
                mChildTemplates.add(t);
            }
        }

        public DMSFilter getFilter()
        {
            return null;
        }

        /**
         * A sorted, de-duplicated union over the children; an empty section gives an empty set.
         */
        public Set<String> getUsedDataFields()
        {
            Set<String> used = new TreeSet<String>();
            for (Template t : mChildTemplates)
            {
                used.addAll(t.getUsedDataFields());
            }
            return used;
        }

        public String getHeight()
        {
            return getAttribute("height");
        }
    }

    /**
     * Null when the report has no "Page" child; every method that reads the page checks for this.
     */
    private final XMLElement mPage;
    private final Section mReportHeader;
    private final Section mReportFooter;
    private final Section mPageHeader;
    private final Section mPageFooter;
    /**
     * Body components in document order; section components are not kept here.
     */
    private final List<Template> mBody = new ArrayList<Template>();
    /**
     * Insertion-ordered; adding a set under an existing key replaces the earlier set.
     */
    private final Map<String, Map<String, String>> mAttributeSets = new LinkedHashMap<String, Map<String, String>>();
    /**
     * Never null: starts empty, and setResourceMap replaces a null argument with a new empty map.
     */
    private Map<String, Cache> mResources = new HashMap<String, Cache>();

    public XPTReport(XMLElement reportElement, BusinessContext businessContext, ReportTemplate parent)
    {
        super(reportElement, parent);
        // Assigned before any section or body component is built, because both call
        // getBusinessContext() on this report.
        mItemBusinessContext = businessContext;
        mTemplateType = Template.TYPE.REPORT;
        mPage = DMSXmlUtil.getFirstChildByTagName("Page", reportElement);
        mReportHeader = section(reportElement, "ReportHeader", Template.TYPE.REPORT_HEADER);
        mReportFooter = section(reportElement, "ReportFooter", Template.TYPE.REPORT_FOOTER);
        mPageHeader = section(mPage, "Header", Template.TYPE.PAGE_HEADER);
        mPageFooter = section(mPage, "Footer", Template.TYPE.PAGE_FOOTER);
        XMLElement body = mPage == null ? null : DMSXmlUtil.getFirstChildByTagName("Body", mPage);
        if (body != null)
        {
            for (Template t : createChildTemplates(body))
            {
                t.setParent(this);
                mBody.add(t);
            }
        }
        // Only body components become direct children; section contents are reachable only through
        // the section getters.
        mChildTemplates.addAll(mBody);
    }

    private Section section(XMLElement parent, String tag, Template.TYPE type)
    {
        // A null parent (no page) or a missing tag gives a null section, which the has... methods
        // test for.
        XMLElement e = parent == null ? null : DMSXmlUtil.getFirstChildByTagName(tag, parent);
        return e == null ? null : new Section(e, this, type);
    }

    /**
     * Chooses the component class by tag name; any other tag returns null after a fine-level log
     * entry.
     */
    public Template createTemplate(XMLElement node)
    {
        BusinessContext bc = getBusinessContext();
        String tag = node.getTagName();
        Template t = null;
        if ("DataTable".equals(tag))
        {
            // Column index -1 and a null sort direction mean no request column, so
            // hasRequestColumn() is false.
            t = new XPTTable(node, bc, -1, null);
        }
        else if ("Crosstab".equals(tag))
        {
            t = new XPTCrosstab(node, this);
        }
        else if ("Chart".equals(tag) || "Gauge".equals(tag))
        {
            t = new XPTChart(node, bc, "Gauge".equals(tag));
        }
        else if ("Selector".equals(tag))
        {
            XMLElement binding = DMSXmlUtil.getFirstChildByTagName("binding", node);
            // The list's context path comes from DMSXmlUtil.parent applied to the binding's
            // "select"; with no binding it is empty.
            String ctx = binding == null ? "" : DMSXmlUtil.parent(binding.getAttribute("select"));
            t = new XPTList(node, bc, ctx);
        }
        else if ("DataField".equals(tag))
        {
            // The field starts with an empty context path, which is replaced by the longest
            // context path of its used fields; a field that uses none keeps the empty path.
            XPTDataField f = new XPTDataField(node, bc, "");
            List<String> used = new ArrayList<String>(f.getUsedDataFields());
            if (!used.isEmpty())
            {
                f.setContextPath(DMSDataUtil.findLongestContextPath(used));
            }
            t = f;
        }
        if (t == null)
        {
            sLog.fine("No template for the layout element " + tag);
        }
        return t;
    }

    public List<Template> createChildTemplates(XMLElement node)
    {
        List<Template> list = new ArrayList<Template>();
        // Only direct child elements are visited, document order is kept, and unrecognised
        // elements are skipped.
        for (XMLElement child : DMSXmlUtil.getChildElements(node))
        {
            Template t = createTemplate(child);
            if (t != null)
            {
                list.add(t);
            }
        }
        return list;
    }

    /** The body's components of the type. */
    public List<Template> getChildTemplatesByType(Template.TYPE type)
    {
        // Searches the body only; header and footer components are never returned.
        List<Template> list = new ArrayList<Template>();
        for (Template t : mBody)
        {
            if (t.getTemplateType() == type)
            {
                list.add(t);
            }
        }
        return list;
    }

    public DMSFilter getFilter()
    {
        return null;
    }

    public Map<String, Map<String, String>> getNamedAttributeSets()
    {
        // The live map, not a copy; changes made by callers show up in later calls.
        return mAttributeSets;
    }

    public void addNamedAttributeSets(String key, Map<String, String> attributeSet)
    {
        mAttributeSets.put(key, attributeSet);
    }

    /** The page's size and margins. */
    public Map<String, String> getPageProperties()
    {
        // Keys appear in the fixed order below, and only those with a non-empty value; without a
        // page the map is empty.
        Map<String, String> props = new LinkedHashMap<String, String>();
        if (mPage != null)
        {
            for (String k : new String[] { "page-width", "page-height", "margin", "margin-top", "margin-bottom",
                                           "margin-left", "margin-right" })
            {
                String v = mPage.getAttribute(k);
                if (v != null && !v.isEmpty())
                {
                    props.put(k, v);
                }
            }
        }
        return props;
    }

    public ReportHeaderTemplate getReportHeaderTemplate()
    {
        return mReportHeader;
    }

    public ReportFooterTemplate getReportFooterTemplate()
    {
        return mReportFooter;
    }

    public PageHeaderTemplate getPageHeaderTemplate()
    {
        return mPageHeader;
    }

    public PageFooterTemplate getPageFooterTemplate()
    {
        return mPageFooter;
    }

    public List<Template> getBodyChildTemplates()
    {
        return mBody;
    }

    public Set<String> getUsedDataFields()
    {
        // The union covers the body and every section present, sorted and de-duplicated by the
        // TreeSet.
        Set<String> used = new TreeSet<String>();
        for (Template t : mBody)
        {
            used.addAll(t.getUsedDataFields());
        }
        for (Section s : new Section[] { mReportHeader, mReportFooter, mPageHeader, mPageFooter })
        {
            if (s != null)
            {
                used.addAll(s.getUsedDataFields());
            }
        }
        return used;
    }

    public String getDisplayUnit()
    {
        String u = mPage == null ? null : mPage.getAttribute("unit");
        // Falls back to "px" when there is no page or its "unit" is empty.
        return (u == null || u.isEmpty()) ? "px" : u;
    }

    public boolean hasHeaderOrFooter()
    {
        return hasHeader() || hasFooter() || hasPageHeader() || hasPageFooter();
    }

    /** A header on the first page: the report header, or a page header shown there too. */
    public boolean hasHeader()
    {
        return hasReportHeader() || (hasPageHeader() && hasFirstPageHeader());
    }

    public boolean hasFooter()
    {
        // Mirrors hasHeader: either a report footer, or a page footer that is also shown on the
        // last page.
        return hasReportFooter() || (hasPageFooter() && hasLastPageFooter());
    }

    public boolean hasReportHeader()
    {
        return mReportHeader != null;
    }

    public boolean hasReportFooter()
    {
        return mReportFooter != null;
    }

    public boolean hasPageHeader()
    {
        return mPageHeader != null;
    }

    public boolean hasPageFooter()
    {
        return mPageFooter != null;
    }

    public boolean hasFirstPageHeader()
    {
        // Only the exact string "false" hides the page header on the first page; a missing
        // attribute or any other value keeps it.
        return mPageHeader != null && !"false".equals(mPageHeader.getAttribute("firstPage"));
    }

    public boolean hasLastPageFooter()
    {
        // As for the header: only "false" in "lastPage" hides the page footer on the last page.
        return mPageFooter != null && !"false".equals(mPageFooter.getAttribute("lastPage"));
    }

    private static String height(Section s)
    {
        // A missing section, or a missing or empty "height", counts as "0px".
        return (s == null || s.getHeight() == null || s.getHeight().isEmpty()) ? "0px" : s.getHeight();
    }

    public String getReportHeaderHeight()
    {
        return height(mReportHeader);
    }

    public String getPageHeaderHeight()
    {
        return height(mPageHeader);
    }

    public String getFirstHeaderHeight()
    {
        // The report header takes precedence; without one the page header's height is used, which
        // is "0px" when there is no page header.
        return hasReportHeader() ? getReportHeaderHeight() : getPageHeaderHeight();
    }

    public String getLastFooterHeight()
    {
        return hasReportFooter() ? getReportFooterHeight() : getPageFooterHeight();
    }

    public String getReportFooterHeight()
    {
        return height(mReportFooter);
    }

    public String getPageFooterHeight()
    {
        return height(mPageFooter);
    }

    private String pageAttribute(String name, String dflt)
    {
        // Also returns the default when there is no page at all.
        String v = mPage == null ? null : mPage.getAttribute(name);
        return (v == null || v.isEmpty()) ? dflt : v;
    }

    public String getPageMargin()
    {
        return pageAttribute("margin", "0px");
    }

    public String getPageMarginTop()
    {
        // A page header's height replaces the top margin; otherwise "margin-top", then "margin",
        // then "0px". For example, with no header, margin="10px" and no margin-top, the result is
        // "10px".
        return hasPageHeader() ? getPageHeaderHeight() : pageAttribute("margin-top", getPageMargin());
    }

    public String getPageMarginBottom()
    {
        // Same chain for the bottom: the page footer's height, else "margin-bottom", else
        // "margin", else "0px".
        return hasPageFooter() ? getPageFooterHeight() : pageAttribute("margin-bottom", getPageMargin());
    }

    public Map<String, Cache> getResourceMap()
    {
        return mResources;
    }

    public void setResourceMap(Map<String, Cache> resources)
    {
        mResources = resources == null ? new HashMap<String, Cache>() : resources;
    }

    private static XMLElement repeatingAncestor(XMLElement node)
    {
        // Climbs parent nodes while they are elements, so the walk stops at the document node; the
        // node itself is never matched.
        for (Node n = node == null ? null : node.getParentNode(); n instanceof XMLElement; n = n.getParentNode())
        {
            String tag = ((XMLElement)n).getTagName();
            if ("RepeatSection".equals(tag) || "repeatSection".equals(tag))
            {
                return (XMLElement)n;
            }
        }
        return null;
    }

    public boolean hasRepeatingAncestor(XMLElement node)
    {
        return repeatingAncestor(node) != null;
    }

    /** The data path the nearest repeating section above the node repeats over, or null. */
    public String getRepeatingAncestorPath(XMLElement node)
    {
        XMLElement r = repeatingAncestor(node);
        if (r == null)
        {
            return null;
        }
        XMLElement b = DMSXmlUtil.getFirstChildByTagName("binding", r);
        // A "binding" child's "select" is preferred over the repeating section's own "select"
        // attribute.
        return b != null ? b.getAttribute("select") : r.getAttribute("select");
    }
}
