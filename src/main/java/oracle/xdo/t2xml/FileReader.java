package oracle.xdo.t2xml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * This file is for reading a text file.
 */
public class FileReader {

   /**
    * Everything below reads the stream one byte at a time and casts each byte to char, so every
    * byte maps to one char and no charset decoding takes place.
    */
   public static final String RCS_ID = "$Header: xdo/src/oracle/xdo/t2xml/FileReader.java /main/5 2008/08/25 14:03:25 bxkim Exp $";

   private URL     mInputFileURL = null;
   private String mRecSep = null;
   String mRecord = "un-initialized";
   int mRecordNumber = 0;
   InputStream mInput = null;
   private int mCurrrentRecordPosition = -1;
   private boolean mbRollBackOneRecord = false;
   private boolean mEFTRecSeparatorFound = false;
   private boolean mEFTDefaultRecSeparatorFound = false;
   private boolean mSpecificRuleSet = false;

    /**
     * This constructor opens the reader on a filename.
     *
     * @param aURLorFileName URL or file name for the file to open
     * @throws Exception
     */
   public FileReader(String aURLorFileName, String aRecSep) throws Exception
   {
      // A string that does not parse as a URL is treated as a local file path and turned into a
      // file URL.
      mInputFileURL = getURL(aURLorFileName);
      mRecSep = aRecSep;
      mInput = mInputFileURL.openStream();
   }

   /**
    * The stream is used as given, with no buffering, and is closed only in finalize.
    */
   public FileReader(InputStream aStream, String aRecSep) throws Exception
   {
      mRecSep = aRecSep;
      mInput = aStream;
   }

   public FileReader(String aURLorFileName) throws Exception
   {
      mInputFileURL = getURL(aURLorFileName);
      mInput = mInputFileURL.openStream();
   }

   /**
    * No record separator is set, so the no-argument nextRecord() must not be called on a reader
    * built this way.
    */
   public FileReader(InputStream aStream)
   {
      mInputFileURL = null;
      mInput = aStream;
   }


   public void setSpecificRuleSet(boolean ruleset)
   {
      mSpecificRuleSet = ruleset;
   }

   public int getRecordNumber()
   {
      return mRecordNumber;
   }

    /**
     * return the next record. For stream based file, reads the next char/byte to make up a record.
     * If record separator is not specified and there is no char to be read, an empty string is returned ("").
     *
     * @return a   file.record
     */
   public String nextRecord()
   {
      // The call depends on a separator having been passed to the constructor.
      return nextRecord(mRecSep);
   }


   public boolean isReadCompleted()
   {
      try
      {
         // available() only estimates the bytes readable without blocking, so a zero can show up
         // before the true end of a network stream; an IOException is also reported as completion.
         // A record pushed back by rollBackOneRecord is still to be read.
         return (mbRollBackOneRecord || mInput.available() > 0) ? false : true;
      }
      catch (IOException e)
      {
         return true;
      }
   }


   public void rollBackOneRecord()
   {
      // Only one record is kept, so two rollbacks in a row replay the same record once, not two
      // records.
      mbRollBackOneRecord = true;
   }

   public String getCurrentRecord()
   {
      return mRecord;
   }

    /**
     * return the next record. For stream based file, reads the next char/byte to make up a record.
     * If record length is not specified and there is no char to be read, an empty string is returned ("").
     *
     * @param recordLength record length
     * @return a   file.record
     */
   public String nextRecord(int recordLength)
   {
      // Every nextRecord variant starts by checking the rollback flag, so a rollback is used up by
      // whichever variant is called next.
      StringBuffer lRecordBuffer = new StringBuffer();
      if (mbRollBackOneRecord)
      {
         mbRollBackOneRecord = false;
         return getCurrentRecord();
      }


      try
      {
         // Fewer than recordLength chars come back at end of stream, and an empty string once it
         // is exhausted; read errors are swallowed and also end the record early.
         for (int i = 0; i < recordLength; i++)
         {
            int c = mInput.read();
            if ( c == -1)
            {
               break;
            }
            lRecordBuffer.append((char)c);
         }
      }
      catch (Exception e)
      {}
      int lLen = lRecordBuffer.length();
      mRecord = lRecordBuffer.toString();
      return mRecord;
   }

    /**
     * return the next record. For stream based file, reads the next char/byte to make up a record.
     * If record length is not specified and there is no char to be read, an empty string is returned ("").
     *
     * @param recordLength record length
     * @param aEscapeChar escape sequence
     * @return a   file.record
     */
   public String nextRecord(int recordLength, String aEscapeChar)
   {
      StringBuffer lRecordBuffer = new StringBuffer();
      int index = 0;
      int indexCount = 0;
      StringBuffer tempBuffer = new StringBuffer();

      if (mbRollBackOneRecord)
      {
         mbRollBackOneRecord = false;
         return getCurrentRecord();
      }

    try
    {
      if (!(mInput instanceof PushbackInputStream))
      {
          mInput = new PushbackInputStream(mInput);
      }
      // One byte is read ahead; a byte left over once the record reaches recordLength is pushed
      // back onto the stream for the next read.
      int c = mInput.read();

      for (int i = 0; i < recordLength; i++)
      {
          if(c == -1)
          {
              break;
          }
          // When aEscapeChar is matched in full its chars are dropped from the record; a partial
          // match is copied into the record.
          if (((char)c) == aEscapeChar.charAt(index))
          {
              while ((index < aEscapeChar.length()) && ((char)c == aEscapeChar.charAt(index)))
              {
                  index++;
                  tempBuffer.append((char)c);
                  c = mInput.read();
              }
              // index is not reset after a partial match, and a match does not advance i, so the
              // loop count can differ from the number of chars emitted.
              if (index != aEscapeChar.length())
              {
                 lRecordBuffer.append(tempBuffer);
                 indexCount = indexCount + index;
              }
              else
              {
                 index = 0;
              }
              tempBuffer.setLength(0);
          }
          else
          {
              lRecordBuffer.append((char)c);
              c = mInput.read();
          }
      }
      if (c != -1)
      {
          ((PushbackInputStream)mInput).unread(c);
      }
    }
    catch (Exception e) {}

    mRecord = lRecordBuffer.toString();
    return mRecord;
  }

    /**
     * return the next record with a specified record separator. For stream based file,
     * reads the next char/byte to make up a record, until the record separator is found.
     * If record separator is not found in the file and there is no char left to be read,
     * an empty string is returned ("").
     * Record Separator could be one or more chars.
     *
     * @param aRecSeparator record separator
     * @return a   file.record
     */
  public String nextRecord(String aRecSeparator)
  {

      if (mbRollBackOneRecord)
      {
         mbRollBackOneRecord = false;
         return getCurrentRecord();
      }

      // An empty separator makes charAt(0) throw inside the try, which the empty catch swallows,
      // so an empty record is returned.
      int lRecLen = aRecSeparator.length();
      StringBuffer lRecordBuffer = new StringBuffer();

      try
      {
         //start at the first char of separator
          int index = 0;
          StringBuffer aTempBuffer = new StringBuffer();

         for (
            int c = mInput.read();
              c!= -1;
              c = mInput.read())
              {
             char lcurrentByte = (char)c;

            // Matching is naive: after a mismatch the current char is not tried again as the start
            // of the separator. With separator "ab", the input "aab" yields "aa", not "a".
            if (lcurrentByte == aRecSeparator.charAt(index))
            {
                aTempBuffer.append(lcurrentByte);
                index++;
                if (index == aRecSeparator.length())
                {
                  // The record number only counts records ended by the separator; a final record
                  // that runs to end of stream is not counted.
                  mRecordNumber++;
                      aTempBuffer = new StringBuffer(aTempBuffer.toString().substring(index, aTempBuffer.length()));
                      index = 0;
                      break;
                }
                
            }
            else
            {
                // If the stream ends in the middle of a separator, the partial match left in
                // aTempBuffer is discarded rather than added to the record.
                lRecordBuffer.append(aTempBuffer);
                lRecordBuffer.append(lcurrentByte);
                // the partial separator match is now part of the record
                aTempBuffer = new StringBuffer();
                index = 0;
            }

         }
      }
      catch (Exception e)
      {
      }
      mRecord = lRecordBuffer.toString();

      // Only one leading '\n' is removed. This covers the case where "\r" ends a record and the
      // "\n" of a CRLF pair is left to start the next one.
      if ((mRecord.length() > 0) && (mRecord.charAt(0) == '\n'))
      {
          mRecord = mRecord.substring(1,mRecord.length());
      }

      return mRecord;
   }

    /**
     * return the next record with a specified record separator. For stream based file,
     * reads the next char/byte to make up a record, until the record separator is found.
     * If record separator is not found in the file and there is no char left to be read,
     * an empty string is returned ("").
     * Any char of the record separator ends the record unless it is escaped.
     *
     * @param aRecSeparator record separator
     * @param aEscapeChar escape character, may be null
     * @return a   file.record
     */
  public String nextRecord(String aRecSeparator,String aEscapeChar)
  {

      if (mbRollBackOneRecord)
      {
          mbRollBackOneRecord = false;
          return getCurrentRecord();
      }

      int lRecLen = aRecSeparator.length();
      StringBuffer lRecordBuffer = new StringBuffer();

      try
      {
          //start at the first char of separator
          int index = 0;

          boolean lbSepFound = false;
          StringBuffer aTempBuffer = new StringBuffer();

          for (
              int c = mInput.read();
                  c!= -1;c = mInput.read())
          {
              char lcurrentByte = (char)c;

              // The escape char toggles lbSepFound, so two escape chars in a row cancel out and
              // the next separator char still ends the record.
              if ((aEscapeChar != null) && (lcurrentByte == aEscapeChar.charAt(0)))
              {
                  if(!lbSepFound)
                  {
                    lbSepFound = true;
                  }
                  else
                  {
                    lbSepFound = false;
                  }
                  // The escape char is held in aTempBuffer and only reaches the record once a
                  // non-separator char follows it.
                  aTempBuffer.append(lcurrentByte);
              }
              else
              {
                  StringBuffer test = new StringBuffer();
                  test.append(lcurrentByte);
                  String currentChar = test.toString();
                  // Any one char found in aRecSeparator ends the record, so the separator is
                  // treated as a set of chars, not a sequence.
                  if ((aRecSeparator.indexOf(currentChar) >= 0) && (currentChar.length() > 0))
                  {
                      // A String's hashCode for a single char equals that char's code, so 13 is
                      // '\r' and 10 is '\n'.
                      if((currentChar.hashCode() != 13) && (currentChar.hashCode() != 10) )
                      {
                          mEFTRecSeparatorFound = true;
                      }
                      else if(currentChar.hashCode() == 10)
                      {
                          mEFTDefaultRecSeparatorFound = true;
                      }
                      aTempBuffer.append(lcurrentByte);
                      index++;
                      if (aRecSeparator.indexOf(currentChar) >= 0)
                      {
                        // An escaped separator char stays in aTempBuffer together with its escape
                        // char and is written to the record ahead of the next ordinary char.
                        if((aEscapeChar == null) || !lbSepFound) //an escaped separator char does not end the record
                        {
                            mRecordNumber++;
                            aTempBuffer = new StringBuffer(aTempBuffer.toString().substring(index, aTempBuffer.length()));
                            index = 0;
                            break;
                        }
                        else
                        {
                            aTempBuffer = new StringBuffer(aTempBuffer.toString().substring(0, aTempBuffer.length()));
                            index = 0;
                        }
                      }
                      
                  }
                  else
                  {
                    // These flags are reset on every ordinary char, so they only describe the char
                    // that ended the record most recently.
                    mEFTDefaultRecSeparatorFound = false;
                    mEFTRecSeparatorFound = false;

                    lRecordBuffer.append(aTempBuffer);
                    lRecordBuffer.append(lcurrentByte);
                    if (lbSepFound)//drop the leading escape char
                    {
                        aTempBuffer = new StringBuffer(aTempBuffer.toString().substring(1, aTempBuffer.length()));
                    }
                    lbSepFound = false;
                    aTempBuffer = new StringBuffer();
                    
                  }
                  
              }

          }
      }
      catch (Exception e)
      {
          // Unlike the other variants, a read error here is printed, and the record read so far is
          // still returned.
          e.printStackTrace();
      }

      mRecord = lRecordBuffer.toString();

      if ((mRecord.length() > 0) && (mRecord.charAt(0) == '\n'))
      {
          mRecord = mRecord.substring(1,mRecord.length());
      }
      return mRecord;
  }

  /**
   * a hook to end the file properly.  */
  @Override
  public void finalize()
  {
      try
      {
          // finalize runs only at garbage collection, if ever, so a caller that is finished with
          // the stream should not count on this to close it promptly.
          mInput.close();
      }
      catch (Exception e) {}
  }

  /**
   * This method always returns false and ignores its arguments.
   */
  public static boolean isRecordSeparator(char c,String recSeparator)
  {
      boolean isRecordSeparator = false;

      return isRecordSeparator;
  }



    public static URL getURL(String aURlorFilename)
    {
        URL aUrl = null;
        try
        {
            aUrl = new URL(aURlorFilename);
        }
        catch (MalformedURLException ex)
        {
            File file = new File(aURlorFilename);
            String path = file.getAbsolutePath();
            // Windows's separator is "\". However, "\" is not allowed in the
            // URL spec.
            String separator = System.getProperty("file.separator");
            if ((separator != null) && (separator.length() == 1))
            {
                // File.separator is a backslash on Windows, and a backslash may not appear in a
                // URL path, so it is replaced with '/'. For example, C:\a\b becomes /C:/a/b.
                path = path.replace(separator.charAt(0), '/');
            }
            // A file URL path has to begin with '/', but an absolute Windows path begins with a
            // drive letter.
            if ( (path.length() > 0) && (path.charAt(0) != '/'))
            {
                // On Windows, absolute path does not start with "/"
                path = '/' + path;
            }

            try
            {
                // For now, we restrict ourselves to the "file" protocol
                aUrl = new URL("file", null, path);
            }
            catch (MalformedURLException ex1)
            {
               // Should never reach here.
               throw new Error("unexpected MalformedURLException");
            }
        }
        return aUrl;
    }

    /**
     * A main test method, not to be used as FileReader helper method
     *
     * @param args
     */
    public static final void main(String[] args)
    {
        String test = "c:\\test\\bug_fix\\etext\\eTextInbound\\ER7116906\\etext.txt";
        // The separator chars '/' and '\n' each end a record on their own in the escape-aware
        // variant, and "?" escapes them.
        String recSep = "/\n";
        try
        {
            FileReader reader = new FileReader(test,recSep);
            reader.setSpecificRuleSet(true);

            while (!reader.isReadCompleted())
            {
                String record = reader.nextRecord(recSep,"?");
                System.out.println("record="+record);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
