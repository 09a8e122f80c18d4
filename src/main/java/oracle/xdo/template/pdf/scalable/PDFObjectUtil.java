package oracle.xdo.template.pdf.scalable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TimeZone;

import oracle.apps.fnd.i18n.common.text.SimpleDateFormat;
import oracle.xdo.batch.FileSearch;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.security.PDFPermissions;
import oracle.xdo.common.security.PDFStandardSecurity;
import oracle.xdo.template.pdf.font.FontController;
import oracle.xdo.template.pdf.util.FPUtil;
import oracle.xdo.template.pdf.util.FormUtil;
import oracle.xdo.template.pdf.util.PDFObjectTokenizer;
import oracle.xdo.template.pdf.util.VersionUtil;
import oracle.xdo.template.rtf.util.DateFormatUtil;

/**
 * This class has static methods and provides util functions to deal with PDF Object.
 */
public class PDFObjectUtil
{
  public PDFObjectUtil()
  {
  }

  /**
   * Convenience overload; parsing always begins at the first "<<" found in the array.
   */
  public static Hashtable parseDictionary(byte[] pdfObject)
    throws Throwable
  {
    return parseDictionary(pdfObject, 0);
  }

  /**
   * Parses the dictionary object contained in the given byte array.
   * It does not use regular expressions.
   * The values are represented by Hashtable object.
   *
   * @param  pdfObject the byte array whose data represent the PDF Object.
   *                   It should contain only one dictionary object; parsing
   *                   starts at the first dictionary found in the array.
   * @param  fromIndex the start index; parsing currently begins at the first
   *                   dictionary in the array regardless of this value.
   * @return the Hashtable where the key of each entry is the property name
   *         and the value is the property value, or null if nothing was parsed.
   * @throws Throwable when there is a problem in parsing.
   */
  static public Hashtable parseDictionary(byte[] pdfObject, int fromIndex)
    throws Throwable
  {
    try
    {
      Hashtable dictionary  = new Hashtable(10);
      int length            = pdfObject.length;

      int mDictionaryStartIdx= FPUtil.indexOf("<<",pdfObject);
      int mDictionaryEndIdx  = -1;
      int estDictEndIdx      = -1;
      if( mDictionaryStartIdx == -1 ) return null;

      // The scan below stops two bytes before this index, so when it points just past the closing
      // ">>" those brackets are kept out of the key/value loop.
      mDictionaryEndIdx = PDFObjectTokenizer.getDictionaryEndIdx(mDictionaryStartIdx, pdfObject.length, pdfObject);

      // Now it's time to extract dictionary object.
      int startIdx = mDictionaryStartIdx+2;
      int endIdx   = mDictionaryEndIdx-2;
      // To store key(and property) and value separately.
      StringBuffer keyBuffer = new StringBuffer();

      boolean isKeyObtained   = false;
      boolean isValueObtained = false;

      // Loop through the given byte array and separate the key and value of PDF Object.
      // All PDF object can be used in the dictionary including the dictionary itself.
      for(int i = startIdx;i<endIdx ;i++)
      {
        char ch = (char)pdfObject[i];
        if(!isKeyObtained)
        {
          // Bytes at or below 0x20 (space, tab, CR, LF and control bytes) before a key are
          // skipped, so the first printable byte starts the key, usually its leading '/'.
          if(ch > 0x20)
          {
            keyBuffer.append(ch);
            isKeyObtained = true;
            continue;
          }
          else
          {
            // we don't need to care space, cr and lf before the key is started.
            continue;
          }
        }
        else // key is obtained
        {
          // Until a value delimiter is seen, every byte belongs to the key. This can include
          // trailing whitespace, which the trim before the put removes.
          if(!PDFObjectTokenizer.isValueStarted(ch))
          {
            keyBuffer.append(ch);
            continue;
          }
          else // value is started.
          {
            // we don't need to care whitespace chars till the value is begin.
            if(ch <= 0x20)
            {
              // Skip the whitespace between the key and its value so that the switch sees the
              // value's first real byte. This scan is not bounded by endIdx and relies on a value
              // following the key.
              for(i=i+1;(ch = (char)pdfObject[i]) <= 0x20;i++){}
            }
            String value      = null;
            int valueEndIdx   = -1;
            // The first byte picks the value type: a digit or '-' starts a number or an "n g R"
            // reference, '/' a name, t/f a boolean, "<<" a nested dictionary, '<' a hex string,
            // '(' a literal string and '[' an array. Every value is kept as its raw PDF text,
            // including its delimiters.
            switch(ch)
            {
              case '-':
              case '0':
              case '1':
              case '2':
              case '3':
              case '4':
              case '5':
              case '6':
              case '7':
              case '8':
              case '9':
              {
                valueEndIdx = PDFObjectTokenizer.getRefOrNumberEndIdx(i,endIdx,pdfObject);
                // ISO-8859-1 maps each byte to exactly one char, so the value text keeps the
                // original bytes unchanged. Converting it back with the same charset gives the
                // same bytes.
                value = new String(pdfObject,i,valueEndIdx-i,"iso-8859-1");
                break;
              }

              case '.':
              case '+':
              {
                // a number with a leading point or plus sign can not be a reference.
                valueEndIdx = i + 1;
                while(valueEndIdx < endIdx &&
                      (Character.isDigit((char)pdfObject[valueEndIdx]) || pdfObject[valueEndIdx] == '.'))
                  valueEndIdx++;
                value = new String(pdfObject,i,valueEndIdx-i,"iso-8859-1");
                break;
              }

              case 'n':
              {
                // the null keyword.
                valueEndIdx = i;
                while(valueEndIdx < endIdx && Character.isLetter((char)pdfObject[valueEndIdx]))
                  valueEndIdx++;
                value = new String(pdfObject,i,valueEndIdx-i,"iso-8859-1");
                break;
              }

              case '/':
              {
                valueEndIdx = PDFObjectTokenizer.getNameEndIdx(i,endIdx,pdfObject);
                value       = new String(pdfObject,i,valueEndIdx-i,"iso-8859-1");
                break;
              }
              case 'T':
              case 't':
              case 'F':
              case 'f':
              {
                valueEndIdx = PDFObjectTokenizer.getBooleanEndIdx(i,endIdx,pdfObject);
                value       = new String(pdfObject,i,valueEndIdx-i,"iso-8859-1");
                break;
              }

              case '<':
              {
                // need to do handle dictionary. or hexa string.
                if(pdfObject[i+1] == '<')
                {
                  // that means, it's the dict.
                  valueEndIdx = PDFObjectTokenizer.getDictionaryEndIdx(i,endIdx,pdfObject);
                  value       = new String(pdfObject,i,valueEndIdx-i,"iso-8859-1");

                }
                else
                {
                  // this is hexa decimal string.
                  valueEndIdx = PDFObjectTokenizer.getHexaStringEndIdx(i, endIdx, pdfObject);
                  value       = new String(pdfObject, i, valueEndIdx-i,"iso-8859-1");
                }
                break;
              }

              case '(':
              {
                // it's string.
                valueEndIdx = PDFObjectTokenizer.getStringEndIdx(i, endIdx, pdfObject);
                value       = new String(pdfObject,i,valueEndIdx-i,"iso-8859-1");
                break;
              }

              case '[':
              {
                // it's an array
                valueEndIdx = PDFObjectTokenizer.getArrayEndIdx(i, endIdx, pdfObject);
                value = new String(pdfObject, i, valueEndIdx-i, "iso-8859-1");
                break;
              }

            } // end of switch

            // One less than the value end, because the for loop's i++ then lands on the first byte
            // after the value.
            i = valueEndIdx - 1;
            // A repeated key overwrites the earlier entry, so the last occurrence wins.
            dictionary.put(keyBuffer.toString().trim(),value);
            isKeyObtained   = false;
            isValueObtained = false;
            keyBuffer    = new StringBuffer();
          } // end of else
        } // end of else
      } // end of for.

      // An empty dictionary such as "<<>>" gives null, not an empty table, so callers must check
      // for null.
      return ((dictionary.size() == 0)?null:dictionary);
    }
    catch(NullPointerException npe)
    {
      // NullPointerException is rethrown without logging; for example, a null array fails here
      // before anything is parsed.
      throw npe;
    }
    catch(Exception exc)
    {
      Logger.log(exc);
      throw exc;
    }
  }

  /**
   * Returns the first whitespace-separated token; for example, "12 0 R" gives "12". An empty or
   * blank string throws NoSuchElementException.
   */
  public static String getObjectNumber(String objectReference)
  {

    StringTokenizer tokenizer = new StringTokenizer(objectReference);
    return tokenizer.nextToken();
  }

  /**
   * Returns the second token; for example, "12 0 R" gives "0". A single-token input throws
   * NoSuchElementException.
   */
  public static String getRevisionNumber(String objectReference)
  {

    StringTokenizer tokenizer = new StringTokenizer(objectReference);
    tokenizer.nextToken(); // pass the first token
    return tokenizer.nextToken(); // the second token is revision number.
  }

  static public Hashtable parseDictionary(String pdfString)
    throws Throwable
  {
    // ISO-8859-1 turns each char back into one byte, matching how the byte parser decodes values.
    return parseDictionary(pdfString.getBytes("iso-8859-1"));
  }

  static public Hashtable parseDictionary(String pdfString, int fromIndex)
    throws Throwable
  {
    return parseDictionary(pdfString.getBytes("iso-8859-1"), fromIndex);
  }

  /**
   * Parses the Rectangle Coordinates from the PDF Page Dictionary.
   * For e.g. the string : "[0 0 1005 1905]", will be returned as
   * a float array, with {0 0 1005 1905} values as its elements.
   *
   * @param  rectStr the string containing the bracketed, space separated values.
   * @return float array containing parsed values.
   */
  public static float[] getRectCoords(String rectStr)
  {
    float[] rectCoords = null;
    try
    {
      int length = rectStr.length();
      StringBuffer strBuffer = null;
      int startBracketIndex = rectStr.indexOf('[');
      int endBracketIndex   = rectStr.indexOf(']');
      // Only the text between the first '[' and the first ']' is read. Without brackets, substring
      // throws; the error is logged and null is returned.
      StringTokenizer tokenizer = new StringTokenizer(rectStr.substring(startBracketIndex+1, endBracketIndex));
      rectCoords = new float[tokenizer.countTokens()];
      int i = 0;

      while(tokenizer.hasMoreTokens())
      {
        // If a token fails to parse, the error is logged and the array is returned with the
        // remaining slots left at 0.
        rectCoords[i] = VersionUtil.parseFloat(tokenizer.nextToken());
        i++;
      }
    }
    catch(Throwable t)
    {
      Logger.log(t);
    }
    return rectCoords;
  }

  /**
   * Simply copies the source file to destination file.
   *
   * @param  srcFile the name of the source file.
   * @param  outStream OutputStream of the destination file.
   */
  public static void copyFile(String srcFile, OutputStream outStream) throws IOException
  {
    FileInputStream inStream = null;
    try
    {
      inStream = new FileInputStream(srcFile);
      // The source stream is closed here, but the caller's output stream stays open.
      copyFile(inStream, outStream);
    }
    finally
    {
      if(inStream != null)
        try{inStream.close();}
    catch(IOException ioe){}
    }
  }

  /**
   * Simply copies the files.
   *
   * @param  inStream InputStream of the Source file.
   * @param  destFile the name of the destination file.
   */
  public static void copyFile(InputStream inStream, String destFile) throws IOException
  {
    FileOutputStream outStream = null;
    try
    {
      outStream = new FileOutputStream(destFile);
      // The destination is created or truncated even if the copy later fails.
      copyFile(inStream, outStream);
    }
    finally
    {
      if(outStream != null)
        try{outStream.close();}
    catch(IOException ioe){}
    }
  }

  /**
   * Simply copies the InputStream to OutputStream. Then flushes the
   * write buffer. Does not close the streams. So the streams must be closed
   * explicitly by the client.
   *
   * @param inStream InputStream to read from.
   * @param outStream OutputStream to write to.
   */
  public static void copyFile(InputStream inStream, OutputStream outStream) throws IOException
  {
    try
    {
      BufferedInputStream  bInStream  = new BufferedInputStream(inStream);
      BufferedOutputStream bOutStream = new BufferedOutputStream(outStream);

      byte[] b    = new byte[1024];
      int nBytesRead = 0;

      while((nBytesRead = bInStream.read(b)) != -1)
      {
        bOutStream.write(b, 0, nBytesRead);
      }
      // The flush is required because the BufferedOutputStream wrapper is never closed. Without
      // it, the last partly filled buffer would never reach outStream.
      bOutStream.flush();

    }
    catch(IOException ioe)
    {
      throw ioe;
    }
  }

  /**
   * Simply copies the source file to destination file.
   *
   * @param  srcFile the name of the source file.
   * @param  destFile the name of the destination file.
   */
  public static void copyFile(String srcFile, String destFile) throws IOException
  {
    FileInputStream inStream = null;
    try
    {
      inStream = new FileInputStream(srcFile);
      copyFile(inStream, destFile);
    }
    catch(IOException ioe)
    {
      throw ioe;
    }
    finally
    {
      if(inStream != null)
        try{inStream.close();}
    catch(IOException ioe){}
    }
  }

  /**
   * Deletes the specified directory
   *
   * @param  dir directory to be deleted.
   * @return <code>true</code> if deletion is successful.
   *         <code>false</code> if there is a failure.
   */
  public static boolean deleteDir(String dir)
  {
    try
    {
      // A null or nonexistent directory is treated as success and returns true.
      if(dir != null && new File(dir).exists())
      {
        String[] tempSubRootDir = new String[1];
        tempSubRootDir[0] = dir;
        FileSearch fileSearch   = new FileSearch(tempSubRootDir);
        fileSearch.search();
        fileSearch.deleteAll();
      }
    }
    catch(Throwable t)
    {
      Logger.log(t);
      return false;
    }      
    return true;
  }

  /**
    * Adjusts the font size dynamically when no font size is given and the field
    * is not multiline. Starting from 2, the font size is increased in steps of 2
    * as long as the text still fits into the field; the last fitting size is used.
    *
    * @param String field value.
    * @param float font size.
    * @param String base font name.
    * @param boolean Multiline flag.
    * @param float field length in unscaled unit.
    * @param float field height in unscaled unit.
    * @param FontController FontController reference.
    * @returns float which are nearest approximate for the optimum font size.
    */

  public static float adjustFontSize(String   newValue,
                                     float    fontSize,
                                     String   baseFontName,
                                     boolean  isMultilineEnabled,
                                     float    fieldLength,
                                     float    fieldHeight,
                                     FontController fontFactory)

  {
    // 10 is returned unchanged whenever fontSize is nonzero or the field is multiline, because the
    // sizing loop runs only for auto-size, single-line fields.
    float   newFontSize   = 10.0f;
    float   fontLength    = 0.0f;
    float   fontHeight    = 0.0f;

    try
    {
      if(fontSize == 0 && !isMultilineEnabled)
      {
        // Sizes are tried as 2, 4, 6 and so on. For example, if a line fits at 10 but not at 12, i
        // stops at 12 and 12 - 2 = 10 is returned.
        int i = 2;
        while(true)
        {
          newFontSize  = i;

          // Fields smaller than one unit are grown by one unit.
          fieldHeight = (fieldHeight < 1.0f)? (fieldHeight+1.0f):fieldHeight;
          // This step ensures that a field thinner than one unit still leaves room for the
          // comparison below.
          fieldLength = (fieldLength < 1.0f)? (fieldLength+1.0f):fieldLength;

          fontHeight  = fontFactory.getLineHeight(baseFontName, newFontSize);
          fontLength  = fontFactory.getTextWidth(baseFontName, newValue, newFontSize);

          // if the value is blank, return.
          if("".equals(newValue))
            return newFontSize;

          // if the font height or font length is greater that the field's height/length
          // then the previous font size has to be used.
          if(fontHeight < fieldHeight && fontLength < fieldLength)
            i = i + 2;
          else
            break;
        }
        // if i = 2, it means when using  font size of 2,
        // the font length or font height exceeds the field rectangle.
        // so just return.
        if(i == 2)
          return newFontSize;
        else
          newFontSize = newFontSize - 2;
      }
    }
    catch(Exception exc)
    {
      // On an exception, the size reached so far is returned without the final step back of 2.
      Logger.log(exc);
    }
    return newFontSize;
  }

  /**
   * The counter is shared by all callers in this class loader and starts again at 0 on each run,
   * so names repeat across runs. Whether a file already exists is never checked.
   */
  private static int mTempFileNumber  = 0;
  private static String mTempFileExt  = "tmp";

  /**
   * Gets the new file name in the given directory.
   * The new file extension is "tmp".
   * There is no change in the directory.
   * Make sure the directory is not zero length.
   *
   * @param tempDir temp directory.
   * @return String contains the newly generated temporary file with system path of seperator.
   */
  public static synchronized String getTempFile(String tempDir)
  {
    // Synchronized like the overload it calls, so each call takes a distinct counter value.
    return getTempFile(tempDir, mTempFileExt);
  }

  /**
   * Gets the new file name in the given directory using the file extension.
   * There is no change in the directory.
   * Make sure the directory is not zero length.
   *
   * @param tempDir  temp directory.
   * @param ext      extension that can be used for new file.
   * @return String contains the newly generated temporary file with system path of seperator.
   */
  public static synchronized String getTempFile(String tempDir, String ext)
  {
    StringBuffer tempBuf = new StringBuffer();
    tempBuf.append(tempDir);

    String fileSep = File.separator;
    // A separator is added only when missing; for example, "/tmp" and "/tmp/" both give
    // "/tmp/0.tmp" on the first call.
    if(!tempDir.endsWith(fileSep))
    {
      tempBuf.append(fileSep);
    }

    // Post-increment is used, so the first name uses 0.
    tempBuf.append(mTempFileNumber++);
    tempBuf.append('.').append(ext);

    return tempBuf.toString();
  }

  /**
   * Applies Date or Number Format.
   *
   * @param value  the value to be formatted.
   * @param formatPDFObject PDF Additional Action Dictionary Object.
   * @return The formatted value, or the given value if no format applies.
   */
  public static String applyFormat(String value, PDFObject formatPDFObject, Locale locale, TimeZone timeZone)
  {
    try
    {
      String formattedValue = null;
      String jsValue        = (String)formatPDFObject.getAttributeValue("/JS");
      
      if(jsValue == null)
      {
        // There is no javascript. so just return the value.
        formattedValue = value;
      }
      else if(jsValue.indexOf("AFNumber_Format")!= -1)
      {
        formattedValue = PDFObjectUtil.applyNumberFormat(value, formatPDFObject);
      }
      else if(jsValue.indexOf("AFDate_Format") != -1)
      {
        formattedValue = PDFObjectUtil.applyDateFormat(value, formatPDFObject, locale, timeZone);
      }
      else
      {
        // for other javascript, just return the value.
        formattedValue = value;
      }
      return formattedValue;
    }
    catch(Throwable t)
    {
      // Any failure, including a null format object, returns the original value unformatted.
      Logger.log(t,1);
    }
    return value;
  }
  
  /**
   * Modifies the PDF Document Summary( which include 'Producer' and 'Mod Date').
   * The ModDate may be given by the system property "qa_mod_date".
   *
   * @param infoPDFObject    The PDF Object of '/Info' in the Cross-Reference Table.
   * @param producer         The value of Producer.
   */
  public static void modifyDocSummary(PDFObject infoPDFObject, String producer)
  {
    String modDateStr = null;
    try
    {
      // The system property takes precedence over the current date, allowing the output to be
      // repeated exactly.
      modDateStr = System.getProperty("qa_mod_date");
      if(modDateStr != null)
      {
        Logger.log("Document ModDate is specified by custom value.", 4);
      }
    }
    catch (Throwable t)
    {
      Logger.log(t);
    }

    modifyDocSummary(infoPDFObject, producer, modDateStr);
  }
  
  /**
   * Modifies the PDF Document Summary( which include 'Producer' and 'Mod Date').
   *
   * @param infoPDFObject     The PDF Object of '/Info' in the Cross-Reference Table.
   * @param producer          The value of Producer.
   * @param modDateStr        The value of ModDate; if null or empty, the current date is used.
   */
  public static void modifyDocSummary(PDFObject infoPDFObject, String producer, String modDateStr)
  {
    try
    {
        StringBuffer producerBuffer = new StringBuffer();
        // The producer is wrapped as a PDF literal string. Parentheses or backslashes inside it
        // are not escaped.
        producerBuffer.append('(').append(producer).append(')');

        // set Producer
        infoPDFObject.setAttribute("/Producer", producerBuffer.toString());
        producerBuffer = null;
        
        StringBuffer modDateBuffer = new StringBuffer();
        modDateBuffer.append('(');

        // A custom value is inserted as given, so it must already be in PDF date form without the
        // surrounding parentheses.
        if(modDateStr != null && !"".equals(modDateStr))
        {
          modDateBuffer.append(modDateStr);
        }
        else
        {
          // If the ModDate in custom value is not specified, create the timestamp.
           
          Calendar cal = Calendar.getInstance(Locale.ENGLISH);
  
          modDateBuffer.append("D:");
  
          modDateBuffer.append(cal.get(Calendar.YEAR));
  
          // Calendar.MONTH is zero-based, so 1 is added; single digits are zero-padded, so month
          // index 2 becomes "03".
          String month = Integer.toString(cal.get(Calendar.MONTH)+1);
          if (month.length() == 1)
            modDateBuffer.append('0');
  
          modDateBuffer.append(month);
          month = null;
  
          String date = Integer.toString(cal.get(Calendar.DATE));
          if (date.length() == 1)
            modDateBuffer.append('0');
  
          modDateBuffer.append(date);
          date = null;
        }

        modDateBuffer.append(')');

        // set ModDate
        infoPDFObject.setAttribute("/ModDate", modDateBuffer.toString());

        modDateBuffer = null;
    }
    catch(Exception exc)
    {
      Logger.log(exc);
    }    
  }
  
  /**
   * Applies Date Format.
   *
   * @param isoDateStr the date string, which is constructed in iso format.
   * @returns The converted Date String in user-specified format.
   */
  protected static String applyDateFormat(String isoDateStr, PDFObject formatPDFObject, Locale locale, TimeZone timeZone)
  {
    String  result = null;
    try
    {
      try
      {
        String  jsValue = (String)formatPDFObject.getAttributeValue("/JS");
  
        // take out the date format.
        int fromIndex = jsValue.indexOf("AFDate_Format");
        // 13 is the length of "AFDate_Format", so the search begins right after the name and takes
        // the first double-quoted argument. If the name is absent, the first quote in the script
        // is used.
        int stIndex = jsValue.indexOf("\"", ((fromIndex != -1)?(fromIndex+13):0));
        int edIndex = jsValue.indexOf("\"", stIndex+1);
  
        String dateFormat = jsValue.substring(stIndex+1, edIndex);
  
        // convert the PDF Date Format to Java Date Format.
        String patternStr = FormUtil.convertDateFormatFromPDF2JAVA(dateFormat);
  
        Date currentValueDate   = DateFormatUtil.xsdStringToDate(isoDateStr);
        // 11 is passed through unchanged to this SimpleDateFormat constructor. A null locale or
        // time zone falls back to the JVM defaults.
        SimpleDateFormat dateFormatter  = new SimpleDateFormat(11,
                                                               patternStr,
                                                               ((locale == null)?Locale.getDefault():locale));
  
        dateFormatter.setTimeZone((timeZone == null)?TimeZone.getDefault():timeZone);
        result = dateFormatter.format(currentValueDate);
      }
      catch(Throwable t)
      {
        Logger.log(t,1);
        // Any parse or format failure leaves the input string as the result.
        result = isoDateStr;
      }
    }
    finally
    {
      if(Logger.isEnabled(1))
      {
        StringBuffer logBuffer = new StringBuffer();
        logBuffer.append("The iso Date string : ").append(isoDateStr).append(" ----- ");
        logBuffer.append("Converted Date string : ").append(result);
        // This repeats the outer check and has the same effect.
        if(Logger.isEnabled(1))
          Logger.log(logBuffer.toString(),1);
        logBuffer = null;
      }
    }
    
    return result;
  }


  /**
   * Gets the arguments of AFNumber_Format(). AFNumber_Format has
   * following parameters.
   *
   * nDec, sepStyle, negStyle, currStyle, strCurrency, and the currency prepend flag
   *
   * @param numberFormatPDFObject the PDFObject representing AFNumber_Format().
   */
  private static String[] getArgsOfAFNumber_Format(PDFObject numberFormatPDFObject)
  {
    String[] args  = null;
    try
    {
      args = new String[6];
      String jsValue = (String)numberFormatPDFObject.getAttributeValue("/JS");

      // The search is for a backslash followed by a parenthesis, the escaped form the script text
      // holds inside a PDF string; +2 skips both chars.
      int bracketStIdx = jsValue.indexOf("\\(");
      int bracketEdIdx = jsValue.indexOf("\\)");

      StringTokenizer argToken = new StringTokenizer(jsValue.substring(bracketStIdx+2, bracketEdIdx), ",");

      // Exactly six comma-separated arguments are expected; fewer throw, which is logged, leaving
      // later slots null. A comma inside the currency string would split it.
      for(int i = 0;i<6; i++)
      {
        String nextArg = argToken.nextToken().trim();
        args[i] = nextArg;
      }

      argToken = null;
      jsValue = null;
      // normalize the quoted currency string
      if (args[4].length() == 2)
      {
          args[4] = "";
      }
      else if (args[4].length() == 3)
      {
          args[4] = args[4].substring(1,2);
      }
      else if (args[4].indexOf("0024") != -1) 
      {
          args[4] = "$";
      }
    }
    catch(Throwable t)
    {
      Logger.log(t);
    }
    return args;
  }

  /**
   * Applies Number Format.
   *
   * @param value String value to which we apply the Number format.
   * @param numberFormatPDFObject the PDFObject representing AFNumber_format.
   * @returns String formatted value.
   */
  protected static String applyNumberFormat(String value, PDFObject numberFormatPDFObject)
  {
    try
    {
      String[] args           = getArgsOfAFNumber_Format(numberFormatPDFObject);

      if(args == null)
      {
        // if args is null, just return the value. Don't bother applying number format
        return value;
      }

      // Null or empty input is returned as is, after the arguments have been read.
      if(value==null || "".equals(value)) return value;

      // get the decimal places.
      int  nDec    = Integer.parseInt(args[0]);

      // to construct a decimal format like "0.00", where nDec is 2.
      StringBuffer dfArgBuffer = new StringBuffer("0");
      // Builds "0" followed by nDec zeros after a point; for example, nDec 2 gives "0.00" and nDec
      // 0 gives "0", which rounds to a whole number.
      for(int i = 0;i<nDec;i++)
      {
        if(i == 0) dfArgBuffer.append(".");
        dfArgBuffer.append("0");
      }

      DecimalFormat df = new DecimalFormat(dfArgBuffer.toString());
      dfArgBuffer = null;
      try
      {
        value = df.format(VersionUtil.parseDouble(value));
        df = null;
      }
      catch(NumberFormatException nfe)
      {
        if(Logger.isEnabled(5))
        {
          // A non-numeric value is returned unformatted, with no separator or currency handling.
          Logger.log("The value : ["+value+"] is invalid. The value should be number.",5);
        }
        return value;
      }

      int sepStyle          = Integer.parseInt(args[1]);
      String currency       = args[4];
      // Any text other than "true" (case-insensitive) gives false.
      boolean prependFlag   = Boolean.valueOf(args[5]).booleanValue();

      value = FormUtil.handleSepStyleAndCurrency(value, sepStyle, currency, prependFlag);

      args = null;
    }
    catch(Exception exc)
    {
      // An exception after the decimal step returns the partly formatted value.
      Logger.log(exc);
    }
    return value;
  }

  /**
   * Writes data to OutputStream(i.e PDF File).
   *
   * @param data String representation of data
   * @param outStream OutputStream to write PDF data.
   */
  public static int writeData(String data, OutputStream outStream)
  {
    int lengthWritten = 0;
    try
    {
      // ISO-8859-1 writes one byte per char, so the returned count equals the number of chars.
      // Chars above 0xFF become '?'.
      byte[] temp = data.getBytes("iso-8859-1");
      outStream.write(temp);

      // 0 is returned on failure, so callers that track offsets from this count will not move past
      // data that was never written.
      lengthWritten = temp.length;
      temp = null;
    }
    catch(Throwable t)
    {
      Logger.log(t);
    }
    return lengthWritten;
  }

  /**
   * Writes data to RandomAccessFile, where in PDF data will be written.
   *
   * @param data String representation of data
   * @param raf RandomAccessFile where the PDF data will be written.
   */
  public static int writeData(String data, RandomAccessFile raf)
  {
    int lengthWritten = 0;
    try
    {
      // Bytes are written at the file's current pointer, which then moves forward.
      byte[] temp = data.getBytes("iso-8859-1");
      raf.write(temp);

      lengthWritten = temp.length;
      temp = null;
    }
    catch(Throwable t)
    {
      Logger.log(t);
    }
    return lengthWritten;
  }

  /**
   * Builds PDF Dictionary Object reference of an object.
   *
   * @param dictionaryTable the key/value style Hashtable.
   * @returns PDF Dictionary string.
   */
  public static String makeDictionary(Hashtable dictionaryTable)
  {
    StringBuffer objectBuffer = new StringBuffer();
    objectBuffer.append("<<");
    // Entries come out in Hashtable order, which is not the insertion order. Keys and values must
    // already be PDF text, such as "/Type" and "/Page".
    Enumeration attributes = dictionaryTable.keys();
    while(attributes.hasMoreElements())
    {
      Object attribute = attributes.nextElement();
      Object value     = dictionaryTable.get(attribute);
      objectBuffer.append(attribute).append(' ').append(value).append(' ');
    }
    objectBuffer.append(">>");
    return objectBuffer.toString();
  }

  /**
   * Applies PDF Standard Security to a PDF document. This method generates the
   * PDFStandardSecurity object according to the values in securityProperties and
   * then sets this securityHandler to PDFObjectStorage.
   *
   * @param  pdfObjectStorage object storing information about PDF document.
   * @param  securityProperties properties representing the security information.
   * @return <code>true</code> if security application is successful.
   *         <code>false</code> if there is a failure.
   */
  public static boolean applyPDFStandardSecurity(PDFObjectStorageA pdfObjectStorage,
                                                 Properties securityProperties)
  {
    int pdfPermissions = 0;
    if(securityProperties == null || securityProperties.size()==0)
    {
      Logger.log("No security Property is specified.",1);
      return false;
    }

    String pdfSecurity = (String)securityProperties.get("pdf-security");
    // Only an absent, empty or "false" value disables security; any other value enables it.
    if(pdfSecurity==null || "".equals(pdfSecurity) || "false".equals(pdfSecurity))
    {
      Logger.log("PDF security is disabled.",1);
      return false;
    }    

    String pdfEncLevelString  = (String)securityProperties.get("pdf-encryption-level");
    // encryption level 2: AES 128bit, revision 4
    int pdfEncryptionLevel = 2;
    int revision = 4;
    int keyLength = 128;
    int algorithm = PDFStandardSecurity.ALGORITHM_AES;
    // Any level other than "1", including an absent or unknown one, selects AES 128-bit at
    // revision 4.
    if(pdfEncLevelString != null && pdfEncLevelString.equals("1"))
    {
      // encryption level 1: RC4 128bit, revision 3
      pdfEncryptionLevel = 1;
      revision = 3;
      keyLength = 128;
      algorithm = PDFStandardSecurity.ALGORITHM_RC4;
    }    
    else 
    {
      // AES encryption needs at least PDF version 1.6.
      String pdfVersion = pdfObjectStorage.getPDFVersion();
      // The raised version is written to the file before encryption is set up. A version string
      // that is not a number throws here, and this exception is not caught.
      if(Float.parseFloat(pdfVersion) < 1.6f)
      {
          pdfObjectStorage.setPDFVersion("1.6");
          pdfObjectStorage.writePDFVersionToRAF();
      }
    }

    String pdfOpenPW = (String)securityProperties.get("pdf-open-password");
    // A missing open password becomes the empty string, so the file opens without a prompt. The
    // owner password may stay null.
    if(pdfOpenPW == null) pdfOpenPW = "";
    String pdfOwnerPW = 
      (String)securityProperties.get("pdf-permissions-password");
    
    switch (pdfEncryptionLevel) 
    {
      case 0:
      {
        String pdfNoPrinting =
          (String)securityProperties.get("pdf-no-printing");
        // Each flag is on when the property is present and not "false".
        boolean noPrinting = (pdfNoPrinting!=null && !"false".equals(pdfNoPrinting));
          
        String pdfNoChange = 
          (String)securityProperties.get("pdf-no-changing-the-document");
        boolean noChange = (pdfNoChange!=null && !"false".equals(pdfNoChange));
          
        String pdfNoCCEDA = 
          (String)securityProperties.get("pdf-no-cceda");
        boolean noCCEDA = (pdfNoCCEDA!=null && !"false".equals(pdfNoCCEDA));
  
        String pdfNoACCFF = 
          (String)securityProperties.get("pdf-no-accff");
        boolean noACCFF = (pdfNoACCFF!=null && !"false".equals(pdfNoACCFF));
          
        pdfPermissions = 
          PDFPermissions.get40BitPermissions(noPrinting,
                                             noChange,
                                             noCCEDA,
                                             noACCFF);
      }
      break;
        
      case 1:
      case 2:
      {
        String pdfPrintingAllowed = 
          (String)securityProperties.get("pdf-printing-allowed");
          
        int printingAllowed = 0;
        if(pdfPrintingAllowed != null)
        {
          try
          {
            // A missing or non-integer value silently becomes 0.
            printingAllowed = Integer.parseInt(pdfPrintingAllowed);
          }
          catch (Exception exc) {}
        }
          
        String pdfChangesAllowed = 
          (String)securityProperties.get("pdf-changes-allowed");
          
        int changesAllowed = 0;
        if(pdfChangesAllowed != null)
        {
          try
          {
            changesAllowed = Integer.parseInt(pdfChangesAllowed);
          }
          catch (Exception exc) {}
        }
          
        String pdfEnableCopying =
          (String)securityProperties.get("pdf-enable-copying");
        boolean enableCopying = 
          (pdfEnableCopying!=null && !"false".equals(pdfEnableCopying));
          
        String pdfScreenReader = 
          (String)securityProperties.get("pdf-enable-accessibility");
        // Accessibility defaults to enabled when the property is absent; when present, only "true"
        // enables it.
        boolean screenReader  = 
          (pdfScreenReader==null) || "true".equals(pdfScreenReader);
          
        pdfPermissions = 
          PDFPermissions.get128BitPermissions(printingAllowed,
                                              changesAllowed,
                                              enableCopying,
                                              screenReader);
      }
      break;
    }

    String fileID[] = pdfObjectStorage.getFileID();
    // An existing file ID is reused, because the security handler is built from its first element.
    if(fileID == null)
    {
      pdfObjectStorage.setFileID(FPUtil.createFileID((String)securityProperties.get("pdf-fileid")));
      fileID  = pdfObjectStorage.getFileID();
    }

    try
    {
      PDFStandardSecurity pdfStandardSecurity = 
          new PDFStandardSecurity(pdfOpenPW,
                                  pdfOwnerPW,
                                  FPUtil.convertToByteArrayFromFileID(fileID[0]),
                                  revision,
                                  pdfPermissions,
                                  keyLength,
                                  true,
                                  algorithm);

      pdfObjectStorage.setSecurityHandler(pdfStandardSecurity);
    }
    catch(Exception exc)
    {
      Logger.log(exc);
      return false;
    }
    return true;

  }

  /**
   * Creates PDF Object Info with the input PDF string provided.
   *
   * @param objectNumber Object number associated with PDF Object.
   * @param objectStr input PDF String from which PDF Object is
   *                  instantiated.
   * @returns PDFObjectInfo instance.
   */
  public static PDFObjectInfo createPDFObject(int objectNumber,String objectStr)
  {
    PDFObjectInfo pdfObjectInfo = new PDFObjectInfo();
    pdfObjectInfo.setObjectNumber(objectNumber);
    pdfObjectInfo.setGenerationNumber(0); // obviously, it is new object. So 0 is constant.
    // 'n' marks an in-use cross-reference entry; new objects always get generation 0.
    pdfObjectInfo.setFlag('n');
    pdfObjectInfo.setData(objectStr);

    return pdfObjectInfo;
  }

  /**
   * Creates PDF Object Info with the input PDF data provided.
   *
   * @param objectNumber Object number associated with PDF Object.
   * @param objectData input PDF data from which PDF Object is
   *                   instantiated.
   * @returns PDFObjectInfo instance.
   */
  public static PDFObjectInfo createPDFObject(int objectNumber, byte[] objectData)
  {
    PDFObjectInfo pdfObjectInfo = new PDFObjectInfo();
    pdfObjectInfo.setObjectNumber(objectNumber);
    pdfObjectInfo.setGenerationNumber(0); // obviously, it is new object. So 0 is constant.
    pdfObjectInfo.setFlag('n');
    pdfObjectInfo.setData(objectData);

    return pdfObjectInfo;
  }
  
  /**
   * Prepares PDF object reference for specified object number.
   *
   * @param objectNumber Object number for which PDF object reference
   *                     must be returned.
   * @return PDF object reference.
   */
  public static String getObjectReference(int objectNumber)
  {
    return getObjectReference(Integer.toString(objectNumber));
  }

  /**
   * Prepares PDF object reference for specified object number.
   *
   * @param objectNumber Object number for which PDF object reference
   *                     must be returned.
   * @return PDF object reference.
   */
  public static String getObjectReference(String objectNumber)
  {
    StringBuffer strBuffer = new StringBuffer();
    // The generation is always 0, which matches objects created by createPDFObject.
    strBuffer.append(objectNumber).append(" 0 R");
    return strBuffer.toString();
  }
  
  /**
   * Gets the file data in the form of a byte array.
   *
   * @param  file File which is to be read.
   */
  public static byte[] getFileData(File file)
    throws IOException
  {
    ByteArrayOutputStream byteArrayOutStream = new ByteArrayOutputStream();
    // The whole file is held in memory, so memory use grows with the file size.
    byte[] buffer                            = new byte[10240];
    BufferedInputStream inputStream          = null;
    try
    {
      inputStream = new BufferedInputStream(new FileInputStream(file));
      int length = -1;
      while((length = inputStream.read(buffer)) != -1)
      {
        byteArrayOutStream.write(buffer, 0, length);
      }
    }
    finally
    {
      if(inputStream != null)
      {
        try{inputStream.close();}
        catch(IOException ioe){}
      }
    }
    return byteArrayOutStream.toByteArray();
  }

  /**
   * Returns the MD5 digest as hex text, or null when MD5 is unavailable.
   */
  public static String checksum(byte[] fileData)
  {
    MessageDigest messageDigest = null;
    try
    {
      messageDigest = MessageDigest.getInstance("MD5");
    }
    catch(NoSuchAlgorithmException nsae)
    {
      Logger.log(nsae);
      return null;
    }
    byte checksum[] = messageDigest.digest(fileData);
    return FPUtil.toHexString(checksum);
  }

  
  public static void main(String args[])
  {
    test3();
  }

  private static void test3()
  {
    // An empty dictionary, which parseDictionary turns into null, so the lookup exercises the
    // no-attributes path.
    String pdfObjecStr  = "1 0 obj <<>> endobj";

    PDFObjectInfo pdfObjectInfo = PDFObjectUtil.createPDFObject(1,pdfObjecStr);
    PDFObject    pdfObject = pdfObjectInfo.getPDFObject();
    String       testVal   = (String)pdfObject.getAttributeValue("/Names");
    System.out.println(pdfObject.toString());
  }

  private static void test2()
  {
    try
    {
      String data = "17 0 obj<</Type/ExtGState/SA false/OP false/SM 0.02/op false/OPM 1>>endobj";
      Hashtable tt = PDFObjectUtil.parseDictionary(data);

    }
    catch (Throwable t)
    {
      Logger.log(t);
    }
  }

  private static void test1()
  {
    try
    {
      String data = "14 0 obj<</Type/FontDescriptor/FontFile2 13 0 R/FontBBox[0 -154 1000 861]/FontName/LFCHAM+Batang/Flags 6/StemV 0/CapHeight 0/Ascent 858/Descent -141/ItalicAngle 0/Lang/ko/FontFamily(Batang)/FontStretch/Normal/FontWeight 400>>endobj";
      Hashtable tt = PDFObjectUtil.parseDictionary(data);

    }
    catch (Throwable t)
    {
      Logger.log(t);
    }
  }

}
