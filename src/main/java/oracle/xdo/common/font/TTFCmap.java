package oracle.xdo.common.font;

import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

import oracle.xdo.common.log.Logger;

/**
 *  A class to parse and operate on TTFCmap.
 *
 *  The main subtable is chosen in this order:
 *    Windows UCS-4 (Platform ID = 3, Specific ID = 10, format 12)
 *    Windows Unicode BMP (Platform ID = 3, Specific ID = 1, format 4)
 *    Symbol (Microsoft Platform ID = 3, Specific ID = 0)
 *    Mac Roman (Platform ID = 1, Specific ID = 0)
 */
public class TTFCmap implements Serializable {
  public byte[] mData;                        ///< raw data of cmap table.
  public Vector mCmapSubs = new Vector();

  // Should be one of mCmapSubs;
  public TTFCmapSub mMain; ///< used for char -> glyph index conversion.

  /**
   * Parses at construction. mMain stays null when none of the four preferred subtables exists, and
   * charToIndex needs it set.
   */
  public TTFCmap(byte[] data) {
    mData = data;

    parse();
  }

  private void parse() {
    int numEncTables, platID, encID, format, offset;
    int segCount = 0;
    int pos = 0;

    TTFCmapSub sub;
    // All offsets are relative to the start of mData; the version is read only to step over it.
    TrueTypeFont.readUSHORT(mData, pos); pos+=2; // version

    numEncTables = TrueTypeFont.readUSHORT(mData, pos); pos+=2;
 
    int i, j;
 
    // Read all encoding tables.
    for (i = 0; i < numEncTables; i++) {
      platID = TrueTypeFont.readUSHORT(mData, pos); pos+=2;
      encID = TrueTypeFont.readUSHORT(mData, pos); pos+=2;

      // Each encoding record is 8 bytes: platform, encoding, and a 32-bit subtable offset.
      offset = (int)TrueTypeFont.readULONG(mData, pos); pos+=4;

      format = TrueTypeFont.readUSHORT(mData, offset);

      sub = new TTFCmapSub();
      sub.mOffset = offset;
      sub.mPlatID = platID;
      sub.mEncID = encID;
      sub.mFormat = format;
 
      mCmapSubs.addElement(sub);
 
      // Only formats 4 and 12 get their arrays cached; formats 0 and 6 are read from mData at
      // lookup time.
      if (format == 4) {
        int pos2 = sub.mOffset + 6;
        // The table stores twice the segment count, hence the halving.
        segCount = TrueTypeFont.readUSHORT(mData, pos2) /2;
        sub.mSegCount = segCount;
 
        sub.mEndCode = new int [segCount];
        sub.mStartCode = new int [segCount];
        sub.mIdDelta = new int [segCount];
        sub.mIdRangeOffset = new int [segCount];
 
        pos2 = sub.mOffset + 14;
 
        // endCode
        for (j = 0; j < segCount; j++) {
          sub.mEndCode[j] = TrueTypeFont.readUSHORT(mData, pos2); pos2 += 2;
        }

        pos2+=2; // reserved pad

        // startCode[segCount]
        for (j = 0; j < segCount; j++) {
          sub.mStartCode[j] = TrueTypeFont.readUSHORT(mData, pos2); pos2+= 2;
        }
 
        // idDelta[segCount]
        for (j = 0; j < segCount; j++) {
          // idDelta is kept unsigned; lookups add it and mask with 0xffff, so 65535 acts as -1.
          sub.mIdDelta[j] = TrueTypeFont.readUSHORT(mData, pos2); pos2+= 2;
        }
 
        // Kept because each idRangeOffset counts bytes from its own slot in the table.
        sub.mIdRangeOffsetPos = pos2;
 
        // idRangeOffset[segCount]
        for (j = 0; j < segCount; j++) {
          sub.mIdRangeOffset[j] = TrueTypeFont.readUSHORT(mData, pos2);
          pos2+= 2;
        }
      }

      // Supports subtable format 12.
      /*
       *      USHORT  format; // =12
       *      USHORT  reserved;  // Set to 0
       *      ULONG   tableLength;  // Length of Subtable
       *      ULONG   language;  // Language code for this encoding subtable
       *      ULONG   numberOfGroups;  //  Number of groupings which follow
       *      struct {
       *                 ULONG  startCharCode; // First character code in group
       *                 ULONG  endCharCode; // Last character code in group
       *                 ULONG  startGlyphID; // Glyph index corresponding to the starting character code
       *      } groups[numberOfGroups];
       */
      if (format == 12) {
        int pos2 = sub.mOffset + 12;
 
        // The group count is read as unsigned 32-bit and cast to int.
        segCount = (int)TrueTypeFont.readULONG(mData, pos2);
        sub.mSegCount = segCount;
 
        sub.mStartCode = new int [segCount];
        sub.mEndCode = new int [segCount];
        sub.mStartGID = new int [segCount];

        pos2 = sub.mOffset + 16;
        for (j = 0; j < segCount; j++) {
          sub.mStartCode[j] = (int)TrueTypeFont.readULONG(mData, pos2); pos2+=4;
          sub.mEndCode[j] = (int)TrueTypeFont.readULONG(mData, pos2); pos2+=4;
          sub.mStartGID[j] = (int)TrueTypeFont.readULONG(mData, pos2); pos2+=4;
        }

      }

    } // for (numEncTables)

    // Four passes set the priority, and within a pass the first matching record wins. The last two
    // passes do not check the format.
    for (i = 0; i < mCmapSubs.size(); i++) {
      sub = (TTFCmapSub)mCmapSubs.elementAt(i);
 
      if (sub.mPlatID == 3 && /* Windows */
          sub.mEncID == 10 /* Unicode ucs-4 */ && sub.mFormat == 12) {
        mMain = sub;
        return;
      }
    }

    for (i = 0; i < mCmapSubs.size(); i++) {
      sub = (TTFCmapSub)mCmapSubs.elementAt(i);

      if (sub.mPlatID == 3 &&
          sub.mEncID == 1 && sub.mFormat == 4) { // Unicode BMP
        mMain = sub;
        return;
      }
    }

    for (i = 0; i < mCmapSubs.size(); i++) {
      sub = (TTFCmapSub)mCmapSubs.elementAt(i);

      if (sub.mPlatID == 3 && sub.mEncID == 0) { // "Symbol table"
        mMain = sub;
        return;
      }
    }

    for (i = 0; i < mCmapSubs.size(); i++) {
      sub = (TTFCmapSub)mCmapSubs.elementAt(i);

      if (sub.mPlatID == 1 && sub.mEncID == 0) {
        mMain = sub;
        return;
      }
    }

    Logger.log("Unsupported Cmap format!", 5);

    for (i = 0; i < mCmapSubs.size(); i++) {
      sub = (TTFCmapSub)mCmapSubs.elementAt(i);
      Logger.log(i + ": platID=" + sub.mPlatID + 
                 " encID=" + sub.mEncID + 
                 " format=" + sub.mFormat,
                 5);
    }
  }

  private int charToIndexFormat0(TTFCmapSub sub, int charcode) {

    /*
     *      ;;;;;;;; CMAP format 0: Apple standard character to glyph index mapping table. ;;;;;;;;
     *      *      Type      Name                 Description
     *      *      USHORT    format               Format number is set to 0.
     *      *      USHORT    length               This is the length in bytes of the subtable.
     *      *      USHORT    language             Please see “Note on the language field in 'cmap' subtables“ in this document.
     *      *      BYTE      glyphIdArray[ 256 ]  An array that maps character codes to glyph index values.
     */
    if (charcode > 0xff) {
      return 0;
    }

    // Example: charcode 0x41 reads the byte at mOffset + 71.
    int pos = sub.mOffset + 6 + charcode; // skip "format,length,language"
    return TrueTypeFont.readBYTE(mData, pos);
  }

  private int charToIndexFormat4(TTFCmapSub sub, int charcode) {
    int pos,id =0;
    int i = searchSeg(sub, charcode);

    if (i == -1) {
      return 0; // no entry
    }

    if (sub.mIdRangeOffset[i] != 0) {
      // Example: segment 1 with idRangeOffset 6 and charcode at startCode + 3 reads
      // mIdRangeOffsetPos + 2 + 6 + 6.
      pos = (sub.mIdRangeOffset[i] + 
             ((charcode - sub.mStartCode[i]) * 2)) +
             sub.mIdRangeOffsetPos + (1 * i*2);
      id = TrueTypeFont.readUSHORT(mData, pos);

      // A glyph of 0 from the array means no glyph, so it gets no delta.
      if (id != 0) {
        id = (id + sub.mIdDelta[i]) & 0xffff;
      }
    } else {
      // Example: charcode 65 with idDelta 65535 gives (65 + 65535) & 0xffff, which is 64.
      id = (charcode + sub.mIdDelta[i]) & 0xffff;
    }

    return id;
  }

  private int charToIndexFormat6(TTFCmapSub sub, int charcode) {
    int pos = sub.mOffset;

    /*
     * Format 6: Trimmed table mapping
     * Trimmed Table Mapping 
     *   Type    Type     Name         Description
     *   fixed   USHORT   format       Format number is set to 6.
     *   fixed   USHORT   length       This is the length in bytes of the subtable.
     *   fixed   USHORT   language     Please see “Note on the language field in 'cmap' subtables" in this document.
     *   fixed   USHORT   firstCode    First character code of subrange.
     *   fixed   USHORT   entryCount   Number of character codes in subrange.
     *   USHORT  glyphIdArray[ ]       Array of glyph index values for character codes in the range.
     */
    int firstCode = TrueTypeFont.readUSHORT(mData, pos + 6);
    int entryCount = TrueTypeFont.readUSHORT(mData, pos + 8);

    // Valid codes run from firstCode to firstCode + entryCount - 1. An entryCount of 0 leaves the
    // range empty, so every code maps to 0.
    if ((charcode < firstCode) || 
        (charcode > firstCode + entryCount - 1)) {
      return 0;
    }

    return TrueTypeFont.readUSHORT(mData, pos + 10 + (charcode - firstCode) * 2);
  }

  private int charToIndexFormat12(TTFCmapSub sub, int charcode) {
    int id = 0;

    int seg = searchSeg(sub, charcode);

    if (seg == -1) {
      return 0;
    }

    // Example: a group starting at 0x1F600 with start glyph 500 maps 0x1F603 to 503.
    id = sub.mStartGID[seg] + charcode - sub.mStartCode[seg];

    return id;
  }

  // Binary search for the segment containing charcode, using startCode and endCode.
  private int searchSeg(TTFCmapSub sub, int charcode) {
    // Requires startCode and endCode sorted ascending without overlap. s and e move to mid, not
    // past it, so the loop narrows to two neighbours and tests both.
    int s = 0;
    int e = sub.mSegCount - 1;
    int mid;

    do {
      if ((e - s) <= 1) {
        if (charcode >= sub.mStartCode[s] && charcode <= sub.mEndCode[s]) {
          return s;
        }

        if (charcode >= sub.mStartCode[e] && charcode <= sub.mEndCode[e]) {
          return e;
        }

        return -1;
      }

      mid = (s + e) / 2;

      if (charcode < sub.mStartCode[mid]) {
        e = mid;
      } else if (charcode > sub.mEndCode[mid]) {
        s = mid;
      } else {
        break;
      }
    } while(true);

    // After the break, mid always holds charcode, so this test passes.
    if (charcode >= sub.mStartCode[mid] && charcode <= sub.mEndCode[mid]) {
      return mid;
    } else {
      return -1;
    }
  }


 /**
  * Convert charcode to glyph index.
  */
  public int charToIndex(int charcode) throws IOException {
    int id=0;
    TTFCmapSub sub = mMain;

    // A format other than 0, 4, 6 or 12 leaves id at 0.
    switch (sub.mFormat) {
      case 0:
        id = charToIndexFormat0(sub, charcode);
        break;
      case 4:
        id = charToIndexFormat4(sub, charcode);
        break;
      case 6:
        id = charToIndexFormat6(sub, charcode);
        break;
      case 12:
        id = charToIndexFormat12(sub, charcode);
        break;
    }

    // Symbol fonts may map their characters into the 0xF000 range.
    if (id == 0 && sub.mPlatID == 3 && sub.mEncID == 0) {
      // Example: 0x41 is retried as 0xF041. Format 12 is not retried.
      switch (sub.mFormat) {
        case 0:
          id = charToIndexFormat0(sub, charcode + 0xf000);
          break;
        case 4:
          id = charToIndexFormat4(sub, charcode + 0xf000);
          break;
        case 6:
          id = charToIndexFormat6(sub, charcode + 0xf000);
          break;
      }
    }

    return id;
  }

}
