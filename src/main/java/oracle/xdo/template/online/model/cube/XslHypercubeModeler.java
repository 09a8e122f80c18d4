/*
 * Turns a hypercube layout of row labels, column labels and measures into XML style sections, CSS
 * property lists and XSL row-building elements, shared by a table modeler and a crosstab modeler.
 * The section pass runs populateSection, then deriveFieldInfo and makeSectionFieldInfo, then
 * classifyProperties, which fills tiles through populateMeasureInfo or initHeaderStyle, and
 * finally processSectionProperties, which emits decorators and conditional formatting. A later row
 * pass uses processTableSubtotal and processLastTableLevel, which build a work-table variable of
 * detail rows through makeDetailRow and append analytic subtotal rows through attachAnalyticRow.
 * Much state is held in fields: mFieldIndexMap is filled during the section pass and read when
 * building link key indices and condition indices. mModelLeafRow is set by makeDetailRow and
 * extended by conditional formatting. mUnusedPredicateMap is set by makeTreeModelInstancePath and
 * narrows the row pass.
 */
package oracle.xdo.template.online.model.cube;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Logger;

import oracle.xdo.template.online.common.XDOEngineException;
import oracle.xdo.template.online.common.XDOLoggerManager;
import oracle.xdo.template.online.model.api.TagDef;
import oracle.xdo.template.online.model.util.ModelInstanceContext;
import oracle.xdo.template.online.model.util.RepeaterHelper;
import oracle.xdo.template.online.model.util.TableModelInstanceContext;
import oracle.xdo.template.online.model.util.XDODataUtility;
import oracle.xdo.template.online.model.util.XDOFieldInfo;
import oracle.xdo.template.online.model.util.XDOFilterHelper;
import oracle.xdo.template.online.model.util.XDOFormulaHelper;
import oracle.xdo.template.online.model.util.XDOModelStateManager;
import oracle.xdo.template.online.model.util.XDOUtil;
import oracle.xdo.template.online.model.util.XslModelContext;
import oracle.xdo.template.online.model.util.XslTemplateFactory;
import oracle.xdo11g.parser.v2.XMLDocument;
import oracle.xdo11g.parser.v2.XMLDocumentFragment;
import oracle.xdo11g.parser.v2.XMLElement;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class XslHypercubeModeler extends XDOXslModeler
{
    protected static String sDefaultMeasure = "default measure";
    protected static Logger sLog = XDOLoggerManager.getLogger("oracle.xdo.template.online.model.util");

    protected String mTopOrBottomNOperator = null;
    /**
     * Created by makeModelInstanceContext and null before that. attachAnalyticRow, conditional
     * formatting and processLastTableLevel all read it, and the table paths cast it to
     * TableModelInstanceContext.
     */
    ModelInstanceContext mModelInstanceContext = null;

    /**
     * Maps a measure's derived select, which ends in the empty-value filter, to its positional
     * cell "m[n]". makeDetailRow fills it and makeModelInstanceContext hands the same map to the
     * table context.
     */
    protected Map<String, String> mSortFieldMap = new HashMap();
    /**
     * Stays null until makeTreeModelInstancePath stores its first non-null merged predicate map. A
     * non-null map makes processLastTableLevel narrow the context and filter the group, and makes
     * attachAnalyticRow use filtered formula evaluation.
     */
    protected Map<String, String> mUnusedPredicateMap = null;

    /**
     * When it is set, populateSection appends to it an aggregate element that carries the summed
     * row-section width in HTML output.
     */
    protected Element mGlobalDecor = null;
    protected List<String> mGroupedColCtxPaths = new ArrayList<String>();

    Map<String, String> mPredMap = null;

    /**
     * Passed unchanged into whichever model instance context is built.
     */
    protected Map<String, String> functorIndexMap = null;
    protected String mParentContextPath = "";

    /**
     * Suffix appended to generated selects so that empty values are dropped from cells and
     * aggregates.
     */
    protected String filterEmptyElement = ModelingService.filterEmptyElement;
    protected static String mDerivedCtxSetName = ModelingService.mDerivedCtxSetName;
    protected static Set<String> sSubtotalBehavior = ModelingService.sSubtotalBehavior;
    protected static Set<String> sCSSProperies = ModelingService.sCSSProperies;
    protected boolean bHasGlobalConditionalFormatting = false;
    /**
     * Shared collector of condition disjunctions for all measures. It is created lazily by the
     * one-argument makeConditionalFomatting and then reused, so conditions from several measures
     * end up in one element.
     */
    protected Element mGlobalConditionalFormatting = null;

    String mFilterPredicate = null;
    String mModelInstanceSelect = null;
    /**
     * Filled by setFilter as parallel arrays of paths and values, and turned into predicates by
     * makeTreeModelInstancePath.
     */
    String[] mFilterPath= null;
    String[] mFilterValue=null;
    String[] mFilterOperator = null;
    Map<String, String> mFilterPredictMap = null;
    String mFilteredSelect = null;

    /**
     * Subtotal outline and indent flags are read through the accessors below and by
     * classifyProperties to choose which border to drop. Their current values are copied into the
     * model instance context when it is built.
     */
    boolean bSubtotalColumnBeforeOutline = false;
    boolean bSubtotalRowBeforeOutline = false;
    boolean bSubtotalColumnAfterOutline = false;
    boolean bSubtotalRowAfterOutline = false;
    boolean bIsSubtotalRowBeforeIndent = false;
    boolean bIsSubtotalRowAfterIndent = false;
    boolean bIsSubtotalColumnBeforeIndent = false;
    boolean bIsSubtotalColumnAfterIndent = false;
    boolean bIsSubtotalColumnIndent = false;

    String mDefaultMeasureCellWidth = "50px";
    /**
     * Holds table-wide properties; getTableSummary reads its "summary" entry.
     */
    Map<String, String> mGlobalPropertyMap = new HashMap<String, String>();

    /**
     * Filled only in XML data output and keyed by a tile's cls attribute. Each entry points to the
     * conditional formatting element that applies to measure cells with that class.
     */
    Map<String, XMLElement> mMeasureConditionalFormatMap = new HashMap<String, XMLElement>(); 
    /**
     * The detail-row element built by makeDetailRow. Conditional formatting on fields that are not
     * displayed appends extra cells to it or to the extension row, so the extra values travel with
     * each row.
     */
    Element mModelLeafRow =null;
    Element mModelLeafExtensionRow = null;
    /**
     * Extra 1-based cell indices given to condition fields that are not displayed, kept so that a
     * field used by several conditions gets one column only.
     */
    Map<String, Integer> mModelLeafRowFieldIndexMap = new TreeMap<String, Integer>();

    /**
     * Added once per measure by the two-argument addWidthChild. mCellWidthDefault replaces a width
     * of zero in both addWidthChild overloads.
     */
    protected int mBorderWidth = 1;
    protected int mCellWidthDefault = 50;
    String mSubtotalRowBehavior = null;
    String mSubtotalColBehavior = null;
    
    /**
     * Base path for formula evaluation. makeTreeModelInstancePath may move it deeper to the
     * current repeater's context path.
     */
    String mModelInstanceContextPath = "";
    /**
     * Subtotal row templates keyed by level. attachAnalyticRow takes its cell templates from
     * mTgtSubtotalRows and gives up for a level that has no entry.
     */
    protected Map<Integer, XMLElement> mSubtotalRows = new TreeMap<Integer, XMLElement>();
    protected Map<Integer, XMLElement> mTgtSubtotalRows = new TreeMap<Integer, XMLElement>();

    /**
     * Running sums of measure, subtotal and grand total widths, added once per measure field built
     * by populateSection.
     */
    int mAggrWidthMeasure = 0;
    int mAggrWidthSubtotal = 0;
    int mAggrWidthGrandtotal = 0;

    Set<String> mExcludedSummaryProperties = new TreeSet<String>();

    /**
     * Maps a section name to the style prefix that processSectionProperties joins with a 1-based
     * level, e.g. the second row level gives ".R2".
     */
    Map<String, String> mStyleNameMap = new HashMap<String, String>();
    Map<String, String> mFieldTypeMap = null;
    Map<String, Map<Integer, Map<String, String>>> mSectionTotalPropertyMap = 
        new HashMap<String, Map<Integer, Map<String, String>>>();

    /**
     * Maps a label type to the class prefix that applyMeasureLabelProperties joins with the
     * 1-based measure index.
     */
    Map<String, String> mTileTypeMap = new HashMap<String, String>();

    /**
     * Maps a field path to its level index within its own section. Row, column and measure
     * sections all write here, so a path that appears in two sections keeps the index written
     * last. Link key indices and condition lhs and rhs indices are read from it.
     */
    Map<String, Integer> mFieldIndexMap = new HashMap<String, Integer>();
    /**
     * Fallback index source for a condition's right-hand field when that field is not in
     * mFieldIndexMap.
     */
    Map<String, Integer> mTgtFieldIndexMap = new HashMap<String, Integer>();

    /**
     * Created in the constructor for the context's render type. Tile properties are written
     * through it, and most render-type checks in this class ask it.
     */
    XslHypercubeDecorator mDecor = null;
    /**
     * Set by processTableSubtotal when a subtotal placement starts with "after". Nothing in this
     * class resets it.
     */
    boolean bIsSubtotalRowAfter = false;

    void generateColumnWidths(Element table)
    {
    }

    /**
     * Checks membership in the subtotal behavior set shared with ModelingService.
     */
    public static boolean isSubtotalBehavior(String value)
    {
        return sSubtotalBehavior.contains(value);
    }

    /**
     * After the base constructor, seeds the fixed summary, style-prefix and tile-type tables and
     * creates the decorator. The field type map is taken from the state manager only when one
     * exists; otherwise it stays null.
     */
    public XslHypercubeModeler(XslModelContext modelContext,
                               XMLDocument xslDoc, 
                               XDOModelStateManager mgr)
    {
        super(modelContext,xslDoc, mgr); 

        mExcludedSummaryProperties.add("total");
        mExcludedSummaryProperties.add("total-text");
        mExcludedSummaryProperties.add("totalAggregation");

        mStyleNameMap.put("measure-section",".M");
        mStyleNameMap.put("row-section",".R");
        mStyleNameMap.put("col-section",".C");

        mTileTypeMap.put("tile", "ML");
        mTileTypeMap.put("subtotal", "MLST");
        mTileTypeMap.put("grandtotal", "MLGT");

        mDecor = new XslHypercubeDecorator(modelContext.getRenderType(), this);
        XDOModelStateManager currMgr = getModelManager();
        if (currMgr != null)
            mFieldTypeMap = currMgr.getFieldTypeMap();
    }


    public Map<String, XMLElement> getMeasureConditionalFormatMap()
    {
        return mMeasureConditionalFormatMap; 
    }

    
    public String getModelInstanceSelect()
    {
        return mModelInstanceSelect;
    }

    /**
     * The XPath that walks the rows of the work-table variable made by createWorkTableVariable,
     * i.e. "$", the variable name and "/tr".
     */
    protected String getDerivedCtxSetName()
    {
        return "$" + mDerivedCtxSetName + "/tr";
    }

    public String getModelInstanceContextPath()
    {
        return mModelInstanceContextPath; 
    }


    public boolean isSubtotalColumnBeforeIndent()
    {
        return bIsSubtotalColumnBeforeIndent;
    }

    public boolean isSubtotalColumnAfterIndent()
    {
        return bIsSubtotalColumnAfterIndent;
    }

    /**
     * True when column subtotals are indented either before or after their group.
     */
    public boolean isSubtotalColumnIndent()
    {
        return bIsSubtotalColumnBeforeIndent || bIsSubtotalColumnAfterIndent;
    }

    public boolean isSubtotalRowAfter()
    {
        return bIsSubtotalRowAfter;
    }

    public boolean isSubtotalColumnBeforeOutline()
    {
        return bSubtotalColumnBeforeOutline;
    }

    public boolean isSubtotalRowBeforeOutline()
    {
        return bSubtotalRowBeforeOutline;
    }

    public boolean isSubtotalColumnAfterOutline()
    {
        return bSubtotalColumnAfterOutline;
    }

    public boolean isSubtotalRowAfterOutline()
    {
        return bSubtotalRowAfterOutline;
    }

    public boolean isSubtotalColumnOutline()
    {
        return bSubtotalColumnBeforeOutline || bSubtotalColumnAfterOutline;
    }

    public boolean isSubtotalRowOutline()
    {
        return bSubtotalRowBeforeOutline || bSubtotalRowAfterOutline;
    }

    /**
     * Returns null when no "summary" property was recorded.
     */
    public String getTableSummary()
    {
        return mGlobalPropertyMap.get("summary");
    }


    public String getSubtotalRowBehavior()
    {
        return mSubtotalRowBehavior;
    }

    public String getSubtotalColumnBehavior()
    {
        return mSubtotalColBehavior;
    }


    /**
     * Returns null when no subtotal row is stored for that level.
     */
    public XMLElement getSubtotalRowAt(Integer index)
    {
        return mSubtotalRows.get(index);
    }

    public Map<Integer, XMLElement> getSubtotalRows()
    {
        return mSubtotalRows;
    }


    public void setDefaultCellBorderWidth(int w)
    {
        mBorderWidth = w;
    }

    protected boolean isSubtotalRowBeforeIndent()
    {
        return bIsSubtotalRowBeforeIndent;
    }

    protected boolean isSubtotalRowIndent()
    {
        return bIsSubtotalRowBeforeIndent || bIsSubtotalRowAfterIndent;
    }

    public int getDefaultCellBorderWidth()
    {
        return mBorderWidth;
    }

    /**
     * Writes a width element whose value adds one border width per measure. For example, width 120
     * with 3 measures and border 1 gives "123". A zero width first becomes mCellWidthDefault.
     */
    protected void addWidthChild(Element parent, int width )
    {
        int numMeasure = getNumberOfMeasures();
        if( width == 0 )
        {
            width = mCellWidthDefault;
        }

        int w = width + (mBorderWidth*numMeasure);
        String widthStr = "" + w;
        Element we = createElement("width");
        ((XMLElement)we).addText(widthStr);
        parent.appendChild(we);
    }

    /**
     * The operator array is not touched here. Both arrays are expected to be parallel, so that
     * index i pairs a path with its value.
     */
    public void setFilter(String[] filterPath, String[] filterValue)
    {
        mFilterPath = filterPath;
        mFilterValue = filterValue;
    }


    /**
     * Appends to parent one analytic (subtotal) row for the given level, with an m cell per
     * remaining column field. A cell holds a formula expression, an aggregate value-of, literal
     * text or a copied label. For a modeler that is not a table modeler, cellList stays null, so
     * numCells drops to zero and only an empty row element is appended.
     */
    protected void attachAnalyticRow(int level, XMLElement parent, String ctxPath )
    {
        // Column fields from this level onward. For example, 5 column fields at level 2 give 3,
        // and table modelers add one more for levels above 0.
        int numCells = mColFieldInfoMap.size() - level;

        NodeList cellList = null;
        String TR = "tr";

        Map<String, String> allColBoundIndexMap = new TreeMap<String, String>();
        // Table modelers emit "str" rows that need a target subtotal row at this level. Without
        // one the method returns before appending anything.
        if( this instanceof XslTableModeler )
        {
            if( level > 0 ) numCells++;
            TR = "str";
            XMLElement tgtRow = mTgtSubtotalRows.get(new Integer(level));
            if( tgtRow ==null ) return;
            cellList = tgtRow != null ? tgtRow.getChildrenByTagName("cell") : null;
            // Need to set up bind index map for subtotal rows in the grid.
            TableModelInstanceContext tctx = (TableModelInstanceContext)mModelInstanceContext;
            // The table context's derived field index map for this level seeds the bindings, so
            // formula field paths resolve to the column positions already used by the derived
            // rows.
            Map<String, String> flds = tctx.getDerivedFieldIndexMap(level);
            if( flds != null )
            {
                allColBoundIndexMap.putAll(flds);
            }
        }

        Element tr = createElement(TR);
        parent.appendChild(tr);

        // Caps the cell count at the number of template cells, and uses zero when the template has
        // none.
        if( cellList != null )
        {
            if( cellList.getLength() == 0 )
            {
                numCells = 0;
            }
            else if( cellList.getLength() < numCells )
            {
                numCells = cellList.getLength();
            }
        }
        else
        {
            numCells = 0;
        }


        for( int j=0; j < numCells; j++ )
        {
            // Picks the column field key. Level 0 uses j; a level L above 0 uses j+L-1, which
            // offsets the extra cell added above. For example, level 2 with j=0 reads field 1.
            int ind = level == 0 ? j : j + level -1;

            XDOFieldInfo fldInfo = mColFieldInfoMap.get(new Integer(ind));
            XMLElement formulaNode = fldInfo.getFormulaAtGroup(level);
            String fldName = fldInfo.getBindField();

            Element expr0 = null;
            // Turns the column position into a bound column index relative to the row header count
            // m_rcnt. For example, m_rcnt=2 at level 0 with j=3 gives 2, and level 1 with j=3
            // gives 2 as well.
            if( formulaNode != null )
            {
                String fieldPath = fldInfo.getFieldPath();    
                if( level == 0 )
                {
                    ind = j - m_rcnt +1;   
                }
                else
                {
                    ind = j + level -m_rcnt ;
                }
                
                if( this instanceof XslTableModeler )
                {
                    XslTableModeler tableModeler = (XslTableModeler)this;
                    // The bound-index entry is overwritten for every cell. A field path keeps the
                    // first index it received, including one from the derived map, because an
                    // existing entry is not replaced.
                    allColBoundIndexMap.put(XDOFormulaHelper.BoundColumnIndex, String.valueOf(ind));
                    
                    if( allColBoundIndexMap.get(fieldPath) == null )
                    {
                        allColBoundIndexMap.put(fieldPath, String.valueOf(ind));
                    }
                    // Decide whether the first formula parameter aggregates over the context field.

                    boolean isEmptyFormula = XDOFormulaHelper.isEmptyFormula(formulaNode);

                    XMLElement colFunctor = null;
                    if( !isEmptyFormula )
                    {
                        XMLElement functor = XDOFormulaHelper.getFormulaFunctor(formulaNode);

                        if( functor != null )
                        {
                            // Looks for the column's real functor in three steps: first by the
                            // cell count (shifted by level), then by one less at level 0, and last
                            // by the absolute column ind + m_rcnt.
                            Integer index = level == 0? numCells : numCells + level -1;
                            colFunctor = tableModeler.mColRealFunctor.get(index);
                            if( colFunctor == null )
                            {
                                index = level == 0? numCells-1 : numCells + level -1;
                                colFunctor = tableModeler.mColRealFunctor.get(index);
                                if( colFunctor == null )
                                {
                                     colFunctor = tableModeler.mColRealFunctor.get(ind + m_rcnt);
                                }
                            }

                            XMLElement firstParam = null;
                            if( functor != null )
                            {
                                firstParam = 
                                    (XMLElement)functor.getChildrenByTagName("parameter").item(0);
                            }

                            
                            // Marks whether the first formula parameter aggregates over the
                            // context field. It is false when no column functor exists or when a
                            // current-group() context sits above the last row level, and true
                            // otherwise.
                            if( firstParam != null )
                            {
                                String aggregateContextField = XDOFormulaHelper.BIND_TO_CONTEXT_FIELD;
                                if( colFunctor == null)
                                {
                                     firstParam.setAttribute(aggregateContextField, "false");
                                }
                                else if( "current-group()".equals(ctxPath) && level< m_rcnt )
                                {
                                    firstParam.
                                        setAttribute(aggregateContextField, "false");
                                }   
                                else
                                {
                                    firstParam.
                                        setAttribute(aggregateContextField, "true");

                                }                            
                            }

                        }   


                        // With unused predicates, no column functor and a context outside the
                        // derived set, the predicates are applied during evaluation. Otherwise the
                        // accumulated binding map resolves field references.
                        if( mUnusedPredicateMap != null && colFunctor == null &&
                            !ctxPath.startsWith("$DERIVED_CTXSET") )
                        {
                            expr0 = XDOFormulaHelper.evaluateFilteredFormulaExpression(mXslDoc,
                                                                             formulaNode, 
                                                                             mModelInstanceContextPath, 
                                                                             ctxPath, 
                                                                             mUnusedPredicateMap, true);
                        }
                        else
                        {
                            expr0 = XDOFormulaHelper.evaluateFormulaExpression(mXslDoc, 
                                                                               formulaNode, 
                                                                               mModelInstanceContextPath, 
                                                                               ctxPath,
                                                                               allColBoundIndexMap
                                                                               );
                        }
                    }

                }
                else
                {
                    Map<String, String> colBoundIndexMap = new TreeMap<String, String>();
                    colBoundIndexMap.put(XDOFormulaHelper.BoundColumnIndex, 
                                         String.valueOf(ind));
                    colBoundIndexMap.put(fieldPath, String.valueOf(ind));
                    expr0 = 
                        XDOFormulaHelper.evaluateFormulaExpression(mXslDoc,
                                                                   formulaNode, 
                                                                   mModelInstanceContextPath, 
                                                                   ctxPath, 
                                                                   colBoundIndexMap);
                }

                                                
            }
             
            // Each column gets an m cell even when nothing was computed, so positional m[n]
            // references in later rows stay aligned.
            XMLElement m0 = (XMLElement) createElement("m");

            if( expr0 != null )
            {
                m0.appendChild(expr0);
            }

            tr.appendChild(m0);


            if( cellList ==null || cellList.getLength() == 0 ) continue;


            // process func element
            XMLElement cell = (XMLElement)cellList.item(j);
            // The template cell's func names the aggregate. "formula" is replaced by the formula
            // operator's lowercase name, e.g. SUM becomes "sum".
            NodeList funcs = cell.getChildrenByTagName("func");
            String filterExcludeEmpty="[.!='']";

            String fldPath = fldInfo.getFieldPath();
            if( funcs != null && funcs.getLength() > 0 )
            {
                String fun = ((XMLElement)funcs.item(0)).getText();
                if( "formula".equals(fun) && formulaNode != null )
                {
                    XDOFormulaHelper.OP oper = XDOFormulaHelper.getFormulaOperatror(formulaNode);
                    if( oper != null )
                    {
                        fun = oper.name().toLowerCase();
                    }
                }

                String[] offsetPaths = XDOUtil.pathDifferenceOffsets(mCurrContextPath, fldPath);
                // The field name is the path relative to the current context, with the leading
                // separator of the remainder dropped. When both offsets are empty, the bind field
                // is kept.
                if( offsetPaths[1].length() + offsetPaths[2].length() > 0 )
                    fldName = offsetPaths[1] + (offsetPaths[2].length() > 0? offsetPaths[2].substring(1) : "");

                // Level 0 aggregates over $ctxSet and deeper levels over current-group(), skipping
                // empty values; e.g. a field "amount" at level 1 gives
                // "current-group()/amount[.!='']".
                String arg = (level == 0? "$ctxSet/": "current-group()/") + fldName;
                arg =  arg + filterExcludeEmpty; 

                String formulaFuncName = null;

                if( formulaNode != null )
                {
                    XDOFormulaHelper.OP operator = XDOFormulaHelper.getFormulaOperatror(formulaNode);
                    // A formula operator with no evaluated expression falls back to plain XPath
                    // aggregates. At level 0 in a table whose context is not $ctxSet, these run
                    // over cell j+1 of the context rows: sum and count directly, average as sum
                    // div count, max and min through the xdoxslt maximum and minimum functions.
                    // Any other name produces no value.
                    if( operator != null && expr0 == null)
                    {
                        if( level == 0 && this instanceof XslTableModeler &&
                            !"$ctxSet".equals(ctxPath) )
                        {
                            String fld = ctxPath + "/m[" + (j+1) + "]";
                            Element v = null;
                            if( "sum".equals(fun) || "count".equals(fun) )
                            {

                                v = createXslElement("value-of", "select", fun + "(" + fld + ")");
                            }
                            else if( "average".equals(fun) )
                            {
                                v = createXslElement("value-of", "select", "sum(" + fld + ") div count(" + fld + ")");
                            }
                            else if( "max".equals(fun) || "min".equals(fun) )
                            {
                                v = createXslElement("value-of", "select", "xdoxslt:" + fun+"imum(" + fld + ")");
                            }

                            if( expr0 != null )
                            {
                                expr0.appendChild(v);
                            }
                            else
                            {
                                m0.appendChild(v);
                            }
                        }
                        else if( expr0 ==null )
                        {
                            String derivedCtx = getDerivedCtxSetName();
                            Element expr = 
                              XDOFormulaHelper.evaluateFormulaExpression(mXslDoc, 
                                                                         formulaNode, 
                                                                         mCurrContextPath, 
                                                                         derivedCtx,
                                                                         null
                            );
                            m0.appendChild(expr);
                        }
                    }

                }



                if( formulaFuncName == null )
                {
                    // Aggregates the plain argument for levels above 0 outside XML data output
                    // when no formula expression was produced. A table modeler whose context is
                    // the derived set reads cell m[j] of the derived rows instead, e.g. j=2 gives
                    // "$<set>/tr/m[2]".
                    String argv = arg;
                    String derivedCtx = "$" + mDerivedCtxSetName + "/tr";
                    if( "formula".equals(fun) && formulaNode != null )
                    {
                        XDOFormulaHelper.OP oper = XDOFormulaHelper.getFormulaOperatror(formulaNode);
                        if( oper != null )
                        {
                            fun = oper.name().toLowerCase();
                        }
                    }

                    if( level > 0  && mDecor.getRenderType() != TagDef.XML_DATA && expr0 == null )
                    {

                        if( this instanceof XslTableModeler && 
                            derivedCtx.equals(ctxPath) )
                        {
                            argv = derivedCtx + "/m[" + j  + "]";
                        }

                        if( "sum".equals(fun) || "count".equals( fun))
                        {
                            m0.appendChild(createXslElement("value-of", "select", fun + "(" + argv + ")"));
                        }
                        else if( "average".equals( fun))
                        {
                            m0.appendChild(createXslElement("value-of", "select", "sum(" + argv + ") div " + "count(" + argv + ")"));
                        }
                        else if( "max".equals(fun) || "min".equals(fun) )
                        {
                            m0.appendChild(createXslElement("value-of", "select", "xdoxslt:" + fun+"imum(" + argv + ")"));
                        }
                    }

                    // A formula that carries a literal child adds that literal's text to the cell.
                    if( "formula".equals(fun) && formulaNode != null )
                    {
                        NodeList textList = formulaNode.getChildrenByTagName("literal"); 
                        XMLElement textLiteral = (XMLElement)textList.item(0);
                        if( textLiteral != null )
                        {
                            String text = textLiteral.getText();     
                            m0.addText(text);
                        }
                    }

                }    
            }
            else
            {
                // A template cell without func contributes only its first label's text, such as a
                // subtotal caption.
                NodeList labels = cell.getChildrenByTagName("label");
                if( labels != null && labels.getLength() > 0 )
                {
                    String text= ((XMLElement)labels.item(0)).getText();     
                    m0.addText(text);
                }
            }
        }
    }

    /**
     * Like the other overload, but adds a caller-supplied offset instead of per-measure borders.
     * For example, width 0 with offset 2 gives 50+2, written as "52".
     */
    protected void addWidthChild(Element parent, int width, int offset )
    {

        if( width == 0 )
        {
            width = mCellWidthDefault;
        }

        int w = width + offset;
        String widthStr = "" + w;
        Element we = createElement("width");
        ((XMLElement)we).addText(widthStr);
        parent.appendChild(we);
    }



   /**
    * Any section name other than measure-section or row-section maps to the column header styles.
    */
   public Map<Integer, Map<String, String>> 
       getHeaderSectionPropertyMap(String sectName)
   {
        if( "measure-section".equals(sectName) )
            return mMeasureLabelStyle;
        else if( "row-section".equals(sectName) ) return mRowHeaderStyle;
        else return mColHeaderStyle;
    }




    /**
     * Adds a url element only when the field's data utility has a non-empty main link. The
     * key-index child appears only when the link's bind path is already registered in
     * mFieldIndexMap. Text decoration is added independently of the link.
     */
    protected void applyDecoration(Element decor, XDOFieldInfo fldInfo)
    {
        XDODataUtility du = fldInfo.getDataUtility();
        String url = du != null? du.getMainLink() : null;
        String txtDecor = du != null? du.getTextDecoration(): null;
        
        if( url != null && url.length() > 0 )
        {
            Element urlElem = createElement("url");
            decor.appendChild(urlElem);
            XMLElement link = (XMLElement)createElement("main-link");
            urlElem.appendChild(link);
            link.addText(url);
            String reqKey = du.getReqKey();
            if( reqKey != null )
            {
                XMLElement rkElem = (XMLElement)createElement("req-key");
                urlElem.appendChild(rkElem);
                rkElem.addText(reqKey);
            }

            String bindPath = du.getBindPath();
            if( bindPath != null && bindPath.length()> 0 )
            {
                Integer index = mFieldIndexMap.get(bindPath);
                if( index !=null )
                {
                    XMLElement ki = (XMLElement)createElement("key-index");
                    urlElem.appendChild(ki);
                    ki.addText(index.toString());
                }
            }
        }


        if( txtDecor != null && txtDecor.length() > 0 )
        {
            XMLElement decorElem = (XMLElement)createElement("text-decoration");
            decorElem.addText(txtDecor);
            decor.appendChild(decorElem);
        }
    }




    /**
     * Builds the decorator of one field at sectLevel and appends it to styleSect. Measure fields
     * also get func, aggregate, label and conditional formatting children and per-level class
     * names. Header fields in HTML, selector or XML data output instead register merged CSS
     * property lists keyed by tableID and the section's prefix with level+1.
     */
    protected void processSectionProperties(String sectName, Element styleSect, XDOFieldInfo fldInfo,
                                            int sectLevel
                                            )
    {

        String styleName = mStyleNameMap.get(sectName);
        Map<Integer, Map<String, String>> totalPrpMap = getHeaderSectionPropertyMap(sectName);

        Element decor = createElement("decorator");
        Element tile = fldInfo.getPropertyTile();

        applyDecoration(decor, fldInfo);
        // Add width for row label in HTML
        if( mDecor.getRenderType() == TagDef.HTML && sectName.equals("row-section") )
        {
            int width = fldInfo.getFieldWidth();
            if( width > 0 )
            {
                XMLElement style = (XMLElement) createElement("style");
                style.addText("width:" + String.valueOf(width) + "px");
                decor.appendChild(style);
            }
        }

        // Appending the tile after the link, text-decoration and width children fixes the
        // decorator's child order that later lookups by tag name rely on.
        decor.appendChild(tile);
        styleSect.appendChild(decor);


        String formatMask = fldInfo.getFormatter();

        // Numbers get a "formatter" and dates a "date-formatter"; other types get a "formatter"
        // only for real-valued function fields with a mask. Without both a mask and an element
        // name, the mask, possibly null, is handed to the model context instead.
        String ty = fldInfo.getFieldType();
        boolean bIsRealValuedFunction = fldInfo.isRealValuedFunctionField();
        String fmt =null;
        if( ty !=null && ty.length() > 0 && ("number".equals(ty) || "date".equals(ty) ))
        {
            fmt  = "date".equals(ty)? "date-formatter" : "formatter";
        }
        else if( bIsRealValuedFunction && formatMask != null && formatMask.length() > 0 )
        {
            fmt  = "formatter";
        }
        
        if( formatMask != null && fmt != null )
        {
            Element formatter = createElement(fmt);
            decor.appendChild(formatter);
            ((XMLElement)formatter).addText(formatMask);
        }
        else
        {
            mModelContext.setFormatMask(formatMask);
        }

        Element subtotal_tile = fldInfo.getSubtotalPropertyTile();
        if( subtotal_tile != null )
        {
            decor.appendChild(subtotal_tile);
        }
        
        Element grandtotal_tile = fldInfo.getTotalPropertyTile();
        if( grandtotal_tile != null )
        {
            decor.appendChild(grandtotal_tile);
        }




        if( "measure-section".equals(sectName) )
        {
            Element subtotal_row_tile = fldInfo.getSubtotalRowPropertyTile();
            if( subtotal_row_tile != null )
            {
                decor.appendChild(subtotal_row_tile);
            }
        
            Element total_row_tile = fldInfo.getTotalRowPropertyTile();
            if( total_row_tile != null )
            {
                decor.appendChild(total_row_tile);
            }

            // set class support MC2, MSTC2 etc
            tile.setAttribute("cls", TagDef.MC[sectLevel+1].substring(1));
            // Each class name is the TagDef entry at sectLevel+1 without its first character. The
            // tile's cls later becomes the key in mMeasureConditionalFormatMap.
            subtotal_tile.setAttribute("cls", TagDef.MSTC[sectLevel+1].substring(1));
            grandtotal_tile.setAttribute("cls", TagDef.MGTC[sectLevel+1].substring(1));
            subtotal_row_tile.setAttribute("cls", TagDef.MSTR[sectLevel+1].substring(1));
            total_row_tile.setAttribute("cls", TagDef.MGTR[sectLevel+1].substring(1));



            XMLElement formulaNode = fldInfo.getFormulaNode();

            // Formula fields report "formula". Fields without a function name default to "sum" for
            // numbers and "count" for anything else, e.g. a text measure becomes "count".
            String fn = fldInfo.getFuncName();
            if( formulaNode != null )
                fn = "formula";
            else if( fn == null || fn.length() == 0 )
            {
                fn = "sum";
                String fieldType = fldInfo.getFieldType();
                fn = "number".equals(fieldType)? "sum" : "count";
            }

            XMLElement fun = (XMLElement)createElement("func");
            fun.addText(fn);
            decor.appendChild(fun);

            XMLElement aggregate = 
                (XMLElement)createElement("aggregate");

            // HTML output outside a crosstab puts the subtotal width on the aggregate and the
            // field width on the decorator, e.g. widths 80 and 30 give "width:80px" and
            // "width:30px".
            if( mDecor.getRenderType() == TagDef.HTML 
                && !(this instanceof XslCrosstabModeler)  )
            {
                int width = fldInfo.getFieldWidth();
                int subTotalWidth = fldInfo.getSubtotalWidth();
                String widthStr = String.valueOf(width) + "px";
                String subtotalWidthStr = String.valueOf(subTotalWidth) + "px";

                XMLElement style = (XMLElement) createElement("style");
                style.addText("width:" + subtotalWidthStr);
                aggregate.appendChild(style);

                XMLElement  style0= (XMLElement) createElement("style");
                decor.appendChild(style0);
                style0.addText("width:" + widthStr);
            }


            decor.appendChild(aggregate);

            // Copies the number formatter into the aggregate so totals use the same mask. A
            // date-formatter is not copied, because the lookup is by the "formatter" tag.
            Node formatter = ((XMLElement)decor).
                getChildrenByTagName("formatter").item(0);
            if( formatter != null )
            {
                XMLElement formatter1 = (XMLElement)createElement("formatter");
                formatter1.addText(((XMLElement)formatter).getText());
                aggregate.appendChild(formatter1);
            }

            XMLElement funAggr = (XMLElement)createElement("func");
            aggregate.appendChild(funAggr);
            funAggr.addText(fn);


            XMLElement label = (XMLElement)createElement("label");
            decor.appendChild(label);

            String txt = fldInfo.getLabel();
            if( txt != null ) label.addText(txt);


            // Tags the condition set with the measure level, which makeConditionalFomatting uses
            // to pick the measure style. A crosstab without row or column headers builds a local
            // formatting element; every other case adds to the shared global one.
            XMLElement condf = fldInfo.getConditionalFormatting();
            if( condf != null )
            {
                condf.setAttribute("seq", String.valueOf(sectLevel));
                XMLElement condFormat = null;
                if( m_ccnt+m_rcnt == 0 && this instanceof XslCrosstabModeler )
                {
                    
                    condFormat = 
                        (XMLElement)makeLocalConditionalFomatting(condf);
                    tile.appendChild(condFormat);
                    
                 }
                else

                {
                    condFormat =
                        (XMLElement)makeConditionalFomatting(condf);
                }

                tile.appendChild(condFormat);
                
                boolean bConditionalFormatGlobal = false;

                if( this instanceof XslCrosstabModeler )
                {
                    String scope = ((XslCrosstabModeler)this).mConditionalFormatScope;
                    if("global".equals(scope))
                    {
                        bConditionalFormatGlobal = true;
                    }
                }
                    
                // In XML data output the formatting is registered under the tile's class. Global
                // scope also registers it under the subtotal-row, grand-total-row, subtotal and
                // grand-total class names, each formed by putting that prefix in place of the
                // class's first character.
                if(mModelContext.getRenderType() == TagDef.XML_DATA )
                {
                    String cls = tile.getAttribute("cls");
                    mMeasureConditionalFormatMap.put(cls, condFormat);

                    // Global scope also maps the format to the subtotal and grand total measure classes.
                    if( bConditionalFormatGlobal )
                    {
                        String mstrCls = "MSTR" + cls.substring(1);
                        mMeasureConditionalFormatMap.put(mstrCls, condFormat);
                        String mgtrCls = "MGTR" + cls.substring(1);
                        mMeasureConditionalFormatMap.put(mgtrCls, condFormat);
                        String mstCls = "MST" + cls.substring(1);
                        mMeasureConditionalFormatMap.put(mstCls, condFormat);
                        String mgtCls = "MGT" + cls.substring(1);
                        mMeasureConditionalFormatMap.put(mgtCls, condFormat);
                    }
                        
                }                  
                else
                {
                    // copy tile to aggregate for possible template match. 
                    Node cloneTile = tile.cloneNode(true);
                    // Outside XML data output, a deep copy of the tile goes into the aggregate
                    // only for global scope.
                    if( aggregate != null && 
                        bConditionalFormatGlobal )
                        aggregate.appendChild(cloneTile);
                }  

            }                            
        }
        else
        {
            // Header sections register CSS only for the HTML, HTML selector and XML data render
            // types.
            TagDef.RenderType rtype = mDecor.getRenderType();
            if( rtype == TagDef.HTML || rtype == TagDef.HTML_SELECTOR || rtype == TagDef.XML_DATA  )
            {
                Integer lvl = new Integer(sectLevel);
                Map<String, String> prpMap = totalPrpMap.get(lvl);
                if( prpMap == null )
                {
                    prpMap = new TreeMap<String, String>();
                    totalPrpMap.put(lvl, prpMap);
                }
                Map<String, String> tilePropertyMap = getTileProperties(tile);
                String v_align = prpMap.get("vertical-align");

                
                // A vertical alignment at this level is stored back into the level's property map
                // with " !important" appended.
                if( v_align != null && v_align.length() > 0 )
                {
                    v_align += " !important";
                    prpMap.put("vertical-align", v_align);
                }


                // The merged list is keyed by newline, tableID and prefix plus level+1, e.g. row
                // level 0 ends in ".R1".
                List<String> plist = makeMergedProperties(prpMap, tilePropertyMap);
                String prpKey = styleName+ (sectLevel+1);
                mStylePropertyMap.put("\n" + tableID()+ prpKey, plist);
                // Row labels above the last row level, or other header labels above the last
                // column level, also register a subtotal style. It merges the level's subtotal map
                // with the subtotal tile's properties, under the RTPRPT or CTPRPT key for level+1.
                if( sectName.equals("row-section"))
                {
                    if( sectLevel < m_rcnt - 1 )
                    {
                        Map<String, String> rmap = mRowHeaderSubtotalStyle.get(new Integer(sectLevel));
                        List<String> plist0 = makeMergedProperties(rmap, 
                                                                   getTileProperties(subtotal_tile));
                        String prpKey0 = TagDef.RTPRPT[sectLevel+1];
                        mStylePropertyMap.put("\n" + tableID()+ prpKey0, plist0);
                    }
                }
                else if( sectLevel < m_ccnt - 1 )
                {
                    Map<String, String> cmap = mColHeaderSubtotalStyle.get(new Integer(sectLevel));
                    List<String> plist1 =  makeMergedProperties(cmap, getTileProperties(subtotal_tile));
                    String prpKey1 = TagDef.CTPRPT[sectLevel+1];
                    mStylePropertyMap.put("\n" + tableID()+ prpKey1, plist1);
                }
            }
        }
    }


    /**
     * Unlike the one-argument form, this gives every call its own fresh formatting element.
     */
    protected Element makeLocalConditionalFomatting(XMLElement condf)
    {
        return makeConditionalFomatting(condf, 
                                        createElement("conditionalFormatting"));
    }

    /**
     * Counts only direct condition children.
     */
    private boolean isEmptyCondition(XMLElement condf)
    {
        NodeList li =
            condf.getChildrenByTagName("condition");
        int len = li != null? li.getLength() : 0;
        return len == 0;
    }


    /**
     * The shared element is created on the first call whose condition set is not a direct child of
     * RowData. Until then the current value, null, is passed to the private overload.
     */
    protected Element makeConditionalFomatting(XMLElement condf)
    {
        if( mGlobalConditionalFormatting == null &&
            condf != null && 
            !"RowData".equals(condf.getParentNode().getNodeName()) 
            ) 
        {
            mGlobalConditionalFormatting = createElement("conditionalFormatting");
        }
        return makeConditionalFomatting(condf,  mGlobalConditionalFormatting);
    }

    
    // Adds the conditions to the given formatting element; a crosstab creates a new one when none is given.
    private Element makeConditionalFomatting(XMLElement condf, Element globalConditionalFormatting)
    {
        Element conds =
            globalConditionalFormatting;

        if( conds == null && this instanceof XslCrosstabModeler )
            conds = createElement("conditionalFormatting"); 

        // The seq attribute, set to the measure level by processSectionProperties, selects which
        // measure style map to merge later. It defaults to 0 when absent.
        String confSeq = condf.getAttribute("seq");
        Integer seqIndex = new Integer(0);
        if( confSeq != null && confSeq.length() > 0 )
        {
            seqIndex = Integer.valueOf(confSeq);
        }

        NodeList li =
            condf.getChildrenByTagName("condition");

        XMLElement parent = (XMLElement)condf.getParentNode();            

        // Each condition's disjunction is appended before it is validated. A condition with no
        // values or an unsupported operator is skipped with a warning but still leaves an empty
        // disjunction behind.
        if( li != null && li.getLength() > 0 )
        {       
            int condCnt = li.getLength();
            for( int i = 0; i < condCnt; i++ )
            {
                XMLElement elem = (XMLElement)li.item(i);
                String op = elem.getAttribute("operator");
                XMLElement cond = (XMLElement)createElement("disjunction");
                conds.appendChild(cond);
                NodeList vals = elem.getElementsByTagName("value");
                if( vals == null || vals.getLength() == 0 )
                {
                    sLog.warning("The number of target values should be 1 or 2");
                    continue;
                }

                // Operators go through TagDef.OPERATOR_MAP. "between" is the one unmapped operator
                // accepted, and it becomes "BETWEEN".
                String mappedOper = TagDef.OPERATOR_MAP.get(op);

                if( mappedOper == null || mappedOper.length() == 0 )
                {
                    if( !"between".equals(op) )
                    {
                        sLog.warning("This is an unsupported operator: " + op);
                        continue;
                    }
                    mappedOper = "BETWEEN";
                }

                cond.setAttribute("op",mappedOper);

                XMLElement el = (XMLElement)createElement("lhs_index");
                String defInd = condf.getAttribute("di");
                
                String lhs = elem.getAttribute("field");

                // The left-hand index is the field's displayed position when the field is in
                // mFieldIndexMap. Otherwise it is an extra index reserved for a hidden field, and
                // cells are added so that field's value is present in each row.
                if( lhs != null && lhs.length() > 0 )
                {
                    Integer ind = mFieldIndexMap.get(lhs);
                    if( ind == null )
                    {
                        sLog.warning("Cross reference for non-displayable columns, Current size: "
                                    + mFieldIndexMap.size() );
                        ind = mModelLeafRowFieldIndexMap.get(lhs);
                        boolean bExtColumnGenerated = false;
                        if( ind == null )
                        {
                            // A new extra index follows all displayed and extra fields. For
                            // example, with 3 displayed fields and 1 extra field, a non-table
                            // modeler assigns 5.
                            int lastIndex = 
                                mFieldIndexMap.size() + mModelLeafRowFieldIndexMap.size();
                            if( this instanceof XslTableModeler 
                                && m_mcnt > lastIndex )
                            {
                                lastIndex = +m_mcnt;  
                            }
                            ind = lastIndex + 1;
                            mModelLeafRowFieldIndexMap.put(lhs,ind);
                            // Table modelers also refresh the extension row from the table
                            // context. They append to the derived leaf row a cell reading md[n],
                            // where n is the number of extra fields including this one.
                            if( this instanceof XslTableModeler )
                            {
                                XslTableModeler tblModel=(XslTableModeler)this;
                                TableModelInstanceContext tblMdlInst =
                                    (TableModelInstanceContext)mModelInstanceContext;
                                mModelLeafExtensionRow = tblMdlInst.getModelLeafExtensionRow();
                                if( tblModel.mDerivedModelLeafRow != null )
                                {
                                    Element m4md = createElement("m");
                                    tblModel.mDerivedModelLeafRow.appendChild(m4md);
                                    String valOf = "md[" + mModelLeafRowFieldIndexMap.size() + "]";
                                    m4md.appendChild(createXslElement("value-of", 
                                                                      "select", valOf));
                                }
                                
                            }

                        }
                        else
                        {
                            // A hidden field that already has an index reuses it and generates no
                            // further cells, so repeated conditions on one field add one column
                            // only.
                            bExtColumnGenerated = true;
                        } 


                        el.addText(ind.toString());
                        cond.appendChild(el);

                        Element md = createElement("md");
                        // A table context supplies its own leaf row; otherwise the row built by
                        // makeDetailRow is kept.
                        mModelLeafRow = 
                            mModelInstanceContext instanceof TableModelInstanceContext
                            ? ((TableModelInstanceContext)mModelInstanceContext).getModelLeafRow()
                            : mModelLeafRow;

                        // With an extension row, the leaf row gets an m cell holding the field's
                        // non-empty leaf value, and the extension row gets an md cell that reads
                        // back m[ind]. Table modelers without an extension row put the md value
                        // directly into the leaf row.
                        if( mModelLeafExtensionRow != null && !bExtColumnGenerated )
                        {
                            Element m= createElement("m");
                            String lf = deriveLeafField(lhs);
                            lf += filterEmptyElement;
                            m.appendChild(createXslElement("value-of", 
                                                                   "select", lf));
                            mModelLeafRow.appendChild(m);

                            String fld = "m[" + ind.toString() + "]";
                            Element xslValueOf = createXslElement("value-of",
                                               "select", fld);
                            md.appendChild(xslValueOf);
                            mModelLeafExtensionRow.appendChild(md);


                        }
                        else if( !bExtColumnGenerated && this instanceof XslTableModeler )
                        {
                            String lf = deriveLeafField(lhs);
                            lf += filterEmptyElement;
                            md.appendChild(createXslElement("value-of", 
                                                                   "select", lf));
                            mModelLeafRow.appendChild(md);
                        }
                    }
                    else
                    {
                        defInd = ind.toString();
                        el.addText(defInd);
                        cond.appendChild(el);
                    }                
                }

                // A field or node value adds an rhs_index, taken from the displayed index or else
                // the target index map, followed by a type element holding the referenced field's
                // type. A literal adds a value element, preceded by a type element when the
                // left-hand field is numeric.
                int vlen = vals.getLength();
                for( int j =0; j< vlen; j++ )
                {
                    XMLElement vnode = (XMLElement)vals.item(j);
                    String vt = vnode.getAttribute("type");
                    String val = vnode.getText();

                    XMLElement valElem =null;

                    if( "node".equals(vt) || "field".equals(vt) )
                    {
                        String type = mFieldTypeMap.get(val);
                        valElem = (XMLElement)createElement("type");
                        valElem.addText(type);

                        Integer ind = mFieldIndexMap.get(val);


                        XMLElement el2 = (XMLElement)createElement("rhs_index");

                        if( ind == null ) // not a displayed field
                        {
                            ind = mTgtFieldIndexMap.get(val);
                        }

                        el2.addText(ind.toString());
                        cond.appendChild(el2);                
                    }
                    else
                    {
                        String type = mFieldTypeMap.get(lhs);

                        if( "number".equals(type)  )
                        {
                            XMLElement valType = (XMLElement)createElement("type");
                            valType.addText(type);
                            cond.appendChild(valType);
                        }
                        valElem = (XMLElement)createElement("value");
                        valElem.addText(val);
                    }

                    cond.appendChild(valElem);
                }

                // Move Property element to cond level.
                NodeList propts = elem.getChildrenByTagName("Property");                

                // Every render type other than XML data counts as FO here.
                boolean isFO = mModelContext.getRenderType() != TagDef.XML_DATA;

                if( propts != null && propts.getLength() > 0 )
                {
                    int len = propts.getLength();
                    String cssStyle = "";
                    String cssStyleConverted = "";


                    // Table modelers convert all properties in one utility call. Other modelers
                    // build a "key:value;key:value" string, e.g. color=red and font-weight=bold
                    // give "color:red;font-weight:bold", and they also copy each property as a
                    // property element.
                    if( this instanceof XslTableModeler )
                    {
                         cssStyle = 
                             XDODataUtility.convertStyleProperties(cond, propts, isFO);
                    }
                    else
                    {
                        Map<String, String>  condStyleMap = new TreeMap<String,String>();
                        for( int j=0; j < len; j++ )
                        {
                            XMLElement prpt = (XMLElement)propts.item(j);
                            String k0 = prpt.getAttribute("key");
                            String v0 = prpt.getAttribute("value");   
                            condStyleMap.put(k0,v0);

                            cssStyle += (j ==0? k0 + ":" : ";" + k0 + ":");
                            cssStyle += v0;      

                            XMLElement valElem = (XMLElement)createElement("property");
                            if( k0.equals("text-indent") )
                                valElem = XDODataUtility.applyContainerNodeIndent(v0, condf, valElem);
                            else
                            {
                                valElem.setAttribute("key", k0);
                                valElem.setAttribute("value", v0);
                            }


                            // text-indent is resolved against the container node and may yield no
                            // element; such a property is then skipped.
                            if( valElem != null )
                            {
                                cond.appendChild(valElem);
                            }
                            else
                            {
                                continue;
                            }

                            // The converted string uses the key and value of the element actually
                            // appended, which for text-indent can differ from the raw attributes.
                            String k1 = valElem.getAttribute("key");
                            String v1 = valElem.getAttribute("value");    

                            cssStyleConverted += (j ==0 ? k1 + ":" : ";" + k1 + ":");
                            cssStyleConverted += v1;      
                        }                                    


                        String tag = parent.getTagName();

                        // With no row or column headers and a condition under RowData, the style
                        // is rebuilt from the measure style at seq, with condition values
                        // overriding. Only keys already in the measure map that are CSS properties
                        // with non-empty values are kept, e.g. measure color:black plus condition
                        // color:red gives "color:red".
                        if( m_ccnt+m_rcnt == 0 && tag.equals("RowData")  )
                        {
                            // Rebuild the style from all measure properties, overridden by the condition's.
                            Map<String, String> cssMap = mMeasureStyle.get(seqIndex);
                            cssStyle = "";
                            for( Map.Entry<String, String> ent : cssMap.entrySet() )
                            {
                                String k1 = ent.getKey();
                                String v1 = ent.getValue();
                                String v2 = condStyleMap.get(k1);
                                if( v2 != null )
                                {
                                    v1 = v2;
                                }

                                if( XDODataUtility.isCSSProperty(k1) )
                                {
                                    if( v1 != null && v1.length() > 0 )
                                    {
                                        cssStyle += (cssStyle.length() == 0? k1 + ":" : ";" + k1 + ":");
                                        cssStyle += v1;
                                    }
                                }
                            }
                        }


                    }


                    // Table modelers attach the combined style string only in XML data output.
                    if( !isFO && this instanceof XslTableModeler)
                    {
                        XMLElement style = (XMLElement)createElement("style");
                        style.addText(cssStyle);
                        cond.appendChild(style);
                    }                                  

                    if( this instanceof XslCrosstabModeler &&
                        ( mModelContext.getRenderType() != TagDef.XML_DATA 
                        || mModelContext.getRenderType() != TagDef.HTML ))
                    {
                        XMLElement style = (XMLElement)createElement("style");
                        style.addText(cssStyle);
                        cond.appendChild(style);
                    }
                }
            }
        }

        // Returns the element that received the disjunctions, which may be the shared global one.
        return conds;
    }

    /**
     * Resets an existing field's select and derives its name from the part of the path beyond the
     * select, prefixed with ".". If the remainder starts with the separator that populateFieldInfo
     * strips, then "/C" becomes "./C".
     */
    private void initFieldInfo(XDOFieldInfo fldInfo, 
                               String sel)
    {
        String fieldPath = fldInfo.getFieldPath();


        if( sel == null || fieldPath == null )
        {
            // Only warns; the call below still runs with the null value.
            sLog.warning("Either field path or field select is null!");     
        }

        String bindField = XDOUtil.pathMinus(fieldPath, sel);
        String b= "." + bindField;

        fldInfo.setSelect(sel);        
        fldInfo.setFieldName(b);

    }

    /**
     * Returns null when either input is missing. A new field info is labelled with the last path
     * step, e.g. "/A/B/C" gives the label "C". An existing one only has its select and name reset.
     */
    private XDOFieldInfo populateFieldInfo( XDOFieldInfo fldInfo, 
                                            String sel,
                                            String fieldPath )
    {


        if( sel == null || fieldPath == null )
        {
            sLog.warning("Either field path or field select is null!");     
            return null;
        }

        int ind = fieldPath.lastIndexOf("/");
        String fld = XDOUtil.pathMinus(fieldPath, sel);
        fld = fld.substring(1);   

        if( fldInfo == null )
        {
            fldInfo = new XDOFieldInfo(sel, fld, null);
            fldInfo.setLabel(fieldPath.substring(ind+1));
        }
        else
        {
            fldInfo.setSelect(sel);
            fldInfo.setFieldName(fld);  
        }

        return fldInfo;
    }


    /**
     * Returns null when the section element has no Property children. RowData takes the measure
     * path from its first Field and reuses the measure info at this level. Other sections take the
     * field path, sort order and parent select from the first binding, and the field type from the
     * model manager.
     */
    private XDOFieldInfo makeSectionFieldInfo(XMLElement sectElement, int level)
    {
        XDOFieldInfo fldInfo = null;
        String sectObjName = sectElement.getTagName();

        if( sectElement == null )
        {
            sLog.warning("sectElement == null ! ");     
            return null;
        }

        // If no property is found, do not create fieldInfo
        NodeList nl =  sectElement.getChildrenByTagName("Property");
        if( nl == null || nl.getLength() <= 0 ) return fldInfo;

        if( "RowData".equals(sectObjName) )
        {
            NodeList fields =
                sectElement.getElementsByTagName("Field");

            if( fields != null && fields.getLength() > 0 )
            {
                String fieldPath = ((XMLElement)fields.item(0)).getText();

                // compute binding field
                int ind = fieldPath.lastIndexOf("/");
                // The select is the path up to its last step, e.g. "/ROWSET/ROW/SALES" gives
                // "/ROWSET/ROW".
                String sel = fieldPath.substring(0,ind);

                fldInfo = mMeasureInfoMap.get(new Integer(level));
                if( fldInfo != null )
                {
                    initFieldInfo(fldInfo, sel);
                }
                else
                    fldInfo = populateFieldInfo(fldInfo, sel, fieldPath);
            } 
            else
            {
                fldInfo = mMeasureInfoMap.get(new Integer(level));
            }

            // Only the first conditionalFormatting child is considered, and it is kept only when
            // it has at least one condition.
            NodeList li = sectElement.getChildrenByTagName("conditionalFormatting");
            if( li != null && li.getLength() > 0 )
            {
                XMLElement condf = (XMLElement)li.item(0);
                if( condf != null && fldInfo != null 
                    && !isEmptyCondition(condf) )
                {
                    fldInfo.setConditionalFormatting(condf);
                }
            }

        }
        else
        {
            NodeList bindings = sectElement.getElementsByTagName("binding");
            if( bindings != null && bindings.getLength() > 0 )
            {
                XMLElement b = (XMLElement)bindings.item(0);
                XMLElement r = (XMLElement)b.getParentNode();
                String fieldPath =
                    b.getAttribute("select");
                String sortOrder =
                    b.getAttribute("sortOrder");
                String sel = r.getAttribute("select");

                fldInfo = populateFieldInfo(fldInfo, sel, fieldPath);


                String fldType = mModelMgr.getFieldTypeMap().get(fieldPath);

                fldInfo.setFieldType(fldType);

                if( fieldPath != null )
                {
                    fldInfo.setFieldPath(fieldPath);
                }            

                fldInfo.setSortOrder(sortOrder);
            }
        }

   
        // Tiles are built for whatever field info resulted; classifyProperties only warns when it
        // is null.
        classifyProperties(sectObjName, fldInfo,  level);


        return fldInfo;
    }



    /**
     * Copies the level's measure styles into the five tiles and into the matching property buckets
     * of the field info. The cell width comes from the measure map, while the subtotal and total
     * column widths default to "30px" when unset.
     */
    private void  populateMeasureInfo( XDOFieldInfo fldInfo, 
                                       Element tile, Element subtotal_tile, Element subtotal_row_tile,
                                       Element total_tile, Element total_row_tile,
                                       Integer level)
    {


         String defaultHeight="20px";
         String defaultWidth = "30px";

        // A level without measure styles gets an empty map, so only the widths below are set.
        Map<String, String> measurePrpts = mMeasureStyle.get(level);

        if( measurePrpts == null || measurePrpts.size() == 0 )
        {
            // default
            measurePrpts = new HashMap<String, String>();
        }

        String w = measurePrpts.get("width");

        fldInfo.setFieldWidthString(w);

        for( Map.Entry<String,String> ent : measurePrpts.entrySet() )
        {
            String k = ent.getKey();
            String v = ent.getValue();

            // do not handle the text-decoration property here.
            if( !"text-decoration".equals(k) )
            { 
                mDecor.addTileProperty(tile, k, v); 
            }
            fldInfo.putMeasureCellProperty(k,v);
        }

        Map<String, String> subtotalColPrpts = mMeasureSubtotalColStyle.get(level);
        String sw = 
            subtotalColPrpts == null? null:  subtotalColPrpts.get("width");
        if( sw == null )  sw  = defaultWidth;

        fldInfo.setSubtotalWidthString(sw);


        if( subtotalColPrpts !=null )
        {
            for( Map.Entry<String,String> ent : subtotalColPrpts.entrySet() )
            {
                String k = ent.getKey();
                String v = ent.getValue();
                mDecor.addTileProperty(subtotal_tile, k, v);
                fldInfo.addSubtotalProperty(k,v);
            }
        }


        Map<String, String> subtotalRowPrpts = mMeasureSubtotalRowStyle.get(level);
        if( subtotalRowPrpts !=null )
        {
            for( Map.Entry<String,String> ent : subtotalRowPrpts.entrySet() )
            {
                String k = ent.getKey();
                String v = ent.getValue();
                // A height with no value is skipped for subtotal rows.
                if( "height".equals(k)&&v == null ) continue;
                mDecor.addTileProperty(subtotal_row_tile, k, v);
                fldInfo.addSubtotalRowProperty(k,v);
            }
        }


        Map<String, String> totalColPrpts = mMeasureTotalColStyle.get(level);        
        String gw = totalColPrpts ==null? null: totalColPrpts.get("width");
        if( gw == null ) gw = defaultWidth;
        fldInfo.setTotalWidthString(gw);

        if( totalColPrpts != null )
        {
            for( Map.Entry<String,String> ent : totalColPrpts.entrySet() )
            {
                String k = ent.getKey();
                String v = ent.getValue();
                mDecor.addTileProperty(total_tile, k, v);
                fldInfo.addTotalProperty(k,v);
            }
        }


        Map<String, String> totalRowPrpts = mMeasureTotalRowStyle.get(level);
        if( totalRowPrpts !=null )
        {
            for( Map.Entry<String,String> ent : totalRowPrpts.entrySet() )
            {
                String k = ent.getKey();
                String v = ent.getValue();

                // The grand-total row skips a height with no value in the same way.
                if( "height".equals(k) & v == null) continue;
                mDecor.addTileProperty(total_row_tile, k, v);
                fldInfo.addTotalRowProperty(k,v);
            }
        }


    }


    /**
     * Reads only direct property children; a repeated key keeps its last value.
     */
    private Map<String, String> getTileProperties(Element tile)
    {
        Map<String, String> props = new HashMap<String, String>();
        NodeList li = ((XMLElement)tile).getChildrenByTagName("property");
        for( int i =0; i < li.getLength(); i++ )
        {
            String k = ((Element)li.item(i)).getAttribute("key");
            String v = ((Element)li.item(i)).getAttribute("value");
            props.put(k,v);
        }
        return props;
    }


    /**
     * Applies a header level's properties. The width goes to the field, and keys starting with
     * "format" are also collected into the field's format map. A width becomes a width property
     * only when the layout has one column header level and no row headers or measures; every other
     * property goes onto the tile. Subtotal properties go onto the subtotal tile.
     */
    private void initHeaderStyle(Map<String, String> fldPrpts, Map<String, String> subtotalProps,
        XDOFieldInfo fldInfo, Element tile, Element subtotal_tile)
    {
        String width = fldPrpts.get("width");
        if( width != null )
        {
            fldInfo.setFieldWidthString(width);
        }

        for( Map.Entry<String,String> ent : fldPrpts.entrySet() )
        {   
            String kk = ent.getKey();
            String vv = ent.getValue();

            if( kk != null && kk.startsWith("format") )
            {
                Map<String, String> fmtMap = fldInfo.getFormatMap();
                fmtMap.put(kk, vv);
            }

            if( "width".equals(kk) 
                && m_ccnt == 1 && m_rcnt + m_mcnt == 0 )                    
            {
                 mDecor.addWidthProperty(tile,  vv);
            }
            else
                 mDecor.addTileProperty(tile, kk, vv);  
        }


        for( Map.Entry<String,String> ent : subtotalProps.entrySet() )
        {
            mDecor.addTileProperty(subtotal_tile, ent.getKey(), ent.getValue());
        }
    }


    /**
     * Creates the cell, subtotal and grand total tiles with default cell properties. In an
     * outlined layout the border between a header and its subtotal is dropped: for row labels
     * above the last level, "before" drops the tile's top and the subtotal's bottom, and "after"
     * does the reverse. Column labels do the same with left and right borders.
     */
    private void classifyProperties(String sectObjName, XDOFieldInfo fldInfo, int level)
    {
        if( fldInfo == null )
        {
            sLog.warning("No field properties are found! ");
            return;
        }

        String borderExcluded = null;
        String subBorderExcluded = null;

        Element tile = createElement("tile");

        if( level < m_rcnt -1 && "RowLabels".equals(sectObjName) 
            && isSubtotalRowOutline() )
        {
            if( isSubtotalRowBeforeOutline() )
            {
                borderExcluded = "border-top";
                subBorderExcluded = "border-bottom";
            }
            else
            {
                 borderExcluded = "border-bottom";
                 subBorderExcluded = "border-top";
            }
        }

         if( level < m_ccnt-1 && "ColLabels".equals(sectObjName) 
            && isSubtotalColumnOutline())
         {
            if( isSubtotalColumnBeforeOutline() )
            {
                borderExcluded = "border-left";         
                subBorderExcluded = "border-right";         
            }
            else
            {
                borderExcluded = "border-right";         
                subBorderExcluded = "border-left";         
            }
         }



        mDecor.applyProperties(mDefaultCellProperties,tile, borderExcluded);

        Element subtotal_tile = createElement("subtotal");

        if( bSubtotalRowBeforeOutline && "RowLabels".equals(sectObjName))    
        {
            borderExcluded = "border-top";

        }
        mDecor.applyProperties(mDefaultCellProperties,subtotal_tile, subBorderExcluded);



        Element total_tile = createElement("grandtotal");
        mDecor.applyProperties(mDefaultCellProperties, total_tile);

        fldInfo.setPropertyTile(tile);
        fldInfo.setSubtotalPropertyTile(subtotal_tile);
        fldInfo.setTotalPropertyTile(total_tile);
         
        // Measures also get subtotal-row and grand-total-row tiles. Their styles come from
        // populateMeasureInfo, and underline elements are added last because text-decoration was
        // not copied as a plain property.
        if( "RowData".equals(sectObjName) )
        { 
            Element total_row_tile = createElement("grandtotal-row");
            fldInfo.setTotalRowPropertyTile(total_row_tile);
            mDecor.applyProperties(mDefaultCellProperties, total_row_tile);

            Element subtotal_row_tile = createElement("subtotal-row");
            fldInfo.setSubtotalRowPropertyTile(subtotal_row_tile);
            mDecor.applyProperties(mDefaultCellProperties, subtotal_row_tile);

            populateMeasureInfo(fldInfo, tile, subtotal_tile, 
                                subtotal_row_tile,
                                total_tile, total_row_tile,
                                new Integer(level));

            handleTextDecorationProperty( fldInfo.getMeasureCellPropertyMap()  , tile);
            handleTextDecorationProperty( fldInfo.getSubtotalRowPropertyMap()  , subtotal_row_tile);
            handleTextDecorationProperty( fldInfo.getTotalRowPropertyMap()     , total_row_tile);
            handleTextDecorationProperty( fldInfo.getSubtotalPropertyMap()     , subtotal_tile);
            handleTextDecorationProperty( fldInfo.getTotalPropertyMap()     , total_tile);

       }
       else
       {
           // A header with a url or text-decoration gets a data utility, created on demand. A
           // decoration of "none" is not recorded.
           Integer ind = new Integer(level);
           boolean isRowLabel = "RowLabels".equals(sectObjName);
           Map<String, String> prpts = 
               isRowLabel?  mRowHeaderStyle.get(ind) : mColHeaderStyle.get(ind);

           String urlVal = prpts.get("url");
           String txtDecor = prpts.get("text-decoration");
           
           if( ( urlVal != null && urlVal.length() > 0 )
               || ( txtDecor != null && txtDecor.length() > 0 ) )
           {
               XDODataUtility du = fldInfo.getDataUtility();
               if( du == null )
               {
                   du = new XDODataUtility();
                   fldInfo.setDataUtility(du);
               }

               if( urlVal != null && urlVal.length() > 0 )
               {
                   du.prepareUrl(urlVal);
               }

               if( txtDecor != null && !"none".equals(txtDecor) )
               {
                   du.setTextDecoration(txtDecor);
               }
           }

           if( "RowLabels".equals(sectObjName) )
           {
               Map<String, String> prpts0 = mRowHeaderStyle.get(ind);
               Map<String, String> subtotalPrpts = mRowHeaderSubtotalStyle.get(ind);
               initHeaderStyle(prpts, subtotalPrpts, fldInfo, tile, subtotal_tile);
           }
           else // ColLabels
           {
               Map<String, String> subtotalPrpts = mColHeaderSubtotalStyle.get(ind);
               initHeaderStyle(prpts, subtotalPrpts, fldInfo, tile, subtotal_tile);
           }
       } 

    }


    /**
     * Only "underline" produces an element; any other text-decoration value is ignored.
     */
    private void handleTextDecorationProperty( Map<String, String> properyMap , Element tile )
    {
        if( properyMap==null || tile == null )
            return;

        String textAlign = properyMap.get("text-decoration");
        if( textAlign !=null )
        {
            if( textAlign.equals("underline") )
            {
                XMLElement txtDecor = (XMLElement)createElement("text-decoration");
                txtDecor.addText("underline");
                tile.appendChild(txtDecor);
            }
        }
   }        

    
    // Builds the field info map of a section and registers its cell and label styles.
    protected Map<Integer, XDOFieldInfo> 
        populateSection(Element parent, 
                        NodeList sectElements, 
                        String sectName,
                        Element styleSection
                        )
    {
        // The returned map is null when there are no section elements.
        int numSections = sectElements == null? 0 : sectElements.getLength();
        Map<Integer, XDOFieldInfo> fieldInfoMap = numSections > 0 ?
            new TreeMap<Integer, XDOFieldInfo>() : null;

        Element styleSect = createElement(sectName);
        styleSection.appendChild(styleSect);

        if( sectName.equals("measure-section"))
        {
            // With no measure elements, a placeholder field at level 0 gets default styles under
            // the first MC, MSTC, MSTR, MGTC and MGTR keys. The method then returns the map, which
            // is null when there were no elements.
            if( parent == null || sectElements==null || 
                sectElements.getLength() == 0 )
            {
                XDOFieldInfo fldInfo = new XDOFieldInfo();
                classifyProperties("RowData", fldInfo, 0);
                processSectionProperties("measure-section", 
                                         styleSect,fldInfo,   0);

                // Create style for empty.
                Map<String, String> cellMap = new HashMap<String, String>();
                List<String>  cellPrpList = 
                    makeMergedProperties(cellMap, mDefaultCellProperties);
                String cellPrpkey = "\n" + tableID()+ TagDef.MC[1];
                mStylePropertyMap.put(cellPrpkey, cellPrpList);

                List<String> subtotalPrpMapList = 
                    makeMergedProperties(cellMap, mDefaultCellProperties);
                String subtotalPrpkey  = "\n" + tableID()+ TagDef.MSTC[1];
                mStylePropertyMap.put(subtotalPrpkey, subtotalPrpMapList);

                List<String> subtotalRowPrpMapList = 
                    makeMergedProperties(cellMap, mDefaultCellProperties);
                String subtotalRowPrpkey  = "\n" + tableID()+ TagDef.MSTR[1];
                mStylePropertyMap.put(subtotalRowPrpkey, subtotalRowPrpMapList);

                List<String> totalPrpMapList = 
                    makeMergedProperties(cellMap, mDefaultCellProperties);
                String totalPrpkey  = "\n" + tableID()+ TagDef.MGTC[1];
                mStylePropertyMap.put(totalPrpkey, totalPrpMapList);


                List<String> totalRowPrpMapList = 
                    makeMergedProperties(cellMap, mDefaultCellProperties);
                String totalRowPrpkey  = "\n" + tableID()+ TagDef.MGTR[1];
                mStylePropertyMap.put(totalRowPrpkey, totalRowPrpMapList);


                mAggrWidthMeasure += fldInfo.getFieldWidth();
                mAggrWidthSubtotal += fldInfo.getSubtotalWidth();
                mAggrWidthGrandtotal += fldInfo.getTotalWidth();
                return fieldInfoMap;
            }


            int numMeasure = sectElements.getLength();

            
            NodeList m = ((XMLElement)parent).getChildrenByTagName("MeasureHeader");
            if( m == null || m.getLength() == 0 )
            {
                m = ((XMLElement)parent).getChildrenByTagName("MeasureLabels");
            }

            // For each measure j, builds its field info, registers five style lists under the
            // TagDef keys at j+1, accumulates the widths and builds the label decorator.
            for( int j =0; j < numMeasure; j++ )
            {
                XDOFieldInfo fldInfo = deriveFieldInfo(sectElements, fieldInfoMap, styleSect, j);

                // Add MC, MSTC, MSTR, MGTC, MGTR styles for each measure cell.
                Map<String, String> cellMap = fldInfo.getMeasureCellPropertyMap();
                List<String> cellPrpList = 
                    makeMergedProperties(cellMap, mDefaultCellProperties);
                String cellPrpkey = "\n" + tableID()+ TagDef.MC[j+1];
                mStylePropertyMap.put(cellPrpkey, cellPrpList);


                Map<String, String> subtotalMap = fldInfo.getSubtotalPropertyMap();
                List<String> subtotalPrpMapList = makeMergedProperties(subtotalMap, mDefaultCellProperties);
                String subtotalPrpkey  = "\n" + tableID()+ TagDef.MSTC[j+1];
                mStylePropertyMap.put(subtotalPrpkey, subtotalPrpMapList);


                Map<String,  String> subtotalRowMap = fldInfo.getSubtotalRowPropertyMap();
                List<String> subtotalRowPrpMapList = makeMergedProperties(subtotalRowMap, mDefaultCellProperties);
                String subtotalRowPrpkey  = "\n" + tableID()+ TagDef.MSTR[j+1];
                mStylePropertyMap.put(subtotalRowPrpkey, subtotalRowPrpMapList);

                Map<String,  String> totalMap = fldInfo.getTotalPropertyMap();
                List<String> totalPrpMapList = makeMergedProperties(totalMap, mDefaultCellProperties);
                String totalPrpkey  = "\n" + tableID()+ TagDef.MGTC[j+1];
                mStylePropertyMap.put(totalPrpkey, totalPrpMapList);

                Map<String,  String> totalRowMap = fldInfo.getTotalRowPropertyMap();
                List<String> totalRowPrpMapList =  makeMergedProperties(totalRowMap, mDefaultCellProperties);
                String totalRowPrpkey  = "\n" + tableID()+ TagDef.MGTR[j+1];
                mStylePropertyMap.put(totalRowPrpkey, totalRowPrpMapList);

                mAggrWidthMeasure += fldInfo.getFieldWidth();
                mAggrWidthSubtotal += fldInfo.getSubtotalWidth();
                mAggrWidthGrandtotal += fldInfo.getTotalWidth();


                // need to handle measure label
                XMLElement labelDecor = (XMLElement) createElement("label-decorator");
                styleSect.appendChild(labelDecor);

                // The fallback label text is the last step of the field name, e.g. "./ROW/SALES"
                // gives "SALES".
                String fldName = fldInfo.getFieldName();
                int indOf = fldName.lastIndexOf("/");
                if( indOf >=0 )
                   fldName = fldName.substring(indOf+1);

                Integer ind = new Integer(j);
                // Label styles start from the global style and are overridden by the level's label
                // style. Subtotal and total labels inherit the measure label's text unless they
                // have their own.
                Map<String, String> labelPrptMap = new HashMap<String, String>(mGlobalStyle);
                labelPrptMap.putAll(mMeasureLabelStyle.get(ind));
                String labelText = labelPrptMap.get("text");


                applyMeasureLabelProperties(labelPrptMap, labelDecor, "tile",j+1,fldName);


                Map<String, String> labelSubtotalPrptMap = new HashMap<String, String>(mGlobalStyle);
                labelSubtotalPrptMap.putAll(mMeasureSubtotalLabelStyle.get(ind)); 
                String labelTextSubtotal = labelSubtotalPrptMap.get("text");
                if( labelText != null && labelTextSubtotal == null )
                {
                    labelSubtotalPrptMap.put("text", labelText);
                }

                applyMeasureLabelProperties(labelSubtotalPrptMap, 
                    labelDecor, "subtotal", j+1, fldName);



                Map<String, String> labelTotalPrptMap = new HashMap<String, String>(mGlobalStyle);
                labelTotalPrptMap.putAll(mMeasureTotalLabelStyle.get(ind)); 
                String labelTextTotal = labelTotalPrptMap.get("text");
                if( labelText != null && labelTextTotal == null )
                {
                    labelTotalPrptMap.put("text", labelText);
                }

                applyMeasureLabelProperties(labelTotalPrptMap, 
                    labelDecor, "grandtotal", j+1, fldName);


                // Measure label styles from the decorator are registered only when there is more
                // than one measure.
                if( numMeasure > 1 )
                {
                    Map<String, String> lm = mDecor.getMeasureLabelProperties();
                    mStylePropertyMap.put("\n" + tableID()+TagDef.ML[j+1], makePropertyList(lm));

                    Map<String, String> sm = mDecor.getSubtotalMeasureLabelProperties();
                    mStylePropertyMap.put("\n" + tableID()+TagDef.MSTL[j+1], makePropertyList(sm));

                    Map<String, String> gm= mDecor.getGrandtotalMeasureLabelProperties();
                    mStylePropertyMap.put("\n" + tableID()+TagDef.MGTL[j+1], makePropertyList(gm));
                }

            }      
        }
        else
        {
            // process row-section, col-section
            String sectionName = styleSect.getTagName();
            // Sums the field widths of all header levels. In HTML output the row-section total is
            // written as a width style inside an aggregate on the global decorator.
            int cumWith = 0;
            for( int i =0; i < numSections; i++ )
            {
                XDOFieldInfo fldInfo = deriveFieldInfo(sectElements, fieldInfoMap, styleSect, i);
                cumWith += fldInfo.getFieldWidth();
            }

             if( mDecor.getRenderType() == TagDef.HTML && "row-section".equals(sectionName) )
             {
                 String cumWidthStr = String.valueOf(cumWith) + "px";
                 XMLElement style = (XMLElement) createElement("style");
                 style.addText("width:" + cumWidthStr);
                 if( mGlobalDecor != null )
                 {
                    XMLElement aggregate = 
                        (XMLElement)createElement("aggregate");
                    mGlobalDecor.appendChild(aggregate);
                    aggregate.appendChild(style);
                 }
             }
        }

        return fieldInfoMap;
    }


    /**
     * Builds the field info for the item at level and stores it. Its path is registered in
     * mFieldIndexMap before processSectionProperties runs, so conditions on this field find its
     * own index, but not the index of fields built later.
     */
    private XDOFieldInfo deriveFieldInfo(NodeList sectElements, Map<Integer, XDOFieldInfo> fieldInfoMap, Element styleSect, int level)
    {
        String sectName = styleSect.getTagName();
        XMLElement sectElement = (sectElements==null 
            ? null: (XMLElement)sectElements.item(level));
        XDOFieldInfo fldInfo = makeSectionFieldInfo(sectElement, level);
        fldInfo.setSectionName(sectName);
        fieldInfoMap.put(new Integer(level), fldInfo);

        String fldPath = fldInfo.getFieldPath();
        mFieldIndexMap.put(fldPath, new Integer(level));

        processSectionProperties(sectName,styleSect, fldInfo, level);

        return fldInfo;
    } 


    /**
     * Tries the label style's text, then the total style's text, then "Total".
     */
    protected String getGrandTotalLabel(boolean isRow)
    {
        Map<String, String> labelPrpMap = 
            isRow? mGlobalTotalRowLabelStyle : mGlobalTotalColLabelStyle;
        Map<String, String> prpMap =
            isRow? mGlobalTotalRowStyle : mGlobalTotalColStyle;

        String totalLabel = labelPrpMap.get("text");
        if( totalLabel == null || totalLabel.length() ==0)
        totalLabel = prpMap.get("text");
        if( totalLabel == null || totalLabel.length() ==0)
            totalLabel = "Total";

        return totalLabel;
    }



    /**
     * Reads "total-row" or "total-column" from the global subtotal style and returns "none" when
     * it is absent.
     */
    protected String getSubtotalPosition(boolean isRow)
    {
        Map<String, String> subtotalMap = 
            isRow?  mGlobalSubtotalRowStyle : mGlobalSubtotalColStyle;
        String k = 
            isRow? "total-row": "total-column";
        String pos = subtotalMap.get(k);
        return pos ==null? "none" : pos;
    }


    /**
     * Same lookup as getSubtotalPosition, but on the global total styles.
     */
    protected String getTotalPosition(boolean isRow)
    {
        Map<String, String> totalMap = 
            isRow?  mGlobalTotalRowStyle : mGlobalTotalColStyle;
        String k = 
            isRow? "total-row": "total-column";
        String pos = totalMap.get(k);

        return pos ==null? "none" : pos;
    }


    /**
     * Sums the number before the first "p" of each width, e.g. "120px" plus "10pt" gives 130.
     * Entries without a width are skipped. Any width lacking "p" aborts with 0, and a non-integer
     * prefix such as "1.5" makes Integer.valueOf throw.
     */
    protected Integer getSectionTotalWidth(Map<Integer, Map<String, String>> m)
    {
        int totalwidth = 0;
        for( Map.Entry<Integer, Map<String, String>> ent : m.entrySet() )
        {
            Map<String, String> mval = ent.getValue();
            String width = mval.get("width");
            if( width != null && width.length()  > 0 )
            {
                int index = width.indexOf("p");
                if( index < 0 )
                {
                    sLog.warning("Currently only support width as px or pt: " + width); 
                    return new Integer(0);
                }

                width = width.substring(0,index);
                totalwidth += Integer.valueOf(width).intValue();
            }
        }
        
        return new Integer(totalwidth);
    }


    /**
     * Lists the widths parsed like getSectionTotalWidth. An invalid width returns null instead of
     * a partial list.
     */
    protected List<Integer> getSectionWidthList(Map<Integer, Map<String, String>> m)
    {
        List<Integer> li = new ArrayList<Integer>();

        for( Map.Entry<Integer, Map<String, String>> ent : m.entrySet() )
        {
            Map<String, String> mval = ent.getValue();
            String width = mval.get("width");
            if( width != null && width.length()  > 0 )
            {
                int index = width.indexOf("p");
                if( index < 0 )
                {
                    sLog.warning("Currently only support width px and pt: illegal width: " + width); 
                    return null;
                }

                width = width.substring(0,index);
                li.add(Integer.valueOf(width));
            }
        }
        
        return li;
    }





    /**
     * Wraps the detail rows in an XSL variable. A for-each over contextSelection emits one row
     * from makeDetailRow per item, which later code reads as "$name/tr".
     */
    protected Element createWorkTableVariable(String contextSelection, String outPutVar, int level)
    {
        Element var = createXslElement("variable", "name", outPutVar);
        Element forEach = createXslElement("for-each", "select", contextSelection);
        var.appendChild(forEach);

        Element tRow = makeDetailRow(level);
        forEach.appendChild(tRow);

        return var;
    }


    /**
     * Builds the per-item row with one element M[i+1] per measure and stores it as mModelLeafRow.
     * Each cell gets a formula result, position(), a literal, or a value-of on the measure's
     * derived leaf select.
     */
    protected Element makeDetailRow(int level)
    {

        int measureCnt = mMeasureInfoMap.size();

        Element tr = createElement("tr");
        mModelLeafRow = tr;
        for( int i = 0; i < measureCnt; i++ )
        {
            Element m = createElement(M[i+1]);
            tr.appendChild(m);

            XDOFieldInfo mf = mMeasureInfoMap.get(new Integer(i));
            XMLElement formulaNode = mf.getFormulaNode();

            String isCumsum =
                formulaNode.getAttribute("runningTotal");

            // A running-total formula registers its measure index and field path with the table
            // modeler.
            if( this instanceof XslTableModeler &&
                "true".equals(isCumsum) )
            {
                ((XslTableModeler)this).setRunningTotalInfo(i,mf.getFieldPath());
            }

            Element expr = null;
            XMLElement formulaLiteral = null;
            boolean bIsPositionalFunction = 
                XDOFormulaHelper.isPositionalFunction(formulaNode);
            if( !bIsPositionalFunction )
                formulaLiteral =
                    XDOFormulaHelper.getFormulaLiteral(formulaNode);

            // Evaluates the formula only when it is neither positional nor a plain literal.
            if( formulaNode != null && !bIsPositionalFunction
                && formulaLiteral == null
                )
            {
                try
                {                      
                    // Table modelers evaluate relative to the current context path; others use the
                    // model instance context path.
                    String contextPath = getModelInstanceContextPath();
                    if( this instanceof XslTableModeler )
                    {
                        contextPath = mCurrContextPath;
                    }
                    expr = XDOFormulaHelper.
                      evaluateFormulaExpression(mXslDoc, formulaNode, 
                      contextPath, 
                      ".", null);

                    // When a table modeler's formula yields no expression, the measure's field is
                    // recorded as used at this level.
                    if( this instanceof XslTableModeler &&
                        expr == null )
                    {
                        ((XslTableModeler)this).addUsedField(level, i, mf.getFieldPath());
                    }

                    if( expr != null )
                    {
                        if( this instanceof XslTableModeler )
                        {

                            // No need to generate extra XPath variable
                            if( mModelContext.getRenderType() == TagDef.XML_DATA && 
                                m_rcnt == 0 )
                            {
                                String expression = 
                                    XDOFormulaHelper.makeXPathExpression(formulaNode, mModelInstanceContextPath);
                                mf.getDataUtility();
                                m.appendChild(createXslElement("value-of", 
                                                               "select", expression));
                            }
                            else
                            {                        
                                String formulaName = "formulaNode";
                                Element var0 = createXslElement("variable", 
                                                                "name",
                                                                formulaName);
                                var0.appendChild(expr);

                                m.appendChild(var0);

                                String varValName = "val";
                                Element varVal = createXslElement("variable", 
                                                                  "name",
                                                                  varValName);

                                m.appendChild(varVal);

                                Element callTemp =
                                    mXslTemplateFactory.createCallTemplate("evalExpr");
                                varVal.appendChild(callTemp);
                                callTemp.appendChild(mXslTemplateFactory.createWithParam("exprNode",
                                                                         "$" + formulaName + "/expr"));


                                String hasRunningTotal = 
                                    formulaNode.getAttribute("runningTotal");
                                if( !"true".equals(hasRunningTotal) )
                                {
                                    m.appendChild(createXslElement("value-of", 
                                        "select", "$" + varValName));
                                }
                                else
                                {
                                    // Add running total.
                                    String sel0 = "$" + varValName;

                                    m.appendChild(createXslElement("value-of", 
                                                                   "select", sel0));

                                }
                            }
                        }
                        else
                        {
                            // Other modelers append the expression as is and keep the formula node
                            // on the field info.
                            mf.setFormulaExpressionNode(formulaNode);
                            m.appendChild(expr);
                        }
                    }
                }
                catch( Exception e )
                {
                    e.printStackTrace();
                }
            }


            // The derived select is the field's leaf, or the field's formula text unless that is
            // "text" or "runningTotal". Running totals use the cumulative-sum select, except for
            // table modelers with a derived context model, which only add the empty filter.
            String ff =  mf.getFormula();
            String path = mf.getFieldPath();
            String lf = deriveLeafField(path);
            if( !bIsPositionalFunction && formulaLiteral == null )
            {

                if( ff != null && ff.length() > 0 && 
                    !ff.equals("text") && !ff.equals("runningTotal") )
                    lf   = ff;
                if( ff != null && ff.equals("runningTotal") )
                {
                    String cumSelect = mf.getFieldName();
                    if( this instanceof XslTableModeler &&
                        ((XslTableModeler)this).bNeedDerivedContextModel )
                        lf += filterEmptyElement;
                    else
                        lf = mf.getDataUtility().getCumsumSelect(cumSelect);
                }
                else
                    lf += filterEmptyElement;

               mf.setDerivedPath(lf); 
               // Records the select's cell position for sorting, e.g. measure 0 maps to "m[1]".
               mSortFieldMap.put(lf, "m[" + (i+1) + "]");

                if( expr == null || formulaNode == null )
                {
                    m.appendChild(createXslElement("value-of", "select", lf));
                }
            }
            else
            {
                // Positional measures output position(). Literals are wrapped by type, e.g. number
                // 5 gives "number(5)" and text abc gives "'abc'". A running total wraps the
                // literal in the cumulative-sum select.
                String sel = null;
                if( bIsPositionalFunction )
                {
                    sel = "position()";
                    m.appendChild(createXslElement("value-of", "select", "position()"));
                }
                else
                {
                    String type= formulaLiteral.getAttribute("type");
                    sel = formulaLiteral.getText();

                    if( "number".equals(type) ) sel = "number(" + sel + ")";
                    else
                        sel = "\'" + sel +"\'";

                    String hasRunningTotal = 
                        formulaNode.getAttribute("runningTotal");
                    if( "true".equals(hasRunningTotal) )
                    {
                        sel = mf.getDataUtility().getCumsumSelect(sel);
                        
                    }

                    m.appendChild(createXslElement("value-of", "select", sel));
                }
            }
            
        }

        return tr;
    }



    /**
     * Fills the last grouping level. It appends dd to the loop and narrows the context by any
     * unused predicates. It then stores a work table of detail rows for the filtered group, adds
     * the analytic row for level+1 over that table, and builds a row copying each measure cell,
     * which goes to applySortIfAny with its for-each.
     */
    protected void processLastTableLevel(boolean isRow,
                                       Element currLoop,
                                       Element dd, int level,  String repeatSelect)
    {
        int numMeasure = getNumberOfMeasures();
        
        List<String> fldPaths = new ArrayList<String>();
        for( int i = 0 ; i < numMeasure; i++ )
        {
            String mPath = mMeasureInfoMap.get(i).getFieldPath();
            fldPaths.add(mPath);
        }
        String ctxGroup = "current-group()";
        
        // The deepest context shared by all measure paths, with the repeat select as fallback when
        // that is empty.
        String longestCtxPath = 
            XDOUtil.deriveLongestContextPath(fldPaths);

        if( (longestCtxPath == null || longestCtxPath.length() == 0) && 
            (repeatSelect != null && repeatSelect.length() > 0 ))
        {
            longestCtxPath = repeatSelect;
        }

        currLoop.appendChild(dd);        

        Element ctxVar0 = null;

        // Moves mCurrContextPath down to the parent path of each predicate key that lies deeper,
        // e.g. key "/A/B/C" moves "/A" to "/A/B". The change persists for later calls.
        if( mUnusedPredicateMap != null )
        { 
            // Move the current context to the deepest context of the unused predicates.
            for( Map.Entry<String, String> ent : mUnusedPredicateMap.entrySet() )
            {
                String k = ent.getKey();
                String keyCtx = k.substring(0, k.lastIndexOf("/"));
                if( XDOUtil.isMonotoneIncreasing(mCurrContextPath, keyCtx) )
                {
                    mCurrContextPath = keyCtx;
                }
            }
        }

        ctxGroup = XDOFilterHelper.getFilteredContextualPath(mUnusedPredicateMap,
                                                             mCurrContextPath, true,
                                                             mModelInstanceContextPath,
                                                             ctxGroup); 

        ctxVar0 = createWorkTableVariable(ctxGroup, mDerivedCtxSetName, level);
        dd.appendChild(ctxVar0);

        String varContext =
            (ctxVar0 == null )? ctxGroup : "$" + mDerivedCtxSetName + "/tr";

        attachAnalyticRow(level + 1, (XMLElement) dd, varContext);        
        Element tr = createElement("tr");

               
        // With no measures, an empty row is appended to dd directly.
        if( numMeasure > 0 )
        {
            String ctxGroupSel = (ctxVar0 != null)?  "$" + mDerivedCtxSetName + "/tr"
                                   : "current-group()";

           // A table modeler with a work table uses this row as the extension row, so hidden
           // condition fields add md cells to it.
           if( this instanceof XslTableModeler && ctxVar0 != null )
               mModelLeafExtensionRow = tr;

            Element f = createXslElement("for-each", "select", ctxGroupSel);
            dd.appendChild(f);
            if( ctxVar0 == null )
            {
                for( int i =0; i < numMeasure; i++ )
                {
                    Element m = createElement(M[i+1]);
                    tr.appendChild(m);

                    XDOFieldInfo mf = mMeasureInfoMap.get(new Integer(i));
                    XMLElement formulaNode = mf.getFormulaNode();            


                    String fldName = mf.getBindField();               
                    String cpath = mf.getFieldPath();

                    if( this instanceof XslTableModeler )
                    {
                        // Table modelers select the field relative to the current context,
                        // dropping the remainder's leading separator. Other modelers use the
                        // contextual binding.
                        String[] result =  XDOUtil.pathDifferenceOffsets(mCurrContextPath, 
                                                                         cpath);

                        if( (result[1].length() + result[2].length() > 0 ))
                        {
                            fldName = result[1] + (result[2].length() > 0? result[2].substring(1) : "");
                        }
                    }
                    else
                        fldName = XDOUtil.getContextualBinding(mCurrContextPath, cpath);

                    fldName += filterEmptyElement;

                    if( formulaNode == null )
                    {
                        XDODataUtility du = mf.getDataUtility();
                        if( du != null && du.isCumSum()  )
                        {
                            fldName = du.getCumsumSelect(fldName);
                        }
                        m.appendChild(createXslElement("value-of", 
                                                       "select", fldName));

                    }
                    else
                    {
                        XDOFormulaHelper.OP operator = XDOFormulaHelper.getFormulaOperatror(formulaNode);

                        if( operator != null )
                        {
                            Element expr = null;
                            expr = 
                               XDOFormulaHelper.
                              evaluateFormulaExpression(mXslDoc, formulaNode, 
                              longestCtxPath, ".", null);
                            m.appendChild(expr);
                        }
                        else

                            m.appendChild(createXslElement("value-of", "select", fldName));
                    }
                }
            }
            else
            {
                for( int i =0; i < numMeasure; i++ )
                {
                    Element m = createElement(M[i+1]);
                    tr.appendChild(m);

                    // Copies cell i+1 of the derived row. Table modelers may substitute a
                    // running-total select named by level and measure, e.g. level 1 measure 0
                    // gives "V_1_1".
                    String m_sel = "m[" + (i+1) + "]";

                    if( this instanceof XslTableModeler )
                    {
                        m_sel = ((XslTableModeler)this).getRunningTotalMeasureSelect(m_rcnt + i,
                                                                                 "V_"+level+ "_" + (i+1));
                    }

                    m.appendChild(createXslElement("value-of", 
                                                   "select", m_sel));

                }
            }

            // The row is not appended here; applySortIfAny receives it together with the for-each
            // and the level.
            mModelInstanceContext.applySortIfAny(f, tr, ctxVar0 != null, level);
        } 
        else
            dd.appendChild(tr);

    }


    /**
     * Returns the subtotal element D[level+1], or null when the level has no placement. The
     * placement and text come from the row header subtotal style at this level for both rows and
     * columns. A placement starting with "after" puts the subtotal after dd in the loop; any other
     * placement puts it first.
     */
    protected Element processTableSubtotal(boolean isRow, Element currLoop, Element dd, int level)
    {
        Element d = null;
        int lvlCnt = isRow ? m_rcnt : m_ccnt;

        Integer key = new Integer(level);
        Map<String, String> prpMap =  mRowHeaderSubtotalStyle.get(key);


        String total_placement = prpMap == null 
            ? null : 
            prpMap.get("subtotal");

        if( total_placement != null && total_placement.length() != 0 && !"none".equals(total_placement) )
        {
            d = createElement(D[level+1]);
            XMLElement label = (XMLElement)createElement("label");        
            boolean bDispInline = ( isRow && isSubtotalRowOutline() || 
                !isRow && isSubtotalColumnOutline() );

            // The subtotal label defaults to "Subtotal" when the style has no text.
            String totalText = prpMap.get("text");
            if( prpMap != null && totalText == null )
                totalText = "Subtotal";
            label.addText(totalText);

            if( mModelContext.getRenderType() == TagDef.XML_DATA )
                d.setAttribute("subtotalText", totalText);

            // In XML data output, a row subtotal indented before its group puts the label into dd
            // instead of the subtotal element.
            if( isRow && isSubtotalRowBeforeIndent() 
                && mModelContext.getRenderType() == TagDef.XML_DATA )
                dd.appendChild(label);            
            else
                d.appendChild(label);


            if( mModelContext.getRenderType() == TagDef.XML_DATA && (

                 isRow && isSubtotalRowIndent() || !isRow && isSubtotalColumnIndent()  ))        
            {
                d.appendChild(createElement("indent"));
            }

            // Nests one D element per deeper level, e.g. level 0 of 3 gives D[1] containing D[2]
            // containing D[3]. For columns, the innermost one gets the sum of the measure subtotal
            // widths plus borders; with two measures of 30 that is 60, plus 2 when two measures
            // with border 1 are counted.
            if( level < lvlCnt -1 )
            {
                Element dTmp = d;

                for( int k = level+1; k < lvlCnt ; k++ )
                {
                    Element tmp = createElement(D[k+1]);
                    dTmp.appendChild(tmp);
                    dTmp = tmp;
                }

                if( !isRow  )
                {
                    int nm = getNumberOfMeasures();
                    int cumSubWidth = 0 ;

                    for( int k=0; k < nm; k++ )
                    {
                        XDOFieldInfo mf = mMeasureInfoMap.get(new Integer(k));
                        cumSubWidth  += mf.getSubtotalWidth(); 

                    }
                    addWidthChild(dTmp, cumSubWidth);
                }
            }


           // XML data row indent adds a v element holding the loop's group-by value.
           if( mModelContext.getRenderType() == TagDef.XML_DATA && isSubtotalRowIndent() && isRow)
            {
                XMLElement vElem = (XMLElement)createElement("v");

                String sel = currLoop.getAttribute("group-by");
                vElem.appendChild(createXslElement("value-of", "select", sel));
                dd.appendChild(vElem);
            }


            if(total_placement !=null && !total_placement.startsWith("after") )
            {
                currLoop.appendChild(d);
                currLoop.appendChild(dd);
            }
            else
            {
                currLoop.appendChild(dd);
                currLoop.appendChild(d);
            }

            // Column placements ending in "indent" add a label to dd, tagged "subtotalLabel" for
            // indented columns in XML data output.
            if( !isRow && total_placement != null && total_placement.endsWith("indent") )        
            {
                String labelTag = "label";
                String totalText2 = prpMap.get("text");
                if( prpMap != null && totalText2 == null )
                    totalText2 = "Subtotal";
                if( isSubtotalColumnIndent() && mModelContext.getRenderType() == TagDef.XML_DATA )
                    labelTag = "subtotalLabel";
                XMLElement colLabel = (XMLElement) createElement(labelTag);
                colLabel.addText(totalText2);
                dd.appendChild(colLabel);
            }    

            if( total_placement != null && total_placement.startsWith("after") )
            {
                bIsSubtotalRowAfter = true;
            }

            // Removing the placement keys from the shared style map keeps them out of later CSS. A
            // second call for the same level then finds no placement and only appends dd.
            if( prpMap != null )
            {
                prpMap.remove("subtotal");
                prpMap.remove("preview-row");
                prpMap.remove("display-inline");
            }
        }    
        else
        {
            currLoop.appendChild(dd);
        }

        return d;
    }

    protected abstract Element 
    makeForEach(int level, Element parent, 
                Map<Integer, XDOFieldInfo> fieldInfoMap,  boolean isRow );



    /**
     * Creates a labelled tile whose class is the type's prefix plus the 1-based index, e.g.
     * "subtotal" with index 2 gives "MLST2". The text falls back to the data field name.
     */
    private void applyMeasureLabelProperties(Map<String, String> prpMap, 
                                             Element labelDecor, 
                                             String labelType,
                                             int index,
                                             String dataField)
    {
        Element tile = createElement(labelType);
        Element label = createElement("label");
        String tname = mTileTypeMap.get(labelType);
        tile.setAttribute("cls", tname + index);

        labelDecor.appendChild(tile);
        tile.appendChild(label);
        String labelText = prpMap.get("text");
        if( labelText == null )
            labelText = dataField;
        ((XMLElement)label).addText(labelText);

        mDecor.applyMeasureLabelProperties(prpMap, tile, index);  
    }




    /**
     * Does nothing for table and crosstab modelers. Otherwise it resets each global variable to
     * '0' when the level's reset list names it, e.g. level 2 iterates
     * "$model-vars-init/reset-zero/d2/var".
     */
    protected void resetCumVarsAt(int lvl, Element parent)
    {
        if( this instanceof XslTableModeler || this instanceof XslCrosstabModeler )
            return;

        String sel = "$model-vars-init/reset-zero/d" + lvl + "/var";
        Element  forEach = createXslElement("for-each", "select", sel);
        parent.appendChild(forEach);

        Map<String, String> cumMap = XDODataUtility.getGlobalVarMap();

        for( Map.Entry<String, String> ent : cumMap.entrySet() )
        {
            String k = ent.getKey();
            String testStr = ". = '" + k + "'";
            Element ifTest = createXslElement("if", "test", testStr);
            forEach.appendChild(ifTest);

             String valSel ="xdoxslt:set_variable($_XDOCTX,'" + k + "','0')";
             ifTest.appendChild(createXslElement("value-of", "select", 
                                                             valSel));
         }
     }

    /**
     * Builds a version 2.0 stylesheet with the xdoxslt namespace, global parameters in HTML
     * output, and a root template with html, head and body. The stylesheet is appended to mXslDoc,
     * and the body is returned for the caller to fill.
     */
    public XMLElement createHtmlBodyForImageData()
    {
        Element xslTop = 
            createXslElement("stylesheet", "version", "2.0");
        xslTop.setAttribute("xmlns:xdoxslt", 
             "http://www.oracle.com/XSL/Transform/java/oracle.xdo.template.rtf.XSLTFunctions");
        
        XMLDocument xslDoc = (XMLDocument)xslTop.getOwnerDocument();

        if( mModelContext.getRenderType() == TagDef.HTML )
        {
            XslTemplateFactory factory = new XslTemplateFactory(xslDoc);
            factory.createGlobalParameters(xslTop);
        }

        Element template = 
            createXslElement("template", "match", "/");
                                                           

        mXslDoc.appendChild(xslTop);        

        xslTop.appendChild(template);

        Element html = 
            xslDoc.createElement("html");
        template.appendChild(html);

        Element head = xslDoc.createElement("head");
        XMLElement body = 
            xslDoc.createElement("body");

        html.appendChild(head);
        html.appendChild(body);

        return body;
    }    

    /**
     * Returns an empty string unless overridden, in which case makeDetailRow's derived selects are
     * just the empty-value filter.
     */
    protected String deriveLeafField(String path)
    {
        return "";
    }

    
    /**
     * Returns null unless overridden.
     */
    protected XMLDocumentFragment createHypercubeModel(XMLElement node, RepeaterHelper rh)
        throws XDOEngineException
    {
        return null;
    }


    /**
     * Builds the model instance select from the report item's predicates and the filter arrays.
     * Outside XML data output it merges unused repeater predicates and may move the instance path
     * down to the repeater's context. The first non-null merged map is kept as
     * mUnusedPredicateMap.
     */
    protected String  makeTreeModelInstancePath(XMLElement reportItem)
    {
        Map<String, String> mergedPredMap =
            XDOFilterHelper.createPredicateMap(reportItem,
                                               mFilterPath, mFilterValue, 
                                               mFieldTypeMap);
         
        String currRepeaterCtxPath = null;
        String currRepeaterRef = null;

        if( mModelContext.getRenderType() != TagDef.XML_DATA )
        {    
            currRepeaterCtxPath =
                RepeaterHelper.getCurrentRepeaterContextPath(reportItem);
            if( currRepeaterCtxPath != null && currRepeaterCtxPath.length()>0 )
                currRepeaterRef = RepeaterHelper.getCurrentReference(reportItem);

            Map<String, String> unused = 
                RepeaterHelper.
                    getUnusedPredicateMap(reportItem, currRepeaterCtxPath, mFieldTypeMap);
            mergedPredMap = 
                XDOFilterHelper.mergePredicateMap(mergedPredMap, unused);
        }

        if( currRepeaterCtxPath != null &&
          XDOUtil.isMonotoneIncreasing(mModelInstanceContextPath, currRepeaterCtxPath) )
              mModelInstanceContextPath = currRepeaterCtxPath;


        String sel = XDOFilterHelper.getFilteredContextualPath(mergedPredMap,
                                                               mModelInstanceContextPath, true,
                                                               currRepeaterCtxPath,
                                                               currRepeaterRef);
        if( mUnusedPredicateMap == null && mergedPredMap != null )
        {
            mUnusedPredicateMap = mergedPredMap;
        }

        return sel;
    }


    /**
     * Crosstab modelers get a plain ModelInstanceContext. Any other modeler must be an
     * XslTableModeler and gets a table context wired with its running-total, functor,
     * subtotal-row, cumsum, leaf-row and sort data. The boolean flags are copied at call time, so
     * later changes do not reach the context.
     */
    ModelInstanceContext makeModelInstanceContext(String modelInstanceContextPath)
    {
        if( this instanceof XslCrosstabModeler )
        {
            mModelInstanceContext = 
                new ModelInstanceContext(modelInstanceContextPath, 
                                         mModelContext,
                                         mXslTemplateFactory,
                                         mRowFieldInfoMap, mColFieldInfoMap, 
                                         mMeasureInfoMap, functorIndexMap, 
                                         mRowHeaderStyle, mColHeaderStyle,
                                         mRowHeaderSubtotalStyle, mColHeaderSubtotalStyle,
                                         mGlobalTotalColStyle, mGlobalTotalRowStyle,
                                         mGlobalSubtotalColStyle, mGlobalSubtotalRowStyle,
                                         bSubtotalRowBeforeOutline, bSubtotalRowAfterOutline, 
                                         bSubtotalColumnBeforeOutline,  bSubtotalColumnAfterOutline, 
                                         bIsSubtotalRowBeforeIndent, bIsSubtotalRowAfterIndent,
                                         bIsSubtotalColumnBeforeIndent, bIsSubtotalColumnAfterIndent);
        }
        else
        {
            mModelInstanceContext = 
                new TableModelInstanceContext(modelInstanceContextPath, 
                                              mModelContext,
                                              mXslTemplateFactory,
                                              mRowFieldInfoMap, mColFieldInfoMap, 
                                              mMeasureInfoMap, functorIndexMap,
                                              mRowHeaderStyle, mColHeaderStyle,
                                              mRowHeaderSubtotalStyle, mColHeaderSubtotalStyle,
                                              mGlobalTotalColStyle, mGlobalTotalRowStyle,
                                              mGlobalSubtotalColStyle, mGlobalSubtotalRowStyle,
                                              bSubtotalRowBeforeOutline, bSubtotalRowAfterOutline, 
                                              bSubtotalColumnBeforeOutline,  bSubtotalColumnAfterOutline, 
                                              bIsSubtotalRowBeforeIndent, bIsSubtotalRowAfterIndent,
                                              bIsSubtotalColumnBeforeIndent, bIsSubtotalColumnAfterIndent
                                              );
            
            TableModelInstanceContext tblModelInstanceContext = 
                (TableModelInstanceContext)mModelInstanceContext;

            Set<Integer> indices = ((XslTableModeler)this).mRunningTotalIndices; 
            tblModelInstanceContext.setRunningTotalIndices(indices);
            XslTableModeler tblMdl = (XslTableModeler)this;
            tblModelInstanceContext.setColRealFunctor(tblMdl.mColRealFunctor);
            tblModelInstanceContext.setTgtSubtotalRows(tblMdl.mTgtSubtotalRows);
            tblModelInstanceContext.setCumsumIndices(tblMdl.mCumsumIndices);
            tblModelInstanceContext.setModelLeafRow(mModelLeafRow);
            tblModelInstanceContext.setSortFieldMap(mSortFieldMap);
        }
        // The unused predicate map, possibly null, is set after construction for both kinds of
        // context.
        mModelInstanceContext.setUnusedPredicateMap(mUnusedPredicateMap);
        return mModelInstanceContext;
    }

    ModelInstanceContext getModelInstanceContext()
    {
        return mModelInstanceContext;
    }


}
