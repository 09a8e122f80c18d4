/*
 * Reads a binary font metrics file through a RandomAccessFile and exposes selected metrics, a
 * bounding box, a flag word and per-character widths. The constructor opens the file and runs
 * parse(), and every getter then returns fields filled from it. Each step reads little-endian
 * values from fixed byte offsets in buffers, or seeks to absolute offsets taken from earlier
 * steps. The order matters: the header gives the character range, and the extension block gives
 * the offsets of the name, the extended metrics and the width table.
 */
package oracle.xdo.common.font;

import java.io.IOException;
import java.io.RandomAccessFile;

import oracle.xdo.common.io.LE;

public class PFM {
    public static final String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/common/font/PFM.java,v 1.4 2007/08/08 21:45:55 devuser Exp $";
    private RandomAccessFile mIn;
    private int mdfAscent;
    private int mdfExtLeading;
    private int mdfItalic;
    private int mdfCharset;
    private int mdfPitchAndFamily;
    private int mdfMaxWidth;
    private int mdfFirstChar;
    private int mdfLastChar;
    private long mdfDevice;
    private long mdfExtMetricsOffset;
    private long mdfExtTable;
    private long mdfDriverInfo;
    private String mPostscriptName;
    private int metmCapHeight;
    private int metmXHeight;
    private int metmLowerCaseAscent;
    private int metmLowerCaseDescent;
    private int metmUnderlineOffset;
    private int metmUnderlineWidth;
    private int[] mWidths;

    public PFM(String pfmPath) throws IOException {
        mIn = new RandomAccessFile(pfmPath, "r");
        parse();
        mIn.close();
    }

    /**
     * Each later step relies on fields set by an earlier one, so this order must be kept.
     */
    private void parse() throws IOException {
        parseHeader();
        parseExtension();
        parseExtTextMetics();
        parseExtentTable();
    }

    private void parseHeader() throws IOException {
        // The header spans the first 117 bytes, and each field is decoded from its fixed offset in
        // that buffer.
        byte[] buf = new byte[117];

        mIn.read(buf);
        
        mdfAscent = LE.readUInt16(buf, 74);
        mdfExtLeading = LE.readUInt16(buf, 78);
        mdfItalic = LE.readUInt16(buf, 80);
        mdfCharset = LE.readUInt8(buf, 85);
        mdfPitchAndFamily = LE.readUInt8(buf, 90);
        mdfMaxWidth = LE.readUInt16(buf, 93);
        mdfFirstChar = LE.readUInt8(buf, 95);
        mdfLastChar = LE.readUInt8(buf, 96);
        mdfDevice = LE.readUInt32(buf, 101);
    }

    private void parseExtension() throws IOException {
        // The extension block starts right after the 117-byte header; the three offsets read from
        // it are absolute positions in the file.
        mIn.seek(117);
        byte[] buf = new byte[30];
        
        mIn.read(buf);
        mdfExtMetricsOffset = LE.readUInt32(buf, 2);
        mdfExtTable = LE.readUInt32(buf, 6);
        mdfDriverInfo = LE.readUInt32(buf, 22);

        StringBuffer str = new StringBuffer();
        mIn.seek(mdfDriverInfo);
        int ch = 0;
        
        // Read the null-terminated name; stop at end of file too.
        while ((ch = mIn.read()) > 0) {
            str.append((char)ch);
        }
        
        mPostscriptName = str.toString();
    }
    
    /**
     * Seeks to the offset found by parseExtension and decodes six 16-bit metrics from a 52-byte
     * block.
     */
    private void parseExtTextMetics() throws IOException {
        mIn.seek(mdfExtMetricsOffset);
        byte[] buf = new byte[52];
        
        mIn.read(buf);
        metmCapHeight = LE.readUInt16(buf, 14);
        metmXHeight = LE.readUInt16(buf, 16);
        metmLowerCaseAscent = LE.readUInt16(buf, 18);
        metmLowerCaseDescent = LE.readUInt16(buf, 20);
        metmUnderlineOffset = LE.readUInt16(buf, 32);
        metmUnderlineWidth = LE.readUInt16(buf, 34);
    }

    private void parseExtentTable() throws IOException {
        // There is one 16-bit width per code from first to last, inclusive: with codes 32 to 255,
        // count is 224 and 448 bytes are read, and mWidths[i] is the width of code 32 + i.
        int count = mdfLastChar - mdfFirstChar + 1;
        byte[] buf = new byte[2 * count];
        mWidths = new int[count];
        
        mIn.seek(mdfExtTable);
        mIn.read(buf);
        
        for (int i = 0; i < count; i++) {
            mWidths[i] = LE.readUInt16(buf, i * 2);
        } 
    }

    public int getFirstChar() {
        return mdfFirstChar;
    }

    public int getLastChar() {
        return mdfLastChar;
    }
    public int getCapHeight() {
        return metmCapHeight;
    }
    
    public int getXHeight() {
        return metmXHeight;
    }
    
    public int getAscent() {
        return metmLowerCaseAscent;
    }
    
    public int getDescent() {
        return metmLowerCaseDescent;
    }
    
    public int getExternalLeading() {
        return mdfExtLeading;
    }

    public String getPostscriptName() {
        return mPostscriptName;
    }
    
    public int getUnderlineOffset() {
        return metmUnderlineOffset;
    }

    public int getUnderlineWidth() {
        return metmUnderlineWidth;
    }
    
    public int getMaxWidth() {
        return mdfMaxWidth;
    }

    public int getItalic() {
        return mdfItalic;
    }

    /**
     * The bits are taken from the pitch-and-family byte, the charset and the italic value: for
     * pitch 0x11, charset 0 and italic 0, bit 0 is set so 1 is skipped, and the result is 2 | 0x20
     * = 0x22.
     */
    public int getFlags() {
        int flags = 0;
        
        // FixedPitch
        if ((mdfPitchAndFamily & 0x01) == 0) {
            flags |= 1;
        }
        
        // Serif
        if ((mdfPitchAndFamily & 0x10) == 0x10) {
            flags |= 2;
        }
        
        // Symbolic
        if (mdfCharset == 0x02 /* SYMBOL_CHARSET */) {
            flags |= 4;
        } else {
            // Any charset other than 0x02 sets 0x20 instead of 4, so exactly one of the two is
            // always set.
            flags |= 0x20;
        }
        
        // SmallCaps
        if ((mdfPitchAndFamily & 0x40) == 0x40) {
            flags |= 8;
        }

        // Italic
        if (mdfItalic != 0) {
            flags |= 0x40;
        }
        
        return flags;
    }

    /**
     * The left edge is fixed at -100, the bottom is the negated lower-case descent, the right is
     * the maximum width and the top is the header ascent.
     */
    public int[] getBBox() {
        int[] bbox = new int[4];

        bbox[0] = -100;
        bbox[1] = -metmLowerCaseDescent;
        bbox[2] = mdfMaxWidth;
        bbox[3] = mdfAscent;

        return bbox;
    }
    
    public int[] getWidths() {
        return mWidths;
    }
}
