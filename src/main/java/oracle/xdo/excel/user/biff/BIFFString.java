/*
 * Parses a BIFF Unicode string from a little-endian buffer: an optional 8- or 16-bit character
 * count, an option-flags byte, optional rich-text and far-east size fields, the characters, then
 * the rich-text and far-east bytes, which are skipped rather than kept. Each part is read only as
 * far as the buffer reaches, and both the stated and the actually read sizes are kept. This lets
 * continues() tell the caller that the string spills into a following CONTINUE record, whose bytes
 * are then passed to addCONTINUE.
 */
package oracle.xdo.excel.user.biff;

import oracle.xdo.common.io.LE;

public class BIFFString {
    public static final String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/excel/user/biff/BIFFString.java,v 1.4 2007/08/08 21:45:55 mlee Exp $";

    private int mLen;
    private int mActLen;

    private int mFlag;
    private String mStr;
    private int mRichTextSize;
    private int mActRichTextSize;
    private int mFarEastSize;
    private int mActFarEastSize;

    /**
     * Bytes consumed by the last parse or addCONTINUE; the length prefix is counted only by the
     * first constructor.
     */
    private int mSize;

    /**
     * strLenSize is in bits, 8 or 16, so strLenSize / 8 is the prefix width in bytes. Example: a
     * 16-bit length of 5, flag 0x00 and five one-byte chars give mSize 2 + 1 + 5 = 8.
     */
    public BIFFString(byte[] data, int offset, int strLenSize) {
        int len;
        if (strLenSize == 8) {
            len = LE.readUInt8(data, offset);
        } else {
            len = LE.readUInt16(data, offset);
        }
        mLen = len;

        int dataLen = parse(len, data, offset + strLenSize / 8);

        mSize = dataLen + strLenSize / 8;
    }

    /**
     * For records that store the count elsewhere: len is given, and mSize excludes any prefix.
     */
    public BIFFString(int len, byte[] data, int offset) {
        mLen = len;
        mSize = parse(len, data, offset);
    }

    public int parse(int len, byte[] data, int offset) {
        int pos = offset;
        pos = parseFlagAndSizes(data, pos);
        pos = parseCharArray(data, pos, len, isCompressed(mFlag));
        // If the characters already reach the buffer end, the rich-text and far-east data stay
        // unread with actual sizes of 0, so continues() reports them as pending.
        if (pos >= data.length) {
            return pos - offset;
        }
        if (hasRichText(mFlag)) {
            pos = parseRichTextData(data, pos, mRichTextSize);
            if (pos >= data.length) {
                return pos - offset;
            }
        }
        if (hasFarEast(mFlag)) {
            pos = parseFarEastData(data, pos, mFarEastSize);
        }
        return pos - offset;
    }

    public void addCONTINUE(byte[] data, int offset) {
        int pos = offset;
        if (mActLen < mLen) {
            int actLenBack = mActLen;
            String strBack = mStr;
            // A continued character run starts with its own flag byte, so the remainder may switch
            // between one-byte and two-byte encoding.
            int flag = LE.readUInt8(data, pos);
            pos++;
            int len = mLen - mActLen;
            pos = parseCharArray(data, pos, len, isCompressed(flag));
            // parseCharArray overwrote mStr and mActLen with just this chunk, so the saved earlier
            // text is prepended and its count added back.
            mStr = strBack + mStr;
            mActLen += actLenBack;
        }
        if (mActRichTextSize < mRichTextSize) {
            int actRTSizeBack = mActRichTextSize;
            int size = mRichTextSize - mActRichTextSize;
            pos = parseRichTextData(data, pos, size);
            mActRichTextSize += actRTSizeBack;
        }
        if (mActFarEastSize < mFarEastSize) {
            int actFESizeBack = mActFarEastSize;
            int size = mFarEastSize - mActFarEastSize;
            pos = parseFarEastData(data, pos, size);
            mActFarEastSize += actFESizeBack;
        }
        // Here mSize counts only the bytes taken from this CONTINUE buffer.
        mSize = pos - offset;
    }

    private boolean isCompressed(int flag) {
        // Bit 0 clear means one byte per character; bit 0 set means UTF-16LE.
        return (flag & 0x1) != 0x1;
    }

    private boolean hasFarEast(int flag) {
        return (flag & 0x4) == 0x4;
    }

    private boolean hasRichText(int flag) {
        return (flag & 0x8) == 0x8;
    }

    private int parseFlagAndSizes(byte[] data, int pos) {
        mFlag = LE.readUInt8(data, pos);
        pos += 1;
        if (hasRichText(mFlag)) {
            // The stored value is a count of formatting runs, each four bytes long.
            mRichTextSize = LE.readUInt16(data, pos) * 4;
            pos += 2;
        } else {
            mRichTextSize = 0;
        }
        if (hasFarEast(mFlag)) {
            // The field occupies four bytes, and its low 16 bits give the size.
            mFarEastSize = LE.readUInt16(data, pos);
            pos += 4;
        } else {
            mFarEastSize = 0;
        }
        mActRichTextSize = 0;
        mActFarEastSize = 0;
        return pos;
    }

    private int parseCharArray(byte[] data, int pos, int len, boolean isCompressed) {
        // The stored length may exceed the available data, so we
        // must check data length before reading.
        if (isCompressed) {
            mActLen = Math.min(len, data.length - pos);
            mStr = CompressedToString(data, pos, mActLen);
            pos += mActLen;
        } else {
            // Uncompressed characters take two bytes, so the available count is halved. For
            // example, len 5 with 7 bytes left reads 3 characters, and continues() becomes true.
            mActLen = Math.min(len, (data.length - pos) / 2);
            mStr = LE.UTF16LEToString(data, pos, mActLen);
            pos += mActLen * 2;
        }
        return pos;
    }

    private int parseRichTextData(byte[] data, int pos, int richTextSize) {
        // The stored size may exceed the available data, so we
        // must check data length before reading.
        mActRichTextSize = Math.min(richTextSize, data.length - pos);
        pos += mActRichTextSize;
        return pos;
    }

    private int parseFarEastData(byte[] data, int pos, int farEastSize) {
        // The stored size may exceed the available data, so we
        // must check data length before reading.
        mActFarEastSize = Math.min(farEastSize, data.length - pos);
        pos += mActFarEastSize;
        return pos;
    }

    /**
     * True while any of the characters, rich text or far-east bytes have been read short of their
     * stated size.
     */
    public boolean continues() {
        if (mActLen < mLen) {
            return true;
        }
        if (mActRichTextSize < mRichTextSize) {
            return true;
        }
        if (mActFarEastSize < mFarEastSize) {
            return true;
        }
        return false;
    }

    public String toString() {
        return mStr;
    }

    public int size() {
        return mSize;
    }

    public int getOptionFlags() {
        return mFlag;
    }

    public int getLength() {
        return mLen;
    }

    public int getActualLength() {
        return mActLen;
    }

    public int getRichTextSize() {
        return mRichTextSize;
    }

    public int getActualRichTextSize() {
        return mActRichTextSize;
    }

    public int getFarEastSize() {
        return mFarEastSize;
    }

    public int getActualFarEastSize() {
        return mActFarEastSize;
    }

    /**
     * Maps each byte to the char of the same value, 0 to 255.
     */
    public static String CompressedToString(byte[] data, int offset, int len) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < len; i++) {
            char ch = (char)LE.readUInt8(data, offset + i);
            buf.append(ch);
        }
        return buf.toString();
    }

}
