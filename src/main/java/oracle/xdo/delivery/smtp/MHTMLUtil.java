/*
 * Writes the bytes and a one-line HTML page into a new temporary directory, then lets
 * SMTPDeliveryRequestHandler.generateMHTML build the MHTML from that page file. The directory and
 * its files are removed afterwards, whether or not the build succeeds.
 */
package oracle.xdo.delivery.smtp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Properties;

import oracle.xdo.XDOException;
import oracle.xdo.common.tmp.TmpFile;

/**
 * Packs an embedded object into an MHTML document: an HTML page that embeds it, with the
 * object as a related part (see SMTPDeliveryRequestHandler.generateMHTML).
 */
public class MHTMLUtil
{
  public static final int IMAGE_TYPE_FLASH = 1;

  private MHTMLUtil()
  {
  }

  public static void generateMHTML(byte[] data, OutputStream out, int imageType) throws XDOException
  {
    File dir = null;
    try
    {
      // Creating a temporary file and then reusing its name as a directory gives a unique
      // directory path.
      dir = TmpFile.createTmpFile("mhtml", ".dir", System.getProperty("java.io.tmpdir"));
      dir.delete();
      dir.mkdir();
      File object = new File(dir, "object.swf");
      File html = new File(dir, "index.html");
      FileOutputStream fout = new FileOutputStream(object);
      fout.write(data);
      fout.close();
      fout = new FileOutputStream(html);
      // The page refers to the object by the relative name object.swf, which is the file written
      // beside it.
      fout.write(("<html><body><embed src=\"object.swf\" type=\"application/x-shockwave-flash\">"
                  + "</embed></body></html>").getBytes("UTF-8"));
      fout.close();
      Properties props = new Properties();
      props.setProperty("HTML_FILE", html.getPath());
      SMTPDeliveryRequestHandler.generateMHTML(props, out);
    }
    catch (XDOException e)
    {
      // An XDOException is passed on as it is, so it is not wrapped a second time below.
      throw e;
    }
    catch (Exception e)
    {
      throw new XDOException(e);
    }
    finally
    {
      if (dir != null)
      {
        // The files are deleted first, because File.delete does not remove a directory that still
        // has files in it.
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++)
          files[i].delete();
        dir.delete();
      }
    }
  }
}
