package oracle.xdo.common.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

import oracle.xdo.common.log.Logger;

/**
 * <p/>
 * This PipeOutputStream and PipeInputStream are named to simplify
 * the pipe between output streams and input streams.
 * Usually, Pipe classes have either output or input stream, not both.
 * </p>
 *
 * This class implements the pipe which connects OutputStream and 
 * InputStream.
 *
 * <p>
 * WARNING: this should be used carefully for some reasons stated below.<br>
 * The design points:
 * <ul><li>uses two fixed-size buffers which are swapped between the streams</li>
 *     <li>IN/OUT stream wait each other to accomplish one exchange.<br>
 *         This may lead blocking by one stream, but this after all synchronous.</li>
 *     <li>may not perform well because of <b>synchronized</b> and no-parallel IN/OUT
 *         process;<br>
 *         However, buffer is required to communicate between 2 threads.<br>
 *         The buffer reduces the communication times between 2 threads.</li>
 *     <li>NEVER CALL THIS CONNECTING TWO STREAMS ON THE SAME THREAD. It hangs.
 * </ul></p>
 *
 * <p><b>NOTE:</b><br>
 * The OutputStream and the InputStream must be used on DIFFERENT THREADS,
 * because if you join this pipe on the same thread, then deadlock will be kept.
 * </p>
 */
public class PipeOutputStream extends OutputStream
{
   /**
    * The writer fills mBuffOut and the reader drains mBuffIn; swapBuffer exchanges the two under
    * mLock.
    */
   private volatile PipeByteBuffer mBuffIn;
   private volatile PipeByteBuffer mBuffOut;
   private final byte[] mOneByte = new byte[1];
   
   private Object mLock = new Object();
   private volatile boolean mIsClosed = false;
   private volatile Exception mEx = null;
   private volatile int mExGetCount = 0;
   private volatile Thread mExThread = null;

   private volatile long mInWait = 0;
   private volatile long mOutWait = 0;

   /**
    * @param size the buffer size
    */
   public PipeOutputStream(int size)
   {
      mBuffIn = new PipeByteBuffer(size);
      mBuffOut = new PipeByteBuffer(size);
   }


   /**
    * This method is to handover this exception to receiving stream.
    * This method is convenient if inStream is known as PipeInputStream.
    */
   public static void setException(Object inStream, Exception ex)
   {
      if ( inStream != null && inStream instanceof PipeInputStream ) {
         PipeInputStream pInStream = (PipeInputStream)inStream;
         pInStream.setException(ex);         
      }
   }

   /** this method is to propagate an exception to this and incoming stream */
   public void setException(Exception ex)
   {
      // Only the first exception is kept; later ones are ignored.
      if (mEx != null) {
         // second time. do nothing
         return;
      }

      mEx = ex;
      // The reporting thread is recorded so checkException never throws the exception back at the
      // thread that set it.
      mExThread = Thread.currentThread();
      
      synchronized(mLock) {
         mLock.notify();
      }
   }
   

   public void write(int b)
      throws java.io.IOException
   {
      mOneByte[0] = (byte)b;
      write(mOneByte, 0, 1);
   }

   private void checkException()
      throws IOException
   {
      // The count is shared by both threads; after two throws only the message is rethrown as an
      // IOException.
      if (mEx != null && mExThread != Thread.currentThread()) {
         mExGetCount ++;
         if (mExGetCount > 2) {
            // maximum number of thrown
            throw new IOException( mEx.getMessage() );
         }
         
         if (mEx instanceof IOException) {
            throw (IOException)mEx;
         } else if (mEx instanceof RuntimeException) {
            throw (RuntimeException)mEx;            
         } else {
            // A checked non-IO exception is logged and rethrown as an IOException that carries
            // only its message.
            Logger.log(this, mEx, 4);
            throw new IOException( mEx.getMessage() );
         }
      }
   }

   public void close()
      throws java.io.IOException
   {
      if (mIsClosed == false) {
         // Hands any remaining bytes to the reader and sets mIsClosed, which lets the reader
         // report end of stream once it has drained.
         swapBuffer(true);
      }

      Logger.log("PipeOutputStream.close is called", 1);
   }

   public void write(byte[] b, int off, int len)
      throws java.io.IOException
   {
      int off1 = off;
      int len1 = len;
      
      checkException();
      
      // Takes what fits; the loop below swaps buffers until all len bytes are accepted.
      int wLen = mBuffOut.write(b, off, len);

      while (1 == 1) {
         if (wLen >= len1) {
            break;
         }

         // go ahead for next try
         off1 += wLen;
         len1 -= wLen;
         
         // process to write all bytes
         swapBuffer(false);

         checkException();

         wLen = mBuffOut.write(b, off1, len1);
         
      }

      return;
   }

   private void swapBuffer(boolean isClosed)
      throws InterruptedIOException
   {
      if (mBuffOut.getLength() > 0) {
         
         synchronized(mLock) {
            
            // Waits until the reader has drained mBuffIn. notify comes before wait so a reader
            // blocked on mLock can run. An exception ends the wait.
            while(mBuffIn.getLength() > 0 && mEx == null) {
               
                  try {
                     long t1 = System.currentTimeMillis();
                     mLock.notify();
                     mLock.wait();
                     mOutWait += (System.currentTimeMillis() - t1);
                  } catch (Exception ex) {
                     throw new InterruptedIOException(ex.getMessage());
                  }
            }
            
            if (mEx == null) {

               // The swap happens only when mBuffIn is empty, so no unread byte is overwritten.
               // The drained buffer is reset and reused for writing.
               PipeByteBuffer tmpBuff = mBuffIn;
               mBuffIn = mBuffOut;
               mBuffOut = tmpBuff;
               mBuffOut.reset();

               // mIsClosed becomes true only after the last bytes are in mBuffIn, so the reader
               // cannot stop before reading them.
               if (isClosed) {
                  mIsClosed = true;
               }
               
               mLock.notify();

            } else {

               // No swap takes place, but the reader is still woken so it can see the exception.
               mLock.notify();

            }
         }

      } else {

         // mBuffOut is empty.
         synchronized(mLock) {
            
            if (mEx == null) {
               
               if (isClosed) {
                  mIsClosed = true;
               }

               mLock.notify();

            } else {

               mLock.notify();

            }

         }
      }

   }

   
   public InputStream getInputStream()
   {
      return new PipeInputStream();
   }


   class PipeInputStream extends InputStream
   {
      private final byte[] mOneByteIn = new byte[1];
      
      public int read() throws IOException
      {
         checkException();
         int rc = read(mOneByteIn, 0, 1);

         if (rc > 0) {
            return mOneByteIn[0] & 0xff;
         }

         return rc;
      }

      //NOTE: still we need to implement other methods such as
      //read(byte[]), available()

      public int read(byte[] b, int off, int len)
         throws IOException
      {
         int off1 = off;
         int len1 = len;
         int rLen = 0;
         int count = 0;
         
         checkException();
         
         synchronized(mLock) {
            
            // Unlike a usual InputStream, this keeps blocking until len bytes are read or the
            // writer has closed.
            while (len1 > 0) {
               
               rLen = mBuffIn.read(b, off1, len1);
               off1 += rLen;
               len1 -= rLen;
               count += rLen;

               if (len1 <= 0) {
                  break;
               }

               // Closure is checked after reading, so data left in mBuffIn is drained before end
               // of stream.
               if (mIsClosed) {
                  break;
               }

               try {
                  long t1 = System.currentTimeMillis();
                  mLock.notify();
                  mLock.wait();
                  mInWait += (System.currentTimeMillis() - t1);
               } catch (Exception ex) {
                  throw new InterruptedIOException(ex.getMessage());
               }
                  
               checkException();
            }

            mLock.notify();            
         }

         // A call with len 0 also returns -1, because count stays 0.
         if (count <= 0) {
            Logger.log("PipeOutputStream waiting time: IN="+mInWait+", OUT="+mOutWait
                  +", TOTAL="+String.valueOf(mInWait+mOutWait), 1);
            return -1;
         } else {
            return count;
         }
      }

      public void setException(Exception ex)
      {
         // Unlike the outer setException, this overwrites any earlier exception.
         mEx = ex;
         mExThread = Thread.currentThread();

         synchronized(mLock) {
            mLock.notify();
         }
      }

      public void close()
         throws IOException
      {
         if (mIsClosed == false) {
            // let the writing thread fail instead of waiting for this reader
            setException(new IOException("PipeInputStream is closing."));
         }
         
         Logger.log("PipeInputStream.close is called", 1);         
      }
   }
}
