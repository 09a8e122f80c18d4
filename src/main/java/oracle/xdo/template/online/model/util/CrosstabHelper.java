/*
 * Generates grouping and aggregate markup for a crosstab on top of the table helper. Row and
 * column repeaters are registered level by level. Each gets a group-by field, a select (the common
 * path at level 0, current-group() deeper) and optional count variables. Each column level also
 * records a for-each-group, and getChainedColRepeaters nests these into one chain.
 * makeAggregateData then sets the shared ArgVar1 and ArgVar2 variables from predicates over those
 * levels and emits two cells guarded by complementary count tests.
 */
package oracle.xdo.template.online.model.util;

import java.util.ArrayList;
import java.util.List;

import oracle.xdo.template.online.model.fo.FoBlock;
import oracle.xdo.template.online.model.shared.XDOElement;
import oracle.xdo.template.online.model.xsl.XslNodeFactory;

import org.w3c.dom.Element;

public class CrosstabHelper extends TableHelper
{

  /**
   * One for-each-group per addColRepeater call, in level order, linked into a chain only by
   * getChainedColRepeaters.
   */
  private List mColGroupList = new ArrayList();
  /**
   * Single variable nodes named ArgVar1 and ArgVar2, created once per helper. makeAggregateData
   * sets their select, and inserting them elsewhere moves them from any earlier parent.
   */
  private XDOElement mArg1 = null;
  private XDOElement mArg2 = null;

  // Two types: row and column
  private List rowLabelTextAligns = new ArrayList();
  private List colLabelTextAligns = new ArrayList();

  public CrosstabHelper(IResultNodeFactory aFactory)
  {
    super(aFactory);

    // create memory for arg nodes
    mArg1 = mXslNodeFactory.createElement("variable");
    mArg1.setAttribute("name", "ArgVar1");

    mArg2 = mXslNodeFactory.createElement("variable");
    mArg2.setAttribute("name", "ArgVar2");
  }


  /**
   * Returns null while the row list is empty; otherwise reads the chosen list at index.
   */
  public String getLabelTextAlignAt(boolean isRow, int index)
  {
    if (rowLabelTextAligns.size() == 0)
      return null;

    return isRow ? (String) rowLabelTextAligns.get(index) :
      (String) colLabelTextAligns.get(index);
  }

  public void addLabelTextAlign(boolean isRow, String textAlign)
  {
    if (isRow) {
      rowLabelTextAligns.add(textAlign);
    } else {
      colLabelTextAligns.add(textAlign);
    }

  }


  public XDOElement getPredArg1()
  {
    return mArg1;
  }


  public XDOElement getPredArg2()
  {
    return mArg2;
  }

  public String[] getColSums()
  {
    return colSums;
  }


  public String[] getColSpans()
  {
    return colSpans;
  }


  public String getColSpanAt(int index)
  {
    return colSpans[index];
  }


  public String getColBndCntAt(int index)
  {
    return cBndCnts[index];
  }


  public List getRowLabelWidths()
  {
    return mRowLabelWidths;
  }


  @Override
  public int getHelperType()
  {
    return 120;
  }

  public void addRowLabelWidth(String w)
  {
    mRowLabelWidths.add(w);
  }


  public String getRowLabelWidth(int index)
  {
    return (String) mRowLabelWidths.get(index);
  }


  public List getColRepeaters()
  {
    return mColRepeaters;
  }


  public int getNumOfColRepeaters()
  {
    return mColRepeaters.size();
  }


  public XDOElement getColRepeatersAt(int index)
  {
    return mColRepeaters.get(index);
  }

  /**
   * Wraps the one leaf in a list and passes it to makeCloneOfRepeaters along with the current
   * column repeater count and varInc.
   */
  public XDOElement getColRepeaterTreeWithNewLeaf(XDOElement leaf, int varInc)
  {

    List leaves = new ArrayList();
    leaves.add(leaf);

    return makeCloneOfRepeaters(false, leaves, mColRepeaters.size(), varInc, null);
  }


  public void addColRepeater(XDOElement aColRepeater, String aBndField, boolean iHasVar)
  {
    // Level index is taken before the add, so the first repeater is level 0 and uses cBndCnts[0].
    int lastIndex = mColRepeaters.size();
    mColRepeaters.add(aColRepeater);

    String parentPath = getCommonPath();
    String field = null;
    // With no bound field the repeater keeps its existing group-by; otherwise the field's path end
    // from getPathEnd becomes the group-by.
    if (aBndField == null) {
      field = aColRepeater.getAttribute("group-by");
    } else {
      field = getPathEnd(aBndField);
      aColRepeater.setAttribute("group-by", field);
    }

    aColRepeater.setAttribute("group-by", field);

    if (iHasVar) {
      XDOElement cbCntVar = mXslNodeFactory.createElement("variable");
      cbCntVar.setAttribute("name", cBndCnts[lastIndex]);

      // Only the deepest column level multiplies by the row level count. With 2 column levels, 3
      // row levels and group-by F, level 1 gets 3*count(current-group()/F) and level 0 gets
      // count(current-group()/F).
      String bndSel =
        (lastIndex == getColLevelCnt() - 1) ? getRowLevelCnt() + "*" : "";

      bndSel = bndSel + "count(current-group()/" + field + ")";
      cbCntVar.setAttribute("select", bndSel);
      aColRepeater.appendChild(cbCntVar);
    }

    // link the select
    if (lastIndex > 0) {
      aColRepeater.setAttribute("select", "current-group()");
    } else if (parentPath != null) {
      aColRepeater.setAttribute("select", parentPath);
    }

    // The group copies the repeater's final select and group-by, so it must be built after both
    // are set.
    XDOElement group = mXslNodeFactory.createElement("for-each-group");
    group.setAttribute("select", aColRepeater.getAttribute("select"));
    group.setAttribute("group-by", aColRepeater.getAttribute("group-by"));

    mColGroupList.add(group);
  }


  public void clearColRepeaters()
  {
    mColRepeaters.clear();
  }


  /**
   * Appends each group to the one before it, so the first list element becomes the outermost
   * for-each-group; returns null when no column repeater was added.
   */
  public List getChainedColRepeaters()
  {
    // Link all in the end.
    int lastGroupIdx = mColGroupList.size() - 1;
    if (lastGroupIdx < 0)
      return null;

    for (int i = 0; i < lastGroupIdx; i++) {
      ((XDOElement) mColGroupList.get(i)).appendChild((XDOElement) mColGroupList.get(i +
                                                                                     1));
    }

    return mColGroupList;
  }


  public void clearRowRepeaters()
  {
    mRowRepeaters.clear();
  }


  public void addRowRepeater(XDOElement aRowRepeater, String aBndField,
                             boolean iHasVar)
  {
    int lastIndex = mRowRepeaters.size();
    mRowRepeaters.add(aRowRepeater);

    // An existing group-by wins, and the bound field's path end is used only when that attribute
    // is missing or empty.
    String field = aRowRepeater.getAttribute("group-by");

    String parentPath = getCommonPath();

    if (aBndField != null) {
      if (field == null || field.length() == 0) {
        field = getPathEnd(aBndField);
        aRowRepeater.setAttribute("group-by", field);
      }
    }

    int rowLevels = getRowLevelCnt();
    int colLevels = getColLevelCnt();

    String rgName = "RG_Name";

    // Only the deepest row level, and only when columns exist, stores its current group in the
    // variable named by getVarNameAt. makeAggregateData reads it back under the same name.
    if (lastIndex == rowLevels - 1 && colLevels > 0) {

      rgName = getVarNameAt(lastIndex);

      XDOElement var = mXslNodeFactory.createElement("variable");
      var.setAttribute("name", rgName);
      var.setAttribute("select", "current-group()");

      aRowRepeater.appendChild(var);
    }

    if (iHasVar) {
      XDOElement rbCntVar = makeLastRowCntVar(aRowRepeater, lastIndex);
      aRowRepeater.appendChild(rbCntVar);
    }

    // link the selection
    if (lastIndex > 0) {
      aRowRepeater.setAttribute("select", "current-group()");
    } else {
      aRowRepeater.setAttribute("select", parentPath);
    }
  }


  /**
   * Unlike addColRepeater, this always adds a count variable without the row multiplier and
   * records no for-each-group. It also appends ArgVar1 and ArgVar2 to the repeater at the last
   * index of getColumnList().
   */
  public void appendColRepeater(XDOElement aColRepeater)
  {
    int lastIndex = mColRepeaters.size();
    mColRepeaters.add(aColRepeater);

    XDOElement cbCntVar = mXslNodeFactory.createElement("variable");
    cbCntVar.setAttribute("name", cBndCnts[lastIndex]);

    String bndSel =
      "count(current-group()/" + aColRepeater.getAttribute("group-by") + ")";
    cbCntVar.setAttribute("select", bndSel);

    aColRepeater.appendChild(cbCntVar);

    // link the select
    if (lastIndex > 0) {
      aColRepeater.setAttribute("select", "current-group()");
    }
    int length = getColumnList().size();
    if (lastIndex == length - 1) { // append args to the last one.

      aColRepeater.appendChild(mArg1);
      aColRepeater.appendChild(mArg2);

    }
  }


  public void makeAggregateData(Element aParent, Element aCellData1,
                                Element aCellData2, String aBndField,
                                String aFuncType, XDODataUtility dUtil)
  {
    int rowLevels = getNumOfRowRepeaters();
    int colLevels = getNumOfColRepeaters();

    // With no row repeaters nothing is generated, and the same happens below for a null bound
    // field.
    if (rowLevels == 0) {
      sLog.info("No aggregate cell data values in the table!");
      return;
    }

    if (aBndField == null)
      return;
    // get the field name
    String fldVal = getPathEnd(aBndField);

    // get the test
    int index = rowLevels - 1;
    String rowVar = "RG_NAME";
    if (index >= 0)
      rowVar = getVarNameAt(index);

    // ArgVar1 applies when the deepest column count exceeds the deepest row count, and ArgVar2
    // applies otherwise. At least one column level must exist here, or the index passed is -1.
    String varId1 = "$" + getColBndCntAt(colLevels - 1);
    String varId2 = "$" + getRowBndCntAt(rowLevels - 1);

    String testStr1 = varId1 + " > " + varId2;
    String testStr2 = varId2 + " >= " + varId1;


    // col
    //[($dLvl=0 or CUST_NAME = $bCF_0) and ($aLvl=0 or POINT_OF_CONTACT = $bCF_1)]
    String pred1 = "";
    // One clause per column level. Levels grouped by A and B give ($c0=0 or A=$b0) and ($c1=0 or
    // B=$b1), with c from cBndCnts and b from mBndColFlds, so a level whose count is 0 matches
    // every record.
    for (int k = 0; k < colLevels; k++) {
      XDOElement colRep = getColRepeatersAt(k);
      String colStr = colRep.getAttribute("group-by");

      pred1 = pred1 + "($" + getColBndCntAt(k) + "=0 or ";
      pred1 = pred1 + colStr + "=" + "$" + mBndColFlds[k] + ")";

      if (k < colLevels - 1)
        pred1 = pred1 + " and ";
    }

    String arg1 = "$" + rowVar + "[" + pred1 + "]/" + fldVal;
    mArg1.setAttribute("select", arg1);

    // row 
    //current-group()[CUST_NAME = $aCF_0 and POINT_OF_CONTACT=$aCF_1]
    String pred2 = "";
    // Row clauses are plain equalities joined with "and", such as A=$r0 and B=$r1 for two levels.
    for (int k = 0; k < rowLevels; k++) {
      XDOElement rowRep = getRowRepeatersAt(k);
      String rowStr = rowRep.getAttribute("group-by");
      pred2 = pred2 + rowStr + "=" + "$" + mBndRowFlds[k];

      if (k < rowLevels - 1)
        pred2 = pred2 + " and ";
    }

    String arg2 = "current-group()[" + pred2 + "]/" + fldVal;
    mArg2.setAttribute("select", arg2);

    Element cellData1 = aCellData1;
    Element cellData2 = aCellData2;

    XslNodeFactory xslNodeFactory = (XslNodeFactory) mXslNodeFactory;

    // Without formatting data, each cell gets a value-of of the aggregate over its variable. For
    // average, that value-of is wrapped in a non-zero count test, so an empty set outputs nothing.
    if (dUtil == null) {
      String func1 = getFunction(aFuncType, "$ArgVar1", false);
      String func2 = getFunction(aFuncType, "$ArgVar2", false);

      XDOElement elm1 = xslNodeFactory.createElementWithSelect("value-of", func1);
      XDOElement elm2 = xslNodeFactory.createElementWithSelect("value-of", func2);

      XDOElement tmpData1 = elm1;
      XDOElement tmpData2 = elm2;
      if (aFuncType.equals("average")) {
        tmpData1 =
            xslNodeFactory.createIfElementWithTestAndChild("count($ArgVar1)!=0",
                                                           elm1);
        tmpData2 =
            xslNodeFactory.createIfElementWithTestAndChild("count($ArgVar2)!=0",
                                                           elm2);
      }
      aCellData1.appendChild(tmpData1);
      aCellData2.appendChild(tmpData2);

    } else {
      // Here the passed cell elements are replaced by new formatted inline elements, so aCellData1
      // and aCellData2 are not used in this branch.
      String funcName = dUtil.getFunction();
      cellData1 = makeFormattedInlineElement(funcName, "$ArgVar1", dUtil);
      cellData2 = makeFormattedInlineElement(funcName, "$ArgVar2", dUtil);

    }
    XDOElement ifElem1 =
      xslNodeFactory.createIfElementWithTestAndChild(testStr1, cellData1);

    // Putting the variable inside the if, ahead of the cell, declares it before its use.
    ifElem1.insertBefore(mArg1, cellData1);
    aParent.appendChild(ifElem1);

    XDOElement ifElem2 =
      xslNodeFactory.createIfElementWithTestAndChild(testStr2, cellData2);
    ifElem2.insertBefore(mArg2, cellData2);
    aParent.appendChild(ifElem2);

    // Apply text-align for blocks
    if (dUtil != null && aParent instanceof FoBlock) {
      String align = dUtil.getTextAlighment();
      if (align != null)
        aParent.setAttribute("text-align", align);
    }
  }


  /**
   * Builds one cell holding a block and formats the measure aggregate (sum by default) over $argv.
   * A non-empty text alignment is copied onto the cell. The block and inline go to the
   * four-argument makeTuplesForEach at level 0, and the cell is then appended to the returned
   * element.
   */
  public Element makeTuplesForEach(XslNodeFactory aFactory)
  {
    // XDO, FO knowledge about cell
    XDOElement cell = makeCell(mFoNodeFactory);
    applyCellDefaults(cell);

    // Measure properties
    Element block = mFoNodeFactory.createElement("block");

    // Default aggregate: sum
    XDODataUtility df = getMeasureProperties();
    String funcName = (df == null) ? "sum" : df.getFunction();
    // Measure property
    Element inline = makeFormattedInlineElement(funcName, "$argv", df);

    if (df != null) {
      df.applyProperties((XDOElement) inline);

      // apply text alignment to the cell
      String align = df.getTextAlighment();
      if (align != null && align.length() > 0)
        cell.setAttribute("text-align", align);

    }
    cell.appendChild(block); // note: no block-container, blocks for cell required

    Element forEach = makeTuplesForEach(aFactory, block, inline, 0);

    forEach.appendChild(cell);

    return forEach;
  }

}
