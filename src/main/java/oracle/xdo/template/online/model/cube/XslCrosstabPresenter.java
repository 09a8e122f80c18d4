/*
 * Builds XSL templates as DOM elements for crosstab layouts: header rows for each column level, a
 * row of measure labels, column-width entries, body rows with subtotal and grand-total cells, and
 * one column-section template per row type. makeForEachColumnLoop is the shared engine. It nests
 * one xsl:for-each per column level and, depending on a switch value, emits measure cells, widths
 * or labels at the leaf and at subtotal nodes (nodes without a v child). makeHeaderSectionChoose
 * and attachHeaderRows share mIndentedSubtotalTemplate: a cell built for one header row is placed
 * in the next deeper row, so header rows must be built in level order. populateTable drives the
 * header and body; attachCrosstabTemplates adds the named templates those bodies call.
 */
package oracle.xdo.template.online.model.cube;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.xdo.template.online.model.api.TagDef;
import oracle.xdo.template.online.model.util.XDOFieldInfo;

import org.w3c.dom.Element;

public abstract class XslCrosstabPresenter extends XslHypercubePresenter
{
  /**
   * Indexed by rowType (0 regular row, 1 subtotal row, 2 grand-total row) to choose the measure
   * decorator path passed to the total and measure templates.
   */
  private String[] mDecorURIs = 
  {
    "$Measure/decorator/tile",
    "$Measure/decorator/subtotal-row",
    "$Measure/decorator/grandtotal-row",
  };

  // measure label tag types
  public static final int MLGT = 0; // grandtotal-label
  /**
   * MLGT, MLST and ML are the measureLevel values for attachMeasureLabelWidths. MLST is also used
   * as a row index into clsMREFs in populateTable.
   */
  public static final int MLST = 1; // subtotal-label
  public static final int ML   = 2; // regular measure label

  // special measure header tags
  public static final int MEASURE_CALC  = 10;
  /**
   * MEASURE_CALC, MEASURE_WIDTH and MEASURE_LABEL are the callSwitch values that
   * makeForEachColumnLoop dispatches on at the leaf level and at subtotal nodes.
   */
  public static final int MEASURE_WIDTH = 20;
  public static final int MEASURE_LABEL = 30;

  /**
   * Indexed by rowType. makeColumnSectionTemplate appends "_" plus (column levels - 1), so rowType
   * 2 with 3 column levels yields "makeGrandtotalColumnSection_2". That name must match the
   * call-template names built in makeBodyTotalRow and populateTable.
   */
  String[] makeColSectNames = 
  {
    "makeColumnSection", 
    "makeSubtotalColumnSection", 
    "makeGrandtotalColumnSection"
  };

  /**
   * The first index is the label type (MLGT, MLST, ML order). The second is the measure number,
   * which the loops here start at 1.
   */
  String[][] clsMREFs = 
  {
    TagDef.MCREF, 
    TagDef.MSTCREF, 
    TagDef.MGTCREF
  };

  /**
   * Tile suffixes for label decorators: index 1 builds subtotal label paths and index 2 builds
   * grand-total label paths.
   */
  String[] decorTiles = {"tile", "subtotal", "grandtotal"};

  /**
   * Set by makeHeaderSectionChoose when the subtotal-column behaviour ends with "indent". It is
   * consumed and reset to null by attachHeaderRows when that method builds the next deeper header
   * row.
   */
  Element mIndentedSubtotalTemplate = null;
  
  protected XslCrosstabPresenter(XslHypercubeModeler modeler, 
                                 XslContextType xslContext) 
  {
    super(modeler, xslContext);
  }

  /**
   * Fills the innermost column for-each with a call to the measure template. First it captures
   * this level's v into $v<colLevelCnt>, then it selects the rows of $RX whose column values c[k]
   * equal each captured $vk.
   */
  private void computeCellMeasure(Element forEach, int colLevelCnt, int rowType) 
  {
    int measureCnt = mCubeModeler.getMeasureCount();
    mCubeModeler.getRowLevelCount();

    String v = "v"+colLevelCnt;
    forEach.appendChild(createVariable(v, "v"));
    // For colLevelCnt 3 the loop appends levels 2 then 1, giving "c[3]=$v3 and c[2]=$v2 and
    // c[1]=$v1". The select is then "$RX//tr[...]", which matches the rows belonging to this exact
    // column combination.
    String predicate = "c["+colLevelCnt+"]=$v"+colLevelCnt;
    for(int j=1; j<colLevelCnt; j++)
    {
      int index = colLevelCnt - j;
      predicate += " and c["+index+"]=$v"+index;
    }
    String select = "$RX//tr["+predicate+"]";

    Element ctmp = null;
    if(mXslContext==HTML && mXslContext==null)
    {
      String tempName = rowType==0? "makeMeasureTemplate" : "makeTotalMeasureTemplate";
      ctmp = createCallTemplate(tempName);

      if(rowType != 0)
      {
        for (int i = 1; i <= measureCnt; i++)
        {
          String clsURI = null;
          if(rowType==1)
            clsURI = TagDef.MSTCREF[i];
          else
            clsURI = TagDef.MGTCREF[i];
          String styleName = "style" + i;
          ctmp.appendChild(createWithParam(styleName, clsURI));
        }
      }
    }
    else
    {
      // Regular rows (rowType 0) use measureTemplate; subtotal and grand-total rows use
      // totalMeasureTemplate. The decorator is the mDecorURIs entry for the same rowType.
      String tempName = rowType==0 ? "measureTemplate" : 
                                     "totalMeasureTemplate";
      ctmp = createCallTemplate(tempName);
      ctmp.appendChild(createWithParam("measure-decorator", 
                                       mDecorURIs[rowType]));
    }
    ctmp.appendChild(createWithParam("measure", "$Measure"));
    // A grand-total row passes the current column node itself instead of filtering row entries.
    // This overrides the select built above.
    if(rowType==2)
    {
      select = "current()";
    }
    ctmp.appendChild(createWithParam("measureArgv", select));
    forEach.appendChild(ctmp);
  }

  /**
   * Builds the call that renders a column-subtotal cell at column level currLevel.
   * makeForEachColumnLoop places it inside the "count(v)=0" branch, where the column node has no
   * value of its own.
   */
  private Element makeTotalMeasureCells(int currLevel, int rowType)
  {
    int measureCnt = mCubeModeler.getMeasureCount();

    Element tmp = null;
    if(mXslContext==HTML && mXslContext==null)
    {
      tmp = createCallTemplate("makeTotalMeasureTemplate");
      for (int i = 1; i <= measureCnt; i++)
      {
        String clsURI = null;
        if(rowType<2)
          clsURI = TagDef.MSTCREF[i];
        else
          clsURI = TagDef.MGTCREF[i];

        String styleName = "style" + i;
        tmp.appendChild(createWithParam(styleName, clsURI));
      }
    }
    else
    {
      tmp = createCallTemplate("totalMeasureTemplate");
      String uri = mDecorURIs[rowType];
      // In a regular row the cell is a column subtotal, so it takes the plain subtotal decorator
      // instead of mDecorURIs[0], which is the tile.
      if(rowType==0)
        uri = "$Measure/decorator/subtotal";
      tmp.appendChild(createWithParam("measure-decorator", 
                                                uri));
    }
    tmp.appendChild(createWithParam("measure", "$Measure"));

    // With no row levels the subtotal node $CT<level> is passed directly. Otherwise, rows are
    // matched whose c at this level equals that node's v and whose outer levels equal the captured
    // $v values. For currLevel 2 this gives "$CT2/v=c[2] and c[1]=$v1".
    String sel = "$CT"+currLevel;
    if (mCubeModeler.getRowLevelCount() > 0)
    {
      String predicate = "$CT"+currLevel+"/v="+"c["+currLevel+"]";
      for (int j = 1; j < currLevel; j++)
      {
        int index = currLevel-j;
        predicate += " and c["+index+"]=$v"+index;
      }
      sel = "$RX//tr["+predicate+"]";
    }
    tmp.appendChild(createWithParam("measureArgv", sel));
    return tmp;
  }

  /**
   * Declares the per-level variables that makeTotalMeasureCells and deeper loops read. These are
   * the position within this level, a count of leaf column nodes under it, the matching column
   * node in the parent cube offset by position plus the level's CP parameter, the current node as
   * this level's cube, and its value as $v<level>.
   */
  private void makeVariables(Element forEach, int currLevel, int colLevelCnt)
  {
    forEach.appendChild(createVariable(TagDef.POS[currLevel], 
                                       "position()"));
    String sp = "count(.//" + TagDef.D[colLevelCnt] + ")";
    forEach.appendChild(createVariable(TagDef.CS[currLevel+1], sp));

    String insert = "";
    // At level 1 the parent is the root cube, whose level nodes sit under an extra D[0] step.
    // Deeper levels navigate directly from the parent cube variable declared by the previous
    // level.
    if (currLevel == 1) insert = "/" + TagDef.D[0];
    String ct = "$" + TagDef.CCUBE[currLevel-1] + insert + "/" + 
                TagDef.D[currLevel];
    ct += "[ $" + TagDef.POS[currLevel] + " + $" + 
          TagDef.CP[currLevel] + "]";

    String var = "v"+currLevel;

    forEach.appendChild(createVariable(TagDef.CT[currLevel], ct));
    forEach.appendChild(createVariable(TagDef.CCUBE[currLevel], "."));
    forEach.appendChild(createVariable(var, "v"));
  }
  abstract protected String convertLength(String length);

  /**
   * Recursively builds nested for-each loops over column levels, starting at currLevel with
   * context ctxName. At the last level it emits leaf content for callSwitch. Above that it emits a
   * choose: "count(v)=0" (a subtotal node) gets subtotal content, and otherwise it recurses into
   * "d"+(currLevel+1). For colLevelCnt 2 from level 1 the result is for-each d1, then choose, then
   * otherwise, then for-each d2, then leaf content.
   */
  protected Element makeForEachColumnLoop(final int colLevelCnt, 
                                          int currLevel,
                                          final String ctxName, 
                                          int callSwitch, int rowType)
  {
    Element forEach = createForEach(ctxName);
    if (currLevel >= colLevelCnt)
    {
      switch (callSwitch)
      {
      case MEASURE_CALC:
        computeCellMeasure(forEach, colLevelCnt, rowType);
        break;
      case MEASURE_WIDTH:
        attachMeasureLabelWidths(forEach, ML);
        break;
      case MEASURE_LABEL:
        forEach.appendChild (makeCallTemplateForMeasureLabels(currLevel, 
                                                              0));
        break;
      }
    }
    else
    {
      Element choose = createChoose();
      Element whenCondition = createWhen("count(v)=0");
      choose.appendChild(whenCondition);

      switch (callSwitch)
      {
      case MEASURE_CALC:
        // makeVariables appends to forEach before the choose is attached at the end of this
        // branch. The variables therefore precede the choose, so both the when and the nested loop
        // can reference them.
        makeVariables(forEach, currLevel, colLevelCnt);
        whenCondition.appendChild(makeTotalMeasureCells(currLevel, rowType));
        break;
      case MEASURE_WIDTH: 
        attachMeasureLabelWidths (whenCondition, MLST);
        break;
      case MEASURE_LABEL: 
        whenCondition.appendChild (makeCallTemplateForMeasureLabels (currLevel, 1));
      }

      forEach.appendChild(choose);
      String ctx = "d" + (currLevel+1);
      Element nextLoop = makeForEachColumnLoop(colLevelCnt, 
                                               currLevel+1, ctx, 
                                               callSwitch, rowType);

      Element otherwiseCondition = createOtherwise();
      otherwiseCondition.appendChild (nextLoop);
      choose.appendChild(otherwiseCondition);
    }
    return forEach;
  }

  /**
   * Emits a named template that renders all column cells for one body row of the given rowType.
   * Callers supply ModelContext, RX (the row node) and CP1 to CP(colCnt-1). The variables declared
   * here ($TreeModel, $Measure, $C0) are the ones the generated loop paths refer to.
   */
  protected Element makeColumnSectionTemplate(int rowType, int colCnt)
  {
    Element template = createTemplate(makeColSectNames[rowType]+ "_" + (colCnt-1));
    template.appendChild(createParam("ModelContext"));
    template.appendChild(createParam("RX"));
    for(int i=1; i<colCnt; i++)
    template.appendChild(createParam(TagDef.CP[i]));

    template.appendChild(createVariable("TreeModel", 
                                        "$ModelContext/tree-model"));
    template.appendChild(createVariable("Measure", 
                                        "$ModelContext/tree-decoration/measure-section"));
    template.appendChild(createVariable("C0", 
                                        "$TreeModel/C0"));
    Element forEach = 
     makeForEachColumnLoop(colCnt, 1, "$C0/d0/d1", 
                                           MEASURE_CALC, rowType);
    template.appendChild(forEach);
    return template;
  }

  /**
   * Builds the grand-total body row. It is wrapped in an if that is true only when the root row
   * node has a total entry (a v child). The optional label cell spans the row-header columns. The
   * total cells come either from the grand-total column-section call or, with no column levels,
   * from the single total cell.
   */
  public Element makeBodyTotalRow(final int numRowLevels, int numColLevels)
  {
    String rpath = "$"+TagDef.RCUBE[0]+"/"+TagDef.D[0];
    String cpath = "$"+TagDef.CCUBE[0]+"/"+TagDef.D[0];
    Element rIfTest = createIf(" count(" + rpath + "/v) != 0 ");
    Element row = createElement(TR);
    rIfTest.appendChild(row);

    String fld = "$model/"+TagDef.RCUBE[0]+"/decorator/label";
    boolean bNeedTotalRowLabel =
         ((XslCrosstabModeler)mCubeModeler).bNeedTotalRowLabel;
    if(bNeedTotalRowLabel)
    {
      Element spanCell = createCallTemplate("makeSpannedCell");
      row.appendChild(spanCell);
      spanCell.appendChild(createWithParam("rspan", "'1'"));
      spanCell.appendChild(createWithParam("cspan",
                                        "'"+getSpan(numRowLevels)+"'"));
      String paramVal = mXslContext == HTML ? 
                        "'RL'" :
                        "$decoration/row-label-decorator/tile";
      spanCell.appendChild(createWithParam("cls", paramVal));
      spanCell.appendChild(createWithParam("field", fld));
      spanCell.appendChild(createWithParam("decorator", 
                                        "$decoration/decorator"));
      row.appendChild(spanCell);
    }
    Element cIfTest = createIf(" count(" + cpath + "/v) != 0 ");
    int measureCnt = mCubeModeler.getMeasureCount();

    String rx = "$"+TagDef.RCUBE[0];
    Element measureCall = null;
    if(mXslContext==HTML && mXslContext==null)
    {
      measureCall = createCallTemplate("makeTotalMeasureTemplate");
      cIfTest.appendChild( measureCall );

      for(int j=1; j<=measureCnt; j++)
      {
        String decor = measureCnt==1 ? "$Measure/decorator" :
                                       "$Measure/decorator["+j+"]";
        String decorURI = decor + "/grandtotal";
        String styleName = "style" + j;
        String clsURI = mXslContext == HTML ? 
                        TagDef.MGTCREF[j] :
                        decorURI;
        measureCall.appendChild(createWithParam(styleName, clsURI));
      }
    }
    else
    {
      measureCall = createCallTemplate("totalMeasureTemplate");
      cIfTest.appendChild( measureCall );

      String decorUri = "$Measure/decorator/grandtotal-row";

      // With neither column nor row levels there is no grand-total row in the usual sense. The
      // aggregate tile decorator is used instead.
      if((mModeler.m_ccnt + mModeler.m_rcnt) == 0)
      {
        decorUri = "$Measure/decorator/aggregate/tile";
      }
      measureCall.appendChild(createWithParam("measure-decorator", 
                                              decorUri));
    }
    measureCall.appendChild( createWithParam( 
                             "measure",  "$Measure" ) );

    // The grand-total measure cell reads the global aggregate under the root column node rather
    // than any row subset.
    String measureArgv = "$C0/d0/global";
    measureCall.appendChild( createWithParam( "measureArgv",  
                                            measureArgv ) );
    // The section call name ends with numColLevels-1 and passes each CP parameter through by name.
    // This matches the parameter list declared by makeColumnSectionTemplate for rowType 2.
    if(numColLevels>0)
    {
      Element columnSectionCall = 
        createCallTemplate("makeGrandtotalColumnSection_"+(numColLevels-1));
      columnSectionCall.appendChild(createWithParam("ModelContext", "$model-context"));
      columnSectionCall.appendChild(createWithParam("RX", rx));
      for(int k=1; k<numColLevels; k++)
      {
        String sel = TagDef.CP[k];
        columnSectionCall.appendChild(createWithParam(sel, "$"+sel));
      }
      prepareGrandColumnTotal(row, cIfTest, columnSectionCall);
    }
    else
    {
      row.appendChild(cIfTest);
    }
    return rIfTest;
  }

  /**
   * Builds the measureLabelTemplate call used by makeForEachColumnLoop for MEASURE_LABEL. Type 0
   * is a leaf column and type 1 a column subtotal, which select the label-decorator's tile or
   * subtotal entry. labelDecor points at the column decorator variable for currLevel.
   */
  private Element makeCallTemplateForMeasureLabels (int currLevel, int type)
  {
    int numMeasures = mCubeModeler.getNumberOfMeasures();
    Element ctemp = createCallTemplate("measureLabelTemplate");

    if(mXslContext==HTML && mXslContext==null)
    {
      for (int i = 1; i <= numMeasures; i++)
      {
        String styleName = "style" + i;
        String stURI = null;
        if(mXslContext==HTML)
        {
          stURI = type==0 ? TagDef.MLREF[i] : TagDef.MSTLREF[i];
        }
        else
        {
          stURI = type==0 ? "$Measure/"+TagDef.LDECOR[i]+ 
                                "/tile": 
                            "$Measure/"+TagDef.LDECOR[i]+ 
                                "/"+decorTiles[1];
        }
        ctemp.appendChild(createWithParam(styleName, stURI));
      }
    }
    else
    {
      String stURI = type==0 ? "$Measure/label-decorator/tile" : 
                               "$Measure/label-decorator/subtotal";
      ctemp.appendChild(createWithParam("label-decorator", stURI));
    }

    ctemp.appendChild(createWithParam("labelSet", "$Measure/decorator"));
    ctemp.appendChild(createWithParam("labelDecor", "$"+TagDef.C_DECOR[currLevel]));
    return ctemp;
  }

  /**
   * Builds a measureLabelTemplate call with one style parameter per measure, style1 to styleN. In
   * the HTML context these come from the MLREF or MSTLREF tables; otherwise they are per-measure
   * LDECOR paths ending in tile or subtotal.
   */
  private Element createCallTemplateForMeasureLabels (int currLevel, int type)
  {
    int numMeasures = mCubeModeler.getNumberOfMeasures();
    Element ctemp = createCallTemplate( "measureLabelTemplate" );

    for(int i=1; i<=numMeasures; i++)
    {
      String styleName = "style" + i;
      String stURI = null;
      if(mXslContext==HTML)
      {
        stURI = type==0 ? TagDef.MLREF[i] : TagDef.MSTLREF[i];
      }
      else
      {
        stURI = type==0 ? "$Measure"+"/"+TagDef.LDECOR[i]+ "/tile": 
                          "$Measure"+"/"+TagDef.LDECOR[i]+ 
                              "/"+decorTiles[1];
      }
      ctemp.appendChild(createWithParam(styleName, stURI));
    }

    ctemp.appendChild(createWithParam("labelSet", "$Measure/decorator"));
    ctemp.appendChild(createWithParam("labelDecor", "$"+TagDef.C_DECOR[currLevel]));
    return ctemp;
  }

  /**
   * Builds the header cell that labels a column subtotal. It spans rspan rows and one column per
   * measure, so with 3 measures cspan is '3'. The field is the literal node name label.
   */
  private Element makeSubtotalColumnTemplate(int rspan, int cl)
  {
    Element spanCell = createCallTemplate("makeSpannedCell");
       
    spanCell.appendChild(createWithParam("rspan", "'"+rspan+"'"));
    int numMeasures = mCubeModeler.getNumberOfMeasures();
    spanCell.appendChild(createWithParam("cspan", "'"+numMeasures+"'"));

    String tilePath = "$"+TagDef.C_DECOR[cl];
    String summaryTilePath = tilePath + "/subtotal";
    String pval1 = mXslContext == HTML ? 
                    TagDef.CTATTR[cl] : summaryTilePath; 
    spanCell.appendChild(createWithParam("cls", pval1));
    spanCell.appendChild(createWithParam("field", "label"));
    spanCell.appendChild(createWithParam("decorator", tilePath));
    return spanCell;
  }

  /**
   * Builds the header-cell choice for a non-leaf column level cl. Subtotal nodes get a label cell
   * spanning sp rows down to the last header level; for example, cl 1 with totalLevel 3 gives sp
   * 3. Other nodes get a cell spanning one column per measure for every leaf below.
   */
  private Element makeHeaderSectionChoose(int cl, int totalLevel)
  {
    int sp = totalLevel - cl +1;
    String cspanCnt = ".//" + TagDef.D[totalLevel];

    Element choose = createChoose();
    Element when0 = createWhen("count(v)=0");
    choose.appendChild(when0);

    String subColBehavior = mCubeModeler.getSubtotalColumnBehavior();
    int numMeasures = mCubeModeler.getNumberOfMeasures();

    String tilePath = "$"+TagDef.C_DECOR[cl];
    String nonSummaryTilePath = tilePath + "/tile";
    String offset = "";
    // In indent mode the subtotal label moves one row down and spans sp-1 rows, so it is stored
    // for attachHeaderRows instead of being placed here. The parent cell's cspan then grows by
    // numMeasures to cover the indented subtotal columns.
    if(subColBehavior!= null && subColBehavior.endsWith("indent"))
    {
      offset = "+"+numMeasures;
      mIndentedSubtotalTemplate = makeSubtotalColumnTemplate(sp-1, cl);
    }
    else
      when0.appendChild(makeSubtotalColumnTemplate(sp, cl));

    Element otherwise = createOtherwise();
    Element spanCell = createCallTemplate("makeSpannedCell");
    otherwise.appendChild(spanCell);

    // With 2 measures and offset "+2" this yields "2*count(.//D[totalLevel])+2". With 1 measure
    // the multiplier is omitted.
    String tmpStr = numMeasures>1 ? numMeasures+"*count(" : "count(";
    String cspan =  tmpStr + cspanCnt + ")"+offset;

    spanCell.appendChild(createWithParam("rspan", "'1'"));
    spanCell.appendChild(createWithParam("cspan", cspan));

    String pval2 = mXslContext == HTML ? 
                   "'" + TagDef.CCUBE[cl] + "'" : nonSummaryTilePath;
    spanCell.appendChild(createWithParam("cls", pval2));
    // In outline mode the group header cell shows an empty label instead of the node's value.
    String vSel = mCubeModeler.isSubtotalColumnOutline() ? "''" : "v";
    spanCell.appendChild(createWithParam("field", vSel));
    spanCell.appendChild(createWithParam("decorator", tilePath));
  
    otherwise.appendChild(spanCell);

    choose.appendChild(otherwise);
    return choose;
  }

  /**
   * Adds the measure-label row below the column headers. It returns early unless there are at
   * least two measures. When the total-column position is set and not "none", a grand-total label
   * call is built, guarded by the root column node having a total entry.
   */
  protected void attachMultimeasureRow(Element tbl)
  {
    int numMeasures = mCubeModeler.getNumberOfMeasures();
    mCubeModeler.getRowLevelCount();
    if (numMeasures <= 1) return;
    String c0 = "$"+TagDef.CCUBE[0];
    String d0Path = c0 + "/" + TagDef.D[0];
    Element ifTest = null;
    String total_col = mCubeModeler.getTotalPosition(false);
    if (total_col!=null && !total_col.equals("none")) {
      ifTest = createIf("count(" + d0Path + "/v)!=0");

      if(mXslContext==HTML && mXslContext==null)
      {
        Element ctemp = createCallTemplate("makeMeasureLabelTemplate");
        ifTest.appendChild(ctemp);

        for(int i=1; i<=numMeasures; i++)
        {
          String styleName = "style" + i;
          String stURI = mXslContext==HTML ? TagDef.MGTLREF[i] : 
                        "$Measure"+"/"+TagDef.LDECOR[i]+  
                              "/"+decorTiles[2];
          ctemp.appendChild(createWithParam(styleName, stURI));
        }
        ctemp.appendChild(createWithParam("labelSet", "$Measure/decorator"));
        ctemp.appendChild(createWithParam("labelDecor", "$decoration/decorator"));
      }

      else
      {
        Element ctemp = createCallTemplate("measureLabelTemplate");
        ifTest.appendChild(ctemp);
        ctemp.appendChild(createWithParam("label-decorator", 
                       "$Measure/label-decorator/grandtotal"));

        ctemp.appendChild(createWithParam("labelSet", "$Measure/decorator"));
        ctemp.appendChild(createWithParam("labelDecor", "$decoration/decorator"));
      }

    }
    Element row = createElement(TR);
    tbl.appendChild(row);
    int ccnt = mCubeModeler.getColLevelCount();
    if (ccnt > 0) {

      Element forEach = makeForEachColumnLoop(ccnt, 1, "$C0/d0/d1", 
                                           MEASURE_LABEL, 0);
      if (ifTest != null) {
        // The grand-total label goes after the column labels only for "after". Any other
        // non-"none" position puts it first, mirroring the layout of the header rows and widths.
        if (total_col.equals("after")) {
          row.appendChild(forEach);
          row.appendChild(ifTest);
        } else {
          row.appendChild(ifTest);
          row.appendChild(forEach);
        }
      } else {
        row.appendChild(forEach);
      }
    }
    // pure cross-tab (no column sections) 
    else {
      // With no column levels, a blank cell spanning the row-header columns is emitted only when
      // the root has no D[1] children. It is then followed by the grand-total label if one was
      // built.
      String testStr = "count(" + d0Path + "/d1)=0";
      Element ifTestForSpannedCell = createIf(testStr);
      Element spanCell = createCallTemplate("makeSpannedCell");
      spanCell.appendChild(createWithParam("rspan", "'1'"));
      spanCell.appendChild(createWithParam("cspan",
                                        "'"+getSpan(mNumRowLevels)+"'"));
      String pval = mXslContext == HTML ?
                    "'C'" :
                    "$decoration/col-decorator/tile";
      spanCell.appendChild(createWithParam("cls", pval));
      spanCell.appendChild(createWithParam("field", "' '"));
      spanCell.appendChild(createWithParam("decorator", "$decoration/decorator"));

      ifTestForSpannedCell.appendChild(spanCell);
      row.appendChild(ifTestForSpannedCell);
      if (ifTest != null) row.appendChild(ifTest);
    }
  }

  /**
   * Adds one header row per column level i, from 1 to ccnt. Row i walks from the level-1 nodes
   * down to level i. Intermediate levels are filtered to nodes with a value, while level i is not
   * filtered, so its subtotal nodes reach the choose from makeHeaderSectionChoose.
   */
  protected void attachHeaderRows(Element tbl, int rcnt, int ccnt) 
  {
    String c0 = "$"+TagDef.CCUBE[0];
    String d0Path = c0 + "/" + TagDef.D[0];
    String sel0 = d0Path + "/" + TagDef.D[1];

    Element ifTest = null;
		// The grand-total header cell spans all ccnt header rows and one column per measure. It is
		// attached only in the first row, before or after that row's loop according to
		// total-column.
		String total_col =
	        mCubeModeler.getGlobalTotalColStyle().get("total-column");
		if (total_col!=null && !total_col.equals("none")) {
			ifTest = createIf("count(" + d0Path + "/v)!=0");
			Element spanCell = createCallTemplate("makeSpannedCell");
			ifTest.appendChild(spanCell);
			spanCell.appendChild(createWithParam("rspan", "'"+getSpan(ccnt)+"'"));
      int numMeasures = mCubeModeler.getNumberOfMeasures();
			spanCell.appendChild(createWithParam("cspan", "'"+getSpan(numMeasures)+"'"));

			String pval = mXslContext == HTML ?
                    "'CL'" :
                    "$decoration/col-label-decorator/tile";

			spanCell.appendChild(createWithParam("cls", pval));
			spanCell.appendChild(createWithParam("field", 
                                    c0 + "/decorator/label"));
			spanCell.appendChild(createWithParam("decorator", "$decoration/decorator"));

		}

    mCubeModeler.getNumberOfMeasures();

    for (int i = 1; i <= ccnt; i++) {
      Element row = createElement(TR);
      tbl.appendChild(row);
      String sel = sel0;
      if (i > 1) sel += "[count(v)!=0]";
      if (i == 1) {
        boolean bNeedTotalRowLabel = 
           ((XslCrosstabModeler)mCubeModeler).bNeedTotalRowLabel;
        if(bNeedTotalRowLabel)
        {
          Element spanCell = createCallTemplate("makeSpannedCell");
          row.appendChild(spanCell);
          // The corner label also covers the measure-label row when there are two or more
          // measures. For example, ccnt 2 with 3 measures gives rspan 3.
          int rspan = ccnt + (mCubeModeler.getNumberOfMeasures() < 2 ? 0 : 1);
          spanCell.appendChild(createWithParam("rspan",
                                            "'"+getSpan(rspan)+"'"));
          spanCell.appendChild(createWithParam("cspan",
                                            "'"+getSpan(rcnt)+"'"));
          String pval = mXslContext == HTML ? 
                              "'RC'" :
                              "$decoration/decorator/tile";
          spanCell.appendChild(createWithParam("cls", pval));

          String decorPath="$decoration/decorator"+(mXslContext==HTML ? 
                 "/aggregate" : "");
          spanCell.appendChild(createWithParam("field", 
                      "$model/decorator/label"));
          spanCell.appendChild(createWithParam("decorator", 
                         decorPath));
        }
        if(ifTest!=null && total_col.equals("before") )
          row.appendChild(ifTest);
      }
      Element forEach = createForEach(sel);
      row.appendChild(forEach);
      if(i==1 && ifTest!=null && total_col.equals("after"))
        row.appendChild(ifTest);
      Element parent = forEach;
      for (int j = 2; j <= i; j++) {
        if (j == i) {
          forEach = createForEach(TagDef.D[i]);

          String subColBehavior = mCubeModeler.getSubtotalColumnBehavior();
          boolean bBefore = "before-indent".equals(subColBehavior);
          // Places the indented subtotal cell stored while building the previous, shallower row.
          // It goes before this level's loop for "before-indent" and after it otherwise, then is
          // cleared so it is inserted only once.
          if(mIndentedSubtotalTemplate!=null)
          {
            if(bBefore)
            {
              parent.appendChild(mIndentedSubtotalTemplate);
              parent.appendChild(forEach);
            }
            else
            {
              parent.appendChild(forEach);
              parent.appendChild(mIndentedSubtotalTemplate);
            }
            mIndentedSubtotalTemplate = null;
          }
          else
            parent.appendChild(forEach);
        } else {
          forEach = createForEach(TagDef.D[j]+"[count(v)!=0]");
          parent.appendChild(forEach);
          parent = forEach;
        }
      }
      // The last column level gets plain leaf cells, each spanning one column per measure.
      // Shallower levels get the subtotal-aware choose.
      if (i == ccnt)
      {
        int numMeasures = mCubeModeler.getNumberOfMeasures();
        Element spanCell = createCallTemplate("makeSpannedCell");
        spanCell.appendChild(createWithParam("rspan", "'1'"));
        spanCell.appendChild(createWithParam("cspan", "'"+getSpan(numMeasures)+"'"));

        forEach.appendChild(spanCell);

        String stURI = mXslContext == HTML ? 
                "'"+TagDef.CCUBE[i]+"'" : 
                "$"+TagDef.C_DECOR[i]+ "/tile";

        spanCell.appendChild(createWithParam("cls", stURI));
        spanCell.appendChild(createWithParam("field", "v"));
        spanCell.appendChild(createWithParam("decorator", "$"+TagDef.C_DECOR[i]));
      }
      else
      {
        forEach.appendChild( makeHeaderSectionChoose(i, ccnt));
      }
    }
  }

  /**
   * Appends one width entry per measure field, reading the grand-total, subtotal or plain width
   * according to measureLevel. With no field map, a single default width is added, and only when
   * there are column levels.
   */
  protected void attachMeasureLabelWidths (Element parent, int measureLevel)
  {
    Map<Integer, XDOFieldInfo> fldInfoMap =
      mCubeModeler.getMeasureFieldInfoMap();

    int colCnt = mCubeModeler.getColLevelCount();

    if (fldInfoMap == null)
    {
      // no measure field info: use the default cell width when there are
      // column levels
      if (colCnt > 0)
      {
        String width = ((XslCrosstabModeler) mCubeModeler).getDefaultCellWidth ();
        parent.appendChild (makeColumnWidth ("1", width));
      }
    }
    else
    {
      for (Map.Entry<Integer, XDOFieldInfo> entry : fldInfoMap.entrySet())
      {
        String width = null;
  
        if (measureLevel == MLGT)
        {
          width = entry.getValue().getGrandtotalProperty("width");
        }
        else
        {
          if (measureLevel == MLST)
          {
            width = entry.getValue().getSubtotalProperty("width");
          }
          else // ML
          {
            width = entry.getValue().getFieldWidthString();
          }
        }
  
        parent.appendChild (makeColumnWidth ("1", width));
      }
    }

    // For the FO presenter, a crosstab with no measures, no row levels and exactly one column
    // level takes its width from that column header's style (index m_ccnt-1, that is 0).
    if((fldInfoMap == null || fldInfoMap.size()==0) && this instanceof
                         XslCrosstabFoPresenter)
    {
      XslCrosstabModeler mdl = (XslCrosstabModeler)mModeler;
      if((mdl.m_mcnt+mdl.m_rcnt)==0 && mdl.m_ccnt==1)
      {
        // no measures and no row levels: use the width of the single column header
        java.util.Map<String, String> headerStyle = 
                                             mdl.mColHeaderStyle.get(mdl.m_ccnt-1);
        String width = headerStyle.get("width");
        parent.appendChild (makeColumnWidth ("1", width));
      }
    }
  }


  /**
   * Emits column widths in the same left-to-right order as the rendered cells. Row-header columns
   * come first, then the column loop and the grand-total column in total-column order, then a
   * fallback width. Plain tables instead take one width per field and return.
   */
  protected void prepareColumnWidths(Element tbl)
  {
    String defaultWidth = "120px";  
    if(mCubeModeler instanceof XslTableModeler)
    {
      List<String> widthList = ((XslTableModeler)mCubeModeler).getFieldWidthList();
      for(String w : widthList)
      {
        Element colWidth = makeColumnWidth("1", w);
        tbl.appendChild(colWidth);
      }
      return;
    }

    Map<Integer, Map<String, String>> sectMap = 
                             mCubeModeler.getHeaderSectionPropertyMap("row-section");
    List<String> rowWidthStrs = new ArrayList<>();

    // Row sections are looked up by keys 0 to rcnt-1, and a missing or empty width falls back to
    // 50px. With no row sections, one default-width column is added for the total label, but only
    // when that label is needed and measures exist.
    int rcnt = sectMap.size();
    if (rcnt == 0) 
    {
      boolean bNeedTotalRowLabel =
         ((XslCrosstabModeler)mCubeModeler).bNeedTotalRowLabel;
      if(bNeedTotalRowLabel && mCubeModeler.m_mcnt>0)
      {
        Element colWidth = makeColumnWidth("1", defaultWidth);
        tbl.appendChild(colWidth);
        rowWidthStrs.add(defaultWidth);
      }
    } else
    {
        for(int j=0; j<rcnt; j++)
        {
           String widthStr = sectMap.get(new Integer(j)).get("width");
           if (widthStr == null || widthStr.length() == 0) widthStr = "50px";
           Element colWidth = makeColumnWidth("1", widthStr);
           tbl.appendChild(colWidth);
           rowWidthStrs.add(widthStr);
        }
    }
    

    int colLevelCnt = mCubeModeler.getColLevelCount();
    Element colLoopWidths = null;  
    if (colLevelCnt > 0) 
    {
      String ctxRootName = "$C0/d0/d1";
      colLoopWidths = makeForEachColumnLoop(colLevelCnt, 1, ctxRootName, 
                                            MEASURE_WIDTH, 0);
    }

    String grandTotalProperty = 
    mCubeModeler.getGlobalTotalColStyle().get("total-column");
    // Any total-column value other than "before" or "after" emits no grand-total width, so only
    // the column loop widths are added.
    if(grandTotalProperty != null && ("before".equals(grandTotalProperty)||
      "after".equals(grandTotalProperty)))
    {
      if("before".equals(grandTotalProperty))
      {
        attachMeasureLabelWidths (tbl, MLGT);

        if(colLoopWidths!=null)
          tbl.appendChild(colLoopWidths);
      }
      else
      {
        if(colLoopWidths!=null)
          tbl.appendChild(colLoopWidths);
        attachMeasureLabelWidths (tbl, MLGT);
      }
    }
    else if(colLoopWidths!=null)
    {
      tbl.appendChild(colLoopWidths);
    }

    int measureCnt = mCubeModeler.getMeasureCount();
    // A crosstab with neither measures nor column levels still gets one default column, except for
    // the HTML selector render type.
    if(measureCnt==0 && colLevelCnt==0)
    {
      if(mModelContext.getRenderType() != TagDef.HTML_SELECTOR)
      {
        Element colWidth = makeColumnWidth("1", defaultWidth);
        tbl.appendChild(colWidth);
      }
    }
  }

  /**
   * Fills the header and body of the generated table. Plain tables get a header template call,
   * added only for a non-null, non-HTML context. Crosstabs get the column header rows and the
   * measure-label row. The repeating body row is then built, and the grand-total row is placed
   * before or after it according to total-row.
   */
  protected void populateTable(Element tableHeader, Element tableObject)
  {
    int rowLoopCnt = mModeler.getRowLevelCount();
    int colLoopCnt = mModeler.getColLevelCount();
    int measureCnt = mModeler.getMeasureCount();

    if(mModeler instanceof XslTableModeler)
    {
      Element headerCall = createCallTemplate("tableHeaderTemplate");
      if(mXslContext!=null && mXslContext!=HTML)
      {
        Element row = createElement(TR);
        tableHeader.appendChild(row);
        row.appendChild(headerCall);
        headerCall.appendChild(createWithParam("label-decorator", 
                               "$decoration/table-header/label-decorator"));
      }
      // Plain tables count one row level more than the modeler reports when the repeating row and
      // the choose section are built.
      rowLoopCnt++;
    
    }
    else 
    {
      attachHeaderRows(tableHeader, rowLoopCnt, colLoopCnt);
      attachMultimeasureRow(tableHeader);
    }

    Element grandRowTotal = mModeler instanceof XslTableModeler ? null :
                            makeBodyTotalRow(rowLoopCnt, colLoopCnt);
    Element r = attachForEachRepeatingRow (tableObject, rowLoopCnt);
    Element elem = (Element)tableObject.getLastChild();
    String nm = elem==null ? "" : elem.getTagName();

    String total_row = mCubeModeler.getGlobalTotalRowStyle().get("total-row");
    if(grandRowTotal!=null) {
      // The grand-total row is inserted before the body only when the last child is the repeating
      // xsl:for-each and total-row is "before"; every other case appends it after.
      if("xsl:for-each".equals(nm) &&
         "before".equals(total_row))
        tableObject.insertBefore(grandRowTotal, elem);
      else
        tableObject.appendChild(grandRowTotal);
    }

    // With more than one row level, the nested row sections are built by makeChooseSection. The
    // branch below handles a single row level directly: a row-header cell, a total cell and the
    // column-section call.
    if (rowLoopCnt > 1)
    {
      r.appendChild(makeChooseSection(1, rowLoopCnt, colLoopCnt));
    }
    else
    { 
      Element cellCall = createCallTemplate("makeCell"); 
      r.appendChild(cellCall); 

      String rStyleURI = mXslContext == HTML ?  
                         "'" + TagDef.RCUBE[1]+ "'" :  
                         "$"+TagDef.R_DECOR[1]+"/tile";  
      cellCall.appendChild(createWithParam("cls", rStyleURI));  
      cellCall.appendChild(createWithParam("field",  
                                        "$"+TagDef.RCUBE[1]+"/v"));  
      cellCall.appendChild(createWithParam("decorator",  
                                        "$"+TagDef.R_DECOR[1]));
      String d0Path = "$"+TagDef.CCUBE[0] + "/" + TagDef.D[0] + "/v"; 

      Element ifTest = createIf("count(" + d0Path + ")!=0"); 

      String rx = "$"+TagDef.RCUBE[1]; 
      Element totalCall = null;  
      if(mXslContext==HTML && mXslContext==null)  
      {  
        totalCall = createCallTemplate("makeTotalMeasureTemplate");  
        ifTest.appendChild( totalCall );  
        for(int j=1; j<=measureCnt; j++)  
        {  
          String decor = measureCnt==1 ? "$Measure/decorator" :  
                                         "$Measure/decorator["+j+"]";  
          String decorURI = decor + "/subtotal";  
          String styleName = "style" + j;  
          String clsURI = mXslContext == HTML ?  
                          clsMREFs[XslCrosstabPresenter.MLST][j] :  
                          decorURI;  
          totalCall.appendChild(createWithParam(styleName, clsURI));  
        }  
      }  
      else  
      {   
        totalCall = createCallTemplate("totalMeasureTemplate");  
        ifTest.appendChild( totalCall );  
    
        ifTest.appendChild( totalCall );  
        totalCall.appendChild(createWithParam("measure-decorator",  
                                       "$Measure/decorator/grandtotal")); 
      }   
      totalCall.appendChild( createWithParam( "measure",  
                                        "$Measure" ) );   

      String measPath = rx + "//tr";  
      // When rx is exactly "$R1", the row variable itself is passed as measureArgv instead of the
      // tr rows beneath it.
      if ("$R1".equals(rx)) measPath = rx;  
      totalCall.appendChild( createWithParam( "measureArgv",  
                                                measPath ) );   

      Element columnSection = null;  
      if (colLoopCnt > 0) 
      {
        columnSection = createCallTemplate("makeColumnSection_"+(colLoopCnt-1)); 
        columnSection.appendChild(createWithParam("ModelContext", "$model-context"));
        columnSection.appendChild(createWithParam("RX", rx)); 
        for(int j=1; j<colLoopCnt; j++)
        { 
          columnSection.appendChild(createWithParam(TagDef.CP[j], "$"+TagDef.CP[j]));
        }
      } 
      prepareGrandColumnTotal(r, ifTest, columnSection);  
    }
  }

  /**
   * Appends the driver template, the cell templates, the position-offset template and, when there
   * are column levels, the column-section templates for rowTypes 0, 1 and 2. Their names end in
   * "_" plus (mNumColLevels-1), matching the call names built in populateTable and
   * makeBodyTotalRow.
   */
  protected void attachCrosstabTemplates (String matchName) {
	makeDriverTemplate (matchName);
    attachMakeCellTemplates();
    mXslRoot.appendChild (makePositionOffsetTemplate("makePositionOffset"));

    if(mNumColLevels>0)
    {
       mXslRoot.appendChild(makeColumnSectionTemplate(0, mNumColLevels));
       mXslRoot.appendChild(makeColumnSectionTemplate(1, mNumColLevels));
       mXslRoot.appendChild(makeColumnSectionTemplate(2, mNumColLevels));
    }

  }
}
