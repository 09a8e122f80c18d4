package oracle.xdo.excel.user.biff;

import java.io.UnsupportedEncodingException;

import oracle.xdo.common.io.LE;
import oracle.xdo.common.log.Logger;

/**
 * XL STRING encoding logic for various record
 */
public class BIFFStringEncoder {
    public static final String RCS_ID =
    "$Header$";

    private boolean mHasMoreString = false;
    private String mNextString;

    /**
     * Encode str into byte[] no larger than bufSize.  If str is
     * too big to fit into bufSize, only a leading part of str is
     * encoded and the rest is available from nextString().
     * @param bufSize maximum data size must be returned
     * @return encoded byte[] for str, possible split of str,
     *         or null if not even one character fits
     */
    public byte[] encode(String str, int bufSize) {
        byte[] b;

        // Try bufSize 
        b = encode(str, 0, str.length());
        if (b.length <= bufSize) {
            mHasMoreString = false;
            return b;
        }

        // Must use CONTINUE's
        b = encode(str, 0, 1);
        // Even one character plus its flag byte does not fit, so nothing can be split off.
        if (b.length > bufSize) {
            mHasMoreString = false;
            return null;
        }

        int s = 1;
        int e = str.length();
        // Binary search for the longest prefix that fits. s always fits and e never does, so the
        // loop ends with s as the answer.
        while (e - s > 1) {
            int mid = (e + s) / 2;
            b = encode(str, 0, mid);
            if (b.length <= bufSize) {
                s = mid;
            } else {
                e = mid;
            }
        }

        b = encode(str, 0, s);
        mNextString = str.substring(s);
        mHasMoreString = true;
        return b;
    }

    /**
     * Encode str into byte[]
     */
    public static byte[] encode(String s) {
        return encode(s, 0, s.length());
    }

    /**
     * Encode str into byte[]
     */
    private static byte[] encode(String s, int start, int end) {
        String str = s.substring(start, end);
        // The whole piece is either 1 byte per char with flag 0 or UTF-16LE with flag 1. One char
        // above 0xFF doubles the size of the whole piece.
        boolean canCompress = canCompress(str);
        byte[] b;
        if (canCompress) {
            try {
                b = str.getBytes("ISO8859_1");
            } catch (UnsupportedEncodingException e) {
                Logger.log(e);
                return null;
            }
        } else {
            b = StringToUTF16LE(str);
        }

        // One extra leading byte holds the compression flag.
        byte[] data = new byte[b.length + 1];

        if (canCompress) {
            data[0] = 0x0;
        } else {
            data[0] = 0x1;
        }

        System.arraycopy(b, 0, data, 1, b.length);
                  
        return data;
    }

    public boolean hasMoreString() {
        return mHasMoreString;
    }

    public String nextString() {
        return mNextString;
    }

    /**
     * Check if str can be compressed
     */
    public static boolean canCompress(String str) {
        int len = str.length();
        for (int i = 0; i < len; i++) {
            int ch = str.charAt(i);
            if (ch > 0xff) {
                return false;
            }
        }
        return true;
    }

    public static byte[] StringToUTF16LE(String str) {
        int len = str.length();
        byte[] data = new byte[len *  2];       
        for (int i = 0; i < len; i++) {
            int ch = str.charAt(i); 
            LE.writeUInt16(ch, data, i * 2);
        }
        return data;
    }

}
