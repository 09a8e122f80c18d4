package oracle.xdo.template.flash;

import oracle.xdo.common.io.LE;

/**
 * The header of a SWF tag: a UI16 holding the type (upper 10 bits) and the length (lower 6
 * bits); a length of 63 means the real length follows as a UI32.
 */
public class Tag {

    private int mType;
    private int mLength;
    private int mHeaderSize;

    public Tag(byte data[], int pos) {
        int header = LE.readUInt16(data, pos);
        // The type is the upper 10 bits and the length the lower 6; for example, header 0x0483
        // gives type 18 and length 3.
        mType = header >>> 6;
        mLength = header & 0x3F;
        mHeaderSize = 2;
        // A length of 63 is only a marker. The real length is the UI32 after it, so this header is
        // 6 bytes instead of 2.
        if (mLength == 0x3F) {
            mLength = LE.readInt32(data, pos + 2);
            mHeaderSize = 6;
        }
    }

    public int getType() {
        return mType;
    }

    public int getLength() {
        return mLength;
    }

    public int getHeaderSize() {
        return mHeaderSize;
    }

    /** Always the long form, so a tag may grow without changing its header size again. */
    public static byte[] generateHeaderBytes(int type, int len) {
        byte buf[] = new byte[6];
        // The length bits are always 63, even for short tags, so the UI32 length that follows is
        // always read.
        LE.writeUInt16((type << 6) | 0x3F, buf, 0);
        LE.writeInt32(len, buf, 2);
        return buf;
    }
}
