/*
 * Writes a file specification object linking a file name to an embedded-file stream. It can
 * optionally carry a collection item dictionary and a description.
 */
package oracle.xdo.generator.pdf.portfolio;

import java.io.IOException;
import java.io.OutputStream;

public class PDFFilespec extends PDFPortfolioObject
{
  private String mFileStream = null;
  private String mFilename = null;
  private String mDesc = null;
  
  private PDFDictionary mCollectionItemDict = null;
  
  public PDFFilespec(int objNo, int genNo, PDFEmbeddedFile fileStream, String filename)
  {
    mObjNo = objNo;
    mGenNo = genNo;
    // Only the stream's ID string is kept, so the embedded file must have its object number before
    // this constructor runs.
    mFileStream = fileStream.getIDString();
    mFilename = filename;
  }
  
  @Override
  public long output(OutputStream out)
    throws IOException
  {
    printL(getIDString() + "obj");

    print("<<");
    // The name is written twice, as /F through printS and as /UF through printU.
    print("/F (");
    printS(mFilename);
    
    print(") ");
    
    print("/UF (");
    printU(mFilename);
    print(") ");
    
    if (mCollectionItemDict != null) {
      print("/CI " + mCollectionItemDict.getIDString() + "R");
    }
    
    // /EF points its /F entry at the embedded-file stream by reference.
    print("/EF << /F " + mFileStream + "R >> /Type /Filespec");
    
    if (mDesc != null) {
      print("/Desc (");
      printU(mDesc);
      print(")");
    }
    printL(">>");

    printL("endobj");
    
    byte[] bytes = getBytes();
    out.write(bytes);
    
    return bytes.length;
  }
  
  public void setCollectionItemDictionary(PDFDictionary itemDict)
  {
    mCollectionItemDict = itemDict;
  }
  
  public void setDesc(String desc)
  {
    mDesc = desc;
  }
}
