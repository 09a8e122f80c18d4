/*
 * Records a SkipRow element's text as a flag on the cell currently being built. Like the other
 * cell-level handlers, it reaches the cell through the current worksheet, its root group, the
 * group whose level is three less than the element's, that group's current row and then its
 * current cell. The start tag makes sure the cell has a SkipRowData, the text sets it, and the end
 * tag stores it on the cell again.
 */
package oracle.xdo.template.excel.render;

public class SkipRowHandler extends XMLHandlerImpl {
    private static final String ELEMENT_SKIPROWDATA = "SkipRow";
    private GroupData mRootGroup = null;
    private SkipRowData mSkipRowData = null;

    public SkipRowHandler() {
        registerInterestStartEls(ELEMENT_SKIPROWDATA);
        registerInterestEndEls(ELEMENT_SKIPROWDATA);
        registerInterestChars(ELEMENT_SKIPROWDATA);
    }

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
        GroupData groupData = mRootGroup.getChildGroup(level - 3);
        if (groupData == null) {
            return false;
        }
        RowData rowData = groupData.getCurrentRow();
        if (rowData == null) {
            return false;
        }
        CellData cellData = rowData.getCurrentCell();
        if (cellData == null) {
            return false;
        }
        // Reuses the cell's existing flag object, or creates one with value 0 and attaches it.
        mSkipRowData = cellData.getCurrentSkipRow();
        if (mSkipRowData == null) {
            mSkipRowData = new SkipRowData();
            cellData.setCurrentSkipRow(mSkipRowData);
        }
        
        return true;
    }

    public void startElement(final String name,
                             final org.xml.sax.AttributeList atts) {
        if (!init()) {
            return;
        }
    }
    public void endElement(String name) {
        int level = getLevel();
        GroupData groupData = mRootGroup.getChildGroup(level - 3);
        RowData rowData = groupData.getCurrentRow();
        CellData cellData = rowData.getCurrentCell();
        cellData.setCurrentSkipRow(mSkipRowData);
    }

    public void characters(String value) {
        String name = getCurrentElement();
        if ("SkipRow".equalsIgnoreCase(name)) {
            // Matched ignoring case, so "TRUE" also gives 1; any other text, blank text included,
            // gives 0.
            if (value.equalsIgnoreCase("True")) {
                mSkipRowData.setValue(1);
            }else {
                mSkipRowData.setValue(0);
            }
        }
    }

}
