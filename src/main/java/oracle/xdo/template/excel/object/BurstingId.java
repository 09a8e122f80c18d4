/*
 * Records a bursting field together with original and renamed sheet names.
 */
package oracle.xdo.template.excel.object;

public class BurstingId
{
    public String mField = null;
    public String mOrigSheetName = null;
    public String mSheetName = null;

    public void setBurstingField(String field)
	{
	    mField = field;
	}
    public void setSheetName(String sheetName)
	{
            mSheetName = sheetName;
	}
    public void setOriginalSheetName(String origSheetName)
	{
            mOrigSheetName = origSheetName;
	}
    /**
     * True only when a field is set and either no original sheet name was recorded or it equals
     * the given one, ignoring case.
     */
    public boolean existing(String origSheetName)  
	{
	   if (mField != null)
	   {
	   	if (mOrigSheetName == null)
		    return true;
		if (origSheetName.compareToIgnoreCase(mOrigSheetName) == 0)
		     return true;
		return false;
           }
	   return false;
	}
}
