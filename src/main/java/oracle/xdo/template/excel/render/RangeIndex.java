/*
 * Counter paired with a range name; it starts at 1 and rises by one on each increaseRangeIndex
 * call.
 */
package oracle.xdo.template.excel.render;

public class RangeIndex {
    private String mRangeName;
    private int mIndex;
    
    public RangeIndex(String rangeName) {
        mIndex = 1;
        mRangeName = rangeName;
    }
    public String getRangeName() {
        return mRangeName;
    }
    
    public int getRangeIndex() {
        return mIndex;
    }
    
    public void increaseRangeIndex() {
        mIndex++;
    }
}
