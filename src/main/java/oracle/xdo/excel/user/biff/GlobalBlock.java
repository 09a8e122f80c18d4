/*
 * Parses the workbook globals into modelled lists and placeholder blocks, then writes them back
 * through mBlocks in the order the records were read. parse() walks records up to EOF, filling the
 * font, format, XF, sheet, reference and SST objects, queuing NAME records for parseNames(), and
 * inserting reference, name and SST blocks when the input lacks them. The lookup methods find or
 * append fonts, formats and styles, and writeTo() emits every block, with the placeholders writing
 * from the current lists.
 */
package oracle.xdo.excel.user.biff;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import oracle.xdo.common.io.LE;
import oracle.xdo.common.util.Hex;
import oracle.xdo.excel.user.bimpl.BFont;
import oracle.xdo.excel.user.bimpl.BName;
import oracle.xdo.excel.user.bimpl.BNumberFormat;
import oracle.xdo.excel.user.bimpl.BSheet;
import oracle.xdo.excel.user.bimpl.BStyle;

/**
 * The workbook globals substream: fonts, number formats, XFs, palette, sheet list, external
 * references, names and the shared string table. Records it does not model are kept as they are
 * and written back in their place.
 */
public class GlobalBlock extends BIFFBlock
{
  private Vector mBlocks = new Vector();
  private Vector mFonts = new Vector();
  private Vector mFormats = new Vector();
  private XFBlock mXFBlock = new XFBlock(this);
  private BOUNDSHEETBlock mBoundSheets = new BOUNDSHEETBlock(this);
  private RefBlock mRefBlock = null;
  private NameBlock mNameBlock = null;
  private SST mSST = null;
  /**
   * Starts as a copy of the defaults, so a PALETTE record can overwrite entries without touching
   * the shared array.
   */
  private int[] mPalette = DEFAULT_PALETTE.clone();
  private Vector mSheets = new Vector();
  private Vector mNameRecords = new Vector(); // int[]{start, end} of NAME records not yet parsed

  /** Colours 8 to 63 of the default BIFF8 palette (0xRRGGBB). */
  private static final int[] DEFAULT_PALETTE = {
    0x000000, 0xFFFFFF, 0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00, 0xFF00FF, 0x00FFFF,
    0x800000, 0x008000, 0x000080, 0x808000, 0x800080, 0x008080, 0xC0C0C0, 0x808080,
    0x9999FF, 0x993366, 0xFFFFCC, 0xCCFFFF, 0x660066, 0xFF8080, 0x0066CC, 0xCCCCFF,
    0x000080, 0xFF00FF, 0xFFFF00, 0x00FFFF, 0x800080, 0x800000, 0x008080, 0x0000FF,
    0x00CCFF, 0xCCFFFF, 0xCCFFCC, 0xFFFF99, 0x99CCFF, 0xFF99CC, 0xCC99FF, 0xFFCC99,
    0x3366FF, 0x33CCCC, 0x99CC00, 0xFFCC00, 0xFF9900, 0xFF6600, 0x666699, 0x969696,
    0x003366, 0x339966, 0x003300, 0x333300, 0x993300, 0x993366, 0x333399, 0x333333 };

  /** Built-in number formats that need no FORMAT record. */
  private static final String[] BUILTIN_FORMATS = new String[50];
  static {
    // Indexes 5 to 8 stay null, so getFormat returns null for those numbers unless a FORMAT record
    // defines them.
    String[] f = { "General", "0", "0.00", "#,##0", "#,##0.00", null, null, null, null, "0%",
      "0.00%", "0.00E+00", "# ?/?", "# ??/??", "m/d/yy", "d-mmm-yy", "d-mmm", "mmm-yy",
      "h:mm AM/PM", "h:mm:ss AM/PM", "h:mm", "h:mm:ss", "m/d/yy h:mm" };
    System.arraycopy(f, 0, BUILTIN_FORMATS, 0, f.length);
    BUILTIN_FORMATS[37] = "#,##0 ;(#,##0)";
    BUILTIN_FORMATS[38] = "#,##0 ;[Red](#,##0)";
    BUILTIN_FORMATS[39] = "#,##0.00;(#,##0.00)";
    BUILTIN_FORMATS[40] = "#,##0.00;[Red](#,##0.00)";
    BUILTIN_FORMATS[45] = "mm:ss";
    BUILTIN_FORMATS[46] = "[h]:mm:ss";
    BUILTIN_FORMATS[47] = "mm:ss.0";
    BUILTIN_FORMATS[48] = "##0.0E+0";
    BUILTIN_FORMATS[49] = "@";
  }

  public GlobalBlock(byte[] data)
  {
    mData = data;
    mStart = 0;
  }

  /**
   * Reads the globals up to and including EOF and returns the position after it.
   */
  public int parse()
  {
    int pos = 0;
    int prevType = 0;
    // The first record of each kind inserts one placeholder block, so all fonts, formats, XFs or
    // sheets are written together where the first one stood.
    boolean fontsAdded = false, formatsAdded = false, xfAdded = false, sheetsAdded = false;
    int afterCountry = -1;
    BIFFBlock last = null;
    while (pos + 4 <= mData.length) {
      int type = LE.readUInt16(mData, pos);
      int size = LE.readUInt16(mData, pos + 2);
      // end is the index of the record's last byte (4-byte header plus size, minus one), so the
      // next record starts at end + 1.
      int end = pos + size + 3;
      switch (type) {
        case RecordType.FONT:
          if (!fontsAdded) { mBlocks.addElement(new FontBlock()); fontsAdded = true; }
          mFonts.addElement(new BFont(mData, pos + 4, end, this));
          break;
        case RecordType.FORMAT:
          if (!formatsAdded) { mBlocks.addElement(new FormatBlock()); formatsAdded = true; }
          mFormats.addElement(new BNumberFormat(mData, pos + 4, end, this));
          break;
        case RecordType.XF:
          if (!xfAdded) { mBlocks.addElement(mXFBlock); xfAdded = true; }
          mXFBlock.addStyle(new BStyle(mXFBlock.getStyleCount(), mData, pos + 4, end, this));
          break;
        case RecordType.PALETTE:
          int n = LE.readUInt16(mData, pos + 4);
          // Reads at most 56 colours of 4 bytes each, red, green and blue first, into the slots
          // for indexes 8 upward.
          for (int i = 0; i < n && i < 56; i++) {
            int p = pos + 6 + i * 4;
            mPalette[i] = (LE.readUInt8(mData, p) << 16) | (LE.readUInt8(mData, p + 1) << 8)
                          | LE.readUInt8(mData, p + 2);
          }
          mBlocks.addElement(new PaletteBlock());
          break;
        case RecordType.BOUNDSHEET:
          if (!sheetsAdded) { mBlocks.addElement(mBoundSheets); sheetsAdded = true; }
          mBoundSheets.addBOUNDSHEET(new BOUNDSHEET(mData, pos, end));
          break;
        case 0x013D: // TABID, rewritten for the sheets there are at write time
          mBlocks.addElement(new TabIdBlock());
          break;
        case RecordType.SUPBOOK:
          addRefBlock();
          mRefBlock.addSupbook(new SUPBOOK(mData, pos, end));
          break;
        case RecordType.EXTERNSHEET:
          addRefBlock();
          mRefBlock.addEXTERNSHEET(mData, pos, end);
          break;
        case RecordType.NAME:
          addNameBlock();
          mNameRecords.addElement(new int[] { pos, end });
          break;
        case RecordType.SST:
          mSST = new SST(mData, pos, end);
          mBlocks.addElement(mSST);
          break;
        case RecordType.EXTSST: // written again by the SST
          break;
        // A CONTINUE joins the SST when the last non-CONTINUE record was SST, else it joins the
        // preceding unknown record; after any other modelled record it is dropped.
        case RecordType.CONTINUE:
          if (prevType == RecordType.SST)
            mSST.addCONTINUE(mData, pos, end);
          else if (last instanceof UnknownBlock)
            ((UnknownBlock)last).addRecord(end);
          break;
        // Makes sure the reference and name blocks exist before this record, which is then kept as
        // an unknown record.
        case RecordType.UNKNOWN_1C1:
          addRefBlock();
          addNameBlock();
          // fall through
        default:
          last = new UnknownBlock(mData, pos, end);
          mBlocks.addElement(last);
          break;
      }
      if (type != RecordType.CONTINUE) {
        prevType = type;
        // Modelled records clear last so a later CONTINUE is not appended to an older unknown
        // block; COUNTRY saves the index just after its own block.
        if (!isUnknown(type))
          last = null;
        else if (type == 0x008C) // COUNTRY, after which external references and names go
          afterCountry = mBlocks.size();
      }
      pos = end + 1;
      // EOF falls to the default case, so it is kept as the last block and written back as read.
      if (type == RecordType.EOF) break;
    }
    if (mRefBlock == null) {
      // A missing RefBlock goes right after COUNTRY, else right after the sheet list; if neither
      // exists, indexOf gives -1 and it goes first.
      int at = afterCountry >= 0 ? afterCountry : mBlocks.indexOf(mBoundSheets) + 1;
      mRefBlock = new RefBlock();
      mBlocks.insertElementAt(mRefBlock, at);
    }
    if (mNameBlock == null) {
      mNameBlock = new NameBlock();
      mBlocks.insertElementAt(mNameBlock, mBlocks.indexOf(mRefBlock) + 1);
    }
    if (mSST == null) {
      mSST = new SST();
      // the SST goes before EOF
      mBlocks.insertElementAt(mSST, mBlocks.size() - 1);
    }
    // mEnd is the last byte read, and the returned offset is the byte after it.
    mEnd = pos - 1;
    return pos;
  }

  /**
   * True for every type without its own case in parse(), EOF included; CONTINUE is handled before
   * this test is reached.
   */
  private static boolean isUnknown(int type)
  {
    switch (type) {
      case RecordType.FONT: case RecordType.FORMAT: case RecordType.XF: case RecordType.PALETTE:
      case RecordType.BOUNDSHEET: case 0x013D: case RecordType.SUPBOOK: case RecordType.EXTERNSHEET:
      case RecordType.NAME: case RecordType.SST: case RecordType.EXTSST:
        return false;
      default:
        return true;
    }
  }

  private void addRefBlock()
  {
    if (mRefBlock == null) {
      mRefBlock = new RefBlock();
      mBlocks.addElement(mRefBlock);
    }
  }

  private void addNameBlock()
  {
    // Creates the name block at most once, after making sure a RefBlock exists, so names follow
    // the external references in mBlocks.
    if (mNameBlock == null) {
      addRefBlock();
      mNameBlock = new NameBlock();
      mBlocks.addElement(mNameBlock);
    }
  }

  /** Parses the NAME records; needs the sheets, so it runs after they are added. */
  public void parseNames()
  {
    for (int i = 0; i < mNameRecords.size(); i++) {
      int[] r = (int[])mNameRecords.elementAt(i);
      mNameBlock.mNames.addElement(new BName(mData, r[0], r[1], this));
    }
    // Clearing the queue keeps a second call from adding the same names twice.
    mNameRecords.removeAllElements();
  }

  public Object clone()
  {
    return null;
  }

  //------------------------------------------------------------------ sheets
  public Vector getBOUNDSHEETs()
  {
    Vector v = new Vector();
    for (int i = 0; i < mBoundSheets.size(); i++) v.addElement(mBoundSheets.get(i));
    return v;
  }

  public BOUNDSHEETBlock getBOUNDSHEETBlock()
  {
    return mBoundSheets;
  }

  public void addSheet(int index, BSheet sheet)
  {
    // Inserting before the end shifts the sheet references held by the RefBlock; appending skips
    // this.
    if (index < mSheets.size()) mRefBlock.insertSheet(index);
    mSheets.insertElementAt(sheet, index);
  }

  public Vector getSheets()
  {
    return mSheets;
  }

  public BSheet getSheet(int sheetNo)
  {
    if (sheetNo < 0 || sheetNo >= mSheets.size()) return null;
    return (BSheet)mSheets.elementAt(sheetNo);
  }

  public BSheet getSheet(String name)
  {
    for (int i = 0; i < mSheets.size(); i++) {
      BSheet s = (BSheet)mSheets.elementAt(i);
      // Matching is case-sensitive.
      if (s.getSheetName().equals(name)) return s;
    }
    return null;
  }

  public int getSheetNo(BSheet sheet)
  {
    return mSheets.indexOf(sheet);
  }

  public int xtiNoToSheetNo(int xtiNo)
  {
    return mRefBlock == null ? -1 : mRefBlock.xtiNoToSheetNo(xtiNo);
  }

  public int sheetNoToXtiNo(int sheetNo)
  {
    return mRefBlock.sheetNoToXtiNo(sheetNo);
  }

  public SST getSST()
  {
    return mSST;
  }

  //------------------------------------------------------------------ names
  public Vector getNames()
  {
    return mNameBlock == null ? new Vector() : mNameBlock.mNames;
  }

  public void addName(BName name)
  {
    addNameBlock();
    mNameBlock.mNames.addElement(name);
  }

  public void deleteName(BName name)
  {
    if (mNameBlock != null) mNameBlock.mNames.removeElement(name);
  }

  //------------------------------------------------------------------ fonts
  /** Font numbers skip 4, which BIFF never uses. */
  public BFont getFont(int fontNo)
  {
    // Font number 5 and up map one list index lower; font number 5 reads list index 4, and
    // getFontNoFor reports list index 4 as number 5.
    int i = fontNo >= 4 ? fontNo - 1 : fontNo;
    if (i < 0 || i >= mFonts.size()) return null;
    return (BFont)mFonts.elementAt(i);
  }

  public int getFontNoFor(BFont font)
  {
    // Fonts compare by the hex dump of their FONT data; a font not found is copied and appended,
    // and its number skips 4 the same way.
    String key = Hex.dump(font.getFONTData());
    for (int i = 0; i < mFonts.size(); i++) {
      if (Hex.dump(((BFont)mFonts.elementAt(i)).getFONTData()).equals(key))
        return i >= 4 ? i + 1 : i;
    }
    mFonts.addElement(new BFont(font));
    int i = mFonts.size() - 1;
    return i >= 4 ? i + 1 : i;
  }

  //------------------------------------------------------------------ formats
  public BNumberFormat getFormat(int formatNo)
  {
    // A FORMAT record with this number wins over a built-in one; a built-in is returned as a new
    // object on each call.
    for (int i = 0; i < mFormats.size(); i++) {
      BNumberFormat f = (BNumberFormat)mFormats.elementAt(i);
      if (f.getFormatNo() == formatNo) return f;
    }
    if (formatNo >= 0 && formatNo < BUILTIN_FORMATS.length && BUILTIN_FORMATS[formatNo] != null)
      return new BNumberFormat(formatNo, BUILTIN_FORMATS[formatNo]);
    return null;
  }

  public int getFormatNoFor(String formatStr)
  {
    // New custom formats are numbered one above the highest seen, with a floor of 163, so without
    // FORMAT records the first new string gets 164.
    int max = 163;
    for (int i = 0; i < mFormats.size(); i++) {
      BNumberFormat f = (BNumberFormat)mFormats.elementAt(i);
      if (f.getFormatString().equals(formatStr)) return f.getFormatNo();
      max = Math.max(max, f.getFormatNo());
    }
    // Built-in strings are checked only after existing records, so a matching custom string keeps
    // its custom number.
    for (int i = 0; i < BUILTIN_FORMATS.length; i++)
      if (formatStr.equals(BUILTIN_FORMATS[i])) return i;
    mFormats.addElement(new BNumberFormat(max + 1, formatStr));
    return max + 1;
  }

  //------------------------------------------------------------------ styles
  public BStyle getStyle(int xfNo)
  {
    return mXFBlock.getStyle(xfNo);
  }

  public int getXFNoFor(BStyle style)
  {
    return mXFBlock.getXFNoFor(style);
  }

  //------------------------------------------------------------------ colours
  /** RGB of a colour index; indexes outside the palette give black (0x40, 0x7FFF: automatic). */
  public int getColorRGB(int colorNo)
  {
    // Indexes 0 to 7 read the first eight default entries, which a PALETTE record does not change,
    // and 0x41 gives white.
    if (colorNo >= 8 && colorNo < 64) return mPalette[colorNo - 8];
    if (colorNo >= 0 && colorNo < 8) return DEFAULT_PALETTE[colorNo];
    if (colorNo == 0x41) return 0xFFFFFF;
    return 0x000000;
  }

  /** The palette index (8 to 63) nearest to an RGB colour. */
  public int getClosestColor(int rgb)
  {
    int best = 8;
    long bestDist = Long.MAX_VALUE;
    // Uses squared RGB distance over all 56 entries, and the strict < keeps the lowest index on
    // ties; with the default palette, 0xFE0000 is 1 away from the red in slot 2 and returns index
    // 10.
    for (int i = 0; i < 56; i++) {
      int c = mPalette[i];
      long dr = ((c >> 16) & 0xFF) - ((rgb >> 16) & 0xFF);
      long dg = ((c >> 8) & 0xFF) - ((rgb >> 8) & 0xFF);
      long db = (c & 0xFF) - (rgb & 0xFF);
      long d = dr * dr + dg * dg + db * db;
      if (d < bestDist) { bestDist = d; best = i + 8; }
    }
    return best;
  }

  //------------------------------------------------------------------ writing
  public void prepareToWrite()
  {
    mSST.clear();
    // names refer to sheets through EXTERNSHEET entries, which must exist before it is written
    Vector names = getNames();
    for (int i = 0; i < names.size(); i++) {
      BName n = (BName)names.elementAt(i);
      // The call is made only for its effect; a negative sheet number falls back to sheet 0.
      if (n.getRange() != null && n.getRange().getSheet() != null)
        sheetNoToXtiNo(Math.max(n.getRange().getSheet().getSheetNo(), 0));
    }
  }

  public void writeTo(BIFFWriter out) throws IOException
  {
    // Blocks go out in the order parse() built, so records that are not modelled keep their place
    // among the modelled ones.
    for (int i = 0; i < mBlocks.size(); i++)
      ((BIFFBlock)mBlocks.elementAt(i)).writeTo(out);
  }

  /**
   * Placeholder blocks are never cloned and read the GlobalBlock's lists when they are written.
   */
  private abstract class Block extends BIFFBlock
  {
    public Object clone() { return null; }
  }

  private class FontBlock extends Block
  {
    public void writeTo(BIFFWriter out) throws IOException
    {
      for (int i = 0; i < mFonts.size(); i++)
        writeRecord(out, RecordType.FONT, ((BFont)mFonts.elementAt(i)).getFONTData());
    }
  }

  private class FormatBlock extends Block
  {
    public void writeTo(BIFFWriter out) throws IOException
    {
      for (int i = 0; i < mFormats.size(); i++)
        writeRecord(out, RecordType.FORMAT, ((BNumberFormat)mFormats.elementAt(i)).getFORMATData());
    }
  }

  private class PaletteBlock extends Block
  {
    public void writeTo(BIFFWriter out) throws IOException
    {
      // Always writes 56 colours of 4 bytes: red, green, blue and a zero byte.
      byte[] d = new byte[2 + 56 * 4];
      LE.writeUInt16(56, d, 0);
      for (int i = 0; i < 56; i++) {
        d[2 + i * 4] = (byte)(mPalette[i] >> 16);
        d[3 + i * 4] = (byte)(mPalette[i] >> 8);
        d[4 + i * 4] = (byte)mPalette[i];
      }
      writeRecord(out, RecordType.PALETTE, d);
    }
  }

  private class TabIdBlock extends Block
  {
    public void writeTo(BIFFWriter out) throws IOException
    {
      // Writes ids 1 to n for the current sheet count, whatever ids the record that was read held.
      byte[] d = new byte[2 * mBoundSheets.size()];
      for (int i = 0; i < mBoundSheets.size(); i++) LE.writeUInt16(i + 1, d, 2 * i);
      writeRecord(out, 0x013D, d);
    }
  }

  private class NameBlock extends Block
  {
    Vector mNames = new Vector();

    public void writeTo(BIFFWriter out) throws IOException
    {
      for (int i = 0; i < mNames.size(); i++)
        ((BName)mNames.elementAt(i)).writeTo(out);
    }
  }

  /**
   * Writes a 4-byte header of type and body length, then the body.
   */
  static void writeRecord(BIFFWriter out, int type, byte[] body) throws IOException
  {
    byte[] h = new byte[4];
    LE.writeUInt16(type, h, 0);
    LE.writeUInt16(body.length, h, 2);
    out.write(h);
    out.write(body);
  }
}
