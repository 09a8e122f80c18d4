package oracle.xdo.template.excel.render;

public class RowHandler extends XMLHandlerImpl {
    private static final String ELEMENT_ROWDATA = "Row";
    private GroupData mRootGroup = null;
    private RowData mRowData = null;
    
    public RowHandler() {
        registerInterestStartEls(ELEMENT_ROWDATA);
        registerInterestEndEls(ELEMENT_ROWDATA);
    }
    
    /**
     * The row's group is one level above the Row element. A null group is not checked and throws.
     */
    public boolean init() {
        WorkbookData workbookData = mBookParser.getWorkbookData();
        if (workbookData == null) {
            return false;
        }
        
        WorksheetData worksheetData = workbookData.getCurrentWorksheet();
        if (worksheetData == null) {
            return false;
        }
        
        mRootGroup = worksheetData.getRootGroup();
        if (mRootGroup == null) {
            return false;
        }
        
        int level = getLevel();
        GroupData groupData = mRootGroup.getChildGroup(level - 1);
        // if the row is the first one, the group's current row is not initialed yet
        mRowData = groupData.getCurrentRow();
        // so must create here.
        if (mRowData == null) {
            // The writer's row is started only once per row. Storing the row on the group is how
            // Cell handlers deeper down find it.
            mRowData = new RowData();
            // here need to set current row, that will help to find the current row when across several groups
            groupData.setCurrentRow(mRowData);
            int rowIndex = mBookWriter.startRow();
            
            // Widens the group's row span to include the row the writer just started.
            groupData.resetRowRange(rowIndex);
        }
        return true;
    }

    public void startElement(final String name,
                             final org.xml.sax.AttributeList atts) {
        // Returns immediately if init fails; mRootGroup then stays from a previous call or null.
        init();
    }
    public void endElement(String name) {
        int level = getLevel();
        GroupData groupData = mRootGroup.getChildGroup(level - 1);
        mRowData = groupData.getCurrentRow();
        mBookWriter.finishRow();
        // Clearing the current row makes the next Row element start a new writer row.
        mRowData = null;
        groupData.setCurrentRow(mRowData);
    }

}
