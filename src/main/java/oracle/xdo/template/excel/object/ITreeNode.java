/*
 * Interface for template tree nodes: rectangular sheet position, level, parent group, children and
 * XSLT output.
 */
package oracle.xdo.template.excel.object;

import java.io.PrintWriter;

public interface ITreeNode
{
    /**
     * Group treats level 0 as root.
     */
    public static final int NODE_LEVEL_ROOT = 0;
    public static final int NODE_LEVEL_INTERNAL = 1;
    public static final int NODE_LEVEL_LEAF = 2;

    public int[] getPosition();
    public void setLevel(int level);
    public void addChild(ITreeNode child);
    public void setParentGroup(Group parent);
    public Group getParentGroup();
    public void generateXSLT(PrintWriter out, int rowMark);
}
