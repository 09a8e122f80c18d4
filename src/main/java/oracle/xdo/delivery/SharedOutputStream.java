/*
 * Fans one output stream out to several. Each write, flush and close is passed on to every stream
 * in the array, in array order. The constructor keeps the array reference it is given, so all
 * calls act on the caller's own streams.
 */
package oracle.xdo.delivery;

import java.io.IOException;
import java.io.OutputStream;

public class  SharedOutputStream extends OutputStream
{
    public static final String RCS_ID = "$Header: xdo/src/oracle/xdo/delivery/SharedOutputStream.java /main/5 2010/09/28 15:16:43 devtwo Exp $";

    private OutputStream[] mOuts=null;
    /**
     * Instance field used as the write loop counter, so it is shared by every write call on this
     * object.
     */
    private int streamIndex=0;

    public SharedOutputStream(OutputStream[] outs)
    { 
        mOuts = outs;
    }

    @Override
    public void write(int b) throws IOException
    {
         // write the byte to every output stream
        for(streamIndex=0;streamIndex<mOuts.length;streamIndex++)
        {
         // Only write(int) is overridden, so OutputStream's inherited array writes reach here one
         // byte at a time and are copied to each stream in turn.
         mOuts[streamIndex].write(b);
        }
    }

    @Override
    public void flush() throws IOException
    {
        // flush every output stream
        for(int i=0;i<mOuts.length;i++)
        {
         // An IOException from one stream ends the loop, so the streams after it are not flushed.
         mOuts[i].flush();
        }
    }

    @Override
    public void close() throws IOException
    {
        // close every output stream
        for(int i=0;i<mOuts.length;i++)
        {
         // As with flush, a failing close leaves the later streams in the array open.
         mOuts[i].close();
        }
    }

}
