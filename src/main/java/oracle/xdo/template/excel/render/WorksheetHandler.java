/*
 * Opens and closes the current worksheet. The start tag makes sure the workbook has a current
 * WorksheetData, telling the writer a worksheet has started when it creates one, and records the
 * srcName attribute. The end tag clears the current worksheet and tells the writer it is finished.
 */
package oracle.xdo.template.excel.render;

public class WorksheetHandler extends XMLHandlerImpl {
    private static final String ELEMENT_WORKSHEETDATA = "Worksheet";
    private WorkbookData mWorkbookData;
    private WorksheetData mWorksheetData;


    public WorksheetHandler() {
        // The Worksheet Data Used for the Group elements.
        registerInterestStartEls(ELEMENT_WORKSHEETDATA);
        registerInterestEndEls(ELEMENT_WORKSHEETDATA);
    }
    
    public boolean init() {
        // mEntryFlag limits setup to once per Worksheet element; a WorksheetData that is already
        // current is kept, and no new worksheet is started.
        if (!mEntryFlag) {
            mEntryFlag = true;
            mWorkbookData = mBookParser.getWorkbookData();
            if (mWorkbookData == null) {
                return false;
            }
            mWorksheetData = mWorkbookData.getCurrentWorksheet();
            if (mWorksheetData == null) {
                mWorksheetData = new WorksheetData();
                mWorkbookData.setCurrentWorksheet(mWorksheetData);
                mBookWriter.startWorksheet();
            }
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
            if ("srcName".equalsIgnoreCase(aname)) {
                mWorksheetData.setSrcSheetName(value);
            }
        }
    }

    public void endElement(final String name) {
        // Clearing the current worksheet makes the next Worksheet element create a new one.
        mWorksheetData = null;
        mWorkbookData.setCurrentWorksheet(mWorksheetData);
        mBookWriter.finishWorksheet();
        mEntryFlag = false;
    }

}
