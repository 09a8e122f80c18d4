/*
 * Handles embedded Excel.Sheet.8 objects. It copies the object bytes that follow the header
 * measured by getOffset into a file, loads that file as a Workbook and builds FormulaCell objects
 * over part of its first sheet. transformObject returns null, so RTFObject falls back to the
 * object's pictures.
 */
package oracle.xdo.template.rtf.object;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

import oracle.xdo.excel.calcmodel.FormulaCell;
import oracle.xdo.excel.user.Workbook;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Node;

public class RTFExcelHandler extends RTFObjectHandler {
  protected void parseData(String filepath) throws IOException {
    Workbook wb = null;
    Properties props = new Properties();
    props.put("system-temp-dir", "c:\\tmp");
    wb = new Workbook(filepath, props);
    Hashtable ht = new Hashtable(1000);
    int k = 1;
    wb.getSheet(0);
    // Builds a FormulaCell for each of 20 positions, j from 0 to 3 and i from 0 to 4, on sheet 0;
    // all of them share the table ht.
    for(int j=0; j<4; j++) {
      for(int i=0; i<5; i++) {
        new FormulaCell(wb, 0,j,i,ht);        
      }
    }
 
  }
  
  public Node transformObject(XMLDocument doc, Node root, Node ctx, InputStream objStream, float wPoints, float hPoints) throws IOException {
    FileOutputStream fos = null;    
    ByteArrayOutputStream baos = new ByteArrayOutputStream(65536);
    byte[] buffer = new byte[16384];
    int i=0;
    // read returns -1 only at end of stream, so this loop copies the whole object into memory.
    while((i = objStream.read(buffer)) >= 0) {
      baos.write(buffer, 0, i);
    }
    baos.close();
    try {
      File file = new File("c:\\temp\\aac1.xls");
      fos = new FileOutputStream(file);
      byte[] data = baos.toByteArray();
      i = getOffset(data);
      fos.write(data, i, data.length - i);
      fos.close();
      parseData(file.getPath());
    } catch(IOException e) {
      throw new IOException(e);
    } finally {
      try {
        if(fos != null) fos.close();
      } catch(Exception e) {
      }
      fos = null;
      // This return in finally makes the result null on every path and replaces any IOException
      // thrown above.
      return null;
    }
  }
}
