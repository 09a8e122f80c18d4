package oracle.xdo.common.xml;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import oracle.xdo.common.log.Logger;

/**
 * The XMLFlattenInputStream is a decorator of an arbitrary InputStream and a
 * XMLFlattener. It provides an easy way to use the XMLFlattener.
 **/
public class XMLFlattenInputStream extends InputStream
{
  /**
   * The producer thread writes flattened bytes into this object's ring buffer while the caller's
   * thread reads them back out.
   */
  private XMLFlattenerThread mFlattenerThread;
  private Thread mWrapperThread;

  public XMLFlattenInputStream(InputStream xmlstream)
  {
    this(xmlstream, null);
  }

  public XMLFlattenInputStream(InputStream xmlstream, String flatElement)
  {
    // The flattener runs on its own thread so that parsing overlaps with reading, and memory use
    // stays bounded by the ring buffer.
    mFlattenerThread = new XMLFlattenerThread(xmlstream, flatElement);
    mWrapperThread = new Thread(mFlattenerThread);
    mWrapperThread.start();
  }

  public int read() throws IOException
  {
    return mFlattenerThread.read();
  }

  public int read(byte[] b) throws IOException
  {
    return mFlattenerThread.read(b);
  }

  public int available()
  {
    return mFlattenerThread.available();
  }

  /**
   * Close ends the stream, discarding unread data, and waits for the producer thread to finish but
   * does not close the underlying XML stream.
   */
  public void close()
  {
    try
    {
      synchronized (mFlattenerThread)
      {
        mFlattenerThread.mEOF = true;
        mFlattenerThread.notifyAll();
      }
      mWrapperThread.join();
    } catch (InterruptedException ex)
    {
      Logger.log(ex, 5);
    } finally
    {
      mWrapperThread = null;
    }
  }

  /**
   * A wrapper class of XMLFlattener and its thread.
   */
  private static class XMLFlattenerThread extends OutputStream implements Runnable
  {
    private static final int BUFFER_SIZE = 65536;

    /**
     * Ring buffer invariant: mCount bytes are pending, starting at mReadPos, and they wrap at
     * BUFFER_SIZE. mWritePos always equals (mReadPos + mCount) % BUFFER_SIZE.
     */
    private byte[] mBuffer;
    private int mWritePos;
    private int mReadPos;
    private int mCount;
    private boolean mEOF;
    private IOException mError;

    private InputStream mXMLStream;
    private String mFlatElement;
    private XMLFlattener mXMLFlattener;

    public XMLFlattenerThread(InputStream xmlstream, String flatElement)
    {
      mBuffer = new byte[BUFFER_SIZE];
      mWritePos = 0;
      mReadPos = 0;
      mCount = 0;
      mEOF = false;


      mXMLStream = xmlstream;
      mFlatElement = flatElement;
    }

    // The flattener engine (TO BE STARTED BY ITS OWN THREAD)
    public void run()
    {
      try
      {
        mXMLFlattener = new XMLFlattener(mXMLStream);
        // The flattener ends by closing this stream. Its flush blocks until the reader has drained
        // every buffered byte.
        mXMLFlattener.outputFlatXML(this, mFlatElement);
      } catch (IOException ex)
      {
        mError = ex;
      } finally
      {
        // Setting mEOF wakes any blocked reader and writer, so neither waits forever once the
        // flattener stops, whether it finished normally or failed; a failure is then thrown to the
        // reader in place of the end of stream.
        synchronized (this)
        {
          mEOF = true;
          // Clearing mCount drops any unread bytes, so after this point reads return -1.
          mCount = 0;
          notifyAll();
        }

        mFlatElement = null;
        mBuffer = null;

      }
    }

    //
    // Implementation of InputStream Interface (Read)
    //
    public int read() throws IOException
    {
      synchronized (this)
      {
        while (mCount == 0 && !mEOF)
        {
          try
          {
            // Waits until the writer adds data or the producer marks end of stream.
            wait();
          } catch (InterruptedException ex)
          {
            Logger.log(ex, 5);
            return -1;
          }
        }

        // Read the data.
        int result;
        if (mCount > 0)
        {
          result = (mBuffer[mReadPos++] & 0xFF);
          mCount--;
          if (mReadPos == BUFFER_SIZE)
            mReadPos = 0;
        } else // mCount == 0 and mEOF
        {
          if (mError != null)
            throw mError;
          result = -1;
        }

        // Wakes a writer that is blocked on a full buffer, because one slot has just been freed.
        notifyAll();

        return result;
      }
    }

    public int read(byte[] b) throws IOException
    {
      synchronized (this)
      {
        while (mCount == 0 && !mEOF)
        {
          try
          {
            wait();
          } catch (InterruptedException ex)
          {
            Logger.log(ex, 5);
            return -1;
          }
        }

        if (mCount > 0)
        {
          // At most the pending bytes are copied. For example, with a 4096-byte array and 100
          // pending bytes, readLen is 100.
          int readLen = ((b.length < mCount) ? b.length : mCount);
          if (readLen + mReadPos <= BUFFER_SIZE)
          {
            System.arraycopy(mBuffer, mReadPos, b, 0, readLen);
          } else
          {
            // Copies that cross the end of the buffer are split in two. For example, with
            // mReadPos=65000 and readLen=1000, 536 bytes come from the tail and 464 come from
            // index 0.
            int firstLen = BUFFER_SIZE - mReadPos;
            System.arraycopy(mBuffer, mReadPos, b, 0, firstLen);
            try
            {
              System.arraycopy(mBuffer, 0, b, firstLen, readLen - firstLen);
            } catch (Exception ex)
            {
              Logger.log(ex, 5);
            }
          }

          // Update the states.
          mCount -= readLen;
          // The modulo wraps the read position. In the example above it becomes (65000+1000)%65536
          // = 464.
          mReadPos = (mReadPos + readLen) % BUFFER_SIZE;

          notifyAll();
          return readLen;
        } else
        {
          // mCount == 0 and mEOF
          int result;
          if (mEOF)
          {
            if (mError != null)
              throw mError;
            result = -1;
          } else
          {
            // Actually, it should never happen. 
            result = 0;
          }

          notifyAll();
          return result;
        }
      }
    }

    public int available()
    {
      synchronized (this)
      {
        // After end of stream this returns -1 rather than 0.
        if (mEOF)
        {
          return -1;
        } else
        {
          return mCount;
        }
      }
    }

    //
    // Implementation of OutputStream Interface.
    //
    public void write(int b)
    {
      synchronized (this)
      {
        // Blocks while the buffer is full. Once mEOF is set, further bytes are discarded instead
        // of blocking.
        while (mCount >= BUFFER_SIZE && !mEOF)
        {
          try
          {
            wait();
          } catch (InterruptedException ex)
          {
            Logger.log(ex, 5);
          }
        }
        // Note:  Now we actually know that 
        //    (mCount < BUFFER_SIZE) or (mEOF)
        if (!mEOF)
        {
          mBuffer[mWritePos++] = (byte) b;
          mCount++;
          if (mWritePos == BUFFER_SIZE)
            mWritePos = 0;

          notifyAll();

        } else
        {
          // Do nothing when mEOF            
        }
      } //end-of-synchronization
    }

    /**
     * Bounds are clipped rather than rejected. An offset past the end writes nothing, and an
     * overlong length is shortened to fit the array.
     */
    public void write(byte[] b, int off, int len)
    {
      if (off > b.length)
      {
        // Illegal offset.
        return;
      }

      if (len + off > b.length)
      {
        // Illegal array bounds.
        len = b.length - off;
      }

      if (len <= 0)
      {
        // Nothing to write 
        return;
      }

      synchronized (this)
      {
        int readLen;
        while (len > 0)
        {
          // Wait when (mCount >= BUFFER_SIZE)
          while (mCount >= BUFFER_SIZE && !mEOF)
          {
            try
            {
              wait();
            } catch (InterruptedException ex)
            {
              Logger.log(ex, 5);
            }
          }

          if (!mEOF)
          {
            // Each pass copies only as much as the free space allows. Larger writes loop and wait
            // for the reader to make room.
            readLen = ((len <= BUFFER_SIZE - mCount) ? len : (BUFFER_SIZE - mCount));
            if (readLen + mWritePos <= BUFFER_SIZE)
            {
              System.arraycopy(b, off, mBuffer, mWritePos, readLen);
            } else
            {
              // This splits the copy at the wrap point, in the same way as the read side.
              int firstLen = BUFFER_SIZE - mWritePos;
              System.arraycopy(b, off, mBuffer, mWritePos, firstLen);
              System.arraycopy(b, off + firstLen, mBuffer, 0, readLen - firstLen);
            }

            // Update the states.
            mWritePos = (mWritePos + readLen) % BUFFER_SIZE;
            mCount += readLen;
            len -= readLen;
            off += readLen;

            // Notify all waiting threads.
            notifyAll();
          } else
          {
            // Do nothing when mEOF            
            return;
          }
        } // end-of-while (len > 0)
      }
    }

    /**
     * Blocks until the reader has consumed everything. A reader that stops reading therefore
     * stalls the producer here until the stream is closed.
     */
    public void flush()
    {
      try
      {
        synchronized (this)
        {
          // Wait for the whole buffered data to be read.
          while (mCount > 0 && !mEOF)
          {
            wait();
          }
        }
      } catch (InterruptedException ex)
      {
        Logger.log(ex, 5);
      }
    }

    public void close()
    {
      // Flushing makes sure the reader receives all data. The end of stream is set by run() once
      // the flattener has returned, so that the reader also learns whether it failed.
      flush();

      mBuffer = null;
      mXMLFlattener = null;
    }
  }

  /**
   * Main method for testing purpose.
   */
  public static final void main(String[] args) throws Exception
  {
    byte[] buffer = new byte[4096];
    int read;
    int total = 0;
    long start;

    XMLFlattenInputStream is = new XMLFlattenInputStream(new FileInputStream(args[0]), args[1]);

    start = System.currentTimeMillis();
    while ((read = is.read(buffer)) >= 0)
    {
      total += read;
    }
    is.close();

    Logger.log("Denormalization time: " + (System.currentTimeMillis() - start) + "ms, " +
        "file size: " + (total) + " byte(s)"
        , 5);
  }

}
