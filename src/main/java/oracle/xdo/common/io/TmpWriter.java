/*
 * Collects encoded text as bytes, either in a growable memory buffer or in a random-access
 * temporary file, and can emit text earlier than it was written by using insertion points. Bytes
 * are always appended in write order. Each Section holds byte ranges (Segments) of that appended
 * data. mark, startInsert and endInsert close the current range and open a range in another
 * section. outputTo then replays every section in list order, and each section's ranges in their
 * own order, so the output order differs from the write order.
 */
package oracle.xdo.common.io;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Vector;

import oracle.xdo.common.log.Logger;
import oracle.xdo.common.util.Hex;

/**
 * TmpWriter stores text for later output, either in memory or in a
 * temporary file.
 *
 * Usage:
 *    // create a temporary file in an arbitrary encoding, such as, "UTF-8".
 *    File tmpFile = new File("/tmp/xyz.xml");
 *    TmpWriter tw = new TmpWriter(tmpFile, "UTF-8");
 *
 * "tw" works just the same as a regular "Writer" object.
 * In addition, you would find it useful to have an insertion point.
 *
 * e.g.,
 *   tw.write("<html><body>567");
 *   int pos = tw.mark();
 *   tw.write("901</body></html>");
 *   tw.startInsert(pos);
 *   tw.write("1234");
 *   tw.endInsert();
 *
 * The outcome would be:
 * "<html><body>5671234901</body></html>"
 */
public class TmpWriter extends Writer {
  public static final String RCS_ID =
    "$Header: /vob/tmp/xdo/src/oracle/xdo/common/io/TmpWriter.java,v 1.4 2007/08/08 21:45:56 devuser Exp $";

  /**
   * Chooses between mBuf and mRaf; each constructor sets it and nothing changes it afterwards.
   */
  private boolean mOnMemory;
  private File mTmpFile;
  private BufferedRandomAccessFile mRaf;
  private ByteArrayOutputStream mBuf;
  private final byte[] mByteBuffer = new byte[8192];
  /**
   * Snapshot of mBuf taken by outputTo, so outputSection can slice it by segment offsets.
   */
  private byte[] mBytes;
  /**
   * Charset name used by write(String); each constructor replaces it, and setEncoding affects only
   * later writes.
   */
  private String mEncoding = "ISO8859_1";

  /**
   * A byte range from mStart up to mEnd, exclusive; mEnd stays -1 while the range is still open
   * for writing.
   */
  protected class Segment {
    long mStart, mEnd;
  }

  /**
   * A group of ranges that outputTo emits together; a negative start creates a section with no
   * range, which serves as an insertion slot.
   */
  protected class Section {
    Vector mSegments;

    public Section(long startPos) {
      mSegments = new Vector();
      startSegment(startPos);
    }

    public void startSegment(long pos) {
      if (pos >= 0) {
        Segment seg = new Segment();
        seg.mStart = pos;
        seg.mEnd = -1;
        mSegments.addElement(seg);
      }
    }

    /**
     * Closes only the last range, so that range must exist; mark makes sure the current section is
     * never an empty one.
     */
    public void endSegment(long pos) {
      Segment curSeg = (Segment) mSegments.elementAt(mSegments.size() - 1);
      curSeg.mEnd = pos;
    }
  }

  /**
   * List position is output position, and the numbers returned by mark are indexes into this list.
   */
  private Vector mSections = new Vector();
  private Section mCurSection;

  public TmpWriter(File tmpFile, String enc)
    throws IOException {
    mTmpFile = tmpFile;
    mRaf = new BufferedRandomAccessFile(tmpFile, "rw", 8192);
    mOnMemory = false;
    mEncoding = enc;
    // Section 0 starts at byte 0 and takes everything written before the first mark.
    newSection(0);
  }



  public TmpWriter(String enc) {
    mBuf = new ByteArrayOutputStream(1024);
    mOnMemory = true;
    mEncoding = enc;
    newSection(0);
  }



  public void write(byte[] data)
    throws IOException {
    if (mOnMemory) {
      mBuf.write(data);
    } else {
      mRaf.write(data);
    }
  }



  public void write(byte[] data, int off, int len)
    throws IOException {
    if (mOnMemory) {
      mBuf.write(data, off, len);
    } else {
      mRaf.write(data, off, len);
    }
  }



  public void write(int c)
    throws IOException {
    Logger.log("Warning: not implemented method: TmpWriter.write", 5);
  }



  public void write(char cbuf[])
    throws IOException {
    Logger.log("Warning: not implemented method: TmpWriter.write", 5);
  }



  public void write(char cbuf[], int off, int len)
    throws IOException {
    Logger.log("Warning: not implemented method: TmpWriter.write", 5);
  }



  public void write(String s)
    throws IOException {
    byte[] data = null;
    try {
      data = s.getBytes(mEncoding);
    } catch (UnsupportedEncodingException e) {
    }
    if (data != null) {
      write(data);
    }
  }



  public void write(String str, int off, int len)
    throws IOException {
    // The substring is encoded as a whole, so off and len count characters, not bytes.
    write(str.substring(off, off + len));
  }



  public void print(String s) {
    try {
      this.write(s);
    } catch (IOException e) {
      Logger.log(e);
    }
  }



  public void println(String s) {
    print(s);
    print("\r\n");
  }



  public void flush() {
  }



  public void setEncoding(String enc) {
    mEncoding = enc;
  }



  private int newSection(long startPos) {
    final Section sec = new Section(startPos);
    mSections.addElement(sec);
    mCurSection = sec;
    return mSections.size() - 1;
  }



  /**
   * Segment offsets are total byte counts: the buffer size in memory mode, the file length in file
   * mode.
   */
  public long getCurrentPosition()
    throws IOException {
    long curPos;

    if (mOnMemory) {
      curPos = mBuf.size();
    } else {
      curPos = mRaf.length();
    }
    return curPos;
  }



  /**
   * For "<html><body>567" (15 bytes), section 0 becomes [0,15], an empty section 1 is added and
   * its index 1 returned, and section 2 opens at 15 and takes the later writes.
   */
  public int mark() {
    long curPos = 0;
    try {
      curPos = getCurrentPosition();
    } catch (IOException e) {
      Logger.log(e);
    }
    mCurSection.endSegment(curPos);
    final int secNo = newSection(-1);
    newSection(curPos);
    return secNo;
  }



  /**
   * Continuing the example, after "901</body></html>" the length is 32, so section 2 closes as
   * [15,32] and section 1 opens a range at 32 for the inserted text.
   */
  public void startInsert(int secNo) {
    try {
      final long curPos = getCurrentPosition();
      mCurSection.endSegment(curPos);
      mCurSection = (Section) mSections.elementAt(secNo);
      mCurSection.startSegment(curPos);
    } catch (IOException e) {
      Logger.log(e);
    }
  }

  /**
   * Switches to the last section in the list, which is not always the one active before
   * startInsert; in the example section 1 closes as [32,36] and section 2 reopens at 36.
   */
  public void endInsert() {
    try {
      final long curPos = getCurrentPosition();
      mCurSection.endSegment(curPos);
      mCurSection =
        (Section) mSections.elementAt(mSections.size() - 1);
      mCurSection.startSegment(curPos);
    } catch (IOException e) {
      Logger.log(e);
    }
  }



  /**
   * In file mode each range is copied by seeking to its start and reading through mByteBuffer in
   * chunks of at most 8192 bytes; offsets are cast to int, so every range must fit in an int.
   */
  private void outputSection(Section sec, OutputStream out)
    throws IOException {
    final Vector segments = sec.mSegments;
    final int numSegs = segments.size();
    for (int i = 0; i < numSegs; i++) {
      final Segment seg = (Segment) segments.elementAt(i);
      final long start = seg.mStart;
      final long end = seg.mEnd;
      if (mOnMemory) {
        out.write(mBytes, (int) start, (int) (end - start));
      } else {
        mRaf.seek(start);
        int len = (int) (end - start);
        while (len>0) {
          if (len > mByteBuffer.length) {
            mRaf.read(mByteBuffer);
            out.write(mByteBuffer);
            len -= mByteBuffer.length;
          } else {
            mRaf.read(mByteBuffer, 0, len);
            out.write(mByteBuffer, 0, len);
            len =0;
          }
        }
      }
    }
    out.flush();
  }



  public void outputTo(OutputStream out)
    throws IOException {
    final long curPos = getCurrentPosition();
    // The open range still has end -1 and must be closed first; in the example the sections yield
    // [0,15], [32,36], [15,32] and [36,36], which gives the text shown in the class comment.
    mCurSection.endSegment(curPos);

    if (mOnMemory) {
      mBytes = mBuf.toByteArray();
    } 
    for (int i = 0; i < mSections.size(); i++) {
      outputSection((Section) mSections.elementAt(i), out);
    }
  }



  /**
   * In file mode this also deletes the temporary file, so outputTo must be called before close.
   */
  public void close()
    throws IOException {
    if (mOnMemory) {
      mBuf = null;
      mBytes = null;
    } else {
      mRaf.close();
      mTmpFile.delete();
    }
  }



  /**
   * Logs the start and end of every range in hex, grouped by section in output order.
   */
  private void dumpSections(String desc) {
    Logger.log("--- " + desc, 5);
    for (int i = 0; i < mSections.size(); i++) {
      final Section sec = (Section) mSections.elementAt(i);
      Logger.log("section(" + i + ")", 5);
      for (int j = 0; j < sec.mSegments.size(); j++) {
        final Segment seg = (Segment) sec.mSegments.elementAt(j);
        Logger.log("  seg" + j + ": " +
          Hex.hex(seg.mStart) + "-" + Hex.hex(seg.mEnd), 5);
      }
    }
  }
}
