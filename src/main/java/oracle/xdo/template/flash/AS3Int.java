/*
 * Encodes and decodes variable-length integers: seven bits per byte, lowest group first, with the
 * high bit set on every byte except the last. For example 300 encodes as 0xAC 0x02, and toInt
 * turns those back into 44 + (2 << 7) = 300.
 */
package oracle.xdo.template.flash;

public class AS3Int {

    public static byte[] toByteArray(int val) {
        byte buf[] = null;
        if (val >= 0 && val <= 0x7F) {
            buf = new byte[1];
            buf[0] = (byte)val;
        } else if (val >= 0 && val <= 0x3FFF) {
            buf = new byte[2];
            buf[0] = (byte) ((val & 0x7F) | 0x80);
            buf[1] = (byte)(val>>7);
        } else if (val >= 0 && val <= 0x1FFFFF) {
            buf = new byte[3];
            buf[0] = (byte) ((val & 0x7F) | 0x80);
            buf[1] = (byte) ((val >> 7) | 0x80);
            buf[2] = (byte) (val >> 14);
        } else if (val >= 0 && val <= 0xFFFFFFF) {
            buf = new byte[4];
            buf[0] = (byte) ((val & 0x7F) | 0x80);
            buf[1] = (byte) ((val >> 7) | 0x80);
            buf[2] = (byte) ((val >> 14) | 0x80);
            buf[3] = (byte) ((val >> 21));
        } else {
            buf = new byte[5];
            buf[0] = (byte) ((val & 0x7F) | 0x80);
            buf[1] = (byte) ((val >> 7) | 0x80);
            buf[2] = (byte) ((val >> 14) | 0x80);
            buf[3] = (byte) ((val >> 21) | 0x80);
            buf[4] = (byte) (val >>> 28);
        }
        return buf;
    }

    public static int toInt(byte buf[]) {
        return toInt(buf, 0);
    }

    public static int toInt(byte buf[], int startPos) {
        int val = 0;

        int pos = 0;
        for (pos=0; pos < buf.length-startPos; pos++) {
            int b = buf[startPos+pos] & 0xFF;
            if (b < 0x80) {
                // A byte below 0x80 ends the number; bytes past the buffer end are never read.
                val |= (b << 7*pos);
                break;
            } else {
                val |= ((b & 0x7F) << 7*pos);
            }

        }
        return val;
    }

    // get AS3Int length
    public static int size(byte buf[], int startPos) {
        int pos = 0;
        for (pos=0; pos < buf.length-startPos; pos++) {
            int b = buf[startPos+pos] & 0xFF;
            if (b < 0x80)
                break;
        }
        // Counts the terminating byte, so 0x7F gives 1 and 0xAC 0x02 gives 2; with no terminator
        // the result is one more than the bytes left.
        return pos+1;
    }
}
