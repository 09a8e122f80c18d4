/*
 * Base for handlers that turn the decoded bytes of an embedded RTF object into FO nodes, given its
 * size in points. getOffset finds where the payload starts from a name length stored in the
 * header. getOleContent writes that payload to a temporary file so OleReader can pull out the
 * stream named Contents.
 */
package oracle.xdo.template.rtf.object;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import oracle.xdo.common.log.Logger;
import oracle.xdo.excel.ole.Element;
import oracle.xdo.excel.ole.OleInputStream;
import oracle.xdo.excel.ole.OleReader;
import oracle.xdo.template.rtf.util.ContextPool;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Node;

public abstract class RTFObjectHandler {
  /**
   * Returns the node that replaces the object, or null to make RTFObject fall back to its
   * pictures.
   */
  public abstract Node transformObject(XMLDocument doc, Node pi, Node ctx, InputStream objStream, float wPoints, float hPoints) throws IOException;

  protected static final File getTempFile(XMLDocument doc) {
    // An empty value means the current directory. The name joins the clock time and the document's
    // hash code, so two calls in one millisecond for the same document get the same name.
    String path = ContextPool.getProperty(doc, "system-temp-dir");
    if(path.length()==0) {
      path = ".";
    }
    return new File(path, ""+System.currentTimeMillis()+"_"+doc.hashCode()+".bin");
  }
  protected static final int getOffset(byte[] data) {
    // skip the 8-byte header, the length info, the file name and 12 trailing bytes
    int i = 8;
    // Example: bytes 10 and 0 at offsets 8 and 9 give 8+4+10+12 = 34, so the payload starts at
    // index 34.
    int len = 8+4/*length info*/+((data[i++]&0xFF)+(data[i++]&0xFF)*255 /*File Name Length*/)+12;
    return len;
  }

  protected static final byte[] getOleContent(XMLDocument doc, byte[] data) {
    OleReader reader = null;
    FileOutputStream fos = null;
    byte[] result = new byte[0];
    File tempFile = getTempFile(doc);
    try {
      reader = new OleReader();
      fos = new FileOutputStream(tempFile);
      int length = getOffset(data);
      fos.write(data, length, data.length-length);
      fos.close();
      reader.open(tempFile.getPath());
      Vector elements = reader.getElements();
      Element e = null;
      Element ele = null;
      int i;
      // Only the first element named Contents is read; if there is none, the result stays empty.
      for(i=0; i<elements.size(); i++) {
        e = (Element)elements.elementAt(i);
        if("Contents".equals(e.getName())) {
          ele = e;
          break;
        } 
      }
      if(ele != null) {
        OleInputStream in = reader.getElementStream(ele);
        byte[] buffer = new byte[16384];
        ByteArrayOutputStream baos = new ByteArrayOutputStream(65536);
        while((i = in.read(buffer)) >= 0) {
          baos.write(buffer, 0, i);
        }
        result = baos.toByteArray();
        baos.close();
      }
    } catch(Exception e) {
      // Just ignore it
      Logger.log(e, 5);
      // Any failure, including a short header, yields an empty array rather than an exception, and
      // the temp file is deleted either way.
      result = new byte[0];
    } finally {
      if(tempFile.exists()) {
        try{
          tempFile.delete();
        }catch(Exception e) {
          //Ignore
        }
      } 
      try {
        if(fos != null) fos.close();
      } catch(Exception e)  {
      }
      fos = null;
      return result;
    }
  }

}
