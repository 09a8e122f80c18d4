/*
 * Keeps the sheet entries in workbook order and writes them one after another, so their marked
 * positions match the order in which sheet offsets are later patched.
 */
package oracle.xdo.excel.user.biff;

import java.io.IOException;
import java.util.Vector;

import oracle.xdo.common.log.Logger;

public class BOUNDSHEETBlock extends BIFFBlock {

    private Vector mBOUNDSHEETS = new Vector();

    private GlobalBlock mGlobalBlock;

    public BOUNDSHEETBlock(GlobalBlock global) {
        mGlobalBlock = global;
    }
    
    public void addBOUNDSHEET(BOUNDSHEET bs) {
        mBOUNDSHEETS.addElement(bs);
    }

    public Object clone() {
        Logger.log("BOUNDSHEETBlock.clone() not implemented.", 1);
        return null;
    }

    /**
     * Inserts after the first entry with a matching name and returns its new index. If no name
     * matches, it appends and returns the new size, which is one past the appended index. Example:
     * with A and B, inserting after "A" returns 1, and inserting after "Z" returns 3.
     */
    public int addBOUNDSHEETAfter(String sheetName, BOUNDSHEET bs) {
        for (int i = 0; i < mBOUNDSHEETS.size(); i++) {
            BOUNDSHEET b = (BOUNDSHEET)mBOUNDSHEETS.elementAt(i);
            if (b.getSheetName().equals(sheetName)) {
                mBOUNDSHEETS.insertElementAt(bs, i + 1);
                return i + 1;
            }
        }
        addBOUNDSHEET(bs);
        return mBOUNDSHEETS.size();
    }

    public int size() {
        return mBOUNDSHEETS.size();
    }

    public BOUNDSHEET get(int index) {
        return (BOUNDSHEET)mBOUNDSHEETS.elementAt(index);
    }

    public void writeTo(BIFFWriter out) throws IOException {
        int count = mBOUNDSHEETS.size();
        for (int i = 0; i < count; i++) {
            BOUNDSHEET bs = (BOUNDSHEET)mBOUNDSHEETS.elementAt(i);
            bs.writeTo(out);
        }
    }

}
