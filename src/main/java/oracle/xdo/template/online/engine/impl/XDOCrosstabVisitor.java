/*
 * Turns a crosstab model node into a table element. A helper builds the table, and each Property
 * child's key and value are copied onto it as an attribute. The helper then gets column and row
 * level counts from two lists, and the context variable and the helper's tuple tree are appended
 * to the table. All of this runs between preVisitProcess and postVisitProcess.
 */
package oracle.xdo.template.online.engine.impl;

import java.util.ArrayList;

import oracle.xdo.template.online.common.XDOEngineException;
import oracle.xdo.template.online.engine.util.XDOAbstractNodeVisitor;
import oracle.xdo.template.online.engine.util.XDODecorator;
import oracle.xdo.template.online.model.dom.XDOCrosstab;
import oracle.xdo.template.online.model.shared.XDOElement;
import oracle.xdo.template.online.model.util.CrosstabHelper;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Visitor implementation that builds the table for a crosstab node.
 */
public class XDOCrosstabVisitor extends XDODecorator
{
  String mDefaultWidth = "100.0px";
  /**
   * Context variable fetched by the latest visit; the tuple tree is built from it and appended to
   * the table after it.
   */
  XDOElement mCtxVar = null;

  public XDOCrosstabVisitor(XDOAbstractNodeVisitor visitor)
  {
    super(visitor);
  }

  public void visit(XDOCrosstab node) throws XDOEngineException
  {
    preVisitProcess(node);
    CrosstabHelper th = new CrosstabHelper(mXslNodeFactory);
    XDOElement table = th.makeTable(mFoNodeFactory, mModelMgr);     
    NodeList nl = node.getChildrenByTagName("Property");
    if( nl != null )
    {
      int len = nl.getLength();
      for( int i=0; i<len; i++ )
      {
        XDOElement prp = (XDOElement)nl.item(i);
        if( prp != null )
        {
          String key = prp.getAttribute("key");
          String val = prp.getAttribute("value");
          // setAttribute overwrites, so when a key repeats, the later Property's value wins.
          table.setAttribute(key, val);
        }
      }
    }
    
    ArrayList colList = new ArrayList();  
    ArrayList rowList = new ArrayList();
    th.setColumnList(colList);
    // Sizes are read after setColumnList has received colList, so anything the helper adds to that
    // list is counted in ncol.
    int ncol = colList.size();
    int nrow = rowList.size();
    th.setColLevelCnt(ncol);
    th.setRowLevelCnt(nrow);
    mCtxVar = getContextVariable();
    Element tupleTree = th.createTupleTree(mXslNodeFactory, mCtxVar, null);
    table.appendChild(mCtxVar);
    table.appendChild(tupleTree);
    postVisitProcess(node);
  }
}
