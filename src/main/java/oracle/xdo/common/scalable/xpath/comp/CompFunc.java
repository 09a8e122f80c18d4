package oracle.xdo.common.scalable.xpath.comp;

/**
 * Call of a core XPath function named by a parser token kind (last, position, count).
 */
public class CompFunc extends CompObj {
    private int mCode;
    private Object[] mParams;

    /**
     * code is a token kind from LAST..COUNT. params is CompObj[] when every argument is a CompObj,
     * otherwise Object[].
     */
    public CompFunc(int code, Object[] params) {
        mCode = code;
        mParams = params;
    }
}
