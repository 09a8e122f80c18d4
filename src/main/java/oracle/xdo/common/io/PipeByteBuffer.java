package oracle.xdo.common.io;

/**
 * This class is a buffer used within PipeOutputStream class
 * This makes it simpler to control read/write and implement.
 */
class PipeByteBuffer
{
   /**
    * Invariant: 0 <= mIdx <= mCount <= mSize. Space is reclaimed only by reset, never by wrapping
    * around.
    */
   private volatile int mIdx;     // read position
   private volatile int mCount;   // write position
   private int mSize;             // buffer size
   private byte[] mBuff;          // buffer


   public PipeByteBuffer(int size)
   {
      mBuff = new byte[size];
      mSize = size;
      reset();
   }

   public void reset()
   {
      mCount = 0;
      mIdx   = 0;
   }


   /**
    * Copies only what fits after mCount. This returns 0 when the buffer is full, so the caller
    * must swap and retry.
    */
   public int write(byte[] b, int off, int len)
   {
      int wLen = len;
      
      if (mCount + len > mSize) {
         wLen = mSize - mCount;
      }

      if (wLen > 0) {
         System.arraycopy(b, off, mBuff, mCount, wLen);
         mCount += wLen;
      }
      
      return wLen;
   }
   

   public int getLength()
   {
      return mCount - mIdx;
   }   

   /**
    * Returns 0, not -1, when no unread bytes remain.
    */
   public int read(byte[] b, int off, int len)
   {
      int rLen = mCount - mIdx;
      
      if (rLen > len) {
         rLen = len;
      }

      if (rLen > 0) {
         System.arraycopy(mBuff, mIdx, b, off, rLen);
         mIdx += rLen;
      }

      return rLen;
   }
}
