/*
 * Describes a named range on one sheet: its name, the part up to the last "?" as its root, a
 * trailing sequence number, and a four-bound position that ExcelUtil turns into a range string.
 */
package oracle.xdo.template.excel.render;

import oracle.xdo.template.excel.util.ExcelUtil;

public class RangeValue {
    private String mRangeName;
    private String mRangeRoot;
    private int mSeq;
    private String mSheetName;
    private int[] mPosition;
    
    private static ExcelUtil mExcelUtil;
    
    public RangeValue(String rangeName, String sheetName) {
        mExcelUtil = new ExcelUtil();
        mRangeName = rangeName;
        
        // Example: "Sales?3" gives root "Sales?" and seq 3, and "Sales?" gives seq 0. With no "?"
        // the index is -1, so the root is empty and the whole name is parsed as the number;
        // Integer.parseInt throws NumberFormatException if it is not one.
        int index = mRangeName.lastIndexOf("?");
        mRangeRoot = mRangeName.substring(0, index + 1);
        String seqStr = mRangeName.substring(index + 1, mRangeName.length());
        if (seqStr.length() == 0) {
            mSeq = 0;
        }else {
            mSeq = Integer.parseInt(seqStr);
        }
        mSheetName = sheetName;
        
        mPosition = new int[4];
        mPosition[0] = -1;
        mPosition[1] = -1;
        mPosition[2] = -1;
        mPosition[3] = -1;
    }
    
    public String getName() {
        return mRangeName;
    }
    
    public String getRangeRoot() {
        return mRangeRoot;
    }
    
    public int getSeq() {
        return mSeq;
    }
    
    public String getSheetName () {
        return mSheetName;
    }
    
    public void setEndRow(int endRow) {
        mPosition[2] = endRow;
    }
    
    public int[] getPosition() {
        return mPosition;
    }
    
    public void setPosition(int startRow, int startCol, int endRow, int endCol) {
        mPosition[0] = startRow;
        mPosition[1] = startCol;
        mPosition[2] = endRow;
        mPosition[3] = endCol;
    }
    
    public String getRangeString() {
        return mExcelUtil.getRangeString(mSheetName, mPosition[0], mPosition[1], mPosition[2], mPosition[3]);
    }
    
}
