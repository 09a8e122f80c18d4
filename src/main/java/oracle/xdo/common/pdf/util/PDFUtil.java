package oracle.xdo.common.pdf.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.xdo.common.log.Logger;
import oracle.xdo.common.pdf.PDFString;
import oracle.xdo.common.pdf.filter.DeflateFilter;
import oracle.xdo.common.pdf.filter.InflateFilter;
import oracle.xdo.common.tmp.TmpFile;
import oracle.xdo.template.pdf.PDFParser;
import oracle.xdo.template.pdf.util.FPUtil;
import oracle.xdo.template.pdf.util.FormUtil;
import oracle.xdo.template.pdf.util.PDFObjectDictionary;
import oracle.xdo.template.pdf.util.VersionUtil;

/**
 * This class provides general PDF type utilities
 */
public class PDFUtil {
    public static final String RCS_ID = "$Header: xdo/src/oracle/xdo/common/pdf/util/PDFUtil.java /main/19 2016/03/25 18:32:45 devuser Exp $";
    public static final String DUMMY_PROCSET =
        "/ProcSet[/PDF/Text/ImageB/ImageC/ImageI]";
    public static final int DEFAULT_BUFFER_SIZE = 1024 * 1000;
    private static long sCounter = -1;


    public static synchronized
        String getUniqueRandomFilename(String prefix, String extensionSuffix,
                                       String tmpDir) throws IOException {
        return TmpFile.createTmpFile(prefix, extensionSuffix,
                                     tmpDir).getCanonicalPath();
    }

    private static File mBaseDirectory = null;

    private static final long FROZEN_TIME = 1247092841377L;


    public static void setBaseDirectory(File baseDirectory) {

        mBaseDirectory = baseDirectory;
    }

    private static boolean mUseFrozenTime = false;
    private static int mCounter = 0;

    public static void startUsingFrozenTime() {

        mUseFrozenTime = true;
        mCounter = 0;
    }

    public static void stopUsingFrozenTime() {

        mUseFrozenTime = false;
        mCounter = 0;
    }

    public static String getPseudoID() {

        String pseudoID = null;

        // Frozen mode yields FROZEN_TIME followed by a per-run counter that restarts at 0, so
        // generated IDs are repeatable. The counter is not synchronized.
        if (mUseFrozenTime) {

            pseudoID = String.valueOf(FROZEN_TIME) + mCounter;

            mCounter ++;
        }

        else {

            // The counter suffix keeps IDs distinct within one millisecond. Concatenating them
            // without a separator can still collide across different milliseconds, for example
            // time …12 with counter 3 and time …1 with counter 23.
            pseudoID = String.valueOf(System.currentTimeMillis()) + getStaticCounter();
        }


        return pseudoID;
    }


    /**
     * Strings containing "://" are tried as URLs first. A failure there, or a plain path, falls
     * back to a file. If that file is missing, the path is resolved against mBaseDirectory when
     * one is set. Any other object type causes a ClassCastException.
     */
    public static InputStream getInputStream(Object unknownObj) throws IOException {
        if (unknownObj instanceof BufferedInputStream) {
            return (InputStream)unknownObj;
        }
        else if (unknownObj instanceof InputStream) {
            BufferedInputStream bis = new BufferedInputStream((InputStream)unknownObj, DEFAULT_BUFFER_SIZE);
            return bis;
        }

        //
        // At this point just assume it's a String.
        //
        String fileOrURL = (String) unknownObj;
        InputStream inStream = null;

        // try to read the input from a URL
        if ( fileOrURL.indexOf( "://" ) != -1 ) {
            try {
                URL url = new URL( fileOrURL );

                // open network file
                inStream = url.openStream();
            } catch ( MalformedURLException e) {
                inStream = null;
            } catch ( IOException e) {
                inStream = null;
            }
        }

        if ( inStream == null) {
            // if reading URL is failed, read from file
            try {
                inStream = new FileInputStream(fileOrURL);
            } catch ( FileNotFoundException e) {
                // seccond try on a different directory...
                if ( mBaseDirectory == null) {
                    throw e;
                }

                inStream = new FileInputStream( new File( mBaseDirectory, fileOrURL ));
            }
        }

        BufferedInputStream bis = new BufferedInputStream(inStream, DEFAULT_BUFFER_SIZE);
        return bis;
    }


    /**
     * This method returns a file or URL object
     * based on te input string
     */
    public static Object getInputObject(String fileOrURL) {
        if (fileOrURL == null) {
            return null;
        }

        Object obj = null;

        if (fileOrURL.indexOf("://") != -1) {
            try {
                obj = new URL(fileOrURL);
            } catch (MalformedURLException e) {
                obj = null;
            }
        }

        if (obj == null) {
            obj = new File(fileOrURL);
            // A relative path that does not exist is rebased onto mBaseDirectory. Whether the
            // rebased file exists is not checked.
            if (!( (File)obj).exists() && mBaseDirectory != null) {
                obj = new File(mBaseDirectory, fileOrURL);
            }
        }

        return obj;
    }


    public static OutputStream getOutputStream(Object unknownObj) throws IOException {
        if (unknownObj instanceof BufferedOutputStream) {
            return (OutputStream)unknownObj;
        }
        else if (unknownObj instanceof OutputStream) {
            BufferedOutputStream bos = new BufferedOutputStream((OutputStream)unknownObj, DEFAULT_BUFFER_SIZE);
            return bos;
        }

        //
        // At this point just assume it's a String.
        //
        FileOutputStream fos = new FileOutputStream((String) unknownObj);
        BufferedOutputStream bos = new BufferedOutputStream(fos, DEFAULT_BUFFER_SIZE);
        return bos;
    }


    /**
     * This method will write the given InputStream
     * to a random, unique filename in the given
     * temp directory. The name of the file will be
     * returned.
     */
    public static String writeInputStreamToRandomFile(InputStream inStream,
                                                      String tmpDir) throws IOException {

        byte[] data = new byte[1024];
        int bytesRead;

        Logger.log("Creating a temporary file in " + tmpDir, 1);

        String tmpFile =
            TmpFile.createTmpFile("pdftemplate", "tmp", tmpDir).getCanonicalPath();


        FileOutputStream fos = null;
        try {

            fos = new FileOutputStream(tmpFile);
            // The caller keeps ownership of inStream, which is not closed here, and of the
            // temporary file, which is not deleted here.
            bytesRead = inStream.read(data);
            while (bytesRead != -1) {
                fos.write(data, 0, bytesRead);
                bytesRead = inStream.read(data);
            }

            fos.flush();
            fos.close();

        }
        finally {
            //the caller is responsible for removing the file
            if (fos != null) {
                try {
                    fos.close();
                }
                catch (Exception e) {
                    //can't do any more here.
                }
            }
        }

        return tmpFile;
    }


    /**
     * Starts at -1, so the first value returned is 0. After reaching Long.MAX_VALUE it wraps to 1,
     * not 0.
     */
    public static synchronized long getStaticCounter() {
        sCounter ++;
        if (sCounter == Long.MAX_VALUE) {
            sCounter = 1;
        }
        return sCounter;
    }


    public static String getObjectRef(int key,
                                      PDFObjectDictionary objectDictionary) {
        return getObjectRef(new Integer(key), objectDictionary);
    }

    /**
     * Builds an "n g R" reference using the reuse (generation) number kept at the same index as
     * the key. A key that is not yet registered gets generation 0.
     */
    public static String getObjectRef(Integer key,
                                      PDFObjectDictionary objectDictionary) {
        Vector objectNumbers = objectDictionary.getObjectNumbers();
        Vector reuseNumbers = objectDictionary.getReuseNumbers();
        Integer reuseNumber = new Integer(0);

        int keyIndex = objectNumbers.indexOf(key);
        if (keyIndex != -1) {
            reuseNumber = (Integer) reuseNumbers.elementAt(keyIndex);
        }
        return key + " " + reuseNumber + " R";
    }

    /**
     * This method appends the object reference for the specified key to the buffer
     * @param buffer buffer
     * @param key key
     * @param objectDictionary object dictionary
     */
    public static void appendObjectRef(StringBuffer buffer,
                                       Integer key,
                                       PDFObjectDictionary objectDictionary) {

        Vector objectNumbers = objectDictionary.getObjectNumbers();
        Vector reuseNumbers = objectDictionary.getReuseNumbers();
        Integer reuseNumber = new Integer(0);

        int keyIndex = objectNumbers.indexOf(key);
        if (keyIndex != -1) {
            reuseNumber = (Integer) reuseNumbers.elementAt(keyIndex);
        }

        buffer.append(key);
        buffer.append(" ");
        buffer.append(reuseNumber);
        buffer.append(" R");
    }


    public static String getFilterValue(int startIdx,
                                        String pdfObject) {

        String filterValue =
            FPUtil.getPDFAttributeValue(startIdx, pdfObject);
        if (filterValue == null) {
            return filterValue;
        }

        int arrayStIdx = filterValue.indexOf('[');
        if (arrayStIdx != -1) {
            int arrayEdIdx = filterValue.indexOf(']');
            // Only the text between '[' and the first ']' is returned. A filter array such as
            // "[/FlateDecode]" yields "/FlateDecode", and a chain of filters comes back as one
            // space-separated string.
            return filterValue.substring(arrayStIdx + 1, arrayEdIdx).trim();
        } else {
            return filterValue.trim();
        }
    }


    public static void cleanObject(int key,
                                   PDFObjectDictionary objectDictionary) {
        cleanObject(new Integer(key), objectDictionary);
    }

    public static void cleanObject(Integer key,
                                   PDFObjectDictionary objectDictionary) {
        cleanObject(key, objectDictionary.getObjectNumbers(),
                    objectDictionary.getAllocFlags(),
                    objectDictionary.getObjectStorage());
    }

    public static void cleanObject(int key,
                                   Vector objectNumbers,
                                   Vector allocFlags,
                                   Hashtable objectStorage) {
        cleanObject(new Integer(key), objectNumbers, allocFlags, objectStorage);
    }

    public static void cleanObject(Integer key,
                                   Vector objectNumbers,
                                   Vector allocFlags,
                                   Hashtable objectStorage) {
        // Frees an object by setting its alloc flag to "f" and blanking its text. The key must
        // already be present in objectNumbers; otherwise indexOf gives -1 and setElementAt throws.
        int keyIndex = objectNumbers.indexOf(key);
        allocFlags.setElementAt("f", keyIndex);
        objectStorage.put(key, "");
    }


    /**
     * Truncates rather than rounds. Example: 12.3456f prints as "12.3456" and becomes "12.34".
     * Values that String.valueOf prints in exponent form, such as 1.0E-5, lose their exponent.
     */
    public static String roundValueToTwoDigits(float value) {
        //Its likely the case that the string
        //will look like abcd.abc so THIS
        //is the way to go. Finish string at
        //the dot + 3 characters
        //If no dot present then return string
        String matrixValue = String.valueOf(value);
        int indexOfDot = matrixValue.indexOf(".");
        if (indexOfDot != -1) {
            if (matrixValue.length() > indexOfDot + 3) {
                matrixValue = matrixValue.substring(0, indexOfDot + 3);
            }
        }

        return matrixValue;
    }


    public static String replace(String s, String f, String r) {
        if (s == null) {
            // A null source, or a null search string, is returned unchanged. A null replacement
            // acts as "", so each match is deleted.
            return s;
        }
        if (f == null) {
            return s;
        }
        if (r == null) {
            r = "";
        }

        // The search restarts after the inserted replacement, so a replacement that contains f is
        // not replaced again. Example: replace("aa", "a", "aa") gives "aaaa".
        int index01 = s.indexOf(f);
        while (index01 != -1) {
            s = s.substring(0, index01) + r + s.substring(index01 + f.length());
            index01 += r.length();
            index01 = s.indexOf(f, index01);
        }

        return s;
    }

    public static String getUncompressedStreamData(Integer key,
                                                   Hashtable objectStorage) {
        // This branch is a debug hook for object 121 and only writes a log line.
        if (key.intValue() == 121) {
            Logger.log("break point", 1);
        }
        String apObject = (String) objectStorage.get(key);
        // The index of "/Filter" is taken from the first occurrence in the whole object text.
        // getFilterValue starts reading 7 characters after it, that is, just past the key.
        int filterStIdx = apObject.indexOf("/Filter");

        if (apObject.indexOf("stream") == -1) {
            return null;
        }


        int lengthOfStream = FormUtil.getLengthOfStream(apObject, objectStorage);
        int startIdxOfStream = FormUtil.getStartIdxOfStream(apObject);

        if (filterStIdx != -1) { //means
            //the object is compressed
            String filterValue = getFilterValue(filterStIdx + 7, apObject);
            // Only FlateDecode is inflated. Any other filter, or an array of filters, falls
            // through and the raw stream bytes are returned.
            if ("/FlateDecode".equals(filterValue)) {
                String compressedData = apObject.substring(startIdxOfStream, startIdxOfStream + lengthOfStream);
                try {


                    // ISO-8859-1 maps each byte to one char and back, so the round trip through
                    // String leaves binary stream data unchanged.
                    String uncompressedData = new String(InflateFilter.inflate(compressedData.
                        getBytes("iso-8859-1")), "iso-8859-1");
                    return uncompressedData;
                }
                catch (UnsupportedEncodingException e) {
                    //do nothing
                }
            }
        }

        return apObject.substring(startIdxOfStream,
                                  startIdxOfStream + lengthOfStream);
    }


    /**
     * This method returns the object key that follows the specified child name,
     * or -1 if the child isn't found or isn't followed by a number.
     * PDF docs can be malformed, for example:
     * xref
     * 15940 0 obj
     * <</Pages 15844 0 R
     * % Documents
     * /DocID14 15758 0 R <<---- invalid reference
     * /DocID16 15774 0 R <<---- invalid reference
     * % Globals
     * /Perform 15870 0 R
     * /Metadata 15882 0 R
     * /Contacts 15828 0 R
     * /Writer 15876 0 R
     * /Calculator 15872 0 R
     * /Aspects 15874 0 R
     * /Audit 15912 0 R
     * /Dashboards 15878 0 R
     * /PageProperties 15896 0 R
     * /AppliedFilters 15914 0 R
     * /Annotation 15902 0 R
     * /HTMLEditor 15830 0 R
     * /UIPreferences 15910 0 R
     * /DefaultTableStyle 15916 0 R
     * % Objects cached:  /DocID14 /DocID16
     * % Type
     * /Type /Catalog
     * >>
     * @param searchStr Source string to search for a childKey
     * @param childName Name of the child to find in the search string
     * @return childObject key
     */
    public static int getChildKey(String searchStr,
                                  String childName) {
        // Returns the first token after the first occurrence of childName. The match is by
        // substring, so "/Pages" also matches inside "/PagesX", and an indirect reference is
        // recognised only because its first token is a number. If the name is the last text in the
        // string, nextToken throws.
        int indexOfChild = searchStr.indexOf(childName);

        if (indexOfChild != -1) {
            //===== Get the StringTokenizer
            StringTokenizer st =
                new StringTokenizer(searchStr.substring(indexOfChild +
                                                        childName.length()));
            String childKeyStr = st.nextToken();
            try {
                return Integer.parseInt(childKeyStr);
            } catch (NumberFormatException e) {
                return -1;
            }


        } else {
            return -1;
        }
    }


    public static Vector getChildrenForArray(String arrayContent) {

        if ( arrayContent == null || arrayContent.equals("") ) {
            return new Vector(1);
        }

        Vector children = new Vector(1);
        StringTokenizer st = new StringTokenizer(arrayContent);
        while (st.hasMoreTokens()) {
            String nextToken = st.nextToken();
            // Expects "n g R" triples. Any other token layout makes parseInt throw, and a short
            // trailing group makes nextToken throw.
            int key = Integer.parseInt(nextToken);
            children.addElement( new Integer(key) );
            //skip the generation number and the "R"
            st.nextToken();
            st.nextToken();
        }
        return children;
    }


    public static int getPageCount(Integer catalogKey, Hashtable objectStorage) {
        String catalogObj = (String)objectStorage.get(catalogKey);
        int pagesKey = getChildKey(catalogObj, "/Pages");
        if (pagesKey != -1) {
            String pagesObj = (String)objectStorage.get(new Integer(pagesKey));
            int indexOfCount = pagesObj.indexOf("/Count");
            // The count is the text from "/Count" up to the next '/' or ">>". Example: "/Count
            // 3/Kids" gives "3".
            int nextAttr = pagesObj.indexOf("/", indexOfCount+6);
            if (nextAttr == -1) {
                nextAttr = pagesObj.indexOf(">>", indexOfCount+6);
            }
            String countStr = pagesObj.substring(indexOfCount + 6, nextAttr);
            StringTokenizer st = new StringTokenizer(countStr);
            if (st.hasMoreTokens()) {
                return Integer.parseInt(st.nextToken());
            }
        }
        return -1;


    }

    public static int getPageCount(PDFParser pdfParser) {
        Hashtable objectStorage = pdfParser.getObjectStorage();
        Integer catalogKey = pdfParser.getRootKey();
        return getPageCount(catalogKey, objectStorage);
    }

    /**
     *   Gets the contents tag for a page
     *   given the page's dictionary entries
     *   contents tag should look like:
     *   /Contents * 0 R
     *   /Contents [* 0 R ...]
     *
     */
    public static String getPageContents(String pageObj,
                                         PDFObjectDictionary objectDictionary) {

        //if its singular, we take the /Content directly
        int singleContent = getChildKey(pageObj, "/Contents");
        if (singleContent != -1) {
            return getObjectRef(singleContent, objectDictionary);
        }
        else {
            int indexOfContents = pageObj.indexOf("/Contents");
            if (indexOfContents != -1) {
                int startArray = pageObj.indexOf("[", indexOfContents+9);
                int endArray = pageObj.indexOf("]", startArray + 1);
                if (startArray != -1 && endArray != -1) {
                    String pageContents = pageObj.substring(startArray + 1, endArray);
                    return pageContents;
                }
            }
        }
        return "";
    }

    /**
     *   This method extracts the children for the page tree
     *   going through the /Kids entry
     */
    public static String getPageTreeChildren(String pagesObj,
                                             PDFObjectDictionary objectDictionary) {
        //if its singular, we take the /Kids directly
        int singleKid = getChildKey(pagesObj, "/Kids");
        if (singleKid != -1) {
            return getObjectRef(singleKid, objectDictionary);
        } else {
            int indexOfKids = pagesObj.indexOf("/Kids");
            if (indexOfKids != -1) {
                int startArray = pagesObj.indexOf("[", indexOfKids+5);
                int endArray = pagesObj.indexOf("]", startArray + 1);
                if (startArray != -1 && endArray != -1) {
                    String pageKids = pagesObj.substring(startArray + 1, endArray);
                    return pageKids;
                }
            }
        }
        return "";
    }


    public static String getResourcesForPage(Integer pageKey,
                                             Hashtable objectStorage) {

        String pageObj = (String)objectStorage.get(pageKey);
        //first try to get the reference...
        //if its singular, we take the /Resources directly
        int resourcesKey = getChildKey(pageObj, "/Resources");
        if (resourcesKey != -1) {
            String resourcesObj = (String)objectStorage.get(new Integer(resourcesKey));
            int startDict = resourcesObj.indexOf("<<");
            int endDict = resourcesObj.lastIndexOf(">>");
            // An indirect resources object is inlined as "/Resources<<...>>", taken from its first
            // "<<" to its last ">>".
            return "/Resources" + resourcesObj.substring(startDict, endDict+2);
        }
        else {

            int indexOfResources = pageObj.indexOf("/Resources");
            // For a direct dictionary, scanning starts just inside the opening "<<". Each nested
            // "<<...>>" pair that opens before the next ">>" is skipped, and the loop stops at the
            // ">>" that closes /Resources. Example: in "<</Font<</F1 5 0 R>>>>", the nested pair
            // is skipped and the outer ">>" is returned.
            int startingPoint = pageObj.indexOf("<<", indexOfResources + 10) + 2;
            int endDict = -1;
            while (true) {
                int startDict = pageObj.indexOf("<<", startingPoint);
                endDict = pageObj.indexOf(">>", startingPoint);
                if (startDict == -1 || endDict < startDict) {
                    break;
                }
                startingPoint = endDict + 2;
            }
            return pageObj.substring(indexOfResources, endDict+2);
        }
    }


    /**
     *   Gets the annotations  tag for a page
     *   given the page's dictionary entries
     *   annotations tag should look like:
     *   /Annots * 0 R
     *   /Annots [* 0 R ...]
     *
     *   returns empty string if page doesn't contain any
     *
     */
    public static String getPageAnnotations(String pageObj,
                                            PDFObjectDictionary objectDictionary) {

        //if there are annotations
        int indexOfAnnots = pageObj.indexOf("/Annots");
        if (indexOfAnnots == -1) {
            return "";
        }

        //if its singular, we take the /Annots directly
        int annotsArrayKey = getChildKey(pageObj, "/Annots");
        Hashtable objectStorage = objectDictionary.getObjectStorage();
        String annotsArray = "";

        if (annotsArrayKey != -1) {
            String annotsArrayObj = (String)objectStorage.get(new Integer(annotsArrayKey));
            //strip it
            int arrayStart = annotsArrayObj.indexOf("[");
            int arrayEnd = annotsArrayObj.indexOf("]");
            annotsArray = annotsArrayObj.substring(arrayStart + 1, arrayEnd);
        }
        else {
            //--- in other words, the array is right below the Annots entry
            int arrayStart = pageObj.indexOf("[", indexOfAnnots + 7);
            int arrayEnd = pageObj.indexOf("]", arrayStart+1);
            annotsArray = pageObj.substring(arrayStart+1, arrayEnd);
        }

        return annotsArray;
    }


    /**
     * This convenience method will extract all the
     * annotation keys for a page.
     */
    public static Vector getAnnotationKeysForPage(Integer templatePageKey,
                                                  PDFObjectDictionary objectDictionary) {

        Hashtable objectStorage = objectDictionary.getObjectStorage();
        String templatePageObj = (String)objectStorage.get(templatePageKey);
        String annotationContents = getPageAnnotations(templatePageObj,
            objectDictionary);
        Vector annotationKeys = getChildrenForArray(annotationContents);

        return annotationKeys;

    }


    public static String getResourceDictionary(String dictName,
                                               String entireObj) {
        //=== Returns the contents of the given dictionary tag (e.g. /Resources)
        //=== found between its << and >>, or null if there is none

        int indexOfResource = entireObj.indexOf(dictName);
        if (indexOfResource != -1) {
            //===== Get the start and end index
            int startOfResource = entireObj.indexOf("<<",
                indexOfResource + dictName.length());
            // The first ">>" after the opening is taken as the end, so a nested dictionary cuts
            // the result short at its own end.
            int endOfResource = entireObj.indexOf(">>", startOfResource + 2);
            if (startOfResource != -1 && endOfResource != -1) {
                return entireObj.substring(startOfResource + 2, endOfResource);
            }
        }
        return null;
    }


    public static double [] getRectBounds(Integer key, Hashtable objectStorage) {
        //for easier initialization, we'll start with a string
        String rectObj = (String)objectStorage.get(key);
        int rectChildKey = getChildKey(rectObj, "/Rect");
        String rectContent = null;
        if (rectChildKey != -1) {
            String rectChildObj = (String)objectStorage.get(new Integer(rectChildKey));
            int startRect = rectChildObj.indexOf("[");
            int endRect = rectChildObj.indexOf("]", startRect+1);
            rectContent= rectChildObj.substring(startRect+1, endRect);
        } else {
            int indexOfRect = rectObj.indexOf("/Rect");
            int startRect = rectObj.indexOf("[", indexOfRect + 5);
            int endRect = rectObj.indexOf("]", startRect+1);
            rectContent = rectObj.substring(startRect + 1, endRect);
        }
        double [] rect = new double [4];
        StringTokenizer st = new StringTokenizer(rectContent);
        rect[0] = Double.valueOf(st.nextToken()).doubleValue();
        rect[1] = Double.valueOf(st.nextToken()).doubleValue();
        rect[2] = Double.valueOf(st.nextToken()).doubleValue();
        rect[3] = Double.valueOf(st.nextToken()).doubleValue();

        return rect;
    }


    public static Vector getRectBoundsForKeys(Vector aBunchOfKeys,
                                              PDFObjectDictionary objectDictionary) {
        Hashtable objectStorage = objectDictionary.getObjectStorage();
        Vector aBunchOfRects = new Vector(1);
        for (int i = 0; i < aBunchOfKeys.size(); i++) {
            Integer aKey = (Integer)aBunchOfKeys.elementAt(i);
            aBunchOfRects.addElement(getRectBounds(aKey, objectStorage));
        }
        return aBunchOfRects;
    }


    /**
     * This method removes the /XObject dictionary from the /Resources
     * entry, in case it exists
     */
    public static String removeXObject(String resourcesEntry) {
        //find the index of xobjects
        int indexOfXObj = resourcesEntry.indexOf("/XObject");
        if (indexOfXObj != -1) {
            // The first ">>" after /XObject ends the removed entry. This is correct only when the
            // XObject dictionary itself contains no nested dictionary.
            int endDict = resourcesEntry.indexOf(">>", indexOfXObj + 8);
            if (endDict != -1) {
                String head = resourcesEntry.substring(0, indexOfXObj);
                String tail = resourcesEntry.substring(endDict + 2);
                return head + tail;
            }
        }
        return resourcesEntry;
    }


    /**
     * This method replaces the ProcSet dict
     * for the given resources entry with the
     * used one.
     * If there is no procset, then we'll add one
     */
    public static String replaceProcSet(String resourcesEntry) {
        //find the index of the procset
        int indexOfProcSet = resourcesEntry.indexOf("/ProcSet");
        if (indexOfProcSet != -1) {
            int endArray = resourcesEntry.indexOf("]", indexOfProcSet + 8);
            if (endArray != -1) {
                String head = resourcesEntry.substring(0, indexOfProcSet);
                String tail = resourcesEntry.substring(endArray+1);
                return head + DUMMY_PROCSET + tail;
            }
            return resourcesEntry;
        }
        else {
            //if there was no procSet
            int insertionPoint = resourcesEntry.indexOf("<<") + 2;
            StringBuffer resourcesBuffer = new StringBuffer(resourcesEntry);
            resourcesBuffer = VersionUtil.replace(resourcesBuffer,
                                                  insertionPoint,
                                                  insertionPoint,
                                                  DUMMY_PROCSET);
            return resourcesBuffer.toString();
        }
    }


    /**
     * This method transforms the given point [x,y] using
     * the provided transformation matrix [a,b,c,d,e,f]
     * The outcome is a float array [x2, y2]
     */
    public static float[] transformPoint(float[] p, float[] tm) {
        float[] p2 = new float[2];
        //           | a, b, 0 |
        //[x2, y2] = | c, d, 0 |x [x1, y1, 1]
        //           | e, f, 1 |
        p2[0] = tm[0]*p[0] + tm[2]*p[1] + tm[4];
        p2[1] = tm[1]*p[0] + tm[3]*p[1] + tm[5];
        return p2;
    }


    /**
     * This method returns the corner points for
     * a given rectangle, which is defined by the
     * diagonal.
     * The order in which the points are returned is the following:
     * P1 = [x1, y1]
     * P2 = [x1, y2]
     * P3 = [x2, y1]
     * P4 = [x2, y2]
     */
    public static Vector getFourCorners(double[] rect) {
        Vector corners = new Vector(4);
        float[] c1 = new float[2];
        float[] c2 = new float[2];
        float[] c3 = new float[2];
        float[] c4 = new float[2];
        c1[0] = (float)rect[0]; c1[1] = (float)rect[1];
        c2[0] = (float)rect[0]; c2[1] = (float)rect[3];
        c3[0] = (float)rect[2]; c3[1] = (float)rect[1];
        c4[0] = (float)rect[2]; c4[1] = (float)rect[3];
        corners.addElement(c1);
        corners.addElement(c2);
        corners.addElement(c3);
        corners.addElement(c4);
        return corners;
    }


    /**
     * This method returns the rectangle bounded
     * by the given 2 corner points of what would be a
     * diagonal. The rect order is : [x1, y1, x2, y2]
     */
    public static double[] getRectBoundsForCorners(float[] p1,
                                                   float[] p2) {
        //rect will be [x1, y1, x2, y2]
        double[] result = new double[4];
        result[0] = Math.min(p1[0], p2[0]);
        result[1] = Math.min(p1[1], p2[1]);

        result[2] = Math.max(p1[0], p2[0]);
        result[3] = Math.max(p1[1], p2[1]);

        return result;
    }


    /**
     * This method adds the given annotations to the page's
     * list of /Annots.
     * The method also transforms the rects for each given key (which should
     * be the same as original) using the transform matrix provided
     * @param pageKey Page key
     * @param annotations contains the list of annotation pdf integer keys
     * @param objectDictionary object dictionary
     */
    public static void addAnnotationsToPage(Integer pageKey,
                                            Vector annotations,
                                            float[] transformationMatrix,
                                            PDFObjectDictionary objectDictionary) {
        Hashtable objectStorage = objectDictionary.getObjectStorage();
        Vector objectNumbers = objectDictionary.getObjectNumbers();
        String pageObj = (String)objectStorage.get(pageKey);
        // The /Annots entry is resolved before any copies are added, so that pageObj still matches
        // storage.
        int annotsKey = getChildKey(pageObj, "/Annots");
        StringBuffer newAnnotBuffer = new StringBuffer();
        for (int i=0; i < annotations.size(); i++) {
            Integer annotKey = (Integer)annotations.elementAt(i);
            String annotContents = (String)objectStorage.get(annotKey);
            StringBuffer annotBuffer = new StringBuffer(annotContents);
            // The copy's key is predicted as one past the last object number, before
            // FormUtil.addNewObject is called. The reference written into /Annots depends on
            // addNewObject assigning exactly that key.
            int lastKey = ((Integer)objectNumbers.lastElement()).intValue();
            int annotCopyKey = lastKey + 1;

            //transform the rect using the given transformation matrix
            //first, get the bounds
            double [] rectBounds = getRectBounds(annotKey, objectStorage);

            //transform p1:[x1y1] and p2:[x2y2]
            float [] p1 = new float[2];
            float [] p2 = new float[2];
            p1[0] = (float)rectBounds[0]; p1[1] = (float)rectBounds[1];
            p2[0] = (float)rectBounds[2]; p2[1] = (float)rectBounds[3];
            // Only two opposite corners are transformed. This works for scales and translations.
            // Under a rotation or skew, the other two corners can fall outside the box built from
            // these two.
            p1 = transformPoint(p1, transformationMatrix);
            p2 = transformPoint(p2, transformationMatrix);
            //gets the rect bounds enclosed within p1 and p2
            rectBounds = getRectBoundsForCorners(p1, p2);
            StringBuffer rectBuffer = new StringBuffer("/Rect [");
            for (int j=0; j<4; j++ ) {
                rectBuffer.append(roundValueToTwoDigits((float)rectBounds[j]));
                rectBuffer.append(" ");
            }
            rectBuffer.append("]");

            //replace the rect entry with new
            //multiplied by the trans matrix
            int indexOfRect = annotContents.indexOf("/Rect");
            // The old /Rect ends after its ']'. If there is none, it ends at the next '/' or ">>".
            int endOfRect = annotContents.indexOf("]", indexOfRect+5);
            if (endOfRect != -1) {
                endOfRect++;
            } else {
                endOfRect = annotContents.indexOf("/", indexOfRect+5);
            }
            if (endOfRect == -1) {
                endOfRect = annotContents.indexOf(">>", indexOfRect+5);
            }
            annotBuffer = VersionUtil.replace(annotBuffer, indexOfRect,
                                              endOfRect, rectBuffer.toString());

            FormUtil.addNewObject(annotBuffer.toString(), objectDictionary);
            //the copy was added as a new object under annotCopyKey
            String annotRef = getObjectRef(annotCopyKey, objectDictionary);
            newAnnotBuffer.append(annotRef);
            newAnnotBuffer.append(" ");
        }

        //=== At this point have the array of annotRefs
        //===  check if we need to create the array
        if (annotsKey != -1) {
            String annotsObj = (String)objectStorage.get(new Integer(annotsKey));
            StringBuffer annotsBuffer = new StringBuffer(annotsObj);
            //Finds the index of the leading bracket +1 and appends the refs
            int insertionPoint = annotsObj.indexOf("[") + 1;
            annotsBuffer = VersionUtil.replace(annotsBuffer, insertionPoint,
                                               insertionPoint,
                                               newAnnotBuffer.toString());
            objectStorage.put(new Integer(annotsKey), annotsBuffer.toString());

        } else {
            StringBuffer pageBuffer = new StringBuffer(pageObj);

            //There's a chance that there ARE annotations but that the
            ///Annots array is a direct object.
            int indexOfAnnots = pageObj.indexOf("/Annots");
            if (indexOfAnnots != -1) {
                int insertionPoint = pageObj.indexOf("[", indexOfAnnots) + 1;
                pageBuffer = VersionUtil.replace(pageBuffer, insertionPoint,
                                               insertionPoint,
                                               newAnnotBuffer.toString());
                objectStorage.put(pageKey, pageBuffer.toString());
            }
            else {
                //now we will add the /Annots tag
                //either after for contents, or right before
                //the dict closing
                int indexOfContents = pageObj.indexOf("/Contents");
                // With no /Annots, a new array is inserted before the entry that follows
                // /Contents, or before ">>" if nothing follows.
                int nextAttrIndex = pageObj.indexOf("/", indexOfContents + 9);
                if (nextAttrIndex == -1) {
                    nextAttrIndex = pageObj.indexOf(">>", indexOfContents + 9);
                }
                String annotContents = "/Annots [" + newAnnotBuffer.toString() + "]";
                pageBuffer = VersionUtil.replace(pageBuffer, nextAttrIndex,
                                               nextAttrIndex, annotContents);
                objectStorage.put(pageKey, pageBuffer.toString());
            }
        }
    }



    /**
     * This method appends/prepends the current page
     * contents with the given new content
     * (The new content should have already been
     * inserted into the pdf file)
     * @param pageKey Key for the page to update
     * @param newContentKey the new object that points to the new content
     * @param append should the new content be added after the existing one or before
     * @param objectDictionary object dictionary to update
     */
    public static void addContentToPage(Integer pageKey,
                                        Integer newContentKey,
                                        boolean append,
                                        PDFObjectDictionary objectDictionary) {
        Hashtable objectStorage = objectDictionary.getObjectStorage();
        String pageObj = (String)objectStorage.get(pageKey);
        StringBuffer pageBuffer = new StringBuffer(pageObj);

        //This should be easy now...
        //We need to check to see if there is a contentKey
        //already and if not, then we'll need to do the array
        //thing.
        //If there is, however, we can just modify the content
        //object so it incorporates the fragment
        int contentsKey = getChildKey(pageObj, "/Contents");
        if (contentsKey != -1) {
            //this means that the content is just a reference...
            String contentsObj = (String)objectStorage.get(new Integer(contentsKey));
            if (contentsObj.indexOf("stream")!= -1) {
                //just append to /Contents the the newContent request
                //we do this by creating an array in place of /Contents
                //and swapping the 2 values
                int indexOfContents = pageObj.indexOf("/Contents");

                int startPoint = indexOfContents+9;
                // The old single reference is taken to end at the first 'R' after "/Contents". It
                // is replaced by a two-element array, whose order depends on append.
                int endPoint = pageObj.indexOf("R", startPoint) + 1;
                StringBuffer newContents = new StringBuffer();

                String contentStreamRef = getObjectRef(newContentKey, objectDictionary);
                String contentRef = getObjectRef(contentsKey, objectDictionary);

                if (append) {
                    newContents.append("[");
                    newContents.append(contentRef);
                    newContents.append(" ");
                    newContents.append(contentStreamRef);
                    newContents.append("]");
                } else {
                    newContents.append("[");
                    newContents.append(contentStreamRef);
                    newContents.append(" ");
                    newContents.append(contentRef);
                    newContents.append("]");
                }

                pageBuffer = VersionUtil.replace(pageBuffer, startPoint,
                                               endPoint,
                                               newContents.toString());
            } else {
                // Here the /Contents reference points to an array object rather than a stream. The
                // new reference is inserted inside that array object, and the page itself is left
                // unchanged, which is why the method returns early.
                StringBuffer contentsBuffer = new StringBuffer(contentsObj);
                int insertionPoint = 0;

                String contentStreamRef = getObjectRef(newContentKey, objectDictionary);

                if (append) {
                    contentStreamRef = " " + contentStreamRef;
                    // Appending inserts just before ']'. Prepending inserts just after '['.
                    insertionPoint = contentsObj.indexOf("]");
                } else {
                    contentStreamRef = contentStreamRef +" ";
                    insertionPoint = contentsObj.indexOf("[") + 1;
                }
                contentsBuffer = VersionUtil.replace(contentsBuffer, insertionPoint,
                                                   insertionPoint,
                                                   contentStreamRef);
                objectStorage.put(new Integer(contentsKey), contentsBuffer.toString());
                return;

            }


        }
        else {
            //we need to add some stuff at the beggining of the contents
            //right after /Contents
            int indexOfContents = pageObj.indexOf("/Contents");
            // /Contents is a direct array on the page, so the reference is inserted in place. If
            // there is no /Contents at all, the indexes are -1 and the insert goes at the wrong
            // offset.
            int startArray = pageObj.indexOf("[", indexOfContents+9);
            int endArray = pageObj.indexOf("]", startArray + 1);
            int insertionPoint = 0;
            String contentStreamRef = null;
            if (append) {
                insertionPoint = endArray;
                contentStreamRef = " " + getObjectRef(newContentKey, objectDictionary);
            }
            else {
                insertionPoint = startArray+1;
                contentStreamRef = getObjectRef(newContentKey, objectDictionary) + " ";
            }

            pageBuffer = VersionUtil.replace(pageBuffer, insertionPoint,
                    insertionPoint,
                    contentStreamRef);



        }

        //now, update the page object
        objectStorage.put(pageKey, pageBuffer.toString());
    }



    /**
     * This method returns all the content keys
     * for the given page dict.
     * These references are gotten right out of the /Contents attribute
     * and are not interpreted in any way.
     * That is, these are keys either of a single stream
     * or of an array of streams.
     * If there is no /Contents attribute, then the Vector is empty.
     * @param pageKey Key for the page we want
     */
    public static Vector getContentsForPage(Integer pageKey,
                                            PDFObjectDictionary objectDictionary) {
        Hashtable objectStorage = objectDictionary.getObjectStorage();
        String pageObj = (String)objectStorage.get(pageKey);
        String pageContents = getPageContents(pageObj, objectDictionary);
        Vector pageChildren = getChildrenForArray(pageContents);

        return pageChildren;
    }


    /**
     * This method will remove the contents of
     * a page by marking each content object as free
     * and clearing its storage
     */
    public static void removePageContents(Integer pageKey,
                               PDFObjectDictionary objectDictionary) {

        Vector pageChildren = getContentsForPage(pageKey, objectDictionary);
        for (int i=0; i < pageChildren.size(); i++) {
            Integer childKey = (Integer)pageChildren.elementAt(i);
            cleanObject(childKey, objectDictionary);
        }

    }



    /**
     * Re-parents every page directly under the catalog's /Pages tree and rewrites its /Kids in
     * document order. /Count is not touched here. Intermediate trees stay in storage but are no
     * longer referenced from this tree.
     */
    public static void flattenPages(Integer catalogKey,
                             PDFObjectDictionary objectDictionary) {
         Hashtable objectStorage = objectDictionary.getObjectStorage();
         Vector pageKeys = FormUtil.getPageKeys(catalogKey,
                                                objectStorage);
         String catalogObj = (String)objectStorage.get(catalogKey);
         int firstPageTree = getChildKey(catalogObj, "/Pages");
         if (firstPageTree != -1) {
             //get to first page tree
             String pageTreeObj = (String)objectStorage.get(new Integer(firstPageTree));
             StringBuffer pageTreeBuffer = new StringBuffer(pageTreeObj);
             //=== The pages might have references to parent page trees...
             //=== Make them direct references to the first page tree
             StringBuffer pageTreeChildrenBuffer = new StringBuffer();
             for (int i=0; i < pageKeys.size(); i++) {
                 Integer childPageKey = (Integer)pageKeys.elementAt(i);
                 //==== Updating the Parent key for this Page
                 String childPageObj = (String)objectStorage.get(childPageKey);
                 StringBuffer childPageBuffer = new StringBuffer(childPageObj);
                 int indexOfParent = childPageObj.indexOf("/Parent");
                 // The old /Parent entry runs up to the next '/' or ">>". It is replaced by a
                 // reference to the root tree.
                 int nextAttrIndex = childPageObj.indexOf("/", indexOfParent + 7);
                 if (nextAttrIndex == -1) {
                     nextAttrIndex = childPageObj.indexOf(">>", indexOfParent + 7);
                 }
                 childPageBuffer = VersionUtil.replace(childPageBuffer, indexOfParent,
                                                       nextAttrIndex,
                                                       "/Parent " + getObjectRef(
                     firstPageTree, objectDictionary));
                 objectStorage.put(childPageKey, childPageBuffer.toString());
                 //===== Update the Kids of the PageTree object at catalog
                 String contentRef = getObjectRef(childPageKey, objectDictionary);
                 pageTreeChildrenBuffer.append(contentRef);
                 // References are space-separated with no trailing space.
                 if (i != pageKeys.size() - 1) {
                     pageTreeChildrenBuffer.append(" ");
                 }
             }
             int indexOfKids = pageTreeObj.indexOf("/Kids");
             //--- Get the start index of Array
             int startArray = pageTreeObj.indexOf("[", indexOfKids + 5);
             int endArray = -1;
             if (startArray != -1) {
                 endArray = pageTreeObj.indexOf("]", startArray + 1);
             } else {
                 startArray = indexOfKids;
                 endArray = pageTreeObj.indexOf("/", startArray + 1);
             }
             pageTreeBuffer = VersionUtil.replace(pageTreeBuffer, startArray + 1,
                                                  endArray,
                                                  pageTreeChildrenBuffer.toString());
             //--- Do not forget to replace the existing one
             objectStorage.put(new Integer(firstPageTree),
                               pageTreeBuffer.toString());
         }
     }



    /**
     * This method removes the set of pages given by the
     * given Vector. It is pretty smart and will adjust
     * the page tree accordingly
     */
    public static void removePages(Vector pageKeys,
                                   PDFObjectDictionary objectDictionary) {

        if (pageKeys.isEmpty()) {
            return;
        }

        //first let's make sure they all belong to the same
        //page tree
        Hashtable objectStorage = objectDictionary.getObjectStorage();
        Integer firstPage = (Integer)pageKeys.firstElement();
        String firstPageObj = (String)objectStorage.get(firstPage);
        // Pages are batch-removed only when all of them share one direct /Parent. Otherwise each
        // page is removed separately through removePagesSafely, which also fixes the counts of
        // nested trees.
        int pageTreeKey = getChildKey(firstPageObj, "/Parent");
        for (int i=1; i < pageKeys.size(); i++) {
            Integer page = (Integer)pageKeys.elementAt(i);
            String pageObj = (String)objectStorage.get(page);
            int currentParentKey = getChildKey(pageObj, "/Parent");
            if (pageTreeKey != currentParentKey) {
                //if we get here, that means that its not safe to do a delete
                //of the selected pages in one shot.
                removePagesSafely(pageKeys, objectDictionary);
                return;
            }
        }

        //at this point, we have established that
        //all pages are contained within the same page tree
        //(direct parent at least)
        //first get the existing list of  kids
        String pageTreeObj = (String)objectStorage.get(new Integer(pageTreeKey));
        StringBuffer pageTreeBuffer = new StringBuffer(pageTreeObj);
        String pageTreeChildrenObj = getPageTreeChildren(pageTreeObj,
            objectDictionary);
        Vector pageTreeChildren = getChildrenForArray(pageTreeChildrenObj);

        //now, remove the page keys
        for (int i=0; i < pageKeys.size(); i++) {
            Integer pageKey = (Integer)pageKeys.elementAt(i);
            //remove the contents for those
            removePageContents(pageKey, objectDictionary);
            pageTreeChildren.removeElement(pageKey);
            cleanObject(pageKey, objectDictionary);
        }

        //now, reconstruct the kids array
        StringBuffer pageTreeChildrenBuffer = new StringBuffer();
        for (int i=0; i < pageTreeChildren.size(); i++) {
            Integer childKey = (Integer)pageTreeChildren.elementAt(i);
            String objectRef = getObjectRef(childKey, objectDictionary);
            pageTreeChildrenBuffer.append(objectRef);
            if (i != pageTreeChildren.size() -1) {
                pageTreeChildrenBuffer.append(" ");
            }
        }
        int indexOfKids = pageTreeObj.indexOf("/Kids");
        //--- Get the start index of Array
        int startArray = pageTreeObj.indexOf("[", indexOfKids+5);
        int endArray = -1;
        if (startArray != -1) {
            endArray = pageTreeObj.indexOf("]", startArray + 1);
        } else {
            startArray = indexOfKids;
            endArray = pageTreeObj.indexOf("/", startArray+1);
        }


        // The replacement starts at startArray + 1, so the '[' is kept. When /Kids is not an
        // array, startArray is the index of "/Kids" and the replacement begins one character into
        // the key name.
        pageTreeBuffer = VersionUtil.replace(pageTreeBuffer, startArray + 1,
                                                 endArray,
                                                 pageTreeChildrenBuffer.toString());
        //At this point, we have to re do the page count as well
        pageTreeObj = pageTreeBuffer.toString();
        int indexOfCount = pageTreeObj.indexOf("/Count");
        int endIndex = pageTreeObj.indexOf("/", indexOfCount + 6);
        if (endIndex == -1) {
            endIndex = pageTreeObj.indexOf(">>", indexOfCount + 6);
        }
        // /Count is set to the number of remaining direct kids. That equals the page count only
        // when the kids are all leaf pages, as after flattenPages.
        pageTreeBuffer = VersionUtil.replace(pageTreeBuffer, indexOfCount,endIndex,
                                             "/Count " + pageTreeChildren.size());

        //at this point, we SHOULD be ready to go with it
        //we now re-set the page tree object
        objectStorage.put(new Integer(pageTreeKey), pageTreeBuffer.toString());
        decrementAncestorCounts(pageTreeObj, pageKeys.size(), objectStorage);

    }

    /**
     * This method removes the given pages that could be
     * contained within any page tree
     * It is the most versatile but potentialy
     * difficult to handle method
     */
    public static void removePagesSafely(Vector pageKeys,
                                         PDFObjectDictionary objectDictionary) {

        for (int i=0; i < pageKeys.size(); i++) {
            Integer pageKey = (Integer)pageKeys.elementAt(i);
            removePage(pageKey, objectDictionary);
        }
    }


    /**
     * This method will remove a page and its contents
     * from the pdf file and do the necessary updating
     * to its page tree. If there are no children
     * left in the page tree (form the removal) then
     * that page tree is removed
     * and the same logic is applied to the parent
     * of the removed tree (which can be a page tree itself)
     * This means that sometimes the work is easier to do
     * because this method is called recursively...
     */
     public static void removePage(Integer pageKey,
                                   PDFObjectDictionary objectDictionary) {

         Hashtable objectStorage = objectDictionary.getObjectStorage();
         String pageObj = (String)objectStorage.get(pageKey);
         // Page tree objects carry "/Pages" as their /Type value, while page objects do not.
         // Content streams are freed only for pages.
         int indexOfPages = pageObj.indexOf("/Pages");
         //indexOfPages will be -1 only if its a page...
         if (indexOfPages == -1) {
            removePageContents(pageKey, objectDictionary);
         }
         int pageTreeKey = getChildKey(pageObj, "/Parent");

         if (pageTreeKey != -1) {

             String pageTreeObj = (String)objectStorage.get(new Integer(pageTreeKey));
             StringBuffer pageTreeBuffer = new StringBuffer(pageTreeObj);
             String pageTreeChildrenObj = getPageTreeChildren(pageTreeObj,
                 objectDictionary);
             Vector pageTreeChildren = getChildrenForArray(pageTreeChildrenObj);

             //now, remove the page keys
             pageTreeChildren.removeElement(pageKey);
             //now, check that there are still kids
             int pageTreeChildrenCount = pageTreeChildren.size();
             // Once the parent is left with no kids, the parent itself is removed recursively.
             // Removing the tree climbs upward through its own /Parent, so whole empty branches
             // are cleared. Removal stops at the root tree, because it has no /Parent.
             if (pageTreeChildrenCount == 0) {
                 //no kids left: remove the page and then
                 //the page tree itself
                 cleanObject(pageKey, objectDictionary);
                 removePage(new Integer(pageTreeKey), objectDictionary);
             } else {
                 //first get the children object
                 StringBuffer pageTreeChildrenBuffer =
                     new StringBuffer(pageTreeChildrenObj);
                 //first, try with reference
                 String childRef = getObjectRef(pageKey, objectDictionary);
                 // Finds the reference text inside the kids string. A match at position 0 is
                 // accepted as is. Any later match must be preceded by whitespace, which stops "5
                 // 0 R" from matching inside "15 0 R". If no match is found, indexOf returns -1
                 // and the replace below is given a negative start.
                 int indexOfChildRef = pageTreeChildrenObj.indexOf(childRef);
                 if (indexOfChildRef > 0) {
                     while (true) {
                         char previousChar = pageTreeChildrenObj.charAt(
                             indexOfChildRef - 1);
                         //if its not a white space, then we try to find another
                         //reference
                         if (Character.isWhitespace(previousChar)) {
                             break;
                         }
                         // Moves past the false match and searches again. If no
                         // whitespace-preceded match exists, indexOf returns -1 and charAt(-2)
                         // throws.
                         indexOfChildRef = pageTreeChildrenObj.indexOf(childRef,
                             indexOfChildRef + childRef.length());
                     }
                 }


                 pageTreeChildrenBuffer = VersionUtil.replace(pageTreeChildrenBuffer,
                     indexOfChildRef,
                     indexOfChildRef +
                     childRef.length(), "");
                 pageTreeChildrenObj = pageTreeChildrenBuffer.toString().trim();

                 int indexOfKids = pageTreeObj.indexOf("/Kids");
                 //--- Get the start index of Array
                 int startArray = pageTreeObj.indexOf("[", indexOfKids + 5);
                 int endArray = -1;
                 if (startArray != -1) {
                     endArray = pageTreeObj.indexOf("]", startArray + 1);
                 } else {
                     startArray = indexOfKids;
                     endArray = pageTreeObj.indexOf("/", startArray + 1);
                 }
                 pageTreeBuffer = VersionUtil.replace(pageTreeBuffer,
                     startArray + 1,
                     endArray,
                     pageTreeChildrenObj);
                 //we set this new object
                 pageTreeObj = pageTreeBuffer.toString();
                 int indexOfCount = pageTreeObj.indexOf("/Count");
                 int nextAttr = pageTreeObj.indexOf("/", indexOfCount + 6);
                 if (nextAttr == -1) {
                     nextAttr = pageTreeObj.indexOf(">>", indexOfCount + 6);
                 }
                 String countStr = pageTreeObj.substring(indexOfCount + 6,
                     nextAttr);
                 // The existing count is decremented rather than recomputed, because /Count on an
                 // intermediate tree counts leaf pages under it, not direct kids.
                 int currentCount = Integer.parseInt(countStr.trim());
                 currentCount --;
                 pageTreeBuffer = VersionUtil.replace(pageTreeBuffer, indexOfCount,
                                                      nextAttr,
                                                      "/Count " + currentCount);

                 //we now re-set the page tree object
                 objectStorage.put(new Integer(pageTreeKey),
                                   pageTreeBuffer.toString());
                 decrementAncestorCounts(pageTreeObj, 1, objectStorage);
                 cleanObject(pageKey, objectDictionary);


             }
         }

     }

     /**
      * Takes the removed pages off the /Count of every page tree above the given one, up to the
      * root, since each of them counts the leaf pages under it.
      */
     private static void decrementAncestorCounts(String pageTreeObj, int removedPages,
                                                 Hashtable objectStorage) {
         int ancestorKey = getChildKey(pageTreeObj, "/Parent");
         while (ancestorKey != -1) {
             String ancestorObj = (String)objectStorage.get(new Integer(ancestorKey));
             int indexOfCount = ancestorObj.indexOf("/Count");
             int nextAttr = ancestorObj.indexOf("/", indexOfCount + 6);
             if (nextAttr == -1) {
                 nextAttr = ancestorObj.indexOf(">>", indexOfCount + 6);
             }
             int count = Integer.parseInt(ancestorObj.substring(indexOfCount + 6, nextAttr).trim());
             objectStorage.put(new Integer(ancestorKey),
                               VersionUtil.replace(new StringBuffer(ancestorObj), indexOfCount, nextAttr,
                                                   "/Count " + (count - removedPages)).toString());
             ancestorKey = getChildKey(ancestorObj, "/Parent");
         }
     }

     /**
      * Follows the last entry of each /Kids array down to a leaf. The array is tokenized as "n g
      * R" triples, so stopping two tokens short of the end leaves the object number of the last
      * kid in lastPageObjectNumber. Example: "3 0 R 7 0 R" has 6 tokens, the loop reads 4 of them,
      * and the last one read is "7". Recursion ends at an object with no "/Pages" text, which is
      * returned as the page.
      */
     private static String getLastPageObject(int pageTreeObjectNumber,
                                             Hashtable objectStorage) {
         String pageTree = (String)objectStorage.get( pageTreeObjectNumber);
         int indexOfPages = pageTree.indexOf("/Pages");
         if( indexOfPages > -1 ) {
             int indexOfKids = pageTree.indexOf("/Kids");
             if( indexOfKids != -1 ) {
                 //--- Get the start index of Array
                 int startArray = pageTree.indexOf("[", indexOfKids + 5);
                 int endArray = pageTree.indexOf("]", startArray + 1);
                 if( startArray != -1 && endArray != -1 ) {
                     String pageKids = pageTree.substring( startArray + 1 , endArray );
                     StringTokenizer st = new StringTokenizer( pageKids );
                     int tokenCount =  st.countTokens();
                     String lastPageObjectNumber = null;
                     // Reading tokenCount - 2 tokens stops on the object number of the final
                     // triple. An empty /Kids array leaves lastPageObjectNumber null, and parseInt
                     // then throws.
                     for( int i = 0; i < tokenCount - 2 ; i++ ) {
                         lastPageObjectNumber = st.nextToken();
                     }
                     return getLastPageObject( Integer.parseInt( lastPageObjectNumber ), objectStorage);
                 }

             }

         }
         return pageTree;
     }


    /**
     * Returns the entry from its name up to the next '/' or, failing that, ">>". This only works
     * for values that contain no '/' of their own, such as numbers, arrays of numbers and indirect
     * references.
     */
    private static String getDictionaryEntry(String entryName, String dictionaryObject) {
        int startIndex = dictionaryObject.indexOf(entryName);
        int endIndex = dictionaryObject.indexOf("/", startIndex+entryName.length());
        if( endIndex == -1) {
            endIndex = dictionaryObject.indexOf(">>", startIndex+entryName.length());
        }
        return dictionaryObject.substring(startIndex, endIndex);
    }

    private static void modifyPagesObject(int pagesObjectKey,
                                          int blankPageKey,
                                          Hashtable objectStorage) {
        String pagesObject = (String)objectStorage.get(new Integer(pagesObjectKey));
        StringBuffer pagesObjectBuffer = new StringBuffer(pagesObject);

        //add the blank page key in kids array
        int indexOfKids = pagesObject.indexOf("/Kids");
        // Appends the new reference just before the closing ']' of /Kids. It assumes /Kids is a
        // direct array inside this object.
        int indexOfEndArray = pagesObject.indexOf("]", indexOfKids+5);
        String blankPageReference = String.valueOf(blankPageKey) + " 0 R";
        pagesObjectBuffer = VersionUtil.replace(pagesObjectBuffer,
                                   indexOfEndArray,indexOfEndArray, " " + blankPageReference);


        //extract the page count and increment it by 1
        pagesObject = pagesObjectBuffer.toString();
        int indexOfCount = pagesObject.indexOf("/Count");
        int indexOfEndCount = pagesObject.indexOf("/", indexOfCount+6);
        if( indexOfEndCount == -1) {
            indexOfEndCount = pagesObject.indexOf(">>", indexOfCount+6);
        }
        int count = Integer.parseInt(pagesObject.substring(indexOfCount+6,indexOfEndCount).trim());
        ++count;
        // Only the number after "/Count" is replaced, and a leading space is kept so it does not
        // run into the key. Example: "/Count 4/Kids" becomes "/Count 5/Kids".
        pagesObjectBuffer = VersionUtil.replace(pagesObjectBuffer, indexOfCount+6, indexOfEndCount, " " + String.valueOf(count));

        //update the object at pagesObjectKey number
        objectStorage.put(new Integer(pagesObjectKey), pagesObjectBuffer.toString());
    }


    public static void addOneBlankPage(PDFParser pdfParser) {
        //Get the last page object in flat page tree
        Integer catalogKey = pdfParser.getRootKey();
        Hashtable objectStorage = pdfParser.getObjectStorage();
        String catalogObj = (String)objectStorage.get(catalogKey);
        int pageTreeObjectNumber = getChildKey(catalogObj, "/Pages");
        String lastPageObject = getLastPageObject(pageTreeObjectNumber, objectStorage);

        //now, insert a new page object, cloned from last one
        PDFObjectDictionary objectDictionary = pdfParser.getPDFObjectDictionary();
        Vector objectNumbers = objectDictionary.getObjectNumbers();
        // New object numbers are taken as one past the last entry of objectNumbers. This holds
        // only while that vector stays in ascending order and its last element is the highest
        // number in use.
        int blankPageKey = ((Integer)objectNumbers.lastElement()).intValue() + 1;
        // The returned text runs from "/Parent" up to the next '/', so it includes the reference,
        // for example "/Parent 12 0 R". The tokenizer below depends on that layout.
        String parentReference = getDictionaryEntry("/Parent", lastPageObject);
        StringBuffer blankPageObjectBuffer = new StringBuffer();
        blankPageObjectBuffer.append(String.valueOf(blankPageKey) + " 0 obj\n");
        blankPageObjectBuffer.append("<<");
        // Each entry is copied verbatim up to the next '/' or ">>". If the last page has no
        // /Rotate, indexOf returns -1 and the substring starts at the wrong position, so every
        // page this is cloned from must carry all three keys.
        blankPageObjectBuffer.append(getDictionaryEntry("/MediaBox", lastPageObject));
        blankPageObjectBuffer.append(getDictionaryEntry("/Parent", lastPageObject));
        blankPageObjectBuffer.append(getDictionaryEntry("/Rotate", lastPageObject));
        blankPageObjectBuffer.append("/Resources<<>>/Type/Page>>\n");
        blankPageObjectBuffer.append("endobj\n");

        //add ths new object to the objectStorage
        objectStorage.put(new Integer(blankPageKey), blankPageObjectBuffer.toString());
        // The three parallel vectors must grow together. getObjectRef and cleanObject look up
        // reuse numbers and alloc flags by the index found in objectNumbers, so a missing element
        // shifts every later lookup.
        objectNumbers.addElement(new Integer(blankPageKey));
        objectDictionary.getReuseNumbers().addElement(new Integer(0));
        objectDictionary.getAllocFlags().addElement("n");
        //Get the page tree object reference and increment page count in that page tree
        StringTokenizer st = new StringTokenizer(parentReference);
        // Skips the "/Parent" token. The next token is the page tree's object number.
        st.nextToken();//Read past the key string for Parent
        int pagesObjectKey = Integer.parseInt(st.nextToken());
        modifyPagesObject(pagesObjectKey, blankPageKey, objectStorage);
    }


    public static void removeFormFields(Integer catalogKey,
                                        PDFObjectDictionary objectDictionary) {
        Hashtable objectStorage = objectDictionary.getObjectStorage();
        String catalogObj = (String)objectStorage.get(catalogKey);
        int acroFormKey = getChildKey(catalogObj, "/AcroForm");
        if (acroFormKey != -1) {
            //first, delete the object pointed to by AcroFormKey
            cleanObject(acroFormKey, objectDictionary);
            //now change the catalog OBJECT!!!
            int indexOfAcroForm = catalogObj.indexOf("/AcroForm");
            int formEnds = catalogObj.indexOf("/", indexOfAcroForm + 9);
            if (formEnds == -1) {
                formEnds = catalogObj.indexOf(">>", indexOfAcroForm + 9);
            }
            StringBuffer catalogBuffer = new StringBuffer(catalogObj);
            //we'll remove this entry
            catalogBuffer = VersionUtil.replace(catalogBuffer,
                                              indexOfAcroForm,
                                              formEnds,
                                              ""); //empty string
            objectStorage.put(catalogKey, catalogBuffer.toString());
        }
    }


    /**
     * This method returns the /CropBox if
     * there is one, or returns the /MediaBox otherwise.
     */
    public static String getPageBoundsTag(String pageObj) {
        if (pageObj.indexOf("/CropBox") != -1) {
            return "/CropBox";
        } else {
            return "/MediaBox";
        }
    }


    /**
     * This method returns the rotation for the given
     * page. If it doesn't have one, it returns 0, of
     * course
     * @param pageKey Integer key for the page in question
     * @param objectStorage Page dictionary object storage
     */
    public static int getRotationForPage(Integer pageKey,
                                         Hashtable objectStorage) {
        String pageObj = (String)objectStorage.get(pageKey);
        int indexOfRotate = pageObj.indexOf("/Rotate");
        int rotation = 0;
        if (indexOfRotate != -1) {
            int endOfRotate = pageObj.indexOf("/", indexOfRotate + 7);
            if (endOfRotate == -1) {
                endOfRotate = pageObj.indexOf(">>", indexOfRotate + 7);
            }
            String rotateContents = pageObj.substring(indexOfRotate + 7, endOfRotate);
            StringTokenizer st = new StringTokenizer(rotateContents);
            rotation = Integer.parseInt(st.nextToken());
        }
        return rotation;
    }


    /**
     * This method returns the page bounds given by the CropBox,
     * or by the MediaBox if there is no CropBox
     *
     * @param pageKey  The Integer key for the page we want
     * @param objectDictionary The PDFObjectDictionary containing the pdf file info.
     * @return custom page bounds in the form [minX, minY, maxX, maxY]
     */
    public static float[] getPageBounds(Integer pageKey,
                                        PDFObjectDictionary objectDictionary) {
        Hashtable objectStorage = objectDictionary.getObjectStorage();

        float[] pageBounds = new float[4];
        String pageObj = (String)objectStorage.get(pageKey);

        //=======================================================================
        //===== Get the /CropBox or /MediaBox
        //=======================================================================
        String pageBoundsTag = getPageBoundsTag(pageObj);
        int mediaBoxChild = getChildKey(pageObj, pageBoundsTag);
        String arrayContents = null;

        if (mediaBoxChild != -1) {
            String mediaBoxObj = (String)objectStorage.get(new Integer(
                mediaBoxChild));
            int arrayStart = mediaBoxObj.indexOf("[");
            int arrayEnd = mediaBoxObj.indexOf("]", arrayStart + 1);
            arrayContents = mediaBoxObj.substring(arrayStart + 1, arrayEnd);
        }
        else {
            int indexOfMediaBox = pageObj.indexOf(pageBoundsTag);
            int arrayStart = pageObj.indexOf("[", indexOfMediaBox +
                                             pageBoundsTag.length());
            int arrayEnd = pageObj.indexOf("]", arrayStart + 1);
            arrayContents = pageObj.substring(arrayStart + 1, arrayEnd);
        }

        //=======================================================================
        //===== Parsing the [minX minY maxX maxY] Array
        //=======================================================================


        StringTokenizer st = new StringTokenizer(arrayContents);
        pageBounds[0] = Float.valueOf(st.nextToken()).floatValue();
        pageBounds[1] = Float.valueOf(st.nextToken()).floatValue();
        pageBounds[2] = Float.valueOf(st.nextToken()).floatValue();
        pageBounds[3] = Float.valueOf(st.nextToken()).floatValue();

        return pageBounds;
    }




    /**
     * This method returns only the XObject dictionary from
     * a resources object (including the /XObject tag)
     */
    public static String extractXObject(String resourcesEntry) {
        //find the index of xobjects
        int indexOfXObj = resourcesEntry.indexOf("/XObject");
        if (indexOfXObj != -1) {
            int endDict = resourcesEntry.indexOf(">>", indexOfXObj + 8);
            if (endDict != -1) {
                return resourcesEntry.substring(indexOfXObj, endDict + 2);
            }
        }
        return "/XObject<<>>";
    }


    /**
     * This method adds the given xObject key to
     * the page's resources
     * Note that the method returns a String that contains the
     * name of the object added (e.g. /Fm0)
     * Note also that because the xObj isn't an annotation FXO,
     * we don't have to check for the required keys, they
     * should already exist
     */
    public static String addXObjectToPage(Integer pageKey, Integer xObjKey,
                                          PDFObjectDictionary objectDictionary) {
        Hashtable objectStorage = objectDictionary.getObjectStorage();

        //add the xObject key to the /XObject list in the /Resources
        //of the appropriate parent
        //it could be the page itself, or a page that is written
        //within
        String pageObj = (String)objectStorage.get(pageKey);
        StringBuffer pageBuffer = new StringBuffer(pageObj);

        //first check if a resources object already exists
        int resourcesKey = getChildKey(pageObj, "/Resources");
        // XObject names are unique per call because they come from getPseudoID. Under frozen time
        // the names are repeatable from run to run.
        String xObjName = "/Fm" + getPseudoID();
        StringBuffer newXObjEntry = new StringBuffer(xObjName);
        String xObjRef = getObjectRef(xObjKey, objectDictionary);
        newXObjEntry.append(" ");
        newXObjEntry.append(xObjRef);
        int insertionPoint = 0;
        Integer insertionKey = null;
        StringBuffer dataBuffer = null; //buffer that acts as source for the modification
        if (resourcesKey != -1) {
            //we modify and replace existing resource
            String resourcesObj = (String)objectStorage.get(new Integer(resourcesKey));
            //see if it has an /XObject dictionary, in which case we just
            //add the new entry
            //otherwise, we have to add the entire new xObject entry
            //in the resources dictionary
            int indexOfXObjects = resourcesObj.indexOf("/XObject");
            insertionKey = new Integer(resourcesKey);
            dataBuffer = new StringBuffer(resourcesObj);

            if (indexOfXObjects != -1) {
                //easy stuff
                int startDict = resourcesObj.indexOf("<<", indexOfXObjects + 8);
                insertionPoint = startDict + 2;
            }
            //in this case, we add both the /XObject key
            //and the xObject ref
            else {
                int startOfDicts = resourcesObj.indexOf("<<");
                StringBuffer entireXObj = new StringBuffer("/XObject<<");
                entireXObj.append(newXObjEntry.toString());
                entireXObj.append(">>");
                insertionPoint = startOfDicts + 2;
                newXObjEntry = entireXObj;
            }
        }
        else {
            //in this case the resources are inside the page
            //but first we have to check to see if
            //there is an external /XObject reference
            //if so, then we add the entry there

            //let's see if there is an /Xobject entry
            int indexOfResources = pageObj.indexOf("/Resources");
            int indexOfXObjects = pageObj.indexOf("/XObject",
                                                  indexOfResources + 10);
            insertionKey = pageKey;
            dataBuffer = pageBuffer;
            if (indexOfXObjects != -1) {
                //easy stuff
                int startDict = pageObj.indexOf("<<", indexOfXObjects + 8);
                if (startDict != -1) {
                    insertionPoint = startDict + 2;
                } else {
                    //means that we have an external XObject ref
                    //and the entry is added to that object.
                    String ref = FormUtil.getReference(indexOfXObjects + 8, pageObj);
                    if (ref != null && ref.length() > 0) {
                        Integer objNo = new Integer(FormUtil.getInteger(0, ref));
                        String xobjString = (String)objectStorage.get(objNo);
                        dataBuffer = new StringBuffer(xobjString);
                        int objIdx = xobjString.indexOf("obj");
                        int startOfDicts = xobjString.indexOf("<<", objIdx + 3);
                        insertionPoint = startOfDicts + 2;
                        insertionKey = objNo;
                    }
                }
            }
            //in this case, we add both the /XObject key
            //and the xObject ref
            else {
                // There are no XObjects yet, so a whole "/XObject<<...>>" dictionary is inserted
                // at the start of the direct /Resources dictionary.
                int startOfDicts = pageObj.indexOf("<<", indexOfResources + 10);
                StringBuffer entireXObj = new StringBuffer("/XObject<<");
                entireXObj.append(newXObjEntry.toString());
                entireXObj.append(">>");
                insertionPoint = startOfDicts + 2;
                newXObjEntry = entireXObj;
            }


        }

        //add that dude!
        dataBuffer = VersionUtil.replace(dataBuffer, insertionPoint, insertionPoint,
                                       newXObjEntry.toString());

        //now, set it again!
        objectStorage.put(insertionKey, dataBuffer.toString());
        return xObjName;

    }




    /**
     * This method creates a new FileSpec object
     * in the pdf file and returns its key.
     */
    public static Integer createFileSpec(String filePath,
                                         PDFObjectDictionary objectDictionary) {
        //need to create a filespec object (/Type /Filespec and /F )
        Vector objectNumbers = objectDictionary.getObjectNumbers();
        // The same rule applies here: a new object's key is one past the last object number, and
        // FormUtil.addNewObject must register it under exactly that key.
        int lastKey = ( (Integer) objectNumbers.lastElement()).intValue();
        int fileSpecKey = lastKey + 1;
        StringBuffer fileSpecBuffer = new StringBuffer();
        fileSpecBuffer.append(fileSpecKey);
        fileSpecBuffer.append(" 0 obj<</F(");
        // The path is escaped because '(' , ')' and '\' would otherwise end or corrupt the PDF
        // literal string.
        fileSpecBuffer.append(PDFString.escape(filePath));
        fileSpecBuffer.append(")/Type/Filespec>>\r");
        fileSpecBuffer.append("endobj\r");
        FormUtil.addNewObject(fileSpecBuffer.toString(), objectDictionary);
        return new Integer(fileSpecKey);

    }


    /**
     * This method creates a new Action in the pdf file
     * that is of type GoToR and returns its Integer key
     */
    public static Integer createRemotePageAction(int pageNum,
                                                 String volumePath,
                                                 PDFObjectDictionary objectDictionary) {

        Integer fileSpecKey = createFileSpec(volumePath, objectDictionary);
        String fileSpecRef = getObjectRef(fileSpecKey, objectDictionary);

        //now, we create a GoToR action
        Vector objectNumbers = objectDictionary.getObjectNumbers();
        // The key is read again after createFileSpec, because that call has already taken the
        // previous "last key + 1".
        int lastKey = ( (Integer) objectNumbers.lastElement()).intValue();
        int actionKey = lastKey + 1;
        StringBuffer actionBuffer = new StringBuffer();
        actionBuffer.append(actionKey);
        // /D holds the page index first, followed by /XYZ with zeros for left, top and zoom.
        actionBuffer.append(" 0 obj<</S/GoToR/D[");
        actionBuffer.append(pageNum);
        actionBuffer.append(" /XYZ 0 0 0]/F ");
        actionBuffer.append(fileSpecRef);
        actionBuffer.append("/NewWindow true>>\r");
        actionBuffer.append("endobj\r");

        FormUtil.addNewObject(actionBuffer.toString(), objectDictionary);
        return new Integer(actionKey);
    }



    private static String NAME_VALUE_DELIMITER = ";";
    private static String PROPERTY_DELIMITER = ",";

    /**
     * This method will create a string representation
     * of the given table, optionally deflated.
     * If there is no entry in the table, this method will
     * return null.
     * @param propTable table to serialize into a string
     * @param deflate deflate the serialized table or not
     * @return serialized string form
     */
    public static String toString(Hashtable propTable,
                                  boolean deflate) {


        if (propTable == null || propTable.size() == 0) {
            return null;
        }

        String nameValuePairs = null;

        try {
            StringBuffer buffer =  new StringBuffer();
            Enumeration names = propTable.keys();
            String propName = null, propValue = null;

            while (names.hasMoreElements()) {

                // Entries are joined as name;value,name;value. A name or value that contains ';'
                // or ',' does not survive toHashtable.
                if (buffer.length() > 0) {
                    buffer.append(PROPERTY_DELIMITER);
                }

                propName = (String)names.nextElement();
                propValue = (String)propTable.get(propName);

                buffer.append(propName)
                      .append(NAME_VALUE_DELIMITER)
                      .append(propValue);
            }

            nameValuePairs = buffer.toString();
            buffer = null;

            if (deflate) {
                Logger.log("serializedStr value before deflation ---> " + nameValuePairs, 1);

                nameValuePairs = DeflateFilter.deflate(nameValuePairs);

                Logger.log("serializedStr value after deflation ---> " + nameValuePairs, 1);
            }
        }
        catch (Throwable t) {
            try {
                Logger.log(t);
            }
            catch (Throwable e) {
                //logging failed, return what we have
            }
        }

        return nameValuePairs;
    }


    /**
     * This method will recreate a hashtable from the
     * serialized string
     * @param nameValuePairs string representation to deserialize
     * @param isDeflated is string compressed(zipped) or not
     * @return deserialized property table if successful else null
     */
    public static Hashtable toHashtable(String nameValuePairs,
                                        boolean isDeflated) {

        if (nameValuePairs == null || nameValuePairs.length() == 0) {
            return null;
        }

        Hashtable nameValueTable = null;

        try {
            if (isDeflated) {
                Logger.log("nameValuePairs before inflating ---> " + nameValuePairs, 1);

                nameValuePairs =  new String(InflateFilter.inflate(nameValuePairs.getBytes("iso-8859-1")), "iso-8859-1");

                Logger.log("nameValuePairs after inflating ---> " + nameValuePairs, 1);
            }

            StringTokenizer tokenizer = new StringTokenizer(nameValuePairs, PROPERTY_DELIMITER);
            String property = null;
            int nameValueSepIndex;
            String propName = null, propValue = null;

            nameValueTable = new Hashtable();

            while (tokenizer.hasMoreTokens()) {
                property = tokenizer.nextToken();
                nameValueSepIndex = property.indexOf(NAME_VALUE_DELIMITER);
                // Each property is split at its first ';'. A property without ';' makes substring
                // throw; the Throwable is caught, and the entries parsed so far are returned.
                propName = property.substring(0, nameValueSepIndex);
                propValue = property.substring(nameValueSepIndex+1, property.length());
                nameValueTable.put(propName, propValue);
            }
        }
        catch (Throwable t) {
            try {
                Logger.log(t);
            }
            catch (Throwable e) {
                //logging failed, return what we have
            }
        }

        return nameValueTable;
    }

    //-------------------------------------------------------------------------
    // The MIME type map for various file extensions. Used to get the
    // 'mime-type' of the given file extension.
    //-------------------------------------------------------------------------
    private static Hashtable mMimeTypeMap = null;
    public static final String DEFAULT_MIME_TYPE = "application/octet-stream";


    /**
     * Initializes the mime type map.
     */
    private static void initMimeTypeMap() {

        mMimeTypeMap = new Hashtable(160);

        mMimeTypeMap.put("ai","application/postscript");
        mMimeTypeMap.put("aif","audio/x-aiff");
        mMimeTypeMap.put("aifc","audio/x-aiff");
        mMimeTypeMap.put("aiff","audio/x-aiff");
        mMimeTypeMap.put("asc","text/plain");
        mMimeTypeMap.put("au","audio/basic");
        mMimeTypeMap.put("avi","video/x-msvideo");
        mMimeTypeMap.put("bcpio","application/x-bcpio");
        mMimeTypeMap.put("bin","application/octet-stream");
        mMimeTypeMap.put("c","text/plain");
        mMimeTypeMap.put("cc","text/plain");
        mMimeTypeMap.put("ccad","application/clariscad");
        mMimeTypeMap.put("cdf","application/x-netcdf");
        mMimeTypeMap.put("class","application/octet-stream");
        mMimeTypeMap.put("cpio","application/x-cpio");
        mMimeTypeMap.put("cpt","application/mac-compactpro");
        mMimeTypeMap.put("csh","application/x-csh");
        mMimeTypeMap.put("css","text/css");
        mMimeTypeMap.put("dcr","application/x-director");
        mMimeTypeMap.put("dir","application/x-director");
        mMimeTypeMap.put("dms","application/octet-stream");
        mMimeTypeMap.put("doc","application/msword");
        mMimeTypeMap.put("drw","application/drafting");
        mMimeTypeMap.put("dvi","application/x-dvi");
        mMimeTypeMap.put("dwg","application/acad");
        mMimeTypeMap.put("dxf","application/dxf");
        mMimeTypeMap.put("dxr","application/x-director");
        mMimeTypeMap.put("eps","application/postscript");
        mMimeTypeMap.put("etx","text/x-setext");
        mMimeTypeMap.put("exe","application/octet-stream");
        mMimeTypeMap.put("ez","application/andrew-inset");
        mMimeTypeMap.put("f","text/plain");
        mMimeTypeMap.put("f90","text/plain");
        mMimeTypeMap.put("fli","video/x-fli");
        mMimeTypeMap.put("gif","image/gif");
        mMimeTypeMap.put("gtar","application/x-gtar");
        mMimeTypeMap.put("gz","application/x-gzip");
        mMimeTypeMap.put("h","text/plain");
        mMimeTypeMap.put("hdf","application/x-hdf");
        mMimeTypeMap.put("hh","text/plain");
        mMimeTypeMap.put("hqx","application/mac-binhex40");
        mMimeTypeMap.put("htm","text/html");
        mMimeTypeMap.put("html","text/html");
        mMimeTypeMap.put("ice","x-conference/x-cooltalk");
        mMimeTypeMap.put("ief","image/ief");
        mMimeTypeMap.put("iges","model/iges");
        mMimeTypeMap.put("igs","model/iges");
        mMimeTypeMap.put("ips","application/x-ipscript");
        mMimeTypeMap.put("ipx","application/x-ipix");
        mMimeTypeMap.put("java","text/plain");
        mMimeTypeMap.put("jpe","image/jpeg");
        mMimeTypeMap.put("jpeg","image/jpeg");
        mMimeTypeMap.put("jpg","image/jpeg");
        mMimeTypeMap.put("js","application/x-javascript");
        mMimeTypeMap.put("kar","audio/midi");
        mMimeTypeMap.put("latex","application/x-latex");
        mMimeTypeMap.put("lha","application/octet-stream");
        mMimeTypeMap.put("lsp","application/x-lisp");
        mMimeTypeMap.put("lzh","application/octet-stream");
        mMimeTypeMap.put("m","text/plain");
        mMimeTypeMap.put("man","application/x-troff-man");
        mMimeTypeMap.put("me","application/x-troff-me");
        mMimeTypeMap.put("mesh","model/mesh");
        mMimeTypeMap.put("mid","audio/midi");
        mMimeTypeMap.put("midi","audio/midi");
        mMimeTypeMap.put("mif","application/vnd.mif");
        mMimeTypeMap.put("mime","www/mime");
        mMimeTypeMap.put("mov","video/quicktime");
        mMimeTypeMap.put("movie","video/x-sgi-movie");
        mMimeTypeMap.put("mp2","audio/mpeg");
        mMimeTypeMap.put("mp3","audio/mpeg");
        mMimeTypeMap.put("mpe","video/mpeg");
        mMimeTypeMap.put("mpeg","video/mpeg");
        mMimeTypeMap.put("mpg","video/mpeg");
        mMimeTypeMap.put("mpga","audio/mpeg");
        mMimeTypeMap.put("ms","application/x-troff-ms");
        mMimeTypeMap.put("msh","model/mesh");
        mMimeTypeMap.put("nc","application/x-netcdf");
        mMimeTypeMap.put("oda","application/oda");
        mMimeTypeMap.put("pbm","image/x-portable-bitmap");
        mMimeTypeMap.put("pdb","chemical/x-pdb");
        mMimeTypeMap.put("pdf","application/pdf");
        mMimeTypeMap.put("pgm","image/x-portable-graymap");
        mMimeTypeMap.put("pgn","application/x-chess-pgn");
        mMimeTypeMap.put("png","image/png");
        mMimeTypeMap.put("pnm","image/x-portable-anymap");
        mMimeTypeMap.put("pot","application/mspowerpoint");
        mMimeTypeMap.put("ppm","image/x-portable-pixmap");
        mMimeTypeMap.put("pps","application/mspowerpoint");
        mMimeTypeMap.put("ppt","application/mspowerpoint");
        mMimeTypeMap.put("ppz","application/mspowerpoint");
        mMimeTypeMap.put("pre","application/x-freelance");
        mMimeTypeMap.put("prt","application/pro_eng");
        mMimeTypeMap.put("ps","application/postscript");
        mMimeTypeMap.put("qt","video/quicktime");
        mMimeTypeMap.put("ra","audio/x-realaudio");
        mMimeTypeMap.put("ram","audio/x-pn-realaudio");
        mMimeTypeMap.put("ras","image/cmu-raster");
        mMimeTypeMap.put("rgb","image/x-rgb");
        mMimeTypeMap.put("rm","audio/x-pn-realaudio");
        mMimeTypeMap.put("roff","application/x-troff");
        mMimeTypeMap.put("rpm","audio/x-pn-realaudio-plugin");
        mMimeTypeMap.put("rtf","text/rtf");
        mMimeTypeMap.put("rtx","text/richtext");
        mMimeTypeMap.put("scm","application/x-lotusscreencam");
        mMimeTypeMap.put("set","application/set");
        mMimeTypeMap.put("sgm","text/sgml");
        mMimeTypeMap.put("sgml","text/sgml");
        mMimeTypeMap.put("sh","application/x-sh");
        mMimeTypeMap.put("shar","application/x-shar");
        mMimeTypeMap.put("silo","model/mesh");
        mMimeTypeMap.put("sit","application/x-stuffit");
        mMimeTypeMap.put("skd","application/x-koan");
        mMimeTypeMap.put("skm","application/x-koan");
        mMimeTypeMap.put("skp","application/x-koan");
        mMimeTypeMap.put("skt","application/x-koan");
        mMimeTypeMap.put("smi","application/smil");
        mMimeTypeMap.put("smil","application/smil");
        mMimeTypeMap.put("snd","audio/basic");
        mMimeTypeMap.put("sol","application/solids");
        mMimeTypeMap.put("spl","application/x-futuresplash");
        mMimeTypeMap.put("src","application/x-wais-source");
        mMimeTypeMap.put("step","application/STEP");
        mMimeTypeMap.put("stl","application/SLA");
        mMimeTypeMap.put("stp","application/STEP");
        mMimeTypeMap.put("sv4cpio","application/x-sv4cpio");
        mMimeTypeMap.put("sv4crc","application/x-sv4crc");
        mMimeTypeMap.put("swf","application/x-shockwave-flash");
        mMimeTypeMap.put("t","application/x-troff");
        mMimeTypeMap.put("tar","application/x-tar");
        mMimeTypeMap.put("tcl","application/x-tcl");
        mMimeTypeMap.put("tex","application/x-tex");
        mMimeTypeMap.put("texi","application/x-texinfo");
        mMimeTypeMap.put("texinfo","application/x-texinfo");
        mMimeTypeMap.put("tif","image/tiff");
        mMimeTypeMap.put("tiff","image/tiff");
        mMimeTypeMap.put("tr","application/x-troff");
        mMimeTypeMap.put("tsi","audio/TSP-audio");
        mMimeTypeMap.put("tsp","application/dsptype");
        mMimeTypeMap.put("tsv","text/tab-separated-values");
        mMimeTypeMap.put("txt","text/plain");
        mMimeTypeMap.put("unv","application/i-deas");
        mMimeTypeMap.put("ustar","application/x-ustar");
        mMimeTypeMap.put("vcd","application/x-cdlink");
        mMimeTypeMap.put("vda","application/vda");
        mMimeTypeMap.put("viv","video/vnd.vivo");
        mMimeTypeMap.put("vivo","video/vnd.vivo");
        mMimeTypeMap.put("vrml","model/vrml");
        mMimeTypeMap.put("wav","audio/x-wav");
        mMimeTypeMap.put("wrl","model/vrml");
        mMimeTypeMap.put("xbm","image/x-xbitmap");
        mMimeTypeMap.put("xlc","application/vnd.ms-excel");
        mMimeTypeMap.put("xll","application/vnd.ms-excel");
        mMimeTypeMap.put("xlm","application/vnd.ms-excel");
        mMimeTypeMap.put("xls","application/vnd.ms-excel");
        mMimeTypeMap.put("xlw","application/vnd.ms-excel");
        mMimeTypeMap.put("xml","text/xml");
        mMimeTypeMap.put("xpm","image/x-xpixmap");
        mMimeTypeMap.put("xwd","image/x-xwindowdump");
        mMimeTypeMap.put("xyz","chemical/x-pdb");
        mMimeTypeMap.put("zip","application/zip");
    }


    /**
     * This method will map a given file extension to an approprite
     * mime type.
     * The return value of this method can be directly set to the
     * HTTP response content type.
     * If the given extension is not found, then it defaults to
     * 'application/octet-stream'.
     * @param fileExt file extension to get a mime type for (e.g. "pdf", "doc" etc)
     * @return mime type for the given extension
     */
    public static String getMimeType(String fileExt) {

        // The map is built lazily without synchronization. Concurrent first calls may each build
        // their own copy; all copies hold the same entries.
        if (mMimeTypeMap == null) {
            initMimeTypeMap();
        }

        // Lookup is case-sensitive and keyed on lowercase extensions, which matches what
        // getFileExt returns. A null extension makes Hashtable.get throw.
        String mimeType = (String)mMimeTypeMap.get(fileExt);

        return mimeType != null ? mimeType : DEFAULT_MIME_TYPE;

    }


    /**
     * This method extracts the file extension from the given
     * filename
     * @param fileName file name (including path)
     * @return file extension for the given file name
     */
    public static String getFileExt(String fileName) {

        if (fileName != null) {
            // With no dot, lastIndexOf returns -1 and the whole name is returned, lowercased.
            // Example: "Report.PDF" gives "pdf".
            return fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
        }

        return fileName;
    }

    /**
     * This method will convert a given string into its PDF
     * name value. The String returned will always start with
     * a '/'. The characters '/', '(' and ')' are encoded as
     * '#' followed by their 2 hex digits, and any character
     * up to and including space is encoded as "#20".
     * @param pdfNameValue name value to be formatted
     * @return PDF name value for the given name
     */
    public static String getNameValue(String pdfNameValue) {

        if (pdfNameValue == null) {
            return null;
        }

        StringBuffer buffer = new StringBuffer();

        buffer.append('/');

        for (int i = 0, length = pdfNameValue.length(); i < length; i++) {

            char ch = pdfNameValue.charAt(i);
            if (ch == '/') {
                buffer.append("#2F");
            }
            else if (ch == '(') {
                buffer.append("#28");
            }
            else if (ch == ')') {
                buffer.append("#29");
            }
            else if (ch <= 0X20) {
                buffer.append("#20");
            }
            else {
                buffer.append(ch);
            }
        }

        return buffer.toString();
    }


    /**
     * This method converts a rgb tuple to a cmyk tuple.
     * The ranges for the cmyk range from 0 to 1
     * @param r red value, from 0.0 to 1.0
     * @param g green value, from 0.0 to 1.0
     * @param b blue value, from 0.0 to 1.0
     * @return 4 float array that represents the CMYK tuple
     */
    public static float[] rgbToCMYK(float r,
                                    float g,
                                    float b) {
        float computedC = 0;
        float computedM = 0;
        float computedY = 0;
        float computedK = 0;
        //first try to deal with black
        if (r == 0 && g == 0 && b == 0) {
            return new float[] {0, 0, 0, 1};
        } else {
            computedC = 1 - r;
            computedM = 1 - g;
            computedY = 1 - b;
            //--- Find min(CMY)
            float minCMY = Math.min(computedC, Math.min(computedM, computedY));
            // Worked example: r=1, g=0.5, b=0 gives CMY 0, 0.5, 1, min 0, so the result is C0 M0.5
            // Y1 K0.
            computedC = (computedC - minCMY) / (1 - minCMY);
            computedM = (computedM - minCMY) / (1 - minCMY);
            computedY = (computedY - minCMY) / (1 - minCMY);
            computedK = minCMY;
        }
        return new float[] {
            computedC, computedM, computedY, computedK};
    }


    /**
     * Same as above, except taking the equivalent values
     * on a range of 0 to 255.
     */
    public static int[] rgbToCMYK(int r,
                                  int g,
                                  int b) {
        // Masking with 0xFF treats signed bytes as 0..255. Example: (byte)-1 becomes 255.
        float [] cmyk = rgbToCMYK((r & 0XFF) / 255.0F,
                                  (g & 0XFF) / 255.0F,
                                  (b & 0XFF) / 255.0F);
        // Scaling back truncates, so 0.5 becomes 127, not 128.
        return new int [] {
            (int)(cmyk[0]*255.0F), (int)(cmyk[1]*255.0F),
            (int)(cmyk[2]*255.0F), (int)(cmyk[3]*255.0F)};

    }


    public static byte[] rgbToCMYK(byte rgbData[]) {
        // Input is packed RGB triples that become CMYK quads. A length that is not a multiple of 3
        // makes the loop index past the end and throw.
        byte [] cmyk = new byte[(rgbData.length / 3) * 4];

        for (int i = 0, j = 0; i < rgbData.length; ) {
            int[] conv = PDFUtil.rgbToCMYK(rgbData[i++], rgbData[i++],
                                           rgbData[i++]);
            cmyk[j++] = (byte)conv[0];
            cmyk[j++] = (byte)conv[1];
            cmyk[j++] = (byte)conv[2];
            cmyk[j++] = (byte)conv[3];
        }
        return cmyk;
    }
}
