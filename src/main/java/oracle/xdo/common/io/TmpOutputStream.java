package oracle.xdo.common.io;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import oracle.xdo.common.log.Logger;
import oracle.xdo.common.util.Hex;

/**
 * A temporary OutputStream implementation. It writes either to a temporary file
 * or to memory, depending on the constructor used.
 * This class is intended to build a stream in a document loosely ordered such<br>
 *
 * A<br>
 * B<br>
 * C<br>
 *
 * that B may be inserted in certain timing.
 * <ol>
 *  <li>mark() closes the current section, reserves an empty section for later
 *      insertion and continues writing in a new section.
 *  </li>
 *  <li>After certain beginning section has been written to the stream,<br>
 *      the startInsert() and endInsert() is used to tell <br>
 *      "we are going to insert section of code to a certain section".
 *  </li>
 * </ol>
 * The sections are put out in the order they were created.
 */
public class TmpOutputStream extends OutputStream
{
   public static final String RCS_ID =
   "$Header: xdo/src/oracle/xdo/common/io/TmpOutputStream.java /main/5 2009/07/10 16:58:17 xdev2 Exp $";

   private boolean mOnMemory;              // whether the output should be stored in memory
   private File mTmpFile;                  // the temporary file to be created
   private BufferedRandomAccessFile mRaf;  // the output
   private ByteArrayOutputStream mBuf;      // the output when stored on memory
   /**
    * Copy buffer used when streaming file segments out in outputSection.
    */
   private final byte[] mByteBuffer = new byte[8192];
   /**
    * Snapshot of the in-memory data, taken only in outputTo.
    */
   private byte[] mBytes;     
   private String mEncoding = "ISO8859_1"; // the writing stream encoding

   //one start-to-end range of the written data
   protected class Segment 
   { 
      /**
       * Absolute byte offsets in the underlying storage; mEnd is exclusive and stays -1 until the
       * segment is ended.
       */
      long mStart;
      long mEnd;
   }

   //one section to include segments
   protected class Section 
   {
      Vector mSegments = new Vector(); // vector of Segment

      public Section(long startPos)
      {
         startSegment(startPos);
      }

      public void startSegment(long pos)
      {
         // A negative position creates no segment; mark uses this to reserve an empty section.
         if (pos >= 0) {
            Segment seg = new Segment();
            seg.mStart = pos;
            seg.mEnd = -1;
            mSegments.addElement(seg);
         }
      }

      public void endSegment(long pos)
      {
         // Requires at least one segment; ending a reserved section that was never started throws.
         Segment curSeg = (Segment)mSegments.elementAt(mSegments.size()-1);
         curSeg.mEnd = pos;
      }
   }

   //current section list
   private Vector mSections = new Vector();

   // current section
   private Section mCurSection;

   /**
    * Creates a stream, specifying the file to be used to store output.
    * @param tmpFile the file
    */
   public TmpOutputStream(File tmpFile)
      throws IOException
   {
      mTmpFile = tmpFile;
      mRaf = new BufferedRandomAccessFile(tmpFile, "rw", 2048);
      mOnMemory = false;
      newSection(0);
   }

   /**
    * Creates a stream and keep the data on memory.
    */
   public TmpOutputStream()
   {
      mBuf = new ByteArrayOutputStream(1024);
      mOnMemory = true;
      newSection(0);
   }

   /**
    * Writes data of specified byte array.
    * @param data byte array being written
    */
   public void write(byte[] data)
      throws IOException
   {
      if (mOnMemory) {
         mBuf.write(data);
      } else {
         mRaf.write(data);
      }
   }
   
   /**
    * Writes data of specified byte array.
    * @param data byte array to be written
    * @param off the start offset in the data
    * @param len the number of bytes that are writen
    */
   public void write(byte[] data, int off, int len)
      throws IOException
   {
      if (mOnMemory) {
         mBuf.write(data, off, len);
      } else {
         mRaf.write(data, off, len);
      }
   }

   /**
    * Writes the specified byte
    * @param c the byte
    */
   public void write(int c)
      throws IOException
   {
      if (mOnMemory) { 
         mBuf.write(c);
      } else {
         mRaf.write(c);
      }
   }


   /**
    * Output the string using the current encoding.
    * The default encoding is ISO8859_1.
    * @param s the string to be written
    */
   public void print(String s)
   {
      byte[] data = null;
      
      try {
         // With an unsupported encoding, nothing is written and no error is reported.
         data = s.getBytes(mEncoding);
      } catch (UnsupportedEncodingException ex) {
         // do nothing
      }

      if (data != null) {
         try {
            write(data);
         } catch (IOException e) {
            Logger.log(e);
         }
      }
   }

   /**
    * Output the string using the current encoding.
    * The default encoding is ISO8859_1.
    * @param s the string to be written
    */
   public void println(String s)
   {
      print(s);
      // The line ending is always CRLF, regardless of platform.
      print("\r\n");
   }

   /**
    * flush does nothing, but it is retained.
    */
   public void flush()
   {
      // do nothing
   }

   /**
    * Sets the encoding used for writing the string.
    */
   public void setEncoding(String enc)
   {
      mEncoding = enc;
   }

   /**
    * Creates a new section so that all further output will go in this Section
    * is created.
    * @param startPos the current position of the container of all sections
    * @return newly created section number
    */
   private int newSection(long startPos)
   {
      Section sec = new Section(startPos);
      mSections.addElement(sec);

      mCurSection = sec;

      return mSections.size() - 1;
   }

   public long getCurrentPosition()
      throws IOException
   {
      long curPos;

      if (mOnMemory) {
         curPos = mBuf.size();
      } else {
         // Writes only append during building, so the file length is the next write position.
         curPos = mRaf.length();
      }

      return curPos;
   }

   /**
    * Ends the current section, reserves an empty section for later insertion
    * and starts a new section for further output.
    * @return the number of the reserved section
    */
   public int mark()
   {
      long curPos = 0;

      try {
         curPos = getCurrentPosition();
      } catch (IOException ex) {
         Logger.log(ex);
      }

      mCurSection.endSegment(curPos);
      // The reserved section is added before the continuing one, so output order is A, B, C. For
      // example, after 100 bytes mark() returns 1; section 0 is [0,100), section 1 is empty, and
      // section 2 starts at 100.
      int secNo = newSection(-1);
      newSection(curPos);

      return secNo;
   }

   /**
    * Starts section insertion into the specified section number's section.
    * This method is called in pair with endInsert().
    * After endInsert() is called, writing continues in the last section.
    *
    * @param secNo the target section number where insertion happens
    */
   public void startInsert(int secNo)
   {
      long curPos;

      try {
         curPos = getCurrentPosition();
         // Inserted bytes are still appended physically at the end of storage; only the segment
         // bookkeeping places them in the target section.
         mCurSection.endSegment(curPos);         

         // secNo must be an existing index, normally one returned by mark.
         mCurSection = (Section)mSections.elementAt(secNo);
         mCurSection.startSegment(curPos);         

      } catch (IOException ex) {
         Logger.log(ex);
      }
   }

   /**
    * Ends the section for insertion with the last section from startInsert().
    */
   public void endInsert()
   {
      long curPos;
      
      try {
         curPos = getCurrentPosition();

         mCurSection.endSegment(curPos);

         // continue with a new segment in the last section
         mCurSection = (Section)mSections.elementAt(mSections.size()-1);
         mCurSection.startSegment(curPos);

      } catch (IOException ex) {
         Logger.log(ex);
      }
   }

   /**
    * Output a section to the given output stream,
    * @param sec the section to be output
    * @param out output stream
    */
   private void outputSection(Section sec, OutputStream out)
      throws IOException
   {
      Vector segments = sec.mSegments;
      int numSegs = segments.size();
      long start, end, len;

      // Segments are emitted in recorded order, which rebuilds the logical order from physically
      // interleaved data.
      for (int i=0; i<numSegs; i++) {
         Segment seg = (Segment)segments.elementAt(i);

         start = seg.mStart;
         end   = seg.mEnd;
         
         if (mOnMemory) {
            // mBytes is filled by outputTo before any call here.
            out.write(mBytes, (int)start, (int)(end-start));
         } else {
            mRaf.seek(start);
            len = end - start;

            // copies data from RAF to the output stream
            while (len > 0) {
               // Copies in chunks of mByteBuffer's size, 8192 bytes.
               if (len > mByteBuffer.length) {
                  mRaf.read(mByteBuffer);
                  out.write(mByteBuffer);
                  len -= mByteBuffer.length;
               } else {
                  mRaf.read(mByteBuffer, 0, (int)len);
                  out.write(mByteBuffer, 0, (int)len);
                  len = 0;
               }
            }
         }
      }

      out.flush();
   }

   /**
    * Write outputstreams to a given OutputStream
    * @param out the stream to output the contents of TmpOutputStream object
    */
   public void outputTo(OutputStream out)
      throws IOException
   {
      // Closes the open segment at the current end, otherwise its mEnd would be -1.
      long curPos = getCurrentPosition();
      mCurSection.endSegment(curPos);

      if (mOnMemory) {
         mBytes = mBuf.toByteArray();
      }

      for (int i=0; i<mSections.size(); i++) {
         outputSection( (Section)mSections.elementAt(i), out);
      }
   }


   public void close()
      throws IOException
   {
      if (mOnMemory) {
         mBuf = null;
         mBytes = null;
      } else {
         mRaf.close();
         // The temporary file is deleted, so the stream cannot be used after close.
         mTmpFile.delete();
      }
   }


   private void dumpSections(String desc)
   {
      int i, j;
      Segment seg;
      Section sec;

      Logger.log("--- "+desc, 5);

      for (i=0; i<mSections.size(); i++) {
         sec = (Section) mSections.elementAt(i);
         Logger.log("section("+i+")", 5);
         for (j=0; j<sec.mSegments.size(); j++) {
            seg = (Segment) sec.mSegments.elementAt(j);
            Logger.log("  seg"+j+": "+Hex.hex(seg.mStart)+"-"+Hex.hex(seg.mEnd), 5);
         }
      }
   }
}
