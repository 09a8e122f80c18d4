/*
 * Provides a base for visitors that wrap a main node visitor. The constructor copies the main
 * visitor's model manager, attribute flag and node factories, so both build nodes through the same
 * factory objects. Generic node and document visits go to the wrapped visitor, while cell,
 * image-size and chart-data visits only log a warning. Each instance also holds an XSL variable
 * element named ctxSet with an optional context path, three sets of supported style property keys,
 * and prepareRowGroupSection, which builds the grouping cells and sum variables for a table's row
 * levels.
 */
package oracle.xdo.template.online.engine.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import oracle.xdo.template.online.common.XDOEngineException;
import oracle.xdo.template.online.common.XDOLoggerManager;
import oracle.xdo.template.online.model.chart.XDOImageSize;
import oracle.xdo.template.online.model.dom.XDOCell;
import oracle.xdo.template.online.model.dom.XDORepeatWith;
import oracle.xdo.template.online.model.shared.XDOColLabels;
import oracle.xdo.template.online.model.shared.XDODataValues;
import oracle.xdo.template.online.model.shared.XDOElement;
import oracle.xdo.template.online.model.shared.XDORowLabels;
import oracle.xdo.template.online.model.util.TableHelper;
import oracle.xdo.template.online.model.util.XDONodeInterface;

import org.w3c.dom.Document;

/**
 * A decorator around a main node visitor that shares its model manager and
 * node factories.
 */
public abstract class XDODecorator extends XDOAbstractNodeVisitor
{
  /**
   * Built once in the constructor; getContextVariable returns this same element every time.
   */
  XDOElement mCtxVariable = null;
  /**
   * Stays null until setContextPath is called, and hasContextSet treats null as no context;
   * setting null again makes it report false.
   */
  String mCtxPath = null;
  protected XDOAbstractNodeVisitor mVisitor;

  /*
   * A set of supported CSS and formatting property keys
   */
  protected Set<String> mPrpKeys;
  protected Set<String> mTblPrpKeys;
  /**
   * Box keys only: width, height, margin and the four borders, each also present in mPrpKeys.
   */
  protected Set<String> mDecorPrpKeys;
  
  /*
   * Flag to indicate whether to show attributes. Hide attributes when false.
   */
  protected boolean bShowAttributes = true;
  
  protected static Logger sLog = 
    XDOLoggerManager.getLogger("oracle.xdo.template.online.engine.util");
	
  /**
   * The factory and model-manager fields end up pointing at the same objects as the wrapped
   * visitor's; a null visitor throws NullPointerException at the first field read.
   */
  protected XDODecorator(XDOAbstractNodeVisitor visitor)
  {
    mVisitor = visitor;
    mModelMgr = mVisitor.mModelMgr;
    bShowAttributes = mVisitor.bShowAttributes; 

    mFoNodeFactory = mVisitor.mFoNodeFactory;
    mXslNodeFactory = mVisitor.mXslNodeFactory;
    mXDONodeFactory = mVisitor.mXDONodeFactory;
    mChartNodeFactory = mVisitor.mChartNodeFactory;
    mSharedNodeFactory = mVisitor.mSharedNodeFactory;

    String ctxVarName = "ctxSet";
    // Needs mXslNodeFactory, which is assigned just above; moving this before that assignment
    // would call a factory that is not yet set.
    mCtxVariable = mXslNodeFactory.createElement("variable");
    mCtxVariable.setAttribute("name", ctxVarName);
    // init builds all three key sets afresh on each construction.
    init();
  }
  
  public XDOElement getContextVariable()
  {
    return mCtxVariable;
  }
  
  public String getContextPath()
  {
    return mCtxPath;
  }
  
  protected String getContextVariableName()
  {
    // Reads the attribute on each call, so it reports ctxSet unless a caller renamed the element
    // returned by getContextVariable.
    return mCtxVariable.getAttribute("name");
  }
  
  public void setContextPath(String ctxPath)
  {
    mCtxPath = ctxPath;
  }
  public boolean hasContextSet()
  {
    return (mCtxPath != null);
  }
  
  public Set getPropertyKeys()
  {
    // Returns the live set, not a copy, so a caller adding or removing keys changes what this
    // decorator supports.
    return mPrpKeys;
  }
  
  public Set getDecorationPropertyKeys()
  {
    return mDecorPrpKeys;
  }
  
  // Default set of supported CSS properties
  private void init()
  {
    // The second add of color leaves the set unchanged, so mPrpKeys ends with 21 distinct keys and
    // mDecorPrpKeys with 7.
    mPrpKeys = new HashSet<String>();
    this.mDecorPrpKeys = new HashSet<String>();
    mPrpKeys.add("font-family");
    mPrpKeys.add("font-size");
    mPrpKeys.add("font-weight");
    mPrpKeys.add("font-style");
    mPrpKeys.add("background-color");
    mPrpKeys.add("color");
    mPrpKeys.add("padding");
    mPrpKeys.add("color");
    mPrpKeys.add("text-decoration");
    mPrpKeys.add("width");
    mPrpKeys.add("height");
    mPrpKeys.add("margin");
    mPrpKeys.add("border-top");
    mPrpKeys.add("border-bottom");
    mPrpKeys.add("border-left");
    mPrpKeys.add("border-right");
    
    this.mDecorPrpKeys.add("width");
    this.mDecorPrpKeys.add("height");
    this.mDecorPrpKeys.add("margin");
    this.mDecorPrpKeys.add("border-top");
    this.mDecorPrpKeys.add("border-bottom");
    this.mDecorPrpKeys.add("border-left");
    this.mDecorPrpKeys.add("border-right");
   
    // These alignment, function and format keys go only into mPrpKeys, not into mDecorPrpKeys.
    mPrpKeys.add("text-align");
    mPrpKeys.add("vertical-align");
    mPrpKeys.add("function");
    mPrpKeys.add("formatStyle");
    mPrpKeys.add("formatType");
    mPrpKeys.add("formatMask");

    // Table properties exclude the formatting attributes
    this.mTblPrpKeys = new HashSet<String>();
    // Copies mPrpKeys as it stands now, so it must follow every add above: 21 keys minus the 3
    // format keys leaves 18, and later changes to mPrpKeys do not reach this copy.
    mTblPrpKeys.addAll(mPrpKeys);
    mTblPrpKeys.remove("formatStyle");
    mTblPrpKeys.remove("formatType");
    mTblPrpKeys.remove("formatMask");
  }

  public Map getParameterMap()
  {
    // Reads through the model manager taken from the wrapped visitor in the constructor.
    return mModelMgr.getContext().getParameterMap();
  }
	
  public XDOAbstractNodeVisitor getMainNodeVisitor()
  {
    return mVisitor;
  }

  @Override
  public void visit(XDONodeInterface node)
  {
    // Generic node and document visits go straight to the wrapped visitor; this class adds nothing
    // to them.
    mVisitor.visit(node);
  }
  
  @Override
  public void visit(org.w3c.dom.Document node)
  {
    mVisitor.visit(node);
  }

  @Override
  public void visit(XDOCell node)
  {
    // No output is made for a cell here, and the call is not passed to the wrapped visitor, so a
    // subclass must override this to handle cells.
    sLog.warning("Visiting XDOCell at XDODecorator!");
  }
	
  public void visit(XDOImageSize node)
  {
    sLog.warning("Visiting XDOImageSize at XDODecorator!");
  }
	
  @Override
  public void visit(XDORowLabels node) throws XDOEngineException
  {
    // Like the cell case, chart label and data-value visits are neither handled nor forwarded,
    // only logged.
    sLog.warning("Visiting XDORowLabels at XDODecorator!");
  }
	
  @Override
  public void visit(XDOColLabels node) throws XDOEngineException
  {
    sLog.warning("Visiting XDOColLabels at XDODecorator!");
  }
	
  @Override
  public void visit(XDODataValues node) throws XDOEngineException
  {
    sLog.warning("Visiting XDODataValues at XDODecorator!");
  }
  
  public String completeRepeater(XDORepeatWith node,XDOElement repeater)
  {
    // Returns null after the warning, so callers get null unless a subclass overrides this.
    sLog.warning("Calling completeRepeater!");
    return null;
  }
  /**
   * This method prepares a row-group section.
   *
   * The sum variables for all row levels are appended to the table body, and
   * one group cell per row level is added to the returned row, beginning from
   * the outer-most level.
   * 
   * @param tBody the table body receiving the sum variable declarations
   * @param th the table helper describing the row repeaters
   * @param spanList receives the span count elements of each row level
   * @return the table row holding the group cells
   */
  public XDOElement prepareRowGroupSection(
                    XDOElement tBody, 
                    TableHelper th, 
                    List <List<XDOElement>> spanList)
  {
    // The row is only returned, not attached; the caller places it, while the sum variables below
    // go into tBody directly.
    XDOElement row = mFoNodeFactory.createElement("table-row");

    int rowLevels = th.getNumOfRowRepeaters(); // the number of row levels
    List<XDOElement> repts = th.getRowRepeaters(); 

    // rowSums is indexed 0 to rowLevels-1 below, so it needs at least rowLevels entries; rowSpans
    // is only passed on to getCellSpanCounts.
    String[] rowSpans = th.getRowSpans();
    String[] rowSums = th.getRowSums();

    // Prepare initial variables for all row group processing- according to row level
    for (int k = 0; k < rowLevels; k++)
    {
      // Each sum variable starts at number(0); with three levels tBody gets three declarations in
      // level order.
      XDOElement sumVar = 
          mXslNodeFactory.createVariableWithNameAndSelect(rowSums[k], "number(0)");
      tBody.appendChild(sumVar);
    }

    int j,k;
    // j counts from 1: repeaters, columns, column info and property maps take j-1, while
    // getPosVarAt and getRowSpanAt take j itself.
    for (j=1; j <= rowLevels; j++)
    {
      XDOElement rowRepeater = th.getRowRepeatersAt(j-1);
      String groupBy = rowRepeater.getAttribute("group-by");
      XDOElement child=null;

      XDOElement cell = null;
        // Type 110 builds the cell from the matching column and its info. Other types build a
        // complex cell, and only 120 has properties applied; any other type keeps an unstyled cell
        // after the warning.
        if (th.getHelperType() == 110)
        {
          XDOElement col = (XDOElement) th.getColumnList().get(j-1);            
          TableHelper.ColumnInfo colInfo = th.getColumnInfo(j-1);           
          cell = th.makeGroupCell(mFoNodeFactory,mXslNodeFactory, groupBy, col, colInfo);
        }
        else
        {
          cell = th.makeComplexCell(mFoNodeFactory, mXslNodeFactory, groupBy, true);        
          if (th.getHelperType() == 120)
          {
            Map prpMap = th.getPropertyMapAt(j-1,true);
            th.applyProperties(prpMap, cell);
          }
          else
            sLog.warning("Unsupported decorator type found!");
  
        }
                
                child = cell;                                                  
                // For type 110 the limit rises to rowLevels+1, so every level including the
                // innermost is wrapped, and outer levels also require the innermost position
                // variable to be 1. For other types the innermost level stays unwrapped and
                // unspanned.
                int testCnt=rowLevels;
                String extraTest = "";
                if (th.getHelperType() == 110)
                {
                  testCnt++;
                  if (j < rowLevels)
                    extraTest = " and $"+th.getPosVarAt(rowLevels)+"=1";
                }

                // Only the first row of each group renders the spanning cell
                if (j < testCnt)
                {
                  String spanCntVar = "{$"+th.getRowSpanAt(j)+"}";
                  // Only type 110 reaches the innermost level here; it spans the size of the
                  // current group rather than a span variable.
                  if (j == rowLevels)
                    spanCntVar = "{count(current-group())}";

                  String posStr = "$"+th.getPosVarAt(j)+"=1";
                  // Adds levels j+1 through rowLevels-1; the innermost position term comes only
                  // from extraTest, for type 110.
                  for (k=j+1; k < rowLevels;k++)
                  {
                    posStr+=" and $"+th.getPosVarAt(k)+"=1";
                  }
                  // posStr goes first so the test starts with a term, not with " and ".
                  extraTest = posStr+extraTest;
                  
                  // The braces make the value an XSLT attribute value template, evaluated for each
                  // group during the transform.
                  cell.setAttribute("number-rows-spanned", spanCntVar);
                  
                  child = mXslNodeFactory.
                  createIfElementWithTestAndChild(extraTest,cell);
                }
        
        row.appendChild(child);
        
        // Each level adds exactly one list, so spanList grows by rowLevels entries; the innermost
        // level adds an empty list.
        List<XDOElement> reptChildren=
            (j < rowLevels)
            ?th.getCellSpanCounts(repts, rowSpans, rowSums, j)
            :new ArrayList<XDOElement>();
        
        spanList.add(reptChildren);
     }
    return row;
  }
	
}
