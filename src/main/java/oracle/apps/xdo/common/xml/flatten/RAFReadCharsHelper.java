/*
 * Reads a given count of chars from a RandomAccessFile into a reusable per-thread buffer and
 * returns them as a String.
 */
package oracle.apps.xdo.common.xml.flatten;

import java.io.IOException;
import java.io.RandomAccessFile;

class RAFReadCharsHelper {
    
  private final static ThreadLocal<RAFReadCharsHelper> sInstance = 
     new ThreadLocal<RAFReadCharsHelper>(); 
   
  char mValBuff[] = new char[1024];

  public RAFReadCharsHelper() {
  }
   
  public static String readChars(int ln, RandomAccessFile raf) 
    throws IOException 
  {
    RAFReadCharsHelper inst = sInstance.get();
    if ( inst == null ) {
        inst = new RAFReadCharsHelper();
        sInstance.set( inst );
    }

    // Grows by doubling until it fits, e.g. 1024 for ln 3000 becomes 4096; the buffer never
    // shrinks.
    if ( ln > inst.mValBuff.length ) {
        int l = inst.mValBuff.length;
        while( l < ln ) {
            l *= 2;
        }
        inst.mValBuff = new char[ l ];
    }
    return inst._readChars( ln, raf );
  }
  
  private String _readChars(final int ln, final RandomAccessFile raf) 
    throws IOException 
  {
      // Each readChar consumes two bytes, so the file pointer advances by 2*ln.
      for ( int i=0; i<ln; i++) {
          char readChar = raf.readChar();
          mValBuff[i] = readChar;
      }
      return String.valueOf( mValBuff, 0, ln ); 
  }
}
