/*
 * Decompresses zlib data in one call, copying an InflaterInputStream through a 1024-byte buffer
 * into a growing array, then closing the streams and ending the Inflater. Any IOException,
 * including a ZipException on malformed input, is logged and yields null.
 */
package oracle.xdo.common.pdf.filter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import oracle.xdo.common.log.Logger;

public class InflateFilter {
  public static final String RCS_ID =
    "$Header: xdo/src/oracle/xdo/common/pdf/filter/InflateFilter.java /main/5 2008/08/13 11:48:29 devuser Exp $";

  public InflateFilter() {
  }

  public static byte[] inflate(byte[] data) {
    try {
      ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
      Inflater inflater = new Inflater();
      byte[] tempBuf = new byte[1024];

      InflaterInputStream infInputStream = new InflaterInputStream(inputStream,
                                                                   inflater);
      ByteArrayOutputStream outStream = new ByteArrayOutputStream();
      int i = 0;

      while ((i = infInputStream.read(tempBuf)) != -1) {
        outStream.write(tempBuf, 0, i);
      }

      infInputStream.close();
      // end releases the Inflater's native resources, which closing the stream leaves alone
      // because the Inflater was supplied.
      inflater.end();
      inputStream.close();

      return outStream.toByteArray();

    } catch (IOException exc) {
      Logger.log(exc);

      return null;
    }
  }
}
