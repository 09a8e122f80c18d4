/*
 * Writes a generic PDF dictionary object from a Hashtable of name keys to values. It can take an
 * existing table or start empty and be filled with put before output.
 */
package oracle.xdo.generator.pdf.portfolio;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Iterator;

import oracle.xdo.generator.pdf.PDFObject;

public class PDFDictionary extends PDFPortfolioObject
{
  private Hashtable mDictData;
  
  /**
   * The table is used as given, not copied, so later changes to it show up in the output.
   */
  public PDFDictionary(int objNo, int genNo, Hashtable dictData)
  {
    mObjNo = objNo;
    mGenNo = genNo;
    mDictData = dictData;
  }
  
  public PDFDictionary(int objNo, int genNo)
  {
    mObjNo = objNo;
    mGenNo = genNo;
    
    mDictData = new Hashtable();
  }
   
  public void put(String key, Object obj)
  {
    mDictData.put(key, obj);
  }
   
  @Override
  public long output(OutputStream out)
     throws IOException
  {
    printL(getIDString() + "obj");
    
    print("<<");
    
    // A null or empty table yields an empty "<<>>" dictionary.
    if (mDictData != null && mDictData.size() > 0) {
      // Hashtable iteration order is unspecified, so key order in the output can vary.
      Iterator iter = mDictData.keySet().iterator();
      while (iter.hasNext()) {
        String key = (String) iter.next();
        print("/");
        printS(key);
        Object data = mDictData.get(key);
        // PDFObject values become indirect references. Any other value is written through its
        // toString, for example an Integer 5 gives "/Key 5".
        if (data instanceof PDFObject) {
          print(" " + ((PDFObject)data).getIDString() + "R");
        } else {
          print(" " + mDictData.get(key));
        }
      }
    }
      
    printL(">>");
    
    printL("endobj");
    
    byte[] bytes = getBytes();
    out.write(bytes);
    
    return bytes.length;
  }
}
