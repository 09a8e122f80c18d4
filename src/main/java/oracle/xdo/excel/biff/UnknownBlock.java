/*
 * Holds a byte range of the source array unparsed and writes it back byte for byte; mEnd is
 * inclusive.
 */
package oracle.xdo.excel.biff;

import java.io.IOException;

/**
 * 解析しないブロックを表す。
 */
public class UnknownBlock extends BIFFBlock
{
  public final static String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/excel/biff/UnknownBlock.java,v 1.4 2007/08/08 21:45:58 devuser Exp $";

  public UnknownBlock(byte[] data, int start, int end)
  {
    mData = data;
    mStart  = start;
    mEnd  = end;
  }

  /**
   * Extends the range to an inclusive end, covering records that follow.
   */
  public void addRecord(int end)
  {
    mEnd = end;
  }

  public void writeTo(BIFFWriter out) throws IOException
  {
    out.write(mData, mStart, mEnd-mStart+1);
  }
}
