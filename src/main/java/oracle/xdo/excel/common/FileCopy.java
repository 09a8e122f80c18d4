/*
 * Streams bytes between a stream and a file through one 8 KB buffer. Each method closes only the
 * file stream it opens itself; the caller's stream stays open.
 */
package oracle.xdo.excel.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies between a stream and a file.
 */
public class FileCopy
{
  public static void copy(InputStream in, File out) throws IOException
  {
    OutputStream os = new FileOutputStream(out);
    try {
      pipe(in, os);
    } finally {
      // Closing in finally releases the file handle even when the copy fails partway.
      os.close();
    }
  }

  public static void copy(File in, OutputStream out) throws IOException
  {
    InputStream is = new FileInputStream(in);
    try {
      pipe(is, out);
    } finally {
      is.close();
    }
  }

  private static void pipe(InputStream in, OutputStream out) throws IOException
  {
    byte[] buf = new byte[8192];
    int n;
    while ((n = in.read(buf)) >= 0) out.write(buf, 0, n);
    // Flushes, but does not close, the caller's stream in the File-to-stream direction.
    out.flush();
  }
}
