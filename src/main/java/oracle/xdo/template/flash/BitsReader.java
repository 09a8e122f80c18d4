/*
 * Reads bit fields most significant bit first from a byte array, keeping a byte and bit cursor
 * that each readBits(int) call advances; the static helpers cut a bit range out of a single byte
 * or int, numbering bit 0 as its highest bit.
 */
package oracle.xdo.template.flash;

import oracle.xdo.common.log.Logger;

public class BitsReader {

    protected byte[] mData;
    protected int mBytePos;
    protected int mBitPos;
    
    public BitsReader(byte data[], int bytePos, int bitPos) {
        mData = data;
        mBytePos = bytePos;
        mBitPos = bitPos;
    }

    public int readBits(int numBits) {

        if (numBits > 32) {
            Logger.log("readBits: numBits > 32.", 5);
            return 0;
        }

        int val=0;
        int bitsLeft = numBits;
        // A field may span bytes: with the bit cursor at 6, reading 4 bits takes bits 6-7 of this
        // byte, then bits 0-1 of the next, shifting earlier bits up.
        while(bitsLeft>0) {
            int numBitsInThisByte = (8-mBitPos);
            if (numBitsInThisByte>=bitsLeft) {
                val = (val<<bitsLeft) | readBits(mData[mBytePos], mBitPos, mBitPos+bitsLeft-1);
                mBitPos +=bitsLeft;
                if (mBitPos>7) {
                    mBitPos=0;
                    mBytePos++;
                }
                bitsLeft=0;
            } else {
                val = (val<<numBitsInThisByte) | readBits(mData[mBytePos], mBitPos, mBitPos+numBitsInThisByte-1);
                mBitPos=0;
                mBytePos++;
                bitsLeft-=numBitsInThisByte;
            }
        }
        return val;
    }
    
    /**
     * Returns bits from (startBit) through (endBit) in (data)
     */
    public static int readBits(byte data, int startBit, int endBit) { 
        if (startBit >7 || endBit > 7 ) {
            Logger.log("readBits: position > 7.", 5);
            return 0;
        }
        int val = data;
        // Clears bits after endBit, then the masked left shift drops bits before startBit; e.g.
        // 0xB4 with bits 2 to 4 gives 0xC0 >>> 5 = 6 (binary 110).
        val = (val>>(7-endBit))<<(7-endBit);
        val = (val<<startBit&0xFF)>>>(startBit+7-endBit);
        return val;
    }

    /**
     * Returns bits from (startBit) through (endBit) in (data)
     */
    public static int readBits(int data, int startBit, int endBit) { 
        if (startBit >31 || endBit > 31 ) {
            Logger.log("readBits: position > 31.", 5);
            return 0;
        }
        int val = data;
        val = (val>>(31-endBit))<<(31-endBit);
        val = (val<<startBit)>>>(startBit+31-endBit);
        return val;
    }

    public void skipFilledBits() {
        // Moves to the next whole byte unless already aligned.
        if (mBitPos!=0) {
            mBitPos =0;
            mBytePos++;
        }
    }

    /**
     * Returns the current byte position
     */
    public int getBytePosition() {
        return mBytePos;
    }

    /**
     * Returns the current bit position
     */
    public int getBitPosition() {
        return mBitPos;
    }
}
