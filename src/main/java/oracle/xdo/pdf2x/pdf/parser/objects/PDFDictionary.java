/*
 * Maps name strings to PDF objects. The parser fills it through the one-argument addObject by
 * alternating key and value, with mKey holding the pending key between the two calls. Values can
 * also be put as objects or as PDF source text parsed by PDFParser. get can resolve references
 * through the owning file. output writes "<<" followed by one "key value" line per entry and then
 * ">>", and clone calls clone on each value.
 */
package oracle.xdo.pdf2x.pdf.parser.objects;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import oracle.xdo.common.log.Logger;
import oracle.xdo.common.security.PDFStandardSecurity;
import oracle.xdo.pdf2x.pdf.parser.PDFFile;
import oracle.xdo.pdf2x.pdf.parser.PDFParser;

public class PDFDictionary extends PDFObject {
    public final static String RCS_ID =
        "$Header: xdo/src/oracle/xdo/pdf2x/pdf/parser/objects/PDFDictionary.java /main/10 2016/03/25 18:32:46 jdoe Exp $";

    protected Hashtable<String, PDFObject> mDict = new Hashtable<String, PDFObject>();
    /**
     * A non-null value means the next addObject call supplies the value for this key.
     */
    private String mKey = null; // for parser

    public PDFDictionary(PDFFile file) {
        mPDFFile = file;
        mType = PDFObject.TYPE_DICTIONARY;
    }

    public PDFDictionary() {
        this(null);
    }

    // for parser
    public void addObject(PDFObject obj) {
        if (mKey == null) {
            if (obj.getType() == PDFObject.TYPE_NAME) {
                mKey = obj.toString();
            } else {
                // A non-name that arrives where a key is expected is dropped, and the next object
                // is again read as a key. For example, 5 /A 1 stores /A=1.
                Logger.log("PDF:Dictionary: key is wrong!!", 5);
            }
        } else {
            obj.setParent(this);
            // An existing entry with the same key is replaced.
            mDict.put(mKey, obj);
            mKey = null;
        }
    }

    public void addObject(PDFName key, PDFObject obj) {
        // Null key or value is ignored. Unlike put, this overload does not set the value's parent.
        if (key == null || obj == null) {
            return;
        }
        mDict.put(key.toString(), obj);
    }

    public Enumeration<String> keys() {
        return mDict.keys();
    }

    public void put(PDFName key, PDFObject value) {
        put(key.toString(), value);
    }

    public void put(String key, PDFObject value) {
        // A null value is ignored, so put cannot delete an entry; remove does that.
        if (value != null) {
            value.setParent(this);
            mDict.put(key, value);
        }
    }

    public void put(String key, String value) {
        try {
            if (value != null) {
                PDFParser parser = new PDFParser(value.getBytes("iso8859-1"), null);
                // Only the first object parsed from value is stored.
                PDFObject obj = parser.nextObject();
                put(key, obj);
            }
        } catch (IOException ioe) {
            Logger.log(ioe, 4);
        }
    }

    public void putAll(PDFDictionary dict)
    {
      putAll(dict, true); // replaceExisting=true, i.e. default
    }
    
    public void putAll(PDFDictionary dict, boolean replaceExisting)
    {
      Enumeration<String> keys = dict.keys();
      while (keys.hasMoreElements()) {
          String key = keys.nextElement();
          /* Replacing or not */
          if (replaceExisting || mDict.containsKey(key) == false)
          {
            put(key, dict.mDict.get(key));
          }
      }
    }

    public PDFObject get(String key, boolean parseObjRef) throws IOException {
        PDFObject obj = mDict.get(key);
        if (obj == null) {
            return null;
        }

        if (obj.isObjRef() && parseObjRef) {
            // Without an owning file a reference cannot be resolved, so a PDFNull is returned
            // instead of null.
            if (mPDFFile == null) return new PDFNull();

            PDFObject child = mPDFFile.getObject((PDFRef)obj);
            return child;
        }
        return obj;
    }

    public void remove(String key) {
        mDict.remove(key);
    }

    public void remove(PDFName key) {
        remove(key.toString());
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("<<");
        // Hashtable iteration order is unspecified, so keys may print in a different order than
        // they were parsed.
        for (Object key : mDict.keySet()) {
            try {
                buf.append(key+" ");
                buf.append(get((String)key, false)+"\n");
            } catch (IOException ioe) {
                Logger.log(ioe);
            }
        }
        buf.append(">>");
        return buf.toString();
    }

    @Override
    public long output(OutputStream os, PDFStandardSecurity security)
        throws IOException {
        long len = 0;
        len += print(os, "<<");

        for (Object key : mDict.keySet()) {
            try {
                len += print(os, key+" ");
                // parseObjRef is false, so references are written as references, not replaced by
                // their targets.
                len += get((String)key, false).output(os, security);
                len += print(os, "\n");
            } catch (IOException ioe) {
                Logger.log(ioe);
            }
        }

        len += print(os, ">>");

        return len;
    }


  /*------------------------------------------------------------------------*/
  // clone
  /*------------------------------------------------------------------------*/
  public PDFObject clone() 
  {
    PDFDictionary clone = new PDFDictionary();

    /* Copy simple fields */
    clone.mGenNo = this.mGenNo;
    clone.mObjNo = this.mObjNo;
    clone.mPDFFile = this.mPDFFile;
    // leave mParentObj to null for caller to manage

    /* Copy dictionary entries recursively */
    for (String key : mDict.keySet() ) 
    {
      // Entries go straight into mDict, not through put, so the cloned values get no parent link.
      clone.mDict.put( key, mDict.get(key).clone() );
    }

    return clone;
  }
}
