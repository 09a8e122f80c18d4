package oracle.xdo.template.online.model.cube;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import oracle.xdo.template.online.model.api.TagDef;
import oracle.xdo.template.online.model.util.BaseNodeHelper;
import oracle.xdo.template.online.model.util.ModelInstanceContext;
import oracle.xdo.template.online.model.util.XDOFieldInfo;
import oracle.xdo.template.online.model.util.XDOUtil;
import oracle.xdo.template.online.model.util.XslTemplateFactory;
import oracle.xdo11g.parser.v2.XMLElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Model building shared by the hypercube modelers. */
public class ModelingService
{
    /** Appended to a field before it is aggregated, so that empty values are left out. */
    public static final String filterEmptyElement = "[.!='']";
    /** The name of the variable that holds a group's derived work table. */
    public static final String mDerivedCtxSetName = "derivedCtxSet";
    /** The values of the "subtotal-row" and "subtotal-column" properties. */
    public static final Set<String> sSubtotalBehavior = new HashSet<String>(Arrays.asList(
        "none", "before-outline", "after-outline", "before-indent", "after-indent"));
    /** The layout properties that are CSS style properties. */
    public static final Set<String> sCSSProperies = new HashSet<String>(Arrays.asList(
        "background-color", "border", "border-top", "border-bottom", "border-left", "border-right",
        "color", "font-family", "font-size", "font-style", "font-weight", "height", "padding",
        "padding-top", "padding-bottom", "padding-left", "padding-right", "text-align",
        "text-decoration", "text-indent", "vertical-align", "white-space", "width"));

    /**
     * One level of a cross-tab dimension: a for-each-group on the level's field holding a "dN"
     * element with the group's value ("v"), for XML data the group's measures, and the next
     * level, or at the last level the leaf rows. Past the last level an empty "v" is added and null returned.
     */
    public static Element makeForEach(int level, Element currDim, boolean isRow, ModelInstanceContext ctx)
    {
        // Keys are levels from 0 upward. The last level is taken to be size - 1, so the keys must
        // have no gaps.
        Map<Integer, XDOFieldInfo> infoMap = ctx.getFieldInfoMap(isRow);
        XDOFieldInfo fldInfo = infoMap.get(level);
        XslTemplateFactory fac = ctx.getTemplateFactory();
        // This is reached only when the map has no entry at this level, for example a dimension
        // with no fields at level 0. Only columns then get the measures over the whole set.
        if (fldInfo == null)
        {
            currDim.appendChild(fac.createElement("v"));
            if (!isRow)
                ctx.handleBoundaryCase(currDim);
            return null;
        }
        String ctxPath = ctx.getModelInstanceContextPath();
        // The outermost level groups the whole context set; deeper levels regroup the enclosing
        // level's current group.
        Element loop = fac.createXslElement("for-each-group", "select", level == 0 ? "$ctxSet" : "current-group()");
        loop.setAttribute("group-by", XDOUtil.getGroupBy(ctxPath, fldInfo.getFieldPath()));
        ctx.applySortIfAny(loop, fldInfo);
        // Element names are shifted by one: level 0 writes D[1] and level 1 writes D[2].
        Element dd = fac.createElement(TagDef.D[level + 1]);
        Element v = fac.createElement("v");
        // This evaluates the group-by expression again. Inside the loop the context is the group's
        // first item, so it gives the group's key.
        v.appendChild(fac.createValueOf(loop.getAttribute("group-by")));
        dd.appendChild(v);
        if (ctx.getRenderType() == TagDef.XML_DATA)
            ctx.makeMeasure(dd, "current-group()", ctxPath, isRow, level + 1);
        // At the last level the leaf content is added and there is no further recursion.
        if (level == infoMap.size() - 1)
            ctx.processLastLevel(isRow, loop, dd, level, fldInfo.getSelect());
        else
        {
            ctx.processSubtotal(isRow, loop, dd, level);
            // The inner loop goes inside this level's element, so the levels nest the same way the
            // groups do.
            Element inner = makeForEach(level + 1, dd, isRow, ctx);
            if (inner != null)
                dd.appendChild(inner);
        }
        return loop;
    }

    /**
     * The cross-tab layout of a list or selector: its properties, and one row level
     * ("Row"/"RowLabels"/"repeatWith"/"binding") per field it binds, in order. The cross-tab
     * lists the distinct values of those fields.
     */
    public static XMLElement makeXDOCrosstab(Element source, XslCrosstabModeler modeler)
    {
        Document doc = source.getOwnerDocument();
        XMLElement ct = (XMLElement)doc.createElement("Crosstab");
        String id = source.getAttribute("id");
        // An empty id is not copied.
        if (id.length() > 0)
            ct.setAttribute("id", id);
        // Property children are deep-copied, so the source keeps its own.
        for (Node n = source.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && "Property".equals(n.getNodeName()))
                ct.appendChild(n.cloneNode(true));
        Element row = doc.createElement("Row");
        ct.appendChild(row);
        // getElementsByTagName matches all descendants in document order, so nested bindings also
        // add levels.
        NodeList bindings = source.getElementsByTagName("binding");
        for (int i = 0; i < bindings.getLength(); i++)
        {
            String path = ((Element)bindings.item(i)).getAttribute("select");
            // A binding without a select adds no level.
            if (path.length() == 0)
                continue;
            Element labels = doc.createElement("RowLabels");
            Element rw = doc.createElement("repeatWith");
            // Each level repeats over the parent of the bound field, for example "/R/G" for
            // "/R/G/F".
            rw.setAttribute("select", BaseNodeHelper.parentPath(path));
            Element b = doc.createElement("binding");
            b.setAttribute("select", path);
            rw.appendChild(b);
            labels.appendChild(rw);
            row.appendChild(labels);
        }
        return ct;
    }
}
