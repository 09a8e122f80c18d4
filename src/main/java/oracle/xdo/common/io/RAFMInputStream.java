package oracle.xdo.common.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Simple input stream that uses RandomAccessFileOrMemory to read data.
 */
public class RAFMInputStream extends InputStream
{
   private RandomAccessFileOrMemory mRafm = null;
   private long mStart = 0;
   private long mPos = 0;
   private int mLen = 0;
   private long mMarkPos = -1;

   /**
    * Reads are confined to the byte range from pos to pos+len of rafm.
    */
   public RAFMInputStream(RandomAccessFileOrMemory rafm, long pos, int len)
   {
      mRafm = rafm;
      mStart = mPos = pos;
      mLen = len;
   }


   public int read()
      throws IOException
   {
      //NOTE: this is very slow.
      byte[] b = new byte[1];
      if (read(b, 0, 1) == -1) {
         return -1;
      }
      
      return ((int)b[0] & 0xff);
   }

   public int read(byte[] b)
      throws IOException
   {
      return read(b, 0, b.length);
   }
   
   public int read(byte[] b, int off, int len)
      throws IOException
   {
      if (mRafm == null) {
         return -1;
      }
      
      // Clamps to the bytes left in the range. For example, with start 100, len 50 and pos 140, at
      // most 10 bytes are read.
      if (len > (mStart + mLen - mPos)) {
         len = (int)(mStart + mLen - mPos);
      }

      if (len <= 0) {
         return -1;
      }      
         
      int numRead = -1;
      
      // Seeking before every read makes the result independent of where mRafm's pointer was left.
      mRafm.seek(mPos);
      numRead = mRafm.read(b, off, len);

      if (numRead > 0) {
         mPos += numRead;
      }

      return numRead;
   }

   /**
    * @return 0 if the skip would reach the end of the range
    */
   public long skip(long n)
      throws IOException
   {
      // A skip that would reach or pass the range end moves nothing and returns 0. A negative n
      // moves backward.
      if ( (mPos + n) < (mStart + mLen) ) {
         mPos += n;
         return n;
      }

      return 0;
   }
   
   public int available()
      throws IOException
   {
      // This still reports the remaining range after close, even though reads then return -1.
      return (int)(mStart + mLen - mPos);
   }
   
   public void close()
      throws IOException
   {
      mRafm = null;
   }

   public synchronized void mark(int readlimit)
   {
      mMarkPos = mPos;
   }

   public synchronized void reset()
      throws IOException
   {
      // A mark is consumed by reset, so a second reset without a new mark leaves the position
      // unchanged.
      if (mMarkPos >= 0) {
         mPos = mMarkPos;
      }

      // the mark can be used only once
      mMarkPos = -1;
   }

   public boolean markSupported()
   {
      // requires a variable to backup the current position
      return true;
   }
}
