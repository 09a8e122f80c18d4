/*
 * Splits one sheet substream into an ordered list of blocks and writes them back in that order.
 * parse walks the records once, tracking BOF/EOF nesting and a phase (before the cells, cells,
 * after the cells). Cell records become a RowBlock, WINDOW2 gets its own block, and INDEX and
 * MERGEDCELLS are rebuilt at write time. Every other record is kept byte for byte in runs. Merge
 * ranges read from the file move onto the top-left cell's spans and are written back from those
 * spans. prepareToWrite must run before each writeTo.
 */
package oracle.xdo.excel.user.bimpl;

import java.io.IOException;
import java.util.Vector;

import oracle.xdo.common.io.LE;
import oracle.xdo.excel.user.Cell;
import oracle.xdo.excel.user.Row;
import oracle.xdo.excel.user.Sheet;
import oracle.xdo.excel.user.biff.BIFFBlock;
import oracle.xdo.excel.user.biff.BIFFWriter;
import oracle.xdo.excel.user.biff.BOUNDSHEET;
import oracle.xdo.excel.user.biff.GlobalBlock;
import oracle.xdo.excel.user.biff.HLINKBlock;
import oracle.xdo.excel.user.biff.RecordType;
import oracle.xdo.excel.user.biff.RowBlock;
import oracle.xdo.excel.user.biff.UnknownBlock;
import oracle.xdo.excel.user.biff.WINDOW2;

/**
 * A worksheet substream. It is split into the records before the cells (kept, except INDEX which
 * is written again), the row block (rows, cells, column widths) and the records after it (kept
 * as they are, except merged ranges, which are written from the cells' spans, and hyperlinks,
 * which are added).
 */
public class BSheet implements Sheet
{
  private byte[] mData;
  private int mStart, mEnd;
  private BOUNDSHEET mBOUNDSHEET;
  private GlobalBlock mGlobal;
  /**
   * writeTo emits exactly these blocks in order; mCFBlock is never among them, and for chart and
   * macro sheets neither is mRowBlock.
   */
  private Vector mBlocks = new Vector();
  private RowBlock mRowBlock;
  /**
   * For chart and macro sheets this is the whole substream and the only block written; for
   * worksheets it spans from the first record after the cells to mEnd and is not itself in
   * mBlocks.
   */
  private UnknownBlock mUnparsed;
  private HLINKBlock mHLINK = new HLINKBlock();
  private CFBlock mCFBlock = new CFBlock();
  private WINDOW2 mWINDOW2 = null;
  private IndexBlock mINDEX = new IndexBlock();
  private MergeBlock mMerge = new MergeBlock();
  /**
   * In points; the sheet's DEFAULTROWHEIGHT replaces it, and createRow gives it to each new row.
   */
  private float mDefaultRowHeight = 12.75f;
  private boolean mProtected = false;

  /**
   * The first of these types at sheet level opens the cell area and the first other sheet-level
   * record closes it, so only one contiguous area is taken as cells.
   */
  private static boolean isRowBlockRecord(int type)
  {
    switch (type) {
      case 0x0055: case 0x007D: case 0x0090: case 0x0200: case 0x0208: case 0x0201: case 0x0203:
      case 0x0204: case 0x00D6: case 0x027E: case 0x00BD: case 0x00BE: case 0x00FD: case 0x00D7:
      case 0x0221: case 0x0236: case 0x04BC: case 0x0006: case 0x0207: case 0x0205:
        return true;
      default:
        return false;
    }
  }

  /**
   * @param start position of the sheet's BOF record
   * @param end   last byte of its EOF record
   */
  public BSheet(byte[] data, int start, int end, BOUNDSHEET bs, GlobalBlock global)
  {
    mData = data;
    mStart = start;
    mEnd = end;
    mBOUNDSHEET = bs;
    mGlobal = global;
    // parse needs every field above to be set already.
    parse();
  }

  /** A copy of src (cells, widths and the records it was read from) under another BOUNDSHEET. */
  public BSheet(BSheet src, BOUNDSHEET bs)
  {
    // The bytes src came from are parsed again, so this sheet gets its own blocks around the same
    // kept records; cells and the row block are then taken from src's current state.
    this(src.mData, src.mStart, src.mEnd, bs, src.mGlobal);
    // A copy starts neither selected nor active, whatever src's WINDOW2 held.
    if (mWINDOW2 != null) {
      mWINDOW2.setSelected(false);
      mWINDOW2.setActive(false);
    }
    // The clone takes the parsed row block's place in mBlocks; i is -1 for chart and macro sheets,
    // whose row block is not written.
    int i = mBlocks.indexOf(mRowBlock);
    mRowBlock = src.mRowBlock.clone(mGlobal, this);
    if (i >= 0) mBlocks.setElementAt(mRowBlock, i);
    // Rows missing from src are skipped; createRow keeps any row the clone already holds, and
    // height, hidden flag and cells are then set from src.
    for (int r = 0; r <= src.getLastRowNo(); r++) {
      BRow sr = (BRow)src.getRow(r);
      if (sr == null) continue;
      BRow nr = (BRow)createRow(r);
      nr.setHeight(sr.getHeight());
      nr.setHide(sr.isHidden());
      for (int c = 0; c <= sr.getLastColumnNo(); c++) {
        BCell sc = (BCell)sr.getCell(c);
        if (sc != null) copyCell(sc, (BCell)nr.createCell(c));
      }
    }
  }

  /**
   * The XF number is copied first. Codes 0, 1, 2, 4 and 5 go through the matching setter; 6 copies
   * the number and then sets type 6 again; any other code becomes type 3 with no value. Spans are
   * set last and override any that parse gave d.
   */
  private static void copyCell(BCell s, BCell d)
  {
    d.setXFNo(s.getXFNo());
    switch (s.getType()) {
      case 0: d.setNumericValue(s.getNumericValue()); break;
      case 1: d.setStringValue(s.getStringValue()); break;
      case 2: d.setFormula(s.getFormula()); break;
      case 4: d.setBooleanValue(s.getBooleanValue()); break;
      case 5: d.setErrorValue(s.getErrorValue()); break;
      case 6: d.setNumericValue(s.getNumericValue()); d.setType(6); break;
      default: d.setType(3); break;
    }
    d.setColumnSpan(s.getColumnSpan());
    d.setRowSpan(s.getRowSpan());
  }

  /** The bytes of an empty worksheet substream. */
  public static byte[] emptySheet()
  {
    // Each row is a record type followed by its payload as 16-bit words, so the payload is
    // (entries - 1) * 2 bytes: the six records take 20+8+6+6+22+4 = 66 bytes, and the height 255
    // parses back as 12.75.
    int[][] recs = {
      { RecordType.BOF, 0x0600, 0x0010, 0x0DBB, 0x07CC, 0, 0, 0, 0 },
      { RecordType.DEFAULTROWHEIGHT, 0, 255 },
      { 0x0081, 0x04C1 }, // WSBOOL
      { RecordType.DEFCOLWIDTH, 8 },
      { RecordType.WINDOW2, 0x06B6, 0, 0, 0x40, 0, 0, 0, 0, 0 },
      { RecordType.EOF } };
    int len = 0;
    for (int i = 0; i < recs.length; i++) len += 2 + recs[i].length * 2;
    byte[] d = new byte[len];
    int p = 0;
    for (int i = 0; i < recs.length; i++) {
      LE.writeUInt16(recs[i][0], d, p);
      LE.writeUInt16((recs[i].length - 1) * 2, d, p + 2);
      for (int k = 1; k < recs[i].length; k++) LE.writeUInt16(recs[i][k], d, p + 2 + k * 2);
      p += 2 + recs[i].length * 2;
    }
    return d;
  }

  private void parse()
  {
    if (mBOUNDSHEET.getSheetType() != BOUNDSHEET.TYPE_WORKSHEET) {
      // chart and macro sheets have no cells: their records are kept as they are
      mUnparsed = new UnknownBlock(mData, mStart, mEnd);
      mBlocks.addElement(mUnparsed);
      mRowBlock = new RowBlock(mGlobal, this);
      return;
    }
    int pos = mStart;
    // depth counts BOF against EOF, so records of nested substreams at depth 2 or more are never
    // taken as the sheet's own.
    int depth = 0;
    int phase = 0; // 0 head, 1 rows, 2 tail
    int rowStart = -1, rowEnd = -1;
    // run gathers consecutive kept records into one UnknownBlock; setting it to null makes the
    // next kept record open a new block after whatever was just added.
    UnknownBlock run = null;
    Vector merges = new Vector();
    int hlinkAt = -1;
    while (pos + 4 <= mData.length && pos <= mEnd) {
      int type = LE.readUInt16(mData, pos);
      int size = LE.readUInt16(mData, pos + 2);
      // end is the record's last byte: at pos 100 with size 10 it is 113, and the next record
      // starts at 114.
      int end = pos + size + 3;
      // Sheet level means depth 1, or the sheet's own opening BOF at depth 0.
      boolean top = depth == 1 || (depth == 0 && type == RecordType.BOF);
      if (type == RecordType.BOF) depth++;
      if (phase == 0 && top && isRowBlockRecord(type)) {
        phase = 1;
        rowStart = pos;
        run = null;
      }
      // The record that closes the cell area ends the row block at pos - 1 and is then handled
      // below as the first tail record.
      if (phase == 1 && !(top && isRowBlockRecord(type))) {
        rowEnd = pos - 1;
        mRowBlock = new RowBlock(mData, rowStart, rowEnd, mGlobal, this);
        mBlocks.addElement(mRowBlock);
        mUnparsed = new UnknownBlock(mData, pos, mEnd);
        phase = 2;
        run = null;
      }
      if (phase == 1) {
        // part of the row block
      } else if (top && type == RecordType.INDEX && phase == 0) {
        // An INDEX before the cells is dropped, and mINDEX moves to its place.
        mBlocks.removeElement(mINDEX);
        mBlocks.addElement(mINDEX);
        run = null;
      } else if (top && type == RecordType.WINDOW2) {
        mWINDOW2 = new WINDOW2(mData, pos, end);
        mBlocks.addElement(mWINDOW2);
        run = null;
      } else if (top && type == RecordType.MERGEDCELLS) {
        // The MERGEDCELLS bytes are not kept. Their ranges are read as first row, last row, first
        // column and last column, and mMerge stands where the first such record was.
        if (mBlocks.indexOf(mMerge) < 0) mBlocks.addElement(mMerge);
        int n = LE.readUInt16(mData, pos + 4);
        for (int i = 0; i < n; i++) {
          int p = pos + 6 + i * 8;
          merges.addElement(new int[] { LE.readUInt16(mData, p), LE.readUInt16(mData, p + 2),
                                        LE.readUInt16(mData, p + 4), LE.readUInt16(mData, p + 6) });
        }
        run = null;
      } else {
        if (top && type == RecordType.DEFAULTROWHEIGHT)
          mDefaultRowHeight = LE.readUInt16(mData, pos + 6) / 20f;
        if (top && type == RecordType.PROTECT)
          mProtected = LE.readUInt16(mData, pos + 4) == 1;
        if (top && type == RecordType.CONDFMT)
          mCFBlock.add(new CONDFMT(mData, pos, cfEnd(end)));
        // In the tail, the hyperlink block goes just before the first sheet-level EOF or listed
        // record; hlinkAt keeps it from being added twice.
        if (top && hlinkAt < 0 && phase == 2 && (type == RecordType.EOF || type == RecordType.DVAL
            || type == RecordType.SHEETLAYOUT || type == RecordType.SHEETPROTECTION
            || type == RecordType.RANGEPROTECTION)) {
          hlinkAt = mBlocks.size();
          mBlocks.addElement(mHLINK);
          run = null;
        }
        if (run == null) {
          run = new UnknownBlock(mData, pos, end);
          mBlocks.addElement(run);
        } else {
          run.addRecord(end);
        }
        // The sheet's own BOF is the first record, so mINDEX lands right after it; a later INDEX
        // record in the head moves it there.
        if (phase == 0 && mBlocks.indexOf(mINDEX) < 0 && type == RecordType.BOF) {
          // a sheet without INDEX gets one after its BOF
          mBlocks.addElement(mINDEX);
          run = null;
        }
      }
      if (type == RecordType.EOF) depth--;
      pos = end + 1;
      if (depth == 0) break;
    }
    // Without cell records, the empty row block goes before WINDOW2, or last when there is none,
    // and mUnparsed becomes an empty range.
    if (mRowBlock == null) {
      // no cells: an empty row block goes where the tail begins
      mRowBlock = new RowBlock(mGlobal, this);
      int at = mBlocks.size();
      for (int i = 0; i < mBlocks.size(); i++)
        if (mBlocks.elementAt(i) == mWINDOW2) { at = i; break; }
      mBlocks.insertElementAt(mRowBlock, at);
      if (mUnparsed == null) mUnparsed = new UnknownBlock(mData, mEnd + 1, mEnd);
    }
    // Without MERGEDCELLS, mMerge goes in front of the hyperlink block; Math.max turns a missing
    // one (-1) into position 0.
    if (mBlocks.indexOf(mMerge) < 0) mBlocks.insertElementAt(mMerge, Math.max(mBlocks.indexOf(mHLINK), 0));
    // Rows 2 to 4 and columns 1 to 3 give cell (2, 1) a row span of 3 and a column span of 3,
    // creating the row and cell if needed.
    for (int i = 0; i < merges.size(); i++) {
      int[] m = (int[])merges.elementAt(i);
      Row r = getRow(m[0]);
      if (r == null) r = createRow(m[0]);
      Cell c = r.getCell(m[2]);
      if (c == null) c = r.createCell(m[2]);
      c.setRowSpan(m[1] - m[0] + 1);
      c.setColumnSpan(m[3] - m[2] + 1);
    }
  }

  // a CONDFMT record is followed by its CF records
  private int cfEnd(int end)
  {
    // Skips each CF record directly after the CONDFMT and returns the last one's last byte, or end
    // itself when none follows.
    int pos = end + 1;
    while (pos + 4 <= mData.length && LE.readUInt16(mData, pos) == RecordType.CF)
      pos += LE.readUInt16(mData, pos + 2) + 4;
    return pos - 1;
  }

  //---------------------------------------------------------------- internal
  public GlobalBlock getGlobalBlock() { return mGlobal; }
  public CFBlock getCFBlock() { return mCFBlock; }
  public HLINKBlock getHyperlinkBlock() { return mHLINK; }
  public float getDefaultRowHeight() { return mDefaultRowHeight; }
  public BOUNDSHEET getBOUNDSHEET() { return mBOUNDSHEET; }

  /** The records after the cells (drawings, embedded charts, window settings). */
  public BIFFBlock getUnparsedBlock() { return mUnparsed; }

  public int getRowNo(BRow row) { return mRowBlock.getRowNo(row); }

  public void setSelected(boolean selected)
  {
    if (mWINDOW2 != null) {
      mWINDOW2.setSelected(selected);
      mWINDOW2.setActive(selected);
    }
  }

  public void prepareToWrite()
  {
    // Clearing after the row block's preparation would drop anything it added, so these two steps
    // stay in this order.
    mHLINK.clear();
    // Only a written row block is prepared, which leaves out chart and macro sheets.
    if (mBlocks.indexOf(mRowBlock) >= 0) mRowBlock.prepareToWrite();
  }

  public void writeTo(BIFFWriter out) throws IOException
  {
    for (int i = 0; i < mBlocks.size(); i++)
      ((BIFFBlock)mBlocks.elementAt(i)).writeTo(out);
  }

  //---------------------------------------------------------------- Sheet
  public void deleteRow(int rowNo) { mRowBlock.deleteRow(rowNo); }

  public void deleteRows(int firstRowNo, int lastRowNo)
  {
    // Both ends are inclusive: rows 3 to 5 call deleteRow three times.
    for (int i = firstRowNo; i <= lastRowNo; i++) mRowBlock.deleteRow(i);
  }

  public Row createRow(int rowNo)
  {
    BRow r = mRowBlock.getRow(rowNo);
    if (r == null) {
      r = new BRow(this);
      // An existing row is returned unchanged; only a new one gets the default height.
      r.setHeight(mDefaultRowHeight);
      mRowBlock.setRow(rowNo, r);
    }
    return r;
  }

  public int getFirstRowNo() { return mRowBlock.getFirstRowNo(); }
  public int getLastRowNo() { return mRowBlock.getLastRowNo(); }
  public Row getRow(int rowNo) { return rowNo < 0 ? null : mRowBlock.getRow(rowNo); }
  public String getSheetName() { return mBOUNDSHEET.getSheetName(); }
  public int getSheetNo() { return mGlobal.getSheetNo(this); }
  public void setSheetName(String name) { mBOUNDSHEET.setSheetName(name); }
  public void setHiddenState(int state) { mBOUNDSHEET.setHiddenState(state); }
  public int getHiddenState() { return mBOUNDSHEET.getHiddenState(); }
  public boolean isProtected() { return mProtected; }
  public int getColumnWidth(int colNo) { return mRowBlock.getColInfo().getColumnWidth(colNo); }
  public void setColumnWidth(int colNo, int width) { mRowBlock.getColInfo().setColumnWidth(colNo, width); }

  //---------------------------------------------------------------- blocks written anew
  /** INDEX: the row range, the DEFCOLWIDTH position and one slot per DBCELL, patched later. */
  private class IndexBlock extends BIFFBlock
  {
    public Object clone() { return null; }

    public void writeTo(BIFFWriter out) throws IOException
    {
      // markINDEX records where this record begins. The payload is 16 bytes plus 4 per DBCELL, all
      // left zero: 3 DBCELLs give 28 bytes after the header.
      out.markINDEX();
      int n = mRowBlock.getNumDBCELL();
      byte[] d = new byte[20 + 4 * n];
      LE.writeUInt16(RecordType.INDEX, d, 0);
      LE.writeUInt16(16 + 4 * n, d, 2);
      out.write(d);
    }
  }

  /** MERGEDCELLS records for the cells spanning more than one row or column. */
  private class MergeBlock extends BIFFBlock
  {
    public Object clone() { return null; }

    public void writeTo(BIFFWriter out) throws IOException
    {
      // Ranges are first row, last row, first column, last column, the order parse reads: a cell
      // at (5, 1) spanning 2 rows and 3 columns gives {5, 6, 1, 3}.
      Vector ranges = new Vector();
      for (int r = 0; r <= getLastRowNo(); r++) {
        Row row = getRow(r);
        if (row == null) continue;
        for (int c = 0; c <= row.getLastColumnNo(); c++) {
          Cell cell = row.getCell(c);
          if (cell != null && (cell.getRowSpan() > 1 || cell.getColumnSpan() > 1))
            ranges.addElement(new int[] { r, r + cell.getRowSpan() - 1, c, c + cell.getColumnSpan() - 1 });
        }
      }
      // Each record holds at most 1026 ranges, a payload of 2 + 8*1026 = 8210 bytes. 2500 ranges
      // make records of 1026, 1026 and 448, and with no ranges nothing is written.
      for (int i = 0; i < ranges.size(); i += 1026) {
        int n = Math.min(1026, ranges.size() - i);
        byte[] d = new byte[6 + 8 * n];
        LE.writeUInt16(RecordType.MERGEDCELLS, d, 0);
        LE.writeUInt16(2 + 8 * n, d, 2);
        LE.writeUInt16(n, d, 4);
        for (int k = 0; k < n; k++) {
          int[] m = (int[])ranges.elementAt(i + k);
          for (int j = 0; j < 4; j++) LE.writeUInt16(m[j], d, 6 + 8 * k + 2 * j);
        }
        out.write(d);
      }
    }
  }
}
