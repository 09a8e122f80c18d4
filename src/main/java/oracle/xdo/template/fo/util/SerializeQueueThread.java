/*
 * Writes one queue to a file on its own thread and then records the file name in a second queue.
 * setParameters must be called before start, since run reads both fields.
 */
package oracle.xdo.template.fo.util;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

public class SerializeQueueThread extends Thread {

    private Queue mTobeSerialized;
    private Queue mFileList;

    public SerializeQueueThread() {
        super();
    }

    public void setParameters(Queue tobeSerialized, Queue fileList) {
        mTobeSerialized = tobeSerialized;
        mFileList = fileList;
    }

    public void run() {
        ObjectOutputStream out = null;
        FileOutputStream fo = null;
        try {
            // The file is created in the working directory and named by the current time in
            // milliseconds.
            String fname = String.valueOf(System.currentTimeMillis());
            fo = new FileOutputStream(fname);
            BufferedOutputStream bos = new BufferedOutputStream(fo, 2048);
            out = new ObjectOutputStream(bos);
            out.writeObject(mTobeSerialized);
            out.close();
            out = null;
            fo = null;
            mFileList.put(fname);
        } catch (Exception e) {
            e.printStackTrace();
            // Any write failure ends the whole JVM rather than returning to a caller.
            System.exit(1);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignore) {
                }
            }
            if (fo != null) {
                try {
                    fo.close();
                } catch (Exception ignore) {
                }
            }
        }
    }
}
