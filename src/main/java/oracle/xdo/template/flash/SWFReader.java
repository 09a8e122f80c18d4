package oracle.xdo.template.flash;

/**
 * Reads the little-endian, bit-packed values of an uncompressed SWF body.
 */
public class SWFReader extends BitsReader {

    public SWFReader(byte data[], int bytePos) {
        super(data, bytePos, 0);
    }

    public int readUI8() {
        skipFilledBits();
        return mData[mBytePos++] & 0xFF;
    }

    public int readUI16() {
        // Java evaluates left to right, so the first byte is the low one: 34 12 gives 0x1234.
        return readUI8() | (readUI8() << 8);
    }

    public long readSI32() {
        // Computed as int, then widened, so a set top bit gives a negative long: FF FF FF FF gives
        // -1.
        return readUI16() | (readUI16() << 16);
    }

    /** A signed value of numBits bits. */
    public int readSBits(int numBits) {
        int v = readBits(numBits);
        // Shifting left then arithmetically right sign-extends: 5 bits 11111 give -1. Zero is
        // special-cased because Java masks a shift of 32 to 0.
        return numBits == 0 ? 0 : (v << (32 - numBits)) >> (32 - numBits);
    }

    /** A RECT record; the reader is left on the next byte boundary. */
    public RECT readRECT() {
        int nbits = readBits(5);
        int xmin = readSBits(nbits);
        int xmax = readSBits(nbits);
        int ymin = readSBits(nbits);
        int ymax = readSBits(nbits);
        skipFilledBits();
        return new RECT(xmin, xmax, ymin, ymax);
    }

    public void skipBytes(int len) {
        skipFilledBits();
        // No bounds check here. A read past the end is caught only by isEOF.
        mBytePos += len;
    }

    public boolean isEOF() {
        return mBytePos >= mData.length;
    }
}
