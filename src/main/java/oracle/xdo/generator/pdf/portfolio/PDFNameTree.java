/*
 * Builds a PDF name tree node that maps string keys to object references or text. Nodes link into
 * a tree through addKid, which also sets the child's parent. output writes kid references, the
 * names sorted ascending, and, for non-root nodes, /Limits computed from the node's whole subtree.
 */
package oracle.xdo.generator.pdf.portfolio;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import oracle.xdo.generator.pdf.PDFObject;

/**
 * PDFNameTree
 * A Named Objects tree is used to represent an array of objects named by strings.
 * 
 */
public class PDFNameTree extends PDFPortfolioObject
{
  private PDFNameTree mParent;
  private Vector mKids;
  private String[] mLimits;
  private Hashtable mNames;
  
  public PDFNameTree(int objNo, int genNo)
  {
    mObjNo = objNo;
    mGenNo = genNo;
    
    mNames = new Hashtable();
    mKids = new Vector();
  }
  
  public void add(String name, PDFObject value)
  {
    // Adding an existing name replaces its value.
    mNames.put(name, value);
  }
  
  public void add(String name, String value)
  {
    mNames.put(name, value);
  }
  
  public void addKid(PDFNameTree kid)
  {
    mKids.add(kid);
    // Setting the parent makes this kid write /Limits when it is output.
    kid.mParent = this;
  }
  
  @Override
  public long output(OutputStream out)
    throws IOException
  {
    printL(getIDString() + " obj");
    printL("<<");
    
    if (mKids.size() > 0) {
      printL("/Kids [");
      for (int i=0; i<mKids.size(); i++) {
        printL(((PDFObject)mKids.get(i)).getIDString() + "R");
      }
      printL("]");
    }
    
    if (mNames.size() > 0) {
      printL("/Names [");
      // TreeSet sorts the keys by String order, so names "b" and "a" are written as "a" then "b".
      Set names = new TreeSet(mNames.keySet());
      Iterator iter = names.iterator();
      
      while (iter.hasNext()) {
        String name = (String)iter.next();
        Object obj = mNames.get(name);
        if (obj instanceof PDFObject) {
          print("(");
          print(name);
          printL(") " + ((PDFObject)obj).getIDString() + "R");
        } else if (obj instanceof String) {
          print("(");
          print(name);
          print(") (");
          printU((String)obj);
          print(")");
        }
      }
      printL("]");
    }
    
    if (mParent != null) {
      String[] limits = getLimits();
      printL("/Limits [ (" + limits[0] + ") (" + limits[1] + ") ]");
    }
    
    printL(">>");
    printL("endobj");
    
    byte[] bytes = getBytes();
    out.write(bytes);
    
    return bytes.length;
  }
  
  /**
   * Collects each kid's limits plus this node's own names and returns the smallest and largest.
   * For example, a kid with (a, c) plus own name "d" gives (a, d). A node with no names and no
   * kids makes TreeSet.first throw NoSuchElementException.
   */
  private String[] getLimits()
  {
    String[] limits = new String[2];
    TreeSet set = new TreeSet();
    for (int i=0; i<mKids.size(); i++) {
      String[] l = ((PDFNameTree)mKids.get(i)).getLimits();
      set.add(l[0]);
      set.add(l[1]);
    }
    set.addAll(mNames.keySet());
    limits[0] = (String)set.first();
    limits[1] = (String)set.last();
    return limits;
  }
}
