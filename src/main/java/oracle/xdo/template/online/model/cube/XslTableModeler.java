/*
 * Turns a table design element into an XSLT-ready hypercube model plus its decoration.
 * prepareTableInfo walks the ColumnCell children first. Columns with repeatWith become row levels
 * and the others become measures. Paths, formulas, running totals, URLs, widths, sort settings and
 * conditional formatting go into shared maps, and the common context path is derived from them.
 * createHypercubeModel then calls makeHypercubeModel, which uses those maps to build the
 * tree-model (context and work-table variables, filters, nested for-each-group loops from
 * makeForEach) and a tree-decoration section (header labels, cell decorators, subtotal rows,
 * conditional formatting). Because all of this passes through instance fields, prepareTableInfo
 * must run before makeHypercubeModel, and generateModel and transformTreeModel build separate
 * documents.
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
import oracle.xdo.template.online.model.dom.XDOColumnCell;
import oracle.xdo.template.online.model.shared.XDOElement;
import oracle.xdo.template.online.model.util.RepeaterHelper;
import oracle.xdo.template.online.model.util.TableModelInstanceContext;
import oracle.xdo.template.online.model.util.XDODataUtility;
import oracle.xdo.template.online.model.util.XDOFieldInfo;
import oracle.xdo.template.online.model.util.XDOFilterHelper;
import oracle.xdo.template.online.model.util.XDOFormulaHelper;
import oracle.xdo.template.online.model.util.XDOModelStateManager;
import oracle.xdo.template.online.model.util.XDOUtil;
import oracle.xdo.template.online.model.util.XDOXsltHelper;
import oracle.xdo.template.online.model.util.XslModelContext;
import oracle.xdo.template.online.model.util.XslTemplateFactory;
import oracle.xdo11g.parser.v2.XMLDocument;
import oracle.xdo11g.parser.v2.XMLDocumentFragment;
import oracle.xdo11g.parser.v2.XMLElement;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

/** XslTableModeler is to transform a Table object into a set of subtotal rows and a rectangular cube.
 *  It will process the hierarchy of this table, and attach styling to each node.
 */
public class XslTableModeler extends XslHypercubeModeler {
    /**
     * Shared logger for every instance; severe messages report failed preparation or model
     * building, and warnings report filters that have no values.
     */
    static protected Logger sLog = XDOLoggerManager.getLogger("oracle.xdo.template.online.model.util");


  /**
   * Attribute name under which generated attribute-set names are stored on label-decorator and
   * decorator elements when the render type is not XML_DATA.
   */
  protected static String mATTR_SET = "attrSet";

  /**
   * Positive value of the first previewRows table property; it stays 0 when that property is
   * missing, empty, zero or negative.
   */
  int mPreviewNumber = 0;

  /**
   * Quoted cumulative-variable names such as 'V_0_2' registered by makeForEachMeasureRow;
   * makeHypercubeModel emits a set_variable reset to '0' for each one, and duplicates are kept.
   */
  List<String> mCumVarList = new ArrayList();

  /**
   * Text form of mPreviewNumber, kept as read from the property so it can be reused without
   * reformatting.
   */
  String mPreviewNumberStr = "";
  /**
   * Becomes true once any column has a conditionalFormatting child holding at least one condition,
   * and is never reset by prepareTableInfo.
   */
  boolean bHasLocalConditionalFormatting = false;
  /**
   * Set when any column carries a non-empty url property.
   */
  boolean bHasColUrl = false;
  /**
   * Flat for-each over measure rows, built only when the table has no grouped columns.
   */
  Element mGlobalForEachLoop = null;
  /**
   * The ctxSet variable from makeHypercubeModel; once set, getTableContextSelect returns its
   * select instead of mModelInstanceSelect.
   */
  Element mTableCtxVariable = null;
  /**
   * True when a derived work table of tr rows is needed, for example for a keyed running total
   * outside XML_DATA, a sorted formula, or a top/bottom-N filter; makeHypercubeModel also forces
   * it on.
   */
  boolean bNeedDerivedContextModel = false;
  boolean bRunningTotalsOnLocalScope = false;
  /**
   * Zero-based indexes over all columns (grouped and measure) of the running-total columns; the
   * TreeSet keeps them sorted and unique.
   */
  Set<Integer> mRunningTotalIndices = new TreeSet();
  /**
   * Column index to the bind path that du.getBindPath returned after a url property was prepared;
   * empty url values are recorded too.
   */
  Map<Integer, String> mColUrlReqBindFields = new TreeMap();
  /**
   * Column index to the formula field of a running-total formula that is not real-valued.
   */
  Map<Integer, String> mColKeyedCumsumFields = new TreeMap();
  /**
   * Property children of the table element, kept by prepareTableInfo for getTableProperties.
   */
  NodeList mTableProperties = null;
  List<String> mXPathList = new ArrayList();
  /**
   * Maximal closure of all detail, group and enclosing repeater context paths; it becomes both the
   * current and the model instance context path.
   */
  String mTableDetailsContextPath = null;
  String mCurrentCtxVarName = "";
  /**
   * Column index to the formula element, for columns whose formula isRealValuedFunction accepts; a
   * non-empty map together with grouped columns forces the ctxSet work table.
   */
  Map<Integer, XDOElement> mColRealFunctor = new HashMap();
  Map<String, Map<String, String>> mCellTextAttrSetMap = new HashMap();
  Map<String, Map<String, String>> mCellStyleAttrSetMap = new HashMap();
  Map<String, Map<String, String>> mCellValAttrSetMap = new HashMap();
  /**
   * One width string per column in document order, covering grouped and measure columns; entries
   * are null when a column has no width.
   */
  List<String> mFieldWidthList = null;
  /**
   * Creates the xsl:variable, call-template and with-param elements in the XSL document for
   * filters and top/bottom-N selection.
   */
  XslTemplateFactory mFac = null;
  /**
   * The tr built by makeForEachMeasureRow when it reads from a derived work table instead of
   * $ctxSet.
   */
  Element mDerivedModelLeafRow = null;
  /**
   * Name of the named template invoked for top-N and bottom-N filters;
   * setNeedForTopElementsTemplate is called whenever it is used.
   */
  String mGenTopElements = "generateTopElements";
  /**
   * Level to a map from field path to the 1-based column index, filled by addUsedField and read by
   * getRunningTotalFieldRefIndex.
   */
  Map<Integer, Map<String, Integer>> mFieldIndices = new TreeMap();
  /**
   * 1-based column index to the field path a running-total column refers to, filled by
   * setRunningTotalInfo.
   */
  Map<Integer, String> mCumsumIndices = new TreeMap();

  /**
   * Creates the per-level map on first use and stores the path with a 1-based index, so
   * addUsedField(1, 2, "/A/B") records 3 under level 1; recording the same path again at that
   * level overwrites the index.
   */
  void addUsedField(int level, int colIndex, String fieldPath) {
    Map<String, Integer> mappedValues = mFieldIndices.get(level);
    if (mappedValues == null) {
      mappedValues = new TreeMap();
      mFieldIndices.put(level, mappedValues);
    }
    mappedValues.put(fieldPath, colIndex + 1);
  }

  /**
   * Returns the select of the ctxSet variable once makeHypercubeModel has created it, which
   * happens for non-HTML rendering with a non-empty context path; otherwise it returns the
   * tree-model instance path.
   */
  String getTableContextSelect() {
    String sel = mModelInstanceSelect;
    if (mTableCtxVariable != null) {
      sel = mTableCtxVariable.getAttribute("select");
    }
    return sel;
  }

  /**
   * Stores the index shifted by one so it uses the same 1-based numbering as addUsedField.
   */
  void setRunningTotalInfo(int colIndex, String refPath) {
    mCumsumIndices.put(colIndex + 1, refPath);
  }

  /**
   * Takes the path recorded for colIndex+1 and returns the 1-based column index under which that
   * path was registered at this level, as a string. Example: setRunningTotalInfo(1, "/R/X") and
   * addUsedField(0, 0, "/R/X") make getRunningTotalFieldRefIndex(0, 1) return "1". The result is
   * null when the level has no fields or no path was recorded.
   */
  String getRunningTotalFieldRefIndex(int level, int colIndex) {
    String retIndex = null;
    Map<String, Integer> mappedValues = mFieldIndices.get(level);
    if (mappedValues != null) {
      String retPath = mCumsumIndices.get(colIndex + 1);
      if (retPath != null && retPath.length() > 0) {
        retIndex = mappedValues.get(retPath).toString();
      }
    }
    return retIndex;
  }

  /**
   * j is the zero-based column index as counted by prepareTableInfo across all columns.
   */
  void setRunningTotalColumn(int j) {
    mRunningTotalIndices.add(j);
  }

  public Set<Integer> getRunningTotalIndices() {
    return mRunningTotalIndices;
  }

  boolean isRunningTotalColumn(int j) {
    return mRunningTotalIndices.contains(j);
  }

  /**
   * Converts a column index into a 1-based measure position by subtracting the grouped-column
   * count m_rcnt. For example, m_rcnt=2 and j=3 give "m[2]". For a running-total column the select
   * is wrapped in xdoxslt:offset_variable with varName placed inside single quotes.
   */
  String getRunningTotalMeasureSelect(int j, String varName) {
    String retSelect = "m[" + (j - m_rcnt + 1) + "]";
    if (isRunningTotalColumn(j)) {
      retSelect = "xdoxslt:offset_variable($_XDOCTX, '" + varName + "', " + retSelect + ")";
    }
    return retSelect;
  }

  /**
   * Reads the DataType children of the first element child of the state manager's DOM document and
   * registers them as field types. It caches the resulting map in mFieldTypeMap and creates the
   * XSL element factory over xslDoc.
   */
  public XslTableModeler(XslModelContext modelContext, XMLDocument xslDoc,
                         XDOModelStateManager mgr) {
    super(modelContext, xslDoc, mgr);
    mFieldWidthList = new ArrayList();
    XMLDocument doc = mgr.getDomDocumentNode();
    Node rt = doc.getFirstChild();

    // Skips leading non-element nodes, such as comments or processing instructions, to reach the
    // document element.
    for (; !(rt instanceof Element); rt = rt.getNextSibling());

    NodeList typeList =
        ((XMLElement)rt).getChildrenByTagName("DataType");
    mgr.registerFieldTypes(typeList);
    mFieldTypeMap = mgr.getFieldTypeMap();
    mFac = new XslTemplateFactory(xslDoc);
  }

    /**
     * One entry per column in document order, filled during prepareTableInfo.
     */
    public List<String> getFieldWidthList()
    {
        return mFieldWidthList;
    }

    public NodeList getTableProperties()
    {
        return mTableProperties;
    }

    public Map<Integer, XDOFieldInfo> getColFieldInfoMap(){
        return mColFieldInfoMap;
    }
 
  /**
   * Stores the first Row child of parent as the subtotal row for this level. Level 0 is the
   * table's own total row, and level i+1 is the row of the grouped column at index i. A later call
   * for the same level replaces it, and nothing is stored when parent is null or has no Row.
   */
  private void setAnalyticRowIfAny(int level, XMLElement parent){
     if(parent != null){
        NodeList li = parent.getChildrenByTagName("Row");
        XMLElement row = null;
        if(li != null && li.getLength()>0){
            row = (XMLElement)li.item(0);
            mSubtotalRows.put(new Integer(level), row);
        }
     }
  }
  
  /**
   * Collects per-column information and returns the model instance context path, or null when
   * there are no columns or an exception was caught. Grouped columns are keyed by group ordinal in
   * mRowFieldInfoMap, measures by measure ordinal in mMeasureInfoMap, and every column by its
   * index in mColFieldInfoMap. The counts end up in m_rcnt and m_mcnt.
   */
  private String prepareTableInfo(XMLElement node) throws XDOEngineException {
    NodeList tblColumns = node.getChildrenByTagName("ColumnCell");
    int numCols = tblColumns.getLength();
    // With no ColumnCell children the table yields null, which createHypercubeModel treats as
    // nothing to build.
    if (numCols == 0) return null;
    String ctxPath = "";

    // The table-level Row becomes subtotal row 0, the grand-total row.
    setAnalyticRowIfAny(0, node);
      
    String parentRepeaterPath =
      RepeaterHelper.getCurrentRepeaterContextPath(node);
    // Must run before the column loop: it moves table-wide conditions into the columns'
    // conditionalFormatting, which the loop then inspects.
    transformGlobalConditionalFormatting(node);
    mTableProperties = node.getChildrenByTagName("Property");

    // Only the first previewRows property is examined because of the break. A non-numeric value
    // throws NumberFormatException outside the try block, and createHypercubeModel wraps it in
    // XDOEngineException.
    for (int p = 0; p < mTableProperties.getLength(); p++) {
      Element prop = (Element)mTableProperties.item(p);
      String key = prop.getAttribute("key");
      String val = prop.getAttribute("value");

      if (!"previewRows".equals(key))
        continue;

      if (val != null && val.length() > 0) {
        int v = Integer.parseInt(val);
        if (v > 0) {
          mPreviewNumber = Integer.parseInt(val);
          mPreviewNumberStr = val;
        }
      }

      break;
    }

    // fldPaths is keyed by measure ordinal and bindPaths by column index; bindPaths feeds the
    // contextual bind fields computed after the loop.
    Map<Integer, String> fldPaths = new TreeMap();
    Map<Integer, String> bindPaths = new TreeMap();

    List<String> fldParentPaths = new ArrayList();
    List<String> tableDetailsFieldCtxPaths = new ArrayList();

    int numGroups = 0;
    int numMeasures = 0;

    // Fields referenced by padded conditions; the sorted set collapses duplicates and fixes the
    // order in which extra target indexes are assigned after the loop.
    Set<String> condFields = new TreeSet();
    boolean bPrepareFailed = false;
    try {
      // A fresh map per call, so group infos from an earlier table are not mixed in.
      mRowFieldInfoMap = new TreeMap();
      // Global variables are registered per table, so none is left from an earlier one.
      XDODataUtility.getGlobalVarMap().clear();

      Map<String, String> fldTypeMap = mModelMgr.getFieldTypeMap();

      for (int i = 0; i < numCols; i++) {
        XDOFieldInfo fldInfo = new XDOFieldInfo();

        // Registered before anything else so the column keeps an entry even if a later step for it
        // throws.
        mColFieldInfoMap.put(new Integer(i), fldInfo);

        XDOColumnCell col = (XDOColumnCell)tblColumns.item(i);

        // Once one column has conditions the flag stays true and later columns are not checked.
        if (!bHasLocalConditionalFormatting)
          bHasLocalConditionalFormatting = hasColumnContionalFormatting(col);

          NodeList propList = col.getChildrenByTagName("Property");
          Element paddingProperty = XDODataUtility.updatePaddingStartProperty(propList);
          NodeList conditionList = col.getElementsByTagName("condition");
          // When the padding element is present, a deep copy is appended to every condition of the
          // column. Each condition's field, and any value that starts with '/', is recorded as a
          // field the conditions depend on, for example field "/R/A" with value "/R/B" adds both.
          if(paddingProperty != null && conditionList != null){

              int cnt = conditionList.getLength();
              for(int j = 0; j < cnt; j++){
                  Element cond = (Element)conditionList.item(j);
                  Node pclone =  paddingProperty.cloneNode(true);
                  cond.appendChild(pclone);
                  String fld = cond.getAttribute("field");
                  XMLElement tgtVal = (XMLElement)cond.getElementsByTagName("value").item(0);
                  String txt =  tgtVal.getText().trim();
                  condFields.add(fld);
                  if(txt != null && txt.startsWith("/")){
                      condFields.add(txt);
                  }
              }
          }
          
          // The column's property list is stored only when it is non-empty.
          if (propList != null && propList.getLength() > 0) {

              fldInfo.setPropertyList(propList);

          }

        NodeList hdrCells = col.getChildrenByTagName("HeaderCell");

        /** get formula at column level! */
        NodeList exprs = col.getChildrenByTagName("formula");
        XDOElement expr = null;
        boolean bIsRealFunctor = false;
        // Only the first formula child of the column is used.
        if (exprs != null && exprs.getLength() > 0) {
          expr = (XDOElement)exprs.item(0);

          // Real-valued formula columns are remembered by index so that makeHypercubeModel can
          // force the ctxSet work table when the table also has groups.
          bIsRealFunctor = XDOFormulaHelper.isRealValuedFunction(expr);
          if (bIsRealFunctor)
            mColRealFunctor.put(i, expr);
          fldInfo.setFormulaNode(expr);

        }

        // Every column gets these two values, false and its own index when it has no formula.
        fldInfo.setFormulaField(bIsRealFunctor);
        fldInfo.setFormulaColumnIndex(i);
        // Only the first HeaderCell counts; its Property children supply both the header property
        // map and the header property list.
        if (hdrCells != null && hdrCells.getLength() > 0) {
          if (hdrCells.item(0) instanceof XMLElement) {
            XMLElement hdrCell = (XMLElement)hdrCells.item(0);
            Map<String, String> propMap =
              getPropertyMap((XMLElement)hdrCells.item(0));
            NodeList hPropList = hdrCell.getChildrenByTagName("Property");
            if (propList != null && propList.getLength() > 0)
              fldInfo.setHeaderPropertyList(hPropList);

            fldInfo.setHeaderPropertyMap(propMap);
          }
        }

        String fldPath = "";

        NodeList reps = col.getChildrenByTagName("repeatWith");

        Map<String, String> prpMap =
          PropertyCollectionHelper.getProperties(col);
        XDODataUtility du = new XDODataUtility();

        // A formula with runningTotal="true" marks the column as a running total. A non-real
        // formula with a field is also keyed by column and, for non-XML_DATA output, requests the
        // derived work table.
        if (expr != null &&
            expr.getAttribute("runningTotal").equals("true")) {
          du.setFormula("runningTotal");

          fldInfo.setFormula("runningTotal");
          if (!bIsRealFunctor) {
            String formulaField = XDOFormulaHelper.getFormulaField(expr);
            if (formulaField != null && formulaField.length() > 0) {
              mColKeyedCumsumFields.put(i, formulaField);
              if (mDecor.getRenderType() != TagDef.XML_DATA) {
                bNeedDerivedContextModel = true;
              }
            }
          }

          setRunningTotalColumn(i);

        }

        // Sorting on a formula column requires the derived work table so the sort can read
        // computed values.
        if (expr != null &&
            "true".equals(expr.getAttribute("hasSort"))) {
          bNeedDerivedContextModel = true;
        }


        // split column properties into CSS properties and XDO-specific ones
        for (Map.Entry<String, String> ent : prpMap.entrySet()) {
          if (sCSSProperies.contains(ent.getKey())) {
            fldInfo.addCSSProperty(ent.getKey(), ent.getValue());
          } else {
            // XDO-specific properties are treated specially!
            String propKey = ent.getKey();
            String propVal = ent.getValue();
            // These properties are handled after the running-total check, so a non-empty formula
            // property replaces the formula name set above; keys with the format prefix feed the
            // column's format info.
            if (propKey.startsWith("format"))
              fldInfo.addFormatInfo(propKey, propVal);
            else if (propKey.startsWith("formula")) {
              if (propVal != null && propVal.length() > 0) {
                du.setFormula(propVal);

                fldInfo.setFormula(propVal);
              }
            } else if (propKey.startsWith("url")) {
              du.prepareUrl(propVal);

              mColUrlReqBindFields.put(i, du.getBindPath());

              if (!bHasColUrl && propVal != null && propVal.length() > 0)
                bHasColUrl = true;

            } else if (propKey.startsWith("text-decoration") &&
                       !"none".equals(propVal)) {
              du.addProperty(propKey, propVal);
            }
          }

        }

        // Attached after all properties were applied so the column's utility sees the final
        // formula, URL and decoration.
        fldInfo.setDataUtility(du);

        String sortOrder = null;
        String sortPriority = null;

        // A repeatWith child makes this a grouped row column; otherwise the column is a measure.
        if (reps != null && reps.getLength() > 0) {


          fldInfo.setGrouping();

          XMLElement rep = (XMLElement)reps.item(0);
            
          // The Row inside repeatWith becomes the subtotal row for level i+1, using the column
          // index, so grouped columns 0 and 1 map to levels 1 and 2.
          setAnalyticRowIfAny(i+1, rep);

          XMLElement bind =
            (XMLElement)rep.getChildrenByTagName("binding").item(0);
          String repeatSelect = rep.getAttribute("select");

          String bindPath = bind.getAttribute("select");
          // The repeat context is taken from the binding's parent path and replaces the select
          // attribute read just above, for example binding "/DATA/ROW/DEPT" gives "/DATA/ROW".
          repeatSelect = bindPath.substring(0, bindPath.lastIndexOf("/"));

          fldPath = bind.getAttribute("select");

          fldInfo.setFieldPath(fldPath);
          // Each group's context path is later merged into the table details paths to derive the
          // maximal closure context.
          mGroupedColCtxPaths.add(repeatSelect);
          sortOrder = bind.getAttribute("sortOrder");
          sortPriority = bind.getAttribute("sortPriority");

          fldInfo.setSelect(repeatSelect);
          fldParentPaths.add(repeatSelect);

          fldInfo.setSectionName("row-section");
            
          String fldWidth = prpMap.get("width");
            
          // Widths in in or cm become pixel strings, and other values pass through unchanged.
          fldWidth = convertColumnWidth(fldWidth);

          if (fldWidth != null)
                    fldInfo.setFieldWidthString(fldWidth);

          // Width entries follow column order, so grouped and measure columns interleave as they
          // appear.
          mFieldWidthList.add(fldInfo.getFieldWidthString());
          // Style and info for row headers are keyed by group ordinal, 0 for the first grouped
          // column.
          mRowHeaderSubtotalStyle.put(new Integer(numGroups), prpMap);
          mRowFieldInfoMap.put(new Integer(numGroups), fldInfo);

          numGroups++;
        } else {
          // A formula field takes precedence, and the text of the first Field child is used only
          // when it is null or empty; sort settings always come from that Field element.
          fldPath = XDOFormulaHelper.getFormulaField(expr);
          NodeList flds = col.getChildrenByTagName("Field");
          if (flds != null) {

              XMLElement elem = (XMLElement)flds.item(0);
              if (fldPath == null || fldPath.length() == 0)
                  fldPath = elem.getText();
              
              sortOrder = elem.getAttribute("sortOrder");
              sortPriority = elem.getAttribute("sortPriority");
          }

          // The measure's parent path becomes its select and joins the table details paths used
          // for the closure context.
          String parentPath =
            fldPath.substring(0, fldPath.lastIndexOf("/"));
          tableDetailsFieldCtxPaths.add(parentPath);
          fldInfo.setSelect(parentPath);
          fldParentPaths.add(parentPath);
          fldInfo.setSectionName("measure-section");
            
        
            String fldWidth = prpMap.get("width");
            
            fldWidth = convertColumnWidth(fldWidth);

          if (fldWidth != null)
            fldInfo.setFieldWidthString(fldWidth);

          if (fldWidth != null)
            fldInfo.setFieldWidthString(fldWidth);

          mFieldWidthList.add(fldInfo.getFieldWidthString());

          mMeasureInfoMap.put(new Integer(numMeasures), fldInfo);

          fldPaths.put(new Integer(numMeasures), fldPath);

          // numMeasures is incremented before the index is stored, so the map holds 1-based
          // measure positions. For example, measures /R/A, /R/B, /R/A map A to 1 and B to 2,
          // because only the first occurrence is kept and real-valued formula columns are skipped.
          numMeasures++;

          if (!bIsRealFunctor) {
            Integer fldInd = mFieldIndexMap.get(fldPath);
            if (fldInd == null)
              mFieldIndexMap.put(fldPath, new Integer(numMeasures));
          }

        }
        // Bind paths are keyed by column index, covering grouped and measure columns alike.
        bindPaths.put(new Integer(i), fldPath);

        // Running intersection of column paths: the first column contributes its parent path, and
        // each later one intersects its own path with the result so far.
        ctxPath =
            i == 0 ? fldPath.substring(0, fldPath.lastIndexOf("/")) : XDOUtil.pathIntersect(fldPath,
                                                                                            ctxPath);
        // Looked up by the full field path; the type is null when the path was not registered in
        // the data types.
        String fldType = fldTypeMap.get(fldPath);
        fldInfo.setFieldType(fldType);

        fldInfo.setFieldPath(fldPath);

        // The last path segment is the field name, for example "/DATA/ROW/SALARY" gives "SALARY";
        // cumulative-sum variables are saved under that name.
        String fldName = fldPath.substring(fldPath.lastIndexOf("/") + 1);
        fldInfo.setFieldName(fldName);


        if (du.isCumSum()) {
          du.saveCumVar(fldName);
        }
        
        // The first formula text of the header cell is copied into a new text node of mXslDoc, so
        // it can later be attached under a label in the XSL document.
        NodeList hdrs = col.getChildrenByTagName("HeaderCell");

        if (hdrs != null && hdrs.getLength() > 0) {
          XMLElement headerCell = (XMLElement)hdrs.item(0);
          if (headerCell != null) {
            NodeList hdrExprs =
              headerCell.getChildrenByTagName("formula");
            if (hdrExprs != null) {
              XMLElement formula = (XMLElement)hdrExprs.item(0);

              if (formula != null) {

                Text cdataSection =
                  XDOFormulaHelper.getFormulaText(formula);
                if (cdataSection != null) {

                  Text cdata =
                    mXslDoc.createTextNode(cdataSection.getTextContent());

                  fldInfo.setFormulaText(cdata);
                }
              }
            }
          }

          fldInfo.setHeaderCell(headerCell);
        }


        // Only the first conditionalFormatting child is kept for building local formatting later.
        NodeList condFormats =
          col.getChildrenByTagName("conditionalFormatting");
        if (condFormats != null && condFormats.getLength() > 0) {
          fldInfo.setConditionalFormatting((XMLElement)condFormats.item(0));
        }

        // Sort settings are stored only for ascending or descending. A real-valued formula column
        // is also retyped as number and requests the work table so it can be sorted on computed
        // values.
        if (sortOrder != null && ("ascending".equals(sortOrder) ||
                                  "descending".equals(sortOrder))) {
          fldInfo.setSortOrder(sortOrder);
          fldInfo.setSortPriority(sortPriority);
          if (bIsRealFunctor) {
            fldInfo.setFieldType("number");
            bNeedDerivedContextModel = true;
          }

        }

      }

      // Each condition field that is not a measure gets the next index after every measure and
      // earlier target index. For example, with three measures and no targets yet, the first new
      // field gets 4 and the next gets 5, in alphabetical order.
      for (String fld : condFields) {
          Integer ind = mFieldIndexMap.get(fld);
          if(ind == null){
                Integer ind2 = mFieldIndexMap.size() + 
                    mTgtFieldIndexMap.size() + 1;
              mTgtFieldIndexMap.put(fld,ind2);
          }
      }
        
    } catch (Exception e) {
      // Any failure is logged and turns the result into null, but the steps after the catch still
      // run with the columns processed so far.
      e.printStackTrace();
      sLog.severe("prepareTableInfo() failed");
      ctxPath = null;
      bPrepareFailed = true;
    }

    // The counts reflect only the columns handled before any failure.
    m_rcnt = numGroups;
    m_mcnt = numMeasures;

    // Group context paths are added so the derived context covers both detail and grouped fields.
    if (mGroupedColCtxPaths != null && tableDetailsFieldCtxPaths != null)
      tableDetailsFieldCtxPaths.addAll(mGroupedColCtxPaths);

    // The enclosing repeater's path is included so the table context lies within the repeater's
    // context.
    if (parentRepeaterPath != null && parentRepeaterPath.length() > 0)
      tableDetailsFieldCtxPaths.add(parentRepeaterPath);

    // the context path will be used as the group-by binding!
    mTableDetailsContextPath =
        XDOUtil.deriveMaximalClosureContextPath(tableDetailsFieldCtxPaths);
    // The current and model instance context paths are both set to the closure, so later bindings
    // and group-by expressions are relative to it.
    mCurrContextPath = mTableDetailsContextPath;
    mModelInstanceContextPath = mTableDetailsContextPath;

    // Every column's bind path is rewritten relative to the model instance context path and stored
    // as its bind field.
    for (Map.Entry<Integer, XDOFieldInfo> ent : mColFieldInfoMap.entrySet()) {
      Integer key = ent.getKey();
      XDOFieldInfo fld0 = ent.getValue();
      // bind each field relative to the model instance context path

      String bind = bindPaths.get(key);
      String bindField =
          XDOUtil.getContextualBinding(mModelInstanceContextPath, bind);
      fld0.setBindField(bindField);

    }
    return bPrepareFailed ? null : mModelInstanceContextPath;
  }
    
    /**
     * Only widths ending in in or cm are converted: the convertLength result divided by 1000 is
     * multiplied by 96/72, the points-to-pixels ratio, and truncated. For example, a result of
     * 72000 gives d=72 and "96px"; px, percentages and null pass through unchanged.
     */
    private String convertColumnWidth(String widthString) {
        String converted = widthString;
        if(widthString!= null && (widthString.endsWith("in") || widthString.endsWith("cm"))){
            
            double d = XDODataUtility.convertLength(widthString) / 1000.0;
            int convertedWidth = (int)(d * 96.0 / 72.0);
            converted = String.valueOf(convertedWidth) + "px";

        }
        return converted;
    }

  /**
   * True only when the first conditionalFormatting child holds at least one condition element;
   * later conditionalFormatting children are ignored.
   */
  private boolean hasColumnContionalFormatting(XMLElement col) {
    boolean bHasCondition = false;

    NodeList condFormats =
      col.getChildrenByTagName("conditionalFormatting");
    if (condFormats != null && condFormats.getLength() > 0) {
      XMLElement condf = (XMLElement)condFormats.item(0);
      if (condf.getChildrenByTagName("condition").getLength() > 0)
        bHasCondition = true;
    }

    return bHasCondition;
  }

  /**
   * Builds the tree-model element in the XSL document in this order: the ctxSet variable, the
   * grandtotal and decorator/label nodes, the row cube section rD0, the model instance context,
   * the base work-table variable, the derived subtotal rows, the cumulative-variable resets and
   * the row loops. It returns the tree-model element, which createHypercubeModel appends to its
   * fragment.
   */
  public Element makeHypercubeModel(String ctxPathRef) {
    Element tree_model = createElement("tree-model");
    XMLDocumentFragment frag =
      mXslDoc.createDocumentFragment();
    frag.appendChild(tree_model);

    String ctxSelect = "ctxSet";
    Element ctxVar = null;
    String ctxPath = mModelInstanceContextPath;

    // Every render type except HTML gets a ctxSet variable, but it is attached and remembered only
    // when the context path is non-empty.
    if (mDecor.getRenderType() != TagDef.HTML) {
      ctxVar = createXslElement("variable", "name", ctxSelect);

      if (ctxPath != null && ctxPath.length() > 0) {
        ctxPath = getFilteredContextPath(ctxPathRef);
        String sel = ctxPath;
        // For XML_DATA each positional filter is appended in turn, but only to absolute selects
        // starting with '/'.
        if (mDecor.getRenderType() == TagDef.XML_DATA) {


          List<String> positionalFilters =
            getModelManager().getPositionalFilters();
          if (positionalFilters != null && positionalFilters.size() > 0 &&
              sel.startsWith("/")) {

            for (int i = 0; i < positionalFilters.size(); i++) {
              sel =
                  XDOFilterHelper.appendPositionalFilter(sel, positionalFilters.get(i));
            }
          }


        }
        ctxVar.setAttribute("select", sel);

        // Remembered so that getTableContextSelect returns this select from now on.
        mTableCtxVariable = ctxVar;

        tree_model.appendChild(ctxVar);

      }
    }

    Element gtotal = createElement("grandtotal");
    tree_model.appendChild(gtotal);

    Element decor = createElement("decorator");
    tree_model.appendChild(decor);

    Element lbl = createElement("label");
    decor.appendChild(lbl);

    Element rowCubeNode = createElement(RCUBE[0]);
    String row_total = getGrandTotalLabel(true);
    // The row section node is built from the grouped-column infos and labelled with the
    // grand-total text.
    Element rD0 =
      makeSectionNode(mRowFieldInfoMap, rowCubeNode, "row-section",
                      row_total);

    // The instance context must exist before the target field indexes and the subtotal-covered
    // fields are handed to it.
    makeModelInstanceContext(mModelInstanceContextPath);

    ((TableModelInstanceContext)mModelInstanceContext).setTgtFieldIndexMap(mTgtFieldIndexMap);

    int rowLevels = mRowFieldInfoMap.size();
    Element ctxVar0 = null;


    ((TableModelInstanceContext)mModelInstanceContext).makeSubtotalRowsCoveredFields(mSubtotalRows);
    
    // Level 0 is the table-level Row stored by setAnalyticRowIfAny, or null when the table has
    // none.
    Element totalRow = mSubtotalRows.get(0); //first AnalyticRow if any
    // Setting the flag here makes bNeedCtxSet true, so the base work-table variable is always
    // built below.
    bNeedDerivedContextModel = true;
      
    boolean bNeedCtxSet =
          bNeedDerivedContextModel || (totalRow != null) && needCtxSet(totalRow);

    // Real-valued formula columns combined with grouped rows also require the work table.
    if (mColRealFunctor != null && mColRealFunctor.size() > 0 && m_rcnt > 0) {
      bNeedCtxSet = true;
    } if(!bNeedCtxSet){
    // Looks for a real-valued formula column marked hasSort="true".
    for (Map.Entry<Integer, XDOElement> entry :
            mColRealFunctor.entrySet()) {
      if ("true".equals(entry.getValue().getAttribute("hasSort"))) {
        bNeedCtxSet = true;
        break;
      }
      }
    }else{
      // The work table reads from $ctxSet when that variable exists and otherwise from the
      // tree-model instance path passed in.
      String currCtxPath = ctxVar != null ? "$"+ctxSelect : ctxPathRef;
      // An empty instance context path falls back to the current context path before the work
      // table is created.
      if(mModelInstanceContextPath.length() == 0 &&
         mCurrContextPath != null && mCurrContextPath.length() >0){
          mModelInstanceContextPath = mCurrContextPath;
      }

      String baseSetName = mDerivedCtxSetName+"0";
      ctxVar0 =
          ((TableModelInstanceContext)mModelInstanceContext).createWorkTableVariable(currCtxPath,
                                                         baseSetName, 0);
        bNeedDerivedContextModel = true;
        // The top/bottom-N variable reads $<base>/tr, so it is appended after the base work-table
        // variable it depends on.
        Element topOrBottomOPVar = createTopOrBottomNFilterVariable(baseSetName);

        rD0.appendChild(ctxVar0);
        if(topOrBottomOPVar != null){
            rD0.appendChild(topOrBottomOPVar);
        }
    }
      
      ((TableModelInstanceContext)mModelInstanceContext).setNeedDerivedContextModel(bNeedDerivedContextModel);
      
    rowCubeNode.appendChild(rD0);

    tree_model.appendChild(rowCubeNode);

    // Fills mTgtSubtotalRows, which createHypercubeModel later appends to the row-section
    // decoration.
    deriveTargetSubtotalRows();

    // Cumulative variables are reset at level 0 inside rD0 before any loop runs.
    if (XDODataUtility.hasCumsum()) {

      resetCumVarsAt(0, rD0);

    }


    // The suffix matches the variable name from createTopOrBottomNFilterVariable, so rows are read
    // from "$<base>0_<op>/tr" when a top/bottom-N operator exists and from "$<base>0/tr"
    // otherwise.
    String extName =
        mTopOrBottomNOperator == null ? "" : "_" + XDOFilterHelper.getTopOrBottomNFilter(mTopOrBottomNOperator);

    String ctxSel0 =
      ctxVar0 == null ? "$ctxSet" : "$" + mDerivedCtxSetName + "0"+extName + "/tr";
    
      // The level-0 analytic row is attached before the loops and reads from the same row set.
      attachAnalyticRow(0,(XMLElement)rD0, ctxSel0);
    // Grouped tables get nested for-each-group loops from makeForEach; a table without groups gets
    // one flat loop over measure rows.
    if (rowLevels > 0) {
      rD0.appendChild(makeForEach(0, rD0, mRowFieldInfoMap, true));

    } else {
      
      mGlobalForEachLoop = makeForEachMeasureRow(ctxSel0,0);
      rD0.appendChild(mGlobalForEachLoop);


    }

    // For each registered variable, for example 'V_0_2', a value-of calling
    // xdoxslt:set_variable($_XDOCTX,'V_0_2','0') is inserted before rD0 so the reset runs before
    // the loops.
    int cumVarCnt = mCumVarList == null ? 0 : mCumVarList.size();
    for (int i = 0; i < cumVarCnt; i++) {
      String varName = mCumVarList.get(i);
      mXslDoc.createElement("xsl:value-of");
      String sel =
        "xdoxslt:set_variable($_XDOCTX," + varName + ",'0')";
      Element elem = createXslElement("value-of", "select", sel);
      Element parent = (Element)rD0.getParentNode();
      parent.insertBefore(elem, rD0);

    }

    return tree_model;
  }

  /**
   * Returns true as soon as any parameter of any formula in the row has BIND_TO_CONTEXT_FIELD set
   * to "true", and false when there is none.
   */
  private boolean needCtxSet(Element totalRow) {
    NodeList formulaList = totalRow.getElementsByTagName("formula");
    int len = formulaList.getLength();
    for (int i = 0; i < len; i++) {
      NodeList params =
        ((XMLElement)formulaList.item(i)).getElementsByTagName("parameter");
      if (params != null) {
        int plen = params.getLength();

        for (int j = 0; j < plen; j++) {
          Element param = (Element)params.item(j);
          String str =
            param.getAttribute(XDOFormulaHelper.BIND_TO_CONTEXT_FIELD);
          if (str != null &&
              "true".equals(str))
            return true;

        }
      }
    }
    return false;
  }

  /**
   * Replaces the map that createHypercubeModel and deriveTargetSubtotalRows consult to choose
   * formatters.
   */
  public void setFieldTypeMap(Map<String, String> fldMap) {
    mFieldTypeMap = fldMap;
  }

  /**
   * Runs prepareTableInfo, then makeHypercubeModel, then builds the tree-decoration (header
   * labels, row and measure decorators, subtotal rows and conditional formatting), and finally
   * appends the tree-model. It returns null when preparation yields no context path, and wraps any
   * exception in XDOEngineException.
   */
  public XMLDocumentFragment createHypercubeModel(XMLElement node) throws XDOEngineException {
    XMLDocumentFragment docFrag = null;
    try
    {
        String sel = prepareTableInfo(node);

        if (sel == null || sel.length() == 0)
            return null;


        // The instance path is computed after prepareTableInfo so it can use the context path that
        // call derived.
        mModelInstanceSelect = makeTreeModelInstancePath(node);

        // The top/bottom-N operator must be known before makeHypercubeModel, which builds the
        // filter variable and names the row set after it.
        mTopOrBottomNOperator = XDOFilterHelper.getTopOrBottomNOperator(node);
        if(mTopOrBottomNOperator != null){
            bNeedDerivedContextModel = true;
        }

        Element treeModel = makeHypercubeModel(mModelInstanceSelect);

        docFrag =
            mXslDoc.createDocumentFragment();
        Element styleSection = mXslDoc.createElement("tree-decoration");

        // tree-decoration is added first and the tree-model last, so decoration precedes the model
        // in the fragment.
        docFrag.appendChild(styleSection);

        Element tblHdr = mXslDoc.createElement("table-header");
        styleSection.appendChild(tblHdr);
        Element row_section = mXslDoc.createElement("row-section");
        styleSection.appendChild(row_section);

        Map<Integer, XMLElement> srcRows = getSubtotalRows();
        if (srcRows != null) {

            // Rows come from mTgtSubtotalRows, which deriveTargetSubtotalRows filled during
            // makeHypercubeModel.
            for (Map.Entry<Integer, XMLElement> ent : mTgtSubtotalRows.entrySet())
                row_section.appendChild(ent.getValue());

        }

        Element cell_section = mXslDoc.createElement("measure-section");
        styleSection.appendChild(cell_section);
        // 1-based count of the measure columns seen so far. Grouped columns do not advance it, so
        // with columns [group, measure, measure] the measures get di 1 and 2.
        int measInd = 0;
        for (Map.Entry<Integer, XDOFieldInfo> entry :
            mColFieldInfoMap.entrySet()) {

            XDOFieldInfo fldInfo = entry.getValue();

            // One label-decorator per column in column order, whether grouped or measure.
            XMLElement labelDecor = mXslDoc.createElement("label-decorator");
            tblHdr.appendChild(labelDecor);


            Map<String, String> props = fldInfo.getHeaderPropertyMap();

            // Label precedence is title, then text, then label, then the field name. A used title
            // is removed from props so it is not turned into a style below; for example, props
            // {text: "Total"} give the label "Total".
            String v = props.get("title");
            boolean hasLabel = true;
            if (v == null || v.length() == 0) {
                v = props.get("text");
            } else
                props.remove("title");

            if (v == null || v.length() == 0) {
                v = props.get("label");
                if (v == null || v.length() == 0) {
                    v = fldInfo.getFieldName();
                    hasLabel = false;
                }
            }

            if (hasLabel && v != null && v.length() > 0) {

                labelDecor.setAttribute("text", v);
                XMLElement label = mXslDoc.createElement("label");
                labelDecor.appendChild(label);
                label.addText(v);
            }

            // Without a label, the header formula text copied during prepareTableInfo is used,
            // falling back to the field name.
            if (!hasLabel) {
                Text cdata = fldInfo.getFormulaText();
                XMLElement label = mXslDoc.createElement("label");

                labelDecor.appendChild(label);
                if (cdata != null) {

                    label.appendChild(cdata);
                } else {
                    v = fldInfo.getFieldName();
                    label.addText(v);
                }

            }

            // Only XML_DATA output converts the header properties into style on the label
            // decorator.
            if (mDecor.getRenderType() == TagDef.XML_DATA &&
                mDecor.getRenderType() == TagDef.XML_DATA) {
                XDODataUtility.convertStyleProperties(labelDecor, props, null, false);
            }

            // A text-decoration attribute on the label decorator is repeated as a child element.
            String labelDecoration = labelDecor.getAttribute("text-decoration");

            if (labelDecoration != null && labelDecoration.length() > 0) {
                XMLElement labelDecorElement = mXslDoc.createElement("text-decoration");
                labelDecorElement.addText(labelDecoration);
                labelDecor.appendChild(labelDecorElement);
            }

            String cell_tile = "tile";
            Element decor = mXslDoc.createElement("decorator");
            applyDecoration(decor, fldInfo);
            // the corresponding property for decorator might be padding (text-indent)

            NodeList propertyList = fldInfo.getPropertyList();

            // For non-XML_DATA output, header and cell property lists become attribute sets with
            // prefixes hc_ and c_, and the set names are stored under mATTR_SET.
            if (mDecor.getRenderType() != TagDef.XML_DATA) {
                updateHeaderWidth(fldInfo);

                NodeList headerPropertyList =
                    fldInfo.getHeaderPropertyList();

                String headerAttrSetName =
                    mModelMgr.addAttributeSets("hc_", headerPropertyList);
                labelDecor.setAttribute(mATTR_SET, headerAttrSetName);
                int len = propertyList.getLength();
                String textIndent = null;
                Element padding = null;

                // Among the cell properties, the last text-indent and the last padding win; the
                // indent is folded into the padding before the attribute set is built.
                for (int i = 0; i < len; i++) {

                    Element prop = (Element)propertyList.item(i);
                    String k = prop.getAttribute("key");
                    String val = prop.getAttribute("value");
                    if (k.equals("text-indent")) {
                        textIndent = val;
                    } else if (k.equals("padding")) {
                        padding = prop;
                    }
                }

                XDODataUtility.applyPaddingStart(textIndent, padding);
                String attrSetName =
                    mModelMgr.addAttributeSets("c_", propertyList);
                decor.setAttribute(mATTR_SET, attrSetName);

            }

            XMLElement tile = mXslDoc.createElement(cell_tile);
            decor.appendChild(tile);

            // The text-decoration child produced by applyDecoration, if any, is needed later to
            // extend conditional styles.
            NodeList txtDecList =
                ((XMLElement)decor).getChildrenByTagName("text-decoration");
            XMLElement textDecoration =
                txtDecList != null && txtDecList.getLength() > 0 ?
                (XMLElement)txtDecList.item(0) : null;

            String fmt = fldInfo.getFormatter();
            String fldType = mFieldTypeMap.get(fldInfo.getFieldPath());

            // Date fields get a date-formatter element and every other type a formatter element
            // holding the column's formatter.
            if (fmt != null && fmt.length() > 0) {

                String formatTypeStr =
                    "date".equals(fldType) ? "date-formatter" : "formatter";
                XMLElement formatter =
                    mXslDoc.createElement(formatTypeStr);
                formatter.addText(fmt);
                decor.appendChild(formatter);
            }

            // Grouped columns are decorated in row-section and measures in measure-section;
            // numeric measures with a formula also get a func "formula" marker.
            if (fldInfo.isGrouping()) {

                row_section.appendChild(decor);
                
            } else {

                measInd++;
                if ("number".equals(fldType)) {
                    Element formalaNode = fldInfo.getFormulaNode();
                    if (formalaNode != null) {

                        XMLElement fun0 =
                            mXslDoc.createElement("func");
                        fun0.addText("formula");
                        decor.appendChild(fun0);
                    }
                }

                cell_section.appendChild(decor);
            }

            // For XML_DATA the text-indent entry is taken out of the column's CSS map and passed
            // separately to convertStyleProperties.
            if (mDecor.getRenderType() == TagDef.XML_DATA) {
                Map<String, String> cssMap = fldInfo.getFieldCSSMap();
                String textIndent = cssMap.get("text-indent");

                if (textIndent != null && textIndent.length() > 0) {
                    cssMap.remove("text-indent");
                }

                XDODataUtility.convertStyleProperties(tile, cssMap, textIndent,
                                                      false);

            }

            // The local formatting is tagged with the current measure count in di. When the cell
            // has text decoration, every style gains ";text-decoration:<value>", so "color:red"
            // becomes "color:red;text-decoration:underline", and a TEXT_DECORATION disjunction is
            // added.
            XMLElement condf = fldInfo.getConditionalFormatting();
            if (condf != null) {
                condf.setAttribute("di", String.valueOf(measInd));
                XMLElement localCondFormatting =
                    (XMLElement)makeLocalConditionalFomatting(condf);

                if (textDecoration != null) {
                    NodeList styles = localCondFormatting.getElementsByTagName("style");
                    String decoration = textDecoration.getText();
                    if (styles != null && styles.getLength() > 0) {

                        for (int i = 0; i < styles.getLength(); i++) {
                            XMLElement style = (XMLElement)styles.item(i);
                            style.addText(";text-decoration:" +
                                          decoration);
                        }
                    }


                    XMLElement cond = (XMLElement)createElement("disjunction");
                    localCondFormatting.appendChild(cond);
                    cond.setAttribute("op", "TEXT_DECORATION");
                    XMLElement lastStyle =
                        (XMLElement)createElement("style");
                    cond.appendChild(lastStyle);

                    lastStyle.addText("text-decoration:"+decoration);
                    Node parent = textDecoration.getParentNode();
                    // For XML_DATA the text-decoration element is removed from the decorator,
                    // since the conditional formatting now carries it.
                    if(mDecor.getRenderType() == XML_DATA){
                        parent.removeChild(textDecoration);
                    }
                }

                tile.appendChild(localCondFormatting);

            }

        }

        // Table-level conditional formatting is added for XML_DATA only when it has a child
        // element, and for other render types whenever it is present.
        NodeList cfs =
            node.getChildrenByTagName("conditionalFormatting");
        if (cfs != null && cfs.getLength() > 0) {
            XMLElement cf = (XMLElement)cfs.item(0);
            if (mDecor.getRenderType() == XML_DATA) {
                Element condition =
                    XDOXsltHelper.getFirstChildElement((Element)cf);

                if (cf != null && condition != null) {
                    bHasGlobalConditionalFormatting = true;

                    Element cFormatting = makeConditionalFomatting(cf);
                    cell_section.appendChild(cFormatting);
                }
            } else if (cf != null) {
                bHasGlobalConditionalFormatting = true;

                Element cFormatting = makeConditionalFomatting(cf);
                cell_section.appendChild(cFormatting);
            }
        }

        // altRowColor adds a MOD disjunction to the global formatting element; it is appended to
        // measure-section only when no global formatting was appended above.
        Map<String, String> tblPropMap =
            PropertyCollectionHelper.getProperties(node);
        String altColor = tblPropMap.get("altRowColor");
        if (altColor != null && altColor.length() > 0) {
            mGlobalConditionalFormatting = makeAltRowColorFomatting(altColor);
            if(!bHasGlobalConditionalFormatting){
                cell_section.appendChild(mGlobalConditionalFormatting);
            }
            bHasGlobalConditionalFormatting = true;
        }

        docFrag.appendChild(treeModel);
    }
    catch(Exception e){
         sLog.severe("General Exception is caught in XslTableModeler.createHypercubeModel(): " + e.getMessage());
         throw new XDOEngineException(e);
    }

    return docFrag;
  }

    /**
     * Creates the shared global conditionalFormatting element on first use. Each call appends
     * another MOD disjunction with type number, a background-color property and a bgcolor value,
     * then returns the shared element.
     */
    protected Element makeAltRowColorFomatting(String bgColor) {
        if(mGlobalConditionalFormatting == null){
            mGlobalConditionalFormatting =
                createElement("conditionalFormatting");
        }

        Element conds = mGlobalConditionalFormatting;

        XMLElement cond = (XMLElement)createElement("disjunction");
        cond.setAttribute("op", "MOD");
        conds.appendChild(cond);

        XMLElement tyElem = (XMLElement)createElement("type");
        tyElem.addText("number");
        cond.appendChild(tyElem);

        XMLElement valElem = (XMLElement)createElement("property");
        valElem.setAttribute("key", "background-color");
        valElem.setAttribute("value", bgColor);
        XMLElement bgColorElem = (XMLElement)createElement("bgcolor");
        bgColorElem.addText(bgColor);
        cond.appendChild(valElem);
        cond.appendChild(bgColorElem);

        return conds;
    }

    /**
     * Writes every entry as a property child in map order; a text-decoration other than "none" is
     * also copied onto the parent as an attribute.
     */
    void applyProperties(Element parent, Map<String, String> props) {
        for (Map.Entry<String, String> prop : props.entrySet()) {
            String k = prop.getKey();
            String v = prop.getValue();
            if ("text-decoration".equals(k) && !"none".equals(v)) {
                parent.setAttribute("text-decoration", v);
            }
            Element elem = mXslDoc.createElement("property");
            parent.appendChild(elem);
            elem.setAttribute("key", k);
            elem.setAttribute("value", v);
        }
    }

    /**
     * Like the two-argument form, but a padding property is adjusted with the text indent through
     * applyPaddingStart.
     */
    void applyProperties(Element parent, Map<String, String> props,
                         String textIndent) {
        for (Map.Entry<String, String> prop : props.entrySet()) {
            String k = prop.getKey();
            String v = prop.getValue();
            Element property = mXslDoc.createElement("property");
            parent.appendChild(property);
            property.setAttribute("key", k);
            property.setAttribute("value", v);
            if ("padding".equals(k) && textIndent != null) {
                XDODataUtility.applyPaddingStart(textIndent, property);

                parent.appendChild(property);
            }else if ("text-decoration".equals(k) && !"none".equals(v)) {
                parent.setAttribute("text-decoration", v);
            }
        }
    }


  /**
   * Collects the Property children into a key-to-value map; with duplicate keys the last wins, and
   * a null element yields an empty map.
   */
  Map<String, String> getPropertyMap(XMLElement elem) {
    Map<String, String> pmap = new HashMap();
    if (elem != null) {
      NodeList props = elem.getChildrenByTagName("Property");

      if (props != null) {
        int len = props.getLength();
        for (int j = 0; j < len; j++) {
          Element e = (Element)props.item(j);
          pmap.put(e.getAttribute("key"),
                   e.getAttribute("value"));
        }
      }
    }

    return pmap;
  }


    /**
     * Only the exact select "$ctxSet" reads detail rows through makeDetailRow. Any other select is
     * a derived work table whose tr gets one cell per measure, per derived field of the level and
     * per target field; for example 3 measures, 1 derived field and 2 targets give cells m[1] to
     * m[6].
     */
    Element makeForEachMeasureRow(String selPath, int level) {
        int measureCnt = mMeasureInfoMap.size();

        Element f =
            createXslElement("for-each", "select", selPath);

        Element tr = null;
        if (selPath.equals("$ctxSet")) {
            tr = makeDetailRow(level);

        } else {
            tr = createElement("tr");
            mDerivedModelLeafRow = tr;
            Map<String, String> derivedMap = ((TableModelInstanceContext)mModelInstanceContext).getDerivedFieldIndexMap(level);
            int totalCols = measureCnt + (derivedMap != null?derivedMap.size() : 0);
            totalCols += mTgtFieldIndexMap.size();
            for (int i = 0; i < totalCols; i++) {

                Element m = createElement(M[i + 1]);
                tr.appendChild(m);
                String valSelect =
                    "m[" + (i + 1) + "]";
                String cellSelect = valSelect;

                // Only measure cells can hold running totals or links; derived and target cells
                // copy their value directly.
                if (i < measureCnt) {
                    String rIndex =
                        getRunningTotalFieldRefIndex(level, i);
                    // Falls back to the cell's own position when no referenced field was recorded
                    // but the column is marked as a running total.
                    if (rIndex == null && isRunningTotalColumn(level + i))
                        rIndex = String.valueOf(i + 1);

                    if (rIndex != null && rIndex.length() > 0) {

                    // Variable names combine level and 1-based position, so level 0 and i=1 give
                    // 'V_0_2' and the select xdoxslt:offset_variable($_XDOCTX,'V_0_2', m[2]).
                    String cumVarName =
                        "'V_" + level + "_" + (i + 1) + "'";
                        valSelect =
                                "xdoxslt:offset_variable($_XDOCTX," + cumVarName +
                            ", m[" + rIndex + "])";

                        // Registration makes makeHypercubeModel emit a reset for this variable
                        // before the loops.
                        registerCumVariable(cumVarName);

                    }
                    XDOFieldInfo mf =
                        mMeasureInfoMap.get(new Integer(i));
                    if (mf != null) {
                        XDODataUtility du = mf.getDataUtility();
                        // The href is read from the plain cell select, not from the running-total
                        // expression.
                        if (du != null && du.hasUrl()) {
                            Element attr =
                                createXslElement("attribute", "name",
                                                 "href");
                            m.appendChild(attr);
                            attr.appendChild(createXslElement("value-of",
                                                              "select",
                                                              cellSelect + "/@href"));
                        }
                    }
                }

                m.appendChild(createXslElement("value-of",
                                               "select", valSelect));

            }
        }

        // The last argument tells applySortIfAny whether the rows come from a derived work table.
        mModelInstanceContext.applySortIfAny(f, tr, !selPath.equals("$ctxSet"), level);

        return f;
    }



  /**
   * Duplicates are kept, so the same name can get more than one reset.
   */
  private void registerCumVariable(String cumVarName) {
    mCumVarList.add(cumVarName);
  }

  public List<String> getCumVariableList() {
    return mCumVarList;
  }

    /**
     * The path is expressed relative to the current context path, which generateModel and
     * prepareTableInfo set.
     */
    @Override
    protected String deriveLeafField(String path){
        String leaf = XDOUtil.getContextualBinding(mCurrContextPath, path);
        return leaf;
    }

  /**
   * Tables do not generate column widths.
   * @param table
   */
  @Override
  void generateColumnWidths(Element table) {

  }

    /**
     * Chains filters as XSL variables. Ordinary filters before any top/bottom-N are and-joined
     * onto ctxSet1, which selects $ctxSet0. Each top/bottom-N filter with a value creates a
     * treeCopy variable calling the top-elements template, and ordinary filters after it go onto
     * one further ctxSet variable. Returns null when the item has no filters.
     */
    List<Element> makeFilterVariables(Element reportItem,
                                                      String startContext) {
        List<Element> varList = null;
        NodeList filterList = XDOFilterHelper.getFilterList(reportItem);
        String priFilter = null;
        Element priVar = null;
        Element fTemp = null;
        String postFilter = null;
        Element postVar = null;
        String currContext = startContext;
        boolean bUsePriFilter = true;
        if (filterList != null && filterList.getLength() > 0){

            int fCnt = filterList.getLength();
            // For non-XML_DATA output, path and operator arrays are indexed by filter position;
            // entries stay null for filters skipped for lacking values.
            if(mDecor.getRenderType() != XML_DATA){
                mFilterPath = new String[fCnt];
                mFilterOperator = new String[fCnt];
            }
            mFilterPredictMap = new TreeMap();
            int fLen = filterList.getLength();

            Map<String,String> fldTypeMap = mModelMgr.getFieldTypeMap();
            varList = fLen  > 0 ? new ArrayList() : null;
            for (int j = 0; j < fLen ; j++) {
                Element filter = (Element)filterList.item(j);
                // Both Value and value children are accepted.
                NodeList vList = filter.getElementsByTagName("Value");
                if(vList == null || vList.getLength() < 1){
                    vList = filter.getElementsByTagName("value");
                }
                if(vList != null && vList.getLength() >= 1){

                    String op = filter.getAttribute("operator");
                    // The column attribute is preferred, with field as fallback.
                    String uri = filter.getAttribute("column");
                    if(uri == null || uri.length() == 0){
                        uri = filter.getAttribute("field");
                    }if(mDecor.getRenderType() != XML_DATA){
                    mFilterPath[j] = uri;
                        mFilterOperator[j] = op;
                    }
                    String type = fldTypeMap.get(uri);
                    if(!"top_n".equalsIgnoreCase(op) &&
                       !"bottom_n".equalsIgnoreCase(op)){
                        if(fTemp == null){
                            if(priVar == null){
                                priVar = mFac.createVariable("ctxSet1");
                                priVar.setAttribute("select","$ctxSet0");
                                varList.add(priVar);
                            }
                            // The filter path is split at its last slash, so "/DATA/ROW/SAL" gives
                            // context "/DATA/ROW" and field "SAL".
                            int index = uri.lastIndexOf("/");
                            String fCtxPath = uri.substring(0,index);
                            String bindField = uri.substring(index+1);

                            String currCtxPath = mModelInstanceContextPath;
                            if(mModelInstanceContextPath == null ||
                               mModelInstanceContextPath.length() == 0
                               ){
                                currCtxPath = mCurrContextPath;
                            }
                            // The field is prefixed according to the offsets between the current
                            // context and the filter's context: offsets[1] when offsets[2] is
                            // empty, otherwise offsets[2] without its first character plus a
                            // slash.
                            String[] offsets =
                                 XDOUtil.pathDifferenceOffsets(currCtxPath, fCtxPath);
                            if(offsets[2].length() == 0){
                                bindField = offsets[1] + bindField;

                            }else{
                                bindField = offsets[2].substring(1) + "/" + bindField;
                            }

                            String pred =
                                XDOFilterHelper.makeFilter(type, vList, op, bindField);

                            // Predicates are and-joined, and each is also kept by filter context
                            // path, where a later filter on the same path replaces an earlier one.
                            priFilter = priFilter == null ? pred : priFilter + " and " + pred;
                            mFilterPredictMap.put(fCtxPath, pred);
                        } else{
                            if (postVar == null) {
                                String vName = "ctxSet" + varList.size();
                                postVar =
                                        mFac.createVariable(vName);
                                String sel = currContext;
                                if(varList.size() > 0){
                                    Element prevVar = varList.get(varList.size() - 1);
                                    String vn= prevVar.getAttribute("name");
                                    if(vn.startsWith("tree")){
                                        sel = "$" + vn+"/*";
                                    }else{
                                        sel = "$" + vn;
                                    }
                                }
                                postVar.setAttribute("select", sel);
                                varList.add(postVar);
                            }

                            postFilter = attachFilter(postFilter,type, vList, op, uri);
                        }
                    }else{

                        // The sort column is the filter field's 1-based measure position. top_n
                        // sorts descending and bottom_n ascending, and the count is wrapped in
                        // number(). Filters whose first value is empty are ignored.
                        Integer index = mFieldIndexMap.get(uri);
                        String val0 = ((XMLElement)vList.item(0)).getText();
                        if(val0 != null && val0.length() > 0){
                            bUsePriFilter = false;
                            mModelMgr.setNeedForTopElementsTemplate();

                            fTemp = mFac.createCallTemplate(mGenTopElements);
                            String order = "top_n".equalsIgnoreCase(op)?"descending": "ascending";
                            currContext = "$ctxSet"+varList.size();
                            fTemp.appendChild(mFac.createWithParam("contextSet",currContext));
                            fTemp.appendChild(mFac.createWithParam("topCnt",
                                                                   "number(" + val0 + ")"));
                            fTemp.appendChild(mFac.createWithParam("sortSelectIndex",
                                                                   "number(" + index + ")"));
                            fTemp.appendChild(mFac.createWithParam("sortOrder","'"+order+"'"));
                            fTemp.appendChild(mFac.createWithParam("dataType","'"+type+"'"));

                        Element xslVar  = mFac.createVariable("treeCopy");

                        xslVar.appendChild(fTemp);
                        varList.add(xslVar);
                        }

                    }

                }
                else{
                    sLog.warning("The number of Value's for the filter must at least one!");

                }
            }
        }
        // The primary predicate is appended only when non-empty, for example "$ctxSet0[SAL > 10
        // and DEPT = 'A']".
        if(priVar != null){
            String sel = priVar.getAttribute("select");
            if(priFilter != null && priFilter.length() > 0){
                sel += "[" + priFilter + "]";
            }

            priVar.setAttribute("select", sel);

        }

        if(postVar != null){
            String sel = postVar.getAttribute("select");
            sel +=  "[" + postFilter + "]";
            postVar.setAttribute("select", sel);
        }
        return varList;
    }

    /**
     * Returns null without a top/bottom-N operator. Otherwise it builds a variable named
     * <base>_<op> that calls the top-elements template over $<base>/tr, sorted by the filter
     * field's 1-based measure position, with data type always 'number'.
     */
    Element createTopOrBottomNFilterVariable(String baseSetName){
        Element fVar = null;
        if(mTopOrBottomNOperator != null){
            String topOrBottomNOperator = XDOFilterHelper.getTopOrBottomNFilter(mTopOrBottomNOperator);

            mModelMgr.setNeedForTopElementsTemplate();
            fVar = mFac.createVariable(baseSetName+"_"+topOrBottomNOperator);
            Element fTemp = mFac.createCallTemplate(mGenTopElements);
            String order = "top_n".equalsIgnoreCase(topOrBottomNOperator)?"descending": "ascending";
            fTemp.appendChild(mFac.createWithParam("contextSet",
                                                  "$" +
                                                   baseSetName + "/tr"));
            String val0 = XDOFilterHelper.getTopOrBottomNFilterValue(mTopOrBottomNOperator);
            String uri = XDOFilterHelper.getTopOrBottomNFilterUri(mTopOrBottomNOperator);
            Integer index =
                mFieldIndexMap.get(uri);
            fTemp.appendChild(mFac.createWithParam("topCnt",
                                                   "number(" + val0 + ")"));
            fTemp.appendChild(mFac.createWithParam("sortSelectIndex",
                                                   "number(" + index + ")"));
            fTemp.appendChild(mFac.createWithParam("sortOrder", "'" + order + "'"));
            fTemp.appendChild(mFac.createWithParam("dataType", "'number'"));

            fVar.appendChild(fTemp);
        }
        return fVar;
    }
    
    /**
     * Builds the same variable chain as makeFilterVariables, but every predicate goes through
     * attachFilter with a context-relative field. It keeps no filter path, operator or predicate
     * maps, and always appends the primary predicate.
     */
    List<Element> generateFilterVariables(Element reportItem,
                                                      String startContext) {
        List<Element> varList = null;
        NodeList filterList = XDOFilterHelper.getFilterList(reportItem);
        String priFilter = null;
        Element priVar = null;
        Element fTemp = null;
        String postFilter = null;
        Element postVar = null;
        String currContext = startContext;
        boolean bUsePriFilter = true;
        if (filterList != null && filterList.getLength() > 0 ){


            int fLen = filterList.getLength();

            Map<String,String> fldTypeMap = mModelMgr.getFieldTypeMap();
            varList = fLen  > 0 ? new ArrayList() : null;
            for (int j = 0; j < fLen ; j++) {
                Element filter = (Element)filterList.item(j);
                NodeList vList = filter.getElementsByTagName("Value");
                if(vList == null || vList.getLength() < 1){
                    vList = filter.getElementsByTagName("value");
                }
                if(vList != null && vList.getLength() >= 1){

                    String op = filter.getAttribute("operator");
                    String uri = filter.getAttribute("column");
                    if(uri == null || uri.length() == 0){
                        uri = filter.getAttribute("field");
                    }

                    String type = fldTypeMap.get(uri);
                    if(!"top_n".equalsIgnoreCase(op) &&
                       !"bottom_n".equalsIgnoreCase(op)){
                        if(fTemp == null){
                            if(priVar == null){
                                priVar = mFac.createVariable("ctxSet1");
                                priVar.setAttribute("select","$ctxSet0");
                                varList.add(priVar);
                            }
                            // The first primary predicate starts the expression and later ones are
                            // joined with " and ".
                            if(priFilter == null){
                                priFilter =
                                        attachFilter(priFilter, type, vList, op,
                                                     uri);

                            }else{
                                priFilter +=
                                        " and "+attachFilter(priFilter,type, vList, op,
                                                             uri);
                            }
                        } else{
                            if (postVar == null) {
                                String vName = "ctxSet" + varList.size();
                                postVar =
                                        mFac.createVariable(vName);
                                String sel = currContext;
                                if(varList.size() > 0){
                                    Element prevVar = varList.get(varList.size() - 1);
                                    String vn= prevVar.getAttribute("name");
                                    if(vn.startsWith("tree")){
                                        sel = "$" + vn+"/*";
                                    }else{
                                        sel = "$" + vn;
                                    }
                                }
                                postVar.setAttribute("select", sel);
                                varList.add(postVar);
                            }

                            postFilter = attachFilter(postFilter,type, vList, op, uri);
                        }
                    }else{

                        Integer index = mFieldIndexMap.get(uri);
                        String val0 = ((XMLElement)vList.item(0)).getText();
                        if(val0 != null && val0.length() > 0){
                            bUsePriFilter = false;
                            mModelMgr.setNeedForTopElementsTemplate();

                            fTemp = mFac.createCallTemplate(mGenTopElements);
                            String order = "top_n".equalsIgnoreCase(op)?"descending": "ascending";
                            currContext = "$ctxSet"+varList.size();
                            fTemp.appendChild(mFac.createWithParam("contextSet",currContext));
                            fTemp.appendChild(mFac.createWithParam("topCnt",
                                                                   "number(" + val0 + ")"));
                            fTemp.appendChild(mFac.createWithParam("sortSelectIndex",
                                                                   "number(" + index + ")"));
                            fTemp.appendChild(mFac.createWithParam("sortOrder", "'" + order + "'"));
                            fTemp.appendChild(mFac.createWithParam("dataType","'" + type + "'"));

                        Element xslVar  = mFac.createVariable("treeCopy");

                        xslVar.appendChild(fTemp);
                        varList.add(xslVar);
                        }

                    }

                }
                else{
                    sLog.warning("The number of Value's for the filter must at least one!");

                }
            }
        }
        if(priVar != null){
            String sel = priVar.getAttribute("select");

            sel +=  "[" + priFilter + "]";

            priVar.setAttribute("select", sel);

        }

        if(postVar != null){
            String sel = postVar.getAttribute("select");
            sel +=  "[" + postFilter + "]";
            postVar.setAttribute("select", sel);
        }
        return varList;
    }

    /**
     * Makes the field relative to the current context before the predicate is built; null or empty
     * paths are passed through unchanged.
     */
    String attachFilter(String pred,
                         String type, NodeList vList, String op,
                         String uri){

        if(uri != null && uri.length() > 0){
            uri = deriveLeafField(uri);
        }
        return  XDOFilterHelper.attachFilter(pred, type, vList, op, uri);
    }

    Element makeGenerateTopElementsTemplate(String ctx, String topCnt,
                                                       String selIndex,
                                                       String order) {
        return null;
  }



  /**
   * Builds the model DOM: the select is the longest select among the row and measure infos, with
   * the filter predicate appended, and becomes the current context path. The root element copies
   * the design node's tag name, an xml-stylesheet instruction is placed before it, and the table
   * style is populated. A null design node prints a message and yields null.
   */
  public XMLDocument generateModel(XMLElement designNode) throws XDOEngineException {

    if (designNode == null) {
      System.out.println("Design Node if null for generateModel()!");
      return null;
    }

    setModelID(designNode.getAttribute("id"));

    String sel = "";

    List<String> rowFields = new ArrayList();
    if (mRowFieldInfoMap != null) {
      for (Map.Entry<Integer, XDOFieldInfo> ent :
           mRowFieldInfoMap.entrySet()) {
        String sel0 = ent.getValue().getSelect();
        // Only a strictly longer select replaces the current one, so with selects "/D/R" and
        // "/D/R/S" the result is "/D/R/S".
        if (sel0 != null && sel0.length() > sel.length())
          sel = sel0;
        rowFields.add(ent.getValue().getFieldName());
      }
    }

    List<String> measureFields = new ArrayList();
    if (mMeasureInfoMap != null) {
      for (Map.Entry<Integer, XDOFieldInfo> ent :
           mMeasureInfoMap.entrySet()) {
        String sel0 = ent.getValue().getSelect();
        if (sel0 != null && sel0.length() > sel.length())
          sel = sel0;
        XDOFieldInfo fldInfo = ent.getValue();
        measureFields.add(fldInfo.getFieldName());

      }
    }
    Map<String, String> fldTypeMap = mModelMgr.getFieldTypeMap();
    String pred =
      XDOFilterHelper.createFilterPredict(designNode, sel, fldTypeMap);

    if (pred != null && pred.length() > 0) {
      sel += pred;
    }

    setCurrentContextPath(sel);


    Element styleSection = mXslDoc.createElement("tree-decoration");
    Element root = mDomDoc.createElement(designNode.getTagName());

    mDomDoc.appendChild(root);

    // The decoration element belongs to the XSL document, so it is imported into mDomDoc before
    // being attached.
    Node imported = mDomDoc.importNode(styleSection, true);
    root.appendChild(imported);


    String piTag = "xml-stylesheet";
    String piVal = "type=\"text/xsl\" href=\"model_presenter.xsl\"";
    ProcessingInstruction pi =
      mDomDoc.createProcessingInstruction(piTag, piVal);
    // The processing instruction is inserted before the root so that it precedes the document
    // element.
    mDomDoc.insertBefore(pi, root);
     mDecor.populateTableStyle();

    return mDomDoc;
  }


    /**
     * Builds a separate stylesheet whose root template outputs Report. Report holds the model
     * fragment in a variable, variables pointing into its sections, a copy of tree-decoration, and
     * a tree-model whose d0 contains the level-0 subtotal call and the nested row loops. The
     * evalRow and evalSubtotalRow templates are appended to the stylesheet.
     */
    public XMLDocument transformTreeModel(XMLDocumentFragment modelFrag) {
        mModelMgr.getFieldTypeMap();
        /** create stylesheet node*/
        XMLDocument firstXsl = getDocument();

        Element xslTop =
            createXslElement("stylesheet", "version", "2.0");
        Element template = createXslElement("template", "match", "/");
        Element rootNode = firstXsl.createElement("Report");

        Element modelVar = createXslElement("variable", "name", "model-section");
        modelVar.appendChild(modelFrag);
        rootNode.appendChild(modelVar);
        Element measure = createVariable("Measure", "$model-section/tree-decoration/measrue-section");
        Element rowSect = createVariable("RowSection", "$model-section/tree-decoration/row-section");
        Element R0 = createVariable("R0", "$model-section/tree-model/R0");
        rootNode.appendChild(measure);
        rootNode.appendChild(rowSect);
        rootNode.appendChild(R0);

        template.appendChild(rootNode);
        firstXsl.appendChild(xslTop);
        xslTop.appendChild(template);

        Element copyOf = createXslElement("copy-of","select", "$model-section/tree-decoration");
        rootNode.appendChild(copyOf);
        Element treeModel = mXslDoc.createElement("tree-model");
        rootNode.appendChild(treeModel);
        Element d0 = mXslDoc.createElement("d0");
        treeModel.appendChild(d0);

        d0.appendChild(makeSubtotalRow(0));

        // One loop level per grouped column plus one for the detail tr rows.
        Element forEach = makeForEachNode(m_rcnt + 1);
        d0.appendChild(forEach);

        treeModel.appendChild(d0);

        // Both named templates are added because the generated loops call evalRow and
        // evalSubtotalRow.
        xslTop.appendChild(createEvalRowTemplate(false));
        xslTop.appendChild(createEvalRowTemplate(true));
        return firstXsl;

    }

    /**
     * Level 0 reads its values from $R0/d0/str/m. Deeper levels read the relative str/m and first
     * emit a v element with the current node's value. The decoration is
     * $RowSection/row[groupIndex+1], so groupIndex 2 uses row[3].
     */
    private DocumentFragment makeSubtotalRow(int groupIndex) {
        DocumentFragment docFrag = mXslDoc.createDocumentFragment();
        if (groupIndex > 0) {
            Element vElem = mXslDoc.createElement("v");
            vElem.appendChild(createXslElement("value-of", "select", "v"));
            docFrag.appendChild(vElem);
        }
        String groupSel = "$RowSection/row[" + (groupIndex + 1) + "]";

        Element ct = createXslElement("call-template", "name", "evalSubtotalRow");
        Element wp1 = createXslElement("with-param", "name", "valueSet");
        String paramSel = groupIndex > 0 ? "str/m" : "$R0/d0/str/m";

        wp1.setAttribute("select", paramSel);

        Element wp2 = createXslElement("with-param", "name", "decorSet");
        wp2.setAttribute("select", groupSel);
        ct.appendChild(wp1);
        ct.appendChild(wp2);
        docFrag.appendChild(ct);
        return docFrag;
    }

    /**
     * Calls evalRow with the current row's m children, the measure decoration and the row's
     * position.
     */
    private Element makeRow() {
        String groupSel = "$Measure";
        Element ct = createXslElement("call-template", "name", "evalRow");
        Element wp1 = createXslElement("with-param", "name", "valueSet");
        wp1.setAttribute("select", "m");
        Element wp2 = createXslElement("with-param", "name", "decorSet");
        wp2.setAttribute("select", groupSel);
        Element wp3 = createXslElement("with-param", "name", "rowIndex");
        wp3.setAttribute("select", "position()");
        ct.appendChild(wp1);
        ct.appendChild(wp2);
        ct.appendChild(wp3);
        return ct;
    }

    /**
     * Builds loops from the innermost out. The innermost loop selects tr and calls makeRow, and
     * the outermost selects "$" + RCUBE[0] + "/" + D[0] + "/" + D[1]. Each loop re-creates its
     * current element by name with xsl:element and nests the next inner loop inside, and the
     * outermost loop is returned.
     */
    private Element makeForEachNode(int numRowLevels) {


        Element prevForEach = null;
        Element forEach = null;
        Element xslElem = null;
        Element prevXslElem = null;

        for (int i = numRowLevels; i > 0; i--) {
            String sel = TagDef.D[i];
            if (i == numRowLevels)
                sel = "tr";
            if (i == 1)
                sel = "$" + TagDef.RCUBE[0] + "/" + TagDef.D[0] + "/" + sel;

            forEach = createXslElement("for-each",
                                       "select",
                                       sel);

            xslElem =
                    mXslDoc.createElementNS("http://www.w3.org/1999/XSL/Transform",
                                            "xsl:element");
            xslElem.setAttribute("name", "{name()}");
            forEach.appendChild(xslElem);

            if (i == numRowLevels)
                xslElem.appendChild(makeRow());

            if (i < numRowLevels) {

                // rowspan covers all detail rows plus the nested subtotal rows
                String rs = "count(.//tr)";
                int numGroups = numRowLevels - 1;
                if (i < numGroups) {
                    for (int j = 0; j < numGroups - i; j++) {
                        int ind = i + 1;
                        String dpath = "d" + ind;
                        for (int k = 0; k < j; k++) {
                            dpath += "/" + TagDef.D[ind + k + 1];
                        }
                        rs +=
                                " + count(" + dpath + "/str" + ")";
                    }
                }
                Element valOf =
                    createXslElement("value-of", "select", rs);
                Element xslAttr =
                    mXslDoc.createElementNS("http://www.w3.org/1999/XSL/Transform",
                                            "xsl:attribute");
                xslAttr.setAttribute("name", "rowspan");
                xslAttr.appendChild(valOf);

                xslElem.appendChild(xslAttr);
                // Subtotal calls are added only for levels that had a Row in the design.
                Element subRowElem = mSubtotalRows.get(i);
                if (subRowElem != null) {
                    DocumentFragment currSubtotal =
                        makeSubtotalRow(i);
                    xslElem.appendChild(currSubtotal);
                }


            }

            if (prevForEach != null)
                xslElem.appendChild(prevForEach);

            prevXslElem = xslElem;
            prevForEach = forEach;


        }
        return forEach;
    }



    /**
     * Builds a named template that loops over valueSet and re-creates each element by name with
     * its text value. The subtotal variant wraps the loop in a literal str element, and the row
     * variant also declares rowIndex.
     */
    Element createEvalRowTemplate(boolean isSubtotal) {
        String tempName = isSubtotal?"evalSubtotalRow":"evalRow";
        Element temp = createXslElement("template", "name",tempName);
        temp.appendChild(createXslElement("param", "name",
                                          "valueSet"));
        temp.appendChild(createXslElement("param", "name",
                                          "decorSet"));
        Element forEach =
            createXslElement("for-each", "select", "$valueSet");


        Element xslElem =
                mXslDoc.createElementNS("http://www.w3.org/1999/XSL/Transform",
                                        "xsl:element");
        xslElem.setAttribute("name", "{name()}");
        forEach.appendChild(xslElem);
        xslElem.appendChild(createXslElement("value-of",
                                             "select", "."));

        Element parent = forEach;
        if (isSubtotal) {
            Element subtotal = mXslDoc.createElement("str");
            subtotal.appendChild(forEach);
            parent = subtotal;
        }else{
            // Declared before the body is appended, since xsl:param elements must come first in a
            // template.
            temp.appendChild(createXslElement("param", "name",
                                              "rowIndex"));
        }

        temp.appendChild(parent);
        return temp;
    }



    /**
     * Creates a namespace-qualified xsl:variable with the given name and select expression.
     */
    Element createVariable(String name, String select){
        Element e = mXslDoc.createElementNS("http://www.w3.org/1999/XSL/Transform",
                                                                       "xsl:variable");
        e.setAttribute("name", name);
        e.setAttribute("select", select);
        return e;
    }

    /**
     * Converts each design subtotal row into a target row element of cells. Row-level properties
     * form a base CSS map copied per cell, and cell properties override it. Formula children and
     * properties become func, xpathFunc, label, formatStyle or formatter children, and the results
     * are stored in mTgtSubtotalRows by level.
     */
    void deriveTargetSubtotalRows() {
        Map<Integer, XMLElement> srcRows = getSubtotalRows();
        int cnt = 0;
        if (srcRows != null) {
            Map<Integer, XDOFieldInfo> colFldInfoMap =
                getColFieldInfoMap();

            for (Map.Entry<Integer, XMLElement> ent : srcRows.entrySet()) {

                int currLvl = ent.getKey().intValue();
                XMLElement row =
                    mXslDoc.createElement("row");

                NodeList rowProps =
                    ent.getValue().getChildrenByTagName("Property");
                Map<String, String> cellCSSMap = new HashMap();
                if (rowProps != null && rowProps.getLength() > 0) {

                  int len = rowProps.getLength();

                  for (int k = 0; k < len; k++) {


                    Element prop = (Element)rowProps.item(k);
                    String k0 = prop.getAttribute("key");
                    String v0 = prop.getAttribute("value");
                    cellCSSMap.put(k0, v0);

                  }

                }


                mTgtSubtotalRows.put(ent.getKey(), row);

                NodeList cells =
                    ent.getValue().getChildrenByTagName("Cell");
                if (cells != null && cells.getLength() > 0) {

                    int len = cells.getLength();
                    // Cells are aligned to the rightmost columns, so with 5 columns and 3 cells,
                    // cell 0 updates the formula of column 2.
                    int indexOffset = mColFieldInfoMap.size() - len;

                    for (int k = 0; k < len; k++) {
                        // The field type is taken from column k at level 0 and from column
                        // k+level-1 otherwise, so level 2 and k=0 read column 1.
                        int fldIndex =
                            currLvl == 0 ? k : k + currLvl - 1;
                        String fldPath =
                            colFldInfoMap.get(fldIndex).getFieldPath();
                        String fldType = mFieldTypeMap.get(fldPath);
                        XMLElement srcCell =
                            (XMLElement)cells.item(k); // current cell on subtotal row!

                        Element tgtCell =
                            mXslDoc.createElement("cell");
                        Map<String, String> tmpCSSMap =
                            new HashMap(cellCSSMap);
                        row.appendChild(tgtCell);

                        NodeList props =
                            srcCell.getChildrenByTagName("Property");

                        NodeList formulaList = srcCell.getChildrenByTagName("formula");
                        XMLElement formulaNode = null;

                        if (formulaList != null &&
                            formulaList.getLength() > 0) {

                            XDOFieldInfo fldInfo =
                                mColFieldInfoMap.get(k + indexOffset);
                            formulaNode = (XMLElement)formulaList.item(0);

                            // The formula element is recorded on the column for this level and
                            // marked with a func "formula" child.
                            fldInfo.setFormulaAtGroup(formulaNode,
                                                      ent.getKey());
                            XMLElement fun =
                                mXslDoc.createElement("func");
                            tgtCell.appendChild(fun);
                            fun.addText("formula");

                        }

                        if (props != null && props.getLength() > 0) {

                            int len2 = props.getLength();

                            int cellPropCnt = 0;
                            String cellFormula = null;
                            String formatMask = null;
                            String label = null;
                            boolean bIsRealFunction = false;

                            for (int k2 = 0; k2 < len2; k2++) {


                                Element prop = (Element)props.item(k2);
                                String key = prop.getAttribute("key");
                                String val = prop.getAttribute("value");
                                // CSS keys override the row-level values for this cell only, since
                                // each cell works on its own copy of the map.
                                if (sCSSProperies.contains(key)) {
                                    tmpCSSMap.put(key, val);
                                } else if (formulaNode == null &&
                                           "formula".equals(key)) {

                                    // Without a formula element, a formula property of sum,
                                    // average, count, max or min becomes a func child, and any
                                    // other non-empty value except "text" becomes an xpathFunc.
                                    if (val == null || val.length() <= 0 ||
                                        val.equals("text"))
                                        continue;

                                    cellFormula = val;
                                    if (val.equals("sum") ||
                                        val.equals("average") ||
                                        val.equals("count") ||
                                        val.equals("max") ||
                                        val.equals("min")) {
                                        XMLElement fun =
                                            mXslDoc.createElement("func");
                                        tgtCell.appendChild(fun);
                                        fun.addText(val.trim());
                                    } else {
                                        XMLElement fun =
                                            mXslDoc.createElement("xpathFunc");
                                        tgtCell.appendChild(fun);
                                        fun.addText(val.trim());
                                    }

                                } else if ("label".equals(key) ||
                                           "text".equals(key)) {

                                    if (val == null || val.length() <= 0)
                                        continue;

                                    label = val;
                                    XMLElement fun =
                                        mXslDoc.createElement("label");
                                    tgtCell.appendChild(fun);
                                    fun.addText(val.trim());
                                } else if (key.startsWith("formatStyle")) {
                                    if (val != null && val.length() > 0) {
                                        XMLElement fun =
                                            mXslDoc.createElement("formatStyle");
                                        tgtCell.appendChild(fun);
                                        fun.addText(val.trim());
                                    }
                                } else {
                                    bIsRealFunction =
                                        XDOFormulaHelper.isRealValuedFunction(formulaNode);
                                    // A format mask is applied only to number fields or
                                    // real-valued formulas, and empty masks are skipped.
                                    if (key.startsWith("formatMask") &&
                                        ("number".equals(fldType) ||
                                         bIsRealFunction)) {

                                        if (val == null || val.length() <= 0)
                                            continue;

                                        formatMask = val;
                                        XMLElement fun =
                                            mXslDoc.createElement("formatter");
                                        tgtCell.appendChild(fun);
                                        fun.addText(val.trim());

                                    }else{
                                        cellPropCnt++;

                                    }
                                }
                            }

                            if (cellFormula != null &&
                            formatMask != null &&
                                    "number".equals(fldType )) {

                                XMLElement fun =
                                    mXslDoc.createElement("formatter");
                                tgtCell.appendChild(fun);
                                fun.addText(formatMask.trim());

                            }

                        }

                        // The merged CSS map is written out as property children of the target
                        // cell.
                        for (Map.Entry<String, String> entry :
                             tmpCSSMap.entrySet()) {
                            String k0 = entry.getKey();
                            String v0 = entry.getValue();
                            Element tgtProp =
                                mXslDoc.createElement("property");
                            tgtCell.appendChild(tgtProp);
                            tgtProp.setAttribute("key", k0);
                            tgtProp.setAttribute("value", v0);
                        }

                    }

                    cnt++;


                }
            }
        }
    }
    
          /**
           * Uses the first non-empty width among the header properties, otherwise among the cell
           * properties, and stores it on the field info. It returns that width, or "30px" when
           * none was found.
           */
          private String updateHeaderWidth(XDOFieldInfo fldInfo){
              NodeList headCellProps = fldInfo.getHeaderPropertyList();
              int len = headCellProps.getLength();
              String width = "30px";
              boolean widthFound = false;
              for (int i = 0; i < len; i++) {
                      XMLElement elem = (XMLElement)headCellProps.item(i);
                      String k = elem.getAttribute("key");
                      if ("width".equals(k)) {
                          String v = elem.getAttribute("value");
                          if(v != null && v.length() > 0){
                              fldInfo.setHeaderCellWidth(v);
                              widthFound = true;
                             break;
                          }
                      }
              }

              if(!widthFound){
                  NodeList cellProps = fldInfo.getPropertyList();
                  int cellLen = cellProps != null ? cellProps.getLength() : 0;
                  for (int i = 0; i < cellLen; i++) {
                          XMLElement elem = (XMLElement)cellProps.item(i);
                          String k = elem.getAttribute("key");
                          if ("width".equals(k)) {
                              String v = elem.getAttribute("value");
                              if(v != null && v.length() > 0){
                                  fldInfo.setHeaderCellWidth(v);
                                  widthFound = true;
                                 break;
                              }
                          }
                  }

              }

              if(widthFound){
                  width = fldInfo.getHeaderCellWidth();
              }
              return width;
          }

          /**
           * Moves each table-level condition into the columns. The condition is removed from the
           * table's formatting and a deep copy is merged into every column from a start index to
           * the last. The start is the first column that is either ungrouped or grouped on the
           * condition's field; when no column qualifies the condition is dropped.
           */
          private void transformGlobalConditionalFormatting(XMLElement xptTable) {
              XMLElement conditionalFormatting =
                  XDODataUtility.getChildConditionFormatting(xptTable);
              NodeList globalConditionList =
                  conditionalFormatting.getChildrenByTagName("condition");

              if(globalConditionList != null){
                  int condCnt = globalConditionList.getLength();

                  if(condCnt > 0){

                    for(int i = 0; i < condCnt; i ++){
                        conditionalFormatting.removeChild(globalConditionList.item(i));
                    }

                    NodeList tblColumns = xptTable.getChildrenByTagName("ColumnCell");
                    if(tblColumns != null){
                        int columnCnt = tblColumns.getLength();
                        if(columnCnt > 0){
                            int numGroupedColCnt = 0;
                            // Parallel lists by column index; ungrouped columns record an empty
                            // binding, which always qualifies as a start column.
                            List<String> repeatBindings = new ArrayList();
                            List<Element> columnConditionalFormattings = new ArrayList();

                            for(int j = 0; j < columnCnt; j++){
                                  XMLElement col = (XMLElement)tblColumns.item(j);
                                  NodeList reps = col.getChildrenByTagName("repeatWith");
                                  if (reps != null && reps.getLength() > 0){
                                      numGroupedColCnt++;
                                      NodeList bindings = ((XMLElement)reps.item(0)).
                                          getChildrenByTagName("binding");
                                      String bindingField = ((Element)bindings.
                                          item(0)).getAttribute("select");
                                      repeatBindings.add(bindingField);
                                  }
                                  else {
                                      repeatBindings.add("");
                                  }
                                  XMLElement condFormatting = XDODataUtility.getChildConditionFormatting(col);
                                  columnConditionalFormattings.add(condFormatting);
                            }

                            for(int i = 0; i < condCnt; i ++){
                                Element globalCondition = (Element)globalConditionList.item(i);
                                String fieldRef = globalCondition.getAttribute("field");

                                int startIndex = -1;
                                // Example: with columns [group DEPT, group JOB, measure SAL], a
                                // condition on JOB starts at 1 and reaches JOB and SAL, one on
                                // DEPT starts at 0 and reaches all three, and one on SAL starts at
                                // 2.
                                for(int k = 0; k < columnCnt; k++){
                                    String binding = repeatBindings.get(k);
                                    if(binding.length() == 0){
                                        startIndex = k;
                                        break;
                                    }

                                    if(binding.equals(fieldRef)){
                                        startIndex = k;
                                        break;
                                    }
                                }

                                if(startIndex >= 0){
                                    for(int h = startIndex; h< columnCnt; h++){
                                        Node clone =  globalCondition.cloneNode(true);

                                        XMLElement colFormatting =  (XMLElement)columnConditionalFormattings.get(h);
                                        XDODataUtility.mergeCondtionalFormatting(colFormatting, (XMLElement)clone);

                                    }
                                }
                            }
                        }
                    }
                  }
              }
          }

            /**
             * Builds the for-each-group loop for one level and recurses to the next. Level 0
             * groups $ctxSet and deeper levels group current-group(), by the field path relative
             * to the instance context. The level's node holds a v value equal to the group key,
             * with the leaf level handled by processLastLevel. When the level has no field info,
             * an empty v is added and null is returned.
             */
            @Override
            protected Element makeForEach(int level, Element currDim, Map<Integer, XDOFieldInfo> infoMap, boolean isRow){
            XDOFieldInfo fldInfo = infoMap.get(new Integer(level));
            if (infoMap != null && fldInfo != null) {
                int lvlCnt = infoMap.size();
                String sel = level == 0 ? "$ctxSet" : "current-group()";
                String rSelect = fldInfo.getSelect();

                String currCtxPath = mModelInstanceContextPath;

                String fieldPath = fldInfo.getFieldPath();
                String groupBy =
                            XDOUtil.getGroupBy(mModelInstanceContextPath, fieldPath);
                Element currLoop =
                    createXslElement("for-each-group", "select", sel);
                    currLoop.setAttribute("group-by", groupBy);

                // Level 0 also applies the global total properties and, when there are no grouped
                // columns, builds the measure from the selected set.
                if (level == 0) {
                    if(!isRow && mModelContext.getRenderType() == TagDef.XML_DATA){
                        mModelInstanceContext.makeMeasure(currDim, sel, currCtxPath, isRow, level+1);
                    }
                    if (m_rcnt == 0)
                    {
                        mModelInstanceContext.makeMeasure(currDim, sel + "/");
                    }
                    mModelInstanceContext.applyGlobalTotalProperty(currDim, isRow);
                    mModelInstanceContext.applySortIfAny(currLoop, fldInfo);
                } else {
                    if (level < lvlCnt) {

                        mModelInstanceContext.applySortIfAny(currLoop, fldInfo);
                    }
                }

                if (level <= lvlCnt - 1) {
                    Element dd = createElement(D[level + 1]);
                    // Cumulative variables are reset at the start of each group of the next level.
                    if (XDODataUtility.hasCumsum ()){
                        resetCumVarsAt(level+1, dd);
                    }
                    if(!isRow){
                                    mModelInstanceContext.makeMeasure(dd, "current-group()", mModelInstanceContextPath, isRow, level+1);
                    }
                    XMLElement v = (XMLElement)createElement("v");
                    // The group value is written with the same expression the loop groups by.
                    String fld0 = currLoop.getAttribute("group-by");
                    v.appendChild(createXslElement("value-of", "select", fld0));

                    XDODataUtility du = fldInfo.getDataUtility();
                    // When the column has a URL, it is resolved relative to the instance context
                    // and set as the href of the group value.
                    String urlHref = du.getContextualUrl(mModelInstanceContextPath);
                    if (urlHref != null && urlHref.length() > 0)
                        v.setAttribute("href", urlHref);

                    XMLElement v0 = null;

                    XMLElement subtotalLabel = null;
                    Element d = null;
                    // At the last grouped level a fresh tr becomes the model leaf row before
                    // processLastLevel fills the node.
                    if (level == lvlCnt - 1) {

                        mModelLeafRow = createElement("tr");
                        ((TableModelInstanceContext)mModelInstanceContext).setModelLeafRow(mModelLeafRow);
                        mModelInstanceContext.processLastLevel(isRow, currLoop, dd, level, rSelect);
                    } else {
                        if (level < lvlCnt) {

                            mModelInstanceContext.processSubtotal(isRow, currLoop, dd, level);
                        }
                            boolean bNeedCtxModel = bNeedDerivedContextModel;
                            String grpCtx = "current-group()";
                            // Only level 0 of a table with at least two grouped levels gets its
                            // own work table. With m_rcnt=3, level 0 reads "$" +
                            // mDerivedCtxSetName + "1/tr", while deeper levels keep
                            // current-group().
                            if(bNeedCtxModel && level < m_rcnt - 1
                               && level == 0
                               ){
                                grpCtx = "$" + mDerivedCtxSetName+(level+1);
                                Element ctxVar = createWorkTableVariable("current-group()", mDerivedCtxSetName+(level+1), level);
                                dd.appendChild(ctxVar);
                                grpCtx += "/tr";
                            }

                            attachAnalyticRow(level+1, (XMLElement)dd,grpCtx);
                            // Recursion builds the next level inside this level's node, and the
                            // group value v is appended after it.
                            Element currForEach = makeForEach(level + 1, dd, infoMap, isRow);

                        dd.appendChild(currForEach);
                    }

                    if (d != null && v0 != null && subtotalLabel != null && isRow && !isSubtotalRowIndent()) {
                        d.appendChild(v0);

                        d.appendChild(subtotalLabel);
                    }
                    dd.appendChild(v);
                    if (d != null && v0 != null) {
                        d.appendChild(v0);
                    }

                }
                return currLoop;
            } else {
                 // A level beyond the field map gets an empty v, and non-row dimensions are also
                 // passed to handleBoundaryCase.
                 currDim.appendChild(createElement("v"));
                 if(!isRow){
                     mModelInstanceContext.handleBoundaryCase(currDim);
                 }
                 return null;

            }
        }

}
