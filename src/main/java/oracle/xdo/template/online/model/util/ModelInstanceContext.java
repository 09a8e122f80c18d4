package oracle.xdo.template.online.model.util;

import java.util.HashMap;
import java.util.Map;

import oracle.xdo.template.online.model.api.TagDef;
import oracle.xdo.template.online.model.cube.ModelingService;
import oracle.xdo11g.parser.v2.XMLDocument;

import org.w3c.dom.Element;

/**
 * The state of one hypercube model instance while its XSL is generated: the data context path,
 * the row, column and measure fields, the header and total styles and the subtotal placement.
 * This base class builds the cross-tab model: each row leaf holds one "tr" per column tuple,
 * with the column values as "c" and the measures aggregated over that cell as m1..mN.
 * Tables use {@link TableModelInstanceContext}.
 */
public class ModelInstanceContext
{
    protected String mModelInstanceContextPath;
    protected String mCurrContextPath;
    protected XslModelContext mModelContext;
    protected XslTemplateFactory mTemplateFactory;
    protected XMLDocument mXslDoc;
    protected Map<Integer, XDOFieldInfo> mRowFieldInfoMap, mColFieldInfoMap, mMeasureInfoMap;
    protected Map<String, String> mFunctorIndexMap;
    protected Map<Integer, Map<String, String>> mRowHeaderStyle, mColHeaderStyle,
        mRowHeaderSubtotalStyle, mColHeaderSubtotalStyle;
    protected Map<String, String> mGlobalTotalColStyle, mGlobalTotalRowStyle,
        mGlobalSubtotalColStyle, mGlobalSubtotalRowStyle;
    protected boolean bSubtotalRowBeforeOutline, bSubtotalRowAfterOutline, bSubtotalColumnBeforeOutline,
        bSubtotalColumnAfterOutline, bIsSubtotalRowBeforeIndent, bIsSubtotalRowAfterIndent,
        bIsSubtotalColumnBeforeIndent, bIsSubtotalColumnAfterIndent;
    protected boolean bIsSubtotalRowAfter;
    protected int m_rcnt, m_ccnt, m_mcnt;
    protected Map<String, String> mUnusedPredicateMap;
    protected Map<String, String> mSortFieldMap = new HashMap<String, String>();
    protected String filterEmptyElement = ModelingService.filterEmptyElement;
    protected String mDerivedCtxSetName = ModelingService.mDerivedCtxSetName;

    public ModelInstanceContext(String modelInstancePath, XslModelContext modelContext,
                                XslTemplateFactory templateFactory,
                                Map<Integer, XDOFieldInfo> rowFieldInfoMap,
                                Map<Integer, XDOFieldInfo> colFieldInfoMap,
                                Map<Integer, XDOFieldInfo> measureInfoMap,
                                Map<String, String> functorIndexMap,
                                Map<Integer, Map<String, String>> rowHeaderStyle,
                                Map<Integer, Map<String, String>> colHeaderStyle,
                                Map<Integer, Map<String, String>> rowHeaderSubtotalStyle,
                                Map<Integer, Map<String, String>> colHeaderSubtotalStyle,
                                Map<String, String> globalTotalColStyle,
                                Map<String, String> globalTotalRowStyle,
                                Map<String, String> globalSubtotalColStyle,
                                Map<String, String> globalSubtotalRowStyle,
                                boolean isSubtotalRowBeforeOutline, boolean isSubtotalRowAfterOutline,
                                boolean isSubtotalColumnBeforeOutline, boolean isSubtotalColumnAfterOutline,
                                boolean isSubtotalRowBeforeIndent, boolean isSubtotalRowAfterIndent,
                                boolean isSubtotalColumnBeforeIndent, boolean isSubtotalColumnAfterIndent)
    {
        mModelInstanceContextPath = modelInstancePath;
        // The current path starts at the instance path, and makeMeasure switches it for each
        // level.
        mCurrContextPath = modelInstancePath;
        mModelContext = modelContext;
        mTemplateFactory = templateFactory;
        mXslDoc = templateFactory.getDocument();
        // Null maps become empty, so the counts below are 0.
        mRowFieldInfoMap = orEmpty(rowFieldInfoMap);
        mColFieldInfoMap = orEmpty(colFieldInfoMap);
        mMeasureInfoMap = orEmpty(measureInfoMap);
        mFunctorIndexMap = functorIndexMap;
        mRowHeaderStyle = rowHeaderStyle;
        mColHeaderStyle = colHeaderStyle;
        mRowHeaderSubtotalStyle = rowHeaderSubtotalStyle;
        mColHeaderSubtotalStyle = colHeaderSubtotalStyle;
        mGlobalTotalColStyle = globalTotalColStyle;
        mGlobalTotalRowStyle = globalTotalRowStyle;
        mGlobalSubtotalColStyle = globalSubtotalColStyle;
        mGlobalSubtotalRowStyle = globalSubtotalRowStyle;
        bSubtotalRowBeforeOutline = isSubtotalRowBeforeOutline;
        bSubtotalRowAfterOutline = isSubtotalRowAfterOutline;
        bSubtotalColumnBeforeOutline = isSubtotalColumnBeforeOutline;
        bSubtotalColumnAfterOutline = isSubtotalColumnAfterOutline;
        bIsSubtotalRowBeforeIndent = isSubtotalRowBeforeIndent;
        bIsSubtotalRowAfterIndent = isSubtotalRowAfterIndent;
        bIsSubtotalColumnBeforeIndent = isSubtotalColumnBeforeIndent;
        bIsSubtotalColumnAfterIndent = isSubtotalColumnAfterIndent;
        // The counts are fixed here; entries added to the maps later are not counted.
        m_rcnt = mRowFieldInfoMap.size();
        m_ccnt = mColFieldInfoMap.size();
        m_mcnt = mMeasureInfoMap.size();
    }

    private static Map<Integer, XDOFieldInfo> orEmpty(Map<Integer, XDOFieldInfo> m)
    {
        return m == null ? new HashMap<Integer, XDOFieldInfo>() : m;
    }

    public String getModelInstanceContextPath() { return mModelInstanceContextPath; }

    public String getDerivedCtxSetName() { return mDerivedCtxSetName; }

    public Map<String, String> getFunctorIndexMap() { return mFunctorIndexMap; }

    public void setUnusedPredicateMap(Map<String, String> unused) { mUnusedPredicateMap = unused; }

    public Map<Integer, XDOFieldInfo> getFieldInfoMap(boolean isRow) { return isRow ? mRowFieldInfoMap : mColFieldInfoMap; }

    public XslTemplateFactory getTemplateFactory() { return mTemplateFactory; }

    public TagDef.RenderType getRenderType() { return mModelContext.getRenderType(); }

    public boolean isSubtotalRowOutline() { return bSubtotalRowBeforeOutline || bSubtotalRowAfterOutline; }

    public boolean isSubtotalColumnOutline() { return bSubtotalColumnBeforeOutline || bSubtotalColumnAfterOutline; }

    public boolean isSubtotalRowBeforeIndent() { return bIsSubtotalRowBeforeIndent; }

    public boolean isSubtotalRowIndent() { return bIsSubtotalRowBeforeIndent || bIsSubtotalRowAfterIndent; }

    public boolean isSubtotalColumnIndent() { return bIsSubtotalColumnBeforeIndent || bIsSubtotalColumnAfterIndent; }

    /** Adds the width of a header level, in pixels, as a "width" child. */
    public void addWidthChild(Element parent, int width)
    {
        Element we = mTemplateFactory.createElement("width");
        // The width is written as plain digits, for example "120".
        we.appendChild(mXslDoc.createTextNode(String.valueOf(width)));
        parent.appendChild(we);
    }

    /** The measure's field relative to the current data context. */
    protected String measureField(XDOFieldInfo mf)
    {
        String fld = mf.getBindField();
        String[] d = XDOUtil.pathDifferenceOffsets(mCurrContextPath, mf.getFieldPath());
        // When the measure's path differs from the current one, the field is rebuilt from the
        // differing parts, and d[2] loses its first character.
        if (d[1].length() + d[2].length() > 0)
            fld = d[1] + (d[2].length() > 0 ? d[2].substring(1) : "");
        return fld;
    }

    /**
     * The measures aggregated over the nodes the prefix selects ("$ctxSet/" for the whole set):
     * an "m" per measure holding its value in "expr", computed by the measure's formula when it
     * has one.
     */
    public void makeMeasure(Element parent, String prefix)
    {
        // Measure keys must run from 0 to m_mcnt - 1. Measure i writes M[i + 1], so the first
        // measure is m1.
        for (int i = 0; i < m_mcnt; i++)
        {
            XDOFieldInfo mf = mMeasureInfoMap.get(i);
            Element m = mTemplateFactory.createElement(TagDef.M[i + 1]);
            Element expr = null;
            // A formula is used only when it has an operator. The prefix loses its trailing
            // separator, so "$ctxSet/" becomes "$ctxSet".
            if (mf.getFormulaNode() != null && XDOFormulaHelper.getFormulaOperatror(mf.getFormulaNode()) != null)
                expr = XDOFormulaHelper.evaluateFormulaExpression(mXslDoc, mf.getFormulaNode(), mCurrContextPath,
                                                                  prefix.substring(0, prefix.length() - 1), null);
            // Without a formula, or when evaluating it gives null, the field is aggregated
            // directly.
            if (expr == null)
            {
                expr = mTemplateFactory.createElement("expr");
                // Example: the prefix "$ctxSet/" and the field AMT give "$ctxSet/AMT[.!='']", so
                // empty values are left out of the aggregate.
                String arg = prefix + measureField(mf) + filterEmptyElement;
                expr.appendChild(mTemplateFactory.createValueOf(select(mf, arg)));
            }
            m.appendChild(expr);
            parent.appendChild(m);
        }
    }

    /** The measures aggregated over the nodes of a group (sel) at a level of the model. */
    public void makeMeasure(Element parent, String sel, String ctxPath, boolean isRow, int level)
    {
        // The context path is swapped for this call and restored afterwards, so later levels
        // resolve against the enclosing one. A null ctxPath keeps the current path.
        String saved = mCurrContextPath;
        if (ctxPath != null)
            mCurrContextPath = ctxPath;
        // A trailing "/" is added when missing, so "current-group()" becomes "current-group()/".
        makeMeasure(parent, sel.endsWith("/") ? sel : sel + "/");
        mCurrContextPath = saved;
    }

    private static String select(XDOFieldInfo mf, String arg)
    {
        XDODataUtility du = mf.getDataUtility();
        String func = mf.getFormula();
        // A field's data utility decides the select when it has one; otherwise no formula means
        // sum.
        if (du != null)
            return du.makeFunctionSelect(arg);
        // sum and count are XPath functions. Other functions go to the xdoxslt extension, for
        // example "min" gives "xdoxslt:minimum(arg)".
        return func == null || "sum".equals(func) || "count".equals(func)
            ? (func == null ? "sum" : func) + "(" + arg + ")" : "xdoxslt:" + func + "imum(" + arg + ")";
    }

    /** Sorts a group loop on its field when the field asks for it. */
    public void applySortIfAny(Element forEach, XDOFieldInfo fldInfo)
    {
        String order = fldInfo.getSortOrder();
        // With no sort order, the loop is left unsorted.
        if (order == null || order.length() == 0)
            return;
        Element sort = mTemplateFactory.createXslElement("sort", "select", forEach.getAttribute("group-by"));
        sort.setAttribute("order", order);
        String type = fldInfo.getFieldType();
        // Text is the sort default, so no data-type is written for it.
        if (type != null && !"text".equals(type))
            sort.setAttribute("data-type", type);
        // xsl:sort must come before any other content of the loop, so it is inserted first.
        forEach.insertBefore(sort, forEach.getFirstChild());
    }

    /** Cross-tab leaf rows are not sorted: the row is added as it is. */
    public void applySortIfAny(Element forEach, Element tr, boolean hasContextVar, int level)
    {
        forEach.appendChild(tr);
    }

    /** Marks the grand total of a dimension with the global total style. */
    public void applyGlobalTotalProperty(Element currDim, boolean isRow)
    {
        Map<String, String> style = isRow ? mGlobalTotalRowStyle : mGlobalTotalColStyle;
        // A null or empty style adds nothing.
        if (style == null || style.isEmpty())
            return;
        StringBuilder b = new StringBuilder();
        // Example: {color=red} gives "color:red;". Entries follow the map's iteration order.
        for (Map.Entry<String, String> e : style.entrySet())
            b.append(e.getKey()).append(':').append(e.getValue()).append(';');
        Element s = mTemplateFactory.createElement("style");
        s.appendChild(mXslDoc.createTextNode(b.toString()));
        currDim.appendChild(s);
    }

    /**
     * The last level of a dimension. Under the last row level come the column groups of its
     * rows: for XML data as nested levels "dN" (a "v" and the cell's measures each), for HTML as
     * one "tr" per column tuple, with the column values as "c" and the cell's measures.
     */
    public void processLastLevel(boolean isRow, Element currLoop, Element dd, int level, String repeatSelect)
    {
        // The level goes into its loop first; column dimensions end here.
        currLoop.appendChild(dd);
        if (!isRow)
            return;
        boolean nested = mModelContext.getRenderType() == TagDef.XML_DATA;
        Element parent = dd;
        // Column keys must run from 0 to m_ccnt - 1. Each column field regroups the enclosing
        // group.
        for (int k = 0; k < m_ccnt; k++)
        {
            Element g = mTemplateFactory.createXslElement("for-each-group", "select", "current-group()");
            g.setAttribute("group-by", XDOUtil.getGroupBy(mModelInstanceContextPath,
                                                          mColFieldInfoMap.get(k).getFieldPath()));
            parent.appendChild(g);
            if (nested)
            {
                // Column levels continue the row numbering. With the last row level at 1 (D[2]),
                // the first column level is D[3].
                Element d = mTemplateFactory.createElement(TagDef.D[level + k + 2]);
                Element v = mTemplateFactory.createElement("v");
                v.appendChild(mTemplateFactory.createValueOf("current-grouping-key()"));
                d.appendChild(v);
                makeMeasure(d, "current-group()", mCurrContextPath, isRow, level + k + 2);
                g.appendChild(d);
                parent = d;
            }
            else
            {
                // Each column key is kept in $cv1, $cv2 and so on, so the row built in the
                // innermost group can read all of them.
                g.appendChild(mTemplateFactory.createVariable("cv" + (k + 1), "current-grouping-key()"));
                parent = g;
            }
        }
        // Nested output ends at the innermost column level, with no tr.
        if (nested)
            return;
        Element tr = mTemplateFactory.createElement("tr");
        for (int k = 0; k < m_ccnt; k++)
        {
            Element c = mTemplateFactory.createElement("c");
            c.appendChild(mTemplateFactory.createValueOf("$cv" + (k + 1)));
            tr.appendChild(c);
        }
        // The measures cover the innermost group, which is one cell of the grid. With no column
        // fields, the tr sits in the row level and covers the whole row group.
        makeMeasure(tr, "current-group()", mCurrContextPath, isRow, level + 1);
        parent.appendChild(tr);
    }

    /** An inner level: the level is added; its nested levels follow. */
    public Element processSubtotal(boolean isRow, Element currLoop, Element dd, int level)
    {
        // This returns the level element itself so that callers can nest into it.
        currLoop.appendChild(dd);
        return dd;
    }

    /** A dimension without fields holds the measures over the whole data set. */
    public void handleBoundaryCase(Element currDim)
    {
        // The prefix becomes "$ctxSet/", so the measures cover the whole context set.
        makeMeasure(currDim, "$ctxSet", mCurrContextPath, false, 0);
    }

}
