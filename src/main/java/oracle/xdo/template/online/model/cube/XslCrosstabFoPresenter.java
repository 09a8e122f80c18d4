/*
 * Builds XSL-FO markup for a crosstab. The constructor points the inherited presenter fields at FO
 * element and attribute names. makeCrosstabSection wraps an fo:table in an
 * xdofo:horizontal-break-table and fills it with variables, position variables, column widths, a
 * header and a body. generateLocalXsl then adds the helper templates the table needs, appending
 * each to the stylesheet root only when the model state manager's registerTemplate accepts its
 * name.
 */
package oracle.xdo.template.online.model.cube;

import java.util.Map;
import java.util.logging.Logger;

import oracle.xdo.template.online.common.XDOLoggerManager;
import oracle.xdo.template.online.model.api.TagDef;
import oracle.xdo.template.online.model.util.XDODataUtility;
import oracle.xdo.template.online.model.util.XDOModelStateManager;
import oracle.xdo11g.parser.v2.XMLDocument;

import org.w3c.dom.Element;

public class XslCrosstabFoPresenter
   extends XslCrosstabPresenter {

  static protected Logger sLog =
    XDOLoggerManager.getLogger("oracle.xdo.template.online.model.util");

  public XslCrosstabFoPresenter(XslHypercubeModeler modeler) 
  {
    super(modeler, XDOXslPresenter.XSL_FO);

    // These inherited fields carry tag and attribute names; the HTML presenter sets the same
    // fields to HTML names, so the FO presenter fills them with FO equivalents.
    TD = "fo:table-cell";
    TR = "fo:table-row";
    mHREF_TAG  = "fo:basic-link";
    mHREF_ATTR = "external-destination";
    mSPAN      = "fo:inline";
    mTEXT_STYLE = "text-decoration";
    mTEXT_DECOR = "underline";
    mDIV = "fo:block";
    mColumnElement   = "fo:table-column";
    mColumnWidthAttr = "column-width";
    mColumnSpanAttr  = "number-columns-repeated";
  } 

  /**
   * Width strings are converted to FO lengths through XDODataUtility, whereas the HTML presenter
   * returns them unchanged.
   */
  protected String convertLength(String width)
  {
    return XDODataUtility.convertFoLength(width);
  }

  /**
   * Every helper is appended only if registerTemplate returns true for its name. The property
   * templates are registered under distinct names although both are built with the argument
   * "rset".
   */
  private void registerTemplates(XDOModelStateManager mgr)
  {
    if (mgr.registerTemplate ("makePositionOffset"))
      mXslRoot.appendChild(makePositionOffsetTemplate("makePositionOffset"));
    if (mgr.registerTemplate ("set-properties"))
      mXslRoot.appendChild(makeSetPropertyTemplate("rset"));
    if (mgr.registerTemplate ("set-spanned-cell-properties"))
      mXslRoot.appendChild(makeSetSpannedCellPropertyTemplate("rset"));
    if (mgr.registerTemplate ("applyDecoration"))
      mXslRoot.appendChild(makeApplyDecorationTemplate("applyDecoration"));
    if (mgr.registerTemplate ("applyValueFormatting"))
      mXslRoot.appendChild(makeValueFormattingTemplate());
    if (mgr.registerTemplate ("conditionalFormatting"))
      mXslRoot.appendChild(makeConditionalFormattingTemplate());
    if (mgr.registerTemplate ("makeCell"))
      mXslRoot.appendChild(makeCellTemplate("makeCell", /*isSpannedCell*/false));
    if (mgr.registerTemplate ("makeSpannedCell"))
      mXslRoot.appendChild(makeCellTemplate("makeSpannedCell", /*isSpannedCell*/true));
    if (mgr.registerTemplate ("makeDataCell"))
      mXslRoot.appendChild(makeDataCellTemplate());
    if (mgr.registerTemplate ("makeMeasureLabelTemplate"))
      mXslRoot.appendChild(createMeasureLabelTemplate());
    if (mgr.registerTemplate ("makeTotalMeasureTemplate"))
      mXslRoot.appendChild(createMeasureTemplate(true));
    if (mgr.registerTemplate ("makeMeasureTemplate"))
      mXslRoot.appendChild(createMeasureTemplate(false));

    // Column-section templates are keyed by row type and column level count. For example, 3 levels
    // yields makeColumnSection_0_3, _1_3 and _2_3. With zero column levels, none are added.
    if (mNumColLevels > 0)
    {
      String id = getMakeColumnTemplateID(0, mNumColLevels);
      if (mgr.registerTemplate (id))
        mXslRoot.appendChild (makeColumnSectionTemplate(0, mNumColLevels));

      id = getMakeColumnTemplateID(1, mNumColLevels);
      if (mgr.registerTemplate (id))
        mXslRoot.appendChild (makeColumnSectionTemplate(1, mNumColLevels));

      id = getMakeColumnTemplateID(2, mNumColLevels);
      if (mgr.registerTemplate (id))
        mXslRoot.appendChild (makeColumnSectionTemplate(2, mNumColLevels));
    }
  }


  private String getMakeColumnTemplateID(int rowType, int numColumns)
  {
    return "makeColumnSection_" + rowType + "_" + numColumns;
  }

  /**Generates XSL for rendering the model object
   * @param matchName 
   * @return a node in the template document
   */
  public Element generateLocalXsl(String matchName)
  {
    // The section is built before the helpers are registered. The caller receives the
    // horizontal-break table, while the helpers go to mXslRoot.
    Element elem = makeCrosstabSection();
    XDOModelStateManager modelMgr = mModeler.getModelManager ();
    registerTemplates(modelMgr);
    return elem;
  }

  /**Generates XSL for rendering the model object
   * @param matchName
   * @return the XSL document
   */
  public XMLDocument generateXsl(String matchName) 
  {
    // This method logs a warning on each call, then builds a whole stylesheet. Here both property
    // templates are appended without consulting the model state manager.
    sLog.warning("Should not be here!");
    attachCrosstabTemplates(matchName);
    mXslRoot.appendChild(makeSetPropertyTemplate("rset"));
    mXslRoot.appendChild(makeSetSpannedCellPropertyTemplate("rset"));
    getXslDocument();
    return getXslDocument();
  }

  /**
   * The input is split on single spaces, each token is converted, and the results are rejoined
   * with one space between them. For example, "1px 2px" becomes two converted lengths. Consecutive
   * spaces produce empty tokens, and those are passed to the conversion too.
   */
  private String convertQuadrupleMeasure(String input)
  {
    String[] mlist = input.split(" ");
    String str = "";
    if (mlist != null)
    {
      for (int i = 0; i < mlist.length; i++)
      {
        String m = mlist[i].trim();
        str += (XDODataUtility.convertFoLength(m) + ((i == (mlist.length -1) ) ? "" : " "));
      }
    }
    return str;
  }

  /**Builds the horizontal-break table holding the crosstab
   * @return the horizontal-break table element
   */
  protected Element makeCrosstabSection()
  {
    XMLDocument mXslDoc = this.mXslDoc;
    XDOXslModeler mModeler = this.mModeler;
    Element hbreak =
      mXslDoc.createElementNS("http://xmlns.oracle.com/oxp/fo/extensions", 
                             "xdofo:horizontal-break-table");
    Element foTable = createFoElement("table");
    // Only margin and padding from the global style are copied onto the fo:table, after per-token
    // length conversion. Every other key is skipped.
    Map<String, String> globalAttrs = ((XslCrosstabModeler)this.mCubeModeler).mGlobalStyle;
    if (globalAttrs != null)
    {
      for (Map.Entry<String, String> ent : globalAttrs.entrySet())
      {
        String k = ent.getKey();
        String v = ent.getValue();
        if (k.equals("margin") || k.equals("padding") )
        {
          v = convertQuadrupleMeasure(v);
        }
        else
        {
          continue;
        }
        foTable.setAttribute(k, v);
      }
    }


    String summary = mCubeModeler.getTableSummary();
    foTable.setAttribute("xdofo:table-summary", summary);
    int numRowCnt = mCubeModeler.getRowLevelCount();
    // For a table modeler the row-header count includes the measures, so 2 row levels and 3
    // measures give 5. Otherwise the count is just the row level count.
    int cnt = (mCubeModeler instanceof XslTableModeler) ?  
              numRowCnt + mCubeModeler.getNumberOfMeasures() : numRowCnt;
    foTable.setAttribute ("xdofo:row-header-count", String.valueOf (cnt));
    hbreak.appendChild(foTable);

    String mr0 = "$model" + "/" + TagDef.RCUBE[0];
    String cr0 = "$model" + "/" + TagDef.CCUBE[0];
    String mctx = "$model-context";

    // Each variable is declared after the one it references. The chain runs model-context, then
    // model and decoration under it, then Measure under decoration, then the first row and column
    // cube variables under model.
    foTable.appendChild (createVariable( "model-context",  "$model-section"));
    foTable.appendChild (createVariable( "model", mctx + "/" + "tree-model"));
    foTable.appendChild (createVariable( "decoration", 
                                         mctx + "/" + "tree-decoration"));
    foTable.appendChild (createVariable( "Measure", 
                                         "$decoration" + "/" + "measure-section"));
    foTable.appendChild (createVariable( TagDef.RCUBE[0], mr0));
    foTable.appendChild (createVariable( TagDef.CCUBE[0], cr0));

    // set row headers position
    int rowLoopCnt = this.mModeler.getRowLevelCount();
    int colLoopCnt = this.mModeler.getColLevelCount();

    // A table modeler gets one extra row position level, in step with the wider row-header count
    // above.
    if (mCubeModeler instanceof XslTableModeler)
    {
      rowLoopCnt++;
    }

    generatePositionVariables(foTable, rowLoopCnt, /*isRowAxis*/true);
    generatePositionVariables(foTable, colLoopCnt, /*isRowAxis*/false);

    prepareColumnWidths(foTable);

    // The header and body are appended after the variables and column setup, and populateTable
    // fills both.
    Element foTableHeader = createFoElement("table-header");
    foTable.appendChild(foTableHeader);

    Element foTableBody = createFoElement("table-body");
    foTable.appendChild(foTableBody);

    populateTable(foTableHeader, foTableBody);

    return hbreak;
  }

  @Override
  Element createDataCell()
  {
    return null;
  }
}
