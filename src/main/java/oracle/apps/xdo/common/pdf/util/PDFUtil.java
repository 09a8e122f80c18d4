package oracle.apps.xdo.common.pdf.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.apps.fnd.common.VersionInfo;
import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.common.pdf.PDFString;
import oracle.apps.xdo.common.pdf.filter.DeflateFilter;
import oracle.apps.xdo.common.pdf.filter.InflateFilter;
import oracle.apps.xdo.common.tmp.TmpFile;
import oracle.apps.xdo.template.pdf.PDFParser;
import oracle.apps.xdo.template.pdf.util.FPUtil;
import oracle.apps.xdo.template.pdf.util.FormUtil;
import oracle.apps.xdo.template.pdf.util.PDFObjectDictionary;
import oracle.apps.xdo.template.pdf.util.VersionUtil;

/*****************************************************************************
 *   @todo : 1. update the various attribute parsing methods to handle the case 
 *   		     where an attribute has been specified multiple times.
 *   	2. possible enhancement is to define a PDF object which will hold or provide  
 *             all the attribute values for an object
 *****************************************************************************/
public class PDFUtil {

	public static final String RCS_ID =
		"$Header$";
	public static final boolean RCS_ID_RECORDED = VersionInfo.recordClassVersion(RCS_ID, "oracle.apps.xdo.common.pdf.util");

  public static final String DUMMY_PROCSET = 
    "/ProcSet[/PDF/Text/ImageB/ImageC/ImageI]";

  /* 
   * the default read buffer size when loading a file, the larger the value
   * the faster the loading performance.
   */
  public static final int DEFAULT_BUFFER_SIZE = 1024000;
  
  private static long sCounter = -1;
  private static File mBaseDirectory = null;
  private static final long FROZEN_TIME = 1247092841377L;
  private static boolean mUseFrozenTime = false;
  private static int mCounter = 0;
  private static String NAME_VALUE_DELIMITER = ";";
  private static String PROPERTY_DELIMITER = ",";
  private static Hashtable mMimeTypeMap = null;
  public static final String DEFAULT_MIME_TYPE = "application/octet-stream";
  
  public PDFUtil() {
    super();
  }
  
  /**
   * This method is synchronized together with getStaticCounter. Two callers in the same
   * millisecond still differ by the counter. Example: prefix "tpl", ext "pdf" gives
   * "tpl-3-<millis>.pdf".
   */
  public static synchronized String getUniqueRandomFilename(String prefix,
                                                            String ext) {
    StringBuffer sb = new StringBuffer(prefix);
    sb.append("-");
    sb.append(getStaticCounter());
    sb.append("-");
    sb.append(System.currentTimeMillis());
    sb.append(".");
    sb.append(ext);  
    
    return sb.toString();
  }

  public static void setBaseDirectory(File directory) {
    mBaseDirectory = directory;
  }

  /**
   * Resetting the counter here makes a run of pseudo IDs repeatable from the start.
   */
  public static void startUsingFrozenTime() {
    mUseFrozenTime = true;
    mCounter = 0;
  }

  public static void stopUsingFrozenTime() {
    mUseFrozenTime = false;
    mCounter = 0;
  }
  
  /**
   * This method is not synchronized. In frozen mode the ID is the fixed time followed by a
   * per-mode counter, so IDs repeat after each start or stop call.
   */
  public static String getPseudoID() {
    String key = null;
    
    if(mUseFrozenTime) {
      // This is string concatenation, not addition. With mCounter 7, the counter digits are
      // appended after the frozen time digits.
      key = String.valueOf(FROZEN_TIME) + mCounter;
      mCounter++;
    } else {
      // The counter is appended after the current millis. The result is text, so "…12" followed by
      // "3" and "…1" followed by "23" can produce the same string.
      key = String.valueOf(System.currentTimeMillis()) + getStaticCounter();
    }
    
    return key;
  } 
  
  /**
   * a general method to convert the given object to an input stream (if it
   * is not an input stream already). If the source is a String, it is treated
   * as a file name.
   */
  public static InputStream getInputStream(Object src) throws IOException {
    
    InputStream dstInStream = null; 
    
    // A BufferedInputStream is returned as is. Any other InputStream is wrapped. Anything else
    // must be a String, or the cast throws ClassCastException.
    if(src instanceof BufferedInputStream) {
      dstInStream = (InputStream)src;
    } else if (src instanceof InputStream) {
      // wrap the input stream with a buffered one
      dstInStream = new BufferedInputStream((InputStream)src, 
                                                    DEFAULT_BUFFER_SIZE);        
    } else {
      
      String srcStr = (String)src;
      
      InputStream isteam = null;
      
      //first, assume the string is an url
      if(srcStr.indexOf("://") != -1) {
        try {
          isteam = (new URL(srcStr)).openStream();
        } catch(MalformedURLException ex) {
          isteam = null;
        } catch(IOException ex) {
          // TODO : log the error here
          isteam = null;
        }
      }
      
      if(isteam == null) {
        // try to build a FileInputSteam
        try {
          isteam = new FileInputStream(srcStr);          
        } catch(FileNotFoundException ex) {
            // try to add a base directory if present
            if(mBaseDirectory != null) {
              // The base directory is tried only after the plain path fails. If that also fails,
              // its FileNotFoundException propagates.
              isteam = new FileInputStream(new File(mBaseDirectory, srcStr));
            } else {
              // no base, give up
              throw ex;
            }
        }
      }
      
      dstInStream = new BufferedInputStream(isteam, DEFAULT_BUFFER_SIZE);
            
    }
    
    return dstInStream;
  }
  
  public static Object getInputObject(String source) {
    
    if(source == null) {
      return null;
    }
    
    Object input = null;
    
    if(source.indexOf("://") != -1) {
       try {
         input = new URL(source);
       } catch (MalformedURLException mfe) {
         input = null;
       }
    }
    
    if(input == null) {      
      input = new File(source.toString());
      
      // The base directory is used only when the plain file does not exist. The File is returned
      // even if neither path exists.
      if(!((File)input).exists() && mBaseDirectory != null) {
        input = new File(mBaseDirectory, source.toString());
      }
    }
    
    return input;
  }
  
  public static OutputStream getOutputStream(Object dst) 
                                             throws IOException {
    OutputStream outputStream = null;
    
    // An existing BufferedOutputStream is returned unwrapped. A String is treated as a file path
    // and truncates that file.
    if(dst instanceof BufferedOutputStream) {
      outputStream = (OutputStream)dst;
    } else if(dst instanceof OutputStream) {      
      outputStream = new BufferedOutputStream((OutputStream)dst, 
                                              DEFAULT_BUFFER_SIZE);
    } else {
      FileOutputStream ostream = new FileOutputStream((String)dst);
      outputStream = new BufferedOutputStream(ostream, DEFAULT_BUFFER_SIZE);
    }
    
    return outputStream;
  }
  
  public static String writeInputStreamToRandomFile(InputStream in, 
                                                    String ext) 
                                                    throws IOException {
    String filename = null;
    
    byte[] buffer = new byte[1024];  // 1k buffer
    
    // The temporary file name comes from TmpFile. The canonical path is what gets returned.
    File file = TmpFile.createTmpFile("pdftemplate", "tmp", ext);
    filename = file.getCanonicalPath();
    
    FileOutputStream out = new FileOutputStream(filename);
    
    // The copy runs until read returns -1. The input stream is not closed here, so the caller
    // still owns it.
    int bytes = in.read(buffer);
    while(bytes != -1) {
      out.write(buffer, 0, bytes);
      bytes = in.read(buffer);
    }
    
    out.flush();
    out.close();
    
    return filename;
  }

  public static synchronized long getStaticCounter() {
    sCounter++;
    // When the counter reaches Long.MAX_VALUE it wraps to 1, not 0. Values start at 0 on the first
    // call, because the field begins at -1.
    if(sCounter == Long.MAX_VALUE)  {
      sCounter = 1;  
    }
    
    return sCounter;
  }

  public static String getObjectRef(int objectNum, 
                                    PDFObjectDictionary pobjDict) {
    return getObjectRef(new Integer(objectNum), pobjDict);
  }

  public static String getObjectRef(Integer objectNum, 
                                    PDFObjectDictionary pobjDict) {
    
    String objRef = null;
    
    Vector objNumVect = pobjDict.getObjectNumbers();
    Vector revNumVect = pobjDict.getReuseNumbers();
    
    Integer revNum = new Integer(0);
        
    // If the object number is not in the dictionary, generation 0 is used. Example: 7 gives "7 0
    // R".
    int index = objNumVect.indexOf(objectNum);
    if(index != -1) {
      // The generation number is read from the same index in the reuse vector, so both vectors
      // must stay aligned.
      revNum = (Integer)revNumVect.elementAt(index);
    }
    
    // Integer + String concatenation formats the reference as "num gen R".
    objRef = objectNum + " " + revNum + " R";
    
    return objRef;
  }
  
  public static void appendObjectRef(StringBuffer content,
                                     Integer objectNumber, 
                                     PDFObjectDictionary pobjdict) {
    
    Vector objNumVect = pobjdict.getObjectNumbers();
    Vector revNumVect = pobjdict.getReuseNumbers();
    Integer revNum = new Integer(0);
        
    int index = objNumVect.indexOf(objectNumber);
    
    if(index != -1) {
      revNum = (Integer)revNumVect.elementAt(index);
    }
    
    // This builds the same "num gen R" text as getObjectRef, but appends it to the caller's
    // buffer.
    content.append(objectNumber);
    content.append(" ");
    content.append(revNum);
    content.append(" R");  
  }
  
  /**
   * gets the value for a filter object in the PDF
   * @param offset the offset where to start searching
   * @param content the content to search.
   * 
   * @return the value for the filter
   */
  public static String getFilterValue(int offset, String content) {
    
    // get the filter expression /Filter [/<value>...]
    // or /Filter /<value>
    
    String filterExpr = FPUtil.getPDFAttributeValue(offset, content);
    
    String value = null;
    
    if(filterExpr != null) {     
      
      int idx = filterExpr.indexOf('[');
      
      if(idx != -1) {
        
        int endIdx = filterExpr.indexOf(']');
        
        // For an array filter, the text between '[' and the first ']' is returned. With several
        // filters this can be more than one name, for example "/FlateDecode /DCTDecode".
        value = filterExpr.substring(idx + 1, endIdx).trim();
        
      } else {
        // the expression is a single name e.g /FlateDecode
        
        value = filterExpr.trim();
        
      }
         
    }
    
    return value;
  }
  
  //crude method to delete all resources occupied by an object
  public static void cleanObject(int objectNum, 
                                 PDFObjectDictionary pobjdict) {
    cleanObject(new Integer(objectNum), pobjdict);
  }
    
  public static void cleanObject(Integer objectNum, 
                                 PDFObjectDictionary pobjdict) {
    // This frees the object using the dictionary's own number, flag and storage collections.
    cleanObject(objectNum, pobjdict.getObjectNumbers(), pobjdict.getAllocFlags(),
                pobjdict.getObjectStorage()); 
  }
  
  //crude method to delete all resources occupied by an object
  public static void cleanObject(int objectNumber, Vector objectNumbers, 
                                 Vector allocFlags, Hashtable storage) {
    
    cleanObject(new Integer(objectNumber), objectNumbers, allocFlags, storage);
  }
  
  public static void cleanObject(Integer objectNumber, Vector objectNumbers, 
                                 Vector allocFlags, Hashtable storage) {
    
    // mark the object as being unused
    allocFlags.setElementAt("f", objectNumbers.indexOf(objectNumber));
    // A freed object keeps its number. Its storage value becomes the empty string and its
    // allocation flag becomes "f".
    storage.put(objectNumber, "");
  }
  
  public static String roundValueToTwoDigits(float value) {
    String strValue = String.valueOf(value);
    
    int idx = strValue.indexOf(".");
    
    if(idx != -1) {
      // The value is truncated, not rounded. Example: 12.3456f gives "12.34". A float printed in
      // exponent form, such as 1.0E-5, keeps only "1.0", because the cut is made after the '.'.
      if(strValue.length() > (idx + 3)) {
        strValue = strValue.substring(0, idx + 3);
      }
    }
    
    
    return strValue;
  }
  
  /**
   * replaces all occurrences of a substring in a String
   * 
   * @param value the String value to be modified
   * @param searchString the substring to be replaced
   * @param replaceString the replacement for the substring
   * @return the modified String
   */
  public static String replace(String value, String searchString,
                               String replaceString) {
    if(value == null) {
      return value;
    }
    
    if(searchString == null) {
      // TODO : log a message here    
      return value; 
    }
    
    //this is created as a fail safe to prevent replacing with a null
    if(replaceString == null) {
      // A null replacement acts as deletion.
      replaceString = "";  
    }
    
    int idx = value.indexOf(searchString);
    
    int searchIdx = idx; 
    
    // Each search resumes after the inserted replacement. This stops a replacement that contains
    // the search string from looping forever. Example: replacing "a" with "aa" in "a" gives "aa".
    while(searchIdx != -1) {
      // retrieve the string before the value
      String prevValue = value.substring(0, searchIdx);
    
      //retrieve the string after the value
      String nexValue = value.substring(searchIdx + searchString.length());
    
      // concatenate the other substrings
      value = prevValue + replaceString + nexValue;
    
      //search again, after the inserted replacement
      searchIdx = value.indexOf(searchString, searchIdx + replaceString.length());
    }
      
    return value;
  }
  
  public static String getUncompressedStreamData(Integer obNum,
                                                 Hashtable storage) {
	  
    // Object number 121 triggers only a log line and changes nothing else.
    if(obNum.intValue() == 121) {
      Logger.log("break point", 1);  
    }
    
    String objValue = (String)storage.get(obNum);
    // The /Filter offset is taken before the stream check, but it is used only when the object
    // contains "stream".
    int offset = objValue.indexOf("/Filter");
    
    // check if this is a stream object
    if(objValue.indexOf("stream") == -1) {
      return null;
    }
    
    // get the length of the stream
    int length = FormUtil.getLengthOfStream(objValue, storage);
    int start = FormUtil.getStartIdxOfStream(objValue);
    
    String streamData = null;
    
    if((offset != -1) && 
       ("/FlateDecode".equals(getFilterValue(offset + "/Filter".length(), objValue)))) {
      
      // The stream body is cut out by the start index and /Length. The iso-8859-1 conversion maps
      // each char to one byte, so the bytes reach the inflater unchanged.
      String soonmio = objValue.substring(start, start + length);
      
      try {
        
        byte[] data = InflateFilter.inflate(soonmio.getBytes("iso-8859-1"));
        
        streamData = new String(data, "iso-8859-1");
        
      } catch(UnsupportedEncodingException uee) {
        // If the charset is unavailable, the raw undecoded stream text is returned instead.
        streamData = objValue.substring(start, start + length);  
      }
    } else {
      // just copy the data
      streamData = objValue.substring(start, start + length);
    }
    
    return streamData;
  }
  
  /**
    * gets the object number of a child in the PDF object 
    * e.g << /Parent 1 0 R /Contents 1 0 R>>
    * calling getChildKey with /Parent returns 1
    * 
    * @param objValue the value for the PDF object to be processed
    * @param key the attribute whose child is to be returned
    */
  public static int getChildKey(String objValue, String key) {
    
    int index = objValue.indexOf(key);
    
    int oNum = -1;
    
    if (index != -1) {
      
      // indexOf finds the first occurrence, so "/Pages" also matches inside a longer key such as
      // "/PagesX".
      String sContent = objValue.substring(index + key.length());
      
      StringTokenizer st = new StringTokenizer(sContent);
      // Only the first token after the key is parsed. Example: "/Parent 1 0 R" gives 1. A value
      // such as "[" or "<<" means there is no indirect child, and -1 is returned.
      String child = st.nextToken();
      
      try {
        oNum = Integer.parseInt(child);
      } catch(NumberFormatException nfe) {
        // this means none was found
        oNum = -1;
      }
    }
    
    return oNum;
  }
  
  /**
   * retrieves the children of an array object
   * 
   * @param objValue string representing the array object e.g (R 1 0 R R 2 0 R)
   * 
   * @return a vector consisting of the object numbers of the 
   *         children of the array e.g 1, 2
   */
  public static Vector getChildrenForArray(String objValue) {
    
    if(objValue != null && !objValue.equals("")) {
    
      Vector children = new Vector(1);
    
      StringTokenizer st = new StringTokenizer(objValue);
    
      while(st.hasMoreTokens()) {
      
        String child = st.nextToken();
      
        // Tokens are consumed in groups of three: number, generation and "R". Only the number is
        // kept. Any other layout throws from parseInt or nextToken.
        children.addElement(new Integer(Integer.parseInt(child)));
      
        // skip the rev. no. and the R
        st.nextToken();
        st.nextToken();
      }
      
      return children;
    
    }
    
    // just return an empty vector which is different from null
    return new Vector(1);
    
  }
  
  /**
   * gets the number of pages in a PDF using the root object 
   * 
   * @param objNum object number of the root
   * @param objStorage object storage
   * 
   * @return the number of pages 
   */
  public static int getPageCount(Integer objNum, Hashtable objStorage) {
    
    int count = -1;
    
    // get the /Pages node
    String rootValue = (String)objStorage.get(objNum);
    
    int oNum = getChildKey(rootValue, "/Pages");
    
    if(oNum != -1) {
      
      String pageValue = (String)objStorage.get(new Integer(oNum));
      
      // get the count for the Pages node
      int index = pageValue.indexOf("/Count");
      
      // The /Count value ends at the next '/' or, failing that, at '>>'. Example: "/Count 3/Kids"
      // gives 3.
      int index2 = pageValue.indexOf("/", index + "/Count".length());
      
      if(index2 == -1) {
        index2 = pageValue.indexOf(">>", index + "/Count".length());
      }
      
      String sCount = pageValue.substring(index + "/Count".length(), index2);
      
      StringTokenizer st = new StringTokenizer(sCount);
      
      if(st.hasMoreTokens()) {
        
        String value = st.nextToken();
        
        // -1 means the catalog has no indirect /Pages entry.
        return Integer.parseInt(value);
        
      }
      
    }
    
    return count;
  }
  
  /**
   * retrieves the number of pages of a PDF Document
   * @parser the PDFParser being used to parse the document
   * 
   * @return the number of pages
   */
  public static int getPageCount(PDFParser parser) {
    
    //first obtain the object storage and parse the PageS nodes for count
    Hashtable objStorage = parser.getObjectStorage();
    
    Integer rootKey = parser.getRootKey();
    
    return getPageCount(rootKey, objStorage);
  }
  
  /**
    * gets the PDFObjectReference for a page 
    * 
    * @param objValue the value for the PDF object to be processed
    * @param pobjDict - the dictionary where all the key/value pairs are stored
    */
  public static String getPageContents(String objValue, 
                                       PDFObjectDictionary pobjDict) {
    
    int oNum = getChildKey(objValue, "/Contents");
    
    if(oNum != -1) {
      // An indirect /Contents is returned as a single reference. Otherwise the text inside the
      // first "[...]" after the key is returned, or "" when there is none.
      return getObjectRef(oNum, pobjDict);
    }
    
    // check for array
    oNum = objValue.indexOf("/Contents");
    
    if(oNum != -1) {
      int brkOpen = objValue.indexOf("[", oNum + "/Contents".length());
      int brkClose = objValue.indexOf("]", brkOpen + 1);
      
      if(brkOpen != -1 && brkClose != -1) {
        return objValue.substring(brkOpen + 1, brkClose);
      }
    }
  
    return "";
  }
  
  /**
   * retrieves the references for a Page Tree
   * 
   * @param objValue the value for the PDF object to be processed
   * @param pobjDict - the dictionary where all the key/value pairs are stored
   * 
   * @return the PDF object references i.e "2 0 R" or "[2 0 R, 3 0 R, 5 0 R]"
   */ 
  public static String getPageTreeChildren(String objValue, 
                                           PDFObjectDictionary pobjDict) {
  
    int oNum = getChildKey(objValue, "/Kids");
    
    if(oNum != -1) {
      return getObjectRef(oNum, pobjDict);
    }
    
    oNum = objValue.indexOf("/Kids");
    
    if(oNum != -1) {
      int brkOpen = objValue.indexOf("[", oNum + "/Kids".length());
      int brkClose = objValue.indexOf("]", brkOpen + 1);
      
      if(brkOpen != -1 && brkClose != -1) {
        // As with /Contents, an inline array's inner text is returned without the brackets.
        return objValue.substring(brkOpen + 1, brkClose);
      }
    }
    
    return "";
  
  }
  
  public static String getResourcesForPage(Integer pgObjNum, 
                                           Hashtable objStorage) {
    
    String objValue = (String)objStorage.get(pgObjNum);
    
    int oNum = getChildKey(objValue, "/Resources");
    
    // handle the '/Resources' entry which may be a child entry
    if(oNum != -1) {
      // just return this line since it will handled differently
      String resObjValue = (String)objStorage.get(new Integer(oNum));
      
      int idx1 = resObjValue.indexOf("<<");
      
      int idx2 = resObjValue.lastIndexOf(">>");
      
      // For an indirect /Resources object, everything from its first "<<" to its last ">>" is
      // returned, with "/Resources" placed in front.
      return "/Resources" + resObjValue.substring(idx1, idx2 + 2);
    }
    
    // get the position of the resource dictionary
    // NOTE there might be repeating occurences of the <<....>> pattern
    // so we need to discard all that are well balanced i.e have equal no.
    // of opening and closing tags
    int resIdx = objValue.indexOf("/Resources");
    // The +2 starts the scan after the opening "<<" of the resource dictionary itself.
    int openIdx = objValue.indexOf("<<", resIdx + "/Resources".length()) + 2;
    
    int nxtOpen = -1;
    int nxtClose = -1;
    
    do {
      
      nxtOpen = objValue.indexOf("<<", openIdx);
      nxtClose = objValue.indexOf(">>", openIdx);
      
      // The scan moves past each nested "<<...>>" pair. It stops at the first ">>" that comes
      // before the next "<<", or when no "<<" remains. That ">>" closes the /Resources dictionary.
      if(nxtOpen == -1 || nxtClose < nxtOpen) {
        break;
      }

      // Scanning resumes after the inner ">>", so the inner pair counts as balanced and is
      // discarded.
      openIdx = nxtClose + 2;
      
    } while(true);
    
    int closeIdx = nxtClose + 2;
    
    // The returned text includes the "/Resources" key and the closing ">>".
    return objValue.substring(resIdx, closeIdx);
    
  }
  
  /**
   * gets all annotations for the the specified page in the document.
   * 
   * @param objValue the object value for the page
   * @param pobjDict the dictionary where all the key/value pairs are stored
   * 
   * @return a string consisting of the annotations for the page.
   *         format is "2 0 R" or 2 0 R 5 0 R"
   */
  public static String getPageAnnotations(String objValue, 
                                          PDFObjectDictionary pobjDict) {
    
    int idx = objValue.indexOf("/Annots");
    
    // A page with no /Annots gives "", which getChildrenForArray turns into an empty vector.
    if(idx == -1) {
      // no annots
      return "";
    }
    
    int oNum = getChildKey(objValue, "/Annots");
    
    String annots = "";
    
    Hashtable objStorage = pobjDict.getObjectStorage();
    
    if(oNum != -1) {
      //get the value stored in the child
      String annotsValue = (String)objStorage.get(new Integer(oNum));
      
      int brkOpen = annotsValue.indexOf("[");
      int brkClose = annotsValue.indexOf("]");
      
      // An indirect /Annots points to an array object. Its first "[...]" holds the references.
      annots = annotsValue.substring(brkOpen + 1, brkClose);
      
    } else {
      
      int brkOpen = objValue.indexOf("[", idx + "/Annots".length());
      int brkClose = objValue.indexOf("]", brkOpen + 1);
      
      annots = objValue.substring(brkOpen + 1, brkClose);
    }
    
    return annots;
  }
  
  /**
   * retrieves a vector consisting of the keys of the annots entries in a page
   * 
   * @param objValue the object value for the page
   * @param pobjDict the dictionary where all the key/value pairs are stored
   * 
   * @return a vector consisting of the keys for the annotations
   */
  public static Vector getAnnotationKeysForPage(Integer obNum,
                                         PDFObjectDictionary pobjDict) {
    
    String pgValue = (String)pobjDict.getObjectStorage().get(obNum);
    
    String annots = getPageAnnotations(pgValue, pobjDict);
    
    Vector annotsKeys = getChildrenForArray(annots);
    
    return annotsKeys;
  }
  
  /**
   * gets the resource dictionary for an attribute (in string form) 
   * 
   * @param key the string form of the attribute e.g "/ExtGState"
   * @param res the complete string form of the object containing the attribute
   * 
   * @return the resource dictionary for the attribute in string form
   */
  public static String getResourceDictionary(String key, String res) {
    
    int keyIdx = res.indexOf(key);
    
    if(keyIdx != -1) {
      
      int idx = res.indexOf("<<", keyIdx + key.length());
      
      // Only the first ">>" after the opening is used, so a nested dictionary cuts the result
      // short.
      int idx1 = res.indexOf(">>", idx + 2);
      
      if(idx != -1 && idx1 != -1) {
        return res.substring(idx + 2, idx1);
      }  
    }
      
    return null;
  }
  
  /**
   * retrieves the Rect bounds specified for a PDF object
   * e.g for 1 0 obj<</Type /Page/Rect [595.28 841.89 595.28 841.89]>>
   * this returns [595.28, 841.89, 595.28, 841.89]
   * 
   * @param objNumber number of the object witht he rect
   * 
   * @return a 4 element array consisting of the bounds  
   */
  public static double[] getRectBounds(Integer obNumber, Hashtable storage) {
    String objValue = (String)storage.get(obNumber);
    
    int rectKey = getChildKey(objValue, "/Rect");
    
    String strBounds = null;
    
    if(rectKey != -1) {
      // An indirect /Rect is resolved through storage, and the first "[...]" of that object is
      // read.
      String bndVal = (String)storage.get(new Integer(rectKey));
      
      //get the vlues
      int brkOpen = bndVal.indexOf("[");
      int brkClose = bndVal.indexOf("]", brkOpen + 1);
      
      strBounds = bndVal.substring(brkOpen + 1, brkClose); 
    } else {
      //get the rect object
      int rectIdx = objValue.indexOf("/Rect");
      int brkOpen = objValue.indexOf("[", rectIdx + "/Rect".length());
      int brkClose = objValue.indexOf("]", brkOpen + 1);
    
      strBounds = objValue.substring(brkOpen + 1, brkClose); 
    }
    
    // get the values from the string
    
    double[] values = new double[4];
    
    StringTokenizer st = new StringTokenizer(strBounds);
    
    // Exactly four numbers are expected. A shorter array throws NoSuchElementException.
    values[0] = Double.valueOf(st.nextToken()).doubleValue();
    
    values[1] = Double.valueOf(st.nextToken()).doubleValue();
    
    values[2] = Double.valueOf(st.nextToken()).doubleValue();
    
    values[3] = Double.valueOf(st.nextToken()).doubleValue();
    
    return values;
  }
  
  /**
   * retrieves a vector consisting of the rectangular bounds delimiters for 
   * a number of objects with a rect reference. 
   * obNum is a vector consisting of the object numbers of the objects in
   * the storage.
   * 
   * @param obNum vector consisting of object numbers
   * @see getRectBounds(Integer)
   * 
   * @return a vector consisting of the rectangular delimiters of the objects
   */
  public static Vector getRectBoundsForKeys(Vector objNums,
                                            PDFObjectDictionary pobjDict) {
    
    Hashtable objStorage = pobjDict.getObjectStorage();
    
    Vector boundsVector = new Vector(1);
    
    for(int i = 0; i < objNums.size(); i++) {
      double[] boundsValues = 
        getRectBounds((Integer)objNums.elementAt(i), objStorage);
      
      boundsVector.addElement(boundsValues);
    }
    
    return boundsVector;
  }
  
  /**
   * removed an XObject reference from a resource dictionary
   * e.g '/ProcSet [/PDF /Text /ImageC] /XObject <<...>>'
   * this becomes '/ProcSet [/PDF /Text /ImageC]' having removed
   * the part containing '<....>>'
   * 
   * @param resource resource dictionary that is to be cleaned
   * 
   * @return cleaned resource dictionary
   */
  public static String removeXObject(String resource) {
    
    int xObjKey = resource.indexOf("/XObject");
    
    if(xObjKey != -1) {
      
      // Everything from "/XObject" through the first ">>" after it is removed. That covers a
      // dictionary with no nested "<<".
      int xObjVal = resource.indexOf(">>", xObjKey + "/XObject".length());
      
      if(xObjVal != -1) {
        
        String preStr = resource.substring(0, xObjKey);
        
        String postStr = resource.substring(xObjVal + 2);
        
        return (preStr + postStr);
        
      }
    }
    
    return resource;
  }

  /**
   * the dictionary contains all the processors and it is invalid to have 
   * improper ProcSet so we replace the procset. If the dictionary has no
   * ProcSet, one is inserted.
   */
  public static String replaceProcSet(String affle) {

    // get the index
    int procSetIdx = affle.indexOf("/ProcSet");

    if(procSetIdx != -1) {

      // The old ProcSet array up to its first ']' is replaced with DUMMY_PROCSET.
      int closeIdx = affle.indexOf("]", procSetIdx + "/ProcSet".length());

      if(closeIdx != -1) {

        String preStr = affle.substring(0, procSetIdx);
        String postStr = affle.substring(closeIdx + 1);

        return (preStr + DUMMY_PROCSET + postStr);

      }
    } else {
       // insert the procset
       int index = affle.indexOf("<<") + 2;
       return ((StringBuffer)VersionUtil.replace(new StringBuffer(affle),
                                           index, index, DUMMY_PROCSET)).
                                              toString();
        
    }
    
    return affle;
  }
  
  /**
   * transfoms the supplied point through the transformation matrix
   * and returns the transformed point.
   *
   * @param   pt the point to be transformed
   * @param   the transform matrix to be used
   *
   * @return  the transformed point
   */
  public static float[] transformPoint(float[] pt, float[] matrix) {
    float[] ptResult = new float[2];

    // This is the affine map x' = a*x + c*y + e, y' = b*x + d*y + f for a matrix [a b c d e f].
    // Example: the matrix [1 0 0 1 10 20] moves (5,5) to (15,25).
    ptResult[0] = (matrix[0] * pt[0]) + (matrix[2] * pt[1]) + matrix[4];
    ptResult[1] = (matrix[1] * pt[0]) + (matrix[3] * pt[1]) + matrix[5];

    return ptResult;
  }

  /**
   * gets all four corners of a rectangle. bounds[0] and bounds[1] are the
   * coordinates of the first point (lower left corner) and bounds[2] and
   * bounds[3] are the coordinates of the second point (upper right corner).
   *
   * @param bounds the lower left corner and the upper right corner
   *
   * @return a vector containing all four corners of the rectangle
   */
  public static Vector getFourCorners(double[] bounds) {
    Vector corners = new Vector(4);
    float[] corner1 = new float[2];
    float[] corner2 = new float[2];
    float[] corner3 = new float[2];
    float[] corner4 = new float[2];

    // The corner order is lower-left, upper-left, lower-right, upper-right, as the bounds come in
    // as [llx lly urx ury].
    corner1[0] = (float)bounds[0];
    corner1[1] = (float)bounds[1];
    corner2[0] = (float)bounds[0];
    corner2[1] = (float)bounds[3];
    corner3[0] = (float)bounds[2];
    corner3[1] = (float)bounds[1];
    corner4[0] = (float)bounds[2];
    corner4[1] = (float)bounds[3];
    corners.addElement(corner1);
    corners.addElement(corner2);
    corners.addElement(corner3);
    corners.addElement(corner4);

    return corners;
  }

  public static double[] getRectBoundsForCorners(float[] pt1, float[] pt2) {
    double[] bounds = new double[4];

    bounds[0] = Math.min(pt1[0], pt2[0]);
    bounds[1] = Math.min(pt1[1], pt2[1]);
    bounds[2] = Math.max(pt1[0], pt2[0]);
    bounds[3] = Math.max(pt1[1], pt2[1]);

    return bounds;
  }

  /**
   * adds the annotations reference to a page. First an /Annots entry is 
   * retrieved from the page. this will hold the array of the annotations
   * that are to be shown on the page. Then the transformed Rect of
   * each annot key is created. This is needed when the BBox of the overlay
   * annot (created from the form ) is different from the size of the form.
   * Mapping a drop down list is a good example.
   * e.g 
   * form page = (612 792 1 1)
   * overlay - inset page = (629 792 1 1)
   *  
   * if we add the annotations without transforming with the transform matrix
   * then there will be an image drift. the transformation takes care of that
   * @param pgKey the key for the page where the annotations will be added
   * @param annotKeys keys for the annoations to be added
   * @param transform transform matrix
   */
  public static void addAnnotationsToPage(Integer pgKey,
                                           Vector annotKeys,
                                           float[] transform,
                                           PDFObjectDictionary pobjDict) {
    
    Hashtable objStorage = pobjDict.getObjectStorage();
    
    Vector objNumbers = pobjDict.getObjectNumbers();
    
    //get the string value for the page
    String pageValue = (String)objStorage.get(pgKey);
    
    //get the annotations entry
    int annotsKey = getChildKey(pageValue, "/Annots");
    
    StringBuffer annotsKeysSB = new StringBuffer();
    
    for(int i = 0; i < annotKeys.size(); i++) {
  
      Integer key = (Integer)annotKeys.elementAt(i);
      
      String objValue = (String)objStorage.get(key);
      
      StringBuffer sb1 = new StringBuffer(objValue);
      
      // get the object number of the annotation
      int annotNumber = ((Integer)objNumbers.lastElement()).intValue() + 1;
                                 
      // compute the transformed rect for the annotation object
      double[] bounds = getRectBounds(key, objStorage);
      float[] ptLL = new float[2];
      float[] ptUR = new float[2];

      ptLL[0] = (float)bounds[0];
      ptLL[1] = (float)bounds[1];
      ptUR[0] = (float)bounds[2];
      ptUR[1] = (float)bounds[3];
      // Both corners go through the matrix, and the bounds are then rebuilt with min/max. A
      // rotation or flip can swap lower-left and upper-right.
      ptLL = transformPoint(ptLL, transform);
      ptUR = transformPoint(ptUR, transform);

      bounds = getRectBoundsForCorners(ptLL, ptUR);

      StringBuffer rectBuff = new StringBuffer("/Rect [");  
      
      for(int j = 0; j < 4; j++) {
        rectBuff.append(PDFUtil.roundValueToTwoDigits((float)bounds[j]));
         rectBuff.append(" ");
          
        }
        
      rectBuff.append("]");
      
      // get the position in the stream where the rect value will be replaced
      int rectObj = objValue.indexOf("/Rect");
      
      // The end of the old /Rect value is the first ']' after the key, plus one so that the
      // bracket is also replaced.
      int rectIdx = objValue.indexOf("]", rectObj + "/Rect".length());
      
      if(rectIdx != -1) {
        rectIdx += 1;
      } else {
        // If there is no ']', the value ends at the next '/'. If that is also missing, it ends at
        // the closing '>>'.
        rectIdx = objValue.indexOf("/", rectObj + "/Rect".length());
      }
      
      if(rectIdx == -1) {
        // end of the stream passed as a dict
        rectIdx = objValue.indexOf(">>", rectObj + "/Rect".length());  
      }
      
      // The old "/Rect [...]" span is replaced with the newly formatted rectangle. The number of
      // values written is always 4.
      sb1 = (StringBuffer)VersionUtil.replace(sb1, rectObj,
                                              rectIdx,
                                              rectBuff.toString());
      
      // create a new key for the annotation value
      FormUtil.addNewObject(sb1.toString(), pobjDict);
      
      // get the obj ref
      String ref = getObjectRef(annotNumber, pobjDict);

      annotsKeysSB.append(ref);
      annotsKeysSB.append(" ");
      
    }
    
    //fix the annotations entry for the PAGE
    if(annotsKey != -1) {
      
      String annotVal = (String)objStorage.get(new Integer(annotsKey));
      StringBuffer sb = new StringBuffer(annotVal);

      //insert into the buffer after the opening '['      
      int bracket = annotVal.indexOf("[");
      // The new annotation references are inserted right after the '[' of the existing array,
      // ahead of the old entries.
      sb = (StringBuffer)VersionUtil.replace(sb, bracket + 1, bracket + 1, 
                                             annotsKeysSB.toString());
      
      objStorage.put(new Integer(annotsKey), sb.toString());
    } else {
      // string buffer to hold the new page value
      StringBuffer sb = new StringBuffer(pageValue);
      
      // get the index for the annotations entry
      int annotsIndex = pageValue.indexOf("/Annots");
      
      if(annotsIndex != -1) {
      
        // This is the inline /Annots array case. References go right after its '['.
        int bracket = pageValue.indexOf("[", annotsIndex);
      
        sb = (StringBuffer)VersionUtil.replace(sb, bracket + 1, bracket + 1, 
                                               annotsKeysSB.toString());
      
        objStorage.put(pgKey, sb.toString());
        
      } else {
      
        // the annots entry should be immediately before the '/Contents'entry
        int contentsIdx = pageValue.indexOf("/Contents");
      
        //get the index starting from the '/' after /Contents entry
        int index = pageValue.indexOf("/", contentsIdx + "/Contents".length());
        
        //if there is no '/' after this
        if(index == -1) {
          index = pageValue.indexOf(">>", contentsIdx + "/Contents".length());  
        }
        
      
        // With no /Annots present, a new array is inserted just before the next key that follows
        // /Contents, or before '>>'.
        sb = (StringBuffer)VersionUtil.replace(sb, index, index, 
                                               ("/Annots [" + 
                                               annotsKeysSB.toString()) + "]");
      
        objStorage.put(pgKey, sb.toString());
      }
    }
  }
  
  /**
   * adds the reference of a content stream to a page. handles the case of
   * the contents entry being an array.
   * 
   * @param pgKey the key for the page where the content is going to be added
   * @param contentKey the key for the content where the reference will be taken from
   * @param where if true the content is added to the end of the array, else it
   *        is added to the beginning
   */
  public static void addContentToPage(Integer pgKey, Integer contentKey, 
                                      boolean where,
                                      PDFObjectDictionary pobjDict) {
    
    Hashtable objStorage = pobjDict.getObjectStorage();
    
    //get the string value for the page
    String pageValue = (String)objStorage.get(pgKey);
    
    // StringBuffer to hold the new page value
    StringBuffer sb = new StringBuffer(pageValue);
    
    //get the contents entry
    int contentsKey = getChildKey(pageValue, "/Contents");
    /**
     * check to see if the content is an array or not
     * either it is an array a direct reference
     */
    if(contentsKey != -1) {
      
      //this is either a reference or an array
      String contentsValue = (String)objStorage.get(new Integer(contentsKey));
      
      // A referenced /Contents object without "stream" in it is treated as an array object. That
      // object is edited, and the page is left unchanged.
      if(contentsValue.indexOf("stream") == -1) {
        
        sb = new StringBuffer(contentsValue);
        
        String strContents = null;
        int index = 0;
        
        String oRef = PDFUtil.getObjectRef(contentKey, pobjDict);
        
        if(where) {
          // When where is true the reference goes just before ']', with a leading space. Otherwise
          // it goes right after the '[', with a trailing space.
          index = contentsValue.indexOf("]");
          strContents = " " + oRef;
        } else {
          index = contentsValue.indexOf("[") + 1;
          strContents = oRef + " ";
        }

        sb = (StringBuffer)VersionUtil.replace(sb, index, index, strContents);
      
        objStorage.put(new Integer(contentsKey), sb.toString());
        
        return;
        
      } else {
      
        //this is a reference to a content stream, replace it with an array
        int refIdx = pageValue.indexOf("/Contents") + "/Contents".length();
        
        // The single reference "n g R" ends at the first 'R' after /Contents. The text from the
        // end of the key through that 'R' is replaced by a two-element array.
        int rIndex = pageValue.indexOf("R", refIdx) + 1;
        
        StringBuffer itoza = new StringBuffer();

        String strNewKey = PDFUtil.getObjectRef(contentKey, pobjDict);
        String strOldKey = PDFUtil.getObjectRef(contentsKey, pobjDict);
        
        if(where) {
          itoza.append("[");
          itoza.append(strOldKey);
          itoza.append(" ");
          itoza.append(strNewKey);
          itoza.append("]");
        } else {
          itoza.append("[");
          itoza.append(strNewKey);
          itoza.append(" ");
          itoza.append(strOldKey);
          itoza.append("]");
        }
        sb = (StringBuffer)VersionUtil.replace(sb, refIdx, rIndex, itoza.toString());
      }
    } else {
 
      int brktOpen = pageValue.indexOf("[", pageValue.indexOf("/Contents") + "/Contents".length());
 
      int brktClose = pageValue.indexOf("]", brktOpen + 1);
 
      int ic = 0;
      String strContents = null;
 
      // a space separates the new reference from its neighbour in the array
      if(where) {
        // This is the inline array case. Appending inserts at the ']' index, and prepending
        // inserts at the index after '['.
        ic = brktClose;
 
        strContents = " " + PDFUtil.getObjectRef(contentKey, pobjDict);
        
      } else {
        ic = brktOpen + 1;
        strContents = PDFUtil.getObjectRef(contentKey, pobjDict) + " ";
      }
      
      sb = (StringBuffer)VersionUtil.replace(sb, ic, ic, strContents);
          
    }
    
    objStorage.put(pgKey, sb.toString());
  }  
  
  /**
   * gets all the contents for the the specified page in the document.
   * 
   * @param pgNum the object number of the page
   * @param pobjDict
   *
   * @return a vector consisting of the keys for the contents for the page
   *         e.g 5, 6
   */
  public static Vector getContentsForPage(Integer pgObjNum,
                                          PDFObjectDictionary pobjDict) {
    
    Vector v = null;
    
    Hashtable os = pobjDict.getObjectStorage();
    
    String pageValue = (String)os.get(pgObjNum);
    
    String contentsVal = getPageContents(pageValue, pobjDict);
 
    v = getChildrenForArray(contentsVal);

    return v;
  }
  
  /**
   * deletes all the contents of a page. This is needed when apending
   * form data. If the /Contents is composed of many children, then
   * it is better to delete all and create a new one. We are only interested
   * in using the dictionary information for now.
   * 
   * @param obNum the numeric key of the page
   * @param pobjDict
   */
  public static void removePageContents(Integer pgObjNum, 
                                        PDFObjectDictionary pobjDict) {
    
    Vector v = getContentsForPage(pgObjNum, pobjDict);
  
    for(int i = 0; i < v.size(); i++) {
      // Each content object of the page is freed in storage. The page's /Contents entry itself is
      // not rewritten.
      cleanObject((Integer)v.elementAt(i), pobjDict);
    }
  }
  
  /**
   * this method changes the page tree structure so there is a parent child
   * relationship node structure using the /Pages node. Used by the page
   * removal code to manipulate pages in a PDF.
   * @see removePage(Integer, PDFObjectDictionary)
   * 
   * @param rootKey the key of the catalog node
   * @param pobjDict the PDFObjectDictionary holding all the objects
   */
  public static void flattenPages(Integer rootKey, 
                                  PDFObjectDictionary pobjDict) {
    
    Hashtable objStorage = pobjDict.getObjectStorage();
    
    Vector pages = FormUtil.getPageKeys(rootKey, objStorage);
    
    // get the catalog entry
    String objValue = (String)objStorage.get(rootKey);
    
    int pagesKey = getChildKey(objValue, "/Pages");
    
    if(pagesKey != -1) {
      
      objValue = (String)objStorage.get(new Integer(pagesKey));
      
      StringBuffer sb1 = new StringBuffer(objValue);
      
      StringBuffer kidsKeysSB = new StringBuffer();
      
      for(int i = 0; i < pages.size(); i++) {
        Integer pgKey = (Integer)pages.elementAt(i);
        
        String pgValue = (String)objStorage.get(pgKey);
        
        StringBuffer sb2 = new StringBuffer(pgValue);
        
        // get the key for the parent
        int startIdx = pgValue.indexOf("/Parent");
        // The end of the /Parent value is the next '/' after the key. If there is none, the
        // dictionary close '>>' ends it.
        int endIdx = pgValue.indexOf("/", startIdx + "/Parent".length());
      
        if(endIdx == -1) {
          endIdx = pgValue.indexOf(">>", startIdx + "/Parent".length());
        }
        
        // Each page's /Parent entry is repointed at the /Pages node. The replaced span runs from
        // "/Parent" up to the next '/' or '>>'.
        sb2 = (StringBuffer)VersionUtil.replace(sb2, startIdx, endIdx, 
                                          ("/Parent " + getObjectRef(pagesKey,
                                                                    pobjDict)));
        
        objStorage.put(pgKey, sb2.toString());
        kidsKeysSB.append(PDFUtil.getObjectRef(pgKey, pobjDict));
        
        // References are joined with single spaces, and there is no trailing space after the last
        // one.
        if(i != (pages.size() - 1)) {
          kidsKeysSB.append(" ");
        }
      }
      
      // now get the kids entry for /Pages and append
      int kidsIdx = objValue.indexOf("/Kids");
      
      int startIdx = -1;
      int endIdx = -1;
      
      int brkOpen = objValue.indexOf("[", kidsIdx + "/Kids".length());
      
      if(brkOpen != -1) {
        
        startIdx = brkOpen;
        endIdx = objValue.indexOf("]", brkOpen + 1);
        
      } else {
        
        // its a refernce
        startIdx = kidsIdx;
        endIdx = objValue.indexOf("/", startIdx + 1);
      }
      
      // Both /Kids forms are rewritten with the list of flattened page references. The new list
      // holds every leaf page directly under the /Pages node.
      sb1 = (StringBuffer)VersionUtil.replace(sb1, startIdx + 1, endIdx, kidsKeysSB.toString());

      objStorage.put(new Integer(pagesKey), sb1.toString());
    }
  }
  
  /**
   * removes the specified pages from the pdf document
   * 
   * @see removePagesSafely(Vector, PDFObjectDictionary)
   * @see removePage(Integer, PDFObjectDictionary)
   * 
   * @param keys vector of the object numbers for the pages
   * @param pobjDict the PDFObjectDictionary holding all the objects
   */
  public static void removePages(Vector keys, PDFObjectDictionary pobjDict) {
    
    if(keys.isEmpty()) {
      return;  
    }
    
    Hashtable objStorage = pobjDict.getObjectStorage();
    
    // The parent of the first page is the reference that every other page is compared against.
    int parentKey = getChildKey((String)objStorage.get((Integer)keys.firstElement()), "/Parent");
    
    for(int i = 1; i < keys.size(); i++) {
    
      int oNum = getChildKey((String)objStorage.get((Integer)keys.elementAt(i)), "/Parent");
      
      // Pages with different parents cannot be handled by editing one /Kids array, so the whole
      // set is passed to removePagesSafely, which removes them one at a time.
      if(parentKey != oNum) {
        // fall back to the removePagesSafely method
        removePagesSafely(keys, pobjDict);
        return;
      }    
    }
    
    // they all have the same parent. so the pages can be removed by working
    // on the parent node
    String objValue = (String)objStorage.get(new Integer(parentKey));
    
    StringBuffer objSB = new StringBuffer(objValue);
    
    // get a vector of the parent keys
    String pageTreeChildren = getPageTreeChildren(objValue, pobjDict);
    
    Vector childKeys = getChildrenForArray(pageTreeChildren);
    
    for(int i = 0; i < keys.size(); i++) {
      Integer key = (Integer)keys.elementAt(i);
      
      // clear the contents and all objects associated with the page content
      removePageContents(key, pobjDict);
      
      // remove from the childKeys vector
      childKeys.removeElement(key);
      
      // now clean the object in the storage
      cleanObject(key, pobjDict);
    }
    
    // rewrite the /Kids entry for /Pages dict
    StringBuffer ida = new StringBuffer();
    
    for(int i = 0; i < childKeys.size(); i++) {
      ida.append(getObjectRef((Integer)childKeys.elementAt(i), pobjDict));
      if(i != (childKeys.size() - 1)) {
        ida.append(" ");  
      }
    } 
    
    int kidsIdx = objValue.indexOf("/Kids");
    
    int startIdx = -1;
    int endIdx = -1;
    
    int brkOpen = objValue.indexOf("[", kidsIdx + "/Kids".length());
    
    if(brkOpen != -1) {
      
      startIdx = brkOpen;
      endIdx = objValue.indexOf("]", brkOpen + 1);
      
    } else {
      
      // its a refernce
      startIdx = kidsIdx;
      // When /Kids has no '[', the text from just after the first character of "/Kids" up to the
      // next '/' is replaced.
      endIdx = objValue.indexOf("/", startIdx + 1);
    }
      
    // The replacement starts one character after startIdx. In the array case this keeps the
    // opening '[' and replaces everything up to, but not including, the ']'.
    objSB = (StringBuffer)VersionUtil.replace(objSB, startIdx + 1, endIdx, ida.toString());

    /**
     * the Count entry also needs to be updated
     */
    String objVal = objSB.toString();

    int countIdx = objVal.indexOf("/Count");
    int endCountIdx = objVal.indexOf("/", countIdx + "/Count".length());

    if(endCountIdx == -1) {
      endCountIdx = objVal.indexOf(">>", countIdx + "/Count".length());
    }

    // Here /Count is set to the number of remaining direct kids of the shared parent. Example: if
    // 5 kids remain after removing 2, the result is "/Count 5".
    objSB = (StringBuffer)VersionUtil.replace(objSB, countIdx, endCountIdx, 
                                        ("/Count " + childKeys.size()));

    objStorage.put(new Integer(parentKey), objSB.toString());
    decrementAncestorCounts(objVal, keys.size(), objStorage);
    
    
    
  }
  
  /**
   * removes multiple pages. This method is used when pages belonging to
   * different parents are to be removed.
   * @see removePage(Integer, PDFObjectDictionary)
   * 
   * @param keys vector of the object numbers for the pages
   * @param pobjDict the PDFObjectDictionary holding all the objects
   */
  public static void removePagesSafely(Vector keys, PDFObjectDictionary pobjDict){
    for(int i = 0; i < keys.size(); i++) {
      removePage((Integer)keys.elementAt(i), pobjDict);
    }
  }
  
  /**
   * removes a page specified by the object number passed in, from the PDF
   * document
   * @see flattenPages(Integer, PDFObjectDictionary)
   * 
   * @param objNum the object number of the page that is to be removed
   * @param pobjDict the PDFObjectDictionary holding all the objects
   */
  public static void removePage(Integer objNum, PDFObjectDictionary pobjDict) {
    
    Hashtable objStorage = pobjDict.getObjectStorage();
    
    String objValue = (String)objStorage.get(objNum);
    
    // Only a leaf page has its contents freed. Intermediate /Pages nodes have no /Contents.
    if(objValue.indexOf("/Pages") == -1) {
      // before killing the parent..
      removePageContents(objNum, pobjDict);
    }
    
    int parentKey = getChildKey(objValue, "/Parent");
    
    if(parentKey != -1) {
      
      String objValue1 = (String)objStorage.get(new Integer(parentKey));
      
      StringBuffer sb = new StringBuffer(objValue1);
      
      String pageTreeChildren = getPageTreeChildren(objValue1, pobjDict);
      
      // get a vector of the keys 
      
      Vector v = getChildrenForArray(pageTreeChildren);
      
      v.removeElement(objNum);
      
      // When the removed page was the parent's only kid, the parent itself is removed next. The
      // recursion walks up the page tree until it reaches an ancestor that still has other kids,
      // or a node without /Parent.
      if(v.size() == 0) {
        // the parent loses its last kid, so instead of leaving the count
        // in the grandparent untouched we clean the child and continue the
        // removal on the parent
        cleanObject(objNum, pobjDict);
        
        // The parent is passed back into removePage. Its value contains "/Pages" only if it says
        // so in its own dictionary; removePageContents is skipped for any node whose text contains
        // "/Pages".
        removePage(new Integer(parentKey), pobjDict);
        
      } else {
        
        StringBuffer ptcsb = new StringBuffer(pageTreeChildren);
        
        //get the reference to the page in the array
        String pageRef = getObjectRef(objNum, pobjDict);
      
        int idx = pageTreeChildren.indexOf(pageRef);
      
        // make sure the found index is proper
        if(idx > 0) {
        
          // The loop stops only when the reference found is preceded by whitespace, so "2 0 R" is
          // not matched inside "12 0 R". A match at index 0 is kept without this check, because
          // there is no character before it.
          while(true) {
          
            // get the previous char
            char cx = pageTreeChildren.charAt(idx - 1);
          
            if(Character.isWhitespace(cx)) {
              break;  
            } else {
              // repeat the search
              idx = pageTreeChildren.indexOf(pageRef, idx + pageRef.length());
            }
          }
        }
        ptcsb = (StringBuffer)VersionUtil.replace(ptcsb, 
                                          idx, 
                                          idx + pageRef.length(), 
                                          "");
      
        String sNewPtc = ptcsb.toString();
      
        sNewPtc = sNewPtc.trim();
      
        // rewrite the Kids and Count entries
        int kidsIdx = objValue1.indexOf("/Kids");
      
        int startIdx = -1;
        int endIdx = -1;
      
        int brkOpen = objValue1.indexOf("[", kidsIdx + "/Kids".length());
      
        if(brkOpen != -1) {
        
          startIdx = brkOpen;
          endIdx = objValue1.indexOf("]", brkOpen + 1);
        
        } else {
        
          // its a refernce
          startIdx = kidsIdx;
          endIdx = objValue1.indexOf("/", startIdx + 1);
        }
      
        sb = (StringBuffer)VersionUtil.replace(sb, startIdx + 1, endIdx, sNewPtc);
      
        // now with the count value
        String objVal = sb.toString();
      
        int countIdx = objVal.indexOf("/Count");
        int endCountIdx = objVal.indexOf("/", countIdx + "/Count".length());
      
        if(endCountIdx == -1) {
          endCountIdx = objVal.indexOf(">>", countIdx + "/Count".length());   
        }
      
        String cv = objVal.substring(countIdx + "/Count".length(), endCountIdx).trim();
      
        // The /Count value is decremented by one and not recomputed from the kids. The counts
        // of the grandparents up to the root drop by one too.
        int cVal = Integer.parseInt(cv);
      
        cVal -= 1;
      
        sb = (StringBuffer)VersionUtil.replace(sb, countIdx, endCountIdx, ("/Count " + cVal));

        objStorage.put(new Integer(parentKey), sb.toString());
        decrementAncestorCounts(objVal, 1, objStorage);
      
      
        cleanObject(objNum, pobjDict);
      }
    }
    
  }
  
  /**
   * takes the removed pages off the /Count of every page tree above the given
   * one, up to the root, since each of them counts the leaf pages under it
   * 
   * @param objValue the page tree the pages were removed from
   * @param removed the number of pages removed
   * @param objStorage the storage holding all the objects
   */
  private static void decrementAncestorCounts(String objValue, int removed, 
                                              Hashtable objStorage) {
    
    int ancestorKey = getChildKey(objValue, "/Parent");
    
    while(ancestorKey != -1) {
      String objVal = (String)objStorage.get(new Integer(ancestorKey));
      
      int countIdx = objVal.indexOf("/Count");
      int endCountIdx = objVal.indexOf("/", countIdx + "/Count".length());
      
      if(endCountIdx == -1) {
        endCountIdx = objVal.indexOf(">>", countIdx + "/Count".length());   
      }
      
      int cVal = Integer.parseInt(objVal.substring(countIdx + "/Count".length(), endCountIdx).trim());
      
      objStorage.put(new Integer(ancestorKey), 
                     VersionUtil.replace(new StringBuffer(objVal), countIdx, endCountIdx, 
                                         ("/Count " + (cVal - removed))).toString());
      
      ancestorKey = getChildKey(objVal, "/Parent");
    }
  }
  
  /**
   * This removes the /AcroForm field for a PDF document. This is needed when
   * appending PDF data to produce a merged form.
   * 
   * @param catalogKey the key of the catalog entry
   * @param pobjDict the PDFObjectDictionary holding all the objects
   */
  public static void removeFormFields(Integer catalogKey, 
                                      PDFObjectDictionary pobjDict) {
    
    Hashtable objStorage = pobjDict.getObjectStorage();
      
    String objValue = (String)objStorage.get(catalogKey);
    
    // get the child if the AcroForm is a child
    int acroFormKey = getChildKey(objValue, "/AcroForm");
    
    // Only an indirect /AcroForm is removed. An inline dictionary value is left as it is.
    if(acroFormKey != -1) {
      // clean this object and drop the reference from the catalog
      cleanObject(acroFormKey, pobjDict);
      
      int forIdx = objValue.indexOf("/AcroForm");
      
      StringBuffer sb = new StringBuffer(objValue);
        
      // The catalog text from "/AcroForm" up to the next key or '>>' is dropped.
      int nxt = objValue.indexOf("/", forIdx + "/AcroForm".length());
        
      if(nxt == -1)  {
        nxt = objValue.indexOf(">>", forIdx + "/AcroForm".length());
      }
        
      sb = (StringBuffer)VersionUtil.replace(sb, forIdx, nxt, "");
      
      objStorage.put(catalogKey, sb.toString());
    }
  }
  
  public static String getPageBoundsTag(String pgValue) {
    
    // get the bbox specified either using /CropBox or /MediaBox
    String boundsTag = "/MediaBox";
    
    // /CropBox is preferred when present. Otherwise /MediaBox is used.
    int boundsIdx = pgValue.indexOf("/CropBox");
    if(boundsIdx != -1) {
      boundsTag = "/CropBox";
    }
    
    return boundsTag;
  }
  
  public static int getRotationForPage(Integer objNum, Hashtable objStorage) {
    
    String pgValue = (String)objStorage.get(objNum);
    
    int rotIdx = pgValue.indexOf("/Rotate");
    
    int rotAngle = 0;
    
    if(rotIdx != -1) {
      int nxtSl = pgValue.indexOf("/", rotIdx + "/Rotate".length());
      
      if(nxtSl == -1) {
        nxtSl = pgValue.indexOf(">>", rotIdx + "/Rotate".length());
      }
      
      // The rotation value ends at the next '/' or '>>'. Example: "/Rotate 90>>" gives 90.
      String strVal = pgValue.substring(rotIdx + "/Rotate".length(), nxtSl);
      
      StringTokenizer st = new StringTokenizer(strVal);
      
      String ang = st.nextToken();
      
      rotAngle = Integer.parseInt(ang);
    }
    
    return rotAngle;
  }
  
  /**
   * get the values of the page defining the page. Within a PDF document the 
   * bounds of a page are specified using either the MediaBox or CropBox 
   * attribute. This method retrieves the values delimiters . e.g for
   * /MediaBox [0 0 595.28 841.89] it returns{0, 0, 595.28, 841.89}
   * 
   * @param pgNum key corresponding to the page
   * @param pobjDict PDFObjectDictionary holding all the objects
   * 
   * @return array consisting of the part delimters for the page
   */
  public static float[] getPageBounds(Integer pgNum, 
                                       PDFObjectDictionary pobjDict) {
    
    Hashtable objStorage = pobjDict.getObjectStorage();
    
    float[] boundsValues = new float[4];
    
    String strBounds = null;
    
    String objValue = (String)objStorage.get(pgNum);
    
    // get the bbox specified either using /CropBox or /MediaBox
    String boundsTag = getPageBoundsTag(objValue);
    
    int bKey = getChildKey(objValue, boundsTag);
    
    if(bKey != -1) {
      String bndVal = (String)objStorage.get(new Integer(bKey));
      
      //get the vlues
      int brkOpen = bndVal.indexOf("[");
      int brkClose = bndVal.indexOf("]", brkOpen + 1);
      
      strBounds = bndVal.substring(brkOpen + 1, brkClose);
    } else {
      //get the bound tag value
      int bdsIdx = objValue.indexOf(boundsTag);
      int brkOpen = objValue.indexOf("[", bdsIdx + boundsTag.length());
      int brkClose = objValue.indexOf("]", brkOpen + 1);
      
      strBounds = objValue.substring(brkOpen + 1, brkClose);
    }
    
    StringTokenizer st = new StringTokenizer(strBounds);
    
    // There must be four numbers, parsed as floats. Example: [0 0 595.28 841.89].
    boundsValues[0] = Float.valueOf(st.nextToken()).floatValue();
    
    boundsValues[1] = Float.valueOf(st.nextToken()).floatValue();
    
    boundsValues[2] = Float.valueOf(st.nextToken()).floatValue();
    
    boundsValues[3] = Float.valueOf(st.nextToken()).floatValue();
    
    return boundsValues;
  }
  
  /**
   * gets the XObject attribute in a resource dictionary or /XObject <<>> if 
   * non existent i.e if there is no '/Xobject' value
   * 
   * @param resDict resource dictionary
   * 
   * @return the XObject value
   */
  public static String extractXObject(String resDict) {
    
    int xobjIdx = resDict.indexOf("/XObject");
    
    if(xobjIdx != -1) {
      
      int nxtclose = resDict.indexOf(">>", xobjIdx + "/XObject".length());
      
      if(nxtclose != -1) {
        
        // The result includes the key through the first ">>". A page with none gets an empty
        // "/XObject<<>>" instead.
        String value = resDict.substring(xobjIdx, nxtclose + 2);
        
        return value;
      }
    }
    
    // no xobject in here so return an empty tag
    return "/XObject<<>>";
    
  }
  
  /**
   * @see addAnnotationsToPage(Integer, Vector, float[], PDFObjectDictionary)
   * As the above method, this adds a form XObject reference to the resource
   * dictionary of a page. 
   * 
   * @param pgKey the key for the page
   * @param formKey the key for the form XObject
   * 
   * @return the name under which the form was registered
   */
  public static String addXObjectToPage(Integer pgKey, Integer formKey, 
                                      PDFObjectDictionary pobjDict) {
    
    Hashtable objStorage = pobjDict.getObjectStorage();
    
    //get the resource dictionary for the page
    String pgValue = (String)objStorage.get(pgKey);
    
    StringBuffer sb = new StringBuffer(pgValue);
    
    /**
     * NOTE
     * the resources for the page might be a child pbject e,g
     * 1 0 obj<</Resources 2 0 R>>
     * In this case the child object is modified instead of the page.
     * 
     * NOTE : the name is /Fm<digits>
     */

    int resKey = getChildKey(pgValue, "/Resources");
    
    // The name is made unique by the current millis plus the shared counter, as in "/Fm" followed
    // by digits.
    String formName = "/Fm" + System.currentTimeMillis() + getStaticCounter();

    StringBuffer sb1 = new StringBuffer(formName);

    // get the obj reference string for the form key

    String objRef = getObjectRef(formKey, pobjDict);
    
    sb1.append(" ");
    sb1.append(objRef);  
    
    int openIdx = 0;
    int index = 0;
    
    Integer key = null;
    
    StringBuffer value_sb = null;
    
    if(resKey != -1) {
      //get the valie and modify it
      String resValue = (String)objStorage.get(new Integer(resKey));
      
      index = resValue.indexOf("/XObject");
      key = new Integer(resKey);
      value_sb = new StringBuffer(resValue);
      
      if(index != -1) {
        //add the XObject values
        openIdx = resValue.indexOf("<<", index + "/XObject".length());
        openIdx += 2;
      } else {
        //add the key value from scratch
        index = resValue.indexOf("<<");
        // If there is no /XObject yet, a whole "/XObject<<name ref>>" entry is inserted at the
        // start of the resource dictionary.
        sb1.insert(0,"/XObject<<");
        sb1.append(">>");
        
        openIdx = index + 2;
      }
      
    } else {
      // get the valie and modify it
      index = pgValue.indexOf("/Resources");
      key = pgKey;
      value_sb = sb;
      
      // check to see if XObject in Resources
      int xObjIdx = pgValue.indexOf("/XObject", index + "/Resources".length());
      if(xObjIdx != -1) {
        openIdx = pgValue.indexOf("<<", xObjIdx + "/XObject".length());
        openIdx += 2;
      } else {
        // get the open index 
        openIdx = pgValue.indexOf("<<", index + "/Resources".length());
        openIdx += 2;
        
        // add the XObject entry
        sb1.insert(0,"/XObject<<");
        sb1.append(">>");
      
      }
    }
    
    value_sb = (StringBuffer)VersionUtil.replace(value_sb, openIdx, openIdx, 
                                                 sb1.toString());
    // The modified text is stored under whichever object holds the resources: the page or its
    // indirect resource object.
    objStorage.put(key, value_sb.toString());
    
    return formName;
    
  }
  
  /**
   * create a file specification object for a file.
   * @see PDFUtil#createRemotePageAction(int, String, PDFObjectDictionary)
   * 
   * @param fileName file name for the concerned file
   * @param pobjDict
   * 
   * @return the object number of the new file specification
   */
  public static Integer createFileSpec(String fileName, 
                                           PDFObjectDictionary pobjDict) {
    
    // get the highest object number
    int lastKey = ((Integer)pobjDict.getObjectNumbers().lastElement()).intValue() + 1;
    
    StringBuffer sb = new StringBuffer();
    sb.append(lastKey);
    sb.append(" 0 obj<</F(");
    
    //encode the file name and append
    String escapedFileName = PDFString.escape(fileName);
    
    sb.append(escapedFileName);
    sb.append(")/Type/Filespec>>\r");
      
    sb.append("endobj\r");
    
    // create a new object for this 
    FormUtil.addNewObject(sb.toString(), pobjDict);
   
    return (new Integer(lastKey));
    
  }
  
  /**
   * creates a remote goto page action e.g 
   * 8 0 obj<</S /GoToR/D[1 /XYZ 0 0 0]/F 9 0 R/NewWindow true>>
   * @see PDFUtil#createFileSpec(String, PDFObjectDictionary)
   * 
   * @param pgNumber page number specified by index of page in pdf, starting from
   *        1..n
   * @param fileName the name of the file that will be opened by default by
   *        acrobat reader 
   * @return object number of the remote page action
   */
  public static Integer createRemotePageAction(int pgNumber, String fileName, 
                                           PDFObjectDictionary pobjDict) {
    
    int fileSpec = createFileSpec(fileName, pobjDict).intValue();
    
    String objRef = PDFUtil.getObjectRef(fileSpec, pobjDict);
    
    // This number is read after createFileSpec has added its object, so the action gets the number
    // after the file spec.
    int lastKey = ((Integer)pobjDict.getObjectNumbers().lastElement()).intValue() + 1;
    
    StringBuffer sb = new StringBuffer();
    sb.append(lastKey);
    sb.append(" 0 obj<</S/GoToR/D[");
    sb.append(pgNumber);
    sb.append(" /XYZ 0 0 0]/F ");
    sb.append(objRef);
    sb.append("/NewWindow true>>\r");
    
    sb.append("endobj\r");
    
    // create a new object for this 
    FormUtil.addNewObject(sb.toString(), pobjDict);
    
    return (new Integer(lastKey));
  }
  
  /**===========================================================================
  /* Methods for Object serialization
  /*==========================================================================*/
  
  /**
   * serializes an object. this method has been created to facilitate the 
   * merging operation i.e when you want to determine if the same document
   * is being merged. 
   * @param object
   * 
   * @return string representation of the object (serialized object)
   */
  public static String serialize(Object object) {
    
    String serializedStr = null;
    
    try {
    
      ByteArrayOutputStream bytearrayout = new ByteArrayOutputStream();
      ObjectOutputStream objectout = new ObjectOutputStream(bytearrayout);
      objectout.writeObject(object);
      objectout.close();
      
      byte[] ba = bytearrayout.toByteArray();
      
      // write it out 
      try {
        FileOutputStream fos = new FileOutputStream("D:/temp/bug4705803/serialized.data");
        fos.write(ba);
        fos.close();
      } catch (IOException ioe) {
        Logger.log(ioe);
      }
      
      // ISO-8859-1 maps each byte to one char, so deserialize can recover the same bytes with
      // getBytes.
      serializedStr = new String(ba, "ISO-8859-1");
      
      bytearrayout.close();
      bytearrayout = null;
      objectout = null;
      
    } catch (Throwable t) {
      // Any failure is logged, and null is returned.
      Logger.log(t);
    }
    
    return serializedStr;
    
    
  }
  
  /**
   * @See PDFUtil#serialize(Object)
   */
  public static Object deserialize(String serializedObj) {
    
    Object obj = null;
    
    try {
      
      // The same single-byte charset as serialize must be used, or the object stream is corrupted.
      byte[] ba = serializedObj.getBytes("ISO-8859-1");
      
      ByteArrayInputStream bytearrayin = new ByteArrayInputStream(ba);
      ObjectInputStream objectin = new ObjectInputStream(bytearrayin);
      
      obj = objectin.readObject();
      objectin.close();
      
      bytearrayin.close();
      bytearrayin = null;
      objectin = null;
    } catch (Throwable t) {
      Logger.log(t);
    }
    
    return obj;
  }
  
  /**
   * serializes an Hashtable into a String. 
   * TODO : 
   * one issue to consider is if you NEED the hashtable to be updated add the
   * changes before you call this. Otherwise the serialization will have no
   * effect at all
   * @param table
   * 
   * @return string representation of the object (serialized object)
   */
  public static String toString(Hashtable table, boolean useDeflate) {
	  
    // A null or empty table gives null, not "".
    if(table == null || table.size() == 0) {
      return null;
    }
    
    String serializedStr = null;
    
    try {
      
      /*
       * the key and value are converted to a name-value pairs
       * with name seperated from value by NAME_VALUE_DELIMITER
       * and each pair separated from the other  by PROPERTY_DELIMITER
       * 
       * e.g password1;password2,password3;password4,password5;password6
       */
      StringBuffer sb = new StringBuffer();
      
      // iterate though the properties
      String key = null;
      String value = null;
      
      Enumeration enumeration = table.keys();
      while (enumeration.hasMoreElements()) {
        
        // Pairs are joined as key;value with ',' between them. Neither delimiter is escaped, so
        // keys and values must not contain ';' or ','.
        if(sb.length() > 0) {
          sb.append(PROPERTY_DELIMITER);
        }
        
        key = (String)enumeration.nextElement();
        value = (String)table.get(key);
        
        sb.append(key).append(NAME_VALUE_DELIMITER).append(value);
      }
      
      serializedStr = sb.toString();
      sb = null;
      
      // only lengths are logged, the values may hold passwords
      if(useDeflate){
        Logger.log("serializedStr length before deflation ---> " + serializedStr.length(), 1);
        serializedStr = DeflateFilter.deflate(serializedStr);
        Logger.log("serializedStr length after deflation ---> " + serializedStr.length(), 1);
      }
      
    } catch (Throwable t) {
      Logger.log(t);
    }
    
    return serializedStr;
  }
  
  /**
   * deserializes a String into a hashtable and returns a hashtable.
   * @See PDFUtil#toString(Hashtable)
   */
  public static Hashtable toHashtable(String nameValuePairs, boolean useInflate) {
    
    if(nameValuePairs == null || nameValuePairs.length() == 0) {
      return null;
    }
    
    Hashtable table = null;
    
    try {
      
      // only lengths are logged, the values may hold passwords
      if(useInflate){
        Logger.log("nameValuePairs length before inflating ---> " + nameValuePairs.length(), 1);
        // The string is turned back into bytes as iso-8859-1 before inflating. This matches the
        // one-char-per-byte form.
        byte[] compressedBytes = nameValuePairs.getBytes("iso-8859-1");
        nameValuePairs = new String(InflateFilter.inflate(compressedBytes), "iso-8859-1");
        Logger.log("nameValuePairs length after inflating ---> " + nameValuePairs.length(), 1);
      }
      
      //split the string into individual property
      StringTokenizer st = new StringTokenizer(nameValuePairs, PROPERTY_DELIMITER);
      
      table = new Hashtable();
      String nameValuePair = null;
      String key = null;
      String value = null;
      int idx = 0;
      // Each comma-separated token is split at its first ';'. A token without ';' gives idx -1,
      // and substring throws. The catch below then logs it and returns the partly filled table.
      while(st.hasMoreTokens()) {
        nameValuePair = st.nextToken();
        
        //get the index of the delimiter
        idx = nameValuePair.indexOf(NAME_VALUE_DELIMITER);
        
        key = nameValuePair.substring(0, idx);
        // Everything after the first ';' is the value, so values may contain ';'.
        value = nameValuePair.substring(idx + 1, nameValuePair.length());
        
        table.put(key, value);
      }
      
    } catch (Throwable t) {
      Logger.log(t);
    }
    
    return table;
    
  }

  /**
   * Determines whether the file starts with a PDF header ("%PDF-1.").
   * @param file - the path of the file to be tested.
   * @return true if the file has a PDF header
   * @throws IOException
   */
  public static boolean isPDFDocument(String file) throws IOException {
    
    try {
      RandomAccessFile rf = new RandomAccessFile(file, "r");
      byte[] hdr = new byte[7];
      // Only the first seven bytes are read and compared against the header given in the method
      // comment.
      rf.read(hdr);
      rf.close();
      
      // The non-short-circuit '&' evaluates every comparison. The result is the same as with '&&'.
      if ( (( hdr[0] == 0x25 ) & ( hdr[1] == 0x50 ) & ( hdr[2] == 0x44 ) & ( hdr[3] == 0x46 ) &
          ( hdr[4] == 0x2D ) & (hdr[5] == 0x31 ) & ( hdr[6] == 0x2E ) )
        ) {
          return true;
        } else {
          return false;
        }
    } catch (IOException ioe) {throw ioe;}
  }
  
  public static void main(String[] args) {
    
    Logger.setLevel(1);
    
    test_isPDFDocument();
  }
  
  private static void test_isPDFDocument() {
    try {
      boolean isPDF = PDFUtil.isPDFDocument("D:/someuser/collaterals/PDFReferences/mars_sample_files.zip");
      Logger.log("isPDF : " + isPDF, 1);
    } catch (Throwable t) {
      Logger.log(t);
    }
  }
  
  private static void test_toString_toHashtable(boolean useDeflate) {
    
    Hashtable table = new Hashtable();
    table.put("pdf-open-password", "");
    table.put("pdf-permissions-password", "welcome");
    table.put("pdf-encryption-level", "0");
    table.put("pdf-permissions", "test");
    table.put("pdf-permissions2", "test");
    table.put("pdf-permissions3", "test");
    
    String serializedStr = PDFUtil.toString(table, useDeflate);
    
    Logger.log("serializedStr length : " + serializedStr.length(), 1);
    Logger.log("serializedStr content : \n" + serializedStr, 1);
    
    Hashtable deserializedTable = PDFUtil.toHashtable(serializedStr, useDeflate);
    Logger.log("deserializedTable size : " + deserializedTable.size(), 1);
    
    Enumeration enumeration = deserializedTable.keys();
    String key = null;
    String value = null;
    
    StringBuffer sb = new StringBuffer();
    sb.append("deserializedTable content : \n");
    
    while(enumeration.hasMoreElements()) {
      key = (String)enumeration.nextElement();
      value = (String)deserializedTable.get(key);
      sb.append(key).append(" : ").append(value).append('\n');
    }
    
    Logger.log(sb.toString(), 1);
  }
  
  private static void testSerialization() {
    
    Hashtable table = new Hashtable();
    table.put("pdf-open-password", "");
    table.put("pdf-permissions-password", "welcome");
    table.put("pdf-encryption-level", "0");
    table.put("pdf-permissions", "test");
    table.put("pdf-permissions2", "test");
    table.put("pdf-permissions3", "test");
    
    String serializedStr = PDFUtil.serialize(table);
    Hashtable deserializedTable = (Hashtable)PDFUtil.deserialize(serializedStr);
    
    Logger.log("deserializedTable size : " + deserializedTable.size(), 1);
    Logger.log("name value : " + (String)deserializedTable.get("name"), 1);
    
    return;
  }
  
  /**
   * This method is used to initialize and populate the mime-type lookup 
   * Hashtable used by the method getMimeType().
   */
  private static void initMimeTypeMap() {
    // The initial capacity is above the number of entries added below, so the table is not
    // rehashed.
    mMimeTypeMap = new Hashtable(160);

    mMimeTypeMap.put( "ai", "application/postscript" );
    mMimeTypeMap.put( "aif", "audio/x-aiff" );
    mMimeTypeMap.put( "aifc", "audio/x-aiff" );
    mMimeTypeMap.put( "aiff", "audio/x-aiff" );
    mMimeTypeMap.put( "asc", "text/plain" );
    mMimeTypeMap.put( "au", "audio/basic" );
    mMimeTypeMap.put( "avi", "video/x-msvideo" );
    mMimeTypeMap.put( "bcpio", "application/x-bcpio" );
    mMimeTypeMap.put( "bin", "application/octet-stream" );
    mMimeTypeMap.put( "c", "text/plain" );
    mMimeTypeMap.put( "cc", "text/plain" );
    mMimeTypeMap.put( "ccad", "application/clariscad" );
    mMimeTypeMap.put( "cdf", "application/x-netcdf" );
    mMimeTypeMap.put( "class", "application/octet-stream" );
    mMimeTypeMap.put( "cpio", "application/x-cpio" );
    mMimeTypeMap.put( "cpt", "application/mac-compactpro" );
    mMimeTypeMap.put( "csh", "application/x-csh" );
    mMimeTypeMap.put( "css", "text/css" );
    mMimeTypeMap.put( "dcr", "application/x-director" );
    mMimeTypeMap.put( "dir", "application/x-director" );
    mMimeTypeMap.put( "dms", "application/octet-stream" );
    mMimeTypeMap.put( "doc", "application/msword" );
    mMimeTypeMap.put( "drw", "application/drafting" );
    mMimeTypeMap.put( "dvi", "application/x-dvi" );
    mMimeTypeMap.put( "dwg", "application/acad" );
    mMimeTypeMap.put( "dxf", "application/dxf" );
    mMimeTypeMap.put( "dxr", "application/x-director" );
    mMimeTypeMap.put( "eps", "application/postscript" );
    mMimeTypeMap.put( "etx", "text/x-setext" );
    mMimeTypeMap.put( "exe", "application/octet-stream" );
    mMimeTypeMap.put( "ez", "application/andrew-inset" );
    mMimeTypeMap.put( "f", "text/plain" );
    mMimeTypeMap.put( "f90", "text/plain" );
    mMimeTypeMap.put( "fli", "video/x-fli" );
    mMimeTypeMap.put( "gif", "image/gif" );
    mMimeTypeMap.put( "gtar", "application/x-gtar" );
    mMimeTypeMap.put( "gz", "application/x-gzip" );
    mMimeTypeMap.put( "h", "text/plain" );
    mMimeTypeMap.put( "hdf", "application/x-hdf" );
    mMimeTypeMap.put( "hh", "text/plain" );
    mMimeTypeMap.put( "hqx", "application/mac-binhex40" );
    mMimeTypeMap.put( "htm", "text/html" );
    mMimeTypeMap.put( "html", "text/html" );
    mMimeTypeMap.put( "ice", "x-conference/x-cooltalk" );
    mMimeTypeMap.put( "ief", "image/ief" );
    mMimeTypeMap.put( "iges", "model/iges" );
    mMimeTypeMap.put( "igs", "model/iges" );
    mMimeTypeMap.put( "ips", "application/x-ipscript" );
    mMimeTypeMap.put( "ipx", "application/x-ipix" );
    mMimeTypeMap.put( "java", "text/plain" );
    mMimeTypeMap.put( "jpe", "image/jpeg" );
    mMimeTypeMap.put( "jpeg", "image/jpeg" );
    mMimeTypeMap.put( "jpg", "image/jpeg" );
    mMimeTypeMap.put( "js", "application/x-javascript" );
    mMimeTypeMap.put( "kar", "audio/midi" );
    mMimeTypeMap.put( "latex", "application/x-latex" );
    mMimeTypeMap.put( "lha", "application/octet-stream" );
    mMimeTypeMap.put( "lsp", "application/x-lisp" );
    mMimeTypeMap.put( "lzh", "application/octet-stream" );
    mMimeTypeMap.put( "m", "text/plain" );
    mMimeTypeMap.put( "man", "application/x-troff-man" );
    mMimeTypeMap.put( "me", "application/x-troff-me" );
    mMimeTypeMap.put( "mesh", "model/mesh" );
    mMimeTypeMap.put( "mid", "audio/midi" );
    mMimeTypeMap.put( "midi", "audio/midi" );
    mMimeTypeMap.put( "mif", "application/vnd.mif" );
    mMimeTypeMap.put( "mime", "www/mime" );
    mMimeTypeMap.put( "mov", "video/quicktime" );
    mMimeTypeMap.put( "movie", "video/x-sgi-movie" );
    mMimeTypeMap.put( "mp2", "audio/mpeg" );
    mMimeTypeMap.put( "mp3", "audio/mpeg" );
    mMimeTypeMap.put( "mpe", "video/mpeg" );
    mMimeTypeMap.put( "mpeg", "video/mpeg" );
    mMimeTypeMap.put( "mpg", "video/mpeg" );
    mMimeTypeMap.put( "mpga", "audio/mpeg" );
    mMimeTypeMap.put( "ms", "application/x-troff-ms" );
    mMimeTypeMap.put( "msh", "model/mesh" );
    mMimeTypeMap.put( "nc", "application/x-netcdf" );
    mMimeTypeMap.put( "oda", "application/oda" );
    mMimeTypeMap.put( "pbm", "image/x-portable-bitmap" );
    mMimeTypeMap.put( "pdb", "chemical/x-pdb" );
    mMimeTypeMap.put( "pdf", "application/pdf" );
    mMimeTypeMap.put( "pgm", "image/x-portable-graymap" );
    mMimeTypeMap.put( "pgn", "application/x-chess-pgn" );
    mMimeTypeMap.put( "png", "image/png" );
    mMimeTypeMap.put( "pnm", "image/x-portable-anymap" );
    mMimeTypeMap.put( "pot", "application/mspowerpoint" );
    mMimeTypeMap.put( "ppm", "image/x-portable-pixmap" );
    mMimeTypeMap.put( "pps", "application/mspowerpoint" );
    mMimeTypeMap.put( "ppt", "application/mspowerpoint" );
    mMimeTypeMap.put( "ppz", "application/mspowerpoint" );
    mMimeTypeMap.put( "pre", "application/x-freelance" );
    mMimeTypeMap.put( "prt", "application/pro_eng" );
    mMimeTypeMap.put( "ps", "application/postscript" );
    mMimeTypeMap.put( "qt", "video/quicktime" );
    mMimeTypeMap.put( "ra", "audio/x-realaudio" );
    mMimeTypeMap.put( "ram", "audio/x-pn-realaudio" );
    mMimeTypeMap.put( "ras", "image/cmu-raster" );
    mMimeTypeMap.put( "rgb", "image/x-rgb" );
    mMimeTypeMap.put( "rm", "audio/x-pn-realaudio" );
    mMimeTypeMap.put( "roff", "application/x-troff" );
    mMimeTypeMap.put( "rpm", "audio/x-pn-realaudio-plugin" );
    mMimeTypeMap.put( "rtf", "text/rtf" );
    mMimeTypeMap.put( "rtx", "text/richtext" );
    mMimeTypeMap.put( "scm", "application/x-lotusscreencam" );
    mMimeTypeMap.put( "set", "application/set" );
    mMimeTypeMap.put( "sgm", "text/sgml" );
    mMimeTypeMap.put( "sgml", "text/sgml" );
    mMimeTypeMap.put( "sh", "application/x-sh" );
    mMimeTypeMap.put( "shar", "application/x-shar" );
    mMimeTypeMap.put( "silo", "model/mesh" );
    mMimeTypeMap.put( "sit", "application/x-stuffit" );
    mMimeTypeMap.put( "skd", "application/x-koan" );
    mMimeTypeMap.put( "skm", "application/x-koan" );
    mMimeTypeMap.put( "skp", "application/x-koan" );
    mMimeTypeMap.put( "skt", "application/x-koan" );
    mMimeTypeMap.put( "smi", "application/smil" );
    mMimeTypeMap.put( "smil", "application/smil" );
    mMimeTypeMap.put( "snd", "audio/basic" );
    mMimeTypeMap.put( "sol", "application/solids" );
    mMimeTypeMap.put( "spl", "application/x-futuresplash" );
    mMimeTypeMap.put( "src", "application/x-wais-source" );
    mMimeTypeMap.put( "step", "application/STEP" );
    mMimeTypeMap.put( "stl", "application/SLA" );
    mMimeTypeMap.put( "stp", "application/STEP" );
    mMimeTypeMap.put( "sv4cpio", "application/x-sv4cpio" );
    mMimeTypeMap.put( "sv4crc", "application/x-sv4crc" );
    mMimeTypeMap.put( "swf", "application/x-shockwave-flash" );
    mMimeTypeMap.put( "t", "application/x-troff" );
    mMimeTypeMap.put( "tar", "application/x-tar" );
    mMimeTypeMap.put( "tcl", "application/x-tcl" );
    mMimeTypeMap.put( "tex", "application/x-tex" );
    mMimeTypeMap.put( "texi", "application/x-texinfo" );
    mMimeTypeMap.put( "texinfo", "application/x-texinfo" );
    mMimeTypeMap.put( "tif", "image/tiff" );
    mMimeTypeMap.put( "tiff", "image/tiff" );
    mMimeTypeMap.put( "tr", "application/x-troff" );
    mMimeTypeMap.put( "tsi", "audio/TSP-audio" );
    mMimeTypeMap.put( "tsp", "application/dsptype" );
    mMimeTypeMap.put( "tsv", "text/tab-separated-values" );
    mMimeTypeMap.put( "txt", "text/plain" );
    mMimeTypeMap.put( "unv", "application/i-deas" );
    mMimeTypeMap.put( "ustar", "application/x-ustar" );
    mMimeTypeMap.put( "vcd", "application/x-cdlink" );
    mMimeTypeMap.put( "vda", "application/vda" );
    mMimeTypeMap.put( "viv", "video/vnd.vivo" );
    mMimeTypeMap.put( "vivo", "video/vnd.vivo" );
    mMimeTypeMap.put( "vrml", "model/vrml" );
    mMimeTypeMap.put( "wav", "audio/x-wav" );
    mMimeTypeMap.put( "wrl", "model/vrml" );
    mMimeTypeMap.put( "xbm", "image/x-xbitmap" );
    mMimeTypeMap.put( "xlc", "application/vnd.ms-excel" );
    mMimeTypeMap.put( "xll", "application/vnd.ms-excel" );
    mMimeTypeMap.put( "xlm", "application/vnd.ms-excel" );
    mMimeTypeMap.put( "xls", "application/vnd.ms-excel" );
    mMimeTypeMap.put( "xlw", "application/vnd.ms-excel" );
    mMimeTypeMap.put( "xml", "text/xml" );
    mMimeTypeMap.put( "xpm", "image/x-xpixmap" );
    mMimeTypeMap.put( "xwd", "image/x-xwindowdump" );
    mMimeTypeMap.put( "xyz", "chemical/x-pdb" );
    mMimeTypeMap.put( "zip", "application/zip" );
    }
    
    /**
     * This method returns the MIME-type for the given file extension or the
     * default MIME-type if it can not be found.
     */
  public static String getMimeType( String fileExt ) {
    // The map is built lazily on first use. It is not synchronized.
    if (mMimeTypeMap == null) {
      initMimeTypeMap();
    }
    
    String mimeType = (String)mMimeTypeMap.get(fileExt);
    
    // An unknown extension, including null, returns DEFAULT_MIME_TYPE.
    return (mimeType != null ? mimeType : DEFAULT_MIME_TYPE);
    }

  public static String getFileExt(String fileName) {
    if(fileName == null) {
      return null;  
    }  
    
    // Without a '.', lastIndexOf gives -1, so the whole name is lowercased and returned. Example:
    // "Report.PDF" gives "pdf".
    return fileName.substring(fileName.lastIndexOf(".") + 1).
                                                          toLowerCase();
  }
  
  public static String getNameValue(String tagName) {
    
    if(tagName == null) {
      return null;
    }
    
    StringBuffer sb = new StringBuffer();
    
    // prepend a forward slash
    sb.append('/');
    
    /*
     * iterate over the name and replace the characters that are not
     * regular in a PDF name with their HEX code:
     *   '/' -> #2F, '(' -> #28, ')' -> #29,
     *   space and control characters -> #20
     */
    
    int len = tagName.length();
    
    char ch = 0;
    
    for(int i = 0; i < len; i++) {
      ch = tagName.charAt(i);
      
      if(ch == '/') {
        sb.append("#2F");
      } else if(ch == '(') {
        sb.append("#28");
      } else if(ch == ')') {
        sb.append("#29");
      } else if(ch <= ' ') {  // space and control characters
        sb.append("#20");
      }else {
        sb.append(ch);
      }
    }
    
    return sb.toString();
  }
  
}
