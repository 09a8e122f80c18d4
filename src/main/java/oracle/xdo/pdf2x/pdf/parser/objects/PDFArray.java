/*
 * Holds an ordered list of PDF objects, with each element's parent set to this array when it is
 * added through addObject. Elements can be added as built objects or as PDF source text, which is
 * turned into ISO-8859-1 bytes and handed to a PDFParser; an IOException from that step is logged,
 * not thrown. elemetAt can resolve references through the owning PDFFile. toString and output both
 * render the "[ a b ]" form, and output returns the number of bytes it wrote. clone rebuilds the
 * list by calling clone on each element.
 */
package oracle.xdo.pdf2x.pdf.parser.objects;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import oracle.xdo.common.log.Logger;
import oracle.xdo.common.security.PDFStandardSecurity;
import oracle.xdo.pdf2x.pdf.parser.PDFFile;
import oracle.xdo.pdf2x.pdf.parser.PDFParser;

public class PDFArray extends PDFObject
{
  public final static String RCS_ID =
    "$Header: xdo/src/oracle/xdo/pdf2x/pdf/parser/objects/PDFArray.java /main/9 2016/03/25 18:32:46 jdoe Exp $";
  /**
   * Insertion order here is the array order that toString and output reproduce.
   */
  private ArrayList<PDFObject> mArray = new ArrayList<PDFObject>();

  public PDFArray(PDFFile file)
  {
    mPDFFile = file;
    mType = PDFObject.TYPE_ARRAY;
  }

  public PDFArray()
  {
    this(null);
  }

  /*------------------------------------------------------------------------*/
  // public
  /*------------------------------------------------------------------------*/
  public void addObject(PDFObject obj)
  {
    // The parent link is set before the element is stored, so a null obj fails here with a
    // NullPointerException and nothing is added.
    obj.setParent(this);
    mArray.add(obj);
  }

  public void addObject(int index, PDFObject obj) {
      obj.setParent(this);
      mArray.add(index, obj);
  }

  public void addObject(String str)
  {
    try
    {
      // Only the first object parsed from str is added; any text after it is ignored.
      // UnsupportedEncodingException is an IOException, so a bad charset name also ends in the log
      // call below.
      PDFParser parser = new PDFParser(str.getBytes("iso8859-1"), null);
      PDFObject obj = parser.nextObject();
      addObject(obj);
    } 
    catch (IOException ioe) {
      Logger.log(ioe, 4);
    }
  }
  
  public void addObject(int index, String str) {
    try {
      PDFParser parser = new PDFParser(str.getBytes("iso8859-1"), null);
      PDFObject obj = parser.nextObject();
      addObject(index, obj);
    } 
    catch (IOException ioe) {
      Logger.log(ioe, 4);
    }
  }
  
  public void addObjects(String str)
  {
    try
    {
      PDFParser parser = new PDFParser(str.getBytes("iso8859-1"), null);

      PDFObject obj = null;
      // Parsing continues until nextObject returns null; objects added before an exception stay in
      // the array.
      while ((obj = parser.nextObject()) != null)
      {
        addObject(obj);
      }
    }
    catch (IOException ioe) {
      Logger.log(ioe, 4);
    }
  }
  
  public void addObjects(String[] objs)
  {
    for (String obj : objs)
    {
      // Each string goes through addObject(String), so each contributes only its first parsed
      // object.
      addObject(obj);
    }
  }

  public void remove(PDFObject obj)
  {
    // ArrayList.remove(Object) drops only the first element equal to obj, and the removed element
    // keeps its parent link.
    mArray.remove(obj);
  }

  public void remove(int index)
  {
    mArray.remove(index);
  }

  public int size()
  {
    return mArray.size();
  }

  /**
   * Returns the element at the specified index. If the element is an object
   * reference and parseObjRef is true, the referenced object is returned.
   * @param index  the index of the element, i.e. 0-based
   */
  public PDFObject elemetAt(int index, boolean parseObjRef) throws IOException
  {
    // An index outside 0..size()-1 throws IndexOutOfBoundsException from the list.
    PDFObject obj = mArray.get(index);
    if (obj == null) return null;

    if (obj.isObjRef() && parseObjRef)
    {
      if (mPDFFile == null)
      {
          // Without an owning file a reference cannot be resolved, so a PDFNull is returned
          // instead of null.
          return new PDFNull();
      }

      PDFObject child = mPDFFile.getObject((PDFRef)obj);
      return child;
    }

    return obj;
  }
  
  public String toString()
  {
    StringBuffer buf = new StringBuffer();
    buf.append("[ ");
    for (int i = 0; i < mArray.size(); i++)
    {
      PDFObject obj = mArray.get(i);
      // Every element gets a trailing space, e.g. elements 1 and /A give "[ 1 /A ]".
      buf.append(obj.toString()+" ");
    }
    buf.append("]");
    return buf.toString();
  }

  public long output(OutputStream os, PDFStandardSecurity security) throws IOException
  {
    long len = 0;
    len += print(os, "[ ");
    for (int i = 0; i < mArray.size(); i++)
    {
      PDFObject obj = mArray.get(i);
      len += obj.output(os, security);
      len += print(os, " ");
    }
    // Example count: two one-byte elements give 2 ("[ ") + (1+1) + (1+1) + 1 ("]") = 7 bytes.
    len += print(os, "]");
    return len;
  }

  /*------------------------------------------------------------------------*/
  // clone
  /*------------------------------------------------------------------------*/
  public PDFObject clone() 
  {
    PDFArray clone = new PDFArray();

    /* Copy simple fields */
    clone.mGenNo = this.mGenNo;
    clone.mObjNo = this.mObjNo;
    clone.mPDFFile = this.mPDFFile;
    // leave mParentObj to null for caller to manage
    
    /* Copy arrays recursively */
    for (PDFObject obj : mArray)
    {
      // Copies go straight into the list, not through addObject, so setParent is not called on
      // them.
      clone.mArray.add( obj.clone() );
    }

    return clone;
  }
}
