/*
 * Builds the group chain as Group elements open and close. On each start it finds or creates the
 * GroupData for the current nesting level, applies the element's attributes to it and hands it to
 * the writer. On each end it tells the writer the group is finished and detaches it and any deeper
 * groups, so a later Group at the same level starts from a fresh GroupData.
 */
package oracle.xdo.template.excel.render;

public class GroupHandler extends XMLHandlerImpl {
    private static final String ELEMENT_GROUPDATA = "Group";
    private WorksheetData mWorksheetData;
    private GroupData mRootGroupData;
    private GroupData mCurGroup;
    
    public GroupHandler() {
        registerInterestStartEls(ELEMENT_GROUPDATA);
        registerInterestEndEls(ELEMENT_GROUPDATA);
    }

    /**
     * Returns null when no workbook or worksheet is current. The first group on a sheet becomes
     * the worksheet's root; a later one reuses a chain entry at the same level if one is still
     * attached, and otherwise a new one is appended.
     */
    public GroupData init() {
        WorkbookData workbookData = mBookParser.getWorkbookData();
        if (workbookData == null) {
            return null;
        }
        
        mWorksheetData = workbookData.getCurrentWorksheet();
        if (mWorksheetData == null) {
            return null;
        }
        
        // Initial the group. If the current group is already initialed, return it;
        // Else, create a new group.
        int level = getLevel();
        String sheetName = mWorksheetData.getTargetSheet().getValue();
        mRootGroupData = mWorksheetData.getRootGroup();
        if (mRootGroupData == null) {
            mRootGroupData = new GroupData(level, sheetName);
            mWorksheetData.setRootGroup(mRootGroupData);
            mRootGroupData.setParent(mWorksheetData);
            return mRootGroupData;
        }
        mCurGroup = mRootGroupData.getChildGroup(level);
        if (mCurGroup == null) {
            mCurGroup = new GroupData(level, sheetName);
            mRootGroupData.insertChildGroup(mCurGroup);
        }
        return mCurGroup;
    }  

    public void startElement(final String name,
                             final org.xml.sax.AttributeList atts) {
        mCurGroup = init();
        for (int i = 0; i < atts.getLength(); i++) {
            String aname = atts.getName(i);
            String value = atts.getValue(i);
            if ("name".equalsIgnoreCase(aname)) {
                mCurGroup.setName(value);
            }else if ("level".equalsIgnoreCase(aname)) {
                // Integer.parseInt throws NumberFormatException for text that is not a whole
                // number.
                int grpLevel = Integer.parseInt(value);
                mCurGroup.setGroupLevel(grpLevel);
            }else if ("endCell".equalsIgnoreCase(aname)) {
                mCurGroup.setEndCell(Integer.parseInt(value));
            }else if ("seq".equalsIgnoreCase(aname)) {
                int seq = Integer.parseInt(value);
                // Zero or negative seq and rowMark values are ignored, which leaves the value the
                // group already had.
                if (seq > 0) {
                    mCurGroup.setSeq(seq);
                }
            }else if ("rowMark".equalsIgnoreCase(aname)) {
                int rowMark = Integer.parseInt(value);
                if (rowMark > 0) {
                    mCurGroup.setRowMark(rowMark);
                }
            }
        }
        // Called after the attributes are applied, so the writer sees them.
        mBookWriter.startGroup(mCurGroup);
    }

    public void endElement(final String name) {
        int level = getLevel();
        mCurGroup = mRootGroupData.getChildGroup(level);
        
        mBookWriter.finishGroup(mCurGroup);
        mRootGroupData.nullChildGroup(mWorksheetData, level);
    }

}
