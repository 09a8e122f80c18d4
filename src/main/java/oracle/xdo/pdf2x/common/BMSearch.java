/*
 * Finds the ISO-8859-1 bytes of a keyword in a RandomAccessFile, searching forward or backward, or
 * in an InputStream. The window is the length of the keyword. Each search builds a skip table from
 * keyword byte to distance, then repeatedly refills the window through its shiftAndRead helper. It
 * looks up one edge byte of the window to choose how far to move, and calls match only when that
 * distance is zero.
 */
package oracle.xdo.pdf2x.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Hashtable;

/**
 * Simplified Boyer-Moore search for a keyword in a byte source.
 */
public class BMSearch {
  public static final String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/pdf2x/common/BMSearch.java,v 1.4 2007/08/08 21:46:05 builder Exp $";
  
  /***
   * Search given string forward from the current position. When found, the
   * file pointer is left at the start of the match.
   * @param in
   * @param keyword
   * @return true if found
   * @throws IOException
   */
  public static boolean search(RandomAccessFile in, String keyword) throws IOException {
    byte[] key = keyword.getBytes("ISO-8859-1");
    byte[] buf = new byte[key.length];
    int keyLen = key.length;
    
    // build skip table
    Hashtable skipTable = new Hashtable();
    for (int i = 0; i < keyLen ; i++) {
      Byte b = new Byte(key[i]);
      int skip = keyLen - i - 1;
      skipTable.put(b, new Integer(skip));
    }
    
    // The first pass fills the whole window.
    int shift = keyLen;
    
    while (true) {
      int size = shiftAndRead(buf, shift, in);
      
      // A short read, or -1 at end of file, means the window can't be filled, so the method
      // reports no match.
      if (size != shift)
        return false;
      
      Integer s;
      // The last byte of the window occurs nowhere in the keyword, so no alignment can cover it
      // and the window jumps a full keyword length.
      if ((s = (Integer)skipTable.get(new Byte(buf[keyLen - 1]))) == null) {
        shift = keyLen;
        continue;
      }
      
      shift = s.intValue();
      
      // The last byte of the window equals the last byte of the key. A skip of 0 gives no
      // progress, so a mismatch slides the window by one.
      if (shift == 0) {
        if (match(key, buf, keyLen)) {
          // The pointer sits just past the window, so moving back keyLen leaves it at the start of
          // the match.
          long pos = in.getFilePointer();
          in.seek(pos - keyLen);
          return true;
        }
        
        shift = 1;
      }
    }
  }

  private static int shiftAndRead(byte[] data, int shift,
                                  RandomAccessFile in) throws IOException
  {
    // Moves the last len - shift bytes to the front, then reads shift new bytes into the tail. It
    // returns the count read, or -1 at end of file.
    int len = data.length;
    for (int i = shift ; i < len ; i++)
      data[i - shift] = data[i];
    
    int size = in.read(data, len - shift, shift);
    return size;
  }

  /***
   * Search given string position from last to first.
   * @param in
   * @param keyword
   * @return true if found
   * @throws IOException
   */
  public static boolean searchR(RandomAccessFile in,
                               String keyword) throws IOException
  {
    byte[] key = keyword.getBytes("ISO-8859-1");
    byte[] buf = new byte[key.length];
    int keyLen = key.length;
    
    // build skip table
    Hashtable skipTable = new Hashtable();
    // Runs from the end down, so a repeated byte keeps its leftmost index. That index is how far
    // the window must move back to line that key byte up with buf[0].
    for (int i = keyLen - 1; i >= 0; i--) {
      Byte b = new Byte(key[i]);
      int skip = i;
      skipTable.put(b, new Integer(skip));
    }
    
    // A zero shift makes the first window start at the current pointer.
    int shift = 0;
    
    while (true) {
      int size = shiftAndReadR(buf, shift, in);
      
      if (size == -1) {
        return false;
      }
      
      
      Integer s;
      if ((s = (Integer)skipTable.get(new Byte(buf[0]))) == null) {
        shift = keyLen;
        continue;
      }
      
      shift = s.intValue();
      
      if (shift == 0) {
        if (match(key, buf, keyLen)) {
          return true;
        }
        
        shift = 1;
      }
    }
  }

  private static int shiftAndReadR(byte[] data, int shift,
                                 RandomAccessFile in) throws IOException
  {
    // Steps back by shift and reads a keyLen window, then seeks back again so the pointer marks
    // the start of the window, which is the match position on success. It returns -1 once the
    // start would fall before offset 0.
    long pos = in.getFilePointer() - shift;
    if (pos < 0)
      return -1;
    
    in.seek(pos);
    int size = in.read(data, 0, data.length);
    in.seek(pos);
    
    return size;
  }

  /***
   * Search given string forward in the stream.
   * @param in
   * @param keyword
   * @return true if found
   * @throws IOException
   */
  public static boolean search(InputStream in,
                               String keyword) throws IOException
  {
    byte[] key = keyword.getBytes("ISO-8859-1");
    byte[] buf = new byte[key.length];
    int keyLen = key.length;
    
    // build skip table
    Hashtable skipTable = new Hashtable();
    for (int i = 0; i < keyLen ; i++) {
      Byte b = new Byte(key[i]);
      int skip = keyLen - i - 1;
      skipTable.put(b, new Integer(skip));
    }
    
    int shift = keyLen;
    
    while (true) {
      int size = shiftAndRead(buf, shift, in);
      
      if (size != shift)
        return false;
      
      Integer s;
      if ((s = (Integer)skipTable.get(new Byte(buf[keyLen - 1]))) == null) {
        shift = keyLen;
        continue;
      }
      
      shift = s.intValue();
      
      if (shift == 0) {
        if (match(key, buf, keyLen)) {
          // The stream is left just past the match, since a stream can't seek back.
          return true;
        }
        
        shift = 1;
      }
    }
  }

  private static int shiftAndRead(byte[] data, int shift,
                                  InputStream in) throws IOException
  {
    int len = data.length;
    for (int i = shift ; i < len ; i++)
      data[i - shift] = data[i];
    
    int size = in.read(data, len - shift, shift);
    // An InputStream read may return fewer bytes than asked, so reading continues until the tail
    // is full or the stream ends. A partial count or -1 makes the caller stop.
    while (size >= 0 && size < shift) {
      int n = in.read(data, len - shift + size, shift - size);
      if (n < 0)
        break;
      size += n;
    }
    return size;
  }  
  
  private static boolean match(byte[] d1, byte[] d2, int len) {
    for (int i = 0 ; i < len ; i++)
      if (d1[i] != d2[i])
        return false;
    
    return true;
  }
}
