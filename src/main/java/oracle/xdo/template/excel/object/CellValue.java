package oracle.xdo.template.excel.object;

import oracle.xdo.excel.user.CellStyle;
import oracle.xdo.excel.user.Formula;

/**
 * A single cell value. Which field is meaningful depends on the cell.
 */
public class CellValue
{
    public CellStyle mStyle = null;
    public boolean mBoolean = false;
    public Formula mFormula = null;
    public double mNumeric = 0;
    public String mStr = null;
    /**
     * Spans count cells, so an unmerged cell has 1 for both.
     */
    public int mColumnSpan = 1;//General speaking, columnSpan is greater than or equal to 1
    public int mRowSpan = 1;//General speaking, rowSpan is greater than or equal to 1 
			    //if cell is not merged cell, it equals to 1
}
