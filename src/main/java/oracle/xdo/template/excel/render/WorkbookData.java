/*
 * Holds settings for the whole workbook read from the Workbook element, namely the markup and the
 * new-sheet flag, plus the worksheet now being processed. The group, row and cell handlers find
 * their data through that worksheet, which is null between Worksheet elements.
 */
package oracle.xdo.template.excel.render;

public class WorkbookData {
    private String mMarkup = null;
    private boolean mNewsheet = false;
    private WorksheetData mCurWorksheet;
    
    public WorkbookData() {
        
    }
    
    public void setCurrentWorksheet(WorksheetData worksheet) {
        mCurWorksheet = worksheet;
    }
    
    public WorksheetData getCurrentWorksheet() {
        return mCurWorksheet;
    }
    
    public void setMarkup(String markup) {
        mMarkup = markup;
    }
    
    public String getMarkup() {
        return mMarkup;
    }

    public void setNewsheet(boolean newsheet) {
        mNewsheet = newsheet;
    }
    
    public boolean getNewsheet() {
        return mNewsheet;
    }
}
