package oracle.xdo.common.scalable;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The spill file of InternStrScalable: a random access file that counts its seeks and reads
 * for printStats(). The buffer size is only reported.
 */
public class BBRandomAccessFile extends RandomAccessFile
{
  /**
   * Only shown by printStats; reads are not buffered here.
   */
  private final int mBufSize;
  private long mSeeks;
  private long mReads;

  public BBRandomAccessFile(File file, String mode, int bufSize) throws IOException
  {
    super(file, mode);
    mBufSize = bufSize;
  }

  /**
   * Every call counts, even a seek to the current position.
   */
  public void seek(long pos) throws IOException
  {
    mSeeks++;
    super.seek(pos);
  }

  public int read() throws IOException
  {
    mReads++;
    return super.read();
  }

  /** The length, or -1 when it can not be read. */
  public long length()
  {
    // RandomAccessFile.length() throws IOException; this turns it into -1 so printStats needs no
    // try.
    try
    {
      return super.length();
    }
    catch (IOException e)
    {
      return -1;
    }
  }

  public void printStats()
  {
    System.out.println("BBRandomAccessFile: length=" + length() + ", buffer=" + mBufSize
                       + ", seeks=" + mSeeks + ", reads=" + mReads);
  }
}
