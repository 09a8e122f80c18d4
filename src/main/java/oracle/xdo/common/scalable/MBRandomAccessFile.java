/*
 * Wraps RandomAccessFile with a write-back cache of 8192-byte blocks, so reads and writes touch
 * in-memory blocks and reach the file only when a block is evicted, on flush, or on close. Blocks
 * are found by block index in a hash map and are also kept in a doubly linked list whose tail is
 * the next block to be reused. The current block plus an offset inside it stands for the file
 * pointer, and loadBuffer is the only way to switch blocks. The file pointer and length that
 * callers see come from this state, not from the underlying file. The static methods are a
 * self-test that runs the same random appends, reads and overwrites on this class and on a plain
 * RandomAccessFile, then compares the two files.
 */
package oracle.xdo.common.scalable;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Random;

import oracle.xdo.common.log.Logger;

/**
 * The superclass pointer is moved only by block loads and stores, so it does not follow the
 * caller's position; every public positioning method is overridden to use the cached block
 * instead.
 */
public final class MBRandomAccessFile extends RandomAccessFile {

    private static final int ARRAY_SIZE_SHIFT_LEFT = 13;
    /**
     * 2 << 12 is 8192; a position splits into a block index, pos >>> 13, and an offset, pos &
     * 8191.
     */
    protected static final int ARRAY_SIZE = (2 << (ARRAY_SIZE_SHIFT_LEFT - 1)) ;
    private static final long ARRAY_SIZE_MASK = ARRAY_SIZE - 1;
    
    /**
     * One cached block; mUp points toward the list head and mDown toward the tail.
     */
    static class CBuffer {

        byte[] mData = null;
        int mCacheKey = -1; // index of the cached block
        int mActBufSize = -1;  // -1 if no more data
        long mStartPos = -1; // start file position
        /**
         * Set by every write and cleared when the block is freshly read or stored; only blocks
         * with it set are written back.
         */
        boolean mIsUpdated = false;
        CBuffer mUp;
        CBuffer mDown;

        public CBuffer(int bufSize) {
            this.mData = new byte[bufSize];
        }
    };

    private CBuffer mBuf = null;
    /**
     * Holds exactly the blocks that are in the linked list, keyed by block index; eviction removes
     * the old key before adding the new one.
     */
    private HashMap<Integer, CBuffer> mCacheBuffers;
    private CBuffer mHead;
    private CBuffer mTail;
    /**
     * Once the count of blocks reaches this limit, each miss reuses the tail block instead of
     * allocating a new one.
     */
    private int mMaxCacheCount = 0;
    private int mActualCacheCount = 0;
    /**
     * Offset in mBuf, from 0 to 8192 once a block is loaded; 8192 means the block end was reached,
     * and the next read or write moves on to the following block.
     */
    private int mCurPos = -1;

    private static Random sRand = new Random();
    /**
     * Self-test timings in milliseconds for this class and for the plain file; they are static, so
     * they add up across both test runs.
     */
    private static long sTotal1 = 0;
    private static long sTotal2 = 0;
    /**
     * Logical length, which includes bytes held in cached blocks that have not been stored yet.
     */
    private long mFileLength = 0;

    public MBRandomAccessFile(String filePath,
                              String mode,
                              int bufSize)
        throws IOException {
        super(filePath, mode);

        // The byte budget is turned into a block count; a budget under 8192 gives zero, and the
        // first miss then still creates one block, since there is no tail to reuse.
        this.mMaxCacheCount = bufSize / ARRAY_SIZE;
        this.mCacheBuffers = new HashMap<Integer, CBuffer>((int)(this.mMaxCacheCount * 1.5));

        this.mBuf = null;
        mTail = null;
        mHead = null;
        

        // Read from disk once; after this, only write_ raises it.
        this.mFileLength = super.length();

        // super.getFilePointer is used because the overridden version reads mBuf, which is still
        // null here; once this load is done, mBuf stays non-null until close.
        loadBuffer(super.getFilePointer());
    }

    public MBRandomAccessFile(File file,
                              String mode,
                              int bufSize)
        throws IOException {

        super(file, mode);
        this.mMaxCacheCount = bufSize / ARRAY_SIZE;
        this.mCacheBuffers = new HashMap<Integer, CBuffer>((int)(this.mMaxCacheCount * 1.5));

        mBuf = null;
        mTail = null;
        mHead = null;

        this.mFileLength = super.length();

        loadBuffer(super.getFilePointer());
    }
    
    // makes the block containing pos the current buffer and positions inside it
    private int loadBuffer(long pos) throws IOException {
        // For example, pos 20000 gives block 2, since 20000 >>> 13 = 2, and offset 20000 - 16384 =
        // 3616.
        int cacheKey = (int)(pos >>> ARRAY_SIZE_SHIFT_LEFT);
        int cacheOff = (int)(pos & ARRAY_SIZE_MASK);
        // Staying on the current block only resets the offset and skips the map lookup.
        if (mBuf == null || (mBuf.mCacheKey != cacheKey)) {
            // not on same buffer
            CBuffer cbuf = mCacheBuffers.get(cacheKey);
            // A map hit does not reorder the list, so the tail is the block loaded longest ago,
            // not the one used least recently.
            if (cbuf == null) {
                // new buffer
                if (mActualCacheCount < mMaxCacheCount || mTail == null) {
                    // not reaching max cache, so create new buffer, populate with data
                    cbuf = new CBuffer(ARRAY_SIZE);
                    // populate data
                    this.readFromStorage(cbuf, pos);
                    // add cache to head
                    this.addToHead(cbuf);
                    // put it into hashmap;
                    mCacheBuffers.put(cacheKey, cbuf);
                    mActualCacheCount++;
                } else { 
                    // already maxed out on cache count, so reuse the tail
                    // write tail to file
                    this.writeToStorage(mTail);

                    // now clean up tail
                    mCacheBuffers.remove(mTail.mCacheKey);
                    // reuse this
                    cbuf = mTail;

                    // populate data
                    this.readFromStorage(cbuf, pos);

                    // put into the cacheMap
                    mCacheBuffers.put(cacheKey, cbuf);

                    // move to head
                    this.moveToHead(cbuf);
                }
            }
           
            // On eviction the tail is stored first, because readFromStorage overwrites its array
            // with the new block's data.
            mBuf = cbuf;
            
        }
        mCurPos = cacheOff;
        // Returns -1 when the block starts at or past the on-disk length; otherwise returns the
        // count of valid bytes.
        return mBuf.mActBufSize;
    }

    private void readFromStorage(CBuffer cbuf, long pos) throws IOException {
        int cacheKey = (int)(pos >>> ARRAY_SIZE_SHIFT_LEFT);
        // For example, block 2 starts at 2 << 13 = 16384.
        long cachePos = ((long)cacheKey) << ARRAY_SIZE_SHIFT_LEFT;
        CBuffer result = cbuf;
        // This compares against the on-disk length, not mFileLength. A block starting at or beyond
        // it gets no data and size -1, which write_ then grows. The last block on disk may read
        // fewer than 8192 bytes.
        if (super.length() > cachePos) {
            super.seek(cachePos);
            result.mActBufSize = super.read(result.mData);
        }
        else {
            result.mActBufSize = -1;
        }
        result.mCacheKey = cacheKey;
        result.mStartPos = cachePos;
        result.mIsUpdated = false;
        
        // loadBuffer sets the same offset again after this returns.
        mCurPos = (int)(pos - cachePos);

    }

    private void writeToStorage(CBuffer cbuf) throws IOException {
        // write it
        if (cbuf.mIsUpdated) {
            super.seek(cbuf.mStartPos);
            super.write(cbuf.mData, 0, cbuf.mActBufSize);
            cbuf.mIsUpdated = false;            
        }
    }

    private final int read_() throws IOException {
        // Size -1 means the block has nothing on disk and nothing written to it, so it reads as
        // end of file.
        if (mBuf.mActBufSize == -1) {
            return -1;
        }
        if (mCurPos >= mBuf.mActBufSize) {
            // move to the next buffer
            long pos = mBuf.mStartPos + mBuf.mActBufSize;
            int size = loadBuffer(pos);
            if (size == -1 || mCurPos >= size) {
                return -1;
            }
        }
        // The mask turns the signed byte into 0 to 255, so -1 is left to mean end of file.
        int ret = (mBuf.mData[mCurPos] & 0xFF);
        mCurPos++;

        return ret;
    }

    public int read() throws IOException {
        return read_();
    }


    public int read(byte[] b, int off, int len) throws IOException {
        int readSize = 0;
        // This reads one byte at a time through the cache, and returns -1 when nothing is left at
        // end of file.
        for (int i=0;i < len; i++) {
            int ch = this.read_();
            if (ch == -1) {
                break;
            }
            b[off + i] = (byte)ch;
            readSize++;
        }
        return (readSize == 0 && len > 0) ? -1 : readSize;
    }

    public int read(byte[] b) throws IOException {

        int size = b.length;
        int readSize = 0;
        for (int i=0;i < size; i++) {
            int ch = this.read_();
            if (ch == -1) {
                break;
            }
            b[i] = (byte)ch;
            readSize++;
        }
        // Behaves like the ranged read over the whole array: 0 for an empty array, -1 if nothing
        // is left.
        return (readSize == 0 && size > 0) ? -1 : readSize;
    }
    
    public int skipBytes(int n) throws IOException {
        // Both pointers come from the cached block, so the result is the distance moved by the
        // overridden seek, which does not stop at the file length.
        long pos = this.getFilePointer();
        this.seek(pos + n);
        return (int)(this.getFilePointer() - pos);
    }

    private final void write_(int b) throws IOException {
        // Writes can fill the whole array, not only the valid bytes, so the following block starts
        // at mStartPos + 8192.
        if (mCurPos >= mBuf.mData.length) {
            // goto next buffer
            long pos = mBuf.mStartPos + mBuf.mData.length;
            loadBuffer(pos);
        }

        mBuf.mData[mCurPos] = (byte)b;
        mCurPos++; //advance pos

        // Writing past the valid bytes extends the block and the logical length. For example, a
        // block at 16384 with 100 valid bytes, written at offset 100, gets size 101 and length
        // 16485.
        if (mCurPos > mBuf.mActBufSize) {
            mBuf.mActBufSize = mCurPos;
            this.mFileLength = mBuf.mStartPos + mCurPos;
        }
        mBuf.mIsUpdated = true;
    }

    public void write(int b) throws IOException {
       write_(b);
    }

    public void write(byte[] b) throws IOException {
        int size = b.length;
        for (int i =0;i < size; i++) {
            write_(b[i]);
        }
    }

    public void write(byte[] b, int off, int len) throws IOException {
        for (int i = 0; i < len; i++) {
            write_(b[off+i]);
        }
    }

    public long getFilePointer() {
        // At the end of a full block, the offset 8192 gives the next block's start, so the pointer
        // stays correct before that block is loaded.
        long curAbsPos = mBuf.mStartPos + mCurPos;
        return curAbsPos;
    }


    public void seek(long pos) throws IOException {
        long curAbsPos = mBuf.mStartPos + mCurPos;
        if (pos == curAbsPos) {
            return;
        }

        // A target inside the current block's array moves only the offset, even past its valid
        // bytes; anything else goes through loadBuffer.
        int idx = (int)(pos - mBuf.mStartPos);
        if (idx >= 0 && idx < mBuf.mData.length) {
            mCurPos = idx;
        } else {
            loadBuffer(pos);
        }
    }

    public long length() throws IOException {
        // Includes unflushed writes, so it can exceed the length of the file on disk.
        return mFileLength;
    }

    public void setLength(long newLength) throws IOException {
        // Logs a message and leaves both the file and mFileLength unchanged.
        Logger.log("Not implemented method - RandomAccessFile.setLength()", 5);

        return;
    }

    public void close() throws IOException {
        // Dirty blocks must be stored before the underlying file is closed.
        this.flush();
        super.close();

        mCacheBuffers.clear();
        mBuf = null;
        mTail = null;
        mHead = null;
    }

    protected void printStats() {
        DecimalFormat formatter = new DecimalFormat("#,##0.00");
        // Prints the count of cached blocks, without a line break.
        System.out.print("MBRandomAccessFile: HastableSize: " + mCacheBuffers.size());
    }

    public void flush() throws IOException {
        
        // mBuf is also in the list; storing it here clears its flag, so the walk below does not
        // write it again.
        writeToStorage(mBuf);
        CBuffer current = mTail;
        // Walks from the tail toward the head through mUp, storing each dirty block.
        while (current != null) {
          writeToStorage(current);
          current = current.mUp; // keep going
        }
    }

    public void setMaxCacsheSize(int sz) {
        // Counts blocks, unlike the constructor's byte budget. Lowering it below the current count
        // keeps the existing blocks, and every later miss then reuses the tail.
        this.mMaxCacheCount = sz;
    }


    /**
     * The datum must not already be in the list; in the non-empty case its mUp is not reset, so it
     * relies on a new block's null link.
     */
    void addToHead(CBuffer datum) {
        if (this.mHead != null) {
            this.mHead.mUp = datum;
            datum.mDown = mHead;
            this.mHead = datum;
        } else { // first element
            this.mTail = datum;
            this.mHead = datum;
            datum.mUp = null;
            datum.mDown = null;
        }
    }

    /**
     * The datum must already be in the list. It is first unlinked from its place, then put in
     * front of the old head.
     */
    void moveToHead(CBuffer datum) {
        if (mHead == datum) { // already at head, nothing to do
            return;
        } else if (mTail == datum) { // at tail, but not at head
            // Since the datum is not the head, the list has at least two blocks, so the new tail
            // is non-null.
            mTail = datum.mUp;
            mTail.mDown = null;
        } else {
            // somewhere in between
            CBuffer myUp = datum.mUp;
            CBuffer myDown = datum.mDown;
            myUp.mDown = myDown;
            myDown.mUp = myUp;
        }

        // now link in the head
        mHead.mUp = datum;
        datum.mUp = null;
        datum.mDown = mHead;
        mHead = datum;

    }

    /**
     * Compares the two files byte by byte. count is the 1-based position of the first difference,
     * so a mismatch in the first byte prints 1. A file that ends early also counts as a
     * difference, because its -1 differs from the other file's byte.
     */
    private static boolean compareFiles(File f1,
                                 File f2) throws Exception {
        BufferedInputStream bis1 = null;
        BufferedInputStream bis2 = null;
        try {
            bis1 = new BufferedInputStream(new FileInputStream(f1));
            bis2 = new BufferedInputStream(new FileInputStream(f2));
            int ch1 = bis1.read();
            int ch2 = bis2.read();
            int count = 1;
            while ((ch1 == ch2) &&
                   (ch1 != -1)) {
                ch1 = bis1.read();
                ch2 = bis2.read();
                count++;
            }
            bis1.close();
            bis1 = null;
            bis2.close();
            bis2 = null;
            if (ch1 != ch2) {
                System.out.println("Files are different at localtion=" + count);
                return false;
            }
        } finally {
            if (bis1 != null) {
                try {
                    bis1.close();
                } catch (Exception ex) {
                }
            }
            if (bis2 != null) {
                try {
                    bis2.close();
                } catch (Exception ex) {
                }
            }
        }
        return true;
    }

    /**
     * Rounding nextDouble() * n gives 0 to n inclusive, with the ends half as likely. For n = 3: 0
     * and 3 each have 1/6, and 1 and 2 each have 1/3.
     */
    private static int genInt(int n) {
        int v = (int)Math.round(sRand.nextDouble() * n);
        if (v > n) {
            v = n;
        }
        return v;
    }

    private static long genLong(long n) {
        long v = Math.round(sRand.nextDouble() * n);
        if (v > n) {
            v = n;
        }
        return v;
    }

    /**
     * genInt(256) can return 256, which the byte cast turns into 0.
     */
    private static void fillRandom(byte[] buf, int lng) {
        for (int i=0;i < lng; i++) {
            buf[i] = (byte)genInt(256);
        }
    }

    private static boolean compareBuff(byte[] buf1, byte[] buf2, int lng) {
        for (int i =0 ;i < lng; i++) {
            if (buf1[i] != buf2[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs one command on both files and returns false at the first mismatch in length, read count
     * or read content. Elapsed times go to sTotal1 for raf1 and sTotal2 for raf2.
     */
    private static boolean processCommand(byte[] buf1,
                                   byte[] buf2,
                                   int c,
                                   RandomAccessFile raf1,
                                   RandomAccessFile raf2) throws
        Exception {
        // True with probability 1/3, given genInt's distribution.
        boolean useCurrentPos = (genInt(3) == 2);
        int MINPOS = (buf1.length / 4);
        // With the test's 9830-byte buffers, MINPOS is 2457 and lng falls between 2457 and 9830.
        int lng = MINPOS + genInt(buf1.length - MINPOS);
        long fileLength = raf1.length();
        if (raf2.length() != fileLength) {
            System.out.println("file lengths are not the same");
            return false;
        }
        long pos;
        switch (c) {
        case 0: // add to the end of the file
        case 2:
            fillRandom(buf1, lng);
            long tt = System.currentTimeMillis();
            raf1.seek(fileLength);
            raf1.write(buf1, 0, lng);
            sTotal1 += (System.currentTimeMillis() - tt);
            tt = System.currentTimeMillis();
            raf2.seek(fileLength);
            raf2.write(buf1, 0, lng);
            sTotal2 += (System.currentTimeMillis() - tt);
            break;
        case 5: // read from the end
        case 1:
            if (c == 5) {
                // Reads the last lng bytes; on an empty file pos is clamped to 0 and lng drops to
                // 0 below.
                pos = fileLength - lng;
                if (pos < 0) {
                    pos = 0;
                }
            } else if (useCurrentPos) {
                pos = raf1.getFilePointer();
                if (pos !=
                    raf2.getFilePointer()) {
                    System.out.println("File pointer1=" +
                                       raf1.getFilePointer() +
                                       " != pointer2=" +
                                       raf2.getFilePointer() + ".");
                    return false;
                }
                // A pointer left at or past the end is replaced by a random position, so the read
                // has bytes to compare.
                if (pos >= fileLength) {
                    pos = genLong(fileLength);
                }

            } else {
                pos = genLong(fileLength);
            }
            // Clamps lng to the bytes left, so both reads ask for the same amount.
            if (lng > (fileLength - pos)) {
                lng = (int)(fileLength - pos);
            }
            tt = System.currentTimeMillis();
            raf1.seek(pos);
            int c1 = raf1.read(buf1, 0, lng);
            sTotal1 += (System.currentTimeMillis() - tt);
            tt = System.currentTimeMillis();
            raf2.seek(pos);
            int c2 = raf2.read(buf2, 0, lng);
            sTotal2 += (System.currentTimeMillis() - tt);
            if (c1 != c2) {
                System.out.println("Read c1 " + c1 + " != c2 " + c2 + ", pos=" +
                                   pos + ", lng=" + lng);
                return false;
            }
            if (!compareBuff(buf1, buf2, c1)) {
                System.out.println("buf1 different to buf2 at pos=" + pos +
                                   ", lng=" + lng);
                return false;
            }
            break;
        case 3: // write to random location
            // The write may run past the end and extend both files; with useCurrentPos each file
            // writes at its own current pointer.
            pos = genLong(fileLength);
            fillRandom(buf1, lng);
            tt = System.currentTimeMillis(); if (!useCurrentPos) {
                raf1.seek(pos);
            }
            raf1.write(buf1, 0, lng);
            sTotal1 += (System.currentTimeMillis() - tt);
            tt = System.currentTimeMillis();
            if (!useCurrentPos) {
                raf2.seek(pos);
            }
            raf2.write(buf1, 0, lng);
            sTotal2 += (System.currentTimeMillis() - tt);
            break;
        }
        return true;
    }

    private static void test1(File f1, File f2) {
        MBRandomAccessFile mbraf = null;
        RandomAccessFile raf = null;
        try {
            // The budget of 4096 * 8192 bytes gives 4096 cached blocks.
            mbraf = new MBRandomAccessFile(f1, "rw", 4096 * ARRAY_SIZE);
            raf = new RandomAccessFile(f2, "rw");
            byte[] buf1 = new byte[ARRAY_SIZE + ARRAY_SIZE/5];
            byte[] buf2 = new byte[ARRAY_SIZE + ARRAY_SIZE/5];
            
            long t1 = System.currentTimeMillis();
            // The first command reads the tail; on an empty file it reads zero bytes, and on the
            // second run it reads data left by the first.
            if (processCommand(buf1, buf2, 5, mbraf, raf)) {
                for (int i = 0; i < 100000; i++) {
                    // Commands 0 and 2 append, with probability 1/2 together; 1 reads, with 1/3; 3
                    // overwrites, with 1/6.
                    int c = genInt(3);
                    if (!processCommand(buf1, buf2, c, mbraf, raf)) {
                        break;
                    }
                    if (System.currentTimeMillis() - t1 > 10000) {
                        System.out.println("Processing i = " + i + ", file length = " +
                                           mbraf.length());
                        t1 = System.currentTimeMillis();
                    }
                }
            }
        long tt = System.currentTimeMillis();
            // Closing stores every dirty block, so its cost is added to this class's total.
            mbraf.close();
            mbraf = null;
            sTotal1 += (System.currentTimeMillis() - tt);
            
            tt = System.currentTimeMillis();
            raf.close();
            raf = null;
            sTotal2 += (System.currentTimeMillis() - tt);
            
            System.out.println("Timing: sTotal1 =" + sTotal1 + ", sTotal2 =" + sTotal2);
            
            
            // The on-disk files are compared only after both are closed, since the cached file's
            // blocks reach disk only on close.
            if (f1.length() != f2.length()) {
                System.out.println("File lengths are different: " + f1.length() +
                                   " vs " + f2.length());
                return;
            }
            
            if (!compareFiles(f1, f2)) {
                System.out.println("File contents are different.");
            } else {
                System.out.println("File contents are the same.");
            }
            
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Reached with a non-null file only when an exception came before the normal close.
            if (mbraf != null) {
                try {
                    mbraf.close();
                } catch (Exception ex2) {
                }
            }
            if (raf != null) {
                try {
                    raf.close();
                } catch (Exception ex2) {
                }
            }
        }
    }

    public static void main(String[] args) {
        // args[0]: the directory for the two test files.
        String dir = args.length > 0 ? args[0] : "C:\\work\\cases\\scalable\\tmp";
        File f1 = new File(dir, "mbraf.dat");
        File f2  = new File(dir, "raf.dat");
        // Both files are deleted only once, so the second test1 call reopens the files that the
        // first call left behind.
        long t0 = System.currentTimeMillis();
        f1.delete();
        f2.delete();
        test1(f1, f2);
        test1(f1, f2);
        System.out.print("Completed in " + String.valueOf(System.currentTimeMillis() -
                                                          t0) +
                           ".");
    }
}
