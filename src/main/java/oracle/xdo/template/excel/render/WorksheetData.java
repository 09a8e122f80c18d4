/*
 * Holds one worksheet's data while it is processed: the source sheet name from the srcName
 * attribute, the target sheet name, and the root of the group chain that the group, row and cell
 * handlers walk.
 */
package oracle.xdo.template.excel.render;

public class WorksheetData {
    // the srcSheet is used to hold the source sheet name
    private String mSrcSheet = null;
    private WorksheetNameData mTargetSheet = null;
    private GroupData mRootGroup = null;
    
    public WorksheetData() {
        
    }
 
    public void setSrcSheetName(String srcSheet) {
        mSrcSheet = srcSheet;
    }
    
    public String getSrcSheetName() {
        return mSrcSheet;
    }
    
    public void setTargetSheet(WorksheetNameData targetSheet) {
        mTargetSheet = targetSheet;
    }
    
    public WorksheetNameData getTargetSheet() {
        return mTargetSheet;
    }
    
    public void setRootGroup(GroupData rootGroup) {
        mRootGroup = rootGroup;
    }
    
    public GroupData getRootGroup() {
        return mRootGroup;
    }
}
