/*
 * Reads a TrueType font, or one font of a TrueType collection, from a file or a byte array and
 * answers questions about its tables, glyphs and metrics. A constructor reads only the header and
 * the table directory, keyed by tag; the head, hhea, hmtx, loca, maxp, name, post, PCLT and cmap
 * tables are parsed on first use and cached in small holder objects. All file access goes through
 * one reader shared by every loader, and each loader seeks to its own position before reading. The
 * static read and write helpers encode and decode the big-endian TrueType field types. Metrics
 * kept in font units are scaled to a point size by dividing by unitsPerEm, and the float methods
 * log an IOException and return 0.
 */
package oracle.xdo.common.font;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import oracle.apps.fnd.common.VersionInfo;
import oracle.xdo.common.io.BufferedRandomAccessFile;
import oracle.xdo.common.io.ByteArray;
import oracle.xdo.common.io.RandomAccessFileOrMemory;
import oracle.xdo.common.log.Logger;

/**
 * TrueType Font class
 *
 */

public class TrueTypeFont implements BaseFont {
    public static final String RCS_ID =
        "$Header$";
    public static final boolean RCS_ID_RECORDED =
        VersionInfo.recordClassVersion(RCS_ID,
                                     "oracle.xdo.common.font");

    /**
     * Byte sizes of the TrueType field types, used to step through tables such as hmtx and to
     * bound the collection header in readTTC.
     */
    protected static final int SIZEOF_CHAR = 1;
    protected static final int SIZEOF_BYTE = 1;
    protected static final int SIZEOF_SHORT = 2;
    protected static final int SIZEOF_USHORT = 2;
    protected static final int SIZEOF_LONG = 4;
    protected static final int SIZEOF_ULONG = 4;
    protected static final int SIZEOF_FIXED = 4;
    protected static final int SIZEOF_F2DOT14 = 2;
    /**
     * Null when the font came from a byte array, which is why getAwtFont returns null in that
     * case.
     */
    private String mFontpath;
    /**
     * Built lazily by getAwtFont and marked transient, so it is not serialized with the object.
     */
    private transient java.awt.Font mAwtFont;
    /**
     * Index of the font inside a collection; the constructors replace an index that is too large
     * with 0.
     */
    private int mTTCNo;
    private boolean mIsTTC = false;
    /**
     * Single reader used by every table loader; close sets it to null.
     */
    private RandomAccessFileOrMemory mRaf = null;
    // Size of the font data in bytes
    private long mFileLength = 0;
    // TableDir content
    private TTFTableDir mTableDir = null;
    // TTC information
    private TTCInfo mTTCInfo = null;
    // Cmap info
    private TTFCmap mCmap = null;
    /**
     * Values of head.indexToLocFormat: 0 means 2-byte loca entries that hold half the offset, 1
     * means 4-byte entries that hold the offset itself.
     */
    public static int LOC_FORMAT_SHORT = 0;
    public static int LOC_FORMAT_LONG = 1;

    /**
     * Returns the byte sign-extended, so 0xFF gives -1, unlike readBYTE, which gives 255.
     */
    public static int readCHAR( byte[] b, int os ) { return b[os]; }

    public static int readBYTE( byte[] b, int os ) {
        return ((int)b[os] & 0xff);
    }

    /**
     * The high byte is left unmasked so its sign carries into the result: bytes 0xFF 0x38 give
     * -256 + 56 = -200.
     */
    public static int readSHORT( byte[] b, int os ) {
        return ((int)b[os] << 8) + ((int)b[os+1] & 0xff);
    }

    /**
     * Both bytes are masked, so bytes 0xFF 0x38 give 65280 + 56 = 65336.
     */
    public static int readUSHORT( byte[] b, int os ) {
        return (((int)b[os] & 0xff) << 8) + ((int)b[os+1] & 0xff);
    }

    /**
     * Only the top byte keeps its sign; the three lower bytes are masked so they add as unsigned
     * values.
     */
    public static int readLONG( byte[] b, int os ) {
        return ((int)b[os] << 24) + (((int)b[os+1] & 0xff) << 16) +
            (((int)b[os+2] & 0xff) << 8) + ((int)b[os+3] & 0xff);
    }

    /**
     * Masks the sign-extended int to its low 32 bits, so bytes FF FF FF FF give 4294967295 rather
     * than -1.
     */
    public static long readULONG( byte[] b, int os ) {
        return readLONG(b,os) & 0x00000000ffffffffL;
    }

    /**
     * 16.16 fixed point: the signed high half is the integer part and the unsigned low half the
     * fraction. Bytes 00 01 80 00 give 1 + 32768/65536 = 1.5; FF FF 80 00 give -1 + 0.5 = -0.5.
     */
    public static float readFIXED( byte[] b, int os ) {
        return readSHORT(b,os) + 
            (float)readUSHORT(b,os+SIZEOF_SHORT)/0x10000;
    }
    
    /**
     * 2.14 fixed point: the arithmetic shift keeps the signed top two bits as the integer part.
     * 0x7000 gives 1 + 0x3000/0x4000 = 1.75.
     */
    public static float readF2DOT14( byte[] b, int os ) {
        int val = readSHORT(b,os);
        return (val >> 14) + (float)(val & 0x3fff)/0x4000;
    }

    /**
     * Builds the 4-byte tag with the platform default charset.
     */
    public static String readTAG( byte[] b, int os ) {
        return new String(b, os, 4);
    }

    /**
     * The reader variants read into a fresh array sized for the type at the reader's current
     * position, which moves forward, and decode it with the matching array variant.
     */
    public static int readCHAR( RandomAccessFileOrMemory reader )
        throws IOException {
        byte b[] = new byte[1];
        reader.read(b);
        return readCHAR(b,0);
    }

    public static int readBYTE( RandomAccessFileOrMemory reader )
        throws IOException {
        byte b[] = new byte[1];
        reader.read(b);
        return readBYTE(b,0);
    }

    public static int readSHORT( RandomAccessFileOrMemory reader )
        throws IOException {
        byte b[] = new byte[2];
        reader.read(b);
        return readSHORT(b,0);
    }

    public static int readUSHORT( RandomAccessFileOrMemory reader )
        throws IOException {
        byte b[] = new byte[2];
        reader.read(b);
        return readUSHORT(b,0);
    }

    public static int readLONG( RandomAccessFileOrMemory reader )
        throws IOException {
        byte b[] = new byte[4];
        reader.read(b);
        return readLONG(b,0);
    }

    public static long readULONG( RandomAccessFileOrMemory reader )
        throws IOException {
        byte b[] = new byte[4];
        reader.read(b);
        return readULONG(b,0);
    }

    public static float readFIXED( RandomAccessFileOrMemory reader )
        throws IOException {
        byte b[] = new byte[4];
        reader.read(b);
        return readFIXED(b,0);
    }

    public static float readF2DOT14( RandomAccessFileOrMemory reader )
        throws IOException {
        byte b[] = new byte[2];
        reader.read(b);
        return readF2DOT14(b,0);
    }

    public static String readTAG( RandomAccessFileOrMemory reader )
        throws IOException {
        byte b[] = new byte[4];
        reader.read(b);
        return readTAG(b,0);
    }

    /**
     * Keeps only the low 8 bits of each of the first four characters, so the tag must be at least
     * four characters long.
     */
    public static void writeTAG(String tag, byte[] b, int ofst) {
        b[ofst] = (byte)tag.charAt(0);
        b[ofst+1] = (byte)tag.charAt(1);
        b[ofst+2] = (byte)tag.charAt(2);
        b[ofst+3] = (byte)tag.charAt(3);
    }

    public static void writeCHAR(int val, byte[] b, int ofst) {
        b[ofst] = (byte)val;
    }

    public static void writeBYTE(int val, byte[] b, int ofst) {
        b[ofst] = (byte)val;
    }

    /**
     * Writes the low 16 bits big-endian; writeUSHORT writes the same bytes, since the signed and
     * unsigned forms have the same bit pattern.
     */
    public static void writeSHORT(int val, byte[] b, int ofst) {
        b[ofst] = (byte)(val >> 8);
        b[ofst+1] = (byte)(val);
    }

    public static void writeUSHORT(int val, byte[] b, int ofst) {
        b[ofst]= (byte)(val >> 8);
        b[ofst+1]= (byte)(val);
    }

    public static void writeLONG(int val, byte[] b, int ofst) {
        b[ofst]= (byte)(val >> 24);
        b[ofst+1]= (byte)(val >> 16);
        b[ofst+2]= (byte)(val >> 8);
        b[ofst+3]= (byte)(val);
    }

    /**
     * Writes the low 32 bits of the long big-endian, the inverse of readULONG.
     */
    public static void writeULONG(long val, byte[] b, int ofst) {
        b[ofst]= (byte)(val >> 24);
        b[ofst+1]= (byte)(val >> 16);
        b[ofst+2]= (byte)(val >> 8);
        b[ofst+3]= (byte)(val);
    }

    public static void writeFIXED(float val, byte[] b, int ofst) {
        
    }

    public static void writeF2DOT14(float val, byte[] b, int ofst) {
    }

    /**
     * Opens the file through a buffered reader with a 2048-byte buffer and reads only the table
     * directory; tables are loaded later on demand.
     */
    public TrueTypeFont(String fontpath, int ttcno) throws IOException {
        mFontpath = fontpath;
        mTTCNo = ttcno;
        long os = 0;
        
        mRaf = new BufferedRandomAccessFile(fontpath, "r",
                                              2048);
        mFileLength = new File(fontpath).length();
        // A collection starts with the tag "ttcf"; a single font starts with its sfnt version,
        // which this check consumes.
        if( readTAG(mRaf).equals("ttcf") ) {
            mIsTTC = true;
            readTTC();
            // An index past the last font is logged at level 5 and replaced with the first font
            // rather than rejected.
            if( ttcno >= mTTCInfo.mDirectoryCount ) {
                Logger.log("Wrong ttcno! "+fontpath+"("+ttcno+"). Use 0 instead.",
                           5);
                mTTCNo = 0;
            }
            // The offset of the chosen font's table directory inside the collection.
            os = mTTCInfo.mOffsets[mTTCNo];
        } else {
            mIsTTC = false;
        }
        // For a single font the directory starts at 0, so readTableDir seeks back and re-reads the
        // 4 bytes the tag check consumed as the version.
        readTableDir( os );
    }

    /**
     * Same flow as the path constructor, but reads from the given array, so no AWT font is
     * available and mFileLength is the array length.
     */
    public TrueTypeFont(byte[] fontdata, int ttcno) throws IOException {
        mFontpath = null;
        mTTCNo = ttcno;
        long os = 0;
        
        mRaf = new ByteArray(fontdata);
        mFileLength = fontdata.length;
        if( readTAG(mRaf).equals("ttcf") ) {
            mIsTTC = true;
            readTTC();
            if( ttcno >= mTTCInfo.mDirectoryCount ) {
                Logger.log("Wrong ttcno! ("+ttcno+"). Use 0 instead.",5);
                mTTCNo = 0;
            }
            os = mTTCInfo.mOffsets[mTTCNo];
        } else {
            mIsTTC = false;
        }
        readTableDir( os );
    }

    /**
     * Reads the 12-byte offset table at os, then one 16-byte record per table: tag, checksum,
     * offset and length. Table offsets in the records are absolute, even inside a collection.
     */
    private void readTableDir( long os ) throws IOException {

        mRaf.seek(os);
        // TableDir information
        mTableDir = new TTFTableDir();
        mTableDir.mVersion = readFIXED(mRaf);

        mTableDir.mNumTables = readUSHORT(mRaf);
        mTableDir.mSearchRange = readUSHORT(mRaf);
        mTableDir.mEntrySelector = readUSHORT(mRaf);
        mTableDir.mRangeShift = readUSHORT(mRaf);
        // The array keeps directory order for getTableNames; the hash gives lookups by tag.
        mTableDir.mEntries = new TTFTableDirEntry[mTableDir.mNumTables];
        for(int i = 0; i < mTableDir.mNumTables; i++ ) {
            TTFTableDirEntry tde = new TTFTableDirEntry();
            tde.mTag = readTAG(mRaf);
            tde.mCheckSum = readULONG(mRaf);
            tde.mOffset = readULONG(mRaf);
            tde.mLength = readULONG(mRaf);
            mTableDir.mEntries[i] = tde;
            mTableDir.mEntriesHash.put(tde.mTag, tde);
        }
    }

    public TTFTableDir getTableDir()
    {
        return mTableDir;
    }

    /**
     * Returns 0 for a tag that is not in the directory; getTableLen and getTableCheckSum do the
     * same.
     */
    public long getTableOffset(String tag) { 
        TTFTableDirEntry tde = (TTFTableDirEntry)mTableDir.mEntriesHash.get(tag);
        if( tde==null ) return 0;
        return tde.mOffset;
    }

    public long getTableLen(String tag) {
        TTFTableDirEntry tde =
            (TTFTableDirEntry)mTableDir.mEntriesHash.get(tag);
        if( tde==null ) return 0;
        return tde.mLength;
    }

    public long getTableCheckSum(String tag){
        TTFTableDirEntry tde =
            (TTFTableDirEntry)mTableDir.mEntriesHash.get(tag);
        if( tde==null ) return 0;
        return tde.mCheckSum;
    }

    /**
     * Reads a whole table into a new array; returns null when the tag is absent, so callers of
     * optional tables such as PCLT test for null.
     */
    public byte[] getTable(String tag) throws IOException {
        TTFTableDirEntry tde =
            (TTFTableDirEntry)mTableDir.mEntriesHash.get(tag);
        if( tde==null ) return null;

        // Rejects a record that runs past the data: offset 1000 with length 200 in a 1100-byte
        // file gives 1200 > 1100 and throws.
        if( tde.mOffset + tde.mLength > mFileLength )
            throw new IOException("Invalid table length: " + tag);
        byte b[] = new byte[(int)tde.mLength];
        mRaf.seek(tde.mOffset);
        mRaf.read(b);
        return b;
    }

    /**
     * Get the name of tables in the font
     * @return an array of names
     */
    public String[] getTableNames()
    {
        String[] names = new String[mTableDir.mNumTables];
        for(int i=0; i<mTableDir.mNumTables; i++ )
            names[i] = mTableDir.mEntries[i].mTag;

        return names;
    }

    /**
     * Called right after the "ttcf" tag is consumed, so the reader sits on the version field; the
     * font count and one 4-byte directory offset per font follow.
     */
    private void readTTC() throws IOException {
        mTTCInfo = new TTCInfo();
        readULONG(mRaf); // version, unused
        mTTCInfo.mDirectoryCount = readULONG(mRaf);
        // The 12-byte header plus 4 bytes per offset must fit in the data: a 1012-byte file allows
        // at most (1012 - 12) / 4 = 250 fonts.
        if( mTTCInfo.mDirectoryCount < 1 ||
            mTTCInfo.mDirectoryCount > (mFileLength - 12) / SIZEOF_ULONG )
            throw new IOException("Invalid TTC directory count: " +
                                  mTTCInfo.mDirectoryCount);
        mTTCInfo.mOffsets = new long[(int)mTTCInfo.mDirectoryCount];
        for( int i = 0; i < (int)mTTCInfo.mDirectoryCount; i++ )
            mTTCInfo.mOffsets[i] = readULONG(mRaf);
    }

    public boolean isTTC() { return mIsTTC; }

    /**
     * The same font as an AWT font, for shaping complex scripts; null when the font was read
     * from memory, is a collection, or AWT can't load it.
     */
    public java.awt.Font getAwtFont() {
        // A failed load leaves mAwtFont null, so each later call tries again; collections are
        // skipped because only a file path to a single font is passed to AWT.
        if (mAwtFont == null && mFontpath != null && !mIsTTC) {
            try {
                mAwtFont = java.awt.Font.createFont(java.awt.Font.TRUETYPE_FONT, new File(mFontpath));
            } catch (Exception e) {
                Logger.log(e, 1);
            }
        }
        return mAwtFont;
    }

    /**
     * A single font counts as one directory.
     */
    public int getDirectoryCount() {
        return mIsTTC ? (int)mTTCInfo.mDirectoryCount : 1;
    }

    private void readCmap() throws IOException {
        byte b[] = getTable("cmap");
        mCmap = new TTFCmap(b);
    }

    /**
     * cmap is parsed once and cached; charToIndex uses the same lazy load.
     */
    protected TTFCmap getCmap() throws IOException {
        if( mCmap==null ) readCmap();
        return mCmap;
    }

    public int charToIndex(int cc) throws IOException {
        if( mCmap==null ) readCmap();
        return mCmap.charToIndex(cc);
    }

    /**
     * The loca offset is relative to the start of glyf, so the table offset is added to reach the
     * absolute position of the glyph.
     */
    public byte[] getGlyphData(int index) throws IOException {
        long adr = getTableOffset("glyf");
        long os = getGlyphOffset(index) + adr;
        long glen = getGlyphLen(index);

        // A glyph with no outline, where two loca entries are equal, gives null instead of an
        // empty array.
        if( glen == 0 ) return null;
        if( glen < 0 || os + glen > mFileLength )
            throw new IOException("Invalid glyph length: " + index);
        int len = (int)glen;
        byte[] result = new byte[len];
        mRaf.seek( os );
        mRaf.read(result);
        return result;
    }

    // head table ----------------------------------------------------------
    protected class Head implements Serializable {
        /**
         * Fields of the head table, filled once by readHead and shared by the unitsPerEm, bounding
         * box, loca format and style queries.
         */
        int mUnitsPerEm;
        int mXMin;
        int mYMin;
        int mXMax;
        int mYMax;
        int mMacStyle;
        int mIndexToLocFormat;
    }
    private Head mHead = null;

    /**
     * The numbers are byte positions of the fields inside the head table; the table is read
     * through getTable, so a missing or truncated table fails there or on indexing.
     */
    private void readHead() throws IOException {
        byte tbl[] = getTable("head");
        mHead = new Head();
        mHead.mUnitsPerEm = readUSHORT(tbl, 18);
        mHead.mXMin = readSHORT(tbl, 36);
        mHead.mYMin = readSHORT(tbl, 38);
        mHead.mXMax = readSHORT(tbl, 40);
        mHead.mYMax = readSHORT(tbl, 42);
        mHead.mMacStyle = readUSHORT(tbl, 44);
        mHead.mIndexToLocFormat = readSHORT(tbl, 50);
    }

    public int getUnitsPerEm() throws IOException {
        if( mHead==null ) readHead();
        return mHead.mUnitsPerEm;
    }

    public class BoundingBox implements Serializable {
        public int mXMin;
        public int mYMin;
        public int mXMax;
        public int mYMax;
    }

    /**
     * Returns a new copy each call, so callers can change it without touching the cached head
     * values.
     */
    public BoundingBox getBoundingBox() throws IOException {
        if( mHead==null ) readHead();
        BoundingBox bb = new BoundingBox();
        bb.mXMin = mHead.mXMin;
        bb.mXMax = mHead.mXMax;
        bb.mYMin = mHead.mYMin;
        bb.mYMax = mHead.mYMax;
        return bb;
    }

    public int getIndexToLocFormat() throws IOException {
        if( mHead==null ) readHead();
        return mHead.mIndexToLocFormat;
    }

    // hhea table --------------------------------------------------------
    protected class Hhea implements Serializable {
        int mAscender;
        int mDescender;
        int mLineGap;
        int mAdvanceWidthMax;
        int mNumberOfHMetrics;
    }
    private Hhea mHhea = null;
    /**
     * Reads ascender, descender, line gap, maximum advance and number of long metrics from their
     * byte positions in hhea. The full-name check reads the name table as a side effect.
     */
    private void readHhea() throws IOException {
        byte tbl[] = getTable("hhea");
        mHhea = new Hhea();
        mHhea.mAscender = readSHORT(tbl, 4);
        mHhea.mDescender = readSHORT(tbl, 6);
        mHhea.mLineGap = readSHORT(tbl, 8);
        mHhea.mAdvanceWidthMax = readSHORT(tbl, 10);
        mHhea.mNumberOfHMetrics = readUSHORT(tbl, 34);
        // Fixed vertical metrics for the Albany font
        if ( getFullName().startsWith("Albany") ) {
            // For fonts whose full name starts with "Albany", the table values are replaced with
            // these fixed vertical metrics in font units.
            mHhea.mAscender = 2189;
            mHhea.mDescender = -555;
            mHhea.mLineGap = 0;
        }
    }

    public int getAscender() throws IOException {
        if( mHhea==null ) readHhea();
        return mHhea.mAscender;
    }

    public int getDescender() throws IOException {
        if( mHhea==null ) readHhea();
        return mHhea.mDescender;
    }

    public int getLineGap() throws IOException {
        if( mHhea==null ) readHhea();
        return mHhea.mLineGap;
    }

    public int getAdvanceWidthMax() throws IOException {
        if( mHhea==null ) readHhea();
        return mHhea.mAdvanceWidthMax;
    }

    public int getNumberOfHMetrics() throws IOException {
        if( mHhea==null ) readHhea();
        return mHhea.mNumberOfHMetrics;
    }

    // hmtx -------------------------------------------------------------
    protected class Hmtx implements Serializable {
        int mAdvanceWidth[];
        int mLsb[];
    }
    private Hmtx mHmtx = null;

    /**
     * Needs numGlyphs from maxp and numberOfHMetrics from hhea, so both are loaded first. The
     * first numhm glyphs have a 4-byte pair (advance, lsb); the rest have only a 2-byte lsb.
     */
    private void readHmtx() throws IOException {
        byte tbl[] = getTable("hmtx");
        int numgl = getNumGlyphs();
        int numhm = getNumberOfHMetrics();

        // For numgl = 10 and numhm = 3 the table must hold 3*4 + 7*2 = 26 bytes. numhm = 0 with
        // glyphs present is rejected because the loop below copies the advance at index numhm-1.
        if( numhm > numgl || (numhm == 0 && numgl > 0) || tbl == null ||
            tbl.length < numhm * 4 + (numgl - numhm) * 2 )
            throw new IOException("Invalid hmtx table");

        mHmtx = new Hmtx();
        mHmtx.mAdvanceWidth = new int[numgl];
        mHmtx.mLsb = new int[numgl];
        int os = 0;
        for( int i = 0; i < numhm; i++ ) {
            mHmtx.mAdvanceWidth[i] = readUSHORT(tbl, os);
            os += SIZEOF_USHORT;
            mHmtx.mLsb[i] = readSHORT(tbl, os);
            os += SIZEOF_SHORT;
        }
        // Glyphs past the last long metric reuse its advance width: with numhm = 3, glyphs 3 to 9
        // take the width of glyph 2.
        for( int i = numhm; i < numgl; i++ ) {
            mHmtx.mAdvanceWidth[i] = mHmtx.mAdvanceWidth[numhm-1];
            mHmtx.mLsb[i] = readSHORT(tbl, os);
            os += SIZEOF_SHORT;
        }
    }

    public int getAdvanceWidth(int gindex) throws IOException{
        if( mHmtx==null ) readHmtx();
        if( gindex < 0 || gindex >= mHmtx.mAdvanceWidth.length )
            throw new IOException("Invalid glyph index: " + gindex);
        return mHmtx.mAdvanceWidth[gindex];
    }

    public int getLSB(int gindex) throws IOException{
        if( mHmtx==null ) readHmtx();
        if( gindex < 0 || gindex >= mHmtx.mLsb.length )
            throw new IOException("Invalid glyph index: " + gindex);
        return mHmtx.mLsb[gindex];
    }

    // loca table --------------------------------------------------------
    protected class Loca implements Serializable {
        byte mData[];
    }
    private Loca mLoca = null;

    /**
     * Keeps the raw loca bytes; entries are decoded per call in getGlyphOffset. A missing table
     * leaves mData null, which getGlyphOffset rejects.
     */
    private void readLoca() throws IOException {
        mLoca = new Loca();
        mLoca.mData = getTable("loca");
    }

    /**
     * Loads head through getIndexToLocFormat to pick the entry size. The bounds check is done in
     * long so a large index cannot overflow.
     */
    public long getGlyphOffset(int gindex) throws IOException{
        if(mLoca==null) readLoca();
        int entrySize =
            (getIndexToLocFormat()==LOC_FORMAT_SHORT) ? 2 : 4;
        if( gindex < 0 || mLoca.mData == null ||
            (long)gindex * entrySize + entrySize > mLoca.mData.length )
            throw new IOException("Invalid glyph index: " + gindex);
        if(getIndexToLocFormat()==LOC_FORMAT_SHORT) {
            // Short entries store half the offset: a stored 0x0100 gives 2 * 256 = 512.
            return 2L * readUSHORT(mLoca.mData, gindex*2);
        } else {
            return readULONG(mLoca.mData, gindex*4);
        }
    }

    /**
     * Loca has one more entry than there are glyphs, so the length of glyph i is entry i+1 minus
     * entry i, and the last glyph uses the final entry.
     */
    public long getGlyphLen(int gindex) throws IOException{
        if(mLoca==null) readLoca();
        long os = getGlyphOffset(gindex);
        long nextos = getGlyphOffset(gindex+1);
        return nextos - os;
    }

    // maxp table --------------------------------------------------------
    protected class Maxp implements Serializable {
        int mNumGlyphs;
    }
    private Maxp mMaxp = null;

    /**
     * Reads numGlyphs straight from the reader, skipping the 4-byte version at the start of maxp,
     * without loading the rest of the table.
     */
    private void readMaxp() throws IOException {
        mMaxp = new Maxp();
        mRaf.seek(getTableOffset("maxp")+4);
        mMaxp.mNumGlyphs = readUSHORT(mRaf);
    }

    public int getNumGlyphs() throws IOException {
        if(mMaxp==null) readMaxp();
        return mMaxp.mNumGlyphs;
    }

    // name table  ------------------------------------------------------
    protected class Name implements Serializable {
        String mFamilyName;
        String mFullName;
    }
    private Name mName = null;

    /**
     * Decodes big-endian 2-byte units and stops at the first zero unit; an odd trailing byte is
     * ignored.
     */
    private String utf16beToString(byte[] b) {
        char c;
        StringBuffer sb = new StringBuffer();
        for(int i=0, len=b.length/2; i<len; i++) {
            c = (char)readUSHORT(b,i*2);
            if(c=='\0') break;
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Reads the name header (format, record count, string storage offset), then 12-byte records,
     * and keeps the offset and length of the family name (nameID 1) and full name (nameID 4).
     */
    private void readName()
            throws IOException {
        long os = getTableOffset("name");
        mName = new Name();
        mRaf.seek(os);
        readUSHORT(mRaf);
        int count = readUSHORT(mRaf);
        int sos = readUSHORT(mRaf);
        int pid, eid, lid, nid, len, ofs;
        int wfn=-1, wlen=0, fn=-1, flen=0, wfln=-1, wllen=0, fln=-1, fllen=0;
        // Within each group the first matching record is kept unless a later one has language
        // 1033, which replaces it; among several 1033 records the last one wins.
        for(int i=0; i<count; i++) {
            pid = readUSHORT(mRaf);
            eid = readUSHORT(mRaf);
            lid = readUSHORT(mRaf);
            nid = readUSHORT(mRaf);
            len = readUSHORT(mRaf);
            ofs = readUSHORT(mRaf);
            // Platform 3 is Windows; encoding 1 is Unicode BMP and encoding 0 is Symbol. Both are
            // read as UTF-16BE below.
            if( pid==3 && eid==1 && nid==1 ) {
                if(wfn==-1 || lid==1033){
                    wfn = ofs;
                    wlen = len;
                }
            } else if(pid==3 && eid==1 && nid==4) {
                if(wfln==-1 || lid==1033) {
                    wfln = ofs;
                    wllen = len;
                }
            } else if(pid==3 && eid==0 && nid==1) {
                if(fn==-1 ||lid==1033) {
                    fn = ofs;
                    flen = len;
                }
            } else if(pid==3 && eid==0 && nid==4) {
                if(fln==-1 ||lid==1033) {
                    fln = ofs;
                    fllen = len;
                }
            }
        }

        byte[] buffer = null;
        // Encoding 1 is preferred over encoding 0, then "Unknown". Only a positive offset counts
        // as found, so a string at offset 0 of the storage area falls through to the next choice.
        // String positions are table offset + storage offset + record offset.
        if( wfn>0 ) {
            mRaf.seek(os+sos+wfn);
            buffer = new byte[wlen];
            mRaf.read(buffer);
            mName.mFamilyName = utf16beToString(buffer);
        } else if( fn>0 ) {
            mRaf.seek(os+sos+fn);
            buffer = new byte[flen];
            mRaf.read(buffer);
            mName.mFamilyName = utf16beToString(buffer);
        } else {
            mName.mFamilyName = "Unknown";
        }

        if( wfln > 0) {
            mRaf.seek(os+sos+wfln);
            buffer = new byte[wllen];
            mRaf.read(buffer);
            mName.mFullName = utf16beToString(buffer);
        } else if( fln>0) {
            mRaf.seek(os+sos+fln);
            buffer = new byte[fllen];
            mRaf.read(buffer);
            mName.mFullName = utf16beToString(buffer);
        } else
            mName.mFullName = "Unknown";
    }

    /**
     * On an IOException returns "" and leaves mName null, so the next call tries again;
     * getFullName does the same.
     */
    public String getFamilyName() {
        if(mName==null) try {
            readName();
        } catch (IOException e) { return ""; }
        return mName.mFamilyName;
    }

    public String getFullName() {
        if(mName==null) try {
            readName();
        } catch (IOException e) { return ""; }
        return mName.mFullName;
    }
    // post table -----------------------------------------------------
    protected class Post implements Serializable {
        float mItalicAngle;
        int mUnderlinePosition;
        int mUnderlineThickness;
        boolean mIsFixedPitch;
    }
    private Post mPost = null;

    /**
     * The fields are read from their byte positions in post: the 16.16 italic angle at 4,
     * underline position and thickness at 8 and 10, and isFixedPitch at 12.
     */
    private void readPost() throws IOException {
        byte[] tbl = getTable("post");
        mPost = new Post();
        mPost.mItalicAngle = readFIXED(tbl, 4);
        mPost.mUnderlinePosition = readSHORT(tbl, 8);
        mPost.mUnderlineThickness = readSHORT(tbl, 10);
        // Any non-zero isFixedPitch value counts as fixed pitch.
        if( readULONG(tbl, 12) == 0 )
            mPost.mIsFixedPitch = false;
        else
            mPost.mIsFixedPitch = true;
    }

    /**
     * Reads post again on each call, uncached. Past the 32-byte header it reads a glyph count and
     * 2-byte indices, and returns the index for gindex as a decimal string, or "char" plus the
     * glyph number when out of range.
     */
    public String getGlyphName( int gindex )
        throws IOException
    {
        byte[] tbl = getTable("post");
        if( tbl.length > 32 ) {
            int numgly = readUSHORT(tbl, 32);
            if( gindex >= 0 && gindex < numgly &&
                36 + (long)gindex * 2 <= tbl.length )
                return String.valueOf(readUSHORT(tbl,34+gindex*2));
        }
        return "char"+gindex;
    }

    public float getItalicAngle() throws IOException {
        if( mPost==null ) readPost();
        return mPost.mItalicAngle;
    }

    public int getUnderlinePosition() throws IOException {
        if( mPost==null ) readPost();
        return mPost.mUnderlinePosition;
    }

    public int getUnderlineThickness() throws IOException {
        if( mPost==null ) readPost();
        return mPost.mUnderlineThickness;
    }

    public boolean isFixedPitch() throws IOException {
        if( mPost==null ) readPost();
        return mPost.mIsFixedPitch;
    }

    // PCLT table------------------------------------------------------------
    protected class PCLT implements Serializable {
        int mXHeight;
        int mCapHeight;
    }
    private PCLT mPCLT = null;
    /**
     * Without a PCLT table, the heights are taken from the glyph headers of 'H' and 'x'.
     */
    private void readPCLT() throws IOException {
        mPCLT = new PCLT();
        byte[] tbl = getTable("PCLT");
        if( tbl==null ) {
            // Glyph index 0 means the character is not mapped, so the font bounding box top is
            // used for the cap height.
            int glyph_H = charToIndex((int)'H');
            BoundingBox bb;
            if( glyph_H != 0 ) {
                byte[] gDat = getGlyphData(glyph_H);
                if( gDat == null ) {
                    bb = getBoundingBox();
                    mPCLT.mCapHeight = bb.mYMax;
                } else {
                    // Byte 8 of a glyph's data is its yMax, after numberOfContours, xMin, yMin and
                    // xMax.
                    mPCLT.mCapHeight = readSHORT(gDat,8);//ymax
                }
            } else {
                bb = getBoundingBox();
                mPCLT.mCapHeight = bb.mYMax;
            }

            // The x-height stays 0 when 'x' is not mapped or has no outline.
            mPCLT.mXHeight = 0;
            int glyph_x = charToIndex((int)'x');
            if( glyph_x != 0 ) {
                byte[] gDat = getGlyphData(glyph_x);
                if( gDat!=null ) {
                    mPCLT.mXHeight = readSHORT(gDat,8);//ymax
                }
            }
        } else {
            // With a PCLT table, xHeight and capHeight are read from byte positions 10 and 16.
            mPCLT.mXHeight = readUSHORT(tbl, 10);
            mPCLT.mCapHeight = readUSHORT(tbl, 16);
        }
    }

    public int getXHeight() throws IOException {
        if( mPCLT==null ) readPCLT();
        return mPCLT.mXHeight;
    }

    public int getCapHeight() throws IOException {
        if( mPCLT==null ) readPCLT();
        return mPCLT.mCapHeight;
    }

    //-----------------------------------
    
    public float getAscent(float fontSize) {
        float result = 0;
        try {
            // Ascender 1854 at 2048 units per em and size 12 gives 1854/2048*12 ≈ 10.86.
            result = (float)getAscender()/getUnitsPerEm()*fontSize;
        } catch (IOException e) {
            Logger.log(e);
        }
        return result;
    }


    public float getDescent(float fontSize) {
        float result = 0;
        try {
            // The descender is negative below the baseline, so it is negated: -434 at 2048 units
            // and size 12 gives about 2.54.
            result = (float)(-getDescender())/getUnitsPerEm()*fontSize;
        } catch (IOException e) {
            Logger.log(e);
        }
        return result;
    }

    public float getLeading(float fontSize) {
        return getLineGap(fontSize);
    }

    public float getLineGap(float fontSize) {
        float result = 0;
        try {
            int lg = getLineGap();
            // A negative line gap is clamped to 0 rather than shrinking the line height.
            if(lg<0) return 0;
            result = (float)lg/getUnitsPerEm()*fontSize;
        } catch (IOException e) {
            Logger.log(e);
        }

        return result;
    }

    public float getLineHeight(float fontSize) {
        // Sum of ascent, descent and clamped line gap, each already scaled to fontSize.
        return getAscent(fontSize)+getDescent(fontSize)+getLeading(fontSize);
    }

    public float getWidth(String s, float fontSize) {
        float result = 0;
        try {
            int adw = 0;
            int c, gi;
            // Sums advance widths in font units and scales once at the end: advances 1366 and 1139
            // at 2048 units and size 10 give 2505/2048*10 ≈ 12.23. An IOException part way through
            // makes the whole result 0.
            for(int i=0, len=s.length(); i<len; i++) {
                c = s.codePointAt(i);
                gi = charToIndex(c);
                adw += getAdvanceWidth(gi);
                // codePointAt joined a surrogate pair into one code point, so the low surrogate is
                // skipped to avoid counting it again.
                if( Character.isSupplementaryCodePoint(c) ) {
                    i++;
                }
            }
            result = (float)adw/getUnitsPerEm()*fontSize;
        } catch (IOException e) {
            Logger.log(e);
        }

        return result;
    }

    
    /**
     * The width of a single code point, scaled like the string version.
     */
    public float getWidth(int c, float fontSize) {
        float result = 0;
        try {
            int gi = charToIndex(c);
            result = (float)getAdvanceWidth(gi)/getUnitsPerEm()*fontSize;
        } catch (IOException e) {
            Logger.log(e);
        }
        return result;
    }

    
    public float getMaxAdvance(float fontSize) {
        float result = 0;
        try {
            result = (float)getAdvanceWidthMax()/getUnitsPerEm()*fontSize;
        } catch (IOException e) {
            Logger.log(e);
        }
        return result;
    }


    
    public int getFontType()
    {
        return 1;
    }
    
    
    public float getUnderlineOffset(float fontSize) {
        float result = 0;
        try {
            // The underline position is negative below the baseline, so it is negated to give a
            // positive offset downward.
            result = (float)(-getUnderlinePosition())/getUnitsPerEm()*fontSize;
        } catch (IOException e) {
            Logger.log(e);
        }
        return result;
    }

    
    public float getUnderlineThickness(float fontSize) {
        float result = 0;
        try {
            result = (float)getUnderlineThickness()/getUnitsPerEm()*fontSize;
        } catch (IOException e) {
            Logger.log(e);
        }
        return result;
    }

    public boolean glyphExists(int c) {
        try {
            // Index 0 is the missing glyph, so an unmapped character, or a cmap that can't be
            // read, counts as absent.
            if(charToIndex(c)==0) return false;
        } catch (IOException e) {
            return false;
        }
        return true;
    }
    

    /**
     * Can be called more than once; after the first call mRaf is null and the check skips the
     * close.
     */
    public void close() throws IOException {
        if(mRaf!=null) {
            mRaf.close();
            mRaf = null;
        }
    }

    /**
     * Closes the reader if the caller did not, then runs the superclass finalizer even if close
     * throws.
     */
    protected void finalize() throws Throwable {
        try {
            close();
        } finally {
            super.finalize();
        }
    }

    public boolean isItalicFont() {
        if(mHead==null) try {
            readHead();
        } catch (IOException e) { return false; }
        // Bit 1 (value 2) of head.macStyle is the italic flag; a head that can't be read gives
        // false.
        return (mHead.mMacStyle & 2) > 0 ;
    }

    public boolean isBoldFont() {
        if(mHead==null) try {
            readHead();
        } catch (IOException e) { return false; }
        // Bit 0 (value 1) of head.macStyle is the bold flag.
        return (mHead.mMacStyle & 1) > 0 ;
    }
}
