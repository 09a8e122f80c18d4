/*
 * Holds text-state values as public mutable doubles that callers read and write directly; every
 * field starts at 0.0, and the class does no validation or resetting.
 */
package oracle.xdo.pdf2x.pdf2ps.operators;

public class TextState
{
    public static final String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/pdf2x/pdf2ps/operators/TextState.java,v 1.4 2007/08/08 21:46:04 devuser1 Exp $";
    public double    mCharSpace     = 0.0;
    public double    mWordSpace     = 0.0;
    public double    mScale         = 0.0;
    public double    mLeading       = 0.0;
    public double    mFontSize      = 0.0;
    public double    mRender        = 0.0;
    public double    mRise          = 0.0;
    public double    mTx            = 0.0;
    public double    mTy            = 0.0;
}
