package oracle.xdo.excel.xlsx;

/**
 * Table attribute.
 */
public class TableAttribute
{
    /**
     * These are public fields with no range check; setRange does not check that start is at most
     * end.
     */
    public int mStartColNo;
    public int mStartRowNo;
    public int mEndColNo;
    public int mEndRowNo;

    /**
     * Set table range.
     * @param startColNo Start column number(0-origin)
     * @param startRowNo Start row number(0-origin)
     * @param endColNo End column number(0-origin)
     * @param endRowNo End row number(0-origin)
     */
    public void setRange(int startColNo, int startRowNo, int endColNo, int endRowNo)
    {
        mStartColNo = startColNo;
        mStartRowNo = startRowNo;
        mEndColNo = endColNo;
        mEndRowNo = endRowNo;
    }
}
