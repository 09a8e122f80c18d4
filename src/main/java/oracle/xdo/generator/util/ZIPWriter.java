package oracle.xdo.generator.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipOutputStream;

/**
 * A zip stream that text (package parts) is printed to as UTF-8.
 */
public class ZIPWriter extends ZipOutputStream
{
  public ZIPWriter(String path) throws IOException
  {
    super(new FileOutputStream(path));
  }

  public ZIPWriter(OutputStream out)
  {
    super(out);
  }

  /**
   * An entry must be opened with putNextEntry before printing; text is always UTF-8.
   */
  public void print(String s) throws IOException
  {
    write(s.getBytes("UTF-8"));
  }

  public void println(String s) throws IOException
  {
    print(s);
    // Lines end with a single LF on every platform.
    print("\n");
  }
}
