/*
 * Declares a seekable byte store whose methods mirror the java.io.RandomAccessFile methods of the
 * same names: single-byte and array reads and writes, skipping, a file pointer moved by seek, and
 * length queries and changes. It lets callers use any implementing backing through one type.
 */
package oracle.xdo.common.io;

import java.io.IOException;

public interface RandomAccessFileOrMemory
{
   public static final String RCS_ID =
   "$Header: /vob/tmp/xdo/src/oracle/xdo/common/io/RandomAccessFileOrMemory.java,v 1.4 2007/08/08 21:45:56 xdev1 Exp $";

   //
   // read methods
   //

   int read()
      throws IOException;

   int read(byte[] b)
      throws IOException;
   
   int read(byte[] b, int off, int len)
      throws IOException;

   int skipBytes(int n)
      throws IOException;

   //
   // write methods
   //

   void write(int b)
      throws IOException;

   void write(byte[] b)
      throws IOException;
   
   void write(byte[] b, int off, int len)
      throws IOException;

   //
   // pointer/length
   //

   long getFilePointer();

   void seek(long pos)
      throws IOException;

   long length()
      throws IOException;

   void setLength(long newLength)
      throws IOException;

   void close()
      throws IOException;
}
