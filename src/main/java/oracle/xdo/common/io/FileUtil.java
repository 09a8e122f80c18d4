/*
 * Each public method opens its file with try-with-resources, so the file is closed even when
 * copying fails, and hands both streams to copy. writeFile and writeLargeFile differ only in the
 * buffer size, 8192 bytes against 1 << 20.
 */
package oracle.xdo.common.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies between streams and files. Streams given by the caller are not closed.
 */
public class FileUtil
{
  public static void writeFile(InputStream in, File file) throws IOException
  {
    try (OutputStream out = new FileOutputStream(file))
    {
      copy(in, out, 8192);
    }
  }

  /** Like writeFile, with a large buffer. */
  public static void writeLargeFile(InputStream in, File file) throws IOException
  {
    try (OutputStream out = new FileOutputStream(file))
    {
      copy(in, out, 1 << 20);
    }
  }

  public static void writeFile(File file, OutputStream out) throws IOException
  {
    try (InputStream in = new FileInputStream(file))
    {
      copy(in, out, 8192);
    }
    // The output is flushed only after the file has been closed, and out itself stays open.
    out.flush();
  }

  static void copy(InputStream in, OutputStream out, int bufSize) throws IOException
  {
    byte[] b = new byte[bufSize];
    // Ends at the first read that yields no bytes, so the input is read to its end.
    for (int n; (n = in.read(b)) > 0; )
      out.write(b, 0, n);
  }
}
