package oracle.xdo.generator.pptmht;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import oracle.xdo.common.image.ImageReader;

/**
 * The names of the slide and image parts, and the file list part that names them all; it is
 * the last part and closes the MIME document.
 */
public class PPTMHTFileList
{
  private Vector mFiles = new Vector();
  private int    mSlides;
  private int    mImages;

  public PPTMHTFileList(String tmpDir)
  {
  }

  /** The name of the next slide part (slide0001.htm, ...), as PPTMHTPres names it. */
  public String addSlide()
  {
    mSlides++;
    String n = String.valueOf(mSlides);
    while(n.length() < 4) n = "0" + n;
    String name = "slide" + n + ".htm";
    mFiles.addElement(name);
    return name;
  }

  /** The name of the part of a new image; the extension follows the image format. */
  public String addImage(PPTMHTImage image)
  {
    mImages++;
    // JPEG gives jpg, GIF gives gif, and every other format is named png.
    String ext = image.getType() == ImageReader.FORMAT_JPEG ? "jpg"
               : image.getType() == ImageReader.FORMAT_GIF ? "gif" : "png";
    String n = String.valueOf(mImages);
    while(n.length() < 3) n = "0" + n;
    String name = "image" + n + "." + ext;
    mFiles.addElement(name);
    return name;
  }

  public void outputTo(OutputStream out) throws IOException
  {
    StringBuffer sb = new StringBuffer();
    // This boundary must match the one used by the other MIME parts of the document.
    sb.append("------=_NextPart_01C6E7B4.78A1B170\r\n");
    sb.append("Content-Location: file:///C:/B1341081/aaa_files/filelist.xml\r\n");
    // The part is quoted-printable, so every "=" in the XML is written as "=3D".
    sb.append("Content-Transfer-Encoding: quoted-printable\r\n");
    sb.append("Content-Type: text/xml; charset=\"utf-8\"\r\n\r\n");
    sb.append("<xml xmlns:o=3D\"urn:schemas-microsoft-com:office:office\">\r\n");
    sb.append(" <o:MainFile HRef=3D\"../aaa.htm\"/>\r\n");
    sb.append(" <o:File HRef=3D\"pres.xml\"/>\r\n");
    // Slide and image names are listed in the order they were added, mixed together.
    for(int i = 0; i < mFiles.size(); i++)
      sb.append(" <o:File HRef=3D\"" + mFiles.elementAt(i) + "\"/>\r\n");
    sb.append(" <o:File HRef=3D\"master03_stylesheet.css\"/>\r\n");
    sb.append(" <o:File HRef=3D\"filelist.xml\"/>\r\n");
    sb.append("</xml>\r\n\r\n");
    // The closing boundary ends with "--" and finishes the MIME document, so nothing may be
    // written after this part.
    sb.append("------=_NextPart_01C6E7B4.78A1B170--\r\n");
    out.write(sb.toString().getBytes("UTF-8"));
  }
}
