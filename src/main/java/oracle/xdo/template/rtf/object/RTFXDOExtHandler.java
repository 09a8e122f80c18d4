/*
 * Reads the Contents stream of an XDOExtension.Document object and decodes a type string and a
 * code string from it. For the type "BIBean Chart" it adds a chart call to ctx through
 * RTFChartUtil; any other type gives null, so the caller uses the object's pictures.
 */
package oracle.xdo.template.rtf.object;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import oracle.xdo.template.rtf.img.RTFChartUtil;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class RTFXDOExtHandler extends RTFObjectHandler {
  protected byte[] mData;
  protected String mType;
  protected String mCode;
  
  protected void parseData() throws IOException {
    int offset;
    boolean found = false;
    StringBuffer sb = new StringBuffer(mData.length);
    try {
      // Byte 17 holds a character count n, followed by n UTF-16LE characters; for example, n = 12
      // reads bytes 18 to 41 as "BIBean Chart".
      offset = 17; // skip the leading header bytes
      int n = mData[offset++]&0xFF; 
      int i;
      for(i=offset; i<(offset+n*2); i+=2) {
        sb.append((char)((mData[i]&0xFF) + ((mData[i+1]&0xFF)<<8)));
      }
      mType = sb.toString();

      sb.setLength(0);
      // Three bytes after the type are skipped before the code length.
      offset = i+3;
      n = mData[offset++]&0xFF;
      // A length byte of 0xFF means a 16-bit little-endian length follows: 0x10, 0x02 gives 16 +
      // 2*256 = 528 characters. The code loop also stops at the end of mData.
      if((n&0xFF) == 0xFF) {
        n = mData[offset++]&0xFF;
        n += (mData[offset++]&0xFF)*256;
      }
      for(i=offset; i<(offset+n*2) && i<mData.length; i+=2) {
        sb.append((char)((mData[i]&0xFF) + ((mData[i+1]&0xFF)<<8)));
      }
      mCode = sb.toString();
      found = true;
    } catch(Exception e) {
      // An empty or short mData, as when getOleContent finds no Contents, ends up here as an
      // IOException.
      throw new IOException(e.getMessage());
    } 
    if(!found) {
      throw new IOException("Invalid XDO Extension Document Found");
    }
  }

  protected static final Node createBIChart(XMLDocument doc, Node ctx, String dec, float wPoints, float hPoints) {
    // Sizes are truncated to whole points, and ctx must be an Element.
    RTFChartUtil.createChartCall(doc, (Element)ctx, dec, (int)(wPoints), (int)(hPoints), false, "chart", "");
    return ctx;
  }
  public Node transformObject(XMLDocument doc, Node root, Node ctx, InputStream objStream, float wPoints, float hPoints) throws IOException {
    ByteArrayOutputStream baos = new ByteArrayOutputStream(65536);
    byte[] buffer = new byte[16384];
    int i=0;
    while((i = objStream.read(buffer)) >= 0) {
      baos.write(buffer, 0, i);
    }
    baos.close();
    try {
      mData = getOleContent(doc, baos.toByteArray());
      parseData();
    } catch(Exception e) {
      throw new IOException(e);
    }
    if("BIBean Chart".equals(mType)) {
      createBIChart(doc, ctx, mCode , wPoints, hPoints);
      return ctx;
    } else if("XML Sample Data".equals(mType)) {
      
    }
    return null;
  }
}
