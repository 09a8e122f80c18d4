package oracle.xdo.template.online.model.util;

import oracle.xdo.template.online.model.shared.XDOElement;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A layout grid ("LayoutGrid"): a plain table with one fo:table-column per "Column" child, sized
 * by its "width" property, and the grid's style properties on the table.
 */
public class GridHelper extends TableHelper
{
    public GridHelper(IResultNodeFactory fac)
    {
        super(fac);
    }

    @Override
    public int getHelperType()
    {
        return 160;
    }

    /** The grid's style properties as attributes of the table. */
    public void applyDecorProperties(Element grid, XDOElement table)
    {
        for (Node n = grid.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (!(n instanceof Element) || !"property".equalsIgnoreCase(n.getNodeName()))
                continue;
            String k = ((Element)n).getAttribute("key");
            String v = ((Element)n).getAttribute("value");
            // Only CSS keys are copied, and other properties are ignored. Width and height in
            // pixels become points.
            if (oracle.xdo.template.online.model.cube.ModelingService.sCSSProperies.contains(k))
                table.setAttribute(k, "width".equals(k) || "height".equals(k) ? dpiConversion(v) : v);
        }
    }

    /** One table column per grid column. */
    public void processGridColumns(Element grid, IResultNodeFactory foFactory)
    {
        for (Node n = grid.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (!(n instanceof Element) || !"Column".equals(n.getNodeName()))
                continue;
            XDOElement col = foFactory.createElement("table-column");
            col.setUserObject(this);
            String w = getPropertyValue((Element)n, "width");
            // A missing or empty width falls back to the default. When that is null as well, the
            // column gets no width.
            if (w == null || w.length() == 0)
                w = getDefaultColumnWidth();
            if (w != null)
                col.setAttribute("column-width", dpiConversion(w));
            // Columns go into mTable, which must already exist.
            mTable.appendChild(col);
        }
    }
}
