/*
 * Turns a TrueType font into a PostScript sfnts array for a Type 42 font. convert rebuilds loca
 * from each glyph's length rounded up to 4 bytes. updateTableDir then keeps nine tables and
 * recomputes their offsets and lengths. Finally the directory and each kept table are printed as
 * hex strings in directory order. Every table and glyph is padded to a multiple of 4 as it prints,
 * which keeps the printed bytes in line with the offsets written in the directory.
 */
package oracle.xdo.pdf2x.pdf2ps.fonts;

import java.io.IOException;
import java.util.Vector;

import oracle.xdo.common.font.TTFTableDir;
import oracle.xdo.common.font.TTFTableDirEntry;
import oracle.xdo.common.font.TrueTypeFont;
import oracle.xdo.common.io.BE;
import oracle.xdo.common.io.TmpOutputStream;
import oracle.xdo.common.util.Hex;

/**
 * Convert TrueType font into an sfnts array which can be embedded
 * into PS file as Type 42.
 */
public class TTFToSfnts
{
  public static final String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/pdf2x/pdf2ps/fonts/TTFToSfnts.java,v 1.4 2007/08/08 21:46:04 devuser Exp $";

  /**
   * Loca table
   */
  protected class Loca
  {
    /**
     * Constructor
     * @param indexToLocFormat 0 - short, 1 - long
     */
    public Loca(int indexToLocFormat, int size)
    {
      mIndexToLocFormat = indexToLocFormat;
      // The leading 0 gives one more offset than glyphs: after n calls to add there are n+1
      // entries.
      mOffsets.addElement(new Long(0));
    }


    /**
     * Add gylph length
     */
    public void add(int glyphLen)
    {
      // Offsets are cumulative: added lengths of 12, 0 and 8 give offsets 0, 12, 12 and 20.
      long last = ((Long)mOffsets.elementAt(mOffsets.size()-1)).longValue();
      mOffsets.addElement(new Long(last + glyphLen));
    }


    public long getLocaLen()
    {
      int numOffsets = mOffsets.size();
      if ( mIndexToLocFormat == 0 )
      {
        // Short format takes 2 bytes per offset, so those 4 offsets need 8 bytes; long format
        // needs 16.
        return 2 * numOffsets;
      }
      else
      {
        return 4 * numOffsets;
      }
    }


    public long getGlyfLen()
    {
      long last = ((Long)mOffsets.elementAt(mOffsets.size()-1)).longValue();
      return last;
    }


    public byte[] toByteArray()
    {
      byte[] data;
      int numOffsets = mOffsets.size();
      if ( mIndexToLocFormat == 0 )
      {
        data = new byte[2 * numOffsets];
        for ( int i = 0; i < numOffsets; i++ )
        {
          long offset = ((Long)mOffsets.elementAt(i)).longValue();

          // Short format stores half the offset, so 20 is written as 10. This is exact because
          // every added length is a multiple of 4.
          BE.writeUInt16((int)(offset/2), data, i*2);
        }
      }
      else
      {
        data = new byte[4 * numOffsets];
        for ( int i = 0; i < numOffsets; i++ )
        {
          long offset = ((Long)mOffsets.elementAt(i)).longValue();
          BE.writeUInt32(offset, data, i*4);
        }
      }

      return data;
    }



    public int mIndexToLocFormat;
    public Vector mOffsets = new Vector();
  }


  private int ceil4(int org)
  {
    // Rounds up to a multiple of 4: 5 gives 8, while 8 and 0 stay as they are.
    if ( org%4 == 0 )
      return org;
    else
      return (org/4+1)*4;
  }


  /**
   * Update table dir.
   */
  private TTFTableDir updateTableDir(TTFTableDir dir, long newGlyfLen, long newLocaLen)
  {
    TTFTableDir newDir = new TTFTableDir();
    Vector newEntries = new Vector();

    //// Copy header
    newDir.mVersion = dir.mVersion;

    newDir.mNumTables     = dir.mNumTables;
    newDir.mSearchRange   = dir.mSearchRange;
    newDir.mEntrySelector = dir.mEntrySelector;
    newDir.mRangeShift    = dir.mRangeShift;

    //// Copy required params.
    int i;
    for ( i = 0; i < dir.mNumTables; i++ )
    {
      TTFTableDirEntry entry = dir.mEntries[i];
      // Tables other than these nine are dropped, and the kept entries keep their order from the
      // input directory.
      if ( entry.mTag.equals("cvt ") ||
        entry.mTag.equals("fpgm") ||
        entry.mTag.equals("glyf") ||
        entry.mTag.equals("head") ||
        entry.mTag.equals("hhea") ||
        entry.mTag.equals("hmtx") ||
        entry.mTag.equals("loca") ||
        entry.mTag.equals("maxp") ||
        entry.mTag.equals("prep") )
      {
        TTFTableDirEntry newEntry = new TTFTableDirEntry();

        newEntry.mTag = entry.mTag;
        newEntry.mCheckSum = entry.mCheckSum;
        if ( entry.mTag.equals("loca") )
        {
          newEntry.mLength = newLocaLen;
        }
        else if ( entry.mTag.equals("glyf") )
        {
          newEntry.mLength = newGlyfLen;
        }
        else
        {
          newEntry.mLength = entry.mLength;
        }

        newEntries.addElement(newEntry);
      }
    }

    int numEntries = newEntries.size();
    newDir.mEntries = new TTFTableDirEntry[numEntries];
    for ( i = 0; i < numEntries; i++ )
    {
      newDir.mEntries[i] = (TTFTableDirEntry)newEntries.elementAt(i);
    }
    // The count copied from the input header above is replaced by the number of kept entries.
    newDir.mNumTables = numEntries;

    //// Calculate offset and new table length
    int pos = 12 + 16 * newDir.mNumTables;

    // Tables follow the 12-byte header and the 16-byte entries, so with nine tables the first
    // starts at 156. Each later offset adds the rounded-up length: lengths 54 and 36 put the next
    // tables at 212 and 248.
    for ( i = 0; i < newDir.mNumTables; i++ )
    {
      TTFTableDirEntry entry = newDir.mEntries[i];
      entry.mOffset = pos;
      pos += ceil4((int)entry.mLength);
    }

    return newDir;
  }


  /**
   *
   * @return actual print length
   */
  private int printTableDir(TTFTableDir dir, TmpOutputStream out)
  {
    int tableDirLen = 12 + 16 * dir.mNumTables;
    byte[] data = new byte[tableDirLen];
    int actLen = 0;

    int pos = 0;

    //// Write general structure
    BE.writeUInt32(0x00010000L, data, pos);//offset table
    pos += 4;
    BE.writeUInt16(dir.mNumTables, data, pos);
    pos += 2;
    BE.writeUInt16(dir.mSearchRange, data, pos);
    pos += 2;
    BE.writeUInt16(dir.mEntrySelector, data, pos);
    pos += 2;
    BE.writeUInt16(dir.mRangeShift, data, pos);
    pos += 2;

    for ( int i = 0; i < dir.mNumTables; i++ )
    {
      TTFTableDirEntry entry = dir.mEntries[i];

      data[pos++] = (byte)entry.mTag.charAt(0);
      data[pos++] = (byte)entry.mTag.charAt(1);
      data[pos++] = (byte)entry.mTag.charAt(2);
      data[pos++] = (byte)entry.mTag.charAt(3);

      BE.writeUInt32(entry.mCheckSum, data, pos);
      pos += 4;
      BE.writeUInt32(entry.mOffset, data, pos);
      pos += 4;
      BE.writeUInt32(entry.mLength, data, pos);
      pos += 4;
    }

    // A directory of 12 + 16n bytes is always a multiple of 4, so printData adds no padding to it.
    actLen = printData(data, out);

    return actLen;
  }


  /**
   * Print byte array as hex strings, split into segments of at most 65532 bytes.
   * @return actual print length
   */
  private int printData(byte[] data, TmpOutputStream out)
  {
    int totalLen = 0;

    // 65532 is a multiple of 4 below the 65535-byte PostScript string limit, so full segments need
    // no padding and only the last segment can be padded.
    int MAXLEN = 65532;
    // Two segments for 70000 bytes: 65532 and 4468. Exactly 65532 bytes gives one full segment
    // plus an empty last one that prints as <00>.
    int numSegments = data.length / MAXLEN + 1;

    for ( int i = 0; i < numSegments; i++ )
    {
      out.print("<");

      if ( i == numSegments - 1 )
      {
        totalLen += printData(data, i*MAXLEN, data.length - MAXLEN*i, out);
      }
      else
      {
        totalLen += printData(data, i*MAXLEN, MAXLEN, out);
      }

      // Each string ends with an extra 00 byte, which is not counted in the returned length.
      out.println("00>");
    }

    return totalLen;
  }

  /**
   * Print byte array with 4-byte alignment.
   * @return actual print length
   */
  private int printData(byte[] data, int start, int len, TmpOutputStream out)
  {
    int pads = 0;
    int tablesize = ceil4(len);

    int i;
    for ( i = 0; i < len; i++ )
    {
      //ToDo - optimize
      out.print(Hex.hex(data[start + i], 2));
      if ( ((i+1)%32) == 0 ) out.println("");
    }

    //// Padding
    for ( i = len; i < tablesize; i++ )
    {
      out.print(Hex.hex(0, 2));
      pads++;
    }

    // Returns the padded length, so 5 data bytes print as 8 and return 8.
    return len + pads;
  }


  /**
   * Print global glyf table.
   */
  private int printGlyfTable(TrueTypeFont ttf, byte[] glyfTable,
    TmpOutputStream out) throws IOException
  {
    int actLen = 0;

    int numGlyphs = ttf.getNumGlyphs();

    // Each glyph prints as its own string, padded to 4 bytes as loca assumed, so string breaks
    // fall on glyph boundaries. A glyph whose data is null prints nothing.
    for ( int i = 0; i < numGlyphs; i++ )
    {
      byte[] data = ttf.getGlyphData(i);
      if ( data != null )
      {
        actLen += printData(data, out);
      }
    }

    return actLen;
  }


  /**
   * This prints all the data needed to construct a type 42 font.
   * It starts with a '[' and ends with ']' followed by 'readonly def',
   * with each data segment between '<' and '>'.
   */
  public void convert(TrueTypeFont ttf, TmpOutputStream out) throws IOException
  {
    long pos = 0;

    out.println("[");

    TTFTableDir tableDir = ttf.getTableDir();

    int indexToLocFormat = ttf.getIndexToLocFormat();
    int numGlyphs = ttf.getNumGlyphs();
    Loca loca = new Loca(indexToLocFormat, numGlyphs);
    for ( int i = 0; i < numGlyphs; i++ )
    {
      int len = (int)ttf.getGlyphLen(i);
      int newLen = ceil4(len);
      loca.add(newLen);
    }

    // The directory is built before any printing because its offsets depend on the rebuilt glyf
    // and loca lengths.
    TTFTableDir newDir = updateTableDir(tableDir, loca.getGlyfLen(), loca.getLocaLen());
    pos += printTableDir(newDir, out);

    byte[] tableData;
    // Printing in directory order puts each table at the offset that updateTableDir computed for
    // it.
    for ( int i = 0; i < newDir.mNumTables; i++ )
    {
      TTFTableDirEntry entry = newDir.mEntries[i];

      if ( entry.mTag.equals("glyf") )
      {
        tableData = ttf.getTable(entry.mTag);
        pos += printGlyfTable(ttf, tableData, out);
      }
      else if ( entry.mTag.equals("loca") )
      {
        // loca prints from the rebuilt offsets rather than the font's own table, since rounding
        // each glyph up to 4 bytes can move every offset.
        tableData = loca.toByteArray();
        pos += printData(tableData, out);
      }
      else
      {
        tableData = ttf.getTable(entry.mTag);
        pos += printData(tableData, out);
      }
    }

    out.println("] readonly def");
  }
}
