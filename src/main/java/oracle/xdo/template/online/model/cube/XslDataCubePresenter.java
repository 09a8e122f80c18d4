/*
 * Builds an XSL 2.0 stylesheet that turns a cube tree-model fragment into a Report document
 * holding decorations, measures and nested row groups. transformTreeModel is the entry point: it
 * creates the stylesheet root and the root template, then fills a tree-model/d0 element with
 * either a nested for-each chain built by makeForEachNode or a rewritten global for-each loop. It
 * then appends the helper templates for subtotal rows, data rows, cell formatting and formulas.
 * mXslRoot is set first in transformTreeModel because makeForEachNode and addFormulaTemplate
 * append templates to it.
 */
package oracle.xdo.template.online.model.cube;

import java.util.Map;
import java.util.logging.Logger;

import oracle.xdo.template.online.common.XDOLoggerManager;
import oracle.xdo.template.online.model.api.TagDef;
import oracle.xdo.template.online.model.util.XDODataUtility;
import oracle.xdo.template.online.model.util.XDOFieldInfo;
import oracle.xdo.template.online.model.util.XDOFormulaHelper;
import oracle.xdo.template.online.model.util.XDOModelStateManager;
import oracle.xdo.template.online.model.util.XslTemplateFactory;
import oracle.xdo11g.parser.v2.XMLDocument;
import oracle.xdo11g.parser.v2.XMLDocumentFragment;
import oracle.xdo11g.parser.v2.XMLElement;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Provides the presentation functionality for data cubes.
 *
 */
public class XslDataCubePresenter extends XslHypercubePresenter
{
  protected static Logger sLog = XDOLoggerManager.getLogger("oracle.xdo.template.online.model.cube");
  public static final String ORAXDK_NAMESPACE = "http://www.oracle.com/XSL/Transform/java/";
  public static final String XDOXSLT_NAMESPACE =
    "http://www.oracle.com/XSL/Transform/java/oracle.xdo.template.rtf.XSLTFunctions";
  public static final String SVG_NAMESPACE = "http://www.w3.org/2000/svg";
  
  /**
   * Declares only the xdoxslt prefix on the stylesheet root, which the subtotal template needs for
   * its xdoxslt:xdo_format_number call.
   */
  protected static void setNamespaces(Element e) {
    e.setAttribute("xmlns:xdoxslt", XDOXSLT_NAMESPACE);
  } // setNamespaces()

  /**
   * Row level count taken from the modeler at construction; zero, together with the table's
   * formatting flags, decides whether transformTreeModel can use the flat global loop instead of
   * nested for-each levels.
   */
  private int m_rcnt = 0;

  public XslDataCubePresenter(XslHypercubeModeler modeler) {
    super(modeler, XDOXslPresenter.XSL_MODEL);
    m_rcnt = modeler.getRowLevelCount();
  }

  @Override
  public XMLDocument generateXsl(String matchName) {
    return null;
  }

  /**
   * Appends to mXslRoot, so it is only meaningful after transformTreeModel has created the
   * stylesheet root.
   */
  public void addFormulaTemplate() {
    Element formulaTemplate = XDOFormulaHelper.createEvalExpressionTemplate(mXslTemplateFactory);
    mXslRoot.appendChild(formulaTemplate);
  } // addFormulaTemplate()
  
  public XMLDocument transformTreeModel(XMLDocumentFragment modelFrag) {
    XMLDocument firstXsl = mModeler.getDocument();

    // <xsl:stylesheet >
    Element xslTop = createXslElement("stylesheet", "version", "2.0");
    mXslRoot = xslTop;

    setNamespaces(xslTop);
    
    createGlobalParameters(xslTop);
    
    // <xsl:template match="/">
    Element template = createXslElement("template", "match", "/");

    // <Report>
    Element rootNode = firstXsl.createElement("Report");

    // <xsl:variable name="model-section">
    Element modelVar = createXslElement("variable", "name", "model-section");
    // Appending a DOM DocumentFragment moves its children, so the model nodes end up inside the
    // model-section variable and the fragment is left empty.
    modelVar.appendChild(modelFrag);
    rootNode.appendChild(modelVar);

    Element copyOf = createXslElement("copy-of", "select",  "$model-section/tree-decoration");
    rootNode.appendChild(copyOf);


    // Measure, RowSection and R0 are the variables that the generated for-each selects and
    // call-template parameters later refer to by name.
    Element measure = createVariable("Measure", "$model-section/tree-decoration/measure-section");
    Element rowSect = createVariable("RowSection", "$model-section/tree-decoration/row-section");
    Element R0 = createVariable("R0", "$model-section/tree-model/R0");

    rootNode.appendChild(measure);
    rootNode.appendChild(rowSect);
    rootNode.appendChild(R0);

  
    // </xsl:template>
    template.appendChild(rootNode);
    
    // </xsl:stylesheet>
    firstXsl.appendChild(xslTop);
    xslTop.appendChild(template);
    xslTop.appendChild(makeApplyDecorationTemplate("applyDecoration"));
    
    //  <tree-model>
    Element treeModel = mXslDoc.createElement("tree-model");
   rootNode.appendChild(treeModel);

    //   <d0>
    Element d0 = (mXslDoc.createElement("d0"));
    treeModel.appendChild(d0);

    // first we check if this is a tree-model with sub-total
    if (mCubeModeler.getSubtotalRowAt(new Integer(0)) != null) {
      d0.appendChild(makeSubtotalRow(0, 0));
    }
    XslTableModeler tbl = (XslTableModeler)mModeler;
    // Any row level or any conditional formatting or derived-context need forces the general
    // nested form with m_rcnt+1 levels, the extra level being the data rows themselves.
    if ((m_rcnt != 0) || tbl.bHasGlobalConditionalFormatting || 
        tbl.bHasLocalConditionalFormatting ||
        tbl.bNeedDerivedContextModel) {
       Element forEach = makeForEachNode(m_rcnt+1);
       d0.appendChild(forEach);
    } else { //m_rcnt == 0
        // optimize the for-each for the table without row levels
       Element forEach = tbl.mGlobalForEachLoop;
       // When the table has no global loop, d0 gets no row content on this path.
       if (forEach != null) {
         // <variable name="decorSet" select="$Measure/decorator"/>
         d0.appendChild(createVariable("decorSet", "$Measure/decorator"));
         String ctxSelect = forEach.getAttribute("select");
         // Only a loop selecting $ctxSet is retargeted to the table context path and has its
         // value-of cells patched; any other select falls back to the nested for-each form.
         if ("$ctxSet".equals(ctxSelect)) {
           String instanceSelect =  tbl.getTableContextSelect();  
           // tbd need to check the instance path
           forEach.setAttribute("select", instanceSelect);
           NodeList valOfs = forEach.getElementsByTagName("value-of");
           if (valOfs != null) {
              int len = valOfs.getLength();
              forEach.getOwnerDocument();
              // The j-th value-of in document order is paired with the column field info stored
              // under key j, so the loop's cells must be in column order.
              for (int j=0; j<len; j++) {
                 Element valOf = (Element)valOfs.item(j);
                 XDOFieldInfo fldInfo=tbl.mColFieldInfoMap.get(j);
                 String formatMask = fldInfo.getFormatMap().get("formatMask");  
                 String fldPath = fldInfo.getFieldPath();
                 if (formatMask!=null && formatMask.length()>0) {
                   String type = mCubeModeler.mFieldTypeMap.get(fldPath);
                     XDODataUtility.applyDataFormatting(valOf, type, formatMask); 
                 }
                 // Apply the style and href.
                 // get the parent m node which is wrapped on the top of the value-of node
                 Element parentM = (Element)valOf.getParentNode();
                 XDODataUtility du = fldInfo.getDataUtility();
                 
                 String textDecoration = du.getProperty("text-decoration");
                 if(textDecoration != null)
                 {
                     parentM.setAttribute("style", "text-decoration: "+textDecoration);
                 }

                 String attrVal = du.getContextualUrl(tbl.mModelInstanceContextPath);
                 if (attrVal != null)
                 {
                     parentM.setAttribute("href", attrVal);
                 }
              }//end for loop
           } // if valOfs not null  
           d0.appendChild(forEach);
         } else {
           Element forEach2 = makeForEachNode(m_rcnt+1);
           d0.appendChild(forEach2);
         }
       }
    } // rcnt == 0

    Element cellFormatting = makeCellFormattingTemplate();
    xslTop.appendChild(cellFormatting);


    /// template: evalSubtotalRow
    xslTop.appendChild(createEvalSubtotalRowTemplate());

    // template: dataRowCells
    boolean bHasCondition = mCubeModeler.bHasGlobalConditionalFormatting;
    // Whether the data row template emits conditional logic follows the global conditional
    // formatting flag only.
    xslTop.appendChild(makeDataRowTemplate("dataRowCells", bHasCondition));

    // generate templates for top like values
    XDOModelStateManager mgr = mCubeModeler.getModelManager();
    if (mgr.needForTopElementsTemplate()) {
      XslTemplateFactory fac = getFactory();
      xslTop.appendChild(mgr.createGenerateTopElementsTemplate(fac));
    }
    
    //// add formula-apply-value template
    addFormulaTemplate();
     
    return firstXsl;
  } // transformTreeModel()

  /**
   * Builds a call to evalSubtotalRow whose decorSet is the (subtotalIndex+1)-th row of
   * $RowSection, since XPath indexes from 1. For example, subtotalIndex 1 inside group 2 gives
   * decorSet $RowSection/row[2] and valueSet str/m relative to the current group node; at the top
   * level (currGroup 0) valueSet is $R0/d0/str/m.
   */
  private DocumentFragment makeSubtotalRow(int subtotalIndex, int currGroup) {
    DocumentFragment docFrag = mXslDoc.createDocumentFragment();
    // <call-template name="evalSubtotalRow">
    String groupSel = "$RowSection/row[" + String.valueOf(subtotalIndex+1) + "]";
    Element ct = createXslElement("call-template", "name", "evalSubtotalRow");
    Element wp1 = createXslElement("with-param", "name", "valueSet");
    String paramSel = (currGroup>0)?"str/m":"$R0/d0/str/m";
    wp1.setAttribute("select", paramSel);
    Element wp2 = createXslElement("with-param", "name", "decorSet");
    wp2.setAttribute("select", groupSel);
    ct.appendChild(wp1);
    ct.appendChild(wp2);
    // </call-template>
    docFrag.appendChild(ct);
    return docFrag;
  } // makeSubtotalRow()
  
  /**
   * The data row call passes the row's position in the current for-each, the whole $Measure
   * decoration set and the current tr node as srcRow.
   */
  private Element makeDataRowCells() {
    String groupSel = "$Measure";
    
    // <xsl:call-template name="dataRowCells">
    Element ct = createXslElement("call-template", "name", "dataRowCells");
    Element wp1 = createXslElement("with-param", "name", "rowIndex");
    wp1.setAttribute("select", "position()");
    Element wp2 = createXslElement("with-param", "name", "decorSet");
    wp2.setAttribute("select", groupSel);
    Element wp3 = createXslElement("with-param", "name", "srcRow");
    wp3.setAttribute("select", ".");
    ct.appendChild(wp1);
    ct.appendChild(wp2);
    ct.appendChild(wp3);
    // </xsl:call-template>
    return ct;
  } // makeDataRowCells() 
  
  /**
   * Builds the for-each chain from the innermost level outward: level numRowLevels selects tr and
   * renders data cells, lower levels render a group cell, and each new level's element wraps the
   * previous for-each. The outermost one is returned, and only level 1 gets the absolute
   * $RCUBE[0]/D[0] prefix. With numRowLevels 1 the single loop selects that prefix followed by tr.
   */
  private Element makeForEachNode(int numRowLevels) {
    String rcube = TagDef.RCUBE[0];
    Element prevForEach = null;
    Element forEach = null;
    Element xslElem = null;
    Element prevXslElem = null;
    for (int i = numRowLevels; i > 0; i--) {
      String sel = TagDef.D[i];
      if (i == numRowLevels) {
        sel = "tr";
      }
      if (i == 1) {
        sel = "$" + rcube + "/" + TagDef.D[0] + "/" + sel;
      }
      forEach = createXslElement("for-each", "select", sel);
      
      // 2. <xsl:element name="{name()}">
      xslElem = (Element)mXslDoc.createElementNS(mModeler.XSL_NAMESPACE, "xsl:element");
      xslElem.setAttribute("name", "{name()}");
      forEach.appendChild(xslElem);

      if (i == numRowLevels) { // data row cells
        xslElem.appendChild(makeDataRowCells());
      }

      if (i < numRowLevels) { // group cell
        // A group cell spans every tr below it plus the str subtotal rows of deeper groups. For
        // numRowLevels 4, level 1 gets count(.//tr) + count(d2/str) + count(d2/D[3]/str), level 2
        // gets count(.//tr) + count(d3/str), and level 3 gets count(.//tr) alone.
        String rs = "count(.//tr)";
        int numGroups = (numRowLevels-1);
        if (i < numGroups) {
          String dpath;
          for (int j = 0; j < numGroups-i; j++) {
    // 3.(group) rowspan = count(.//tr) plus the subtotal rows of the nested groups
            int ind = i+1;
            dpath = "d"+ind;
            for (int k = 0; k < j; k++) {
              dpath += ("/" + TagDef.D[ind+k+1]);
            }
            rs += (" + count(" + dpath + "/str" + ")");
          }
        }
        // <xsl:value-of select="count(...)"/>
        Element valOf = createXslElement("value-of", "select", rs);
        XMLDocument owner = mXslDoc;
        // <xsl:attribute name="rowspan"> ... 
        Element xslAttr = (Element)owner.createElementNS(mModeler.XSL_NAMESPACE,
                                                                 "xsl:attribute");
        xslAttr.setAttribute("name", "rowspan");
        xslAttr.appendChild(valOf);
        xslElem.appendChild(xslAttr);
        
        Element vElem = mXslDoc.createElement("v");
        // The group cell's decorator is the i-th RowSection decorator (1-based), while its field
        // info is keyed by i-1 in the column map.
        String sel0 = "$RowSection/decorator[" +String.valueOf(i)+"]";
        XDOFieldInfo fldInfo = mCubeModeler.mColFieldInfoMap.get(new Integer(i-1));
        String fmt = fldInfo.getFormatter();
        String fldType = mCubeModeler.mFieldTypeMap.get(fldInfo.getFieldPath());
        if (fmt != null && fmt.length()>0) {
          String formatTypeStr = "formatter";
          if ("number".equals(fldType)) {
            formatTypeStr = "formatter";
          } else {
            formatTypeStr = "date-formatter";
          }
          XMLElement formatter = mXslDoc.createElement(formatTypeStr);
          formatter.addText(fmt);
        }
        Element ct0 = null;
        XDOModelStateManager mgr = mCubeModeler.mModelMgr;
        // A non-null formatter, even an empty one, selects the value formatting path. The helper
        // templates are appended to mXslRoot only when the model manager's registerTemplate
        // returns true for their names.
        if (fmt != null) {
          if (mgr.registerTemplate("set-properties")) {
            mXslRoot.appendChild(makeSetPropertyTemplate("rset"));
          }
          if (mgr.registerTemplate("applyValueFormatting")) {
            mXslRoot.appendChild(makeValueFormattingTemplate());
          }
          if (mgr.registerTemplate("conditionalFormatting")) {
            mXslRoot.appendChild(makeConditionalFormattingTemplate());
          }

          ct0 = createCallTemplate("applyValueFormatting");
          ct0.appendChild(createWithParam("value", "./v"));
          ct0.appendChild(createWithParam("decorator", sel0)); 
        } else {
          // Without a formatter, the value first goes through conditionalStyling using the first
          // disjunction of the decorator's conditional formatting, then through applyDecoration.
          if (mgr.registerTemplate("conditionalStyling")) {
            mXslRoot.appendChild(makeConditionalStylingTemplate());
          }
          Element callTemp = createCallTemplate("conditionalStyling");
          
          callTemp.appendChild(createWithParam("val", "v"));
          String paramVal = sel0+"/tile/conditionalFormatting/"+"disjunction";
          callTemp.appendChild(createWithParam("condSet", paramVal));
          String cond = "number(1)";
          callTemp.appendChild(createWithParam("condId", cond));
          vElem.appendChild(callTemp);
          String dataCell = "./v";
          
          // <xsl:call-template name="applyDecoration">
          ct0 = createCallTemplate("applyDecoration");
          ct0.appendChild(createWithParam("decorator", sel0)); 
          ct0.appendChild(createWithParam("field", dataCell));
          ct0.appendChild(createWithParam("dataCell", "./v"));
        }
        vElem.appendChild(ct0);
        xslElem.appendChild(vElem);
          // tbd process group array from outer nodes to this one
        Element subRowElem = mCubeModeler.mSubtotalRows.get(i);
        if (subRowElem != null) {
          Map<Integer, XMLElement> subMap = mCubeModeler.getSubtotalRows();
          int lcnt = 0;
          for (Map.Entry<Integer, XMLElement> ent : subMap.entrySet()) {
            if (ent.getKey() < i) lcnt++;
          }
          DocumentFragment currSubtotal = makeSubtotalRow(lcnt, i);
          xslElem.appendChild(currSubtotal);
        }
        
      } // i != cubeRoot

      // Nesting the inner level's for-each here, after the group cell and subtotal, puts each
      // group's header and subtotal before its child rows.
      if (prevForEach != null) {
        xslElem.appendChild(prevForEach);
      }
      prevXslElem = xslElem;
      prevForEach = forEach;
    } // for - i level
    return forEach;
  } // makeForEachNode()
  
  /**
   * Builds either evalRow or evalSubtotalRow, which copy each node of valueSet under its own name.
   * The subtotal form wraps the loop in a str element, and only the plain row form declares
   * rowIndex.
   */
  Element createEvalRowTemplate(boolean isSubtotal) {
    // <xsl:template name="evalRow|evalSubtotalRow">
    String tempName = (isSubtotal)?"evalSubtotalRow":"evalRow";
    Element temp = createXslElement("template", "name", tempName);

    // <xsl:param name="valueSet"/>
    temp.appendChild(createXslElement("param", "name", "valueSet"));

    // <xsl:param name="decorSet"/>
    temp.appendChild(createXslElement("param", "name", "decorSet"));

    // <xsl:for-each select="$valueSet">
    Element forEach = createXslElement("for-each", "select", "$valueSet");

    // <xsl:element name="{name()}"> 
    Element xslElem = (Element)mXslDoc.createElementNS(mModeler.XSL_NAMESPACE,
                                                                "xsl:element");
    xslElem.setAttribute("name", "{name()}");
    forEach.appendChild(xslElem);

    // <xsl:value-of select="."/>
    xslElem.appendChild(createXslElement("value-of", "select", "."));

    Element parent = forEach;
    if (isSubtotal) {
      Element subtotal = mXslDoc.createElement("str");
      subtotal.appendChild(forEach);
      parent = subtotal;
    }
    else { // param for main data row
      // <xsl:param name="rowIndex"/>
      temp.appendChild(createXslElement("param", "name", "rowIndex"));
    }

    temp.appendChild(parent);

    return temp;
  } // createEvalRowTemplate()

  @Override
  Element createDataCell() {
    Element cell = (Element)mXslDoc.createElementNS(mModeler.XSL_NAMESPACE,
                                                                "xsl:element");
    cell.setAttribute("name", "m");
    return cell;
  } // createDataCell()
  
  /**
   * Iterates the subtotal decorator's cells and takes the matching value by position from
   * valueSet, so cell order in the decorator must line up with the value order. Each m cell is
   * then decorated: a number formatter applied to a non-empty value formats it through xdoxslt,
   * while a date formatter or no formatter passes the value through unchanged.
   */
  Element createEvalSubtotalRowTemplate() {
    // <xsl:template name="evalSubtotalRow">
    Element temp = createXslElement("template", "name", "evalSubtotalRow");
    
    temp.appendChild(createXslElement("param", "name", "valueSet"));
    temp.appendChild(createXslElement("param", "name", "decorSet"));
    Element forEach = createXslElement("for-each", "select", "$decorSet/cell");
    forEach.appendChild(createVariable("ind", "position()"));
    Element xslElem = (Element)mXslDoc.createElementNS(mModeler.XSL_NAMESPACE,
                                                                "xsl:element");
    xslElem.setAttribute("name", "m");
    forEach.appendChild(xslElem);
    appendFormulaValue(xslElem, "$valueSet[$ind]");
    Element choose = createChoose();
    xslElem.appendChild(choose);
    // These tests read $value, so they are placed after appendFormulaValue's output inside the
    // same element.
    Element when0 = createWhen("count(./formatter/text())>0 and count($value/text())>0");
    String valSel = "xdoxslt:xdo_format_number($_XDOXSLTCTX, $value, ./formatter)";
    when0.appendChild(makeCallApplyDecoration(valSel));
    choose.appendChild(when0);

    Element when1 = createWhen("count(./date-formatter/text())>0");
    when1.appendChild(makeCallApplyDecoration("$value"));
    choose.appendChild(when1);

    Element ot = createOtherwise();
    ot.appendChild(makeCallApplyDecoration("$value"));
    choose.appendChild(ot);
    
    Element subtotal = mXslDoc.createElement("str");
    subtotal.appendChild(forEach);
    temp.appendChild(subtotal);
    return temp;
  } // createEvalSubtotalRowTemplate()

  /**
   * The decorator passed is the current node, which in the subtotal loop is the decorator cell
   * being processed.
   */
  private Element makeCallApplyDecoration(String sel) {
    // <xsl:call-template name="applyDecoration">
    Element ct = createCallTemplate("applyDecoration");
    
    ct.appendChild(createWithParam("decorator", ".")); 
    ct.appendChild(createWithParam("field", sel));
    return ct;
  }

}
