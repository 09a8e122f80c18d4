/*
 * Ties a column index to a template tree node and forwards output calls to that node according to
 * its runtime type.
 */
package oracle.xdo.template.excel.object;

import java.io.PrintWriter;
import java.util.Properties;

public class CellObject
{
    private int mCellIndex;
    private ITreeNode mObjectNode = null;
    public CellObject(int index, ITreeNode node)
    {
	mCellIndex = index;
	mObjectNode = node;
    }
    public int getCellIndex()
    {
	return mCellIndex;
    }
    public ITreeNode getNode()
    {
	return mObjectNode;
    }
    /**
     * Dispatches to Group, CrosstabObject, SimpleField or StaticField; a null node or any other
     * type writes nothing.
     */
    public void generateXSLT(PrintWriter out, int rowMark)
    {
	if (mObjectNode == null)
           return;
        if (mObjectNode instanceof Group)
	   ((Group)mObjectNode).generateXSLT(out, rowMark);
	else if (mObjectNode instanceof CrosstabObject)
	   ((CrosstabObject)mObjectNode).generateXSLT(out, rowMark);
	else if (mObjectNode instanceof SimpleField)
	   ((SimpleField)mObjectNode).generateXSLT(out, rowMark);
	else if (mObjectNode instanceof StaticField)
	   ((StaticField)mObjectNode).generateXSLT(out, rowMark);
	
    }
    /**
     * Only Group and SimpleField take part in XDO XML output; other node types are skipped.
     */
    public void generate_XDOXML(PrintWriter out, Properties props)
    {
	if(mObjectNode == null)
           return;
	if(mObjectNode instanceof Group)
	   ((Group)mObjectNode).generate_XDOXML(out, props);
	else if(mObjectNode instanceof SimpleField)
           ((SimpleField)mObjectNode).generate_XDOXML(out, props);

    }
}
