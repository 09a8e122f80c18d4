/*
 * Parses a workbook stream by letting GlobalBlock read the global records, then cutting the rest
 * into one Sheet per BOUNDSHEET. Each sheet's start offset serves as the previous sheet's end.
 * writeTo rebuilds the stream: it clears the SST, prepares every sheet, writes the global block,
 * then writes each sheet in BOUNDSHEET order, with zero padding up to 4096 bytes.
 */
package oracle.xdo.excel.api;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import oracle.xdo.excel.biff.BIFFWriter;
import oracle.xdo.excel.biff.BOUNDSHEET;
import oracle.xdo.excel.biff.GlobalBlock;

public class Workbook
{
    public static final String RCS_ID = 
      "$Header: /vob/tmp/xdo/src/oracle/xdo/excel/api/Workbook.java,v 1.4 2007/08/08 21:46:01 devuser Exp $";

  byte[]      mData;

  GlobalBlock mGlobal;

  Vector      mSheets     = new Vector();

  public Workbook(byte[] data)
  {
    mData = data;
    parseGlobal();
  }

  private void parseGlobal()
  {
    mGlobal = new GlobalBlock(mData);
    mGlobal.parse();
    prepareSheets();
  }

  private void prepareSheets()
  {
    Vector boundSheets = mGlobal.getBOUNDSHEETs();
    int num = boundSheets.size();

    // +1 for end position of the last worksheet
    long[] positions = new long[num + 1];

    BOUNDSHEET b;
    for (int i = 0; i < num; i++)
    {
      b = (BOUNDSHEET)boundSheets.elementAt(i);
      // Ranges come out right only when the offsets ascend: starts 0x800 and 0x1200 with 0x2000
      // bytes of data give 0x800-0x11FF and 0x1200-0x1FFF.
      positions[i] = b.getStartPosition();
    }
    // the last worksheet ends at (size of data - 1)
    positions[num] = mData.length;

    Sheet s;
    for (int i = 0; i < num; i++)
    {
      b = (BOUNDSHEET)boundSheets.elementAt(i);
      s = new Sheet(mData, (int)positions[i], (int)positions[i + 1] - 1, b, mGlobal);
      mSheets.addElement(s);
    }
  }

  public int getNumberOfSheets()
  {
    return mSheets.size();
  }

  public Sheet getSheet(int sheetNo)
  {
    Sheet s = (Sheet)mSheets.elementAt(sheetNo);
    return s;
  }

  public int getNameCount()
  {
    return mGlobal.getNameCount();
  }

  public Name getName(int index)
  {
    return mGlobal.getName(index);
  }

  public Name createName(String nameStr, CellRange range)
  {
    Name name = new Name(nameStr, range);
    mGlobal.addName(name);
    return name;
  }

  protected void writeTo(File outFile) throws IOException
  {
    BIFFWriter out = null;
    try
    {
      out = new BIFFWriter(outFile);
      mGlobal.clearSST();

      Sheet s;
      for (int i = 0; i < mSheets.size(); i++)
      {
        s = (Sheet)mSheets.elementAt(i);
        s.prepareToWrite();
      }

      // Sheets follow the global records in mSheets order, because each setBOUNDSHEET call
      // consumes the next previously marked BOUNDSHEET position.
      mGlobal.writeTo(out);

      for (int i = 0; i < mSheets.size(); i++)
      {
        s = (Sheet)mSheets.elementAt(i);
        s.writeTo(out);
      }

      // pad
      long pos = out.getFilePointer();
      // A stream shorter than 4096 bytes is filled with zeros to exactly 4096, so 3000 bytes gains
      // 1096.
      if (pos < 4096)
      {
        for (int i = 0; i < (4096 - pos); i++)
        {
          out.write(0);
        }
      }
    }
    finally
    {
      if (out != null)
        out.close();
    }
  }
}
