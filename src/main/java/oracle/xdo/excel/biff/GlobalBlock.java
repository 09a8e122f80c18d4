/*
 * Walks the global records from offset 0 through the EOF record and wraps each into a block kept
 * in file order. BOUNDSHEET and SST get their own classes, SUPBOOK and EXTERNSHEET records gather
 * in one RefBlock, NAME records are parsed into Name objects inside one NameBlock, and other
 * records stay as UnknownBlock. writeTo emits the blocks in that order, so the RefBlock and
 * NameBlock occupy the place where they were first created. Records of type 255, and CONTINUE
 * records not following an SST, are not kept.
 */
package oracle.xdo.excel.biff;

import java.io.IOException;
import java.util.Vector;

import oracle.xdo.common.io.LE;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.util.Hex;
import oracle.xdo.excel.api.Name;

public class GlobalBlock extends BIFFBlock
{
    public static final String RCS_ID = 
      "$Header: /vob/tmp/xdo/src/oracle/xdo/excel/biff/GlobalBlock.java,v 1.4 2007/08/08 21:45:58 devuser Exp $";

  private Vector            mBlocks       = new Vector();
  private Vector            mBoundSheets  = new Vector();
  private RefBlock          mRefBlock     = null;
  private NameBlock         mNameBlock    = null;
  private SST               mSST;

  public GlobalBlock(byte[] data)
  {
    mData = data;
    mStart = 0;
  }

  public int parse()
  {
    // Holds the last non-CONTINUE type, so a run of CONTINUE records after an SST all join that
    // SST.
    int prevType = 0;
    int pos = 0;
    int type, size;

    while ( pos < mData.length )
    {
      type = LE.readUInt16(mData, pos);
      size = LE.readUInt16(mData, pos + 2);

      switch(type)
      {
        case 23: // EXTERNSHEET
          // Requires a RefBlock created by an earlier SUPBOOK or 0x01C1 record.
          mRefBlock.addEXTERNSHEET(mData, pos, pos + size + 3);
          break;
        case 24: // NAME
          // The first NAME fixes the NameBlock's position in mBlocks; later NAMEs join it.
          if ( mNameBlock == null )
          {
            mNameBlock = new NameBlock(mRefBlock);
            mBlocks.addElement(mNameBlock);
          }
          NAME name = new NAME(mData, pos, pos + size + 3, mRefBlock);
          Name n = name.parse();
          mNameBlock.addName(n);
          break;
        case 60: // CONTINUE
          if (prevType == 252)
            mSST.addCONTINUE(mData, pos, pos + size + 3);

          break;
        case 133: // BOUNDSHEET
          BOUNDSHEET bs = new BOUNDSHEET(mData, pos, pos + size + 3);
          mBlocks.addElement(bs);
          mBoundSheets.addElement(bs);
          Logger.log("BOUNDSHEET [" + bs.getSheetName() + "] start=" + Hex.hex(bs.getStartPosition()), 1);
          break;
        case 252: // SST
          mSST = new SST(mData, pos, pos + size + 3);
          mBlocks.addElement(mSST);
          break;
        case 255: // 0x00FF, dropped
          break;
        case 430: //supbook
          if ( mRefBlock == null )
          {
            mRefBlock = new RefBlock();
            mBlocks.addElement(mRefBlock);
          }
          SUPBOOK sup = new SUPBOOK(mData, pos, pos + size + 3);
          mRefBlock.addSupbook(sup);
          break;
        case 449: // 0x01C1: ref and name blocks go before this record
          if ( mRefBlock == null )
          {
            mRefBlock = new RefBlock();
            mBlocks.addElement(mRefBlock);
          }
          // Creating both blocks here means names added later through addName have a block that is
          // written before this record.
          if ( mNameBlock == null )
          {
            mNameBlock = new NameBlock(mRefBlock);
            mBlocks.addElement(mNameBlock);
          }
          UnknownBlock unkown = new UnknownBlock(mData, pos, pos + size + 3);
          mBlocks.addElement(unkown);
          break;
        default:
          unkown = new UnknownBlock(mData, pos, pos + size + 3);
          mBlocks.addElement(unkown);
      }
      if ( type != 60 )
        prevType = type;

      pos += (size + 4);
      // The EOF record is kept, and scanning stops after it; the bytes beyond it belong to the
      // sheets.
      if (type == 10)  // 0x000A EOF
        break;
    }
    // mEnd is the last byte of the EOF record; the return value is the offset just past it.
    mEnd = pos - 1;
    return pos;
  }

  public Vector getBOUNDSHEETs()
  {
    return mBoundSheets;
  }

  public SST getSST()
  {
    return mSST;
  }

  public void clearSST()
  {
    mSST.clear();
  }

  /**
   * Requires a NameBlock, which exists only after a NAME or 0x01C1 record was parsed.
   */
  public int getNameCount()
  {
    return mNameBlock.getNameCount();
  }

  public Name getName(int index)
  {
    return mNameBlock.getName(index);
  }

  public void addName(Name name)
  {
    mNameBlock.addName(name);
  }

  public void prepareToWrite()
  {
    if ( mNameBlock != null )
      mNameBlock.prepareToWrite();
  }

  public void writeTo(BIFFWriter out) throws IOException
  {
    prepareToWrite();
    for (int i = 0; i < mBlocks.size(); i++)
    {
      BIFFBlock b = (BIFFBlock)mBlocks.elementAt(i);
      b.writeTo(out);
    }
  }
}
