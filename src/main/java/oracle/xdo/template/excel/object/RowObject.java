/*
 * Holds the template components that start on one sheet row, sorted by their first column, and
 * writes them out as XSLT or XDO XML. addChild wraps each component in a CellObject keyed by its
 * column and records whether the row holds groups or a crosstab. generateXSLT then wraps the cells
 * in a Row element. It asks the owning SheetObject for a fresh row mark only when a group is
 * present, so that counter is shared by all rows of the sheet.
 */
package oracle.xdo.template.excel.object;

import java.io.PrintWriter;
import java.util.Properties;
import java.util.Vector;

public class RowObject
{
    private SheetObject mSheet;

    private int mRowIndex;

    /**
     * Created on the first addChild, and until then getGroup and both generators return early.
     * Holds CellObjects in ascending column order.
     */
    private Vector mOrderedCellVector = null;

    private int mSubGroupNum = 0;

    private boolean mbHasCrosstab = false;

    /**
     * Position of the last group or crosstab added, as first row, first column, last row and last
     * column. All four stay -1 until one is added, and a later one overwrites an earlier one.
     */
    private int[] mSubComPosition;

    public RowObject(int index, SheetObject parentSheet)
    {
        this.mSheet = parentSheet;
        this.mRowIndex = index;
        mSubComPosition = new int[4];
        mSubComPosition[0] = -1;
        mSubComPosition[1] = -1;
        mSubComPosition[2] = -1;
        mSubComPosition[3] = -1;
    }

    public int getRowIndex()
    {
        return mRowIndex;
    }

    public boolean hasSubGroup()
    {
        return mSubGroupNum > 0;
    }

    public boolean hasSubCrosstab()
    {
        return mbHasCrosstab;
    }

    /**
     * Returns the field itself rather than a copy, so a caller's writes change this row's state.
     */
    public int[] getSubComponentPosition()
    {
        return mSubComPosition;
    }

    public void addChild(ITreeNode child)
    {
        if (mOrderedCellVector == null)
        {
            mOrderedCellVector = new Vector();
        }

        if (child instanceof Group)
        {
            mSubGroupNum++;
            int[] pos = child.getPosition();
            mSubComPosition[0] = pos[0];
            mSubComPosition[1] = pos[1];
            mSubComPosition[2] = pos[2];
            mSubComPosition[3] = pos[3];
        }
        else if (child instanceof CrosstabObject)
        {
            mbHasCrosstab = true;
            int[] pos = child.getPosition();
            mSubComPosition[0] = pos[0];
            mSubComPosition[1] = pos[1];
            mSubComPosition[2] = pos[2];
            mSubComPosition[3] = pos[3];
        }

        int size = mOrderedCellVector.size();

        int[] newPos = child.getPosition();
        CellObject newCell = new CellObject(newPos[1], child);

        if (size == 0)
        {
            mOrderedCellVector.addElement(newCell);

            return;
        }

        // Inserts before the first cell whose column is equal or greater, so a new cell with the
        // same column as an existing one lands ahead of it. For example, columns 1 and 4 plus a
        // new column 3 give 1, 3, 4. A new column 5 passes every cell and is appended when i
        // reaches size-1.
        for (int i = 0; i < size; i++)
        {
            CellObject curCell = (CellObject)mOrderedCellVector.elementAt(i);
            int curCellIndex = curCell.getCellIndex();
            if (newPos[1] <= curCellIndex)
            {
                mOrderedCellVector.insertElementAt(newCell, i);

                break;
            }
            else
            {
                if (i == (size - 1))
                {
                    mOrderedCellVector.addElement(newCell);

                }
            }
        }
    }

    public Group getGroup(String groupName)
    {
        Group result = null;
        if (mOrderedCellVector == null)
        {
            return result;
        }

        int size = mOrderedCellVector.size();

        if (size == 0)
        {
            return result;
        }

        for (int i = 0; i < size; i++)
        {
            CellObject curCell = (CellObject)mOrderedCellVector.elementAt(i);
            ITreeNode node = curCell.getNode();

            if (node instanceof Group)
            {
                Group curGroup = (Group)node;
                // The match ignores case, and the first match in column order wins; the result is
                // null if nothing matches.
                if (curGroup.getName().equalsIgnoreCase(groupName))
                {
                    result = curGroup;

                    return result;
                }
            }
        }
        return result;
    }

    public void generateXSLT(PrintWriter out)
    {
        if (mOrderedCellVector == null)
        {
            return;
        }
        int size = mOrderedCellVector.size();

        if (size == 0)
        {
            return;
        }

        StringBuffer buffer = new StringBuffer();

        buffer.append("<Row>");
        out.println(buffer);
        buffer.setLength(0);

        int rowMark = 0;

        // Rows without a group pass mark 0 to every cell. Each row with a group takes the next
        // value of the sheet-wide counter, so the first such row gets 1.
        if (mSubGroupNum >= 1)
        {
            rowMark = mSheet.getNextRowMark();
        }
        for (int i = 0; i < size; i++)
        {
            CellObject curCell = (CellObject)mOrderedCellVector.elementAt(i);
            curCell.generateXSLT(out, rowMark);
        }
        buffer.append("</Row>");
        out.println(buffer);
        buffer = null;
    }

    /**
     * Like generateXSLT, writes nothing when the row holds no cells.
     */
    public void generate_XDOXML(PrintWriter out, Properties props)
    {
        if (mOrderedCellVector == null)
        {
            return;
        }
        int size = mOrderedCellVector.size();

        // No element wraps the row here, and an empty vector simply skips the loop.
        for (int i = 0; i < size; i++)
        {
            CellObject curCell = (CellObject)mOrderedCellVector.elementAt(i);
            curCell.generate_XDOXML(out, props);
        }
    }
}
