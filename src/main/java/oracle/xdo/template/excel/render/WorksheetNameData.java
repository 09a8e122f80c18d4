/*
 * Stores a target sheet name with each of the characters / \ [ ] ? : replaced by an underscore;
 * for example "Q1/Q2" becomes "Q1_Q2".
 */
package oracle.xdo.template.excel.render;

public class WorksheetNameData {
    private static char[] mInvalidSheetNameChars = {'/', '\\', '[', ']', '?', ':' };
    private static char mValidSheetNameReplaceChar = '_';
    
    private String mValue = null;
        
    public WorksheetNameData() {

    }
    public void setValue(final String targetSheet) {
        String newName = targetSheet;
        
        for (int i=0; i<mInvalidSheetNameChars.length; i++) {
        	// The check only skips the replace call when the character is absent.
        	if (newName.indexOf(mInvalidSheetNameChars[i]) != -1) {
        	    newName = newName.replace(mInvalidSheetNameChars[i], mValidSheetNameReplaceChar);
        	}
        }    	        
        mValue = newName;
    }
        
    public String getValue() {
        return mValue;
    }
}
