/*
 * Splits one worksheet, the inclusive byte range mStart to mEnd of the workbook stream, into
 * consecutive blocks: the records before INDEX, the INDEX record, the records up to the first
 * column or row record, the row block, and the rest. Each record is a 2-byte type, a 2-byte size
 * and size bytes of body, so it spans size + 4 bytes. Row access goes through RowBlock.
 * prepareToWrite must run before writeTo so that INDEX gets the DBCELL count, and writeTo emits
 * the blocks in parse order so untouched records are reproduced.
 */
package oracle.xdo.excel.api;

import java.io.IOException;
import java.util.Vector;

import oracle.xdo.common.io.LE;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.util.Hex;
import oracle.xdo.excel.biff.BIFFBlock;
import oracle.xdo.excel.biff.BIFFWriter;
import oracle.xdo.excel.biff.BOUNDSHEET;
import oracle.xdo.excel.biff.GlobalBlock;
import oracle.xdo.excel.biff.INDEX;
import oracle.xdo.excel.biff.RowBlock;
import oracle.xdo.excel.biff.UnknownBlock;

public class Sheet
{
    public static final String RCS_ID = 
      "$Header: /vob/tmp/xdo/src/oracle/xdo/excel/api/Sheet.java,v 1.4 2007/08/08 21:46:01 devuser Exp $";

  private byte[]                mData;
  int                           mStart;
  int                           mEnd;
  private BOUNDSHEET            mBOUNDSHEET;
  private Vector                mBlocks          = new Vector();
  private INDEX                 mINDEX;
  private RowBlock              mRowBlock;

  GlobalBlock                   mGlobal;

  /**
   * Sentinel kept when no DEFAULTROWHEIGHT record appears between INDEX and the row block;
   * createRow passes it to new rows as is.
   */
  public static float           DEFAULTROWHEIGHT_NOT_DEFINED = -1f;

  private float                 mDefaultRowHeight            = DEFAULTROWHEIGHT_NOT_DEFINED;

  protected Sheet(byte[] data, int start, int end, BOUNDSHEET b, GlobalBlock global)
  {
    mData = data;
    mStart = start;
    mEnd = end;
    mGlobal = global;
    mBOUNDSHEET = b;
    parse();
  }

  protected long getStart()
  {
    return mStart;
  }

  protected long getEnd()
  {
    return mEnd;
  }

  private void parse()
  {
    int pos = mStart;

    Logger.log("===== SHEET start=" + Hex.hex(mStart) + " end=" + Hex.hex(mEnd) + "=====", 1);

    // search INDEX record
    int type, size;
    while ( pos < mEnd )
    {
      type = LE.readUInt16(mData, pos);
      size = LE.readUInt16(mData, pos + 2);

      if ( type == 523 )     // 0x020B
      {
        // Everything from the sheet start up to the byte before INDEX is kept as one opaque block.
        mBlocks.addElement(new UnknownBlock(mData, mStart, pos - 1));

        int start = pos;
        // The end is inclusive: a record at 0x100 with size 16 ends at 0x113, and the next record
        // starts at 0x114.
        int end = pos + size + 4 - 1;
        mINDEX = new INDEX(mData, start, end);
        mBlocks.addElement(mINDEX);

        pos += (size + 4);
        break;
      }

      pos += (size + 4);
    }

    // search the first record after the INDEX block
    for ( ; pos < mEnd ; pos += (size + 4) )
    {
      type = LE.readUInt16(mData, pos);
      size = LE.readUInt16(mData, pos + 2);

      if ( type == 549 ) // 0x0225 DEFAULTROWHEIGHT
      {
        // The value two bytes into the record body is divided by 20, so 300 gives 15.0.
        int h = LE.readUInt16(mData, pos + 6);
        mDefaultRowHeight = h / 20f;
      }

      if (    type == 85 // 0x0055 DEFCOLWIDTH
           || type == 125 // 0x007D COLINFO
           || type == 144 // 0x0090
           || type == 512 // 0x0200 start of ROW Block
         )
      {
        // The middle block runs from the byte after INDEX to the byte before this record, and the
        // break leaves pos on this record so the row block starts there.
        int start = mINDEX.getEnd() + 1;
        int end = pos - 1;
        mBlocks.addElement(new UnknownBlock(mData, start, end));
        break;
      }
    }

    int start = pos;
    int end = mINDEX.getEndOfRowBlock();
    // -1 means INDEX gave no end, so the end becomes the last byte of the first 0x0200 record at
    // or after pos.
    if (end == -1)
    {
      // search for the end of ROW Block
      for ( ; pos < mEnd ; pos += (size + 4) )
      {
        type = LE.readUInt16(mData, pos);
        size = LE.readUInt16(mData, pos + 2);
        if ( type == 512 )     // 0x0200
        {
          end = pos + size + 4 - 1;
          break;
        }
      }
    }

    // add ROW Block
    mRowBlock = new RowBlock(mData, start, end, mGlobal, mDefaultRowHeight);
    mBlocks.addElement(mRowBlock);

    // The trailing block takes the bytes from after the row block up to mEnd.
    start = mRowBlock.getEnd() + 1;
    end = mEnd;
    mBlocks.addElement(new UnknownBlock(mData, start, end));

    dumpBlocks();
  }

  private void dumpBlocks()
  {
    String type = "";
    for (int i = 0; i < mBlocks.size(); i++)
    {
      BIFFBlock b = (BIFFBlock)mBlocks.elementAt(i);
      if ( b instanceof INDEX )
        type = "INDEX";
      else if ( b instanceof RowBlock )
        type = "<RowBlock>";
      else if ( b instanceof UnknownBlock )
        type = "<UnknownBlock>";

      Logger.log("block(" + i + "): " + Hex.hex(b.getStart()) + "-" + Hex.hex(b.getEnd()) + " " + type, 1);
    }
  }

  public int getFirstRowNo()
  {
    return mRowBlock.getFirstRowNo();
  }

  public int getLastRowNo()
  {
    return mRowBlock.getLastRowNo();
  }

  public Row getRow(int rowNo)
  {
    Row r = mRowBlock.getRow(rowNo);
    return r;
  }

  /**
   * The new row gets the sheet default height, which may be the -1 sentinel, and is stored at
   * rowNo in the row block.
   */
  public Row createRow(int rowNo)
  {
    Row r = new Row();
    r.setHeight(mDefaultRowHeight);
    mRowBlock.setRow(rowNo, r);
    return r;
  }

  public void deleteRow(int rowNo)
  {
    mRowBlock.deleteRow(rowNo);
  }

  public float getDefaultRowHeight()
  {
    return mDefaultRowHeight;
  }

  public String getSheetName()
  {
    return mBOUNDSHEET.getSheetName();
  }

  public void setSheetName(String name)
  {
    mBOUNDSHEET.setSheetName(name);
  }

  protected void prepareToWrite()
  {
    // The row block works out its DBCELL count first, and INDEX is given that count before any
    // block is written.
    mRowBlock.prepareToWrite();
    int numDBCELL = mRowBlock.getNumDBCELL();
    mINDEX.setNumDBCELL(numDBCELL);
  }

  protected void writeTo(BIFFWriter out) throws IOException
  {
    // Patches the next marked BOUNDSHEET offset with the current position, so sheets must be
    // written in the order their BOUNDSHEET records were marked.
    out.setBOUNDSHEET();
    for(int i=0; i<mBlocks.size(); i++)
    {
      BIFFBlock b = (BIFFBlock)mBlocks.elementAt(i);
      b.writeTo(out);
    }
  }
}
