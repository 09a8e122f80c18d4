package oracle.xdo.template.flash;

/**
 * A SWF RECT record (values in twips): a 5-bit field size, then Xmin, Xmax, Ymin and Ymax as
 * signed fields of that size, padded to whole bytes.
 */
public class RECT {

    public int mXmin;
    public int mXmax;
    public int mYmin;
    public int mYmax;

    public RECT(int xmin, int xmax, int ymin, int ymax) {
        mXmin = xmin;
        mXmax = xmax;
        mYmin = ymin;
        mYmax = ymax;
    }

    public byte[] getBytes() {
        // Field size is one sign bit plus the magnitude bits. For 100, 33 - 25 = 8. A negative
        // value is measured by its complement, so -100 also needs 8. Zero and -1 need 1.
        int nbits = 1;
        int vals[] = {mXmin, mXmax, mYmin, mYmax};
        for (int i = 0; i < 4; i++) {
            int v = vals[i] < 0 ? ~vals[i] : vals[i];
            nbits = Math.max(nbits, 33 - Integer.numberOfLeadingZeros(v));
        }
        // For an 8-bit size, 5 + 32 = 37 bits, padded to 5 bytes.
        int total = 5 + nbits * 4;
        byte buf[] = new byte[(total + 7) / 8];
        int pos = put(buf, 0, nbits, 5);
        for (int i = 0; i < 4; i++)
            pos = put(buf, pos, vals[i], nbits);
        return buf;
    }

    /**
     * Writes the low nbits of val most significant bit first. Only 1 bits are ORed in, so the
     * buffer must start zeroed.
     */
    private static int put(byte buf[], int pos, int val, int nbits) {
        for (int i = nbits - 1; i >= 0; i--, pos++) {
            if (((val >> i) & 1) != 0)
                buf[pos / 8] |= (byte)(0x80 >>> (pos % 8));
        }
        return pos;
    }
}
