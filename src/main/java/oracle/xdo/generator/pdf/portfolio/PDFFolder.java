/*
 * Models a portfolio folder tree and writes each folder as a /Folder object. appendChild links
 * nodes by parent, first and last child and next sibling, and indexes children by name in a
 * Hashtable. getPath joins names up to the root, and getID searches the tree by path. output
 * writes /Child, /Next and /Parent references from those links, and only the root writes the /Free
 * ID range.
 */
package oracle.xdo.generator.pdf.portfolio;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

import oracle.xdo.generator.pdf.PDFObject;
import oracle.xdo.template.pdf.util.FPUtil;

public class PDFFolder extends PDFPortfolioObject
{  
  public static final int FOLDERPATH_NOT_FOUND = -1;
  
  private int mID;
      
  private String mName;
  private String mDesc;
  /**
   * Name index of direct children. Appending a second child with the same name replaces the first
   * here, but both stay in the sibling chain.
   */
  private Hashtable mChildren = new Hashtable();
  
  private PDFFolder mParent;
  private PDFFolder mNext;
  private PDFFolder mFirstChild;
  private PDFFolder mLastChild;
  /**
   * Lowest free folder ID, written only by the root folder.
   */
  private int mFirstFreeId;
  
  private PDFObject mThumbnail;
  
  private PDFDictionary mCollectionItemDict;
  
  public PDFFolder(int objNo, int genNo, String name)
  {
    mObjNo = objNo;
    mGenNo = genNo;
    
    mName = name;
  }
  
  public void appendChild(PDFFolder folder)
  {
    // The parent is set first so the child's getPath includes this folder. A new folder either
    // becomes the first child or is chained after the current last one.
    folder.setParent(this);
    if (mLastChild != null) {
      mLastChild.setNextSibling(folder);
    }
    else {
      mFirstChild = folder;
    }
    mChildren.put(folder.getName(), folder);
    mLastChild = folder;
  }
  
  public PDFFolder getChild(String name)
  {
    return (PDFFolder) mChildren.get(name);
  }
  
  public int getID()
  {
    return mID;
  }
  
  /**
   * Searches depth first: this folder's full path first, then each child in Hashtable order. For
   * example, root "R" with child "A" matches "R/A". Null or unmatched paths return
   * FOLDERPATH_NOT_FOUND.
   */
  public int getID(String folderPath)
  {
    if (folderPath != null) {
      if (getPath().equals(folderPath)) {
        return mID;
      }
      else {
        Enumeration elems = mChildren.elements();
        while (elems.hasMoreElements()) {
          int id = ((PDFFolder)elems.nextElement()).getID(folderPath); 
          if (id != FOLDERPATH_NOT_FOUND) {
            return id;
          }
        }
      }
    }
    return FOLDERPATH_NOT_FOUND;
  }
  
  public String getName()
  {
    return mName;
  }
  
  /**
   * The root contributes its bare name, so a grandchild "B" under "A" under root "R" gives
   * "R/A/B".
   */
  public String getPath()
  {
    if (mParent != null) {
      return mParent.getPath() + "/" + mName;
    }
    else {
      return mName;
    }
  }
  public boolean hasChild(String name)
  {
    return mChildren.containsKey(name);
  }
  
  @Override
  public long output(OutputStream out)
    throws IOException
  {
    // Both dates are the current time when output runs, not a stored value.
    Calendar lastModifiedDate = Calendar.getInstance(Locale.ENGLISH);
    lastModifiedDate.setTime(new Date());
    String pdfModifiedDate = FPUtil.toPDFDate(lastModifiedDate);
    printL(getIDString() + "obj");
    
    print("<<");
    
    print("/Type /Folder");
    
    print("/Name (");
    printU(mName);
    print(")");
    
    print("/ID " + mID);
    
    print("/ModDate (" + pdfModifiedDate + ")");
    print("/CreationDate (" + pdfModifiedDate + ")");
    
    if (mDesc != null) {
      print("/Desc (");
      printU(mDesc);
      print(")");
    }
    
    if (mFirstChild !=  null) {
      print("/Child " + mFirstChild.getIDString() + "R");
    }
        
    if (mNext != null) {
      print("/Next " + mNext.getIDString() + "R");
    }
    
    if (mParent != null) {
      print("/Parent " + mParent.getIDString() + "R");
    }
    else {
      // Only the root folder, which has no parent, declares free IDs from mFirstFreeId up to
      // 2147483646, which is Integer.MAX_VALUE minus one.
      print("/Free [" + mFirstFreeId + " 2147483646]");
    }
    
    if (mThumbnail != null) {
      print("/Thumb " + mThumbnail.getIDString() + "R");
    }
    
    if (mCollectionItemDict != null) {
      print("/CI " + mCollectionItemDict.getIDString() + "R");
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
  
  public void setFirstFreeID(int id)
  {
    mFirstFreeId = id;
  }
  
  public void setID(int id)
  {
    mID = id;
  }
  
  public void setThumbnail(PDFObject thumbnail)
  {
    mThumbnail = thumbnail;
  }
  
  @Override
  public void setWritable(boolean value)
  {
    // Propagates recursively to every child still reachable through the name index.
    Enumeration e = mChildren.elements();
    while (e.hasMoreElements()) {
      ((PDFFolder)e.nextElement()).setWritable(value);
    }
  }
  
  private void setNextSibling(PDFFolder folder)
  {
    mNext = folder;
  }
  
  private void setParent(PDFFolder folder)
  {
    mParent = folder;
  }
}
