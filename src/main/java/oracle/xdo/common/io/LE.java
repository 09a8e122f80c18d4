/*
 * Converts Java integers and doubles to and from their little-endian byte encodings, at a given
 * offset in a byte array. The RandomAccessFile variants read or write one fixed-size chunk and
 * hand it to the byte-array versions. Signed reads sign-extend from the last, most significant
 * byte. Unsigned reads mask each byte with 0xff and widen to a larger type when the full range
 * would not fit. The memset helpers and the UTF-16LE string conversions are built on the same
 * primitives, and no state is kept between calls.
 */
package oracle.xdo.common.io;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * This class manipulates on primitive types on Little Endian.
 */
public class LE
{
   public static final String RCS_ID =
   "$Header: /vob/tmp/xdo/src/oracle/xdo/common/io/LE.java,v 1.4 2007/08/08 21:45:56 xdev1 Exp $";


   // -------- READ FROM BYTE ARRAY --------

   public static int readInt8(byte[] b, int offset)
   {
      // The byte is sign-extended on widening, so 0xFF reads as -1.
      byte value = b[offset];
      return (value);
   }

   public static int readUInt8(byte[] b, int offset)
   {
      byte value = b[offset];
      // Masking gives the range 0..255, so 0xFF reads as 255.
      return (value & 0xff);
   }

   /**
    * read int8 from a given RandomAccessFile
    */
   public static int readInt8(RandomAccessFile raf)
      throws IOException
   {
      byte[] b = new byte[1];
      // readFully throws EOFException if the file has fewer bytes left than the buffer needs.
      raf.readFully(b);
      return(readInt8(b,0));
   }

   /**
    * read uint8 from a given RandomAccessFile
    */
   public static int readUInt8(RandomAccessFile raf)
      throws IOException
   {
      byte[] b = new byte[1];
      raf.readFully(b);
      return(readUInt8(b,0));
   }


   // ---- 16-bit ----
   public static int readInt16(byte[] b, int offset)
   {
      byte byte0 = b[offset];
      byte byte1 = b[offset+1];
      
      // Only byte0 is masked, so the sign comes from byte1 alone; for bytes {0xFE, 0xFF} this
      // gives (-1 << 8) + 254 = -2.
      return( (byte1 << 8) +
              (byte0 & 0xff) );
   }

   public static int readUInt16(byte[] b, int offset)
   {
      byte byte0 = b[offset];
      byte byte1 = b[offset+1];
      
      // Both bytes are masked, so the result lies in 0..65535; for bytes {0xFE, 0xFF} this gives
      // 0xFF00 + 0xFE = 65534.
      return( ((byte1 & 0xff) << 8) +
              (byte0 & 0xff) );
   }   

   /**
    * read int16 from a given RandomAccessFile
    */
   public static int readInt16(RandomAccessFile raf)
      throws IOException
   {
      byte[] b = new byte[2];
      raf.readFully(b);
      return(readInt16(b,0));
   }

   /**
    * read uint16 from a given RandomAccessFile
    */
   public static int readUInt16(RandomAccessFile raf)
      throws IOException
   {
      byte[] b = new byte[2];
      raf.readFully(b);
      return (readUInt16(b,0));
   }


   // ---- 32-bit ----
   /**
    * read 32 bit integer.
    * Note that: this returns Signed value
    */
   public static int readInt32(byte[] b, int offset)
   {
      byte byte0 = b[offset];
      byte byte1 = b[offset+1];
      byte byte2 = b[offset+2];
      byte byte3 = b[offset+3]; // signed

      // byte3 is left unmasked to carry the sign, so bytes {0, 0, 0, 0x80} give -128 << 24 =
      // Integer.MIN_VALUE.
      return( (byte3 << 24) +
              ((byte2 & 0xff) << 16) +
              ((byte1 & 0xff) << 8 ) +
              ( byte0 & 0xff )
            );
   }

   /**
    * read 32 bit unsigned integer.
    * unsigned value is returned in long
    */
   public static long readUInt32(byte[] b, int offset)
   {
      byte byte0 = b[offset];
      byte byte1 = b[offset+1];
      byte byte2 = b[offset+2];
      byte byte3 = b[offset+3];

      // The 0xffL masks make the arithmetic long, so byte3 << 24 cannot turn negative; bytes
      // {0xFF, 0xFF, 0xFF, 0xFF} give 4294967295 rather than -1.
      return( ( (byte3 & 0xffL) << 24 ) +
              ( (byte2 & 0xffL) << 16 ) +
              ( (byte1 & 0xffL) << 8  ) +
              ( byte0 & 0xffL )
            );      
   }

   
   /**
    * read int32 from a given RandomAccessFile
    */
   public static int readInt32(RandomAccessFile raf)
      throws IOException
   {
      byte[] b = new byte[4];
      raf.readFully(b);
      return(readInt32(b,0));
   }

   /**
    * read uint32 from a given RandomAccessFile
    */
   public static long readUInt32(RandomAccessFile raf)
      throws IOException
   {
      byte[] b = new byte[4];
      raf.readFully(b);
      return (readUInt32(b,0));   
   }


   // ---- 64-bit ----
   /**
    * read 64 bit integer.
    * Note that: this returns Signed value
    */
   public static long readInt64(byte[] b, int offset)
   {
      byte byte0 = b[offset];
      byte byte1 = b[offset+1];
      byte byte2 = b[offset+2];
      byte byte3 = b[offset+3]; 
      byte byte4 = b[offset+4];
      byte byte5 = b[offset+5]; 
      byte byte6 = b[offset+6]; 
      byte byte7 = b[offset+7]; // signed

      // byte7 is cast to long before shifting, because an int shift by 56 would use only 56 & 31 =
      // 24; its sign then fills the top of the result.
      return( ((long)byte7 << 56) + 
              ( (byte6 & 0xffL) << 48 ) +
              ( (byte5 & 0xffL) << 40 ) +
              ( (byte4 & 0xffL) << 32 ) +
              ( (byte3 & 0xffL) << 24 ) +
              ( (byte2 & 0xffL) << 16 ) +
              ( (byte1 & 0xffL) << 8  )+
              ( byte0 & 0xffL ) 
            );
   }


   /**
    * read int64 from a given RandomAccessFile
    */
   public static long readInt64(RandomAccessFile raf)
      throws IOException
   {
      byte[] b = new byte[8];
      raf.readFully(b);
      return(readInt64(b,0));
   }

   /**
    * read 64-bit IEEE double precision (8-byte)
    */
   public static double readIEEEDouble(byte[] b, int offset)
   {
      // Reinterprets the eight bytes as IEEE 754 bits, so a writeIEEEDouble result reads back
      // unchanged.
      long bits = readInt64(b, offset);
      
      return Double.longBitsToDouble(bits);
   }

   // --------------------------------------------
   //
   // memory utility functions
   //

   public static void memset(int val, byte[] b, int start, int end)
   {
      // end is inclusive, so b[start..end] are filled; start > end fills nothing, and only the low
      // 8 bits of val are stored.
      for (int i=start; i<=end; i++) {
         b[i] = (byte)val;
      }
   }
   public static void memset(int val, byte[] b)
   {
      // For an empty array end is -1, so nothing is written.
      memset(val, b, 0, b.length-1);
   }
      
   // --------------------------------------------------
   //
   //  -------- write values to byte array
   //

   // ---- 8-bit ----
   public static void writeInt8(int val, byte[] b, int offset)
   {
      // Only the low 8 bits are kept, so the signed and unsigned writers store identical bytes.
      b[offset] = (byte)val;
   }
   public static void writeUInt8(int val, byte[] b, int offset)
   {
      b[offset] = (byte)val;
   }

   public static void writeInt8(int val, RandomAccessFile raf)
      throws IOException
   {
      // RandomAccessFile.write(int) writes only the low 8 bits of val.
      raf.write(val);
   }

   public static void writeUInt8(int val, RandomAccessFile raf)
      throws IOException
   {
      raf.write(val);
   }   

   
   // ---- 16-bit ----
   public static void writeInt16(int val, byte[] b, int offset)
   {
      // Low byte first, and bits above 16 are dropped; 0x12345 writes 0x45, 0x23.
      b[offset]   = (byte)val;
      b[offset+1] = (byte)(val >> 8);
   }

   public static void writeUInt16(int val, byte[] b, int offset)
   {
      b[offset]   = (byte)val;
      b[offset+1] = (byte)(val >> 8);
   }

   public static void writeInt16(int val, RandomAccessFile raf)
      throws IOException
   {
      byte [] b = new byte[2];
      writeInt16(val, b, 0);
      raf.write(b);
   }

   public static void writeUInt16(int val, RandomAccessFile raf)
      throws IOException
   {
      byte [] b = new byte[2];
      writeUInt16(val, b, 0);
      raf.write(b);
   }

   // ---- 32-bit -----
   
   public static void writeInt32(int val, byte[] b, int offset)
   {
      // Low byte first: 0x11223344 is stored as 44 33 22 11.
      b[offset]   = (byte)val;
      b[offset+1] = (byte)(val >> 8);
      b[offset+2] = (byte)(val >> 16);
      b[offset+3] = (byte)(val >> 24);
   }

   
   /**
    * Only the low 32 bits of the long are kept, so 4294967295L writes FF FF FF FF, the same bytes
    * as writeInt32(-1).
    */
   public static void writeUInt32(long val, byte[] b, int offset)
   {
      b[offset]   = (byte)val;
      b[offset+1] = (byte)(val >> 8);
      b[offset+2] = (byte)(val >> 16);
      b[offset+3] = (byte)(val >> 24);
   }


   public static void writeInt32(int val, RandomAccessFile raf)
      throws IOException
   {
      byte[] b = new byte[4];
      writeInt32(val, b, 0);
      raf.write(b);
   }

   public static void writeUInt32(long val, RandomAccessFile raf)
      throws IOException
   {
      byte[] b = new byte[4];
      writeUInt32(val, b, 0);
      raf.write(b);
   }


   // ---- 64-bit ----

   public static void writeInt64(long val, byte[] b, int offset)
   {
      // Eight bytes, least significant first; the signed and unsigned 64-bit writers produce
      // identical output.
      b[offset]   = (byte)val;
      b[offset+1] = (byte)(val >> 8);
      b[offset+2] = (byte)(val >> 16);
      b[offset+3] = (byte)(val >> 24);
      b[offset+4] = (byte)(val >> 32);
      b[offset+5] = (byte)(val >> 40);
      b[offset+6] = (byte)(val >> 48);
      b[offset+7] = (byte)(val >> 56);      
   }

   /**
    * Write 64 bit integer. This method is for unsigned integer, and
    * the arguments should be unsigned long type.
    */
   public static void writeUInt64(long val, byte[] b, int offset)
   {
      b[offset]   = (byte)val;
      b[offset+1] = (byte)(val >> 8);
      b[offset+2] = (byte)(val >> 16);
      b[offset+3] = (byte)(val >> 24);
      b[offset+4] = (byte)(val >> 32);
      b[offset+5] = (byte)(val >> 40);
      b[offset+6] = (byte)(val >> 48);
      b[offset+7] = (byte)(val >> 56);      
   }

   // ---- write 64-bit IEEE double precision values ----

   public static void writeIEEEDouble(double val, byte[] b, int offset)
   {
      // doubleToLongBits maps every NaN to one canonical bit pattern before the bits are stored.
      long bits = Double.doubleToLongBits(val);
      writeUInt64(bits, b, offset);

   }


   // -----------------------------------------------------------------
   //
   //   UTF-16LE support
   //

   public static String UTF16LEToString(byte[] data, int offset, int len)
   {
      StringBuffer buf = new StringBuffer();
      
      // len counts 16-bit units, not bytes, so 2*len bytes are read from offset; each unit becomes
      // one char with no surrogate checking.
      for (int i=0; i<len; i++) {
         char ch = (char)readUInt16(data, offset + i*2);
         buf.append(ch);
      }

      return buf.toString();
   }

   public static String UTF16LEToString(byte[] data, int offset)
   {
      StringBuffer buf = new StringBuffer();
      char ch;

      // The scan stops only at a zero unit, so the data must contain one before the array ends, or
      // readUInt16 throws ArrayIndexOutOfBoundsException.
      for (int i=0; true; i++) {
         ch = (char)readUInt16(data, offset + i*2);
         if (ch == 0) {
            break;
         }
         buf.append(ch);
      }

      return buf.toString();
   }


   /**
    * @param zeroTerminate whether this adds 0 as 2-byte value at the end.
    */
   public static byte[] StringToUTF16LE(String str, boolean zeroTerminate)
   {
      // length() counts UTF-16 code units, so a supplementary character takes two units, which is
      // four bytes.
      int len = str.length();
      byte[] data;

      if (zeroTerminate) {
         // One extra unit holds the terminator: "ab" becomes 6 bytes, 61 00 62 00 00 00.
         data = new byte[(len+1)*2];
      } else {
         data = new byte[len*2]; 
      }
      
      for (int i=0; i<len; i++) {
         int ch = str.charAt(i);
         writeUInt16(ch, data, i*2);
      }

      if (zeroTerminate) {
         writeUInt16(0, data, len*2);
      }

      return data;
   }
}
