/*
 * Turns a chart model node into XSL-FO output: a block holding an instream-foreign-object whose
 * XSL variable `_XDOCHARTXML` receives the generated chart XML. A value-of then passes that
 * variable to the helper's SVG function. `visit(XDOChart)` builds that frame and hands the source
 * Graph to the visitor, which moves through `visit(XDOGraph)`, `visit(XDOLocalGridData)` and then
 * the label and data-value visits. A single `ChartHelper` is shared along that path by storing it
 * as the user object of the output elements; each visit reads it back from the element on top of
 * the model stack. `mGraph`, `mChart` and `mCtxVar` must be set by the earlier visits before the
 * later ones read them.
 */
package oracle.xdo.template.online.engine.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.xdo.template.online.common.XDOEngineException;
import oracle.xdo.template.online.engine.util.XDOAbstractNodeVisitor;
import oracle.xdo.template.online.engine.util.XDODecorator;
import oracle.xdo.template.online.model.api.Chart;
import oracle.xdo.template.online.model.api.IModelStateManager;
import oracle.xdo.template.online.model.chart.XDOChart;
import oracle.xdo.template.online.model.chart.XDOGraph;
import oracle.xdo.template.online.model.chart.XDOImageSize;
import oracle.xdo.template.online.model.chart.XDOLocalGridData;
import oracle.xdo.template.online.model.dom.XDOCell;
import oracle.xdo.template.online.model.shared.XDOColLabels;
import oracle.xdo.template.online.model.shared.XDODataValues;
import oracle.xdo.template.online.model.shared.XDOElement;
import oracle.xdo.template.online.model.shared.XDORowLabels;
import oracle.xdo.template.online.model.util.BaseNodeHelper;
import oracle.xdo.template.online.model.util.ChartHelper;
import oracle.xdo.template.online.model.util.NodeHelper;
import oracle.xdo.template.online.model.util.RepeaterHelper;
import oracle.xdo.template.online.model.util.XDOFilterHelper;
import oracle.xdo.template.online.model.util.XDOModelStateManager;
import oracle.xdo.template.online.model.util.XDOUtil;
import oracle.xdo.template.online.model.util.XslTemplateFactory;
import oracle.xdo11g.parser.v2.XMLDocument;
import oracle.xdo11g.parser.v2.XMLElement;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XDOChartVisitor extends XDODecorator
  implements XDOGraph.Visitor, XDOLocalGridData.Visitor,
             XDOImageSize.Visitor
{
  /**
   * Set to true by `getBindingFieldPaths` when any row or column binding has field type "date".
   * `visit(XDOLocalGridData)` reads it to mark the time axis; nothing in this class sets it back
   * to false.
   */
  boolean bHasTimeAxis = false;
  /**
   * Output Graph element built from the chart's Property children in `prepareGraphNode`;
   * `visit(XDOGraph)` appends it, and `visit(XDOChart)` reads its graphType.
   */
  XDOElement mGraph = null;
  /**
   * Context variable obtained in `visit(XDOLocalGridData)`; its select holds the filtered data
   * path, and `processDimension` may add the node filter to it as a predicate.
   */
  XDOElement mCtxVar = null;
  /**
   * Source chart node, later used to build predicate maps and to look up the enclosing repeater.
   */
  XMLElement mChart = null;
  /**
   * Static, so the count is held across all instances rather than per chart; it starts at -1.
   */
  private static int sChartCnt = -1;
  /**
   * Defaults to a comma and is replaced by the model state manager's dimension separator when a
   * manager exists.
   */
  String mSeparator = ",";
  /**
   * A null state manager leaves the default separator in place.
   */
  protected XDOChartVisitor(XDOAbstractNodeVisitor visitor)
  {
    super(visitor);
    XDOModelStateManager mgr = visitor.getModelStateManager();
    if (mgr != null)
    {
      mSeparator = mgr.getDimensionSeparator();
    }
  }


  private static void incrementChartCnt()
  {
    sChartCnt++;
  }
  
  /**
   * Records the chart on this visitor and on the helper, then takes the first Graph child as the
   * source to traverse; DOM `item(0)` gives null when there is none. Property children are turned
   * into the output Graph by `processChartProperties` and stored in `mGraph`, which
   * `visit(XDOGraph)` later inserts.
   */
  protected XDOGraph prepareGraphNode(XDOChart node, 
                                      ChartHelper ch){
      mChart = node;      
      ch.setChart(node);
      NodeList children;
      children = node.getChildrenByTagName("Graph");
      XDOGraph child =(XDOGraph)children.item(0);   
      NodeList properties = node.getChildrenByTagName("Property");
      ch.setFactory(mChartNodeFactory);
      mGraph = ch.processChartProperties(mChartNodeFactory, 
                                         mXslNodeFactory, 
                                         properties);   
      return child;
  }


  /**
   * Sets rowCount and colCount on LocalGridData. With no row or column dimension, rowCount is the
   * measure count and colCount is "1"; zero measures count as "1". For example, one row dimension,
   * no column dimension and 3 measures gives rowCount "{$rowcnt}" from `processDimension` and
   * colCount "3". A BUBBLE chart instead copies rowCount into colCount.
   */
  private void preProcessRowAndColumnSections(XDOElement graph, 
                                              XDOElement localGridData, 
                                              ChartHelper chartHelper)
  {
    int nMeasures = chartHelper.getNumMeasures();
    String cntStr = "1";
    if (nMeasures > 0)
    {
      cntStr = String.valueOf(nMeasures);
    }
    if (chartHelper.getRowDimension() > 0)
    {
      processDimension(chartHelper, graph, localGridData, true);
    } else
    {
      localGridData.setAttribute("rowCount", cntStr);
    }
    if (chartHelper.getColumnDimension() > 0)
    {
      processDimension(chartHelper, graph, localGridData, false);
    } else if (chartHelper.getRowDimension()>0)
    {
      // For BUBBLE, the column count mirrors whatever rowCount was just set, which may be the
      // runtime expression "{$rowcnt}".
      String chartType = chartHelper.getGraph().getAttribute("graphType");
      if("BUBBLE".equals(chartType))
      {
        cntStr = localGridData.getAttribute("rowCount");
      }
      localGridData.setAttribute("colCount", cntStr);
    }else{
      localGridData.setAttribute("colCount", "1");
    }
    // Appended last, so the rowcnt/colcnt variables that `processDimension` added to the graph
    // come before LocalGridData.
    graph.appendChild(localGridData);
  }


  /**
   * Inserts the tuple variables in front of the graph inside its parent element, so they are
   * declared before the graph uses them. The name is "base-tuples" when the helper needs a base
   * tuple, and otherwise "r-tuples" or "c-tuples". In the base case, a derived tree named
   * "r-tuples"/"c-tuples" is inserted next. Either way, the `count($r-tuples/tuple)` and
   * `count($c-tuples/tuple)` expressions built in `processDimension` have a variable to refer to.
   */
  private void handleRowOrColumnFilter(ChartHelper helper, 
                                       Element graph,
                                       String currSelect,
                                       boolean isRow)
  {
    int row_dim = helper.getRowDimension();
    Element varStore = helper.getGraphNodeParent();
    String tuplesName= isRow? "r-tuples":"c-tuples";
    String varName = helper.needBaseTuple()?"base-tuples":tuplesName;
    XMLDocument xslDoc = mXslNodeFactory.getDocumentNode();
    XMLElement xslRoot = BaseNodeHelper.getDocumentElement(xslDoc);
    XslTemplateFactory fac = new XslTemplateFactory(xslDoc);
    XDOModelStateManager mgr = mXslNodeFactory.getModelStateManager();
    int totalDim = helper.getColumnDimension() + helper.getRowDimension();
    DocumentFragment docFrag = XDOFilterHelper.createTupleModelForChartFilter(helper,
                                                                              mChart,
                                                                              mXslNodeFactory,
                                                                              mCtxVar,
                                                                              isRow);
    // No filter fragment was produced, so a composite tuple is built from the dimension count of
    // this axis.
    if (docFrag == null)
    {
      if (totalDim > 1 && isRow)
      {
        Element compositeTuple = helper.makeCompositeTuple(mXslNodeFactory,
                                                           row_dim, mCtxVar,
                                                           varName, isRow);
        varStore.insertBefore(compositeTuple, graph);
      } else
      {
        int dim = isRow ? helper.getRowDimension() : helper.getColumnDimension();
        Element compositeTuple = helper.makeCompositeTuple(mXslNodeFactory,
                                                           dim, mCtxVar,
                                                           varName, isRow);
        varStore.insertBefore(compositeTuple, graph);
      }

    }
    // A filter fragment replaces the composite tuple, and the helper is told which axis the
    // top-elements selection applies to.
    if (docFrag != null)
    {
      String direction = isRow ? "row" : "column";
      helper.setTopElementsDirection(direction);
      varStore.insertBefore(docFrag, graph);
    }

    // The top-elements template is added to the stylesheet root, not next to the graph, so it is
    // available as a top-level template.
    if (mgr.needForTopElementsTemplate())
    {
      Element topElementTemplate =
        mgr.createGenerateTopElementsTemplate(fac);
      if (topElementTemplate != null)
        xslRoot.appendChild(topElementTemplate);
    }

    // Inserted after the base tuples and before the graph, so document order is base-tuples, then
    // the derived tuples, then the graph.
    if (helper.needBaseTuple())
    {
      Element derivedTuples =
        helper.makeDerivedTupleTree(mXslNodeFactory, mCtxVar, tuplesName);
      varStore.insertBefore(derivedTuples, graph);
    }
  }

  /**
   * Builds the tuple variables for one axis and sets its count attribute. The node filter is added
   * to the context select once and then cleared on the helper, so the second call (for the
   * columns) does not add it again. For example, select "/DATA/ROW" with filter "AMT>0" becomes
   * "/DATA/ROW[AMT>0]". An empty select leaves the filter on the helper.
   */
  private void processDimension(ChartHelper helper, 
                                Element graph, 
                                Element lgd, 
                                boolean isRow)
  {
    String rcCnt = isRow ? "rowCount" : "colCount";
    int rdim = helper.getRowDimension();
    int cdim = helper.getColumnDimension();
    int dim = isRow ? rdim : cdim;
    List infoList =
      isRow ? helper.getRowDimensionInfoList() : helper.getColumnDimensionInfoList();
    String fstr = helper.getNodeFilter();
    String currSelect = mCtxVar.getAttribute("select");
    if (currSelect != null && currSelect.length() > 0 && fstr != null)
    {
      currSelect = currSelect + "[" + fstr + "]";
      mCtxVar.setAttribute("select", currSelect);
      helper.setNodeFilter(null);
    }

    // Called after the select has been filtered, so the tuple model is built against the narrowed
    // context.
    handleRowOrColumnFilter(helper, graph, currSelect, isRow);

    if (dim > 0)
    {
      if (isRow)
      {
        String sel = "count($r-tuples/tuple)";
        Element rowCntVar =
          mXslNodeFactory.createVariableWithNameAndSelect("rowcnt",
                                                          sel);
        // Attribute value template resolved when the XSL runs, giving the number of row tuples.
        lgd.setAttribute(rcCnt, "{$rowcnt}");
        graph.appendChild(rowCntVar);
      } else
      {
        String sel = "count($c-tuples/tuple)";
        Element colCntVar =
          mXslNodeFactory.createVariableWithNameAndSelect("colcnt",
                                                          sel);
        lgd.setAttribute(rcCnt, "{$colcnt}");
        graph.appendChild(colCntVar);
      }
    } else
    {
      int numMeasure = helper.getNumMeasures();
      // A chart with no measures is still given one row or column.
      if (numMeasure == 0)
        numMeasure = 1;
      String cntStr = String.valueOf(numMeasure);
      lgd.setAttribute(rcCnt, cntStr);
    }
  }


  /**
   * Emits Label elements for an axis that has no dimension. Static Label texts are copied only
   * when the source has labels and both helper dimension counts are nonzero. Otherwise one Label
   * is made per measure, with this order of precedence for the text: node label, then leaf field,
   * then the "Cumulative " prefix for running sums, then a non-empty label property at the same
   * index, and last the gauge row label. For example, leaf field "Revenue" with a running sum and
   * no overrides gives "Cumulative Revenue".
   */
  private void processChildLabel(XDOElement tgtNode, 
                                 XDOElement srcNode) throws XDOEngineException
  {

    // The helper was stored on this label element by `visit(XDORowLabels)` or
    // `visit(XDOColLabels)`.
    ChartHelper helper = (ChartHelper)tgtNode.getUserObject();
    int rowDim = helper.getColumnDimension();
    int colDim = helper.getRowDimension();
    //go through static labels first
    NodeList li = srcNode.getElementsByTagName("Label");
    int len = li.getLength();
    if (len != 0 && (rowDim != 0 && colDim != 0))
    {
      for (int i = 0; i < len; i++)
      {
        String text = ((XDOElement)li.item(i)).getText();
        XDOElement label =
          mSharedNodeFactory.createElementWithChildText("Label", text);
        tgtNode.appendChild(label);
      }
    } else
    {
      XDOElement label = null;
      if (helper != null)
      {
        if (rowDim + colDim > 0 || srcNode instanceof XDORowLabels)
        {
          List measureInfoList = helper.getMeasureInfoList();
          int nm = measureInfoList.size();
          for (int i = 0; i < nm; i++)
          {
            NodeHelper.MeasureInfo measureInfo =
              (NodeHelper.MeasureInfo)measureInfoList.get(i);
            String fld = measureInfo.getNodeLabel();
            if (fld == null)
            {
              fld = measureInfo.getLeafField();
            }
            if (measureInfo.isCumSum())
            {
              fld = "Cumulative " + fld;
            }
            
            String labelFld = helper.getLabelPropertyValueAt(i);
            if (labelFld != null && labelFld.length() > 0)
              fld = labelFld;
            // When set, the gauge row label overrides the text of every measure label.
            String gaugeRowLabel = helper.getGaugeRowLabel();
            if(gaugeRowLabel!= null)
              fld = gaugeRowLabel;
            label =
                mSharedNodeFactory.createElementWithChildText("Label", fld);
              tgtNode.appendChild(label);
          }
        } 
      }else
      {
        // Without a helper, one empty Label is still written so the section is not left empty.
        label =
            mSharedNodeFactory.createElementWithChildText("Label", "");
        tgtNode.appendChild(label);
      }
    }
  }


  /**
   * Adds one RowData per measure, each holding that measure's axis value built by the helper; zero
   * measures add nothing.
   */
  private void populateDataValuesWithRowData(ChartHelper helper, 
                                             Element dataValues)
  {
    int nMeasure = helper.getNumMeasures();
    for (int j = 0; j < nMeasure; j++)
    {
      XDOElement rowData =
        mSharedNodeFactory.createElement("RowData");
      dataValues.appendChild(rowData);
      Element tmpParent =
        helper.makeAxisMeasure(mXslNodeFactory, j, false);
      rowData.appendChild(tmpParent);
    }
  }


  /**
   * Builds block > instream-foreign-object > variable `_XDOCHARTXML`, followed by a value-of. The
   * value-of calls the helper's SVG function with the chart context, the chart XML variable,
   * width, height, 0, the chart type and the output format. The three elements are pushed so that
   * nested visits append the chart XML inside the variable, and all three are popped afterwards.
   */
  public void visit(XDOChart node) throws XDOEngineException
  {
    preVisitProcess(node);
    XMLElement top = mModelMgr.peek();
    NodeList nodeList = node.getChildrenByTagName("Graph");
    // Only logs; processing continues even without a Graph child.
    if(nodeList==null||nodeList.getLength() ==0)
      sLog.warning("No graph chidren while visiting XDOChart.");
    // The helper receives the field type map from the visitor's state manager when one exists.
    ChartHelper ch = new ChartHelper(mXslNodeFactory);
    IModelStateManager mgr = mVisitor.getModelStateManager();
    if(mgr!=null)
      ch.setFieldTypeMap(mgr.getFieldTypeMap());
    XDOGraph graphNode = prepareGraphNode(node, ch);
    String gType = mGraph.getAttribute("graphType"); 
    // For BUBBLE and SCATTER, the first repeatWith under the first ColLabels is removed and
    // appended to the first RowLabels, so the repetition is driven by the rows.
    if("BUBBLE".equals(gType)||
       "SCATTER".equals(gType)){
      NodeList cols = graphNode.getElementsByTagName("ColLabels");
      NodeList rows = graphNode.getElementsByTagName("RowLabels");
      if(cols!= null && cols.getLength() > 0){
        Element col = (Element)cols.item(0);
        NodeList repts =((Element)cols.item(0)).getElementsByTagName("repeatWith");
        if(repts !=null && repts.getLength() > 0){
          Node  rept = col.removeChild( repts.item(0));
          Element row = ((Element)rows.item(0));
          row.appendChild(rept);
        }
      }
    }
    
    ch.needBaseTuple();
    String w = ch.getChartWidth();
    String h = ch.getChartHeight();    
    XDOElement instream =
      mFoNodeFactory.createElement("instream-foreign-object");

    // Content type is an attribute value template, taken from the `$_XDOCHARTTYPE` variable at run
    // time.
    instream.setAttribute("content-type","{$_XDOCHARTTYPE}");
    instream.setAttribute("width",w);
    instream.setAttribute("height",h);
    XDOElement var = mXslNodeFactory.createElement("variable");
    var.setAttribute("name","_XDOCHARTXML");    
    //find the parents of graph node.
    Element graphParent = (Element)graphNode.getParentNode();
    ch.setGraphNodeParent(graphParent); 
    // Width and height are inserted as they come from the helper, without quoting, between the
    // fixed variable arguments.
    String pval = ch.getSvgType()+"($_XDOCTX,$_XDOCHARTXML,"+w+", "+h+", 0, $_XDOCHARTTYPE, $_XDOOUTPUTFORMAT)";
    XDOElement valOf = mXslNodeFactory.createValueOfElement(pval, true);
    XDOElement block = mFoNodeFactory.createElement("block");
    // var ends on top, so `visit(XDOGraph)` finds it with peek and places the Graph inside
    // `_XDOCHARTXML`.
    mModelMgr.push(block);
    mModelMgr.push(instream);
    mModelMgr.push(var);
    top.appendChild(block);
    block.appendChild(instream);
    instream.appendChild(var);
    instream.appendChild(valOf);    
    ch.setBlockProperties(instream);
    // Dispatches to `visit(XDOGraph)`; the alt text is taken from the helper only after the whole
    // graph has been visited.
    graphNode.accept(this); 
    String altText = ch.getAltText();
    instream.setAttribute("xdofo:alt", altText);
    // Three pops match the three pushes above and leave the stack as it was on entry.
    mModelMgr.pop();
    mModelMgr.pop();
    mModelMgr.pop();          
      
    postVisitProcess(node);
  }


  /**
   * Appends the output Graph under the current top, which is the `_XDOCHARTXML` variable. It stays
   * on the stack while the children are explored, so LocalGridData finds it and its helper. A
   * missing `mGraph` is only logged.
   */
  @Override
  public void visit(XDOGraph node)
  {
    preVisitProcess(node);   
    if(mGraph ==null){
      sLog.warning("Graph node is not available!");
    }
    XMLElement parent = mModelMgr.peek();
    parent.appendChild(mGraph);
    mModelMgr.push(mGraph);
    explore(node);
    mModelMgr.pop();

    postVisitProcess(node);
  }


  /**
   * With bindings on both axes, takes the first binding of each and removes its last step. The row
   * parent is used unless `isMonotoneIncreasing` holds, in which case the column parent is used.
   * For example, "/DATA/G1/REGION" and "/DATA/G1/G2/YEAR" give "/DATA/G1" and "/DATA/G1/G2".
   * Otherwise the path comes from `XDOUtil.deriveBindingContextPath`. Both lookups also record the
   * bindings on the helper.
   */
  private String deriveChartContextPath(XDOLocalGridData node){
      List<String> rowLabelsBindings =
        getBindingFieldPaths(node, true);
      List<String> colLabelsBindings =
        getBindingFieldPaths(node, false);
      String ctxPath = "";
      if (rowLabelsBindings.size() > 0 && colLabelsBindings.size() > 0)
      {
        String sel1 = rowLabelsBindings.get(0);
        sel1 = sel1.substring(0, sel1.lastIndexOf("/"));
        String sel2 = colLabelsBindings.get(0);
        sel2 = sel2.substring(0, sel2.lastIndexOf("/"));
        ctxPath = sel1;
        if (XDOUtil.isMonotoneIncreasing(sel1, sel2))
          ctxPath = sel2;
      } else
      {
        ctxPath = XDOUtil.deriveBindingContextPath(node);
      }
      return ctxPath;
  }
  /**
   * Collects the select of every binding under the first RowLabels or ColLabels child, in document
   * order. It flags a date-typed binding for the time axis, and stores the list on the helper of
   * the element on top of the stack. With no such section, an empty list is returned and still
   * stored.
   */
  private List<String> getBindingFieldPaths(XDOLocalGridData node,
                                            boolean isRow)
  {
    Map<String, String> fieldTypes = mModelMgr.getFieldTypeMap();
    List<String> li = new ArrayList<String>();
    NodeList nodelist =
      isRow ? node.getChildrenByTagName("RowLabels") : node.getChildrenByTagName("ColLabels");
    if (nodelist.getLength() > 0)
    {
      XMLElement sectionLabel = (XMLElement)nodelist.item(0);
      NodeList bindings = sectionLabel.getElementsByTagName("binding");
      for (int j = 0; j < bindings.getLength(); j++)
      {
        String binding =
          ((Element)bindings.item(j)).getAttribute("select");
        li.add(binding);
        String fieldType = fieldTypes.get(binding);
        if ("date".equals(fieldType))
          bHasTimeAxis = true;        
      }
    }
    // Same helper that `visit(XDOLocalGridData)` reads, held on the output Graph element on top of
    // the stack.
    ChartHelper chartHelper =
      (ChartHelper)((XDOElement)mModelMgr.peek()).getUserObject();
    if (isRow)
      chartHelper.setRowBindings(li);
    else
      chartHelper.setColBindings(li);
    return li;
  }
  
  /**
   * Fills the shared helper in this order: field types, bindings and context path, then column
   * dimension info, row dimension info and measure info. It then creates the output LocalGridData
   * carrying the helper. Next it computes the filtered select from the chart predicates, merged
   * with the predicates the enclosing repeater leaves unused. After that it inserts the context
   * and separator variables and sets the row and column counts. Last, it explores the children
   * with LocalGridData on top.
   */
  @Override
  public void visit(XDOLocalGridData node)
  {
    preVisitProcess(node);
    XDOElement parent = (XDOElement)mModelMgr.peek();       
    ChartHelper chartHelper =
      (ChartHelper)parent.getUserObject();
    Map<String, String> fieldTypes = mModelMgr.getFieldTypeMap();
    chartHelper.setFieldTypes(fieldTypes);
    String ctxPath = deriveChartContextPath(node);
    NodeList colLabels = node.getChildrenByTagName("ColLabels");
    if (colLabels != null && colLabels.getLength() > 0)
    {
      if (colLabels.item(0) instanceof XDOColLabels)
        chartHelper.populateDimensionInfo((XDOColLabels)colLabels.item(0),
                                          false);
    }
    NodeList rowLabels = node.getChildrenByTagName("RowLabels");
    if (rowLabels != null && rowLabels.getLength() > 0)
    {
      if (rowLabels.item(0) instanceof XDORowLabels)
        chartHelper.populateDimensionInfo((XDORowLabels)rowLabels.item(0),
                                          true);
    }
    NodeList dataVlues = node.getChildrenByTagName("DataValues");
    if (dataVlues != null && dataVlues.getLength() > 0)
    {
      if (dataVlues.item(0) instanceof XDODataValues)
        chartHelper.populateMeasureInfo((XDODataValues)dataVlues.item(0));
    }
    XDOElement localGridData =
      mChartNodeFactory.createElement("LocalGridData");
    localGridData.setUserObject(chartHelper);
    // The date format is fixed rather than taken from the field.
    if(this.bHasTimeAxis){      
      localGridData.setAttribute("timeAxis","true");
      localGridData.setAttribute("dateFormat","YYYY-MM-DD");      
    }
    Map<String, String> mergedPredMap =
      XDOFilterHelper.createPredicateMap(mChart, null, null, fieldTypes);
    String currRepeaterRef = null;
    String currRepeaterCtxPath =
      RepeaterHelper.getCurrentRepeaterContextPath(mChart);
    // A repeater reference is looked up only inside a repeater with a non-empty context path.
    if (currRepeaterCtxPath != null && currRepeaterCtxPath.length() > 0)
      currRepeaterRef =
          RepeaterHelper.getCurrentReference(mChart);
    Map<String, String> unused = RepeaterHelper.getUnusedPredicateMap(mChart,
                                                                      currRepeaterCtxPath,
                                                                      fieldTypes);
    mergedPredMap = XDOFilterHelper.mergePredicateMap(mergedPredMap, unused);
    String sel = XDOFilterHelper.getFilteredContextualPath(mergedPredMap,
                                                           ctxPath, true,
                                                           currRepeaterCtxPath,
                                                           currRepeaterRef);
    // Only a non-empty predicate map is handed to the helper.
    if(mergedPredMap != null && mergedPredMap.size()>0)
      chartHelper.setUnusedPredicateMap(mergedPredMap);
    //reset ctxPath as the repeater context path
    if (currRepeaterCtxPath != null &&
        XDOUtil.isMonotoneIncreasing(ctxPath, currRepeaterCtxPath))
      ctxPath = currRepeaterCtxPath;
    
    chartHelper.setChartModelContextPath(ctxPath);
    // Must be set before `preProcessRowAndColumnSections`, because `processDimension` reads and
    // rewrites its select.
    mCtxVar = getContextVariable();
    //find the parents of graph node.
    Element graphParent = (Element)parent.getParentNode();
    chartHelper.setGraphNodeParent(graphParent);   
    // Captured once, so each `insertBefore` below places its element ahead of the same node. The
    // resulting order is context variable, X_SEP, Y_SEP, then the original first child. A null
    // first child makes `insertBefore` append.
    Node firstChild = graphParent.getFirstChild();
    if (ctxPath != null && ctxPath.length() > 0)
    {
      // The context variable is placed only when there is a non-empty path, even though its select
      // is set in every case.
      graphParent.insertBefore(mCtxVar, firstChild);
    }
    int colDim = chartHelper.getColumnDimension();
    int rowDim = chartHelper.getRowDimension();
    Element ySep = chartHelper.getYSeparator();
    // Two or more column dimensions need a separator; the default is the literal '-', and it is
    // saved on the helper for later use.
    if(colDim > 1 && ySep == null ){
      ySep = mXslNodeFactory.createVariableWithNameAndSelect("Y_SEP","'-'");
      chartHelper.setYSeparator(ySep);
    }    
    Element xSep = chartHelper.getXSeparator();
    // A separator already held by the helper is preferred; the default '-' is made only for two or
    // more row dimensions.
    if(xSep != null){
      graphParent.insertBefore(xSep, firstChild);
    }
    else if(rowDim > 1){
      xSep = mXslNodeFactory.createVariableWithNameAndSelect("X_SEP","'-'");       
      graphParent.insertBefore(xSep, firstChild);
    }
    if(ySep != null)
      graphParent.insertBefore(ySep, firstChild);
    String path = null;
    // Set before the row and column sections are processed, since `processDimension` appends the
    // node filter to this select.
    mCtxVar.setAttribute("select", sel);
    preProcessRowAndColumnSections(parent, localGridData, chartHelper);
    // Pushed so the label and data-value visits find LocalGridData and its helper with peek.
    mModelMgr.push(localGridData);
    explore(node);
    mModelMgr.pop();
    postVisitProcess(node);
  }


  /**
   * Without a row dimension, writes static or per-measure labels. Otherwise it writes one label
   * per row tuple by looping over `$r-tuples/tuple`, the variable inserted by
   * `handleRowOrColumnFilter`.
   */
  @Override
  public void visit(XDORowLabels node) throws XDOEngineException
  {
    XDOElement rowLabels =
      mSharedNodeFactory.createElement("RowLabels");
    XDOElement top = (XDOElement)mModelMgr.peek();
    top.appendChild(rowLabels);
    ChartHelper helper = (ChartHelper)top.getUserObject();
    rowLabels.setUserObject(helper);
    int dim = helper.getRowDimension();
		if (dim==0)
		 {
       processChildLabel(rowLabels, node);
		 }
    else {
			Element label = helper.makeRowLabel(mXslNodeFactory, dim);
			Element forEach =
        mXslNodeFactory.createElementWithSelect("for-each", "$r-tuples/tuple");
			forEach.appendChild(label);
			rowLabels.appendChild(forEach);
		}
  }

  /**
   * Column counterpart of the row-label visit, looping over `$c-tuples/tuple` when a column
   * dimension exists.
   */
  @Override
  public void visit(XDOColLabels node) throws XDOEngineException
  {
    XDOElement colLabels =
      mSharedNodeFactory.createElement("ColLabels");
    XDOElement top = (XDOElement)mModelMgr.peek();
    top.appendChild(colLabels);
    ChartHelper helper = (ChartHelper)top.getUserObject();
    colLabels.setUserObject(helper);
    int dim = helper.getColumnDimension();
		if (dim==0)
		 {
       processChildLabel(colLabels, node);
		 }
    else{
			Element label = helper.makeColumnLabel(mXslNodeFactory);
			Element forEach =
        mXslNodeFactory.createElementWithSelect("for-each", "$c-tuples/tuple");
			forEach.appendChild(label);
			colLabels.appendChild(forEach);
		}    
  }

  /**
   * With no measure, the chart shape is logged and nothing is added. With row dimensions, each row
   * tuple yields a RowData. If column dimensions also exist, each column tuple yields a Cell that
   * sums the first measure over the row's bound tuples whose members match that column's values.
   * Without column dimensions, each measure becomes a Cell of `number(...)`. With no row
   * dimension, `populateDataValuesWithRowData` gives one RowData per measure.
   */
  @Override
  public void visit(XDODataValues node) throws XDOEngineException
  {

    XDOElement parent = (XDOElement)mModelMgr.peek();
    ChartHelper chartHelper =
      (ChartHelper)parent.getUserObject();       
    int colDim = chartHelper.getColumnDimension();
    int rowDim = chartHelper.getRowDimension();
    int numMeasure = chartHelper.getNumMeasures();
    String chartInfo = "Col: "+colDim+", Row: "+rowDim+", Measure: "+numMeasure;
    XDOElement dataValues = mSharedNodeFactory.createElement("DataValues");    
    if(numMeasure<1){      
      sLog.warning(chartInfo);
      return;
    } 
    dataValues.setUserObject(chartHelper); 
    if (numMeasure == 0)
    {
       String str = "No measure element is available!";
       sLog.warning(str+" when visiting XDODataValues.");
    } 
    else
    {

      parent.appendChild(dataValues);
      if (rowDim > 0)
      {
        //nested row data values
        XDOElement rowData = mSharedNodeFactory.createElement("RowData");
        Element forEach =
          mXslNodeFactory.createElementWithSelect("for-each",
                                                  "$r-tuples/tuple");
        dataValues.appendChild(forEach);

        //populate cell elements
        int c_dim = chartHelper.getColumnDimension();
        if (c_dim > 0)
        {
          XDOElement cell = mSharedNodeFactory.createElement("Cell");
          Element colForEach =
            mXslNodeFactory.createElementWithSelect("for-each",
                                                    "$c-tuples/tuple");
          rowData.appendChild(colForEach);
          // `bind_set` is declared inside the row loop, so the column loop filters only the tuples
          // bound to the current row.
          String tMember = Chart.TUPLE_MEMBER[rowDim];
          Element bindVar =
            mXslNodeFactory.createVariableWithNameAndSelect("bind_set",
                                                            tMember +
                                                            "/tuple");
          forEach.appendChild(bindVar);
          //create variable col_val_x element for each column dimension
          String filterStr = "";
          // For example, with two column dimensions the filter becomes "TUPLE_MEMBER[0]=
          // $col_val_1 and TUPLE_MEMBER[1]= $col_val_2", using the member names held in that
          // array.
          for (int j = 0; j < c_dim; j++)
          {
            String varName = "col_val_" + (j + 1);
            Element colVar =
              mXslNodeFactory.createVariableWithNameAndSelect(varName,
                                                              Chart.TUPLE_MEMBER[j]);
            colForEach.appendChild(colVar);
            filterStr =
                filterStr + Chart.TUPLE_MEMBER[j] + "= $" + varName;
            if (j < c_dim - 1)
            {
              filterStr = filterStr + " and ";
            }
          }
          // The Cell follows the `col_val_n` variables, so they are already declared where the sum
          // uses them.
          colForEach.appendChild(cell);
          String measureArg =
            "$bind_set[" + filterStr + "]/" + Chart.MEASURE_MEMBER[0];
          // Only `MEASURE_MEMBER[0]` is summed, however many measures exist.
          String func = "sum";
          Element aggrMeaure =
            mXslNodeFactory.createValueOfElement(func + "(" + measureArg + ")",
                                                        false);
          cell.appendChild(aggrMeaure);

        } else
        {
          for (int k = 0; k < numMeasure; k++)
          {
            XDOElement cell =
              mSharedNodeFactory.createElement("Cell");
            rowData.appendChild(cell);
            String mVal = Chart.MEASURE_MEMBER[k];
            cell.appendChild(mXslNodeFactory.createValueOfElement("number(" +
                                                                       mVal +
                                                                       ")",
                                                                       false));
          }
        }
        // RowData is added after `bind_set`, so the variable is declared before the cells refer to
        // it.
        forEach.appendChild(rowData);
      } else
      {
        populateDataValuesWithRowData(chartHelper, dataValues);
      }

    }
  }

  /**
   * Image size nodes produce no output here; they are only logged.
   */
  @Override
  public void visit(XDOImageSize node)
  {
    sLog.warning("XDOChartVisitor is visiting " + node.getTagName()+" !");
  }

  /**
   * Cells produce no output in this visitor; the visit only logs.
   */
  @Override
  public void visit(XDOCell node)
  {    
    sLog.warning("Visiting XDOCell with XDOChartVisitor!");
  }
}
