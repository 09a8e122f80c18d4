/*
 * Reads the 512-byte header of a compound file and keeps the fields that locate the allocation
 * tables and the directory. It throws IOException when the first eight bytes do not match the
 * signature.
 */
package oracle.xdo.excel.ole;

import java.io.IOException;
import java.io.RandomAccessFile;

import oracle.xdo.common.io.LE;

/**
 * The fields of an OLE2 compound file header.
 */
public class HeaderInfo
{
  /**
   * The signature as a little-endian long, so it can be compared with the first eight bytes read
   * by LE.readInt64.
   */
  public static final long MAGIC = 0xE11AB1A1E011CFD0L;

  public long mMagicNumber;
  public int  mBATCount;
  public int  mPropertyStart;   // first directory sector
  public int  mSBATStart;
  public int  mSBATCount;
  public int  mXBATStart;
  public int  mXBATCount;
  /**
   * The header itself lists at most 109 BAT sectors. Any further ones are found through the XBAT
   * chain.
   */
  public int[] mBATBlocks = new int[109];

  public HeaderInfo(RandomAccessFile raf) throws IOException
  {
    byte[] h = new byte[512];
    raf.seek(0);
    raf.readFully(h);
    mMagicNumber = LE.readInt64(h, 0);
    if (mMagicNumber != MAGIC)
      throw new IOException("Not an OLE2 compound file.");
    // The offsets 0x2C to 0x48 are the header fields named by these members, each a little-endian
    // int32.
    mBATCount = LE.readInt32(h, 0x2C);
    mPropertyStart = LE.readInt32(h, 0x30);
    mSBATStart = LE.readInt32(h, 0x3C);
    mSBATCount = LE.readInt32(h, 0x40);
    mXBATStart = LE.readInt32(h, 0x44);
    mXBATCount = LE.readInt32(h, 0x48);
    for (int i = 0; i < 109; i++)
      mBATBlocks[i] = LE.readInt32(h, 0x4C + i * 4);
  }
}
