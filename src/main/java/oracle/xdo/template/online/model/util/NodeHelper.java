package oracle.xdo.template.online.model.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.xdo.template.online.model.shared.XDOElement;
import oracle.xdo.template.online.model.xsl.XslNodeFactory;
import oracle.xdo11g.parser.v2.XMLElement;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The shared state of table, cross-tab and chart helpers: the row and column repeaters
 * (xsl:for-each-group per level) with the names of their per-level XSL variables, the common
 * data path and its filter, the context variables, and for charts the dimension and measure
 * descriptions read from the layout's label and data-value bindings.
 */
public class NodeHelper extends BaseNodeHelper
{
    /**
     * Every per-level name array has this many entries, "rowSpan_0" to "rowSpan_31", so a level
     * index above 31 throws ArrayIndexOutOfBoundsException.
     */
    static final int LEVELS = 32;

    /** Per-level XSL variable names. */
    protected final String[] rowSpans = names("rowSpan_"), rowSums = names("rowSum_"),
        rBndCnts = names("rBndCnt_"), posVars = names("pos_"), rowLoopVars = names("rowLoop_"),
        colSpans = names("colSpan_"), colSums = names("colSum_"), cBndCnts = names("cBndCnt_"),
        mBndRowFlds = names("aCF_"), mBndColFlds = names("bCF_");

    protected List<XDOElement> mRowRepeaters = new ArrayList<XDOElement>();
    protected List<XDOElement> mColRepeaters = new ArrayList<XDOElement>();
    protected String mWidth, mHeight, mBorder;

    private String mCommonPath;
    private String mPredicate;
    private final Map<String, String> mCtxVars = new HashMap<String, String>();

    /** Charts: dimensions and measures. */
    protected List<DimensionInfo> mRowDimInfo = new ArrayList<DimensionInfo>();
    protected List<DimensionInfo> mColDimInfo = new ArrayList<DimensionInfo>();
    protected List<MeasureInfo> mMeasureInfo = new ArrayList<MeasureInfo>();
    protected final String[] mDimPaths = names("$var_"), mDimVars = names("$var_");
    public String mRankChartMeasure;
    private Map<String, String> mFieldTypeMap = new HashMap<String, String>();
    private double mLengthScalor = 1.0;

    public NodeHelper(IResultNodeFactory factory)
    {
        super(factory);
    }

    public NodeHelper(IResultNodeFactory factory, String initRowCnt, String initColCnt)
    {
        super(factory);
    }

    public String getDefaultColumnWidth() { return null; }

    public String getBorder() { return mBorder; }

    public void setBorder(String border) { mBorder = border; }

    /** A copy of the row repeater of a level, for a second pass over the same groups. */
    public XDOElement getCloneOfRowRepeater(int index)
    {
        return deepCloneXslNode(mRowRepeaters.get(index));
    }

    private static String[] names(String prefix)
    {
        String[] a = new String[LEVELS];
        for (int i = 0; i < LEVELS; i++)
            a[i] = prefix + i;
        return a;
    }

    /** The data path the repeaters start from, and a predicate from the filters (path to value). */
    public void setCommonPath(String path, Map filters)
    {
        mCommonPath = path;
        mPredicate = null;
        if (filters != null && !filters.isEmpty())
        {
            StringBuilder b = new StringBuilder("[");
            for (Object o : filters.entrySet())
            {
                Map.Entry e = (Map.Entry)o;
                if (b.length() > 1)
                    b.append(" and ");
                String key = String.valueOf(e.getKey());
                if (path != null && key.startsWith(path + "/"))
                    key = key.substring(path.length() + 1);
                b.append(key).append("='").append(e.getValue()).append('\'');
            }
            mPredicate = b.append(']').toString();
        }
    }

    /**
     * Null when no path is set, even if filters produced a predicate. The bare path is returned
     * when there is no predicate.
     */
    public String getCommonPath()
    {
        // Example: "/DATA/ROW" and "[REGION='East']" give "/DATA/ROW[REGION='East']".
        return mPredicate == null || mCommonPath == null ? mCommonPath : mCommonPath + mPredicate;
    }

    public String getPredicate()
    {
        return mPredicate;
    }

    /** The variable holding the current group of row level i. */
    public String getVarNameAt(int i)
    {
        return "RG_" + i;
    }

    /**
     * The XPath of an aggregate ("sum", "count", "average", "max", "min") over the argument,
     * read below current-group() when asked.
     */
    public String getFunction(String func, String arg, boolean inCurrentGroup)
    {
        String a = inCurrentGroup ? "current-group()/" + arg : arg;
        if (func == null || func.length() == 0 || "sum".equals(func))
            return "sum(" + a + ")";
        if ("average".equals(func) || "avg".equals(func))
            return "sum(" + a + ") div count(" + a + ")";
        if ("max".equals(func) || "maximum".equals(func))
            return "max(" + a + ")";
        if ("min".equals(func) || "minimum".equals(func))
            return "min(" + a + ")";
        return func + "(" + a + ")";
    }

    /** The measure's formatting; none is set on these helpers, so the defaults apply. */
    public XDODataUtility getMeasureProperties()
    {
        return null;
    }

    /** Binds the grouping key of a repeater level to that level's row or column field variable. */
    public void addFieldVariable(XDOElement repeater, int index, boolean isRow)
    {
        XDOElement var = mXslNodeFactory.createElement("variable");
        var.setAttribute("name", isRow ? mBndRowFlds[index] : mBndColFlds[index]);
        var.setAttribute("select", "current-grouping-key()");
        repeater.insertBefore(var, repeater.getFirstChild());
    }

    /** A variable with the distinct values of a path (the column headers of a cross-tab). */
    public XDOElement makeDistinctValues(XslNodeFactory fac, String path)
    {
        XDOElement var = fac.createElement("variable");
        var.setAttribute("name", "distinctCols");
        var.setAttribute("select", "distinct-values(" + path + ")");
        return var;
    }

    /** A loop over the distinct column values inside the innermost row group. */
    public XDOElement makeForEach(XslNodeFactory fac, Element parent, String rowVar, String colField, String dataField)
    {
        XDOElement forEach = fac.createElement("for-each");
        forEach.setAttribute("select", "$distinctCols");
        XDOElement cv = fac.createElement("variable");
        cv.setAttribute("name", "colVal");
        cv.setAttribute("select", ".");
        forEach.appendChild(cv);
        XDOElement argv = fac.createElement("variable");
        argv.setAttribute("name", "argv");
        argv.setAttribute("select", "$" + rowVar + "[" + colField + "=$colVal]/" + getPathEnd(dataField));
        forEach.appendChild(argv);
        parent.appendChild(forEach);
        return forEach;
    }

    /** The aggregate of the loop's values as the data element of a cross-tab cell. */
    public void appendLoopData(XslNodeFactory fac, XDOElement forEach, Element data, String func)
    {
        // False here because $argv already holds the cell's nodes; a current-group() step would
        // not apply to them.
        data.appendChild(fac.createElementWithSelect("value-of", getFunction(func, "$argv", false)));
        forEach.appendChild(data);
    }

    /** The tuples of the repeaters' grouping keys, as a variable. */
    public XDOElement createTupleTree(XslNodeFactory fac, XDOElement ctx, String name)
    {
        XDOElement var = fac.createElement("variable");
        var.setAttribute("name", name == null ? "tuples" : name);
        Element parent = var;
        // Copied so that adding the column repeaters leaves mRowRepeaters unchanged.
        List<XDOElement> reps = new ArrayList<XDOElement>(mRowRepeaters);
        reps.addAll(mColRepeaters);
        for (int i = 0; i < reps.size(); i++)
        {
            XDOElement g = fac.createElement("for-each-group");
            g.setAttribute("select", i == 0 && ctx != null ? "$" + ctx.getAttribute("name") : "current-group()");
            g.setAttribute("group-by", reps.get(i).getAttribute("group-by"));
            parent.appendChild(g);
            parent = g;
        }
        // One tuple per innermost group. Element m<i> holds level i's key, evaluated on the
        // group's first item, whose keys are the same at every level. With two row levels and one
        // column level this gives m0, m1 and m2. With no repeaters the tuple sits directly in the
        // variable.
        Element tuple = fac.getDocumentNode().createElement("tuple");
        for (int i = 0; i < reps.size(); i++)
        {
            Element m = fac.getDocumentNode().createElement("m" + i);
            m.appendChild(fac.createElementWithSelect("value-of", reps.get(i).getAttribute("group-by")));
            tuple.appendChild(m);
        }
        Element rows = fac.getDocumentNode().createElement("rows");
        rows.appendChild(fac.createElementWithSelect("copy-of", "current-group()"));
        tuple.appendChild(rows);
        parent.appendChild(tuple);
        return var;
    }

    /**
     * The clone has no parent and copies the whole subtree, so editing it leaves the stored
     * repeater untouched.
     */
    public XDOElement deepCloneXslNode(XDOElement node)
    {
        return (XDOElement)node.cloneNode(true);
    }

    public void addCtxVar(String path, String var)
    {
        mCtxVars.put(path, var);
    }

    public String getCtxVar(String path)
    {
        return mCtxVars.get(path);
    }

    /** The path of the enclosing group, when the helper works inside one. */
    public String getGroupContext()
    {
        // HashMap order is unspecified, so with several context variables any one of them may be
        // returned.
        return mCtxVars.isEmpty() ? null : mCtxVars.values().iterator().next();
    }

    /** The layout properties of a row or column header level: none beyond the defaults. */
    public Map<String, String> getPropertyMapAt(int index, boolean isRow)
    {
        return new HashMap<String, String>();
    }

    public void applyProperties(Map props, XDOElement elem)
    {
        // Values go through String.valueOf, so a null value becomes the attribute text "null".
        for (Object o : props.entrySet())
        {
            Map.Entry e = (Map.Entry)o;
            elem.setAttribute(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
        }
    }

    /** A layout column cell's properties as a formatter. */
    public XDODataUtility collectProperties(Element col)
    {
        return copyProperties(col, null);
    }

    // ---- charts

    public Map<String, String> getFieldTypeMap() { return mFieldTypeMap; }

    public void setFieldTypeMap(Map<String, String> types) { mFieldTypeMap = types; }

    public double getLengthScalor() { return mLengthScalor; }

    public void setLengthScalor(double s) { mLengthScalor = s; }

    public int getRowDimension() { return mRowDimInfo.size(); }

    public int getColumnDimension() { return mColDimInfo.size(); }

    /** The path of the rows a row (column) dimension groups. */
    public String getRowDimensionSelect(int i) { return parentPath(mRowDimInfo.get(i).getFieldPath()); }

    public String getColumnDimensionSelect(int i) { return parentPath(mColDimInfo.get(i).getFieldPath()); }

    /** A chart based on ranked tuples (a top-N filter) derives its axes from base tuples. */
    public boolean needBaseTuple() { return mRankChartMeasure != null; }

    /** The aggregate of a measure over the argument nodes. */
    public String getMeasureValueOfSelect(String arg, int index, boolean cumulative)
    {
        MeasureInfo m = mMeasureInfo.get(index);
        String sel = getFunction(m.getFormula(), arg + "/" + m.getLeafField(), false);
        // Cumulative measures wrap the aggregate with a per-measure key, so measure 2 uses
        // '_XDOCUM_2'. The key stays distinct only as long as index is unique across measures.
        return cumulative || m.isCumSum() ? "xdoxslt:offset_variable($_XDOCTX,'_XDOCUM_" + index + "'," + sel + ")" : sel;
    }

    /** Reads the dimensions of the row or column labels: one per binding. */
    public void populateDimensionInfo(Element labels, boolean isRow)
    {
        List<DimensionInfo> li = isRow ? mRowDimInfo : mColDimInfo;
        li.clear();
        // Matches bindings at any depth, in document order. The list is cleared first, so a second
        // call replaces the earlier dimensions instead of adding to them.
        NodeList bindings = labels.getElementsByTagName("binding");
        for (int i = 0; i < bindings.getLength(); i++)
        {
            Element b = (Element)bindings.item(i);
            String path = b.getAttribute("select");
            // getAttribute gives "" for a missing attribute, so any sortOrder turns sorting on. An
            // empty order defaults to "ascending".
            String order = b.getAttribute("sortOrder");
            boolean sort = "true".equals(b.getAttribute("sorting")) || order.length() > 0;
            String type = XDOUtil.getMappedDataType(mFieldTypeMap == null ? null : mFieldTypeMap.get(path));
            li.add(new DimensionInfo(path, getPathEnd(path), type, sort, order.length() == 0 ? "ascending" : order));
        }
    }

    /** Reads the measures of the data values: one per binding, with its function and label. */
    public void populateMeasureInfo(Element dataValues)
    {
        // Function and label fall back to the binding's parent element, and the function finally
        // falls back to "sum", so getFormula is never null for these entries. When several direct
        // "formula" children exist, the last one is kept.
        mMeasureInfo.clear();
        NodeList bindings = dataValues.getElementsByTagName("binding");
        for (int i = 0; i < bindings.getLength(); i++)
        {
            Element b = (Element)bindings.item(i);
            Element owner = (Element)b.getParentNode();
            String func = getPropertyValue(b, "function");
            if (func == null)
                func = getPropertyValue(owner, "function");
            String label = getPropertyValue(b, "label");
            if (label == null)
                label = getPropertyValue(owner, "label");
            XMLElement formula = null;
            for (Node n = b.getFirstChild(); n != null; n = n.getNextSibling())
                if (n instanceof XMLElement && "formula".equals(n.getNodeName()))
                    formula = (XMLElement)n;
            mMeasureInfo.add(new MeasureInfo(b.getAttribute("select"), func == null ? "sum" : func, label, formula));
        }
    }

    /** A chart length (pixels, or with a unit) in pixels, scaled. */
    public static String chartSizeConversion(String len, double scalor)
    {
        // The result is rounded after scaling. Example: a converted length of 100 with scalor 1.5
        // gives "150".
        return String.valueOf(Math.round(XDODataUtility.convertLength(len, 96f, 1f) * scalor));
    }

    /** The tuples variable the chart axes read: row tuples when there are row dimensions. */
    private String tuplesVar()
    {
        // Row tuples take precedence; column tuples are used only when there are no row
        // dimensions.
        return getRowDimension() > 0 ? "r-tuples" : "c-tuples";
    }

    /** The series of one measure: a cell per tuple with the tuple's measure value. */
    public Element makeAxisMeasure(IResultNodeFactory fac, int measureIndex, boolean isRow)
    {
        XDOElement forEach = fac.createElement("for-each");
        forEach.setAttribute("select", "$" + tuplesVar() + "/tuple");
        Element cell = fac.getDocumentNode().createElement("Cell");
        XDOElement v = fac.createElement("value-of");
        v.setAttribute("select", oracle.xdo.template.online.model.api.Chart.MEASURE_MEMBER[measureIndex]);
        cell.appendChild(v);
        forEach.appendChild(cell);
        return forEach;
    }

    /** The tuples of a ranked chart, taken from its base tuples. */
    public Element makeDerivedTupleTree(IResultNodeFactory fac, XDOElement ctx, String name)
    {
        XDOElement var = fac.createElement("variable");
        var.setAttribute("name", name);
        XDOElement copy = fac.createElement("copy-of");
        // Reads $base-tuples, so a base tuple variable must be declared in scope before this
        // variable.
        copy.setAttribute("select", "$base-tuples/tuple");
        var.appendChild(copy);
        return var;
    }

    /**
     * A loop over the tuples of the tuple tree: for each, "argv" holds the tuple's data rows and
     * the container receives the value computed from them.
     */
    public Element makeTuplesForEach(XslNodeFactory fac, Element container, Element value, int measureIndex)
    {
        XDOElement forEach = fac.createElement("for-each");
        forEach.setAttribute("select", "$tuples/tuple");
        forEach.appendChild(fac.createVariableWithNameAndSelect("argv", "rows/*"));
        container.appendChild(value);
        return forEach;
    }

    /** Applies the field's style to the inline and puts the value into it. */
    public void dataFormatting(IResultNodeFactory fac, XDODataUtility df, XDOElement inline, XDOElement value)
    {
        XDODataUtility.applyDataFormatting(value, df.getType(), df.getMask());
        df.applyProperties(inline);
        inline.appendChild(value);
    }

    /** One chart dimension: the bound field, its group-by step, type and sorting. */
    public static class DimensionInfo
    {
        private final String mFieldPath, mGroupBy, mFieldType, mSortOrder;
        private final boolean mSort;

        public DimensionInfo(String fieldPath, String groupBy, String fieldType, boolean sort, String sortOrder)
        {
            mFieldPath = fieldPath;
            mGroupBy = groupBy;
            mFieldType = fieldType;
            mSort = sort;
            mSortOrder = sortOrder;
        }

        public String getFieldPath() { return mFieldPath; }
        public String getGroupBy() { return mGroupBy; }
        public String getFieldType() { return mFieldType; }
        public boolean needSort() { return mSort; }
        public String getSortOrder() { return mSortOrder; }
    }

    /** One chart measure: the bound field, its aggregate, label and formula. */
    public static class MeasureInfo
    {
        private final String mFieldPath, mFormula, mLabel;
        private final XMLElement mFormulaNode;

        public MeasureInfo(String fieldPath, String formula, String label, XMLElement formulaNode)
        {
            mFieldPath = fieldPath;
            mFormula = formula;
            mLabel = label;
            mFormulaNode = formulaNode;
        }

        public String getFieldPath() { return mFieldPath; }
        public String getLeafField() { return getPathEnd(mFieldPath); }
        public String getFormula() { return mFormula; }
        public String getFuncName() { return mFormula; }
        public String getNodeLabel() { return mLabel; }
        public XMLElement getFormulaNode() { return mFormulaNode; }
        /**
         * True for formulas starting with "cum" or "run"; these make getMeasureValueOfSelect emit
         * the cumulative form.
         */
        public boolean isCumSum() { return mFormula.startsWith("cum") || mFormula.startsWith("run"); }
    }
}
