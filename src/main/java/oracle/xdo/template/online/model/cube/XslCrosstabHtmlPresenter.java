/*
 * Produces an HTML page template for crosstab preview. The constructor maps the inherited
 * presenter fields to HTML tags and attributes, and generateXsl attaches the crosstab templates
 * plus a cumulative-sum template. The driver template override appends html, head and body
 * elements to the inherited template and writes a style block built from the modeler's style
 * property map. It then places a table of class T plus the model ID inside a div of class
 * CROSSTAB_INLINE_PREVIEW and hands thead and the table to populateTable.
 */
package oracle.xdo.template.online.model.cube;

import java.util.List;
import java.util.Map;

import oracle.xdo.template.online.model.api.TagDef;
import oracle.xdo11g.parser.v2.XMLDocument;
import oracle.xdo11g.parser.v2.XMLElement;

import org.w3c.dom.Element;

/**Presents the XSL template for a Cube model object specific to HTML
 */      
public class XslCrosstabHtmlPresenter
  extends XslCrosstabPresenter {

  static String sCrosstabClass = "CROSSTAB_INLINE_PREVIEW";

  /**Cnstrts a model presenter
   * @param modeler
   */
  public XslCrosstabHtmlPresenter(XslHypercubeModeler modeler)
  {
    super(modeler, XDOXslPresenter.HTML);

    TD = "td";
    TR = "tr";
    mHREF_TAG  = "a";
    mHREF_ATTR = "href";
    mSPAN      = "span";
    mTEXT_STYLE= "style";
    // Unlike the FO presenter, the decoration value here is an XPath into $cls rather than a
    // literal.
    mTEXT_DECOR = "$cls/text-decoration/text()";
    mColumnElement = "colgroup";
    mColumnWidthAttr = "width";
    mColumnSpanAttr = "span";
  }

  /**Does nothing
   * @param width
   * @return the same as it input as no conversion is required
   */
  public String convertLength(String width)
  {
    return width;               // no conversion
  }

  /**Generates XSL for rendering the model object
   * @param matchName
   * @return the XSL document
   */
  public XMLDocument generateXsl(String matchName)
  {
    attachCrosstabTemplates(matchName);
    mXslRoot.appendChild(makeCumulativeSumTemplate());
    return getXslDocument();
  }
  
  protected Element makeDriverTemplate (String matchName)
  {
    Element tmp = super.makeDriverTemplate(matchName);
    Element html = createElement("html");
    tmp.appendChild(html);

    Element h = createElement("head");
    html.appendChild(h);
    Element style = createElement("style");
    h.appendChild(style);

    Map<String, List<String>> prpMap = mModeler.getStylePropertyMap();
    // The style text starts with a rule that lets divs inside the preview class break long words.
    // Further rules are concatenated onto it with no separator.
    String  str = "." + sCrosstabClass + " div{word-wrap:break-word}";

    String modelId = mModeler.getModelID();
    // With no measures, one column and no rows, the first column header's width also caps divs in
    // C1 cells of this table. For example, a width of 80px adds " .T<id> .C1
    // div{width:80px;overflow:hidden;}".
    if (mModeler.m_mcnt == 0 && mModeler.m_ccnt == 1 &&  mModeler.m_rcnt == 0)
    {
      String width = mModeler.mColHeaderStyle.get(0).get("width");
      String styling = " .T" + modelId + " .C1 div{width:" + width +
                       ";overflow:hidden;}";
      str += styling;
    }
    for (Map.Entry<String, List<String>> ent : prpMap.entrySet())
    {
      String k = ent.getKey();
      List<String> vList = ent.getValue();
      // Entries with a null or empty selector, or with no values, are skipped. Otherwise the key
      // is written followed by each value in list order, so any braces must come from the values
      // themselves.
      if( k == null || k.length() == 0 || vList == null || vList.size() == 0)
        continue;
      str += (k);
      for (String v : ent.getValue())
      {
        str += v;
      }
    }
    ((XMLElement)style).addText(str);
    Element body = createElement("body"); 
    html.appendChild(body);
    Element div;

    {
      div = createElement("div");
      div.setAttribute("class", sCrosstabClass);
      int numMeasures = mModeler.getMeasureCount();
      // With no measures, the div gets a fixed size from the selector width and height and hides
      // overflow.
      if (numMeasures == 0)
      {
        String width = ((XslCrosstabModeler)mModeler).getSelectorWidth();
        String height = ((XslCrosstabModeler)mModeler).getSelectorHeight();
        String divStyle = "width:" + width + "; height:" + height + "; overflow:hidden;";
        div.setAttribute("style", divStyle);
      }
      body.appendChild(div);
    }

    Element tbl = createElement("table");
    String modelID = mModeler.getModelID();
    tbl.setAttribute("class", "T" + modelID);
    div.appendChild(tbl);

    String mr0 = "$model" + "/" + TagDef.RCUBE[0];
    String cr0 = "$model" + "/" + TagDef.CCUBE[0];
    String mctx = "$model-context";

    // This is the same variable chain as the FO presenter, except that model-context comes from
    // $crstbl/Crosstab.
    tbl.appendChild (createVariable( "model-context",  "$crstbl/Crosstab"));
    tbl.appendChild (createVariable( "model", mctx + "/" + "tree-model"));
    tbl.appendChild (createVariable( "decoration", 
                                        mctx + "/" + "tree-decoration"));
    tbl.appendChild (createVariable( "Measure", 
                                        "$decoration" + "/" + "measure-section"));
    tbl.appendChild (createVariable( TagDef.RCUBE[0], mr0));
    tbl.appendChild (createVariable( TagDef.CCUBE[0], cr0));

    // set row headers position
    int rowLoopCnt = mModeler.getRowLevelCount();
    int colLoopCnt = mModeler.getColLevelCount();

    // Unlike the FO presenter, the row position count gets no extra level for a table modeler.
    generatePositionVariables(tbl, rowLoopCnt, /*isRowAxis*/true);
    generatePositionVariables(tbl, colLoopCnt, /*isRowAxis*/false);

    prepareColumnWidths(tbl);

    Element thead = createElement("thead");
    tbl.appendChild(thead);

    // The table element itself takes the place where the FO presenter passes a table-body.
    populateTable(thead, tbl);

    return tmp;
  }

  @Override
  Element createDataCell()
  {
    return null;
  }
}
