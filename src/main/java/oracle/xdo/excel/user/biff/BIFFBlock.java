/*
 * Abstract base for BIFF record blocks: subclasses supply clone and writeTo, which serialize
 * through a BIFFWriter, while the base holds a byte array and the start and end positions that
 * subclasses set.
 */
package oracle.xdo.excel.user.biff;

import java.io.IOException;

public abstract class BIFFBlock {

    public static final String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/excel/user/biff/BIFFBlock.java,v 1.5 2007/12/28 23:24:55 jsmith Exp $";

    protected byte[] mData;
    protected int mStart;
    protected int mEnd;

    public int getStart() {
        return mStart;
    }

    public int getEnd() {
        return mEnd;
    }

    public byte[] getData() {
        return mData;
    }

    public abstract Object clone();

    public abstract void writeTo(BIFFWriter out) throws IOException;

}
