package oracle.xdo.template.online.engine.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.TreeSet;
import java.util.logging.Logger;

import oracle.xdo.template.online.common.XDOEngineException;
import oracle.xdo.template.online.common.XDOLoggerManager;
import oracle.xdo.template.online.model.api.IModelStateManager;
import oracle.xdo.template.online.model.chart.ChartNodeFactory;
import oracle.xdo.template.online.model.chart.XDOGraph;
import oracle.xdo.template.online.model.chart.XDOLocalGridData;
import oracle.xdo.template.online.model.dom.XDOBinding;
import oracle.xdo.template.online.model.dom.XDOBold;
import oracle.xdo.template.online.model.dom.XDOBr;
import oracle.xdo.template.online.model.dom.XDOCell;
import oracle.xdo.template.online.model.dom.XDOColumnCell;
import oracle.xdo.template.online.model.dom.XDODiv;
import oracle.xdo.template.online.model.dom.XDOFont;
import oracle.xdo.template.online.model.dom.XDOFooter;
import oracle.xdo.template.online.model.dom.XDOHeader;
import oracle.xdo.template.online.model.dom.XDOHeaderCell;
import oracle.xdo.template.online.model.dom.XDOIMG;
import oracle.xdo.template.online.model.dom.XDOItalic;
import oracle.xdo.template.online.model.dom.XDONodeFactory;
import oracle.xdo.template.online.model.dom.XDOObject;
import oracle.xdo.template.online.model.dom.XDOPara;
import oracle.xdo.template.online.model.dom.XDOProperty;
import oracle.xdo.template.online.model.dom.XDORepeatSection;
import oracle.xdo.template.online.model.dom.XDOSpan;
import oracle.xdo.template.online.model.dom.XDOTextBox;
import oracle.xdo.template.online.model.dom.XDOUnderline;
import oracle.xdo.template.online.model.fo.FoBlock;
import oracle.xdo.template.online.model.fo.FoFlow;
import oracle.xdo.template.online.model.fo.FoNodeFactory;
import oracle.xdo.template.online.model.fo.FoStaticContent;
import oracle.xdo.template.online.model.shared.XDOColLabels;
import oracle.xdo.template.online.model.shared.XDODataValues;
import oracle.xdo.template.online.model.shared.XDODocument;
import oracle.xdo.template.online.model.shared.XDOElement;
import oracle.xdo.template.online.model.shared.XDORowLabels;
import oracle.xdo.template.online.model.shared.XDOSharedNodeFactory;
import oracle.xdo.template.online.model.util.BaseNodeHelper;
import oracle.xdo.template.online.model.util.RepeaterHelper;
import oracle.xdo.template.online.model.util.TextBoxHelper;
import oracle.xdo.template.online.model.util.XDODataUtility;
import oracle.xdo.template.online.model.util.XDOFilterHelper;
import oracle.xdo.template.online.model.util.XDOModelStateManager;
import oracle.xdo.template.online.model.util.XDONodeInterface;
import oracle.xdo.template.online.model.util.XDOUtil;
import oracle.xdo.template.online.model.util.XDOVisitor;
import oracle.xdo.template.online.model.xsl.XslNodeFactory;
import oracle.xdo11g.parser.v2.XMLDocument;
import oracle.xdo11g.parser.v2.XMLElement;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Entity;
import org.w3c.dom.EntityReference;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Notation;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

public abstract class XDOAbstractNodeVisitor extends XDOVisitor implements XDODocument.Visitor,
  XDOElement.Visitor, XDODataValues.Visitor, XDOColLabels.Visitor, XDORowLabels.Visitor,
  XDOCell.Visitor, XDOHeaderCell.Visitor, XDOColumnCell.Visitor, XDOLocalGridData.Visitor,
  XDOBinding.Visitor, XDOIMG.Visitor, XDODiv.Visitor,
  XDOSpan.Visitor, XDOPara.Visitor, XDOBold.Visitor,
  XDOItalic.Visitor, XDOUnderline.Visitor, XDOFont.Visitor,
  XDOBr.Visitor, XDOTextBox.Visitor,
  XDOObject.Visitor, XDORepeatSection.Visitor, XDOProperty.Visitor {

  protected XDOModelStateManager mModelMgr;
  protected boolean bShowAttributes = true;
  protected String cachedText = null;
  protected String mDefaultFontSize = "10pt";
  protected static Logger sLog = XDOLoggerManager.getLogger("oracle.xdo.template.online.engine.util");

  protected FoNodeFactory mFoNodeFactory;
  protected XslNodeFactory mXslNodeFactory;
  protected XDONodeFactory mXDONodeFactory;
  protected ChartNodeFactory mChartNodeFactory;
  protected XDOSharedNodeFactory mSharedNodeFactory;
  protected XMLDocument mXslfoDoc = null;
  
  List<XDOElement> mRepeatSections = new ArrayList<XDOElement>();
  protected XDOElement mRoot = null;

  /**
   * Interactive-only properties that are left out of the formatted output. The set is shared by
   * all instances and filled once when the class loads.
   */
  private static Set<String> mPropertyExclusionFilter = new TreeSet<String>();
  static {
    mPropertyExclusionFilter.add("interactive-show-all");
    mPropertyExclusionFilter.add("show-interactive-colexp");
    mPropertyExclusionFilter.add("interactive-max-connections");
  }

  protected XDOAbstractNodeVisitor() {
  }
  
  public static boolean isFoExcludedProperty(String propertyKey) {
      return mPropertyExclusionFilter.contains(propertyKey);
  }

  protected XDOAbstractNodeVisitor(IModelStateManager model) {
    super(model);
    mModelMgr = (XDOModelStateManager) model;
    mFileWriter = mModelMgr.getFileWriter();
    setIndent(model.getIndent());

    mFoNodeFactory = (FoNodeFactory) mModelStateManager.getFoNodeFactory();
    mXslNodeFactory = (XslNodeFactory) mModelStateManager.getXslNodeFactory();
    mXDONodeFactory = (XDONodeFactory) mModelStateManager.getXDONodeFactory();
    mSharedNodeFactory =
        (XDOSharedNodeFactory) mModelStateManager.getSharedNodeFactory();
    mChartNodeFactory = (ChartNodeFactory) mModelStateManager.getChartNodeFactory();
    mModelMgr = (XDOModelStateManager) mModelStateManager;
    mXslfoDoc = mModelMgr.getXslfoDocumentNode();
  }

  public int getNumberOfRepeatSections() {
    return mRepeatSections.size();
  }

  public void setRootNode(XDOElement root) {
    mRoot = root;
  }

  public XDOElement getRootNode() {
    return mRoot;
  }


  public XDOModelStateManager getModelStateManager() {
    return mModelMgr;
  }

  /**
   * Finds the first child node with matching name under the given parent
   * @param node
   * @param name
   * @return
   * @throws XDOEngineException
   */
  protected Node getFirstChildByName(Node node, String name) throws XDOEngineException {
    // A null parent or a parent with no children throws. Children that exist but have no match
    // return null instead.
    if(node == null) 
      throw new XDOEngineException("Current node " + name + " is null!");
      
    Node n = node.getFirstChild();

    if(n == null) {
        String errMsg = "Required child elements " + name + " from parent " + node.getNodeName() + " are missing! ";
        sLog.warning(errMsg);
        throw new XDOEngineException(errMsg);
    }
    
    Node result = null;
    
    // find the child with the correct name
    while(n != null) {
      if( n.getNodeName().equals(name) ) {
        result = n;
        break;
      } else n = n.getNextSibling();
    }

    return result;
  }

  protected XDOElement makeCell(String selectPath) {
      XDOElement cell = mSharedNodeFactory.createElement("Cell");

      XDOElement valOf = mXslNodeFactory.createElement("value-of");
      cell.appendChild(valOf);
      valOf.setAttribute("select", selectPath);

      return cell;
  }

  /**
   * Visits each child of the current node, and delegate the visit() call
   * to each child node.
   * @param node current node that is being visited
   */
  public void explore(Node node) {
    // Only element children are dispatched. Text, comments and other node types are passed over.
    Node child = node.getFirstChild();
    try {
      while (child != null) {
        if(child.getNodeType() == Node.ELEMENT_NODE)
          ((XDONodeInterface) child).accept(this);
        child = child.getNextSibling();
      }
    } catch (Exception e) {
      e.printStackTrace();
      String childParentName = child.getParentNode().getNodeName();
      String childName = child.getNodeName();
      if( "Cell".equals(childName) && !"Row".equals(childParentName) ) {
        sLog.warning("Current Node: " + childName);
        sLog.warning("Parent Node: " + childParentName);
      } else {
        sLog.severe("Exploring failed at " + node.getNodeName() + ", for child " + childName);
      }
    }
  }
  
  /**
   * Raises mLevel for the children. It must be paired with postVisitProcess, which lowers it
   * again, to keep the indentation balanced.
   */
  protected void preVisitProcess( Node node ) {
    // add start tag
    String tag = node.getNodeName();

    // add anything that needs to be displayed for nodes (not docs)
    String suffix = ">";
    // Document nodes carry no attributes, so only element tags get the attribute list.
    if (node.getNodeType() != Node.DOCUMENT_NODE && bShowAttributes)
      suffix = getAttributes( (XDOElement) node) + suffix;

    tag = "<" + tag + suffix;

    tag = indentation(tag);
    mLevel++;
  }
    
  protected void postVisitProcess( Node node ) {
    // add end tag
    mLevel--;
    String tag = node.getNodeName();
    tag = "</" + tag + ">";
    tag = indentation(tag);    
  }
    
  public void visit(XDOElement node) {
	  sLog.finer("Visiting XDOElement node...");
  }

  public void visit(ProcessingInstruction node) {
    sLog.warning("Visiting ProcessingInstruction...");
    // ignore for now
  }

  public void visit(Element node) {
    sLog.warning("Visiting Element...");
    // ignore for now
  }

  public void visit(Text node) {
    sLog.warning("Visiting Text node...");
    // ignore for now
  }

  public void visit(Attr node) {
    sLog.warning("Visiting Attr node...");
    // nothing right now
  }

  public void visit(Comment node) {
    sLog.warning("Visiting Comment node...");
    // ignore for now
  }

  public void visit(CharacterData node) {
    sLog.warning("Visiting CharacterData node...");
    // ignore for now
  }

  public void visit(CDATASection node) {
    sLog.warning("Visiting CDATASection node...");
  }

  public void visit(DocumentType node) {
    sLog.warning("Visiting DocumentType...");
    // ignore for now
  }

  public void visit(DocumentFragment node) {
    sLog.warning("Visiting DocumentFragment...");
    // ignore for now
  }

  public void visit(Entity node) {
    sLog.warning("Visiting Entity...");
    // ignore for now
  }

  public void visit(EntityReference node) {
    sLog.warning("Visiting EntityReference...");
    // ignore for now
  }

  public void visit(Notation node) {
    sLog.warning("Visiting Notation...");
    // ignore for now
  }

  public void visit(XDOObject node) {
    sLog.warning("Visiting XDOObject...Should not be called!");
  }

  public void visit( XDOIMG node ) {
    sLog.finer("Visiting XDOIMG in XDOAbstractVisitor...");
    // The helper is taken from the element on top of the model stack, falling back to the image
    // node's own user object. Without a TextBoxHelper, nothing is emitted.
    XDOElement bl = (XDOElement) mModelMgr.peek();
    Object obj = bl.getUserObject();

    // need to process page number, page total, date, and time items here
    if(obj == null) {
    	obj = node.getUserObject();
    }
    TextBoxHelper helper = (obj instanceof TextBoxHelper) ? (TextBoxHelper) obj : null;

    String cl = node.getAttribute("class");
    if (helper != null && cl != null && cl.length() > 0) {
      // need to output page numbers, etc.
      Stack<String> fontStack = helper.getFontSizeStack();
      // Uses the innermost font size on the helper's stack. An empty stack or empty value falls
      // back to mDefaultFontSize ("10pt").
      String fntSize = fontStack.isEmpty() ? null : helper.getFontSizeStack().peek();
      
      if(fntSize == null || fntSize.length() == 0) fntSize = mDefaultFontSize;

      // Both class names map to a citation of the last-page id, which renders the total page
      // count.
      if (cl.indexOf("inline_obj_page_total") >= 0 ||  cl.indexOf("inline_obj_num_pages") >= 0) {

        // load last page number XSL code here
        Element elem = mXslfoDoc.createElement("fo:page-number-citation");
        elem.setAttribute("ref-id", "xdofo:lastpage-joinseq");
        bl.appendChild(elem);

        elem.setAttribute("font-size", fntSize);
      } else if (cl.indexOf("inline_obj_page_number") >= 0) {
        Element pg = mXslfoDoc.createElement("fo:page-number");
        bl.appendChild(pg);
        pg.setAttribute("font-size", fntSize);

      } else {
        String fm = null;
        String style = "ms";
        boolean isDateFormat = false;
        if (cl.indexOf("inline_obj_date") >= 0) {
          fm = helper.getDateFormatMask();
          style = helper.getDateFormatStyle();
          isDateFormat = true;
        } else {
          if (cl.indexOf("inline_obj_time") >= 0) {
            fm = helper.getTimeFormatMask();
          }
          // Any class other than date gets the time format style. The format mask is set only for
          // the time class, so other classes emit nothing.
          style = helper.getTimeFormatStyle();
        }

        if (fm != null) {
          Element inline = mXslfoDoc.createElement("fo:inline");
          inline.setAttribute("font-size", fntSize);
          bl.appendChild(inline);
          String formatFunc = "xdoxslt:ms_format_date";
          // Only the style "oracle" switches to the Oracle-style formatter. Every other style uses
          // the MS-style one.
          if( style.equals("oracle"))
            formatFunc = "xdoxslt:xdo_format_date";
          
          // For a mask MM/dd/yyyy with the default style, this produces
          // xdoxslt:ms_format_date($_XDOXSLTCTX, xdoxslt:sysdate_as_xsdformat(), 'MM/dd/yyyy').
          String sel =
            formatFunc + "($_XDOXSLTCTX, xdoxslt:sysdate_as_xsdformat(), '" + fm +
            "')";

          Element valOf = mXslfoDoc.createElement("xsl:value-of");
          valOf.setAttribute("select", sel);
          valOf.setAttribute("xdofo:field-name", sel);

          inline.appendChild(valOf);
        }
      }
    } else
      sLog.warning("No page number, page total, date, or time is defined.");
  }

  public void visit( XDOBinding node ) {
    sLog.warning("Visiting XDOBinding...");
  }

  public void visit( XDODataValues node ) throws XDOEngineException {
    sLog.warning("Visiting XDODataValues...");
  }

  /**
   * The result starts and ends with a space. For example, a="1" b="2" gives ' a="1" b="2" ', which
   * fits straight between the tag name and ">".
   */
  protected String getAttributes(XDOElement elem) {
    // handle attributes
    String attrs = " ";
    NamedNodeMap nl = elem.getAttributes();
    int len = nl.getLength();

    for (int j = 0; j < len; j++) {
      Attr at = (Attr) nl.item(j);
      if (at != null)
        attrs += at.getName() + "=\"" + at.getValue() + "\" ";
    }

    return attrs;
  }

  public void visit( XDORowLabels node ) throws XDOEngineException {
    // do nothing - let derived class handle this
  }

  public void visit( XDOColLabels node ) throws XDOEngineException {
    // do nothing - let derived class handle this
  }

  public void visit( XDOCell node ) {
    // do nothing - let derived class handle this
  }

  public void visit( XDOHeaderCell node ) {
    // do nothing - let derived class handle this
  }

  public void visit( XDOColumnCell node ) {
    // do nothing - let derived class handle this
  }

  public void visit( XDODiv node ) {
    // do nothing - let derived class handle this
  }

  public void visit( XDOSpan node ) {
    // do nothing - let derived class handle this
  }

  public void visit( XDOBold node ) {
    // do nothing - let derived class handle this
  }

  public void visit( XDOPara node ) {
    // do nothing - let derived class handle this
  }

  public void visit( XDOItalic node ) {
    // do nothing - let derived class handle this
  }

  public void visit( XDOUnderline node ) {
    // do nothing - let derived class handle this
  }

  public void visit( XDOFont node ) {
    // do nothing - let derived class handle this
  }

  public void visit( XDOTextBox node ) {
    // do nothing - let derived class handle this
  }

  public void visit( XDOBr node ) {
    // do nothing - let derived class handle this
  }

  public abstract void visit( XDONodeInterface node );
    
  public abstract void visit( Document node );

  public void visit( XDOGraph node ) {
    sLog.warning("Visiting XDOGraph...");
  }

  public void visit( XDOLocalGridData node ) {
    sLog.warning("Visiting XDOLocalGridData...");
  }

  /**
   * Copies the Property children of the source node as attributes onto the
   * given cell (except the excluded key), and collects the other element
   * children.
   * @return the embedded non-Property elements
   */
  protected List processEmbeddedItems(XDOElement srcNode, XDOElement cell,
                                      String exclude) {
    // Text nodes are skipped, Property children become attributes on the cell, and other element
    // children are returned in document order.
    List embList = new ArrayList();
    Node n = srcNode.getFirstChild();

    while (n != null) {
        
        if (n.getNodeType() == Node.TEXT_NODE) {
            n = n.getNextSibling();
            continue;
        }
        // width and height are converted to output units, padding, border and margin may be
        // compound measures, and every other value is copied unchanged.
        if (n.getNodeName().equals("Property")) {
            XDOElement prop = (XDOElement)n;
            String name = prop.getAttribute("key");
            String val = prop.getAttribute("value");
            
            // width and height get a dpi conversion
            if ((name != null) && (name.equals("width") || name.equals("height")))
                val = BaseNodeHelper.dpiConversion(val);
            // padding, margin and border may hold compound measures
            else if (name.equals("padding") || name.equals("border") || name.equals("margin"))
                val = XDODataUtility.convertCompoundMeasure(val);
                
            // Add the attribute unless it is the excluded one
            if (exclude == null || !exclude.equals(name))
                cell.setAttribute(name, val);
        } else if (n != null && n.getNodeType() == Node.ELEMENT_NODE)
            embList.add(n);
        n = n.getNextSibling();
    }

    return embList;
  }   

  /**
   * Returns the value of the first Property whose key matches, or null when none does.
   */
  protected String getPropertyValueByKey(XDOElement srcNode, String keyName) throws XDOEngineException {
      NodeList nl = srcNode.getChildrenByTagName("Property");
      int len = nl.getLength();
            
      for(int i = 0; i < len; i++) {
          XDOElement prop = (XDOElement)nl.item(i);
          if(prop.getAttribute("key").equals(keyName))
              return prop.getAttribute("value");
      }
    
      return null; 
  } 
  
  /**
   * check if all the children of the passed in node is just a list of properties
   * 
   * @param elem
   * @return true if all the children of the node are Properties, false otherwise
   */
  protected boolean isLeafElement(XDOElement elem) {
    // An element with no children counts as a leaf. Non-element children such as text are ignored.
    NodeList nodeList = elem.getChildNodes();
    int len = nodeList.getLength();
    
    // go through all children and check if there is any visible Element
    // that's not "Properties"; remember a "title" property on the way
    for(int i = 0; i < len; i++) {
        Node node = nodeList.item(i);
 
        if(node instanceof XDOElement) {
            if(!((XDOElement)node).getTagName().equals("Property"))
                return false;
            // As a side effect, the value of a "title" property is stored in cachedText. A later
            // title overwrites an earlier one.
            if(((XDOProperty)node).getAttribute("key").equals("title"))
                cachedText = ((XDOProperty)node).getAttribute("value");
        }
    }
    
    return true;
  }

  public void visit( XDOProperty node ) {
    // Properties of headers, footers and pages are not applied to the element on top of the stack.
    Node propertyParent = node.getParentNode();
    if (propertyParent instanceof XDOHeader || propertyParent instanceof XDOFooter)
        return;
    if (node.getParentNode().getNodeName().equals("Page"))
        return;
    XDOElement elem = (XDOElement) mModelMgr.peek();
    String key = node.getAttribute("key");  
    String val = node.getAttribute("value");      
    
    // A filter is recorded on the owning helper instead of being written as an attribute.
    if ("filter".equals(key)) {
      Object helper = elem.getUserObject();
      if( helper instanceof BaseNodeHelper ) {
        ((BaseNodeHelper)helper).setNodeFilter( val );
      }
      return;
    }
    
    // Properties on a block directly inside static content or a flow are applied to that container
    // instead. The static-content height and first/last-page flags are skipped entirely.
    if (elem instanceof FoBlock) {
        Node parent = elem.getParentNode();
        if ((parent instanceof FoStaticContent) || (parent instanceof FoFlow)) {                
            if (parent instanceof FoStaticContent && 
            	   ("height".equals(key) ||  "showInFirstPage".equals(key) || "showInLastPage".equals(key))) {
            	// these static content properties are not set as attributes here
            	return;
           }
            
            elem = (XDOElement) parent;
        } 
    }
    
    // A page break before is not copied as an attribute here. The repeat-section visit emits page
    // breaks as a conditional block.
    if ("break-before".equals(key) && "page".equals(val)) {
        return;
    }
    
    // Empty or missing values are dropped, so no empty attribute is written.
    if (val == null || val.length() == 0)
        return;

    if ("height".equals(key) || "width".equals(key)) {
        val = BaseNodeHelper.dpiConversion(val);
    }
         
    // Date format, time format and display keys are settings, not output attributes, so they are
    // not copied. The key "alt" is written in the xdofo namespace.
    if(!key.startsWith("dateFormat") && !key.startsWith("timeFormat") && !key.startsWith("display")) {
    	if("alt".equals(key)) {
    		key = "xdofo:alt";
    	}
    	elem.setAttribute(key, val);
    }
  }   

  private XDOElement createRepeater(XDORepeatSection node) {
      XDOBinding bd = node.getValidBinding();
      String bindField = bd != null ? bd.getAttribute("select") : null;
      String val = node.getAttribute("group");
      String sortSel = null;
      String sortOrder = "";
      boolean bSort = false;

      if (bindField == null) {
          sLog.warning("No binding is specified for " + node.getNodeName() + "!");
      } else {
          sortSel = bd.getAttribute("sorting");
          sortOrder = bd.getAttribute("sortOrder");
          bSort = (sortSel != null && sortSel.equals("true"));
      }

      // Correct the order if the sort order is not "ascending/descending" while
      // also need to adjust the "sort" flag if necessary
      if ("ascending".equals(sortOrder) || "descending".equals(sortOrder))
          bSort = true;
      else if (bSort)
          sortOrder = "ascending";

      // group is a string "true" or "false" value
      boolean bGroup = val.equals("true");

      // for-each-group is there only if grouping is requested otherwise a
      // regular for-each will do the task
      String instruction = bGroup ? "for-each-group" : "for-each";

      // create the xsl:for-each section for grouping or not

      XDOElement repeatSection =
          mXslNodeFactory.createElement(instruction);
      Map<String, String> dataTypes = mModelMgr.getFieldTypeMap();
      XMLElement parentRepeater = RepeaterHelper.getFirstParentRepeater( node );
      // Grouping iterates over the node's own select path, while a plain repeat iterates over the
      // bound field.
      String repeatSel = bGroup ? node.getAttribute("select") : bindField;
      String currContext = repeatSel;
      // A top-level repeater filters its path on its own predicates. A nested one also merges the
      // parent's unused predicates and resolves the path relative to the parent's context.
      if (parentRepeater == null) {
          Map<String,String> mergedPredMap = XDOFilterHelper.createPredicateMap( node, null, null, dataTypes );
          repeatSel = XDOFilterHelper.getFilteredContextualPath( mergedPredMap, repeatSel,  
                                                                 true, repeatSel,
                                                                 repeatSel );          
      } else {
          String parentSel = RepeaterHelper.getCurrentRepeaterContextPath( parentRepeater );
          String currSelectRef = RepeaterHelper.getCurrentReference( parentRepeater );
          currContext = RepeaterHelper.getCurrentRepeaterContextPath(node);
          Map<String,String> unused = RepeaterHelper.getUnusedPredicateMap(node, parentSel, dataTypes );
          Map<String,String> mergedPredMap = XDOFilterHelper.createPredicateMap( node, null, null, dataTypes );
          mergedPredMap = XDOFilterHelper.mergePredicateMap( mergedPredMap, unused );
          repeatSel = XDOFilterHelper.getFilteredContextualPath( mergedPredMap, 
                                          currContext, true, parentSel, currSelectRef );
      }
      String groupBy = null;
      if (bindField != null) {
        // The binding is made relative to the current repeater context. The same relative path
        // serves as group-by and, when grouping, as the sort key.
        groupBy = XDOUtil.getContextualBinding(currContext, bindField);
          if (bGroup)
            repeatSection.setAttribute("group-by", groupBy);
      }
      repeatSection.setAttribute("select", repeatSel);

      // add sort to repeat section if necessary
      if (bSort) {
          // if grouping is on, then select should == group-by attribute
          if (groupBy != null)
            sortSel = groupBy;
          else
            sortSel = XDOUtil.getContextualBinding(currContext, sortSel);

          XDOElement s = mXslNodeFactory.createElement("sort");

          s.setAttribute("select", sortSel);
          s.setAttribute("order", sortOrder);
          
          Map<String, String> dataTypeMap = mModelMgr.getFieldTypeMap();
          String ty = dataTypeMap.get( bindField );
          // Only "number" and "date" field types set data-type. Any other type keeps the default
          // text sort, so "10" would sort before "9".
          if( "number".equals(ty) || "date".equals(ty) ) {
        	  s.setAttribute( "data-type", ty );
          }

          repeatSection.appendChild(s);
      }
      
      if( bd != null ) {
          String useCurrentGroup = bd.getAttribute("grouping");
          if(useCurrentGroup == null || useCurrentGroup.equals("false")) {
        	  sLog.fine("Not using group?");
          }
      }
       
      return repeatSection;
  }
    
  /**
   * handle the repeat section
   * @param node
   */
  public void visit(XDORepeatSection node) {
    preVisitProcess(node);

    XMLElement parent = mModelMgr.peek();
    String select = node.getAttribute("select");
    

    XDOElement repeatSection = null;
    // Preserve to support page break for repeat section
    XDOElement pageBreak = null;
    
    boolean bGroupDetailsInBlock = false;
    if(select != null && select.length() > 0) {
        repeatSection = createRepeater(node);
        mRepeatSections.add(repeatSection);

        //check if there's page break in here
        NodeList children = node.getChildrenByTagName("Property");

        int len = children.getLength();

        // go though all the properties, drop the excluded ones and
        // look for a page break
        List<Element> deleteItems = new ArrayList<Element>();
        for (int i = 0; i < len; i++) {
          XDOElement elem = (XDOElement) children.item(i);
          String key = elem.getAttribute("key");
          if(isFoExcludedProperty(key)){
              deleteItems.add(elem);
          }
          // "break-" is six characters long, so the length check guarantees that substring(0, 6)
          // cannot run past the end of the key.
          if (key.length() > 5 && key.substring(0, 6).equals("break-")) {
            // if this is not blank then we have a page break
            String val = elem.getAttribute("value");
            if ("page".equals(val)) {
                pageBreak = mFoNodeFactory.createElement("block");
                pageBreak.setAttribute(key, val);
                // Emits the page break before every iteration except the first, so the first row
                // does not start on a blank page.
                XDOElement test = mXslNodeFactory.createIfElementWithTestAndChild("position() != 1", pageBreak);
                repeatSection.appendChild(test);
              // Only the first page-break property is used. Properties after it are neither
              // checked for exclusion nor queued for deletion.
              break;
            }
          }
        }
        // Excluded properties are removed only after the loop ends, so the property list being
        // indexed does not change while it is walked.
        for(Element del: deleteItems){
            node.removeChild(del);
        }
        //end of processing page break
    } else {//if the for-each is not defined but with group by, need to add a group by as well
        // With no select, createRepeater builds the repeater from the binding alone. The group
        // details then need their own block, pushed below.
        repeatSection = createRepeater(node);
    	bGroupDetailsInBlock = true;
     }    

    // The repeater is attached to the current top of the stack and then becomes the new top, so
    // children explored next are appended inside it.
    parent.appendChild(repeatSection);
    mModelMgr.push(repeatSection);

    // The extra block is pushed after the repeater, so it must be popped before the repeater's own
    // pop below.
    if(bGroupDetailsInBlock) {//for group by without for-each, we need a block to carry group detail
	        XDOElement block = mFoNodeFactory.createElement("block");
	        repeatSection.appendChild(block);
	        mModelMgr.push(block);
     }

    //process children of the Repeater
    explore(node);

    // pop the extra block level, if one was added
    if(bGroupDetailsInBlock) {
      mModelMgr.pop();
    }    
    
    mModelMgr.pop();
    postVisitProcess(node);
  }   	
}
