/*
 * Runs FOUtility.createFO so that it can be cancelled from another thread. The constructor records
 * the current thread. cancelProcess stamps mCancelTime and passes that thread to
 * ThreadContext.clearForCancel. process clears the thread reference in its finally block, so a
 * cancel after process returns passes null. If createFO fails with an XDOException after a cancel,
 * the failure is reported as a ProcessCancelledException carrying the whole run time in seconds;
 * without a cancel the original exception is rethrown.
 */
package oracle.xdo.template.fo.util;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import oracle.xdo.XDOException;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.util.ThreadContext;
import oracle.xdo.template.Cancellable;
import oracle.xdo.template.ProcessCancelledException;

/**
 * FOUtility wrapper for cancel.
 */
public class FOUtilCancellable implements Cancellable {

    Thread mThread;
    Object mOwner;
    long mCancelTime = 0L;

    public FOUtilCancellable(Object owner) {
        mThread = Thread.currentThread();
        mOwner = owner;
    }

    public void process(InputStream xmlData,
        InputStream templateInputStream,
        OutputStream out,
        Properties props) throws XDOException {
       long processStartTime = System.currentTimeMillis();
        try {
            FOUtility.createFO(xmlData, 
                               templateInputStream, 
                               out, 
                               props);
        } catch (XDOException xdoe) {
            if (mCancelTime > 0) {
                // mCancelTime is set more than 0 if cancelProcess is actually called.
                Logger.log(this.mOwner.getClass().getSimpleName() + " was terminated by cancel request in " 
                        + (System.currentTimeMillis() - mCancelTime)/1000 + " secs.", 3);
                // Integer division truncates, so a run of 2,999 ms reports 2 seconds.
                int timeTaken = (int)((System.currentTimeMillis() - processStartTime)/1000);
                throw new ProcessCancelledException(this.mOwner, timeTaken);
            } else {
                throw xdoe;
            }
        } finally {
            mThread = null;
        }
    }

    @Override
    public void cancelProcess() {
        mCancelTime = System.currentTimeMillis();
        Logger.log(this.mOwner.getClass().getSimpleName() + " received cancel request.", 3);
        ThreadContext.clearForCancel(mThread);
    }

}
