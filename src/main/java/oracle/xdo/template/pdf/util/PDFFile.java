/*
 * Gives read access to PDF bytes either as one in-memory string or through a read-only random
 * access file, choosing the mode when the file is opened. Stream input is first copied to a file
 * in the temp directory, and setupRandomAccessFile then decides whether to cache the whole
 * content. indexOf, substring and getVersion branch on whether mCachedString is set, so callers
 * see the same offsets in either mode. cleanup closes the file and deletes only a temp copy that
 * this class made.
 */
package oracle.xdo.template.pdf.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Properties;

import oracle.xdo.common.log.Logger;
import oracle.xdo.common.pdf.util.PDFUtil;
import oracle.xdo.template.PropertyManager;

/**
 *   <b>
 *    DESCRIPTION:
 *   </b>
 *
 *   </p>
 *
 *   <b>NOTES:</b>
 *
 *   This class will keep the PDF content in system memory or may store it to the file until the content can be accessed without memory out
 *
 */
public class PDFFile  
{

  public static final String RCS_ID =
    "$Header: /vob/tmp/xdo/src/oracle/xdo/template/pdf/util/PDFFile.java,v 1.3 2007/07/31 21:50:13 xdodev Exp $";

  /**
   * Byte size at or below which content is read fully into memory, unless scalable mode is forced
   * by a system property.
   */
  public static final int FILE_SIZE_THRESHOLD = 10000000;
  public static final int DEFAULT_BUFFER_SIZE = 1024;

  /**
   * Whole content decoded as ISO-8859-1, so each char index equals the byte offset in the file;
   * null in file mode.
   */
  protected String mCachedString;
  
  // Internal variables used by the file-based approach
  protected String mTmpFileName;
  protected String mTmpDir;
  protected RandomAccessFile mFile; 
  /**
   * File length in bytes, kept as an int, used as the upper bound for searches and substrings.
   */
  protected int mLength; 

  private String mPDFVersion = null; 

  public PDFFile(InputStream inputStream, String tmpDir) 
    throws IOException
  {
    this(inputStream, tmpDir, true);
  }
    
  /**
   * The stream is copied to a temp file before opening, and closeStream decides whether the
   * wrapped stream is closed afterwards.
   */
  public PDFFile(InputStream inputStream, String tmpDir, boolean closeStream) 
    throws IOException
  {
    init(tmpDir);
    mTmpFileName = copyInputStream(inputStream, closeStream);
    setupRandomAccessFile(mTmpFileName);
  }

  /**
   * Opens the named file directly; mTmpFileName stays null, so cleanup never deletes the caller's
   * file.
   */
  public PDFFile(String pdfFilename, String tmpDir) 
    throws IOException
  {
    init(tmpDir);

    setupRandomAccessFile(pdfFilename);
  }

  /**
   * True only while the random access file is open, meaning the content was not cached in memory.
   */
  public boolean isScalableMode()
  {
    return mFile != null;
  }


  protected void setupRandomAccessFile(String filename)
    throws IOException
  {
    mFile = new RandomAccessFile(filename, "r");
    mLength = (int)mFile.length();
    boolean isScalableMode = false;
    try
    {
      String scalableValue = System.getProperty("pdf-use-scalable-mode");
      if ("true".equalsIgnoreCase(scalableValue))
      {
        isScalableMode = true;
      }
    }
    catch (Throwable th)
    {
      // We'll get here if we're running under MRE, OC4J, or any
      // environment where access to system properties is not allowed.
    }


    // Example: a 2,000,000 byte file with the property unset is cached; a 20,000,000 byte file
    // stays on disk.
    if (mLength <= FILE_SIZE_THRESHOLD && 
        isScalableMode == false)
    {
      byte [] contentArray = new byte[mLength];
      mFile.read(contentArray);

      mFile.close();
      // cleanup runs init, which resets mCachedString to null, so the string must be built after
      // this call and not before; it also deletes a temp copy made from a stream.
      cleanup();

      mCachedString = new String(contentArray, "iso-8859-1");
    }
    else
    {
      Logger.log("Using random access PDF file...",3);
    }
  }

  protected void init(String tmpDir)
  {
    mCachedString = null;
    mFile = null;
    mTmpFileName = null;
    checkTmpDir(tmpDir);      
  }

  /**
   * Picks the temp directory from the argument, else the runtime property system-temp-dir, else
   * java.io.tmpdir, and always ends it with a file separator.
   */
  protected void checkTmpDir(String tmpDir)
  {
    if (tmpDir != null)
    {
      mTmpDir = tmpDir;
    }
    else
    {
      PropertyManager propManager = new PropertyManager();
      Properties runtimeProperties = propManager.getRuntimeProperties();
      mTmpDir = runtimeProperties.getProperty("system-temp-dir");
    } 

    if (mTmpDir == null)
    {
      mTmpDir = System.getProperty("java.io.tmpdir");
    }

    if (mTmpDir.endsWith(File.separator) == false)
    {
      mTmpDir = mTmpDir + File.separator;
    }
  }

  protected String copyInputStream(InputStream inputStream, boolean closeStream) throws IOException
  {
    String filename = null;
    InputStream wrappedStream = null;
    try
    {
      wrappedStream = PDFUtil.getInputStream(inputStream); 
      filename = PDFUtil.writeInputStreamToRandomFile(wrappedStream, mTmpDir);
    }
    finally
    {
      if (closeStream)
      {
        try
        {
          wrappedStream.close();
        }
        catch (IOException ioe){}
      }
    }
    return filename;
  }

  public void cleanup()
  {
    try
    {
      if (mFile != null)
      {
        mFile.close();
      }
      if (mTmpFileName != null)
      {
        new File(mTmpFileName).delete();
      }

      // Resets the fields so the instance reads as neither cached nor file-backed.
      init(null);
    }
    catch (IOException ex)
    {
      // Don't throw an exception since this
      // could be using to clean up improperly
      // initalized instances.
      Logger.log(ex,4);
    }
  }

  public int indexOf(String someText)
  {
    return indexOf(someText, 0);
  }

  /**
   * Reads up to five characters after the first "%PDF-" header, stopping at whitespace or a
   * control character, so "%PDF-1.4\n" gives "1.4". The result is cached, but a failure is logged
   * and leaves it null, so a later call searches again.
   */
  public String getVersion() {
    if(mPDFVersion == null) {
      int startIdx = indexOf("%PDF-");
      if(startIdx == -1)
        return null;
      else // starting position.
      {
        startIdx += 5;
        try {
          StringBuffer versionBuffer = new StringBuffer();
          if(mCachedString != null)
          {
            for(int i=startIdx; i<startIdx + 5; i++)
            {
              char ch = mCachedString.charAt(i);
              if(ch <= ' ') break;
              versionBuffer.append(ch);
            }
          }
          else
          {
            mFile.seek(startIdx);   
            for(int i=0; i<5; i++)
            {
              char ch = (char)mFile.read();
              if(ch <= ' ') break;
              versionBuffer.append(ch);
            }
          }
          mPDFVersion = versionBuffer.toString();
        } catch (Throwable th) {    
          Logger.log(th,1);
        }
      }
    }
    return mPDFVersion;
  }
  
  /**
   * Searches the cached string when present, otherwise the file; both return absolute offsets, or
   * -1 when not found.
   */
  public int indexOf(String someText, int startingFrom)
  {
    if (mCachedString != null)
    {
      return mCachedString.indexOf(someText, startingFrom);
    }

    return indexOfInternal(someText, startingFrom);
  }


  /** 
   * Implementation of indexOf() that searches the random access file
   * in chunks of DEFAULT_BUFFER_SIZE bytes.
   * Note that this algorithm is roughly O (N * M) in complexity, 
   * where N = length of target string, and M = length of pattern string.
   */
  protected int indexOfInternal(String searchStr, int startingFrom)
  {
    
    if (searchStr.length() == 0)
    {
      return 0;
    }

    if (startingFrom < 0)
    {
      startingFrom = 0;
    }

    // A pattern longer than the bytes left after startingFrom cannot match.
    if (searchStr.length() > (mLength-startingFrom))
    {
      return -1;
    }

    try
    {
      mFile.seek (startingFrom);
      byte [] buffer = null;
      while (true)
      {
        int bytesRead = -1;
        boolean lastTry = false;
        // The final window holds only the remaining bytes; lastTry marks that no further read
        // follows.
        if (DEFAULT_BUFFER_SIZE >= (mLength-startingFrom))
        {
          bytesRead = mLength-startingFrom;
          lastTry = true;
        }
        else
        {
          bytesRead = DEFAULT_BUFFER_SIZE;
        }

        if (buffer == null || (buffer != null && buffer.length != bytesRead))
        {
          buffer = new byte[bytesRead];
        }

        mFile.readFully(buffer);
        String currentString = new String(buffer, "iso-8859-1");
        
        int indexMatch = currentString.indexOf(searchStr);
        if (indexMatch == -1)
        {
          if (lastTry)
          {
            return -1;
          }
          else
          {
            // The next window overlaps the previous one by the pattern length, so a match split
            // across chunks is still found; with 1024-byte chunks and a 5-character pattern from
            // offset 0, the next read starts at 1019.
            startingFrom = startingFrom + (bytesRead - searchStr.length());
            mFile.seek (startingFrom);
          }
        }
        else
        {
          // indexMatch is relative to the window, so adding startingFrom turns it into a file
          // offset; at 0 the two are equal.
          if (startingFrom == 0) 
          {
            return indexMatch;
          }
          else
          {
            return indexMatch + startingFrom;
          }
        }
      }
    }
    catch (IOException e)
    {
      Logger.log("Error trying to access data in PDF file",5);
      Logger.log(e,5);
      return -1;      
    }
  }

  public int length()
  {
    return mLength;
  }

  public String substring(int beginIndex)
  {
    return substring(beginIndex, mLength);
  }


  public String substring(int beginIndex, int endIndex)
  {
    if (mCachedString != null)
    {
      return mCachedString.substring(beginIndex, endIndex);
    }

    // These checks give the same exception type String.substring would throw for bad bounds in
    // cached mode.
    if (beginIndex < 0) 
    {
      throw new StringIndexOutOfBoundsException(beginIndex);
    }

    if (endIndex > mLength)
    {
      throw new StringIndexOutOfBoundsException(endIndex);
    }
    
    if (beginIndex > endIndex)
    {
      throw new StringIndexOutOfBoundsException(endIndex - beginIndex);
    }

    try
    {
      // ISO-8859-1 decoding keeps one char per byte, so the result's length equals endIndex minus
      // beginIndex.
      byte [] content = new byte[endIndex - beginIndex];
      mFile.seek(beginIndex);
      mFile.readFully(content);
      return new String(content, "iso-8859-1");
    }
    catch (IOException e)
    {
      Logger.log("Error trying to access data in PDF file", 5);
      Logger.log(e, 5);
      return null;
    }

  }

  public static void printUsage()
  {
    Logger.log("Usage: java oracle.xdo.template.pdf.PDFFile <pdf file name> " +
             "[-match <string to match>] [-substring <starting index> <ending index>]", 5);
  }


  /**
   * Opens the file named by the first argument with the current directory as temp dir, runs -match
   * or -substring on the following arguments, logs the length and cleans up; any exception exits
   * with status 1.
   */
  public static void main(String [] args)
  {
    try
    {

        Logger.setLevel(1);

      if (args == null || args.length ==0)
      {
        Logger.log("ERROR: At least one command line parameter needs to be specified", 5);
        printUsage();
      }
      PDFFile pdfFile = new PDFFile(args[0], ".");

      String command = null;
      if (args.length > 1)
      {
        command = args[1];
      }

      if (command != null && command.equals("-match"))
      {
        int index = pdfFile.indexOf(args[2]);
        Logger.log("index is: " + index, 1);
      }
      else if (command != null && command.equals("-substring"))
      {
        int startFrom = Integer.parseInt(args[2]);
        int endAt = Integer.parseInt(args[3]);

        String substring = pdfFile.substring(startFrom, endAt);
        Logger.log("substring is: \"" + substring + "\"", 1);
      }
      Logger.log("file length is: " + pdfFile.length(), 1);

      pdfFile.cleanup();
    }
    catch (Exception e)
    {
      Logger.log(e);
      System.exit(1);
    }
  }

}
