/*
 * Handles the Workbook element. The start tag creates a WorkbookData, registers it with the
 * parser, applies its attributes and passes it to the writer. The end tag asks the writer to
 * finish the workbook into the output taken from the parser at the start.
 */
package oracle.xdo.template.excel.render;

public class WorkbookHandler extends XMLHandlerImpl {
    private static final String ELEMENT_WORKBOOKDATA = "Workbook";
    private WorkbookData mWorkbookData;
    private Object mOutput;
    
    public WorkbookHandler() {
        registerInterestStartEls(ELEMENT_WORKBOOKDATA);
        registerInterestStartEls(ELEMENT_WORKBOOKDATA);
        registerInterestEndEls(ELEMENT_WORKBOOKDATA);
    }
    
    public boolean init() {
        // mEntryFlag makes setup run once per Workbook element; endElement clears it so that a
        // following Workbook element gets a new WorkbookData.
        if (!mEntryFlag) {
            mEntryFlag = true;
            mOutput = mBookParser.getOutput();
            mWorkbookData = new WorkbookData();
            mBookParser.setWorkbookData(mWorkbookData);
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
            if ("Markup".equalsIgnoreCase(aname)) {
                mWorkbookData.setMarkup(value);
            }else if ("Newsheet".equalsIgnoreCase(aname)) {
                // write out the template workbook, check if to write out the new sheet
                if (value.equalsIgnoreCase("true")) {
                    mWorkbookData.setNewsheet(true);
                }else {
                    mWorkbookData.setNewsheet(false);
                }
            }
        }
        mBookWriter.setWorkbookContent(mWorkbookData);
    }

    public void endElement(final String name) {
        mBookWriter.finishWorkbook(mOutput);
        mWorkbookData = null;
        mEntryFlag = false;
    }
}
