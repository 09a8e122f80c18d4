/*
 * Compresses bytes with Deflater at default level in zlib format (nowrap false). The byte-array
 * form reuses a per-thread buffer and Deflater, and the String form goes through it. The two
 * stream forms create a fresh Deflater and write into, then close, the caller's stream. Failures
 * are logged, and null is returned where a result is expected.
 */
package oracle.xdo.common.pdf.filter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import oracle.xdo.common.log.Logger;

/**
 * This class is a thread-safe utility class.
 */
public class DeflateFilter {
  public static final String RCS_ID =
    "$Header: xdo/src/oracle/xdo/common/pdf/filter/DeflateFilter.java /main/9 2009/10/29 17:31:49 devuser Exp $";

  private static final int BUFFER_SIZE = 256;
  /**
   * Each thread gets its own buffer and Deflater, so concurrent calls do not share compressor
   * state.
   */
  private static final ThreadLocal<SavedObject> sSavedObject
      = new ThreadLocal<SavedObject>()
      {
          @Override
          protected SavedObject initialValue()
          {
              return new SavedObject();
          }
      };
      
  static class SavedObject
  {
      ByteArrayOutputStream mOutStream = new ByteArrayOutputStream(8192);
      Deflater mDeflater = new Deflater(Deflater.DEFAULT_COMPRESSION, false);
  } 

  public static byte[] deflate(byte[] src)
  {
      SavedObject savedObj = sSavedObject.get();
      ByteArrayOutputStream outStream = savedObj.mOutStream;
      Deflater deflater = savedObj.mDeflater;
      
    try
    {
        DeflaterOutputStream defOutStream =
        new DeflaterOutputStream(outStream, deflater);

        defOutStream.write(src);
        defOutStream.finish();
        defOutStream.close();
        byte[] result =  outStream.toByteArray();
        return result;
    }
    catch (Exception exc)
    {
      Logger.log(exc);

      return null;
    } finally
    {
        // Resetting in finally empties both objects for this thread's next call, even after a
        // failure; closing the stream does not end a Deflater that was passed in, which is what
        // allows reuse.
        deflater.reset();
        outStream.reset();
    }
  }
  
  public static String deflate(String src)
  {
    try
    {
      // ISO-8859-1 maps chars 0 to 255 one to one onto bytes, so compressed bytes survive as
      // chars; if the byte form returns null, the resulting exception is caught and null is
      // returned.
      return new String(deflate(src.getBytes("iso-8859-1")), "iso-8859-1");
    }
    catch (Exception exc)
    {
      Logger.log(exc);

      return null;
    }
  }

  public static void deflate(byte[] src, OutputStream outStream)
  {
    try
    {
      Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, false);
      DeflaterOutputStream defOutStream =
        new DeflaterOutputStream(outStream, deflater);

      defOutStream.write(src);
      defOutStream.finish();
      defOutStream.close();
    }
    catch (Exception exc)
    {
      Logger.log(exc);
    }
  }

  public static void deflate(InputStream inStream, OutputStream outStream)
  {
    try
    {
      Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, false);
      DeflaterOutputStream defOutStream =
        new DeflaterOutputStream(outStream, deflater);

      int len = 0;
      byte[] buf = new byte[BUFFER_SIZE];
      while ( (len = inStream.read(buf)) != -1)
      {
        defOutStream.write(buf, 0, len);
      }

      defOutStream.finish();
      defOutStream.close();
    }
    catch (Exception exc)
    {
      Logger.log(exc);
    }
  }
}
