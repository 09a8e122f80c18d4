/*
 * Base type for parsed PDF values. Each subclass constructor sets mType, and the is* tests read
 * it. Object and generation numbers stay -1 for direct objects; outputObject wraps output in "n g
 * obj … endobj" only when both are set. print writes ISO-8859-1 bytes and returns their count,
 * which every output method adds up to report the bytes written. Containers set parent links,
 * which getParent(true) follows up to the enclosing indirect object.
 */
package oracle.xdo.pdf2x.pdf.parser.objects;

import java.io.IOException;
import java.io.OutputStream;

import oracle.xdo.common.security.PDFStandardSecurity;
import oracle.xdo.pdf2x.pdf.parser.PDFFile;

abstract public class PDFObject {
    public final static String RCS_ID =
        "$Header: xdo/src/oracle/xdo/pdf2x/pdf/parser/objects/PDFObject.java /main/9 2016/03/25 18:32:46 jdoe Exp $";

    public static final int TYPE_BOOLEAN = 0;
    public static final int TYPE_NUMBER = 1;
    public static final int TYPE_STRING = 2;
    public static final int TYPE_NAME = 3;
    public static final int TYPE_ARRAY = 4;
    public static final int TYPE_DICTIONARY = 5;
    public static final int TYPE_STREAM = 6;
    public static final int TYPE_NULL = 7;
    public static final int TYPE_OBJREF = 8;
    public static final int TYPE_KEYWORD = 9;

    /**
     * One of the TYPE_ constants, set by the subclass constructor; it is the only field the is*
     * methods test.
     */
    protected int mType;
    /**
     * -1 marks a direct object with no "n g obj" wrapper and no reference.
     */
    protected int mObjNo = -1, mGenNo = -1;
    /**
     * The file that get and elemetAt use to resolve references; when it is null, they return a
     * PDFNull.
     */
    protected PDFFile mPDFFile = null;
    protected static final String EOL = "\r\n";
    
    /**
     * Set by container add and put methods through setParent; clones leave it null.
     */
    protected PDFObject mParentObj = null;
    
      
    public int getType() {
        return mType;
    }

    public boolean isBoolean() {
        if (mType == PDFObject.TYPE_BOOLEAN) {
            return true;
        }
        return false;
    }

    public boolean isNumber() {
        if (mType == PDFObject.TYPE_NUMBER) {
            return true;
        }
        return false;
    }

    public boolean isString() {
        if (mType == PDFObject.TYPE_STRING) {
            return true;
        }
        return false;
    }

    public boolean isName() {
        if (mType == PDFObject.TYPE_NAME) {
            return true;
        }
        return false;
    }

    public boolean isArray() {
        if (mType == PDFObject.TYPE_ARRAY) {
            return true;
        }
        return false;
    }

    public boolean isDictionary() {
        if (mType == PDFObject.TYPE_DICTIONARY) {
            return true;
        }
        return false;
    }

    public boolean isStream() {
        if (mType == PDFObject.TYPE_STREAM) {
            return true;
        }
        return false;
    }

    public boolean isNull() {
        if (mType == PDFObject.TYPE_NULL) {
            return true;
        }
        return false;
    }

    public boolean isObjRef() {
        if (mType == PDFObject.TYPE_OBJREF) {
            return true;
        }
        return false;
    }

    public boolean isKeyword() {
        if (mType == PDFObject.TYPE_KEYWORD) {
            return true;
        }
        return false;
    }

    public int getObjectNo() {
        return mObjNo;
    }

    public void setObjectNo(int objNo) {
        mObjNo = objNo;
    }

    public int getGenerationNo() {
        return mGenNo;
    }

    public void setGenerationNo(int genNo) {
        mGenNo = genNo;
    }

    public void setPDFFile(PDFFile file) {
        mPDFFile = file;
    }

    /**
     * No-op in the base class, so adding to a non-container is silently ignored.
     */
    public void addObject(PDFObject obj) {
    }

    public PDFObject get(String key, boolean parseObjRef)
        throws IOException {
        // Non-dictionaries answer null to any key, which lets callers such as PDFCatalog probe
        // /Type on any child.
        return null;
    }

    public long output(OutputStream os)
        throws IOException {
        return output(os, null);
    }

    public long output(OutputStream os, PDFStandardSecurity security)
        throws IOException {
        // The default ignores security and writes the toString text.
        return print(os, toString());
    }

    public long outputObject(OutputStream os)
        throws IOException {
        return outputObject(os, null);
    }

    public long outputObject(OutputStream os, PDFStandardSecurity security)
        throws IOException {
        long len = 0;
        if (mObjNo != -1 && mGenNo != -1) {
            // Example: objNo 5, genNo 0 writes "5 0 obj\r\n", then the body, then "\r\n" and
            // "endobj\r\n".
            len += printl(os, String.valueOf(mObjNo)+" "+String.valueOf(mGenNo)+" obj");
        }

        if(security != null) {
            len += output(os, security);
        } else {
            len += output(os);
        }

        if (mObjNo != -1 && mGenNo != -1) { 
            len += print(os, EOL);
            len += print(os, "endobj" + EOL);
        }

        return len;
    }

    abstract public PDFObject clone();

  /*------------------------------------------------------------------------*/
  // parent 
  /*------------------------------------------------------------------------*/
  public void setParent(PDFObject obj)
  {
    this.mParentObj = obj;
  }

  /**
   * @param recursive
   * if true, returns the nearest object up the parent chain (starting with
   * this one) that has an object no and gen no (not -1), or null if none;
   * otherwise returns the direct parent.
   */
  public PDFObject getParent(boolean recursive)
  {
    // Example: a number inside an array that sits in indirect dictionary 4 0 returns that
    // dictionary.
    if (recursive)
    {
      // end of recursion. this object has object no and gen no.
      if (this.mObjNo != -1 && this.mGenNo != -1) return this;
      else
      {
        // if we have parent object, ask it.
        if (mParentObj != null) return mParentObj.getParent(true);
        else return null;
      }
    } 
    else return mParentObj;
  }
  
  /* ----------------------------------------------------------------------*/
  // utils
    /* ----------------------------------------------------------------------*/    
    protected static long print(OutputStream os, String str) throws IOException {
        // Characters outside ISO-8859-1 are written as '?', one byte per character.
        byte[] b = str.getBytes("iso8859_1");
        os.write(b);
        return b.length;
    }

    protected static long printl(OutputStream os, String str) throws IOException {
        long len = 0;
        len += print(os, str);
        len += print(os, EOL);
        return len;
    }

    /*------------------------------------------------------------------------*/
    // create an object reference to this object
    /*------------------------------------------------------------------------*/
    public PDFRef createReference()
    {
        // If this object has obj ref, return it
        if (mObjNo >= 0 && mGenNo >= 0)
        {
            return new PDFRef(mPDFFile, mObjNo, mGenNo);
        }

        // else, return null.
        return null;
    }
}
