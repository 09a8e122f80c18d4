package oracle.xdo.flowgenerator.docx;

import java.io.IOException;
import java.util.Vector;
import java.util.zip.ZipEntry;

import oracle.xdo.generator.util.ZIPWriter;

/**
 * The pictures of the document, kept until the package is written (word/media/imageN.ext).
 */
public class MediaManager
{
  private Vector mNames = new Vector();
  private Vector mData = new Vector();

  /** Adds a picture and returns its path relative to the word folder. */
  public String addMedia(byte[] data, String ext)
  {
    String name = "media/image" + (mNames.size() + 1) + "." + ext;
    mNames.addElement(name);
    mData.addElement(data);
    return name;
  }

  public void outputTo(ZIPWriter out) throws IOException
  {
    for (int i = 0; i < mNames.size(); i++)
    {
      out.putNextEntry(new ZipEntry("word/" + mNames.elementAt(i)));
      out.write((byte[])mData.elementAt(i));
      out.closeEntry();
    }
  }
}
