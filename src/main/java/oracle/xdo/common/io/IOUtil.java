package oracle.xdo.common.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOUtil
{
  /** The rest of the stream as UTF-8 text. */
  public static String read(InputStream in) throws IOException
  {
    // The stream is read to its end and left open.
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    FileUtil.copy(in, buf, 8192);
    return buf.toString("UTF-8");
  }
}
