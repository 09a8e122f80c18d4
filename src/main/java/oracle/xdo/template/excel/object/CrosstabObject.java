/*
 * Represents a crosstab area taken from a defined name's cell range. As a tree node it ignores
 * level and children and emits a single XSLT cell.
 */
package oracle.xdo.template.excel.object;

import java.io.PrintWriter;

import oracle.xdo.excel.user.CellRange;
import oracle.xdo.excel.user.Name;

public class CrosstabObject implements ITreeNode
{
    private int[] mPosition;
    private Group mParentGroup = null;

    //The followings are for crosstab
    public CrosstabObject(Name nameObject)
    {
	CellRange r = nameObject.getRange();

        // Stored as first row, first column, last row, last column, the same order Group uses.
        mPosition = new int[4];
	mPosition[0] = r.getFirstRowNo();
	mPosition[1] = r.getFirstColNo();
	mPosition[2] = r.getLastRowNo();
	mPosition[3] = r.getLastColNo();
    }
    public int[] getPosition()
    {
	return mPosition;
    }
    public void setLevel(int level) {}
    public void addChild(ITreeNode child){}
    public void setParentGroup(Group parent)
    {
	mParentGroup = parent;
    }
    public Group getParentGroup()
    {
	return mParentGroup;
    }
    /**
     * Writes a Cell at the first column whose content comes from xsl:apply-templates; rowMark is
     * ignored.
     */
    public void generateXSLT(PrintWriter out, int rowMark)
    {
        StringBuffer buffer = new StringBuffer();

	buffer.append("<Cell Index=\"");
	buffer.append(mPosition[1]);
	buffer.append("\">");

	buffer.append("<xsl:apply-templates/>");
	buffer.append("</Cell>");

	out.println(buffer);
	buffer.setLength(0);
    }
}
