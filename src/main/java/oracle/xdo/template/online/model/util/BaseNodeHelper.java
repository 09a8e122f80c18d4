package oracle.xdo.template.online.model.util;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import oracle.xdo.template.online.common.XDOLoggerManager;
import oracle.xdo.template.online.model.shared.XDOElement;
import oracle.xdo.template.online.model.xsl.XslNodeFactory;
import oracle.xdo11g.parser.v2.XMLDocument;
import oracle.xdo11g.parser.v2.XMLElement;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * What every layout helper shares: the result node factory, the XSL and XSL-FO factories of its
 * state manager, the node filter (an XPath predicate from the layout) and the date and time
 * formats, plus the static path, property and formatting helpers. Layout properties are
 * "Property" (or "property") children with "key" and "value" attributes.
 */
public class BaseNodeHelper
{
    protected static final Logger sLog = XDOLoggerManager.getLogger("oracle.xdo.template.online.model");

    protected IResultNodeFactory mFactory;
    protected IResultNodeFactory mXslNodeFactory;
    protected IResultNodeFactory mFoNodeFactory;
    protected String mNodeFilter;
    private String mDateFormatMask, mDateFormatStyle, mTimeFormatMask, mTimeFormatStyle;

    public BaseNodeHelper(IResultNodeFactory factory)
    {
        setFactory(factory);
    }

    public void setFactory(IResultNodeFactory factory)
    {
        mFactory = factory;
        // The state manager must be an XDOModelStateManager. A null factory leaves all three
        // factories null.
        XDOModelStateManager mgr = factory == null ? null : (XDOModelStateManager)factory.getModelStateManager();
        // This falls back to the given factory when there is no state manager, or when it has no
        // XSL or FO factory.
        mXslNodeFactory = mgr != null && mgr.getXslNodeFactory() != null ? mgr.getXslNodeFactory() : factory;
        mFoNodeFactory = mgr != null && mgr.getFoNodeFactory() != null ? mgr.getFoNodeFactory() : factory;
    }

    public int getHelperType()
    {
        return 0;
    }

    public IResultNodeFactory getXslNodeFactory()
    {
        return mXslNodeFactory;
    }

    public void setNodeFilter(String filter)
    {
        mNodeFilter = filter;
    }

    public String getNodeFilter()
    {
        return mNodeFilter;
    }

    public String getDateFormatMask() { return mDateFormatMask; }
    public void setDateFormatMask(String v) { mDateFormatMask = v; }
    public String getDateFormatStyle() { return mDateFormatStyle; }
    public void setDateFormatStyle(String v) { mDateFormatStyle = v; }
    public String getTimeFormatMask() { return mTimeFormatMask; }
    public void setTimeFormatMask(String v) { mTimeFormatMask = v; }
    public String getTimeFormatStyle() { return mTimeFormatStyle; }
    public void setTimeFormatStyle(String v) { mTimeFormatStyle = v; }

    /** The last step of a path: "C" for "/A/B/C". */
    public static String getPathEnd(String path)
    {
        // A path without '/' is returned whole; null gives null.
        return path == null ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /** The path without its last step: "/A/B" for "/A/B/C", "" for a single step. */
    public static String parentPath(String path)
    {
        // A single step such as "/A" also gives "", and so does null.
        int i = path == null ? -1 : path.lastIndexOf('/');
        return i < 0 ? "" : path.substring(0, i);
    }

    /** A length in pixels (96 per inch) as points; other lengths are returned unchanged. */
    public static String dpiConversion(String len)
    {
        // Only values that end in "px" after trimming are converted. The number is read from the
        // trimmed text.
        if (len == null || !len.trim().endsWith("px"))
            return len;
        String n = len.trim();
        try
        {
            double px = Double.parseDouble(n.substring(0, n.length() - 2));
            // For example, "12px" gives 12 * 72 / 96, written as "9.0pt" in Java's double
            // formatting.
            return (px * 72.0 / 96.0) + "pt";
        }
        catch (NumberFormatException e)
        {
            // A value such as "abcpx" is returned as given.
            return len;
        }
    }

    /** The value of the "Property" (layout) or "property" child with the given key, or null. */
    public static String getPropertyValue(Element elem, String key)
    {
        // The tag name matches in any case, and the first matching key wins. A missing value
        // attribute gives "" rather than null. key must not be null.
        for (Node n = elem == null ? null : elem.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && "property".equalsIgnoreCase(((Element)n).getTagName())
                && key.equals(((Element)n).getAttribute("key")))
                return ((Element)n).getAttribute("value");
        return null;
    }

    public static XMLElement getDocumentElement(XMLDocument doc)
    {
        return (XMLElement)doc.getDocumentElement();
    }

    /** The grandchildren named child under the children named parent. */
    public static List<XMLElement> getElementList(XMLElement elem, String parent, String child)
    {
        List<XMLElement> li = new ArrayList<XMLElement>();
        // Only direct children and their direct children are searched. The list is empty when
        // nothing matches.
        for (Node p = elem.getFirstChild(); p != null; p = p.getNextSibling())
            if (p instanceof Element && parent.equals(p.getNodeName()))
                for (Node c = p.getFirstChild(); c != null; c = c.getNextSibling())
                    if (c instanceof Element && child.equals(c.getNodeName()))
                        li.add((XMLElement)c);
        return li;
    }

    /**
     * Reads the layout element's properties into a formatter: format mask, style and type,
     * function and label; the style properties are then applied to the result element.
     */
    public static XDODataUtility copyProperties(Element src, XDOElement tgt)
    {
        XDODataUtility df = new XDODataUtility();
        for (Node n = src.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (!(n instanceof Element) || !"property".equalsIgnoreCase(((Element)n).getTagName()))
                continue;
            String k = ((Element)n).getAttribute("key");
            String v = ((Element)n).getAttribute("value");
            // Both key spellings set the mask; when both are present, the later one wins.
            if ("formatMask".equals(k) || "format".equals(k))
                df.setMask(v);
            else if ("formatStyle".equals(k))
                df.setStyle(v);
            else if ("dataType".equals(k) || "type".equals(k))
                df.setType(v);
            else
            {
                // A "text" function sets no formula but is still kept as a property, like every
                // other key.
                if ("function".equals(k) && !"text".equals(v))
                    df.setFormula(v);
                df.addProperty(k, v);
            }
        }
        // With a null target, only the formatter is built.
        if (tgt != null)
            df.applyProperties(tgt);
        return df;
    }

    /** Copies every attribute of one element onto another. */
    public static void copyAttributes(Element src, Element tgt)
    {
        for (int i = 0; i < src.getAttributes().getLength(); i++)
        {
            Node a = src.getAttributes().item(i);
            // Attributes already on the target with the same name are overwritten.
            tgt.setAttribute(a.getNodeName(), a.getNodeValue());
        }
    }

    /** An xsl:value-of of the select, formatted by the field's type and mask. */
    private static Element valueOf(IResultNodeFactory xslFactory, XDODataUtility df, String select)
    {
        Element v = xslFactory.createElement("value-of");
        v.setAttribute("select", select);
        // Without a formatter the value is written unformatted.
        if (df != null)
            XDODataUtility.applyDataFormatting(v, df.getType(), df.getMask());
        return v;
    }

    /** An fo:inline holding the aggregate of the argument, formatted and decorated. */
    public XDOElement makeFormattedInlineElement(String func, String argv, XDODataUtility df)
    {
        XDOElement inline = mFoNodeFactory.createElement("inline");
        // Without a formatter only sum and count are applied; any other function leaves the
        // argument as it is.
        String sel = df != null ? df.makeFunctionSelect(func, argv)
            : ("sum".equals(func) || "count".equals(func) ? func + "(" + argv + ")" : argv);
        inline.appendChild(valueOf(mXslNodeFactory, df, sel));
        if (df != null)
            df.applyDecoration(inline);
        return inline;
    }

    /** An fo:block around the inline, which shows the select formatted. */
    public static XDOElement makeFormattedFieldBlock(IResultNodeFactory foFactory, IResultNodeFactory xslFactory,
                                                     XDODataUtility df, Element inline, String select)
    {
        XDOElement blk = foFactory.createElement("block");
        // The inline is changed in place. It gets the value and, when it is an XDOElement, the
        // formatter's properties.
        inline.appendChild(valueOf(xslFactory, df, select));
        if (df != null && inline instanceof XDOElement)
            df.applyProperties((XDOElement)inline);
        blk.appendChild(inline);
        return blk;
    }

    /** Puts the formatted field into the parent, in a block of its own when asked. */
    public static void makeFormattedField(IResultNodeFactory foFactory, XslNodeFactory xslFactory, XDODataUtility df,
                                          XDOElement inline, String path, XDOElement parent, boolean needBlock)
    {
        if (needBlock)
        {
            parent.appendChild(makeFormattedFieldBlock(foFactory, xslFactory, df, inline, path));
            return;
        }
        // df must not be null here, because its properties are applied without a check.
        inline.appendChild(valueOf(xslFactory, df, path));
        df.applyProperties(inline);
        parent.appendChild(inline);
    }

    /** The children of a text box other than whitespace-only text. */
    public List<Node> getAllNontrivialChildren(Element box)
    {
        List<Node> li = new ArrayList<Node>();
        for (Node n = box.getFirstChild(); n != null; n = n.getNextSibling())
            if (!(n instanceof Text) || n.getNodeValue().trim().length() > 0)
                li.add(n);
        return li;
    }

    /** A text box marked pageInfo="true" holds page numbers. */
    public boolean isPageInfoTextBox(Element box)
    {
        // Only the exact, case-sensitive value "true" counts.
        return "true".equals(box.getAttribute("pageInfo"));
    }

    /** The "label" property of a layout element, else its text. */
    public String getElementLabel(Element elem)
    {
        String label = getPropertyValue(elem, "label");
        // An empty label property returns "" and is not replaced by the text.
        if (label == null)
        {
            String t = elem.getTextContent();
            // Blank text gives null; other text is trimmed.
            label = t == null || t.trim().length() == 0 ? null : t.trim();
        }
        return label;
    }
}
