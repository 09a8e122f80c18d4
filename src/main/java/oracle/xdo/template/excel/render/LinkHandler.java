/*
 * Collects a Link element into the LinkData of the cell currently being built. init walks from the
 * workbook to the current worksheet, its root group, the group whose level is three less than the
 * element's, that group's current row and then its current cell. Every callback that touches the
 * data runs init first, so a Link with no such cell is dropped. The style comes from the start tag
 * and the value comes from the element's text.
 */
package oracle.xdo.template.excel.render;

public class LinkHandler extends XMLHandlerImpl {
    private static final String ELEMENT_LINKDATA = "Link";
    private GroupData mRootGroup = null;
    private LinkData mLinkData = null;

    public LinkHandler() {
        registerInterestStartEls(ELEMENT_LINKDATA);
        registerInterestEndEls(ELEMENT_LINKDATA);
        registerInterestChars(ELEMENT_LINKDATA);
    }

    /**
     * Returns false at the first missing step. It reuses the cell's existing link, or creates one
     * and attaches it at once, so the start tag and the text fill the same object.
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
        mLinkData = cellData.getCurrentLink();
        if (mLinkData == null) {
            mLinkData = new LinkData();
            cellData.setCurrentLink(mLinkData);
        }
        return true;
    }

    public void startElement(final String name,
                             final org.xml.sax.AttributeList atts) {
        if (!init()) {
            return;
        }
        for (int i = 0; i < atts.getLength(); i++) {
            String aname = atts.getName(i);
            String value = atts.getValue(i);
            // Only a Style attribute is read, matched ignoring case; other attributes have no
            // effect.
            if ("Style".equalsIgnoreCase(aname)) {
                mLinkData.setStyle(value);
            }    
        }
    }
    /**
     * A Link that init rejects is skipped here. The link is stored
     * again even though init already attached it.
     */
    public void endElement(String name) {
        if (!init()) {
            return;
        }
        int level = getLevel();
        GroupData groupData = mRootGroup.getChildGroup(level - 3);
        RowData rowData = groupData.getCurrentRow();
        CellData cellData = rowData.getCurrentCell();
        cellData.setCurrentLink(mLinkData);
    }

    /**
     * Only text directly inside Link is kept, and a Link that init rejects is skipped. Each call
     * replaces the value, so text delivered in pieces keeps only the last piece.
     */
    public void characters(String value) {
        String name = getCurrentElement();
        if ("Link".equalsIgnoreCase(name) && init()) {
            mLinkData.setValue(value);
        }
    }

}
