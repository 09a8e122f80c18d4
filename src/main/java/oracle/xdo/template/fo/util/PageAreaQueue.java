package oracle.xdo.template.fo.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import oracle.xdo.common.lang.Bidi;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.tmp.TmpFile;
import oracle.xdo.common.util.Utils;
import oracle.xdo.generator.Generator;
import oracle.xdo.template.fo.IDManager;
import oracle.xdo.template.fo.area.PageArea;

/* 
 * This class maintains a queue of PageArea objects.
 * 
 * It has 2 internal buffers of limited size and 1 list of files.
 * When the secondary buffer is full, it is serialized into a temporary
 * file and a new secondary buffer is started.
 * get() reads from the primary buffer, then from the serialized files,
 * then from the secondary buffer.
 */
public class PageAreaQueue {

    private final byte BUF_PRIM = 0;
    private final byte BUF_SECOND = 1;
    private byte mCurBuffer;
    private LengthQueue mPrimary;
    private LengthQueue mSecondary;
    private LengthQueue mCurrent;
    private Queue mFileList;
    private int mLimit;
    private Object mNextObject;
    private String mTmpDir;

    /**
     * tmp must not be null. A separator is added if it is missing, so temp files are created
     * inside that directory.
     */
    public PageAreaQueue(int limit, String tmp) {
        String sep = System.getProperty("file.separator");
        mLimit = limit;
        mNextObject = null;
        if (tmp.endsWith(sep)) {
            mTmpDir = tmp;
        } else {
            mTmpDir = tmp + sep;
        }
        mPrimary = new LengthQueue(limit);
        mSecondary = new LengthQueue(limit);
        mCurrent = mPrimary;
        mCurBuffer = BUF_PRIM;
        mFileList = new Queue();
    }

    public void put(PageArea pa) {
        // While the primary buffer has room, pages go there; the first overflow switches writing
        // to the secondary buffer for good.
        if (mCurBuffer == BUF_PRIM) {
            try {
                mCurrent.put(pa);
            } catch (IndexOutOfBoundsException ioobe) {
                // primary queue is full, then use secondary queue.
                mCurrent = mSecondary;
                mCurBuffer = BUF_SECOND;
                // Try again once on the secondary buffer, which always has room at this point.
                put(pa);
            }
        } else {
            // mCurBuffer == BUF_SECOND
            try {
                mCurrent.put(pa);
            } catch (IndexOutOfBoundsException ioobe) {
                // secondary queue is full, then serialize it.
                serializeQueue(mCurrent);
                // A new secondary buffer must come after serializing, so the queue that was
                // written out is never refilled.
                mSecondary = new LengthQueue(mLimit); // this should be after serializeQueue().
                mCurrent = mSecondary;
                mCurBuffer = BUF_SECOND;
                put(pa);
            }
        }
    }

    /**
     * Returns null both when the queue is empty and when the front page is not ready to render. A
     * page that is not ready is kept and offered first on the next call, so order is kept.
     */
    public PageArea get(IDManager idmgr, Generator gen, Bidi bidi) {
        PageArea o = (PageArea) get();

        if (o == null) {
            // no more objects exist in buffer.
            return null;
        }

        if (!o.readyToRender(idmgr, gen, bidi)) {
            // next object is not ready to render yet.
            mNextObject = o;
            return null;
        } else {
            mNextObject = null;
            return o;
        }

    }

    public Object get() {
        // A page held back by the last get(IDManager...) call comes before everything else.
        Object o = mNextObject;
        mNextObject = null;

        if (o == null) {
            o = mPrimary.get();
        }

        if (o != null) {
            return o;
        } else {
            // primary buffer is empty
            String fpath = (String) mFileList.get();
            if (fpath != null) {
                // Reloads the oldest spilled batch as the new primary buffer. If reading fails,
                // deSerializeQueue throws a RuntimeException.
                mPrimary = deSerializeQueue(fpath);
                o = mPrimary.get();
            } else if (mSecondary.size() > 0) {
                // if both fileList and primary buffer is empty
                mCurrent = mPrimary = mSecondary;
                mSecondary = new LengthQueue(mLimit);
                mCurBuffer = BUF_PRIM;
                o = mPrimary.get();
            }
        }

        return o;
    }

    private void serializeQueue(Queue tobeSerialized) {

        ObjectOutputStream out = null;
        FileOutputStream fo = null;
        BufferedOutputStream bos = null;
        try {
            // On any failure the error is logged and rethrown, and the file is not listed.
            File fname = TmpFile.createTmpFile("xdo", ".paq", mTmpDir);
            fo = new FileOutputStream(fname);
            bos = new BufferedOutputStream(fo, 131000);
            out = new ObjectOutputStream(bos);
            out.writeObject(tobeSerialized);
            // Closing out also flushes and closes bos and fo. Setting out and fo to null here only
            // stops the finally block from closing out and fo again.
            out.close();
            out = null;
            fo = null;
            mFileList.put(fname.getAbsolutePath());
        } catch (Exception e) {
            Logger.log(e);
            throw new RuntimeException(e);
        } finally {
            Utils.safeClose(out);
            Utils.safeClose(bos);
            Utils.safeClose(fo);
        }
    }

    private LengthQueue deSerializeQueue(String filePath) {

        LengthQueue result = null;
        ObjectInputStream in = null;
        FileInputStream fi = null;
        BufferedInputStream bis = null;
        File f = null;

        try {
            f = new File(filePath);
            fi = new FileInputStream(f);
            bis = new BufferedInputStream(fi, 131000);
            in = new ObjectInputStream(bis);
            result = (LengthQueue) in.readObject();
        } catch (Exception e) {
            Logger.log(e);
            throw new RuntimeException(e);
        } finally {
            Utils.safeClose(in);
            Utils.safeClose(bis);
            Utils.safeClose(fi);
            // Each temp file is read once and then deleted, whether or not reading worked.
            if (f != null) {
                try {
                    f.delete();
                } catch (Exception ignore) {
                }
            }
        }
        return result;
    }
}
