/*
 * Static helpers for the delivery package, with no instance state; the only shared values are the
 * two static fields that encodeURL reads. Logging goes to an XDOLog instance carried in a property
 * table under the key "LOG_INSTANCE:XDOLog", or to the global Logger when no such instance is
 * present. The largest path packages an HTML document into a zip stream: zipHtmlWithImages scans
 * the bytes for img/embed tags, resolves each src with findAttribute and isAvailable, renames it
 * with replaceString, and copies everything with readWrite. The other helpers cover property-table
 * merging and reflection listing, loose boolean and int conversion, percent-encoding of names, PDF
 * header sniffing, printer orientation and system proxy lookup.
 */
package oracle.xdo.delivery;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.PushbackInputStream;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import oracle.xdo.common.log.Logger;
import oracle.xdo.common.log.XDOLog;

/**
 * Utility routines and constants.
**/

public class DeliveryUtil
{
  /** CVS repository version */
  public static final String RCS_ID = "$Header: xdo/src/oracle/xdo/delivery/DeliveryUtil.java /main/15 2016/09/01 23:04:50 jdoe Exp $";
  
  /**
   * Characters that encodeURL copies unchanged, except space, which becomes %20. '%' is included,
   * so an existing escape such as "%2F" passes through without being encoded twice.
   */
  static String unreserved = new String("-_.!~*'()ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz 0123456789%");
  /**
   * Distance between lowercase and uppercase ASCII letters. Subtracting it turns a hex digit from
   * Character.forDigit into uppercase, e.g. 'c' (99) - 32 = 'C' (67).
   */
  static int    caseUpper = 32;

  /**
   * Private so the class is used only through its static methods.
   */
  private DeliveryUtil()
  {
  }


  /**
   * Uses the XDOLog instance from pProps when that key holds a value; otherwise it uses the global
   * Logger. Either way the message is written only if that logger is enabled for pLogLevel, and a
   * null pProps always selects the global Logger.
   */
  public static void log(Object pThis, String pMessage, int pLogLevel, Hashtable pProps) 
  {
      if( pProps != null && pProps.get("LOG_INSTANCE:XDOLog") != null ) {
          XDOLog log = (XDOLog)pProps.get("LOG_INSTANCE:XDOLog"); 
          if( log.isEnabled(pLogLevel) )
              log.write(pThis, pMessage, pLogLevel);

      } else {
          if (Logger.isEnabled(pLogLevel)) 
              Logger.log(pThis, pMessage, pLogLevel);
      }
  }

  /**
   * Same routing as the String overload. For an XDOLog, the stack trace is rendered to text first
   * because write takes a message string; the global Logger receives the Throwable itself.
   */
  public static void log(Object pThis, Throwable pError, int pLogLevel, Hashtable pProps) 
  {
      if( pProps != null && pProps.get("LOG_INSTANCE:XDOLog") != null ) {
          XDOLog log = (XDOLog)pProps.get("LOG_INSTANCE:XDOLog"); 
          if( log.isEnabled(pLogLevel) ) {
              // The trace is built only after the level check passes, so disabled levels cost no
              // formatting.
              StringWriter sWriter = new StringWriter();
              PrintWriter pWriter = new PrintWriter(sWriter);
              pError.printStackTrace(pWriter);
              pWriter.flush();
              log.write(pThis, sWriter.toString(), pLogLevel);
              pWriter = null;
              sWriter = null;
          }

      } else {
          if (Logger.isEnabled(pLogLevel)) 
              Logger.log(pThis, pError, pLogLevel);
      }
  }

  /**
   * Returns a new table and changes neither input. Keys from pProp2 are copied last, so on a
   * duplicate key pProp2's value wins. A null argument is skipped, and two nulls give an empty
   * table.
   */
  public static Hashtable merge(Hashtable pProp1, Hashtable pProp2) 
  {
      Hashtable h = new Hashtable();
      Enumeration e = null;
      String key = null;
      if( pProp1 != null) {
          e = pProp1.keys();
          while( e.hasMoreElements() ) {
              // Keys are cast to String, so a table with any non-String key throws
              // ClassCastException here.
              key = (String)e.nextElement();
              h.put(key, pProp1.get(key));
          }
      } 

      if( pProp2 != null ) {
          e = pProp2.keys();
          while( e.hasMoreElements() ) {
              key = (String)e.nextElement();
              h.put(key, pProp2.get(key));
          }
      }

      return(h);
  }

  /**
   * Collects matching constants from each named class into one table; later interfaces overwrite
   * earlier entries with the same value key. Any exception for one interface is swallowed. That
   * interface then adds only the fields processed before the failure, and the loop moves on to the
   * next name.
   */
  public static Hashtable getPropertyList(String[] pInterfaces, 
                                          boolean pRequiredOnly, 
                                          boolean pReturnTypeOnly)
  {
      Hashtable list = new Hashtable();
      for(int i = 0; i < pInterfaces.length; i++) { 
          try {
              getPropertyList(pInterfaces[i], list, pRequiredOnly, pReturnTypeOnly);
          } catch(Exception e) {}
      }

      return(list);
  }

  /**
   * Reads every public field through reflection with a null instance, so only static fields can be
   * read; each value must be a String. Only values containing ':' are kept, and with pRequiredOnly
   * those ending in "N" are also dropped.
   */
  protected static void getPropertyList(String pInterface, 
                                        Hashtable pList, 
                                        boolean pRequiredOnly, 
                                        boolean pReturnTypeOnly) throws ClassNotFoundException, IllegalArgumentException, IllegalAccessException
  {
      Class intf = Class.forName(pInterface);
      String intName = intf.getName();
      Field[] fields = intf.getFields();
      String value = null;
      for(int i = 0; i < fields.length; i++) { 
          value = (String)fields[i].get(null);
          if( value.indexOf(":") != -1 && ( !pRequiredOnly || !value.endsWith("N") ) ) { 
              if( pReturnTypeOnly ) {
                  // In type-only mode the value maps to the text between its first and last colon,
                  // e.g. "A:B:C" maps to "B". Otherwise it maps to the field's qualified name,
                  // "ClassName.FIELD".
                  pList.put(value, value.substring(value.indexOf(':')+1, value.lastIndexOf(':')));
              } else {
                  pList.put(value, intName+"."+fields[i].getName());
              }
          }
      }
  }

  /**
   * Any value that is neither a Boolean nor a String, including null, counts as true. A String is
   * true only when it equals "true" ignoring case, so "yes" or "1" give false.
   */
  public static boolean booleanValue(Object pObj) 
  {
      boolean b = true;
      if( pObj instanceof Boolean ) {
          b = ((Boolean)pObj).booleanValue();
      } else if( pObj instanceof String ) {
          if( ((String)pObj).equalsIgnoreCase("true") ) {
              b = true;
          } else {
              b = false;
          }
      }
      return(b);
  }
  
  /**
   * Null, non-numeric strings and any other type all yield 0, so a caller cannot tell a real 0
   * from a missing or bad value.
   */
  public static int intValue(Object pObj) 
  {
      int i = 0;
      if( pObj instanceof Integer ) {
          i = ((Integer)pObj).intValue();
      } else if( pObj instanceof String ) {
          try {
              i = Integer.parseInt((String)pObj);
          }catch(Exception e) {
              i = 0;
          }
      }
      return(i);
  }

  /**
   * Copies in 8 KB chunks until end of stream and returns the number of bytes copied. It closes
   * and flushes neither stream; the caller owns both.
   */
  public static int readWrite(InputStream pIn, OutputStream pOut) throws IOException
  {
      int length = -1;
      int lengthRead = 0;
      byte[] buffer = new byte[8192];
      while ((length = pIn.read(buffer)) != -1) {
        pOut.write(buffer, 0, length);
        lengthRead += length;
      }
      return(lengthRead);
  }


    /**
     * Prints the trace into an in-memory writer and returns it as text. The writer is flushed
     * before toString so no buffered output is lost.
     */
    public static String getStackTrace(Throwable e)
    {
        StringWriter sw = null;
        PrintWriter  pw = null;
    
        try {
            sw = new StringWriter();
            pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            pw.flush();
            pw.close();
            return(sw.toString());
        } finally {
            pw = null;
            sw = null;
        }
    }

    /**
     * Any char above 127 makes the result false. An empty string returns true.
     */
    public static boolean isAscii(String pString) {
        for (int i=0; i<pString.length(); i++) {
            if( pString.charAt(i) > 127 ) {
                return(false);
            }
        }
        return(true);
    }

    /**
     * Encodes each '/'-separated segment with encodeURL and keeps any leading and trailing slash,
     * e.g. "/a b/c/" becomes "/a%20b/c/". StringTokenizer skips empty tokens, so "a//b" comes back
     * as "a/b". A null or unsupported encoding returns the name unchanged.
     */
    public static String encodeDirectoryName(String directoryName, String enc) 
    {
        if( enc != null && isEncodingAvailable(enc) ) {
            StringTokenizer st = new StringTokenizer(directoryName, "/");
            StringBuffer stbuf = new StringBuffer();
            String s = null;
            if( directoryName.startsWith("/") ) stbuf.append("/");
            while (st.hasMoreTokens()) {
                s = st.nextToken();
                stbuf.append(encodeURL(s, enc));
                if( st.hasMoreElements() ) stbuf.append("/");
            }
            if( directoryName.endsWith("/") ) stbuf.append("/");
            return(stbuf.toString());
        }
        return(directoryName);
    }

    /**
     * Like encodeDirectoryName but treats the whole string as one segment, so '/' itself is
     * percent-encoded.
     */
    public static String encode(String str, String enc) 
    {
        if( enc != null && isEncodingAvailable(enc) ) {
            return(encodeURL(str, enc));
        } 
        return(str);
    }

    /**
     * Probes the charset by encoding an empty string. An unknown name throws
     * UnsupportedEncodingException, which becomes false.
     */
    public static boolean isEncodingAvailable(String enc) {

        try {
            (new String("")).getBytes(enc);
            return(true);
        } catch(UnsupportedEncodingException e) {
            return(false);
        }

    }
    /**
     * Each char outside the unreserved set is pushed through a writer in the requested charset.
     * Every resulting byte is emitted as %XX in uppercase hex, e.g. 'é' in UTF-8 gives bytes 0xC3
     * 0xA9 and the text "%C3%A9".
     */
    private static String encodeURL(String s, String enc) 
    {
        StringBuffer out = new StringBuffer(s.length());
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        OutputStreamWriter writer;
        try
        {
          writer = new OutputStreamWriter(buf, enc);
        }
        catch (UnsupportedEncodingException e)
        {
          // An unsupported charset falls back to the platform default instead of failing.
          writer =new OutputStreamWriter(buf);
        }

        for (int i = 0; i < s.length(); i++)
        {
          int c = (int) s.charAt(i);
          
          if (unreserved.indexOf(c)!=-1)
          {
            if( c == 32 || c == 43) {
                out.append("%20"); 
            } else {
                out.append((char)c);
            }
          }
          else
          {try {
            writer.write(c);
            // The flush forces the encoded bytes into buf, so they can be read right after this
            // char is written.
            writer.flush();
          }
          catch(IOException e) {
            // If writing fails, the char is dropped from the output and the buffer is cleared, so
            // its bytes do not leak into the next char's encoding.
            buf.reset();
            continue;
          }
          byte[] ba = buf.toByteArray();
          for (int j = 0; j < ba.length; j++)
          {
            out.append('%');
            char ch = Character.forDigit((ba[j] >> 4) & 0xF, 16);
            // converting to use uppercase letter as part of
            // the hex value if ch is a letter.
            if (Character.isLetter(ch)) {
              ch-=caseUpper;
            }
            out.append(ch);
            ch = Character.forDigit(ba[j] & 0xF, 16);
            if (Character.isLetter(ch)) {
              ch-=caseUpper;
            }
            out.append(ch);
          }
          // Clearing after each char keeps buf holding only the bytes of the current char.
          buf.reset();
          }
        }
        return out.toString();
    }

    /**
     * Replaces only the first occurrence, e.g. ("a.gif a.gif", "a.gif", "1.gif") gives "1.gif
     * a.gif". With an empty pOrgValue, indexOf returns 0 and pNewValue is prepended.
     */
    public static String replaceString(String pSource, String pOrgValue, String pNewValue) {
        int idx = pSource.indexOf(pOrgValue);
        if( idx == -1 ) 
            return(pSource);

        StringWriter sw = new StringWriter();
        sw.write(pSource.substring(0, idx));
        sw.write(pNewValue);
        sw.write(pSource.substring(idx + pOrgValue.length()));
        
        return(sw.toString());
   
    }


    /**
     *  This method reads HTML image directory and copies the files under the directory to zip file.
     *
     * @param  pHtmlFilename                Name of the HTML file used when zipping
     * @param  pHtmlDocument                HTML file (or temporary file) to zip
     * @param  pDestination                 Zip file.  
     * @param  imageDirFile                 Image directory.
     * @exception  IOException              Thrown when either reading or writing fails 
     */
    public static void zipHtmlWithImagesFromDir(String pHtmlFilename, InputStream pHtmlDocument, BufferedOutputStream pDestination, File imageDirFile) throws IOException {
        ZipOutputStream zout = null;
        BufferedInputStream bis= null;
        String filename = null;

        try {
            // Wraps the caller's stream; the close at the end also closes pDestination.
            zout = new ZipOutputStream(pDestination);
    
            // The HTML goes in first under the given name. Image entries follow flat, named by
            // their bare file names.
            zout.putNextEntry(new ZipEntry(pHtmlFilename));
            readWrite(pHtmlDocument, zout);
            zout.closeEntry();
    
            String[] dirList = imageDirFile.list();
           
            int nList = dirList.length;
            File f = null;
            for(int i = 0; i < nList; i++) {
                f = new File(imageDirFile, dirList[i]);
                // Subdirectories are skipped, so only files directly inside imageDirFile are
                // zipped.
                if( !f.isDirectory() ) {
                    filename = f.getName();
                    try{
                        bis = new BufferedInputStream(new FileInputStream(f));
                        zout.putNextEntry(new ZipEntry(filename));
                        readWrite(bis, zout);
                    } finally {
                        if( bis != null ) {
                            try{
                                bis.close(); 
                            }catch(IOException ioe) {}
                            bis = null;
                        }
                    }
                    zout.closeEntry();
                }
            }
    
            zout.finish();
            zout.flush();
            zout.close();
        } catch(IOException e) {
            throw e;
        }
    }


    /**
     *  This method will parse the html document and will separate all the images to zip file. It will also 
     *  modify the <img> tag above the source of the image is replaced correctly.
     *
     * @param  pHtmlFilename                Name of the HTML file used when zipping
     * @param  pHtmlDocument                HTML file (or temporary file) to zip
     * @param  pDestination                 Zip file.  
     * @param  pCurrentDir                  Current directory where the document to be printed is in
     * @param  pTempFile                    Null if you want to use memory buffer for source modification, 
     *                                      otherwise a File to be used for source modification in order to save the memory.
     * @param  pOriginalHtmlFilename        Name of the original HTML file when pTempFileForOriginal is provided
     * @param  pTempFileForOriginal         If this is not null, pHtmlDocument's content will be saved to the parameter as is in order to provide the original document.
     * @exception  IOException              Thrown when either reading or writing fails 
     */
    public static void zipHtmlWithImages(String pHtmlFilename, 
                                         InputStream pHtmlDocument, 
                                         OutputStream pDestination, 
                                         String pCurrentDir, 
                                         Properties pDirMappings,
                                         File       pTempFile,
                                         File       pTempFileForOriginal,
                                         String     pOriginalHtmlFilename) throws IOException
    {
        // cnt numbers each img/embed tag and also becomes the zip entry name for that tag's image.
        // mImages maps those names to the resolved files.
        int b = 0;
        int cnt = 0;
        byte[] headBytes = null;
        String str = null;
        Hashtable mImages = new Hashtable();

        ByteArrayOutputStream buf = null;
        ZipOutputStream zout = null;

        OutputStream out = null;
        InputStream in = null;

        File file = null;
        String filename = null;
        Object pointer = null;

        // Default entry name for the untouched copy; it is used only when pTempFileForOriginal is
        // given.
        if( pOriginalHtmlFilename == null ) {
            pOriginalHtmlFilename = "__original__.html";
        }

        // The input is first saved to the temp file as is. The scan then reads from that file, so
        // the same bytes can be zipped again unmodified.
        if( pTempFileForOriginal != null ) {
            try {
                out = new BufferedOutputStream(new FileOutputStream(pTempFileForOriginal));
                readWrite(pHtmlDocument, out);
                out.flush();
            } finally {
                if( out != null ) {
                    try {
                        out.close();
                    } catch(IOException ioe) {}
                    out = null;
                }
            }
  
            pHtmlDocument = new BufferedInputStream(new FileInputStream(pTempFileForOriginal));
        } else {
            // pTempFileForOriginal is null on this branch already. After this point, non-null
            // means this method opened its own stream on the file, which the finally block relies
            // on.
            pTempFileForOriginal = null;
        }

        OutputStream parsedHtml = null;

        try {

            if( pTempFile != null ) {
                // A temp file keeps the rewritten HTML out of memory; without one it is buffered
                // in a byte array.
                parsedHtml = new BufferedOutputStream(new FileOutputStream(pTempFile));
            } else {
                parsedHtml = new ByteArrayOutputStream();
            }

            // Six bytes of pushback is exactly the largest look-ahead read after '<', so a
            // non-matching head can always be returned to the stream.
            pHtmlDocument = new PushbackInputStream(pHtmlDocument, 6);

            while (true) {
                b = pHtmlDocument.read();
                if ( b == -1 ) {
                   log(null, "Reached the end of InputStream.", 1, null);
                   break;
                }
                // 60 is '<'. It is written at once, and up to six following bytes are read to test
                // for "img " or "embed ", which is six characters long.
                if (b == 60) {
                    parsedHtml.write(b);
                  headBytes = new byte[6];
                  int headLen = 0;
                  // Fewer than six bytes are read only at end of stream; headLen records how many
                  // are valid.
                  while (headLen < 6 && (b = pHtmlDocument.read()) != -1){
                     headBytes[headLen++] = (byte)b;
                  }
                  String elem = new String(headBytes, 0, headLen, "UTF-8").toLowerCase();
                  if ( elem.startsWith("img ") || elem.startsWith("embed ")) {
                      cnt++;
                      // The "th" suffix is applied to every count, so the log reads "1th", "2th"
                      // and so on.
                      log(null, cnt + "th <img>/<embed> tag - Beginning of the tag.", 1, null);
                      buf = new ByteArrayOutputStream();
                      buf.write(headBytes, 0, headLen);
                      
                      // Collects the rest of the tag up to and including '>' (62). A '>' inside a
                      // quoted attribute value would end the tag early.
                      while (true) {
                         b = pHtmlDocument.read();
                         if( b == 62 ) {
                            buf.write(b);
                            log(null, cnt + "th <img>/<embed> tag - Reached the end of the tag.", 1, null);
                            break;
                         } else if( b == -1 ) {
                            log(null, "Reached the end of the HTML document before closing <img>/<embed> tag... output the contents as is.", 1, null);
                            break;
                         } else {
                            buf.write(b);
                         }
                      }
  
                      // When the stream ends inside the tag, the partial tag is written unchanged
                      // and the next read returns -1, ending the scan.
                      if( b == -1 ) {
                           parsedHtml.write(buf.toByteArray());
                           continue;
                      }
   
                      str = findAttribute(buf.toString("UTF-8"), "src");
                      if( str != null ) {
                          log(null, cnt + "th <img>/<embed> tag - Original image src : " + str, 1, null);
                          // Only local files are rewritten. isAvailable returns null for
                          // http/https sources and for paths that cannot be resolved, and those
                          // tags are written unchanged.
                          pointer = isAvailable(str, pCurrentDir, pDirMappings);
                          if( pointer != null ) {
                              int dotIdx = str.lastIndexOf('.');
                              // The new name is the tag count plus the source's last extension,
                              // e.g. a third tag with src "images/logo.png" becomes "3.png". With
                              // no dot, it is just "3".
                              filename = cnt + (dotIdx != -1 ? str.substring(dotIdx, str.length()) : "");
                              // The src text is replaced once in the decoded tag, so the rewritten
                              // HTML refers to the entry name used in the zip.
                              str = replaceString(buf.toString("UTF-8"), str, filename);
                              parsedHtml.write(str.getBytes());
                              mImages.put(filename, pointer);
                              // Log the string; image file will be logged outside of the while loop.
                              if( pointer instanceof File ) 
                                  log(null, cnt + "th <img>/<embed> tag - source is reachable : "+((File)pointer).getAbsolutePath(), 1, null);
                              log(null, cnt + "th <img>/<embed> tag - source is replaced with : " + filename, 1, null);
                          } else {
                              parsedHtml.write(buf.toByteArray());
                              log(null, cnt + "th <img>/<embed> tag - source is NOT reachable. Value will be used as is.", 1, null);
                          }
                      } else {
                          log(null, cnt + "th <img>/<embed> tag - No src attribute found", 1, null);
                          parsedHtml.write(buf.toByteArray());
                      }
    
                  } else { 
                     ((PushbackInputStream)pHtmlDocument).unread(headBytes, 0, headLen);
                  } 
                } else {
                  parsedHtml.write(b);
                }
            }
            
            // The parsed output is complete and closed before it is read back. For a temp file,
            // this also flushes it to disk before the FileInputStream opens it.
            parsedHtml.flush();
            parsedHtml.close();

            // The zip stream is finished but never closed, so pDestination stays open for the
            // caller.
            zout = new ZipOutputStream(pDestination);
            
            log(null, "Writing the parsed HTML file to the zip file : " + pHtmlFilename, 1, null);

            // Reads the rewritten HTML back from whichever store was chosen above.
            if( parsedHtml instanceof ByteArrayOutputStream ) {
                in = new ByteArrayInputStream( ((ByteArrayOutputStream)parsedHtml).toByteArray() );
            } else {
                in = new BufferedInputStream(new FileInputStream(pTempFile));
            }

            // Entry order is: rewritten HTML first, then the optional original copy, then the
            // images.
            zout.putNextEntry(new ZipEntry(pHtmlFilename));
            readWrite(in, zout);
            zout.closeEntry();
            in.close();
            in = null;
              
            if( pTempFileForOriginal != null ) {
                log(null, "Writing the original HTML file to the zip file : " + pOriginalHtmlFilename, 1, null);
                in = new BufferedInputStream(new FileInputStream(pTempFileForOriginal));

                zout.putNextEntry(new ZipEntry(pOriginalHtmlFilename));
                readWrite(in, zout);
                zout.closeEntry();
                in.close();
                in = null;
            }

            // Images come out in Hashtable order, not tag order. A file that no longer exists is
            // skipped silently, even though the HTML still refers to its new name.
            Enumeration e = mImages.keys();
            
            while( e.hasMoreElements() ) {
                filename = (String)e.nextElement();
                // The cast holds because isAvailable returns only File or null, and only non-null
                // results are stored.
                file     = (File)mImages.get(filename);
                if( file.exists() ) 
                { 
                  log(null, "Writing the image file to the zip file : " + filename, 1, null);
                  zout.putNextEntry(new ZipEntry(filename));
                  in = new BufferedInputStream(new FileInputStream(file));
                  readWrite(in, zout);
                  zout.closeEntry();
                  in.close();
                  in = null;
                }
            }
  
            // finish writes the zip central directory. Without it, readers would see a truncated
            // archive.
            zout.finish();
            zout.flush();

        } catch(IOException e) {
            throw e;
        } finally {
            try {
                if( buf != null )
                    buf.close();
            } catch(Exception e) {}
            
            try {
                if( in != null )
                    in.close();
            } catch(Exception e) {}

            try {
                if( out != null )
                    out.close();
            } catch(Exception e) {}
            
            try {
                if( parsedHtml != null )
                    parsedHtml.close();
            } catch(Exception e) {}

            try {
                // The input stream is closed only when this method opened it on the temp copy;
                // otherwise the caller's stream stays open.
                if( pTempFileForOriginal != null )
                    pHtmlDocument.close();
            } catch(Exception e) {}

            buf = null;
            in = null;
            out = null;
            parsedHtml = null;
        }
    }


    /**
     * The name is found case-insensitively, and it must follow a space, so an attribute at the
     * very start of the text is not found. Only the first such occurrence is examined. Spaces are
     * allowed around '='. Only a double-quoted value is returned, e.g. ` SRC = "a.png"` gives
     * "a.png"; a single-quoted or unquoted value gives null.
     */
    public static String findAttribute(String pSource, String pAttrName) {
        int idx = pSource.toLowerCase().indexOf(" "+pAttrName);
        int eidx = 0;

        if( idx == -1 ) {
            return(null);
        }
           
        // Moves idx past the space and the attribute name to the character that should be '=' or a
        // space.
        idx += pAttrName.length()+1;
        while(true) {
           if( pSource.charAt(idx) == '=') {
               idx++;
               while(true) {
                   if( pSource.charAt(idx) == '"') {
                       idx++;
                        for (eidx = idx; pSource.charAt(eidx) != '"'; eidx++);
                       return(pSource.substring(idx, eidx));
                   } else if( pSource.charAt(idx) == ' ') {
                       idx++;
                   } else {
                       return(null);
                   }
               }
           } else  if( pSource.charAt(idx) == ' ' ) {
               idx++;
           } else {
               return(null);
           }
        }
    }
  
    public static Object isAvailable(String pFileLocation, String pCurrentDir, Hashtable pDirMappings) {

        if( pFileLocation.startsWith("http://") 
            || 
            pFileLocation.startsWith("https://") 
          ) {
            return(null);
        }
        
        if( pFileLocation.startsWith("file://") ) {
            pFileLocation = pFileLocation.substring(7);
        } 

        // Tries the path as given first. Paths not starting with '/' or '\' are then tried
        // relative to pCurrentDir.
        File f = new File(pFileLocation);
        if( f.exists() && f.canRead() ) {
          return(f);
        } else {
          if( !pFileLocation.startsWith("/") && !pFileLocation.startsWith("\\") ) {
              f = new File(pCurrentDir, pFileLocation);
              if( f.exists() && f.canRead() ) {
                  return(f);
              }
          }
        }
      
        // Without mappings, nothing further is tried once the direct lookups fail.
        if( pDirMappings != null ) { 
           String s = null;
           String root = null;
           boolean isReplaced = false;
           if( pDirMappings.get("/") != null ) {
               root = (String)pDirMappings.get("/");
           } 

           // The first key found that is a prefix of the location is replaced by its mapped
           // directory, e.g. "/web/" mapped to "/srv/web/" turns "/web/a.png" into
           // "/srv/web/a.png". Hashtable order decides which key wins when several prefixes match.
           Enumeration e = pDirMappings.keys();
           while( e.hasMoreElements() ) {
               s = (String)e.nextElement();
               if( !s.equals("/") ) {
                   if( pFileLocation.startsWith(s) ) {
                       pFileLocation = (String)pDirMappings.get(s) + pFileLocation.substring(s.length());
                       isReplaced = true;
                       break;
                   }
               }
           }
         
           // The "/" key acts as a root fallback. It applies only when no other prefix matched and
           // the path starts with a slash, e.g. root "/srv/" turns "/x.png" into "/srv/x.png".
           if( !isReplaced && (pFileLocation.startsWith("/") || pFileLocation.startsWith("\\")) && root != null ) {  
               pFileLocation = root + pFileLocation.substring(1);
           }  
                  
           f = new File(pFileLocation);
           if( f.exists() && f.canRead() ) {
              return(f);
           } else {
             // The rewritten location is also tried relative to pCurrentDir. For an absolute
             // location, java.io.File ignores the parent on Unix, so this repeats the check above.
             f = new File(pCurrentDir, pFileLocation);
             if( f.exists() && f.canRead() )
                 return(f);
           } 
        } else {
            return(null);
        }
        return(null);
    }

    /**
     * Reads the first seven bytes and compares them with a fixed header prefix. A file shorter
     * than seven bytes leaves zeros in the buffer and returns false; any IOException is logged and
     * also returns false.
     */
    public static boolean isPDFDocument(String pdfPath)
    {
        boolean isPDF = false;
        RandomAccessFile raf = null;
        try{
            raf = new RandomAccessFile(pdfPath, "r");
            byte[] pdfHeader = new byte[7];
            raf.read(pdfHeader);
            //Header should be like this... for example %PDF-1.5
            if (pdfHeader[0] == 0x25 && pdfHeader[1] == 0x50 &&
                pdfHeader[2] == 0x44 && pdfHeader[3] == 0x46 &&
                pdfHeader[4] == 0x2d && pdfHeader[5] == 0x31 &&
                pdfHeader[6] == 0x2e )
                isPDF = true;
            else
                isPDF = false;
        }
        catch( IOException ioe )
        {
            Logger.log( ioe );
            return false;
        }
        finally
        {
            // The file is closed on every path, including the early return from the catch block.
            if (raf != null)
            {
                try
                {
                    raf.close();
                }
                catch( IOException ioe )
                {
                    //ignore;
                }
            }
        }

        return isPDF;
    }

    /**
     * Utility method for obtaining the page orientation for the printer.
     * The Delivery Request property which defines the expected page orientation
     * can be set to either an int value, which is returned as is, or a string 
     * value ("portrait" maps to 3, "landscape" maps to 4, anything else to 0)
     * 
     * @return the page orientation.
     */
    public static int getPrinterOrientation(DeliveryRequest request,
                                            String orientationPropName) {
        int orientation = 0;
        // The integer form is checked first and returned unchanged. The string form is compared
        // case-sensitively, so "Portrait" gives 0.
        if (request.isIntegerProperty(orientationPropName)) {
             orientation = request.getIntegerProperty(orientationPropName);
        } else {
             String orientationStr = request.getStringProperty(orientationPropName);
            //here check the string and convert it to appropriate value
             if(orientationStr.equals("portrait")){
             	 orientation = 3;
             }
             else if(orientationStr.equals("landscape")){
             	orientation = 4;
             }
        }
        return orientation;
    }

    /**
     * Asks the default ProxySelector for the proxies that apply to url and returns the first
     * HTTP-type proxy as "host:port". Null means a direct connection.
     */
    public static String getSystemProxySettings(String url) {
        log(null, "Detecting system proxy settings for "+url, 1, null);

        List l = null;
        try {
            // A malformed URL is logged at level 4 and leaves l null, so the HTTPS fallback below
            // can still run.
            l =  ProxySelector.getDefault().select(new URI(url));
        } catch (URISyntaxException e) {
            log(null, e, 4, null);
        }
        
        if (l != null) {
            Iterator iter = l.iterator();
            while (iter.hasNext()) {
                java.net.Proxy proxy = (java.net.Proxy)iter.next();
                if (proxy.type() == Proxy.Type.HTTP) {
                    InetSocketAddress addr = (InetSocketAddress)proxy.address();
                    String result = addr.getHostName() + ":" + addr.getPort();
                    log(null, "System proxy settings detected: " + result, 1, null);
                    return result;
                }
            }
        }
        if (url.toLowerCase().startsWith("https://")) {
            String httpUrl = "http://" + url.substring(8);
            String result = getSystemProxySettings(httpUrl);
            if (result != null) {
                return result;
            }
        }
        log(null, "No system proxy settings detected for " + url +
                  ". Using direct connection.", 5, null);
        return null;
    }
}
