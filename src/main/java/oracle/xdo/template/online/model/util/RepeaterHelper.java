package oracle.xdo.template.online.model.util;

import java.util.HashMap;
import java.util.Map;

import oracle.xdo.template.online.model.dom.XDORepeatSection;
import oracle.xdo11g.parser.v2.XMLElement;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Where a layout element stands among the repeating sections around it. A repeat section
 * iterates its "select" path when it groups (group="true"), else the rows of its binding.
 */
public class RepeaterHelper
{
    /** The nearest repeat section around the node, or null. */
    public static XMLElement getFirstParentRepeater(Node node)
    {
        // Starts at the parent, so a repeat section passed in is not its own result. repeaterOf
        // includes the node itself.
        for (Node p = node.getParentNode(); p != null; p = p.getParentNode())
            if (p instanceof XDORepeatSection)
                return (XMLElement)p;
        return null;
    }

    private static XMLElement repeaterOf(Node node)
    {
        return node instanceof XDORepeatSection ? (XMLElement)node : getFirstParentRepeater(node);
    }

    /** The data path the node's repeater iterates, or null outside any repeater. */
    public static String getCurrentRepeaterContextPath(Node node)
    {
        XMLElement rep = repeaterOf(node);
        if (rep == null)
            return null;
        if ("true".equals(rep.getAttribute("group")))
            return rep.getAttribute("select");
        // A non-grouping section iterates the parent of its binding's field path. Without a valid
        // binding it falls back to its own select.
        XMLElement bd = ((XDORepeatSection)rep).getValidBinding();
        return bd == null ? rep.getAttribute("select") : BaseNodeHelper.parentPath(bd.getAttribute("select"));
    }

    /** How the generated XSL refers to the current item of the node's repeater. */
    public static String getCurrentReference(Node node)
    {
        XMLElement rep = repeaterOf(node);
        // "." both in a non-grouping section and outside any section.
        return rep != null && "true".equals(rep.getAttribute("group")) ? "current-group()" : ".";
    }

    /**
     * The filters of the repeaters around the node that the repeater at ctxPath did not apply:
     * those on fields below that path.
     */
    public static Map<String, String> getUnusedPredicateMap(Element node, String ctxPath, Map<String, String> types)
    {
        Map<String, String> unused = new HashMap<String, String>();
        // A null ctxPath gives an empty map, not null.
        if (ctxPath == null)
            return unused;
        // Walks from the nearest section outward; for the same field, an outer section's filter
        // overwrites an inner one.
        for (XMLElement rep = getFirstParentRepeater(node); rep != null; rep = getFirstParentRepeater(rep))
        {
            Map<String, String> preds = XDOFilterHelper.createPredicateMap(rep, null, null, types);
            unused.putAll(XDOFilterHelper.makePropagatedFilters(preds, ctxPath));
        }
        return unused;
    }
}
