/*
 * Turns a model table (an XDOTable with ColumnCell children) into XSL-FO table elements plus the
 * XSLT grouping, sorting and counting constructs that fill them. makeTable pushes a wrapper block
 * and an fo table onto the model state manager, and releaseTable pops both. Between those calls,
 * processTableColumns reads each column into a ColumnInfo, a measure path and a leaf field name,
 * and adds a table-column. The cell builders and processAnalyticRow then read that per-column
 * state. Row repeaters registered through appendRowRepeater are cloned into nested for-each-group
 * trees by makeCloneOfRepeaters, and getCellSpanCounts builds the XSLT that sums row spans per
 * level.
 */
package oracle.xdo.template.online.model.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.xdo.template.online.model.dom.XDOBinding;
import oracle.xdo.template.online.model.dom.XDOCell;
import oracle.xdo.template.online.model.dom.XDOColumnCell;
import oracle.xdo.template.online.model.dom.XDORepeatWith;
import oracle.xdo.template.online.model.dom.XDOTable;
import oracle.xdo.template.online.model.fo.FoNodeFactory;
import oracle.xdo.template.online.model.fo.FoTableColumn;
import oracle.xdo.template.online.model.shared.XDOElement;
import oracle.xdo.template.online.model.xsl.XslNodeFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Keeps state for one table across the build: per-column info keyed by 0-based index, measure
 * paths, leaf field names, analytic rows keyed by row level, sort info and default cell styles.
 */
public class TableHelper extends NodeHelper
{
  /**
   * Seeds the default cell style map but leaves mRuleProcessor null. populateCell calls the rule
   * processor, so body and group cells need a helper made with the two-argument constructor.
   */
  public TableHelper(IResultNodeFactory fac)
  {
    super(fac);
    mCellDefaults.put("padding-start", "1.0pt");
    mCellDefaults.put("padding-end", "1.0pt");
    mCellDefaults.put("border", "1.0px solid #777777");
    mCellDefaults.put("font-family", "Tahoma");
    mCellDefaults.put("font-size", "10pt");
    mCellDefaults.put("font-style", "normal");
    mCellDefaults.put("text-align", "left");
  }

  /**
   * Seeds the same default cell styles as the other constructor and also builds the rule processor
   * from the XSL factory, which populateCell needs.
   */
  public TableHelper(IResultNodeFactory fac, XslNodeFactory xslFac)
  {
    super(fac);
    mCellDefaults.put("padding-start", "1.0pt");
    mCellDefaults.put("padding-end", "1.0pt");
    mCellDefaults.put("border", "1.0px solid #777777");
    mCellDefaults.put("font-family", "Tahoma");
    mCellDefaults.put("font-size", "10pt");
    mCellDefaults.put("font-style", "normal");
    mCellDefaults.put("text-align", "left");

    mRuleProcessor = new XDORuleProcessor(xslFac);
  }
  
  /**
   * Per-column data from populateColumnInfo: the data utility with the column's properties, an
   * optional conditionalFormatting element and an optional alternate-row color rule. As an inner
   * class, each instance belongs to one TableHelper.
   */
  public class ColumnInfo
  {
    XDODataUtility mDataUtil = null;
    Element mRules;
    Element mBGColorRule = null;

    public void setConditionalFormatting(Element rules)
    {
      mRules = rules;
    }

    public Element getConditionalFormatting()
    {
      return mRules;
    }

    public void setAltRowColorRule(Element bgColorRule)
    {
      mBGColorRule = bgColorRule;
    }

    public Element getAltRowColorRule()
    {
      return mBGColorRule;
    }

    public void setDataUtility(XDODataUtility dataUtil)
    {
      mDataUtil = dataUtil;
    }

    public XDODataUtility getDataUtility()
    {
      return mDataUtil;
    }
    
    /**
     * getFormula and hasCumSum dereference the data utility without a check, so setDataUtility
     * must have run first. populateColumnInfo always sets it.
     */
    public String getFormula()
    {
      return mDataUtil.getFormula();
    }
    
    public boolean hasCumSum()
    {
      return mDataUtil.isCumSum();
    }

    /**
     * Returns the empty string rather than null when no data utility is set, so width lookups fall
     * back to the default.
     */
    public String getProperty(String key)
    {
      if (mDataUtil != null)
        return mDataUtil.getProperty(key);

      return "";
    }
  }

  // index is an int number for the column index, 0 based
  Map<Integer, ColumnInfo> mColInfoMap = new HashMap<Integer, ColumnInfo>();

  // variable increament behavior
  public static final int VAR_INC_NONE = 0;
  /**
   * Choose which xsl:variable children of an original repeater makeCloneOfRepeaters copies into
   * each clone. NONE copies none and adds no field variable. LAST copies only the last variable,
   * and only on the innermost cloned level. ALL copies every variable on every level.
   */
  public static final int VAR_INC_LAST = 1;
  public static final int VAR_INC_ALL = 2;

  // column index to XPath mapping
  Map<Integer, String> mMeasureCols = new HashMap<Integer, String>();

  // analytic row position to element mapping
  Map<Integer, Element> mAnalRowMap = new HashMap<Integer, Element>();

  // sorting 
  private TableSortInfo mTableSortInfo = new TableSortInfo();

  // template context variable
  private String mCurrCtxStr;

  String mCellWidth;
  List mRowLabelWidths = new ArrayList();

  // hierarchy level count
  int mRowRepeaterAccessCnt = 0;
  int mColRepeaterAccessCnt = 0;
  /**
   * Expected number of row grouping levels, starting at 1. appendRowRepeater adds the row loop
   * variable only when the repeater count reaches this value, and processAnalyticRow treats level
   * 0 with a count of 0 as the dimensionless case.
   */
  private int mRowLevelCnt = 1;
  private int mColLevelCnt = 1;

  /**
   * makeCloneOfRepeaters compares the size of this list with the row level count to decide whether
   * to attach leaves.
   */
  protected List mColList = new ArrayList();
  /**
   * Only the first entry is read, as the default width for columns with no width property.
   */
  protected List mWidths = new ArrayList();
  protected String defaultWidth = "40.0pt";

  /**
   * Set by makeTable. processTableColumns appends table-column elements to it, so makeTable must
   * run first.
   */
  protected XDOElement mTable = null;
  /**
   * Style attributes copied onto a cell by applyCellDefaults; also read by the padding getters.
   */
  protected Map<String, String> mCellDefaults = new HashMap<String, String>();
  /**
   * Leaf name of each column's measure path, in column order, filled at the end of
   * processTableColumns. processAnalyticRow reads it at index currentLevel + j.
   */
  List<String> mColFields = new ArrayList<String>();
  /**
   * Field type map handed to the sort info once all columns are registered; setFieldTypes must be
   * called before processTableColumns for sort data types to use it.
   */
  private Map<String, String> mFieldTypes = null;
  protected XDORuleProcessor mRuleProcessor = null;

  /**
   * Returns null for a column index that was never populated.
   */
  public ColumnInfo getColumnInfo(int columnIndex)
  {
    return mColInfoMap.get(new Integer(columnIndex));
  }

  public Map<Integer, String> getMeasureFields()
  {
    return mMeasureCols;
  }

  public void setColumnInfo(int columnIndex, ColumnInfo colInfo)
  {
    mColInfoMap.put(new Integer(columnIndex), colInfo);
  }

  public void setCurrCtxStr(String ctxStr)
  {
    mCurrCtxStr = ctxStr;
  }

  public String getCurrCtxStr()
  {
    return mCurrCtxStr;
  }

  /**
   * Builds and registers the info for one column. collectProperties yields the data utility, its
   * data type is refreshed from the model state's field type map, and any earlier entry for the
   * same index is replaced.
   */
  public ColumnInfo populateColumnInfo(int columnIndex, XDOColumnCell col)
  {
    ColumnInfo colInfo = new ColumnInfo();

    XDODataUtility du = collectProperties(col);
    du.updateDataType(mFactory.getModelStateManager().getFieldTypeMap());
    colInfo.setDataUtility(du);

    // getElementsByTagName searches descendants at any depth, unlike the direct-child lookups used
    // elsewhere, and only the first match is kept.
    NodeList cs = col.getElementsByTagName("conditionalFormatting");
    Element rules = null;
    if (cs != null && cs.getLength() > 0)
    {
      rules = (Element)cs.item(0);
      colInfo.setConditionalFormatting(rules);
    }

    mColInfoMap.put(new Integer(columnIndex), colInfo);

    return colInfo;
  }

  public void setFieldTypes(Map<String, String> fieldTypes)
  {
    mFieldTypes = fieldTypes;
  }

  public Map<String, String> getFieldTypes()
  {
    return mFieldTypes;
  }

  public void setColumnList(List colList)
  {
    mColList = colList;
  }

  public List getColumnList()
  {
    return mColList;
  }

  /**
   * Sets every default as an attribute, overwriting any attribute of the same name already on the
   * cell. makeFormattedCell calls this only for helper type 120.
   */
  public void applyCellDefaults(XDOElement cell)
  {
    if (mCellDefaults != null && mCellDefaults.size() > 0)
    {
      Iterator it = mCellDefaults.entrySet().iterator();
      while (it.hasNext())
      {
        Map.Entry ent = (Map.Entry)it.next();
        cell.setAttribute((String)ent.getKey(), (String)ent.getValue());
      }
    }
  }

  public Map getAnalyticRowMap()
  {
    return mAnalRowMap;
  }

  public void addAnalyticRow(int idx, XDOElement elem)
  {
    mAnalRowMap.put(new Integer(idx), elem);
  }

  /**
   * Returns null when the row level has no analytic row; processAnalyticSubRows and
   * getCellSpanCounts use that null to skip a level.
   */
  public XDOElement getAnalyticRow(int idx)
  {
    Object val = mAnalRowMap.get(new Integer(idx));

    return val == null ? null : (XDOElement)val;
  }

  public int getNumOfAnalyticRows()
  {
    return mAnalRowMap.size();
  }

  public int getRowLevelCnt()
  {
    return mRowLevelCnt;
  }

  public int getColLevelCnt()
  {
    return mColLevelCnt;
  }

  public void setRowLevelCnt(int rowLevelCnt)
  {
    mRowLevelCnt = rowLevelCnt;
  }

  public void setColLevelCnt(int colLevelCnt)
  {
    mColLevelCnt = colLevelCnt;
  }

  /**
   * makeTable and getCellSpanCounts branch on this value.
   */
  @Override
  public int getHelperType()
  {
    return 110;
  }

  /**
   * Example: with an empty width list the result is 40.0pt; with widths 50pt and 60pt it is 50pt.
   */
  @Override
  public String getDefaultColumnWidth()
  {
    if (mWidths.size() == 0)
    {

      return defaultWidth;
    }
    return (String)mWidths.get(0);
  }

  public List getColumnWidths()
  {
    return mWidths;
  }

  public void setColumnWidths(List widths)
  {
    mWidths = widths;
  }

  public String getCellPaddingStart()
  {
    return mCellDefaults.get("padding-start");
  }

  public String getCellPaddingEnd()
  {
    return mCellDefaults.get("padding-end");
  }

  /**
   * The constructors seed no padding-top or padding-bottom, so these two getters return null
   * unless the map gains those keys.
   */
  public String getCellPaddingTop()
  {
    return mCellDefaults.get("padding-top");
  }

  public String getCellPaddingBottom()
  {
    return mCellDefaults.get("padding-bottom");
  }

  public void setHeight(String height)
  {
    mHeight = height;
  }

  public String getHeight()
  {
    return mHeight;
  }

  public void setWidth(String width)
  {
    mWidth = width;
  }

  public String getWidth()
  {
    return mWidth;
  }

  @Override
  public String getBorder()
  {
    return mBorder;
  }

  @Override
  public void setBorder(String borderDecor)
  {
    mBorder = borderDecor;
  }

  /**
   * Every cell builder below starts from this bare table-cell, so a subclass override changes all
   * of them.
   */
  public XDOElement makeCell(IResultNodeFactory foFactory)
  {
    XDOElement cell = foFactory.createElement("table-cell");

    return cell;
  }

  /**
   * Produces the same bare table-cell as makeCell; callers use it for positions that stay without
   * content.
   */
  public XDOElement makeEmptyCell(IResultNodeFactory foFactory)
  {
    XDOElement cell = foFactory.createElement("table-cell");

    return cell;
  }

  /**
   * Built through makeCell, then given the fixed header background color.
   */
  public XDOElement makeHeaderCell(IResultNodeFactory foFactory)
  {
    XDOElement cell = makeCell(foFactory);

    // apply default styles
    cell.setAttribute("background-color", "#E4EAF4");

    return cell;
  }


  /**
   * Fills tgtRow with one analytic (summary) row from srcRow, one fo cell per source Cell. A cell
   * becomes empty when it has no formula, or formula label, and no text label. It becomes a label
   * cell when it has a text label. It becomes an aggregate cell when it has a formula and no
   * label, and that cell gets an xsl:value-of built by makeFunctionSelect. A row whose parent is
   * named Table takes each column's own measure path; any other row takes one path and regroups it
   * under current-group().
   */
  public void processAnalyticRow(IResultNodeFactory foFactory, 
                                 IResultNodeFactory xslFactory, 
                                 XDOElement srcRow, 
                                 XDOElement tgtRow,
                                 int currentLevel, RepeaterHelper rh)
  {
    // process analytic row
    // copy the properties of the original TR
    copyProperties(srcRow, tgtRow);

    XDOElement srcRowParent = (XDOElement)srcRow.getParentNode();
    boolean bIsTableAnalytic = srcRowParent.getNodeName().equals("Table");
    // for each cell, make an empty cell or a filled cell
    NodeList nodes = srcRow.getChildrenByTagName("Cell");
    int len = nodes.getLength();
    String fieldPath;
    XDOElement aggrCell =null, labelCell = null;
    String fld, label;
    // Example: three cells at level 1 give index 3 + 1 - 1 = 3, the measure column past the row
    // grouping columns.
    int measureColIndex = len + currentLevel - 1;
    int labelIndex = 0;
    String func;
    
    String path = mMeasureCols.get(measureColIndex);
        
    for (int j = 0; j < len; j++)
    {
      // In a table analytic row the path follows the cell position, so cell j aggregates column
      // j's measure.
      if (bIsTableAnalytic)
      { 
        // for table analytic, use the measure path of the current column
        int ind = j;


        path = mMeasureCols.get(new Integer(ind));
      }
      
      // Cells are offset by the row level, so mColFields must hold at least currentLevel + len
      // entries or get throws IndexOutOfBoundsException.
      int currIndex = currentLevel + j;
      fld = mColFields.get(currIndex);
      fieldPath = path;

      XDOCell c =(XDOCell) nodes.item(j);
      
      XDOElement dummyCell = makeEmptyCell(foFactory);
      XDODataUtility df = copyProperties(c, dummyCell); 
      // Only the last cell's data utility gets the measure path here; aggregate cells set their
      // own path further down.
      if (j == len-1)
        df.setFieldPath(path);
        
      func = df.getFormula();
      label = df.getTextLabel();
      
      // No formula, or a label formula, and no text gives a plain empty cell, and the loop moves
      // to the next source cell.
      if (func == null || "label".equals(func) )
      {
        if (label == null || label.length() == 0)
        {
          // make empty cell
          tgtRow.appendChild(dummyCell);
          continue;
        }
      }
     
      // A text label always wins: the cell shows the decorated label, and the aggregate branch
      // below is skipped because it requires label to be null.
      if (label != null)
      {
        labelCell = makeCell(foFactory);
        df = copyProperties(c, labelCell); 
        df.applyCellDecoration(foFactory, labelCell, label);
        tgtRow.appendChild(labelCell);
        labelIndex = j;
      }    
      
      if (label == null && func != null)
      {       
        aggrCell = makeCell(foFactory);
    
        df = copyProperties(c, aggrCell);
      
        // update path
        df.setFieldPath(fieldPath);
    
        df.updateDataType(mFactory.getModelStateManager().getFieldTypeMap());
          
        tgtRow.appendChild(aggrCell);
      
        // update available recursive ctx variable access info
        String parentPath = parentPath(path);
        String leaf = getPathEnd(path);  
        
        // On a path with no parent or leaf part the method logs and returns. The row then keeps
        // only the cells appended so far, including this aggregate cell, which is still empty.
        if (  parentPath == null || parentPath.length() == 0 ||
              leaf == null || leaf.length() == 0)
        {
          sLog.warning("Either end path or parent path is wrong!");
          return;
        }
        // A context variable registered for the parent path replaces that prefix. For example,
        // parent /A/B mapped to $ctxSet turns /A/B/C into $ctxSet/C.
        String ctxVal = getCtxVar(parentPath);
        
        if (ctxVal != null && ctxVal.length()>0)
        {
          path = ctxVal + path.substring(parentPath.length());       
        }
        
        // The column's own field name replaces the leaf taken from the path, because cell j reads
        // the field at currentLevel + j.
        leaf = fld;
        
        // Row analytic cells aggregate over the current group, so any context prefix computed
        // above is dropped here.
        if (!bIsTableAnalytic)
        {
          // row analytic
          path = "current-group()/" + leaf;
        }
      
        // make inline
        XDOElement blk = foFactory.createElement("block");
        XDOElement iln = ((FoNodeFactory)foFactory).createElement("inline");
        
        // Dimensionless case: level 0, no row levels and no repeater helper. Cells before the
        // measure index that have a non-text formula take their own column's measure path.
        if (currentLevel == 0 && currentLevel == mRowLevelCnt && rh == null)
        {
          // dimensionless 
          if ( j<measureColIndex && func != null && !func.equals("text"))
          {
            path = mMeasureCols.get(j);
          }
        }

          
        if (func != null && func.length() > 0 && !"label".equals(func))
        {
                   
          String ctxVar = getCurrCtxStr();
          
          // A table analytic row with a current context string reads the leaf from that variable,
          // for example $ctx/AMOUNT.
          if (bIsTableAnalytic  && ctxVar != null && ctxVar.length() > 0 )
          {
            path = "$"+ ctxVar + "/"+getPathEnd(path);
          }
        
          parentPath(path);
         
          String sel = df.makeFunctionSelect(func, path);
          XDOElement xvar = ((XslNodeFactory)xslFactory).createElementWithSelect("value-of", sel);

          // The select attribute is set again after dataFormatting, so it holds sel whatever the
          // formatting step did to the element.
          if (df != null )
            dataFormatting(mXslNodeFactory, df, iln, xvar);
            
          // set xsl:value-of select expression
          xvar.setAttribute("select", sel);  
        }
 
        // inline or basic link
        String urlVal = df.getBasicLinkURL();
       
        // A non-empty link URL hands the block and inline to applyBasicLink; otherwise the inline
        // is decorated and placed in the block directly.
        if (urlVal != null && urlVal.length() > 0)
          df.applyBasicLink(foFactory, blk, iln, false);
        else
        {
          df.applyDecoration(iln);
          
          blk.appendChild(iln);
        }

        aggrCell.appendChild(blk);
      }
    }
  }


  /**
   * Inserts one empty cell spanning gap columns before ref, styled from the data utility. Under
   * standard DOM rules a null ref appends it at the end of the row.
   */
  protected void insertEmptyCell(FoNodeFactory foFactory, XDODataUtility df, 
                                 Element row, Element ref, int gap)
  {
    XDOElement cell = makeEmptyCell(foFactory);
    df.applyCellProperties(cell);

    cell.setAttribute("number-columns-spanned", String.valueOf(gap));
    row.insertBefore(cell, ref);
  }

  /**
   * Fills a body or group cell. A body cell (bGroup false) shows the column formula when there is
   * one, otherwise the field; a group cell always shows the field. When the rule processor returns
   * an xsl:choose, each branch element gets its own formatted block. Otherwise one block is
   * appended to the cell.
   */
  private void populateCell(IResultNodeFactory foFactory, 
                            IResultNodeFactory xslFactory, 
                            ColumnInfo colInfo, 
                            Element cell, 
                            String field, 
                            boolean bGroup)
  {
    XDODataUtility df = colInfo.getDataUtility(); 
    df.applyCellProperties((XDOElement)cell);   

    String derivedFormula = colInfo.getFormula();
    String label = field;
    String derivedField = field;
    
    if (!bGroup && derivedFormula != null && derivedFormula.length() > 0)
    {
      derivedField = derivedFormula;
    }
    
    // The rule set maps each conditional branch element to the text decoration for that branch.
    XDORuleProcessor.RuleSet rset = mRuleProcessor.processRules(colInfo, derivedField);
    
    Element xslChoose = rset.getXslChoose();

    // cumulative sum uses its own variable name
    XDODataUtility xdu = colInfo.getDataUtility();
    boolean bHasCumSum = colInfo.hasCumSum();
    String vname = "cum";

    // A cumulative sum reads a per-column variable named by the data utility instead of the field
    // itself.
    if (bHasCumSum)
    {
      vname = xdu.getCumsumVarName();
    }    
    
    String cumField = derivedField;
    
    if (xslChoose != null)
    {
      cell.appendChild(xslChoose);

      for (Map.Entry<Element, String> entry : rset.entrySet())
      {
        Document doc = mFactory.getDocumentNode();   
        // A fresh inline is made for each branch in the XSL-FO namespace so that no two branches
        // share one node.
        Element inline = doc.createElementNS("http://www.w3.org/1999/XSL/Format", "fo:inline");

        XDOElement blk = null;
        
        if (bHasCumSum)
        {
          // Example: field AMOUNT with variable V gives
          // xdoxslt:offset_variable($_XDOCTX,'V',AMOUNT). It uses the raw field, not the derived
          // formula.
          blk = makeFormattedFieldBlock(foFactory, xslFactory, df, inline, "xdoxslt:offset_variable($_XDOCTX,'" + vname + "',"+ label + ")");
        }
        else 
        {
          blk = makeFormattedFieldBlock(foFactory, xslFactory, df, inline, cumField);
        }
            
        entry.getKey().appendChild(blk);
        String txtDecor = entry.getValue();
        
        // The decoration string must not be null, since equals is called on it. The value none
        // leaves the inline undecorated.
        if (!txtDecor.equals("none"))
          inline.setAttribute("text-decoration", txtDecor);
      }
    }
    else
    {
      XDOElement inline = foFactory.createElement("inline");
      
      XDOElement blk = null;
      if (bHasCumSum)
      {
        label = "xdoxslt:offset_variable($_XDOCTX,'" + vname + "',"+ label + ")";
          
        blk = makeFormattedFieldBlock(foFactory, xslFactory, df, inline, label);
      }
      else 
      {
        blk = makeFormattedFieldBlock(foFactory, xslFactory, df, inline, cumField);
      }
            
      cell.appendChild(blk);
    }
  }

  /**
   * bGroup is true here, so a group cell never swaps its field for the column formula.
   */
  public XDOElement makeGroupCell(IResultNodeFactory foFactory, 
                                  IResultNodeFactory xslFactory, 
                                  String field, 
                                  XDOElement col,
                                  ColumnInfo colInfo)
  {
    XDOElement cell = makeCell(foFactory);
     
    populateCell(foFactory, xslFactory, colInfo, cell, field, true);

    return cell;
  }

  /**
   * The alternate-row color rule is appended before any content, so it comes first in the cell.
   * The cell also records this helper as its user object.
   */
  public XDOElement makeBodyCell(IResultNodeFactory foFactory, 
                                 IResultNodeFactory xslFactory, 
                                 XDOElement col, 
                                 ColumnInfo colInfo)
  {

    XDOElement cell = makeCell(foFactory); 
    Element altRule = colInfo.getAltRowColorRule();
    
    if (altRule != null)
    {
      cell.appendChild(altRule);
    }

    // sort field path can be added here
    cell.setUserObject(this);

    String field = colInfo.getDataUtility().getFieldName();
    cell.removeAttribute("width");
    
    populateCell(foFactory, xslFactory, colInfo, cell, field, false);
     
    return cell;
  }

  /**
   * Label lookup order: the label attribute copied from hdr, then the data utility's text label,
   * then the title attribute. The title attribute is removed from the cell once it has been used
   * as text.
   */
  public XDOElement makeHeaderCell(IResultNodeFactory foFactory, XDOElement hdr)
  {
    XDOElement cell = makeCell(foFactory); 
    XDODataUtility df = copyProperties(hdr, cell);
     
    String label = cell.getAttribute("label");

    if (label == null || label.length() == 0)
    {
      label = df.getTextLabel();
      if (label == null || label.length() == 0)
      {
        label = cell.getAttribute("title");

        cell.removeAttribute("title");
      }
    }
    
    XDOElement blk = foFactory.createElement("block");
    XDOElement iln = ((FoNodeFactory)foFactory).createElementWithChildText("inline", label);
    
    cell.appendChild(blk);
    blk.appendChild(iln);

    return cell;
  }
  
  /**
   * The value-of is added only when a path is given and the factory returns an element; otherwise
   * the cell holds an empty block and inline.
   */
  public XDOElement makeComplexCell(IResultNodeFactory foFactory, 
                                    IResultNodeFactory xslFactory, 
                                    String path, 
                                    boolean backGroundColor)
  {
    XDOElement cell = makeCell(foFactory);

    if (backGroundColor)
    {
      cell.setAttribute("background-color", "#E4EAF4");
    }

    XDOElement blk = foFactory.createElement("block");
    XDOElement inline = foFactory.createElement("inline");

    if (path != null)
    {
      // value-of / path
      XDOElement elm = ((XslNodeFactory)xslFactory).createElementWithSelect("value-of", path);
    
      if (elm != null)
        inline.appendChild(elm);
    }

    blk.appendChild(inline);
    cell.appendChild(blk);

    return cell;
  }

  /**
   * With no label the inline is left empty. A non-null data utility adds either a basic link, when
   * a URL is set, or the inline decoration.
   */
  public XDOElement makeSimpleCell(IResultNodeFactory foFactory, String label, XDODataUtility df)
  {
    XDOElement cell = makeCell(foFactory); 
    XDOElement blk = foFactory.createElement("block");
    XDOElement iln = null;
   
    if (label != null && label.length()>0)
    {
      iln = ((FoNodeFactory)foFactory).createElementWithChildText("inline", label);
    }
    else
    {
      iln = ((FoNodeFactory)foFactory).createElement("inline");
    }
    
    cell.appendChild(blk);
    blk.appendChild(iln);

    String urlVal;

    if (df != null)
    {
      urlVal = df.getBasicLinkURL();
    
      if (urlVal != null && urlVal.length() > 0)
      {
        df.applyBasicLink((FoNodeFactory)foFactory, blk, iln, false);
      }
      else
        df.applyDecoration(iln);
    }

    return cell;
  }

  /**
   * Collects the field path of every registered column and returns their maximal shared path.
   * HashMap gives no iteration order, and each ColumnInfo must have a data utility.
   */
  public String getCommonContextPath()
  { 
    List<String> paths = new ArrayList<String>();
    
    for (Map.Entry<Integer,ColumnInfo> ent: mColInfoMap.entrySet())
    {
      String path = ent.getValue().getDataUtility().getFieldPath();
      paths.add(path);
    }
     
    String ctxPath = XDOUtil.extractMaximalPath(paths); 
    return ctxPath;
  } 

  /**
   * Appends the leaves to one block in list order. Under DOM rules a leaf that already has a
   * parent is moved rather than copied.
   */
  public XDOElement makeCellWithLeafElements(IResultNodeFactory foFactory,  List leaves)
  {
    XDOElement cell = makeCell(foFactory); 
    XDOElement blk = foFactory.createElement("block");
    
    Iterator it = leaves.iterator();
    
    while (it.hasNext())
    {
      XDOElement leaf = (XDOElement)it.next();
      blk.appendChild(leaf);
    }
    
    cell.appendChild(blk);
    
    return cell;
        
  }

  /**
   * Hangs a new block under the element at the top of the model stack, giving it that element's
   * user object. It then places the table in the block, or in an extra horizontal-break-table for
   * helper types other than 110 and 160. The block and then the table are pushed, so releaseTable
   * must be called once to pop both.
   */
  public XDOElement makeTable(IResultNodeFactory foFactory, XDOModelStateManager modelMgr)
  {
    XDOElement block = foFactory.createElement("block");
    mTable = foFactory.createElement("table");

    XDOElement parent = (XDOElement)modelMgr.peek();   
    Object usrObj = parent.getUserObject();
    
    block.setUserObject(usrObj);
    mTable.setUserObject(this);

    parent.appendChild(block); 
   
    XDOElement tblParent = block;
    
    if (getHelperType() != 160 &&
        getHelperType() != 110)
    {
      tblParent = foFactory.createElement("horizontal-break-table");
    
      block.appendChild(tblParent);
    }
    
    tblParent.appendChild(mTable);

    modelMgr.push(block);
    modelMgr.push(mTable);

    return mTable;
  }

  public void releaseTable(XDOModelStateManager modelMgr)
  {
    modelMgr.pop();
    modelMgr.pop();
  }

  /**
   * Reads each direct ColumnCell child in order. For each one it builds its ColumnInfo, collects
   * its HeaderCell children, takes its path from the repeatWith binding or the first Field child,
   * and records sort info. It then adds a table-column with a DPI-converted width. colList and
   * headList grow in step, one entry per column.
   */
  public void processTableColumns(XDOTable node, 
                                  IResultNodeFactory foFactory, 
                                  List<XDOElement> colList, 
                                  List<List<XDOElement>> headList, 
                                  List<XDOElement> rowRepts)
  {
    NodeList nodeList = node.getChildrenByTagName("ColumnCell");
    int len = nodeList.getLength();

    // iterate over table column definitions
    int i=0;
    // Any exception stops the loop and is logged with the failing index. Columns already processed
    // keep their entries, and the leaf and sort steps below still run.
    try
    {
    
      XDOColumnCell firstCol = null;

      for (i = 0; i < len; i++)
      {
        // obtain the column cell, header and node
        XDOColumnCell col = (XDOColumnCell)nodeList.item(i);
        
        // get the column properties
        ColumnInfo colInfo = populateColumnInfo(i, col); 
                                 
             
        // get collection of header cells
        NodeList hList = col.getChildrenByTagName("HeaderCell");
       
        List<XDOElement> hCellList = new ArrayList<XDOElement>();
        int lsz = hList.getLength(); 
        
        for (int j=0; j<lsz; j++)
        {
          XDOElement nd = (XDOElement)hList.item(j);
          hCellList.add(nd);
        }
                
        XDODataUtility xdu = colInfo.getDataUtility();
         
        // get the field path
        // use repeatwith if necessary
        NodeList repList = col.getChildrenByTagName("repeatWith");
        
        // With a repeatWith child, the path comes from the select of its first binding, and the
        // repeatWith element is reported back through rowRepts.
        if (repList != null && repList.getLength() > 0)
        {
          // CASE 1: repeatWith
          XDORepeatWith rept = (XDORepeatWith)repList.item(0);
                      
          XDOBinding bind = (XDOBinding)rept.getChildrenByTagName("binding").item(0);
          mTableSortInfo.addColumnSortInfo(i, bind, true);

          String path = bind.getAttribute("select");
          xdu.setFieldPath(path);
          
          String repeatWithSelect = rept.getAttribute("select");
          xdu.setRepeatWithSelect(repeatWithSelect);

          mMeasureCols.put(new Integer(i), path);
          rowRepts.add((XDOElement)repList.item(0));
        }
        else 
        {
          // CASE 2: Field 
          
          NodeList nodes = col.getChildrenByTagName("Field");
          // A column with neither repeatWith nor Field yields a null item here. Reading its text
          // then throws, and the catch below ends the loop.
          XDOElement fld = (XDOElement)nodes.item(0);
          mTableSortInfo.addColumnSortInfo(i, fld, false);

          String path = fld.getText();
         
          xdu.setFieldPath(path);
          
          mMeasureCols.put(new Integer(i), path);         
        }        
 
        FoTableColumn tcol = (FoTableColumn)foFactory.createElement("table-column");
        tcol.setUserObject(this);

        mTable.appendChild(tcol);
       
        // A missing or empty width property falls back to getDefaultColumnWidth.
        String w = colInfo.getProperty("width"); 
        if (w == null || w.length() == 0)
          w = getDefaultColumnWidth();

        w = dpiConversion(w);
        
        tcol.setAttribute("column-width", w);

        colList.add(col);
        headList.add(hCellList);
      }
    }
    catch (Exception e)
    {
      sLog.severe("processTableColumns() failed for column " + i);
      e.printStackTrace();
    }

    // Looks up keys 0 to size minus 1, so the measure keys must be contiguous from 0. Example:
    // /ROOT/ROW/SALES gives SALES. A path without a slash is kept whole because lastIndexOf
    // returns -1 and the substring starts at 0.
    for (int j=0; j<mMeasureCols.size(); j++)
    {
      Integer ind = new Integer(j);
      String p = mMeasureCols.get(ind);

      // may contain predicate, such as 
      // cell_carton(Order)[73] , cell_carton(Order)[83]
      String leaf = p.substring(1+p.lastIndexOf("/")); 
      mColFields.add(leaf);
    }
    
    // Runs after all columns are registered, so the sort info sees every column at once.
    mTableSortInfo.populateSortInfo(mFieldTypes);
  }
 
  /**
   * Builds the count variable for row level lastIndex, counting group-by values in the current
   * group. Only the last row level is multiplied by twice the column level count. Example: column
   * levels 1, row levels 2, lastIndex 1, group-by REGION gives 1*2*count(current-group()/REGION).
   */
  protected XDOElement makeLastRowCntVar(XDOElement repeater, int lastIndex)
  {
    int numCols = getColLevelCnt();
    int numRows = getRowLevelCnt();

    XDOElement rbCntVar = mXslNodeFactory.createElement("variable");

    String field = repeater.getAttribute("group-by");
    rbCntVar.setAttribute("name", rBndCnts[lastIndex]);

    String numColsStr = String.valueOf(numCols);

    if (lastIndex == numRows - 1)
      numColsStr = numColsStr + "*2*";    // r1o1  count + levelcnt total measures count (null dimensionless case) 
    else
      numColsStr = "";

    String bndSel = numColsStr + "count(current-group()/" + field + ")";
    
    rbCntVar.setAttribute("select", bndSel);
    
    return rbCntVar;
  }
  
  /**
   * Registers a row repeater at the next level, so repeaters must be appended from the outermost
   * level inward. The count variable is always added. The row loop variable is added only once the
   * expected number of levels is reached. Inner levels also get a position variable, and their
   * select is reset to current-group() so they regroup the parent's current group.
   */
  public void appendRowRepeater(XDOElement elem)
  {
    XDOElement rowVar = mXslNodeFactory.createElement("variable");
    XDOElement pos =  mXslNodeFactory.createElement("variable");
   
    int lastIndex = mRowRepeaters.size();
    mRowRepeaters.add(elem);
   
    rowVar.setAttribute("name", rowLoopVars[lastIndex]);
          
    // use variable as for rowspan count
    // and process analytic rows where available 
    XDOElement rbCntVar = makeLastRowCntVar(elem, lastIndex);

    if (mRowRepeaters.size() == mRowLevelCnt)
    {
      rowVar.setAttribute("select", "current-group()");
      elem.appendChild(rowVar);
    }
   
    elem.appendChild(rbCntVar);
    
    if (lastIndex > 0)
    {
      pos.setAttribute("name", posVars[lastIndex]);
      pos.setAttribute("select", "position()");
      elem.appendChild(pos);
      elem.setAttribute("select", "current-group()");
    }
  }

  public int getNumOfRowRepeaters()
  {
    return mRowRepeaters.size();
  }
   
  /**
   * Deep-clones the stored repeater and adds the field variable for its level, so the stored
   * original stays unchanged.
   */
  @Override
  public XDOElement getCloneOfRowRepeater(int index)
  {
     XDOElement repeater = deepCloneXslNode(getRowRepeatersAt(index));
     
     addFieldVariable(repeater, index, true);
     return repeater;
  }
  
  public XDOElement getRowRepeatersAt(int index)
  {
    return mRowRepeaters.get(index);
  }
  
  public String getRowSpanAt(int index)
  {
    return rowSpans[index];
  }
  
  public String getRowBndCntAt(int index)
  {
    return rBndCnts[index];
  }

  /**
   * Logs and returns null for a negative index or one above the repeater count.
   */
  public String getPosVarAt(int index)
  {
    if (index > mRowRepeaters.size() || index < 0)
    {
      sLog.severe("Index = " + index + " Out of range!");
      return null;
    }
    
    return posVars[index];
  }

  public List<XDOElement> getRowRepeaters()
  {
    return mRowRepeaters;
  }

  public String[] getRowSums()
  {
    return rowSums;
  }

  public String[] getRowSpans()
  {
    return rowSpans;
  }

  /**
   * The new for-each-group copies only the attributes of the stored repeater, not its sort or
   * variable children.
   */
  public XDOElement getCloneRepeaterAt(List repeaters, int index)
  {
     XDOElement repeater = (XDOElement)repeaters.get(index);
     XDOElement newRepeater =mXslNodeFactory.createElement("for-each-group");
     copyAttributes(repeater, newRepeater);
     
     return newRepeater;    
  }
  
  /**
   * Recursively emits, for one row level, three nodes in order: a reset of sums[level] to 0, a
   * cloned repeater that adds to that sum, and a variable spans[level] read from the sum after the
   * loop. The innermost level adds the group size, or 1 for helper types other than 110. Outer
   * levels embed the inner level's nodes and add $spans[level+1].
   */
  public List<XDOElement> getCellSpanCounts(List<XDOElement> repeaters, String[] spans, String[] sums, int level)
  {
    List<XDOElement> li = new ArrayList<XDOElement>();
    XDOElement repeater = getCloneRepeaterAt(repeaters, level);
  		
    // initialize to 0
    String sel = "xdoxslt:set_variable($_XDOCTX,'"+sums[level]+"','0')";
    XDOElement leaf1 = mXslNodeFactory.createElement("value-of");
    leaf1.setAttribute("select", sel);
  		    li.add(leaf1);
  		    
    int levelCnt = repeaters.size();
    
  	int ht = getHelperType();
  	
    // Default increment of 1 per group; type 110 counts the group's rows instead, plus one when
    // the level has an analytic row.
    String str = "','1')"; // counting for r1o1 case 

 
  	 if (ht == 110)
  	 {
  		str = "', count(current-group()))";
  		
  		XDOElement r = getAnalyticRow(level);
  		if (r != null)
  			str = "', 1+count(current-group()))";
  	 }
  	 
  	if (level == levelCnt - 1)
  	{
        // last row repeater
  		String selCnt = "xdoxslt:offset_variable($_XDOCTX,'"+sums[level] + str;
        XDOElement leaf = mXslNodeFactory.createElement("value-of");
  		leaf.setAttribute("select", selCnt);
  		    
  	    repeater.appendChild(leaf);
  	}
  	else
  	{
        List children = getCellSpanCounts(repeaters, spans, sums, level+1);
        Iterator ci = children.iterator();
  			      
        while (ci.hasNext())
        {
           XDOElement xe = (XDOElement)ci.next();
  		   repeater.appendChild(xe);
        }
  		
   		// Example: a level with an analytic row adds 1+$spans[level+1] per group, so the summary
   		// row is counted along with the inner rows.
   		String spanStr = "$"+ spans[level+1];

   		// plus current node itself
   		XDOElement r = getAnalyticRow(level);
   		if (r != null)
   			spanStr = "1+"+spanStr;		

   	    String selCnt = "xdoxslt:offset_variable($_XDOCTX,'"+sums[level]+"'," + spanStr + ")";
  	    XDOElement leaf = mXslNodeFactory.createElement("value-of");
  		leaf.setAttribute("select", selCnt);
  			
  	    repeater.appendChild(leaf);
  	}

    li.add(repeater);
  		    
  	// add variable 
  	XDOElement spanVar = mXslNodeFactory.createElement("variable");
  	// Declared after the repeater so that its value is the sum left after the whole loop has run.
  	spanVar.setAttribute("name", spans[level]); 
  	
   	spanVar.setAttribute("select", "xdoxslt:get_variable($_XDOCTX,'"+sums[level]+"')");
  	li.add(spanVar);
  	      
    return li;
  }  
  
  /**
   * Clones every row repeater with all variables and the given span lists, with leaf as the only
   * leaf. With no row repeaters the clone is null and leaf is returned unchanged.
   */
  public XDOElement getRowRepeaterTreeWithNewLeaf(XDOElement leaf, List li)
  {
	List leaves = new ArrayList();
	leaves.add(leaf);
	
	XDOElement elem = makeCloneOfRepeaters(true, leaves, mRowRepeaters.size(), VAR_INC_ALL, li);
	
	if (elem == null)
	 return leaf;
	else
	 return elem;
  }
  
  /**
   * Builds a chain of up to num new for-each-group elements, each nested in the previous, copying
   * attributes and the first sort of the matching original. Example: three repeaters with num 2
   * give a clone of the first containing a clone of the second, and the third is ignored. A num of
   * 0 or no repeaters returns null.
   */
  public XDOElement makeCloneOfRepeaters(boolean isRowRepeater, List leaves, int num, int varInc, List spanLists)
  {
    List repeaters = isRowRepeater ? mRowRepeaters : mColRepeaters;
 
    Iterator it = repeaters.iterator();
    XDOElement root=null, prev=null;
    XDOElement newRepeater=null;
    
    int cnt = 0;

    // cnt is increased only while another repeater exists, so it always equals the number of
    // clones made.
    while (it.hasNext() && ++cnt <= num)
    {
      XDOElement repeater = (XDOElement)it.next();
  	  newRepeater =mXslNodeFactory.createElement("for-each-group");
      copyAttributes(repeater, newRepeater );
      
      if (root == null)
      {
        root = newRepeater;
        prev = root;
      }
      else
      {
        prev.appendChild(newRepeater);
        if (cnt < num)
          prev = newRepeater;
      }
     
      // migrate sort child to new cloned repeater
      copySortChild(repeater, newRepeater);
      
      if (varInc != VAR_INC_NONE)
      {
        // add span count variables
        if (spanLists != null && isRowRepeater && spanLists.size()>0)
        {
          // spanLists is read by level, so it needs one list per cloned level or get throws.
          List li = (List)spanLists.get(cnt-1);
          
          Iterator iter = li.iterator();
          
          while (iter.hasNext())
          {
            newRepeater.appendChild((XDOElement)iter.next());
          }
        }
        
        NodeList nl = repeater.getChildrenByTagName("xsl:variable");
        if (nl != null && nl.getLength() > 0)
        { 
          int sz = nl.getLength();       
          if (varInc == VAR_INC_ALL)
          {
            // Rule 1: increment all
            for (int k = 0; k < sz; k++)
            {
              XDOElement var = (XDOElement)nl.item(k);
              XDOElement newVar = mXslNodeFactory.createElement("variable");
              copyAttributes(var, newVar);
              newRepeater.appendChild(newVar);
            }
          }
          else if (varInc == VAR_INC_LAST && cnt >= num)
          {
            // Rule 2: handle the last variable only
            XDOElement var = (XDOElement)nl.item(sz-1);
            XDOElement newVar = mXslNodeFactory.createElement("variable");
            copyAttributes(var, newVar);
            newRepeater.appendChild(newVar);            
          }
        }
            
        // add current value variable
        addFieldVariable(newRepeater, cnt-1, isRowRepeater);
      }
    }

    int rcnt = getRowLevelCnt();
    int ccnt = getColumnList().size();
    
    // Leaves go into the innermost clone, and only when there are more columns than row levels;
    // otherwise they are not attached at all.
    if (leaves != null && leaves.size()>0 &&  ccnt > rcnt )
    {
      Iterator iter = leaves.iterator();
      
      while (iter.hasNext() && newRepeater != null)
      {
        newRepeater.appendChild((XDOElement)iter.next());
      }
    }
    
    
    return root;
  }

  /**
   * Adds an xsl:sort for the column when sort info has one for it. The field is prefixed with
   * current-group()/ inside a group context or for inner repeated row levels. Example: with 3
   * repeated levels, column 1 sorts on current-group()/FIELD while column 0 sorts on FIELD.
   * Priority is only logged.
   */
  public void addSortElement(XDOElement repeater, int colIndex)
  {  
    if (mTableSortInfo.hasSortInfo(colIndex, colIndex+1))
    {
      XDOElement sort = mXslNodeFactory.createElement("sort");
      String field = getSortField(colIndex);
      
      int rlevelCnt = mTableSortInfo.repeatRowLevelCount();
      
      if (getGroupContext() != null ||  (colIndex > 0 && colIndex < rlevelCnt))
      	field = "current-group()/" + field;
    
      String pri = mTableSortInfo.getPriority(colIndex);
      String ord = mTableSortInfo.getSortOrder(colIndex);
      String dtype = mTableSortInfo.getDataType(colIndex);

      sort.setAttribute("order", ord);
      sort.setAttribute("data-type", dtype);

      if (pri != null && pri.length() > 0)
      {
        sLog.info("Priority is " + pri + ". This will be supported later! ");
      } 

      sort.setAttribute("select", field);
      repeater.appendChild(sort); 
    }
  }

  /**
   * Adds one xsl:sort per entry of the for-each sort index map. It skips the field equal to
   * filterSortField and any order other than ascending or descending. data-type is written only
   * for number or date, so XSLT's text default applies otherwise.
   */
  public void addForEachSortElements(XDOElement forEach, String filterSortField)
  {
    Element retElement = null;

    Map sortIndexMap = mTableSortInfo.getForEachSortIndexMap();
    Iterator it = sortIndexMap.entrySet().iterator();

    while (it.hasNext())
    {
      Map.Entry ent = (Map.Entry)it.next();
      int index = ((Integer)ent.getValue()).intValue();

      String field = getSortField(index);

      // filter out the sorting on the level having dimension repeatWith
      if (filterSortField != null && filterSortField.equals(field))
        continue;

      String dataType = mTableSortInfo.getDataType(index);
      String sortOrder = mTableSortInfo.getSortOrder(index);

      XDOElement sort = mXslNodeFactory.createElement("sort");
      sort.setAttribute("select", field);

      // The sort element built above is dropped here without being appended.
      if (!(sortOrder.equals("descending") || sortOrder.equals("ascending")))
      {
        continue;
      }

      sort.setAttribute("order", sortOrder);

      if (dataType.equals("number") || dataType.equals("date"))
      {
        sort.setAttribute("data-type", dataType);
      }
      forEach.appendChild(sort);
    }
  }

  /**
   * Copies only the first xsl:sort child of src. An order or data-type value shorter than three
   * characters, including null or empty, becomes ascending or text.
   */
  private void copySortChild(XDOElement src, XDOElement tgt)
  {
    //XSL sort support
    XDOElement sort =  mXslNodeFactory.createElement("sort");

    NodeList nlist = src.getChildrenByTagName("xsl:sort");

    XDOElement sortChild = (XDOElement)nlist.item(0);

    if (sortChild != null )
    {
      sort.setAttribute("select", sortChild.getAttribute("select"));

      String ord = sortChild.getAttribute("order");

      if (ord == null || ord.length() < 3)
      {
        ord = "ascending";
      }

      sort.setAttribute("order", ord );
     //sort data-type 
      String dtype = sortChild.getAttribute("data-type");

      if (dtype == null || dtype.length() < 3 )
      {
        dtype = "text";
      }

      sort.setAttribute("order", ord);   
      sort.setAttribute("data-type", dtype);

      tgt.appendChild(sort);

    }
  }

  /**
   * Sorting uses only the end of the stored field path.
   */
  public String getSortField(int colIndex)
  {
    String fld = mTableSortInfo.getField(colIndex);
    
    return getPathEnd(fld);
  }
  
  public TableSortInfo getTableSortInfo()
  {
    return mTableSortInfo;
  }

  public boolean hasSortInfo()
  {
    return mTableSortInfo.hasSortInfo();
  }

  /**
   * Splits a size across spanCount cells by dividing its number and keeping its two-character
   * unit. Example: 40.0pt over 4 gives 10.0pt. Counts below 2, and units whose second-last
   * character is not p, return the input unchanged.
   */
  protected String convertSizeMeasure(String measure, int spanCount)
  {
    String newMeasure = measure;
    int len = measure.length();

    if (spanCount < 2)
    {
      return measure;
    }

    if (measure == null || measure.length() < 1)
    {
      sLog.warning("Invalid input measure: " + measure);
      return measure;
    }

    if (measure.charAt(len - 2) != 'p')
    {
      sLog.warning("Currently only support measure ending with px or pt: " + measure);
      return measure;
    }

    float f = Float.parseFloat(measure.substring(0, len - 2));
    f = f / (float)spanCount;

    newMeasure = String.valueOf(f) + measure.substring(len - 2);

    return newMeasure;
  }

  /**
   * Wraps the formatted inline in a block and a cell, adding default styles only for helper type
   * 120. A data utility adds its properties to the inline and its text alignment to the cell.
   */
  public XDOElement makeFormattedCell(String func, String arg, XDODataUtility df)
  {
    XDOElement inline = makeFormattedInlineElement(func, arg, df);

    XDOElement block = mFoNodeFactory.createElement("block"); 

    XDOElement cell = makeCell(mFoNodeFactory); 

    if (getHelperType() == 120)
    {
      applyCellDefaults(cell);
    } 
 
    block.appendChild(inline);

    cell.appendChild(block);
    
    if (df !=null)
    {
      df.applyProperties(inline);

      String align=df.getTextAlighment();

      if (align !=null && align.length()>0)
        cell.setAttribute("text-align", align);
    }

    return cell;
  }
  
  /**
   * Builds an xsl:variable named ctxSet that selects the given variable, adding $ unless the name
   * starts with $ or /. A node filter becomes a predicate: orders with filter AMOUNT>0 gives
   * $orders[AMOUNT>0]. The name is then recorded against $ctxSet through addCtxVar. A null name
   * returns null.
   */
  public XDOElement makeContextVariable(String varName)
  {
    if (varName == null)
    {
      return null;
    }
    
    String var = varName;

    if (var.charAt(0) != '$' && var.charAt(0) != '/')
    {
      var = "$" + var;
    }

    String filter = getNodeFilter();

    if (filter != null && filter.length() > 0)
    {
      var = var + "[" + filter + "]";
    }

    XslNodeFactory fac = (XslNodeFactory)mXslNodeFactory;
    final String rVar = "ctxSet";

    XDOElement ctxVar = fac.createVariableWithNameAndSelect(rVar, var);

    addCtxVar(varName, "$" + rVar);

    return ctxVar;
  }
  
  /**
   * Walks down the cloned repeater tree one level at a time. At each level that has an analytic
   * row it adds a table-row to the current element, starting at the root. It then descends into
   * the last for-each-group child; when none exists it stays put, so later rows attach to the same
   * element.
   */
  void processAnalyticSubRows(XDOElement reptRoot)
  {
    int levelCnt = getRowRepeaters().size();
        
    XDOElement rept = reptRoot;
    XDOElement parent = reptRoot;
    
    for (int i = 0; i < levelCnt; i++)
    {
      XDOElement subRow = getAnalyticRow(i);
      
      if (subRow != null) 
      {
        XDOElement row = mFoNodeFactory.createElement("table-row");
        row.setUserObject(this); 

        processAnalyticRow(mFoNodeFactory, mXslNodeFactory, subRow, row, i, null);
        parent.appendChild(row);
      }

      NodeList nodes = rept.getChildrenByTagName("xsl:for-each-group");
      int cnt = nodes.getLength();
         
      if (cnt > 0)
      {
        rept = (XDOElement)nodes.item(cnt -1);
        parent = rept;
      }
    }
  }
}
