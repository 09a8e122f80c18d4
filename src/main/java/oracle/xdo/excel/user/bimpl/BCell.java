/*
 * Holds one worksheet cell's value, style index, hyperlink, span and conditional-format index,
 * tied to the row, sheet and workbook-global block it was built from. A numeric type code in mType
 * records which of the separate value fields is current. Each value setter sets that code along
 * with its value, and the other value fields keep whatever they held before. Styles and
 * conditional formats are kept only as indexes: reads look them up in the global block or the
 * sheet's CF block and hand back new objects, and writes go back through those blocks to get an
 * index.
 */
package oracle.xdo.excel.user.bimpl;

import java.util.Date;

import oracle.xdo.excel.calcmodel.ValueUtil;
import oracle.xdo.excel.user.Cell;
import oracle.xdo.excel.user.CellStyle;
import oracle.xdo.excel.user.ConditionalFormat;
import oracle.xdo.excel.user.Font;
import oracle.xdo.excel.user.Formula;
import oracle.xdo.excel.user.Hyperlink;
import oracle.xdo.excel.user.biff.GlobalBlock;

public class BCell implements Cell {
    
    private GlobalBlock mGlobal = null;
    private BSheet mSheet = null;
    private BRow mRow = null;

    // holds the data
    private int mType;
    /**
     * XF index that every new cell starts with until setStyle or setXFNo changes it.
     */
    public static final int DEFAULT_CELL_STYLE = 0x000F;
    private int mXFNo = DEFAULT_CELL_STYLE;  // default
    private double mNumeric;
    private String mStr;
    private boolean mBoolean;
    private int mError;
    private Formula mFormula;

    // hyperlink for this cell
    private BHyperlink mHyperlink = null;

    // cell span
    private int mColumnSpan = 1;
    private int mRowSpan = 1;

    // conditional format
    public static final int CF_NOT_SET = -1;
    private int mCFNo = CF_NOT_SET;


    /**
     * The row must already belong to a sheet, because the sheet and its global block are taken
     * from it here; a new cell starts with type code 3, the same code setStringValue and setType
     * use for a blank cell.
     */
    public BCell(BRow row) {
        mRow = row;
        mSheet = mRow.getSheet();
        mGlobal = mSheet.getGlobalBlock();
        mType = 3;
        mNumeric = 0.;
        mStr = null;
        mBoolean = false;
        mError = 0;
        mFormula = null;
    }


    public int getType() {
        return mType;
    }

    public void setType(int cellType) {
        // a string cell without a string is blank
        if ( cellType == 1 && mStr == null )
            mType = 3;
        else
            mType = cellType;
    }
    
    public void setXFNo(int xfNo) {
        mXFNo = xfNo;
    }

    public int getXFNo() {
        return mXFNo;
    }

    /**
     * Callers edit the returned style and pass it back to setStyle to make a change take effect;
     * createHyperlink follows that round trip.
     */
    public CellStyle getStyle() {
        BStyle style = mGlobal.getStyle(mXFNo);
        return new BStyle(style.getXFNo(), style);  // return a copy.
    }

    // this sets the style object for this cell.
    public void setStyle(CellStyle style) {
        mXFNo = mGlobal.getXFNoFor((BStyle)style);
    }

    public boolean getBooleanValue() {
        return mBoolean;
    }
    
    public void setBooleanValue(boolean val) {
        mType = 4;
        mBoolean = val;
    }
    
    public String getStringValue() {
        return mStr;
    }
    
    /**
     * Null and the empty string both leave the cell blank (type 3) with no string, matching the
     * rule in setType.
     */
    public void setStringValue(String str) {
        if ( str != null && !str.equals("") ) {
            mType = 1;
            mStr = str;
        } else {
            mType = 3;
            mStr = null;
        }
    }

    public double getNumericValue() {
        return mNumeric;
    }

    public void setNumericValue(double val) {
        mType = 0;
        mNumeric = val;
    }

    public int getErrorValue() {
        return mError;
    }

    public void setErrorValue(int errorCode) {
        mType = 5;
        mError = errorCode;
    }

    /**
     * Reads mNumeric without checking mType; setDateValue stores the date there as a double and
     * sets type 6.
     */
    public Date getDateValue() {
        Date date = ValueUtil.doubleToDate(mNumeric);
        return date;
    }
    
    public void setDateValue(Date date) {
        mType = 6;
        mNumeric = ValueUtil.dateToDouble(date);
    }
    
    public Formula getFormula() {
        return (Formula)mFormula.clone();
    }
    
    public void setFormula(Formula f) {
        mType = 2;
        mFormula = f;
    }

    /**
     * Order matters: take a style copy, set its font to blue (0x0000FF) with underline style 1,
     * put the font back, then let setStyle find the XF number for the result; the new link is kept
     * on the cell and returned for the caller to fill in.
     */
    public Hyperlink createHyperlink() {
        BHyperlink link = new BHyperlink();
        mHyperlink = link;
        // hlinked cell has a special formatting. change it here.
        CellStyle style = getStyle();
        Font font = style.getFont();
        font.setColor(0x0000FF);
        font.setUnderlineStyle(1);
        style.setFont(font);
        setStyle(style);  // this cell now has got different XFNo.
        return link;
    }

    public BHyperlink getHyperlink() {
        return mHyperlink;
    }
    
    public int getColumnSpan() {
        return mColumnSpan;
    }
    
    public void setColumnSpan(int span) {
        mColumnSpan = span;
    }
    
    public int getRowSpan() {
        return mRowSpan;
    }
    
    public void setRowSpan(int span) {
        mRowSpan = span;
    }

    /**
     * Returns a new CONDFMT copied from the sheet CF block's entry for mCFNo, or null when the
     * block returns none.
     */
    public ConditionalFormat getConditionalFormat()
    {
        CFBlock cfm = mSheet.getCFBlock();
        CONDFMT cf = cfm.getCONDFMT(mCFNo);
        if (cf!= null)
            return new CONDFMT(cf);
        else
            return null;
    }

    protected int getCFNo()
    {
        return mCFNo;
    }

    protected void setCFNo(int cfNo)
    {
        mCFNo = cfNo;
    }

    /**
     * Only the index that the CF block gives for this format is kept on the cell; the argument
     * must be a CONDFMT because of the cast.
     */
    public void setConditionalFormat(ConditionalFormat cf)
    {
        CFBlock cfm = mSheet.getCFBlock();
        mCFNo = cfm.getCFNo((CONDFMT)cf);
    }
}
