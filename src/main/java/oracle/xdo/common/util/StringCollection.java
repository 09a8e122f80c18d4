package oracle.xdo.common.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Strings kept in a temp file and found again by the ID that add() gives.
 */
public class StringCollection
{
  private File mFile;
  private RandomAccessFile mRAF;
  private long[] mPos = new long[1024];
  private int mCount;

  public StringCollection(File tmpDir) throws IOException
  {
    mFile = File.createTempFile("XDOStrings", ".tmp", tmpDir);
    mRAF = new RandomAccessFile(mFile, "rw");
  }

  public synchronized int add(String s) throws IOException
  {
    if (mCount == mPos.length)
      mPos = Arrays.copyOf(mPos, mCount * 2);
    long pos = mRAF.length();
    byte[] b = s.getBytes(StandardCharsets.UTF_8);
    mRAF.seek(pos);
    mRAF.writeInt(b.length);
    mRAF.write(b);
    mPos[mCount] = pos;
    return mCount++;
  }

  public synchronized String getStringForId(int id) throws IOException
  {
    mRAF.seek(mPos[id]);
    byte[] b = new byte[mRAF.readInt()];
    mRAF.readFully(b);
    return new String(b, StandardCharsets.UTF_8);
  }

  /** Closes and deletes the file. */
  public synchronized void close()
  {
    try { mRAF.close(); } catch (IOException e) { }
    mFile.delete();
  }
}
