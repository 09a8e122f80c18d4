/*
 * Generates XSL template elements for one table model instance: the detail rows, a work-table
 * variable holding one row per detail record, subtotal rows and columns, and the sort keys for the
 * detail loop. processLastLevel drives the detail level. It builds the work-table variable through
 * createWorkTableVariable and makeWorkTableDetailRow, adds the analytic subtotal row with
 * attachAnalyticRow, then emits the visible row whose sort keys come from applySortIfAny.
 * makeWorkTableDetailRow records which m[n] cell holds each field (formula, sort, derived and
 * used-field maps), and attachAnalyticRow, makeFormulaFieldCell and applySortIfAny later read
 * those maps. The covered-field map from makeSubtotalRowsCoveredFields and the setter-supplied
 * maps must be in place before the work table is built.
 */
package oracle.xdo.template.online.model.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import oracle.xdo.template.online.model.api.TagDef;
import oracle.xdo.template.online.model.shared.XDOElement;
import oracle.xdo11g.parser.v2.XMLElement;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TableModelInstanceContext extends ModelInstanceContext
{
    /**
     * When set, applySortIfAny rewrites each sort select through mSortFieldMap to the m[n] cell of
     * the derived work-table row.
     */
    boolean bNeedDerivedContextModel = false;
    boolean bRunningTotalsOnLocalScope = false;
    /**
     * Absolute column indices, counting the m_rcnt row-header columns first, whose cells are
     * wrapped in an offset variable by getRunningTotalMeasureSelect.
     */
    Set<Integer>         mRunningTotalIndices = new TreeSet<Integer>();
    /**
     * Maps a 1-based measure position to the field path of a measure whose formula is flagged as a
     * running total.
     */
    Map<Integer, String> mCumsumIndices = new TreeMap<Integer, String>();
    /**
     * Visible row that processLastLevel builds when it reads from the work-table variable, exposed
     * through getModelLeafExtensionRow.
     */
    Element              mModelLeafExtensionRow = null;
    /**
     * Detail row most recently built by makeWorkTableDetailRow, or one supplied through
     * setModelLeafRow.
     */
    Element              mModelLeafRow = null;
    /**
     * Per level, the field paths named by that level's total row. makeWorkTableDetailRow removes
     * plain measure fields from this set and adds the remaining ones as extra cells.
     */
    Map<Integer, Set<String>> mTotalRowCoveredFields = null;
    /**
     * Column functors keyed by column index. attachAnalyticRow probes this map under several keys
     * to decide whether a formula's first parameter binds to the context field.
     */
    Map<Integer, XDOElement> mColRealFunctor = new HashMap<Integer, XDOElement>();
    /**
     * Per level, the target subtotal row whose cell children drive attachAnalyticRow.
     */
    protected Map<Integer, XMLElement> mTgtSubtotalRows = new TreeMap<Integer,XMLElement>();
    /**
     * Maps a measure's derived select path to its "m[n]" cell in the work-table row, used by
     * makeFormulaFieldCell.
     */
    private Map<String, String>       mFormulaFieldIndexMap = new TreeMap<String, String>();
    /**
     * Per level, maps each covered field path to its 1-based cell position in the work-table row,
     * as a string.
     */
    private Map<Integer,Map<String, String>>       mDerivedFieldIndexMap = new TreeMap<Integer,Map<String, String>>();
    /**
     * Per level, maps the field path of a formula measure that produced no expression to its
     * 1-based column.
     */
    Map<Integer,Map<String, Integer>> mFieldIndices = new TreeMap<Integer,Map<String, Integer>>();
    /**
     * Only the keys are read. Each key becomes one extra cell after the measures, in this map's
     * iteration order, and the integer values are not consulted.
     */
    Map<String,Integer> mTgtFieldIndexMap = new HashMap<String,Integer>();
    public void setTgtFieldIndexMap(Map<String,Integer> tgtFieldIndexMap)
    {
      this.mTgtFieldIndexMap = tgtFieldIndexMap;
    }
    
    public void setRunningTotalIndices(Set<Integer> runningTotalIndices)
    {
        mRunningTotalIndices = runningTotalIndices;
    }

    public void setNeedDerivedContextModel(boolean needDerivedContextModel)
    {
        bNeedDerivedContextModel = needDerivedContextModel;
    }

    /**
     * Passes every argument unchanged to the superclass. This class's own state starts from its
     * field initializers and is filled later through the setters.
     */
    public TableModelInstanceContext(String modelInstancePath,
                                XslModelContext modelContext,
                                XslTemplateFactory templateFactory,
                                Map<Integer, XDOFieldInfo>              rowFieldInfoMap,
                                Map<Integer, XDOFieldInfo>              colFieldInfoMap,
                                Map<Integer, XDOFieldInfo>              measureInfoMap,
                                Map<String, String>                     functorIndexMap,
                                Map<Integer, Map<String, String>>       rowHeaderStyle,
                                Map<Integer, Map<String, String>>       colHeaderStyle,
                                Map<Integer, Map<String, String>>       rowHeaderSubtotalStyle,
                                Map<Integer, Map<String, String>>       colHeaderSubtotalStyle,
                                Map<String,  String>                    globalTotalColStyle,
                                Map<String,  String>                    globalTotalRowStyle,
                                Map<String,  String>                    globalSubtotalColStyle,
                                Map<String,  String>                    globalSubtotalRowStyle,
                                boolean                                 isSubtotalRowBeforeOutline,
                                boolean                                 isSubtotalRowAfterOutline,
                                boolean                                 isSubtotalColumnBeforeOutline,
                                boolean                                 isSubtotalColumnAfterOutline,
                                boolean                                 isSubtotalRowBeforeIndent,
                                boolean                                 isSubtotalRowAfterIndent,
                                boolean                                 isSubtotalColumnBeforeIndent,
                                boolean                                 isSubtotalColumnAfterIndent)
    {
        super(modelInstancePath, modelContext, templateFactory,
        rowFieldInfoMap, colFieldInfoMap, measureInfoMap,
        functorIndexMap, rowHeaderStyle, colHeaderStyle,
        rowHeaderSubtotalStyle, colHeaderSubtotalStyle,
        globalTotalColStyle, globalTotalRowStyle, globalSubtotalColStyle,
        globalSubtotalRowStyle,
        isSubtotalRowBeforeOutline,
        isSubtotalRowAfterOutline,
        isSubtotalColumnBeforeOutline,
        isSubtotalColumnAfterOutline,
        isSubtotalRowBeforeIndent,
        isSubtotalRowAfterIndent,
        isSubtotalColumnBeforeIndent,
        isSubtotalColumnAfterIndent);        
    }

    /**
     * Completes the innermost group. It appends dd to currLoop and fills dd with the work-table
     * variable, the analytic subtotal row and a for-each that emits one row per detail record with
     * its measure cells.
     */
    @Override
    public void processLastLevel(boolean isRow, Element currLoop,
                                 Element dd, int level, String repeatSelect)
    {
        // Collects the measure paths so their longest shared context can anchor formula evaluation
        // when no work table is used.
        int numMeasure = m_mcnt;
        List<String> fldPaths = new ArrayList<String>();
        for (int i = 0; i < numMeasure; i++) {
            String mPath = mMeasureInfoMap.get(i).getFieldPath();
            fldPaths.add(mPath);
        }
        String ctxGroup = "current-group()";
        String longestCtxPath = XDOUtil.deriveLongestContextPath(fldPaths);
        // When the measures share no context path, the caller's repeat select serves as the
        // evaluation context instead.
        if ((longestCtxPath == null || longestCtxPath.length() == 0) &&
            repeatSelect != null && repeatSelect.length() > 0) {
            longestCtxPath = repeatSelect;
        }
        currLoop.appendChild(dd);
        Element ctxVar = null;
        // Each predicate key is expected to contain a '/'. Its last step is dropped, so "A/B/C"
        // becomes context "A/B", and the current context moves there when
        // XDOUtil.isMonotoneIncreasing accepts the move from the present path.
        if (mUnusedPredicateMap != null) {
            for (Map.Entry<String, String> ent : mUnusedPredicateMap.entrySet()) {
                String k = ent.getKey();
                String keyCtx = k.substring(0, k.lastIndexOf("/"));
                if (XDOUtil.isMonotoneIncreasing(mCurrContextPath, keyCtx)) {
                    mCurrContextPath = keyCtx;
                }
            }
        }
        // Narrows current-group() with the predicates that have not been applied yet, relative to
        // the current and model-instance context paths.
        ctxGroup = XDOFilterHelper.getFilteredContextualPath(mUnusedPredicateMap,
                                                           mCurrContextPath,
                                                           true,
                                                           mModelInstanceContextPath,
                                                            "current-group()");
        // Builds the work table while mCurrContextPath is already adjusted, because
        // makeWorkTableDetailRow binds every cell relative to it.
        ctxVar = createWorkTableVariable(ctxGroup, this.mDerivedCtxSetName, level);
        dd.appendChild(ctxVar);
        String varContext = ctxGroup;
        // Once the variable exists, subtotals and detail rows read the pre-computed rows $<derived
        // set name>/tr instead of the raw group.
        if (ctxVar != null)
            varContext = "$"+mDerivedCtxSetName+"/tr";
        // The analytic row belongs to the level below this group, so level + 1 is passed.
        attachAnalyticRow(level + 1, (XMLElement)dd, varContext);
        // create tr
        Element tr = mTemplateFactory.createElement("tr");
        // With no measures, the empty tr goes straight into dd and no for-each or sort is emitted.
        if (numMeasure > 0) {
            String ctxGroupSel =
                ctxVar == null? "current-group()":
                "$" + this.mDerivedCtxSetName + "/" + "tr";
            if (ctxVar != null)
                mModelLeafExtensionRow =  tr;
            Element f =
                mTemplateFactory.createXslElement("for-each", "select",
                                                  ctxGroupSel);
            
            dd.appendChild(f);
            // Without a work-table variable, each measure cell is computed directly from the data
            // fields.
            if (ctxVar == null) {
                for (int i = 0; i < numMeasure; i++) {
                    Element m = mTemplateFactory.createElement(TagDef.M[i+1]);
                    tr.appendChild(m);
                    XDOFieldInfo mf =
                        mMeasureInfoMap.get(new Integer(i));
                    XMLElement formulaNode = mf.getFormulaNode();
                    String fldName = mf.getBindField();
                    String cpath = mf.getFieldPath();
                    String[] result =
                        XDOUtil.pathDifferenceOffsets(this.mCurrContextPath,
                                                      cpath);
                    // A field path that differs from the current context is rewritten as an offset
                    // relative to it; an identical path keeps the bind field name.
                    if (result[1].length() + result[2].length() > 0)
                        fldName = result[1] +
                                ((result[2].length() > 0) ? result[2].substring(1) : "");
                    // Appends the superclass's empty-element filter to the select.
                    fldName = fldName + filterEmptyElement;
                    if (formulaNode == null) {
                        XDODataUtility du = mf.getDataUtility();
                        // Running-total measures without a formula let their data utility wrap the
                        // select into a cumulative-sum expression.
                        if (du != null && du.isCumSum()) {
                            fldName = du.getCumsumSelect(fldName);
                        }
                        m.appendChild(mTemplateFactory.createXslElement("value-of",
                                                                        "select",
                                                                        fldName));
                    }
                    else {
                        XDOFormulaHelper.OP operator =
                            XDOFormulaHelper.getFormulaOperatror(formulaNode);
                        // Formulas with a recognised operator are evaluated against the longest
                        // shared measure context. Other formula nodes fall back to the plain field
                        // value.
                        if (operator != null) {
                            Element expr = null;
                            expr =
                                    XDOFormulaHelper.evaluateFormulaExpression(mXslDoc,
                                                                           formulaNode,
                                                                           longestCtxPath,
                                                                           ".",
                                                                           null);
                            m.appendChild(expr);
                        }
                        else {
                            m.appendChild(mTemplateFactory.createXslElement("value-of",
                                                                            "select",
                                                                            fldName));
                        }
                    }
                }
            } else {
                // get cumsum row in extra context variable
                for (int i = 0; i < numMeasure; i++) {
                    // Work-table cells already hold computed values, so each measure here just
                    // copies the matching m[n] of the current derived row.
                    Element m = mTemplateFactory.createElement(TagDef.M[i+1]);
                    tr.appendChild(m);
                    String m_sel = "m["+ (i+1) + "]";
                    XDOFieldInfo mf =
                        mMeasureInfoMap.get(new Integer(i));
                    XDODataUtility du = mf.getDataUtility();
                    // Copies the hyperlink from the derived cell's href attribute. m_sel is still
                    // "m[i+1]" at this point.
                    if (du != null && du.hasUrl())
                    {
                        m.appendChild(mTemplateFactory.createAttribute("href",
                            m_sel + "/@href"));
                    }
                    // The column index is offset by m_rcnt so it matches the absolute indices held
                    // in mRunningTotalIndices. For example, level 1, measure 1 uses variable name
                    // "V_1_1".
                    m_sel = getRunningTotalMeasureSelect(m_rcnt+i, "V_"+level+"_"+(i+1));
                    m.appendChild(mTemplateFactory.createXslElement("value-of",
                                                                    "select",
                                                                    m_sel));
                }   
            }
            // Sort elements must come before the row inside the for-each, so applySortIfAny
            // appends them first and tr last.
            applySortIfAny(f, tr, ctxVar != null, level);
        }
        else {
            dd.appendChild(tr);
        }
    }

    boolean isRunningTotalColumn(int j)
    {
        return mRunningTotalIndices.contains(j);
    }

    /**
     * Turns an absolute column index back into a 1-based measure cell. For example, with m_rcnt =
     * 2 and j = 2 this gives "m[1]"; if 2 is a running-total column it becomes
     * xdoxslt:offset_variable($_XDOCTX, 'V_1_1', m[1]) for varName "V_1_1".
     */
    String getRunningTotalMeasureSelect(int j, String varName)
    {
        String retSelect = "m["+ (j-m_rcnt+1) + "]";
        if (isRunningTotalColumn(j))
        {
            retSelect = "xdoxslt:offset_variable($_XDOCTX, \'" + varName +
                        "\', "+ retSelect+")";
        }
        return retSelect;
    }

    /**
     * Builds, per level key, the sorted set of non-empty Field texts under each total row. A level
     * without such fields gets no entry, and a null argument leaves the current map untouched.
     * makeWorkTableDetailRow reads this map, so this must run first.
     */
    public void makeSubtotalRowsCoveredFields(Map<Integer, XMLElement> totalRows)
    {
        if (totalRows != null) {
            mTotalRowCoveredFields = new TreeMap<Integer, Set<String>>();
            // loop totalRows
            for (Map.Entry<Integer,XMLElement> ent: totalRows.entrySet()) {
                Integer key = ent.getKey();
                XMLElement totalRow = ent.getValue();
                NodeList fields = totalRow.getElementsByTagName("Field");
                int fldCnt = fields.getLength();
                for (int i = 0; i < fldCnt; i++) {
                    String path = ((XMLElement)fields.item(i)).getText();
                    if (path != null && path.length() > 0) {
                        Set<String> coveredPaths = mTotalRowCoveredFields.get(key);
                        if (coveredPaths == null) {
                            mTotalRowCoveredFields.put(key, new TreeSet<String>());
                            coveredPaths = mTotalRowCoveredFields.get(key);
                        }
                        coveredPaths.add(path);
                    }
                }
            }
        }
    }

    /**
     * Wraps one detail row in an xsl:for-each over contextSelection inside an xsl:variable named
     * outPutVar. At transform time the variable therefore holds one computed tr per selected node.
     */
    public Element createWorkTableVariable(String contextSelection,
                                           String outPutVar,
                                           int level)
    {
        Element var = this.mTemplateFactory.createXslElement("variable",
                                                             "name",
                                                             outPutVar);
        Element forEach =
            this.mTemplateFactory.createXslElement("for-each", "select",
                                                   contextSelection);
        var.appendChild(forEach);
        Element tRow = this.makeWorkTableDetailRow(level);
        forEach.appendChild(tRow);
        return var;
    }

    /**
     * Builds the work-table tr. There is one m cell per measure, in measure order, followed by one
     * cell per mTgtFieldIndexMap key and one per remaining covered field of this level. The cell
     * positions are recorded in the index maps that other methods read later.
     */
    protected Element makeWorkTableDetailRow(int level)
    {
        int measureCnt = this.mMeasureInfoMap.size();
        // This is the live set held in mTotalRowCoveredFields, so removing from it changes what
        // later callers see for this level.
        Set<String> converedFields =
            this.mTotalRowCoveredFields.get(level);
        Element tr = this.mTemplateFactory.createElement("tr");
        mModelLeafRow = tr;
        for (int i=0; i<measureCnt; i++)
        {
            Element m = mTemplateFactory.createElement(TagDef.M[i+1]);
            tr.appendChild(m);
            XDOFieldInfo mf = mMeasureInfoMap.get(new Integer(i));
            XMLElement formulaNode =  mf.getFormulaNode();
            String isCumsum = formulaNode == null ? null : formulaNode.getAttribute("runningTotal");
            // A formula marked runningTotal="true" is recorded under its 1-based position.
            if ("true".equals(isCumsum)) {
                this.setRunningTotalInfo(i, mf.getFieldPath());
            }
            String contextPath;
            Element expr = null;
            XMLElement formulaLiteral = null;
            // Positional formulas and literal formulas skip expression evaluation and are emitted
            // directly in the else branch below.
            boolean bIsPositionalFunction = XDOFormulaHelper.isPositionalFunction(formulaNode);
            if (!bIsPositionalFunction)
                 formulaLiteral = XDOFormulaHelper.getFormulaLiteral(formulaNode);
            contextPath = getModelInstanceContextPath();
            if (formulaNode != null && !bIsPositionalFunction && formulaLiteral == null) {
                try {
                    // Formula expressions bind relative to the current context, and the URL lookup
                    // below uses the same path.
                    contextPath = this.mCurrContextPath;
                    expr = XDOFormulaHelper.evaluateFormulaExpression(mXslDoc,
                                                                      formulaNode,
                                                                      contextPath,
                                                                      ".",
                                                                      null);
                    // A formula that yields no expression falls back to its field value. Its field
                    // is dropped from the covered set so it does not get a second trailing cell,
                    // and its column is recorded as a used field.
                    if (expr == null) {
                        String usedField = mf.getFieldPath();
                        if (converedFields != null)
                            converedFields.remove(usedField);
                        addUsedField(level, i, mf.getFieldPath());
                    }
                    else
                        mf.setFormulaField(true);
                    if (expr != null) {
                        // The cell stores the expression tree in a local variable, evaluates it
                        // through the evalExpr template into $val, and then outputs $val.
                        String formulaName = "formulaNode";
                        Element formulaVar = mTemplateFactory.createXslElement("variable",
                                                                               "name",
                                                                               formulaName);
                        formulaVar.appendChild(expr);
                        m.appendChild(formulaVar);
                        String varValName = "val";
                        Element varVal = mTemplateFactory.createXslElement("variable",
                                                                           "name",
                                                                           varValName);
                        m.appendChild(varVal);
                        Element callTemp = mTemplateFactory.createCallTemplate("evalExpr");
                        varVal.appendChild(callTemp);
                        callTemp.appendChild(mTemplateFactory.createWithParam("exprNode",
                                                                              "$" +
                                                                              formulaName +
                                                                              "/expr"));
                        m.appendChild(mTemplateFactory.createXslElement("value-of",
                                                                        "select",
                                                                        "$" +
                                                                        varValName));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            String path = mf.getFieldPath();
            String lf = XDOUtil.getContextualBinding(this.mCurrContextPath, path);
            // Every non-positional, non-literal measure registers its derived path as "m[i+1]" for
            // sorting and for makeFormulaFieldCell, even when a formula expression fills the cell.
            if (!bIsPositionalFunction && formulaLiteral == null) {
                lf += filterEmptyElement;
                mf.setDerivedPath(lf);
                mSortFieldMap.put(lf, "m["+ (i+1) + "]");
                this.mFormulaFieldIndexMap.put(lf, "m["+ (i+1) + "]");
                if (expr == null || formulaNode == null) {
                    m.appendChild(mTemplateFactory.createXslElement("value-of",
                                                                    "select",
                                                                    lf));
                }
            } else {
                String sel = null;
                if (bIsPositionalFunction) {
                    sel = "position()";
                    m.appendChild(mTemplateFactory.createXslElement("value-of",
                                                                    "select",
                                                                    "position()"));
                } else {
                    String type = formulaLiteral.getAttribute("type");
                    sel = formulaLiteral.getText();
                    // Literal formulas become constants. A "number" literal 5 yields number(5);
                    // any other type is quoted, so abc yields 'abc'.
                    if ("number".equals(type))
                        sel = "number(" + sel + ")";
                    else
                        sel = "'" + sel + "'";
                    m.appendChild(mTemplateFactory.createXslElement("value-of",
                                                                    "select",
                                                                    sel));
                }
            }
            XDODataUtility du = mf.getDataUtility();
            // The URL is made relative to the model-instance path, or to the current context when
            // a formula expression was evaluated.
            String urlVal =
                du.getContextualUrl(contextPath);
            if (urlVal != null && urlVal.length() > 0) {
                m.setAttribute("href", urlVal);
            }
        }
        // Extra cells continue numbering after the measures. With 3 measures, the first target
        // field is M[4].
        int h = measureCnt + 1;
        for(Map.Entry<String, Integer> ent: mTgtFieldIndexMap.entrySet())
        {
          String lf = XDOUtil.getContextualBinding(this.mCurrContextPath, ent.getKey());
          Element m = mTemplateFactory.createElement(TagDef.M[h]);
          tr.appendChild(m);
          m.appendChild(mTemplateFactory.createXslElement("value-of", "select", lf));
          h++;
        }
        // Each remaining covered field gets the next cell, and its position is stored per level.
        // For example, 3 measures, one target field and covered field "A/B" gives M[5] and the
        // entry "A/B" → "5".
        if (converedFields != null) {
            Iterator<String> it = converedFields.iterator();
            Map<String, String> lvlDerivedFieldIndexMap = mDerivedFieldIndexMap.get(level);
            if (lvlDerivedFieldIndexMap == null) {
                lvlDerivedFieldIndexMap = new TreeMap<String, String>();
                mDerivedFieldIndexMap.put(level, lvlDerivedFieldIndexMap);
            }
            while(it.hasNext())
            {
                String fld = it.next();
                String lf = XDOUtil.getContextualBinding(this.mCurrContextPath, fld);
                Element m = mTemplateFactory.createElement(TagDef.M[h]);
                tr.appendChild(m);
                m.appendChild(mTemplateFactory.createXslElement("value-of", "select", lf));
                lvlDerivedFieldIndexMap.put(fld, String.valueOf(h));
                h++;
            }
        }
        return tr;
    }

    /**
     * Returns an m cell whose simple expression reads the field's precomputed cell from the work
     * table, such as $<derived set name>/tr/m[2]. Returns null for fields that are not formula
     * fields. It depends on makeWorkTableDetailRow having stored the derived path and its index.
     */
    private Element makeFormulaFieldCell(XDOFieldInfo fldInfo,
                                         XMLElement formulaNode)
    {
        Element formulaField = null;
        if (fldInfo.isFormulaField())
        {
            String fldKey = fldInfo.getDerivedPath();
            String f0 = this.mFormulaFieldIndexMap.get(fldKey);
            String derivedField = "$" + this.mDerivedCtxSetName + "/tr/" + f0;
            Element formulaExpr =
                XDOFormulaHelper.makeSimpleExpressionNode(this.mXslDoc,
                                                          formulaNode,
                                                          derivedField);
            formulaField = (XMLElement)mTemplateFactory.createElement("m");
            formulaField.appendChild(formulaExpr);
        }
        return formulaField;
    }
    

    /**
     * Adds a "str" subtotal row for the given level under parent, built from that level's target
     * row. Each cell is a formula result, an aggregate over ctxPath or the group, a literal or a
     * label. When no target row exists for the level, nothing is appended.
     */
    protected void attachAnalyticRow(int level,
                                     XMLElement parent,
                                     String ctxPath)
    {
        // Candidate cell count is the column-field count minus the level, plus one below the top
        // level. It is then capped by the target row's cell count, or set to zero when there are
        // no cells.
        int numCells = this.mColFieldInfoMap.size() - level;
        NodeList cellList = null;
        String TR = "tr";
        if (level > 0) {
            numCells += 1;
        }
        TR = "str";
        XMLElement tgtRow = this.mTgtSubtotalRows.get(new Integer(level));
        if (tgtRow == null) {
            return;
        }
        cellList = (tgtRow != null)?tgtRow.getChildrenByTagName("cell"):null;
        Element tr =
            mTemplateFactory.createElement(TR);
        parent.appendChild(tr);
        if (cellList == null || cellList.getLength() == 0) {
            numCells = 0;
        } else {
            if (cellList.getLength() < numCells) {
                numCells = cellList.getLength();
            }
        }
        Map<String, String> allColBoundIndexMap = new TreeMap<String, String>();
        for (int j = 0; j < numCells; j++) {
            // Maps cell j to its column field. At level 0 the index is j; deeper levels shift by
            // level - 1, so level 2, j = 0 uses column 1.
            int ind = level == 0? j: j + level -1;
            XDOFieldInfo fldInfo =
                mColFieldInfoMap.get(new Integer(ind));
            XMLElement formulaNode =
                fldInfo.getFormulaAtGroup(level);
            Element formulaFieldCell = makeFormulaFieldCell(fldInfo,
                                                            formulaNode);
            // The precomputed formula cell is only usable when the row reads from the derived
            // work-table variable.
            if (formulaFieldCell != null && ctxPath.startsWith("$DERIVED_CTXSET"))
                tr.appendChild(formulaFieldCell);
            else {
                String fldName    = fldInfo.getBindField();
                Element cellExpr = null;
                if (formulaNode != null) {
                    String fieldPath = fldInfo.getFieldPath();
                    // The bound column index is relative to the measures. With m_rcnt = 1, j = 1
                    // at level 0 gives 1. The first index seen for a field path is kept.
                    if (level == 0)
                        ind = j-m_rcnt+1;
                    else
                        ind = j+level-m_rcnt;
                    allColBoundIndexMap.put(XDOFormulaHelper.BoundColumnIndex,
                                            String.valueOf(ind));
                    if (allColBoundIndexMap.get(fieldPath) == null) {
                        allColBoundIndexMap.put(fieldPath, String.valueOf(ind));
                    }

                    boolean isEmptyFormula =
                        XDOFormulaHelper.isEmptyFormula(formulaNode);
                    XMLElement colFunctor = null;
                    if (!isEmptyFormula) {
                        XMLElement functor =
                            XDOFormulaHelper.getFormulaFunctor(formulaNode);
                        
                        if (functor != null) {
                            // Looks up the column functor by the row's cell count adjusted for
                            // level, then by count - 1 at level 0, then by the absolute column ind
                            // + m_rcnt.
                            Integer index = level == 0? numCells:numCells+level-1;
                            colFunctor =
                                    mColRealFunctor.get(index);
                            if (colFunctor == null) {
                                index = level == 0? numCells-1:numCells+level-1;
                                colFunctor =
                                        mColRealFunctor.get(index);
                                if (colFunctor == null) {
                                    colFunctor =
                                            mColRealFunctor.get(ind+m_rcnt);
                                }
                                    
                            }
                            XMLElement firstParam = null;

                            if (functor != null)
                                firstParam =
                                        (XMLElement)functor.getChildrenByTagName("parameter").item(0);
                            if (firstParam != null) {
                                String aggregateContextField = XDOFormulaHelper.BIND_TO_CONTEXT_FIELD;
                                // The first functor parameter binds to the context field only when
                                // a column functor exists, and not for current-group() above the
                                // last row level.
                                if (colFunctor == null)
                                    firstParam.setAttribute(aggregateContextField,
                                                            "false");
                                else {
                                    if ("current-group()".equals(ctxPath) && level < m_rcnt)
                                        firstParam.setAttribute(aggregateContextField,
                                                                "false");
                                    else
                                        firstParam.setAttribute(aggregateContextField,
                                                                "true");
                                }
                            }
                        

                        }
                        // While unused predicates remain and no column functor applies, the
                        // formula is evaluated with those filters, unless the row reads the
                        // already filtered work table.
                        if (this.mUnusedPredicateMap != null &&
                            colFunctor == null &&
                            !ctxPath.startsWith("$DERIVED_CTXSET")) {
                            cellExpr =
                                    XDOFormulaHelper.evaluateFilteredFormulaExpression(mXslDoc,
                                                                                   formulaNode,
                                                                                   mModelInstanceContextPath,
                                                                               ctxPath,
                                                                               mUnusedPredicateMap,
                                                                                   true);
                        } else {
                            cellExpr =
                                    XDOFormulaHelper.evaluateFormulaExpression(mXslDoc,
                                                                           formulaNode,
                                                                           mModelInstanceContextPath,
                                                                           ctxPath,
                                                                           allColBoundIndexMap);
                        }

                    }
                }
                XMLElement measureCell =
                    (XMLElement)mTemplateFactory.createElement("m");                 
                if (cellExpr != null) {
                    measureCell.appendChild(cellExpr);
                }
                tr.appendChild(measureCell);
                // With no cells numCells is zero, so this branch is reached only through the loop
                // guard.
                if (cellList == null || cellList.getLength() == 0) {
                    continue;
                 }
                 XMLElement cell = (XMLElement)cellList.item(j);
                 NodeList funcs = cell.getChildrenByTagName("func");
                 String filterExcludeEmpty = "[.!=\'\']";
                 String fldPath = fldInfo.getFieldPath();

                 if (funcs != null && funcs.getLength() > 0) {
                    // A cell's first func names the aggregate. "formula" is replaced by the
                    // formula's operator name in lower case, when it has one.
                    String fun = ((XMLElement)funcs.item(0)).getText();
                    if ("formula".equals(fun) && formulaNode != null) {
                        XDOFormulaHelper.OP oper =
                            XDOFormulaHelper.getFormulaOperatror(formulaNode);
                        if (oper != null)
                            fun = oper.name().toLowerCase();
                    }
                    String[] offsetPaths =
                        XDOUtil.pathDifferenceOffsets(this.mCurrContextPath,
                                                      fldPath);

                    // offsetPaths[2] starts with a separator when it is not empty, and that
                    // separator is dropped here. When both offsets are empty, the bind field is kept.
                    if (offsetPaths[1].length() + offsetPaths[2].length() > 0)
                        fldName =
                            offsetPaths[1] + ((offsetPaths[2].length() > 0) ? offsetPaths[2].substring(1) : "");
                    // Raw-field aggregates read the top-level $ctxSet or the current group,
                    // skipping empty values.
                    String arg =
                        (level==0? "$ctxSet/":"current-group()/") + fldName;
                    arg += filterExcludeEmpty;
                    String formulaFuncName = null;
                    if (formulaNode != null) {
                        XDOFormulaHelper.OP operator =
                            XDOFormulaHelper.getFormulaOperatror(formulaNode);
                        if (operator != null && cellExpr == null) {
                            // At level 0 over a context other than $ctxSet, the aggregate runs
                            // over this cell's column in ctxPath. For example, "max" gives
                            // xdoxslt:maximum(<ctxPath>/m[j+1]) and "average" gives sum(x) div
                            // count(x).
                            if (level == 0 && !"$ctxSet".equals(ctxPath)) {
                                String fld = ctxPath + "/" + "m["+ (j+1) + "]";
                                Element v = null;
                                if ("sum".equals(fun) || "count".equals(fun)) {
                                    v = mTemplateFactory.createXslElement("value-of", "select", fun + "(" + fld + ")");
                                }
                                else if ("average".equals(fun)) {
                                    v = mTemplateFactory.createXslElement("value-of", "select", "sum(" + fld + ") div count("+fld+")");
                                }
                                else if ("max".equals(fun) || "min".equals(fun)) {
                                    v = mTemplateFactory.createXslElement("value-of", "select", "xdoxslt:"+fun+"imum("+fld+")");
                                }
                                if (cellExpr != null) {
                                    cellExpr.appendChild(v);
                                } else
                                    measureCell.appendChild(v);
                            } else if (cellExpr == null) {
                                // Otherwise the formula is evaluated from the current context
                                // path, with the derived set name as its context.
                                String derivedCtx = this.getDerivedCtxSetName();
                                Element expr = null;
                                expr =
                                        XDOFormulaHelper.evaluateFormulaExpression(this.mXslDoc,
                                                                               formulaNode,
                                                                               mCurrContextPath,
                                                                               derivedCtx,
                                                                               null);
                                measureCell.appendChild(expr);
                            }
                        }
                    }
                    // formulaFuncName is never assigned, so this block runs for every cell that
                    // has a func.
                    if (formulaFuncName == null) {
                        String argv = arg;
                        String derivedCtx = "$" + this.mDerivedCtxSetName + "/" + "tr";
                        if ("formula".equals(fun) && formulaNode != null) {
                            XDOFormulaHelper.OP oper =
                                XDOFormulaHelper.getFormulaOperatror(formulaNode);
                            if (oper != null)
                                fun = oper.name().toLowerCase();
                        }
                        // Below the top level and outside XML data output, cells without an
                        // expression get the named aggregate. When ctxPath is the work table's tr,
                        // the aggregate reads derived column m[j]; otherwise it uses arg.
                        if (level > 0 &&
                            mModelContext.getRenderType() != TagDef.XML_DATA&&
                            cellExpr == null) {
                            if (derivedCtx.equals(ctxPath))
                                argv = derivedCtx + "/" + "m["+ j + "]";
                            if ("sum".equals(fun) || "count".equals(fun)) {
                                measureCell.appendChild(mTemplateFactory.createXslElement("value-of", "select", fun + "(" + argv + ")"));
                            }
                            else if ("average".equals(fun)) {
                                measureCell.appendChild(mTemplateFactory.createXslElement("value-of", "select", "sum(" + argv + ") div count("+argv+")"));
                            }
                            else if ("max".equals(fun) || "min".equals(fun)) {
                                measureCell.appendChild(mTemplateFactory.createXslElement("value-of", "select", "xdoxslt:"+fun+"imum("+argv+")"));
                            }
                        }
                        // A "formula" func whose operator could not be resolved shows the
                        // formula's first literal text.
                        if ("formula".equals(fun) && formulaNode != null) {
                            NodeList textList = formulaNode.getChildrenByTagName(("literal"));
                            XMLElement textLiteral = (XMLElement)textList.item(0);
                            if (textLiteral != null) {
                                String text = textLiteral.getText();
                                measureCell.addText(text);
                            }
                        } 
                        
                    }
                 } else {
                     // Cells without a func show the text of their first label.
                     NodeList labels = cell.getChildrenByTagName("label");
                     if (labels != null && labels.getLength() > 0) {
                         String text = ((XMLElement)labels.item(0)).getText();
                         measureCell.addText(text);
                     }
                 }
            }
        }
    }

    /**
     * create subtotal row/column and add it to the current row or column.
     *
     * @param isRow true - create subtotal-row
     *              false - create subtotal-column
     * @param currLoop parent row or column that subtotal will be added
     * @param dd subtotal
     * @param level level of the parent group
     * @return Subtotal node created if applicable.
     */
    @Override
    public Element processSubtotal(boolean isRow, Element currLoop,
                                           Element dd, int level)
    {
        Element d = null;
        // The number of nesting levels comes from the row or column level count.
        int lvlCnt = isRow? m_rcnt: m_ccnt;
        Integer key = new Integer(level);
        // The placement comes from the row subtotal style map for this level, for both rows and
        // columns.
        Map<String, String> prpMap = 
            this.mRowHeaderSubtotalStyle.get(key);
        String total_placement = (prpMap == null ? null :
                                      prpMap.get("subtotal"));
        // With no placement, or "none", dd is appended alone and the method returns null.
        if (total_placement == null || total_placement.length() == 0 ||
            "none".equals(total_placement)) { //nothing to create
            currLoop.appendChild(dd);
        } else {
            d = mTemplateFactory.createElement(TagDef.D[level+1]);
            XMLElement label = (XMLElement)mTemplateFactory.createElement("label");
            boolean bDispInline =(isRow && isSubtotalRowOutline() ||
                                  !isRow && isSubtotalColumnOutline());
            // prpMap is non-null here, because the placement came from it. A missing "text"
            // defaults to "Subtotal".
            String totalText = prpMap.get("text");
            if (prpMap != null && totalText == null)
                totalText = "Subtotal";
            label.addText(totalText);
            
            if (mModelContext.getRenderType() == TagDef.XML_DATA)
            {
                d.setAttribute("subtotalText", totalText);
            }
            // For XML data with indented row subtotals placed before, the label goes into the
            // group element dd rather than into the subtotal element.
            if (isRow && isSubtotalRowBeforeIndent() &&
                mModelContext.getRenderType() == TagDef.XML_DATA) {
                dd.appendChild(label);
            } else {
                d.appendChild(label);
            }
            if (mModelContext.getRenderType() == TagDef.XML_DATA &&
                ((isRow && isSubtotalRowIndent()) ||
                (!isRow && isSubtotalColumnIndent())))
            {
                Element indentElem = mTemplateFactory.createElement("indent");
                d.appendChild(indentElem);
            }
            // Nests one empty D element per deeper level so the subtotal spans all remaining
            // levels. For example, with 3 levels and level 0 this gives D[1] > D[2] > D[3]. For
            // columns the innermost element receives the summed subtotal widths of all measures.
            if (level < lvlCnt - 1) {
                // nest the remaining levels below d
                Element dTmp = d;
                for (int k=level+1; k<lvlCnt; k++) {
                    Element tmp = mTemplateFactory.createElement(TagDef.D[k+1]);
                    dTmp.appendChild(tmp);
                    dTmp = tmp;
                }
                if (!isRow) { //add subtotal-width 
                    int cumSubWidth = 0;
                    for (int k=0; k<this.m_mcnt; k++) {
                    XDOFieldInfo mf = mMeasureInfoMap.get(new Integer(k));
                    cumSubWidth += mf.getSubtotalWidth();
                    }
                    addWidthChild(dTmp, cumSubWidth);
                }
            }
            //if isRow and indent and renderType is XML data
            // add <v> with the group-by value to dd
            if (mModelContext.getRenderType() == TagDef.XML_DATA &&
                isSubtotalRowIndent() && isRow) {                       
                XMLElement vElem = (XMLElement)mTemplateFactory.createElement("v");
                // The v element repeats the group-by expression of the current loop, giving the
                // indented row its group value.
                String sel = currLoop.getAttribute("group-by");
                vElem.appendChild(mTemplateFactory.createXslElement("value-of", "select", sel));
                dd.appendChild(vElem);
            }
            // Placements starting with "after" put the subtotal after the group; every other
            // placement puts it before.
            if (total_placement != null && !total_placement.startsWith("after")) {
                currLoop.appendChild(d);
                currLoop.appendChild(dd);
            } else {
                currLoop.appendChild(dd);
                currLoop.appendChild(d);
            }
            // Placements ending in "indent" also label the column group itself. The label uses
            // subtotalLabel when column indent applies to XML data output.
            if (!isRow && total_placement != null && total_placement.endsWith("indent")) {
                String labelTag = "label";
                String colTotalText = prpMap.get("text");
                if (prpMap != null && colTotalText == null)
                    colTotalText = "Subtotal";
                if (isSubtotalColumnIndent() &&
                    mModelContext.getRenderType() == TagDef.XML_DATA)
                    labelTag = "subtotalLabel";
                XMLElement colLabel = (XMLElement)mTemplateFactory.createElement(labelTag);
                colLabel.addText(colTotalText);
                dd.appendChild(colLabel);
            }
            if (total_placement != null && total_placement.startsWith("after"))
                bIsSubtotalRowAfter = true;
            // delete properties
            if (prpMap != null) {
                // These keys are removed from the shared style map, so a later call for the same
                // level finds no placement and appends dd alone.
                prpMap.remove("subtotal");
                prpMap.remove("preview-row");
                prpMap.remove("display-inline");
            }
        }
        return d;
    }

    /**
     * Appends one xsl:sort per sorted measure to forEach, ordered by priority, and then appends
     * tr. XSLT requires xsl:sort to precede the other content of a for-each.
     */
    @Override
    public void applySortIfAny(Element forEach,
                               Element tr,
                               boolean hasContextVar,
                               int level)
    {
        TreeMap<Integer,XDOFieldInfo> sorts = new TreeMap<Integer,XDOFieldInfo>();
        int numMeasure = mMeasureInfoMap.size();
        for (int i = 0; i < numMeasure; i++) {
            XDOFieldInfo mf = mMeasureInfoMap.get(new Integer(i));
            String sortOrder = mf.getSortOrder();
            if (sortOrder != null && sortOrder.length() > 0) {
                Integer pri = Integer.valueOf("0");
                String sortPriority = mf.getSortPriority();
                int intPri = 0;
                // Measures without a priority, or with a negative one, are shifted past explicit
                // priorities while keeping measure order. No priority on measure 2 gives key 999 +
                // 2 = 1001. A measure that maps to an existing key replaces the earlier entry.
                if (sortPriority == null || sortPriority.length() == 0)
                    intPri = -1;
                else {
                    intPri = Integer.parseInt(sortPriority);
                    pri = intPri;
                }
                if (intPri < 0) {
                    pri = intPri = intPri + 1000 + i;
                }

                sorts.put(pri,
                        mf);
            }
        }
        for (Map.Entry<Integer,XDOFieldInfo> ent: sorts.entrySet()) {
            XDOFieldInfo fldInfo = ent.getValue();
            String order = fldInfo.getSortOrder();
            // Sorts on the derived path set by makeWorkTableDetailRow, or on the field name when
            // none was set.
            String sortSelect = fldInfo.getDerivedPath();
            if (sortSelect == null || sortSelect.length() == 0)
                sortSelect = ent.getValue().getFieldName();
            if (bNeedDerivedContextModel) {
                String mappedSelect = mSortFieldMap.get(sortSelect);
                if (mappedSelect != null)
                    sortSelect = mappedSelect;
            }
            String fType =
                ent.getValue().getFieldType();
            // Formula measures in XML data output with no row levels sort on their formula column
            // cell, m[index+1].
            if (order != null && fldInfo.isFormulaField() && m_rcnt == 0 &&
                mModelContext.getRenderType() == TagDef.XML_DATA) {
                int sortKey = fldInfo.getFormulaColumnIndex();
                sortSelect = "m[" + (sortKey+1) + "]";
            }
            Element sortElem = mTemplateFactory.createXslElement("sort", "select", sortSelect);
            if (order != null)
                sortElem.setAttribute("order", order);
            // Text fields keep XSLT's default data type; any other field type is written as
            // data-type.
            if (fType != null && !"text".equals(fType)) { //data-type
                sortElem.setAttribute("data-type", fType);
            }
            
            forEach.appendChild(sortElem);
        }
        forEach.appendChild(tr);
    }

    /**
     * Records the field's 1-based column under its level, replacing any earlier column for the
     * same path.
     */
    void addUsedField(int level, int colIndex, String fieldPath)
    {
        Map<String, Integer> mappedValues = mFieldIndices.get(level);
        if (mappedValues == null) {
            mappedValues = new TreeMap<String,Integer>();
            mFieldIndices.put(level, mappedValues);
        }
        mappedValues.put(fieldPath, colIndex+1);
    }

    public void setColRealFunctor(Map<Integer,XDOElement> functors)
    {
        this.mColRealFunctor = functors;
    }

    public void setTgtSubtotalRows(Map<Integer, XMLElement> tgtSubtotalRows)
    {
        this.mTgtSubtotalRows = tgtSubtotalRows;
    }
    public void setSortFieldMap(Map<String, String> sortFieldMap)
    {
        this.mSortFieldMap = sortFieldMap;
    }

    /**
     * Stores the column as 1-based, so index 0 is kept under key 1.
     */
    public void setRunningTotalInfo(int colIndex, String refPath)
    {
        mCumsumIndices.put(colIndex+1, refPath);
    }

    public void setCumsumIndices(Map<Integer,String> cumsumIndices)
    {
        mCumsumIndices = cumsumIndices;
    }

    public void setModelLeafRow(Element modelLeafRow)
    {
        mModelLeafRow = modelLeafRow;
    }

    public Element getModelLeafRow()
    {
        return mModelLeafRow;
    }

    public Element getModelLeafExtensionRow()
    {
        return mModelLeafExtensionRow;
    }

    /**
     * Returns null for a level whose work-table row added no covered fields.
     */
    public Map<String, String> getDerivedFieldIndexMap(int level)
    {
        return mDerivedFieldIndexMap.get(level);
    }
}
