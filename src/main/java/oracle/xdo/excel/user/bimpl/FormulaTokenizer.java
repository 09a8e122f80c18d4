/*
 * Walks a formula byte array from its start, handing out one FormulaToken per call over the same
 * array and advancing by each token's measured size.
 */
package oracle.xdo.excel.user.bimpl;

public class FormulaTokenizer
{
    public static final String  RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/excel/user/bimpl/FormulaTokenizer.java,v 1.4 2007/08/08 21:46:00 devuser Exp $";
    
    private byte[] mData;
    
    private int    mPos;
    
    public FormulaTokenizer(byte[] data)
    {
        mData = data;
        mPos = 0;
    }
    
    public boolean hasMoreTokens()
    {
        if (mPos < mData.length)
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * A token whose size is not positive ends the walk by moving mPos to the end, but it is still
     * returned to the caller.
     */
    public FormulaToken nextToken()
    {
        FormulaToken token = new FormulaToken(mData, mPos);
        int size = token.size();
        if (size > 0)
        {
            mPos += size;
        }
        else
        {
            mPos = mData.length;
        }
        return token;
    }
}
