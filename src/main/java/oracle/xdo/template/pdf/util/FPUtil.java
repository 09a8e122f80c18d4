package oracle.xdo.template.pdf.util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

import oracle.apps.fnd.common.VersionInfo;
import oracle.xdo.batch.FileSearch;
import oracle.xdo.common.config.ConfigLocation;
import oracle.xdo.common.config.ConfigReader;
import oracle.xdo.common.font.subset.PDFTTFSubset;
import oracle.xdo.common.log.Logger;
import oracle.xdo.template.pdf.PDFParser;
import oracle.xdo.template.pdf.font.FontAlias;
import oracle.xdo.template.pdf.font.FontController;
import oracle.xdo.template.pdf.font.FontValue;
import oracle.xdo.template.pdf.object.Contents;
import oracle.xdo.template.pdf.object.ImageXObject;
import oracle.xdo.template.pdf.object.Page;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.DTD;

/**
 * Holds only static members; the counters below live as long as the loaded class and are seen by
 * every thread and document that uses it.
 */
public class FPUtil
{
    public static final String RCS_ID ="$Header$";
    public static final boolean RCS_ID_RECORDED = VersionInfo.recordClassVersion(RCS_ID, "oracle.xdo.template.pdf.util");

  /**
   * Counter behind the /xdoFont<n> names; getNextFontID advances it and is not synchronized
   * itself, and resetNumber sets it back to 0.
   */
  private static int nextFontID = 0;
  /**
   * Counter behind the xdoImage_<n> names given by the addImageToPage overload without an image
   * name; resetNumber sets it back to 0.
   */
  private static int nextImageID = 0;

  /**
   * Shared by both getTempFileName overloads, which advance it under the class lock so each call
   * gets a new number; it starts at 1 and nothing here resets it.
   */
  private static int mTempFileNumber = 1;
  private static String mTempFileExt = ".xdo";

  /**
   * Chunk size of 100 * 1024 = 102400 used by getData, the stream copy methods and copyFile; it is
   * public and mutable, so a change affects every later call.
   */
  public static int bufSize = 100*1024;

  public final static String LOG_TEMPLATE = "_pdfform.template.pdf";
  public final static String LOG_DATA = "_pdfform.data.xml";
  public final static String LOG_OUTPUT = "_pdfform.out.pdf";

  public final static String LOG_PREFIX = "xdo_";

  /**
   * Restarts font and image numbering at 0, so the next generated names are /xdoFont0 and
   * xdoImage_0 again, unless getAvailableFontName skips names already in the document; the temp
   * file counter is left alone.
   */
  public static void resetNumber()
  {
    nextFontID = 0;
    nextImageID = 0;
  }

  /**
   * Reads the reader into one string in bufSize chunks and closes it; any exception is logged and
   * the text gathered so far is returned.
   */
  public static String getData(Reader xmlReader)
  {
    StringBuffer pcdata = new StringBuffer();

    try
    {
      BufferedReader reader = new BufferedReader(xmlReader);

      char[] cbuf = new char[bufSize];
      int nRead = -1;

      // The loop ends at end of stream or right after the first read that returns fewer than
      // bufSize characters; that partial chunk is appended before the break.
      while ((nRead = reader.read(cbuf, 0, bufSize)) != -1)
      {
        if (nRead != bufSize)
        {
          pcdata.append(cbuf,0,nRead);
          cbuf = null;
          break;
        }
        // A full read fills the whole array, so appending it without bounds is exact; a fresh
        // array is then used for the next read.
        pcdata.append(cbuf);

        cbuf = new char[bufSize];
      }

      cbuf = null;
      reader.close();
      reader = null;
    }
    catch(Exception e)
    {
      Logger.log(e);
    }
    return pcdata.toString();
  }

  /**
   * Reads the whole file with a single read into an array sized from the file length cast to int.
   * Exceptions are logged, not thrown, and if one happens before the array is made the result is
   * null.
   */
  public static byte[] getBytes(String strFilePath) throws Exception
  {
    RandomAccessFile raf;
    byte[] retVal = null;

    try
    {
      raf = new RandomAccessFile(strFilePath, "r");

      retVal = new byte[(int)raf.length()];
      raf.read(retVal);

      raf.close();
      raf = null;
    }
    catch(Exception e)
    {
      Logger.log(e);
    }

    return retVal;
  }

  /**
   * Copies the stream to the file in bufSize chunks; any exception is logged and reported as
   * false. The output file is closed on success, but the input stream is left open for the caller.
   */
  public static boolean saveStreamToFile(InputStream is, String strFilePath) throws Exception
  {
    try
    {
      BufferedInputStream bis = new BufferedInputStream(is);
      FileOutputStream fos = new FileOutputStream(strFilePath);

      byte[] buffer = new byte[bufSize];
      int read = -1;
      while((read=bis.read(buffer))!=-1)
      {
        fos.write(buffer,0,read);
      }

      fos.close();
    }
    catch(Exception e)
    {
      Logger.log(e);
      return false;
    }

    return true;
  }

  /**
   * Writes the whole array to the file, replacing any existing content; a null array or an
   * unwritable path is logged and gives false.
   */
  public static boolean saveStreamToFile(byte[] bytes, String strFilePath) throws Exception
  {
    try
    {
      FileOutputStream fos = new FileOutputStream(strFilePath);

      fos.write(bytes);

      fos.close();
      fos = null;
    }
    catch(Exception e)
    {
      Logger.log(e);
      return false;
    }

    return true;
  }

  /**
   * Reads the stream to its end into memory; a null stream gives null, read errors propagate, and
   * the stream is not closed here.
   */
  public static byte[] getBytes(InputStream is) throws Exception
  {
    byte[] buf = new byte[bufSize];
    int read = 0;

    if (is != null)
    {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      while ((read=is.read(buf)) != -1)
      {
        baos.write(buf, 0, read);
      }
      return baos.toByteArray();
    }
    else
      return null;
  }

  /**
   * Rewrites every space as #20, the PDF hex escape for a space in a name, e.g. "My Font" becomes
   * "My#20Font"; a null input makes the StringBuffer constructor throw, which is swallowed, so
   * null is returned.
   */
  public static String replaceSpace(String str)
  {
    try
    {
      StringBuffer stb =new StringBuffer(str);
      int spacePos = -1;

      for(int i=0; i<stb.length(); i++)
      {
        spacePos = stb.toString().indexOf(" ", i);
        if(spacePos == -1)
          break;
        // After the replacement the loop's i++ steps past the '#', and the next search starts
        // inside "20", which holds no space, so inserted text is never taken for a space.
        i = spacePos;
        stb=VersionUtil.replace(stb,i,i+1, "#20");
      }
      str = stb.toString();
    }
    catch (Exception e)
    {
      // do nothing
    }
    return str;
  }

  /**
   * Builds dirStr + separator + counter + '.' + filePrefix, so filePrefix ends up as the
   * extension: ("/tmp", "pdf") with the counter at 3 gives "/tmp/3.pdf" on Unix. Nothing is
   * created on disk.
   */
  public static synchronized String getTempFileName(String dirStr, String filePrefix){
    StringBuffer stbFileName = new StringBuffer();

    stbFileName.append(dirStr);
    stbFileName.append(System.getProperty("file.separator"));
    stbFileName.append(mTempFileNumber++);
    stbFileName.append('.').append(filePrefix);

    return stbFileName.toString();
  }

  /**
   * Same naming with the fixed .xdo extension, e.g. "/tmp/4.xdo" when the shared counter is at 4.
   */
  public static synchronized String getTempFileName(String dirStr)
  {
    StringBuffer stbFileName = new StringBuffer();

    stbFileName.append(dirStr);
    stbFileName.append(System.getProperty("file.separator"));
    stbFileName.append(mTempFileNumber++);
    stbFileName.append(mTempFileExt);

    return stbFileName.toString();
  }

  /**
   * Post-increment: the first call after a reset returns 0.
   */
  public static int getNextFontID()
  {
    return nextFontID++;
  }

  public static int getNextImageID()
  {
    return nextImageID++;
  }

  /**
   * Returns the last path segment when the path splits into two or more segments on the platform
   * separator, e.g. "/a/b/c.pdf" gives "c.pdf" on Unix. With exactly one segment the input comes
   * back unchanged, so "/c.pdf" stays "/c.pdf"; an empty path, one made only of separators, or a
   * null path (through the caught exception) gives null.
   */
  public static String getFileNameOnly(String strFilePath)
  {
    try
    {
      StringTokenizer st = new StringTokenizer(strFilePath, System.getProperty("file.separator"));

      if ( st.countTokens() > 1 )
      {
        while(st.hasMoreTokens())
        {
          strFilePath = st.nextToken();
        }

        return strFilePath;
      }
      else if ( st.countTokens() == 1 )
        return strFilePath;
    }
    catch (Exception e)
    {
      // do nothing
    }

    return null;
  }

  /**
   * Returns the index of the first occurrence of the serching string from the bytes parameter.
   * This is a convenient method.
   */
  public static int indexOf(String search, byte[] bytes)
  {
    return indexOf(search, bytes, 0);
  }
  
  /**
   * Returns the index of the first occurrence of the serching string from the bytes parameter.
   */
  public static int indexOf(String search, byte[] bytes, int offset)
  {
    // Bytes are compared with chars as ints and a byte is signed, so only search characters 0..127
    // can match; bytes 0x80..0xFF never equal a char. Null arrays and null or empty search text
    // give -1, as does an offset at or past the end.
    if ( bytes == null || search == null || "".equals(search))
    {
      return -1;
    }

    char first = search.charAt(0);
    int max = bytes.length;

    if ( offset >= max )
    {
      return -1;
    }

    // A candidate that runs past the end of the array throws ArrayIndexOutOfBoundsException, which
    // is caught and turned into -1; a negative offset ends the same way.
    try
    {
      for(int i=offset; i<max; i++)
      {
        if (bytes[i] == first)
        {
          if (search.length() == 1)
          {
            return i;
          }

          for(int j=1; j<search.length(); j++)
          {
            if (bytes[i + j] != search.charAt(j))
            {
              // Together with the loop's i++ this resumes at the byte that failed to match, so
              // that byte can start the next candidate: searching "ab" in "aab", the candidate at
              // 0 fails at j = 1, i becomes 0 and then 1, and the match at 1 is found; without the
              // -1 the scan would resume at 2 and miss it.
              i = i + j - 1; //please remain '-1'
              break;
            }
            if (j == search.length() -1)
            {
              return i;
            }
          }
        }
      }
    }
    catch (Exception e)
    {
      return -1;
    }

    return -1;
  }

  /**
   * Takes the next free object number, lets ImageXObject build the image object from the stream
   * under the header "N 0 obj", and stores its text with FormUtil.addNewObject. Returns {object
   * reference, width, height} as strings for addImageToPage, or null when anything fails (logged).
   * Synchronized on the class, so choosing the number and storing the object do not interleave
   * with other synchronized FPUtil methods.
   */
  public static synchronized String[] addImage(InputStream imageIs, PDFObjectDictionary pdfObjDic)
  {
    String[] strArray = null;
    Integer numObj = FormUtil.getNextObjectNo(pdfObjDic.getObjectNumbers());
    StringBuffer stbTitle = new StringBuffer();

    stbTitle.append(numObj.toString());
    stbTitle.append(" 0 obj");

    ImageXObject imageXObj = null;

    try
    {
      imageXObj = new ImageXObject(stbTitle.toString(), imageIs);

      FormUtil.addNewObject(imageXObj.toString(),pdfObjDic);

      strArray = new String[3];

      strArray[0] = imageXObj.getObjRef();
      strArray[1] = Integer.toString(imageXObj.getWidth());
      strArray[2] = Integer.toString(imageXObj.getHeight());

      imageXObj = null;
    }
    catch (Exception e)
    {
      Logger.log(e);
    }

    return strArray;
  }
  /**
   * Names the image xdoImage_<n> from the shared image counter, so the first name after a reset is
   * xdoImage_0, and delegates.
   */
  public static String addImageToPage(Integer pageNo, float[] rectfArray, String[] imageInfo, PDFObjectDictionary pdfObjDict)
  {
    return addImageToPage(pageNo,rectfArray, imageInfo, "xdoImage_"+Integer.toString(FPUtil.getNextImageID()),pdfObjDict);
  }
  /**
   * rectfArray holds x1, y1, x2, y2 and imageInfo is the array returned by addImage. The image is
   * registered in the page Resources, a content stream "q <matrix> cm /name Do Q" is stored as a
   * new object, and that stream's reference is handed to the page through addContentToFirst.
   * Returns the image name.
   */
  public static synchronized String addImageToPage(Integer pageNo, float[] rectfArray, String[] imageInfo, String imgName, PDFObjectDictionary pdfObjDict)
  {
    Hashtable objStore = pdfObjDict.getObjectStorage();
    String strResource = FPUtil.addXObjectToResources(imgName,imageInfo[0],pageNo,pdfObjDict);

    float[] transMat = null;
    float[] scaleMat = null;
    float tx = rectfArray[0];
    float ty = rectfArray[1];
    float tRx = rectfArray[2];
    float tRy = rectfArray[3];

    String strMatrix = null;

    // A PDF image is painted into the unit square, so the matrix scales it to the wanted size and
    // then moves it to (x1, y1).
    transMat = getTransNumbers(tx, ty);

    // set image to the given bounding box
    if (tRx != -1 && tRy != -1)
    {
      // When x2 and y2 are both non-zero the image fills the box: [100, 200, 300, 250] gives scale
      // (200, 50) and translation (100, 200), multiplied into "200.0 0.0 0.0 50.0 100.0 200.0 cm".
      // If either is 0, no matrix is written and the image stays in the unit square at the origin.
      if (tRx != 0 && tRy !=0)
      {
        scaleMat = getScaleNumbers(tRx - tx, tRy - ty);
        transMat = productMatrix(scaleMat, transMat);

        strMatrix = generateCm(transMat);
      }
    }
    // set image with its orignal size
    else
    {
      // Either of x2, y2 equal to -1 selects the natural size: the width and height from addImage
      // become the scale, e.g. a 640 x 480 image at (10, 20) gives "640.0 0.0 0.0 480.0 10.0 20.0
      // cm".
      scaleMat = getScaleNumbers(VersionUtil.parseFloat(imageInfo[1]), VersionUtil.parseFloat(imageInfo[2]));
      transMat = productMatrix(scaleMat, transMat);
      strMatrix = generateCm(transMat);
    }

    Integer nextObjNo = FormUtil.getNextObjectNo(pdfObjDict.getObjectNumbers());
    StringBuffer tempSB = new StringBuffer();
    tempSB.append(nextObjNo.toString());
    tempSB.append(" 0 obj");

    Contents contents = new Contents(tempSB.toString());
    tempSB = null;

    StringBuffer stbString = new StringBuffer();

    // q and Q save and restore the graphics state, so the cm applies only to this image and not to
    // the page content drawn around it.
    stbString.append("q ");
    if (strMatrix != null)
      stbString.append(strMatrix);
    stbString.append(" /");
    stbString.append(imgName);
    stbString.append(" Do");
    stbString.append(" Q");

    contents.addContent(stbString.toString());
    stbString = null;

    FormUtil.addNewObject(contents.toString(), pdfObjDict);

    // modify page
    stbString = new StringBuffer();
    stbString.append(nextObjNo.toString());
    stbString.append(" 0 R");

    // Storage holds objects as strings, so the page object is parsed from its text, changed, and
    // written back as text under the same page number.
    Page page = (Page)Page.createInstance((String)objStore.get(pageNo), objStore);
    page.addContentToFirst(stbString.toString());

    stbString = null;

    objStore.put(pageNo, page.toString());

    return strResource;
  }

  /**
   * Adds "/imgName objRef" to the /XObject dictionary of the page Resources object found by
   * FormUtil.getResourceKey and writes the edited text back. Errors are logged and imgName is
   * returned either way, so the result does not show whether the edit happened.
   */
  public static String addXObjectToResources(String imgName, String objReferrence, Integer pageNo, PDFObjectDictionary pdfObjDict)
  {
    try
    {
      StringBuffer tmpSb = new StringBuffer();

      tmpSb.append("/");
      tmpSb.append(imgName);
      tmpSb.append(" ");
      tmpSb.append(objReferrence);

      String newXObj = tmpSb.toString();
      tmpSb = null;

      // modify resource
      Hashtable objStore = pdfObjDict.getObjectStorage();
      Integer resourceKey = FormUtil.getResourceKey(pageNo, pdfObjDict);
      String strResource = (String)objStore.get(resourceKey);
      StringBuffer resourceSb = new StringBuffer(strResource);

      int startIdx = strResource.indexOf("/XObject");

      // With no /XObject yet, a new entry goes before the last ">>" of the Resources: "<< /Font <<
      // /F1 5 0 R >> >>" with "/xdoImage_0 12 0 R" becomes "<< /Font << /F1 5 0 R >> /XObject <<
      // /xdoImage_0 12 0 R >>\r>>".
      if (startIdx == -1)
      {
        int endIdx = strResource.lastIndexOf(">>");
        resourceSb.insert(endIdx,"/XObject << "+newXObj+" >>\r");
      }
      else
      {
        // With an existing /XObject, the entry goes just inside the first "<<" after it, so its
        // value is taken to be a direct dictionary.
        startIdx = strResource.indexOf("<<", startIdx);
        startIdx +=2;
        resourceSb.insert(startIdx, " "+newXObj+" ");
      }

      objStore.put(resourceKey, resourceSb.toString());
      resourceSb = null;
      objStore = null;
      strResource = null;
    }
    catch(Exception e)
    {
      Logger.log(e);
    }

    return imgName;
  }

  /**
   * Builds the rotation matrix [cos, sin, -sin, cos, 0, 0] in PDF order, with adjustDouble
   * snapping values near 0 and ±1: 90 degrees gives cos ≈ 6.1e-17, snapped to 0, so the result is
   * [0, 1, -1, 0, 0, 0].
   */
  public static float[] getRotateNumbers(int degree)
  {
    float[] alpa = new float[6];

    double tempAlpa = Math.sin(VersionUtil.toRadians(degree));

    alpa[1] = FPUtil.adjustDouble(tempAlpa);
    alpa[2] = alpa[1]*(-1);
    alpa[0] = FPUtil.adjustDouble(Math.cos(VersionUtil.toRadians(degree)));
    alpa[3] = alpa[0];
    alpa[4] = 0;
    alpa[5] = 0;

    return alpa;
  }

  /**
   * Maps the point (rotateNum[0], rotateNum[1]) through the six-entry matrix oldXY the way PDF
   * maps [x y 1]: the point (1, 0) with [1, 0, 0, 1, 10, 20] becomes (11, 20). Only the first two
   * entries of rotateNum are read; short arrays are logged and give null.
   */
  public static float[] getNewXY(float[] rotateNum, float[] oldXY)
  {
    try
    {
      float[] newXY = new float[2];

      newXY[0] = rotateNum[0]*oldXY[0] + rotateNum[1]*oldXY[2] + oldXY[4];
      newXY[1] = rotateNum[0]*oldXY[1] + rotateNum[1]*oldXY[3] + oldXY[5];

      return newXY;
    }
    catch (Throwable t)
    {
      Logger.log(t);
    }

    return null;
  }

  /**
   * Identity matrix plus a move of (changeToX, changeToY).
   */
  public static float[] getTransNumbers(float changeToX, float changeToY)
  {
    float[] trensMatrix = new float[6];

    trensMatrix[0] = 1;
    trensMatrix[1] = 0;
    trensMatrix[2] = 0;
    trensMatrix[3] = 1;
    trensMatrix[4] = changeToX;
    trensMatrix[5] = changeToY;

    return trensMatrix;
  }

  /**
   * Scale with no move; addImageToPage combines it with a translation through productMatrix.
   */
  public static float[] getScaleNumbers(float scaleX, float scaleY)
  {
    float[] scaleMat = new float[6];

    scaleMat[0] = scaleX;
    scaleMat[1] = 0;
    scaleMat[2] = 0;
    scaleMat[3] = scaleY;
    scaleMat[4] = 0;
    scaleMat[5] = 0;

    return scaleMat;
  }

  /**
   * Writes the six numbers with Float.toString, each followed by a space, then the Tm text-matrix
   * operator, e.g. "1.0 0.0 0.0 1.0 10.0 20.0 Tm"; generateCm does the same for the cm operator.
   */
  public static String generateTm(float[] tmMat)
  {
    StringBuffer tmSb = new StringBuffer();

    for(int i=0; i< tmMat.length; i++)
    {
      tmSb.append(Float.toString(tmMat[i]));
      tmSb.append(" ");
    }

    tmSb.append("Tm");

    return tmSb.toString();
  }

  public static String generateCm(float[] cmMat)
  {
    StringBuffer cmSb = new StringBuffer();

    for(int i=0; i< cmMat.length; i++)
    {
      cmSb.append(Float.toString(cmMat[i]));
      cmSb.append(" ");
    }

    cmSb.append("cm");

    return cmSb.toString();
  }

  /**
   * Multiplies two PDF matrices [a b c d e f], read as 3x3 matrices whose last column is 0 0 1, as
   * newMat x originalMat, so newMat acts on a point first and originalMat after it. With a scale
   * first and a translation second the translation is not scaled, as in the addImageToPage
   * example.
   */
  public static float[] productMatrix(float[] newMat, float[] originalMat)
  {
    float[] result = new float[6];

    result[0] = newMat[0]*originalMat[0] + newMat[1]*originalMat[2];
    result[1] = newMat[0]*originalMat[1] + newMat[1]*originalMat[3];
    result[2] = newMat[2]*originalMat[0] + newMat[3]*originalMat[2];
    result[3] = newMat[2]*originalMat[1] + newMat[3]*originalMat[3];
    result[4] = newMat[4]*originalMat[0] + newMat[5]*originalMat[2] + originalMat[4];
    result[5] = newMat[4]*originalMat[1] + newMat[5]*originalMat[3] + originalMat[5];

    return result;
  }

  /**
   * Length of the vector (x, y): (3, 4) gives 5.0.
   */
  public static double getDiagonal(float x, float y)
  {
    return Math.sqrt(x*x+y*y);
  }

  /**
   * Linear search with equals; a null element is passed over, but a null string throws.
   */
  public static int indexOf(String string, String[] array)
  {
    for( int i=0, length = array.length; i < length; i++)
      if ( string.equals(array[i]) )
        return i;
    return -1;
  }

  /**
   * Parses an inline DTD that declares a root formroot holding one or more field elements of text,
   * and returns the parser's DOCTYPE; any failure is swallowed and gives null.
   */
  public static DTD getDummyDTD()
  {
    DTD dtd = null;

    try
    {
      DOMParser newParser = new DOMParser();

      StringBuffer buf = new StringBuffer();
      buf.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>");
      buf.append("\r");
      buf.append("<!ELEMENT formroot (field)+>");
      buf.append("\r");
      buf.append("<!ELEMENT field (#PCDATA)>");

      StringReader sr = new StringReader(buf.toString());
      newParser.parseDTD(sr, "formroot");

      dtd = newParser.getDoctype();

      sr.close();
      sr = null;
      newParser = null;
    }
    catch(Exception e)
    {
      // do nothing
    }

    return dtd;
  }

  /**
   * Parses "<type>.<path>", optionally followed by "(<digit>" for the font index in a TrueType
   * collection: "truetype./fonts/a.ttc(1)" gives type "truetype", path "/fonts/a.ttc", ttcNo 1.
   * The type ends at the first period, so the path may contain periods; only one digit after '('
   * is read. A value with no period fails in substring and returns a FontValue with no fields set;
   * a null value returns null. Errors are logged.
   */
  public static FontValue getFontValue(String configFontValue)
  {
    FontValue fontValue = null;

    try
    {
      if(configFontValue == null)
        throw new NullPointerException("The configFontValue is null.");

      fontValue = new FontValue();

      int firstPeriodPos = configFontValue.indexOf(".");
      fontValue.fontType = configFontValue.substring(0, firstPeriodPos).trim();

      int startTTCParenPos = configFontValue.indexOf("(");
      if(startTTCParenPos != -1)
      {
        fontValue.fontPath = configFontValue.substring(firstPeriodPos+1,startTTCParenPos).trim();
        fontValue.ttcNo = Integer.parseInt(configFontValue.substring(startTTCParenPos+1,startTTCParenPos+2));
      }
      else
      {
        fontValue.fontPath = configFontValue.substring(firstPeriodPos+1).trim();
      }
    }
    catch (Exception e)
    {
      Logger.log(e);
    }
    return fontValue;
  }

  /**
   * Reserves five consecutive object numbers after the last entry of the object number list: with
   * 41 last, 42..46 get empty text, reuse number 0 and alloc flag "n", and 42 is returned. The
   * number list, reuse numbers and alloc flags are extended together, so they keep the same
   * length. An empty number list throws, is logged, and gives null.
   */
  public static synchronized Integer getNewTTFKey(PDFObjectDictionary pdfObjectDict)
  {
    Integer newTTFNo = null;

    try
    {
      Vector aObjNums = pdfObjectDict.getObjectNumbers();
      Hashtable aObjStore = pdfObjectDict.getObjectStorage();

      Integer lst = (Integer)aObjNums.elementAt(aObjNums.size()-1);
      newTTFNo = new Integer(lst.intValue()+1);

      int no = newTTFNo;
      Integer addNo1 = null;

      // Five slots, matching the five objects embedSubsetTTF writes per font: Type0, CIDFontType2,
      // font descriptor, FontFile2 and ToUnicode.
      for(int i=0; i<5; i++)
      {
        addNo1= new Integer(no+i);
        aObjStore.put(addNo1,"");
        aObjNums.addElement(addNo1);
        pdfObjectDict.getReuseNumbers().addElement(new Integer(0));
        pdfObjectDict.getAllocFlags().addElement("n");
      }
    }
    catch (Exception e)
    {
      Logger.log(e);
    }
    return newTTFNo;
  }

  /**
   * Reads font-substitute.<name> properties. When the controller has a default TrueType path, it
   * is added to aProp (the caller's object when one is given) as font-substitute.default. The font
   * names of all pages are gathered and stored on the parser before the loop, so each TrueType
   * substitution gets an /xdoFont name not already used, plus five reserved object numbers, before
   * mapFont records the mapping. Returns the page keys.
   */
  public static Vector mapFontFromConfig(Properties aProp, FontController aFontController, PDFParser parser)
  {
    Vector allFontNames = null;
    Vector pageKeys = null;

    if(aProp == null)
      aProp = new Properties();

    String defaultTTFPath = aFontController.getDefaultTTFPath();
    if(defaultTTFPath != null)
    {
      aProp.put("font-substitute.default", defaultTTFPath);
      Logger.log("Default TTF is set ---> "+defaultTTFPath ,1);
    }
    Enumeration pNames = aProp.propertyNames();

    // "font-substitute" has 15 characters, so 16 also skips the dot: "font-substitute.Helvetica"
    // yields "Helvetica".
    int substituteStrLen = "font-substitute".length()+1;

    pageKeys = FormUtil.getPageKeys(parser.getRootKey(),parser.getObjectStorage());

    allFontNames = FPUtil.getAllFontNames(pageKeys, parser.getPDFObjectDictionary());
    parser.setAllFontNames(allFontNames);

    while ( pNames.hasMoreElements() )
    {
      String pName = (String)pNames.nextElement();

      if(pName.startsWith("font-substitute"))
      {
        String fontName = pName.substring(substituteStrLen, pName.length());

        String fontFaceValue = aProp.getProperty(pName);
        FontValue fontValue = FPUtil.getFontValue(fontFaceValue);

        if("truetype".equals(fontValue.fontType))
        {
          aFontController.addTTFNameInfo(fontName, FPUtil.getAvailableFontName(allFontNames),FPUtil.getNewTTFKey(parser.getPDFObjectDictionary()));
        }
        aFontController.mapFont(fontName, fontValue);
      }
    }

    return pageKeys;
  }

  /**
   * Uses the parser's cached font name list, computing and caching it when absent. If that throws,
   * it falls back to the next /xdoFont<n> without checking existing names; any other throwable
   * leaves whatever name was obtained, possibly null.
   */
  public static String getAvailableFontName(PDFParser parser)
  {
    String newFontName=null;
    try
    {
      try
      {
        Vector allFontNames = parser.getAllFontNames();
        if(allFontNames == null)
        {
          allFontNames =  getAllFontNames(parser);
          parser.setAllFontNames(allFontNames);
        }

        newFontName = getAvailableFontName(allFontNames);
      }
      catch(Exception e1)
      {
        StringBuffer newFontNameSB = new StringBuffer();
        newFontNameSB.append('/');
        newFontNameSB.append("xdoFont");
        newFontNameSB.append(FPUtil.getNextFontID());

        newFontName = newFontNameSB.toString();
        newFontNameSB = null;
      }
    }
    catch(Throwable t2)
    {
      // keep whatever name has been obtained so far
    }

    return newFontName;
  }
  /**
   * Next /xdoFont<n> name from the shared counter, with no check against names in the document.
   */
  public static String getNextFontName()
  {
    StringBuffer newFontNameSB = new StringBuffer();
    newFontNameSB.append('/');
    newFontNameSB.append("xdoFont");
    newFontNameSB.append(FPUtil.getNextFontID());

    return newFontNameSB.toString();
  }

  /**
   * Advances the shared counter until /xdoFont<n> is not in the list: with /xdoFont0 and /xdoFont1
   * present and the counter at 0, it tries 0 and 1 and returns /xdoFont2, leaving the counter at
   * 3. A null list takes the next number unchecked.
   */
  public static String getAvailableFontName(Vector allFontNames)
  {
    StringBuffer fontNameSB = new StringBuffer();
    fontNameSB.append('/');
    fontNameSB.append("xdoFont");

    if(allFontNames == null)
    {
      fontNameSB.append(Integer.toString(FPUtil.getNextFontID()) );
      return fontNameSB.toString();
    }

    String newNum = Integer.toString(FPUtil.getNextFontID());

    while(allFontNames.indexOf(fontNameSB.toString()+newNum)!=-1) // already existing
    {
      newNum = Integer.toString(FPUtil.getNextFontID());
    }

    fontNameSB.append(newNum);

    return fontNameSB.toString();
  }

  /**
   * For each alias in the controller's new TrueType table that has a subset, writes five PDF
   * objects as byte arrays into storage at fontKey, fontKey+1 … fontKey+4, in the order Type0,
   * CIDFontType2, font descriptor, FontFile2, ToUnicode. Keys and aliases are paired by index i.
   * Runs while holding the dictionary's lock; I/O errors from the subset writers propagate,
   * otherwise the result is true.
   */
  public static boolean embedSubsetTTF(PDFObjectDictionary pdfObjDic, FontController aFontController) throws IOException
  {
    Hashtable objStore = pdfObjDic.getObjectStorage();

    synchronized(pdfObjDic)
    {
      XDOTable ttfTable = aFontController.getNewTTFTable();
      Hashtable newTTFSubsetTable = aFontController.getNewTTFSubsetTable();

      String fontNo = null;
      Vector ttfKey = ttfTable.getKeys();
      PDFTTFSubset pdfTTF = null;

      ByteArrayOutputStream tmpOut = null;

      for(int i=0; i<ttfKey.size(); i++)
      {
        fontNo = (String)ttfKey.elementAt(i);
        FontAlias fontAlias = (FontAlias)ttfTable.getObject(i);

        int refNo1 = fontAlias.fontKey;

        pdfTTF = (PDFTTFSubset)newTTFSubsetTable.get(fontNo);

        if(pdfTTF != null)
        {
          for(int j=0; j<5; j++)
          {
            tmpOut = new ByteArrayOutputStream();

            switch (j)
            {
              case 0 : pdfTTF.writeType0(tmpOut);
                break;
              case 1 : pdfTTF.writeCIDType2(tmpOut);
                break;
              case 2 : pdfTTF.writeFontDesc(tmpOut);
                break;
              case 3 : pdfTTF.writeFontFile2(tmpOut);
                break;
              case 4 : pdfTTF.writeToUnicode(tmpOut);
                break;
              default : ;
            }

            // These byte[] values replace the empty strings getNewTTFKey put in the reserved
            // slots, so code reading storage must handle both String and byte[].
            objStore.put(new Integer(refNo1+j), tmpOut.toByteArray());
            tmpOut.close();
            tmpOut = null;
          }
        }
      }
    }
    return true;
  }

  /**
   * Concatenates each char's hex code without padding: "AB" gives "4142", but "A\n" gives "41a",
   * so chars have no fixed width in the output.
   */
  public static String getUnicodes(String originalText)
  {
    StringBuffer strB = new StringBuffer();

    for(int i=0, length = originalText.length(); i<length; i++)
      strB.append(Integer.toHexString(originalText.charAt(i)));

    return strB.toString();
  }

  /**
   * Finds the first "xmlns:" and the next '=' after it, and returns the trimmed bytes between them
   * as ISO-8859-1 text: xmlns:xfdf = "..." gives "xfdf". With no "xmlns:" or no '=' the result is
   * null; 6 is the length of "xmlns:".
   */
  public static String getXMLNamespacePrefix(byte[] bytes)
  {
    int startIdx = -1;
    String retVal = null;

    if ((startIdx = FPUtil.indexOf("xmlns:", bytes)) != -1)
    {
      int endIdx = -1;
      if ( (endIdx = FPUtil.indexOf("=", bytes, startIdx+6)) != -1 )
      {
        try
        {
          retVal = new String(bytes, startIdx+6, endIdx - (startIdx+6), "iso-8859-1");
          retVal = retVal.trim();
        }
        catch (Exception e)
        {
          Logger.log(e);

          return null;
        }
      }
    }

    return retVal;
  }

  /**
   * Finds the first occurrence of xmlAttr and the '=' after it, then returns the trimmed text
   * between the next two quote characters, either ' or ": for encoding = "EUC-KR" it returns
   * EUC-KR. Null when the attribute, the '=' or a quote is missing.
   */
  public static String getXMLAttributeValue(String xmlAttr, byte[] bytes)
  {
    //handle -> <?xml version ="1.0" encoding = "EUC-KR"?>
    int startIdx = -1;
    String retVal = null;
    if ((startIdx = FPUtil.indexOf(xmlAttr, bytes)) != -1)
    {
      int endIdx = -1;

      if ( (endIdx = FPUtil.indexOf("=", bytes, startIdx +xmlAttr.length() )) != -1 )
      {
        //find " or '
        int searchFrom = endIdx + 1;
        startIdx = -1;
        endIdx = -1;

        for(int i=searchFrom; i<bytes.length; i++)
        {
          if ( bytes[i] == '\'' || bytes[i] == '\"' )
          {
            if ( startIdx == -1 )
            {
              startIdx = i + 1;
              i++;
            }
            else if ( endIdx == -1 )
            {
              endIdx = i;
              break;
            }
          }
        }

        if ( startIdx != -1 && endIdx != -1 )
        {
          try
          {
            retVal = new String(bytes, startIdx, endIdx - startIdx, "iso-8859-1" );
            retVal = retVal.trim();
            return retVal;
          }
          catch (Exception e)
          {
            Logger.log(e);
            return null;
          }
        }
      }
    }

    return retVal;
  }

  /**
   * Puts original into chunkData at insertPoint, giving chunkData[0, insertPoint) + original +
   * chunkData[insertPoint, end): chunkData "ABCD", original "xy" and point 2 give "ABxyCD", and
   * point 0 gives original followed by chunkData. Null arrays or a negative point give null; a
   * point past chunkData.length makes the write throw.
   */
  public static byte[] insertChunkData(byte[] original, byte[] chunkData, int insertPoint) throws IOException
  {
    byte[] insertData = null;

    if ( original == null || chunkData == null || insertPoint < 0 )
    {
      return null;
    }

    ByteArrayOutputStream baos = new ByteArrayOutputStream();

    if ( insertPoint == 0 )
    {
      baos.write(original);
      baos.write(chunkData);
    }
    else if (insertPoint >0)
    {
      baos.write(chunkData, 0, insertPoint);
      baos.write(original);
      baos.write(chunkData, insertPoint, chunkData.length - insertPoint);
    }

    insertData = baos.toByteArray();

    baos = null;

    return insertData;
  }

  /**
   * Finds every page from the document root and delegates; failures are logged and give null.
   */
  public static Vector getAllFontNames(PDFParser parser)
  {
    Vector allFontNames = null;

    try
    {
      Vector pageKeys = FormUtil.getPageKeys(parser.getRootKey(),parser.getObjectStorage());
      allFontNames = FPUtil.getAllFontNames(pageKeys, parser.getPDFObjectDictionary());
    }
    catch(Exception e)
    {
      Logger.log(e);
    }
    return allFontNames;
  }
  // Returns all font names found in the Resources of the given pages
  public static Vector getAllFontNames(Vector pageKeys, PDFObjectDictionary pdfObjectDic)
  {
    // Names are added page by page without removing duplicates, so a font resource shared by two
    // pages appears twice; pages whose Resources key is null are skipped, and any failure discards
    // the partial list and gives null.
    Vector fontNames = new Vector();

    try
    {
      Hashtable objStore = pdfObjectDic.getObjectStorage();

      Integer pageNo = null;
      Integer resourceRefNo = null;

      for(int i=0, max = pageKeys.size(); i<max; i++)
      {
        pageNo = (Integer)pageKeys.elementAt(i);
        resourceRefNo = FormUtil.getResourceKey(pageNo, pdfObjectDic);

        if(resourceRefNo != null)
        {
          getFontNamesFromResources(resourceRefNo, objStore, fontNames);
        }
      }
    }
    catch(Exception e)
    {
      Logger.log(e);
      fontNames = null;
    }

    return fontNames;
  }

  /**
   * Returns the dictionary that starts at the first "<<" of the object's text, as extracted by
   * FormUtil.getDictionary, or null when there is none.
   */
  public static String getFirstDictionary(String strObj)
  {
    int start = strObj.indexOf("<<");

    if (start < 0)
    {
      return null;
    }
    else
    {
      return FormUtil.getDictionary(start, strObj);
    }
  }
  // Adds all font names found in the given Resources.
  // Resource is like this -> << /Font <</F4 7 0 R /F6 9 0 R /F5 8 0 R>> /ProcSet [/PDF /Text /ImageB /ImageC /ImageI] >>
  // The /Font entry may be a direct dictionary or an indirect reference; an indirect
  // reference is replaced with the referenced dictionary in the stored Resources.
  private static void getFontNamesFromResources(Integer resourceRefNo, Hashtable objStore, Vector fontNames)
  {
    // A null vector is ignored.
    if (fontNames == null)
    {
      return;
    }

    try
    {
      String temp = (String)objStore.get(resourceRefNo);
      int fontPosition = temp.indexOf("/Font");

      if (fontPosition == -1)
      {
        Logger.log("/Font is not existed in the Resources whose key is " + resourceRefNo.toString(),1);
      }
      else
      {

        String pf = null;
        int totalLength = temp.length();
        char currChar;
        // 5 is the length of "/Font", so scanning starts right after the key; characters up to 32
        // (spaces, line ends and other control characters) are skipped.
        int j = fontPosition + 5;
        while (j < totalLength)
        {
          currChar = temp.charAt(j);

          if (currChar <= 32)
          {
            j++;
            continue;
          }

          // A '<' means the value is a direct dictionary.
          if (currChar == '<')
          {
            pf = FormUtil.getDictionary(j, temp);
          }
          else
          {
            // A digit means an indirect reference "N G R": object N is looked up and its first
            // dictionary replaces the text from N through the first 'R', so "/Font 7 0 R" with
            // object 7 "<< /F1 5 0 R >>" becomes "/Font << /F1 5 0 R >>", and the rewritten
            // Resources are stored back.
            if ('0' <= currChar && currChar <= '9')
            {
              int posR = temp.indexOf("R",j);
              int objRefNo = Integer.parseInt(FormUtil.getInteger(j, temp));

              String alias = (String)objStore.get(new Integer(objRefNo));
              pf = getFirstDictionary(alias);

              // inline the referenced dictionary into the stored Resources
              StringBuffer tmpBuff = new StringBuffer(temp);
              tmpBuff = VersionUtil.replace(tmpBuff,j,posR+1,pf);
              temp = tmpBuff.toString();
              tmpBuff = null;
              objStore.put(resourceRefNo, temp);
              alias = null;
            }
            else
              return;
          }
          // Only the first non-blank value after /Font is examined; a first character other than
          // '<' or a digit returns without adding names.
          break;
        }

        // The keys of the font dictionary, such as "/F4", are the names added.
        Hashtable htPf = getPairsFromDict(pf);
        pf = null;
        Enumeration propNames = htPf.keys();
        while (propNames.hasMoreElements())
        {
          fontNames.addElement(propNames.nextElement());
        }
        htPf = null;
        propNames = null;
      }
    }
    catch (Exception e)
    {
      Logger.log(e,1);
    }
  }

  /**
   * Flat split of a dictionary: takes the text between the first "<<" and the last ">>", splits it
   * at every '/', and for each piece uses the first word, prefixed with '/', as key and the rest
   * as value, so "<</F4 7 0 R /F6 9 0 R>>" gives {/F4=7 0 R, /F6=9 0 R}. Because every '/' starts
   * a piece, "/Type /Font" gives /Type and /Font, both with empty values. Null when there is no
   * "<<".
   */
  public static Hashtable getPairsFromDict(String dictStr)
  {
    Hashtable htRet = new Hashtable();

    int i = dictStr.indexOf("<<");

    if (i == -1)
    {
      return null;
    }

    int j = dictStr.lastIndexOf(">>");

    dictStr = dictStr.substring(i + 2, j).trim();

    StringTokenizer st = new StringTokenizer(dictStr, "/");

    String token = null;
    String tmpStr = null;
    while (st.hasMoreTokens())
    {
      token = st.nextToken().trim();

      if ("".equals(token))
      {
        continue;
      }

      StringTokenizer token_st = new StringTokenizer(token);
      String key = token_st.nextToken();
      int tmpLen = key.length();
      tmpStr = token.substring(tmpLen).trim();

      htRet.put("/" + key, tmpStr);
    }

    st = null;

    return htRet;
  }

  /**
   * aliases maps a new key to a key of org. Each alias whose target is in org is added with the
   * target's value, then every org entry is moved into the result and removed from org: org {A=1,
   * B=2} with aliases {X=A} gives {X=1, A=1, B=2} and leaves org empty. A null org or aliases
   * returns org unchanged.
   */
  public static Hashtable applyAliases(Hashtable org, Hashtable aliases)
  {
    if ( (org == null) || (aliases == null) )
    {
      return org;
    }

    int hashSize = org.size();

    Vector movedKeys = new Vector(hashSize);
    Hashtable retVal = new Hashtable(hashSize);

    Enumeration alias_keys = aliases.keys();

    String aliasKey = null;
    String orgKey = null;
    Object value = null;
    // first apply alias
    while (alias_keys.hasMoreElements())
    {
      aliasKey = (String)alias_keys.nextElement();
      orgKey = (String)aliases.get(aliasKey);

      // if not exist, no need to apply alias
      if ( (value=org.get(orgKey)) != null )
      {
        retVal.put(aliasKey, value);
      }
    }

    aliasKey = null;
    orgKey = null;
    value = null;

    // then add keys only in original hashtable
    Enumeration orgKeys = org.keys();
    while (orgKeys.hasMoreElements())
    {
      orgKey = (String)orgKeys.nextElement();
      if ( movedKeys.indexOf(orgKey) == -1 )
      {
        retVal.put(orgKey, org.remove(orgKey));
      }
    }

    orgKey = null;
    orgKeys = null;
    movedKeys = null;

    return retVal;
  }

  /**
   * Snaps values within 1e-7 of 0, 1 or -1 to exactly those values, so trigonometric rounding such
   * as cos(90°) ≈ 6.1e-17 leaves no tiny numbers in matrices; other values are only narrowed to
   * float.
   */
  public static float adjustDouble(double value)
  {
    double ZERO_LOW = 0.0000001 * (-1);
    double ZERO_HIGH = 0.0000001;

    double ONE_LOW = 0.9999999;
    double ONE_HIGH = 1.0000001;

    if (ZERO_HIGH >= value && value >= ZERO_LOW)
    {
      return (float)0;
    }
    else if (ONE_HIGH >= value && value >= ONE_LOW)
    {
      return (float)1;
    }
    else if (-1.0 * ONE_LOW >= value && value >= -1.0 * ONE_HIGH)
    {
      return (float)(-1);
    }
    return (float)value;
  }

  /**
   * Drops everything up to and including the first colon, so "xfdf:field" gives "field"; names
   * without a colon, and null, are returned as given.
   */
  public static String removeNamespacePrefix(String str)
  {
    if ( str == null )
    {
      return null;
    }

    int namePos = str.indexOf(":");
    if ( namePos != -1 )
    {
      return str.substring(namePos+1);
    }

    return str;
  }

  /*
   * Creates an output folder named after the current month, day, year and time
   */
  public static synchronized String getDirectory(String dirPath)
    throws FileNotFoundException, IOException
  {
    // Creates a subdirectory of an existing directory, named by month, day and year, then '_',
    // then hour, minute and second, each without zero padding and with the hour on the 12-hour
    // clock (Calendar.HOUR). Null gives null, a missing parent throws FileNotFoundException, and a
    // failed mkdir, e.g. when the name already exists, throws IOException.
    if (dirPath == null)
    {
      return null;
    }

    if (!(new File(dirPath)).exists())
    {
      throw new FileNotFoundException( dirPath +" is not existed");
    }
    String fullPath = null;

    //create necessary date information
    Calendar rightNow = Calendar.getInstance();

    StringBuffer strBuff = new StringBuffer();

    strBuff.append(dirPath);
    strBuff.append(System.getProperty("file.separator"));

    strBuff.append(rightNow.get(Calendar.MONTH) + 1);
    strBuff.append(rightNow.get(Calendar.DATE));
    strBuff.append(rightNow.get(Calendar.YEAR));

    strBuff.append('_');

    strBuff.append(rightNow.get(Calendar.HOUR));
    strBuff.append(rightNow.get(Calendar.MINUTE));
    strBuff.append(rightNow.get(Calendar.SECOND));

    fullPath = strBuff.toString();
    strBuff = null;

    boolean bRet = (new File(fullPath)).mkdir();

    if (bRet)
    {
      return fullPath;
    }
    else
    {
      throw new IOException("Directory can't be created!!!");
    }
  }

  public static int getPDFObjectAttributeIndex(String dictStr, String attribute)
  {
    // not implemented yet
    return -1;
  }

  /**
   * Returns the index of the first occurrence of attribute whose next non-blank character is '<'
   * (a dictionary or hex string value), or -1: for "/A 1 /B << >>" and "/B" it returns 5. An
   * occurrence followed by anything else makes the search resume at that character.
   */
  public static int getDictAttrIndex(String dictStr, String attribute)
  {
    if ( dictStr == null )
    {
      return -1;
    }

    int length = dictStr.length();

    int startIdx = 0;
    int retVal = -1;

    while( (startIdx = dictStr.indexOf(attribute, startIdx)) != -1 )
    {
      startIdx += attribute.length();

      for(int i=startIdx; i<length; i++)
      {
        char tc = dictStr.charAt(i);
        if ( tc > ' ')
        {
          if (tc != '<')
          {
            startIdx = i;
            break;
          }
          // The loop does not stop here; it runs on to the next non-blank character other than
          // '<', which ends it with retVal already set.
          retVal = startIdx - attribute.length();
        }
      }

      if ( retVal != -1 )
        return retVal;
    }

    return -1;
  }

  // the string must be hex encoded, two characters per byte
  public static byte[] convertToByteArrayFromFileID(String hexEncoded)
  {
    // "0aff" gives {0x0A, (byte)0xFF}; an odd final digit is ignored and non-hex text throws
    // NumberFormatException. Reverse of toHexString.
    byte[] byteArray = null;
    int realLen = hexEncoded.length() / 2;

    byteArray = new byte[realLen];

    for (int i=0; i<realLen; i++)
    {
      byteArray[i] = (byte)Integer.parseInt(
                       hexEncoded.substring(i*2, (i+1)*2),
                         16);
    }

    return byteArray;
  }

  public static String[] createFileID()
  {
    return createFileID(null);
  }

  /**
   * Returns two equal strings, one for each half of a PDF file identifier. A given ID wins, then
   * the system property pdf-fileid, then the MD5 digest of the current time in milliseconds, '_'
   * and a random number, written as 32 lowercase hex digits. Null when MD5 or ISO-8859-1 is
   * unavailable.
   */
  public static String[] createFileID(String givenID)
  {
    String[] fileID = new String[2];

    try
    {
      if ( givenID != null)
      {
        fileID[0] = fileID[1] = givenID;

        return fileID;
      }
      try
      {
        givenID = System.getProperty("pdf-fileid");

        if (givenID != null)
        {
          fileID[0] = fileID[1] = givenID;

          return fileID;
        }
      }
      catch (Throwable t)
      { }

      MessageDigest md = MessageDigest.getInstance("MD5");

      StringBuffer msg = new StringBuffer();
      msg.append(System.currentTimeMillis()); //retrive system time
      msg.append("_");
      msg.append(Math.random()); //get random string

      byte[] digest = md.digest(msg.toString().getBytes("iso-8859-1"));

      int digestLength = digest.length;
      String tmpubStr = null;
      StringBuffer hashVal = new StringBuffer();
      for(int i=0; i<digestLength; i++)
      {
        // Masking with 255 reads a signed byte as 0..255, so -1 becomes ff, and a single digit
        // gets a leading 0, e.g. 10 becomes 0a.
        tmpubStr = Integer.toHexString((digest[i] < 0) ? digest[i] & 255 : digest[i]);

        if (tmpubStr.length() == 1)
        {
          hashVal.append("0");
        }
        hashVal.append(tmpubStr);
      }
      givenID = hashVal.toString();

      fileID[0] = fileID[1] = givenID;
    }
    catch (NoSuchAlgorithmException nsae)
    {
      Logger.log("Unexpected error!! MD5 is not supported.", 5);
      return null;
    }
    catch (UnsupportedEncodingException uee)
    {
      Logger.log("Unexpected error!! Converting byte[] to String is not supported.", 5);
      return null;
    }

    return fileID;
  }
  /**
   * Copies org to target in bufSize chunks, overwriting an existing target; any failure is logged
   * and gives false.
   */
  public static boolean copyFile(File org, File target)
  {
    boolean success = false;
    try
    {
      FileInputStream fis = new FileInputStream(org);
      FileOutputStream fos = new FileOutputStream(target);

      byte[] buff = new byte[bufSize];
      int readNum = -1;

      while( (readNum=fis.read(buff)) != -1 )
      {
        fos.write(buff, 0, readNum);
      }

      fos.close();
      fis.close();

      success = true;
    }
    catch (Exception e)
    {
      Logger.log(e);
    }

    return success;
  }

  /**
   * create temporarily sub directory
   */
  public static synchronized String createTempSubDir(String tempDir)
    throws FileNotFoundException, Exception
  {
    // Makes a new directory under tempDir named by Logger.getTimeStampStr(). When the name exists
    // or mkdir fails it waits 100 ms and retries, up to 100 times (about 10 seconds), then returns
    // null. A missing tempDir, or one that cannot be both read and written, throws
    // FileNotFoundException; a null tempDir is logged and the NullPointerException rethrown.
    // Synchronized on the class, so calls through this method run one at a time.
    String tempSubDir = null;
    try
    {
      File tFile = new File(tempDir);
      if (!tFile.exists())
      {
        throw (new FileNotFoundException("Please specify proper temporary information..."));
      }
      if (tFile.canWrite() && tFile.canRead() )
      {
        File newDir = null;
        String fullName = null;
        for(int i=0; i<100; i++)
        {
          StringBuffer newDirPath = new StringBuffer();
          newDirPath.append(tempDir);
          newDirPath.append(System.getProperty("file.separator"));
          newDirPath.append(Logger.getTimeStampStr());


          fullName = newDirPath.toString();
          newDirPath = null;
          newDir = new File(fullName);

          // check existence
          if ( newDir.exists() )
          {
          }
          else
          {
            // try to create
            if ( newDir.mkdir() )
            {
              // createion complete
              tempSubDir = fullName;
              return tempSubDir;
            }
          }

          /*
           * it should wait some time
           * Otherwise the numbers of new trials will increase in very short time
           */
          Thread.currentThread().sleep(100);
        }
      }
      else
      {
        throw (new FileNotFoundException("There is no permission to read or write under " + tempDir));
      }
    }
    catch(NullPointerException npe)
    {
      Logger.log("Please specify proper temporary information...", 5);
      throw npe;
    }
    catch (FileNotFoundException fe)
    {
      throw fe;
    }
    catch (Exception e)
    {
      throw e;
    }

    return tempSubDir;
  }

  /**
   * Lets FileSearch find the directory's contents and delete them; true unless an exception is
   * thrown, which is logged.
   */
  public static boolean deleteDir(String dirName)
  {
    try
    {
      FileSearch fSearch = new FileSearch(new String[]{dirName});

      fSearch.search();
      fSearch.deleteAll();
      fSearch = null;

      return true;
    }
    catch (Exception e)
    {
      Logger.log(e);

      return false;
    }
  }

  /**
   * Logs at level 1 "fieldName ===> key ::: " followed by each entry of the field's
   * FieldCoordinate array and a comma. An unknown key returns silently; a field without that entry
   * throws NullPointerException.
   */
  public static void printFieldCoords(Hashtable htFieldInfo, String key)
  {
    Hashtable fieldInfo = (Hashtable)htFieldInfo.get(key);

    if(fieldInfo == null)
      return;

    String[] fieldCoords = (String[])fieldInfo.get("FieldCoordinate");

    StringBuffer strbuff = new StringBuffer();

    strbuff.append("fieldName ===> ");
    strbuff.append(key);
    strbuff.append(" ::: ");

    for(int i=0; i < fieldCoords.length; i++)
    {
      strbuff.append(fieldCoords[i]);
      strbuff.append(',');
    }

    Logger.log(strbuff.toString(), 1);

    strbuff = null;
  }

  /**
   * Generation defaults to 0.
   */
  public static String composeLine(int offset, String substance)
  {
    return composeLine( (long)offset, 0, substance);
  }

  public static String composeLine(long offset, String substance)
  {
    return composeLine( offset, 0, substance);
  }

  public static String composeLine(int offset, int generation, String substance)
  {
    return composeLine( (long)offset, generation, substance);
  }

  /**
   * @param offset byte offset of the entry
   * @param generation generation number of the entry
   * @return String composed result string as a cross-reference table entry
   */
  public static String composeLine(long offset, int generation, String substance)
  {
    // Builds one cross-reference line: the offset padded to 10 digits, a space, the generation
    // padded to 5 digits, a space, substance and CRLF, so (1234, 0, "n") gives "0000001234 00000
    // n\r\n", 20 bytes when substance is one character. Longer numbers are written in full, not
    // cut.
    StringBuffer retVal = new StringBuffer();

    String sOffset_Long = Long.toString(offset);
    String sOffset_Int = Integer.toString(generation);

    int toIncrease = 10 - sOffset_Long.length();
    for(int i=0; i<toIncrease; i++)
    {
      retVal.append("0");
    }

    retVal.append(sOffset_Long).append(' ');
    toIncrease = 5 - sOffset_Int.length();

    for(int i=0; i<toIncrease; i++)
    {
      retVal.append('0');
    }
    retVal.append(sOffset_Int);
    retVal.append(' ');
    retVal.append(substance);
    retVal.append("\r\n");

    return retVal.toString();
  }

  /**
   * From start (a negative start counts as 0), skips blanks and returns the value found there when
   * it is a name such as "/Page" or an array starting at '[', with its end found by
   * PDFObjectTokenizer. Numbers, dictionaries, strings and anything else give null.
   */
  public static String getPDFAttributeValue(int start, String dictStr)
  {
    if (dictStr == null)
    {
      return null;
    }

    if (start < 0)
    {
      start = 0;
    }

    int length = dictStr.length();

    char ch;
    for(int i=start; i<length; i++)
    {
      ch = dictStr.charAt(i);

      if (ch <= ' ')
      {
        continue;
      }

      if ( ch == '/' )
      {
        // handle NameObject
        int end = PDFObjectTokenizer.getNameEndIdx(i, length, dictStr);

        String retVal = dictStr.substring(i, end);
        return retVal;
      }
      else if( ch == '[')
      {
        // handle ArrayObject
        int arrStart = i;
        int arrEnd = PDFObjectTokenizer.getArrayEndIdx(arrStart, length, dictStr);

        String retVal = dictStr.substring(arrStart, arrEnd);

        return retVal;
      }
      else
      {
        if ( '0' <= ch && ch <= '9' ) //handle NumberObject
        {
          //the following are not handled

        }
        else if (ch == '<')
        {
          //handle DictionaryObject

        }
      }

      break;
    }

    return null;
  }

  /**
   * Hex-decodes with convertToByteArrayFromFileID.
   */
  public static byte[] convertToBytes(String newID)
  {
    return FPUtil.convertToByteArrayFromFileID(newID);
  }
  /**
   * Reads the bytes as ISO-8859-1, one char per byte, then hex-decodes them, so the ASCII bytes of
   * "0aff" give {0x0A, (byte)0xFF}; errors are logged and give null.
   */
  public static byte[] convertToBytes(byte[] byteID)
  {
    try
    {
      return FPUtil.convertToBytes(new String(byteID,"iso-8859-1"));
    }
    catch(Exception e)
    {
      Logger.log(e);
      return null;
    }
  }

  /**
   * Copies the recognized pdf-* security keys, keeping their case, into new Properties. Null or
   * empty input gives null, and so does a pdf-security value other than "true" (ignoring case),
   * whatever was copied before it; without a pdf-security key the other recognized keys are still
   * returned.
   */
  public static Properties getSecurityProps(Hashtable configProps)
  {
    if (configProps == null || configProps.size() == 0)
    {
      return null;
    }

    Properties secProps = new Properties();
    String key = null;
    String value = null;
    for(Enumeration keys=configProps.keys(); keys.hasMoreElements();)
    {
      key = (String)keys.nextElement();

      if ( "pdf-security".equalsIgnoreCase(key) )
      {
        // if it is true, continue
        value = (String)configProps.get(key);

        if ( "true".equalsIgnoreCase(value) )
        {
          secProps.put(key, value);
        }
        else
        {
          // not a bug, if so, no need to add keys
          return null;
        }
      }
      else if (    "pdf-changes-allowed".equalsIgnoreCase(key)
                || "pdf-enable-accessibility".equalsIgnoreCase(key)
                || "pdf-enable-copying".equalsIgnoreCase(key)
                || "pdf-encryption-level".equalsIgnoreCase(key)
                || "pdf-no-accff".equalsIgnoreCase(key)
                || "pdf-no-cceda".equalsIgnoreCase(key)
                || "pdf-no-changing-the-document".equalsIgnoreCase(key)
                || "pdf-no-printing".equalsIgnoreCase(key)
                || "pdf-open-password".equalsIgnoreCase(key)
                || "pdf-permissions".equalsIgnoreCase(key)
                || "pdf-permissions-password".equalsIgnoreCase(key)
                || "pdf-printing-allowed".equalsIgnoreCase(key)
              )
      {
        secProps.put(key, configProps.get(key));
      }
    }

    return secProps;
  }

  /**
   * Reads the configuration at ConfigLocation.getPath(0), passing configPath on to
   * ConfigReader.read; null when that location is empty or reading fails (logged at level 4). At
   * log level 1 each property is logged, with the value masked when the name contains "password"
   * in any case.
   */
  public static Properties getXDOSystemProperties(String configPath)
  {
    Properties props = null;
    try
    {
      String defaultConfigPath = ConfigLocation.getPath(0);

      if (defaultConfigPath != null && !"".equals(defaultConfigPath))
      {
        props = ConfigReader.read(defaultConfigPath,configPath);
      }
      if (Logger.isEnabled(1))
      {
        Logger.log("XDO_TOP : " +System.getProperty("XDO_TOP"),1);
        Logger.log("defaultCoreConfigPath : " + defaultConfigPath,1);

        if (props != null)
        {
          String propName = null;
          String propValue = null;
          for(Enumeration enu=props.keys();enu.hasMoreElements();)
          {
            propName = (String)enu.nextElement();
            propValue = props.getProperty(propName);

            // never write password values to the log
            if (propName.toLowerCase().indexOf("password") != -1)
            {
              propValue = "********";
            }

            StringBuffer strBuff = new StringBuffer();
            strBuff.append("FPUtil.getXDOSystemProperties() ");
            strBuff.append("propName : ").append(propName);
            strBuff.append(" , propValue : ").append(propValue);
            Logger.log(strBuff.toString(),1);
          }

          propValue =null;
          propName = null;
        }
        else
        {
          Logger.log("System property is null",1);
        }
      }
    }
    catch(Exception e)
    {
      Logger.log(e,4);
    }

    return props;
  }
  /**
   * Trims and removes one pair of surrounding parentheses: " (abc) " gives "abc" and "()" gives
   * ""; an empty or blank string throws StringIndexOutOfBoundsException from charAt.
   */
  public static String deleteBrace(String org)
  {
    if ( org == null )
    {
      return null;
    }

    String retVal = org.trim();
    int length = retVal.length();

    char firstOne = retVal.charAt(0);
    char lastOne = retVal.charAt(length-1);

    if ( firstOne == '(' && lastOne == ')')
    {
      retVal = retVal.substring(1, length-1);
    }

    return retVal;
  }

    /**
     * Returns PDF <CODE>Date</CODE> format date string
     * @param calendar java.util.Calendar
     * @return String PDF Date format
     */
    public static String toPDFDate(Calendar calendar)
    {
        // Builds D:YYYYMMDDHHmmSS with month, day, hour, minute and second padded to two digits,
        // then the zone as +HH'mm' or -HH'mm'. Only the raw zone offset is used, so daylight
        // saving is not reflected, and a zero offset is written -00'00'.
        int value;
        StringBuffer buf = new StringBuffer();

        buf.append("D:")
        .append(Integer.toString(calendar.get(Calendar.YEAR)));

        value = calendar.get(Calendar.MONTH) + 1; //retrive month information
        String sValue_month = Integer.toString(value);
        if (sValue_month.length() == 1)
        {
            sValue_month = "0"+sValue_month;
        }

        value = calendar.get(Calendar.DAY_OF_MONTH); //retrive day information
        String sValue_day = Integer.toString(value);
        if (sValue_day.length() == 1 )
        {
            sValue_day = "0"+sValue_day;
        }

        buf.append(sValue_month)
            .append(sValue_day);

        value = calendar.get(Calendar.HOUR_OF_DAY);
        String sValue_hour = Integer.toString(value);
        if (sValue_hour.length() == 1)
        {
            sValue_hour = "0"+sValue_hour;
        }

        value = calendar.get(Calendar.MINUTE);
        String sValue_minute = Integer.toString(value);
        if (sValue_minute.length() == 1)
        {
            sValue_minute = "0"+sValue_minute;
        }

        value = calendar.get(Calendar.SECOND);
        String sValue_second = Integer.toString(value);
        if (sValue_second.length() == 1)
        {
            sValue_second = "0"+sValue_second;
        }

        buf.append(sValue_hour)
            .append(sValue_minute)
            .append(sValue_second);

        TimeZone tZone = calendar.getTimeZone();
        if (tZone == null)
        {
            tZone = TimeZone.getDefault();
        }

        value = tZone.getRawOffset(); ////retrive timezone information
        if ( value == 0 )
        {
            buf.append("-00'00'");
        } else
        {
            if (value > 0)
            {
                buf.append('+');
            }
            else
            {
                buf.append('-');
                value *= -1;
            }

            // The raw offset is in milliseconds: 19800000 (5.5 hours) gives 19800000 / 3600000 = 5
            // hours and 19800000 / 60000 % 60 = 30 minutes, written 05'30'.
            int hour = value/(1000*60*60);
            String sHour = formatNumberToString(hour, 2);

            int minute = value/(1000*60) % 60;
            String sMinute = formatNumberToString(minute, 2);

            buf.append(sHour).append("'")
               .append(sMinute).append("'");
        }

        String result = buf.toString();

        buf = null;

        return result;
    }

  /**
   * Left-pads with zeros to the given length without cutting longer numbers: (9, 2) gives "09",
   * (123, 2) gives "123"; a minus sign counts toward the length, so (-5, 2) gives "-5".
   */
  public static String formatNumberToString(int aNumber, int lengthToLeftPadding)
  {
    StringBuffer retVal = new StringBuffer();

    String aNumberStr = Integer.toString(aNumber);

    int delta = lengthToLeftPadding - aNumberStr.length();

    for(int i=0; i<delta; i++)
    {
      retVal.append('0');
    }
    retVal.append(aNumberStr);

    return retVal.toString();
  }

  /**
   * Uses the qa_signing_date system property when it is set and parses, otherwise the current
   * time, and formats it with toPDFDate; any failure is logged and gives null.
   */
  public static String getSigningDateStr()
  {
    try
    {
      Calendar cal = null;

      try
      {
        String qa_signing_date = System.getProperty("qa_signing_date");

        if ( qa_signing_date != null && !"".equals(qa_signing_date))
        {
          cal = convertToCalendar(qa_signing_date);
          Logger.log("qa_signing_date value is used when signing", 1);
        }
      }
      catch (Throwable t)
      {
        Logger.log(t, 1);
      }

      if ( cal == null )
      {
        // use current time
        cal = Calendar.getInstance(Locale.ENGLISH);
      }

      return toPDFDate(cal);
    }
    catch ( Throwable t )
    {
      Logger.log(t);
    }
    return null;
  }
  /**
   * Parses the literal "D:" followed by yyyyMMddHHmmss in the default time zone, the layout
   * toPDFDate writes before its zone part; SimpleDateFormat.parse ignores text after the matched
   * digits. Failures are logged and give null.
   */
  public static Calendar convertToCalendar(String qa_signing_date)
  {
    Calendar cal = null;
    try
    {
      StringBuffer dateFormatStr = new StringBuffer();

      dateFormatStr.append("'D:'");
      dateFormatStr.append("yyyyMMddHHmmss");
      SimpleDateFormat sf = new SimpleDateFormat(dateFormatStr.toString());

      Date cDate = sf.parse(qa_signing_date);

      cal = Calendar.getInstance();
      cal.setTime(cDate);

    }
    catch (Throwable t)
    {
      Logger.log(t);
    }

    return cal;
  }

  /**
   * Absolute difference: (3, 5) and (5, 3) both give 2.
   */
  public static float getDistance(float x1, float x2)
  {
    float methodOne = x1 - x2;

    return (methodOne > 0)? methodOne :  methodOne * -1;
  }

  /**
   * Parses the first four numbers between the first '[' and the first ']', so "/Rect [10 20 110
   * 40]" gives {10, 20, 110, 40}; too few numbers, missing brackets or bad numbers are logged and
   * give null.
   */
  public static float[] getRectangle(String aDict)
  {
    float[] rectf = new float[4];

    try
    {
      int begin = aDict.indexOf("[");
      int end = aDict.indexOf("]");

      StringTokenizer st = new StringTokenizer(aDict.substring(begin+1, end));
      for(int i=0; i<rectf.length; i++)
      {
        rectf[i] = VersionUtil.parseFloat(st.nextToken());
      }
    }
    catch (Exception e)
    {
      Logger.log(e);

      rectf = null;
    }

    return rectf;
  }

  /**
   * Two lowercase hex digits per byte, with the mask reading signed bytes as 0..255: {0x0A,
   * (byte)0xFF} gives "0aff". Reverse of convertToByteArrayFromFileID.
   */
  public static String toHexString(byte[] bytes)
  {
    if (bytes == null)
    {
      return null;
    }

    int bytesLen = bytes.length;
    String hexChar = null;
    StringBuffer retVal = new StringBuffer();

    for(int i=0; i<bytesLen; i++)
    {
      hexChar = Integer.toHexString(bytes[i] & 255); //convert signed byte to unsigned byte

      if (hexChar.length() == 1)
      {
        retVal.append('0');
      }

      retVal.append(hexChar);
    }

    hexChar = null;

    return retVal.toString();
  }

  /**
   * Encodes with URLEncoder (form encoding; the one-argument form uses the platform's default
   * charset), then turns each %XX back into its raw byte, so the net result is the encoded bytes
   * with spaces as '+': "a b/c" gives the bytes of "a+b/c".
   */
  public static byte[] escapeToPDFURI(String input)
  {
    if (input == null)
      return null;

    // working based on 'application/x-www-form-urlencoded' content type
    String output= URLEncoder.encode(input);

    int length = output.length();
    char cur = '\0';
    ByteArrayOutputStream baos = new ByteArrayOutputStream();

    for(int i=0; i<length; i++)
    {
      cur = output.charAt(i);

      switch(cur)
      {
        case '%' :
            baos.write((byte)Integer.parseInt(output.substring(i+1, i+3), 16));
            i +=2;
            break;
        default :
          baos.write((byte)cur);
      }
    }

    return baos.toByteArray();
  }

  /**
   * True for the same 13 names getSecurityProps recognizes, pdf-security included, compared
   * ignoring case.
   */
  public static boolean isEncryptionProperty(String propertyName)
  {
    boolean isSecurityCond = false;

    if ( "pdf-security".equalsIgnoreCase(propertyName) )
    {
      isSecurityCond = true;
    }
    else if ( "pdf-open-password".equalsIgnoreCase(propertyName) )
    {
      isSecurityCond = true;
    }
    else if ( "pdf-permissions-password".equalsIgnoreCase(propertyName) )
    {
      isSecurityCond = true;
    }
    else if ( "pdf-permissions".equalsIgnoreCase(propertyName) )
    {
      isSecurityCond = true;
    }
    else if ( "pdf-encryption-level".equalsIgnoreCase(propertyName) )
    {
      isSecurityCond = true;
    }
    else if ( "pdf-no-printing".equalsIgnoreCase(propertyName) )
    {
      isSecurityCond = true;
    }
    else if ( "pdf-no-changing-the-document".equalsIgnoreCase(propertyName) )
    {
      isSecurityCond = true;
    }
    else if ( "pdf-no-cceda".equalsIgnoreCase(propertyName) )
    {
      isSecurityCond = true;
    }
    else if ( "pdf-no-accff".equalsIgnoreCase(propertyName) )
    {
      isSecurityCond = true;
    }
    else if ( "pdf-enable-accessibility".equalsIgnoreCase(propertyName) )
    {
      isSecurityCond = true;
    }
    else if ( "pdf-enable-copying".equalsIgnoreCase(propertyName) )
    {
      isSecurityCond = true;
    }
    else if ( "pdf-changes-allowed".equalsIgnoreCase(propertyName) )
    {
      isSecurityCond = true;
    }
    else if ( "pdf-printing-allowed".equalsIgnoreCase(propertyName) )
    {
      isSecurityCond = true;
    }

    return isSecurityCond;
  }

  /**
   * Inserts a space and the value before the first ']': "[ 1 2 ]" with "3" gives "[ 1 2  3]"; text
   * without ']' makes the insert throw.
   */
  public static String insertValueToArray(String array, String value)
  {
    int arrEnd = array.indexOf("]");

    StringBuffer arrStr = new StringBuffer(array);
    arrStr.insert(arrEnd,' '+value);

    String retVal = arrStr.toString();

    arrStr = null;

    return retVal;
  }

  /**
   * ("a", "b") gives "[ a b ]".
   */
  public static String makeArray(String fieldPos1, String fieldPos2)
  {
    StringBuffer arr = new StringBuffer();

    arr.append("[ ").append(fieldPos1).append(' ').append(fieldPos2).append(" ]");

    return arr.toString();
  }

  /**
   * The data of the stream in an object's text, decoded: FlateDecode is inflated and a PNG
   * predictor (/Predictor 10 to 15) undone.
   */
  public static byte[] getStreamData(String obj) throws Exception
  {
    int s = obj.indexOf("stream");
    // The stream dictionary is the text before the last ">>" ahead of the stream keyword, or all
    // the text before the keyword when there is no such ">>".
    int dictEnd = obj.lastIndexOf(">>", s);
    String dict = obj.substring(0, dictEnd < 0 ? s : dictEnd);
    // Skips the six letters of "stream", then a CR, an LF or a CRLF line end.
    s += 6;
    if (obj.charAt(s) == '\r') s++;
    if (obj.charAt(s) == '\n') s++;
    int e = obj.lastIndexOf("endstream");
    // A direct /Length that fits before endstream sets the end of the data; a value ending in R is
    // an indirect reference, not followed here, so the data runs to the last endstream and may
    // include the line end before it.
    int lIdx = dict.indexOf("/Length");
    if (lIdx != -1) {
      String len = FormUtil.getInteger(lIdx + 7, dict);
      int r = PDFObjectTokenizer.getRefOrNumberEndIdx(dict.indexOf(len, lIdx), dict.length(), dict);
      if (dict.charAt(r - 1) != 'R' && s + Integer.parseInt(len) <= e)
        e = s + Integer.parseInt(len);
    }
    // ISO-8859-1 maps each char 0..255 to the byte of the same value, so object text holding one
    // raw byte per char turns back into those bytes.
    byte[] data = obj.substring(s, e).getBytes("iso-8859-1");
    // Only FlateDecode is decoded; data with other filters or none is returned as stored.
    if (dict.indexOf("/FlateDecode") == -1)
      return data;
    data = oracle.xdo.common.pdf.filter.InflateFilter.inflate(data);
    int pIdx = dict.indexOf("/Predictor");
    // /Predictor and /Columns are read as the integers after the keys (10 and 8 are the key
    // lengths); predictors below 10, TIFF predictor 2 included, leave the inflated data as it is.
    int predictor = pIdx == -1 ? 1 : Integer.parseInt(FormUtil.getInteger(pIdx + 10, dict));
    if (predictor < 10)
      return data;
    int cIdx = dict.indexOf("/Columns");
    // Each row is taken as /Columns bytes, one byte per column, since Colors and BitsPerComponent
    // are not read, after a leading filter-type byte.
    int columns = cIdx == -1 ? 1 : Integer.parseInt(FormUtil.getInteger(cIdx + 8, dict));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] prev = new byte[columns];
    // Rows step by columns + 1, and the condition drops a final row shorter than that; the first
    // row's "above" bytes are the zeros of the fresh prev array.
    for (int row = 0; row + columns < data.length; row += columns + 1) {
      int type = data[row];
      byte[] cur = new byte[columns];
      for (int i = 0; i < columns; i++) {
        // a is the byte to the left, b the byte above and c the byte above-left, with 0 outside
        // the row, as PNG filters define them.
        int a = i > 0 ? cur[i - 1] & 0xff : 0, b = prev[i] & 0xff, c = i > 0 ? prev[i - 1] & 0xff : 0;
        int x = data[row + 1 + i] & 0xff;
        // Types 1 to 4 are PNG Sub, Up, Average and Paeth; type 0 and unknown types keep the byte.
        // Up example: above {1, 2, 3, 4} and row {2, 1, 1, 1, 1} give {2, 3, 4, 5}.
        switch (type) {
        case 1: x += a; break;
        case 2: x += b; break;
        case 3: x += (a + b) / 2; break;
        case 4:
          int p = a + b - c, pa = Math.abs(p - a), pb = Math.abs(p - b), pc = Math.abs(p - c);
          // Paeth picks the neighbour nearest to a + b - c, preferring a, then b, then c on ties.
          x += (pa <= pb && pa <= pc) ? a : (pb <= pc ? b : c);
          break;
        }
        // The cast keeps the sum modulo 256, so 255 + 1 stores 0.
        cur[i] = (byte)x;
      }
      out.write(cur);
      prev = cur;
    }
    return out.toByteArray();
  }

  /**
   * Index of a name (such as "/V") in an object's text where it is not the start of a longer
   * name, or -1.
   */
  public static int indexOfKeyword(String obj, String keyword)
  {
    // A match is accepted when the character after it is past the end, is one that
    // PDFObjectTokenizer.isValueStarted accepts, or is ']', ')' or '>'; otherwise the search
    // resumes one past the match, and -1 means no match qualified.
    for (int i = obj.indexOf(keyword); i != -1; i = obj.indexOf(keyword, i + 1)) {
      int e = i + keyword.length();
      if (e >= obj.length() || PDFObjectTokenizer.isValueStarted(obj.charAt(e))
          || "])>".indexOf(obj.charAt(e)) >= 0)
        return i;
    }
    return -1;
  }
}
