/*
 * Holds a SkipRow flag as an int, which SkipRowHandler sets to 1 for true and to 0 otherwise.
 */
package oracle.xdo.template.excel.render;

public class SkipRowData {
    private int mValue = 0;
    
    public void setValue(int value) {
        mValue = value;
    }
    
    public int getValue() {
        return mValue;
    }
}
