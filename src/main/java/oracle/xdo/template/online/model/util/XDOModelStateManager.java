package oracle.xdo.template.online.model.util;

import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import oracle.xdo.template.online.model.api.IModelStateManager;
import oracle.xdo.template.online.model.api.XDOReportContext;
import oracle.xdo.template.online.model.shared.XDODocument;
import oracle.xdo.template.online.model.shared.XDOElement;
import oracle.xdo11g.parser.v2.XMLDocument;
import oracle.xdo11g.parser.v2.XMLElement;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The state of one model build: the node factories, the source DOM and the XSL-FO result
 * document, the stack of result nodes being filled, the field types declared by the layout
 * ("DataType" elements with "field" and "type"), the named templates already emitted and the
 * attribute sets collected for the stylesheet.
 */
public class XDOModelStateManager implements IModelStateManager
{
    private static final String ATTR_SETS_TEMPLATE = "_XDOATTRIBUTESET";

    private final String mName;
    private XDOAbstractContext mContext;
    private IDomNodeFactory mDomFac;
    private IResultNodeFactory mXslFac, mFoFac, mChartFac, mSharedFac;
    private XMLDocument mDomDoc;
    private XDODocument mXslfoDoc;
    private final Stack<XMLElement> mStack = new Stack<XMLElement>();
    private Map<String, String> mFieldTypes = new HashMap<String, String>();
    private final Set<String> mTemplates = new HashSet<String>();
    private final Map<String, NodeList> mAttrSets = new java.util.LinkedHashMap<String, NodeList>();
    private List<String> mPositionalFilters;
    private XDOElement mCurrentNode;
    private XDOElement mRootTemplate;
    private String mFormulaTag;
    private boolean mPreprocessed, mDebug, mNeedTopElements;
    private FileWriter mFileWriter, mXslfoFileWriter;

    public XDOModelStateManager(String name, XDOAbstractContext ctx, IDomNodeFactory domFac,
                                IResultNodeFactory xslFac, IResultNodeFactory foFac,
                                IResultNodeFactory chartFac, IResultNodeFactory sharedFac)
    {
        mName = name;
        mContext = ctx;
        mDomFac = domFac;
        mXslFac = xslFac;
        mFoFac = foFac;
        mChartFac = chartFac;
        mSharedFac = sharedFac;
    }

    /** A manager over a source document only, for the model builders. */
    public XDOModelStateManager(XMLDocument domDoc)
    {
        // The node factories and context stay null here, so only the source DOM and state
        // accessors are usable; getIndent falls back to 1.
        mName = "DefaultModel";
        mDomDoc = domDoc;
    }

    public XDOModelStateManager()
    {
        this(null);
    }

    public String getModelName() { return mName; }

    public Map getChangeSummary() { return new HashMap(); }

    public int getIndent() { return mContext == null ? 1 : mContext.getIndent(); }

    public XDOAbstractContext getContext() { return mContext; }

    public IResultNodeFactory getFoNodeFactory() { return mFoFac; }

    public IResultNodeFactory getXslNodeFactory() { return mXslFac; }

    public IDomNodeFactory getXDONodeFactory() { return mDomFac; }

    public IResultNodeFactory getChartNodeFactory() { return mChartFac; }

    public IResultNodeFactory getSharedNodeFactory() { return mSharedFac; }

    public boolean preprocessChart(XMLElement pNode) { return true; }

    public XMLDocument getDomDocumentNode() { return mDomDoc; }

    public void setDomDocumentNode(XMLDocument doc) { mDomDoc = doc; }

    public XDODocument getXslfoDocumentNode() { return mXslfoDoc; }

    public void setXslfoDocumentNode(XDODocument doc) { mXslfoDoc = doc; }

    public Map<String, String> getFieldTypeMap() { return mFieldTypes; }

    public void setFieldTypeMap(Map<String, String> types) { mFieldTypes = types; }

    public void setFieldTypeMap(HashMap<String, String> types) { mFieldTypes = types; }

    /** Adds the "DataType" elements' field to type pairs to the field type map. */
    public void registerFieldTypes(NodeList types)
    {
        // A null list is a no-op. Entries with no field are skipped, and a repeated field keeps
        // the last type.
        for (int i = 0; types != null && i < types.getLength(); i++)
        {
            Element t = (Element)types.item(i);
            String field = t.getAttribute("field");
            if (field.length() > 0)
                mFieldTypes.put(field, t.getAttribute("type"));
        }
    }

    /** Runs once, before the report body is built. */
    public boolean preprocessing()
    {
        mPreprocessed = true;
        return true;
    }

    public boolean isPreprocessed() { return mPreprocessed; }

    public void push(XMLElement node) { mStack.push(node); }

    /**
     * A document level is pushed as null, so peek returns null there and each pop stays paired
     * with a push.
     */
    public void push(XMLDocument doc) { mStack.push(null); }

    public XMLElement pop() { return mStack.pop(); }

    /** The node being filled: the top of the stack, or null under a document. */
    public XMLElement peek() { return mStack.isEmpty() ? null : mStack.peek(); }

    public XDOElement getCurrentNode() { return mCurrentNode; }

    public void setCurrentNode(XDOElement node) { mCurrentNode = node; }

    /** True the first time a template name is registered, false once it was. */
    public boolean registerTemplate(String name) { return mTemplates.add(name); }

    public String getFormulaTag() { return mFormulaTag; }

    public void setFormulaTag(String tag) { mFormulaTag = tag; }

    public List<String> getPositionalFilters() { return mPositionalFilters; }

    public void setPositionalFilters(List<String> filters) { mPositionalFilters = filters; }

    public String getDimensionSeparator()
    {
        String s = param(XDOReportContext.DIMENSION_SEPARATOR);
        // "," is used when no separator is configured.
        return s == null ? "," : s;
    }

    private String param(XDOReportContext.ParamKey key)
    {
        try
        {
            // Any failure reading a parameter is treated as unset.
            return mContext == null ? null : mContext.getParameter(key);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public void setDebugMode() { mDebug = true; }

    public boolean isDebugMode() { return mDebug; }

    /** A writer on the context's DOM output file, or null when none is set. */
    public FileWriter getFileWriter()
    {
        if (mFileWriter == null)
            mFileWriter = open(XDOReportContext.OUTPUT_DOM_FILE);
        return mFileWriter;
    }

    /** A writer on the context's XSL output file, or null when none is set. */
    public FileWriter getXslfoFileWriter()
    {
        if (mXslfoFileWriter == null)
            mXslfoFileWriter = open(XDOReportContext.OUTPUT_XSL_FILE);
        return mXslfoFileWriter;
    }

    private FileWriter open(XDOReportContext.ParamKey key)
    {
        Object f = param(key);
        try
        {
            // No writer is made while the parameter is unset, so each later call tries again. A
            // file that cannot be opened fails with an unchecked exception.
            return f == null ? null : new FileWriter(f.toString());
        }
        catch (IOException e)
        {
            throw new IllegalStateException("Cannot write " + f, e);
        }
    }

    public void setNeedForTopElementsTemplate() { mNeedTopElements = true; }

    public boolean needForTopElementsTemplate() { return mNeedTopElements; }

    /**
     * The "generateTopElements" template: copies the first topCnt rows of contextSet, sorted on
     * their child at sortSelectIndex by sortOrder and dataType, with their children as values.
     */
    public Element createGenerateTopElementsTemplate(XslTemplateFactory fac)
    {
        Element t = fac.createTemplate("generateTopElements");
        String[] params = {"contextSet", "topCnt", "sortSelectIndex", "sortOrder", "dataType"};
        for (String p : params)
            t.appendChild(fac.createParam(p));
        Element forEach = fac.createForEach("$contextSet");
        // XPath positions start at 1, so sortSelectIndex 1 sorts on the first child.
        Element sort = fac.createXslElement("sort", "select", "*[$sortSelectIndex]");
        sort.setAttribute("order", "{$sortOrder}");
        sort.setAttribute("data-type", "{$dataType}");
        forEach.appendChild(sort);
        // position() counts in the sorted order, so topCnt 3 keeps the first three rows after
        // sorting.
        Element ifTop = fac.createIf("$topCnt >= position()");
        forEach.appendChild(ifTop);
        // Each kept row is rebuilt under its own name with one element per child holding only the
        // child's string value. Attributes and deeper structure are not copied.
        Element row = fac.createXslElement("element", "name", "{name(.)}");
        ifTop.appendChild(row);
        Element cells = fac.createForEach("*");
        row.appendChild(cells);
        Element cell = fac.createXslElement("element", "name", "{name(.)}");
        cells.appendChild(cell);
        cell.appendChild(fac.createValueOf("."));
        t.appendChild(forEach);
        return t;
    }

    public Element makeGenerateTopElementsTemplate(XslTemplateFactory fac)
    {
        return createGenerateTopElementsTemplate(fac);
    }

    /** The stylesheet's template for "/", made on first use in the XSL-FO document. */
    public XDOElement getRootTemplate()
    {
        // Needs both mXslFac and mXslfoDoc; the stylesheet is appended to the document only once
        // per manager.
        if (mRootTemplate == null)
        {
            XDOElement sheet = mXslFac.createElement("stylesheet");
            sheet.setAttribute("version", "2.0");
            FONSResolver.setNamespaces(sheet);
            mXslfoDoc.appendChild(sheet);
            mRootTemplate = mXslFac.createElement("template");
            mRootTemplate.setAttribute("match", "/");
            sheet.appendChild(mRootTemplate);
        }
        return mRootTemplate;
    }

    /**
     * Records a set of "property" elements (key, value) as a named attribute set and returns its
     * name (prefix and number). Equal property lists share one set.
     */
    public String addAttributeSets(String prefix, NodeList props)
    {
        // Two lists match only when the prefix and every key=value pair agree, in the same order.
        // A match returns the existing set's name, so no duplicate set is emitted.
        String key = prefix + propsKey(props);
        for (Map.Entry<String, NodeList> e : mAttrSets.entrySet())
            if ((e.getKey().substring(0, e.getKey().indexOf('#')) + propsKey(e.getValue())).equals(key))
                return e.getKey().replace('#', '_');
        // The counter is shared by all prefixes. Example: sets "tbl#1" and "cell#2" are stored,
        // and the next new set of any prefix is number 3. '#' marks where the prefix ends for the
        // comparison above. It is replaced by '_' in every name given out or written.
        String name = prefix + "#" + (mAttrSets.size() + 1);
        mAttrSets.put(name, props);
        Element t = attrSetsTemplate();
        // Without an XSL-FO document or XSL factory the set is only recorded, and its name is
        // still returned.
        if (t != null)
        {
            Element set = t.getOwnerDocument().createElement("xdofo:attribute-set");
            set.setAttribute("name", name.replace('#', '_'));
            for (int i = 0; i < props.getLength(); i++)
            {
                Element p = (Element)props.item(i);
                Element a = t.getOwnerDocument().createElement("xdofo:attribute");
                a.setAttribute("name", p.getAttribute("key"));
                a.appendChild(t.getOwnerDocument().createTextNode(p.getAttribute("value")));
                set.appendChild(a);
            }
            t.appendChild(set);
        }
        return name.replace('#', '_');
    }

    private static String propsKey(NodeList props)
    {
        StringBuilder b = new StringBuilder("#");
        for (int i = 0; props != null && i < props.getLength(); i++)
        {
            Element p = (Element)props.item(i);
            b.append(p.getAttribute("key")).append('=').append(p.getAttribute("value")).append(';');
        }
        return b.toString();
    }

    /** The template that emits the attribute sets, made beside the root template. */
    private Element attrSetsTemplate()
    {
        if (mXslfoDoc == null || mXslFac == null)
            return null;
        // The attribute-set template is found or added as a sibling of the root template in the
        // stylesheet. Lookup by name keeps one such template per stylesheet.
        Node sheet = getRootTemplate().getParentNode();
        for (Node n = sheet.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && ATTR_SETS_TEMPLATE.equals(((Element)n).getAttribute("name")))
                return (Element)n;
        XDOElement t = mXslFac.createElement("template");
        t.setAttribute("name", ATTR_SETS_TEMPLATE);
        sheet.appendChild(t);
        return t;
    }

    public String getAttrSetsTemplateName()
    {
        // Called for its side effect: the template exists before a caller references its name.
        attrSetsTemplate();
        return ATTR_SETS_TEMPLATE;
    }

    /** Declares the page background variables (image and color) of a page sequence. */
    public void setBackgroundVariables(XDOElement pageSequence)
    {
        // Both variables are inserted as siblings before the page sequence, image first, each
        // holding the empty string. The page sequence must already have a parent.
        XDOElement img = mXslFac.createElement("variable");
        img.setAttribute("name", "_XDOBGIMAGE");
        img.setAttribute("select", "''");
        pageSequence.getParentNode().insertBefore(img, pageSequence);
        XDOElement color = mXslFac.createElement("variable");
        color.setAttribute("name", "_XDOBGCOLOR");
        color.setAttribute("select", "''");
        pageSequence.getParentNode().insertBefore(color, pageSequence);
    }
}
