/*
 * Call to a named external function, holding the name and its compiled arguments; the reflective
 * Method starts out null.
 */
package oracle.xdo.common.scalable.xpath.comp;

import java.lang.reflect.Method;

public class CompExternFunc extends CompObj {
    private String mFuncName;
    private CompObj[] mParams;
    private Method mMethod;

    public CompExternFunc(String fname, CompObj[] params) {
        mFuncName = fname;
        mParams = params;
        mMethod = null;
    }

}
