/*
 * XDOTableVisitor wraps another visitor and reuses its model state manager and XSL node factory.
 * makeTableHeader turns header cells grouped by column into an fo table-header with one table-row
 * per row level, and TableHelper builds each cell. visit brackets the parent's pre- and post-visit
 * steps around a TableHelper given the model's field types. processAnalyticSubRows walks down
 * nested xsl:for-each-group elements, adding each level's analytic row where that level sits.
 */
package oracle.xdo.template.online.engine.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.xdo.template.online.common.XDOEngineException;
import oracle.xdo.template.online.engine.util.XDOAbstractNodeVisitor;
import oracle.xdo.template.online.engine.util.XDODecorator;
import oracle.xdo.template.online.model.dom.XDOTable;
import oracle.xdo.template.online.model.fo.FoTableHeader;
import oracle.xdo.template.online.model.shared.XDOElement;
import oracle.xdo.template.online.model.util.TableHelper;
import oracle.xdo.template.online.model.util.XDOModelStateManager;
import oracle.xdo.template.online.model.xsl.XslNodeFactory;

import org.w3c.dom.NodeList;

/**
 * <p>
 * Visitor decorator that builds the fo table parts for table nodes.
 * </p>
 *
 */
public class XDOTableVisitor extends XDODecorator
{
	XDOModelStateManager mgr = null;
	XslNodeFactory mXslFacotry = null;

	public XDOTableVisitor(XDOAbstractNodeVisitor visitor)
	{
		super(visitor);
		mgr = visitor.getModelStateManager();
		mXslFacotry = (XslNodeFactory) mgr.getXslNodeFactory();
	}

	XDOElement makeTableHeader(List<List<XDOElement>> headCellList, TableHelper th) throws XDOEngineException
	{
		FoTableHeader tHeader = (FoTableHeader)mFoNodeFactory.createElement("table-header");
		tHeader.setUserObject(th);

		try
		{
			int len = headCellList.size();

			List<List<XDOElement>> cellList = new ArrayList<List<XDOElement>>();
			List<XDOElement> rowList;
			List<XDOElement> li;
			XDOElement elem;
			int lsz, rowLevelCnt;
			// The first column sets the number of row levels. An empty list, or a column with more
			// cells than the first, throws here or in the regroup loop, and the catch wraps the
			// error as XDOEngineException.
			rowLevelCnt = headCellList.get(0).size();

			for(int i=0; i < rowLevelCnt; i++)
				cellList.add(new ArrayList<XDOElement>());


			// regroup the header cells of each column by row level
			for(int j=0; j < len; j++)
			{
				li = headCellList.get(j);
				lsz = li.size();

				for(int h=0; h < lsz; h++)
				{
					elem = li.get(h);
					rowList = cellList.get(h);
					rowList.add(elem);
				}
			}


			for(int k=0; k < rowLevelCnt; k++)
			{
				XDOElement row = mFoNodeFactory.createElement("table-row");

				li = cellList.get(k);
				lsz = li.size();

				for(int h=0; h < lsz; h++)
				{
					XDOElement hdrCell = li.get(h);
					XDOElement cell = th.makeHeaderCell(mFoNodeFactory, hdrCell);
					row.appendChild(cell);
				}

				tHeader.appendChild(row);
			}
		}
		catch(Exception e)
		{
			sLog.warning("makeTableHeader call failed!");
			throw new XDOEngineException(e);
		}

		return tHeader;
	}

	public void visit(XDOTable node) throws XDOEngineException
	{
		preVisitProcess(node);

		TableHelper th = new TableHelper(mXslNodeFactory, mXslNodeFactory);

		Map<String, String> fieldTypes = mModelMgr.getFieldTypeMap();
		th.setFieldTypes(fieldTypes);

		postVisitProcess(node);
	}

	void processAnalyticSubRows(XDOElement reptRoot, TableHelper th)
	{
		XDOElement subRow, row;
		XDOElement rept=reptRoot, parent=reptRoot;
		// One pass is made per row repeater, and a level with no analytic row appends nothing.
		int levelCnt = th.getRowRepeaters().size();

		for(int i=0; i < levelCnt; i++)
		{
			subRow = th.getAnalyticRow(i);

			if(subRow != null)
			{
				row = mFoNodeFactory.createElement("table-row");
				row.setUserObject(th);

				th.processAnalyticRow(mFoNodeFactory, mXslNodeFactory, subRow, row, i, null);
				parent.appendChild(row);
			}

			// process the analytic row before moving down to the next group level,
			// so that it is added at the current level.
			NodeList nodes = rept.getChildrenByTagName("xsl:for-each-group");
			int cnt = nodes.getLength();

			// With no xsl:for-each-group child, rept and parent stay the same, so later rows
			// attach to the same element. With several children, the last one is followed.
			if( cnt > 0 )
			{
				rept = (XDOElement)nodes.item(cnt-1);
				parent = rept;
			}
		}
	}
}
