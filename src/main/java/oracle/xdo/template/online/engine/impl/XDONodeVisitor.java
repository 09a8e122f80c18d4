/*
 * Walks the report model and builds the XSL-FO and XSL output tree, using the model manager's
 * stack as the insertion point. Each visit method reads the element on top of the stack with
 * peek(), appends the FO or XSL elements it creates there, and pushes any container its children
 * must fill before exploring them, then pops it again. The report visit creates the fo root inside
 * the root template, and the page visit creates the layout master set, static-content regions and
 * the body flow. Grids, rows and cells pass a helper object down through setUserObject so each
 * level can shape the next. Tables, crosstabs, lists, charts and text boxes are handed to
 * modelers, presenters or separate visitors, and images are either embedded as base64 or
 * referenced through XPath-built src values.
 */
package oracle.xdo.template.online.engine.impl;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import oracle.xdo.common.encoding.Base64Util;
import oracle.xdo.common.image.ImageReader;
import oracle.xdo.common.io.Cache;
import oracle.xdo.common.io.CacheInputStream;
import oracle.xdo.common.io.CacheOutputStream;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.net.URLFactory;
import oracle.xdo.template.online.common.XDOEngineException;
import oracle.xdo.template.online.engine.util.XDOAbstractNodeVisitor;
import oracle.xdo.template.online.model.api.Fo;
import oracle.xdo.template.online.model.api.IModelStateManager;
import oracle.xdo.template.online.model.api.TagDef;
import oracle.xdo.template.online.model.chart.XDOChart;
import oracle.xdo.template.online.model.chart.XDOGraph;
import oracle.xdo.template.online.model.cube.ModelingService;
import oracle.xdo.template.online.model.cube.XslCrosstabFoPresenter;
import oracle.xdo.template.online.model.cube.XslCrosstabModeler;
import oracle.xdo.template.online.model.cube.XslTableModeler;
import oracle.xdo.template.online.model.cube.XslTablePresenter;
import oracle.xdo.template.online.model.dom.XDOBinding;
import oracle.xdo.template.online.model.dom.XDOBody;
import oracle.xdo.template.online.model.dom.XDOCell;
import oracle.xdo.template.online.model.dom.XDOColumnCell;
import oracle.xdo.template.online.model.dom.XDOCrosstab;
import oracle.xdo.template.online.model.dom.XDODynamicImage;
import oracle.xdo.template.online.model.dom.XDOExternalImage;
import oracle.xdo.template.online.model.dom.XDOField;
import oracle.xdo.template.online.model.dom.XDOFooter;
import oracle.xdo.template.online.model.dom.XDOGrid;
import oracle.xdo.template.online.model.dom.XDOHeader;
import oracle.xdo.template.online.model.dom.XDOHeaderCell;
import oracle.xdo.template.online.model.dom.XDOIMG;
import oracle.xdo.template.online.model.dom.XDOImage;
import oracle.xdo.template.online.model.dom.XDOList;
import oracle.xdo.template.online.model.dom.XDOPage;
import oracle.xdo.template.online.model.dom.XDOPageBreak;
import oracle.xdo.template.online.model.dom.XDOParameter;
import oracle.xdo.template.online.model.dom.XDORepeatWith;
import oracle.xdo.template.online.model.dom.XDOReport;
import oracle.xdo.template.online.model.dom.XDORow;
import oracle.xdo.template.online.model.dom.XDOTable;
import oracle.xdo.template.online.model.dom.XDOTextBox;
import oracle.xdo.template.online.model.dom.XDOVariable;
import oracle.xdo.template.online.model.fo.FoBlock;
import oracle.xdo.template.online.model.fo.FoTableCell;
import oracle.xdo.template.online.model.shared.XDOElement;
import oracle.xdo.template.online.model.util.BaseNodeHelper;
import oracle.xdo.template.online.model.util.ChartHelper;
import oracle.xdo.template.online.model.util.GridHelper;
import oracle.xdo.template.online.model.util.NodeHelper;
import oracle.xdo.template.online.model.util.RepeaterHelper;
import oracle.xdo.template.online.model.util.TableHelper;
import oracle.xdo.template.online.model.util.TextBoxHelper;
import oracle.xdo.template.online.model.util.XDODataUtility;
import oracle.xdo.template.online.model.util.XDONodeInterface;
import oracle.xdo.template.online.model.util.XDOUtil;
import oracle.xdo.template.online.model.util.XslModelContext;
import oracle.xdo.template.online.model.xsl.XslForEachGroup;
import oracle.xdo.template.online.model.xsl.XslStylesheet;
import oracle.xdo.template.online.model.xsl.XslTemplate;
import oracle.xdo.template.online.model.xsl.XslValueOf;
import oracle.xdo11g.parser.v2.XMLDocument;
import oracle.xdo11g.parser.v2.XMLDocumentFragment;
import oracle.xdo11g.parser.v2.XMLElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XDONodeVisitor class is used to visit all the nodes in the XDO model
 * and generate formatting object FO where necessary and insert it into
 * right position of the XSL model
 *
 */
public class XDONodeVisitor extends XDOAbstractNodeVisitor implements
                                                          XDOParameter.Visitor, 
                                                          XDOVariable.Visitor,
                                                          
                                                          XDOReport.Visitor, 
                                                          XDOPage.Visitor,
                                                          XDOBody.Visitor,
                                                          XDOGrid.Visitor,
                                                          XDORow.Visitor,
                                                          XDOTable.Visitor,
                                                          XDOChart.Visitor,
                                                          XDOCrosstab.Visitor,
                                                          XDOList.Visitor,
                                                          XDOGraph.Visitor, 
                                                          XDOTextBox.Visitor,
                                                          XDOField.Visitor,

                                                          XDOHeader.Visitor,
                                                          XDOFooter.Visitor, 
                                                          XDOIMG.Visitor,
                                                          XDOPageBreak.Visitor,
                                                          XDODynamicImage.Visitor,
                                                          XDOImage.Visitor,
                                                          XDOExternalImage.Visitor 
                                                          {

  /*
   * Class Constructor
   * @param model model state manager
   */
  public XDONodeVisitor(IModelStateManager model) {
    super(model);
  }

  /**
   * Get parameter map
   */
  public Map getParameterMap() {
    // visit(XDOCell) reads the "cell-height" entry from this map for cells whose helper type is
    // 160.
    return  mModelMgr.getContext().getParameterMap();
  }


  /*
   * Other interface methods
   */

  @Override
  public void visit(XDONodeInterface inode) {
    // This visitor does not use the generic entry point. Report documents arrive through
    // visit(Document) and model nodes through their typed overloads, so this only prints a
    // diagnostic.
    System.err.println("This visit() method for inode should never be called here.");
  }

  /*
   * XDOChart visiting methods
   */
  /**
   * Visit XDO chart
   * @param node chart document
   */
  public void visitChart(Document node) {

    // Chart output goes into the existing XSL document. The stylesheet root and the root template
    // are pushed so that the chart visitor appends its generated code beneath the template.
    XMLDocument xslDoc = mModelMgr.getXslfoDocumentNode();
    XDOElement rootTemplate = mModelMgr.getRootTemplate();
    XDOElement root = (XDOElement)xslDoc.getFirstChild();

    XDOElement template = null;
    // A root of the wrong type is only logged and processing continues. When the root is not a
    // stylesheet, template stays null and that null is what gets pushed.
    if (!(root instanceof XslStylesheet)) {
      sLog.severe("Root node must be xsl:stylesheet type!");
    } else {
      template = rootTemplate;
      if (!(template instanceof XslTemplate)) {
        sLog.severe("Root node must be xsl:template type!");
      }
    }


    // Both pushes are undone by the two pops at the end of this method, template first and then
    // root.
    mModelMgr.push(root);
    mModelMgr.push(template);

    //Create a chart visitor and use it to visit and generate
    //necessary code
    XDOChart rt = (XDOChart)node.getElementsByTagName("Chart").item(0);
    XDOChartVisitor chartVisitor = new XDOChartVisitor(this);
    ChartHelper ch = new ChartHelper(mXslNodeFactory);

    //Update field type map
    Map<String, String> modelDataTypes = mModelMgr.getFieldTypeMap();
    Map<String, String> chTypes = ch.getFieldTypeMap();
    if (chTypes == null) {
      ch.setFieldTypeMap(modelDataTypes);
    } else {
      chTypes.putAll(modelDataTypes);
    }
    ch.setLengthScalor(1.0);
    XMLElement rootElement =
      (XMLElement)((XMLDocument)node).getFirstChild();
    // DataType children of the chart document's root element are registered with the model manager
    // before the graph is prepared and visited.
    if (rootElement != null) {
      NodeList ftList = rootElement.getChildrenByTagName("DataType");
      mModelMgr.registerFieldTypes(ftList);
    }

    XDOGraph graph = 
        chartVisitor.prepareGraphNode(rt, ch);
    chartVisitor.visit(graph);

    // Template elements named _XDOATTRIBUTESET lose their name and become the match="/" template.
    // After one has been converted, every later template that already matches "/" is removed. For
    // example, in [A match="/", B name=_XDOATTRIBUTESET, C match="/"], A is kept, B is converted
    // and C is removed.
    NodeList tmps = root.getElementsByTagName("template");

    boolean bSetMainTemp = false;
    if (tmps.getLength() > 0) {
      for (int i = 0; i < tmps.getLength(); i++) {
        Element tmp = (Element)tmps.item(i);
        if ("_XDOATTRIBUTESET".equals(tmp.getAttribute("name"))) {
          tmp.removeAttribute("name");
          tmp.setAttribute("match", "/");

          bSetMainTemp = true;
        } else if (bSetMainTemp &&
                   "/".equals(tmp.getAttribute("match"))) {
          root.removeChild(tmp);
        }
      }
    }
    // The pops mirror the two pushes above in reverse order.
    mModelMgr.pop();
    mModelMgr.pop();

  }
  
  /**
   * Visit the report document
   * @param node a document containing a Report element
   */  
  @Override
  public void visit(Document node) {
    // The XSL document itself forms the bottom of the stack for the whole report visit. Only the
    // first Report element is visited, and accept dispatches to visit(XDOReport).
    XMLDocument xslRoot = mModelMgr.getXslfoDocumentNode();

    mModelMgr.push(xslRoot);
    XDOElement rt =
      (XDOElement)node.getElementsByTagName("Report").item(0);
    rt.accept(this);
    xslRoot = mModelMgr.getXslfoDocumentNode();
    mModelMgr.pop();
  }


  /**
   * Visit XDO report
   * @param node a report object
   */
  @Override
  public void visit(XDOReport node) {
    //Get root element (report) of the xsl tree
    XDOElement template = mModelMgr.getRootTemplate();

    // DataType children are registered before any descendant is visited, so the field and table
    // processing further down can look up field types by path.
    NodeList tlist = node.getChildrenByTagName("DataType");
    mModelMgr.registerFieldTypes(tlist);

    this.preVisitProcess(node);

    /**
     * Create root element
     */
    mModelMgr.push(template);
    XDOElement root = 
        mFoNodeFactory.createElement("root");
    
    // visit(XDOPage) later reads the current node set here and attaches the layout master set and
    // the page sequence to this fo root.
    setRootNode(root);
    mModelMgr.setCurrentNode(root);
    
    // The stack now holds the template with the fo root above it, so elements created during
    // exploration land under the fo root.
    mModelMgr.push(root); //Push onto the model manager stack
    /**
     * Append the root element into the parent template node
     */
    template.appendChild(root);

    // Create and insert template tag for attribute set
    String attrSetsTemplateName = mModelMgr.getAttrSetsTemplateName();
    // The call to the attribute-set template is appended before explore runs, which makes it the
    // first child of the fo root, ahead of all page content.
    Element callTemplateForAttrSets = 
      root.getOwnerDocument().createElement("xsl:call-template");
    callTemplateForAttrSets.setAttribute("name", attrSetsTemplateName);
    root.appendChild(callTemplateForAttrSets);

    // The report's children are explored while both template and root are on the stack. The two
    // pops below remove them in reverse order.
    explore(node);
    
    mModelMgr.pop();
    mModelMgr.pop();
    
    this.postVisitProcess(node);
  }

  //Apply applicable properties from the header/footer structures
  //to the created XSL-FO counterpart
  private void applyCSSProperties(XMLElement hf, XMLElement tgt) {
    // Copies every Property child whose key is a CSS property onto the target, skipping height,
    // which visit(XDOPage) converts and sets on its own. If a key appears twice, the later value
    // overwrites the earlier one.
    NodeList props = hf.getChildrenByTagName("Property");
    if (props != null) {
      for (int j = 0; j < props.getLength(); j++) {
        String k = ((Element)props.item(j)).getAttribute("key");
        String v = ((Element)props.item(j)).getAttribute("value");
        if (XDODataUtility.isCSSProperty(k) && !"height".equals(k)) {
          tgt.setAttribute(k, v);
        }
      }
    }
  }

  // Produces the page sequence in a fixed order: layout master set, then a page-sequence holding
  // one static-content per region, then the region-body flow. Page children other than headers and
  // footers are rendered into that flow.
  @Override
  public void visit(XDOPage node){
    preVisitProcess(node);

    // This is the fo root stored by visit(XDOReport) through setCurrentNode.
    XDOElement root = mModelMgr.getCurrentNode();

    //Create layout-master-set
    XDOPageLayout lm = new XDOPageLayout(mFoNodeFactory);
    // createLayoutMasterSet must run first, because it also collects the header and footer
    // elements that getStaticContentReferences returns below, grouped by flow name.
    Element layoutMaster = lm.createLayoutMasterSet(node);
    root.appendChild(layoutMaster);


    //Create page-sequence
    XDOElement pageSequence = mFoNodeFactory.createElement("page-sequence");
    // The page sequence always refers to master0. Its title is fixed text.
    pageSequence.setAttribute("master-reference", "master0");
    {
      
      // pageSequence is pushed before it is attached. It stays on the stack until the final pop of
      // this block.
      mModelMgr.push(pageSequence);
      
      XDOElement title = 
        mFoNodeFactory.createElementWithChildText("title", "Sample Report");

      root.appendChild(pageSequence);
      pageSequence.appendChild(title);
      
      /**
       * Create static-content and body section for this page-sequence
       */

      //Body section should always be parsed and generated
      //Header(s) and footer(s) may be existing or not
      //If exist, static-content in the page-sequence are applied

      //Background variables
      mModelMgr.setBackgroundVariables(pageSequence);

      //Create static-content
      Map<String, List<Element>> staticContentMap = 
        lm.getStaticContentReferences();

      // Each map key becomes one static-content element whose flow-name is that key. Every header
      // or footer listed under the key gets its own block inside it.
      for (Map.Entry<String, List<Element>> ent : 
           staticContentMap.entrySet()) {

        String key = ent.getKey();
        List<Element> headerOrFooters = ent.getValue();

        XDOElement staticRegion =
                                                            mFoNodeFactory.createElement("static-content");
        staticRegion.setAttribute("flow-name", key);
        pageSequence.appendChild(staticRegion);
        mModelMgr.push(staticRegion);
        for (Element headerOrFooter : headerOrFooters) {


          String h = 
            BaseNodeHelper.getPropertyValue((XDOElement)headerOrFooter, 
                                            "height");
          // The header or footer height is converted with convertMeasure. applyCSSProperties skips
          // height, so this converted value is the only height the block receives, and it is set
          // only when non-empty.
          h = XDODataUtility.convertMeasure(h);

          XDOElement headerBlk = mFoNodeFactory.createElement("block");
          applyCSSProperties((XMLElement)headerOrFooter, headerBlk);
          
          staticRegion.appendChild(headerBlk);

          //Visit static region(s)
          mModelMgr.push(headerBlk);
          if (h != null && h.length() > 0) {
            headerBlk.setAttribute("height", h);
          }

          // Any element that is not an XDOHeader is cast to XDOFooter. These elements are
          // dispatched directly, which is why explorePageNode skips them.
          if (headerOrFooter instanceof XDOHeader) {
            this.visit((XDOHeader)headerOrFooter);
          } else {
            this.visit((XDOFooter)headerOrFooter);
          }

          // The inner pop removes the header or footer block. The outer pop after the loop removes
          // the static-content region.
          mModelMgr.pop();
        }
        mModelMgr.pop();
      }
      
      //Create flow and block section
      XDOElement flow = mFoNodeFactory.createElement("flow");
      flow.setAttribute("flow-name", "region-body");

      XDOElement bblk = mFoNodeFactory.createElement("block");
      
      pageSequence.appendChild(flow);
      flow.appendChild(bblk);

      mModelMgr.push(flow);
      mModelMgr.push(bblk);

      //Visit items
      explorePageNode(node);
      
      // The three pops remove bblk, flow and pageSequence in reverse push order.
      mModelMgr.pop();
      mModelMgr.pop(); //flow
      mModelMgr.pop(); //Pop off pageSequence
      
      this.postVisitProcess(node);
    }
  }

  // Element children are split into Property elements and all others. Properties are visited
  // first, then the remaining items in document order. Headers and footers are skipped because
  // visit(XDOPage) has already rendered them into static-content, and non-element children are
  // ignored.
  private void explorePageNode(XDOPage node) {

    Vector<Node> properties = new Vector<Node>();
    Vector<Node> items = new Vector<Node>();
    
    if (node.hasChildNodes()) {
      NodeList list = node.getChildNodes();
      
      for (int j = 0; j < list.getLength(); j++) {
        Node n = list.item(j);
        if (n.getNodeType() == Node.ELEMENT_NODE) {
          if (n.getNodeName().equals("Property")) {
            properties.add(n);
          } else {
            items.add(n);
          }
        }
      }

      for (int k = 0; k < properties.size(); k++) {
        XDOElement el = (XDOElement)properties.get(k);
        el.accept(this);
      }

      int sz = items.size();
      for (int i = 0; i < sz; i++) {
        XDOElement elem = (XDOElement)items.get(i);
        if (!(elem instanceof XDOHeader) && !(elem instanceof XDOFooter)) {
          elem.accept(this);
        }
      }
    }
  }
  @Override
  public void visit(XDOBody node) {
    preVisitProcess(node);
    {
      //Explore it's body (datastructure nodes)
      explore (node);
    }
    postVisitProcess(node);
  }

  /**
   * Visit XDOGrid
   */
  @Override
  public void visit(XDOGrid node) {

    // GridHelper builds the FO table, applies decoration properties and columns, and then supplies
    // the table-body with its helper.
    preVisitProcess(node);

    // Using GridHelper to generate XSL/FO table structure
    GridHelper gh = new GridHelper(mXslNodeFactory);
    
    XDOElement table = gh.makeTable(mFoNodeFactory, mModelMgr);
    
    gh.applyDecorProperties(node, table);
    
    gh.processGridColumns(node, mFoNodeFactory);

    // create table-body element, this is the immediate child of <table> element
    XDOElement tableBody = 
        mFoNodeFactory.createElement("table-body"); 

    // The helper travels as the table-body's user object. visit(XDORow) copies it onto each
    // table-row, and visit(XDOCell) reads it from the row to decide how a cell is laid out.
    tableBody.setUserObject(gh);
    
    // pushing the table-body onto model stack, which used to be the scope
    // for all the children nodes of table such as table-column, table-row etc
    mModelMgr.push(tableBody);
    table.appendChild(tableBody);
    // iterate all rows to visit
    NodeList rList = node.getChildrenByTagName("Row");
    int len = rList.getLength();
    for (int j = 0; j < len; j++) {
      XDORow row = (XDORow)rList.item(j);
      this.visit(row);
    }
    
    // table-body is popped before releaseTable, which pairs with the makeTable call above.
    mModelMgr.pop();
    gh.releaseTable(mModelMgr);

    postVisitProcess(node);
  }
  
  /**
   * Visit XDORow
   */
  @Override
  public void visit(XDORow node){

    preVisitProcess(node);
    // Create a table-row in XSL/FO model
    XDOElement row = mFoNodeFactory.createElement("table-row");
    XMLElement parent = mModelMgr.peek();
    
    // The row inherits the helper from its parent, normally the table-body set up by
    // visit(XDOGrid), so the cells below it can find it.
    row.setUserObject(((XDOElement)parent).getUserObject());
    parent.appendChild(row);
    
    String attr = node.getAttribute("type");
    // getAttribute returns an empty string when type is missing, so rows without the attribute
    // take the ordinary branch. An analytic row is built entirely by TableHelper without exploring
    // its children, which requires the parent's user object to be a TableHelper.
    if (attr.equals("analytic")) {
      TableHelper th = (TableHelper)((XDOElement)parent).getUserObject();
      th.processAnalyticRow(mFoNodeFactory, mXslNodeFactory, node, row,
                            0, null);
    } else {
      mModelMgr.push(row); //Current node in the model tree is row
      // An exception from a child is logged and swallowed, so the pop below still runs and the
      // stack stays balanced for sibling rows.
      try {
        explore(node);
      } catch (Exception e) {
          String errMsg = "Process this row object failed!";
          sLog.severe(errMsg);
      }
      mModelMgr.pop();
    }
    postVisitProcess(node);    
  }
  
  /**
   * Visit table header cell
   */
  @Override
  public void visit(XDOHeaderCell node) {
    // Header cells share the common cell handling.
    visit((XDOCell)node);
  }
  
  /**
   * Visit table column cell
   */
  @Override
  public void visit(XDOColumnCell node) {
    // Column cells share the common cell handling.
    visit((XDOCell)node);
  }
  
  
  /**
   * Visit XDOCell
   */
  @Override
  public void visit(XDOCell node) {
    preVisitProcess(node);
    XMLElement parent = mModelMgr.peek();
    
    // If the parent's user object cannot be cast to a NodeHelper, the cell is skipped with a
    // warning. Nothing is appended or pushed in that case.
    NodeHelper nodeHelper = null;
    try {
      nodeHelper = (NodeHelper)((XDOElement)parent).getUserObject();
    } catch (Exception e) {
      sLog.warning(node.getParentNode().getNodeName());
      sLog.warning("Cell has no NodeHelper!");
      return;
    }
    
    XDOElement cell = null;
    XDOElement block = null;
    String title = null;

    // Helper types 110 and 160 both produce a table-cell. Only type 110 receives the four paddings
    // from the TableHelper.
    if (nodeHelper.getHelperType() == 110 ||
        nodeHelper.getHelperType() == 160) {
      // Create a table-cell
      cell = mFoNodeFactory.createElement("table-cell");
    
      TableHelper tHelper = (TableHelper)nodeHelper;
      String pStart=tHelper.getCellPaddingStart();
      String pEnd= tHelper.getCellPaddingEnd();
      String pTop= tHelper.getCellPaddingTop();
      String pBottom= tHelper.getCellPaddingBottom();

      if (nodeHelper.getHelperType() == 110) {

        cell.setAttribute("padding-start", pStart);
        cell.setAttribute("padding-end", pEnd);
        cell.setAttribute("padding-top", pTop);
        cell.setAttribute("padding-bottom", pBottom);
      }
      // The cell carries the helper so that elements nested inside it can reach it.
      cell.setUserObject(tHelper);
    
    }


    //Add the new created cell into the tree
    parent.appendChild(cell);
    // The cell stays on the stack for the whole body of this method and is popped once at the end,
    // including after the error recovery below.
    mModelMgr.push(cell);

    try {
      XDOElement retElem = null;

      //Get values to be shown in the cell
      List items = processEmbeddedItems(node, cell, "title");

      if (nodeHelper.getHelperType() != 160 &&
          items != null && items.size() > 0) {  
        retElem = (XDOElement)items.get(0);
      }

      if (items != null && items.size() > 0) {

        // If every element item is a field or a text box, the items share one block created here.
        // Any other element kind makes bMultiBlock true and no shared block is made. For example,
        // [Field, TextBox] gets one block, while [Field, Table] gets none. Non-element nodes are
        // ignored in this check.
        boolean bMultiBlock = false;
        Iterator checkIt = items.iterator();

        while (checkIt.hasNext()) {
          Node  xmlNode = (Node)checkIt.next();
          if (!(xmlNode instanceof XDOElement)) {
            continue;
          }
          XDOElement item =
            (XDOElement)xmlNode;
         
          if (!(item instanceof XDOField) &&
              !(item instanceof XDOTextBox)) {
            bMultiBlock = true;
            break;
          }
        }
        
        if (!bMultiBlock) {
          XDOElement blk =
            mFoNodeFactory.createElement("block");
          cell.appendChild(blk);
          mModelMgr.push(blk); //block
        }

        // pk is still the table cell only when no shared block was pushed. In that case an inner
        // block is pushed instead, so item visits always find a block on top of the stack.
        XMLElement pk = mModelMgr.peek();

        if (pk instanceof FoTableCell && (items.size() > 0)) {
          XMLElement innerBlk =
            mFoNodeFactory.createElement("block");
          
          cell.appendChild(innerBlk);
          
          mModelMgr.push(innerBlk); //block
        }
        

        // iterate items and visit them one by one
        // according to its tag
        Iterator it = items.iterator();
                                     
        // Items that are not elements are logged and skipped.
        while (it.hasNext()) {
          Node xmlNode = (Node)it.next();
          if (xmlNode instanceof XDOElement) {
            XDOElement item = (XDOElement)xmlNode;
            item.accept(this);
          } else {
            sLog.info("This node is not of Element type: " +
                      xmlNode.getNodeName());
          }
        }
        
        // The two conditional pops undo the two conditional pushes in reverse order.
        if ((items.size() > 0) && (pk instanceof FoTableCell)) {
          mModelMgr.pop(); //block
        }
        
        if (!bMultiBlock) {
          mModelMgr.pop(); //block
        }

      } else {
        //If cell has no item such as field, add its label
        //Get label value
        title = nodeHelper.getElementLabel(node);

        if (title != null) {
          block = 
            mFoNodeFactory.createElementWithChildText("block", title);
        } else {
          block = mFoNodeFactory.createElement("block");
        }

        cell.appendChild(block);
        mModelMgr.push(block);

        //Check if it is a field
        if ((retElem != null) && retElem.getNodeName().equals("Field")) {

          XMLElement gparent = (XMLElement)parent.getParentNode();
          String path = gparent.getAttribute("select");
          String text = retElem.getText();

          String str = NodeHelper.parentPath(text);
          if (str.equals(path)) {
            String leaf = NodeHelper.getPathEnd(text);
            //Create xsl:value-of node
            
            XslValueOf valueOf = (XslValueOf)
              mXslNodeFactory.createElementWithSelect("value-of",
                                                      ".//" + leaf);
            block.appendChild(valueOf);
          } else {
            sLog.warning("Parent paths mismatch!");
          }
        }
        mModelMgr.pop(); //block
      }

      // For type-160 cells, a height attribute shorter than three characters is replaced by the
      // cell-height parameter when that parameter is non-empty. A missing height reads as an empty
      // string. For example, height "" together with parameter "0.3in" gives height "0.3in".
      if (nodeHelper.getHelperType() == 160) {
        String  height = cell.getAttribute("height");
        if (height == null || height.length() < 3) {
          Map params = this.getParameterMap();
          String  h = (String)params.get("cell-height");
          if (h != null && h.length() > 0) {
            cell.setAttribute("height", h);
          }
        }
      }
    } catch (Exception e) {
      
      sLog.warning("Process this cell failed! Most likely it occurs in the nested report elements");
      e.printStackTrace();
      // After a failure, everything pushed above the cell is popped. The pop that follows then
      // removes the cell itself, leaving the stack as it was before this visit.
      while (mModelMgr.peek() != cell) {
        mModelMgr.pop();
      }
    }
    // pop 'cell' from the model stack
    mModelMgr.pop();
    postVisitProcess(node);
  }
  
  /**
   * Visit XDOImage to create an XSLFO InstreamImage
   */
  @Override
  public void visit(XDOImage node) {
    preVisitProcess(node);
    
    // The image is read from the context resource "image/<id>.<format>". For example, id 7 with
    // format png reads "image/7.png". If the resource is missing, the method returns after a
    // warning and produces no output.
    String id = node.getAttribute("id");
    String format = node.getAttribute("format");
    String zipPath = "image/" + id + "." + format;
    // Property children are gathered into a map, and a repeated key keeps its last value.
    Map<String, String> props = new HashMap<String, String>();
    NodeList propertyElems = node.getChildrenByTagName("Property");
    for (int i = 0; i < propertyElems.getLength(); i++) {
      XMLElement propertyElem = (XMLElement) propertyElems.item(i);
      String key = propertyElem.getAttribute("key");
      String value = propertyElem.getAttribute("value");
      
      props.put(key, value);
    }
    // cache image stream so encoding is only done once.
    String imageType = null;
    String base64image = null;
    try {
        Cache base64imageCache = new Cache();
        InputStream is = null;
        OutputStream os = null;
        try {
            is = mModelMgr.getContext().getResource(zipPath);
            if (null == is) {
                sLog.warning("Image Reource is not found!" );
              return;
            }
            os = new CacheOutputStream(base64imageCache);

            // Wrapping the stream in BufferedInputStream adds mark support. Up to 256 leading
            // bytes are read to detect the image format and MIME type, and reset rewinds the
            // stream so the base64 encoding starts from byte zero.
            if (!is.markSupported()) is = new BufferedInputStream(is);
            byte[] buffer = new byte[256];
            is.mark(buffer.length);
            is.read(buffer);
            is.reset();

            int imageFormat = ImageReader.checkFormat(buffer);
            imageType = ImageReader.toMimeType(imageFormat);
            // The base64 text is written into a Cache and then read back through CacheInputStream
            // into a string. Both streams are closed in finally blocks.
            Base64Util.encode(is, os);
        } finally {
            if (null != is) is.close();
            if (null != os) os.close();
        }

        // continue with processing the cache of base64image
        Reader rd = null;
        StringWriter wr = null;
        try {
            // The reader uses the platform default charset. The cached content is base64 text,
            // which consists only of ASCII characters.
            rd =
                    new InputStreamReader(new CacheInputStream(base64imageCache));
            wr = new StringWriter();
            int chars = 0;
            char[] buffer = new char[2048];
            while ((chars = rd.read(buffer, 0, buffer.length)) != -1) {
                wr.write(buffer, 0, chars);
            }
        } finally {
            if (null != rd) rd.close();
            if (null != wr) wr.close();
        }

        base64image = wr.toString();
    } catch (IOException ioex) {
        // On an IOException, imageType and base64image can stay null. The instream element is
        // still created below.
        Logger.log("Unable to read an image.", ioex);
    }

    //Create instream-foreign-object
    String FOTagName = Fo.INSTREAM_FOREIGN_OBJECT.toString();
    XDOElement instream_graphics = mFoNodeFactory.createElement(FOTagName);
    // width and height are copied only when they are present as properties, even if their value is
    // empty.
    instream_graphics.setAttribute("content-type", imageType);
    if (props.containsKey("width")) {
      instream_graphics.setAttribute("width", props.get("width"));
    }
    if (props.containsKey("height")) {
      instream_graphics.setAttribute("height", props.get("height"));
    }                      
    instream_graphics.addText(base64image);
    
    XMLElement top = mModelMgr.peek();
    XMLElement blk = null;
    
    String topName = top.getNodeName();
    // If the top of the stack is an xsl:for-each or xsl:for-each-group element, the image goes
    // into the last block found by getLastBlockChild and is not pushed. Otherwise the image
    // element is pushed so that its children are explored into it.
    if (topName.startsWith("xsl:for-each")) {
      blk = getLastBlockChild(top);
    }
    if (blk != null) {
      blk.appendChild(instream_graphics);
      explore(node);
    } else {
      mModelMgr.push(instream_graphics);
      top.appendChild(instream_graphics);
      explore(node);
      mModelMgr.pop();
    }

    postVisitProcess(node);
  }


  //Find the last block among the trailing element children
  //of the parent node
  private XMLElement getLastBlockChild(XMLElement parent) {
    // Walks backward from the last child while the nodes are elements and returns the first
    // FoBlock it finds. The walk stops with null at any non-element node, such as a text node. For
    // example, [block, inline] returns the block, while [block, text, inline] returns null.
    XMLElement blk = null;
    Node elem = parent.getLastChild();

    while (elem instanceof XMLElement) {
      if (elem instanceof FoBlock) {
        blk = (XMLElement)elem;
        break;
      }
      elem = elem.getPreviousSibling();
    }
    return blk;
  }
  /**
   * Visit XDODynamicImage to create an XSLFO external-graphics node
   */
  @Override
  public void visit(XDODynamicImage node)  {
    preVisitProcess(node);
    
    // The Property children give the size and display settings. Unlike XDOImage, width and height
    // are set only when their values are non-empty.
    Map<String, String> props = new HashMap<String, String>();
    NodeList propertyElems = node.getChildrenByTagName("Property");
    for (int i = 0; i < propertyElems.getLength(); i++) {
      XMLElement propertyElem = (XMLElement) propertyElems.item(i);
      String key = propertyElem.getAttribute("key");
      String value = propertyElem.getAttribute("value");
      
      props.put(key, value);
    }

    XDOElement external_graphics = mFoNodeFactory.createElement("external-graphic");
    if (props.containsKey("width")) {
      String widthValue = props.get("width");
      if (widthValue != null && widthValue.length() > 0)
        external_graphics.setAttribute("width", widthValue);
    }
    if (props.containsKey("height")) {
      String heightValue = props.get("height");
      if (heightValue != null && heightValue.length() > 0)
        external_graphics.setAttribute("height", heightValue);
    }                      
    
    // A missing ImageDataField, an empty URL, or a missing AltTextDataField each cause a warning
    // and an early return with no output. Empty alt text only warns, and the image is still
    // produced without xdofo:alt.
    NodeList imageUrls = node.getChildrenByTagName("ImageDataField");
    if (imageUrls == null || imageUrls.getLength() == 0) {
      sLog.warning("No image url is found!");
      return;
    }

    String imgUrl = ((XMLElement) imageUrls.item(0)).getText();
    if (imgUrl == null || imgUrl.length() == 0) {
      sLog.warning("No image url is found!");
      return;
    }

    NodeList nodes = node.getChildrenByTagName("AltTextDataField");
    if (nodes == null || nodes.getLength() == 0) {
        sLog.warning("No title is found!");
        return;
    }

    String altText = ((XMLElement) nodes.item(0)).getText();
    if (altText == null || altText.length() == 0) {
      sLog.warning("No title is found!");
    }

    XMLElement top = mModelMgr.peek();
    String displayStyle = props.get("display");
    // The container is a block unless display is "inline".
    String sectTag = "block";
    if (displayStyle != null && displayStyle.equals("inline")) {
      sectTag = "inline";
    }

    String ctxPath = "";
    String srcPath1;
    // Only when repeat sections exist does the code walk up the ancestors, stopping at the page or
    // at the top of the tree. Each repeatSection select replaces ctxPath when
    // XDOUtil.isMonotoneIncreasing accepts it against the current value, starting from "".
    int numRepeats = getNumberOfRepeatSections();
    if (numRepeats > 0) {
      Node parent = node.getParentNode();
      while (true) {
        if (parent instanceof XDOPage || parent == null) break;
                   
        if ("repeatSection".equals(parent.getNodeName())) {
          String path2 = ((XMLElement)parent).getAttribute("select");
          if (XDOUtil.isMonotoneIncreasing(ctxPath, path2))
            ctxPath = path2;
        }
        
        parent = parent.getParentNode();
      }
    }
    srcPath1 = imgUrl;
    // Only when both the URL and the context path are absolute is the URL rewritten relative to
    // ".". Otherwise it is used as given. For example, "/DATA/ROW/IMG" with no repeat sections
    // gives src url('{/DATA/ROW/IMG}').
    if (imgUrl.startsWith("/") && ctxPath.startsWith("/")) {
      srcPath1 = XDOUtil.deriveContextBoundPath(imgUrl, ctxPath, ".");
    }

    String urlSrc = "url('{" + srcPath1 + "}')";
    external_graphics.setAttribute("src", urlSrc);
    

    // Alt text is rebound in the same way and wrapped in braces, so it is evaluated as an
    // expression.
    if (altText != null && altText.length() > 0) {
      String srcPath2 = altText;
      if (altText.startsWith("/") && ctxPath.startsWith("/")) {
          srcPath2 =
          XDOUtil.deriveContextBoundPath(altText, ctxPath, ".");
      }

      altText = "{" + srcPath2 + "}";
    
      external_graphics.setAttribute("xdofo:alt", altText);
    }
    XDOElement containerNode =
      mFoNodeFactory.createElement(sectTag);
    // The container is appended but not pushed, and this node's children are not explored.
    top.appendChild(containerNode);
    containerNode.appendChild(external_graphics);
  }

  /**
   * Visit XDOExternalImage to create an XSLFO external-graphics node
   */
  @Override
  public void visit(XDOExternalImage node){
    preVisitProcess(node);

    Map<String, String> props = new HashMap<String, String>();
    NodeList propertyElems = node.getChildrenByTagName("Property");
    for (int i = 0; i < propertyElems.getLength(); i++) {
      XMLElement propertyElem = (XMLElement) propertyElems.item(i);
      String key = propertyElem.getAttribute("key");
      String value = propertyElem.getAttribute("value");
      
      props.put(key, value);
    }
    // When dynamic is "true", the image becomes an external-graphic whose src is computed from
    // data paths. Any other value fetches the src URL now and embeds the image as base64.
    String bDynamic = props.get("dynamic");
    
    if (bDynamic != null && "true".equals(bDynamic)) {
      XDOElement external_graphics = mFoNodeFactory.createElement("external-graphic");
      if (props.containsKey("width")) {
        external_graphics.setAttribute("width", props.get("width"));
      }
      if (props.containsKey("height")) {
        external_graphics.setAttribute("height", props.get("height"));
      }                      

      XMLElement top = mModelMgr.peek();
      String displayStyle = props.get("display");
      // Here the container defaults to inline and becomes a block only when display is "block",
      // the reverse of XDODynamicImage.
      String sectTag = "inline";
      if (displayStyle != null && displayStyle.equals("block")) {
        sectTag = "block";
      }
      
      // The alt property is copied as literal text without braces.
      String altText = props.get("alt");
      if (altText != null && altText.length() > 0) {
        external_graphics.setAttribute("xdofo:alt", altText);
      }
       
      XDOElement containerNode =
        mFoNodeFactory.createElement(sectTag);
      top.appendChild(containerNode);
      containerNode.appendChild(external_graphics);
      
      // The context path defaults to src followed by "[1]" and is replaced by the current
      // repeater's context path when there is one.
      String ctxPath = props.get("src") + "[1]";
      
      String cp = RepeaterHelper.getCurrentRepeaterContextPath(node);
      if (cp != null) ctxPath = cp;
      
      String imagePath = props.get("src");
      
      String[] pathOffsets = 
        XDOUtil.pathDifferenceOffsets(ctxPath, imagePath);
      
      String srcPath = null;

      // If the second offset is empty, src becomes "." followed by the third offset. Otherwise it
      // becomes "./" followed by the second offset. The result is wrapped as url('{...}').
      if (pathOffsets[1].length() == 0)
        srcPath = "." + pathOffsets[2];
      else 
        srcPath = "." + "/" + pathOffsets[1];
      
      String urlSrc = "url('{" + srcPath + "}')";
      
      external_graphics.setAttribute("src", urlSrc);
    
    } else {
    
      String imageType = null;
      String base64image = null;

      try {
          // cache image stream so encoding is only done once.
          Cache base64imageCache = new Cache();
          InputStream is = null;
          OutputStream os = null;
          try {
              is =
                      URLFactory.createURL(props.get("src")).openConnection().getInputStream();
              os = new CacheOutputStream(base64imageCache);
              if (!is.markSupported())
                  is = new BufferedInputStream(is); /*Wrap input stream with buffered*/

              byte[] buffer = new byte[256];
              is.mark(buffer.length);
              is.read(buffer);
              is.reset();

              int imageFormat = ImageReader.checkFormat(buffer);
              imageType = ImageReader.toMimeType(imageFormat);

              Base64Util.encode(is, os);
          } finally {
              if (null != is)
                  is.close();
              if (null != os)
                  os.close();
          }

          // continue with processing the cache of base64image
          Reader rd = null;
          StringWriter wr = null;
          try {
              rd =
                      new InputStreamReader(new CacheInputStream(base64imageCache));
              wr = new StringWriter();
              int chars = 0;
              char[] buffer = new char[2048];
              while ((chars = rd.read(buffer, 0, buffer.length)) != -1) {
                  wr.write(buffer, 0, chars);
              }
          } finally {
              if (null != rd)
                  rd.close();
              if (null != wr)
                  wr.close();
          }

          base64image = wr.toString();

      } catch (IOException ioex) {
          Logger.log("Unable to read an image.", ioex);
      }

      //Create instream-foreign-object
      String FOTagName = Fo.INSTREAM_FOREIGN_OBJECT.toString();
      XDOElement instream_graphics = 
                                                          mFoNodeFactory.createElement(FOTagName);
      instream_graphics.setAttribute("content-type", imageType);
      if (props.containsKey("width")) {
        instream_graphics.setAttribute("width", props.get("width"));
      }
      if (props.containsKey("height")) {
        instream_graphics.setAttribute("height", props.get("height"));
      }                      

      instream_graphics.addText(base64image);

      // Unlike visit(XDOImage), no for-each block lookup is done here. The element is always
      // pushed and its children are explored into it.
      XMLElement top = mModelMgr.peek();
      mModelMgr.push(instream_graphics);
      top.appendChild(instream_graphics);
      explore(node);
      mModelMgr.pop();
    }

    postVisitProcess(node);
  }
  
  /**
   * Visit XDOBinding
   */
  @Override
  public void visit(XDOBinding node) {
    // Bindings produce no output in this visitor, only a warning.
    sLog.warning("Visiting XDOBinding by XDONodeVisitor....");
  }
  
  @Override
  public void visit(XDOChart node) {
    //Create a chart visitor and use it to visit and generate
    //necessary code
    XDOChartVisitor chartVisitor = new XDOChartVisitor(this);
    // The chart visitor receives this visitor and works from the current stack. An
    // XDOEngineException is printed and swallowed, so the report continues without the chart.
    try {
            chartVisitor.visit(node);
    } catch (XDOEngineException e) {
      e.printStackTrace();
    }
  }

  // Builds a hypercube model of the table. If the result is null or model creation throws, nothing
  // is emitted.
  private void processTable(XDOTable node) {
    XMLDocument xslDoc = getModelStateManager().getXslfoDocumentNode();

    XslModelContext mctx = new 
      XslModelContext(TagDef.TABLE, TagDef.FO, null, "");
        
    XslTableModeler modeler = new XslTableModeler(mctx, xslDoc, mModelMgr);
        
    XMLDocumentFragment modelFrag = null;
        
    try {
      modelFrag = modeler.createHypercubeModel(node);
      if (modelFrag == null) {
        return;
      }
    } catch (XDOEngineException e) {
      sLog.warning("Creation of the table model failed!");
      return;
    }

    //Insert model xsl into the node
    Element modelSection = modeler.createXslElement("variable", "name", "model-section");
    
    // The block is attached to the top of the stack before it is filled, carrying the margin
    // properties reported by the modeler.
    Element parent = mModelMgr.peek();
                  
    Element blk  = mFoNodeFactory.createElement("block");
            
    Map<String, String> marginProperties = modeler.getMarginProperties();
    for (Map.Entry<String,String> entry : marginProperties.entrySet()) { 
      String k = entry.getKey();
      blk.setAttribute(k, entry.getValue());
    }
            
    parent.appendChild(blk);
            
    modelSection.appendChild(modelFrag);

    // When hasCumsum is true, a model-vars-init variable holding reset-zero is placed before the
    // model-section variable, so it precedes the model inside the block.
    if (XDODataUtility.hasCumsum()) {
      
      //Create the model variable initializer
      Element modelVarsInit = modeler.createXslElement("variable", "name", "model-vars-init");
      modelVarsInit.appendChild(modeler.createElement("reset-zero"));
              
      blk.appendChild(modelVarsInit);
    }
            
    blk.appendChild(modelSection);

            
    // The presenter's tree-model XSL is appended last, after the model-section variable that
    // contains the model.
    XslTablePresenter presenter = new XslTablePresenter(modeler);
    Element m = presenter.generateLocalXsl("tree-model");
            
    blk.appendChild(m);            
  }

  /**
   * Visit XDOTable
   * @param node an XDOTable node to be visited
   */
  @Override
  public void visit(XDOTable node) {
    processTable(node);
  }
          
  /**
   * Visit XDOTextBox
   * @param node a text box object to be visited
   */
  @Override
  public void visit(XDOTextBox node) {
    // Text boxes are rendered by a separate visitor that is given this one.
    XDOTextBoxVisitor textBoxVisitor = new XDOTextBoxVisitor(this);
    textBoxVisitor.visit(node);
  }

  /**
   * Visit XDOCrosstab
   * @param node a crosstab node
   */
  @Override
  public void visit(XDOCrosstab node) {
    //Create model context to be passed to the modeler
    XMLDocument xslDoc = getModelStateManager().getXslfoDocumentNode();
    // Crosstabs use a CROSSTAB/FO model context, and the shared block building is done in
    // makeCrosstabBlock.
    XslModelContext mctx = 
      new XslModelContext(TagDef.CROSSTAB, TagDef.FO, null, "");
    
    XslCrosstabModeler modeler =
      new XslCrosstabModeler(mctx, xslDoc, mModelMgr);
    
    makeCrosstabBlock(node, modeler);
  }
  

  /**
   * Visit XDOVariable
   * @param node a XDO variable node
   */
  @Override
  public void visit(XDOVariable node) {
    // Variables produce no output here, only a warning.
    sLog.warning("I am visiting node " + node.getTagName());
  }
  
  /**
   * Visit XDOParameter
   */
  @Override
  public void visit(XDOParameter node) {
    // Parameters produce no output here, only a warning.
    sLog.warning("I am visiting node " + node.getTagName());
  }  
  
  // Builds Crosstab, then CrosstabMeasure, then MeasureItem, and appends the crosstab as the last
  // child of the field's parent rather than at the field's position. Children are deep-cloned
  // instead of moved, which keeps the live child list unchanged while the loop runs. The field is
  // removed once the copy is done.
  private XDOCrosstab transformToCrosstab(XDOField node) {
    XDOCrosstab crosstab =
      (XDOCrosstab)mXDONodeFactory.createElement("Crosstab");
    XMLElement parentElement =
      (XMLElement)node.getParentNode();
    parentElement.appendChild(crosstab);

    Element crosstabMeasure =
      mXDONodeFactory.createElement("CrosstabMeasure");
    crosstab.appendChild(crosstabMeasure);

    Element measureItem =
      mXDONodeFactory.createElement("MeasureItem");
    crosstabMeasure.appendChild(measureItem);

    NodeList children = node.getChildNodes();

    int cnt = children.getLength();
    for (int i = 0; i < cnt; i++) {
      Node child = children.item(i);
      if (child != null) {
        measureItem.appendChild(child.cloneNode(true));
      }
    }

    parentElement.removeChild(node);

    return crosstab;
  }

  /**
   * Visit XDOField
   * @param node a field node
   */
  @Override
  public void visit(XDOField node) {
    preVisitProcess(node);

    
    // For conditionally formatted fields, the loop checks the field's own name and its ancestors'
    // names, case-insensitively. If none of them is "table", the field is replaced by a
    // one-measure crosstab, visited as that crosstab, and not rendered as a field.
    XMLElement condf = XDODataUtility.checkConditionalFormatting(node);
   

    if (condf != null) {
      String tag = node.getNodeName().toLowerCase();
      Node parent = node;
      boolean needTransform  = true;
      while (true) {
        if ("table".equals(tag) ||
            "table".equals(tag)) {
          
          needTransform = false;
          break;
        }
                  
        tag = parent.getNodeName().toLowerCase();
        parent = parent.getParentNode();
        if (parent == null) break;
              
      }


      if (needTransform) {
        XDOCrosstab crosstab = transformToCrosstab(node);
        this.visit(crosstab);
        return;
      }
    }
  

    try {
      // The path comes from the select attribute of the first descendant binding. If there is no
      // binding, it comes from the text of the first descendant Field element.
      NodeList li = node.getElementsByTagName("binding");
      XMLElement parent = mModelMgr.peek();
      XDOElement leaf = (XDOElement)li.item(0);
      String path = null;

      if (leaf == null) {
        sLog.fine("Visiting Field with no binding info!");
        NodeList fieldNodes = node.getElementsByTagName("Field");
        leaf = (XDOElement)fieldNodes.item(0);
        path = leaf.getText();
      }  else {
        path = leaf.getAttribute("select");
      }
      
      String fieldPath = path;

      String repeaterContextPath = 
        RepeaterHelper.getCurrentRepeaterContextPath(node);

      NodeList formulaNodes = node.getElementsByTagName("formula");
      XMLElement formulaNode = null;

      if (formulaNodes != null && formulaNodes.getLength() > 0) {
        formulaNode = (XMLElement)formulaNodes.item(0);
      }
      // The path is split at its last slash, so "/DATA/ROW/AMOUNT" gives "/DATA/ROW" and "AMOUNT".
      // A path with no slash makes substring throw, and the catch below logs the failure.
      int lastInd = path.lastIndexOf("/");
              
      //Need shorten path if applicable
      String currSelCtxPath = path.substring(0, lastInd);
      String fldName = path.substring(lastInd+1);

      // The type is looked up using the full original path, before any rewriting.
      String fldType =
        mModelMgr.getFieldTypeMap().get(path);

      String cp = RepeaterHelper.getCurrentRepeaterContextPath(node);
      String repeaterContext = null;
      String relativePath = ".";

      if (cp != null) {
        String currRef =
          RepeaterHelper.getCurrentReference(node);
                
        boolean bIsCurrGrouping =
          "current-group()".equals(currRef);
                
        // Inside a repeater whose context path equals the field path, with no grouping in effect,
        // the field becomes ".". For example, cp "/DATA/ROW/AMOUNT" with the same path gives ".".
        if (cp.equals(path) && !bIsCurrGrouping) {
          path = ".";  //Match found! no further processing required
        } else {
          String[] diffs =
            XDOUtil.pathDifferenceOffsets(cp, currSelCtxPath);

          String pathWithOffSet = fldName;

          // The offset path starts as the bare field name. It is prefixed with the second offset
          // when that offset is non-empty, and it is replaced by the third offset minus its first
          // character plus "/" and the field name when the third offset is non-empty.
          if (diffs[1].length() > 0) {
            pathWithOffSet = diffs[1] + fldName;
          }

          if (diffs[2].length() > 0) {
            pathWithOffSet = diffs[2].substring(1) + "/" +
              fldName;
          }

          repeaterContext = cp;
          // Under grouping, the relative path is current-group(). For a number field whose context
          // is current-group() itself, the first member's value is taken, for example
          // "current-group()/AMOUNT[1]".
          if (bIsCurrGrouping) {
            String groupCtx = "current-group()";
            
            relativePath = "current-group()";

            String fieldName =
              BaseNodeHelper.getPathEnd(path);

            if ("number".equals(fldType)) {
              if ("current-group()".equals(cp)) {
                path = groupCtx + "/" + fieldName + "[1]";
                      
              } else {
                String parentpath =
                  path.substring(0, path.lastIndexOf("/"));
                String[] pathOffsets =
                  XDOUtil.pathDifferenceOffsets(cp, parentpath);
                String ctxPathField = null;
                      
                if (pathOffsets[1].length() == 0)
                  ctxPathField = groupCtx + pathOffsets[2];
                else 
                  ctxPathField = groupCtx + "/" + pathOffsets[1];

                path = ctxPathField + "/" + fieldName + "[1]";

                // The path kept here is the relative form built from "." and the offsets between
                // the repeater context and the field's parent path.
                if (pathOffsets[1].length() == 0)
                  path = "." + pathOffsets[2] + "/" + fieldName;
                else 
                  path = "." + "/" + pathOffsets[1] + "/" + fieldName;
              }

            } else {
              // Non-number fields under grouping use "./" plus the leaf name. This is replaced by
              // a contextual binding whenever the repeater context path is non-empty.
              path = 
                "." + "/" + BaseNodeHelper.getPathEnd(path);
            
              if (repeaterContextPath != null && repeaterContextPath.length() > 0) {
                path =
                  XDOUtil.getContextualBinding(repeaterContextPath, 
                                               fieldPath);

              }
            }
          } else {
            path = pathWithOffSet;
          }
        }
      } else {
        sLog.fine("Check grouping context path: " + path + " ... ...");
      }

      XDOElement inline = mFoNodeFactory.createElement("inline");
      // copyProperties copies the node's properties onto the inline element and returns the
      // formatter that builds the output below.
      XDODataUtility df = BaseNodeHelper.copyProperties(node, inline);

      df.setFieldPath(fieldPath);
      // The context path is recorded only for a real path, not for current-group() or ".". The
      // relative path is recorded whenever a repeater context applies.
      if (repeaterContext != null) {
        if (!repeaterContext.equals(
                          "current-group()") &&
            !".".equals(repeaterContext)) {
          df.setContextPath(repeaterContext);
        }
        df.setRelativePath(relativePath);
        
      }

      if (formulaNode != null) {
        df.setFormulaNode(formulaNode);
      }

      // A type declared on the field wins. The type map value is used only when no type is
      // declared.
      if ((df.getType() == null) || 
          (df.getType().length() == 0)) {
        df.setType(fldType);
      }

      //Format it if applicable!
      String  txtAlign = df.getTextAlighment();
      // Text alignment is pushed up to the enclosing table cell when the field sits directly in
      // one.
      if (txtAlign != null && 
          (parent instanceof FoTableCell)) {

        parent.setAttribute("text-align", txtAlign);
      }

      boolean bNeedBlock = false;
      FoBlock blk = null;
      // If the last child of the top element is a block, the field is written into it. bNeedBlock
      // is set when that block belongs to a text box whose display is not inline.
      Node lastNode = parent.getLastChild();

      if (lastNode instanceof FoBlock) {
        blk = (FoBlock)lastNode;
        Object obj = blk.getUserObject();
        if (obj instanceof TextBoxHelper) {
          String dis = 
            ((TextBoxHelper)obj).getDisplay();
          if (!"inline".equals(dis)) {
            bNeedBlock = true;
          } 
        }
      } 
      XDOElement parentElem = (blk == null) ? 
        (XDOElement)parent : blk;

      // Inside a repeater, the path is recomputed here from the original field path with
      // getContextualBinding, replacing the path chosen in the branches above.
      if (cp != null) {
        path = "./" +
          XDOUtil.getContextualBinding(cp, 
                                       fieldPath);
      }
                
          // getDerivedField may rewrite the path for the inline element. Any text-align it leaves
          // on the inline is copied to the grandparent when that is a table cell, for example when
          // the field sits in a block inside a cell.
          path = df.getDerivedField(inline, path);
          Node p = parent.getParentNode();
          String align = inline.getAttribute("text-align");

          if (align != null && align.length() > 0 && p instanceof FoTableCell) {
            ((XDOElement)p).setAttribute("text-align", align);
          }
      
      // A for-each-group target always gets its own block.
      if (parentElem instanceof XslForEachGroup) {
        bNeedBlock = true;
      }
      
      BaseNodeHelper.makeFormattedField(mFoNodeFactory, 
                                        mXslNodeFactory,
                                        df,
                                        inline,
                                        path,
                                        parentElem,
                                        bNeedBlock);
    } catch (Exception e) {
      // Any exception is printed and logged. postVisitProcess still runs afterward.
      e.printStackTrace();
      sLog.info("Visiting node " + node.getTagName() + " failed!");
    }
    postVisitProcess(node);
  }
  
  public void visit(XDORepeatWith node) {
    preVisitProcess(node);
    // Repeat-with does no output of its own. Its children are explored into the current top
    // element.
    explore(node);
    postVisitProcess(node);
  }
  
  /**
   * Visit XDOHeader
   */
  @Override
  public void visit(XDOHeader node) {
    preVisitProcess(node);
    // Header children are explored into the block that visit(XDOPage) pushed for this header.
    explore(node);
    postVisitProcess(node);
  }
  
  /**
   * Visit XDOFooter
   */
  @Override
  public void visit(XDOFooter node){
    preVisitProcess(node);
    // Footer children are explored into the block that visit(XDOPage) pushed for this footer.
    explore(node);
    postVisitProcess(node);
  }

  /**
   * Visit XDOPageBreak node
   * @param node PageBreak node
   */  
  @Override
  public void visit(XDOPageBreak node) {
          
    // An empty block with break-before="page" is appended to the top element. It is not pushed,
    // and no pre- or post-processing runs.
    XMLElement top = mModelMgr.peek();
    XDOElement block = mFoNodeFactory.createElement("block");
    block.setAttribute("break-before", "page");
    top.appendChild(block);
  }

  /**
   * Visit XDOIMG
   * @param node IMG node
   */
  @Override
  public void visit(XDOIMG node){

    // IMG nodes only get pre- and post-processing. They produce no output and their children are
    // not explored.
    preVisitProcess(node);
    postVisitProcess(node);
  }
  
  /**
   * Build the crosstab model and presentation block
   * @param xdoCrosstab crosstab node
   * @param modeler crosstab modeler
   */
  private void makeCrosstabBlock(XMLElement xdoCrosstab, XslCrosstabModeler modeler) {
    // Follows the same pattern as processTable without the null check or the cumsum initializer.
    // If model creation throws, nothing is appended.
    XMLDocumentFragment modelFrag = null;
    
    try {
      modelFrag = modeler.createHypercubeModel(xdoCrosstab);
    } catch (XDOEngineException e) {
      sLog.warning("Creation of the crosstab failed!");
      return;
    }

    Element modelSection = 
      modeler.createXslElement("variable", "name", "model-section");
    
    Element parent = mModelMgr.peek();
                  
    Element blk = mFoNodeFactory.createElement("block");

    Map<String, String> marginProperties = modeler.getMarginProperties();
    for (Map.Entry<String,String> entry : marginProperties.entrySet()) { 
      String k = entry.getKey();
      blk.setAttribute(k, entry.getValue());
    }
    
    parent.appendChild(blk);
    modelSection.appendChild(modelFrag);
    blk.appendChild(modelSection);

    // The crosstab presenter's tree-model XSL follows the model-section variable inside the block.
    XslCrosstabFoPresenter presenter = 
      new XslCrosstabFoPresenter(modeler);

    Element m = presenter.generateLocalXsl("tree-model");
    blk.appendChild(m);
  }

  /**
   * Visit XDOList
   * @param node a list object
   */
  @Override
  public void visit(XDOList node) {

    XslModelContext ctx = new 
      XslModelContext(TagDef.CROSSTAB, TagDef.FO, null, "");

    XMLDocument xslDoc = getModelStateManager().getXslfoDocumentNode();
    XslCrosstabModeler modeler = new XslCrosstabModeler(ctx, xslDoc,
                                                        mModelMgr);

    // The list is first converted into a crosstab element by ModelingService using a crosstab
    // modeler, and then rendered through the same path as a crosstab.
    XMLElement xdoCrosstab = 
      ModelingService.makeXDOCrosstab(node, modeler);

    makeCrosstabBlock(xdoCrosstab, modeler);
  }
}
