package oracle.xdo.excel.user.bimpl;

import oracle.xdo.excel.user.ConditionalFormat;

/**
 * A conditional format of a sheet: the CONDFMT record and its CF records, as read.
 */
public class CONDFMT implements ConditionalFormat
{
  private byte[] mData;

  public CONDFMT(byte[] data, int start, int end)
  {
    // end is inclusive, so start 10 and end 19 copy ten bytes.
    mData = new byte[end - start + 1];
    System.arraycopy(data, start, mData, 0, mData.length);
  }

  public CONDFMT(CONDFMT org)
  {
    // The copy gets its own array, so changing one leaves the other as it is.
    mData = org.mData.clone();
  }

  public byte[] getData()
  {
    return mData;
  }

  public boolean equals(Object o)
  {
    return o instanceof CONDFMT && java.util.Arrays.equals(mData, ((CONDFMT)o).mData);
  }

  public int hashCode()
  {
    return java.util.Arrays.hashCode(mData);
  }
}
