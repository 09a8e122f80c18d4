/*
 * Holds one template group's state during rendering and links groups into a single chain that runs
 * from a worksheet's root group down through one child each. Handlers append a group with
 * insertChildGroup when its element opens, find it by template level with getChildGroup, and
 * detach it with nullChildGroup when it closes, so the chain follows the groups that are open.
 * Each group also keeps its current row and the row and column span it has covered.
 */
package oracle.xdo.template.excel.render;

public class GroupData {
    /**
     * Either the owning WorksheetData, for the root group, or the GroupData one step up the chain.
     */
    private Object mParent = null;
    private GroupData mChild = null;
    private RowData mCurRow = null;
    
    private String mSheetName;      // the targetSheet Name
    /**
     * Holds startRow, startCol, endRow and endCol in that order; -1 marks a bound not yet set.
     */
    private int[] mPosition;
    private int mLevel;
    
    private String mName = null;
    private int mGrpLevel = 0;
    private int mEndCell = 0;
    private int mSeq = 0;
    private int mRowMark = 0;
    
    public GroupData(int level, String sheetName) {
        mLevel = level;             // the level in the xml template
        mSheetName = sheetName; 
        mPosition = new int[4];
        mPosition[0] = -1;
        mPosition[1] = -1;
        mPosition[2] = -1;
        mPosition[3] = -1;
    }
    
    public void setParent(Object parent) {
        mParent = parent;
    }
    public Object getParent() {
        return mParent;
    }
    
    public void setChild(GroupData group) {
        mChild = group;
    }
    
    /**
     * Walks down the chain and returns the first group whose template level matches, or null when
     * the chain ends first.
     */
    public GroupData getChildGroup(int level) {
        if (level == mLevel) {
            return this;
        }
        if (mChild == null) {
            return null;
        }
        return mChild.getChildGroup(level);
    }
    
    /**
     * Appends at the tail of the chain, so the new group becomes the deepest one and gets its
     * parent set.
     */
    public void insertChildGroup(GroupData subGroup) {
        if (mChild == null) {
            mChild = subGroup;
            subGroup.setParent(this);
        } else {
            mChild.insertChildGroup(subGroup);
        }
    }
    
    /**
     * Cuts the chain above the group at the given level, which drops it and every group below it;
     * when that group is the root, the worksheet's root is cleared instead.
     */
    public void nullChildGroup(WorksheetData worksheet, int level) {
        GroupData groupData = getChildGroup(level);
        Object parent = groupData.getParent();
        if (parent instanceof WorksheetData) {
            worksheet.setRootGroup(null);
        } else if(parent instanceof GroupData) {
            ((GroupData)parent).setChild(null);
        }
    }
    
    public void setSeq(int seq) {
        mSeq = seq;
    }
    
    public int getSeq() {
        return mSeq;
    }
    
    public void setCurrentRow(RowData row) {
        mCurRow = row;
    }
    
    public RowData getCurrentRow() {
        return mCurRow;
    }
    
    public int getLevel() {
        return mLevel;
    }

    public String getSheetName() {
        return mSheetName;
    }
    
    public void setName(String name) {
        mName = name;
    }
    
    public String getName() {
        return mName;
    }
    
    public void setGroupLevel(int grpLevel) {
        mGrpLevel = grpLevel;
    }
    
    public int getGroupLevel() {
        return mGrpLevel;
    }
    
    public void setEndCell(int cellIndex) {
        mEndCell = cellIndex;
    }
    
    public int getEndCell() {
        return mEndCell;
    }
    
    public void setRowMark(int rowMark) {
        mRowMark = rowMark;
    }
    
    public int getRowMark() {
        return mRowMark;
    }
    
    public int[] getPosition() {
        return mPosition;
    }
    
    public void setPosition(int startRow, int startCol, int endRow, int endCol) {
        mPosition[0] = startRow;
        mPosition[1] = startCol;
        mPosition[2] = endRow;
        mPosition[3] = endCol;
    }
    
    /**
     * The first row sets both bounds, and later rows only raise the end. Example: from unset, 5
     * gives 5..5, then 8 gives 5..8, and 3 leaves 5..8.
     */
    public void resetRowRange(int curRow) {
        if (mPosition[0] == -1 && mPosition[2] == -1) {
            mPosition[0] = curRow;
            mPosition[2] = curRow;
        }else if (mPosition[2] < curRow) {
            mPosition[2] = curRow;
        }
    }
    
    /**
     * Widens whichever side the column falls outside. Example: from unset, 4 gives 4..4, then 2
     * gives 2..4, then 7 gives 2..7.
     */
    public void resetColRange(int curCol) {
        if (mPosition[1] == -1 && mPosition[3] == -1) {
            mPosition[1] = curCol;
            mPosition[3] = curCol;
        }else if (mPosition[1] > curCol) {
            mPosition[1] = curCol;
        }else if (mPosition[3] < curCol) {
            mPosition[3] = curCol;
        }
    }
    
}
